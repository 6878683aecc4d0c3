/**
 * The state of the fight in the scene being played, which the scene set-up (GameScreen2) writes when a
 * scene opens and the battle and boss code reads while it runs: the selection, the boss and its
 * health, the lock of the screen while a script runs, the gauges and the slots of the boss scenes.
 */
public class BattleData {

    // selection of the player's turn
    static int selectedUnit = -1;
    static int selectedSkill = -1;
    static int selectedItem = -1;
    static int targetIndex = -1;
    static int lastAction = -1;
    static int skillCount;
    static boolean skillActive;
    static boolean autoBattle;
    static int turnPhase;

    // kind and stage of the fight: scenes 48-53 are the challenge stages 0-3
    static int battleType;
    static int battleStage;
    static boolean victory;
    static boolean defeated;
    static boolean paused;

    // the bosses: levels raise their health by 100 a level; bossMode: the fight is on (the boss scene's
    // opening script sets it, GameProgress.bossFalls clears it) and the enemy's hits take bossHp
    static boolean bossMode;
    static int bossPhase;
    static int boss1Level;
    static int boss2Level;
    static int boss3Level;
    static int boss4Level;
    /**
     * A hit in a boss fight comes off bossHp and is copied into the enemy's row, and drawStatus
     * draws the bar as bossHp / bossHpMax, so the bar shows only while bossHpMax is above 0.
     */
    static int bossHp;
    static int bossHpMax;
    static int enemyHp;
    static int enemyHpMax;
    static int bossX;
    static int bossY;
    static int bossSize;
    static boolean canEscape = true;

    // a script holds the scene (ScriptScreen clears it when the script ends)
    static boolean scriptRunning;
    static int scriptStep;
    static boolean cameraLocked;
    /**
     * GameProgress.placeUnit compares this with a piece's type id: a layer-1 piece of this kind
     * that the player touches takes the lock.
     */
    static int lockType;
    static int lockCount;

    // the four gauges and the slots of the boss scene 22
    static int[] gauges = new int[4];
    static int[][] slotIds = new int[4][8];
    static int[] slotCounts = new int[4];
}
