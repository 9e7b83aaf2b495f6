/*
 * Checks three GameUtil helpers on the emulator, started once for the class: the cells of a line,
 * rectangle overlap, and the bounds of random ranges.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameUtilTest {

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void lineCellsStepAlongTheLongerAxisExcludingTheStart() {
        // lineCells gives x cells in row 0 and y cells in row 1, one per step along the longer
        // axis, leaving out the start. From (0, 0) to (3, 1), x steps 1, 2, 3; from (2, 5) to (1,
        // 1), y is longer and steps 4, 3, 2, 1. Equal ends give no cells.
        int[][] c = GameUtil.lineCells(0, 0, 3, 1);
        assertArrayEquals(new int[] {1, 2, 3}, c[0]);
        assertArrayEquals(new int[] {0, 1, 1}, c[1]);
        c = GameUtil.lineCells(2, 5, 1, 1);
        assertArrayEquals(new int[] {2, 2, 1, 1}, c[0]);
        assertArrayEquals(new int[] {4, 3, 2, 1}, c[1]);
        assertEquals(0, GameUtil.lineCells(4, 4, 4, 4)[0].length);
    }

    @Test
    public void rectanglesThatOnlyTouchDoNotIntersect() {
        assertTrue(GameUtil.intersects(0, 0, 10, 10, 5, 5, 10, 10));
        // Edges that meet at x 10 or y 10 share no area, so they do not count as an intersection.
        assertFalse(GameUtil.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(GameUtil.intersects(0, 0, 10, 10, 0, 10, 10, 10));
        assertTrue(GameUtil.intersects(20, 20, 4, 4, 0, 0, 100, 100));
    }

    @Test
    public void randomRangeIncludesBothEnds() {
        boolean low = false;
        boolean high = false;
        // With 2000 draws over 8 values, missing either end is very unlikely.
        for (int i = 0; i < 2000; i++) {
            int v = GameUtil.randomRange(4, 11);
            assertTrue(v >= 4 && v <= 11);
            low |= v == 4;
            high |= v == 11;
        }
        assertTrue(low && high);
    }
}
