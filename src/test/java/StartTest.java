import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    // Job 1: launching the MIDlet makes its canvas and starts at the boot state
    @Test
    public void launchMakesTheCanvas() {
        Phone.start();
        assertTrue(GloftTITA.screen instanceof GraphicsUtil);
        assertEquals(0, GameScreen.gameState);
    }
}
