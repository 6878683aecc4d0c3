/*
 * Default behaviour for screens driven by GameFlow: every hook is empty except the key handler,
 * which restores the owner's earlier state while paused. Helpers draw a loading screen with a
 * progress bar and tip text, a pause screen and soft-key labels, reading strings from the owner's
 * tables. setOwner must be called before onKeyPressed or drawLoadingScreen, which both use owner.
 */
import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;

/**
 * Base class for game screens.
 *
 * Defines lifecycle hooks and input handlers that subclasses override,
 * and draws the shared loading screen, the pause text and the soft-key
 * labels.
 */
public class GameScreen {
    GameFlow owner;
    byte state = 0;
    byte subState = 0;

    protected void setOwner(GameFlow owner) {
        this.owner = owner;
    }

    protected void onClose() {
    }

    /**
     * Any key while GameFlow is paused asks the owner to restore its earlier state.
     */
    protected void onKeyPressed(int key, int flowState) {
        if (flowState == GameFlow.STATE_PAUSED) {
            this.owner.restoreState();
        }

    }

    protected void onKeyUp(int key, int flowState) {
    }

    protected void onKeyDown(int key, int flowState) {
    }

    /**
     * progress is the filled width in pixels, 0 to barWidth. The bar is centred: on a 240-wide
     * screen with barWidth 200 it starts at x 20, with a frame one pixel outside it.
     */
    protected void drawLoadingScreen(Graphics2 g, int progress, int barWidth) {
        g.clearScreen(0, 0, 0);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.clearScreen(0, 0, 0);
        g.setColor(21, 171, 224);
        g.drawRect((GameState.screenWidth - barWidth) / 2 - 1, GameState.screenHeight - 21, barWidth + 1, 4);
        g.setColor(16777215);
        g.fillRect((GameState.screenWidth - barWidth) / 2, GameState.screenHeight - 20, barWidth, 3);
        g.setColor(16776960);
        g.fillRect((GameState.screenWidth - barWidth) / 2, GameState.screenHeight - 20, progress, 3);
        g.setColor(217, 135, 206);
        ImageDrawer.drawText(g, this.owner.stringTable[35], 15, 60, 0);
        // A tip is picked only while the panel is empty, so it stays for the whole load; nextInt()
        // % 14 lies in -13 to 13, its absolute value in 0 to 13, giving string 18 to 31.
        if (GameCanvas.textPanel.isEmpty()) {
            GameCanvas.textPanel.clear();
            GameCanvas.textPanel.setText(this.owner.stringTable[Math.abs(GameProgress.random.nextInt() % 14) + 18], GameState.screenWidth - 30, 100, false, 0);
        }

        g.setColor(255, 255, 255);
        g.drawRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        GameCanvas.textPanel.draw(g, 15, 76);
        g.setColor(62, 203, 238);
        // String 37 is skipped in the listed scenes; text is centred assuming 15 pixels per entry
        // of the string table row.
        if (GameState.currentScene.getSceneX() != 0 && GameState.currentScene.getSceneX() != 11 && GameState.currentScene.getSceneX() != 22 && GameState.currentScene.getSceneX() != 29 && GameState.currentScene.getSceneX() != 43 && GameState.currentScene.getSceneX() != 43) {
            ImageDrawer.drawText(g, this.owner.stringTable[37], GameState.screenWidth / 2 - this.owner.stringTable[37].length * 15 / 2, GameState.screenHeight - 36, 0);
        }

        g.setColor(85, 214, 133);
        ImageDrawer.drawText(g, this.owner.stringTable[36], GameState.screenWidth / 2 - this.owner.stringTable[36].length * 15 / 2, 20, 0);
    }

    protected void drawOverlay(Graphics2 g) {
    }

    protected void onGameKeyPressed(int key) {
    }

    protected void drawPause(Graphics2 g) {
        g.clearScreen(0, 0, 0);
        g.setColor(16777215);
        g.drawString("暂停", GameState.halfWidth, 10, 17);
        g.drawString("按任意键恢复", GameState.halfWidth, 35, 17);
    }

    protected void onUpdate(int flowState) {
    }

    protected void onFrameEnd(int flowState) {
    }

    /**
     * Draws at the bottom-left with a 5-pixel margin; the position and size arguments are not
     * used.
     */
    protected void drawLeftSoftKey(Graphics2 g, byte label, int left, int top, int width, int height) {
        g.drawString(GameFlow.menuLabels[label], 5, GameState.screenHeight - 5, 36);
    }

    protected void drawRightSoftKey(Graphics2 g, byte label, int left, int top, int width, int height) {
        g.drawString(GameFlow.menuLabels[label], GameState.screenWidth - 5, GameState.screenHeight - 5, 40);
    }

    protected void onEffectEnd() {
    }

    protected void onEffectCovered() {
    }
}
