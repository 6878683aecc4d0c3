package app.battle.gfx;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's drawing context over an lcdui Graphics: the canvas's, bound each frame by renderFrame,
 * or an off-screen Sprite's (forImage). Anchors are MIDP's (0 = top left); transforms are lcdui
 * Sprite's (0 none, 1 vertical flip, 2 mirror, 3 both).
 */
public class Graphics2 {

    Graphics g;
    int width;
    int height;

    /**
     * lcdui gives getGraphics only for mutable images, such as those Sprite.createImage makes; a
     * loaded PNG has none.
     */
    public static Graphics2 forImage(Sprite sprite) {
        Graphics2 graphics = new Graphics2();
        graphics.renderFrame(sprite.image.getGraphics(), sprite.getWidth(), sprite.getHeight());
        return graphics;
    }

    /**
     * Must be bound before any drawing; a new instance has no Graphics until then.
     */
    public void renderFrame(Graphics g, int width, int height) {
        this.g = g;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFont(BitmapFont font) {
        g.setFont(font.font);
    }

    public Font getFont() {
        return g.getFont();
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void setColor(int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    public int getColor() {
        return g.getColor();
    }

    /** Fills the whole surface (within the clip) with a colour. */
    public void clearScreen(int red, int green, int blue) {
        setColor(red, green, blue);
        // Covers the size given to renderFrame, not the Graphics' own clip or size.
        g.fillRect(0, 0, width, height);
    }

    /** The transition's hold frame: the whole surface in one colour. */
    public void drawFrame(int rgb) {
        setColor(rgb);
        g.fillRect(0, 0, width, height);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void restoreClip() {
        // Puts the clip back to the whole surface as sized by renderFrame.
        g.setClip(0, 0, width, height);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void drawString(String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scanLength, x, y, w, h, alpha);
    }

    /** Copies the part (sx, sy, w, h) of a picture to (x, y). */
    public void drawRegion(Sprite sprite, int x, int y, int anchor, int sx, int sy, int w, int h) {
        // Regions with no area are skipped without calling lcdui.
        if (w > 0 && h > 0) {
            g.drawRegion(sprite.image, sx, sy, w, h, 0, x, y, anchor);
        }
    }

    public void drawSprite(Sprite sprite, int x, int y, int anchor) {
        drawImageTransformed(sprite, x, y, anchor, 0);
    }

    public void drawImageTransformed(Sprite sprite, int x, int y, int anchor, int transform) {
        // Draws the whole image and ignores the frame table.
        g.drawRegion(sprite.image, 0, 0, sprite.getWidth(), sprite.getHeight(), transform, x, y, anchor);
    }

    public void drawFrame(Sprite sprite, int frame, int x, int y, int anchor) {
        drawFrame(sprite, frame, x, y, anchor, 0);
    }

    public void drawFrame(Sprite sprite, int frame, int x, int y, int anchor, int transform) {
        short[] rect = sprite.frames;
        // Four shorts per frame (x, y, width, height), so frame 2 starts at index 8.
        int i = frame * 4;
        // Zero-sized rectangles draw nothing; this covers places allocateFrames left empty.
        if (rect[i + 2] > 0 && rect[i + 3] > 0) {
            g.drawRegion(sprite.image, rect[i], rect[i + 1], rect[i + 2], rect[i + 3], transform, x, y, anchor);
        }
    }
}
