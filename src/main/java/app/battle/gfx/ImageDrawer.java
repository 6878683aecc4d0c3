package app.battle.gfx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Text held as short[] glyph codes (the characters themselves), drawn in cells of the glyph size
 * init sets (15 x 15). A .str table is UTF-8 text, one row a line; "\n" in a row is a line break.
 * An instance is a paged text panel: setText lays a text out at a width and height, draw shows the
 * current page, next/prev turn pages; with scrolling on, drawScrolled moves it on by a line every
 * speed frames.
 */
public class ImageDrawer {

    /**
     * These are the cell sizes used until init sets others.
     */
    static int glyphWidth = 15;
    static int glyphHeight = 15;

    short[] text;
    int[] lineStarts;
    int lines;
    int rows;
    int top;
    boolean scrolling;
    int speed;
    int ticks;

    /**
     * The palette is not used: glyphs take the current Graphics colour and font.
     */
    public static void init(int[] palette, int width, int height) {
        glyphWidth = width;
        glyphHeight = height;
    }

    /** Loads a table; a table that can't be read is empty. */
    public static short[][] loadTable(String path) {
        String content;
        try {
            // A missing resource gives null, so the read below throws and the catch returns an
            // empty table.
            InputStream in = ImageDrawer.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            content = new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println("no table " + path);
            return new short[0][];
        }
        // A last row without a newline still counts: "a\nb" and "a\nb\n" both give 2 rows, and an
        // empty file gives none.
        int count = content.length() > 0 && !content.endsWith("\n") ? 1 : 0;
        for (int i = content.indexOf('\n'); i >= 0; i = content.indexOf('\n', i + 1)) {
            count++;
        }
        short[][] table = new short[count][];
        int start = 0;
        for (int row = 0; row < count; row++) {
            int end = content.indexOf('\n', start);
            end = end < 0 ? content.length() : end;
            // A '\r' before the newline is dropped, so CRLF files read like LF files.
            table[row] = codes(content.substring(start, end > start && content.charAt(end - 1) == '\r' ? end - 1 : end));
            start = end + 1;
        }
        return table;
    }

    /** The codes of a text; the two characters "\n" (or "#r", GameData's about text) become a line break. */
    static short[] codes(String line) {
        // Escapes only shorten the text, so the line's length is enough room.
        short[] codes = new short[line.length()];
        int length = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A backslash followed by 'n', or '#' followed by 'r', becomes one '\n'. The four
            // characters a, backslash, n, b give 3 codes.
            if ((c == '\\' || c == '#') && i + 1 < line.length() && line.charAt(i + 1) == (c == '#' ? 'r' : 'n')) {
                c = '\n';
                i++;
            }
            // Characters above 0x7FFF become negative shorts, but casting them back to char
            // restores them.
            codes[length++] = (short) c;
        }
        short[] exact = new short[length];
        System.arraycopy(codes, 0, exact, 0, length);
        return exact;
    }

    public static int width(short[] text) {
        // Every glyph takes one cell, line breaks included: 4 codes at 15 give 60.
        return text.length * glyphWidth;
    }

    /** Draws one row in glyph cells at a MIDP anchor (0 = top left). */
    public static void drawText(Graphics2 g, short[] text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // BASELINE is treated like BOTTOM, the cell's lower edge.
            y -= glyphHeight / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= glyphHeight;
        }
        for (int i = 0; i < text.length; i++) {
            // Each character is drawn at the top left of its own cell, whatever its real width.
            g.g.drawChar((char) text[i], x + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws a number in glyph cells, with leading zeros up to digits when padded. */
    public static void drawIntAt(Graphics2 g, int value, int x, int y, int digits, boolean padded) {
        StringBuffer number = new StringBuffer(String.valueOf(value));
        // Padding only adds zeros and never cuts: 7 with 3 digits gives 007, and 1234 stays 1234.
        while (padded && number.length() < digits) {
            number.insert(0, '0');
        }
        drawText(g, codes(number.toString()), x, y, 0);
    }

    /**
     * Fixed cell width here; Menu overrides it with the font's own widths.
     */
    int advance(short code) {
        return glyphWidth;
    }

    int lineHeight() {
        return glyphHeight;
    }

    public void setText(short[] text, int width, int height, boolean scrolling, int speed) {
        this.text = text;
        this.scrolling = scrolling;
        // A speed below 1 counts as 1, which moves the text every frame.
        this.speed = speed > 0 ? speed : 1;
        ticks = 0;
        top = 0;
        // There is always at least one row, even when height is less than a line.
        rows = Math.max(1, height / lineHeight());
        // Room for a start of line at every code, the first line, and the end mark.
        lineStarts = new int[text.length + 2];
        lines = 1;
        int lineWidth = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '\n') {
                // The '\n' stays at the end of the old line, and the new line starts after it.
                lineStarts[lines++] = i + 1;
                lineWidth = 0;
            } else {
                // A line breaks before a glyph that would pass width. A line always takes at least
                // one glyph, so a glyph wider than the panel still shows.
                if (lineWidth > 0 && lineWidth + advance(text[i]) > width) {
                    lineStarts[lines++] = i;
                    lineWidth = 0;
                }
                lineWidth += advance(text[i]);
            }
        }
        // End mark: line k runs from lineStarts[k] up to lineStarts[k + 1].
        lineStarts[lines] = text.length;
    }

    /** Draws the lines of the current page from (x, y). */
    public void draw(Graphics2 g, int x, int y) {
        if (text == null) {
            return;
        }
        for (int row = 0; row < rows && top + row < lines; row++) {
            int lineX = x;
            for (int i = lineStarts[top + row]; i < lineStarts[top + row + 1]; i++) {
                // Line breaks fall inside their line's range, so they are skipped here.
                if (text[i] != '\n') {
                    g.g.drawChar((char) text[i], lineX, y + row * lineHeight(), Graphics.TOP | Graphics.LEFT);
                    lineX += advance(text[i]);
                }
            }
        }
    }

    /** Draws the panel; a scrolling text longer than the panel moves on a line every speed frames, wrapping round when wrap is set. */
    public void drawScrolled(Graphics2 g, int x, int y, int width, int height, boolean wrap) {
        if (scrolling && lines > rows && ++ticks >= speed) {
            ticks = 0;
            // Stops once the last line shows; only with wrap does it go back to the top.
            if (top + rows < lines) {
                top++;
            } else if (wrap) {
                top = 0;
            }
        }
        draw(g, x, y);
    }

    public boolean isEmpty() {
        return text == null;
    }

    public void clear() {
        text = null;
        lines = 0;
        top = 0;
    }

    public int getPages() {
        // Pages are rounded up: 7 lines in 3 rows make 3 pages, and an empty panel still has 1.
        return Math.max(1, (lines + rows - 1) / Math.max(rows, 1));
    }

    public int getPage() {
        return top / Math.max(rows, 1) + 1;
    }

    public boolean hasNext() {
        return top + rows < lines;
    }

    public boolean hasPrev() {
        return top > 0;
    }

    public void next() {
        if (hasNext()) {
            // Moves a whole page, so the last page may show fewer than rows lines.
            top += rows;
        }
    }

    public void prev() {
        top = Math.max(0, top - rows);
    }
}
