import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's canvas: the frame loop, the screen, drawing helpers, resource packs and string tables.
//
// Resource packs (/0 ... /20 at the jar root): u32 LE count, then per entry u32 LE length + bytes
// (an empty entry has length 0). A typed entry (readObject) is u8 element size (1, 2 or 4), u32 LE
// count, then the little-endian elements. A string table entry is u16 LE N, u16 LE offsets[N + 1]
// into the text, then the UTF-8 text of the N strings.
abstract class GraphicsUtil extends Canvas implements Layout, Runnable {

    private Display display;
    // the frame the loop draws into (mainGraphics) and paint shows
    private static Image screen;

    /**
     * screen is static and sized from screenWidth and screenHeight, so a second canvas would
     * replace the first one's frame
     */
    GraphicsUtil(Object midlet, Object display) {
        this.display = (Display) display;
        screen = Image.createImage(screenWidth, screenHeight);
    }

    // GameScreen's frame: updates the game and draws it into mainGraphics
    public abstract void runFrame();

    void init() {
        display.setCurrent(this);
    }

    void start() {
        new Thread(this).start();
    }

    // One frame every frameTime ms while the canvas is shown (hidden, the game waits for showNotify),
    // until the MIDlet's threads are stopped.
    public void run() {
        long last = System.currentTimeMillis();
        try {
            for (;;) {
                long now = System.currentTimeMillis();
                // the loop keeps running while the canvas is hidden, so after a hide frameDelta is
                // one loop's length, not the time spent hidden
                frameDelta = (int) (now - last);
                last = now;
                if (isShown()) {
                    try {
                        // Image.getGraphics gives a fresh Graphics each frame, so the clip, colour
                        // and translation left by the last frame do not carry over
                        mainGraphics = screen.getGraphics();
                        runFrame();
                        frameTick++;
                        repaint();
                        // waits for paint to copy screen before the next runFrame draws over it
                        serviceRepaints();
                    } catch (Throwable t) {
                        // a frame that throws is reported and skipped, and frameTick does not
                        // count it
                        t.printStackTrace();
                    }
                }
                // sleeps until frameTime after this frame's start, at least 1 ms: a frame started
                // at 1000 that ends at 1080 sleeps 1, not -14
                Thread.sleep(Math.max(1, now + frameTime - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
        }
    }

    protected void paint(Graphics g) {
        // anchor 0 counts as TOP | LEFT
        g.drawImage(screen, 0, 0, 0);
    }

    static InputStream archiveStream;
    static boolean bufferedMode;
    static Graphics bufferGraphics;
    static int bufferHeight;
    static Image bufferImage;
    static int bufferWidth;
    static int bufferX;
    static int bufferY;
    static int drawMode;
    static int eventFlags;
    static int frameDelta;

    static final int frameTime = 66;
    static int frameTick;
    static int lastRgbHeight;
    static int lastRgbWidth;
    static Graphics mainGraphics;
    static boolean needsRepaint;
    static int overlayMode;
    static byte[][] packEntries;
    static InputStream packStream;
    static int[] sharedPalette;
    static int[][] slotTables;
    static int stateFlags;
    static byte[][] tableData;
    static int[] tableIds;
    static int[][] tableOffsets;
    static int[] tableSizes;
    static String[][] tableStrings;
    // frames a hint box stays open: about three seconds
    static final int dialogFrames = 3000 / frameTime;
    static boolean transformedHasAlpha;
    static int transformedHeight;
    static int transformedWidth;
    static final int viewHeight = screenHeight;
    static final int viewWidth = screenWidth;

    // key code -> action; GameScreen's keyPressed/keyReleased read raw key codes, nothing looks this up
    private static final Hashtable keyActions = new Hashtable();

    // the open pack's entries, and the slot the next loadTable fills
    private static byte[][] entries;
    private static int tableSlot;

    // the colour of the next fillRect after setColor, and of the alpha fills
    private static int color;
    private static boolean colorSet;

    private static String profileName;
    private static long profileStart;
    private static final Random random = new Random();
    // Sprite's flags (1 mirror, 2 flip, 4 rotate 90) as MIDP region transforms
    private static final int[] TRANSFORMS = { 0, 2, 1, 3, 5, 7, 4, 6 };

    static int abs(int a) {
        // Integer.MIN_VALUE has no positive int and comes back unchanged
        return a < 0 ? -a : a;
    }
    /**
     * decodes the slot loadTable filled; string i is the UTF-8 bytes from offsets[i] to offsets[i
     * + 1], and getString finds nothing in a slot until this has run
     */
    static void activateTable(int slot) {
        String[] strings = tableStrings[slot] = new String[tableSizes[slot]];
        int[] offsets = tableOffsets[slot];
        try {
            for (int i = 0; i < strings.length; i++) {
                strings[i] = new String(tableData[slot], offsets[i], offsets[i + 1] - offsets[i], "UTF-8");
            }
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, so a host without UTF-8 stops here
            throw new RuntimeException(e.toString());
        }
    }
    // reports a DrawString that takes longer than a frame
    static void beginProfile(String name) {
        profileName = name;
        profileStart = System.currentTimeMillis();
    }
    static void clearArea(Graphics g, int x, int y, int w, int h) {
        // leaves g's colour black for whatever is drawn next
        g.setColor(0);
        g.fillRect(x, y, w, h);
    }
    static void clearRect(Graphics g, int x, int y, int w, int h) {
        // fills in whatever colour g already has
        g.fillRect(x, y, w, h);
    }
    static void clipScreen(int x, int y, int w, int h) {
        mainGraphics.setClip(x, y, w, h);
    }
    static void closeArchive() {
        // loadData, readEntry, entrySize, readObject and selectEntry need an open pack from here
        // until the next openArchive
        entries = null;
        archiveStream = null;
    }
    static void closePack() {
        closeArchive();
    }
    static void closeResource() {
        closeArchive();
    }
    // angles are 1/256ths of a turn; sin and cos are scaled by 256
    static int cos(int angle) {
        // 64 is a quarter turn: cos(0) = sin(64) = 256
        return sin(angle + 64);
    }
    static Image createBlankImage(int w, int h) {
        return Image.createImage(w, h);
    }
    static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }
    static Image createRgbImage(int[] rgb, int w, int h, boolean alpha) {
        return Image.createRGBImage(rgb, w, h, alpha);
    }
    // outline like drawRect (w + 1 by h + 1), blended
    static void drawAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        // the four sides share no pixel, so no corner is blended twice: top row x to x + w - 1,
        // right column x + w, bottom row x + 1 to x + w, left column x
        fillAlpha(g, x, y, w, 1, argb);
        fillAlpha(g, x + w, y, 1, h, argb);
        fillAlpha(g, x + 1, y + h, w, 1, argb);
        fillAlpha(g, x, y + 1, 1, h, argb);
    }
    static void drawArc(Graphics g, int x, int y, int w, int h, int start, int arc) {
        g.drawArc(x, y, w, h, start, arc);
    }
    static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }
    static void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }
    static void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        mainGraphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
    }
    // RGB pixels go through an image: the emulator's drawRGB neither clips nor blends
    static void drawRgb(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha, boolean fullAlpha, int flags) {
        // there is nothing to draw, and Image.createRGBImage rejects a zero or negative size
        if (w <= 0 || h <= 0) {
            return;
        }
        // createRGBImage takes packed rows, so a sub-rectangle or padded scan is first copied out
        // row by row
        if (offset != 0 || scan != w) {
            int[] rect = new int[w * h];
            for (int row = 0; row < h; row++) {
                System.arraycopy(rgb, offset + row * scan, rect, row * w, w);
            }
            rgb = rect;
        }
        // the image is rebuilt on every call; x, y is the top left of the transformed region
        g.drawRegion(Image.createRGBImage(rgb, w, h, alpha), 0, 0, w, h, TRANSFORMS[flags & 7], x, y, 0);
    }
    static void drawRgb(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha, boolean fullAlpha, int flags, int overrideIndex, boolean indexed) {
        drawRgb(g, rgb, offset, scan, x, y, w, h, alpha, fullAlpha, flags);
    }
    static void drawRgb(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        // alpha stands for both alpha flags, and nothing is transformed
        drawRgb(g, rgb, offset, scan, x, y, w, h, alpha, alpha, 0);
    }
    static void endProfile() {
        long time = System.currentTimeMillis() - profileStart;
        // only calls longer than a frame (66 ms) are printed
        if (time > frameTime) {
            System.out.println(profileName + " took " + time + " ms");
        }
    }
    static int entrySize(int index) {
        return entries[index].length;
    }
    // Sprite's checks: they report and the game goes on
    static void error() {
        new Exception("sprite error").printStackTrace();
    }
    // argb's alpha: 0 leaves the rectangle as it is, 255 covers it
    static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        // one int per pixel on every call; a w or h of 0 draws nothing
        int[] rgb = new int[w * h];
        for (int i = rgb.length; --i >= 0;) {
            rgb[i] = argb;
        }
        drawRgb(g, rgb, 0, w, x, y, w, h, true);
    }
    static void fillAlphaRect(Graphics g, int x, int y, int w, int h) {
        // uses color without consuming setColor's one blended fillRect
        fillAlpha(g, x, y, w, h, color);
    }
    static void fillArc(Graphics g, int x, int y, int w, int h, int start, int arc) {
        g.fillArc(x, y, w, h, start, arc);
    }
    static void fillArgbRect(Graphics g, int x, int y, int w, int h) {
        // as in fillAlphaRect, colorSet stays as it is
        fillAlpha(g, x, y, w, h, color);
    }
    // anchor LEFT, RIGHT, TOP or BOTTOM: the side that has colour from
    static void fillGradientRect(Graphics g, int x, int y, int w, int h, int from, int to, int anchor) {
        // any other anchor is treated as TOP
        boolean across = anchor == Graphics.LEFT || anchor == Graphics.RIGHT;
        int n = across ? w : h;
        for (int i = 0; i < n; i++) {
            // k counts from the from side, so RIGHT and BOTTOM run the lines backwards
            int k = anchor == Graphics.RIGHT || anchor == Graphics.BOTTOM ? n - 1 - i : i;
            int c = 0;
            // blue, green and red are mixed separately and the alpha byte is dropped; with n = 4
            // and red going 0 to 255 the lines get 0, 63, 127, 191, so the last line stops short
            // of to
            for (int shift = 0; shift < 24; shift += 8) {
                c |= ((from >> shift & 0xFF) * (n - k) + (to >> shift & 0xFF) * k) / n << shift;
            }
            // g keeps the last line's colour afterwards
            g.setColor(c);
            if (across) {
                g.fillRect(x + i, y, 1, h);
            } else {
                g.fillRect(x, y + i, w, 1);
            }
        }
    }
    // the graphics' own colour, or once after setColor that colour with its alpha
    static void fillRect(Graphics g, int x, int y, int w, int h) {
        if (colorSet) {
            // cleared first so that only the first fillRect after setColor blends
            colorSet = false;
            fillAlpha(g, x, y, w, h, color);
        } else {
            g.fillRect(x, y, w, h);
        }
    }
    static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }
    static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }
    static int getClipX(Graphics g) {
        return g.getClipX();
    }
    static int getClipY(Graphics g) {
        return g.getClipY();
    }
    // rgb as an image drawn on this display holds it (the emulator has no Graphics.getDisplayColor)
    static int getDisplayColor(int rgb) {
        // a new 1x1 image on every call
        Image image = Image.createImage(1, 1);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, 1, 1);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // only RGB is returned; the alpha byte is masked off
        return pixel[0] & 0xFFFFFF;
    }
    static Graphics getGraphics(Image image) {
        return image.getGraphics();
    }
    // a number with its thousands grouped as language lang writes them
    static String getLocalized(int value, int lang) {
        StringBuffer s = new StringBuffer().append(value);
        // i steps back three digits at a time, and for a negative number stops before the digit
        // after '-': 1234567 with lang 0 gives 1,234,567, and -123456 gives -123,456
        for (int i = s.length() - 3; i > (value < 0 ? 1 : 0); i -= 3) {
            // lang indexes this string; an index past its last character makes charAt throw
            s.insert(i, ",. ....,,, .  ".charAt(lang));
        }
        return s.toString();
    }
    static Object getResourceData(int index) {
        return readObject(index);
    }
    static void getRgb(Image image, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        image.getRGB(rgb, offset, scan, x, y, w, h);
    }
    static int getScreenHeight() {
        return screenHeight;
    }
    static int getScreenWidth() {
        return screenWidth;
    }
    // a device setting is a slot of slotTables: entry 0 switches it on, the others are its values
    static int getSetting(int id, int index) {
        return slotTables[id][index];
    }
    // table key >>> 10, string key & 0x3FF; null when either is missing
    static String getString(int key) {
        // key 0xC05 is table 3, string 5
        int table = key >>> 10;
        int index = key & 0x3FF;
        // tableIds maps a table to its slot, and a negative id marks a table that is not loaded
        if (tableIds == null || table >= tableIds.length || tableIds[table] < 0) {
            return null;
        }
        // the slot must have been activated, else tableStrings[slot] is null
        String[] strings = tableStrings[tableIds[table]];
        return index < strings.length ? strings[index] : null;
    }
    // the screen is drawn as it is: no rotation or scaling
    static int getTransformMode() {
        return 0;
    }
    static boolean isSettingEnabled(int id) {
        // an unallocated slot counts as off
        return slotTables[id] != null && slotTables[id][0] > 0;
    }
    static byte[] loadData(int index) {
        return entries[index];
    }
    static void loadFontResource(String name) {
        openArchive(name);
    }
    /**
     * fills the slot prepareTable chose and returns it, leaving the strings for activateTable; N =
     * 2 reads 6 offset bytes giving 3 offsets, then offsets[2] bytes of text
     */
    static int loadTable(InputStream in) {
        byte[] count = new byte[2];
        read(in, count, 0, 2);
        int n = readWord(count, 0);
        // N + 1 offsets, the last being the text's length, so string i ends where string i + 1
        // starts
        byte[] words = new byte[2 * n + 2];
        read(in, words, 0, words.length);
        int[] offsets = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            offsets[i] = readWord(words, 2 * i);
        }
        // offsets are u16, so a table's text is at most 65535 bytes
        byte[] text = new byte[offsets[n]];
        read(in, text, 0, text.length);
        tableData[tableSlot] = text;
        tableOffsets[tableSlot] = offsets;
        tableSizes[tableSlot] = n;
        return tableSlot;
    }
    // reads the whole pack; its entries stay until the next open or close
    static void openArchive(String name) {
        // packStream must be set first, because readStreamInt and readBytes read from it
        packStream = openStream(name);
        entries = new byte[readStreamInt()][];
        for (int i = 0; i < entries.length; i++) {
            readBytes(entries[i] = new byte[readStreamInt()], 0, entries[i].length);
        }
        try {
            // every byte is already in entries, so a failed close changes nothing
            packStream.close();
        } catch (IOException e) {
        }
        packStream = null;
    }
    static void openPack(String name) {
        openArchive(name);
    }
    static void openResource(String name) {
        openArchive(name);
    }
    static InputStream openStream(String name) {
        // names like /0 start with '/', which Class.getResourceAsStream resolves from the jar root
        InputStream in = GraphicsUtil.class.getResourceAsStream(name);
        if (in == null) {
            // a missing pack fails here rather than as a null stream later
            throw new RuntimeException("no resource " + name);
        }
        return in;
    }
    static void prepareTable(int id) {
        tableSlot = id;
    }
    static int[] prepareTransformed(Graphics g, int[] rgb, int x, int y, int w, int h, int flags, boolean alpha, boolean fullAlpha) {
        // the result's size is left in transformedWidth and transformedHeight
        transformedHasAlpha = alpha;
        return transform(rgb, w, h, flags);
    }
    static int[] prepareTransformed(Graphics g, Image image, int x, int y, int w, int h, int flags, boolean alpha, boolean fullAlpha) {
        int[] rgb = new int[w * h];
        // reads the top left w x h of image, which must be at least that big
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return prepareTransformed(g, rgb, x, y, w, h, flags, alpha, fullAlpha);
    }
    static int[] prepareTransformed(Graphics g, byte[] indices, int[] palette, int x, int y, int w, int h, int flags, boolean alpha, boolean fullAlpha) {
        int[] rgb = new int[w * h];
        for (int i = rgb.length; --i >= 0;) {
            // index bytes are unsigned 0..255, and palette needs an entry for each index used
            rgb[i] = palette[indices[i] & 0xFF];
        }
        return prepareTransformed(g, rgb, x, y, w, h, flags, alpha, fullAlpha);
    }
    // from low to high, both included
    static int randomBetween(int low, int high) {
        // randomBetween(3, 5) gives 3, 4 or 5; a high below low makes nextInt throw
        return low + random.nextInt(high - low + 1);
    }
    private static void read(InputStream in, byte[] b, int offset, int length) {
        try {
            // InputStream.read may return fewer bytes than asked, so this loops until length bytes
            // are in
            while (length > 0) {
                int n = in.read(b, offset, length);
                if (n < 0) {
                    // a short pack or table is an error, not a partial read
                    throw new IOException("end of data");
                }
                offset += n;
                length -= n;
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
    static void readBytes(byte[] b, int offset, int length) {
        read(packStream, b, offset, length);
    }
    static byte[] readEntry(int index) {
        return entries[index];
    }
    // a typed entry as exactly byte[], short[] or int[]
    static Object readObject(int index) {
        byte[] e = entries[index];
        // u32 count from bytes 1 to 4; the elements start at byte 5
        int n = readWord(e, 1) | readWord(e, 3) << 16;
        if (e[0] == 1) {
            byte[] a = new byte[n];
            System.arraycopy(e, 5, a, 0, n);
            return a;
        }
        // 02, then 03 00 00 00, then six bytes gives a short[3]; each short keeps its sign
        if (e[0] == 2) {
            short[] a = new short[n];
            for (int i = 0; i < n; i++) {
                a[i] = (short) readWord(e, 5 + 2 * i);
            }
            return a;
        }
        // any element size other than 1 or 2 is read as 4
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = readWord(e, 5 + 4 * i) | readWord(e, 7 + 4 * i) << 16;
        }
        return a;
    }
    static int readStreamInt() {
        byte[] b = new byte[4];
        readBytes(b, 0, 4);
        // two u16 halves, so a value with its top bit set comes out negative
        return readWord(b, 0) | readWord(b, 2) << 16;
    }
    static int readWord(byte[] b, int offset) {
        // unsigned 0..65535, low byte first
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }
    // marks every place of the slot empty
    static void resetSlot(int slot) {
        // the slot must already be allocated in slotTables
        int[] table = slotTables[slot];
        for (int i = 0; i < table.length; i++) {
            table[i] = -1;
        }
    }
    static void selectEntry(int index) {
        // a fresh stream at the start of the entry on every call
        archiveStream = new ByteArrayInputStream(entries[index]);
    }
    static void setAlphaColor(int argb) {
        // sets the fill colour without arming fillRect's blend
        color = argb;
    }
    static void setArgbColor(int argb) {
        color = argb;
    }
    static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }
    static void setClip(int x, int y, int w, int h) {
        mainGraphics.setClip(x, y, w, h);
    }
    // left, top and right edges, and the height, as the loading bar gives them
    static void setClipCorners(int left, int top, int right, int height) {
        mainGraphics.setClip(left, top, right - left, height);
    }
    static void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }
    static void setColor(int argb) {
        color = argb;
        // the next fillRect blends, so an alpha of 0 there draws nothing
        colorSet = true;
    }
    static void setGraphicsClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }
    static void setKeyMapping(boolean gameAction, int keyCode, int action) {
        // a second mapping for the same key code replaces the first
        keyActions.put(new Integer(keyCode), new Integer(action));
    }
    static void setMode(int mode) {
        drawMode = mode;
    }
    // cull against the clip when there is something to draw on
    static boolean shouldClip(Graphics g) {
        return g != null;
    }
    static int sin(int angle) {
        // rounded to nearest: sin(64) = 256, sin(32) = 181; any int angle works
        return (int) Math.floor(Math.sin(angle * Math.PI / 128) * 256 + 0.5);
    }
    // degrees to 1/256ths of a turn
    static int toAngleIndex(int degrees) {
        // 90 -> 64, 360 -> 0, -90 -> 192, because & 0xFF wraps the result into one turn
        return (degrees << 8) / 360 & 0xFF;
    }
    // the w x h pixels mirrored (1), flipped (2), then turned 90 degrees clockwise (4)
    private static int[] transform(int[] rgb, int w, int h, int flags) {
        // w = 3, h = 2 with flag 4 gives a result 2 wide and 3 tall
        boolean turn = (flags & 4) != 0;
        int[] out = new int[w * h];
        // callers read the new size from these statics after the call
        transformedWidth = turn ? h : w;
        transformedHeight = turn ? w : h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int fx = (flags & 1) != 0 ? w - 1 - x : x;
                int fy = (flags & 2) != 0 ? h - 1 - y : y;
                // when turned, the pixel goes to row fx, column h - 1 - fy of the h-wide result
                out[turn ? fx * h + h - 1 - fy : fy * w + fx] = rgb[y * w + x];
            }
        }
        return out;
    }
    static int[] transformRgb(Object target, int[] rgb, int x, int y, int w, int h, int flags, boolean alpha, boolean fullAlpha, boolean cache) {
        int[] out = transform(rgb, w, h, flags);
        lastRgbWidth = transformedWidth;
        lastRgbHeight = transformedHeight;
        return out;
    }
    static void warn() {
        new Exception("sprite warning").printStackTrace();
    }
    static void writeByte(byte[] b, int offset, byte value) {
        b[offset] = value;
    }

}
