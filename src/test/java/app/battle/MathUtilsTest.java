/*
 * Reads small test tables. readStrings takes a counted binary table when its flag is false and
 * lines of text when it is true, and returns the given fallback array itself when the table is
 * empty. loadTable turns each line into a row of chars stored as shorts, keeping a last row that
 * has no line break.
 */
package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.battle.gfx.ImageDrawer;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void readsACountedTableOfStrings() throws Exception {
        String[] strings = MathUtils.readStrings(null, "/strings.bin", false);
        assertArrayEquals(new String[] {"残月", "", "舞救赎"}, strings);
    }

    @Test
    public void readsATextTableLineByLine() throws Exception {
        String[] strings = MathUtils.readStrings(null, "/strings.txt", true);
        assertArrayEquals(new String[] {"第一行", "second"}, strings);
    }

    @Test
    public void readsTheLastRowOfATableWithoutALineBreak() {
        short[][] table = ImageDrawer.loadTable("/rows.txt");
        assertEquals(2, table.length);
        assertArrayEquals(new short[] {'s', 'e', 'c', 'o', 'n', 'd'}, table[1]);
    }

    @Test
    public void keepsTheFallbackWhenTheTableIsEmpty() throws Exception {
        String[] fallback = {"x"};
        assertSame(fallback, MathUtils.readStrings(fallback, "/empty.txt", true));
    }
}
