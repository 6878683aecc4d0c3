import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import app.battle.GameState;

import org.junit.Before;
import org.junit.Test;

/** Walking and fighting in a new game (issues 8 and 9), and the enemy's AI run by GameProgress's callbacks (issue 5). */
public class FightTest extends GameDriver {

    /**
     * The player's layer and slot, read once after the script; x() and enemyAt() follow this piece
     * wherever it moves.
     */
    int layer, slot;

    /** A new game from the title, past the opening script; the first enemy of the scene is on layer 1, slot 0. */
    @Before
    public void play() throws Exception {
        startANewGame();
        finishTheScript();
        layer = GameState.playerLayer;
        slot = GameState.playerSlot;
    }

    /** Holds a key for some frames, as GameCanvas reports it (pressed, held each frame, let go). */
    void hold(int key, int count) {
        // The order is pressed, then held once per frame, then released, with one frame after
        // each, so hold(key, 10) runs 12 frames.
        flow.onKeyPressed(key);
        frames(1);
        for (int i = 0; i < count; i++) {
            flow.onKeyHeld(key);
            frames(1);
        }
        flow.onKeyReleased(key);
        frames(1);
    }

    int x() {
        return GameState.grid.getX(layer, slot);
    }

    /** Puts the enemy (layer 1, slot 0) dx from the player, facing it, standing. */
    void enemyAt(int dx) {
        // The enemy goes on the player's row, so only dx separates them.
        GameState.grid.setPosition(1, 0, x() + dx, GameState.grid.getY(layer, slot));
        // Mode 3 is what walking right gives the player, and mode 2 what walking left gives (see
        // the walk test). An enemy to the right therefore gets mode 2 and faces left, toward the
        // player.
        GameState.grid.setMode(1, 0, (byte) (dx > 0 ? 2 : 3));
    }

    @Test
    public void theArrowsWalkThePlayerWithItsFacingAndAWallStopsIt() {
        // Frees the enemy's slot so that no enemy blocks or hits the walk.
        GameState.grid.setFree(1, 0, true);
        int start = x();
        hold(RIGHT, 10);
        assertEquals(start + 33, x()); // 3 px a frame (hero.act), from the frame it is pressed to the one it is let go
        assertEquals(3, GameState.grid.getMode(layer, slot));
        assertEquals(0, GameState.grid.getDirection(layer, slot));
        hold(LEFT, 2);
        assertEquals(2, GameState.grid.getMode(layer, slot));
        // From x 60, thirty frames at 3 px would carry the player past 0, so only the wall can
        // stop it.
        GameState.grid.setPosition(layer, slot, 60, GameState.grid.getY(layer, slot));
        hold(LEFT, 30);
        assertEquals(17, GameState.grid.bodyLeft(layer, slot)); // a pixel clear of the wall of tile column 0
    }

    /** Issue 15: the system menu's 'continue' (left soft key, OK) gives the arrows back to the player. */
    @Test
    public void theArrowsWalkThePlayerAfterTheSystemMenusContinue() {
        GameState.grid.setFree(1, 0, true);
        press(LEFT_SOFT);
        press(OK);
        int start = x();
        hold(RIGHT, 10);
        assertEquals(start + 33, x());
    }

    @Test
    public void gameProgressRunsTheEnemysAiWhichWalksTowardThePlayer() {
        enemyAt(80);
        frames(60);
        int gap = GameState.grid.getX(1, 0) - x();
        assertTrue("gap " + gap, gap < 80);
        assertTrue(gap > 0);
    }

    @Test
    public void anAttackTakesTheEnemysHpAndADefeatedEnemyDisappearsAndPays() {
        enemyAt(20);
        int hp = GameScreen2.unitStats[0][1];
        press(OK);
        int damage = hp - GameScreen2.unitStats[0][1];
        assertTrue("damage " + damage, damage >= ShootingScreen.ammoCost && damage <= ShootingScreen.ammoCost + 5);
        // At 1 HP the next hit defeats the enemy whatever the extra of up to 5 damage turns out to
        // be.
        GameScreen2.unitStats[0][1] = 1;
        int coins = GameProgress.coins;
        enemyAt(20);
        press(OK);
        frames(20);
        assertTrue(GameState.grid.isFree(1, 0));
        assertEquals(coins + 1, GameProgress.coins);
    }

    @Test
    public void anEnemysHitTakesThePlayersHp() {
        enemyAt(20);
        int energy = ShootingScreen.energy;
        // Stops on the first PLAYER_HURT so that exactly one hit is counted. The bound of 100
        // keeps an enemy that never hits from hanging the test.
        for (int i = 0; i < 100 && GameState.grid.getDirection(layer, slot) != GameProgress.PLAYER_HURT; i++) {
            GameState.grid.paintLayer(g, 1); // the enemies' layer only: the player's update would fill HP up in this scene
        }
        assertEquals(energy - GameScreen2.unitStats[0][2], ShootingScreen.energy);
    }
}
