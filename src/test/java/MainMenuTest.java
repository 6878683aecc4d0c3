import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.battle.OnPhone;
import app.battle.gfx.BitmapFont;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Menu;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
/** The start and the main menu, driven frame by frame as GameCanvas drives them, keys as the game's indexes. */
public class MainMenuTest {

    static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, OK = 4, LEFT_SOFT = 12, RIGHT_SOFT = 13;

    static MainMid midlet;
    GameFlow flow;
    Graphics screen;
    Graphics2 g = new Graphics2();

    @BeforeClass
    public static void startPhone() throws Exception {
        midlet = new MainMid();
    }

    /** GameCanvas.run once the logo is done, in a fresh start: GameFlow on the shipped data, up to the title. */
    @Before
    public void openTheTitle() throws Exception {
        Field firstRun = MainMenuScreen.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(null, Boolean.TRUE);
        GameCanvas.font = new BitmapFont(Font.getFont(0, 0, 8));
        Menu.init(GameCanvas.font, GameCanvas.palette);
        screen = Image.createImage(240, 320).getGraphics();
        GameCanvas.graphics = screen;
        g.renderFrame(screen, 240, 320);
        GameCanvas canvas = new GameCanvas(midlet);
        flow = new GameFlow();
        flow.init(canvas);
        GameCanvas.running = true;
        frames(30);
        assertNotNull(flow.subScreen);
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

    /** The entry in the centre of the three shown: the one left of the right one. */
    int centre() {
        return (flow.subScreen.rightIndex + 6) % 7;
    }

    /** Turns the menu until the given entry is in the centre, and runs it. */
    void run(int entry) {
        while (flow.subScreen.menuIndexes[centre()] != entry) {
            press(RIGHT);
        }
        press(OK);
    }

    @Test
    public void theLogoAsksForSoundAndEitherSoftKeyAnswersIt() {
        ShowLogo logo = new ShowLogo(240, 320, -1, true, true);
        for (int i = 0; i < 20; i++) {
            logo.paint(screen);
        }
        assertTrue(logo.ready);
        assertFalse(logo.handleKey(RIGHT_SOFT, LEFT_SOFT, RIGHT_SOFT, 18, OK));
        assertEquals(1, logo.state);
        for (int i = 0; i < 200 && !logo.animDone; i++) {
            logo.paint(screen);
        }
        assertTrue(logo.animDone);
        ShowLogo again = new ShowLogo(240, 320, -1, true, true);
        for (int i = 0; i < 20; i++) {
            again.paint(screen);
        }
        assertTrue(again.handleKey(LEFT_SOFT, LEFT_SOFT, RIGHT_SOFT, 18, OK));
    }

    @Test
    public void anyKeyOpensTheMenuFromTheTitle() {
        int centre = centre();
        press(RIGHT);
        assertEquals(centre, centre());
        press(RIGHT);
        assertEquals((centre + 1) % 7, centre());
    }

    @Test
    public void leftAndRightTurnTheMenuAndOkRunsTheCentredEntry() {
        press(OK);
        int centre = centre();
        press(RIGHT);
        assertEquals((centre + 1) % 7, centre());
        press(LEFT);
        press(LEFT);
        assertEquals((centre + 6) % 7, centre());
        run(3);
        assertTrue(GameCanvas.pool.getPages() > 1);
    }

    @Test
    public void helpPagesTurnAndTheRightSoftKeyGoesBack() {
        press(OK);
        run(3);
        assertEquals(1, GameCanvas.pool.getPage());
        press(DOWN);
        assertEquals(2, GameCanvas.pool.getPage());
        press(UP);
        assertEquals(1, GameCanvas.pool.getPage());
        press(RIGHT_SOFT);
        press(RIGHT);
        assertEquals(4, flow.subScreen.menuIndexes[centre()]);
    }

    @Test
    public void settingsTurnTheMusicOnAndOff() {
        MidiPlayer.musicEnabled = true;
        press(OK);
        run(4);
        press(LEFT_SOFT);
        assertFalse(MidiPlayer.musicEnabled);
        press(LEFT_SOFT);
        assertTrue(MidiPlayer.musicEnabled);
    }

    @Test
    public void aboutShowsThePagedAboutText() {
        press(OK);
        run(5);
        assertFalse(GameData.cache.isEmpty());
        assertTrue(MainMenuScreen.aboutLine.startsWith("游戏名称：#r残月舞救赎")); // the SMS build's, from /sms.dat
        press(RIGHT_SOFT);
        assertTrue(GameData.cache.isEmpty());
    }

    @Test
    public void visitingTheChannelAsksFirstThenEndsTheGame() {
        press(OK);
        run(2);
        press(RIGHT_SOFT);
        assertTrue(GameCanvas.running);
        press(OK);
        press(LEFT_SOFT);
        assertFalse(GameCanvas.running);
    }

    @Test
    public void exitAsksThenShowsTheChannelPageThenQuits() {
        press(OK);
        run(6);
        press(RIGHT_SOFT);
        assertEquals(1, ShowLogo.exitPhase);
        assertTrue(GameCanvas.running);
        press(RIGHT_SOFT);
        assertFalse(GameCanvas.running);
        ShowLogo.exitPhase = 0;
    }

    @Test
    public void hidingPausesUntilShownAgainAndAKeyIsPressed() {
        press(OK);
        int centre = centre();
        flow.pauseGame();
        press(RIGHT);
        assertEquals(centre, centre());
        flow.resumeGame();
        press(OK);
        press(RIGHT);
        assertEquals((centre + 1) % 7, centre());
    }
}
