import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable 
{
	static Sprite font;
	static Sprite smallFont;
	private static Sprite2 arrowSprite = null;
	public static Sprite2[] sprites;
	private static Image cachedImage2;
	private static Image backImage;
	private static int pendingAction = 0;

	private static String[] resourcePaths = { "/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16" };
	private static int auxCounter;
	private static byte[] dataBuffer;

	private static Graphics screenGraphics;
	private static int inputBlockFrames;

	public static int frameCount;
	public static int gameState;
	private static int lastState;
	public static int subState;
	private static long lastTime;
	private static boolean paused;

	public static int cameraX;
	public static int cameraY;
	public static int cursorY;

	public static int coins;
	public static int bestTime;
	public static int bestCoins;

	public static int selectedRow;
	public static int fadeLevel;
	public static int ammo;
	public static boolean active;
	public static boolean followEnabled;
	public static int bonusPoints;

	public static int bossPhase;
	private static int pendingAction2;
	public static int hintLevel;
	private static boolean buttonHeld;
	private static boolean hideBackground;
	private static Sprite dialogBox;

	private static int jumpState;
	private static int[] colorBuffer;
	private static int[] inputSlots;
	private static int animOffset;
	static final int[] constantTable;
	private static int[] cellIndices;

	public static int coinCount;
	private static int maxRows;
	public static boolean debugMode;
	public static boolean godMode;
	private static boolean busy;
	private static boolean initialized;

	public static int endTimer;
	private static boolean fadeEnabled;
	public static int fadeTicks;
	public static boolean fadeDone2;
	public static int bestScore;
	public static int fadeMax;
	public static int[] counters;
	private static final int[] bonusTableA;
	private static final int[] bonusTableB;

	public static int menuState;
	private static int selectedLevel;
	private static int[][] animationFrames;
	private static final int[] idTableA;
	private static final int[] idTableB;

	private static int loadSlot;
	private static int idleFrames;
	private static boolean isLoaded;
	static int phase;
	private static int creditsScroll;
	private static int barHeight;
	private static Actor cameraView;
	private static boolean frameDone;
	static boolean bossDefeated;
	public static int randomSeed;

	public static int cameraOffset;
	public static int levelWidth;
	private static int hintTimer;

	private static int visibleRows;
	private static int lastMenuState;
	private static boolean isBusy;

	public static boolean finished;

	private static boolean hasSkipButton;

	private static int comboTimer2;
	private static int comboCount2;

	static int frameCounter;

	private static int itemX;
	private static int comboNext;
	private static int comboPrev;
	private static int comboAge;
	private static int itemMax;
	private static int itemPage;
	private static int itemRow;
	private static boolean allowPlay;
	private static boolean allowSound;
	private static int currentMusic;
	private static int lastSelection;
	private static int defaultState;
	private static int hoverItem;

	private static int cooldownA;
	private static int cooldownB;
	private static int cooldownC;
	private static int[] actionFlags;

	public static int[] keyStates;
	private static byte[] stateBytes;

	public static Actor player;

	private static int cachedIndex;
	private static int hoverIndex;
	private static boolean isFocusLocked;
	private static int dragDeltaX;
	private static Actor[] slots;
	private static int pendingSelection;
	private static int[] labelIndices;
	static byte[] checkBytes;
	private static short[] itemCodes2;
	private static int gameScore;
	static int deathCount;
	private static int delayTimer;
	private static int assistCount;
	private static String chatText;
	private static String currentResource;

	public final void reset()
	{
		try
		{
			int i = 0;
			Graphics offscreen = null;
			Actor.actorGraphics = screenGraphics = GraphicsUtil.mainGraphics;
			subState++;
			idleFrames = 0;
			if ((creditsScroll > 0) && (--creditsScroll == 0))
				GloftTITA.instance.destroyApp(false);
			switch (gameState)
			{
			case 0:
				sprites = new Sprite2[110];
				loadResource("/3");
				currentResource = "/3";
				font = loadSpriteSimple(2);
				smallFont = loadSpriteSimple(3);
				short[] levelData1 = (short[])GraphicsUtil.getResourceData(0);
				short[] levelData2 = (short[])GraphicsUtil.getResourceData(1);
				font.loadGlyphMap(levelData1);
				smallFont.loadGlyphMap(levelData2);
				arrowSprite = buildSprite(6);
				currentResource = null;
				GraphicsUtil.closeResource();
				setState(1);
				GameScreen.loadStringTable(0);
				GameScreen.initFrameData();
				AppConfig.loadProperties();
				break;
			case 1:
				GameScreen.drawLoadingScreen();
				break;
			case 2:
				GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);

				if ((menuState != 0) && (menuState != 3))
				{
					if (sprites[28] == null)
					{
						GameScreen.loadResourceQuietly();
					}

					screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				}
				if (subState == 1)
				{
					GameScreen.drawLoadingScreenStart();
				}

				if (subState % 45 == 0)
				{
					GameScreen.changeMusic(0, 0);
				}
				if ((subState == 1) || (lastMenuState != menuState))
				{
					if (sprites[25] == null)
					{
						try
						{
							loadHudResource(2);
						}
						catch (Exception ex)
						{
							Exception exception = ex;
							exception.printStackTrace();
						}
					}
					if ((menuState == 0) || (menuState == 3))
					{
						selectFrame2(2);
					}
					else if (menuState == 2)
					{
						selectFrame2(4);
					}
					else if (menuState == 5)
					{
						selectFrame2(31);
					}
					else
					{
						selectFrame2(3);
					}
				}
				lastMenuState = menuState;
				if (drawMessageBox(font))
				{
					drawArrow(-1, 2);
					if (isAnyHeld(131072))
					{
						delayTimer = 0;
					}
				}
				else
				{
					if (!hideBackground && ((menuState == 0) || (menuState == 3)))
					{
						arrangeSprites();
					}
					if (hideBackground)
					{
						screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
					}
					else
					{
						freeFrames();
					}
					if ((menuState == 0) || (menuState == 3))
					{
						drawArrow(-1, 2);
						if ((LoadProgress.isAvailable()) && (isSaveEmpty(0)) && (subState % 10 < 5) && (!hideBackground))
						{
							screenGraphics.drawImage(backImage, 145, 148, 0);
						}
					}
					if (hideBackground)
					{
						drawMenuLabels();
					}
					else
					{
						moveSelection(menuState == 2 ? maxRows : animationFrames[menuState].length);
					}
					if (godMode)
					{
						drawCursorOverlay();
					}
					handleAction(menuState);
				}
				break;
			case 4:
				GameScreen.renderResults();
				break;
			case 5:				
				int levelCount = (jumpState == 0) ? inputSlots.length : colorBuffer.length;
				i = lastState;
				screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				drawClipped(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);

				if (jumpState == 0)
					selectFrame2(8 + selectedLevel);
				else
					selectFrame2(20 + selectedLevel);
				freeFrames();
                smallFont.setPalette(1);
                smallFont.drawMultilineText(screenGraphics,  selectedLevel + 1 + "/" + levelCount, Layout.screenWidth >> 1, Layout.footerY, 3);
                int w = hashName("0" + (selectedLevel + 1) + "/" + levelCount);                
				drawArrows(0, false, true, Layout.screenWidth / 2, Layout.footerY,  w, Layout.screenHeight);
				drawArrow(-1, 2);
				if (isAnyHeld(131072))
				{
					i = 0;
					popState();
					playOnChannel(1, 25, 1);
				}
				else if (isAnyHeld(4112))
				{
					selectedLevel--;
					if (selectedLevel < 0)
						selectedLevel = levelCount - 1;
					i = 0;
					playOnChannel(1, 32, 1);
				}
				else if (isAnyHeld(8256))
				{
					selectedLevel++;
					if (selectedLevel >= levelCount)
						selectedLevel = 0;
					i = 0;
					playOnChannel(1, 32, 1);
				}
				break;
			case 6:
			case 18:
				handleMenuInput();
				break;
			case 7:
				handleMenuInputStage();
				break;
			case 8:
				if (inputBlockFrames > 0)
					resetInput();
				if (busy)
					player.pendingAction = player.columnCount;
				frameCount++;
				frame:
				{
					try
					{
						if ((godMode) && (isAnyHeld(2048)))
						{
							Actor.flipped = (!Actor.flipped);
						}
						if ((barHeight > 0) && (phase == 2))
						{
							debugMode = true;
						}
						if (hasActiveTrack())
						{
							if (!isFocusLocked)
							{
								boolean unlocked = false;
								i = -1;
								if (hoverIndex < 1024)
									i = hoverIndex;
								else
									switch (hoverIndex)
									{
									case 1024:
										i = 32;
									}
								// codes from 1024 up have to be pressed five times
								boolean isBusy;
								if (hoverIndex >= 1024)
									isBusy = true;
								else
									isBusy = false;
								if (isBusy)
								{
									if (isAnyHeld(i))
									{
										dragDeltaX++;
									}
									if (dragDeltaX >= 5)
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
									isFocusLocked = true;
									hoverIndex = -1;
								}
							}
							if (!Actor.isDead())
							{
								runScripts();
							}
						}
						else
						{
							updateMusicTrack();
						}
						if (debugMode)
						{
							tickUnits();
						}
						else if (constantTable[coinCount] == 4)
						{
							updateSelected();
						}
						else
						{
							updateUnits();
						}
						if (isBusy)
						{
							if (coinCount == 9)
							{
								setState(15);
								break frame;
							}
							drainQueue();
							if (isAnyHeld(131072))
							{
								i = 0;
								playOnChannel(1, 19, 1);
							}
							resetInput();
						}
						updateCamera(pendingAction2);
						drawHud();
						if ((!hasActiveTrack()) || (!hasSkipButton) || (hideBackground))
						{
							drawArrow(1, -1);
						}
						if (endTimer > 0)
						{
							if (Math.abs(player.x - levelWidth / 2) > 5)
								player.x += (levelWidth / 2 - player.x) / 2;
							endTimer++;
							if (endTimer >= 50)
							{
								setState(15);
								break frame;
							}
						}
						if (isAnyHeld(262144) && ((!hasActiveTrack()) || (!hasSkipButton) || (hideBackground)))
						{
							selectedLevel = 0;
							defaultState = currentMusic;
							hoverItem = lastSelection;
							playOnChannel(1, 32, 1);
							setState(14);
						}
					}
					catch (Exception ex)
					{
						Exception exception = ex;
						exception.printStackTrace();
					}
					frameDone = true;
				}

				if (inputBlockFrames > 0)
				{
					inputBlockFrames -= 1;
				}
				break;
			case 9:
				drawInfoScreen();
				break;
			case 12:
			case 13:
				screenGraphics.setColor(0);
				GraphicsUtil.clearRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				font.setPalette(1);
				short[] offsets = font.wrapText(getMessage(0, 46), Layout.screenWidth - 20, -1);
				font.drawWrappedLines(screenGraphics, getMessage(0, 46), offsets, Layout.screenWidth / 2, Layout.screenHeight / 4, 0, 100, 3);
				String str = getMessage(0, phase == 0 ? 156 : 27);
				offsets = font.wrapText(str, Layout.screenWidth - 50, -1);
				font.drawWrappedLines(screenGraphics, str, offsets, Layout.screenWidth / 2, Layout.screenHeight / 2, 0, 100, 3);
				drawMessage(getMessage(0, 15), getMessage(0, 16));
				if (constantTable[coinCount] == 4)
					sprites[101].drawAt(screenGraphics, 19, 0, Layout.screenWidth / 2, 144, 0, 0, 0);
				else
					sprites[3].drawAt(screenGraphics, 36, 0, 73, 144, 0, 0, 0);
				if (isAnyHeld(131072))
				{
					setState(40);
					playOnChannel(1, 25, 1);
				}
				else if (isAnyHeld(262144))
				{
					restartLevel(true);
					actionFlags[0] = 0;
					playOnChannel(1, 19, 1);
				}
				break;
			case 14:
				if ((lastMenuState != menuState) && (loadSlot >= 0))
				{
					hintTimer = 0;
				}
				visibleRows = Math.min(animationFrames[menuState].length, 6);
				if ((subState == 1) && (menuState == 1))
				{
					GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
					Graphics savedScreen = screenGraphics;
					Graphics savedActor = Actor.actorGraphics;
					Graphics savedMain = GraphicsUtil.mainGraphics;
					offscreen = GraphicsUtil.bufferGraphics;
					screenGraphics = offscreen;
					Actor.actorGraphics = offscreen;
					GraphicsUtil.mainGraphics = offscreen;
					drawHud();
					screenGraphics = savedScreen;
					Actor.actorGraphics = savedActor;
					GraphicsUtil.mainGraphics = savedMain;
				}
				if ((subState == 1) || (lastMenuState != menuState))
				{
					if (menuState == 1)
						selectFrame2(5);
					else
						selectFrame2(3);
				}
				lastMenuState = menuState;

				screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				drawClipped(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);

				animOffset += 30;
				if (animOffset > 80)
					animOffset = 80;
				font.setPalette(0);
				if (hideBackground)
					drawMenuLabels();
				else
				{
					freeFrames();
					moveSelection(animationFrames[menuState].length);
				}
				if (godMode)
					drawCursorOverlay();
				handleAction(menuState);
				break;
			case 15:
				updateGame();
				break;
			case 16:
				GraphicsUtil.clipScreen(0, 0, Layout.screenWidth, Layout.screenHeight);

				if (backImage == null)
					GameScreen.loadTitleImage();
				if (subState == 1)
				{
					selectFrame2(1);
					changeMusic(0, 0);
				}
				if (subState % 45 == 0)
				{
					changeMusic(0, 0);
				}
				freeFrames();
				int i1 = smallFont.getCharSpacing();
				smallFont.setCharSpacing(1);
				smallFont.setPalette(0);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2 - 1, Layout.screenHeight - 13, 3);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2, Layout.screenHeight - 13 - 1, 3);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2 + 1, Layout.screenHeight - 13, 3);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2, Layout.screenHeight - 13 + 1, 3);
				smallFont.setPalette(1);
				drawCenteredText(smallFont, screenGraphics, getMessage(0, 44), Layout.screenWidth / 2, Layout.screenHeight - 13, 3);
				smallFont.setCharSpacing(i1);
				if (isAnyHeld(65568))
				{
					setState(2);
					playOnChannel(1, 19, 1);
				}
				drawFadeIn(screenGraphics);

				break;
			case 19:
				GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				drawHud();
				drawTextPage(screenGraphics);
				break;
			case 21:
				if ((isAnyHeld(4112)) || (isAnyHeld(8256)))
				{
					allowSound = (!allowSound);
					allowPlay = (!allowPlay);
				}
				if (isAnyHeld(327712))
				{
					setState(16);
					if (allowSound)
						changeMusic(0, 1);
				}
				selectFrame2(29);
				if (allowSound)
				{
					slots[2].x = (slots[4].x + slots[4].getWidth(2) / 2);
					slots[4].flags[5] = 1;
					slots[5].flags[5] = 0;
				}
				else
				{
					slots[2].x = (slots[5].x + slots[5].getWidth(2) / 2);
					slots[4].flags[5] = 0;
					slots[5].flags[5] = 1;
				}
				freeFrames();
				drawArrow(0, -1);
				break;
			case 22:
				if (subState < 10)
				{
					fadeScreen();
				}
				else if (subState == 10)
				{
					fadeDone2 = false;
					fadeMax = 10;
					bestScore = 1;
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
					fadeDone2 = false;
					fadeMax = 10;
					bestScore = 0;
					fadeTicks = 0;
				}
				else if ((subState > 40) && (subState <= 50))
				{
					fadeScreen();
				}
				else
				{
					handleMenuInput();
				}
				break;			
			case 24:
				drawProgressScreen();
				break;
			case 25:			
				GraphicsUtil.fillRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				screenGraphics.setColor(0);
				GraphicsUtil.clearRect(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight);
				String str4 = getMessage(0, 70);
				i = font.getRowHeight();
				font.setRowHeight(i * 3 / 2);
				short[] offsets2 = font.wrapText(str4, Layout.screenWidth - 4, -1);
				font.drawWrappedLines(screenGraphics, str4, offsets2, Layout.screenWidth / 2, Layout.screenHeight / 2, 0, -1, 3);
				font.setRowHeight(i);
				drawMessage(getMessage(0, 17), "");
				if (isAnyHeld(327712))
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
			case 26:
				if (subState == 1)
				{
					selectFrame2(30);
					selectedLevel = 1;
					delayTimer = 0;
					gameScore = (counters[3] + cachedIndex - deathCount);
				}

				if ((hideBackground) || (delayTimer > 0))
				{
					if (isAnyHeld(262144))
					{
						if (hideBackground)
						{
							deathCount += getItemThreshold(itemCodes2[selectedLevel]);
							gameScore -= getItemThreshold(itemCodes2[selectedLevel]);
							checkBytes[getTileAt(itemCodes2[selectedLevel])] += 1;
							if (checkBytes[getTileAt(itemCodes2[selectedLevel])] > 2)
								checkBytes[getTileAt(itemCodes2[selectedLevel])] = 2;
							if (itemCodes2[selectedLevel] == 38)
							{
								bossDefeated = true;
								player.pendingAction = (player.columnCount = Actor.randomInt(400, 50, randomSeed));
								Actor.cameraOffsetX = (Actor.levelWidthX = Actor.randomInt(400, 50, randomSeed));
							}
						}
						i = 0;
						delayTimer = 0;
						hideBackground = false;

						playOnChannel(1, 19, 1);
					}
					else if (isAnyHeld(131072))
					{
						i = 0;
						delayTimer = 0;
						hideBackground = false;

						playOnChannel(1, 25, 1);
					}
				}
				else if (isAnyHeld(327712))
				{
					if (checkBytes[getTileAt(itemCodes2[selectedLevel])] < 2)
					{
						i = 0;

						playOnChannel(1, 19, 1);
						if (isItemAvailable(itemCodes2[selectedLevel]))
						{
							if (getItemThreshold(itemCodes2[selectedLevel]) <= gameScore)
							{
								delayTimer = (i = -1);
								assistCount = 0;
								chatText = getMessage(0, 170);
								hideBackground = true;
							}
							else
							{
								delayTimer = (i = 30);
								assistCount = 0;
								chatText = getMessage(0, 171);
							}
						}
						else
						{
							delayTimer = (i = 30);
							assistCount = 0;
							chatText = getMessage(0, 175);
						}

					}
				}
				else
				{
					if (isAnyHeld(131072))
					{
						popState();
						i = 0;

						playOnChannel(1, 25, 1);
						setState(14);
					}
					else
					{
						if (isAnyHeld(8256))
						{
							selectedLevel -= 1;
							if (selectedLevel < 0)
								selectedLevel = (itemCodes2.length - 1);
							i = 8;

							playOnChannel(1, 32, 1);
						}
						if (isAnyHeld(4112))
						{
							selectedLevel = (selectedLevel + 1) % itemCodes2.length;
							i = 8;

							playOnChannel(1, 32, 1);
						}

						selectFrame2(30);

						short s2 = itemCodes2[((selectedLevel - 1 + itemCodes2.length) % itemCodes2.length)];
						short s3 = itemCodes2[selectedLevel];
						short s4 = itemCodes2[((selectedLevel + 1) % itemCodes2.length)];
						if (isItemAvailable(s2))
							slots[3].setFrame(s2, 1, false);
						else
							slots[3].setFrame(36, 1, false);
						if (isItemAvailable(s3))
							slots[4].setFrame(s3, 1, false);
						else
							slots[4].setFrame(36, 1, false);
						if (isItemAvailable(s4))
							slots[5].setFrame(s4, 1, false);
						else
							slots[5].setFrame(36, 1, false);

						slots[8].labelIndex = 0;
						setStringAt(slots[8].labelIndex, getMessage(0, labelIndices[selectedLevel] - 1));
						slots[11].labelIndex = 1;
						setStringAt(slots[11].labelIndex, "" + gameScore);
						slots[12].labelIndex = 2;
						if (getItemThreshold(itemCodes2[selectedLevel]) != -1)
							setStringAt(slots[12].labelIndex, "" + getItemThreshold(itemCodes2[selectedLevel]));
						else
							setStringAt(slots[12].labelIndex, "");
						slots[13].labelIndex = 3;
						if (!isItemAvailable(itemCodes2[selectedLevel]))
							setStringAt(slots[13].labelIndex, "");
						else
							setStringAt(slots[13].labelIndex, getMessage(0, 172 + checkBytes[selectedLevel]));
						slots[14].labelIndex = 4;
						if (!isItemAvailable(itemCodes2[selectedLevel]))
							setStringAt(slots[14].labelIndex, getMessage(0, 175));
						else
							setStringAt(slots[14].labelIndex, getMessage(0, labelIndices[selectedLevel]));
					}
				}
				screenGraphics.drawImage(GraphicsUtil.bufferImage, 0, 0, 0);
				drawClipped(screenGraphics, 0, 0, Layout.screenWidth, Layout.screenHeight, -1324873720);
				freeFrames();
				drawMessageBox(font);
				if (checkBytes[getTileAt(itemCodes2[selectedLevel])] >= 2)
					drawArrow(-1, 2);
				else {
					drawArrow(0, 2);
				}
				break;
			case 27:
				 GameScreen.renderStart();
				break;
			case 33:
				GameScreen.handleMenuInputStage();
				break;
			case 40:
				Menu.setSelection(0);
				if (subState == 2)
				{
					GameScreen.releaseLevel();
				}
				else if (subState == 4)
				{
					if (sprites[28] == null)
					{
						GameScreen.loadResourceQuietly();
					}
					if (sprites[25] == null)
					{
						try
						{
							GraphicsUtil.loadFontResource("/5");
                            sprites[25] = buildSprite(25);
                            sprites[25].cachedIndices.setAnchor(0, 0, -1, -1);
							GraphicsUtil.closeResource();
						}
						catch (Exception ex) {}
					}
				}

				if (subState == 5)
				{
					pendingSelection = -1;
					int i2 = 0;
					if (lastState == 7)
						i2 = 3;
					else if (lastState == 33)
						i2 = 4;
					GameScreen.setState(2);
					if (i2 > 0)
					{
						selectedLevel = i2;
					}
				}
				else
				{
					GraphicsUtil.clipScreen(0, 0, Layout.screenWidth, Layout.screenHeight);
					GraphicsUtil.mainGraphics.setColor(0);
					int clearWidth = Layout.screenWidth;
					int clearHeight = Layout.screenHeight;
					int clearX = clearWidth;
					int clearY = 0;
					int clearFlag = 0;						
					GraphicsUtil.clearRect(GraphicsUtil.mainGraphics, 0, 0, clearX, clearHeight);
					drawProgress(subState, 5);
				}
				break;
			default:
				break;
			}
			screenGraphics = null;
			if (frameCounter != 0)
			{
				i = frameCounter;
				itemRow = 0;
			}
			itemRow++;
			if (comboNext != comboPrev)
			{
				comboAge = -1;
			}
			if (comboPrev != 0)
			{
				comboAge++;
			}
			comboPrev = comboNext;
			frameCounter = itemX;
			itemMax = itemPage;
			itemX = 0;
			itemPage = 0;
			if ((comboTimer2 > 0) && (--comboTimer2 == 0))
			{
				comboCount2 = 0;
			}
			cooldownA--;
			cooldownB--;
			cooldownC--;
			Menu.tickMenu();
			long now = System.currentTimeMillis();
			if ((lastTime == 0L) || ((hasActiveTrack()) && (hasSkipButton)))
			{
				lastTime = System.currentTimeMillis();
			}
			if ((gameState == 8) && (((!hasActiveTrack()) || (!hasSkipButton))) && (now > lastTime) && (now - lastTime >= 1000L))
			{
				int[] totals = counters;
				totals[2] = ((int)(totals[2] + (now - lastTime)));
				lastTime = System.currentTimeMillis();
			}
			if (gameState != 8)
			{
				lastTime = System.currentTimeMillis();
			}
		}
		catch (Exception ex)
		{
			Exception exception = ex;
			exception.printStackTrace();
		}
	}
}
