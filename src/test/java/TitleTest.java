/*
 * Checks the title screen: SOFT_RIGHT opens help in state 6, which scrolls with DOWN to its last
 * line and goes back with SOFT_LEFT. Indented help lines wrap with the indent kept, and STAR
 * toggles the sound label, kept across a restart in the same home folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TitleTest {

    @Test
    public void helpScrollsToItsEndAndBackReturnsToTheTitle() throws Exception {
        Phone phone = Phone.start();
        phone.tap(Phone.SOFT_RIGHT);
        assertEquals(6, phone.state());
        assertTrue(phone.shown.toString(), phone.shown.contains("STAR SORTIE"));
        assertTrue(phone.shown.contains("FIRE or 5: shoot"));

        int lines = ((String[]) Phone.field(Phone.field(phone.midlet, "texts"), "helpLines")).length;
        int height = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // The last offset is the line count less the lines that fit in the smaller of 130 pixels
        // and the canvas height minus one line and a pixel; e.g. 40 lines of height 13 on a 220
        // canvas fit min(130, 206) / 13 = 10, so the last offset is 30.
        int last = lines - Math.min(130, phone.canvas.getHeight() - height - 1) / height;
        assertTrue("the help needs scrolling", last > 0);
        phone.press(Phone.DOWN);
        // Twenty frames per line let held DOWN reach the end; vars[383] then holds the scroll
        // offset.
        phone.frames(20 * last);
        assertEquals(last, phone.vars[383]);
        phone.release(Phone.DOWN);

        phone.tap(Phone.SOFT_LEFT);
        assertEquals(1, phone.state());
    }

    @Test(timeout = 5000)
    public void anIndentedWordWiderThanTheScreenGetsALineOfItsOwn() throws Exception {
        Phone.start();
        LocalizedText texts = new LocalizedText("en");
        // %I% marks an indented line: each expected line starts with one space, and the word wider
        // than 40 pixels takes a line of its own rather than being split.
        texts.helpLines = new String[] { "%I%Supercalifragilistic end" };
        texts.wrapHelpLines(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), 40);
        assertArrayEquals(new String[] { " Supercalifragilistic", " end" }, texts.helpLines);
    }

    @Test
    public void starTogglesTheSoundAndTheChoiceSurvivesARestart() throws Exception {
        File home = Files.createTempDirectory("star-sortie").toFile();
        Phone phone = Phone.start(home);
        phone.frame();
        assertTrue(phone.shown.contains("SOUND ON"));
        phone.tap(Phone.STAR);
        phone.frame();
        assertTrue(phone.shown.contains("SOUND OFF"));
        // SOFT_LEFT on the title quits, so the next start must read the sound choice back from the
        // record store.
        phone.press(Phone.SOFT_LEFT);

        phone = Phone.start(home);
        phone.frame();
        assertTrue(phone.shown.toString(), phone.shown.contains("SOUND OFF"));
        phone.tap(Phone.STAR);
        phone.frame();
        assertTrue(phone.shown.contains("SOUND ON"));
    }
}
