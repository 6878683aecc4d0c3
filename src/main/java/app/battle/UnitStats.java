package app.battle;

import app.battle.core.DataReader;
import java.io.IOException;

class UnitStats {
    byte unitType;
    byte faction;
    byte tier;
    short attackPower;
    short defense;
    short speed;
    short range;

    public void reset() {
    }

    public void read(DataReader reader) throws IOException {
        this.unitType = reader.readByte();
        this.faction = reader.readByte();
        this.tier = reader.readByte();
        this.attackPower = reader.readShort();
        this.defense = reader.readShort();
        this.speed = reader.readShort();
        this.range = reader.readShort();
    }
}
