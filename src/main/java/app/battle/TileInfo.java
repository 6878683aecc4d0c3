package app.battle;

import app.battle.core.DataReader;
import java.io.IOException;

class TileInfo {
    public static final byte TYPE_PLAIN=0;
    public static final byte TYPE_ANIMATED=1;
    public static final byte TYPE_LOOP=2;
    public static final byte TYPE_ONCE=3;
    public static final byte TYPE_RANDOM=4;    
    byte layer;
    byte group;
    byte colorIndex;
    byte typeIndex;
    byte passable; 
    byte blockType;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height; 
    byte animSpeed;
    byte animStart;
    short animX;
    short animY;
    short animTime;
    byte frameCount;
    UnitStats[] frames;

    byte elevation;
    byte solidFlag;
    byte lightLevel;
    byte reserved;

    public static final byte MAX_FRAMES = 16;
    public void releaseFrames(){
        if (frames != null){
            for (int i = 0;i < frames.length;i++){
                if (frames[i] != null){
                    frames[i].reset();
                    frames[i] = null;
                }
            }
            frames = null;
        }
    }
    public void readTileInfo(DataReader ds)throws IOException{
        layer = ds.readByte();
        group = ds.readByte();
        colorIndex = ds.readByte();
        typeIndex = ds.readByte();
        passable = ds.readByte();
        blockType = ds.readByte();
        offsetX = ds.readShort();
        offsetY = ds.readShort();
        width = ds.readShort();
        height = ds.readShort();
        animSpeed = ds.readByte();
        animStart = ds.readByte();
        animX = ds.readShort();
        animY = ds.readShort();
        animTime = ds.readShort();
        solidFlag = ds.readByte();
        lightLevel = ds.readByte();
        reserved = ds.readByte();
        elevation = ds.readByte();
        frameCount = ds.readByte();
        if(frameCount>0){
        	frames= new UnitStats[frameCount];
	        for(int j=0;j<frameCount;j++){
	        	frames[j] = new UnitStats();
	        	frames[j].read(ds);
	        }
       	}
    }
    
}
