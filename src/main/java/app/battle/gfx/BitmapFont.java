package app.battle.gfx;

import javax.microedition.lcdui.Font;

/** The game's text font: an lcdui Font with the glyph box PaymentScreen lays its text out by. */
public class BitmapFont {

    public final Font font;
    public boolean antialias;
    public int charWidth;
    public int height;

    public BitmapFont(Font font) {
        this.font = font;
        // The width of one wide CJK character stands for the width of every glyph box.
        charWidth = font.charWidth('\u56fd');
        height = font.getHeight();
    }

    /** Sets the glyph box: its height and the width of a wide (Chinese) character; the narrow width and leading are kept by no screen. */
    public void setMetrics(byte height, byte charWidth, byte narrowWidth, byte leading) {
        // Only these fields change; the lcdui Font keeps its own metrics.
        this.height = height;
        this.charWidth = charWidth;
    }
}
