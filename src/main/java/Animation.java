/*
 * Plays a frame-based animation in which each frame is a list of sprite parts, each part naming
 * one sprite from a shared pool plus a pixel offset from the draw position. loadFrames fills the
 * sprite pool from numbered files, loadAnimation fills the per-frame index and offset tables, draw
 * renders the current frame and nextFrame advances it until the last one. Both loaders must run
 * before draw, because draw indexes into both tables. release drops the tables and releases each
 * pooled sprite.
 */
import java.io.IOException;

import app.battle.core.DataReader;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Sprite;

/**
 * Multi-frame sprite animation with per-frame sprite composition.
 *
 * Supports animations made of multiple sprites arranged on individual frames.
 * Each frame can contain different sprites at different offsets within the
 * frame. Plays sequentially and stops at the last frame. Binary-format loader
 * reads frame indices and pixel offsets from a data file.
 */
public class Animation {

    /**
     * Sprite pool; every value stored in frameIndices is an index into this array.
     */
    Sprite[] frames;
    short frameCount;
    /**
     * Per-frame rows of sprite indices, with offsetX and offsetY as parallel rows; a row stays
     * null when its part count was zero or less, so that frame draws nothing.
     */
    byte[][] frameIndices;
    short[][] offsetX;
    short[][] offsetY;
    public int frameIndex = 0;

    /**
     * Draws each part of the current frame at (x + offsetX, y + offsetY). Indices are signed
     * bytes, so a usable stored index lies in 0 to 127 and below frames.length.
     */
    public void draw(Graphics2 g, int x, int y) {
        if (this.frameIndices[this.frameIndex] != null) {
            for(int i = 0; i < this.frameIndices[this.frameIndex].length; ++i) {
                g.drawSprite(this.frames[this.frameIndices[this.frameIndex][i]], x + this.offsetX[this.frameIndex][i], y + this.offsetY[this.frameIndex][i], 0);
            }
        }

    }

    /**
     * Advances one frame and returns false, or returns true without moving once frame frameCount -
     * 1 is showing; with frameCount 3, calls from a reset return false, false, true, true. Call
     * reset to play again.
     */
    public boolean nextFrame() {
        if (this.frameIndex >= this.frameCount - 1) {
            return true;
        } else {
            ++this.frameIndex;
            return false;
        }
    }

    public void reset() {
        this.frameIndex = 0;
    }

    /**
     * 序列帧加载
     *
     * @param name
     *            图片名
     * @param count
     *            张数
     */
    public void loadFrames(String name, int count) throws IOException {
        // Loads count sprites named name + i + ".dat"; name "hero" with count 2 loads hero0.dat
        // and hero1.dat.
        this.frames = new Sprite[count];

        for(int i = 0; i < count; ++i) {
            this.frames[i] = Sprite.load(name + i + ".dat");
        }

    }

    public void loadAnimation(String path) throws IOException {
        DataReader reader = new DataReader();
        reader.open(path);
        // File layout: a short frame count, then for each frame a byte part count followed by that
        // many records of byte sprite index, short x and short y. A frame count of zero or less
        // leaves the tables as they were.
        this.frameCount = reader.readShort();
        if (this.frameCount > 0) {
            this.frameIndices = new byte[this.frameCount][];
            this.offsetX = new short[this.frameCount][];
            this.offsetY = new short[this.frameCount][];

            for(int frame = 0; frame < this.frameCount; ++frame) {
                byte parts = reader.readByte();
                if (parts > 0) {
                    this.frameIndices[frame] = new byte[parts];
                    this.offsetX[frame] = new short[parts];
                    this.offsetY[frame] = new short[parts];

                    for(int part = 0; part < parts; ++part) {
                        this.frameIndices[frame][part] = reader.readByte();
                        this.offsetX[frame][part] = reader.readShort();
                        this.offsetY[frame][part] = reader.readShort();
                    }
                }
            }
        }

        reader.close();
    }

    /**
     * The null checks let this run when nothing was loaded or after an earlier release.
     */
    public void release() {
        int i;
        if (this.frameIndices != null) {
            for(i = 0; i < this.frameCount; ++i) {
                if (this.frameIndices[i] != null) {
                    this.frameIndices[i] = null;
                    this.offsetX[i] = null;
                    this.offsetY[i] = null;
                }
            }

            this.frameIndices = null;
            this.offsetX = null;
            this.offsetY = null;
        }

        if (this.frames != null) {
            for(i = 0; i < this.frames.length; ++i) {
                if (this.frames[i] != null) {
                    this.frames[i].release();
                    this.frames[i] = null;
                }
            }

            this.frames = null;
        }

    }
}
