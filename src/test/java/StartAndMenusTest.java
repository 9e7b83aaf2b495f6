/*
 * Drives one run of the game through start-up, the sound prompt, the main menu, settings, help and
 * about pages, rankings, touches, hiding the display and exit, checking menu numbers and canvas
 * fields after each key or touch. The tests run in name order and share one canvas, so each starts
 * from the screen the previous one left. Run alone, a later test lacks that state. Most tests end
 * back on menu 1 so the next can begin there.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 0, 1, 2, 9, 10, 11, 12 (exit) and the menus' touches, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenusTest {

    /**
     * Set by the first test and read by all later ones; null until then.
     */
    private static GameCanvas canvas;

    @Test
    public void a_activationStandInShowsAndTheGameStartsBehindIt() {
        Phone.start();
        assertTrue(Phone.display().getCurrent() instanceof Form);
        assertTrue(gm2010.isMenuOpen());
        // Before Phone.startGame no canvas exists, although the menu already counts as open.
        assertNull(gm2010.getInstance().canvas);
        canvas = Phone.startGame();
        assertEquals(1, canvas.gameState);
        assertTrue(gm2010.isMenuOpen());
    }

    @Test
    public void b_soundPromptTakesATouchOnYesThenTitleAndMenu() {
        assertTrue(Phone.waitFor(() -> Phone.splashDir(canvas) == 2, 5000));
        Phone.strayKeys();
        // Sound setting 2 holds before any choice; the touch at (10, 315) turns it to 1, which the
        // exit test later expects saved as "1".
        assertEquals(2, canvas.soundSetting);
        Phone.touch(10, 315);
        assertEquals(1, canvas.soundSetting);
        assertTrue(Phone.waitFor(() -> canvas.gameState == 4 && Phone.menu() == 0, 5000));
        // Two centre touches, then up to 3 seconds for menu 1 to appear.
        Phone.touch(120, 160);
        Phone.touch(120, 160);
        assertTrue(Phone.waitFor(() -> Phone.menu() == 1, 3000));
    }

    /**
     * Reads the private selectedIndex of the battle screen through Phone.field.
     */
    private static int selected() {
        return (Integer) Phone.field(BattleScreen.class, canvas.battleScreen, "selectedIndex");
    }

    @Test
    public void c_mainMenuMovesSkipsItemSixAndOpensItems() {
        // Traced from index 0: up wraps to 7, up again gives 5 because 6 is skipped, right goes
        // from 5 to 7 and stays there, down wraps to 0, and two more downs reach 2, whose item
        // opens settings (menu 4).
        Phone.key(Phone.UP);
        assertEquals("up wraps to exit", 7, selected());
        Phone.key(Phone.UP);
        assertEquals("item 6 is skipped", 5, selected());
        Phone.key(Phone.RIGHT);
        assertEquals(7, selected());
        Phone.key(Phone.RIGHT);
        assertEquals("right stops at the end", 7, selected());
        Phone.key(Phone.DOWN);
        assertEquals(0, selected());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.strayKeys();
        assertEquals(1, Phone.menu());
        Phone.key(Phone.FIRE);
        assertEquals("settings", 4, Phone.menu());
    }

    @Test
    public void d_settingsToggleSoundAndVibration() {
        // Right raises sound from 1 to 2 and left lowers it back. Down moves to the vibration row,
        // where each right flips vibrationOn, so it ends as it began.
        Phone.key(Phone.RIGHT);
        assertEquals(2, canvas.soundSetting);
        Phone.key(Phone.LEFT);
        assertEquals(1, canvas.soundSetting);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        assertFalse(GameCanvas.vibrationOn);
        Phone.key(Phone.RIGHT);
        assertTrue(GameCanvas.vibrationOn);
        Phone.strayKeys();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu());
    }

    @Test
    public void e_helpAndAboutPage() {
        // From index 2, down reaches 3, which opens help (menu 5). Pages count from 1: up on page
        // 1 stays there, down then right reach 3, and left returns to 2.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(5, Phone.menu());
        TextView help = canvas.helpPager;
        assertTrue(help.pageCount > 2);
        Phone.key(Phone.UP);
        assertEquals(1, help.page);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        assertEquals(3, help.page);
        Phone.key(Phone.LEFT);
        assertEquals(2, help.page);
        // Left soft steps forward until the last page, and one more press wraps to page 1.
        for (int i = help.page; i < help.pageCount; i++) {
            Phone.key(Phone.LEFT_SOFT);
        }
        assertEquals(help.pageCount, help.page);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("the page key wraps", 1, help.page);
        Phone.strayKeys();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu());
        // Index 4 opens menu 6, a single page, so down cannot move past page 1.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(6, Phone.menu());
        assertEquals(1, canvas.helpPager.pageCount);
        Phone.key(Phone.DOWN);
        assertEquals(1, canvas.helpPager.page);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu());
    }

    @Test
    public void f_rankingsSwitchTables() {
        // Index 5 opens rankings (menu 7), where right and left switch isCampaign.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(7, Phone.menu());
        assertFalse(canvas.isCampaign);
        Phone.key(Phone.RIGHT);
        assertTrue(canvas.isCampaign);
        Phone.key(Phone.LEFT);
        assertFalse(canvas.isCampaign);
        Phone.strayKeys();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu());
    }

    @Test
    public void g_touchesOpenMenuRowsAndToggleSettings() {
        // A menu row is the second button image's height plus 3, and rows begin at y 90. Each
        // touch lands 2 pixels inside row 2 (settings) or row 3 (help). The point (5, 315) acts as
        // left soft and (235, 315) as right soft.
        int rowHeight = 3 + ((javax.microedition.lcdui.Image[]) Phone.field(BattleScreen.class, canvas.battleScreen, "menuButtons"))[1].getHeight();
        Phone.touch(120, 90 + 2 * rowHeight + 2);
        assertEquals(4, Phone.menu());
        Phone.touch(5, 315);
        assertEquals(1, Phone.menu());
        Phone.touch(120, 90 + 3 * rowHeight + 2);
        assertEquals(5, Phone.menu());
        Phone.touch(5, 315);
        assertEquals("left soft turns the page", 2, canvas.helpPager.page);
        Phone.touch(235, 315);
        assertEquals(1, Phone.menu());
    }

    @Test
    public void g2_hidingTheGameDoesNotPauseItWhileActivationIsUnconfirmed() {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(gm2010.getInstance());
        // The game is hidden behind another Form for 300 ms. It must not be paused, and a later
        // key must still be handled while menu 1 stays current.
        display.setCurrent(new Form("call"));
        Phone.pause(300);
        display.setCurrent(canvas);
        assertTrue(Phone.waitFor(() -> Phone.display().getCurrent() == canvas, 2000));
        assertFalse((Boolean) Phone.field(GameCanvas.class, null, "paused"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.menu());
    }

    @Test
    public void h_exitConfirmationEndsTheGameAndKeepsTheSoundChoice() {
        // Walks down to the exit item at 7 from wherever the last test left the selection.
        while (selected() != 7) {
            Phone.key(Phone.DOWN);
        }
        // Fire opens the confirmation (menu 9) and right soft cancels it. Fire then reopens it,
        // and left soft confirms, which stops the canvas.
        Phone.key(Phone.FIRE);
        assertEquals(9, Phone.menu());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.menu());
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(canvas.stopped);
        // Allows up to 3 seconds for the sound choice to reach the preference store.
        assertTrue(Phone.waitFor(() -> PreferenceStore.exists("sound"), 3000));
        assertEquals("1", PreferenceStore.get("sound"));
    }
}
