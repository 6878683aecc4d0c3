import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.battle.GameState;
import app.battle.OnPhone;
import app.battle.gfx.BitmapFont;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
/** The end of a level: the stage summary, the world map and the areas its nodes enter. */
public class WorldMapTest {

    static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, OK = 4, LEFT_SOFT = 12, RIGHT_SOFT = 13;

    GameFlow flow;
    Graphics screen;
    Graphics2 g = new Graphics2();

    /** A new game past the prologue, in scene 1. */
    @Before
    public void startANewGame() {
        GameCanvas.font = new BitmapFont(Font.getFont(0, 0, 8));
        Menu.init(GameCanvas.font, GameCanvas.palette);
        screen = Image.createImage(240, 320).getGraphics();
        GameCanvas.graphics = screen;
        g.renderFrame(screen, 240, 320);
        flow = new GameFlow();
        flow.init(new GameCanvas(new MainMid()));
        GameCanvas.running = true;
        frames(30);
        press(OK);
        press(OK);
        if (flow.mainView == null) {
            press(LEFT_SOFT);
        }
        frames(30);
        for (int i = 0; i < 10 && flow.loader.running; i++) {
            press(OK);
        }
        frames(30);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            flow.update();
            flow.paint(g, screen);
            flow.release();
        }
    }

    void press(int key) {
        flow.onKeyPressed(key);
        frames(8);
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
}
