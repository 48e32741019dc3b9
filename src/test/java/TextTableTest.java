/*
 * Loads LocalizedText through a new class loader that looks in a temporary folder first, so the
 * folder's local.txt takes the place of the suite's. The loaded text fields are then read by
 * reflection.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The text table rules, read by LocalizedText from a /local.txt of the test's own. */
public class TextTableTest {

    private static Object load(File folder, String language) throws Exception {
        URL midp = Font.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] { folder.toURI().toURL(),
            new File("target/classes").toURI().toURL(), midp }, ClassLoader.getPlatformClassLoader());
        return loader.loadClass("LocalizedText").getConstructor(String.class).newInstance(language);
    }

    @Test
    public void languageAndVariantEntriesWinOverTheBareKey() throws Exception {
        File folder = Files.createTempDirectory("texts").toFile();
        // The table holds a # comment, a key with _de and _de_AT variants, a value continued by a
        // trailing backslash whose next line's leading spaces are dropped, and a key given only
        // for fr.
        Files.write(new File(folder, "local.txt").toPath(), ("# comment\n"
                + "Stage=STAGE\nStage_de=STUFE\nStage_de_AT=ETAPPE\n"
                + "Ready = GO\\\n  ON\n"
                + "Hiscore_fr=MEILLEUR\n").getBytes(StandardCharsets.ISO_8859_1));

        assertEquals("ETAPPE", Phone.field(load(folder, "de-AT"), "stageText"));
        // de-CH has no _de_CH entry, so the _de entry wins over the bare key.
        assertEquals("STUFE", Phone.field(load(folder, "de-CH"), "stageText"));
        Object english = load(folder, "en-GB");
        assertEquals("STAGE", Phone.field(english, "stageText"));
        assertEquals("GO\nON", Phone.field(english, "readyText"));
        // With no bare Hiscore key, English gets null rather than the French text.
        assertEquals(null, Phone.field(english, "hiscoreText"));
    }
}
