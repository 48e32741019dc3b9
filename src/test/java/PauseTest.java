/*
 * Pauses a running game three ways: with SOFT_LEFT, by showing another screen, and through the
 * host's pauseApp. Each time the state must go to 0 with a menu of Resume and Title. Resuming with
 * FIRE must bring back the saved state and score, and Title ends the game with vars[341] at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void pauseResumesWhereItStoppedAndTitleEndsTheGame() throws Exception {
        Phone phone = Phone.start();
        int[] vars = phone.vars;
        phone.tap(Phone.FIRE);
        for (int frame = 0; vars[351] < 3; frame++) {
            assertTrue(frame < 5000);
            phone.pilot();
            phone.frame();
        }
        // no shot in flight and no hit left to score, so that nothing scores after the pause
        phone.holdFire = true;
        // Waits while vars[74] or vars[77] is non-negative or any sprite has column 54 at -3, the
        // hit mark that PlayTest scores on the next frame.
        while (vars[74] >= 0 || vars[77] >= 0 || Arrays.stream(phone.sprites()).anyMatch(sprite -> sprite[54] == -3)) {
            phone.pilot();
            phone.frame();
        }
        // Leaving no key held keeps the pilot's last steering and firing from reaching the pause
        // menu.
        phone.steer(0);
        phone.release(Phone.FIRE);

        phone.tap(Phone.SOFT_LEFT);
        int score = vars[347];
        int state = vars[338];
        // Fifty frames in the menu must leave the score and vars[341] unchanged.
        phone.frames(50);
        assertEquals(0, phone.state());
        assertTrue(phone.shown.contains("Resume") && phone.shown.contains("Title"));
        phone.press(Phone.FIRE);
        assertEquals(state, phone.state());
        assertEquals(score, vars[347]);
        assertEquals(1, vars[341]);
        phone.release(Phone.FIRE);

        // hiding the canvas pauses; Help from the pause menu goes back to it
        Display display = Display.getDisplay(phone.midlet);
        // The sleep lets the display's hide event reach the canvas before the canvas is shown
        // again.
        display.setCurrent(new Form("other"));
        Thread.sleep(300);
        display.setCurrent(phone.canvas);
        phone.frames(3);
        assertEquals(0, phone.state());
        // DOWN then FIRE picks the entry that opens Help in state 6; SOFT_LEFT there returns to
        // the pause menu.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(6, phone.state());
        phone.tap(Phone.SOFT_LEFT);
        phone.frames(3);
        assertEquals(0, phone.state());
        state = vars[338];

        // so does the host's pauseApp
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        assertEquals(state, phone.state());
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        phone.frames(3);
        assertEquals(0, phone.state());

        // This time UP and FIRE land on Title, which returns to state 1 and clears vars[341].
        phone.tap(Phone.UP);
        phone.tap(Phone.FIRE);
        assertEquals(1, phone.state());
        assertEquals(0, vars[341]);
    }
}
