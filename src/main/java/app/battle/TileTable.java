/*
 * Holds one TileInfo per scene index and one UnitState per grid layer and slot, both in static
 * arrays. GameState.loadSceneData fills tileInfos, SceneLoader.loadLayers fills the cells through
 * setCellData, and the sight getters combine a piece's grid position with its type's sight box.
 * allocateTileInfos and allocateCells must run before anything indexes these arrays, and
 * releaseAll frees both.
 */
package app.battle;

import app.battle.core.DataReader;
import java.io.IOException;

public class TileTable {
	public static final byte KIND_NONE=0;
    public static final byte KIND_WALL=1;
    public static final byte KIND_ITEM=2;
    public static final byte KIND_FLAG=3;
	protected static TileInfo[] tileInfos;
    protected static UnitState[][] tileCells;   
    /**
     * Left is x plus sightX and top is y minus sightY. With x 100, sightX -20 and sightWidth 60,
     * the box spans 80 to 140; with y 200, sightY 50 and sightHeight 40, it spans 150 to 190.
     */
    public static final int getSightLeft(int layer,int slot){
    	return GameState.grid.getX(layer,slot)+tileInfos[GameState.grid.getTypeId(layer,slot)].sightX;
    }
    public static final int getSightRight(int layer,int slot){
        return getSightLeft(layer,slot)+tileInfos[GameState.grid.getTypeId(layer,slot)].sightWidth;
    }    
    public static final int getSightTop(int layer,int slot){
    	return GameState.grid.getY(layer,slot)-tileInfos[GameState.grid.getTypeId(layer,slot)].sightY;
    }
    public static final int getSightBottom(int layer,int slot){
        return getSightTop(layer,slot)+tileInfos[GameState.grid.getTypeId(layer,slot)].sightHeight;
    }
    public static final int getSightWidth(int layer,int slot){
        return tileInfos[GameState.grid.getTypeId(layer,slot)].sightWidth;
    }
    public static final int getSightHeight(int layer,int slot){
        return tileInfos[GameState.grid.getTypeId(layer,slot)].sightHeight;
    }
    public static void allocateTileInfos(int count){
        tileInfos =  new TileInfo[count];
    }  
    public static void allocateCells(int layerCount){
        tileCells =  new UnitState[layerCount][];
    }  
    public static void loadTileInfo(int type,DataReader ds)throws IOException{
        tileInfos[type] = new TileInfo();
        tileInfos[type].readTileInfo(ds);
     }  
    public static void releaseTileInfo(int type){
    	if(tileInfos[type]!=null){
    		tileInfos[type].releaseAttacks();
    		tileInfos[type]=null;
    	}
    } 
    public static void allocateCellRow(int layer,int rowCount){
        tileCells[layer] = new UnitState[rowCount];
    }    
    /**
     * Centres the zone on the point, so a 32 by 16 zone at 100, 200 starts at 84, 192. Mode and
     * reactions come from the type's TileInfo, so that type must already be loaded.
     */
    public static void setCellSprite(int layer,int slot,int type,int x,int y,int zoneWidth,int zoneHeight){ 	
    	if(tileCells[layer][slot]==null){
    		tileCells[layer][slot]= new UnitState();
    	}
        tileCells[layer][slot].configure(type,x,y,tileInfos[type].mode,
		    	           	 x-zoneWidth/2, y-zoneHeight/2, zoneWidth,zoneHeight,
		    	           	 tileInfos[type].edgeReaction,tileInfos[type].wallReaction);
    } 
    public static void setCellData(int layer,int slot,int type,int x,int y,
			                   int mode,int zoneX,int zoneY,
			                   int zoneWidth,int zoneHeight,int edgeReaction,int wallReaction){
    	// An existing UnitState is reconfigured rather than replaced.
    	if(tileCells[layer][slot]==null){
    		tileCells[layer][slot]= new UnitState();
    	}
        tileCells[layer][slot].configure(type,x,y,mode,zoneX,
        							 zoneY,zoneWidth,zoneHeight,edgeReaction,wallReaction);
    } 
    /**
     * Reads nine shorts in setCellData's argument order: x, y, mode, zone x, y, width, height,
     * edge reaction and wall reaction.
     */
    public void loadCell(int layer,int slot,int type,DataReader ds)throws IOException{
    	setCellData(layer,slot,type,ds.readShort(),ds.readShort(),ds.readShort(),ds.readShort(),
        				        ds.readShort(),ds.readShort(),ds.readShort(),ds.readShort(),ds.readShort());
    }  
    /**
     * Clears the attacks of each cell before dropping the row.
     */
    public static void releaseCellRow(int layer){
        if(tileCells[layer]!=null){
        	for(int j=0;j<tileCells[layer].length;j++){
        		if(tileCells[layer][j]!=null){
        			tileCells[layer][j].clearAttacks();
        			tileCells[layer][j]=null;
        		}
        	}
        	tileCells[layer]=null;        	
        } 
    }
    public static void releaseAll(){
        if(tileInfos!=null){
        	for(int j=0;j<tileInfos.length;j++){
        		if(tileInfos[j]!=null){
        			tileInfos[j].releaseAttacks();
        			tileInfos[j]=null;
        		}        		
        	}
        	tileInfos=null;
        }
        if(tileCells!=null){
        	for(int j=0;j<tileCells.length;j++){
        		releaseCellRow(j);
        	}
        	tileCells=null;
        }
    }
}
