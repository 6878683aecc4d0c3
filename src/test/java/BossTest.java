/*
 * Drives a new game through the boss scenes with GameDriver's frame loop and checks the shared
 * static state they leave: BattleData's boss flag and HP, GameScreen2's unit stats and map flag,
 * the script player's entry and the current scene. Each test starts in scene 1 past the prologue
 * and reaches other scenes through enter, which sets ScriptScreen.pendingId and resets the screen
 * as a script would. These statics outlive a test, so start and closeTheMap both clear them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import app.battle.GameState;
import app.battle.gfx.Graphics2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The boss scenes (issue 9): the fight, the boss's HP bar, its fall and the scripts and scenes that follow. */
public class BossTest extends GameDriver {

    /**
     * The player's layer and slot, read once the prologue's script is done, so hit can place the
     * enemy against him and the exit tests can move him.
     */
    int layer, slot;

    /** A new game past the prologue, in scene 1. */
    @Before
    public void start() throws Exception {
        // Cleared before startANewGame so a map, summary or game over left by an earlier test
        // can't take the first frames.
        GameScreen2.mapVisible = GameScreen2.summaryVisible = ShootingScreen.gameOver = false;
        startANewGame();
        finishTheScript();
        layer = GameState.playerLayer;
        slot = GameState.playerSlot;
    }

    @After
    public void closeTheMap() {
        GameScreen2.mapVisible = GameScreen2.summaryVisible = ShootingScreen.gameOver = false;
        // currentLevel and bossMode are static too; a boss test stopped partway would otherwise
        // leave the next test inside a boss fight.
        GameScreen2.currentLevel = 0;
        BattleData.bossMode = false;
    }

    /** Enters scene id as a script or the map does, and waits for its transition. */
    void enter(int id) {
        // pendingId is a byte, hence the cast; the ids used here, 4 to 43, fit.
        ScriptScreen.pendingId = (byte) id;
        GameScreen2.resetScreen();
        // Sixty frames cover the transition before the scene's x id is checked.
        frames(60);
        assertEquals(id, GameState.currentScene.getSceneX());
    }

    /** Puts the enemy (layer 1, slot 0) 20 px right of the player, facing him, and hits it once. */
    void hit() {
        // Same y as the player and 20 px to his right puts the enemy in reach of one attack; mode
        // 2 is the facing FightTest's enemyAt gives an enemy on the right.
        GameState.grid.setPosition(1, 0, GameState.grid.getX(layer, slot) + 20, GameState.grid.getY(layer, slot));
        GameState.grid.setMode(1, 0, (byte) 2);
        // press sends OK and runs eight frames, so the attack has landed when hit returns.
        press(OK);
    }

    /** Scene 11 is entered from scene 4's entry by its left wall: the player comes onto its floor from there. */
    @Test
    public void theFirstBossFallsThenBoss0PlaysAndTheExitOpensTheMap() {
        // Scene 11 is reached through scene 4, so both are entered in turn.
        enter(4);
        enter(11);
        assertTrue(flow.scriptPlayer.running); // Boss3 holds the player
        assertFalse(BattleData.bossMode);
        finishTheScript();
        assertTrue(BattleData.bossMode);
        // The boss's HP is 8000 plus 100 per boss1Level, e.g. 8300 at level 3, and is set only
        // once the holding script has ended.
        assertEquals(8000 + 100 * BattleData.boss1Level, BattleData.bossHp);
        // With 1 HP left any hit, which takes at least ammoCost, fells the boss.
        BattleData.bossHp = 1;
        hit();
        frames(20);
        assertFalse(BattleData.bossMode);
        assertTrue(GameState.grid.isFree(1, 0));
        assertTrue(flow.scriptPlayer.running);
        assertEquals("Boss0", flow.scriptPlayer.entry);
        finishTheScript();
        // eventCode 1 is what Boss0 leaves behind; after it the exit opens the map.
        assertEquals(1, ScriptScreen.eventCode);
        // Tile column 27, row 11: x = 27 * 16 + 8 = 440, the tile's middle, and y = 11 * 16 + 15 =
        // 191, its bottom pixel, the exit's tile.
        GameState.grid.setPosition(layer, slot, 27 * 16 + 8, 11 * 16 + 15);
        frames(4);
        assertTrue(GameScreen2.mapVisible);
    }

    @Test
    public void aBossesHitsLowerTheScenesBossHpAndItsExitStaysShutWhileItStands() {
        enter(4);
        enter(11);
        finishTheScript();
        int hp = BattleData.bossHp;
        hit();
        int damage = hp - BattleData.bossHp;
        // One hit takes between ammoCost and ammoCost + 5.
        assertTrue("damage " + damage, damage >= ShootingScreen.ammoCost && damage <= ShootingScreen.ammoCost + 5);
        // In a boss fight the boss's HP is copied into unitStats[0][1], the enemy's HP column.
        assertEquals(BattleData.bossHp, GameScreen2.unitStats[0][1]);
        assertTrue(BattleData.bossMode);
        // The boss is moved to x 200, off the exit, so only its still standing keeps the map shut.
        GameState.grid.setPosition(1, 0, 200, GameState.grid.getY(1, 0));
        GameState.grid.setPosition(layer, slot, 27 * 16 + 8, 11 * 16 + 15);
        frames(4);
        assertFalse(GameScreen2.mapVisible);
        assertEquals(11, GameState.currentScene.getSceneX());
    }

    @Test
    public void theBarShowsTheBossesHpInABossFightOnly() {
        Image image = Image.createImage(240, 320);
        Graphics2 bar = new Graphics2();
        bar.renderFrame(image.getGraphics(), 240, 320);
        int[] pixel = new int[1];
        BattleData.bossMode = true;
        // Half the HP left: at x 21 the bar is full red 0xff0000, while at x 218, past the filled
        // half, it shows the dark 0x400000.
        BattleData.bossHpMax = 1000;
        BattleData.bossHp = 500;
        GameProgress.drawStatus(bar);
        image.getRGB(pixel, 0, 1, 21, 46, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, 218, 46, 1, 1);
        assertEquals(0x400000, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, 21, 50, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff); // a new image is white
        // Outside a boss fight drawStatus leaves the bar's place white on a new image.
        BattleData.bossMode = false;
        image = Image.createImage(240, 320);
        bar.renderFrame(image.getGraphics(), 240, 320);
        GameProgress.drawStatus(bar);
        image.getRGB(pixel, 0, 1, 21, 46, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    @Test
    public void outsideABossFightAHitTakesTheEnemysOwnHp() {
        enter(4);
        // Scene 4 is no boss fight, so the hit must lower the enemy's unitStats HP and leave
        // bossHp as it was.
        int bossHp = BattleData.bossHp;
        int hp = GameScreen2.unitStats[0][1];
        hit();
        assertTrue(GameScreen2.unitStats[0][1] < hp);
        assertEquals(bossHp, BattleData.bossHp);
    }

    @Test
    public void theLastBossesFallLeadsThroughTheEndingToTheMainMenu() {
        enter(43);
        assertEquals("Gut_14", flow.scriptPlayer.entry);
        finishTheScript();
        assertTrue(BattleData.bossMode);
        // The last boss has 50000 plus 100 per boss4Level, e.g. 50200 at level 2.
        assertEquals(50000 + 100 * BattleData.boss4Level, BattleData.bossHp);
        BattleData.bossHp = 1;
        hit();
        frames(20);
        // Gut_14_1 follows the fall; after it the game moves to scene 44, where bossMode is off
        // and Gut_15 plays.
        assertEquals("Gut_14_1", flow.scriptPlayer.entry);
        finishTheScript();
        frames(60);
        assertEquals(44, GameState.currentScene.getSceneX());
        assertFalse(BattleData.bossMode);
        assertEquals("Gut_15", flow.scriptPlayer.entry);
        finishTheScript();
        frames(60);
        // A null mainView means GameFlow has left the game for the main menu.
        assertEquals(null, flow.mainView);
    }
}
