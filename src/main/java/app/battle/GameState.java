/*
 * Holds the game's shared static state and fills it from data files. loadConfig sets screen size,
 * option bits and the key table. startGame creates the grid, scene loader and tile map and sizes
 * them from the game data file, and loadSceneTable reads the per-scene tables and the key action
 * tables. Scene data sits in parallel arrays indexed by scene number; scenes with FLAG_LOCKED are
 * loaded with the table and survive unloadAllScenes. applyAction maps a key event to changes on
 * one grid piece, and endGame releases everything.
 */
package app.battle;

import app.battle.core.ByteUtil;
import app.battle.core.DataReader;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Sprite;
import app.battle.core.Logger;
import java.io.IOException;

public class GameState {

	public static SceneLoader currentScene; 
    public static TileMap world;
    public static Board grid;
    
    public static SortedSlots sortedSlots;
    public static boolean useSortedSlots=false;
    public static boolean showHints=false;
    public static boolean autoSave=false;
    public static String gameDataFile="game.dat";
    public static String objectDataFile="object.dat";  
    
    public static boolean[] sortedLayers;
    public static final byte MODE_IDLE=0;
    public static final byte MODE_WALK=1;
    public static final byte MODE_RUN=2;  
    public static byte playerLayer=0;
    public static byte playerSlot=0;
    public static final byte DIR_UP=0;
    public static final byte DIR_DOWN=1;
    public static final byte DIR_LEFT=2;
    public static final byte DIR_RIGHT=3;  
    static short sceneCount;
    static byte[] sceneIds;
    static byte[] sceneLoadFlags;
    public static byte[] sceneResourceIds;
    static String[] sceneNames;
    public static byte[] sceneSubCounts;
    static byte[] sceneObjectCounts;  
    public static short[] sceneOriginX;
    public static short[] sceneOriginY;
    public static short[] sceneWidth;
    public static short[] sceneHeight;
    /**
     * The cell arrays are indexed by scene and then object. They are allocated together in
     * loadSceneData with sceneObjectCounts entries each and are dropped together in
     * unloadSceneData.
     */
    public static byte[][] cellInterruptDirections;
    public static short[][] sceneLinks;
    public static byte[][] cellActions;
    public static byte[][] cellSubtypes;
    public static byte[][] cellNextDirections;
    public static short[][] cellCollisionFlags;
    /**
     * Indexed by a piece's direction and then a key slot. A positive byte is a 1-based row of
     * actionIndex, zero means the key does nothing in that direction, and a null row means no key
     * does.
     */
    public static byte[][] actionTable;
    public static byte KEY_RELEASED=1;
    public static byte KEY_PRESSED=2;  
    public static byte KEY_HELD=3;
    static final byte OP_NONE=0;
    static final byte OP_SET=1;	    
    static final byte OP_ADD=2;
    static final byte OP_SUB=3;
    static final byte OP_CLEAR=4;
	static final byte OP_TOGGLE=5;
     
    
    /**
     * Five-byte action rows: the key event to match, a packed operation byte, a direction, dx and
     * dy.
     */
    public static byte[][] actionIndex;
    /**
     * Returned by findKeyIndex when no slot holds the key; since it is above SLOT_COUNT, it also
     * fails applyAction's range check.
     */
    public static final byte NO_INDEX=125;
    public static final byte SLOT_0=0;
    public static final byte SLOT_1=1;
    public static final byte SLOT_2=2;
    public static final byte SLOT_3=3;
    public static final byte SLOT_4=4;
    public static final byte SLOT_5=5;
    public static final byte SLOT_6=6;
    public static final byte SLOT_7=7;
    public static final byte SLOT_8=8;
    public static final byte SLOT_9=9;
    public static final byte SLOT_10=10;
    public static final byte SLOT_11=11;
    public static final byte SLOT_12=12;
    public static final byte SLOT_13=13;
    public static final byte SLOT_14=14;
    public static final byte SLOT_15=15;
    public static final byte SLOT_16=16;
    public static final byte SLOT_17=17;
    public static final byte SLOT_18=18;
    static final byte SLOT_COUNT=19; 
    
    public static final String DATA_DIR="/da/";
    public static final String SPRITE_DIR="/sp/";
    public static final String MAP_DIR="/mp/";
    public static final String MC_DIR="/mc/";
    public static final String SCENE_DIR="/sc/";
    public static final String GAME_DIR="/gd/";
    public static final String STATE_DIR="/st/";
    
    public static final byte FLAG_LOCKED=1;
    public static final byte FLAG_VISIBLE=2;  
    public static final byte FLAG_SOLID=4;
    /**
     * Bit 0 sets keypadArrows, bit 1 softKeysSwapped and bit 2 optionBit2; for example, 5 turns on
     * keypadArrows and optionBit2 only.
     */
    public static int configFlags;
    public static boolean keypadArrows=true;
    public static boolean paused=false;
    public static boolean softKeysSwapped=true;
    public static boolean optionBit2=true;
    
    public static int screenWidth=240;
    public static int screenHeight=320; 
    public static int halfWidth=screenWidth>>1;
    public static int halfHeight=screenHeight>>1;
    public static byte leftSoftKey=(byte)((0<<1)+12);
    public static byte rightSoftKey=(byte)((0<<1)+13);
    public static byte[] keyCodes={1,6,2,5,8,
             48,49,51,55,57,
             42,35,-6,-7,50,
             56,52,54,53};
    
    public static void loadConfig()throws IOException{
    	DataReader dis = new DataReader();
        // config.dat is read in a fixed order: width and height shorts, the option byte,
        // SLOT_COUNT key codes, then the left and right soft key codes.
        dis.open(GAME_DIR+"config.dat");
    	setScreenSize(dis.readShort(),dis.readShort());
    	configFlags=dis.readByte();
    	keypadArrows=(configFlags&1)==1;
    	softKeysSwapped=(configFlags&2)==2;
    	optionBit2=(configFlags&4)==4;
    	keyCodes=new byte[SLOT_COUNT];
    	keyCodes=dis.readBytes(keyCodes,0,SLOT_COUNT);
    	// The soft keys are mapped only after keypadArrows and keyCodes are set, because
    	// findKeyIndex reads both; with keypad arrows on, a soft key stored in slots 14 to 18 maps
    	// to 0 to 4.
    	leftSoftKey=(byte)findKeyIndex(dis.readByte());
    	rightSoftKey=(byte)findKeyIndex(dis.readByte());
        dis.close();
    }
    
    public static void releaseKeyCodes(){
    	keyCodes=null;
    }
    
    /**
     * The halves use a right shift, so 240 by 320 gives 120 and 160, and an odd width such as 175
     * rounds down to 87.
     */
    public static void setScreenSize(int width,int height){
    	screenWidth=width;
    	screenHeight=height;
    	halfWidth=screenWidth>>1;
    	halfHeight=screenHeight>>1;
    }

    /**
     * With the default table and keypadArrows on, key 50 is found at slot 14 in the first loop and
     * returns 0, and key 1 is found at slot 0 in the second loop and also returns 0. With
     * keypadArrows off, key 50 returns 14, and a key in no slot returns NO_INDEX.
     */
    public static int findKeyIndex(int key){
    	int end=SLOT_COUNT;
    	if(keypadArrows){ 
    		// the last five slots are matched first and map to 0..4
    		end=SLOT_14;
    		for(int i=SLOT_14;i<=SLOT_18;i++){
                if(keyCodes[i]==key){
                	return i-SLOT_14;
                }
            }
    	}
        for(int i=0;i<end;i++){
            if(keyCodes[i]==key){
                return i;
            }
        }
        return NO_INDEX;
    }
    
    public static void drawSpriteFrame(Graphics2 g2,int sceneSlot,int poseRow,int gridX,int gridY,boolean flip){
    	SpriteManager.drawCharacter(g2,TileMap.screenToWorldX(gridX),TileMap.screenToWorldY(gridY),GameState.sceneResourceIds[sceneSlot],poseRow,flip);
    }
    
    /**
     * Looks up keyIndex in the row for the piece's current direction and applies the action only
     * when keyEvent equals the row's stored event. An unset table, a key outside 0 to 18 or
     * NO_INDEX returns at once.
     */
    public static void applyAction(int keyEvent,int keyIndex,int layer,int slot){
    	if(actionTable==null||keyIndex<0||keyIndex>=SLOT_COUNT||keyIndex==NO_INDEX){
    		return;
    	}		
		byte direction=grid.getDirection(layer,slot);
		if(direction<actionTable.length&&actionTable[direction]!=null&&actionTable[direction][keyIndex]>0){
			// Table bytes are 1-based so that 0 can mean no action; a stored 3 selects actionIndex
			// row 2.
			int caseIndex=actionTable[direction][keyIndex]-1;			
			if(keyEvent==actionIndex[caseIndex][0]){               
                // byte 1 packs: bits 0-1 direction op, bits 2-4 new mode+1, bits 5-6 velocity op
                int newMode=(actionIndex[caseIndex][1]>>2) & 7;
                if(newMode>0){
                	grid.setMode(layer,slot,(byte)(newMode-1));
                }
				// Op 1 sets the direction now from byte 2, op 2 passes byte 2 to setNextDirection,
				// and other values leave the direction unchanged.
				int directionOp=actionIndex[caseIndex][1]&3;
				if(directionOp==OP_SET){
					grid.setDirection(layer,slot,actionIndex[caseIndex][2]);
				}else if(directionOp==OP_ADD){
					grid.setNextDirection(layer,slot,actionIndex[caseIndex][2]);
				}
				// Op 1 sets dx from byte 3, op 2 sets dy from byte 4, op 3 sets both, and 0
				// changes nothing.
				int velocityOp=(actionIndex[caseIndex][1]>>5)&3;
				if(velocityOp==OP_SET){
					grid.setDx(layer,slot,actionIndex[caseIndex][3]);
				}else if(velocityOp==OP_ADD){
					grid.setDy(layer,slot,actionIndex[caseIndex][4]);
				}else if(velocityOp==OP_SUB){
					grid.setVelocity(layer,slot,actionIndex[caseIndex][3],actionIndex[caseIndex][4]);
				}			
			}
		}
    } 
    
    /**
     * Reads a direction count, then per direction a presence byte and, only when it is 1,
     * SLOT_COUNT action bytes. Then it reads a row count and five bytes per actionIndex row; both
     * counts are signed bytes.
     */
    static void loadActions(DataReader dis)throws IOException{		
    	byte entryCount=dis.readByte();
		actionTable=new byte[entryCount][];
		for(int i=0;i<entryCount;i++){
			byte has=dis.readByte();
            if(has==1){
            	actionTable[i]=new byte[SLOT_COUNT];
            	actionTable[i]=dis.readBytes(actionTable[i],0,SLOT_COUNT);
            }
		}
		entryCount=dis.readByte();
        actionIndex=new byte[entryCount][5];
		for(int i=0;i<entryCount;i++){
			actionIndex[i]=dis.readBytes(actionIndex[i],0,5);
		}
    }

    /**
     * Calls loadConfig itself, then creates the grid, scene loader and tile map that SceneLoader
     * reaches through these static fields, so it must run before any scene is loaded.
     */
    public static void startGame()throws IOException{
    	GameState.loadConfig();
        Sprite.loadPalette("pt.plte");
        
        grid=new Board();
        currentScene=new SceneLoader();
        world=new TileMap();
        SpriteManager.init(GameState.SPRITE_DIR);
        DataReader dis = new DataReader();
        dis.open(GAME_DIR+gameDataFile);
        
        // The game data file is read strictly in order: two SpriteManager sizes, the layer count,
        // the sort flag, and the optional sort factors, whose product is the capacity (4 and 8
        // give 32). Then come the per-layer records, the blink mask, the hint flag, the auto-save
        // flag and the tile flags.
        SpriteManager.allocate(dis.readByte(),dis.readByte());
        grid.allocateRows(dis.readByte());
        useSortedSlots=dis.readByte()==1;
        if(useSortedSlots){ 
	        sortedSlots=new SortedSlots();
	        sortedSlots.allocate(dis.readByte()*dis.readByte());
	        sortedLayers=new boolean[grid.getLayerCount()];
        }
        // Each layer record is a short row size plus, only when sorting is on, a byte flag, so the
        // record width depends on useSortedSlots.
        for(int i=0;i<grid.getLayerCount();i++){
        	
        	grid.allocateRow(i,dis.readShort());
        	
            grid.setDirty(i,true);          
            if(useSortedSlots){
            	sortedLayers[i]=dis.readByte()==1;
            }
        }       
        grid.setBlinkMask(dis.readByte());
        showHints=dis.readByte()==1;
        autoSave=dis.readByte()==1;
        TileCollider.readTileFlags(dis);
        dis.close(); 
    }

    /**
     * Releases what startGame built; after releaseKeyCodes, findKeyIndex cannot run until
     * loadConfig fills keyCodes again.
     */
    public static void endGame(){
    	if(useSortedSlots){
	    	sortedSlots.release();
	    	sortedSlots=null;
        }
    	currentScene=null;
        SpriteManager.destroy();
        freeAllScenes();
        world.dispose();
        world=null;
        grid.clearBoard();
        grid=null;
        Sprite.releaseAll();
    	releaseKeyCodes();
    }

    /**
     * Reuses a character already loaded under the scene's name. Otherwise it loads the character
     * into a free slot, searching from the reserved count for ordinary scenes and from slot 0 for
     * locked ones.
     */
    static void loadSceneResource(int i){ 
	        byte charId=SpriteManager.findByName(sceneNames[i]);  
	        if(charId==-1){
	        	if ((sceneLoadFlags[i]&FLAG_LOCKED)==0){
	        		sceneResourceIds[i] = (byte)SpriteManager.findFreeSlot(SpriteManager.getReservedCount());
	        		SpriteManager.loadCharacter((short)i,sceneNames[i],sceneResourceIds[i]);
	        		Logger.log("加载场景资源 "+sceneNames[i]+","+sceneResourceIds[i]);
	        	}else if ((sceneLoadFlags[i]&FLAG_LOCKED)==FLAG_LOCKED){
	        		sceneResourceIds[i] =(byte) SpriteManager.findFreeSlot(0);
	        		SpriteManager.loadCharacter((short)i,sceneNames[i],sceneResourceIds[i]);
	        		Logger.log("加载常驻资源 "+sceneNames[i]+","+sceneResourceIds[i]);
	        	}
	        }else{
	        	sceneResourceIds[i] =charId;
	        }
    }
	
    /**
     * Reads one scene's body from dis: its link shorts, then per object four bytes (action,
     * subtype, next direction, interrupt direction) and a collision short, then a TileInfo record
     * stored under the same scene index.
     */
    static void loadSceneData(DataReader dis,int sceneIndex)throws IOException{
        loadSceneResource(sceneIndex); 
        if(sceneSubCounts[sceneIndex]>0){
        	sceneLinks[sceneIndex] =new short[sceneSubCounts[sceneIndex]];
            for(int i=0;i<sceneSubCounts[sceneIndex];i++){
            	sceneLinks[sceneIndex][i]=dis.readShort();
            }
        }
        // Object counts are signed bytes, so a scene holds at most 127 objects.
        cellActions[sceneIndex] =new byte[sceneObjectCounts[sceneIndex]];
        cellSubtypes[sceneIndex] =new byte[sceneObjectCounts[sceneIndex]];
        cellNextDirections[sceneIndex] =new byte[sceneObjectCounts[sceneIndex]];
        cellCollisionFlags[sceneIndex] =new short[sceneObjectCounts[sceneIndex]];
        cellInterruptDirections[sceneIndex] =new byte[sceneObjectCounts[sceneIndex]];
        for(int i=0;i<sceneObjectCounts[sceneIndex];i++){
            cellActions[sceneIndex][i]=dis.readByte();
            cellSubtypes[sceneIndex][i]=dis.readByte();
            cellNextDirections[sceneIndex][i]=dis.readByte();
            cellInterruptDirections[sceneIndex][i]=dis.readByte();
            cellCollisionFlags[sceneIndex][i]=dis.readShort();
        }
        TileTable.loadTileInfo(sceneIndex,dis);       
    }         
    static void unloadSceneData(int i){
    	if(sceneLinks[i]!=null){
	        sceneLinks[i]=null;
    	}
    	if(cellActions[i]!=null){
    		cellActions[i]=null;
    		cellSubtypes[i]=null;
    		cellNextDirections[i]=null;
    		cellCollisionFlags[i]=null;
    		cellInterruptDirections[i]=null;
    	}
        TileTable.releaseTileInfo(i);
    }
    
    /**
     * Used on scene change; it drops only scenes without FLAG_LOCKED, so locked scenes loaded by
     * loadSceneTable stay available.
     */
    static void unloadAllScenes(){
        for(int i=0;i<sceneCount;i++){
        	if ((sceneLoadFlags[i]&FLAG_LOCKED)==0){
        		Logger.log("释放场景资源:"+i+" "+sceneNames[i]);
        		unloadSceneData(i);   
        	}
        }
    }
    
    /**
     * Full teardown for endGame that releases every scene, locked or not, then the per-scene
     * tables. The sceneIds check makes a second call, or a call before loadSceneTable, do nothing.
     */
    static void freeAllScenes(){
    	if(sceneIds!=null){
	    	for(int i=0;i<sceneCount;i++){
	    		sceneNames[i]=null;
	    		unloadSceneData(i); 
		    }
	    	sceneIds=null;
	    	sceneLoadFlags=null;
	    	sceneObjectCounts=null;
	    	sceneSubCounts=null;
    		sceneResourceIds=null;
    		sceneNames=null;
    		sceneLinks=null;
    		cellActions=null;
    		cellSubtypes=null;
    		cellNextDirections=null;
    	}
    }
    
    /**
     * Reads an unsigned scene count (so a byte of 200 means 200 scenes), four byte columns of that
     * length, and then per scene a name, origin, width and height. Locked scenes have their body
     * inline; after one discarded byte come the action tables.
     */
    public static void loadSceneTable()throws IOException{
        DataReader dis = new DataReader();
        dis.open(GAME_DIR+objectDataFile);
        sceneCount = (short)ByteUtil.toUnsigned(dis.readByte());
        if(sceneCount>0){
	        sceneIds = new byte[sceneCount];
	        sceneLoadFlags = new byte[sceneCount];
	        sceneObjectCounts = new byte[sceneCount];
	        sceneSubCounts = new byte[sceneCount];
	        sceneResourceIds = new byte[sceneCount];
	        sceneNames = new String[sceneCount];
	        sceneLinks =new short[sceneCount][];	      
	        cellActions =new byte[sceneCount][];
	        cellSubtypes =new byte[sceneCount][];
	        cellNextDirections =new byte[sceneCount][];
	        cellInterruptDirections =new byte[sceneCount][];
	        cellCollisionFlags =new short[sceneCount][];	      
	        sceneOriginX = new short[sceneCount];
	        sceneOriginY = new short[sceneCount];
	        sceneWidth = new short[sceneCount];
	        sceneHeight = new short[sceneCount];
	        TileTable.allocateTileInfos(sceneCount);	      
	        sceneIds=dis.readBytes(sceneIds,0,sceneCount);
	        sceneLoadFlags=dis.readBytes(sceneLoadFlags,0,sceneCount);
	        sceneObjectCounts=dis.readBytes(sceneObjectCounts,0,sceneCount);
	        sceneSubCounts=dis.readBytes(sceneSubCounts,0,sceneCount);
	        for(int i=0;i<sceneCount;i++){      	
	        	sceneNames[i]=dis.readString();
	        	sceneOriginX[i]=dis.readShort();
	        	sceneOriginY[i]=dis.readShort();
	        	sceneWidth[i]=dis.readShort();
	        	sceneHeight[i]=dis.readShort();
	            // Locked scene bodies sit directly after their header; other scenes' bodies come
	            // later from scene files through SceneLoader.loadLayers.
	            if ((sceneLoadFlags[i]&FLAG_LOCKED)==1){
	            	loadSceneData(dis,i);
	            }
	        }
        }
        dis.readByte();
        loadActions(dis);	
        dis.close(); 
    }    

    
    
}
