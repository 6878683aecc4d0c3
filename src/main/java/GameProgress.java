import java.util.Random;

import app.battle.BattleEngine;
import app.battle.CollisionChecker;
import app.battle.GameState;
import app.battle.TileMap;
import app.battle.gfx.Graphics2;

/**
 * The game's progress and the events waiting to be handled: money, experience, play time and the
 * other values the archive keeps, the spot a game goes on from (saved*), the story and boss events
 * GameScreen2 turns into scripts, the target and lock the player's OK key acts on, and the keys held.
 * It is also the board's listener (Board.setListener): for every piece each frame the board asks
 * isPassable before moving it, isOccupied when its animation ends, and calls placeUnit and stepUnit
 * before and after drawing it. Enemy pieces (pieces with a sight box, BattleEngine's bounds) think in
 * isPassable: BattleEngine.updateUnit runs them against the player's piece (GameState.playerLayer,
 * playerSlot), and take up the fight again when an alert or attack has played (isOccupied). placeUnit finds the piece the player stands on (the target of the OK key, and a lock
 * of the scene's lock type) and counts the enemies; drawStatus ends the frame.
 */
public class GameProgress implements CollisionChecker {

    // what the archive keeps
    static int money;
    static int experience;
    static int coins;
    static int gems;
    /** Seconds played. */
    static int playTime;
    static int highScore;
    static byte difficulty;
    static boolean musicOn = true;

    // the spot the game goes on from: saveProgress takes it, load goes back to it (savedFlag 1: taken)
    static int savedScene = -1;
    static int savedX = -1;
    static int savedY = -1;
    static int savedMode;
    static int savedFlag;
    static int savedVersion = 1;
    /** The event codes the scripts have left, latest last (-1: none). */
    static int[] savedCodes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    // story and boss events waiting for GameScreen2 to start their scripts
    static boolean closeMenuPending;
    static boolean addMonPending;
    static boolean gut4Pending;
    static boolean gut7Pending;
    static boolean gut13Pending;
    static boolean gut14Pending;
    static boolean screenLockPending;
    static boolean boss0Pending;
    static boolean boss1Pending;
    static boolean boss2Pending;
    static boolean boss3Pending;
    static boolean mechanismPending;
    static boolean customScriptPending;
    static String customScriptName;
    static String customScriptEntry;
    static boolean resumePending;
    static boolean cbPending;
    static boolean needsRedraw;
    static boolean unlockable;

    // the piece the OK key acts on, and what it does with it
    static int targetSlot = -1;
    static boolean canFire;
    static int handleSlot = -1;
    static int codeSprite = -1;
    static int finisherLevel = 1;
    static int mechanismSlot = -1;
    static boolean onMechanism;
    static boolean ammoGate;
    static int markSlot = -1;
    static int pendingIndex = -1;
    static int pendingScore;
    static int selectedSlot = -1;
    static int selectedItem = -1;
    static int selectedTarget = -1;
    static boolean upgradeFlag;
    static int bonusCount;
    static boolean bonusEnabled;
    static boolean skipSpawn;
    static int targetTier;
    static byte slotLevel = 1;
    static int progressCount;

    // the lock of the scene (BattleData.lockType): touching it, then OK, plays "Lockscene" + (lockCount - 1)
    static boolean lockPending;
    static boolean lockActive;
    static int lockCount;
    static boolean lockNotify;
    static String lockScene;
    static String lockSceneKey;

    // keys held, and the game held still
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyFire;
    static boolean keySoft;
    static boolean keyPressed;
    static boolean busy;
    static boolean paused;

    /** Enemies on the board in the last frame. */
    static int remaining;
    static int effectFrame;

    static Random random = new Random();
    /**
     * Both names refer to one Random, so draws through either advance the same sequence.
     */
    static Random randomSource = random;

    /**
     * Enemies placeUnit counts while the frame is drawn; drawStatus moves the total to remaining
     * and starts again at 0.
     */
    static int counted;
    /**
     * Milliseconds at the last whole second added to playTime; 0 means the next frame only starts
     * the count.
     */
    static long clock;

    // ---- the board's listener ----

    /**
     * Before a piece moves: the player's piece runs ShootingScreen.update (its update(layer, slot) clamps the
     * move against the map, TileCollider.resolveMove); an enemy thinks first, then fights; nothing moves while
     * the game is held.
     */
    public boolean isPassable(int layer, int slot) {
        // Returning false keeps the piece where it is, and no piece is updated or fought.
        if (paused) {
            return false;
        }
        // Skipped until GameScreen2 has a map controller, so nothing clamps the player's move
        // before then.
        if (isPlayer(layer, slot) && GameScreen2.mapController != null) {
            GameScreen2.mapController.update(layer, slot);
        }
        // isEnemy is false for the player's own piece, so the player never fights itself.
        if (isEnemy(layer, slot)) {
            BattleEngine.updateUnit(layer, slot, GameState.playerLayer, GameState.playerSlot);
            fight(layer, slot);
        }
        return true;
    }

    /** The enemy's states GameProgress sets (foe in object.dat): hurt, and defeated (it plays, then frees the piece). */
    static final byte ENEMY_HURT = 5, ENEMY_DEFEATED = 7;
    /** The player's hurt state (hero in object.dat). */
    static final byte PLAYER_HURT = 20;

    /**
     * One enemy against the player: a hit box (a step's box 2) on the other's body (box 1) takes HP, shown as a
     * floating number (GameScreen2.popupTexts for the enemy, effectTexts for the player). The player hits for
     * ShootingScreen.ammoCost to ammoCost + 5 (the attack the status page shows), the enemy for its attack
     * (GameScreen2.unitStats[slot][2]; [1] its HP); the one hit plays its hurt state and is not hit again in it.
     * A defeated enemy plays its last state, which frees it, and pays a coin (the stage summary's coins).
     * In a boss fight (BattleData.bossMode) the enemy is the boss: its HP is the scene's BattleData.bossHp.
     */
    static void fight(int layer, int slot) {
        int player = GameState.playerLayer, playerSlot = GameState.playerSlot;
        int[] stats = GameScreen2.unitStats[slot];
        byte state = GameState.grid.getDirection(layer, slot);
        // Only layer-1 pieces fight. Nothing happens once the player's piece is freed, when the
        // row's [5] is 0 or less, or while the enemy plays its defeated state, so each enemy pays
        // its coin once.
        if (layer != 1 || GameState.grid.isFree(player, playerSlot) || stats[5] <= 0 || state == ENEMY_DEFEATED) {
            return;
        }
        // The player's hit is tested first and returns, so an enemy hit in a frame cannot hit back
        // in it. The hurt state stops one overlap from taking HP every frame.
        if (state != ENEMY_HURT && GameState.grid.overlaps(player, playerSlot, (byte) 2, layer, slot, (byte) 1)) {
            // nextInt(6) adds 0 to 5: with the starting ammoCost of 25 a hit takes 25 to 30.
            int damage = ShootingScreen.ammoCost + random.nextInt(6);
            if (BattleData.bossMode) {
                // The hit comes off the shared bossHp and the row copies it: bossHp 100 and damage
                // 27 leave 73 in both.
                stats[1] = BattleData.bossHp -= damage;
            } else {
                stats[1] -= damage;
            }
            GameScreen2.queuePopupText(damage, GameState.grid.getX(layer, slot), GameState.grid.getY(layer, slot) - 32, 5, 0);
            // HP may go below 0; a hit that leaves exactly 0 also defeats.
            if (stats[1] > 0) {
                GameState.grid.setDirection(layer, slot, ENEMY_HURT);
            } else {
                GameState.grid.setDirection(layer, slot, ENEMY_DEFEATED);
                coins++;
                progressCount++;
                // bossFalls clears bossMode, so later hits in the scene come off each enemy's own
                // HP.
                if (BattleData.bossMode) {
                    bossFalls();
                }
            }
            return;
        }
        // A player playing its hurt state takes no further hits, and an attack of 0 never hits.
        // energy is not clamped here and may go below 0.
        if (GameState.grid.getDirection(player, playerSlot) != PLAYER_HURT && stats[2] > 0
                && GameState.grid.overlaps(layer, slot, (byte) 2, player, playerSlot, (byte) 1)) {
            ShootingScreen.energy -= stats[2];
            GameScreen2.queueEffectText(stats[2], GameState.grid.getX(player, playerSlot), GameState.grid.getY(player, playerSlot) - 32, 6, 0);
            GameState.grid.setDirection(player, playerSlot, PLAYER_HURT);
        }
    }

    /**
     * The boss fell (its scene's HP, BattleData.bossHp, is spent): the fight is over, the scene's way out opens
     * (GameScreen2.bonusStage, which scenes 42 and 43 shut when they open) and the script of its scene follows
     * (GameScreen2.processPendingEvents): Boss0 in scene 11, Boss2 in 22, Boss3 in 29, Gut_13_0 in 42 and
     * Gut_14_1 in 43, which leads to the ending. Scene 42's exit ends its level once unlockable is set.
     */
    static void bossFalls() {
        // Clearing bossMode stops the HP bar in drawStatus and the shared-HP path in fight. In a
        // scene not listed below the fight just ends with no script.
        BattleData.bossMode = false;
        BattleData.bossHp = 0;
        GameScreen2.bonusStage = false;
        int scene = GameState.currentScene.getSceneX();
        if (scene == 11) {
            boss0Pending = true;
        } else if (scene == 22) {
            boss2Pending = true;
        } else if (scene == 29) {
            boss3Pending = true;
        } else if (scene == 42) {
            gut13Pending = true;
            unlockable = true;
        } else if (scene == 43) {
            gut14Pending = true;
        }
    }

    /**
     * A piece's animation ended: it goes on to the action its next direction names, unless the game is held.
     * An enemy whose alert or attack just played takes up the fight again (BattleEngine.resumeAttack).
     */
    public boolean isOccupied(int layer, int slot) {
        if (paused) {
            return false;
        }
        if (isEnemy(layer, slot)) {
            BattleEngine.resumeAttack(layer, slot);
        }
        return true;
    }

    /**
     * A mechanism (GameScreen2.unitStats[slot][21]: 1 once started): touching one that is not started puts a
     * mark (a piece on layer 4, markSlot) over it, and the action key starts it (ShootingScreen, onMechanism).
     */
    static final int MECHANISM = 64;

    /**
     * Before a piece is drawn: count it if an enemy, and see whether the player stands on it (a layer-0 piece is
     * an investigation point, selectedSlot; on layer 1 the OK key's target, the scene's lock, a mechanism); stepping
     * off the target lets the lock go, and off a mechanism takes its mark away.
     */
    public void placeUnit(Graphics2 g, int layer, int slot) {
        // The player's own piece is never counted, targeted or locked.
        if (isPlayer(layer, slot)) {
            return;
        }
        if (isEnemy(layer, slot)) {
            counted++;
        }
        // Box 0 of the player against box 0 of the piece. Leaving a point clears selectedSlot only
        // if it was this point, so another point's selection stays.
        if (layer == 0) {
            if (GameState.grid.overlaps(GameState.playerLayer, GameState.playerSlot, (byte) 0, layer, slot, (byte) 0)) {
                selectedSlot = slot;
            } else if (selectedSlot == slot) {
                selectedSlot = -1;
            }
        }
        // Layer 0 stops here too; pieces on other layers are only counted.
        if (layer != 1) {
            return;
        }
        boolean touching = GameState.grid.overlaps(GameState.playerLayer, GameState.playerSlot, (byte) 0, layer, slot, (byte) 0);
        if (touching) {
            // canFire is set only when the target changes, so once cleared elsewhere it stays off
            // until the player steps off this piece and back on.
            if (targetSlot != slot) {
                targetSlot = slot;
                canFire = true;
            }
            // The lock is taken once. Both flags stay set until the player steps off the current
            // target, and after that it can be taken again. The scene's lockCount is copied as it
            // stands now.
            if (GameState.grid.getTypeId(layer, slot) == BattleData.lockType && !lockPending && !lockActive) {
                lockPending = true;
                lockActive = true;
                lockCount = BattleData.lockCount;
            }
            // Only a mechanism not yet started ([21] is 0) gets a mark, and only one at a time.
            // The mark is a layer-4 piece 40 px above it.
            if (GameState.grid.getTypeId(layer, slot) == MECHANISM && GameScreen2.unitStats[slot][21] == 0 && !onMechanism) {
                onMechanism = true;
                mechanismSlot = slot;
                markSlot = GameState.grid.addPiece(4, GameState.grid.getX(layer, slot), GameState.grid.getY(layer, slot) - 40,
                        (short) MECHANISM, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);
            }
        } else {
            // Stepping off the target drops the OK key's target and any lock taken.
            if (targetSlot == slot) {
                targetSlot = -1;
                canFire = false;
                lockPending = lockActive = false;
            }
            if (mechanismSlot == slot) {
                onMechanism = false;
                mechanismSlot = -1;
                // Freeing the layer-4 piece removes the mark; markSlot -1 means none.
                if (markSlot != -1) {
                    GameState.grid.setFree(4, markSlot, true);
                    markSlot = -1;
                }
            }
        }
    }

    /** After a piece is drawn: a mark above the piece the OK key acts on. */
    public void stepUnit(Graphics2 g, int layer, int slot) {
        // Positions are board coordinates, so the scroll is taken off before drawing. The mark is
        // a 7 by 4 bar 40 px above the piece over a 3 by 3 block, and is hidden while cbPending.
        if (layer == 1 && slot == targetSlot && canFire && !cbPending) {
            int x = GameState.grid.getX(layer, slot) - TileMap.getScrollX();
            int y = GameState.grid.getY(layer, slot) - TileMap.getScrollY();
            g.setColor(255, 255, 0);
            g.fillRect(x - 3, y - 40, 7, 4);
            g.fillRect(x - 1, y - 36, 3, 3);
        }
    }

    static boolean isPlayer(int layer, int slot) {
        return layer == GameState.playerLayer && slot == GameState.playerSlot;
    }

    /** An enemy is a piece other than the player's whose kind has a sight box to look for the player in. */
    static boolean isEnemy(int layer, int slot) {
        try {
            return !isPlayer(layer, slot) && BattleEngine.getBoundWidth(layer, slot) > 0 && BattleEngine.getBoundHeight(layer, slot) > 0;
        } catch (NullPointerException e) {
            return false; // a piece of a kind without AI data
        }
    }

    // ---- the frame, the spot and the events ----

    /**
     * Ends a frame (GameScreen2 calls it after the board is drawn): the enemy count, the play time, the boss's
     * HP bar in a boss fight, and the lock's frame.
     */
    static void drawStatus(Graphics2 g) {
        // remaining takes the count before counted restarts, so it always holds a whole frame's
        // enemies.
        remaining = counted;
        counted = 0;
        effectFrame++;
        long now = System.currentTimeMillis();
        // The first frame and every paused frame only set clock, so paused time is never added to
        // playTime.
        if (clock == 0 || paused) {
            clock = now;
        } else if (now - clock >= 1000) {
            // Whole seconds are added and the remainder carried: 2350 ms since clock adds 2 and
            // sets clock 350 ms back from now.
            playTime += (int) ((now - clock) / 1000);
            clock = now - (now - clock) % 1000;
        }
        // A bossHpMax above 0 keeps the width division below from dividing by zero.
        if (BattleData.bossMode && BattleData.bossHpMax > 0 && !cbPending) {
            int width = GameState.screenWidth - 40;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(64, 0, 0);
            g.fillRect(20, 44, width, 6);
            g.setColor(255, 0, 0);
            // The bar is inset 20 px on each side: on a screen 240 wide, bossHp 150 of 300 fills
            // 100 of 200 px.
            g.fillRect(20, 44, width * BattleData.bossHp / BattleData.bossHpMax, 6);
        }
        if (lockActive && !cbPending) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(255, 64, 64);
            g.drawRect(1, 1, GameState.screenWidth - 3, GameState.screenHeight - 3);
        }
    }

    /** The screen lock holds the OK key: a lock touched and not yet opened. */
    static boolean isLocked() {
        return lockPending || lockActive;
    }

    /** Takes the spot the game goes on from (the menu opens): the scene, the player's place and facing. */
    static void saveProgress() {
        // Nothing is taken before a scene and a board exist, and the previous spot stays.
        if (GameState.currentScene == null || GameState.grid == null) {
            return;
        }
        savedScene = GameState.currentScene.getSceneX();
        savedX = GameState.grid.getX(GameState.playerLayer, GameState.playerSlot);
        savedY = GameState.grid.getY(GameState.playerLayer, GameState.playerSlot);
        savedMode = GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot);
        savedFlag = 1;
    }

    /**
     * Back to play from the menu: the keys held before are let go, the clock starts again, and in the
     * scene saveProgress took the player's piece goes back to its spot and facing.
     */
    static void load() {
        // No key stays held from before the menu.
        keyUp = keyDown = keyLeft = keyRight = keyFire = keySoft = keyPressed = false;
        paused = false;
        // clock 0 makes the next drawStatus start timing afresh, leaving menu time out of
        // playTime.
        clock = 0;
        // The spot is restored only in the scene it was taken in.
        if (savedFlag == 1 && GameState.currentScene != null && GameState.grid != null
                && GameState.currentScene.getSceneX() == savedScene) {
            GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, savedX, savedY);
            GameState.grid.setMode(GameState.playerLayer, GameState.playerSlot, (byte) savedMode);
        }
    }

    /** Keeps an event code a script left. */
    static void addCode(int code) {
        // Every code moves one place toward 0 and the oldest drops out: {..., 3, 5} then 7 gives
        // {..., 5, 7}.
        System.arraycopy(savedCodes, 1, savedCodes, 0, savedCodes.length - 1);
        savedCodes[savedCodes.length - 1] = code;
    }

    /** Drops every waiting event, the target, the lock and the keys (the game is over or starts again). */
    static void reset() {
        // The values the archive keeps (money, experience, playTime and the rest) and the saved
        // spot are left as they are.
        closeMenuPending = addMonPending = gut4Pending = gut7Pending = gut13Pending = gut14Pending = false;
        screenLockPending = boss0Pending = boss1Pending = boss2Pending = boss3Pending = false;
        mechanismPending = customScriptPending = resumePending = cbPending = unlockable = false;
        targetSlot = handleSlot = codeSprite = mechanismSlot = markSlot = pendingIndex = -1;
        selectedSlot = selectedItem = selectedTarget = -1;
        canFire = onMechanism = ammoGate = upgradeFlag = skipSpawn = bonusEnabled = false;
        lockPending = lockActive = lockNotify = false;
        keyUp = keyDown = keyLeft = keyRight = keyFire = keySoft = keyPressed = busy = paused = false;
        pendingScore = bonusCount = remaining = counted = 0;
    }
}
