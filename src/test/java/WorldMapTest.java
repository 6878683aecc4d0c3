import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battle.GameState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The end of a level: the stage summary, the world map and the areas its nodes enter; game over. */
public class WorldMapTest extends GameDriver {

    /** A new game past the prologue, in scene 1. */
    @Before
    public void start() throws Exception {
        // These are statics that an earlier test or class may have left set, so they are cleared
        // before the new game.
        GameScreen2.mapVisible = GameScreen2.summaryVisible = ShootingScreen.gameOver = false;
        startANewGame();
        finishTheScript();
    }

    /** The map and summary are GameScreen2's statics: the next test's new game starts without them. */
    @After
    public void closeTheMap() {
        GameScreen2.mapVisible = GameScreen2.summaryVisible = ShootingScreen.gameOver = false;
        GameScreen2.currentLevel = 0;
    }

    /** Puts the player on tile (x, y) of the scene, where an exit entry lies. */
    void standOn(int tileX, int tileY) {
        // Tiles are 16 px. x is the tile's centre and y its bottom pixel: tile (27, 17) gives
        // (440, 287).
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, tileX * 16 + 8, tileY * 16 + 15);
        frames(4);
    }

    /** Enters scene id as the map does, and waits for its transition. */
    void enter(int id) {
        // The scene id is cast to a byte: ids above 127 would turn negative.
        ScriptScreen.pendingId = (byte) id;
        GameScreen2.resetScreen();
        frames(60);
        assertEquals(id, GameState.currentScene.getSceneX());
    }

    @Test
    public void theSummaryAddsCoinsGemsAndBonusToGoldAndASoftKeyOpensTheMap() {
        enter(3);
        // Coins pay 20 each, gems 10 and the bonus 1: 2*20 + 3*10 + 5 = 75.
        GameProgress.coins = 2;
        GameProgress.gems = 3;
        GameScreen2.bonusScore = 5;
        int gold = ShootingScreen.selectedIndex;
        standOn(27, 17);
        assertTrue(GameScreen2.summaryVisible);
        press(RIGHT_SOFT);
        assertFalse(GameScreen2.summaryVisible);
        assertEquals(gold + 2 * 20 + 3 * 10 + 5, ShootingScreen.selectedIndex);
        assertTrue(GameScreen2.mapVisible);
        // Column 11 marks a node as open on the map.
        assertEquals(1, GameScreen2.unitTable[1][11]);
        frames(60);
        assertFalse("the tip ticker runs while the player still stands on the exit", GameCanvas.textPanel.isEmpty());
    }

    @Test
    public void theMapsCursorStopsAtClosedNodesAndOkTwiceEntersTheNodesScene() {
        enter(3);
        standOn(27, 17);
        press(LEFT_SOFT);
        frames(40);
        press(UP);
        // UP from node 1 goes to node 0; later, a move toward a closed node leaves the cursor on
        // node 1.
        assertEquals(0, GameScreen2.currentLevel);
        press(DOWN);
        assertEquals(1, GameScreen2.currentLevel);
        press(DOWN);
        press(RIGHT);
        assertEquals(1, GameScreen2.currentLevel);
        press(OK);
        press(OK);
        frames(60);
        assertFalse(GameScreen2.mapVisible);
        assertEquals(4, GameState.currentScene.getSceneX());
        assertEquals(32, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
    }

    /** Puts the player on the last row of the scene's warp entry i (tile x, y, w, h, ... in its 9-byte record). */
    void standOnEntry(int i) {
        // Entry i starts at byte i * 9; bytes 1 and 3 are its top row and height, so y + h - 1 is
        // its last row.
        standOn(GameState.currentScene.getEntry(i * 9), GameState.currentScene.getEntry(i * 9 + 1) + GameState.currentScene.getEntry(i * 9 + 3) - 1);
    }

    /** Stands on the layer-1 piece in slot and presses the action key ('0'), as on a seal. */
    void openTheSeal(int slot) {
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, GameState.grid.getX(1, slot), GameState.grid.getY(1, slot));
        frames(2);
        press(5);
    }

    /**
     * Issues 16 and 33: from the map, node 1 and each later node enter their scene on a floor where unitTable puts
     * the player; its exits lead through the scenes of its chain (scene 37's first entry to the seals of scene 41 and
     * back) to the level's end, and the map opens the nodes openWorldMap names, up to node 23 (the last fight).
     */
    @Test
    public void everyLaterNodesScenesLeadFromTheMapToTheEndOfItsLevel() {
        // Each chain lists the node, the scene it enters, then the scenes reached through entry 0
        // in turn. Scene 37 appears twice because the way back from 41 leads through it again.
        int[][] chains = {{1, 4, 3}, {5, 14, 16}, {6, 17, 18, 46}, {7, 8}, {8, 23, 25}, {9, 26, 28}, {12, 21}, {15, 30, 33},
                {16, 54}, {17, 36, 37, 41, 37}, {18, 55}, {20, 42}};
        enter(3);
        standOn(27, 17);
        press(RIGHT_SOFT);
        for (int[] chain : chains) {
            int node = chain[0];
            frames(40);
            // Sets the cursor directly instead of walking it across the map.
            GameScreen2.currentLevel = (byte) node;
            press(OK);
            press(OK);
            frames(60);
            assertEquals(chain[1], GameState.currentScene.getSceneX());
            finishTheScript();
            int y = GameState.grid.getY(GameState.playerLayer, GameState.playerSlot);
            // The player must start within 40 px of the node's y in column 7, stand on a floor's
            // top (y % 16 == 15) and not fall during the next 30 frames.
            assertTrue("node " + node + " y " + y, Math.abs(y - GameScreen2.unitTable[node][7]) < 40);
            assertEquals("on the floor's top, node " + node, 15, y % 16);
            frames(30);
            assertEquals(y, GameState.grid.getY(GameState.playerLayer, GameState.playerSlot));
            for (int i = 2; i < chain.length; i++) {
                standOnEntry(0);
                frames(60);
                assertEquals(chain[i], GameState.currentScene.getSceneX());
                finishTheScript();
                // Scenes 18 and 41 each hold a seal, in slots 1 and 0; its script keeps the
                // callback pending until it ends.
                if (chain[i] == 18 || chain[i] == 41) {
                    openTheSeal(chain[i] == 18 ? 1 : 0);
                    assertEquals(chain[i] == 18 ? "Lockscene0" : "Lockscene7", flow.scriptPlayer.entry);
                    assertTrue(flow.scriptPlayer.running && GameProgress.cbPending);
                    finishTheScript();
                    assertFalse(GameProgress.cbPending);
                }
            }
            // Node 20's boss stands 20 px away facing the player; at 1 HP one attack ends the
            // fight and starts its script.
            if (node == 20) {
                GameState.grid.setPosition(1, 0, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot) + 20, y);
                GameState.grid.setMode(1, 0, (byte) 2);
                BattleData.bossHp = 1;
                press(OK);
                frames(20);
                assertEquals("Gut_13_0", flow.scriptPlayer.entry);
                finishTheScript();
            }
            // The exit to use is entry 3 in scene 33, entry 8 in scene 37 and entry 0 elsewhere.
            standOnEntry(chain[chain.length - 1] == 33 ? 3 : chain[chain.length - 1] == 37 ? 8 : 0);
            // Only some exits show a summary before the map.
            if (GameScreen2.summaryVisible) {
                press(RIGHT_SOFT);
            }
            assertTrue("node " + node, GameScreen2.mapVisible);
            // Column 8 marks the node's level as done.
            assertEquals(1, GameScreen2.unitTable[node][8]);
        }
        frames(40);
        GameScreen2.currentLevel = 21; // scene 53: the stage is won when its time runs out
        press(OK);
        press(OK);
        frames(60);
        press(OK);
        // With one second left, the 40 frames run the clock out.
        GameScreen2.minutesLeft = 0;
        GameScreen2.secondsLeft = 1;
        frames(40);
        press(OK);
        for (int node : new int[] {2, 3, 6, 7, 8, 9, 10, 11, 16, 17, 18, 19, 21, 22, 23}) {
            assertEquals("node " + node, 1, GameScreen2.unitTable[node][11]);
        }
        frames(40);
        GameScreen2.currentLevel = 23;
        press(OK);
        press(OK);
        frames(60);
        assertEquals(43, GameState.currentScene.getSceneX());
        GameScreen2.bonusStage = false; // the last fight shuts the exits until its boss falls, even for a new game
    }

    @Test
    public void aHiddenAreasExitOpensTheMapWithoutASummary() {
        // Node 2 is the one the map marks as done after the exit of area 7.
        GameScreen2.currentLevel = 2;
        enter(7);
        standOn(27, 15);
        assertFalse(GameScreen2.summaryVisible);
        assertTrue(GameScreen2.mapVisible);
        assertEquals(1, GameScreen2.unitTable[2][8]);
    }

    @Test
    public void atNoHpTheConfirmBoxGoesBackToTheMainMenu() {
        enter(4);
        ShootingScreen.energy = 0;
        frames(4);
        assertTrue(ShootingScreen.gameOver);
        press(DOWN);
        // Row 1 of the box goes back to the main menu; row 0, chosen with UP in the next test,
        // continues from the save with HP refilled.
        assertEquals(1, ShootingScreen.selector);
        press(LEFT_SOFT);
        frames(60);
        assertFalse(ShootingScreen.gameOver);
        assertEquals(null, flow.mainView);
    }

    @Test
    public void atNoHpTheConfirmBoxContinuesFromTheSave() {
        enter(4);
        ShootingScreen.energy = 0;
        frames(4);
        press(UP);
        press(LEFT_SOFT);
        frames(60);
        assertFalse(ShootingScreen.gameOver);
        assertTrue(flow.mainView != null);
        assertTrue(ShootingScreen.energy > 0);
    }
}
