/*
 * Plays the in-game menus through GameDriver on a new game: the right soft key opens the game menu
 * with its six tabs (status, items, equipment, synthesis, upgrades, achievements), the left soft
 * key the system menu, and saving writes the "archive" and "shop" records that loadArchive and
 * loadShop read back. Gold is ShootingScreen.selectedIndex throughout. GameScreen2's menu fields
 * are static and outlive a test, so play resets them before each new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import app.battle.GameState;
import app.core.engine.SaveStore;
import app.mapdata.SoundPlayer;

import org.junit.Before;
import org.junit.Test;

/** The game menu (right soft key), the system menu (left soft key), saving and continuing, in a new game. */
public class GameMenuTest extends GameDriver {

    /**
     * The game view and the bag of the new game, held for the tests to read and fill.
     */
    GameScreen2 view;
    SoundPlayer bag;

    /** A new game from the title, past the opening script. */
    @Before
    public void play() throws Exception {
        // Static menu state from an earlier test would otherwise open this game in a menu or
        // dialog.
        GameScreen2.screenMode = 0;
        GameScreen2.optionPage = 0;
        GameScreen2.optionCursor = 0;
        GameScreen2.confirmOpen = false;
        GameScreen2.shortcutDialog = false;
        GameScreen2.choice = 0;
        startANewGame();
        finishTheScript();
        view = flow.mainView;
        bag = GameScreen2.bag;
        // Gold starts at 0 so each test sets exactly what it needs.
        ShootingScreen.selectedIndex = 0;
    }

    /** Opens the game menu on the status tab and turns right to the given tab. */
    void tab(int tab) {
        // Screen mode 2 is the game menu.
        press(RIGHT_SOFT);
        assertEquals(2, GameScreen2.screenMode);
        for (int i = 0; i < tab; i++) {
            press(RIGHT);
        }
        assertEquals(tab, GameScreen2.menuTab);
    }

    /** Moves the bag's cursor down to an item. */
    void select(int item) {
        // At most ten DOWNs; the assertion fails if the item is never reached.
        for (int i = 0; i < 10 && bag.selectedItem() != item; i++) {
            press(DOWN);
        }
        assertEquals(item, bag.selectedItem());
    }

    @Test
    public void theStatusTabShowsAndTheRightSoftKeyReturnsToPlay() {
        tab(0);
        press(LEFT);
        // LEFT from tab 0 wraps round to tab 5.
        assertEquals(5, GameScreen2.menuTab);
        press(RIGHT_SOFT);
        // Screen mode 0 is play.
        assertEquals(0, GameScreen2.screenMode);
    }

    @Test
    public void theItemTabUsesAGoldItemAndBindsAPotionToStar() {
        bag.addItem(0, 1);
        bag.addItem(10, 1);
        tab(1);
        select(0);
        // OK, DOWN, OK, OK on item 0 binds it to the first quick slot, which quickItems[0] then
        // holds.
        press(OK);
        press(DOWN);
        press(OK);
        press(OK);
        assertEquals(0, GameScreen2.quickItems[0]);
        select(10);
        press(OK);
        press(OK);
        // Using item 10 pays 1000 gold and takes it from the bag.
        assertEquals(1000, ShootingScreen.selectedIndex);
        assertEquals(0, bag.getCount(10));
    }

    @Test
    public void theEquipmentTabEquipsABladeAndWarnsOfTheWrongSlot() {
        bag.addItem(13, 1);
        tab(2);
        select(13);
        press(OK);
        press(OK);
        press(OK);
        // Equipping item 13 puts it in slot 0, sets slotLevel to 2 and takes it from the bag.
        assertEquals(13, view.equipment[0]);
        assertEquals(2, GameProgress.slotLevel);
        assertEquals(0, bag.getCount(13));
        bag.addItem(19, 1);
        press(LEFT);
        press(RIGHT);
        select(19);
        press(OK);
        press(OK);
        press(OK);
        // Item 19 belongs in another slot: wrongSlot is set and slot 1 keeps its item 18.
        assertTrue(view.wrongSlot);
        assertEquals(18, view.equipment[1]);
    }

    @Test
    public void synthesisMakesAnItemFromGoldAndMaterials() {
        bag.addItem(6, 2);
        ShootingScreen.selectedIndex = 50;
        tab(3);
        press(OK);
        press(OK);
        press(OK);
        // Two of item 6 and 50 gold make one item 1, and both are spent exactly.
        assertEquals(1, bag.getCount(1));
        assertEquals(0, bag.getCount(6));
        assertEquals(0, ShootingScreen.selectedIndex);
    }

    @Test
    public void synthesisIsRefusedWithoutMaterialsOrGold() {
        ShootingScreen.selectedIndex = 50;
        tab(3);
        press(OK);
        press(OK);
        press(OK);
        // Without materials the recipe is refused and no gold is taken.
        assertTrue(view.missingMaterials);
        assertEquals(50, ShootingScreen.selectedIndex);
        bag.addItem(6, 2);
        // 49 gold is one short of the 50 needed, so notEnoughMoney is set and the materials stay.
        ShootingScreen.selectedIndex = 49;
        frames(30);
        press(OK);
        press(OK);
        press(OK);
        assertTrue(view.notEnoughMoney);
        assertEquals(2, bag.getCount(6));
    }

    @Test
    public void anUpgradeRaisesTheHpCapForGold() {
        // Row 0 of upgrades: column 2 the next HP cap, 3 the price, 4 the level; gold set to
        // exactly the price ends at 0.
        int level = view.upgrades[0][4];
        int next = view.upgrades[0][2];
        ShootingScreen.selectedIndex = view.upgrades[0][3];
        tab(4);
        press(OK);
        press(OK);
        assertEquals(next, ShootingScreen.energyCap);
        // After the upgrade the next cap rises by 40.
        assertEquals(next + 40, view.upgrades[0][2]);
        assertEquals(level + 1, view.upgrades[0][4]);
        assertEquals(0, ShootingScreen.selectedIndex);
        assertTrue(view.upgraded);
    }

    @Test
    public void anUpgradeIsRefusedAtLevelTwentyOrWithoutGold() {
        // Level 20 is the top: even 100000 gold buys nothing.
        view.upgrades[0][4] = 20;
        ShootingScreen.selectedIndex = 100000;
        tab(4);
        press(OK);
        press(OK);
        assertEquals(100000, ShootingScreen.selectedIndex);
        assertEquals(20, view.upgrades[0][4]);
        view.upgrades[0][4] = 0;
        // One gold short of the price.
        ShootingScreen.selectedIndex = view.upgrades[0][3] - 1;
        press(OK);
        press(OK);
        assertTrue(view.notEnoughMoney);
        assertEquals(0, view.upgrades[0][4]);
        frames(30);
        // After the refusal DOWN still moves the cursor, to row 1.
        press(DOWN);
        assertEquals(1, view.menuIndex);
    }

    @Test
    public void anAchievementUnlocksWhenItsConditionIsMetAndPays() {
        // -1 marks achievement 0 as locked; progressCount 100 meets its condition.
        GameScreen2.achievementMarks[0] = GameScreen2.achievementUnlocked[0] = -1;
        int attack = ShootingScreen.ammoCost;
        GameProgress.progressCount = 100;
        tab(5);
        // Opening tab 5 unlocks it, marks it 1 and adds 5 to ammoCost.
        assertEquals(1, GameScreen2.achievementMarks[0]);
        assertEquals(attack + 5, ShootingScreen.ammoCost);
        press(OK);
        assertTrue(view.confirmOpen);
    }

    @Test
    public void theSystemMenuHasItsFiveRowsAndTurnsTheMusicOff() {
        MidiPlayer.musicEnabled = true;
        press(LEFT_SOFT);
        // Screen mode 3 is the system menu; UP from row 0 wraps to row 4, so it has five rows.
        assertEquals(3, GameScreen2.screenMode);
        press(UP);
        assertEquals(4, GameScreen2.optionCursor);
        // Two DOWNs from row 4 wrap to row 1, where OK, OK turns the music off.
        press(DOWN);
        press(DOWN);
        press(OK);
        press(OK);
        assertFalse(MidiPlayer.musicEnabled);
        press(RIGHT_SOFT);
        press(UP);
        press(OK);
        assertEquals(0, GameScreen2.screenMode);
        // musicEnabled is static, so it is turned back on for later tests.
        MidiPlayer.musicEnabled = true;
    }

    @Test
    public void theSystemMenuReturnsToTheMainMenuAfterAsking() {
        press(LEFT_SOFT);
        // Three DOWNs reach row 3; the first OK asks, mainView stays, and the second OK returns to
        // the main menu.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(OK);
        assertNotNull(flow.mainView);
        press(OK);
        frames(40);
        assertEquals(null, flow.mainView);
    }

    /** The autosave after a scene transition, read back field by field by loadArchive. */
    @Test
    public void aSaveIsReadBackFieldByField() {
        // Cleared first so the assertion shows saveArchive sets it.
        GameScreen2.hasSave = false;
        bag.addItem(9, 7);
        view.equipment[0] = 15;
        view.upgrades[1][4] = 3;
        ShootingScreen.selectedIndex = 1234;
        ShootingScreen.energyCap = 777;
        GameScreen2.quickItems[1] = 3;
        GameScreen2.achievementMarks[5] = 1;
        int scene = GameState.currentScene.getSceneX();
        view.saveArchive();
        assertTrue(GameScreen2.hasSave);
        assertTrue(SaveStore.exists("archive"));
        // Each saved field is changed after saving, so loadArchive must bring every one back.
        view.equipment[0] = 12;
        view.upgrades[1][4] = 0;
        ShootingScreen.selectedIndex = 0;
        ShootingScreen.energyCap = 1;
        GameScreen2.quickItems[1] = -1;
        GameScreen2.achievementMarks[5] = -1;
        bag.decrease(9, 7);
        view.loadArchive();
        assertEquals(15, view.equipment[0]);
        assertEquals(3, view.upgrades[1][4]);
        assertEquals(1234, ShootingScreen.selectedIndex);
        assertEquals(777, ShootingScreen.energyCap);
        assertEquals(3, GameScreen2.quickItems[1]);
        assertEquals(1, GameScreen2.achievementMarks[5]);
        assertEquals(7, bag.getCount(9));
        // The saved scene comes back as pendingId, the scene the game enters next.
        assertEquals(scene, ScriptScreen.pendingId);
    }

    /** A paid offer is kept in the "shop" record, read when a game starts. */
    @Test
    public void theShopRecordKeepsThePaidOffers() {
        GameScreen2.offerFlags[3] = 1;
        view.saveShop(0);
        GameScreen2.offerFlags[3] = -1;
        view.loadShop();
        assertEquals(1, GameScreen2.offerFlags[3]);
        // Writing -1 back keeps the record from carrying a paid offer into later tests.
        GameScreen2.offerFlags[3] = -1;
        view.saveShop(0);
    }

    /** Continue on the main menu restores the save of another start of the MIDlet and enters its scene. */
    @Test
    public void continueEntersTheSavedSceneWithTheSavedState() throws Exception {
        ShootingScreen.selectedIndex = 4321;
        GameScreen2.currentLevel = 20;
        view.equipment[2] = 26;
        view.saveArchive();
        int scene = GameState.currentScene.getSceneX();
        // System menu row 3, asked and confirmed, leaves for the main menu.
        press(LEFT_SOFT);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(OK);
        press(OK);
        frames(40);
        // Cleared so the assertions below prove continue restored them.
        ShootingScreen.selectedIndex = 0;
        GameScreen2.currentLevel = 0;
        // openTheTitle sets firstRun again, as a new start of the MIDlet would.
        openTheTitle();
        assertTrue(GameScreen2.hasSave);
        press(OK);
        // Turns the seven-entry menu right until the entry one before rightIndex, (rightIndex + 6)
        // % 7, is entry 1, e.g. menuIndexes[6] when rightIndex is 0; at most 20 turns.
        for (int i = 0; i < 20 && flow.mainMenu.menuIndexes[(flow.mainMenu.rightIndex + 6) % 7] != 1; i++) {
            press(RIGHT);
        }
        press(OK);
        press(LEFT_SOFT);
        frames(60);
        assertNotNull(flow.mainView);
        assertEquals(scene, GameState.currentScene.getSceneX());
        assertEquals(4321, ShootingScreen.selectedIndex);
        assertEquals(20, GameScreen2.currentLevel);
        assertEquals(26, flow.mainView.equipment[2]);
    }
}
