/*
 * Plays the challenge stages of node 22 through GameDriver: start opens the world map from scene
 * 3's exit with node 22 opened and chosen, chooseTier picks a tier with the random stage pick
 * pinned, and each test steps through the briefing, the countdown and the result. GameScreen2's
 * flags and GameProgress.randomSource are static and shared between tests, so closeTheMap puts
 * them back after each one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import app.battle.GameState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The challenge stages of node 22: a tier, the briefing, the countdown, the result and its rewards. */
public class ChallengeTest extends GameDriver {

    /** A new game past the prologue, on the world map after scene 3's exit, node 22 open and chosen. */
    @Before
    public void start() throws Exception {
        // Cleared before the new game so flags from an earlier test don't carry into this one.
        GameScreen2.mapVisible = GameScreen2.summaryVisible = ShootingScreen.gameOver = false;
        startANewGame();
        finishTheScript();
        // Scene 3 is entered as a script would enter it, then 60 frames cover the transition.
        ScriptScreen.pendingId = 3;
        GameScreen2.resetScreen();
        frames(60);
        // Tile column 27, row 17: x = 440, the tile's middle, y = 17 * 16 + 15 = 287, its bottom
        // pixel, the exit; four frames let it open the map.
        GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, 27 * 16 + 8, 17 * 16 + 15);
        frames(4);
        press(RIGHT_SOFT);
        frames(40);
        GameScreen2.unitTable[22][11] = 1;
        GameScreen2.currentLevel = 22;
    }

    @After
    public void closeTheMap() {
        GameScreen2.mapVisible = GameScreen2.summaryVisible = ShootingScreen.gameOver = false;
        GameScreen2.resultVisible = GameScreen2.briefingVisible = GameScreen2.countdownActive = false;
        GameScreen2.currentLevel = 0;
        // Restores the shared generator so later tests don't keep the fixed pick.
        GameProgress.randomSource = GameProgress.random;
    }

    /** OK on node 22, down to the tier, OK: the tier's stage in column pick of tierStages is entered. */
    void chooseTier(int tier, final int pick) {
        // Only nextInt() is overridden, so it always returns pick and the stage becomes column
        // pick of the tier's row; any other Random method still gives random values.
        GameProgress.randomSource = new Random() {
            public int nextInt() {
                return pick;
            }
        };
        press(OK);
        // Each DOWN moves one tier down from tier 0.
        for (int i = 0; i < tier; i++) {
            press(DOWN);
        }
        press(OK);
        frames(60);
    }

    int timeLeft() {
        // Total seconds left, e.g. 4 minutes 30 seconds gives 270.
        return GameScreen2.minutesLeft * 60 + GameScreen2.secondsLeft;
    }

    /** Sets the countdown to its last seconds and lets it run out. */
    void runOut() {
        // One second left; the next test shows a second takes 16 frames, so 40 frames are enough
        // for the countdown to end.
        GameScreen2.minutesLeft = 0;
        GameScreen2.secondsLeft = 1;
        frames(40);
    }

    @Test
    public void aTierEntersItsStageWhoseBriefingOkClosesAndWhoseResultKeyPaysAndOpensTheMap() {
        // Tier 1 with pick 5 gives stage 16, scene 53.
        chooseTier(1, 5);
        assertEquals(16, GameScreen2.stageIndex);
        assertEquals(53, GameState.currentScene.getSceneX());
        assertEquals(12, GameScreen2.unit54Level); // scene 53's level for tier 1, not its table row's 7
        assertEquals(320, GameState.grid.getX(GameState.playerLayer, GameState.playerSlot));
        assertTrue(GameScreen2.briefingVisible);
        press(OK);
        assertFalse(GameScreen2.briefingVisible);
        assertTrue(GameScreen2.countdownActive);
        // This stage's limit is 4 minutes.
        assertEquals(4, GameScreen2.minutesLeft);
        int time = timeLeft();
        // Sixteen frames take one second off.
        frames(16);
        assertEquals(time - 1, timeLeft());
        runOut();
        assertTrue(GameScreen2.resultVisible);
        assertFalse(GameScreen2.stageFailed);
        // selectedIndex holds the gold; item 7 is the potion the reward adds.
        int gold = ShootingScreen.selectedIndex, potions = GameScreen2.bag.getCount(7);
        press(OK);
        assertFalse(GameScreen2.resultVisible);
        // OK on a won result pays 4500 gold and 5 of item 7, then opens the map.
        assertEquals(gold + 4500, ShootingScreen.selectedIndex);
        assertEquals(potions + 5, GameScreen2.bag.getCount(7));
        assertTrue(GameScreen2.mapVisible);
    }

    @Test
    public void theCountdownsEndFailsAStageWithATimeLimitAndTheFailurePaysNothing() {
        // Tier 0 with pick 1 gives scene 49.
        chooseTier(0, 1);
        assertEquals(49, GameState.currentScene.getSceneX());
        press(OK);
        // A limit of 5 minutes, 300 seconds; the delta of 1 allows for a second already gone.
        assertEquals(5 * 60, timeLeft(), 1);
        runOut();
        assertTrue(GameScreen2.resultVisible);
        // Running out of time here fails the stage.
        assertTrue(GameScreen2.stageFailed);
        int gold = ShootingScreen.selectedIndex, items = GameScreen2.bag.getCount(7);
        press(OK);
        assertEquals(gold, ShootingScreen.selectedIndex);
        assertEquals(items, GameScreen2.bag.getCount(7));
        assertTrue(GameScreen2.mapVisible);
    }

    @Test
    public void theMechanismStageIsWonWhenTheActionKeyHasStartedFiveMechanisms() {
        // Tier 0 with pick 4 gives scene 52, the mechanism stage.
        chooseTier(0, 4);
        assertEquals(52, GameState.currentScene.getSceneX());
        press(OK);
        int started = 0;
        // Scans layer 1 for taken slots whose type is MECHANISM.
        for (int i = 0; i < GameState.grid.getLength(1); i++) {
            if (!GameState.grid.isFree(1, i) && GameState.grid.getTypeId(1, i) == GameProgress.MECHANISM) {
                // No result while any mechanism is still to be started.
                assertFalse(GameScreen2.resultVisible);
                // The player stands on the mechanism; 60 frames let him settle there before key
                // index 5 acts.
                GameState.grid.setPosition(GameState.playerLayer, GameState.playerSlot, GameState.grid.getX(1, i), GameState.grid.getY(1, i));
                frames(60);
                press(5);
                // Column 21 of the mechanism's unitStats turns to 1 once it is started.
                assertEquals(1, GameScreen2.unitStats[i][21]);
                started++;
            }
        }
        assertEquals(5, started);
        frames(2);
        assertTrue(GameScreen2.resultVisible);
        assertFalse(GameScreen2.stageFailed);
    }

    @Test
    public void aStageWithNoEnemyLeftIsWon() {
        // Tier 0 with pick 0 gives scene 48.
        chooseTier(0, 0);
        assertEquals(48, GameState.currentScene.getSceneX());
        press(OK);
        assertFalse(GameScreen2.resultVisible);
        for (int i = 0; i < GameState.grid.getLength(1); i++) {
            // Freeing every layer-1 slot removes all enemies; two frames later the stage counts as
            // won.
            GameState.grid.setFree(1, i, true);
        }
        frames(2);
        assertTrue(GameScreen2.resultVisible);
        assertFalse(GameScreen2.stageFailed);
    }
}
