import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GloftTITA in MicroEmulator's headless phone, in this JVM (so that the
 * tests see the game's own statics), and presses its keys as a player would.
 */
final class Phone {
    // MIDP key codes of the emulated phone
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = '*', POUND = '#';

    private static boolean started;

    /** Starts the MIDlet once per JVM and waits until its canvas exists. */
    static synchronized void start() {
        if (!started) {
            started = true;
            // The system class loader makes the MIDlet share this JVM's classes, so its statics
            // are the ones the tests read. started is set first, so main runs at most once even if
            // it throws.
            Headless.main(new String[] { "--usesystemclassloader", "GloftTITA" });
        }
        // Every caller waits, so a later test also blocks until the canvas exists.
        waitUntil("the canvas", 20000, new Condition() {
            public boolean holds() {
                return GloftTITA.screen != null;
            }
        });
    }

    /** Presses and releases a key through the emulated display, as the phone's keypad does. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        // The key is held and then left for 120 ms so that the game's frame loop sees both the
        // press and the release.
        sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(120);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int keyCode, String what, Condition done) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        try {
            waitUntil(what, 20000, done);
        } finally {
            // Released even on a timeout, so that no key stays down for the tests after it.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        }
    }

    /** From the start of the MIDlet, through the title, to the main menu. */
    static void toMenu() {
        start();
        // State 16 is the title.
        waitForState(16, 60000);
        press(FIRE);
        waitForState(2, 10000);
    }

    /** Waits for the menu state (2) on this page. */
    static void menuPage(final int page) {
        waitUntil("page " + page, 10000, () -> GameScreen.menuPage == page && GameScreen.gameState == 2);
    }

    /** Moves the menu cursor to the item. */
    static void cursorTo(final int item) {
        // The direction is chosen once; pressing repeats until the cursor lands on the item.
        pressUntil(item < cursor() ? UP : DOWN, "item " + item, () -> cursor() == item);
    }

    /** From the main menu with no save: quick start (the first item), then play. */
    static void quickStart() {
        cursorTo(0);
        press(FIRE);
        intoPlay();
    }

    /** The level intro's load steps, then play, until its first frames stop blocking the keys. */
    static void intoPlay() {
        waitForState(9, 10000);
        // A subState past 133 means the load steps are done and fire starts play.
        waitUntil("the load steps", 30000, () -> GameScreen.gameState == 9 && GameScreen.subState > 133);
        press(FIRE);
        waitForState(8, 5000);
        waitForKeys();
    }

    /** Until play's first frames (two, after it starts or comes back) stop blocking the keys. */
    static void waitForKeys() {
        waitUntil("the keys", 5000, () -> (Integer) get("inputBlockFrames") == 0);
    }

    /** Opens the pause menu from play (or a dialog page). */
    static void pause() {
        pressUntil(LEFT_SOFT, "the pause menu", () -> GameScreen.gameState == 14);
    }

    /** A static field of GameScreen, private ones too. */
    static Object get(String field) {
        try {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            // Rethrown unchecked so that the lambdas using it need no throws clause.
            throw new RuntimeException(e.toString());
        }
    }

    /** The menu cursor. */
    static int cursor() {
        return ((Integer) get("menuSelection")).intValue();
    }

    /** Presses a key until the game has acted on it (two presses within one slow frame count once). */
    static void pressUntil(final int keyCode, String what, final Condition done) {
        waitUntil(what, 20000, new Condition() {
            public boolean holds() {
                if (done.holds()) {
                    return true;
                }
                // Pressing, then waiting 200 ms before checking again, lets the game act on each
                // press first.
                press(keyCode);
                sleep(200);
                return false;
            }
        });
    }

    static void waitForState(final int state, long millis) {
        // The message is built once, so "now" shows the state at the moment the wait began.
        waitUntil("state " + state + " (now " + GameScreen.gameState + ")", millis, new Condition() {
            public boolean holds() {
                return GameScreen.gameState == state;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    static void waitUntil(String what, long millis, Condition c) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            // The condition is checked before the deadline, so a condition that already holds
            // never times out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
