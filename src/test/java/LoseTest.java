import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In one game: game over, retry and back to the menu; then the last level to the ending
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoseTest {
    // game over takes its keys from its first frame
    static void dieForGood() {
        // Both are zeroed so that the next death ends the game instead of respawning.
        Actor.extraLives = Actor.continues = 0;
        PlayTest.kill();
        // State 12 is game over.
        Phone.waitForState(12, 8000);
    }

    // With no lives and no continues a death is game over: the left soft key plays the level
    // again, the right one goes back to the menu
    @Test
    public void a_losesThenRetriesThenQuits() {
        Phone.toMenu();
        Phone.quickStart();
        dieForGood();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(8, 3000);
        // A retry starts the level again with full health, at x 60, with 2 extra lives.
        assertEquals(100, GameScreen.player.health);
        assertEquals(60, GameScreen.player.posX);
        assertEquals(2, Actor.extraLives);
        dieForGood();
        // the last level of mode 0 is the next to play
        ((byte[]) Phone.get("saveData"))[12] = 7;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(2, 8000);
    }

    // Continue into the last level, finish it: the results, the ending, its credits, the menu
    @Test
    public void b_finishesTheGame() {
        Phone.menuPage(3);
        Phone.press(Phone.FIRE);
        Phone.intoPlay();
        assertEquals(7, GameScreen.currentLevel);
        // Positions are kept shifted left by 8; this spot ends the level and brings the results
        // (state 15).
        GameScreen.player.setPosition(680 << 8, 216 << 8);
        Phone.waitForState(15, 8000);
        Phone.press(Phone.LEFT_SOFT);
        // State 22 is the ending; its credits take more left soft presses.
        Phone.waitForState(22, 3000);
        Phone.pressUntil(Phone.LEFT_SOFT, "the menu", () -> GameScreen.gameState == 2);
    }
}
