package app.battle.core;

/**
 * The linked chain of slots SortedSlots draws through: slots are taken in turn from a fixed
 * capacity and linked in before a given slot, so the chain stays in the order they were placed.
 * nil() is the sentinel that stands before the first slot and after the last.
 */
public class SlotChain {

    short[] next;
    short[] previous;
    int used;

    public SlotChain(short capacity) {
        // One extra entry at the end is the sentinel nil: capacity 10 gives arrays of 11, with nil
        // = 10.
        next = new short[capacity + 1];
        previous = new short[capacity + 1];
        clear();
    }

    public int capacity() {
        return next.length - 1;
    }

    public int nil() {
        return next.length - 1;
    }

    public int count() {
        return used;
    }

    public short first() {
        return next[nil()];
    }

    public short next(short slot) {
        return next[slot];
    }

    /** Takes a free slot and links it in before the given one (nil: at the end). */
    public short allocateSlot(int before) {
        // Slots come out in order 0, 1, 2 ...; a slot is only handed out again after clear.
        short slot = (short) used++;
        next[slot] = (short) before;
        previous[slot] = previous[before];
        next[previous[before]] = slot;
        previous[before] = slot;
        return slot;
    }

    /** Frees every slot: the chain is empty again. */
    public void clear() {
        used = 0;
        // An empty chain is nil linked to itself, so first() returns nil.
        next[nil()] = (short) nil();
        previous[nil()] = (short) nil();
    }
}
