import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void loadingEndsOnTheTitleWithTheTablesTexts() throws Exception {
        Phone phone = Phone.start();
        assertEquals(1, phone.state());
        assertEquals("PRESS FIRE", phone.text("startButtonText"));
        assertEquals("STAR SORTIE 1.0", phone.text("creditText"));
    }

    @Test
    public void theLeftSoftKeyOnTheTitleQuits() throws Exception {
        Phone phone = Phone.start();
        phone.press(Phone.SOFT_LEFT);
        for (long end = System.currentTimeMillis() + 3000; MIDletBridge.getCurrentMIDlet() == phone.midlet; Thread.sleep(10)) {
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
        }
    }
}
