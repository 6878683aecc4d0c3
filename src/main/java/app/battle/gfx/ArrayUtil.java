package app.battle.gfx;

/** Array helpers for the drawing code. */
public class ArrayUtil {

    /** Sets the first length elements of the array to value and hands the array back. */
    public static Object fill(int[] array, int length, int value, byte from) {
        // Starts at from, not 0, so elements before from keep their values.
        for (int i = from; i < length; i++) {
            array[i] = value;
        }
        return array;
    }
}
