package app.mapdata;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.battle.gfx.ImageDrawer;

/**
 * The item table (despite its name): each item's numbers from /Goods.bin and its texts from
 * /string/Goods.str. Fields: 0 category (1 potion, 6 money, 7 equipment), 1 price, 2 sell price,
 * 3 use (4 restores energy, 5 restores ammo, 6 adds money), 4 icon, 5 attack, 6 defence,
 * 7 amount of the use (percent of the maximum for 4 and 5, money for 6).
 * Goods.bin, big-endian: 2-byte item count N, 2-byte field count F, 2-byte text rows per item R,
 * then N x F 2-byte values. Goods.str: UTF-8 text, one row a line, R rows per item
 * (row 0 the item's tag, 1 its name, 2 its description).
 */
public class SoundUtil {

    static short[][] values;
    static short[][] texts;
    static int textRows;

    /** Loads both files, once: reload true reads them again. */
    public static void load(String valuePath, String textPath, boolean reload) throws IOException {
        // Without reload, a second call keeps the tables already read.
        if (values != null && !reload) {
            return;
        }
        InputStream stream = SoundUtil.class.getResourceAsStream(valuePath);
        if (stream == null) {
            throw new IOException("no item table " + valuePath);
        }
        DataInputStream in = new DataInputStream(stream);
        // readShort is signed, so the count, field count and row count are read as at most 32767.
        int count = in.readShort();
        int fields = in.readShort();
        textRows = in.readShort();
        values = new short[count][fields];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < fields; j++) {
                values[i][j] = in.readShort();
            }
        }
        in.close();
        texts = ImageDrawer.loadTable(textPath);
    }

    public static int count() {
        return values == null ? 0 : values.length;
    }

    /** A field of an item; an item or field the table doesn't have is 0. */
    public static int getValue(int item, int field) {
        // A missing item or field reads as 0, so dropEmptied treats an unknown item as category 0.
        if (values == null || item < 0 || item >= values.length || field < 0 || field >= values[item].length) {
            return 0;
        }
        return values[item][field];
    }

    /** Row of an item's texts as glyph text; an empty text if there is none. */
    public static short[] getText(int item, int row) {
        // Texts are stored item by item. With 3 rows per item, item 4 row 1 is text 13.
        int index = item * textRows + row;
        if (texts == null || item < 0 || row < 0 || row >= textRows || index >= texts.length) {
            // Each call returns a new empty array, never null.
            return new short[0];
        }
        return texts[index];
    }
}
