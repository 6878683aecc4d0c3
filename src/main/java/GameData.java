/*
 * Reads a packed resource of two flag bytes, nine length-prefixed UTF-8 strings and an optional
 * image, and from it configures a PaymentScreen and the text around it. loadImage fills the static
 * flags and infoFields that initGame reads right after calling it; loadStrings refills infoFields
 * from a count-prefixed list instead. initGame must run before drawMenu, which asks the
 * PaymentScreen created there for its text and pages it through a shared Menu with two soft-key
 * labels. Shorts are read little-endian by readShort and strings decoded by readString.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Menu;

/**
 * Holder for game metadata and shared state.
 *
 * Loads game metadata from the .dat resource (flags, strings, an image),
 * sets up the payment screen instance and draws its text page.
 */
public class GameData {
    static PaymentScreen game;
    static Menu cache = new Menu();
    static String gameCode = "001";
    static String version = "N73";
    static String channel = "xxg";
    static String dataPath = "/sms.dat";
    static String gameName = "残月舞救赎";
    static byte loadState = 1; // FLAG_READY: the SMS build, /sms.dat and the PaymentScreen (0 = none)
    static final byte FLAG_NONE = 0;
    static final byte FLAG_READY = 1;
    static final byte FLAG_DONE = 2;
    static boolean soundOn;
    static boolean vibrateOn = false;
    static String vendor = "";
    static String[] infoFields;
    static String supportMail;
    static String infoText = "";
    static int level = 0;
    static int scoreA = 0;
    static int scoreB = 0;
    static int scoreC = 0;
    /**
     * Chosen from GameFlow.mirrorLayout at class load and chosen again by printDebugInfo, so a
     * layout set after loading still reaches initGame.
     */
    static int difficultyKey = GameFlow.mirrorLayout ? PaymentScreen.LAYOUT_LEFT : PaymentScreen.LAYOUT_RIGHT;
    static byte[] flags;
    static byte rawStatus = 0;
    static Image titleImage;
    static Image buttonImage;

    public static void printDebugInfo() {
        difficultyKey = GameFlow.mirrorLayout ? PaymentScreen.LAYOUT_LEFT : PaymentScreen.LAYOUT_RIGHT;
        System.out.println("SEGame.SE_KEY_PRO==" + GameState.rightSoftKey + "      " + 12);
    }

    static void initGame(MIDlet midlet, Display display, Displayable displayable) {
        int[] colors = new int[]{16777215, 16777215, 16776960, 65280, 255};
        Menu.init(GameCanvas.font, colors);
        printDebugInfo();
        if (loadState == 2) {
        }

        if (loadState != 0) {
            titleImage = loadImage(dataPath);
            // A flag byte of 0 turns the option on; any other value turns it off.
            if (flags[0] == 0) {
                soundOn = true;
            } else {
                soundOn = false;
            }

            if (flags[1] == 0) {
                vibrateOn = true;
            } else {
                vibrateOn = false;
            }

            // supportMail takes field 0 in every state except FLAG_DONE.
            if (loadState != 2) {
                supportMail = infoFields[0];
            }

            vendor = infoFields[3];
            // Fields 4 to 7 must hold decimal integers; Integer.parseInt throws
            // NumberFormatException otherwise, and nothing here catches it.
            level = Integer.parseInt(infoFields[4]);
            game = new PaymentScreen();
            System.out.println("dddddddddddddddddddddd");
            game.init(midlet, gameCode, version, channel + ".smc2", channel + ".smt2", vendor, vibrateOn, level, difficultyKey, GameState.screenWidth, GameState.screenHeight);
            game.setScrollOffset(16777215);
            if (game.canSendSms()) {
            }

            // Builds the info page from fixed labels joined by #r markers with fields 2, 3 and 8.
            infoText = "游戏名称：#r" + gameName + "#r代理发行：#r" + infoFields[2] + "#r内容提供：#r示例游戏工作室#r客服电话：" + infoFields[3] + "#r客服邮箱：" + infoFields[8];
            scoreA = Integer.parseInt(infoFields[5]);
            scoreB = Integer.parseInt(infoFields[6]);
            scoreC = Integer.parseInt(infoFields[7]);
        }

    }

    /**
     * Layout: flag byte 0, flag byte 1, nine records of a little-endian short length and that many
     * bytes, then a short image size and the image bytes. Size 0 gives null. Any exception is
     * logged; what was read before it stays in flags and infoFields, and null is returned if the
     * image was not yet built.
     */
    static Image loadImage(String path) {
        Image image = null;
        byte fieldCount = 9;
        infoFields = new String[fieldCount];
        flags = new byte[2];
        // Any object's class reaches getResourceAsStream; a path starting with a slash is resolved
        // from the root.
        Object anchor = new Object();

        try {
            InputStream in = anchor.getClass().getResourceAsStream(path);
            byte[] single = new byte[1];
            in.read(single);
            flags[0] = single[0];
            in.read(single);
            flags[1] = single[0];

            byte[] buf;
            for(short index = 0; index < fieldCount; ++index) {
                buf = new byte[2];
                in.read(buf);
                short length = readShort(buf);
                buf = new byte[length];
                in.read(buf);
                infoFields[index] = readString(buf);
                System.out.println("data=" + infoFields[index]);
            }

            buf = new byte[2];
            in.read(buf);
            short imageSize = readShort(buf);
            if (imageSize != 0) {
                byte[] imageData = new byte[imageSize];
                in.read(imageData);
                image = Image.createImage(imageData, 0, imageData.length);
            }

            in.close();
            in = null;
            buf = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("LoadData:" + e.toString());
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Same record format as loadImage but preceded by a short count that sizes infoFields; a
     * negative count throws, and the exception is logged.
     */
    public static void loadStrings(String path) {
        short count = 0;
        int slot = 0;
        Object anchor = new Object();

        try {
            InputStream in = anchor.getClass().getResourceAsStream(path);
            byte[] buf = new byte[2];
            in.read(buf);
            count = readShort(buf);
            infoFields = new String[count];

            for(int i = 0; i < count; ++i) {
                buf = new byte[2];
                in.read(buf);
                short length = readShort(buf);
                buf = new byte[length];
                in.read(buf);
                infoFields[slot++] = readString(buf);
                System.out.println("data[i]=" + infoFields[slot - 1]);
            }

            in.close();
            in = null;
            buf = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("LoadData:" + e.toString());
            e.printStackTrace();
        }

    }

    static void reserved() {
    }

    /** Reads a little-endian 16-bit value from the first two bytes. */
    public static short readShort(byte[] data) {
        int offset = 0;
        // Masking each byte with 255 stops sign extension; bytes 0x34, 0x12 give 0x1234, that is
        // 4660.
        return (short)((short)(data[offset + 0] & 255) | (short)((data[offset + 1] & 255) << 8));
    }

    public static String readString(byte[] data) {
        String text = "";

        try {
            // Decodes as UTF-8 and trims; on any failure the empty string is returned.
            text = (new String(data, "UTF-8")).trim();
        } catch (Exception e) {
            System.out.println("getString:" + e.toString());
        }

        return text;
    }

    /**
     * A call made while cache is empty only lays out the item's description and draws none of it;
     * later calls draw it, adding a page counter when there is more than one page. swapped
     * exchanges which corner shows which label.
     */
    static void drawMenu(Graphics2 g, int item, boolean swapped) {
        g.setColor(0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16777215);
        if (cache.isEmpty()) {
            cache.openPage(game.describeItem(item), GameState.screenWidth - 30, GameState.screenHeight - 30, false, 0);
        } else {
            cache.draw(g, 10, 10);
            if (cache.getPages() > 1) {
                g.drawString(cache.getPage() + " / " + cache.getPages(), GameState.halfWidth, GameState.screenHeight, 33);
            }
        }

        if (swapped) {
            g.drawString("点播", 0, GameState.screenHeight, 36);
            g.drawString("返回", GameState.screenWidth, GameState.screenHeight, 40);
        } else {
            g.drawString("返回", 0, GameState.screenHeight, 36);
            g.drawString("点播", GameState.screenWidth, GameState.screenHeight, 40);
        }

    }
}
