import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A level object, or a menu/HUD widget of a /1 layout, made from an object record
 * [type, id, x, y, p4 .. p11] (x, y in pixels; the position is kept in 8.8 fixed point).
 * p6 is the flags (0x20 hidden). Level objects: p4 the depth, p8..p11 the properties
 * (p11: parallax factor of a far object). Widgets are the types whose glyph is -2:
 * 59 draws sprite p4 with animation p5; 69 draws sprite p4 (if any) and p8 says what
 * over it: 0 the text (label/text slot, else string p11, p7 being the layout's default;
 * font p9: 0 big, 1 small; palette p5; wrapped to width p10 when it is set),
 * 1 the page's menu list (height p9, rows p10), 2 the page's title.
 *
 * Play. The player (type 0; 37 in the kind-4 levels, where it moves in the arena box) walks with
 * 4/6, jumps with 2 (energy 40), drops through a platform with 8, picks up the type-140 thing it
 * touches with 5 or else strikes in front (energy 100), and puts the thing down with *.
 * Level objects by type: 3 the companion (its record hidden, 0x20: it is drawn and moved as the
 * player's follower), 4 a coin (counters[0], the combo), 162 a bonus item (p8 to counters[3]),
 * 20 an enemy walking p8 pixels a frame between walls and edges (52 in kind-4 levels: falls through
 * the arena; the one that kills the player is the focus of its death scene, drawn alone with it),
 * 82 a trigger starting cinematic p8 as the player passes (p9: letterboxed and skippable; p11: the
 * level's music is 7 from then on), 84 a checkpoint, 100 the level's end, 140 a thing to carry
 * (while carried, the player's attached), 29 the run of a kind-4 level (p8 frames). Collected,
 * killed or fired objects are hidden (flags 0x20), which the saved records keep
 * (GameScreen.writeRecord: the animation and its frame, recordX/recordY the position, moved to
 * where the object is when a checkpoint is reached). active: busy (in the air, hurt,
 * striking, or in a script's move or action); cinematics wait for the player and the objects to be
 * idle (GameScreen.isAnyActorBusy).
 */
final class Actor {

    Actor(byte count, short[] record) {
        params = new short[count];
        System.arraycopy(record, 0, params, 0, count);
        kind = type = record[0];
        id = record[1];
        recordX = record[2];
        recordY = record[3];
        flags = record[6];
        attributes = new int[count];
        textIndex = labelIndex = ownerIndex = -1;
        health = maxHealth = 100;
        scale = renderScale = 100;
        facing = 1;
        bounds = new Sprite2();
        // finishSpawn and spawn read this actor back through lastSpawned.
        lastSpawned = this;
        // Types beyond the table get no sprite and count as level objects.
        boolean known = type < GlyphTable.spriteIdByType.length;
        boolean widget = known && GlyphTable.spriteIdByType[type] == -2;
        int sid = known ? spriteIdFor(record) : -1;
        if (sid >= 0 && GameScreen.sprites[sid] != null) {
            sprite = animator = animation = new Menu(GameScreen.sprites[sid].map, 0, 0);
            // A widget starts at animation p5, anything else at 0, looping (-1).
            sprite.setAnimation(widget ? record[5] : 0, -1);
        }
        if (!widget) {
            // Widgets keep depth 0; only level objects read p4 as depth.
            depth = layer = record[4];
        } else if (!GameScreen.cacheLoading) {
            // a level's widgets: the arena HUD, its cursor and its icon
            if (GameScreen.hud == null) GameScreen.hud = this;
            else if (GameScreen.arenaCursor == null) GameScreen.arenaCursor = this;
            else GameScreen.menuIcon = this;
        }
        // 8.8 fixed point: x = 100 becomes 25600.
        setPosition(record[2] << 8, record[3] << 8);
        baseY = posY;
        updateBounds();
    }
    // the player's action (ItemTables.records ids): 1021 ends GameScreen.setShake's bar, which nothing here starts
    int action;
    boolean active;
    static Graphics actorGraphics;
    // music 7 instead of the level's for the rest of the level (a trigger's p11): one flag, read under two names
    static boolean altMusic;
    static int anchorId = -1;
    static int anchorX;
    static int anchorY;
    Menu animation;
    Menu animator;
    static int arenaBottom;
    static int arenaLeft;
    static boolean arenaMode;
    static int arenaRight;
    static int arenaTop;
    // the player's: the thing it carries
    Actor attached;
    int attrIndex;
    int attrValue;
    int baseY;
    short behavior;
    Sprite2 bounds;
    boolean busy;
    int cacheId;
    static int cameraOffsetX;
    static boolean censored;
    static boolean centerCamera;
    static int checkpointId;
    static int checkpointX = -1;
    static int checkpointY = -1;
    static boolean cinematicBusy;
    static int cinematicTimer;
    int collisionScale;
    int columnCount;
    static int combo;
    static int continues;
    static boolean controlsEnabled;
    int depth;
    boolean enabled;
    static int energy;
    static int extraLives;
    static int fadeDelay;
    static boolean filterMarkers;
    int fixedX;
    int fixedY;
    int flags;
    static int flashTimer;
    static boolean flipped;
    // the death scene (GameScreen.isFocusMode): what killed the player, also its linked
    static Actor focus;
    static Actor focusActor;
    int[] attributes;
    static boolean frozen;
    int health;
    Actor heldItem;
    static int hoverIndex;
    int id;
    int index;
    int kind;
    int labelIndex;
    static Actor lastSpawned;
    static long lastUpdate;
    int layer;
    static int levelCounter;
    static int levelTally;
    static Actor levelTarget;
    static boolean levelTargetSet;
    static int levelTimer;
    static int levelWidthX;
    Actor link;
    Actor linked;
    short linkId;
    int linkIndex;
    static int lockIndex;
    static int maxEnergy = 400;
    int maxHealth;
    static boolean noBlood;
    static int offsetX;
    static int offsetY;
    // the options' Blood item is off
    static boolean bloodDisabled;
    static boolean overrideMusic;
    Actor owner;
    int ownerIndex;
    int param;
    short[] params;
    int pendingAction;
    static boolean playerAnimChanged;
    int posX;
    int posY;
    // 2 and up keeps an object still in a cutscene (GameScreen.tickUnits); no object here needs it
    int priority;
    // the checkpoint snapshot (offsets 0..42); progressData is the same block
    static byte[] saveData = new byte[43];
    static byte[] progressData = saveData;
    static int progressFlags;
    short recordX;
    short recordY;
    int renderScale;
    int scale;
    static int sceneMode;
    static boolean sceneStarted;
    int screenY;
    static int selectedIndex;
    static Image[] shadeFrames;
    static Image[] shadeFramesB;
    static Image[] shadeFramesC;
    static int[] shadeSteps;
    static int[] shadeStepsB;
    static int[] shadeStepsC;
    int shadowScale;
    int sortKey;
    int speedX;
    int speedY;
    Menu sprite;
    static int stage;
    int state;
    static int stepMultiplier = 1;
    short subState;
    // the object an actor follows, updated with the player (GameScreen.updateUnits): every object here is
    // already updated in GameScreen.objects, so a target would move twice a frame
    Actor target;
    static int[] tempPoint = new int[2];
    int textIndex;
    static int tick;
    static boolean trimFrames;
    int type;
    static int unlockFlags;
    static boolean useOffset;
    // kept by writeRecord for a sprite-less object (a trigger) as its state; else read only by
    // findObjectsByType, which nothing calls
    int worldX;
    int worldY;
    int x;
    // facing right 1, left -1; the collision box: half its width and its height above the feet
    int facing;
    int halfWidth;
    int boxHeight;
    boolean onGround;
    // the player: frames left hurt (hit back while over 16, unhurt by more while over 0);
    // timer: a strike's frames, or counting up from -20 to 0 while dying; script: 1 moveTo, 2 performAction
    int hurt;
    int timer;
    int script;
    int targetX;
    int targetY;
    // frames a press of 2 waits for the ground
    static int jumpTimer;

    static int spriteIdFor(short[] record) {
        int id = GlyphTable.spriteIdByType[record[0]];
        return id == -2 ? record[4] : id;
    }

    void setPosition(int fx, int fy) {
        fixedX = fx;
        fixedY = fy;
        // The arithmetic shift floors: 0x1280 gives 18, -1 gives -1.
        x = posX = fx >> 8;
        posY = fy >> 8;
    }

    // ---- each frame ----

    boolean needsUpdate() {
        // Flag 0x10 keeps an object updated even off screen or without a sprite.
        return (flags & 0x10) != 0 || isDrawable();
    }

    void prepare() {
        sortKey = posY;
    }

    // ---- drawing: the animation advances as it is drawn ----

    void place(int camX, int camY) {
        paint(actorGraphics, camX, camY);
    }

    private void paint(Graphics g, int camX, int camY) {
        screenY = posY - camY;
        if (sprite == null) {
            return;
        }
        // sprite 54, and sprite 30 in kind-4 levels, keep only their scaled images (GameScreen.loadStep):
        // drawn at the actor's scale; sprite 30's two (its modules 26 and 32) face right and left
        boolean s30 = shadeFramesB != null && sprite.map == GameScreen.sprites[30].map;
        // && binds before ||: the sprite-54 test needs shadeFrames, the sprite-30 one
        // shadeFramesB.
        if (s30 || shadeFrames != null && sprite.map == GameScreen.sprites[54].map) {
            Image img = !s30 ? GameScreen.imageForValue(shadeFrames, shadeSteps, renderScale)
                    : isFlipped() ? GameScreen.imageForValue(shadeFramesC, shadeStepsC, renderScale)
                    : GameScreen.imageForValue(shadeFramesB, shadeStepsB, renderScale);
            g.drawImage(img, x - camX, screenY, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        sprite.map.paint(g, sprite.getAnimation(), sprite.getFrame(), x - camX, screenY, isFlipped() ? 1 : 0);
        // Updated only here, so an undrawn actor's animation stands still.
        sprite.update(GraphicsUtil.frameDelta);
    }

    void draw() {
        place(GameScreen.cameraX, GameScreen.cameraY);
    }

    void drawOffset(int offX, int offY) {
        place(offX, offY);
    }

    void drawFollower() {
        draw();
    }

    // a layout widget, drawn each frame on the screen (GameScreen.freeFrames)
    void release() {
        if (isHidden()) {
            return;
        }
        Graphics g = GraphicsUtil.mainGraphics;
        paint(g, 0, 0);
        if (type != 69) {
            return;
        }
        switch (params[8]) {
            case 1:
                GameScreen.drawMenu(GameScreen.menuPage, x, posY, params[9], params[10]);
                return;
            case 2:
                GameScreen.drawPageTitle(GameScreen.menuPage);
                return;
        }
        // The constructor sets both to -1, so the layout's string p11 is used unless a slot was
        // set.
        int slot = labelIndex >= 0 ? labelIndex : textIndex;
        String s = slot >= 0 ? GameScreen.getSlotText(slot) : GameScreen.getMessage(0, params[11]);
        if (s == null) {
            return;
        }
        Sprite f = params[9] == 0 ? GameScreen.font : GameScreen.smallFont;
        f.setPalette(params[5]);
        if (params[10] > 0) {
            f.drawWrappedLines(g, s, f.wrapText(s, params[10], Layout.screenHeight), x, posY, 0, -1, 3);
        } else {
            f.drawText(g, s, x, posY, 3);
        }
    }

    // ---- draw order: by depth, then record order; kind-4 levels insert by sortKey ----

    boolean sortsBefore(Actor a) {
        return depth < a.depth || depth == a.depth && index < a.index;
    }

    boolean drawsBefore(Actor a) {
        // True when equal, so an actor draws before itself.
        return !a.sortsBefore(this);
    }

    // ---- state ----

    boolean isDrawable() {
        // The window is three panels wide, from one panel before the camera to two after; with
        // panelWidth 176 and camera 0, x runs from -175 to 351.
        return sprite != null && !isHidden()
                && x > GameScreen.cameraX - Layout.panelWidth && x < GameScreen.cameraX + 2 * Layout.panelWidth
                && posY > GameScreen.cameraY - Layout.panelHeight && posY < GameScreen.cameraY + 2 * Layout.panelHeight;
    }

    boolean isHidden() {
        return (flags & 0x20) != 0;
    }

    boolean isVisible() {
        return !isHidden();
    }

    boolean isActive() {
        return active;
    }

    static boolean anyActive() {
        for (int i = 0; i < GameScreen.objectCount; i++) {
            if (GameScreen.objects[i] != null && GameScreen.objects[i].active) {
                return true;
            }
        }
        return false;
    }

    boolean isStatic() {
        return sprite == null;
    }

    boolean isScaled() {
        return stepMultiplier > 1;
    }

    static void setCount(boolean scaled, int steps) {
        stepMultiplier = scaled ? steps : 1;
    }

    void setVisible(boolean visible) {
        flags = visible ? flags & ~0x20 : flags | 0x20;
    }

    void setActive(boolean on) {
        active = on;
    }

    void setState(int s) {
        state = s;
        subState = 0;
        if (sprite != null) {
            sprite.setAnimation(s, -1);
        }
    }

    void changeState(int s) {
        if (state != s) {
            setState(s);
        }
    }

    // the modes of the types 92 and 153, which these levels do not have
    void setMode(int mode) {
    }

    void applyParam(int p) {
        param = p;
        setState(p);
    }

    void setAnimation(int anim, int loops, boolean restart) {
        if (restart) {
            animator.restartAnimation(anim, loops, true);
        } else {
            animator.setAnimation(anim, loops);
        }
    }

    void setAttribute(int i, short value) {
        attributes[i] = value;
    }

    int getAttribute(int i) {
        return attributes[i];
    }

    int getParam(int i) {
        return params[i];
    }

    int getProperty(int i) {
        return params[8 + i];
    }

    int getWidth(int frame) {
        return sprite.map.getBoundsWidth(frame);
    }

    // the HUD portrait: animation 17 worsening to 21 with damage (0); over it while hurt (1) the blood, 22,
    // unless the phone's build (HAS-BLOOD) or the options' Blood item turn it off
    int getHudFrame(int part) {
        // Integer steps: health 100 gives 17, 50 gives 19, 1 gives 20, 0 gives 21. || binds before
        // ?:, so either blood switch gives -1.
        return part == 0 ? 17 + 4 * (maxHealth - health) / maxHealth : noBlood || bloodDisabled ? -1 : 22;
    }

    static boolean inRange(int v, int min, int max) {
        return v >= min && v <= max;
    }

    static boolean isDead() {
        return GameScreen.player != null && GameScreen.player.health <= 0;
    }

    // ---- static state ----

    static void resetStatics() {
        GameScreen.hud = GameScreen.arenaCursor = GameScreen.menuIcon = null;
        focus = focusActor = lastSpawned = null;
        arenaMode = centerCamera = useOffset = cinematicBusy = filterMarkers = altMusic = overrideMusic = false;
        combo = flashTimer = fadeDelay = stage = offsetX = offsetY = 0;
        anchorId = -1;
        stepMultiplier = 1;
    }

    static void resetProgress() {
        progressFlags = 0;
    }

    static void resetAll() {
        resetStatics();
        resetProgress();
        clearInput();
    }

    // ---- play: the player first, then the shown objects (GameScreen.updateUnits, updateSelected) ----

    void update() {
        // A script's move or action replaces the object's own behavior until it ends.
        if (script != 0) {
            tick();
            return;
        }
        Actor p = GameScreen.player;
        switch (type) {
            case 0:
            case 37:
                if (this == p) {
                    control();
                }
                return;
            case 3:
                // a step behind the player
                int tx = p.posX - p.facing * 20;
                setPosition(fixedX + ((tx << 8) - fixedX) / 4, fixedY + ((p.baseY << 8) - fixedY) / 4);
                facing = p.facing;
                // It walks (state 1) while more than 2 pixels from its spot, else stands.
                changeState(Math.abs(tx - posX) > 2 ? 1 : 0);
                return;
            case 20:
            case 52:
                if (arenaMode) {
                    // In the arena the enemy falls p8 pixels a frame and, once 30 below the
                    // bottom, wraps to 30 above the top.
                    setPosition(fixedX, (posY > arenaBottom + 30 ? arenaTop - 30 : posY + params[8]) << 8);
                } else if (params[8] != 0) {
                    // It looks halfWidth + p8 pixels ahead: a solid tile at foot height or no
                    // ground there turns it round.
                    int ahead = posX + facing * (halfWidth + params[8]);
                    if (solid(ahead, posY - 1) || !ground(ahead, posY, posY)) {
                        facing = -facing;
                    } else {
                        // * binds before <<, so this is (facing * p8) << 8, whole pixels in 8.8.
                        setPosition(fixedX + (facing * params[8] << 8), fixedY);
                    }
                }
                break;
            case 29:
                // The run hits stage 1 at frame 15 and ends (stage 2) at frame p8.
                if (++timer == 15) {
                    stage = 1;
                } else if (timer == params[8]) {
                    stage = 2;
                    GameScreen.endTimer = 1;
                }
                return;
            case 140:
                if (p.heldItem == this) {
                    // + binds before <<: it is held 6 pixels ahead, boxHeight above the player's
                    // feet.
                    setPosition(p.posX + p.facing * 6 << 8, p.posY - p.boxHeight << 8);
                }
                return;
        }
        // the others act when the player touches them
        if (p.health <= 0 || isHidden() || !touches(p, 0)) {
            return;
        }
        switch (type) {
            case 4:
                setVisible(false);
                GameScreen.counters[0]++;
                // Coins taken less than 30 frames apart add to the combo. At frames 0, 20 and 45
                // it reads 1, 2, 3; control() sets it to 0 when levelTimer runs out.
                combo = levelTimer > 0 ? combo + 1 : 1;
                levelTimer = 30;
                GameScreen.playSound(20, 1, 0);
                return;
            case 162:
                setVisible(false);
                GameScreen.counters[3] += params[8];
                GameScreen.playSound(20, 1, 0);
                return;
            case 20:
            case 52:
                // The hurt gate gives frames without a further hit. The knock-back pushes 3 pixels
                // a frame away from the enemy and 4 up.
                if (p.hurt == 0) {
                    p.damage(25);
                    p.speedX = p.posX < posX ? -0x300 : 0x300;
                    p.speedY = -0x400;
                    if (p.health <= 0) {
                        p.die();
                        focus = p.linked = this;
                    }
                }
                return;
            case 82:
                setVisible(false);
                // Hidden on firing, so it fires once until reset() shows it again.
                GameScreen.playCinematicOnce(GameScreen.findCinematicIndex(params[8]), params[9] != 0);
                if (params[11] != 0) {
                    altMusic = overrideMusic = true;
                }
                return;
            case 84:
                // Only the first touch counts; rewind() sets the state again after a restart.
                if (state == 0) {
                    setState(1);
                    checkpointX = posX;
                    checkpointY = posY;
                    checkpointId = id;
                    saveCheckpoint();
                }
                return;
            case 100:
                // The end starts once; a later touch does not restart it.
                if (GameScreen.endTimer == 0) {
                    GameScreen.endTimer = 1;
                }
        }
    }

    // the player's frame: the level's start, the shop, the HUD's timers, the companion, the keys, the camera
    private void control() {
        // Runs only while the static tick is 0. resetStatics does not touch tick.
        if (tick++ == 0) {
            // 400 + 50 * (seed / 3 + 2 * upgrade byte). Seed 3 with byte 1 gives 400 + 50 * 3 =
            // 550.
            maxEnergy = randomInt(400, 50, GameScreen.randomSeed);
            // the shop's last three upgrades are for sale from the levels 2, 4 and 6 of the play order on
            int n = GameScreen.levelStringTable() - 4;
            // A bit stays set while n is below its bound. n = 3 gives 4 | 8 = 12.
            unlockFlags = (n < 2 ? 2 : 0) | (n < 4 ? 4 : 0) | (n < 6 ? 8 : 0);
        }
        if (pendingAction > 0) {
            // bought energy: filled up to the new most
            energy = maxEnergy = pendingAction;
            pendingAction = 0;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (levelTimer > 0 && --levelTimer == 0) {
            combo = 0;
        }
        if (GameScreen.companion != null) {
            GameScreen.companion.update();
        }
        if (health <= 0) {
            // The dying countdown runs from -20 up to 0, so lose() comes 20 frames after death.
            if (timer < 0 && ++timer == 0) {
                lose();
            }
        } else if (GameScreen.endTimer == 0 && !GameScreen.isCinematicActor(this)) {
            play();
        }
        // attached mirrors heldItem once a frame; the carried thing is read under that name
        // elsewhere.
        attached = heldItem;
        updateFrame();
        prepare();
        // at the level's end GameScreen slides the drawn player to the level's middle: the camera keeps up
        aim(GameScreen.endTimer > 0 ? 32 : 8, 0);
    }

    private void play() {
        if (hurt > 0) {
            hurt--;
        }
        if (jumpTimer > 0) {
            jumpTimer--;
        }
        if (timer > 0) {
            timer--;
        }
        // Energy refills 5 a frame up to maxEnergy: a jump's 40 returns in 8 frames, a strike's
        // 100 in 20.
        energy = Math.min(maxEnergy, energy + 5);
        int dir = 0;
        int dy = 0;
        // For the first 8 of the 24 hurt frames the keys are ignored and speedX keeps the
        // knock-back. A respawn sets hurt to 16, so control returns at once while hits are still
        // ignored.
        if (hurt <= 16) {
            if (!cinematicBusy && !GameScreen.hasActiveCinematic()) {
                // Left is tested before right and up before down, so holding both keys of a pair
                // moves left or up.
                dir = GameScreen.isHeld(0x1010) ? -1 : GameScreen.isHeld(0x2040) ? 1 : 0;
                dy = GameScreen.isHeld(0x4004) ? -1 : GameScreen.isHeld(0x8100) ? 1 : 0;
                if (GameScreen.wasPressed(0x4004)) {
                    // A press of 2 is remembered for 4 frames, so a press just before landing
                    // still jumps.
                    jumpTimer = 4;
                }
                if (GameScreen.wasPressed(0x10020)) {
                    act();
                }
                if (GameScreen.wasPressed(0x800)) {
                    dropItem(0);
                }
                if (GameScreen.anyKeyPressed()) {
                    playerAnimChanged = false;
                }
            }
            // 1 << 10 is 0x400, 4 pixels a frame.
            speedX = dir << 10;
        }
        if (dir != 0) {
            facing = dir;
        }
        if (arenaMode) {
            setPosition(GameScreen.clamp(posX + dir * 4, arenaLeft, arenaRight) << 8, GameScreen.clamp(posY + dy * 4, arenaTop, arenaBottom) << 8);
            baseY = posY;
        } else {
            // With -0xC00 and gravity of 0x100 a frame, applied before moving, the jump rises 11 +
            // 10 + .. + 1 = 66 pixels over 11 frames.
            if (onGround && jumpTimer > 0 && energy >= 40) {
                speedY = -0xC00;
                energy -= 40;
                jumpTimer = 0;
            }
            if (onGround && dy > 0 && tile(posX, posY) == 2) {
                // down through the platform
                setPosition(fixedX, fixedY + 0x100);
            }
            move();
        }
        // Cinematics wait on this flag through GameScreen.isAnyActorBusy; it stays set while
        // airborne, striking or hurt.
        active = !onGround || timer > 0 || hurt > 0;
        // Pending cinematics start only once nobody is busy, this player included.
        if (!GameScreen.isAnyActorBusy()) {
            GameScreen.startPendingCinematic();
        }
    }

    // 5: pick up the thing it touches, else strike in front
    private void act() {
        // Only an empty hand picks up; while carrying, 5 strikes.
        Actor o = heldItem == null ? touching(140, 0) : null;
        if (o != null) {
            heldItem = o;
        } else if (energy >= 100) {
            energy -= 100;
            timer = 6;
            // The strike box is the player's own, shifted 12 pixels the way it faces; only the
            // first enemy found is hit.
            if ((o = touching(arenaMode ? 52 : 20, facing * 12)) != null) {
                o.damage(100);
                if (o.health <= 0) {
                    o.die();
                }
            }
        }
    }

    // the first shown object of type t that its box, moved by dx, overlaps
    private Actor touching(int t, int dx) {
        for (int i = 0; i < GameScreen.objectCount; i++) {
            Actor o = GameScreen.objects[i];
            if (o != null && o.type == t && o.isVisible() && touches(o, dx)) {
                return o;
            }
        }
        return null;
    }

    private boolean touches(Actor o, int dx) {
        // Overlap needs the horizontal gap below the summed half widths and the two boxes, each
        // reaching boxHeight above its feet, to cross. Touching edges do not count.
        return Math.abs(o.posX - posX - dx) < halfWidth + o.halfWidth && o.posY - o.boxHeight < posY && posY - boxHeight < o.posY;
    }

    // moves by speedX, speedY (whole pixels in 8.8) against the level's collision grid, falling
    private void move() {
        // Only whole pixels move here, and the fraction is dropped every frame. A speedX of 0x180
        // moves 1 pixel a frame, not 1.5.
        int nx = posX + (speedX >> 8);
        if (speedX != 0) {
            int edge = nx + (speedX > 0 ? halfWidth : -halfWidth);
            // Probes the leading edge at head, middle and one pixel above the feet.
            if (solid(edge, posY - boxHeight) || solid(edge, posY - boxHeight / 2) || solid(edge, posY - 1)) {
                // Snaps beside the wall. Moving right into cell 5 (pixels 90..107) with halfWidth
                // 8 gives nx = 81, right edge 89; moving left into it gives nx = 116, left edge
                // 108.
                nx = speedX > 0 ? cell(edge) * 18 - halfWidth - 1 : cell(edge) * 18 + 18 + halfWidth;
            }
        }
        // Gravity is 1 pixel a frame per frame, capped at 10 pixels a frame (0xA00).
        speedY = Math.min(speedY + 0x100, 0xA00);
        int ny = posY + (speedY >> 8);
        onGround = false;
        if (speedY > 0) {
            // Lands on the top of the cell ny reaches if either foot corner finds ground there.
            int top = cell(ny) * 18;
            if (ground(nx - halfWidth, top, posY) || ground(nx + halfWidth, top, posY)) {
                ny = baseY = top;
                speedY = 0;
                onGround = true;
            }
        } else if (solid(nx - halfWidth, ny - boxHeight) || solid(nx + halfWidth, ny - boxHeight)) {
            // A bumped head is put right under the solid cell and the rise stops.
            ny = cell(ny - boxHeight) * 18 + 18 + boxHeight;
            speedY = 0;
        }
        setPosition(nx << 8, ny << 8);
    }

    // the collision grid (GameScreen.getTile, 18-pixel cells): 0 free, 2 a platform, else solid
    private static int tile(int px, int py) {
        return GameScreen.getTile(cell(px), cell(py));
    }

    private static int cell(int p) {
        // Integer division rounds toward zero, so without the sign test -5 / 18 would give cell 0;
        // every negative coordinate maps to cell -1 instead.
        return p < 0 ? -1 : p / 18;
    }

    private static boolean solid(int px, int py) {
        int t = tile(px, py);
        return t != 0 && t != 2;
    }

    // something to stand on at the cell top, for feet coming from oldFeet (a platform only from above)
    private static boolean ground(int px, int top, int oldFeet) {
        int t = tile(px, top);
        // A platform (2) only holds feet that were at or above its top before the move, so it can
        // be jumped through from below. Any other non-zero tile always holds.
        return t != 0 && (t != 2 || oldFeet <= top);
    }

    // stands on the grid (or in the arena)? then its base, the height the camera keeps, is there
    void updateState() {
        onGround = arenaMode || ground(posX - halfWidth, posY, posY) || ground(posX + halfWidth, posY, posY);
        if (onGround) {
            baseY = posY;
        }
    }

    // the collision box: frame 0 of its sprite at the scale of its bounds
    void updateBounds() {
        if (sprite != null) {
            // bounds' width and height are percents; /200 halves the width. A 30-pixel frame at
            // 100 gives halfWidth 13, shrunk 2 for leniency.
            halfWidth = sprite.map.getBoundsWidth(0) * bounds.width / 200 - 2;
            boxHeight = sprite.map.getBoundsHeight(0) * bounds.height / 100 - 2;
        }
    }

    // the animation of its state: dying, hit back, striking, in the air, walking, standing
    void updateFrame() {
        if (!playerAnimChanged) {
            // The player (type 0) dies with animation 36, others with 19. Hurt outranks striking,
            // striking outranks air, air outranks walking.
            changeState(health <= 0 ? (type == 0 ? 36 : 19) : hurt > 16 ? 16 : timer > 0 ? 4 : !onGround ? 2 : speedX != 0 ? 1 : 0);
        }
    }

    // after a restore at the checkpoint
    void refreshState() {
        updateState();
        changeState(0);
    }

    // the camera's target: ahead of the player the way it faces, its base low on the screen
    private void aim(int step, int mode) {
        // Facing right, the camera's left edge is a quarter panel behind the player; facing left,
        // three quarters. The base sits at panelFooterY.
        GameScreen.setCameraTarget(isFlipped() ? x - Layout.panelWidth * 3 / 4 : x - Layout.panelWidth / 4, baseY - Layout.panelFooterY, step, mode, mode);
    }

    // a script's camera: on GameScreen.activeEntity, else on the point (ammo2, mapOriginY)
    void refreshView() {
        Actor e = GameScreen.activeEntity;
        GameScreen.setCameraTarget((e != null ? e.posX : GameScreen.focusPointX) - Layout.centerX, (e != null ? e.posY : GameScreen.focusPointY) - 104, 8, 0, 1);
    }

    boolean isFlipped() {
        return facing < 0;
    }

    void setFacing(int left) {
        facing = left != 0 ? -1 : 1;
    }

    // ---- health, death, lives ----

    void damage(int amount) {
        if (hurt == 0) {
            // Health never goes below 0. Only the player gets hurt frames, so other objects take
            // every hit.
            health = Math.max(0, health - amount);
            if (this == GameScreen.player) {
                hurt = 24;
                flashTimer = 30;
                GameScreen.playSound(23, 1, 0);
            }
        }
    }

    void die() {
        health = 0;
        if (this != GameScreen.player) {
            setVisible(false);
        } else if (timer >= 0) {
            timer = -20;
            dropItem(0);
        }
    }

    // after dying: a life, else a continue and its lives, else game over
    private void lose() {
        focus = linked = null;
        if (extraLives > 0) {
            extraLives--;
        } else if (continues > 0) {
            continues--;
            extraLives = 2;
        } else {
            GameScreen.startGameOverFade();
            return;
        }
        respawn();
    }

    // whole again where it started; the player at its checkpoint, the camera there at once
    void respawn() {
        // checkpointX is -1 while no checkpoint was reached; then the record's position is used.
        boolean saved = this == GameScreen.player && checkpointX >= 0;
        setPosition((saved ? checkpointX : recordX) << 8, (saved ? checkpointY : recordY) << 8);
        health = maxHealth;
        speedX = speedY = 0;
        setVisible(true);
        if (this == GameScreen.player) {
            hurt = 16;
            timer = 0;
            updateState();
            aim(0, GameScreen.snapMode);
        }
    }

    void dropItem(int item) {
        if (heldItem != null && (item == 0 || heldItem.id == item)) {
            heldItem.setPosition(posX + facing * 16 << 8, baseY << 8);
            heldItem = null;
        }
    }

    // the player's most energy: the mode's counter and the shop's energy upgrade (item 38)
    static int randomInt(int base, int step, int seed) {
        return base + step * (seed / 3 + 2 * GameScreen.checkBytes[GameScreen.getTileAt(38)]);
    }

    // the checkpoint snapshot that GameScreen.startLevel(true) reads back: the player, the counters
    // and the level's statics in saveData, and each level object in its record, where it is now
    private static void saveCheckpoint() {
        int[] c = GameScreen.counters;
        // Pairs of byte offset and value, each written as a short (so c[2] is kept in thousands).
        // Offsets 3 and 31 both hold checkpointX. The last, 41, ends at 43, the size of saveData.
        int[] v = {0, GameScreen.currentLevel + 1, 2, checkpointX, 4, checkpointY, 6, energy,
            10, GameScreen.player.isFlipped() ? 1 : 0, 12, c[0], 14, c[3], 22, GameScreen.deathCount, 24, c[2] / 1000,
            29, c[5], 31, checkpointX, 33, checkpointY, 35, checkpointId, 37, extraLives, 39, continues, 41, progressFlags};
        for (int i = 0; i < v.length; i += 2) {
            GameScreen.writeShort(saveData, v[i], (short) v[i + 1]);
        }
        GameScreen.writeBytes(saveData, 16, GameScreen.checkBytes);
        saveData[26] = (byte) GameScreen.randomSeed;
        saveData[27] = (byte) GameScreen.cameraOffset;
        for (int i = 0; i < GameScreen.objectCount; i++) {
            Actor a = GameScreen.objects[i];
            // Script spawns (index -1) have no record to write.
            if (a != null && a.index >= 0) {
                // The record now holds the current position, and a later respawn() of the object
                // returns here.
                a.recordX = (short) a.posX;
                a.recordY = (short) a.posY;
                GameScreen.writeRecord(a, a.index);
            }
        }
    }

    // the saved frame of its animation, back after a restore
    void onLoaded() {
        if (sprite != null) {
            // subState holds the saved frame; setState zeroes it.
            sprite.setFrame(subState);
        }
    }

    // ---- restarts (GameScreen.resetGameState) ----

    // a trigger is armed again
    void reset() {
        setVisible(true);
    }

    // a checkpoint shows whether it is the one the level went back to
    void rewind() {
        setState(id == checkpointId ? 1 : 0);
    }

    // out of the level: the player lets go of it, and it is no longer the companion
    void destroy() {
        Actor p = GameScreen.player;
        if (p != null && p.heldItem == this) {
            p.heldItem = null;
        }
        if (GameScreen.companion == this) {
            GameScreen.companion = null;
        }
    }

    void onRemove() {
        destroy();
    }

    // after each level record (GameScreen.spawnLevelObjects): a type 3 is the companion
    static void finishSpawn() {
        if (lastSpawned.type == 3) {
            GameScreen.companion = lastSpawned;
        }
        lastSpawned = null;
    }

    static void clearInput() {
        jumpTimer = 0;
    }

    // the title after the intro's cinematic: what its scripts set is reset
    static void beginScene() {
        resetStatics();
    }

    // ---- the hooks of the cinematics' commands (GameScreen.updateCinematics) ----

    // a walk to (tx, ty), busy until there
    void moveTo(int tx, int ty) {
        targetX = tx;
        targetY = ty;
        script = 1;
        active = cinematicBusy = true;
    }

    // animation anim for some frames, moving speed pixels a frame, busy meanwhile
    void performAction(int anim, int frames, int speed, Actor by) {
        setState(anim);
        timer = frames;
        speedX = speed << 8;
        script = 2;
        active = cinematicBusy = true;
    }

    // one frame of a script's move or action (and all a cutscene does to the objects: GameScreen.tickUnits)
    void tick() {
        if (script == 0) {
            return;
        }
        int dx = speedX;
        if (script == 1) {
            // At most 4 pixels per axis a frame; it ends when both steps are 0.
            dx = GameScreen.clamp(targetX - posX, -4, 4);
            int dy = GameScreen.clamp(targetY - posY, -4, 4);
            setPosition(fixedX + (dx << 8), fixedY + (dy << 8));
            if ((dx | dy) == 0) {
                script = 0;
            }
        } else {
            // Unlike move(), the 8.8 speed is added to fixedX itself, so a script's fractional
            // speed adds up across frames.
            setPosition(fixedX + speedX, fixedY);
            if (--timer <= 0) {
                script = 0;
            }
        }
        if (dx != 0) {
            facing = dx > 0 ? 1 : -1;
        }
        if (script == 0) {
            speedX = 0;
            active = cinematicBusy = false;
        }
    }

    static void playAnimation(Actor a, int anim) {
        a.setState(anim);
    }

    // an extra actor of a script (GameScreen.lastSpawned): kind at this one's place moved by (dx, dy)
    void spawn(int kind, short uniqueId, int dx, int dy) {
        // Twelve fields: type, id, x, y and p4..p11, all zero but the position.
        GameScreen.addObject(new Actor((byte) 12, new short[] {(short) kind, uniqueId, (short) (posX + dx), (short) (posY + dy), 0, 0, 0, 0, 0, 0, 0, 0}));
        // not a level record: not in the snapshot
        lastSpawned.index = -1;
    }

    // an object gone for good: now, and from the saved records
    static void registerRemoval(int id) {
        Actor a = GameScreen.findObjectById(id);
        // Entry 18 of the object's 19-entry record gets -99. The id must name an object with a
        // level record (index >= 0).
        GameScreen.entityRecords[a.index * 19 + 18] = -99;
        GameScreen.removeObject(a);
    }

    // the level's end (type 100): a marker blinking above it
    void drawExtra() {
        // Blinks 4 frames on, 4 off.
        if ((tick & 4) != 0) {
            sprite.map.paint(actorGraphics, 1, 0, x - GameScreen.cameraX, screenY - 24, 0);
        }
    }

    // ---- a script's screen effect: count (up to 16) copies of a sprite's animation drifting down (or up) ----

    private static Menu effect;
    private static final int[] effectX = new int[16];
    private static final int[] effectY = new int[16];
    private static int effectCount;
    private static int effectSpeed;

    static void startEffect(int spriteId, int anim, boolean rising, short count, short speed) {
        effect = new Menu(GameScreen.sprites[spriteId].map, 0, 0);
        effect.setAnimation(anim, -1);
        // The arrays hold 16.
        effectCount = Math.min(count, 16);
        effectSpeed = rising ? -speed : speed;
        for (int i = 0; i < effectCount; i++) {
            effectX[i] = GraphicsUtil.randomBetween(0, Layout.screenWidth);
            effectY[i] = GraphicsUtil.randomBetween(0, Layout.screenHeight);
        }
    }

    static void stopEffect() {
        effect = null;
    }

    // a level starts without one
    static void initEffects() {
        stopEffect();
    }

    static void updateEffects() {
        if (effect != null) {
            effect.update(GraphicsUtil.frameDelta);
            for (int i = 0; i < effectCount; i++) {
                // Adding screenHeight keeps % from going negative while rising. Height 208, y 2,
                // speed -5 gives 205.
                effectY[i] = (effectY[i] + effectSpeed + Layout.screenHeight) % Layout.screenHeight;
            }
        }
    }

    static void drawOverlays() {
        // The null test sits in the loop so stopEffect() stops the drawing at once.
        for (int i = 0; effect != null && i < effectCount; i++) {
            effect.setPosition(effectX[i], effectY[i]);
            effect.draw();
        }
    }
}
