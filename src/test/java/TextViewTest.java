/*
 * Checks TextView paging: page counts when '|' forces line breaks, page up and down halting at the
 * ends, cycle wrapping forward in mode 2 and backward in mode 3, and wrapping long text to the box
 * width. The phone is started once and its character font is shared by every view.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextViewTest {

    private static Font font;

    @BeforeClass
    public static void phone() {
        Phone.start();
        font = GameUtil.charFont;
    }

    /** Seven forced lines in rows of height (font + 2): three rows a page gives three pages. */
    private static TextView view(int mode) {
        // Each row takes the font height plus 2, and the box holds three rows. Seven forced lines
        // therefore fill pages of 3, 3 and 1.
        int h = 3 * (font.getHeight() + 2);
        return new TextView("a|b|c|d|e|f|g", 0, 0, mode, 200, h, 2, font);
    }

    @Test
    public void helpPagesStopAtBothEndsAndTheTurnKeyWraps() {
        TextView t = view(2);
        assertEquals(3, t.pageCount);
        t.pageUp();
        assertEquals(1, t.page);
        t.pageDown();
        t.pageDown();
        t.pageDown();
        assertEquals(3, t.pageCount);
        assertEquals(3, t.page);
        t.cycle();
        assertEquals(1, t.page);
    }

    @Test
    public void modeThreeTurnsBackAndWrapsToTheLastPage() {
        TextView t = view(3);
        // In mode 3, cycle turns back, so from page 1 it wraps to the last page, 3, then to 2.
        t.cycle();
        assertEquals(3, t.page);
        t.cycle();
        assertEquals(2, t.page);
        t = new TextView("", 0, 0, 3, 200, 3 * (font.getHeight() + 2), 2, font);
        t.cycle();
        assertEquals("empty text stays on page 1", 1, t.page);
    }

    @Test
    public void modeOneBreaksAtAMarkerRightAfterAWord() {
        assertEquals(3, view(1).pageCount);
    }

    @Test
    public void longTextWrapsToTheBoxWidth() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            s.append('高');
        }
        int rows = font.getHeight() + 2;
        // The box is ten character widths wide and one row tall. Forty characters fit at most ten
        // per row, so they need at least four pages.
        TextView t = new TextView(s.toString(), 0, 0, 2, 10 * GameUtil.getCharWidth(), rows, 2, font);
        assertTrue(t.pageCount >= 4);
    }
}
