package app.core.ui.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Sprite;

/**
 * The UI sheet: one picture of frames (a Sprite .dat under the Sprite base path, e.g. "ui1st.dat") and
 * the panels built from its frames (a resource of its own, e.g. "/UI.bin"). Screens draw a panel by its
 * id, or take the sheet and draw single frames of it (cursor 16, brackets 10, soft-key corners 21-24, ...).
 * UI.bin, big-endian: 2-byte panel count P; per panel a 2-byte part count N, then N x (2-byte frame,
 * 2-byte x, 2-byte y), each part a frame of the sheet drawn at that offset from the panel's top left.
 */
public class UiData {

    Sprite sheet;
    short[][] panels;

    public void load(String sheetName, String panelPath) throws IOException {
        sheet = Sprite.load(sheetName);
        InputStream stream = getClass().getResourceAsStream(panelPath);
        if (stream == null) {
            throw new IOException("no panels " + panelPath);
        }
        DataInputStream in = new DataInputStream(stream);
        panels = new short[in.readShort()][];
        for (int i = 0; i < panels.length; i++) {
            // Each part takes three shorts (frame, x, y), so a panel of 4 parts reads 12 shorts.
            panels[i] = new short[in.readShort() * 3];
            for (int j = 0; j < panels[i].length; j++) {
                panels[i][j] = in.readShort();
            }
        }
        in.close();
    }

    /** Draws panel id with its top left at (x, y); a title, if given, goes on its top edge. */
    public void drawPanel(Graphics2 g, int id, short[] title, int x, int y) {
        // A panel id that was never loaded or is out of range draws nothing and does not throw.
        if (panels == null || id < 0 || id >= panels.length) {
            return;
        }
        short[] parts = panels[id];
        // Steps three shorts at a time. parts[i] is the frame, and parts[i + 1], parts[i + 2] are
        // its offset from (x, y).
        for (int i = 0; i < parts.length; i += 3) {
            g.drawFrame(sheet, parts[i], x + parts[i + 1], y + parts[i + 2], 0);
        }
        if (title != null) {
            // The title starts 8 px right of and 4 px below the panel's top left.
            ImageDrawer.drawText(g, title, x + 8, y + 4, 0);
        }
    }

    public Sprite getSheet() {
        return sheet;
    }
}
