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
 * The gameplay members (player, damage, death, pickups, checkpoints, scripts, shop) are issue 8.
 */
final class Actor {

    Actor(byte count, short[] record) {
        params = new short[count];
        System.arraycopy(record, 0, params, 0, count);
        kind = type = record[0];
        id = record[1];
        recordA = record[2];
        recordB = record[3];
        flags = record[6];
        frameData = new int[count];
        textIndex = labelIndex = linkIndex = ownerIndex = -1;
        health = maxHealth = 100;
        scale = renderScale = shadowScale = collisionScale = 100;
        active = true;
        boolean known = type < GlyphTable.glyphIndex.length;
        boolean widget = known && GlyphTable.glyphIndex[type] == -2;
        int sid = known ? spriteIdFor(record) : -1;
        if (sid >= 0 && GameScreen.sprites[sid] != null) {
            sprite = animator = animation = new Menu(GameScreen.sprites[sid].map, 0, 0);
            sprite.setAnimation(widget ? record[5] : 0, -1);
        }
        if (!widget) {
            depth = layer = record[4];
        } else if (!GameScreen.cacheLoading) {
            // a level's widgets: the arena HUD, its cursor and its icon
            if (GameScreen.hud == null) GameScreen.hud = this;
            else if (GameScreen.menuCursor2 == null) GameScreen.menuCursor2 = this;
            else GameScreen.menuIcon = this;
        }
        setPosition(record[2] << 8, record[3] << 8);
    }
    int action;
    boolean active;
    static Graphics actorGraphics;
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
    static boolean controlsEnabled = true;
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
    static Actor focus;
    static Actor focusActor;
    int[] frameData;
    static boolean frozen;
    int health;
    Actor heldItem;
    static int hoverIndex = -1;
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
    static int lockIndex = -1;
    static int maxEnergy = 400;
    int maxHealth;
    static boolean noBlood;
    static int offsetX;
    static int offsetY;
    static boolean optionDisabled;
    static boolean overrideMusic;
    Actor owner;
    int ownerIndex;
    int param;
    short[] params;
    int pendingAction;
    static boolean playerAnimChanged;
    int posX;
    int posY;
    int priority;
    // the checkpoint snapshot (offsets 0..42); progressData is the same block
    static byte[] saveData = new byte[43];
    static byte[] progressData = saveData;
    static int progressFlags;
    short recordA;
    short recordB;
    int renderScale;
    int scale;
    static int sceneMode;
    static boolean sceneStarted;
    int screenY;
    static int selectedIndex = -1;
    static Image[] shadeFrames;
    static Image[] shadeFramesB;
    static Image[] shadeFramesC;
    static int[] shadeSteps;
    static int[] shadeStepsB;
    static int[] shadeStepsC;
    int shadowScale;
    static boolean showDebug;
    int sortKey;
    int speedX;
    int speedY;
    Menu sprite;
    static int stage;
    int state;
    static int stepMultiplier = 1;
    short subState;
    Actor target;
    static int[] tempPoint = new int[2];
    int textIndex;
    static int tick;
    static boolean trimFrames;
    int type;
    static int unlockFlags;
    static boolean useOffset;
    int worldX;
    int worldY;
    int x;

    static int spriteIdFor(short[] record) {
        int id = GlyphTable.glyphIndex[record[0]];
        return id == -2 ? record[4] : id;
    }

    void setPosition(int fx, int fy) {
        fixedX = fx;
        fixedY = fy;
        x = posX = fx >> 8;
        posY = fy >> 8;
    }

    // ---- each frame ----

    boolean needsUpdate() {
        return active && ((flags & 0x10) != 0 || isDrawable());
    }

    void prepare() {
        sortKey = posY;
    }

    void update() {
        if ((speedX | speedY) != 0) {
            setPosition(fixedX + speedX, fixedY + speedY);
        }
    }

    void tick() {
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
        // sprite 54 keeps only its scaled images (GameScreen.loadStep): drawn at the actor's scale
        if (shadeFrames != null && sprite.map == GameScreen.sprites[54].map) {
            g.drawImage(GameScreen.composeImage(shadeFrames, shadeSteps, renderScale), x - camX, screenY, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        sprite.map.paint(g, sprite.getAnimation(), sprite.getFrame(), x - camX, screenY, isFlipped() ? 1 : 0);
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
                GameScreen.drawMenu(GameScreen.colIndex, x, posY, params[9], params[10]);
                return;
            case 2:
                GameScreen.drawItemSlot(GameScreen.colIndex);
                return;
        }
        int slot = labelIndex >= 0 ? labelIndex : textIndex;
        String s = slot >= 0 ? GameScreen.getStringAt(slot) : GameScreen.getMessage(0, params[11]);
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
        return !a.sortsBefore(this);
    }

    // ---- state ----

    boolean isDrawable() {
        return active && sprite != null && !isHidden()
                && x > GameScreen.cameraX - Layout.panelWidth && x < GameScreen.cameraX + 2 * Layout.panelWidth
                && posY > GameScreen.cameraY - Layout.panelHeight && posY < GameScreen.cameraY + 2 * Layout.panelHeight;
    }

    boolean isHidden() {
        return (flags & 0x20) != 0;
    }

    boolean isVisible() {
        return active && !isHidden();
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

    boolean isPositioned() {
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

    void setMode(int mode) {
        behavior = (short) mode;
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

    // the menus' names for setAnimation: a press animation and the shop's item icons
    void moveTo(int anim, int loops, boolean restart) {
        setAnimation(anim, loops, restart);
    }

    void setFrame(int anim, int loops, boolean restart) {
        setAnimation(anim, loops, restart);
    }

    void setAttribute(int i, short value) {
        frameData[i] = value;
    }

    int getAttribute(int i) {
        return frameData[i];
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

    // the HUD portrait: animation 17 worsening to 21 with damage (0), overlay frame (1)
    int getHudFrame(int part) {
        return part == 0 ? 17 + 4 * (maxHealth - health) / maxHealth : -1;
    }

    static boolean inRange(int v, int min, int max) {
        return v >= min && v <= max;
    }

    static boolean isDead() {
        return GameScreen.player != null && GameScreen.player.health <= 0;
    }

    // ---- static state ----

    static void resetStatics() {
        GameScreen.hud = GameScreen.menuCursor2 = GameScreen.menuIcon = null;
        focus = focusActor = lastSpawned = levelTarget = null;
        arenaMode = centerCamera = useOffset = cinematicBusy = filterMarkers = false;
        combo = flashTimer = fadeDelay = stage = cinematicTimer = offsetX = offsetY = 0;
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

    // ---- issue 8: the gameplay members ----

    static void clearInput() {
    }

    boolean isFlipped() {
        return false;
    }

    void setFacing(int facing) {
    }

    void moveTo(int tx, int ty) {
    }

    void performAction(int a, int b, int c, Actor by) {
    }

    void damage(int amount) {
    }

    void die() {
    }

    void respawn() {
    }

    void dropItem(int item) {
    }

    void spawn(int kind, short uniqueId, int x, int y) {
    }

    static void playAnimation(Actor a, int anim) {
    }

    static void startEffect(int a, int b, boolean on, short c, short d) {
    }

    static void stopEffect() {
    }

    static void updateEffects() {
    }

    static void initEffects() {
    }

    static void drawOverlays() {
    }

    static void beginScene() {
    }

    static void finishSpawn() {
    }

    static void registerRemoval(int id) {
    }

    static int randomInt(int base, int step, int seed) {
        return 0;
    }

    void drawExtra() {
    }

    void updateBounds() {
    }

    void updateState() {
    }

    void updateFrame() {
    }

    void refreshState() {
    }

    void refreshView() {
    }

    void reset() {
    }

    void rewind() {
    }

    void destroy() {
    }

    void onLoaded() {
    }

    void onRemove() {
    }
}
