import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen
        extends GraphicsUtil
        implements GlyphTable, Layout, Runnable
{
static Sprite font;
static Sprite smallFont;
        private static Sprite[] animations = new Sprite[8];
        public static Sprite2[] sprites;
        private static Image cachedImage2;
        private static int columnCount;
        private static int[] cellIndex;
        private static boolean active2;
        private static Graphics screenGraphics;
        private static int menuState;
        public static int gameState;
        private static int lastState;
        public static int subState;
        private static boolean busy;
        public static int cameraY;
        public static int coins;
        public static int bestTime;
        public static int bestCoins;
        public static int timerValue;
        public static int fadeLevel;
        public static int bulletSpeed;
        public static int ammo;
        public static int ammo2;
        public static boolean active;
        public static int bonusPoints;
        public static int maxY;
        private static boolean hideBackground;
        static final int[] constantTable;
        private static int[] cellIndices;
        public static int coinCount;
        public static int fadeMax;
public static int[] counters;
        public static boolean hasBonus;
        private static int bonusCounter;
        private static int[] mapTiles;
        private static final int[] levelBaseScores;
        private static final int[] baseScores;
        private static final int[] bonusTableB;
        private static final int[] bonusTableC;
        private static final int[] bonusTableD;
        public static int currentColumn;
        public static int colIndex;
        private static int selectedLevel;
        private static int[][] animationFrames;
        private static final int[] idTableB;
        private static final int[] idTableC;
        private static int[] slotA;
        private static int[] slotB;
        private static int[] slotC;
        private static int[] slotD;
        private static int lastSlot;
        private static int[] lineWidths;
        private static int idleFrames;
        private static boolean stateFlag;
        static int phase;
        private static boolean bonusUnlocked;
        public static int levelTimer;
        private static int savedLayoutValue;
        private static Actor currentActor;
        public static int randomSeed;
        public static int cameraOffset;
        private static int lastScore;
        private static int hintTimer;
        private static int maxIndex;
        private static byte[] saveData;
        private static int headerHeight;
        private static int buttonWidth;
        private static int bestTimeOffset;
        private static int marginX;
        private static int bestScoreOffset;
        private static int bestCoinsOffset;
        private static int bonusOffset;
        private static int labelWidth;
        private static int checkOffset;
        private static boolean dirty;
        private static int[] actionFlags;
        public static Actor mainActor;
        private static int checksum;
        private static Actor[] slots;
        private static int modeIdA;
        private static int modeIdB;
        private static int modeIdC;
        private static int modeIdD;
        private static int modeIdE;
        private static int modeIdF;
        private static int modeIdG;
        private static int modeIdH;
        static byte[] checkBytes;
        static int previousBonus;
        private static String currentResource;

private static void updateGame()
                                {
                                        if (coinCount == 9)
                                        {
                                                GraphicsUtil.setClipRect(screenGraphics,
                                                                0, 0, Layout.screenWidth, Layout.screenHeight);
                                                screenGraphics.setColor(0);
                                                GraphicsUtil.fillRect(screenGraphics, 0, 0,
                                                                Layout.screenWidth, Layout.screenHeight);
                                                releaseLevel();
                                                coinCount = 0;
                                                setState(9);
                                                return;
                                        }
                                        if (subState == 1)
                                        {
                                                screenGraphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
                                                Graphics savedScreen = screenGraphics;
                                                Graphics savedActorGraphics = Actor.targetGraphics;
                                                Graphics savedGraphics = GraphicsUtil.currentGraphics;
                                                Graphics altGraphics = GraphicsUtil.bufferGraphics;
                                                screenGraphics = altGraphics;
                                                Actor.targetGraphics = altGraphics;
                                                GraphicsUtil.currentGraphics = altGraphics;
                                                lowerYReset();
                                                screenGraphics = savedScreen;
                                                Actor.targetGraphics = savedActorGraphics;
                                                GraphicsUtil.currentGraphics = savedGraphics;
                                                releaseLevel();
                                                actionFlags[0] = 0;
                                                int total = levelBaseScores[currentColumn] + counters[0] * baseScores[currentColumn] + counters[3] * baseScores[currentColumn];
                                                int seconds = counters[2] / 1000;
                                                int bonus = 0;
                                                if (seconds < 180) {
                                                        bonus = bonusTableB[currentColumn];
                                                }
                                                else if (seconds < 300) {
                                                        bonus = bonusTableC[currentColumn];
                                                }
                                                else if (seconds < 600) {
                                                        bonus = bonusTableD[currentColumn];
                                                }
                                                int score = total + bonus;
                                                if (phase != 2)
                                                {
                                                        if (score > readShort(saveData, headerHeight + (currentColumn * columnCount << 1) + (coinCount << 1))) {
                                                                writeShort(saveData, headerHeight + (currentColumn * columnCount << 1) + (coinCount << 1), (short)score);
                                                        }
                                                        counters[0] += mapTiles[coinCount];
                                                        writeShort(saveData, bestTimeOffset + (coinCount << 1), (short)1);
                                                        int bonusNow = counters[3];
                                                        writeShort(saveData, marginX + (currentColumn * columnCount << 1) + (coinCount << 1), (short)bonusNow);
                                                        GraphicsUtil.writeByte(saveData, buttonWidth + coinCount, (byte)1);
                                                        int delta = bonusNow - previousBonus;
                                                        checksum += delta;
                                                        writeInt(saveData, labelWidth, checksum);
                                                        GraphicsUtil.writeByte(saveData, 15 + currentColumn, (byte)randomSeed);
                                                        GraphicsUtil.writeByte(saveData, 18 + currentColumn * columnCount + coinCount, (byte)cameraOffset);
                                                        int k = 0;
                                                        getPhaseIndex();
                                                        while (k < checkBytes.length)
                                                        {
                                                                GraphicsUtil.writeByte(saveData, checkOffset + k, checkBytes[k]);
                                                                k++;
                                                        }
                                                        int pos = 0;
                                                        while (pos < cellIndex.length)
                                                        {
                                                                if (cellIndex[pos] == coinCount) {
                                                                        break;
                                                                }
                                                                pos++;
                                                        }
                                                        if (pos == columnCount - 1) {
                                                                decodeBytes(saveData, 9 + currentColumn, pos + 1);
                                                        }
                                                        decodeBytes(saveData, 3, currentColumn);
                                                        decodeBytes(saveData, 12 + currentColumn, pos + 1);
                                                        dirty = false;
                                                        byte[] data = saveData;
                                                        int idx6 = 6 + currentColumn;
                                                        if (data[idx6] < pos + 1) {
                                                                decodeBytes(saveData, 6 + currentColumn, Math.min(pos + 1, cellIndex.length - 1));
                                                        }
                                                        if (pos + 1 >= columnCount)
                                                        {
                                                                if (currentColumn == 0) {
                                                                        decodeBytes(saveData, 4, 1);
                                                                } else if (currentColumn == 1) {
                                                                        decodeBytes(saveData, 5, 1);
                                                                }
                                                        }
                                                        if (coinCount == columnCount - 1) {
                                                                decodeBytes(saveData, 9 + currentColumn, coinCount);
                                                        }
                                                        int j = 0;
                                                        int prevPos = -1;
                                                        while (j < cellIndex.length)
                                                        {
                                                                if (cellIndex[j] == coinCount)
                                                                {
                                                                        prevPos = j;
                                                                        break;
                                                                }
                                                                j++;
                                                        }
                                                        if (prevPos < cellIndex.length - 1) {
                                                                coinCount = prevPos < 0 ? 0 : cellIndex[(prevPos + 1)];
                                                        } else {
                                                                coinCount += 1;
                                                        }
                                                        syncSaveData(true);
                                                }
                                                else
                                                {
                                                        short bestTimeValue = readShort(saveData, bestScoreOffset);
                                                        short bestCoinsValue = readShort(saveData, bestCoinsOffset);
                                                        int elapsed = counters[2] / 1000;
                                                        int coinsNow = counters[0];
                                                        if (elapsed > bestTimeValue) {
                                                                writeShort(saveData, bestScoreOffset, (short)elapsed);
                                                        }
                                                        if (coinsNow > bestCoinsValue) {
                                                                writeShort(saveData, bestCoinsOffset, (short)coinsNow);
                                                        }
                                                        if (hasBonus) {
                                                                bonusCounter += 1;
                                                        }
                                                        GraphicsUtil.writeByte(saveData, bonusOffset, (byte)bonusCounter);
                                                        int bonusNow = counters[3];
                                                        checksum += bonusNow;
                                                        writeInt(saveData, labelWidth, checksum);
                                                }
                                        }
                                        screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
                                        drawWithBoxes(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);
                                        selectFrame2(7);
                                        if (!hideBackground) {
                                                freeFrames();
                                        }
                                        int total = levelBaseScores[currentColumn];
                                        int coins = counters[0];
                                        // Result rows appear one after another as subState counts up; 0x20 hides a row
                                        if (subState > 0)
                                        {
                                                slots[modeIdD].textIndex = 0;
                                                setStringAt(slots[modeIdD].textIndex, new StringBuffer().append("").append(coins).toString());
                                                total += coins * baseScores[currentColumn];
                                        }
                                        if (subState > 10)
                                        {
                                                slots[modeIdE].textIndex = 1;
                                                int livesCount = counters[1];
                                                setStringAt(slots[modeIdE].textIndex, new StringBuffer().append("").append(livesCount).toString());
                                                slots[modeIdA].flags &= 0xFFFFFFDF;
                                                slots[modeIdE].flags &= 0xFFFFFFDF;
                                        }
                                        if (subState > 20)
                                        {
                                                int bonus = counters[3];
                                                slots[modeIdF].textIndex = 2;
                                                setStringAt(slots[modeIdF].textIndex, new StringBuffer().append("").append(bonus).toString());
                                                total += bonus * baseScores[currentColumn];
                                                slots[modeIdB].flags &= 0xFFFFFFDF;
                                                slots[modeIdF].flags &= 0xFFFFFFDF;
                                        }
                                        if (subState > 30)
                                        {
                                                int seconds = counters[2] / 1000;
                                                int stageBonus = 0;
                                                if (seconds < 180) {
                                                        stageBonus = bonusTableB[currentColumn];
                                                }
                                                else if (seconds < 300) {
                                                        stageBonus = bonusTableC[currentColumn];
                                                }
                                                else if (seconds < 600) {
                                                        stageBonus = bonusTableD[currentColumn];
                                                }
                                                String timeText;

                                                if (seconds / 60 < 10) {
                                                        timeText = new StringBuffer().append("0").append(seconds / 60).append(":").toString();
                                                } else {
                                                        timeText = new StringBuffer().append(seconds / 60).append(":").toString();
                                                }
                                                int secondsPart;
                                                if ((secondsPart = seconds % 60) < 10) {
                                                        timeText = new StringBuffer().append(timeText).append("0").toString();
                                                }
                                                slots[modeIdG].textIndex = 3;
                                                setStringAt(slots[modeIdG].textIndex, new StringBuffer().append(timeText).append(secondsPart).toString());
                                                total += stageBonus;
                                                slots[modeIdC].flags &= 0xFFFFFFDF;
                                                slots[modeIdG].flags &= 0xFFFFFFDF;
                                        }
                                        slots[modeIdH].textIndex = 4;
                                        setStringAt(slots[modeIdH].textIndex, new StringBuffer().append("").append(getLocalizedString(total)).toString());
                                        if (hideBackground)
                                        {
                                                screenGraphics.setColor(0);
                                                GraphicsUtil.setClipRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                                                GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                                                drawMenuLabels();
                                        }
                                        else if ((phase == 0) || (phase == 3))
                                        {
                                                if (coinCount >= columnCount) {
                                                        drawMessage(getMessage(0, 17), "");
                                                } else if (!hideBackground) {
                                                        drawMessage(getMessage(0, 17), getMessage(0, 77));
                                                }
                                        }
                                        else if (!hideBackground)
                                        {
                                                drawMessage(getMessage(0, 17), getMessage(0, 77));
                                        }
                                        if (isAnyHeld(262144))
                                        {
                                                if (hideBackground)
                                                {
                                                        selectedLevel = 0;
                                                        setState(40);
                                                        hideBackground = false;
                                                }
                                                else if (coinCount < columnCount)
                                                {
                                                        setState(9);
                                                }
                                                else if (coinCount >= columnCount)
                                                {
                                                        setState(22);
                                                }
                                                playOnChannel(1, 19, 1);
                                                return;
                                        }
                                        if ((isAnyHeld(131072)) && (
                                                        ((phase != 0) && (phase != 3)) ||
                                                        (coinCount < columnCount)))
                                        {
                                                hideBackground = (!hideBackground);
                                                playOnChannel(1, 19, 1);
                                        }
                                }
                                
private static void drawProgress(int progress, int total) {
    int lowerY = Layout.lowerY;
    int barY = Layout.screenHeight - 24;
    int startY = lowerY;
    int totalCopy = total;
    int progressCopy = progress;
    if (9 == gameState) {
        sprites[36].drawAt(screenGraphics, 2, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
        int fillW = progressCopy * 84 / totalCopy;
        if (progressCopy > 0)
            GraphicsUtil.setClipRect(screenGraphics, 58, 0, fillW, Layout.screenHeight);
        sprites[36].drawAt(screenGraphics, 5, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
        GraphicsUtil.setClipRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
        font.setPalette(0);
        font.drawText(screenGraphics, new StringBuffer().append(getMessage(0, 26)).append("...").toString(), Layout.screenWidth >> 1, barY, 17);
        return;
    }
    if (gameState == 40) {
        font.setPalette(1);
        font.drawText(screenGraphics, new StringBuffer().append(getMessage(0, 26)).append("...").toString(), Layout.screenWidth >> 1, barY, 17);
        int fillW = progressCopy * Layout.statusX / totalCopy;
        screenGraphics.setColor(16777215);
        GraphicsUtil.drawRect(screenGraphics, 14, Layout.lowerY, Layout.statusX, 6);
        GraphicsUtil.setClipCorners(14, startY, 14 + fillW, Layout.screenHeight - startY);
        screenGraphics.setColor(16711680);
        GraphicsUtil.fillRect(screenGraphics, 15, Layout.lowerY + 1, Layout.statusX - 1, 5);
    }
}

private static void drawInfoScreen() {
    GraphicsUtil.setClipRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
    screenGraphics.setColor(0);
    if (subState == 1) {
                        if ((lastState == 14) || (lastState == 15)) {
                                loadCoreSprites();
                        }
                        sprites[25] = null;
    }
    drawWithBoxes(screenGraphics, 0, 0, 10, Layout.screenHeight, -1310404431);
    drawWithBoxes(screenGraphics, 166, 0, 10, Layout.screenHeight, -1310404431);
    sprites[36].drawAt(screenGraphics, 14, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
    sprites[36].drawAt(screenGraphics, 14, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
    sprites[36].drawAt(screenGraphics, 16, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
    getMessage(2, idTableB[coinCount]);
                if (coinCount != 9) {
        font.getRowHeight();
    }
    String label = getMessage(2, idTableC[coinCount]);
    short[] lines = smallFont.wrapText(label, Layout.hintX, Layout.screenHeight);
    int rowH = smallFont.getRowHeight();
    smallFont.setRowHeight(rowH * 3 / 2);
    smallFont.setPalette(0);
    int midY = Layout.screenHeight / 2;
    smallFont.drawWrappedLines(screenGraphics, label, lines, Layout.screenWidth >> 1, midY, 0, -1, 3);
    smallFont.setRowHeight(rowH);
    if ((subState > 0) && (subState <= 131)) {
        drawProgress(subState, 131);
    }
    else if (subState % 10 < 5)
    {
                                font.setPalette(0);
                                font.drawText(screenGraphics, getMessage(0, 9), Layout.screenWidth / 2, Layout.screenHeight - 24, 17);
    }
    if ((handleStage(subState)) && (isAnyHeld(65568)) && (subState > 132))
    {
                        currentResource = null;
                        GraphicsUtil.closeResource();
                        System.gc();
                        resetGameState();
                        resetCamera();
                        requestReset();
                        clearScrollDelta();
                        savedLayoutValue = Layout.initialValue;
                        levelTimer = 0;
                        int k = 0;
                        while (k < checkBytes.length)
                        {
                                checkBytes[k] = saveData[(checkOffset + k)];
                                k++;
                        }
                        if (constantTable[coinCount] != 4)
                        {
                                int source = getWidthSource();
                                int w = Layout.screenWidth;
                                switch (source)
                                {
                                        case 0:
                                                Image m = null;

                                                w = ((Image) m).getWidth();
                                                break;
                                        case 1:
                                                w = animations[4].getBoundsWidth(0);
                                                break;
                                        case 2:
                                                w = Menu.getItemWidth(3);
                                                break;
                                }
                                lastScore = w;
                        }
                        menuState = 2;
                        setState(8);
    }
}

private static void loadExtraSprite()
{
        try
        {
                GraphicsUtil.openResource("/5");
                sprites[28] = buildSprite(28);
                GraphicsUtil.closeResource();
        }
        catch (Exception ex) {}
}

  private static void loadCoreSprites() { if (sprites[28] == null)
            try {
              loadResource("/5");
              sprites[28] = buildSprite(28);
              sprites[25] = buildSprite(25);
              currentResource = null;
              GraphicsUtil.closeResource();
            } catch (Exception e) {
              e.printStackTrace();
            }
          selectFrame2(0);
          Graphics savedGraphics = GraphicsUtil.currentGraphics;
          GraphicsUtil.currentGraphics = GraphicsUtil.bufferGraphics;
          freeFrames();
          GraphicsUtil.currentGraphics = savedGraphics;
        }

        private final static int cellKind(int index) {
          switch (animationFrames[colIndex][index]) {
          case 2:
          case 151:
            return 2;
          case 4:
            return 4;
          case 28:
            return 6;
          case 155:
            return 7;
          case 192:
            return 3;
          default:
            return 0;
          }
        }

        private static void arrangeSprites()
        {
          if ((!hideBackground) && ((colIndex == 0) || (colIndex == 3))) {
            maxIndex = animationFrames[colIndex].length;

            for (int i = 0; i < animationFrames[colIndex].length; i++) {
              Actor actor = slots[cellKind(i)];
              if (cellKind(i) == 2) {
                if (colIndex == 3)
                {
                  actor.setAttribute(2, (short)12);
                  if (actor.animator.getAnimation() == 0) {
                    actor.setAnimation(12, -1, false);
                  }
                }
                else {
                  actor.setAttribute(2, (short)0);
                  if (actor.animator.getAnimation() == 12) {
                    actor.setAnimation(0, -1, false);
                  }
                }
              }
              if ((animationFrames[colIndex][i] == 28) && (!Features.isBonusAvailable())) {
                actor.flags |= 32;
              }
              if ((animationFrames[colIndex][i] == 155) && (!Features.isExtraAvailable())) {
                actor.flags |= 32;
              }

              if (i == selectedLevel) {
                actor.textIndex = 0;
                if (!bonusUnlocked) {
                  actor.setAnimation(actor.getAttribute(2) + 1, -1, false);
                }
              } else if ((cellKind(i) != 6) && (cellKind(i) != 7)) {
                actor.textIndex = -1;
                int frame = actor.animator.getFrame();
                actor.setAnimation(actor.getAttribute(2) + 3, -1, false);
                actor.animator.setFrame(frame);
              } else {
                actor.setAnimation(actor.getAttribute(2), -1, false);
              }
            }

            int targetX = slots[1].posY - 512;
            int targetY = slots[5].posY - 128;

            if (slots[1].screenY < -50) {
              targetX = Layout.screenHeight << 8;
            }
            if (slots[5].screenY < -50) {
              targetY = Layout.screenHeight << 8;
            }

            slots[1].moveTo(slots[1].posX, targetX);
            slots[5].moveTo(slots[5].posX, targetY);
            return;
          }
        }

        private static void pushState() {
          lastSlot += 1;

          slotA[lastSlot] = gameState;
          slotB[lastSlot] = colIndex;
          slotC[lastSlot] = selectedLevel;
          slotD[lastSlot] = hintTimer;
          selectedLevel = 0;
        }

        private static void popState()
        {
          if (lastSlot < 0) {
            return;
          }
          gameState = slotA[lastSlot];
          colIndex = slotB[lastSlot];
          selectedLevel = slotC[lastSlot];
          hintTimer = slotD[lastSlot];

          lastSlot -= 1;

          subState = 0;
        }

        static void drawFittedText(Sprite sprite, Graphics graphics, String text, int x, int y, int flags, int maxWidth, int maxHeight, boolean scroll)
        {
          if (lineWidths == null) {
            lineWidths = new int[10];
            for (int k = 0; k < lineWidths.length; k++) lineWidths[k] = 0;

          }

          int savedX = GraphicsUtil.getClipY(graphics);
          int savedWidth = GraphicsUtil.getClipX(graphics);
          int savedY = GraphicsUtil.getClipHeight(graphics);
          int savedHeight = GraphicsUtil.getClipWidth(graphics);

          if (maxWidth == 0) maxWidth = savedWidth;

          if (maxHeight == 0) maxHeight = savedHeight;
          GraphicsUtil.setClipRect(graphics, maxWidth, savedX, maxHeight, savedY);

          sprite.measureText(text);
          int width = Sprite.getMaxLineWidth();

          if (width <= maxHeight) {
            sprite.drawText(graphics, text, x, y, flags);
          } else if (scroll) {
            // Text that doesn't fit scrolls left one pixel per call and wraps around
            int alignBits = flags & 0xFFFFFFFE;

            int flagBits = alignBits & 0xFFFFFFF7;

            sprite.drawText(graphics, text, maxWidth + lineWidths[idleFrames], y, flagBits | 0x4);

            lineWidths[idleFrames] -= 1;

            if (lineWidths[idleFrames] + width < 0) lineWidths[idleFrames] = maxHeight;

            idleFrames += 1;
          } else {
            // Otherwise cut at the last space before the tenth character
            int spaceIndex = text.indexOf(' ');
            int prev = spaceIndex;
            int cut = spaceIndex;

            if (spaceIndex < 0) cut = 10;
            for (; (prev != -1) && (prev < 10);
              prev = text.indexOf(' ', prev + 1))
              cut = prev;
            String trimmed = new StringBuffer().append(text.substring(0, cut)).append("...").toString();

            sprite.drawText(graphics, trimmed, x, y, flags);
          }

          GraphicsUtil.setClipRect(graphics, savedWidth, savedX, savedHeight, savedY);
        }
}
