package app.battle;

public class BattleEngine extends TileTable {
    static int lastAction;

    public static void updateUnit(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        if (tileCells[col][row] == null) {
            return;
        }
        for (int s = 0; s < tileInfos[tileCells[col][row].typeId].attackCount; s++) {
            if (tileCells[col][row].slotCooldowns[s] > 0) {
                int[] cooldowns = tileCells[col][row].slotCooldowns;
                cooldowns[s] = cooldowns[s] - 1;
            }
        }
        if (tileCells[col][row].cooldown > 0) {
            UnitState cell = tileCells[col][row];
            cell.cooldown--;
        }
        if ((GameState.grid.getDirection(col, row) == tileInfos[type].standAction || GameState.grid.getDirection(col, row) == tileInfos[type].walkAction || GameState.grid.getDirection(col, row) == tileInfos[type].alertAction || GameState.grid.getDirection(col, row) == tileInfos[type].backAction) && !handleFrontThreat(col, row) && !handleSideThreat(col, row)) {
            if (tileCells[col][row].state == UnitState.STATE_IDLE) {
                handleIdle(col, row, targetCol, targetRow);
            } else if (tileCells[col][row].state == UnitState.STATE_PATROL) {
                handlePatrol(col, row, targetCol, targetRow);
            } else if (tileCells[col][row].state == UnitState.STATE_ENGAGE) {
                handleEngage(col, row, targetCol, targetRow);
            } else if (tileCells[col][row].state == UnitState.STATE_WAIT) {
                handleWait(col, row);
            } else if (tileCells[col][row].state == UnitState.STATE_RETREAT) {
                handleRetreat(col, row, targetCol, targetRow);
            } else if (tileCells[col][row].state == UnitState.STATE_ADVANCE) {
                handleAdvance(col, row, targetCol, targetRow);
            } else if (tileCells[col][row].state == UnitState.STATE_BACK_OFF) {
                handleBackOff(col, row, targetCol, targetRow);
            } else if (tileCells[col][row].state == UnitState.STATE_RETURN) {
                handleReturn(col, row);
            } else if (tileCells[col][row].state == UnitState.STATE_ATTACK) {
                startAttack(col, row);
            } else if (tileCells[col][row].state == UnitState.STATE_COOLDOWN) {
                waitStep(col, row);
            }
        }
    }

    public void setUnitOffset(int col, int row, int tx, int ty) {
        tileCells[col][row].setOffset(tx, ty);
    }

    public static void requestIdle(int col, int row) {
        if (tileCells[col][row].state != UnitState.STATE_IDLE && tileCells[col][row].state != UnitState.STATE_RETREAT && tileCells[col][row].state != UnitState.STATE_ATTACK && tileCells[col][row].state != UnitState.STATE_ADVANCE && tileCells[col][row].state != UnitState.STATE_BACK_OFF) {
            tileCells[col][row].state = UnitState.STATE_IDLE;
        }
    }

    private static void handleIdle(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        int result = computeNextState(col, row, targetCol, targetRow);
        faceTarget(col, row, targetCol, targetRow);
        if (result != UnitState.STATE_RETURN) {
            tileCells[col][row].state = result;
        }
        GameState.grid.setDirection(col, row, tileInfos[type].walkAction);
    }

    private static void beginReturn(int col, int row) {
        int returnTicks = 75;
        tileCells[col][row].state = UnitState.STATE_RETURN;
        tileCells[col][row].timer = returnTicks;
    }

    private static boolean handleSideThreat(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        int playerY = GameState.grid.bodyBottom(col, row);
        int playerX = GameState.grid.getX(col, row);
        byte direction = GameState.grid.getMode(col, row);
        int playerLeft = GameState.grid.bodyLeft(col, row);
        int playerRight = GameState.grid.bodyRight(col, row);
        int scanStep = 8;

        if (tileInfos[type].lookAhead == 0 || tileInfos[type].jumpHeight == 0) {
            return false;
        }

        if (direction == 3) {
            if (TileCollider.isBlockedInRange(playerY - scanStep, playerLeft, playerX + tileInfos[type].lookAhead, scanStep, 192) || TileCollider.isBlockedInRange(playerY + scanStep, playerLeft, playerX + tileInfos[type].lookAhead, scanStep, 192)) {

                return false;
            }
        }

        if (direction == 2) {
            if (TileCollider.isBlockedInRange(playerY - scanStep, playerX - tileInfos[type].lookAhead, playerRight, scanStep, 192) || TileCollider.isBlockedInRange(playerY + scanStep, playerX - tileInfos[type].lookAhead, playerRight, scanStep, 192)) {

                return false;
            }
        }

        if (direction == 3 && TileCollider.hasTileFlag(playerX + (tileInfos[type].lookAhead >> 1), playerY, 16) || direction == 2 && TileCollider.hasTileFlag(playerX - (tileInfos[type].lookAhead >> 1), playerY, 16)) {

            if (tileCells[col][row].wallReaction == 0) {
                turnAround(col, row);
            } else if (tileCells[col][row].wallReaction != 1) {
                if (tileCells[col][row].wallReaction == 2) {
                    if (direction == 3 && !TileCollider.hasTileFlag(playerX + (tileInfos[type].lookAhead >> 1), playerY - tileInfos[type].jumpHeight, 16) || direction == 2 && !TileCollider.hasTileFlag(playerX - (tileInfos[type].lookAhead >> 1), playerY - tileInfos[type].jumpHeight, 16)) {

                        GameState.grid.setDirection(col, row, tileInfos[type].jumpAction);
                        return true;
                    }
                    turnAround(col, row);
                } else if (tileCells[col][row].wallReaction == 3 && (direction == 3 && !TileCollider.hasTileFlag(playerX + (tileInfos[type].lookAhead >> 1), playerY - tileInfos[type].jumpHeight, 16) || direction == 2 && !TileCollider.hasTileFlag(playerX - (tileInfos[type].lookAhead >> 1), playerY - tileInfos[type].jumpHeight, 16))) {

                    GameState.grid.setDirection(col, row, tileInfos[type].jumpAction);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean handleFrontThreat(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        int playerLeft = GameState.grid.bodyLeft(col, row);
        int playerRight = GameState.grid.bodyRight(col, row);

        int playerY = GameState.grid.bodyBottom(col, row);
        int playerX = GameState.grid.getX(col, row);
        byte direction = GameState.grid.getMode(col, row);

        int scanStep = 8;

        if (tileInfos[type].lookAhead == 0 || tileInfos[type].jumpHeight == 0) {
            return false;
        }
        if (direction == 3) {
            if (TileCollider.isBlockedInRange(playerY - scanStep, playerLeft, playerX + tileInfos[type].lookAhead, scanStep, 192) || TileCollider.isBlockedInRange(playerY + scanStep, playerLeft, playerX + tileInfos[type].lookAhead, scanStep, 192)) {

                return false;
            }
        }

        if (direction == 2) {
            if (TileCollider.isBlockedInRange(playerY - scanStep, playerX - tileInfos[type].lookAhead, playerRight, scanStep, 192) || TileCollider.isBlockedInRange(playerY + scanStep, playerX - tileInfos[type].lookAhead, playerRight, scanStep, 192)) {

                return false;
            }
        }
        if (direction == 3 && !TileCollider.hasTileFlag(playerRight, playerY + scanStep, 16) || direction == 2 && !TileCollider.hasTileFlag(playerLeft, playerY + scanStep, 16)) {

            if (tileCells[col][row].edgeReaction == 0) {
                turnAround(col, row);
            } else if (tileCells[col][row].edgeReaction != 1) {
                if (tileCells[col][row].edgeReaction == 2) {
                    if (direction == 3 && TileCollider.hasTileFlag(playerX + tileInfos[type].lookAhead, playerY + scanStep, 16) || direction == 2 && TileCollider.hasTileFlag(playerX - tileInfos[type].lookAhead, playerY + scanStep, 16)) {

                        GameState.grid.setDirection(col, row, tileInfos[type].jumpAction);
                        return true;
                    }
                    turnAround(col, row);
                } else if (tileCells[col][row].edgeReaction == 3 && (direction == 3 && TileCollider.hasTileFlag(playerX + tileInfos[type].lookAhead, playerY + scanStep, 16) || direction == 2 && TileCollider.hasTileFlag(playerX - tileInfos[type].lookAhead, playerY + scanStep, 16))) {

                    GameState.grid.setDirection(col, row, tileInfos[type].jumpAction);
                    return true;
                }
            }
        }
        return false;
    }

    private static void turnAround(int col, int row) {
        byte direction = GameState.grid.getMode(col, row);
        if (tileCells[col][row].state != UnitState.STATE_PATROL) {
            beginReturn(col, row);
        }
        if (direction == 3) {
            GameState.grid.setMode(col, row, (byte) 2);
        } else if (direction == 2) {
            GameState.grid.setMode(col, row, (byte) 3);
        }
    }

    public static void setWaiting(int col, int row) {
        tileCells[col][row].state = UnitState.STATE_WAIT;
    }

    public static void resumeAttack(int col, int row) {
        if (tileCells[col][row].state == UnitState.STATE_ALERT) {
            tileCells[col][row].state = UnitState.STATE_ENGAGE;
        } else if (tileCells[col][row].state == UnitState.STATE_COOLDOWN) {
            tileCells[col][row].state = UnitState.STATE_WAIT;
        }
    }

    private static void waitStep(int col, int row) {
    }

    private static void startAttack(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        int slot = tileCells[col][row].slot;
        tileCells[col][row].cooldown = tileInfos[type].attackCooldown;
        tileCells[col][row].slotCooldowns[slot] = tileInfos[type].attacks[slot].cooldown;
        lastAction = tileInfos[type].attacks[slot].action;

        GameState.grid.setDirection(col, row, (byte) lastAction);
        tileCells[col][row].state = UnitState.STATE_COOLDOWN;
    }

    private static void handleReturn(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        int playerLeft = GameState.grid.getX(col, row);
        int bottomY = GameState.grid.getY(col, row);
        int leftBound = tileCells[col][row].tileX;
        int rightBound = leftBound + tileCells[col][row].tileWidth;
        GameState.grid.setDirection(col, row, tileInfos[type].walkAction);
        if (!MathUtils.inRange(playerLeft, leftBound, rightBound)) {
            if (playerLeft > rightBound) {
                GameState.grid.setMode(col, row, (byte) 2);
            } else if (playerLeft < leftBound) {
                GameState.grid.setMode(col, row, (byte) 3);
            }
            tileCells[col][row].timer--;
            return;
        }
        if (MathUtils.inRange(playerLeft, tileCells[col][row].offsetX - 16, tileCells[col][row].offsetX + 16)) {
            tileCells[col][row].state = UnitState.STATE_PATROL;
        } else if (tileCells[col][row].timer <= 0) {
            tileCells[col][row].setOffset(playerLeft, bottomY);
            tileCells[col][row].state = UnitState.STATE_PATROL;
        }
        tileCells[col][row].timer--;
    }

    private static void handleWait(int col, int row) {
        if (advanceWait(col, row)) {
            tileCells[col][row].state = UnitState.STATE_ENGAGE;
        }
    }

    private static void handleEngage(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        int boxX = GameState.grid.getX(col, row) + tileInfos[type].offsetX;
        int boxY = GameState.grid.getY(col, row) + tileInfos[type].offsetY;
        int boxWidth = tileInfos[type].width;
        int boxHeight = tileInfos[type].height;
        if (MathUtils.pointInRect(GameState.grid.getX(targetCol, targetRow), GameState.grid.getY(targetCol, targetRow), boxX, boxY, boxWidth, boxHeight)) {
            if (trySelectTarget(col, row)) {
                tileCells[col][row].state = computeNextState(col, row, targetCol, targetRow);
                if (tileCells[col][row].state == UnitState.STATE_RETURN) {
                    beginReturn(col, row);
                }
            } else {
                tileCells[col][row].state = UnitState.STATE_WAIT;
                chooseRandomAction(col, row);
            }
        } else {
            beginReturn(col, row);
        }
    }

    private static void faceTarget(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        int currentX = GameState.grid.getX(col, row);
        int targetX = GameState.grid.getX(targetCol, targetRow);
        if (currentX > targetX) {
            if (tileInfos[type].backAction == tileInfos[type].walkAction && tileCells[col][row].state == UnitState.STATE_BACK_OFF) {
                GameState.grid.setMode(col, row, (byte) 3);
            } else {
                GameState.grid.setMode(col, row, (byte) 2);
            }
        } else if (currentX < targetX) {
            if (tileInfos[type].backAction == tileInfos[type].walkAction && tileCells[col][row].state == UnitState.STATE_BACK_OFF) {
                GameState.grid.setMode(col, row, (byte) 2);
            } else {
                GameState.grid.setMode(col, row, (byte) 3);
            }
        }
    }

    private static int computeNextState(int col, int row, int targetCol, int targetRow) {
        byte direction = GameState.grid.getMode(col, row);
        int type = GameState.grid.getTypeId(col, row);
        int boxX = GameState.grid.getX(col, row) + tileInfos[type].offsetX;
        int boxY = GameState.grid.getY(col, row) + tileInfos[type].offsetY;
        int boxWidth = tileInfos[type].width;
        int boxHeight = tileInfos[type].height;
        int targetX = GameState.grid.getX(targetCol, targetRow);
        if (!MathUtils.pointInRect(targetX, GameState.grid.getY(targetCol, targetRow), boxX, boxY, boxWidth, boxHeight)) {
            return UnitState.STATE_RETURN;
        }
        if (tileCells[col][row].timer != 0 || Math.abs(GameState.grid.getX(col, row) - GameState.grid.getX(targetCol, targetRow)) >= GameState.grid.bodyWidth(col, row)) {
            faceTarget(col, row, targetCol, targetRow);
            if (targetX > getAttackX(col, row) && targetX < getAttackX(col, row) + getAttackWidth(col, row)) {
                return UnitState.STATE_ATTACK;
            }
            if (direction == 3) {
                if (getAttackX(col, row) < targetX) {
                    return UnitState.STATE_ADVANCE;
                }
                if (getAttackX(col, row) + getAttackWidth(col, row) > targetX) {
                    return UnitState.STATE_BACK_OFF;
                }
                return UnitState.STATE_RETURN;
            }
            if (direction == 2) {
                if (getAttackX(col, row) < targetX) {
                    return UnitState.STATE_BACK_OFF;
                }
                if (getAttackX(col, row) + getAttackWidth(col, row) > targetX) {
                    return UnitState.STATE_ADVANCE;
                }
                return UnitState.STATE_RETURN;
            }
            return UnitState.STATE_RETURN;
        }
        // Target too close while not waiting: back off for a random time
        tileCells[col][row].timer = (byte) MathUtils.randomRange(tileInfos[type].waitMin, tileInfos[type].waitMax);
        return UnitState.STATE_RETREAT;
    }

    private static void handleRetreat(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        byte direction = GameState.grid.getMode(col, row);
        int playerLeft = GameState.grid.bodyLeft(col, row);
        int playerRight = GameState.grid.bodyRight(col, row);
        int playerTop = GameState.grid.bodyTop(col, row);
        int playerBottom = GameState.grid.bodyBottom(col, row);
        int playerDX = GameState.grid.getDx(col, row);
        int playerX = GameState.grid.getX(col, row);
        int playerY = GameState.grid.getY(col, row);
        int scanStep = 8;
        GameState.grid.setDirection(col, row, tileInfos[type].walkAction);
        if (!MathUtils.inRange(GameState.grid.getX(col, row), GameState.grid.getX(targetCol, targetRow) - (GameState.grid.bodyWidth(col, row) >> 1), GameState.grid.getX(targetCol, targetRow) + (GameState.grid.bodyWidth(col, row) >> 1)) || direction == 3 && TileCollider.isBlockedAt(playerRight + playerDX, playerTop, playerBottom, scanStep, 8) && !TileCollider.hasTileFlag(playerX, playerY + scanStep, 192) || direction == 2 && TileCollider.isBlockedAt(playerLeft + playerDX, playerTop, playerBottom, scanStep, 4) && !TileCollider.hasTileFlag(playerX, playerY + scanStep, 192)) {
            tileCells[col][row].state = UnitState.STATE_BACK_OFF;
        }

    }

    private static void handleAdvance(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        faceTarget(col, row, targetCol, targetRow);
        tileCells[col][row].state = computeNextState(col, row, targetCol, targetRow);
        if (tileCells[col][row].state == UnitState.STATE_RETURN) {
            beginReturn(col, row);
        }
        GameState.grid.setDirection(col, row, tileInfos[type].walkAction);
    }

    private static void handleBackOff(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        faceTarget(col, row, targetCol, targetRow);
        tileCells[col][row].state = computeNextState(col, row, targetCol, targetRow);
        if (tileCells[col][row].state == UnitState.STATE_RETURN) {
            beginReturn(col, row);
        }
        GameState.grid.setDirection(col, row, tileInfos[type].backAction);
    }

    public static int getAttackX(int col, int row) {
        if (tileInfos[GameState.grid.getTypeId(col, row)].attackCount == 0) {
            return 0;
        }
        if (GameState.grid.getMode(col, row) == 3 || GameState.grid.getMode(col, row) == 0) {
            return GameState.grid.getX(col, row) + tileInfos[GameState.grid.getTypeId(col, row)].attacks[tileCells[col][row].slot].offsetX;
        }
        if (GameState.grid.getMode(col, row) == 2 || GameState.grid.getMode(col, row) == 1) {
            return (GameState.grid.getX(col, row) - tileInfos[GameState.grid.getTypeId(col, row)].attacks[tileCells[col][row].slot].offsetX) - tileInfos[GameState.grid.getTypeId(col, row)].attacks[tileCells[col][row].slot].width;
        }
        return 0;
    }

    public static int getAttackY(int col, int row) {
        if (tileInfos[GameState.grid.getTypeId(col, row)].attackCount == 0) {
            return 0;
        }
        return GameState.grid.getY(col, row) + tileInfos[GameState.grid.getTypeId(col, row)].attacks[tileCells[col][row].slot].offsetY;
    }

    public static int getAttackWidth(int col, int row) {
        if (tileInfos[GameState.grid.getTypeId(col, row)].attackCount == 0) {
            return 0;
        }
        return tileInfos[GameState.grid.getTypeId(col, row)].attacks[tileCells[col][row].slot].width;
    }

    public static int getAttackHeight(int col, int row) {
        if (tileInfos[GameState.grid.getTypeId(col, row)].attackCount == 0) {
            return 0;
        }
        return tileInfos[GameState.grid.getTypeId(col, row)].attacks[tileCells[col][row].slot].height;
    }

    private static boolean trySelectTarget(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        if (tileCells[col][row].cooldown > 0) {
            return false;
        }
        if (tileInfos[type].attackChoice == 1) {
            tileCells[col][row].slot = 0;
        } else {
            int nextSlot;
            if (tileInfos[type].attackChoice == 2) {
                nextSlot = findNextFreeSlot(col, row);
                if (nextSlot == -1) {
                    return false;
                }
                tileCells[col][row].slot = nextSlot;
            } else if (tileInfos[type].attackChoice == 3) {
                nextSlot = pickWeightedSlot(col, row);
                if (nextSlot == -1) {
                    return false;
                }
                tileCells[col][row].slot = nextSlot;
            } else if (tileInfos[type].attackChoice == 4) {
                nextSlot = findFreeSlot(col, row);
                if (nextSlot == -1) {
                    return false;
                }
                tileCells[col][row].slot = nextSlot;
            }
        }
        return true;
    }

    private static int findFreeSlot(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        for (int s = 0; s < tileInfos[type].attackCount; s++) {
            if (tileCells[col][row].slotCooldowns[s] <= 0) {
                return s;
            }
        }
        return -1;
    }

    // Picks a slot by rolling against the cumulative tier weights
    private static int pickWeightedSlot(int col, int row) {

        int type = GameState.grid.getTypeId(col, row);
        int random = MathUtils.randomRange(0, 100);
        int cumulativePrev = tileInfos[type].attacks[0].weight;
        for (int i = 1; i < tileInfos[type].attackCount; i++) {
            if (random < cumulativePrev) {
                return i - 1;
            }
            random = MathUtils.randomRange(cumulativePrev, 100);
            cumulativePrev += tileInfos[type].attacks[i].weight;
        }
        return tileInfos[type].attackCount - 1;
    }

    private static int findNextFreeSlot(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        int searchIndex = tileCells[col][row].slot + 1;
        while (true) {
            if (searchIndex > tileInfos[type].attackCount - 1) {
                searchIndex = 0;
            }
            if (searchIndex != tileCells[col][row].slot) {
                if (tileCells[col][row].slotCooldowns[searchIndex] <= 0) {
                    return searchIndex;
                }
                searchIndex++;
            } else if (tileCells[col][row].slotCooldowns[searchIndex] <= 0) {
                return searchIndex;
            } else {
                return -1;
            }
        }
    }

    private static void handlePatrol(int col, int row, int targetCol, int targetRow) {
        int type = GameState.grid.getTypeId(col, row);
        int boxX = GameState.grid.getX(col, row) + tileInfos[type].offsetX;
        int boxY = GameState.grid.getY(col, row) + tileInfos[type].offsetY;
        int boxWidth = tileInfos[type].width;
        int boxHeight = tileInfos[type].height;
        if (GameState.grid.getTypeId(col, row) == 52) {
        }
        if (tileCells[col][row].mode != 1 && tileCells[col][row].mode == 0) {
            if (advanceWait(col, row)) {
                chooseRandomAction(col, row);
            }
        }
        if (targetRow == -1) {
            return;
        }
        int targetX = GameState.grid.getX(targetCol, targetRow);
        int targetY = GameState.grid.getY(targetCol, targetRow);
        boolean inRange = tileInfos[GameState.grid.getTypeId(col, row)].attackCount > 0 && MathUtils.pointInRect(targetX, targetY, boxX, boxY, boxWidth, boxHeight);
        if (inRange) {
            tileCells[col][row].timer = 0;
            tileCells[col][row].state = UnitState.STATE_ALERT;
            faceTarget(col, row, targetCol, targetRow);
            GameState.grid.setDirection(col, row, tileInfos[GameState.grid.getTypeId(col, row)].alertAction);
        }
    }

    private static void chooseRandomAction(int col, int row) {
        if (GameState.grid.getDirection(col, row) == tileInfos[GameState.grid.getTypeId(col, row)].standAction || GameState.grid.getDirection(col, row) == tileInfos[GameState.grid.getTypeId(col, row)].walkAction) {
            int choice = MathUtils.randomRange(0, 3);
            if (choice == 0) {
                GameState.grid.setDirection(col, row, tileInfos[GameState.grid.getTypeId(col, row)].standAction);
            } else if (choice == 1) {
                choice = MathUtils.randomRange(0, 2);
                if (choice == 0) {
                    GameState.grid.setMode(col, row, (byte) 2);
                } else if (choice == 1) {
                    GameState.grid.setMode(col, row, (byte) 3);
                }
                GameState.grid.setDirection(col, row, tileInfos[GameState.grid.getTypeId(col, row)].walkAction);
            } else if (choice == 2) {
                if (GameState.grid.getMode(col, row) == 3) {
                    GameState.grid.setMode(col, row, (byte) 2);
                } else if (GameState.grid.getMode(col, row) == 2) {
                    GameState.grid.setMode(col, row, (byte) 3);
                }
                GameState.grid.setDirection(col, row, tileInfos[GameState.grid.getTypeId(col, row)].standAction);
            }
            tileCells[col][row].timer = (byte) MathUtils.randomRange(tileInfos[GameState.grid.getTypeId(col, row)].waitMin, tileInfos[GameState.grid.getTypeId(col, row)].waitMax);
        }
    }

    private static boolean advanceWait(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        byte direction = GameState.grid.getMode(col, row);
        int playerX = GameState.grid.getX(col, row);
        int y = GameState.grid.getY(col, row);
        int playerDX = GameState.grid.getDx(col, row);
        int playerLeft = GameState.grid.bodyLeft(col, row);
        int playerRight = GameState.grid.bodyRight(col, row);
        int playerTop = GameState.grid.bodyTop(col, row);
        int playerBottom = GameState.grid.bodyBottom(col, row);
        int zonesX = tileCells[col][row].tileX;
        int zonesWidth = tileCells[col][row].tileWidth;
        int scanStep = 8;

        if (tileCells[col][row].timer <= 0) {
            return true;
        }
        if (GameState.grid.getDirection(col, row) == tileInfos[type].walkAction && (direction == 3 && TileCollider.isBlockedAt(playerRight + playerDX, playerTop, playerBottom, scanStep, 8) && !TileCollider.hasTileFlag(playerX, y + scanStep, 192) || direction == 2 && TileCollider.isBlockedAt(playerLeft + playerDX, playerTop, playerBottom, scanStep, 4) && !TileCollider.hasTileFlag(playerX, y + scanStep, 192))) {

            if (direction == 3) {
                GameState.grid.setMode(col, row, (byte) 2);
            } else if (direction == 2) {
                GameState.grid.setMode(col, row, (byte) 3);
            }
        } else if (!MathUtils.inRange(playerX + playerDX, zonesX, zonesX + zonesWidth)) {
            if (playerDX > 0 && playerX + playerDX > zonesX + zonesWidth) {
                GameState.grid.setMode(col, row, (byte) 2);
            } else if (playerDX < 0 && playerX + playerDX < zonesX) {
                GameState.grid.setMode(col, row, (byte) 3);
            }
        }
        tileCells[col][row].timer--;
        return false;
    }

    public static int getBoundLeft(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        return GameState.grid.getX(col, row) + tileInfos[type].offsetX;
    }

    public static int getBoundTop(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        return GameState.grid.getY(col, row) + tileInfos[type].offsetY;
    }

    public static int getBoundWidth(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        return tileInfos[type].width;
    }

    public static int getBoundHeight(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        return tileInfos[type].height;
    }

    public static int getX(int col, int row) {
        return tileCells[col][row].tileX;
    }

    public static int getY(int col, int row) {
        return tileCells[col][row].tileY;
    }

    public static int getWidth(int col, int row) {
        return tileCells[col][row].tileWidth;
    }

    public static int getHeight(int col, int row) {
        return tileCells[col][row].tileHeight;
    }

    public static int getForwardX(int col, int row) {
        int type = GameState.grid.getTypeId(col, row);
        int dX = GameState.grid.getMode(col, row) == 3 ? tileInfos[type].lookAhead : -tileInfos[type].lookAhead;
        return GameState.grid.getX(col, row) + dX;
    }
}
