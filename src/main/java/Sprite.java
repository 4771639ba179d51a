import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
    private static byte[] PNG_SIGNATURE = new byte[]{ -119, 80, 78, 71, 13, 10, 26, 10 };
    private static byte[] IHDR_TYPE = new byte[]{ 73, 72, 68, 82 };
    private static byte[] PLTE_TYPE = new byte[]{ 80, 76, 84, 69 };
    private static byte[] TRNS_TYPE = new byte[]{ 116, 82, 78, 83 };
    private static byte[] IDAT_TYPE = new byte[]{ 73, 68, 65, 84 };
    private static byte[] ihdrTail;
    private static byte[] iendChunk;
    private static byte[] zlibHeader;
    private static int[] crcTable;
    public static boolean initialized;
    private static boolean busy;
    private static int sequenceA;
    private static int sequenceB;
    private int cacheSlot = -1;
    private int lastFrame = -1;
    private int cachedModule = -1;
    private static final boolean useNativeImages = true;
    private static int[] scratchPixels;
    private boolean clipped = false;
    private static int savedPalette;
    private static int maxLineWidth;
    private static int totalHeight;
    private boolean useHeap = false;
    private int rowHeight;
    private int lineGap;
    private int charSpacing;
    private int spaceWidth;
    private int flagsWord = 0;
    private int ascent;
    private boolean underline = false;
    private boolean italic = false;
    byte[] rawData = null;
    private short[][] glyphMap;
    private short glyphCount;
    private int spriteIndex = -1;
    private int[] boundsOut = new int[4];
    private static short[] wrapBuffer;
    private static int textStart;
    private static int textEnd;
    private static int textLimit;
    private boolean alphaFlag = false;
    private static int lastA;
    private static int lastB;
    private static int boundsMode;
    static int[] tempPixels;
    private static byte[] tempBytes;
    private static int[] tempPixels2;
    private int moduleCount;
    private byte[] originX;
    private byte[] originY;
    private short[] wideOriginX;
    private short[] wideOriginY;
    private short[] offsetX;
    private short[] offsetY;
    private short[] shapeData;
    private short[] shapeIndex;
    private byte[] moduleKinds;
    private short[] moduleStart;
    private byte[] moduleBoundsNarrow;
    private short[] moduleBoundsWide;
    private byte[] boundsData;
    private short[] boundsDataWide;
    private short[] frameStart;
    private byte[] frameModule;
    private byte[] frameAttrs;
    private short[] wideFrameX;
    private short[] wideFrameY;
    private byte[] frameX;
    private byte[] frameY;
    private byte[] frameAlpha;
    private byte[] frameGroup;
    private short[] frameOffsets;
    private byte[] cellIndex;
    private byte[] cellValue;
    private byte[] cellDx;
    private byte[] cellDy;
    private byte[] cellFlags;
    private short[][] moduleMaps;
    private int mapIndex;
    byte[] moduleBlob;
    private int[] moduleOffsets;
    private byte[][] paletteBlobs;
    int exportFlags;
    private short[][][] cachedIndices;
    int[][][] palettes;
    private byte[] pixelCache;
    public int paletteCount;
    private int[] paletteSizes;
    private int activePalette;
    private boolean hasAlpha;
    private boolean hasFullAlpha;
    private int renderFlags;
    short encodingFormat;
    private int[] alphaMask;
    private int[] alphaShift;
    static int anchorX;
    static int anchorY;
    private static int defaultFlags;
    private int[][][] paletteCacheInt;
    Image[][] imageCache;
    private byte[][] indexCache;
    private int[][][] cacheInts;
    Image[][][] frameImages;
    private byte[][][] frameIndexBytes;
    private static boolean hasMagenta;
    private static int[] fallbackBuffer;
    private static int[] transformTable;
    private static int[] rotateTableA;
    private static int[] rotateTableB;
    private static int[] rotateTableC;
    private byte[] moduleTypes;
    private byte[] moduleAlpha;
    private int[] moduleColors;
    private byte paletteTotal;
    private byte[][] paletteBlobsB;
    private static int boundsMinX;
    private static int boundsMinY;
    private static int boundsMaxX;
    private static int boundsMaxY;
    static int[] tempBounds;
    private static boolean verbose;
    static boolean strict;
    static char separatorChar;
    private int overrideIndex = -1;
    
    public final void load(final byte[] array, final int n) 
    {
        int pos = 0;
        final byte[] data = array;
        try {
            if (data == null) {
                GraphicsUtil.error();
                return;
            }
            final short version = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (version != 1503) {
                new StringBuffer().append("ASprite.Load.Invalid BSprite version !  GLLib supports only (0x").append(Integer.toHexString(1503)).append(")    this sprite version (0x").append(Integer.toHexString(version)).append(")");
                GraphicsUtil.error();
            }
            this.exportFlags = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
            final int exportFlags = this.exportFlags;
            if ((exportFlags & 0x40) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x2000) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x40000) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x8) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x100000) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x800) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x200000) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x80000) != 0x0) {
                GraphicsUtil.error();
            }
            if ((exportFlags & 0x400000) != 0x0) {
                GraphicsUtil.error();
            }
            pos = this.readCells(this.readModuleBounds(this.readShapes(this.readFrameAttributes(this.readModuleTable(pos, data), data), data), data), data);
            if (this.moduleCount <= 0) {
                return;
            }
            if ((this.exportFlags & 0x1000000) != 0x0) {
                pos = this.readPalettes(pos, data, 16777215, 1);
            }
            if ((this.exportFlags & 0x20000000) != 0x0) {
                this.readPaletteBlobs(pos, data, 16777215);
            }
            this.moduleMaps = new short[16][];
            this.mapIndex = -1;
            if ((this.exportFlags & 0x1000) != 0x0) {
                final int frameCount = this.getModuleCount();
                if (frameCount <= 0) {
                    return;
                }
                int n3 = 0;
                if ((this.exportFlags & 0x400) != 0x0 || (this.renderFlags & 0x4) != 0x0) {
                    this.moduleBoundsWide = new short[frameCount << 2];
                    for (int i = 0; i < frameCount; ++i) {
                        this.measureFrame(Sprite.tempBounds, i, 0, 0, 0);
                        this.moduleBoundsWide[n3++] = (short)Sprite.tempBounds[0];
                        this.moduleBoundsWide[n3++] = (short)Sprite.tempBounds[1];
                        this.moduleBoundsWide[n3++] = (short)(Sprite.tempBounds[2] - Sprite.tempBounds[0]);
                        this.moduleBoundsWide[n3++] = (short)(Sprite.tempBounds[3] - Sprite.tempBounds[1]);
                    }
                    return;
                }
                this.moduleBoundsNarrow = new byte[frameCount << 2];
                for (int j = 0; j < frameCount; ++j) {
                    this.measureFrame(Sprite.tempBounds, j, 0, 0, 0);
                    this.moduleBoundsNarrow[n3++] = (byte)Sprite.tempBounds[0];
                    this.moduleBoundsNarrow[n3++] = (byte)Sprite.tempBounds[1];
                    this.moduleBoundsNarrow[n3++] = (byte)(Sprite.tempBounds[2] - Sprite.tempBounds[0]);
                    this.moduleBoundsNarrow[n3++] = (byte)(Sprite.tempBounds[3] - Sprite.tempBounds[1]);
                }
            }
            else if ((this.renderFlags & 0x4) != 0x0) {
                GraphicsUtil.warn();
                this.renderFlags &= ~0x4;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            new StringBuffer().append("Asprite.Load. error while loading sprite : ").append(ex);
            GraphicsUtil.error();
        }
    }
    
    private void ensureBuffers(final int n) {
        if (this.moduleTypes == null) {
            this.moduleTypes = new byte[n];
            for (int i = 0; i < n; ++i) {
                this.moduleTypes[i] = 0;
            }
        }
        if (this.moduleColors == null) {
            this.moduleColors = new int[n];
        }
    }
    
    private int readModuleTable(int n, final byte[] array) {
        this.moduleCount = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
        if (this.moduleCount > 0) {
            if ((this.exportFlags & 0x20) != 0x0) {
                this.wideOriginX = new short[this.moduleCount];
                this.wideOriginY = new short[this.moduleCount];
            }
            else if ((this.exportFlags & 0x2) != 0x0) {
                this.originX = new byte[this.moduleCount];
                this.originY = new byte[this.moduleCount];
            }
            this.offsetX = new short[this.moduleCount];
            this.offsetY = new short[this.moduleCount];
            int shapeCount = 0;
            int shapeValues = 0;
            short[][] shapes = null;
            if ((this.exportFlags & 0x4) != 0x0) {
                this.moduleAlpha = new byte[this.moduleCount];
            }
            // These flags keep the previous module's values when a module type is not recognized.
            int hasColor = 0;
            int hasOrigin = 0;
            int hasSize = 0;
            for (int i = 0; i < this.moduleCount; ++i) {
                int hasArc = 0;
                int hasLines = 0;
                int hasGradient = 0;
                if ((array[n] & 0xFF) == 0x0) {
                    ++n;
                    hasColor = 0;
                    hasOrigin = 1;
                    hasSize = 1;
                    if ((this.exportFlags & 0x4) != 0x0) {
                        this.moduleAlpha[i] = array[n++];
                    }
                }
                else if ((array[n] & 0xFF) == 0xFF) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 1;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                }
                else if ((array[n] & 0xFF) == 0xFE) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 2;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                }
                else if ((array[n] & 0xFF) == 0xFD) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 5;
                    hasColor = 0;
                    hasOrigin = 0;
                    hasSize = 1;
                }
                else if ((array[n] & 0xFF) == 0xFC) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 3;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasArc = 1;
                }
                else if ((array[n] & 0xFF) == 0xFB) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 4;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasArc = 1;
                }
                else if ((array[n] & 0xFF) == 0xFA) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 6;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 0;
                    hasLines = 1;
                }
                else if ((array[n] & 0xFF) == 0xF9) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 7;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 0;
                    hasLines = 1;
                }
                else if ((array[n] & 0xFF) == 0xF8) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 8;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasLines = 0;
                }
                else if ((array[n] & 0xFF) == 0xF7) {
                    ++n;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 9;
                    hasColor = 1;
                    hasGradient = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasLines = 0;
                }
                else {
                    new StringBuffer().append("Invalid module type : ").append(array[n] & 0xFF).append("   module #").append(i);
                    GraphicsUtil.error();
                }
                if (hasColor != 0) {
                    this.moduleColors[i] = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24);
                }
                if (hasGradient != 0) {
                    if (shapes == null) {
                        shapes = new short[this.moduleCount][];
                    }
                    final short[] values = new short[3];
                    final int color = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24);
                    values[0] = (short)color;
                    values[1] = (short)(color >> 16);
                    values[2] = (short)array[n++];
                    shapes[i] = values;
                    ++shapeCount;
                    shapeValues += 3;
                }
                if (hasOrigin != 0) {
                    if ((this.exportFlags & 0x20) != 0x0) {
                        this.wideOriginX[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                        this.wideOriginY[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    }
                    else if ((this.exportFlags & 0x2) != 0x0) {
                        this.originX[i] = array[n++];
                        this.originY[i] = array[n++];
                    }
                }
                if (hasSize != 0) {
                    if ((this.exportFlags & 0x10) == 0x0) {
                        this.offsetX[i] = (short)(array[n++] & 0xFF);
                        this.offsetY[i] = (short)(array[n++] & 0xFF);
                    }
                    else {
                        this.offsetX[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                        this.offsetY[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    }
                }
                if (hasArc != 0) {
                    if (shapes == null) {
                        shapes = new short[this.moduleCount][];
                    }
                    final short[] values = new short[2];
                    values[0] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    values[1] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    shapes[i] = values;
                    ++shapeCount;
                    shapeValues += 2;
                }
                if (hasLines != 0) {
                    if (shapes == null) {
                        shapes = new short[this.moduleCount][];
                    }
                    final short[] values = new short[4];
                    values[0] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    values[1] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    values[2] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    values[3] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    shapes[i] = values;
                    ++shapeCount;
                    shapeValues += 4;
                }
            }
            if (shapeCount > 0) {
                this.shapeData = new short[shapeValues];
                this.shapeIndex = new short[shapeCount << 1];
                int entry = 0;
                short dataPos = 0;
                for (short module = 0; module < this.moduleCount; ++module) {
                    int values;
                    if (this.moduleTypes[module] == 3 || this.moduleTypes[module] == 4) {
                        values = 2;
                    }
                    else if (this.moduleTypes[module] == 6 || this.moduleTypes[module] == 7) {
                        values = 4;
                    }
                    else if (this.moduleTypes[module] == 9) {
                        values = 3;
                    }
                    else {
                        values = -1;
                    }
                    if (values > 0) {
                        this.shapeIndex[entry << 1] = module;
                        this.shapeIndex[(entry << 1) + 1] = dataPos;
                        for (int k = 0; k < values; ++k) {
                            this.shapeData[dataPos] = shapes[module][k];
                            ++dataPos;
                        }
                        shapes[module] = null;
                        ++entry;
                    }
                }
            }
        }
        return n;
    }
    
    private int readFrameAttributes(int n, final byte[] array) {
        final short n2 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
        if (n2 > 0) {
            this.frameModule = new byte[n2];
            if ((this.exportFlags & 0x400) != 0x0) {
                this.wideFrameX = new short[n2];
                this.wideFrameY = new short[n2];
            }
            else {
                this.frameX = new byte[n2];
                this.frameY = new byte[n2];
            }
            this.frameAttrs = new byte[n2];
            if ((this.exportFlags & 0x4000) != 0x0) {
                this.frameAlpha = new byte[n2];
            }
            for (int i = 0; i < n2; ++i) {
                this.frameModule[i] = array[n++];
                if ((this.exportFlags & 0x400) != 0x0) {
                    this.wideFrameX[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    this.wideFrameY[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                }
                else {
                    this.frameX[i] = array[n++];
                    this.frameY[i] = array[n++];
                }
                if ((this.exportFlags & 0x4000) != 0x0) {
                    this.frameAlpha[i] = array[n++];
                }
                this.frameAttrs[i] = array[n++];
            }
        }
        return n;
    }
    
    private int readShapes(int n, final byte[] array) {
        if ((this.exportFlags & 0x8000) != 0x0) {
            final short n2 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
            if ((this.exportFlags & 0x400) == 0x0) {
                this.boundsData = new byte[n2 << 2];
                System.arraycopy(array, n, this.boundsData, 0, n2 << 2);
                n += n2 << 2;
            }
            else {
                this.boundsDataWide = new short[n2 << 2];
                n = readShorts(array, n, this.boundsDataWide, 0, n2 << 2, false);
            }
        }
        final short n3 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
        if (n3 > 0) {
            this.moduleKinds = new byte[n3];
            this.moduleStart = new short[n3];
            if ((this.exportFlags & 0x8000) != 0x0) {
                this.frameStart = new short[n3 + 1];
            }
            short n4 = 0;
            for (int i = 0; i < n3; ++i) {
                this.moduleKinds[i] = array[n++];
                this.moduleStart[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                if ((this.exportFlags & 0x8000) != 0x0 && (this.exportFlags & 0x8000) != 0x0) {
                    this.frameStart[i] = n4;
                    n4 += array[n++];
                }
            }
            if ((this.exportFlags & 0x8000) != 0x0) {
                this.frameStart[this.frameStart.length - 1] = n4;
            }
            if ((this.exportFlags & 0x1000) == 0x0) {
                final int n5 = n3 << 2;
                if ((this.exportFlags & 0x400) == 0x0) {
                    this.moduleBoundsNarrow = new byte[n5];
                    for (int j = 0; j < n5; ++j) {
                        this.moduleBoundsNarrow[j] = array[n++];
                    }
                }
                else {
                    this.moduleBoundsWide = new short[n5];
                    for (int k = 0; k < n5; ++k) {
                        this.moduleBoundsWide[k] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    }
                }
            }
        }
        return n;
    }
    
    private int readModuleBounds(int n, final byte[] array) {
        final short n2 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
        if (n2 > 0) {
            this.cellIndex = new byte[n2];
            this.cellValue = new byte[n2];
            this.cellDx = new byte[n2];
            this.cellDy = new byte[n2];
            this.cellFlags = new byte[n2];
            for (int i = 0; i < n2; ++i) {
                this.cellIndex[i] = array[n++];
                this.cellValue[i] = array[n++];
                this.cellDx[i] = array[n++];
                this.cellDy[i] = array[n++];
                this.cellFlags[i] = array[n++];
            }
        }
        return n;
    }
    
    private int readCells(int n, final byte[] array) {
        final short n2 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
        if (n2 > 0) {
            this.frameGroup = new byte[n2];
            this.frameOffsets = new short[n2];
            for (int i = 0; i < n2; ++i) {
                this.frameGroup[i] = array[n++];
                this.frameOffsets[i] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
            }
        }
        return n;
    }
    
    final void releaseCaches() {
        if ((this.exportFlags & 0x20000000) != 0x0) {
            this.pixelCache = null;
        }
        this.pixelCache = null;
        this.cachedIndices = null;
        this.palettes = null;
        this.moduleBlob = null;
        this.moduleOffsets = null;
    }
    
    final void setModuleMap(final int n, final byte[] array) {
        if (this.moduleMaps[n] == null) {
            this.moduleMaps[n] = new short[this.moduleCount];
            for (int i = 0; i < this.moduleCount; ++i) {
                this.moduleMaps[n][i] = (short)i;
            }
        }
        if (array == null) {
            return;
        }
        int pos = 0;
        while (pos < array.length) {
            final int n2 = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8);
            final int n3 = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8);
            this.moduleMaps[n][n2] = (short)n3;
        }
    }
    
    final void setMapIndex(final int mapIndex) {
        this.mapIndex = mapIndex;
    }
    
    private int countMapsUsed() {
        int n = 0;
        if (this.moduleMaps != null) {
            for (n = 15; n >= 0 && this.moduleMaps[n] == null; --n) {}
            ++n;
        }
        return n;
    }
    
    public final int getCellValue(final int n, final int n2) {
        return this.cellValue[this.frameOffsets[n] + n2] & 0xFF;
    }
    
    final int getCellNibble(final int n, final int n2) {
        return this.cellFlags[this.frameOffsets[n] + n2] & 0xF;
    }
    
    public final int getGroup(final int n) {
        return this.frameGroup[n] & 0xFF;
    }
    
    private int getModuleType(final int n) {
        return this.moduleKinds[n] & 0xFF;
    }
    
    private int getShapeType(final int n) {
        if (this.moduleTypes != null) {
            return this.moduleTypes[n];
        }
        return 0;
    }
    
    private int getOffsetX(final int n) {
        return this.offsetX[n] & 0xFFFF;
    }
    
    private int getOffsetY(final int n) {
        return this.offsetY[n] & 0xFFFF;
    }
    
    final int getCellDx(final int n, final int n2) {
        return this.cellDx[this.frameOffsets[n] + n2];
    }
    
    final int getCellDy(final int n, final int n2) {
        return this.cellDy[this.frameOffsets[n] + n2];
    }
    
    private int getFrameX(final int n) {
        if ((this.exportFlags & 0x400) != 0x0) {
            return this.wideFrameX[n];
        }
        return this.frameX[n];
    }
    
    private int getFrameY(final int n) {
        if ((this.exportFlags & 0x400) != 0x0) {
            return this.wideFrameY[n];
        }
        return this.frameY[n];
    }
    
    final int getBoundsWidth(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.moduleBoundsNarrow[(n << 2) + 2] & 0xFF;
        }
        return this.moduleBoundsWide[(n << 2) + 2] & 0xFFFF;
    }
    
    final int getBoundsHeight(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.moduleBoundsNarrow[(n << 2) + 3] & 0xFF;
        }
        return this.moduleBoundsWide[(n << 2) + 3] & 0xFFFF;
    }
    
    final int getBoundsX(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.moduleBoundsNarrow[n << 2];
        }
        return this.moduleBoundsWide[n << 2];
    }
    
    final int getBoundsY(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.moduleBoundsNarrow[(n << 2) + 1];
        }
        return this.moduleBoundsWide[(n << 2) + 1];
    }
    
    final int getFrameFlags(final int n, final int n2) {
        final int n3 = this.moduleStart[n] + n2;
        final int n4 = this.frameAttrs[n3] & 0xFF;
        return (this.frameModule[n3] & 0xFF) | (n4 & 0xC0) << 2;
    }
    
    private int getFrameAttrAt(final int n, final int n2) {
        return this.frameAttrs[this.moduleStart[n] + n2] & 0xFF;
    }
    
    private int getFrameXAt(final int n, final int n2) {
        return this.getFrameX(this.moduleStart[n] + n2);
    }
    
    private int getFrameYAt(final int n, final int n2) {
        return this.getFrameY(this.moduleStart[n] + n2);
    }
    
    final int getCellFlags(final int n, final int n2) {
        final int n3 = this.frameOffsets[n] + n2;
        return (this.cellIndex[n3] & 0xFF) | (this.cellFlags[n3] & 0xC0) << 2;
    }
    
    public final void measureSprite(final int[] out, final int n, final int n2, final int n3, final int n4, final int n5) {
        Sprite.boundsMinX = Integer.MAX_VALUE;
        Sprite.boundsMinY = Integer.MAX_VALUE;
        Sprite.boundsMaxX = Integer.MIN_VALUE;
        Sprite.boundsMaxY = Integer.MIN_VALUE;
        Sprite.boundsMode = 1;
        this.paint(null, n, n2, 0, 0, n5);
        Sprite.boundsMode = 0;
        out[0] = Sprite.boundsMinX;
        out[1] = Sprite.boundsMinY;
        out[2] = Sprite.boundsMaxX;
        out[3] = Sprite.boundsMaxY;
    }
    
    private void measureFrame(final int[] array, final int n, final int n2, final int n3, final int n4) {
        this.computeBounds(array, n, 0, 0, 0, false, true);
    }
    
    private void computeBounds(final int[] array, final int n, final int n2, final int n3, final int n4, final boolean b, final boolean b2) {
        if (!b2) {
            int boundsX = this.getBoundsX(n);
            int boundsY = this.getBoundsY(n);
            int boundsWidth = this.getBoundsWidth(n);
            int boundsHeight = this.getBoundsHeight(n);
            if ((n4 & 0x1) != 0x0) {
                boundsX = -boundsX - boundsWidth;
            }
            if ((n4 & 0x2) != 0x0) {
                boundsY = -boundsY - boundsHeight;
            }
            if ((n4 & 0x4) != 0x0) {
                final int n5 = boundsX;
                boundsX = -boundsY - boundsHeight;
                boundsY = n5;
                final int n6 = boundsWidth;
                boundsWidth = boundsHeight;
                boundsHeight = n6;
            }
            Sprite.boundsMinX = n2 + boundsX;
            Sprite.boundsMinY = n3 + boundsY;
            Sprite.boundsMaxX = Sprite.boundsMinX + boundsWidth;
            Sprite.boundsMaxY = Sprite.boundsMinY + boundsHeight;
        }
        else {
            Sprite.boundsMinX = Integer.MAX_VALUE;
            Sprite.boundsMinY = Integer.MAX_VALUE;
            Sprite.boundsMaxX = Integer.MIN_VALUE;
            Sprite.boundsMaxY = Integer.MIN_VALUE;
            Sprite.boundsMode = 1;
            this.paintModule(null, n, n2, n3, n4);
            Sprite.boundsMode = 0;
        }
        array[0] = Sprite.boundsMinX;
        array[1] = Sprite.boundsMinY;
        array[2] = Sprite.boundsMaxX;
        array[3] = Sprite.boundsMaxY;
    }
    
    final void getModuleBounds(final int[] array, final int n, final int n2, final int n3, final int n4) {
        array[0] = 0;
        array[1] = 0;
        array[2] = 0;
        array[3] = 0;
        if ((n4 & 0x4) == 0x0) {
            array[2] += this.getOffsetX(n);
            array[3] += this.getOffsetY(n);
            return;
        }
        array[2] += this.getOffsetY(n);
        array[3] += this.getOffsetX(n);
    }
    
    final void getCellBounds(final int[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = this.cellFlags[this.frameOffsets[n] + n2] & 0xF;
        if ((n5 & 0x1) != 0x0) {
            n6 = Sprite.rotateTableA[n6 & 0x7] | (n6 & ~0x7);
        }
        if ((n5 & 0x2) != 0x0) {
            n6 = Sprite.rotateTableB[n6 & 0x7] | (n6 & ~0x7);
        }
        if ((n5 & 0x4) != 0x0) {
            n6 = Sprite.rotateTableC[n6 & 0x7] | (n6 & ~0x7);
        }
        final int n7 = n6;
        final int frame = this.getCellFlags(n, n2);
        int n8 = this.getCellDx(n, n2);
        int n9 = this.getCellDy(n, n2);
        if ((n5 & 0x1) != 0x0) {
            n8 = -n8;
        }
        if ((n5 & 0x2) != 0x0) {
            n9 = -n9;
        }
        if ((n5 & 0x4) != 0x0) {
            final int n10 = n8;
            n8 = -n9;
            n9 = n10;
        }
        this.computeBounds(array, frame, n8 + 0, n9 + 0, n7, false, false);
    }
    
    private int getMaskOf(final int n) {
        if (this.moduleAlpha == null) {
            return 0;
        }
        return this.moduleAlpha[n];
    }
    
    private Object getPaletteData(final int n, final int n2) {
        if (n2 >= 0 && n2 < this.paletteCount) {
            if ((this.exportFlags & 0x20000000) != 0x0) {
                if (this.pixelCache != null) {
                    final int n4 = this.paletteSizes[0];
                    int n5 = n2 * (n4 * 3 + 4 + (n4 + 4));
                    final int[] array = new int[n4];
                    for (int i = 0; i < n4; ++i) {
                        array[i] = (this.pixelCache[n5] & 0xFF) << 16 | (this.pixelCache[n5 + 1] & 0xFF) << 8 | (this.pixelCache[n5 + 2] & 0xFF);
                        n5 += 3;
                    }
                    n5 += 4;
                    for (int j = 0; j < n4; ++j) {
                        array[j] |= (this.pixelCache[n5++] & 0xFF) << 24;
                    }
                    return array;
                }
                return null;
            }
            if (this.palettes != null && n2 < this.palettes[n].length) {
                return this.palettes[n][n2];
            }
        }
        return null;
    }
    
    final int getBlobSize() {
        if (this.frameGroup == null) {
            return 0;
        }
        return this.frameGroup.length;
    }
    
    final int getModuleCount() {
        if (this.moduleKinds == null) {
            return 0;
        }
        return this.moduleKinds.length;
    }
    
    private boolean hasModuleData(final int n) {
        if (this.moduleOffsets == null) {
            return false;
        }
        if (this.moduleBlob == null) {
            return false;
        }
        return true;
    }
    
    private int getModuleOffset(final int n) {
        if (this.moduleOffsets != null) {
            return this.moduleOffsets[n];
        }
        return -1;
    }
    
    public final int[] getHotspots(final int n, final int n2, final int[] array) {
        final int count = this.getModuleType(n);
        int n3 = 0;
        for (int i = 0; i < count; ++i) {
            final int frameFlags = this.getFrameFlags(n, i);
            final int frameAttrAt = this.getFrameAttrAt(n, i);
            if ((frameAttrAt & 0x10) == 0x0 && this.getShapeType(frameFlags) == 5) {
                if (n2 != -1 && n2 != frameFlags) {
                    continue;
                }
                ++n3;
            }
        }
        if (n3 > 0) {
            int n4 = 0;
            int[] result = array;
            final int size = n3 << 1;
            if (result == null || result.length < size) {
                result = new int[size];
            }
            final int count2 = this.getModuleType(n);
            for (int j = 0; j < count2; ++j) {
                final int frameFlags2 = this.getFrameFlags(n, j);
                final int frameAttrAt2 = this.getFrameAttrAt(n, j);
                if ((frameAttrAt2 & 0x10) == 0x0 && this.getShapeType(frameFlags2) == 5) {
                    if (n2 != -1 && n2 != frameFlags2) {
                        continue;
                    }
                    result[n4] = this.getFrameXAt(n, j);
                    result[n4 + 1] = this.getFrameYAt(n, j);
                    n4 += 2;
                }
            }
            return result;
        }
        return null;
    }
    
    final int getFrameSpan(final int n) {
        if (this.frameStart != null) {
            return this.frameStart[n + 1] - this.frameStart[n];
        }
        return 0;
    }
    
    final void getFrameBoundsInto(final int n, final int n2, final int[] out, final int n3) {
        if (this.frameStart != null && out != null) {
            final short n4 = this.frameStart[n];
            final short n5 = this.frameStart[n + 1];
            final int span = n5 - n4;
            if (span > 0 && n2 < span) {
                final int n6 = n4 + n2 << 2;
                if ((this.exportFlags & 0x400) != 0x0) {
                    if (this.boundsDataWide != null) {
                        out[0] = this.boundsDataWide[n6];
                        out[1] = this.boundsDataWide[n6 + 1];
                        out[2] = (this.boundsDataWide[n6 + 2] & 0xFFFF);
                        out[3] = (this.boundsDataWide[n6 + 3] & 0xFFFF);
                    }
                }
                else if (this.boundsData != null) {
                    out[0] = this.boundsData[n6];
                    out[1] = this.boundsData[n6 + 1];
                    out[2] = (this.boundsData[n6 + 2] & 0xFF);
                    out[3] = (this.boundsData[n6 + 3] & 0xFF);
                }
                if ((n3 & 0x1) != 0x0) {
                    out[0] = -out[0] - out[2];
                }
                if ((n3 & 0x2) != 0x0) {
                    out[1] = -out[1] - out[3];
                }
            }
            else {
                out[0] = 0;
                out[1] = 0;
                out[2] = 0;
                out[3] = 0;
            }
        }
    }
    
    final void getCellPosition(final int n, final int n2, final int n3, final int[] array, final int n4) {
        this.fillCellPosition(n, n2, n3, array, n4, false);
    }
    
    final void fillCellPosition(final int n, final int n2, final int n3, final int[] array, final int n4, final boolean b) {
        final int n5 = this.frameOffsets[n] + n2;
        final int frame = (this.cellIndex[n5] & 0xFF) | (this.cellFlags[n5] & 0xC0) << 2;
        this.getFrameBoundsInto(frame, n3, array, n4 ^ (this.cellFlags[n5] & 0xF));
        if (b) {
            array[0] += this.cellDx[n5];
            array[1] += this.cellDy[n5];
        }
    }
    
    public static int[] getTempPixels(final int[] array) {
        if (array != null && array == Sprite.tempPixels) {
            if (array != null && array == Sprite.tempPixels2) {
                GraphicsUtil.warn();
                return null;
            }
            if (Sprite.fallbackBuffer != null && array != Sprite.fallbackBuffer && Sprite.tempPixels2 == null) {
                return Sprite.fallbackBuffer;
            }
            if (Sprite.tempPixels2 == null) {
                Sprite.tempPixels2 = new int[30000];
            }
            return Sprite.tempPixels2;
        }
        if (Sprite.fallbackBuffer != null && array != Sprite.fallbackBuffer && Sprite.tempPixels == null) {
            return Sprite.fallbackBuffer;
        }
        if (Sprite.tempPixels == null) {
            Sprite.tempPixels = new int[30000];
        }
        return Sprite.tempPixels;
    }
    
    public final int getPaletteCount() {
        return this.paletteCount;
    }
    
    final void enableCache(final boolean b) {
        this.renderFlags |= 0x1;
    }
    
    final void setPaletteCached(final boolean b) {
        this.renderFlags |= 0x8;
    }
    
    final void setSharedCache(final boolean b) {
        if (b) {
            this.renderFlags |= 0x10;
            return;
        }
        this.renderFlags &= ~0x10;
    }
    
    private void storePalette(final int n, final int n2, final int[] array) {
        if ((this.exportFlags & 0x20000000) != 0x0) {
            if (n2 >= this.paletteCount) {
                GraphicsUtil.error();
            }
            final int n4 = this.paletteSizes[0];
            final int n5 = n4 * 3 + 4;
            final int n6 = n4 + 4;
            final int n7 = n5 + n6;
            int n9 = n2 * n7;
            int n11 = n9 + n5;
            for (int i = 0; i < n4; ++i) {
                this.pixelCache[n11++] = (byte)(array[i] >>> 24);
                this.pixelCache[n9++] = (byte)(array[i] >> 16);
                this.pixelCache[n9++] = (byte)(array[i] >> 8);
                this.pixelCache[n9++] = (byte)array[i];
            }
            final int plteStart = crc32(Sprite.PLTE_TYPE, 0, 4, 0);
            final int plteCrc = crc32(this.pixelCache, n2 * n7, n5 - 4, plteStart);
            int n18 = n2 * n7 + n5 - 4;
            this.pixelCache[n18++] = (byte)(plteCrc >>> 24);
            this.pixelCache[n18++] = (byte)(plteCrc >> 16);
            this.pixelCache[n18++] = (byte)(plteCrc >> 8);
            this.pixelCache[n18] = (byte)plteCrc;
            final int trnsStart = crc32(Sprite.TRNS_TYPE, 0, 4, 0);
            final int trnsCrc = crc32(this.pixelCache, n2 * n7 + n5, n6 - 4, trnsStart);
            int n24 = (n2 + 1) * n7 - 4;
            this.pixelCache[n24++] = (byte)(trnsCrc >>> 24);
            this.pixelCache[n24++] = (byte)(trnsCrc >> 16);
            this.pixelCache[n24++] = (byte)(trnsCrc >> 8);
            this.pixelCache[n24] = (byte)trnsCrc;
            return;
        }
        if (this.palettes == null) {
            GraphicsUtil.error();
        }
        if (n2 < 0) {
            new StringBuffer().append("SetPalette: Palette Index to set is invalid: ").append(n2);
            GraphicsUtil.error();
        }
        if (n2 >= this.palettes[n].length) {
            new StringBuffer().append("SetPalette: Palette Index to set is invalid: ").append(n2);
            GraphicsUtil.error();
        }
        this.palettes[n][n2] = array;
    }
    
    private static boolean isVisible(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int clipX = GraphicsUtil.getClipX(graphics);
        final int clipY = GraphicsUtil.getClipY(graphics);
        final int clipWidth = GraphicsUtil.getClipWidth(graphics);
        final int clipHeight = GraphicsUtil.getClipHeight(graphics);
        return n + n3 >= clipX && n2 + n4 >= clipY && n < clipX + clipWidth && n2 < clipY + clipHeight;
    }
    
    public static final void setAnchor(final int n, final int n2) {
        Sprite.anchorX = n;
        Sprite.anchorY = n2;
    }
    
    public final void paint(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.paintTransformed(graphics, n, n2, n3, n4, n5, 0, 0);
    }
    
    public final void paintTransformed(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final int n8 = this.frameOffsets[n] + n2;
        final int frame = (this.cellIndex[n8] & 0xFF) | (this.cellFlags[n8] & 0xC0) << 2;
        int dx = this.cellDx[n8];
        int dy = this.cellDy[n8];
        int flags = this.cellFlags[n8] & 0xF;
        if ((n5 & 0x1) != 0x0) {
            flags = Sprite.rotateTableA[flags & 0x7] | (flags & ~0x7);
            dx = -dx;
        }
        if ((n5 & 0x2) != 0x0) {
            flags = Sprite.rotateTableB[flags & 0x7] | (flags & ~0x7);
            dy = -dy;
        }
        if ((n5 & 0x4) != 0x0) {
            flags = Sprite.rotateTableC[flags & 0x7] | (flags & ~0x7);
            final int n14 = dx;
            dx = -dy;
            dy = n14;
        }
        this.paintFrame(graphics, frame, n3 + dx, n4 + dy, flags, 0, 0);
    }
    
    public final void paintModule(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        this.paintFrame(graphics, n, n2, n3, n4, 0, 0);
    }
    
    public final void paintFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.renderFrame(graphics, n, n2, n3, n4, n5, n6);
    }
    
    final void renderFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        int partCount = -1;
        if (Sprite.boundsMode == 0) {
            final int activePalette = this.activePalette;
            final int mapSlot = this.mapIndex + 1;
            if (this.frameImages != null && this.frameImages[activePalette] != null && mapSlot >= this.frameImages[activePalette].length) {
                new StringBuffer().append("IsFrameCached: module map ").append(mapSlot - 1).append(" was not loaded the first time that was cached a frame for this sprite");
                GraphicsUtil.error();
            }
            final boolean cached = (this.frameImages != null && this.frameImages[activePalette] != null && this.frameImages[activePalette][mapSlot][n] != null) || (this.cacheInts != null && this.cacheInts[activePalette] != null && this.cacheInts[activePalette][n] != null) || (this.frameIndexBytes != null && this.frameIndexBytes[activePalette] != null && this.frameIndexBytes[activePalette][n] != null);
            if (cached) {
                boolean drawn = false;
                final int boundsWidth = this.getBoundsWidth(n);
                final int boundsHeight = this.getBoundsHeight(n);
                int boundsX = this.getBoundsX(n);
                int boundsY = this.getBoundsY(n);
                if ((n4 & 0x4) != 0x0) {
                    final int n17 = boundsX;
                    boundsX = boundsY;
                    boundsY = n17;
                }
                if ((n4 & 0x1) != 0x0) {
                    boundsX = -boundsX - boundsWidth;
                }
                if ((n4 & 0x2) != 0x0) {
                    boundsY = -boundsY - boundsHeight;
                }
                if ((n4 & 0x4) != 0x0) {
                    final int n18 = boundsX;
                    boundsX = -boundsY - boundsHeight;
                    boundsY = n18;
                }
                final int x = n2 + boundsX;
                final int y = n3 + boundsY;
                if (GraphicsUtil.shouldClip(graphics) && !isVisible(graphics, x, y, boundsWidth, boundsHeight)) {
                    drawn = true;
                }
                else if ((this.renderFlags & 0x1) != 0x0) {
                    final int[] cells = this.getCachedCells(n);
                    if (cells != null) {
                        if (GraphicsUtil.getTransformMode() == 0 || !this.drawCached(graphics, cells, null, x, y, boundsWidth, boundsHeight, n4)) {
                            GraphicsUtil.drawRgb(graphics, cells, 0, boundsWidth, x, y, boundsWidth, boundsHeight, true, true, n4, this.overrideIndex, false);
                        }
                        drawn = true;
                    }
                    else {
                        final Image frameImage = this.getFrameImage(n, this.activePalette);
                        if (frameImage != null) {
                            if (GraphicsUtil.getTransformMode() != 0 && this.drawCached(graphics, null, frameImage, x, y, boundsWidth, boundsHeight, n4)) {
                                drawn = true;
                            }
                            else if (n4 == 0) {
                                graphics.drawImage(frameImage, x, y, 0);
                                drawn = true;
                            }
                            else {
                                graphics.drawRegion(frameImage, 0, 0, boundsWidth, boundsHeight, Sprite.transformTable[n4 & 0x7], x, y, 0);
                                drawn = true;
                            }
                        }
                    }
                }
                else {
                    final Image frameImage2 = this.getFrameImage(n, this.activePalette);
                    if (frameImage2 != null) {
                        if (GraphicsUtil.getTransformMode() == 0 || !this.drawCached(graphics, null, frameImage2, x, y, boundsWidth, boundsHeight, n4)) {
                            if (n4 == 0) {
                                graphics.drawImage(frameImage2, x, y, 0);
                            }
                            else {
                                graphics.drawRegion(frameImage2, 0, 0, boundsWidth, boundsHeight, Sprite.transformTable[n4 & 0x7], x, y, 0);
                            }
                        }
                        drawn = true;
                    }
                    else {
                        final int[] cells2 = this.getCachedCells(n);
                        if (cells2 != null) {
                            if (GraphicsUtil.getTransformMode() == 0 || !this.drawCached(graphics, cells2, null, x, y, boundsWidth, boundsHeight, n4)) {
                                GraphicsUtil.drawRgb(graphics, cells2, 0, boundsWidth, x, y, boundsWidth, boundsHeight, true, true, n4);
                            }
                            drawn = true;
                        }
                    }
                }
                if (!drawn) {
                    partCount = this.getModuleType(n);
                }
            }
            else {
                partCount = this.getModuleType(n);
            }
        }
        else {
            partCount = this.getModuleType(n);
        }
        if (partCount > 0) {
            for (int i = 0; i < partCount; ++i) {
                final int part = this.moduleStart[n] + i;
                int attrs = this.frameAttrs[part] & 0xFF;
                int module = (this.frameModule[part] & 0xFF) | (attrs & 0xC0) << 2;
                if ((this.exportFlags & 0x4000) != 0x0 && (this.renderFlags & 0x10) == 0x0) {
                    this.activePalette = (this.frameAlpha[part] & 0xFF);
                }
                final int originalModule = module;
                if ((attrs & 0x10) == 0x0 && this.mapIndex >= 0) {
                    module = this.moduleMaps[this.mapIndex][module];
                }
                int width = 0;
                int height = 0;
                if ((attrs & 0x10) == 0x0) {
                    width = this.getOffsetX(module);
                    height = this.getOffsetY(module);
                }
                final int moduleWidth = width;
                final int moduleHeight = height;
                int px = this.getFrameX(part);
                int py = this.getFrameY(part);
                if ((attrs & 0x4) != 0x0) {
                    final int n34 = width;
                    width = height;
                    height = n34;
                }
                if ((n4 & 0x1) != 0x0) {
                    attrs = Sprite.rotateTableA[attrs & 0x7] | (attrs & ~0x7);
                    px = -px - width;
                }
                if ((n4 & 0x2) != 0x0) {
                    attrs = Sprite.rotateTableB[attrs & 0x7] | (attrs & ~0x7);
                    py = -py - height;
                }
                if ((n4 & 0x4) != 0x0) {
                    attrs = Sprite.rotateTableC[attrs & 0x7] | (attrs & ~0x7);
                    final int n35 = px;
                    px = -py - height;
                    py = n35;
                }
                final int drawX = n2 + px;
                final int drawY = n3 + py;
                if ((attrs & 0x10) != 0x0) {
                    this.paintFrame(graphics, module, drawX, drawY, attrs & 0xF, n5, n6);
                }
                else {
                    this.drawScaled(graphics, originalModule, drawX, drawY, attrs & 0xF, moduleWidth, moduleHeight);
                }
            }
        }
    }
    
    private boolean drawCached(final Graphics graphics, final int[] array, final Image image, final int n, final int n2, final int n3, final int n4, final int n5) {
        int[] result;
        if (array != null && image == null) {
            result = GraphicsUtil.prepareTransformed(graphics, array, n, n2, n3, n4, n5, this.hasAlpha, this.hasFullAlpha);
        }
        else {
            if (image == null || array != null) {
                return false;
            }
            result = GraphicsUtil.prepareTransformed(graphics, image, n, n2, n3, n4, n5, this.hasAlpha, this.hasFullAlpha);
        }
        if (result != null) {
            GraphicsUtil.drawRgb(graphics, result, 0, GraphicsUtil.transformedWidth, n, n2, GraphicsUtil.transformedWidth, GraphicsUtil.transformedHeight, GraphicsUtil.transformedHasAlpha, true, 0, -1, false);
        }
        return true;
    }
    
    private int readPalettes(int n, final byte[] array, final int n2, final int n3) {
        if ((this.exportFlags & 0x1000000) != 0x0) {
            if (n >= array.length) {
                return n;
            }
            final short pixelFormat = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
            byte paletteGroups = 1;
            if ((this.exportFlags & 0x40000000) != 0x0) {
                paletteGroups = array[n++];
            }
            if (this.paletteSizes == null) {
                this.paletteSizes = new int[paletteGroups];
            }
            for (int i = 0; i < paletteGroups; ++i) {
                final int count = array[n++] & 0xFF;
                if (this.paletteCount != count && i > 0) {
                    GraphicsUtil.error();
                }
                this.paletteCount = count;
                if (this.paletteCount > 16) {
                    GraphicsUtil.error();
                }
                int paletteSize;
                if ((paletteSize = (array[n++] & 0xFF)) == 0) {
                    paletteSize = 256;
                }
                this.paletteSizes[i] = paletteSize;
                if (this.palettes == null) {
                    this.palettes = new int[paletteGroups][16][];
                }
                for (int j = 0; j < this.paletteCount; ++j) {
                    this.palettes[i][j] = new int[paletteSize];
                    final int[] palette = this.palettes[i][j];
                    if (pixelFormat == -30584) {
                        for (int k = 0; k < paletteSize; ++k) {
                            final int color = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24);
                            if ((color & ~0xFFFFFF) != -16777216) {
                                this.hasAlpha = true;
                                if ((color & ~0xFFFFFF) != 0) {
                                    this.hasFullAlpha = true;
                                }
                            }
                            palette[k] = color;
                        }
                    }
                    else if (pixelFormat == 21781) {
                        for (int l = 0; l < paletteSize; ++l) {
                            final short packed = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                            int alpha = -16777216;
                            if ((packed & 0x8000) != 0x8000) {
                                alpha = 0;
                                this.hasAlpha = true;
                            }
                            int color = alpha | (packed & 0x7C00) << 9 | (packed & 0x3E0) << 6 | (packed & 0x1F) << 3;
                            if (color == 16253176) {
                                color = 16711935;
                            }
                            palette[l] = color;
                        }
                    }
                    else if (pixelFormat == 12803) {
                        for (int m = 0; m < paletteSize; ++m) {
                            final int packed = array[n++] & 0xFF;
                            int alpha = -16777216;
                            if (packed == 192) {
                                alpha = 0;
                                this.hasAlpha = true;
                            }
                            palette[m] = alpha | (packed & 0xE0) << 16 | (packed & 0x1C) << 11 | (packed & 0x3) << 6;
                        }
                    }
                    else {
                        new StringBuffer().append("Sprite Pixel Format Error: Unsupported format! Format ID: 0x").append(Integer.toHexString(pixelFormat));
                        GraphicsUtil.error();
                    }
                    if (pixelFormat != -30584) {
                        if (pixelFormat == -30712) {
                            GraphicsUtil.error();
                        }
                        else if (pixelFormat == 17476) {
                            GraphicsUtil.error();
                        }
                        else if (pixelFormat != 21781 && pixelFormat == 25861) {
                            GraphicsUtil.error();
                        }
                    }
                }
            }
            this.encodingFormat = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
            if (this.encodingFormat == -23978 || this.encodingFormat == -23198) {
                this.hasAlpha = true;
                this.hasFullAlpha = true;
            }
            if (this.encodingFormat == 25840 || this.encodingFormat == -22976) {
                if (this.alphaMask == null) {
                    this.alphaMask = new int[paletteGroups];
                    this.alphaShift = new int[paletteGroups];
                }
                for (int g = 0; g < paletteGroups; ++g) {
                    int shift = this.paletteSizes[g] - 1;
                    this.alphaMask[g] = 1;
                    this.alphaShift[g] = 0;
                    while (shift != 0) {
                        shift >>= 1;
                        this.alphaMask[g] <<= 1;
                        ++this.alphaShift[g];
                    }
                    --this.alphaMask[g];
                }
            }
            if (this.moduleCount > 0) {
                this.moduleOffsets = new int[this.moduleCount];
                int total = 0;
                final int start = n;
                for (int i2 = 0; i2 < this.moduleCount; ++i2) {
                    int size;
                    if ((this.exportFlags & 0x80) != 0x0) {
                        size = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24);
                    }
                    else if ((size = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8))) < 0) {
                        new StringBuffer().append("LoadingModules: module ").append(i2).append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags");
                        GraphicsUtil.error();
                    }
                    this.moduleOffsets[i2] = total;
                    total += size;
                    n += size;
                }
                n = start;
                this.moduleBlob = new byte[total];
                for (int i3 = 0; i3 < this.moduleCount; ++i3) {
                    int size;
                    if ((this.exportFlags & 0x80) != 0x0) {
                        size = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24);
                    }
                    else if ((size = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8))) < 0) {
                        new StringBuffer().append("LoadingModules: module ").append(i3).append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags");
                        GraphicsUtil.error();
                    }
                    System.arraycopy(array, n, this.moduleBlob, this.getModuleOffset(i3), size);
                    n += size;
                }
            }
        }
        return n;
    }
    
    private int readPaletteBlobs(int n, final byte[] array, final int n2) {
        if ((this.exportFlags & 0x20000000) != 0x0) {
            if ((this.exportFlags & 0x40000000) != 0x0) {
                this.paletteTotal = array[n++];
                this.paletteBlobs = new byte[this.paletteTotal][];
                this.paletteBlobsB = new byte[this.paletteTotal][];
            }
            else {
                this.paletteTotal = 1;
            }
            this.paletteSizes = new int[this.paletteTotal];
            for (int i = 0; i < this.paletteTotal; ++i) {
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    n += 4;
                }
                int size;
                if ((this.exportFlags & 0x80) != 0x0) {
                    size = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24);
                }
                else if ((size = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8))) < 0) {
                    GraphicsUtil.error();
                }
                int pos;
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    this.paletteBlobs[i] = new byte[size];
                    System.arraycopy(array, n, this.paletteBlobs[i], 0, size);
                    pos = n + size;
                }
                else {
                    this.moduleBlob = new byte[size];
                    System.arraycopy(array, n, this.moduleBlob, 0, size);
                    pos = n + size;
                }
                this.paletteCount = (array[pos++] & 0xFF);
                if (this.paletteCount > 16) {
                    GraphicsUtil.error();
                }
                int paletteSize;
                // 41 is the offset of the PLTE data inside the embedded PNG; 8 skips the CRC and the tRNS header
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    if ((paletteSize = (array[pos++] & 0xFF)) == 0) {
                        paletteSize = 256;
                    }
                    final int plteSize = paletteSize * 3 + 4;
                    final int trnsSize = paletteSize + 4;
                    final int stride = plteSize + trnsSize;
                    this.paletteBlobsB[i] = new byte[this.paletteCount * stride];
                    System.arraycopy(this.paletteBlobs[i], 41, this.paletteBlobsB[i], 0, plteSize);
                    System.arraycopy(this.paletteBlobs[i], plteSize + 41 + 8, this.paletteBlobsB[i], plteSize, trnsSize);
                    System.arraycopy(array, pos, this.paletteBlobsB[i], stride, (this.paletteCount - 1) * stride);
                    n = pos + (this.paletteCount - 1) * stride;
                }
                else {
                    if ((paletteSize = (array[pos++] & 0xFF)) == 0) {
                        paletteSize = 256;
                    }
                    final int plteSize = paletteSize * 3 + 4;
                    final int trnsSize = paletteSize + 4;
                    final int stride = plteSize + trnsSize;
                    this.pixelCache = new byte[this.paletteCount * stride];
                    System.arraycopy(this.moduleBlob, 41, this.pixelCache, 0, plteSize);
                    System.arraycopy(this.moduleBlob, plteSize + 41 + 8, this.pixelCache, plteSize, trnsSize);
                    System.arraycopy(array, pos, this.pixelCache, stride, (this.paletteCount - 1) * stride);
                    n = pos + (this.paletteCount - 1) * stride;
                    int n8 = plteSize;
                    for (int j = 0; j < this.paletteCount; ++j) {
                        for (int k = 0; k < paletteSize; ++k) {
                            final int alpha = this.pixelCache[n8] & 0xFF;
                            if (alpha != 255) {
                                this.hasAlpha = true;
                                if (alpha != 0) {
                                    this.hasFullAlpha = true;
                                }
                            }
                            ++n8;
                        }
                        n8 += plteSize + 4;
                    }
                }
                this.paletteSizes[i] = paletteSize;
            }
        }
        return n;
    }
    
    public final void cacheFrames(final int n, final int n2, int n3, final int n4) {
        this.ensureCacheSlots(n);
        if (this.moduleCount == 0) {
            return;
        }
        if (n3 == -1) {
            n3 = this.moduleCount - 1;
        }
        if ((this.exportFlags & 0x1000008) != 0x0) {
            if (n4 >= 0) {
                for (int i = n2; i <= n3; ++i) {
                    if ((this.renderFlags & 0x1) != 0x0) {
                        this.paletteCacheInt[n][i] = this.paletteCacheInt[n4][i];
                    }
                    else {
                        this.imageCache[n][i] = this.imageCache[n4][i];
                    }
                }
            }
            else {
                final int activePalette = this.activePalette;
                this.activePalette = n;
                for (int j = n2; j <= n3; ++j) {
                    if (this.getShapeType(j) == 0) {
                        int width = this.getOffsetX(j);
                        int height = this.getOffsetY(j);
                        int[] array;
                        if (width > 0 && height > 0 && (array = this.getModulePixels(j)) != null) {
                            if (GraphicsUtil.getTransformMode() != 0) {
                                array = GraphicsUtil.transformRgb(null, array, 0, 0, width, height, 0, this.hasAlpha, this.hasFullAlpha, false);
                                width = GraphicsUtil.lastRgbWidth;
                                height = GraphicsUtil.lastRgbHeight;
                            }
                            this.storeCache(array, width, height, n, j);
                        }
                    }
                }
                this.activePalette = activePalette;
            }
        }
        if ((this.exportFlags & 0x20000000) != 0x0) {
            try {
                if ((this.renderFlags & 0x1) != 0x0) {
                    if (this.paletteCacheInt[n] == null) {
                        this.paletteCacheInt[n] = new int[1][];
                    }
                }
                else if (this.imageCache[n] == null) {
                    if ((this.exportFlags & 0x40000000) != 0x0) {
                        this.imageCache[n] = new Image[this.paletteTotal];
                    }
                    else {
                        this.imageCache[n] = new Image[1];
                    }
                }
                final byte[] moduleBlob = this.moduleBlob;
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    for (int k = 0; k < this.paletteTotal; ++k) {
                        final int plteSize = this.paletteSizes[k] * 3 + 4;
                        final int trnsSize = this.paletteSizes[k] + 4;
                        System.arraycopy(this.paletteBlobsB[k], n * (plteSize + trnsSize), this.paletteBlobs[k], 41, plteSize);
                        System.arraycopy(this.paletteBlobsB[k], n * (plteSize + trnsSize) + plteSize, this.paletteBlobs[k], plteSize + 41 + 8, trnsSize);
                    }
                }
                else {
                    final int plteSize = this.paletteSizes[0] * 3 + 4;
                    final int trnsSize = this.paletteSizes[0] + 4;
                    System.arraycopy(this.pixelCache, n * (plteSize + trnsSize), moduleBlob, 41, plteSize);
                    System.arraycopy(this.pixelCache, n * (plteSize + trnsSize) + plteSize, moduleBlob, plteSize + 41 + 8, trnsSize);
                }
                if ((this.renderFlags & 0x1) != 0x0) {
                    final Image png = GraphicsUtil.createImage(moduleBlob, 0, moduleBlob.length);
                    this.paletteCacheInt[n][0] = new int[png.getWidth() * png.getHeight()];
                    GraphicsUtil.getRgb(png, this.paletteCacheInt[n][0], 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
                    return;
                }
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    for (int l = 0; l < this.paletteTotal; ++l) {
                        this.imageCache[n][l] = GraphicsUtil.createImage(this.paletteBlobs[l], 0, this.paletteBlobs[l].length);
                    }
                    return;
                }
                this.imageCache[n][0] = GraphicsUtil.createImage(moduleBlob, 0, moduleBlob.length);
            }
            catch (Exception ex) {
                new StringBuffer().append("exception ").append(ex);
                GraphicsUtil.warn();
            }
        }
    }
    
    private void storeCache(final int[] array, final int n, final int n2, final int n3, final int n4) {
        final int b = n * n2;
        if ((this.renderFlags & 0x1) != 0x0) {
            if (this.paletteCacheInt[n3][n4] == null || this.paletteCacheInt[n3][n4].length != b) {
                this.paletteCacheInt[n3][n4] = new int[b];
            }
            System.arraycopy(array, 0, this.paletteCacheInt[n3][n4], 0, b);
            return;
        }
        boolean alpha = false;
        for (int i = 0; i < b; ++i) {
            if ((array[i] & ~0xFFFFFF) != -16777216) {
                alpha = true;
                break;
            }
        }
        this.imageCache[n3][n4] = GraphicsUtil.createRgbImage(array, n, n2, alpha);
    }
    
    private void ensureCacheSlots(final int n) {
        if ((this.renderFlags & 0x1) != 0x0) {
            if (this.paletteCacheInt == null) {
                this.paletteCacheInt = new int[this.paletteCount][][];
            }
            if (this.paletteCacheInt[n] == null) {
                this.paletteCacheInt[n] = new int[this.moduleCount][];
            }
        }
        else {
            if (this.imageCache == null) {
                this.imageCache = new Image[this.paletteCount][];
            }
            if (this.imageCache[n] == null) {
                this.imageCache[n] = new Image[this.moduleCount];
            }
        }
    }
    
    private int findShape(final int n) {
        if (this.shapeIndex != null) {
            for (int i = 0; i < this.shapeIndex.length; i += 2) {
                if (this.shapeIndex[i] == n) {
                    return this.shapeIndex[i + 1];
                }
            }
        }
        return -1;
    }
    
    public final void drawAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int width = this.getOffsetX(n);
        final int height = this.getOffsetY(n);
        Sprite.tempBounds[0] = width;
        Sprite.tempBounds[1] = height;
        this.drawModule(graphics, n, n2, n3, n4, Sprite.tempBounds);
    }
    
    public final void drawScaled(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        Sprite.tempBounds[0] = n5;
        Sprite.tempBounds[1] = n6;
        this.drawModule(graphics, n, n2, n3, n4, Sprite.tempBounds);
    }
    
    private final void drawModule(final Graphics graphics, int module, int x, int y, int flags, final int[] size) {
        final int startX = x;
        final int startY = y;
        if (this.mapIndex >= 0) {
            module = this.moduleMaps[this.mapIndex][module];
        }
        if (Sprite.boundsMode == 3) {
            GraphicsUtil.error();
        }
        final int sizeW = size[0];
        final int sizeH = size[1];
        int width = sizeW;
        int height = sizeH;
        int drawWidth = width;
        int drawHeight = height;
        if ((flags & 0x4) != 0x0) {
            final int n13 = width;
            width = height;
            height = n13;
        }
        if (this.getShapeType(module) != 0 && graphics != null) {
            graphics.setColor(this.moduleColors[module]);
            switch (this.moduleTypes[module]) {
                case 1: {
                    --width;
                    --height;
                    if (GraphicsUtil.isSettingEnabled(12)) {
                        final int alpha = GraphicsUtil.getSetting(12, 1);
                        GraphicsUtil.drawAlphaRect(graphics, x, y, width, height, (this.moduleColors[module] & 0xFFFFFF) | alpha << 24);
                        return;
                    }
                    GraphicsUtil.drawRect(graphics, x, y, width, height);
                    return;
                }
                case 2: {
                    if ((this.moduleColors[module] & ~0xFFFFFF) != -16777216 && (this.moduleColors[module] & ~0xFFFFFF) != 0) {
                        GraphicsUtil.setAlphaColor(this.moduleColors[module]);
                        GraphicsUtil.fillAlphaRect(graphics, x, y, width, height);
                        return;
                    }
                    if (GraphicsUtil.isSettingEnabled(12)) {
                        final int alpha = GraphicsUtil.getSetting(12, 1);
                        GraphicsUtil.setAlphaColor((this.moduleColors[module] & 0xFFFFFF) | alpha << 24);
                        GraphicsUtil.fillAlphaRect(graphics, x, y, width, height);
                        return;
                    }
                    GraphicsUtil.fillRect(graphics, x, y, width, height);
                    return;
                }
                case 3:
                case 4: {
                    final int shape = this.findShape(module);
                    if (shape != -1) {
                        int startAngle = this.shapeData[shape];
                        int arcAngle = this.shapeData[shape + 1];
                        if ((flags & 0x1) != 0x0) {
                            startAngle = 90 - startAngle;
                        }
                        if ((flags & 0x2) != 0x0) {
                            startAngle = -startAngle;
                            arcAngle = -arcAngle;
                        }
                        if ((flags & 0x4) != 0x0) {
                            startAngle -= 90;
                        }
                        if (this.moduleTypes[module] == 3) {
                            GraphicsUtil.fillArc(graphics, x, y, width, height, startAngle, arcAngle);
                            break;
                        }
                        GraphicsUtil.drawArc(graphics, x, y, width, height, startAngle, arcAngle);
                    }
                    return;
                }
                case 6:
                case 7: {
                    final int shape = this.findShape(module);
                    if (shape != -1) {
                        int x1 = this.shapeData[shape];
                        int y1 = this.shapeData[shape + 1];
                        int x2 = this.shapeData[shape + 2];
                        int y2 = this.shapeData[shape + 3];
                        if ((flags & 0x1) != 0x0) {
                            x1 = -x1;
                            x2 = -x2;
                            x += ((GraphicsUtil.abs(x1) > GraphicsUtil.abs(x2)) ? GraphicsUtil.abs(x1) : GraphicsUtil.abs(x2));
                        }
                        if ((flags & 0x2) != 0x0) {
                            y1 = -y1;
                            y2 = -y2;
                            y += ((GraphicsUtil.abs(y1) > GraphicsUtil.abs(y2)) ? GraphicsUtil.abs(y1) : GraphicsUtil.abs(y2));
                        }
                        if ((flags & 0x4) != 0x0) {
                            final int maxY = (GraphicsUtil.abs(y1) > GraphicsUtil.abs(y2)) ? GraphicsUtil.abs(y1) : GraphicsUtil.abs(y2);
                            final int shiftY = y - startY;
                            y = startY + (x - startX);
                            x = startX - shiftY + maxY;
                            final int n19 = x1;
                            x1 = -y1;
                            y1 = n19;
                            final int n20 = x2;
                            x2 = -y2;
                            y2 = n20;
                        }
                        if (this.moduleTypes[module] == 6) {
                            GraphicsUtil.drawLine(graphics, x, y, x + x1, y + y1);
                            GraphicsUtil.drawLine(graphics, x + x1, y + y1, x + x2, y + y2);
                            GraphicsUtil.drawLine(graphics, x, y, x + x2, y + y2);
                            break;
                        }
                        GraphicsUtil.fillTriangle(graphics, x, y, x + x1, y + y1, x + x2, y + y2);
                    }
                    return;
                }
                case 8: {
                    int lineX1 = x;
                    int lineX2 = x + width;
                    int lineY1 = y;
                    int lineY2 = y + height;
                    if ((flags & 0x1) != 0x0) {
                        lineX1 = lineX2;
                        lineX2 = startX;
                    }
                    if ((flags & 0x2) != 0x0) {
                        lineY1 = lineY2;
                        lineY2 = startY;
                    }
                    if ((flags & 0x4) != 0x0) {
                        final int n47 = lineX1;
                        lineX1 = lineX2;
                        lineX2 = n47;
                    }
                    GraphicsUtil.drawLine(graphics, lineX1, lineY1, lineX2, lineY2);
                    return;
                }
                case 9: {
                    final int shape = this.findShape(module);
                    if (shape != -1) {
                        int colorFrom = this.moduleColors[module];
                        int colorTo = (this.shapeData[shape] & 0xFFFF) | (this.shapeData[shape + 1] << 16 & ~0xFFFF);
                        final short direction = this.shapeData[shape + 2];
                        final int gradientWidth = width;
                        final int gradientHeight = height;
                        if ((flags & 0x1) != 0x0 && direction < 2) {
                            final int n58 = colorFrom;
                            colorFrom = colorTo;
                            colorTo = n58;
                        }
                        if ((flags & 0x2) != 0x0 && direction > 1) {
                            final int n59 = colorFrom;
                            colorFrom = colorTo;
                            colorTo = n59;
                        }
                        int anchor;
                        if (direction == 0) {
                            anchor = 4;
                        }
                        else if (direction == 1) {
                            anchor = 8;
                        }
                        else if (direction == 2) {
                            anchor = 16;
                        }
                        else {
                            anchor = 32;
                        }
                        if ((flags & 0x4) != 0x0) {
                            if (anchor == 4) {
                                anchor = 16;
                            }
                            else if (anchor == 8) {
                                anchor = 32;
                            }
                            else if (anchor == 16) {
                                anchor = 8;
                            }
                            else if (anchor == 32) {
                                anchor = 4;
                            }
                        }
                        GraphicsUtil.fillGradientRect(graphics, x, y, gradientWidth, gradientHeight, colorFrom, colorTo, anchor);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            return;
        }
        if (Sprite.boundsMode == 1) {
            if (this.getShapeType(module) == 5) {
                x -= width >> 1;
                y -= height >> 1;
            }
            if (x < Sprite.boundsMinX) {
                Sprite.boundsMinX = x;
            }
            if (y < Sprite.boundsMinY) {
                Sprite.boundsMinY = y;
            }
            if (x + width > Sprite.boundsMaxX) {
                Sprite.boundsMaxX = x + width;
            }
            if (y + height > Sprite.boundsMaxY) {
                Sprite.boundsMaxY = y + height;
            }
            return;
        }
        if (width > 0 && height > 0) {
            if (GraphicsUtil.shouldClip(graphics) && !isVisible(graphics, x, y, width, height)) {
                return;
            }
            int[] pixels = null;
            Image image = null;
            if ((this.exportFlags & 0x20000000) != 0x0) {
                if ((flags & 0x4) != 0x0) {
                    final int n65 = width;
                    width = height;
                    height = n65;
                }
                if ((this.exportFlags & 0x20000000) != 0x0) {
                    if ((this.renderFlags & 0x1) != 0x0) {
                        if (this.paletteCacheInt == null || this.paletteCacheInt[this.activePalette] == null) {
                            this.cacheFrames(this.activePalette, 0, 0, 0);
                        }
                        if (this.isVisibleCached(this.paletteCacheInt[this.activePalette][0], x, y, width, height, 0, 0, 0)) {
                            GraphicsUtil.drawRgb(graphics, this.paletteCacheInt[this.activePalette][0], 0, width, x, y, width, height, this.hasAlpha, this.hasFullAlpha, 0);
                        }
                    }
                    else {
                        if (this.imageCache == null || this.imageCache[this.activePalette] == null) {
                            this.cacheFrames(this.activePalette, 0, 0, 0);
                        }
                        int srcX = 0;
                        int srcY = 0;
                        if ((this.exportFlags & 0x20) != 0x0) {
                            srcX = this.wideOriginX[module];
                            srcY = this.wideOriginY[module];
                        }
                        else if ((this.exportFlags & 0x2) != 0x0) {
                            srcX = (this.originX[module] & 0xFF);
                            srcY = (this.originY[module] & 0xFF);
                        }
                        final int mask = this.getMaskOf(module);
                        image = this.imageCache[this.activePalette][mask];
                        if (GraphicsUtil.getTransformMode() != 0) {
                            final boolean alpha = this.hasAlpha;
                            final int[] buffer = getTempPixels(null);
                            GraphicsUtil.getRgb(image, buffer, 0, width, srcX, srcY, width, height);
                            final int[] transformed = GraphicsUtil.prepareTransformed(graphics, buffer, x, y, drawWidth, drawHeight, flags, alpha, this.hasFullAlpha);
                            if (transformed == null) {
                                return;
                            }
                            width = GraphicsUtil.transformedWidth;
                            height = GraphicsUtil.transformedHeight;
                            flags = 0;
                            drawWidth = width;
                            drawHeight = height;
                            GraphicsUtil.drawRgb(graphics, transformed, 0, drawWidth, x, y, drawWidth, drawHeight, alpha);
                        }
                        else if (this.isVisibleCached(image, x, y, width, height, Sprite.transformTable[flags & 0x7], srcX, srcY)) {
                            graphics.drawRegion(image, srcX, srcY, width, height, Sprite.transformTable[flags & 0x7], x, y, 0);
                        }
                    }
                }
            }
            if ((this.exportFlags & 0x1000008) != 0x0) {
                if (this.imageCache != null && this.imageCache[this.activePalette] != null) {
                    image = this.imageCache[this.activePalette][module];
                }
                if (this.paletteCacheInt != null && this.paletteCacheInt[this.activePalette] != null) {
                    pixels = this.paletteCacheInt[this.activePalette][module];
                }
                if (image == null && (this.renderFlags & 0x8) != 0x0 && (this.indexCache == null || this.indexCache[module] == null)) {
                    // builds the palette index cache for this module
                    int last = module;
                    final int first = module;
                    if (first < 0) {
                        new StringBuffer().append("BuildPaletteIndexCacheImages: Module index is ").append(first).append(", it can't be negative!");
                        GraphicsUtil.error();
                    }
                    if (this.moduleCount != 0) {
                        if (last == -1) {
                            last = this.moduleCount - 1;
                        }
                        if (this.indexCache == null) {
                            this.indexCache = new byte[this.moduleCount][];
                        }
                        final int activePalette = this.activePalette;
                        final int paletteSize = this.paletteSizes[0];
                        this.setPalette(0);
                        final int[] savedColors = new int[paletteSize];
                        final int[] palette = (int[])this.getPaletteData(0, 0);
                        System.arraycopy(palette, 0, savedColors, 0, paletteSize);
                        int l = paletteSize;
                        while (--l >= 0) {
                            palette[l] = l;
                        }
                        for (int m = first; m <= last; ++m) {
                            if (this.getShapeType(m) == 0) {
                                final int count = this.getOffsetX(m) * this.getOffsetY(m);
                                if (this.indexCache[m] == null) {
                                    this.indexCache[m] = new byte[count];
                                }
                                final int[] modulePixels = this.getModulePixels(m);
                                final byte[] indices = this.indexCache[m];
                                int k = count;
                                while (--k >= 0) {
                                    indices[k] = (byte)modulePixels[k];
                                }
                            }
                        }
                        this.setPalette(activePalette);
                        System.arraycopy(savedColors, 0, palette, 0, paletteSize);
                    }
                }
                boolean alpha = this.hasAlpha;
                if ((this.renderFlags & 0x1) != 0x0 || (image == null && (this.renderFlags & 0x8) != 0x0)) {
                    if (pixels == null && (this.renderFlags & 0x8) == 0x0) {
                        pixels = this.getModulePixels(module);
                    }
                    if (GraphicsUtil.getTransformMode() != 0) {
                        if ((this.renderFlags & 0x8) != 0x0) {
                            final int mask = this.getMaskOf(module);
                            final int[] palette = (int[])this.getPaletteData(mask, this.activePalette);
                            pixels = GraphicsUtil.prepareTransformed(graphics, this.indexCache[module], palette, x, y, drawWidth, drawHeight, flags, this.hasAlpha, this.hasFullAlpha);
                        }
                        else {
                            pixels = GraphicsUtil.prepareTransformed(graphics, pixels, x, y, drawWidth, drawHeight, flags, alpha, this.hasFullAlpha);
                        }
                        if (pixels == null) {
                            return;
                        }
                        alpha = GraphicsUtil.transformedHasAlpha;
                        width = GraphicsUtil.transformedWidth;
                        height = GraphicsUtil.transformedHeight;
                        flags = 0;
                        drawWidth = width;
                        drawHeight = height;
                    }
                    else if ((this.renderFlags & 0x8) != 0x0) {
                        pixels = getTempPixels(null);
                        final int mask = this.getMaskOf(module);
                        final int[] palette = (int[])this.getPaletteData(mask, this.activePalette);
                        final byte[] indices = this.indexCache[module];
                        int k = indices.length;
                        while (--k >= 0) {
                            pixels[k] = palette[indices[k] & 0xFF];
                        }
                    }
                    if (this.isVisibleCached(pixels, x, y, width, height, flags, 0, 0)) {
                        GraphicsUtil.drawRgb(graphics, pixels, 0, drawWidth, x, y, drawWidth, drawHeight, alpha, alpha, flags, this.overrideIndex, true);
                    }
                    return;
                }
                if (image == null) {
                    int[] modulePixels = pixels;
                    if (pixels == null) {
                        modulePixels = this.getModulePixels(module);
                    }
                    if (modulePixels == null) {
                        return;
                    }
                    if (GraphicsUtil.getTransformMode() != 0) {
                        if ((modulePixels = GraphicsUtil.prepareTransformed(graphics, modulePixels, x, y, drawWidth, drawHeight, flags, alpha, this.hasFullAlpha)) == null) {
                            return;
                        }
                        alpha = GraphicsUtil.transformedHasAlpha;
                        width = GraphicsUtil.transformedWidth;
                        height = GraphicsUtil.transformedHeight;
                        flags = 0;
                        drawWidth = width;
                        drawHeight = height;
                    }
                    if (this.cacheSlot >= 0) {
                        if (this.imageCache == null) {
                            this.imageCache = new Image[this.paletteCount][];
                            for (int p = 0; p < this.paletteCount; ++p) {
                                this.imageCache[p] = new Image[this.moduleCount];
                            }
                        }
                        Image created;
                        if ((flags & 0x4) != 0x0) {
                            created = GraphicsUtil.createRgbImage(modulePixels, height, width, this.hasAlpha);
                        }
                        else {
                            created = GraphicsUtil.createRgbImage(modulePixels, width, height, this.hasAlpha);
                        }
                        this.storeCacheEntry(module, created);
                        if (this.isVisibleCached(created, x, y, width, height, Sprite.transformTable[flags & 0x7], 0, 0)) {
                            if (Sprite.transformTable[flags & 0x7] == 0) {
                                graphics.drawImage(created, x, y, 0);
                                return;
                            }
                            if ((flags & 0x4) != 0x0) {
                                graphics.drawRegion(created, 0, 0, height, width, Sprite.transformTable[flags & 0x7], x, y, 0);
                                return;
                            }
                            graphics.drawRegion(created, 0, 0, width, height, Sprite.transformTable[flags & 0x7], x, y, 0);
                        }
                        return;
                    }
                    GraphicsUtil.drawRgb(graphics, modulePixels, 0, drawWidth, x, y, drawWidth, drawHeight, alpha, alpha, flags);
                    return;
                }
                if (GraphicsUtil.getTransformMode() != 0) {
                    final int[] transformed = GraphicsUtil.prepareTransformed(graphics, image, x, y, drawWidth, drawHeight, flags, alpha, this.hasFullAlpha);
                    if (transformed == null) {
                        return;
                    }
                    final boolean transformedAlpha = GraphicsUtil.transformedHasAlpha;
                    final int transformedWidth = GraphicsUtil.transformedWidth;
                    final int transformedHeight = GraphicsUtil.transformedHeight;
                    GraphicsUtil.drawRgb(graphics, transformed, 0, transformedWidth, x, y, transformedWidth, transformedHeight, transformedAlpha);
                    return;
                }
                this.storeCacheEntry(module, image);
                if (this.isVisibleCached(image, x, y, sizeW, sizeH, Sprite.transformTable[flags & 0x7], 0, 0)) {
                    if (Sprite.transformTable[flags & 0x7] == 0) {
                        graphics.drawImage(image, x, y, 0);
                        return;
                    }
                    graphics.drawRegion(image, 0, 0, sizeW, sizeH, Sprite.transformTable[flags & 0x7], x, y, 0);
                }
            }
        }
    }
    
    private static int crc32(final byte[] array, int n, int n2, final int n3) {
        int crc = ~n3;
        while (n2-- != 0) {
            crc = Sprite.crcTable[(crc ^ array[n++]) & 0xFF] ^ crc >>> 8;
        }
        return ~crc;
    }
    
    private final void storeCacheEntry(final int n, final Object o) {
        if (this.cacheSlot >= 0) {
            if ((this.renderFlags & 0x1) != 0x0) {
                if (this.paletteCacheInt[this.activePalette][n] != null) {
                    return;
                }
            }
            else if (this.imageCache[this.activePalette][n] != null) {
                return;
            }
            // The shared cache tables are never allocated, so this path throws a NullPointerException.
            final int entry = ((int[])null)[this.cacheSlot];
            final short previous = ((short[])null)[entry];
            final short key = (short)((n & 0x3FF) + (this.activePalette << 10));
            ((short[])null)[entry] = key;
            ((Object[])null)[entry] = this;
            ((int[])null)[this.cacheSlot] = (((int[])null)[this.cacheSlot] + 1) % ((int[])null)[this.cacheSlot];
            if ((this.renderFlags & 0x1) != 0x0) {
                if (this.paletteCacheInt[this.activePalette][n] == null || this.paletteCacheInt[this.activePalette][n].length != 0) {
                    this.paletteCacheInt[this.activePalette][n] = new int[0];
                }
                System.arraycopy((int[])o, 0, this.paletteCacheInt[this.activePalette][n], 0, 0);
                return;
            }
            this.imageCache[this.activePalette][n] = (Image)o;
        }
    }
    
    final void buildCacheFrames(final int n, final int n2, final int n3) {
        final int cacheMode = 0;
        if (n2 < 0) {
            new StringBuffer().append("BuildCacheFrames: First frame index is ").append(n2).append(", it can't be negative!");
            GraphicsUtil.error();
        }
        if (n < 0) {
            new StringBuffer().append("BuildCacheFrames: Palette index is ").append(n).append(", it can't be negative!");
            GraphicsUtil.error();
        }
        if (n >= this.paletteCount) {
            new StringBuffer().append("BuildCacheFrames: Palette index is ").append(n).append(", its out of bounds! Current number of palettes is ").append(this.paletteCount).append(".");
            GraphicsUtil.error();
        }
        final int frameCount = this.getModuleCount();
        int last = n3;
        if (last == -1 || last >= frameCount) {
            last = frameCount - 1;
        }
        if ((this.renderFlags & 0x1) != 0x0) {
            if (cacheMode == 0) {
                if (this.cacheInts == null) {
                    this.cacheInts = new int[this.paletteCount][][];
                }
                if (this.cacheInts[n] == null) {
                    this.cacheInts[n] = new int[frameCount][];
                }
                for (int i = n2; i <= last; ++i) {
                    this.cacheInts[n][i] = this.decodeModule(i, n, 0);
                }
                return;
            }
            if (this.frameIndexBytes == null) {
                this.frameIndexBytes = new byte[this.paletteCount][][];
            }
            if (this.frameIndexBytes[n] == null) {
                this.frameIndexBytes[n] = new byte[frameCount][];
            }
            for (int j = n2; j <= last; ++j) {
                this.frameIndexBytes[n][j] = this.decodeIndexBytes(j, n, null, 2);
            }
            return;
        }
        if (this.frameImages == null) {
            this.frameImages = new Image[this.paletteCount][][];
        }
        final int mapSlot = this.mapIndex + 1;
        if (this.frameImages[n] == null) {
            final int n4 = this.countMapsUsed() + 1;
            this.frameImages[n] = new Image[n4][];
        }
        if (mapSlot >= this.frameImages[n].length) {
            new StringBuffer().append("BuildCacheFrames: module map ").append(mapSlot - 1).append(" was not loaded the first time that was cached a frame for this sprite");
            GraphicsUtil.error();
        }
        if (this.frameImages[n][mapSlot] == null) {
            this.frameImages[n][mapSlot] = new Image[frameCount];
        }
        final int transform = 0;
        for (int k = n2; k <= last; ++k) {
            final Image[] images = this.frameImages[n][mapSlot];
            final int boundsWidth = this.getBoundsWidth(k);
            final int boundsHeight = this.getBoundsHeight(k);
            int[] rgb;
            images[k] = (boundsWidth != 0 && boundsHeight != 0) ? (((rgb = this.decodeModule(k, n, transform)) == null) ? null : (((transform & 0x4) != 0x0) ? GraphicsUtil.createRgbImage(rgb, boundsHeight, boundsWidth, Sprite.hasMagenta) : GraphicsUtil.createRgbImage(rgb, boundsWidth, boundsHeight, Sprite.hasMagenta))) : null;
        }
    }
    
    private int[] decodeModule(final int n, final int n2, final int n3) {
        return this.decodeModuleInto(n, n2, null, 2, n3);
    }
    
    private int[] decodeModuleInto(final int n, final int n2, int[] rgbData, final int n3, final int n4) {
        boolean magenta = false;
        int boundsWidth = this.getBoundsWidth(n);
        int boundsHeight = this.getBoundsHeight(n);
        int boundsX = this.getBoundsX(n);
        int boundsY = this.getBoundsY(n);
        if ((n4 & 0x1) != 0x0) {
            boundsX = -boundsX - boundsWidth;
        }
        if ((n4 & 0x2) != 0x0) {
            boundsY = -boundsY - boundsHeight;
        }
        if ((n4 & 0x4) != 0x0) {
            final int n5 = boundsX;
            boundsX = -boundsY - boundsHeight;
            boundsY = n5;
        }
        final int drawX = -boundsX;
        final int drawY = -boundsY;
        int count = boundsWidth * boundsHeight;
        if (boundsWidth != 0 && boundsHeight != 0) {
            if (rgbData == null || rgbData.length < count) {
                rgbData = new int[count];
            }
            final int activePalette = this.activePalette;
            this.activePalette = n2;
            if ((n4 & 0x4) != 0x0) {
                final int n10 = boundsWidth;
                boundsWidth = boundsHeight;
                boundsHeight = n10;
            }
            final Image image = GraphicsUtil.createBlankImage(boundsWidth, boundsHeight);
            final Graphics graphics = GraphicsUtil.getGraphics(image);
            graphics.setColor(-65281);
            graphics.fillRect(0, 0, boundsWidth, boundsHeight);
            if ((n4 & 0x4) != 0x0) {
                setAnchor(boundsHeight, boundsWidth);
            }
            this.paintModule(graphics, n, drawX, drawY, n4);
            if ((n4 & 0x4) != 0x0) {
                setAnchor(GraphicsUtil.getScreenWidth(), GraphicsUtil.getScreenHeight());
            }
            GraphicsUtil.getRgb(image, rgbData, 0, boundsWidth, 0, 0, boundsWidth, boundsHeight);
            final int displayMagenta = GraphicsUtil.getDisplayColor(16711935);
            while (count > 0) {
                --count;
                if ((rgbData[count] & 0xFFFFFF) == displayMagenta) {
                    rgbData[count] = 16711935;
                    magenta = true;
                }
            }
            Sprite.hasMagenta = magenta;
            this.activePalette = activePalette;
            return rgbData;
        }
        return rgbData;
    }
    
    private byte[] decodeIndexBytes(final int n, final int n2, final int[] array, final int n3) {
        byte[] array2 = null;
        final int[] array3;
        if ((array3 = this.decodeModuleInto(n, n2, null, 2, 0)) != null) {
            array2 = new byte[array3.length];
            for (int i = 0; i < array3.length; ++i) {
                array2[i] = (byte)array3[i];
            }
        }
        return array2;
    }
    
    private int[] getCachedCells(final int n) {
        if (this.cacheInts != null && this.cacheInts[this.activePalette] != null) {
            return this.cacheInts[this.activePalette][n];
        }
        return null;
    }
    
    private Image getFrameImage(final int n, final int n2) {
        if (this.frameImages != null && this.frameImages[n2] != null) {
            final int n3 = this.mapIndex + 1;
            if (n3 >= this.frameImages[n2].length) {
                new StringBuffer().append("GetFrameImage: module map ").append(n3 - 1).append(" was not loaded the first time that was cached a frame for this sprite");
                GraphicsUtil.error();
            }
            return this.frameImages[n2][n3][n];
        }
        return null;
    }
    
    final void clearFrameCache() {
        if ((this.renderFlags & 0x1) != 0x0) {
            if (this.cacheInts != null) {
                for (int i = 0; i < this.cacheInts.length; ++i) {
                    this.cacheInts[i] = null;
                }
            }
            if (this.frameIndexBytes != null) {
                for (int j = 0; j < this.frameIndexBytes.length; ++j) {
                    this.frameIndexBytes[j] = null;
                }
            }
        }
        else if (this.frameImages != null) {
            for (int k = 0; k < this.frameImages.length; ++k) {
                if (this.frameImages[k] != null) {
                    for (int l = 0; l < this.frameImages[k].length; ++l) {
                        this.frameImages[k][l] = null;
                    }
                    this.frameImages[k] = null;
                }
            }
            this.frameImages = null;
        }
    }
    
    private int[] getModulePixels(final int n) {
        if (this.hasModuleData(n)) {
            final int mask = this.getMaskOf(n);
            if (this.decodeImageAlgorithm(mask, this.moduleBlob, this.getModuleOffset(n), this.getOffsetX(n), this.getOffsetY(n))) {
                return Sprite.tempPixels;
            }
        }
        return null;
    }
    
    private boolean decodeImageAlgorithm(final int n, final byte[] array, int n2, final int n3, final int n4) {
        int out = 0;
        int count = n3 * n4;
        if (Sprite.tempPixels == null) {
            Sprite.tempPixels = new int[30000];
        }
        if (count > Sprite.tempPixels.length) {
            new StringBuffer().append("DecodeImage_Algorithm: Module WxH > temp_int.length (").append(n3).append(" x ").append(n4).append(" = ").append(count).append(" > ").append(Sprite.tempPixels.length).append(")! Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!");
            GraphicsUtil.error();
        }
        final int[] pixels = (int[])this.getPaletteData(n, this.activePalette);
        if (pixels == null) {
            return false;
        }
        if (this.encodingFormat == 25840) {
            while (out < count) {
                final int packed = array[n2++] & 0xFF;
                final int color = pixels[packed & this.alphaMask[n]];
                int run = packed >> this.alphaShift[n];
                while (run-- >= 0) {
                    Sprite.tempPixels[out++] = color;
                }
            }
        }
        else if (this.encodingFormat == 22258) {
            --n2;
            --out;
            --count;
            while (out < count) {
                ++n2;
                int run = array[n2];
                if (run < 0) {
                    run += 128;
                    do {
                        ++out;
                        ++n2;
                        Sprite.tempPixels[out] = pixels[array[n2] & 0xFF];
                    } while (--run > 0);
                    continue;
                }
                ++n2;
                final int color = pixels[array[n2] & 0xFF];
                do {
                    ++out;
                    Sprite.tempPixels[out] = color;
                } while (--run > 0);
            }
        }
        else if (this.encodingFormat == 5632) {
            int pairs = count + (((count & 0x1) == 0x0) ? 0 : 2) >> 1;
            while (--pairs >= 0) {
                final byte b = array[n2++];
                Sprite.tempPixels[out++] = pixels[b >> 4 & 0xF];
                Sprite.tempPixels[out++] = pixels[b & 0xF];
            }
        }
        else if (this.encodingFormat == 22018) {
            while (--count >= 0) {
                Sprite.tempPixels[out++] = pixels[array[n2++] & 0xFF];
            }
        }
        else if (this.encodingFormat == -23198) {
            while (--count >= 0) {
                Sprite.tempPixels[out++] = ((array[n2++] & 0xFF) << 24 | (pixels[array[n2++] & 0xFF] & 0xFFFFFF));
            }
        }
        else if (this.encodingFormat == -23978) {
            while (out < count) {
                int run = array[n2++] & 0xFF;
                if (run > 127) {
                    run -= 128;
                    while (run-- > 0) {
                        Sprite.tempPixels[out++] = pixels[array[n2++] & 0xFF];
                    }
                    continue;
                }
                final int color = pixels[array[n2++] & 0xFF];
                while (run-- > 0) {
                    Sprite.tempPixels[out++] = color;
                }
            }
            int pos = 0;
            while (pos < count) {
                final int alpha = array[n2++] & 0xFF;
                if (alpha == 254) {
                    int run = array[n2++] & 0xFF;
                    final int runAlpha = array[n2++] & 0xFF;
                    while (run-- > 0) {
                        Sprite.tempPixels[pos] = (runAlpha << 24 | (Sprite.tempPixels[pos] & 0xFFFFFF));
                        ++pos;
                    }
                    continue;
                }
                Sprite.tempPixels[pos] = (alpha << 24 | (Sprite.tempPixels[pos] & 0xFFFFFF));
                ++pos;
            }
        }
        else {
            switch (this.encodingFormat) {
                case -24476: {
                    GraphicsUtil.warn();
                    break;
                }
                case -24281: {
                    GraphicsUtil.warn();
                    break;
                }
                case -24280: {
                    GraphicsUtil.warn();
                    break;
                }
                case -23978: {
                    GraphicsUtil.warn();
                    break;
                }
                case -23198: {
                    GraphicsUtil.warn();
                    break;
                }
                case -22976: {
                    GraphicsUtil.warn();
                    break;
                }
                case 512: {
                    GraphicsUtil.warn();
                    break;
                }
                case 933: {
                    GraphicsUtil.warn();
                    break;
                }
                case 1024: {
                    GraphicsUtil.warn();
                    break;
                }
                case 1443: {
                    GraphicsUtil.warn();
                    break;
                }
                case 5632: {
                    GraphicsUtil.warn();
                    break;
                }
                case 10225: {
                    GraphicsUtil.warn();
                    break;
                }
                case 22018: {
                    GraphicsUtil.warn();
                    break;
                }
                case 22258: {
                    GraphicsUtil.warn();
                    break;
                }
                case 25840: {
                    GraphicsUtil.warn();
                    break;
                }
                default: {
                    break;
                }
            }
            new StringBuffer().append("ERROR : sprite encoding for ").append(Integer.toHexString(this.encodingFormat)).append(" is not enabled. Check sprite_useEncodeFormat in GllibConfiguration");
            GraphicsUtil.error();
        }
        return true;
    }
    
    static final int getMaxLineWidth() {
        return Sprite.maxLineWidth;
    }
    
    static final int getTotalHeight() {
        return Sprite.totalHeight;
    }
    
    public final void loadGlyphMap(final short[] array) {
        this.glyphCount = array[0];
        this.glyphMap = new short[this.glyphCount][];
        int n = 1;
        for (int i = 0; i < this.glyphCount; ++i) {
            this.glyphMap[i] = new short[2];
            this.glyphMap[i][0] = array[n++];
            this.glyphMap[i][1] = array[n++];
        }
        int j = n;
        while (j < array.length) {
            final short n2 = array[j++];
            final short n3 = array[j++];
            final short[] array2 = new short[(n3 << 1) + 2];
            array2[0] = this.glyphMap[n2][0];
            array2[1] = this.glyphMap[n2][1];
            for (int k = 0; k < n3; ++k) {
                array2[(k << 1) + 2] = array[j++];
                array2[(k << 1) + 3] = array[j++];
            }
            this.glyphMap[n2] = array2;
        }
        this.ascent = -this.getFrameYAt(0, 0);
        final int baseline = this.getFrameYAt(0, 1);
        this.rowHeight = this.ascent + baseline;
        this.computeLineGap();
        this.spaceWidth = this.getFrameXAt(this.getGlyphModule(32), 0);
    }
    
    private int getGlyphModule(final int n) {
        if (this.glyphMap == null) {
            GraphicsUtil.warn();
            return 0;
        }
        final int n2 = n % this.glyphCount;
        if (this.glyphMap[n2][0] == n) {
            return this.glyphMap[n2][1];
        }
        int j;
        final int length = this.glyphMap[n2].length;
        for (j = 2; j < length && this.glyphMap[n2][j] != n; j += 2) {}
        if (j >= length) {
            return 1;
        }
        return this.glyphMap[n2][j + 1];
    }
    
    final int getLineGap() {
        return this.lineGap;
    }
    
    public final void setLineGap(final int lineGap) {
        this.lineGap = lineGap;
    }
    
    public final void computeLineGap() {
        this.lineGap = this.getFrameYAt(0, 2) - this.getFrameYAt(0, 1);
    }
    
    final int getCharSpacing() {
        return this.charSpacing;
    }
    
    final void setCharSpacing(final int charSpacing) {
        this.charSpacing = charSpacing;
    }
    
    final void resetCharSpacing() {
        this.charSpacing = 0;
    }
    
    final int getRowHeight() {
        return this.rowHeight;
    }
    
    final void setRowHeight(final int rowHeight) {
        this.rowHeight = rowHeight;
    }
    
    final void computeRowHeight() {
        this.rowHeight = -this.getFrameYAt(0, 0) + this.getFrameYAt(0, 1);
    }
    
    private static final int getWordStart(final short[] array, final int n) {
        return array[(n << 1) + 1];
    }
    
    private static final int getWordEnd(final short[] array, final int n) {
        return array[(n << 1) + 2];
    }
    
    public final short[] wrapText(final String s, final int n, final int n2) {
        if (Sprite.wrapBuffer == null) {
            Sprite.wrapBuffer = new short[700];
        }
        final int length = s.length();
        short lineWidth = 0;
        short pos = 1;
        short lastSpace = 0;
        boolean savedItalic = this.italic;
        boolean canBreak = false;
        short wordWidth = 0;
        boolean currentItalic = this.italic;
        for (int i = 0; i < length; ++i) {
            final char c = s.charAt(i);
            if (c == ' ') {
                if (c == ' ') {
                    lineWidth += (short)this.spaceWidth;
                }
                lastSpace = (short)i;
                savedItalic = currentItalic;
                canBreak = true;
                wordWidth = 0;
                if (lineWidth > n) {
                    canBreak = false;
                    for (int j = lastSpace; j >= 0 && s.charAt(j) == ' '; --j) {
                        if (s.charAt(j) == ' ') {
                            lineWidth -= (short)this.spaceWidth;
                        }
                    }
                    while (lastSpace < length && s.charAt(lastSpace) == ' ') {
                        ++lastSpace;
                    }
                    --lastSpace;
                    i = lastSpace;
                    currentItalic = savedItalic;
                    Sprite.wrapBuffer[pos++] = (short)(lastSpace + 1);
                    Sprite.wrapBuffer[pos++] = lineWidth;
                    lineWidth = 0;
                }
            }
            else if (c == '\\') {
                ++i;
                if (s.charAt(i) == '^') {
                    currentItalic = !currentItalic;
                }
            }
            else if (c == '\n') {
                Sprite.wrapBuffer[pos++] = (short)i;
                Sprite.wrapBuffer[pos++] = lineWidth;
                lineWidth = 0;
                wordWidth = 0;
            }
            else {
                int glyph;
                if (c < ' ') {
                    if (c == '\u0001') {
                        ++i;
                        continue;
                    }
                    if (c != '\u0002') {
                        continue;
                    }
                    ++i;
                    glyph = s.charAt(i);
                }
                else {
                    glyph = this.getGlyphModule(c);
                }
                if (glyph >= this.getModuleCount()) {
                    glyph = 0;
                }
                int glyphWidth = this.getFrameXAt(glyph, 0) + this.charSpacing;
                if (currentItalic) {
                    ++glyphWidth;
                }
                wordWidth += (short)glyphWidth;
                lineWidth += (short)glyphWidth;
                if (lineWidth > n && canBreak) {
                    canBreak = false;
                    for (int k = lastSpace; k >= 0 && s.charAt(k) == ' '; --k) {
                        if (s.charAt(k) == ' ') {
                            lineWidth -= (short)this.spaceWidth;
                        }
                    }
                    Sprite.wrapBuffer[pos++] = (short)(lastSpace + 1);
                    Sprite.wrapBuffer[pos++] = (short)(lineWidth - wordWidth);
                    lineWidth = 0;
                    i = lastSpace;
                    currentItalic = savedItalic;
                }
            }
        }
        Sprite.wrapBuffer[pos++] = (short)length;
        Sprite.wrapBuffer[pos++] = lineWidth;
        Sprite.wrapBuffer[0] = (short)(pos / 2);
        return Sprite.wrapBuffer;
    }
    
    public final void drawWrappedLines(final Graphics graphics, final String s, final short[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.drawWrappedLinesCore(graphics, s, array, n, n2, 0, n4, n5, -1, false);
    }
    
    public final void drawWrappedLinesAligned(final Graphics graphics, final String s, final short[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.drawWrappedLinesCore(graphics, s, array, n, n2, n3, 3, 20, n6, false);
    }
    
    private void drawWrappedLinesCore(final Graphics graphics, final String str, final short[] array, final int n, int n2, final int n3, int n4, final int n5, final int n6, final boolean b) {
        final short lineCount = array[0];
        final int rowHeight = this.rowHeight;
        if (n4 == -1) {
            n4 = lineCount;
        }
        if (n3 + n4 > lineCount) {
            n4 = lineCount - n3;
        }
        final int n10 = this.lineGap + rowHeight;
        if ((n5 & 0x20) != 0x0) {
            n2 -= n10 * (n4 - 1);
        }
        else if ((n5 & 0x2) != 0x0) {
            n2 -= n10 * (n4 - 1) >> 1;
        }
        Sprite.savedPalette = this.activePalette;
        if (n6 >= 0) {
            Sprite.textLimit = ((n3 > 0) ? getWordStart(array, n3 - 1) : 0) + n6;
        }
        final int clipY = GraphicsUtil.getClipY(graphics);
        final int clipBottom = clipY + GraphicsUtil.getClipHeight(graphics);
        final int n13 = clipY - n10;
        final int n14 = clipBottom + n10;
        int n15 = 0;
        if (b) {
            for (int i = lineCount - 1; i >= n3 && n15 <= n4 - 1; --i, ++n15) {
                Sprite.textStart = ((i > 0) ? getWordStart(array, i - 1) : 0);
                Sprite.textEnd = getWordStart(array, i);
                if (Sprite.textStart < str.length() && str.charAt(Sprite.textStart) == '\n') {
                    ++Sprite.textStart;
                }
                int n16 = n;
                int n17 = n2 + n15 * n10;
                if (n17 >= n13) {
                    if (n17 > n14) {
                        break;
                    }
                    if ((n5 & 0x2B) != 0x0) {
                        if ((n5 & 0x8) != 0x0) {
                            n16 = n - getWordEnd(array, i);
                        }
                        else if ((n5 & 0x1) != 0x0) {
                            n16 = n - (getWordEnd(array, i) >> 1);
                        }
                        if ((n5 & 0x20) != 0x0) {
                            n17 -= this.rowHeight;
                        }
                        else if ((n5 & 0x2) != 0x0) {
                            n17 -= this.rowHeight >> 1;
                        }
                    }
                    this.drawTextInternal(graphics, str, n16, n17, 0, false);
                }
            }
        }
        else {
            for (int j = n3; j < lineCount && n15 <= n4 - 1; ++j, ++n15) {
                Sprite.textStart = ((j > 0) ? getWordStart(array, j - 1) : 0);
                Sprite.textEnd = getWordStart(array, j);
                if (Sprite.textStart < str.length() && str.charAt(Sprite.textStart) == '\n') {
                    ++Sprite.textStart;
                }
                int n18 = n;
                int n19 = n2 + n15 * n10;
                if (n19 >= n13) {
                    if (n19 > n14) {
                        break;
                    }
                    if ((n5 & 0x2B) != 0x0) {
                        if ((n5 & 0x8) != 0x0) {
                            n18 = n - getWordEnd(array, j);
                        }
                        else if ((n5 & 0x1) != 0x0) {
                            n18 = n - (getWordEnd(array, j) >> 1);
                        }
                        if ((n5 & 0x20) != 0x0) {
                            n19 -= this.rowHeight;
                        }
                        else if ((n5 & 0x2) != 0x0) {
                            n19 -= this.rowHeight >> 1;
                        }
                    }
                    this.drawTextInternal(graphics, str, n18, n19, 0, false);
                }
            }
        }
        Sprite.textStart = -1;
        Sprite.textEnd = -1;
        Sprite.textLimit = -1;
        this.activePalette = Sprite.savedPalette;
    }
    
    public final void measureText(final String s) {
        this.measureTextInternal(s, null);
    }
    
    private void measureTextInternal(final String s, final char[] a) {
        if (s == null && a == null) {
            return;
        }
        Sprite.maxLineWidth = 0;
        Sprite.totalHeight = this.rowHeight;
        int n = 0;
        final boolean b = s != null;
        final int n2 = (Sprite.textStart >= 0) ? Sprite.textStart : 0;
        int n3;
        if (b) {
            n3 = ((Sprite.textEnd >= 0) ? Sprite.textEnd : s.length());
        }
        else {
            n3 = ((Sprite.textEnd >= 0) ? Sprite.textEnd : a.length);
        }
        boolean b2 = this.italic;
        for (int i = n2; i < n3; ++i) {
            final char c = b ? s.charAt(i) : a[i];
            if (c == '\\') {
                ++i;
                if ((b ? s.charAt(i) : a[i]) == '^') {
                    b2 = !b2;
                }
            }
            else {
                int glyph;
                if (c > ' ') {
                    glyph = this.getGlyphModule(c);
                }
                else {
                    if (c == ' ') {
                        if (c == ' ') {
                            n += this.spaceWidth;
                        }
                        continue;
                    }
                    if (c == ' ') {
                        n += this.spaceWidth;
                        continue;
                    }
                    if (c == '\n') {
                        if (n > Sprite.maxLineWidth) {
                            Sprite.maxLineWidth = n;
                        }
                        n = 0;
                        Sprite.totalHeight += this.lineGap + this.rowHeight;
                        continue;
                    }
                    if (c == '\u0001') {
                        ++i;
                        continue;
                    }
                    if (c != '\u0002') {
                        continue;
                    }
                    ++i;
                    glyph = (b ? s.charAt(i) : a[i]);
                }
                n += this.getFrameXAt(glyph, 0) + this.charSpacing;
                if (b2) {
                    ++n;
                }
            }
        }
        if (n > Sprite.maxLineWidth) {
            Sprite.maxLineWidth = n;
        }
        if (Sprite.maxLineWidth > 0) {
            Sprite.maxLineWidth -= this.charSpacing;
        }
    }
    
    public final void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        this.drawTextInternal(graphics, s, n, n2, n3, true);
    }
    
    private void drawTextInternal(final Graphics graphics, final String s, int x, final int y, final int anchor, final boolean restorePalette) {
        GraphicsUtil.beginProfile("DrawString");
        if (s != null) {
            int lineY = y + this.ascent;
            this.measureTextInternal(s, null);
            if ((anchor & 0x2B) != 0x0) {
                if ((anchor & 0x8) != 0x0) {
                    x -= Sprite.maxLineWidth;
                }
                else if ((anchor & 0x1) != 0x0) {
                    x -= Sprite.maxLineWidth >> 1;
                }
                if ((anchor & 0x20) != 0x0) {
                    lineY -= Sprite.totalHeight;
                }
                else if ((anchor & 0x2) != 0x0) {
                    lineY -= Sprite.totalHeight >> 1;
                }
            }
            int penX = x;
            int penY = lineY;
            if (restorePalette) {
                Sprite.savedPalette = this.activePalette;
            }
            final int start = (Sprite.textStart >= 0) ? Sprite.textStart : 0;
            int end = (Sprite.textEnd >= 0) ? Sprite.textEnd : s.length();
            if (Sprite.textLimit >= 0 && end > Sprite.textLimit) {
                end = Sprite.textLimit;
            }
            for (int i = start; i < end; ++i) {
                final char c = s.charAt(i);
                if (c == '\\') {
                    ++i;
                    final char code = s.charAt(i);
                    if (code == '_') {
                        this.underline = !this.underline;
                    }
                    else if (code == '^') {
                        this.italic = !this.italic;
                    }
                    else {
                        this.setPalette((code & 0xFF) - 48);
                    }
                }
                else {
                    int glyph;
                    if (c > ' ') {
                        glyph = this.getGlyphModule(c);
                    }
                    else {
                        if (c == ' ') {
                            if (this.underline) {
                                final int underscore = this.getGlyphModule(95);
                                this.paintModule(graphics, underscore, penX + (this.spaceWidth - this.getFrameXAt(underscore, 0) >> 1), penY, 0);
                            }
                            penX += this.spaceWidth;
                            continue;
                        }
                        if (c == '\n') {
                            penX = x;
                            penY += this.lineGap + this.rowHeight;
                            continue;
                        }
                        if (c == '\u0001') {
                            ++i;
                            final char palette = s.charAt(i);
                            if (palette < this.paletteCount) {
                                this.setPalette(palette);
                            }
                            if (palette == '\u00ff') {
                                this.activePalette = Sprite.savedPalette;
                            }
                            continue;
                        }
                        if (c != '\u0002') {
                            continue;
                        }
                        ++i;
                        glyph = s.charAt(i);
                    }
                    this.paintModule(graphics, glyph, penX, penY, 0);
                    if (this.underline) {
                        final int underscore = this.getGlyphModule(95);
                        final int glyphWidth = this.getFrameXAt(glyph, 0);
                        this.paintModule(graphics, underscore, penX + (glyphWidth - this.getFrameXAt(underscore, 0) >> 1), penY, 0);
                    }
                    if (this.italic) {
                        ++penX;
                        this.paintModule(graphics, glyph, penX, penY, 0);
                    }
                    penX += this.getFrameXAt(glyph, 0) + this.charSpacing;
                }
            }
            if (restorePalette) {
                this.activePalette = Sprite.savedPalette;
            }
            GraphicsUtil.endProfile();
        }
    }
    
    final void drawMultilineText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        final int length = s.length();
        final int anchor = 3;
        int n7 = n2;
        int n4 = 2;
        for (int i = 0; i < length; ++i) {
            if (s.charAt(i) == '\n') {
                ++n4;
            }
        }
        final int[] array = new int[n4];
        int n5 = 0;
        array[0] = -1;
        for (int j = 0; j < length; ++j) {
            if (s.charAt(j) == '\n') {
                ++n5;
                array[n5] = j;
            }
        }
        ++n5;
        array[n5] = length;
        final int lineCount = n5;
        final int n9 = this.lineGap + this.rowHeight;
        if ((anchor & 0x20) != 0x0) {
            n7 -= n9 * (lineCount - 1);
        }
        else if ((anchor & 0x2) != 0x0) {
            n7 -= n9 * (lineCount - 1) >> 1;
        }
        for (int k = 0; k < lineCount; ++k) {
            Sprite.textStart = array[k] + 1;
            Sprite.textEnd = array[k + 1];
            this.drawTextInternal(graphics, s, n, n7 + k * n9, anchor, false);
        }
        Sprite.textStart = -1;
        Sprite.textEnd = -1;
    }
    
    final int getCharWidth(final char c) {
        if (c == ' ') {
            return this.spaceWidth;
        }
        return this.getFrameXAt(this.getGlyphModule(c), 0);
    }
    
    public final void setPalette(final int activePalette) {
        if (activePalette < this.paletteCount && activePalette >= 0) {
            this.activePalette = activePalette;
            if (activePalette < 0) {
                new StringBuffer().append("DeallocatePalette: invalid palette(").append(activePalette).append(") passed");
                GraphicsUtil.error();
            }
            if (activePalette >= 16) {
                new StringBuffer().append("DeallocatePalette: palId(").append(activePalette).append(") is bigger then MAX_SPRITE_PALETTES. Increase this value in GLLibConfig!");
                GraphicsUtil.error();
            }
            boolean valid;
            if (activePalette < this.paletteCount) {
                if ((this.exportFlags & 0x20000000) != 0x0) {
                    valid = true;
                }
                else if (this.palettes == null) {
                    valid = true;
                }
                else {
                    valid = this.getPaletteData(0, activePalette) != null;
                }
            }
            else {
                valid = false;
            }
            if (!valid) {
                GraphicsUtil.error();
            }
        }
    }
    
    final int getActivePalette() {
        return this.activePalette;
    }

    // Keeps the active palette while a highlight palette is shown, and restores it after
    final void setHighlight(final boolean b) {
        if (b) {
            Sprite.savedPalette = this.activePalette;
        }
        else {
            this.activePalette = Sprite.savedPalette;
        }
    }
    
    final void setPaletteAlpha(final int n, final int n2) {
        final boolean hasAlpha = this.hasAlpha;
        final boolean hasFullAlpha = this.hasFullAlpha;
        if (n < 0) {
            GraphicsUtil.error();
        }
        if (n >= this.paletteCount) {
            new StringBuffer().append("ModifyPaletteAlpha: Trying to modify palette which is out-of-range: ").append(n);
            GraphicsUtil.error();
        }
        final int[] array2 = (int[])this.getPaletteData(0, n);
        if (this.palettes == null) {
            GraphicsUtil.error();
        }
        final int length = array2.length;
        if (hasFullAlpha) {
            for (int i = length - 1; i >= 0; --i) {
                final int n5 = array2[i] >>> 24;
                final int n7 = n5 * n2 >> 8;
                array2[i] = ((n7 & 0xFF) << 24 | (array2[i] & 0xFFFFFF));
            }
        }
        else if (hasAlpha) {
            final int n9 = (n2 & 0xFF) << 24;
            for (int j = length - 1; j >= 0; --j) {
                if ((array2[j] & 0xFFFFFF) != 16711935 && array2[j] >> 24 != 0) {
                    array2[j] = (n9 | (array2[j] & 0xFFFFFF));
                }
            }
        }
        else {
            final int n11 = (n2 & 0xFF) << 24;
            for (int k = length - 1; k >= 0; --k) {
                array2[k] = (n11 | (array2[k] & 0xFFFFFF));
            }
        }
        if ((this.exportFlags & 0x20000000) != 0x0) {
            this.storePalette(0, n, array2);
        }
    }
    
    final void setPaletteAlphaFrom(final int n, final int n2) {
        if (n < 0) {
            GraphicsUtil.error();
        }
        if (n >= this.paletteCount) {
            new StringBuffer().append("ModifyPaletteAlphaUsingAltPalette: trying to modify palette which is out-of-range: ").append(n);
            GraphicsUtil.error();
        }
        if (n2 < 0) {
            GraphicsUtil.error();
        }
        if (n2 >= this.paletteCount) {
            new StringBuffer().append("ModifyPaletteAlphaUsingAltPalette: trying to use alpha palette which is out-of-range: ").append(n2);
            GraphicsUtil.error();
        }
        this.hasAlpha = true;
        this.hasFullAlpha = true;
        final int[] target = (int[])this.getPaletteData(0, n);
        final int[] alphaSource = (int[])this.getPaletteData(0, n2);
        for (int i = 0; i < target.length; ++i) {
            if ((target[i] & 0xFFFFFF) != 16711935 && target[i] >> 24 != 0) {
                target[i] &= 0xFFFFFF;
                target[i] |= (alphaSource[i] & 0xFF0000) << 8;
            }
        }
        if ((this.exportFlags & 0x20000000) != 0x0) {
            this.storePalette(0, n, target);
        }
    }
    
    final void setPaletteAlphaLast(final int n) {
        this.setPaletteAlphaFrom(n, this.paletteCount - 1);
    }
    
    public final void copyPalette(final int n, final int n2) {
        if (n < 0) {
            new StringBuffer().append("CopyPalette: trying to read palette of negative index: ").append(n);
            GraphicsUtil.error();
        }
        if (n >= this.paletteCount) {
            new StringBuffer().append("CopyPalette: trying to read palette which is out-of-range: ").append(n);
            GraphicsUtil.error();
        }
        if (n2 < 0) {
            new StringBuffer().append("CopyPalette: trying to set palette of negative index: ").append(n2);
            GraphicsUtil.error();
        }
        if (n2 >= this.paletteCount) {
            new StringBuffer().append("CopyPalette: trying to set palette which is out-of-range: ").append(n2);
            GraphicsUtil.error();
        }
        if (this.palettes == null) {
            GraphicsUtil.error();
        }
        if (this.palettes[0][n] == null) {
            GraphicsUtil.error();
        }
        if (this.palettes[0][n2] == null) {
            GraphicsUtil.error();
        }
        if (this.palettes[0][n].length != this.palettes[0][n2].length) {
            GraphicsUtil.error();
        }
        System.arraycopy(this.palettes[0][n], 0, this.palettes[0][n2], 0, this.palettes[0][n].length);
    }
    
    private boolean isVisibleCached(final Object o, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        if (o == null) {
            GraphicsUtil.warn();
            return false;
        }
        return true;
    }
    
    private static int readShorts(final byte[] array, int n, final short[] array2, final int n2, final int n3, final boolean b) {
        for (int i = 0; i < n3; ++i) {
            array2[i] = (b ? ((short)array[n++]) : ((short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8))));
        }
        return n;
    }
    
    static final int[] transformPixels(final int[] array, final int width, final int height, final int n2) {
        if ((n2 & 0x7) == 0x0) {
            return array;
        }
        final int[] out = getTempPixels(array);
        if (out.length < width * height) {
            new StringBuffer().append("TransformRGB ERROR: The output buffer specified is not big enough (").append(width).append(" x ").append(height).append(" = ").append(width * height).append(" > ").append(out.length).append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)");
            GraphicsUtil.error();
        }
        int n3 = 0;
        int n4 = 0;
        switch (n2 & 0x7) {
            case 1: {
                int n5 = width * height;
                int i = width * (height - 1);
                int rows = height;
                while (--rows >= 0) {
                    int j = width;
                    while (--j >= 0) {
                        --n5;
                        out[n5] = array[i++];
                    }
                    i -= width << 1;
                }
                break;
            }
            case 2: {
                int n5 = (height - 1) * width;
                int rows = height;
                while (--rows >= 0) {
                    System.arraycopy(array, n4, out, n5, width);
                    n5 -= width;
                    n4 += width;
                }
                break;
            }
            case 3: {
                int n5 = width * height - 1;
                while (n5 >= 0) {
                    out[n3++] = array[n5--];
                }
                break;
            }
            case 4: {
                int n5 = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = rows;
                    int j = width;
                    while (--j >= 0) {
                        --n5;
                        out[n5] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 5: {
                int n5 = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = height - 1 - rows;
                    int j = width;
                    while (--j >= 0) {
                        --n5;
                        out[n5] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 6: {
                int n5 = width * height;
                int i = n5 - 1;
                int rows = height;
                while (--rows >= 0) {
                    int j = i--;
                    int k = width;
                    while (--k >= 0) {
                        --n5;
                        out[n5] = array[j];
                        j -= height;
                    }
                }
                break;
            }
            case 7: {
                int n5 = width * height;
                int i = n5 - height;
                int rows = height;
                while (--rows >= 0) {
                    int j = i++;
                    int k = width;
                    while (--k >= 0) {
                        --n5;
                        out[n5] = array[j];
                        j -= height;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return out;
    }
    
    static final int[] transformPixelsDefault(final int[] array, final int n, final int n2) {
        return getTempPixels(array);
    }
    
    static final byte[] transformBytes(final byte[] array, final int width, final int height, final int n2) {
        if ((n2 & 0x7) == 0x0) {
            return array;
        }
        byte[] out;
        if (array != null && array == Sprite.tempBytes) {
            GraphicsUtil.warn();
            out = null;
        }
        else {
            if (Sprite.tempBytes == null) {
                Sprite.tempBytes = new byte[30000];
            }
            out = Sprite.tempBytes;
        }
        if (out.length < width * height) {
            new StringBuffer().append("TransformRGB ERROR: The output buffer specified is not big enough (").append(width).append(" x ").append(height).append(" = ").append(width * height).append(" > ").append(out.length).append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)");
            GraphicsUtil.error();
        }
        int n3 = 0;
        int n4 = 0;
        switch (n2 & 0x7) {
            case 1: {
                int n5 = width * height;
                int i = width * (height - 1);
                int rows = height;
                while (--rows >= 0) {
                    int j = width;
                    while (--j >= 0) {
                        --n5;
                        out[n5] = array[i++];
                    }
                    i -= width << 1;
                }
                break;
            }
            case 2: {
                int n5 = (height - 1) * width;
                int rows = height;
                while (--rows >= 0) {
                    System.arraycopy(array, n4, out, n5, width);
                    n5 -= width;
                    n4 += width;
                }
                break;
            }
            case 3: {
                int n5 = width * height - 1;
                while (n5 >= 0) {
                    out[n3++] = array[n5--];
                }
                break;
            }
            case 4: {
                int n5 = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = rows;
                    int j = width;
                    while (--j >= 0) {
                        --n5;
                        out[n5] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 5: {
                int n5 = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = height - 1 - rows;
                    int j = width;
                    while (--j >= 0) {
                        --n5;
                        out[n5] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 6: {
                int n5 = width * height;
                int i = n5 - 1;
                int rows = height;
                while (--rows >= 0) {
                    int j = i--;
                    int k = width;
                    while (--k >= 0) {
                        --n5;
                        out[n5] = array[j];
                        j -= height;
                    }
                }
                break;
            }
            case 7: {
                int n5 = width * height;
                int i = n5 - height;
                int rows = height;
                while (--rows >= 0) {
                    int j = i++;
                    int k = width;
                    while (--k >= 0) {
                        --n5;
                        out[n5] = array[j];
                        j -= height;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return out;
    }
    
    final void resetOffset(final int n) {
        this.offsetX[n] = 0;
        this.offsetY[n] = 0;
    }
    
    static {
        Sprite.ihdrTail = new byte[] { 8, 3, 0, 0, 0 };
        Sprite.iendChunk = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        Sprite.zlibHeader = new byte[] { 120, -100, 1 };
        Sprite.crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int n = i;
            for (int j = 8; j > 0; --j) {
                if ((n & 0x1) == 0x1) {
                    n = (n >>> 1 ^ 0xEDB88320);
                }
                else {
                    n >>>= 1;
                }
            }
            Sprite.crcTable[i] = n;
        }
        Sprite.initialized = false;
        Sprite.busy = false;
        Sprite.sequenceA = 0;
        Sprite.sequenceB = 0;
        Sprite.scratchPixels = null;
        Sprite.textStart = -1;
        Sprite.textEnd = -1;
        Sprite.textLimit = -1;
        Sprite.lastA = -1;
        Sprite.lastB = -1;
        Sprite.boundsMode = 0;
        Sprite.anchorX = 176;
        Sprite.anchorY = 220;
        Sprite.defaultFlags = 0;
        Sprite.transformTable = new int[] { 0, 2, 1, 3, 5, 7, 4, 6 };
        Sprite.rotateTableA = new int[] { 1, 0, 3, 2, 6, 7, 4, 5 };
        Sprite.rotateTableB = new int[] { 2, 3, 0, 1, 5, 4, 7, 6 };
        Sprite.rotateTableC = new int[] { 4, 5, 6, 7, 3, 2, 1, 0 };
        Sprite.tempBounds = new int[4];
        Sprite.verbose = true;
        Sprite.strict = false;
        Sprite.separatorChar = '|';
    }
}
