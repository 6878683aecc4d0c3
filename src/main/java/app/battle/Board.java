/*
 * Keeps per-piece board state on top of the sprite queue, in parallel arrays indexed by layer and
 * slot: direction, next direction, type id, mode and an optional int array of extras. A piece's
 * type id selects rows in the GameState tables, which give its body box, sprite resource, extra
 * values and, for each direction, its frame, subtype, next direction and interrupt direction.
 * Pieces are placed through addPiece or placePieceAt, which add the sprite and then call
 * storePiece; that call sets the direction to -1 so updateCell always applies the first state.
 * Movement, frame-change and draw hooks from the queue are passed to a CollisionChecker, which
 * must be set beforehand.
 */
package app.battle;

import app.battle.gfx.Graphics2;

public class Board extends SpriteQueue {

    /**
     * Target direction used by applyNextDirection; updateCell reloads it from cellNextDirections
     * each time it changes a cell's direction or mode.
     */
    protected byte[][] nextDirections;
    protected byte[][] directions;
    protected byte[][] typeIds;
    protected byte[][] modes;

    /**
     * Per-piece copy of the type's first sceneSubCounts values from sceneLinks; left null when
     * that count is 0.
     */
    protected int[][][] extras;
    /**
     * These four values are compared with the cellSubtypes entry in updateCell to pick how mode
     * changes the frame and flip.
     */
    protected byte kindNone = 0;
    protected byte kindFirst = 1;
    protected byte kindSecond = 2;
    protected byte kindThird = 3;
    /**
     * Dereferenced by all four hooks below without a null check, so setListener must run before
     * the queue calls them.
     */
    CollisionChecker listener;

    // Bounding-box test between two pieces; each kind selects the box used: 0 the body, 1 the frame's hurt box, 2 its attack box.
    public boolean overlaps(int layer, int slot, byte kind, int otherLayer, int otherSlot, byte otherKind) {
        boolean result = false;
        int startX = 0;
        int otherEndX = 0;
        int startY = 0;
        int otherEndY = 0;
        int otherStartX = 0;
        int endX = 0;
        int otherStartY = 0;
        int endY = 0;

        if (kind == 1) {
            startX = hurtLeft(layer, slot);
            startY = hurtTop(layer, slot);
            endX = hurtRight(layer, slot);
            endY = hurtBottom(layer, slot);
        } else if (kind == 0) {
            startX = bodyLeft(layer, slot);
            startY = bodyTop(layer, slot);
            endX = bodyRight(layer, slot);
            endY = bodyBottom(layer, slot);
        } else if (kind == 2) {
            startX = attackLeft(layer, slot);
            startY = attackTop(layer, slot);
            endX = attackRight(layer, slot);
            endY = attackBottom(layer, slot);
        }

        if (otherKind == 1) {
            otherStartX = hurtLeft(otherLayer, otherSlot);
            otherStartY = hurtTop(otherLayer, otherSlot);
            otherEndX = hurtRight(otherLayer, otherSlot);
            otherEndY = hurtBottom(otherLayer, otherSlot);
        } else if (otherKind == 0) {
            otherStartX = bodyLeft(otherLayer, otherSlot);
            otherStartY = bodyTop(otherLayer, otherSlot);
            otherEndX = bodyRight(otherLayer, otherSlot);
            otherEndY = bodyBottom(otherLayer, otherSlot);
        } else if (otherKind == 2) {
            otherStartX = attackLeft(otherLayer, otherSlot);
            otherStartY = attackTop(otherLayer, otherSlot);
            otherEndX = attackRight(otherLayer, otherSlot);
            otherEndY = attackBottom(otherLayer, otherSlot);
        }

        // A box with equal left and right edges never overlaps, and an unknown kind leaves all
        // four edges at 0, so it gives false. Edges are inclusive: a box spanning x 0..10 and one
        // spanning 10..20 count as overlapping when their y ranges meet.
        if (startX != endX && otherStartX != otherEndX && endX >= otherStartX && startX <= otherEndX && startY <= otherEndY && endY >= otherStartY) {
            result = true;
        }

        return result;
    }

    public void setExtra(int layer, int slot, int index, int value) {
        extras[layer][slot][index] = value;
    }

    public int getExtra(int layer, int slot, int index) {
        return extras[layer][slot][index];
    }

    /**
     * Reads the type's template value, not the piece's own copy in extras, which setExtra may have
     * changed.
     */
    public int getTypeValue(int layer, int slot, int index) {
        return GameState.sceneLinks[typeIds[layer][slot]][index];
    }

    public final int getTypeId(int layer, int slot) {
        return typeIds[layer][slot];
    }

    public final void setDx(int layer, int slot, byte value) {
        dx[layer][slot] = value;
    }

    public final void setDy(int layer, int slot, byte value) {
        dy[layer][slot] = value;
    }

    public final int bodyLeft(int layer, int slot) {
        // Example: x 40 with a type origin of -8 gives left 32; with a type width of 16, bodyRight
        // gives 48.
        return getX(layer, slot) + GameState.sceneOriginX[typeIds[layer][slot]];
    }

    public final int bodyRight(int layer, int slot) {
        return bodyLeft(layer, slot) + GameState.sceneWidth[typeIds[layer][slot]];
    }

    public final int bodyTop(int layer, int slot) {
        return getY(layer, slot) + GameState.sceneOriginY[typeIds[layer][slot]];
    }

    public final int bodyBottom(int layer, int slot) {
        return bodyTop(layer, slot) + GameState.sceneHeight[typeIds[layer][slot]];
    }

    public final int bodyWidth(int layer, int slot) {
        return GameState.sceneWidth[typeIds[layer][slot]];
    }

    public final int bodyHeight(int layer, int slot) {
        return GameState.sceneHeight[typeIds[layer][slot]];
    }

    public final int attackLeft(int layer, int slot) {
        // Unlike the body box, the attack and hurt boxes take their offsets and sizes from the
        // queue's per-frame getters.
        return getX(layer, slot) + getAttackX(layer, slot);
    }

    public final int attackRight(int layer, int slot) {
        return attackLeft(layer, slot) + getAttackWidth(layer, slot);
    }

    public final int attackTop(int layer, int slot) {
        return getY(layer, slot) + getAttackY(layer, slot);
    }

    public final int attackBottom(int layer, int slot) {
        return attackTop(layer, slot) + getAttackHeight(layer, slot);
    }

    public final int hurtLeft(int layer, int slot) {
        return getX(layer, slot) + getHurtX(layer, slot);
    }

    public final int hurtRight(int layer, int slot) {
        return hurtLeft(layer, slot) + getHurtWidth(layer, slot);
    }

    public final int hurtTop(int layer, int slot) {
        return getY(layer, slot) + getHurtY(layer, slot);
    }

    public final int hurtBottom(int layer, int slot) {
        return hurtTop(layer, slot) + getHurtHeight(layer, slot);
    }

    public void setListener(CollisionChecker listener) {
        this.listener = listener;
    }

    @Override
    protected void onAdvance(int layer, int slot) {
        // The listener is asked first; the piece advances only if the listener allows it and its
        // layer's mode is 0.
        if (listener.isPassable(layer, slot) && layerModes[layer] == 0) {
            advance(layer, slot);
        }
    }

    @Override
    protected void onFrameChange(int layer, int slot) {
        // On a frame change of an occupied cell, the piece switches to its stored next direction
        // through the normal updateCell path.
        if (listener.isOccupied(layer, slot)) {
            applyNextDirection(layer, slot);
        }
    }

    @Override
    protected void onDrawTile(int layer, Graphics2 graphics, int slot) {
        listener.placeUnit(graphics, layer, slot);
    }

    @Override
    protected void onTileDrawn(int layer, Graphics2 graphics, int slot) {
        listener.stepUnit(graphics, layer, slot);
    }

    /**
     * Creates only the outer arrays; allocateRow must then run for each layer before any piece is
     * stored in it.
     */
    protected void allocateRows(int layerCount) {
        allocate(layerCount);
        directions = new byte[layerCount][];
        typeIds = new byte[layerCount][];
        modes = new byte[layerCount][];
        extras = new int[layerCount][][];
        nextDirections = new byte[layerCount][];
        TileTable.allocateCells(layerCount);
    }

    protected void allocateRow(int layer, int length) {
        allocateLayer(layer, length);
        directions[layer] = new byte[length];
        typeIds[layer] = new byte[length];
        modes[layer] = new byte[length];
        // Rows of extras stay null until storePiece fills them.
        extras[layer] = new int[length][];
        nextDirections[layer] = new byte[length];
        TileTable.allocateCellRow(layer, length);
    }

    protected void clearBoard() {
        // Drops every row and the outer arrays, then releases the tile table and the queue's own
        // storage, so a new allocateRows is needed before reuse.
        for (int i = 0; i < getLayerCount(); i++) {
            for (int j = 0; j < getLength(i); j++) {
                extras[i][j] = null;
            }

            extras[i] = null;
            directions[i] = null;
            nextDirections[i] = null;
            typeIds[i] = null;
            modes[i] = null;
        }

        extras = null;
        directions = null;
        typeIds = null;
        modes = null;
        nextDirections = null;
        TileTable.releaseAll();
        release();
    }

    public final byte getDirection(int layer, int slot) {
        return directions[layer][slot];
    }

    public final byte getNextDirection(int layer, int slot) {
        return nextDirections[layer][slot];
    }

    public final byte getMode(int layer, int slot) {
        return modes[layer][slot];
    }

    /**
     * setCellState and setDirection pass force true, so a state change always restarts the
     * animation; setMode passes false and resets only when the frame index changes.
     */
    public void setCellState(int layer, int slot, byte direction, byte mode) {
        updateCell(layer, slot, direction, mode, true);
    }

    public void setDirection(int layer, int slot, byte direction) {
        updateCell(layer, slot, direction, modes[layer][slot], true);
    }

    public void setMode(int layer, int slot, byte mode) {
        updateCell(layer, slot, directions[layer][slot], mode, false);
    }

    public void applyInterruptDirection(int layer, int slot) {
        // The new direction comes from the type's interrupt table, indexed by the current
        // direction; a negative entry frees the cell.
        setDirection(layer, slot, GameState.cellInterruptDirections[typeIds[layer][slot]][directions[layer][slot]]);
    }

    public void applyNextDirection(int layer, int slot) {
        setDirection(layer, slot, nextDirections[layer][slot]);
    }

    public void setNextDirection(int layer, int slot, byte nextDirection) {
        nextDirections[layer][slot] = nextDirection;
    }

    // A negative direction frees the cell; otherwise the frame index and flip are derived from subtype and mode.
    protected void updateCell(int layer, int slot, byte direction, byte mode, boolean force) {
        // Returns before touching the stored direction and mode, so those keep their last values.
        if (direction < 0) {
            setFree(layer, slot, true);
            return;
        }
        byte subType = GameState.cellSubtypes[typeIds[layer][slot]][direction];
        int typeIndex = GameState.cellActions[typeIds[layer][slot]][direction];
        // If both direction and mode are unchanged, nothing happens, even when force is true.
        if (directions[layer][slot] != direction || modes[layer][slot] != mode) {
            directions[layer][slot] = direction;
            nextDirections[layer][slot] = GameState.cellNextDirections[typeIds[layer][slot]][direction];
            modes[layer][slot] = mode;
            boolean isFlipped = false;
            // Subtype none: mode 2 forces a flip, modes 0 and 1 keep the current flip, and any
            // other mode clears it.
            if (subType == kindNone) {
                if (mode == 2) {
                    isFlipped = true;
                } else if (mode == 1 || mode == 0) {
                    isFlipped = isFlipped(layer, slot);
                }
            } else if (subType == kindFirst) {
                // Subtype first adds the mode to the base frame: with base action 5, mode 1 gives
                // 6, mode 2 gives 7 flipped and mode 3 gives 7 unflipped. Subtypes not tested here
                // keep the base frame unflipped.
                if (mode == 1) {
                    typeIndex++;
                } else if (mode == 2) {
                    typeIndex += 2;
                    isFlipped = true;
                } else if (mode == 3) {
                    typeIndex += 2;
                }
            } else if (subType == kindThird) {
                // Subtype third: mode 1 uses the next frame, and modes 0 and 1 keep the current
                // flip.
                if (mode == 2) {
                    isFlipped = true;
                } else if (mode == 1) {
                    typeIndex++;
                    isFlipped = isFlipped(layer, slot);
                } else if (mode == 0) {
                    isFlipped = isFlipped(layer, slot);
                }
            }
            // Restarts the sprite on the chosen frame index from its first step.
            if (force || typeIndex != getAction(layer, slot)) {
                reset(layer, slot, typeIndex, 0);
            }
            setFlipped(layer, slot, isFlipped);
        }
    }

    public int addPiece(int layer, int x, int y, short typeId, byte direction, byte mode, byte opacity, byte priority, byte width, short code) {
        // The queue chooses the slot; the returned index is then used to store the piece's board
        // state.
        int index = addSpriteAuto(layer, GameState.sceneResourceIds[typeId], x, y, typeId, (byte) 0, false, "", opacity, priority, width, (byte) 0, code);
        storePiece(layer, index, typeId, direction, mode);
        return index;
    }

    void storePiece(int layer, int slot, int typeId, byte direction, byte mode) {
        typeIds[layer][slot] = (byte) typeId;
        // Drops extras left over from an earlier piece in a reused slot.
        if (extras[layer][slot] != null) {
            extras[layer][slot] = null;
        }
        if (GameState.sceneSubCounts[typeIds[layer][slot]] > 0) {
            extras[layer][slot] = new int[GameState.sceneSubCounts[typeIds[layer][slot]]];
            for (int j = 0; j < GameState.sceneSubCounts[typeIds[layer][slot]]; j++) {
                extras[layer][slot][j] = GameState.sceneLinks[typeIds[layer][slot]][j];
            }
        }
        // -1 differs from any direction updateCell accepts, so its change check passes and the new
        // piece always gets its frame, mode and next direction, even if the slot held the same
        // state before.
        directions[layer][slot] = -1;
        setCellState(layer, slot, direction, mode);
    }

    public void placePieceAt(int layer, int slot, int x, int y, short typeId, byte direction, byte mode, byte opacity, byte priority, byte width, short code) {
        // Same as addPiece, but it writes into a given slot rather than one the queue chooses.
        addSpriteWithIndex(layer, slot, GameState.sceneResourceIds[typeId], x, y, typeId, (byte) 0, false, "", opacity, priority, width, (byte) 0, code);
        storePiece(layer, slot, typeId, direction, mode);
    }
}
