package app.battle;

import app.battle.gfx.Graphics2;

public interface CollisionChecker {
    boolean isPassable(int i, int i2);

    boolean isOccupied(int i, int i2);

    void stepUnit(Graphics2 graphics2, int i, int i2);

    void placeUnit(Graphics2 graphics2, int i, int i2);
}
