import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * The packaged suite running in MicroEmulator's headless device, with its record store in a
 * folder of its own. Keys and frames go through the emulator's display, as a phone's keys and the
 * canvas's own repaint thread do.
 */
final class Phone {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = '*';

    final MIDlet midlet;
    final Canvas canvas;
    final int[] vars;
    private final Graphics screen = Image.createImage(176, 220).getGraphics();

    /** A new phone with an empty record store. */
    static Phone start() throws Exception {
        return start(Files.createTempDirectory("star-sortie").toFile());
    }

    /** Starts the suite with the record store kept under home, and waits for the title screen. */
    static Phone start(File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "file", "target/star-sortie.jar" });
        MIDlet midlet = null;
        for (long end = System.currentTimeMillis() + 10000; midlet == null || midlet == before
                || !(Display.getDisplay(midlet).getCurrent() instanceof Canvas); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show its canvas");
            }
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        Phone phone = new Phone(midlet);
        phone.runUntil(1, 2000);
        return phone;
    }

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        vars = (int[]) field(canvas, "vars");
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** The game's text table, as the MIDlet loaded it. */
    String text(String name) throws Exception {
        return (String) field(field(midlet, "texts"), name);
    }

    int state() {
        return vars[331];
    }

    void frame() throws Exception {
        display().paint(screen);
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames until the game state is the one given; fails after the given number of frames. */
    void runUntil(int state, int most) throws Exception {
        for (int i = 0; state() != state; i++) {
            if (i == most) {
                throw new AssertionError("state " + state() + " after " + most + " frames, not " + state);
            }
            if (state() == 3) {
                Thread.sleep(10);
            }
            frame();
        }
    }

    void press(int key) throws Exception {
        send(key, true);
    }

    void release(int key) throws Exception {
        send(key, false);
    }

    /** Presses a key, lets one frame see it, and lets it go. */
    void tap(int key) throws Exception {
        press(key);
        frame();
        release(key);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Sends a key through the emulator's display and waits until its event queue has handled it. */
    private void send(int key, boolean down) throws Exception {
        if (down) {
            display().keyPressed(key);
        } else {
            display().keyReleased(key);
        }
        CountDownLatch handled = new CountDownLatch(1);
        ((EventDispatcher) field(Display.getDisplay(midlet), "eventDispatcher")).put(handled::countDown);
        // A MIDlet that the key ended stops its queue
        if (!handled.await(2, TimeUnit.SECONDS) && MIDletBridge.getCurrentMIDlet() == midlet) {
            throw new AssertionError("key " + key + " was not handled");
        }
    }
}
