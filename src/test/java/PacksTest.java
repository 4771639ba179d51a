/*
 * Reads the packs from the classpath and checks them against what the game code asks of them. One
 * test loads every sprite in the listed ranges, draws each animation and frame under three
 * palettes into an offscreen image, checks the highest indices the game shows and measures text in
 * both fonts. The other gathers string keys from GameScreen's private tables, a fixed list and the
 * layout records, and looks each one up in the string tables of pack 18.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// The resource packs that tools/packs.py writes at the jar's root
public class PacksTest {
    // pack, first and last sprite entry
    static final int[][] SPRITES = { { 2, 0, 0 }, { 3, 2, 6 }, { 4, 0, 18 }, { 5, 0, 108 }, { 6, 0, 0 }, { 8, 0, 10 }, { 17, 0, 4 } };
    // pack, entry, the highest animation and frame the code shows of it
    static final int[][] INDICES = { { 5, 7, 76, 74 }, { 5, 25, 21, 0 }, { 5, 26, 25, 5 }, { 5, 27, 2, 0 }, { 5, 36, 16, 10 },
            { 5, 3, 36, 0 }, { 5, 101, 19, 0 }, { 5, 21, 2, 0 }, { 5, 30, 0, 32 }, { 4, 8, 11, 11 }, { 4, 18, 0, 21 }, { 3, 6, 0, 1 } };

    /**
     * A pack is a little-endian int count, then each entry as a little-endian int length and its
     * bytes; reverseBytes turns DataInputStream's big-endian readInt into that order.
     */
    static byte[][] pack(int n) throws Exception {
        DataInputStream in = new DataInputStream(PacksTest.class.getResourceAsStream("/" + n));
        byte[][] entries = new byte[Integer.reverseBytes(in.readInt())][];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new byte[Integer.reverseBytes(in.readInt())];
            in.readFully(entries[i]);
        }
        return entries;
    }

    static Sprite load(int pack, int entry) throws Exception {
        Sprite s = new Sprite();
        s.load(pack(pack)[entry], 0);
        return s;
    }

    // the emulator's device (for images) as Headless sets it up, without the MIDlet: the game's own
    // loading would draw through the same Sprite statics; the setting slots as GameScreen makes them
    static void device() throws Exception {
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        ((Common) f.get(new Headless())).initParams(new ArrayList<String>(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        GraphicsUtil.slotTables = new int[17][];
    }

    // every sprite loads with 3 palettes (1 differing from 0), and each of its animations and frames draws
    @Test
    public void everySpriteLoadsAndDraws() throws Exception {
        device();
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        int[] rgb = new int[176 * 220];
        for (int[] range : SPRITES) {
            // Each range includes both its first and its last entry.
            for (int e = range[1]; e <= range[2]; e++) {
                String name = "/" + range[0] + " entry " + e;
                Sprite s = load(range[0], e);
                assertTrue(name, s.paletteCount >= 3 && !Arrays.equals(s.palettes[0][0], s.palettes[0][1]));
                // 0x123456 is a sentinel background: any pixel that differs after drawing shows
                // that the sprite drew something.
                g.setColor(0x123456);
                g.fillRect(0, 0, 176, 220);
                for (int p = 0; p < 3; p++) {
                    s.setPalette(p);
                    for (int a = 0; a < s.getAnimCount(); a++) {
                        // Each animation at frame 0, with the last argument cycling through 0 to 7
                        // as the animation number grows.
                        s.paint(g, a, 0, 88, 110, a & 7);
                    }
                    for (int f = 0; f < s.getFrameCount(); f++) {
                        s.paintFrame(g, f, 88, 110, 0, 0, 0);
                    }
                }
                image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
                boolean drawn = false;
                for (int i = 0; i < rgb.length && !drawn; i++) {
                    // The mask drops alpha before the compare; the loop stops at the first changed
                    // pixel.
                    drawn = (rgb[i] & 0xFFFFFF) != 0x123456;
                }
                assertTrue(name + " draws", drawn);
            }
        }
        for (int[] need : INDICES) {
            Sprite s = load(need[0], need[1]);
            // The counts must exceed the highest index, so { 5, 7, 76, 74 } needs at least 77
            // animations and 75 frames in entry 7 of pack 5.
            assertTrue("/" + need[0] + " entry " + need[1], s.getAnimCount() > need[2] && s.getFrameCount() > need[3]);
        }
        // Actor.trimFrames resets these modules
        load(5, 5).clearModuleSize(40);
        load(5, 17).clearModuleSize(30);
        load(5, 41).clearModuleSize(123);
        load(5, 42).clearModuleSize(257);
        // the fonts map every character to a glyph that has a width
        for (int f = 0; f < 2; f++) {
            // The fonts are entries 2 and 3 of pack 3; their glyph maps are entries 0 and 1.
            Sprite font = load(3, 2 + f);
            font.loadGlyphMap(glyphMap(f));
            font.measureText("Az.\u00e9 1");
            assertTrue(Sprite.getMaxLineWidth() > 20 && font.getRowHeight() > 0);
        }
    }

    static short[] glyphMap(int entry) throws Exception {
        byte[] b = pack(3)[entry];
        // The entry must start with type byte 2; the 4-byte count after it is skipped and the
        // length comes from the entry size, so a 9-byte entry gives 2 glyphs.
        assertEquals(2, b[0]);
        short[] map = new short[(b.length - 5) / 2];
        for (int i = 0; i < map.length; i++) {
            // The cast to short keeps only the low 16 bits, so the sign-extended high byte needs
            // no mask.
            map[i] = (short) (b[5 + 2 * i] & 0xFF | b[6 + 2 * i] << 8);
        }
        return map;
    }

    // string key (table << 10 | index) -> its text in /18, null when it is not there
    static String string(byte[][] tables, int key) {
        // The table is the key's bits above the low 10 and the index is the low 10 bits: 11265 is
        // table 11, index 1.
        byte[] t = tables[key >>> 10];
        int n = t[0] & 0xFF | (t[1] & 0xFF) << 8, i = key & 0x3FF;
        if (i >= n) {
            return null;
        }
        // Offsets i and i + 1 bound string i; the text starts after the count and the n + 1
        // offsets, at 2 + 2 * (n + 1) = 4 + 2n.
        int start = t[2 + 2 * i] & 0xFF | (t[3 + 2 * i] & 0xFF) << 8, end = t[4 + 2 * i] & 0xFF | (t[5 + 2 * i] & 0xFF) << 8;
        return new String(t, 4 + 2 * n + start, end - start);
    }

    static int[] table(String name) throws Exception {
        // GameScreen's tables are private, so they are read by reflection as static int arrays.
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return (int[]) f.get(null);
    }

    // every string that a menu, a prompt, a layout, the HUD, the level intro or the about screen shows has a text
    @Test
    public void everyStringAScreenShowsIsThere() throws Exception {
        byte[][] tables = pack(18);
        Field menus = GameScreen.class.getDeclaredField("menuItems");
        menus.setAccessible(true);
        StringBuffer keys = new StringBuffer();
        for (int[] page : (int[][]) menus.get(null)) {
            for (int id : page) {
                keys.append(id).append(' ');
            }
        }
        for (int id : table("pageTitleIds")) {
            // Negative ids are left out.
            keys.append(id < 0 ? "" : id + " ");
        }
        for (int id : table("labelIndices")) {
            // Each label index brings the string before it too.
            keys.append(id).append(' ').append(id - 1).append(' ');
        }
        for (int id : table("levelNameIds")) {
            keys.append(id).append(' ');
        }
        for (int id : table("levelDescriptionIds")) {
            keys.append(id).append(' ');
        }
        keys.append("5 7 9 15 16 17 18 20 22 23 26 27 30 31 32 33 34 44 45 46 70 71 74 77 83 84 89 90 91 "
                + "153 154 156 170 171 172 173 174 175 179 181 182 183 184 185 186 187 189 190 191 1024 11265");
        for (int level = 4; level <= 11; level++) {
            // Index 0 of tables 4 to 11: keys 4096 up to 11264.
            keys.append(' ').append(level << 10);
        }
        byte[][] layouts = pack(1);
        for (int l = 0; l < 33; l++) {
            // Layout entries are 25-byte records: a byte, then 12 little-endian shorts.
            for (int i = 0; i < layouts[l].length; i += 25) {
                short[] r = new short[12];
                for (int k = 0; k < 12; k++) {
                    r[k] = (short) (layouts[l][i + 1 + 2 * k] & 0xFF | layouts[l][i + 2 + 2 * k] << 8);
                }
                // Records whose first short is 69 and ninth is 0 add their twelfth short as a key,
                // unless it is negative.
                keys.append(r[0] == 69 && r[8] == 0 && r[11] >= 0 ? " " + r[11] : "");
            }
        }
        String[] ids = keys.toString().trim().split(" +");
        for (int i = 0; i < ids.length; i++) {
            String s = string(tables, Integer.parseInt(ids[i]));
            assertTrue("string " + ids[i], s != null && s.trim().length() > 0 && s.indexOf('\\') < 0);
        }
        assertEquals("EN", string(tables, 90));
        assertTrue(string(tables, 1024).indexOf("X.X.X") >= 0);
    }
}
