/*
 * Per-attack data for a unit type: the action to play, its own cooldown, its selection weight, and
 * its hit box offset and size relative to the unit. read fills these fields in a fixed order:
 * three bytes, then four shorts.
 */
package app.battle;

import app.battle.core.DataReader;
import java.io.IOException;

class UnitStats {
    byte action;
    byte cooldown;
    byte weight;
    short offsetX;
    short offsetY;
    short width;
    short height;

    public void reset() {
    }

    public void read(DataReader reader) throws IOException {
        this.action = reader.readByte();
        this.cooldown = reader.readByte();
        this.weight = reader.readByte();
        this.offsetX = reader.readShort();
        this.offsetY = reader.readShort();
        this.width = reader.readShort();
        this.height = reader.readShort();
    }
}
