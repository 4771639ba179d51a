import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Actor {

    Actor(byte a0, short[] a1) {
    }
    int action;
    boolean active;
    static Graphics actorGraphics;
    static boolean altMusic;
    static int anchorId;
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
    static int checkpointX;
    static int checkpointY;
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
    static Actor focus;
    static Actor focusActor;
    int[] frameData;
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
    static int maxEnergy;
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
    static byte[] progressData;
    static int progressFlags;
    short recordA;
    short recordB;
    int renderScale;
    static byte[] saveData;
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
    static boolean showDebug;
    int sortKey;
    int speedX;
    int speedY;
    Menu sprite;
    static int stage;
    int state;
    static int stepMultiplier;
    short subState;
    Actor target;
    static Graphics targetGraphics;
    static int[] tempPoint;
    int textIndex;
    static int tick;
    static boolean trimFrames;
    int type;
    static int unlockFlags;
    static boolean useOffset;
    int worldX;
    int worldY;
    int x;
    static boolean anyActive() {
        return false;
    }
    void applyParam(int a0) {
        
    }
    static void beginScene() {
        
    }
    void changeState(int a0) {
        
    }
    static void clearInput() {
        
    }
    void damage(int a0) {
        
    }
    void destroy() {
        
    }
    void die() {
        
    }
    void draw() {
        
    }
    void drawExtra() {
        
    }
    void drawFollower() {
        
    }
    void drawOffset(int a0, int a1) {
        
    }
    static void drawOverlays() {
        
    }
    boolean drawsBefore(Actor a0) {
        return false;
    }
    void dropItem(int a0) {
        
    }
    static void finishSpawn() {
        
    }
    int getAttribute(int a0) {
        return 0;
    }
    int getHudFrame(int a0) {
        return 0;
    }
    int getParam(int a0) {
        return 0;
    }
    int getProperty(int a0) {
        return 0;
    }
    int getWidth(int a0) {
        return 0;
    }
    static void initEffects() {
        
    }
    static boolean inRange(int a0, int a1, int a2) {
        return false;
    }
    boolean isActive() {
        return false;
    }
    static boolean isDead() {
        return false;
    }
    boolean isDrawable() {
        return false;
    }
    boolean isFlipped() {
        return false;
    }
    boolean isHidden() {
        return false;
    }
    boolean isPositioned() {
        return false;
    }
    boolean isScaled() {
        return false;
    }
    boolean isStatic() {
        return false;
    }
    boolean isVisible() {
        return false;
    }
    void moveTo(int a0, int a1) {
        
    }
    void moveTo(int a0, int a1, boolean a2) {
        
    }
    boolean needsUpdate() {
        return false;
    }
    void onLoaded() {
        
    }
    void onRemove() {
        
    }
    void performAction(int a0, int a1, int a2, Actor a3) {
        
    }
    void place(int a0, int a1) {
        
    }
    static void playAnimation(Actor a0, int a1) {
        
    }
    void prepare() {
        
    }
    static int randomInt(int a0, int a1, int a2) {
        return 0;
    }
    void refreshState() {
        
    }
    void refreshView() {
        
    }
    static void registerRemoval(int a0) {
        
    }
    void release() {
        
    }
    void reset() {
        
    }
    static void resetAll() {
        
    }
    static void resetProgress() {
        
    }
    static void resetStatics() {
        
    }
    void respawn() {
        
    }
    void rewind() {
        
    }
    void setActive(boolean a0) {
        
    }
    void setAnimation(int a0, int a1, boolean a2) {
        
    }
    void setAttribute(int a0, short a1) {
        
    }
    static void setCount(boolean a0, int a1) {
        
    }
    void setFacing(int a0) {
        
    }
    void setFrame(int a0, int a1, boolean a2) {
        
    }
    void setMode(int a0) {
        
    }
    void setPosition(int a0, int a1) {
        
    }
    void setState(int a0) {
        
    }
    void setVisible(boolean a0) {
        
    }
    boolean sortsBefore(Actor a0) {
        return false;
    }
    void spawn(int a0, short a1, int a2, int a3) {
        
    }
    static int spriteIdFor(short[] a0) {
        return 0;
    }
    static void startEffect(int a0, int a1, boolean a2, short a3, short a4) {
        
    }
    static void stopEffect() {
        
    }
    void tick() {
        
    }
    void update() {
        
    }
    void updateBounds() {
        
    }
    static void updateEffects() {
        
    }
    void updateFrame() {
        
    }
    void updateState() {
        
    }

}
