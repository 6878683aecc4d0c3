/*
 * Draws debug overlays on top of the battle view: the outline and number of each non-empty map
 * tile, the body, hurt, attack and sight boxes of each occupied grid slot, and the labelled areas
 * of the current scene. drawAll runs these passes in order, so labels end up over boxes and boxes
 * over tile numbers. Positions come from the shared static state in GameState, TileMap and
 * TileTable, and world coordinates are turned into screen coordinates through TileMap. loadConfig
 * fills the start position, player type and start scene from a data file, independent of drawing.
 */
import app.battle.BattleEngine;
import app.battle.GameState;
import app.battle.TileMap;
import app.battle.TileTable;
import app.battle.core.DataReader;
import app.battle.gfx.Graphics2;

import java.io.IOException;

public class GameDrawer {
    /**
     * Each flag switches one pass in drawAll or one box kind in drawPieceBoxes; being public
     * static, they can be toggled between frames.
     */
    public static boolean showTileIds = true;
    public static boolean showBodyBoxes = true;
    public static boolean showAttackBoxes = true;
    public static boolean showHurtBoxes = true;
    public static boolean showSightBoxes = true;
    public static boolean loaded;
    public static boolean showLabels = true;
    static int blueColor = 255;
    static int redColor = 16711680;
    static int greenColor = 65280;
    static int magentaColor = 16711935;
    static int cyanColor = 65535;
    /**
     * loadConfig overwrites these; until it runs, startX and startY keep 120 and 160.
     */
    public static int startX = 120;
    public static int startY = 160;
    public static int playerType = 0;
    public static int cellWidth = 120;
    public static int cellHeight = 160;
    public static int cellPadding = 16;
    public static int cellSpacing = 16;
    public static int startSceneX;
    public static int startSceneY;

    /**
     * Reads five ints in a fixed order, so the file must hold start X, start Y, player type, scene
     * X and scene Y in exactly that sequence.
     */
    public static void loadConfig(String path) throws IOException {
        DataReader reader = new DataReader();
        reader.open(path);
        startX = reader.readInt();
        startY = reader.readInt();
        playerType = reader.readInt();
        startSceneX = reader.readInt();
        startSceneY = reader.readInt();
        reader.close();
    }

    /**
     * The clip is reset to the full screen before each pass so that a clip left by an earlier pass
     * cannot cut off a later one.
     */
    public static void drawAll(Graphics2 g) {
        if (showTileIds) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            drawGridNumbers(g);
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        drawPieceBoxes(g);
        if (showLabels) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            drawLabels(g);
        }
    }

    /**
     * Outlines every occupied slot of one layer in the same colour value as blueColor, subtracting
     * the scroll offsets to move the zone from world to screen coordinates.
     */
    public static void drawCellsOfLevel(Graphics2 g, int layer) {
        for (int slot = 0; slot < GameState.grid.getLength(layer); slot++) {
            if (GameState.grid.isFree(layer, slot)) {
                continue;
            }
            g.setColor(255);
            g.drawRect(BattleEngine.getZoneX(layer, slot) - TileMap.getScrollX(), BattleEngine.getZoneY(layer, slot) - TileMap.getScrollY(), BattleEngine.getZoneWidth(layer, slot), BattleEngine.getZoneHeight(layer, slot));
        }
    }

    // each entry spans 9 values: its area first, then the two numbers shown as its label
    static void drawLabels(Graphics2 g) {
        // k is the offset of the current entry in the flat entry list and advances by 9 per entry,
        // so entry 2 starts at k = 18.
        int k = 0;
        for (int j = 0; j < GameState.currentScene.getEntryCount(); j++) {
            g.setColor(16711935);
            // The first four values are in tiles and the shifts turn them into pixels.
            int pixelX = GameState.currentScene.getEntry(k) << TileMap.TILE_SHIFT_X;
            int pixelY = GameState.currentScene.getEntry(k + 1) << TileMap.TILE_SHIFT_Y;
            int width = GameState.currentScene.getEntry(k + 2) << TileMap.TILE_SHIFT_X;
            int height = GameState.currentScene.getEntry(k + 3) << TileMap.TILE_SHIFT_Y;
            drawRect(g, pixelX, pixelY, width, height);
            // Values 4 and 5 are joined with an underscore and drawn centred horizontally at the
            // box centre, since anchor 17 is HCENTER | TOP.
            g.drawString(new StringBuffer().append(GameState.currentScene.getEntry(k + 4)).append("_").append(GameState.currentScene.getEntry(k + 5)).toString(), TileMap.worldToScreenX(pixelX + width / 2), TileMap.worldToScreenY(pixelY + height / 2), 17);
            k += 9;
        }
    }

    static void drawPieceBoxes(Graphics2 g) {
        // Walks every layer and every slot in it, skipping free slots, and draws each enabled box
        // kind in its own colour.
        for (int layer = 0; layer < GameState.grid.getLayerCount(); layer++) {
            for (int slot = 0; slot < GameState.grid.getLength(layer); slot++) {
                if (GameState.grid.isFree(layer, slot)) {
                    continue;
                }
                if (showBodyBoxes) {
                    g.setColor(blueColor);
                    drawRect(g, GameState.grid.bodyLeft(layer, slot), GameState.grid.bodyTop(layer, slot), GameState.grid.bodyWidth(layer, slot), GameState.grid.bodyHeight(layer, slot));
                }
                if (showHurtBoxes) {
                    g.setColor(greenColor);
                    drawRect(g, GameState.grid.hurtLeft(layer, slot), GameState.grid.hurtTop(layer, slot), GameState.grid.getHurtWidth(layer, slot), GameState.grid.getHurtHeight(layer, slot));
                }
                if (showAttackBoxes) {
                    g.setColor(redColor);
                    drawRect(g, GameState.grid.attackLeft(layer, slot), GameState.grid.attackTop(layer, slot), GameState.grid.getAttackWidth(layer, slot), GameState.grid.getAttackHeight(layer, slot));
                }
                // Only the sight box is skipped here; the other box kinds for this slot are
                // already drawn.
                if (!showSightBoxes) {
                    continue;
                }
                // Sight boxes are read from TileTable rather than from the grid, and the clip is
                // reset before drawing them.
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(magentaColor);
                drawRect(g, TileTable.getSightLeft(layer, slot), TileTable.getSightTop(layer, slot), TileTable.getSightWidth(layer, slot), TileTable.getSightHeight(layer, slot));
            }

        }
    }



    /**
     * Only the corner is moved to screen space; width and height are passed through unchanged, so
     * no scaling applies.
     */
    static void drawRect(Graphics2 g, int x, int y, int width, int height) {
        g.drawRect(TileMap.worldToScreenX(x), TileMap.worldToScreenY(y), width, height);
    }

    static void drawGridNumbers(Graphics2 g) {
        // mapHeader[1] and [2] act as the cell width and height and [3] and [4] as the column and
        // row counts; the viewport offset divided by the cell size gives the first visible column
        // and row.
        int startCol = TileMap.viewport[0][3] / GameState.world.mapHeader[1];
        int startRow = TileMap.viewport[1][3] / GameState.world.mapHeader[2];
        // The negated remainder places the first cell partly off screen: with an offset of 50 and
        // cells 24 wide, startCol is 2 and offsetX is -2.
        int offsetX = -TileMap.viewport[0][3] % GameState.world.mapHeader[1];
        int offsetY = -TileMap.viewport[1][3] % GameState.world.mapHeader[2];
        int x = offsetX;
        int y = offsetY;
        for (int j = startRow; j < GameState.world.mapHeader[4]; j++) {
            for (int k = startCol; k < GameState.world.mapHeader[3]; k++) {
                if (GameState.world.tileIndex[j][k] > 0) {
                    g.setColor(0, 0, 0);
                    // An inset dark outline is drawn under a full-size white one so the cell edge
                    // stays visible on any background.
                    g.drawRect(x + 1, y + 1, GameState.world.mapHeader[1] - 2, GameState.world.mapHeader[2] - 2);
                    g.setColor(255, 255, 255);
                    g.drawRect(x, y, GameState.world.mapHeader[1], GameState.world.mapHeader[2]);
                    g.drawString(new StringBuffer().append("").append(GameState.world.tileIndex[j][k]).toString(), x + GameState.world.mapHeader[1] / 2, y + 2, 17);
                    g.setColor(0, 0, 0);
                    g.drawString(new StringBuffer().append("").append(GameState.world.tileIndex[j][k]).toString(), x + GameState.world.mapHeader[1] / 2, y + 2, 17);
                }
                // The row stops as soon as x reaches the viewport limit in viewport[0][14], or at
                // the last map column.
                if ((x += GameState.world.mapHeader[1]) >= TileMap.viewport[0][14]) {
                    break;
                }
            }
            x = offsetX;
            // x goes back to the row start; rows continue until y reaches viewport[1][14] or the
            // last map row.
            if ((y += GameState.world.mapHeader[2]) < TileMap.viewport[1][14]) {
                continue;
            }
            break;
        }
    }
}
