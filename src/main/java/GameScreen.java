/*
 * Runs the game as a static, frame-by-frame state machine on an MIDP Canvas. runFrame switches on
 * gameState to load resources in numbered substeps, draw the menus, play a level, run cinematics
 * and show results. setState and popState move between screens and set subState, the per-state
 * frame counter. Key events collect in pending bit masks that runFrame latches after each frame,
 * so wasPressed answers for one frame at a time. A level is read from little-endian records into
 * the objects array, drawn by renderScene in depth order and followed by a camera that eases
 * toward the strongest request in cameraTarget. Progress sits in the 512-byte saveData array at
 * offsets chained in the static block and reaches a record store through syncSaveData; cinematics
 * are byte tracks that updateCinematics advances once per frame.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All game state is static. The instance methods are the constructor, runFrame and the Canvas
 * callbacks showNotify, hideNotify, keyPressed and keyReleased, and each of them works on that
 * shared static state.
 */
final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {

    /**
     * Main text font, built in state 0 from entry 2 of the "/3" archive, with its glyph map taken
     * from resource data 0.
     */
    static Sprite font;

    /**
     * Smaller text font, built in state 0 from entry 3 of "/3", with its glyph map from resource
     * data 1; dialogs, text pages and credits use it.
     */
    static Sprite smallFont;

    /**
     * Four slots; state 24 fills slots 0 and 2 from the "/4" archive. renderScene draws the health
     * and energy frames from slot 0 and the coin and combo digits from slot 2.
     */
    private static Sprite2 hudSprites[] = null;

    /**
     * Built from id 6 while "/3" is open in state 0; drawArrows draws its frames 0 and 1 for the
     * scroll arrows.
     */
    private static Sprite2 arrowSprite = null;

    /**
     * Per-level sprites. loadStep 4 fills entries 0, 1 and 3 with the tile layer sprites and
     * loadStep 9 fills entry 4 with the background; unloadLevel clears every entry.
     */
    private static Sprite animations[] = new Sprite[8];

    private static Image cachedImage = null;

    /**
     * One Sprite2 per sprite id, 110 entries. loadStep and buildSprite fill it for a level, and
     * unloadLevel drops all entries except 25, 26, 27, 28 and 36.
     */
    public static Sprite2 sprites[];

    /**
     * backImage is decoded by loadTitleImage from entry 7 of "/3" and drawn as the blinking badge
     * on the main menu; cachedImage2 is only cleared in the shown code.
     */
    private static Image cachedImage2, backImage;

    private static int sequenceStep = 0;

    private static int selectedIndex = 0;

    private static int pendingAction = 0;

    /**
     * Archive for each level index. loadStep 8 reads the object records and cinematics from its
     * entries 0 and 1, and loadLevel reads the tile layers, map header and tile map from entries 2
     * to 12.
     */
    private static String resourcePaths[] = {
        "/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16"
    };

    /**
     * Also sizes the per-level blocks of saveData in the static block, so a new value moves every
     * save offset after byte 18.
     */
    private static int levelsPerMode = 8;

    /**
     * Play order. Position p in a run plays level index levelOrder[p], so position 1 plays level
     * 2. startStage turns a position into an index, and updateResultsScreen and levelPosition turn
     * an index back into a position.
     */
    private static int levelOrder[] = {
        0, 2, 1, 4, 5, 3, 6, 7
    };

    /**
     * Background sprite entry in the "/17" archive for each level index, read by loadStep 9 when
     * getBackgroundKind returns 1.
     */
    private static int backgroundSpriteIds[] = {
        0, 1, -1, -1, 4, 1, -1, 4
    };

    /**
     * Four bytes per level index. loadStep 4 reads bytes 1, 2 and 3 of the group at currentLevel *
     * 4 for animations 0, 1 and 3; for level 2 that is indices 9, 10 and 11, giving sprite entries
     * 3, 4 and 4.
     */
    private static byte levelSpriteIds[] = {
        0, 0, 1, 2, 0, 3, 4, 4, 0, 3, 4, 4, 0, 5, 6, 7, 0, 8, 9, 10, 0, 3, 4, 3, 0, 3, 4, 4, 0, 8, 9, 10
    };

    /**
     * Copy of Actor.noBlood taken in the constructor; while true, isBlockedTile hides menu item
     * 145.
     */
    private static boolean noBlood = false;

    private static boolean active2 = false;

    public static boolean dirtyFlag = false;

    public static boolean redrawNeeded = false;

    private static Graphics screenGraphics;

    private static boolean skipSoundPrompt = true;

    /**
     * Frames of input to throw away at the start of play. setState(8) sets it to 2, runFrame
     * clears input and counts it down on each level frame, and showNotify only opens the pause
     * menu once it is 0.
     */
    private static int inputBlockFrames = 2;

    /**
     * Counts level frames in state 8; it drives the ambient sound schedule and the two-frame
     * flashes in focus scenes.
     */
    public static int frameCount = 0;

    /**
     * subState saved when setState(14) opens the pause menu, restored on the way back to state 8
     * unless playMode is 2.
     */
    private static int pausedSubState;

    /**
     * Current screen; the cases of runFrame's switch list the values it handles.
     */
    public static int gameState;

    /**
     * The gameState that setState replaced; drawInfoScreen, runPromotionScreen and state 40 branch
     * on it.
     */
    private static int lastState;

    /**
     * Where pause menu item 12 returns to: 8 or 19 when pausing from those states, otherwise 8.
     */
    private static int resumeState;

    /**
     * Frames spent in the current state. runFrame increments it before dispatching and setState
     * and popState set it to 0, so the first frame of a state sees 1 and many states load or start
     * things on that frame.
     */
    public static int subState;

    /**
     * Time base for play time in counters[2]. runFrame moves it forward whenever time must not
     * count, and resetTimers sets it at the start of a level.
     */
    private static long lastTime;

    /**
     * True between hideNotify and showNotify; each callback returns early if the flag already has
     * the value it would set.
     */
    private static boolean suspended;

    /**
     * Left edge of the view in level pixels; updateCamera keeps it within 0 and levelWidth -
     * panelWidth.
     */
    public static int cameraX;

    /**
     * Top edge of the view in level pixels, kept within 0 and levelHeight - panelHeight.
     */
    public static int cameraY;

    /**
     * Target copied from cameraTarget at the start of updateCamera.
     */
    private static int cameraTargetX;

    private static int cameraTargetY;

    /**
     * Last per-frame camera movement on X. A clamp to an edge or bound sets it back to 0, and
     * updateCinematics sets it when a camera track moves the view.
     */
    private static int cameraStepX;

    private static int cameraStepY;

    /**
     * Zeroed when the camera or level is reset.
     */
    public static int cursorY;

    /**
     * Which of cameraBounds are enforced: bit 1 left, 2 top, 4 right and 8 bottom, as tested in
     * clampToCameraBounds.
     */
    private static int cameraBoundSides;

    /**
     * Left, top, right and bottom limits for the view, each clamped to the level size by
     * setCameraBounds.
     */
    private static int cameraBounds[] = new int[4];

    /**
     * Largest step per frame in easing mode, copied from cameraTarget each update.
     */
    public static int cameraMaxStepX;

    public static int cameraMaxStepY;

    public static int bestTime;

    public static int bestCoins;

    public static int highScore;

    public static int fadeLevel = 768;

    /**
     * In arena levels (kind 4), a fixed-point value (pixels shifted left by 8) that updateCamera
     * advances by arenaScrollStep each frame.
     */
    public static int arenaScrollY;

    public static int arenaScrollStep;

    /**
     * Actor picked by cinematic commands 13 and 127; while it is set, type 0 and 1 tracks call
     * player.refreshView each frame.
     */
    public static Actor activeEntity;

    /**
     * Point in level pixels that updateCamera sets to cameraX + centerX and cameraY + 104;
     * cinematic commands 13 and 127 overwrite it.
     */
    public static int focusPointX = 0;

    public static int focusPointY = 0;

    /**
     * startCinematic sets it to -1, each frame of a type 0 track lowers it by one and command 127
     * sets it directly.
     */
    public static int enemyCount = 0;

    /**
     * Set when a cinematic starts in cutsceneMode and cleared when the last running cinematic
     * finishes or the camera or level is reset.
     */
    public static boolean active;

    public static boolean cameraBounded;

    /**
     * View rectangle as left, top, right, bottom, the order rectsIntersect and pointInRect expect.
     */
    public static int viewRect[] = new int[4];

    public static int levelIndex = 0;

    /**
     * Mode value in cameraTarget that makes updateCamera jump straight to the target instead of
     * easing; mode 0 eases.
     */
    public static int snapMode = 1;

    public static int bonusPoints = 0;

    /**
     * Priority used with snapMode when a level start or a camera track pins the view.
     */
    public static int snapPriority = 1;

    public static int bonusTimer = 0;

    /**
     * Indices into cameraTarget: slot 0 holds the target X, then these give target Y, X speed, Y
     * speed, mode and priority.
     */
    public static int targetYIndex = 1;

    private static int speedXIndex = 2;

    private static int speedYIndex = 3;

    private static int modeIndex = 4;

    private static int priorityIndex = 5;

    private static int dropCount = 6;

    /**
     * Camera request for the coming update. setCameraTargetXY overwrites it only when the new
     * priority is at least the stored one, and updateCamera resets it to the current view with
     * priority 0, so within a frame the strongest request wins.
     */
    public static int cameraTarget[] = new int[6];

    /**
     * Flag value runFrame passes to updateCamera each level frame; 1 & updateMask is 0, so the
     * per-frame call does not snap onto the player.
     */
    private static int pendingAction2 = 1;

    /**
     * Bit that makes updateCamera first place the view on the player; resetCamera passes it.
     */
    private static int updateMask = 2;

    /**
     * Counted down by one each frame while the camera eases.
     */
    public static int hintLevel;

    /**
     * Undo log of tile edits as (old value, index) pairs of ints; clearObjects replays it from the
     * top to restore tileMap.
     */
    private static int tileChangeLog[] = new int[500];

    /**
     * Index of the last int stored in tileChangeLog, -1 when empty; loadLevel resets it.
     */
    private static int tileChangeTop = -1;

    /**
     * Shake direction: 1 moves the view vertically, any other value horizontally.
     */
    private static int shakeAxis;

    /**
     * Current shake size in pixels. A shake that is not held loses 1 each frame, and 0 means no
     * shake.
     */
    private static int shakePower;

    private static boolean shakeHeld;

    /**
     * True while a yes/no prompt is open; handleMenuInput, drawSoftKeys, the menus and the results
     * screen all branch on it.
     */
    private static boolean confirmOpen;

    private static Sprite loadingSprite;

    /**
     * Number of state 24 frames before the game moves on to the sound prompt or the title.
     */
    private static int loadingSteps = 45;

    /**
     * Which records table state 4 shows, 0 to 4; table 4 is best time and coins, the others rows
     * of level scores.
     */
    private static int menuIndex = 0;

    /**
     * 0 shows the controls pages in state 5, any other value the how-to-play pages.
     */
    private static int helpTopic = 0;

    /**
     * State 5 uses the lengths of these two arrays as the page counts of its two topics.
     */
    private static int howToPlayPages[] = {
        62, 63, 64, 65, 66, 67, 68, 69, 176
    };

    private static int controlsPages[] = {
        49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59
    };

    /**
     * Grows by 30 per pause frame up to 80; resuming and level starts set it back to 0.
     */
    private static int animOffset = 0;

    /**
     * Kind of each level index, set in the static block. Kind 4 is the arena layout tested by
     * isBonusMode, kind 3 uses tile layer 3 as background, and other kinds use a background sprite
     * (see getBackgroundKind).
     */
    static final int levelKinds[];

    /**
     * Music track for each position in levelOrder, looked up through levelPosition rather than by
     * level index.
     */
    private static int levelMusic[] = {
        1, 2, 3, 4, 5, 3, 2, 1
    };

    /**
     * Level index, not play position; levelOrder maps positions to indices.
     */
    public static int currentLevel;

    /**
     * Number of entries on the level list (page 2), set when a mode is chosen with chooseLevel.
     */
    private static int listLength;

    /**
     * True while a cutscene drives the level: tickUnits replaces updateUnits and startCinematic
     * sets active. hasActiveCinematic clears it once no cinematic runs.
     */
    public static boolean cutsceneMode;

    /**
     * frameCount value at which updateArenaActors plays the ambient sound next.
     */
    private static int nextAmbientSoundFrame = -1;

    public static boolean menuOpen;

    /**
     * Frames left of the red border flash; renderScene also uses it as the distance the edge
     * strips slide in, and lowers it by one per frame.
     */
    public static byte borderFlash;

    /**
     * Horizontal background shift computed in renderScene from the camera position.
     */
    private static int backgroundOffsetX;

    public static boolean frameStart;

    public static boolean godMode;

    private static boolean initialized;

    private static boolean showFps;

    public static boolean loadingComplete;

    /**
     * Above 0 while the level-end sequence runs: runFrame pulls the player toward the level middle
     * and counts it up, and at 50 the results screen opens.
     */
    public static int endTimer;

    /**
     * Turned on by cinematic value pair (5, speed); level 9 then scrolls text 11265 of group 11 by
     * textScrollSpeed pixels per frame.
     */
    private static boolean textScrolling = false;

    private static int textScrollSpeed = 0;

    private static int textScrollY = 0;

    /**
     * ARGB color drawn by fadeScreen; its alpha byte is the fade progress and is rewritten every
     * step.
     */
    private static int fadeColor = 0;

    /**
     * Steps taken by fadeScreen in the current fade; when it passes screenFadeSteps with autoExit
     * set, state 12 opens.
     */
    public static int fadeTicks = 0;

    public static boolean screenFadeDone;

    /**
     * 0 darkens toward opaque, 1 clears from opaque black toward transparent.
     */
    public static int screenFadeDirection = -1;

    /**
     * fadeScreen changes alpha by 255 / screenFadeSteps per step, so 10 steps move it by 25.
     */
    public static int screenFadeSteps = 0;

    /**
     * Gauge position and value. Values 0 to 45 draw the gauge in renderScene and -1 hides it.
     */
    private static int gaugeX = 0;

    private static int gaugeY = 0;

    static int gaugeValue;

    /**
     * Built on first use from a 14-pixel wide gradient strip; unloadLevel drops it.
     */
    private static Image borderFlashImage;

    public static int itemCount = 0;

    /**
     * Level statistics, as the results screen shows them: slot 0 in the coins row, 1 in the
     * restarts row, 2 play time in milliseconds, 3 in the items row. resetCounters sets slot 5 to
     * 42 and the others to 0.
     */
    public static int counters[] = new int[6];

    public static boolean hasBonus = false;

    /**
     * Counts results where hasBonus was set in playMode 2 and is saved at bonusOffset.
     */
    private static int bonusCounter = 0;

    /**
     * Added to counters[0] for the finished level index in updateResultsScreen; nine entries, one
     * per level index.
     */
    private static int mapTiles[] = {
        1, 3, 0, 2, 4, 5, 0, 1, 29
    };

    /**
     * Base score, per-unit multiplier and three time bonuses, each indexed by currentMode (0 to
     * 2).
     */
    private static final int baseScores[];

    private static final int scoreMultipliers[];

    private static final int timeBonusUnder3Min[];

    private static final int timeBonusUnder5Min[];

    private static final int timeBonusUnder10Min[];

    /**
     * Mode 0 to 2; picks the score tables and the per-mode blocks of saveData.
     */
    public static int currentMode = 0;

    /**
     * Index into menuItems of the page being shown.
     */
    public static int menuPage = 0;

    private static int menuSelection;

    /**
     * Rows of each menu page as message ids. handleMenuInput switches on the same ids, so one id
     * is both the label (getMessage(0, id)) and the action.
     */
    private static int menuItems[][] = {
        {151, 192, 4, 28}, {12, 13, 4, 157, 6, 0, 8}, {10}, {2, 192, 4, 28}, {30, 31, 32},
        {149, 24, 81, 6, 7}, {149, 24}, {47, 48}, {147, 146}, {1, 3}
    };

    /**
     * Title message id for each menu page, -1 for none (used by drawPageTitle).
     */
    private static final int pageTitleIds[];

    /**
     * Name and description message ids in group 2 for each level index.
     */
    private static final int levelNameIds[];

    private static final int levelDescriptionIds[];

    /**
     * Four parallel stacks of eight entries that pushState fills and popState reads back together.
     */
    private static int stateStack[], pageStack[], selectionStack[], scrollStack[];

    /**
     * Top index of the state stacks, -1 when empty.
     */
    private static int stackTop = -1;

    /**
     * Horizontal offset of each scrolling text. runFrame sets marqueeIndex back to 0 each frame,
     * so the n-th scrolling drawFittedText call of a frame always uses slot n.
     */
    private static int marqueeOffsets[];

    private static int marqueeIndex;

    /**
     * When true, picking a mode opens the level list (page 2) instead of starting at position 0.
     */
    private static boolean chooseLevel = false;

    /**
     * Menu items 1, 2 and 3 set 0 and item 151 sets 3. Any other value makes the results screen
     * record best time and coins instead of level progress, and 2 also changes the letterbox and
     * clip handling of play.
     */
    static int playMode = 0;

    /**
     * Saved inverted in saveData[2]: 0 means the tutorial is on.
     */
    private static boolean isTutorialOn = true;

    /**
     * True while a main-menu item plays its press animation; handleMenuInput keeps its select
     * branch running until the animation ends.
     */
    private static boolean itemAnimating;

    /**
     * Frames until destroyApp is called; set to 10 when the quit prompt is accepted.
     */
    private static int exitCountdown = 0;

    /**
     * Height the letterbox bars move toward; barHeight is their current height.
     */
    public static int letterboxTarget;

    private static int barHeight;

    /**
     * Start value of player energy, recomputed by resetGameState.
     */
    private static int startEnergy = 400;

    public static int difficulty2;

    /**
     * Actor set by setCameraView; renderScene destroys it on every HUD frame.
     */
    private static Actor cameraView;

    static boolean drawHud = true;

    /**
     * Last counters[3] value the HUD saw; a change restarts the coin animation.
     */
    private static int shownCoins = 0;

    private static Menu coinAnim;

    static Menu portraitAnim;

    /**
     * Cleared while a right soft-key label or the skip label is drawn and set again at the end of
     * each level frame; the HUD portrait needs it.
     */
    private static boolean menuReady = true;

    private static Menu energyUpgradeAnim;

    static boolean energyUpgradePending;

    private static int mapOffsetX = 0;

    /**
     * Set when the level is not level 0, by value pair (4, x) in a cinematic, or from
     * Actor.saveData on a level 0 restart.
     */
    public static boolean introShown;

    private static int tileOffset = 0;

    /**
     * Tiles across and down the screen, computed in the static block.
     */
    private static int tileCols;

    private static int tileRows;

    /**
     * Saved state of each level object, 19 bytes per record for 1600 records. writeRecord lays out
     * shorts at 0, 2, 4 and 6, ints at 8 and 12 and a link id at 16; byte 18 equal to -99 makes
     * spawnLevelObjects skip the object.
     */
    public static byte entityRecords[] = new byte[30400];

    /**
     * removeObject writes -99 at an actor's attrIndex here; addObject sets attrIndex to -98, which
     * removeObject treats as having no entry.
     */
    public static byte attrBuffer[] = new byte[1600];

    private static byte levelObjectData[];

    /**
     * Flag per sprite id: 1 when markRequiredSprites or loadStep decides the sprite must be built.
     */
    private static int requiredSprites[] = new int[110];

    /**
     * Per-mode byte saved at saveData[15 + mode]; resetGameState derives the start energy from it.
     */
    public static int randomSeed = 0;

    /**
     * Per-mode, per-level byte saved at saveData[18 + mode * levelsPerMode + level].
     */
    public static int cameraOffset = 0;

    private static int mapCols;

    private static int mapRows;

    /**
     * Level size in pixels: loadLevel multiplies the map columns and rows by the 18-pixel tile.
     */
    public static int levelWidth;

    public static int levelHeight;

    private static byte pageData[][] = new byte[2][];

    private static byte pageMeta[][] = new byte[2][];

    /**
     * One byte per tile in rows of mapCols; loadLevel turns every 255 into 0 and getTile reads it.
     */
    private static byte tileMap[];

    /**
     * Width used for background parallax, measured in drawInfoScreen just before play starts.
     */
    private static int backgroundWidth;

    /**
     * Per level index, groups of four ints: a sprite id, two values passed to buildCacheFrames and
     * a palette index. buildSprite applies every group whose id matches when it builds sprite 26
     * or 13.
     */
    private static int cacheFrameTable[][] = {
        {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0, 13, 0, 3, 0, 13, 15, 15, 0},
        {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0}, {26, 0, 5, 0}
    };

    /**
     * Message 90 of group 0, read after the string tables load; formatNumber picks a number style
     * from it.
     */
    private static String languageCode;

    /**
     * First row of the menu window; moveSelection keeps the selection inside it and pushState and
     * popState save it.
     */
    private static int menuScroll;

    /**
     * Rows that fit in the menu window, at most six on the pause menu.
     */
    private static int visibleRows;

    private static int lastVisibleRow;

    private static int scrollOffset;

    /**
     * Unlocks the locked modes, full level lists and button clicks that the save would otherwise
     * block.
     */
    private static boolean cheatMode;

    /**
     * Whether drawArrows draws each arrow; only hasUpArrow is ever set again in the shown code.
     */
    private static boolean hasLeftArrow = true;

    private static boolean hasRightArrow = true;

    private static boolean hasUpArrow = true;

    private static boolean hasDownArrow = true;

    /**
     * Per cinematic, per track (channel), the raw bytes copied out by loadCinematics with two
     * trailing bytes appended.
     */
    private static byte cinematicTracks[][][];

    /**
     * Id of each cinematic, looked up by findCinematicIndex.
     */
    private static short cinematicIds[];

    /**
     * Per cinematic: -1 idle, -2 finished, 0 or more the frame count of a running one.
     */
    private static short trackTimes[];

    /**
     * Per cinematic and track, the read offset of the next key frame inside the track bytes.
     */
    private static int trackPositions[][];

    private static boolean isBossDead;

    /**
     * While true, sounds, music and text pages are skipped and skipCinematics steps cinematics
     * until none run.
     */
    private static boolean skippingCinematics;

    /**
     * Set when a type 1 track still has key frames left; finishCinematic and startCinematic clear
     * it.
     */
    public static boolean finished;

    /**
     * Element 0 is the cinematic started last, the rest its start offsets; finishCinematic
     * restores them for that cinematic.
     */
    private static int savedTrackPositions[];

    /**
     * Cinematic to chain after the current one ends, set by command 101; -2 marks that another
     * cinematic was started meanwhile.
     */
    private static int currentCinematic;

    /**
     * True while a skippable cinematic shows its skip label; renderScene recomputes it from the
     * letterbox each frame.
     */
    private static boolean hasSkipButton;

    /**
     * A cinematic asked for while actors were busy, with its two flags; startPendingCinematic
     * starts it later.
     */
    private static int pendingCinematic;

    private static boolean isRankUp;

    private static boolean isCombo;

    /**
     * Argument length in bytes for opcodes 100 and up: commandLength reads entry opcode - 100.
     */
    private static int commandLengths[];

    /**
     * The whole save, 512 bytes, kept in memory; syncSaveData reads and writes it as record 1.
     */
    private static byte saveData[] = new byte[512];

    /**
     * Offsets into saveData computed by the chain in the static block.
     */
    private static int rowHeight2;

    private static int colWidth;

    private static int levelScoresOffset;

    private static int footerHeight;

    private static int panelWidth2;

    private static int panelHeight2;

    private static int buttonWidth;

    private static int buttonHeight;

    private static int levelDoneFlagsOffset;

    private static int levelItemsOffset;

    private static int marginY;

    private static int paddingX;

    private static int bestTimeOffset;

    private static int bestCoinsOffset;

    private static int bonusOffset;

    private static int labelWidth;

    private static int labelHeight;

    private static int valueWidth;

    private static int checkOffset;

    /**
     * True when the save holds no progress worth erasing: isBlockedTile hides erase item 81 while
     * it is set and syncSaveData clears it after a write.
     */
    private static boolean dirty = false;

    /**
     * Frames left before recentReleases clears; keyReleased sets it to 2.
     */
    private static int recentReleaseTimer;

    private static int recentReleases;

    /**
     * Keys pressed during the previous frame, read by wasPressed. The bits come from keyToMask;
     * the masks in use are 131072 (key -7), 262144 (key -6), 65568 (key -5 or NUM5), 327712 (keys
     * -6, -5 or NUM5), 4112 (NUM4 or key -3), 8256 (NUM6 or key -4), 16388 (NUM2 or key -1), 33024
     * (NUM8 or key -2) and 2048 (STAR).
     */
    static int pressedKeys;

    /**
     * Presses gathered by keyPressed since the last frame; runFrame moves them into pressedKeys
     * after dispatch.
     */
    private static int pendingPresses;

    private static int itemY;

    /**
     * Keys currently down: keyPressed adds them and keyReleased removes them.
     */
    private static int heldMask;

    /**
     * Held keys as of the last frame plus new presses; isPressed reads it.
     */
    private static int latchedHeldKeys;

    /**
     * Frames the latched set has stayed the same: -1 on a change, then 0, 1, 2 and so on while any
     * key stays latched.
     */
    private static int holdTicks;

    /**
     * Releases of the previous frame, read by isSelectRepeat.
     */
    private static int releasedKeys;

    private static int pendingReleases;

    /**
     * Frames since the last frame that saw a press.
     */
    private static int framesSinceKey;

    /**
     * Y of the top of the scrolling credits text.
     */
    private static int aboutTextY;

    private static boolean soundEnabled = true;

    private static boolean musicEnabled = true;

    /**
     * Track last requested on channel 0, -1 for none; savedMusic holds it across pauses and
     * suspends.
     */
    private static int currentMusic = -1;

    private static int currentMusicLoops = -1;

    private static int savedMusic = -1;

    private static int savedMusicLoops = -1;

    /**
     * Counted down every frame; playOnChannel sets cooldownA or cooldownB to 5 when it plays on
     * channel 1 or 2.
     */
    private static int cooldownA;

    private static int cooldownB;

    private static int cooldownC;

    /**
     * Level music volume in percent; playLevelMusic fades it in steps of 10 when the track
     * changes.
     */
    private static int musicVolume = 100;

    /**
     * Pairs of (sound id, priority value) read by soundPriority. A busy effect channel is taken
     * over only by a sound whose value is lower than the playing one's.
     */
    private static byte soundPriorities[][] = {
        {0, 1}, {1, 2}, {2, 2}, {3, 2}, {4, 2}, {5, 2}, {6, 2}, {7, 2}, {8, 2}, {9, 3}, {10, 4},
        {11, 4}, {12, 4}, {13, 2}, {14, 2}, {15, 5}, {16, 2}, {17, 1}, {18, 1}, {19, 2}, {20, 2}, {21, 2},
        {22, 5}, {23, 3}, {24, 3}, {25, 5}, {26, 4}, {27, 4}, {28, 4}, {29, 3}, {30, 4}, {31, 2}, {32, 4}
    };

    /**
     * Pairs of (sound id, length) passed to Menu.setSoundLength when state 24 loads the sounds.
     */
    private static int soundDurations[][] = {
        {9, 1010}, {10, 1700}, {11, 440}, {12, 440}, {13, 1130}, {14, 1130}, {15, 250}, {16, 630},
        {17, 940}, {18, 850}, {19, 850}, {20, 1640}, {21, 1200}, {22, 750}, {23, 560}, {24, 370}, {25, 200},
        {26, 1320}, {27, 200}, {28, 880}, {29, 440}, {30, 1010}, {31, 1640}, {32, 120}
    };

    /**
     * Layout of the open text page: 2 for a two-line choice, 0, 3 or 4 for plain text with
     * different endings.
     */
    private static int textPageType;

    private static int currentPage;

    private static int pageSize;

    /**
     * Text of each page line, with its optional two-digit prefix split into labelX and labelY.
     */
    private static String labels[] = new String[15];

    private static int labelX[] = new int[15];

    private static int labelY[] = new int[15];

    /**
     * First wrapped line shown in each text box; moves forward three lines at a time.
     */
    private static int firstShownLine[] = new int[2];

    /**
     * Reveal counter of each box, raised by one per frame until it reaches the end offset of the
     * last shown line.
     */
    private static int lineProgress[] = new int[2];

    /**
     * Highlighted line of a choice page, -1 before a line is chosen.
     */
    private static int activeLine = 0;

    private static String banner;

    /**
     * Cinematic ids started after a choice page, indexed by the chosen line.
     */
    public static int choiceCinematics[] = new int[15];

    private static boolean dialogOpen;

    public static boolean fadeOut;

    /**
     * Frames until the dialog closes; showDialog sets it from GraphicsUtil.dialogFrames.
     */
    private static int dialogTimer = 0;

    private static int dialogIndex = -1;

    private static int dialogGroup = -1;

    private static int dialogBanner = -1;

    /**
     * Characters that a dialog replaces with icons, paired by index with keyIconFrames, the frames
     * of sprite 7 drawn in their place.
     */
    private static String dialogKeywords[] = {
        "5", "*", "4", "6", "2"
    };

    private static int keyIconFrames[] = {
        74, 49, 4, 6, 73
    };

    private static boolean focusOverlayOn;

    /**
     * Steps of the focus overlay: positive counts down while it darkens, negative counts up while
     * it clears.
     */
    private static int fadeCounter;

    private static int focusOverlayColor;

    /**
     * Alpha of the color fade that drawFade paints.
     */
    private static int fadeAlpha;

    private static boolean fadingFromColor;

    private static boolean fadingToColor;

    private static int fadeRgb;

    private static int fadeStep = Layout.defaultFadeStep;

    /**
     * 40 pairs of ints; spawnLevelObjects sets the first int of each pair to -1, and renderScene
     * walks slots by the high 16 bits of the second int.
     */
    private static int effectTable[];

    private static int effectIndex;

    private static int gradientTable[];

    /**
     * Buffers for levels 4 and 7, allocated in loadStep 3; fillGradientTable returns at once while
     * lightBuffer is null.
     */
    private static byte lightMap[];

    private static int lightBuffer[];

    private static int savedClip[] = new int[4];

    public static Actor player;

    public static Actor companion;

    public static Actor hud;

    public static Actor arenaCursor;

    public static Actor menuIcon;

    private static Actor sortSwap;

    public static Actor activeSprite;

    /**
     * Level actors. Removal leaves a null hole whose index goes to freeIndices for reuse, and
     * objectCount is the high-water mark of used entries.
     */
    public static Actor objects[] = new Actor[1600];

    public static int objectCount;

    /**
     * Draw list rebuilt by renderScene each frame and sorted back to front.
     */
    public static Actor allObjects[] = new Actor[1600];

    public static int allObjectCount;

    /**
     * Entries at the front of allObjects in the far and middle layers; the near pass starts after
     * both.
     */
    private static int farLayerCount;

    private static int middleCount;

    private static int backCount;

    private static int freeIndices[] = new int[1600];

    private static int freeCount = 0;

    /**
     * Actors bound to running cinematic tracks, at most 10.
     */
    private static Actor cinematicActors[] = new Actor[10];

    private static int cinematicActorCount;

    /**
     * Set by startGameOverFade; fadeScreen opens state 12 once that fade has run its steps.
     */
    private static boolean autoExit;

    /**
     * Running point total saved as an int at saveData[labelWidth]; results add each level's items
     * minus deathCount, and the shop adds it to counters[3].
     */
    private static int checksum = 0;

    /**
     * Key a cinematic waits for (command 119), -1 when none; codes from 1024 up need five presses.
     */
    private static int awaitedKey = -1;

    private static boolean awaitedKeyReceived = true;

    /**
     * Cinematic ids to play when the awaited key came or did not come, set by commands 120 and
     * 132.
     */
    private static int cinematicIfKey = -1;

    private static int cinematicIfNoKey = -1;

    private static int awaitedKeyPresses;

    private static int clearColor;

    private static boolean actorsDirty;

    /**
     * 33 layouts as raw records, loaded from "/1" in state 1.
     */
    private static byte layoutData[][] = null;

    /**
     * Actors of the current layout, filled from index 0 by loadLayout.
     */
    private static Actor slots[] = new Actor[20];

    private static int layoutSlotCount = 0;

    /**
     * Layout currently in slots, -1 to force the next loadLayout to rebuild.
     */
    private static int loadedLayout = -1;

    static boolean cacheLoading = false;

    static boolean cacheFreeing = false;

    /**
     * Strings drawn by layout slots; getSlotText and setSlotText take the index modulo 5.
     */
    private static int slotTextCount = 5;

    private static String slotTexts[] = new String[5];

    /**
     * Slot indices of labels and values in results layout 7.
     */
    private static int restartsLabelSlot = 2;

    private static int itemsLabelSlot = 3;

    private static int timeLabelSlot = 4;

    private static int coinsValueSlot = 6;

    private static int restartsValueSlot = 7;

    private static int itemsValueSlot = 8;

    private static int timeValueSlot = 9;

    private static int totalValueSlot = 10;

    /**
     * Description message id of each shop item; the item's name is the id before it.
     */
    private static int labelIndices[] = {
        161, 159, 169, 163, 165, 167
    };

    /**
     * Two prices per shop item, read at selection * 2 + upgrade level by getItemThreshold and
     * isItemAvailable.
     */
    private static short soundIds[] = {
        400, 800, 300, 600, 300, 600, 300, 600, 300, 600, 300, 600
    };

    /**
     * Upgrade level of each shop item, 0 to 2, stored in saveData from checkOffset.
     */
    static byte checkBytes[] = {
        0, 0, 0, 0, 0, 0
    };

    /**
     * Ids of the six shop items; getTileAt returns an id's index here.
     */
    private static short itemCodes2[];

    /**
     * Points available in the shop: counters[3] + checksum - deathCount when the shop opens.
     */
    private static int gameScore = 0;

    /**
     * Points spent in the shop; purchases add to it and results subtract it from the checksum
     * gain.
     */
    static int deathCount = 0;

    /**
     * Frames the message box stays up: a positive value counts down, -1 stays until code clears
     * it.
     */
    private static int messageTimer = 0;

    private static int messagePalette = 0;

    private static String messageText = "";

    private static boolean isChatOpen = false;

    private static boolean isChatSending = false;

    private static int chatX = 0;

    private static int chatY = 0;

    private static int keyTable[] = {
        572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612
    };

    /**
     * Outside "/4", buildSprite caches the frames of these ids while loading.
     */
    private static int cachedSpriteIds[] = {
        0, 3, 17, 1, 2, 7, 8, 70, 57, 58, 59, 61, 52, 64, 65, 41, 109, 69, 30, 71, 72, 73, 102, 74, 76,
        77, 9, 8, 83, 84, 86, 16, 87, 64, 88, 93, 98, 14, 18, 11, 92, 42, 39, 24, 108
    };

    /**
     * Ids whose frame caches buildSprite keeps after building instead of releasing them.
     */
    private static int keepCacheSpriteIds[] = {
        3, 77, 76, 42
    };

    /**
     * Ids that buildSprite loads with the sprite cache flag on.
     */
    private static int autoCacheSpriteIds[] = {
        83
    };

    /**
     * Ids that loadStep builds for every non-arena level even when no object needs them.
     */
    private static int sharedSpriteIds[] = {
        3, 6, 7, 106, 58, 63, 65, 30, 96, 97, 57, 39, 103, 42, 43, 5
    };

    /**
     * Name of the archive currently open, or null. buildSprite compares it with == against "/4"
     * and "/6"; that works because the same string literals are assigned here, and literals are
     * interned.
     */
    private static String currentResource;

    /**
     * Menu page drawn last frame; a change makes the menu states load the layout for the new page.
     */
    private static int lastMenuState;

    /**
     * Makes one nearest-neighbour scaled copy per percent pair: output row r samples source row r
     * * height / scaledHeight. Example: a 40x20 image at 50% becomes 20x10 and row 3 copies source
     * row 6.
     */
    private static Image[] scaleImages(Image image, int[] widthPercents, int[] heightPercents) {
        Image[] images = new Image[widthPercents.length];

        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] scaled = null;
        // Pixels are read once and every scaled copy samples this same array.
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < images.length; i++) {
            int scaledWidth = (width * widthPercents[i]) / 100;
            int scaledHeight = (height * heightPercents[i]) / 100;
            scaled = new int[scaledWidth * scaledHeight];

            for (int row = 0; row < scaledHeight; row++) {
                int srcRow = (row * height) / scaledHeight;

                for (int col = 0; col < scaledWidth; col++) {
                    int srcCol = (col * width) / scaledWidth;
                    scaled[(row * scaledWidth) + col] = pixels[(srcRow * width) + srcCol];
                }
            }

            images[i] = Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
        }

        return images;
    }

    /**
     * Returns 50, 80, 110, 140 and 170 whatever the arguments; loadStep uses the result as the
     * percent list for scaleImages.
     */
    private static int[] buildHeightTable(int width, int height, int scale) {
        int[] heights = new int[5];

        for (int i = 0; i < 5; i++) {
            heights[i] = (i * 30) + 50;
        }

        return heights;
    }

    /**
     * Returns the image of the first threshold at or above value, else the last image. Example:
     * thresholds {10, 20}, value 15 picks images[1].
     */
    public static Image imageForValue(Image[] images, int[] thresholds, int value) {
        try {
            for (int i = 0; i < thresholds.length; i++) {
                if (value <= thresholds[i]) {
                    return images[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return images[thresholds.length - 1];
    }

    /**
     * Position of currentLevel in levelOrder, -1 when it is not there.
     */
    private static int levelPosition() {
        for (int i = 0; i < levelOrder.length; i++) {
            if (levelOrder[i] == currentLevel) {
                return i;
            }
        }

        return -1;
    }

    /**
     * String table number for the level: its position plus 4, or 4 when the level is not in
     * levelOrder. Level 2 sits at position 1 and gets table 5.
     */
    static int levelStringTable() {
        for (int i = 0; i < levelOrder.length; i++) {
            if (currentLevel == levelOrder[i]) {
                return i + 4;
            }
        }

        return 4;
    }

    /**
     * Levels 4 and 7 add tile layer 3, drawn in front of the actors.
     */
    private static boolean hasExtraLayer() {
        switch (currentLevel) {
            case 4:
            case 7:
                return true;

            default:
                return false;
        }
    }

    /**
     * Sets up key codes, full-screen mode, the state counters and the offscreen buffer before the
     * first frame runs.
     */
    GameScreen(Object midlet, Object display) {
        super(midlet, display);
        // Tells GraphicsUtil which of its codes the numeric keys 2, 4, 6, 8 and 5 stand for.
        GraphicsUtil.setKeyMapping(false, Canvas.KEY_NUM2, 8);
        GraphicsUtil.setKeyMapping(false, Canvas.KEY_NUM4, 10);
        GraphicsUtil.setKeyMapping(false, Canvas.KEY_NUM6, 12);
        GraphicsUtil.setKeyMapping(false, Canvas.KEY_NUM8, 14);
        GraphicsUtil.setKeyMapping(false, Canvas.KEY_NUM5, 11);
        setFullScreenMode(true);
        suspended = false;
        gameState = 0;
        lastState = -1;
        subState = 0;
        frameCount = 0;

        String appProperty;
        // A one-character property that starts with "0" turns blood off; any other value leaves
        // Actor.noBlood as it was.
        if ((appProperty = GloftTITA.instance.getAppProperty("HAS-BLOOD")) != null) {
            if (appProperty.length() == 1) {
                Actor.noBlood = appProperty.startsWith("0");
            }
        }

        noBlood = Actor.noBlood;
        GraphicsUtil.stateFlags = 0;
        GraphicsUtil.eventFlags = 0;
        GraphicsUtil.bufferX = 0;
        GraphicsUtil.bufferY = 0;
        // The buffer covers the whole screen; pause and results screens paint a scene snapshot
        // into it and draw over that.
        GraphicsUtil.bufferWidth = GraphicsUtil.screenWidth;
        GraphicsUtil.bufferHeight = GraphicsUtil.screenHeight;
        (GraphicsUtil.slotTables = new int[17][])[0] = new int[5];
        // Each slot table is allocated with its size and then cleared by resetSlot before use.
        GraphicsUtil.resetSlot(0);
        
        GraphicsUtil.slotTables[1] = new int[6];
        GraphicsUtil.resetSlot(1);
        GraphicsUtil.slotTables[10] = new int[6];
        GraphicsUtil.resetSlot(10);
        GraphicsUtil.slotTables[11] = new int[20];
        GraphicsUtil.resetSlot(11);
        GraphicsUtil.slotTables[12] = new int[2];
        GraphicsUtil.resetSlot(12);
        GraphicsUtil.slotTables[5] = new int[1];
        GraphicsUtil.resetSlot(5);
        GraphicsUtil.slotTables[6] = new int[1];
        GraphicsUtil.resetSlot(6);
        // bufferImage is the off-screen copy behind menus drawn over a paused or finished scene.
        GraphicsUtil.bufferGraphics = (GraphicsUtil.bufferImage = Image.createImage(GraphicsUtil.bufferWidth, GraphicsUtil.bufferHeight)).getGraphics();
        GraphicsUtil.drawMode = 0;
        GraphicsUtil.needsRepaint = true;
    }

    /**
     * Called when the display hides the canvas. It marks the game suspended, keeps the playing
     * track so showNotify can restart it, except from the pause menu, and suspends audio.
     */
    public final void hideNotify() {
        if (suspended) {
            return;
        }

        suspended = true;

        // From the pause menu the saved music is left as it was when the pause began.
        if (gameState != 14) {
            savedMusic = currentMusic;
            savedMusicLoops = currentMusicLoops;
        }

        Menu.suspend();
    }

    /**
     * Called when the canvas shows again: it picks the state to return to, restores music and
     * restarts the play clock.
     */
    public final void showNotify() {
        if (!suspended) {
            return;
        }

        // During the level intro only input is cleared; suspended stays true until the next
        // showNotify.
        if (gameState == 9) {
            resetInput();
            return;
        }

        if (gameState == 21) {
            musicEnabled = true;
        }

        // A level in play with no running cutscene, no input block and no end sequence goes into
        // the pause menu.
        if ((gameState == 8) && (!hasActiveCinematic() || (!cutsceneMode && (letterboxTarget == 0))) && (inputBlockFrames == 0) && (endTimer <= 0)) {
            menuSelection = 0;
            setState(14);
        } else if (hasActiveCinematic() && cutsceneMode) {
            if (savedMusic != -1) {
                changeMusic(savedMusic, savedMusicLoops);
                savedMusic = -1;
            } else {
                playLevelMusic();
            }
        } else if (gameState == 19) {
            if (savedMusic != -1) {
                changeMusic(savedMusic, savedMusicLoops);
                savedMusic = -1;
            }

            menuSelection = 0;
            setState(14);
        } else if ((gameState == 40) && (subState >= 4)) {
            subState = 3;
        }

        // Resetting lastTime keeps the time spent suspended out of the play clock.
        lastTime = System.currentTimeMillis();
        suspended = false;

        // Only runs while savedMusic is 0, outside states 9 and 7.
        if ((savedMusic == 0) && (gameState != 9) && (gameState != 7)) {
            resetInput();
        }
    }

    static {
        // Nine entries, so level index 8 has a kind although levelOrder only holds indices 0 to 7.
        levelKinds = new int[] { 0, 2, 4, 3, 1, 2, 4, 1, 1 };
        baseScores = (new int[] { 200, 300, 500 });
        scoreMultipliers = (new int[] { 50, 100, 150 });
        timeBonusUnder3Min = (new int[] { 150, 200, 300 });
        timeBonusUnder5Min = (new int[] { 100, 150, 200 });
        timeBonusUnder10Min = (new int[] { 50, 100, 150 });
        pageTitleIds = (new int[] { 0, -1, 3, 0, 80, 4, 4, 6, -1, 192 });
        levelNameIds = (new int[] { 2048, 2049, 2050, 2051, 2052, 2053, 2054, 2055, 2056, 2057, 2058, 2058 });
        levelDescriptionIds = (new int[] { 2059, 2061, 2060, 2064, 2062, 2063, 2065, 2066, 2067, 2068, 2069, 2069 });
        stateStack = new int[8];
        pageStack = new int[8];
        selectionStack = new int[8];
        scrollStack = new int[8];

        // Tiles of 18 pixels, rounded up, plus one spare row and column
        tileCols = (Layout.screenWidth + 18 + 18 - 1) / 18;
        // For a height of 208 this gives (208 + 35) / 18 = 13 rows.
        tileRows = (Layout.screenHeight + 18 + 18 - 1) / 18;

        // Indexed by opcode - 100, so opcode 100 has 6 argument bytes and opcode 111 has 4.
        commandLengths = (new int[] { 6, 2, 4, 0, 4, 6, 2, 2, 6, 4, 4, 4, 2, 3, 6, 1, 1, 1, 0, 2, 4, 2, 2, 2, 0, 2, 2,
                8, 2, 2, 3, 10, 6, 2, 1 });

        // Offsets into saveData, each one following the previous
        rowHeight2 = 18 + levelsPerMode;
        // With levelsPerMode 8 the chain gives 26, 34, 42 (levelScoresOffset), 58, 74, 90, 106
        // (buttonWidth), 114, 130 (levelDoneFlagsOffset), 146 (levelItemsOffset), 162, 178, 194
        // (bestTimeOffset), 196, 198, 200 (labelWidth), 204, 205 and 206 (checkOffset); the six
        // check bytes end at 211.
        colWidth = rowHeight2 + levelsPerMode;
        // Bytes 18 to 41 hold the three modes' per-level cameraOffset bytes at 18 + mode * 8 +
        // level, so rowHeight2 and colWidth fall inside that area.
        levelScoresOffset = colWidth + levelsPerMode;
        // levelScoresOffset, footerHeight and panelWidth2 start three 16-byte blocks of short
        // scores, one per mode: levelScoresOffset + mode * 16 + level * 2 reaches 88 for mode 2,
        // level 7.
        footerHeight = levelScoresOffset + (levelsPerMode << 1);
        panelWidth2 = footerHeight + (levelsPerMode << 1);
        panelHeight2 = panelWidth2 + (levelsPerMode << 1);
        // One byte per level at buttonWidth + level, set to 1 when the level is finished.
        buttonWidth = panelHeight2 + (levelsPerMode << 1);
        buttonHeight = buttonWidth + levelsPerMode;
        // One short per level index, set to 1 on completion; not split by mode.
        levelDoneFlagsOffset = buttonHeight + (levelsPerMode << 1);
        // Like the score blocks, three 16-byte blocks of shorts, per mode and level, spanning
        // levelItemsOffset, marginY and paddingX.
        levelItemsOffset = levelDoneFlagsOffset + (levelsPerMode << 1);
        marginY = levelItemsOffset + (levelsPerMode << 1);
        paddingX = marginY + (levelsPerMode << 1);
        bestTimeOffset = paddingX + (levelsPerMode << 1);
        bestCoinsOffset = bestTimeOffset + 2;
        bonusOffset = bestCoinsOffset + 2;
        // Four bytes for checksum, written with writeInt.
        labelWidth = bonusOffset + 2;
        labelHeight = labelWidth + 4;
        valueWidth = labelHeight + 1;
        checkOffset = valueWidth + 1;

        // Ids 37 to 42; id 38 is the item whose purchase sets energyUpgradePending.
        itemCodes2 = new short[] { 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a };
        // -1 keeps the gauge hidden until setGaugePosition places it.
        gaugeValue = -1;
        screenFadeDone = true;
        pendingCinematic = -1;
        itemAnimating = false;
        energyUpgradePending = false;
        introShown = false;
        hasSkipButton = true;
        fadeOut = false;
        menuReady = true;
        cheatMode = false;
    }

	/**
	 * Runs one frame: counts down a pending exit, dispatches on gameState, then latches the keys
	 * gathered since the last frame and advances the play clock. Because pressedKeys is replaced
	 * only after the switch, presses that wasPressed sees in a frame arrived during the frame
	 * before. Exceptions are printed and the frame ends.
	 */
	public final void runFrame()
	{
		try
		{
			int i = 0;
			Graphics offscreen = null;
			// Actors draw through the same Graphics as the screen code.
			Actor.actorGraphics = screenGraphics = GraphicsUtil.mainGraphics;
			// subState counts frames in the current state, so case bodies see 1 on their first
			// frame.
			subState++;
			// Scrolling texts are counted per frame, so the n-th drawFittedText call of this frame
			// uses marquee slot n.
			marqueeIndex = 0;
			// The countdown runs before dispatch, so the app closes on the frame it reaches 0.
			if ((exitCountdown > 0) && (--exitCountdown == 0))
				GloftTITA.instance.destroyApp(false);
			switch (gameState)
			{
			// Builds both fonts and the arrow sprite from "/3", then moves to the loading screen
			// and loads string table 0 and the layout array.
			case 0:
				sprites = new Sprite2[110];
				loadResource("/3");
				currentResource = "/3";
				font = loadSpriteSimple(2);
				smallFont = loadSpriteSimple(3);
				short[] fontGlyphs = (short[])GraphicsUtil.getResourceData(0);
				short[] smallFontGlyphs = (short[])GraphicsUtil.getResourceData(1);
				font.loadGlyphMap(fontGlyphs);
				smallFont.loadGlyphMap(smallFontGlyphs);
				arrowSprite = buildSprite(6);
				currentResource = null;
				GraphicsUtil.closeResource();
				// setState runs before the string table loads; the table is needed only from the
				// next frame on.
				setState(1);
				GameScreen.loadStringTable(0);
				GameScreen.initLayoutData();
				AppConfig.loadProperties();
				break;
			// Loading screen; drawLoadingScreen does one step per subState value.
			case 1:
				GameScreen.drawLoadingScreen();
				break;
			// Main and sub menus.
			case 2:
				GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

				// Pages other than 0 and 3 are drawn over the buffer image, so sprite 28 must
				// exist to fill it.
				if ((menuPage != 0) && (menuPage != 3))
				{
					if (sprites[28] == null)
					{
						GameScreen.loadExtraSprite();
					}

					screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				}
				if (subState == 1)
				{
					GameScreen.loadCoreSprites();
				}

				// Every 45 frames the title track is asked for again; playOnChannel ignores the
				// request while the same track plays on channel 0.
				if (subState % 45 == 0)
				{
					GameScreen.changeMusic(0, 0);
				}
				// On the first frame and whenever the page changes, loads the page's layout: 2 for
				// pages 0 and 3, 4 for the level list, 31 for page 5 and 3 for the rest.
				if ((subState == 1) || (lastMenuState != menuPage))
				{
					if (sprites[25] == null)
					{
						try
						{
							loadHudResource(2);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					if ((menuPage == 0) || (menuPage == 3))
					{
						loadLayout(2);
					}
					else if (menuPage == 2)
					{
						loadLayout(4);
					}
					else if (menuPage == 5)
					{
						loadLayout(31);
					}
					else
					{
						loadLayout(3);
					}
				}
				lastMenuState = menuPage;
				// An open message box takes all input; the 131072 key closes it.
				if (drawMessageBox(font))
				{
					drawSoftKeys(-1, 2);
					if (wasPressed(131072))
					{
						messageTimer = 0;
					}
				}
				else
				{
					if (!confirmOpen && ((menuPage == 0) || (menuPage == 3)))
					{
						arrangeSprites();
					}
					// Under a prompt, the buffer image replaces the live menu layout.
					if (confirmOpen)
					{
						screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
					}
					else
					{
						freeFrames();
					}
					if ((menuPage == 0) || (menuPage == 3))
					{
						drawSoftKeys(-1, 2);
						// The badge blinks, visible for 5 of every 10 frames, while optional
						// content is available and the save is empty.
						if ((LoadProgress.isAvailable()) && (isSaveEmpty(0)) && (subState % 10 < 5) && (!confirmOpen))
						{
							screenGraphics.drawImage(backImage, 145, 148, 0);
						}
					}
					if (confirmOpen)
					{
						drawMenuLabels();
					}
					else
					{
						// The level list moves over listLength entries, other pages over their
						// menuItems rows.
						moveSelection(menuPage == 2 ? listLength : menuItems[menuPage].length);
					}
					if (godMode)
					{
						drawGodModeLabel();
					}
					handleMenuInput(menuPage);
				}
				break;
			// Records screen.
			case 4:
				GameScreen.drawRecords();
				break;
			// Help pages of the chosen topic, with a page counter and left and right arrows.
			case 5:				
				int helpPageCount = (helpTopic == 0) ? controlsPages.length : howToPlayPages.length;
				// Holds lastState, then takes 0 on any key handled below.
				i = lastState;
				screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				fillTranslucentRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);

				if (helpTopic == 0)
					loadLayout(8 + menuSelection);
				else
					loadLayout(20 + menuSelection);
				freeFrames();
                smallFont.setPalette(1);
                // The counter reads page / count, so the third of eleven controls pages shows
                // "3/11".
                smallFont.drawMultilineText(screenGraphics,  menuSelection + 1 + "/" + helpPageCount, Layout.screenWidth >> 1, Layout.footerY, 3);
                // Measures the same text with a leading "0", one character wider than what is
                // drawn, to place the arrows.
                int w = textWidth("0" + (menuSelection + 1) + "/" + helpPageCount);                
				drawArrows(0, false, true, Layout.screenWidth / 2, Layout.footerY,  w, Layout.screenHeight);
				drawSoftKeys(-1, 2);
				// The 131072 key leaves; the 4112 and 8256 keys step through pages with
				// wrap-around.
				if (wasPressed(131072))
				{
					i = 0;
					popState();
					playOnChannel(1, 25, 1);
				}
				else if (wasPressed(4112))
				{
					menuSelection--;
					if (menuSelection < 0)
						menuSelection = helpPageCount - 1;
					i = 0;
					playOnChannel(1, 32, 1);
				}
				else if (wasPressed(8256))
				{
					menuSelection++;
					if (menuSelection >= helpPageCount)
						menuSelection = 0;
					i = 0;
					playOnChannel(1, 32, 1);
				}
				break;
			case 6:
			case 18:
				drawAboutScreen();
				break;
			case 7:
				runPromotionScreen();
				break;
			// Level play: cinematics or music, actor updates, camera, drawing, the end sequence
			// and the pause key.
			case 8:
				// During the first frames of play every press is dropped.
				if (inputBlockFrames > 0)
					resetInput();
				if (initialized)
					player.pendingAction = player.columnCount;
				frameCount++;
				frame:
				{
					try
					{
						// In god mode the STAR key toggles Actor.flipped.
						if ((godMode) && (wasPressed(2048)))
						{
							Actor.flipped = (!Actor.flipped);
						}
						// With bars showing in playMode 2, the level runs as a cutscene.
						if ((barHeight > 0) && (playMode == 2))
						{
							cutsceneMode = true;
						}
						if (hasActiveCinematic())
						{
							// A cinematic waits for a key: codes below 1024 are key bits
							// themselves, and 1024 means bit 32 (NUM5).
							if (!awaitedKeyReceived)
							{
								boolean unlocked = false;
								i = -1;
								if (awaitedKey < 1024)
									i = awaitedKey;
								else
									switch (awaitedKey)
									{
									case 1024:
										i = 32;
									}
								// codes from 1024 up have to be pressed five times
								boolean needsFivePresses = awaitedKey >= 1024;
								if (needsFivePresses)
								{
									if (wasPressed(i))
									{
										awaitedKeyPresses++;
									}
									if (awaitedKeyPresses >= 5)
									{
										unlocked = true;
									}
								}
								else if (isHeld(i))
								{
									unlocked = true;
								}
								if (unlocked)
								{
									awaitedKeyReceived = true;
									awaitedKey = -1;
								}
							}
							// Cinematics stop advancing while Actor.isDead reports true.
							if (!Actor.isDead())
							{
								updateCinematics();
							}
						}
						else
						{
							updateMusicTrack();
						}
						// Cutscenes only tick actors; arena levels and other levels each have
						// their own update.
						if (cutsceneMode)
						{
							tickUnits();
						}
						else if (levelKinds[currentLevel] == 4)
						{
							updateArenaActors();
						}
						else
						{
							updateUnits();
						}
						// A skip request plays out every remaining cinematic frame at once; level
						// 9 goes straight to the results.
						if (skippingCinematics)
						{
							if (currentLevel == 9)
							{
								setState(15);
								break frame;
							}
							skipCinematics();
							if (wasPressed(131072))
							{
								i = 0;
								playOnChannel(1, 19, 1);
							}
							resetInput();
						}
						// Passes pendingAction2, which does not carry the snap bit, so the camera
						// eases.
						updateCamera(pendingAction2);
						renderScene();
						// Soft keys show when there is no skippable cinematic or a prompt is open.
						if ((!hasActiveCinematic()) || (!hasSkipButton) || (confirmOpen))
						{
							drawSoftKeys(1, -1);
						}
						if (endTimer > 0)
						{
							// The player is pulled halfway to the level middle each frame until
							// within 5 pixels: from 100 toward 300 it goes 200, 250, 275.
							if (Math.abs(player.x - levelWidth / 2) > 5)
								player.x += (levelWidth / 2 - player.x) / 2;
							endTimer++;
							// After 50 frames of the end sequence the results screen opens.
							if (endTimer >= 50)
							{
								setState(15);
								break frame;
							}
						}
						// The 262144 key pauses, keeping the track to resume with.
						if (wasPressed(262144) && ((!hasActiveCinematic()) || (!hasSkipButton) || (confirmOpen)))
						{
							menuSelection = 0;
							savedMusic = currentMusic;
							savedMusicLoops = currentMusicLoops;
							playOnChannel(1, 32, 1);
							setState(14);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					menuReady = true;
				}

				// Counting down after the frame lets two whole frames pass with input cleared.
				if (inputBlockFrames > 0)
				{
					inputBlockFrames -= 1;
				}
				break;
			case 9:
				drawInfoScreen();
				break;
			// Continue prompt after a failure. The 131072 key returns to the menu and the 262144
			// key restarts from the saved state.
			case 12:
			case 13:
				screenGraphics.setColor(0);
				GraphicsUtil.clearRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				font.setPalette(1);
				short[] offsets = font.wrapText(getMessage(0, 46), Layout.screenWidth - 20, -1);
				font.drawWrappedLines(screenGraphics, getMessage(0, 46), offsets, Layout.screenWidth / 2, Layout.screenHeight / 4, 0, 100, 3);
				String str = getMessage(0, playMode == 0 ? 156 : 27);
				offsets = font.wrapText(str, Layout.screenWidth - 50, -1);
				font.drawWrappedLines(screenGraphics, str, offsets, Layout.screenWidth / 2, Layout.screenHeight / 2, 0, 100, 3);
				drawSoftKeyLabels(getMessage(0, 15), getMessage(0, 16));
				// Arena levels show frame 19 of sprite 101, others frame 36 of sprite 3.
				if (levelKinds[currentLevel] == 4)
					sprites[101].drawAt(screenGraphics, 19, 0, Layout.screenWidth / 2, 144, 0, 0, 0);
				else
					sprites[3].drawAt(screenGraphics, 36, 0, 73, 144, 0, 0, 0);
				if (wasPressed(131072))
				{
					setState(40);
					playOnChannel(1, 25, 1);
				}
				else if (wasPressed(262144))
				{
					startLevel(true);
					firstShownLine[0] = 0;
					playOnChannel(1, 19, 1);
				}
				break;
			// Pause menu drawn over a snapshot of the level.
			case 14:
				if ((lastMenuState != menuPage) && (stackTop >= 0))
				{
					menuScroll = 0;
				}
				// Pause pages show at most six rows.
				visibleRows = Math.min(menuItems[menuPage].length, 6);
				// On the first frame of page 1 the scene is drawn once into bufferImage by
				// pointing all three Graphics references at it, then they are restored; each later
				// frame draws the menu over that snapshot.
				if ((subState == 1) && (menuPage == 1))
				{
					GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					Graphics savedScreen = screenGraphics;
					Graphics savedActor = Actor.actorGraphics;
					Graphics savedMain = GraphicsUtil.mainGraphics;
					offscreen = GraphicsUtil.bufferGraphics;
					screenGraphics = offscreen;
					Actor.actorGraphics = offscreen;
					GraphicsUtil.mainGraphics = offscreen;
					renderScene();
					screenGraphics = savedScreen;
					Actor.actorGraphics = savedActor;
					GraphicsUtil.mainGraphics = savedMain;
				}
				if ((subState == 1) || (lastMenuState != menuPage))
				{
					if (menuPage == 1)
						loadLayout(5);
					else
						loadLayout(3);
				}
				lastMenuState = menuPage;

				// The snapshot is drawn and darkened by a translucent fill.
				screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				fillTranslucentRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);

				animOffset += 30;
				if (animOffset > 80)
					animOffset = 80;
				font.setPalette(0);
				if (confirmOpen)
					drawMenuLabels();
				else
				{
					freeFrames();
					moveSelection(menuItems[menuPage].length);
				}
				if (godMode)
					drawGodModeLabel();
				handleMenuInput(menuPage);
				break;
			// Results screen.
			case 15:
				updateResultsScreen();
				break;
			// Title screen: the prompt is drawn four times, one pixel off in each direction, in
			// palette 0 as an outline, then once on top in palette 1.
			case 16:
				GraphicsUtil.clipScreen(0, 0, Layout.screenWidth, Layout.screenHeight);

				if (backImage == null)
					GameScreen.loadTitleImage();
				if (subState == 1)
				{
					loadLayout(1);
					changeMusic(0, 0);
				}
				if (subState % 45 == 0)
				{
					changeMusic(0, 0);
				}
				freeFrames();
				// Character spacing is set to 1 for the prompt and restored afterwards.
				int charSpacing = smallFont.getCharSpacing();
				smallFont.setCharSpacing(1);
				smallFont.setPalette(0);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2 - 1, Layout.screenHeight - 13, 3);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2, Layout.screenHeight - 13 - 1, 3);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2 + 1, Layout.screenHeight - 13, 3);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2, Layout.screenHeight - 13 + 1, 3);
				smallFont.setPalette(1);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2, Layout.screenHeight - 13, 3);
				smallFont.setCharSpacing(charSpacing);
				// NUM5 or key -5 opens the main menu.
				if (wasPressed(65568))
				{
					setState(2);
					playOnChannel(1, 19, 1);
				}
				drawFade(screenGraphics);

				break;
			// Text page or choice drawn over the running scene.
			case 19:
				GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				renderScene();
				drawTextPage(screenGraphics);
				break;
			// Sound prompt: the 4112 and 8256 keys switch music and sound together, and confirm
			// opens the title.
			case 21:
				if ((wasPressed(4112)) || (wasPressed(8256)))
				{
					musicEnabled = (!musicEnabled);
					soundEnabled = (!soundEnabled);
				}
				if (wasPressed(327712))
				{
					setState(16);
					if (musicEnabled)
						changeMusic(0, 1);
				}
				// slots[2], the marker, is centred under whichever option is on; slot param 5
				// picks the lit option.
				loadLayout(29);
				if (musicEnabled)
				{
					slots[2].x = (slots[4].x + slots[4].getWidth(2) / 2);
					slots[4].params[5] = 1;
					slots[5].params[5] = 0;
				}
				else
				{
					slots[2].x = (slots[5].x + slots[5].getWidth(2) / 2);
					slots[4].params[5] = 0;
					slots[5].params[5] = 1;
				}
				freeFrames();
				drawSoftKeys(0, -1);
				break;
			// Ending: frames 1 to 9 run the current fade, frame 10 starts a clearing fade, frames
			// 11 to 39 show message 154, frame 40 starts darkening, frames 41 to 50 fade, then the
			// credits scroll.
			case 22:
				if (subState < 10)
				{
					fadeScreen();
				}
				else if (subState == 10)
				{
					screenFadeDone = false;
					screenFadeSteps = 10;
					screenFadeDirection = 1;
					fadeTicks = 0;
				}
				else if ((subState > 10) && (subState < 20))
				{
					GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					screenGraphics.setColor(0);
					GraphicsUtil.clearRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					font.setPalette(1);
					font.drawText(screenGraphics, getMessage(0, 154), Layout.screenWidth / 2, Layout.screenHeight / 2, 3);
					fadeScreen();
				}
				else if ((subState >= 20) && (subState < 40))
				{
					GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					screenGraphics.setColor(0);
					GraphicsUtil.clearRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					font.setPalette(1);
					font.drawText(screenGraphics, getMessage(0, 154), Layout.screenWidth / 2, Layout.screenHeight / 2, 3);
				}
				else if (subState == 40)
				{
					screenFadeDone = false;
					screenFadeSteps = 10;
					screenFadeDirection = 0;
					fadeTicks = 0;
				}
				else if ((subState > 40) && (subState <= 50))
				{
					fadeScreen();
				}
				else
				{
					drawAboutScreen();
				}
				break;			
			// Resource loading with its own steps (drawProgressScreen).
			case 24:
				drawProgressScreen();
				break;
			// Promotion text after the ending; confirm opens the optional content when available,
			// else the main menu.
			case 25:			
				GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				screenGraphics.setColor(0);
				GraphicsUtil.clearRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				String promoText = getMessage(0, 70);
				i = font.getRowHeight();
				// Row height goes to one and a half times for this text and back afterwards.
				font.setRowHeight(i * 3 / 2);
				short[] promoLines = font.wrapText(promoText, Layout.screenWidth - 4, -1);
				font.drawWrappedLines(screenGraphics, promoText, promoLines, Layout.screenWidth / 2, Layout.screenHeight / 2, 0, -1, 3);
				font.setRowHeight(i);
				drawSoftKeyLabels(getMessage(0, 17), "");
				if (wasPressed(327712))
				{
					if (LoadProgress.isAvailable())
					{
						setState(7);
						LoadProgress.startLoad(getMessage(0, 26) + "...", 0);
					}
					else
					{
						setState(2);
					}
				}
				break;
			// Shop: buy upgrades with the point total, one step per purchase, at most two per
			// item.
			case 26:
				if (subState == 1)
				{
					loadLayout(30);
					menuSelection = 1;
					messageTimer = 0;
					// Points on entry: collected items plus the saved total minus points already
					// spent.
					gameScore = (counters[3] + checksum - deathCount);
				}

				if ((confirmOpen) || (messageTimer > 0))
				{
					if (wasPressed(262144))
					{
						if (confirmOpen)
						{
							// The price is read before the level goes up, so the first purchase
							// pays soundIds[index * 2] and the second soundIds[index * 2 + 1].
							deathCount += getItemThreshold(itemCodes2[menuSelection]);
							gameScore -= getItemThreshold(itemCodes2[menuSelection]);
							checkBytes[getTileAt(itemCodes2[menuSelection])] += 1;
							// Upgrade levels stop at 2.
							if (checkBytes[getTileAt(itemCodes2[menuSelection])] > 2)
								checkBytes[getTileAt(itemCodes2[menuSelection])] = 2;
							// Buying item 38 starts the HUD upgrade animation and sets new player
							// and Actor values from randomInt.
							if (itemCodes2[menuSelection] == 38)
							{
								energyUpgradePending = true;
								player.pendingAction = (player.columnCount = Actor.randomInt(400, 50, randomSeed));
								Actor.cameraOffsetX = (Actor.levelWidthX = Actor.randomInt(400, 50, randomSeed));
							}
						}
						i = 0;
						messageTimer = 0;
						confirmOpen = false;

						playOnChannel(1, 19, 1);
					}
					else if (wasPressed(131072))
					{
						i = 0;
						messageTimer = 0;
						confirmOpen = false;

						playOnChannel(1, 25, 1);
					}
				}
				else if (wasPressed(327712))
				{
					// Maxed items ignore confirm.
					if (checkBytes[getTileAt(itemCodes2[menuSelection])] < 2)
					{
						i = 0;

						playOnChannel(1, 19, 1);
						if (isItemAvailable(itemCodes2[menuSelection]))
						{
							if (getItemThreshold(itemCodes2[menuSelection]) <= gameScore)
							{
								// -1 keeps the box open until the prompt is answered, since
								// drawMessageBox only counts positive values down.
								messageTimer = (i = -1);
								messagePalette = 0;
								messageText = getMessage(0, 170);
								confirmOpen = true;
							}
							else
							{
								// A refusal shows for 30 frames.
								messageTimer = (i = 30);
								messagePalette = 0;
								messageText = getMessage(0, 171);
							}
						}
						else
						{
							messageTimer = (i = 30);
							messagePalette = 0;
							messageText = getMessage(0, 175);
						}

					}
				}
				else
				{
					if (wasPressed(131072))
					{
						popState();
						i = 0;

						playOnChannel(1, 25, 1);
						setState(14);
					}
					else
					{
						// The 8256 keys move the selection back and the 4112 keys forward, both
						// with wrap-around.
						if (wasPressed(8256))
						{
							menuSelection -= 1;
							if (menuSelection < 0)
								menuSelection = (itemCodes2.length - 1);
							i = 8;

							playOnChannel(1, 32, 1);
						}
						if (wasPressed(4112))
						{
							menuSelection = (menuSelection + 1) % itemCodes2.length;
							i = 8;

							playOnChannel(1, 32, 1);
						}

						loadLayout(30);

						// The three shown items are the previous, current and next ids with
						// wrap-around: with six items, selection 0 shows 5, 0 and 1.
						short s2 = itemCodes2[((menuSelection - 1 + itemCodes2.length) % itemCodes2.length)];
						short s3 = itemCodes2[menuSelection];
						short s4 = itemCodes2[((menuSelection + 1) % itemCodes2.length)];
						// Items not yet available show animation 36.
						if (isItemAvailable(s2))
							slots[3].setAnimation(s2, 1, false);
						else
							slots[3].setAnimation(36, 1, false);
						if (isItemAvailable(s3))
							slots[4].setAnimation(s3, 1, false);
						else
							slots[4].setAnimation(36, 1, false);
						if (isItemAvailable(s4))
							slots[5].setAnimation(s4, 1, false);
						else
							slots[5].setAnimation(36, 1, false);

						// Slot text indices 0 to 4 hold name, points, price, upgrade status and
						// description.
						slots[8].labelIndex = 0;
						setSlotText(slots[8].labelIndex, getMessage(0, labelIndices[menuSelection] - 1));
						slots[11].labelIndex = 1;
						setSlotText(slots[11].labelIndex, "" + gameScore);
						slots[12].labelIndex = 2;
						// A maxed item has price -1 and shows no price.
						if (getItemThreshold(itemCodes2[menuSelection]) != -1)
							setSlotText(slots[12].labelIndex, "" + getItemThreshold(itemCodes2[menuSelection]));
						else
							setSlotText(slots[12].labelIndex, "");
						slots[13].labelIndex = 3;
						if (!isItemAvailable(itemCodes2[menuSelection]))
							setSlotText(slots[13].labelIndex, "");
						else
							setSlotText(slots[13].labelIndex, getMessage(0, 172 + checkBytes[menuSelection]));
						slots[14].labelIndex = 4;
						if (!isItemAvailable(itemCodes2[menuSelection]))
							setSlotText(slots[14].labelIndex, getMessage(0, 175));
						else
							setSlotText(slots[14].labelIndex, getMessage(0, labelIndices[menuSelection]));
					}
				}
				screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				fillTranslucentRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);
				freeFrames();
				drawMessageBox(font);
				// The confirm soft key is hidden once an item is maxed.
				if (checkBytes[getTileAt(itemCodes2[menuSelection])] >= 2)
					drawSoftKeys(-1, 2);
				else {
					drawSoftKeys(0, 2);
				}
				break;
			case 27:
				 GameScreen.drawIntro();
				break;
			case 33:
				GameScreen.runPromotionScreen();
				break;
			// Return to the menu: frame 2 unloads the level, frame 4 reloads the menu sprites,
			// frame 5 opens the menu, and other frames draw a progress bar on black.
			case 40:
				Menu.stop(0);
				if (subState == 2)
				{
					GameScreen.unloadLevel();
				}
				else if (subState == 4)
				{
					if (sprites[28] == null)
					{
						GameScreen.loadExtraSprite();
					}
					if (sprites[25] == null)
					{
						try
						{
							GraphicsUtil.loadFontResource("/5");
                            sprites[25] = buildSprite(25);
                            sprites[25].map.cacheFrames(0, 0, -1, -1);
							GraphicsUtil.closeResource();
						}
						catch (Exception ex) {}
					}
				}

				if (subState == 5)
				{
					loadedLayout = -1;
					int returnCursor = 0;
					// Coming back from the optional content puts the cursor on row 3 or 4.
					if (lastState == 7)
						returnCursor = 3;
					else if (lastState == 33)
						returnCursor = 4;
					// setState(2) picks its own selection, so the cursor from above is applied
					// after it.
					GameScreen.setState(2);
					if (returnCursor > 0)
					{
						menuSelection = returnCursor;
					}
				}
				else
				{
					GraphicsUtil.clipScreen(0, 0, Layout.screenWidth, Layout.screenHeight);
					GraphicsUtil.mainGraphics.setColor(0);
					GraphicsUtil.clearRect(GraphicsUtil.mainGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					drawProgress(subState, 5);
				}
				break;
			default:
				break;
			}
			// screenGraphics is only valid during dispatch.
			screenGraphics = null;
			if (pressedKeys != 0)
			{
				i = pressedKeys;
				framesSinceKey = 0;
			}
			framesSinceKey++;
			// A change in the held set starts holdTicks again, so isRepeating needs a steady hold
			// of several frames.
			if (heldMask != latchedHeldKeys)
			{
				holdTicks = -1;
			}
			if (latchedHeldKeys != 0)
			{
				holdTicks++;
			}
			// Latches this frame's input: held keys, then presses and releases collected since the
			// last frame, which clears the pending masks.
			latchedHeldKeys = heldMask;
			pressedKeys = pendingPresses;
			releasedKeys = pendingReleases;
			pendingPresses = 0;
			pendingReleases = 0;
			// recentReleases lasts two frames after a release.
			if ((recentReleaseTimer > 0) && (--recentReleaseTimer == 0))
			{
				recentReleases = 0;
			}
			cooldownA--;
			cooldownB--;
			cooldownC--;
			Menu.tickSounds();
			long now = System.currentTimeMillis();
			// While a skippable cinematic plays the clock base follows the time, so that time is
			// not counted.
			if ((lastTime == 0L) || ((hasActiveCinematic()) && (hasSkipButton)))
			{
				lastTime = System.currentTimeMillis();
			}
			// Play time grows in batches of at least a second: 1,250 ms since lastTime adds 1,250
			// to counters[2] and starts a new batch.
			if ((gameState == 8) && (((!hasActiveCinematic()) || (!hasSkipButton))) && (now > lastTime) && (now - lastTime >= 1000L))
			{
				counters[2] = ((int)(counters[2] + (now - lastTime)));
				lastTime = System.currentTimeMillis();
			}
			// Outside play the base follows the time, so returning to play counts from that
			// moment.
			if (gameState != 8)
			{
				lastTime = System.currentTimeMillis();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    /**
     * Keeps the level track going. When a different track plays, it lowers the volume by 10 on
     * even frame ticks and switches once it reaches 0; when the right track plays quietly, each
     * call raises it by 10 back to 100.
     */
    private static void playLevelMusic() {
        if (suspended) {
            Menu.stop(0);
            return;
        }
        // Arena levels pass -1, which changeMusic ignores.
        if (levelKinds[currentLevel] == 4) {
            changeMusic(-1, 0);
            return;
        }
        int track;
        if (Actor.altMusic) {
            track = 7;
        } else {
            // levelMusic is indexed by the level's position in levelOrder.
            track = levelMusic[levelPosition()];
        }
        try {
            if (musicVolume != 100 && currentMusic == track) {
                musicVolume += 10;
                Menu.setVolume(0, musicVolume);
            }
            if (currentMusic == track && Menu.isPlaying(0)) {
                return;
            } else if (!Menu.isPlaying(0)) {
                musicVolume = 100;
                changeMusic(track, 1);
            } else {
                if (GraphicsUtil.frameTick % 2 == 0) {
                    musicVolume -= 10;
                    Menu.setVolume(0, musicVolume);
                }
                if (musicVolume > 0) {
                    return;
                }
                changeMusic(track, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to newState. The steps before the change see the old gameState, so the music and
     * save work below can depend on where the switch comes from.
     */
    public static void setState(int newState) {
        // Bars are dropped unless a cinematic runs.
        if (!hasActiveCinematic()) {
            letterboxTarget = 0;
        }
        // Entering the level intro clears the counters, every saved object record and marker, and
        // the tile data, so the intro can load the level anew.
        if (newState == 9) {
            Menu.stop(0);
            resetCounters();
            writeShort(Actor.progressData, 0, (short) 0);
            for (int s = 0; s < 30400; s++) {
                entityRecords[s] = 0;
            }
            for (int s = 0; s < 1600; s++) {
                attrBuffer[s] = 0;
            }
            clearTileData();
            cachedImage2 = null;
        } else if (newState == 12 || newState == 13) {
            changeMusic(6, 1);
        } else if (newState == 15) {
            changeMusic(8, 1);
        } else if ((newState == 8 || newState == 19) && gameState == 9) {
            playLevelMusic();
        } else if (newState == 22) {
            unloadLevel();
            changeMusic(0, 1);
            screenFadeDone = false;
            screenFadeSteps = 10;
            screenFadeDirection = 0;
            fadeTicks = 0;
        }
        // Entering play blocks input for two frames; after a pause the saved track is restarted.
        if (newState == 8) {
            inputBlockFrames = 2;
            fillGradientTable(false);
            if (lastState == 14) {
                changeMusic(savedMusic, 1);
            }
        }
        // Credits start 40 pixels above the bottom.
        if (newState == 6 || newState == 18 || newState == 22) {
            aboutTextY = screenHeight - 40;
        }
        // The menu opens on page 3 when the current mode's next position lies between 1 and
        // levelsPerMode - 1, which is a run in progress.
        if (newState == 2) {
            if (saveData[12 + saveData[3]] != 0 && saveData[12 + saveData[3]] < levelsPerMode) {
                menuPage = 3;
            } else {
                menuPage = 0;
            }
            if (menuPage == 0) {
                // Row 1 gets the cursor on page 0 when mode 0 has a next position saved or mode 1
                // is unlocked.
                if (saveData[12] > 0 || saveData[4] > 0) {
                    menuSelection = 1;
                } else {
                    menuSelection = 0;
                }
            } else {
                menuSelection = 0;
            }
            // The title track only restarts when coming from outside the menu screens listed here.
            switch (gameState) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 14:
                case 16:
                case 17:
                case 18:
                case 30:
                    break;
                default:
                    changeMusic(0, 1);
                    break;
            }
        }
        if (newState == 14 || newState == 7 || newState == 40) {
            Menu.stop(0);
        }
        // Entering the optional content marks saveData[0], so isSaveEmpty turns false, and saves.
        if (newState == 7) {
            resetSaveData(0);
        }
        menuOpen = false;
        if (newState == 19 || newState == 13 || newState == 12) {
            menuOpen = true;
        }
        resetInput();
        // Pausing opens page 1, keeps the level's subState and remembers 8 or 19 to resume.
        if (newState == 14) {
            menuPage = 1;
            pausedSubState = subState;
            subState = 0;
            Menu.stop(0);
            if (gameState == 8 || gameState == 19) {
                resumeState = gameState;
            } else {
                resumeState = 8;
            }
        }
        subState = 0;
        // Resuming play restores the subState saved at pause unless playMode is 2.
        if (gameState == 14 && newState == 8 && playMode != 2) {
            subState = pausedSubState;
        }
        lastState = gameState;
        gameState = newState;
        // The pause menu gets the second gradient table.
        if (newState == 14) {
            fillGradientTable(true);
        }
    }

    /**
     * Wraps str to wrapWidth and draws up to 999 lines at (x, y).
     */
    private static void drawText(Sprite textFont, Graphics g, String str, int x, int y, int wrapWidth, int anchor) {
        textFont.drawWrappedLines(g, str, textFont.wrapText(str, wrapWidth, -1), x, y, 0, 999, anchor);
    }

    /**
     * Always wraps to the screen width minus 2 and anchors with 3; its last parameter is not read.
     */
    private static void drawCenteredText(Sprite textFont, Graphics g, String str, int x, int y, int ignoredAnchor) {
        drawText(textFont, g, str, x, y, Layout.screenWidth - 2, 3);
    }

    public static void setCameraTarget(int targetX, int targetY, int speed, int mode, int priority) {
        setCameraTargetXY(targetX, targetY, speed, speed, mode, priority);
    }

    /**
     * Stores a camera request only when its priority is at least the stored one: a priority 1
     * request after a priority 2 request in the same frame is dropped.
     */
    public static void setCameraTargetXY(int targetX, int targetY, int speedX, int speedY, int mode, int priority) {
        if (priority >= cameraTarget[priorityIndex]) {
            cameraTarget[0] = targetX;
            cameraTarget[targetYIndex] = targetY;
            cameraTarget[speedXIndex] = speedX;
            cameraTarget[speedYIndex] = speedY;
            cameraTarget[modeIndex] = mode;
            cameraTarget[priorityIndex] = priority;
        }
    }

    /**
     * Priority 0 lets any request on the next frame win.
     */
    private static void resetCameraTarget() {
        cameraTarget[0] = cameraX;
        cameraTarget[targetYIndex] = cameraY;
        cameraTarget[speedXIndex] = 0;
        cameraTarget[speedYIndex] = 0;
        cameraTarget[modeIndex] = 0;
        cameraTarget[priorityIndex] = 0;
    }

    /**
     * Puts the view back at the origin, snaps it onto the player and clears pending requests;
     * arena levels also set their play area.
     */
    private static void resetCamera() {
        if (levelKinds[currentLevel] == 4) {
            Actor.arenaMode = true;
            // The arena spans 90 pixels each side of the level middle and rows 210 to 300.
            Actor.arenaLeft = levelWidth / 2 - 90;
            Actor.arenaRight = levelWidth / 2 + 90;
            Actor.arenaTop = 210;
            Actor.arenaBottom = 300;
            // The shift applies to baseY + 50, so the scroll value is fixed point with 8 fraction
            // bits.
            arenaScrollY = player.baseY + 50 << 8;
        }
        cameraY = 0;
        cameraX = 0;
        cameraTargetY = 0;
        cameraTargetX = 0;
        cameraStepY = 0;
        cameraStepX = 0;
        active = false;
        cameraMaxStepX = 0;
        cameraMaxStepY = 0;
        updateCamera(updateMask);
        resetCameraTarget();
    }

    /**
     * Clamps the view to the enabled camera bounds and stops the step on any axis that was
     * clamped.
     */
    private static void applyCameraBounds() {
        int[] r = Actor.tempPoint;
        if (cameraBounded) {
            clampToCameraBounds(cameraX, cameraY, r);
            if (cameraX != r[0]) {
                cameraStepX = 0;
            }
            if (cameraY != r[1]) {
                cameraStepY = 0;
            }
            cameraX = r[0];
            cameraY = r[1];
        }
    }

    /**
     * Moves the view one frame: optionally onto the player, then toward cameraTarget by snapping
     * or easing, plus shake, bounds and level edges. It publishes viewRect and the focus point,
     * then resets the request.
     */
    private static void updateCamera(int flags) {
        if ((flags & updateMask) != 0) {
            player.updateBounds();
            player.updateState();
            cursorY = 0;
            // The player is placed at 3/4 of the panel width when flipped, otherwise at 1/4.
            cameraTarget[0] = cameraX = player.isFlipped() ? player.posX - panelWidth * 3 / 4 : player.posX - panelWidth / 4;
            cameraTarget[targetYIndex] = cameraY = player.posY - panelFooterY;
        }
        if (levelKinds[currentLevel] == 4) {
            arenaScrollY += arenaScrollStep;
        }
        int shakeOffset;
        int mode;
        cameraTargetX = cameraTarget[0];
        cameraTargetY = cameraTarget[targetYIndex];
        cameraMaxStepX = cameraTarget[speedXIndex];
        cameraMaxStepY = cameraTarget[speedYIndex];
        // Snap mode jumps to the target; mode 0 eases half the remaining distance per frame,
        // limited by the max step.
        if ((mode = cameraTarget[modeIndex]) == snapMode) {
            cameraX = cameraTargetX;
            cameraY = cameraTargetY;
        } else if (mode == 0) {
            cameraStepX = clampStep(cameraTargetX - cameraX, cameraMaxStepX);
            if (hintLevel > 0) {
                hintLevel--;
            }
            cameraStepY = clampStep(cameraTargetY - cameraY, cameraMaxStepY);
            cameraX += cameraStepX;
            cameraY += cameraStepY;
        }
        // Actor.centerCamera overrides both and centres the player.
        if (Actor.centerCamera) {
            cameraX = player.posX - panelWidth / 2;
            cameraY = player.posY - panelHeight / 2;
        }
        if (shakePower > 0) {
            // a held shake alternates direction every frame without fading out
            if (shakeHeld) {
                // A held shake alternates sign with subState parity and keeps its size.
                if (subState % 2 > 0) {
                    shakeOffset = shakePower;
                } else {
                    shakeOffset = -shakePower;
                }
            } else {
                // Otherwise the sign follows the size's parity and the size shrinks by one each
                // frame: 4 gives +4, -3, +2, -1, then stops.
                shakeOffset = shakePower;
                if ((shakePower & 1) != 0) {
                    shakeOffset = -shakeOffset;
                }
                shakePower -= 1;
            }
            if (shakeAxis == 1) {
                cameraY += shakeOffset;
            } else {
                cameraX += shakeOffset;
            }
            // A vertical shake may not push the view past the level bottom.
            cameraY = clamp(cameraY, 0, levelHeight - panelHeight - 1);
            applyCameraBounds();
        }
        // Bounds apply in snap or other non-zero modes; easing only meets them while shaking.
        if (mode != 0) {
            applyCameraBounds();
        }
        // The level edges always win, and reaching one stops the step on that axis.
        if (cameraX < 0) {
            cameraX = 0;
            cameraStepX = 0;
        } else if (cameraX > levelWidth - panelWidth) {
            cameraX = levelWidth - panelWidth;
            cameraStepX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
            cameraStepY = 0;
        } else if (cameraY > levelHeight - panelHeight) {
            cameraY = levelHeight - panelHeight;
            cameraStepY = 0;
        }
        // Arena levels keep the view horizontally centred.
        if (levelKinds[currentLevel] == 4) {
            cameraX = (levelWidth - panelWidth) / 2;
        }
        viewRect[0] = cameraX;
        viewRect[1] = cameraY;
        viewRect[2] = cameraX + panelWidth;
        viewRect[3] = cameraY + panelHeight;
        focusPointX = cameraX + centerX;
        focusPointY = cameraY + 104;
        // Clearing the request each frame means requests have to be repeated to stay in force.
        resetCameraTarget();
    }

    /**
     * Half the distance, limited to plus or minus maxStep: distance 50 with max 8 gives 8,
     * distance 5 gives 2 and distance 1 gives 0, since integer division rounds toward zero.
     */
    private static int clampStep(int distance, int maxStep) {
        int step = distance / 2;
        if (step > maxStep) {
            step = maxStep;
        } else if (step < -maxStep) {
            step = -maxStep;
        }
        return step;
    }

    /**
     * Shakes on axis 1, which updateCamera applies vertically.
     */
    static void startShake(int power, boolean sustained) {
        startShakeAxis(power, sustained, 1);
    }

    static void startShakeAxis(int power, boolean sustained, int axis) {
        shakeHeld = sustained;
        shakePower = Math.abs(power);
        shakeAxis = axis;
    }

    /**
     * Turns camera bounds on or off; the four limits are clamped to the level size, and turning
     * bounds off keeps the stored limits.
     */
    static void setCameraBounds(boolean enabled, int[] bounds, int edgeMask) {
        cameraBounded = enabled;
        if (enabled) {
            cameraBoundSides = edgeMask;
            cameraBounds[0] = clamp(bounds[0], 0, levelWidth);
            cameraBounds[1] = clamp(bounds[1], 0, levelHeight);
            cameraBounds[2] = clamp(bounds[2], 0, levelWidth);
            cameraBounds[3] = clamp(bounds[3], 0, levelHeight);
        }
    }

    /**
     * Limits a view position to the enabled bounds. The right and bottom limits are far edges of
     * the view, so the panel size is subtracted: bounds[2] = 500 with a 176-pixel panel caps x at
     * 324.
     */
    static void clampToCameraBounds(int x, int y, int[] out) {
        out[0] = x;
        out[1] = y;
        if ((cameraBoundSides & 1) != 0 && x < cameraBounds[0]) {
            out[0] = cameraBounds[0];
        }
        if ((cameraBoundSides & 4) != 0 && x > cameraBounds[2] - panelWidth) {
            out[0] = cameraBounds[2] - panelWidth;
        }
        if ((cameraBoundSides & 2) != 0 && y < cameraBounds[1]) {
            out[1] = cameraBounds[1];
        }
        if ((cameraBoundSides & 8) != 0 && y > cameraBounds[3] - panelHeight) {
            out[1] = cameraBounds[3] - panelHeight;
        }
    }

    /**
     * Draws the confirmation prompt from layout 6, picking its text by the selected item and the
     * state, then the two soft-key labels.
     */
    private static void drawMenuLabels() {
        int textId;
        String leftLabel;
        String rightLabel;
        loadLayout(6);
        textId = slots[1].getParam(7);
        // Text 156 for item 147 or state 12; text 27 for items 13 and 146 outside results; text 45
        // for item 81; text 153 for a mode row whose id is 30 + its row; otherwise the layout's
        // own text.
        if (menuItems[menuPage][menuSelection] != 147 && gameState != 12) {
            if (menuItems[menuPage][menuSelection] != 13 && menuItems[menuPage][menuSelection] != 146) {
                if (menuItems[menuPage][menuSelection] == 81) {
                    textId = 45;
                } else if (menuItems[menuPage][menuSelection] == 30 + menuSelection) {
                    textId = 153;
                }
            } else if (gameState != 15) {
                textId = 27;
            }
        } else {
            textId = 156;
        }
        // Param 11 of slot 1 holds the text id drawn by the layout.
        slots[1].params[11] = (short) textId;
        freeFrames();
        rightLabel = getMessage(0, 16);
        leftLabel = getMessage(0, 15);
        // the labels are drawn whether or not the background is hidden
        font.setPalette(1);
        int softkeyY;
        if (leftLabel != null && leftLabel != "") {
            softkeyY = screenHeight - 2;
            // A label equal to message 89 or 18 is drawn as a sprite frame instead of text.
            if (sprites[26] != null && leftLabel.equals(getMessage(0, 89))) {
                sprites[26].drawAt(screenGraphics, 4, 0, 0, screenHeight, 0, 0, 0);
            } else {
                font.drawText(screenGraphics, leftLabel, 4, softkeyY, 36);
            }
        }
        if (rightLabel != null && rightLabel != "") {
            // A right label blocks the HUD portrait until menuReady is set again.
            menuReady = false;
            softkeyY = screenHeight - 2;
            if (sprites[26] != null && rightLabel.equals(getMessage(0, 18))) {
                sprites[26].drawAt(screenGraphics, 6, 0, screenWidth, screenHeight, 0, 0, 0);
                return;
            }
            font.drawText(screenGraphics, rightLabel, screenWidth - 4, softkeyY, 40);
        }
    }

    /**
     * Loads with no alpha change and without the cache flag.
     */
    private static Sprite loadSprite(int id, int paletteMask, boolean precache, boolean releaseAfterCache) {
        return loadSpriteFull(id, paletteMask, 0, 0, precache, releaseAfterCache, false);
    }

    /**
     * Builds a Sprite from entry id of the open archive, adjusts alpha and caches frames for each
     * palette bit in paletteMask, and returns null for a negative id or an empty entry.
     */
    private static Sprite loadSpriteFull(int id, int paletteMask, int alphaMode, int alpha, boolean precache, boolean releaseAfterCache, boolean cache) {
        if (id < 0) {
            return null;
        }
        byte[] data;
        Sprite s;
        data = GraphicsUtil.loadData(id);
        if (data != null && data.length != 0) {
            s = new Sprite();
            s.load(data, 0);
            // -1 selects every palette: three palettes give mask 7.
            if (paletteMask == -1) {
                paletteMask = 0;
                for (int i = 0; i < s.paletteCount; i++) {
                    paletteMask |= 1 << i;
                }
            }
            if (cache) {
                s.enableCache(true);
            }
            // The loop stops when no higher bits remain, so mask 5 handles palettes 0 and 2.
            for (int i = 0; paletteMask >> i != 0; i++) {
                if ((paletteMask >> i & 1) != 0) {
                    if (alphaMode != 0) {
                        // alphaMode 1 sets the given alpha on the palette, 2 calls
                        // setPaletteAlphaLast.
                        if (alphaMode == 1) {
                            s.setPaletteAlpha(i, alpha);
                        } else if (alphaMode == 2) {
                            s.setPaletteAlphaLast(i);
                        }
                    }
                    if (precache) {
                        s.cacheFrames(i, 0, -1, -1);
                    }
                }
            }
            // Caches are released only after frames were precached.
            if (precache && releaseAfterCache) {
                s.releaseCaches();
            }
            return s;
        }
        return null;
    }

    /**
     * Loads entry id of the open archive with no palette or cache work.
     */
    private static Sprite loadSpriteSimple(int id) {
        byte[] data;
        Sprite s;
        s = new Sprite();
        data = GraphicsUtil.loadData(id);
        s.load(data, 0);
        return s;
    }

    /**
     * State 1: draws the loading sprite and does one loading step per subState value, then hands
     * over to state 24 at 35.
     */
    private static void drawLoadingScreen() {
        int i;
        GraphicsUtil.setClip(0, 0, screenWidth, screenHeight);
        screenGraphics.setColor(0);
        GraphicsUtil.fillRect(screenGraphics, 0, 0, screenWidth, screenHeight);
        try {
            // The loading sprite comes from "/2" on the first call.
            if (loadingSprite == null) {
                loadResource("/2");
                loadingSprite = loadSprite(0, 1, true, true);
                currentResource = null;
                GraphicsUtil.closePack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenGraphics.setColor(0);
        GraphicsUtil.fillRect(screenGraphics, 0, 0, screenWidth, screenHeight);
        loadingSprite.paint(screenGraphics, 0, 0, screenWidth / 2, screenHeight / 2, 0);
        drawProgress(subState, 35);
        // Step 2 reads the save, the point total and the check bytes, then the shared palette from
        // "/19".
        if (subState == 2) {
            syncSaveData(false);
            checksum = readInt(saveData, labelWidth);
            for (i = 0; i < checkBytes.length; i++) {
                checkBytes[i] = saveData[checkOffset + i];
            }
            // With no run in progress and a zero total there is nothing to erase.
            if (saveData[12 + saveData[3]] == 0 || saveData[12 + saveData[3]] >= levelsPerMode) {
                if (checksum == 0) {
                    dirty = true;
                }
            }
            isTutorialOn = saveData[2] == 0;
            GraphicsUtil.openPack("/19");
            GraphicsUtil.sharedPalette = (int[]) GraphicsUtil.readObject(0);
            GraphicsUtil.closePack();
        } else if (subState == 12) {
            loadStringTable(3);
            loadStringTable(1);
            loadStringTable(2);
            languageCode = getMessage(0, 90);
        } else if (subState == 22) {
            loadResource("/4");
        } else if (subState == 25) {
            currentResource = null;
            GraphicsUtil.closePack();
        } else if (subState == 26) {
            loadResource("/1");
            for (i = 0; i < 33; i++) {
                if (layoutData[i] == null) {
                    layoutData[i] = GraphicsUtil.loadData(i);
                    if (i == 32) {
                        byte[] data = GraphicsUtil.loadData(33);
                        loadCinematics(data);
                    }
                }
            }
            currentResource = null;
            GraphicsUtil.closePack();
            loadResource("/5");
            for (i = 0; i < 33; i++) {
                loadLayoutSprites(i);
            }
            currentResource = null;
            GraphicsUtil.closePack();
        } else if (subState == 27) {
            loadLayout(0);
        } else if (subState >= 35) {
            setState(24);
        }
    }

    /**
     * State 24: more loading by subState, drawn over the loading sprite, then the sound prompt or
     * the title after loadingSteps frames.
     */
    private static void drawProgressScreen() {
        Graphics g;
        int soundId;
        if (backImage == null) {
            loadTitleImage();
        }
        g = screenGraphics;
        int w = screenWidth;
        int h = screenHeight;
        GraphicsUtil.setGraphicsClip(g, 0, 0, w, h);
        g.setColor(0);
        GraphicsUtil.fillRect(g, 0, 0, w, h);
        loadingSprite.paint(screenGraphics, 1, 0, screenWidth / 2, screenHeight / 2, 0);
        switch (subState) {
            // Step 1 sets up LoadProgress and reads a true/false application property into
            // Actor.censored.
            case 1: {
                LoadProgress.init(GloftTITA.instance, GloftTITA.screen, screenWidth, screenHeight);
                String censoredString;
                if ((censoredString = GloftTITA.instance.getAppProperty("GL-Censored")) != null) {
                    Actor.censored = censoredString.trim().toLowerCase().compareTo("true") == 0;
                }
                break;
            }
            // Step 3 reads the pack entries from "/0" once, then loads the 33 sounds from "/20".
            case 3: {
                if (GraphicsUtil.packEntries == null) {
                    // The open pack stream is kept aside and put back, so reading "/0" leaves it
                    // as it was.
                    InputStream previousStream = GraphicsUtil.packStream;
                    GraphicsUtil.packStream = GraphicsUtil.openStream("/0");
                    int count;
                    // "/0" starts with an entry count, then each entry's length and bytes.
                    GraphicsUtil.packEntries = new byte[count = GraphicsUtil.readStreamInt()][];
                    for (int index = 0; index < count; index++) {
                        int len = GraphicsUtil.readStreamInt();
                        GraphicsUtil.packEntries[index] = new byte[len];
                        GraphicsUtil.readBytes(GraphicsUtil.packEntries[index], 0, len);
                    }
                    try {
                        GraphicsUtil.packStream.close();
                    } catch (Exception exception1) {
                    }
                    GraphicsUtil.packStream = previousStream;
                }
                try {
                    Menu.allocateSounds(33);
                    Menu.setMasterVolume(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadResource("/20");
                for (int id = 0; id < 33; id++) {
                    soundId = id;
                    try {
                        if (!Menu.isLoaded(soundId)) {
                            // An empty entry becomes sound id -1.
                            if (GraphicsUtil.entrySize(soundId) == 0) {
                                soundId = -1;
                            }
                            // Sounds 9 and up load through loadSoundEx.
                            if (soundId >= 9) {
                                Menu.loadSoundEx("/20", soundId, true, 2);
                            } else {
                                Menu.loadSound("/20", soundId, false);
                            }
                            // look up the sound's setting in the table, -1 when it has none
                            int soundLength = -1;
                            int n = 0;
                            while (n < soundDurations.length) {
                                if (soundDurations[n][0] == soundId) {
                                    soundLength = soundDurations[n][1];
                                    break;
                                }
                                n++;
                            }
                            // A length is set only for sounds found in soundDurations.
                            if (soundLength > 0) {
                                Menu.setSoundLength(soundId, soundLength);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GraphicsUtil.closePack();
                soundEnabled = true;
                musicEnabled = true;
                break;
            }
            // Step 6 builds HUD sprites 8 and 18 from "/4"; failures are ignored.
            case 6:
                loadResource("/4");
                currentResource = "/4";
                if (hudSprites == null) {
                    hudSprites = new Sprite2[4];
                }
                try {
                    hudSprites[0] = buildSprite(8);
                    hudSprites[2] = buildSprite(18);
                } catch (Exception e) {
                }
                currentResource = null;
                GraphicsUtil.closePack();
                break;
            default:
                break;
        }
        if (subState >= loadingSteps) {
            // skipSoundPrompt starts as true, so this goes to the title unless it is changed.
            if (!skipSoundPrompt) {
                setState(21);
            } else {
                setState(16);
            }
            loadingSprite = null;
        }
    }

    /**
     * Decodes entry 7 of "/3" into backImage with Image.createImage when not yet loaded.
     */
    private static void loadTitleImage() {
        try {
            loadResource("/3");
            if (backImage == null) {
                byte[] data;
                data = GraphicsUtil.loadData(7);
                backImage = Image.createImage(data, 0, data.length);
            }
            currentResource = null;
            GraphicsUtil.closePack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 27: intro cinematic. Once it ends, a 20-step fade to black starts; when that is
     * opaque, the fade reverses and the title opens.
     */
    private static void drawIntro() {
        screenGraphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
        if (subState == 1) {
            loadLayout(32);
            startCinematic(findCinematicIndex(1), false, false);
        }
        updateCinematics();
        freeFrames();
        // The fadingToColor check keeps the fade from starting again every frame.
        if (!hasActiveCinematic() && !fadingToColor) {
            startFadeToColor(0, 20);
            Actor.sceneStarted = true;
            frameCount = 1;
            Actor.sceneMode = 2;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null)
                    (slots[i]).linkIndex = -1;
            }
        }
        if (!hasActiveCinematic() && fadeAlpha == 255 && fadingToColor) {
            startFadeFromColor(0, 6);
            setState(16);
            Actor.beginScene();
        }
        drawFade(screenGraphics);
    }

    /**
     * State 4: one records table per menuIndex with paging keys, or best time and coins for table
     * 4.
     */
    private static void drawRecords() {
        GraphicsUtil.clearArea(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
        screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
        fillTranslucentRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);
        font.setPalette(1);
        font.drawText(screenGraphics, getMessage(0, 5), Layout.screenWidth / 2, 63, 17);
        font.setPalette(0);
        font.drawMultilineText(screenGraphics, getMessage(0, 30 + menuIndex), Layout.screenWidth / 2, 72, 3);
        if (menuIndex == 4) {
            // Best time in seconds drawn as m:ss: 125 gives "2:05".
            short seconds = readShort(saveData, bestTimeOffset);
            String text = new StringBuffer().append(seconds / 60).append(":").toString();
            int remainder;
            if ((remainder = seconds % 60) < 10)
                text = new StringBuffer().append(text).append("0").toString();
            String timeText = new StringBuffer().append(text).append(remainder).toString();
            font.drawText(screenGraphics, getMessage(0, 74), 3, 150, 20);
            font.drawText(screenGraphics, timeText, Layout.screenWidth - 3, 150, 24);
            font.drawText(screenGraphics, getMessage(0, 71), 3, 168, 20);
            font.drawText(screenGraphics, new StringBuffer().append("").append(readShort(saveData, bestCoinsOffset)).toString(), Layout.screenWidth - 3, 168, 24);
        } else {
            // Seven rows start at menuSelection; each score is read from block levelScoresOffset +
            // menuIndex * 16.
            int rowY = Layout.screenHeight / 2 - 63 + 30;
            for (int i = 0; i < 7; i++) {
                font.drawText(screenGraphics, new StringBuffer().append(getStringAt(2, 0)).append(" ").append(menuSelection + i + 1).toString(), 18, rowY + i * 18, 20);
                font.drawText(screenGraphics, formatNumber(readShort(saveData, levelScoresOffset + (menuIndex * levelsPerMode << 1) + (menuSelection + i << 1))), Layout.screenWidth - 18, rowY + i * 18, 24);
            }
        }
        drawSoftKeys(-1, 2);
        if (wasPressed(16388)) {
            // Row scrolling works only on score tables and stops at levelsPerMode - 7, one row.
            if (menuSelection <= 0)
                return;
            if (menuIndex >= 4)
                return;
            menuSelection--;
        } else if (wasPressed(33024)) {
            if (menuSelection >= levelsPerMode - 7)
                return;
            if (menuIndex >= 4)
                return;
            menuSelection++;
        } else if (wasPressed(8256)) {
            if (++menuIndex > 4)
                menuIndex = 0;
        } else if (wasPressed(4112)) {
            if (--menuIndex < 0)
                menuIndex = 4;
        } else if (wasPressed(131072)) {
            popState();
        }
    }

    /**
     * Passes a key action code to LoadProgress; when it reports done, the screen ends.
     */
    private static void runPromotionScreen() {
        int action = 0;
        if (wasPressed(16388)) {
            action = 21;
        } else if (wasPressed(33024)) {
            action = 32;
        } else if (wasPressed(4112)) {
            action = 23;
        } else if (wasPressed(8256)) {
            action = 24;
        } else if (wasPressed(131072)) {
            action = 26;
        } else if (wasPressed(327712)) {
            action = 25;
        }
        if (LoadProgress.handleAction(action)) {
            // From the ending promotion it goes to the menu; otherwise back to the screen that
            // opened it.
            if (lastState == 25) {
                setState(40);
                return;
            }
            popState();
            changeMusic(0, 1);
            return;
        }
        LoadProgress.draw(screenGraphics);
    }

    /**
     * True when a player exists and either it is active or Actor.anyActive reports any active
     * actor.
     */
    static boolean isAnyActorBusy() {
        if (player != null) {
            if (!player.isActive()) {
                if (!Actor.anyActive())
                    return false;
            }
            return true;
        }
        return false;
    }

    // Inserts the actor into allObjects at its sorted position and updates the layer counters.
    private static void addToDrawList(Actor actor) {
        int index = 0;
        // In arena levels type 19 actors stay at the front and type 7 goes to the back; others
        // take their place by sortKey.
        if (levelKinds[currentLevel] == 4) {
            if (actor.type != 19) {
                while (index < allObjectCount && ((allObjects[index]).type == 19 || (allObjects[index]).sortKey < actor.sortKey || actor.type == 7))
                    index++;
            }
        } else {
            while (index < allObjectCount && (allObjects[index]).drawsBefore(actor))
                index++;
        }
        // Entries from the insert index move one place back to open the slot.
        for (int shift = allObjectCount; shift > index; shift--)
            allObjects[shift] = allObjects[shift - 1];
        allObjects[index] = actor;
        allObjectCount++;
        // Layer -50 or less counts as far, -10 or less as middle, and 400 as back.
        if (actor.layer <= -50) {
            farLayerCount++;
        } else if (actor.layer <= -10) {
            middleCount++;
        }
        if (actor.layer == 400)
            backCount++;
    }

    /**
     * Updates the player and every object that needs it, and plays the ambient sound on a random
     * schedule.
     */
    private static void updateArenaActors() {
        player.update();
        // Comparing the difference with 0 schedules the next sound 15 to 25 times 15 frames later;
        // a draw of 20 means 300 frames.
        if (nextAmbientSoundFrame - frameCount < 0) {
            playOnChannel(1, 28, 1);
            nextAmbientSoundFrame = GraphicsUtil.randomBetween(15, 25) * 15 + frameCount;
        }
        for (int i = 0; i < objectCount; i++) {
            Actor actor;
            if ((actor = objects[i]) != null && actor.needsUpdate()) {
                actor.prepare();
                actor.update();
                if (actor.attached != null)
                    (actor.attached).update();
            }
        }
    }

    /**
     * Updates the player, then its target unless dead, hidden or of an excluded type, then its
     * attachment unless type 7, the effects, and every visible object with its attachment.
     */
    private static void updateUnits() {
        player.update();
        Actor target;
        if ((target = player.target) != null && !target.isDead() && target.type != 169) {
            switch (target.type) {
                case 21:
                case 164:
                case 167:
                    break;
                default:
                    if (!target.isHidden())
                        target.update();
                    break;
            }
        }
        if (player.attached != null && (player.attached).type != 7)
            (player.attached).update();
        Actor.updateEffects();
        for (int i = 0; i < objectCount; i++) {
            Actor actor;
            if ((actor = objects[i]) != null && actor.isVisible()) {
                actor.update();
                if (actor.attached != null)
                    (actor.attached).update();
            }
        }
    }

    /**
     * Cutscene step: every object ticks, but only some types update, and only when flag 0x100 is
     * clear and either priority is below 2 without flag 0x20 or flag 0x10 is set.
     */
    private static void tickUnits() {
        for (int i = 0; i < objectCount; i++) {
            Actor actor;
            if ((actor = objects[i]) != null) {
                actor.tick();
                if ((actor.flags & 0x100) == 0 && ((actor.priority < 2 && (actor.flags & 0x20) == 0) || (actor.flags & 0x10) != 0)) {
                    if (actor.type == 47 || actor.type == 65 || actor.type == 66 || (actor.type == 2 && actor.target != null && (actor.target).type == 65) || actor.type == 3) {
                        if (actor.type == 65 && skippingCinematics)
                            continue;
                        actor.update();
                    }
                    // Types 82, 83 and 113 update unless cinematics are being skipped.
                    if (actor != null && !skippingCinematics && (actor.type == 82 || actor.type == 83 || actor.type == 113))
                        actor.update();
                }
            }
        }
    }

    // Steps the fade overlay alpha in or out and draws it over the screen.
    private static void fadeScreen() {
        if (screenFadeDone)
            return;
        // The colour parts are read before the first step may replace fadeColor.
        int red = fadeColor >> 16 & 0xFF;
        int green = fadeColor >> 8 & 0xFF;
        int blue = fadeColor & 0xFF;
        // Ten steps move alpha 25 per step, so darkening reaches 250 after ten steps and is capped
        // at 255 on the eleventh.
        int step = 255 / screenFadeSteps;
        // On the first step a clearing fade starts from opaque black and a darkening one from
        // transparent.
        if (fadeTicks == 0)
            if (screenFadeDirection == 1) {
                fadeColor = -16777216;
            } else if (screenFadeDirection == 0) {
                fadeColor = 0;
            }
        int alpha = fadeColor >>> 24;
        fadeTicks++;
        if (screenFadeDirection == 0) {
            // A darkening fade never marks itself done; it holds at 255 while fadeTicks keeps
            // counting.
            if ((alpha += step) >= 255) {
                alpha = 255;
            } else {
                screenFadeDone = false;
            }
        } else if (screenFadeDirection == 1) {
            if ((alpha -= step) <= 0) {
                alpha = 0;
                screenFadeDone = true;
                fadeTicks = 0;
            } else {
                screenFadeDone = false;
            }
        }
        fadeColor = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        fillTranslucentRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, fadeColor);
        // With autoExit, the continue prompt opens once fadeTicks passes the step count.
        if (fadeTicks > screenFadeSteps && autoExit)
            setState(12);
    }

    /**
     * Draws one frame of the level: the background parallax, a draw list of visible actors sorted
     * by depth, then back to front the background, far actors, tile layers 0 and 1 and middle
     * actors. Then come either the focus scene or the near actors, layer 3 and front actors,
     * followed by HUD, letterbox, fades, border flash, dialog, the level 9 scroll and the gauge.
     */
    private static void renderScene()
    {
        // Parallax: the background travels its extra width over the level's scroll range.
        // Background 352, screen 176, level 1000 and cameraX 412 give -176 * 412 / 824 = -88.
        backgroundOffsetX = -(backgroundWidth - Layout.screenWidth) * cameraX / (levelWidth - Layout.screenWidth);

        if (levelKinds[currentLevel] == 4)
        {
            backgroundOffsetX = -(backgroundWidth / 18 * 18) / 2 - cameraX / 3;
        }

        // collect the visible actors
        if (levelKinds[currentLevel] == 4)
        {
            // Arena levels rebuild the list by inserting each drawable actor at its place.
            allObjectCount = 0;
            backCount = 0;
            middleCount = 0;
            farLayerCount = 0;

            for (int index = 0; index < objectCount; ++index)
            {
                Actor actor;
                if (objects[index] != null
                        && (((actor = objects[index]).flags & 16) != 0 || (actor.flags & 256) != 0 || (actor.flags & 131072) != 0 || actor.isDrawable()))
                {
                    addToDrawList(actor);
                }
            }
        }
        else
        {
            // Other levels collect visible, drawable actors first and sort them once.
            allObjectCount = 0;
            middleCount = 0;
            farLayerCount = 0;

            for (int index = 0; index < objectCount; ++index)
            {
                Actor actor;
                if (objects[index] != null && !objects[index].isHidden()
                        && (((actor = objects[index]).flags & 16) != 0 || (actor.flags & 256) != 0 || (actor.flags & 131072) != 0 || actor.isDrawable()))
                {
                    allObjects[allObjectCount++] = actor;
                }
            }

            // sort by depth, then count the far and middle layers
            quickSortActors(allObjects, 0, allObjectCount - 1);

            // Depth -50 or less counts as far, -10 or less as middle; the sort puts them at the
            // front.
            for (int index = 0; index < allObjectCount; ++index)
            {
                int depth;
                if ((depth = allObjects[index].depth) <= -50)
                {
                    ++farLayerCount;
                }
                else if (depth <= -10)
                {
                    ++middleCount;
                }
            }
        }

        // The player is added after sorting, through addToDrawList, unless flag 128 hides it.
        if (player != null && (player.flags & 128) == 0)
        {
            addToDrawList(player);
        }

        if (levelKinds[currentLevel] != 4)
        {
            int viewX = cameraX;
            int viewY = cameraY;
            // Tile layers scroll with the view.
            Menu.setLayerPosition(0, viewX, viewY);
            Menu.setLayerPosition(1, viewX, viewY);

            if (hasExtraLayer())
            {
                Menu.setLayerPosition(3, viewX, viewY);
            }
        }

        if (levelKinds[currentLevel] == 4)
        {
            setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            // The arena backdrop frame follows Actor.stage: 2 for stage 0, 1 for stage 1, else 0.
            int frame = 0;
            if (Actor.stage == 0)
            {
                frame = 2;
            }
            else if (Actor.stage == 1)
            {
                frame = 1;
            }

            sprites[21].animate(screenGraphics, frame, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);

            // In stage 1 the arena HUD actors follow the view and get flag 128, which keeps them
            // out of the draw list.
            if (hud != null && Actor.stage == 1)
            {
                hud.place(cameraX, cameraY);
                arenaCursor.place(cameraX, cameraY);
                menuIcon.place(cameraX, cameraY);
                hud.flags |= 128;
                arenaCursor.flags |= 128;
                menuIcon.flags |= 128;
            }

            sprites[49].animate(screenGraphics, 0, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);
        }
        else
        {
            setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            // Background per getBackgroundKind: 1 draws the background sprite, 2 tile layer 3 at
            // the origin.
            switch (getBackgroundKind())
            {
                case 0:
                    screenGraphics.drawImage(null, 0, 0, 0);
                    break;
                case 1:
                    animations[4].drawFrame(screenGraphics, 0, 0, 0, 0);
                    break;
                case 2:
                    if (!focusOverlayOn)
                    {
                        Menu.setLayerPosition(3, 0, 0);
                        Menu.drawLayer(screenGraphics, 3);
                    }
                    break;
                default:
                    break;
            }

            // Under the focus overlay the far actors and tile layers are left out.
            if (!focusOverlayOn)
            {
                int offset = -backgroundOffsetX;

                // far layer: parallax actors are shifted by their own factor
                for (int index = 0; index < farLayerCount; ++index)
                {
                    Actor actor;
                    // Far actors with flag 2048 move with the parallax; a property 3 above 100
                    // scales the offset, so 150 turns 88 into 132.
                    if (((actor = allObjects[index]).flags & 2048) != 0)
                    {
                        int factor;
                        if ((factor = actor.getProperty(3)) > 100)
                        {
                            offset = offset * factor / 100;
                        }

                        actor.drawOffset(offset, 0);
                    }
                    else
                    {
                        actor.draw();
                    }
                }

                // Tile layers 0 and 1 sit between far and middle actors.
                Menu.drawLayer(screenGraphics, 0);
                Menu.drawLayer(screenGraphics, 1);

                for (int index = farLayerCount; index < farLayerCount + middleCount; ++index)
                {
                    Actor actor;
                    (actor = allObjects[index]).draw();
                    Actor attached;
                    if ((attached = actor.attached) != null && (attached.flags & 128) == 0
                            && ((attached.flags & 16) != 0 || attached.isDrawable()))
                    {
                        // draw the attached actor at middle-layer depth
                        int depth = attached.depth;
                        attached.depth = -10;
                        attached.draw();
                        attached.depth = depth;
                    }
                }
            }
        }

        // Focus scene: a plain background, the player, its linked target with a palette by type,
        // and markers, all over one fill.
        if (isFocusMode() && gameState == 8)
        {
            int color = clearColor;
            if (actorsDirty)
            {
                // When actors are dirty the fill alternates every two frames between 16711680 and
                // clearColor.
                color = frameCount % 4 < 2 ? 16711680 : clearColor;
            }

            screenGraphics.setColor(color);
            fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            player.draw();
            Actor target = player.linked;
            int palette = 0;
            if (target != null)
            {
                switch (target.type)
                {
                    case 110:
                    case 130:
                    case 150:
                    case 168:
                        target.updateFrame();
                        palette = 5;
                        break;
                    case 140:
                        palette = 4;
                        break;
                    case 164:
                        palette = 3;
                        break;
                    default:
                        break;
                }

                Sprite targetSprite = target.sprite.map;
                // The target draws in the chosen palette, then its saved palette comes back.
                if (actorsDirty)
                {
                    target.sprite.map.savePalette(true);
                    target.sprite.map.setPalette(palette);
                }

                target.draw();
                if (actorsDirty)
                {
                    targetSprite.savePalette(false);
                }
            }

            for (int index = 0; index < allObjectCount; ++index)
            {
                Actor actor;
                if ((actor = allObjects[index]).sprite != null && actor.type == 97)
                {
                    Sprite actorSprite = actor.sprite.map;
                    if (actorsDirty)
                    {
                        actorSprite.setPalette(2);
                    }

                    actor.draw();
                    if (actorsDirty)
                    {
                        actorSprite.setPalette(0);
                    }
                }
            }

            if (player.attached != null)
            {
                player.attached.draw();
            }
        }
        else
        {
            setClip(screenGraphics, 0, 0, Layout.panelWidth, Layout.panelHeight);
            if (focusOverlayOn)
            {
                // Overlay alpha follows the counter: counting down from 10 it rises from 0 to 255;
                // counting up from -10 it falls from 255 to 0, and the overlay ends at 0. A
                // counter of 5 gives alpha 127.
                int color = (fadeCounter >= 0 ? 10 - fadeCounter : -fadeCounter) * 255 / 10 << 24 | focusOverlayColor;
                fillAlpha(screenGraphics, 0, 0, Layout.panelWidth, Layout.panelHeight, color);
                if (fadeCounter > 0)
                {
                    --fadeCounter;
                }
                else if (fadeCounter < 0 && ++fadeCounter == 0)
                {
                    focusOverlayOn = false;
                }
            }

            boolean bonusMode = isBonusMode();

            // Near pass: in non-arena levels it stops at the first actor with depth 10000 or more;
            // under the overlay it skips depth -100 or less and draws only the focus actor, type
            // 103 and the player.
            for (int index = farLayerCount + middleCount; index < allObjectCount; ++index)
            {
                Actor actor = allObjects[index];
                if (focusOverlayOn && actor.depth <= -100)
                {
                    continue;
                }

                if (!bonusMode && actor.depth >= 10000)
                {
                    break;
                }

                if (!focusOverlayOn || actor == Actor.focusActor || actor.type == 103 || actor == player)
                {
                    // With filterMarkers, markers that have an owner are not drawn.
                    if (Actor.filterMarkers && allObjects[index].type == 97 && actor.ownerIndex != -1)
                    {
                        continue;
                    }

                    // An actor draws before its attachment unless the attachment sits deeper, in
                    // which case it draws after.
                    if (actor.attached == null || actor.attached.depth >= actor.depth)
                    {
                        actor.draw();
                    }

                    if (bonusMode && actor.attached != null && ((actor.attached.flags & 16) != 0 || actor.attached.isDrawable()) && (actor.attached.flags & 128) == 0
                            && (actor.type != 0 && actor.type != 37 || actor.attached.type != 7))
                    {
                        actor.attached.draw();
                    }

                    if (actor.attached != null && actor.attached.depth < actor.depth)
                    {
                        actor.draw();
                    }

                    // The companion draws right after the player-type actor.
                    if (actor.type == 0 && companion != null)
                    {
                        companion.drawFollower();
                    }
                }
            }

            // When Actor.fadeDelay runs out and the overlay is at full strength, the overlay
            // starts clearing over 10 steps.
            if (Actor.fadeDelay > 0 && --Actor.fadeDelay == 0 && focusOverlayOn && fadeCounter == 0)
            {
                startFocusOverlay(10, 1, focusOverlayColor);
            }

            // walk the circular list of effect slots
            int slot = effectIndex;
            if (effectIndex > 0)
            {
                do
                {
                }
                while ((slot = effectTable[(slot << 1) + 1] >> 16 & 65535) != effectIndex);
            }

            // Tile layer 3 of levels 4 and 7 draws in front of the actors.
            if (hasExtraLayer())
            {
                Menu.drawLayer(screenGraphics, 3);
            }

            // Arena levels draw sprite 45, animation 1 while the player is in state 16, else 0.
            if (isBonusMode())
            {
                if (player != null && player.state == 16)
                {
                    sprites[45].animate(screenGraphics, 1, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);
                }
                else
                {
                    sprites[45].animate(screenGraphics, 0, true, Layout.screenWidth / 2, Layout.screenHeight / 2, 0);
                }
            }

            bonusMode = isBonusMode();

            // front layer: actors with depth 10000 and above, from the top down
            for (int index = allObjectCount - 1; index >= 0; --index)
            {
                Actor actor;
                if ((actor = allObjects[index]) == null)
                {
                    continue;
                }

                // The list is sorted, so the walk from the end stops at the first actor under
                // depth 10000.
                if (actor.depth >= 10000)
                {
                    if (bonusMode)
                    {
                        if (actor.type != 7)
                        {
                            if (actor.attached == null || actor.attached.depth >= actor.depth)
                            {
                                actor.draw();
                            }
                        }
                    }
                    else
                    {
                        actor.draw();
                    }
                }
                else
                {
                    break;
                }
            }

            // Type 100 actors get a second draw pass on top.
            for (int index = allObjectCount - 1; index >= 0; --index)
            {
                Actor actor;
                if ((actor = allObjects[index]) != null)
                {
                    switch (actor.type)
                    {
                        case 100:
                            actor.drawExtra();
                            break;
                        default:
                            break;
                    }
                }
            }

            Actor.drawOverlays();

            // in-game HUD
            if (drawHud)
            {
                // The HUD is hidden during the end sequence.
                if (endTimer <= 0)
                {
                    Sprite hudSprite = sprites[26].map;
                    if (coinAnim == null)
                    {
                        (coinAnim = new Menu(hudSprite, 0, 0)).setAnimation(9, 1);
                    }

                    if (portraitAnim == null)
                    {
                        (portraitAnim = new Menu(hudSprite, 0, 0)).setAnimation(17, 1);
                        portraitAnim.setPosition(Layout.screenWidth, Layout.screenHeight);
                    }

                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

                    // getTileAt(38) is 1, so both tests read item 38's upgrade level; while the
                    // upgrade animation runs, the previous level's frame shows. Level 0 gives
                    // frame 11, level 1 frame 10 and level 2 frame 0.
                    if (checkBytes[getTileAt(38)] != 0 && (checkBytes[1] - 1 != 0 || !energyUpgradePending))
                    {
                        if (checkBytes[getTileAt(38)] != 1 && (checkBytes[1] - 1 != 1 || !energyUpgradePending))
                        {
                            hudSprites[0].drawAt(screenGraphics, 0, 0, 0, 0, 0, 0, 0);
                        }
                        else
                        {
                            hudSprites[0].drawAt(screenGraphics, 10, 0, 0, 0, 0, 0, 0);
                        }
                    }
                    else
                    {
                        hudSprites[0].drawAt(screenGraphics, 11, 0, 0, 0, 0, 0, 0);
                    }

                    // A change in counters[3] restarts the coin animation if it has finished.
                    if (shownCoins != counters[3])
                    {
                        shownCoins = counters[3];
                        if (coinAnim.isFinished())
                        {
                            coinAnim.restartAnimation(9, 1, true);
                        }
                    }

                    // The coin icon and count show only while the animation plays and the count is
                    // not 0.
                    if (!coinAnim.isFinished() && shownCoins != 0)
                    {
                        coinAnim.setPosition(-22, 28);
                        coinAnim.update(frameDelta);
                        coinAnim.draw();
                        hudSprites[2].drawShifted(screenGraphics, 21, 25, 45, 0, 0, 0);
                        drawNumber(screenGraphics, hudSprites[2].map, 10, counters[3], 40, 41);
                    }

                    // The bar frames follow the same upgrade level: 1 and 2 at level 0, 3 and 4 at
                    // level 1, 5 and 6 at level 2.
                    int healthFrame = 5;
                    int energyFrame = 6;
                    if (checkBytes[1] != 0 && (checkBytes[1] - 1 != 0 || !energyUpgradePending))
                    {
                        if (checkBytes[1] == 1 || checkBytes[1] - 1 == 1 && energyUpgradePending)
                        {
                            healthFrame = 3;
                            energyFrame = 4;
                        }
                    }
                    else
                    {
                        healthFrame = 1;
                        energyFrame = 2;
                    }

                    int healthX = hudSprites[0].map.getBoundsX(hudSprites[0].getFrameId(healthFrame, 0));
                    int healthWidth = hudSprites[0].map.getBoundsWidth(hudSprites[0].getFrameId(healthFrame, 0));
                    int energyX = hudSprites[0].map.getBoundsX(hudSprites[0].getFrameId(energyFrame, 0));
                    int energyWidth = hudSprites[0].getFrameWidth(hudSprites[0].getFrameId(energyFrame, 0));

                    // the bars are clipped to the current share of their maximum
                    setClip(screenGraphics, healthX, 0, player.health * healthWidth / player.maxHealth, Layout.screenHeight);
                    // Health 30 of maxHealth 60 with a 40-pixel bar leaves a 20-pixel clip, so
                    // half the frame shows.
                    hudSprites[0].drawAt(screenGraphics, healthFrame, 0, 0, 0, 0, 0, 0);
                    setClip(screenGraphics, energyX, 0, Actor.energy * energyWidth / Actor.maxEnergy, Layout.screenHeight);
                    hudSprites[0].drawAt(screenGraphics, energyFrame, 0, 0, 0, 0, 0, 0);
                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

                    // Portrait animations 23 to 25 play to the end before the player's HUD frame
                    // takes over again.
                    if (portraitAnim.getAnimation() < 23 || portraitAnim.getAnimation() > 25 || portraitAnim.isFinished())
                    {
                        portraitAnim.setAnimationId(player.getHudFrame(0));
                    }

                    // The portrait shows only while Actor.flashTimer runs, menuReady is set and
                    // the level is in play.
                    if (Actor.flashTimer != 0 && menuReady && gameState == 8)
                    {
                        portraitAnim.update(frameDelta);
                        portraitAnim.draw();

                        int hudFrame;
                        if ((hudFrame = player.getHudFrame(1)) != -1)
                        {
                            hudSprite.paint(screenGraphics, hudFrame, 0, Layout.screenWidth, Layout.screenHeight, 0);
                        }
                    }

                    destroyCameraView();
                    drawEnergyUpgrade();

                    // Combos above 1 show a number; above 5, 10 and 15 messages 189, 190 and 191
                    // follow.
                    if (Actor.combo > 1)
                    {
                        int combo = Actor.combo;
                        hudSprites[2].drawShifted(screenGraphics, 20, Layout.screenWidth, 30, 0, 0, 0);
                        drawNumber(screenGraphics, hudSprites[2].map, 0, combo, 142, 15);
                        String message = null;
                        if (combo > 15)
                        {
                            message = getMessage(0, 191);
                        }
                        else if (combo > 10)
                        {
                            message = getMessage(0, 190);
                        }
                        else if (combo > 5)
                        {
                            message = getMessage(0, 189);
                        }

                        if (message != null)
                        {
                            if (currentLevel == 0)
                            {
                                font.setPalette(2);
                            }
                            else
                            {
                                font.setPalette(1);
                            }

                            font.drawText(screenGraphics, message, Layout.screenWidth - 5, 70, 24);
                        }
                    }
                }
            }

            if (playMode != 2 && gameState == 8)
            {
                if (!cutsceneMode && letterboxTarget == 0)
                {
                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                }
            }

            // letterbox bars move toward their target height in steps of 20
            if (letterboxTarget != barHeight)
            {
                // Bars move 20 pixels per frame and snap when closer: toward 88 from 0 they go 20,
                // 40, 60, 80, 88.
                int difference = letterboxTarget - barHeight;
                if (difference <= -20 || difference >= 20)
                {
                    barHeight += difference > 0 ? 20 : -20;
                }
                else
                {
                    barHeight = letterboxTarget;
                }
            }

            // The skip label belongs only to bars at exactly 20 pixels.
            hasSkipButton = letterboxTarget == 20 && letterboxTarget == barHeight;

            setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

            // Bars hide the HUD; below half the screen height they get a thin edge line.
            if (barHeight > 0)
            {
                drawHud = false;
                screenGraphics.setColor(0);
                fillRect(screenGraphics, 0, 0, Layout.panelWidth, barHeight);
                fillRect(screenGraphics, 0, Layout.panelHeight - barHeight, Layout.panelWidth, barHeight);

                if (barHeight <= Layout.screenHeight >> 1)
                {
                    screenGraphics.setColor(9221549);
                    fillRect(screenGraphics, 0, barHeight, Layout.panelWidth, 1);
                    fillRect(screenGraphics, 0, Layout.panelHeight - barHeight, Layout.panelWidth, 1);
                }

                if (hasSkipButton && levelKinds[currentLevel] != 4)
                {
                    drawSoftKeys(-1, 3);
                }
            }

            drawFade(screenGraphics);
            if (borderFlash > 0)
            {
                if (borderFlashImage == null)
                {
                    // a 14 pixel wide strip fading from opaque to transparent, one row copied down
                    int[] pixels = new int[14 * Layout.panelHeight];

                    for (int row = 0; row < Layout.panelHeight; ++row)
                    {
                        if (row == 0)
                        {
                            for (int column = 0; column < 14; ++column)
                            {
                                // Alpha falls from 255 at column 0 toward 0 at column 13 (column 7
                                // gives 128), on red 197.
                                pixels[column + row * 14] = (255 - column * 255 / 14 & 255) << 24 | 197 << 16;
                            }
                        }
                        else
                        {
                            System.arraycopy(pixels, 0, pixels, row * 14, 14);
                        }
                    }

                    borderFlashImage = Image.createRGBImage(pixels, 14, Layout.panelHeight, true);
                }

                // The strip is drawn on all four edges with transforms, sliding in by borderFlash
                // pixels.
                drawRegion(borderFlashImage, 0, 0, 14, Layout.panelHeight, 0, borderFlash - 14, 0, 20);
                drawRegion(borderFlashImage, 0, 0, 14, Layout.panelHeight, 2, Layout.panelWidth - borderFlash, 0, 20);
                drawRegion(borderFlashImage, 0, 0, 14, Layout.panelWidth, 5, 0, borderFlash - 14, 0);
                drawRegion(borderFlashImage, 0, 0, 14, Layout.panelWidth, 7, 0, Layout.panelHeight - borderFlash, 0);
                --borderFlash;
            }

            if (playMode == 2 && gameState == 8)
            {
                if (!cutsceneMode)
                {
                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                }
            }

            // A dialog hides the HUD and draws its banner and text in the top bar.
            if (dialogOpen)
            {
                drawHud = false;
                drawHighlightBar(22, 48);

                if (banner != null)
                {
                    font.setPalette(1);
                    font.drawText(GraphicsUtil.mainGraphics, banner, 0, 18, 32);
                }

                String text = getMessage(dialogGroup, dialogIndex);
                int textX = 7;
                if (dialogBanner != -1)
                {
                    // A banner pushes the first icon position right.
                    textX = 35;
                }

                // each keyword in the text is replaced by spaces and drawn as an icon
                for (int keyword = 0; keyword < dialogKeywords.length; ++keyword)
                {
                    int position;
                    // The keyword is replaced by enough spaces for the icon: icon width / space
                    // width + 2 characters in all.
                    if ((position = text.indexOf(dialogKeywords[keyword])) != -1)
                    {
                        String before = text.substring(0, position);
                        int iconWidth;
                        int spaceCount = (iconWidth = sprites[7].map.getBoundsWidth(sprites[7].map.getCellFrame(keyIconFrames[keyword], 0))) / textWidth(" ") + 1;
                        String padding = " ";

                        for (int space = 0; space < spaceCount; ++space)
                        {
                            padding = padding + " ";
                        }

                        text = before + padding + text.substring(position + 1);
                        short[] lines;
                        short lineCount = (lines = smallFont.wrapText(before, Layout.dialogTextWidth, -1))[0];
                        textX += lines[(lineCount - 1 << 1) + 2] % Layout.dialogTextWidth;
                        int textY = 5 + (lineCount - 1) * (6 + smallFont.getRowHeight());

                        // An icon that would pass the right edge moves to the start of the next
                        // line.
                        if (textX + 7 + iconWidth > Layout.screenWidth)
                        {
                            textX = iconWidth / 2;
                            textY += (lineCount + 2) * 6;
                            text = before + "\n " + text.substring(position + 1);
                        }

                        sprites[7].drawAt(screenGraphics, keyIconFrames[keyword], 0, textX + 7, textY + 7, 0, 0, 0);
                    }

                    // Stepping keyword back repeats the search until no copy of that keyword is
                    // left.
                    if (text.indexOf(dialogKeywords[keyword]) != -1)
                    {
                        --keyword;
                    }
                }

                smallFont.setCharSpacing(6);
                drawText(smallFont, screenGraphics, text, 7, 27, Layout.screenWidth - 14, 20);
                smallFont.resetCharSpacing();
                // The dialog closes when its timer reaches 0; a timer of 0 keeps it open.
                if (dialogTimer > 0 && --dialogTimer == 0)
                {
                    dialogOpen = false;
                }
            }
            else if (!hasActiveCinematic())
            {
                if (levelKinds[currentLevel] != 4)
                {
                    drawHud = true;
                }
                else if (letterboxTarget == 0)
                {
                    drawHud = true;
                }
            }

            fadeScreen();
            // Level 9 shows bars, a gradient and the scrolling text.
            if (currentLevel == 9)
            {
                letterboxTarget = 20;
                setClip(screenGraphics, 0, 20, Layout.screenWidth, Layout.screenHeight - 20);
                drawGradient(0, 21, Layout.screenWidth, Layout.screenHeight >> 1, -16777216, 0, 1);

                if (textScrolling)
                {
                    int lineHeight = smallFont.getRowHeight();
                    smallFont.setPalette(1);
                    smallFont.setRowHeight(10);
                    setClip(screenGraphics, 0, 23, Layout.panelWidth, 41);
                    String scrollText = getMessage(11, 11265);
                    short[] lines = smallFont.wrapText(scrollText, Layout.screenWidth, Layout.screenHeight);
                    int textHeight = (smallFont.getRowHeight() + smallFont.getLineGap()) * (lines[0] + 1);
                    // keep scrolling until the text has left the window
                    if (41 - textScrollY + textHeight >= 0)
                    {
                        // The text moves textScrollSpeed pixels per frame while any of it can
                        // still be seen.
                        textScrollY += textScrollSpeed;
                    }

                    smallFont.drawWrappedLines(screenGraphics, scrollText, lines, Layout.screenWidth >> 1, 41 - textScrollY, 0, -1, 17);
                    if (backImage == null)
                    {
                        loadTitleImage();
                    }

                    setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight - 20);
                    smallFont.setRowHeight(lineHeight);
                }
            }

            if (godMode)
            {
                drawGodModeLabel();
            }

            Graphics graphics = screenGraphics;

            // Player action 1021 hides the gauge.
            if (player.action == 1021)
            {
                hideGauge();
            }

            // Values 0 to 45 fill the bar: 15 on a 38-pixel bar fills 12 pixels.
            if (gaugeValue >= 0 && gaugeValue <= 45)
            {
                int barWidth = -8 + sprites[26].getFrameWidth(sprites[26].getFrameId(5, 0));
                int filled = gaugeValue * barWidth / 45;
                sprites[26].drawAt(screenGraphics, 5, 0, gaugeX, gaugeY, 0, 0, 0);
                graphics.setColor(16711680);
                fillRect(graphics, gaugeX + 4, gaugeY + 1, filled, 3);
            }

            if (showFps)
            {
                FpsCounter.drawFps(screenGraphics);
            }
        }
    }

    /**
     * Draws the god-mode label centred near the top in palette 2.
     */
    private static void drawGodModeLabel()
    {
        font.setPalette(2);
        String label = godMode ? "GOD MODE" : "NO HARM";
        font.drawText(screenGraphics, label, Layout.screenWidth >> 1, 10, 0);
    }

    /**
     * Places the gauge; the first placement starts it at 15.
     */
    static void setGaugePosition(int x, int y)
    {
        gaugeX = x;
        gaugeY = y;
        if (gaugeValue < 0)
        {
            gaugeValue = 15;
        }
    }

    static void setGaugeValue(int time)
    {
        gaugeValue = time;
    }

    /**
     * -1 hides the gauge.
     */
    static void hideGauge()
    {
        gaugeX = 0;
        gaugeY = 0;
        gaugeValue = -1;
    }

    /**
     * Arena levels are the kind 4 levels.
     */
    static boolean isBonusMode()
    {
        return levelKinds[currentLevel] == 4;
    }

    public static void incrementCounter(int slot)
    {
        ++counters[slot];
    }

    /**
     * Sets every counter to 0 except slot 5, which gets 42, and recomputes introShown.
     */
    private static void resetCounters()
    {
        for (int slot = 0; slot < 6; ++slot)
        {
            if (slot == 5)
            {
                introShown = currentLevel != 0;
                counters[slot] = 42;
            }
            else
            {
                counters[slot] = 0;
            }
        }
    }

/**
 * State 15: on its first frame takes a snapshot of the scene, unloads the level, scores it and
 * saves progress. Each frame then draws the result rows, revealed 10 frames apart, and handles
 * continue and quit.
 */
private static void updateResultsScreen()
                                {
                                        // Level 9 goes straight to the intro of level 0.
                                        if (currentLevel == 9)
                                        {
                                                GraphicsUtil.setClipRect(screenGraphics,
                                                                0, 0, Layout.screenWidth, Layout.screenHeight);
                                                screenGraphics.setColor(0);
                                                GraphicsUtil.fillRect(screenGraphics, 0, 0,
                                                                Layout.screenWidth, Layout.screenHeight);
                                                unloadLevel();
                                                currentLevel = 0;
                                                setState(9);
                                                return;
                                        }
                                        if (subState == 1)
                                        {
                                                screenGraphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
                                                // The scene is drawn into bufferImage by redirecting
                                                // the three Graphics references, then restored;
                                                // unloading only comes after.
                                                Graphics savedScreen = screenGraphics;
                                                Graphics savedActorGraphics = Actor.actorGraphics;
                                                Graphics savedGraphics = GraphicsUtil.mainGraphics;
                                                Graphics altGraphics = GraphicsUtil.bufferGraphics;
                                                screenGraphics = altGraphics;
                                                Actor.actorGraphics = altGraphics;
                                                GraphicsUtil.mainGraphics = altGraphics;
                                                renderScene();
                                                screenGraphics = savedScreen;
                                                Actor.actorGraphics = savedActorGraphics;
                                                GraphicsUtil.mainGraphics = savedGraphics;
                                                unloadLevel();
                                                firstShownLine[0] = 0;
                                                // Score = base + (counters[0] + counters[3]) *
                                                // multiplier + time bonus. Mode 0 with 12 and 3 is
                                                // 200 + 600 + 150 = 950, and 150 seconds adds 150
                                                // for 1,100.
                                                int total = baseScores[currentMode] + counters[0] * scoreMultipliers[currentMode] + counters[3] * scoreMultipliers[currentMode];
                                                int seconds = counters[2] / 1000;
                                                int timeBonus = 0;
                                                // Under 180 s, 300 s and 600 s earn falling bonuses;
                                                // 600 s or more earns none.
                                                if (seconds < 180) {
                                                        timeBonus = timeBonusUnder3Min[currentMode];
                                                }
                                                else if (seconds < 300) {
                                                        timeBonus = timeBonusUnder5Min[currentMode];
                                                }
                                                else if (seconds < 600) {
                                                        timeBonus = timeBonusUnder10Min[currentMode];
                                                }
                                                int score = total + timeBonus;
                                                if (playMode != 2)
                                                {
                                                        // Only a higher score replaces the stored best for
                                                        // this mode and level.
                                                        if (score > readShort(saveData, levelScoresOffset + (currentMode * levelsPerMode << 1) + (currentLevel << 1))) {
                                                                writeShort(saveData, levelScoresOffset + (currentMode * levelsPerMode << 1) + (currentLevel << 1), (short)score);
                                                        }
                                                        // mapTiles is added after the saved score, so the
                                                        // rows drawn below include it.
                                                        counters[0] += mapTiles[currentLevel];
                                                        writeShort(saveData, levelDoneFlagsOffset + (currentLevel << 1), (short)1);
                                                        int bonusNow = counters[3];
                                                        writeShort(saveData, levelItemsOffset + (currentMode * levelsPerMode << 1) + (currentLevel << 1), (short)bonusNow);
                                                        GraphicsUtil.writeByte(saveData, buttonWidth + currentLevel, (byte)1);
                                                        // The saved total grows by the items collected minus
                                                        // the points spent.
                                                        int delta = bonusNow - deathCount;
                                                        checksum += delta;
                                                        writeInt(saveData, labelWidth, checksum);
                                                        GraphicsUtil.writeByte(saveData, 15 + currentMode, (byte)randomSeed);
                                                        GraphicsUtil.writeByte(saveData, 18 + currentMode * levelsPerMode + currentLevel, (byte)cameraOffset);
                                                        int k = 0;
                                                        getBackgroundKind();
                                                        while (k < checkBytes.length)
                                                        {
                                                                GraphicsUtil.writeByte(saveData, checkOffset + k, checkBytes[k]);
                                                                k++;
                                                        }
                                                        // pos becomes the level's play position, or
                                                        // levelOrder.length when it is not in the order.
                                                        int pos = 0;
                                                        while (pos < levelOrder.length)
                                                        {
                                                                if (levelOrder[pos] == currentLevel) {
                                                                        break;
                                                                }
                                                                pos++;
                                                        }
                                                        // Finishing the last position marks saveData[9 +
                                                        // mode].
                                                        if (pos == levelsPerMode - 1) {
                                                                writeByte(saveData, 9 + currentMode, pos + 1);
                                                        }
                                                        writeByte(saveData, 3, currentMode);
                                                        // The next position for this mode is saved so the
                                                        // menu can offer to continue.
                                                        writeByte(saveData, 12 + currentMode, pos + 1);
                                                        dirty = false;
                                                        // The furthest position only grows, capped at
                                                        // levelOrder.length - 1.
                                                        if (saveData[6 + currentMode] < pos + 1) {
                                                                writeByte(saveData, 6 + currentMode, Math.min(pos + 1, levelOrder.length - 1));
                                                        }
                                                        // Finishing the last position unlocks mode 1 from
                                                        // mode 0 and mode 2 from mode 1.
                                                        if (pos + 1 >= levelsPerMode)
                                                        {
                                                                if (currentMode == 0) {
                                                                        writeByte(saveData, 4, 1);
                                                                } else if (currentMode == 1) {
                                                                        writeByte(saveData, 5, 1);
                                                                }
                                                        }
                                                        if (currentLevel == levelsPerMode - 1) {
                                                                writeByte(saveData, 9 + currentMode, currentLevel);
                                                        }
                                                        int j = 0;
                                                        int orderPos = -1;
                                                        while (j < levelOrder.length)
                                                        {
                                                                if (levelOrder[j] == currentLevel)
                                                                {
                                                                        orderPos = j;
                                                                        break;
                                                                }
                                                                j++;
                                                        }
                                                        // currentLevel moves to the next level in the order.
                                                        // After the last position it becomes levelsPerMode,
                                                        // which makes confirm open the ending.
                                                        if (orderPos < levelOrder.length - 1) {
                                                                currentLevel = orderPos < 0 ? 0 : levelOrder[(orderPos + 1)];
                                                        } else {
                                                                currentLevel += 1;
                                                        }
                                                        syncSaveData(true);
                                                }
                                                else
                                                {
                                                        // In other play modes the larger elapsed time and
                                                        // the larger counters[0] are kept, and the items go
                                                        // into the total.
                                                        short bestTimeValue = readShort(saveData, bestTimeOffset);
                                                        short bestCoinsValue = readShort(saveData, bestCoinsOffset);
                                                        int elapsed = counters[2] / 1000;
                                                        int coinsNow = counters[0];
                                                        if (elapsed > bestTimeValue) {
                                                                writeShort(saveData, bestTimeOffset, (short)elapsed);
                                                        }
                                                        if (coinsNow > bestCoinsValue) {
                                                                writeShort(saveData, bestCoinsOffset, (short)coinsNow);
                                                        }
                                                        if (hasBonus) {
                                                                bonusCounter += 1;
                                                        }
                                                        GraphicsUtil.writeByte(saveData, bonusOffset, (byte)bonusCounter);
                                                        int bonusNow = counters[3];
                                                        checksum += bonusNow;
                                                        writeInt(saveData, labelWidth, checksum);
                                                }
                                        }
                                        // Each frame redraws the snapshot darkened, then layout 7.
                                        screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
                                        fillAlpha(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);
                                        loadLayout(7);
                                        if (!confirmOpen) {
                                                freeFrames();
                                        }
                                        int total = baseScores[currentMode];
                                        int coins = counters[0];
                                        // Result rows appear one after another as subState counts up; 0x20 hides a row
                                        if (subState > 0)
                                        {
                                                // The coins row shows from the first frame.
                                                slots[coinsValueSlot].textIndex = 0;
                                                setSlotText(slots[coinsValueSlot].textIndex, new StringBuffer().append("").append(coins).toString());
                                                total += coins * scoreMultipliers[currentMode];
                                        }
                                        if (subState > 10)
                                        {
                                                slots[restartsValueSlot].textIndex = 1;
                                                setSlotText(slots[restartsValueSlot].textIndex, new StringBuffer().append("").append(counters[1]).toString());
                                                slots[restartsLabelSlot].flags &= 0xFFFFFFDF;
                                                slots[restartsValueSlot].flags &= 0xFFFFFFDF;
                                        }
                                        if (subState > 20)
                                        {
                                                int bonus = counters[3];
                                                slots[itemsValueSlot].textIndex = 2;
                                                setSlotText(slots[itemsValueSlot].textIndex, new StringBuffer().append("").append(bonus).toString());
                                                total += bonus * scoreMultipliers[currentMode];
                                                slots[itemsLabelSlot].flags &= 0xFFFFFFDF;
                                                slots[itemsValueSlot].flags &= 0xFFFFFFDF;
                                        }
                                        if (subState > 30)
                                        {
                                                int seconds = counters[2] / 1000;
                                                int timeBonus = 0;
                                                if (seconds < 180) {
                                                        timeBonus = timeBonusUnder3Min[currentMode];
                                                }
                                                else if (seconds < 300) {
                                                        timeBonus = timeBonusUnder5Min[currentMode];
                                                }
                                                else if (seconds < 600) {
                                                        timeBonus = timeBonusUnder10Min[currentMode];
                                                }
                                                String timeText;

                                                // Time drawn as mm:ss: 65 seconds gives "01:05".
                                                if (seconds / 60 < 10) {
                                                        timeText = new StringBuffer().append("0").append(seconds / 60).append(":").toString();
                                                } else {
                                                        timeText = new StringBuffer().append(seconds / 60).append(":").toString();
                                                }
                                                int secondsPart;
                                                if ((secondsPart = seconds % 60) < 10) {
                                                        timeText = new StringBuffer().append(timeText).append("0").toString();
                                                }
                                                slots[timeValueSlot].textIndex = 3;
                                                setSlotText(slots[timeValueSlot].textIndex, new StringBuffer().append(timeText).append(secondsPart).toString());
                                                total += timeBonus;
                                                slots[timeLabelSlot].flags &= 0xFFFFFFDF;
                                                slots[timeValueSlot].flags &= 0xFFFFFFDF;
                                        }
                                        slots[totalValueSlot].textIndex = 4;
                                        setSlotText(slots[totalValueSlot].textIndex, new StringBuffer().append("").append(formatNumber(total)).toString());
                                        if (confirmOpen)
                                        {
                                                screenGraphics.setColor(0);
                                                GraphicsUtil.setClipRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                                                GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
                                                drawMenuLabels();
                                        }
                                        else if ((playMode == 0) || (playMode == 3))
                                        {
                                                // After the last level only the left label shows.
                                                if (currentLevel >= levelsPerMode) {
                                                        drawSoftKeyLabels(getMessage(0, 17), "");
                                                } else if (!confirmOpen) {
                                                        drawSoftKeyLabels(getMessage(0, 17), getMessage(0, 77));
                                                }
                                        }
                                        else if (!confirmOpen)
                                        {
                                                drawSoftKeyLabels(getMessage(0, 17), getMessage(0, 77));
                                        }
                                        // The 262144 key confirms the quit prompt (state 40), or
                                        // moves on to the next intro or to the ending.
                                        if (wasPressed(262144))
                                        {
                                                if (confirmOpen)
                                                {
                                                        menuSelection = 0;
                                                        setState(40);
                                                        confirmOpen = false;
                                                }
                                                else if (currentLevel < levelsPerMode)
                                                {
                                                        setState(9);
                                                }
                                                else if (currentLevel >= levelsPerMode)
                                                {
                                                        setState(22);
                                                }
                                                playOnChannel(1, 19, 1);
                                                return;
                                        }
                                        // The 131072 key toggles the quit prompt, except after the
                                        // last level in modes 0 and 3.
                                        if ((wasPressed(131072)) && (
                                                        ((playMode != 0) && (playMode != 3)) ||
                                                        (currentLevel < levelsPerMode)))
                                        {
                                                confirmOpen = (!confirmOpen);
                                                playOnChannel(1, 19, 1);
                                        }
                                }
                                
/**
 * Draws a progress bar: in state 9 a sprite bar clipped to progress * 84 / total pixels from x 58,
 * so 65 of 131 gives 41; in state 40 a framed bar under the loading text; other states draw
 * nothing.
 */
private static void drawProgress(int progress, int total) {
    int barY = Layout.screenHeight - 24;
    if (9 == gameState) {
        sprites[36].drawAt(screenGraphics, 2, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
        int fillW = progress * 84 / total;
        if (progress > 0)
            GraphicsUtil.setClipRect(screenGraphics, 58, 0, fillW, Layout.screenHeight);
        sprites[36].drawAt(screenGraphics, 5, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
        GraphicsUtil.setClipRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
        font.setPalette(0);
        font.drawText(screenGraphics, new StringBuffer().append(getMessage(0, 26)).append("...").toString(), Layout.screenWidth >> 1, barY, 17);
        return;
    }
    if (gameState == 40) {
        font.setPalette(1);
        font.drawText(screenGraphics, new StringBuffer().append(getMessage(0, 26)).append("...").toString(), Layout.screenWidth >> 1, barY, 17);
        int fillW = progress * Layout.progressBarWidth / total;
        screenGraphics.setColor(16777215);
        GraphicsUtil.drawRect(screenGraphics, 14, Layout.lowerY, Layout.progressBarWidth, 6);
        GraphicsUtil.setClipCorners(14, Layout.lowerY, 14 + fillW, Layout.screenHeight - Layout.lowerY);
        screenGraphics.setColor(16711680);
        GraphicsUtil.fillRect(screenGraphics, 15, Layout.lowerY + 1, Layout.progressBarWidth - 1, 5);
    }
}

/**
 * State 9: level intro with name and description. Loading runs through loadStep(subState) each
 * frame, a progress bar shows until frame 131, then a blinking prompt; a press after frame 132
 * sets up play and opens state 8.
 */
private static void drawInfoScreen() {
    GraphicsUtil.setClipRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
    screenGraphics.setColor(0);
    if (subState == 1) {
                        // Coming from pause or results rebuilds the menu sprites and layout 0
                        // before sprite 25 is dropped.
                        if ((lastState == 14) || (lastState == 15)) {
                                loadCoreSprites();
                        }
                        sprites[25] = null;
    }
    // Two 10-pixel side bars at x 0 and 166.
    fillAlpha(screenGraphics, 0, 0, 10, Layout.screenHeight, -1310404431);
    fillAlpha(screenGraphics, 166, 0, 10, Layout.screenHeight, -1310404431);
    sprites[36].drawAt(screenGraphics, 14, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
    sprites[36].drawAt(screenGraphics, 14, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
    sprites[36].drawAt(screenGraphics, 16, 0, Layout.screenWidth / 2, Layout.screenHeight, 0, 0, 0);
    String title = getMessage(2, levelNameIds[currentLevel]);
                // Level 9 shows no name.
                if (currentLevel != 9) {
        font.drawText(screenGraphics, title, Layout.screenWidth >> 1, Layout.screenHeight / 4 - font.getRowHeight(), 17);
    }
    String label = getMessage(2, levelDescriptionIds[currentLevel]);
    short[] lines = smallFont.wrapText(label, Layout.infoTextWidth, Layout.screenHeight);
    int rowH = smallFont.getRowHeight();
    smallFont.setRowHeight(rowH * 3 / 2);
    smallFont.setPalette(0);
    smallFont.drawWrappedLines(screenGraphics, label, lines, Layout.screenWidth >> 1, Layout.screenHeight / 2, 0, -1, 3);
    smallFont.setRowHeight(rowH);
    if ((subState > 0) && (subState <= 131)) {
        drawProgress(subState, 131);
    }
    else if (subState % 10 < 5)
    {
                                font.setPalette(0);
                                font.drawText(screenGraphics, getMessage(0, 9), Layout.screenWidth / 2, Layout.screenHeight - 24, 17);
    }
    // loadStep is the first operand, so it runs every frame whether or not a key was pressed; it
    // returns true only once subState passes 130.
    if ((loadStep(subState)) && (wasPressed(65568)) && (subState > 132))
    {
                        currentResource = null;
                        GraphicsUtil.closeResource();
                        System.gc();
                        resetGameState();
                        resetCamera();
                        requestReset();
                        stopFocusOverlay();
                        // Bars start closed and open toward 0.
                        barHeight = Layout.closedBarHeight;
                        letterboxTarget = 0;
                        int k = 0;
                        // Upgrade levels come from the main save.
                        while (k < checkBytes.length)
                        {
                                checkBytes[k] = saveData[(checkOffset + k)];
                                k++;
                        }
                        // backgroundWidth drives the parallax in renderScene.
                        if (levelKinds[currentLevel] != 4)
                        {
                                int w = Layout.screenWidth;
                                switch (getBackgroundKind())
                                {
                                        case 0:
                                                Image m = null;

                                                w = m.getWidth();
                                                break;
                                        case 1:
                                                w = animations[4].getBoundsWidth(0);
                                                break;
                                        case 2:
                                                w = Menu.getLayerWidth(3);
                                                break;
                                }
                                backgroundWidth = w;
                        }
                        // setState(8) sets the same two-frame block.
                        inputBlockFrames = 2;
                        setState(8);
    }
}

/**
 * Builds sprite 28 from "/5"; any failure is ignored.
 */
private static void loadExtraSprite()
{
        try
        {
                GraphicsUtil.openResource("/5");
                sprites[28] = buildSprite(28);
                GraphicsUtil.closeResource();
        }
        catch (Exception ex) {}
}

  /**
   * Builds sprites 28 and 25 from "/5" when 28 is missing, then loads layout 0 and runs freeFrames
   * with mainGraphics pointed at bufferGraphics, so anything it paints through mainGraphics lands
   * in the buffer.
   */
  private static void loadCoreSprites() { if (sprites[28] == null)
            try {
              loadResource("/5");
              sprites[28] = buildSprite(28);
              sprites[25] = buildSprite(25);
              currentResource = null;
              GraphicsUtil.closeResource();
            } catch (Exception e) {
              e.printStackTrace();
            }
          loadLayout(0);
          Graphics savedGraphics = GraphicsUtil.mainGraphics;
          GraphicsUtil.mainGraphics = GraphicsUtil.bufferGraphics;
          freeFrames();
          GraphicsUtil.mainGraphics = savedGraphics;
        }

        /**
         * Layout slot of a main-menu item: 151 and 2 use slot 2, 4 slot 4, 28 slot 6, 155 slot 7,
         * 192 slot 3, others slot 0.
         */
        private final static int menuItemSlot(int index) {
          switch (menuItems[menuPage][index]) {
          case 2:
          case 151:
            return 2;
          case 4:
            return 4;
          case 28:
            return 6;
          case 155:
            return 7;
          case 192:
            return 3;
          default:
            return 0;
          }
        }

        /**
         * Sets each main-menu item's animation from its slot's base (attribute 2): selected plays
         * base + 1, others base + 3 with their frame kept, slots 6 and 7 base. It also drifts
         * slots 1 and 5 up and wraps them to the bottom.
         */
        private static void arrangeSprites()
        {
          if ((!confirmOpen) && ((menuPage == 0) || (menuPage == 3))) {
            lastVisibleRow = menuItems[menuPage].length;

            for (int i = 0; i < menuItems[menuPage].length; i++) {
              Actor actor = slots[menuItemSlot(i)];
              if (menuItemSlot(i) == 2) {
                // On page 3 the slot 2 item uses base 12, on page 0 base 0.
                if (menuPage == 3)
                {
                  actor.setAttribute(2, (short)12);
                  if (actor.animator.getAnimation() == 0) {
                    actor.setAnimation(12, -1, false);
                  }
                }
                else {
                  actor.setAttribute(2, (short)0);
                  if (actor.animator.getAnimation() == 12) {
                    actor.setAnimation(0, -1, false);
                  }
                }
              }
              // Items 28 and 155 get flag 32 when their content is not available.
              if ((menuItems[menuPage][i] == 28) && (!Features.isBonusAvailable())) {
                actor.flags |= 32;
              }
              if ((menuItems[menuPage][i] == 155) && (!Features.isExtraAvailable())) {
                actor.flags |= 32;
              }

              if (i == menuSelection) {
                actor.textIndex = 0;
                if (!itemAnimating) {
                  actor.setAnimation(actor.getAttribute(2) + 1, -1, false);
                }
              } else if ((menuItemSlot(i) != 6) && (menuItemSlot(i) != 7)) {
                actor.textIndex = -1;
                int frame = actor.animator.getFrame();
                actor.setAnimation(actor.getAttribute(2) + 3, -1, false);
                actor.animator.setFrame(frame);
              } else {
                actor.setAnimation(actor.getAttribute(2), -1, false);
              }
            }

            // Positions are fixed point with 8 fraction bits: slot 1 rises 2 pixels and slot 5
            // half a pixel per frame, and each restarts below the screen once above -50.
            int slot1TargetY = slots[1].fixedY - 512;
            int slot5TargetY = slots[5].fixedY - 128;

            if (slots[1].screenY < -50) {
              slot1TargetY = Layout.screenHeight << 8;
            }
            if (slots[5].screenY < -50) {
              slot5TargetY = Layout.screenHeight << 8;
            }

            slots[1].setPosition(slots[1].fixedX, slot1TargetY);
            slots[5].setPosition(slots[5].fixedX, slot5TargetY);
            return;
          }
        }

        /**
         * Saves state, page, selection and scroll on the stacks and puts the cursor on row 0.
         */
        private static void pushState() {
          stackTop += 1;

          stateStack[stackTop] = gameState;
          pageStack[stackTop] = menuPage;
          selectionStack[stackTop] = menuSelection;
          scrollStack[stackTop] = menuScroll;
          menuSelection = 0;
        }

        /**
         * Restores the saved state without setState, so no music, input or save work runs;
         * subState starts again at 0 and an empty stack does nothing.
         */
        private static void popState()
        {
          if (stackTop < 0) {
            return;
          }
          gameState = stateStack[stackTop];
          menuPage = pageStack[stackTop];
          menuSelection = selectionStack[stackTop];
          menuScroll = scrollStack[stackTop];

          stackTop -= 1;

          subState = 0;
        }

        /**
         * Draws text clipped to an area: as is when it fits, scrolled when scroll is set,
         * otherwise cut with "...". The clip is restored at the end.
         */
        static void drawFittedText(Sprite sprite, Graphics graphics, String text, int x, int y, int flags, int areaX, int areaWidth, boolean scroll)
        {
          if (marqueeOffsets == null) {
            marqueeOffsets = new int[10];
            for (int k = 0; k < marqueeOffsets.length; k++) marqueeOffsets[k] = 0;

          }

          int savedClipY = GraphicsUtil.getClipY(graphics);
          int savedClipX = GraphicsUtil.getClipX(graphics);
          int savedClipHeight = GraphicsUtil.getClipHeight(graphics);
          int savedClipWidth = GraphicsUtil.getClipWidth(graphics);

          // An area of 0 means the current clip.
          if (areaX == 0) areaX = savedClipX;

          if (areaWidth == 0) areaWidth = savedClipWidth;
          GraphicsUtil.setClipRect(graphics, areaX, savedClipY, areaWidth, savedClipHeight);

          sprite.measureText(text);
          int width = Sprite.getMaxLineWidth();

          if (width <= areaWidth) {
            sprite.drawText(graphics, text, x, y, flags);
          } else if (scroll) {
            // Text that doesn't fit scrolls left one pixel per call and wraps around
            int flagBits = flags & 0xFFFFFFFE & 0xFFFFFFF7;

            sprite.drawText(graphics, text, areaX + marqueeOffsets[marqueeIndex], y, flagBits | 0x4);

            marqueeOffsets[marqueeIndex] -= 1;

            // Text 120 wide in a 90-pixel area moves to offset -121, then restarts at 90.
            if (marqueeOffsets[marqueeIndex] + width < 0) marqueeOffsets[marqueeIndex] = areaWidth;

            marqueeIndex += 1;
          } else {
            // Otherwise cut at the last space before the tenth character
            int spaceIndex = text.indexOf(' ');
            // "Press the start key" has spaces at 5, 9 and 15; the last before 10 is 9, giving
            // "Press the...".
            int prev = spaceIndex;
            int cut = spaceIndex;

            if (spaceIndex < 0) cut = 10;
            for (; (prev != -1) && (prev < 10);
              prev = text.indexOf(' ', prev + 1))
              cut = prev;
            String trimmed = new StringBuffer().append(text.substring(0, cut)).append("...").toString();

            sprite.drawText(graphics, trimmed, x, y, flags);
          }

          GraphicsUtil.setClipRect(graphics, savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }

    /**
     * Handles menu keys: accept or cancel an open prompt; the 131072 key backs out or asks to
     * quit; select runs the item's action by id, after the press animation on the main pages.
     */
    private static void handleMenuInput(int menu) {
        if (confirmOpen) {
            // a confirmation prompt is open: cancel or accept it
            if (wasPressed(131072)) {
                confirmOpen = false;
                subState = 0;
                playOnChannel(1, 25, 1);
            } else if (wasPressed(262144)) {
                playOnChannel(1, 19, 1);
                confirmOpen = false;
                // Item 8, or any prompt on the main pages, quits: state 11, then destroyApp after
                // 10 frames.
                if (menuItems[menu][menuSelection] != 8 && menuPage != 0 && menuPage != 3) {
                    if (menuItems[menu][menuSelection] != 146 && menuItems[menu][menuSelection] != 13) {
                        // 147 resumes from the saved state, 0 goes to the menu, 81 erases the
                        // save, 30 to 32 reset the chosen mode, and 13 or 146 restart the level.
                        if (menuItems[menu][menuSelection] == 147) {
                            popState();
                            startLevel(true);
                            firstShownLine[0] = 0;
                        } else if (menuItems[menu][menuSelection] == 0) {
                            popState();
                            setState(40);
                        } else if (menuItems[menu][menuSelection] == 81) {
                            // wipe the save data but keep its first two bytes
                            byte first = saveData[0];
                            byte second = saveData[1];
                            saveData = new byte[512];
                            checksum = 0;
                            GraphicsUtil.writeByte(saveData, 0, first);
                            GraphicsUtil.writeByte(saveData, 1, second);
                            syncSaveData(true);
                            isTutorialOn = true;
                            dirty = true;
                            for (int i = 0; i < checkBytes.length; i++) {
                                checkBytes[i] = 0;
                            }
                            // The cursor moves past the now hidden erase item and a message stays
                            // up until dismissed.
                            menuSelection++;
                            subState = 0;
                            messageTimer = -1;
                            messagePalette = 0;
                            messageText = getMessage(0, 179);
                        } else if (menuItems[menu][menuSelection] == 30 || menuItems[menu][menuSelection] == 31
                                || menuItems[menu][menuSelection] == 32) {
                            // reset progress and scores of the selected mode
                            popState();
                            GraphicsUtil.writeByte(saveData, 6 + currentMode, (byte) 0);
                            GraphicsUtil.writeByte(saveData, 12 + currentMode, (byte) 0);
                            GraphicsUtil.writeByte(saveData, 15 + currentMode, (byte) 0);
                            for (int i = 0; i < levelsPerMode; i++) {
                                GraphicsUtil.writeByte(saveData, 18 + currentMode * levelsPerMode + i, (byte) 0);
                                writeShort(saveData, levelScoresOffset + (currentMode * levelsPerMode << 1) + (i << 1), (short) 0);
                            }
                            syncSaveData(true);
                            dirty = true;
                            startStage(0);
                        }
                    } else {
                        if (menuItems[menu][menuSelection] == 146) {
                            popState();
                        }
                        startLevel(false);
                        firstShownLine[0] = 0;
                    }
                } else {
                    // gameState is set directly, so setState's work does not run.
                    gameState = 11;
                    exitCountdown = 10;
                }
            }
        } else if (wasPressed(131072) && !itemAnimating) {
            // On the main pages the back key opens the quit prompt.
            if (menu == 0 || menu == 3) {
                confirmOpen = true;
                playOnChannel(1, 19, 1);
            }
            if (menu != 8 && menu != 2 && menu != 7 && menu != 5 && menu != 6 && menu != 4) {
                // Back resumes play from the pause page unless the cursor is on row 0.
                if (menu == 1 && menuSelection != 0) {
                    animOffset = 0;
                    setState(8);
                    if (currentMusic != -1) {
                        changeMusic(currentMusic, 1);
                    } else {
                        playLevelMusic();
                    }
                    Actor.lastUpdate = lastTime;
                    playOnChannel(1, 25, 1);
                } else if (menu == 9) {
                    popState();
                    playOnChannel(1, 25, 1);
                }
            } else {
                popState();
                // Leaving page 5 returns to page 3 when the mode's next position is between 1 and
                // levelsPerMode - 1, else page 0.
                if (menu == 5) {
                    if (saveData[12 + saveData[3]] != 0) {
                        if (saveData[12 + saveData[3]] < levelsPerMode) {
                            menuPage = 3;
                        } else {
                            menuPage = 0;
                        }
                    } else {
                        menuPage = 0;
                    }
                } else if (menu == 6) {
                    Menu.resetAll();
                }
                playOnChannel(1, 25, 1);
            }
        } else if (wasPressed(65568) || wasPressed(327712) && menu != 0 && menu != 3 || itemAnimating) {
            // Main-page items 151, 2, 4 and 192 play their press animation first; other items just
            // click.
            if (menu != 0 && menu != 3 || menuItems[menu][menuSelection] != 151 && menuItems[menu][menuSelection] != 2
                    && menuItems[menu][menuSelection] != 4 && menuItems[menu][menuSelection] != 192
                    && menuItems[menu][menuSelection] != 28 && menuItems[menu][menuSelection] != 155) {
                if (menu != 2 && menuPage < menuItems.length && menuItems[menuPage][menuSelection] != 149
                        && menuItems[menuPage][menuSelection] != 24) {
                    // locked modes give no click
                    boolean playClick = true;
                    if (!cheatMode) {
                        if (menuItems[menu][menuSelection] == 31) {
                            if (saveData[4] == 0) {
                                playClick = false;
                            }
                        }
                        if (menuItems[menu][menuSelection] == 32) {
                            if (saveData[5] == 0) {
                                playClick = false;
                            }
                        }
                    }
                    if (playClick) {
                        playOnChannel(1, 19, 1);
                    }
                }
            } else {
                if (!wasPressed(65568) && !itemAnimating) {
                    return;
                }
                if (menuItems[menu][menuSelection] != 28 && menuItems[menu][menuSelection] != 155) {
                    Actor item = slots[menuItemSlot(menuSelection)];
                    // The press animation (base + 2) starts once from the selected animation; the
                    // method then returns each frame until it ends.
                    if (item.animator.getAnimation() == item.getAttribute(2) + 1) {
                        item.setAnimation(item.animator.getAnimation() + 1, 1, true);
                        itemAnimating = true;
                        playOnChannel(1, 19, 1);
                    }
                    // wait until the item's animation has finished
                    if (!item.sprite.isFinished()) {
                        return;
                    }
                    itemAnimating = false;
                } else {
                    boolean playClick = true;
                    if (!cheatMode) {
                        if (menuItems[menu][menuSelection] == 31) {
                            if (saveData[4] == 0) {
                                playClick = false;
                            }
                        }
                        if (menuItems[menu][menuSelection] == 32) {
                            if (saveData[5] == 0) {
                                playClick = false;
                            }
                        }
                    }
                    if (playClick) {
                        playOnChannel(1, 19, 1);
                    }
                }
            }
            // The level list is reached through three pushes (item 192 to page 9, item 1 or 3 to
            // page 4, a mode to page 2), so three pops unwind them before the chosen position
            // starts.
            if (menu == 2) {
                playOnChannel(1, 19, 1);
                int level = menuSelection;
                popState();
                popState();
                popState();
                startStage(level);
                return;
            }
            switch (menuItems[menu][menuSelection]) {
                case 0:
                    confirmOpen = true;
                    break;
                case 1:
                    pushState();
                    menuSelection = 0;
                    menuPage = 4;
                    playMode = 0;
                    chooseLevel = false;
                    break;
                // Continue: the saved mode and its next position.
                case 2:
                    {
                        playMode = 0;
                        currentMode = saveData[3];
                        startStage(saveData[12 + currentMode]);
                        break;
                    }
                case 3:
                    playMode = 0;
                    pushState();
                    menuSelection = 0;
                    menuPage = 4;
                    chooseLevel = true;
                    break;
                case 4:
                    pushState();
                    menuSelection = 0;
                    // Options open page 6 from the pause menu and page 5 elsewhere.
                    menuPage = gameState == 14 ? 6 : 5;
                    break;
                case 6:
                    pushState();
                    menuSelection = 0;
                    menuPage = 7;
                    break;
                case 7:
                    pushState();
                    setState(6);
                    break;
                case 8:
                    confirmOpen = true;
                    break;
                // Resume: back to the saved play state, restarting its music.
                case 12:
                    setState(resumeState);
                    animOffset = 0;
                    if (currentMusic != -1) {
                        changeMusic(currentMusic, 1);
                    } else {
                        playLevelMusic();
                    }
                    Actor.lastUpdate = lastTime;
                    break;
                case 13:
                    // Outside modes 0 and 3 this asks first; otherwise it opens page 8.
                    if (playMode != 0 && playMode != 3) {
                        confirmOpen = true;
                        break;
                    }
                    pushState();
                    menuSelection = 0;
                    menuPage = 8;
                    break;
                case 24:
                    soundEnabled = !soundEnabled;
                    if (soundEnabled) {
                        playOnChannel(1, 19, 1);
                    }
                    subState = 0;
                    break;
                // Opens the optional content once ready, after freeing the menu sprites.
                case 28:
                    if (LoadProgress.isReady()) {
                        releaseResources(0);
                        pushState();
                        setState(7);
                        LoadProgress.show(getMessage(0, 26) + "...", 0);
                    }
                    break;
                case 30:
                case 31:
                case 32:
                    {
                        // Locked modes do nothing unless cheatMode is set.
                        currentMode = menuSelection;
                        if (!cheatMode) {
                            if (currentMode == 1) {
                                if (saveData[4] == 0) {
                                    return;
                                }
                            }
                            if (currentMode == 2) {
                                if (saveData[5] == 0) {
                                    return;
                                }
                            }
                        }
                        if (chooseLevel) {
                            if (cheatMode) {
                                listLength = levelsPerMode;
                            } else if ((listLength = saveData[6 + currentMode] + 1) > levelsPerMode) {
                                listLength = levelsPerMode;
                            }
                            pushState();
                            menuSelection = 0;
                            menuPage = 2;
                            break;
                        }
                        // progress exists: ask before starting over
                        if (saveData[6 + currentMode] > 0) {
                            confirmOpen = true;
                            break;
                        }
                        // With no progress the mode starts at position 0 right away.
                        popState();
                        startStage(0);
                        nextAmbientSoundFrame = 0;
                        break;
                    }
                case 47:
                case 48:
                    helpTopic = menuSelection;
                    pushState();
                    setState(5);
                    menuSelection = 0;
                    break;
                case 81:
                    confirmOpen = true;
                    break;
                case 88:
                    {
                        // Tutorial toggle, saved at once.
                        isTutorialOn = !isTutorialOn;
                        subState = 0;
                        GraphicsUtil.writeByte(saveData, 2, (byte) (isTutorialOn ? 0 : 1));
                        syncSaveData(true);
                        break;
                    }
                case 145:
                    Actor.bloodDisabled = !Actor.bloodDisabled;
                    break;
                case 146:
                case 147:
                    confirmOpen = true;
                    break;
                case 148:
                    popState();
                    break;
                case 149:
                    musicEnabled = !musicEnabled;
                    subState = 0;
                    if (!musicEnabled) {
                        // the flag must be on while the music is stopped
                        musicEnabled = true;
                        Menu.stop(0);
                        musicEnabled = false;
                        currentMusic = -1;
                        break;
                    }
                    // Turning music on restarts the title track in the menu or track 8 in the
                    // pause menu; soundEnabled is forced on around that call and restored.
                    if (gameState == 2) {
                        changeMusic(0, 1);
                        break;
                    }
                    if (gameState == 14) {
                        boolean soundWasOn = soundEnabled;
                        soundEnabled = true;
                        changeMusic(8, 1);
                        soundEnabled = soundWasOn;
                    }
                    break;
                case 151:
                    // Item 151 starts mode 0 at position 0 in play mode 3.
                    playMode = 3;
                    currentMode = 0;
                    startStage(0);
                    break;
                case 155:
                    pushState();
                    setState(33);
                    LoadProgress.open();
                    break;
                case 157:
                    pushState();
                    setState(26);
                    break;
                case 192:
                    pushState();
                    menuSelection = 0;
                    menuPage = 9;
                    break;
                default:
                    break;
            }
        }
        // Row 0 always shows the window from its top.
        if (menuSelection == 0) {
            menuScroll = 0;
        }
    }

    /**
     * Starts the intro of the level at a play position; a negative position means the first, and
     * position 2 plays level 1.
     */
    private static void startStage(int position) {
        cachedImage2 = null;
        currentLevel = position < 0 ? levelOrder[0] : levelOrder[position];
        setState(9);
    }

    /**
     * Turns the HUD on and sets mapOffsetX to 42.
     */
    private static void requestReset() {
        mapOffsetX = 42;
        drawHud = true;
    }

    public static void setCameraView(Actor view) {
        cameraView = view;
    }

    /**
     * Destroys the camera view actor if one is set and clears the reference.
     */
    private static void destroyCameraView() {
        if (cameraView != null) {
            cameraView.destroy();
        }
        cameraView = null;
    }

    /**
     * While an energy upgrade is pending outside the pause menu, plays HUD animation 7 (level 1)
     * or 8 once; its end clears the flag and the HUD shows the new level.
     */
    private static void drawEnergyUpgrade() {
        if (energyUpgradePending && gameState != 14) {
            if (energyUpgradeAnim == null && hudSprites[0] != null) {
                energyUpgradeAnim = new Menu(hudSprites[0].map, 0, 0);
            }
            if (energyUpgradeAnim != null) {
                if (checkBytes[getTileAt(38)] == 1) {
                    energyUpgradeAnim.setAnimation(7, 1);
                } else {
                    energyUpgradeAnim.setAnimation(8, 1);
                }
                energyUpgradeAnim.draw();
                energyUpgradeAnim.update(frameDelta);
                if (energyUpgradeAnim.isFinished()) {
                    energyUpgradePending = false;
                }
            }
            return;
        }
    }

    /**
     * Draws value as digit frames baseFrame + digit, left to right. The divisor drops past leading
     * zeros but stops at 10, so 7 and 0 draw one digit and 305 draws 3, 0, 5.
     */
    private static void drawNumber(Graphics graphics, Sprite spr, int baseFrame, int value, int x, int y) {
        spr.getBoundsWidth(baseFrame);
        int divisor = 1000000;
        // skip leading zeros
        while (value / divisor == 0 && (divisor /= 10) > 1) {}
        for (; divisor > 0; divisor /= 10) {
            spr.paintFrame(graphics, baseFrame + value / divisor, x, y, 0, 0, 0);
            x += spr.getBoundsWidth(baseFrame + value / divisor);
            value %= divisor;
        }
    }

    /**
     * Reuses the most recently freed slot first, otherwise appends; at 1600 used entries the actor
     * is not added.
     */
    public static void addObject(Actor actor) {
        actor.attrIndex = -98;
        if (freeCount > 0) {
            objects[freeIndices[--freeCount]] = actor;
            return;
        }
        if (objectCount >= 1600) {
            return;
        }
        objects[objectCount++] = actor;
    }

    /**
     * Finds the actor by a linear search, marks its attribute entry, calls onRemove and frees the
     * slot; a missing actor does nothing.
     */
    public static void removeObject(Actor actor) {
        if (actor == null) {
            return;
        }
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] == actor) {
                if (actor.attrIndex != -98) {
                    attrBuffer[actor.attrIndex] = -99;
                }
                objects[i].onRemove();
                objects[i] = null;
                freeIndices[freeCount++] = i;
                return;
            }
        }
    }

    /**
     * First object with the given kind, or null.
     */
    public static Actor findObjectByKind(int kind) {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null && objects[i].kind == kind) {
                return objects[i];
            }
        }
        return null;
    }

    /**
     * Ids of 0 or less match nothing. The player is checked first, then the objects, and in the
     * intro state also the layout slots.
     */
    public static Actor findObjectById(int id) {
        Actor found = null;
        if (id <= 0) {
            return null;
        }
        if (player != null && player.id == id) {
            found = player;
        } else {
            for (int i = 0; i < objectCount; i++) {
                if (objects[i] != null && objects[i].id == id) {
                    return objects[i];
                }
            }
        }
        if (gameState == 27 && found == null && slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null && slots[i].id == id) {
                    return slots[i];
                }
            }
        }
        return found;
    }

    /**
     * Returns an array of at least 15 entries, null-padded; kind 140 counts only actors with
     * worldX set. A player of that kind is returned alone.
     */
    public static Actor[] findObjectsByType(int kind) {
        int count = 0;
        for (int i = 0; i < allObjectCount; i++) {
            if (allObjects[i] != null && allObjects[i].kind == kind && (kind != 140 || allObjects[i].worldX != 0)) {
                count++;
            }
        }
        Actor[] found;
        if (count > 15) {
            found = new Actor[count];
        } else {
            found = new Actor[15];
        }
        int out = 0;
        if (player != null && player.kind == kind) {
            found[0] = player;
            return found;
        }
        for (int i = 0; i < allObjectCount; i++) {
            if (allObjects[i] != null && allObjects[i].kind == kind && (kind != 140 || allObjects[i].worldX != 0)) {
                found[out++] = allObjects[i];
            }
        }
        return found;
    }

    /**
     * Adds an actor once, up to 10, and sets it to state 0.
     */
    private static void addCinematicActor(Actor actor) {
        for (int i = 0; i < cinematicActorCount; i++) {
            if (cinematicActors[i] == actor) {
                return;
            }
        }
        if (cinematicActorCount >= 10) {
            return;
        }
        cinematicActors[cinematicActorCount++] = actor;
        actor.setState(0);
    }

    /**
     * Leaves a null hole; the count stays until releaseCinematicActors.
     */
    private static void removeCinematicActor(Actor actor) {
        for (int i = 0; i < cinematicActorCount; i++) {
            if (actor == cinematicActors[i]) {
                cinematicActors[i] = null;
            }
        }
    }

    /**
     * Returns each bound actor to state 1, clears flag 0x200 and empties the list.
     */
    private static void releaseCinematicActors() {
        for (int i = 0; i < cinematicActorCount; i++) {
            Actor actor;
            if ((actor = cinematicActors[i]) != null) {
                actor.setState(1);
                actor.flags &= ~0x200;
                cinematicActors[i] = null;
            }
        }
        cinematicActorCount = 0;
    }

    private static Actor findCinematicActor(int actorId) {
        for (int i = 0; i < cinematicActorCount; i++) {
            if (cinematicActors[i] != null && cinematicActors[i].id == actorId) {
                return cinematicActors[i];
            }
        }
        return null;
    }

    /**
     * Saves one actor at index * 19: static actors keep their world position, others their
     * animation and frame. Kind 21 first copies attributes[7] into attrValue.
     */
    public static void writeRecord(Actor actor, int index) {
        int x = actor.worldX;
        int y = actor.worldY;
        if (!actor.isStatic()) {
            x = actor.animator.getAnimation();
            y = actor.animator.getFrame();
        }
        // each record takes 19 bytes
        int offset = index * 19;
        writeShort(entityRecords, offset, (short) x);
        writeShort(entityRecords, offset + 2, (short) y);
        writeShort(entityRecords, offset + 4, actor.recordX);
        writeShort(entityRecords, offset + 6, actor.recordY);
        if (actor.kind == 21) {
            actor.attrValue = actor.attributes[7];
            writeInt(entityRecords, offset + 8, actor.attrValue);
        } else {
            writeInt(entityRecords, offset + 8, actor.attrValue);
        }
        writeInt(entityRecords, offset + 12, actor.flags);
        // The link id is written only when a link exists, so byte 16 keeps an older value
        // otherwise.
        if (actor.linked != null) {
            writeShort(entityRecords, offset + 16, (short) actor.linked.id);
        }
    }

	// Builds the level's actors from the object records, either fresh or restored from the saved states
	private static void spawnLevelObjects(boolean fromSave) {
		// Defaults for a fresh start; a resume overwrites them from Actor.saveData.
		Actor.tick = 0;
		itemCount = 0;
		Actor.extraLives = 2;
		Actor.continues = 1;
		if (fromSave && readShort(Actor.saveData, 0) != 0) {
			randomSeed = Actor.saveData[26];
			cameraOffset = Actor.saveData[27];
			Actor.extraLives = readShort(Actor.saveData, 37);
			Actor.continues = readShort(Actor.saveData, 39);
			Actor.progressFlags = readShort(Actor.saveData, 41);
		} else {
			// A fresh start takes this mode's seed and the level's offset byte from the main save.
			barHeight = Layout.restartBarHeight;
			randomSeed = saveData[15 + currentMode];
			cameraOffset = saveData[18 + currentMode * levelsPerMode + currentLevel];
			Actor.resetProgress();
		}
		// Arena levels have no extra lives or continues.
		if (levelKinds[currentLevel] == 4) {
			Actor.extraLives = 0;
			Actor.continues = 0;
		}
		short[] record = new short[50];
		int pos = 0;
		Actor.resetStatics();
		if (!fromSave) {
			// A fresh start clears every removal mark.
			for (int i = 0; i < 1600; i++) {
				attrBuffer[i] = 0;
				entityRecords[i * 19 + 18] = 0;
			}
		}
		int spawned = 0;
		while (pos < levelObjectData.length) {
			// each record: a count byte followed by that many little-endian shorts
			byte count = levelObjectData[pos++];
			for (int k = 0; k < count; k++) {
				record[k] = (short) ((levelObjectData[pos++] & 0xff) + (levelObjectData[pos++] << 8));
			}
			// Records whose first value is 152 are skipped before any actor is built.
			if (record[0] == 152) {
				continue;
			}
			Actor actor = null;
			try {
				// Type 41 actors are dropped, as are records that fail to construct.
				if ((actor = new Actor(count, record)).type == 41) {
					actor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (actor == null) {
				continue;
			}
			if (actor.type != 0 && actor.type != 37) {
				// Only non-player actors take a record index.
				actor.index = spawned++;
				// Type 118 on level 8 and type 83 in state 20 are neither saved nor restored.
				boolean kept = !(actor.type == 118 && currentLevel == 8 || actor.type == 83 && actor.state == 20);
				if (kept) {
					if (!fromSave) {
						writeRecord(actor, spawned - 1);
					} else {
						// An object removed before the save is not spawned at all.
						if (entityRecords[(spawned - 1) * 19 + 18] == -99) {
							continue;
						}
						boolean hasParam;
						// Only these types restore their saved param and link.
						switch (actor.type) {
						case 47:
						case 81:
						case 92:
						case 101:
						case 106:
						case 110:
						case 153:
						case 158:
						case 164:
						case 165:
						case 169:
							hasParam = true;
							break;
						default:
							hasParam = false;
							break;
						}
						// each saved actor state takes 19 bytes
						int base = (spawned - 1) * 19;
						actor.flags = readInt(entityRecords, base + 12);
						actor.state = readShort(entityRecords, base);
						actor.subState = readShort(entityRecords, base + 2);
						if (!actor.isStatic()) {
							actor.animation.setAnimationId(actor.state);
						}
						// Saved positions are whole pixels, so they are shifted into fixed point.
						actor.setPosition(readShort(entityRecords, base + 4) << 8, readShort(entityRecords, base + 6) << 8);
						if (hasParam) {
							if (actor.type == 21) {
								actor.param = readInt(entityRecords, base + 8);
								actor.params[7] = (short) actor.param;
							} else {
								actor.param = readInt(entityRecords, base + 8);
							}
							if (readShort(entityRecords, base + 16) > 0) {
								actor.linkId = readShort(entityRecords, base + 16);
							}
							// Some types need their mode or param adjusted after restoring.
							switch (actor.type) {
							case 92:
								if (actor.state == 1) {
									actor.setMode(2);
									actor.flags &= ~0x400;
								}
								break;
							case 106:
								if (actor.param != 16) {
									actor.setActive(false);
								}
								break;
							case 153:
								if (actor.state == 1) {
									actor.setMode(2);
								}
								break;
							case 158:
								if (actor.param == 10) {
									actor.param = 17;
								}
								actor.applyParam(actor.param);
								break;
							case 165:
								if (actor.param == 1) {
									actor.param = 2;
									actor.state++;
								}
								break;
							default:
								break;
							}
						}
						actor.onLoaded();
					}
				}
			}
			Actor.finishSpawn();
			// The first player-type actor becomes the player and is not added to objects.
			if (actor.type == 0) {
				if (player == null) {
					player = actor;
				}
				continue;
			}
			if (actor.type == 37) {
				if (player == null) {
					player = actor;
				}
				continue;
			}
			addObject(actor);
			// After clearObjects freeCount is 0, so addObject appends and objects[objectCount - 1]
			// is this actor.
			objects[objectCount - 1].index = spawned - 1;
		}
		// Links are resolved once every actor exists, and only when resuming.
		for (int i = 0; i < objectCount; i++) {
			Actor actor;
			if ((actor = objects[i]) != null && actor.type != 0 && actor.type != 37
					&& (actor.type != 118 || currentLevel != 8) && fromSave
					&& entityRecords[actor.index * 19 + 18] != -99 && actor.linkId > 0 && actor.type != 65) {
				actor.link = findObjectById(actor.linkId);
			}
		}
		if (effectTable == null) {
			effectTable = new int[80];
		}
		// Every effect slot is marked empty.
		for (int i = 0; i < 40; i++) {
			effectTable[i << 1] = -1;
		}
		effectIndex = -1;
	}

	/**
	 * Destroys every level object, empties the object table, undoes the logged tile edits and
	 * resets some display state.
	 */
	private static void clearObjects() {
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null) {
				objects[i].destroy();
				objects[i] = null;
			}
		}
		objectCount = 0;
		freeCount = 0;
		player = null;
		// undo the logged tile changes, stored as (value, index) pairs
		while (tileChangeTop > 0) {
			// A log of [5, 120, 7, 121] with top 3 writes 7 to tile 121, then 5 to tile 120.
			int index = tileChangeLog[tileChangeTop--];
			tileMap[index] = (byte) tileChangeLog[tileChangeTop--];
		}
		GraphicsUtil.setMode(4);
		GraphicsUtil.overlayMode = 0;
		isChatOpen = false;
		chatX = 0;
	}

	/**
	 * Marks the sprites needed by a list of object records: always 26 and 27, each record's
	 * sprite, 19 with 20, 5 outside arena levels and 108 on level 4.
	 */
	private static void markRequiredSprites(byte[] data) {
		for (int i = 0; i < 110; i++) {
			requiredSprites[i] = 0;
		}
		short[] record = new short[50];
		int pos = 0;
		requiredSprites[26] = 1;
		requiredSprites[27] = 1;
		while (pos < data.length) {
			byte count = data[pos++];
			for (int k = 0; k < count; k++) {
				record[k] = (short) ((data[pos++] & 0xff) + (data[pos++] << 8));
			}
			if (record[0] < GlyphTable.spriteIdByType.length && Actor.spriteIdFor(record) != -1) {
				requiredSprites[Actor.spriteIdFor(record)] = 1;
				if (Actor.spriteIdFor(record) == 20) {
					requiredSprites[19] = 1;
				}
			}
		}
		if (levelKinds[currentLevel] != 4) {
			requiredSprites[5] = 1;
		}
		if (currentLevel == 4) {
			requiredSprites[108] = 1;
		}
	}

	// Runs one step of level loading; returns true once the step number is past the last one
	private static boolean loadStep(int step) {
		try {
			// Step 2 loads the level's string table.
			if (step == 2) {
				loadStringTable(levelStringTable());
				return false;
			}
			// Step 3 allocates the lighting buffers for levels 4 and 7.
			if (step == 3) {
				boolean lit;
				switch (currentLevel) {
				case 4:
				case 7:
					lit = true;
					break;
				default:
					lit = false;
					break;
				}
				if (lit) {
					gradientTable = new int[128];
					lightMap = new byte[8192];
					lightBuffer = new int[16384];
					for (int i = 0; i < 8192; i++) {
						lightMap[i] = 0;
					}
				}
				return false;
			}
			// Step 5 builds the tile layers from the sprites that step 4 loaded.
			if (step == 5) {
				loadLevel(currentLevel);
				return false;
			}
			// Step 4 loads the three tile layer sprites from "/8" outside arena levels; steps 6
			// and 7 do nothing.
			if (step < 8) {
				if (levelKinds[currentLevel] != 4 && step == 4) {
					openArchive("/8");
					currentResource = "/8";
					animations[0] = loadSprite(levelSpriteIds[(currentLevel << 2) + 1], 1, true, true);
					animations[1] = loadSprite(levelSpriteIds[(currentLevel << 2) + 2], 1, true, true);
					animations[3] = loadSprite(levelSpriteIds[(currentLevel << 2) + 3], 1, true, true);
					currentResource = null;
					GraphicsUtil.closeArchive();
				}
				return false;
			}
			// Step 8 reads the object records and cinematics from the level archive.
			if (step == 8) {
				itemCount = 0;
				int current = currentLevel;
				currentResource = resourcePaths[current];
				openArchive(resourcePaths[current]);
				byte[] objectData = GraphicsUtil.readEntry(0);
				byte[] map = GraphicsUtil.readEntry(1);
				currentResource = null;
				GraphicsUtil.closeArchive();
				levelObjectData = objectData;
				loadCinematics(map);
				return false;
			}
			// Step 9 loads the background sprite, with palette 1 copied into palette 0 on level 7.
			if (step == 9) {
				if (getBackgroundKind() == 1) {
					openArchive("/17");
					animations[4] = loadSprite(backgroundSpriteIds[currentLevel], -1, false, false);
					int paletteIndex = 0;
					if (currentLevel == 7) {
						paletteIndex = 1;
					}
					currentResource = null;
					GraphicsUtil.closeArchive();
					Sprite background = animations[4];
					if (background != null) {
						if (paletteIndex > 0) {
							background.copyPalette(paletteIndex, 0);
						}
						background.cacheFrames(0, 0, -1, -1);
						background.releaseCaches();
					}
					animations[4].releaseCaches();
				}
				return false;
			}
			// Step 10 opens "/5" and marks the sprites the level needs; arena levels add their own
			// set.
			if (step == 10) {
				currentResource = "/5";
				openArchive("/5");
				markRequiredSprites(levelObjectData);
				if (levelKinds[currentLevel] == 4) {
					requiredSprites[47] = 1;
					requiredSprites[21] = 1;
					requiredSprites[45] = 1;
					requiredSprites[55] = 1;
					requiredSprites[7] = 1;
					requiredSprites[38] = 1;
				}
				if (requiredSprites[109] == 1) {
					requiredSprites[107] = 1;
				}
				return false;
			}
			// Steps 11 to 119 each build one sprite id, step - 11: step 40 builds sprite 29 if
			// needed.
			if (step > 10 && step < 120) {
				int id = step - 11;
				// Shared sprites are forced on for non-arena levels when missing, except id 4.
				if (id < 109 && levelKinds[currentLevel] != 4) {
					boolean shared = false;
					for (int k = 0; k < sharedSpriteIds.length; k++) {
						if (id == sharedSpriteIds[k]) {
							shared = true;
							break;
						}
					}
					if (shared && sprites[id] == null) {
						if (id == 4) {
							return false;
						}
						requiredSprites[id] = 1;
					}
				}
				if (levelKinds[currentLevel] == 4 && (id == 43 || id == 103)) {
					requiredSprites[id] = 0;
				}
				if (requiredSprites[id] == 1) {
					sprites[id] = buildSprite(id);
					// Sprite 54 becomes five scaled images (50 to 170 percent) and its frame data
					// is dropped.
					if (id == 54) {
						sprites[id].map.buildCacheFrames(0, 0, -1);
						Actor.shadeSteps = buildHeightTable(50, 200, 5);
						Actor.shadeFrames = scaleImages(sprites[54].map.frameImages[0][0][0], Actor.shadeSteps,
								Actor.shadeSteps);
						sprites[54].map.frameImages = null;
						sprites[54].map.rawData = null;
						sprites[54].map.releaseCaches();
					}
					// In arena levels frames 26 and 32 of sprite 30 become scaled image sets the
					// same way.
					if (id == 30 && levelKinds[currentLevel] == 4) {
						sprites[id].map.buildCacheFrames(0, 26, 26);
						Actor.shadeStepsB = buildHeightTable(50, 200, 5);
						Actor.shadeFramesB = scaleImages(sprites[30].map.frameImages[0][0][26], Actor.shadeStepsB,
								Actor.shadeStepsB);
						sprites[id].map.buildCacheFrames(0, 32, 32);
						Actor.shadeStepsC = buildHeightTable(50, 200, 5);
						Actor.shadeFramesC = scaleImages(sprites[30].map.frameImages[0][0][32], Actor.shadeStepsC,
								Actor.shadeStepsC);
						sprites[30].map.frameImages = null;
						sprites[30].map.rawData = null;
						sprites[30].map.releaseCaches();
						return false;
					}
				}
				return false;
			}
			if (step == 120) {
				return false;
			}
			// Step 121 opens "/6", and step 122 builds its entry 0 as sprite 109.
			if (step == 121) {
				currentResource = "/6";
				openArchive("/6");
				return false;
			}
			if (step > 121 && step < 123) {
				int entry = step - 122;
				int slot = entry + 109;
				if (requiredSprites[slot] == 1) {
					sprites[slot] = buildSprite(entry);
				}
				return false;
			}
			if (step == 123) {
				currentResource = "/5";
				openArchive("/5");
				return false;
			}
			// Step 124 builds sprite 43 outside arena levels.
			if (step == 124) {
				if (levelKinds[currentLevel] != 4) {
					sprites[43] = buildSprite(43);
				}
				return false;
			}
			if (step == 125) {
				return false;
			}
			if (step == 126) {
				currentResource = null;
				GraphicsUtil.closeArchive();
				return false;
			}
			// Step 127 sets module maps of sprites 42, 39, 3 and 109 from "/7" entries.
			if (step == 127) {
				openArchive("/7");
				if (sprites[42] != null) {
					for (int i = 9; i <= 11; i++) {
						sprites[42].setModuleMap(i - 9, GraphicsUtil.readEntry(i));
					}
				}
				if (sprites[39] != null) {
					for (int i = 7; i <= 8; i++) {
						sprites[39].setModuleMap(i - 7, GraphicsUtil.readEntry(i));
					}
				}
				if (sprites[3] != null) {
					for (int i = 0; i <= 1; i++) {
						sprites[3].setModuleMap(i, GraphicsUtil.readEntry(i));
					}
				}
				if (sprites[3] != null) {
					sprites[3].select(-1);
				}
				if (sprites[109] != null) {
					for (int i = 12; i <= 14; i++) {
						sprites[109].setModuleMap(i - 12, GraphicsUtil.readEntry(i));
					}
				}
				currentResource = null;
				GraphicsUtil.closeArchive();
				return false;
			}
			if (step == 128) {
				currentResource = null;
				GraphicsUtil.closeArchive();
				Actor.initEffects();
				return false;
			}
			// Step 130 spawns the objects; steps up to 130 return false and later ones true.
			if (step == 130) {
				spawnLevelObjects(false);
				return false;
			}
			if (step <= 130) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Frees everything a level loaded: scaled images, lighting, objects, cinematics, layers,
	 * sounds and sprites except the menu set, and resets camera and HUD state.
	 */
	private static void unloadLevel() {
		Actor.shadeFrames = null;
		Actor.shadeSteps = null;
		Actor.shadeFramesB = null;
		Actor.shadeStepsB = null;
		Actor.shadeFramesC = null;
		Actor.shadeStepsC = null;
		lightMap = null;
		gradientTable = null;
		lightBuffer = null;
		clearObjects();
		levelObjectData = null;
		activeEntity = null;
		Actor.resetStatics();
		cinematicTracks = null;
		cinematicIds = null;
		trackTimes = null;
		trackPositions = null;
		if (animations != null) {
			for (int i = 0; i < animations.length; i++) {
				animations[i] = null;
			}
		}
		for (int i = 0; i < 4; i++) {
			Menu.free(i);
		}
		stopSounds();
		borderFlash = 0;
		shakePower = 0;
		cursorY = 0;
		active = false;
		Actor.frozen = false;
		cachedImage = null;
		// sprites 25 to 28 and 36 stay loaded between levels
		for (int i = 0; i < 110; i++) {
			if (sprites[i] != null) {
				if (i != 25 && i != 27 && i != 28 && i != 36 && i != 26) {
					sprites[i] = null;
				}
			}
		}
		cameraTargetX = 0;
		cameraTargetY = 0;
		for (int i = 0; i < 1600; i++) {
			if (allObjects[i] != null) {
				allObjects[i].owner = null;
				allObjects[i] = null;
			}
		}
		Actor.checkpointX = -1;
		Actor.checkpointY = -1;
		endTimer = 0;
		coinAnim = null;
		portraitAnim = null;
		Actor.focus = null;
		for (int i = 0; i < cinematicActorCount; i++) {
			cinematicActors[i] = null;
		}
		cinematicActorCount = 0;
		Actor.checkpointId = 0;
		companion = null;
		player = null;
		borderFlashImage = null;
		System.gc();
	}

	/**
	 * Starts or restarts the current level, fresh or from the mid-level save: checkpoint, objects,
	 * player state, counters and upgrades, then camera and timers, and opens state 8.
	 */
	private static void startLevel(boolean fromSave) {
		if (levelKinds[currentLevel] == 4) {
			// Arena backdrop animation state is cleared.
			sprites[21].frameIndex = null;
			sprites[21].frameTicks = null;
		}
		if (!fromSave) {
			if (levelKinds[currentLevel] != 4) {
				inputBlockFrames = 2;
			}
			Actor.checkpointX = -1;
			Actor.checkpointY = -1;
			Actor.checkpointId = 0;
		} else {
			// A resume takes the checkpoint from Actor.saveData offsets 31, 33 and 35.
			Actor.checkpointX = readShort(Actor.saveData, 31);
			Actor.checkpointY = readShort(Actor.saveData, 33);
			Actor.checkpointId = readShort(Actor.saveData, 35);
		}
		Menu.reset(0);
		resetRenderState();
		clearObjects();
		short savedLevel = 0;
		// A resume whose saved level short is 0 spawns as a fresh start.
		if (fromSave && (savedLevel = readShort(Actor.saveData, 0)) == 0) {
			spawnLevelObjects(false);
		} else {
			spawnLevelObjects(fromSave);
		}
		if (!fromSave) {
			stopSounds();
			try {
				loadLevel(currentLevel);
			} catch (Exception e) {
			}
		}
		if (fromSave) {
			incrementCounter(1);
			// A real resume restores the player's position, energy and facing, and the counters;
			// time is saved in seconds.
			if (savedLevel != 0) {
				short x = readShort(Actor.saveData, 2);
				short y = readShort(Actor.saveData, 4);
				player.energy = readShort(Actor.saveData, 6);
				player.setPosition(x << 8, y << 8);
				player.speedY = 0;
				player.speedX = 0;
				player.setFacing(readShort(Actor.saveData, 10));
				if (levelKinds[currentLevel] != 4) {
					player.refreshState();
				}
				counters[0] = readShort(Actor.saveData, 12);
				counters[3] = readShort(Actor.saveData, 14);
				counters[2] = readShort(Actor.saveData, 24) * 1000;
				counters[5] = readShort(Actor.saveData, 29);
			} else {
				// Otherwise the counters reset but the restarts count (slot 1) stays.
				int keptStat = counters[1];
				resetCounters();
				counters[1] = keptStat;
				player.busy = false;
				Actor.checkpointId = 0;
			}
			// Upgrade levels come from offset 16 of Actor.saveData, where writeBytes places them.
			System.arraycopy(Actor.saveData, 16, checkBytes, 0, checkBytes.length);
		} else {
			// A fresh start resets cinematics and takes upgrade levels from the main save.
			resetCinematics();
			try {
				System.arraycopy(saveData, checkOffset, checkBytes, 0, checkBytes.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetCounters();
			writeShort(Actor.saveData, 0, (short) 0);
		}
		// resetGameState zeroes deathCount, so the saved value is read after it.
		resetGameState();
		deathCount = readShort(Actor.saveData, 22);
		active = false;
		Actor.frozen = false;
		resetInput();
		resetCamera();
		// The view is pinned to where resetCamera put it.
		setCameraTarget(cameraX, cameraY, 0, snapMode, snapPriority);
		requestReset();
		stopFocusOverlay();
		borderFlash = 0;
		shakePower = 0;
		cursorY = 0;
		endTimer = 0;
		letterboxTarget = 0;
		setState(8);
		// The clock starts after setState, so time counts from the first frame of play.
		resetTimers();
		Actor.hoverIndex = -1;
		Actor.lockIndex = -1;
		if (currentLevel == 0) {
			introShown = readShort(Actor.saveData, 29) == 1;
		}
	}

	private static void setAnchor(int x, int y) {
		Actor.anchorX = x;
		Actor.anchorY = y;
	}

    // ---------------------------------------------------------------
    //  Level setup / teardown
    // ---------------------------------------------------------------

    private static void resetGameState() {
        hideGauge();

        deathCount = 0;
        autoExit = false;

        // Start energy gains 50 per full three of the seed: seed 7 gives 400 + 50 * 2 = 500.
        startEnergy = 400 + 50 * (randomSeed / 3);
        player.energy = player.maxEnergy = startEnergy;

        difficulty2 = 0;
        Actor.frozen = false;
        Actor.controlsEnabled = true;

        introShown = currentLevel != 0;

        // Level 9 opens with a seven-step clearing fade; other levels start with no fade.
        if (currentLevel == 9) {
            screenFadeDone = false;
            screenFadeSteps = 3 * 2 + 1;
            screenFadeDirection = 1;
            fadeTicks = 0;
        } else {
            screenFadeDone = true;
            screenFadeDirection = 1;
            fadeTicks = 0;
        }

        if (levelKinds[currentLevel] != 4) {
            setAnchor(Layout.defaultOffsetX, Layout.defaultOffsetY);
        } else {
            setAnchor(Layout.altOffsetX, Layout.altOffsetY);
        }

        dialogOpen = false;
        fadeOut = false;

        Actor.levelCounter = 0;
        Actor.levelTimer = 0;
        Actor.levelTally = 0;
        Actor.levelTarget = null;
        Actor.levelTargetSet = false;
        hasBonus = false;

        animOffset = 0;

        Actor.selectedIndex = -1;

        skippingCinematics = false;

        savedMusic = -1;
        savedMusicLoops = -1;

        Menu.reset((0));

        for (int index = 0; index < objectCount; index++) {
            Actor actor;

            if ((actor = objects[index]) != null) {
                switch (actor.type) {
                    case 82:
                        actor.reset();
                        break;

                    case 84:
                        actor.rewind();
                        break;
                }
            }
        }
        finishAllCinematics();
    }

    // ---------------------------------------------------------------
    //  Resource archive
    // ---------------------------------------------------------------

    static void loadResource(String name) {
        currentResource = name;
        GraphicsUtil.openArchive(name);
    }

    static void releaseResource() {
        currentResource = null;
        GraphicsUtil.closeArchive();
    }

    // ---------------------------------------------------------------
    //  Level loading
    // ---------------------------------------------------------------

    private static void loadLevel(int level) {
        loadResource(resourcePaths[level]);

        boolean isArenaLevel = levelKinds[currentLevel] == 4;

        if (!isArenaLevel) {
            Menu.init(GraphicsUtil.viewWidth, GraphicsUtil.viewHeight, 18, 18);

            byte[] data2 = GraphicsUtil.readEntry(2);
            byte[] data3 = GraphicsUtil.readEntry(3);
            byte[] data4 = GraphicsUtil.readEntry(4);
            Menu.setLayer(0, data2, data3, data4, animations[0], false, 16, 0, 0);

            byte[] data5 = GraphicsUtil.readEntry(5);
            byte[] data6 = GraphicsUtil.readEntry(6);
            byte[] data7 = GraphicsUtil.readEntry(7);
            Menu.setLayer(1, data5, data6, data7, animations[1], false, 16, 0, 0);

            if (hasExtraLayer() || currentLevel == 3) {
                byte[] data8 = GraphicsUtil.readEntry(8);
                byte[] data9 = GraphicsUtil.readEntry(9);
                byte[] data10 = GraphicsUtil.readEntry(10);
                Menu.setLayer(3, data8, data9, data10, animations[3], false, 16, 0, 0);
            }
        }

        byte[] header = GraphicsUtil.readEntry(11);
        mapCols = GraphicsUtil.readWord(header, 0);
        mapRows = GraphicsUtil.readWord(header, 2);
        // Tiles are 18 pixels, so 60 columns make a level 1,080 pixels wide.
        levelWidth = mapCols * 18;
        levelHeight = mapRows * 18;

        tileMap = GraphicsUtil.readEntry(12);
        currentResource = null;

        GraphicsUtil.closeArchive();

        for (int k = 0; k < tileMap.length; k++) {
            // Tile value 255 is stored as 0.
            if (tileMap[k] == (byte) 255) {
                tileMap[k] = 0;
            }
        }

        tileChangeTop = -1;
    }

    private static void clearTileData() {
        pageData[0] = null;
        pageData[1] = null;
        pageMeta[0] = null;
        pageMeta[1] = null;
        tileMap = null;
    }

    /**
     * Tile at a map cell. Outside the columns or below the rows gives 20; arena levels treat rows
     * above as 0 and wrap rows by tileRows (row 15 with 13 rows reads row 2); others give 20 above
     * the top.
     */
    public static int getTile(int x, int y) {
        if (x < 0 || x >= mapCols || y >= mapRows) {
            return (20);
        }

        if (levelKinds[currentLevel] == 4) {
            if (y < 0) {
                return 0;
            }

            int row = y % tileRows;
            return tileMap[x + row * mapCols];
        }

        if (y < 0) {
            return (20);
        }

        return tileMap[x + y * mapCols];
    }

    /**
     * Builds a Sprite2 for an id from the open archive, choosing palette mask, alpha and cache
     * flags by id, archive, level kind and state. Some ids get special loading or palette work.
     */
    private static Sprite2 buildSprite
            (int id) {
        int paletteMask = 1;
        int alphaMode = 0;
        int alpha = 255;
        int originalId = id;

        // Entries of "/6" are sprite ids from 109, matching the slot loadStep 122 fills.
        if (currentResource == "/6") {
            id += 109;
        }

        Sprite anim;
        Sprite2 sprite = new Sprite2();
        boolean needCache = false;
        int keepCaches = 0;
        boolean autoCache = false;

        if (currentResource != "/4") {
            for (int idx = 0; idx < cachedSpriteIds.length && !needCache; idx++) {
                if (cachedSpriteIds[idx] == id) {
                    needCache = true;
                }
            }

            for (int idx = 0; idx < keepCacheSpriteIds.length && keepCaches == 0; idx++) {
                if (keepCacheSpriteIds[idx] == id) {
                    keepCaches = 1;
                }
            }

            for (int idx = 0; idx < autoCacheSpriteIds.length && !autoCache; idx++) {
                if (autoCacheSpriteIds[idx] == id) {
                    autoCache = true;
                }
            }
        } else {
            // In "/4" everything caches, except ids 8 to 10 and 1 to 6, which keep their caches.
            needCache = true;

            if (currentResource == "/4" && (id == 8 || id == 9 || id == 10)) {
                needCache = false;
                keepCaches = 1;

            } else if (id > 0 && id <= 6) {
                needCache = false;
                keepCaches = 1;

            } else {
                autoCache = true;
            }
        }

        if (id == 25 || id == 28) {
            needCache = true;
            autoCache = false;
        }

        // During the intro of an arena level, these ids cache frames and the rest use the cache
        // flag.
        if (levelKinds[currentLevel] == 4 && gameState == 9) {
            if (id == 21 || id == 45 || id == 49 || id == 20 || id == 19 || id == 54
                    || id == 84 || id == 7 || id == 55) {

                needCache = true;
                autoCache = false;
            } else {
                if (id == 19) {
                    needCache = true;
                }

                autoCache = true;
            }
        }

        if (id == 30 || id == 69 || id == 8 || id == 58 || id == 39 || id == 92 || id == 41 || id == 20) {
            paletteMask = -1;
        }

        if (id == 103 || id == 26) {
            paletteMask = 7;
        }

        if (id == 21 && currentLevel == 6) {
            paletteMask = 4;
        }

        if (id == 107) {
            paletteMask = 3;
        }

        if (id == 109) {
            paletteMask = 1;
            needCache = true;
            keepCaches = 1;
        }

        // Outside "/4" sprite 4 gets alpha 178 and sprite 8 alpha 102.
        if (currentResource != "/4" && (id == 8 || id == 4)) {
            alphaMode = 1;
            alpha = 178;

            if (id == 8) {
                alpha = 102;
            }
        } else

        if (levelKinds[currentLevel] == 4 && gameState == 9) {
            if (id == 55) {
                alphaMode = 2;
            } else

            if (id == 84) {
                paletteMask = 3;
                alphaMode = 2;
            }
        }

        if (currentResource != "/4" && (id == 51 || id == 50)) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);
            needCache = true;

        } else if (currentResource != "/4" && id == 30) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            for (int pal = 0; pal < anim.paletteCount; pal++) {
                if (pal != anim.paletteCount - 1) {
                    anim.cacheFrames(pal, 0, -1, -1);
                }
            }
            anim.releaseCaches();
            needCache = true;

            if (id == 30) {
                for (int pal = 0; pal < anim.getPaletteCount() - 1; pal++) {
                    anim.cacheFrames(pal, 0, -1, -1);
                }
            }
        } else if (currentResource != "/4" && id == 3) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            for (int pal = 0; pal <= 0; pal++) {
                anim.cacheFrames(pal, 0, -1, -1);
            }
        } else if (id == 43) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            // Palette 0 pixels of colour 0xc6a274 get alpha 0x80.
            int keyColor = 0xc6a274;

            if (anim.palettes != null) {
                int[] pixels = anim.palettes[0][0];

                for (int p = 0; p < pixels.length; p++) {
                    if ((pixels[p] & 0x00FFFFFF) == keyColor) {
                        pixels[p] = 0x80000000 | (pixels[p] & 0x00FFFFFF);
                    }
                }
            }
        } else if (id == 103 || id == 16) {
            anim = new Sprite();

            try {
                anim.load(GraphicsUtil.readEntry(id), 0);

                // Each later palette takes palette 0's alpha, then palette 0 is put back from the
                // temp copy.
                int[] tempPixels = Sprite.tempPixels;
                int[][] palettes = anim.palettes[0];
                int[] palette = palettes[0];
                System.arraycopy(palette, 0, tempPixels, 0, palette.length);

                for (int pal = 1; pal < anim.paletteCount; pal++) {
                    anim.setPaletteAlphaFrom(0, pal);
                    anim.copyPalette(0, pal);
                    System.arraycopy(tempPixels, 0, palettes[0], 0, palette.length);
                }

                if (id == 16) {
                    for (int pal = 1; pal < anim.getPaletteCount(); pal++) {
                        anim.cacheFrames(pal, 0, -1, -1);
                    }
                }
            } catch (Exception e) {
                anim = null;
            }
        } else if (id == 101) {
            anim = new Sprite();
            anim.load(GraphicsUtil.readEntry(id), 0);

            for (int pal = 0; pal < anim.getPaletteCount() - 1; pal++) {
                anim.cacheFrames(pal, 0, -1, -1);
            }
            anim.releaseCaches();

        } else if ((id == 21 || id == 19) && levelKinds[currentLevel] == 3) {

            anim = loadSpriteFull(originalId, 2, alphaMode, alpha, needCache, needCache && (keepCaches == 0), autoCache);
            anim.setPalette(1);

        } else if (!(id != 5 && id != 17 && id != 42 && id != 41 || 9 != gameState)) {

            anim = loadSpriteFull(originalId, paletteMask, alphaMode, alpha, needCache, needCache && (keepCaches == 0), autoCache);

            if (Actor.trimFrames) {
                if (id == 17) {
                    anim.clearModuleSize(30);
                }

                if (id == 5) {
                    for (int pal = 0; pal <= 20; pal++) {
                        anim.clearModuleSize(pal);
                    }
                    for (int pal = 25; pal <= 40; pal++) {
                        anim.clearModuleSize(pal);
                    }
                }

                if (id == 42) {
                    anim.clearModuleSize(256);
                    anim.clearModuleSize(257);
                }

                if (id == 41) {
                    anim.clearModuleSize(121);
                    anim.clearModuleSize(122);
                    anim.clearModuleSize(123);
                }
            }
        } else {
            anim = loadSpriteFull(originalId, paletteMask, alphaMode, alpha, needCache, needCache && (keepCaches == 0), autoCache);
        }

        if (anim == null) {
            return (null);
        }

        sprite.map = anim;

        if (id == 21 && currentLevel == 6) {
            sprite.setPalette(2);
        }

        if (currentResource == "/4") {
            if (id == 8 || id == 9 || id == 10) {
                anim.cacheFrames(0, 0, -1, -1);
                anim.releaseCaches();
            }
        } else

        if (id == 15 || id == 27 || id == 60) {
            anim.setPaletteAlphaLast(0);
        }

        // Sprites loaded without caching use cached palettes, except encoding -23198.
        if (!needCache && !autoCache && anim.encodingFormat != -23198) {
            anim.setPaletteCached(true);
        }

        // Sprites 26 and 13 cache the frame ranges listed for the level.
        if (id == 26 || id == 13) {
            for (int entry = 0; entry < cacheFrameTable[currentLevel].length; entry += 4) {
                if (id == cacheFrameTable[currentLevel][entry]) {

                    int paletteIndex = cacheFrameTable[currentLevel][entry + 3];
                    sprite.map.buildCacheFrames(paletteIndex, cacheFrameTable[currentLevel][entry + 1], cacheFrameTable[currentLevel][entry + 2]);
                }
            }
        }

        return (sprite);
    }

    public static Sprite2 getSprite(int index) {
        return (sprites[index]);
    }

    // ---------------------------------------------------------------
    //  Strings
    // ---------------------------------------------------------------

    private static void loadStringTable(int index) {
        GraphicsUtil.prepareTable(index);
        GraphicsUtil.openArchive("/18");
        GraphicsUtil.selectEntry(index);

        if (GraphicsUtil.tableIds == null) {
            GraphicsUtil.tableIds = new int[32];

            for (int k = 0; k < 32; k++) {
                GraphicsUtil.tableIds[(k)] = (-1);
            }

            GraphicsUtil.tableData = new byte[32][];
            GraphicsUtil.tableOffsets = new int[32][];
            GraphicsUtil.tableSizes = new int[32];
            GraphicsUtil.tableStrings = new String[32][];
        }

        // In buffered mode the entry is read whole first, otherwise the table is read from the
        // open stream.
        if (GraphicsUtil.bufferedMode) {
            GraphicsUtil.tableIds[index] = GraphicsUtil.loadTable(new ByteArrayInputStream(GraphicsUtil.readEntry(index)));
        } else {
            GraphicsUtil.tableIds[index] = GraphicsUtil.loadTable(GraphicsUtil.archiveStream);
        }

        GraphicsUtil.closeArchive();
        GraphicsUtil.activateTable(GraphicsUtil.tableIds[index]);
    }

    /**
     * The group goes into bits from 10 up with OR: group 0, id 46 gives 46, while ids such as
     * 11265 already carry their group bits and stay the same.
     */
    static String getMessage(int group, int id) {
        return GraphicsUtil.getString(group << 10 | id);
    }

    /**
     * Formats a number in the style for the loaded language code; unknown codes and "EN" use style
     * 0.
     */
    private static String formatNumber(int value) {
        if (!languageCode.equals("EN")) {
            if (languageCode.equals("DE")) {
                return GraphicsUtil.getLocalized(value, 1);
            }

            if (languageCode.equals("IT")) {
                return GraphicsUtil.getLocalized(value, 3);
            }

            if (languageCode.equals("ES") || languageCode.equals("SP")) {
                return GraphicsUtil.getLocalized(value, 4);
            }

            if (languageCode.equals("FR")) {
                return GraphicsUtil.getLocalized(value, 2);
            }

            if (languageCode.equals("PT")) {
                return GraphicsUtil.getLocalized(value, 6);
            }

            if (languageCode.equals("PL")) {
                return GraphicsUtil.getLocalized(value, 12);
            }

            if (languageCode.equals("BR") || languageCode.equals("PT-BR")) {
                return GraphicsUtil.getLocalized(value, 5);
            }

            if (languageCode.equals("RU")) {
                return GraphicsUtil.getLocalized(value, 10);
            }

            if (languageCode.equals("TR")) {
                return GraphicsUtil.getLocalized(value, 11);
            }

            if (languageCode.equals("CZ")) {
                return GraphicsUtil.getLocalized(value, 13);
            }

            if (languageCode.equals("CN")) {
                return GraphicsUtil.getLocalized(value, 8);
            }
        }

        return GraphicsUtil.getLocalized(value, 0);
    }

    // ---------------------------------------------------------------
    //  Byte buffer helpers (little-endian)
    // ---------------------------------------------------------------

    static int writeByte(byte[] buffer, int pos, int value) {
        // Little-endian writers return the position after the written bytes.
        buffer[pos++] = (byte) value;
        return pos;
    }

    static int writeShort(byte[] buffer, int pos, short value) {
        buffer[pos++] = (byte) value;
        buffer[pos++] = (byte) (value >>> 8);
        return pos;
    }

    static int writeInt(byte[] buffer, int pos, int value) {
        buffer[pos++] = (byte) value;
        buffer[pos++] = (byte) (value >>> 8);
        buffer[pos++] = (byte) (value >>> 16);
        buffer[pos++] = (byte) (value >>> 24);
        return pos;
    }

    // Always copies to offset 16; pos is not used.
    static int writeBytes(byte[] buffer, int pos, byte[] data) {
        System.arraycopy(data, 0, buffer, 16, data.length);
        return 16 + data.length;
    }

    static short readShort(byte[] buffer, int pos) {
        // Returns a signed short, so stored values above 32767 read back negative.
        return (short) ((buffer[pos++] & 0xFF) | (buffer[pos] & 0xFF) << 8);
    }

    static int readInt(byte[] buffer, int pos) {
        return (buffer[pos++] & 0xFF) | (buffer[pos++] & 0xFF) << 8 | (buffer[pos++] & 0xFF) << 16 | (buffer[pos] & 0xFF) << 24;
    }

    /**
     * Label of a menu row, looked up from its id.
     */
    private static String getStringAt(int page, int row) {
        return getMessage(0, menuItems[page][row]);
    }

    /**
     * True for rows that a page hides: unavailable content, item 35 while the first level is
     * unfinished, blood options when blood is off, and erase when dirty.
     */
    private static boolean isBlockedTile(int page, int row) {
        if (page == 2) {
            return false;
        }

        if (page == 0 || page == 3) {
            if ((!Features.isPrimaryEnabled() && menuItems[page][row] == 28)
                    || (!Features.isSecondaryEnabled() && menuItems[page][row] == 155)) {
                return true;
            }

            if (!isRestricted()) {
                byte[] saveBytes = saveData;
                int btnIndex = buttonWidth;
                byte[] bytes = saveBytes;

                if (saveBytes[btnIndex] == 0 && menuItems[page][row] == 35) {
                    return true;
                }
            }
        }

        if (menuItems[page][row] == 145 && noBlood) {
            return true;
        }

        if (page == 5 || page == 6) {
            if (menuItems[page][row] == 145 && noBlood) {
                return true;
            }

            if (menuItems[page][row] == 81 && dirty) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws a page's title over a banner frame, scrolling it when too wide.
     */
    static void drawPageTitle(int page) {
        if (pageTitleIds[page] != -1) {
            font.setPalette((0x1));

            font.measureText(getMessage(0, pageTitleIds[page]));
            sprites[27].drawAt(screenGraphics, (0x2), (0), Layout.screenWidth / 2, 63, 0, (0), (0));


            drawFittedText(font, screenGraphics, getMessage(0, pageTitleIds[page]), Layout.screenWidth / 2, 63, 3, 43, 90, true);
        }
    }

    /**
     * Draws a menu page: the level list with the selected level, its name and lock state and
     * neighbouring numbers, or the rows from menuScroll without blocked ones, then the page's soft
     * keys.
     */
    static void drawMenu(int page, int x, int top, int height, int rows) {
        visibleRows = rows;
        int length = page == 2 ? listLength : menuItems[page].length;
        // Main pages drop their last row unless the lite version is on.
        if ((page == 0 || page == 3) && !LoadProgress.isLiteVersion()) {
            length--;
        }
        int min = Math.min(length, visibleRows);
        // Rows are centred in the area: top 40, height 120 and four rows give a first row at 40 +
        // 60 - 36 + 9 = 73.
        int firstRowY = (top + (height / 2) - ((min * 18) / 2)) + 9;
        if (page == 2) {
            int selectedY = top + (height / 2) - 24;
            int spaceAbove = selectedY - top;
            int spaceBelow = (top + height) - (selectedY + 48);
            // number of neighbouring entries that fit above and below the highlighted one
            int rowsAbove = menuSelection < spaceAbove / 18 ? menuSelection : spaceAbove / 18;
            // Neighbours are limited both by the entries that exist and by the room left.
            int rowsBelow = (listLength - menuSelection) - 1 < spaceBelow / 18 ? (listLength - menuSelection) - 1 : spaceBelow / 18;
            drawCursor(Layout.screenWidth / 2, selectedY + 9, 0);
            String str = new StringBuffer().append(getStringAt(page, 0)).append(" ").append(menuSelection + 1).toString();
            font.setPalette(1);
            font.drawText(screenGraphics, str, x, selectedY + 9, 3);
            drawGradient((Layout.screenWidth / 2) - (Layout.fullWidth / 2), selectedY + 18, Layout.fullWidth / 2, 30, 0, -1442840576, 0);
            drawGradient(Layout.screenWidth / 2, selectedY + 18, Layout.fullWidth / 2, 30, -1442840576, 0, 0);
            smallFont.setPalette(1);
            smallFont.drawText(screenGraphics, getMessage(2, levelNameIds[levelOrder[menuSelection]]), Layout.screenWidth / 2, (selectedY + 18) + 7, 3);
            smallFont.setPalette(2);
            if (menuSelection == levelsPerMode - 1) {
                // The last position reads its lock state from saveData[9 + mode], the others from
                // the furthest position: message 83 when reached, 84 otherwise.
                smallFont.drawText(screenGraphics, getMessage(0, 83 + (menuSelection > saveData[9 + currentMode] ? 1 : 0)), Layout.screenWidth / 2, selectedY + 18 + 15 + 7, 3);
            } else {
                smallFont.drawText(screenGraphics, getMessage(0, 83 + (menuSelection < saveData[6 + currentMode] ? 0 : 1)), Layout.screenWidth / 2, selectedY + 18 + 15 + 7, 3);
            }
            smallFont.setPalette(1);
            int nextAbove = menuSelection - 1;
            while (true) {
                int rowAbove = nextAbove;
                if (rowsAbove <= 0) {
                    break;
                }
                String str2 = new StringBuffer().append(getStringAt(page, 0)).append(" ").append(rowAbove + 1).toString();
                font.setPalette(0);
                font.drawText(screenGraphics, str2, x, (selectedY - (18 * (menuSelection - rowAbove))) + 6, 3);
                rowsAbove--;
                nextAbove = rowAbove - 1;
            }
            int nextBelow = menuSelection + 1;
            while (true) {
                int rowBelow = nextBelow;
                if (rowsBelow <= 0) {
                    break;
                }
                String str3 = new StringBuffer().append(getStringAt(page, 0)).append(" ").append(rowBelow + 1).toString();
                font.setPalette(0);
                font.drawText(screenGraphics, str3, x, selectedY + 48 + (10 * (rowBelow - menuSelection)), 3);
                rowsBelow--;
                nextBelow = rowBelow + 1;
            }
            GraphicsUtil.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            if (listLength > 1) {
                sprites[26].drawAt(screenGraphics, 7, subState % sprites[26].frameCount(7), Layout.screenWidth / 2, 101, 0, 0, 0);
                sprites[26].drawAt(screenGraphics, 8, subState % sprites[26].frameCount(8), Layout.screenWidth / 2, 185, 0, 0, 0);
            }
        } else {
            int drawnRows = 0;
            int lastShownSlot = -1;
            int row = menuScroll;
            // Blocked rows do not take a slot, so lastShownSlot counts only drawn rows.
            while (row < menuItems[page].length && lastShownSlot < min - 1) {
                lastVisibleRow = row;
                lastShownSlot++;
                if (isBlockedTile(page, row)) {
                    lastShownSlot--;
                } else {
                    if (menuSelection == row) {
                        int i49 = drawnRows * 18;
                        drawCursor(x, firstRowY + i49, 0);
                    }
                    String label = getStringAt(page, row);
                    if (LoadProgress.isLiteVersion() && menuItems[page][row] == 28) {
                        label = getMessage(0, 91);
                    }
                    if (((page != 0 && page != 3) || !LoadProgress.isLiteVersion() || menuItems[page][row] != 28)
                            && (!LoadProgress.isExtraLocked() || menuItems[page][row] != 155)) {
                        if (page == 4) {
                            font.setPalette(menuSelection == row ? 1 : 0);
                        } else if ((page == 0 || page == 3) && !isRestricted() && saveData[buttonWidth] == 0 && menuItems[page][row] == 35) {
                            font.setPalette(0);
                        } else if (menuItems[page][row] != 5) {
                            Sprite sprite3 = font;
                            int selectedPalette = 0;
                            if (menuSelection == row) {
                                selectedPalette = 1;
                            }
                            sprite3.setPalette(selectedPalette);
                        } else {
                            font.setPalette(0);
                        }
                    } else {
                        font.setPalette(2);
                        if (isSaveEmpty(0) && menuItems[page][row] == 28 && subState % 10 < 5) {
                            int width = (Layout.screenWidth - backImage.getWidth()) - 2;
                            int badgeY = (drawnRows * 18) + firstRowY - (font.getRowHeight() / 2);
                            GraphicsUtil.setClip(screenGraphics, width, badgeY, 60, 40);
                            screenGraphics.drawImage(backImage, width, badgeY, 0);
                        }
                    }
                    // Toggle items get ": " and message 22 or 23 added.
                    if (menuItems[page][row] == 24) {
                        label = new StringBuffer().append(label).append(": ").append(soundEnabled ? getMessage(0, 22) : getMessage(0, 23)).toString();
                    } else if (menuItems[page][row] == 149) {
                        label = new StringBuffer().append(label).append(": ").append(musicEnabled ? getMessage(0, 22) : getMessage(0, 23)).toString();
                    } else if (menuItems[page][row] == 88) {
                        label = new StringBuffer().append(label).append(": ").append(isTutorialOn ? getMessage(0, 22) : getMessage(0, 23)).toString();
                    } else if (menuItems[page][row] == 145) {
                        if (!noBlood) {
                            label = new StringBuffer().append(label).append(": ").append(!Actor.bloodDisabled ? getMessage(0, 22) : getMessage(0, 23)).toString();
                        }
                    } else if (menuItems[page][row] == 81) {
                        // Item 81 refreshes dirty from the saved next position of mode 0.
                        if (dirty) {
                            if (saveData[12] <= 0) {
                                dirty = true;
                            } else {
                                dirty = false;
                            }
                        } else {
                            dirty = false;
                        }
                    }
                    int selected = 0;
                    if (menuSelection == row) {
                        selected = 1;
                    }
                    drawFittedText(font, screenGraphics, label, x, (drawnRows * 18) + firstRowY, 3, 0, 0, selected == 1);
                    drawnRows++;
                }
                row++;
            }
            int arrowSpan = 18 * (lastShownSlot + 2);
            if (!confirmOpen) {
                drawArrows(0, true, false, x, firstRowY - 18 + (arrowSpan / 2), Layout.screenWidth, arrowSpan);
            }
        }
        GraphicsUtil.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
        int leftKey;
        int rightKey;
        // A locked mode on page 4 shows its lock text and hides the left key.
        if (page == 4) {
            if (menuSelection > 0) {
                if (saveData[4 + menuSelection - 1] == 0 && !cheatMode) {
                    drawTitle(getMessage(0, 33 + menuSelection - 1), Layout.screenWidth >> 1, Layout.titleY);
                    leftKey = -1;
                    rightKey = 2;
                } else {
                    leftKey = 0;
                    rightKey = 2;
                }
            } else {
                leftKey = 0;
                rightKey = 2;
            }
        } else if (page == 2) {
            leftKey = 0;
            rightKey = 2;
        } else if (page != 5 && page != 6 && page != 9) {
            if (page == 1) {
                if (menuSelection != 0) {
                    leftKey = 0;
                    rightKey = 2;
                } else {
                    leftKey = 0;
                    rightKey = -1;
                }
            } else {
                leftKey = 0;
                if (page == 8 || page == 1 || page == 7 || page == 5 || page == 6) {
                    rightKey = 2;
                } else {
                    rightKey = -1;
                }
            }
        } else {
            leftKey = 0;
            rightKey = 2;
        }
        drawSoftKeys(leftKey, rightKey);
    }

    /**
     * Draws wrapped text centred in a highlight bar above y; the height is negative, so two lines
     * at row height 10 give -33.
     */
    public static void drawTitle(String text, int x, int y) {
        short[] lines = smallFont.wrapText(text, Layout.screenWidth - 5, Layout.screenHeight);
        int height = -((lines[0] + 1) * (smallFont.getRowHeight() + 1));
        drawHighlightBar(y, height);
        smallFont.setPalette(1);
        smallFont.drawWrappedLines(screenGraphics, text, lines, x, y + (height / 2), 0, -1, 3);
    }

    /**
     * Moves the selection by key. Pages 0, 2 and 3 wrap and skip blocked rows while keeping the
     * scroll window in range; others clamp and step over one blocked row.
     */
    private static void moveSelection(int count) {
        if (count <= 0) {
            return;
        }
        if (itemAnimating && (menuPage == 0 || menuPage == 3)) {
            return;
        }
        if (wasPressed(16388)) {
            if (menuPage != 0 && menuPage != 2 && menuPage != 3) {
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = 0;
                } else {
                    playOnChannel(1, 32, 1);
                }
                if (isBlockedTile(menuPage, menuSelection)) {
                    menuSelection--;
                    return;
                }
                return;
            }
            // wrapping menus: step up, skip blocked entries and keep the scroll window in range
            while (true) {
                // Wrapping back: from 0 of 4 rows the cursor goes to 3.
                menuSelection = (menuSelection - 1 + count) % count;
                if (menuSelection < menuScroll) {
                    menuScroll--;
                }
                // Reaching the last row scrolls the window to the end, less one row per blocked
                // row inside it.
                if (menuSelection == count - 1) {
                    menuScroll = Math.max(count - visibleRows, 0);
                    int row = count - 1;
                    while (row >= menuScroll) {
                        if (isBlockedTile(menuPage, row)) {
                            menuScroll--;
                            if (menuScroll < 0) {
                                menuScroll = 0;
                            }
                        }
                        row--;
                    }
                }
                if (!isBlockedTile(menuPage, menuSelection)) {
                    if (menuPage != 2 || count != 1) {
                        playOnChannel(1, 32, 1);
                        return;
                    }
                    return;
                }
            }
        } else if (wasPressed(33024)) {
            if (menuPage != 0 && menuPage != 2 && menuPage != 3) {
                menuSelection++;
                // Other pages stop at the last row drawn.
                if (menuSelection > lastVisibleRow) {
                    menuSelection = lastVisibleRow;
                } else {
                    playOnChannel(1, 32, 1);
                }
                if (isBlockedTile(menuPage, menuSelection)) {
                    menuSelection++;
                    return;
                }
                return;
            }
            if (menuSelection + 1 > lastVisibleRow) {
                menuScroll++;
            }
            while (true) {
                menuSelection = (menuSelection + 1) % count;
                if (menuSelection == 0) {
                    menuScroll = 0;
                }
                while (isBlockedTile(menuPage, menuScroll)) {
                    menuScroll++;
                }
                if (!isBlockedTile(menuPage, menuSelection)) {
                    if (menuPage != 2 || count != 1) {
                        playOnChannel(1, 32, 1);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Draws cursor frame 1 of sprite 27; the last parameter is not read.
     */
    private static void drawCursor(int x, int y, int i3) {
        sprites[27].drawAt(screenGraphics, 1, 0, x, y, 0, 0, 0);
    }

    /**
     * True with cheatMode or once mode 1 is unlocked.
     */
    private static boolean isRestricted() {
        if (cheatMode || saveData[4] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sums the main font's character widths.
     */
    private static int textWidth(String text) {
        int i = 0;
        for (int i2 = 0; i2 < text.length(); i2++) {
            i += font.getCharWidth(text.charAt(i2));
        }
        return i;
    }

    /**
     * Only style 1 draws; right and bottom arrows mirror the left and top ones around the screen,
     * and a pressed direction shows frame 1.
     */
    private static void drawArrows(int style, boolean showVertical, boolean showHorizontal, int midX, int midY, int width, int height) {
        int leftX = midX - (width / 2);
        int topY = midY - (height / 2);
        switch (style) {
            case 1:
                if (showHorizontal) {
                    if (hasLeftArrow) {
                        if (wasPressed(4112) || isPressed(4112)) {
                            arrowSprite.drawShifted(screenGraphics, 1, leftX, midY, 0, 0, 0);
                        } else {
                            arrowSprite.drawShifted(screenGraphics, 0, leftX, midY, 0, 0, 0);
                        }
                    }
                    if (hasRightArrow) {
                        if (wasPressed(8256) || isPressed(8256)) {
                            arrowSprite.drawShifted(screenGraphics, 1, Layout.screenWidth - leftX, midY, 1, 0, 0);
                        } else {
                            arrowSprite.drawShifted(screenGraphics, 0, Layout.screenWidth - leftX, midY, 1, 0, 0);
                        }
                    }
                }
                if (!showVertical) {
                    return;
                }
                if (hasUpArrow) {
                    if (wasPressed(16388) || isPressed(16388)) {
                        arrowSprite.drawShifted(screenGraphics, 1, midX, topY, 4, 0, 0);
                    } else {
                        arrowSprite.drawShifted(screenGraphics, 0, midX, topY, 4, 0, 0);
                    }
                }
                if (hasDownArrow) {
                    if (wasPressed(33024) || isPressed(33024)) {
                        arrowSprite.drawShifted(screenGraphics, 1, midX, Layout.screenHeight - topY, 7, 0, 0);
                        return;
                    } else {
                        arrowSprite.drawShifted(screenGraphics, 0, midX, Layout.screenHeight - topY, 7, 0, 0);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    // Splits the cinematics table into per-track byte blocks; each block gets its
    // key-frame offset appended as two trailing bytes.
    private static void loadCinematics(byte[] data) {
        if (data == null) {
            return;
        }
        // Layout: a count byte; per cinematic an id short, a track count byte and two skipped
        // bytes; per track a type byte, a skipped byte, an object id for types 2 and 3, a
        // key-frame count, then key frames of time short, command count byte and commands.
        int pos = 1;
        short cinematicCount = (short) data[0];
        cinematicTracks = new byte[cinematicCount][][];
        cinematicIds = new short[cinematicCount];
        trackPositions = new int[cinematicCount][];
        for (int i2 = 0; i2 < cinematicCount; i2++) {
            cinematicIds[i2] = (short) ((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
            pos += 2;
            byte trackCount = data[pos++];
            pos += 2;
            cinematicTracks[i2] = new byte[trackCount][];
            trackPositions[i2] = new int[trackCount];
            for (int i4 = 0; i4 < trackCount; i4++) {
                int trackStart = pos;
                byte trackType = data[pos++];
                pos++;
                switch (trackType) {
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                }
                short keyFrameCount = (short) ((data[pos] & 255) + ((data[pos + 1] & 255) << 8));
                pos += 2;
                int keyFramesStart = pos;
                for (int i11 = 0; i11 < keyFrameCount; i11++) {
                    pos += 2;
                    byte commandCount = data[pos++];
                    for (int i15 = 0; i15 < commandCount; i15++) {
                        int opcode = data[pos++] & 255;
                        // Opcodes 100 and up take their length from commandLengths; lower ones
                        // have fixed sizes.
                        if (opcode >= 100) {
                            pos += commandLength(opcode);
                        } else {
                            switch (opcode) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    pos += 2;
                                    pos += 2;
                                    break;
                                case 13:
                                    pos += 5;
                                    break;
                                case 22:
                                    pos += 2;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 25:
                                    pos += 2;
                                    break;
                                case 32:
                                case 42:
                                    pos++;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // Opcodes 34 to 36 carry an object id and one to three shorts:
                                    // 34 is 4 bytes, 35 is 6 and 36 is 8.
                                    pos += ((((opcode - 34) % 3) + 1) << 1) + 2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    // Opcodes 37 to 39 carry one to three shorts: 2, 4 or 6 bytes.
                                    pos += ((opcode - 34) % 3) + 1 << 1;
                                    break;
                            }
                        }
                    }
                }
                int trackLength = pos - trackStart;
                cinematicTracks[i2][i4] = new byte[trackLength + 2];
                // The first key frame's offset inside the track is its header size; a type 2 track
                // has 6 header bytes.
                trackPositions[i2][i4] = keyFramesStart - trackStart;
                System.arraycopy(data, trackStart, cinematicTracks[i2][i4], 0, trackLength);
                cinematicTracks[i2][i4][trackLength] = (byte) trackPositions[i2][i4];
                cinematicTracks[i2][i4][trackLength + 1] = (byte) (trackPositions[i2][i4] >> 8);
            }
        }
        trackTimes = new short[cinematicCount];
        resetCinematics();
    }

    /**
     * Marks every cinematic idle and sets each track's read position from its two trailing bytes.
     */
    public static void resetCinematics() {
        isBossDead = false;
        currentCinematic = -1;
        if (trackTimes != null) {
            for (int i = 0; i < trackTimes.length; i++) {
                trackTimes[i] = -1;
            }
        }
        if (cinematicIds != null) {
            for (int i2 = 0; i2 < cinematicIds.length; i2++) {
                byte[][] tracks = cinematicTracks[i2];
                for (int i3 = 0; i3 < tracks.length; i3++) {
                    // key-frame offset stored in the two trailing bytes of the track
                    byte[] track = tracks[i3];
                    trackPositions[i2][i3] = (track[track.length - 2] & 255) + ((track[track.length - 1] << 8) & 255);
                }
            }
        }
    }

    public static boolean isCinematicActor(Actor actor) {
        for (int i = 0; i < cinematicActorCount; i++) {
            if (actor == cinematicActors[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays a cinematic without the skip option.
     */
    public static void playCinematic(int index) {
        startCinematic(index, false, false);
    }

    public static void playCinematicOnce(int index, boolean skippable) {
        startCinematic(index, skippable, skippable);
    }

    /**
     * Starts cinematic index; z and z2 make it skippable with bars. While actors are busy the
     * request waits in pendingCinematic.
     */
    public static void startCinematic(int index, boolean z, boolean z2) {
        if (index < 0) {
            return;
        }
        if (autoExit) {
            return;
        }
        if (isAnyActorBusy()) {
            pendingCinematic = index;
            isRankUp = z;
            isCombo = z2;
            return;
        }
        finished = false;
        hasSkipButton = z || z2;
        if (cutsceneMode) {
            active = true;
            resetInput();
        }
        if (z || z2) {
            letterboxTarget = 20;
        }
        // A frame count of 0 marks it running.
        trackTimes[index] = 0;
        // Starting another cinematic while one runs sets -2, so the running one's chain command
        // (101) ends up as -1.
        if (currentCinematic >= 0 && index != currentCinematic) {
            currentCinematic = -2;
        }
        Actor.cinematicTimer = 0;
        // Start offsets are kept so finishCinematic can restore them for a replay.
        savedTrackPositions = new int[trackPositions[index].length + 1];
        savedTrackPositions[0] = index;
        for (int i2 = 0; i2 < trackPositions[index].length; i2++) {
            savedTrackPositions[i2 + 1] = trackPositions[index][i2];
        }
        enemyCount = -1;
    }

    /**
     * Marks a cinematic finished, drops bars when none runs, restores its start offsets if it was
     * started last, and releases the bound actors.
     */
    private static void finishCinematic(int index) {
        boolean allDone = true;
        Actor.cinematicBusy = false;
        trackTimes[index] = -2;
        for (int i2 = 0; i2 < trackTimes.length; i2++) {
            if (trackTimes[i2] >= 0) {
                allDone = false;
            }
        }
        if (allDone) {
            active = false;
            letterboxTarget = 0;
        }
        if (index == savedTrackPositions[0]) {
            for (int i3 = 0; i3 < trackPositions[index].length; i3++) {
                trackPositions[index][i3] = savedTrackPositions[i3 + 1];
            }
        }
        releaseCinematicActors();
        finished = false;
    }

    /**
     * Finishes every running cinematic and releases all bound actors.
     */
    public static void finishAllCinematics() {
        for (int i = 0; i < cinematicIds.length; i++) {
            if (trackTimes[i] >= 0) {
                finishCinematic(i);
            }
        }
        releaseCinematicActors();
    }

    public static int findCinematicIndex(int id) {
        for (int i2 = 0; i2 < cinematicIds.length; i2++) {
            if (cinematicIds[i2] == id) {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Also clears cutsceneMode when nothing runs, so callers switch the level out of cutscene
     * mode.
     */
    public static boolean hasActiveCinematic() {
        if (trackTimes != null) {
            for (int i = 0; i < trackTimes.length; i++) {
                if (trackTimes[i] >= 0) {
                    return true;
                }
            }
        }
        cutsceneMode = false;
        return false;
    }

  /**
   * Advances every running cinematic by one frame. Each track binds or spawns its actor, reads the
   * current key frame and runs its commands: fixed ones at their exact frame, moves and scaling
   * toward a target reached at the key frame's time. A cinematic whose tracks all end is finished
   * and may chain another.
   */
  private static void updateCinematics()
  {
    cameraStepX = 0;
    cameraStepY = 0;
    Actor pendingActor = null;
    // The 131072 key starts skipping a skippable cinematic.
    if (hasSkipButton && wasPressed(131072))
      skippingCinematics = true;
    for (int index = 0; index < cinematicIds.length; index++)
      if (trackTimes[index] >= 0)
      {
        boolean allDone = true;
        byte[][] channels = cinematicTracks[index];
        // currentTime is the count before the increment, so the first frame runs at time 0.
        short currentTime = trackTimes[index]++;
        for (int channel = 0; channel < channels.length; channel++)
        {
          Actor actor = null;
          byte[] commands = channels[channel];
          byte type = commands[0];
          switch (type)
          {
            // Type 0 tracks lower enemyCount every frame and, like type 1, refresh the player's
            // view while an entity is active.
            case 0:
              enemyCount--;
            case 1:
              if (activeEntity != null)
                player.refreshView();
              break;
            default:
              break;
          }
          // The two trailing offset bytes are not commands.
          if (trackPositions[index][channel] < commands.length - 2)
          {
            switch (type)
            {
              case 1:
                finished = true;
                break;
              // Type 2 tracks act on an existing object; if it is missing, the track is skipped
              // this frame.
              case 2:
              {
                int objectId = (commands[2] & 0xff) + ((commands[3] & 0xff) << 8);
                actor = findObjectById(objectId);
                if (actor != null)
                {
                  addCinematicActor(actor);
                  break;
                }
                continue;
              }
              // Type 3 tracks spawn their actor once, keyed by (uniqueId << 16) + (index << 8) +
              // channel: id 5 on cinematic 2, track 1 gives 328193.
              case 3:
              {
                short uniqueId = (short) ((commands[2] & 0xff) + ((commands[3] & 0xff) << 8));
                int id = (uniqueId << 16) + (index << 8) + channel;
                actor = findCinematicActor(id);
                if (actor == null)
                {
                  player.spawn(0, uniqueId, 0, 200);
                  actor = Actor.lastSpawned;
                  Actor.lastSpawned = null;
                  actor.cacheId = id;
                  actor.enabled = false;
                  addCinematicActor(actor);
                }
                break;
              }
              default:
                break;
            }
            int pos = trackPositions[index][channel];
            int targetX = 0;
            int targetY = 0;
            short targetScale = 0;
            short moveEnd = -1;
            short scaleEnd = -1;
            // each step: its frame time, the number of commands, then the commands
            short commandTime = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
            pos += 2;
            int commandCount = commands[pos++];
            for (int cmd = 0; cmd < commandCount; cmd++)
            {
              int opcode = commands[pos++] & 0xff;
              // These opcodes act only on their exact frame, and pos always jumps by their length.
              if (opcode >= 100 && opcode != 109 && opcode != 110)
              {
                // these commands run only on their exact frame and have a fixed length
                int start = pos;
                int argPos = pos;
                int length = commandLength(opcode);
                if (currentTime == commandTime)
                  switch (opcode)
                  {
                    case 100:
                    {
                      short objectId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short x = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short y = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      findObjectById(objectId).moveTo(x, y);
                      break;
                    }
                    case 101:
                    {
                      short cinematicId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (currentCinematic != -2)
                        currentCinematic = findCinematicIndex(cinematicId);
                      else
                        currentCinematic = -1;
                      break;
                    }
                    // Ids up to 8 are music, higher ones effects.
                    case 102:
                    {
                      short soundId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short soundParam = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (!skippingCinematics)
                        if (soundId <= 8)
                          changeMusic(soundId, soundParam);
                        else
                          playSound(soundId, soundParam, 0);
                      break;
                    }
                    case 104:
                    {
                      short power = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short axis = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      startShakeAxis(power, true, axis);
                      break;
                    }
                    // Page type 1 shows a dialog; other types open a text page in state 19.
                    case 105:
                    {
                      short pageType = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short pageId = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short pageParam = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (!skippingCinematics)
                        switch (pageType)
                        {
                          case 1:
                            showDialog(levelStringTable(), pageId, pageParam);
                            break;
                          default:
                            if (loadTextPage(pageType, levelStringTable(), pageId, pageParam))
                              setState(19);
                            break;
                        }
                      break;
                    }
                    case 111:
                      actor.flags = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8)
                          + ((commands[argPos + 2] & 0xff) << 16) + ((commands[argPos + 3] & 0xff) << 24);
                      break;
                    case 112:
                      actor.setVisible((short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8)) != 0);
                      break;
                    case 113:
                    {
                      int param = commands[argPos] & 0xff;
                      short value = (short) ((commands[argPos + 1] & 0xff) + ((commands[argPos + 2] & 0xff) << 8));
                      if (param == 255)
                        actor.behavior = value;
                      else
                        actor.params[param] = value;
                      if (param == 2)
                        actor.setPosition(actor.params[2] << 8, actor.fixedY);
                      if (param == 3)
                        actor.setPosition(actor.fixedX, actor.params[3] << 8);
                      if (param == 6)
                        actor.flags = value;
                      break;
                    }
                    case 114:
                    {
                      short actionA = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short actionB = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      short actionC = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      actor.performAction(actionA, actionB, actionC, actor);
                      break;
                    }
                    case 115:
                      switch (commands[argPos] & 0xff)
                      {
                        case 0:
                          actor.speedX = 0;
                          actor.speedY = 0;
                          break;
                        case 1:
                          actor.speedX = 0;
                          break;
                        case 2:
                          actor.speedY = 0;
                          break;
                        default:
                          break;
                      }
                      break;
                    case 116:
                      drawHud = (commands[argPos] & 0xff) != 0;
                      break;
                    case 118:
                      if (actor == activeEntity)
                        activeEntity = null;
                      actor.setActive(false);
                      actor.flags |= 0x200;
                      removeCinematicActor(actor);
                      actor.changeState(1);
                      break;
                    // Waits for a key: runFrame sets awaitedKeyReceived when it comes.
                    case 119:
                    {
                      int value = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      awaitedKeyReceived = false;
                      awaitedKey = value;
                      awaitedKeyPresses = 0;
                      break;
                    }
                    // Branches to the key or no-key cinematic, resetting actors first; id 0 means
                    // no branch.
                    case 120:
                      cinematicIfKey = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      cinematicIfNoKey = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (awaitedKeyReceived)
                      {
                        if (cinematicIfKey != 0)
                        {
                          resetActors();
                          playCinematic(findCinematicIndex(cinematicIfKey));
                        }
                      }
                      else if (cinematicIfNoKey != 0)
                      {
                        resetActors();
                        playCinematic(findCinematicIndex(cinematicIfNoKey));
                      }
                      break;
                    case 121:
                      actor.setFacing((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      break;
                    case 122:
                    {
                      int value = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (value == 1)
                        actor.flags |= 0x20000;
                      else if (value == 0)
                        actor.flags &= ~0x20000;
                      break;
                    }
                    case 123:
                      actor.damage((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (actor.health <= 0)
                        actor.die();
                      break;
                    case 124:
                      actor.respawn();
                      break;
                    case 125:
                    {
                      int itemId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      player.dropItem(itemId);
                      if (player.heldItem != null && player.heldItem.type == 140)
                        player.heldItem = null;
                      break;
                    }
                    case 126:
                    {
                      int removalId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      Actor.registerRemoval(removalId);
                      actor.setActive(false);
                      removeCinematicActor(actor);
                      break;
                    }
                    // Picks an active entity, focus point and enemy count.
                    case 127:
                    {
                      int targetId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      if (targetId > 0)
                        activeEntity = findObjectById(targetId);
                      focusPointX = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      focusPointY = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      argPos += 2;
                      enemyCount = (short) ((commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      player.refreshView();
                      break;
                    }
                    case 128:
                      Actor.playAnimation(actor, (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8));
                      if (actor.type == 0)
                        Actor.playerAnimChanged = true;
                      break;
                    case 129:
                    {
                      int value = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (actor.type == 0)
                        actor.performAction(7, value, 0, null);
                      break;
                    }
                    case 130:
                    {
                      int param = commands[argPos] & 0xff;
                      short delta = (short) ((commands[argPos + 1] & 0xff) + ((commands[argPos + 2] & 0xff) << 8));
                      actor.params[param] += delta;
                      if (param == 2)
                        actor.setPosition(actor.params[2] << 8, actor.fixedY);
                      if (param == 3)
                        actor.setPosition(actor.fixedX, actor.params[3] << 8);
                      break;
                    }
                    case 131:
                    {
                      int enable = commands[argPos] & 0xff;
                      argPos++;
                      int effectA = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      int effectB = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      boolean effectFlag = (commands[argPos] & 0xff) == 1;
                      argPos++;
                      int effectC = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      int effectD = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      if (enable != 0)
                        Actor.startEffect(effectA, effectB, effectFlag, (short) effectC, (short) effectD);
                      else
                        Actor.stopEffect();
                      break;
                    }
                    // Like 120, but the chosen cinematic is offset to an anchor object's position.
                    case 132:
                    {
                      cinematicIfKey = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      cinematicIfNoKey = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      argPos += 2;
                      int anchorId = (commands[argPos] & 0xff) + ((commands[argPos + 1] & 0xff) << 8);
                      Actor anchor = findObjectById(anchorId);
                      if (awaitedKeyReceived)
                      {
                        if (cinematicIfKey != 0)
                        {
                          resetActors();
                          if (anchor != null)
                          {
                            Actor.useOffset = true;
                            Actor.offsetX = anchor.posX;
                            Actor.offsetY = anchor.posY;
                          }
                          playCinematic(findCinematicIndex(cinematicIfKey));
                        }
                      }
                      else if (cinematicIfNoKey != 0)
                      {
                        resetActors();
                        if (anchor != null)
                        {
                          Actor.useOffset = true;
                          Actor.offsetX = anchor.posX;
                          Actor.offsetY = anchor.posY;
                        }
                        playCinematic(findCinematicIndex(cinematicIfNoKey));
                      }
                      break;
                    }
                    default:
                      break;
                  }
                pos = start + length;
              }
              else
              {
                switch (opcode)
                {
                  // Moves aim at the current key frame's point while its time is not yet past; 12
                  // centres the point in the panel, and 11 and 12 keep the view inside the level.
                  case 11:
                  case 12:
                  case 21:
                  case 31:
                  case 41:
                  {
                    short x = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    short y = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    if (currentTime <= commandTime)
                    {
                      targetX = x;
                      targetY = y;
                      if (opcode == 12)
                      {
                        targetX -= Layout.panelHalfWidth;
                        targetY -= Layout.panelHalfHeight;
                      }
                      if (opcode == 11 || opcode == 12)
                      {
                        if (targetX < 0)
                          targetX = 0;
                        else if (targetX > levelWidth - Layout.panelWidth)
                          targetX = levelWidth - Layout.panelWidth;
                        if (targetY < 0)
                          targetY = 0;
                        else if (targetY > levelHeight - Layout.panelHeight)
                          targetY = levelHeight - Layout.panelHeight;
                      }
                      moveEnd = commandTime;
                    }
                    // A spawned actor starts at its first point.
                    if (type == 3 && currentTime == 0 && commandTime == 0)
                    {
                      actor.posX = x;
                      actor.posY = y;
                    }
                    continue;
                  }
                  case 13:
                  {
                    short channelRef = (short) (commands[pos] & 0xff);
                    pos++;
                    short targetId = (short) ((channels[channelRef][2] & 0xff) + ((channels[channelRef][3] & 0xff) << 8));
                    if (targetId > 0)
                      activeEntity = findObjectById(targetId);
                    focusPointX = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    focusPointY = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    player.refreshView();
                    continue;
                  }
                  // 22 reads a two-byte animation, 32 and 42 one byte read unsigned.
                  case 22:
                  case 32:
                  case 42:
                    if (commandTime <= currentTime)
                    {
                      int animation = commands[pos];
                      if (opcode == 22)
                        animation = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                      if (animation < 0)
                        animation += 256;
                      Actor.playAnimation(actor, animation);
                    }
                    if (opcode == 22)
                    {
                      pos += 2;
                      continue;
                    }
                    pos++;
                    continue;
                  // The high 16 bits of the mask are added to or removed from the actor's flags.
                  case 23:
                  case 43:
                    if (commandTime <= currentTime)
                    {
                      int mask = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8)
                          + ((commands[pos + 2] & 0xff) << 16) + ((commands[pos + 3] & 0xff) << 24);
                      actor.flags |= mask >> 16;
                      actor.enabled = (actor.flags & 1) != 0;
                    }
                    pos += 4;
                    continue;
                  case 24:
                  case 44:
                    if (commandTime <= currentTime)
                    {
                      int mask = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8)
                          + ((commands[pos + 2] & 0xff) << 16) + ((commands[pos + 3] & 0xff) << 24);
                      actor.flags &= ~(mask >> 16);
                      actor.enabled = (actor.flags & 1) != 0;
                    }
                    pos += 4;
                    continue;
                  case 25:
                  {
                    short scale = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    if (currentTime <= commandTime)
                    {
                      targetScale = scale;
                      scaleEnd = commandTime;
                    }
                    continue;
                  }
                  // These set pendingActor from an object id, then read their values below.
                  case 34:
                  case 35:
                  case 36:
                  {
                    int objectId = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                    pos += 2;
                    pendingActor = findObjectById(objectId);
                    break;
                  }
                  case 37:
                  case 38:
                  case 39:
                    break;
                  case 109:
                  case 110:
                  {
                    short x = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    short y = (short) ((commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8));
                    pos += 2;
                    if (Actor.anchorId != -1 || Actor.useOffset)
                    {
                      x += Actor.offsetX;
                      y += Actor.offsetY;
                    }
                    if (currentTime <= commandTime)
                    {
                      targetX = x;
                      targetY = y;
                      if (opcode == 110)
                      {
                        if (targetX < 0)
                          targetX = 0;
                        else if (targetX > levelWidth - Layout.panelWidth)
                          targetX = levelWidth - Layout.panelWidth;
                        if (targetY < 0)
                          targetY = 0;
                        else if (targetY > levelHeight - Layout.panelHeight)
                          targetY = levelHeight - Layout.panelHeight;
                      }
                      moveEnd = commandTime;
                    }
                    continue;
                  }
                  default:
                    continue;
                }
                // opcodes 34..39 carry one to three 16-bit values
                int argCount = (opcode - 34) % 3 + 1;
                int third = -1;
                int second = -1;
                int first = -1;
                if (argCount > 0)
                {
                  first = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                  pos += 2;
                }
                if (argCount >= 2)
                {
                  second = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                  pos += 2;
                }
                if (argCount >= 3)
                {
                  third = (commands[pos] & 0xff) + ((commands[pos + 1] & 0xff) << 8);
                  pos += 2;
                }
                // When pendingActor was set, the values are read but not applied, and pendingActor
                // is cleared.
                if (pendingActor != null)
                  pendingActor = null;
                else if (commandTime == currentTime)
                {
                  if (argCount == 1)
                  {
                    switch (first)
                    {
                      case 10:
                        player.die();
                        break;
                      case 11:
                        playOnChannel(1, 23, 1);
                        startGameOverFade();
                        break;
                      default:
                        break;
                    }
                  }
                  else if (argCount == 2)
                  {
                    switch (first)
                    {
                      // With two values third stays -1, so these fades use Layout.defaultFadeStep.
                      case 0:
                        if (second != 0)
                          startFadeFromColor(colorForIndex(second), third);
                        else
                          letterboxTarget = Layout.screenHeight >> 1;
                        break;
                      case 1:
                        if (second != 0)
                          startFadeToColor(colorForIndex(second), third);
                        else
                          letterboxTarget = 20;
                        break;
                      case 2:
                        if (second != 0)
                          stopFade();
                        else
                          letterboxTarget = 0;
                        break;
                      case 3:
                        setState(15);
                        break;
                      case 4:
                        introShown = true;
                        break;
                      case 5:
                        textScrolling = true;
                        textScrollSpeed = second;
                        break;
                      case 6:
                        screenFadeDone = false;
                        screenFadeDirection = 0;
                        screenFadeSteps = second;
                        break;
                      case 7:
                        screenFadeDone = false;
                        screenFadeDirection = 1;
                        screenFadeSteps = second;
                        break;
                      case 8:
                        setState(15);
                        break;
                      case 9:
                        setStepMultiplier(second);
                        break;
                      case 10:
                        player.die();
                        break;
                      case 11:
                        playOnChannel(1, 23, 1);
                        startGameOverFade();
                        break;
                      default:
                        break;
                    }
                  }
                }
              }
            }
            // The read position moves past a key frame once its time is reached.
            if (commandTime <= currentTime)
              trackPositions[index][channel] = pos;
            // A type 3 actor goes to state 8 when its track ends.
            if (trackPositions[index][channel] < commands.length - 2)
              allDone = false;
            else if (type == 3)
              actor.changeState(8);
            // move toward the target so it is reached on the frame moveEnd
            if (moveEnd >= 0)
              if (type == 1)
              {
                // Camera moves cover the rest in equal steps: target 100 from 40 with moveEnd 5 at
                // frame 2 moves 60 / 4 = 15.
                cameraStepX = (targetX - cameraX) / (moveEnd - currentTime + 1);
                cameraX += cameraStepX;
                cameraStepY = (targetY - cameraY) / (moveEnd - currentTime + 1);
                cameraY += cameraStepY;
                setCameraTarget(cameraX, cameraY, 0, snapMode, snapPriority);
              }
              else if (actor != null)
              {
                int newX;
                int newY;
                if (actor.isScaled())
                {
                  // Scaled actors step Actor.stepMultiplier times as far per frame.
                  newX = actor.posX + (targetX - actor.posX) / (moveEnd - currentTime + 1) * Actor.stepMultiplier;
                  newY = actor.posY + (targetY - actor.posY) / (moveEnd - currentTime + 1) * Actor.stepMultiplier;
                }
                else
                {
                  newX = actor.posX + (targetX - actor.posX) / (moveEnd - currentTime + 1);
                  newY = actor.posY + (targetY - actor.posY) / (moveEnd - currentTime + 1);
                }
                actor.setPosition(newX << 8, newY << 8);
                actor.updateBounds();
              }
            if (scaleEnd >= 0 && actor != null)
            {
              // Scale eases the same way and is copied into collision, shadow, bounds and render
              // scale.
              actor.scale += (targetScale - actor.scale) / (scaleEnd - currentTime + 1);
              actor.collisionScale = actor.shadowScale = actor.bounds.width = actor.bounds.height = actor.renderScale = actor.scale;
              actor.updateBounds();
            }
          }
        }
        // When every track of a cinematic has ended, it finishes and, unless skipping, the chained
        // cinematic starts; the finished one's read positions go back to their start.
        if (allDone)
        {
          finishCinematic(index);
          if (currentCinematic >= 0 && !skippingCinematics)
          {
            playCinematic(currentCinematic);
            byte[][] nextChannels = cinematicTracks[index];
            for (int channel = 0; channel < nextChannels.length; channel++)
            {
              byte[] data = nextChannels[channel];
              // the last two bytes hold the offset to restart from
              trackPositions[index][channel] = (data[data.length - 2] & 0xff) + ((data[data.length - 1] & 0xff) << 8);
            }
          }
        }
      }
  }

	/**
	 * Runs cinematic frames back to back until none runs or skipping is cleared; sounds and text
	 * are skipped meanwhile.
	 */
	private static void skipCinematics() {
		skippingCinematics = true;
		while (hasActiveCinematic() && skippingCinematics) {
			updateCinematics();
		}
		skippingCinematics = false;
	}

	/**
	 * Starts a deferred cinematic with the flags it was requested with.
	 */
	static void startPendingCinematic() {
		if (pendingCinematic != -1) {
			startCinematic(pendingCinematic, isRankUp, isCombo);
			pendingCinematic = -1;
		}
	}

	/**
	 * 3 gives setCount(true, 3); 0 or 1 gives setCount(false, 1).
	 */
	static void setStepMultiplier(int steps) {
		Actor.setCount(steps > 1, Math.max(1, steps));
	}

	/**
	 * Opcode 100 reads entry 0.
	 */
	private static int commandLength(int opcode) {
		return commandLengths[opcode - 100];
	}

	/**
	 * Loads or saves the 512-byte save as record 1 of the record store. Loading from an empty
	 * store leaves saveData as it is and sets dirty; saving to an empty store adds the record.
	 * Errors close the store and are ignored.
	 */
	public static void syncSaveData(boolean save) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("/WOTT", true);
			if (store.getNumRecords() <= 0) {
				if (!save) {
					store.closeRecordStore();
					dirty = true;
					return;
				}
				store.addRecord(saveData, 0, 0x200);
			} else if (save) {
				store.setRecord(1, saveData, 0, 0x200);
				dirty = false;
			} else {
				store.getRecord(1, saveData, 0);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Byte 0 of the save is 0 until the optional content first opens; slot is not read.
	 */
	private static boolean isSaveEmpty(int slot) {
		return saveData[0] == 0;
	}

	/**
	 * Marks byte 0 and saves; slot is not read.
	 */
	private static void resetSaveData(int slot) {
		writeByte(saveData, 0, 1);
		syncSaveData(true);
	}

	// maps a key code to its bit in the key masks
	private static int keyToMask(int key) {
		switch (key) {
		case Canvas.KEY_NUM0:
			return 0x0001;
		case Canvas.KEY_NUM1:
			return 0x0002;
		case Canvas.KEY_NUM2:
			return 0x0004;
		case Canvas.KEY_NUM3:
			return 0x0008;
		case Canvas.KEY_NUM4:
			return 0x0010;
		case Canvas.KEY_NUM5:
			return 0x0020;
		case Canvas.KEY_NUM6:
			return 0x0040;
		case Canvas.KEY_NUM7:
			return 0x0080;
		case Canvas.KEY_NUM8:
			return 0x0100;
		case Canvas.KEY_NUM9:
			return 0x0200;
		case Canvas.KEY_STAR:
			return 0x0800;
		case Canvas.KEY_POUND:
			return 0x0400;
		// Negative codes are the non-numeric keys; they get bits 0x1000 and up, such as 0x20000
		// for -7, 0x40000 for -6 and 0x10000 for -5.
		case -7:
			return 0x2_0000;
		case -6:
			return 0x4_0000;
		case -5:
			return 0x1_0000;
		case -4:
			return 0x2000;
		case -3:
			return 0x1000;
		case -2:
			return 0x8000;
		case -1:
			return 0x4000;
		default:
			return 0;
		}
	}

	/**
	 * Adds the key's bit to the pending presses and marks it held at once.
	 */
	protected final void keyPressed(int keyCode) {

		pendingPresses |= keyToMask(keyCode);

		if (gameState == 8 && endTimer > 0) {
			// only the 0x40000 key bit survives while the end timer runs
			heldMask &= 0x4_0000;
			latchedHeldKeys &= 0x4_0000;
			pressedKeys &= 0x4_0000;
			releasedKeys &= 0x4_0000;
			pendingPresses &= 0x4_0000;
			pendingReleases &= 0x4_0000;
			itemY &= 0x4_0000;
		} else {
			// Latched and held masks get the press right away, so isPressed and isHeld see it
			// before the next frame.
			latchedHeldKeys |= pendingPresses;
			heldMask |= pendingPresses;
			recentReleases = 0;
		}
	}

	/**
	 * Adds the key's bit to the pending releases and removes it from the held mask; key code 0
	 * clears every held key.
	 */
	protected final void keyReleased(int keyCode) {

		pendingReleases |= keyToMask(keyCode);

		if (keyCode == 0) {
			heldMask = 0;
		} else {
			heldMask &= ~pendingReleases;
		}

		// Releases stay visible to isSelectPressed for two frames.
		recentReleases = pendingReleases;
		recentReleaseTimer = 2;
	}

	public static boolean isHeld(int mask) {
		return (heldMask & mask) != 0;
	}

	/**
	 * Ignores its arguments: true once NUM5 or key -5 has stayed latched for more than five ticks.
	 */
	public static boolean isRepeating(int mask, int unused) {
		return (latchedHeldKeys & 0x10020) != 0 && holdTicks > 5;
	}

	public static boolean isPressed(int mask) {
		return (latchedHeldKeys & mask) != 0;
	}

	/**
	 * Ignores mask: true for two frames after NUM5 or key -5 is released.
	 */
	public static boolean isSelectPressed(int mask) {
		return (recentReleases & 0x10020) != 0;
	}

	public static boolean wasPressed(int mask) {
		return (pressedKeys & mask) != 0;
	}

	/**
	 * Ignores mask: true on the frame after NUM5 or key -5 is released.
	 */
	public static boolean isSelectRepeat(int mask) {
		return (releasedKeys & 0x10020) != 0;
	}

	public static boolean anyKeyPressed() {
		return pressedKeys != 0;
	}

	/**
	 * Clears every input mask here and in Actor.
	 */
	public static void resetInput() {
		recentReleases = 0;
		heldMask = 0;
		latchedHeldKeys = 0;
		pressedKeys = 0;
		releasedKeys = 0;
		pendingPresses = 0;
		pendingReleases = 0;
		itemY = 0;
		Actor.clearInput();
	}

	/**
	 * Credits and about text: scrolls up 2 pixels per frame with the version filled in, restarts
	 * below once it has left the top, and handles the keys of states 6, 18 and 22.
	 */
	private static void drawAboutScreen() {
		if (subState % 45 == 0) {
			changeMusic(0, 0);
		}

		GraphicsUtil.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
		screenGraphics.setColor(0);
		GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

		if (backImage == null) {
			loadTitleImage();
		}

		font.setPalette(1);
		font.drawText(screenGraphics, getMessage(0, 7), Layout.screenWidth / 2, 20, 3);

		GraphicsUtil.setClip(screenGraphics, 0, 50, Layout.screenWidth, Layout.screenHeight - 100);

		String text = getMessage(1, 1024);
		String version = GloftTITA.instance.getAppProperty("MIDlet-Version");

		// the text holds an "X.X.X" placeholder for the application version
		int placeholderIndex = text.indexOf("X.X.X");
		if (placeholderIndex != -1) {
			StringBuffer s = new StringBuffer();
			s.append(text.substring(0, placeholderIndex));
			s.append(" ");
			s.append(version);
			s.append(text.substring(placeholderIndex + "X.X.X".length()));
			text = s.toString();
		}

		smallFont.setPalette(1);

		short[] lineOffsets = smallFont.wrapText(text, Layout.screenWidth - 10, Layout.screenHeight);

		int rowHeightBackup = smallFont.getRowHeight();
		smallFont.setRowHeight(rowHeightBackup * 3 / 2);
		int textHeight = (smallFont.getRowHeight() + smallFont.getLineGap()) * (lineOffsets[0] + 1);

		// The text is drawn from the top of its box at aboutTextY.
		smallFont.drawWrappedLines(GraphicsUtil.mainGraphics, text, lineOffsets, Layout.screenWidth >> 1, aboutTextY, 0, -1, 0x11);

		smallFont.setRowHeight(rowHeightBackup);

		// Once the text is 80 pixels above the top, it restarts 40 pixels above the bottom.
		if (aboutTextY + 80 + textHeight < 0) {
			aboutTextY = Layout.screenHeight - 40;
		}

		aboutTextY -= 2;

		GraphicsUtil.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
		drawArrows(1, true, false, Layout.screenWidth / 2, Layout.screenHeight / 2, Layout.screenWidth, Layout.screenHeight - 50);

		drawSoftKeys(

				gameState == 6 ? 4 : 0,

				gameState == 22 ? -1 : 2

		);

		// From state 18 the 262144 key opens the level intro.
		if (wasPressed(262144) && (gameState == 18)) {
			hasUpArrow = true;
			setState(9);
			return;
		}

		// After the ending, confirm opens the promotion text when LoadProgress has it, else the
		// menu.
		if ((wasPressed(327712) && (gameState == 22))) {
			playOnChannel(1, 19, 1);
			hasUpArrow = true;
			if (LoadProgress.exists()) {
				setState(25);
			} else {
				setState(40);
			}
			return;
		}

		// Holding select stops the scroll, holding the 16388 keys slows it to 1 pixel per frame
		// and the 33024 keys speed it to 7.
		if (isPressed(0x10020)) {
			return;
		} else if (isPressed(16388)) {
			aboutTextY += 1;
		} else if (isPressed(33024)) {
			aboutTextY -= 5;
		} else if (wasPressed(131072) && gameState != 22) {
			popState();
			playOnChannel(1, 25, 1);
		}

	}

	/**
	 * Asks for a track on channel 0 and records it as currentMusic even when playOnChannel
	 * declines; -1 is ignored.
	 */
	private static void changeMusic(int track, int loops) {
		if (track == -1) {
			return;
		}
		playOnChannel(0, track, loops);
		currentMusic = track;
	}

	public static void stopSounds() {
		Menu.stop(1);
		Menu.stop(2);
	}

	/**
	 * Plays an effect; the third argument is not read.
	 */
	public static void playSound(int sound, int loops, int unusedArg) {
		playOnChannel(1, sound, loops);
	}

	/**
	 * Plays a sound unless skipping or disabled. Music goes to channel 0 unless that track already
	 * plays; effects take a free channel 1 or 2, or replace a playing sound with a higher priority
	 * value.
	 */
	private static void playOnChannel(int channel, int sound, int loops) {
		if (sound < 0) {
			return;
		}

		try {
			if (skippingCinematics) {
				return;
			}
			if (channel == 0 && !musicEnabled || channel > 0 && !soundEnabled) {
				return;
			}

			if (channel == 0 && Menu.isPlaying(0) && sound == Menu.getSound(0)) {
				return;
			}
			if (channel != 0) {
				// channel 1 or 2: a free one first, else by the sounds' table values
				try {
					int candidate = sound;
					int freeChannel = -1;
					if (!Menu.isPlaying(1)) {
						freeChannel = 1;
					} else if (!Menu.isPlaying(2)) {
						freeChannel = 2;
					} else {
						int playing = Menu.getSound(1);
						// Both busy with a candidate of value 2 and value 4 on channel 1: channel
						// 1 is taken. Sounds missing from the table have -1 and take channel 1
						// from any listed sound.
						if (soundPriority(candidate) < soundPriority(playing)) {
							freeChannel = 1;
						} else {
							playing = Menu.getSound(2);
							if (soundPriority(candidate) < soundPriority(playing)) {
								freeChannel = 2;
							}
						}
					}
					channel = freeChannel;
				} catch (Exception e) {
					channel = -1;
				}
				if (channel == -1) {
					return;
				}
			}

			int priority = soundPriority(sound);

			switch (channel) {
			case 1: {
				cooldownA = 5;
				break;
			}
			case 2: {
				cooldownB = 5;
				break;
			}
			}
			Menu.play(channel, sound, loops, 100, priority);

		} catch (Exception e) {
		}
	}

	/**
	 * Asks for the level track every 15 frame ticks or when it changes; changeMusic ignores a
	 * request for a track already playing.
	 */
	private static void updateMusicTrack() {
		int track;
		if (Actor.overrideMusic) {
			track = 7;
		} else {
			track = levelMusic[levelPosition()];
		}
		try {
			if (GraphicsUtil.frameTick % 15 == 0 || track != currentMusic) {
				changeMusic(track, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Priority value from soundPriorities, -1 for unlisted sounds.
	 */
	private static int soundPriority(int sound) {
		int length = soundPriorities.length;
		for (int i = 0; i < length; i++) {
			if (sound == soundPriorities[i][0]) {
				return soundPriorities[i][1];
			}
		}
		return -1;
	}

	/**
	 * Opens a one-line text page: banner 0 to 6 shows message 181 to 187, and a leading two-digit
	 * prefix sets labelX and labelY, so "12Hello" gives 1, 2 and "Hello". Returns false when
	 * skipping or the text is missing.
	 */
	public static boolean loadTextPage(int type, int group, int firstId, int bannerIndex) {
		firstShownLine[0] = 0;
		if (firstId == -1 || skippingCinematics) {
			return false;
		}
		textPageType = type;
		pageSize = 1;

		if (Actor.inRange(bannerIndex, 0, 6)) {
			banner = getMessage(0, bannerIndex + 0xB5);
		} else {
			banner = null;
		}

		for (int k = 0; k < pageSize; k++) {
			String line = getMessage(group, firstId + k);
			if (line == null) {
				return false;
			}

			labelX[k] = 0;
			labelY[k] = 0;
			int start = 0;
			// an optional two-digit prefix sets the label's x and y values
			char first = line.charAt(0);
			if (first >= '0' && first <= '9') {
				labelX[k] = line.charAt(0) - '0';
				labelY[k] = line.charAt(1) - '0';
				start = 2;
			}
			labels[k] = line.substring(start, line.length()).trim();
		}

		currentPage = 0;
		for (int k = 0; k < 2; k++) {
			lineProgress[k] = 0;
		}

		cameraStepX = 0;
		cameraStepY = 0;
		activeLine = -1;

		return true;
	}

	/**
	 * A negative height grows the bar up from y; two-pixel lines mark both edges.
	 */
	private static void drawHighlightBar(int y, int h) {
		fillTranslucentRect(screenGraphics, 0, y + (h < 0 ? h : 0), Layout.screenWidth, Math.abs(h), 0xaf00_0000);
		screenGraphics.setColor(0x3274c2);
		GraphicsUtil.fillRect(screenGraphics, 0, y - 2, Layout.screenWidth, 1);
		GraphicsUtil.fillRect(screenGraphics, 0, y + h - 2, Layout.screenWidth, 1);
		screenGraphics.setColor(0x4dd3ea);
		GraphicsUtil.fillRect(screenGraphics, 0, y - 1, Layout.screenWidth, 1);
		GraphicsUtil.fillRect(screenGraphics, 0, y + h - 1, Layout.screenWidth, 1);
	}

	/**
	 * Draws the open text page: type 2 as two choices, types 0, 3 and 4 as a three-line typewriter
	 * box; the last page ends in play, the menu or the results.
	 */
	private static void drawTextPage(Graphics graphics) {
		switch (textPageType) {
		case 2: {
			drawHud = false;

			short[][] lines = new short[2][];
			int[] limits = new int[2];
			for (int i = 0; i < 2; i++) {

				// The two boxes start at y 27 and 157.
				int textY = i * 130 + 27;
				int labelMode = labelY[currentPage];
				drawHighlightBar(i * 130 + 22, 48);
				if (activeLine == 0 && i == activeLine) {
					smallFont.setPalette(2);
				}

				smallFont.setLineGap(4);

				String line = labels[i];

				lines[i] = smallFont.wrapText(line, Layout.pageTextWidth, -1);
				short lineCount = lines[i][0];
				// limit is the end offset of the third shown line, less the end offset of the line
				// before them, so it counts only the shown block.
				if (lineCount > firstShownLine[i] + 3) {
					limits[i] = lines[i][(firstShownLine[i] + 3 - 1 << 1) + 1];
				} else {
					limits[i] = lines[i][(lineCount - 1 << 1) + 1];
				}

				if (firstShownLine[i] >= 3) {
					limits[i] -= lines[i][(firstShownLine[i] - 1 << 1) + 1];
				}

				if (lineProgress[i] < limits[i]) {
					lineProgress[i]++;
				}

				// labelY of the page chooses the text margin: 40 when 0, otherwise 3.
				if (labelMode == 0) {
					smallFont.drawWrappedLinesLimited(graphics, line, lines[i], 40, textY, firstShownLine[i], 3, 20,
							limits[i]);
				} else {
					smallFont.drawWrappedLinesLimited(graphics, line, lines[i], 3, textY, firstShownLine[i], 3, 20,
							limits[i]);
				}

				smallFont.computeLineGap();
				smallFont.computeRowHeight();
				smallFont.setPalette(1);
			}

			sprites[7].drawAt(graphics, 76, subState % sprites[7].map.getAnimCellCount(76), Layout.screenWidth >> 1,
					Layout.screenHeight >> 1, 0, 0, 0);

			if (activeLine >= 0) {
				drawSoftKeys(0, -1);
			}

			// Select on a chosen line reveals its rest, shows its next three lines or, at the end,
			// picks it.
			if (activeLine >= 0 && wasPressed(327712)) {
				if (firstShownLine[activeLine] < lines[activeLine][0] - 3) {
					if (lineProgress[activeLine] >= limits[activeLine]) {
						firstShownLine[activeLine] += 3;
						lineProgress[activeLine] = 0;
					} else {
						lineProgress[activeLine] = limits[activeLine];
					}
				} else if (lineProgress[activeLine] >= limits[activeLine]) {
					currentPage = pageSize;
					firstShownLine[activeLine] = 0;
					lineProgress[activeLine] = 0;
				} else {
					lineProgress[activeLine] = limits[activeLine];
				}

				playOnChannel(1, 19, 1);
			} else if (wasPressed(0x8100)) {
				if (activeLine < 0) {
					activeLine = 0;
				}
				++activeLine;
				if (activeLine >= 2) {
					activeLine = 1;
				}
			} else if (wasPressed(16388) && --activeLine < 0) {
				activeLine = 0;
			}

			// The choice starts the cinematic stored for the chosen line.
			if (currentPage == pageSize) {
				setState(8);

				startCinematic(findCinematicIndex(choiceCinematics[activeLine]), false, false);
			}
			break;
		}
		case 0:
		case 3:
		case 4: {
			drawHighlightBar(22, 48);
			smallFont.setPalette(1);
			if (banner != null) {
				font.setPalette(1);
				font.drawText(graphics, banner, 0, 17, 32);
			}

			smallFont.setLineGap(4);

			String text = labels[currentPage];

			short[] lines = smallFont.wrapText(text, Layout.pageTextWidth, -1);
			short lineCount = lines[0];
			int limit;

			if (lineCount > firstShownLine[0] + 3) {
				limit = lines[(firstShownLine[0] + 3 - 1 << 1) + 1];
			} else {
				limit = lines[(lineCount - 1 << 1) + 1];
			}

			if (firstShownLine[0] >= 3) {
				limit -= lines[(firstShownLine[0] - 1 << 1) + 1];
			}

			if (lineProgress[0] < limit) {
				lineProgress[0]++;
			}

			smallFont.drawWrappedLinesLimited(graphics, text, lines, 4, 27, firstShownLine[0], 3, 20, lineProgress[0]);
			sprites[7].animate(graphics, 5, true, Layout.screenWidth - 14, 127, 0);

			smallFont.computeLineGap();
			smallFont.computeRowHeight();

			drawSoftKeys(1, -1);

			if (wasPressed(0x10020)) {
				// show the rest of the shown lines first, then the next three, then the next page
				if (firstShownLine[0] < lineCount - 3) {
					if (lineProgress[0] >= limit) {
						firstShownLine[0] += 3;
						lineProgress[0] = 0;
					} else {
						lineProgress[0] = limit;
					}
				} else if (lineProgress[0] >= limit) {
					currentPage++;
					firstShownLine[0] = 0;
					lineProgress[0] = 0;
				} else {
					lineProgress[0] = limit;
				}

				playOnChannel(1, 19, 1);
			} else if (!dialogOpen && wasPressed(131072)) {
				currentPage = pageSize;
				skippingCinematics = true;
				playOnChannel(1, 19, 1);
			} else if (wasPressed(262144)) {
				menuSelection = 0;
				savedMusic = currentMusic;
				savedMusicLoops = currentMusicLoops;
				playOnChannel(1, 0x20, 1);
				setState(14);
			}

			if (currentPage == pageSize) {
				// Type 3 after the last level returns to the menu; type 4 opens the results.
				if (textPageType == 3) {
					if (currentLevel == levelsPerMode) {
						currentLevel = 0;
						unloadLevel();
						setState(2);
					} else {
						setState(8);
					}
				} else if (textPageType == 4) {
					setState(15);
				} else {
					setState(8);
				}
			}
			break;
		}
		}
	}

	/**
	 * Opens a timed dialog with an optional banner 0 to 6.
	 */
	static void showDialog(int group, int id, int bannerIndex) {
		dialogGroup = group;
		dialogIndex = id;
		dialogBanner = bannerIndex;
		dialogOpen = true;
		dialogTimer = GraphicsUtil.dialogFrames;
		if (Actor.inRange(bannerIndex, 0, 6)) {
			banner = getMessage(0, bannerIndex + 0xB5);
		} else {
			banner = null;
		}
	}

	static void clearMenuFlags() {
		dialogOpen = false;
		fadeOut = false;
	}

	/**
	 * reverse 1 makes the counter negative, so the overlay clears instead of darkening.
	 */
	static void startFocusOverlay(int frames, int reverse, int color) {
		focusOverlayOn = true;
		fadeCounter = frames;
		focusOverlayColor = color;
		if (reverse == 1) {
			fadeCounter = -fadeCounter;
		}
	}

	static void stopFocusOverlay() {
		focusOverlayOn = false;
		fadeCounter = 0;
	}

	static void fillTranslucentRect(Graphics graphics, int x, int y, int width, int height, int color) {
		GraphicsUtil.setArgbColor(color);
		GraphicsUtil.fillArgbRect(graphics, x, y, width, height);
	}

	// direction 1 blends top to bottom in column strips, otherwise left to right in row strips
	private static void drawGradient(int x, int y, int width, int height, int color1, int color2, int direction) {
		// direction 1 selects mode 32, any other value mode 8.
		int mode = direction == 1 ? 32 : 8;

		int length = width;
		int thickness = height;
		if (mode == 16 || mode == 32) {
			length = height;
			thickness = width;
		}

		if (mode == 4 || mode == 16) {
			int temp = color1;
			color1 = color2;
			color2 = temp;
		}

		// Colours are built in Sprite's shared temp buffer, as many strips as fit in it.
		int[] gradientColors = Sprite.getTempPixels(null);

		int rowCount = thickness < gradientColors.length / length ? thickness : gradientColors.length / length;

		int a1 = color1 >>> 24;
		int r1 = color1 >> 16 & 0xff;
		int g1 = color1 >> 8 & 0xff;
		int b1 = color1 & 0xff;
		int a2 = color2 >>> 24;
		int r2 = color2 >> 16 & 0xff;
		int g2 = color2 >> 8 & 0xff;
		int b2 = color2 & 0xff;

		// Per-pixel steps in 16.16 fixed point: alpha 0 to 255 over 256 pixels adds 65536, one per
		// pixel.
		int da = ((a2 - a1) << 16) / (length - 1);
		int dr = ((r2 - r1) << 16) / (length - 1);
		int dg = ((g2 - g1) << 16) / (length - 1);
		int db = ((b2 - b1) << 16) / (length - 1);

		a1 <<= 16;
		r1 <<= 16;
		g1 <<= 16;
		b1 <<= 16;

		int skip = 1;
		int rewind = 0;
		// Mode 8 writes one column of rowCount pixels per colour and steps to the next column;
		// mode 32 writes rowCount pixels per colour along each row.
		if (mode == 4 || mode == 8) {
			skip = width;
			rewind = -(width * rowCount) + 1;
		}

		int offset = 0;
		for (int i = 0; i < length; i++) {
			int count = rowCount;
			while (--count >= 0) {
				gradientColors[offset] = color1;
				offset += skip;
			}

			a1 += da;
			r1 += dr;
			g1 += dg;
			b1 += db;
			// The fixed-point parts are packed back into one ARGB colour.
			color1 = a1 << 8 & 0xff00_0000 | r1 & 0xff_0000 | g1 >> 8 & 0xff00 | b1 >> 16 & 0xff;
			offset += rewind;
		}

		// The buffer is drawn as many times as needed to cover the full thickness.
		if (mode == 4 || mode == 8) {
			while (thickness > 0) {
				GraphicsUtil.drawRgb(GraphicsUtil.mainGraphics, gradientColors, 0, width, x, y, width,
						rowCount < thickness ? rowCount : thickness, true);
				y += rowCount;
				thickness -= rowCount;
			}
		} else if (mode == 16 || mode == 32) {
			while (thickness > 0) {
				GraphicsUtil.drawRgb(GraphicsUtil.mainGraphics, gradientColors, 0, rowCount, x, y,
						rowCount < thickness ? rowCount : thickness, height, true);
				x += rowCount;
				thickness -= rowCount;
			}
		}
	}

	/**
	 * Fades from opaque colour to clear: 6 steps move alpha 42 per frame, clear after 7 frames.
	 */
	private static void startFadeFromColor(int color, int steps) {
		fadeAlpha = 0xff;
		fadeRgb = color & 0x00ff_ffff;
		fadingToColor = false;
		fadingFromColor = true;
		fadeStep = steps > 0 ? 0xff / steps : Layout.defaultFadeStep;
	}

    // Paints the full-screen fade overlay: fading out while fadingFromColor, fading in while fadingToColor.
    private static void drawFade(Graphics g) {
        if (GameScreen.fadingFromColor) {
            GraphicsUtil.setColor(fadeAlpha << 24 | (GameScreen.fadeRgb & 0xFFFFFF));
            GraphicsUtil.fillRect(g, 0, 0, Layout.screenWidth, Layout.screenHeight);
            GameScreen.fadeAlpha -= GameScreen.fadeStep;
            if (GameScreen.fadeAlpha <= 0) {
                GameScreen.fadeAlpha = 0;
                GameScreen.fadingFromColor = false;
            }
        }
        if (GameScreen.fadingToColor) {
            // A fade to colour stays at 255 until stopFade or a new fade.
            GraphicsUtil.setColor(fadeAlpha << 24 | (GameScreen.fadeRgb & 0xFFFFFF));
            GraphicsUtil.fillRect(g, 0, 0, Layout.screenWidth, Layout.screenHeight);
            GameScreen.fadeAlpha += GameScreen.fadeStep;
            if (GameScreen.fadeAlpha > 255) {
                GameScreen.fadeAlpha = 255;
            }
        }
    }

    /**
     * Fades from clear to opaque colour at 255 / steps per frame, or the default step for 0 steps.
     */
    private static void startFadeToColor(int color, int steps) {
        GameScreen.fadeAlpha = 0;
        GameScreen.fadeRgb = color & 0xFFFFFF;
        GameScreen.fadingFromColor = false;
        GameScreen.fadingToColor = true;
        if (steps > 0) {
            GameScreen.fadeStep = 255 / steps;
        } else {
            GameScreen.fadeStep = Layout.defaultFadeStep;
        }
    }

    static void stopFade() {
        GameScreen.fadingToColor = false;
        GameScreen.fadingFromColor = false;
    }

    /**
     * Fills 128 colours in four bands of 32, the first band's alpha rising by 8 per entry; does
     * nothing without the lighting buffers of levels 4 and 7.
     */
    static void fillGradientTable(boolean spring) {
        if (GameScreen.lightBuffer == null) {
            return;
        }
        if (!spring) {
            for (int i = 0; i < 32; ++i) {
                GameScreen.gradientTable[i] = (i << 3 & 0xFF) << 24 | 0xFF0000 | 0x6800;
                GameScreen.gradientTable[i + 32] = 0xFFFF0000 | (128 + (i << 2) & 0xFF) << 8;
                GameScreen.gradientTable[i + 64] = 0xFFFFFF00 | i << 3 & 0xFF;
                GameScreen.gradientTable[i + 96] = 0xFFFFFFFF;
            }
            return;
        }
        for (int i = 0; i < 32; ++i) {
            GameScreen.gradientTable[i] = (i << 3 & 0xFF) << 24 | 0x1CB7FF;
            GameScreen.gradientTable[i + 32] = 0xFF1CB7FF;
            GameScreen.gradientTable[i + 64] = 0xFF1CB7FF;
            GameScreen.gradientTable[i + 96] = 0xFFFFFFFF;
        }
    }

    /**
     * Offsets size by percent times the cosine of the angle for type, divided by 256.
     */
    static int scaledOffsetX(int size, int type, int percent) {
        return size + scaleByCos(percent, GraphicsUtil.toAngleIndex(type));
    }

    static int scaledOffsetY(int size, int type, int percent) {
        return size + scaleBySin(percent, GraphicsUtil.toAngleIndex(type));
    }

    /**
     * Multiplies by GraphicsUtil.cos and divides by 256.
     */
    static int scaleByCos(int radius, int angle) {
        return radius * GraphicsUtil.cos(angle) / 256;
    }

    static int scaleBySin(int radius, int angle) {
        return radius * GraphicsUtil.sin(angle) / 256;
    }

    /**
     * Rectangles are left, top, right, bottom with inclusive edges, so touching edges count as
     * overlap.
     */
    static boolean rectsIntersect(int[] g, int[] p) {
        if (g[0] > p[2]) {
            return false;
        }
        if (g[2] < p[0]) {
            return false;
        }
        if (g[1] > p[3]) {
            return false;
        }
        return g[3] >= p[1];
    }

    /**
     * Edges are inclusive.
     */
    static boolean pointInRect(int x, int y, int[] g) {
        if (x < g[0]) {
            return false;
        }
        if (x > g[2]) {
            return false;
        }
        if (y < g[1]) {
            return false;
        }
        return y <= g[3];
    }

    /**
     * Approximates the distance from (0,0) to (x,y) as
     * (246 * max + 102 * min) / 256, where max and min are the larger and
     * smaller of |x| and |y|, using only shifts and additions.
     *
     * @return distance (0,0) to (x,y)
     */
    public static int approxDistance(int x, int y) {

        int min;
        int max;

        // Get the absolute value
        if (x < 0) {
            x *= -1;
        }
        if (y < 0) {
            y *= -1;
        }

        // grab the larger of the 2 as max
        if (x < y) {
            min = x;
            max = y;
        } else {
            min = y;
            max = x;
        }

        // v1 is max * 246 (256 - 8 - 2) and v2 min * 102 (64 + 32 + 4 + 2): (3, 4) gives (984 +
        // 306) >> 8 = 5.
        int v1 = (max << 8) - (max << 3) - (max << 1);
        int v2 = (min << 6) + (min << 5) + (min << 2) + (min << 1);

        return (v1 + v2) >> 8;
    }

    public static int clamp(int x, int min, int max) {
        return Math.min(Math.max(x, min), max);
    }

    /**
     * Wraps into 0 to 359: -30 gives 330 and 725 gives 5; amount and rate are not read.
     */
    static int normalizeAngle(int angle, int amount, int rate) {
        while (angle < 0) {
            angle += 360;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }

    /**
     * Quicksort with the first entry as pivot: entries that sortsBefore the pivot move left of it,
     * the left part recurses and the right part loops.
     */
    private static void quickSortActors(Actor[] a, int leftMargin, int rightMargin) {
        int leftIndex = leftMargin;
        int i;
        for (; leftIndex < rightMargin; leftIndex = i + 1) {
            i = leftIndex;

            for (int j = leftIndex + 1; j <= rightMargin; j++) {
                if (a[j].sortsBefore(a[leftIndex])) {
                    i++;
                    GameScreen.sortSwap = a[i];
                    a[i] = a[j];
                    a[j] = GameScreen.sortSwap;
                    GameScreen.sortSwap = null;
                }
            }

            GameScreen.sortSwap = a[i];
            a[i] = a[leftIndex];
            a[leftIndex] = GameScreen.sortSwap;
            GameScreen.sortSwap = null;
            quickSortActors(a, leftIndex, i - 1);
        }
    }

    /**
     * Starts an eight-step darkening fade that opens the continue prompt when done.
     */
    static void startGameOverFade() {
        GameScreen.screenFadeDone = false;
        GameScreen.screenFadeSteps = 8;
        GameScreen.screenFadeDirection = 0;
        GameScreen.fadeTicks = 0;
        GameScreen.autoExit = true;
    }

    /**
     * Floor of the base-2 logarithm: 10 gives 3, and 0 or 1 give 0.
     */
    static int log2(int x) {
        int result;
        for (result = 0; x > 1; result++) {
            x >>= 1;
        }

        return result;
    }

    /**
     * Colour for a cinematic colour index; unknown indices give black.
     */
    private static int colorForIndex(int i) {
        switch (i) {
            case 2:
                return 0xff0000;
            case 3:
                return 0xff00;
            case 4:
                return 0xff;
            case 5:
                return 0xffffff;
            case 6:
                return 0xffff00;
            case 7:
                return 0xf8e048;
            default:
                return 0;
        }
    }

    /**
     * Stores the main graphics clip so restoreClip can set it back.
     */
    static void saveClip() {
        GameScreen.savedClip[0] = GraphicsUtil.getClipX(GraphicsUtil.mainGraphics);
        GameScreen.savedClip[1] = GraphicsUtil.getClipY(GraphicsUtil.mainGraphics);
        GameScreen.savedClip[2] = GraphicsUtil.getClipWidth(GraphicsUtil.mainGraphics);
        GameScreen.savedClip[3] = GraphicsUtil.getClipHeight(GraphicsUtil.mainGraphics);
    }

    static void restoreClip(Graphics g) {
        GraphicsUtil.setClip(g, GameScreen.savedClip[0], GameScreen.savedClip[1], GameScreen.savedClip[2], GameScreen.savedClip[3]);
    }

    /**
     * Cuts a clip to the screen: x -10 with width 50 becomes x 0 with width 40.
     */
    static void setClipClamped(Graphics g, int x, int y, int width, int height) {
        if (x < 0) {
            width = Math.max(0, width + x);
            x = 0;
        }
        if (y < 0) {
            height = Math.max(0, height + y);
            y = 0;
        }
        if (x + width > Layout.screenWidth) {
            width = Layout.screenWidth - x;
        }
        if (y + height > Layout.screenHeight) {
            height = Layout.screenHeight - y;
        }
        GraphicsUtil.setClip(g, x, y, width, height);
    }

    /**
     * Finishes every cinematic, leaves cutscene mode and sets every object inactive.
     */
    private static void resetActors() {
        finishAllCinematics();
        GameScreen.cutsceneMode = false;
        Actor obj = null;
        for (int i = 0; i < GameScreen.objectCount; ++i) {
            obj = GameScreen.objects[i];
            if (obj == null) {
                continue;
            }
            obj.active = false;
        }
    }

    static void resetRenderState() {
        GameScreen.clearColor = 0xffffff;
        Actor.resetAll();
        GameScreen.actorsDirty = false;
    }

    /**
     * Swaps two palettes' image caches when both exist.
     */
    static void swapFontImages(Sprite sprite, int i, int j) {
        Image[][] cache = sprite.imageCache;
        if ((cache == null) || (cache[i] == null) || (cache[j] == null)) {
            return;
        }
        Image[] cacheTemp = cache[i];
        cache[i] = cache[j];
        cache[j] = cacheTemp;
    }

    /**
     * 2 for kind 3 levels (tile layer 3), -1 for arena levels, 1 otherwise (background sprite).
     */
    private static int getBackgroundKind() {
        switch (GameScreen.levelKinds[GameScreen.currentLevel]) {
            case 3:
                return 2;
            case 4:
                return -1;
            default:
                return 1;
        }
    }

    private static void initLayoutData() {
        GameScreen.layoutData = new byte[33][];
        for (int i = 0; i < 33; i++) {
            GameScreen.layoutData[i] = null;
        }
    }

    /**
     * Builds the missing sprites a layout's records need; the sprite archive has to be open.
     */
    private static void loadLayoutSprites(int layoutIndex) {
        if (GameScreen.layoutData[layoutIndex] == null) {
            return;
        }
        markRequiredSprites(GameScreen.layoutData[layoutIndex]);
        for (int i = 0; i < GameScreen.requiredSprites.length; i++) {
            if ((GameScreen.requiredSprites[i] == 1) && (GameScreen.sprites[i] == null)) {
                GameScreen.sprites[i] = buildSprite(i);
            }
        }
    }

    /**
     * Builds the slots from a layout's records, one actor per record, unless that layout is
     * already loaded. A layout with more than 20 records stops at the exception and keeps the
     * first 20.
     */
    private static void loadLayout(int layoutIndex) {
        if (GameScreen.loadedLayout == layoutIndex) {
            return;
        }
        GameScreen.cacheLoading = true;
        GameScreen.loadedLayout = layoutIndex;
        for (int i = 0; i < GameScreen.slots.length; i++) {
            if (GameScreen.slots[i] != null) {
                GameScreen.slots[i] = null;
            }
        }
        short[] frames = new short[50];
        int i = 0;
        GameScreen.layoutSlotCount = 0;
        try {
            // Each record: a count byte followed by that many little-endian shorts
            while (i < GameScreen.layoutData[layoutIndex].length) {
                byte num = GameScreen.layoutData[layoutIndex][i++];
                for (int j = 0; j < num; j++) {
                    frames[j] = (short) ((GameScreen.layoutData[layoutIndex][i++] & 0xFF) + (GameScreen.layoutData[layoutIndex][i++] << 8));
                }
                Actor anime = new Actor(num, frames);
                GameScreen.slots[GameScreen.layoutSlotCount++] = anime;
            }
        } catch (Exception e) {
        }
        GameScreen.cacheLoading = false;
    }

    /**
     * Calls release on every slot with cacheFreeing set; the menu states call it each frame after
     * loading their layout.
     */
    private static void freeFrames() {
        GameScreen.cacheFreeing = true;
        int i = 0;
        try {
            for (; i < GameScreen.slots.length; i++) {
                if (GameScreen.slots[i] != null) {
                    GameScreen.slots[i].release();
                }
            }
        } catch (Exception e) {
        }
        GameScreen.cacheFreeing = false;
    }

    static String getSlotText(int index) {
        index %= GameScreen.slotTextCount;
        return GameScreen.slotTexts[index];
    }

    private static void setSlotText(int index, String str) {
        index %= GameScreen.slotTextCount;
        GameScreen.slotTexts[index] = str;
    }

    /**
     * Draws soft keys: left 0 is the confirm frame and 1 the other left frame, right 2 the back
     * frame and 3 the skip text, -1 none. The main menu uses sprite 25, and nothing draws under a
     * main-menu prompt.
     */
    private static void drawSoftKeys(int leftKey, int rightKey) {
        if ((GameScreen.confirmOpen) && ((GameScreen.menuPage == 0) || (GameScreen.menuPage == 3))) {
            return;
        }
        if (leftKey == 0) {
            if ((GameScreen.gameState == 2) && ((GameScreen.menuPage == 0) || (GameScreen.menuPage == 3))) {
                if (GameScreen.itemAnimating) {
                    GameScreen.sprites[25].drawAt(GameScreen.screenGraphics, 21, 0, 0, Layout.screenHeight, 0, 0, 0);
                } else {
                    GameScreen.sprites[25].drawAt(GameScreen.screenGraphics, 20, 0, 0, Layout.screenHeight, 0, 0, 0);
                }
            } else {
                GameScreen.sprites[26].drawAt(GameScreen.screenGraphics, 4, 0, 0, Layout.screenHeight, 0, 0, 0);
            }
        }
        if (leftKey == 1) {
            GameScreen.sprites[26].drawAt(GameScreen.screenGraphics, 3, 0, 0, Layout.screenHeight, 0, 0, 0);
        }
        if (rightKey == 2) {
            if ((GameScreen.gameState == 2) && ((GameScreen.menuPage == 0) || (GameScreen.menuPage == 3))) {
                GameScreen.sprites[25].drawAt(GameScreen.screenGraphics, 18, 0, Layout.screenWidth, Layout.screenHeight, 0, 0, 0);
            } else {
                GameScreen.sprites[26].drawAt(GameScreen.screenGraphics, 6, 0, Layout.screenWidth, Layout.screenHeight, 0, 0, 0);
            }
        }
        if (rightKey == 3) {
            GameScreen.font.setPalette(1);
            GameScreen.font.drawText(GameScreen.screenGraphics, getMessage(0, 20), Layout.screenWidth - 4, (Layout.screenHeight - 5), 40);
            GameScreen.menuReady = false;
        }
    }

    /**
     * Draws two text labels at the bottom corners.
     */
    private static void drawSoftKeyLabels(String left, String right) {
        GameScreen.font.setPalette(1);
        GameScreen.font.drawText(GameScreen.screenGraphics, left, 4, Layout.screenHeight - 8, 36);
        GameScreen.font.drawText(GameScreen.screenGraphics, right, Layout.screenWidth - 4, Layout.screenHeight - 8, 40);
    }

    /**
     * Items 40 to 42 need their unlock bits clear; unknown ids are unavailable; an unbought item
     * needs points for its first price.
     */
    private static boolean isItemAvailable(int itemId) {
        switch (itemId) {
            case 40:
                if ((Actor.unlockFlags & 0x2) != 0) {
                    return false;
                }
                break;
            case 41:
                if ((Actor.unlockFlags & 0x4) != 0) {
                    return false;
                }
                break;
            case 42:
                if ((Actor.unlockFlags & 0x8) != 0) {
                    return false;
                }
                break;
        }

        int selection = getTileAt(itemId);
        if (selection < 0) {
            return false;
        } else {
            if ((GameScreen.checkBytes[selection] <= 0)
                    && (GameScreen.gameScore < GameScreen.soundIds[selection * 2])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index of an item id in itemCodes2, -1 when absent: 38 gives 1.
     */
    static int getTileAt(int itemId) {
        for (int i = 0; i < GameScreen.itemCodes2.length; i++) {
            if (GameScreen.itemCodes2[i] == itemId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Price of the next upgrade, or -1 when maxed or unknown: item 38 costs 300 at level 0 and 600
     * at level 1.
     */
    private static int getItemThreshold(int itemId) {
        int selection = getTileAt(itemId);
        if (selection < 0 || GameScreen.checkBytes[selection] >= 2) {
            return -1;
        }
        if ((selection >= 0) && (selection < GameScreen.soundIds.length)) {
            return GameScreen.soundIds[(selection * 2 + GameScreen.checkBytes[selection])];
        }
        return -1;
    }

    /**
     * Draws the message box while its timer is non-zero: top frame 9, middle frame 8 repeated to
     * the height, bottom frame 10. A 70-pixel box with 16-pixel modules needs 5 middle rows.
     * Returns false when closed.
     */
    private static boolean drawMessageBox(Sprite f) {
        if (GameScreen.messageTimer > 0) {
            GameScreen.messageTimer--;
        }
        if (GameScreen.messageTimer == 0) {
            return false;
        }
        int space = Layout.screenWidth - 30;
        short[] lines = f.wrapText(GameScreen.messageText, space, Layout.screenHeight);
        f.measureText(GameScreen.messageText);
        int extra = 10;

        int height = lines[0] * Sprite.getTotalHeight() + extra + extra;

        int width = Layout.screenWidth;
        int x = 0;
        int posY = Layout.screenHeight / 2;

        Sprite boxSprite = GameScreen.sprites[36].map;

        if (null != boxSprite) {
            int modHeight = boxSprite.getBoundsHeight(8);
            int modCount = (height + modHeight - 1) / modHeight;

            // top
            boxSprite.drawFrame(GameScreen.screenGraphics, 9, width / 2, (posY - (height / 2)), 0);
            GraphicsUtil.setClip(GameScreen.screenGraphics, x, (posY - (height / 2)), width, height);

            // middle
            for (int row = 0; row < modCount; row++) {
                boxSprite.drawFrame(GameScreen.screenGraphics, 8, width / 2, (posY - (height / 2)) + row * modHeight, 0);
            }
            GraphicsUtil.setClip(GameScreen.screenGraphics, x, (posY - (height / 2)), width, Layout.screenHeight);

            // bottom
            boxSprite.drawFrame(GameScreen.screenGraphics, 10, width / 2, posY + (height / 2) - 1, 0);
        }
        f.setPalette(GameScreen.messagePalette);
        f.drawWrappedLines(GameScreen.screenGraphics, GameScreen.messageText, lines, Layout.screenWidth / 2, Layout.screenHeight / 2, 0, 100, 3);
        return true;
    }

    // builds the sprites of layout id that are not loaded (the menu's, after a level or releaseResources freed them)
    private static void loadHudResource(int id) {
        loadResource("/5");
        loadLayoutSprites(id);
        releaseResource();
    }

    // a focus scene: only the player, its target and the markers are drawn
    private static boolean isFocusMode() {
        return Actor.focus != null;
    }

    // frees the menu sprites while the optional content runs; state 2 (and 40) build them again
    private static void releaseResources(int unused) {
        sprites[25] = null;
        sprites[28] = null;
        System.gc();
    }

    // play time counts from the (re)start
    private static void resetTimers() {
        Actor.lastUpdate = lastTime = System.currentTimeMillis();
    }
}
