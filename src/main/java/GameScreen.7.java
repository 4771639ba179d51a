import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {
    static Sprite font;
    private static Sprite2[] sprites2 = null;
    private static Sprite2 arrowSprite = null;
    private static Image backdrop;
    private static int levelCount;
    private static int[] stageIds;
    private static byte[] tableData;
    public static int gameState;
    private static int returnState;
    public static int menuTimer;
    private static long lastTime;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static int scrollX;
    public static int scrollY;
    private static boolean confirming;
    private static int chosenOption;
    private static int[] layoutValues;
    private static int pauseTimer;
    private static int[] optionValues;
    public static int currentStage;
    private static int unlockedLevels;
    private static int listOffset;
    public static boolean redrawAll;
    public static boolean needsRepaint;
    private static final int[] menuColors;
    private static final int[] menuOffsets;
    public static int selectedMode;
    public static int menuId;
    private static int menuCursor;
    private static int[][] menuItems;
    private static final int[] menuIcons;
    private static boolean chooseLevel;
    static int playMode;
    private static boolean vibrationOn;
    private static boolean itemAnimating;
    private static int stateDelay;
    private static Actor cameraView;
    static boolean invalidateBossHeader;
    private static Menu nextMenu;
    static boolean bossDefeated;
    private static int mapOriginX;
    public static byte[] entityRecords;
    public static byte[] attrBuffer;
    private static int scrollOffset;
    private static boolean allUnlocked;
    private static byte[] saveData;
    private static int scoresOffset;
    private static boolean saveDirty;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static int currentTrack;
    private static int[] dialogState;
    public static Actor player;
    public static Actor[] objects;
    public static int objectCount;
    public static Actor[] allObjects;
    public static int allObjectCount;
    private static int[] freeIndices;
    private static int freeCount;
    private static Actor[] buttonList;
    private static int buttonCount;
    private static int saveCursor;
    private static Actor[] menuActors;
    static byte[] gameFlags;
    private static int selectedEntry;
    private static int entryCount;
    private static String statusText;

    private static void handleMenuInput(int menu) {
        if (confirming) {
            // a confirmation prompt is open: cancel or accept it
            if (isKeyPressed(131072)) {
                confirming = false;
                menuTimer = 0;
                playSound(1, 25, 1);
            } else if (isKeyPressed(262144)) {
                playSound(1, 19, 1);
                confirming = false;
                if (menuItems[menu][menuCursor] != 8 && menuId != 0 && menuId != 3) {
                    if (menuItems[menu][menuCursor] != 146 && menuItems[menu][menuCursor] != 13) {
                        if (menuItems[menu][menuCursor] == 147) {
                            popMenu();
                            beginSession(true);
                            dialogState[0] = 0;
                        } else if (menuItems[menu][menuCursor] == 0) {
                            popMenu();
                            changeState(40);
                        } else if (menuItems[menu][menuCursor] == 81) {
                            // wipe the save data but keep its first two bytes
                            byte first = saveData[0];
                            byte second = saveData[1];
                            saveData = new byte[512];
                            saveCursor = 0;
                            GraphicsUtil.writeByte(saveData, 0, (byte) first);
                            GraphicsUtil.writeByte(saveData, 1, (byte) second);
                            saveRecord(true);
                            vibrationOn = true;
                            saveDirty = true;
                            for (int i = 0; i < gameFlags.length; i++) {
                                gameFlags[i] = 0;
                            }
                            menuCursor++;
                            menuTimer = 0;
                            selectedEntry = -1;
                            entryCount = 0;
                            statusText = getText(0, 179);
                        } else if (menuItems[menu][menuCursor] == 30 || menuItems[menu][menuCursor] == 31
                                || menuItems[menu][menuCursor] == 32) {
                            // reset progress and scores of the selected mode
                            popMenu();
                            GraphicsUtil.writeByte(saveData, 6 + selectedMode, (byte) 0);
                            GraphicsUtil.writeByte(saveData, 12 + selectedMode, (byte) 0);
                            GraphicsUtil.writeByte(saveData, 15 + selectedMode, (byte) 0);
                            for (int i = 0; i < levelCount; i++) {
                                GraphicsUtil.writeByte(saveData, 18 + selectedMode * levelCount + i, (byte) 0);
                                writeShort(saveData, scoresOffset + (selectedMode * levelCount << 1) + (i << 1), (short) 0);
                            }
                            saveRecord(true);
                            saveDirty = true;
                            startStage(0);
                        }
                    } else {
                        if (menuItems[menu][menuCursor] == 146) {
                            popMenu();
                        }
                        beginSession(false);
                        dialogState[0] = 0;
                    }
                } else {
                    gameState = 11;
                    stateDelay = 10;
                }
            }
        } else if (isKeyPressed(131072) && !itemAnimating) {
            if (menu == 0 || menu == 3) {
                confirming = true;
                playSound(1, 19, 1);
            }
            if (menu != 8 && menu != 2 && menu != 7 && menu != 5 && menu != 6 && menu != 4) {
                if (menu == 1 && menuCursor != 0) {
                    pauseTimer = 0;
                    changeState(8);
                    if (currentTrack != -1) {
                        playMusic(currentTrack, 1);
                    } else {
                        playDefaultMusic();
                    }
                    Actor.lastUpdate = lastTime;
                    playSound(1, 25, 1);
                } else if (menu == 9) {
                    popMenu();
                    playSound(1, 25, 1);
                }
            } else {
                popMenu();
                if (menu == 5) {
                    if (saveData[12 + saveData[3]] != 0) {
                        if (saveData[12 + saveData[3]] < levelCount) {
                            menuId = 3;
                        } else {
                            menuId = 0;
                        }
                    } else {
                        menuId = 0;
                    }
                } else if (menu == 6) {
                    Menu.resetAll();
                }
                playSound(1, 25, 1);
            }
        } else if (isKeyPressed(65568) || isKeyPressed(327712) && menu != 0 && menu != 3 || itemAnimating) {
            if (menu != 0 && menu != 3 || menuItems[menu][menuCursor] != 151 && menuItems[menu][menuCursor] != 2
                    && menuItems[menu][menuCursor] != 4 && menuItems[menu][menuCursor] != 192
                    && menuItems[menu][menuCursor] != 28 && menuItems[menu][menuCursor] != 155) {
                if (menu != 2 && menuId < menuItems.length && menuItems[menuId][menuCursor] != 149
                        && menuItems[menuId][menuCursor] != 24) {
                    // locked modes give no click
                    boolean playClick = true;
                    if (!allUnlocked) {
                        if (menuItems[menu][menuCursor] == 31) {
                            if (saveData[4] == 0) {
                                playClick = false;
                            }
                        }
                        if (menuItems[menu][menuCursor] == 32) {
                            if (saveData[5] == 0) {
                                playClick = false;
                            }
                        }
                    }
                    if (playClick) {
                        playSound(1, 19, 1);
                    }
                }
            } else {
                if (!isKeyPressed(65568) && !itemAnimating) {
                    return;
                }
                if (menuItems[menu][menuCursor] != 28 && menuItems[menu][menuCursor] != 155) {
                    Actor item = menuActors[slotIndex(menuCursor)];
                    if (item.sprite.getX() == item.getAttribute(2) + 1) {
                        item.moveTo(item.sprite.getX() + 1, 1, true);
                        itemAnimating = true;
                        playSound(1, 19, 1);
                    }
                    // wait until the item's animation has finished
                    if (!item.sprite.isDone()) {
                        return;
                    }
                    itemAnimating = false;
                } else {
                    boolean playClick = true;
                    if (!allUnlocked) {
                        if (menuItems[menu][menuCursor] == 31) {
                            if (saveData[4] == 0) {
                                playClick = false;
                            }
                        }
                        if (menuItems[menu][menuCursor] == 32) {
                            if (saveData[5] == 0) {
                                playClick = false;
                            }
                        }
                    }
                    if (playClick) {
                        playSound(1, 19, 1);
                    }
                }
            }
            if (menu == 2) {
                playSound(1, 19, 1);
                int level = menuCursor;
                popMenu();
                popMenu();
                popMenu();
                startStage(level);
                return;
            }
            switch (menuItems[menu][menuCursor]) {
                case 0:
                    confirming = true;
                    break;
                case 1:
                    pushMenu();
                    menuCursor = 0;
                    menuId = 4;
                    playMode = 0;
                    chooseLevel = false;
                    break;
                case 2:
                    {
                        playMode = 0;
                        selectedMode = saveData[3];
                        startStage(saveData[12 + selectedMode]);
                        break;
                    }
                case 3:
                    playMode = 0;
                    pushMenu();
                    menuCursor = 0;
                    menuId = 4;
                    chooseLevel = true;
                    break;
                case 4:
                    pushMenu();
                    menuCursor = 0;
                    menuId = gameState == 14 ? 6 : 5;
                    break;
                case 6:
                    pushMenu();
                    menuCursor = 0;
                    menuId = 7;
                    break;
                case 7:
                    pushMenu();
                    changeState(6);
                    break;
                case 8:
                    confirming = true;
                    break;
                case 12:
                    changeState(returnState);
                    pauseTimer = 0;
                    if (currentTrack != -1) {
                        playMusic(currentTrack, 1);
                    } else {
                        playDefaultMusic();
                    }
                    Actor.lastUpdate = lastTime;
                    break;
                case 13:
                    if (playMode != 0 && playMode != 3) {
                        confirming = true;
                        break;
                    }
                    pushMenu();
                    menuCursor = 0;
                    menuId = 8;
                    break;
                case 24:
                    soundEnabled = !soundEnabled;
                    if (soundEnabled) {
                        playSound(1, 19, 1);
                    }
                    menuTimer = 0;
                    break;
                case 28:
                    if (Notifier.isReady()) {
                        releaseResources(0);
                        pushMenu();
                        changeState(7);
                        Notifier.show(getText(0, 26) + "...", 0);
                    }
                    break;
                case 30:
                case 31:
                case 32:
                    {
                        selectedMode = menuCursor;
                        if (!allUnlocked) {
                            if (selectedMode == 1) {
                                if (saveData[4] == 0) {
                                    return;
                                }
                            }
                            if (selectedMode == 2) {
                                if (saveData[5] == 0) {
                                    return;
                                }
                            }
                        }
                        if (chooseLevel) {
                            if (allUnlocked) {
                                unlockedLevels = levelCount;
                            } else if ((unlockedLevels = saveData[6 + selectedMode] + 1) > levelCount) {
                                unlockedLevels = levelCount;
                            }
                            pushMenu();
                            menuCursor = 0;
                            menuId = 2;
                            break;
                        }
                        // progress exists: ask before starting over
                        if (saveData[6 + selectedMode] > 0) {
                            confirming = true;
                            break;
                        }
                        popMenu();
                        startStage(0);
                        listOffset = 0;
                        break;
                    }
                case 47:
                case 48:
                    chosenOption = menuCursor;
                    pushMenu();
                    changeState(5);
                    menuCursor = 0;
                    break;
                case 81:
                    confirming = true;
                    break;
                case 88:
                    {
                        vibrationOn = !vibrationOn;
                        menuTimer = 0;
                        GraphicsUtil.writeByte(saveData, 2, (byte) (vibrationOn ? 0 : 1));
                        saveRecord(true);
                        break;
                    }
                case 145:
                    Actor.showDebug = !Actor.showDebug;
                    break;
                case 146:
                case 147:
                    confirming = true;
                    break;
                case 148:
                    popMenu();
                    break;
                case 149:
                    musicEnabled = !musicEnabled;
                    menuTimer = 0;
                    if (!musicEnabled) {
                        // the flag must be on while the music is stopped
                        musicEnabled = true;
                        Menu.stopSound(0);
                        musicEnabled = false;
                        currentTrack = -1;
                        break;
                    }
                    if (gameState == 2) {
                        playMusic(0, 1);
                        break;
                    }
                    if (gameState == 14) {
                        boolean soundWasOn = soundEnabled;
                        soundEnabled = true;
                        playMusic(8, 1);
                        soundEnabled = soundWasOn;
                    }
                    break;
                case 151:
                    playMode = 3;
                    selectedMode = 0;
                    startStage(0);
                    break;
                case 155:
                    pushMenu();
                    changeState(33);
                    Notifier.open();
                    break;
                case 157:
                    pushMenu();
                    changeState(26);
                    break;
                case 192:
                    pushMenu();
                    menuCursor = 0;
                    menuId = 9;
                    break;
                default:
                    break;
            }
        }
        if (menuCursor == 0) {
            scrollOffset = 0;
        }
    }

    private static void startStage(int level) {
        backdrop = null;
        currentStage = level < 0 ? stageIds[0] : stageIds[level];
        changeState(9);
    }

    private static void requestReset() {
        mapOriginX = 42;
        invalidateBossHeader = true;
    }

    public static void setCameraView(Actor view) {
        cameraView = view;
    }

    private static void clearScreen() {
        if (cameraView != null) {
            cameraView.destroy();
        }
        cameraView = null;
    }

    private static void updateTutorial() {
        if (bossDefeated && gameState != 14) {
            if (nextMenu == null && sprites2[0] != null) {
                nextMenu = new Menu(sprites2[0].map, 0, 0);
            }
            if (nextMenu != null) {
                if (gameFlags[flagIndex(38)] == 1) {
                    nextMenu.setLayer(7, 1);
                } else {
                    nextMenu.setLayer(8, 1);
                }
                nextMenu.drawAt();
                nextMenu.frameCount();
                if (nextMenu.isDone()) {
                    bossDefeated = false;
                }
            }
            return;
        }
    }

    private static void drawNumber(Graphics graphics, Sprite spr, int baseFrame, int value, int x, int y) {
        spr.charWidth(baseFrame);
        int divisor = 1000000;
        // skip leading zeros
        while (value / divisor == 0 && (divisor /= 10) > 1) {}
        for (; divisor > 0; divisor /= 10) {
            spr.drawFrame(graphics, baseFrame + value / divisor, x, y, 0, 0, 0);
            x += spr.charWidth(baseFrame + value / divisor);
            value %= divisor;
        }
    }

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

    public static Actor findObjectByKind(int kind) {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] != null && objects[i].kind == kind) {
                return objects[i];
            }
        }
        return null;
    }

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
        if (gameState == 27 && found == null && menuActors != null) {
            for (int i = 0; i < menuActors.length; i++) {
                if (menuActors[i] != null && menuActors[i].id == id) {
                    return menuActors[i];
                }
            }
        }
        return found;
    }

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

    private static void addToCache(Actor actor) {
        for (int i = 0; i < buttonCount; i++) {
            if (buttonList[i] == actor) {
                return;
            }
        }
        if (buttonCount >= 10) {
            return;
        }
        buttonList[buttonCount++] = actor;
        actor.setState(0);
    }

    private static void removeFromCache(Actor actor) {
        for (int i = 0; i < buttonCount; i++) {
            if (actor == buttonList[i]) {
                buttonList[i] = null;
            }
        }
    }

    private static void clearCache() {
        for (int i = 0; i < buttonCount; i++) {
            Actor actor;
            if ((actor = buttonList[i]) != null) {
                actor.setState(1);
                actor.flags &= ~0x200;
                buttonList[i] = null;
            }
        }
        buttonCount = 0;
    }

    private static Actor findCachedById(int actorId) {
        for (int i = 0; i < buttonCount; i++) {
            if (buttonList[i] != null && buttonList[i].id == actorId) {
                return buttonList[i];
            }
        }
        return null;
    }

    public static void writeRecord(Actor actor, int index) {
        int x = actor.worldX;
        int y = actor.worldY;
        if (!actor.isPositioned()) {
            x = actor.sprite.getX();
            y = actor.sprite.getY();
        }
        // each record takes 19 bytes
        int offset = index * 19;
        writeShort(entityRecords, offset, (short) x);
        writeShort(entityRecords, offset + 2, (short) y);
        writeShort(entityRecords, offset + 4, (short) actor.recordA);
        writeShort(entityRecords, offset + 6, (short) actor.recordB);
        if (actor.kind == 21) {
            actor.attrValue = actor.frameData[7];
            writeInt(entityRecords, offset + 8, actor.attrValue);
        } else {
            writeInt(entityRecords, offset + 8, actor.attrValue);
        }
        writeInt(entityRecords, offset + 12, actor.flags);
        if (actor.linked != null) {
            writeShort(entityRecords, offset + 16, (short) actor.linked.id);
        }
    }
}
