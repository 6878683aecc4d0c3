/*
 * Starts a new game and drives GameFlow and GameScreen2 with key presses and frames. The tests
 * check the first scene, the opening script, questions, warps, the action key, quick slots and
 * pausing. Game state sits in statics such as GameState.grid, ShootingScreen and GameProgress,
 * which the assertions read directly. Most tests first call finishTheScript to free the player
 * from the opening script.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.battle.GameState;

import org.junit.Before;
import org.junit.Test;

/** A new game, driven frame by frame as GameCanvas drives GameFlow and GameScreen2. */
public class PlayTest extends GameDriver {

    @Before
    public void start() throws Exception {
        startANewGame();
        assertNotNull(flow.mainView);
    }

    @Test
    public void aNewGameLoadsTheFirstSceneWithThePlayer() {
        // The first scene, the player's type and its x all come from GameDrawer's start values.
        assertEquals(GameDrawer.startSceneX, GameState.currentScene.getSceneX());
        assertEquals(GameDrawer.playerType, GameState.grid.getTypeId(GameState.playerLayer, GameState.playerSlot));
        assertEquals(GameDrawer.startX, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
    }

    @Test
    public void theOpeningScriptHoldsThePlayerUntilOkHasShownEveryLine() {
        assertTrue(ShootingScreen.locked);
        assertTrue(flow.scriptPlayer.running);
        // At most ten OKs, so a script that never ends fails the assertion rather than hanging.
        for (int i = 0; i < 10 && flow.scriptPlayer.running; i++) {
            press(OK);
        }
        assertFalse(flow.scriptPlayer.running);
        assertTrue(ScriptScreen.bannerOpen); // =chapter 1: the OK that ended the script leaves the banner up
        // The player stays locked for some frames after the script ends, then is freed in scene 1.
        frames(30);
        assertFalse(ShootingScreen.locked);
        assertEquals(1, GameState.currentScene.getSceneX());
    }

    /** OK on the line before a question opens it and leaves it to the next keys: down and OK answer 否. */
    @Test
    public void aQuestionWaitsForTheKeysAfterTheOkThatOpensIt() {
        // The first OK opens the question. DOWN then OK picks the second answer, so menuConfirmed
        // stays false and the script moves on to index 2.
        flow.scriptPlayer.play(0, "ask", "ask");
        press(OK);
        assertTrue(ScriptScreen.menuOpen);
        press(DOWN);
        press(OK);
        assertFalse(ScriptScreen.menuConfirmed);
        assertEquals(2, flow.scriptPlayer.currentIndex);
    }

    @Test
    public void walkingIntoAWarpLoadsTheTargetSceneAndPlacesThePlayerAtItsTarget() {
        finishTheScript();
        int scene = GameState.currentScene.getSceneX();
        // Placing the player at (440, 303) puts it on the scene's warp. Within 60 frames the next
        // scene loads with the player at x 32, the same y and mode 3.
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, 440, 303);
        frames(60);
        assertEquals(scene + 1, GameState.currentScene.getSceneX());
        assertEquals(32, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
        assertEquals(303, GameState.grid.getY(GameState.playerLayer, GameState.playerSlot));
        assertEquals(3, GameState.grid.getMode(GameState.playerLayer, GameState.playerSlot));
    }

    /** Issue 17: the action key ('0') at scene 1's investigation point shows its line of gnts.str; '0' again closes it. */
    @Test
    public void theActionKeyAtTheInvestigationPointShowsItsTextUntilPressedAgain() {
        finishTheScript();
        // The first press, away from the point, shows nothing.
        press(5);
        assertFalse(GameScreen2.titleCardVisible);
        // Standing on the position of layer 0 slot 0 puts the player on the point. There the key
        // shows the card, selects a slot whose code is 3 and sets cbPending; the next press clears
        // all three and leaves the player unlocked.
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, GameState.grid.getX(0, 0), GameState.grid.getY(0, 0));
        frames(2);
        press(5);
        assertTrue(GameScreen2.titleCardVisible);
        assertEquals(3, GameState.grid.getCode(0, GameProgress.selectedSlot));
        assertTrue(GameProgress.cbPending);
        press(5);
        assertFalse(GameScreen2.titleCardVisible);
        assertFalse(ShootingScreen.locked);
        assertFalse(GameProgress.cbPending);
    }

    @Test
    public void theQuickSlotsRestoreHpAndMpAndWarnWhenTheBarIsFull() {
        finishTheScript();
        int potions = GameScreen2.bag.getCount(0);
        // Quick slot 0 holds item 0 and slot 1 holds item 3; STAR uses slot 0 and HASH uses slot
        // 1.
        GameScreen2.quickItems[0] = 0;
        GameScreen2.quickItems[1] = 3;
        ShootingScreen.energy = 10;
        press(STAR);
        assertTrue(ShootingScreen.energy > 10);
        assertEquals(potions - 1, GameScreen2.bag.getCount(0));
        // At full energy, STAR uses no potion and sets scrollingMessage to 40 instead.
        ShootingScreen.energy = ShootingScreen.energyCap;
        press(STAR);
        assertEquals(potions - 1, GameScreen2.bag.getCount(0));
        assertEquals(40, GameScreen2.scrollingMessage);
        ShootingScreen.ammo = 0;
        press(HASH);
        assertTrue(ShootingScreen.ammo > 0);
    }

    @Test
    public void hidingPausesThePlayUntilShownAgainAndAKeyIsPressed() {
        int line = flow.scriptPlayer.currentIndex;
        // While paused, OK does not advance the script. After resuming, the first OK only wakes
        // the game and the second moves one line on.
        flow.pauseGame();
        press(OK);
        assertEquals(line, flow.scriptPlayer.currentIndex);
        flow.resumeGame();
        press(OK);
        press(OK);
        assertEquals(line + 1, flow.scriptPlayer.currentIndex);
    }
}
