import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

// In one JVM: pause and resume, quit from the pause menu, then progress kept across
// a quit from the main menu and a new start of the MIDlet (the record store lives as long as the JVM)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    static void pause() {
        Phone.pause();
        assertEquals(1, GameScreen.menuPage);
    }

    // the exit question open, then yes: the game quits and the MIDlet is destroyed
    static void yesQuit(int keyCode) {
        Phone.pressUntil(keyCode, "the exit question", () -> (Boolean) Phone.get("confirmOpen"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(11, 5000);
        // The MIDlet counts as destroyed once microemu no longer has a context for it.
        Phone.waitUntil("the MIDlet destroyed", 5000, () -> MIDletBridge.getMIDletContext(GloftTITA.instance) == null);
    }

    static byte[] record() throws Exception {
        // With false, the store must already exist; MIDP throws rather than creating it.
        RecordStore store = RecordStore.openRecordStore("/WOTT", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    // the phone starts the MIDlet again: a new GloftTITA and a new canvas, which boot and read the save
    static void restart() throws Exception {
        // The old save and checkBytes[0] are cleared, so what is seen after the start can only
        // come from the record store.
        java.util.Arrays.fill((byte[]) Phone.get("saveData"), (byte) 0);
        GameScreen.checkBytes[0] = 0;
        GloftTITA.screen = null;
        // The instance field of Common is private, so it is reached by reflection;
        // initMIDlet(true) starts the MIDlet anew.
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        ((Common) f.get(null)).initMIDlet(true);
        Phone.toMenu();
    }

    // The left soft key pauses play (page 1) and stops the music, which stays off past play's
    // music refresh (every 15 frames); resume plays on; the phone pausing the MIDlet stops the music,
    // and its return shows the pause menu
    @Test
    public void a_pausesAndResumes() throws Exception {
        Phone.toMenu();
        Phone.quickStart();
        Phone.waitUntil("the level's music", 10000, () -> Menu.getSound(0) == 1);
        pause();
        // For example, frameTick 37 gives (2 + 1) * 15 + 2 = 47: two frames past the next refresh
        // at 45.
        final int refreshed = (GraphicsUtil.frameTick / 15 + 1) * 15 + 2;
        Phone.waitUntil("play's music refresh", 5000, () -> GraphicsUtil.frameTick >= refreshed);
        assertFalse(Menu.isPlaying(0));
        Phone.press(Phone.FIRE);
        Phone.waitForState(8, 5000);
        Phone.waitUntil("the level's music", 10000, () -> Menu.getSound(0) == 1);
        // play's first frames block the keys, and a return then does not pause
        Phone.waitUntil("the keys", 5000, () -> (Integer) Phone.get("inputBlockFrames") == 0);
        // Called directly, as the phone does when it pauses the MIDlet.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(Menu.isPlaying(0));
        MIDletBridge.getMIDletAccess().startApp();
        // State 14 with page 1 is the pause menu shown on return.
        Phone.waitForState(14, 5000);
        assertEquals(1, GameScreen.menuPage);
        Phone.press(Phone.FIRE);
        Phone.waitForState(8, 5000);
        Phone.waitUntil("the level's music", 10000, () -> Menu.getSound(0) == 1);
    }

    // Pause, exit (the last item), yes: state 11, the MIDlet is destroyed and the save is written
    // (the first record of the store: nothing wrote one before)
    @Test
    public void b_quitsFromThePauseMenu() throws Exception {
        pause();
        // Item 6 is exit, the last item.
        Phone.cursorTo(6);
        yesQuit(Phone.FIRE);
        assertArrayEquals((byte[]) Phone.get("saveData"), record());
    }

    // A level done (and an upgrade bought), quit from the main menu; started again, the game
    // has the same save (progress, best score, upgrade level) and offers continue
    @Test
    public void c_keepsProgressAcrossAStart() throws Exception {
        restart();
        Phone.quickStart();
        // Marks the upgrade as bought without going through the shop.
        GameScreen.checkBytes[0] = 1;
        // as the player reaching the level's end does
        GameScreen.endTimer = 1;
        Phone.waitForState(15, 10000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "the quit question", () -> (Boolean) Phone.get("confirmOpen"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(2, 10000);
        // Cloned because restart() zeroes the save array in place.
        byte[] save = ((byte[]) Phone.get("saveData")).clone();
        // Byte 12 marks the level as done; the short at byte 42 holds the best score.
        assertEquals(1, save[12]);
        assertTrue(GameScreen.readShort(save, 42) > 0);
        yesQuit(Phone.RIGHT_SOFT);
        restart();
        assertArrayEquals(save, (byte[]) Phone.get("saveData"));
        assertEquals(1, GameScreen.checkBytes[0]);
        // Page 3 is the main menu offering continue.
        assertEquals(3, GameScreen.menuPage);
    }
}
