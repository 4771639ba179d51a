/*
 * Builds small packs as files next to the test classes and reads them back through GraphicsUtil:
 * raw entries by index, typed entries as arrays, and a string table loaded into hand-made table
 * slots and then activated. The last test records the clip that setClipCorners sets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class GraphicsUtilTest {

    /**
     * Writes the low 16 bits little-endian; write keeps only the low byte of its argument, so -2
     * gives FE FF.
     */
    static void u16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    /**
     * The unsigned shift keeps the high half right for negative values such as -1.
     */
    static void u32(ByteArrayOutputStream out, int v) {
        u16(out, v);
        u16(out, v >>> 16);
    }

    // writes a pack of these entries at the classpath root, where openArchive looks
    static void pack(String name, byte[]... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        u32(out, entries.length);
        for (byte[] e : entries) {
            u32(out, e.length);
            out.write(e);
        }
        // The directory holding the compiled test class is the classpath root, so "/name" finds
        // this file.
        File root = new File(GraphicsUtilTest.class.getResource("/GraphicsUtilTest.class").toURI()).getParentFile();
        File file = new File(root, name);
        file.deleteOnExit();
        FileOutputStream f = new FileOutputStream(file);
        f.write(out.toByteArray());
        f.close();
    }

    @Test
    public void packEntriesAreReadByIndex() throws Exception {
        pack("gu-pack", "abc".getBytes("UTF-8"), new byte[0], new byte[] { 7 });
        GraphicsUtil.openArchive("/gu-pack");
        assertEquals("abc", new String(GraphicsUtil.readEntry(0), "UTF-8"));
        // The empty entry keeps its index, so {7} is still entry 2.
        assertEquals(0, GraphicsUtil.entrySize(1));
        assertArrayEquals(new byte[] { 7 }, GraphicsUtil.readEntry(2));
    }

    @Test
    public void typedEntriesDecodeToTheirArrayType() throws Exception {
        ByteArrayOutputStream shorts = new ByteArrayOutputStream();
        // Type byte 2 and a count of 2 decode as short[]; type 4 below gives int[].
        shorts.write(2);
        u32(shorts, 2);
        u16(shorts, -2);
        u16(shorts, 300);
        ByteArrayOutputStream ints = new ByteArrayOutputStream();
        ints.write(4);
        u32(ints, 2);
        u32(ints, 0x12345678);
        u32(ints, -1);
        pack("gu-typed", shorts.toByteArray(), ints.toByteArray());
        GraphicsUtil.openArchive("/gu-typed");
        assertArrayEquals(new short[] { -2, 300 }, (short[]) GraphicsUtil.readObject(0));
        assertArrayEquals(new int[] { 0x12345678, -1 }, (int[]) GraphicsUtil.readObject(1));
    }

    // loaded the way GameScreen.loadStringTable does it
    @Test
    public void stringsAreFoundByTableAndIndex() throws Exception {
        byte[] text = "Hello\u00e9t\u00e9".getBytes("UTF-8");
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        // A u16 count, count + 1 u16 offsets, then the text: "Hello" is 5 bytes and each é 2, so
        // offsets 0, 5, 5, 10 give "Hello", "" and "été".
        u16(table, 3);
        u16(table, 0);
        u16(table, 5);
        u16(table, 5);
        u16(table, text.length);
        table.write(text);
        pack("gu-strings", new byte[0], table.toByteArray());

        GraphicsUtil.prepareTable(1);
        GraphicsUtil.openArchive("/gu-strings");
        GraphicsUtil.selectEntry(1);
        // 32 slots, each -1 until a table is stored in it.
        GraphicsUtil.tableIds = new int[32];
        java.util.Arrays.fill(GraphicsUtil.tableIds, -1);
        GraphicsUtil.tableData = new byte[32][];
        GraphicsUtil.tableOffsets = new int[32][];
        GraphicsUtil.tableSizes = new int[32];
        GraphicsUtil.tableStrings = new String[32][];
        GraphicsUtil.tableIds[1] = GraphicsUtil.loadTable(GraphicsUtil.archiveStream);
        GraphicsUtil.closeArchive();
        GraphicsUtil.activateTable(GraphicsUtil.tableIds[1]);

        // A key is table << 10 | index, so 1 << 10 | 2 is table 1, string 2.
        assertEquals("Hello", GraphicsUtil.getString(1 << 10));
        assertEquals("", GraphicsUtil.getString(1 << 10 | 1));
        assertEquals("\u00e9t\u00e9", GraphicsUtil.getString(1 << 10 | 2));
        // Index 3 is past the count of 3, table 0 still holds -1 and table 40 is past the 32
        // slots, so each gives null.
        assertNull(GraphicsUtil.getString(1 << 10 | 3));
        assertNull(GraphicsUtil.getString(0));
        assertNull(GraphicsUtil.getString(40 << 10));
    }

    static class Clip extends Graphics {
        int x, y, w, h;

        public void setClip(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    // the loading bar clips the frame to its filled part: left, top, right edge and height
    @Test
    public void clipCornersClipTheFrameToTheFilledBar() {
        Clip g = new Clip();
        GraphicsUtil.mainGraphics = g;
        // The third argument is the right edge, so the width is 64 - 14 = 50.
        GraphicsUtil.setClipCorners(14, 180, 64, 40);
        assertEquals("14,180,50,40", g.x + "," + g.y + "," + g.w + "," + g.h);
    }
}
