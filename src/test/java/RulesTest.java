/*
 * Checks rules beneath the game screens: sprite hit rects, the two ranking tables, score bands and
 * where a shot starts. The game starts once for the class, and the methods change the shared
 * canvas's rankings in place.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the jobs rest on: sprite frames and hit rects, the rankings, shots. */
public class RulesTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void game() {
        canvas = Phone.startGame();
    }

    @Test
    public void aBlowLandsOnlyOnTheFrameWithAWeaponRect() {
        // In sequence 4 only one tick has a weapon rect; on the others getRectX(1) reads past the
        // frame's rects and throws.
        Sprite man = new Sprite("/spr_man_11.sprite", "/image_man_11.png");
        man.setPosition(100, 200);
        man.setSequence(4);
        int blows = 0;
        for (int tick = 0; tick < man.getAnimationLength(); tick++) {
            try {
                man.getRectX(1);
                blows++;
            } catch (RuntimeException noWeapon) {
                // Rect 0 starts 16 px left of the anchor.
                assertEquals("every frame has a body", 100 - 16, man.getRectX(0));
            }
            man.nextFrame();
        }
        assertEquals(1, blows);
        // After one full animation length of ticks, the index wraps back to 0.
        assertEquals("animations loop", 0, man.getFrame());
        man.setTransform(2);
        // Mirroring moves only the drawn image, so the bounds still apply offX -20 and offY -50
        // unmirrored.
        assertEquals("bounds stay unmirrored", 100 - 20, man.getBoundsX());
        assertEquals(200 - 50, man.top);
    }

    @Test
    public void aScoreEntersTheRankingBelowAnEqualOneAndDropsTheFifth() {
        canvas.isCampaign = false;
        long[] scores = {900, 700, 500, 300, 100};
        for (int i = 0; i < 5; i++) {
            canvas.arenaRanks[i][1] = scores[i];
        }
        // The new 700 lands below the existing 700 at index 2, pushing 500 and 300 down and 100
        // out. A 300 then only equals the last entry and does not enter.
        assertTrue(canvas.recordScore(700));
        assertEquals(700, canvas.arenaRanks[2][1]);
        assertEquals(300, canvas.arenaRanks[4][1]);
        assertFalse(canvas.recordScore(300));
        assertEquals("the campaign table is apart", 0, canvas.campaignRanks[0][1]);
    }

    @Test
    public void titlesFollowTheScoreBands() {
        assertEquals(9, canvas.rankIndex(0, -1));
        assertEquals(5, canvas.rankIndex(350, -1));
        assertEquals(1, canvas.rankIndex(800, -1));
        canvas.arenaRanks[0][1] = 100;
        // With the best arena score set to 100, a score of 810 beats it and gets title 0.
        assertEquals("above the best ranked score is king", 0, canvas.rankIndex(810, -1));
    }

    @Test
    public void aShotFacingLeftEndsAtItsSpawnPointFromTheFirstShot() {
        GameUtil.initTables();
        Figure shot = new Figure(canvas);
        // Direction 1 puts x half a width left of 300, while direction 0 keeps x at 300 and leaves
        // the shot in state 1.
        shot.spawn(300, 180, 250, 1, 5);
        assertEquals(300 - shot.halfWidth, shot.x);
        shot.spawn(300, 180, 250, 0, 5);
        assertEquals(300, shot.x);
        assertEquals(1, shot.state);
    }
}
