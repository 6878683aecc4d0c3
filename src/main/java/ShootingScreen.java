/*
 * Runs the player side of a battle screen on the shared tile grid. spawnPlayer places the player
 * piece on layer 2, and every other method finds it through GameState.playerLayer and
 * GameState.playerSlot. The three key handlers turn presses, holds and releases into direction and
 * mode changes on that piece, spending ammo for actions and setting flags that update() acts on
 * each frame. update() keeps the horizontal speed, runs scripts and collision, counts cooldowns,
 * refills ammo and energy, advances the volley of falling shots, and sets gameOver once energy
 * reaches zero. Nearly all gameplay values are static, so every instance and the static
 * drawGameOverBox share them.
 */
import javax.microedition.lcdui.Image;
import app.battle.GameState;
import app.battle.TileCollider;
import app.battle.TileMap;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;

/**
 * The constructor never touches the static fields, so creating a new instance keeps the energy,
 * ammo, costs and flags left by earlier play; only the few instance fields start fresh.
 */
public class ShootingScreen
{
    GameProgress progress;
    Image images[];
    MainMenuScreen options;
    /**
     * Horizontal speed steer() stores in airDx: key 2 gives -10 and key 3 gives +10 while the
     * player is in direction 5, 6 or 8.
     */
    byte step = 10;

    /**
     * update() sets gameOver only while phase is 0 and moves phase to 1 at the same moment, so the
     * first time energy runs out is the only one that raises gameOver.
     */
    static byte phase = 0;
    /**
     * Set by key 5 after the volley cost is paid, cleared by updateShooting after ten pairs of
     * shots or by key 5 when a slot is selected.
     */
    static boolean shooting = false;
    /**
     * Number of shot pairs spawned so far in the current volley, 0 to 10; it also chooses the x
     * offset and the shotIds index of each pair.
     */
    static byte shotIndex = 0;
    /**
     * Counts frames between pairs; a pair spawns on every sixth updateShooting call.
     */
    byte shotTick = 0;

    /**
     * updateShooting stores left-edge shots at shotIndex (0 to 9) and the mirrored right-edge
     * shots at shotIndex + 10 (10 to 19).
     */
    static int[] shotIds = new int[]    {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1
    };

    /**
     * Grid slots returned by addPiece for the most recent left and mirrored shot; the same values
     * also go into shotIds.
     */
    int shotId = -1;
    int mirrorShotId = -1;
    /**
     * Frame counters for the energy and ammo refills in update(); each refill fires when its
     * counter has reached 75, then restarts at 0.
     */
    byte energyRegenTicks = 0;
    byte ammoRegenTicks = 0;
    /**
     * When false, update() skips the matching refill entirely, including its clamp to the cap.
     */
    static boolean energyRegenOn = true;
    static boolean ammoRegenOn = true;
    byte[][] codes = new byte[][] {
            new byte[0],
            new byte[0]
    };
    /**
     * drawGameOverBox draws nothing while this is false; update() sets it when energy drops to
     * zero or below.
     */
    static boolean gameOver = false;
    /**
     * Row of the game-over box that the side arrows bracket; each row is 23 pixels below the
     * previous one.
     */
    static byte selector = 0;
    /**
     * 0 puts the untransformed arrow sprites on the left edge of the row, any other value swaps
     * them to the right edge.
     */
    static byte mirrorSide = 0;

    static boolean flagDo = false;
    static boolean mechanismStarted = false;
    static boolean flagG = false;
    static boolean specialUsed = false;
    /**
     * tickBlink's frame counter, running 1 to 40 and wrapping to 0 at 40.
     */
    static byte blinkTicks = 0;
    /**
     * Mode of the aim marker, copied when the fire key is released; reset to 0 when a new marker
     * is placed by a press or when no marker exists.
     */
    static byte pendingAngle = 0;
    /**
     * True from the moment an aim marker is placed until the fire key is released in direction 11;
     * handleKeyRelease fires only while it is set.
     */
    static boolean awaitingShot = false;
    static boolean shotReleased = false;
    /**
     * Layer 4 slot of the aim marker, or -1 when there is none; while it is not -1 the left and
     * right keys do not turn the player in direction 11.
     */
    static int shotTarget = -1;
    byte nullCounter = 0;
    boolean flagR = false;

    /**
     * Horizontal speed kept across frames: update() saves the player's dx here while the direction
     * is not 5, 6 or 8 and writes it back while it is, so the player holds its speed in those
     * directions unless steer or a direction-6 release changes it.
     */
    static byte airDx;

    /**
     * While true, handleKey, handleKeyRelease and handleKeyHeld ignore all input; key 5 sets it
     * when a lock scene starts or a slot is selected.
     */
    static boolean locked = false;

    /**
     * Reaching zero or below ends the game in update(); applyLevelStats and the refill clamp keep
     * it at or below energyCap.
     */
    static int energy = 300;
    static int energyMax = 700;
    static int energyCap = 300;
    /**
     * Paid for the finisher, the volley, the special and each combo press; refilled in update() up
     * to ammoCap.
     */
    static int ammo = 200;
    static int ammoCap = 200;
    static int ammoCost = 25;
    static byte fireCost = 30;
    /**
     * While set, update() counts down cooldownCount, or cooldownTicks once cooldownCount is 0, and
     * clears the flag when the count drops below zero.
     */
    static boolean cooldownOn = false;
    static boolean flagS = false;
    static byte cooldownTicks = 30;
    static int cooldownCount = 0;
    static int ammoBonus = 20;
    static byte tierCost = 15;
    static byte costLow = 30;
    /**
     * Chooses the cost table in applyLevelStats: 1, 2 and 3 have their own tables, any other value
     * uses the default one.
     */
    static byte level = 0;
    /**
     * Base price of the key 9 special; the charge is specialCost + 8 * variant, so with the
     * default table value 30 variant 4 costs 62. It starts at 60 until applyLevelStats first runs.
     */
    static byte specialCost = 60;
    static byte costA = 40;
    static byte costB = 50;
    /**
     * Base finisher price; the charge is finisherCost + 4 * (finisherLevel - 1), so 20 at
     * finisherLevel 3 costs 28.
     */
    static byte finisherCost = 40;
    /**
     * Charged on each key 8 press that passes the direction check, whether or not a combo is
     * queued.
     */
    static byte comboCost = 20;
    /**
     * Volley price before the extraLevel surcharge: 100 + 20 * extraLevel, so extraLevel 2 costs
     * 140.
     */
    static byte shotCost = 100;
    static byte costE = 10;
    static byte costF = 20;
    static byte extraLevel = 0;
    static byte costG = 100;
    static byte flagY = 0;
    static byte flagB = 0;
    static int tryCount = 0;
    /**
     * Energy added per refill is 5 + 2 * energyRegenLevel, for example 9 at level 2; level 5 is
     * fixed at 11.
     */
    static byte energyRegenLevel = 0;
    static byte ammoUpgrades = 0;
    /**
     * Picks the key 9 special: 0, 1 and 2 set directions 31, 34 and 36, and 3, 4 and 5 set
     * direction 47 with targetTier 1, 2 and 3. Other values charge nothing and change nothing.
     */
    static byte variant = 0;
    static int selectedIndex = 0;
    /**
     * Set when key 8 starts a combo step (direction 46); cleared by the key 8 release or by the
     * hold handler once comboIndex has reached comboMax.
     */
    static boolean comboQueued = false;
    static byte comboIndex = 0;
    /**
     * 0 means key 8 does a single move (direction 29); above 0, presses queue combo steps while
     * comboIndex is below it.
     */
    static byte comboMax = 0;
    static int[] sizes = new int[]  {100, 200, 400, 500, 250, 175, 125, 50, 1000, 2000, 3000, 4000, 5000};

    /**
     * Only the two helper objects are created; the player piece does not exist until spawnPlayer
     * runs.
     */
    public ShootingScreen()
    {
        progress = new GameProgress();
        options = new MainMenuScreen();
    }

    /**
     * Must run before update() or any key handler, because they all address the player through
     * GameState.playerLayer and GameState.playerSlot, which are set here.
     */
    public void spawnPlayer()
    {
        // The layer number here has to match the layer passed to addPiece below and the one
        // paintBoard draws.
        GameState.playerLayer = 2;
        // snap the view height to a multiple of 16, minus one
        GameDrawer.startY /= 16;
        GameDrawer.startY *= 16;
        GameDrawer.startY--;
        // The slot returned by addPiece is narrowed to a byte before it is stored as the player's
        // slot.
        GameState.playerSlot = (byte)GameState.grid.addPiece(2, GameDrawer.startX,
                GameDrawer.startY, (short)GameDrawer.playerType, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (short)0);
    }

    public void onEnter()
    {

    }

    public void paintOverlay(Graphics2 g)
    {

    }

    /**
     * Only the player's layer is drawn here; the shot and marker pieces live on layer 4.
     */
    public void paintBoard(Graphics2 g)
    {
        GameState.grid.paintLayer(g, 2);
    }

    /**
     * Meant to be called once per frame. Starting from 0, the 21st call sets direction 34, and
     * after that direction 36 and direction 34 alternate every 20 calls, because the counter wraps
     * to 0 at 40 and is then incremented to 1.
     */
    public void tickBlink()
    {
        if (blinkTicks == 20)   {
            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)34);
        }
        else if (blinkTicks == 40)  {
            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)36);
            blinkTicks = 0;
        }
        blinkTicks++;
    }

    /**
     * Direction 11 is the state in which the fire key places an aim marker and the left and right
     * keys switch to direction 14.
     */
    public boolean isOnBonus()
    {
        if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11)   {
            return true;
        }
        return false;
    }

    /**
     * Called every frame from update(). Calls with shotTick 0 to 4 only count, and the sixth call
     * spawns a pair, so ten pairs take 60 frames; one more call with shotIndex at 10 ends the
     * volley.
     */
    public void updateShooting()
    {
        if (shooting)   {

            if (shotIndex != 10)    {
                if (shotTick < 5) {
                    ++shotTick;
                }
                else {
                    // Both shots start 60 pixels above the top of the view. The left one starts at
                    // scrollX - 280 and moves right by 40 per pair (last at scrollX + 80). The
                    // mirrored one starts at scrollX + screenWidth + 280 and moves left by the
                    // same amount. The two calls differ only in x and the sixth argument, 0
                    // against 2.
                    shotTick = 0;

                    // one shot from the left edge and a mirrored one from the right edge
                    shotId = GameState.grid.addPiece(4,
                            TileMap.getScrollX() - 280 + 40 * shotIndex,
                            TileMap.getScrollY() - 60, (short) 50, (byte) 6, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);

                    shotIds[shotIndex] = shotId;

                    mirrorShotId = GameState.grid.addPiece(4,
                            TileMap.getScrollX() + GameState.screenWidth + 280 - 40 * shotIndex,
                            TileMap.getScrollY() - 60, (short) 50, (byte) 6, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (short) 0);

                    shotIds[shotIndex + 10] = mirrorShotId;
                    ++shotIndex;
                }
            }
            else    {
                // Resetting both counters here lets the next key 5 press start a fresh volley from
                // the first pair.
                shotTick = 0;
                shotIndex = 0;
                shooting = false;
            }
        }
    }

    /**
     * Clamps energy and ammo to their caps first, then loads one of four cost tables. Each table
     * is written only when specialCost differs from that table's value, so repeat calls at the
     * same level write nothing, and specialCost alone decides whether the other four costs are
     * rewritten. Example: at level 0 the first call turns specialCost 60 and finisherCost 40 into
     * 30 and 20.
     */
    public void applyLevelStats()
    {
        if (energy > energyCap)  {
            energy = energyCap;
        }

        if (ammo > ammoCap)  {
            ammo = ammoCap;
        }

        if (level == 1)    {
            if (specialCost != 29) {
                specialCost = 29;
                costA = 39;
                costB = 49;
                finisherCost = 19;
                comboCost = 14;
            }
        }
        else if (level == 2)  {
            if (specialCost != 28) {
                specialCost = 28;
                costA = 38;
                costB = 48;
                finisherCost = 18;
                comboCost = 13;
            }
        }
        else if (level == 3)  {
            if (specialCost != 25) {
                specialCost = 25;
                costA = 35;
                costB = 45;
                finisherCost = 15;
                comboCost = 10;
            }
        }
        else    {
            if (specialCost != 30) {
                specialCost = 30;
                costA = 40;
                costB = 50;
                finisherCost = 20;
                comboCost = 15;
            }
        }
    }

    /**
     * Static so it can be drawn without an instance. It blacks out the whole screen, draws an
     * 80-wide panel and two text lines near the bottom, and brackets the row chosen by selector.
     * The first line's text depends on MainMenuScreen.flagThree.
     */
    public static void drawGameOverBox(Graphics2 g)
    {
        if (!gameOver)  {
            return;
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Geometry of the row bracket: on a 240 by 320 screen x is 65 and y is 253, so selector 0
        // brackets the text at 257 and selector 1 the text at 277.
        int x = GameState.screenWidth / 2 - 55;
        int y = GameState.screenHeight - 67;
        int w = 100;

        drawPanel(g, GameState.screenWidth / 2 - 48, GameState.screenHeight - 80, 80, 0);
        // Frame 104 is drawn at the horizontal centre, just below the panel's top edge.
        GameState.drawSpriteFrame(g, 0, 104, GameState.screenWidth / 2,
                GameState.screenHeight - 77, false);


        // White stays the current colour for both text lines and the bottom-left label.
        g.setColor(255, 255, 255);

        if (MainMenuScreen.flagThree) {
            ImageDrawer.drawText(g, GameScreen2.tsText[10], GameState.screenWidth / 2 - 33,
                    GameState.screenHeight - 63, 0);
        }
        else    {
            ImageDrawer.drawText(g, GameScreen2.tsText[12], GameState.screenWidth / 2 - 33,
                    GameState.screenHeight - 63, 0);
        }

        ImageDrawer.drawText(g, GameScreen2.tsText[11], GameState.screenWidth / 2 - 35,
                GameState.screenHeight - 43, 0);

        drawSideArrows(g, x, y + 23 * selector, w, 0);
        // A fixed label is drawn at the bottom-left corner, 25 pixels above the bottom edge.
        g.drawString("\u786e\u8ba4", 3, GameState.screenHeight - 25, 0);
    }

    /**
     * Draws four copies of the arrow image, two stacked at x - pad and two at x + w + pad, each
     * lower copy one arrow height down. mirrorSide decides which edge gets the plain sprite and
     * transform 1, and which gets transforms 2 and 3.
     */
    public static void drawSideArrows(Graphics2 g, int x, int y, int w, int pad)
    {
        if (mirrorSide == 0)  {
            g.drawSprite(GameScreen2.arrowImage, x - pad, y, 0);
            g.drawImageTransformed(GameScreen2.arrowImage, x - pad, y + GameScreen2.arrowImage.getHeight(),
                    0, 1);
            g.drawImageTransformed(GameScreen2.arrowImage, x + w + pad, y, 0, 2);
            g.drawImageTransformed(GameScreen2.arrowImage, x + w + pad, y + GameScreen2.arrowImage.getHeight(),
                    0, 3);
        }
        else    {
            g.drawSprite(GameScreen2.arrowImage, x + w + pad, y, 0);
            g.drawImageTransformed(GameScreen2.arrowImage, x + w + pad, y + GameScreen2.arrowImage.getHeight(),
                    0, 1);
            g.drawImageTransformed(GameScreen2.arrowImage, x - pad, y, 0, 2);
            g.drawImageTransformed(GameScreen2.arrowImage, x - pad, y + GameScreen2.arrowImage.getHeight(),
                    0, 3);
        }
    }

    /**
     * Builds a frame from 16-pixel tiles: the loop lays w / 16 - 1 top and bottom tiles, so w = 80
     * gives four tiles at x + 16 through x + 64. Corners, sides and bottom follow, with the right
     * side reusing the left images through transform 2 at x + w.
     */
    public static void drawPanel(Graphics2 g, int x, int y, int w, int pad)
    {
        for (int i = 0; i < w / 16 - 1; i++)    {
            g.drawSprite(GameScreen2.backgroundImages[1], x + 16 + 16 * i, y, 0);
            g.drawSprite(GameScreen2.backgroundImages[4], x + 16 + 16 * i, y + 48, 0);
        }

        g.drawSprite(GameScreen2.backgroundImages[0], x, y, 0);
        g.drawImageTransformed(GameScreen2.backgroundImages[0], x + w, y, 0, 2);
        g.drawSprite(GameScreen2.backgroundImages[2], x, y + 16, 0);
        g.drawSprite(GameScreen2.backgroundImages[2], x, y + 32, 0);
        g.drawImageTransformed(GameScreen2.backgroundImages[2], x + w, y + 16, 0, 2);
        g.drawImageTransformed(GameScreen2.backgroundImages[2], x + w, y + 32, 0, 2);
        g.drawSprite(GameScreen2.backgroundImages[3], x, y + 48, 0);
        g.drawImageTransformed(GameScreen2.backgroundImages[3], x + w, y + 48, 0, 2);
        // The filled interior is a fixed 64 by 32 at x + 16, y + 16, which fills the gap between
        // the side tiles only when w is 80.
        g.setColor(39, 62, 87);
        g.fillRect(x + 16, y + 16, 64, 32);
    }

    /**
     * Per-frame step for the player. It first fixes the horizontal speed, then runs scripts and
     * collision, then the cooldown and refills (screen mode 0 only), then the scene energy rule
     * and the volley, and finally checks for game over. The dx writes happen before
     * ScriptScreen.update and resolveMove within the same frame.
     */
    public void update(int layer, int slot)
    {
        // Directions 10 and 28 stop horizontal movement; handleKey sets them when a finisher
        // cannot go ahead.
        if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 10 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 28) {
            GameState.grid.setDx(GameState.playerLayer, GameState.playerSlot, (byte)0);
        }

        // Outside directions 5, 6 and 8 the current dx is remembered; inside them it is
        // overwritten with the remembered value each frame, so the speed carries into those
        // directions.
        if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 5 && GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 6 &&
                GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 8){
            airDx = (byte)GameState.grid.getDx(GameState.playerLayer, GameState .playerSlot);
        }
        else {
            GameState.grid.setDx(GameState.playerLayer, GameState.playerSlot, airDx);
        }

        ScriptScreen.update();

        // When GameProgress.skipSpawn is set, collision is not resolved for the player this frame.
        if (!GameProgress.skipSpawn)   {
            TileCollider.resolveMove(GameState.playerLayer, GameState.playerSlot);
        }

        if (GameScreen2.screenMode == 0)   {

            if (cooldownOn) {

                // The decrement is postfix, so the test sees the old value. A positive count runs
                // down to 0 without ending the cooldown, and cooldownTicks takes over on the
                // following frames. A negative count ends it at once.
                if (cooldownCount != 0) {
                    if (cooldownCount-- < 0)  {
                        cooldownCount = 0;
                        cooldownTicks = 30;
                        cooldownOn = false;
                    }
                }
                else if (cooldownTicks-- < 0) {
                    cooldownTicks = 30;
                    cooldownOn = false;
                }
            }

            // Both refills pause while the result or briefing panel is visible.
            if (ammoRegenOn && !GameScreen2.resultVisible && !GameScreen2.briefingVisible)  {
                if (ammo < ammoCap) {
                    if (ammoRegenTicks < 75)    {
                        ++ammoRegenTicks;
                    }
                    else   {
                        ammoRegenTicks = 0;
                        // The division happens first, so ammoCap 200 adds 20, ammoCap 150 adds 10
                        // rather than 15, and any cap below 100 adds nothing.
                        ammo += ammoCap / 100 * 10;
                    }
                }

                // A refill can overshoot, for example 195 + 20 = 215, so ammo is clamped back to
                // 200 here.
                if (ammo > ammoCap)    {
                    ammo = ammoCap;
                }
            }

            if (energyRegenOn && !GameScreen2.resultVisible && !GameScreen2.briefingVisible)   {
                if (energy < energyCap)  {
                    if (energyRegenTicks < 75)   {
                        ++energyRegenTicks;
                    }
                    else    {
                        energyRegenTicks = 0;
                        // Only level 5 is special-cased; level 4 gives 5 + 8 = 13.
                        if (energyRegenLevel == 5)  {
                            energy += 11;
                        }
                        else    {
                            energy += 5 + energyRegenLevel * 2;
                        }
                    }
                }

                if (energy > energyCap)    {
                    energy = energyCap;
                }
            }
        }

        // In scenes 0, 1, 2, 9 and 11 energy is held at exactly energyCap every frame, whatever
        // the screen mode or refill flags, and it is lowered if it ever exceeds the cap.
        if ((GameState.currentScene.getSceneX() == 11 || GameState.currentScene.getSceneX() == 1
                || GameState.currentScene.getSceneX() == 2 || GameState.currentScene.getSceneX() == 9
                || GameState.currentScene.getSceneX() == 0) && energy != energyCap)   {

            energy = energyCap;
        }

        // The volley advances every frame, even when screenMode is not 0.
        updateShooting();

        // Once gameOver is set this block stops running. If phase is already non-zero, gameOver
        // stays false and layers 1 to 3 are switched to mode 1 again on every frame while energy
        // is at or below zero.
        if (energy <= 0 && !gameOver)    {
            if (phase == 0)  {
                gameOver = true;
                phase = 1;
            }

            GameState.grid.setLayerMode(1, (byte)1);
            GameState.grid.setLayerMode(2, (byte)1);
            GameState.grid.setLayerMode(3, (byte)1);
        }
    }

    public void onResize(int w, int h)
    {

    }

    /**
     * Dispatches on keyCode; the pairs 15/1, 17/3 and 16/2 act alike. After the branch, the press
     * is passed to GameState.applyAction unless locked is set, which includes the key 5 branches
     * that set locked during this same call. The key 9 early return and the key 8 shortage return
     * skip applyAction.
     */
    public void handleKey(int keyCode)
    {
        if (!locked)   {
            if (keyCode == 7) {

                // Keys 7 and 6 do the same thing: the camera follows the player again at speed 15
                // on both axes.
                GameState.world.followWithSpeed(GameState.playerLayer,
                        GameState.playerSlot, 15, 15);
            }
            else if (keyCode == 6) {

                GameState.world.followWithSpeed(GameState.playerLayer,
                        GameState.playerSlot, 15, 15);
            }
            else if (keyCode == 15 || keyCode == 1) {

                // In any direction other than 0, 1 and 19, the fire key aims or works the handle.
                // In those three directions it tries the finisher instead, provided GameProgress
                // is not locked.
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 0 && GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 1 && GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 19) {

                    if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11) {

                        // A marker is placed only when a target exists, its type is not 102, and
                        // canFire is set. It is placed 20 pixels above the player and 10 pixels to
                        // the side given by the player's mode (2 left, 3 right), which are the
                        // modes set by keys 16/2 and 17/3.
                        if (GameProgress.targetSlot != -1 && GameState.grid.getTypeId(1,
                                GameProgress.targetSlot) != 102 && GameProgress.canFire) {

                            if (GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot) == 2) {

                                shotTarget = GameState.grid.addPiece(4,
                                        GameState.grid.getX(GameState.playerLayer, GameState.playerSlot) - 10,
                                        GameState.grid.getY(GameState.playerLayer, GameState.playerSlot) - 20,
                                        (short) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);

                            }
                            else if (GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot) == 3) {

                                shotTarget = GameState.grid.addPiece(4,
                                        GameState.grid.getX(GameState.playerLayer, GameState.playerSlot) + 10,
                                        GameState.grid.getY(GameState.playerLayer, GameState.playerSlot) - 20,
                                        (short) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);

                            }

                            pendingAngle = 0;
                            GameState.grid.setMode(4, shotTarget,
                                    GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));

                            // Clearing canFire here stops handleKeyHeld from placing a second
                            // marker, because it checks the same flag.
                            GameProgress.canFire = false;
                            awaitingShot = true;
                        }
                    }
                    else if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 22) {

                        // In direction 22 the player's mode is passed to the handle piece on layer
                        // 1, the handle goes to direction 10, and the player goes to direction 23.
                        GameState.grid.setMode(1, GameProgress.handleSlot,
                                GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));
                        GameState.grid.setDirection(1, GameProgress.handleSlot, (byte) 10);
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 23);
                    }

                }
                else if (!GameProgress.isLocked())   {
                    if (GameProgress.codeSprite != -1)   {
                        // The finisher needs finisherCost + 4 * (finisherLevel - 1), for example
                        // 20 + 4 * 2 = 28 at level 3. A type 54 sprite costs ammo only when it is
                        // in direction 8. Any other type costs ammo and clears the bonus state and
                        // column 57 of every unitStats row.
                        if (ammo >= finisherCost + 4 * (GameProgress.finisherLevel - 1))   {
                            if (GameState.grid.getTypeId(1, GameProgress.codeSprite) == 54)    {
                                if (GameState.grid.getDirection(1, GameProgress.codeSprite) == 8)  {
                                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 24);
                                    GameState.grid.setDirection(1, GameProgress.codeSprite, (byte) 6);
                                    ammo -= finisherCost + 4 * (GameProgress.finisherLevel - 1);
                                }
                                else  {
                                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 10);
                                }
                            }
                            else    {
                                ammo -= finisherCost + 4 * (GameProgress.finisherLevel - 1);

                                GameProgress.upgradeFlag = false;
                                GameProgress.bonusCount = 0;

                                for (int i = 0; i < GameScreen2.unitStats.length; i++)  {
                                    GameScreen2.unitStats[i][57] = 0;
                                }
                            }
                        }
                        else {
                            // A new message 33 starts only when no message is already scrolling,
                            // so a running one is not cut off; the floating icon is shown either
                            // way. Keys 5, 8 and 9 use the same pattern when ammo is short.
                            if (!GameScreen2.messageScrolling) {
                                GameCanvas.textPanel.clear();
                                GameScreen2.messageScrolling = true;
                                GameScreen2.scrollingMessage = 33;
                            }

                            GameScreen2.showFloatingIcon = true;
                            GameScreen2.iconMode = 0;
                            // Without enough ammo the code sprite is dropped, so the next press
                            // takes the no-sprite path and only sets direction 28.
                            GameProgress.codeSprite = -1;

                            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)28);
                        }
                    }
                    else  {
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)28);
                    }
                }
            }
            else if (keyCode == 17 || keyCode == 3) {

                // In direction 22 the player and the handle get opposite modes: 3 and 2 for this
                // key, 2 and 3 for keys 16/2.
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 22) {

                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)3);
                    GameState.grid.setMode(1, GameProgress.handleSlot, (byte)2);
                }

                // Only turns the player while no aim marker exists; the release handler returns
                // direction 14 to 11.
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11 && shotTarget == -1) {

                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)3);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)14);
                }

                // The camera anchor x is 80 here and 160 for keys 16/2. Its y is 60 above the
                // bottom, or the vertical centre in scenes 12 and 13: with screenHeight 320 that
                // is 260 or 160.
                if (GameState.currentScene.getSceneX() != 12 && GameState.currentScene.getSceneX() != 13) {
                    GameState.world.setCamera(80, GameState.screenHeight - 60, 15, 15);
                }
                else  {
                    GameState.world.setCamera(80, GameState.screenHeight / 2, 15, 15);
                }

                GameState.world.followWithSpeed(GameState.playerLayer,
                        GameState.playerSlot, 15, 15);

                // From standing (direction 0) the player starts moving (direction 1) facing mode
                // 3; the release sets direction 0 again.
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0) {
                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)3);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)1);
                }
            }
            else if (keyCode == 16 || keyCode == 2) {

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 22) {

                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)2);
                    GameState.grid.setMode(1, GameProgress.handleSlot, (byte)3);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11 && shotTarget == -1) {

                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)2);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)14);
                }

                if (GameState.currentScene.getSceneX() != 12 && GameState.currentScene.getSceneX() != 13) {
                    GameState.world.setCamera(160, GameState.screenHeight - 60, 15, 15);
                }
                else  {
                    GameState.world.setCamera(160, GameState.screenHeight / 2, 15, 15);
                }

                GameState.world.followWithSpeed(GameState.playerLayer,
                        GameState.playerSlot, 15, 15);

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0) {
                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)2);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)1);
                }
            }
            else if (keyCode == 5)   {
                if (!locked)   {
                    // Key 5 tries its actions in order: a pending lock scene, then a mechanism,
                    // then a selected slot, then a volley. The first one that applies is used, and
                    // a pending lock with no active lock does nothing.
                    if (GameProgress.lockPending)   {
                        if (GameProgress.lockActive) {

                            GameProgress.lockNotify = true;
                            GameProgress.lockScene = "Lockscene";

                            // The key names the previous lock count: lockCount 3 gives
                            // "Lockscene2".
                            GameProgress.lockSceneKey = new StringBuffer()
                                    .append("Lockscene").append(GameProgress.lockCount - 1).toString();

                            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                            GameProgress.lockPending = false;
                            GameProgress.lockActive = false;
                            ScriptScreen.locked = false;
                            // Setting locked blocks this and every later key handler call; nothing
                            // shown in this class clears it.
                            locked = true;
                            GameProgress.cbPending = true;

                            // The mark piece on layer 4 is freed only if one exists, and its slot
                            // is then cleared.
                            if (GameProgress.markSlot != -1)   {
                                GameState.grid.setFree(4,
                                        GameProgress.markSlot, true);

                                GameProgress.markSlot = -1;
                            }
                        }
                    }
                    else if (GameProgress.onMechanism)    {
                        // Scene 52 finishes the mechanism here: sets it to direction 6, marks
                        // column 21 of its unitStats row, and counts a stage. The stats row is
                        // written before mechanismSlot becomes -1. On the fifth stage the result
                        // panel appears and the countdown stops.
                        if (GameState.currentScene.getSceneX() == 52)    {
                            mechanismStarted = true;
                            GameState.grid.setDirection(1, GameProgress.mechanismSlot, (byte) 6);
                            GameScreen2.unitStats[GameProgress.mechanismSlot][21] = 1;
                            GameProgress.mechanismSlot = -1;
                            GameState.grid.setFree(4, GameProgress.markSlot, true);
                            GameProgress.markSlot = -1;
                            GameProgress.onMechanism = false;
                            GameProgress.ammoGate = false;
                            GameScreen2.stageCounter++;

                            if (GameScreen2.stageCounter >= 5) {
                                GameScreen2.resultVisible = true;
                                GameScreen2.countdownActive = false;
                            }
                        }
                        else  {
                            // Other scenes play the mechanism script and mark column 21, but keep
                            // mechanismSlot and markSlot.
                            GameScreen2.game.scriptPlayer.play(0, "touchmechanism", "mechanism");
                            mechanismStarted = true;
                            GameScreen2.unitStats[GameProgress.mechanismSlot][21] = 1;

                            GameProgress.onMechanism = false;
                            GameProgress.ammoGate = false;
                        }
                    }
                    else if (GameProgress.selectedSlot != -1)  {
                        // A running volley is paused by moving the flag into resumeShooting; the
                        // title card is then shown and layers 1, 2 and 4 are switched to mode 1.
                        if (shooting)   {
                            GameScreen2.resumeShooting = true;
                            shooting = false;
                        }

                        GameScreen2.titleCardVisible = true;
                        GameProgress.cbPending = true;
                        GameState.grid.setLayerMode(2, (byte)1);
                        GameState.grid.setLayerMode(1, (byte)1);
                        GameState.grid.setLayerMode(4, (byte)1);
                        locked = true;

                        GameCanvas.textPanel.clear();
                        // The text shown is chosen by the code of the selected piece on layer 0.
                        GameCanvas.textPanel.setText(GameScreen2.gntsText[GameState.grid.getCode(0,
                                GameProgress.selectedSlot)], 100, 100, true, 0);
                    }
                    else if (GameState.currentScene.getSceneX() != 11 && GameState.currentScene.getSceneX() != 22 &&
                    GameState.currentScene.getSceneX() != 29 && GameState.currentScene.getSceneX() != 42 &&
                            GameState.currentScene.getSceneX() != 43 && GameState.currentScene.getSceneX() != 48 &&
                    GameState.currentScene.getSceneX() != 50 && GameState.currentScene.getSceneX() != 51 &&
                            GameState.currentScene.getSceneX() != 53)    {

                        // Ammo is charged only when no volley is running, so pressing during a
                        // volley costs nothing and does not restart it. In scenes 11, 22, 29, 42,
                        // 43, 48, 50, 51 and 53 no volley is possible and message 32 is shown
                        // instead.
                        if (ammo >= shotCost + 20 * extraLevel)  {
                            if (!shooting)  {
                                shooting = true;
                                ammo -= shotCost + 20 * extraLevel;
                            }
                        }
                        else   {
                            if (!GameScreen2.messageScrolling) {
                                GameCanvas.textPanel.clear();
                                GameScreen2.messageScrolling = true;
                                GameScreen2.scrollingMessage = 33;
                            }

                            GameScreen2.showFloatingIcon = true;
                            GameScreen2.iconMode = 0;
                        }
                    }
                    else   {
                        if (!GameScreen2.messageScrolling) {
                            GameCanvas.textPanel.clear();
                            GameScreen2.messageScrolling = true;
                            GameScreen2.scrollingMessage = 32;
                        }
                    }
                }
            }
            else if (keyCode == 9)   {
                // While canFire is set, key 9 is ignored completely and the press is not passed
                // on.
                if (GameProgress.canFire)   {
                    return;
                }
                // The price grows by 8 per variant, for example 30 + 8 * 5 = 70 for variant 5.
                // Without enough ammo the shortage message is shown. With enough, the special
                // fires only from directions 0 and 1.
                if (ammo < specialCost + 8 * variant)   {
                    if (!GameScreen2.messageScrolling) {
                        GameCanvas.textPanel.clear();
                        GameScreen2.messageScrolling = true;
                        GameScreen2.scrollingMessage = 33;
                    }
                    GameScreen2.showFloatingIcon = true;
                    GameScreen2.iconMode = 0;
                }
                else if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 1) {
                    if (variant == 0)    {
                        if (ammo >= specialCost + 8 * variant) {
                            ammo -= specialCost + 8 * variant;
                        }

                        specialUsed = true;
                        GameProgress.bonusEnabled = true;
                        GameState.world.startShake((byte)2, (byte)5, (byte)5, (short)10);
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)31);
                    }
                    else if (variant == 1)   {
                        if (ammo >= specialCost + 8 * variant) {
                            ammo -= specialCost + 8 * variant;
                        }

                        specialUsed = true;
                        GameProgress.bonusEnabled = true;
                        // Variant 1 is the only special with a 15-frame shake; the others use 10.
                        GameState.world.startShake((byte)2, (byte)5, (byte)5, (short)15);
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)34);
                    }
                    else if (variant == 2)   {
                        if (ammo >= specialCost + 8 * variant) {
                            ammo -= specialCost + 8 * variant;
                        }

                        specialUsed = true;
                        GameProgress.bonusEnabled = true;
                        GameState.world.startShake((byte)2, (byte)5, (byte)5, (short)10);
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)36);
                    }
                    else if (variant == 3)   {
                        if (ammo >= specialCost + 8 * variant) {
                            ammo -= specialCost + 8 * variant;
                        }

                        specialUsed = true;
                        GameProgress.bonusEnabled = true;
                        GameState.world.startShake((byte)2, (byte)5, (byte)5, (short)10);
                        GameProgress.targetTier = 1;
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)47);
                    }
                    else if (variant == 4)   {
                        if (ammo >= specialCost + 8 * variant) {
                            ammo -= specialCost + 8 * variant;
                        }

                        specialUsed = true;
                        GameProgress.bonusEnabled = true;
                        GameState.world.startShake((byte)2, (byte)5, (byte)5, (short)10);
                        GameProgress.targetTier = 2;
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)47);
                    }
                    else if (variant == 5)   {
                        if (ammo >= specialCost + 8 * variant) {
                            ammo -= specialCost + 8 * variant;
                        }

                        specialUsed = true;
                        GameProgress.bonusEnabled = true;
                        GameState.world.startShake((byte)2, (byte)5, (byte)5, (short)10);
                        GameProgress.targetTier = 3;
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)47);
                    }
                }
            }
            else if (keyCode == 8) {

                // Combos are accepted only in directions 0 to 5 and 46, which is the combo state
                // itself.
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 1 ||
                        GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 2 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 3 ||
                        GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 4 || GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 5 ||
                        GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 46) {

                    // With comboMax 0, each affordable press is a single move into direction 29.
                    if (comboMax == 0)   {
                        if (ammo >= comboCost) {
                            ammo -= comboCost;
                            if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 29) {
                                GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 29);
                            }
                        } else {
                            if (!GameScreen2.messageScrolling) {
                                GameCanvas.textPanel.clear();
                                GameScreen2.messageScrolling = true;
                                GameScreen2.scrollingMessage = 33;
                            }
                            GameScreen2.showFloatingIcon = true;
                            GameScreen2.iconMode = 0;
                        }
                    }
                    else if (ammo >= comboCost)   {

                        // The cost is paid even when no step is queued, for example when the
                        // player is already in direction 46 or comboIndex has reached comboMax.
                        ammo -= comboCost;

                        if (comboIndex < comboMax && GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) != 46) {
                            comboQueued = true;
                            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)46);
                        }
                    }
                    else {
                        if (!GameScreen2.messageScrolling) {
                            GameCanvas.textPanel.clear();
                            GameScreen2.messageScrolling = true;
                            GameScreen2.scrollingMessage = 33;
                        }

                        GameScreen2.showFloatingIcon = true;
                        GameScreen2.iconMode = 0;
                        // Returning here means a press refused for lack of ammo is not passed on
                        // to applyAction.
                        return;
                    }
                }
            }

            if (!locked)   {
                GameState.applyAction(GameState.KEY_PRESSED, keyCode, GameState.playerLayer, GameState.playerSlot);
            }
        }
    }

    /**
     * The fire release completes a shot only when a marker press happened (awaitingShot) and the
     * player is still in direction 11. The other keys undo the turn and walk states set on press,
     * and every release is passed to GameState.applyAction before the direction is settled again.
     */
    public void handleKeyRelease(int keyCode)
    {
        if (!locked)   {

            if (keyCode == 15 || keyCode == 1) {

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11 && awaitingShot) {
                    // The target's unitStats row records 0 in column 30 and the scroll position at
                    // the moment of release in columns 31 and 32.
                    GameScreen2.unitStats[GameProgress.targetSlot][30] = 0;
                    GameScreen2.unitStats[GameProgress.targetSlot][31] = TileMap.getScrollX();
                    GameScreen2.unitStats[GameProgress.targetSlot][32] = TileMap.getScrollY();

                    // Every branch below gives the target the player's mode and puts the player in
                    // direction 12, whatever type the target has.
                    if (GameState.grid.getTypeId(1, GameProgress.targetSlot) != 120 &&
                            GameState.grid.getTypeId(1, GameProgress.targetSlot) != 121 &&
                            GameState.grid.getTypeId(1, GameProgress.targetSlot) != 95) {

                        if (GameState.grid.getTypeId(1, GameProgress.targetSlot) == 27) {


                            GameState.grid.setMode(1, GameProgress.targetSlot,
                                    GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));
                            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte) 12);
                        }
                        else {
                            GameState.grid.setMode(1, GameProgress.targetSlot,
                                    GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));
                            GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)12);
                        }
                    }
                    else {
                        GameState.grid.setMode(1, GameProgress.targetSlot,
                                GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));
                        GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)12);
                    }

                    GameProgress.bonusCount = 0;

                    if (!shotReleased) {
                        shotReleased = true;
                    }

                    // The marker's mode becomes pendingAngle and the marker piece is freed. With
                    // no marker, canFire is cleared and pendingAngle is set to 0.
                    if (shotTarget != -1) {
                        pendingAngle = GameState.grid.getMode(4, shotTarget);
                        GameState.grid.setFree(4, shotTarget, true);
                        shotTarget = -1;
                    }
                    else  {
                        GameProgress.canFire = false;
                        pendingAngle = 0;
                    }

                    awaitingShot = false;
                }
            }

            else if (keyCode == 17 || keyCode == 3) {

                // Undoes the held turn: direction 14 goes back to 11, and direction 1 goes back to
                // standing 0, facing the released key's side.
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 14) {

                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)3);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)11);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0) {
                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)3);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 1) {
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                }
            }

            else if (keyCode == 16 || keyCode == 2) {

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 14) {

                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)2);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)11);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0) {
                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)2);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 1) {
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                }
            }

            else if (keyCode == 8 && comboQueued) {
                comboQueued = false;
            }

            // After applyAction, walking (1) becomes standing (0) and turning (14) becomes aiming
            // (11) again, so a release never leaves the player in either state.
            if (!locked) {
                GameState.applyAction(GameState.KEY_RELEASED, keyCode, GameState.playerLayer, GameState.playerSlot);
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 1) {
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 14) {
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)11);
                }

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 0) {
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)0);
                }
            }
            // A release in direction 6 clears the remembered speed, so update() writes dx 0 while
            // the player stays in directions 5, 6 or 8.
            if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 6) {
                if (airDx != 0) {
                    airDx = 0;
                }
            }
        }
    }

    /**
     * Holding left or right in direction 11 with no marker turns the player into direction 14.
     * Holding fire in direction 11 places the marker under the same rules as a press, but keeps
     * the previous pendingAngle. steer and applyAction then run for every held key unless locked.
     */
    public void handleKeyHeld(int keyCode)
    {
        if (!locked)   {

            if (keyCode == 17 || keyCode == 3) {

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11 && shotTarget == -1) {
                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)3);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)14);
                }
            }
            else if (keyCode == 16 || keyCode == 2) {
                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11 && shotTarget == -1) {
                    GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte)2);
                    GameState.grid.setDirection(GameState.playerLayer, GameState.playerSlot, (byte)14);
                }
            }
            else if (keyCode == 15 || keyCode == 1) {

                if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 11) {

                    if (GameProgress.targetSlot != -1 && GameState.grid.getTypeId(1,
                            GameProgress.targetSlot) != 102 && GameProgress.canFire) {

                        if (GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot) == 2) {

                            shotTarget = GameState.grid.addPiece(4,
                                    GameState.grid.getX(GameState.playerLayer, GameState.playerSlot) - 10,
                                    GameState.grid.getY(GameState.playerLayer, GameState.playerSlot) - 20,
                                    (short) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);

                        }
                        else if (GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot) == 3) {

                            shotTarget = GameState.grid.addPiece(4,
                                    GameState.grid.getX(GameState.playerLayer, GameState.playerSlot) + 10,
                                    GameState.grid.getY(GameState.playerLayer, GameState.playerSlot) - 20,
                                    (short) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);

                        }

                        GameState.grid.setMode(4, shotTarget,
                                GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));

                        GameProgress.canFire = false;
                        awaitingShot = true;
                    }
                }
            }
            else if (keyCode == 8) {
                // Once comboIndex has reached comboMax, a queued combo restarts the count at 0 and
                // clears the queue.
                if (comboIndex >= comboMax) {
                    if (comboQueued) {
                        comboIndex = 0;
                        comboQueued = false;
                    }
                }
            }
        }

        if (!locked)   {
            // steer runs before applyAction, so airDx is already updated when the held key is
            // passed on.
            steer(keyCode);
            GameState.applyAction(GameState.KEY_HELD, keyCode, GameState.playerLayer, GameState.playerSlot);
        }
    }

    /**
     * Only keys 2 and 3 steer, and only in directions 5, 6 and 8; they set airDx to -step or
     * +step, and update() copies it into the player's dx on the next frame.
     */
    public void steer(int keyCode)
    {
        if (GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 5 ||
                GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 6 ||
                GameState.grid.getDirection(GameState.playerLayer, GameState.playerSlot) == 8) {
            if (keyCode == 2)    {
                airDx = (byte)(-step);
            }
            else if (keyCode == 3) {
                airDx = step;
            }
        }
    }
}
