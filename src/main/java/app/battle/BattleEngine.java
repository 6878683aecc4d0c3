/*
 * Runs the per-tick AI for units stored in the inherited tileCells table, indexed by layer and
 * slot. Per-type data comes from tileInfos, and position, facing and animation come from
 * GameState.grid. updateUnit is the entry point: it ticks cooldowns down, then dispatches on the
 * unit's UnitState state to one handler. Handlers move between states, mostly through
 * computeNextState, which tests the target against the unit's sight box and its current attack
 * box. Facing is written with setMode (3 is right, 2 is left) and animation with setDirection. The
 * public getters expose the attack box, sight box, zone and look-ahead point.
 */
package app.battle;

public class BattleEngine extends TileTable {
    /**
     * Action id of the attack most recently started by any unit; it is shared by all units and
     * overwritten by every startAttack.
     */
    static int lastAction;

    /**
     * Advances one unit by one tick, aiming at the unit at targetLayer/targetSlot, and does
     * nothing for an empty cell. STATE_ALERT has no branch here, so an alerted unit waits until
     * resumeAttack or requestIdle moves it. STATE_COOLDOWN dispatches to waitStep, which changes
     * nothing.
     */
    public static void updateUnit(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        if (tileCells[layer][slot] == null) {
            return;
        }
        // Each attack's own cooldown drops by one per tick, down to zero, in every state. The loop
        // reads attackCount entries, which matches the length configure gives attackCooldowns.
        for (int s = 0; s < tileInfos[tileCells[layer][slot].typeId].attackCount; s++) {
            if (tileCells[layer][slot].attackCooldowns[s] > 0) {
                tileCells[layer][slot].attackCooldowns[s]--;
            }
        }
        // The shared cooldown blocks pickAttack until it reaches zero.
        if (tileCells[layer][slot].cooldown > 0) {
            tileCells[layer][slot].cooldown--;
        }
        // States only advance while the unit plays one of its four free actions, so they pause
        // during attack or jump actions. checkEdge runs first, and checkWall runs only if no edge
        // reaction fired. If either returns true, a jump was started and the state handler is
        // skipped this tick.
        if ((GameState.grid.getDirection(layer, slot) == tileInfos[type].standAction || GameState.grid.getDirection(layer, slot) == tileInfos[type].walkAction || GameState.grid.getDirection(layer, slot) == tileInfos[type].alertAction || GameState.grid.getDirection(layer, slot) == tileInfos[type].backAction) && !checkEdge(layer, slot) && !checkWall(layer, slot)) {
            if (tileCells[layer][slot].state == UnitState.STATE_IDLE) {
                handleIdle(layer, slot, targetLayer, targetSlot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_PATROL) {
                handlePatrol(layer, slot, targetLayer, targetSlot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_ENGAGE) {
                handleEngage(layer, slot, targetLayer, targetSlot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_WAIT) {
                handleWait(layer, slot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_RETREAT) {
                handleRetreat(layer, slot, targetLayer, targetSlot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_ADVANCE) {
                handleAdvance(layer, slot, targetLayer, targetSlot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_BACK_OFF) {
                handleBackOff(layer, slot, targetLayer, targetSlot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_RETURN) {
                handleReturn(layer, slot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_ATTACK) {
                startAttack(layer, slot);
            } else if (tileCells[layer][slot].state == UnitState.STATE_COOLDOWN) {
                waitStep(layer, slot);
            }
        }
    }

    /**
     * Moves the unit's home while keeping its patrol zone at the same offset from it; see
     * UnitState.setHome.
     */
    public void setUnitHome(int layer, int slot, int x, int y) {
        tileCells[layer][slot].setHome(x, y);
    }

    /**
     * Switches to IDLE right away from PATROL, ENGAGE, WAIT, RETURN, ALERT or COOLDOWN. A unit
     * already idle, moving (RETREAT, ADVANCE, BACK_OFF) or about to strike (ATTACK) is left as it
     * is.
     */
    public static void requestIdle(int layer, int slot) {
        if (tileCells[layer][slot].state != UnitState.STATE_IDLE && tileCells[layer][slot].state != UnitState.STATE_RETREAT && tileCells[layer][slot].state != UnitState.STATE_ATTACK && tileCells[layer][slot].state != UnitState.STATE_ADVANCE && tileCells[layer][slot].state != UnitState.STATE_BACK_OFF) {
            tileCells[layer][slot].state = UnitState.STATE_IDLE;
        }
    }

    private static void handleIdle(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        // computeNextState may itself set the timer and return RETREAT when the target is too
        // close.
        int result = computeNextState(layer, slot, targetLayer, targetSlot);
        faceTarget(layer, slot, targetLayer, targetSlot);
        // A RETURN result is dropped, so an idle unit that loses sight of its target stays IDLE
        // instead of starting the 75-tick return.
        if (result != UnitState.STATE_RETURN) {
            tileCells[layer][slot].state = result;
        }
        GameState.grid.setDirection(layer, slot, tileInfos[type].walkAction);
    }

    /**
     * Starts a 75-tick return; handleReturn counts the timer down and, once it runs out, adopts
     * the current spot as home.
     */
    private static void beginReturn(int layer, int slot) {
        int returnTicks = 75;
        tileCells[layer][slot].state = UnitState.STATE_RETURN;
        tileCells[layer][slot].timer = returnTicks;
    }

    /**
     * Returns true only after switching the unit to its jump action because of a wall ahead. Types
     * with a lookAhead or jumpHeight of 0 never react.
     */
    private static boolean checkWall(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int bottom = GameState.grid.bodyBottom(layer, slot);
        int x = GameState.grid.getX(layer, slot);
        byte direction = GameState.grid.getMode(layer, slot);
        int left = GameState.grid.bodyLeft(layer, slot);
        int right = GameState.grid.bodyRight(layer, slot);
        int scanStep = 8;

        if (tileInfos[type].lookAhead == 0 || tileInfos[type].jumpHeight == 0) {
            return false;
        }

        // When facing 3, a hit from isBlockedInRange at bottom - 8 or bottom + 8, over the span
        // from the body's left edge to x + lookAhead, cancels any wall reaction.
        if (direction == 3) {
            if (TileCollider.isBlockedInRange(bottom - scanStep, left, x + tileInfos[type].lookAhead, scanStep, 192) || TileCollider.isBlockedInRange(bottom + scanStep, left, x + tileInfos[type].lookAhead, scanStep, 192)) {

                return false;
            }
        }

        // Mirror of the check above for facing 2, over the span from x - lookAhead to the body's
        // right edge.
        if (direction == 2) {
            if (TileCollider.isBlockedInRange(bottom - scanStep, x - tileInfos[type].lookAhead, right, scanStep, 192) || TileCollider.isBlockedInRange(bottom + scanStep, x - tileInfos[type].lookAhead, right, scanStep, 192)) {

                return false;
            }
        }

        // A wall is a flag-16 tile at foot level, half the look-ahead distance in front. For
        // example, with x 100, lookAhead 32 and facing 3, the probe is at x 116.
        if (direction == 3 && TileCollider.hasTileFlag(x + (tileInfos[type].lookAhead >> 1), bottom, 16) || direction == 2 && TileCollider.hasTileFlag(x - (tileInfos[type].lookAhead >> 1), bottom, 16)) {

            // wallReaction 0 turns around, and 1 ignores the wall. 2 jumps if the spot jumpHeight
            // above the probe is free of flag 16, otherwise turns. 3 jumps under the same test,
            // otherwise does nothing.
            if (tileCells[layer][slot].wallReaction == 0) {
                turnAround(layer, slot);
            } else if (tileCells[layer][slot].wallReaction != 1) {
                if (tileCells[layer][slot].wallReaction == 2) {
                    if (direction == 3 && !TileCollider.hasTileFlag(x + (tileInfos[type].lookAhead >> 1), bottom - tileInfos[type].jumpHeight, 16) || direction == 2 && !TileCollider.hasTileFlag(x - (tileInfos[type].lookAhead >> 1), bottom - tileInfos[type].jumpHeight, 16)) {

                        GameState.grid.setDirection(layer, slot, tileInfos[type].jumpAction);
                        return true;
                    }
                    turnAround(layer, slot);
                } else if (tileCells[layer][slot].wallReaction == 3 && (direction == 3 && !TileCollider.hasTileFlag(x + (tileInfos[type].lookAhead >> 1), bottom - tileInfos[type].jumpHeight, 16) || direction == 2 && !TileCollider.hasTileFlag(x - (tileInfos[type].lookAhead >> 1), bottom - tileInfos[type].jumpHeight, 16))) {

                    GameState.grid.setDirection(layer, slot, tileInfos[type].jumpAction);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ledge counterpart of checkWall; returns true only after starting a jump. Types with a
     * lookAhead or jumpHeight of 0 never react.
     */
    private static boolean checkEdge(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int left = GameState.grid.bodyLeft(layer, slot);
        int right = GameState.grid.bodyRight(layer, slot);

        int bottom = GameState.grid.bodyBottom(layer, slot);
        int x = GameState.grid.getX(layer, slot);
        byte direction = GameState.grid.getMode(layer, slot);

        int scanStep = 8;

        if (tileInfos[type].lookAhead == 0 || tileInfos[type].jumpHeight == 0) {
            return false;
        }
        // The same scans as in checkWall cancel the edge reaction when isBlockedInRange reports a
        // hit ahead.
        if (direction == 3) {
            if (TileCollider.isBlockedInRange(bottom - scanStep, left, x + tileInfos[type].lookAhead, scanStep, 192) || TileCollider.isBlockedInRange(bottom + scanStep, left, x + tileInfos[type].lookAhead, scanStep, 192)) {

                return false;
            }
        }

        if (direction == 2) {
            if (TileCollider.isBlockedInRange(bottom - scanStep, x - tileInfos[type].lookAhead, right, scanStep, 192) || TileCollider.isBlockedInRange(bottom + scanStep, x - tileInfos[type].lookAhead, right, scanStep, 192)) {

                return false;
            }
        }
        // A ledge is found when there is no flag-16 tile one scanStep below the leading body edge:
        // the right edge when facing 3, the left edge when facing 2.
        if (direction == 3 && !TileCollider.hasTileFlag(right, bottom + scanStep, 16) || direction == 2 && !TileCollider.hasTileFlag(left, bottom + scanStep, 16)) {

            // edgeReaction 0 turns around, and 1 walks on. 2 jumps if flag-16 ground exists a full
            // lookAhead ahead at the same depth, otherwise turns. 3 jumps under that test,
            // otherwise does nothing.
            if (tileCells[layer][slot].edgeReaction == 0) {
                turnAround(layer, slot);
            } else if (tileCells[layer][slot].edgeReaction != 1) {
                if (tileCells[layer][slot].edgeReaction == 2) {
                    if (direction == 3 && TileCollider.hasTileFlag(x + tileInfos[type].lookAhead, bottom + scanStep, 16) || direction == 2 && TileCollider.hasTileFlag(x - tileInfos[type].lookAhead, bottom + scanStep, 16)) {

                        GameState.grid.setDirection(layer, slot, tileInfos[type].jumpAction);
                        return true;
                    }
                    turnAround(layer, slot);
                } else if (tileCells[layer][slot].edgeReaction == 3 && (direction == 3 && TileCollider.hasTileFlag(x + tileInfos[type].lookAhead, bottom + scanStep, 16) || direction == 2 && TileCollider.hasTileFlag(x - tileInfos[type].lookAhead, bottom + scanStep, 16))) {

                    GameState.grid.setDirection(layer, slot, tileInfos[type].jumpAction);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flips facing between 3 and 2 and leaves any other facing alone. A unit in any state except
     * PATROL also starts the 75-tick return, so a pursuer that meets a ledge or wall stops
     * chasing.
     */
    private static void turnAround(int layer, int slot) {
        byte direction = GameState.grid.getMode(layer, slot);
        if (tileCells[layer][slot].state != UnitState.STATE_PATROL) {
            beginReturn(layer, slot);
        }
        if (direction == 3) {
            GameState.grid.setMode(layer, slot, (byte) 2);
        } else if (direction == 2) {
            GameState.grid.setMode(layer, slot, (byte) 3);
        }
    }

    /**
     * The next updateUnit tick runs handleWait on the unit's current timer.
     */
    public static void setWaiting(int layer, int slot) {
        tileCells[layer][slot].state = UnitState.STATE_WAIT;
    }

    /**
     * In the shown code, this and requestIdle are the only ways out of ALERT and COOLDOWN. An
     * alerted unit starts engaging, and one that has finished attacking waits before engaging
     * again.
     */
    public static void resumeAttack(int layer, int slot) {
        if (tileCells[layer][slot].state == UnitState.STATE_ALERT) {
            tileCells[layer][slot].state = UnitState.STATE_ENGAGE;
        } else if (tileCells[layer][slot].state == UnitState.STATE_COOLDOWN) {
            tileCells[layer][slot].state = UnitState.STATE_WAIT;
        }
    }

    private static void waitStep(int layer, int slot) {
    }

    /**
     * Fires the attack that pickAttack stored in attack; handleEngage runs pickAttack before
     * computeNextState can return ATTACK. Both the shared cooldown and that attack's own cooldown
     * are refilled from type data. The attack's action is then played and recorded in lastAction.
     */
    private static void startAttack(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int attack = tileCells[layer][slot].attack;
        tileCells[layer][slot].cooldown = tileInfos[type].attackCooldown;
        tileCells[layer][slot].attackCooldowns[attack] = tileInfos[type].attacks[attack].cooldown;
        lastAction = tileInfos[type].attacks[attack].action;

        GameState.grid.setDirection(layer, slot, (byte) lastAction);
        tileCells[layer][slot].state = UnitState.STATE_COOLDOWN;
    }

    private static void handleReturn(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int x = GameState.grid.getX(layer, slot);
        int y = GameState.grid.getY(layer, slot);
        // The zone's horizontal span runs from zoneX to zoneX + zoneWidth; zoneY and zoneHeight
        // are not used here.
        int leftBound = tileCells[layer][slot].zoneX;
        int rightBound = leftBound + tileCells[layer][slot].zoneWidth;
        GameState.grid.setDirection(layer, slot, tileInfos[type].walkAction);
        // Outside the span, the unit walks back toward it and only the timer changes. For example,
        // with zoneX 100 and width 200, x 350 turns it to face 2.
        if (!MathUtils.inRange(x, leftBound, rightBound)) {
            if (x > rightBound) {
                GameState.grid.setMode(layer, slot, (byte) 2);
            } else if (x < leftBound) {
                GameState.grid.setMode(layer, slot, (byte) 3);
            }
            tileCells[layer][slot].timer--;
            return;
        }
        // Coming within 16 of homeX ends the return. If the timer ran out first, the current
        // position becomes the new home, the zone moves with it, and patrol resumes from there.
        if (MathUtils.inRange(x, tileCells[layer][slot].homeX - 16, tileCells[layer][slot].homeX + 16)) {
            tileCells[layer][slot].state = UnitState.STATE_PATROL;
        } else if (tileCells[layer][slot].timer <= 0) {
            tileCells[layer][slot].setHome(x, y);
            tileCells[layer][slot].state = UnitState.STATE_PATROL;
        }
        tileCells[layer][slot].timer--;
    }

    private static void handleWait(int layer, int slot) {
        // advanceWait counts the timer down and turns the unit at obstacles or zone bounds; when
        // the timer is spent, the unit goes back to ENGAGE.
        if (advanceWait(layer, slot)) {
            tileCells[layer][slot].state = UnitState.STATE_ENGAGE;
        }
    }

    /**
     * The sight box starts at the unit's position plus sightX/sightY and is sightWidth by
     * sightHeight. A target outside it starts the return.
     */
    private static void handleEngage(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int boxX = GameState.grid.getX(layer, slot) + tileInfos[type].sightX;
        int boxY = GameState.grid.getY(layer, slot) + tileInfos[type].sightY;
        int boxWidth = tileInfos[type].sightWidth;
        int boxHeight = tileInfos[type].sightHeight;
        if (MathUtils.pointInRect(GameState.grid.getX(targetLayer, targetSlot), GameState.grid.getY(targetLayer, targetSlot), boxX, boxY, boxWidth, boxHeight)) {
            // pickAttack fails while the shared cooldown runs or when its selection finds no ready
            // attack. The unit then waits with a random stand or walk action, and
            // chooseRandomAction sets the timer only when the current action is stand or walk.
            if (pickAttack(layer, slot)) {
                tileCells[layer][slot].state = computeNextState(layer, slot, targetLayer, targetSlot);
                if (tileCells[layer][slot].state == UnitState.STATE_RETURN) {
                    beginReturn(layer, slot);
                }
            } else {
                tileCells[layer][slot].state = UnitState.STATE_WAIT;
                chooseRandomAction(layer, slot);
            }
        } else {
            beginReturn(layer, slot);
        }
    }

    /**
     * Faces mode 2 when the target is to the left and 3 when it is to the right; an equal x leaves
     * facing unchanged. When the back action is the walk action and the state is BACK_OFF, the
     * unit faces away, so walking takes it backwards.
     */
    private static void faceTarget(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int currentX = GameState.grid.getX(layer, slot);
        int targetX = GameState.grid.getX(targetLayer, targetSlot);
        if (currentX > targetX) {
            if (tileInfos[type].backAction == tileInfos[type].walkAction && tileCells[layer][slot].state == UnitState.STATE_BACK_OFF) {
                GameState.grid.setMode(layer, slot, (byte) 3);
            } else {
                GameState.grid.setMode(layer, slot, (byte) 2);
            }
        } else if (currentX < targetX) {
            if (tileInfos[type].backAction == tileInfos[type].walkAction && tileCells[layer][slot].state == UnitState.STATE_BACK_OFF) {
                GameState.grid.setMode(layer, slot, (byte) 2);
            } else {
                GameState.grid.setMode(layer, slot, (byte) 3);
            }
        }
    }

    /**
     * Decides how the unit moves relative to its target. The order is: out of sight gives RETURN;
     * too close with a zero timer gives RETREAT; otherwise it tests the current attack box against
     * the target x.
     */
    private static int computeNextState(int layer, int slot, int targetLayer, int targetSlot) {
        // This facing is read before faceTarget may flip it, so the branches below use the old
        // facing while getAttackX uses the new one.
        byte direction = GameState.grid.getMode(layer, slot);
        int type = GameState.grid.getTypeId(layer, slot);
        int boxX = GameState.grid.getX(layer, slot) + tileInfos[type].sightX;
        int boxY = GameState.grid.getY(layer, slot) + tileInfos[type].sightY;
        int boxWidth = tileInfos[type].sightWidth;
        int boxHeight = tileInfos[type].sightHeight;
        int targetX = GameState.grid.getX(targetLayer, targetSlot);
        if (!MathUtils.pointInRect(targetX, GameState.grid.getY(targetLayer, targetSlot), boxX, boxY, boxWidth, boxHeight)) {
            return UnitState.STATE_RETURN;
        }
        // A nonzero timer skips the too-close test. For example, after handlePatrol zeroes the
        // timer, a target closer than bodyWidth gives RETREAT.
        if (tileCells[layer][slot].timer != 0 || Math.abs(GameState.grid.getX(layer, slot) - GameState.grid.getX(targetLayer, targetSlot)) >= GameState.grid.bodyWidth(layer, slot)) {
            faceTarget(layer, slot, targetLayer, targetSlot);
            // Only x is tested, with strict bounds. With x 100, offsetX 20, width 40 and facing 3,
            // the box spans 120 to 160: target 140 gives ATTACK, 200 gives ADVANCE, and 110 gives
            // BACK_OFF.
            if (targetX > getAttackX(layer, slot) && targetX < getAttackX(layer, slot) + getAttackWidth(layer, slot)) {
                return UnitState.STATE_ATTACK;
            }
            if (direction == 3) {
                if (getAttackX(layer, slot) < targetX) {
                    return UnitState.STATE_ADVANCE;
                }
                if (getAttackX(layer, slot) + getAttackWidth(layer, slot) > targetX) {
                    return UnitState.STATE_BACK_OFF;
                }
                return UnitState.STATE_RETURN;
            }
            if (direction == 2) {
                if (getAttackX(layer, slot) < targetX) {
                    return UnitState.STATE_BACK_OFF;
                }
                if (getAttackX(layer, slot) + getAttackWidth(layer, slot) > targetX) {
                    return UnitState.STATE_ADVANCE;
                }
                return UnitState.STATE_RETURN;
            }
            return UnitState.STATE_RETURN;
        }
        // Target too close while not waiting: back off for a random time
        tileCells[layer][slot].timer = (byte) MathUtils.randomRange(tileInfos[type].waitMin, tileInfos[type].waitMax);
        return UnitState.STATE_RETREAT;
    }

    private static void handleRetreat(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        byte direction = GameState.grid.getMode(layer, slot);
        int left = GameState.grid.bodyLeft(layer, slot);
        int right = GameState.grid.bodyRight(layer, slot);
        int top = GameState.grid.bodyTop(layer, slot);
        int bottom = GameState.grid.bodyBottom(layer, slot);
        int stepX = GameState.grid.getDx(layer, slot);
        int x = GameState.grid.getX(layer, slot);
        int y = GameState.grid.getY(layer, slot);
        int scanStep = 8;
        GameState.grid.setDirection(layer, slot, tileInfos[type].walkAction);
        // The unit keeps walking until its x leaves the band of targetX ± bodyWidth/2, for example
        // ±16 for a body 32 wide. It also stops at a blocking tile at its leading edge, unless it
        // stands on a flag-192 tile. Either case switches it to BACK_OFF.
        if (!MathUtils.inRange(GameState.grid.getX(layer, slot), GameState.grid.getX(targetLayer, targetSlot) - (GameState.grid.bodyWidth(layer, slot) >> 1), GameState.grid.getX(targetLayer, targetSlot) + (GameState.grid.bodyWidth(layer, slot) >> 1)) || direction == 3 && TileCollider.isBlockedAt(right + stepX, top, bottom, scanStep, 8) && !TileCollider.hasTileFlag(x, y + scanStep, 192) || direction == 2 && TileCollider.isBlockedAt(left + stepX, top, bottom, scanStep, 4) && !TileCollider.hasTileFlag(x, y + scanStep, 192)) {
            tileCells[layer][slot].state = UnitState.STATE_BACK_OFF;
        }

    }

    private static void handleAdvance(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        faceTarget(layer, slot, targetLayer, targetSlot);
        // The state is rechecked every tick, so a unit stops advancing as soon as the target
        // enters the attack box or leaves sight.
        tileCells[layer][slot].state = computeNextState(layer, slot, targetLayer, targetSlot);
        if (tileCells[layer][slot].state == UnitState.STATE_RETURN) {
            beginReturn(layer, slot);
        }
        GameState.grid.setDirection(layer, slot, tileInfos[type].walkAction);
    }

    private static void handleBackOff(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        faceTarget(layer, slot, targetLayer, targetSlot);
        // faceTarget runs while the state is still BACK_OFF, so its face-away rule applies before
        // the state is recomputed.
        tileCells[layer][slot].state = computeNextState(layer, slot, targetLayer, targetSlot);
        if (tileCells[layer][slot].state == UnitState.STATE_RETURN) {
            beginReturn(layer, slot);
        }
        GameState.grid.setDirection(layer, slot, tileInfos[type].backAction);
    }

    /**
     * Left edge of the current attack's box. It is x + offsetX when facing 3 or 0, and mirrored to
     * x - offsetX - width when facing 2 or 1. For example, with x 100, offsetX 20 and width 40, it
     * gives 120 facing right and 40 facing left. It returns 0 for types without attacks and for
     * any other mode.
     */
    public static int getAttackX(int layer, int slot) {
        if (tileInfos[GameState.grid.getTypeId(layer, slot)].attackCount == 0) {
            return 0;
        }
        if (GameState.grid.getMode(layer, slot) == 3 || GameState.grid.getMode(layer, slot) == 0) {
            return GameState.grid.getX(layer, slot) + tileInfos[GameState.grid.getTypeId(layer, slot)].attacks[tileCells[layer][slot].attack].offsetX;
        }
        if (GameState.grid.getMode(layer, slot) == 2 || GameState.grid.getMode(layer, slot) == 1) {
            return (GameState.grid.getX(layer, slot) - tileInfos[GameState.grid.getTypeId(layer, slot)].attacks[tileCells[layer][slot].attack].offsetX) - tileInfos[GameState.grid.getTypeId(layer, slot)].attacks[tileCells[layer][slot].attack].width;
        }
        return 0;
    }

    /**
     * offsetY is not mirrored, so the box's vertical placement is the same for both facings.
     */
    public static int getAttackY(int layer, int slot) {
        if (tileInfos[GameState.grid.getTypeId(layer, slot)].attackCount == 0) {
            return 0;
        }
        return GameState.grid.getY(layer, slot) + tileInfos[GameState.grid.getTypeId(layer, slot)].attacks[tileCells[layer][slot].attack].offsetY;
    }

    /**
     * Width of the current attack's box, or 0 for a type without attacks.
     */
    public static int getAttackWidth(int layer, int slot) {
        if (tileInfos[GameState.grid.getTypeId(layer, slot)].attackCount == 0) {
            return 0;
        }
        return tileInfos[GameState.grid.getTypeId(layer, slot)].attacks[tileCells[layer][slot].attack].width;
    }

    /**
     * Height of the current attack's box, or 0 for a type without attacks.
     */
    public static int getAttackHeight(int layer, int slot) {
        if (tileInfos[GameState.grid.getTypeId(layer, slot)].attackCount == 0) {
            return 0;
        }
        return tileInfos[GameState.grid.getTypeId(layer, slot)].attacks[tileCells[layer][slot].attack].height;
    }

    /**
     * Returns false while the shared cooldown runs. attackChoice 1 always uses attack 0, 2 rotates
     * through ready attacks, 3 rolls by weight, and 4 takes the first ready one. Choices 1 and 3
     * ignore per-attack cooldowns. Any other value keeps the previous attack and returns true.
     */
    private static boolean pickAttack(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        if (tileCells[layer][slot].cooldown > 0) {
            return false;
        }
        if (tileInfos[type].attackChoice == 1) {
            tileCells[layer][slot].attack = 0;
        } else {
            int nextAttack;
            if (tileInfos[type].attackChoice == 2) {
                nextAttack = findNextReadyAttack(layer, slot);
                if (nextAttack == -1) {
                    return false;
                }
                tileCells[layer][slot].attack = nextAttack;
            } else if (tileInfos[type].attackChoice == 3) {
                nextAttack = pickWeightedAttack(layer, slot);
                if (nextAttack == -1) {
                    return false;
                }
                tileCells[layer][slot].attack = nextAttack;
            } else if (tileInfos[type].attackChoice == 4) {
                nextAttack = findReadyAttack(layer, slot);
                if (nextAttack == -1) {
                    return false;
                }
                tileCells[layer][slot].attack = nextAttack;
            }
        }
        return true;
    }

    /**
     * Lowest attack index whose own cooldown has run out, or -1 if none has.
     */
    private static int findReadyAttack(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        for (int s = 0; s < tileInfos[type].attackCount; s++) {
            if (tileCells[layer][slot].attackCooldowns[s] <= 0) {
                return s;
            }
        }
        return -1;
    }

    // Picks an attack by rolling against the cumulative tier weights
    private static int pickWeightedAttack(int layer, int slot) {

        int type = GameState.grid.getTypeId(layer, slot);
        // Each step rerolls within the range above the previous cumulative weight. For weights 30,
        // 50, 20, a first roll below 30 gives 0. Otherwise a roll from 30 is compared with 80 to
        // give 1, and failing that the last attack is returned. A single-attack type always gets
        // 0.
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

    private static int findNextReadyAttack(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        // Round-robin search starting after the current attack and wrapping at attackCount. With 3
        // attacks and current 1, it checks 2, then 0, then 1, and returns -1 only if 1 is not
        // ready either.
        int searchIndex = tileCells[layer][slot].attack + 1;
        while (true) {
            if (searchIndex > tileInfos[type].attackCount - 1) {
                searchIndex = 0;
            }
            if (searchIndex != tileCells[layer][slot].attack) {
                if (tileCells[layer][slot].attackCooldowns[searchIndex] <= 0) {
                    return searchIndex;
                }
                searchIndex++;
            } else if (tileCells[layer][slot].attackCooldowns[searchIndex] <= 0) {
                return searchIndex;
            } else {
                return -1;
            }
        }
    }

    private static void handlePatrol(int layer, int slot, int targetLayer, int targetSlot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int boxX = GameState.grid.getX(layer, slot) + tileInfos[type].sightX;
        int boxY = GameState.grid.getY(layer, slot) + tileInfos[type].sightY;
        int boxWidth = tileInfos[type].sightWidth;
        int boxHeight = tileInfos[type].sightHeight;
        // Only MODE_DEFAULT (0) units wander here: when the timer runs out, chooseRandomAction
        // picks a new stand or walk action and timer.
        if (tileCells[layer][slot].mode != 1 && tileCells[layer][slot].mode == 0) {
            if (advanceWait(layer, slot)) {
                chooseRandomAction(layer, slot);
            }
        }
        // A targetSlot of -1 means there is no target, so only wandering happens.
        if (targetSlot == -1) {
            return;
        }
        int targetX = GameState.grid.getX(targetLayer, targetSlot);
        int targetY = GameState.grid.getY(targetLayer, targetSlot);
        // Types without attacks never become alert.
        boolean inRange = tileInfos[GameState.grid.getTypeId(layer, slot)].attackCount > 0 && MathUtils.pointInRect(targetX, targetY, boxX, boxY, boxWidth, boxHeight);
        if (inRange) {
            // The timer is cleared so that a target already within body width makes the next
            // computeNextState return RETREAT.
            tileCells[layer][slot].timer = 0;
            tileCells[layer][slot].state = UnitState.STATE_ALERT;
            faceTarget(layer, slot, targetLayer, targetSlot);
            GameState.grid.setDirection(layer, slot, tileInfos[GameState.grid.getTypeId(layer, slot)].alertAction);
        }
    }

    private static void chooseRandomAction(int layer, int slot) {
        // Does nothing, and leaves the timer alone, unless the unit is standing or walking.
        if (GameState.grid.getDirection(layer, slot) == tileInfos[GameState.grid.getTypeId(layer, slot)].standAction || GameState.grid.getDirection(layer, slot) == tileInfos[GameState.grid.getTypeId(layer, slot)].walkAction) {
            // The three branches stand in place, walk in a random direction (2 or 3), or turn
            // around and stand.
            int choice = MathUtils.randomRange(0, 3);
            if (choice == 0) {
                GameState.grid.setDirection(layer, slot, tileInfos[GameState.grid.getTypeId(layer, slot)].standAction);
            } else if (choice == 1) {
                choice = MathUtils.randomRange(0, 2);
                if (choice == 0) {
                    GameState.grid.setMode(layer, slot, (byte) 2);
                } else if (choice == 1) {
                    GameState.grid.setMode(layer, slot, (byte) 3);
                }
                GameState.grid.setDirection(layer, slot, tileInfos[GameState.grid.getTypeId(layer, slot)].walkAction);
            } else if (choice == 2) {
                if (GameState.grid.getMode(layer, slot) == 3) {
                    GameState.grid.setMode(layer, slot, (byte) 2);
                } else if (GameState.grid.getMode(layer, slot) == 2) {
                    GameState.grid.setMode(layer, slot, (byte) 3);
                }
                GameState.grid.setDirection(layer, slot, tileInfos[GameState.grid.getTypeId(layer, slot)].standAction);
            }
            // Same timer roll as in computeNextState, with the same byte wrap.
            tileCells[layer][slot].timer = (byte) MathUtils.randomRange(tileInfos[GameState.grid.getTypeId(layer, slot)].waitMin, tileInfos[GameState.grid.getTypeId(layer, slot)].waitMax);
        }
    }

    /**
     * Returns true once the timer is at or below zero, without moving or decrementing. Otherwise
     * it turns a walking unit at a blocking tile ahead or at the zone edge, decrements the timer,
     * and returns false.
     */
    private static boolean advanceWait(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        byte direction = GameState.grid.getMode(layer, slot);
        int x = GameState.grid.getX(layer, slot);
        int y = GameState.grid.getY(layer, slot);
        int stepX = GameState.grid.getDx(layer, slot);
        int left = GameState.grid.bodyLeft(layer, slot);
        int right = GameState.grid.bodyRight(layer, slot);
        int top = GameState.grid.bodyTop(layer, slot);
        int bottom = GameState.grid.bodyBottom(layer, slot);
        int zoneX = tileCells[layer][slot].zoneX;
        int zoneWidth = tileCells[layer][slot].zoneWidth;
        int scanStep = 8;

        // This early exit leaves the timer as it is, so the caller must reload it, as
        // chooseRandomAction does.
        if (tileCells[layer][slot].timer <= 0) {
            return true;
        }
        // The blocking test uses the leading body edge plus dx and is skipped while the unit
        // stands on a flag-192 tile; it only applies while walking.
        if (GameState.grid.getDirection(layer, slot) == tileInfos[type].walkAction && (direction == 3 && TileCollider.isBlockedAt(right + stepX, top, bottom, scanStep, 8) && !TileCollider.hasTileFlag(x, y + scanStep, 192) || direction == 2 && TileCollider.isBlockedAt(left + stepX, top, bottom, scanStep, 4) && !TileCollider.hasTileFlag(x, y + scanStep, 192))) {

            if (direction == 3) {
                GameState.grid.setMode(layer, slot, (byte) 2);
            } else if (direction == 2) {
                GameState.grid.setMode(layer, slot, (byte) 3);
            }
        } else if (!MathUtils.inRange(x + stepX, zoneX, zoneX + zoneWidth)) {
            if (stepX > 0 && x + stepX > zoneX + zoneWidth) {
                GameState.grid.setMode(layer, slot, (byte) 2);
            } else if (stepX < 0 && x + stepX < zoneX) {
                GameState.grid.setMode(layer, slot, (byte) 3);
            }
        }
        tileCells[layer][slot].timer--;
        return false;
    }

    /**
     * Left edge of the sight box that handleEngage, computeNextState and handlePatrol test
     * against.
     */
    public static int getBoundLeft(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        return GameState.grid.getX(layer, slot) + tileInfos[type].sightX;
    }

    /**
     * Top edge of the same sight box.
     */
    public static int getBoundTop(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        return GameState.grid.getY(layer, slot) + tileInfos[type].sightY;
    }

    /**
     * Sight box width, fixed per type.
     */
    public static int getBoundWidth(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        return tileInfos[type].sightWidth;
    }

    /**
     * Sight box height, fixed per type.
     */
    public static int getBoundHeight(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        return tileInfos[type].sightHeight;
    }

    /**
     * Left edge of the patrol zone; setHome moves it together with the home point.
     */
    public static int getZoneX(int layer, int slot) {
        return tileCells[layer][slot].zoneX;
    }

    /**
     * Top edge of the patrol zone; setHome moves it together with the home point.
     */
    public static int getZoneY(int layer, int slot) {
        return tileCells[layer][slot].zoneY;
    }

    /**
     * Patrol zone width, used with zoneX as the span in advanceWait and handleReturn.
     */
    public static int getZoneWidth(int layer, int slot) {
        return tileCells[layer][slot].zoneWidth;
    }

    /**
     * Patrol zone height; the movement code shown does not read it.
     */
    public static int getZoneHeight(int layer, int slot) {
        return tileCells[layer][slot].zoneHeight;
    }

    /**
     * Look-ahead point: x + lookAhead when facing 3, and x - lookAhead for any other facing,
     * including 0.
     */
    public static int getForwardX(int layer, int slot) {
        int type = GameState.grid.getTypeId(layer, slot);
        int dX = GameState.grid.getMode(layer, slot) == 3 ? tileInfos[type].lookAhead : -tileInfos[type].lookAhead;
        return GameState.grid.getX(layer, slot) + dX;
    }
}
