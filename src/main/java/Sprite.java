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
    private static int[] spareTempPixels;
    private int moduleCount;
    private byte[] originX;
    private byte[] originY;
    private short[] wideOriginX;
    private short[] wideOriginY;
    private short[] moduleWidths;
    private short[] moduleHeights;
    private short[] shapeData;
    private short[] shapeIndex;
    private byte[] frameModuleCount;
    private short[] frameModuleStart;
    private byte[] frameBoundsNarrow;
    private short[] frameBoundsWide;
    private byte[] rectData;
    private short[] rectDataWide;
    private short[] frameRectStart;
    private byte[] frameModule;
    private byte[] frameAttrs;
    private short[] wideFrameX;
    private short[] wideFrameY;
    private byte[] frameX;
    private byte[] frameY;
    private byte[] framePalette;
    private byte[] animCellCount;
    private short[] animFirstCell;
    private byte[] cellFrame;
    private byte[] cellTicks;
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
    private byte[] paletteChunks;
    public int paletteCount;
    private int[] paletteSizes;
    private int activePalette;
    private boolean hasAlpha;
    private boolean hasFullAlpha;
    private int renderFlags;
    short encodingFormat;
    private int[] indexMask;
    private int[] indexBits;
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
    private byte[] modulePaletteGroup;
    private int[] moduleColors;
    private byte paletteGroupCount;
    private byte[][] groupPaletteChunks;
    private static int boundsMinX;
    private static int boundsMinY;
    private static int boundsMaxX;
    private static int boundsMaxY;
    static int[] tempBounds;
    private static boolean verbose;
    static boolean strict;
    static char separatorChar;
    private int overrideIndex = -1;
    
    public final void load(final byte[] data, final int n) 
    {
        int pos = 0;
        try {
            if (data == null) {
                GraphicsUtil.error();
                return;
            }
            final short version = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (version != 1503) {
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
            pos = this.readAnimTable(this.readCellTable(this.readFrameTable(this.readFrameModuleTable(this.readModuleTable(pos, data), data), data), data), data);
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
                final int frameCount = this.getFrameCount();
                if (frameCount <= 0) {
                    return;
                }
                int boundsPos = 0;
                if ((this.exportFlags & 0x400) != 0x0 || (this.renderFlags & 0x4) != 0x0) {
                    this.frameBoundsWide = new short[frameCount << 2];
                    for (int i = 0; i < frameCount; ++i) {
                        this.measureFrame(Sprite.tempBounds, i, 0, 0, 0);
                        this.frameBoundsWide[boundsPos++] = (short)Sprite.tempBounds[0];
                        this.frameBoundsWide[boundsPos++] = (short)Sprite.tempBounds[1];
                        this.frameBoundsWide[boundsPos++] = (short)(Sprite.tempBounds[2] - Sprite.tempBounds[0]);
                        this.frameBoundsWide[boundsPos++] = (short)(Sprite.tempBounds[3] - Sprite.tempBounds[1]);
                    }
                    return;
                }
                this.frameBoundsNarrow = new byte[frameCount << 2];
                for (int j = 0; j < frameCount; ++j) {
                    this.measureFrame(Sprite.tempBounds, j, 0, 0, 0);
                    this.frameBoundsNarrow[boundsPos++] = (byte)Sprite.tempBounds[0];
                    this.frameBoundsNarrow[boundsPos++] = (byte)Sprite.tempBounds[1];
                    this.frameBoundsNarrow[boundsPos++] = (byte)(Sprite.tempBounds[2] - Sprite.tempBounds[0]);
                    this.frameBoundsNarrow[boundsPos++] = (byte)(Sprite.tempBounds[3] - Sprite.tempBounds[1]);
                }
            }
            else if ((this.renderFlags & 0x4) != 0x0) {
                GraphicsUtil.warn();
                this.renderFlags &= ~0x4;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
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
    
    private int readModuleTable(int pos, final byte[] array) {
        this.moduleCount = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
        if (this.moduleCount > 0) {
            if ((this.exportFlags & 0x20) != 0x0) {
                this.wideOriginX = new short[this.moduleCount];
                this.wideOriginY = new short[this.moduleCount];
            }
            else if ((this.exportFlags & 0x2) != 0x0) {
                this.originX = new byte[this.moduleCount];
                this.originY = new byte[this.moduleCount];
            }
            this.moduleWidths = new short[this.moduleCount];
            this.moduleHeights = new short[this.moduleCount];
            int shapeCount = 0;
            int shapeValues = 0;
            short[][] shapes = null;
            if ((this.exportFlags & 0x4) != 0x0) {
                this.modulePaletteGroup = new byte[this.moduleCount];
            }
            // These flags keep the previous module's values when a module type is not recognized.
            int hasColor = 0;
            int hasOrigin = 0;
            int hasSize = 0;
            for (int i = 0; i < this.moduleCount; ++i) {
                int hasArc = 0;
                int hasLines = 0;
                int hasGradient = 0;
                if ((array[pos] & 0xFF) == 0x0) {
                    ++pos;
                    hasColor = 0;
                    hasOrigin = 1;
                    hasSize = 1;
                    if ((this.exportFlags & 0x4) != 0x0) {
                        this.modulePaletteGroup[i] = array[pos++];
                    }
                }
                else if ((array[pos] & 0xFF) == 0xFF) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 1;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                }
                else if ((array[pos] & 0xFF) == 0xFE) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 2;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                }
                else if ((array[pos] & 0xFF) == 0xFD) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 5;
                    hasColor = 0;
                    hasOrigin = 0;
                    hasSize = 1;
                }
                else if ((array[pos] & 0xFF) == 0xFC) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 3;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasArc = 1;
                }
                else if ((array[pos] & 0xFF) == 0xFB) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 4;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasArc = 1;
                }
                else if ((array[pos] & 0xFF) == 0xFA) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 6;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 0;
                    hasLines = 1;
                }
                else if ((array[pos] & 0xFF) == 0xF9) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 7;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 0;
                    hasLines = 1;
                }
                else if ((array[pos] & 0xFF) == 0xF8) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 8;
                    hasColor = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasLines = 0;
                }
                else if ((array[pos] & 0xFF) == 0xF7) {
                    ++pos;
                    this.ensureBuffers(this.moduleCount);
                    this.moduleTypes[i] = 9;
                    hasColor = 1;
                    hasGradient = 1;
                    hasOrigin = 0;
                    hasSize = 1;
                    hasLines = 0;
                }
                else {
                    GraphicsUtil.error();
                }
                if (hasColor != 0) {
                    this.moduleColors[i] = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8) + ((array[pos++] & 0xFF) << 16) + ((array[pos++] & 0xFF) << 24);
                }
                if (hasGradient != 0) {
                    if (shapes == null) {
                        shapes = new short[this.moduleCount][];
                    }
                    final short[] values = new short[3];
                    final int color = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8) + ((array[pos++] & 0xFF) << 16) + ((array[pos++] & 0xFF) << 24);
                    values[0] = (short)color;
                    values[1] = (short)(color >> 16);
                    values[2] = array[pos++];
                    shapes[i] = values;
                    ++shapeCount;
                    shapeValues += 3;
                }
                if (hasOrigin != 0) {
                    if ((this.exportFlags & 0x20) != 0x0) {
                        this.wideOriginX[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                        this.wideOriginY[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    }
                    else if ((this.exportFlags & 0x2) != 0x0) {
                        this.originX[i] = array[pos++];
                        this.originY[i] = array[pos++];
                    }
                }
                if (hasSize != 0) {
                    if ((this.exportFlags & 0x10) == 0x0) {
                        this.moduleWidths[i] = (short)(array[pos++] & 0xFF);
                        this.moduleHeights[i] = (short)(array[pos++] & 0xFF);
                    }
                    else {
                        this.moduleWidths[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                        this.moduleHeights[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    }
                }
                if (hasArc != 0) {
                    if (shapes == null) {
                        shapes = new short[this.moduleCount][];
                    }
                    final short[] values = new short[2];
                    values[0] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    values[1] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    shapes[i] = values;
                    ++shapeCount;
                    shapeValues += 2;
                }
                if (hasLines != 0) {
                    if (shapes == null) {
                        shapes = new short[this.moduleCount][];
                    }
                    final short[] values = new short[4];
                    values[0] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    values[1] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    values[2] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    values[3] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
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
        return pos;
    }
    
    private int readFrameModuleTable(int pos, final byte[] array) {
        final short count = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
        if (count > 0) {
            this.frameModule = new byte[count];
            if ((this.exportFlags & 0x400) != 0x0) {
                this.wideFrameX = new short[count];
                this.wideFrameY = new short[count];
            }
            else {
                this.frameX = new byte[count];
                this.frameY = new byte[count];
            }
            this.frameAttrs = new byte[count];
            if ((this.exportFlags & 0x4000) != 0x0) {
                this.framePalette = new byte[count];
            }
            for (int i = 0; i < count; ++i) {
                this.frameModule[i] = array[pos++];
                if ((this.exportFlags & 0x400) != 0x0) {
                    this.wideFrameX[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    this.wideFrameY[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                }
                else {
                    this.frameX[i] = array[pos++];
                    this.frameY[i] = array[pos++];
                }
                if ((this.exportFlags & 0x4000) != 0x0) {
                    this.framePalette[i] = array[pos++];
                }
                this.frameAttrs[i] = array[pos++];
            }
        }
        return pos;
    }
    
    private int readFrameTable(int pos, final byte[] array) {
        if ((this.exportFlags & 0x8000) != 0x0) {
            final short rectCount = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
            if ((this.exportFlags & 0x400) == 0x0) {
                this.rectData = new byte[rectCount << 2];
                System.arraycopy(array, pos, this.rectData, 0, rectCount << 2);
                pos += rectCount << 2;
            }
            else {
                this.rectDataWide = new short[rectCount << 2];
                pos = readShorts(array, pos, this.rectDataWide, 0, rectCount << 2, false);
            }
        }
        final short frameCount = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
        if (frameCount > 0) {
            this.frameModuleCount = new byte[frameCount];
            this.frameModuleStart = new short[frameCount];
            if ((this.exportFlags & 0x8000) != 0x0) {
                this.frameRectStart = new short[frameCount + 1];
            }
            short rectTotal = 0;
            for (int i = 0; i < frameCount; ++i) {
                this.frameModuleCount[i] = array[pos++];
                this.frameModuleStart[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                if ((this.exportFlags & 0x8000) != 0x0) {
                    this.frameRectStart[i] = rectTotal;
                    rectTotal += array[pos++];
                }
            }
            if ((this.exportFlags & 0x8000) != 0x0) {
                this.frameRectStart[this.frameRectStart.length - 1] = rectTotal;
            }
            if ((this.exportFlags & 0x1000) == 0x0) {
                final int boundsLength = frameCount << 2;
                if ((this.exportFlags & 0x400) == 0x0) {
                    this.frameBoundsNarrow = new byte[boundsLength];
                    for (int j = 0; j < boundsLength; ++j) {
                        this.frameBoundsNarrow[j] = array[pos++];
                    }
                }
                else {
                    this.frameBoundsWide = new short[boundsLength];
                    for (int k = 0; k < boundsLength; ++k) {
                        this.frameBoundsWide[k] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
                    }
                }
            }
        }
        return pos;
    }
    
    private int readCellTable(int pos, final byte[] array) {
        final short cellCount = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
        if (cellCount > 0) {
            this.cellFrame = new byte[cellCount];
            this.cellTicks = new byte[cellCount];
            this.cellDx = new byte[cellCount];
            this.cellDy = new byte[cellCount];
            this.cellFlags = new byte[cellCount];
            for (int i = 0; i < cellCount; ++i) {
                this.cellFrame[i] = array[pos++];
                this.cellTicks[i] = array[pos++];
                this.cellDx[i] = array[pos++];
                this.cellDy[i] = array[pos++];
                this.cellFlags[i] = array[pos++];
            }
        }
        return pos;
    }
    
    private int readAnimTable(int pos, final byte[] array) {
        final short animCount = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
        if (animCount > 0) {
            this.animCellCount = new byte[animCount];
            this.animFirstCell = new short[animCount];
            for (int i = 0; i < animCount; ++i) {
                this.animCellCount[i] = array[pos++];
                this.animFirstCell[i] = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
            }
        }
        return pos;
    }
    
    final void releaseCaches() {
        this.paletteChunks = null;
        this.cachedIndices = null;
        this.palettes = null;
        this.moduleBlob = null;
        this.moduleOffsets = null;
    }
    
    final void setModuleMap(final int mapId, final byte[] data) {
        if (this.moduleMaps[mapId] == null) {
            this.moduleMaps[mapId] = new short[this.moduleCount];
            for (int i = 0; i < this.moduleCount; ++i) {
                this.moduleMaps[mapId][i] = (short)i;
            }
        }
        if (data == null) {
            return;
        }
        int pos = 0;
        while (pos < data.length) {
            final int module = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
            final int replacement = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
            this.moduleMaps[mapId][module] = (short)replacement;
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
    
    public final int getCellTicks(final int anim, final int aframe) {
        return this.cellTicks[this.animFirstCell[anim] + aframe] & 0xFF;
    }
    
    final int getCellTransform(final int anim, final int aframe) {
        return this.cellFlags[this.animFirstCell[anim] + aframe] & 0xF;
    }
    
    public final int getAnimCellCount(final int n) {
        return this.animCellCount[n] & 0xFF;
    }
    
    private int getFrameModuleCount(final int n) {
        return this.frameModuleCount[n] & 0xFF;
    }
    
    private int getShapeType(final int n) {
        if (this.moduleTypes != null) {
            return this.moduleTypes[n];
        }
        return 0;
    }
    
    private int getModuleWidth(final int n) {
        return this.moduleWidths[n] & 0xFFFF;
    }
    
    private int getModuleHeight(final int n) {
        return this.moduleHeights[n] & 0xFFFF;
    }
    
    final int getCellDx(final int anim, final int aframe) {
        return this.cellDx[this.animFirstCell[anim] + aframe];
    }
    
    final int getCellDy(final int anim, final int aframe) {
        return this.cellDy[this.animFirstCell[anim] + aframe];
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
            return this.frameBoundsNarrow[(n << 2) + 2] & 0xFF;
        }
        return this.frameBoundsWide[(n << 2) + 2] & 0xFFFF;
    }
    
    final int getBoundsHeight(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.frameBoundsNarrow[(n << 2) + 3] & 0xFF;
        }
        return this.frameBoundsWide[(n << 2) + 3] & 0xFFFF;
    }
    
    final int getBoundsX(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.frameBoundsNarrow[n << 2];
        }
        return this.frameBoundsWide[n << 2];
    }
    
    final int getBoundsY(final int n) {
        if ((this.exportFlags & 0x400) == 0x0 && (this.renderFlags & 0x4) == 0x0) {
            return this.frameBoundsNarrow[(n << 2) + 1];
        }
        return this.frameBoundsWide[(n << 2) + 1];
    }
    
    final int getFrameModuleAt(final int frame, final int index) {
        final int part = this.frameModuleStart[frame] + index;
        final int n4 = this.frameAttrs[part] & 0xFF;
        return (this.frameModule[part] & 0xFF) | (n4 & 0xC0) << 2;
    }
    
    private int getFrameAttrAt(final int frame, final int index) {
        return this.frameAttrs[this.frameModuleStart[frame] + index] & 0xFF;
    }
    
    private int getFrameXAt(final int frame, final int index) {
        return this.getFrameX(this.frameModuleStart[frame] + index);
    }
    
    private int getFrameYAt(final int frame, final int index) {
        return this.getFrameY(this.frameModuleStart[frame] + index);
    }
    
    final int getCellFrame(final int anim, final int aframe) {
        final int cell = this.animFirstCell[anim] + aframe;
        return (this.cellFrame[cell] & 0xFF) | (this.cellFlags[cell] & 0xC0) << 2;
    }
    
    public final void measureSprite(final int[] out, final int anim, final int aframe, final int n3, final int n4, final int transform) {
        Sprite.boundsMinX = Integer.MAX_VALUE;
        Sprite.boundsMinY = Integer.MAX_VALUE;
        Sprite.boundsMaxX = Integer.MIN_VALUE;
        Sprite.boundsMaxY = Integer.MIN_VALUE;
        Sprite.boundsMode = 1;
        this.paint(null, anim, aframe, 0, 0, transform);
        Sprite.boundsMode = 0;
        out[0] = Sprite.boundsMinX;
        out[1] = Sprite.boundsMinY;
        out[2] = Sprite.boundsMaxX;
        out[3] = Sprite.boundsMaxY;
    }
    
    private void measureFrame(final int[] array, final int frame, final int n2, final int n3, final int n4) {
        this.computeBounds(array, frame, 0, 0, 0, false, true);
    }
    
    private void computeBounds(final int[] array, final int frame, final int x, final int y, final int flags, final boolean b, final boolean measure) {
        if (!measure) {
            int boundsX = this.getBoundsX(frame);
            int boundsY = this.getBoundsY(frame);
            int boundsWidth = this.getBoundsWidth(frame);
            int boundsHeight = this.getBoundsHeight(frame);
            if ((flags & 0x1) != 0x0) {
                boundsX = -boundsX - boundsWidth;
            }
            if ((flags & 0x2) != 0x0) {
                boundsY = -boundsY - boundsHeight;
            }
            if ((flags & 0x4) != 0x0) {
                final int oldX = boundsX;
                boundsX = -boundsY - boundsHeight;
                boundsY = oldX;
                final int oldWidth = boundsWidth;
                boundsWidth = boundsHeight;
                boundsHeight = oldWidth;
            }
            Sprite.boundsMinX = x + boundsX;
            Sprite.boundsMinY = y + boundsY;
            Sprite.boundsMaxX = Sprite.boundsMinX + boundsWidth;
            Sprite.boundsMaxY = Sprite.boundsMinY + boundsHeight;
        }
        else {
            Sprite.boundsMinX = Integer.MAX_VALUE;
            Sprite.boundsMinY = Integer.MAX_VALUE;
            Sprite.boundsMaxX = Integer.MIN_VALUE;
            Sprite.boundsMaxY = Integer.MIN_VALUE;
            Sprite.boundsMode = 1;
            this.drawFrame(null, frame, x, y, flags);
            Sprite.boundsMode = 0;
        }
        array[0] = Sprite.boundsMinX;
        array[1] = Sprite.boundsMinY;
        array[2] = Sprite.boundsMaxX;
        array[3] = Sprite.boundsMaxY;
    }
    
    final void getModuleBounds(final int[] array, final int module, final int n2, final int n3, final int flags) {
        array[0] = 0;
        array[1] = 0;
        array[2] = 0;
        array[3] = 0;
        if ((flags & 0x4) == 0x0) {
            array[2] += this.getModuleWidth(module);
            array[3] += this.getModuleHeight(module);
            return;
        }
        array[2] += this.getModuleHeight(module);
        array[3] += this.getModuleWidth(module);
    }
    
    final void getCellBounds(final int[] array, final int anim, final int aframe, final int n3, final int n4, final int flags) {
        int transform = this.cellFlags[this.animFirstCell[anim] + aframe] & 0xF;
        if ((flags & 0x1) != 0x0) {
            transform = Sprite.rotateTableA[transform & 0x7] | (transform & ~0x7);
        }
        if ((flags & 0x2) != 0x0) {
            transform = Sprite.rotateTableB[transform & 0x7] | (transform & ~0x7);
        }
        if ((flags & 0x4) != 0x0) {
            transform = Sprite.rotateTableC[transform & 0x7] | (transform & ~0x7);
        }
        final int frame = this.getCellFrame(anim, aframe);
        int dx = this.getCellDx(anim, aframe);
        int dy = this.getCellDy(anim, aframe);
        if ((flags & 0x1) != 0x0) {
            dx = -dx;
        }
        if ((flags & 0x2) != 0x0) {
            dy = -dy;
        }
        if ((flags & 0x4) != 0x0) {
            final int tmp = dx;
            dx = -dy;
            dy = tmp;
        }
        this.computeBounds(array, frame, dx + 0, dy + 0, transform, false, false);
    }
    
    private int getPaletteGroup(final int n) {
        if (this.modulePaletteGroup == null) {
            return 0;
        }
        return this.modulePaletteGroup[n];
    }
    
    private Object getPaletteData(final int group, final int palette) {
        if (palette >= 0 && palette < this.paletteCount) {
            if ((this.exportFlags & 0x20000000) != 0x0) {
                if (this.paletteChunks != null) {
                    final int paletteSize = this.paletteSizes[0];
                    int pos = palette * (paletteSize * 3 + 4 + (paletteSize + 4));
                    final int[] colors = new int[paletteSize];
                    for (int i = 0; i < paletteSize; ++i) {
                        colors[i] = (this.paletteChunks[pos] & 0xFF) << 16 | (this.paletteChunks[pos + 1] & 0xFF) << 8 | (this.paletteChunks[pos + 2] & 0xFF);
                        pos += 3;
                    }
                    pos += 4;
                    for (int j = 0; j < paletteSize; ++j) {
                        colors[j] |= (this.paletteChunks[pos++] & 0xFF) << 24;
                    }
                    return colors;
                }
                return null;
            }
            if (this.palettes != null && palette < this.palettes[group].length) {
                return this.palettes[group][palette];
            }
        }
        return null;
    }
    
    final int getAnimCount() {
        if (this.animCellCount == null) {
            return 0;
        }
        return this.animCellCount.length;
    }
    
    final int getFrameCount() {
        if (this.frameModuleCount == null) {
            return 0;
        }
        return this.frameModuleCount.length;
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
    
    public final int[] getHotspots(final int frame, final int moduleFilter, final int[] out) {
        final int count = this.getFrameModuleCount(frame);
        int hotspotCount = 0;
        for (int i = 0; i < count; ++i) {
            final int module = this.getFrameModuleAt(frame, i);
            final int attrs = this.getFrameAttrAt(frame, i);
            if ((attrs & 0x10) == 0x0 && this.getShapeType(module) == 5) {
                if (moduleFilter != -1 && moduleFilter != module) {
                    continue;
                }
                ++hotspotCount;
            }
        }
        if (hotspotCount > 0) {
            int pos = 0;
            int[] result = out;
            final int size = hotspotCount << 1;
            if (result == null || result.length < size) {
                result = new int[size];
            }
            for (int j = 0; j < count; ++j) {
                final int module = this.getFrameModuleAt(frame, j);
                final int attrs = this.getFrameAttrAt(frame, j);
                if ((attrs & 0x10) == 0x0 && this.getShapeType(module) == 5) {
                    if (moduleFilter != -1 && moduleFilter != module) {
                        continue;
                    }
                    result[pos] = this.getFrameXAt(frame, j);
                    result[pos + 1] = this.getFrameYAt(frame, j);
                    pos += 2;
                }
            }
            return result;
        }
        return null;
    }
    
    final int getFrameRectCount(final int n) {
        if (this.frameRectStart != null) {
            return this.frameRectStart[n + 1] - this.frameRectStart[n];
        }
        return 0;
    }
    
    final void getFrameRect(final int frame, final int rect, final int[] out, final int flags) {
        if (this.frameRectStart != null && out != null) {
            final short rectStart = this.frameRectStart[frame];
            final short rectEnd = this.frameRectStart[frame + 1];
            final int span = rectEnd - rectStart;
            if (span > 0 && rect < span) {
                final int pos = rectStart + rect << 2;
                if ((this.exportFlags & 0x400) != 0x0) {
                    if (this.rectDataWide != null) {
                        out[0] = this.rectDataWide[pos];
                        out[1] = this.rectDataWide[pos + 1];
                        out[2] = (this.rectDataWide[pos + 2] & 0xFFFF);
                        out[3] = (this.rectDataWide[pos + 3] & 0xFFFF);
                    }
                }
                else if (this.rectData != null) {
                    out[0] = this.rectData[pos];
                    out[1] = this.rectData[pos + 1];
                    out[2] = (this.rectData[pos + 2] & 0xFF);
                    out[3] = (this.rectData[pos + 3] & 0xFF);
                }
                if ((flags & 0x1) != 0x0) {
                    out[0] = -out[0] - out[2];
                }
                if ((flags & 0x2) != 0x0) {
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
    
    final void getCellPosition(final int anim, final int aframe, final int rect, final int[] out, final int flags) {
        this.fillCellPosition(anim, aframe, rect, out, flags, false);
    }
    
    final void fillCellPosition(final int anim, final int aframe, final int rect, final int[] out, final int flags, final boolean addOffset) {
        final int cell = this.animFirstCell[anim] + aframe;
        final int frame = (this.cellFrame[cell] & 0xFF) | (this.cellFlags[cell] & 0xC0) << 2;
        this.getFrameRect(frame, rect, out, flags ^ (this.cellFlags[cell] & 0xF));
        if (addOffset) {
            out[0] += this.cellDx[cell];
            out[1] += this.cellDy[cell];
        }
    }
    
    public static int[] getTempPixels(final int[] array) {
        if (array != null && array == Sprite.tempPixels) {
            if (array != null && array == Sprite.spareTempPixels) {
                GraphicsUtil.warn();
                return null;
            }
            if (Sprite.fallbackBuffer != null && array != Sprite.fallbackBuffer && Sprite.spareTempPixels == null) {
                return Sprite.fallbackBuffer;
            }
            if (Sprite.spareTempPixels == null) {
                Sprite.spareTempPixels = new int[30000];
            }
            return Sprite.spareTempPixels;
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
    
    final void setFramePalettesIgnored(final boolean b) {
        if (b) {
            this.renderFlags |= 0x10;
            return;
        }
        this.renderFlags &= ~0x10;
    }
    
    private void storePalette(final int group, final int palette, final int[] colors) {
        if ((this.exportFlags & 0x20000000) != 0x0) {
            if (palette >= this.paletteCount) {
                GraphicsUtil.error();
            }
            final int paletteSize = this.paletteSizes[0];
            final int plteSize = paletteSize * 3 + 4;
            final int trnsSize = paletteSize + 4;
            final int stride = plteSize + trnsSize;
            int colorPos = palette * stride;
            int alphaPos = colorPos + plteSize;
            for (int i = 0; i < paletteSize; ++i) {
                this.paletteChunks[alphaPos++] = (byte)(colors[i] >>> 24);
                this.paletteChunks[colorPos++] = (byte)(colors[i] >> 16);
                this.paletteChunks[colorPos++] = (byte)(colors[i] >> 8);
                this.paletteChunks[colorPos++] = (byte)colors[i];
            }
            final int plteStart = crc32(Sprite.PLTE_TYPE, 0, 4, 0);
            final int plteCrc = crc32(this.paletteChunks, palette * stride, plteSize - 4, plteStart);
            int plteCrcPos = palette * stride + plteSize - 4;
            this.paletteChunks[plteCrcPos++] = (byte)(plteCrc >>> 24);
            this.paletteChunks[plteCrcPos++] = (byte)(plteCrc >> 16);
            this.paletteChunks[plteCrcPos++] = (byte)(plteCrc >> 8);
            this.paletteChunks[plteCrcPos] = (byte)plteCrc;
            final int trnsStart = crc32(Sprite.TRNS_TYPE, 0, 4, 0);
            final int trnsCrc = crc32(this.paletteChunks, palette * stride + plteSize, trnsSize - 4, trnsStart);
            int trnsCrcPos = (palette + 1) * stride - 4;
            this.paletteChunks[trnsCrcPos++] = (byte)(trnsCrc >>> 24);
            this.paletteChunks[trnsCrcPos++] = (byte)(trnsCrc >> 16);
            this.paletteChunks[trnsCrcPos++] = (byte)(trnsCrc >> 8);
            this.paletteChunks[trnsCrcPos] = (byte)trnsCrc;
            return;
        }
        if (this.palettes == null) {
            GraphicsUtil.error();
        }
        if (palette < 0) {
            GraphicsUtil.error();
        }
        if (palette >= this.palettes[group].length) {
            GraphicsUtil.error();
        }
        this.palettes[group][palette] = colors;
    }
    
    private static boolean isVisible(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final int clipX = GraphicsUtil.getClipX(graphics);
        final int clipY = GraphicsUtil.getClipY(graphics);
        final int clipWidth = GraphicsUtil.getClipWidth(graphics);
        final int clipHeight = GraphicsUtil.getClipHeight(graphics);
        return x + width >= clipX && y + height >= clipY && x < clipX + clipWidth && y < clipY + clipHeight;
    }
    
    public static final void setAnchor(final int x, final int y) {
        Sprite.anchorX = x;
        Sprite.anchorY = y;
    }
    
    public final void paint(final Graphics graphics, final int anim, final int aframe, final int x, final int y, final int transform) {
        this.paintTransformed(graphics, anim, aframe, x, y, transform, 0, 0);
    }
    
    public final void paintTransformed(final Graphics graphics, final int anim, final int aframe, final int x, final int y, final int transform, final int n6, final int n7) {
        final int cell = this.animFirstCell[anim] + aframe;
        final int frame = (this.cellFrame[cell] & 0xFF) | (this.cellFlags[cell] & 0xC0) << 2;
        int dx = this.cellDx[cell];
        int dy = this.cellDy[cell];
        int flags = this.cellFlags[cell] & 0xF;
        if ((transform & 0x1) != 0x0) {
            flags = Sprite.rotateTableA[flags & 0x7] | (flags & ~0x7);
            dx = -dx;
        }
        if ((transform & 0x2) != 0x0) {
            flags = Sprite.rotateTableB[flags & 0x7] | (flags & ~0x7);
            dy = -dy;
        }
        if ((transform & 0x4) != 0x0) {
            flags = Sprite.rotateTableC[flags & 0x7] | (flags & ~0x7);
            final int tmp = dx;
            dx = -dy;
            dy = tmp;
        }
        this.paintFrame(graphics, frame, x + dx, y + dy, flags, 0, 0);
    }
    
    public final void drawFrame(final Graphics graphics, final int frame, final int x, final int y, final int flags) {
        this.paintFrame(graphics, frame, x, y, flags, 0, 0);
    }
    
    public final void paintFrame(final Graphics graphics, final int frame, final int posX, final int posY, final int flags, final int n5, final int n6) {
        this.renderFrame(graphics, frame, posX, posY, flags, n5, n6);
    }
    
    final void renderFrame(final Graphics graphics, final int frame, final int posX, final int posY, final int flags, final int n5, final int n6) {
        int partCount = -1;
        if (Sprite.boundsMode == 0) {
            final int activePalette = this.activePalette;
            final int mapSlot = this.mapIndex + 1;
            if (this.frameImages != null && this.frameImages[activePalette] != null && mapSlot >= this.frameImages[activePalette].length) {
                GraphicsUtil.error();
            }
            final boolean cached = (this.frameImages != null && this.frameImages[activePalette] != null && this.frameImages[activePalette][mapSlot][frame] != null) || (this.cacheInts != null && this.cacheInts[activePalette] != null && this.cacheInts[activePalette][frame] != null) || (this.frameIndexBytes != null && this.frameIndexBytes[activePalette] != null && this.frameIndexBytes[activePalette][frame] != null);
            if (cached) {
                boolean drawn = false;
                final int boundsWidth = this.getBoundsWidth(frame);
                final int boundsHeight = this.getBoundsHeight(frame);
                int boundsX = this.getBoundsX(frame);
                int boundsY = this.getBoundsY(frame);
                if ((flags & 0x4) != 0x0) {
                    final int tmp = boundsX;
                    boundsX = boundsY;
                    boundsY = tmp;
                }
                if ((flags & 0x1) != 0x0) {
                    boundsX = -boundsX - boundsWidth;
                }
                if ((flags & 0x2) != 0x0) {
                    boundsY = -boundsY - boundsHeight;
                }
                if ((flags & 0x4) != 0x0) {
                    final int tmp = boundsX;
                    boundsX = -boundsY - boundsHeight;
                    boundsY = tmp;
                }
                final int x = posX + boundsX;
                final int y = posY + boundsY;
                if (GraphicsUtil.shouldClip(graphics) && !isVisible(graphics, x, y, boundsWidth, boundsHeight)) {
                    drawn = true;
                }
                else if ((this.renderFlags & 0x1) != 0x0) {
                    final int[] cells = this.getCachedFrameRgb(frame);
                    if (cells != null) {
                        if (GraphicsUtil.getTransformMode() == 0 || !this.drawCached(graphics, cells, null, x, y, boundsWidth, boundsHeight, flags)) {
                            GraphicsUtil.drawRgb(graphics, cells, 0, boundsWidth, x, y, boundsWidth, boundsHeight, true, true, flags, this.overrideIndex, false);
                        }
                        drawn = true;
                    }
                    else {
                        final Image frameImage = this.getFrameImage(frame, this.activePalette);
                        if (frameImage != null) {
                            if (GraphicsUtil.getTransformMode() != 0 && this.drawCached(graphics, null, frameImage, x, y, boundsWidth, boundsHeight, flags)) {
                                drawn = true;
                            }
                            else if (flags == 0) {
                                graphics.drawImage(frameImage, x, y, 0);
                                drawn = true;
                            }
                            else {
                                graphics.drawRegion(frameImage, 0, 0, boundsWidth, boundsHeight, Sprite.transformTable[flags & 0x7], x, y, 0);
                                drawn = true;
                            }
                        }
                    }
                }
                else {
                    final Image frameImage = this.getFrameImage(frame, this.activePalette);
                    if (frameImage != null) {
                        if (GraphicsUtil.getTransformMode() == 0 || !this.drawCached(graphics, null, frameImage, x, y, boundsWidth, boundsHeight, flags)) {
                            if (flags == 0) {
                                graphics.drawImage(frameImage, x, y, 0);
                            }
                            else {
                                graphics.drawRegion(frameImage, 0, 0, boundsWidth, boundsHeight, Sprite.transformTable[flags & 0x7], x, y, 0);
                            }
                        }
                        drawn = true;
                    }
                    else {
                        final int[] cells = this.getCachedFrameRgb(frame);
                        if (cells != null) {
                            if (GraphicsUtil.getTransformMode() == 0 || !this.drawCached(graphics, cells, null, x, y, boundsWidth, boundsHeight, flags)) {
                                GraphicsUtil.drawRgb(graphics, cells, 0, boundsWidth, x, y, boundsWidth, boundsHeight, true, true, flags);
                            }
                            drawn = true;
                        }
                    }
                }
                if (!drawn) {
                    partCount = this.getFrameModuleCount(frame);
                }
            }
            else {
                partCount = this.getFrameModuleCount(frame);
            }
        }
        else {
            partCount = this.getFrameModuleCount(frame);
        }
        if (partCount > 0) {
            for (int i = 0; i < partCount; ++i) {
                final int part = this.frameModuleStart[frame] + i;
                int attrs = this.frameAttrs[part] & 0xFF;
                int module = (this.frameModule[part] & 0xFF) | (attrs & 0xC0) << 2;
                if ((this.exportFlags & 0x4000) != 0x0 && (this.renderFlags & 0x10) == 0x0) {
                    this.activePalette = (this.framePalette[part] & 0xFF);
                }
                final int originalModule = module;
                if ((attrs & 0x10) == 0x0 && this.mapIndex >= 0) {
                    module = this.moduleMaps[this.mapIndex][module];
                }
                int width = 0;
                int height = 0;
                if ((attrs & 0x10) == 0x0) {
                    width = this.getModuleWidth(module);
                    height = this.getModuleHeight(module);
                }
                final int moduleWidth = width;
                final int moduleHeight = height;
                int px = this.getFrameX(part);
                int py = this.getFrameY(part);
                if ((attrs & 0x4) != 0x0) {
                    final int tmp = width;
                    width = height;
                    height = tmp;
                }
                if ((flags & 0x1) != 0x0) {
                    attrs = Sprite.rotateTableA[attrs & 0x7] | (attrs & ~0x7);
                    px = -px - width;
                }
                if ((flags & 0x2) != 0x0) {
                    attrs = Sprite.rotateTableB[attrs & 0x7] | (attrs & ~0x7);
                    py = -py - height;
                }
                if ((flags & 0x4) != 0x0) {
                    attrs = Sprite.rotateTableC[attrs & 0x7] | (attrs & ~0x7);
                    final int tmp = px;
                    px = -py - height;
                    py = tmp;
                }
                final int drawX = posX + px;
                final int drawY = posY + py;
                if ((attrs & 0x10) != 0x0) {
                    this.paintFrame(graphics, module, drawX, drawY, attrs & 0xF, n5, n6);
                }
                else {
                    this.drawScaled(graphics, originalModule, drawX, drawY, attrs & 0xF, moduleWidth, moduleHeight);
                }
            }
        }
    }
    
    private boolean drawCached(final Graphics graphics, final int[] pixels, final Image image, final int x, final int y, final int width, final int height, final int flags) {
        int[] result;
        if (pixels != null && image == null) {
            result = GraphicsUtil.prepareTransformed(graphics, pixels, x, y, width, height, flags, this.hasAlpha, this.hasFullAlpha);
        }
        else {
            if (image == null || pixels != null) {
                return false;
            }
            result = GraphicsUtil.prepareTransformed(graphics, image, x, y, width, height, flags, this.hasAlpha, this.hasFullAlpha);
        }
        if (result != null) {
            GraphicsUtil.drawRgb(graphics, result, 0, GraphicsUtil.transformedWidth, x, y, GraphicsUtil.transformedWidth, GraphicsUtil.transformedHeight, GraphicsUtil.transformedHasAlpha, true, 0, -1, false);
        }
        return true;
    }
    
    private int readPalettes(int pos, final byte[] array, final int n2, final int n3) {
        if ((this.exportFlags & 0x1000000) != 0x0) {
            if (pos >= array.length) {
                return pos;
            }
            final short pixelFormat = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
            byte paletteGroups = 1;
            if ((this.exportFlags & 0x40000000) != 0x0) {
                paletteGroups = array[pos++];
            }
            if (this.paletteSizes == null) {
                this.paletteSizes = new int[paletteGroups];
            }
            for (int i = 0; i < paletteGroups; ++i) {
                final int count = array[pos++] & 0xFF;
                if (this.paletteCount != count && i > 0) {
                    GraphicsUtil.error();
                }
                this.paletteCount = count;
                if (this.paletteCount > 16) {
                    GraphicsUtil.error();
                }
                int paletteSize;
                if ((paletteSize = (array[pos++] & 0xFF)) == 0) {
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
                            final int color = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8) + ((array[pos++] & 0xFF) << 16) + ((array[pos++] & 0xFF) << 24);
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
                            final short packed = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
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
                            final int packed = array[pos++] & 0xFF;
                            int alpha = -16777216;
                            if (packed == 192) {
                                alpha = 0;
                                this.hasAlpha = true;
                            }
                            palette[m] = alpha | (packed & 0xE0) << 16 | (packed & 0x1C) << 11 | (packed & 0x3) << 6;
                        }
                    }
                    else {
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
            this.encodingFormat = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8));
            if (this.encodingFormat == -23978 || this.encodingFormat == -23198) {
                this.hasAlpha = true;
                this.hasFullAlpha = true;
            }
            if (this.encodingFormat == 25840 || this.encodingFormat == -22976) {
                if (this.indexMask == null) {
                    this.indexMask = new int[paletteGroups];
                    this.indexBits = new int[paletteGroups];
                }
                for (int g = 0; g < paletteGroups; ++g) {
                    int shift = this.paletteSizes[g] - 1;
                    this.indexMask[g] = 1;
                    this.indexBits[g] = 0;
                    while (shift != 0) {
                        shift >>= 1;
                        this.indexMask[g] <<= 1;
                        ++this.indexBits[g];
                    }
                    --this.indexMask[g];
                }
            }
            if (this.moduleCount > 0) {
                this.moduleOffsets = new int[this.moduleCount];
                int total = 0;
                final int start = pos;
                for (int module = 0; module < this.moduleCount; ++module) {
                    int size;
                    if ((this.exportFlags & 0x80) != 0x0) {
                        size = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8) + ((array[pos++] & 0xFF) << 16) + ((array[pos++] & 0xFF) << 24);
                    }
                    else if ((size = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8))) < 0) {
                        GraphicsUtil.error();
                    }
                    this.moduleOffsets[module] = total;
                    total += size;
                    pos += size;
                }
                pos = start;
                this.moduleBlob = new byte[total];
                for (int module = 0; module < this.moduleCount; ++module) {
                    int size;
                    if ((this.exportFlags & 0x80) != 0x0) {
                        size = (array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8) + ((array[pos++] & 0xFF) << 16) + ((array[pos++] & 0xFF) << 24);
                    }
                    else if ((size = (short)((array[pos++] & 0xFF) + ((array[pos++] & 0xFF) << 8))) < 0) {
                        GraphicsUtil.error();
                    }
                    System.arraycopy(array, pos, this.moduleBlob, this.getModuleOffset(module), size);
                    pos += size;
                }
            }
        }
        return pos;
    }
    
    private int readPaletteBlobs(int offset, final byte[] array, final int n2) {
        if ((this.exportFlags & 0x20000000) != 0x0) {
            if ((this.exportFlags & 0x40000000) != 0x0) {
                this.paletteGroupCount = array[offset++];
                this.paletteBlobs = new byte[this.paletteGroupCount][];
                this.groupPaletteChunks = new byte[this.paletteGroupCount][];
            }
            else {
                this.paletteGroupCount = 1;
            }
            this.paletteSizes = new int[this.paletteGroupCount];
            for (int i = 0; i < this.paletteGroupCount; ++i) {
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    offset += 4;
                }
                int size;
                if ((this.exportFlags & 0x80) != 0x0) {
                    size = (array[offset++] & 0xFF) + ((array[offset++] & 0xFF) << 8) + ((array[offset++] & 0xFF) << 16) + ((array[offset++] & 0xFF) << 24);
                }
                else if ((size = (short)((array[offset++] & 0xFF) + ((array[offset++] & 0xFF) << 8))) < 0) {
                    GraphicsUtil.error();
                }
                int pos;
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    this.paletteBlobs[i] = new byte[size];
                    System.arraycopy(array, offset, this.paletteBlobs[i], 0, size);
                    pos = offset + size;
                }
                else {
                    this.moduleBlob = new byte[size];
                    System.arraycopy(array, offset, this.moduleBlob, 0, size);
                    pos = offset + size;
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
                    this.groupPaletteChunks[i] = new byte[this.paletteCount * stride];
                    System.arraycopy(this.paletteBlobs[i], 41, this.groupPaletteChunks[i], 0, plteSize);
                    System.arraycopy(this.paletteBlobs[i], plteSize + 41 + 8, this.groupPaletteChunks[i], plteSize, trnsSize);
                    System.arraycopy(array, pos, this.groupPaletteChunks[i], stride, (this.paletteCount - 1) * stride);
                    offset = pos + (this.paletteCount - 1) * stride;
                }
                else {
                    if ((paletteSize = (array[pos++] & 0xFF)) == 0) {
                        paletteSize = 256;
                    }
                    final int plteSize = paletteSize * 3 + 4;
                    final int trnsSize = paletteSize + 4;
                    final int stride = plteSize + trnsSize;
                    this.paletteChunks = new byte[this.paletteCount * stride];
                    System.arraycopy(this.moduleBlob, 41, this.paletteChunks, 0, plteSize);
                    System.arraycopy(this.moduleBlob, plteSize + 41 + 8, this.paletteChunks, plteSize, trnsSize);
                    System.arraycopy(array, pos, this.paletteChunks, stride, (this.paletteCount - 1) * stride);
                    offset = pos + (this.paletteCount - 1) * stride;
                    int alphaPos = plteSize;
                    for (int j = 0; j < this.paletteCount; ++j) {
                        for (int k = 0; k < paletteSize; ++k) {
                            final int alpha = this.paletteChunks[alphaPos] & 0xFF;
                            if (alpha != 255) {
                                this.hasAlpha = true;
                                if (alpha != 0) {
                                    this.hasFullAlpha = true;
                                }
                            }
                            ++alphaPos;
                        }
                        alphaPos += plteSize + 4;
                    }
                }
                this.paletteSizes[i] = paletteSize;
            }
        }
        return offset;
    }
    
    public final void cacheFrames(final int palette, final int firstModule, int lastModule, final int copyFrom) {
        this.ensureCacheSlots(palette);
        if (this.moduleCount == 0) {
            return;
        }
        if (lastModule == -1) {
            lastModule = this.moduleCount - 1;
        }
        if ((this.exportFlags & 0x1000008) != 0x0) {
            if (copyFrom >= 0) {
                for (int i = firstModule; i <= lastModule; ++i) {
                    if ((this.renderFlags & 0x1) != 0x0) {
                        this.paletteCacheInt[palette][i] = this.paletteCacheInt[copyFrom][i];
                    }
                    else {
                        this.imageCache[palette][i] = this.imageCache[copyFrom][i];
                    }
                }
            }
            else {
                final int activePalette = this.activePalette;
                this.activePalette = palette;
                for (int j = firstModule; j <= lastModule; ++j) {
                    if (this.getShapeType(j) == 0) {
                        int width = this.getModuleWidth(j);
                        int height = this.getModuleHeight(j);
                        int[] array;
                        if (width > 0 && height > 0 && (array = this.getModulePixels(j)) != null) {
                            if (GraphicsUtil.getTransformMode() != 0) {
                                array = GraphicsUtil.transformRgb(null, array, 0, 0, width, height, 0, this.hasAlpha, this.hasFullAlpha, false);
                                width = GraphicsUtil.lastRgbWidth;
                                height = GraphicsUtil.lastRgbHeight;
                            }
                            this.storeCache(array, width, height, palette, j);
                        }
                    }
                }
                this.activePalette = activePalette;
            }
        }
        if ((this.exportFlags & 0x20000000) != 0x0) {
            try {
                if ((this.renderFlags & 0x1) != 0x0) {
                    if (this.paletteCacheInt[palette] == null) {
                        this.paletteCacheInt[palette] = new int[1][];
                    }
                }
                else if (this.imageCache[palette] == null) {
                    if ((this.exportFlags & 0x40000000) != 0x0) {
                        this.imageCache[palette] = new Image[this.paletteGroupCount];
                    }
                    else {
                        this.imageCache[palette] = new Image[1];
                    }
                }
                final byte[] moduleBlob = this.moduleBlob;
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    for (int k = 0; k < this.paletteGroupCount; ++k) {
                        final int plteSize = this.paletteSizes[k] * 3 + 4;
                        final int trnsSize = this.paletteSizes[k] + 4;
                        System.arraycopy(this.groupPaletteChunks[k], palette * (plteSize + trnsSize), this.paletteBlobs[k], 41, plteSize);
                        System.arraycopy(this.groupPaletteChunks[k], palette * (plteSize + trnsSize) + plteSize, this.paletteBlobs[k], plteSize + 41 + 8, trnsSize);
                    }
                }
                else {
                    final int plteSize = this.paletteSizes[0] * 3 + 4;
                    final int trnsSize = this.paletteSizes[0] + 4;
                    System.arraycopy(this.paletteChunks, palette * (plteSize + trnsSize), moduleBlob, 41, plteSize);
                    System.arraycopy(this.paletteChunks, palette * (plteSize + trnsSize) + plteSize, moduleBlob, plteSize + 41 + 8, trnsSize);
                }
                if ((this.renderFlags & 0x1) != 0x0) {
                    final Image png = GraphicsUtil.createImage(moduleBlob, 0, moduleBlob.length);
                    this.paletteCacheInt[palette][0] = new int[png.getWidth() * png.getHeight()];
                    GraphicsUtil.getRgb(png, this.paletteCacheInt[palette][0], 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
                    return;
                }
                if ((this.exportFlags & 0x40000000) != 0x0) {
                    for (int l = 0; l < this.paletteGroupCount; ++l) {
                        this.imageCache[palette][l] = GraphicsUtil.createImage(this.paletteBlobs[l], 0, this.paletteBlobs[l].length);
                    }
                    return;
                }
                this.imageCache[palette][0] = GraphicsUtil.createImage(moduleBlob, 0, moduleBlob.length);
            }
            catch (Exception ex) {
                GraphicsUtil.warn();
            }
        }
    }
    
    private void storeCache(final int[] pixels, final int width, final int height, final int palette, final int module) {
        final int size = width * height;
        if ((this.renderFlags & 0x1) != 0x0) {
            if (this.paletteCacheInt[palette][module] == null || this.paletteCacheInt[palette][module].length != size) {
                this.paletteCacheInt[palette][module] = new int[size];
            }
            System.arraycopy(pixels, 0, this.paletteCacheInt[palette][module], 0, size);
            return;
        }
        boolean alpha = false;
        for (int i = 0; i < size; ++i) {
            if ((pixels[i] & ~0xFFFFFF) != -16777216) {
                alpha = true;
                break;
            }
        }
        this.imageCache[palette][module] = GraphicsUtil.createRgbImage(pixels, width, height, alpha);
    }
    
    private void ensureCacheSlots(final int palette) {
        if ((this.renderFlags & 0x1) != 0x0) {
            if (this.paletteCacheInt == null) {
                this.paletteCacheInt = new int[this.paletteCount][][];
            }
            if (this.paletteCacheInt[palette] == null) {
                this.paletteCacheInt[palette] = new int[this.moduleCount][];
            }
        }
        else {
            if (this.imageCache == null) {
                this.imageCache = new Image[this.paletteCount][];
            }
            if (this.imageCache[palette] == null) {
                this.imageCache[palette] = new Image[this.moduleCount];
            }
        }
    }
    
    private int findShape(final int module) {
        if (this.shapeIndex != null) {
            for (int i = 0; i < this.shapeIndex.length; i += 2) {
                if (this.shapeIndex[i] == module) {
                    return this.shapeIndex[i + 1];
                }
            }
        }
        return -1;
    }
    
    public final void drawAt(final Graphics graphics, final int module, final int x, final int y, final int flags) {
        Sprite.tempBounds[0] = this.getModuleWidth(module);
        Sprite.tempBounds[1] = this.getModuleHeight(module);
        this.drawModule(graphics, module, x, y, flags, Sprite.tempBounds);
    }
    
    public final void drawScaled(final Graphics graphics, final int module, final int x, final int y, final int flags, final int width, final int height) {
        Sprite.tempBounds[0] = width;
        Sprite.tempBounds[1] = height;
        this.drawModule(graphics, module, x, y, flags, Sprite.tempBounds);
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
            final int oldWidth = width;
            width = height;
            height = oldWidth;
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
                            final int oldX1 = x1;
                            x1 = -y1;
                            y1 = oldX1;
                            final int oldX2 = x2;
                            x2 = -y2;
                            y2 = oldX2;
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
                        final int oldLineX1 = lineX1;
                        lineX1 = lineX2;
                        lineX2 = oldLineX1;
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
                        if ((flags & 0x1) != 0x0 && direction < 2) {
                            final int oldColor = colorFrom;
                            colorFrom = colorTo;
                            colorTo = oldColor;
                        }
                        if ((flags & 0x2) != 0x0 && direction > 1) {
                            final int oldColor = colorFrom;
                            colorFrom = colorTo;
                            colorTo = oldColor;
                        }
                        int anchor;
                        if (direction == 0) {
                            anchor = Graphics.LEFT;
                        }
                        else if (direction == 1) {
                            anchor = Graphics.RIGHT;
                        }
                        else if (direction == 2) {
                            anchor = Graphics.TOP;
                        }
                        else {
                            anchor = Graphics.BOTTOM;
                        }
                        if ((flags & 0x4) != 0x0) {
                            if (anchor == Graphics.LEFT) {
                                anchor = Graphics.TOP;
                            }
                            else if (anchor == Graphics.RIGHT) {
                                anchor = Graphics.BOTTOM;
                            }
                            else if (anchor == Graphics.TOP) {
                                anchor = Graphics.RIGHT;
                            }
                            else if (anchor == Graphics.BOTTOM) {
                                anchor = Graphics.LEFT;
                            }
                        }
                        GraphicsUtil.fillGradientRect(graphics, x, y, width, height, colorFrom, colorTo, anchor);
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
                    final int oldWidth = width;
                    width = height;
                    height = oldWidth;
                }
                if ((this.exportFlags & 0x20000000) != 0x0) {
                    if ((this.renderFlags & 0x1) != 0x0) {
                        if (this.paletteCacheInt == null || this.paletteCacheInt[this.activePalette] == null) {
                            this.cacheFrames(this.activePalette, 0, 0, 0);
                        }
                        if (this.hasImageData(this.paletteCacheInt[this.activePalette][0], x, y, width, height, 0, 0, 0)) {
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
                        final int mask = this.getPaletteGroup(module);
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
                        else if (this.hasImageData(image, x, y, width, height, Sprite.transformTable[flags & 0x7], srcX, srcY)) {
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
                                final int count = this.getModuleWidth(m) * this.getModuleHeight(m);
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
                            final int mask = this.getPaletteGroup(module);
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
                        final int mask = this.getPaletteGroup(module);
                        final int[] palette = (int[])this.getPaletteData(mask, this.activePalette);
                        final byte[] indices = this.indexCache[module];
                        int k = indices.length;
                        while (--k >= 0) {
                            pixels[k] = palette[indices[k] & 0xFF];
                        }
                    }
                    if (this.hasImageData(pixels, x, y, width, height, flags, 0, 0)) {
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
                        if (this.hasImageData(created, x, y, width, height, Sprite.transformTable[flags & 0x7], 0, 0)) {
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
                if (this.hasImageData(image, x, y, sizeW, sizeH, Sprite.transformTable[flags & 0x7], 0, 0)) {
                    if (Sprite.transformTable[flags & 0x7] == 0) {
                        graphics.drawImage(image, x, y, 0);
                        return;
                    }
                    graphics.drawRegion(image, 0, 0, sizeW, sizeH, Sprite.transformTable[flags & 0x7], x, y, 0);
                }
            }
        }
    }
    
    private static int crc32(final byte[] array, int offset, int length, final int seed) {
        int crc = ~seed;
        while (length-- != 0) {
            crc = Sprite.crcTable[(crc ^ array[offset++]) & 0xFF] ^ crc >>> 8;
        }
        return ~crc;
    }
    
    private final void storeCacheEntry(final int module, final Object imageData) {
        if (this.cacheSlot >= 0) {
            if ((this.renderFlags & 0x1) != 0x0) {
                if (this.paletteCacheInt[this.activePalette][module] != null) {
                    return;
                }
            }
            else if (this.imageCache[this.activePalette][module] != null) {
                return;
            }
            // The shared cache tables are never allocated, so this path throws a NullPointerException.
            final int entry = ((int[])null)[this.cacheSlot];
            final short previous = ((short[])null)[entry];
            final short key = (short)((module & 0x3FF) + (this.activePalette << 10));
            ((short[])null)[entry] = key;
            ((Object[])null)[entry] = this;
            ((int[])null)[this.cacheSlot] = (((int[])null)[this.cacheSlot] + 1) % ((int[])null)[this.cacheSlot];
            if ((this.renderFlags & 0x1) != 0x0) {
                if (this.paletteCacheInt[this.activePalette][module] == null || this.paletteCacheInt[this.activePalette][module].length != 0) {
                    this.paletteCacheInt[this.activePalette][module] = new int[0];
                }
                System.arraycopy((int[])imageData, 0, this.paletteCacheInt[this.activePalette][module], 0, 0);
                return;
            }
            this.imageCache[this.activePalette][module] = (Image)imageData;
        }
    }
    
    final void buildCacheFrames(final int palette, final int firstFrame, final int endFrame) {
        final int cacheMode = 0;
        if (firstFrame < 0) {
            GraphicsUtil.error();
        }
        if (palette < 0) {
            GraphicsUtil.error();
        }
        if (palette >= this.paletteCount) {
            GraphicsUtil.error();
        }
        final int frameCount = this.getFrameCount();
        int last = endFrame;
        if (last == -1 || last >= frameCount) {
            last = frameCount - 1;
        }
        if ((this.renderFlags & 0x1) != 0x0) {
            if (cacheMode == 0) {
                if (this.cacheInts == null) {
                    this.cacheInts = new int[this.paletteCount][][];
                }
                if (this.cacheInts[palette] == null) {
                    this.cacheInts[palette] = new int[frameCount][];
                }
                for (int i = firstFrame; i <= last; ++i) {
                    this.cacheInts[palette][i] = this.renderFrameRgb(i, palette, 0);
                }
                return;
            }
            if (this.frameIndexBytes == null) {
                this.frameIndexBytes = new byte[this.paletteCount][][];
            }
            if (this.frameIndexBytes[palette] == null) {
                this.frameIndexBytes[palette] = new byte[frameCount][];
            }
            for (int j = firstFrame; j <= last; ++j) {
                this.frameIndexBytes[palette][j] = this.renderFrameIndices(j, palette, null, 2);
            }
            return;
        }
        if (this.frameImages == null) {
            this.frameImages = new Image[this.paletteCount][][];
        }
        final int mapSlot = this.mapIndex + 1;
        if (this.frameImages[palette] == null) {
            this.frameImages[palette] = new Image[this.countMapsUsed() + 1][];
        }
        if (mapSlot >= this.frameImages[palette].length) {
            GraphicsUtil.error();
        }
        if (this.frameImages[palette][mapSlot] == null) {
            this.frameImages[palette][mapSlot] = new Image[frameCount];
        }
        final int transform = 0;
        for (int k = firstFrame; k <= last; ++k) {
            final Image[] images = this.frameImages[palette][mapSlot];
            final int boundsWidth = this.getBoundsWidth(k);
            final int boundsHeight = this.getBoundsHeight(k);
            int[] rgb;
            images[k] = (boundsWidth != 0 && boundsHeight != 0) ? (((rgb = this.renderFrameRgb(k, palette, transform)) == null) ? null : (((transform & 0x4) != 0x0) ? GraphicsUtil.createRgbImage(rgb, boundsHeight, boundsWidth, Sprite.hasMagenta) : GraphicsUtil.createRgbImage(rgb, boundsWidth, boundsHeight, Sprite.hasMagenta))) : null;
        }
    }
    
    private int[] renderFrameRgb(final int frame, final int palette, final int flags) {
        return this.renderFrameRgbInto(frame, palette, null, 2, flags);
    }
    
    private int[] renderFrameRgbInto(final int frame, final int palette, int[] rgbData, final int n3, final int flags) {
        boolean magenta = false;
        int boundsWidth = this.getBoundsWidth(frame);
        int boundsHeight = this.getBoundsHeight(frame);
        int boundsX = this.getBoundsX(frame);
        int boundsY = this.getBoundsY(frame);
        if ((flags & 0x1) != 0x0) {
            boundsX = -boundsX - boundsWidth;
        }
        if ((flags & 0x2) != 0x0) {
            boundsY = -boundsY - boundsHeight;
        }
        if ((flags & 0x4) != 0x0) {
            final int oldBoundsX = boundsX;
            boundsX = -boundsY - boundsHeight;
            boundsY = oldBoundsX;
        }
        final int drawX = -boundsX;
        final int drawY = -boundsY;
        int count = boundsWidth * boundsHeight;
        if (boundsWidth != 0 && boundsHeight != 0) {
            if (rgbData == null || rgbData.length < count) {
                rgbData = new int[count];
            }
            final int activePalette = this.activePalette;
            this.activePalette = palette;
            if ((flags & 0x4) != 0x0) {
                final int oldWidth = boundsWidth;
                boundsWidth = boundsHeight;
                boundsHeight = oldWidth;
            }
            final Image image = GraphicsUtil.createBlankImage(boundsWidth, boundsHeight);
            final Graphics graphics = GraphicsUtil.getGraphics(image);
            graphics.setColor(-65281);
            graphics.fillRect(0, 0, boundsWidth, boundsHeight);
            if ((flags & 0x4) != 0x0) {
                setAnchor(boundsHeight, boundsWidth);
            }
            this.drawFrame(graphics, frame, drawX, drawY, flags);
            if ((flags & 0x4) != 0x0) {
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
    
    private byte[] renderFrameIndices(final int frame, final int palette, final int[] array, final int n3) {
        byte[] indices = null;
        final int[] rgb;
        if ((rgb = this.renderFrameRgbInto(frame, palette, null, 2, 0)) != null) {
            indices = new byte[rgb.length];
            for (int i = 0; i < rgb.length; ++i) {
                indices[i] = (byte)rgb[i];
            }
        }
        return indices;
    }
    
    private int[] getCachedFrameRgb(final int frame) {
        if (this.cacheInts != null && this.cacheInts[this.activePalette] != null) {
            return this.cacheInts[this.activePalette][frame];
        }
        return null;
    }
    
    private Image getFrameImage(final int frame, final int palette) {
        if (this.frameImages != null && this.frameImages[palette] != null) {
            final int mapSlot = this.mapIndex + 1;
            if (mapSlot >= this.frameImages[palette].length) {
                GraphicsUtil.error();
            }
            return this.frameImages[palette][mapSlot][frame];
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
    
    private int[] getModulePixels(final int module) {
        if (this.hasModuleData(module)) {
            final int mask = this.getPaletteGroup(module);
            if (this.decodeImageAlgorithm(mask, this.moduleBlob, this.getModuleOffset(module), this.getModuleWidth(module), this.getModuleHeight(module))) {
                return Sprite.tempPixels;
            }
        }
        return null;
    }
    
    private boolean decodeImageAlgorithm(final int mask, final byte[] data, int offset, final int width, final int height) {
        int out = 0;
        int count = width * height;
        if (Sprite.tempPixels == null) {
            Sprite.tempPixels = new int[30000];
        }
        if (count > Sprite.tempPixels.length) {
            GraphicsUtil.error();
        }
        final int[] palette = (int[])this.getPaletteData(mask, this.activePalette);
        if (palette == null) {
            return false;
        }
        if (this.encodingFormat == 25840) {
            while (out < count) {
                final int packed = data[offset++] & 0xFF;
                final int color = palette[packed & this.indexMask[mask]];
                int run = packed >> this.indexBits[mask];
                while (run-- >= 0) {
                    Sprite.tempPixels[out++] = color;
                }
            }
        }
        else if (this.encodingFormat == 22258) {
            --offset;
            --out;
            --count;
            while (out < count) {
                ++offset;
                int run = data[offset];
                if (run < 0) {
                    run += 128;
                    do {
                        ++out;
                        ++offset;
                        Sprite.tempPixels[out] = palette[data[offset] & 0xFF];
                    } while (--run > 0);
                    continue;
                }
                ++offset;
                final int color = palette[data[offset] & 0xFF];
                do {
                    ++out;
                    Sprite.tempPixels[out] = color;
                } while (--run > 0);
            }
        }
        else if (this.encodingFormat == 5632) {
            int pairs = count + (((count & 0x1) == 0x0) ? 0 : 2) >> 1;
            while (--pairs >= 0) {
                final byte b = data[offset++];
                Sprite.tempPixels[out++] = palette[b >> 4 & 0xF];
                Sprite.tempPixels[out++] = palette[b & 0xF];
            }
        }
        else if (this.encodingFormat == 22018) {
            while (--count >= 0) {
                Sprite.tempPixels[out++] = palette[data[offset++] & 0xFF];
            }
        }
        else if (this.encodingFormat == -23198) {
            while (--count >= 0) {
                Sprite.tempPixels[out++] = ((data[offset++] & 0xFF) << 24 | (palette[data[offset++] & 0xFF] & 0xFFFFFF));
            }
        }
        else if (this.encodingFormat == -23978) {
            while (out < count) {
                int run = data[offset++] & 0xFF;
                if (run > 127) {
                    run -= 128;
                    while (run-- > 0) {
                        Sprite.tempPixels[out++] = palette[data[offset++] & 0xFF];
                    }
                    continue;
                }
                final int color = palette[data[offset++] & 0xFF];
                while (run-- > 0) {
                    Sprite.tempPixels[out++] = color;
                }
            }
            int pos = 0;
            while (pos < count) {
                final int alpha = data[offset++] & 0xFF;
                if (alpha == 254) {
                    int run = data[offset++] & 0xFF;
                    final int runAlpha = data[offset++] & 0xFF;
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
    
    public final void loadGlyphMap(final short[] table) {
        this.glyphCount = table[0];
        this.glyphMap = new short[this.glyphCount][];
        int pos = 1;
        for (int i = 0; i < this.glyphCount; ++i) {
            this.glyphMap[i] = new short[2];
            this.glyphMap[i][0] = table[pos++];
            this.glyphMap[i][1] = table[pos++];
        }
        int j = pos;
        while (j < table.length) {
            final short bucket = table[j++];
            final short extraCount = table[j++];
            final short[] entries = new short[(extraCount << 1) + 2];
            entries[0] = this.glyphMap[bucket][0];
            entries[1] = this.glyphMap[bucket][1];
            for (int k = 0; k < extraCount; ++k) {
                entries[(k << 1) + 2] = table[j++];
                entries[(k << 1) + 3] = table[j++];
            }
            this.glyphMap[bucket] = entries;
        }
        this.ascent = -this.getFrameYAt(0, 0);
        this.rowHeight = this.ascent + this.getFrameYAt(0, 1);
        this.computeLineGap();
        this.spaceWidth = this.getFrameXAt(this.getGlyphModule(32), 0);
    }
    
    private int getGlyphModule(final int ch) {
        if (this.glyphMap == null) {
            GraphicsUtil.warn();
            return 0;
        }
        final int bucket = ch % this.glyphCount;
        if (this.glyphMap[bucket][0] == ch) {
            return this.glyphMap[bucket][1];
        }
        int j;
        final int length = this.glyphMap[bucket].length;
        for (j = 2; j < length && this.glyphMap[bucket][j] != ch; j += 2) {}
        if (j >= length) {
            return 1;
        }
        return this.glyphMap[bucket][j + 1];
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
    
    private static final int getLineEnd(final short[] array, final int n) {
        return array[(n << 1) + 1];
    }
    
    private static final int getLineWidth(final short[] array, final int n) {
        return array[(n << 1) + 2];
    }
    
    public final short[] wrapText(final String s, final int maxWidth, final int n2) {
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
                lineWidth += this.spaceWidth;
                lastSpace = (short)i;
                savedItalic = currentItalic;
                canBreak = true;
                wordWidth = 0;
                if (lineWidth > maxWidth) {
                    canBreak = false;
                    for (int j = lastSpace; j >= 0 && s.charAt(j) == ' '; --j) {
                        lineWidth -= this.spaceWidth;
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
                if (glyph >= this.getFrameCount()) {
                    glyph = 0;
                }
                int glyphWidth = this.getFrameXAt(glyph, 0) + this.charSpacing;
                if (currentItalic) {
                    ++glyphWidth;
                }
                wordWidth += glyphWidth;
                lineWidth += glyphWidth;
                if (lineWidth > maxWidth && canBreak) {
                    canBreak = false;
                    for (int k = lastSpace; k >= 0 && s.charAt(k) == ' '; --k) {
                        lineWidth -= this.spaceWidth;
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
    
    public final void drawWrappedLines(final Graphics graphics, final String s, final short[] lines, final int x, final int y, final int n3, final int maxLines, final int anchor) {
        this.drawWrappedLinesCore(graphics, s, lines, x, y, 0, maxLines, anchor, -1, false);
    }
    
    public final void drawWrappedLinesLimited(final Graphics graphics, final String s, final short[] lines, final int x, final int y, final int firstLine, final int n4, final int n5, final int charLimit) {
        this.drawWrappedLinesCore(graphics, s, lines, x, y, firstLine, 3, Graphics.TOP | Graphics.LEFT, charLimit, false);
    }
    
    private void drawWrappedLinesCore(final Graphics graphics, final String str, final short[] lines, final int x, int y, final int firstLine, int maxLines, final int anchor, final int charLimit, final boolean reverseOrder) {
        final short lineCount = lines[0];
        final int rowHeight = this.rowHeight;
        if (maxLines == -1) {
            maxLines = lineCount;
        }
        if (firstLine + maxLines > lineCount) {
            maxLines = lineCount - firstLine;
        }
        final int lineStep = this.lineGap + rowHeight;
        if ((anchor & Graphics.BOTTOM) != 0x0) {
            y -= lineStep * (maxLines - 1);
        }
        else if ((anchor & Graphics.VCENTER) != 0x0) {
            y -= lineStep * (maxLines - 1) >> 1;
        }
        Sprite.savedPalette = this.activePalette;
        if (charLimit >= 0) {
            Sprite.textLimit = ((firstLine > 0) ? getLineEnd(lines, firstLine - 1) : 0) + charLimit;
        }
        final int clipY = GraphicsUtil.getClipY(graphics);
        final int clipBottom = clipY + GraphicsUtil.getClipHeight(graphics);
        final int minLineY = clipY - lineStep;
        final int maxLineY = clipBottom + lineStep;
        int row = 0;
        if (reverseOrder) {
            for (int i = lineCount - 1; i >= firstLine && row <= maxLines - 1; --i, ++row) {
                Sprite.textStart = ((i > 0) ? getLineEnd(lines, i - 1) : 0);
                Sprite.textEnd = getLineEnd(lines, i);
                if (Sprite.textStart < str.length() && str.charAt(Sprite.textStart) == '\n') {
                    ++Sprite.textStart;
                }
                int lineX = x;
                int lineY = y + row * lineStep;
                if (lineY >= minLineY) {
                    if (lineY > maxLineY) {
                        break;
                    }
                    if ((anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.BOTTOM | Graphics.VCENTER)) != 0x0) {
                        if ((anchor & Graphics.RIGHT) != 0x0) {
                            lineX = x - getLineWidth(lines, i);
                        }
                        else if ((anchor & Graphics.HCENTER) != 0x0) {
                            lineX = x - (getLineWidth(lines, i) >> 1);
                        }
                        if ((anchor & Graphics.BOTTOM) != 0x0) {
                            lineY -= this.rowHeight;
                        }
                        else if ((anchor & Graphics.VCENTER) != 0x0) {
                            lineY -= this.rowHeight >> 1;
                        }
                    }
                    this.drawTextInternal(graphics, str, lineX, lineY, 0, false);
                }
            }
        }
        else {
            for (int j = firstLine; j < lineCount && row <= maxLines - 1; ++j, ++row) {
                Sprite.textStart = ((j > 0) ? getLineEnd(lines, j - 1) : 0);
                Sprite.textEnd = getLineEnd(lines, j);
                if (Sprite.textStart < str.length() && str.charAt(Sprite.textStart) == '\n') {
                    ++Sprite.textStart;
                }
                int lineX = x;
                int lineY = y + row * lineStep;
                if (lineY >= minLineY) {
                    if (lineY > maxLineY) {
                        break;
                    }
                    if ((anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.BOTTOM | Graphics.VCENTER)) != 0x0) {
                        if ((anchor & Graphics.RIGHT) != 0x0) {
                            lineX = x - getLineWidth(lines, j);
                        }
                        else if ((anchor & Graphics.HCENTER) != 0x0) {
                            lineX = x - (getLineWidth(lines, j) >> 1);
                        }
                        if ((anchor & Graphics.BOTTOM) != 0x0) {
                            lineY -= this.rowHeight;
                        }
                        else if ((anchor & Graphics.VCENTER) != 0x0) {
                            lineY -= this.rowHeight >> 1;
                        }
                    }
                    this.drawTextInternal(graphics, str, lineX, lineY, 0, false);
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
    
    private void measureTextInternal(final String s, final char[] chars) {
        if (s == null && chars == null) {
            return;
        }
        Sprite.maxLineWidth = 0;
        Sprite.totalHeight = this.rowHeight;
        int lineWidth = 0;
        final boolean useString = s != null;
        final int start = (Sprite.textStart >= 0) ? Sprite.textStart : 0;
        int end;
        if (useString) {
            end = ((Sprite.textEnd >= 0) ? Sprite.textEnd : s.length());
        }
        else {
            end = ((Sprite.textEnd >= 0) ? Sprite.textEnd : chars.length);
        }
        boolean currentItalic = this.italic;
        for (int i = start; i < end; ++i) {
            final char c = useString ? s.charAt(i) : chars[i];
            if (c == '\\') {
                ++i;
                if ((useString ? s.charAt(i) : chars[i]) == '^') {
                    currentItalic = !currentItalic;
                }
            }
            else {
                int glyph;
                if (c > ' ') {
                    glyph = this.getGlyphModule(c);
                }
                else {
                    if (c == ' ') {
                        lineWidth += this.spaceWidth;
                        continue;
                    }
                    if (c == '\n') {
                        if (lineWidth > Sprite.maxLineWidth) {
                            Sprite.maxLineWidth = lineWidth;
                        }
                        lineWidth = 0;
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
                    glyph = (useString ? s.charAt(i) : chars[i]);
                }
                lineWidth += this.getFrameXAt(glyph, 0) + this.charSpacing;
                if (currentItalic) {
                    ++lineWidth;
                }
            }
        }
        if (lineWidth > Sprite.maxLineWidth) {
            Sprite.maxLineWidth = lineWidth;
        }
        if (Sprite.maxLineWidth > 0) {
            Sprite.maxLineWidth -= this.charSpacing;
        }
    }
    
    public final void drawText(final Graphics graphics, final String s, final int x, final int y, final int anchor) {
        this.drawTextInternal(graphics, s, x, y, anchor, true);
    }
    
    private void drawTextInternal(final Graphics graphics, final String s, int x, final int y, final int anchor, final boolean restorePalette) {
        GraphicsUtil.beginProfile("DrawString");
        if (s != null) {
            int lineY = y + this.ascent;
            this.measureTextInternal(s, null);
            if ((anchor & (Graphics.RIGHT | Graphics.HCENTER | Graphics.BOTTOM | Graphics.VCENTER)) != 0x0) {
                if ((anchor & Graphics.RIGHT) != 0x0) {
                    x -= Sprite.maxLineWidth;
                }
                else if ((anchor & Graphics.HCENTER) != 0x0) {
                    x -= Sprite.maxLineWidth >> 1;
                }
                if ((anchor & Graphics.BOTTOM) != 0x0) {
                    lineY -= Sprite.totalHeight;
                }
                else if ((anchor & Graphics.VCENTER) != 0x0) {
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
                                this.drawFrame(graphics, underscore, penX + (this.spaceWidth - this.getFrameXAt(underscore, 0) >> 1), penY, 0);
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
                    this.drawFrame(graphics, glyph, penX, penY, 0);
                    if (this.underline) {
                        final int underscore = this.getGlyphModule(95);
                        final int glyphWidth = this.getFrameXAt(glyph, 0);
                        this.drawFrame(graphics, underscore, penX + (glyphWidth - this.getFrameXAt(underscore, 0) >> 1), penY, 0);
                    }
                    if (this.italic) {
                        ++penX;
                        this.drawFrame(graphics, glyph, penX, penY, 0);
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
    
    final void drawMultilineText(final Graphics graphics, final String s, final int x, final int y, final int n3) {
        final int length = s.length();
        final int anchor = Graphics.HCENTER | Graphics.VCENTER;
        int topY = y;
        int breakSlots = 2;
        for (int i = 0; i < length; ++i) {
            if (s.charAt(i) == '\n') {
                ++breakSlots;
            }
        }
        final int[] lineBreaks = new int[breakSlots];
        int breakIndex = 0;
        lineBreaks[0] = -1;
        for (int j = 0; j < length; ++j) {
            if (s.charAt(j) == '\n') {
                ++breakIndex;
                lineBreaks[breakIndex] = j;
            }
        }
        ++breakIndex;
        lineBreaks[breakIndex] = length;
        final int lineCount = breakIndex;
        final int lineStep = this.lineGap + this.rowHeight;
        if ((anchor & Graphics.BOTTOM) != 0x0) {
            topY -= lineStep * (lineCount - 1);
        }
        else if ((anchor & Graphics.VCENTER) != 0x0) {
            topY -= lineStep * (lineCount - 1) >> 1;
        }
        for (int k = 0; k < lineCount; ++k) {
            Sprite.textStart = lineBreaks[k] + 1;
            Sprite.textEnd = lineBreaks[k + 1];
            this.drawTextInternal(graphics, s, x, topY + k * lineStep, anchor, false);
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
                GraphicsUtil.error();
            }
            if (activePalette >= 16) {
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
    final void savePalette(final boolean save) {
        if (save) {
            Sprite.savedPalette = this.activePalette;
        }
        else {
            this.activePalette = Sprite.savedPalette;
        }
    }
    
    final void setPaletteAlpha(final int palette, final int alpha) {
        final boolean hasAlpha = this.hasAlpha;
        final boolean hasFullAlpha = this.hasFullAlpha;
        if (palette < 0) {
            GraphicsUtil.error();
        }
        if (palette >= this.paletteCount) {
            GraphicsUtil.error();
        }
        final int[] colors = (int[])this.getPaletteData(0, palette);
        if (this.palettes == null) {
            GraphicsUtil.error();
        }
        final int length = colors.length;
        if (hasFullAlpha) {
            for (int i = length - 1; i >= 0; --i) {
                final int oldAlpha = colors[i] >>> 24;
                final int newAlpha = oldAlpha * alpha >> 8;
                colors[i] = ((newAlpha & 0xFF) << 24 | (colors[i] & 0xFFFFFF));
            }
        }
        else if (hasAlpha) {
            final int alphaBits = (alpha & 0xFF) << 24;
            for (int j = length - 1; j >= 0; --j) {
                if ((colors[j] & 0xFFFFFF) != 16711935 && colors[j] >> 24 != 0) {
                    colors[j] = (alphaBits | (colors[j] & 0xFFFFFF));
                }
            }
        }
        else {
            final int alphaBits = (alpha & 0xFF) << 24;
            for (int k = length - 1; k >= 0; --k) {
                colors[k] = (alphaBits | (colors[k] & 0xFFFFFF));
            }
        }
        if ((this.exportFlags & 0x20000000) != 0x0) {
            this.storePalette(0, palette, colors);
        }
    }
    
    final void setPaletteAlphaFrom(final int palette, final int alphaPalette) {
        if (palette < 0) {
            GraphicsUtil.error();
        }
        if (palette >= this.paletteCount) {
            GraphicsUtil.error();
        }
        if (alphaPalette < 0) {
            GraphicsUtil.error();
        }
        if (alphaPalette >= this.paletteCount) {
            GraphicsUtil.error();
        }
        this.hasAlpha = true;
        this.hasFullAlpha = true;
        final int[] target = (int[])this.getPaletteData(0, palette);
        final int[] alphaSource = (int[])this.getPaletteData(0, alphaPalette);
        for (int i = 0; i < target.length; ++i) {
            if ((target[i] & 0xFFFFFF) != 16711935 && target[i] >> 24 != 0) {
                target[i] &= 0xFFFFFF;
                target[i] |= (alphaSource[i] & 0xFF0000) << 8;
            }
        }
        if ((this.exportFlags & 0x20000000) != 0x0) {
            this.storePalette(0, palette, target);
        }
    }
    
    final void setPaletteAlphaLast(final int palette) {
        this.setPaletteAlphaFrom(palette, this.paletteCount - 1);
    }
    
    public final void copyPalette(final int srcPalette, final int dstPalette) {
        if (srcPalette < 0) {
            GraphicsUtil.error();
        }
        if (srcPalette >= this.paletteCount) {
            GraphicsUtil.error();
        }
        if (dstPalette < 0) {
            GraphicsUtil.error();
        }
        if (dstPalette >= this.paletteCount) {
            GraphicsUtil.error();
        }
        if (this.palettes == null) {
            GraphicsUtil.error();
        }
        if (this.palettes[0][srcPalette] == null) {
            GraphicsUtil.error();
        }
        if (this.palettes[0][dstPalette] == null) {
            GraphicsUtil.error();
        }
        if (this.palettes[0][srcPalette].length != this.palettes[0][dstPalette].length) {
            GraphicsUtil.error();
        }
        System.arraycopy(this.palettes[0][srcPalette], 0, this.palettes[0][dstPalette], 0, this.palettes[0][srcPalette].length);
    }
    
    private boolean hasImageData(final Object o, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        if (o == null) {
            GraphicsUtil.warn();
            return false;
        }
        return true;
    }
    
    private static int readShorts(final byte[] data, int pos, final short[] out, final int n2, final int count, final boolean oneByte) {
        for (int i = 0; i < count; ++i) {
            out[i] = (oneByte ? data[pos++] : ((short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8))));
        }
        return pos;
    }
    
    static final int[] transformPixels(final int[] array, final int width, final int height, final int transform) {
        if ((transform & 0x7) == 0x0) {
            return array;
        }
        final int[] out = getTempPixels(array);
        if (out.length < width * height) {
            GraphicsUtil.error();
        }
        int dstIndex = 0;
        int srcRow = 0;
        switch (transform & 0x7) {
            case 1: {
                int dst = width * height;
                int i = width * (height - 1);
                int rows = height;
                while (--rows >= 0) {
                    int j = width;
                    while (--j >= 0) {
                        --dst;
                        out[dst] = array[i++];
                    }
                    i -= width << 1;
                }
                break;
            }
            case 2: {
                int dstRow = (height - 1) * width;
                int rows = height;
                while (--rows >= 0) {
                    System.arraycopy(array, srcRow, out, dstRow, width);
                    dstRow -= width;
                    srcRow += width;
                }
                break;
            }
            case 3: {
                int srcIndex = width * height - 1;
                while (srcIndex >= 0) {
                    out[dstIndex++] = array[srcIndex--];
                }
                break;
            }
            case 4: {
                int dst = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = rows;
                    int j = width;
                    while (--j >= 0) {
                        --dst;
                        out[dst] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 5: {
                int dst = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = height - 1 - rows;
                    int j = width;
                    while (--j >= 0) {
                        --dst;
                        out[dst] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 6: {
                int dst = width * height;
                int i = dst - 1;
                int rows = height;
                while (--rows >= 0) {
                    int j = i--;
                    int k = width;
                    while (--k >= 0) {
                        --dst;
                        out[dst] = array[j];
                        j -= height;
                    }
                }
                break;
            }
            case 7: {
                int dst = width * height;
                int i = dst - height;
                int rows = height;
                while (--rows >= 0) {
                    int j = i++;
                    int k = width;
                    while (--k >= 0) {
                        --dst;
                        out[dst] = array[j];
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
    
    static final byte[] transformBytes(final byte[] array, final int width, final int height, final int transform) {
        if ((transform & 0x7) == 0x0) {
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
            GraphicsUtil.error();
        }
        int dstIndex = 0;
        int srcRow = 0;
        switch (transform & 0x7) {
            case 1: {
                int dst = width * height;
                int i = width * (height - 1);
                int rows = height;
                while (--rows >= 0) {
                    int j = width;
                    while (--j >= 0) {
                        --dst;
                        out[dst] = array[i++];
                    }
                    i -= width << 1;
                }
                break;
            }
            case 2: {
                int dstRow = (height - 1) * width;
                int rows = height;
                while (--rows >= 0) {
                    System.arraycopy(array, srcRow, out, dstRow, width);
                    dstRow -= width;
                    srcRow += width;
                }
                break;
            }
            case 3: {
                int srcIndex = width * height - 1;
                while (srcIndex >= 0) {
                    out[dstIndex++] = array[srcIndex--];
                }
                break;
            }
            case 4: {
                int dst = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = rows;
                    int j = width;
                    while (--j >= 0) {
                        --dst;
                        out[dst] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 5: {
                int dst = width * height;
                int rows = height;
                while (--rows >= 0) {
                    int i = height - 1 - rows;
                    int j = width;
                    while (--j >= 0) {
                        --dst;
                        out[dst] = array[i];
                        i += height;
                    }
                }
                break;
            }
            case 6: {
                int dst = width * height;
                int i = dst - 1;
                int rows = height;
                while (--rows >= 0) {
                    int j = i--;
                    int k = width;
                    while (--k >= 0) {
                        --dst;
                        out[dst] = array[j];
                        j -= height;
                    }
                }
                break;
            }
            case 7: {
                int dst = width * height;
                int i = dst - height;
                int rows = height;
                while (--rows >= 0) {
                    int j = i++;
                    int k = width;
                    while (--k >= 0) {
                        --dst;
                        out[dst] = array[j];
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
    
    final void clearModuleSize(final int module) {
        this.moduleWidths[module] = 0;
        this.moduleHeights[module] = 0;
    }
    
    static {
        Sprite.ihdrTail = new byte[] { 8, 3, 0, 0, 0 };
        Sprite.iendChunk = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        Sprite.zlibHeader = new byte[] { 120, -100, 1 };
        Sprite.crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int crc = i;
            for (int j = 8; j > 0; --j) {
                if ((crc & 0x1) == 0x1) {
                    crc = (crc >>> 1 ^ 0xEDB88320);
                }
                else {
                    crc >>>= 1;
                }
            }
            Sprite.crcTable[i] = crc;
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
        Sprite.anchorX = Layout.screenWidth;
        Sprite.anchorY = Layout.screenHeight;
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
