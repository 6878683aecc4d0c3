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

    public void fill(int alpha, int rgb) {
        pixels = (int[]) ArrayUtil.fill(pixels, pixels.length, (alpha << 24) | rgb,
                (byte) 0);
    }

    public void paint(Graphics2 g, int left, int top, int w, int h) {
        if (width == 0 || height == 0)
            return;

        int rightX = left + w, bottomY = top + h;
        int usedWidth, usedHeight;

        usedWidth = left;
        usedHeight = top;
        w = width < w ? width : w;
        h = height < h ? height : h;
        for (;;) {
            g.drawRegion(pixels, 0, width, usedWidth, usedHeight, w, h, true);

            usedWidth += width;
            if (usedWidth >= rightX) {
                usedHeight += height;
                if (usedHeight >= bottomY) {
                    break;
                }
                if (usedHeight + height >= bottomY) {
                    h = bottomY - usedHeight;
                } else
                    h = height;
                usedWidth = left;
            }

            if (usedWidth + width >= rightX) {
                w = rightX - usedWidth;
            } else
                w = width;

        }
    }
}
