package app.battle;

import app.battle.gfx.Graphics2;
import app.battle.core.Logger;
import app.battle.core.SlotChain;

public class SortedSlots {
    int[] values;
    int[] weights;
    SlotChain slots;
    boolean ascending;
    boolean isBetter(int integral,int weight){
        int value=GameState.grid.getY(values[integral],weights[integral]);
        if((ascending&&value>=weight)||
           (!ascending&&value<=weight)){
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
        values=new int[maxCount];
        weights = new int[maxCount];
        slots = new SlotChain((short)maxCount);
        ascending=true;
    }
    protected void release(){
    	values=null;
    	weights = null;
        slots.clear();
    }
    protected void updatePeak(){
        if(Logger.peakCount<slots.count()){
            Logger.peakCount = slots.count();
        }
        slots.clear();
    }
    void insertValue(int integral,int weight){
        if(slots.count()==slots.capacity()){
            return;
        }
        int index = findSlot(GameState.grid.getY(integral,weight));
        if(index>=0){
            short slot = slots.allocateSlot(index);
            values[slot] = integral;
            weights[slot] = weight;
        }
    }
    public void forEachValue(Graphics2 g2){
        try{
            short slot = slots.first();
        	for(int i=0;i<slots.count();i++){ 
        		int index=values[slot];
        		int type=weights[slot];
	            GameState.grid.drawTile(index,g2,type);
                slot = slots.next(slot);
        	}
        }catch(Exception e){
            e.printStackTrace();
        }
        updatePeak();
    }
}
