/*
 * Static helpers shared by the game. They play the MIDI resource named by midiResource through one
 * shared Player, guarded by musicEnabled and a private playing flag. They fill rectangles with
 * alpha on a Graphics2. They also load a resource made of two header bytes, nine length-prefixed
 * UTF-8 labels and an embedded image. playMidi creates, prefetches and starts the player, then
 * applies the stored volume, and stopMidi closes it only while playing is true. loadImage fills
 * the static labels and headerBytes as a side effect, using readShort and decodeString for each
 * field.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.battle.gfx.Graphics2;
import app.battle.gfx.Sprite;

public class MidiPlayer {
    public static boolean musicEnabled = false;
    public static Player player = null;
    /**
     * True only from a successful start in playMidi until stopMidi closes the player; both methods
     * check it first.
     */
    private static boolean playing = false;
    private static boolean retrying = false;
    /**
     * Volume step, which setVolume maps to a level; it is kept across players and applied again
     * each time playMidi starts one.
     */
    public static byte volume = 4;
    /**
     * Resource name without the leading slash, which playMidi adds.
     */
    public static String midiResource = "";
    public static final int[] cosineTable = {998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 0, -52, -104, -156, -207, -258, -309, -358, -406, -453, -500, -544, -587, -629, -669, -707, -743, -777, -809, -838, -866, -891, -913, -933, -951, -965, -978, -987, -994, -998, -1000, -998, -994, -987, -978, -965, -951, -933, -913, -891, -866, -838, -809, -777, -743, -707, -669, -629, -587, -544, -500, -453, -406, -358, -309, -258, -207, -156, -104, -52, 0, 52, 104, 156, 207, 258, 309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 743, 777, 809, 838, 866, 891, 913, 933, 951, 965, 978, 987, 994, 998, 1000};
    public static final int[] sineTable = {52, 104, 156, 207, 258, 309, 358, 406, 453, 500, 544, 587, 629, 669, 707, 743, 777, 809, 838, 866, 891, 913, 933, 951, 965, 978, 987, 994, 998, 1000, 998, 994, 987, 978, 965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52, 0, -52, -104, -156, -207, -258, -309, -358, -406, -453, -500, -544, -587, -629, -669, -707, -743, -777, -809, -838, -866, -891, -913, -933, -951, -965, -978, -987, -994, -998, -1000, -998, -994, -987, -978, -965, -951, -933, -913, -891, -866, -838, -809, -777, -743, -707, -669, -629, -587, -544, -500, -453, -406, -358, -309, -258, -207, -156, -104, -52, 0};
    public static String[] labels = null;
    public static byte[] headerBytes = null;

    // Scales value from the range 0..max to 0..range in fixed-point steps.
    public static int scale(int value, int max, int range) {
        if (max != 0 && value != 0) {
            // Example: scale(3, 4, 100) gives 3 * 1000 / 4 = 750, then 750 * 100 / 1000 = 75.
            return value * 1000 / max * range / 1000;
        }
        return 0;
    }

    public static void playMidi(byte loopCount) {
        // Returns without building a player when music is off or a player is already running; if
        // musicEnabled was turned off while playing, this call stops the current player instead.
        if (!musicEnabled || playing) {
            if (!musicEnabled && playing) {
                stopMidi();
                return;
            }
            return;
        }
        try {
            InputStream is = new Object().getClass().getResourceAsStream("/" + midiResource);
            player = Manager.createPlayer(is, "audio/midi");
            player.setLoopCount(loopCount);
            player.prefetch();
            // setVolume reads its control from player, so it has to run after the player is
            // created here.
            setVolume(volume);
            player.start();
            playing = true;
        } catch (Exception e) {
            // playing is still false, so stopMidi leaves the player made here: close it, and retry -18 once
            if (player != null) {
                player.close();
            }
            if (!retrying && e.toString().equals("javax.microedition.media.MediaException: -18")) {
                stopMidi();
                retrying = true;
                playMidi(loopCount);
                retrying = false;
            }
        }
    }

    public static void stopMidi() {
        try {
            if (playing) {
                // Any exception, including one from realize, is swallowed and leaves playing true.
                player.realize();
                player.close();
                playing = false;
            }
        } catch (Exception e) {
        }
    }

    public static int abs(int value) {
        return value >= 0 ? value : -value;
    }

    private static void blitBuffer(Graphics2 gc, int[] buffer, int x, int y, int width, int height) {
        gc.drawRGB(buffer, 0, width, x, y, width, height, true);
    }

    public static void drawRegion(Graphics2 gc, int x, int y, int width, int height, int alpha) {
        // The alpha goes into the top byte of the ARGB value, and drawRGB is called with alpha
        // processing on, so 0 to 255 sets the blend.
        int argbcolor = gc.getColor() | (alpha << 24);
        // Clips the rectangle to the target: x = -10 with width 30 becomes x = 0 with width 20,
        // and the right and bottom edges are trimmed the same way.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (x + width > gc.getWidth()) {
            width = gc.getWidth() - x;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (y + height > gc.getHeight()) {
            height = gc.getHeight() - y;
        }
        // A rectangle wholly off-screen ends here with a negative size and nothing is drawn, e.g.
        // x = 300 on a 240-wide target gives width -60.
        if (width < 0 || height < 0 || x > gc.getWidth() || y > gc.getHeight() || x + width < 0 || y + height < 0) {
            return;
        }
        // One int is allocated per pixel on each call, so the cost grows with the clipped area.
        int[] buffer = new int[width * height];
        fillArray(buffer, width * height, argbcolor);
        blitBuffer(gc, buffer, x, y, width, height);
    }

    public static void fillArray(int[] buf, int dataLen, int value) {
        // The first slots are set directly, then the filled prefix is doubled with arraycopy. For
        // dataLen 5: buf[0], buf[1], then a copy of 2 into 2..3, then buf[4] as a last chunk of 1.
        // A dataLen of 0 writes nothing.
        int chunkSize = 1;
        int filled = 0;
        int nextEnd = 1;
        while (filled < dataLen) {
            if (chunkSize == 1) {
                buf[filled] = value;
            } else {
                System.arraycopy(buf, 0, buf, filled, chunkSize);
            }
            filled = nextEnd;
            chunkSize = filled;
            nextEnd = filled + chunkSize;
            // The last chunk is cut so that the copy ends exactly at dataLen.
            if (nextEnd >= dataLen) {
                chunkSize = dataLen - filled;
                nextEnd = dataLen;
            }
        }
    }

    public static void setVolume(int level) {
        // This needs a non-null player, since the control is read from it.
        VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
        volume = (byte) level;
        // A step outside 0 to 4 is still stored in volume but leaves the current level unchanged.
        switch (volume) {
            case 0:
                volumeControl.setLevel(0);
                return;
            case 1:
                volumeControl.setLevel(10);
                return;
            case 2:
                volumeControl.setLevel(20);
                return;
            case 3:
                volumeControl.setLevel(30);
                return;
            case 4:
                volumeControl.setLevel(40);
                return;
            default:
                return;
        }
    }

    /**
     * Returns null instead of throwing when Sprite.load fails.
     */
    public static Sprite tryLoad(String name) {
        Sprite sprite = null;
        try {
            sprite = Sprite.load(name);
        } catch (Exception e) {
        }
        return sprite;
    }

    public static Image loadImage(String path) {
        Image image = null;
        // Both arrays are replaced on every call, so they hold the fields of the last file read,
        // only partly filled if reading stopped early.
        labels = new String[9];
        headerBytes = new byte[2];
        try {
            DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(path));
            byte[] single = new byte[1];
            in.read(single);
            headerBytes[0] = single[0];
            in.read(single);
            headerBytes[1] = single[0];
            int next = 0;
            while (true) {
                int index = next;
                if (index >= 9) {
                    break;
                }
                byte[] lengthBytes = new byte[2];
                in.readFully(lengthBytes);
                // Each label has a 2-byte little-endian length before it, and a prefix of 0x8000
                // or more turns negative and ends the read through the catch below.
                byte[] labelBytes = new byte[readShort(lengthBytes)];
                in.readFully(labelBytes);
                labels[index] = decodeString(labelBytes);
                next = index + 1;
            }
            byte[] sizeBytes = new byte[2];
            in.readFully(sizeBytes);
            short length = readShort(sizeBytes);
            // A size of zero returns a null image, but the labels read so far are kept.
            if (length != 0) {
                byte[] imageBytes = new byte[length];
                in.readFully(imageBytes);
                image = Image.createImage(imageBytes, 0, imageBytes.length);
            }
            in.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static short readShort(byte[] b) {
        // The first byte is the low byte: {0x2C, 0x01} gives 0x012C = 300.
        int low = b[0] & 255;
        int high = b[1] & 255;
        return (short) ((high << 8) | low);
    }

    public static String decodeString(byte[] b) {
        String decodedString = "";
        try {
            // Labels are decoded as UTF-8 and trimmed of surrounding whitespace; a decoding
            // failure gives the empty string.
            decodedString = new String(b, "UTF-8").trim();
        } catch (Exception e) {
        }
        return decodedString;
    }
}
