import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
/** A new game, driven frame by frame as GameCanvas drives GameFlow and GameScreen2. */
public class PlayTest {

    static final int OK = 4, LEFT_SOFT = 12, STAR = 10, HASH = 11;

    GameFlow flow;
    Graphics screen;
    Graphics2 g = new Graphics2();

    /** From the title: 'new game' is the centred entry of the menu; a save on the phone asks first. */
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
        assertNotNull(flow.mainView);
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

    @Test
    public void aNewGameLoadsTheFirstSceneWithThePlayer() {
        assertEquals(GameDrawer.marginY, GameState.currentScene.getSceneId());
        assertEquals(GameDrawer.marginX, GameState.grid.getTypeId(GameState.playerLayer, GameState.playerSlot));
        assertEquals(GameDrawer.viewWidth, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
    }

    @Test
    public void theOpeningScriptHoldsThePlayerUntilOkHasShownEveryLine() {
        assertTrue(ShootingScreen.locked);
        assertTrue(flow.loader.running);
        for (int i = 0; i < 10 && flow.loader.running; i++) {
            press(OK);
        }
        assertFalse(flow.loader.running);
        frames(30);
        assertFalse(ShootingScreen.locked);
        assertEquals(1, GameState.currentScene.getSceneId());
    }

    @Test
    public void walkingIntoAWarpLoadsTheTargetSceneAndPlacesThePlayerAtItsTarget() {
        while (flow.loader.running) {
            press(OK);
        }
        frames(30);
        int scene = GameState.currentScene.getSceneId();
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, 440, 303);
        frames(60);
        assertEquals(scene + 1, GameState.currentScene.getSceneId());
        assertEquals(32, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
        assertEquals(303, GameState.grid.getY(GameState.playerLayer, GameState.playerSlot));
        assertEquals(3, GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));
    }

    @Test
    public void theQuickSlotsRestoreHpAndMpAndWarnWhenTheBarIsFull() {
        while (flow.loader.running) {
            press(OK);
        }
        frames(30);
        int potions = GameScreen2.soundPlayer.getCount(0);
        GameScreen2.quickItems[0] = 0;
        GameScreen2.quickItems[1] = 3;
        ShootingScreen.energy = 10;
        press(STAR);
        assertTrue(ShootingScreen.energy > 10);
        assertEquals(potions - 1, GameScreen2.soundPlayer.getCount(0));
        ShootingScreen.energy = ShootingScreen.energyCap;
        press(STAR);
        assertEquals(potions - 1, GameScreen2.soundPlayer.getCount(0));
        assertEquals(40, GameScreen2.charState);
        ShootingScreen.ammo = 0;
        press(HASH);
        assertTrue(ShootingScreen.ammo > 0);
    }

    @Test
    public void hidingPausesThePlayUntilShownAgainAndAKeyIsPressed() {
        int line = flow.loader.currentIndex;
        flow.pauseGame();
        press(OK);
        assertEquals(line, flow.loader.currentIndex);
        flow.resumeGame();
        press(OK);
        press(OK);
        assertEquals(line + 1, flow.loader.currentIndex);
    }
}
