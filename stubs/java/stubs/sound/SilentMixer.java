/*
 * Stand-in for a sound device's mixer, not part of the game's suite: no machine here has a sound
 * device. It hands out SilentLine, which takes what the MIDI synthesizer plays and drops it.
 */
package stubs.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SilentMixer extends SilentControls implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("Silent output", "Star Sortie stubs",
            "Drops all sound at its real rate", "1.0") { };

    private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null);

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { LINE };
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo();
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.getLineClass().isAssignableFrom(SourceDataLine.class);
    }

    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("only source data lines: " + info);
        }
        return new SilentLine(LINE);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * Always returns no lines, even while SilentLine objects it handed out are open, unlike the
     * Mixer contract, which lists the source lines currently open.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }

    public void unsynchronize(Line[] lines) {
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
    }

    public void close() {
    }

    /**
     * Reports open even after close, because open and close do nothing here.
     */
    public boolean isOpen() {
        return true;
    }
}
