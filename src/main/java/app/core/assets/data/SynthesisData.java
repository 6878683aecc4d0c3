package app.core.assets.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.mapdata.SoundPlayer;

/**
 * The crafting recipes (the screens also call this ItemTable): what each recipe makes, what it costs
 * and the items it uses up. Fields of a recipe: 0 id, 1 the item made, 2 half the price,
 * 3 how many it makes, 4 reserved, 5 the number of items it uses.
 * synthesis.dat, big-endian: 2-byte recipe count N; per recipe 2-byte fields 0-5, then for each
 * item it uses a 2-byte item id and a 2-byte amount.
 */
public class SynthesisData {

    static final int FIELDS = 6;

    short[][] fields;
    short[][] parts;

    public SynthesisData(String path) throws IOException {
        InputStream stream = getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new IOException("no recipes " + path);
        }
        DataInputStream in = new DataInputStream(stream);
        // The whole file is read here; a file that ends early throws EOFException.
        int count = in.readShort();
        fields = new short[count][FIELDS];
        parts = new short[count][];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < FIELDS; j++) {
                fields[i][j] = in.readShort();
            }
            // Two shorts per used item, id then amount: 3 items take 6 shorts.
            parts[i] = new short[fields[i][5] * 2];
            for (int j = 0; j < parts[i].length; j++) {
                parts[i][j] = in.readShort();
            }
        }
        in.close();
    }

    public int size() {
        return fields.length;
    }

    public int getValue(int recipe, int field) {
        return fields[recipe][field];
    }

    /** The id of the index-th item the recipe uses. */
    public int getEntry(int recipe, int index) {
        return parts[recipe][index * 2];
    }

    /** How many of the index-th item the recipe uses. */
    public int getAmount(int recipe, int index) {
        return parts[recipe][index * 2 + 1];
    }

    /** True if the bag holds the items for making the recipe times times. */
    public boolean checkRequirements(SoundPlayer bag, int recipe, int times) {
        for (int i = 0; i < fields[recipe][5]; i++) {
            // The amount needed scales with times: 2 per make over 3 makes needs 6.
            if (bag.getCount(getEntry(recipe, i)) < getAmount(recipe, i) * times) {
                return false;
            }
        }
        return true;
    }

    /** True if the bag can take what the recipe makes, times times. */
    public boolean hasSpace(SoundPlayer bag, int recipe, int times) {
        // Asks for room for field 3 times times of the made item: 2 per make over 5 makes is 10.
        return bag.hasRoom(fields[recipe][1], fields[recipe][3] * times);
    }

    /** Takes the items the recipe uses from the bag (the made item is added by the caller). */
    public void takeParts(SoundPlayer bag, int recipe, int times) {
        for (int i = 0; i < fields[recipe][5]; i++) {
            // Nothing is checked here; checkRequirements must pass first.
            bag.decrease(getEntry(recipe, i), getAmount(recipe, i) * times);
        }
        // Runs after every part has been decreased, so it sees the final counts.
        bag.dropEmptied(0);
    }
}
