import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Jobs 6, 8, 9 and 14 in one game: level 0 played with the keys, its checkpoint, its end, then the shop in level 2
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static void eraseSaveData() {
        Arrays.fill((byte[]) Phone.get("saveData"), (byte) 0);
    }

    static void key(int code, boolean down) {
        if (down) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        } else {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        }
    }

    static void until(String what, Phone.Condition c) {
        Phone.waitUntil(what, 20000, c);
    }

    // a fresh save (so that the first item of the main menu is quick start), then level 0 in play
    static void quickStart() {
        Phone.start();
        Phone.waitForState(16, 60000);
        eraseSaveData();
        Phone.press(Phone.FIRE);
        Phone.waitForState(2, 10000);
        Phone.pressUntil(Phone.UP, "the cursor on quick start", new Phone.Condition() {
            public boolean holds() {
                return Phone.cursor() == 0;
            }
        });
        Phone.press(Phone.FIRE);
        intoPlay();
    }

    // the level intro's load steps, then play
    static void intoPlay() {
        Phone.waitForState(9, 10000);
        until("the load steps", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 9 && GameScreen.subState > 133;
            }
        });
        Phone.press(Phone.FIRE);
        Phone.waitForState(8, 5000);
        // held keys are dropped while the play state blocks input
        Phone.sleep(300);
    }

    // holds a key until the condition holds
    static void holdUntil(int code, String what, Phone.Condition c) {
        key(code, true);
        try {
            until(what, c);
        } finally {
            key(code, false);
        }
    }

    static void closePages() {
        Phone.waitForState(19, 5000);
        Phone.pressUntil(Phone.FIRE, "the dialog page closed", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 8;
            }
        });
        Phone.sleep(300);
    }

    static void kill() {
        GameScreen.player.damage(100);
        GameScreen.player.die();
    }

    // the pause menu (page 1), its cursor down to item n
    static void pause(final int n) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(14, 3000);
        Phone.pressUntil(Phone.DOWN, "item " + n, new Phone.Condition() {
            public boolean holds() {
                return Phone.cursor() == n;
            }
        });
    }

    @AfterClass
    public static void eraseSave() {
        eraseSaveData();
        GameScreen.syncSaveData(true);
    }

    // Job 6: the player walks with the keys into the dialog page, collects coins, meets the quick-time event
    // and the wall, and jumps it
    @Test
    public void a_playsLevel0WithTheKeys() {
        quickStart();
        final Actor p = GameScreen.player;
        holdUntil(Phone.RIGHT, "the dialog's cinematic", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.hasActiveTrack();
            }
        });
        closePages();
        holdUntil(Phone.RIGHT, "the coins", new Phone.Condition() {
            public boolean holds() {
                return p.posX > 240;
            }
        });
        assertEquals(6, GameScreen.counters[0]);
        assertEquals(6, Actor.combo);
        p.setPosition(126 << 8, 162 << 8);
        until("the bonus item", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.counters[3] == 300;
            }
        });
        p.setPosition(300 << 8, 216 << 8);
        holdUntil(Phone.RIGHT, "the quick-time event", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.hasActiveTrack();
            }
        });
        assertEquals(40, Actor.checkpointId);
        // the event waits for 5 from its first frame on, for two seconds
        Phone.sleep(300);
        Phone.press('5');
        final Actor enemy = GameScreen.findObjectById(30);
        until("the enemy struck down", new Phone.Condition() {
            public boolean holds() {
                return enemy.isHidden() && !GameScreen.hasActiveTrack();
            }
        });
        key(Phone.RIGHT, true);
        Phone.sleep(1000);
        key(Phone.RIGHT, false);
        // the wall at x 396 stops the player's box (6 pixels each side)
        assertEquals(389, p.posX);
        Phone.press(Phone.UP);
        holdUntil(Phone.RIGHT, "over the wall", new Phone.Condition() {
            public boolean holds() {
                return p.posX > 440 && p.onGround;
            }
        });
        assertEquals(216, p.posY);
    }

    // Job 8: a death respawns the player at the checkpoint; the pause menu's checkpoint restart puts the
    // level back as it was there
    @Test
    public void b_restartsFromTheCheckpoint() {
        final Actor p = GameScreen.player;
        kill();
        until("the respawn", new Phone.Condition() {
            public boolean holds() {
                return p.health == 100;
            }
        });
        assertEquals(340, p.posX);
        assertEquals(1, Actor.extraLives);
        GameScreen.counters[0] = 9;
        // restart (13), the checkpoint (147, first on its page), its confirm
        pause(1);
        Phone.pressUntil(Phone.LEFT_SOFT, "the restart page", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.colIndex == 8;
            }
        });
        Phone.pressUntil(Phone.LEFT_SOFT, "the restart", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 8;
            }
        });
        assertEquals(340, GameScreen.player.posX);
        assertEquals(6, GameScreen.counters[0]);
        assertEquals(1, GameScreen.counters[1]);
        // collected before the checkpoint, struck down after it
        assertTrue(GameScreen.findObjectById(10).isHidden());
        assertFalse(GameScreen.findObjectById(30).isHidden());
    }

    // Job 9: the level's end, the results, then the next level's intro
    @Test
    public void c_finishesLevel0ToTheNextIntro() {
        final Actor p = GameScreen.player;
        p.setPosition(650 << 8, 216 << 8);
        holdUntil(Phone.RIGHT, "the level's end", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.endTimer > 0;
            }
        });
        Phone.waitForState(15, 8000);
        Phone.sleep(1000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(9, 3000);
        assertEquals(2, GameScreen.coinCount);
    }

    // Job 14: in level 2 (the arena), the shop's energy upgrade raises the player's most energy
    @Test
    public void d_buysEnergyInTheShop() {
        intoPlay();
        closePages();
        final Actor p = GameScreen.player;
        int x = p.posX;
        key(Phone.LEFT, true);
        Phone.sleep(500);
        key(Phone.LEFT, false);
        assertTrue(p.posX < x);
        assertEquals(400, Actor.maxEnergy);
        GameScreen.counters[3] = 300;
        pause(3);
        Phone.pressUntil(Phone.LEFT_SOFT, "the shop", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 26;
            }
        });
        Phone.sleep(300);
        // the energy upgrade (item 38) is the one shown first: buy it, yes
        Phone.press(Phone.FIRE);
        Phone.sleep(300);
        Phone.press(Phone.LEFT_SOFT);
        until("the upgrade", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.checkBytes[1] == 1;
            }
        });
        // back to the pause menu, and from there (its cursor on the shop) back to play
        Phone.pressUntil(Phone.RIGHT_SOFT, "play", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.gameState == 8;
            }
        });
        until("the new most energy", new Phone.Condition() {
            public boolean holds() {
                return Actor.maxEnergy == 500 && Actor.energy == 500;
            }
        });
    }
}
