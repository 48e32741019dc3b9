/*
 * Plays until five hits, then flies into diving enemies with fire held until the state reaches 2.
 * The results screen must show the shot and hit counts, and the score must appear as the high
 * score, also after a restart in the same home folder. A second test puts the game in state 2 with
 * chosen shot and hit counts and looks for the ratio text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void theLastFighterLostShowsTheResultsAndSavesTheHighScore() throws Exception {
        File home = Files.createTempDirectory("star-sortie").toFile();
        Phone phone = Phone.start(home);
        int[] vars = phone.vars;
        int[][] sprites = phone.sprites();
        phone.tap(Phone.FIRE);
        for (int frame = 0; vars[351] < 5; frame++) {
            assertTrue(frame < 5000);
            phone.pilot();
            phone.frame();
        }
        // then the pilot flies into the divers until no fighter is left
        phone.holdFire = true;
        // With dodge off the fighter meets enemies whose column 54 is above 4 instead of stepping
        // aside.
        phone.dodge = false;
        phone.targets = slot -> sprites[slot][54] > 4;
        for (int frame = 0; phone.state() != 2; frame++) {
            assertTrue("the game did not end after " + frame + " frames", frame < 30000);
            phone.pilot();
            phone.frame();
        }
        int score = vars[347];
        assertTrue(score > 0);
        phone.frame();
        assertTrue(phone.shown.contains("SHOTS") && phone.shown.contains("" + vars[350]));
        assertTrue(phone.shown.contains("HITS") && phone.shown.contains("" + vars[351]));

        phone.runUntil(1, 200);
        phone.frame();
        assertTrue(phone.shown.toString(), phone.shown.contains("HI-SCORE " + score));
        // SOFT_LEFT on the title quits, as StartTest checks, so the next start must read the high
        // score back from the record store.
        phone.press(Phone.SOFT_LEFT);

        phone = Phone.start(home);
        phone.frame();
        assertTrue(phone.shown.toString(), phone.shown.contains("HI-SCORE " + score));
    }

    @Test
    public void theHitRatioHasOneDecimal() throws Exception {
        Phone phone = Phone.start();
        int[] vars = phone.vars;
        int[][] cases = { { 120, 37 }, { 8, 8 }, { 0, 0 }, { 5, 0 } };
        // The ratio is hits over shots to one decimal: 37 of 120 is 30.83, shown as 30.8%; 8 of 8
        // shows 100% with no decimal; no hits, with or without shots, shows 0.0%.
        String[] ratios = { "30.8%", "100%", "0.0%", "0.0%" };
        for (int i = 0; i < cases.length; i++) {
            // Holding the canvas lock keeps other frames off the canvas while the vars are set and
            // the frame drawn.
            synchronized (phone.canvas) {
                vars[331] = 2;
                vars[336] = 50;
                vars[350] = cases[i][0];
                vars[351] = cases[i][1];
                phone.frame();
                assertTrue(phone.shown + " lacks " + ratios[i], phone.shown.contains(ratios[i]));
            }
        }
    }
}
