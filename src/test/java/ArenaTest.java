/*
 * Drives one arena game through the phone emulator with keys and touches, checking game state
 * after each step. The methods run in name order and share the static canvas, so each starts where
 * the previous one left off. Method a builds the battle; b to e play, pause, save and continue it;
 * f ends it; g starts a fresh battle and closes the app mid-battle. A method run alone fails,
 * because only a sets the canvas.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3, 4, 5, 6, 8 (continue arena), 12 (leaving a battle) and the battle's touches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArenaTest {

    /**
     * Set by a and read by every later method.
     */
    private static GameCanvas canvas;

    /**
     * Unit i of the player's side, where index 0 is the commander.
     */
    private static Unit unit(int i) {
        return (Unit) canvas.unitList.get(i);
    }

    @Test
    public void a_newArenaGameChoosesSideAndTroopCount() {
        canvas = Phone.toMainMenu();
        Phone.key(Phone.FIRE);
        // Menu numbers are BattleScreen's private state read through Phone.menu, and the
        // assertions pin each screen in the order the keys reach it.
        assertEquals(21, Phone.menu());
        Phone.key(Phone.FIRE);
        assertEquals(22, Phone.menu());
        Phone.key(Phone.RIGHT);
        assertEquals(1, GameCanvas.side);
        Phone.key(Phone.FIRE);
        assertEquals(25, Phone.menu());
        // The troop count starts at 10; four RIGHTs raise it to 14 and five LEFTs bring it to 6,
        // so each press moves it by one, and the RIGHT below leaves 7.
        assertEquals(10, GameCanvas.maxUnits);
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.RIGHT);
        }
        assertEquals(14, GameCanvas.maxUnits);
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.LEFT);
        }
        assertEquals(6, GameCanvas.maxUnits);
        Phone.key(Phone.RIGHT);
        // Unused keys must leave screen 25 showing, so the FIRE below still starts the battle.
        Phone.strayKeys();
        Phone.key(Phone.FIRE);
        // The battle passes through state 2 and may take up to 20 s to reach state 7.
        assertTrue(Phone.waitFor(() -> canvas.gameState == 2, 2000));
        assertTrue(Phone.waitFor(() -> canvas.gameState == 7, 20000));
        // With 7 troops chosen, both unit lists hold 9 units.
        assertEquals(9, canvas.unitList.size());
        assertEquals(9, canvas.enemyUnitList.size());
        assertEquals(0, unit(0).kind % 3);
        assertTrue(canvas.attacker);
    }

    @Test
    public void b_battleWalkAttackStrategyMixCameraAndTouches() {
        // Holding RIGHT for one second must carry the commander more than 50 px.
        int x = unit(0).posX;
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.pause(1000);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(unit(0).posX > x + 50);
        Phone.display().keyPressed(Phone.FIRE);
        // Holding FIRE puts the commander in state 4 within a second.
        assertTrue(Phone.waitFor(() -> unit(0).state == 4, 1000));
        Phone.display().keyReleased(Phone.FIRE);
        // 49, 51, 55 and 57 are the MIDP codes of keys 1, 3, 7 and 9, and 42 is the star key; keys
        // 3 and 1 set the attack choice, keys 9 and 7 the formation.
        Phone.key(51);
        assertEquals(1, canvas.attackSelect);
        // The soldiers take up the new strategy on a later tick, hence the wait.
        assertTrue("soldiers follow the chosen strategy", Phone.waitFor(() -> unit(1).strategy == 1, 2000));
        Phone.key(49);
        assertEquals(0, canvas.attackSelect);
        Phone.key(57);
        assertEquals(2, canvas.formationSelect);
        Phone.key(55);
        assertEquals(1, canvas.formationSelect);
        Phone.key(42);
        assertTrue(canvas.freeCamera);
        // The first star press frees the camera, and two more must raise the offset, which the
        // message reads as a move left.
        int offset = canvas.camera.offset;
        Phone.key(42);
        Phone.key(42);
        assertTrue("the camera moves left", canvas.camera.offset > offset);
        // An arrow key hands the camera back to the commander.
        Phone.key(Phone.RIGHT);
        assertFalse(canvas.freeCamera);
        // The screen is 320 px high and the bar starts 40 px above its bottom. Each touch x is
        // start + slot * 23 + 5, so (78, 285) picks attack 2 and (158, 305) picks formation 4.
        int barTop = 320 - 40;
        Phone.touch(27 + 2 * 23 + 5, barTop + 5);
        assertEquals(2, canvas.attackSelect);
        Phone.touch(61 + 4 * 23 + 5, barTop + 25);
        assertEquals(4, canvas.formationSelect);
        Phone.strayKeys();
        assertEquals(7, canvas.gameState);
    }

    @Test
    public void c_soldiersDieTowersFallAndTheTankFights() {
        // Walking left brings the armies together, and the first loss on either side may take up
        // to 40 s.
        Phone.display().keyPressed(Phone.LEFT);
        Phone.pause(1500);
        Phone.display().keyReleased(Phone.LEFT);
        assertTrue("soldiers of both sides fight and die", Phone.waitFor(() -> canvas.myLosses + canvas.enemyLosses > 0, 40000));
        Combatant tower = canvas.enemyBuildings[0];
        assertEquals(4, tower.type);
        // This drops the tower to 1 hp; the wait that follows is not asserted and only gives the
        // game up to 2 s to react.
        tower.applyDamage(tower.hp - 1, -1);
        Phone.waitFor(() -> tower.hp > 1 || !tower.isActive(), 2000);
        // The remaining hp finish the tower, and state 5 is the ruin the message names.
        tower.applyDamage(tower.hp, -1);
        assertTrue("a destroyed tower burns down to a ruin", Phone.waitFor(() -> tower.state == 5, 10000));
        // The tank has left x 0 or changed state.
        assertTrue(canvas.tank.sprite.x != 0 || canvas.tank.state != 0);
    }

    @Test
    public void d_inBattleMenuScreensAndResume() {
        // LEFT_SOFT opens game state 4 on menu screen 30.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(4, canvas.gameState);
        assertEquals(30, Phone.menu());
        Phone.strayKeys();
        Phone.key(Phone.FIRE);
        assertEquals(31, Phone.menu());
        int melee = canvas.unitCount[1][0];
        Phone.key(Phone.RIGHT);
        assertEquals(melee + 1, canvas.unitCount[1][0]);
        // The two counts of side 1 still sum to maxUnits after the press, so raising one lowers
        // the other.
        assertEquals(GameCanvas.maxUnits, canvas.unitCount[1][0] + canvas.unitCount[1][1]);
        // The point (162, 95) lies on the plus icon of the first count.
        Phone.touch(120 + 30 + 10 + 2, 95);
        assertEquals("a touch on the plus icon raises the count", melee + 2, canvas.unitCount[1][0]);
        // RIGHT_SOFT leaves screen 31 and restores the count held on entry.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("back undoes the change", melee, canvas.unitCount[1][0]);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(32, Phone.menu());
        Phone.key(Phone.DOWN);
        // DOWN on the help screen turns to page 2.
        assertEquals(2, canvas.helpPager.page);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(30, Phone.menu());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(33, Phone.menu());
        Phone.key(Phone.RIGHT);
        // RIGHT on screen 33 sets sound setting 2, which the music check at the end treats as
        // sound off.
        assertEquals(2, canvas.soundSetting);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(30, Phone.menu());
        // The second RIGHT_SOFT returns to the battle, dropping battleScreen and, within a second,
        // the music field.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, canvas.gameState);
        assertNull(canvas.battleScreen);
        assertTrue("no music with sound off", Phone.waitFor(() -> Phone.field(GameCanvas.class, canvas, "music") == null, 1000));
    }

    @Test
    public void e_saveAndQuitThenContinueArenaRestoresTheBattle() {
        // The tank is destroyed before saving, so the reload can show that a destroyed tank keeps
        // its place.
        canvas.tank.takeDamage(5000, -1);
        int tankX = canvas.tank.sprite.x;
        int tankY = canvas.tank.sprite.y;
        // LEFT_SOFT, UP and FIRE open screen 34, and its LEFT_SOFT saves and returns to main menu
        // 1.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals(34, Phone.menu());
        int x = unit(0).posX;
        int mapIndex = canvas.mapIndex;
        long losses = canvas.myLosses;
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.menu());
        // The battle lands in record 2 of store save3.
        assertTrue(canvas.saveStore.getRecordSize("save3", 2) > 0);
        // DOWN and FIRE open continue screen 3, and its first item resumes the arena battle.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(3, Phone.menu());
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> canvas.gameState == 7, 20000));
        assertEquals(mapIndex, canvas.mapIndex);
        assertEquals(losses, canvas.myLosses);
        assertTrue(Math.abs(unit(0).posX - x) < 10);
        assertFalse(canvas.tank.isActiveState());
        assertEquals("a destroyed tank keeps its place", tankX, canvas.tank.sprite.x);
        assertEquals(tankY, canvas.tank.sprite.y);
    }

    @Test
    public void f_fallenHeadquartersOpensTheResultAndTheRanking() {
        // Wrecking the building at enemyIndex ends the battle in state -100.
        canvas.enemyBuildings[canvas.enemyIndex].applyDamage(99999, -1);
        assertTrue(Phone.waitFor(() -> canvas.gameState == -100, 15000));
        assertTrue("won, commander " + unit(0).state, Phone.waitFor(() -> canvas.victory, 1000));
        // The result panel grows. Once it is at least 320 high, a touch at (5, 315) cuts the
        // counting short; once it reaches 510, a second touch closes it.
        assertTrue(Phone.waitFor(() -> (Integer) Phone.field(GameCanvas.class, canvas, "panelHeight") >= 320, 5000));
        Phone.touch(5, 315);
        assertEquals("a touch while counting jumps to the final values", 0, (int) (Integer) Phone.field(GameCanvas.class, canvas, "countShift"));
        Phone.strayKeys();
        assertTrue(Phone.waitFor(() -> (Integer) Phone.field(GameCanvas.class, canvas, "panelHeight") >= 320 + 190, 10000));
        Phone.touch(5, 315);
        assertEquals(4, canvas.gameState);
        assertEquals(1, Phone.menu());
        // The result enters arenaRanks as rank 1 with a positive score, and record 1 of save1 is
        // 160 bytes long.
        assertEquals(1, canvas.arenaRanks[0][0]);
        assertTrue(canvas.arenaRanks[0][1] > 0);
        assertEquals(160, canvas.saveStore.getRecordSize("save1", 1));
    }

    @Test
    public void g_leavingDuringABattleSavesIt() throws Exception {
        // With save3 removed, any record found afterwards can only come from this battle.
        SaveStore.deleteStore("save3");
        Phone.startArena(canvas);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.pause(800);
        Phone.display().keyReleased(Phone.RIGHT);
        // destroyApp(true) closes the MIDlet, and the battle must be saved on that path.
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
        assertTrue(canvas.saveStore.getRecordSize("save3", 2) > 0);
    }
}
