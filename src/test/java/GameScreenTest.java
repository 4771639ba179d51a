import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one game per JVM: the menu test runs first and leaves the game on the main menu
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {
    private static int cursor() throws Exception {
        Field f = GameScreen.class.getDeclaredField("selectedLevel");
        f.setAccessible(true);
        return f.getInt(null);
    }

    private static void toMenuItem(int item) throws Exception {
        Phone.start();
        if (GameScreen.gameState != 2) {
            Phone.waitForState(16, 60000);
            Phone.press(Phone.FIRE);
            Phone.waitForState(2, 10000);
        }
        for (int i = 0; i < 12 && cursor() != item; i++) {
            Phone.press(Phone.UP);
            Phone.sleep(300);
        }
        assertEquals(item, cursor());
    }

    // Jobs 3/5: the first main-menu item (quick start or continue) runs the load steps of state 9, then play
    @Test
    public void playStartsAfterTheLevelLoadStepsWithThePlayer() throws Exception {
        toMenuItem(0);
        Phone.press(Phone.FIRE);
        Phone.waitForState(9, 10000);
        Phone.waitUntil("the load steps", 30000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 9 && GameScreen.subState > 133;
            }
        });
        Phone.press(Phone.FIRE);
        Phone.waitForState(8, 5000);
        assertNotNull(GameScreen.player);
    }

    // Job 12: options (item 2) push a page; back pops to the main page with the cursor where it was
    @Test
    public void menuStackReturnsToThePageItLeft() throws Exception {
        toMenuItem(2);
        int page = GameScreen.colIndex;
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the options page", 5000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.colIndex == 5;
            }
        });
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("the main page", 5000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.colIndex != 5;
            }
        });
        assertEquals(page, GameScreen.colIndex);
        assertEquals(2, cursor());
        assertEquals(2, GameScreen.gameState);
    }
}
