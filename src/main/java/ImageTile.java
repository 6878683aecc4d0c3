/*
 * Holds an ARGB pixel buffer of a set size and paints it repeatedly across a target rectangle,
 * cropping the last column and row of tiles to the rectangle's edge.
 */
import app.battle.gfx.ArrayUtil;
import app.battle.gfx.Graphics2;

public class ImageTile {
    int[] pixels;

    int width;

    int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        pixels = null;
        pixels = new int[width * height];
    }

    public void clear() {
        pixels = null;
        width = 0;
        height = 0;
    }

    /**
     * Puts alpha in the top byte above the 24-bit colour, so alpha 255 with rgb 0x00FF00 fills the
     * buffer with opaque green.
     */
    public void fill(int alpha, int rgb) {
        pixels = (int[]) ArrayUtil.fill(pixels, pixels.length, (alpha << 24) | rgb,
                (byte) 0);
    }

    /**
     * Draws one tile per pass from left to right, then moves down a row; with a tile width of 16
     * and w of 40 the drawn widths are 16, 16 and 8.
     */
    public void paint(Graphics2 g, int left, int top, int w, int h) {
        if (width == 0 || height == 0)
            return;

        int rightX = left + w, bottomY = top + h;
        int x, y;

        x = left;
        y = top;
        w = width < w ? width : w;
        h = height < h ? height : h;
        for (;;) {
            g.drawRGB(pixels, 0, width, x, y, w, h, true);

            x += width;
            if (x >= rightX) {
                y += height;
                if (y >= bottomY) {
                    break;
                }
                if (y + height >= bottomY) {
                    h = bottomY - y;
                } else
                    h = height;
                x = left;
            }

            if (x + width >= rightX) {
                w = rightX - x;
            } else
                w = width;

        }
    }
}
