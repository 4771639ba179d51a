import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable
{
    // ---- Fonts ----
    static Sprite font = null;
    static Sprite smallFont = null;

    private static Sprite2[] sprites2 = null;
    private static Sprite[] animations = new Sprite[8];
    public static Sprite2[] sprites;
    private static Image titleImage;
    private static String[] resourcePaths = { "/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16" };
    private static int[] cellIndex;

    private static int[] levelIds;
    private static Graphics screenGraphics;
    public static int frameCount;
    public static int gameState;
    public static int cameraX;
    public static int cameraY;
    public static int cursorY;

    public static int enemyCount;
    public static int auxValue;
    public static int auxLimit;
    public static int[] levelData;

    private static Sprite dialogBox;
    private static int[] inputSlots;

    static final int[] constantTable;

    public static int coinCount;
    public static boolean debugMode;

    public static byte difficulty;

    // horizontal offset of the far background layer
    private static int cameraOffset2;
    public static boolean godMode;
    private static boolean initialized;

    private static boolean initialized2;
    public static int endTimer;

    private static boolean fadeEnabled;
    private static int fadeLevel2;
    private static int loadSlot;
    private static int rankIndex;
    private static int rankCount;
    static int lastPurchase;
    private static Image backBuffer;
    public static int[] counters;
    private static final int[] bonusTableA;
    static int phase;
    public static int attemptCount;
    private static int barHeight;
    static boolean drawHud;
    private static int animPhase;
    private static Menu menu;
    static Menu currentMenu;
    private static boolean flashEnabled;
    static boolean bossDefeated;
    public static boolean introShown;
    public static int levelWidth;
    private static int lastScore;
    private static boolean hasSkipButton;

    private static String banner;
    private static boolean dialogOpen;
    private static int dialogTimer;
    private static int dialogIndex;
    private static int dialogLine;
    private static int dialogPage;
    private static String[] dialogKeywords;
    private static int[] keyOrder;

    private static boolean fadingOut;

    private static int fadeCounter;
    private static int fadeColor3;

    private static int[] effectTable;
    private static int effectIndex;

    private static byte[] soundData;

    public static Actor player;
    public static Actor companion;
    public static Actor hud;
    public static Actor menuCursor2;
    public static Actor menuIcon;
    public static Actor activeSprite;
    public static Actor[] objects;
    public static int objectCount;
    public static Actor[] allObjects;
    public static int allObjectCount;
    private static int bigNegativeCount;
    private static int middleCount;
    private static int backCount;
    private static int clearColor;
    private static boolean actorsDirty;
    static byte[] checkBytes;

    private static void renderScene()
    {
        cameraOffset2 = -(lastScore - Layout.screenWidth) * cameraX / (levelWidth - Layout.screenWidth);

        if (constantTable[coinCount] == 4)
        {
            cameraOffset2 = -(lastScore / 18 * 18) / 2 - cameraX / 3;
        }

        // collect the visible actors
        if (constantTable[coinCount] == 4)
        {
            allObjectCount = 0;
            backCount = 0;
            middleCount = 0;
            bigNegativeCount = 0;

            for (int index = 0; index < objectCount; ++index)
            {
                Actor actor;
                if (objects[index] != null
                        && (((actor = objects[index]).flags & 16) != 0 || (actor.flags & 256) != 0 || (actor.flags & 131072) != 0 || actor.isDrawable()))
                {
                    drawActor(actor);
                }
            }
        }
        else
        {
            allObjectCount = 0;
            middleCount = 0;
            bigNegativeCount = 0;

            for (int index = 0; index < objectCount; ++index)
            {
                Actor actor;
                if (objects[index] != null && !objects[index].isHidden()
                        && (((actor = objects[index]).flags & 16) != 0 || (actor.flags & 256) != 0 || (actor.flags & 131072) != 0 || actor.isDrawable()))
                {
                    allObjects[allObjectCount++] = actor;
                }
            }

            // sort by depth, then count the far and middle layers
            quickSortActors(allObjects, 0, allObjectCount - 1);

            for (int index = 0; index < allObjectCount; ++index)
            {
                int depth;
                if ((depth = allObjects[index].depth) <= -50)
                {
                    ++bigNegativeCount;
                }
                else if (depth <= -10)
                {
                    ++middleCount;
                }
            }
        }

        if (player != null && (player.flags & 128) == 0)
        {
            drawActor(player);
        }

        if (constantTable[coinCount] != 4)
        {
            int scrollX = cameraX;
            int scrollY = cameraY;
            Menu.setLayerPosition(0, scrollX, scrollY);
            Menu.setLayerPosition(1, scrollX, scrollY);

            if (hasExtraLayer())
            {
                Menu.setLayerPosition(3, scrollX, scrollY);
            }
        }

        if (constantTable[coinCount] == 4)
        {
            setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            int frame = 0;
            if (Actor.stage == 0)
            {
                frame = 2;
            }
            else if (Actor.stage == 1)
            {
                frame = 1;
            }

            sprites[21].animate(screenGraphics, frame, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);

            if (hud != null && Actor.stage == 1)
            {
                hud.place(cameraX, cameraY);
                menuCursor2.place(cameraX, cameraY);
                menuIcon.place(cameraX, cameraY);
                hud.flags |= 128;
                menuCursor2.flags |= 128;
                menuIcon.flags |= 128;
            }

            sprites[49].animate(screenGraphics, 0, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);
        }
        else
        {
            setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            switch (getPhaseIndex())
            {
                case 0:
                    screenGraphics.drawImage(null, 0, 0, 0);
                    break;
                case 1:
                    animations[4].paintModule(screenGraphics, 0, 0, 0, 0);
                    break;
                case 2:
                    if (!fadingOut)
                    {
                        Menu.setLayerPosition(3, 0, 0);
                        Menu.drawLayer(screenGraphics, 3);
                    }
                    break;
                default:
                    break;
            }

            if (!fadingOut)
            {
                int offset = -cameraOffset2;

                // far layer: parallax actors are shifted by their own factor
                for (int index = 0; index < bigNegativeCount; ++index)
                {
                    Actor actor;
                    if (((actor = allObjects[index]).flags & 2048) != 0)
                    {
                        int factor;
                        if ((factor = actor.getProperty(3)) > 100)
                        {
                            offset = offset * factor / 100;
                        }

                        actor.drawOffset(offset, 0);
                    }
                    else
                    {
                        actor.draw();
                    }
                }

                Menu.drawLayer(screenGraphics, 0);
                Menu.drawLayer(screenGraphics, 1);

                for (int index = bigNegativeCount; index < bigNegativeCount + middleCount; ++index)
                {
                    Actor actor;
                    (actor = allObjects[index]).draw();
                    Actor attached;
                    if ((attached = actor.attached) != null && (attached.flags & 128) == 0
                            && ((attached.flags & 16) != 0 || attached.isDrawable()))
                    {
                        // draw the attached actor at middle-layer depth
                        int depth = attached.depth;
                        attached.depth = -10;
                        attached.draw();
                        attached.depth = depth;
                    }
                }
            }
        }

        if (isFocusMode() && gameState == 8)
        {
            int color = clearColor;
            if (actorsDirty)
            {
                color = frameCount % 4 < 2 ? 16711680 : clearColor;
            }

            screenGraphics.setColor(color);
            fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            player.draw();
            Actor target = player.linked;
            int palette = 0;
            if (target != null)
            {
                switch (target.type)
                {
                    case 110:
                    case 130:
                    case 150:
                    case 168:
                        target.updateFrame();
                        palette = 5;
                        break;
                    case 140:
                        palette = 4;
                        break;
                    case 164:
                        palette = 3;
                        break;
                    default:
                        break;
                }

                Sprite targetSprite = target.sprite.map;
                if (actorsDirty)
                {
                    target.sprite.map.setHighlight(true);
                    target.sprite.map.setPalette(palette);
                }

                target.draw();
                if (actorsDirty)
                {
                    targetSprite.setHighlight(false);
                }
            }

            for (int index = 0; index < allObjectCount; ++index)
            {
                Actor actor;
                if ((actor = allObjects[index]).sprite != null && actor.type == 97)
                {
                    Sprite actorSprite = actor.sprite.map;
                    if (actorsDirty)
                    {
                        actorSprite.setPalette(2);
                    }

                    actor.draw();
                    if (actorsDirty)
                    {
                        actorSprite.setPalette(0);
                    }
                }
            }

            if (player.attached != null)
            {
                player.attached.draw();
            }
        }
        else
        {
            setClip(screenGraphics, 0, 0, Layout.panelWidth, Layout.panelHeight);
            if (fadingOut)
            {
                int color = (fadeCounter >= 0 ? 10 - fadeCounter : -fadeCounter) * 255 / 10 << 24 | fadeColor3;
                fillAlpha(screenGraphics, 0, 0, Layout.panelWidth, Layout.panelHeight, color);
                if (fadeCounter > 0)
                {
                    --fadeCounter;
                }
                else if (fadeCounter < 0 && ++fadeCounter == 0)
                {
                    fadingOut = false;
                }
            }

            boolean bonusMode = isBonusMode();

            for (int index = bigNegativeCount + middleCount; index < allObjectCount; ++index)
            {
                Actor actor = allObjects[index];
                if (fadingOut && actor.depth <= -100)
                {
                    continue;
                }

                if (!bonusMode && actor.depth >= 10000)
                {
                    break;
                }

                if (!fadingOut || actor == Actor.focusActor || actor.type == 103 || actor == player)
                {
                    if (Actor.filterMarkers && allObjects[index].type == 97 && actor.ownerIndex != -1)
                    {
                        continue;
                    }

                    if (actor.attached == null || actor.attached.depth >= actor.depth)
                    {
                        actor.draw();
                    }

                    if (bonusMode && actor.attached != null && ((actor.attached.flags & 16) != 0 || actor.attached.isDrawable()) && (actor.attached.flags & 128) == 0
                            && (actor.type != 0 && actor.type != 37 || actor.attached.type != 7))
                    {
                        actor.attached.draw();
                    }

                    if (actor.attached != null && actor.attached.depth < actor.depth)
                    {
                        actor.draw();
                    }

                    if (actor.type == 0 && companion != null)
                    {
                        companion.drawFollower();
                    }
                }
            }

            if (Actor.fadeDelay > 0 && --Actor.fadeDelay == 0 && fadingOut && fadeCounter == 0)
            {
                playEffect(10, 1, fadeColor3);
            }

            // walk the circular list of effect slots
            int slot = effectIndex;
            if (effectIndex > 0)
            {
                do
                {
                    int value = effectTable[slot << 1] >> 12 & 1048575;
                }
                while ((slot = effectTable[(slot << 1) + 1] >> 16 & 65535) != effectIndex);
            }

            if (hasExtraLayer())
            {
                Menu.drawLayer(screenGraphics, 3);
            }

            if (isBonusMode())
            {
                if (player != null && player.state == 16)
                {
                    sprites[45].animate(screenGraphics, 1, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);
                }
                else
                {
                    sprites[45].animate(screenGraphics, 0, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);
                }
            }

            bonusMode = isBonusMode();

            // front layer: actors with depth 10000 and above, from the top down
            for (int index = allObjectCount - 1; index >= 0; --index)
            {
                Actor actor;
                if ((actor = allObjects[index]) == null)
                {
                    continue;
                }

                if (actor.depth >= 10000)
                {
                    if (bonusMode)
                    {
                        if (actor.type != 7)
                        {
                            if (actor.attached == null || actor.attached.depth >= actor.depth)
                            {
                                actor.draw();
                            }
                        }
                    }
                    else
                    {
                        actor.draw();
                    }
                }
                else
                {
                    break;
                }
            }

            for (int index = allObjectCount - 1; index >= 0; --index)
            {
                Actor actor;
                if ((actor = allObjects[index]) != null)
                {
                    switch (actor.type)
                    {
                        case 100:
                            actor.drawExtra();
                            break;
                        default:
                            break;
                    }
                }
            }

            Actor.drawOverlays();

            // in-game HUD
            if (drawHud)
            {
                if (endTimer <= 0)
                {
                    Sprite hudSprite = sprites[26].map;
                    if (menu == null)
                    {
                        (menu = new Menu(hudSprite, 0, 0)).setAnimation(9, 1);
                    }

                    if (currentMenu == null)
                    {
                        (currentMenu = new Menu(hudSprite, 0, 0)).setAnimation(17, 1);
                        currentMenu.setPosition(Layout.screenWidth, Layout.screenHeight);
                    }

                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

                    if (checkBytes[settingIndex(38)] != 0 && (checkBytes[1] - 1 != 0 || !bossDefeated))
                    {
                        if (checkBytes[settingIndex(38)] != 1 && (checkBytes[1] - 1 != 1 || !bossDefeated))
                        {
                            sprites2[0].paintFrame(screenGraphics, 0, 0, 0, 0, 0, 0, 0);
                        }
                        else
                        {
                            sprites2[0].paintFrame(screenGraphics, 10, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else
                    {
                        sprites2[0].paintFrame(screenGraphics, 11, 0, 0, 0, 0, 0, 0);
                    }

                    if (animPhase != counters[3])
                    {
                        animPhase = counters[3];
                        if (menu.isFinished())
                        {
                            menu.restartAnimation(9, 1, true);
                        }
                    }

                    if (!menu.isFinished() && animPhase != 0)
                    {
                        menu.setPosition(-22, 28);
                        menu.update(frameDelta);
                        menu.draw();
                        sprites2[2].paintFrameAt(screenGraphics, 21, 25, 45, 0, 0, 0);
                        drawNumber(screenGraphics, sprites2[2].map, 10, counters[3], 40, 41);
                    }

                    int healthFrame = 5;
                    int energyFrame = 6;
                    if (checkBytes[1] != 0 && (checkBytes[1] - 1 != 0 || !bossDefeated))
                    {
                        if (checkBytes[1] == 1 || checkBytes[1] - 1 == 1 && bossDefeated)
                        {
                            healthFrame = 3;
                            energyFrame = 4;
                        }
                    }
                    else
                    {
                        healthFrame = 1;
                        energyFrame = 2;
                    }

                    int healthX = sprites2[0].map.getModuleX(sprites2[0].getModuleId(healthFrame, 0));
                    int healthWidth = sprites2[0].map.getModuleWidth(sprites2[0].getModuleId(healthFrame, 0));
                    int energyX = sprites2[0].map.getModuleX(sprites2[0].getModuleId(energyFrame, 0));
                    int energyWidth = sprites2[0].getFrameWidth(sprites2[0].getModuleId(energyFrame, 0));

                    // the bars are clipped to the current share of their maximum
                    setClip(screenGraphics, healthX, 0, player.health * healthWidth / player.maxHealth, 220);
                    sprites2[0].paintFrame(screenGraphics, healthFrame, 0, 0, 0, 0, 0, 0);
                    setClip(screenGraphics, energyX, 0, Actor.energy * energyWidth / Actor.maxEnergy, 220);
                    sprites2[0].paintFrame(screenGraphics, energyFrame, 0, 0, 0, 0, 0, 0);
                    setClip(screenGraphics, 0, 0, 176, 220);

                    if (currentMenu.getAnimation() < 23 || currentMenu.getAnimation() > 25 || currentMenu.isFinished())
                    {
                        currentMenu.setAnimationId(player.getHudFrame(0));
                    }

                    if (Actor.flashTimer != 0 && flashEnabled && gameState == 8)
                    {
                        currentMenu.update(frameDelta);
                        currentMenu.draw();

                        int hudFrame;
                        if ((hudFrame = player.getHudFrame(1)) != -1)
                        {
                            hudSprite.drawFrame(screenGraphics, hudFrame, 0, Layout.screenWidth, Layout.screenHeight, 0);
                        }
                    }

                    clearScreen();
                    updateTutorial();
                    clearScreen();
                    updateTutorial();

                    if (Actor.combo > 1)
                    {
                        int combo = Actor.combo;
                        sprites2[2].paintFrameAt(screenGraphics, 20, Layout.screenWidth, 30, 0, 0, 0);
                        drawNumber(screenGraphics, sprites2[2].map, 0, combo, 142, 15);
                        String message = null;
                        if (combo > 15)
                        {
                            message = getMessage(0, 191);
                        }
                        else if (combo > 10)
                        {
                            message = getMessage(0, 190);
                        }
                        else if (combo > 5)
                        {
                            message = getMessage(0, 189);
                        }

                        if (message != null)
                        {
                            if (coinCount == 0)
                            {
                                font.setPalette(2);
                            }
                            else
                            {
                                font.setPalette(1);
                            }

                            font.drawString(screenGraphics, message, Layout.screenWidth - 5, 70, 24);
                        }
                    }
                }
            }
            else
            {
                boolean shown = introShown;
            }

            if (phase != 2 && gameState == 8)
            {
                if (!debugMode && attemptCount == 0)
                {
                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                }
            }

            // letterbox bars move toward their target height in steps of 20
            if (attemptCount != barHeight)
            {
                int difference = attemptCount - barHeight;
                if (difference <= -20 || difference >= 20)
                {
                    barHeight += difference > 0 ? 20 : -20;
                }
                else
                {
                    barHeight = attemptCount;
                }
            }

            hasSkipButton = attemptCount == 20 && attemptCount == barHeight;

            setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

            if (barHeight > 0)
            {
                drawHud = false;
                screenGraphics.setColor(0);
                fillRect(screenGraphics, 0, 0, Layout.panelWidth, barHeight);
                fillRect(screenGraphics, 0, Layout.panelHeight - barHeight, Layout.panelWidth, barHeight);

                if (barHeight <= Layout.screenHeight >> 1)
                {
                    screenGraphics.setColor(9221549);
                    fillRect(screenGraphics, 0, barHeight, Layout.panelWidth, 1);
                    fillRect(screenGraphics, 0, Layout.panelHeight - barHeight, Layout.panelWidth, 1);
                }

                if (hasSkipButton && constantTable[coinCount] != 4)
                {
                    drawArrow(-1, 3);
                }
            }

            drawFadeIn(screenGraphics);
            if (difficulty > 0)
            {
                if (backBuffer == null)
                {
                    // a 14 pixel wide strip fading from opaque to transparent, one row copied down
                    int[] pixels = new int[14 * Layout.panelHeight];

                    for (int row = 0; row < Layout.panelHeight; ++row)
                    {
                        if (row == 0)
                        {
                            for (int column = 0; column < 14; ++column)
                            {
                                pixels[column + row * 14] = (255 - column * 255 / 14 & 255) << 24 | (197 - column * 0 / 14 & 255) << 16 | (0 - column * 0 / 14 & 255) << 8 | 0 - column * 0 / 14 & 255;
                            }
                        }
                        else
                        {
                            System.arraycopy(pixels, 0, pixels, row * 14, 14);
                        }
                    }

                    backBuffer = Image.createRGBImage(pixels, 14, Layout.panelHeight, true);
                }

                drawRegion(backBuffer, 0, 0, 14, Layout.panelHeight, 0, difficulty - 14, 0, 20);
                drawRegion(backBuffer, 0, 0, 14, Layout.panelHeight, 2, Layout.panelWidth - difficulty, 0, 20);
                drawRegion(backBuffer, 0, 0, 14, Layout.panelWidth, 5, 0, difficulty - 14, 0);
                drawRegion(backBuffer, 0, 0, 14, Layout.panelWidth, 7, 0, Layout.panelHeight - difficulty, 0);
                --difficulty;
            }

            if (phase == 2 && gameState == 8)
            {
                if (!debugMode)
                {
                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                }
            }

            if (dialogOpen)
            {
                drawHud = false;
                fillBounds(22, 48);

                if (banner != null)
                {
                    font.setPalette(1);
                    font.drawString(currentGraphics, banner, 0, 18, 32);
                }

                String text = getMessage(dialogLine, dialogIndex);
                int textX = 7;
                if (dialogPage != -1)
                {
                    textX = 35;
                }

                // each keyword in the text is replaced by spaces and drawn as an icon
                for (int keyword = 0; keyword < dialogKeywords.length; ++keyword)
                {
                    int position;
                    if ((position = text.indexOf(dialogKeywords[keyword])) != -1)
                    {
                        String before = text.substring(0, position);
                        int iconWidth;
                        int spaceCount = (iconWidth = sprites[7].map.getModuleWidth(sprites[7].map.getFrameModule(keyOrder[keyword], 0))) / textWidth(" ") + 1;
                        String padding = " ";

                        for (int space = 0; space < spaceCount; ++space)
                        {
                            padding = padding + " ";
                        }

                        text = before + padding + text.substring(position + 1);
                        short[] lines;
                        short lineCount = (lines = smallFont.wrapText(before, Layout.rightColumnX, -1))[0];
                        textX += lines[(lineCount - 1 << 1) + 2] % Layout.rightColumnX;
                        int textY = 5 + (lineCount - 1) * (6 + smallFont.getLineHeight());

                        if (textX + 7 + iconWidth > Layout.screenWidth)
                        {
                            textX = iconWidth / 2;
                            textY += (lineCount + 2) * 6;
                            text = before + "\n " + text.substring(position + 1);
                        }

                        sprites[7].paintFrame(screenGraphics, keyOrder[keyword], 0, textX + 7, textY + 7, 0, 0, 0);
                    }

                    if (text.indexOf(dialogKeywords[keyword]) != -1)
                    {
                        --keyword;
                    }
                }

                smallFont.setIndent(6);
                drawText(smallFont, screenGraphics, text, 7, 27, Layout.screenWidth - 14, 20);
                smallFont.resetIndent();
                if (dialogTimer > 0 && --dialogTimer == 0)
                {
                    dialogOpen = false;
                }
            }
            else if (!hasActiveTrack())
            {
                if (constantTable[coinCount] != 4)
                {
                    drawHud = true;
                }
                else if (attemptCount == 0)
                {
                    drawHud = true;
                }
            }

            fadeScreen();
            if (coinCount == 9)
            {
                attemptCount = 20;
                setClip(screenGraphics, 0, 20, Layout.screenWidth, Layout.screenHeight - 20);
                drawGradient(0, 21, Layout.screenWidth, Layout.screenHeight >> 1, -16777216, 0, 1);

                if (fadeEnabled)
                {
                    int lineHeight = smallFont.getLineHeight();
                    smallFont.setPalette(1);
                    smallFont.setLineHeight(10);
                    setClip(screenGraphics, 0, 23, Layout.panelWidth, 41);
                    String scrollText = getMessage(11, 11265);
                    short[] lines = smallFont.wrapText(scrollText, Layout.screenWidth, Layout.screenHeight);
                    int textHeight = (smallFont.getLineHeight() + smallFont.getLineSpacing()) * (lines[0] + 1);
                    // keep scrolling until the text has left the window
                    if (41 - loadSlot + textHeight >= 0)
                    {
                        loadSlot += fadeLevel2;
                    }

                    smallFont.drawWrapped(screenGraphics, scrollText, lines, Layout.screenWidth >> 1, 41 - loadSlot, 0, -1, 17);
                    if (titleImage == null)
                    {
                        loadTitleImage();
                    }

                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight - 20);
                    smallFont.setLineHeight(lineHeight);
                }
            }

            if (godMode)
            {
                drawGodModeLabel();
            }

            Graphics graphics = screenGraphics;

            if (player.action == 1021)
            {
                clearShake();
            }

            if (lastPurchase >= 0 && lastPurchase <= 45)
            {
                int barWidth = -8 + sprites[26].getFrameWidth(sprites[26].getModuleId(5, 0));
                int filled = lastPurchase * barWidth / 45;
                sprites[26].paintFrame(screenGraphics, 5, 0, rankIndex, rankCount, 0, 0, 0);
                graphics.setColor(16711680);
                fillRect(graphics, rankIndex + 4, rankCount + 1, filled, 3);
            }

            if (initialized2)
            {
                FpsCounter.draw(screenGraphics);
            }
        }
    }

    private static void drawGodModeLabel()
    {
        font.setPalette(2);
        String label = godMode ? "GOD MODE" : "NO HARM";
        font.drawString(screenGraphics, label, Layout.screenWidth >> 1, 10, 0);
    }

    static void setShake(int x, int y)
    {
        rankIndex = x;
        rankCount = y;
        if (lastPurchase < 0)
        {
            lastPurchase = 15;
        }
    }

    static void setShakeTime(int time)
    {
        lastPurchase = time;
    }

    static void clearShake()
    {
        rankIndex = 0;
        rankCount = 0;
        lastPurchase = -1;
    }

    static boolean isBonusMode()
    {
        if (constantTable[coinCount] == 4)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void incrementCounter(int slot)
    {
        ++counters[slot];
    }

    private static void resetCounters()
    {
        for (int slot = 0; slot < 6; ++slot)
        {
            if (slot == 5)
            {
                if (coinCount == 0)
                {
                    introShown = false;
                }
                else
                {
                    introShown = true;
                }
                counters[slot] = 42;
            }
            else
            {
                counters[slot] = 0;
            }
        }
    }

}
