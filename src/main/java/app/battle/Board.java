package app.battle;

import app.battle.gfx.Graphics2;

public class Board extends SpriteQueue {

    protected byte[][] strengths;
    protected byte[][] directions;
    protected byte[][] typeIds;
    protected byte[][] modes;

    protected int[][][] extras;
    protected byte kindNone = 0;
    protected byte kindFirst = 1;
    protected byte kindSecond = 2;
    protected byte kindThird = 3;
    CollisionChecker listener;

    // Bounding-box test between two cells; each kind selects which box of the cell is used.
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
            startX = firstEdge(layer, slot);
            startY = thirdEdge(layer, slot);
            endX = secondEdge(layer, slot);
            endY = fourthEdge(layer, slot);
        } else if (kind == 0) {
            startX = firstOffset(layer, slot);
            startY = thirdOffset(layer, slot);
            endX = secondOffset(layer, slot);
            endY = fourthOffset(layer, slot);
        } else if (kind == 2) {
            startX = firstSpan(layer, slot);
            startY = thirdSpan(layer, slot);
            endX = secondSpan(layer, slot);
            endY = fourthSpan(layer, slot);
        }

        if (otherKind == 1) {
            otherStartX = firstEdge(otherLayer, otherSlot);
            otherStartY = thirdEdge(otherLayer, otherSlot);
            otherEndX = secondEdge(otherLayer, otherSlot);
            otherEndY = fourthEdge(otherLayer, otherSlot);
        } else if (otherKind == 0) {
            otherStartX = firstOffset(otherLayer, otherSlot);
            otherStartY = thirdOffset(otherLayer, otherSlot);
            otherEndX = secondOffset(otherLayer, otherSlot);
            otherEndY = fourthOffset(otherLayer, otherSlot);
        } else if (otherKind == 2) {
            otherStartX = firstSpan(otherLayer, otherSlot);
            otherStartY = thirdSpan(otherLayer, otherSlot);
            otherEndX = secondSpan(otherLayer, otherSlot);
            otherEndY = fourthSpan(otherLayer, otherSlot);
        }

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

    public final int firstOffset(int layer, int slot) {
        return getX(layer, slot) + GameState.sceneOriginX[typeIds[layer][slot]];
    }

    public final int secondOffset(int layer, int slot) {
        return firstOffset(layer, slot) + GameState.sceneWidth[typeIds[layer][slot]];
    }

    public final int thirdOffset(int layer, int slot) {
        return getY(layer, slot) + GameState.sceneOriginY[typeIds[layer][slot]];
    }

    public final int fourthOffset(int layer, int slot) {
        return thirdOffset(layer, slot) + GameState.sceneHeight[typeIds[layer][slot]];
    }

    public final int secondDelta(int layer, int slot) {
        return GameState.sceneWidth[typeIds[layer][slot]];
    }

    public final int fourthDelta(int layer, int slot) {
        return GameState.sceneHeight[typeIds[layer][slot]];
    }

    public final int firstSpan(int layer, int slot) {
        return getX(layer, slot) + getDataX(layer, slot);
    }

    public final int secondSpan(int layer, int slot) {
        return firstSpan(layer, slot) + getDataWidth(layer, slot);
    }

    public final int thirdSpan(int layer, int slot) {
        return getY(layer, slot) + getDataYValue(layer, slot);
    }

    public final int fourthSpan(int layer, int slot) {
        return thirdSpan(layer, slot) + getDataHeight(layer, slot);
    }

    public final int firstEdge(int layer, int slot) {
        return getX(layer, slot) + getOffsetY(layer, slot);
    }

    public final int secondEdge(int layer, int slot) {
        return firstEdge(layer, slot) + getSpriteId(layer, slot);
    }

    public final int thirdEdge(int layer, int slot) {
        return getY(layer, slot) + getOffsetX(layer, slot);
    }

    public final int fourthEdge(int layer, int slot) {
        return thirdEdge(layer, slot) + getShadowY(layer, slot);
    }

    public void setListener(CollisionChecker listener) {
        this.listener = listener;
    }

    @Override
    protected void onAdvance(int layer, int slot) {
        if (listener.isPassable(layer, slot) && layerModes[layer] == 0) {
            advance(layer, slot);
        }
    }

    @Override
    protected void onFrameChange(int layer, int slot) {
        if (listener.isOccupied(layer, slot)) {
            refreshStrength(layer, slot);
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

    protected void allocateRows(int layerCount) {
        allocate(layerCount);
        directions = new byte[layerCount][];
        typeIds = new byte[layerCount][];
        modes = new byte[layerCount][];
        extras = new int[layerCount][][];
        strengths = new byte[layerCount][];
        TileTable.allocateCells(layerCount);
    }

    protected void allocateRow(int layer, int length) {
        allocateLayer(layer, length);
        directions[layer] = new byte[length];
        typeIds[layer] = new byte[length];
        modes[layer] = new byte[length];
        extras[layer] = new int[length][];
        strengths[layer] = new byte[length];
        TileTable.allocateCellRow(layer, length);
    }

    protected void clearBoard() {
        for (int i = 0; i < getLayerCount(); i++) {
            for (int j = 0; j < getLength(i); j++) {
                extras[i][j] = null;
            }

            extras[i] = null;
            directions[i] = null;
            strengths[i] = null;
            typeIds[i] = null;
            modes[i] = null;
        }

        extras = null;
        directions = null;
        typeIds = null;
        modes = null;
        strengths = null;
        TileTable.releaseAll();
        release();
    }

    public final byte getDirection(int layer, int slot) {
        return directions[layer][slot];
    }

    public final byte getStrength(int layer, int slot) {
        return strengths[layer][slot];
    }

    public final byte getMode(int layer, int slot) {
        return modes[layer][slot];
    }

    public void setCellState(int layer, int slot, byte direction, byte mode) {
        updateCell(layer, slot, direction, mode, true);
    }

    public void setDirection(int layer, int slot, byte direction) {
        updateCell(layer, slot, direction, modes[layer][slot], true);
    }

    public void setMode(int layer, int slot, byte mode) {
        updateCell(layer, slot, directions[layer][slot], mode, false);
    }

    public void refreshDirection(int layer, int slot) {
        setDirection(layer, slot, GameState.cellFlags[typeIds[layer][slot]][directions[layer][slot]]);
    }

    public void refreshStrength(int layer, int slot) {
        setDirection(layer, slot, strengths[layer][slot]);
    }

    public void setStrength(int layer, int slot, byte strength) {
        strengths[layer][slot] = strength;
    }

    // A negative direction frees the cell; otherwise the frame index and flip are derived from subtype and mode.
    protected void updateCell(int layer, int slot, byte direction, byte mode, boolean force) {
        if (direction < 0) {
            setFree(layer, slot, true);
            return;
        }
        byte subType = GameState.cellSubtypes[typeIds[layer][slot]][direction];
        int typeIndex = GameState.cellTypes[typeIds[layer][slot]][direction];
        if (directions[layer][slot] != direction || modes[layer][slot] != mode) {
            directions[layer][slot] = direction;
            strengths[layer][slot] = GameState.cellParams[typeIds[layer][slot]][direction];
            modes[layer][slot] = mode;
            boolean isFlipped = false;
            if (subType == kindNone) {
                if (mode == 2) {
                    isFlipped = true;
                } else if (mode == 1 || mode == 0) {
                    isFlipped = isFlipped(layer, slot);
                }
            } else if (subType == kindFirst) {
                if (mode == 1) {
                    typeIndex++;
                } else if (mode == 2) {
                    typeIndex += 2;
                    isFlipped = true;
                } else if (mode == 3) {
                    typeIndex += 2;
                }
            } else if (subType == kindThird) {
                if (mode == 2) {
                    isFlipped = true;
                } else if (mode == 1) {
                    typeIndex++;
                    isFlipped = isFlipped(layer, slot);
                } else if (mode == 0) {
                    isFlipped = isFlipped(layer, slot);
                }
            }
            if (force || typeIndex != getZIndex(layer, slot)) {
                reset(layer, slot, typeIndex, 0);
            }
            setFlipped(layer, slot, isFlipped);
        }
    }

    public int addPiece(int layer, int x, int y, short typeId, byte direction, byte mode, byte param1, byte param2, byte param3, short extra) {
        int index = addSpriteAuto(layer, GameState.sceneResourceIds[typeId], x, y, typeId, (byte) 0, false, "", param1, param2, param3, (byte) 0, extra);
        storePiece(layer, index, typeId, direction, mode);
        return index;
    }

    void storePiece(int layer, int slot, int typeId, byte direction, byte mode) {
        typeIds[layer][slot] = (byte) typeId;
        if (extras[layer][slot] != null) {
            extras[layer][slot] = null;
        }
        if (GameState.sceneSubCounts[typeIds[layer][slot]] > 0) {
            extras[layer][slot] = new int[GameState.sceneSubCounts[typeIds[layer][slot]]];
            for (int j = 0; j < GameState.sceneSubCounts[typeIds[layer][slot]]; j++) {
                extras[layer][slot][j] = GameState.sceneLinks[typeIds[layer][slot]][j];
            }
        }
        directions[layer][slot] = -1;
        setCellState(layer, slot, direction, mode);
    }

    public void placePieceAt(int layer, int slot, int x, int y, short typeId, byte direction, byte mode, byte param2, byte param3, byte param4, short extra) {
        addSpriteWithIndex(layer, slot, GameState.sceneResourceIds[typeId], x, y, typeId, (byte) 0, false, "", param2, param3, param4, (byte) 0, extra);
        storePiece(layer, slot, typeId, direction, mode);
    }
}
