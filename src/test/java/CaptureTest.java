/*
 * Drives one game through a capture, a rescue and the docking of the freed fighter, with Phone's
 * pilot steering each frame and its targets predicate choosing what to chase. Each stage loops
 * pilot then frame until a condition on the game's arrays holds, failing on a frame budget or once
 * vars[349] drops below zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CaptureTest {

    @Test
    public void aRescuedFighterDocksAndTheTwoFireTogether() throws Exception {
        Phone phone = Phone.start();
        int[] vars = phone.vars;
        int[][] sprites = phone.sprites();
        phone.tap(Phone.FIRE);

        // Into the beam: the pilot only goes under a boss on a beam dive, and does not fire
        phone.holdFire = true;
        phone.targets = slot -> sprites[slot][70] == 1;
        for (int frame = 0; vars[357] >= 0 || vars[54] != 0; frame++) {
            assertTrue("no capture after " + frame + " frames", frame < 20000 && vars[349] >= 0);
            phone.pilot();
            phone.frame();
        }
        // Falls back to scanning slots 40 to 43 when vars[355] no longer holds the captor's slot.
        int boss = vars[355] >= 0 ? vars[355] : findCaptor(sprites);
        assertEquals(40, sprites[boss + 40][53]);

        // The pilot shoots the other bosses, so that this one dives sooner, and this one only while
        // it dives with its captive
        phone.holdFire = false;
        // Boss slots 0 to 3 other than the captor are always targets; the captor counts only while
        // both it and its captive in slot boss + 40 have column 54 at 9.
        phone.targets = slot -> slot < 4 && slot != boss || slot == boss && sprites[boss][54] == 9 && sprites[boss + 40][54] == 9;
        for (int frame = 0; vars[357] <= 0; frame++) {
            assertTrue("no rescue after " + frame + " frames", frame < 30000 && vars[349] >= 0);
            phone.pilot();
            phone.frame();
        }
        int freed = vars[357];
        assertEquals(65, sprites[freed][53]);

        phone.holdFire = true;
        // Fire stays held so no shot is spent before the freed fighter settles.
        for (int frame = 0; sprites[freed][54] != 0 || vars[54] != 0; frame++) {
            assertTrue("not docked after " + frame + " frames", frame < 5000);
            phone.pilot();
            phone.frame();
        }
        assertEquals(2 * vars[8], vars[358]);

        // Five frames of LEFT and one with no key let the pair move; the freed fighter must then
        // sit one fighter width, vars[8], to the right of vars[55].
        phone.steer(-1);
        phone.frames(5);
        phone.steer(0);
        phone.frame();
        assertEquals(vars[55] + vars[8], sprites[freed][55]);
        // Though two fighters fire, one tap must add exactly one to vars[350].
        int shots = vars[350];
        phone.tap(Phone.FIRE);
        phone.frame();
        assertEquals(shots + 1, vars[350]);
    }

    /**
     * Returns the first of slots 0 to 3 whose partner in slot boss + 40 has kind 40 and a
     * non-negative column 54, so the lowest slot wins if several match.
     */
    private static int findCaptor(int[][] sprites) {
        for (int boss = 0; boss < 4; boss++) {
            if (sprites[boss + 40][53] == 40 && sprites[boss + 40][54] >= 0) {
                return boss;
            }
        }
        throw new AssertionError("no boss holds the fighter");
    }
}
