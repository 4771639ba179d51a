import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

final class GameScreen extends GameCanvas implements Constants, Layout, Runnable {

	static Sprite font;
	static Sprite smallFont;
	public static AnimPlayer[] sprites;
	private static Image cachedImage;
	private static Image backImage;
	private static int coinGoal;
	private static byte[] byteBuffer;
	public static boolean stateFlag;
	private static Graphics screenGraphics;
	public static int gameState;
	public static int subState;
	private static int menuCursor;
	private static int cursorX;
	public static int stateParam;
	public static Actor player;
	public static int levelNumber;
	public static int scriptValue;
	public static int[] valueTable;
	public static int valueIndex;
	private static int[] indexTable;
	private static int[] modeTable;

	static final int[] constantTable;

	private static int[] cellIndices;
	public static int coinCount;
	public static byte difficulty;
	private static boolean resourcesReady;
	public static int endTimer;
	public static boolean featureEnabled;

	private static int[] enemyHp;

	private static final int[] baseScores;

	private static final int[] bonusTableA;
	private static final int[] bonusTableD;

	private static int selectedLevel;
	private static Actor targetActor;

	static boolean drawHud;
	static boolean bossDefeated;

	private static boolean exitRequested;
	private static boolean isBusy;
	private static int pendingPage;
	private static boolean isRankUp;
	private static boolean isCombo;
	private static int[] mappedKeys;

	private static byte[] saveData;
	private static boolean dirty;
	private static int comboTimer2;
	private static int comboCount2;
	static int frameCounter;
	private static int itemX;
	private static int itemY;
	private static int heldMask;
	private static int itemHeight;
	private static int holdTicks;
	private static int itemMax;
	private static int itemPage;
	private static int itemCol;
	private static boolean allowPlay;
	private static boolean allowSound;
	private static int currentMusic;
	private static int lastSelection;
	private static int defaultState;
	private static int savedSelection;
	private static int cooldownA;
	private static int cooldownB;
	private static byte[][] keyToValue;
	private static int pageIndex;
	private static int pageCount;
	private static int pageSize;
	private static String[] labels;
	private static int[] labelX;
	private static int[] labelY;
	private static int[] actionFlags;
	private static int[] lineProgress;
	private static int activeLine;
	private static String banner;
	public static int[] keyStates;
	private static boolean dialogOpen;
	public static boolean fadeOut;
	private static int dialogTimer;
	private static int columnCount;
	private static int dialogIndex;
	private static int dialogPage;
	private static boolean fadingOut;
	private static int fadeCounter;
	private static int fadeColor3;
	private static int fadeAlpha;
	private static boolean fadeActive;
	private static boolean fadeDone;
	private static int fadeColor2;
	private static int fadeStep;
	private static byte[] soundData;

	private static void drainQueue() {
		isBusy = true;
		while (hasActiveTrack() && isBusy) {
			runScripts();
		}
		isBusy = false;
	}

	static void flushPending() {
		if (pendingPage != -1) {
			startCinematic(pendingPage, isRankUp, isCombo);
			pendingPage = -1;
		}
	}

	static void setMaxCount(int count) {
		Actor.setCount(count > 1, Math.max(1, count));
	}

	private static int mapKey(int key) {
		return mappedKeys[key - 100];
	}

	public static void syncSaveData(boolean save) {
		try {
			RecordStore store = RecordStore.openRecordStore("/WOTT", true);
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
		}
	}

	private static boolean isSaveEmpty(int slot) {
		return saveData[0] == 0;
	}

	private static void resetSaveData(int slot) {
		decodeBytes(saveData, 0, 1);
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

	protected final void keyPressed(int keyCode) {

		itemX |= keyToMask(keyCode);

		if (gameState == 8 && endTimer > 0) {
			// only the 0x40000 key bit survives while the end timer runs
			heldMask &= 0x4_0000;
			itemHeight &= 0x4_0000;
			frameCounter &= 0x4_0000;
			itemMax &= 0x4_0000;
			itemX &= 0x4_0000;
			itemPage &= 0x4_0000;
			itemY &= 0x4_0000;
		} else {
			itemHeight |= itemX;
			heldMask |= itemX;
			comboCount2 = 0;
		}
	}

	protected final void keyReleased(int keyCode) {

		itemPage |= keyToMask(keyCode);

		if (keyCode == 0) {
			heldMask = 0;
		} else {
			heldMask &= ~itemPage;
		}

		comboCount2 = itemPage;
		comboTimer2 = 2;
	}

	public static boolean isHeld(int mask) {
		if ((heldMask & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isRepeating(int mask, int unused) {
		if ((itemHeight & 0x10020) == 0 || holdTicks <= 5) {
			return false;
		}
		return true;
	}

	public static boolean isPressed(int mask) {
		if ((itemHeight & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSelectPressed(int mask) {
		if ((comboCount2 & 0x10020) == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isAnyHeld(int mask) {
		if ((frameCounter & mask) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSelectRepeat(int mask) {
		if ((itemMax & 0x10020) == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean hasHeldKeys() {
		if (frameCounter != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void resetInput() {
		comboCount2 = 0;
		heldMask = 0;
		itemHeight = 0;
		frameCounter = 0;
		itemMax = 0;
		itemX = 0;
		itemPage = 0;
		itemY = 0;
		Actor.clearInput();
	}

	private static void drawTitleScreen() {
		if (subState % 45 == 0) {
			changeMusic(0, 0);
		}

		GameCanvas.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
		screenGraphics.setColor(0);
		GameCanvas.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

		if (backImage == null) {
			loadTitleImage();
		}

		font.setPalette(1);
		font.drawText(screenGraphics, getMessage(0, 7), Layout.screenWidth / 2, 20, 3);

		GameCanvas.setClip(screenGraphics, 0, 50, Layout.screenWidth, Layout.screenHeight - 100);

		String text = getMessage(1, 1024);
		String version = ((MIDlet) GloftTITA.instance).getAppProperty("MIDlet-Version");

		// the text holds an "X.X.X" placeholder for the application version
		int iIndex = text.indexOf("X.X.X");
		if (iIndex != -1) {
			StringBuffer s = new StringBuffer();
			s.append(text.substring(0, iIndex));
			s.append(" ");
			s.append(version);
			s.append(text.substring(iIndex + "X.X.X".length()));
			text = s.toString();
		}

		smallFont.setPalette(1);

		short[] lineOffsets = smallFont.wrapText(text, Layout.screenWidth - 10, Layout.screenHeight);

		int rowHeightBackup = smallFont.getRowHeight();
		smallFont.setRowHeight(rowHeightBackup * 3 / 2);
		int textHeight = (smallFont.getRowHeight() + smallFont.getLineGap()) * (lineOffsets[0] + 1);

		smallFont.drawWrappedLines(GameCanvas.mainGraphics, text, lineOffsets, Layout.screenWidth >> 1, itemCol, 0, -1, 0 | 0x11);

		smallFont.setRowHeight(rowHeightBackup);

		if (itemCol + 80 + textHeight < 0) {
			itemCol = Layout.screenHeight - 40;
		}

		itemCol -= 2;

		GameCanvas.setClip(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
		int centerX = Layout.screenWidth / 2;
		int centerY = Layout.screenHeight / 2;
		drawArrows(1, true, false, centerX, centerY, Layout.screenWidth, Layout.screenHeight - 50);

		drawArrow(

				gameState == 6 ? 4 : 0,

				gameState == 22 ? -1 : 2

		);

		if (isAnyHeld(262144) && (gameState == 18)) {
			exitRequested = true;
			setState(9);
			return;
		}

		if ((isAnyHeld(327712) && (gameState == 22))) {
			playOnChannel(1, 19, 1);
			exitRequested = true;
			if (LoadProgress.exists()) {
				setState(25);
			} else {
				setState(40);
			}
			return;
		}

		if (isPressed(0x10020)) {
			return;
		} else if (isPressed(16388)) {
			itemCol += 1;
		} else if (isPressed(33024)) {
			itemCol -= 5;
		} else if (isAnyHeld(131072) && gameState != 22) {
			popState();
			playOnChannel(1, 25, 1);
		}

	}

	private static void changeMusic(int track, int volume) {
		if (track == -1) {
			return;
		}
		playOnChannel(0, track, volume);
		currentMusic = track;
	}

	public static void stopSounds() {
		Menu.stop(1);
		Menu.stop(2);
	}

	public static void playSound(int sound, int volume, int unusedArg) {
		playOnChannel(1, sound, volume);
	}

	private static void playOnChannel(int mode, int sound, int volume) {
		if (sound < 0) {
			return;
		}

		try {
			if (isBusy) {
				return;
			}
			if (mode == 0 && !allowSound || mode > 0 && !allowPlay) {
				return;
			}

			if (mode == 0 && Menu.isPlaying(0) && sound == Menu.getSound(0)) {
				return;
			}
			if (mode != 0) {
				// channel 1 or 2: a free one first, else by the sounds' table values
				try {
					int candidate = sound;
					int channel = -1;
					if (!Menu.isPlaying(1)) {
						channel = 1;
					} else if (!Menu.isPlaying(2)) {
						channel = 2;
					} else {
						int playing = Menu.getSound(1);
						if (lookupValue(candidate) < lookupValue(playing)) {
							channel = 1;
						} else {
							playing = Menu.getSound(2);
							if (lookupValue(candidate) < lookupValue(playing)) {
								channel = 2;
							}
						}
					}
					mode = channel;
				} catch (Exception e) {
					mode = -1;
				}
				if (mode == -1) {
					return;
				}
			}

			int value = lookupValue(sound);

			switch (mode) {
			case 1: {
				cooldownA = 5;
				break;
			}
			case 2: {
				cooldownB = 5;
				break;
			}
			}
			Menu.play(mode, sound, volume, 100, value);

		} catch (Exception e) {
		}
	}

	private static void updateMusicTrack() {
		int track;
		if (Actor.overrideMusic) {
			track = 7;
		} else {
			track = cellIndices[indexOfMode()];
		}
		try {
			if (GameCanvas.frameTick % 15 == 0 || track != currentMusic) {
				changeMusic(track, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int lookupValue(int key) {
		int length = keyToValue.length;
		for (int i = 0; i < length; i++) {
			if (key == keyToValue[i][0]) {
				return keyToValue[i][1];
			}
		}
		return -1;
	}

	public static boolean loadTextPage(int page, int row, int count, int index) {
		actionFlags[0] = 0;
		if (count == -1 || isBusy) {
			return false;
		}
		pageIndex = page;
		pageSize = 1;

		if (Actor.inRange(index, 0, 6)) {
			banner = getMessage(0, index + 0xB5);
		} else {
			banner = null;
		}

		for (int k = 0; k < pageSize; k++) {
			String line = getMessage(row, count + k);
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

		pageCount = 0;
		for (int k = 0; k < 2; k++) {
			lineProgress[k] = 0;
		}

		menuCursor = 0;
		cursorX = 0;
		activeLine = -1;

		return true;
	}

	private static void drawHighlightBar(int y, int h) {
		drawClipped(screenGraphics, 0, y + (h < 0 ? h : 0), Layout.screenWidth, Math.abs(h), 0xaf00_0000);
		screenGraphics.setColor(0x3274c2);
		GameCanvas.fillRect(screenGraphics, 0, y - 2, Layout.screenWidth, 1);
		GameCanvas.fillRect(screenGraphics, 0, y + h - 2, Layout.screenWidth, 1);
		screenGraphics.setColor(0x4dd3ea);
		GameCanvas.fillRect(screenGraphics, 0, y - 1, Layout.screenWidth, 1);
		GameCanvas.fillRect(screenGraphics, 0, y + h - 1, Layout.screenWidth, 1);
	}

	private static void drawTextPage(Graphics graphics) {
		switch (pageIndex) {
		case 2: {
			drawHud = false;

			short[][] record = new short[2][];
			int[] gain = new int[2];
			for (int i = 0; i < 2; i++) {

				int textY = i * 130 + 27;
				int labelMode = labelY[pageCount];
				int barY = i * 130 + 22;
				drawHighlightBar(barY, 48);
				if (activeLine == 0 && i == activeLine) {
					smallFont.setPalette(2);
				}

				smallFont.setLineGap(4);

				String line = labels[i];

				record[i] = smallFont.wrapText(line, Layout.leftColumnX, -1);
				short lineCount = record[i][0];
				if (lineCount > actionFlags[i] + 3) {
					gain[i] = record[i][(actionFlags[i] + 3 - 1 << 1) + 1];
				} else {
					gain[i] = record[i][(lineCount - 1 << 1) + 1];
				}

				if (actionFlags[i] >= 3) {
					gain[i] -= record[i][(actionFlags[i] - 1 << 1) + 1];
				}

				if (lineProgress[i] < gain[i]) {
					lineProgress[i]++;
				}

				if (labelMode == 0) {
					smallFont.drawWrappedLinesAligned(graphics, line, record[i], 40, textY, actionFlags[i], 3, 20,
							gain[i]);
				} else {
					smallFont.drawWrappedLinesAligned(graphics, line, record[i], 3, textY, actionFlags[i], 3, 20,
							gain[i]);
				}

				smallFont.computeLineGap();
				smallFont.computeRowHeight();
				smallFont.setPalette(1);
			}

			sprites[7].drawAt(graphics, 76, subState % sprites[7].map.getGroup(76), Layout.screenWidth >> 1,
					Layout.screenHeight >> 1, 0, 0, 0);

			if (activeLine >= 0) {
				drawArrow(0, -1);
			}

			if (activeLine >= 0 && isAnyHeld(327712)) {
				if (actionFlags[activeLine] < record[activeLine][0] - 3) {
					if (lineProgress[activeLine] >= gain[activeLine]) {
						actionFlags[activeLine] = actionFlags[activeLine] + 3;
						lineProgress[activeLine] = 0;
					} else {
						lineProgress[activeLine] = gain[activeLine];
					}
				} else if (lineProgress[activeLine] >= gain[activeLine]) {
					pageCount = pageSize;
					actionFlags[activeLine] = 0;
					lineProgress[activeLine] = 0;
				} else {
					lineProgress[activeLine] = gain[activeLine];
				}

				playOnChannel(1, 19, 1);
			} else if (isAnyHeld(0x8100)) {
				if (activeLine < 0) {
					activeLine = 0;
				}
				++activeLine;
				if (activeLine >= 2) {
					activeLine = 1;
				}
			} else if (isAnyHeld(16388) && --activeLine < 0) {
				activeLine = 0;
			}

			if (pageCount == pageSize) {
				setState(8);

				int cinematic = findCinematicIndex(keyStates[activeLine]);
				startCinematic(cinematic, false, false);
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

			String text = labels[pageCount];

			short[] lines = smallFont.wrapText(text, Layout.leftColumnX, -1);
			short lineCount = lines[0];
			int limit;

			if (lineCount > actionFlags[0] + 3) {
				limit = lines[(actionFlags[0] + 3 - 1 << 1) + 1];
			} else {
				limit = lines[(lineCount - 1 << 1) + 1];
			}

			if (actionFlags[0] >= 3) {
				limit -= lines[(actionFlags[0] - 1 << 1) + 1];
			}

			if (lineProgress[0] < limit) {
				lineProgress[0]++;
			}

			smallFont.drawWrappedLinesAligned(graphics, text, lines, 4, 27, actionFlags[0], 3, 20, lineProgress[0]);
			sprites[7].animate(graphics, 5, true, Layout.screenWidth - 14, 127, 0);

			smallFont.computeLineGap();
			smallFont.computeRowHeight();

			drawArrow(1, -1);

			if (isAnyHeld(0x10020)) {
				// show the rest of the shown lines first, then the next three, then the next page
				if (actionFlags[0] < lineCount - 3) {
					if (lineProgress[0] >= limit) {
						actionFlags[0] = actionFlags[0] + 3;
						lineProgress[0] = 0;
					} else {
						lineProgress[0] = limit;
					}
				} else if (lineProgress[0] >= limit) {
					pageCount++;
					actionFlags[0] = 0;
					lineProgress[0] = 0;
				} else {
					lineProgress[0] = limit;
				}

				playOnChannel(1, 19, 1);
			} else if (!dialogOpen && isAnyHeld(131072)) {
				pageCount = pageSize;
				isBusy = true;
				playOnChannel(1, 19, 1);
			} else if (isAnyHeld(262144)) {
				selectedLevel = 0;
				defaultState = currentMusic;
				savedSelection = lastSelection;
				playOnChannel(1, 0x20, 1);
				setState(14);
			}

			if (pageCount == pageSize) {
				if (pageIndex == 3) {
					if (coinCount == coinGoal) {
						coinCount = 0;
						releaseLevel();
						setState(2);
					} else {
						setState(8);
					}
				} else if (pageIndex == 4) {
					setState(15);
				} else {
					setState(8);
				}
			}
			break;
		}
		}
	}

	static void setMenuSelection(int count, int index, int total) {
		columnCount = count;
		dialogIndex = index;
		dialogPage = total;
		dialogOpen = true;
		dialogTimer = Clock.ticks;
		if (Actor.inRange(total, 0, 6)) {
			banner = getMessage(0, total + 0xB5);
		} else {
			banner = null;
		}
	}

	static void clearMenuFlags() {
		dialogOpen = false;
		fadeOut = false;
	}

	static void playEffect(int total, int param, int index) {
		fadingOut = true;
		fadeCounter = total;
		fadeColor3 = index;
		if (param == 1) {
			fadeCounter = -fadeCounter;
		}
	}

	static void clearScrollDelta() {
		fadingOut = false;
		fadeCounter = 0;
	}

	static void drawClipped(Graphics graphics, int x, int y, int width, int height, int color) {
		GameCanvas.setArgbColor(color);
		GameCanvas.fillArgbRect(graphics, x, y, width, height);
	}

	// direction 1 blends top to bottom in column strips, otherwise left to right in row strips
	private static void drawGradient(int x, int y, int width, int height, int color1, int color2, int direction) {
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

		int[] gradientColors = Sprite.getTempPixels(null);

		int rowCount = thickness < gradientColors.length / length ? thickness : gradientColors.length / length;

		int a1 = (int) (color1 >>> 24);
		int r1 = (int) (color1 >> 16 & 0xff);
		int g1 = (int) (color1 >> 8 & 0xff);
		int b1 = (int) (color1 & 0xff);
		int a2 = (int) (color2 >>> 24);
		int r2 = (int) (color2 >> 16 & 0xff);
		int g2 = (int) (color2 >> 8 & 0xff);
		int b2 = (int) (color2 & 0xff);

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
			color1 = (int) (a1 << 8 & 0xff00_0000 | r1 & 0xff_0000 | g1 >> 8 & 0xff00 | b1 >> 16 & 0xff);
			offset += rewind;
		}

		if (mode == 4 || mode == 8) {
			while (thickness > 0) {
				GameCanvas.drawRgb(GameCanvas.mainGraphics, gradientColors, 0, width, x, y, width,
						rowCount < thickness ? rowCount : thickness, true);
				y += rowCount;
				thickness -= rowCount;
			}
		} else if (mode == 16 || mode == 32) {
			while (thickness > 0) {
				GameCanvas.drawRgb(GameCanvas.mainGraphics, gradientColors, 0, rowCount, x, y,
						rowCount < thickness ? rowCount : thickness, height, true);
				x += rowCount;
				thickness -= rowCount;
			}
		}
	}

	private static void setFadeColor(int color, int steps) {
		fadeAlpha = 0xff;
		fadeColor2 = color & 0x00ff_ffff;
		fadeDone = false;
		fadeActive = true;
		fadeStep = steps > 0 ? 0xff / steps : Layout.iconSize;
	}
}
