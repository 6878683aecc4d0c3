package app.mapdata;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import app.core.engine.SaveStore;

/**
 * The player's item bag (despite its name): how many of each item id the player holds (ids below the
 * capacity, at most bufferLimit of one item) and the list the bag menus show, the held items in the
 * order they came, laid out in columns x rows with a cursor and a scrolled window. Statically, the
 * sounds playing (a Player started with start) that stopAll stops when the game is sent away.
 * dropEmptied drops the emptied items of a category (0 = all); store(0) also keeps the bag in the
 * record store "bag" (the screens call it after each save) and restore(0) reads it back (after loading a save).
 * The "bag" record: per listed item a 1-byte item id and a 4-byte big-endian count. It is written whole
 * beside SaveStore's open record (saveShop calls store(0) while "shop" is open).
 */
public class SoundPlayer {

    /** The most of one item the bag holds. */
    public static int bufferLimit = 99;
    /**
     * There are four slots. A fifth sound started while all four hold live players still plays,
     * but it is not kept, so stopAll does not stop it.
     */
    static Player[] sounds = new Player[4];

    int[] counts;
    int[] list;
    int length;
    public int columns = 1;
    public int rows;
    int cursor;
    int top;

    public SoundPlayer(int capacity, int rows) {
        counts = new int[capacity];
        list = new int[capacity];
        this.rows = rows;
    }

    /** Stops every sound playing. */
    public static void stopAll() throws MediaException {
        for (int i = 0; i < sounds.length; i++) {
            // Closed players are skipped and left in their slot; start reuses such a slot.
            if (sounds[i] != null && sounds[i].getState() != Player.CLOSED) {
                sounds[i].stop();
                sounds[i] = null;
            }
        }
    }

    /** Starts a sound and keeps it to stop with stopAll. */
    public static void start(Player sound) throws MediaException {
        // This takes the first slot that is empty or holds a closed player.
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] == null || sounds[i].getState() == Player.CLOSED) {
                sounds[i] = sound;
                break;
            }
        }
        sound.start();
    }

    public void addItem(int item, int count) {
        if (item < 0 || item >= counts.length || count <= 0) {
            return;
        }
        // An item emptied by decrease keeps its list entry, so indexOf stops it being listed twice
        // when it is added again.
        if (counts[item] == 0 && indexOf(item) < 0) {
            list[length++] = item;
        }
        // Counts are capped at bufferLimit and the excess is lost: 95 + 10 gives 99.
        counts[item] = Math.min(counts[item] + count, bufferLimit);
    }

    /** Takes count of an item; an emptied item stays listed until the list is refreshed. */
    public void decrease(int item, int count) {
        if (item >= 0 && item < counts.length) {
            // A count never goes below 0, and the item stays listed until dropEmptied or
            // removeItem.
            counts[item] = Math.max(counts[item] - count, 0);
        }
    }

    public int getCount(int item) {
        return item >= 0 && item < counts.length ? counts[item] : 0;
    }

    /** True if the bag can take count more of an item. */
    public boolean hasRoom(int item, int count) {
        return item >= 0 && item < counts.length && counts[item] + count <= bufferLimit;
    }

    /** Drops an item from the bag and its list. */
    public void removeItem(int item) {
        if (item < 0 || item >= counts.length) {
            return;
        }
        counts[item] = 0;
        int index = indexOf(item);
        if (index >= 0) {
            // Shifts the entries after the item one place left and keeps their order. With length
            // 5 and index 1, three entries move.
            System.arraycopy(list, index + 1, list, index, length - index - 1);
            length--;
        }
        clampCursor();
    }

    /** Drops the emptied items of a category, as dropEmptied; category 0 drops those of all and stores the bag. */
    public void store(int category) {
        dropEmptied(category);
        if (category == 0) {
            // Each listed item takes 5 bytes. The id keeps only its low 8 bits, so only ids 0-255
            // come back unchanged.
            byte[] record = new byte[length * 5];
            for (int i = 0; i < length; i++) {
                record[i * 5] = (byte) list[i];
                for (int j = 1; j < 5; j++) {
                    // j = 1 to 4 shifts by 24, 16, 8 and 0, giving the count big-endian. For
                    // example, 300 becomes 00 00 01 2C.
                    record[i * 5 + j] = (byte) (counts[list[i]] >> (32 - j * 8));
                }
            }
            SaveStore.write("bag", record);
        }
    }

    /** Category 0: replaces the bag by the stored one; else as dropEmptied. */
    public void restore(int category) {
        if (category != 0) {
            dropEmptied(category);
            return;
        }
        // Clearing first means an item absent from the record ends up at 0.
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        length = 0;
        byte[] record = SaveStore.read("bag");
        // With no record the bag stays empty. A trailing piece shorter than 5 bytes is ignored.
        for (int i = 0; record != null && i + 5 <= record.length; i += 5) {
            int count = 0;
            for (int j = 1; j < 5; j++) {
                count = (count << 8) | (record[i + j] & 0xff);
            }
            // Going through addItem caps each count at bufferLimit and adds up an id that appears
            // twice.
            addItem(record[i] & 0xff, count);
        }
        // Restoring puts the cursor back on the first item.
        init(columns, rows, false);
    }

    /** Drops the emptied items of a category (item table field 0) from the list; category 0: of all. */
    public void dropEmptied(int category) {
        // Walks backwards because removeItem shifts every entry after i. The entries still to
        // visit keep their indices.
        for (int i = length - 1; i >= 0; i--) {
            if (counts[list[i]] <= 0 && (category == 0 || SoundUtil.getValue(list[i], 0) == category)) {
                removeItem(list[i]);
            }
        }
    }

    /** Lays the list out in columns x rows; keepCursor false puts the cursor on the first item. */
    public void init(int columns, int rows, boolean keepCursor) {
        this.columns = Math.max(columns, 1);
        this.rows = rows;
        if (!keepCursor) {
            cursor = 0;
            top = 0;
        }
        clampCursor();
    }

    /** The item shown at column, row of the window, or -1. */
    public int itemAt(int column, int row) {
        // The index is row-major. With 3 columns, top 2, row 1 and column 0, it is 9.
        int index = (top + row) * columns + column;
        return column < columns && index < length ? list[index] : -1;
    }

    public int itemCount() {
        return length;
    }

    /** Lines the list takes. */
    public int listLength() {
        // Rounds up: 7 items in 3 columns take 3 lines.
        return (length + columns - 1) / columns;
    }

    public int selectedItem() {
        return cursor < length ? list[cursor] : -1;
    }

    public int cursorRow() {
        return cursor / columns - top;
    }

    public int cursorColumn() {
        return cursor % columns;
    }

    public void moveUp(int step) {
        // A move that would leave the list is ignored, not shortened to the first item.
        if (cursor - step >= 0) {
            cursor -= step;
        }
        clampCursor();
    }

    public void moveDown(int step) {
        // Likewise, a step past the last item leaves the cursor where it is.
        if (cursor + step < length) {
            cursor += step;
        }
        clampCursor();
    }

    int indexOf(int item) {
        for (int i = 0; i < length; i++) {
            if (list[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps the cursor on an item and its line inside the window. */
    void clampCursor() {
        if (cursor >= length) {
            // With an empty list the cursor stays 0 and selectedItem gives -1.
            cursor = Math.max(length - 1, 0);
        }
        int line = cursor / columns;
        if (line < top) {
            top = line;
        } else if (rows > 0 && line >= top + rows) {
            top = line - rows + 1;
        }
    }
}
