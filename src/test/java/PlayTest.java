/*
 * Plays stage 1 to its end, checking on every frame that the score grows by exactly the points of
 * the objects hit in the frame before. The stage badges and the extra-fighter thresholds are
 * checked by setting the game's arrays directly. Badge codes sit in vars 288 to 293 and are
 * compared cell by cell.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest {

    @Test
    public void clearingStageOneStartsStageTwoWithItsBadges() throws Exception {
        Phone phone = Phone.start();
        int[] vars = phone.vars;
        int[][] sprites = phone.sprites();
        phone.tap(Phone.FIRE);
        boolean[] joined = new boolean[40];
        int filled = 0;
        phone.holdFire = true;
        for (int frame = 0; vars[341] == 1; frame++) {
            if (frame == 20000 || vars[349] < 0) {
                throw new AssertionError("stage 1 not cleared after " + frame + " frames");
            }
            phone.pilot();
            // every object hit in the last frame scores its template's points in this one
            synchronized (phone.canvas) {
                int points = 0;
                for (int[] hit : sprites) {
                    if (hit[54] == -3) {
                        int[] template = sprites[hit[53]];
                        // Points come from the template slot named by column 53: its column 9 when
                        // column 67 is 0 or 7, else its column 10, plus 800 per unit of column 74
                        // for template 64; for example, column 74 at 2 on template 64 adds 1600.
                        points += hit[67] == 0 || hit[67] == 7 ? template[9] : template[10] + (hit[53] == 64 ? 800 * hit[74] : 0);
                    }
                }
                int score = vars[347];
                phone.frame();
                assertEquals("score after frame " + frame, score + points, vars[347]);
            }
            // the pilot holds fire until all 40 have joined the formation
            for (int slot = 0; slot < 40 && phone.holdFire; slot++) {
                if (sprites[slot][54] == 0 && !joined[slot]) {
                    joined[slot] = true;
                    phone.holdFire = ++filled < 40;
                }
            }
        }
        assertEquals(40, filled);
        phone.runUntil(-2, 400);
        // Stage 2 shows two cells of code 101 and four empty cells.
        assertArrayEquals(new int[] { 101, 101, 0, 0, 0, 0 }, Arrays.copyOfRange(vars, 240 + 48, 240 + 54));
    }

    @Test
    public void stageBadgesSplitTheStageNumber() throws Exception {
        Phone phone = Phone.start();
        // With vars[341] at 36, the tap starts stage 37.
        phone.vars[341] = 36;
        phone.tap(Phone.FIRE);
        assertEquals(37, phone.vars[341]);
        // 30 takes two cells, then 5, 1 and 1
        assertArrayEquals(new int[] { 105, 0, 102, 101, 101, 0 }, Arrays.copyOfRange(phone.vars, 240 + 48, 240 + 54));
    }

    @Test
    public void anExtraFighterComesAt20000AndEvery70000() throws Exception {
        Phone phone = Phone.start();
        int[] vars = phone.vars;
        phone.tap(Phone.FIRE);
        // Each row is an old score, a new score and the fighters it must add: crossing 20000 or a
        // multiple of 70000 adds one, and 20010 to 60000 adds none.
        int[][] steps = { { 19990, 20010, 1 }, { 20010, 60000, 0 }, { 69990, 70140, 1 }, { 70140, 139990, 0 }, { 139990, 140000, 1 } };
        for (int[] step : steps) {
            synchronized (phone.canvas) {
                // vars[348] takes the old score and vars[347] the new one, so the frame sees the
                // score cross from one to the other.
                int spare = vars[349];
                vars[348] = step[0];
                vars[347] = step[1];
                vars[373] |= 2;
                phone.frame();
                assertEquals("from " + step[0] + " to " + step[1], spare + step[2], vars[349]);
            }
        }
    }
}
