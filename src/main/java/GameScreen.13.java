import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {
    static Sprite font;
    private static Sprite2[] sprites2 = null;
    public static Sprite2[] sprites;
    private static int[] levelIds;
    private static Graphics screenGraphics;
    public static int gameState;
    private static int[] ammoCounts;
    public static boolean followEnabled;
    public static int[] ammoTypes;
    private static boolean hideBackground;
    private static Sprite dialogBox;
    private static int[] colorBuffer;
    private static int[] inputSlots;
    static final int[] constantTable;
    public static int coinCount;
    public static boolean debugMode;
    public static boolean loadingComplete;
    public static int fadeTicks;
    public static boolean fadeDone2;
    public static int bestScore;
    public static int fadeMax;
    private static final int[] bonusTableA;
    private static final int[] bonusTableB;
    private static final int[] bonusTableC;
    private static final int[] bonusTableD;
    public static int colIndex;
    private static int[][] animationFrames;
    private static final int[] idTableA;
    private static final int[] idTableB;
    private static boolean bonusUnlocked;
    static Menu currentMenu;
    private static boolean flagJ;
    private static Menu nextMenu;
    public static boolean introShown;
    public static byte[] entityRecords;
    private static int[] levelStates;
    private static String statusText;
    public static boolean finished;
    private static byte[] saveData;
    private static int fadeAlpha;
    private static boolean fadeActive;
    private static boolean fadeDone;
    private static int fadeColor2;
    private static int fadeStep;
    private static int[] effectTimes;
    private static byte[] soundData;
    private static int[] decodeTable;
    private static int[] soundLengths;
    public static Actor player;
    private static Actor menuBack;
    public static Actor activeSprite;
    public static Actor[] objects;
    public static int objectCount;
    private static boolean autoExit;
    private static int clearColor;
    private static boolean actorsDirty;
    private static byte[][] fontData;
    private static Actor[] slots;
    private static int cacheCount;
    private static int cachedIndex;
    static boolean cacheLoading;
    static boolean cacheFreeing;
    private static int maxPlayers;
    private static String[] playerNames;
    private static short[] soundIds;
    static byte[] checkBytes;
    private static short[] itemCodes2;
    private static int gameScore;
    private static int delayTimer;
    private static int assistCount;
    private static String chatText;

    // Paints the full-screen fade overlay: fading out while fadeActive, fading in while fadeDone.
    private static void drawFade(Graphics g) {
        if (GameScreen.fadeActive) {
            GraphicsUtil.setColor(fadeAlpha << 24 | (GameScreen.fadeColor2 & 0xFFFFFF));
            GraphicsUtil.fillRect(g, 0, 0, Layout.screenWidth, Layout.screenHeight);
            GameScreen.fadeAlpha -= GameScreen.fadeStep;
            if (GameScreen.fadeAlpha <= 0) {
                GameScreen.fadeAlpha = 0;
                GameScreen.fadeActive = false;
            }
        }
        if (GameScreen.fadeDone) {
            GraphicsUtil.setColor(fadeAlpha << 24 | (GameScreen.fadeColor2 & 0xFFFFFF));
            GraphicsUtil.fillRect(g, 0, 0, Layout.screenWidth, Layout.screenHeight);
            GameScreen.fadeAlpha += GameScreen.fadeStep;
            if (GameScreen.fadeAlpha > 255) {
                GameScreen.fadeAlpha = 255;
            }
        }
    }

    private static void startFade(int color, int steps) {
        GameScreen.fadeAlpha = 0;
        GameScreen.fadeColor2 = color & 0xFFFFFF;
        GameScreen.fadeActive = false;
        GameScreen.fadeDone = true;
        if (steps > 0) {
            GameScreen.fadeStep = 255 / steps;
        } else {
            GameScreen.fadeStep = Layout.iconSize;
        }
    }

    static void stopFade() {
        GameScreen.fadeDone = false;
        GameScreen.fadeActive = false;
    }

    static void fillGradientTable(boolean spring) {
        if (GameScreen.decodeTable == null) {
            return;
        }
        if (!spring) {
            for (int i = 0; i < 32; ++i) {
                GameScreen.effectTimes[i] = (i << 3 & 0xFF) << 24 | 0xFF0000 | 0x6800;
                GameScreen.effectTimes[i + 32] = 0xFFFF0000 | (128 + (i << 2) & 0xFF) << 8;
                GameScreen.effectTimes[i + 64] = 0xFFFFFF00 | i << 3 & 0xFF;
                GameScreen.effectTimes[i + 96] = 0xFFFFFFFF;
            }
            return;
        }
        for (int i = 0; i < 32; ++i) {
            GameScreen.effectTimes[i] = (i << 3 & 0xFF) << 24 | 0x1CB7FF;
            GameScreen.effectTimes[i + 32] = 0xFF1CB7FF;
            GameScreen.effectTimes[i + 64] = 0xFF1CB7FF;
            GameScreen.effectTimes[i + 96] = 0xFFFFFFFF;
        }
    }

    static int scaledOffsetX(int size, int type, int percent) {
        return size + lerp(percent, GraphicsUtil.toAngleIndex(type));
    }

    static int scaledOffsetY(int size, int type, int percent) {
        return size + scaleByRatio(percent, GraphicsUtil.toAngleIndex(type));
    }

    static int lerp(int diff, int percent) {
        return diff * GraphicsUtil.cos(percent) / 256;
    }

    static int scaleByRatio(int diff, int percent) {
        return diff * GraphicsUtil.sin(percent) / 256;
    }

    static boolean rectsIntersect(int[] g, int[] p) {
        if (g[0] > p[2]) {
            return false;
        }
        if (g[2] < p[0]) {
            return false;
        }
        if (g[1] > p[3]) {
            return false;
        }
        return g[3] >= p[1];
    }

    static boolean pointInRect(int x, int y, int[] g) {
        if (x < g[0]) {
            return false;
        }
        if (x > g[2]) {
            return false;
        }
        if (y < g[1]) {
            return false;
        }
        return y <= g[3];
    }

    /**
     * Approximates the distance from (0,0) to (x,y) as
     * (246 * max + 102 * min) / 256, where max and min are the larger and
     * smaller of |x| and |y|, using only shifts and additions.
     *
     * @return distance (0,0) to (x,y)
     */
    public static int approxDistance(int x, int y) {

        int t1;
        int t2;

        // Get the absolute value
        if (x < 0) {
            x *= -1;
        }
        if (y < 0) {
            y *= -1;
        }

        // grab the larger of the 2 as max
        if (x < y) {
            t1 = x;
            t2 = y;
        } else {
            t1 = y;
            t2 = x;
        }

        int v1 = (t2 << 8) - (t2 << 3) - (t2 << 1);
        int v2 = (t1 << 6) + (t1 << 5) + (t1 << 2) + (t1 << 1);

        return (v1 + v2) >> 8;
    }

    public static int clamp(int x, int min, int max) {
        return Math.min(Math.max(x, min), max);
    }

    static int normalizeAngle(int angle, int amount, int rate) {
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }

    private static void quickSortActors(Actor[] a, int leftMargin, int rightMargin) {
        int leftIndex = leftMargin;
        int i;
        for (; leftIndex < rightMargin; leftIndex = i + 1) {
            i = leftIndex;

            for (int j = leftIndex + 1; j <= rightMargin; j++) {
                if (a[j].sortsBefore(a[leftIndex])) {
                    i++;
                    GameScreen.menuBack = a[i];
                    a[i] = a[j];
                    a[j] = GameScreen.menuBack;
                    GameScreen.menuBack = null;
                }
            }

            GameScreen.menuBack = a[i];
            a[i] = a[leftIndex];
            a[leftIndex] = GameScreen.menuBack;
            GameScreen.menuBack = null;
            quickSortActors(a, leftIndex, i - 1);
        }
    }

    static void resetShake() {
        GameScreen.fadeDone2 = false;
        GameScreen.fadeMax = 8;
        GameScreen.bestScore = 0;
        GameScreen.fadeTicks = 0;
        GameScreen.autoExit = true;
    }

    static int log2(int x) {
        int result;
        for (result = 0; x > 1; result++) {
            x >>= 1;
        }

        return result;
    }

    private static int colorForIndex(int i) {
        switch (i) {
            case 2:
                return 0xff0000;
            case 3:
                return 0xff00;
            case 4:
                return 0xff;
            case 5:
                return 0xffffff;
            case 6:
                return 0xffff00;
            case 7:
                return 0xf8e048;
            default:
                return 0;
        }
    }

    static void loadViewport() {
        GameScreen.soundLengths[0] = GraphicsUtil.getClipX(GraphicsUtil.activeGraphics);
        GameScreen.soundLengths[1] = GraphicsUtil.getClipY(GraphicsUtil.activeGraphics);
        GameScreen.soundLengths[2] = GraphicsUtil.getClipWidth(GraphicsUtil.activeGraphics);
        GameScreen.soundLengths[3] = GraphicsUtil.getClipHeight(GraphicsUtil.activeGraphics);
    }

    static void drawViewport(Graphics g) {
        GraphicsUtil.setClip(g, GameScreen.soundLengths[0], GameScreen.soundLengths[1], GameScreen.soundLengths[2], GameScreen.soundLengths[3]);
    }

    static void fillClipped(Graphics g, int x, int y, int width, int height) {
        if (x < 0) {
            width = Math.max(0, width + x);
            x = 0;
        }
        if (y < 0) {
            height = Math.max(0, height + y);
            y = 0;
        }
        if (x + width > Layout.screenWidth) {
            width = Layout.screenWidth - x;
        }
        if (y + height > Layout.screenHeight) {
            height = Layout.screenHeight - y;
        }
        GraphicsUtil.setClip(g, x, y, width, height);
    }

    private static void resetActors() {
        finishAllTracks();
        GameScreen.debugMode = false;
        Actor obj = null;
        for (int i = 0; i < GameScreen.objectCount; ++i) {
            obj = GameScreen.objects[i];
            if (obj == null) {
                continue;
            }
            obj.active = false;
        }
    }

    static void resetRenderState() {
        GameScreen.clearColor = 0xffffff;
        Actor.resetAll();
        GameScreen.actorsDirty = false;
    }

    static void swapFontImages(Sprite sprite, int i, int j) {
        Image[][] cache = sprite.imageCache;
        if ((cache == null) || (cache[i] == null) || (cache[j] == null)) {
            return;
        }
        Image[] cacheTemp = cache[i];
        cache[i] = cache[j];
        cache[j] = cacheTemp;
    }

    private static int getPhaseIndex() {
        switch (GameScreen.constantTable[GameScreen.coinCount]) {
            case 3:
                return 2;
            case 4:
                return -1;
            default:
                return 1;
        }
    }

    private static void initFrameData() {
        GameScreen.fontData = new byte[33][];
        for (int i = 0; i < 33; i++) {
            GameScreen.fontData[i] = null;
        }
    }

    private static void loadFrame(int index) {
        if (GameScreen.fontData[index] == null) {
            return;
        }
        markUsedSprites(GameScreen.fontData[index]);
        for (int i = 0; i < GameScreen.levelStates.length; i++) {
            if ((GameScreen.levelStates[i] == 1) && (GameScreen.sprites[i] == null)) {
                GameScreen.sprites[i] = buildSprite(i);
            }
        }
    }

    private static void selectFrame2(int frameIndex) {
        if (GameScreen.cachedIndex == frameIndex) {
            return;
        }
        GameScreen.cacheLoading = true;
        GameScreen.cachedIndex = frameIndex;
        for (int i = 0; i < GameScreen.slots.length; i++) {
            if (GameScreen.slots[i] != null) {
                GameScreen.slots[i] = null;
            }
        }
        short[] frames = new short[50];
        int i = 0;
        GameScreen.cacheCount = 0;
        try {
            // Each record: a count byte followed by that many little-endian shorts
            while (i < GameScreen.fontData[frameIndex].length) {
                byte num = GameScreen.fontData[frameIndex][i++];
                for (int j = 0; j < num; j++) {
                    frames[j] = (short) ((GameScreen.fontData[frameIndex][i++] & 0xFF) + (GameScreen.fontData[frameIndex][i++] << 8));
                }
                Actor anime = new Actor(num, frames);
                GameScreen.slots[GameScreen.cacheCount++] = anime;
            }
        } catch (Exception e) {
        }
        GameScreen.cacheLoading = false;
    }

    private static void freeFrames() {
        GameScreen.cacheFreeing = true;
        int i = 0;
        try {
            for (; i < GameScreen.slots.length; i++) {
                if (GameScreen.slots[i] != null) {
                    GameScreen.slots[i].release();
                }
            }
        } catch (Exception e) {
        }
        GameScreen.cacheFreeing = false;
    }

    static String getStringAt(int index) {
        index %= GameScreen.maxPlayers;
        return GameScreen.playerNames[index];
    }

    private static void setStringAt(int index, String str) {
        index %= GameScreen.maxPlayers;
        GameScreen.playerNames[index] = str;
    }

    private static void drawArrow(int hpos, int vpos) {
        if ((GameScreen.hideBackground) && ((GameScreen.colIndex == 0) || (GameScreen.colIndex == 3))) {
            return;
        }
        if (hpos == 0) {
            if ((GameScreen.gameState == 2) && ((GameScreen.colIndex == 0) || (GameScreen.colIndex == 3))) {
                if (GameScreen.bonusUnlocked) {
                    GameScreen.sprites[25].drawAt(GameScreen.screenGraphics, 21, 0, 0, Layout.screenHeight, 0, 0, 0);
                } else {
                    GameScreen.sprites[25].drawAt(GameScreen.screenGraphics, 20, 0, 0, Layout.screenHeight, 0, 0, 0);
                }
            } else {
                GameScreen.sprites[26].drawAt(GameScreen.screenGraphics, 4, 0, 0, Layout.screenHeight, 0, 0, 0);
            }
        }
        if (hpos == 1) {
            GameScreen.sprites[26].drawAt(GameScreen.screenGraphics, 3, 0, 0, Layout.screenHeight, 0, 0, 0);
        }
        if (vpos == 2) {
            if ((GameScreen.gameState == 2) && ((GameScreen.colIndex == 0) || (GameScreen.colIndex == 3))) {
                GameScreen.sprites[25].drawAt(GameScreen.screenGraphics, 18, 0, Layout.screenWidth, Layout.screenHeight, 0, 0, 0);
            } else {
                GameScreen.sprites[26].drawAt(GameScreen.screenGraphics, 6, 0, Layout.screenWidth, Layout.screenHeight, 0, 0, 0);
            }
        }
        if (vpos == 3) {
            GameScreen.font.setPalette(1);
            GameScreen.font.drawText(GameScreen.screenGraphics, getMessage(0, 20), Layout.screenWidth - 4, (Layout.screenHeight - 5), 40);
            GameScreen.flagJ = false;
        }
    }

    private static void drawMessage(String msg1, String msg2) {
        GameScreen.font.setPalette(1);
        GameScreen.font.drawText(GameScreen.screenGraphics, msg1, 4, Layout.screenHeight - 8, 36);
        GameScreen.font.drawText(GameScreen.screenGraphics, msg2, Layout.screenWidth - 4, Layout.screenHeight - 8, 40);
    }

    private static boolean isItemAvailable(int itemId) {
        switch (itemId) {
            case 40:
                if ((Actor.unlockFlags & 0x2) != 0) {
                    return false;
                }
                break;
            case 41:
                if ((Actor.unlockFlags & 0x4) != 0) {
                    return false;
                }
                break;
            case 42:
                if ((Actor.unlockFlags & 0x8) != 0) {
                    return false;
                }
                break;
        }

        int selection = getTileAt(itemId);
        if (selection < 0) {
            return false;
        } else {
            if ((GameScreen.checkBytes[selection] <= 0)
                    && (GameScreen.gameScore < GameScreen.soundIds[selection * 2])) {
                return false;
            }
        }
        return true;
    }

    static int getTileAt(int itemId) {
        for (int i = 0; i < GameScreen.itemCodes2.length; i++) {
            if (GameScreen.itemCodes2[i] == itemId) {
                return i;
            }
        }

        return -1;
    }

    private static int getItemThreshold(int itemId) {
        int selection = getTileAt(itemId);
        if (selection < 0 || GameScreen.checkBytes[selection] >= 2) {
            return -1;
        }
        if ((selection >= 0) && (selection < GameScreen.soundIds.length)) {
            return GameScreen.soundIds[(selection * 2 + GameScreen.checkBytes[selection])];
        }
        return -1;
    }

    private static boolean drawMessageBox(Sprite f) {
        if (GameScreen.delayTimer > 0) {
            GameScreen.delayTimer--;
        }
        if (GameScreen.delayTimer == 0) {
            return false;
        }
        int space = Layout.screenWidth - 30;
        short[] lines = f.wrapText(GameScreen.chatText, space, Layout.screenHeight);
        f.measureText(GameScreen.chatText);
        int extra = 10;

        int h = lines[0] * Sprite.getTotalHeight() + extra + extra;

        int width = Layout.screenWidth;
        int height = h;
        int x = 0;
        int posY = Layout.screenHeight / 2;

        Sprite msg = GameScreen.sprites[36].map;

        if (null != msg) {
            int modHeight = msg.getBoundsHeight(8);
            int modCount = (int) ((height + modHeight - 1) / modHeight);

            // top
            msg.paintModule(GameScreen.screenGraphics, 9, width / 2, (posY - (height / 2)), 0);
            GraphicsUtil.setClip(GameScreen.screenGraphics, x, (posY - (height / 2)), width, height);

            // middle
            for (int level = 0; level < modCount; level++) {
                msg.paintModule(GameScreen.screenGraphics, 8, width / 2, (posY - (height / 2)) + level * modHeight, 0);
            }
            GraphicsUtil.setClip(GameScreen.screenGraphics, x, (posY - (height / 2)), width, Layout.screenHeight);

            // bottom
            msg.paintModule(GameScreen.screenGraphics, 10, width / 2, posY + (height / 2) - 1, 0);
        }
        f.setPalette(GameScreen.assistCount);
        f.drawWrappedLines(GameScreen.screenGraphics, GameScreen.chatText, lines, Layout.screenWidth / 2, Layout.screenHeight / 2, 0, 100, 3);
        return true;
    }

}
