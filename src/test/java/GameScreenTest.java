import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class GameScreenTest {
    // Quick start (the first main-menu item with no save) runs the load steps of state 9, then play
    // with the player set
    @Test
    public void playStartsAfterTheLevelLoadStepsWithThePlayer() {
        Phone.toMenu();
        Phone.quickStart();
        // quickStart returns only once state 8 is reached and play has stopped blocking the keys,
        // so the player exists by then.
        assertNotNull(GameScreen.player);
    }
}
