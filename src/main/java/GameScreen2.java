import java.io.IOException;

import app.mapdata.SoundPlayer;
import app.mapdata.SoundUtil;
import app.core.assets.data.SynthesisData;
import app.battle.GameState;
import app.battle.SpriteManager;
import app.battle.TileMap;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Menu;
import app.battle.gfx.Sprite;

public class GameScreen2 {
   public static ShootingScreen mapController;

   static GameFlow game;

   static byte musicIndex = 0;
   private static final byte typeNone = 0;
   private final byte stateFirst = 1;
   private static final byte stateThird = 2;
   private final byte stateSecond = 4;
   static final byte stateFourth = 3;
   private boolean initialized = false;
   private byte subState = 0;
   private byte lastState = 0;
   byte speed = 4;
   byte[] slotCodes;
   SpriteManager spriteManager;
   static SoundPlayer eventFlags;
   SynthesisData itemTable;

   byte dirUp;
   byte dirDown;
   byte colIndex;
   byte dirRight;
   byte dirFire;
   byte dirSoft;
   byte cursorRow;
   byte cursorCol;
   byte keyNone;
   byte keyUp;
   byte keyDown;
   byte keyLeft;
   byte keyRight;
   byte frameIndex;
   byte frameSlot;
   byte[] frameCounts;
   byte[] tileWalkable;
   static int[][] unitTable = {{0, 0, 5, 12, 23, 65, 0, 0, 0, 0, -1, 1, 0}, {0, 0, 0, 4, 23, 97, 32, 191, 0, 1, 2, 0, 0},
         {3, 0, 3, 7, 55, 81, 160, 255, 0, -1, -1, 0, 0}, {1, 0, 0, 48, 23, 129, 304, 271, 0, 3, -1, 0, 0},
         {2, 0, 2, 22, 55, 145, 33, 255, 0, 4, -1, 0, 0}, {0, 0, 0, 14, 87, 129, 111, 31, 0, 5, -1, 0, 0},
         {0, 0, 0, 17, 119, 113, 33, 1375, 0, 6, -1, 0, 0}, {3, 0, 3, 8, 119, 81, 448, 95, 0, -1, -1, 0, 0},
         {0, 0, 0, 23, 151, 97, 41, 175, 0, 7, 8, 0, 0}, {0, 0, 0, 26, 183, 113, 29, 175, 0, 9, 10, 0, 0},
         {1, 0, 0, 49, 216, 97, 32, 1519, 0, -1, -1, 0, 0}, {1, 0, 0, 50, 183, 145, 337, 271, 0, -1, -1, 0, 0},
         {3, 0, 3, 21, 216, 161, 48, 255, 0, 11, 12, 0, 0}, {2, 0, 2, 29, 151, 161, 337, 271, 0, 13, -1, 0, 0},
         {1, 0, 0, 51, 119, 177, 393, 143, 0, 14, -1, 0, 0}, {0, 0, 0, 30, 87, 193, 31, 719, 0, 15, 16, 0, 0},
         {3, 0, 3, 54, 55, 177, 32, 255, 0, -1, -1, 0, 0}, {0, 0, 0, 36, 87, 225, 452, 1138, 0, 17, 18, 0, 0},
         {3, 0, 3, 55, 55, 241, 688, 751, 0, -1, -1, 0, 0}, {1, 0, 0, 52, 103, 249, 721, 575, 0, 19, -1, 0, 0},
         {0, 0, 0, 42, 135, 265, 175, 239, 0, 20, -1, 0, 0}, {1, 0, 0, 53, 167, 249, 320, 255, 0, 21, 22, 0, 0},
         {1, 0, 0, 0, 167, 217, 0, 0, 0, -1, -1, 0, 0}, {2, 0, 2, 43, 199, 265, 63, 239, 0, -1, -1, 0, 0}};
   static int frameCount = 0;
   static int missileIndex = 0;
   static int particleIndex = 0;
   static Sprite[] backgroundImages;
   Sprite[] bankB;
   static byte[] emptyKeys = {-1, -1};
   static byte currentLevel = 0;
   int[][] gridCoords;
   short[][] achievementText;
   short[][] achievementNames;
   short[][] comText;
   static short[][] counterIcons;
   short[][] bagText;
   static short[][] gntsText;
   static short[][] qztsText;
   static short[][] goodNames;
   static short[][] messageImages;
   short[][] iconSprites;
   short[][] hitBoxes;
   short[][] smsText;
   short[][] menuText;
   short[][] bannerSprites;
   static byte step5 = 1;
   static byte stepTwo = 1;
   static byte stepOne = 1;
   static boolean resumePending = false;
   static boolean pausePending = false;
   static boolean overlayPending = false;
   byte flickerPhase;
   static boolean introDone = false;
   static byte iconMode = 0;
   byte iconTimer;
   static byte[] blankSlots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1};
   byte menuIndex;
   byte inputMode;
   byte displayMode;
   byte choiceState;
   byte entryState;
   byte optionState;
   byte pageNumber;
   byte focusState;
   byte hintStep;
   static boolean cheatPending = false;
   boolean actionBusy;
   boolean dialogOpen;
   static byte musicOn = 0;
   static byte healthValue = 0;
   byte attemptsLeft;
   byte tabIndex;
   static byte selectedSlot = -1;
   byte dropMode;
   byte groupIndex;
   int[][] frameCoords;
   int originX;
   int originY;
   boolean animating;
   int counterValue;
   byte queueState;
   static boolean soundOn = false;
   static int tickCount = 0;
   int resultCode;
   int costValue;
   boolean comboActive;
   boolean attackPending;
   boolean defensePending;
   boolean autoMode;
   boolean blocked;
   boolean failed;
   boolean awaitingInput;
   byte animFrame;
   byte iconIndex;
   static byte bannerState = 0;
   byte bagMode;
   static boolean autoSave = false;
   static int[] cheatArgsA = new int[]{-1, -1};
   static byte bonusState = 0;
   int[] itemIds;
   int activeCell;
   byte[] archiveBytes;
   byte buyFocus;
   boolean equipMenuOpen;
   boolean canEquip;
   byte maxEquipIndex;
   boolean allowOverflow;
   static byte viewMode = 0;
   byte boxIndex;
   static byte[] storedCodes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   static byte[] pendingCodes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   static byte codeCursor = 0;
   int[][] grid;
   int baseX;
   int baseY;
   int baseZ;
   static int purchaseCount = 0;
   byte columnOffset;
   byte rowOffset;
   byte warpState;
   byte questState;
   byte cursorRow2;
   byte amountIndex;
   byte amountMode;
   byte pickIndex;
   byte answerIndex;
   boolean confirming;
   static int clearCount = 0;
   static byte difficulty2 = 0;
   byte adjustStep;
   byte buyAmount;
   static boolean dirty2 = false;
   static boolean bossSpawned = false;
   static boolean bossDefeated = false;
   byte offsetX;
   byte offsetY;
   byte[] baseCodes;
   byte[] activeCodes;
   byte[] usageCounts;
   byte[] defaultCodes;
   byte[] boundCodes;
   static int[][] stageTable = {{6, 6, 8, 3, -1, -1, 2000, 1, 0}, {7, 6, 9, 3, 10, 2, 3000, 1, 0},
         {10, 3, 11, 2, -1, -1, 4000, 1, 0}, {6, 5, 8, 2, -1, -1, 1000, 1, 0}, {7, 4, 9, 2, 10, 1, 1500, 1, 0},
         {10, 2, 11, 1, -1, -1, 2000, 1, 0}, {6, 8, 9, 3, -1, -1, 2500, 1, 20}, {7, 8, 9, 4, 10, 3, 3500, 1, 25},
         {10, 4, 11, 3, -1, -1, 4500, 1, 30}, {6, 8, 7, 4, 9, 3, 3000, 1, 0}, {7, 8, 9, 4, 10, 3, 4000, 1, 0},
         {10, 4, 11, 3, -1, -1, 5000, 1, 0}, {6, 6, 7, 2, 10, 1, 2000, 1, 0}, {7, 4, 9, 3, 10, 2, 2500, 1, 0},
         {10, 3, 11, 2, -1, -1, 3000, 1, 0}, {6, 10, 7, 5, 10, 2, 3500, 1, 0}, {7, 5, 9, 5, 10, 4, 4500, 1, 0},
         {10, 5, 11, 4, -1, -1, 5500, 1, 0}};
   static boolean stageCleared = false;
   byte[] digitBytes;
   static byte anchorState = 0;
   byte colorIndex;
   byte effectState;
   static boolean checkPending = false;
   static boolean countdownActive = false;
   byte bounceStep;
   static boolean alertShown = false;
   static boolean victory = false;
   static byte abilityIndex = 0;
   static byte battleState = 0;
   byte[] actionCodes;
   static byte activeChapter = 0;
   static byte fadeSpeed = 3;
   static byte loadStep = 0;
   static byte cinemaState = 0;
   boolean canAct;
   static boolean dirty = false;
   static boolean autoPlay = false;
   static int[][] cachedScoresA;
   static int[][] cachedScoresB;
   static int hitCount = 0;
   static int killCount = 0;
   static int[][] cachedScoresC;
   static int itemCount = 0;
   static int damageTotal = 0;
   static int bonusCount = 0;
   static int bonusScore = 0;
   static int jumpCount = 0;
   static byte backState = 0;
   byte bobOffset;
   byte arrowState;
   int rewardCount;
   static byte characterIndex = 0;
   static boolean codeSent = false;
   int moveCount;
   Sprite[] bankC;
   Sprite[] digits;
   static Sprite[] frameSprites;
   Sprite[] bankE;
   static Sprite arrowImage;
   static byte[] cheatArgsB = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   static boolean bonusStage = false;
   boolean actionPending;
   boolean questActive;
   byte zoneIndex;
   private Menu infoPanel = new Menu();
   private byte frameTimer;
   private boolean exiting;
   byte percent;
   static int cycleCount = 0;
   static boolean effectEnabled = false;
   byte gaugeStep;
   static boolean menuLocked = false;
   byte zoneState;
   byte blinkFrame;
   byte currentFrame;
   boolean updatePending;
   byte hintIndex;
   byte cycleStep;
   byte previousSelection;
   int bonusTimer;
   byte bannerStep;
   boolean exitConfirmed;
   static boolean continueAllowed = false;
   static int columnLimit = 10;
   static int rowLimit = 10;
   byte[][] grid3x6;
   byte[] digitChars;
   byte[] sequenceList;
   byte gridState;
   boolean actionReady;
   byte difficulty;
   static boolean exitRequested = false;
   static boolean musicMuted = false;
   static int[][] rankTable = new int[62][60];
   static byte[][] bitmapCache = new byte[30][30];
   public static int[][] gridCells = new int[60][2];
   byte depthIndex;
   byte attackKind;
   static short pointCount = 0;
   static int dataCount = 0;
   byte[][] levelTable;
   static byte healthLimit = 10;
   static byte attackLevel = 10;
   static byte defenseLimit = 10;
   static byte eventIndex = 0;
   static byte dropIndex = 0;
   static byte rankIndex = 0;
   static byte costLevel = 0;
   static boolean fadingOut;
   static boolean currentMusic;
   static int elapsedCount;
   static byte[] bindCodes = {-1, -1};
   boolean alertActive;
   int clickCount;
   byte rewardState;
   boolean cancelled;
   byte mapState;
   byte buttonIndex;
   static int displayCount = 0;
   static int coinCount = 0;
   static int bossCount = 0;
   static int emptyCount = 0;
   static int comboCount = 0;
   static boolean bonusVisible = false;
   static boolean jumpEnabled = false;
   byte clockStep;
   static int questCount = 0;
   static int pointTotal = 0;
   byte delayStep;
   byte storyStep;
   byte ammoType;
   byte lengthIndex;
   static byte[] queueCodes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

   public GameScreen2() {
      this.slotCodes = new byte[]{-1, -1, -1, -1, -1, -1, -1};
      this.dirUp = 0;
      this.dirDown = 1;
      this.colIndex = 2;
      this.dirRight = 3;
      this.dirFire = 4;
      this.dirSoft = 5;
      this.cursorRow = 6;
      this.cursorCol = 7;
      this.keyNone = 0;
      this.keyUp = 1;
      this.keyDown = 2;
      this.keyLeft = 3;
      this.keyRight = 4;
      this.frameIndex = 5;
      this.frameSlot = 6;
      this.frameCounts = new byte[]{2, 6, 8, 4, 10, 12, 13, 11, 0};
      this.tileWalkable = new byte[]{0, 1, 3, 4, 5, 6, 7, 9, 11, 13, 14, 15, 17, 19, 20, 21, 23};
      this.gridCoords = new int[][]{{23, 77, 0}, {39, 85, 0}, {23, 109, 0}, {40, 133, 0}, {71, 133, 0}, {103, 117, 0},
            {135, 101, 0}, {135, 85, 0}, {167, 102, 0}, {184, 124, 0}, {199, 101, 0}, {167, 149, 0}, {199, 149, 0},
            {135, 165, 0}, {103, 181, 0}, {71, 181, 0}, {87, 205, 0}, {71, 229, 0}, {87, 237, 0}, {119, 253, 0},
            {151, 253, 0}, {167, 229, 0}, {183, 253, 0}};
      this.flickerPhase = 0;
      this.iconTimer = 0;
      this.menuIndex = 0;
      this.inputMode = 0;
      this.displayMode = 0;
      this.choiceState = 0;
      this.entryState = 0;
      this.optionState = 0;
      this.pageNumber = 1;
      this.focusState = 0;
      this.hintStep = 0;
      this.actionBusy = false;
      this.dialogOpen = false;
      this.attemptsLeft = 3;
      this.tabIndex = 0;
      this.dropMode = 0;
      this.groupIndex = 0;
      this.frameCoords = new int[][]{{0, 19, 20}, {1, 25, 20}, {2, 17}, {13, 14}, {10, 11, 12, 16}, {3, 18}};
      this.originX = GameState.halfWidth - 85;
      this.originY = GameState.halfHeight - 100;
      this.animating = false;
      this.counterValue = 0;
      this.queueState = 0;
      this.resultCode = 0;
      this.costValue = 0;
      this.comboActive = false;
      this.attackPending = false;
      this.defensePending = false;
      this.autoMode = false;
      this.blocked = false;
      this.failed = false;
      this.awaitingInput = false;
      this.animFrame = 0;
      this.iconIndex = 0;
      this.bagMode = 0;
      this.itemIds = new int[]{1, 3, 5, 7, 9, 10};
      this.activeCell = 0;
      this.archiveBytes = new byte[]{12, 18, 24, 30, 36, 42, 48};
      this.buyFocus = 0;
      this.equipMenuOpen = false;
      this.canEquip = false;
      this.maxEquipIndex = 6;
      this.allowOverflow = false;
      this.boxIndex = 0;
      this.grid = new int[][]{{0, 300, 340, 2000, 0}, {1, 200, 220, 1000, 0}, {2, 25, 30, 5000, 0}};
      this.baseX = 300;
      this.baseY = 200;
      this.baseZ = 25;
      this.columnOffset = 0;
      this.rowOffset = 0;
      this.warpState = 0;
      this.questState = 0;
      this.confirming = false;
      this.adjustStep = 0;
      this.buyAmount = 0;
      this.offsetX = 20;
      this.offsetY = 19;
      this.baseCodes = new byte[]{1, 0, 2, 6};
      this.activeCodes = new byte[]{1, 0, 2, 6};
      this.usageCounts = new byte[]{0, 0, 0, 0};
      this.defaultCodes = new byte[]{1, 0, 2, 6};
      this.boundCodes = new byte[]{-1, -1, -1, -1};
      this.digitBytes = new byte[]{48, 49, 50, 51, 52, 53, 54};
      this.colorIndex = 0;
      this.effectState = 0;
      this.bounceStep = 0;
      this.actionCodes = new byte[]{8, 8, 8, 9, 9, 9, 10, 11, 12, 8, 8, 8, 15, 14, 13, 16, 17, 18};
      this.canAct = false;
      this.bobOffset = 0;
      this.arrowState = 0;
      this.rewardCount = 0;
      this.moveCount = 0;
      this.actionPending = false;
      this.questActive = false;
      this.zoneIndex = 0;
      this.frameTimer = 0;
      this.exiting = false;
      this.percent = 100;
      this.gaugeStep = 0;
      this.zoneState = 0;
      this.blinkFrame = 0;
      this.currentFrame = 0;
      this.updatePending = false;
      this.hintIndex = 0;
      this.cycleStep = 0;
      this.previousSelection = -1;
      this.bonusTimer = 0;
      this.bannerStep = 0;
      this.exitConfirmed = false;
      this.grid3x6 = new byte[][]{{0, 3, 6, 9, 12, 15}, {1, 4, 7, 10, 13, 16}, {2, 5, 8, 11, 14, 17}};
      this.digitChars = new byte[]{48, 49, 50, 51, 52, 53};
      this.sequenceList = new byte[]{0, 1, 3, 4, 5, 6, 8, 9, 11, 13, 14, 15, 17, 19, 20, 21, 23};
      this.gridState = 0;
      this.actionReady = false;
      this.difficulty = 0;
      this.depthIndex = 0;
      this.attackKind = 0;
      this.levelTable = new byte[][]{
         {0, 0, 0, 0, 0, 0, 0},
         {1, 10, 10, 10, 10, 10, 10},
         {2, 10, 10, 10, 10, 10, 10},
         {3, 1, 1, 1, 1, 1, 1},
         {4, 1, 1, 1, 1, 1, 1},
         {5, 1, 1, 1, 1, 1, 1},
         {6, 1, 1, 1, 1, 1, 1},
         {7, 0, 0, 0, 0, 0, 0},
         {8, 0, 0, 0, 0, 0, 0},
         {9, 10, 10, 10, 10, 10, 10},
         {10, 0, 0, 0, 0, 0, 0},
         {11, 10, 10, 10, 10, 10, 10},
         {12, 1, 1, 1, 1, 1, 1},
         {13, 1, 1, 1, 1, 1, 1},
         {14, 3, 3, 3, 3, 3, 3},
         {15, 3, 3, 3, 3, 3, 3},
         {16, 3, 3, 3, 3, 3, 3},
         {17, 3, 3, 3, 3, 3, 3},
         {18, 3, 3, 3, 3, 3, 3},
         {19, 3, 3, 3, 3, 3, 3},
         {20, 3, 3, 3, 3, 3, 3},
         {21, 0, 0, 0, 0, 0, 0},
         {22, 1, 1, 1, 1, 1, 1},
         {23, 5, 5, 5, 5, 5, 5},
         {24, 5, 5, 5, 5, 5, 5},
         {25, 5, 5, 5, 5, 5, 5},
         {26, 5, 5, 5, 5, 5, 5},
         {27, 5, 5, 5, 5, 5, 5},
         {28, 5, 5, 5, 5, 5, 5},
         {29, 5, 5, 5, 5, 5, 5},
         {30, 7, 7, 7, 7, 7, 7},
         {31, 7, 7, 7, 7, 7, 7},
         {32, 7, 7, 7, 7, 7, 7},
         {33, 7, 7, 7, 7, 7, 7},
         {34, 7, 7, 7, 7, 7, 7},
         {35, 7, 7, 7, 7, 7, 7},
         {36, 7, 7, 7, 7, 7, 7},
         {37, 7, 7, 7, 7, 7, 7},
         {38, 7, 7, 7, 7, 7, 7},
         {39, 7, 7, 7, 7, 7, 7},
         {40, 7, 7, 7, 7, 7, 7},
         {41, 9, 9, 9, 9, 9, 9},
         {42, 9, 9, 9, 9, 9, 9},
         {43, 9, 9, 9, 9, 9, 9},
         {44, 9, 9, 9, 9, 9, 9},
         {45, 1, 1, 1, 1, 1, 1},
         {46, 1, 1, 1, 1, 1, 1},
         {47, 3, 3, 3, 3, 3, 3},
         {48, 1, 1, 1, 1, 1, 1},
         {49, 0, 0, 0, 0, 0, 0},
         {50, 3, 3, 3, 3, 3, 3},
         {51, 5, 5, 5, 5, 5, 5},
         {52, 0, 0, 0, 0, 0, 0},
         {53, 7, 7, 7, 7, 7, 7}
      };
      this.alertActive = false;
      this.clickCount = 0;
      this.rewardState = 0;
      this.cancelled = false;
      this.mapState = 0;
      this.buttonIndex = 0;
      this.clockStep = 0;
      this.delayStep = 0;
      this.storyStep = 0;
      this.ammoType = 0;
      this.lengthIndex = 0;
   }

   public void initResources() {
      eventFlags = new SoundPlayer(100, 4);

      try {
         SoundUtil.load("/Goods.bin", "/string/Goods.str", false);
         this.itemTable = new SynthesisData("/synthesis.dat");
      } catch (Exception ignored) {
      }

      backgroundImages = new Sprite[5];
      this.bankB = new Sprite[6];

      int cellX;
      for(int i = 1; i < backgroundImages.length + 1; ++i) {
         cellX = i - 1;
         backgroundImages[cellX] = MidiPlayer.tryLoad("A" + i + ".dat");
      }

      for(cellX = 1; cellX < this.bankB.length + 1; ++cellX) {
         int cellY = cellX - 1;
         this.bankB[cellY] = MidiPlayer.tryLoad("B" + cellX + ".dat");
      }

      SoundPlayer.bufferLimit = 10000;
      eventFlags.init(1, 5, false);
      this.loadStringTables();
      cachedScoresB = new int[20][10];
      cachedScoresA = new int[20][9];
      cachedScoresC = new int[20][9];

      // -9999 in the first column marks a row as empty
      for(cellX = 0; cellX < cachedScoresA.length; ++cellX) {
         cachedScoresC[cellX][0] = -9999;
         cachedScoresA[cellX][0] = -9999;
         cachedScoresB[cellX][0] = -9999;
      }

      if (MainMenuScreen.flagThree) {
         this.speed = 4;
      } else {
         this.speed = 2;
      }

   }

   public void loadStringTables() {
      this.comText = ImageDrawer.loadTable("/string/com.str");
      this.achievementText = ImageDrawer.loadTable("/string/achievement.str");
      this.achievementNames = ImageDrawer.loadTable("/string/achmiaos.str");
      counterIcons = ImageDrawer.loadTable("/string/Ts.str");
      this.bagText = ImageDrawer.loadTable("/string/mcbag.str");
      gntsText = ImageDrawer.loadTable("/string/gnts.str");
      qztsText = ImageDrawer.loadTable("/string/qzts.str");
      goodNames = ImageDrawer.loadTable("/string/Goodname.str");
      messageImages = ImageDrawer.loadTable("/string/scenemapname.str");
      this.iconSprites = ImageDrawer.loadTable("/string/namenum.str");
      this.hitBoxes = ImageDrawer.loadTable("/string/task.str");
      this.smsText = ImageDrawer.loadTable("/string/sms.str");
      this.menuText = ImageDrawer.loadTable("/string/menu.str");
      this.bannerSprites = ImageDrawer.loadTable("/string/system.str");
   }

   protected void onEnter(GameFlow flow) {
      game = flow;
      GameState.world.setViewport(0, 0, GameState.screenWidth, GameState.screenHeight);
      GameState.world.setCameraPosition(70, GameState.screenHeight - 60, 15, 15);
      this.initResources();

      try {
         GameState.world.verticalLocked = false;
         GameDrawer.loadConfig("/gd/debug.dat");
         if (!MainMenuScreen.flagSix) {
            GameState.currentScene.startEffect(GameDrawer.marginY, GameDrawer.borderSize);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      mapController = new ShootingScreen();
      mapController.placeCursor();
      this.loadImages();
      this.onLoaded();
      this.initialized = true;
   }

   public void drawSelection(Graphics2 g) {
      if (GameProgress.bonusEnabled && (GameState.grid.cellAt(GameState.playerLayer, GameState.playerSlot) == 31 || GameState.grid.cellAt(GameState.playerLayer, GameState.playerSlot) == 34 || GameState.grid.cellAt(GameState.playerLayer, GameState.playerSlot) == 36)) {
         g.setClipRect(0, 0, GameState.screenWidth, GameState.screenHeight);
         g.setColor(0, 0, 0);
         g.clearClipRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      }

   }

   public void drawBlink(Graphics2 g) {
      if (introDone) {
         g.setClipRect(0, 0, GameState.screenWidth, GameState.screenHeight);
         if (iconMode == 0) {
            // the marker above the player is drawn on every other frame
            if (this.flickerPhase == 0) {
               g.drawSprite(frameSprites[9], GameState.grid.screenX(GameState.playerLayer, GameState.playerSlot) - 5 - TileMap.getScrollX(), GameState.grid.screenY(GameState.playerLayer, GameState.playerSlot) - 70 - TileMap.getScrollY(), 0);
               this.flickerPhase = 1;
            } else {
               this.flickerPhase = 0;
            }

            if (this.iconTimer++ > 15) {
               this.iconTimer = 0;
               introDone = false;
               this.flickerPhase = 0;
            }

         }
      }
   }

   public void onLoaded() {
   }

   protected void releaseAll() {
      for(int i = 0; i < 5; ++i) {
         GameState.grid.clearRow(i);
      }

      mapController.onEnter();
      GameState.currentScene.clearScene();
      GameState.currentScene.onHide();
   }
}
