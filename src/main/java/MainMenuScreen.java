/*
 * Runs the title and main-menu flow as a state machine keyed on sceneState. Each frame, onPaint
 * calls the draw method for the current state, and onKeyPressed sends keys to the matching
 * handler, which moves to another state or hands control to GameFlow. initScene must run before
 * painting: it loads string tables and the about text, resets shared game globals through
 * initGameData and loads every menu sprite. The first run also loads the splash sprite. The menu
 * shows three entries of a looping list, tracked by leftIndex, loadIndex and rightIndex. loadIndex
 * also serves as the splash frame counter, which is why drawLoading resets it to 0 before the menu
 * is reached.
 */
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Sprite;

public class MainMenuScreen
{
    GameFlow ui;
    /**
     * Maps a position in the rotating menu to the action code that handleMenuKey switches on; with
     * useChars set it is the identity list 0 to 6.
     */
    byte[] menuIndexes;
    final byte STATE_0;
    final byte STATE_1;
    final byte STATE_2;
    final byte STATE_3;
    final byte STATE_4;
    final byte STATE_5;
    final byte STATE_6;
    final byte STATE_7;
    final byte STATE_8;
    final byte STATE_9;
    final byte STATE_10;
    // current sub-screen of the title and menu flow
    private byte sceneState;
    private final byte SUB_0;
    private final byte SUB_1;
    private final byte SUB_2;
    private final byte SUB_3;
    private final byte SUB_4;
    private final byte SUB_5;
    private final byte SUB_6;
    private final byte SUB_7;
    private final byte SUB_8;
    private final byte SUB_9;
    private final byte SUB_10;
    private final byte SUB_11;
    private final byte SUB_12;
    private final byte SUB_13;
    private final byte SUB_20;
    private final byte SUB_21;
    /**
     * Static, so it outlives instances: only the first initScene in the process loads the splash
     * sprite, and later ones jump straight to the menu.
     */
    private static boolean firstRun;
    /**
     * Number of splash sprites loadTemplates fills; drawLoading advances until loadIndex reaches
     * it.
     */
    private byte loadCount;
    private byte[][] loadPalette;
    private Sprite[] loadedSprites;
    /**
     * Frames each splash sprite is held before drawLoading moves on; see drawLoading for the full
     * frame count.
     */
    private final byte loadFrameLimit;
    private int loadTimer;
    /**
     * Shared between the splash, where it counts shown sprites, and the menu, where it is the
     * centred entry that select acts on and that picks the iconIds sprite.
     */
    private byte loadIndex;
    GameScreen2 config;
    Displayable displayable;
    Sprite menuSprite;
    static boolean useChars;
    static boolean musicChoice;
    static ShowLogo logo;
    static boolean soundAnswered;
    static String aboutLine;
    static Sprite arrowSprite;
    short[][] copyrightTexts;
    short[][] helpTexts;
    Image backgroundImage;
    Sprite[] menuSprites;
    /**
     * Indexed by menu position, like leftIndex and rightIndex; only read as zero or non-zero.
     */
    byte[] frameFlags;
    /**
     * Sprite index into characterSprites for the centred entry, per menu position; for example
     * centre 3 gives iconIds[3] = 6, which is the sprite from "Mc6.dat".
     */
    byte[] iconIds;
    /**
     * Sprite index into characterSprites for the side entries. Values reach 17, the last of the 18
     * slots initGameData fills; for example, left position 6 draws characterSprites[17].
     */
    byte[] characterIds;
    Sprite[] characterSprites;
    Sprite coverSprite;
    Sprite titleSprite;
    Sprite[] borderSprites;
    /**
     * Static blink phase of the title; it keeps its value when a new MainMenuScreen is built.
     */
    static byte titleAnimStep;
    byte spareIndex;
    /**
     * Sideways offset of the arrows, cycling 1, 2, 0 because drawArrow advances it before drawing.
     */
    byte arrowPhase;
    /**
     * 1 while the rotate animation plays; handleMenuKey ignores left and right until
     * drawMenuButtons sets it back to 0.
     */
    byte buttonAnim;
    /**
     * Frame counter of the rotate animation, reset to 0 by each accepted left or right key.
     */
    byte animStep;
    byte pendingAction;
    /**
     * Menu position shown on the left. initGameData overwrites the constructor value with
     * lastIndex, so the start view is 6, 0, 1.
     */
    byte leftIndex;
    byte prevIndex;
    byte rightIndex;
    int counter;
    /**
     * Highest menu position; the three indexes wrap between 0 and this value.
     */
    byte lastIndex;
    static boolean flagThree;
    static boolean reloadSceneTable;
    static boolean archivePending;
    static boolean fromArchive;
    
    /**
     * Sets up the intro as the first screen (sceneState 4), and sets the initial menu positions
     * and lookup tables.
     */
    public MainMenuScreen() {
        this.STATE_0 = 0;
        this.STATE_1 = 1;
        this.STATE_2 = 2;
        this.STATE_3 = 3;
        this.STATE_4 = 4;
        this.STATE_5 = 5;
        this.STATE_6 = 6;
        this.STATE_7 = 7;
        this.STATE_8 = 8;
        this.STATE_9 = 9;
        this.STATE_10 = 10;
        this.sceneState = 4;
        this.SUB_0 = 0;
        this.SUB_1 = 1;
        this.SUB_2 = 2;
        this.SUB_3 = 3;
        this.SUB_4 = 4;
        this.SUB_5 = 5;
        this.SUB_6 = 6;
        this.SUB_7 = 7;
        this.SUB_8 = 8;
        this.SUB_9 = 9;
        this.SUB_10 = 10;
        this.SUB_11 = 11;
        this.SUB_12 = 12;
        this.SUB_13 = 13;
        this.SUB_20 = 20;
        this.SUB_21 = 21;
        this.loadCount = 0;
        this.loadFrameLimit = 45;
        this.loadTimer = 0;
        this.loadIndex = 0;
        this.frameFlags = new byte[] { 11, 12, 13, 14, 15, 17, 13, 14, 15, 16, 17 }; 
        this.iconIds = new byte[] { 0, 1, 0, 6, 7, 8, 10 }; 
        this.characterIds = new byte[] { 11, 12, 0, 13, 14, 15, 17 }; 
        this.spareIndex = 22;
        this.arrowPhase = 0;
        this.buttonAnim = 0;
        this.animStep = 0;
        this.pendingAction = 0;
        this.leftIndex = 5;
        this.prevIndex = 0;
        this.rightIndex = 1;
        this.counter = 0;
    }
    
    /**
     * Prepares the scene; GameFlow must call this before any paint, because the draw methods use
     * ui, the text tables and the sprites loaded here. Both branches call initGameData, so each
     * entry into this scene resets the shared progress, shop and shooting globals. When
     * GameData.loadState is 0, the first field of /about.dat becomes the about text, and
     * infoFields is dropped afterwards to free it. Music is set to the menu tune only if it is
     * already enabled. The firstRun branch keeps the intro state from the constructor; every later
     * entry opens on the menu (state 5).
     */
    protected void initScene(final GameFlow flow) {
        this.copyrightTexts = ImageDrawer.loadTable("/string/banq.str");
        this.helpTexts = ImageDrawer.loadTable("/string/gamen.str");
        this.ui = flow;
        this.config = new GameScreen2();
        if (GameData.loadState == 0) {
            GameData.loadStrings("/about.dat");
            MainMenuScreen.aboutLine = GameData.infoFields[0];
            GameData.infoFields = null;
        } else MainMenuScreen.aboutLine = GameData.infoText; // the SMS build's about text, built from /sms.dat
        if (MidiPlayer.musicEnabled) {
            MidiPlayer.midiResource = "xh/xh5.mid";
        }
        if (MainMenuScreen.firstRun) {
            this.initGameData();
            this.loadTemplates();
            MainMenuScreen.firstRun = false;
        }
        else {
            this.initGameData();
            this.sceneState = 5;
        }
    }
    
    /**
     * Drops the GameFlow reference; any draw or key handler that uses ui must not run after this.
     */
    protected void releaseUi() {
        this.ui = null;
    }
    
    /**
     * Allocates one splash slot and loads its sprite. If loading throws IOException, the trace is
     * printed and the slot stays null, which drawLoading would then try to draw. The palette rows
     * are three zero bytes each.
     */
    void loadTemplates() {
        this.loadCount = 1;
        this.loadedSprites = new Sprite[this.loadCount];
        try {
            this.loadedSprites[0] = Sprite.load("sphinx_1.dat");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.loadPalette = new byte[this.loadCount][3];
        for (int i = 0; i < this.loadPalette.length; ++i) {
            for (int j = 0; j < this.loadPalette[i].length; ++j) {
                this.loadPalette[i][j] = 0;
            }
        }
    }
    
    /**
     * Puts the shared game globals back to new-game values: saved scene and position become -1,
     * the unit table is rebuilt with 24 rows of 13 ints, the 12 achievement slots and all saved
     * codes become -1, and shop, upgrade and shooting stats get their start values. It then fills
     * the menu lists and loads the 18 "McN" sprites, the 3 border pieces, the cover, the title,
     * the 4 menu bar pieces and the arrow.
     */
    public void initGameData() {
        GameProgress.savedScene = -1;
        GameProgress.savedX = -1;
        GameProgress.savedY = -1;
        GameScreen2.unitTable = new int[][] { { 0, 0, 5, 12, 23, 65, 0, 0, 0, 0, -1, 1, 0 }, { 0, 0, 0, 4, 23, 97, 32, 191, 0, 1, 2, 0, 0 }, { 3, 0, 3, 7, 55, 81, 160, 255, 0, -1, -1, 0, 0 }, { 1, 0, 0, 48, 23, 129, 304, 271, 0, 3, -1, 0, 0 }, { 2, 0, 2, 22, 55, 145, 33, 255, 0, 4, -1, 0, 0 }, { 0, 0, 0, 14, 87, 129, 111, 31, 0, 5, -1, 0, 0 }, { 0, 0, 0, 17, 119, 113, 33, 1375, 0, 6, -1, 0, 0 }, { 3, 0, 3, 8, 119, 81, 448, 95, 0, -1, -1, 0, 0 }, { 0, 0, 0, 23, 151, 97, 41, 175, 0, 7, 8, 0, 0 }, { 0, 0, 0, 26, 183, 113, 29, 175, 0, 9, 10, 0, 0 }, { 1, 0, 0, 49, 216, 97, 32, 1519, 0, -1, -1, 0, 0 }, { 1, 0, 0, 50, 183, 145, 337, 271, 0, -1, -1, 0, 0 }, { 3, 0, 3, 21, 216, 161, 48, 255, 0, 11, 12, 0, 0 }, { 2, 0, 2, 29, 151, 161, 337, 271, 0, 13, -1, 0, 0 }, { 1, 0, 0, 51, 119, 177, 393, 143, 0, 14, -1, 0, 0 }, { 0, 0, 0, 30, 87, 193, 31, 719, 0, 15, 16, 0, 0 }, { 3, 0, 3, 54, 55, 177, 32, 255, 0, -1, -1, 0, 0 }, { 0, 0, 0, 36, 87, 225, 452, 1138, 0, 17, 18, 0, 0 }, { 3, 0, 3, 55, 55, 241, 688, 751, 0, -1, -1, 0, 0 }, { 1, 0, 0, 52, 103, 249, 721, 575, 0, 19, -1, 0, 0 }, { 0, 0, 0, 42, 135, 265, 175, 239, 0, 20, -1, 0, 0 }, { 1, 0, 0, 53, 167, 249, 320, 255, 0, 21, 22, 0, 0 }, { 1, 0, 0, 0, 167, 217, 0, 0, 0, -1, -1, 0, 0 }, { 2, 0, 2, 43, 199, 265, 63, 239, 0, -1, -1, 0, 0 } };
        ScriptScreen.eventCode = 0;
        GameProgress.savedFlag = 0;
        GameScreen2.purchaseCount = 0;
        GameScreen2.bonusScore = 0;
        GameProgress.savedMode = 0;
        GameScreen2.achievementMarks = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        GameScreen2.achievementUnlocked = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        GameScreen2.itemPurchaseCount = 0;
        GameScreen2.currentLevel = 0;
        ShootingScreen.selectedIndex = 0;
        // Only columns 1 to 4 of the first three upgrade rows are set; column 0 keeps whatever
        // GameScreen2 gives it.
        this.config.upgrades[0][1] = 300;
        this.config.upgrades[0][2] = 340;
        this.config.upgrades[0][3] = 2000;
        this.config.upgrades[0][4] = 0;
        this.config.upgrades[1][1] = 200;
        this.config.upgrades[1][2] = 220;
        this.config.upgrades[1][3] = 1000;
        this.config.upgrades[1][4] = 0;
        this.config.upgrades[2][1] = 25;
        this.config.upgrades[2][2] = 30;
        this.config.upgrades[2][3] = 5000;
        this.config.upgrades[2][4] = 0;
        ShootingScreen.energy = 300;
        ShootingScreen.energyCap = 300;
        ShootingScreen.ammo = 200;
        ShootingScreen.ammoCap = 200;
        ShootingScreen.ammoCost = 25;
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
        GameProgress.savedVersion = 1;
        for (int i = 0; i < GameProgress.savedCodes.length; ++i) {
            GameProgress.savedCodes[i] = -1;
        }

        this.characterSprites = new Sprite[18];
        this.borderSprites = new Sprite[3];
        MainMenuScreen.useChars = true;
        if (MainMenuScreen.useChars) {
            this.menuIndexes = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
        }
        else {
            this.menuIndexes = new byte[] { 0, 1, 3, 4, 5, 6 };
        }
        // With 7 entries, lastIndex and leftIndex both become 6, so the centre (0) has the last
        // entry on its left and entry 1 on its right.
        if (MainMenuScreen.useChars) {
            this.leftIndex = (byte)(this.menuIndexes.length - 1);
            this.lastIndex = (byte)(this.menuIndexes.length - 1);
        }
        for (int j = 0; j < this.characterSprites.length; ++j) {
            // The file number equals the slot, so characterIds and iconIds values name files
            // directly: id 13 is "Mc13.dat".
            this.characterSprites[j] = MidiPlayer.tryLoad(new StringBuffer().append("Mc").append(j).append(".dat").toString());
        }
        for (int k = 0; k < this.borderSprites.length; ++k) {
            this.borderSprites[k] = MidiPlayer.tryLoad(new StringBuffer().append("cover").append(k).append(".dat").toString());
        }
        this.coverSprite = MidiPlayer.tryLoad("cover.dat");
        this.titleSprite = MidiPlayer.tryLoad("Ts.dat");
        this.menuSprites = new Sprite[4];
        for (int l = 0; l < this.menuSprites.length; ++l) {
            this.menuSprites[l] = MidiPlayer.tryLoad(new StringBuffer().append("menu").append(l).append(".dat").toString());
        }
        try {
            // Any exception here is ignored, leaving arrowSprite with the value it held before.
            MainMenuScreen.arrowSprite = Sprite.load("arrow.dat");
        }
        catch (Exception ex) {}
    }
    
    // fills the screen and frames it with tiled, mirrored border sprites
    public void drawBackground(final Graphics2 g) {
        // Draws corners with borderSprites[1], horizontal edges with borderSprites[0] and vertical
        // edges with borderSprites[2]. Right-hand pieces use transform 2, bottom pieces use
        // transform 1 and the bottom-right corner uses transform 3.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(56, 101, 117);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawSprite(this.borderSprites[1], 0, 0, 0);
        // The tile count uses integer division, so any remainder is left as the fill colour. For
        // example, a 240 px screen with 16 px corners and 20 px edges gives (240 - 32) / 20 = 10
        // tiles, leaving 8 px uncovered.
        for (int i = 0; i < (GameState.screenWidth - this.borderSprites[1].getWidth() * 2) / this.borderSprites[0].getWidth(); ++i) {
            g.drawSprite(this.borderSprites[0], this.borderSprites[1].getWidth() + i * this.borderSprites[0].getWidth(), 0, 0);
            g.drawImageTransformed(this.borderSprites[0], this.borderSprites[1].getWidth() + i * this.borderSprites[0].getWidth(), GameState.screenHeight - this.borderSprites[0].getHeight(), 0, 1);
        }
        g.drawImageTransformed(this.borderSprites[1], GameState.screenWidth - this.borderSprites[1].getWidth(), 0, 0, 2);
        // Side tiles are counted and spaced by the height of borderSprites[0], not of
        // borderSprites[2], so the two sprites need equal heights to sit edge to edge.
        for (int j = 0; j < (GameState.screenHeight - this.borderSprites[1].getHeight() * 2) / this.borderSprites[0].getHeight(); ++j) {
            g.drawSprite(this.borderSprites[2], 0, this.borderSprites[1].getHeight() + j * this.borderSprites[0].getHeight(), 0);
            g.drawImageTransformed(this.borderSprites[2], GameState.screenWidth - this.borderSprites[2].getWidth(), this.borderSprites[1].getHeight() + j * this.borderSprites[0].getHeight(), 0, 2);
        }
        g.drawImageTransformed(this.borderSprites[1], 0, GameState.screenHeight - this.borderSprites[1].getHeight(), 0, 1);
        g.drawImageTransformed(this.borderSprites[1], GameState.screenWidth - this.borderSprites[1].getWidth(), GameState.screenHeight - this.borderSprites[1].getHeight(), 0, 3);
    }
    
    /**
     * Drops the splash sprites, palette, background image and GameData.titleImage so they can be
     * reclaimed. The image fields are cleared only inside the loadedSprites block, so they stay
     * set if loadedSprites is already null.
     */
    void unloadImages() {
        if (this.loadedSprites != null) {
            for (int i = 0; i < this.loadedSprites.length; ++i) {
                if (this.loadedSprites[i] != null) {
                    this.loadedSprites[i] = null;
                }
            }
            if (this.backgroundImage != null) {
                this.backgroundImage = null;
                GameData.titleImage = null;
            }
            this.loadedSprites = null;
        }
        if (this.loadPalette != null) {
            for (int j = 0; j < this.loadPalette.length; ++j) {
                if (this.loadPalette[j] != null) {
                    this.loadPalette[j] = null;
                }
            }
            this.loadPalette = null;
        }
    }
    
    /**
     * Holds each splash sprite for a number of frames, then moves on. With loadCount 1, the sprite
     * is drawn for 46 frames: the timer counts 0 to 45, and the next frame advances loadIndex. The
     * 47th frame draws nothing, resets loadIndex to 0 for the menu, frees the images and goes to
     * the sound prompt (state 2).
     */
    private void drawLoading(final Graphics2 g, final Graphics graphics) {
        if (this.loadIndex < this.loadCount) {
            if (this.loadIndex == 0) {
                g.clearScreen(255, 255, 255);
                g.drawSprite(this.loadedSprites[0], GameState.halfWidth, GameState.halfHeight, 3);
            }
            else {
                g.clearScreen(255, 255, 255);
                g.drawSprite(this.loadedSprites[0], GameState.halfWidth, GameState.halfHeight, 3);
            }
        }
        if (this.loadIndex >= this.loadCount) {
            this.loadTimer = 0;
            this.loadIndex = 0;
            this.unloadImages();
            this.sceneState = 2;
        }
        else if (this.loadTimer < this.loadFrameLimit) {
            ++this.loadTimer;
        }
        else if (this.loadIndex < this.loadCount) {
            this.loadTimer = 0;
            ++this.loadIndex;
        }
    }
    
    /**
     * Ends the current splash sprite early; the next drawLoading call then either shows the next
     * sprite or finishes.
     */
    private void skipLoadFrame(final int keyCode) {
        this.loadTimer = 0;
        ++this.loadIndex;
    }
    
    private void drawCredits(final Graphics2 g) {
        g.clearScreen(0, 0, 0);
        g.setColor(255, 255, 255);
        g.drawString("\u7248\u6743\u4fe1\u606f", GameState.halfWidth, 10, 17);
        GameCanvas.textPanel.setText(this.copyrightTexts[0], 200, 200, false, 0);
        GameCanvas.textPanel.draw(g, 20, 50);
        this.ui.drawPair(g, GameFlow.ITEM_CONFIRM, GameFlow.ITEM_EXIT, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    /**
     * Key 12 clears the panel and starts the splash (state 0); key 13 leaves the application
     * through GameFlow.
     */
    private void handleCreditsKey(final int keyCode) {
        if (keyCode == 12) {
            GameCanvas.textPanel.clear();
            this.sceneState = 0;
        }
        else if (keyCode == 13) {
            this.ui.quit();
        }
    }
    
    private void drawSoundPrompt(final Graphics2 g) {
        g.clearScreen(0, 0, 0);
        g.setColor(255, 255, 255);
        g.drawSprite(this.menuSprite, GameState.screenWidth / 2, GameState.screenHeight / 2, 3);
        this.ui.drawPair(g, GameFlow.ITEM_YES, GameFlow.ITEM_NO, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    /**
     * Both keys lead to the menu. Only key 12 changes anything, turning music on and selecting the
     * menu tune; key 13 leaves the music setting as it was.
     */
    private void handleSoundPromptKey(final int keyCode) {
        if (keyCode == 12) {
            MidiPlayer.musicEnabled = true;
            MidiPlayer.midiResource = "xh/xh5.mid";
            this.sceneState = 5;
        }
        else if (keyCode == 13) {
            this.sceneState = 5;
        }
    }
    
    /**
     * Any key from state 3 returns to the intro.
     */
    private void handleBackKey(final int keyCode) {
        this.sceneState = 4;
    }
    
    /**
     * titleAnimStep steps by 2 through 0, 2, 4, 6, 8, 10 and then wraps: 10 + 2 = 12 is over 10,
     * so it resets to 0. The title is drawn only at 0, 2 and 4, so it shows for three frames and
     * hides for three.
     */
    private void drawIntroAnim(final Graphics2 g) {
        g.drawSprite(this.coverSprite, 0, 0, 0);
        if (this.titleAnimStep < 5) {
            g.drawSprite(this.titleSprite, GameState.screenWidth / 2, GameState.screenHeight - 20, 17);
        }
        else if (this.titleAnimStep > 5 && this.titleAnimStep < 10) {}
        this.titleAnimStep += 2;
        if (this.titleAnimStep > 10) {
            this.titleAnimStep = 0;
        }
    }
    
    /**
     * Any key on the intro opens the main menu.
     */
    private void handleIntroKey(final int keyCode) {
        this.sceneState = 5;
    }
    
    private void drawMainMenu(final Graphics2 g) {
        g.clearScreen(0, 0, 0);
        g.setColor(255, 255, 255);
        g.drawSprite(this.coverSprite, 0, 0, 0);
        this.drawMenuButtons(g);
    }
    
    // two mirrored arrow pairs around the selection, bobbing sideways each frame
    public void drawArrow(final Graphics2 g, final int x, final int y, final int gap) {
        // Advancing before drawing means the first frame already uses offset 1.
        if (this.arrowPhase < 2) {
            ++this.arrowPhase;
        }
        else {
            this.arrowPhase = 0;
        }
        // The right pair sits gap pixels to the right of x and the left pair sits at x. Each
        // pair's lower sprite is drawn one arrow height below, flipped with transform 1 or 3. The
        // phase pushes the pairs apart by up to 2 px.
        g.drawSprite(MainMenuScreen.arrowSprite, x + gap + this.arrowPhase, y, 0);
        g.drawImageTransformed(MainMenuScreen.arrowSprite, x + gap + this.arrowPhase, y + MainMenuScreen.arrowSprite.getHeight(), 0, 1);
        g.drawImageTransformed(MainMenuScreen.arrowSprite, x - this.arrowPhase, y, 0, 2);
        g.drawImageTransformed(MainMenuScreen.arrowSprite, x - this.arrowPhase, y + MainMenuScreen.arrowSprite.getHeight(), 0, 3);
    }
    
    /**
     * Draws the three bars and then the three entries. The centre bar is 20 px higher and uses
     * frames 0 and 1 when idle. During a rotation (buttonAnim 1), animStep counts frames. Frames 0
     * and 1 show four bars at shifted positions. Frames 2 to 6 show three bars, all in frames 2
     * and 3. Frame 6 ends the animation, so a rotation lasts 7 frames.
     */
    public void drawMenuButtons(final Graphics2 g) {
        final int baseX = GameState.screenWidth / 2 - 40;
        final int baseY = GameState.screenHeight - 80;
        if (this.buttonAnim == 0) {
            drawMenuBar(g, baseX - 60, baseY + 20, 2, 3);
            drawMenuBar(g, baseX + 60, baseY + 20, 2, 3);
            drawMenuBar(g, baseX, baseY, 0, 1);
        }
        else if (this.buttonAnim == 1) {
            if (this.animStep >= 4) {
                drawMenuBar(g, baseX - 60, baseY + 20, 2, 3);
                drawMenuBar(g, baseX + 60, baseY + 20, 2, 3);
                drawMenuBar(g, baseX, baseY, 2, 3);
                if (this.animStep == 6) {
                    this.buttonAnim = 0;
                }
            }
            if (this.animStep < 2) {
                drawMenuBar(g, GameState.screenWidth / 2 - 100, baseY + 40, 2, 3);
                drawMenuBar(g, GameState.screenWidth / 2 + 20, baseY + 40, 2, 3);
                drawMenuBar(g, GameState.screenWidth / 2 - 80, baseY + 20, 2, 3);
                drawMenuBar(g, GameState.screenWidth / 2, baseY + 20, 2, 3);
            }
            else if (this.animStep < 4) {
                drawMenuBar(g, baseX - 60, baseY + 20, 2, 3);
                drawMenuBar(g, baseX + 60, baseY + 20, 2, 3);
                drawMenuBar(g, baseX, baseY, 2, 3);
            }
            ++this.animStep;
        }
        // Entry 2 is drawn as the four-icon strip from drawMenuIcons instead of a character
        // sprite. The other entries use characterIds on the sides and iconIds in the centre.
        for (int i = 0; i < 3; ++i) {
            if (i == this.loadIndex) {
                g.setColor(255, 0, 0);
            }
            else {
                g.setColor(255, 255, 0);
            }
            if (MainMenuScreen.useChars) {
                if (this.leftIndex == 2) {
                    this.drawMenuIcons(g, baseX - 43, baseY + 30);
                }
                else if (this.frameFlags[this.leftIndex] != 0) {
                    g.drawSprite(this.characterSprites[this.characterIds[this.leftIndex]], baseX - 20, baseY + 30, 17);
                }
                else {
                    g.drawSprite(this.characterSprites[this.characterIds[this.leftIndex]], baseX - 20, baseY + 30, 17);
                }
            }
            else if (this.frameFlags[this.leftIndex] != 0) {
                g.drawSprite(this.characterSprites[this.characterIds[this.leftIndex]], baseX - 20, baseY + 30, 17);
            }
            else {
                g.drawSprite(this.characterSprites[this.characterIds[this.leftIndex]], baseX - 20, baseY + 30, 17);
            }
            if (MainMenuScreen.useChars) {
                if (this.loadIndex == 2) {
                    this.drawMenuIcons(g, baseX + 17, baseY + 10);
                }
                else {
                    g.drawSprite(this.characterSprites[this.iconIds[this.loadIndex]], baseX + 40, baseY + 10, 17);
                }
            }
            else {
                g.drawSprite(this.characterSprites[this.iconIds[this.loadIndex]], baseX + 40, baseY + 10, 17);
            }
            if (MainMenuScreen.useChars) {
                if (this.rightIndex == 2) {
                    this.drawMenuIcons(g, baseX + 77, baseY + 30);
                }
                else if (this.frameFlags[this.rightIndex] != 0) {
                    g.drawSprite(this.characterSprites[this.characterIds[this.rightIndex]], baseX + 100, baseY + 30, 17);
                }
                else {
                    g.drawSprite(this.characterSprites[this.characterIds[this.rightIndex]], baseX + 100, baseY + 30, 17);
                }
            }
            else if (this.frameFlags[this.rightIndex] != 0) {
                g.drawSprite(this.characterSprites[this.characterIds[this.rightIndex]], baseX + 100, baseY + 30, 17);
            }
            else {
                g.drawSprite(this.characterSprites[this.characterIds[this.rightIndex]], baseX + 100, baseY + 30, 17);
            }
        }
        // x = baseX - 2 with gap 73 brackets the centre entry, which is drawn at baseX + 40.
        this.drawArrow(g, baseX - 2, baseY + 10, 73);
    }
    
    // a bar built from an end piece, three middle pieces and a mirrored end piece
    public void drawMenuBar(final Graphics2 g, final int x, final int y, final int capFrame, final int midFrame) {
        g.drawSprite(this.menuSprites[capFrame], x, y, 0);
        g.drawSprite(this.menuSprites[midFrame], x + 16, y, 0);
        g.drawSprite(this.menuSprites[midFrame], x + 32, y, 0);
        g.drawSprite(this.menuSprites[midFrame], x + 48, y, 0);
        g.drawImageTransformed(this.menuSprites[capFrame], x + 64, y, 0, 2);
    }
    
    /**
     * Draws sheet frames 63 to 66 in a row, 15 px apart, from the GameFlow UI sheet.
     */
    public void drawMenuIcons(final Graphics2 g, final int x, final int y) {
        g.drawFrame(this.ui.uiData.getSheet(), 63, x, y, 17);
        g.drawFrame(this.ui.uiData.getSheet(), 64, x + 15, y, 17);
        g.drawFrame(this.ui.uiData.getSheet(), 65, x + 30, y, 17);
        g.drawFrame(this.ui.uiData.getSheet(), 66, x + 45, y, 17);
    }
    
    // left/right rotate the three visible entries, select runs the centred one
    private void handleMenuKey(final int keyCode) {
        // Codes 2 and 16 step all three positions down by one, wrapping 0 to lastIndex. For
        // example, the view 6, 0, 1 becomes 5, 6, 0. Presses during an animation are dropped, not
        // queued.
        if (keyCode == 2 || keyCode == 16) {
            if (this.buttonAnim != 1) {
                this.animStep = 0;
                if (this.leftIndex == 0) {
                    this.leftIndex = this.lastIndex;
                }
                else {
                    --this.leftIndex;
                }
                if (this.loadIndex == 0) {
                    this.loadIndex = this.lastIndex;
                }
                else {
                    --this.loadIndex;
                }
                if (this.rightIndex == 0) {
                    this.rightIndex = this.lastIndex;
                }
                else {
                    --this.rightIndex;
                }
                this.buttonAnim = 1;
            }
        }
        else if (keyCode == 3 || keyCode == 17) {
            // Codes 3 and 17 step all three positions up by one, wrapping lastIndex to 0. For
            // example, the view 6, 0, 1 becomes 0, 1, 2.
            if (this.buttonAnim != 1) {
                this.animStep = 0;
                if (this.leftIndex == this.lastIndex) {
                    this.leftIndex = 0;
                }
                else {
                    ++this.leftIndex;
                }
                if (this.loadIndex == this.lastIndex) {
                    this.loadIndex = 0;
                }
                else {
                    ++this.loadIndex;
                }
                if (this.rightIndex == this.lastIndex) {
                    this.rightIndex = 0;
                }
                else {
                    ++this.rightIndex;
                }
                this.buttonAnim = 1;
            }
        }
        else if (keyCode == 12 || keyCode == 18 || keyCode == 4) {
            switch (this.menuIndexes[this.loadIndex]) {
                case 0: {
                    // With a save present, a new game needs the start-game confirmation (state
                    // 12); without one, GameFlow resumes at once.
                    if (GameScreen2.hasSave) {
                        this.sceneState = 12;
                        break;
                    }
                    this.ui.resume();
                    break;
                }
                case 1: {
                    this.sceneState = 10;
                    break;
                }
                case 2: {
                    this.sceneState = 9;
                    break;
                }
                case 3: {
                    GameCanvas.textPanel.clear();
                    // Help text is prepared here, not in drawHelp, so its paging survives across
                    // frames while state 7 is shown.
                    GameCanvas.textPanel.setText(this.ui.stringTable[0], 200, 265, false, 0);
                    this.sceneState = 7;
                    break;
                }
                case 4: {
                    this.sceneState = 6;
                    break;
                }
                case 5: {
                    // The about page is laid out 30 px smaller than the screen in each direction,
                    // and drawAbout draws it from (15, 40).
                    GameData.cache.openPage(MainMenuScreen.aboutLine, GameState.screenWidth - 30, GameState.screenHeight - 30, false, 0);
                    this.sceneState = 8;
                    break;
                }
                case 6: {
                    this.sceneState = 11;
                    break;
                }
                case 7: {
                    this.ui.host.midlet.requestUrl(this.ui.host.midlet.getAppProperty("QQGameUrl"));
                    this.ui.quit();
                    break;
                }
                case 10: {
                    this.sceneState = 21;
                    break;
                }
            }
        }
    }
    
    /**
     * Key 12 flips the music flag, and turning it on also reselects the menu tune. Key 13 returns
     * to the menu.
     */
    private void handleSoundKey(final int keyCode) {
        if (keyCode == 12) {
            if (MidiPlayer.musicEnabled) {
                MidiPlayer.musicEnabled = false;
            }
            else {
                MidiPlayer.musicEnabled = true;
                MidiPlayer.midiResource = "xh/xh5.mid";
            }
        }
        else if (keyCode == 13) {
            this.sceneState = 5;
        }
    }
    
    /**
     * The page counter appears only when the text spans more than one page, drawn as "page /
     * pages" near the bottom.
     */
    private void drawHelp(final Graphics2 g) {
        this.drawBackground(g);
        g.setColor(255, 255, 255);
        g.drawString("\u5e2e\u52a9", GameState.halfWidth, 10, 17);
        g.setColor(255, 255, 255);
        GameCanvas.textPanel.draw(g, 20, 30);
        if (GameCanvas.textPanel.getPages() > 1) {
            g.drawString(new StringBuffer().append(GameCanvas.textPanel.getPage()).append(" / ").append(GameCanvas.textPanel.getPages()).toString(), GameState.screenWidth / 2, GameState.screenHeight - 25, 17);
        }
        this.ui.drawPair(g, GameFlow.NONE, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    /**
     * Previous and next are guarded by hasPrev and hasNext, so presses at the first or last page
     * do nothing. The panel is not cleared on key 13, so the help text stays until something else
     * replaces it.
     */
    private void handleHelpKey(final int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (GameCanvas.textPanel.hasPrev()) {
                GameCanvas.textPanel.prev();
            }
        }
        else if (keyCode == 15 || keyCode == 1) {
            if (GameCanvas.textPanel.hasNext()) {
                GameCanvas.textPanel.next();
            }
        }
        else if (keyCode == 13) {
            this.sceneState = 5;
        }
    }
    
    /**
     * Draws through GameCanvas.graphics, not the Graphics2 passed in.
     */
    private void drawVisitChannel(final Graphics2 g) {
        ShowLogo.drawVisitExit(GameCanvas.graphics);
    }
    
    /**
     * A result of 0 from the shared dialog returns to the menu; any other result keeps this
     * screen.
     */
    private void handleVisitChannelKey(final int keyCode) {
        if (ShowLogo.handleVisitExitKey(keyCode, 12, 13, 18, 4, this.ui.host.midlet) == 0) {
            this.sceneState = 5;
        }
    }
    
    /**
     * Draws the paged about text that handleMenuKey opened in GameData.cache.
     */
    private void drawAbout(final Graphics2 g) {
        this.drawBackground(g);
        g.setColor(255, 255, 255);
        g.drawString("\u5173\u4e8e", GameState.halfWidth, 10, 17);
        GameData.cache.draw(g, 15, 40);
        if (GameData.cache.getPages() > 1) {
            g.drawString(new StringBuffer().append(GameData.cache.getPage()).append(" / ").append(GameData.cache.getPages()).toString(), GameState.halfWidth, GameState.screenHeight - 30, 17);
        }
        this.ui.drawPair(g, GameFlow.NONE, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    /**
     * Key 12 is deliberately inert here. Key 13 returns to the menu and clears the cache so the
     * page can be reopened fresh.
     */
    private void handleAboutKey(final int keyCode) {
        if (keyCode == 12) {}
        else if (keyCode == 13) {
            this.sceneState = 5;
            GameData.cache.clear();
        }
        else if (keyCode == 14 || keyCode == 0 || keyCode == 16 || keyCode == 2) {
            GameData.cache.prev();
        }
        else if (keyCode == 15 || keyCode == 1 || keyCode == 17 || keyCode == 3) {
            GameData.cache.next();
        }
    }
    
    /**
     * Shows one of two labels depending on MidiPlayer.musicEnabled, so it reflects each change
     * made by handleSoundKey on the next frame.
     */
    private void drawSoundMenuItems(final Graphics2 g) {
        this.drawBackground(g);
        g.setColor(255, 255, 255);
        if (MidiPlayer.musicEnabled) {
            g.drawString("\u97f3\u4e50\uff1a\u5f00", GameState.screenWidth / 2 - 30, GameState.screenHeight / 2, 0);
        }
        else {
            g.drawString("\u97f3\u4e50\uff1a\u5173", GameState.screenWidth / 2 - 30, GameState.screenHeight / 2, 0);
        }
        this.ui.drawPair(g, GameFlow.ITEM_CHANGE, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    /**
     * Confirming clears fromArchive, so the game resumes as a new game, not a loaded one.
     */
    private void handleStartGameKey(final int keyCode) {
        if (keyCode == 12) {
            MainMenuScreen.fromArchive = false;
            this.ui.resume();
        }
        else if (keyCode == 13) {
            this.sceneState = 5;
        }
    }
    
    private void drawNothing(final Graphics2 g) {
    }
    
    private void handleNothingKey(final int keyCode) {
    }
    
    /**
     * The confirm item appears only when a save exists, matching handleArchiveKey, which ignores
     * key 12 without one.
     */
    private void drawArchive(final Graphics2 g) {
        this.drawBackground(g);
        g.setColor(255, 255, 255);
        if (GameScreen2.hasSave) {
            g.drawString("\u8bfb\u53d6\u5b58\u6863", GameState.halfWidth, GameState.screenHeight / 2 - 10, 17);
            this.ui.drawPair(g, GameFlow.ITEM_CONFIRM, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
        }
        else {
            g.drawString("\u65e0\u5b58\u6863", GameState.halfWidth, GameState.screenHeight / 2 - 10, 17);
            this.ui.drawPair(g, GameFlow.NONE, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
        }
    }
    
    /**
     * Loading sets the three static flags, which other code reads after GameFlow switches to its
     * main state. They are set before setState so they are in place when that state starts.
     */
    private void handleArchiveKey(final int keyCode) {
        if (keyCode == 12 && GameScreen2.hasSave) {
            MainMenuScreen.fromArchive = true;
            MainMenuScreen.reloadSceneTable = true;
            GameCanvas.textPanel.clear();
            MainMenuScreen.archivePending = true;
            this.ui.setState(GameFlow.STATE_MAIN);
        }
        // A separate if, not an else-if, but key 12 and key 13 never overlap.
        if (keyCode == 13) {
            this.sceneState = 5;
        }
    }
    
    private void drawExitConfirm(final Graphics2 g) {
        ShowLogo.drawExitDialog(GameCanvas.graphics);
    }
    
    /**
     * A result of 0 from the exit dialog returns to the menu; other results leave this screen in
     * control.
     */
    private void handleExitConfirmKey(final int keyCode) {
        if (ShowLogo.handleExitKey(keyCode, 12, 13, 18, 4, this.ui.host.midlet) == 0) {
            this.sceneState = 5;
        }
    }
    
    private void drawStartGame(final Graphics2 g) {
        this.drawBackground(g);
        g.setColor(255, 255, 255);
        g.drawString("\u5f00\u59cb\u6e38\u620f", GameState.halfWidth, 10, 17);
        // Centres the text assuming 15 px per glyph. For example, 8 glyphs on a 240 px screen
        // start at 120 - 8 * 15 / 2 = 60.
        ImageDrawer.drawText(g, this.helpTexts[2], GameState.screenWidth / 2 - this.helpTexts[2].length * 15 / 2, GameState.screenHeight / 2, 0);
        this.ui.drawPair(g, GameFlow.ITEM_CONFIRM, GameFlow.ITEM_BACK, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
    
    static {
        // Static defaults: a fresh process starts with firstRun set and all archive flags clear.
        MainMenuScreen.firstRun = true;
        MainMenuScreen.useChars = false;
        MainMenuScreen.musicChoice = false;
        MainMenuScreen.soundAnswered = false;
        MainMenuScreen.aboutLine = "";
        MainMenuScreen.titleAnimStep = 0;
        MainMenuScreen.flagThree = false;
        MainMenuScreen.reloadSceneTable = false;
        MainMenuScreen.archivePending = false;
        MainMenuScreen.fromArchive = false;
    }
    
    /**
     * A sceneState with no case here draws nothing for that frame.
     */
    protected void onPaint(final Graphics2 g, final Graphics graphics) {
        switch (this.sceneState) {
            case 0: {
                this.drawLoading(g, graphics);
                break;
            }
            case 1: {
                this.drawCredits(g);
                break;
            }
            case 2: {
                this.drawSoundPrompt(g);
                break;
            }
            case 3: {
                this.drawEmpty(g);
                break;
            }
            case 4: {
                this.drawIntroAnim(g);
                break;
            }
            case 5: {
                this.drawMainMenu(g);
                break;
            }
            case 6: {
                this.drawSoundMenuItems(g);
                break;
            }
            case 7: {
                this.drawHelp(g);
                break;
            }
            case 8: {
                this.drawAbout(g);
                break;
            }
            case 9: {
                this.drawVisitChannel(g);
                break;
            }
            case 10: {
                this.drawArchive(g);
                break;
            }
            case 11: {
                this.drawExitConfirm(g);
                break;
            }
            case 12: {
                this.drawStartGame(g);
                break;
            }
            case 13: {
                this.drawNothing(g);
                break;
            }
        }
    }
    
    /**
     * There is no case 0, so keys are ignored while the splash is playing.
     */
    protected void onKeyPressed(final int keyCode) {
        switch (this.sceneState) {
            case 1: {
                this.handleCreditsKey(keyCode);
                break;
            }
            case 2: {
                this.handleSoundPromptKey(keyCode);
                break;
            }
            case 3: {
                this.handleBackKey(keyCode);
                break;
            }
            case 4: {
                this.handleIntroKey(keyCode);
                break;
            }
            case 5: {
                this.handleMenuKey(keyCode);
                break;
            }
            case 6: {
                this.handleSoundKey(keyCode);
                break;
            }
            case 7: {
                this.handleHelpKey(keyCode);
                break;
            }
            case 8: {
                this.handleAboutKey(keyCode);
                break;
            }
            case 9: {
                this.handleVisitChannelKey(keyCode);
                break;
            }
            case 10: {
                this.handleArchiveKey(keyCode);
                break;
            }
            case 11: {
                this.handleExitConfirmKey(keyCode);
                break;
            }
            case 12: {
                this.handleStartGameKey(keyCode);
                break;
            }
            case 13: {
                this.handleNothingKey(keyCode);
                break;
            }
        }
    }
    
    private void drawEmpty(final Graphics2 g) {
    }
}
