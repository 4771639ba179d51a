import javax.microedition.lcdui.Image;

final class GameScreen extends GraphicsUtil implements GlyphTable, Layout, Runnable {
	private static Sprite[] animations = new Sprite[8];
	private static Image overlayImage = null;
	public static Sprite2[] sprites;
	private static Image backgroundImage;
	private static String[] levelArchives = {"/9", "/10", "/11", "/12", "/13", "/14", "/15", "/16"};
	private static int levelsPerWorld;
	private static int[] introSpriteIds;
	private static byte[] levelSpriteIds;
	private static boolean initialized;
	private static int hintState;
	public static int viewX;
	public static int viewY;
	private static int offsetX;
	private static int offsetY;
	public static int menuState;
	public static int hudX;
	public static int hudY;
	public static int hudWidth;
	public static int hudHeight;
	public static int hudColor;
	public static Actor selectedActor;
	public static int cursorX;
	public static int cursorY;
	public static int cursorFrame;
	public static boolean paused;
	public static int viewWidth;
	public static int viewLeft;
	public static int viewHeight;
	public static int viewTop;
	private static int[] changeLog;
	private static int changeLogSize;
	private static int bonusTimer;
	private static int[] scoreTable;
	static final int[] levelKinds;
	public static int level;
	public static boolean levelComplete;
	public static byte gameState;
	public static int timer;
	private static Image mapImage;
	public static int spawnCount;
	public static int[] playerStats;
	private static final int[] paletteA;
	private static final int[] paletteB;
	private static final int[] paletteC;
	public static int world;
	public static int worldStage;
	private static final int[] frameDelays;
	static int difficulty;
	public static int comboCount;
	private static int levelParam;
	private static Actor lastActor;
	private static Channel musicChannel;
	static Channel effectChannel;
	public static boolean bonusUnlocked;
	public static byte[] actorStates;
	public static byte[] actorFlags;
	private static byte[] levelObjectData;
	private static int[] requiredSprites;
	public static int worldTheme;
	public static int levelTheme;
	private static byte[] levelTiles;
	private static byte[][][] tileLayers;
	private static short[] tileIndexA;
	private static short[] tileIndexB;
	private static int[][] collisionMap;
	private static byte[] gameData;
	private static int levelDataOffset;
	private static int[] triggerSlots;
	private static int activeTrigger;
	private static int[] lightLevels;
	private static byte[] lightMap;
	private static int[] lightBuffer;
	public static Actor player;
	public static Actor boss;
	public static Actor focusActor;
	public static Actor[] allObjects;
	public static int objectCount;
	public static Actor[] tileActors;
	private static int activeCount;
	private static Actor[] pendingActors;
	private static int pendingCount;
	static byte[] levelProgress;
	static int levelTime;
	private static boolean exitOpen;
	private static int exitTimer;
	private static String currentArchive;
	private static int[] sharedSpriteIds;

	// Builds the level's actors from the object records, either fresh or restored from the saved states
	private static void spawnLevelObjects(boolean fromSave) {
		Actor.tick = 0;
		spawnCount = 0;
		Actor.extraLives = 2;
		Actor.continues = 1;
		if (fromSave && readShort(Actor.saveData, 0) != 0) {
			worldTheme = Actor.saveData[26];
			levelTheme = Actor.saveData[27];
			Actor.extraLives = readShort(Actor.saveData, 37);
			Actor.continues = readShort(Actor.saveData, 39);
			Actor.progressFlags = readShort(Actor.saveData, 41);
		} else {
			levelParam = Layout.startParam;
			worldTheme = gameData[15 + world];
			levelTheme = gameData[18 + world * levelsPerWorld + level];
			Actor.resetProgress();
		}
		if (levelKinds[level] == 4) {
			Actor.extraLives = 0;
			Actor.continues = 0;
		}
		short[] record = new short[50];
		int pos = 0;
		Actor.resetStatics();
		if (!fromSave) {
			for (int i = 0; i < 1600; i++) {
				actorFlags[i] = 0;
				actorStates[i * 19 + 18] = 0;
			}
		}
		int spawned = 0;
		while (pos < levelObjectData.length) {
			// each record: a count byte followed by that many little-endian shorts
			byte count = levelObjectData[pos++];
			for (int k = 0; k < count; k++) {
				record[k] = (short) ((levelObjectData[pos++] & 0xff) + (levelObjectData[pos++] << 8));
			}
			if (record[0] == 152) {
				continue;
			}
			Actor actor = null;
			try {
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
				actor.index = spawned++;
				boolean kept = !(actor.type == 118 && level == 8 || actor.type == 83 && actor.state == 20);
				if (kept) {
					if (!fromSave) {
						storeActor(actor, spawned - 1);
					} else {
						if (actorStates[(spawned - 1) * 19 + 18] == -99) {
							continue;
						}
						boolean hasParam;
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
						actor.flags = readInt(actorStates, base + 12);
						actor.state = readShort(actorStates, base);
						actor.subState = readShort(actorStates, base + 2);
						if (!actor.isStatic()) {
							actor.animation.play(actor.state);
						}
						actor.setPosition(readShort(actorStates, base + 4) << 8, readShort(actorStates, base + 6) << 8);
						if (hasParam) {
							if (actor.type == 21) {
								actor.param = readInt(actorStates, base + 8);
								actor.params[7] = (short) actor.param;
							} else {
								actor.param = readInt(actorStates, base + 8);
							}
							if (readShort(actorStates, base + 16) > 0) {
								actor.linkId = readShort(actorStates, base + 16);
							}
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
			addActor(actor);
			allObjects[objectCount - 1].index = spawned - 1;
		}
		for (int i = 0; i < objectCount; i++) {
			Actor actor;
			if ((actor = allObjects[i]) != null && actor.type != 0 && actor.type != 37
					&& (actor.type != 118 || level != 8) && fromSave
					&& actorStates[(spawned - 1) * 19] != -99 && actor.linkId > 0 && actor.type != 65) {
				actor.link = findActor(actor.linkId);
			}
		}
		if (triggerSlots == null) {
			triggerSlots = new int[80];
		}
		for (int i = 0; i < 40; i++) {
			triggerSlots[i << 1] = -1;
		}
		activeTrigger = -1;
	}

	private static void clearObjects() {
		for (int i = 0; i < objectCount; i++) {
			if (allObjects[i] != null) {
				allObjects[i].destroy();
				allObjects[i] = null;
			}
		}
		objectCount = 0;
		activeCount = 0;
		player = null;
		// undo the logged tile changes, stored as (value, index) pairs
		while (changeLogSize > 0) {
			int index = changeLog[changeLogSize--];
			levelTiles[index] = (byte) changeLog[changeLogSize--];
		}
		GraphicsUtil.setMode(4);
		GraphicsUtil.overlayMode = 0;
		exitOpen = false;
		exitTimer = 0;
	}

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
			if (record[0] < GlyphTable.objectTypes.length && Actor.spriteIdFor(record) != -1) {
				requiredSprites[Actor.spriteIdFor(record)] = 1;
				if (Actor.spriteIdFor(record) == 20) {
					requiredSprites[19] = 1;
				}
			}
		}
		if (levelKinds[level] != 4) {
			requiredSprites[5] = 1;
		}
		if (level == 4) {
			requiredSprites[108] = 1;
		}
	}

	// Runs one step of level loading; returns true once the step number is past the last one
	private static boolean loadStep(int step) {
		try {
			if (step == 2) {
				loadStageData(getStageId());
				return false;
			}
			if (step == 3) {
				boolean lit;
				switch (level) {
				case 4:
				case 7:
					lit = true;
					break;
				default:
					lit = false;
					break;
				}
				if (lit) {
					lightLevels = new int[128];
					lightMap = new byte[8192];
					lightBuffer = new int[16384];
					for (int i = 0; i < 8192; i++) {
						lightMap[i] = 0;
					}
				}
				return false;
			}
			if (step == 5) {
				prepareLevel(level);
				return false;
			}
			if (step < 8) {
				int part = step - 4;
				if (levelKinds[level] != 4 && part == 0) {
					openArchive("/8");
					currentArchive = "/8";
					animations[0] = loadAnimation(levelSpriteIds[(level << 2) + 1], 1, true, true);
					animations[1] = loadAnimation(levelSpriteIds[(level << 2) + 2], 1, true, true);
					animations[3] = loadAnimation(levelSpriteIds[(level << 2) + 3], 1, true, true);
					currentArchive = null;
					GraphicsUtil.closeArchive();
				}
				return false;
			}
			if (step == 8) {
				spawnCount = 0;
				int current = level;
				currentArchive = levelArchives[current];
				openArchive(levelArchives[current]);
				byte[] objects = GraphicsUtil.readEntry(0);
				byte[] map = GraphicsUtil.readEntry(1);
				currentArchive = null;
				GraphicsUtil.closeArchive();
				levelObjectData = objects;
				loadMap(map);
				return false;
			}
			if (step == 9) {
				if (introMode() == 1) {
					openArchive("/17");
					int spriteId = introSpriteIds[level];
					animations[4] = loadAnimation(spriteId, -1, false, false);
					int frame = 0;
					if (level == 7) {
						frame = 1;
					}
					currentArchive = null;
					GraphicsUtil.closeArchive();
					Sprite intro = animations[4];
					if (intro != null) {
						if (frame > 0) {
							intro.setFrame(frame, 0);
						}
						intro.prepare(0, 0, -1, -1);
						intro.update();
					}
					animations[4].update();
				}
				return false;
			}
			if (step == 10) {
				currentArchive = "/5";
				openArchive("/5");
				markRequiredSprites(levelObjectData);
				if (levelKinds[level] == 4) {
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
			if (step > 10 && step < 120) {
				int id = step - 11;
				if (id < 109 && levelKinds[level] != 4) {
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
				if (levelKinds[level] == 4 && (id == 43 || id == 103)) {
					requiredSprites[id] = 0;
				}
				if (requiredSprites[id] == 1) {
					new StringBuffer().append("LOAD SPRITE ").append(id);
					sprites[id] = loadSpriteSet(id);
					if (id == 54) {
						sprites[id].sheet.load(0, 0, -1);
						Actor.shadeSteps = makeRamp(50, 200, 5);
						Actor.shadeFrames = tintFrames(sprites[54].sheet.images[0][0][0], Actor.shadeSteps,
								Actor.shadeSteps);
						sprites[54].sheet.images = null;
						sprites[54].sheet.raw = null;
						sprites[54].sheet.compact();
					}
					if (id == 30 && levelKinds[level] == 4) {
						sprites[id].sheet.load(0, 26, 26);
						Actor.shadeStepsB = makeRamp(50, 200, 5);
						Actor.shadeFramesB = tintFrames(sprites[30].sheet.images[0][0][26], Actor.shadeStepsB,
								Actor.shadeStepsB);
						sprites[id].sheet.load(0, 32, 32);
						Actor.shadeStepsC = makeRamp(50, 200, 5);
						Actor.shadeFramesC = tintFrames(sprites[30].sheet.images[0][0][32], Actor.shadeStepsC,
								Actor.shadeStepsC);
						sprites[30].sheet.images = null;
						sprites[30].sheet.raw = null;
						sprites[30].sheet.compact();
						return false;
					}
				}
				return false;
			}
			if (step == 120) {
				return false;
			}
			if (step == 121) {
				currentArchive = "/6";
				openArchive("/6");
				return false;
			}
			if (step > 121 && step < 123) {
				int entry = step - 122;
				int slot = entry + 109;
				if (requiredSprites[slot] == 1) {
					sprites[slot] = loadSpriteSet(entry);
				}
				return false;
			}
			if (step == 123) {
				currentArchive = "/5";
				openArchive("/5");
				return false;
			}
			if (step == 124) {
				if (levelKinds[level] != 4) {
					sprites[43] = loadSpriteSet(43);
				}
				return false;
			}
			if (step == 125) {
				return false;
			}
			if (step == 126) {
				currentArchive = null;
				GraphicsUtil.closeArchive();
				return false;
			}
			if (step == 127) {
				openArchive("/7");
				if (sprites[42] != null) {
					for (int i = 9; i <= 11; i++) {
						sprites[42].setData(i - 9, GraphicsUtil.readEntry(i));
					}
				}
				if (sprites[39] != null) {
					for (int i = 7; i <= 8; i++) {
						sprites[39].setData(i - 7, GraphicsUtil.readEntry(i));
					}
				}
				if (sprites[3] != null) {
					for (int i = 0; i <= 1; i++) {
						sprites[3].setData(i, GraphicsUtil.readEntry(i));
					}
				}
				if (sprites[3] != null) {
					sprites[3].select(-1);
				}
				if (sprites[109] != null) {
					for (int i = 12; i <= 14; i++) {
						sprites[109].setData(i - 12, GraphicsUtil.readEntry(i));
					}
				}
				currentArchive = null;
				GraphicsUtil.closeArchive();
				return false;
			}
			if (step == 128) {
				currentArchive = null;
				GraphicsUtil.closeArchive();
				Actor.initEffects();
				return false;
			}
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

	private static void unloadLevel() {
		Actor.shadeFrames = null;
		Actor.shadeSteps = null;
		Actor.shadeFramesB = null;
		Actor.shadeStepsB = null;
		Actor.shadeFramesC = null;
		Actor.shadeStepsC = null;
		lightMap = null;
		lightLevels = null;
		lightBuffer = null;
		clearObjects();
		levelObjectData = null;
		selectedActor = null;
		Actor.resetStatics();
		tileLayers = null;
		tileIndexA = null;
		tileIndexB = null;
		collisionMap = null;
		if (animations != null) {
			for (int i = 0; i < animations.length; i++) {
				animations[i] = null;
			}
		}
		for (int i = 0; i < 4; i++) {
			Channel.free(i);
		}
		resetSounds();
		gameState = 0;
		bonusTimer = 0;
		menuState = 0;
		paused = false;
		Actor.frozen = false;
		overlayImage = null;
		// sprites 25 to 28 and 36 stay loaded between levels
		for (int i = 0; i < 110; i++) {
			if (sprites[i] != null) {
				if (i != 25 && i != 27 && i != 28 && i != 36 && i != 26) {
					sprites[i] = null;
				}
			}
		}
		offsetX = 0;
		offsetY = 0;
		for (int i = 0; i < 1600; i++) {
			if (tileActors[i] != null) {
				tileActors[i].owner = null;
				tileActors[i] = null;
			}
		}
		Actor.checkpointX = -1;
		Actor.checkpointY = -1;
		timer = 0;
		musicChannel = null;
		effectChannel = null;
		Actor.focus = null;
		for (int i = 0; i < pendingCount; i++) {
			pendingActors[i] = null;
		}
		pendingCount = 0;
		Actor.checkpointId = 0;
		boss = null;
		player = null;
		mapImage = null;
		System.gc();
	}

	private static void startLevel(boolean fromSave) {
		if (levelKinds[level] == 4) {
			sprites[21].imageCache = null;
			sprites[21].maskCache = null;
		}
		if (!fromSave) {
			if (levelKinds[level] != 4) {
				hintState = 2;
			}
			Actor.checkpointX = -1;
			Actor.checkpointY = -1;
			Actor.checkpointId = 0;
		} else {
			Actor.checkpointX = readShort(Actor.saveData, 31);
			Actor.checkpointY = readShort(Actor.saveData, 33);
			Actor.checkpointId = readShort(Actor.saveData, 35);
		}
		Channel.reset(0);
		resetEffects();
		clearObjects();
		short savedLevel = 0;
		if (fromSave && (savedLevel = readShort(Actor.saveData, 0)) == 0) {
			spawnLevelObjects(false);
		} else {
			spawnLevelObjects(fromSave);
		}
		if (!fromSave) {
			resetSounds();
			try {
				prepareLevel(level);
			} catch (Exception e) {
			}
		}
		if (fromSave) {
			beginLevel(1);
			if (savedLevel != 0) {
				short x = readShort(Actor.saveData, 2);
				short y = readShort(Actor.saveData, 4);
				player.energy = readShort(Actor.saveData, 6);
				player.setPosition(x << 8, y << 8);
				player.speedY = 0;
				player.speedX = 0;
				player.setFacing(readShort(Actor.saveData, 10));
				if (levelKinds[level] != 4) {
					player.refreshState();
				}
				playerStats[0] = readShort(Actor.saveData, 12);
				playerStats[3] = readShort(Actor.saveData, 14);
				playerStats[2] = readShort(Actor.saveData, 24) * 1000;
				playerStats[5] = readShort(Actor.saveData, 29);
			} else {
				int keptStat = playerStats[1];
				resetPlayerStats();
				playerStats[1] = keptStat;
				player.busy = false;
				Actor.checkpointId = 0;
			}
			System.arraycopy(Actor.saveData, 16, levelProgress, 0, levelProgress.length);
		} else {
			prepareLevelData();
			try {
				System.arraycopy(gameData, levelDataOffset, levelProgress, 0, levelProgress.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetPlayerStats();
			writeShort(Actor.saveData, 0, (short) 0);
		}
		initLevelState();
		levelTime = readShort(Actor.saveData, 22);
		paused = false;
		Actor.frozen = false;
		resetInput();
		resetCamera();
		setView(viewX, viewY, 0, viewWidth, viewHeight);
		initHud();
		refreshView();
		gameState = 0;
		bonusTimer = 0;
		menuState = 0;
		timer = 0;
		comboCount = 0;
		setPhase(8);
		resetTimers();
		Actor.hoverIndex = -1;
		Actor.lockIndex = -1;
		if (level == 0) {
			bonusUnlocked = readShort(Actor.saveData, 29) == 1;
		}
	}

	private static void setAnchor(int x, int y) {
		Actor.anchorX = x;
		Actor.anchorY = y;
	}
}
