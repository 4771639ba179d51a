/*
 * Tests Actor against the shared statics of GameScreen and GraphicsUtil: building an object from a
 * level record, drawing it relative to the camera, draw order, damage and death with lives and
 * continues, the focus enemy, the HUD blood frame and widgets taken as the arena HUD. The @Before
 * method refills the sprite slots and calls Actor.resetStatics so that each test starts from the
 * same state. Tests that set GameScreen.player, the camera or Actor's counters rely on that reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ActorTest {

    /**
     * Builds a twelve-short record: type, id 9, x, y, p4 and p5, then six zeros.
     */
    static Actor make(int type, int x, int y, int p4, int p5) {
        return new Actor((byte) 12, new short[] {(short) type, 9, (short) x, (short) y, (short) p4, (short) p5, 0, 0, 0, 0, 0, 0});
    }

    @Before
    public void sprites() {
        // allocated by GameScreen's constructor: the device settings that drawing reads
        GraphicsUtil.slotTables = new int[17][];
        GameScreen.sprites = new Sprite2[110];
        GameScreen.sprites[3] = new Sprite2();
        GameScreen.sprites[3].map = MenuTest.sprite();
        GameScreen.sprites[40] = new Sprite2();
        GameScreen.sprites[40].map = MenuTest.sprite();
        Actor.resetStatics();
    }

    @Test
    public void recordBecomesObjectWithItsTypePositionAndSprite() {
        Actor a = make(0, 30, 40, -60, 0);
        assertEquals(0, a.type);
        assertEquals(9, a.id);
        // x is kept as fixed point: 30 << 8 = 7680, while posY stays 40.
        assertEquals(30 << 8, a.fixedX);
        assertEquals(40, a.posY);
        assertEquals(-60, a.depth);
        assertSame(GameScreen.sprites[3].map, a.sprite.map);
        // a widget type takes its sprite and animation from p4 and p5
        Actor w = make(59, 0, 0, 40, 0);
        // For type 59, p4 of 40 picks sprite slot 40, which the setup filled.
        assertEquals(40, Actor.spriteIdFor(w.params));
        assertSame(GameScreen.sprites[40].map, w.animator.map);
        // Type 1 gets no sprite.
        assertNull(make(1, 0, 0, 0, 0).sprite);
    }

    @Test
    public void objectIsDrawnRelativeToTheCameraAndAnimates() {
        MenuTest.Recorder g = new MenuTest.Recorder();
        Actor.actorGraphics = GraphicsUtil.mainGraphics = g;
        // With two frames of time per draw, the second draw can show a later animation frame.
        GraphicsUtil.frameDelta = 2 * GraphicsUtil.frameTime;
        Actor a = make(0, 130, 90, 0, 0);
        GameScreen.cameraX = 100;
        GameScreen.cameraY = 50;
        a.draw();
        a.draw();
        // The first fill is at 130 - 100 = 30 and 90 - 50 = 40, the actor's place less the camera.
        assertEquals("30,40:ff0000 31,45:ff00 ", g.fills.toString());
        assertEquals(40, a.screenY);
        // a hidden widget is not drawn
        g.fills.setLength(0);
        a.setVisible(false);
        // Once hidden, release draws nothing.
        a.release();
        assertEquals("", g.fills.toString());
    }

    @Test
    public void drawOrderIsDepthThenRecordOrder() {
        Actor far = make(0, 0, 0, -50, 0);
        Actor a = make(0, 0, 0, 0, 0);
        Actor b = make(0, 0, 0, 0, 0);
        // A higher index puts b after a at equal depth.
        b.index = 1;
        assertTrue(far.sortsBefore(a));
        assertTrue(a.sortsBefore(b));
        assertFalse(b.sortsBefore(a));
        // sortsBefore is strict, but drawsBefore is true for the same object.
        assertFalse(a.sortsBefore(a));
        assertTrue(a.drawsBefore(a));
        assertFalse(b.drawsBefore(far));
    }

    static void dieOut(Actor p) {
        p.die();
        for (int i = 0; i < 20; i++) {
            assertEquals(0, p.health);
            p.update();
        }
    }

    // the player's death plays for 20 frames, then costs a life, else a continue, else the game
    @Test
    public void deathTakesALifeThenAContinueThenTheGame() {
        Actor p = GameScreen.player = make(0, 50, 100, 0, 0);
        Actor.extraLives = 1;
        Actor.continues = 1;
        Actor.checkpointX = 30;
        Actor.checkpointY = 90;
        for (int life = 0; life < 3; life++) {
            // hurt is cleared each round so that the first hit of the round counts.
            p.hurt = 0;
            p.damage(60);
            // no more harm while hurt
            p.damage(60);
            // A health of 40 shows that only one of the two hits counted.
            assertEquals(40, p.health);
            dieOut(p);
        }
        // After three deaths with one life and one continue, the continue is gone, a life remains
        // and the player is back at the checkpoint 30, 90.
        assertEquals(0, Actor.continues);
        assertEquals(1, Actor.extraLives);
        assertEquals(30, p.posX);
        assertEquals(90, p.posY);
        Actor.extraLives = 0;
        dieOut(p);
        // With no lives left, death starts the 8-step screen fade.
        assertEquals(0, p.health);
        assertEquals(8, GameScreen.screenFadeSteps);
    }

    // the enemy that kills the player is drawn alone with it (GameScreen.isFocusMode) until the life is lost
    @Test
    public void anEnemyThatKillsThePlayerIsTheFocusOfItsDeath() {
        // Gives slot 30 the same test sprite as slot 3 before the enemy is made.
        GameScreen.sprites[30] = GameScreen.sprites[3];
        Actor p = GameScreen.player = make(0, 50, 100, 0, 0);
        Actor e = make(20, 50, 100, 0, 0);
        Actor.extraLives = 1;
        p.damage(75);
        p.hurt = 0;
        e.update();
        assertSame(e, Actor.focus);
        assertSame(e, p.linked);
        dieOut(p);
        assertNull(Actor.focus);
        assertNull(p.linked);
    }

    // the HUD's blood over the portrait, unless the options turn it off
    @Test
    public void bloodOverThePortraitUnlessTurnedOff() {
        Actor p = make(0, 0, 0, 0, 0);
        Actor.bloodDisabled = false;
        // Frame 22 is the blood frame; -1 means nothing is drawn.
        assertEquals(22, p.getHudFrame(1));
        Actor.bloodDisabled = true;
        assertEquals(-1, p.getHudFrame(1));
    }

    @Test
    public void levelWidgetsBecomeTheArenaHud() {
        // a layout's widgets are not the HUD
        GameScreen.cacheLoading = true;
        make(59, 0, 0, 40, 0);
        assertNull(GameScreen.hud);
        GameScreen.cacheLoading = false;
        // The first type 59 widget becomes the HUD, type 69 the cursor, and the next type 59 the
        // menu icon.
        Actor hud = make(59, 0, 0, 40, 0);
        Actor cursor = make(69, 0, 0, -1, 0);
        Actor icon = make(59, 0, 0, 40, 0);
        assertSame(hud, GameScreen.hud);
        assertSame(cursor, GameScreen.arenaCursor);
        assertSame(icon, GameScreen.menuIcon);
    }
}
