/*
 * Contract for tile passability and occupancy queries, plus step and placement calls that take a
 * Graphics2 context.
 */
package app.battle;

import app.battle.gfx.Graphics2;

public interface CollisionChecker {
    boolean isPassable(int layer, int slot);

    boolean isOccupied(int layer, int slot);

    void stepUnit(Graphics2 g, int layer, int slot);

    void placeUnit(Graphics2 g, int layer, int slot);
}
