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
    public boolean overlaps(int x, int y, byte kind1, int x2, int y2, byte kind2) {
        boolean result = false;
        int startX = 0;
        int endX2 = 0;
        int startY = 0;
        int endY2 = 0;
        int startX2 = 0;
        int endX = 0;
        int startY2 = 0;
        int endY = 0;

        if (kind1 == 1) {
            startX = firstEdge(x, y);
            startY = thirdEdge(x, y);
            endX = secondEdge(x, y);
            endY = fourthEdge(x, y);
        } else if (kind1 == 0) {
            startX = firstOffset(x, y);
            startY = thirdOffset(x, y);
            endX = secondOffset(x, y);
            endY = fourthOffset(x, y);
        } else if (kind1 == 2) {
            startX = firstSpan(x, y);
            startY = thirdSpan(x, y);
            endX = secondSpan(x, y);
            endY = fourthSpan(x, y);
        }

        if (kind2 == 1) {
            startX2 = firstEdge(x2, y2);
            startY2 = thirdEdge(x2, y2);
            endX2 = secondEdge(x2, y2);
            endY2 = fourthEdge(x2, y2);
        } else if (kind2 == 0) {
            startX2 = firstOffset(x2, y2);
            startY2 = thirdOffset(x2, y2);
            endX2 = secondOffset(x2, y2);
            endY2 = fourthOffset(x2, y2);
        } else if (kind2 == 2) {
            startX2 = firstSpan(x2, y2);
            startY2 = thirdSpan(x2, y2);
            endX2 = secondSpan(x2, y2);
            endY2 = fourthSpan(x2, y2);
        }

        if (startX != endX && startX2 != endX2 && endX >= startX2 && startX <= endX2 && startY <= endY2 && endY >= startY2) {
            result = true;
        }

        return result;
    }

    public void setExtra(int i, int i1, int i2, int i3) {
        extras[i][i1][i2] = i3;
    }

    public int getExtra(int i, int i1, int i2) {
        return extras[i][i1][i2];
    }

    public int getTypeValue(int i, int i1, int i2) {
        return GameState.sceneLinks[typeIds[i][i1]][i2];
    }

    public final int getTypeId(int i, int i1) {
        return typeIds[i][i1];
    }

    public final void setDirectionRaw(int i, int i1, byte b) {
        dx[i][i1] = b;
    }

    public final void setTypeRaw(int i, int i1, byte b) {
        dy[i][i1] = b;
    }

    public final int firstOffset(int i, int i1) {
        return getX(i, i1) + GameState.sceneOriginX[typeIds[i][i1]];
    }

    public final int secondOffset(int i, int i1) {
        return firstOffset(i, i1) + GameState.sceneWidth[typeIds[i][i1]];
    }

    public final int thirdOffset(int i, int i1) {
        return getY(i, i1) + GameState.sceneOriginY[typeIds[i][i1]];
    }

    public final int fourthOffset(int i, int i1) {
        return thirdOffset(i, i1) + GameState.sceneHeight[typeIds[i][i1]];
    }

    public final int secondDelta(int i, int i1) {
        return GameState.sceneWidth[typeIds[i][i1]];
    }

    public final int fourthDelta(int i, int i1) {
        return GameState.sceneHeight[typeIds[i][i1]];
    }

    public final int firstSpan(int i, int i1) {
        return getX(i, i1) + getDataX(i, i1);
    }

    public final int secondSpan(int i, int i1) {
        return firstSpan(i, i1) + getDataWidth(i, i1);
    }

    public final int thirdSpan(int i, int i1) {
        return getY(i, i1) + getDataYValue(i, i1);
    }

    public final int fourthSpan(int i, int i1) {
        return thirdSpan(i, i1) + getDataHeight(i, i1);
    }

    public final int firstEdge(int i, int i1) {
        return getX(i, i1) + getOffsetY(i, i1);
    }

    public final int secondEdge(int i, int i1) {
        return firstEdge(i, i1) + getSpriteId(i, i1);
    }

    public final int thirdEdge(int i, int i1) {
        return getY(i, i1) + getOffsetX(i, i1);
    }

    public final int fourthEdge(int i, int i1) {
        return thirdEdge(i, i1) + getShadowY(i, i1);
    }

    public void setListener(CollisionChecker listener) {
        this.listener = listener;
    }

    @Override
    protected void onAdvance(int index1, int index2) {
        if (listener.isPassable(index1, index2) && layerModes[index1] == 0) {
            advance(index1, index2);
        }
    }

    @Override
    protected void onFrameChange(int index1, int index2) {
        if (listener.isOccupied(index1, index2)) {
            refreshStrength(index1, index2);
        }
    }

    @Override
    protected void onDrawTile(int i, Graphics2 graphics, int i1) {
        listener.placeUnit(graphics, i, i1);
    }

    @Override
    protected void onTileDrawn(int i, Graphics2 graphics, int i1) {
        listener.stepUnit(graphics, i, i1);
    }

    protected void allocateRows(int rowCount) {
        allocate(rowCount);
        directions = new byte[rowCount][];
        typeIds = new byte[rowCount][];
        modes = new byte[rowCount][];
        extras = new int[rowCount][][];
        strengths = new byte[rowCount][];
        TileTable.allocateCells(rowCount);
    }

    protected void allocateRow(int rowIndex, int length) {
        allocateLayer(rowIndex, length);
        directions[rowIndex] = new byte[length];
        typeIds[rowIndex] = new byte[length];
        modes[rowIndex] = new byte[length];
        extras[rowIndex] = new int[length][];
        strengths[rowIndex] = new byte[length];
        TileTable.allocateCellRow(rowIndex, length);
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

    public final byte getDirection(int i, int i1) {
        return directions[i][i1];
    }

    public final byte getStrength(int i, int i1) {
        return strengths[i][i1];
    }

    public final byte getMode(int i, int i1) {
        return modes[i][i1];
    }

    public void setCellState(int i, int i1, byte b, byte b1) {
        updateCell(i, i1, b, b1, true);
    }

    public void setDirection(int i, int i1, byte b) {
        updateCell(i, i1, b, modes[i][i1], true);
    }

    public void setDirectionAndMode(int i, int i1, byte b) {
        updateCell(i, i1, directions[i][i1], b, false);
    }

    public void refreshDirection(int i, int i1) {
        setDirection(i, i1, GameState.cellFlags[typeIds[i][i1]][directions[i][i1]]);
    }

    public void refreshStrength(int i, int i1) {
        setDirection(i, i1, strengths[i][i1]);
    }

    public void setStrength(int i, int i1, byte strength) {
        strengths[i][i1] = strength;
    }

    // A negative direction frees the cell; otherwise the frame index and flip are derived from subtype and mode.
    protected void updateCell(int i, int i1, byte direction, byte mode, boolean force) {
        if (direction < 0) {
            setFree(i, i1, true);
            return;
        }
        byte subType = GameState.cellSubtypes[typeIds[i][i1]][direction];
        int typeIndex = GameState.cellTypes[typeIds[i][i1]][direction];
        if (directions[i][i1] != direction || modes[i][i1] != mode) {
            directions[i][i1] = direction;
            strengths[i][i1] = GameState.cellParams[typeIds[i][i1]][direction];
            modes[i][i1] = mode;
            boolean isFlipped = false;
            if (subType == kindNone) {
                if (mode == 2) {
                    isFlipped = true;
                } else if (mode == 1 || mode == 0) {
                    isFlipped = isFlipped(i, i1);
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
                    isFlipped = isFlipped(i, i1);
                } else if (mode == 0) {
                    isFlipped = isFlipped(i, i1);
                }
            }
            if (force || typeIndex != getZIndex(i, i1)) {
                reset(i, i1, typeIndex, 0);
            }
            setFlipped(i, i1, isFlipped);
        }
    }

    public int addPiece(int x, int y, int zIndex, short typeId, byte direction, byte mode, byte param1, byte param2, byte param3, short extra) {
        int index = addSpriteAuto(x, GameState.sceneResourceIds[typeId], y, zIndex, typeId, (byte) 0, false, "", param1, param2, param3, (byte) 0, extra);
        storePiece(x, index, typeId, direction, mode);
        return index;
    }

    void storePiece(int i, int i1, int i2, byte b, byte b1) {
        typeIds[i][i1] = (byte) i2;
        if (extras[i][i1] != null) {
            extras[i][i1] = null;
        }
        if (GameState.sceneSubCounts[typeIds[i][i1]] > 0) {
            extras[i][i1] = new int[GameState.sceneSubCounts[typeIds[i][i1]]];
            for (int j = 0; j < GameState.sceneSubCounts[typeIds[i][i1]]; j++) {
                extras[i][i1][j] = GameState.sceneLinks[typeIds[i][i1]][j];
            }
        }
        directions[i][i1] = -1;
        setCellState(i, i1, b, b1);
    }

    public void placePieceAt(int x, int y, int zIndex, int param1, short typeId, byte direction, byte mode, byte param2, byte param3, byte param4, short extra) {
        addSpriteWithIndex(x, y, GameState.sceneResourceIds[typeId], zIndex, param1, typeId, (byte) 0, false, "", param2, param3, param4, (byte) 0, extra);
        storePiece(x, y, typeId, direction, mode);
    }
}
