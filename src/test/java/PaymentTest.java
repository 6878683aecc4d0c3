/*
 * Buys the gold offer by SMS through the game's payment flow, starting from a new game past its
 * opening script. openTheOffer puts GameFlow into state 4 with the offer loaded and starts the
 * first send. awaitSend then paints frames until the send thread leaves the sending states. With
 * no "sms" connection registered every send fails, so the success test registers its own
 * MicroEmulator connection around the purchase. The player's gold is read from
 * ShootingScreen.selectedIndex and compared before and after.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** The SMS purchase of GameScreen2's offer (item 10, 50000 gold) through GameFlow state 4 and the PaymentScreen. */
public class PaymentTest extends GameDriver {

    /**
     * Item index of the 50000-gold offer, used both as the pending command and as the item the
     * data describe.
     */
    static final int GOLD = 10;

    @Before
    public void playANewGame() throws Exception {
        startANewGame();
        finishTheScript();
        assertNotNull(GameData.game);
    }

    /** Frames until the send thread has left the payment screen's sending states. */
    void awaitSend() throws InterruptedException {
        // At most 500 rounds of 20 ms sleep plus one frame, so a send that never finishes gives up
        // after about ten seconds. Frames keep running so the payment screen sees the thread's
        // result.
        for (int i = 0; i < 500 && (GameData.game.state == 100 || GameData.game.state == GameData.game.STATE_SENT); i++) {
            Thread.sleep(20);
            frames(1);
        }
    }

    byte flowState() throws Exception {
        // GameFlow's state is a private byte, so it is read by reflection and unboxed from Byte.
        Field state = GameFlow.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((Byte) state.get(flow)).byteValue();
    }

    /** What the openers (shop, map node, revive) do: the item's offer, GameFlow suspended to state 4. */
    void openTheOffer() throws Exception {
        GameScreen2.pendingCommand = GOLD;
        flow.mainView.setInputMode(GOLD, 0);
        // Two frames let GameFlow take the pending command and switch to state 4, after which
        // GameData.cache is filled.
        frames(2);
        assertEquals(4, flowState());
        assertFalse(GameData.cache.isEmpty());
        // The first LEFT_SOFT moves the payment screen to STATE_SENDING; the second starts a send.
        press(LEFT_SOFT);
        assertEquals(GameData.game.STATE_SENDING, GameData.game.state);
        press(LEFT_SOFT);
        awaitSend();
    }

    @Test
    public void theShippedDataPriceTheOffer() {
        assertEquals(13, GameData.game.getItemCount());
        assertEquals(2, GameData.game.getMessageCount(GOLD));
        assertTrue(GameData.game.describeItem(GOLD).startsWith("50000金币,信息费2元/条(共发送2条短信,合计4元)"));
    }

    @Test
    public void everySendFailsSoThePurchaseStaysUnpaid() throws Exception {
        int gold = ShootingScreen.selectedIndex;
        openTheOffer();
        // Without a registered "sms" connection the send fails, and a second try fails the same
        // way.
        assertEquals(GameData.game.STATE_FAILED, GameData.game.state);
        press(LEFT_SOFT);
        awaitSend();
        assertEquals(GameData.game.STATE_FAILED, GameData.game.state);
        // The first RIGHT_SOFT moves from the failure to STATE_IDLE. The second leaves the offer
        // for flow state 3, with the pending command cleared to -1 and gold unchanged.
        press(RIGHT_SOFT);
        assertEquals(GameData.game.STATE_IDLE, GameData.game.state);
        press(RIGHT_SOFT);
        assertEquals(3, flowState());
        assertEquals(-1, GameScreen2.pendingCommand);
        assertEquals(gold, ShootingScreen.selectedIndex);
        // Record 1 of PaymentDB keeps its unpaid value after both failures.
        RecordStore db = RecordStore.openRecordStore("PaymentDB", false);
        assertEquals("0000000000000", new String(db.getRecord(1)));
        db.closeRecordStore();
    }

    /** Only this test's own call makes a send succeed: it registers its own "sms" connection with MicroEmulator. */
    @Test
    public void aSendThatTheTestLetsSucceedPaysTheRewardOnce() throws Exception {
        final List<String> sent = new ArrayList<String>();
        // Only open builds anything: each message records its payload in sent and ignores its
        // address, and every stream opener throws.
        ConnectorDelegate sms = new ConnectorDelegate() {
            public Connection open(String name) {
                return new MessageConnection() {
                    public TextMessage newMessage(String type) {
                        return new TextMessage() {
                            public void setAddress(String address) {
                            }

                            public void setPayloadText(String text) {
                                sent.add(text);
                            }
                        };
                    }

                    /** A send takes a while, as on a phone: PaymentScreen's painter sets state 100 just after starting the thread. */
                    public void send(TextMessage message) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }

                    public void close() {
                    }
                };
            }

            public Connection open(String name, int mode) {
                return open(name);
            }

            public Connection open(String name, int mode, boolean timeouts) {
                return open(name);
            }

            public java.io.DataInputStream openDataInputStream(String name) throws IOException {
                throw new IOException();
            }

            public java.io.DataOutputStream openDataOutputStream(String name) throws IOException {
                throw new IOException();
            }

            public java.io.InputStream openInputStream(String name) throws IOException {
                throw new IOException();
            }

            public java.io.OutputStream openOutputStream(String name) throws IOException {
                throw new IOException();
            }
        };
        int gold = ShootingScreen.selectedIndex;
        // Registered before the offer opens so both sends go through this delegate. The finally
        // removes it, so later tests see failing sends again.
        ImplFactory.registerGCF("sms", sms);
        try {
            openTheOffer();
            // After the first of the two messages the screen is back in STATE_SENDING, and no gold
            // has been paid yet.
            assertEquals(GameData.game.STATE_SENDING, GameData.game.state);
            assertEquals(gold, ShootingScreen.selectedIndex);
            press(LEFT_SOFT);
            awaitSend();
        } finally {
            ImplFactory.unregistedGCF("sms", sms);
        }
        assertEquals(2, sent.size());
        // Ten frames let the screen see the finished send, pause, and add the 50000 gold.
        frames(10);
        assertEquals(GameData.game.STATE_PAUSED, GameData.game.state);
        assertEquals(gold + 50000, ShootingScreen.selectedIndex);
        // Leaving the paused screen returns to flow state 3 without paying the gold a second time.
        press(LEFT_SOFT);
        assertEquals(3, flowState());
        assertEquals(gold + 50000, ShootingScreen.selectedIndex);
        assertEquals(-1, GameScreen2.pendingCommand);
    }
}
