package app.battle.gfx;

/**
 * The paged text panel for Strings (GameData's offer and about pages, GameScreen2's info panel):
 * ImageDrawer's panel laid out by the game font's own character widths.
 */
public class Menu extends ImageDrawer {

    static BitmapFont font;

    public static void init(BitmapFont textFont, int[] colors) {
        font = textFont;
    }

    /**
     * Uses the proportional widths of the shared font, so wrapping follows the real text width.
     */
    int advance(short code) {
        return font.font.charWidth((char) code);
    }

    int lineHeight() {
        // Uses the font height, not glyphHeight. init must run before any page is laid out.
        return font.font.getHeight();
    }

    public void openPage(String text, int width, int height, boolean scrolling, int speed) {
        setText(codes(text), width, height, scrolling, speed);
    }
}
