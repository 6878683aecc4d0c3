import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Menu;
import app.battle.gfx.Sprite;

public class GameScreen2 {
    static GameFlow game;
    static int frameCount = 0;
    static Sprite[] backgroundImages;
    Sprite[] bankB;
    static byte currentLevel = 0;
    byte colIndex;
    byte dirFire;
    byte dirSoft;
    byte keyNone;
    byte keyUp;
    byte keyDown;
    byte keyLeft;
    byte frameIndex;
    byte frameSlot;
    byte[] frameCounts;
    int[][] gridCoords;
    static short[][] messageImages;
    short[][] bannerSprites;
    int originX;
    int originY;
    static int[] cheatArgsA = { -1, -1 };
    byte cursorRow2;
    static int bonusScore = 0;
    Sprite[] bankC;
    Sprite[] digits;
    static Sprite[] frameSprites;
    Sprite[] bankE;
    static Sprite arrowImage;
    static boolean bonusStage = false;
    boolean actionPending;
    boolean gameOverHandled;
    byte summaryState;
    private Menu infoPanel;
    private byte frameTimer;
    private boolean exiting;
    static int totalScore = 0;
    static boolean summaryVisible = false;
    byte summaryDrawn;
    static boolean mapVisible = false;
    byte blinkCounter;
    byte blinkFrame;
    byte currentFrame;
    boolean confirmMenuVisible;
    byte confirmCursor;
    byte tickerMessage;
    int tickerOffset;
    byte optionCursor;
    boolean optionMenuVisible;
    static boolean revealDone = false;
    static int revealWidth = 10;
    static int revealHeight = 10;

    public void drawNumber(Graphics2 g, Sprite[] dest, int n, int digits, int offset, int digitW, int digitH) {
        g.setClip(digitW, digitH, dest[n].getWidth() / digits, dest[n].getHeight());
        g.drawSprite(dest[n], digitW - dest[n].getWidth() / digits * offset, digitH, 0);
    }

    public void loadImages() {
        digits = new Sprite[14];
        bankC = new Sprite[14];
        frameSprites = new Sprite[10];
        bankE = new Sprite[6];
        byte start = 0;

        try {
            int i;
            for (i = start; i < digits.length; ++i) {
                if (i != 0 && (i != 1 & i != 3)) {
                    digits[i] = Sprite.loadSprite(new StringBuffer().append("N").append(i).append(".dat").toString());
                }
            }

            for (i = 0; i < bankE.length; ++i) {
                if (i != 5) {
                    if (i == 4) {
                        bankE[i] = digits[6];
                    } else {
                        bankE[i] = MidiPlayer.tryLoad(new StringBuffer("gamet").append(i).append(".dat").toString());
                    }
                }
            }

            digits[0] = digits[2];
            digits[1] = digits[6];
            digits[3] = digits[5];

            for (i = 0; i < frameSprites.length; ++i) {
                frameSprites[i] = Sprite.loadSprite(new StringBuffer().append("ui").append(i).append(".dat").toString());
            }

            for (i = 0; i < 7; ++i) {
                bankC[i] = Sprite.loadSprite(new StringBuffer().append("Icon").append(i).append(".dat").toString());
            }

            arrowImage = Sprite.loadSprite("arrow.dat");
        } catch (Exception e) {
        }

        init();
    }

    protected void tick() {
        GameState.world.release();
    }

    protected void updateState() {
        if ((GameState.currentScene.getId() == 11 || GameState.currentScene.getId() == 22 || GameState.currentScene.getId() == 29) && ScriptScreen.pendingId == -1) {
            if (GameProgress.remaining <= 0) {
                if (bonusStage) {
                    bonusStage = false;
                }
            } else if (!bonusStage) {
                bonusStage = true;
            }
        }

        if (!ScriptScreen.cutsceneActive && !bonusStage) {
            if (ScriptScreen.pendingId != -1 || GameState.currentScene.typeAt(GameState.grid.cellType(GameState.playerLayer, GameState.playerSlot), GameState.grid.cellValue(GameState.playerLayer, GameState.playerSlot)) != -1) {
                if (GameState.currentScene.getId() == 11 || GameState.currentScene.getId() == 3 || GameState.currentScene.getId() == 46 || GameState.currentScene.getId() == 16 || GameState.currentScene.getId() == 22 || GameState.currentScene.getId() == 25 || GameState.currentScene.getId() == 28 || GameState.currentScene.getId() == 29 || GameState.currentScene.getId() == 33 || GameState.currentScene.getId() == 37 || GameState.currentScene.getId() == 42 || GameState.currentScene.getId() == 7 || GameState.currentScene.getId() == 7 || GameState.currentScene.getId() == 8 || GameState.currentScene.getId() == 21 || GameState.currentScene.getId() == 54 || GameState.currentScene.getId() == 55 || GameState.currentScene.getId() == 56 || GameState.currentScene.getId() == 48 || GameState.currentScene.getId() == 49 || GameState.currentScene.getId() == 50 || GameState.currentScene.getId() == 51 || GameState.currentScene.getId() == 52 || GameState.currentScene.getId() == 53) {
                    GameCanvas.pool.reset();
                    if (GameState.currentScene.getId() == 42) {
                        if (GameProgress.unlockable) {
                            summaryVisible = true;
                            GameProgress.unlockable = false;
                        }
                    } else if (GameState.currentScene.getId() == 11) {
                        startLevel();
                    } else if (GameState.currentScene.getId() == 37) {
                        if (GameState.currentScene.typeAt(GameState.grid.cellType(GameState.playerLayer, GameState.playerSlot), GameState.grid.cellValue(GameState.playerLayer, GameState.playerSlot)) == 8) {
                            if (!summaryVisible && !GameState.grid.isLocked(GameState.playerLayer, GameState.playerSlot)) {
                                summaryVisible = true;
                                GameState.grid.setFlag(1, (byte) 1);
                                GameState.grid.setFlag(3, (byte) 1);
                                GameState.grid.setFlag(2, (byte) 1);
                                GameState.grid.setFlag(4, (byte) 1);
                                GameState.grid.setOccupied(GameState.playerLayer, GameState.playerSlot, true);
                            }
                        } else {
                            resetScreen();
                        }
                    } else if (GameState.currentScene.getId() == 33) {
                        if (GameState.currentScene.typeAt(GameState.grid.cellType(GameState.playerLayer, GameState.playerSlot), GameState.grid.cellValue(GameState.playerLayer, GameState.playerSlot)) == 3) {
                            if (!summaryVisible && !GameState.grid.isLocked(GameState.playerLayer, GameState.playerSlot)) {
                                GameState.grid.setFlag(1, (byte) 1);
                                GameState.grid.setFlag(3, (byte) 1);
                                GameState.grid.setFlag(2, (byte) 1);
                                GameState.grid.setFlag(4, (byte) 1);
                                summaryVisible = true;
                                GameState.grid.setOccupied(GameState.playerLayer, GameState.playerSlot, true);
                            }
                        } else {
                            resetScreen();
                        }
                    } else if (GameState.currentScene.getId() == 55) {
                        if (GameState.currentScene.typeAt(GameState.grid.cellType(GameState.playerLayer, GameState.playerSlot), GameState.grid.cellValue(GameState.playerLayer, GameState.playerSlot)) == 0) {
                            startLevel();
                        } else {
                            resetScreen();
                        }
                    } else if (GameState.currentScene.getId() != 48 && GameState.currentScene.getId() != 50 && GameState.currentScene.getId() != 51 && GameState.currentScene.getId() != 53 && GameState.currentScene.getId() != 49 && GameState.currentScene.getId() != 54 && GameState.currentScene.getId() != 7 && GameState.currentScene.getId() != 8 && GameState.currentScene.getId() != 21 && GameState.currentScene.getId() != 52) {
                        if (summaryState == 0) {
                            if (!summaryVisible) {
                                summaryVisible = true;
                                GameState.grid.setFlag(1, (byte) 1);
                                GameState.grid.setFlag(3, (byte) 1);
                                GameState.grid.setFlag(2, (byte) 1);
                                GameState.grid.setFlag(4, (byte) 1);
                                GameState.grid.setOccupied(GameState.playerLayer, GameState.playerSlot, true);
                            }

                            summaryState = 1;
                        }
                    } else {
                        startLevel();
                    }
                } else if (GameState.currentScene.getId() == 47) {
                    if (!gameOverHandled) {
                        GameProgress.reset();
                        ScriptScreen.menuOpen = false;
                        ScriptScreen.menuConfirmed = false;
                        game.loader.playCue(0, "Gut_16", "Gut_16");
                        gameOverHandled = true;
                    }
                } else {
                    resetScreen();
                }
            }
        }
    }

    public void startLevel() {
        if (!mapVisible && !actionPending) {
            if (GameState.currentScene.getId() != 11) {
                if (currentLevel == 0) {
                    unitTable[1][11] = 1;
                } else if (currentLevel == 1) {
                    unitTable[2][11] = 1;
                    unitTable[3][11] = 1;
                } else if (currentLevel == 3) {
                    unitTable[4][11] = 1;
                } else if (currentLevel == 4) {
                    unitTable[5][11] = 1;
                } else if (currentLevel == 5) {
                    unitTable[6][11] = 1;
                } else if (currentLevel == 6) {
                    unitTable[8][11] = 1;
                } else if (currentLevel == 8) {
                    unitTable[7][11] = 1;
                    unitTable[9][11] = 1;
                } else if (currentLevel == 9) {
                    unitTable[10][11] = 1;
                    unitTable[11][11] = 1;
                } else if (currentLevel == 11) {
                    unitTable[12][11] = 1;
                    unitTable[13][11] = 1;
                } else if (currentLevel == 13) {
                    unitTable[14][11] = 1;
                } else if (currentLevel == 14) {
                    unitTable[15][11] = 1;
                } else if (currentLevel == 15) {
                    unitTable[16][11] = 1;
                    unitTable[17][11] = 1;
                } else if (currentLevel == 17) {
                    unitTable[18][11] = 1;
                    unitTable[19][11] = 1;
                } else if (currentLevel == 19) {
                    unitTable[20][11] = 1;
                } else if (currentLevel == 20) {
                    unitTable[21][11] = 1;
                } else if (currentLevel == 21) {
                    unitTable[22][11] = 1;
                    unitTable[23][11] = 1;
                }

                GameCanvas.pool.reset();
                unitTable[currentLevel][8] = 1;
                if (GameState.currentScene.getId() != 48 && GameState.currentScene.getId() != 49 && GameState.currentScene.getId() != 50 && GameState.currentScene.getId() != 51 && GameState.currentScene.getId() != 52 && GameState.currentScene.getId() != 53) {
                    unitTable[currentLevel][colIndex] = 1;
                }
            }

            revealWidth = 10;
            revealHeight = 10;
            revealDone = false;
            GameState.grid.setFlag(1, (byte) 1);
            GameState.grid.setFlag(3, (byte) 1);
            GameState.grid.setFlag(2, (byte) 1);
            GameState.grid.setFlag(4, (byte) 1);
            mapVisible = true;
            GameState.grid.setOccupied(GameState.playerLayer, GameState.playerSlot, true);
        }
    }

    public void finish() {
        this.exiting = true;
        this.frameTimer = 0;
    }

    public boolean isFinished() {
        return this.exiting;
    }

    public void drawBackdrop(Graphics2 g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(39, 62, 87);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Desenha primeira linha
        g.drawSprite(backgroundImages[0], 0, 0, 0);
        for (int i = 0; i < (GameState.screenWidth - backgroundImages[1].getWidth() * 2) / backgroundImages[1].getWidth(); i++) {
            g.drawSprite(backgroundImages[1], backgroundImages[1].getWidth() + i * backgroundImages[1].getWidth(), 0, 0);
            g.drawSprite(backgroundImages[4], backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), GameState.screenHeight - 16, 0);
        }
        g.drawSpriteMirror(backgroundImages[0], GameState.screenWidth - backgroundImages[0].getWidth(), 0, 0, 2);

        // Desenha colunas laterais
        for (int i = 0; i < (GameState.screenHeight - 32) / 16; i++) {
            g.drawSprite(backgroundImages[2], 0, backgroundImages[2].getHeight() + 16 * i, 0);
            g.drawSpriteMirror(backgroundImages[2], GameState.screenWidth - backgroundImages[2].getWidth(), backgroundImages[2].getHeight() + 16 * i, 0, 2);
        }

        // Desenha ultima linha
        g.drawSprite(backgroundImages[3], 0, GameState.screenHeight - 16, 0);
        g.drawSpriteMirror(backgroundImages[3], GameState.screenWidth - backgroundImages[3].getWidth(), GameState.screenHeight - 16, 0, 2);
    }

    public void drawSummary(Graphics2 g) {
        if (summaryVisible) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int x = this.originX;
            int y = this.originY;
            game.uiData.drawPanel(g, 22, null, this.originX, this.originY);
            g.setColor(80, 228, 205);
            ImageDrawer.draw(g, bannerSprites[20], this.originX + 59, this.originY + 15, 0);
            ImageDrawer.draw(g, bannerSprites[21], this.originX + 14, this.originY + 33, 0);
            ImageDrawer.draw(g, bannerSprites[23], this.originX + 14, this.originY + 80, 0);
            ImageDrawer.draw(g, bannerSprites[25], this.originX + 14, this.originY + 125, 0);
            ImageDrawer.draw(g, bannerSprites[27], this.originX + 14, this.originY + 171, 0);
            g.setColor(215, 230, 87);
            ImageDrawer.draw(g, bannerSprites[22], this.originX + 14, this.originY + 50, 0);
            ImageDrawer.draw(g, bannerSprites[24], this.originX + 14, this.originY + 96, 0);
            ImageDrawer.draw(g, bannerSprites[26], this.originX + 14, this.originY + 140, 0);
            this.drawDigits(g, this.digits, GameProgress.coins * 20, this.originX + 106, this.originY + 50, 7, 7, 20, false);
            this.drawDigits(g, this.digits, GameProgress.gems * 10, this.originX + 106, this.originY + 96, 7, 7, 20, false);
            this.drawDigits(g, this.digits, bonusScore, this.originX + 106, this.originY + 142, 7, 7, 20, false);
            totalScore = GameProgress.coins * 20 + GameProgress.gems * 10 + bonusScore;
            this.drawDigits(g, this.digits, totalScore, this.originX + 106, this.originY + 172, 7, 7, 20, false);
            if (this.summaryDrawn == 0) {
                this.summaryDrawn = 1;
            }

        }
    }

    public void onKeyPressed(int keyCode) {
        if ((keyCode == 13 || keyCode == 12) && !this.exiting) {
            summaryVisible = false;
            ShootingScreen.selectedIndex += totalScore;
            totalScore = 0;
            GameProgress.coins = 0;
            GameProgress.gems = 0;
            bonusScore = 0;
            if (MainMenuScreen.flagThree) {
                this.finish();
            } else {
                this.infoPanel.open();
                startLevel();
            }

        }
    }

    public void drawStage(Graphics2 g) {
        if (mapVisible) {
            int idx;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            int offsetX = 0;
            int offsetY = 32;
            int lowerPanelY = 272;
            // Recorte que cresce a cada quadro ate cobrir a tela
            g.setClip(GameState.screenWidth / 2 - revealWidth / 2, GameState.screenHeight / 2 - revealHeight / 2, revealWidth, revealHeight);
            if (revealWidth < GameState.screenWidth) {
                revealWidth += 10;
            }

            if (revealHeight < GameState.screenHeight) {
                revealHeight += 13;
            } else {
                revealDone = true;
            }

            g.setColor(76, 133, 107);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

            // Painel superior
            g.drawSprite(backgroundImages[0], 0, 0, 0);
            for (int i = 0; i < (GameState.screenWidth - backgroundImages[1].getWidth() * 2) / backgroundImages[1].getWidth(); i++) {
                g.drawSprite(backgroundImages[1], backgroundImages[1].getWidth() + i * backgroundImages[1].getWidth(), 0, 0);
                g.drawSprite(backgroundImages[4], backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), backgroundImages[4].getHeight(), 0);
            }
            g.drawSpriteMirror(backgroundImages[0], GameState.screenWidth - backgroundImages[0].getWidth(), 0, 0, 2);

            g.drawSprite(backgroundImages[3], 0, backgroundImages[3].getHeight(), 0);
            g.drawSpriteMirror(backgroundImages[3], GameState.screenWidth - backgroundImages[3].getWidth(), backgroundImages[3].getHeight(), 0, 2);

            // Painel inferior
            g.drawSprite(backgroundImages[0], 0, lowerPanelY, 0);
            for (int i = 0; i < (GameState.screenWidth - backgroundImages[1].getWidth() * 2) / backgroundImages[1].getWidth(); i++) {
                g.drawSprite(backgroundImages[1], backgroundImages[1].getWidth() + i * backgroundImages[1].getWidth(), lowerPanelY, 0);
                g.drawSprite(backgroundImages[4], backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), backgroundImages[4].getHeight() * 2 + lowerPanelY, 0);
                g.setColor(39, 62, 87);
                g.fillRect(backgroundImages[4].getWidth() + i * backgroundImages[4].getWidth(), backgroundImages[4].getHeight() + lowerPanelY, 16, 16);
            }
            g.drawSpriteMirror(backgroundImages[0], GameState.screenWidth - backgroundImages[0].getWidth(), lowerPanelY, 0, 2);

            g.drawSprite(backgroundImages[2], 0, backgroundImages[2].getHeight() + lowerPanelY, 0);
            g.drawSpriteMirror(backgroundImages[2], GameState.screenWidth - backgroundImages[2].getWidth(), backgroundImages[2].getHeight() + lowerPanelY, 0, 2);

            g.drawSprite(backgroundImages[3], 0, backgroundImages[3].getHeight() * 2 + lowerPanelY, 0);
            g.drawSpriteMirror(backgroundImages[3], GameState.screenWidth - backgroundImages[3].getWidth(), backgroundImages[3].getHeight() * 2 + lowerPanelY, 0, 2);

            if (revealDone) {
                for (idx = 0; idx < unitTable.length; ++idx) {
                    if (unitTable[idx][8] == 1) {
                        if (unitTable[idx][9] != -1) {
                            GameState.drawSpriteFrame(g, 66, 10, gridCoords[unitTable[idx][9]][0], gridCoords[unitTable[idx][9]][1], false);
                        }

                        if (unitTable[idx][10] != -1) {
                            GameState.drawSpriteFrame(g, 66, 10, gridCoords[unitTable[idx][10]][0], gridCoords[unitTable[idx][10]][1], false);
                        }
                    }

                    if (currentLevel == idx) {
                        if (unitTable[idx][0] == keyNone) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyNone] + 1, unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }

                        if (unitTable[idx][0] == keyUp) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyUp] + 1, unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }

                        if (unitTable[idx][0] == keyDown) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyDown] + 1, unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }

                        if (unitTable[idx][0] == keyLeft) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyLeft] + 1, unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }
                    } else {
                        if (unitTable[idx][0] == keyNone) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyNone], unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }

                        if (unitTable[idx][0] == keyUp) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyUp], unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }

                        if (unitTable[idx][0] == keyDown) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyDown], unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }

                        if (unitTable[idx][0] == keyLeft) {
                            GameState.drawSpriteFrame(g, 66, frameCounts[keyLeft], unitTable[idx][dirFire], unitTable[idx][dirSoft], false);
                        }
                    }

                    if (unitTable[idx][2] == 2) {
                        GameState.drawSpriteFrame(g, 66, frameCounts[frameIndex], unitTable[idx][dirFire] + 1, unitTable[idx][dirSoft] - 5, false);
                    } else if (unitTable[idx][2] == 3) {
                        GameState.drawSpriteFrame(g, 66, this.currentFrame, unitTable[idx][dirFire] + 1, unitTable[idx][dirSoft] - 9, false);
                    } else if (unitTable[idx][2] == 1) {
                        GameState.drawSpriteFrame(g, 66, 11, unitTable[idx][dirFire] + 1, unitTable[idx][dirSoft] - 9, false);
                    }
                }

                if (blinkCounter > 2) {
                    this.blinkFrame = 1;
                    this.currentFrame = (byte) (frameCounts[frameSlot] + 1);
                    if (blinkCounter == 5) {
                        blinkCounter = 0;
                    }
                } else {
                    this.currentFrame = frameCounts[frameSlot];
                    this.blinkFrame = 0;
                }

                ++blinkCounter;
                GameState.drawSpriteFrame(g, 66, this.blinkFrame, unitTable[currentLevel][dirFire], unitTable[currentLevel][dirSoft] - 9, false);
                g.setColor(255, 255, 255);
                ImageDrawer.draw(g, messageImages[currentLevel], GameState.screenWidth / 2 - messageImages[currentLevel].length * 15 / 2 + 27, 10, 0);

                if (tickerMessage == -1) {
                    tickerMessage = (byte) Math.abs(GameProgress.random.nextInt() % 4);
                    tickerOffset = 0;
                    GameCanvas.pool.start(messageImages[tickerMessage + 24], messageImages[tickerMessage + 24].length * 15, 15, false, 0);
                } else {
                    if (tickerMessage == 0) {
                        g.setColor(255, 255, 255);
                    } else if (tickerMessage == 1) {
                        g.setColor(69, 236, 73);
                    } else if (tickerMessage == 2) {
                        g.setColor(200, 35, 8);
                    } else if (tickerMessage == 3) {
                        g.setColor(16, 181, 235);
                    } else if (tickerMessage == 4) {
                        g.setColor(16, 181, 235);
                    }
                    g.setClip(16, 288, 208, 16);
                    GameCanvas.pool.draw(g, GameState.screenWidth - tickerOffset, GameState.screenHeight - 30);
                    if (tickerMessage != 5) {
                        if (tickerOffset < messageImages[tickerMessage + 24].length * 15 + 42 + 208) {
                            ++tickerOffset;
                        } else {
                            GameCanvas.pool.reset();
                            tickerMessage = -1;
                        }
                    } else {
                        if (tickerOffset < messageImages[29].length * 15 + 42 + 208) {
                            ++tickerOffset;
                        } else {
                            GameCanvas.pool.reset();
                            tickerMessage = -1;
                        }
                    }
                }

                if (optionMenuVisible) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    idx = GameState.screenWidth / 2 - this.bankB[0].getWidth();
                    int panelY = GameState.screenHeight / 2 - this.bankB[0].getHeight() - this.bankB[0].getHeight() / 2;
                    this.drawSpriteGroup(g, idx, panelY, 3, 3);
                    g.setColor(255, 255, 255);
                    ImageDrawer.draw(g, bannerSprites[34], idx + 5, panelY + 4, 0);
                    ImageDrawer.draw(g, bannerSprites[35], idx + 5, panelY + 17, 0);
                    ImageDrawer.draw(g, bannerSprites[36], idx + 5, panelY + 31, 0);
                    g.drawSprite(this.bankE[5], GameState.screenWidth / 2 + 10, GameState.screenHeight / 2, 3);
                    this.drawBlinkIcon(g, idx - 8, panelY + 4 + this.optionCursor * 14);
                } else if (confirmMenuVisible) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    idx = GameState.screenWidth / 2 - this.bankB[0].getWidth();
                    int panelY = GameState.screenHeight / 2 - this.bankB[0].getHeight() - this.bankB[0].getHeight() / 2;
                    this.drawSpriteGroup(g, idx, panelY, 3, 3);
                    this.drawBlinkIcon(g, idx - 8, panelY + 10 + this.confirmCursor * 20);
                    g.setColor(255, 255, 255);
                    ImageDrawer.draw(g, bannerSprites[18], idx + 11, panelY + 8, 0);
                    ImageDrawer.draw(g, bannerSprites[19], idx + 11, panelY + 26, 0);
                }

            }
        }
    }
}
