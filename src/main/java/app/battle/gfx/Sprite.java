package app.battle.gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An image of the game with its frames, loaded by name from the base path GameFlow sets ("/da/").
 * File format (.dat): a 2-byte big-endian frame count F, then F x (2-byte x, y, width, height), the
 * frames' rectangles in the picture, then the picture as PNG bytes. F = 0: the whole picture is frame 0.
 * The shared bank holds pictures that several characters draw their frames from (SpriteManager).
 */
public class Sprite {

    /**
     * Names are resolved against this path; it stays empty until setBasePath.
     */
    static String basePath = "";
    static Sprite[] shared;

    Image image;
    short[] frames;
    boolean[] loaded;

    public static void setBasePath(String path) {
        basePath = path;
    }

    /** The images are PNGs that carry their own colours: no palette is read. */
    public static void loadPalette(String name) {
    }

    public static Sprite load(String name) throws IOException {
        InputStream stream = Sprite.class.getResourceAsStream(basePath + name);
        if (stream == null) {
            throw new IOException("no image " + basePath + name);
        }
        DataInputStream in = new DataInputStream(stream);
        Sprite sprite = new Sprite();
        int count = in.readShort();
        // A count of 0 still gets room for one frame, which is filled in once the image is read.
        sprite.frames = new short[Math.max(count, 1) * 4];
        for (int i = 0; i < count * 4; i++) {
            sprite.frames[i] = in.readShort();
        }
        // createImage reads the rest of the stream as PNG, so the frame table must be read first.
        sprite.image = Image.createImage(in);
        in.close();
        if (count == 0) {
            // With no table, frame 0 is the whole picture at (0, 0).
            sprite.frames[2] = (short) sprite.image.getWidth();
            sprite.frames[3] = (short) sprite.image.getHeight();
        }
        return sprite;
    }

    /** An off-screen picture to draw into (Graphics2.forImage). */
    public static Sprite createImage(short width, short height) {
        Sprite sprite = new Sprite();
        sprite.image = Image.createImage(width, height);
        // Frame 0 covers the whole new image.
        sprite.frames = new short[] {0, 0, width, height};
        return sprite;
    }

    public static void initShared(int count) {
        shared = new Sprite[count];
    }

    /** Loads a picture into a free place of the shared bank: {its place, its frame count}. */
    public static int[] loadShared(String name) throws IOException {
        int index = 0;
        // Takes the lowest empty place. With none left, the index runs past the bank and throws.
        while (shared[index] != null) {
            index++;
        }
        shared[index] = load(name);
        return new int[] {index, shared[index].getFrameCount()};
    }

    public static void releaseShared(byte index) {
        // Only the bank's reference is dropped; sprites that took frames from it keep the image.
        shared[index] = null;
    }

    public static void releaseAll() {
        if (shared != null) {
            for (int i = 0; i < shared.length; i++) {
                shared[i] = null;
            }
        }
    }

    /** Loads the frames of a tileset; every frame is loaded, used or not. */
    public void loadFrames(String name, boolean[] used) throws IOException {
        loadAllFrames(name);
    }

    public void loadAllFrames(String name) throws IOException {
        Sprite sprite = load(name);
        image = sprite.image;
        frames = sprite.frames;
    }

    /** Makes room for frames taken one by one from the shared bank (loadFrame). */
    public void allocateFrames(int count) {
        // Every rectangle starts at zero size, so frames draw nothing until loadFrame fills them.
        frames = new short[count * 4];
        loaded = new boolean[count];
    }

    public boolean isFrameMissing(short frame) {
        // A sprite loaded whole has loaded null and is never missing a frame.
        return loaded != null && !loaded[frame];
    }

    public void loadFrame(byte index, short frame) {
        // A sprite draws every frame from one image. Frames taken from another bank picture switch
        // the image for all of them.
        image = shared[index].image;
        // Copies one rectangle: frame 3 takes shorts 12 to 15.
        System.arraycopy(shared[index].frames, frame * 4, frames, frame * 4, 4);
        loaded[frame] = true;
    }

    public int getFrameCount() {
        return frames.length / 4;
    }

    public int getFrameWidth(short frame) {
        return frames[frame * 4 + 2];
    }

    public int getFrameHeight(short frame) {
        return frames[frame * 4 + 3];
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void release() {
        image = null;
        frames = null;
        loaded = null;
    }
}
