/*
 * Runs the game's top-level state machine over a menu, a main game view, a pause screen, a
 * suspended overlay and a loading transition. Every state change goes through setState, which
 * parks the machine in the transition state; update then calls runTransition once per frame to
 * release the old screen, build the new one, fill a loading bar and switch over. The key, update,
 * end-of-frame and paint entry points each route to the menu, main view or scene object according
 * to the current state. A fade effect for the menu state is kept in its own fields and advanced
 * one step per paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.core.engine.SaveStore;
import app.mapdata.SoundPlayer;
import app.battle.gfx.Sprite;
import app.battle.GameState;
import app.core.ui.data.UiData;

public class GameFlow {
  private  GameScreen scene;
  public  GameCanvas host;
  public  MainMenuScreen mainMenu;
  public  GameScreen2 mainView;
  /**
   * Current state, one of the STATE_ constants; during a change it holds STATE_TRANSITION while
   * prevState and nextState record the two ends.
   */
  private byte state;
  static final byte STATE_PAUSED = 0;

  // loading screen shown while switching between states
  static final byte STATE_TRANSITION = 1;

  static final byte STATE_MENU = 2;

  static final byte STATE_MAIN = 3;

  
  static final byte STATE_OVERLAY = 4;
  
  static Sprite[] pool;
  


  Sprite assetStore;
  
  

  
  ScriptScreen scriptPlayer;
  GameProgress gameProgress;

  UiData uiData;
  short[][] stringTable;

  /**
   * Set to false and never changed in the code shown.
   */
  boolean initialized = false;

  private byte prevState = 0;
  
  private byte nextState = 0;
  
  /**
   * Step of the transition run by runTransition, from 0 to 4; reset to 0 by setState.
   */
  private byte phase = 0;
  
  /**
   * Loading bar fill in pixels, clamped to panelWidth (160) by runTransition and drawn by paint.
   */
  private int progress = 0;
  private final int panelWidth = 160;


  /**
   * False until the first transition completes; paint uses it to draw the plain bar only during
   * that first load.
   */
  private boolean introDone = false;
  
  /**
   * State to return to when restoreState ends a pause.
   */
  private byte savedState = 0;
  

  private byte resumeState = 0;
  

  private boolean paused = false;
  


  /**
   * Asks the next transition's release step to reload the scene table; stays true if loading
   * throws, so the reload is tried again on the following transition.
   */
  boolean reloadPending = false;

  protected void init(GameCanvas host) {
    try {
      this.host = host;
      // Only queues the change: the menu itself is built two frames later by runTransition, so the
      // state is STATE_TRANSITION when init returns.
      setState(STATE_MENU);
      Sprite.setBasePath("/da/");
      Sprite.loadPalette("pt.plte");

      GameState.startGame();
      GameState.paused = true;
      gameProgress = new GameProgress();
      GameState.grid.setListener(gameProgress);
      
      scriptPlayer = new ScriptScreen();
      
      uiData = new UiData();
      uiData.load("ui1st.dat", "/UI.bin");
      
      stringTable = ImageDrawer.loadTable("/string/GameTs.str");
      scene = new GameScreen();
      scene.setOwner(this);
      

      // Records whether a saved archive exists so the main view can read the static hasSave flag,
      // and loads it at startup.
      if (SaveStore.exists("archive"))
      {
        GameScreen2.hasSave = true;
        SaveStore.load();
      } else {
        GameScreen2.hasSave = false;
      }
      


      GameData.initGame(host.midlet, host.midlet.display, host);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
 
  
  protected void destroy()
  {
    // Each screen is released and nulled before the shared game state and sprite cache are torn
    // down.
    if (scene != null) {
      scene.onClose();
      scene = null;
    }
    if (mainMenu != null) {
      mainMenu.releaseUi();
      mainMenu = null;
    }
    if (mainView != null) {
      mainView.releaseAll();
      mainView = null;
    }
    
    GameState.endGame();
    Sprite.releaseAll();
  }

  



  protected void onKeyPressed(int key)
  {
    // In the main state both the main view and the scene receive each press; pause and transition
    // keys go to the scene along with the current state.
    if (state == STATE_MAIN) {
        mainView.handleKeyPress(key);
        scene.onGameKeyPressed(key);
    } else if (state == STATE_MENU) {
        mainMenu.onKeyPressed(key);
    } else if ((state == STATE_PAUSED) || (state == STATE_TRANSITION)) {
        scene.onKeyPressed(key, state);
    } else if (state == STATE_OVERLAY) {
        mainView.handleSuspendedKey(key);
    }
  }

  protected void onKeyReleased(int key)
  {
    if (state == STATE_MAIN) {
      mainView.handleKeyReleased(key);
    } else if ((state == STATE_PAUSED) || (state == STATE_TRANSITION)) {
      scene.onKeyUp(key, state);
    }
  }

  
  protected void onKeyHeld(int key)
  {
    if (state == STATE_MAIN) {
      mainView.handleKeyHeld(key);
    } else if ((state == STATE_PAUSED) || (state == STATE_TRANSITION)) {
      scene.onKeyDown(key, state);
    }
  }
  
 
  
  protected void update()
  {
    if (state == STATE_MAIN) {
      mainView.processFrame();
    } else if (state == STATE_PAUSED) {
      scene.onUpdate(state);
    } else if (state == STATE_TRANSITION) {
      scene.onUpdate(state);
      // A transition only advances while its state is current, so a pause taken mid-transition
      // freezes it until restoreState returns.
      runTransition();
    }
  }
  
 
  
  protected void endFrame()
  {
    // Menu and main state let MIDI keep playing, paused and transition states stop it; the overlay
    // state does neither. All states stop sampled sounds afterwards.
    switch (state) {
    case STATE_MENU: 
      MidiPlayer.playMidi((byte)-1);
      break;
    case STATE_MAIN: 
      mainView.updateWorld();
      MidiPlayer.playMidi((byte)-1);
      break;
    case STATE_PAUSED: 
      scene.onFrameEnd(state);
      MidiPlayer.stopMidi();
      break;
    case STATE_TRANSITION: 
      scene.onFrameEnd(state);
      MidiPlayer.stopMidi();
    }
    
    try {
      SoundPlayer.stopAll();
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }
  


  
  protected void paint(Graphics2 g, Graphics graphics)
  {
    if (state == STATE_MAIN) {
      mainView.drawCurrentScreen(g);
      scene.drawOverlay(g);
    } else if (state == STATE_MENU) {
      mainMenu.onPaint(g, graphics);
      // The fade effect is drawn only here, so it advances only while the menu is showing.
      paintEffect(g);
    } else if (state == STATE_PAUSED) {
      scene.drawPause(g);
    } else if (state == STATE_TRANSITION) {
      if (!introDone) {
        // first load: plain loading bar
        g.setColor(0, 0, 0);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        g.setColor(21, 171, 224);
        // The outline is two pixels wider and taller than the fill so it frames a 160-pixel bar
        // centred horizontally, 20 pixels above the bottom edge.
        g.drawRect((GameState.screenWidth - panelWidth) / 2 - 1, GameState.screenHeight - 21, panelWidth + 1, 4);
        g.setColor(16777215);
        g.fillRect((GameState.screenWidth - panelWidth) / 2, GameState.screenHeight - 20, panelWidth, 3);
        g.setColor(16776960);
        g.fillRect((GameState.screenWidth - panelWidth) / 2, GameState.screenHeight - 20, progress, 3);
      } else {
        scene.drawLoadingScreen(g, progress, panelWidth);
      }
    } else if (state == STATE_OVERLAY) {
      mainView.render(g);
    }
  }
  



  public void resume()
  {
    // Only acts from the menu; the scene table reload is deferred to the release step of the
    // transition via reloadPending.
    if (state == STATE_MENU) {
      setState(STATE_MAIN);
      
      GameProgress.load();

      ScriptScreen.toggleState = 0;
      GameCanvas.textPanel.clear();
      
      reloadPending = true;
    }
  }
  



  public void exitToMenu()
  {
    if (state == STATE_MAIN) {
      setState(STATE_MENU);
    }
  }
  
  public void reloadMainView()
  {
    // A main-to-main transition keeps the main view object: closeMainView only releases its
    // resources and openMainView reuses it and refreshes the scene.
    if (state == STATE_MAIN) {
      setState(STATE_MAIN);
    }
  }
  
  /**
   * Bypasses the transition and always resumes into the main state, whatever state was current.
   */
  public void suspend()
  {
    resumeState = STATE_MAIN;
    state = STATE_OVERLAY;
  }
  

  public void unsuspend()
  {
    if (state == STATE_OVERLAY) {
      state = resumeState;
    }
  }
  
  public void quit() {
    GameCanvas.running = false;
  }
  
  /**
   * Works only after resumeGame has cleared paused, so the pause screen stays up until both calls
   * are made.
   */
  public void restoreState()
  {
    if ((!paused) && (state == STATE_PAUSED)) {
      state = savedState;
    }
  }
  


  public void setState(byte targetState)
  {
    prevState = state;
    nextState = targetState;
    phase = 0;
    progress = 0;
    state = STATE_TRANSITION;
  }
  
 
  
  private void enterState(byte targetState)
  {
    if (targetState == STATE_MENU) {
      mainMenu = new MainMenuScreen();
      mainMenu.initScene(this);
    } else if (targetState == STATE_MAIN) {
      openMainView();
    }
  }
  



  private void exitState(byte previousState)
  {
    if (previousState == STATE_MENU) {
      if (mainMenu != null) {
        mainMenu.releaseUi();
        mainMenu = null;
      }
    } else if (previousState == STATE_MAIN) {
      closeMainView();
    }
  }
  
 
  
  /**
   * Advances the bar only while the sum stays below 144, so this never fills the bar to the value
   * that ends phase 3.
   */
  public void advance(int dt)
  {
    if (progress + dt < 144) {
      progress += dt;
      repaint();
    }
  }
  
  private void repaint() {
    host.repaintFrame();
  }
  
 
  // phases: 0 wait a frame, 1 release old state, 2 build new state, 3 fill bar, 4 switch
  private void runTransition()
  {
    // Phase 0 only waits, so one frame of the transition screen is painted before the old state is
    // released.
    if (phase == 0) {
      phase = 1;
    } else if (phase == 1) {
      exitState(prevState);
      
        // If the first load succeeds it clears reloadPending, so the second block does not load
        // the table twice; failures are ignored here.
        if (MainMenuScreen.reloadSceneTable) {
            try {
                GameState.loadSceneTable();
                reloadPending = false;
            } catch (Exception ex) {
            }
        }

        if (reloadPending) {
            try {
                GameState.loadSceneTable();
                reloadPending = false;
            } catch (Exception ex) {
            }
        }

      GameCanvas.textPanel.clear();

      System.gc();
      phase = 2;
    } else if (phase == 2) {
      enterState(nextState);
      System.gc();
      phase = 3;
    } else if (phase == 3)
    {
      // Each frame adds 16 plus the increment at the end, 17 in all. From progress 3 the bar reads
      // 20, 37, 54 and so on up to 156; the tenth frame reaches 172, sets phase 4 and is clamped
      // to 160.
      progress += 16;
      if (progress >= 160) {
        phase = 4;
      }
    } else if ((progress >= 160) && (phase == 4)) {
      state = nextState;
      // Saves the archive on arrival whenever a main view exists and the current scene's X is none
      // of the listed values.
      if ((mainView != null) && (GameState.currentScene.getSceneX() != 0) && (GameState.currentScene.getSceneX() != 11) && (GameState.currentScene.getSceneX() != 22) && (GameState.currentScene.getSceneX() != 29) && (GameState.currentScene.getSceneX() != 43) && (GameState.currentScene.getSceneX() != 43))
      {


        mainView.saveArchive();
      }
      
      if (GameScreen2.resetPending)
      {
        GameScreen2.resetPending = false;
      }
      if (!introDone) {
        introDone = true;
      }
    }
    // Runs after every phase, so progress also rises by one in phases 0 to 2 and can never exceed
    // panelWidth.
    progress++;
    if (progress > panelWidth) {
      progress = panelWidth;
    }
  }
  
 
  private void openMainView()
  {
    if (mainView == null) {
      mainView = new GameScreen2();
      mainView.onEnter(this);
    }
    

    // The menu's archivePending flag decides whether the saved archive is loaded into the view
    // before the scene is refreshed.
    if (MainMenuScreen.archivePending) {
      mainView.loadArchive();
    }
    mainView.updateScene();
  }
  
 
  private void closeMainView()
  {
    // Leaving for the menu discards the main view entirely; any other target keeps it.
    if (nextState == STATE_MENU) {
      if (mainView != null) {
        mainView.releaseResources();
        mainView.releaseAll();
        mainView = null;
      }
    } else if (nextState == STATE_MAIN) {
      if (mainView != null) {
        mainView.releaseResources();
      }
      
    }
  }
  


  protected void pauseGame()
  {
    // Only the main, transition and menu states can be paused; calls while paused or suspended are
    // ignored, so savedState is not overwritten.
    switch (state) {
    case STATE_MAIN: 
    case STATE_TRANSITION: 
    case STATE_MENU: 
      savedState = state;
      state = STATE_PAUSED;
      paused = true;
    }
  }
  
 
  protected void resumeGame()
  {
    if (paused) {
      paused = false;
    }
  }
  





  /**
   * Marks an empty slot for drawPair, which then draws nothing there.
   */
  public static final byte NONE = -1;
  






  public static final byte PHASE_NONE = 0;
  





  public static final byte PHASE_ACTIVE = 1;
  





  public static final byte PHASE_PAUSED = 2;
  




  public static String[] menuLabels = { "确认", "返回", "是", "否", "跳过", "退出", "变更" };
  




  public static boolean mirrorLayout = true;
  
  /**
   * Clips to the given rectangle, then draws up to two soft-key items; mirrorLayout decides
   * whether leftId goes to the left slot (true) or to the right slot (false).
   */
  public void drawPair(Graphics2 g, byte leftId, byte rightId, int x, int y, int w, int h)
  {
    g.setClip(x, y, w, h);
    
    if (mirrorLayout) {
      if (leftId != NONE)
        drawItem(g, leftId, true, x, y, w, h);
      if (rightId != NONE)
        drawItem(g, rightId, false, x, y, w, h);
    } else {
      if (leftId != NONE)
        drawItem(g, leftId, false, x, y, w, h);
      if (rightId != NONE)
        drawItem(g, rightId, true, x, y, w, h);
    }
  }
  














  private void drawItem(Graphics2 g, byte itemId, boolean left, int x, int y, int w, int h)
  {
    if (mirrorLayout) {
      if (left) {
        scene.drawLeftSoftKey(g, itemId, x, y, w, h);
      } else {
        scene.drawRightSoftKey(g, itemId, x, y, w, h);
      }
    } else if (left) {
      scene.drawLeftSoftKey(g, itemId, x, y, w, h);
    } else {
      scene.drawRightSoftKey(g, itemId, x, y, w, h);
    }
  }
  
  public static final byte ITEM_CONFIRM = 0;
  

  public static final byte ITEM_BACK = 1;
  

  public static final byte ITEM_YES = 2;
  

  public static final byte ITEM_NO = 3;
  

  public static final byte ITEM_SKIP = 4;
  

  public static final byte ITEM_EXIT = 5;
  

  public static final byte ITEM_CHANGE = 6;
  
  private final byte phaseOut = 0;
  private final byte phaseIn = 1;
  private final byte phaseHold = 2;
  private final byte phaseOff = -1;
  private byte drawMode = 0;
  /**
   * Effect step: phaseOut uncovers the screen, phaseIn covers it, phaseHold repaints a full cover
   * each frame until another effect starts, phaseOff draws nothing.
   */
  private byte effectPhase = phaseOff;
  private int coverColor = 0;
  private byte cellSize = 0;
  private byte tileSize = 0;
  
  /**
   * Mode 0 ends on the next menu paint; mode 1 shrinks a grid of squares; mode 2 narrows a band of
   * columns.
   */
  public void startEffectOut(byte mode, int color)
  {
    drawMode = mode;
    coverColor = color;
    effectPhase = phaseOut;
    configureEffectOut(drawMode);
  }
  

  /**
   * Mode 0 covers the screen on the next menu paint and moves straight to phaseHold.
   */
  public void startEffectIn(byte mode, int color)
  {
    drawMode = mode;
    coverColor = color;
    effectPhase = phaseIn;
    configureEffectIn(drawMode);
  }
  
  public boolean isEffectActive() {
    return effectPhase != phaseOff;
  }
  
  private void paintEffect(Graphics2 g) {
    switch (effectPhase) {
    case phaseOut: 
      paintEffectOut(g);
      break;
    case phaseIn: 
      paintEffectIn(g);
      break;
    case phaseHold: 
      paintCover(g);
    }
    

  }
  

  private void paintEffectOut(Graphics2 g)
  {
    switch (drawMode) {
    case 0: 
      finishEffect(g);
      break;
    case 1: 
      paintWipeOut(g);
      break;
    case 2: 
      paintColumnsOut(g);
      break;
    }
    
  }
  
 
  private void paintEffectIn(Graphics2 g)
  {
    switch (drawMode) {
    case 0: 
      beginEffect(g);
      break;
    case 1: 
      paintWipeIn(g);
      break;
    case 2: 
      paintColumnsIn(g);
      break;
    }
    
  }
  
  private void paintCover(Graphics2 g)
  {
    g.drawFrame(coverColor);
  }
  
  private void configureEffectOut(int mode)
  {
    switch (drawMode) {
    case 1: 
      cellSize = 16;
      tileSize = 16;
      break;
    case 2:
      cellSize = 16;
      tileSize = 32;
      break;
    default: 
      break;
    }
  }
  
  private void configureEffectIn(int mode)
  {
    switch (drawMode) {
    case 1: 
      cellSize = 16;
      tileSize = 0;
      break;
    case 2:
      cellSize = 16;
      tileSize = 0;
      break;
    default: 
      break;
    }
  }
  
  private void finishEffect(Graphics2 g) {
    effectPhase = phaseOff;
    scene.onEffectEnd();
  }
  
  private void beginEffect(Graphics2 g)
  {
    g.drawFrame(coverColor);
    effectPhase = phaseHold;
    scene.onEffectCovered();
  }
  
  /**
   * Squares of side tileSize are centred on each 16-pixel cell at 8 + i*16, one extra cell past
   * each edge. Starting at 16 and shrinking by 2, sizes 16, 14 down to 0 are drawn; the next
   * value, -2, ends the effect after nine frames.
   */
  private void paintWipeOut(Graphics2 g)
  {
    for (int i = 0; i <= g.getWidth() / cellSize; i++) {
      for (int j = 0; j <= g.getHeight() / cellSize; j++) {
        g.fillRect(
        
          cellSize / 2 + i * cellSize - tileSize / 2, cellSize / 2 + j * cellSize - tileSize / 2, tileSize, tileSize);
      }
    }
    

    tileSize -= 2;
    if (tileSize < 0) {
      effectPhase = phaseOff;
      scene.onEffectEnd();
    }
  }
  
  private void paintWipeIn(Graphics2 g)
  {
    for (int i = 0; i <= g.getWidth() / cellSize; i++) {
      for (int j = 0; j <= g.getHeight() / cellSize; j++) {
        g.fillRect(
        
          cellSize / 2 + i * cellSize - tileSize / 2, cellSize / 2 + j * cellSize - tileSize / 2, tileSize, tileSize);
      }
    }
    

    // Starting at 0 and growing by 2, the cover is reported once tileSize reaches 18, after
    // 16-pixel squares have fully tiled the screen.
    tileSize += 2;
    if (tileSize > cellSize) {
      effectPhase = phaseHold;
      scene.onEffectCovered();
    }
  }
  
 
  
  private void paintColumnsOut(Graphics2 g)
  {
    for (int i = 0; i < g.getWidth() / cellSize; i++) {
      // Column i, counted from the right edge, is drawn only while tileSize - 8 exceeds i, with
      // width tileSize - i; starting from 32, column 0 is 24 pixels wide and column 23 is the last
      // that can appear.
      if (tileSize - (cellSize >> 1) > i)
      {

        g.fillRect(g.getWidth() - i * cellSize - cellSize, 0, tileSize - i, g.getHeight());
      }
    }
    
    tileSize -= 1;
    if (tileSize <= 0) {
      effectPhase = phaseOff;
      scene.onEffectEnd();
    }
  }
  
  private void paintColumnsIn(Graphics2 g)
  {
    for (int i = 0; i < g.getWidth() / cellSize; i++) {
      if (tileSize - (cellSize >> 1) > i)
      {


        g.fillRect(g.getWidth() - i * cellSize - cellSize, 0, tileSize - i, g.getHeight());
      }
    }
    
    tileSize += 1;
    // Grows from 0 by one per frame and reports the cover once tileSize reaches 32, twice
    // cellSize.
    if (tileSize >= cellSize << 1) {
      effectPhase = phaseHold;
      scene.onEffectCovered();
    }
  }
}
