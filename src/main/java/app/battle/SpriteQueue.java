/*
 * Keeps per-layer pools of animated sprites as parallel arrays indexed [layer][slot], with each
 * sprite's animation decoded from SpriteManager data and painted once per frame. allocate sizes
 * the outer arrays, and allocateLayer must then run for each layer before any sprite is added. The
 * add methods claim a slot, store its fields and call reset, which reads the action header and
 * then the current step's bytes. paintLayer walks a layer each frame: advanceFrame moves the hold
 * counter and step index, subclass hooks run, updateVisibility tests the frame bounds against the
 * view, and visible sprites are drawn or queued in GameState.sortedSlots. release drops every
 * array.
 */
package app.battle;

import app.battle.core.ByteUtil;
import app.battle.gfx.Graphics2;
import app.battle.core.Logger;

public class SpriteQueue {
    public static final byte ACTION_NONE = 0;
    public static final byte ACTION_PLAY = 1;
    /**
     * Ticks each step is shown, taken from action byte 1 and compared against holdCounters in
     * advanceFrame.
     */
    private byte[][] holdTimes;
    /**
     * Per-step movement from action bytes 2 and 3; advanceFrame copies these into dx/dy on every
     * tick and negates X when the sprite is flipped.
     */
    private byte[][] stepsX;
    private byte[][] stepsY;
    /**
     * Ticks already spent on the current step; decodeFrame and every step change set it back to 1.
     */
    private byte[][] holdCounters;
    /**
     * Step index to return to when a chained action ends with rewind set (header byte 3).
     */
    private byte[][] rewindSteps;
    /**
     * Action that updateTiming starts through reset once a chained action runs out of steps
     * (header byte 4).
     */
    private byte[][] nextActions;
    /**
     * Written when a sprite is added and returned by getState.
     */
    private byte[][] states;
    private byte[][] opacities;
    private byte[][] priorities;
    /**
     * Hurt box relative to the sprite position, from action bytes 4 to 7; width and height are
     * read as unsigned bytes.
     */
    private byte[][] hurtX;
    private byte[][] hurtY;
    private byte[][] hurtWidths;
    private byte[][] hurtHeights;
    /**
     * Attack box from action bytes 8 to 11, read the same way as the hurt box.
     */
    private byte[][] attackX;
    private byte[][] attackY;
    private byte[][] attackWidths;
    private byte[][] attackHeights;
    /**
     * Tile of the current step (action byte 0); it selects the image to draw and the frame bytes
     * used for bounds and visibility.
     */
    private byte[][] tileIds;
    /**
     * Per-tick velocity that advance adds to the position; advanceFrame rewrites it from
     * stepsX/stepsY on every tick, so a value from setVelocity lasts only until the next
     * advanceFrame.
     */
    protected byte[][] dx;
    protected byte[][] dy;
    /**
     * Current action index; together with spriteIds it picks the frame header in decodeFrame.
     */
    private byte[][] actions;
    private byte[][] spriteIds;
    /**
     * Lookup key for findIndexByCode, which matches only slots that are not free.
     */
    private short[][] codes;
    /**
     * Number of steps in the current action; once frames reaches it, updateTiming loops the action
     * or chains to the next one.
     */
    private short[][] stepCounts;
    private short[][] frames;
    private short[][] widths;
    /**
     * Offset from header bytes 0 and 1 that loadFrameData passes to SpriteManager.getActionBytes.
     */
    private short[][] stepOffsets;
    /**
     * Besides holding each sprite's type, the length of types[layer] serves as the layer's
     * capacity in every loop here.
     */
    private short[][] types;
    /**
     * Next slot for addSprite, and the slot where free-slot searches begin.
     */
    private int[] cursors;
    /**
     * First slot paintLayer visits; after each pass it sits lookAhead slots before the first
     * visible sprite.
     */
    private int[] startIndexes;
    private int[][] xs;
    private int[][] ys;
    private String[][] names;
    private boolean[][] flips;
    /**
     * When true, the action ends by switching to nextActions; when false, it loops back to step 0.
     */
    private boolean[][] chained;
    private boolean[][] rewinds;
    private boolean[][] visible;
    /**
     * True for unused slots; paintLayer and findIndexByCode skip these.
     */
    private boolean[][] free;
    /**
     * A dirty layer is painted from slot 0 every frame and never ends early at the right edge of
     * the view.
     */
    private boolean[] dirty;
    /**
     * Slots kept before the first visible one when paintLayer stores its next start index; with
     * the first visible sprite at slot 10 and 4 here, the next pass starts at 6.
     */
    private int lookAhead = 4;
    /**
     * Reused by updateVisibility on every call so that bounds are not allocated on each tick.
     */
    private short[] scratchShorts;
    private byte[] scratchBytes;
    /**
     * Both are replaced by the arrays that SpriteManager returns, so their initial sizes only
     * matter before the first reset.
     */
    private byte[] frameHeader;
    private byte[] actionBytes;
    /**
     * Set to -1 whenever a sprite is added, and otherwise only stored and returned by this class.
     */
    private byte[][] prevLinks;
    private byte[][] nextLinks;
    private int layerCount;
    /**
     * Ticks left in a blink; while a timer is positive, paintLayer counts it down and hides the
     * sprite on ticks where the timer shares a bit with blinkMask.
     */
    byte[][] blinkTimers;
    /**
     * Single bit tested against each blink timer; the default 2 hides a sprite at timer values 2,
     * 3, 6, 7 and so on, giving two ticks off and two ticks on.
     */
    byte blinkMask = 2;
    /**
     * A nonzero mode freezes the layer's animation: advanceFrame then advances neither frames nor
     * hold counters.
     */
    byte[] layerModes;

    public void setLayerMode(int layer, byte mode) {
        this.layerModes[layer] = mode;
    }

    /**
     * The argument is a bit number rather than a mask: 0 gives 1 and 3 gives 8, so a larger value
     * blinks in longer blocks of ticks.
     */
    public void setBlinkMask(byte mask) {
        if (mask == 0) {
            this.blinkMask = 1;
        } else {
            this.blinkMask = (byte) ((1 << mask));
        }
    }

    public void setBlinkTimer(int layer, int slot, byte ticks) {
        this.blinkTimers[layer][slot] = ticks;
    }

    /**
     * Only the outer arrays and the fixed scratch buffers are created here; each layer's inner
     * arrays stay null until allocateLayer runs for that layer.
     */
    protected void allocate(int layerCount) {
        this.frameHeader = new byte[6];
        this.actionBytes = new byte[12];
        this.scratchShorts = new short[4];
        this.scratchBytes = new byte[4];

        this.layerCount = layerCount;
        this.dirty = new boolean[layerCount];
        this.startIndexes = new int[layerCount];
        this.cursors = new int[layerCount];
        this.holdTimes = new byte[layerCount][];
        this.stepsX = new byte[layerCount][];
        this.stepsY = new byte[layerCount][];
        this.holdCounters = new byte[layerCount][];
        this.rewindSteps = new byte[layerCount][];
        this.nextActions = new byte[layerCount][];
        this.hurtX = new byte[layerCount][];
        this.hurtY = new byte[layerCount][];
        this.hurtWidths = new byte[layerCount][];
        this.hurtHeights = new byte[layerCount][];
        this.attackX = new byte[layerCount][];
        this.attackY = new byte[layerCount][];
        this.attackWidths = new byte[layerCount][];
        this.attackHeights = new byte[layerCount][];
        this.tileIds = new byte[layerCount][];
        this.dx = new byte[layerCount][];
        this.dy = new byte[layerCount][];
        this.actions = new byte[layerCount][];
        this.states = new byte[layerCount][];
        this.spriteIds = new byte[layerCount][];
        this.opacities = new byte[layerCount][];
        this.priorities = new byte[layerCount][];
        this.widths = new short[layerCount][];
        this.stepCounts = new short[layerCount][];
        this.frames = new short[layerCount][];
        this.names = new String[layerCount][];
        this.stepOffsets = new short[layerCount][];
        this.types = new short[layerCount][];
        this.codes = new short[layerCount][];
        this.xs = new int[layerCount][];
        this.ys = new int[layerCount][];
        this.flips = new boolean[layerCount][];
        this.chained = new boolean[layerCount][];
        this.rewinds = new boolean[layerCount][];
        this.visible = new boolean[layerCount][];
        this.free = new boolean[layerCount][];
        this.prevLinks = new byte[layerCount][];
        this.nextLinks = new byte[layerCount][];
        this.blinkTimers = new byte[layerCount][];
        this.layerModes = new byte[layerCount];
    }

    /**
     * Every slot starts free and the cursor goes back to 0, so calling this again on a layer
     * discards its sprites; startIndexes is not touched here.
     */
    protected final void allocateLayer(int layer, int capacity) {
        holdTimes[layer] = new byte[capacity];
        stepsX[layer] = new byte[capacity];
        stepsY[layer] = new byte[capacity];
        holdCounters[layer] = new byte[capacity];
        rewindSteps[layer] = new byte[capacity];
        nextActions[layer] = new byte[capacity];
        hurtX[layer] = new byte[capacity];
        hurtY[layer] = new byte[capacity];
        hurtWidths[layer] = new byte[capacity];
        hurtHeights[layer] = new byte[capacity];
        attackX[layer] = new byte[capacity];
        attackY[layer] = new byte[capacity];
        attackWidths[layer] = new byte[capacity];
        attackHeights[layer] = new byte[capacity];
        tileIds[layer] = new byte[capacity];
        dx[layer] = new byte[capacity];
        dy[layer] = new byte[capacity];
        actions[layer] = new byte[capacity];
        states[layer] = new byte[capacity];
        spriteIds[layer] = new byte[capacity];
        opacities[layer] = new byte[capacity];
        priorities[layer] = new byte[capacity];
        widths[layer] = new short[capacity];
        stepCounts[layer] = new short[capacity];
        frames[layer] = new short[capacity];
        names[layer] = new String[capacity];
        stepOffsets[layer] = new short[capacity];
        types[layer] = new short[capacity];
        codes[layer] = new short[capacity];
        xs[layer] = new int[capacity];
        ys[layer] = new int[capacity];
        flips[layer] = new boolean[capacity];
        chained[layer] = new boolean[capacity];
        rewinds[layer] = new boolean[capacity];
        visible[layer] = new boolean[capacity];
        free[layer] = new boolean[capacity];
        cursors[layer] = 0;
        prevLinks[layer] = new byte[capacity];
        nextLinks[layer] = new byte[capacity];
        blinkTimers[layer] = new byte[capacity];
        for (int i = 0; i < types[layer].length; i++) {
            free[layer][i] = true;
        }
    }

    protected final void setLookAhead(int frames) {
        this.lookAhead = frames;
    }

    public void setDirty(int layer, boolean dirty) {
        this.dirty[layer] = dirty;
    }

    public final void setPosition(int layer, int slot, int tileX, int tileY) {
        this.xs[layer][slot] = tileX;
        this.ys[layer][slot] = tileY;
    }

    public final void setPositionX(int layer, int slot, int tileX) {
        this.xs[layer][slot] = tileX;
    }

    public final void setPositionY(int layer, int slot, int tileY) {
        this.ys[layer][slot] = tileY;
    }

    public final void setVelocity(int layer, int slot, byte stepX, byte stepY) {
        this.dx[layer][slot] = stepX;
        this.dy[layer][slot] = stepY;
    }

    protected final void setFlipped(int layer, int slot, boolean flipped) {
        this.flips[layer][slot] = flipped;
    }

    public final void setOpacity(int layer, int slot, byte opacity) {
        this.opacities[layer][slot] = opacity;
    }

    public final void setPriority(int layer, int slot, byte priority) {
        this.priorities[layer][slot] = priority;
    }

    public final void setWidth(int layer, int slot, short width) {
        this.widths[layer][slot] = width;
    }

    public final void setPrevLink(int layer, int slot, byte prevLink) {
        this.prevLinks[layer][slot] = prevLink;
    }

    public final void setNextLink(int layer, int slot, byte nextLink) {
        this.nextLinks[layer][slot] = nextLink;
    }

    public final void setVisible(int layer, int slot, boolean visible) {
        this.visible[layer][slot] = visible;
    }

    public final void setFree(int layer, int slot, boolean free) {
        this.free[layer][slot] = free;
    }

    /**
     * Also sets chained, so the given action takes over once the current action's steps run out.
     */
    protected final void setNextAction(int layer, int slot, byte nextAction) {
        this.chained[layer][slot] = true;
        this.nextActions[layer][slot] = nextAction;
    }

    public void setName(int layer, String name, int slot) {
        this.names[layer][slot] = name;
    }

    public short getCode(int layer, int slot) {
        return this.codes[layer][slot];
    }

    protected int getCursor(int layer) {
        return this.cursors[layer];
    }

    /**
     * The code must belong to a live slot, because a miss makes findIndexByCode return -1, which
     * is then used as the index.
     */
    public String getNameByCode(int layer, short code) {
        return this.names[layer][findIndexByCode(layer, code)];
    }

    public String getName(int layer, int slot) {
        return this.names[layer][slot];
    }

    /**
     * Linear scan that returns the lowest live slot holding the code, so with duplicate codes the
     * earliest slot wins, and -1 means no match.
     */
    public int findIndexByCode(int layer, int code) {
        int result = -1;
        for (int i = 0; i < this.codes[layer].length; i++) {
            if (this.codes[layer][i] == code && !this.free[layer][i]) {
                result = i;
                break;
            }
        }
        return result;
    }

    protected final int getNextAction(int layer, int slot) {
        return this.nextActions[layer][slot];
    }

    /**
     * When flipped, the box is mirrored across the sprite origin: x 4 with width 10 gives -14, so
     * the box covers -14 to -4 instead of 4 to 14. The width is taken unsigned, so a stored -56
     * counts as 200.
     */
    public final byte getHurtX(int layer, int slot) {
        byte x = 0;
        if (this.flips[layer][slot]) {
            x = (byte) ((-this.hurtX[layer][slot]) - ByteUtil.toUnsigned(this.hurtWidths[layer][slot]));
        } else {
            x = this.hurtX[layer][slot];
        }
        return x;
    }

    public final byte getHurtY(int layer, int slot) {
        return this.hurtY[layer][slot];
    }

    /**
     * Unsigned, so the range is 0 to 255.
     */
    public final int getHurtWidth(int layer, int slot) {
        return ByteUtil.toUnsigned(this.hurtWidths[layer][slot]);
    }

    public final int getHurtHeight(int layer, int slot) {
        return ByteUtil.toUnsigned(this.hurtHeights[layer][slot]);
    }

    /**
     * Mirrored across the origin in the same way as getHurtX when the sprite is flipped.
     */
    public final byte getAttackX(int layer, int slot) {
        byte x = 0;
        if (this.flips[layer][slot]) {
            x = (byte) ((-this.attackX[layer][slot]) - ByteUtil.toUnsigned(this.attackWidths[layer][slot]));
        } else {
            x = this.attackX[layer][slot];
        }
        return x;
    }

    public final byte getAttackY(int layer, int slot) {
        return this.attackY[layer][slot];
    }

    public final int getAttackWidth(int layer, int slot) {
        return ByteUtil.toUnsigned(this.attackWidths[layer][slot]);
    }

    public final int getAttackHeight(int layer, int slot) {
        return ByteUtil.toUnsigned(this.attackHeights[layer][slot]);
    }

    protected final int getAction(int layer, int slot) {
        return this.actions[layer][slot];
    }

    public final int getTileId(int layer, int slot) {
        return this.tileIds[layer][slot];
    }

    public final int getFrame(int layer, int slot) {
        return this.frames[layer][slot];
    }

    public final int getX(int layer, int slot) {
        return this.xs[layer][slot];
    }

    public final int getY(int layer, int slot) {
        return this.ys[layer][slot];
    }

    public final int getDx(int layer, int slot) {
        return this.dx[layer][slot];
    }

    public final int getDy(int layer, int slot) {
        return this.dy[layer][slot];
    }

    protected final boolean isFlipped(int layer, int slot) {
        return this.flips[layer][slot];
    }

    protected final boolean isChained(int layer, int slot) {
        return this.chained[layer][slot];
    }

    protected final byte getState(int layer, int slot) {
        return this.states[layer][slot];
    }

    protected final short getType(int layer, int slot) {
        return this.types[layer][slot];
    }

    public final boolean isFree(int layer, int slot) {
        return this.free[layer][slot];
    }

    public final boolean isVisible(int layer, int slot) {
        return this.visible[layer][slot];
    }

    public final byte getOpacity(int layer, int slot) {
        return this.opacities[layer][slot];
    }

    public final byte getPriority(int layer, int slot) {
        return this.priorities[layer][slot];
    }

    public final short getWidth(int layer, int slot) {
        return this.widths[layer][slot];
    }

    public final byte getNextLink(int layer, int slot) {
        return this.nextLinks[layer][slot];
    }

    protected final byte getSpriteCode(int layer, int slot) {
        return this.spriteIds[layer][slot];
    }

    public final int getLength(int layer) {
        return this.types[layer].length;
    }

    public final int getLayerCount() {
        return this.layerCount;
    }

    /**
     * paintLayer never calls this, so the caller decides when a tick of velocity is applied to the
     * position.
     */
    protected final void advance(int layer, int slot) {
        this.xs[layer][slot] += this.dx[layer][slot];
        this.ys[layer][slot] += this.dy[layer][slot];
    }

    /**
     * The order matters: decodeFrame sets stepOffsets, which loadFrameData needs, and onMove runs
     * last so the hook sees the new step data.
     */
    protected final void reset(int layer, int slot, int action, int frame) {
        this.frames[layer][slot] = (short) frame;
        this.actions[layer][slot] = (byte) action;
        decodeFrame(layer, slot);
        loadFrameData(layer, slot);
        onMove(layer, slot, action, frame);
    }

    /**
     * Header bytes 0 and 1 form a little-endian 16-bit offset: bytes 0x10 and 0x02 give 0x0210, or
     * 528. The hold counter restarts at 1 so the first step gets its full hold time.
     */
    private final void decodeFrame(int layer, int slot) {
        this.frameHeader = SpriteManager.getFrameHeader(this.spriteIds[layer][slot], this.actions[layer][slot]);
        this.stepOffsets[layer][slot] = (short) (((this.frameHeader[1] << 8) | (this.frameHeader[0] & 0xff)));
        this.rewinds[layer][slot] = this.frameHeader[2] != 0;
        this.rewindSteps[layer][slot] = this.frameHeader[3];
        this.nextActions[layer][slot] = this.frameHeader[4];
        this.chained[layer][slot] = this.frameHeader[5] != 0;
        this.stepCounts[layer][slot] = this.frameHeader[7];
        this.holdCounters[layer][slot] = 1;
    }

    /**
     * The twelve action bytes for the current step are copied in a fixed order: tile, hold, step X
     * and Y, hurt box, then attack box.
     */
    private final void loadFrameData(int layer, int slot) {
        this.actionBytes = SpriteManager.getActionBytes(
                this.spriteIds[layer][slot], this.frames[layer][slot], this.stepOffsets[layer][slot]);
        this.tileIds[layer][slot] = this.actionBytes[0];
        this.holdTimes[layer][slot] = this.actionBytes[1];
        this.stepsX[layer][slot] = this.actionBytes[2];
        this.stepsY[layer][slot] = this.actionBytes[3];
        this.hurtX[layer][slot] = this.actionBytes[4];
        this.hurtY[layer][slot] = this.actionBytes[5];
        this.hurtWidths[layer][slot] = this.actionBytes[6];
        this.hurtHeights[layer][slot] = this.actionBytes[7];
        this.attackX[layer][slot] = this.actionBytes[8];
        this.attackY[layer][slot] = this.actionBytes[9];
        this.attackWidths[layer][slot] = this.actionBytes[10];
        this.attackHeights[layer][slot] = this.actionBytes[11];
    }

    /**
     * Returns minX, minY, maxX, maxY taken from the tile's frame bytes, unflipped unlike
     * updateVisibility. Negative extents are lifted by 256, so a stored -56 counts as 200, and
     * minX -8 with width 16 gives maxX 8.
     */
    public final short[] computeBounds(int layer, int slot) {
        byte[] bytes = SpriteManager.getFrameBytes(this.spriteIds[layer][slot], this.tileIds[layer][slot]);
        short[] result = new short[4];
        result[0] = (short) (((bytes[1] << 8) | (bytes[0] & 0xff)));   // minX
        result[1] = (short) (((bytes[3] << 8) | (bytes[2] & 0xff)));   // minY
        result[2] = (short) (((bytes[5] << 8) | (bytes[4] & 0xff)));   // width
        result[3] = (short) (((bytes[7] << 8) | (bytes[6] & 0xff)));   // height
        int maxXExt = result[2] < 0 ? result[2] + 256 : result[2];
        int maxYExt = result[3] < 0 ? result[3] + 256 : result[3];
        result[2] = (short) (result[0] + maxXExt);
        result[3] = (short) (result[1] + maxYExt);
        return result;
    }

    /**
     * Returns 1 while the current step is held and 0 when the step changes. With a hold time of 3,
     * the counter goes 1 to 2 and then 2 to 3 on two ticks, and on the third tick frames
     * increments and the counter resets, so the step lasts 3 ticks. Hold times of 1 or less,
     * including negative bytes, advance on every tick.
     */
    protected final byte advanceFrame(int layer, int slot) {
        int advancing = 0;
        if (this.holdCounters[layer][slot] >= this.holdTimes[layer][slot]) {
            if (this.layerModes[layer] == 0) {
                this.frames[layer][slot]++;
            }
            this.holdCounters[layer][slot] = 1; // reset counter

            // updateTiming must run before loadFrameData so that an out-of-range step index is
            // looped or chained before its bytes are read.
            updateTiming(layer, slot);
            loadFrameData(layer, slot);

        } else {
            advancing = 1;
            // In a frozen layer the counter stays put, so the step never ends.
            if (this.layerModes[layer] == 0) {
                this.holdCounters[layer][slot] = (byte) (this.holdCounters[layer][slot] + 1);
            }
            // This runs even while a step is held, so a frame index set out of range elsewhere is
            // still caught on the next tick.
            updateTiming(layer, slot);
        }
        // mirror the horizontal step when flipped
        dx[layer][slot] = flips[layer][slot] ? (byte) -stepsX[layer][slot] : stepsX[layer][slot];
        dy[layer][slot] = stepsY[layer][slot];

        return (byte) advancing;
    }

    /**
     * Acts only when frames has reached stepCounts. A chained action clears chained, sets frames
     * to the rewind step or the last step, calls onFrameChange, and then resets to nextActions at
     * step 0, so only onFrameChange sees the rewound index. An unchained action loops to step 0.
     */
    private final void updateTiming(int layer, int slot) {
        if (this.chained[layer][slot]) {
            if (this.frames[layer][slot] >= this.stepCounts[layer][slot]) {
                this.chained[layer][slot] = false;
                this.frames[layer][slot] = this.rewinds[layer][slot] ? this.rewindSteps[layer][slot] : (short) (this.frames[layer][slot] - 1);
                onFrameChange(layer, slot);
                reset(layer, slot, this.nextActions[layer][slot], 0);
            }
        } else if (this.frames[layer][slot] >= this.stepCounts[layer][slot]) {
            this.frames[layer][slot] = 0;
            this.holdCounters[layer][slot] = 1;
            onFrameChange(layer, slot);
        }
    }

    public final void paintLayer(Graphics2 g, int layer) {
        try {
            int config = layer == 0 ? 0 : 1;
            // A dirty layer is rescanned from slot 0; otherwise the scan starts where the previous
            // pass left it.
            this.startIndexes[layer] = this.dirty[layer] ? 0 : this.startIndexes[layer];

            boolean foundFirst = false;
            for (int i = this.startIndexes[layer]; i < this.types[layer].length; i++) {
                try {
                    // advanceFrame and onAdvance can run hooks that free the slot, so free is
                    // checked again after each call.
                    if (!this.free[layer][i]) {
                        advanceFrame(layer, i);
                        if (!this.free[layer][i]) {
                            onAdvance(layer, i);
                            if (!this.free[layer][i]) {
                                updateVisibility(layer, i);
                                if (!foundFirst && this.visible[layer][i]) {
                                    // First visible sprite at slot 2 with lookAhead 4 clamps the
                                    // start to 0 instead of -2.
                                    this.startIndexes[layer] = i - this.lookAhead < 0 ? 0 : i - this.lookAhead;
                                    foundFirst = true;
                                }
                                // past the right edge of the screen: stop painting this layer
                                if (!this.dirty[layer] && !this.visible[layer][i] && foundFirst && this.xs[layer][i] > TileMap.getScrollX() + TileMap.getViewWidth()) {
                                    return;
                                }
                                if (this.visible[layer][i] && ((this.blinkTimers[layer][i] & this.blinkMask) == 0)) {
                                    // For sorted layers the slot is only queued here, and drawing
                                    // happens wherever sortedSlots is consumed.
                                    if (GameState.useSortedSlots && GameState.sortedLayers[layer]) {
                                        GameState.sortedSlots.insertValue(layer, i);
                                    } else {
                                        drawTile(layer, g, i);
                                    }
                                }
                                // The timer stops at 0, which ends the blink and leaves the sprite
                                // shown.
                                if (this.blinkTimers[layer][i] > 0) {
                                    blinkTimers[layer][i]--;
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    Logger.log(new StringBuffer(" error se_PaintSpriteQueue layer:").append(layer).append(" Index:").append(i).toString());
                }
            }
        } catch (Exception e) {
            Logger.log(new StringBuffer("Paint Expection ").append(e).toString());
        }
    }

    /**
     * The hooks bracket the actual draw, so subclasses can act before and after each sprite is
     * painted.
     */
    protected final void drawTile(int layer, Graphics2 g, int slot) {
        onDrawTile(layer, g, slot);
        SpriteManager.drawCharacter(g, this.xs[layer][slot], this.ys[layer][slot],
                this.spriteIds[layer][slot], this.tileIds[layer][slot],
                this.flips[layer][slot]);
        onTileDrawn(layer, g, slot);
    }

    /**
     * Called by updateTiming when an action runs out of steps; for a chained action it runs before
     * the reset to the next action.
     */
    protected void onFrameChange(int layer, int slot) {
    }

    protected void onDrawTile(int layer, Graphics2 g, int slot) {
    }

    protected void onTileDrawn(int layer, Graphics2 g, int slot) {
    }

    /**
     * Called on every painted tick after advanceFrame, before visibility is tested.
     */
    protected void onAdvance(int layer, int slot) {
    }

    /**
     * Called by the add methods after the slot's fields are stored but before reset loads any
     * frame data.
     */
    public void onAddSprite(int layer, int slot,
            short code, int x, int y, short type, byte state, String name, byte opacity, byte priority, short width, boolean flipped) {
    }

    /**
     * Called at the end of reset, once the new action's header and step data are in place.
     */
    public void onMove(int layer, int slot, int action, int frame) {
    }

    /**
     * Visible means the tile's box, offset by the screen position, overlaps the view from 0 to
     * width and 0 to height; the two branches test exact complements. With a view width of 240,
     * screen x 250 and minX -16 give 234, which is still visible.
     */
    protected final void updateVisibility(int layer, int slot) {
        int mapScreenX = TileMap.worldToScreenX(this.xs[layer][slot]);
        int mapScreenY = TileMap.worldToScreenY(this.ys[layer][slot]);
        this.scratchBytes = SpriteManager.getFrameBytes(this.spriteIds[layer][slot], this.tileIds[layer][slot]);
        this.scratchShorts[0] = (short) (((this.scratchBytes[1] << 8) | (this.scratchBytes[0] & 0xff)));   // minX
        this.scratchShorts[1] = (short) (((this.scratchBytes[3] << 8) | (this.scratchBytes[2] & 0xff)));   // minY
        this.scratchShorts[2] = (short) (((this.scratchBytes[5] << 8) | (this.scratchBytes[4] & 0xff)));   // width
        this.scratchShorts[3] = (short) (((this.scratchBytes[7] << 8) | (this.scratchBytes[6] & 0xff)));   // height
        // Extents are treated as unsigned 8-bit values, so -56 becomes 200.
        int extentX = this.scratchShorts[2] < 0 ? this.scratchShorts[2] + 256 : this.scratchShorts[2];
        int extentY = this.scratchShorts[3] < 0 ? this.scratchShorts[3] + 256 : this.scratchShorts[3];
        // With minX -8 and extent 20, flipping gives -12, so the box covers -12 to 8 instead of -8
        // to 12.
        this.scratchShorts[0] = this.flips[layer][slot] ? (short) (-this.scratchShorts[0] - extentX) : this.scratchShorts[0]; // if flipped, reflect minX about middle: -minX - extentX
        this.scratchShorts[2] = (short) (this.scratchShorts[0] + extentX); // maxX = flippedMinX + extentX
        this.scratchShorts[3] = (short) (this.scratchShorts[1] + extentY);

        if (!this.visible[layer][slot]) {
            if (((mapScreenX + this.scratchShorts[2] > 0) && (mapScreenY + this.scratchShorts[3] > 0)) && ((mapScreenX + this.scratchShorts[0] < TileMap.getViewWidth()) && (mapScreenY + this.scratchShorts[1] < TileMap.getViewHeight()))) {
                this.visible[layer][slot] = true;
            } else {
                this.visible[layer][slot] = false;
            }
        } else if (((mapScreenX + this.scratchShorts[2] <= 0) || (mapScreenY + this.scratchShorts[3] <= 0)) || ((mapScreenX + this.scratchShorts[0] >= TileMap.getViewWidth()) || (mapScreenY + this.scratchShorts[1] >= TileMap.getViewHeight()))) {
            this.visible[layer][slot] = false;
        }
    }

    /**
     * Writes at the cursor without checking free or capacity, then moves the cursor one slot on.
     * visible is left unchanged, and reset sets the hold counter and frame data.
     */
    protected final void addSprite(int layer, byte spriteId, short code, int x, int y, short type, byte state, String name, byte action, byte opacity, byte priority, short width, boolean flipped) {
        this.codes[layer][this.cursors[layer]] = code;
        this.xs[layer][this.cursors[layer]] = x;
        this.ys[layer][this.cursors[layer]] = y;
        this.states[layer][this.cursors[layer]] = state;
        this.widths[layer][this.cursors[layer]] = width;
        this.names[layer][this.cursors[layer]] = name;
        this.spriteIds[layer][this.cursors[layer]] = spriteId;
        this.types[layer][this.cursors[layer]] = type;
        this.free[layer][this.cursors[layer]] = false;
        this.opacities[layer][this.cursors[layer]] = opacity;
        this.priorities[layer][this.cursors[layer]] = priority;
        this.flips[layer][this.cursors[layer]] = flipped;
        this.prevLinks[layer][this.cursors[layer]] = -1;
        this.nextLinks[layer][this.cursors[layer]] = -1;
        onAddSprite(layer, this.cursors[layer], code, x, y, type, state, name, opacity, priority, width, flipped);
        reset(layer, this.cursors[layer], action, 0);
        this.cursors[layer]++;
    }

    /**
     * Setting the cursor to the slot leaves it at slot + 1 afterwards. The -1 hold counter is
     * replaced by 1 when reset runs decodeFrame, and the byte width is widened into the short
     * array.
     */
    protected final void addSpriteWithIndex(int layer, int slot, byte spriteId, int x, int y, short type, byte state, boolean flipped, String name, byte opacity, byte priority, byte width, byte action, short code) {
        this.cursors[layer] = slot;
        this.codes[layer][slot] = code;
        this.xs[layer][slot] = x;
        this.ys[layer][slot] = y;
        this.states[layer][slot] = state;
        this.names[layer][slot] = name;
        this.spriteIds[layer][slot] = spriteId;
        this.types[layer][slot] = type;
        this.free[layer][slot] = false;
        this.flips[layer][slot] = flipped;
        this.visible[layer][slot] = true;
        this.opacities[layer][slot] = opacity;
        this.priorities[layer][slot] = priority;
        this.widths[layer][slot] = width;
        this.holdCounters[layer][slot] = -1;
        this.actions[layer][slot] = action;
        this.prevLinks[layer][slot] = -1;
        this.nextLinks[layer][slot] = -1;
        onAddSprite(layer, slot, code, x, y, type, state, name, opacity, priority, width, flipped);
        reset(layer, slot, action, 0);
        this.cursors[layer]++;
    }

    protected final void addSpriteAt(int layer, int slot, int x, int y, short type, byte state, boolean flipped, String name, byte opacity, byte priority, byte width, byte action, short code) {
        this.cursors[layer] = slot;
        this.codes[layer][slot] = code;
        this.xs[layer][slot] = x;
        this.ys[layer][slot] = y;
        this.states[layer][slot] = state;
        this.names[layer][slot] = name;
        // Unlike addSpriteWithIndex, the sprite id is looked up from the type.
        this.spriteIds[layer][slot] = SpriteManager.findSlotByType(type);
        this.types[layer][slot] = type;
        this.free[layer][slot] = false;
        this.flips[layer][slot] = flipped;
        this.visible[layer][slot] = true;
        this.opacities[layer][slot] = opacity;
        this.priorities[layer][slot] = priority;
        this.widths[layer][slot] = width;
        this.holdCounters[layer][slot] = -1;
        this.actions[layer][slot] = action;
        this.prevLinks[layer][slot] = -1;
        this.nextLinks[layer][slot] = -1;
        onAddSprite(layer, slot, code, x, y, type, state, name, opacity, priority, width, flipped);
        reset(layer, slot, action, 0);
        this.cursors[layer]++;
    }

    /**
     * Returns the slot used, or -1 when the layer has no free slot and nothing is added.
     */
    protected final int addSpriteAuto(int layer, byte spriteId, int x, int y, short type, byte state, boolean flipped, String name, byte opacity, byte priority, byte width, byte action, short code) {
        int freeSlot = findFreeSlot(layer);
        if (freeSlot != -1) {
            addSpriteWithIndex(layer, freeSlot, spriteId, x, y, type, state, flipped, name, opacity, priority, width, action, code);
        }
        return freeSlot;
    }

    /**
     * Makes up to two passes from the cursor, moving the cursor past occupied slots so that the
     * next search resumes there. With capacity 8, cursor 3, slots 3 to 7 in use and slot 1 free,
     * pass one ends with the cursor at 8 and resets it to 0, and pass two finds slot 1. A full
     * layer returns -1 with the cursor at 0.
     */
    protected final int findFreeSlot(int layer) {
        int freeSlot = -1;
        boolean found = false;
        for (int iter = 0; iter < 2 && !found; iter++) {
            if (cursors[layer] >= types[layer].length - 1) {
                cursors[layer] = 0;
            }
            for (int i = cursors[layer]; i < types[layer].length; i++) {
                if (free[layer][i]) {
                    freeSlot = i;
                    found = true;
                    break;
                }
                cursors[layer]++;
            }
            if (!found) {
                cursors[layer] = 0;
            }
        }
        return freeSlot;
    }

    /**
     * Uses the same search as findFreeSlot. addSpriteAt leaves the cursor at slot + 1, so cursors
     * - 1 is the slot used, and -1 means the layer is full.
     */
    protected final int addSpriteFirstFree(int layer, int x, int y, short type, byte state, boolean flipped, String name, byte opacity, byte priority, byte width, byte action, short code) {
        boolean found = false;
        int freeSlot = 0;
        for (int iter = 0; iter < 2; iter++) {
            if (cursors[layer] >= types[layer].length - 1) {
                cursors[layer] = 0;
            }
            for (int i = cursors[layer]; i < types[layer].length; i++) {
                if (free[layer][i]) {
                    freeSlot = i;
                    found = true;
                    break;
                }
                cursors[layer]++;
            }
            if (found) {
                addSpriteAt(layer, freeSlot, x, y, type, state, flipped, name, opacity, priority, width, action, code);
                break;
            } else {
                cursors[layer] = 0;
            }
        }
        return found ? cursors[layer] - 1 : -1;
    }

    /**
     * Only the free flags and the cursors change; the old field values stay in place until the
     * next add overwrites them.
     */
    public final void clearAll() {
        for (int i = 0; i < types.length; i++) {
            for (int j = 0; j < types[i].length; j++) {
                free[i][j] = true;
            }
        }
        resetCursors();
    }

    /**
     * The cursor and start index of the layer are left as they were.
     */
    public final void clearLayer(int layer) {
        for (int i = 0; i < types[layer].length; i++) {
            free[layer][i] = true;
        }
    }

    protected final void resetCursors() {
        for (int i = 0; i < types.length; i++) {
            cursors[i] = 0;
            startIndexes[i] = 0;
        }
    }

    /**
     * After this call the object needs allocate and allocateLayer again before any other method
     * works. System.gc only requests a collection.
     */
    protected final void release() {
        for (int i = 0; i < holdTimes.length; i++) {
            holdTimes[i] = null;
            stepsX[i] = null;
            stepsY[i] = null;
            holdCounters[i] = null;
            rewindSteps[i] = null;
            nextActions[i] = null;
            states[i] = null;
            opacities[i] = null;
            priorities[i] = null;
            hurtX[i] = null;
            hurtY[i] = null;
            hurtWidths[i] = null;
            hurtHeights[i] = null;
            attackX[i] = null;
            attackY[i] = null;
            attackWidths[i] = null;
            attackHeights[i] = null;
            tileIds[i] = null;
            dx[i] = null;
            dy[i] = null;
            actions[i] = null;
            spriteIds[i] = null;
            stepCounts[i] = null;
            frames[i] = null;
            widths[i] = null;
            names[i] = null;
            stepOffsets[i] = null;
            types[i] = null;
            xs[i] = null;
            ys[i] = null;
            flips[i] = null;
            chained[i] = null;
            rewinds[i] = null;
            visible[i] = null;
            free[i] = null;
            prevLinks[i] = null;
            nextLinks[i] = null;
            blinkTimers[i] = null;
        }
        holdTimes = null;
        stepsX = null;
        stepsY = null;
        holdCounters = null;
        rewindSteps = null;
        nextActions = null;
        states = null;
        opacities = null;
        priorities = null;
        hurtX = null;
        hurtY = null;
        hurtWidths = null;
        hurtHeights = null;
        attackX = null;
        attackY = null;
        attackWidths = null;
        attackHeights = null;
        tileIds = null;
        dx = null;
        dy = null;
        actions = null;
        spriteIds = null;
        stepCounts = null;
        frames = null;
        widths = null;
        names = null;
        stepOffsets = null;
        types = null;
        cursors = null;
        startIndexes = null;
        xs = null;
        ys = null;
        flips = null;
        chained = null;
        rewinds = null;
        visible = null;
        free = null;
        prevLinks = null;
        nextLinks = null;
        blinkTimers = null;
        frameHeader = null;
        actionBytes = null;
        scratchShorts = null;
        scratchBytes = null;
        layerModes = null;
        System.gc();
    }
}
