import javax.microedition.lcdui.Graphics;

final class GameScreen extends CanvasBase implements Definitions, Layout, Runnable {
    static Sprite font;

    private static int columnCount;

    private static byte[] dataBuffer;

    private static Graphics screenGraphics;

    public static int frameCount;

    public static int gameState;

    private static int lastState;

    public static int subState;

    public static int cameraX;

    public static int ammo;

    public static int bossPhase;

    private static int[] enemyHp;

    private static Sprite dialogBox;

    private static int menuIndex;

    static final int[] constantTable;

    public static int coinCount;

    private static int cooldown;

    private static boolean initialized2;

    private static boolean fadeEnabled;

    private static int fadeColor;

    public static int fadeTicks;

    public static boolean fadeDone2;

    public static int bestScore;

    public static int fadeMax;

    private static final int[] bonusTableA;

    private static int selectedLevel;

    private static final int[] idTableB;

    private static boolean isLoaded;

    private static Actor cameraView;

    private static boolean isBusy;

    private static byte[] saveData;

    private static int headerHeight;

    private static int bestScoreOffset;

    private static int bestCoinsOffset;

    private static int fadeAlpha;

    private static boolean fadeDone;

    private static byte[] soundData;

    public static Actor player;

    public static Actor[] objects;

    public static int objectCount;

    public static Actor[] allObjects;

    public static int allObjectCount;

    private static int bigNegativeCount;

    private static int middleCount;

    private static int backCount;

    private static boolean autoExit;

    private static Actor[] slots;

    private static void renderStart() {
        screenGraphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        if (subState == 1) {
            selectFrame2(32);
            int cinematic;
            startCinematic(cinematic = findCinematicIndex(1), false, false);
        }
        runScripts();
        freeFrames();
        if (!hasActiveTrack() && !fadeDone) {
            startFade(0, 20);
            Actor.sceneStarted = true;
            frameCount = 1;
            Actor.sceneMode = 2;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null)
                    (slots[i]).linkIndex = -1;
            }
        }
        if (!hasActiveTrack() && fadeAlpha == 255 && fadeDone) {
            setFadeColor(0, 6);
            setState(16);
            Actor.beginScene();
        }
        drawFadeIn(screenGraphics);
    }

    private static void renderResults() {
        CanvasBase.clearArea(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
        screenGraphics.drawImage(null, 0, 0, 0);
        drawClipped(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);
        font.setPalette(1);
        font.drawText(screenGraphics, getMessage(0, 5), Layout.screenWidth / 2, 63, 17);
        font.setPalette(0);
        font.drawMultilineText(screenGraphics, getMessage(0, 30 + menuIndex), Layout.screenWidth / 2, 72, 3);
        if (menuIndex == 4) {
            int unused = 0;
            short seconds = readShort(saveData, bestScoreOffset);
            String text = new StringBuffer().append(seconds / 60).append(":").toString();
            int remainder;
            if ((remainder = seconds % 60) < 10)
                text = new StringBuffer().append(text).append("0").toString();
            String timeText = new StringBuffer().append(text).append(remainder).toString();
            font.drawText(screenGraphics, getMessage(0, 74), 3, 150, 20);
            font.drawText(screenGraphics, timeText, Layout.screenWidth - 3, 150, 24);
            font.drawText(screenGraphics, getMessage(0, 71), 3, 168, 20);
            font.drawText(screenGraphics, new StringBuffer().append("").append(readShort(saveData, bestCoinsOffset)).toString(), Layout.screenWidth - 3, 168, 24);
        } else {
            int rowY = Layout.screenHeight / 2 - 63 + 30, rowIndex = 0;
            for (int i = 0; i < 7; i++) {
                font.drawText(screenGraphics, new StringBuffer().append(getStringAt(2, 0)).append(" ").append(selectedLevel + i + 1).toString(), 18, rowY + i * 18, 20);
                font.drawText(screenGraphics, getLocalizedString(readShort(saveData, headerHeight + (menuIndex * columnCount << 1) + (selectedLevel + i << 1))), Layout.screenWidth - 18, rowY + i * 18, 24);
            }
            int selectedCopy = selectedLevel;
            int selectedCopy2 = selectedLevel;
            int columnsCopy = columnCount;
        }
        drawArrow(-1, 2);
        if (isAnyHeld(16388)) {
            if (selectedLevel <= 0)
                return;
            if (menuIndex >= 4)
                return;
            selectedLevel--;
        } else if (isAnyHeld(33024)) {
            if (selectedLevel >= columnCount - 7)
                return;
            if (menuIndex >= 4)
                return;
            selectedLevel++;
        } else if (isAnyHeld(8256)) {
            if (++menuIndex > 4)
                menuIndex = 0;
        } else if (isAnyHeld(4112)) {
            if (--menuIndex < 0)
                menuIndex = 4;
        } else if (isAnyHeld(131072)) {
            popState();
        }
    }

    private static void handleMenuInput() {
        int action = 0;
        if (isAnyHeld(16388)) {
            action = 21;
        } else if (isAnyHeld(33024)) {
            action = 32;
        } else if (isAnyHeld(4112)) {
            action = 23;
        } else if (isAnyHeld(8256)) {
            action = 24;
        } else if (isAnyHeld(131072)) {
            action = 26;
        } else if (isAnyHeld(327712)) {
            action = 25;
        }
        if (LoadProgress.handleAction(action)) {
            if (lastState == 25) {
                setState(40);
                return;
            }
            popState();
            changeMusic(0, 1);
            return;
        }
        LoadProgress.draw(screenGraphics);
    }

    static boolean hasSelectedUnit() {
        if (player != null) {
            if (!player.isActive()) {
                Actor playerCopy = player;
                if (!Actor.anyActive())
                    return false;
            }
            return true;
        }
        return false;
    }

    // Inserts the actor into allObjects at its sorted position and updates the layer counters.
    private static void drawActor(Actor actor) {
        int index = 0;
        if (constantTable[coinCount] == 4) {
            int isType19 = 0;
            if (actor.type == 19)
                isType19 = 1;
            if (isType19 == 0) {
                while (index < allObjectCount && ((allObjects[index]).type == 19 || (allObjects[index]).sortKey < actor.sortKey || actor.type == 7))
                    index++;
            }
        } else {
            while (index < allObjectCount && (allObjects[index]).drawsBefore(actor))
                index++;
        }
        for (int shift = allObjectCount; shift > index; shift--)
            allObjects[shift] = allObjects[shift - 1];
        allObjects[index] = actor;
        allObjectCount++;
        if (actor.layer <= -50) {
            bigNegativeCount++;
        } else if (actor.layer <= -10) {
            middleCount++;
        }
        if (actor.layer == 400)
            backCount++;
    }

    private static void updateSelected() {
        player.update();
        if (cooldown - frameCount < 0) {
            int delay = 8;
            playOnChannel(1, 28, 1);
            cooldown = CanvasBase.randomBetween(15, 25) * 15 + frameCount;
        }
        for (int i = 0; i < objectCount; i++) {
            Actor actor;
            if ((actor = objects[i]) != null && actor.needsUpdate()) {
                actor.prepare();
                actor.update();
                if (actor.attached != null)
                    (actor.attached).update();
            }
        }
    }

    private static void updateUnits() {
        player.update();
        Actor target;
        if ((target = player.target) != null && !target.isDead() && target.type != 169) {
            switch (target.type) {
                case 21:
                case 164:
                case 167:
                    break;
                default:
                    if (!target.isHidden())
                        target.update();
                    break;
            }
        }
        if (player.attached != null && (player.attached).type != 7)
            (player.attached).update();
        Actor.updateEffects();
        for (int i = 0; i < objectCount; i++) {
            Actor actor;
            if ((actor = objects[i]) != null && actor.isVisible()) {
                actor.update();
                if (actor.attached != null)
                    (actor.attached).update();
            }
        }
    }

    private static void tickUnits() {
        for (int i = 0; i < objectCount; i++) {
            Actor actor;
            if ((actor = objects[i]) != null) {
                actor.tick();
                if ((actor.flags & 0x100) == 0 && ((actor.priority < 2 && (actor.flags & 0x20) == 0) || (actor.flags & 0x10) != 0)) {
                    if (actor.type == 47 || actor.type == 65 || actor.type == 66 || (actor.type == 2 && actor.target != null && (actor.target).type == 65) || actor.type == 3) {
                        if (actor.type == 65 && isBusy)
                            continue;
                        actor.update();
                    }
                    if (actor != null && !isBusy && (actor.type == 82 || actor.type == 83 || actor.type == 113))
                        actor.update();
                }
            }
        }
    }

    // Steps the fade overlay alpha in or out and draws it over the screen.
    private static void fadeScreen() {
        if (fadeDone2)
            return;
        int red = fadeColor >> 16 & 0xFF;
        int green = fadeColor >> 8 & 0xFF;
        int blue = fadeColor & 0xFF;
        int step = 255 / fadeMax;
        if (fadeTicks == 0)
            if (bestScore == 1) {
                fadeColor = -16777216;
            } else if (bestScore == 0) {
                fadeColor = 0;
            }
        int alpha = fadeColor >>> 24;
        fadeTicks++;
        if (bestScore == 0) {
            if ((alpha += step) >= 255) {
                alpha = 255;
            } else {
                fadeDone2 = false;
            }
        } else if (bestScore == 1) {
            if ((alpha -= step) <= 0) {
                alpha = 0;
                fadeDone2 = true;
                fadeTicks = 0;
            } else {
                fadeDone2 = false;
            }
        }
        fadeColor = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        drawClipped(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, fadeColor);
        if (fadeTicks > fadeMax && autoExit)
            setState(12);
    }
}
