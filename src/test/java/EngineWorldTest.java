/*
 * Exercises the engine itself without GameFlow: startGame starts the phone layer once, loads the
 * configuration and the scene table, and gives the grid a CollisionChecker that lets every unit
 * pass and reports no cell taken, so only the tile map stops movement. Before each test the grid
 * is emptied, view and camera set, the first scene of debug.dat loaded and the player added on
 * layer 2, the steps the game's own entry takes. The tests then read the world, the grid and
 * TileCollider's results as plain numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle.CollisionChecker;
import app.battle.GameState;
import app.battle.Phone;
import app.battle.TileCollider;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Sprite;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A new game on the shipped data: start-up, the first scene as GameScreen2 loads it, a wall and a warp. */
public class EngineWorldTest {

    /**
     * The player's layer and slot, set anew by every enterFirstScene.
     */
    static int layer;
    static int slot;

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
        // Sprite images are read under /da/, set before startGame loads the object types.
        Sprite.setBasePath("/da/");
        GameState.startGame();
        GameState.loadSceneTable();
        GameState.grid.setListener(new CollisionChecker() {
            // isPassable always true and isOccupied always false; stepUnit and placeUnit do
            // nothing, so pieces never block each other.
            public boolean isPassable(int i, int i2) { return true; }
            public boolean isOccupied(int i, int i2) { return false; }
            public void stepUnit(Graphics2 graphics2, int i, int i2) { }
            public void placeUnit(Graphics2 graphics2, int i, int i2) { }
        });
    }

    /** GameScreen2.onEnter and ShootingScreen.spawnPlayer: the view, the first scene of debug.dat, the player. */
    @Before
    public void enterFirstScene() throws Exception {
        // Empties the grid so pieces of the scene a previous test loaded are gone.
        GameState.grid.clearAll();
        GameState.world.setViewport(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameState.world.setCamera(70, GameState.screenHeight - 60, 15, 15);
        GameDrawer.loadConfig("/gd/debug.dat");
        GameState.currentScene.loadScene(GameDrawer.startSceneX, GameDrawer.startSceneY);
        GameState.playerLayer = 2;
        // The y rounds startY down to its tile's top and goes one pixel above, e.g. startY 310
        // gives 19 * 16 - 1 = 303, the player's expected y.
        GameState.playerSlot = (byte) GameState.grid.addPiece(2, GameDrawer.startX, GameDrawer.startY / 16 * 16 - 1,
                (short) GameDrawer.playerType, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0);
        layer = GameState.playerLayer;
        slot = GameState.playerSlot;
    }

    @Test
    public void startGameReadsTheConfigurationAndTheObjectTypes() {
        assertEquals(240, GameState.screenWidth);
        assertEquals(320, GameState.screenHeight);
        // Key codes -4 and 54 both map to index 3, GameDriver's RIGHT.
        assertEquals(3, GameState.findKeyIndex(-4));
        assertEquals(3, GameState.findKeyIndex(54));
        assertEquals(12, GameState.leftSoftKey);
        assertEquals(5, GameState.grid.getLayerCount());
        // Layer 4 has 24 slots.
        assertEquals(24, GameState.grid.getLength(4));
        assertEquals(31, GameState.cellCollisionFlags[0][0]); // the player stands: walls on every side, falls with no ground
    }

    @Test
    public void theFirstSceneHoldsTheMapThePiecesAndThePlayer() {
        assertEquals(0, GameState.currentScene.getSceneX());
        assertEquals(1, GameState.currentScene.getEntryCount());
        // At x 5 the tile is wall (1); at x 100 it is empty (0).
        assertEquals(1, GameState.world.getTileAt(5, 100));
        assertEquals(0, GameState.world.getTileAt(100, 100));
        assertEquals(54, GameState.grid.getTypeId(1, 0));
        assertEquals(320, GameState.grid.getX(1, 0));
        // The player stands at x 48, y 303, one pixel above the floor row.
        assertEquals(48, GameState.grid.getX(layer, slot));
        assertEquals(303, GameState.grid.getY(layer, slot));
        // After painting, the enemy at x 320, beyond the 240 px view, is not visible while slot 1
        // is.
        Graphics2 g = Graphics2.forImage(Sprite.createImage((short) 240, (short) 320));
        GameState.world.paintAll(g);
        GameState.grid.paintLayer(g, 1);
        assertTrue(GameState.grid.isVisible(1, 1));
        assertFalse(GameState.grid.isVisible(1, 0));
    }

    @Test
    public void aMapPaintsTheLayersOfEachGroup() throws Exception {
        GameState.world.loadMap("groups"); // group 1 has more layers than group 0
        GameState.world.jumpTo(0, 0);
        Image image = Image.createImage(240, 320);
        Graphics2 g = new Graphics2();
        g.renderFrame(image.getGraphics(), 240, 320);
        GameState.world.paintAll(g);
        int[] pixel = new int[1];
        // Centring 32 px in the 240 x 320 view puts the map's corner at (240 - 32) / 2 = 104 and
        // (320 - 32) / 2 = 144.
        image.getRGB(pixel, 0, 1, 104 + 24, 144 + 8, 1, 1); // the 32 x 32 map stands centred: top right tile
        assertEquals(0x806040, pixel[0] & 0xffffff);
    }

    @Test
    public void aWallStopsThePlayer() {
        // At x 200 nothing is in the way, so the full dx of 10 is kept.
        GameState.grid.setPosition(layer, slot, 200, 303);
        GameState.grid.setVelocity(layer, slot, (byte) 10, (byte) 0);
        TileCollider.resolveMove(layer, slot);
        assertEquals(10, GameState.grid.getDx(layer, slot));

        // From x 452 the body's right edge plus dx ends at 463, just before the wall, so dx is cut
        // short and dy stays 0.
        GameState.grid.setPosition(layer, slot, 452, 303);
        GameState.grid.setVelocity(layer, slot, (byte) 10, (byte) 0);
        TileCollider.resolveMove(layer, slot);
        assertEquals(463, GameState.grid.bodyRight(layer, slot) + GameState.grid.getDx(layer, slot));
        assertEquals(0, GameState.grid.getDy(layer, slot));
    }

    /** A step of 16 px or more stops where a short one does: before the wall or the floor it reaches partway. */
    @Test
    public void aLongStepStopsAtTheWallsAndTheFloor() {
        // A 20 px step from x 442 ends at 463 too: it doesn't pass through the wall tile.
        GameState.grid.setPosition(layer, slot, 442, 303);
        GameState.grid.setVelocity(layer, slot, (byte) 20, (byte) 0);
        TileCollider.resolveMove(layer, slot);
        assertEquals(463, GameState.grid.bodyRight(layer, slot) + GameState.grid.getDx(layer, slot));

        // Going left 20 px the body's left edge stops at 17, where FightTest's walk stops as well.
        GameState.grid.setPosition(layer, slot, 38, 303);
        GameState.grid.setVelocity(layer, slot, (byte) -20, (byte) 0);
        TileCollider.resolveMove(layer, slot);
        assertEquals(17, GameState.grid.bodyLeft(layer, slot) + GameState.grid.getDx(layer, slot));

        // Falling 20 px from y 290, the body's bottom stops on the floor at 303.
        GameState.grid.setPosition(layer, slot, 200, 290);
        GameState.grid.setVelocity(layer, slot, (byte) 0, (byte) 20);
        TileCollider.resolveMove(layer, slot);
        assertEquals(303, GameState.grid.bodyBottom(layer, slot) + GameState.grid.getDy(layer, slot));
    }

    @Test
    public void aWarpLeadsToTheSecondScene() throws Exception {
        GameState.grid.setPosition(layer, slot, 440, 303);
        // Entry 0 covers (440, 303); teleportToSelected then loads scene 1.
        assertEquals(0, GameState.currentScene.selectEntry(440, 303));
        GameState.currentScene.teleportToSelected();
        assertEquals(1, GameState.currentScene.getSceneX());
        // 2 << 4 = 32 is tile column 2, and (19 << 4) - 1 = 303 is one pixel above tile row 19.
        assertEquals(2 << 4, GameState.grid.getX(layer, slot));
        assertEquals((19 << 4) - 1, GameState.grid.getY(layer, slot));
        // Mode 3 is the one FightTest sees after walking right.
        assertEquals(3, GameState.grid.getMode(layer, slot));
        assertFalse(GameState.grid.isFree(layer, slot));
        // Scene 1's enemy stands at x 240.
        assertEquals(240, GameState.grid.getX(1, 0));
        assertEquals(1, GameState.world.getTileAt(12 * 16, 15 * 16));
        // Scene 1 has no entry at (32, 303), so selectEntry returns -1.
        assertEquals(-1, GameState.currentScene.selectEntry(32, 303));
    }
}
