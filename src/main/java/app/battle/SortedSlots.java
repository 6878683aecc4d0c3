/*
 * Keeps layer and slot pairs of grid pieces in a SlotChain that forEachValue walks to draw them.
 * insertValue searches for the first stored entry whose grid Y is at least the new piece's and
 * hands that entry to allocateSlot. forEachValue draws the chain, records the largest count in
 * Logger.peakCount and then clears the chain, so pieces must be inserted again before each draw.
 */
package app.battle;

import app.battle.gfx.Graphics2;
import app.battle.core.Logger;
import app.battle.core.SlotChain;

public class SortedSlots {
    int[] layers;
    int[] pieceSlots;
    SlotChain slots;
    boolean ascending;
    /**
     * With ascending false, the test flips to Y at most the given value.
     */
    boolean isBetter(int entry,int y){
        int value=GameState.grid.getY(layers[entry],pieceSlots[entry]);
        if((ascending&&value>=y)||
           (!ascending&&value<=y)){
            return true;
        }
        return false;
    }
    int findSlot(int threshold){
        short slot = slots.first();
        for(int i=0;i<slots.count();i++){
            if(isBetter(slot,threshold)){
                return slot;
            }
            slot = slots.next(slot);
        }
        return slots.nil();
    }
    protected void allocate(int maxCount){
        layers=new int[maxCount];
        pieceSlots = new int[maxCount];
        slots = new SlotChain((short)maxCount);
        ascending=true;
    }
    protected void release(){
    	layers=null;
    	pieceSlots = null;
        slots.clear();
    }
    protected void updatePeak(){
        if(Logger.peakCount<slots.count()){
            Logger.peakCount = slots.count();
        }
        slots.clear();
    }
    void insertValue(int layer,int slot){
        // A full chain drops the new piece without notice.
        if(slots.count()==slots.capacity()){
            return;
        }
        int index = findSlot(GameState.grid.getY(layer,slot));
        if(index>=0){
            short entry = slots.allocateSlot(index);
            layers[entry] = layer;
            pieceSlots[entry] = slot;
        }
    }
    public void forEachValue(Graphics2 g2){
        try{
            short slot = slots.first();
        	for(int i=0;i<slots.count();i++){ 
        		int layer=layers[slot];
        		int pieceSlot=pieceSlots[slot];
	            GameState.grid.drawTile(layer,g2,pieceSlot);
                slot = slots.next(slot);
        	}
        }catch(Exception e){
            e.printStackTrace();
        }
        updatePeak();
    }
}
