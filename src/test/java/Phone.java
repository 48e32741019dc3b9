import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * The packaged suite running in MicroEmulator's headless device, with its record store in a
 * folder of its own. Keys go through the emulator's display as a phone's keys do; frames are run by
 * the canvas's paint, as its own repaint thread runs them, drawing through a Recorder.
 */
final class Phone {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = '*';

    final MIDlet midlet;
    final Canvas canvas;
    final int[] vars;
    /** The strings drawn in the last frame that the test ran. */
    List<String> shown = new ArrayList<String>();
    private final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());
    private final Graphics screen = new Recorder(Image.createImage(176, 220).getGraphics(), drawn);
    private final MethodHandle paint;

    /** A new phone with an empty record store. */
    static Phone start() throws Exception {
        return start(Files.createTempDirectory("star-sortie").toFile());
    }

    /** Starts the suite with the record store kept under home, and waits for the title screen. */
    static Phone start(File home) throws Exception {
        return start(home, "target/star-sortie.jar", 1);
    }

    /** Starts the given suite and waits until loading ends in the given state. */
    static Phone start(File home, String suite, int state) throws Exception {
        System.setProperty("user.home", home.getPath());
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // The emulator closes the last suite's players while their sounds may still end and
        // remove themselves from its list; closing them first leaves it nothing to race with
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        for (Object player : ((List<?>) players.get(null)).toArray()) {
            ((Player) player).close();
        }
        Headless.main(new String[] { "--rms", "file", suite });
        MIDlet midlet = null;
        for (long end = System.currentTimeMillis() + 10000; midlet == null || midlet == before
                || !(Display.getDisplay(midlet).getCurrent() instanceof Canvas); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show its canvas");
            }
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        Phone phone = new Phone(midlet);
        phone.runUntil(state, 2000);
        return phone;
    }

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        vars = (int[]) field(canvas, "vars");
        Field buffer = canvas.getClass().getDeclaredField("bufferGraphics");
        buffer.setAccessible(true);
        buffer.set(canvas, new Recorder((Graphics) buffer.get(canvas), drawn));
        // A handle rather than the emulator's paint call, which swallows what paint throws
        paint = MethodHandles.privateLookupIn(canvas.getClass(), MethodHandles.lookup())
                .findVirtual(canvas.getClass(), "paint", MethodType.methodType(void.class, Graphics.class));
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

    int[][] sprites() throws Exception {
        return (int[][]) field(canvas, "sprites");
    }

    /** The game's text table, as the MIDlet loaded it. */
    String text(String name) throws Exception {
        return (String) field(field(midlet, "texts"), name);
    }

    int state() {
        return vars[331];
    }

    void frame() throws Exception {
        synchronized (canvas) {
            drawn.clear();
            try {
                paint.invoke(canvas, screen);
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new AssertionError(e);
            }
            shown = new ArrayList<String>(drawn);
        }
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

    private int held;

    /** While set, the pilot moves but does not fire. */
    boolean holdFire;

    /** While set, the pilot steps aside from falling bullets and low divers. */
    boolean dodge = true;

    /** The slots whose objects the pilot goes for, of those in play. */
    IntPredicate targets = slot -> true;

    /**
     * Flies the fighter one frame as a player would: out of the way of falling bullets and low
     * divers, else under the lowest enemy that is in play, firing once it is under it.
     */
    void pilot() throws Exception {
        int[][] sprites = sprites();
        int centre = vars[55] + vars[8] / 2;
        int move = 0;
        int targetY = -1;
        for (int sp = 0; sp < 64; sp++) {
            int[] enemy = sprites[sp];
            int size = enemy[8];
            int middle = enemy[55] + size / 2;
            boolean inPlay = enemy[54] >= 0 && enemy[56] > 10 && enemy[53] != 40 && enemy[53] != 65;
            if (dodge && inPlay && enemy[54] > 4 && enemy[56] + size > 84 && Math.abs(middle - centre) < 12) {
                move = centre < middle ? -1 : 1;
                break;
            }
            if (inPlay && enemy[56] > targetY && enemy[56] < 100 && targets.test(sp)) {
                targetY = enemy[56];
                move = Math.abs(middle - centre) < 2 ? 0 : middle < centre ? -1 : 1;
            }
        }
        for (int bullet = 80; bullet < 240; bullet += 5) {
            if (dodge && vars[bullet + 1] > 60 && Math.abs(vars[bullet] - centre) < 8) {
                move = vars[bullet] > centre ? -1 : 1;
            }
        }
        if (move < 0 && vars[55] < 4 || move > 0 && vars[55] > 76) {
            move = 0;
        }
        steer(move);
        if (move == 0 && targetY >= 0 && !holdFire && (vars[340] & 0x10000) == 0) {
            press(FIRE);
        } else if ((vars[340] & 0x10000) != 0) {
            release(FIRE);
        }
    }

    /** Holds LEFT for -1, RIGHT for 1, neither for 0. */
    void steer(int move) throws Exception {
        int key = move < 0 ? LEFT : move > 0 ? RIGHT : 0;
        if (key != held) {
            if (held != 0) {
                release(held);
            }
            if (key != 0) {
                press(key);
            }
            held = key;
        }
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
