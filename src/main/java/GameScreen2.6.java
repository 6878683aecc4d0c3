import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Sprite;
import app.mapdata.SoundPlayer;
import app.mapdata.SoundUtil;

public class GameScreen2 {

    // static objects
    static GameFlow gameFlow;
    static SoundPlayer soundPlayer;
    public static ShootingScreen mapController;

    static byte currentLevel = 0;
    static boolean soundOn = false;

    short[][] iconSprites;
    short[][] hitBoxes;
    short[][] bannerSprites;
    boolean actionBusy;

    int originY;
    int originX;

    byte bobDirection, stagePhase, bobOffset;
    static byte secondsLeft = 0, minutesLeft = 3, stageIndex = 0, messageIndex = 0, popupTimer = 0;
    static boolean briefingVisible, stageStartPending, resultVisible, stageFailed, codeSent = false;
    static boolean bossSpawned, dirty, dirty2, countdownActive, popupVisible, titleCardVisible = false;

    static byte stageCounter = 0;
    byte offsetX, offsetY;

    static int popupValue = 0, popupTotal = 0;
    int scrollOffset;

    static byte tickCounter = 0;
    boolean canAct;
    static byte sceneIndex = 0;

    static int[] labelSlots = {-1, -1};
    int[] itemIds;
    byte[] equipCodes;
    byte[] slotIcons;
    byte[] slotMaxIcons;
    byte[] equipLevels;
    byte[] slotLevels;
    byte[] sceneIds;
    byte[] briefingTextIds;

    Sprite[] itemSprites;
    Sprite[] digits;
    static Sprite[] frameSprites;
    Sprite[] panelSprites;

    static byte[] stageMarks = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    static boolean exitRequested = false;

    byte cursorRow2;
    byte fadeStep;

    private byte frameTimer;

    protected void renderAll(Graphics2 g) {
        GameState.world.draw(g);
        GameState.grid.drawLayer(0, g);
        gameFlow.loader.drawBackground(g);
        drawSelection(g);
        GameState.grid.drawLayer(1, g);
        mapController.drawMap(g);
        checkAchievements();
        GameState.grid.drawLayer(3, g);
        gameFlow.loader.drawHeader(g);
        GameState.grid.drawLayer(4, g);
        drawMainMenu(g);
        gameFlow.loader.drawFooter(g);
        gameFlow.loader.drawOverlay(g);
        processPendingEvents();
        g.setColor(0xff0000);
        gameFlow.loader.scriptRunner.tick();
        GameProgress.drawStatus(g);
        drawBlink(g);
        drawEffects(g);
        drawPopups(g);
        paint2(g);
        ShootingScreen.drawHud(g);
        if (fadeStep < 0xf) {
            fadeStep++;
            g.setClip(0, 0, 0xf0, 0x140);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 0xf0, 0x140);
        }
        drawTitleCard(g);
        drawFadeIn(g);
        drawFadeOut(g);
        gameFlow.loader.drawMenuBar(g);
        gameFlow.loader.drawCursor(g);
        drawBackdrop(g);
        gameFlow.loader.drawLabels(g);
        gameFlow.loader.drawStatus(g);
        drawTimer(g);
        drawFrameOverlay(g);
        gameFlow.loader.drawItems(g);
        gameFlow.loader.drawTop(g);
        if (actionBusy) drawScreen(g);
        if (dirty2) {
            GameState.grid.setLayer(2, (byte) 1);
            GameState.grid.setLayer(1, (byte) 1);
            GameState.grid.setLayer(4, (byte) 1);
        }
    }

    public void drawBackdrop(Graphics2 g) {
        if (bossSpawned == false) return;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    public void drawTitleCard(Graphics2 g) {
        int panelX, panelY;
        if (titleCardVisible == false) return;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        panelX = (GameState.screenWidth / 2) - 65;
        panelY = GameState.screenWidth / 2;
        gameFlow.uiData.drawPanel(g, 18, null, panelX, panelY);
        g.setColor(0xc5, 0xf5, 0x67);
        GameCanvas.pool.draw(g, panelX + 17, panelY + 20);
        g.setColor(0xff, 0xff, 0xff);
        ImageDrawer.drawImage(g, gameFlow.stringTable[16], panelX + 34, panelY + 115, 0);
    }

    public void resetTitle(int event) {
        if (titleCardVisible == true && event == 5) {

            if (exitRequested == true) {
                exitRequested = false;

                ShootingScreen.shooting = true;
            }
            GameProgress.cbPending = false;
            ShootingScreen.locked = false;
            GameState.grid.setLayer(2, (byte) 0);
            GameState.grid.setLayer(1, (byte) 0);
            GameState.grid.setLayer(4, (byte) 0);
            GameProgress.selectedSlot = -1;
            titleCardVisible = false;
        }
    }

    public void onStatusText(String line1, String line2) {
    }

    public void drawMainMenu(Graphics2 g) {
        int iconX = 0, iconY = 8, labelX = 33, labelY = 18, rowGap = 10, menuX = (GameState.screenWidth / 2) + 15, menuY = 0;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(46, 126, 245);
        if (GameFlow.mirrorLayout) {
            ImageDrawer.drawImage(g, bannerSprites[32], 0, GameState.screenHeight - 15, 0);
            ImageDrawer.drawImage(g, bannerSprites[33], GameState.screenWidth - ImageDrawer.width(bannerSprites[32]), GameState.screenHeight - 15, 0);
        } else {
            ImageDrawer.drawImage(g, bannerSprites[33], 0, GameState.screenHeight - 15, 0);
            ImageDrawer.drawImage(g, bannerSprites[32], GameState.screenWidth - ImageDrawer.width(bannerSprites[32]), GameState.screenHeight - 15, 0);
        }
        g.drawSprite(frameSprites[0], iconX, iconY, 0);
        g.setColor(0xff, 0, 57);
        if (GameState.currentScene.getSceneId() != 0 && GameState.currentScene.getSceneId() != 1 && GameState.currentScene.getSceneId() != 2 && GameState.currentScene.getSceneId() != 9 && GameState.currentScene.getSceneId() != 0x0b) {
            g.fillRect(labelX, labelY, MidiPlayer.scale(ShootingScreen.energy, ShootingScreen.energyCap, 96), 4);
        } else g.fillRect(labelX, labelY, MidiPlayer.scale(ShootingScreen.energyMax, ShootingScreen.energyMax, 96), 4);
        g.setColor(78, 126, 245);
        g.fillRect(labelX, labelY + rowGap + 1, MidiPlayer.scale(ShootingScreen.ammo, ShootingScreen.ammoCap, 96), 4);
        g.drawSprite(frameSprites[1], labelX + 10, 2, 0);
        if (GameState.currentScene.getSceneId() != 0 && GameState.currentScene.getSceneId() != 1 && GameState.currentScene.getSceneId() != 2 && GameState.currentScene.getSceneId() != 9 && GameState.currentScene.getSceneId() != 0x0b) {
            drawNumber(g, digits, ShootingScreen.energy, labelX + 3, labelY + 5, 4, 4, 11, false);
        } else {
            drawNumber(g, digits, ShootingScreen.energyMax, labelX + 3, labelY + 5, 4, 4, 11, false);
        }
        drawDigitsAt(g, digits, 4, 11, 10, labelX + 20, labelY + 5);
        if (GameState.currentScene.getSceneId() != 0 && GameState.currentScene.getSceneId() != 1 && GameState.currentScene.getSceneId() != 2 && GameState.currentScene.getSceneId() != 9 && GameState.currentScene.getSceneId() != 0x0b) {
            if (ShootingScreen.energy < 1000) {
                drawNumber(g, digits, ShootingScreen.energyCap, labelX + 24, labelY + 5, 4, 4, 11, false);
            } else {
                drawNumber(g, digits, ShootingScreen.energyCap, labelX + 27, labelY + 5, 4, 4, 11, false);
            }
        } else if (ShootingScreen.energy < 1000) {
            drawNumber(g, digits, ShootingScreen.energyMax, labelX + 24, labelY + 5, 4, 4, 11, false);
        } else {
            drawNumber(g, digits, ShootingScreen.energyMax, labelX + 27, labelY + 5, 4, 4, 11, false);
        }
        drawNumber(g, digits, ShootingScreen.ammo, labelX + 3, labelY + 17, 4, 4, 11, false);
        drawDigitsAt(g, digits, 4, 11, 10, labelX + 20, labelY + 17);
        if (ShootingScreen.energy < 1000) {
            drawNumber(g, digits, ShootingScreen.ammoCap, labelX + 24, labelY + 17, 4, 4, 11, false);
        } else {
            drawNumber(g, digits, ShootingScreen.ammoCap, labelX + 27, labelY + 17, 4, 4, 11, false);
        }
        drawNumber(g, digits, ShootingScreen.selectedIndex, labelX + frameSprites[2].getWidth() + 25, 3, 7, 2, 10, false);
        drawFrame(g, menuX, menuY);
        drawFrame(g, menuX + 30, menuY);
        if (labelSlots[0] != -1 && labelSlots[0] < 10) {
            GameState.drawSpriteFrame(g, 86, itemIds[labelSlots[0]], menuX + 13, menuY + 25, false);
        }
        if (labelSlots[1] != -1 && labelSlots[1] < 10) {
            GameState.drawSpriteFrame(g, 86, itemIds[labelSlots[1]], menuX + 13 + 30, menuY + 25, false);
        }
        drawDigitsAt(g, digits, 7, 20, 18, menuX + offsetX, menuY + offsetY);
        drawDigitsAt(g, digits, 7, 20, 19, menuX + 30 + offsetX, menuY + offsetY);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        int overlayX = (GameState.screenWidth / 2) - 64;
        int overlayY = GameState.screenHeight - (panelSprites[0].getHeight()) - 1;
        slotLevels[0] = ShootingScreen.charState;
        slotLevels[1] = GameProgress.slotLevel;
        slotLevels[2] = ShootingScreen.variant;
        slotLevels[3] = ShootingScreen.extraLevel;
        for (int i = 0; i < 4; i++) {
            drawFrameRow(g, overlayX + 32 * i, overlayY, 0);
            g.drawSprite(itemSprites[slotIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
            if (i != 1) {
                if (slotLevels[i] != 5) {
                    g.drawSprite(itemSprites[slotIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
                } else {
                    g.drawSprite(itemSprites[slotMaxIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
                }
            } else if (slotLevels[i] != 6) {
                g.drawSprite(itemSprites[slotIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
            } else {
                g.drawSprite(itemSprites[slotMaxIcons[i]], overlayX + 8 + 32 * i, overlayY + 2, 0);
            }
            g.setClip(overlayX + 24 + 32 * i, overlayY + 5, panelSprites[3].getWidth() / 4, panelSprites[3].getHeight());
            g.drawSprite(panelSprites[3], overlayX + 24 + 32 * i - i * (panelSprites[3].getWidth() / 4), overlayY + 5, 0);
            if (i != 1) {
                if (slotLevels[i] != 5) {
                    g.setClip(overlayX + 20 + 32 * i, overlayY + 10, digits[13].getWidth() / 5, digits[13].getHeight());
                    g.drawSprite(digits[13], overlayX + 20 + 32 * i - slotLevels[i] * (digits[13].getWidth() / 5), overlayY + 10, 0);
                }
            } else if (slotLevels[i] != 6) {
                g.setClip(overlayX + 20 + 32 * i, overlayY + 10, digits[13].getWidth() / 5, digits[13].getHeight());
                g.drawSprite(digits[13], overlayX + 20 + 32 * i - (slotLevels[i] - 1) * (digits[13].getWidth() / 5), overlayY + 10, 0);
            }
        }
        for (int i = 0; i < equipCodes.length; i++) {
            if (equipCodes[i] >= 18 && equipCodes[i] < 24) {
                equipLevels[0] = (byte) (equipCodes[i] - 18);
            }
            if (equipCodes[i] >= 12 && equipCodes[i] < 18) {
                equipLevels[1] = (byte) (equipCodes[i] - 12);
            }
            if (equipCodes[i] >= 24 && equipCodes[i] < 30) {
                equipLevels[2] = (byte) (equipCodes[i] - 24);
            }
            if (equipCodes[i] >= 48 && equipCodes[i] < 53) {
                equipLevels[3] = (byte) (equipCodes[i] - 48);
            }
        }
        drawHint2(g);
        drawCorners(g);
        drawScroller(g);
        drawDetailPanel(g);
        drawCountdown(g, 0);
    }

    public void drawDetailPanel(Graphics2 g) {
        if (GameState.currentScene.getSceneId() == 0x30 || GameState.currentScene.getSceneId() == 0x31 || GameState.currentScene.getSceneId() == 0x32 || GameState.currentScene.getSceneId() == 0x33 || GameState.currentScene.getSceneId() == 0x34 || GameState.currentScene.getSceneId() == 0x35) {
            if (stageStartPending == true) {
                GameState.grid.setLayer(1, (byte) 0);
                GameState.grid.setLayer(2, (byte) 0);
                GameState.grid.setLayer(3, (byte) 0);
                stagePhase = 0;
                stageFailed = false;
                if (GameState.currentScene.getSceneId() == 0x30) {
                    GameProgress.cbPending = false;
                    ScriptScreen.spawnEffect(5, 50, 5, 20, 4, 0, 256, 256, 19, 0, 0, 0);
                    GameProgress.effectFrame = 0;
                } else if (GameState.currentScene.getSceneId() == 0x31) {
                    if (stageIndex == 3) {
                        minutesLeft = 5;
                    } else if (stageIndex == 4) {
                        minutesLeft = 3;
                    } else if (stageIndex == 5) {
                        minutesLeft = 2;
                    }
                    secondsLeft = 0;
                    countdownActive = true;
                } else if (GameState.currentScene.getSceneId() == 0x32) {
                    minutesLeft = 3;
                    secondsLeft = 0;
                    countdownActive = true;
                    GameProgress.cbPending = false;
                    ScriptScreen.spawnEffect(5, 50, 20, 20, 4, 0, 256, 256, 19, 0, 0, 0);
                    GameProgress.effectFrame = 0;
                } else if (GameState.currentScene.getSceneId() == 0x33) {
                    GameProgress.cbPending = false;
                    ScriptScreen.spawnEffect(6, 50, 5, 20, 5, 0, 230, 230, 19, 0, 0, 0);
                    GameProgress.effectFrame = 0;
                } else if (GameState.currentScene.getSceneId() == 0x34) {
                    if (stageIndex == 12) {
                        minutesLeft = 8;
                    } else if (stageIndex == 13) {
                        minutesLeft = 6;
                    } else if (stageIndex == 14) {
                        minutesLeft = 4;
                    }
                    if (stageIndex == 9) {
                        minutesLeft = 8;
                    } else if (stageIndex == 10) {
                        minutesLeft = 6;
                    } else if (stageIndex == 0x0b) {
                        minutesLeft = 4;
                    }
                    if (currentLevel == 0x13) {
                        minutesLeft = 8;
                    }
                    secondsLeft = 0;
                    countdownActive = true;
                    stageCounter = 0;
                } else if (GameState.currentScene.getSceneId() == 0x35) {
                    countdownActive = true;
                    GameProgress.cbPending = false;
                    if (stageIndex == 0x0f) {
                        minutesLeft = 2;
                    } else if (stageIndex == 0x10) {
                        minutesLeft = 4;
                    } else if (stageIndex == 0x11) {
                        minutesLeft = 6;
                    }
                    ScriptScreen.spawnEffect(6, 50, 5, 20, 6, 0, 230, 230, 19, 0, 0, 0);
                    countdownActive = true;
                    GameProgress.effectFrame = 0;
                }
                stageStartPending = false;
                dirty = false;
            }
            if (resultVisible == true) {
                if (countdownActive == true) {
                    countdownActive = false;
                }
                int textX = originX + 20;
                int textY = originY + 65;
                if (stageFailed == true) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    gameFlow.uiData.drawPanel(g, 31, null, originX, originY);
                    g.setColor(0xff, 0xff, 0xff);
                    ImageDrawer.drawImage(g, hitBoxes[20], (GameState.screenWidth / 2) - ImageDrawer.width(hitBoxes[20]) / 2, originY + 30, 0);
                } else {
                    gameFlow.uiData.drawPanel(g, 30, null, originX, originY);
                    g.setColor(0xff, 0xff, 0xff);
                    ImageDrawer.drawImage(g, hitBoxes[3], textX, textY, 0);
                    if (stageTable[stageIndex][6] != 0) {
                        ImageDrawer.drawImage(g, hitBoxes[7], textX, textY + 16, 0);
                        ImageDrawer.drawIntAt(g, stageTable[stageIndex][6], textX + 70, textY + 16, 5, false);
                    }
                    for (int i = 0; i < 3; i++) {
                        if (stageTable[stageIndex][i + i * 1] != -1) {
                            ImageDrawer.drawImage(g, SoundUtil.icon(stageTable[stageIndex][i + i * 1], 1), textX, textY + 32 + 16 * i, 0);
                        }
                    }
                    if (stageTable[stageIndex][1] != -1) {
                        drawNumber(g, digits, stageTable[stageIndex][1], textX + 85, textY + 32, 2, 7, 20, false);
                    }
                    if (stageTable[stageIndex][3] != -1) {
                        drawNumber(g, digits, stageTable[stageIndex][3], textX + 85, textY + 32 + 16, 2, 7, 20, false);
                    }
                    if (stageTable[stageIndex][5] != -1) {
                        drawNumber(g, digits, stageTable[stageIndex][5], textX + 85, textY + 32 + 32, 2, 7, 20, false);
                    }
                }
            }
            if (briefingVisible == false) return;
            int panelX = originX + 15;
            int panelY = originY + 30;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            gameFlow.uiData.drawPanel(g, 34, null, originX, originY);
            g.setColor(0xff, 0xff, 0xff);
            ImageDrawer.drawImage(g, hitBoxes[0], panelX, panelY - 20, 0);
            ImageDrawer.drawImage(g, hitBoxes[1], panelX, panelY, 0);
            ImageDrawer.drawImage(g, hitBoxes[2], panelX, panelY + 45, 0);
            ImageDrawer.drawImage(g, hitBoxes[3], panelX, panelY + 80, 0);
            for (int i = 0; i < sceneIds.length; i++) {
                if (GameState.currentScene.getSceneId() == sceneIds[i]) sceneIndex = (byte) i;
            }
            if (GameCanvas.pool.isBusy()) {
                GameCanvas.pool.reset();
                GameCanvas.pool.spawn(hitBoxes[briefingTextIds[stageIndex]], 135, 50, false, 0);
            } else GameCanvas.pool.draw(g, panelX, panelY + 15);
            if (stageIndex != 0 && stageIndex != 1 && stageIndex != 2 && stageIndex != 9 && stageIndex != 10 && stageIndex != 0x0b && stageIndex != 0x0f && stageIndex != 0x0c) {
                ImageDrawer.drawImage(g, hitBoxes[6], panelX, panelY + 60, 0);
            } else {
                ImageDrawer.drawImage(g, hitBoxes[5], panelX, panelY + 60, 0);
            }
            g.setColor(226, 245, 95);
            if (sceneIndex != -1) {
                ImageDrawer.drawImage(g, iconSprites[sceneIndex], panelX + 55, panelY - 20, 0);
            }
            g.setColor(0xff, 0xff, 0xff);
            if (stageTable[stageIndex][6] != 0) {
                ImageDrawer.drawImage(g, hitBoxes[7], panelX, panelY + 95, 0);
                ImageDrawer.drawIntAt(g, stageTable[stageIndex][6], panelX + 70, panelY + 95, 5, false);
            }
            for (int i = 0; i < 3; i++) {
                if (stageTable[stageIndex][i + i * 1] != -1) {
                    ImageDrawer.drawImage(g, SoundUtil.icon(stageTable[stageIndex][i + i * 1], 1), panelX, panelY + 16 + 95 + 16 * i, 0);
                }
            }
            if (stageTable[stageIndex][1] != -1) {
                drawNumber(g, digits, stageTable[stageIndex][1], panelX + 85, panelY + 16 + 95, 2, 7, 20, false);
            }
            if (stageTable[stageIndex][3] != -1) {
                drawNumber(g, digits, stageTable[stageIndex][3], panelX + 85, panelY + 16 + 95 + 16, 2, 7, 20, false);
            }
            if (stageTable[stageIndex][5] != -1) {
                drawNumber(g, digits, stageTable[stageIndex][5], panelX + 85, panelY + 16 + 95 + 32, 2, 7, 20, false);
            }
        }
    }

    /**
     * Draws the minutes:seconds countdown; while running, one second passes every 16 frames.
     */
    public void drawCountdown(Graphics2 g, int phase) {
        int panelX, panelY;
        if (countdownActive == false) return;
        panelX = (GameState.screenWidth / 2);
        panelY = 60;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        drawFrameRow(g, panelX - 38, panelY, 3);
        drawNumber(g, digits, secondsLeft, panelX - 2, panelY + 4, 2, 7, 20, true);
        g.setClip(panelX - 10, panelY + 4, digits[7].getWidth() / 20, digits[7].getHeight());
        g.drawSprite(digits[7], panelX - 10 - (digits[7].getWidth() / 20) * 17, panelY + 4, 0);
        drawNumber(g, digits, minutesLeft, panelX - 25, panelY + 4, 2, 7, 20, true);
        if (canAct == true) {
            if (tickCounter != 15) {
                tickCounter++;
            } else {
                if (secondsLeft == 0) {
                    secondsLeft = 59;
                    minutesLeft--;
                } else secondsLeft--;
                tickCounter = 0;
            }
        }
        if (minutesLeft == 0 && secondsLeft == 0) {
            if (GameState.currentScene.getSceneId() == 0x35) {
                resultVisible = true;
                stageFailed = false;
                countdownActive = false;
            } else {
                resultVisible = true;
                stageFailed = true;
                countdownActive = false;
            }
        }
    }

    public void onGameKeyPressed(int code) {
        if (code != 0x12 && code != 0x04 && code != 0x0c) return;
        GameState.grid.setLayer(1, (byte) 0);
        GameState.grid.setLayer(2, (byte) 0);
        GameState.grid.setLayer(3, (byte) 0);
        briefingVisible = false;
        stageStartPending = true;
        dirty = true;
    }

    public void onGameKeyReleased(int code) {
        if (resultVisible == false) return;
        if (code == 0x12 || code == 0x04 || code == 0x0c) {
            resultVisible = false;
            if (!stageFailed) {
                ShootingScreen.selectedIndex += stageTable[stageIndex][6];
                if (stageTable[stageIndex][0] != -1) soundPlayer.playTone(stageTable[stageIndex][0], stageTable[stageIndex][1]);
                if (stageTable[stageIndex][2] != -1) soundPlayer.playTone(stageTable[stageIndex][2], stageTable[stageIndex][3]);
                if (stageTable[stageIndex][4] != -1) soundPlayer.playTone(stageTable[stageIndex][4], stageTable[stageIndex][5]);
            }
            startLevel();
            if (stageFailed) stageFailed = false;
            countdownActive = false;
        }
    }

    public void drawHint2(Graphics2 g) {
        if (popupVisible == false) return;
        if (GameState.currentScene.getSceneId() == 0) {
            if (popupValue != 0) {
                popupVisible = false;
                popupTotal = 0;
                popupValue = 0;
            }
        } else {
            int drawX = 197, drawY = 80;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.drawSprite(panelSprites[2], drawX, drawY + bobOffset, 0);
            drawNumber(g, panelSprites, popupValue, drawX - panelSprites[4].getWidth() / 10 * 10, drawY + 5 + bobOffset, 10, 4, 10, false);
            if (bobDirection == 0) {
                if (bobOffset < 3) bobOffset++;
                else bobDirection = 1;
            } else if (bobOffset > 0) bobOffset--;
            else bobDirection = 0;
            if (popupTimer++ > 30) {
                popupValue = 0;
                popupTimer = 0;
                popupVisible = false;
            }
        }
    }

    public void drawFrameRow(Graphics2 g, int x, int y, int count) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawSprite(panelSprites[0], x, y, 0);
        if (count == 0) {
            g.drawSprite(panelSprites[1], x + panelSprites[0].getWidth(), y, 0);
            g.drawSpriteFlip(panelSprites[0], x + panelSprites[0].getWidth() + panelSprites[1].getWidth(), y, 0, 2);
        } else {
            for (int i = 0; i < count; i++) {
                g.drawSprite(panelSprites[1], x + panelSprites[0].getWidth() + i * panelSprites[1].getWidth(), y, 0);
            }
            g.drawSpriteFlip(panelSprites[0], x + panelSprites[0].getWidth() + count * panelSprites[1].getWidth(), y, 0, 2);
        }
    }

    /**
     * Scrolls the current message in from the right edge, 3 pixels per frame.
     */
    void drawScroller(Graphics2 g) {

        if (codeSent == false) return;
        g.setColor(0xff, 0xff, 0xff);
        ImageDrawer.drawImage(g, gameFlow.stringTable[messageIndex], GameState.screenWidth - scrollOffset, 47, 0);
        if (scrollOffset < GameState.screenWidth - 5) scrollOffset += 3;
        else {
            scrollOffset = 0;
            codeSent = false;
        }
    }

}
