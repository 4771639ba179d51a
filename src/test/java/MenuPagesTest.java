import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In one game, the main menu's pages (moving, options, help, about, the level list, continue,
// erase), each from the main menu and back to it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPagesTest {
    // a main-menu item (its press animation plays first) or an item of another page
    static void select(int item, int page) {
        // The wait for the page also covers the main menu's press animation.
        Phone.cursorTo(item);
        Phone.press(Phone.FIRE);
        Phone.menuPage(page);
    }

    // pause (from play or a dialog page), main menu (item 0, sixth), yes
    static void quitToMenu() {
        Phone.pause();
        // In the pause menu, item 5 is the main menu.
        Phone.cursorTo(5);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the question", 5000, () -> (Boolean) Phone.get("confirmOpen"));
        // Left soft answers yes; right soft answers no.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(2, 10000);
    }

    // Up and down wrap on the main page; the right soft key asks before exiting, and no cancels
    @Test
    public void a_mainMenuWrapsAndAsksBeforeExit() {
        Phone.toMenu();
        Phone.menuPage(0);
        // Up from item 0 wraps to item 3, the last of four.
        Phone.pressUntil(Phone.UP, "the last item", () -> Phone.cursor() == 3);
        Phone.pressUntil(Phone.DOWN, "the first item", () -> Phone.cursor() == 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("the exit question", 5000, () -> (Boolean) Phone.get("confirmOpen"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("no", 5000, () -> !(Boolean) Phone.get("confirmOpen"));
        // Answering no leaves the game in the menu state.
        assertEquals(2, GameScreen.gameState);
    }

    // Options (item 4) switch the music off, and it stays off past the menu's music refresh
    // (every 45 frames), then on again; the sound effects off (for the tests below too). With no
    // save the cursor skips the hidden erase item. The menu stack: back returns to the page it left, with
    // its cursor where it was
    @Test
    public void b_optionsSwitchMusicAndEffects() {
        // Main-menu item 2 opens the options page (5).
        select(2, 5);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the music off", 5000, () -> !(Boolean) Phone.get("musicEnabled"));
        // the switch counts the menu's frames from 0 again: two frames past its next music refresh
        Phone.waitUntil("the frame count from 0", 5000, () -> GameScreen.subState < 45);
        Phone.waitUntil("the music refresh", 5000, () -> GameScreen.subState >= 47);
        assertFalse(Menu.isPlaying(0));
        Phone.press(Phone.FIRE);
        // A second press turns the music on again: sound 0 is back on channel 0.
        Phone.waitUntil("the music", 8000, () -> Menu.getSound(0) == 0);
        Phone.cursorTo(1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the effects off", 5000, () -> !(Boolean) Phone.get("soundEnabled"));
        // Item 2 (erase) is hidden with no save, so down goes from 1 straight to 3.
        Phone.press(Phone.DOWN);
        Phone.waitUntil("help, past the hidden erase", 5000, () -> Phone.cursor() == 3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.menuPage(0);
        // Back restores the main page's cursor to item 2, the one that opened options.
        assertEquals(2, Phone.cursor());
    }

    // Help's first topic turns its 11 pages both ways; about scrolls; back returns each time
    @Test
    public void c_helpTurnsPagesAndAboutScrolls() {
        select(2, 5);
        // Options item 3 opens help (page 7); its first topic is state 5.
        select(3, 7);
        Phone.press(Phone.FIRE);
        Phone.waitForState(5, 5000);
        Phone.pressUntil(Phone.RIGHT, "page 2", () -> Phone.cursor() == 1);
        // From page 2 (cursor 1), left goes to 0 and then wraps to the last page, cursor 10.
        Phone.pressUntil(Phone.LEFT, "page 11", () -> Phone.cursor() == 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.menuPage(7);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.menuPage(5);
        Phone.cursorTo(4);
        Phone.press(Phone.FIRE);
        // State 6 is the about screen.
        Phone.waitForState(6, 5000);
        final int y = (Integer) Phone.get("aboutTextY");
        // The text scrolls upwards, so aboutTextY falls; more than 10 proves it is moving.
        Phone.waitUntil("the text scrolled", 5000, () -> (Integer) Phone.get("aboutTextY") < y - 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.menuPage(5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.menuPage(0);
    }

    // With level 0 done (quick start, its end), the list of mode 0 has two levels; the second one
    // in play order is level 2, and it loads
    @Test
    public void d_chosenLevelLoads() {
        Phone.quickStart();
        // as the player reaching the level's end does
        GameScreen.endTimer = 1;
        Phone.waitForState(15, 10000);
        // Right soft on the results asks whether to quit; yes goes to page 3, the menu with a
        // save.
        Phone.pressUntil(Phone.RIGHT_SOFT, "the quit question", () -> (Boolean) Phone.get("confirmOpen"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.menuPage(3);
        // Page 3 item 1 opens page 9, whose item 1 opens page 4, whose item 0 opens the level list
        // on page 2.
        select(1, 9);
        select(1, 4);
        select(0, 2);
        // Level 0, now done, and the next level of mode 0.
        assertEquals(2, ((Integer) Phone.get("listLength")).intValue());
        Phone.cursorTo(1);
        Phone.press(Phone.FIRE);
        Phone.intoPlay();
        assertEquals(2, GameScreen.currentLevel);
        quitToMenu();
    }

    // Continue (page 3, first item) takes mode 0 up at its next level, level 2
    @Test
    public void e_continuePlaysTheNextLevel() {
        Phone.menuPage(3);
        Phone.cursorTo(0);
        // This makes the assertion below prove that the continue set the level.
        GameScreen.currentLevel = 0;  // was 2: the continue sets it again
        Phone.press(Phone.FIRE);
        Phone.intoPlay();
        assertEquals(2, GameScreen.currentLevel);
        quitToMenu();
    }

    // Options, erase data, yes: the save is reset and written, and the menu has no continue
    @Test
    public void f_eraseResetsTheSave() throws Exception {
        select(2, 5);
        Phone.cursorTo(2);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the question", 5000, () -> (Boolean) Phone.get("confirmOpen"));
        Phone.press(Phone.LEFT_SOFT);
        // The erase has run once the cursor is on 3.
        Phone.waitUntil("the erase", 5000, () -> Phone.cursor() == 3);
        byte[] save = (byte[]) Phone.get("saveData");
        // Byte 12 (mode 0's next level) is back to 0.
        assertEquals(0, save[12]);
        // The save lives in record 1 of "/WOTT"; the stored bytes must equal the ones in memory.
        RecordStore store = RecordStore.openRecordStore("/WOTT", false);
        assertArrayEquals(save, store.getRecord(1));
        store.closeRecordStore();
        // the message, then back
        Phone.pressUntil(Phone.RIGHT_SOFT, "the main menu", () -> GameScreen.menuPage != 5);
        // Page 0, not 3: without a save there is no continue.
        assertEquals(0, GameScreen.menuPage);
    }
}
