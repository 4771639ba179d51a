import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    /**
     * One frame's time; update takes its elapsed time in these units.
     */
    static final int TICK = GraphicsUtil.frameTime;

    // the setting slots, as GameScreen's constructor makes them
    @Before
    public void setUp() {
        // Every test starts from 17 empty slots.
        GraphicsUtil.slotTables = new int[17][];
    }

    // a sprite of two 18x18 fills, frame 0 red and frame 1 green; animation 0 shows
    // frame 0 for 2 ticks, then frame 1 moved by (1, 5) for 1 tick
    static Sprite sprite() {
        byte[] b = {
            (byte) 0xDF, 5, 0, 0, 0, 0,
            2, 0, (byte) 0xFE, 0, 0, -1, -1, 18, 18, (byte) 0xFE, 0, -1, 0, -1, 18, 18,
            2, 0, 0, 0, 0, 0, 1, 0, 0, 0,
            2, 0, 1, 0, 0, 1, 1, 0, 0, 0, 18, 18, 0, 0, 18, 18,
            2, 0, 0, 2, 0, 0, 0, 1, 1, 1, 5, 0,
            1, 0, 2, 0, 0
        };
        Sprite s = new Sprite();
        s.load(b, 0);
        return s;
    }

    // records the fills as "x,y:colour"
    static class Recorder extends Graphics {
        final StringBuffer fills = new StringBuffer();
        int color;

        public void setColor(int c) {
            // Alpha is masked off so that colours compare as plain RGB hex.
            color = c & 0xFFFFFF;
        }

        public void fillRect(int x, int y, int w, int h) {
            fills.append(x).append(',').append(y).append(':').append(Integer.toHexString(color)).append(' ');
        }
    }

    @Test
    public void animationStepsByTicksAndLoops() {
        Menu m = new Menu(sprite(), 10, 20);
        m.setAnimation(0, 2);
        // One unit short of 2 ticks: still frame 0; the next unit reaches frame 1.
        m.update(2 * TICK - 1);
        assertEquals(0, m.getFrame());
        m.update(1);
        assertEquals(1, m.getFrame());
        // Frame 1 lasts 1 tick, then the animation loops back to frame 0.
        m.update(TICK);
        assertEquals(0, m.getFrame());
        assertFalse(m.isFinished());
        // Once its plays run out, the animation finishes and holds its last frame.
        m.update(10 * TICK);
        assertTrue(m.isFinished());
        assertEquals(1, m.getFrame());

        Recorder g = new Recorder();
        GraphicsUtil.mainGraphics = g;
        m.draw();
        // Frame 1 is drawn at (10, 20) plus its (1, 5) offset, in green.
        assertEquals("11,25:ff00 ", g.fills.toString());

        m.setAnimation(0, 2);
        // Setting the same animation again does not restart it.
        assertTrue(m.isFinished());
        // With -1 it keeps looping and never finishes, even after 100 ticks.
        m.restartAnimation(0, -1, true);
        m.update(100 * TICK);
        assertFalse(m.isFinished());
    }

    // a 3x2 map (tile 0xFF empty) seen through a 2x2-tile view at its bottom right corner and past its top left
    @Test
    public void layerIsDrawnClippedToTheMap() {
        // A 36x36 view of 18x18 tiles, 2x2 tiles.
        Menu.init(36, 36, 18, 18);
        Menu.setLayer(0, new byte[] {3, 0, 2, 0}, new byte[] {0, 1, 0, 1, -1, 1}, new byte[6], sprite(), false, 16, 0, 0);
        // 3 tiles of 18 pixels.
        assertEquals(54, Menu.getLayerWidth(0));
        Recorder g = new Recorder();
        // Column 1 starts at 18 - 27 = -9 and column 2 at 9; row 0 starts at 0 - 9 = -9 and row 1
        // at 9. Tile (1, 1) is 0xFF, so nothing is drawn there.
        Menu.setLayerPosition(0, 27, 9);
        Menu.drawLayer(g, 0);
        assertEquals("-9,-9:ff00 9,-9:ff0000 9,9:ff00 ", g.fills.toString());
        g.fills.setLength(0);
        // Only tile (0, 0) falls in the view, at (20, 30); the next column would start at 38, past
        // the view's 36.
        Menu.setLayerPosition(0, -20, -30);
        Menu.drawLayer(g, 0);
        assertEquals("20,30:ff0000 ", g.fills.toString());
    }

    // the sounds of /20 (100 ms of silence each), played on ALSA's null device (see pom.xml)
    static void loadSounds() {
        GraphicsUtil.openArchive("/20");
        // One slot for each of the 33 sounds.
        Menu.allocateSounds(33);
        for (int id = 0; id < 33; id++) {
            Menu.loadSound("/20", id, false);
        }
        GraphicsUtil.closeArchive();
    }

    @Test
    public void channelsReportWhatPlays() {
        loadSounds();
        Menu.play(0, 0, 0, 100, 1);
        Menu.play(1, 9, 1, 100, 3);
        assertEquals(0, Menu.getSound(0));
        assertEquals(9, Menu.getSound(1));
        Phone.waitUntil("the effect's end", 3000, () -> !Menu.isPlaying(1));
        // Channel 0 keeps playing after channel 1 has ended.
        assertTrue(Menu.isPlaying(0));
        Menu.suspend();
        assertFalse(Menu.isPlaying(0));
        // Sound -1 plays nothing.
        Menu.play(2, -1, 1, 100, 1);
        assertFalse(Menu.isPlaying(2));
    }

    // keyToValue: 25 and 15 -> 5, 10 -> 4, 17 -> 1 (lower is more important)
    @Test
    public void effectsTakeAFreeChannelOrALessImportantOne() {
        loadSounds();
        Menu.play(0, 0, 0, 100, 1);   // the host's audio is started: the effects below overlap
        GameScreen.playSound(25, 1, 0);
        GameScreen.playSound(10, 1, 0);
        // 15 is as important as 25 and less important than 10, so it replaces neither.
        GameScreen.playSound(15, 1, 0);
        assertEquals(25, Menu.getSound(1));
        assertEquals(10, Menu.getSound(2));
        GameScreen.playSound(17, 1, 0);
        // 17 is more important, so it takes the least important channel, the one playing 25.
        assertEquals(17, Menu.getSound(1));
    }

    @Test
    public void anEffectEndsWhenItsLengthRunsOut() {
        loadSounds();
        // A length of one tick: a single tickSounds ends it.
        Menu.setSoundLength(9, TICK);
        Menu.play(1, 9, 1, 100, 3);
        assertTrue(Menu.isPlaying(1));
        Menu.tickSounds();
        assertFalse(Menu.isPlaying(1));
    }
}
