/*
 * Wraps a real Graphics, passing each overridden call on to it and adding every drawn string to a
 * list the caller supplies, so tests can read the text of a frame. translate moves both this
 * object's own origin and the target's.
 */
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws what the game draws onto a real image's graphics, and keeps the strings it draws. */
class Recorder extends Graphics {

    /**
     * Calls not overridden here reach the superclass, not this target.
     */
    private final Graphics target;
    /**
     * Belongs to the caller; Phone passes in a synchronized list and clears it before each frame.
     */
    private final List<String> shown;

    Recorder(Graphics target, List<String> shown) {
        this.target = target;
        this.shown = shown;
    }

    public void drawString(String text, int x, int y, int anchor) {
        shown.add(text);
        target.drawString(text, x, y, anchor);
    }

    public void translate(int x, int y) {
        super.translate(x, y);
        target.translate(x, y);
    }

    public void setFont(Font font) {
        target.setFont(font);
    }

    public Font getFont() {
        return target.getFont();
    }

    public void setColor(int rgb) {
        target.setColor(rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        target.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        target.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        target.drawLine(x1, y1, x2, y2);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        target.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        target.drawImage(image, x, y, anchor);
    }
}
