/*
 * Hosts the game on a full-screen MIDP canvas and drives it from its own thread. run first shows
 * the logo screen, handling input and repainting at a fixed pace until the logo animation
 * finishes, then builds the font, menus, GameFlow and renderer and enters the main loop of input,
 * update, synchronous repaint and end-of-frame. Key events from the UI thread are parked in three
 * fields and handed to the game on the loop thread by updateKeys. paint draws the game while
 * running is set, and the logo or a black fill before that. Clearing running ends the loop,
 * destroys the game and closes the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import app.battle.GameState;
import app.battle.gfx.BitmapFont;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Menu;
import app.battle.gfx.Sprite;

/**
 * Top-level canvas that owns the game thread.
 *
 * Runs the game loop in a background thread, handles input routing,
 * FPS tracking, and pause/resume lifecycle.
 */
public class GameCanvas extends Canvas implements Runnable {

    Thread thread = null;
    /**
     * Set only after game and renderer exist, so paint never touches them while it is false.
     */
    static boolean running = false;
    public MainMid midlet;
    GameFlow game = null;
    Graphics2 renderer;
    static Graphics graphics;
    static BitmapFont font;
    Image image;
    /**
     * Key indices from GameState.findKeyIndex: currentKey is the key held now, pendingKey a press
     * not yet delivered, releasedKey a release not yet delivered; NO_INDEX means none.
     */
    int currentKey = GameState.NO_INDEX;
    int pendingKey = GameState.NO_INDEX;
    int releasedKey = GameState.NO_INDEX;
    static Sprite[] sprites;
    static ImageDrawer textPanel;
    static ImageDrawer pool2;
    long lastFrameTime;
    long frameStart;
    /**
     * Minimum milliseconds per frame; 55 ms caps the loop at about 18 frames per second.
     */
    int frameDelay = 55;
    int fpsCounter;
    int fps;
    boolean logoShowing = false;
    MainMenuScreen screen;
    public static byte[] buffer;
    /**
     * Colour table passed to ImageDrawer.init and Menu.init.
     */
    static int[] palette = new int[] { 16777215, 0, 16711680, 16776960, 1048575, 0 };
    byte state = 0;

    public GameCanvas(MainMid midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        buffer = new byte[50];

        for(int i = 0; i < buffer.length; ++i) {
            buffer[i] = 0;
        }

        textPanel = new ImageDrawer();
        pool2 = new ImageDrawer();
        ImageDrawer.init(palette, 15, 15);
        MainMenuScreen.logo = new ShowLogo(240, 320, -1, GameFlow.mirrorLayout, true);
    }

    public void onInit() {
    }

    protected void startGame() {
        // Prevents a second loop thread; key state is cleared so the first frame sees no input.
        if (this.thread == null) {
            this.currentKey = this.pendingKey = this.releasedKey = GameState.NO_INDEX;
            this.thread = new Thread(this);
            this.thread.start();
        }

    }

    private int translateKey(int keyCode) {
        return GameState.findKeyIndex(keyCode);
    }

    /**
     * Runs on the loop thread each frame. Held-key callbacks go out only on frames without a fresh
     * press, a release is delivered before a press, and the press is read and cleared under the
     * lock keyPressed holds, so a press arriving in between is not lost.
     */
    private void updateKeys() {
        if (this.game != null) {
            if (this.pendingKey == GameState.NO_INDEX) {
                this.game.onKeyHeld(this.currentKey);
            }

            if (this.releasedKey != GameState.NO_INDEX) {
                this.game.onKeyReleased(this.releasedKey);
                this.releasedKey = GameState.NO_INDEX;
            }

            if (this.pendingKey != GameState.NO_INDEX) {
                int key;
                synchronized (this) {
                    key = this.pendingKey;
                    this.pendingKey = GameState.NO_INDEX;
                }
                this.game.onKeyPressed(key);
            }
        } else if (!MainMenuScreen.soundAnswered && MainMenuScreen.logo.ready && (this.pendingKey == 12 || this.pendingKey == 13 || this.pendingKey == 18 || this.pendingKey == 4)) {
            MainMenuScreen.musicChoice = MainMenuScreen.logo.handleKey(this.pendingKey, 12, 13, 18, 4);
            MainMenuScreen.soundAnswered = true;
        }

    }

    /**
     * Called on the UI thread; synchronized with the hand-off in updateKeys.
     */
    protected synchronized void keyPressed(int keyCode) {
        this.pendingKey = this.translateKey(keyCode);
        this.currentKey = this.pendingKey;
    }

    protected void keyReleased(int keyCode) {
        this.releasedKey = this.translateKey(keyCode);
        // Releasing any key clears the held key, even while another key is still down.
        this.currentKey = GameState.NO_INDEX;
    }

    protected void stopLoop() {
        running = false;
    }

    protected void paint(Graphics g) {
        if (running) {
            // While GameState.paused is set, the screen size is refreshed from the canvas on every
            // paint.
            if (GameState.paused) {
                GameState.setScreenSize(this.getWidth(), this.getHeight());
            }

            this.renderer.renderFrame(g, GameState.screenWidth, GameState.screenHeight);
            this.renderer.setFont(font);
            this.game.paint(this.renderer, g);
        } else {
            // Keeps the Graphics from the pre-game paints in a static field.
            graphics = g;
            if (!this.logoShowing) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
            } else {
                MainMenuScreen.logo.paint(g);
            }
        }

    }

    public void run() {
        this.screen = new MainMenuScreen();
        GameData.printDebugInfo();
        this.logoShowing = true;
        this.lastFrameTime = System.currentTimeMillis();

        // Each pass of this loop is one logo frame; once logoShowing clears, the next pass sets up
        // the game, runs the main loop and returns, so that setup happens once.
        while(true) {
            if (!this.logoShowing) {
                font = new BitmapFont(Font.getFont(0, 0, 8));
                font.antialias = true;
                font.setMetrics((byte)16, (byte)12, (byte)8, (byte)20);
                Menu.init(font, palette);
                this.game = new GameFlow();
                this.game.init(this);
                this.renderer = new Graphics2();
                running = true;
                this.lastFrameTime = System.currentTimeMillis();

                while(running) {
                    this.frameStart = System.currentTimeMillis();
                    this.updateKeys();
                    this.game.update();
                    this.repaintFrame();
                    this.game.endFrame();

                    // Yields until frameDelay ms have passed since frameStart; a frame that
                    // already took longer does not wait.
                    while(this.frameDelay > System.currentTimeMillis() - this.frameStart) {
                        Thread.yield();
                    }

                    // Counts frames and moves the count into fps once at least a second has
                    // passed; the frame that crosses the second is not counted.
                    if (System.currentTimeMillis() - this.lastFrameTime >= 1000L) {
                        this.fps = this.fpsCounter;
                        this.fpsCounter = 0;
                        this.lastFrameTime = System.currentTimeMillis();
                    } else {
                        ++this.fpsCounter;
                    }
                }

                // Reached only after stopLoop clears running; the game is torn down before the
                // MIDlet is destroyed.
                this.game.destroy();
                this.game = null;

                try {
                    this.midlet.destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }

                return;
            }

            this.frameStart = System.currentTimeMillis();
            this.updateKeys();
            this.repaintFrame();
            // When the logo animation ends, the sound answer becomes the music setting and the
            // logo is released; the next pass starts the game.
            if (MainMenuScreen.logo.animDone) {
                MidiPlayer.musicEnabled = MainMenuScreen.musicChoice;
                MainMenuScreen.logo.release();
                this.logoShowing = false;
                this.screen = null;
            }

            while(this.frameDelay > System.currentTimeMillis() - this.frameStart) {
                Thread.yield();
            }

            if (System.currentTimeMillis() - this.lastFrameTime >= 1000L) {
                this.fps = this.fpsCounter;
                this.fpsCounter = 0;
                this.lastFrameTime = System.currentTimeMillis();
            } else {
                ++this.fpsCounter;
            }
        }
    }

    protected void repaintFrame() {
        // serviceRepaints blocks until paint has run, so update and paint never overlap within a
        // frame.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Pause and resume reach the game only while it runs; before that they do nothing.
     */
    protected void hideNotify() {
        if (running) {
            this.game.pauseGame();
        }

    }

    protected void showNotify() {
        if (running) {
            this.game.resumeGame();
        }

    }
}
