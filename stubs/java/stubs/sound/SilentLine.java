/*
 * Stand-in for a sound device's output line, not part of the game's suite. It accepts what is
 * written and drops it, blocking the writer as long as a speaker would take to play it.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

public class SilentLine extends SilentControls implements SourceDataLine {

    private final Line.Info info;
    private AudioFormat format;
    private int bufferSize;
    private boolean open;
    private boolean running;
    private long framesWritten;
    private long startNanos;

    SilentLine(Line.Info info) {
        this.info = info;
    }

    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        this.bufferSize = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * format.getFrameSize();
        open = true;
    }

    public void open(AudioFormat format) {
        open(format, -1);
    }

    public void open() {
        throw new IllegalStateException("a format is needed");
    }

    /** Counts the frames and sleeps until all but a buffer's worth of them would have played. */
    public int write(byte[] data, int offset, int length) {
        if (!running) {
            start();
        }
        long frames = length / format.getFrameSize();
        long bufferedFrames = bufferSize / format.getFrameSize();
        framesWritten += frames;
        long due = startNanos + (long) ((framesWritten - bufferedFrames) * 1e9 / format.getFrameRate());
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return (int) (frames * format.getFrameSize());
    }

    public void start() {
        if (!running) {
            running = true;
            startNanos = System.nanoTime() - (long) (framesWritten * 1e9 / format.getFrameRate());
        }
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public void drain() {
    }

    public void flush() {
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        return bufferSize;
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    /** The frames a speaker would have played by now, never more than were written. */
    public long getLongFramePosition() {
        if (!running) {
            return framesWritten;
        }
        return Math.min(framesWritten, (long) ((System.nanoTime() - startNanos) * format.getFrameRate() / 1e9));
    }

    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
    }

    public float getLevel() {
        return 0f;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public void close() {
        running = false;
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
