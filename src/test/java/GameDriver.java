import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.battle.OnPhone;
import app.battle.gfx.BitmapFont;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Menu;

import org.junit.runner.RunWith;

/**
 * Drives the MIDlet as GameCanvas does once the logo is done: GameFlow on the shipped data, frame by
 * frame (update, paint, release), keys as the game's indexes.
 */
@RunWith(OnPhone.class)
public abstract class GameDriver {

    /**
     * The game's own key indexes, as GameFlow's key callbacks take them.
     */
    static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, OK = 4, STAR = 10, HASH = 11, LEFT_SOFT = 12, RIGHT_SOFT = 13;

    GameFlow flow;
    Graphics screen;
    Graphics2 g = new Graphics2();

    /** A fresh start of the MIDlet, up to the title. */
    void openTheTitle() throws Exception {
        // firstRun is private and static; setting it to TRUE makes every test start as a first
        // run, whatever earlier tests left behind.
        Field firstRun = MainMenuScreen.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(null, Boolean.TRUE);
        GameCanvas.font = new BitmapFont(Font.getFont(0, 0, 8));
        Menu.init(GameCanvas.font, GameCanvas.palette);
        screen = Image.createImage(240, 320).getGraphics();
        GameCanvas.graphics = screen;
        g.renderFrame(screen, 240, 320);
        flow = new GameFlow();
        flow.init(new GameCanvas(new MainMid()));
        GameCanvas.running = true;
        frames(30);
    }

    /** From the title, 'new game', the centred entry of the menu; a save on the phone asks first. */
    void startANewGame() throws Exception {
        openTheTitle();
        press(OK);
        press(OK);
        // A save on the phone opens a question before the game, and mainView stays null until the
        // left soft key answers it.
        if (flow.mainView == null) {
            press(LEFT_SOFT);
        }
        frames(30);
    }

    /** OK through the script that runs, until it ends. */
    void finishTheScript() {
        // At most 20 presses, so a script that never ends fails the asserts that follow instead of
        // hanging.
        for (int i = 0; i < 20 && flow.scriptPlayer.running; i++) {
            press(OK);
        }
        frames(30);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame runs update, paint and endFrame in that order, as GameCanvas does.
            flow.update();
            flow.paint(g, screen);
            flow.endFrame();
        }
    }

    void press(int key) {
        flow.onKeyPressed(key);
        // No release is sent. The 8 frames let the key's effect and any short transition finish
        // before the caller asserts.
        frames(8);
    }
}
