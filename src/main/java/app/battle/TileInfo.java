/*
 * Behaviour record for one scene's character type: action bytes, a sight box, a wait range,
 * movement values, reaction bytes and a list of UnitStats attacks. readTileInfo fills it from a
 * stream, and releaseAttacks resets and drops the attacks; TileTable reads the sight fields and
 * the mode and reaction bytes.
 */
package app.battle;

import app.battle.core.DataReader;
import java.io.IOException;

class TileInfo {
    public static final byte TYPE_PLAIN=0;
    public static final byte TYPE_ANIMATED=1;
    public static final byte TYPE_LOOP=2;
    public static final byte TYPE_ONCE=3;
    public static final byte TYPE_RANDOM=4;    
    byte standAction;
    byte walkAction;
    byte backAction;
    byte jumpAction;
    byte alertAction; 
    byte attackCooldown;
    public short sightX;
    public short sightY;
    public short sightWidth;
    public short sightHeight; 
    byte waitMin;
    byte waitMax;
    short animX;
    short jumpHeight;
    short lookAhead;
    byte attackCount;
    UnitStats[] attacks;

    byte attackChoice;
    byte mode;
    byte edgeReaction;
    byte wallReaction;

    public static final byte MAX_FRAMES = 16;
    public void releaseAttacks(){
        if (attacks != null){
            for (int i = 0;i < attacks.length;i++){
                if (attacks[i] != null){
                    attacks[i].reset();
                    attacks[i] = null;
                }
            }
            attacks = null;
        }
    }
    /**
     * Reads in stream order, which differs from the field order: mode, edge and wall reactions and
     * attack choice come before the attack count. A count of zero or less leaves attacks null.
     */
    public void readTileInfo(DataReader ds)throws IOException{
        standAction = ds.readByte();
        walkAction = ds.readByte();
        backAction = ds.readByte();
        jumpAction = ds.readByte();
        alertAction = ds.readByte();
        attackCooldown = ds.readByte();
        sightX = ds.readShort();
        sightY = ds.readShort();
        sightWidth = ds.readShort();
        sightHeight = ds.readShort();
        waitMin = ds.readByte();
        waitMax = ds.readByte();
        animX = ds.readShort();
        jumpHeight = ds.readShort();
        lookAhead = ds.readShort();
        mode = ds.readByte();
        edgeReaction = ds.readByte();
        wallReaction = ds.readByte();
        attackChoice = ds.readByte();
        attackCount = ds.readByte();
        if(attackCount>0){
        	attacks= new UnitStats[attackCount];
	        for(int j=0;j<attackCount;j++){
	        	attacks[j] = new UnitStats();
	        	attacks[j].read(ds);
	        }
       	}
    }
    
}
