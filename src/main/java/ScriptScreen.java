import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;

/**
 * The script and cut-scene player (GameFlow.scriptPlayer). play starts an entry of a script file by name:
 * while it runs the player's piece is held
 * (cutsceneActive), its dialogue shows a line at a time in the text panel at the bottom and OK shows
 * the next; after the last line the entry sets its flags and ends. GameScreen2 hands it the keys through
 * six hooks and draws it in ten layers between the board's layers; ShootingScreen calls update each frame,
 * which starts the lock scene GameProgress has waiting.
 * A script is /script/NAME.txt, UTF-8 text, one item a line (read like a .str table, "\n" a line break):
 *   [ENTRY]       starts the entry ENTRY (play's third argument); it runs to the next [..] line
 *   # text        a comment
 *   ?text         a question: the menu opens with 是/否 under the text; OK answers, menuConfirmed = 是
 *   =FLAG VALUE   a flag the entry sets when it ends: locked (ShootingScreen.locked), scriptRunning
 *                 (BattleData), scene (the scene to enter, pendingId), eventCode, chapter (its banner
 *                 shows), done (the story is over: back to the title), screenLock (ScriptScreen.locked),
 *                 bossPhase, bossMode (the boss fight is on: BattleData), exit (exitRequested); VALUE is a
 *                 number, 0 = false
 *   other lines   a line of dialogue
 */
public class ScriptScreen {

    /** The scene to enter (-1: none); GameScreen2 loads it. */
    static byte pendingId = -1;
    static boolean menuOpen;
    static boolean menuConfirmed;
    /** A script holds the player's piece. */
    static boolean cutsceneActive;
    /** The dialogue panel is up. */
    static boolean dialogActive;
    /** The chapter banner is up. */
    static boolean bannerOpen;
    static boolean exitRequested;
    /** The screen lock a script put on (=screenLock). */
    static boolean locked;
    /** The last event a script ended with (1-4: the bosses beaten). */
    static int eventCode;
    /** The soft-key labels' side: 0 as the game left it (GameFlow.resume). */
    static int toggleState;
    static byte chapter;

    static ScriptScreen current;

    static final int PANEL_HEIGHT = 70;
    static final int BANNER_FRAMES = 40;
    static final int FADE_FRAMES = 8;

    boolean running;
    boolean visible = true;
    /** The story is over: GameScreen2 goes back to the title and clears this. */
    boolean scriptDone;
    /** The line of the entry being shown (-1: none). */
    int currentIndex = -1;
    /** The first line the next play starts from. */
    int lineIndex;
    Runner scriptRunner = new Runner();

    String name = "";
    String entry = "";
    short[][] lines;
    String[] flags;
    ImageDrawer panel = new ImageDrawer();
    int choice;
    int lastKey = -1;
    /** The key being handed round has shown a line or answered (dialogueKey clears it): the later hooks leave it. */
    boolean keyTaken;
    int bannerFrames;
    int fade;

    // the effect spawnEffect sets going, drawn by drawBackground
    static int[] effect;
    static int[][] particles;

    public ScriptScreen() {
        // The newest player is the one update drives.
        current = this;
    }

    /** Starts entry of the script name from line start (or from lineIndex when it is further on). */
    public void play(int start, String name, String entry) {
        this.name = name;
        this.entry = entry;
        lines = null;
        flags = null;
        read("/script/" + name + ".txt", entry);
        running = true;
        cutsceneActive = true;
        menuOpen = false;
        fade = FADE_FRAMES;
        panel.clear();
        dialogActive = false;
        currentIndex = Math.max(start, lineIndex) - 1;
        lineIndex = 0;
        next();
    }

    /** Each frame from ShootingScreen: starts the lock scene GameProgress has waiting. */
    static void update() {
        // It is cleared first so the scene starts once. Play replaces whatever entry is running.
        if (GameProgress.lockNotify && current != null) {
            GameProgress.lockNotify = false;
            current.play(0, GameProgress.lockScene, GameProgress.lockSceneKey);
        }
    }

    /** Reads the dialogue lines and flags of one entry. */
    void read(String path, String wanted) {
        short[][] table = ImageDrawer.loadTable(path);
        // The whole table is the most an entry can hold. The arrays below are cut to the counts
        // found.
        short[][] found = new short[table.length][];
        String[] set = new String[table.length];
        int count = 0;
        int flagCount = 0;
        boolean inside = false;
        for (int i = 0; i < table.length; i++) {
            // The trim is only for matching. The stored row keeps its spaces, so a "?" after a
            // leading space is shown as dialogue.
            String line = new String(toChars(table[i])).trim();
            if (line.startsWith("[")) {
                // Any bracket line ends the wanted entry. If the same entry appears twice, both
                // parts are read. Lines before the first bracket line are never read.
                inside = line.equals("[" + wanted + "]");
            } else if (inside && line.startsWith("=")) {
                // Flags may stand anywhere in the entry. Finish() applies them in file order.
                set[flagCount++] = line.substring(1).trim();
            } else if (inside && line.length() > 0 && !line.startsWith("#")) {
                found[count++] = table[i];
            }
        }
        // An empty entry still plays. Next() finds no line, finishes at once and applies its
        // flags.
        if (count == 0 && flagCount == 0) {
            System.out.println("no script " + path + " [" + wanted + "]");
        }
        lines = new short[count][];
        System.arraycopy(found, 0, lines, 0, count);
        flags = new String[flagCount];
        System.arraycopy(set, 0, flags, 0, flagCount);
    }

    static char[] toChars(short[] text) {
        char[] chars = new char[text.length];
        for (int i = 0; i < text.length; i++) {
            chars[i] = (char) text[i];
        }
        return chars;
    }

    /** Shows the next page of the line, or the next line; past the last, the entry ends. */
    void next() {
        // A line too long for the panel is paged first. OK only moves on after its last page.
        if (panel.hasNext() && dialogActive) {
            panel.next();
            return;
        }
        currentIndex++;
        if (lines == null || currentIndex >= lines.length) {
            finish();
            return;
        }
        short[] line = lines[currentIndex];
        menuOpen = line.length > 0 && line[0] == '?';
        if (menuOpen) {
            short[] question = new short[line.length - 1];
            System.arraycopy(line, 1, question, 0, question.length);
            line = question;
            choice = 0;
            menuConfirmed = false;
        }
        panel.clear();
        // The text is wrapped to the panel less 12 pixels each side: 46 pixels high.
        panel.setText(line, GameState.screenWidth - 24, PANEL_HEIGHT - 24, false, 1);
        dialogActive = true;
    }

    /** The entry ends: its flags are set and the player's piece is let go. */
    void finish() {
        for (int i = 0; flags != null && i < flags.length; i++) {
            apply(flags[i]);
        }
        running = false;
        cutsceneActive = false;
        dialogActive = false;
        menuOpen = false;
        currentIndex = -1;
        panel.clear();
        // An entry that ends drops what is left of its fade.
        fade = 0;
    }

    void apply(String flag) {
        int space = flag.indexOf(' ');
        String key = space < 0 ? flag : flag.substring(0, space);
        int value = 1;
        try {
            // A flag with no number counts as 1. A number that doesn't parse leaves it at 1 and is
            // logged.
            value = space < 0 ? 1 : Integer.parseInt(flag.substring(space + 1).trim());
        } catch (NumberFormatException e) {
            System.out.println("script " + name + ": bad flag " + flag);
        }
        if (key.equals("locked")) {
            ShootingScreen.locked = value != 0;
            // Unlocking clears cbPending; locking leaves it as it was.
            GameProgress.cbPending &= value != 0;
        } else if (key.equals("scriptRunning")) {
            BattleData.scriptRunning = value != 0;
        } else if (key.equals("scene")) {
            // The value is cut to a byte: 255 becomes -1 (no scene) and 200 becomes -56.
            pendingId = (byte) value;
        } else if (key.equals("eventCode")) {
            eventCode = value;
            GameProgress.addCode(value);
        } else if (key.equals("chapter")) {
            chapter = (byte) value;
            bannerOpen = true;
            bannerFrames = BANNER_FRAMES;
        } else if (key.equals("done")) {
            scriptDone = value != 0;
        } else if (key.equals("screenLock")) {
            locked = value != 0;
        } else if (key.equals("bossPhase")) {
            BattleData.bossPhase = value;
        } else if (key.equals("bossMode")) {
            BattleData.bossMode = value != 0;
        } else if (key.equals("exit")) {
            exitRequested = value != 0;
        } else {
            System.out.println("script " + name + ": unknown flag " + flag);
        }
    }

    static boolean isOk(int key) {
        return key == 4 || key == 18;
    }

    // ---- the key hooks, called in this order with the same key ----

    /** The dialogue: OK shows the next line (a question is answered in questionKey). */
    public void dialogueKey(int key) {
        // DialogueKey is the first hook, so each key starts untaken. If next() here reaches a "?"
        // line, it opens the menu, and without keyTaken questionKey would answer it at once with
        // the same OK.
        keyTaken = false;
        if (running && dialogActive && !menuOpen && isOk(key)) {
            next();
            keyTaken = true;
        }
    }

    /** The question menu: up and down choose, OK answers and the script goes on. */
    public void questionKey(int key) {
        if (!running || !menuOpen || keyTaken) {
            return;
        }
        if (key == 0 || key == 14 || key == 2 || key == 16) {
            choice = 0;
        } else if (key == 1 || key == 15 || key == 3 || key == 17) {
            choice = 1;
        } else if (isOk(key)) {
            // Choice 0 is 是.
            menuConfirmed = choice == 0;
            menuOpen = false;
            next();
            keyTaken = true;
        }
    }

    /** The chapter banner: OK puts it away. */
    public void bannerKey(int key) {
        // The banner comes up from finish(), when running is already false. keyTaken stops the
        // same OK that ended the entry from closing the banner at once.
        if (bannerOpen && !running && isOk(key) && !keyTaken) {
            bannerOpen = false;
        }
    }

    /** The right soft key skips the rest of the entry (its flags are still set). */
    public void skipKey(int key) {
        if (running && key == 13) {
            panel.clear();
            menuOpen = false;
            currentIndex = lines == null ? 0 : lines.length;
            finish();
        }
    }

    /** A key restarts the count of the fade, so a held key doesn't skip the fade-in. */
    public void fadeKey(int key) {
        // RememberKey runs after this hook, so lastKey still holds the previous key here.
        if (running && fade > 0 && key != lastKey) {
            fade = FADE_FRAMES;
        }
    }

    public void rememberKey(int key) {
        lastKey = key;
    }

    /** The script's clock, a frame: the fade, the banner and the effect go on. */
    class Runner {
        void tick() {
            if (fade > 0) {
                fade--;
            }
            // The banner puts itself away after BANNER_FRAMES frames if OK doesn't.
            if (bannerOpen && --bannerFrames <= 0) {
                bannerOpen = false;
            }
            moveEffect();
        }
    }

    // ---- the effect ----

    /**
     * Starts an effect over the screen: count particles of kind (5 rain, 6 snow) falling speed pixels a
     * frame, each living life frames and a new one every interval frames, in an area of width x height
     * (256ths of the screen) from x, y; size is the particle's length, colour an index of the palette.
     */
    static void spawnEffect(int kind, int count, int interval, int life, int speed, int drift,
                            int width, int height, int colour, int x, int y, int size) {
        // Interval is at least 1 so a dead particle's wait (-interval) is negative. With 0 it
        // would skip the placing step and carry on from where it died. Size is at least 2.
        effect = new int[] {kind, count, Math.max(interval, 1), life, speed, drift, width, height, colour, x, y, Math.max(size, 2)};
        // A new effect replaces the one before it.
        particles = new int[count][3];
        for (int i = 0; i < count; i++) {
            // A negative count is the frames a particle waits before it first appears. With count
            // 16 and interval 4, the divisor is 2, so particle i waits 1 + 2i frames. Under 16
            // particles the divisor is 1, so they come one per interval.
            particles[i][2] = -1 - i * effect[2] / Math.max(count / 8, 1);
        }
    }

    static void moveEffect() {
        if (effect == null) {
            return;
        }
        // Width and height are in 256ths, so a screen 240 wide with width 128 gives an area 120
        // wide.
        int areaW = GameState.screenWidth * effect[6] >> 8;
        int areaH = GameState.screenHeight * effect[7] >> 8;
        for (int i = 0; i < particles.length; i++) {
            int[] p = particles[i];
            if (p[2] < 0) {
                p[2]++;
                if (p[2] == 0) {
                    // A new particle is placed anywhere across the area's width but only in the
                    // top quarter of its height.
                    p[0] = effect[9] + GameProgress.random.nextInt(Math.max(areaW, 1));
                    p[1] = effect[10] + GameProgress.random.nextInt(Math.max(areaH / 4, 1));
                    p[2] = 1;
                }
            } else if (++p[2] > effect[3] || p[1] > effect[10] + areaH) {
                p[2] = -effect[2];
            } else {
                p[1] += effect[4];
                // Snow sways by -1, 0 or +1 pixel, changing every 4 frames of its life. Rain only
                // drifts.
                p[0] += effect[5] + (effect[0] == 6 ? (p[2] / 4 % 3) - 1 : 0);
            }
        }
    }

    // ---- the ten draw layers, from the bottom ----

    /** Under the board's layer 1: the effect's particles. */
    public void drawBackground(Graphics2 g) {
        if (effect == null || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(effect[0] == 6 ? 0xffffff : 0x9fb8ff);
        for (int i = 0; i < particles.length; i++) {
            // Only placed particles are drawn; waiting ones are not.
            if (particles[i][2] > 0) {
                if (effect[0] == 6) {
                    g.fillRect(particles[i][0], particles[i][1], 2, 2);
                } else {
                    g.fillRect(particles[i][0], particles[i][1], 1, effect[11] + 4);
                }
            }
        }
    }

    /** Over the board: the cinema bars while a script holds the scene. */
    public void drawHeader(Graphics2 g) {
        if (!running || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameState.screenWidth, 16);
    }

    /** The dialogue panel's box. */
    public void drawFooter(Graphics2 g) {
        if (!dialogActive || !visible) {
            return;
        }
        int y = GameState.screenHeight - PANEL_HEIGHT;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16, 24, 48);
        g.fillRect(4, y, GameState.screenWidth - 8, PANEL_HEIGHT - 4);
        g.setColor(200, 180, 120);
        g.drawRect(4, y, GameState.screenWidth - 9, PANEL_HEIGHT - 5);
    }

    /** The dialogue line in the panel. */
    public void drawOverlay(Graphics2 g) {
        if (!dialogActive || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(255, 255, 255);
        panel.draw(g, 12, GameState.screenHeight - PANEL_HEIGHT + 8);
    }

    /** The question menu's box. */
    public void drawMenuBar(Graphics2 g) {
        if (!menuOpen || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16, 24, 48);
        g.fillRect(GameState.screenWidth - 70, GameState.screenHeight - PANEL_HEIGHT - 48, 62, 44);
        g.setColor(200, 180, 120);
        g.drawRect(GameState.screenWidth - 70, GameState.screenHeight - PANEL_HEIGHT - 48, 61, 43);
    }

    /** The menu's cursor, or the dialogue's "more" mark blinking at the panel's corner. */
    public void drawCursor(Graphics2 g) {
        if (!visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(255, 220, 0);
        if (menuOpen) {
            // The answers stand 20 pixels apart, so choice 0 marks 是 and 1 marks 否.
            g.fillRect(GameState.screenWidth - 64, GameState.screenHeight - PANEL_HEIGHT - 38 + choice * 20, 6, 6);
        } else if (dialogActive && (GameProgress.effectFrame & 8) == 0) {
            g.fillRect(GameState.screenWidth - 18, GameState.screenHeight - 16, 8, 4);
        }
    }

    /** The menu's answers. */
    public void drawAnswers(Graphics2 g) {
        if (!menuOpen || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("是", GameState.screenWidth - 52, GameState.screenHeight - PANEL_HEIGHT - 44, 0);
        g.drawString("否", GameState.screenWidth - 52, GameState.screenHeight - PANEL_HEIGHT - 24, 0);
    }

    /** The chapter banner. */
    public void drawChapterBanner(Graphics2 g) {
        if (!bannerOpen || !visible) {
            return;
        }
        int y = GameState.screenHeight / 2 - 16;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, y, GameState.screenWidth, 32);
        g.setColor(255, 230, 160);
        g.drawString("第" + chapter + "章", GameState.screenWidth / 2, y + 8, 17);
    }

    /** The skip label over the right soft key while a script runs. */
    public void drawSkipLabel(Graphics2 g) {
        if (!running || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("跳过", GameState.screenWidth - 30, 1, 0);
    }

    /** On top: the fade from black as a script starts. */
    public void drawTop(Graphics2 g) {
        if (fade <= 0 || !visible) {
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        // Two black bars close in from the top and bottom. At fade 8 each covers half the screen.
        // At fade 4 on a screen 320 high, each covers 80 pixels.
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight * fade / FADE_FRAMES / 2);
        g.fillRect(0, GameState.screenHeight - GameState.screenHeight * fade / FADE_FRAMES / 2, GameState.screenWidth, GameState.screenHeight);
    }
}
