/*
 * Drives the title, the main menu and its entries frame by frame through GameDriver's press,
 * checking what each entry opens and how keys turn the menu. The @Before opens the title, so every
 * test starts one key away from the menu. centre() derives the centred entry from the menu's
 * rightIndex, and run() turns the menu until a wanted entry sits there. Settings and exit state
 * live in statics such as MidiPlayer.musicEnabled and ShowLogo.exitPhase, which a test sets or
 * resets itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The start and the main menu, driven frame by frame as GameCanvas drives them. */
public class MainMenuTest extends GameDriver {

    @Before
    public void start() throws Exception {
        openTheTitle();
        assertNotNull(flow.mainMenu);
    }

    /** The entry in the centre of the three shown: the one left of the right one. */
    int centre() {
        // Adding 6 and taking the remainder steps one place left round seven slots without going
        // negative: rightIndex 0 gives 6, rightIndex 3 gives 2.
        return (flow.mainMenu.rightIndex + 6) % 7;
    }

    /** Turns the menu until the given entry is in the centre, and runs it. */
    void run(int entry) {
        // Loops without end if entry is not among menuIndexes, so callers pass only entries the
        // menu holds.
        while (flow.mainMenu.menuIndexes[centre()] != entry) {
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
        // The first argument is the key pressed. The right soft key answers without ending the
        // logo (false) and moves it to state 1, after which painting finishes the animation within
        // 200 frames.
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
        // The left soft key answers too, and returns true at once.
        assertTrue(again.handleKey(LEFT_SOFT, LEFT_SOFT, RIGHT_SOFT, 18, OK));
    }

    @Test
    public void anyKeyOpensTheMenuFromTheTitle() {
        int centre = centre();
        // The first key only leaves the title, so the centre stays put; the second key turns the
        // menu one place.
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
        assertTrue(GameCanvas.textPanel.getPages() > 1);
    }

    @Test
    public void helpPagesTurnAndTheRightSoftKeyGoesBack() {
        press(OK);
        run(3);
        assertEquals(1, GameCanvas.textPanel.getPage());
        press(DOWN);
        assertEquals(2, GameCanvas.textPanel.getPage());
        press(UP);
        assertEquals(1, GameCanvas.textPanel.getPage());
        // Replacing the help text with an empty row still counts one page, not zero.
        GameCanvas.textPanel.setText(new short[0], 200, 265, false, 0); // an empty row of a table: one empty page
        assertEquals(1, GameCanvas.textPanel.getPages());
        press(RIGHT_SOFT);
        press(RIGHT);
        // RIGHT_SOFT returns to the menu with entry 3 still centred, so one RIGHT centres entry 4.
        assertEquals(4, flow.mainMenu.menuIndexes[centre()]);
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
        // exitPhase is static and would otherwise carry into the next test's exit prompt.
        ShowLogo.exitPhase = 0;
    }

    @Test
    public void hidingPausesUntilShownAgainAndAKeyIsPressed() {
        press(OK);
        int centre = centre();
        flow.pauseGame();
        // While paused, the key is dropped and the menu does not turn.
        press(RIGHT);
        assertEquals(centre, centre());
        flow.resumeGame();
        // After resuming, the first key only wakes the menu; the next RIGHT turns it.
        press(OK);
        press(RIGHT);
        assertEquals((centre + 1) % 7, centre());
    }
}
