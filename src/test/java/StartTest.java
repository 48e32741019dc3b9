/*
 * Checks start-up of the packaged suite: loading ends on the title in state 1 with texts from the
 * table, SOFT_LEFT on the title destroys the MIDlet, and a copy of the jar without logo.png ends
 * loading in state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
        // The MIDlet counts as gone once the bridge reports another current MIDlet; the loop polls
        // every 10 ms for up to 3 seconds.
        for (long end = System.currentTimeMillis() + 3000; MIDletBridge.getCurrentMIDlet() == phone.midlet; Thread.sleep(10)) {
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void aMissingImageEndsInTheErrorState() throws Exception {
        File home = Files.createTempDirectory("star-sortie").toFile();
        File suite = new File(home, "without-logo.jar");
        // Try-with-resources closes both the source jar and the copy, so the copy is complete
        // before the emulator opens it.
        try (ZipFile jar = new ZipFile("target/star-sortie.jar");
                ZipOutputStream copy = new ZipOutputStream(new FileOutputStream(suite))) {
            for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().equals("logo.png")) {
                    // A new ZipEntry with only the name lets the stream work out sizes and
                    // compression itself instead of taking the source entry's values.
                    copy.putNextEntry(new ZipEntry(entry.getName()));
                    jar.getInputStream(entry).transferTo(copy);
                }
            }
        }
        // Passing 4 makes start wait for that state instead of the title.
        assertEquals(4, Phone.start(home, suite.getPath(), 4).state());
    }
}
