/*
 * Plays one campaign through the emulator: starting it, taking a city, holding a city against the
 * counter-attack, saving, continuing, resuming a battle and winning. The methods run in name order
 * and share the static canvas set in a. Each relies on the map and round left by the one before.
 * BattleScreen's private city values and round number are read by reflection.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7 (campaign) and job 8 (continue campaign, resume its battle), in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

    /**
     * Set by a; every later method works on it.
     */
    private static GameCanvas canvas;

    private static int value(int row, int col) {
        // Returns the city value grid of the current BattleScreen.
        return ((int[][]) Phone.field(BattleScreen.class, canvas.battleScreen, "cityValues"))[row][col];
    }

    private static int round() {
        // turnNumber is static, hence the null owner.
        return (Integer) Phone.field(BattleScreen.class, null, "turnNumber");
    }

    /**
     * Wins the battle that is starting: it waits for the battle, destroys the enemy headquarters,
     * waits for the result panel to finish counting and open fully, then FIRE leads back to map
     * screen 27. The second wait is not asserted; the check that matters is that FIRE reaches
     * screen 27.
     */
    private static void winBattle() {
        assertTrue(Phone.waitFor(() -> canvas.gameState == 7, 20000));
        canvas.enemyBuildings[canvas.enemyIndex].applyDamage(99999, -1);
        assertTrue(Phone.waitFor(() -> canvas.gameState == -100, 15000));
        Phone.waitFor(() -> (Integer) Phone.field(GameCanvas.class, canvas, "countShift") == 0
                && (Integer) Phone.field(GameCanvas.class, canvas, "panelHeight") >= 320 + 190, 10000);
        Phone.key(Phone.FIRE);
        assertEquals(27, Phone.menu());
    }

    @Test
    public void a_newCampaignOpensTheMap() {
        canvas = Phone.toMainMenu();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        // DOWN from the first main-menu item selects the campaign.
        assertTrue(canvas.isCampaign);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        assertEquals(1, GameCanvas.side);
        Phone.key(Phone.FIRE);
        assertEquals(23, Phone.menu());
        Phone.strayKeys();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(27, Phone.menu());
        // Owner 1 marks the player's cities and 0 the enemy's, as the win check in g shows; the
        // player holds (6, 0) and the enemy holds (5, 0).
        assertEquals(1, canvas.cityOwners[6][0]);
        assertEquals(0, canvas.cityOwners[5][0]);
        assertEquals(1, round());
    }

    @Test
    public void b_attackTakesGoldToTheBattleWithWeather() {
        Phone.strayKeys();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // Two UP presses move 200 gold from city (6, 0) to the player.
        int city = value(6, 0);
        int gold = canvas.money;
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(city - 200, value(6, 0));
        assertEquals(gold + 200, canvas.money);
        Phone.key(Phone.FIRE);
        assertEquals(24, Phone.menu());
        // The attack targets the enemy city at (5, 0).
        assertEquals(5, BattleScreen.attackRow);
        assertEquals(0, BattleScreen.attackCol);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.gameState == 7, 20000));
        // This battle is on map type 1, and within 1.5 s the weather images are loaded.
        assertEquals(1, canvas.mapType);
        assertTrue(canvas.attacker);
        Phone.pause(1500);
        assertNotNull(canvas.weatherImages[0]);
        assertEquals(7, canvas.gameState);
    }

    @Test
    public void c_aWonAttackTakesTheCityAndTheEnemyStrikesBack() {
        // A 20-minute battle earns no time bonus, so it scores at most 343 and halves an earlier
        // 900 once, however long the result panel stays.
        GameCanvas.scoreAccum = 900;
        canvas.elapsed = 20 * 60000L;
        winBattle();
        // The bound 455 is (900 + 10) / 2, so the battle must add at least 10 before the halving.
        assertTrue(GameCanvas.scoreAccum >= (900 + 10) / 2);
        // The city changes hands after the panel closes, hence the wait.
        assertTrue(Phone.waitFor(() -> canvas.cityOwners[5][0] == 1, 10000));
        assertFalse(canvas.attacker);
        // After the win the player defends: attacker is false, and the enemy's attack opens screen
        // 24 on one of the player's cities.
        assertTrue("the enemy counter-attacks", Phone.waitFor(() -> Phone.menu() == 24, 15000));
        assertEquals(1, canvas.cityOwners[BattleScreen.attackRow][BattleScreen.attackCol]);
    }

    @Test
    public void d_aHeldDefenceKeepsTheCityAndStartsRoundTwo() {
        int row = BattleScreen.attackRow;
        int col = BattleScreen.attackCol;
        ((int[][]) Phone.field(BattleScreen.class, canvas.battleScreen, "cityValues"))[3][1] = 400;
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        winBattle();
        assertTrue(Phone.waitFor(() -> canvas.attacker, 5000));
        assertEquals(1, canvas.cityOwners[row][col]);
        // The 400 grows to 416 when round two begins.
        assertEquals("every city grows by its rate", 416, value(3, 1));
        assertEquals(2, round());
        // Round two's autosave lands in record 1 of save2.
        assertTrue("round two autosaves the map", canvas.saveStore.getRecordSize("save2", 1) > 0);
    }

    @Test
    public void e_saveAndQuitThenContinueCampaign() {
        Phone.pause(2500);
        // RIGHT_SOFT and then LEFT_SOFT lead from the map to main menu 1.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menu());
        // Clearing (5, 0) in memory means only the saved map can restore owner 1 on continue.
        canvas.cityOwners[5][0] = 0;
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(3, Phone.menu());
        // DOWN on continue screen 3 picks the campaign item.
        Phone.key(Phone.DOWN);
        assertTrue(canvas.isCampaign);
        Phone.key(Phone.FIRE);
        assertEquals(27, Phone.menu());
        assertEquals(1, canvas.cityOwners[5][0]);
        assertEquals(2, round());
    }

    @Test
    public void f_resumeTheCampaignBattle() {
        // Four FIREs go from the map to attack screen 24, and two more start the battle.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertEquals(24, Phone.menu());
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.gameState == 7, 20000));
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.pause(1000);
        Phone.display().keyReleased(Phone.RIGHT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals(34, Phone.menu());
        // This is the commander's x at save time, compared within 10 px after the reload.
        int x = ((Unit) canvas.unitList.get(0)).posX;
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menu());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // Two DOWNs on screen 3 reach the saved campaign battle.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.gameState == 7, 20000));
        assertTrue(canvas.isCampaign);
        assertTrue(Math.abs(((Unit) canvas.unitList.get(0)).posX - x) < 10);
    }

    @Test
    public void g_takingTheLastEnemyCityWinsTheCampaign() {
        // Hands every enemy city except the one under attack to the player, so winning this battle
        // leaves no city with owner 0.
        for (int row = 0; row < canvas.cityOwners.length; row++) {
            for (int col = 0; col < canvas.cityOwners[row].length; col++) {
                if (canvas.cityOwners[row][col] == 0 && !(row == BattleScreen.attackRow && col == BattleScreen.attackCol)) {
                    canvas.cityOwners[row][col] = 1;
                }
            }
        }
        winBattle();
        assertTrue(Phone.waitFor(() -> !canvas.containsValue(0), 10000));
        // RIGHT_SOFT opens screen 28; three FIREs, a pause and one more FIRE lead to screen 0.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(28, Phone.menu());
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.FIRE);
        }
        Phone.pause(1500);
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.menu());
        // The run's finalScore takes first place in the campaign table.
        assertEquals(1, canvas.campaignRanks[0][0]);
        assertEquals(GameCanvas.finalScore, canvas.campaignRanks[0][1]);
    }
}
