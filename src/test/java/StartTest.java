import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    // Launching the MIDlet makes its canvas and starts at the boot state; boot, loading and the
    // second splash lead to the title, with its music and its "press" prompt
    @Test
    public void launchBootsToTheTitle() {
        Phone.start();
        assertTrue(GloftTITA.screen instanceof GraphicsUtil);
        assertEquals(0, GameScreen.gameState);
        // Boot, loading and both splashes come before the title, so the limit is long (60 s).
        Phone.waitForState(16, 60000);
        Phone.waitUntil("the title's music", 5000, () -> Menu.getSound(0) == 0);
        assertEquals("Press 5 to start", GameScreen.getMessage(0, 44));
    }
}
