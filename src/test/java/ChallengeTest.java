/*
 * Starts with stage set so that the first tap begins stage 3. The pilot then shoots enemies in the
 * top rows until the state reaches -10, and the tally screen's hit count and bonus are checked
 * against the sprites.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {

    @Test
    public void theTallyCountsTheHitsAndGivesTheBonus() throws Exception {
        Phone phone = Phone.start();
        int[] vars = phone.vars;
        int[][] sprites = phone.sprites();
        // Setting vars[341] to 2 before the tap makes the round it starts number 3, as the next
        // assert checks.
        phone.vars[341] = 2;
        phone.tap(Phone.FIRE);
        assertEquals(3, vars[341]);

        // the pilot goes for enemies while they stream down their column
        phone.targets = slot -> sprites[slot][56] < 80;
        for (int frame = 0; phone.state() != -10; frame++) {
            assertTrue("no tally after " + frame + " frames", frame < 10000 && vars[341] == 3);
            phone.pilot();
            phone.frame();
        }
        // a hit object turns into an explosion; those that flew away keep their kind
        int hits = 0;
        for (int slot = 0; slot < 40; slot++) {
            hits += sprites[slot][53] == 66 ? 1 : 0;
        }
        int score = vars[347];
        // For example, 38 hits give 3800; 40 hits give 10000 rather than 4000.
        int bonus = hits == 40 ? 10000 : 100 * hits;
        // Ninety frames give the tally time to draw its lines and add the bonus to the score.
        phone.frames(90);
        assertTrue(phone.shown.toString(), phone.shown.contains("HITS") && phone.shown.contains("" + hits));
        assertTrue(phone.shown.contains("BONUS") && phone.shown.contains("" + bonus));
        assertEquals(hits == 40, phone.shown.contains("ALL HIT!"));
        assertEquals(score + bonus, vars[347]);
        assertEquals("the pilot hits the whole round", 40, hits);
        phone.runUntil(-11, 200);
        assertEquals(4, vars[341]);
    }
}
