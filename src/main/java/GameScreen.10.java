import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {
    static Sprite font;
    static Sprite smallFont;
    private static Sprite2 arrowSprite = null;
    public static Sprite2[] sprites;
    private static Image backImage;

    private static String[] resourcePaths = {"/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16"};

    private static int columnCount;

    private static boolean hideHints;
    private static Graphics screenGraphics;

    public static int subState;
    private static long lastTime;
    public static int enemyCount;

    public static boolean active;
    public static int levelIndex;
    public static int[] levelData;
    private static int[] enemyHp;
    private static boolean hideBackground;
    private static int[] colorBuffer;

    private static int[] cellIndices;
    private static int listLength;
    public static boolean debugMode;
    private static int[] mapTiles;
    private static final int[] bonusTableA;

    private static final int[] bonusTableB;

    private static final int[] bonusTableC;

    public static int currentColumn;
    public static int colIndex;

    private static int selectedLevel;

    private static int[][] animationFrames;
    private static final int[] idTableB;

    private static boolean isTutorialOn;
    private static boolean bonusUnlocked;
    public static int attemptCount;
    private static int scrollOffset;
    private static int visibleRows;
    private static int maxIndex;
    private static boolean cheatMode;
    private static boolean hasLeftArrow;
    private static boolean hasRightArrow;
    private static boolean exitRequested;
    private static boolean hasDownArrow;
    private static byte[][][] tileGrid;
    private static short[] cinematicIds;
    private static short[] frameSizes;
    private static int[][] hitBoxes;
    private static boolean isBossDead;
    public static boolean finished;
    private static int[] expTable;
    private static int currentCinematic;
    private static boolean hasSkipButton;
    private static int pendingPage;
    private static boolean isRankUp;
    private static boolean isCombo;

    private static byte[] saveData;

    private static int buttonWidth;

    private static boolean dirty;
    private static boolean allowPlay;
    private static boolean allowSound;
    public static int[] keyStates;
    private static byte[] soundData;
    private static Actor[] buttonList;
    private static int buttonCount;
    private static boolean autoExit;

    static void drawMenu(int i, int i2, int i3, int i4, int i5) {
        visibleRows = i5;
        int length = i == 2 ? listLength : animationFrames[i].length;
        if ((i == 0 || i == 3) && !LoadProgress.isLiteVersion()) {
            length--;
        }
        int min = Math.min(length, visibleRows);
        int i6 = i3 + (i4 / 2);
        int i7 = (i6 - ((min * 18) / 2)) + 9;
        if (i == 2) {
            int i8 = i3 + (i4 / 2);
            int i9 = i8 - 24;
            int i10 = i9 - i3;
            int i12 = (i3 + i4) - (i9 + 48);
            // number of neighbouring entries that fit above and below the highlighted one
            int i13 = selectedLevel < i10 / 18 ? selectedLevel : i10 / 18;
            int i11 = (listLength - selectedLevel) - 1 < i12 / 18 ? (listLength - selectedLevel) - 1 : i12 / 18;
            drawCursor(Layout.screenWidth / 2, i9 + 9, 0);
            String str = new StringBuffer().append(getStringAt(i, 0)).append(" ").append(selectedLevel + 1).toString();
            font.setPalette(1);
            font.drawText(screenGraphics, str, i2, i9 + 9, 3);
            int i18 = (Layout.screenWidth / 2) - (Layout.fullWidth / 2);
            int i19 = i9 + 18;
            int i20 = Layout.fullWidth / 2;
            drawGradient(i18, i19, i20, 30, 0, -1442840576, 0);
            int i22 = Layout.screenWidth / 2;
            int i23 = i9 + 18;
            int i24 = Layout.fullWidth / 2;
            drawGradient(i22, i23, i24, 30, -1442840576, 0, 0);
            smallFont.setPalette(1);
            smallFont.drawText(screenGraphics, getMessage(2, idTableB[selectedLevel]), Layout.screenWidth / 2, (i9 + 18) + 7, 3);
            smallFont.setPalette(2);
            if (selectedLevel == columnCount - 1) {
                Sprite sprite = smallFont;
                Graphics graphics3 = screenGraphics;
                int i26 = Layout.screenWidth / 2;
                int i27 = i9 + 18 + 15 + 7;
                int i28 = selectedLevel;
                byte[] bArr = saveData;
                int i29 = 9 + currentColumn;
                sprite.drawText(graphics3, getMessage(0, 83 + (i28 > bArr[i29] ? 1 : 0)), i26, i27, 3);
            } else {
                Sprite sprite2 = smallFont;
                Graphics graphics4 = screenGraphics;
                int i31 = Layout.screenWidth / 2;
                int i32 = i9 + 18 + 15 + 7;
                int i33 = selectedLevel;
                byte[] bArr2 = saveData;
                int i34 = 6 + currentColumn;
                sprite2.drawText(graphics4, getMessage(0, 83 + (i33 < bArr2[i34] ? 0 : 1)), i31, i32, 3);
            }
            smallFont.setPalette(1);
            int i36 = selectedLevel - 1;
            while (true) {
                int i37 = i36;
                if (i13 <= 0) {
                    break;
                }
                String str2 = new StringBuffer().append(getStringAt(i, 0)).append(" ").append(i37 + 1).toString();
                font.setPalette(0);
                int i39 = (i9 - (18 * (selectedLevel - i37))) + 6;
                font.drawText(screenGraphics, str2, i2, i39, 3);
                i13--;
                i36 = i37 - 1;
            }
            int i41 = selectedLevel + 1;
            while (true) {
                int i42 = i41;
                if (i11 <= 0) {
                    break;
                }
                String str3 = new StringBuffer().append(getStringAt(i, 0)).append(" ").append(i42 + 1).toString();
                font.setPalette(0);
                int i44 = i9 + 48 + (10 * (i42 - selectedLevel));
                font.drawText(screenGraphics, str3, i2, i44, 3);
                i11--;
                i41 = i42 + 1;
            }
            GraphicsUtil.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
            if (listLength > 1) {
                sprites[26].drawAt(screenGraphics, 7, subState % sprites[26].frameCount(7), Layout.screenWidth / 2, 101, 0, 0, 0);
                sprites[26].drawAt(screenGraphics, 8, subState % sprites[26].frameCount(8), Layout.screenWidth / 2, 185, 0, 0, 0);
            }
        } else {
            int i46 = 0;
            int i47 = -1;
            int i48 = scrollOffset;
            while (i48 < animationFrames[i].length && i47 < min - 1) {
                maxIndex = i48;
                i47++;
                if (isBlockedTile(i, i48)) {
                    i47--;
                } else {
                    if (selectedLevel == i48) {
                        int i49 = i46 * 18;
                        drawCursor(i2, i7 + i49, 0);
                    }
                    String stringAt = getStringAt(i, i48);
                    if (LoadProgress.isLiteVersion() && animationFrames[i][i48] == 28) {
                        stringAt = getMessage(0, 91);
                    }
                    if (((i != 0 && i != 3) || !LoadProgress.isLiteVersion() || animationFrames[i][i48] != 28)
                            && (!LoadProgress.isExtraLocked() || animationFrames[i][i48] != 155)) {
                        if (i == 4) {
                            font.setPalette(selectedLevel == i48 ? 1 : 0);
                        } else if ((i == 0 || i == 3) && !isRestricted() && saveData[buttonWidth] == 0 && animationFrames[i][i48] == 35) {
                            font.setPalette(0);
                        } else if (animationFrames[i][i48] != 5) {
                            Sprite sprite3 = font;
                            int i51 = 0;
                            if (selectedLevel == i48) {
                                i51 = 1;
                            }
                            sprite3.setPalette(i51);
                        } else {
                            font.setPalette(0);
                        }
                    } else {
                        font.setPalette(2);
                        if (isSaveEmpty(0) && animationFrames[i][i48] == 28 && subState % 10 < 5) {
                            int width = (Layout.screenWidth - backImage.getWidth()) - 2;
                            int i54 = (i46 * 18) + i7 - (font.getHeight() / 2);
                            GraphicsUtil.setClip(screenGraphics, width, i54, 60, 40);
                            screenGraphics.drawImage(backImage, width, i54, 0);
                        }
                    }
                    if (animationFrames[i][i48] == 24) {
                        stringAt = new StringBuffer().append(stringAt).append(": ").append(allowPlay ? getMessage(0, 22) : getMessage(0, 23)).toString();
                    } else if (animationFrames[i][i48] == 149) {
                        stringAt = new StringBuffer().append(stringAt).append(": ").append(allowSound ? getMessage(0, 22) : getMessage(0, 23)).toString();
                    } else if (animationFrames[i][i48] == 88) {
                        stringAt = new StringBuffer().append(stringAt).append(": ").append(isTutorialOn ? getMessage(0, 22) : getMessage(0, 23)).toString();
                    } else if (animationFrames[i][i48] == 145) {
                        if (!hideHints) {
                            stringAt = new StringBuffer().append(stringAt).append(": ").append(!Actor.optionDisabled ? getMessage(0, 22) : getMessage(0, 23)).toString();
                        }
                    } else if (animationFrames[i][i48] == 81) {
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
                    int i55 = 0;
                    if (selectedLevel == i48) {
                        i55 = 1;
                    }
                    drawFittedText(font, screenGraphics, stringAt, i2, (i46 * 18) + i7, 3, 0, 0, i55 == 1);
                    i46++;
                }
                i48++;
            }
            int i58 = 18 * (i47 + 2);
            if (!hideBackground) {
                drawArrows(0, true, false, i2, i7 - 18 + (i58 / 2), Layout.screenWidth, i58);
            }
        }
        GraphicsUtil.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
        int leftKey;
        int rightKey;
        if (i == 4) {
            if (selectedLevel > 0) {
                if (saveData[4 + selectedLevel - 1] == 0 && !cheatMode) {
                    drawTitle(getMessage(0, 33 + selectedLevel - 1), Layout.screenWidth >> 1, Layout.titleY);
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
        } else if (i == 2) {
            leftKey = 0;
            rightKey = 2;
        } else if (i != 5 && i != 6 && i != 9) {
            if (i == 1) {
                if (selectedLevel != 0) {
                    leftKey = 0;
                    rightKey = 2;
                } else {
                    leftKey = 0;
                    rightKey = -1;
                }
            } else {
                leftKey = 0;
                if (i == 8 || i == 1 || i == 7 || i == 5 || i == 6) {
                    rightKey = 2;
                } else {
                    rightKey = -1;
                }
            }
        } else {
            leftKey = 0;
            rightKey = 2;
        }
        drawArrow(leftKey, rightKey);
    }

    public static void drawTitle(String str, int i, int i2) {
        String str2 = str;
        int i3 = i;
        short[] lines = smallFont.wrapLines(str2, Layout.screenWidth - 5, Layout.screenHeight);
        int height = -((lines[0] + 1) * (smallFont.getHeight() + 1));
        drawHighlightBar(i2, height);
        smallFont.setPalette(1);
        smallFont.drawWrappedLines(screenGraphics, str2, lines, i3, i2 + (height / 2), 0, -1, 3);
    }

    private static void moveSelection(int i) {
        if (i <= 0) {
            return;
        }
        if (bonusUnlocked && (colIndex == 0 || colIndex == 3)) {
            return;
        }
        if (isAnyHeld(16388)) {
            if (colIndex != 0 && colIndex != 2 && colIndex != 3) {
                selectedLevel--;
                if (selectedLevel < 0) {
                    selectedLevel = 0;
                } else {
                    playOnChannel(1, 32, 1);
                }
                if (isBlockedTile(colIndex, selectedLevel)) {
                    selectedLevel--;
                    return;
                }
                return;
            }
            // wrapping menus: step up, skip blocked entries and keep the scroll window in range
            while (true) {
                selectedLevel = (selectedLevel - 1 + i) % i;
                if (selectedLevel < scrollOffset) {
                    scrollOffset--;
                }
                if (selectedLevel == i - 1) {
                    scrollOffset = Math.max(i - visibleRows, 0);
                    int i3 = i - 1;
                    while (i3 >= scrollOffset) {
                        if (isBlockedTile(colIndex, i3)) {
                            scrollOffset--;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                        }
                        i3--;
                    }
                }
                if (!isBlockedTile(colIndex, selectedLevel)) {
                    if (colIndex != 2 || i != 1) {
                        playOnChannel(1, 32, 1);
                        return;
                    }
                    return;
                }
            }
        } else if (isAnyHeld(33024)) {
            if (colIndex != 0 && colIndex != 2 && colIndex != 3) {
                selectedLevel++;
                if (selectedLevel > maxIndex) {
                    selectedLevel = maxIndex;
                } else {
                    playOnChannel(1, 32, 1);
                }
                if (isBlockedTile(colIndex, selectedLevel)) {
                    selectedLevel++;
                    return;
                }
                return;
            }
            if (selectedLevel + 1 > maxIndex) {
                scrollOffset++;
            }
            while (true) {
                selectedLevel = (selectedLevel + 1) % i;
                if (selectedLevel == 0) {
                    scrollOffset = 0;
                }
                while (isBlockedTile(colIndex, scrollOffset)) {
                    scrollOffset++;
                }
                if (!isBlockedTile(colIndex, selectedLevel)) {
                    if (colIndex != 2 || i != 1) {
                        playOnChannel(1, 32, 1);
                        return;
                    }
                    return;
                }
            }
        }
    }

    private static void drawCursor(int i, int i2, int i3) {
        sprites[27].drawAt(screenGraphics, 1, 0, i, i2, 0, 0, 0);
    }

    private static boolean isRestricted() {
        if (cheatMode || saveData[4] == 1) {
            return true;
        }
        return false;
    }

    private static int hashName(String str) {
        int i = 0;
        for (int i2 = 0; i2 < str.length(); i2++) {
            i += font.getCharWidth(str.charAt(i2));
        }
        return i;
    }

    private static void drawArrows(int i, boolean z, boolean z2, int i2, int i3, int i4, int i5) {
        int i6 = i2 - (i4 / 2);
        int i7 = i3 - (i5 / 2);
        switch (i) {
            case 1:
                if (z2) {
                    if (hasLeftArrow) {
                        if (isAnyHeld(4112) || isPressed(4112)) {
                            arrowSprite.drawShifted(screenGraphics, 1, i6, i3, 0, 0, 0);
                        } else {
                            arrowSprite.drawShifted(screenGraphics, 0, i6, i3, 0, 0, 0);
                        }
                    }
                    if (hasRightArrow) {
                        if (isAnyHeld(8256) || isPressed(8256)) {
                            arrowSprite.drawShifted(screenGraphics, 1, Layout.screenWidth - i6, i3, 1, 0, 0);
                        } else {
                            arrowSprite.drawShifted(screenGraphics, 0, Layout.screenWidth - i6, i3, 1, 0, 0);
                        }
                    }
                }
                if (!z) {
                    return;
                }
                if (exitRequested) {
                    if (isAnyHeld(16388) || isPressed(16388)) {
                        arrowSprite.drawShifted(screenGraphics, 1, i2, i7, 4, 0, 0);
                    } else {
                        arrowSprite.drawShifted(screenGraphics, 0, i2, i7, 4, 0, 0);
                    }
                }
                if (hasDownArrow) {
                    if (isAnyHeld(33024) || isPressed(33024)) {
                        arrowSprite.drawShifted(screenGraphics, 1, i2, Layout.screenHeight - i7, 7, 0, 0);
                        return;
                    } else {
                        arrowSprite.drawShifted(screenGraphics, 0, i2, Layout.screenHeight - i7, 7, 0, 0);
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
    private static void decodeTable(byte[] bArr) {
        if (bArr == null) {
            return;
        }
        new StringBuffer().append("data.length = ").append(bArr.length);
        int i = 0 + 1;
        short s = (short) bArr[0];
        new StringBuffer().append("cin_nums: ").append((int) s);
        tileGrid = new byte[s][][];
        cinematicIds = new short[s];
        hitBoxes = new int[s][];
        for (int i2 = 0; i2 < s; i2++) {
            cinematicIds[i2] = (short) ((bArr[i] & 255) + ((bArr[i + 1] & 255) << 8));
            new StringBuffer().append("c: ").append(i2);
            new StringBuffer().append("s_cinematicsId[c]: ").append((int) cinematicIds[i2]);
            i += 2;
            byte b = bArr[i++];
            new StringBuffer().append("tracks_nums: ").append((int) b);
            i += 2;
            tileGrid[i2] = new byte[b][];
            hitBoxes[i2] = new int[b];
            for (int i4 = 0; i4 < b; i4++) {
                int i5 = i;
                byte b3 = bArr[i++];
                new StringBuffer().append("\ttrack_type: ").append((int) b3);
                i++;
                switch (b3) {
                    case 2:
                        i += 2;
                        break;
                    case 3:
                        i += 2;
                        break;
                }
                short s2 = (short) ((bArr[i] & 255) + ((bArr[i + 1] & 255) << 8));
                new StringBuffer().append("\tkey_frames_nums: ").append((int) s2);
                i += 2;
                int i10 = i;
                for (int i11 = 0; i11 < s2; i11++) {
                    i += 2;
                    byte b4 = bArr[i++];
                    new StringBuffer().append("\t\tkey_frames_nums: ").append((int) s2);
                    for (int i15 = 0; i15 < b4; i15++) {
                        int i17 = bArr[i++] & 255;
                        new StringBuffer().append("\t\t\tcmd_type: ").append(i17);
                        if (i17 >= 100) {
                            new StringBuffer().append("READING CUSTOM PARAM").append(i17).append(" ").append(mapKey(i17));
                            i += mapKey(i17);
                        } else {
                            switch (i17) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    i += 2;
                                    i += 2;
                                    break;
                                case 13:
                                    i += 5;
                                    break;
                                case 22:
                                    i += 2;
                                    break;
                                case 23:
                                case 24:
                                case 43:
                                case 44:
                                    i += 4;
                                    break;
                                case 25:
                                    i += 2;
                                    break;
                                case 32:
                                case 42:
                                    i++;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    i += ((((i17 - 34) % 3) + 1) << 1) + 2;
                                    break;
                                case 37:
                                case 38:
                                case 39:
                                    i += ((i17 - 34) % 3) + 1 << 1;
                                    break;
                            }
                        }
                    }
                }
                int i18 = i - i5;
                tileGrid[i2][i4] = new byte[i18 + 2];
                hitBoxes[i2][i4] = i10 - i5;
                System.arraycopy(bArr, i5, tileGrid[i2][i4], 0, i18);
                tileGrid[i2][i4][i18] = (byte) hitBoxes[i2][i4];
                tileGrid[i2][i4][i18 + 1] = (byte) (hitBoxes[i2][i4] >> 8);
            }
        }
        frameSizes = new short[s];
        resetTracks();
    }

    public static void resetTracks() {
        isBossDead = false;
        currentCinematic = -1;
        if (frameSizes != null) {
            for (int i = 0; i < frameSizes.length; i++) {
                frameSizes[i] = -1;
            }
        }
        if (cinematicIds != null) {
            for (int i2 = 0; i2 < cinematicIds.length; i2++) {
                byte[][] bArr = tileGrid[i2];
                for (int i3 = 0; i3 < bArr.length; i3++) {
                    // key-frame offset stored in the two trailing bytes of the track
                    byte[] bArr2 = bArr[i3];
                    hitBoxes[i2][i3] = (bArr2[bArr2.length - 2] & 255) + ((bArr2[bArr2.length - 1] << 8) & 255);
                }
            }
        }
    }

    public static boolean containsPlayer(Actor actor) {
        for (int i = 0; i < buttonCount; i++) {
            if (actor == buttonList[i]) {
                return true;
            }
        }
        return false;
    }

    public static void playCinematic(int i) {
        startCinematic(i, false, false);
    }

    public static void playCinematicOnce(int i, boolean z) {
        startCinematic(i, z, z);
    }

    public static void startCinematic(int i, boolean z, boolean z2) {
        if (i < 0) {
            return;
        }
        if (autoExit) {
            return;
        }
        if (hasSelectedUnit()) {
            pendingPage = i;
            isRankUp = z;
            isCombo = z2;
            return;
        }
        finished = false;
        hasSkipButton = z || z2;
        if (debugMode) {
            active = true;
            resetInput();
        }
        if (z || z2) {
            attemptCount = 20;
        }
        frameSizes[i] = 0;
        if (currentCinematic >= 0 && i != currentCinematic) {
            currentCinematic = -2;
        }
        Actor.cinematicTimer = 0;
        expTable = new int[hitBoxes[i].length + 1];
        expTable[0] = i;
        for (int i2 = 0; i2 < hitBoxes[i].length; i2++) {
            expTable[i2 + 1] = hitBoxes[i][i2];
        }
        enemyCount = -1;
    }

    private static void finishTrack(int i) {
        boolean z = true;
        Actor.cinematicBusy = false;
        frameSizes[i] = -2;
        for (int i2 = 0; i2 < frameSizes.length; i2++) {
            if (frameSizes[i2] >= 0) {
                z = false;
            }
        }
        if (z) {
            active = false;
            attemptCount = 0;
        }
        if (i == expTable[0]) {
            for (int i3 = 0; i3 < hitBoxes[i].length; i3++) {
                hitBoxes[i][i3] = expTable[i3 + 1];
            }
        }
        clearCache();
        finished = false;
    }

    public static void finishAllTracks() {
        for (int i = 0; i < cinematicIds.length; i++) {
            if (frameSizes[i] >= 0) {
                finishTrack(i);
            }
        }
        clearCache();
    }

    public static int findCinematicIndex(int i) {
        for (int i2 = 0; i2 < cinematicIds.length; i2++) {
            if (cinematicIds[i2] == i) {
                return i2;
            }
        }
        return -1;
    }

    public static boolean hasActiveTrack() {
        if (frameSizes != null) {
            for (int i = 0; i < frameSizes.length; i++) {
                if (frameSizes[i] >= 0) {
                    return true;
                }
            }
        }
        debugMode = false;
        return false;
    }
}
