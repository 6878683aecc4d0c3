/*
 * Runs the main in-game screen: per-frame drawing, key handling, a six-tab status menu, a system
 * menu, a world map of unlockable nodes, timed challenge stages, floating numbers, and the saving
 * of an archive record and a shop record. Key and draw calls branch on the static screenMode, and
 * play mode then routes keys to the map, briefing, result, summary or script handlers according to
 * their visibility flags. onEnter loads text, sprites and the item bag and sets initialized, so
 * the next updateScene call loads the pending scene, places the player and resets per-scene state.
 * Special actions go through the static pendingCommand: setInputMode suspends the game, GameData
 * runs its exchange, and drawScreen applies the command once the exchange reaches STATE_DONE. Most
 * state is static and is read and written together with ShootingScreen, BattleData, GameProgress
 * and ScriptScreen.
 */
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
import app.core.engine.SaveStore;

/**
 * Static fields hold state that the static helpers (resetScreen, applyCheat, resetMenuState and
 * the three queue methods) change without an instance; instance fields hold cursors, loaded
 * sprites and the text tables that loadStringTables fills.
 */
public class GameScreen2 {
   /**
    * Created fresh in onEnter right after initResources. renderAll paints its board, play mode
    * forwards key presses, releases and holds to it while the world map is hidden, and releaseAll
    * calls its onEnter.
    */
   public static ShootingScreen mapController;

   /**
    * Set by onEnter and read by many methods for scriptPlayer, uiData, the string table and flow
    * state changes, so no draw or key method may run before onEnter has stored it.
    */
   static GameFlow game;

   /**
    * Selects the active handler pair: 0 uses the play handlers and renderAll, 1 handlePauseKey and
    * drawPauseMenu, 2 handleGameMenuKey and drawMenuTab over the scene, 3 handleSystemMenuKey and
    * drawSystemMenu over the scene. Other values draw nothing and ignore keys.
    */
   static byte screenMode = 0;
   /**
    * Set true at the end of onEnter and consumed by the next updateScene, which takes its
    * first-run branch and then clears it.
    */
   private boolean initialized = false;
   /**
    * Cursor row and page of the pause screen; handlePauseKey wraps the cursor within 0 to 3 and
    * opens pages 1 to 3 from it.
    */
   private byte pauseCursor = 0;
   private byte pausePage = 0;
   /**
    * System-menu page whose up and down keys turn help text pages; initResources sets it to 4 for
    * the flagThree layout and 2 otherwise, and derives lastMenuItem from it.
    */
   byte helpItem = 4;
   SpriteManager spriteManager;
   /**
    * Item store of the screen, created in initResources as SoundPlayer(100, 4). The tabs read its
    * cursor, rows, columns and counts, rewards and commands call addItem, and the archive and shop
    * records store it in slot 0.
    */
   static SoundPlayer bag;
   /**
    * Recipe rows for the synthesis tab: field 1 is the product added to the bag, field 5 the
    * number of material entries read with getEntry and getAmount, and field 2 doubled is the price
    * taken from the balance.
    */
   SynthesisData recipes;

   /**
    * Column numbers into a unitTable row, assigned in the constructor: kind 0, state 2, scene to
    * load 3, map marker position 4 and 5, spawn position 6 and 7.
    */
   byte kindColumn;
   byte stateColumn;
   byte scriptColumn;
   byte mapXColumn;
   byte mapYColumn;
   byte spawnXColumn;
   byte spawnYColumn;
   /**
    * Hold the values 0 to 3; drawWorldMap compares them with a node's kind column and uses them as
    * indexes into markerFrames.
    */
   byte keyNone;
   byte keyUp;
   byte keyDown;
   byte keyLeft;
   /**
    * Indexes into markerFrames: frameIndex gives the marker drawn over nodes in state 2, frameSlot
    * the base frame of the blinking marker used for nodes in state 3 and for the player.
    */
   byte frameIndex;
   byte frameSlot;
   /**
    * Frames of sprite 66 used on the world map; entries 0 to 3 belong to the four node kinds, and
    * the selected node draws the frame one higher than its kind's entry.
    */
   byte[] markerFrames;
   byte[] tileWalkable;
   /**
    * World-map nodes, one row per node, indexed by currentLevel. Columns: 0 kind, 2 state, 3 scene
    * loaded on entry, 4 and 5 marker position, 6 and 7 player spawn, 8 visited flag, 9 and 10
    * pathDots indexes or -1, 11 unlocked flag, 12 a value that handleMapKey compares with 3. Row
    * 3, for example, loads scene 48, draws its marker at (23, 129) and spawns the player at (304,
    * 271). The whole table is written to and read back from the archive.
    */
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
   /**
    * Next row to overwrite in the explosions, effectTexts and popupTexts rings; each wraps back to
    * 0 after its last row.
    */
   static int explosionIndex = 0;
   static int effectTextIndex = 0;
   static int popupTextIndex = 0;
   /**
    * Five frame pieces loaded from A1.dat to A5.dat; drawFrameBackdrop and drawWorldMap tile them
    * along the screen edges and draw the right-hand copies with transform 2.
    */
   static Sprite[] backgroundImages;
   /**
    * Six box pieces loaded from B1.dat to B6.dat and drawn by drawSpriteGroup for the boxes on the
    * world map.
    */
   Sprite[] boxParts;
   static byte[] emptyKeys = {-1, -1};
   /**
    * Selected world-map node, a row index into unitTable. handleMapKey moves it only onto unlocked
    * nodes, openWorldMap unlocks neighbours from it, updateScene spawns from its row, and the
    * archive saves it.
    */
   static byte currentLevel = 0;
   int[][] pathDots;
   short[][] achievementText;
   short[][] achievementNames;
   short[][] comText;
   static short[][] tsText;
   short[][] bagText;
   static short[][] gntsText;
   static short[][] qztsText;
   static short[][] goodNames;
   static short[][] sceneMapNames;
   short[][] nameNumText;
   short[][] taskText;
   short[][] smsText;
   short[][] menuText;
   short[][] systemText;
   static byte step5 = 1;
   static byte stepTwo = 1;
   static byte stepOne = 1;
   static boolean resumePending = false;
   static boolean pausePending = false;
   static boolean overlayPending = false;
   byte flickerPhase;
   static boolean showFloatingIcon = false;
   static byte iconMode = 0;
   byte iconTimer;
   /**
    * Thirty bytes kept in the archive; in scene 55 resetSceneState calls setFree(true) on layer-1
    * units of type 84 or 87 whose entry here, indexed by unit number, is not -1.
    */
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
   /**
    * applyCheat acts only while this is true and clears it after any flag value.
    */
   static boolean cheatPending = false;
   boolean actionBusy;
   boolean dialogOpen;
   /**
    * Page and row of the system menu; optionCursor moves on page 0 and wraps between 0 and
    * lastMenuItem.
    */
   static byte optionPage = 0;
   static byte optionCursor = 0;
   byte attemptsLeft;
   byte tabIndex;
   static byte selectedSlot = -1;
   byte dropMode;
   byte groupIndex;
   /**
    * uiData panel ids per menu tab: column pageVariant (0 unless changed) is the tab background,
    * column 1 the tab's confirm or detail dialog, column 2 the quick-slot dialog of the item tab,
    * and column 3 of row 4 the upgrade dialog.
    */
   int[][] tabPanels;
   /**
    * Top-left corner of the menu panels, 85 pixels left of and 100 above the screen centre; the
    * constructor reads GameState.halfWidth and halfHeight, so the screen size must be set before
    * an instance is built.
    */
   int originX;
   int originY;
   boolean noticeShown;
   int counterValue;
   byte queueState;
   /**
    * Dialog flag shared by the item, equipment, achievement, upgrade and synthesis tabs, so
    * switching tabs with it set carries the open dialog over. saveArchive also writes it as
    * soundState and loadArchive sets it back from that byte.
    */
   static boolean confirmOpen = false;
   static int tickCount = 0;
   int resultCode;
   int costValue;
   boolean comboActive;
   boolean ammoFull;
   boolean upgraded;
   boolean autoMode;
   boolean missingMaterials;
   boolean bagFull;
   boolean awaitingInput;
   byte noticeTimer;
   byte noticeIndex;
   static byte bannerState = 0;
   byte bagMode;
   static boolean autoSave = false;
   static int[] cheatArgsA = new int[]{-1, -1};
   static byte bonusState = 0;
   int[] itemFrames;
   int activeCell;
   byte[] equipment;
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
   /**
    * Upgrade rows filled in the constructor, which describes the column layout; handleUpgradeKey,
    * applyPreset and commands 2 and 8 all recompute them with the same formulas.
    */
   int[][] upgrades;
   int baseEnergy;
   int baseAmmo;
   int baseAmmoCost;
   /**
    * Count of upgrade levels bought through handleUpgradeKey; saved in the archive.
    */
   static int purchaseCount = 0;
   byte columnOffset;
   byte rowOffset;
   byte warpState;
   byte questState;
   byte amountIndex;
   byte amountMode;
   byte pickIndex;
   byte answerIndex;
   boolean confirming;
   static int clearCount = 0;
   static byte menuTab = 0;
   byte adjustStep;
   byte buyAmount;
   /**
    * While true, renderAll sets layer modes 1, 2 and 4 to 1 on every frame; the soft-key handlers
    * set it when a menu opens and the close paths clear it.
    */
   static boolean menuShown = false;
   /**
    * Set by the scene 12 setup in resetSceneState; drawBackdrop then fills the whole screen with
    * black on every frame.
    */
   static boolean bossSpawned = false;
   static boolean bossDefeated = false;
   byte offsetX;
   byte offsetY;
   byte[] slotIcons;
   byte[] slotMaxIcons;
   byte[] slotLevels;
   byte[] equipLevels;
   /**
    * Challenge stages indexed by stageIndex 0 to 17. Columns 0, 2 and 4 are reward item ids or -1,
    * columns 1, 3 and 5 their counts, and column 6 the amount added to the balance in
    * ShootingScreen.selectedIndex. Stage 1, for example, pays 6 of item 7, 3 of item 9, 2 of item
    * 10 and 3000.
    */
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
   byte[] briefingTextIds;
   static byte activeChapter = 0;
   static byte fadeSpeed = 3;
   static byte loadStep = 0;
   static byte cinemaState = 0;
   boolean canAct;
   static boolean stageStarting = false;
   static boolean autoPlay = false;
   /**
    * Twenty rows of ten ints filled by queueExplosion; a first column of -9999 marks a free row,
    * as set in initResources and resetSceneState.
    */
   static int[][] explosions;
   static int hitCount = 0;
   static int killCount = 0;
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
   static boolean messageScrolling = false;
   int moveCount;
   /**
    * Item icon sprites; loadImages fills entries 0 to 6 from Icon0.dat to Icon6.dat, and goods
    * field 4 and slotIcons index them.
    */
   Sprite[] itemIcons;
   /**
    * Number strips loaded by loadImages. drawNumber and drawCell cut one cell out of a strip:
    * strip 7 is split into 20 cells for most numbers, strip 13 into 5 cells for levels, and the
    * HUD uses strip 4 with 11 cells.
    */
   Sprite[] digits;
   /**
    * Sprites ui0.dat to ui9.dat: 0 and 1 sit at the top of the HUD, 2 is the corner piece of
    * drawFrame used for the quick slots, and 9 is the marker drawn by drawFloatingIcon.
    */
   static Sprite[] frameSprites;
   /**
    * Sprites gamet0.dat to gamet5.dat, except entry 4, which loadImages points at digits[6].
    * Entries 0 and 1 build drawFrameRow, 2 and 4 the value popup, 3 the HUD slot labels, and 5 is
    * drawn in the tier box of the world map.
    */
   Sprite[] panelSprites;
   /**
    * Arrow sprite shared by drawArrowPair and drawBlinkIcon; loaded in loadImages.
    */
   static Sprite arrowImage;
   static byte[] cheatArgsB = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   /**
    * In scenes 11, 22 and 29 updateState keeps this true while GameProgress.remaining is above
    * zero, and scenes 42 and 43 set it in resetSceneState. While it is true, updateState skips its
    * scene-exit checks.
    */
   static boolean bonusStage = false;
   boolean leavingMap;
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
   byte[][] tierStages;
   byte[] sceneIds;
   byte[] sequenceList;
   byte gridState;
   boolean spawnAtNode;
   byte difficulty;
   static boolean resumeShooting = false;
   static boolean musicMuted = false;
   /**
    * One row per layer-1 grid unit with sixty stat columns, cleared and refilled by initTables
    * through setUnitStats each time updateScene sets up a scene.
    */
   static int[][] unitStats = new int[62][60];
   /**
    * initTables sets columns 0 to 3 of each row to -1, 0, 0 and -1 on every scene setup.
    */
   static byte[][] bitmapCache = new byte[30][30];
   /**
    * Sixty pairs set to -1 by initTables on every scene setup.
    */
   public static int[][] gridCells = new int[60][2];
   byte depthIndex;
   byte attackKind;
   static short pointCount = 0;
   static int dataCount = 0;
   byte[][] levelTable;
   static byte healthLimit = 10;
   static byte unit18Level = 10;
   static byte defenseLimit = 10;
   static byte eventIndex = 0;
   static byte dropIndex = 0;
   static byte rankIndex = 0;
   static byte costLevel = 0;
   /**
    * resetScreen sets fadingOut; drawFadeOut runs while it is true and calls game.reloadMainView
    * when its bars have closed. drawFadeIn runs while fadingIn is true unless a ScriptScreen
    * banner is open.
    */
   static boolean fadingOut;
   static boolean fadingIn;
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

   /**
    * Fills per-instance defaults and lookup tables. Text tables, sprites and the bag are built
    * later by onEnter through initResources and loadImages, so an instance is not drawable until
    * then.
    */
   public GameScreen2() {
      // Seven bytes written to and read from the archive.
      this.itemCodes = new byte[]{-1, -1, -1, -1, -1, -1, -1};
      this.kindColumn = 0;
      this.stateColumn = 2;
      this.scriptColumn = 3;
      this.mapXColumn = 4;
      this.mapYColumn = 5;
      this.spawnXColumn = 6;
      this.spawnYColumn = 7;
      this.keyNone = 0;
      this.keyUp = 1;
      this.keyDown = 2;
      this.keyLeft = 3;
      this.frameIndex = 5;
      this.frameSlot = 6;
      this.markerFrames = new byte[]{2, 6, 8, 4, 10, 12, 13, 11, 0};
      this.tileWalkable = new byte[]{0, 1, 3, 4, 5, 6, 7, 9, 11, 13, 14, 15, 17, 19, 20, 21, 23};
      // Screen positions of path dots on the world map; unitTable columns 9 and 10 index this
      // list, and drawWorldMap draws frame 10 of sprite 66 at the dots of each visited node.
      this.pathDots = new int[][]{{23, 77, 0}, {39, 85, 0}, {23, 109, 0}, {40, 133, 0}, {71, 133, 0}, {103, 117, 0},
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
      // Panel ids per tab for tabPanels; the item tab's row has three entries, so its column 2
      // exists for the quick-slot dialog.
      this.tabPanels = new int[][]{{0, 19, 20}, {1, 25, 20}, {2, 17}, {13, 14}, {10, 11, 12, 16}, {3, 18}};
      this.originX = GameState.halfWidth - 85;
      this.originY = GameState.halfHeight - 100;
      this.noticeShown = false;
      this.counterValue = 0;
      this.queueState = 0;
      this.resultCode = 0;
      this.costValue = 0;
      this.comboActive = false;
      this.ammoFull = false;
      this.upgraded = false;
      this.autoMode = false;
      this.missingMaterials = false;
      this.bagFull = false;
      this.awaitingInput = false;
      this.noticeTimer = 0;
      this.noticeIndex = 0;
      this.bagMode = 0;
      // Frame of sprite 86 for item ids 0 to 5, shown in the HUD quick slots and in the quick-slot
      // dialog of the item tab.
      this.itemFrames = new int[]{1, 3, 5, 7, 9, 10};
      this.activeCell = 0;
      // Equipped item per slot. Slot k accepts ids 12 + 6k to 17 + 6k, and each slot starts at the
      // lowest id of its range; drawHud, drawEquipmentTab and the archive read it.
      this.equipment = new byte[]{12, 18, 24, 30, 36, 42, 48};
      this.buyFocus = 0;
      this.equipMenuOpen = false;
      this.canEquip = false;
      // Highest slot the equipment picker reaches with the right key; slots run 0 to 6.
      this.maxEquipIndex = 6;
      this.allowOverflow = false;
      this.boxIndex = 0;
      // Upgrade rows: 0 energy cap, 1 ammo cap, 2 ammo cost. Columns: 0 row id, 1 current value, 2
      // value after the next level, 3 price of the next level, 4 level bought. Buying energy from
      // the start charges 2000 and turns row 0 into {0, 340, 380, 2400, 1}.
      this.upgrades = new int[][]{{0, 300, 340, 2000, 0}, {1, 200, 220, 1000, 0}, {2, 25, 30, 5000, 0}};
      // Level-0 values; each level adds 40 to the energy cap, 20 to the ammo cap and 5 to the ammo
      // cost.
      this.baseEnergy = 300;
      this.baseAmmo = 200;
      this.baseAmmoCost = 25;
      this.columnOffset = 0;
      this.rowOffset = 0;
      this.warpState = 0;
      this.questState = 0;
      this.confirming = false;
      this.adjustStep = 0;
      this.buyAmount = 0;
      this.offsetX = 20;
      this.offsetY = 19;
      // itemIcons index for each of the four HUD slots; slotMaxIcons gives the icon shown once the
      // slot reaches its top level.
      this.slotIcons = new byte[]{1, 0, 2, 6};
      this.slotMaxIcons = new byte[]{1, 0, 2, 6};
      this.slotLevels = new byte[]{0, 0, 0, 0};
      this.equipLevels = new byte[]{-1, -1, -1, -1};
      this.digitBytes = new byte[]{48, 49, 50, 51, 52, 53, 54};
      this.colorIndex = 0;
      this.effectState = 0;
      this.bounceStep = 0;
      // taskText row of the briefing for each stageIndex 0 to 17; stage 6, for example, uses row
      // 10.
      this.briefingTextIds = new byte[]{8, 8, 8, 9, 9, 9, 10, 11, 12, 8, 8, 8, 15, 14, 13, 16, 17, 18};
      this.canAct = false;
      this.bobOffset = 0;
      this.arrowState = 0;
      this.rewardCount = 0;
      this.moveCount = 0;
      this.leavingMap = false;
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
      // Stage choices per difficulty tier: tier t lists stages t, t + 3, up to t + 15, and
      // handleMapKey picks one of the six at random.
      this.tierStages = new byte[][]{{0, 3, 6, 9, 12, 15}, {1, 4, 7, 10, 13, 16}, {2, 5, 8, 11, 14, 17}};
      // Scene ids 48 to 53; drawChallengePanels turns the current scene into sceneIndex 0 to 5 by
      // its position here and uses it for the nameNumText heading.
      this.sceneIds = new byte[]{48, 49, 50, 51, 52, 53};
      // Nodes visited by the up and down keys of the world map, in order; nodes missing from it
      // (2, 7, 10, 12, 16, 18, 22) are reached through special cases in handleMapKey.
      this.sequenceList = new byte[]{0, 1, 3, 4, 5, 6, 8, 9, 11, 13, 14, 15, 17, 19, 20, 21, 23};
      this.gridState = 0;
      this.spawnAtNode = false;
      this.difficulty = 0;
      this.depthIndex = 0;
      this.attackKind = 0;
      // Unit levels per scene id 0 to 53; column 0 repeats the row number, and columns 1 to 6 feed
      // unit54Level, unit18Level, unit52Level, unit102Level, unit95Level and costLevel in
      // setUnitStats. Scene 23, for example, gives level 5 to all six.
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

   /**
    * Builds the bag, goods tables, recipes, frame and box pieces, text tables and the three
    * floating-number rings, then reads the shop record. Exceptions while loading the goods tables
    * or recipes are caught and ignored.
    */
   public void initResources() {
      // The bag exists before SoundPlayer.bufferLimit is set and before bag.init, which this order
      // relies on.
      bag = new SoundPlayer(100, 4);

      try {
         // Goods tables behind SoundUtil.getText and getValue, which the tabs use for item names,
         // descriptions and numeric fields.
         SoundUtil.load("/Goods.bin", "/string/Goods.str", false);
         this.recipes = new SynthesisData("/synthesis.dat");
      } catch (Exception ignored) {
      }

      backgroundImages = new Sprite[5];
      this.boxParts = new Sprite[6];

      int index;
      // Maps the file names A1 to A5 onto array slots 0 to 4; the box-part loop below does the
      // same for B1 to B6.
      for(int i = 1; i < backgroundImages.length + 1; ++i) {
         backgroundImages[i - 1] = MidiPlayer.tryLoad("A" + i + ".dat");
      }

      for(index = 1; index < this.boxParts.length + 1; ++index) {
         this.boxParts[index - 1] = MidiPlayer.tryLoad("B" + index + ".dat");
      }

      SoundPlayer.bufferLimit = 10000;
      // Same arguments resetTabState uses for every tab except equipment.
      bag.init(1, 5, false);
      this.loadStringTables();
      // Twenty rows each; all rows are marked free just below, before anything can queue into
      // them.
      explosions = new int[20][10];
      effectTexts = new int[20][9];
      popupTexts = new int[20][9];

      // -9999 in the first column marks a row as empty
      for(index = 0; index < effectTexts.length; ++index) {
         popupTexts[index][0] = -9999;
         effectTexts[index][0] = -9999;
         explosions[index][0] = -9999;
      }

      // With flagThree the help page is 4 and the exit page 6; otherwise help is 2 and exit 4.
      if (MainMenuScreen.flagThree) {
         this.helpItem = 4;
      } else {
         this.helpItem = 2;
      }
      this.lastMenuItem = (byte) (this.helpItem + 2); // the exit row, two below help
      // Fills shopItems, which is the same array as offerFlags, from the record named shop.
      this.loadShop();

   }

   /**
    * Each .str file becomes a table of short rows used as text. Other methods index these rows by
    * fixed numbers (systemText up to 36, taskText up to 20, sceneMapNames up to 29,
    * achievementNames up to 28), so the line order of each file is part of what this code depends
    * on.
    */
   public void loadStringTables() {
      this.comText = ImageDrawer.loadTable("/string/com.str");
      this.achievementText = ImageDrawer.loadTable("/string/achievement.str");
      this.achievementNames = ImageDrawer.loadTable("/string/achmiaos.str");
      tsText = ImageDrawer.loadTable("/string/Ts.str");
      this.bagText = ImageDrawer.loadTable("/string/mcbag.str");
      gntsText = ImageDrawer.loadTable("/string/gnts.str");
      qztsText = ImageDrawer.loadTable("/string/qzts.str");
      goodNames = ImageDrawer.loadTable("/string/Goodname.str");
      sceneMapNames = ImageDrawer.loadTable("/string/scenemapname.str");
      this.nameNumText = ImageDrawer.loadTable("/string/namenum.str");
      this.taskText = ImageDrawer.loadTable("/string/task.str");
      this.smsText = ImageDrawer.loadTable("/string/sms.str");
      this.menuText = ImageDrawer.loadTable("/string/menu.str");
      this.systemText = ImageDrawer.loadTable("/string/system.str");
   }

   /**
    * Entry sequence: store the flow, set viewport and camera, load resources, read the debug
    * config and the start scene, create and spawn mapController, load sprites, then set
    * initialized so the next updateScene takes its first-run branch.
    */
   protected void onEnter(GameFlow flow) {
      game = flow;
      GameState.world.setViewport(0, 0, GameState.screenWidth, GameState.screenHeight);
      GameState.world.setCamera(70, GameState.screenHeight - 60, 15, 15);
      this.initResources();

      try {
         GameState.world.verticalLocked = false;
         GameDrawer.loadConfig("/gd/debug.dat");
         // When arriving from an archive the scene is not loaded here; loadArchive puts the saved
         // scene into ScriptScreen.pendingId and updateScene loads it.
         if (!MainMenuScreen.fromArchive) {
            GameState.currentScene.loadScene(GameDrawer.startSceneX, GameDrawer.startSceneY);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // A new controller replaces the previous one each time the screen is entered.
      mapController = new ShootingScreen();
      mapController.spawnPlayer();
      this.loadImages();
      this.onLoaded();
      this.initialized = true;
   }

   /**
    * Covers the whole screen with black while GameProgress.bonusEnabled is set and the player's
    * direction value is 31, 34 or 36.
    */
   public void drawBlackout(Graphics2 g) {
      if (GameProgress.bonusEnabled && (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 31 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 34 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 36)) {
         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
      }

   }

   /**
    * Draws frameSprites[9] 5 pixels left of and 70 pixels above the player, shifted into screen
    * space by the tile map scroll, only while showFloatingIcon is set and iconMode is 0.
    */
   public void drawFloatingIcon(Graphics2 g) {
      if (showFloatingIcon) {
         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
         if (iconMode == 0) {
            // the marker above the player is drawn on every other frame
            if (this.flickerPhase == 0) {
               g.drawSprite(frameSprites[9], GameState.grid.getX(GameState.playerLayer, GameState.playerSlot) - 5 - TileMap.getScrollX(), GameState.grid.getY(GameState.playerLayer, GameState.playerSlot) - 70 - TileMap.getScrollY(), 0);
               this.flickerPhase = 1;
            } else {
               this.flickerPhase = 0;
            }

            // iconTimer is tested before it grows, so values 0 to 15 keep the marker and the 17th
            // call hides it and resets the flicker.
            if (this.iconTimer++ > 15) {
               this.iconTimer = 0;
               showFloatingIcon = false;
               this.flickerPhase = 0;
            }

         }
      }
   }

   /**
    * Hook called by onEnter after loadImages; it has no body here.
    */
   public void onLoaded() {
   }

   /**
    * Clears the five grid layers, then calls mapController.onEnter before leaving the scene and
    * entering the menu.
    */
   protected void releaseAll() {
      for(int i = 0; i < 5; ++i) {
         GameState.grid.clearLayer(i);
      }

      mapController.onEnter();
      GameState.currentScene.leaveScene();
      GameState.currentScene.enterMenu();
   }

	/**
	 * sceneVisited lets scene 33 play its script on the first visit only; bonusTier is set by
	 * command 4, giftClaimed by command 9, and restorePosition makes updateScene put the player
	 * back at savedX and savedY.
	 */
	byte sceneVisited;
	byte bonusTier;
	byte giftClaimed;
	boolean restorePosition;
	/**
	 * Pending special command, -1 when none. applyPendingCommand gives the values 0 to 12 their
	 * effect, and handleKeyPress and handleGameOverKey route keys to the offer while it is set.
	 */
	static byte pendingCommand=(byte)-1;
	static int cheatLevel=0;
	static byte cheatBonus=0;
	static boolean cheatActive=false;
	static byte cheatMode=0;
	static boolean eventTriggered=false;
	static boolean effectShown=false;
	static boolean menuOpen=false;
	static boolean shaking=false;
	static byte stepIndex=0;
	static byte effectIndex=0;
	int elapsed;
	static byte selectedChar=0;
	byte comboState;
	static boolean waitingInput=false;
	/**
	 * Sixty pairs reset to -1 by the first-run branch of updateScene.
	 */
	public static int[][] markers=new int[60][2];
	static boolean resetPending;
	static byte[] cheatCodes=new byte[]{-1,-1};
	boolean selecting;
	static int startX=0;
	static int startY=0;
	byte extraState;
	/**
	 * Ten offer flags, -1 by default; shopItems refers to this same array, so saveShop and
	 * loadShop persist whatever applyPendingCommand writes here.
	 */
	static byte[] offerFlags=new byte[]{(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1};

	/**
	 * Loads the scene named by ScriptScreen.pendingId and places the player, then rebuilds unit
	 * stats and per-scene state. The first call after onEnter restores the saved position; later
	 * calls use a fixed arrival point, a node spawn, a restored position or the selected scene
	 * entry.
	 */
	protected void updateScene()
	{
		if(this.initialized)
		{
			MidiPlayer.midiResource="xh/110.mid";
			if(ScriptScreen.pendingId!=-1)
			{
				try
				{
					GameState.currentScene.loadScene(ScriptScreen.pendingId,GameDrawer.startSceneY);
					// After loadArchive this is the saved position; pendingId is cleared only
					// after loadScene has returned.
					GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,savedX,savedY);
					ScriptScreen.pendingId=-1;
				}
				catch(Exception ignored)
				{
				}
			}
			// Every marker pair returns to -1 on the first run.
			for(int i=0;i<markers.length;i++)
			{
				for(int j=0;j<markers[i].length;j++)
				{
					markers[i][j]=-1;
				}
			}
			this.initialized=false;
		}
		else
		{
			// Undoes the setFree(true) made by openWorldMap and the summary paths before the next
			// scene starts.
			GameState.grid.setFree(GameState.playerLayer,GameState.playerSlot,false);
			try
			{
				if(ScriptScreen.pendingId!=-1)
				{
					GameState.currentScene.loadScene(ScriptScreen.pendingId,GameDrawer.startSceneY);
					// Scenes 30 and 20 have fixed arrival points that replace the scene's own
					// start.
					if(ScriptScreen.pendingId==30)
					{
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,32,720);
					}
					else if(ScriptScreen.pendingId==20)
					{
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,19,163);
					}
					if(this.restorePosition)
					{
						this.spawnAtNode=false;
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,savedX,savedY);
						this.restorePosition=false;
					}
					if(!this.spawnAtNode)
					{
					}
					else if(currentLevel==22)
					{
						if(ScriptScreen.pendingId==48)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[3][this.spawnXColumn],unitTable[3][this.spawnYColumn]);
						}
						else if(ScriptScreen.pendingId==49)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[10][this.spawnXColumn],unitTable[10][this.spawnYColumn]);
						}
						else if(ScriptScreen.pendingId==50)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[11][this.spawnXColumn],unitTable[11][this.spawnYColumn]);
						}
						else if(ScriptScreen.pendingId==51)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[14][this.spawnXColumn],unitTable[14][this.spawnYColumn]);
						}
						else if(ScriptScreen.pendingId==52)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[19][this.spawnXColumn],unitTable[19][this.spawnYColumn]);
						}
						else if(ScriptScreen.pendingId==53)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[21][this.spawnXColumn],unitTable[21][this.spawnYColumn]);
						}
					}
					else
					{
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[currentLevel][this.spawnXColumn],unitTable[currentLevel][this.spawnYColumn]);
						this.spawnAtNode=false;
					}
					ScriptScreen.pendingId=-1;
				}
				else
				{
					GameState.currentScene.teleportToSelected();
					// snap to the 16-pixel grid, one pixel above the tile edge
					int floorY=GameState.grid.getY(GameState.playerLayer,GameState.playerSlot)/16*16;
					floorY--;
					GameState.grid.setPositionY(GameState.playerLayer,GameState.playerSlot,floorY);
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		GameState.world.follow(2,GameState.playerSlot);
		initTables();
		initStage();
		resetSceneState();
	}

	public void initStage()
	{
		BattleData.selectedUnit=-1;
		BattleData.selectedSkill=-1;
		BattleData.selectedItem=-1;
		this.selecting=false;
		this.summaryState=0;
		resetPending=true;
		if(GameState.currentScene.getSceneX()!=0)
		{
			ShootingScreen.locked=false;
		}
	}

	public void resetSceneState()
	{
		resumeShooting=false;
		ShootingScreen.shooting=false;
		BattleData.selectedSkill=-1;
		BattleData.selectedItem=-1;
		BattleData.selectedUnit=-1;
		this.canAct=true;
		menuOpen=false;
		eventTriggered=false;
		shaking=false;
		BattleData.skillActive=false;
		ScriptScreen.cutsceneActive=false;
		waitingInput=false;
		ShootingScreen.shooting=false;
		ShootingScreen.shotIndex=0;
		for(int i=0;i<ShootingScreen.shotIds.length;i++)
		{
			ShootingScreen.shotIds[i]=-1;
		}
		if(game.scriptPlayer.running)
		{
			game.scriptPlayer.running=false;
		}
		if(GameState.currentScene.getSceneX()==55)
		{
			for(int i=0;i<GameState.grid.getLength(1);i++)
			{
				if((GameState.grid.getTypeId(1,i)==87)||(GameState.grid.getTypeId(1,i)==84))
				{
					if(blankSlots[i]!=-1)
					{
						GameState.grid.setFree(1,i,true);
					}
				}
			}
		}
		this.leavingMap=false;
		if(this.comboState==1)
		{
			this.comboState=0;
		}
		if((GameState.currentScene.getSceneX()==48)||(GameState.currentScene.getSceneX()==49)||(GameState.currentScene.getSceneX()==50)||(GameState.currentScene.getSceneX()==51)||(GameState.currentScene.getSceneX()==52)||(GameState.currentScene.getSceneX()==53))
		{
			BattleData.turnPhase=0;
			GameState.grid.setLayerMode(1,(byte)1);
			GameState.grid.setLayerMode(2,(byte)1);
			GameState.grid.setLayerMode(3,(byte)1);
			briefingVisible=true;
			if(!effectShown)
			{
				GameCanvas.textPanel.clear();
				GameCanvas.textPanel.setText(this.taskText[this.briefingTextIds[stageIndex]],135,50,false,0);
				effectShown=true;
			}
		}
		for(int i=0;i<effectTexts.length;i++)
		{
			popupTexts[i][0]=-9999;
			effectTexts[i][0]=-9999;
			explosions[i][0]=-9999;
		}
		GameState.grid.setFree(GameState.playerLayer,GameState.playerSlot,false);
		explosionIndex=0;
		messageScrolling=false;
		this.elapsed=0;
		messageScrolling=false;
		if(!game.scriptPlayer.visible)
		{
			game.scriptPlayer.visible=true;
		}
		for(int i=0;i<GameCanvas.buffer.length;i++)
		{
			GameCanvas.buffer[i]=0;
		}
		game.scriptPlayer.currentIndex=-1;
		BattleData.autoBattle=false;
		if((GameState.currentScene.getSceneX()!=11)&&(GameState.currentScene.getSceneX()!=22)&&(GameState.currentScene.getSceneX()!=29)&&(GameState.currentScene.getSceneX()!=42)&&(GameState.currentScene.getSceneX()!=43))
		{
			if(BattleData.bossMode)
			{
				BattleData.bossMode=false;
			}
		}
		BattleData.targetIndex=-1;
		BattleData.victory=false;
		BattleData.defeated=false;
		System.out.println(new StringBuffer().append("\u5f53\u524d\u573a\u666f:======:").append(GameState.currentScene.getSceneX()).toString());
		if(GameState.currentScene.getSceneX()==48)
		{
			BattleData.battleType=0;
			BattleData.battleStage=0;
		}
		else if(GameState.currentScene.getSceneX()==50)
		{
			BattleData.battleType=0;
			BattleData.battleStage=1;
		}
		else if(GameState.currentScene.getSceneX()==51)
		{
			BattleData.battleType=0;
			BattleData.battleStage=2;
		}
		else if(GameState.currentScene.getSceneX()==53)
		{
			BattleData.battleType=0;
			BattleData.battleStage=3;
		}
		else if(GameState.currentScene.getSceneX()==0)
		{
			bag.addItem(0,4);
			bag.addItem(3,4);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_0","Gut_0");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==1)
		{
			BattleData.scriptRunning=false;
			if(BattleData.scriptStep!=0)
			{
				BattleData.scriptStep=0;
			}
			applyPreset(1,1);
			ShootingScreen.energyMax=700;
		}
		else if(GameState.currentScene.getSceneX()==2)
		{
			GameState.grid.setDirection(GameState.playerLayer,GameState.playerSlot,(byte)3);
		}
		else if(GameState.currentScene.getSceneX()==3)
		{
			if(MainMenuScreen.flagThree)
			{
				game.scriptPlayer.play(0,"UITs0","UITs0");
			}
		}
		else if((GameState.currentScene.getSceneX()==5)||(GameState.currentScene.getSceneX()==6)||(GameState.currentScene.getSceneX()==9))
		{
		}
		else if(GameState.currentScene.getSceneX()==11)
		{
			BattleData.bossPhase=0;
			MidiPlayer.midiResource="xh/110.mid";
			BattleData.enemyHp=(7000+100*BattleData.boss1Level);
			BattleData.enemyHpMax=(7000+100*BattleData.boss1Level);
			BattleData.bossHp=(8000+100*BattleData.boss1Level);
			BattleData.bossHpMax=(8000+100*BattleData.boss1Level);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Boss0","Boss3");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==12)
		{
			applyPreset(2,2);
			GameState.world.setCamera(70,GameState.screenHeight/2,15,15);
			ShootingScreen.airDx=1;
			GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,150,194);
			GameState.grid.setDirection(GameState.playerLayer,GameState.playerSlot,(byte)44);
			GameState.world.setCamera(0,GameState.screenHeight-60,15,15);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_8","Gut_8");
			BattleData.scriptRunning=true;
			bossSpawned=true;
		}
		else if(GameState.currentScene.getSceneX()==13)
		{
			ShootingScreen.airDx=1;
		}
		else if(GameState.currentScene.getSceneX()==18)
		{
			BattleData.lockType=5;
			BattleData.lockCount=1;
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Lockscene","Lockscene0");
			BattleData.scriptRunning=true;
			GameState.world.lockMapTiles(5,0,20,120);
		}
		else if(GameState.currentScene.getSceneX()==22)
		{
			for(int i=0;i<BattleData.slotIds.length;i++)
			{
				for(int j=0;j<BattleData.slotIds[0].length;j++)
				{
					BattleData.slotIds[i][j]=-1;
				}
			}
			for(int i=0;i<BattleData.slotCounts.length;i++)
			{
				BattleData.slotCounts[i]=0;
			}
			BattleData.gauges[0]=750;
			BattleData.gauges[1]=750;
			BattleData.gauges[2]=750;
			BattleData.gauges[3]=750;
			BattleData.enemyHp=(4000+100*BattleData.boss2Level);
			BattleData.enemyHpMax=(4000+100*BattleData.boss2Level);
			BattleData.bossHp=(3000+100*BattleData.boss2Level);
			BattleData.bossHpMax=(3000+100*BattleData.boss2Level);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_9","Gut_9");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==23)
		{
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_10","Gut_10");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==29)
		{
			BattleData.bossHp=(10000+100*BattleData.boss3Level);
			BattleData.bossHpMax=(10000+100*BattleData.boss3Level);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Boss3","Boss3_0");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==30)
		{
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_11","Gut_11");
			BattleData.scriptRunning=true;
			GameState.grid.setDirection(GameState.playerLayer,GameState.playerSlot,(byte)3);
		}
		else if(GameState.currentScene.getSceneX()==33)
		{
			if(this.sceneVisited==0)
			{
				ShootingScreen.locked=true;
				game.scriptPlayer.play(0,"Gut_12","Gut_12");
				BattleData.scriptRunning=true;
				this.sceneVisited=1;
			}
		}
		else if(GameState.currentScene.getSceneX()==43)
		{
		}
		else if(GameState.currentScene.getSceneX()==41)
		{
			BattleData.lockType=11;
			BattleData.lockCount=8;
			GameState.world.lockMapTiles(5,0,20,TileMap.getScrollY()/16);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Lockscene","Lockscene7");
			BattleData.scriptRunning=true;
		}
		if(GameState.currentScene.getSceneX()==42)
		{
			GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,49,256);
			BattleData.bossHp=(8000+100*BattleData.boss1Level);
			BattleData.bossHpMax=(8000+100*BattleData.boss1Level);
			BattleData.canEscape=false;
			BattleData.bossX=50;
			BattleData.bossY=210;
			BattleData.bossSize=30;
			BattleData.bossPhase=1;
			ShootingScreen.locked=true;
			bonusStage=true;
			game.scriptPlayer.play(0,"Gut_13","Gut_13");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==43)
		{
			game.scriptPlayer.lineIndex=0;
			BattleData.bossHp=(50000+100*BattleData.boss4Level);
			BattleData.bossHpMax=(50000+100*BattleData.boss4Level);
			BattleData.enemyHp=(50000+100*BattleData.boss4Level);
			BattleData.enemyHpMax=(50000+100*BattleData.boss4Level);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_14","Gut_14");
			BattleData.scriptRunning=true;
			bonusStage=true;
			GameState.grid.setPositionY(GameState.playerLayer,GameState.playerSlot,GameState.grid.getY(GameState.playerLayer,GameState.playerSlot)-15);
		}
		else if(GameState.currentScene.getSceneX()==44)
		{
			BattleData.bossMode=false;
			GameState.grid.setFree(GameState.playerLayer,GameState.playerSlot,true);
			ShootingScreen.locked=true;
			game.scriptPlayer.play(0,"Gut_15","Gut_15");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getSceneX()==45)
		{
			GameState.world.setCamera(70,GameState.screenHeight-60,15,15);
			ShootingScreen.airDx=10;
		}
		else if(GameState.currentScene.getSceneX()==2)
		{
			stepIndex=0;
		}
		BattleData.lastAction=-1;
		BattleData.paused=false;
		if((GameState.currentScene.getSceneX()!=12)&&(GameState.currentScene.getSceneX()!=43))
		{
			GameState.grid.setDirection(GameState.playerLayer,GameState.playerSlot,(byte)0);
		}
		BattleData.cameraLocked=false;
	}

	public void render(Graphics2 g)
	{
		switch(this.inputMode)
		{
			case 0:
				g.setClip(0,0,GameState.screenWidth,GameState.screenHeight);
				GameData.drawMenu(g,pendingCommand,GameFlow.mirrorLayout);
				break;
			case 1:
				drawScreen(g);
		}
	}

	public void clearSelection()
	{
		GameData.cache.clear();
		pendingCommand=(byte)-1;
		game.unsuspend();
	}

	public void handleSuspendedKey(int keyCode)
	{
		switch(this.inputMode)
		{
			case 0:
				if(keyCode==12)
				{
					GameData.game.startSending(pendingCommand,0);
					this.inputMode=(byte)1;
				}
				else if(keyCode==13)
				{
					clearSelection();
				}
				break;
			case 1:
				handleKeyInput(keyCode);
		}
	}

	protected void releaseResources()
	{
		for(int i=0;i<GameState.grid.getLayerCount();i++)
		{
			GameState.grid.clearLayer(i);
		}
		GameState.currentScene.enterMenu();
	}

	public void applyPendingCommand()
	{
		if(pendingCommand==0)
		{
			if(offerFlags[0]!=-1)
			{
				unitTable[0][12]=0;
				offerFlags[0]=(byte)1;
			}
		}
		else if(pendingCommand==1)
		{
			unitTable[13][12]=0;
		}
		else if(pendingCommand==2)
		{
			this.upgrades[0][4]+=5;
			this.upgrades[0][1]=(this.baseEnergy+this.upgrades[0][4]*40);
			ShootingScreen.energyCap=this.upgrades[0][1];
			this.upgrades[0][2]=(this.upgrades[0][1]+40);
			this.upgrades[0][3]=(this.upgrades[0][3]+this.upgrades[0][4]*400);

			this.upgrades[1][4]+=5;
			this.upgrades[1][1]=(this.baseAmmo+this.upgrades[1][4]*20);
			ShootingScreen.ammoCap=this.upgrades[1][1];
			this.upgrades[1][2]=(this.upgrades[1][1]+20);
			this.upgrades[1][3]=(this.upgrades[1][3]+this.upgrades[1][4]*200);

			this.upgrades[2][4]+=5;
			this.upgrades[2][1]=(this.baseAmmoCost+this.upgrades[2][4]*5);
			ShootingScreen.ammoCost=this.upgrades[2][1];
			this.upgrades[2][2]=(this.upgrades[2][1]+5);
			this.upgrades[2][3]=(this.upgrades[2][3]+this.upgrades[2][4]*1000);
		}
		else if(pendingCommand==3)
		{
			this.equipment[0]=(byte)17;
			this.equipment[1]=(byte)23;
			this.equipment[2]=(byte)29;
			this.equipment[3]=(byte)35;
			this.equipment[4]=(byte)35;
			this.equipment[5]=(byte)35;
			this.equipment[6]=(byte)53;
			ShootingScreen.comboMax=5;
			BattleData.skillCount=6;
			ShootingScreen.variant=5;
			ShootingScreen.extraLevel=5;
		}
		else if(pendingCommand==4)
		{
			this.bonusTier=(byte)2;
		}
		else if(pendingCommand==5)
		{
			this.actionBusy=false;
			ShootingScreen.gameOver=false;
			ShootingScreen.cooldownOn=true;
			ShootingScreen.cooldownTicks=90;
			ShootingScreen.phase=0;
			GameState.grid.setLayerMode(1,(byte)0);
			GameState.grid.setLayerMode(2,(byte)0);
			GameState.grid.setLayerMode(3,(byte)0);
			pendingCommand=(byte)-1;
			ShootingScreen.energy=ShootingScreen.energyCap;
			GameState.grid.setBlinkTimer(GameState.playerLayer,GameState.playerSlot,ShootingScreen.cooldownTicks);
		}
		else if(pendingCommand==6)
		{
			bag.addItem(6,10);
			bag.addItem(7,10);
			bag.addItem(8,10);
			bag.addItem(9,10);
			bag.addItem(10,10);
			bag.addItem(11,10);
		}
		else if(pendingCommand==7)
		{
			this.hintStep=1;
		}
		else if(pendingCommand==8)
		{
			this.upgrades[0][4]=10;
			this.upgrades[0][1]=(this.baseEnergy+this.upgrades[0][4]*40);
			ShootingScreen.energyCap=this.upgrades[0][1];
			this.upgrades[0][2]=(this.upgrades[0][1]+40);
			this.upgrades[0][3]=(this.upgrades[0][3]+this.upgrades[0][4]*400);

			this.upgrades[1][4]=10;
			this.upgrades[1][1]=(this.baseAmmo+this.upgrades[1][4]*20);
			ShootingScreen.ammoCap=this.upgrades[1][1];
			this.upgrades[1][2]=(this.upgrades[1][1]+20);
			this.upgrades[1][3]=(this.upgrades[1][3]+this.upgrades[1][4]*200);

			this.upgrades[2][4]=10;
			this.upgrades[2][1]=(this.baseAmmoCost+this.upgrades[2][4]*5);
			ShootingScreen.ammoCost=this.upgrades[2][1];
			this.upgrades[2][2]=(this.upgrades[2][1]+5);
			this.upgrades[2][3]=(this.upgrades[2][3]+this.upgrades[2][4]*1000);
		}
		else if(pendingCommand==9)
		{
			this.equipment[0]=(byte)17;
			this.equipment[1]=(byte)23;
			this.equipment[2]=(byte)29;
			this.equipment[3]=(byte)35;
			this.equipment[4]=(byte)35;
			this.equipment[5]=(byte)35;
			this.equipment[6]=(byte)53;
			ShootingScreen.comboMax=5;
			BattleData.skillCount=6;
			ShootingScreen.variant=5;
			ShootingScreen.extraLevel=5;
			this.giftClaimed=(byte)1;
		}
		else if(pendingCommand==10)
		{
			ShootingScreen.selectedIndex+=50000;
		}
		else if(pendingCommand==11)
		{
			unitTable[7][12]=0;
			unitTable[12][12]=0;
			unitTable[16][12]=0;
			unitTable[18][12]=0;
			unitTable[currentLevel][12]=0;
		}
		else if(pendingCommand==12)
		{
			unitTable[10][12]=0;
			unitTable[11][12]=0;
			unitTable[14][12]=0;
			unitTable[19][12]=0;
			unitTable[21][12]=0;
			unitTable[22][12]=0;
			unitTable[currentLevel][12]=0;
		}
	}

	public void drawScreen(Graphics2 g)
	{
		g.setColor(0,0,0);
		g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
		GameData.game.paint(g);
		if(GameData.game.state==GameData.game.STATE_DONE)
		{
			GameData.game.state=GameData.game.STATE_PAUSED;
			applyPendingCommand();
			saveShop(pendingCommand);
		}
	}
	public void cancelAction()
	{
		game.unsuspend();
		GameData.cache.clear();
		pendingCommand=(byte)-1;
		this.actionBusy=false;
	}
	public void returnToMain()
	{
		game.unsuspend();
		GameData.cache.clear();
		pendingCommand=(byte)-1;
		this.actionBusy=false;
	}
	public boolean handleKeyInput(int keyCode)
	{
		switch(GameData.game.state)
		{
			case 1:
				if((keyCode==14)||(keyCode==0))
				{
					GameData.game.movePrevious();
				}
				else if((keyCode==15)||(keyCode==1))
				{
					GameData.game.moveNext();
				}
				else if(keyCode==12)
				{
					if(!GameData.cache.isEmpty())
					{
						GameData.game.state=GameData.game.STATE_SENT;
						PaymentScreen.onDestroy();
					}
				}
				else if(keyCode==13)
				{
					cancelAction();
					return true;
				}
				break;
			case 3:
				if(keyCode==12)
				{
					GameData.game.acknowledgeFailure();
				}
				else if(keyCode==13)
				{
					this.inputMode=(byte)0;
					GameData.game.clearFailure();
					return true;
				}
				break;
			case 5:
				if(keyCode==12)
				{
					if(pendingCommand==8)
					{
						this.actionBusy=false;
						pendingCommand=(byte)9;
						GameData.cache.clear();
						GameData.game.startSending(pendingCommand,0);
					}
					else if(pendingCommand==9)
					{
						this.actionBusy=false;
						pendingCommand=(byte)-1;
					}
					else
					{
						returnToMain();
					}
					System.out.println("发送成功:=====================:");
					return true;
				}
				break;
		}
		return  false;
	}

	public static boolean applyCheat(int flag)
	{
		if(cheatPending)
		{
			if(flag==0)
			{
				GameCanvas.textPanel.clear();
				screenMode=(byte)3;
			}
			else if(flag==1)
			{
				optionCursor=1;
			}
			else if(flag==2)
			{
				optionPage=(byte)1;
			}
			else if(flag==3)
			{
				screenMode=(byte)2;
			}
			else if(flag==4)
			{
				menuTab=(byte)1;
			}
			else if(flag==5)
			{
				confirmOpen=true;
			}
			else if(flag==6)
			{
				cheatLevel=1;
			}
			else if(flag==7)
			{
				cheatActive=true;
			}
			else if(flag==8)
			{
				cheatArgsA[0]=0;
				cheatCodes[0]=0;
				cheatActive=false;
				confirmOpen=false;
				cheatLevel=0;
			}
			else if(flag==9)
			{
				cheatMode=(byte)1;
			}
			else if(flag==10)
			{
				confirmOpen=true;
			}
			else if(flag==11)
			{
				cheatLevel=1;
			}
			else if(flag==12)
			{
				cheatActive=true;
				cheatBonus=(byte)6;
			}
			else if(flag==13)
			{
				cheatArgsA[1]=3;
				cheatCodes[1]=0;
				cheatActive=false;
				cheatBonus=(byte)0;
				confirmOpen=false;
				cheatLevel=0;
				menuTab=(byte)0;
				screenMode=(byte)0;
				cheatMode=(byte)0;
			}
			else if(flag==14)
			{
				screenMode=(byte)2;
			}
			else if(flag==15)
			{
				menuTab=(byte)1;
			}
			else if(flag==16)
			{
				menuTab=(byte)2;
			}
			else if(flag==17)
			{
				menuTab=(byte)3;
			}
			else if(flag==18)
			{
				screenMode=(byte)0;
				menuTab=(byte)0;
			}
			cheatPending=false;
		}
		return true;
	}

    static int counter = 0;
    boolean restartRequested;
    byte lastMenuItem;
    byte confirmChoice;
    byte smsIndex;
    byte arrowOffset;
    int iconFrame;
    byte pageVariant;
    byte[] codes;
    byte[] altCodes;
    static boolean overlayActive = false;
    static boolean menuActive = false;
    static int idleCount = 0;

    public void handleGameOverKey(int key) {
        if (!ShootingScreen.gameOver) {
            return;
        }
        if (this.actionBusy) {
            handleKeyInput(key);
        }
        if (key == 14 || key == 0) {
            if (ShootingScreen.selector != 0) {
                ShootingScreen.selector = 0;
            }
        } else if (key == 15 || key == 1) {
            if (ShootingScreen.selector != 1) {
                ShootingScreen.selector = 1;
            }
        } else if (key == 13) {
            if (MainMenuScreen.flagThree && pendingCommand != -1) {
                pendingCommand = -1;
                this.actionBusy = false;
            }
        } else if (key == 18 || key == 12) {
            if (ShootingScreen.selector == 0) {
                if (MainMenuScreen.flagThree) {
                    if (pendingCommand == -1) {
                        GameData.cache.clear();
                        pendingCommand = (byte) 5;
                        setInputMode(pendingCommand, 0);
                    } else {
                        setInputMode(pendingCommand, 0);
                    }
                } else {
                    GameState.grid.setLayerMode(1, (byte) 0);
                    GameState.grid.setLayerMode(2, (byte) 0);
                    GameState.grid.setLayerMode(3, (byte) 0);
                    resetMenuState();
                    ShootingScreen.phase = 0;
                    MainMenuScreen.archivePending = true;
                    this.restartRequested = true;
                    ShootingScreen.gameOver = false;
                    game.setState(GameFlow.STATE_MAIN);
                }
            } else {
                resetMenuState();
                MidiPlayer.midiResource = "xh/xh5.mid";
                GameState.grid.setLayerMode(2, (byte) 0);
                GameState.grid.setLayerMode(4, (byte) 0);
                GameState.grid.setLayerMode(1, (byte) 0);
                ShootingScreen.gameOver = false;
                ShootingScreen.phase = 0;
                game.setState(GameFlow.STATE_MENU);
            }
        }
    }

    protected void handleKeyPress(int key) {
        switch (screenMode) {
            case 0:
                if (ShootingScreen.gameOver) {
                    handleGameOverKey(key);
                } else if (!this.exiting) {
                    if (summaryVisible) {
                        handleSummaryKey(key);
                    } else if (this.actionBusy) {
                        handleKeyInput(key);
                    } else if (pendingCommand != -1) {
                        if (key == 12) {
                            setInputMode(pendingCommand, 0);
                        }
                    } else {
                        handlePlayKey(key);
                    }
                }
                break;
            case 1:
                handlePauseKey(key);
                break;
            case 2:
                if (ShootingScreen.locked) {
                    return;
                }
                handleGameMenuKey(key);
                break;
            case 3:
                if (ShootingScreen.locked) {
                    return;
                }
                if (this.actionBusy) {
                    handleKeyInput(key);
                } else if (pendingCommand == -1) {
                    handleSystemMenuKey(key);
                } else if (key == 12) {
                    setInputMode(pendingCommand, 0);
                } else if (key == 13) {
                    pendingCommand = -1;
                    this.actionBusy = false;
                }
                break;
            default:
                break;
        }
    }

    protected void handleKeyReleased(int key) {
        switch (screenMode) {
            case 0:
                dispatchKeyRelease(key);
                break;
            case 1:
                onKeyNoop(key);
                break;
            default:
                break;
        }
    }

    protected void handleKeyHeld(int key) {
        switch (screenMode) {
            case 0:
                dispatchKeyHeld(key);
                break;
            case 1:
                onNoop(key);
                break;
            default:
                break;
        }
    }

    protected void updateWorld() {
        switch (screenMode) {
            case 0:
                tick();
                break;
            default:
                break;
        }
    }

    protected void processFrame() {
        switch (screenMode) {
            case 0:
                updateState();
                break;
            default:
                break;
        }
    }

    protected void drawCurrentScreen(Graphics2 graphics) {
        switch (screenMode) {
            case 0:
                renderAll(graphics);
                break;
            case 1:
                drawPauseMenu(graphics);
                break;
            case 2:
                renderAll(graphics);
                drawMenuTab(graphics);
                break;
            case 3:
                renderAll(graphics);
                if (!this.actionBusy && pendingCommand == -1) {
                    drawSystemMenu(graphics);
                }
                break;
            default:
                break;
        }
    }

    // flagThree selects the alternate menu layout with its own page numbering
    public void drawSystemMenu(Graphics2 graphics) {
        if (MainMenuScreen.flagThree) {
            if (optionPage == 0) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                game.uiData.drawPanel(graphics, 21, null, originX, originY);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < 7; i++) {
                    ImageDrawer.drawText(graphics, this.menuText[i + 5], originX + 86, (originY + 32) + (i * 21), 17);
                }
                drawArrowPair(graphics, originX + 39, (originY + 32) + (optionCursor * 21), 83, 0);
            } else if (optionPage == 1) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                game.uiData.drawPanel(graphics, 33, null, originX, originY);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < 5; i++) {
                    ImageDrawer.drawText(graphics, this.smsText[i], originX + 86, (originY + 58) + (i * 27), 33);
                }
                drawArrowPair(graphics, originX + 24, (originY + 43) + (this.smsIndex * 27), 113, 0);
            } else if (optionPage != 2) {
                if (optionPage == 3) {
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(graphics, 26, null, originX, originY);
                    graphics.setColor(255, 255, 255);
                    if (MidiPlayer.musicEnabled) {
                        graphics.drawString("设置：开", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
                    } else {
                        graphics.drawString("设置：关", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
                    }
                } else if (optionPage == 4) {
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(graphics, 24, null, originX, originY);
                    graphics.setColor(255, 255, 255);
                    GameCanvas.textPanel.draw(graphics, originX + 20, originY + 27);
                    graphics.drawFrame(game.uiData.getSheet(), 16, originX + 152, (originY + 20) + MidiPlayer.scale(GameCanvas.textPanel.getPage() - 1, GameCanvas.textPanel.getPages() - 1, 162), 0);
                } else if (optionPage == 5) {
                    int panelX = GameState.screenWidth / 2 - 75;
                    int panelY = GameState.screenHeight / 2 - 45;
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(graphics, 35, null, panelX, panelY);
                    graphics.setColor(80, 228, 205);
                    ImageDrawer.drawText(graphics, this.systemText[31], ((GameState.halfWidth - ((this.systemText[31].length * 15) / 2)) + 3), panelY + 20, 0);
                    drawButtonRow(graphics, panelX + 26, panelY + 55);
                    drawArrowPair(graphics, ((GameState.screenWidth / 2) - 75) + 15 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 38, 1);
                } else if (optionPage == this.lastMenuItem) {
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    int panelX = (GameState.screenWidth / 2) - 75;
                    int panelY = (GameState.screenHeight / 2) - 45;
                    game.uiData.drawPanel(graphics, 23, null, panelX, panelY);
                    graphics.setColor(80, 228, 205);
                    ImageDrawer.drawText(graphics, this.systemText[28], ((GameState.halfWidth - ((this.systemText[28].length * 15) / 2)) + 5), panelY + 20, 0);
                    drawButtonRow(graphics, panelX + 26, panelY + 55);
                    drawArrowPair(graphics, ((GameState.screenWidth / 2) - 75) + 15 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 38, 1);
                }
            }
        } else if (optionPage == 0) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            if (MainMenuScreen.flagThree) {
                game.uiData.drawPanel(graphics, 21, null, originX, originY);
                drawArrowPair(graphics, originX + 39, (originY + 32) + (optionCursor * 21), 83, 0);
            } else {
                game.uiData.drawPanel(graphics, 4, null, originX, originY);
                drawArrowPair(graphics, originX + 39, (originY + 41) + (25 * optionCursor), 83, 0);
            }
            graphics.setColor(255, 255, 255);
            for (int i = 0; i < this.lastMenuItem + 1; i++) {
                ImageDrawer.drawText(graphics, this.menuText[i], originX + 86, (originY + 41) + (25 * i), 17);
            }
        } else if (optionPage == 1) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(graphics, 26, null, originX, originY);
            graphics.setColor(255, 255, 255);
            if (MidiPlayer.musicEnabled) {
                graphics.drawString("设置：开", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
            } else {
                graphics.drawString("设置：关", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
            }
        } else if (optionPage == 2) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(graphics, 24, null, originX, originY);
            graphics.setColor(255, 255, 255);
            GameCanvas.textPanel.draw(graphics, originX + 20, originY + 27);
            graphics.drawFrame(game.uiData.getSheet(), 16, originX + 152, (originY + 20) + MidiPlayer.scale(GameCanvas.textPanel.getPage() - 1, GameCanvas.textPanel.getPages() - 1, 162), 0);
        } else if (optionPage == 3) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int panelX = GameState.screenWidth / 2 - 75;
            int panelY = GameState.screenHeight / 2 - 45;
            game.uiData.drawPanel(graphics, 35, null, panelX, panelY);
            graphics.setColor(80, 228, 205);
            ImageDrawer.drawText(graphics, this.systemText[31], (GameState.halfWidth - ((this.systemText[31].length * 15) / 2)) + 3, panelY + 20, 0);
            drawButtonRow(graphics, panelX + 26, panelY + 55);
            drawArrowPair(graphics, panelX + 14 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 36, 1);
        } else if (optionPage == this.lastMenuItem) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int panelX = (GameState.screenWidth / 2) - 75;
            int panelY = (GameState.screenHeight / 2) - 45;
            game.uiData.drawPanel(graphics, 23, null, panelX, panelY);
            graphics.setColor(80, 228, 205);
            ImageDrawer.drawText(graphics, this.systemText[28], ((GameState.halfWidth - ((this.systemText[28].length * 15) / 2)) + 5), panelY + 20, 0);
            drawButtonRow(graphics, panelX + 26, panelY + 55);
            drawArrowPair(graphics, ((GameState.screenWidth / 2) - 75) + 15 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 38, 1);
        }
    }

    public void setInputMode(int index, int mode) {
        GameData.cache.clear();
        this.inputMode = (byte) mode;
        game.suspend();
    }

    public void handleSystemMenuKey(int key) {
        if (key == 14 || key == 0) {
            if (optionPage == 0) {
                if (optionCursor != 0) {
                    optionCursor--;
                } else {
                    optionCursor = this.lastMenuItem;
                }
            } else if (optionPage == this.helpItem && GameCanvas.textPanel.hasPrev()) {
                GameCanvas.textPanel.prev();
            }
            if (MainMenuScreen.flagThree && optionPage == 1 && this.smsIndex != 0) {
                this.smsIndex--;
            }
        } else if (key == 15 || key == 1) {
            if (optionPage == 0) {
                if (optionCursor != this.lastMenuItem) {
                    optionCursor++;
                } else {
                    optionCursor = 0;
                }
            } else if (optionPage == this.helpItem && GameCanvas.textPanel.hasNext()) {
                GameCanvas.textPanel.next();
            }
            if (MainMenuScreen.flagThree && optionPage == 1 && this.smsIndex != 4) {
                this.smsIndex++;
            }
        } else if (key == 16 || key == 2) {
            if (MainMenuScreen.flagThree) {
                if (optionPage == 6 || optionPage == 5) {
                    if (this.confirmChoice != 0) {
                        this.confirmChoice = 0;
                    } else {
                        this.confirmChoice = 1;
                    }
                }
            } else if (optionPage == 4 || optionPage == 3) {
                if (this.confirmChoice != 0) {
                    this.confirmChoice = 0;
                } else {
                    this.confirmChoice = 1;
                }
            }
        } else if (key == 17 || key == 3) {
            if (MainMenuScreen.flagThree) {
                if (optionPage == 6 || optionPage == 5) {
                    if (this.confirmChoice != 1) {
                        this.confirmChoice = 1;
                    } else {
                        this.confirmChoice = 0;
                    }
                }
            } else if (optionPage == 4 || optionPage == 3) {
                if (this.confirmChoice != 1) {
                    this.confirmChoice = 1;
                } else {
                    this.confirmChoice = 0;
                }
            }
        } else if (key == 18 || key == 4 || key == 12) {
            if (optionPage == 0) {
                if (MainMenuScreen.flagThree) {
                    if (optionCursor == 0) {
                        optionCursor = 0;
                        menuShown = false;
                        GameState.grid.setLayerMode(2, (byte) 0);
                        GameState.grid.setLayerMode(4, (byte) 0);
                        GameState.grid.setLayerMode(1, (byte) 0);
                        this.canAct = true;
                        menuActive = false;
                        screenMode = 0;
                    } else if (optionCursor == 1) {
                        optionPage = optionCursor;
                    } else if (optionCursor == 3) {
                        optionPage = optionCursor;
                    } else if (optionCursor == 4) {
                        if (GameCanvas.textPanel.isEmpty()) {
                            GameCanvas.textPanel.setText(game.stringTable[0], 130, 150, false, 0);
                        }
                        optionPage = optionCursor;
                    } else if (optionCursor == 5) {
                        this.confirmChoice = 0;
                        optionPage = optionCursor;
                    } else if (optionCursor == 6) {
                        this.confirmChoice = 0;
                        optionPage = optionCursor;
                    }
                } else if (optionCursor == 0) {
                    optionCursor = 0;
                    menuShown = false;
                    GameState.grid.setLayerMode(2, (byte) 0);
                    GameState.grid.setLayerMode(4, (byte) 0);
                    GameState.grid.setLayerMode(1, (byte) 0);
                    menuActive = false;
                    this.canAct = true;
                    screenMode = 0;
                } else if (optionCursor == 1) {
                    optionPage = optionCursor;
                } else if (optionCursor == 2) {
                    if (GameCanvas.textPanel.isEmpty()) {
                        GameCanvas.textPanel.setText(game.stringTable[0], 130, 150, false, 0);
                    }
                    optionPage = optionCursor;
                } else if (optionCursor == 3) {
                    this.confirmChoice = 0;
                    optionPage = optionCursor;
                } else if (optionCursor == 4) {
                    this.confirmChoice = 0;
                    optionPage = optionCursor;
                }
            } else if (optionPage == 1) {
                if (!MainMenuScreen.flagThree) {
                    if (MidiPlayer.musicEnabled) {
                        MidiPlayer.musicEnabled = false;
                    } else {
                        MidiPlayer.musicEnabled = true;
                    }
                } else {
                    if (this.smsIndex == 3) {
                        pendingCommand = 6;
                    } else if (this.smsIndex == 4) {
                        pendingCommand = 10;
                    } else {
                        pendingCommand = (byte) (this.smsIndex + 2);
                    }
                    setInputMode(pendingCommand, 0);
                }
            } else if (optionPage != 2) {
                if (optionPage == 3) {
                    if (MainMenuScreen.flagThree) {
                        if (MidiPlayer.musicEnabled) {
                            MidiPlayer.musicEnabled = false;
                        } else {
                            MidiPlayer.musicEnabled = true;
                        }
                    } else if (key == 18 || key == 4) {
                        if (this.confirmChoice == 0) {
                            if (resumeShooting) {
                                resumeShooting = false;
                                ShootingScreen.shooting = true;
                            }
                            optionCursor = 0;
                            optionPage = 0;
                            resetMenuState();
                            menuShown = false;
                            screenMode = 0;
                            MidiPlayer.midiResource = "xh/xh5.mid";
                            GameState.grid.setLayerMode(2, (byte) 0);
                            GameState.grid.setLayerMode(4, (byte) 0);
                            GameState.grid.setLayerMode(1, (byte) 0);
                            game.setState(GameFlow.STATE_MENU);
                            ScriptScreen.pendingId = -1;
                        } else {
                            optionPage = 0;
                        }
                    }
                } else if (optionPage == 5) {
                    if (this.confirmChoice == 0) {
                        if (resumeShooting) {
                            resumeShooting = false;
                            ShootingScreen.shooting = true;
                        }
                        optionCursor = 0;
                        optionPage = 0;
                        resetMenuState();
                        menuShown = false;
                        screenMode = 0;
                        MidiPlayer.midiResource = "xh/xh5.mid";
                        GameState.grid.setLayerMode(2, (byte) 0);
                        GameState.grid.setLayerMode(4, (byte) 0);
                        GameState.grid.setLayerMode(1, (byte) 0);
                        game.setState(GameFlow.STATE_MENU);
                        ScriptScreen.pendingId = -1;
                    } else {
                        optionPage = 0;
                    }
                } else if (optionPage == 4) {
                    if (!MainMenuScreen.flagThree) {
                        if (this.confirmChoice == 0) {
                            game.quit();
                            game.host.midlet.quitApp();
                        } else {
                            optionPage = 0;
                        }
                    }
                } else if (optionPage == 6 && (key == 18 || key == 4)) {
                    if (this.confirmChoice == 0) {
                        game.quit();
                        game.host.midlet.quitApp();
                    } else {
                        optionPage = 0;
                    }
                }
            }
        } else if (key == 13) {
            if (MainMenuScreen.flagThree) {
                if (optionPage == 0) {
                    menuShown = false;
                    menuActive = false;
                    optionCursor = 0;
                    GameState.grid.setLayerMode(2, (byte) 0);
                    GameState.grid.setLayerMode(4, (byte) 0);
                    GameState.grid.setLayerMode(1, (byte) 0);
                    this.canAct = true;
                    screenMode = 0;
                } else if (optionPage == 1) {
                    if (pendingCommand == -1) {
                        optionPage = 0;
                        this.smsIndex = 0;
                        pendingCommand = -1;
                    }
                } else if (optionPage == 3) {
                    optionPage = 0;
                } else if (optionPage == 4) {
                    optionPage = 0;
                }
            } else if (optionPage == 0) {
                if (resumeShooting) {
                    resumeShooting = false;
                    ShootingScreen.shooting = true;
                }
                menuActive = false;
                optionCursor = 0;
                GameState.grid.setLayerMode(2, (byte) 0);
                GameState.grid.setLayerMode(4, (byte) 0);
                GameState.grid.setLayerMode(1, (byte) 0);
                menuShown = false;
                this.canAct = true;
                screenMode = 0;
            } else if (optionPage == 1) {
                optionPage = 0;
            } else if (optionPage == 2) {
                optionPage = 0;
                GameCanvas.textPanel.clear();
            }
        }
    }

    public static void resetMenuState() {
        ScriptScreen.cutsceneActive = false;
        ScriptScreen.dialogActive = false;
        GameProgress.needsRedraw = true;
        GameState.grid.setLayerMode(1, (byte) 0);
        GameState.world.reset();
    }

    public void drawArrowPair(Graphics2 graphics, int x, int y, int width, int flipBits) {
        // the arrows step outward by 0..2 pixels on successive frames
        if (arrowOffset < 2) {
            arrowOffset++;
        } else {
            arrowOffset = 0;
        }
        if (flipBits == 0) {
            graphics.drawSprite(arrowImage, x - arrowOffset, y, 0);
            graphics.drawImageTransformed(arrowImage, x - arrowOffset, y + arrowImage.getHeight(), 0, 1);
            graphics.drawImageTransformed(arrowImage, x + width + arrowOffset, y, 0, 2);
            graphics.drawImageTransformed(arrowImage, x + width + arrowOffset, y + arrowImage.getHeight(), 0, 3);
            return;
        }
        graphics.drawSprite(arrowImage, x + width + arrowOffset, y, 0);
        graphics.drawImageTransformed(arrowImage, x + width + arrowOffset, y + arrowImage.getHeight(), 0, 1);
        graphics.drawImageTransformed(arrowImage, x - arrowOffset, y, 0, 2);
        graphics.drawImageTransformed(arrowImage, x - arrowOffset, y + arrowImage.getHeight(), 0, 3);
    }

    public void drawMenuTab(Graphics2 graphics) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        game.uiData.drawPanel(graphics, this.tabPanels[menuTab][this.pageVariant], null, originX, originY);
        graphics.setColor(157, 228, 71);
        ImageDrawer.drawText(graphics, this.systemText[menuTab], originX + 20, originY + 18, 0);
        if (menuTab == 0) {
            drawStatusTab(graphics);
        } else if (menuTab == 1) {
            drawItemTab(graphics);
        } else if (menuTab == 2) {
            drawEquipmentTab(graphics);
        } else if (menuTab == 3) {
            drawSynthesisTab(graphics);
        } else if (menuTab == 4) {
            drawUpgrades(graphics);
        } else if (menuTab == 5) {
            drawAchievementTab(graphics);
        }
    }

    public void drawStatusTab(Graphics2 graphics) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(80, 228, 205);
        for (int i = 0; i < 4; i++) {
            ImageDrawer.drawText(graphics, this.systemText[i + 6], originX + 17, originY + 122 + (i * 18), 0);
        }
        int iconX = 120;
        int iconY = 165;
        int valueX = originX + 55;
        int valueBaseY = originY + 122;
        int valueStep = 18;
        // advance the icon animation every sixth call
        if (iconTimer < 5) {
            iconTimer++;
        } else {
            iconTimer = 0;
            if (iconFrame < 3) {
                iconFrame++;
            } else {
                iconFrame = 0;
            }
        }
        GameState.drawSpriteFrame(graphics, 0, iconFrame, iconX, iconY, false);
        drawNumber(graphics, this.digits, ShootingScreen.energy, valueX + 9, valueBaseY, 4, 7, 20, false);
        if (ShootingScreen.energyCap >= 1000) {
            drawCell(graphics, this.digits, 7, 20, 10, valueX + 50, valueBaseY);
        } else {
            drawCell(graphics, this.digits, 7, 20, 10, valueX + 55, valueBaseY);
        }
        drawNumber(graphics, this.digits, ShootingScreen.energyCap, valueX + 60, valueBaseY, 4, 7, 20, false);
        drawNumber(graphics, this.digits, ShootingScreen.ammo, valueX + 9, valueBaseY + valueStep, 4, 7, 20, false);
        if (ShootingScreen.ammoCap >= 1000) {
            drawCell(graphics, this.digits, 7, 20, 10, valueX + 50, valueBaseY + valueStep);
        } else {
            drawCell(graphics, this.digits, 7, 20, 10, valueX + 55, valueBaseY + valueStep);
        }
        drawNumber(graphics, this.digits, ShootingScreen.ammoCap, valueX + 60, valueBaseY + valueStep, 4, 7, 20, false);
        drawNumber(graphics, this.digits, ShootingScreen.ammoCost, valueX + 20, valueBaseY + (valueStep * 2), 3, 7, 20, false);
        if (ShootingScreen.ammoCost + 5 >= 100) {
            drawCell(graphics, this.digits, 7, 20, 11, valueX + 55, valueBaseY + (valueStep * 2));
        } else {
            drawCell(graphics, this.digits, 7, 20, 11, valueX + 60, valueBaseY + (valueStep * 2));
        }
        drawNumber(graphics, this.digits, ShootingScreen.ammoCost + 5, valueX + 70, valueBaseY + (valueStep * 2), 3, 7, 20, false);
        drawNumber(graphics, this.digits, ShootingScreen.selectedIndex, valueX + 30, valueBaseY + (valueStep * 3), 7, 7, 20, false);
    }

    static byte menuPage = 0;
    static int choice = 0;
    int cursorX;
    int cursorY;
    boolean energyFull;
    boolean wrongSlot;
    static byte shortcutFrame = 0;
    static boolean shortcutDialog = false;
    static int[] quickItems = {-1, -1};
    static byte pointerRow = 0;
    int scrollIndex;
    byte equipSlot;
    byte inputLock;
    static boolean overlayFlag = false;
    static byte scrollingMessage = 0;

    public void drawItemTab(Graphics2 g) {

        int rightX = originX + 148;
        int topY = originY + 43;
        int leftX = originX + 21;
        int bottomY = originY + 150;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        // draw the item list
        g.setColor(255, 255, 255);
        for (int i = 0; i < GameScreen2.bag.rows; ++i) {
            for (int j = 0; j < GameScreen2.bag.columns; ++j) {
                int item = GameScreen2.bag.itemAt(j, i);
                int rowX = originX + 22;
                int rowY = originY + 46 + i * 19;
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                //if selected draw pointer
                if (GameScreen2.bag.cursorColumn() == j && GameScreen2.bag.cursorRow() == i) {
                    drawBlinkIcon(g, rowX - 15, rowY + GameScreen2.pointerRow * 19);
                }
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(255, 255, 255);
                if (item >= 0) {
                    ImageDrawer.drawText(g, SoundUtil.getText(item, 1), rowX, rowY, 0);
                    drawNumber(g, digits, GameScreen2.bag.getCount(item), rowX + 91, rowY + 1,
                            3, 7, 20, false);

                    if (GameScreen2.bag.itemCount() > 0) {
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.drawFrame(game.uiData.getSheet(), 16,
                                rightX - 4,
                                topY + MidiPlayer.scale(scrollIndex, GameScreen2.bag.listLength() - 1, 82), 0);
                    }
                }
            }
        }

        // load the description of the selected item
        if (GameCanvas.textPanel.isEmpty() && GameScreen2.bag.itemCount() > 0) {
            GameCanvas.textPanel.clear();
            GameCanvas.textPanel.setText(SoundUtil.getText(GameScreen2.bag.selectedItem(), 2), 135, 50, true, 0);
        }

        // draw the description box
        if (!GameCanvas.textPanel.isEmpty() && GameScreen2.bag.itemCount() != 0) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameCanvas.textPanel.draw(g, leftX - 3, bottomY);
        }

        if (GameScreen2.confirmOpen) {
            int rectX = GameState.screenWidth / 2 - 45;
            int rectY = GameState.screenHeight / 2 + 50;
            game.uiData.drawPanel(g, tabPanels[0][1], null, rectX, rectY);

            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, systemText[15], rectX + 32, rectY + 16, 0);
            ImageDrawer.drawText(g, systemText[16], rectX + 32, rectY + 40, 0);

            cursorX = GameState.screenWidth / 2 - 45 + 20;
            cursorY = GameState.screenHeight / 2 + 50 + 16 + choice * 24;
            drawBrackets(g, cursorX, cursorY, 50, 0);
        }

        drawNotice(g);

        if (GameScreen2.shortcutDialog) {
            int rectX = GameState.screenWidth / 2 - 75;
            int rectY = GameState.screenHeight / 2 - 45;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(g, tabPanels[GameScreen2.menuTab][2], null, rectX, rectY);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, systemText[17], rectX + 45, rectY + 51, 0);
            drawButtonRow(g, rectX + 29, rectY + 68);

            int frameX = GameState.screenWidth / 2 - 10;
            int frameY = GameState.screenHeight / 2 - 32;

            drawFrame(g, frameX, frameY);
            if (GameScreen2.bag.selectedItem() < 3) {
                GameState.drawSpriteFrame(g, 86, GameScreen2.shortcutFrame,
                        frameX + 13, frameY + 25, false);
                drawCell(g, digits, 7, 20, 18, frameX + offsetX, frameY + offsetY);
            } else {
                GameState.drawSpriteFrame(g, 86, GameScreen2.shortcutFrame,
                        frameX + 13, frameY + 25, false);
                drawCell(g, digits, 7, 20, 19, frameX + offsetX, frameY + offsetY);
            }
        }
    }

    public void drawNotice(Graphics2 g) {
        if (energyFull || ammoFull || upgraded || notEnoughMoney || bagFull || missingMaterials || wrongSlot) {
            if (noticeTimer < 20) {
                if (!noticeShown) {
                    noticeShown = true;
                }

                if (energyFull) {
                    noticeIndex = 0;
                } else if (ammoFull) {
                    noticeIndex = 1;
                } else if (upgraded) {
                    noticeIndex = 6;
                } else if (notEnoughMoney) {
                    noticeIndex = 5;
                } else if (bagFull) {
                    noticeIndex = 8;
                } else if (missingMaterials) {
                    noticeIndex = 7;
                } else if (wrongSlot) {
                    noticeIndex = 9;
                }

                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                game.uiData.drawPanel(g, 25, null,
                        GameState.screenWidth / 2 - 75,
                        GameState.screenHeight / 2 - 25);
                g.setColor(255, 255, 255);
                if (noticeIndex == 5) {
                    ImageDrawer.drawText(g, tsText[noticeIndex],
                            GameState.screenWidth / 2 - 37,
                            GameState.screenHeight / 2 - 10, 0);
                } else if (noticeIndex == 9) {
                    ImageDrawer.drawText(g, tsText[noticeIndex],
                            GameState.screenWidth / 2 - 60,
                            GameState.screenHeight / 2 - 10, 0);
                } else {
                    ImageDrawer.drawText(g, tsText[noticeIndex],
                            GameState.screenWidth / 2 - 30,
                            GameState.screenHeight / 2 - 10, 0);
                }
                ++noticeTimer;
            } else {
                noticeShown = false;
                noticeTimer = 0;
                energyFull = false;
                ammoFull = false;
                notEnoughMoney = false;
                upgraded = false;
                bagFull = false;
                missingMaterials = false;
                wrongSlot = false;
            }
        }
    }

    public void drawButtonRow(Graphics2 g, int x, int y) {
        g.setColor(80, 228, 205);
        ImageDrawer.drawText(g, systemText[18], x, y, 0);
        ImageDrawer.drawText(g, systemText[19], x + 70, y, 0);
    }

    public void handleItemTabKey(int keyCode) {
        if (GameScreen2.bag.itemCount() > 0 && GameScreen2.bag.selectedItem() <= 12) {
            switch (keyCode) {
                // previous entry
                case 14:
                case 0:
                    if (inputLock == 0) {
                        if (!GameScreen2.confirmOpen) {
                            GameCanvas.textPanel.clear();
                            if (scrollIndex != 0) {
                                --scrollIndex;
                            }
                            GameScreen2.bag.moveUp(GameScreen2.bag.columns);
                        } else if (GameScreen2.choice == 1) {
                            GameScreen2.choice = 0;
                        }
                    }
                    break;
                // next entry
                case 15:
                case 1:
                    if (inputLock == 0) {
                        if (!GameScreen2.confirmOpen) {
                            GameCanvas.textPanel.clear();
                            if (scrollIndex != GameScreen2.bag.listLength() - 1) {
                                ++scrollIndex;
                            }
                            GameScreen2.bag.moveDown(GameScreen2.bag.columns);
                        } else if (GameScreen2.choice == 0) {
                            GameScreen2.choice = 1;
                        }
                    }
                    break;
                // confirm
                case 18:
                case 4:
                case 12:
                    if (!GameScreen2.confirmOpen) {
                        if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 4 ||
                                SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 5 ||
                                SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 6) {
                            if (GameState.currentScene.getSceneX() != 53) {
                                GameScreen2.confirmOpen = true;
                                break;
                            }
                            if (!GameScreen2.messageScrolling) {
                                GameScreen2.messageScrolling = true;
                                GameScreen2.scrollingMessage = 41;
                                break;
                            }
                        }
                    } else if (GameScreen2.choice == 0) {
                        if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 4) {
                            if (ShootingScreen.energy != ShootingScreen.energyCap) {
                                ShootingScreen.energy += ShootingScreen.energyCap *
                                        SoundUtil.getValue(GameScreen2.bag.selectedItem(), 7) / 100;

                                if (ShootingScreen.energy > ShootingScreen.energyCap) {
                                    ShootingScreen.energy = ShootingScreen.energyCap;
                                }

                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                if (GameScreen2.bag.getCount(quickItems[0]) <= 0) {
                                    GameScreen2.bag.removeItem(quickItems[0]);
                                    quickItems[0] = -1;
                                }

                                GameScreen2.bag.dropEmptied(1);
                                scrollIndex = 0;
                                GameScreen2.bag.init(1, 5, false);
                            } else {
                                // energy is already full
                                energyFull = true;
                            }
                            //close menu
                            GameScreen2.confirmOpen = false;
                            GameScreen2.choice = 0;
                        } else if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 5) {
                            if (ShootingScreen.ammo != ShootingScreen.ammoCap) {
                                ShootingScreen.ammo += ShootingScreen.ammoCap *
                                        SoundUtil.getValue(GameScreen2.bag.selectedItem(), 7) / 100;

                                if (ShootingScreen.ammo > ShootingScreen.ammoCap) {
                                    ShootingScreen.ammo = ShootingScreen.ammoCap;
                                }

                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                if (GameScreen2.bag.getCount(quickItems[1]) <= 0) {
                                    GameScreen2.bag.removeItem(quickItems[1]);
                                    quickItems[1] = -1;
                                }

                                GameScreen2.bag.dropEmptied(1);
                                scrollIndex = 0;
                                GameScreen2.bag.init(1, 5, false);
                            } else {
                                //max ammo full
                                ammoFull = true;
                            }
                            //close menu
                            GameScreen2.confirmOpen = false;
                            GameScreen2.choice = 0;
                        } else if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 6) {
                            GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                            ShootingScreen.selectedIndex += SoundUtil.getValue(GameScreen2.bag.selectedItem(), 7);
                            GameScreen2.confirmOpen = false;
                            GameScreen2.choice = 0;
                        }
                    } else if (!GameScreen2.shortcutDialog) {
                        if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 4 ||
                                SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 5) {
                            GameScreen2.shortcutDialog = true;
                            GameScreen2.shortcutFrame = (byte) itemFrames[GameScreen2.bag.selectedItem()];
                        }
                    } else {
                        if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 4) {
                            GameScreen2.quickItems[0] = GameScreen2.bag.selectedItem();
                            GameScreen2.shortcutDialog = false;
                            GameScreen2.confirmOpen = false;
                            GameScreen2.choice = 0;
                        } else if (SoundUtil.getValue(GameScreen2.bag.selectedItem(), 3) == 5) {
                            GameScreen2.quickItems[1] = GameScreen2.bag.selectedItem();
                            GameScreen2.shortcutDialog = false;
                            GameScreen2.confirmOpen = false;
                            GameScreen2.choice = 0;
                        }
                    }
                    break;
                // back
                case 13:
                    if (GameScreen2.shortcutDialog) {
                        GameScreen2.shortcutDialog = false;
                        GameScreen2.choice = 0;
                    } else if (GameScreen2.confirmOpen) {
                        GameScreen2.confirmOpen = false;
                    }
                    break;
            }
        }
    }

    public void applyPreset(int level, int flag) {

        if (level == 1) {
            ShootingScreen.tryCount += 50;
            ShootingScreen.extraLevel = 4;
            ShootingScreen.energyRegenLevel = 4;
            ShootingScreen.costE += 10;
            ShootingScreen.costF += 20;
            ShootingScreen.level = 4;
            ShootingScreen.variant = 4;
            ShootingScreen.comboMax = 4;
            GameProgress.slotLevel = 5;
        } else if (level == 2) {
            ShootingScreen.costG = 100;
            ShootingScreen.flagY = 0;
            ShootingScreen.flagB = 0;
            ShootingScreen.tryCount = 0;
            ShootingScreen.extraLevel = 0;
            ShootingScreen.energyRegenLevel = 0;
            ShootingScreen.costE = 10;
            ShootingScreen.costF = 20;
            ShootingScreen.level = 0;
            ShootingScreen.variant = 0;
            ShootingScreen.comboMax = 0;
            GameProgress.slotLevel = 1;
        }

        if (flag == 1) {
            upgrades[0][4] = 10;
            upgrades[0][1] = baseEnergy + upgrades[0][4] * 40;
            ShootingScreen.energyCap = upgrades[0][1];
            ShootingScreen.energy = ShootingScreen.energyCap;
            upgrades[0][2] = upgrades[0][1] + 40;
            upgrades[0][3] = upgrades[0][3] + upgrades[0][4] * 400;

            upgrades[1][4] = 10;
            upgrades[1][1] = baseAmmo + upgrades[1][4] * 20;
            ShootingScreen.ammoCap = upgrades[1][1];
            ShootingScreen.ammo = ShootingScreen.ammoCap;
            upgrades[1][2] = upgrades[1][1] + 20;
            upgrades[1][3] = upgrades[1][3] + upgrades[1][4] * 200;

            upgrades[2][4] = 10;
            upgrades[2][1] = baseAmmoCost + upgrades[2][4] * 5;
            ShootingScreen.ammoCost = upgrades[2][1];
            upgrades[2][2] = upgrades[2][1] + 5;
            upgrades[2][3] = upgrades[2][3] + upgrades[2][4] * 1000;
        } else if (flag == 2) {
            upgrades[0][1] = 300;
            upgrades[0][2] = 300 + 40;
            upgrades[0][3] = 2000;
            upgrades[0][4] = 0;

            upgrades[1][1] = 200;
            upgrades[1][2] = 200 + 20;
            upgrades[1][3] = 1000;
            upgrades[1][4] = 0;

            upgrades[2][1] = 25;
            upgrades[2][2] = 25 + 5;
            upgrades[2][3] = 5000;
            upgrades[2][4] = 0;

            ShootingScreen.energy = 300;
            ShootingScreen.energyCap = 300;
            ShootingScreen.ammo = 200;
            ShootingScreen.ammoCap = 200;
            ShootingScreen.ammoCost = 25;
        }
    }

    public void drawEquipmentTab(Graphics2 g) {
        int rightX = originX + 156;
        int topY = originY + 65;
        int leftX = originX + 17;
        int listY = originY + 40;
        int pickX = originX + 21;
        int bottomY = originY + 150;

        // items in the bag
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(255, 255, 255);
        for (int i = 0; i < GameScreen2.bag.rows; ++i) {
            for (int j = 0; j < GameScreen2.bag.columns; ++j) {
                int item = GameScreen2.bag.itemAt(j, i);
                int rowX = originX + 13;
                int rowY = originY + 67 + i * 19;

                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                // indicator mark
                if (GameScreen2.bag.cursorColumn() == j && GameScreen2.bag.cursorRow() == i) {
                    drawBlinkIcon(g, rowX - 15, rowY);
                }
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(255, 255, 255);
                if (item >= 0){
                    if (GameCanvas.textPanel.isEmpty() && GameScreen2.bag.itemCount() > 0) {
                        GameCanvas.textPanel.setText(SoundUtil.getText(GameScreen2.bag.selectedItem(), 2),
                                135, 30, true, 30);
                    }

                    if (GameScreen2.bag.itemCount() > 0 && SoundUtil.getValue(item, 0) == 7)
                        canEquip = true;
                    else
                        canEquip = false;

                    g.drawSprite(itemIcons[SoundUtil.getValue(item, 4)], rowX, rowY - 2, 0);
                    // item name
                    ImageDrawer.drawText(g, SoundUtil.getText(item, 1), rowX + 17, rowY, 0);
                    if (SoundUtil.getValue(item, 3) != 5)
                        drawNumber(g, digits, SoundUtil.getValue(item, 3),
                                rowX + 5, rowY + 7,
                                2, 13, 5, false);
                }
            }
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // scroll bar
        g.drawFrame(game.uiData.getSheet(), 16,
                rightX - 4,
                topY + MidiPlayer.scale(scrollIndex, GameScreen2.bag.listLength() - 1, 66), 0);

        if (!GameCanvas.textPanel.isEmpty() && GameScreen2.bag.itemCount() != 0) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameCanvas.textPanel.drawScrolled(g, pickX, bottomY, -1, 0, true);
        }

        // equipped items
        for (int i = 0; i < equipment.length; ++i) {
            if (equipment[i] != -1) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawSprite(itemIcons[SoundUtil.getValue(equipment[i], 4)], leftX + i * 20, listY + 1, 0);
                if (SoundUtil.getValue(equipment[i], 3) != 5)
                    drawNumber(g, digits, SoundUtil.getValue(equipment[i], 3), leftX + 5 + i * 20,
                            listY + 10, 2, 13, 5, false);
            }
        }

        if (equipMenuOpen) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(255, 255, 255);
            // highlight the chosen equipment slot
            g.drawRect(leftX - 1 + equipSlot * 20, listY, 17, 17);
        }

        if (GameScreen2.confirmOpen) {
            int rectX = GameState.screenWidth / 2 - 75;
            int rectY = GameState.screenHeight / 2 + 50;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(g, tabPanels[2][1], null, rectX, rectY);

            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, systemText[12], rectX + 45, rectY + 13, 0);

            cursorX = GameState.screenWidth / 2 - 60;
            cursorY = GameState.screenHeight / 2 + 50 + 35;

            drawButtonRow(g, cursorX + 16, rectY + 34);
            drawHudLabels(g, cursorX + 25, cursorY);

            drawBrackets(g, cursorX + choice * 70, cursorY, 50,1);
        }

        drawNotice(g);
    }

    public void handleEquipmentKey(int keyCode) {
        switch (keyCode) {
            // previous entry
            case 14:
            case 0:
                if (inputLock == 0 && !confirmOpen && !equipMenuOpen) {
                    GameCanvas.textPanel.clear();
                    if (scrollIndex != 0) {
                        --scrollIndex;
                    }
                    GameScreen2.bag.moveUp(GameScreen2.bag.columns);
                }
                break;
            // next entry
            case 15:
            case 1:
                if (inputLock == 0 && !confirmOpen && !equipMenuOpen) {
                    GameCanvas.textPanel.clear();
                    if (scrollIndex != GameScreen2.bag.listLength() - 1 &&
                            GameScreen2.bag.listLength() - 1 != -1)
                        ++scrollIndex;
                    GameScreen2.bag.moveDown(GameScreen2.bag.columns);
                }
                break;
            case 16:
            case 2:
                if (confirmOpen && !equipMenuOpen) {
                    if (GameScreen2.choice == 1) {
                        GameScreen2.choice = 0;
                    }
                }
                if (equipMenuOpen) {
                    if (equipSlot != 0)
                        --equipSlot;
                }
                break;
            case 17:
            case 3:
                if (confirmOpen && !equipMenuOpen) {
                    if (GameScreen2.choice == 0) {
                        GameScreen2.choice = 1;
                    }
                }
                if (equipMenuOpen) {
                    if (equipSlot != maxEquipIndex)
                        ++equipSlot;
                }
                break;
            // confirm
            case 18:
            case 4:
            case 12:
                if (equipMenuOpen) {
                    if (equipment[equipSlot] != -1) {
                        if (equipSlot == 0) {
                            if (GameScreen2.bag.selectedItem() >= 12 &&
                                    GameScreen2.bag.selectedItem() < 18) {
                                if (GameScreen2.bag.selectedItem() == 12)
                                    GameProgress.slotLevel = 1;
                                else
                                    GameProgress.slotLevel = (byte) (GameScreen2.bag.selectedItem() - 12 + 1);
                                GameCanvas.textPanel.clear();
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                scrollIndex = 0;
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 1) {
                            if (GameScreen2.bag.selectedItem() >= 18 &&
                                    GameScreen2.bag.selectedItem() < 24) {
                                GameCanvas.textPanel.clear();
                                ShootingScreen.comboMax = (byte)(GameScreen2.bag.selectedItem() - 18);
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                scrollIndex = 0;
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 2) {
                            if (GameScreen2.bag.selectedItem() >= 24 &&
                                    GameScreen2.bag.selectedItem() < 30) {
                                GameCanvas.textPanel.clear();
                                ShootingScreen.variant = (byte)(GameScreen2.bag.selectedItem() - 24);
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 3) {
                            if (GameScreen2.bag.selectedItem() >= 30 &&
                                    GameScreen2.bag.selectedItem() < 36) {
                                GameCanvas.textPanel.clear();
                                ShootingScreen.level = (byte)(GameScreen2.bag.selectedItem() - 30);
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 4) {
                            if (GameScreen2.bag.selectedItem() >= 36 &&
                                    GameScreen2.bag.selectedItem() < 42) {
                                GameCanvas.textPanel.clear();
                                ShootingScreen.costE += 2;
                                ShootingScreen.costF += 2;
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 5) {
                            if (GameScreen2.bag.selectedItem() >= 42 &&
                                    GameScreen2.bag.selectedItem() < 48) {
                                GameCanvas.textPanel.clear();
                                ShootingScreen.energyRegenOn = true;
                                ShootingScreen.energyRegenLevel = (byte)(GameScreen2.bag.selectedItem() - 42);
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 6) {
                            if (GameScreen2.bag.selectedItem() >= 48 &&
                                    GameScreen2.bag.selectedItem() < 54) {
                                GameCanvas.textPanel.clear();
                                ShootingScreen.tryCount += 50;
                                ShootingScreen.extraLevel = (byte)(GameScreen2.bag.selectedItem() - 48);
                                equipment[equipSlot] = (byte)GameScreen2.bag.selectedItem();
                                GameScreen2.bag.decrease(GameScreen2.bag.selectedItem(), 1);
                                GameScreen2.bag.init(1, 4, false);
                                GameScreen2.bag.dropEmptied(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        }
                    }
                    choice = 0;
                    equipMenuOpen = false;
                    confirmOpen = false;
                } else if (!confirmOpen) {

                    if (GameScreen2.bag.listLength() > 0) {
                        if (canEquip) {
                            confirmOpen = true;
                            choice = 0;
                        }
                    }

                } else {
                    if (GameScreen2.choice == 0) {
                        equipSlot = 0;
                        equipMenuOpen = true;
                        confirmOpen = false;
                    } else if (GameScreen2.choice == 1) {
                        confirmOpen = false;
                        choice = 0;
                    }
                }
                break;
            // back
            case 13:
                if (equipMenuOpen) {
                    equipMenuOpen = false;
                    choice = 0;
                    confirmOpen = true;
                } else if (shortcutDialog) {
                    if (choice == 1) {
                        shortcutDialog = false;
                        choice = 0;
                    }
                } else {
                    if (confirmOpen) {
                        confirmOpen = false;
                    }
                    choice = 0;
                }
                break;
        }
    }

    public void drawHudLabels(Graphics2 g, int x, int y) {
        g.drawFrame(game.uiData.getSheet(), 47, x - 11, y, 0);
        g.drawFrame(game.uiData.getSheet(), 48, x - 11 + 70, y, 0);
        g.drawFrame(game.uiData.getSheet(), 43, x - 11 + 70 + 14, y, 0);
    }

    public void drawSoftKeyLabels(Graphics2 g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // soft key labels; the option swaps their sides
        if (GameState.softKeysSwapped) {
            g.drawFrame(game.uiData.getSheet(), 21, 0, GameState.screenHeight - 14, 0);
            g.drawFrame(game.uiData.getSheet(), 22, 14, GameState.screenHeight - 14, 0);
            g.drawFrame(game.uiData.getSheet(), 23, GameState.screenWidth - 25, GameState.screenHeight - 14, 0);
            g.drawFrame(game.uiData.getSheet(), 24, GameState.screenWidth - 14, GameState.screenHeight - 14, 0);
        }
        else {
            g.drawFrame(game.uiData.getSheet(), 23, 0, GameState.screenHeight - 14, 0);
            g.drawFrame(game.uiData.getSheet(), 24, 14, GameState.screenHeight - 14, 0);
            g.drawFrame(game.uiData.getSheet(), 21, GameState.screenWidth - 25, GameState.screenHeight - 14, 0);
            g.drawFrame(game.uiData.getSheet(), 22, GameState.screenWidth - 14, GameState.screenHeight - 14, 0);
        }
    }

    static int          dialogChoice = 0;
    int          dialogX;
    int          dialogY;
    boolean              notEnoughMoney;
    boolean              hintVisible;

    byte           achievementVisibleRows;
    static byte[]         achievementMarks =  { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    static byte[]         achievementUnlocked =  { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

    byte        rowCount;
    byte          scrollThreshold;
    byte           itemVisibleRows;
    byte           selectedRow;
    static int                itemPurchaseCount = 0;

    public void drawHint(Graphics2 g) {
        if (!hintVisible) {
            return;
        }
        game.uiData.drawPanel(g, 29, null, originX, originY);
    }

// Unlocks achievements once their condition is met and pays out the reward
public void checkAchievements(){
if (achievementUnlocked[0]==-1&&GameProgress.progressCount>=100) {
achievementUnlocked[0]=1;
achievementMarks[0]=1;
ShootingScreen.ammoCost+=5;
}
if (achievementUnlocked[1]==-1&&GameProgress.progressCount>=1000) {
achievementUnlocked[1]=1;
achievementMarks[1]=1;
ShootingScreen.ammoCost+=20;
}
if (achievementUnlocked[2]==-1&&GameProgress.progressCount>=10000) {
achievementUnlocked[2]=1;
achievementMarks[2]=1;
ShootingScreen.ammoCost+=50;
}
if (achievementUnlocked[3]==-1) {

}
if (achievementUnlocked[4]==-1) {

}
if (achievementUnlocked[5]==-1&&ScriptScreen.eventCode==1) {
achievementUnlocked[5]=1;
achievementMarks[5]=1;
ShootingScreen.selectedIndex+=2000;
}
if (achievementUnlocked[6]==-1&&ScriptScreen.eventCode==2) {
achievementUnlocked[6]=1;
achievementMarks[6]=1;
ShootingScreen.selectedIndex+=3000;
}
if (achievementUnlocked[7]==-1&&ScriptScreen.eventCode==3) {
achievementUnlocked[7]=1;
achievementMarks[7]=1;
ShootingScreen.selectedIndex+=4000;
}
if (achievementUnlocked[8]==-1&&ScriptScreen.eventCode==4) {
achievementUnlocked[8]=1;
achievementMarks[8]=1;
ShootingScreen.selectedIndex+=5000;
}
if (achievementUnlocked[9]==-1) {
}
if (achievementUnlocked[10]==-1) {
}
if (achievementUnlocked[10]==-1) {
}
}

    public void drawAchievementTab(Graphics2 g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        int scrollBarX = originX + 150;
        int scrollBarY  = originY + 43;

        int listX = originX + 27;
        int listY  = originY + 45;
        int                  achievementLineH = 17;
        int                  rowY             = 0;
        int maxVisible   = 136 / achievementLineH - 1;
        rowCount   = 12;
        scrollThreshold = 7;
        achievementVisibleRows  = (byte)maxVisible;

        for (int row = scrollOffset; row < achievementText.length; row++) {
            rowY = listY + (row * achievementLineH) - (scrollOffset * achievementLineH);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(255, 255, 255);
            ImageDrawer.drawText(g, achievementText[row], listX, rowY, 0);

            if (achievementMarks[row] != -1) {
                ImageDrawer.drawText(g, achievementNames[14],
                           listX + 75, rowY, 0);
            }

            if (selectedRow == row) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawFrame(game.uiData.getSheet(), 0x10,
                                scrollBarX - 4, scrollBarY + MidiPlayer.scale(row, achievementText.length, 132), 0);
                drawBlinkIcon(g, originX + 10,  rowY);
            }

            if (rowY >= listY + (achievementLineH * maxVisible)) {
               break;
            }
        }

        if (confirmOpen) {
            int detailX = (GameState.screenWidth / 2) - 49;
            int detailY = (GameState.screenHeight / 2) - 47;

            game.uiData.drawPanel(g, tabPanels[menuTab][1], null, (GameState.screenWidth / 2) - 62, (GameState.screenHeight / 2) - 60);

            g.setColor(0, 255, 255);

            ImageDrawer.drawText(g, achievementText[selectedRow],
                       detailX, detailY, 0);

             if (achievementMarks[selectedRow] != -1) {
            ImageDrawer.drawText(g, achievementNames[14],
                       detailX +62, detailY, 0);
            }
            if (selectedRow != 11 && achievementMarks[selectedRow] == -1) {

                ImageDrawer.drawText(g, achievementNames[13],
                           detailX, detailY + 60, 0);

            }
            if (selectedRow != 11 || achievementMarks[selectedRow] == -1) {

            ImageDrawer.drawText(g, achievementNames[12], detailX, detailY + 15, 0);

            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

            g.setColor(255, 255, 255);

                if (GameCanvas.textPanel.isEmpty()) {
                    GameCanvas.textPanel.clear();
                    GameCanvas.textPanel.setText(achievementNames[selectedRow], 105, 30, false, 0);
                }

                if (!GameCanvas.textPanel.isEmpty()) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    GameCanvas.textPanel.draw(g, detailX, detailY + 30);
                }

            if (selectedRow == 8){
                ImageDrawer.drawText(g, achievementNames[selectedRow + 15],
                           detailX, detailY + 75, 0);
                ImageDrawer.drawText(g, achievementNames[28],
                           detailX, detailY + 90, 0);
            }else if (selectedRow == 9 || selectedRow == 10){
                ImageDrawer.drawText(g, achievementNames[24],
                           detailX, detailY + 75, 0);
                ImageDrawer.drawText(g, achievementNames[25],
                           detailX, detailY + 90, 0);
                ImageDrawer.drawText(g, achievementNames[26],
                           detailX, detailY + 105, 0);
            } else {
                ImageDrawer.drawText(g, achievementNames[selectedRow + 15],
                           detailX, detailY + 75, 0);
            }
            }
        }
    }

    public void handleAchievementKey(int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (confirmOpen) return;
            if (menuIndex == 0) {
                GameCanvas.textPanel.clear();
                selectedRow = --selectedRow < 0 ? (byte)(rowCount - 1) : selectedRow;
                if (selectedRow < rowCount - scrollThreshold - 1) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                } else if (selectedRow == rowCount - 1 && achievementVisibleRows <= rowCount - 1) {
                    scrollOffset = (byte)(rowCount - achievementVisibleRows - 1);
                }
            }
        } else if (keyCode == 15 || keyCode == 1) {
            if (confirmOpen) return;
            if (menuIndex == 0) {
                GameCanvas.textPanel.clear();
                selectedRow = ++selectedRow > rowCount - 1 ? 0 : selectedRow;
                if (selectedRow > scrollThreshold && rowCount - scrollOffset - 1 > achievementVisibleRows) {
                    scrollOffset++;
                } else if (selectedRow == 0) {
                    scrollOffset = 0;
                }
            }
        } else if (keyCode == 18 || keyCode == 4 || keyCode == 12) {
            if (!confirmOpen) {
                GameCanvas.textPanel.clear();
                confirmOpen = true;
            }
        } else if (keyCode == 13) {
            if (confirmOpen) confirmOpen = false;
        }
    }

    public void drawUpgrades(Graphics2 g) {
        g.setColor(80, 228, 205);
        ImageDrawer.drawText(g, systemText[9], originX + 14, originY + 43, 0);

        for (int i = 1; i < 3; i++) {
            ImageDrawer.drawText(g, systemText[i + 9],
                       originX + 14, originY + 60 + 13 * i, 0);
            ImageDrawer.drawText(g, systemText[i + 9],
                       originX + 14, originY + 104 + 13 * i, 0);
            ImageDrawer.drawText(g, systemText[i + 9],
                       originX + 14, originY + 146 + 13 * i, 0);
        }

        ImageDrawer.drawText(g, systemText[6], originX + 14, originY + 60, 0);
        ImageDrawer.drawText(g, systemText[7], originX + 14, originY + 104, 0);
        ImageDrawer.drawText(g, systemText[8], originX + 14, originY + 146, 0);

        int panelRightX = originX + 122;
        int panelBottomY    = originY + 60;

        upgrades[2][1] = ShootingScreen.ammoCost;
        upgrades[2][2] = ShootingScreen.ammoCost + 5;

        drawNumber(g, digits, ShootingScreen.selectedIndex,
                           panelRightX - 20, panelBottomY - 17,
                           8, 7, 20, false);

        for (int i = 0; i < upgrades.length; i++) {
            if (i < 2) {
                drawNumber(g, digits, upgrades[i][1],
                                   panelRightX, panelBottomY + i * 43,
                                   4, 7, 20, false);
                drawNumber(g, digits, upgrades[i][2],
                                   panelRightX, panelBottomY + 13 + i * 43,
                                   4, 7, 20, false);
            } else {
                drawNumber(g, digits, upgrades[i][1],
                                   panelRightX - 20, panelBottomY + 43 * i,
                                   3, 7, 20, false);
                if (upgrades[i][1] >= 100) {
                    drawCell(g, digits, 7, 20, 11,
                                       panelRightX + 5, panelBottomY + 43 * i);
                } else {
                    drawCell(g, digits, 7, 20, 11,
                                       panelRightX + 9, panelBottomY + 43 * i);
                }
                drawNumber(g, digits, upgrades[i][1] + 5,
                                   panelRightX + 15, panelBottomY + 43 * i,
                                   3, 7, 20, false);

                drawNumber(g, digits, upgrades[i][2],
                                   panelRightX - 20, panelBottomY + 13 + 43 * i,
                                   3, 7, 20, false);
                if (upgrades[i][2] >= 100) {
                    drawCell(g, digits, 7, 20, 11,
                                       panelRightX + 5, panelBottomY + 13 + 43 * i);
                } else {
                    drawCell(g, digits, 7, 20, 11,
                                       panelRightX + 9, panelBottomY + 13 + 43 * i);
                }
                drawNumber(g, digits, upgrades[i][2] + 5,
                                   panelRightX + 15, panelBottomY + 13 + 43 * i,
                                   3, 7, 20, false);
            }

            drawNumber(g, digits, upgrades[i][3],
                               panelRightX, panelBottomY + 26 + i * 43,
                               5, 7, 20, false);
        }

        drawNotice(g);

        if (confirmOpen) {
            int dlgX     = GameState.screenWidth / 2 - 75;
            int dlgY     = GameState.screenHeight / 2 - 45;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(g, tabPanels[menuTab][3], null, dlgX, dlgY);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, systemText[12], dlgX + 45, dlgY + 13, 0);

            int             choiceX    = GameState.screenWidth / 2 - 60;
            int             choiceY    = GameState.halfHeight / 2 + 50 + 20;
            dialogX   = choiceX;
            dialogY   = choiceY;

            drawButtonRow(g, choiceX + 16,  dlgY + 34);
            drawHudLabels(g,      choiceX + 25,  choiceY);
            drawBrackets(g, choiceX + dialogChoice * 70, choiceY, 50, 1);
        }
    }

    public void handleUpgradeKey(int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (!confirmOpen && !upgraded && !notEnoughMoney) {
                menuIndex = (menuIndex == 0)
                        ? 2
                        : (byte)(menuIndex - 1);
            }
        } else if (keyCode == 15 || keyCode == 1) {
            if (!confirmOpen && !upgraded && !notEnoughMoney) {
                menuIndex = (menuIndex == 2)
                        ? 0
                        : (byte)(menuIndex + 1);
            }
        } else if (keyCode == 16 || keyCode == 2) {
            if (confirmOpen && !upgraded && !notEnoughMoney && dialogChoice == 1) dialogChoice = 0;
        } else if (keyCode == 17 || keyCode == 3) {
            if (confirmOpen && !upgraded && !notEnoughMoney && dialogChoice == 0) dialogChoice = 1;
        } else if (keyCode == 18 || keyCode == 4 || keyCode == 12) {

            if (!confirmOpen) {
                confirmOpen = true;

            } else if (dialogChoice == 0) {
                    // level 20 is the last upgrade level
                    if (upgrades[menuIndex][4] != 20) {

                    if (ShootingScreen.selectedIndex >= upgrades[menuIndex][3]) {
                        ShootingScreen.selectedIndex -= upgrades[menuIndex][3];
                        upgraded = true;

                        if (menuIndex == 0) {
                            if (upgrades[menuIndex][4] != 20) {
                                purchaseCount++;
                                upgrades[menuIndex][4]++;
                                upgrades[menuIndex][1] = baseEnergy + upgrades[menuIndex][4] * 40;
                                        ShootingScreen.energyCap = upgrades[menuIndex][1];
                                upgrades[menuIndex][2] = upgrades[menuIndex][1] + 40;
                                upgrades[menuIndex][3] = upgrades[menuIndex][3] + upgrades[menuIndex][4] * 400;
                            }

                        } else if (menuIndex == 1) {
                            if (upgrades[menuIndex][4] != 20) {
                                purchaseCount++;
                                upgrades[menuIndex][4]++;
                                ShootingScreen.ammoUpgrades++;
                                upgrades[menuIndex][1] = baseAmmo + upgrades[menuIndex][4] * 20;
                                        ShootingScreen.ammoCap = upgrades[menuIndex][1];
                                upgrades[menuIndex][2] = upgrades[menuIndex][1] + 20;
                                upgrades[menuIndex][3] = upgrades[menuIndex][3] + upgrades[menuIndex][4] * 200;
                            }

                        } else if (menuIndex == 2) {
                            if (upgrades[menuIndex][4] != 20) {
                                purchaseCount++;
                                upgrades[menuIndex][4]++;
                                        ShootingScreen.ammoCost += 5;
                                upgrades[menuIndex][3] = upgrades[menuIndex][3] + upgrades[menuIndex][4] * 2000;
                            }
                        }

                    } else {
                        notEnoughMoney = true;
                    }
                    }

                confirmOpen = false;
                dialogChoice = 0;

            } else {
                confirmOpen = false;
                dialogChoice = 0;
            }
        } else if (keyCode == 13) {
            if (confirmOpen) confirmOpen = false;
        }
    }

    public void drawSynthesisTab(Graphics2 g) {
        g.setColor(80, 228, 205);
        ImageDrawer.drawText(g, systemText[9],
                   originX + 14, originY + 42, 0);
        int                  scrollBarX    = originX + 157;
        int                  scrollBarY        = originY + 63;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        int                  textX      = originX + 17;
        int                  textY       = originY + 150;
        int                  numberX    = originX + 123;
        int                  numberY        = originY + 42;
        int                  detailX   = originX + 15;
        int                  detailY        = originY + 63;
        int                  listX    = originX + 13;
        int                  listY        = originY + 65;
        int                  hotkey       = 0;
        int                  rowStep        = 21;
        int                  maxVisible   = 100 / rowStep - 1;
        rowCount   = (byte)recipes.size();
        scrollThreshold = 3;
        itemVisibleRows  = (byte)maxVisible;

        if (!confirmOpen) {
            for (int i = scrollOffset; i < recipes.size(); i++) {
                int rowY = listY + i * rowStep - scrollOffset * rowStep;
                int type = recipes.getValue(i, 1);
                for (int j = 0; j < recipes.getValue(i, 5); j++) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.setColor(255, 255, 255);
                    ImageDrawer.drawText(g, comText[i],
                               listX, rowY, 0);
                }

                if (selectedRow == i) {
                    if (GameCanvas.textPanel.isEmpty()) {
                        GameCanvas.textPanel.clear();
                       GameCanvas.textPanel.setText(SoundUtil.getText(type, 2), 135, 30, true,30);
                    }

                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

                    GameCanvas.textPanel.drawScrolled(g, textX, textY, -1, 0, true);
                    drawBlinkIcon(g, originX + 3,  rowY);

                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.drawFrame(game.uiData.getSheet(), 0x10,
                    scrollBarX - 4, scrollBarY + MidiPlayer.scale(i, recipes.size(), 74), 0);
                }

                if (rowY >= listY + rowStep * maxVisible) {
                    break;
                }
            }
        } else {
            game.uiData.drawPanel(
                            g, tabPanels[menuTab][1], null,
                            originX, originY);
            g.setColor(157, 228, 71);
            ImageDrawer.drawText(g, systemText[menuTab],

                       originX + 20, originY + 18, 0);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, systemText[9],
                       originX + 14, originY + 42, 0);
            ImageDrawer.drawText(g, systemText[11],
                       originX + 13, originY + 131, 0);
            drawNumber(g, digits, ShootingScreen.selectedIndex,
                               numberX - 22, numberY,
                               8, 7, 20, false);

            for (int i = 0; i < recipes.getValue(selectedRow, 5); i++) {
                int materialX = detailX + 0;
               int materialY = detailY + 23;

                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(255, 255, 255);

               ImageDrawer.drawText(g, SoundUtil.getText(recipes.getEntry(selectedRow, i),1),
                          materialX, materialY -3 + i * 14, 0);

               ImageDrawer.drawText(g, tsText[4],
                          materialX + 100, materialY -4 + i * 14, 0);

                g.setColor(255, 255, 255);
               if (recipes.getAmount(selectedRow, i) < 0xa) {
               drawNumber(g, digits, recipes.getAmount(selectedRow, i),
                          materialX + 100 + 4, materialY -4 + 5 + i * 14,
                          2,4, 10, false);
              } else {
               drawNumber(g, digits, recipes.getAmount(selectedRow, i),
                          materialX + 100 + 10, materialY -4 + 5 + i * 14,
                          2,4, 10, false);
              }
               g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
               ImageDrawer.drawText(g, comText[selectedRow],
                          detailX, detailY, 0);

               drawNumber(g, digits, bag.getCount(recipes.getEntry(selectedRow, i)),
                          numberX + 15 + 4, materialY -4 + i * 14,
                          2,7, 20, false);

               drawNumber(g, digits, recipes.getValue(selectedRow, 2)* 2,
                          numberX - 22, numberY + 88,
                          8, 7, 20, false);
              }

                if (GameCanvas.textPanel.isEmpty()) {
                    GameCanvas.textPanel.clear();
                   GameCanvas.textPanel.setText(SoundUtil.getText(hotkey, 2), 135, 30, true,30);
                }

                if (!GameCanvas.textPanel.isEmpty()) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameCanvas.textPanel.drawScrolled(g, textX, textY, -1, 0, true);
                }

            if (confirming) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

                int             dlgX     = GameState.screenWidth / 2 - 75;
                int             dlgY     = GameState.halfHeight / 2 + 50;
                game.uiData.drawPanel(g, 15, null,
                                GameState.screenWidth / 2 - 75, GameState.halfHeight / 2 + 50);
                g.setColor(80, 228, 205);
                ImageDrawer.drawText(g, systemText[12],
                           dlgX + 45, dlgY + 13, 0);
                int             choiceX    = GameState.screenWidth / 2 - 60;
                int             choiceY    = GameState.halfHeight / 2 + 50 + 30;
                dialogX   = choiceX;
                dialogY   = choiceY;
                drawButtonRow(g, choiceX + 16, dlgY + 30);
                drawHudLabels(g,     choiceX + 25, choiceY);
                drawBrackets(g, choiceX + dialogChoice * 70, choiceY, 50, 1);
            }
        }

        drawNotice(g);
    }

    public void handleSynthesisKey(int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (menuIndex == 0 && !confirmOpen) {
            GameCanvas.textPanel.clear();
                selectedRow = --selectedRow < 0 ? (byte)(rowCount - 1) : selectedRow;
                if (selectedRow < rowCount - scrollThreshold - 1) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                } else if (selectedRow == rowCount - 1 && itemVisibleRows <= rowCount - 1) {
                    scrollOffset = (byte)(rowCount - itemVisibleRows - 1);
                }
            }

        } else if (keyCode == 15 || keyCode == 1) {
            if (menuIndex == 0 && !confirmOpen) {
            GameCanvas.textPanel.clear();
                selectedRow = ++selectedRow > rowCount - 1 ? 0 : selectedRow;
                if (selectedRow > scrollThreshold && rowCount - scrollOffset - 1 > itemVisibleRows) {
                    scrollOffset++;
                } else if (selectedRow == 0) {
                    scrollOffset = 0;
                }
            }

        } else if (keyCode == 16 || keyCode == 2) {
            if (confirming && dialogChoice == 1) dialogChoice = 0;

        } else if (keyCode == 17 || keyCode == 3) {
            if (confirming && dialogChoice == 0) dialogChoice = 1;

        } else if (keyCode == 18 || keyCode == 4 || keyCode == 12) {

            if (!confirmOpen) {
                confirmOpen = true;
            } else if (!confirming) {
                confirming = true;
            } else {
            if (dialogChoice == 0) {

                if (ShootingScreen.selectedIndex >= recipes.getValue(selectedRow, 2) * 2) {
                    if (recipes.checkRequirements(bag,selectedRow, 1)) {

                       if (recipes.hasSpace(bag,selectedRow, 1)) {

                    ShootingScreen.selectedIndex -= recipes.getValue(selectedRow, 2) * 2;
                    itemPurchaseCount++;

                    bag.addItem(recipes.getValue(selectedRow, 1),1);

                    recipes.takeParts(bag,selectedRow,1);

                    } else {
                    bagFull = true;
                    }
                    } else {
                    missingMaterials = true;
                    }
                } else {
                    notEnoughMoney = true;
                }

                confirmOpen = false;
                confirming = false;

            } else {
                confirmOpen = false;
                confirming = false;
            }
            dialogChoice = 0;
            }

        } else if (keyCode == 13) {
            if (!confirming && confirmOpen) {
            confirmOpen = false;
            dialogChoice = 0;
            if (confirming) confirming = false;
            }
        }
    }

    public void processPendingEvents() {
        if (GameProgress.closeMenuPending) {
            ScriptScreen.menuOpen = false;
            GameProgress.closeMenuPending = false;
        }
        if (GameProgress.addMonPending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "addmon", "add");
            GameProgress.addMonPending = false;
        }
        if (GameProgress.gut7Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Gut_7", "Gut_7");
            GameProgress.gut7Pending = false;
        }
        if (GameProgress.screenLockPending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "ScreenLock", "ScreenLock");
            GameProgress.screenLockPending = false;
        }
        if (GameProgress.boss0Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Boss0", "Boss0");
            GameProgress.boss0Pending = false;
        }
        if (GameProgress.boss1Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Boss0", "Boss1");
            GameProgress.boss1Pending = false;
        }
        if (GameProgress.gut13Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            GameState.grid.setDirection( GameState.playerLayer,
                    GameState.playerSlot, (byte) 0 );
            game.scriptPlayer.play(0, "Gut_13", "Gut_13_0");
            GameProgress.gut13Pending = false;
        }
        if (GameProgress.customScriptPending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, GameProgress.customScriptName, GameProgress.customScriptEntry);
            GameProgress.customScriptPending = false;
        }
        if (GameProgress.boss2Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Boss2", "Boss2");
            GameProgress.boss2Pending = false;
        }
        if (GameProgress.boss3Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Boss3", "Boss3");
            GameProgress.boss3Pending = false;
        }
        if (GameProgress.gut4Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Gut_4", "Gut_4");
            GameProgress.gut4Pending = false;
        }
        if (GameProgress.mechanismPending) {
            game.scriptPlayer.play(0, "touchmechanism", "mechanism");
            GameProgress.mechanismPending = false;
        }
        if (GameProgress.gut14Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            game.scriptPlayer.play(0, "Gut_14", "Gut_14_1");
            GameProgress.gut14Pending = false;
        }
        if (game.scriptPlayer.scriptDone) {
            resetMenuState();
            MidiPlayer.midiResource = "xh/xh5.mid";
            optionCursor       = 0;
            screenMode   = 0;
            GameState.grid.setLayerMode(2, (byte)0);
            GameState.grid.setLayerMode(4, (byte)0);
            GameState.grid.setLayerMode(1, (byte)0);
            game.setState(GameFlow.STATE_MENU);
            game.scriptPlayer.scriptDone = false;
        }
    }


    byte bobDirection, stagePhase;
    static byte secondsLeft = 0, minutesLeft = 3, stageIndex = 0, messageIndex = 0, popupTimer = 0;
    static boolean briefingVisible, stageStartPending, resultVisible, stageFailed = false;
    static boolean popupVisible, titleCardVisible = false;

    static byte stageCounter = 0;

    static int popupValue = 0, popupTotal = 0;
    int scrollOffset;

    static byte tickCounter = 0;
    static byte sceneIndex = 0;



    static byte[] stageMarks = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    protected void renderAll(Graphics2 g) {
        GameState.world.paintAll(g);
        GameState.grid.paintLayer(g, 0);
        game.scriptPlayer.drawBackground(g);
        drawBlackout(g);
        GameState.grid.paintLayer(g, 1);
        mapController.paintBoard(g);
        checkAchievements();
        GameState.grid.paintLayer(g, 3);
        game.scriptPlayer.drawHeader(g);
        GameState.grid.paintLayer(g, 4);
        drawHud(g);
        game.scriptPlayer.drawFooter(g);
        game.scriptPlayer.drawOverlay(g);
        processPendingEvents();
        g.setColor(0xff0000);
        game.scriptPlayer.scriptRunner.tick();
        GameProgress.drawStatus(g);
        drawFloatingIcon(g);
        drawEffects(g);
        drawPopups(g);
        ShootingScreen.drawGameOverBox(g);
        if (fadeStep < 0xf) {
            fadeStep++;
            g.setClip(0, 0, 0xf0, 0x140);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 0xf0, 0x140);
        }
        drawTitleCard(g);
        drawFadeIn(g);
        drawFadeOut(g);
        game.scriptPlayer.drawMenuBar(g);
        game.scriptPlayer.drawCursor(g);
        drawBackdrop(g);
        game.scriptPlayer.drawAnswers(g);
        game.scriptPlayer.drawChapterBanner(g);
        drawSummary(g);
        drawWorldMap(g);
        game.scriptPlayer.drawSkipLabel(g);
        game.scriptPlayer.drawTop(g);
        if (actionBusy) drawScreen(g);
        if (menuShown) {
            GameState.grid.setLayerMode(2, (byte) 1);
            GameState.grid.setLayerMode(1, (byte) 1);
            GameState.grid.setLayerMode(4, (byte) 1);
        }
    }

    public void drawBackdrop(Graphics2 g) {
        if (bossSpawned == false) return;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void drawTitleCard(Graphics2 g) {
        int panelX, panelY;
        if (titleCardVisible == false) return;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        panelX = (GameState.screenWidth / 2) - 65;
        panelY = GameState.screenWidth / 2;
        game.uiData.drawPanel(g, 18, null, panelX, panelY);
        g.setColor(0xc5, 0xf5, 0x67);
        GameCanvas.textPanel.draw(g, panelX + 17, panelY + 20);
        g.setColor(0xff, 0xff, 0xff);
        ImageDrawer.drawText(g, game.stringTable[16], panelX + 34, panelY + 115, 0);
    }

    public void resetTitle(int event) {
        if (titleCardVisible == true && event == 5) {

            if (resumeShooting == true) {
                resumeShooting = false;

                ShootingScreen.shooting = true;
            }
            GameProgress.cbPending = false;
            ShootingScreen.locked = false;
            GameState.grid.setLayerMode(2, (byte) 0);
            GameState.grid.setLayerMode(1, (byte) 0);
            GameState.grid.setLayerMode(4, (byte) 0);
            GameProgress.selectedSlot = -1;
            titleCardVisible = false;
        }
    }

    public void onStatusText(String line1, String line2) {
    }

    public void drawHud(Graphics2 g) {
        int iconX = 0, iconY = 8, labelX = 33, labelY = 18, rowGap = 10, menuX = (GameState.screenWidth / 2) + 15, menuY = 0;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(46, 126, 245);
        if (GameFlow.mirrorLayout) {
            ImageDrawer.drawText(g, systemText[32], 0, GameState.screenHeight - 15, 0);
            ImageDrawer.drawText(g, systemText[33], GameState.screenWidth - ImageDrawer.width(systemText[32]), GameState.screenHeight - 15, 0);
        } else {
            ImageDrawer.drawText(g, systemText[33], 0, GameState.screenHeight - 15, 0);
            ImageDrawer.drawText(g, systemText[32], GameState.screenWidth - ImageDrawer.width(systemText[32]), GameState.screenHeight - 15, 0);
        }
        g.drawSprite(frameSprites[0], iconX, iconY, 0);
        g.setColor(0xff, 0, 57);
        if (GameState.currentScene.getSceneX() != 0 && GameState.currentScene.getSceneX() != 1 && GameState.currentScene.getSceneX() != 2 && GameState.currentScene.getSceneX() != 9 && GameState.currentScene.getSceneX() != 0x0b) {
            g.fillRect(labelX, labelY, MidiPlayer.scale(ShootingScreen.energy, ShootingScreen.energyCap, 96), 4);
        } else g.fillRect(labelX, labelY, MidiPlayer.scale(ShootingScreen.energyMax, ShootingScreen.energyMax, 96), 4);
        g.setColor(78, 126, 245);
        g.fillRect(labelX, labelY + rowGap + 1, MidiPlayer.scale(ShootingScreen.ammo, ShootingScreen.ammoCap, 96), 4);
        g.drawSprite(frameSprites[1], labelX + 10, 2, 0);
        if (GameState.currentScene.getSceneX() != 0 && GameState.currentScene.getSceneX() != 1 && GameState.currentScene.getSceneX() != 2 && GameState.currentScene.getSceneX() != 9 && GameState.currentScene.getSceneX() != 0x0b) {
            drawNumber(g, digits, ShootingScreen.energy, labelX + 3, labelY + 5, 4, 4, 11, false);
        } else {
            drawNumber(g, digits, ShootingScreen.energyMax, labelX + 3, labelY + 5, 4, 4, 11, false);
        }
        drawCell(g, digits, 4, 11, 10, labelX + 20, labelY + 5);
        if (GameState.currentScene.getSceneX() != 0 && GameState.currentScene.getSceneX() != 1 && GameState.currentScene.getSceneX() != 2 && GameState.currentScene.getSceneX() != 9 && GameState.currentScene.getSceneX() != 0x0b) {
            if (ShootingScreen.energy < 1000) {
                drawNumber(g, digits, ShootingScreen.energyCap, labelX + 24, labelY + 5, 4, 4, 11, false);
            } else {
                drawNumber(g, digits, ShootingScreen.energyCap, labelX + 27, labelY + 5, 4, 4, 11, false);
            }
        } else if (ShootingScreen.energy < 1000) {
            drawNumber(g, digits, ShootingScreen.energyMax, labelX + 24, labelY + 5, 4, 4, 11, false);
        } else {
            drawNumber(g, digits, ShootingScreen.energyMax, labelX + 27, labelY + 5, 4, 4, 11, false);
        }
        drawNumber(g, digits, ShootingScreen.ammo, labelX + 3, labelY + 17, 4, 4, 11, false);
        drawCell(g, digits, 4, 11, 10, labelX + 20, labelY + 17);
        if (ShootingScreen.ammo < 1000) {
            drawNumber(g, digits, ShootingScreen.ammoCap, labelX + 24, labelY + 17, 4, 4, 11, false);
        } else {
            drawNumber(g, digits, ShootingScreen.ammoCap, labelX + 27, labelY + 17, 4, 4, 11, false);
        }
        drawNumber(g, digits, ShootingScreen.selectedIndex, labelX + frameSprites[2].getWidth() + 25, 3, 7, 2, 10, false);
        drawFrame(g, menuX, menuY);
        drawFrame(g, menuX + 30, menuY);
        if (quickItems[0] != -1 && quickItems[0] < 10) {
            GameState.drawSpriteFrame(g, 86, itemFrames[quickItems[0]], menuX + 13, menuY + 25, false);
        }
        if (quickItems[1] != -1 && quickItems[1] < 10) {
            GameState.drawSpriteFrame(g, 86, itemFrames[quickItems[1]], menuX + 13 + 30, menuY + 25, false);
        }
        drawCell(g, digits, 7, 20, 18, menuX + offsetX, menuY + offsetY);
        drawCell(g, digits, 7, 20, 19, menuX + 30 + offsetX, menuY + offsetY);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        int overlayX = (GameState.screenWidth / 2) - 64;
        int overlayY = GameState.screenHeight - (panelSprites[0].getHeight()) - 1;
        slotLevels[0] = ShootingScreen.comboMax;
        slotLevels[1] = GameProgress.slotLevel;
        slotLevels[2] = ShootingScreen.variant;
        slotLevels[3] = ShootingScreen.extraLevel;
        for (int i = 0; i < 4; i++) {
            drawFrameRow(g, overlayX + 32 * i, overlayY, 0);
            g.drawSprite(itemIcons[slotIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
            if (i != 1) {
                if (slotLevels[i] != 5) {
                    g.drawSprite(itemIcons[slotIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
                } else {
                    g.drawSprite(itemIcons[slotMaxIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
                }
            } else if (slotLevels[i] != 6) {
                g.drawSprite(itemIcons[slotIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
            } else {
                g.drawSprite(itemIcons[slotMaxIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
            }
            g.setClip(overlayX + 24 + 32 * i, overlayY + 5, panelSprites[3].getWidth() / 4, panelSprites[3].getHeight());
            g.drawSprite(panelSprites[3], overlayX + 24 + 32 * i - i * (panelSprites[3].getWidth() / 4), overlayY + 5, 0);
            if (i != 1) {
                if (slotLevels[i] != 5) {
                    g.setClip(overlayX + 20 + 32 * i, overlayY + 10, digits[13].getWidth() / 5, digits[13].getHeight());
                    g.drawSprite(digits[13], overlayX + 20 + 32 * i - slotLevels[i] * (digits[13].getWidth() / 5), overlayY + 10, 0);
                }
            } else if (slotLevels[i] != 6) {
                g.setClip(overlayX + 20 + 32 * i, overlayY + 10, digits[13].getWidth() / 5, digits[13].getHeight());
                g.drawSprite(digits[13], overlayX + 20 + 32 * i - (slotLevels[i] - 1) * (digits[13].getWidth() / 5), overlayY + 10, 0);
            }
        }
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] >= 18 && equipment[i] < 24) {
                equipLevels[0] = (byte) (equipment[i] - 18);
            }
            if (equipment[i] >= 12 && equipment[i] < 18) {
                equipLevels[1] = (byte) (equipment[i] - 12);
            }
            if (equipment[i] >= 24 && equipment[i] < 30) {
                equipLevels[2] = (byte) (equipment[i] - 24);
            }
            if (equipment[i] >= 48 && equipment[i] < 53) {
                equipLevels[3] = (byte) (equipment[i] - 48);
            }
        }
        drawValuePopup(g);
        drawSoftKeyLabels(g);
        drawScroller(g);
        drawChallengePanels(g);
        drawCountdown(g, 0);
    }

    public void drawChallengePanels(Graphics2 g) {
        if (GameState.currentScene.getSceneX() == 0x30 || GameState.currentScene.getSceneX() == 0x31 || GameState.currentScene.getSceneX() == 0x32 || GameState.currentScene.getSceneX() == 0x33 || GameState.currentScene.getSceneX() == 0x34 || GameState.currentScene.getSceneX() == 0x35) {
            if (stageStartPending == true) {
                GameState.grid.setLayerMode(1, (byte) 0);
                GameState.grid.setLayerMode(2, (byte) 0);
                GameState.grid.setLayerMode(3, (byte) 0);
                stagePhase = 0;
                stageFailed = false;
                if (GameState.currentScene.getSceneX() == 0x30) {
                    GameProgress.cbPending = false;
                    ScriptScreen.spawnEffect(5, 50, 5, 20, 4, 0, 256, 256, 19, 0, 0, 0);
                    GameProgress.effectFrame = 0;
                } else if (GameState.currentScene.getSceneX() == 0x31) {
                    if (stageIndex == 3) {
                        minutesLeft = 5;
                    } else if (stageIndex == 4) {
                        minutesLeft = 3;
                    } else if (stageIndex == 5) {
                        minutesLeft = 2;
                    }
                    secondsLeft = 0;
                    countdownActive = true;
                } else if (GameState.currentScene.getSceneX() == 0x32) {
                    minutesLeft = 3;
                    secondsLeft = 0;
                    countdownActive = true;
                    GameProgress.cbPending = false;
                    ScriptScreen.spawnEffect(5, 50, 20, 20, 4, 0, 256, 256, 19, 0, 0, 0);
                    GameProgress.effectFrame = 0;
                } else if (GameState.currentScene.getSceneX() == 0x33) {
                    GameProgress.cbPending = false;
                    ScriptScreen.spawnEffect(6, 50, 5, 20, 5, 0, 230, 230, 19, 0, 0, 0);
                    GameProgress.effectFrame = 0;
                } else if (GameState.currentScene.getSceneX() == 0x34) {
                    if (stageIndex == 12) {
                        minutesLeft = 8;
                    } else if (stageIndex == 13) {
                        minutesLeft = 6;
                    } else if (stageIndex == 14) {
                        minutesLeft = 4;
                    }
                    if (stageIndex == 9) {
                        minutesLeft = 8;
                    } else if (stageIndex == 10) {
                        minutesLeft = 6;
                    } else if (stageIndex == 0x0b) {
                        minutesLeft = 4;
                    }
                    if (currentLevel == 0x13) {
                        minutesLeft = 8;
                    }
                    secondsLeft = 0;
                    countdownActive = true;
                    stageCounter = 0;
                } else if (GameState.currentScene.getSceneX() == 0x35) {
                    countdownActive = true;
                    GameProgress.cbPending = false;
                    if (stageIndex == 0x0f) {
                        minutesLeft = 2;
                    } else if (stageIndex == 0x10) {
                        minutesLeft = 4;
                    } else if (stageIndex == 0x11) {
                        minutesLeft = 6;
                    }
                    ScriptScreen.spawnEffect(6, 50, 5, 20, 6, 0, 230, 230, 19, 0, 0, 0);
                    countdownActive = true;
                    GameProgress.effectFrame = 0;
                }
                stageStartPending = false;
                stageStarting = false;
            }
            if (stagePhase == 0 && briefingVisible == false && GameProgress.remaining <= 0 && GameState.currentScene.getSceneX() != 0x34 && GameState.currentScene.getSceneX() != 0x35) {
                resultVisible = true;
            }
            if (resultVisible == true) {
                stagePhase = 1;
                if (countdownActive == true) {
                    countdownActive = false;
                }
                int textX = originX + 20;
                int textY = originY + 65;
                if (stageFailed == true) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(g, 31, null, originX, originY);
                    g.setColor(0xff, 0xff, 0xff);
                    ImageDrawer.drawText(g, taskText[20], (GameState.screenWidth / 2) - ImageDrawer.width(taskText[20]) / 2, originY + 30, 0);
                } else {
                    game.uiData.drawPanel(g, 30, null, originX, originY);
                    g.setColor(0xff, 0xff, 0xff);
                    ImageDrawer.drawText(g, taskText[3], textX, textY, 0);
                    if (stageTable[stageIndex][6] != 0) {
                        ImageDrawer.drawText(g, taskText[7], textX, textY + 16, 0);
                        ImageDrawer.drawIntAt(g, stageTable[stageIndex][6], textX + 70, textY + 16, 5, false);
                    }
                    for (int i = 0; i < 3; i++) {
                        if (stageTable[stageIndex][i + i * 1] != -1) {
                            ImageDrawer.drawText(g, SoundUtil.getText(stageTable[stageIndex][i + i * 1], 1), textX, textY + 32 + 16 * i, 0);
                        }
                    }
                    if (stageTable[stageIndex][1] != -1) {
                        drawNumber(g, digits, stageTable[stageIndex][1], textX + 85, textY + 32, 2, 7, 20, false);
                    }
                    if (stageTable[stageIndex][3] != -1) {
                        drawNumber(g, digits, stageTable[stageIndex][3], textX + 85, textY + 32 + 16, 2, 7, 20, false);
                    }
                    if (stageTable[stageIndex][5] != -1) {
                        drawNumber(g, digits, stageTable[stageIndex][5], textX + 85, textY + 32 + 32, 2, 7, 20, false);
                    }
                }
            }
            if (briefingVisible == false) return;
            int panelX = originX + 15;
            int panelY = originY + 30;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(g, 34, null, originX, originY);
            g.setColor(0xff, 0xff, 0xff);
            ImageDrawer.drawText(g, taskText[0], panelX, panelY - 20, 0);
            ImageDrawer.drawText(g, taskText[1], panelX, panelY, 0);
            ImageDrawer.drawText(g, taskText[2], panelX, panelY + 45, 0);
            ImageDrawer.drawText(g, taskText[3], panelX, panelY + 80, 0);
            for (int i = 0; i < sceneIds.length; i++) {
                if (GameState.currentScene.getSceneX() == sceneIds[i]) sceneIndex = (byte) i;
            }
            if (GameCanvas.textPanel.isEmpty()) {
                GameCanvas.textPanel.clear();
                GameCanvas.textPanel.setText(taskText[briefingTextIds[stageIndex]], 135, 50, false, 0);
            } else GameCanvas.textPanel.draw(g, panelX, panelY + 15);
            if (stageIndex != 0 && stageIndex != 1 && stageIndex != 2 && stageIndex != 9 && stageIndex != 10 && stageIndex != 0x0b && stageIndex != 0x0f && stageIndex != 0x0c) {
                ImageDrawer.drawText(g, taskText[6], panelX, panelY + 60, 0);
            } else {
                ImageDrawer.drawText(g, taskText[5], panelX, panelY + 60, 0);
            }
            g.setColor(226, 245, 95);
            if (sceneIndex != -1) {
                ImageDrawer.drawText(g, nameNumText[sceneIndex], panelX + 55, panelY - 20, 0);
            }
            g.setColor(0xff, 0xff, 0xff);
            if (stageTable[stageIndex][6] != 0) {
                ImageDrawer.drawText(g, taskText[7], panelX, panelY + 95, 0);
                ImageDrawer.drawIntAt(g, stageTable[stageIndex][6], panelX + 70, panelY + 95, 5, false);
            }
            for (int i = 0; i < 3; i++) {
                if (stageTable[stageIndex][i + i * 1] != -1) {
                    ImageDrawer.drawText(g, SoundUtil.getText(stageTable[stageIndex][i + i * 1], 1), panelX, panelY + 16 + 95 + 16 * i, 0);
                }
            }
            if (stageTable[stageIndex][1] != -1) {
                drawNumber(g, digits, stageTable[stageIndex][1], panelX + 85, panelY + 16 + 95, 2, 7, 20, false);
            }
            if (stageTable[stageIndex][3] != -1) {
                drawNumber(g, digits, stageTable[stageIndex][3], panelX + 85, panelY + 16 + 95 + 16, 2, 7, 20, false);
            }
            if (stageTable[stageIndex][5] != -1) {
                drawNumber(g, digits, stageTable[stageIndex][5], panelX + 85, panelY + 16 + 95 + 32, 2, 7, 20, false);
            }
        }
    }

    /**
     * Draws the minutes:seconds countdown; while running, one second passes every 16 frames.
     */
    public void drawCountdown(Graphics2 g, int phase) {
        int panelX, panelY;
        if (countdownActive == false) return;
        panelX = (GameState.screenWidth / 2);
        panelY = 60;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        drawFrameRow(g, panelX - 38, panelY, 3);
        drawNumber(g, digits, secondsLeft, panelX - 2, panelY + 4, 2, 7, 20, true);
        g.setClip(panelX - 10, panelY + 4, digits[7].getWidth() / 20, digits[7].getHeight());
        g.drawSprite(digits[7], panelX - 10 - (digits[7].getWidth() / 20) * 17, panelY + 4, 0);
        drawNumber(g, digits, minutesLeft, panelX - 25, panelY + 4, 2, 7, 20, true);
        if (canAct == true) {
            if (tickCounter != 15) {
                tickCounter++;
            } else {
                if (secondsLeft == 0) {
                    secondsLeft = 59;
                    minutesLeft--;
                } else secondsLeft--;
                tickCounter = 0;
            }
        }
        if (minutesLeft == 0 && secondsLeft == 0) {
            if (GameState.currentScene.getSceneX() == 0x35) {
                resultVisible = true;
                stageFailed = false;
                countdownActive = false;
            } else {
                resultVisible = true;
                stageFailed = true;
                countdownActive = false;
            }
        }
    }

    public void handleBriefingKey(int code) {
        if (code != 0x12 && code != 0x04 && code != 0x0c) return;
        GameState.grid.setLayerMode(1, (byte) 0);
        GameState.grid.setLayerMode(2, (byte) 0);
        GameState.grid.setLayerMode(3, (byte) 0);
        briefingVisible = false;
        effectShown = false;
        stageStartPending = true;
        stageStarting = true;
    }

    public void handleResultKey(int code) {
        if (resultVisible == false) return;
        if (code == 0x12 || code == 0x04 || code == 0x0c) {
            resultVisible = false;
            if (!stageFailed) {
                ShootingScreen.selectedIndex += stageTable[stageIndex][6];
                if (stageTable[stageIndex][0] != -1) bag.addItem(stageTable[stageIndex][0], stageTable[stageIndex][1]);
                if (stageTable[stageIndex][2] != -1) bag.addItem(stageTable[stageIndex][2], stageTable[stageIndex][3]);
                if (stageTable[stageIndex][4] != -1) bag.addItem(stageTable[stageIndex][4], stageTable[stageIndex][5]);
            }
            openWorldMap();
            if (stageFailed) stageFailed = false;
            countdownActive = false;
        }
    }

    public void drawValuePopup(Graphics2 g) {
        if (popupVisible == false) return;
        if (GameState.currentScene.getSceneX() == 0) {
            if (popupValue != 0) {
                popupVisible = false;
                popupTotal = 0;
                popupValue = 0;
            }
        } else {
            int drawX = 197, drawY = 80;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.drawSprite(panelSprites[2], drawX, drawY + bobOffset, 0);
            drawNumber(g, panelSprites, popupValue, drawX - panelSprites[4].getWidth() / 10 * 10, drawY + 5 + bobOffset, 10, 4, 10, false);
            if (bobDirection == 0) {
                if (bobOffset < 3) bobOffset++;
                else bobDirection = 1;
            } else if (bobOffset > 0) bobOffset--;
            else bobDirection = 0;
            if (popupTimer++ > 30) {
                popupValue = 0;
                popupTimer = 0;
                popupVisible = false;
            }
        }
    }

    public void drawFrameRow(Graphics2 g, int x, int y, int count) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawSprite(panelSprites[0], x, y, 0);
        if (count == 0) {
            g.drawSprite(panelSprites[1], x + panelSprites[0].getWidth(), y, 0);
            g.drawImageTransformed(panelSprites[0], x + panelSprites[0].getWidth() + panelSprites[1].getWidth(), y, 0, 2);
        } else {
            for (int i = 0; i < count; i++) {
                g.drawSprite(panelSprites[1], x + panelSprites[0].getWidth() + i * panelSprites[1].getWidth(), y, 0);
            }
            g.drawImageTransformed(panelSprites[0], x + panelSprites[0].getWidth() + count * panelSprites[1].getWidth(), y, 0, 2);
        }
    }

    /**
     * Scrolls the current message in from the right edge, 3 pixels per frame.
     */
    void drawScroller(Graphics2 g) {

        if (messageScrolling == false) return;
        g.setColor(0xff, 0xff, 0xff);
        ImageDrawer.drawText(g, game.stringTable[scrollingMessage], GameState.screenWidth - scrollOffset, 47, 0);
        if (scrollOffset < GameState.screenWidth - 5) scrollOffset += 3;
        else {
            scrollOffset = 0;
            messageScrolling = false;
        }
    }

    boolean gameOverHandled;
    byte summaryState;
    static int totalScore = 0;
    static boolean summaryVisible = false;
    byte summaryDrawn;
    static boolean mapVisible = false;
    byte blinkCounter;
    byte tickerMessage = -1;
    int tickerOffset;
    static boolean revealDone = false;
    static int revealWidth = 10;
    static int revealHeight = 10;

    public void drawCell(Graphics2 g, Sprite[] sprites, int index, int cellCount, int cell, int x, int y) {
        g.setClip(x, y, sprites[index].getWidth() / cellCount, sprites[index].getHeight());
        g.drawSprite(sprites[index], x - sprites[index].getWidth() / cellCount * cell, y, 0);
    }

    public void loadImages() {
        digits = new Sprite[14];
        itemIcons = new Sprite[14];
        frameSprites = new Sprite[10];
        panelSprites = new Sprite[6];

        try {
            int i;
            for (i = 0; i < digits.length; ++i) {
                if (i != 0 && (i != 1 & i != 3)) {
                    digits[i] = Sprite.load(new StringBuffer().append("N").append(i).append(".dat").toString());
                }
            }

            for (i = 0; i < panelSprites.length; ++i) {
                    if (i == 4) {
                        panelSprites[i] = digits[6];
                    } else {
                        panelSprites[i] = MidiPlayer.tryLoad(new StringBuffer("gamet").append(i).append(".dat").toString());
                    }
            }

            digits[0] = digits[2];
            digits[1] = digits[6];
            digits[3] = digits[5];

            for (i = 0; i < frameSprites.length; ++i) {
                frameSprites[i] = Sprite.load(new StringBuffer().append("ui").append(i).append(".dat").toString());
            }

            for (i = 0; i < 7; ++i) {
                itemIcons[i] = Sprite.load(new StringBuffer().append("Icon").append(i).append(".dat").toString());
            }

            arrowImage = Sprite.load("arrow.dat");
        } catch (Exception e) {
        }

        init();
    }

    protected void tick() {
        GameState.world.update();
    }

    protected void updateState() {
        if ((GameState.currentScene.getSceneX() == 11 || GameState.currentScene.getSceneX() == 22 || GameState.currentScene.getSceneX() == 29) && ScriptScreen.pendingId == -1) {
            if (GameProgress.remaining <= 0) {
                if (bonusStage) {
                    bonusStage = false;
                }
            } else if (!bonusStage) {
                bonusStage = true;
            }
        }

        if (!ScriptScreen.cutsceneActive && !bonusStage) {
            if (ScriptScreen.pendingId != -1 || GameState.currentScene.selectEntry(GameState.grid.getX(GameState.playerLayer, GameState.playerSlot), GameState.grid.getY(GameState.playerLayer, GameState.playerSlot)) != -1) {
                if (GameState.currentScene.getSceneX() == 11 || GameState.currentScene.getSceneX() == 3 || GameState.currentScene.getSceneX() == 46 || GameState.currentScene.getSceneX() == 16 || GameState.currentScene.getSceneX() == 22 || GameState.currentScene.getSceneX() == 25 || GameState.currentScene.getSceneX() == 28 || GameState.currentScene.getSceneX() == 29 || GameState.currentScene.getSceneX() == 33 || GameState.currentScene.getSceneX() == 37 || GameState.currentScene.getSceneX() == 42 || GameState.currentScene.getSceneX() == 7 || GameState.currentScene.getSceneX() == 7 || GameState.currentScene.getSceneX() == 8 || GameState.currentScene.getSceneX() == 21 || GameState.currentScene.getSceneX() == 54 || GameState.currentScene.getSceneX() == 55 || GameState.currentScene.getSceneX() == 56 || GameState.currentScene.getSceneX() == 48 || GameState.currentScene.getSceneX() == 49 || GameState.currentScene.getSceneX() == 50 || GameState.currentScene.getSceneX() == 51 || GameState.currentScene.getSceneX() == 52 || GameState.currentScene.getSceneX() == 53) {
                    if (!mapVisible) GameCanvas.textPanel.clear();
                    if (GameState.currentScene.getSceneX() == 42) {
                        if (GameProgress.unlockable) {
                            summaryVisible = true;
                            GameProgress.unlockable = false;
                        }
                    } else if (GameState.currentScene.getSceneX() == 11) {
                        openWorldMap();
                    } else if (GameState.currentScene.getSceneX() == 37) {
                        if (GameState.currentScene.selectEntry(GameState.grid.getX(GameState.playerLayer, GameState.playerSlot), GameState.grid.getY(GameState.playerLayer, GameState.playerSlot)) == 8) {
                            if (!summaryVisible && !GameState.grid.isFree(GameState.playerLayer, GameState.playerSlot)) {
                                summaryVisible = true;
                                GameState.grid.setLayerMode(1, (byte) 1);
                                GameState.grid.setLayerMode(3, (byte) 1);
                                GameState.grid.setLayerMode(2, (byte) 1);
                                GameState.grid.setLayerMode(4, (byte) 1);
                                GameState.grid.setFree(GameState.playerLayer, GameState.playerSlot, true);
                            }
                        } else {
                            resetScreen();
                        }
                    } else if (GameState.currentScene.getSceneX() == 33) {
                        if (GameState.currentScene.selectEntry(GameState.grid.getX(GameState.playerLayer, GameState.playerSlot), GameState.grid.getY(GameState.playerLayer, GameState.playerSlot)) == 3) {
                            if (!summaryVisible && !GameState.grid.isFree(GameState.playerLayer, GameState.playerSlot)) {
                                GameState.grid.setLayerMode(1, (byte) 1);
                                GameState.grid.setLayerMode(3, (byte) 1);
                                GameState.grid.setLayerMode(2, (byte) 1);
                                GameState.grid.setLayerMode(4, (byte) 1);
                                summaryVisible = true;
                                GameState.grid.setFree(GameState.playerLayer, GameState.playerSlot, true);
                            }
                        } else {
                            resetScreen();
                        }
                    } else if (GameState.currentScene.getSceneX() == 55) {
                        if (GameState.currentScene.selectEntry(GameState.grid.getX(GameState.playerLayer, GameState.playerSlot), GameState.grid.getY(GameState.playerLayer, GameState.playerSlot)) == 0) {
                            openWorldMap();
                        } else {
                            resetScreen();
                        }
                    } else if (GameState.currentScene.getSceneX() != 48 && GameState.currentScene.getSceneX() != 50 && GameState.currentScene.getSceneX() != 51 && GameState.currentScene.getSceneX() != 53 && GameState.currentScene.getSceneX() != 49 && GameState.currentScene.getSceneX() != 54 && GameState.currentScene.getSceneX() != 7 && GameState.currentScene.getSceneX() != 8 && GameState.currentScene.getSceneX() != 21 && GameState.currentScene.getSceneX() != 52) {
                        if (summaryState == 0) {
                            if (!summaryVisible) {
                                summaryVisible = true;
                                GameState.grid.setLayerMode(1, (byte) 1);
                                GameState.grid.setLayerMode(3, (byte) 1);
                                GameState.grid.setLayerMode(2, (byte) 1);
                                GameState.grid.setLayerMode(4, (byte) 1);
                                GameState.grid.setFree(GameState.playerLayer, GameState.playerSlot, true);
                            }

                            summaryState = 1;
                        }
                    } else {
                        openWorldMap();
                    }
                } else if (GameState.currentScene.getSceneX() == 47) {
                    if (!gameOverHandled) {
                        GameProgress.reset();
                        ScriptScreen.menuOpen = false;
                        ScriptScreen.menuConfirmed = false;
                        game.scriptPlayer.play(0, "Gut_16", "Gut_16");
                        gameOverHandled = true;
                    }
                } else {
                    resetScreen();
                }
            }
        }
    }

    public void openWorldMap() {
        if (!mapVisible && !leavingMap) {
            if (GameState.currentScene.getSceneX() != 11) {
                if (currentLevel == 0) {
                    unitTable[1][11] = 1;
                } else if (currentLevel == 1) {
                    unitTable[2][11] = 1;
                    unitTable[3][11] = 1;
                } else if (currentLevel == 3) {
                    unitTable[4][11] = 1;
                } else if (currentLevel == 4) {
                    unitTable[5][11] = 1;
                } else if (currentLevel == 5) {
                    unitTable[6][11] = 1;
                } else if (currentLevel == 6) {
                    unitTable[8][11] = 1;
                } else if (currentLevel == 8) {
                    unitTable[7][11] = 1;
                    unitTable[9][11] = 1;
                } else if (currentLevel == 9) {
                    unitTable[10][11] = 1;
                    unitTable[11][11] = 1;
                } else if (currentLevel == 11) {
                    unitTable[12][11] = 1;
                    unitTable[13][11] = 1;
                } else if (currentLevel == 13) {
                    unitTable[14][11] = 1;
                } else if (currentLevel == 14) {
                    unitTable[15][11] = 1;
                } else if (currentLevel == 15) {
                    unitTable[16][11] = 1;
                    unitTable[17][11] = 1;
                } else if (currentLevel == 17) {
                    unitTable[18][11] = 1;
                    unitTable[19][11] = 1;
                } else if (currentLevel == 19) {
                    unitTable[20][11] = 1;
                } else if (currentLevel == 20) {
                    unitTable[21][11] = 1;
                } else if (currentLevel == 21) {
                    unitTable[22][11] = 1;
                    unitTable[23][11] = 1;
                }

                GameCanvas.textPanel.clear();
                unitTable[currentLevel][8] = 1;
                if (GameState.currentScene.getSceneX() != 48 && GameState.currentScene.getSceneX() != 49 && GameState.currentScene.getSceneX() != 50 && GameState.currentScene.getSceneX() != 51 && GameState.currentScene.getSceneX() != 52 && GameState.currentScene.getSceneX() != 53) {
                    unitTable[currentLevel][stateColumn] = 1;
                }
            }

            revealWidth = 10;
            revealHeight = 10;
            revealDone = false;
            GameState.grid.setLayerMode(1, (byte) 1);
            GameState.grid.setLayerMode(3, (byte) 1);
            GameState.grid.setLayerMode(2, (byte) 1);
            GameState.grid.setLayerMode(4, (byte) 1);
            mapVisible = true;
            GameState.grid.setFree(GameState.playerLayer, GameState.playerSlot, true);
        }
    }

    public void finish() {
        this.exiting = true;
        this.frameTimer = 0;
    }

    public boolean isFinished() {
        return this.exiting;
    }

    public void drawFrameBackdrop(Graphics2 g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(39, 62, 87);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Desenha primeira linha
        g.drawSprite(backgroundImages[0], 0, 0, 0);
        for (int i = 0; i < (GameState.screenWidth - backgroundImages[1].getWidth() * 2) / backgroundImages[1].getWidth(); i++) {
            g.drawSprite(backgroundImages[1], backgroundImages[1].getWidth() + i * backgroundImages[1].getWidth(), 0, 0);
            g.drawSprite(backgroundImages[4], backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), GameState.screenHeight - 16, 0);
        }
        g.drawImageTransformed(backgroundImages[0], GameState.screenWidth - backgroundImages[0].getWidth(), 0, 0, 2);

        // Desenha colunas laterais
        for (int i = 0; i < (GameState.screenHeight - 32) / 16; i++) {
            g.drawSprite(backgroundImages[2], 0, backgroundImages[2].getHeight() + 16 * i, 0);
            g.drawImageTransformed(backgroundImages[2], GameState.screenWidth - backgroundImages[2].getWidth(), backgroundImages[2].getHeight() + 16 * i, 0, 2);
        }

        // Desenha ultima linha
        g.drawSprite(backgroundImages[3], 0, GameState.screenHeight - 16, 0);
        g.drawImageTransformed(backgroundImages[3], GameState.screenWidth - backgroundImages[3].getWidth(), GameState.screenHeight - 16, 0, 2);
    }

    public void drawSummary(Graphics2 g) {
        if (summaryVisible) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(g, 22, null, this.originX, this.originY);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, systemText[20], this.originX + 59, this.originY + 15, 0);
            ImageDrawer.drawText(g, systemText[21], this.originX + 14, this.originY + 33, 0);
            ImageDrawer.drawText(g, systemText[23], this.originX + 14, this.originY + 80, 0);
            ImageDrawer.drawText(g, systemText[25], this.originX + 14, this.originY + 125, 0);
            ImageDrawer.drawText(g, systemText[27], this.originX + 14, this.originY + 171, 0);
            g.setColor(215, 230, 87);
            ImageDrawer.drawText(g, systemText[22], this.originX + 14, this.originY + 50, 0);
            ImageDrawer.drawText(g, systemText[24], this.originX + 14, this.originY + 96, 0);
            ImageDrawer.drawText(g, systemText[26], this.originX + 14, this.originY + 140, 0);
            this.drawNumber(g, this.digits, GameProgress.coins * 20, this.originX + 106, this.originY + 50, 7, 7, 20, false);
            this.drawNumber(g, this.digits, GameProgress.gems * 10, this.originX + 106, this.originY + 96, 7, 7, 20, false);
            this.drawNumber(g, this.digits, bonusScore, this.originX + 106, this.originY + 142, 7, 7, 20, false);
            totalScore = GameProgress.coins * 20 + GameProgress.gems * 10 + bonusScore;
            this.drawNumber(g, this.digits, totalScore, this.originX + 106, this.originY + 172, 7, 7, 20, false);
            if (this.summaryDrawn == 0) {
                this.summaryDrawn = 1;
            }

        }
    }

    public void handleSummaryKey(int keyCode) {
        if ((keyCode == 13 || keyCode == 12) && !this.exiting) {
            summaryVisible = false;
            ShootingScreen.selectedIndex += totalScore;
            totalScore = 0;
            GameProgress.coins = 0;
            GameProgress.gems = 0;
            bonusScore = 0;
            if (MainMenuScreen.flagThree) {
                this.finish();
            } else {
                this.infoPanel.clear();
                openWorldMap();
            }

        }
    }

    public void drawWorldMap(Graphics2 g) {
        if (mapVisible) {
            int idx;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int lowerPanelY = 272;
            // Recorte que cresce a cada quadro ate cobrir a tela
            g.setClip(GameState.screenWidth / 2 - revealWidth / 2, GameState.screenHeight / 2 - revealHeight / 2, revealWidth, revealHeight);
            if (revealWidth < GameState.screenWidth) {
                revealWidth += 10;
            }

            if (revealHeight < GameState.screenHeight) {
                revealHeight += 13;
            } else {
                revealDone = true;
            }

            g.setColor(76, 133, 107);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            // Painel superior
            g.drawSprite(backgroundImages[0], 0, 0, 0);
            for (int i = 0; i < (GameState.screenWidth - backgroundImages[1].getWidth() * 2) / backgroundImages[1].getWidth(); i++) {
                g.drawSprite(backgroundImages[1], backgroundImages[1].getWidth() + i * backgroundImages[1].getWidth(), 0, 0);
                g.drawSprite(backgroundImages[4], backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), backgroundImages[4].getHeight(), 0);
            }
            g.drawImageTransformed(backgroundImages[0], GameState.screenWidth - backgroundImages[0].getWidth(), 0, 0, 2);

            g.drawSprite(backgroundImages[3], 0, backgroundImages[3].getHeight(), 0);
            g.drawImageTransformed(backgroundImages[3], GameState.screenWidth - backgroundImages[3].getWidth(), backgroundImages[3].getHeight(), 0, 2);

            // Painel inferior
            g.drawSprite(backgroundImages[0], 0, lowerPanelY, 0);
            for (int i = 0; i < (GameState.screenWidth - backgroundImages[1].getWidth() * 2) / backgroundImages[1].getWidth(); i++) {
                g.drawSprite(backgroundImages[1], backgroundImages[1].getWidth() + i * backgroundImages[1].getWidth(), lowerPanelY, 0);
                g.drawSprite(backgroundImages[4], backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), backgroundImages[4].getHeight() * 2 + lowerPanelY, 0);
                g.setColor(39, 62, 87);
                g.fillRect(backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), backgroundImages[4].getHeight() + lowerPanelY, 16, 16);
            }
            g.drawImageTransformed(backgroundImages[0], GameState.screenWidth - backgroundImages[0].getWidth(), lowerPanelY, 0, 2);

            g.drawSprite(backgroundImages[2], 0, backgroundImages[2].getHeight() + lowerPanelY, 0);
            g.drawImageTransformed(backgroundImages[2], GameState.screenWidth - backgroundImages[2].getWidth(), backgroundImages[2].getHeight() + lowerPanelY, 0, 2);

            g.drawSprite(backgroundImages[3], 0, backgroundImages[3].getHeight() * 2 + lowerPanelY, 0);
            g.drawImageTransformed(backgroundImages[3], GameState.screenWidth - backgroundImages[3].getWidth(), backgroundImages[3].getHeight() * 2 + lowerPanelY, 0, 2);

            if (revealDone) {
                for (idx = 0; idx < unitTable.length; ++idx) {
                    if (unitTable[idx][8] == 1) {
                        if (unitTable[idx][9] != -1) {
                            GameState.drawSpriteFrame(g, 66, 10, pathDots[unitTable[idx][9]][0], pathDots[unitTable[idx][9]][1], false);
                        }

                        if (unitTable[idx][10] != -1) {
                            GameState.drawSpriteFrame(g, 66, 10, pathDots[unitTable[idx][10]][0], pathDots[unitTable[idx][10]][1], false);
                        }
                    }

                    if (currentLevel == idx) {
                        if (unitTable[idx][kindColumn] == keyNone) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyNone] + 1, unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }

                        if (unitTable[idx][kindColumn] == keyUp) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyUp] + 1, unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }

                        if (unitTable[idx][kindColumn] == keyDown) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyDown] + 1, unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }

                        if (unitTable[idx][kindColumn] == keyLeft) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyLeft] + 1, unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }
                    } else {
                        if (unitTable[idx][kindColumn] == keyNone) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyNone], unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }

                        if (unitTable[idx][kindColumn] == keyUp) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyUp], unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }

                        if (unitTable[idx][kindColumn] == keyDown) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyDown], unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }

                        if (unitTable[idx][kindColumn] == keyLeft) {
                            GameState.drawSpriteFrame(g, 66, markerFrames[keyLeft], unitTable[idx][mapXColumn], unitTable[idx][mapYColumn], false);
                        }
                    }

                    if (unitTable[idx][stateColumn] == 2) {
                        GameState.drawSpriteFrame(g, 66, markerFrames[frameIndex], unitTable[idx][mapXColumn] + 1, unitTable[idx][mapYColumn] - 5, false);
                    } else if (unitTable[idx][stateColumn] == 3) {
                        GameState.drawSpriteFrame(g, 66, this.currentFrame, unitTable[idx][mapXColumn] + 1, unitTable[idx][mapYColumn] - 9, false);
                    } else if (unitTable[idx][stateColumn] == 1) {
                        GameState.drawSpriteFrame(g, 66, 11, unitTable[idx][mapXColumn] + 1, unitTable[idx][mapYColumn] - 9, false);
                    }
                }

                if (blinkCounter > 2) {
                    this.blinkFrame = 1;
                    this.currentFrame = (byte) (markerFrames[frameSlot] + 1);
                    if (blinkCounter == 5) {
                        blinkCounter = 0;
                    }
                } else {
                    this.currentFrame = markerFrames[frameSlot];
                    this.blinkFrame = 0;
                }

                ++blinkCounter;
                GameState.drawSpriteFrame(g, 66, this.blinkFrame, unitTable[currentLevel][mapXColumn], unitTable[currentLevel][mapYColumn] - 9, false);
                g.setColor(255, 255, 255);
                ImageDrawer.drawText(g, sceneMapNames[currentLevel], GameState.screenWidth / 2 - sceneMapNames[currentLevel].length * 15 / 2 + 27, 10, 0);

                if (tickerMessage == -1) {
                    tickerMessage = (byte) Math.abs(GameProgress.random.nextInt() % 4);
                    tickerOffset = 0;
                    GameCanvas.textPanel.setText(sceneMapNames[tickerMessage + 24], sceneMapNames[tickerMessage + 24].length * 15, 15, false, 0);
                } else {
                    if (tickerMessage == 0) {
                        g.setColor(255, 255, 255);
                    } else if (tickerMessage == 1) {
                        g.setColor(69, 236, 73);
                    } else if (tickerMessage == 2) {
                        g.setColor(200, 35, 8);
                    } else if (tickerMessage == 3) {
                        g.setColor(16, 181, 235);
                    } else if (tickerMessage == 4) {
                        g.setColor(16, 181, 235);
                    }
                    g.setClip(16, 288, 208, 16);
                    GameCanvas.textPanel.draw(g, GameState.screenWidth - tickerOffset, GameState.screenHeight - 30);
                    if (tickerMessage != 5) {
                        if (tickerOffset < sceneMapNames[tickerMessage + 24].length * 15 + 42 + 208) {
                            ++tickerOffset;
                        } else {
                            GameCanvas.textPanel.clear();
                            tickerMessage = -1;
                        }
                    } else {
                        if (tickerOffset < sceneMapNames[29].length * 15 + 42 + 208) {
                            ++tickerOffset;
                        } else {
                            GameCanvas.textPanel.clear();
                            tickerMessage = -1;
                        }
                    }
                }

                if (tierSelect) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    idx = GameState.screenWidth / 2 - this.boxParts[0].getWidth();
                    int panelY = GameState.screenHeight / 2 - this.boxParts[0].getHeight() - this.boxParts[0].getHeight() / 2;
                    this.drawSpriteGroup(g, idx, panelY, 3, 3);
                    g.setColor(255, 255, 255);
                    ImageDrawer.drawText(g, systemText[34], idx + 5, panelY + 4, 0);
                    ImageDrawer.drawText(g, systemText[35], idx + 5, panelY + 17, 0);
                    ImageDrawer.drawText(g, systemText[36], idx + 5, panelY + 31, 0);
                    g.drawSprite(this.panelSprites[5], GameState.screenWidth / 2 + 10, GameState.screenHeight / 2, 3);
                    this.drawBlinkIcon(g, idx - 8, panelY + 4 + this.tierIndex * 14);
                } else if (confirming) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    idx = GameState.screenWidth / 2 - this.boxParts[0].getWidth();
                    int panelY = GameState.screenHeight / 2 - this.boxParts[0].getHeight() - this.boxParts[0].getHeight() / 2;
                    this.drawSpriteGroup(g, idx, panelY, 3, 3);
                    this.drawBlinkIcon(g, idx - 8, panelY + 10 + this.confirmChoice * 20);
                    g.setColor(255, 255, 255);
                    ImageDrawer.drawText(g, systemText[18], idx + 11, panelY + 8, 0);
                    ImageDrawer.drawText(g, systemText[19], idx + 11, panelY + 26, 0);
                }

            }
        }
    }

    static byte sceneMode = 0;
    static byte sceneStep = 0;
    static boolean inputLocked = false;
    static int pageOffset = 0;
    int scrollRow;
    int scrollCol;
    int listOffset;
    byte subCursor;
    byte itemCursor;
    byte tabCursor;
    byte selectDepth;
    byte[] stateBytes;
    static int keyCount = 0;
    static byte[] slotFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    static boolean mapMode = false;
    byte messageState;
    int waitTicks;
    byte tierIndex;
    boolean tierSelect;
    static boolean mapReady = false;
    byte[] extraBytes;
    byte sequenceIndex;
    static boolean menuOpened = false;
    static byte optionIndex = 0;
    byte listCursor;
    static int activeCount = 0;
    byte scrollState;
    byte blinkState;

    public void drawSpriteGroup(Graphics2 g, int x, int y, int spacing, int size) {
        g.drawSprite(boxParts[0], x - boxParts[0].getWidth(), y, 0);
        g.drawSprite(boxParts[1], x, y, 0);
        g.drawSprite(boxParts[1], x + boxParts[1].getWidth(), y, 0);
        g.drawSprite(boxParts[1], x + boxParts[1].getWidth() * 2, y, 0);
        g.drawImageTransformed(boxParts[0], x + boxParts[1].getWidth() * 3, y, 0, 2);
        g.drawSprite(boxParts[2], x - boxParts[2].getWidth(), y + boxParts[2].getHeight(), 0);
        g.drawImageTransformed(boxParts[2], x + boxParts[2].getWidth() * 3, y + boxParts[2].getHeight(), 0, 2);
        g.drawSprite(boxParts[4], x - boxParts[4].getWidth(), y + boxParts[4].getHeight() * 2, 0);
        g.drawImageTransformed(boxParts[4], x + boxParts[4].getWidth() * 3, y + boxParts[4].getHeight() * 2, 0, 2);
        g.drawSprite(boxParts[5], x, y + boxParts[5].getHeight() * 2, 0);
        g.drawSprite(boxParts[5], x + boxParts[5].getWidth(), y + boxParts[5].getHeight() * 2, 0);
        g.drawSprite(boxParts[5], x + boxParts[5].getWidth() * 2, y + boxParts[5].getHeight() * 2, 0);
        for (int slot = 0; slot < 3; slot++) {
            g.setColor(56, 127, 123);
            g.fillRect(x + slot * 16, y + boxParts[5].getHeight(), 16, 16);
        }
    }

    // Map screen input: moves between unlocked maps, picks a tier and confirms entry.
    public void handleMapKey(int key) {
        if (!mapVisible) {
            return;
        }
        if (!revealDone) {
            return;
        }
        if (key != 14 && key != 0) {
            if (key != 15 && key != 1) {
                if (key != 17 && key != 3) {
                    if (key != 16 && key != 2) {
                        if (key != 18 && key != 4) {
                            if (key == GameState.rightSoftKey && tierSelect) {
                                confirming = false;
                                tierSelect = false;
                            }
                        } else if (!tierSelect) {
                            if (currentLevel == 22) {
                                tierSelect = true;
                                confirming = false;
                            } else {
                                tierSelect = false;
                            }
                            if (confirming) {
                                if (confirmChoice == 0) {
                                    if (unitTable[currentLevel][12] == 3) {
                                        if (currentLevel == 7 || currentLevel == 12 || currentLevel == 16 || currentLevel == 18) {
                                            unitTable[currentLevel][12] = 0;
                                            pendingCommand = 11;
                                            setInputMode(pendingCommand, 0);
                                        } else if (currentLevel == 10 || currentLevel == 11 || currentLevel == 14 || currentLevel == 19 || currentLevel == 21 || currentLevel == 22) {
                                            pendingCommand = 12;
                                            setInputMode(pendingCommand, 0);
                                        } else if (GameState.currentScene.getSceneX() == 11) {
                                            pendingCommand = 0;
                                            setInputMode(pendingCommand, 0);
                                        }
                                    } else if (unitTable[currentLevel][stateColumn] == 1) {
                                        confirming = false;
                                        waitTicks = 0;
                                        messageState = 5;
                                        GameCanvas.textPanel.clear();
                                        GameCanvas.textPanel.setText(sceneMapNames[29], sceneMapNames[29].length * 15, 15, false, 0);
                                    } else {
                                        confirming = false;
                                        leavingMap = true;
                                        GameState.grid.setLayerMode(1, (byte) 0);
                                        GameState.grid.setLayerMode(3, (byte) 0);
                                        GameState.grid.setLayerMode(2, (byte) 0);
                                        GameState.grid.setLayerMode(4, (byte) 0);
                                        mapVisible = false;
                                        if (currentLevel == 3) {
                                            stageIndex = 0;
                                        } else if (currentLevel == 10) {
                                            stageIndex = 3;
                                        } else if (currentLevel == 11) {
                                            stageIndex = 6;
                                        } else if (currentLevel == 14) {
                                            stageIndex = 9;
                                        } else if (currentLevel == 19) {
                                            stageIndex = 12;
                                        } else if (currentLevel == 21) {
                                            stageIndex = 15;
                                        }
                                        ScriptScreen.pendingId = (byte) unitTable[currentLevel][scriptColumn];
                                        spawnAtNode = true;
                                        resetScreen();
                                    }
                                } else {
                                    confirmChoice = 0;
                                    confirming = false;
                                }
                            } else {
                                confirming = true;
                            }
                        } else {
                            confirming = false;
                            leavingMap = true;
                            GameState.grid.setLayerMode(1, (byte) 0);
                            GameState.grid.setLayerMode(3, (byte) 0);
                            GameState.grid.setLayerMode(2, (byte) 0);
                            GameState.grid.setLayerMode(4, (byte) 0);
                            mapVisible = false;
                            difficulty = tierIndex;
                            if (tierIndex == 0) {
                                stageIndex = tierStages[0][Math.abs(GameProgress.randomSource.nextInt() % 6)];
                            } else if (tierIndex == 1) {
                                stageIndex = tierStages[1][Math.abs(GameProgress.randomSource.nextInt() % 6)];
                            } else if (tierIndex == 2) {
                                stageIndex = tierStages[2][Math.abs(GameProgress.randomSource.nextInt() % 6)];
                            }
                            if (stageIndex == 0 || stageIndex == 1 || stageIndex == 2) {
                                ScriptScreen.pendingId = 48;
                            } else if (stageIndex == 3 || stageIndex == 4 || stageIndex == 5) {
                                ScriptScreen.pendingId = 49;
                            } else if (stageIndex == 6 || stageIndex == 7 || stageIndex == 8) {
                                ScriptScreen.pendingId = 50;
                            } else if (stageIndex == 9 || stageIndex == 10 || stageIndex == 11) {
                                ScriptScreen.pendingId = 51;
                            } else if (stageIndex == 12 || stageIndex == 13 || stageIndex == 14) {
                                ScriptScreen.pendingId = 52;
                            } else if (stageIndex == 15 || stageIndex == 16 || stageIndex == 17) {
                                ScriptScreen.pendingId = 53;
                            }
                            spawnAtNode = true;
                            resetScreen();
                        }
                    } else if (!tierSelect && !confirming) {
                        if (currentLevel == 2) {
                            if (unitTable[1][11] == 1) {
                                currentLevel = 1;
                            }
                        } else if (currentLevel == 8) {
                            if (unitTable[7][11] == 1) {
                                currentLevel = 7;
                            }
                        } else if (currentLevel == 10) {
                            if (unitTable[9][11] == 1) {
                                currentLevel = 9;
                            }
                        } else if (currentLevel == 12) {
                            if (unitTable[11][11] == 1) {
                                currentLevel = 11;
                            }
                        } else if (currentLevel == 15) {
                            if (unitTable[16][11] == 1) {
                                currentLevel = 16;
                            }
                        } else if (currentLevel == 17 && unitTable[18][11] == 1) {
                            currentLevel = 18;
                        }
                    }
                } else if (!tierSelect && !confirming) {
                    if (currentLevel == 1) {
                        if (unitTable[2][11] == 1) {
                            currentLevel = 2;
                        }
                    } else if (currentLevel == 7) {
                        if (unitTable[8][11] == 1) {
                            currentLevel = 8;
                        }
                    } else if (currentLevel == 9) {
                        if (unitTable[10][11] == 1) {
                            currentLevel = 10;
                        }
                    } else if (currentLevel == 11) {
                        if (unitTable[12][11] == 1) {
                            currentLevel = 12;
                        }
                    } else if (currentLevel == 16) {
                        if (unitTable[15][11] == 1) {
                            currentLevel = 15;
                        }
                    } else if (currentLevel == 18 && unitTable[17][11] == 1) {
                        currentLevel = 17;
                    }
                }
            } else if (tierSelect) {
                if (tierIndex != 2) {
                    tierIndex++;
                }
            } else if (confirming) {
                confirmChoice = 1;
            } else if (currentLevel == 22) {
                if (unitTable[21][11] == 1) {
                    currentLevel = 21;
                }
            } else if (currentLevel != 2 && sequenceIndex != sequenceList.length - 1 && unitTable[sequenceList[sequenceIndex + 1]][11] == 1) {
                sequenceIndex++;
                currentLevel = sequenceList[sequenceIndex];
            }
        } else if (tierSelect) {
            if (tierIndex != 0) {
                tierIndex--;
            }
        } else if (confirming) {
            confirmChoice = 0;
        } else if (currentLevel == 21) {
            if (unitTable[22][11] == 1) {
                currentLevel = 22;
            }
        } else if (currentLevel != 2 && sequenceIndex != 0 && unitTable[sequenceList[sequenceIndex - 1]][11] == 1) {
            sequenceIndex--;
            currentLevel = sequenceList[sequenceIndex];
        }
        System.out.println(new StringBuffer().append("MapIDindex:=======:").append(currentLevel).toString());
    }

    public static void resetScreen() {
        GameState.grid.setVisible(GameState.playerLayer, GameState.playerSlot, true);
        if (GameState.currentScene.getSceneX() == 18) {
            if (!ScriptScreen.cutsceneActive) {
                ShootingScreen.locked = true;
                fadingOut = true;
            }
        } else if (GameState.currentScene.getSceneX() == 11) {
            if (GameProgress.pendingScore <= 0) {
                ShootingScreen.locked = true;
                fadingOut = true;
            }
        } else {
            ShootingScreen.locked = true;
            fadingOut = true;
        }
        if (GameProgress.resumePending) {
            GameProgress.resumePending = false;
        }
        if (GameProgress.pendingIndex != -1) {
            if (GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 18 || GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 52) {
                GameState.grid.setDirection(1, GameProgress.pendingIndex, (byte) 13);
                GameProgress.pendingIndex = -1;
            } else if (GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 102 || GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 54) {
                GameProgress.pendingIndex = -1;
            } else if (GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 120 || GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 95) {
                GameState.grid.setDirection(1, GameProgress.pendingIndex, (byte) 0);
                GameProgress.pendingIndex = -1;
            } else if (GameState.grid.getTypeId(1, GameProgress.pendingIndex) == 27) {
                GameState.grid.setDirection(1, GameProgress.pendingIndex, (byte) 1);
                GameProgress.pendingIndex = -1;
            }
        }
    }

    protected void handlePlayKey(int key) {
        if (mapVisible) {
            handleMapKey(key);
        }
        if (resultVisible) {
            handleResultKey(key);
        }
        if (briefingVisible) {
            handleBriefingKey(key);
        } else if (key == GameState.rightSoftKey) {
            if (mapVisible) {
                return;
            }
            if (briefingVisible) {
                return;
            }
            if (resultVisible) {
                return;
            }
            if (stageStarting) {
                return;
            }
            if (!titleCardVisible && !ShootingScreen.locked && !actionBusy && pendingCommand == -1) {
                menuOpened = true;
                GameProgress.saveProgress();
                resetTabState();
                GameCanvas.textPanel.clear();
                if (ShootingScreen.shooting) {
                    resumeShooting = true;
                    ShootingScreen.shooting = false;
                }
                menuTab = 0;
                GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 0);
                GameState.world.setScrollVelocity(0, 0);
                menuShown = true;
                canAct = false;
                screenMode = 2;
            }
        } else if (key == GameState.leftSoftKey) {
            if (mapVisible) return;
            if (briefingVisible) return;
            if (resultVisible) return;
            if (stageStarting) return;
            if (!ShootingScreen.locked && !actionBusy && pendingCommand == -1) {
                if (ShootingScreen.shooting) {
                    resumeShooting = true;
                    ShootingScreen.shooting = false;
                }
                menuOpened = true;
                GameProgress.saveProgress();
                GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 0);
                GameState.world.setScrollVelocity(0, 0);
                menuShown = true;
                GameCanvas.textPanel.clear();
                canAct = false;
                screenMode = 3;
            }
        } else if (key == 10) {
            // Quick slot 0 restores a share of the maximum HP.
            if (ShootingScreen.locked) return;
            if (GameState.currentScene.getSceneX() != 53) {
                if (quickItems[0] != -1) {
                    if (ShootingScreen.energy != ShootingScreen.energyCap) {
                        ShootingScreen.energy += ShootingScreen.energyCap * SoundUtil.getValue(quickItems[0], 7) / 100;
                        if (ShootingScreen.energy > ShootingScreen.energyCap) {
                            ShootingScreen.energy = ShootingScreen.energyCap;
                        }
                        if (bag.getCount(quickItems[0]) > 0) {
                            bag.decrease(quickItems[0], 1);
                            if (bag.getCount(quickItems[0]) <= 0) {
                                quickItems[0] = -1;
                            }
                        }
                    } else if (!messageScrolling) {
                        GameCanvas.textPanel.clear();
                        messageScrolling = true;
                        scrollingMessage = 40;
                    }
                }
            } else if (!messageScrolling) {
                GameCanvas.textPanel.clear();
                messageScrolling = true;
                scrollingMessage = 41;
            }
        } else if (key == 11) {
            // Quick slot 1 restores a share of the maximum MP.
            if (ShootingScreen.locked) return;
            if (GameState.currentScene.getSceneX() != 53) {
                if (quickItems[1] != -1) {
                    if (ShootingScreen.ammo != ShootingScreen.ammoCap) {
                        ShootingScreen.ammo += ShootingScreen.ammoCap * SoundUtil.getValue(quickItems[1], 7) / 100;
                        if (ShootingScreen.ammo > ShootingScreen.ammoCap) {
                            ShootingScreen.ammo = ShootingScreen.ammoCap;
                        }
                        if (bag.getCount(quickItems[1]) > 0) {
                            bag.decrease(quickItems[1], 1);
                            if (bag.getCount(quickItems[1]) <= 0) {
                                quickItems[1] = -1;
                            }
                        }
                    } else if (!messageScrolling) {
                        GameCanvas.textPanel.clear();
                        messageScrolling = true;
                        scrollingMessage = 39;
                    }
                }
            } else if (!messageScrolling) {
                GameCanvas.textPanel.clear();
                messageScrolling = true;
                scrollingMessage = 41;
            }
        } else if (!resultVisible && !briefingVisible) {
            if (titleCardVisible) {
                resetTitle(key);
            } else {
                game.scriptPlayer.dialogueKey(key);
                game.scriptPlayer.questionKey(key);
                game.scriptPlayer.bannerKey(key);
                game.scriptPlayer.skipKey(key);
                game.scriptPlayer.fadeKey(key);
                if (!mapVisible) {
                    mapController.handleKey(key);
                }
                game.scriptPlayer.rememberKey(key);
            }
        }
    }

    // Tabs 0..5 wrap around; the selected tab then gets the key.
    public void handleGameMenuKey(int key) {
        if (noticeShown) {
            return;
        }
        if (!inputLocked && !equipMenuOpen) {
            if (key == 2 || key == 16) {
                if (menuTab != 0) {
                    menuTab--;
                } else {
                    menuTab = 5;
                }
                GameCanvas.textPanel.clear();
                resetTabState();
            } else if (key == 3 || key == 17) {
                if (menuTab != 5) {
                    menuTab++;
                } else {
                    menuTab = 0;
                }
                GameCanvas.textPanel.clear();
                resetTabState();
            } else if (key == 13) {
                if (resumeShooting) {
                    resumeShooting = false;
                    ShootingScreen.shooting = true;
                }
                menuShown = false;
                menuOpened = false;
                GameState.grid.setLayerMode(2, (byte) 0);
                GameState.grid.setLayerMode(4, (byte) 0);
                GameState.grid.setLayerMode(1, (byte) 0);
                canAct = true;
                screenMode = 0;
            }
        }
        if (menuTab == 1 && selectDepth == 0) {
            handleItemTabKey(key);
        } else if (menuTab == 5 && selectDepth == 0) {
            handleAchievementKey(key);
        } else if (menuTab == 3 && selectDepth == 0) {
            handleSynthesisKey(key);
        } else if (menuTab == 2 && selectDepth == 0) {
            handleEquipmentKey(key);
        } else if (menuTab == 4) {
            handleUpgradeKey(key);
        }
    }

    public void resetTabState() {
        selectedRow = 0;
        menuIndex = 0;
        itemCursor = 0;
        spawnYColumn = 0;
        subCursor = 0;
        scrollRow = 0;
        scrollCol = 0;
        pageOffset = 0;
        scrollOffset = 0;
        if (menuTab == 2) {
            bag.init(1, 4, false);
            bag.dropEmptied(7);
        } else {
            bag.dropEmptied(1);
            bag.init(1, 5, false);
        }
        selectDepth = 0;
    }

    protected void dispatchKeyRelease(int key) {
        if (key != GameState.rightSoftKey && key != GameState.leftSoftKey) {
            mapController.handleKeyRelease(key);
        }
    }

    protected void dispatchKeyHeld(int key) {
        if (key != GameState.rightSoftKey && key != GameState.leftSoftKey) {
            mapController.handleKeyHeld(key);
        }
    }

    protected void drawPauseMenu(Graphics2 g) {
        String[] labels;
        switch (pausePage) {
            case 0:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"继续游戏", "设置", "帮助", "退出"};
                for (int idx = 0; idx < labels.length; idx++) {
                    if (idx == pauseCursor) {
                        g.setColor(255, 0, 0);
                    } else {
                        g.setColor(255, 255, 0);
                    }
                    g.drawString(labels[idx], GameState.halfWidth, 10 + (idx * 25), 17);
                }
                g.setColor(255, 255, 255);
                game.drawPair(g, GameFlow.ITEM_CONFIRM, GameFlow.NONE, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            case 1:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"是否开启音乐"};
                g.drawString(labels[0], GameState.halfWidth, 10, 17);
                game.drawPair(g, GameFlow.ITEM_CHANGE, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            case 2:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"帮助"};
                g.drawString(labels[0], GameState.halfWidth, 10, 17);
                game.drawPair(g, GameFlow.ITEM_CONFIRM, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            case 3:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"是否退出"};
                g.drawString(labels[0], GameState.halfWidth, 10, 17);
                game.drawPair(g, GameFlow.ITEM_CONFIRM, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
        }
    }

    protected void handlePauseKey(int key) {
        switch (pausePage) {
            case 0:
                if (key == 0) {
                    pauseCursor = (byte) (pauseCursor - 1);
                    pauseCursor = pauseCursor < 0 ? 3 : pauseCursor;
                } else if (key == 1) {
                    pauseCursor = (byte) (pauseCursor + 1);
                    pauseCursor = pauseCursor > 3 ? 0 : pauseCursor;
                } else if ((key == 12 || key == 4) == false) {
                } else {
                    switch (pauseCursor) {
                        case 0:
                            screenMode = 0;
                            break;
                        case 1:
                            pausePage = 1;
                            break;
                        case 2:
                            pausePage = 2;
                            break;
                        case 3:
                            pausePage = 3;
                            break;
                    }
                }
                break;
            case 1:
                if (key == 12 || key == 4) {
                } else if (key == 13) {
                    pausePage = 0;
                }
                break;
            case 2:
                if (key == 12 || key == 4) {
                } else if (key == 13) {
                    pausePage = 0;
                }
                break;
            case 3:
                if (key == 12 || key == 4) {
                    game.exitToMenu();
                } else if (key == 13) {
                    pausePage = 0;
                }
                break;
        }
    }

    protected void onKeyNoop(int key) {
    }

    protected void onNoop(int key) {
    }

    public void initTables() {
        for (int i = 0; i < unitStats.length; i++) {
            for (int j = 0; j < unitStats[0].length; j++) {
                unitStats[i][j] = 0;
            }
        }
        for (int i = 0; i < GameState.grid.getLength(1); i++) {
            if (GameState.currentScene.getSceneX() != 54 && GameState.currentScene.getSceneX() != 55) {
                setUnitStats(i);
            }
        }
        for (int row = 0; row < gridCells.length; row++) {
            for (int col = 0; col < gridCells[row].length; col++) {
                gridCells[row][col] = -1;
            }
        }
        for (int k = 0; k < bitmapCache.length; k++) {
            bitmapCache[k][0] = -1;
            bitmapCache[k][1] = 0;
            bitmapCache[k][2] = 0;
            bitmapCache[k][3] = -1;
        }
    }

    static short unit54Range;
    static int unit120Attack;
    static byte unit54Level;
    static byte unit52Level;
    static byte unit102Level;
    static byte unit95Level;
    static byte unit120Level;
    byte chapter;
    static int fadeStep;
    boolean introDone;
    boolean introLeaving;
    int introScroll;
    byte introPause;
    byte bracketPhase;
    byte blinkPhase;
    static int effectTextRange;
    static int popupTextRange;

    public void setUnitStats(int number) {
        if (GameState.currentScene.getSceneX() < 12) {
            this.chapter = 1;
        } else if (GameState.currentScene.getSceneX() > 11 && GameState.currentScene.getSceneX() < 23) {
            this.chapter = 2;
        } else if (GameState.currentScene.getSceneX() > 22 && GameState.currentScene.getSceneX() < 30) {
            this.chapter = 3;
        } else if (GameState.currentScene.getSceneX() > 29 && GameState.currentScene.getSceneX() < 58) {
            this.chapter = 4;
        }
        if (GameState.currentScene.getSceneX() == 48) {
            if (this.difficulty == 0) {
                unit54Level = 3;
                unit18Level = 3;
                unit52Level = 3;
                unit102Level = 3;
                unit95Level = 3;
                unit120Level = 3;
                costLevel = 3;
            } else if (this.difficulty == 1) {
                unit54Level = 9;
                unit18Level = 9;
                unit52Level = 9;
                unit102Level = 9;
                unit95Level = 9;
                unit120Level = 9;
                costLevel = 9;
            } else if (this.difficulty == 2) {
                unit54Level = 13;
                unit18Level = 13;
                unit52Level = 13;
                unit102Level = 13;
                unit95Level = 13;
                unit120Level = 13;
                costLevel = 13;
            }
        } else if (GameState.currentScene.getSceneX() == 50) {
            if (this.difficulty == 0) {
                unit54Level = 3;
                unit18Level = 5;
                unit52Level = 5;
                unit102Level = 5;
                unit95Level = 5;
                unit120Level = 5;
                costLevel = 5;
            } else if (this.difficulty == 1) {
                unit54Level = 10;
                unit18Level = 10;
                unit52Level = 10;
                unit102Level = 10;
                unit95Level = 10;
                unit120Level = 10;
                costLevel = 10;
            } else if (this.difficulty == 2) {
                unit54Level = 14;
                unit18Level = 14;
                unit52Level = 14;
                unit102Level = 14;
                unit95Level = 14;
                unit120Level = 14;
                costLevel = 14;
            }
        } else if (GameState.currentScene.getSceneX() == 51) {
            if (this.difficulty == 0) {
                unit54Level = 4;
                unit18Level = 7;
                unit52Level = 7;
                unit102Level = 7;
                unit95Level = 7;
                unit120Level = 7;
                costLevel = 7;
            } else if (this.difficulty == 1) {
                unit54Level = 11;
                unit18Level = 11;
                unit52Level = 11;
                unit102Level = 11;
                unit95Level = 11;
                unit120Level = 11;
                costLevel = 11;
            } else if (this.difficulty == 2) {
                unit54Level = 15;
                unit18Level = 15;
                unit52Level = 15;
                unit102Level = 15;
                unit95Level = 15;
                unit120Level = 15;
                costLevel = 15;
            }
        } else if (GameState.currentScene.getSceneX() == 53) {
            if (this.difficulty == 0) {
                unit54Level = 5;
                unit18Level = 9;
                unit52Level = 9;
                unit102Level = 9;
                unit95Level = 9;
                unit120Level = 9;
                costLevel = 9;
            } else if (this.difficulty == 1) {
                unit54Level = 12;
                unit18Level = 12;
                unit52Level = 12;
                unit102Level = 12;
                unit95Level = 12;
                unit120Level = 12;
                costLevel = 12;
            } else if (this.difficulty == 2) {
                unit54Level = 16;
                unit18Level = 16;
                unit52Level = 16;
                unit102Level = 16;
                unit95Level = 16;
                unit120Level = 16;
                costLevel = 16;
            }
        } else {
            unit54Level = this.levelTable[GameState.currentScene.getSceneX()][1];
            unit18Level = this.levelTable[GameState.currentScene.getSceneX()][2];
            unit52Level = this.levelTable[GameState.currentScene.getSceneX()][3];
            unit102Level = this.levelTable[GameState.currentScene.getSceneX()][4];
            unit95Level = this.levelTable[GameState.currentScene.getSceneX()][5];
            costLevel = this.levelTable[GameState.currentScene.getSceneX()][6];
        }
        if (GameState.currentScene.getSceneX() == 1 && GameState.grid.getTypeId(1, number) == 49 && GameState.grid.isVisible(1, number)) {
            GameState.grid.setVisible(1, number, false);
            GameState.grid.setPosition(1, number, -132, 128);
        }
        unitStats[number][0] = 0;
        if (GameState.grid.getTypeId(1, number) == 53) {
            unitStats[number][1] = 500;
            unitStats[number][2] = 0;
            unitStats[number][3] = 0;
            unitStats[number][5] = 500;
            unitStats[number][54] = 400;
        } else if (GameState.grid.getTypeId(1, number) == 54) {
            unitStats[number][1] = 1200 + unit54Level * 200;
            unitStats[number][2] = 30 + unit54Level * 2;
            unitStats[number][3] = 0;
            unitStats[number][5] = 1200 + unit54Level * 200;
            unitStats[number][54] = 300 + unit54Level * 10;
            unit54Range = (short) unitStats[number][54];
        } else if (GameState.grid.getTypeId(1, number) == 27) {
            unitStats[number][1] = 100;
            unitStats[number][2] = 0;
            unitStats[number][3] = 0;
            unitStats[number][5] = 100;
            unitStats[number][6] = GameState.grid.getOpacity(1, number);
            unitStats[number][7] = GameState.grid.getPriority(1, number);
        } else if (GameState.grid.getTypeId(1, number) == 61) {
            unitStats[number][1] = 500;
            unitStats[number][2] = 0;
            unitStats[number][3] = 0;
            unitStats[number][5] = 500;
        } else if (GameState.grid.getTypeId(1, number) == 84 || GameState.grid.getTypeId(1, number) == 87) {
            unitStats[number][1] = 1;
            unitStats[number][2] = 0;
            unitStats[number][3] = 0;
            unitStats[number][5] = 1;
        } else if (GameState.grid.getTypeId(1, number) == 82) {
            unitStats[number][1] = 1000;
            unitStats[number][2] = 1500;
            unitStats[number][3] = 50;
            unitStats[number][5] = 1000;
            unitStats[number][11] = 1500;
            if (GameState.currentScene.getSceneX() != 9) {
            	BattleState.redrawNeeded = true;
            }
        } else if (GameState.grid.getTypeId(1, number) == 119) {
        	BattleState.redrawNeeded = true;
        } else if (GameState.grid.getTypeId(1, number) == 115) {
            unitStats[number][1] = 1000;
            unitStats[number][2] = 1500;
            unitStats[number][3] = 50;
            unitStats[number][5] = 1000;
            unitStats[number][11] = 1500;
            BattleState.redrawNeeded = true;
        } else if (GameState.grid.getTypeId(1, number) == 126) {
            unitStats[number][1] = 100;
            unitStats[number][2] = 150;
            unitStats[number][3] = 50;
            unitStats[number][5] = 100;
            unitStats[number][11] = 1500;
            BattleState.redrawNeeded = true;
        } else if (GameState.grid.getTypeId(1, number) == 92) {
            unitStats[number][2] = 0;
        } else if (GameState.grid.getTypeId(1, number) == 97) {
            unitStats[number][1] = 1;
            unitStats[number][5] = 1;
        } else if (GameState.grid.getTypeId(1, number) == 18) {
            if (GameState.currentScene.getSceneX() == 0) {
                unitStats[number][1] = 133;
                unitStats[number][2] = 0;
                unitStats[number][3] = 0;
                unitStats[number][5] = 133;
            } else {
                unitStats[number][1] = 1000 + unit18Level * 100;
                unitStats[number][2] = 10 + unit18Level * 2;
                unitStats[number][3] = 0;
                unitStats[number][5] = 1000 + unit18Level * 100;
                unitStats[number][54] = 100 + unit18Level * 5;
            }
        } else if (GameState.grid.getTypeId(1, number) == 52) {
            if (GameState.currentScene.getSceneX() == 0) {
                unitStats[number][1] = 100;
                unitStats[number][2] = 0;
                unitStats[number][3] = 0;
                unitStats[number][5] = 100;
            } else {
                unitStats[number][1] = 800 + unit52Level * 100;
                unitStats[number][2] = 10 + unit52Level * 2;
                unitStats[number][3] = 0;
                unitStats[number][5] = 800 + unit52Level * 100;
                unitStats[number][54] = 125 + unit52Level * 5;
            }
        } else if (GameState.grid.getTypeId(1, number) == 102) {
            unitStats[number][54] = 250 + unit102Level * 5;
        } else if (GameState.grid.getTypeId(1, number) == 95) {
            unitStats[number][1] = 650 + unit95Level * 100;
            unitStats[number][2] = 20 + unit95Level * 2;
            unitStats[number][3] = 0;
            unitStats[number][5] = 650 + unit95Level * 100;
            unitStats[number][54] = 160 + unit95Level * 5;
        } else if (GameState.grid.getTypeId(1, number) == 120) {
            unitStats[number][1] = 600 + unit120Level * 100;
            unitStats[number][2] = 15 + unit120Level * 2;
            unit120Attack = 15 + unit120Level * 2;
            unitStats[number][3] = 0;
            unitStats[number][5] = 600 + unit120Level * 100;
            unitStats[number][54] = 175 + unit120Level * 5;
        } else if (GameState.grid.getTypeId(1, number) == 64) {
            unitStats[number][21] = 0;
            unitStats[number][20] = 0;
        }
        unitStats[number][30] = 0;
        unitStats[number][31] = 0;
        unitStats[number][32] = 0;
        unitStats[number][26] = -1;
        unitStats[number][6] = GameState.grid.getOpacity(1, number);
        unitStats[number][7] = GameState.grid.getPriority(1, number);
        if (GameState.grid.getTypeId(1, number) == 126) {
            BattleState.pieceGroup = (byte) (unitStats[number][6] / 16);
        }
        unitStats[number][21] = 0;
        unitStats[number][10] = 0;
        unitStats[number][15] = 0;
        unitStats[number][16] = 0;
        unitStats[number][4] = 0;
        unitStats[number][50] = 0;
        unitStats[number][58] = 0;
        unitStats[number][59] = 0;
        if (ScriptScreen.exitRequested) {
            ScriptScreen.exitRequested = false;
        }
    }

    public void drawFadeIn(Graphics2 g) {
        if (!GameScreen2.fadingIn || ScriptScreen.bannerOpen) {
            return;
        }
        int fadeBarHeight = 20;
        int fadeBarCount = GameState.screenHeight / fadeBarHeight + 2;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0);
        for (int i = 0; i < fadeBarCount; ++i) {
            g.fillRect(0, i * fadeBarHeight, GameState.screenWidth, fadeBarHeight - (GameScreen2.fadeStep - i) * 2);
        }
        if (GameScreen2.fadeStep < fadeBarHeight) {
            ++GameScreen2.fadeStep;
        } else {
            GameScreen2.fadeStep = 0;
            GameScreen2.fadingIn = false;
        }
    }

    public void drawFadeOut(Graphics2 g) {
        if (!GameScreen2.fadingOut) {
            return;
        }
        int fadeBarHeight = 20;
        int fadeBarCount = GameState.screenHeight / fadeBarHeight + 2;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0);
        for (int i = 0; i < fadeBarCount; ++i) {
            g.fillRect(0, i * fadeBarHeight - (GameScreen2.fadeStep - i) * 2, GameState.screenWidth, (GameScreen2.fadeStep - i) * 2);
        }
        if (GameScreen2.fadeStep < fadeBarHeight) {
            ++GameScreen2.fadeStep;
        } else {
            game.reloadMainView();
            GameScreen2.fadeStep = 0;
            GameScreen2.fadingOut = false;
        }
    }

    public void init() {
    }

    public boolean updateIntro(Graphics2 g) {
        if (this.introDone) {
            return true;
        }
        final int sceneBarHeight = 40;
        final int sceneBarY = 50 + sceneBarHeight;
        final int scrollStartX = GameState.screenWidth + 7;
        byte imageIndex = 0;
        byte sceneNumber = 0;
        final int scrollSpeed = 10;
        int numberGap = 0;
        final int scrollEndX = sceneBarHeight + 230;
        if (GameState.currentScene.getSceneX() < 12) {
            imageIndex = 1;
            sceneNumber = GameState.currentScene.getSceneX();
        } else if (GameState.currentScene.getSceneX() > 11 && GameState.currentScene.getSceneX() < 23) {
            imageIndex = 2;
            sceneNumber = (byte) (GameState.currentScene.getSceneX() - 11);
        } else if (GameState.currentScene.getSceneX() > 22 && GameState.currentScene.getSceneX() < 30) {
            imageIndex = 3;
            sceneNumber = (byte) (GameState.currentScene.getSceneX() - 22);
        } else if (GameState.currentScene.getSceneX() > 29 && GameState.currentScene.getSceneX() < 45) {
            imageIndex = 4;
            sceneNumber = (byte) (GameState.currentScene.getSceneX() - 29);
        }
        numberGap = (byte) (this.digits[7].getWidth() / 20 + 10);
        
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        
        g.setColor(107, 107, 107);
        
        MidiPlayer.drawRegion(g, 0, sceneBarY, GameState.screenWidth, sceneBarHeight, 150);
        
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        
        this.drawSpriteOffset(g, scrollStartX - this.introScroll, sceneBarY + 20, imageIndex);
        this.drawSpriteOffset(g, scrollStartX + numberGap - this.introScroll, sceneBarY + 20, (byte) 11);
        drawNumber(g, this.digits, sceneNumber, scrollStartX + 15 + numberGap - this.introScroll, sceneBarY + 20, 2, 7, 20, false);
        if (this.introLeaving) {
            if (this.introScroll >= scrollEndX) {
                this.introDone = true;
                this.introLeaving = false;
                this.introScroll = 0;
                return true;
            }
            this.introScroll += scrollSpeed;
        } else if (this.introScroll < GameState.screenWidth / 2 + 23) {
            this.introScroll += scrollSpeed;
        } else if (this.introPause++ > 30) {
            this.introPause = 0;
            this.introLeaving = true;
        }
        return false;
    }

    public void drawSpriteOffset(Graphics2 g, int x, int y, byte frame) {
        g.setClip(x, y, this.digits[7].getWidth() / 20, this.digits[7].getHeight());
        g.drawSprite(this.digits[7], x - this.digits[7].getWidth() / 20 * frame, y, 0);
    }

    public static void drawNumber(Graphics2 g, Sprite[] digits, int number, int x, int y, int maxDigits, int stripIndex, int cellCount, boolean fromRight) {
        int multiplier = 1;
        byte digit = 0;
        for (int i = 0; i < maxDigits; ++i) {
            if (number >= multiplier) {
                digit = (byte) (number / multiplier % 10);
            }
            if (fromRight) {
                g.setClip(x + (maxDigits - 1 - i) * digits[stripIndex].getWidth() / cellCount, y, digits[stripIndex].getWidth() / cellCount, digits[stripIndex].getHeight());
                g.drawSprite(digits[stripIndex], x + (maxDigits - 1 - i) * digits[stripIndex].getWidth() / cellCount - digits[stripIndex].getWidth() / cellCount * digit, y, 0);
            } else if (multiplier <= number || number == 0 && i == 0) {
                if (cellCount == 11) {
                    g.setClip(x + (maxDigits - 1 - i) * digits[stripIndex].getWidth() / cellCount - i, y, digits[stripIndex].getWidth() / cellCount, digits[stripIndex].getHeight());
                    g.drawSprite(digits[stripIndex], x + (maxDigits - 1 - i) * digits[stripIndex].getWidth() / cellCount - digits[stripIndex].getWidth() / cellCount * digit - i, y, 0);
                } else {
                    g.setClip(x + (maxDigits - 1 - i) * digits[stripIndex].getWidth() / cellCount, y, digits[stripIndex].getWidth() / cellCount, digits[stripIndex].getHeight());
                    g.drawSprite(digits[stripIndex], x + (maxDigits - 1 - i) * digits[stripIndex].getWidth() / cellCount - digits[stripIndex].getWidth() / cellCount * digit, y, 0);
                }
            }
            multiplier *= 10;
            digit = 0;
        }
    }

    public void drawBlinkIcon(Graphics2 g, int x, int y) {
        if (this.blinkPhase < 2) {
            ++this.blinkPhase;
        } else {
            this.blinkPhase = 0;
        }
        g.drawSprite(arrowImage, x - this.blinkPhase, y, 0);
        g.drawImageTransformed(arrowImage, x - this.blinkPhase, y + arrowImage.getHeight(), 0, 1);
    }

    public void drawBrackets(Graphics2 g, int x, int y, int width, int dir) {
        if (this.bracketPhase < 2) {
            ++this.bracketPhase;
        } else {
            this.bracketPhase = 0;
        }
        if (dir == 0) {
            g.drawFrame(game.uiData.getSheet(), 10, x + this.bracketPhase, y, 0, 2);
            g.drawFrame(game.uiData.getSheet(), 10, x - 4 + width - this.bracketPhase, y, 0);
        } else {
            g.drawFrame(game.uiData.getSheet(), 10, x + this.bracketPhase, y, 0);
            g.drawFrame(game.uiData.getSheet(), 10, x + width - this.bracketPhase, y, 0, 2);
        }
    }

    public void drawFrame(Graphics2 g, int x, int y) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawSprite(frameSprites[2], x, y, 0);
        g.drawImageTransformed(frameSprites[2], x, y + frameSprites[2].getHeight(), 0, 1);
        g.drawImageTransformed(frameSprites[2], x + frameSprites[2].getWidth(), y, 0, 2);
        g.drawImageTransformed(frameSprites[2], x + frameSprites[2].getWidth(), y + frameSprites[2].getHeight(), 0, 3);
    }

    public static void queueEffectText(int value, int x, int y, int stripIndex, int range) {
        effectTexts[GameScreen2.effectTextIndex][0] = value;
        effectTexts[GameScreen2.effectTextIndex][1] = x;
        effectTexts[GameScreen2.effectTextIndex][2] = y;
        effectTexts[GameScreen2.effectTextIndex][3] = 0;
        effectTexts[GameScreen2.effectTextIndex][4] = 0;
        effectTexts[GameScreen2.effectTextIndex][5] = 0;
        effectTexts[GameScreen2.effectTextIndex][6] = stripIndex;
        GameScreen2.effectTextRange = range;
        GameScreen2.effectTextIndex = ++GameScreen2.effectTextIndex > effectTexts.length - 1 ? 0 : GameScreen2.effectTextIndex;
    }

    public static void queueExplosion(int x, int y, int spriteId) {
        explosions[GameScreen2.explosionIndex][0] = x;
        explosions[GameScreen2.explosionIndex][1] = y;
        explosions[GameScreen2.explosionIndex][2] = spriteId;
        explosions[GameScreen2.explosionIndex][3] = 1;
        explosions[GameScreen2.explosionIndex][4] = 0;
        explosions[GameScreen2.explosionIndex][5] = 0;
        explosions[GameScreen2.explosionIndex][6] = 0;
        explosions[GameScreen2.explosionIndex][7] = 0;
        explosions[GameScreen2.explosionIndex][8] = 0;
        explosions[GameScreen2.explosionIndex][9] = 0;
        GameScreen2.explosionIndex = ++GameScreen2.explosionIndex > explosions.length - 1 ? 0 : GameScreen2.explosionIndex;
    }

    public static void queuePopupText(int value, int x, int y, int stripIndex, int range) {
        popupTexts[GameScreen2.popupTextIndex][0] = value;
        popupTexts[GameScreen2.popupTextIndex][1] = x;
        popupTexts[GameScreen2.popupTextIndex][2] = y;
        popupTexts[GameScreen2.popupTextIndex][3] = 0;
        popupTexts[GameScreen2.popupTextIndex][4] = 0;
        popupTexts[GameScreen2.popupTextIndex][5] = 0;
        popupTexts[GameScreen2.popupTextIndex][6] = stripIndex;
        GameScreen2.popupTextRange = range;
        GameScreen2.popupTextIndex = ++GameScreen2.popupTextIndex > popupTexts.length - 1 ? 0 : GameScreen2.popupTextIndex;
    }
    static {
        GameScreen2.effectTextIndex = 0;
        GameScreen2.popupTextIndex = 0;
        GameScreen2.unit54Range = 0;
        GameScreen2.unit120Attack = 0;
        GameScreen2.unit54Level = 10;
        GameScreen2.unit18Level = 10;
        GameScreen2.unit52Level = 10;
        GameScreen2.unit102Level = 0;
        GameScreen2.unit95Level = 0;
        GameScreen2.unit120Level = 0;
        GameScreen2.costLevel = 0;
        GameScreen2.effectTextRange = 0;
        GameScreen2.popupTextRange = 0;
    }

	// Floating number entries: [0] value, [1] x, [2] y, [3] digit count, [4] age, [5] frame, [6] style
	static int[][] effectTexts;
	static int[][] popupTexts;
	static byte sceneFlag = 0;
	static byte modeState = 0;
	static int purchaseTotal = 0;
	static boolean shopActive = false;
	byte[] itemCodes;
	static byte endingFlag = 0;
	static int battleCount = 0;
	byte gameMode;
	static int effectDirection = 0;
	static int popupDirection = 0;
	static boolean hasSave = false;
	static boolean archiveLoaded = false;
	byte autoFireState;
	static int savedX = 0;
	static int savedY = 0;
	byte screenState;
	byte sceneId;
	byte musicState;
	byte soundState;
	static byte[] shopItems = offerFlags;

	public void drawPopups(Graphics2 g) {
		for (int i=0; i<GameScreen2.effectTexts.length; i++) {
			if (GameScreen2.popupTexts[i][0]!=-9999) {
				if (GameScreen2.popupTexts[i][3]==0) {
					GameScreen2.popupTexts[i][3]=Integer.toString(MidiPlayer.abs(
							GameScreen2.popupTexts[i][0])).length();
					continue;
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				if (GameScreen2.popupTexts[i][0]<=0) {}
				else {
					switch (GameScreen2.popupTexts[i][5]) {
					default:
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawNumber(g, digits, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.popupTexts[i][6], 10,
									false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
					break;
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawNumber(g, digits, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
								TileMap.getScrollY()-10,
								5,
								GameScreen2.popupTexts[i][6], 10,
								false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
						// frames 5-9 are drawn once more by the next case
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawNumber(g, digits, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.popupTexts[i][6], 10,
									false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
					break;
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawNumber(g, digits, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.popupTexts[i][6], 10,
									false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digits[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digits[11].getWidth(),
									digits[11].getHeight());
							g.drawSprite(digits[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digits[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
					break;
					}
				}
				GameScreen2.popupTexts[i][4]++;
				GameScreen2.popupTexts[i][5]++;
				if (popupDirection==0) {
					if (GameScreen2.popupTexts[i][4]>15) {
						GameScreen2.popupTexts[i][5]=0;
						GameScreen2.popupTexts[i][0]=-9999;
					} else {
						if (GameScreen2.popupTexts[i][4]<5) {
							GameScreen2.popupTexts[i][2]-=15;
						}
					}
				} else {
					if (GameScreen2.popupTexts[i][4]>10) {
						GameScreen2.popupTexts[i][5]=0;
						GameScreen2.popupTexts[i][0]=-9999;
					} else {
						if (GameScreen2.popupTexts[i][4]<3) {
							GameScreen2.popupTexts[i][2]+=10;
						}
					}
				}
			}
		}
	}
	public void drawEffects(Graphics2 g) {
		for (int i=0; i<GameScreen2.effectTexts.length; i++) {
			if (GameScreen2.effectTexts[i][0]!=-9999) {
				if (GameScreen2.effectTexts[i][3]==0) {
					GameScreen2.effectTexts[i][3]=Integer.toString(MidiPlayer.abs(
							GameScreen2.effectTexts[i][0])).length();
					continue;
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				if (GameScreen2.effectTexts[i][0]>0) {
				switch (GameScreen2.effectTexts[i][5]) {
				default: break;
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					drawNumber(g, digits, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
							TileMap.getScrollX()-35-
							GameScreen2.effectTexts[i][3]*10/2,
							GameScreen2.effectTexts[i][2]-
							TileMap.getScrollY()-10,
							5,
							GameScreen2.effectTexts[i][6], 10,
							false);
				break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					drawNumber(g, digits, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
								TileMap.getScrollX()-35-
								GameScreen2.effectTexts[i][3]*10/2,
								GameScreen2.effectTexts[i][2]-
								TileMap.getScrollY()-10,
								5,
								GameScreen2.effectTexts[i][6], 10,
								false);
					// frames 5-9 are drawn once more by the next case
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					drawNumber(g, digits, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
								TileMap.getScrollX()-35-
								GameScreen2.effectTexts[i][3]*10/2,
								GameScreen2.effectTexts[i][2]-
								TileMap.getScrollY()-10,
								5,
								GameScreen2.effectTexts[i][6], 10,
								false);
				break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					drawNumber(g, digits, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
							TileMap.getScrollX()-35-
							GameScreen2.effectTexts[i][3]*10/2,
							GameScreen2.effectTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.effectTexts[i][6], 10,
									false);
				break;
				}
				} else {
					if (GameScreen2.effectTexts[i][0]<0) {
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawNumber(g, digits, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
									TileMap.getScrollX()-35-
									GameScreen2.effectTexts[i][3]*10/2,
									GameScreen2.effectTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.effectTexts[i][6], 10,
									false);
						GameScreen2.effectTexts[i][2]-=5;
					} else {
						if (GameScreen2.effectTexts[i][0]==0) {
							GameScreen2.effectTexts[i][2]-=10;
						}
					}
				}
				GameScreen2.effectTexts[i][4]++;
				GameScreen2.effectTexts[i][5]++;
				if (effectDirection==0) {
					if (GameScreen2.effectTexts[i][4]>10) {
						GameScreen2.effectTexts[i][5]=0;
						GameScreen2.effectTexts[i][0]=-9999;
					} else {
						if (GameScreen2.effectTexts[i][4]<3) {
							GameScreen2.effectTexts[i][2]-=15;
						}
					}
				} else {
					if (GameScreen2.effectTexts[i][4]>10) {
						GameScreen2.effectTexts[i][5]=0;
						GameScreen2.effectTexts[i][0]=-9999;
					} else {
						if (GameScreen2.effectTexts[i][4]<3) {
							GameScreen2.effectTexts[i][2]+=10;
						}
					}
				}
			}
		}
	}
	// Draws up to three digits of value from a digit strip, rightmost digit last
	public static void drawNumber(Graphics2 g, Sprite[] sprites, int value, int x, int y, int digitWidth, int digitHeight, int style, boolean includeZeroes, int spriteIndex) {
		int multiplier = 1;
		byte digit = 0;
		for (int j = 0; j < 3; j++) {
			if (value >= multiplier) {
				digit = (byte) ((value / multiplier) % 10);
			}
			if (includeZeroes) {
				g.setClip(x + ((3 - 1) - j) * digitWidth, y, digitWidth, sprites[ spriteIndex ].getHeight());
				g.drawSprite(sprites[ spriteIndex ], x + ((3 - 1) - j) * digitWidth - digitWidth * digit, y, 0);
			} else {
				if (multiplier <= value || value == 0 && j == 0) {
					if (style==11) {
						g.setClip(x + ((3 - 1) - j) * digitWidth-j, y, digitWidth, sprites[ spriteIndex ].getHeight());
						g.drawSprite(sprites[ spriteIndex ], x + ((3 - 1) - j) * digitWidth - digitWidth * digit-j, y, 0);
					} else {
						g.setClip(x + ((3 - 1) - j) * digitWidth, y, digitWidth, sprites[ spriteIndex ].getHeight());
						g.drawSprite(sprites[ spriteIndex ], x + ((3 - 1) - j) * digitWidth - digitWidth * digit, y, 0);
					}
				}
			}
			multiplier *= 10;
			digit = 0;
		}
	}
	public void saveShop(int on) {
		SaveStore.openForWrite("shop", shopSize());
		for (int i=0; i<shopItems.length; i++) {
			SaveStore.writeByte(shopItems[i]);
		}
		if (on==6) {
			GameScreen2.bag.store(0);
		}
		SaveStore.close();
	}
	public void loadShop() {
		SaveStore.openForRead("shop");
		for (int i=0; i<shopItems.length; i++) {
			shopItems[i]=SaveStore.readByte();
		}
		SaveStore.close();
	}
	public void saveArchive() {
		if (GameState.currentScene.getSceneX()==0) {
			return;
		}
		if (!hasSave) {
			hasSave=true;
		}
		musicState = (byte)(GameProgress.musicOn ? 0: 1);
		soundState = (byte)(confirmOpen ? 0: 1);
		autoFireState = (byte)(ShootingScreen.energyRegenOn ? 0: 1);
		SaveStore.openForWrite("archive", archiveSize());
		for (int i = 0; i < equipment.length; i++) {
			SaveStore.writeByte(equipment[ i ]);
		}
		SaveStore.writeByte(autoFireState);
		SaveStore.writeByte(ShootingScreen.variant);
		SaveStore.writeByte(ShootingScreen.level);
		SaveStore.writeInt(ShootingScreen.energy);
		SaveStore.writeInt(ShootingScreen.energyCap);
		SaveStore.writeInt(ShootingScreen.ammo);
		SaveStore.writeInt(ShootingScreen.ammoCap);
		SaveStore.writeInt(ShootingScreen.ammoCost);
		SaveStore.writeByte(ShootingScreen.costG);
		savedX = GameState.grid.getX(GameState.playerLayer, GameState.playerSlot);
		savedY = GameState.grid.getY(GameState.playerLayer, GameState.playerSlot);
		SaveStore.writeInt(savedX);
		SaveStore.writeInt(savedY);
		SaveStore.writeByte(screenState);
		sceneId = GameState.currentScene.getSceneX();
		SaveStore.writeByte(sceneId);
		SaveStore.writeByte(musicState);
		SaveStore.writeByte(ScriptScreen.chapter);
		SaveStore.writeInt(ShootingScreen.selectedIndex);
		for (int i = 0; i < upgrades.length; i++) {
			for (int h = 0; h < upgrades[ 0 ].length; h++) {
				SaveStore.writeInt(upgrades[ i ][ h ]);
			}
		}
		SaveStore.writeByte(sceneFlag);
		SaveStore.writeByte(soundState);
		SaveStore.writeInt(GameProgress.money);
		SaveStore.writeInt(battleCount);
		SaveStore.writeInt(GameProgress.experience);
		SaveStore.writeByte(modeState);
		SaveStore.writeInt(purchaseCount);
		SaveStore.writeInt(purchaseTotal);
		SaveStore.writeInt(GameProgress.playTime);
		SaveStore.writeInt(bonusScore);
		SaveStore.writeInt(GameProgress.highScore);
		for (int i=0; i<itemCodes.length; i++) {
			SaveStore.writeByte(itemCodes[i]);
		}
		SaveStore.writeByte(currentLevel);
		for (int i=0; i<achievementMarks.length; i++) {
			SaveStore.writeByte(achievementMarks[i]);
		}
		for (int i=0; i<achievementUnlocked.length; i++) {
			SaveStore.writeByte(achievementUnlocked[i]);
		}
		for (int i=0; i<quickItems.length; i++) {
			SaveStore.writeInt(quickItems[i]);
		}
		for (int i=0; i<slotFlags.length; i++) {
			SaveStore.writeByte(slotFlags[i]);
		}
		for (int i=0; i<unitTable.length; i++) {
			for (int h=0; h<unitTable[0].length; h++) {
				SaveStore.writeInt(unitTable[i][h]);
			}
		}
		SaveStore.writeInt(ShootingScreen.tryCount);
		SaveStore.writeByte(ShootingScreen.extraLevel);
		SaveStore.writeByte(ShootingScreen.energyRegenLevel);
		SaveStore.writeByte(ShootingScreen.costE);
		SaveStore.writeByte(ShootingScreen.costF);
		SaveStore.writeByte(ShootingScreen.level);
		SaveStore.writeByte(ShootingScreen.variant);
		SaveStore.writeByte(ShootingScreen.comboMax);
		SaveStore.writeByte(GameProgress.difficulty);
		SaveStore.writeByte(gameMode);
		for (int i = 0; i < GameScreen2.blankSlots.length; i++) {
			SaveStore.writeByte(GameScreen2.blankSlots[ i ]);
		}
		SaveStore.writeByte(endingFlag);
		SaveStore.close();
		GameScreen2.bag.store(0);
	}
	public void loadArchive() {
		SaveStore.openForRead("archive");
		archiveLoaded=true;
		for (int i = 0; i < equipment.length; i++) {
			equipment[ i ] = SaveStore.readByte();
		}
		autoFireState = SaveStore.readByte();
		ShootingScreen.variant = SaveStore.readByte();
		ShootingScreen.level = SaveStore.readByte();
		ShootingScreen.energy = SaveStore.readInt();
		ShootingScreen.energyCap = SaveStore.readInt();
		ShootingScreen.ammo = SaveStore.readInt();
		ShootingScreen.ammoCap = SaveStore.readInt();
		ShootingScreen.ammoCost = SaveStore.readInt();
		ShootingScreen.costG = SaveStore.readByte();
		savedX = SaveStore.readInt();
		savedY = SaveStore.readInt();
		screenState = SaveStore.readByte();
		sceneId = SaveStore.readByte();
		musicState = SaveStore.readByte();
		ScriptScreen.chapter = SaveStore.readByte();
		ShootingScreen.selectedIndex = SaveStore.readInt();
		for (int i = 0; i < upgrades.length; i++) {
			for (int h = 0; h < upgrades[ 0 ].length; h++) {
				upgrades[ i ][ h ] = SaveStore.readInt();
			}
		}
		sceneFlag = SaveStore.readByte();
		soundState = SaveStore.readByte();
		GameProgress.money = SaveStore.readInt();
		battleCount = SaveStore.readInt();
		GameProgress.experience = SaveStore.readInt();
		modeState = SaveStore.readByte();
		purchaseCount = SaveStore.readInt();
		purchaseTotal = SaveStore.readInt();
		GameProgress.playTime = SaveStore.readInt();
		bonusScore = SaveStore.readInt();
		GameProgress.highScore = SaveStore.readInt();
		for (int i=0; i<itemCodes.length; i++) {
			itemCodes[i]=SaveStore.readByte();
		}
		currentLevel = SaveStore.readByte();
		for (int i=0; i<achievementMarks.length; i++) {
			achievementMarks[i]=SaveStore.readByte();
		}
		for (int i=0; i<achievementUnlocked.length; i++) {
			achievementUnlocked[i]=SaveStore.readByte();
		}
		for (int i=0; i<quickItems.length; i++) {
			quickItems[i]=SaveStore.readInt();
		}
		for (int i=0; i<slotFlags.length; i++) {
			slotFlags[i]=SaveStore.readByte();
		}
		for (int i=0; i<unitTable.length; i++) {
			for (int h=0; h<unitTable[0].length; h++) {
				unitTable[i][h]=SaveStore.readInt();
			}
		}
		ShootingScreen.tryCount = SaveStore.readInt();
		ShootingScreen.extraLevel = SaveStore.readByte();
		ShootingScreen.energyRegenLevel = SaveStore.readByte();
		ShootingScreen.costE = SaveStore.readByte();
		ShootingScreen.costF = SaveStore.readByte();
		ShootingScreen.level = SaveStore.readByte();
		ShootingScreen.variant = SaveStore.readByte();
		ShootingScreen.comboMax = SaveStore.readByte();
		GameProgress.difficulty = SaveStore.readByte();
		gameMode = SaveStore.readByte();
		for (int i = 0; i < blankSlots.length; i++) {
			blankSlots[ i ] = SaveStore.readByte();
		}
		endingFlag = SaveStore.readByte();
		SaveStore.close();
		if (autoFireState==0) {
			ShootingScreen.energyRegenOn=true;
		} else {
			ShootingScreen.energyRegenOn=false;
		}
		if (musicState==0) {
			GameProgress.musicOn=true;
		} else {
			GameProgress.musicOn=false;
		}
		if (soundState==0) {
			confirmOpen=true;
		} else {
			confirmOpen=false;
		}
		for (int i = 0; i < GameCanvas.buffer.length; i++) {
			GameCanvas.buffer[ i ] = 0;
		}
		GameProgress.selectedItem = -1;
		GameProgress.selectedTarget = -1;
		GameProgress.busy = false;
		GameProgress.paused = false;
		GameProgress.keyUp = false;
		GameProgress.keyDown = false;
		GameProgress.keyLeft = false;
		GameProgress.keyRight = false;
		GameProgress.keyFire = false;
		GameProgress.keySoft = false;
		GameProgress.keyPressed = false;
		try {
			GameScreen2.bag.restore(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
		MainMenuScreen.fromArchive = false;
		MainMenuScreen.archivePending = false;
		ScriptScreen.pendingId=sceneId;
	}
	public int archiveSize() {
		int result = 0;
		result += (equipment.length * 1) + 1 + 1 + 1 + 4 + 4 + 4 + 4 + 4 + 4 + 1 + 4 + 4 + 1 + 1 + 1 + 1 + 4;
		result += upgrades.length * upgrades[ 0 ].length * 4;
		result += 1 + 1 + 33 + itemCodes.length + 8 + 1 + 20 + 2;
		result += unitTable.length*unitTable[0].length*4+
		12+1+blankSlots.length+1;
		return result;
	}
	public int shopSize() {
		int result = 0;
		result+=shopItems.length;
		return result;
	}
}
