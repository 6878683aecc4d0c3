import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Sprite;

public class GameScreen2 {
    static Game game;
    static byte musicIndex2 = 0;
    byte speed2;
    static int counter = 0;
    short[][] smsText;
    short[][] menuText;
    short[][] bannerSprites;
    byte inputMode;
    boolean actionBusy;
    boolean restartRequested;
    static byte musicOn = 0;
    static byte healthValue = 0;
    byte lastMenuItem;
    byte confirmChoice;
    static byte activeSubScreen = -1;
    byte smsIndex;
    byte arrowOffset;
    int[][] frameCoords;
    int originX;
    int originY;
    int iconFrame;
    byte iconTimer;
    byte subState;
    static byte difficulty2 = 0;
    byte pageVariant;
    static boolean dirty = false;
    byte[] codes;
    byte[] altCodes;
    boolean canAct;
    Sprite[] digits;
    static Sprite arrowImage;
    private byte frameTimer2;
    private boolean exiting;
    static boolean overlayActive = false;
    static boolean exitRequested = false;
    static boolean menuActive = false;
    static int idleCount = 0;

    public void handleCommandKey(int key) {
        if (!ShootingScreen.gameOver) {
            return;
        }
        if (this.actionBusy) {
            handleKeyInput(key);
        }
        if (key == 14 || key == 0) {
            if (ShootingScreen.selector != 0) {
                ShootingScreen.selector = 0;
            }
        } else if (key == 15 || key == 1) {
            if (ShootingScreen.selector != 1) {
                ShootingScreen.selector = 1;
            }
        } else if (key == 13) {
            if (MainMenuScreen.flagThree && activeSubScreen != -1) {
                activeSubScreen = -1;
                this.actionBusy = false;
            }
        } else if (key == 18 || key == 12) {
            if (ShootingScreen.selector == 0) {
                if (MainMenuScreen.flagThree) {
                    if (activeSubScreen == -1) {
                        GameData.cache.clear();
                        activeSubScreen = (byte) 5;
                        setInputMode(activeSubScreen, 0);
                    } else {
                        setInputMode(activeSubScreen, 0);
                    }
                } else {
                    GameState.grid.setCell(1, (byte) 0);
                    GameState.grid.setCell(2, (byte) 0);
                    GameState.grid.setCell(3, (byte) 0);
                    resetMenuState();
                    ShootingScreen.phase = 0;
                    MainMenuScreen.flagFive = true;
                    this.restartRequested = true;
                    ShootingScreen.gameOver = false;
                    game.setState((byte) 3);
                }
            } else {
                resetMenuState();
                MidiPlayer.midiResource = "xh/xh5.mid";
                GameState.grid.setCell(2, (byte) 0);
                GameState.grid.setCell(4, (byte) 0);
                GameState.grid.setCell(1, (byte) 0);
                ShootingScreen.gameOver = false;
                ShootingScreen.phase = 0;
                game.setState((byte) 2);
            }
        }
    }

    protected void routeKeyPressed(int key) {
        switch (musicIndex2) {
            case (byte) 0:
                if (ShootingScreen.gameOver) {
                    handleCommandKey(key);
                } else if (!this.exiting) {
                    if (overlayActive) {
                        onKeyPressed(key);
                    } else if (this.actionBusy) {
                        handleKeyInput(key);
                    } else if (activeSubScreen != -1) {
                        if (key == 12) {
                            setInputMode(activeSubScreen, 0);
                        }
                    } else {
                        onKeyPressed2(key);
                    }
                }
                break;
            case (byte) 1:
                handleMenuInput(key);
                break;
            case (byte) 2:
                if (ShootingScreen.locked) {
                    return;
                }
                onNavigate(key);
                break;
            case (byte) 3:
                if (ShootingScreen.locked) {
                    return;
                }
                if (this.actionBusy) {
                    handleKeyInput(key);
                } else if (activeSubScreen == -1) {
                    handleKeyAction(key);
                } else if (key == 12) {
                    setInputMode(activeSubScreen, 0);
                } else if (key == 13) {
                    activeSubScreen = -1;
                    this.actionBusy = false;
                }
                break;
            default:
                break;
        }
    }

    protected void routeKeyHeld(int key) {
        switch (musicIndex2) {
            case (byte) 0:
                dispatchKey(key);
                break;
            case (byte) 1:
                onKeyNoop(key);
                break;
            default:
                break;
        }
    }

    protected void routeKeyReleased(int key) {
        switch (musicIndex2) {
            case (byte) 0:
                dispatchKeyUp(key);
                break;
            case (byte) 1:
                onNoop(key);
                break;
            default:
                break;
        }
    }

    protected void routeTick() {
        switch (musicIndex2) {
            case (byte) 0:
                tick();
                break;
            default:
                break;
        }
    }

    protected void routeUpdateState() {
        switch (musicIndex2) {
            case (byte) 0:
                updateState();
                break;
            default:
                break;
        }
    }

    protected void routePaint(Graphics2 graphics) {
        switch (musicIndex2) {
            case (byte) 0:
                renderAll(graphics);
                break;
            case (byte) 1:
                paintMenu(graphics);
                break;
            case (byte) 2:
                renderAll(graphics);
                drawPage(graphics);
                break;
            case (byte) 3:
                renderAll(graphics);
                if (!this.actionBusy && activeSubScreen == -1) {
                    drawOptionScreen(graphics);
                }
                break;
            default:
                break;
        }
    }

    // flagThree selects the alternate menu layout with its own page numbering
    public void drawOptionScreen(Graphics2 graphics) {
        if (MainMenuScreen.flagThree) {
            if (musicOn == 0) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                game.uiData.drawPanel(graphics, 21, null, originX, originY);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < 7; i++) {
                    ImageDrawer.drawChars(graphics, this.menuText[i + 5], originX + 86, (originY + 32) + (i * 21), 17);
                }
                drawFlashPair(graphics, originX + 39, (originY + 32) + (healthValue * 21), 83, 0);
            } else if (musicOn == 1) {
                graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                game.uiData.drawPanel(graphics, 33, null, originX, originY);
                graphics.setColor(255, 255, 255);
                for (int i = 0; i < 5; i++) {
                    ImageDrawer.drawChars(graphics, this.smsText[i], originX + 86, (originY + 58) + (i * 27), 33);
                }
                drawFlashPair(graphics, originX + 24, (originY + 43) + (this.smsIndex * 27), 113, 0);
            } else if (musicOn != 2) {
                if (musicOn == 3) {
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(graphics, 26, null, originX, originY);
                    graphics.setColor(255, 255, 255);
                    if (MidiPlayer.musicEnabled) {
                        graphics.drawString("设置：开", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
                    } else {
                        graphics.drawString("设置：关", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
                    }
                } else if (musicOn == 4) {
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(graphics, 24, null, originX, originY);
                    graphics.setColor(255, 255, 255);
                    GameCanvas.pool.paint(graphics, originX + 20, originY + 27);
                    graphics.drawFrame(game.uiData.getScrollImage(), 16, originX + 152, (originY + 20) + MidiPlayer.scale(GameCanvas.pool.currentLine() - 1, GameCanvas.pool.lineCount() - 1, 162), 0);
                } else if (musicOn == 5) {
                    int panelX = GameState.screenWidth / 2 - 75;
                    int panelY = GameState.screenHeight / 2 - 45;
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    game.uiData.drawPanel(graphics, 35, null, panelX, panelY);
                    graphics.setColor(80, 228, 205);
                    ImageDrawer.drawChars(graphics, this.bannerSprites[31], ((GameState.halfWidth - ((this.bannerSprites[31].length * 15) / 2)) + 3), panelY + 20, 0);
                    drawScreen(graphics, panelX + 26, panelY + 55);
                    drawFlashPair(graphics, ((GameState.screenWidth / 2) - 75) + 15 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 38, 1);
                } else if (musicOn == this.lastMenuItem) {
                    graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    int panelX = (GameState.screenWidth / 2) - 75;
                    int panelY = (GameState.screenHeight / 2) - 45;
                    game.uiData.drawPanel(graphics, 23, null, panelX, panelY);
                    graphics.setColor(80, 228, 205);
                    ImageDrawer.drawChars(graphics, this.bannerSprites[28], ((GameState.halfWidth - ((this.bannerSprites[28].length * 15) / 2)) + 5), panelY + 20, 0);
                    drawScreen(graphics, panelX + 26, panelY + 55);
                    drawFlashPair(graphics, ((GameState.screenWidth / 2) - 75) + 15 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 38, 1);
                }
            }
        } else if (musicOn == 0) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            if (MainMenuScreen.flagThree) {
                game.uiData.drawPanel(graphics, 21, null, originX, originY);
                drawFlashPair(graphics, originX + 39, (originY + 32) + (healthValue * 21), 83, 0);
            } else {
                game.uiData.drawPanel(graphics, 4, null, originX, originY);
                drawFlashPair(graphics, originX + 39, (originY + 41) + (25 * healthValue), 83, 0);
            }
            graphics.setColor(255, 255, 255);
            for (int i = 0; i < this.lastMenuItem + 1; i++) {
                ImageDrawer.drawChars(graphics, this.menuText[i], originX + 86, (originY + 41) + (25 * i), 17);
            }
        } else if (musicOn == 1) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(graphics, 26, null, originX, originY);
            graphics.setColor(255, 255, 255);
            if (MidiPlayer.musicEnabled) {
                graphics.drawString("设置：开", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
            } else {
                graphics.drawString("设置：关", (GameState.screenWidth / 2) - (graphics.getFont().stringWidth("设置：开") / 2), GameState.screenHeight / 2, 0);
            }
        } else if (musicOn == 2) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            game.uiData.drawPanel(graphics, 24, null, originX, originY);
            graphics.setColor(255, 255, 255);
            GameCanvas.pool.paint(graphics, originX + 20, originY + 27);
            graphics.drawFrame(game.uiData.getScrollImage(), 16, originX + 152, (originY + 20) + MidiPlayer.scale(GameCanvas.pool.currentLine() - 1, GameCanvas.pool.lineCount() - 1, 162), 0);
        } else if (musicOn == 3) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int panelX = GameState.screenWidth / 2 - 75;
            int panelY = GameState.screenHeight / 2 - 45;
            game.uiData.drawPanel(graphics, 35, null, panelX, panelY);
            graphics.setColor(80, 228, 205);
            ImageDrawer.drawChars(graphics, this.bannerSprites[31], (GameState.halfWidth - ((this.bannerSprites[31].length * 15) / 2)) + 3, panelY + 20, 0);
            drawScreen(graphics, panelX + 26, panelY + 55);
            drawFlashPair(graphics, panelX + 14 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 36, 1);
        } else if (musicOn == this.lastMenuItem) {
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int panelX = (GameState.screenWidth / 2) - 75;
            int panelY = (GameState.screenHeight / 2) - 45;
            game.uiData.drawPanel(graphics, 23, null, panelX, panelY);
            graphics.setColor(80, 228, 205);
            ImageDrawer.drawChars(graphics, this.bannerSprites[28], ((GameState.halfWidth - ((this.bannerSprites[28].length * 15) / 2)) + 5), panelY + 20, 0);
            drawScreen(graphics, panelX + 26, panelY + 55);
            drawFlashPair(graphics, ((GameState.screenWidth / 2) - 75) + 15 + (this.confirmChoice * 73), ((GameState.screenHeight / 2) - 45) + 57, 38, 1);
        }
    }

    public void setInputMode(int index, int mode) {
        GameData.cache.clear();
        this.inputMode = (byte) mode;
        game.suspend();
    }

    public void handleKeyAction(int key) {
        if (key == 14 || key == 0) {
            if (musicOn == 0) {
                if (healthValue != 0) {
                    healthValue--;
                } else {
                    healthValue = this.lastMenuItem;
                }
            } else if (musicOn == this.speed2 && GameCanvas.pool.canScrollUp()) {
                GameCanvas.pool.scrollUp();
            }
            if (MainMenuScreen.flagThree && musicOn == 1 && this.smsIndex != 0) {
                this.smsIndex--;
            }
        } else if (key == 15 || key == 1) {
            if (musicOn == 0) {
                if (healthValue != this.lastMenuItem) {
                    healthValue++;
                } else {
                    healthValue = 0;
                }
            } else if (musicOn == this.speed2 && GameCanvas.pool.canScrollDown()) {
                GameCanvas.pool.scrollDown();
            }
            if (MainMenuScreen.flagThree && musicOn == 1 && this.smsIndex != 4) {
                this.smsIndex++;
            }
        } else if (key == 16 || key == 2) {
            if (MainMenuScreen.flagThree) {
                if (musicOn == 6 || musicOn == 5) {
                    if (this.confirmChoice != 0) {
                        this.confirmChoice = 0;
                    } else {
                        this.confirmChoice = 1;
                    }
                }
            } else if (musicOn == 4 || musicOn == 3) {
                if (this.confirmChoice != 0) {
                    this.confirmChoice = 0;
                } else {
                    this.confirmChoice = 1;
                }
            }
        } else if (key == 17 || key == 3) {
            if (MainMenuScreen.flagThree) {
                if (musicOn == 6 || musicOn == 5) {
                    if (this.confirmChoice != 1) {
                        this.confirmChoice = 1;
                    } else {
                        this.confirmChoice = 0;
                    }
                }
            } else if (musicOn == 4 || musicOn == 3) {
                if (this.confirmChoice != 1) {
                    this.confirmChoice = 1;
                } else {
                    this.confirmChoice = 0;
                }
            }
        } else if (key == 18 || key == 4 || key == 12) {
            if (musicOn == 0) {
                if (MainMenuScreen.flagThree) {
                    if (healthValue == 0) {
                        healthValue = 0;
                        dirty = false;
                        GameState.grid.setCell(2, (byte) 0);
                        GameState.grid.setCell(4, (byte) 0);
                        GameState.grid.setCell(1, (byte) 0);
                        this.canAct = true;
                        menuActive = false;
                        musicIndex2 = 0;
                    } else if (healthValue == 1) {
                        musicOn = healthValue;
                    } else if (healthValue == 3) {
                        musicOn = healthValue;
                    } else if (healthValue == 4) {
                        if (GameCanvas.pool.isEmpty()) {
                            GameCanvas.pool.setText(game.stringTable[0], 130, 150, false, 0);
                        }
                        musicOn = healthValue;
                    } else if (healthValue == 5) {
                        this.confirmChoice = 0;
                        musicOn = healthValue;
                    } else if (healthValue == 6) {
                        this.confirmChoice = 0;
                        musicOn = healthValue;
                    }
                } else if (healthValue == 0) {
                    healthValue = 0;
                    dirty = false;
                    GameState.grid.setCell(2, (byte) 0);
                    GameState.grid.setCell(4, (byte) 0);
                    GameState.grid.setCell(1, (byte) 0);
                    menuActive = false;
                    this.canAct = true;
                    musicIndex2 = 0;
                } else if (healthValue == 1) {
                    musicOn = healthValue;
                } else if (healthValue == 2) {
                    if (GameCanvas.pool.isEmpty()) {
                        GameCanvas.pool.setText(game.stringTable[0], 130, 150, false, 0);
                    }
                    musicOn = healthValue;
                } else if (healthValue == 3) {
                    this.confirmChoice = 0;
                    musicOn = healthValue;
                } else if (healthValue == 4) {
                    this.confirmChoice = 0;
                    musicOn = healthValue;
                }
            } else if (musicOn == 1) {
                if (!MainMenuScreen.flagThree) {
                    if (MidiPlayer.musicEnabled) {
                        MidiPlayer.musicEnabled = false;
                    } else {
                        MidiPlayer.musicEnabled = true;
                    }
                } else {
                    if (this.smsIndex == 3) {
                        activeSubScreen = 6;
                    } else if (this.smsIndex == 4) {
                        activeSubScreen = 10;
                    } else {
                        activeSubScreen = (byte) (this.smsIndex + 2);
                    }
                    setInputMode(activeSubScreen, 0);
                }
            } else if (musicOn != 2) {
                if (musicOn == 3) {
                    if (MainMenuScreen.flagThree) {
                        if (MidiPlayer.musicEnabled) {
                            MidiPlayer.musicEnabled = false;
                        } else {
                            MidiPlayer.musicEnabled = true;
                        }
                    } else if (key == 18 || key == 4) {
                        if (this.confirmChoice == 0) {
                            if (exitRequested) {
                                exitRequested = false;
                                ShootingScreen.shooting = true;
                            }
                            healthValue = 0;
                            musicOn = 0;
                            resetMenuState();
                            dirty = false;
                            musicIndex2 = 0;
                            MidiPlayer.midiResource = "xh/xh5.mid";
                            GameState.grid.setCell(2, (byte) 0);
                            GameState.grid.setCell(4, (byte) 0);
                            GameState.grid.setCell(1, (byte) 0);
                            game.setState((byte) 2);
                            ScriptScreen.pendingId = -1;
                        } else {
                            musicOn = 0;
                        }
                    }
                } else if (musicOn == 5) {
                    if (this.confirmChoice == 0) {
                        if (exitRequested) {
                            exitRequested = false;
                            ShootingScreen.shooting = true;
                        }
                        healthValue = 0;
                        musicOn = 0;
                        resetMenuState();
                        dirty = false;
                        musicIndex2 = 0;
                        MidiPlayer.midiResource = "xh/xh5.mid";
                        GameState.grid.setCell(2, (byte) 0);
                        GameState.grid.setCell(4, (byte) 0);
                        GameState.grid.setCell(1, (byte) 0);
                        game.setState((byte) 2);
                        ScriptScreen.pendingId = -1;
                    } else {
                        musicOn = 0;
                    }
                } else if (musicOn == 4) {
                    if (!MainMenuScreen.flagThree) {
                        if (this.confirmChoice == 0) {
                            game.clearFlag();
                            game.host.application.quit();
                        } else {
                            musicOn = 0;
                        }
                    }
                } else if (musicOn == 6 && (key == 18 || key == 4)) {
                    if (this.confirmChoice == 0) {
                        game.clearFlag();
                        game.host.application.quit();
                    } else {
                        musicOn = 0;
                    }
                }
            }
        } else if (key == 13) {
            if (MainMenuScreen.flagThree) {
                if (musicOn == 0) {
                    dirty = false;
                    menuActive = false;
                    healthValue = 0;
                    GameState.grid.setCell(2, (byte) 0);
                    GameState.grid.setCell(4, (byte) 0);
                    GameState.grid.setCell(1, (byte) 0);
                    this.canAct = true;
                    musicIndex2 = 0;
                } else if (musicOn == 1) {
                    if (activeSubScreen == -1) {
                        musicOn = 0;
                        this.smsIndex = 0;
                        activeSubScreen = -1;
                    }
                } else if (musicOn == 3) {
                    musicOn = 0;
                } else if (musicOn == 4) {
                    musicOn = 0;
                }
            } else if (musicOn == 0) {
                if (exitRequested) {
                    exitRequested = false;
                    ShootingScreen.shooting = true;
                }
                menuActive = false;
                healthValue = 0;
                GameState.grid.setCell(2, (byte) 0);
                GameState.grid.setCell(4, (byte) 0);
                GameState.grid.setCell(1, (byte) 0);
                dirty = false;
                this.canAct = true;
                musicIndex2 = 0;
            } else if (musicOn == 1) {
                musicOn = 0;
            } else if (musicOn == 2) {
                musicOn = 0;
                GameCanvas.pool.reset();
            }
        }
    }

    public static void resetMenuState() {
        ScriptScreen.cutsceneActive = false;
        ScriptScreen.dialogActive = false;
        GameProgress.needsRedraw = true;
        GameState.grid.setCell(1, (byte) 0);
        GameState.world.reset();
    }

    public void drawFlashPair(Graphics2 graphics, int x, int y, int width, int flipBits) {
        // the arrows step outward by 0..2 pixels on successive frames
        if (arrowOffset < 2) {
            arrowOffset++;
        } else {
            arrowOffset = 0;
        }
        if (flipBits == 0) {
            graphics.drawImage(arrowImage, x - arrowOffset, y, 0);
            graphics.drawImageTransformed(arrowImage, x - arrowOffset, y + arrowImage.getHeight(), 0, 1);
            graphics.drawImageTransformed(arrowImage, x + width + arrowOffset, y, 0, 2);
            graphics.drawImageTransformed(arrowImage, x + width + arrowOffset, y + arrowImage.getHeight(), 0, 3);
            return;
        }
        graphics.drawImage(arrowImage, x + width + arrowOffset, y, 0);
        graphics.drawImageTransformed(arrowImage, x + width + arrowOffset, y + arrowImage.getHeight(), 0, 1);
        graphics.drawImageTransformed(arrowImage, x - arrowOffset, y, 0, 2);
        graphics.drawImageTransformed(arrowImage, x - arrowOffset, y + arrowImage.getHeight(), 0, 3);
    }

    public void drawPage(Graphics2 graphics) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        game.uiData.drawPanel(graphics, this.frameCoords[difficulty2][this.pageVariant], null, originX, originY);
        graphics.setColor(157, 228, 71);
        ImageDrawer.drawChars(graphics, this.bannerSprites[difficulty2], originX + 20, originY + 18, 0);
        if (difficulty2 == 0) {
            drawPageZero(graphics);
        } else if (difficulty2 == 1) {
            paint(graphics);
        } else if (difficulty2 == 2) {
            paintInventory(graphics);
        } else if (difficulty2 == 3) {
            drawItemList(graphics);
        } else if (difficulty2 == 4) {
            drawUpgrades(graphics);
        } else if (difficulty2 == 5) {
            drawCharacterSelect(graphics);
        }
    }

    public void drawPageZero(Graphics2 graphics) {
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.setColor(80, 228, 205);
        for (int i = 0; i < 4; i++) {
            ImageDrawer.drawChars(graphics, this.bannerSprites[i + 6], originX + 17, originY + 122 + (i * 18), 0);
        }
        int iconX = 120;
        int iconY = 165;
        int valueX = originX + 55;
        int valueBaseY = originY + 122;
        int valueStep = 18;
        // advance the icon animation every sixth call
        if (iconTimer < 5) {
            iconTimer++;
        } else {
            iconTimer = 0;
            if (iconFrame < 3) {
                iconFrame++;
            } else {
                iconFrame = 0;
            }
        }
        GameState.drawSpriteFrame(graphics, 0, iconFrame, iconX, iconY, false);
        drawNumber(graphics, this.digits, ShootingScreen.energy, valueX + 9, valueBaseY, 4, 7, 20, false);
        if (ShootingScreen.energyCap >= 1000) {
            drawGlyph(graphics, this.digits, 7, 20, 10, valueX + 50, valueBaseY);
        } else {
            drawGlyph(graphics, this.digits, 7, 20, 10, valueX + 55, valueBaseY);
        }
        drawNumber(graphics, this.digits, ShootingScreen.energyCap, valueX + 60, valueBaseY, 4, 7, 20, false);
        drawNumber(graphics, this.digits, ShootingScreen.ammo, valueX + 9, valueBaseY + valueStep, 4, 7, 20, false);
        if (ShootingScreen.ammoCap >= 1000) {
            drawGlyph(graphics, this.digits, 7, 20, 10, valueX + 50, valueBaseY + valueStep);
        } else {
            drawGlyph(graphics, this.digits, 7, 20, 10, valueX + 55, valueBaseY + valueStep);
        }
        drawNumber(graphics, this.digits, ShootingScreen.ammoCap, valueX + 60, valueBaseY + valueStep, 4, 7, 20, false);
        drawNumber(graphics, this.digits, ShootingScreen.ammoCost, valueX + 20, valueBaseY + (valueStep * 2), 3, 7, 20, false);
        if (ShootingScreen.ammoCost + 5 >= 100) {
            drawGlyph(graphics, this.digits, 7, 20, 11, valueX + 55, valueBaseY + (valueStep * 2));
        } else {
            drawGlyph(graphics, this.digits, 7, 20, 11, valueX + 60, valueBaseY + (valueStep * 2));
        }
        drawNumber(graphics, this.digits, ShootingScreen.ammoCost + 5, valueX + 70, valueBaseY + (valueStep * 2), 3, 7, 20, false);
        drawNumber(graphics, this.digits, ShootingScreen.selectedIndex, valueX + 30, valueBaseY + (valueStep * 3), 7, 7, 20, false);
    }
}
