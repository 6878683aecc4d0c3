package app.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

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
    public void keepsTheFallbackWhenTheTableIsEmpty() throws Exception {
        String[] fallback = {"x"};
        assertSame(fallback, MathUtils.readStrings(fallback, "/empty.txt", true));
    }
}
