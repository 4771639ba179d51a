import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {

    // ---------------------------------------------------------------
    //  Fields
    // ---------------------------------------------------------------

    static Sprite font;
    private static Sprite[] animations = new Sprite[8];
    public static Sprite2[] sprites;
    private static Image cachedImage;
    private static String[] resourcePaths = {"/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16"};
    private static int[] valueTable;
    private static boolean hasBlood;
    private static Graphics screenGraphics;
    public static int gameState;
    private static int[] indexTable;
    public static int originX;
    public static int originY;
    private static int lastTileIndex;
    private static int[] lookupTable;
    private static int animOffset;
    static final int[] constantTable;
    public static int coinCount;
    public static boolean levelFlag;
    public static int fadeTicks;
    public static boolean fadeDone2;
    public static int bestScore;
    public static int fadeMax;
    public static boolean hasBonus;
    private static final int[] presetValues;
    private static final int[] presetOffsets;
    private static int[][] animationFrames;
    private static final int[] idTableA;
    private static int screenHeight2;
    public static int difficulty2;
    public static boolean introShown;
    private static int tileCols;
    private static int tileRows;
    public static int randomSeed;
    private static int bufferA;
    private static int bufferB;
    public static int levelWidth;  // bufferA * 18
    public static int levelHeight; // bufferB * 18
    private static byte[][] pageData;
    private static byte[][] pageMeta;
    private static byte[] savedBytes;
    private static int[][] animTable;
    private static String statusText;
    private static boolean isBusy;
    private static byte[] saveData;
    private static int buttonWidth;
    private static boolean dirty;
    private static int hoverItem;
    private static int hoverTarget;
    private static boolean dialogOpen;
    public static boolean fadeOut;
    public static Actor player;
    public static Actor[] objects;
    public static int objectCount;
    private static boolean autoExit;
    static int deathCount;
    private static String currentResource;
    private static int[] itemCodes;
    private static int[] itemGroups;
    private static int[] itemFlags;

    // ---------------------------------------------------------------
    //  Level setup / teardown
    // ---------------------------------------------------------------

    private static void resetGameState() {
        clearShake();

        deathCount = 0;
        autoExit = false;

        screenHeight2 = 400 + 50 * (randomSeed / 3);
        player.energy = player.maxEnergy = screenHeight2;

        int startValue = player.energy;

        difficulty2 = 0;
        Actor.frozen = false;
        Actor.controlsEnabled = true;

        if (coinCount == 0) {
            introShown = false;
        } else {
            introShown = true;
        }

        if (coinCount == 9) {
            fadeDone2 = false;
            fadeMax = 3 * 2 + 1;
            bestScore = 1;
            fadeTicks = 0;
        } else {
            fadeDone2 = true;
            bestScore = 1;
            fadeTicks = 0;
        }

        if (constantTable[coinCount] != 4) {
            setCameraOffset(Layout.defaultOffsetX, Layout.defaultOffsetY);
        } else {
            setCameraOffset(Layout.altOffsetX, Layout.altOffsetY);
        }

        dialogOpen = false;
        fadeOut = false;

        Actor.levelCounter = 0;
        Actor.levelTimer = 0;
        Actor.levelTally = 0;
        Actor.levelTarget = null;
        Actor.levelTargetSet = false;
        hasBonus = false;

        animOffset = 0;

        Actor.selectedIndex = -1;

        isBusy = false;

        hoverItem = -1;
        hoverTarget = -1;

        TileLayers.reset((0));

        for (int index = 0; index < objectCount; index++) {
            Actor actor;

            if ((actor = objects[index]) != null) {
                switch (actor.type) {
                    case 82:
                        actor.reset();
                        break;

                    case 84:
                        actor.rewind();
                        break;
                }
            }
        }
        finishAllTracks();
    }

    // ---------------------------------------------------------------
    //  Resource archive
    // ---------------------------------------------------------------

    static void loadResource(String name) {
        currentResource = name;
        GraphicsUtil.openArchive(name);
    }

    static void releaseResource() {
        currentResource = null;
        GraphicsUtil.closeArchive();
    }

    // ---------------------------------------------------------------
    //  Level loading
    // ---------------------------------------------------------------

    private static void loadLevel(int level) {
        loadResource(resourcePaths[level]);

        boolean isRotated = constantTable[coinCount] == 4;

        if (!isRotated) {
            TileLayers.init(GraphicsUtil.viewWidth, GraphicsUtil.viewHeight, 18, 18);

            byte[] data2 = GraphicsUtil.readEntry(2);
            byte[] data3 = GraphicsUtil.readEntry(3);
            byte[] data4 = GraphicsUtil.readEntry(4);
            TileLayers.setLayer(0, data2, data3, data4, animations[0], false, 16, 0, 0);

            byte[] data5 = GraphicsUtil.readEntry(5);
            byte[] data6 = GraphicsUtil.readEntry(6);
            byte[] data7 = GraphicsUtil.readEntry(7);
            TileLayers.setLayer(1, data5, data6, data7, animations[1], false, 16, 0, 0);

            if (hasExtraLayer() || coinCount == 3) {
                byte[] data8 = GraphicsUtil.readEntry(8);
                byte[] data9 = GraphicsUtil.readEntry(9);
                byte[] data10 = GraphicsUtil.readEntry(10);
                TileLayers.setLayer(3, data8, data9, data10, animations[3], false, 16, 0, 0);
            }
        }

        byte[] header = GraphicsUtil.readEntry(11);
        bufferA = GraphicsUtil.readWord(header, 0);
        bufferB = GraphicsUtil.readWord(header, 2);
        levelWidth = bufferA * 18;
        levelHeight = bufferB * 18;

        savedBytes = GraphicsUtil.readEntry(12);
        currentResource = null;

        GraphicsUtil.closeArchive();

        for (int k = 0; k < savedBytes.length; k++) {
            if (savedBytes[k] == (byte) 255) {
                savedBytes[k] = 0;
            }
        }

        lastTileIndex = -1;
    }

    private static void clearTileData() {
        pageData[0] = null;
        pageData[1] = null;
        pageMeta[0] = null;
        pageMeta[1] = null;
        savedBytes = null;
    }

    public static int getTile(int x, int y) {
        if (x < 0 || x >= bufferA || y >= bufferB) {
            return (20);
        }

        if (constantTable[coinCount] == 4) {
            if (y < 0) {
                return 0;
            }

            int cols = tileCols;
            int row = y % tileRows;
            return savedBytes[((int[]) null)[row]];
        }

        if (y < 0) {
            return (20);
        }

        return savedBytes[x + y * bufferA];
    }

    private static Sprite2 buildSprite
            (int id) {
        int cs = 1;
        int spriteType = 0;
        int fa = 255;
        int originalId = id;

        if (currentResource == "/6") {
            id += 109;
        }

        Sprite anim;
        Sprite2 sprite = new Sprite2();
        boolean needCache = false;
        int ci = 0;
        boolean autoCache = false;

        if (currentResource != "/4") {
            for (int idx = 0; idx < itemCodes.length && !needCache; idx++) {
                if (itemCodes[idx] == id) {
                    needCache = true;
                }
            }

            for (int idx = 0; idx < itemGroups.length && ci == 0; idx++) {
                if (itemGroups[idx] == id) {
                    ci = 1;
                }
            }

            for (int idx = 0; idx < itemFlags.length && !autoCache; idx++) {
                if (itemFlags[idx] == id) {
                    autoCache = true;
                }
            }
        } else {
            needCache = true;

            if (currentResource == "/4" && (id == 8 || id == 9 || id == 10)) {
                needCache = false;
                ci = 1;

            } else if (id > 0 && id <= 6) {
                needCache = false;
                ci = 1;

            } else {
                autoCache = true;
            }
        }

        if (id == 25 || id == 28) {
            needCache = true;
            autoCache = false;
        }

        if (constantTable[coinCount] == 4 && gameState == 9) {
            if (id == 21 || id == 45 || id == 49 || id == 20 || id == 19 || id == 54
                    || id == 84 || id == 7 || id == 55) {

                needCache = true;
                autoCache = false;
            } else {
                if (id == 19) {
                    needCache = true;
                }

                autoCache = true;
            }
        }

        if (id == 30 || id == 69 || id == 8 || id == 58 || id == 39 || id == 92 || id == 41 || id == 20) {
            cs = -1;
        }

        if (id == 103 || id == 26) {
            cs = 7;
        }

        if (id == 21 && coinCount == 6) {
            cs = 4;
        }

        if (id == 107) {
            cs = 3;
        }

        if (id == 109) {
            cs = 1;
            needCache = true;
            ci = 1;
        }

        if (currentResource != "/4" && (id == 8 || id == 4)) {
            spriteType = 1;
            fa = 178;

            if (id == 8) {
                fa = 102;
            }
        } else

        if (constantTable[coinCount] == 4 && gameState == 9) {
            if (id == 55) {
                spriteType = 2;
            } else

            if (id == 84) {
                cs = 3;
                spriteType = 2;
            }
        }

        if (currentResource != "/4" && (id == 51 || id == 50)) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);
            needCache = true;

        } else if (currentResource != "/4" && id == 30) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            for (int pal = 0; pal < anim.paletteCount; pal++) {
                if (pal != anim.paletteCount - 1) {
                    anim.buildPaletteCache(pal, 0, -1, -1);
                }
            }
            anim.releaseCaches();
            needCache = true;

            if (id == 30) {
                for (int pal = 0; pal < anim.getPaletteCount() - 1; pal++) {
                    anim.buildPaletteCache(pal, 0, -1, -1);
                }
            }
        } else if (currentResource != "/4" && id == 3) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            for (int pal = 0; pal <= 0; pal++) {
                anim.buildPaletteCache(pal, 0, -1, -1);
            }
        } else if (id == 43) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            int tolerance = 128;
            int keyColor = 0xc6a274;
            int i = 0;

            if (anim.palettes != null) {
                int[] pixels = anim.palettes[0][0];

                for (int p = 0; p < pixels.length; p++) {
                    if ((pixels[p] & 0x00FFFFFF) == keyColor) {
                        pixels[p] = 0x80000000 | (pixels[p] & 0x00FFFFFF);
                    }
                }
            }
        } else if (id == 103 || id == 16) {
            anim = new Sprite();

            try {
                anim.load(GraphicsUtil.readEntry(id), 0);

                int[] tempPixels = Sprite.tempPixels;
                int[][] palettes = anim.palettes[0];
                int[] palette = palettes[0];
                System.arraycopy(palette, 0, tempPixels, 0, palette.length);

                for (int pal = 1; pal < anim.paletteCount; pal++) {
                    anim.setPaletteAlphaFrom(0, pal);
                    anim.copyPalette(0, pal);
                    System.arraycopy(tempPixels, 0, palettes[0], 0, palette.length);
                }

                if (id == 16) {
                    for (int pal = 1; pal < anim.getPaletteCount(); pal++) {
                        anim.buildPaletteCache(pal, 0, -1, -1);
                    }
                }
            } catch (Exception e) {
                anim = null;
            }
        } else if (id == 101) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            for (int pal = 0; pal < anim.getPaletteCount() - 1; pal++) {
                anim.buildPaletteCache(pal, 0, -1, -1);
            }
            anim.releaseCaches();

        } else if ((id == 21 || id == 19) && constantTable[coinCount] == 3) {

            anim = loadSpriteFull(originalId, 2, spriteType, fa, needCache, needCache && (ci == 0), autoCache);
            anim.setPalette(1);

        } else if (!(id != 5 && id != 17 && id != 42 && id != 41 || 9 != gameState)) {

            anim = loadSpriteFull(originalId, cs, spriteType, fa, needCache, needCache && (ci == 0), autoCache);

            if (Actor.trimFrames) {
                if (id == 17) {
                    anim.resetOffset(30);
                }

                if (id == 5) {
                    for (int pal = 0; pal <= 20; pal++) {
                        anim.resetOffset(pal);
                    }
                    for (int pal = 25; pal <= 40; pal++) {
                        anim.resetOffset(pal);
                    }
                }

                if (id == 42) {
                    anim.resetOffset(256);
                    anim.resetOffset(257);
                }

                if (id == 41) {
                    anim.resetOffset(121);
                    anim.resetOffset(122);
                    anim.resetOffset(123);
                }
            }
        } else {
            anim = loadSpriteFull(originalId, cs, spriteType, fa, needCache, needCache && (ci == 0), autoCache);
        }

        if (anim == null) {
            return (null);
        }

        sprite.map = anim;

        if (id == 21 && coinCount == 6) {
            sprite.setLayer(2);
        }

        if (currentResource == "/4") {
            if (id == 8 || id == 9 || id == 10) {
                anim.buildPaletteCache(0, 0, -1, -1);
                anim.releaseCaches();
            }
        } else

        if (id == 15 || id == 27 || id == 60) {
            anim.setPaletteAlphaLast(0);
        }

        if (!needCache && !autoCache && anim.encodingFormat != -23198) {
            anim.setPaletteCached(true);
        }

        if (id == 26 || id == 13) {
            for (int pal = 0; pal < animTable[coinCount].length; pal += 4) {
                if (id == animTable[coinCount][pal]) {

                    int i = animTable[coinCount][pal + 3];
                    sprite.map.remapFrame(i, animTable[coinCount][pal + 1], animTable[coinCount][pal + 2]);
                }
            }
        }

        return (sprite);
    }

    public static Sprite2 getSprite(int index) {
        return (sprites[index]);
    }

    // ---------------------------------------------------------------
    //  Strings
    // ---------------------------------------------------------------

    private static void loadStringTable(int index) {
        int id = index;
        String path = "/18";
        GraphicsUtil.prepareTable(id);
        GraphicsUtil.openArchive(path);
        GraphicsUtil.selectEntry(index);

        if (GraphicsUtil.tableIds == null) {
            GraphicsUtil.tableIds = new int[32];

            for (int k = 0; k < 32; k++) {
                GraphicsUtil.tableIds[(k)] = (-1);
            }

            GraphicsUtil.tableData = new byte[32][];
            GraphicsUtil.tableOffsets = new int[32][];
            GraphicsUtil.tableSizes = new int[32];
            GraphicsUtil.tableStrings = new String[32][];
        }

        if (GraphicsUtil.bufferedMode) {
            byte[] bs1 = GraphicsUtil.readEntry(index);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bs1);
            GraphicsUtil.tableIds[index] = GraphicsUtil.loadTable(byteArrayInputStream);
        } else {
            GraphicsUtil.tableIds[index] = GraphicsUtil.loadTable(GraphicsUtil.archiveStream);
        }

        GraphicsUtil.closeArchive();
        GraphicsUtil.activateTable(GraphicsUtil.tableIds[index]);
    }

    static String getMessage(int group, int id) {
        int key = group << 10 | id;
        String message;
        return (message = GraphicsUtil.getString(key));
    }

    private static String getLocalizedString(int id) {
        if (!statusText.equals("EN")) {
            if (statusText.equals("DE")) {
                return GraphicsUtil.getLocalized(id, 1);
            }

            if (statusText.equals("IT")) {
                return GraphicsUtil.getLocalized(id, 3);
            }

            if (statusText.equals("ES") || statusText.equals("SP")) {
                return GraphicsUtil.getLocalized(id, 4);
            }

            if (statusText.equals("FR")) {
                return GraphicsUtil.getLocalized(id, 2);
            }

            if (statusText.equals("PT")) {
                return GraphicsUtil.getLocalized(id, 6);
            }

            if (statusText.equals("PL")) {
                return GraphicsUtil.getLocalized(id, 12);
            }

            if (statusText.equals("BR") || statusText.equals("PT-BR")) {
                return GraphicsUtil.getLocalized(id, 5);
            }

            if (statusText.equals("RU")) {
                return GraphicsUtil.getLocalized(id, 10);
            }

            if (statusText.equals("TR")) {
                return GraphicsUtil.getLocalized(id, 11);
            }

            if (statusText.equals("CZ")) {
                return GraphicsUtil.getLocalized(id, 13);
            }

            if (statusText.equals("CN")) {
                return GraphicsUtil.getLocalized(id, 8);
            }
        }

        return GraphicsUtil.getLocalized(id, 0);
    }

    // ---------------------------------------------------------------
    //  Byte buffer helpers (little-endian)
    // ---------------------------------------------------------------

    static int writeByte(byte[] buffer, int pos, int value) {
        buffer[pos++] = (byte) value;
        return pos;
    }

    static int writeShort(byte[] buffer, int pos, short value) {
        buffer[pos++] = (byte) value;
        buffer[pos++] = (byte) (value >>> 8);
        return pos;
    }

    static int writeInt(byte[] buffer, int pos, int value) {
        buffer[pos++] = (byte) value;
        buffer[pos++] = (byte) (value >>> 8);
        buffer[pos++] = (byte) (value >>> 16);
        buffer[pos++] = (byte) (value >>> 24);
        return pos;
    }

    // Always copies to offset 16; pos is not used.
    static int writeBytes(byte[] buffer, int pos, byte[] data) {
        System.arraycopy(data, 0, buffer, 16, data.length);
        return 16 + data.length;
    }

    static short readShort(byte[] buffer, int pos) {
        return (short) ((buffer[pos++] & 0xFF) | (buffer[pos] & 0xFF) << 8);
    }

    static int readInt(byte[] buffer, int pos) {
        return (buffer[pos++] & 0xFF) | (buffer[pos++] & 0xFF) << 8 | (buffer[pos++] & 0xFF) << 16 | (buffer[pos] & 0xFF) << 24;
    }

    private static String getStringAt(int row, int col) {
        return getMessage(0, animationFrames[row][col]);
    }

    private static boolean isBlockedTile(int set, int index) {
        if (set == 2) {
            return false;
        }

        if (set == 0 || set == 3) {
            if ((!DeviceInfo.isPrimaryEnabled() && animationFrames[set][index] == 28)
                    || (!DeviceInfo.isSecondaryEnabled() && animationFrames[set][index] == 155)) {
                return true;
            }

            if (!isRestricted()) {
                byte[] saveBytes = saveData;
                int btnIndex = buttonWidth;
                byte[] bytes = saveBytes;

                if (saveBytes[btnIndex] == 0 && animationFrames[set][index] == 35) {
                    return true;
                }
            }
        }

        if (animationFrames[set][index] == 145 && hasBlood) {
            return true;
        }

        if (set == 5 || set == 6) {
            if (animationFrames[set][index] == 145 && hasBlood) {
                return true;
            }

            if (animationFrames[set][index] == 81 && dirty) {
                return true;
            }
        }

        return false;
    }

    static void drawItemSlot(int slot) {
        if (idTableA[slot] != -1) {
            font.setPalette((0x1));

            font.measureText(getMessage(0, idTableA[slot]));
            sprites[27].drawAt(screenGraphics, (0x2), (0), Layout.screenWidth / 2, 63, 0, (0), (0));


            drawFittedText(font, screenGraphics, getMessage(0, idTableA[slot]), Layout.screenWidth / 2, 63, 3, 43, 90, true);
        }
    }
}
