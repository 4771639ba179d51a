import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameScreen extends BaseCanvas implements GameDefs, ScreenDefs, Runnable {

    static Sprite font;

    static Sprite smallFont;

    private static Sprite2 sprites2[] = null;

    private static Sprite2 currentSprite2 = null;

    private static Sprite animations[] = new Sprite[8];

    private static Image cachedImage = null;

    public static Sprite2 sprites[];

    private static Image cachedImage2, backImage;

    private static int sequenceStep = 0;

    private static int selectedIndex = 0;

    private static int pendingAction = 0;

    private static String resourcePaths[] = {
        "/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16"
    };

    private static int columnCount = 8;

    private static int cellIndex[] = {
        0, 2, 1, 4, 5, 3, 6, 7
    };

    private static int levelIds[] = {
        0, 1, -1, -1, 4, 1, -1, 4
    };

    private static byte dataBuffer[] = {
        0, 0, 1, 2, 0, 3, 4, 4, 0, 3, 4, 4, 0, 5, 6, 7, 0, 8, 9, 10, 0, 3, 4, 3, 0, 3, 4, 4, 0, 8, 9, 10
    };

    private static boolean noBlood = false;

    private static boolean active2 = false;

    public static boolean dirtyFlag = false;

    public static boolean redrawNeeded = false;

    private static Graphics screenGraphics;

    private static boolean returnToMenu = true;

    private static int menuState = 2;

    public static int frameCount = 0;

    private static int lastKey;

    public static int gameState;

    private static int lastState;

    private static int lastAction;

    public static int subState;

    private static long lastTime;

    private static boolean busy;

    public static int cameraX;

    public static int cameraY;

    private static int pulseTimer;

    private static int scrollX;

    private static int menuCursor;

    private static int cursorX;

    public static int cursorY;

    private static int clipFlags;

    private static int ammoCounts[] = new int[4];

    public static int focusX;

    public static int coins;

    public static int bestTime;

    public static int bestCoins;

    public static int highScore;

    public static int fadeLevel = 768;

    public static int bulletSpeed;

    public static int ammo;

    public static Actor activeEntity;

    public static int ammo2 = 0;

    public static int mapOriginY = 0;

    public static int enemyCount = 0;

    public static boolean active;

    public static boolean followEnabled;

    public static int ammoTypes[] = new int[4];

    public static int levelIndex = 0;

    public static int levelStage = 1;

    public static int bonusPoints = 0;

    public static int maxY = 1;

    public static int bonusTimer = 0;

    public static int bossPhase = 1;

    private static int comboCount = 2;

    private static int comboTimer = 3;

    private static int hitCount = 4;

    private static int hitTimer = 5;

    private static int dropCount = 6;

    public static int levelData[] = new int[6];

    private static int pendingAction2 = 1;

    private static int updateMask = 2;

    public static int hintLevel;

    private static int enemyHp[] = new int[500];

    private static int lastTileIndex = -1;

    private static int fadeTimer;

    private static int flashTimer;

    private static boolean buttonHeld;

    private static boolean hideBackground;

    private static Sprite dialogBox;

    private static int endState = 45;

    private static int menuIndex = 0;

    private static int jumpState = 0;

    private static int colorBuffer[] = {
        62, 63, 64, 65, 66, 67, 68, 69, 176
    };

    private static int inputSlots[] = {
        49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59
    };

    private static int animOffset = 0;

    static final int constantTable[];

    private static int cellIndices[] = {
        1, 2, 3, 4, 5, 3, 2, 1
    };

    public static int coinCount;

    private static int listLength;

    public static boolean debugMode;

    private static int pendingItem = -1;

    public static boolean menuOpen;

    public static byte difficulty;

    private static int cameraOffset2;

    public static boolean frameStart;

    public static boolean godMode;

    private static boolean initialized;

    private static boolean initialized2;

    public static boolean loadingComplete;

    public static int endTimer;

    private static boolean fadeEnabled = false;

    private static int fadeLevel2 = 0;

    private static int loadSlot = 0;

    private static int fadeColor = 0;

    public static int fadeTicks = 0;

    public static boolean fadeDone2;

    public static int bestScore = -1;

    public static int fadeMax = 0;

    private static int rankIndex = 0;

    private static int rankCount = 0;

    static int lastPurchase;

    private static Image frameImage;

    public static int itemCount = 0;

    public static int counters[] = new int[6];

    public static boolean hasBonus = false;

    private static int bonusCounter = 0;

    private static int mapTiles[] = {
        1, 3, 0, 2, 4, 5, 0, 1, 29
    };

    private static final int baseScores[];

    private static final int bonusTableA[];

    private static final int bonusTableB[];

    private static final int bonusTableC[];

    private static final int bonusTableD[];

    public static int currentColumn = 0;

    public static int colIndex = 0;

    private static int selectedLevel;

    private static int animationFrames[][] = {
        {151, 192, 4, 28}, {12, 13, 4, 157, 6, 0, 8}, {10}, {2, 192, 4, 28}, {30, 31, 32},
        {149, 24, 81, 6, 7}, {149, 24}, {47, 48}, {147, 146}, {1, 3}
    };

    private static final int idTableA[];

    private static final int idTableB[];

    private static final int idTableC[];

    private static int slotA[], slotB[], slotC[], slotD[];

    private static int lastSlot = -1;

    private static int slotOrder[];

    private static int slotCount;

    private static boolean isLoaded = false;

    static int phase = 0;

    private static boolean isTutorialOn = true;

    private static boolean bonusUnlocked;

    private static int creditsScroll = 0;

    public static int attemptCount;

    private static int barHeight;

    private static int screenHeight2 = 400;

    public static int difficulty2;

    private static Actor cameraView;

    static boolean drawHud = true;

    private static int animPhase = 0;

    private static Menu menu;

    static Menu currentMenu;

    private static boolean menuReady = true;

    private static Menu nextMenu;

    static boolean bossDefeated;

    private static int mapOffsetX = 0;

    public static boolean introShown;

    private static int tileOffset = 0;

    private static int tileCols;

    private static int tileRows;

    public static byte entityRecords[] = new byte[30400];

    public static byte attrBuffer[] = new byte[1600];

    private static byte levelData2[];

    private static int levelStates[] = new int[110];

    public static int randomSeed = 0;

    public static int cameraOffset = 0;

    private static int bufferA;

    private static int bufferB;

    public static int levelWidth;

    public static int levelHeight;

    private static byte pageData[][] = new byte[2][];

    private static byte pageMeta[][] = new byte[2][];

    private static byte savedBytes[];

    private static int lastScore;

    private static int animTable[][] = {
        {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0, 13, 0, 3, 0, 13, 15, 15, 0},
        {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0}
    };

    private static String statusText;

    private static int hintTimer;

    private static int visibleRows;

    private static int maxIndex;

    private static int scrollOffset;

    private static boolean cheatMode;

    private static boolean hasLeftArrow = true;

    private static boolean hasRightArrow = true;

    private static boolean exitRequested = true;

    private static boolean hasDownArrow = true;

    private static byte tileGrid[][][];

    private static short cinematicIds[];

    private static short frameSizes[];

    private static int hitBoxes[][];

    private static boolean isBossDead;

    private static boolean isBusy;

    public static boolean finished;

    private static int expTable[];

    private static int currentCinematic;

    private static boolean hasSkipButton;

    private static int pendingPage;

    private static boolean isRankUp;

    private static boolean isCombo;

    private static int mappedKeys[];

    private static byte saveData[] = new byte[512];

    private static int rowHeight2;

    private static int colWidth;

    private static int headerHeight;

    private static int footerHeight;

    private static int panelWidth2;

    private static int panelHeight2;

    private static int buttonWidth;

    private static int buttonHeight;

    private static int bestTimeOffset;

    private static int marginX;

    private static int marginY;

    private static int paddingX;

    private static int bestScoreOffset;

    private static int bestCoinsOffset;

    private static int bonusOffset;

    private static int labelWidth;

    private static int labelHeight;

    private static int valueWidth;

    private static int checkOffset;

    private static boolean dirty = false;

    private static int comboTimer2;

    private static int comboCount2;

    static int frameCounter;

    private static int itemX;

    private static int itemY;

    private static int heldMask;

    private static int itemHeight;

    private static int holdTicks;

    private static int itemMax;

    private static int itemPage;

    private static int itemRow;

    private static int itemCol;

    private static boolean allowPlay = true;

    private static boolean allowSound = true;

    private static int currentMusic = -1;

    private static int lastSelection = -1;

    private static int defaultState = -1;

    private static int hoverItem = -1;

    private static int cooldownA;

    private static int cooldownB;

    private static int cooldownC;

    private static int scrollMaxY = 100;

    private static byte keyToValue[][] = {
        {0, 1}, {1, 2}, {2, 2}, {3, 2}, {4, 2}, {5, 2}, {6, 2}, {7, 2}, {8, 2}, {9, 3}, {10, 4},
        {11, 4}, {12, 4}, {13, 2}, {14, 2}, {15, 5}, {16, 2}, {17, 1}, {18, 1}, {19, 2}, {20, 2}, {21, 2},
        {22, 5}, {23, 3}, {24, 3}, {25, 5}, {26, 4}, {27, 4}, {28, 4}, {29, 3}, {30, 4}, {31, 2}, {32, 4}
    };

    private static int priceTable[][] = {
        {9, 1010}, {10, 1700}, {11, 440}, {12, 440}, {13, 1130}, {14, 1130}, {15, 250}, {16, 630},
        {17, 940}, {18, 850}, {19, 850}, {20, 1640}, {21, 1200}, {22, 750}, {23, 560}, {24, 370}, {25, 200},
        {26, 1320}, {27, 200}, {28, 880}, {29, 440}, {30, 1010}, {31, 1640}, {32, 120}
    };

    private static int pageIndex;

    private static int pageCount;

    private static int pageSize;

    private static String labels[] = new String[15];

    private static int labelX[] = new int[15];

    private static int labelY[] = new int[15];

    private static int actionFlags[] = new int[2];

    private static int lineProgress[] = new int[2];

    private static int activeLine = 0;

    private static String banner;

    public static int keyStates[] = new int[15];

    private static boolean dialogOpen;

    public static boolean fadeOut;

    private static int dialogTimer = 0;

    private static int dialogIndex = -1;

    private static int dialogLine = -1;

    private static int dialogPage = -1;

    private static String dialogKeywords[] = {
        "5", "*", "4", "6", "2"
    };

    private static int keyOrder[] = {
        74, 49, 4, 6, 73
    };

    private static boolean fadingOut;

    private static int fadeCounter;

    private static int fadeColor3;

    private static int fadeAlpha;

    private static boolean fadeActive;

    private static boolean fadeDone;

    private static int fadeColor2;

    private static int fadeStep = ScreenDefs.FADE_STEP;

    private static int effectTable[];

    private static int effectIndex;

    private static int effectTimes[];

    private static byte soundData[];

    private static int decodeTable[];

    private static int soundLengths[] = new int[4];

    public static Actor player;

    public static Actor companion;

    public static Actor hud;

    public static Actor menuCursor2;

    public static Actor menuIcon;

    private static Actor menuBack;

    public static Actor activeSprite;

    public static Actor objects[] = new Actor[1600];

    public static int objectCount;

    public static Actor allObjects[] = new Actor[1600];

    public static int allObjectCount;

    private static int bigNegativeCount;

    private static int middleCount;

    private static int backCount;

    private static int freeIndices[] = new int[1600];

    private static int freeCount = 0;

    private static Actor buttonList[] = new Actor[10];

    private static int buttonCount;

    private static boolean autoExit;

    private static int checksum = 0;

    private static int hoverIndex = -1;

    private static boolean isFocusLocked = true;

    private static int dragStartX = -1;

    private static int dragStartY = -1;

    private static int dragDeltaX;

    private static int clearColor;

    private static boolean actorsDirty;

    private static byte fontData[][] = null;

    private static Actor slots[] = new Actor[20];

    private static int cacheCount = 0;

    private static int cachedIndex = -1;

    static boolean cacheLoading = false;

    static boolean cacheFreeing = false;

    private static int maxPlayers = 5;

    private static String playerNames[] = new String[5];

    private static int modeIdA = 2;

    private static int modeIdB = 3;

    private static int modeIdC = 4;

    private static int modeIdD = 6;

    private static int modeIdE = 7;

    private static int modeIdF = 8;

    private static int modeIdG = 9;

    private static int modeIdH = 10;

    private static int labelIndices[] = {
        161, 159, 169, 163, 165, 167
    };

    private static short soundIds[] = {
        400, 800, 300, 600, 300, 600, 300, 600, 300, 600, 300, 600
    };

    static byte checkBytes[] = {
        0, 0, 0, 0, 0, 0
    };

    private static short itemCodes2[];

    private static int gameScore = 0;

    static int deathCount = 0;

    private static int delayTimer = 0;

    private static int assistCount = 0;

    private static String chatText = "";

    private static boolean isChatOpen = false;

    private static boolean isChatSending = false;

    private static int chatX = 0;

    private static int chatY = 0;

    private static int keyTable[] = {
        572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612
    };

    private static int itemCodes[] = {
        0, 3, 17, 1, 2, 7, 8, 70, 57, 58, 59, 61, 52, 64, 65, 41, 109, 69, 30, 71, 72, 73, 102, 74, 76,
        77, 9, 8, 83, 84, 86, 16, 87, 64, 88, 93, 98, 14, 18, 11, 92, 42, 39, 24, 108
    };

    private static int itemGroups[] = {
        3, 77, 76, 42
    };

    private static int itemFlags[] = {
        83
    };

    private static int itemRanks[] = {
        3, 6, 7, 106, 58, 63, 65, 30, 96, 97, 57, 39, 103, 42, 43, 5
    };

    private static String currentResource;

    private static Image[] scaleImages(Image image, int[] widthPercents, int[] heightPercents) {
        Image[] images = new Image[widthPercents.length];

        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] scaled = null;
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < images.length; i++) {
            int scaledWidth = (width * widthPercents[i]) / 100;
            int scaledHeight = (height * heightPercents[i]) / 100;
            scaled = new int[scaledWidth * scaledHeight];

            for (int row = 0; row < scaledHeight; row++) {
                int srcRow = (row * height) / scaledHeight;

                for (int col = 0; col < scaledWidth; col++) {
                    int srcCol = (col * width) / scaledWidth;
                    scaled[(row * scaledWidth) + col] = pixels[(srcRow * width) + srcCol];
                }
            }

            images[i] = Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
        }

        return images;
    }

    private static int[] buildHeightTable(int width, int height, int scale) {
        int[] heights = new int[5];

        for (int i = 0; i < 5; i++) {
            heights[i] = (i * 30) + 50;
        }

        return heights;
    }

    public static Image composeImage(Image[] images, int[] thresholds, int value) {
        try {
            for (int i = 0; i < thresholds.length; i++) {
                if (value <= thresholds[i]) {
                    return images[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return images[thresholds.length - 1];
    }

    private static int indexOfMode() {
        for (int i = 0; i < cellIndex.length; i++) {
            if (cellIndex[i] == coinCount) {
                return i;
            }
        }

        return -1;
    }

    static int findModeSlot() {
        for (int i = 0; i < cellIndex.length; i++) {
            if (coinCount == cellIndex[i]) {
                return i + 4;
            }
        }

        return 4;
    }

    private static boolean hasExtraLayer() {
        switch (coinCount) {
            case 4:
            case 7:
                return true;

            default:
                return false;
        }
    }

    GameScreen(Object arg1, Object arg2) {
        super(arg1, arg2);
        BaseCanvas.setKeyMapping(false, 50, 8);
        BaseCanvas.setKeyMapping(false, 52, 10);
        BaseCanvas.setKeyMapping(false, 54, 12);
        BaseCanvas.setKeyMapping(false, 56, 14);
        BaseCanvas.setKeyMapping(false, 53, 11);
        setFullScreenMode(true);
        busy = false;
        gameState = 0;
        lastState = -1;
        subState = 0;
        frameCount = 0;

        String appProperty;
        if ((appProperty = ((MIDlet) GloftTITA.instance).getAppProperty("HAS-BLOOD")) != null) {
            if (appProperty.length() == 1) {
                Actor.noBlood = appProperty.startsWith("0");
            }
        }

        noBlood = Actor.noBlood;
        BaseCanvas.stateFlags = 0;
        BaseCanvas.eventFlags = 0;
        BaseCanvas.bufferX = 0;
        BaseCanvas.bufferY = 0;
        BaseCanvas.bufferWidth = BaseCanvas.screenWidth;
        BaseCanvas.bufferHeight = BaseCanvas.screenHeight;
        (BaseCanvas.slotTables = new int[17][])[0] = new int[5];
        BaseCanvas.resetSlot(0);
        
        BaseCanvas.slotTables[1] = new int[6];
        BaseCanvas.resetSlot(1);
        BaseCanvas.slotTables[10] = new int[6];
        BaseCanvas.resetSlot(10);
        BaseCanvas.slotTables[11] = new int[20];
        BaseCanvas.resetSlot(11);
        BaseCanvas.slotTables[12] = new int[2];
        BaseCanvas.resetSlot(12);
        BaseCanvas.slotTables[5] = new int[1];
        BaseCanvas.resetSlot(5);
        BaseCanvas.slotTables[6] = new int[1];
        BaseCanvas.resetSlot(6);
        BaseCanvas.bufferGraphics = (BaseCanvas.bufferImage = Image.createImage(BaseCanvas.bufferWidth, BaseCanvas.bufferHeight)).getGraphics();
        BaseCanvas.drawMode = 0;
        BaseCanvas.needsRepaint = true;
    }

    public final void hideNotify() {
        if (busy) {
            return;
        }

        busy = true;

        if (gameState != 14) {
            defaultState = currentMusic;
            hoverItem = lastSelection;
        }

        Menu.suspend();
    }

    public final void showNotify() {
        if (!busy) {
            return;
        }

        if (gameState == 9) {
            resetInput();
            return;
        }

        if (gameState == 21) {
            allowSound = true;
        }

        if ((gameState == 8) && (!hasActiveTrack() || (!debugMode && (attemptCount == 0))) && (menuState == 0) && (endTimer <= 0)) {
            selectedLevel = 0;
            setState(14);
        } else if (hasActiveTrack() && debugMode) {
            if (defaultState != -1) {
                changeMusic(defaultState, hoverItem);
                defaultState = -1;
            } else {
                updateGameTimer();
            }
        } else if (gameState == 19) {
            if (defaultState != -1) {
                changeMusic(defaultState, hoverItem);
                defaultState = -1;
            }

            selectedLevel = 0;
            setState(14);
        } else if ((gameState == 40) && (subState >= 4)) {
            subState = 3;
        }

        lastTime = System.currentTimeMillis();
        busy = false;

        if ((defaultState == 0) && (gameState != 9) && (gameState != 7)) {
            resetInput();
        }
    }

    static {
        int[] layerOrder = { 4, 6, 5, 8, 9, 7, 10, 11 };
        int centerX = ScreenDefs.CENTER_X;
        int centerY = ScreenDefs.CENTER_Y;
        int fontHeight = ScreenDefs.FONT_HEIGHT;
        constantTable = new int[] { 0, 2, 4, 3, 1, 2, 4, 1, 1 };
        baseScores = (new int[] { 200, 300, 500 });
        bonusTableA = (new int[] { 50, 100, 150 });
        bonusTableB = (new int[] { 150, 200, 300 });
        bonusTableC = (new int[] { 100, 150, 200 });
        bonusTableD = (new int[] { 50, 100, 150 });
        idTableA = (new int[] { 0, -1, 3, 0, 80, 4, 4, 6, -1, 192 });
        idTableB = (new int[] { 2048, 2049, 2050, 2051, 2052, 2053, 2054, 2055, 2056, 2057, 2058, 2058 });
        idTableC = (new int[] { 2059, 2061, 2060, 2064, 2062, 2063, 2065, 2066, 2067, 2068, 2069, 2069 });
        slotA = new int[8];
        slotB = new int[8];
        slotC = new int[8];
        slotD = new int[8];

        int[] unlockCosts = new int[] { 373, 375, 145, 480, 465, 435, 231, 490, 430, 300, 510 };

        // Tiles of 18 pixels, rounded up, plus one spare row and column
        tileCols = (ScreenDefs.SCREEN_WIDTH + 18 + 18 - 1) / 18;
        tileRows = (ScreenDefs.SCREEN_HEIGHT + 18 + 18 - 1) / 18;
        int cols = tileCols;
        int rows = tileRows;

        int[] tileIds = new int[] { 17, 39, 3, 30, 16 };
        int textHeight = ScreenDefs.FONT_HEIGHT;

        mappedKeys = (new int[] { 6, 2, 4, 0, 4, 6, 2, 2, 6, 4, 4, 4, 2, 3, 6, 1, 1, 1, 0, 2, 4, 2, 2, 2, 0, 2, 2,
                8, 2, 2, 3, 10, 6, 2, 1 });

        // Layout offsets, each one following the previous
        rowHeight2 = 18 + columnCount;
        colWidth = rowHeight2 + columnCount;
        headerHeight = colWidth + columnCount;
        footerHeight = headerHeight + (columnCount << 1);
        panelWidth2 = footerHeight + (columnCount << 1);
        panelHeight2 = panelWidth2 + (columnCount << 1);
        buttonWidth = panelHeight2 + (columnCount << 1);
        buttonHeight = buttonWidth + columnCount;
        bestTimeOffset = buttonHeight + (columnCount << 1);
        marginX = bestTimeOffset + (columnCount << 1);
        marginY = marginX + (columnCount << 1);
        paddingX = marginY + (columnCount << 1);
        bestScoreOffset = paddingX + (columnCount << 1);
        bestCoinsOffset = bestScoreOffset + 2;
        bonusOffset = bestCoinsOffset + 2;
        labelWidth = bonusOffset + 2;
        labelHeight = labelWidth + 4;
        valueWidth = labelHeight + 1;
        checkOffset = valueWidth + 1;

        int[][] maskTable = { { 1024, 2048, 1, 1, 2 }, { 1024, 2048, 1, 1, 4 }, { 1024, 2048, 1, 1, 8 },
                { 1024, 2048, 1, 1, 16 }, { 1024, 2048, 1, 1, 64 }, { 1024, 2048, 512 }, { 1024, 2048, 2, 1024, 512 },
                { 1024, 2048, 1, 1, 32 }, { 1024, 2048, 1, 2048, 1024 } };

        int screenWidth = ScreenDefs.SCREEN_WIDTH;
        int labelFontHeight = ScreenDefs.FONT_HEIGHT;
        int softkeyHeight = ScreenDefs.SOFTKEY_HEIGHT;

        itemCodes2 = new short[] { 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a };
        lastPurchase = -1;
        fadeDone2 = true;
        pendingPage = -1;
        bonusUnlocked = false;
        bossDefeated = false;
        introShown = false;
        hasSkipButton = true;
        fadeOut = false;
        menuReady = true;
        cheatMode = false;

        int[] colorPalette = new int[] { 11534336, 12190995, 8323081, 11927553, 9109511, 10231329, 13706789, 15161089 };
    }

}
