/*
 * Loads one scene from its file and keeps its exit records. loadScene reads the map name, then the
 * scene bodies and pieces through loadLayers, then the exit records. selectEntry remembers the
 * record under a pixel position, and teleportToSelected loads that record's target scene and
 * places the player there.
 */
package app.battle;

import app.battle.core.ByteUtil;
import app.battle.core.DataReader;
import app.battle.core.Logger;
import java.io.IOException;

public class SceneLoader {
	
    protected byte sceneX;
    protected byte sceneY; 
    byte entryCount;
    // entries are stored as 9-byte records
    byte[]  entryData;   
    int selectedIndex;

    final byte kindEmpty=0;
    final byte kindGround=1;
    final byte kindWall=2;
    final byte kindWater=3;
    final byte kindGrass=4;
    final byte kindRoad=5;
    final byte kindBridge=6;
    final byte kindCave=7;
    final byte kindTower=8;

    public byte getSceneX()
    {
    return this.sceneX;
    }
    
    public byte getSceneY()
    {
    return this.sceneY;
    }

    /**
     * loadScene(3,1) opens scene_3_1.dat in SCENE_DIR; old entries are cleared only after the
     * layers are read, just before the new records.
     */
    public void loadScene(int sceneX, int sceneY)throws IOException{
        this.sceneX = (byte)sceneX;
        this.sceneY = (byte)sceneY;
        DataReader dis = new DataReader();
        dis.open(GameState.SCENE_DIR+"scene_"+sceneX+"_"+sceneY+".dat");
        GameState.world.loadMap(dis.readString());
        GameState.world.jumpTo(0,0);
        loadLayers(dis);
        clearEntries();
        loadEntries(dis);
        dis.close();
    }
    public void enterMenu(){    
    	GameState.unloadAllScenes();
        SpriteManager.clearAll(false);
    }
    public void leaveScene(){
    	clearEntries();
        GameState.world.reset();
        GameState.grid.clearAll();
        GameState.unloadAllScenes();
        SpriteManager.clearAll(false);
    }
    
    public void leaveSceneQuietly(){
    	clearEntries();
        GameState.world.reset();
        GameState.grid.clearAll();
        GameState.unloadAllScenes();
        SpriteManager.clearAll(true);
        
    }
	
    /**
     * Reads scene indexes whose bodies follow inline, then per grid layer a piece count, and per
     * piece a grid record and a TileTable record read back to back.
     */
    void loadLayers(DataReader dis)throws IOException{
        byte layerCount = dis.readByte();
        for (int i=0;i<layerCount;i++){
          GameState.loadSceneData(dis,dis.readByte());
        }
        short x;
        short y;
        byte type;
        for (int i=0;i<GameState.grid.getLayerCount();i++){
            byte pieceCount=dis.readByte();
            Logger.log("层"+i+" 场景精灵数:"+pieceCount);
            if(pieceCount>0){
                for (int j=0;j<pieceCount;j++){
                    x=dis.readShort();
                    y=dis.readShort();
                    type=dis.readByte();
                    // Arguments are evaluated left to right, so the reads follow the file order;
                    // x, y and type are kept in locals because both calls need them.
                    GameState.grid.placePieceAt(i,j,x,y,type,dis.readByte(),dis.readByte(),
                    		dis.readByte(),dis.readByte(),dis.readByte(),dis.readShort());
                    TileTable.setCellData(i,j,type,x,y,dis.readByte(),dis.readShort(),
                    		dis.readShort(),dis.readShort(),dis.readShort(),dis.readByte(),dis.readByte());
                }
            }
        }
    }
    public int getEntryCount(){
        return entryCount;
    }
    public byte getEntry(int i){
        return entryData[i];
    }
    
    /**
     * Record bytes: 0 and 1 are the unsigned tile x and y, 2 and 3 the width and height, 4 and 5
     * the target scene, 6 and 7 the unsigned target tile, and 8 the mode set on arrival.
     */
    void loadEntries(DataReader dis)throws IOException{
        entryCount = dis.readByte();
        int size = entryCount*9;
        if(size>0){
            entryData= new byte[size];
            entryData = dis.readBytes(entryData,0,size);
        }
    }
    
    void clearEntries(){
        entryData = null;
        entryCount = 0;
    }
    
    /**
     * Returns the matching record's byte offset, a multiple of 9, or -1; the point is converted
     * from pixels to tiles before testing.
     */
    int findEntryIndex(int x,int y){	
        int index=0;
        for (int i=0;i<entryCount;i++){
        	if(MathUtils.pointInRect(x>>TileMap.TILE_SHIFT_X,y>>TileMap.TILE_SHIFT_Y,ByteUtil.toUnsigned(entryData[index]),ByteUtil.toUnsigned(entryData[index+1]),entryData[index+2],entryData[index+3])){
                return index;
            }
            index+=9;
        }
        return -1;
    }
    
    public void teleportToSelected()throws IOException{
    	// Every target field is read before loadScene, which clears and replaces entryData.
    	int targetX=ByteUtil.toUnsigned(entryData[selectedIndex+6])<<TileMap.TILE_SHIFT_X;
    	int targetY=(ByteUtil.toUnsigned(entryData[selectedIndex+7])<<TileMap.TILE_SHIFT_Y)-1;
    	byte dir=entryData[selectedIndex+8];
        Logger.log("se_loadSceneByPort: UID:"+entryData[selectedIndex+4]+" SID:"+entryData[selectedIndex+5]+" x:"+targetX+" y:"+targetY);
    	loadScene(entryData[selectedIndex+4],entryData[selectedIndex+5]);
        GameState.grid.setFree(GameState.playerLayer,GameState.playerSlot,false);
        GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,targetX,targetY);
        GameState.grid.setMode(GameState.playerLayer,GameState.playerSlot,dir);	   
        GameState.world.follow(GameState.playerLayer,GameState.playerSlot);
    }
 
    /**
     * A hit on the third record stores offset 18 and returns 2; a miss returns -1 and keeps the
     * old selectedIndex.
     */
    public int selectEntry(int x,int y){
        int index = findEntryIndex(x,y);
        if(index==-1){
            return -1;
        }else{
            selectedIndex=index;
            return index/9;
        }
    }   
}
