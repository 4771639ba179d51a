import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 2, 12, 13, 4, 5 and 15 in one game, each from the main menu and back to it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static void cursorTo(final int item) {
        Phone.pressUntil(item < Phone.cursor() ? Phone.UP : Phone.DOWN, "item " + item, () -> Phone.cursor() == item);
    }

    static void page(final int page) {
        Phone.waitUntil("page " + page, 10000, () -> GameScreen.colIndex == page && GameScreen.gameState == 2);
    }

    // a main-menu item (its press animation plays first) or an item of another page
    static void select(int item, int page) {
        cursorTo(item);
        Phone.press(Phone.FIRE);
        page(page);
    }

    // the level intro's load steps, then play
    static void play() {
        Phone.waitForState(9, 10000);
        Phone.waitUntil("the load steps", 30000, () -> GameScreen.gameState == 9 && GameScreen.subState > 133);
        Phone.press(Phone.FIRE);
        Phone.waitForState(8, 5000);
    }

    // pause (from play or a dialog page), main menu (item 0, sixth), yes
    static void quitToMenu() {
        Phone.pressUntil(Phone.LEFT_SOFT, "the pause menu", () -> GameScreen.gameState == 14);
        cursorTo(5);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the question", 5000, () -> (Boolean) Phone.get("hideBackground"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(2, 10000);
    }

    // Job 2: up and down wrap on the main page; the right soft key asks before exiting, and no cancels
    @Test
    public void a_mainMenuWrapsAndAsksBeforeExit() {
        Phone.start();
        Phone.waitForState(16, 60000);
        Phone.press(Phone.FIRE);
        page(0);
        Phone.pressUntil(Phone.UP, "the last item", () -> Phone.cursor() == 3);
        Phone.pressUntil(Phone.DOWN, "the first item", () -> Phone.cursor() == 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("the exit question", 5000, () -> (Boolean) Phone.get("hideBackground"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("no", 5000, () -> !(Boolean) Phone.get("hideBackground"));
        assertEquals(2, GameScreen.gameState);
    }

    // Job 12: options (item 4) switch the music off, and it stays off, then on again; the sound effects
    // off (for the tests below too). Job 2: with no save the cursor skips the hidden erase item
    @Test
    public void b_optionsSwitchMusicAndEffects() {
        select(2, 5);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the music off", 5000, () -> !(Boolean) Phone.get("allowSound"));
        Phone.sleep(4000);
        assertFalse(Menu.isPlaying(0));
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the music", 8000, () -> Menu.getSound(0) == 0);
        cursorTo(1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the effects off", 5000, () -> !(Boolean) Phone.get("allowPlay"));
        Phone.press(Phone.DOWN);
        Phone.waitUntil("help, past the hidden erase", 5000, () -> Phone.cursor() == 3);
        Phone.press(Phone.RIGHT_SOFT);
        page(0);
    }

    // Job 13: help's first topic turns its 11 pages both ways; about scrolls; back returns each time
    @Test
    public void c_helpTurnsPagesAndAboutScrolls() {
        select(2, 5);
        select(3, 7);
        Phone.press(Phone.FIRE);
        Phone.waitForState(5, 5000);
        Phone.pressUntil(Phone.RIGHT, "page 2", () -> Phone.cursor() == 1);
        Phone.pressUntil(Phone.LEFT, "page 11", () -> Phone.cursor() == 10);
        Phone.press(Phone.RIGHT_SOFT);
        page(7);
        Phone.press(Phone.RIGHT_SOFT);
        page(5);
        cursorTo(4);
        Phone.press(Phone.FIRE);
        Phone.waitForState(6, 5000);
        final int y = (Integer) Phone.get("itemCol");
        Phone.waitUntil("the text scrolled", 5000, () -> (Integer) Phone.get("itemCol") < y - 10);
        Phone.press(Phone.RIGHT_SOFT);
        page(5);
        Phone.press(Phone.RIGHT_SOFT);
        page(0);
    }

    // Job 4: with level 0 done (quick start, its end), the list of mode 0 has two levels; the second one
    // in play order is level 2, and it loads
    @Test
    public void d_chosenLevelLoads() {
        cursorTo(0);
        Phone.press(Phone.FIRE);
        play();
        // as the player reaching the level's end does
        GameScreen.endTimer = 1;
        Phone.waitForState(15, 10000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "the quit question", () -> (Boolean) Phone.get("hideBackground"));
        Phone.press(Phone.LEFT_SOFT);
        page(3);
        select(1, 9);
        select(1, 4);
        select(0, 2);
        assertEquals(2, ((Integer) Phone.get("listLength")).intValue());
        cursorTo(1);
        Phone.press(Phone.FIRE);
        play();
        assertEquals(2, GameScreen.coinCount);
        quitToMenu();
    }

    // Job 5: continue (page 3, first item) takes mode 0 up at its next level, level 2
    @Test
    public void e_continuePlaysTheNextLevel() {
        page(3);
        cursorTo(0);
        GameScreen.coinCount = 0;  // was 2: the continue sets it again
        Phone.press(Phone.FIRE);
        play();
        assertEquals(2, GameScreen.coinCount);
        quitToMenu();
    }

    // Job 15: options, erase data, yes: the save is reset and written, and the menu has no continue
    @Test
    public void f_eraseResetsTheSave() throws Exception {
        select(2, 5);
        cursorTo(2);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the question", 5000, () -> (Boolean) Phone.get("hideBackground"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("the erase", 5000, () -> Phone.cursor() == 3);
        byte[] save = (byte[]) Phone.get("saveData");
        assertEquals(0, save[12]);
        RecordStore store = RecordStore.openRecordStore("/WOTT", false);
        assertArrayEquals(save, store.getRecord(1));
        store.closeRecordStore();
        // the message, then back
        Phone.pressUntil(Phone.RIGHT_SOFT, "the main menu", () -> GameScreen.colIndex != 5);
        assertEquals(0, GameScreen.colIndex);
    }
}
