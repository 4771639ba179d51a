import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {
    static Sprite font;
    private static Sprite2[] sprites2 = null;
    public static Sprite2[] sprites;
    private static Image backImage;
    private static Image titleImage;
    private static int columnCount;
    private static byte[] dataBuffer;
    private static boolean stateReady;
    private static boolean stateChanged;
    private static Graphics screenGraphics;
    private static boolean followCamera;
    private static int menuState;
    private static int lastKey;
    public static int gameState2;
    private static int lastState;
    private static int lastAction;
    public static int gameState3;
    private static boolean busy;
    public static int cameraX;
    public static int cameraY;
    private static int targetX;
    private static int targetY;
    private static int cameraMoveX;
    private static int cameraMoveY;
    public static int cameraZ;
    private static int clipFlags;
    private static int[] clipRect;
    public static int cameraSpeedX;
    public static int cameraSpeedY;
    public static int bulletSpeed;
    public static int speedStep;
    public static int bonusPoints;
    public static int bonusTimer;
    public static boolean cameraFrozen;
    public static boolean followEnabled;
    public static int[] ammoTypes;
    public static int snapMode;
    public static int smoothMode;
    public static int targetYIndex;
    private static int speedXIndex;
    private static int speedYIndex;
    private static int modeIndex;
    private static int priorityIndex;
    // camera target: x, y, speed x, speed y, mode and priority, at the index fields above
    public static int[] levelData;
    private static int wRandom;
    public static int cameraDelay;
    private static int weaponState;
    private static int countdownTimer;
    private static boolean buttonHeld;
    private static boolean hideBackground;
    private static Sprite dialogBox;
    private static int loadingSteps;
    private static int[] valueTable;
    static final int[] constantTable;
    private static int[] idTable;
    public static int coinCount;
    public static boolean menuOpen;
    private static boolean initialized;
    public static int shopCombo;
    public static boolean allowPlay;
    public static int shopScore2;
    public static int comboLimit;
    private static final int[] stepTable;
    private static final int[] offsetTable;
    private static final int[] sizeTable;
    public static int subState;
    private static int returnState;
    private static int[][] frameTable;
    private static final int[] menuTable;
    private static final int[] menuOffsets;
    static int phase;
    private static boolean isTutorialOn;
    public static int bulletTimer;
    private static Actor focusActor;
    private static boolean showLabel;
    public static byte[] pixels;
    public static byte[] buffer;
    public static int levelWidth;
    public static int levelHeight;
    private static String statusText;
    private static byte[] saveData;
    private static int labelWidth;
    private static int checkOffset;
    private static boolean freshStart;
    private static int itemCol;
    private static boolean musicLoaded;
    private static boolean allowSound;
    private static int currentMusic;
    private static int defaultState;
    private static int mourningTicks;
    private static int[][] priceTable;
    public static Actor player;
    private static int checksum;
    private static byte[][] fontData;
    private static Actor[] slots;
    static byte[] checkBytes;
    private static String currentResource;

    private static void updateGameTimer() {
        if (busy) {
            Menu.stopChannel(0);
            return;
        }
        if (constantTable[coinCount] == 4) {
            changeMusic(-1, 0);
            return;
        }
        int state;
        if (Actor.altMusic) {
            state = 7;
        } else {
            state = idTable[indexOfMode()];
        }
        try {
            if (mourningTicks != 100 && currentMusic == state) {
                mourningTicks += 10;
                Menu.setVolume(0, mourningTicks);
            }
            if (currentMusic == state && Menu.isPlaying(0)) {
                return;
            } else if (!Menu.isPlaying(0)) {
                mourningTicks = 100;
                changeMusic(state, 1);
            } else {
                if (frameCounter % 2 == 0) {
                    mourningTicks -= 10;
                    Menu.setVolume(0, mourningTicks);
                }
                if (mourningTicks > 0) {
                    return;
                }
                changeMusic(state, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setState(int state2) {
        if (!hasActiveTrack()) {
            bulletTimer = 0;
        }
        if (state2 == 9) {
            Menu.stopChannel(0);
            writeShort(Actor.progressData, 0, (short) 0);
            for (int s = 0; s < 30400; s++) {
                pixels[s] = 0;
            }
            for (int s = 0; s < 1600; s++) {
                buffer[s] = 0;
            }
            resetWorld();
            backImage = null;
        } else if (state2 == 12 || state2 == 13) {
            changeMusic(6, 1);
        } else if (state2 == 15) {
            changeMusic(8, 1);
        } else if ((state2 == 8 || state2 == 19) && gameState2 == 9) {
            updateGameTimer();
        } else if (state2 == 22) {
            releaseLevel();
            changeMusic(0, 1);
            allowPlay = false;
            comboLimit = 10;
            shopScore2 = 0;
            shopCombo = 0;
        }
        if (state2 == 8) {
            menuState = 2;
            fillGradientTable(false);
            if (lastState == 14) {
                changeMusic(defaultState, 1);
            }
        }
        if (state2 == 6 || state2 == 18 || state2 == 22) {
            itemCol = screenHeight - 40;
        }
        if (state2 == 2) {
            if (saveData[12 + saveData[3]] != 0 && saveData[12 + saveData[3]] < columnCount) {
                subState = 3;
            } else {
                subState = 0;
            }
            if (subState == 0) {
                if (saveData[12] > 0 || saveData[4] > 0) {
                    returnState = 1;
                } else {
                    returnState = 0;
                }
            } else {
                returnState = 0;
            }
            switch (gameState2) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 14:
                case 16:
                case 17:
                case 18:
                case 30:
                    break;
                default:
                    changeMusic(0, 1);
                    break;
            }
        }
        if (state2 == 14 || state2 == 7 || state2 == 40) {
            Menu.stopChannel(0);
        }
        if (state2 == 7) {
            resetSaveData(0);
        }
        menuOpen = false;
        if (state2 == 19 || state2 == 13 || state2 == 12) {
            menuOpen = true;
        }
        resetInput();
        if (state2 == 14) {
            subState = 1;
            lastKey = gameState3;
            gameState3 = 0;
            Menu.stopChannel(0);
            if (gameState2 == 8 || gameState2 == 19) {
                lastAction = gameState2;
            } else {
                lastAction = 8;
            }
        }
        gameState3 = 0;
        if (gameState2 == 14 && state2 == 8 && phase != 2) {
            gameState3 = lastKey;
        }
        lastState = gameState2;
        gameState2 = state2;
        if (state2 == 14) {
            fillGradientTable(true);
        }
    }

    private static void drawText(Sprite font2, Graphics g, String str, int x2, int y2, int color2, int anchor) {
        int h2 = font2.wrapText(str, color2, -1);
        font2.drawWrappedLines(g, str, h2, x2, y2, 0, 999, anchor);
    }

    private static void drawCenteredText(Sprite font2, Graphics g, String str, int x2, int y2, int width2) {
        drawText(font2, g, str, x2, y2, textWidth - 2, 3);
    }

    public static void drawGradientRect(int top, int bottom, int color2, int color3, int alpha) {
        drawGradientFrame(top, bottom, color2, color2, color3, alpha);
    }

    public static void drawGradientFrame(int top, int bottom, int color2, int color3, int alpha, int duration) {
        if (duration >= levelData[priorityIndex]) {
            levelData[0] = top;
            levelData[targetYIndex] = bottom;
            levelData[speedXIndex] = color2;
            levelData[speedYIndex] = color3;
            levelData[modeIndex] = alpha;
            levelData[priorityIndex] = duration;
        }
    }

    private static void resetSlots() {
        levelData[0] = cameraX;
        levelData[targetYIndex] = cameraY;
        levelData[speedXIndex] = 0;
        levelData[speedYIndex] = 0;
        levelData[modeIndex] = 0;
        levelData[priorityIndex] = 0;
    }

    private static void resetCamera() {
        if (constantTable[coinCount] == 4) {
            Actor.arenaMode = true;
            Actor.arenaLeft = levelWidth / 2 - 90;
            Actor.arenaRight = levelWidth / 2 + 90;
            Actor.arenaTop = 210;
            Actor.arenaBottom = 300;
            bulletSpeed = player.baseY + 50 << 8;
        }
        cameraY = 0;
        cameraX = 0;
        targetY = 0;
        targetX = 0;
        cameraMoveY = 0;
        cameraMoveX = 0;
        cameraFrozen = false;
        cameraSpeedX = 0;
        cameraSpeedY = 0;
        updateCamera(wRandom);
        resetSlots();
    }

    private static void syncCamera() {
        int[] r = Actor.tempPoint;
        if (followEnabled) {
            clipPoint(cameraX, cameraY, r);
            if (cameraX != r[0]) {
                cameraMoveX = 0;
            }
            if (cameraY != r[1]) {
                cameraMoveY = 0;
            }
            cameraX = r[0];
            cameraY = r[1];
        }
    }

    private static void updateCamera(int target) {
        if ((target & wRandom) != 0) {
            player.updateBounds();
            player.updateState();
            cameraZ = 0;
            levelData[0] = cameraX = player.isFlipped() ? player.posX - panelWidth * 3 / 4 : player.posX - panelWidth / 4;
            levelData[targetYIndex] = cameraY = player.posY - panelFooterY;
        }
        if (constantTable[coinCount] == 4) {
            bulletSpeed += speedStep;
        }
        int temp;
        int mode;
        targetX = levelData[0];
        targetY = levelData[targetYIndex];
        cameraSpeedX = levelData[speedXIndex];
        cameraSpeedY = levelData[speedYIndex];
        if ((mode = levelData[modeIndex]) == snapMode) {
            cameraX = targetX;
            cameraY = targetY;
        } else if (mode == 0) {
            cameraMoveX = clampStep(targetX - cameraX, cameraSpeedX);
            if (cameraDelay > 0) {
                cameraDelay--;
            }
            cameraMoveY = clampStep(targetY - cameraY, cameraSpeedY);
            cameraX += cameraMoveX;
            cameraY += cameraMoveY;
        }
        if (Actor.centerCamera) {
            cameraX = player.posX - panelWidth / 2;
            cameraY = player.posY - panelHeight / 2;
        }
        if (countdownTimer > 0) {
            // a held shake alternates direction every frame without fading out
            if (buttonHeld) {
                if (gameState3 % 2 > 0) {
                    temp = countdownTimer;
                } else {
                    temp = -countdownTimer;
                }
            } else {
                temp = countdownTimer;
                if ((countdownTimer & 1) != 0) {
                    temp = -temp;
                }
                countdownTimer -= 1;
            }
            if (weaponState == 1) {
                cameraY += temp;
            } else {
                cameraX += temp;
            }
            cameraY = clamp(cameraY, 0, levelHeight - panelHeight - 1);
            syncCamera();
        }
        if (mode != 0) {
            syncCamera();
        }
        if (cameraX < 0) {
            cameraX = 0;
            cameraMoveX = 0;
        } else if (cameraX > levelWidth - panelWidth) {
            cameraX = levelWidth - panelWidth;
            cameraMoveX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
            cameraMoveY = 0;
        } else if (cameraY > levelHeight - panelHeight) {
            cameraY = levelHeight - panelHeight;
            cameraMoveY = 0;
        }
        if (constantTable[coinCount] == 4) {
            cameraX = (levelWidth - panelWidth) / 2;
        }
        ammoTypes[0] = cameraX;
        ammoTypes[1] = cameraY;
        ammoTypes[2] = cameraX + panelWidth;
        ammoTypes[3] = cameraY + panelHeight;
        bonusPoints = cameraX + centerX;
        bonusTimer = cameraY + 104;
        resetSlots();
    }

    private static int clampStep(int distance, int maxStep) {
        int step = distance / 2;
        if (step > maxStep) {
            step = maxStep;
        } else if (step < -maxStep) {
            step = -maxStep;
        }
        return step;
    }

    static void startShake(int power, boolean decay) {
        startShakeAxis(power, decay, 1);
    }

    static void startShakeAxis(int power, boolean decay, int axis) {
        buttonHeld = decay;
        countdownTimer = Math.abs(power);
        weaponState = axis;
    }

    static void setClipBounds(boolean enabled, int[] bounds, int relativeTo) {
        followEnabled = enabled;
        if (enabled) {
            clipFlags = relativeTo;
            clipRect[0] = clamp(bounds[0], 0, levelWidth);
            clipRect[1] = clamp(bounds[1], 0, levelHeight);
            clipRect[2] = clamp(bounds[2], 0, levelWidth);
            clipRect[3] = clamp(bounds[3], 0, levelHeight);
        }
    }

    static void clipPoint(int in_x, int in_y, int[] out) {
        out[0] = in_x;
        out[1] = in_y;
        if ((clipFlags & 1) != 0 && in_x < clipRect[0]) {
            out[0] = clipRect[0];
        }
        if ((clipFlags & 4) != 0 && in_x > clipRect[2] - panelWidth) {
            out[0] = clipRect[2] - panelWidth;
        }
        if ((clipFlags & 2) != 0 && in_y < clipRect[1]) {
            out[1] = clipRect[1];
        }
        if ((clipFlags & 8) != 0 && in_y > clipRect[3] - panelHeight) {
            out[1] = clipRect[3] - panelHeight;
        }
    }

    private static void drawMenuLabels() {
        int soundOnFrame;
        String label1;
        String label2;
        selectFrame2(6);
        soundOnFrame = slots[1].getParam(7);
        if (frameTable[subState][returnState] != 147 && gameState2 != 12) {
            if (frameTable[subState][returnState] != 13 && frameTable[subState][returnState] != 146) {
                if (frameTable[subState][returnState] == 81) {
                    soundOnFrame = 45;
                } else if (frameTable[subState][returnState] == 30 + returnState) {
                    soundOnFrame = 153;
                }
            } else if (gameState2 != 15) {
                soundOnFrame = 27;
            }
        } else {
            soundOnFrame = 156;
        }
        slots[1].params[11] = (short) soundOnFrame;
        freeFrames();
        label2 = getMessage(0, 16);
        label1 = getMessage(0, 15);
        // the labels are drawn whether or not the background is hidden
        boolean drawAlways = true;
        if (!hideBackground || drawAlways) {
            font.setPalette(1);
            int lineHeight;
            if (label1 != null && label1 != "") {
                lineHeight = screenHeight - 2;
                if (sprites[26] != null && label1.equals(getMessage(0, 89))) {
                    sprites[26].drawAt(screenGraphics, 4, 0, 0, screenHeight, 0, 0, 0);
                } else {
                    font.drawText(screenGraphics, label1, 4, lineHeight, 36);
                }
            }
            if (label2 != null && label2 != "") {
                showLabel = false;
                lineHeight = screenHeight - 2;
                if (sprites[26] != null && label2.equals(getMessage(0, 18))) {
                    sprites[26].drawAt(screenGraphics, 6, 0, screenWidth, screenHeight, 0, 0, 0);
                    return;
                }
                font.drawText(screenGraphics, label2, screenWidth - 4, lineHeight, 40);
            }
        }
    }

    private static Sprite loadSprite(int id, int n, boolean playback, boolean unloadOnLoad) {
        return loadSpriteFull(id, n, 0, 0, playback, unloadOnLoad, false);
    }

    private static Sprite loadSpriteFull(int id, int n, int l, int r, boolean playback, boolean unloadOnLoad, boolean cache) {
        if (id < 0) {
            return null;
        }
        byte[] data;
        Sprite s;
        data = GraphicsUtil.loadData(id);
        if (data != null && data.length != 0) {
            s = new Sprite();
            s.load(data, 0);
            if (n == -1) {
                n = 0;
                for (int i = 0; i < s.paletteCount; i++) {
                    n |= 1 << i;
                }
            }
            if (cache) {
                s.enableCache(true);
            }
            for (int i = 0; n >> i != 0; i++) {
                if ((n >> i & 1) != 0) {
                    if (l != 0) {
                        if (l == 1) {
                            s.setPaletteAlpha(i, r);
                        } else if (l == 2) {
                            s.setPaletteAlphaLast(i);
                        }
                    }
                    if (playback) {
                        s.cacheFrames(i, 0, -1, -1);
                    }
                }
            }
            if (playback && unloadOnLoad) {
                s.releaseCaches();
            }
            return s;
        }
        return null;
    }

    private static Sprite loadSpriteSimple(int id) {
        byte[] data;
        Sprite s;
        s = new Sprite();
        data = GraphicsUtil.loadData(id);
        s.load(data, 0);
        return s;
    }

    private static void drawLoadingScreen() {
        int i;
        GraphicsUtil.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.setColor(0);
        GraphicsUtil.fillRect(screenGraphics, 0, 0, screenWidth, screenHeight);
        try {
            if (dialogBox == null) {
                loadResource("/2");
                dialogBox = loadSprite(0, 1, true, true);
                currentResource = null;
                GraphicsUtil.closePack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenGraphics.setColor(0);
        GraphicsUtil.fillRect(screenGraphics, 0, 0, screenWidth, screenHeight);
        dialogBox.paint(screenGraphics, 0, 0, screenWidth / 2, screenHeight / 2, 0);
        drawProgress(gameState3, 35);
        if (gameState3 == 2) {
            syncSaveData(false);
            checksum = readInt(saveData, labelWidth);
            for (i = 0; i < checkBytes.length; i++) {
                checkBytes[i] = saveData[checkOffset + i];
            }
            if (saveData[12 + saveData[3]] == 0 || saveData[12 + saveData[3]] >= columnCount) {
                if (checksum == 0) {
                    freshStart = true;
                }
            }
            isTutorialOn = saveData[2] == 0;
            GraphicsUtil.openPack("/19");
            GraphicsUtil.sharedPalette = (int[]) GraphicsUtil.readObject(0);
            GraphicsUtil.closePack();
        } else if (gameState3 == 12) {
            loadStringTable(3);
            loadStringTable(1);
            loadStringTable(2);
            statusText = getMessage(0, 90);
        } else if (gameState3 == 22) {
            loadResource("/4");
        } else if (gameState3 == 25) {
            currentResource = null;
            GraphicsUtil.closePack();
        } else if (gameState3 == 26) {
            loadResource("/1");
            for (i = 0; i < 33; i++) {
                if (fontData[i] == null) {
                    fontData[i] = GraphicsUtil.loadData(i);
                    if (i == 32) {
                        byte[] data = GraphicsUtil.loadData(33);
                        decodeTable(data);
                    }
                }
            }
            currentResource = null;
            GraphicsUtil.closePack();
            loadResource("/5");
            for (i = 0; i < 33; i++) {
                loadFrame(i);
            }
            currentResource = null;
            GraphicsUtil.closePack();
        } else if (gameState3 == 27) {
            selectFrame2(0);
        } else if (gameState3 >= 35) {
            setState(24);
        }
    }

    private static void drawProgressScreen() {
        Graphics g;
        int value;
        if (titleImage == null) {
            loadTitleImage();
        }
        g = screenGraphics;
        int w = screenWidth;
        int h = screenHeight;
        GraphicsUtil.setGraphicsClip(g, 0, 0, w, h);
        g.setColor(0);
        GraphicsUtil.fillRect(g, 0, 0, w, h);
        dialogBox.paint(screenGraphics, 1, 0, screenWidth / 2, screenHeight / 2, 0);
        switch (gameState3) {
            case 1: {
                LoadProgress.init(GloftTITA.instance, GloftTITA.screen, screenWidth, screenHeight);
                String censoredString;
                if ((censoredString = ((MIDlet) GloftTITA.instance).getAppProperty("GL-Censored")) != null) {
                    Actor.censored = censoredString.trim().toLowerCase().compareTo("true") == 0;
                }
                break;
            }
            case 3: {
                String path = "/0";
                if (GraphicsUtil.packEntries == null) {
                    InputStream previousStream = GraphicsUtil.packStream;
                    GraphicsUtil.packStream = GraphicsUtil.openStream(path);
                    int count;
                    GraphicsUtil.packEntries = new byte[count = GraphicsUtil.readStreamInt()][];
                    for (int index = 0; index < count; index++) {
                        int len = GraphicsUtil.readStreamInt();
                        GraphicsUtil.packEntries[index] = new byte[len];
                        GraphicsUtil.readBytes(GraphicsUtil.packEntries[index], 0, len);
                    }
                    try {
                        GraphicsUtil.packStream.close();
                    } catch (Exception exception1) {
                    }
                    GraphicsUtil.packStream = previousStream;
                }
                try {
                    Menu.allocateSounds(33);
                    Menu.setMasterVolume(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadResource("/20");
                for (int id = 0; id < 33; id++) {
                    value = id;
                    try {
                        if (!Menu.isLoaded(value)) {
                            if (GraphicsUtil.entrySize(value) == 0) {
                                value = -1;
                            }
                            if (value >= 9) {
                                Menu.loadSoundEx("/20", value, true, 2);
                            } else {
                                Menu.loadSound("/20", value, false);
                            }
                            // look up the sound's setting in the table, -1 when it has none
                            int index2 = -1;
                            int n = 0;
                            while (n < priceTable.length) {
                                if (priceTable[n][0] == value) {
                                    index2 = priceTable[n][1];
                                    break;
                                }
                                n++;
                            }
                            if (index2 > 0) {
                                Menu.setSoundParam(value, index2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GraphicsUtil.closePack();
                musicLoaded = true;
                allowSound = true;
                break;
            }
            case 6:
                loadResource("/4");
                currentResource = "/4";
                if (sprites2 == null) {
                    sprites2 = new Sprite2[4];
                }
                try {
                    sprites2[0] = buildSprite(8);
                    sprites2[2] = buildSprite(18);
                } catch (Exception e) {
                }
                currentResource = null;
                GraphicsUtil.closePack();
                break;
            default:
                break;
        }
        if (gameState3 >= loadingSteps) {
            if (!followCamera) {
                setState(21);
            } else {
                setState(16);
            }
            dialogBox = null;
        }
    }

    private static void loadTitleImage() {
        try {
            loadResource("/3");
            if (titleImage == null) {
                byte[] data;
                data = GraphicsUtil.loadData(7);
                titleImage = Image.createImage(data, 0, data.length);
            }
            currentResource = null;
            GraphicsUtil.closePack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
