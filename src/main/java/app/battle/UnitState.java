/*
 * Per-unit AI record that BattleEngine reads and writes each tick. It holds the state code, one
 * timer shared by waits and returns, the shared and per-attack cooldowns, the home point and
 * patrol zone, and the edge and wall reaction codes. configure must run before the unit is
 * updated: it sets every field and sizes attackCooldowns by the type's attackCount.
 */
package app.battle;

class UnitState {

    // Unit AI states
    public static final byte STATE_PATROL = 0;
    public static final byte STATE_ADVANCE = 1;
    public static final byte STATE_BACK_OFF = 2;
    public static final byte STATE_ATTACK = 3;
    public static final byte STATE_RETURN = 4;
    public static final byte STATE_ALERT = 5;
    public static final byte STATE_WAIT = 6;
    public static final byte STATE_RETREAT = 7;
    public static final byte STATE_COOLDOWN = 8;
    public static final byte STATE_ENGAGE = 9;
    public static final byte STATE_IDLE = 10;

    /**
     * One of the STATE_* codes; configure resets it to 0, STATE_PATROL.
     */
    int state;
    int timer;
    int cooldown;
    int[] attackCooldowns;
    int typeId;
    int homeX;
    int homeY;

    public static final byte DIRECTION_UP = 1;
    public static final byte DIRECTION_NONE = 0;
    public static final byte DIRECTION_LEFT = 2;
    public static final byte DIRECTION_RIGHT = 3;

    /**
     * Compared with MODE_* values; only 0 makes the unit wander during patrol.
     */
    int mode;
    public int zoneX;
    public int zoneY;
    public int zoneWidth;
    public int zoneHeight;

    public static final byte TARGET_NONE = 0;
    public static final byte TARGET_FOE = 1;
    public static final byte TARGET_ALLY = 2;
    public static final byte TARGET_BUILDING = 3;

    /**
     * Reaction codes shared by edgeReaction and wallReaction: 0 turns around, 1 ignores, 2 jumps
     * if possible or else turns, and 3 jumps if possible or else ignores.
     */
    int edgeReaction;

    public static final byte MODE_DEFAULT = 0;
    public static final byte MODE_AGGRESSIVE = 1;
    public static final byte MODE_DEFENSIVE = 2;
    public static final byte MODE_PASSIVE = 3;

    int wallReaction;
    /**
     * Index of the selected attack into the type's attacks and into attackCooldowns.
     */
    int attack;

    /**
     * Keeps the zone's offset from home. For example, home (50,0) with zone at (20,0) becomes,
     * after setHome(80,10), a zone at (50,10).
     */
    public void setHome(int x, int y) {
        int diffX = this.zoneX - this.homeX;
        int diffY = this.zoneY - this.homeY;
        this.homeX = x;
        this.homeY = y;
        this.zoneX = diffX + this.homeX;
        this.zoneY = diffY + this.homeY;
    }

    public void clearAttacks() {
        this.attackCooldowns = null;
    }

    public void configure(int typeId, int homeX, int homeY, int mode, int zoneX, int zoneY, int zoneWidth, int zoneHeight, int edgeReaction, int wallReaction) {
        this.typeId = typeId;
        this.homeX = homeX;
        this.homeY = homeY;
        this.mode = mode;
        this.zoneX = zoneX;
        this.zoneY = zoneY;
        this.zoneWidth = zoneWidth;
        this.zoneHeight = zoneHeight;
        this.edgeReaction = edgeReaction;
        this.wallReaction = wallReaction;

        this.state = 0;
        this.timer = 0;
        this.cooldown = 0;

        // For types without attacks, attackCooldowns keeps its previous value, and BattleEngine's
        // attack getters return 0 before indexing it.
        if (TileTable.tileInfos[this.typeId].attackCount > 0) {
            this.attackCooldowns = new int[TileTable.tileInfos[this.typeId].attackCount];
        }

    }
}
