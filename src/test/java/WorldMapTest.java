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
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, tileX * 16 + 8, tileY * 16 + 15);
        frames(4);
    }

    /** Enters scene id as the map does, and waits for its transition. */
    void enter(int id) {
        ScriptScreen.pendingId = (byte) id;
        GameScreen2.resetScreen();
        frames(60);
        assertEquals(id, GameState.currentScene.getSceneId());
    }

    @Test
    public void theSummaryAddsCoinsGemsAndBonusToGoldAndASoftKeyOpensTheMap() {
        enter(3);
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
        assertEquals(1, GameScreen2.unitTable[1][11]);
        frames(60);
        assertFalse("the tip ticker runs while the player still stands on the exit", GameCanvas.pool.isEmpty());
    }

    @Test
    public void theMapsCursorStopsAtClosedNodesAndOkTwiceEntersTheNodesScene() {
        enter(3);
        standOn(27, 17);
        press(LEFT_SOFT);
        frames(40);
        press(UP);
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
        assertEquals(4, GameState.currentScene.getSceneId());
        assertEquals(32, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
    }

    @Test
    public void aHiddenAreasExitOpensTheMapWithoutASummary() {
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
