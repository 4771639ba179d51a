import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In one game: level 0 played with the keys, its checkpoint, its end, then the shop in level 2
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Each wait gives its condition at most 20000 ms (20 seconds); the text names what was
     * awaited.
     */
    static void until(String what, Phone.Condition c) {
        Phone.waitUntil(what, 20000, c);
    }

    static void closePages() {
        // The dialog page (state 19) must be up before Fire is pressed. Fire is repeated because
        // one press may close only one page, until play (state 8) returns.
        Phone.waitForState(19, 5000);
        Phone.pressUntil(Phone.FIRE, "the dialog page closed", () -> GameScreen.gameState == 8);
        Phone.waitForKeys();
    }

    static void kill() {
        // Health goes to zero before die(), so the later respawn check (health back at 100) sees a
        // real change.
        GameScreen.player.damage(100);
        GameScreen.player.die();
    }

    // the pause menu (page 1), its cursor down to item n
    static void pause(int n) {
        Phone.pause();
        Phone.cursorTo(n);
    }

    // The player walks with the keys into the dialog page, collects coins, meets the quick-time event
    // and the wall, and jumps it
    @Test
    public void a_playsLevel0WithTheKeys() {
        Phone.toMenu();
        Phone.quickStart();
        final Actor p = GameScreen.player;
        Phone.holdUntil(Phone.RIGHT, "the dialog's cinematic", () -> GameScreen.hasActiveCinematic());
        closePages();
        Phone.holdUntil(Phone.RIGHT, "the coins", () -> p.posX > 240);
        // Six coins collected, each one adding to the combo.
        assertEquals(6, GameScreen.counters[0]);
        assertEquals(6, Actor.combo);
        // setPosition takes 1/256 pixel units: 126 << 8 = 32256 is x 126, while posX reads whole
        // pixels.
        p.setPosition(126 << 8, 162 << 8);
        until("the bonus item", () -> GameScreen.counters[3] == 300);
        p.setPosition(300 << 8, 216 << 8);
        Phone.holdUntil(Phone.RIGHT, "the quick-time event", () -> GameScreen.hasActiveCinematic());
        assertEquals(40, Actor.checkpointId);
        // the event waits for 5, for two seconds: held until the event takes it
        until("the event's key", () -> !(Boolean) Phone.get("awaitedKeyReceived"));
        Phone.holdUntil('5', "the event's key taken", () -> (Boolean) Phone.get("awaitedKeyReceived"));
        final Actor enemy = GameScreen.findObjectById(30);
        until("the enemy struck down", () -> enemy.isHidden() && !GameScreen.hasActiveCinematic());
        // the wall at x 396 stops the player's box (6 pixels each side): held until x has moved, then
        // stayed for 4 frames
        final int[] moved = { p.posX, GraphicsUtil.frameTick, 0 };
        Phone.holdUntil(Phone.RIGHT, "the wall", () -> {
            if (p.posX != moved[0]) {
                moved[0] = p.posX;
                moved[1] = GraphicsUtil.frameTick;
                moved[2] = 1;
            }
            // Without the flag, a player who never started walking would end the hold after 4
            // frames.
            return moved[2] == 1 && GraphicsUtil.frameTick - moved[1] > 4;
        });
        // 389 + 6 = 395, the last pixel before the wall at 396.
        assertEquals(389, p.posX);
        Phone.press(Phone.UP);
        // onGround is required so posY is read after landing, not mid-jump.
        Phone.holdUntil(Phone.RIGHT, "over the wall", () -> p.posX > 440 && p.onGround);
        assertEquals(216, p.posY);
    }

    // A death respawns the player at the checkpoint; the pause menu's checkpoint restart puts the
    // level back as it was there
    @Test
    public void b_restartsFromTheCheckpoint() {
        final Actor p = GameScreen.player;
        kill();
        until("the respawn", () -> p.health == 100);
        // The checkpoint (id 40) puts the player back at x 340.
        assertEquals(340, p.posX);
        assertEquals(1, Actor.extraLives);
        // A value unlike the checkpoint's 6, so the restart is seen to restore it.
        GameScreen.counters[0] = 9;
        // restart (13), the checkpoint (147, first on its page), its confirm
        pause(1);
        // The first left soft opens the restart page (8); the second confirms the checkpoint
        // restart.
        Phone.pressUntil(Phone.LEFT_SOFT, "the restart page", () -> GameScreen.menuPage == 8);
        Phone.pressUntil(Phone.LEFT_SOFT, "the restart", () -> GameScreen.gameState == 8);
        assertEquals(340, GameScreen.player.posX);
        assertEquals(6, GameScreen.counters[0]);
        assertEquals(1, GameScreen.counters[1]);
        // collected before the checkpoint, struck down after it
        assertTrue(GameScreen.findObjectById(10).isHidden());
        assertFalse(GameScreen.findObjectById(30).isHidden());
    }

    // The level's end, the results, then the next level's intro
    @Test
    public void c_finishesLevel0ToTheNextIntro() {
        final Actor p = GameScreen.player;
        // Play after the restart blocks the keys for its first frames, so the held key below would
        // be lost.
        Phone.waitForKeys();
        p.setPosition(650 << 8, 216 << 8);
        Phone.holdUntil(Phone.RIGHT, "the level's end", () -> GameScreen.endTimer > 0);
        // State 15 is the results; left soft goes on to the intro (state 9).
        Phone.waitForState(15, 8000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(9, 3000);
        assertEquals(2, GameScreen.currentLevel);
    }

    // In level 2 (the arena), the shop's energy upgrade raises the player's most energy
    @Test
    public void d_buysEnergyInTheShop() {
        Phone.intoPlay();
        closePages();
        final Actor p = GameScreen.player;
        // the arena's map: row 13 holds a platform at x 2
        assertEquals(2, GameScreen.getTile(2, 13));
        // x is copied to a local because the lambda needs a value that does not change.
        int x = p.posX;
        Phone.holdUntil(Phone.LEFT, "a step left", () -> p.posX < x);
        assertEquals(400, Actor.maxEnergy);
        // The funds are set directly, so the purchase does not depend on coins collected.
        GameScreen.counters[3] = 300;
        pause(3);
        Phone.pressUntil(Phone.LEFT_SOFT, "the shop", () -> GameScreen.gameState == 26);
        // the energy upgrade (item 38) is the one shown first: buy it, yes
        Phone.pressUntil(Phone.FIRE, "the question", () -> (Boolean) Phone.get("confirmOpen"));
        Phone.press(Phone.LEFT_SOFT);
        // checkBytes[1] goes to 1 once the upgrade is bought.
        until("the upgrade", () -> GameScreen.checkBytes[1] == 1);
        // back to the pause menu, and from there (its cursor on the shop) back to play
        Phone.pressUntil(Phone.RIGHT_SOFT, "play", () -> GameScreen.gameState == 8);
        // Energy is refilled to the new maximum: 400 becomes 500.
        until("the new most energy", () -> Actor.maxEnergy == 500 && Actor.energy == 500);
    }
}
