import app.battle.GameState;
import app.core.assets.data.ItemTable;
import app.mapdata.SoundPlayer;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Sprite;

public class GameScreen2 {
    public static ShootingScreen mapController;
    static GameFlow game;
    static byte musicIndex = 0;
    private byte subState;
    private byte lastState;
    static SoundPlayer soundPlayer;
    static int counter = 0;
    Sprite[] parts;
    static byte currentLevel = 0;
    byte colIndex;
    byte eventColumn;
    static short[][] messageImages;
    boolean actionBusy;
    static byte sceneMode = 0;
    static byte sceneStep = 0;
    static byte pendingEvent = -1;
    boolean animating;
    static boolean inputLocked = false;
    static int pageOffset = 0;
    int scrollRow;
    int scrollCol;
    static int[] quickItems = {-1, -1};
    int[] itemIds;
    int listOffset;
    boolean equipMenuOpen;
    byte cursorRow2;
    byte cursorCol;
    byte subCursor;
    byte itemCursor;
    byte tabCursor;
    static byte difficulty2 = 0;
    byte selectDepth;
    static boolean dirty2 = false;
    static boolean subScreenActive = false;
    static boolean menuActive = false;
    static boolean overlayActive = false;
    byte[] stateBytes;
    static byte stageIndex = 0;
    boolean canAct;
    static boolean dirty = false;
    static int keyCount = 0;
    static int itemCount = 0;
    static int bonusCount = 0;
    static byte charState = 0;
    static boolean codeSent = false;
    static Sprite arrowImage;
    static byte[] slotFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    boolean actionPending;
    private byte frameTimer;
    static boolean mapMode = false;
    boolean confirming;
    byte confirmChoice;
    byte messageState;
    int waitTicks;
    byte tierIndex;
    boolean tierSelect;
    static boolean mapReady = false;
    byte[][] grid3x6;
    byte[] extraBytes;
    byte[] sequenceList;
    byte sequenceIndex;
    boolean actionReady;
    byte difficulty;
    static boolean exitRequested = false;
    static boolean menuOpened = false;
    static int[][] rankTable = new int[62][60];
    static byte[][] bitmapCache = new byte[30][30];
    public static int[][] gridCells = new int[60][2];
    static byte optionIndex = 0;
    static boolean fadingOut;
    byte listCursor;
    static int activeCount = 0;
    byte scrollState;
    byte blinkState;

    public void drawSpriteGroup(Graphics2 g, int x, int y, int spacing, int size) {
        g.drawSprite(parts[0], x - parts[0].getWidth(), y, 0);
        g.drawSprite(parts[1], x, y, 0);
        g.drawSprite(parts[1], x + parts[1].getWidth(), y, 0);
        g.drawSprite(parts[1], x + parts[1].getWidth() * 2, y, 0);
        g.drawSpriteMirrored(parts[0], x + parts[1].getWidth() * 3, y, 0, 2);
        g.drawSprite(parts[2], x - parts[2].getWidth(), y + parts[2].getHeight(), 0);
        g.drawSpriteMirrored(parts[2], x + parts[2].getWidth() * 3, y + parts[2].getHeight(), 0, 2);
        g.drawSprite(parts[4], x - parts[4].getWidth(), y + parts[4].getHeight() * 2, 0);
        g.drawSpriteMirrored(parts[4], x + parts[4].getWidth() * 3, y + parts[4].getHeight() * 2, 0, 2);
        g.drawSprite(parts[5], x, y + parts[5].getHeight() * 2, 0);
        g.drawSprite(parts[5], x + parts[5].getWidth(), y + parts[5].getHeight() * 2, 0);
        g.drawSprite(parts[5], x + parts[5].getWidth() * 2, y + parts[5].getHeight() * 2, 0);
        for (int slot = 0; slot < 3; slot++) {
            g.setColor(56, 127, 123);
            g.fillRect(x + slot * 16, y + parts[5].getHeight(), 16, 16);
        }
    }

    // Map screen input: moves between unlocked maps, picks a tier and confirms entry.
    public void handleKey(int key) {
        if (!mapMode) {
            return;
        }
        if (!mapReady) {
            return;
        }
        if (key != 14 && key != 0) {
            if (key != 15 && key != 1) {
                if (key != 17 && key != 3) {
                    if (key != 16 && key != 2) {
                        if (key != 18 && key != 4) {
                            if (key == GameState.startY && tierSelect) {
                                confirming = false;
                                tierSelect = false;
                            }
                        } else if (!tierSelect) {
                            if (currentLevel == 22) {
                                difficulty = tierIndex;
                                tierSelect = true;
                                confirming = false;
                            } else {
                                tierSelect = false;
                            }
                            if (confirming) {
                                if (confirmChoice == 0) {
                                    if (unitTable[currentLevel][12] == 3) {
                                        if (currentLevel == 7 || currentLevel == 12 || currentLevel == 16 || currentLevel == 18) {
                                            unitTable[currentLevel][12] = 0;
                                            pendingEvent = 11;
                                            setMapSlot(pendingEvent, 0);
                                        } else if (currentLevel == 10 || currentLevel == 11 || currentLevel == 14 || currentLevel == 19 || currentLevel == 21 || currentLevel == 22) {
                                            pendingEvent = 12;
                                            setMapSlot(pendingEvent, 0);
                                        } else if (GameState.currentScene.getSceneId() == 11) {
                                            pendingEvent = 0;
                                            setMapSlot(pendingEvent, 0);
                                        }
                                    } else if (unitTable[currentLevel][colIndex] == 1) {
                                        confirming = false;
                                        waitTicks = 0;
                                        messageState = 5;
                                        GameCanvas.pool.reset();
                                        GameCanvas.pool.playClip(messageImages[29], messageImages[29].length * 15, 15, false, 0);
                                    } else {
                                        confirming = false;
                                        actionPending = true;
                                        GameState.grid.setFlag(1, (byte) 0);
                                        GameState.grid.setFlag(3, (byte) 0);
                                        GameState.grid.setFlag(2, (byte) 0);
                                        GameState.grid.setFlag(4, (byte) 0);
                                        mapMode = false;
                                        if (currentLevel == 3) {
                                            stageIndex = 0;
                                        } else if (currentLevel == 10) {
                                            stageIndex = 3;
                                        } else if (currentLevel == 11) {
                                            stageIndex = 6;
                                        } else if (currentLevel == 14) {
                                            stageIndex = 9;
                                        } else if (currentLevel == 19) {
                                            stageIndex = 12;
                                        } else if (currentLevel == 21) {
                                            stageIndex = 15;
                                        }
                                        ScriptScreen.pendingId = unitTable[currentLevel][eventColumn];
                                        actionReady = true;
                                        resetScreen();
                                    }
                                } else {
                                    confirmChoice = 0;
                                    confirming = false;
                                }
                            } else {
                                confirming = true;
                            }
                        } else {
                            confirming = false;
                            actionPending = true;
                            GameState.grid.setFlag(1, (byte) 0);
                            GameState.grid.setFlag(3, (byte) 0);
                            GameState.grid.setFlag(2, (byte) 0);
                            GameState.grid.setFlag(4, (byte) 0);
                            mapMode = false;
                            if (tierIndex == 0) {
                                stageIndex = grid3x6[0][Math.abs(GameProgress.randomSource.nextInt() % 6)];
                            } else if (tierIndex == 1) {
                                stageIndex = grid3x6[1][Math.abs(GameProgress.randomSource.nextInt() % 6)];
                            } else if (tierIndex == 2) {
                                stageIndex = grid3x6[2][Math.abs(GameProgress.randomSource.nextInt() % 6)];
                            }
                            if (stageIndex == 0 || stageIndex == 1 || stageIndex == 2) {
                                ScriptScreen.pendingId = 48;
                            } else if (stageIndex == 3 || stageIndex == 4 || stageIndex == 5) {
                                ScriptScreen.pendingId = 49;
                            } else if (stageIndex == 6 || stageIndex == 7 || stageIndex == 8) {
                                ScriptScreen.pendingId = 50;
                            } else if (stageIndex == 9 || stageIndex == 10 || stageIndex == 11) {
                                ScriptScreen.pendingId = 51;
                            } else if (stageIndex == 12 || stageIndex == 13 || stageIndex == 14) {
                                ScriptScreen.pendingId = 52;
                            } else if (stageIndex == 15 || stageIndex == 16 || stageIndex == 17) {
                                ScriptScreen.pendingId = 53;
                            }
                            actionReady = true;
                            resetScreen();
                        }
                    } else if (!tierSelect && !confirming) {
                        if (currentLevel == 2) {
                            if (unitTable[1][11] == 1) {
                                currentLevel = 1;
                            }
                        } else if (currentLevel == 8) {
                            if (unitTable[7][11] == 1) {
                                currentLevel = 7;
                            }
                        } else if (currentLevel == 10) {
                            if (unitTable[9][11] == 1) {
                                currentLevel = 9;
                            }
                        } else if (currentLevel == 12) {
                            if (unitTable[11][11] == 1) {
                                currentLevel = 11;
                            }
                        } else if (currentLevel == 15) {
                            if (unitTable[16][11] == 1) {
                                currentLevel = 16;
                            }
                        } else if (currentLevel == 17 && unitTable[18][11] == 1) {
                            currentLevel = 18;
                        }
                    }
                } else if (!tierSelect && !confirming) {
                    if (currentLevel == 1) {
                        if (unitTable[2][11] == 1) {
                            currentLevel = 2;
                        }
                    } else if (currentLevel == 7) {
                        if (unitTable[8][11] == 1) {
                            currentLevel = 8;
                        }
                    } else if (currentLevel == 9) {
                        if (unitTable[10][11] == 1) {
                            currentLevel = 10;
                        }
                    } else if (currentLevel == 11) {
                        if (unitTable[12][11] == 1) {
                            currentLevel = 12;
                        }
                    } else if (currentLevel == 16) {
                        if (unitTable[15][11] == 1) {
                            currentLevel = 15;
                        }
                    } else if (currentLevel == 18 && unitTable[17][11] == 1) {
                        currentLevel = 17;
                    }
                }
            } else if (tierSelect) {
                if (tierIndex != 2) {
                    tierIndex++;
                }
            } else if (confirming) {
                confirmChoice = 1;
            } else if (currentLevel == 22) {
                if (unitTable[21][11] == 1) {
                    currentLevel = 21;
                }
            } else if (currentLevel != 2 && sequenceIndex != sequenceList.length - 1 && unitTable[sequenceList[sequenceIndex + 1]][11] == 1) {
                sequenceIndex++;
                currentLevel = sequenceList[sequenceIndex];
            }
        } else if (tierSelect) {
            if (tierIndex != 0) {
                tierIndex--;
            }
        } else if (confirming) {
            confirmChoice = 0;
        } else if (currentLevel == 21) {
            if (unitTable[22][11] == 1) {
                currentLevel = 22;
            }
        } else if (currentLevel != 2 && sequenceIndex != 0 && unitTable[sequenceList[sequenceIndex - 1]][11] == 1) {
            sequenceIndex--;
            currentLevel = sequenceList[sequenceIndex];
        }
        System.out.println(new StringBuffer().append("MapIDindex:=======:").append(currentLevel).toString());
    }

    public static void resetScreen() {
        GameState.grid.redraw(GameState.playerLayer, GameState.playerSlot, true);
        if (GameState.currentScene.getSceneId() == 18) {
            if (!ScriptScreen.cutsceneActive) {
                ShootingScreen.locked = true;
                fadingOut = true;
            }
        } else if (GameState.currentScene.getSceneId() == 11) {
            if (GameProgress.pendingScore <= 0) {
                ShootingScreen.locked = true;
                fadingOut = true;
            }
        } else {
            ShootingScreen.locked = true;
            fadingOut = true;
        }
        if (GameProgress.resumePending) {
            GameProgress.resumePending = false;
        }
        if (GameProgress.pendingIndex != -1) {
            if (GameState.grid.getCell(1, GameProgress.pendingIndex) == 18 || GameState.grid.getCell(1, GameProgress.pendingIndex) == 52) {
                GameState.grid.setCellAt(1, GameProgress.pendingIndex, (byte) 13);
                GameProgress.pendingIndex = -1;
            } else if (GameState.grid.getCell(1, GameProgress.pendingIndex) == 102 || GameState.grid.getCell(1, GameProgress.pendingIndex) == 54) {
                GameProgress.pendingIndex = -1;
            } else if (GameState.grid.getCell(1, GameProgress.pendingIndex) == 120 || GameState.grid.getCell(1, GameProgress.pendingIndex) == 95) {
                GameState.grid.setCellAt(1, GameProgress.pendingIndex, (byte) 0);
                GameProgress.pendingIndex = -1;
            } else if (GameState.grid.getCell(1, GameProgress.pendingIndex) == 27) {
                GameState.grid.setCellAt(1, GameProgress.pendingIndex, (byte) 1);
                GameProgress.pendingIndex = -1;
            }
        }
    }

    protected void onKeyPressed2(int key) {
        if (mapMode) {
            handleKey(key);
        }
        if (overlayActive) {
            onGameKeyReleased(key);
        }
        if (menuActive) {
            onGameKeyPressed(key);
        } else if (key == GameState.startY) {
            if (mapMode) {
                return;
            }
            if (menuActive) {
                return;
            }
            if (overlayActive) {
                return;
            }
            if (dirty) {
                return;
            }
            if (!subScreenActive && !ShootingScreen.locked && !actionBusy && pendingEvent == -1) {
                menuOpened = true;
                GameProgress.saveProgress();
                resetState();
                GameCanvas.pool.reset();
                if (ShootingScreen.shooting) {
                    exitRequested = true;
                    ShootingScreen.shooting = false;
                }
                difficulty2 = 0;
                GameState.grid.setCellValue(GameState.playerLayer, GameState.playerSlot, (byte) 0);
                GameState.world.setValue(0, 0);
                dirty2 = true;
                canAct = false;
                musicIndex = 2;
            }
        } else if (key == GameState.startX) {
            if (mapMode) return;
            if (menuActive) return;
            if (overlayActive) return;
            if (dirty) return;
            if (!ShootingScreen.locked && !actionBusy && pendingEvent == -1) {
                if (ShootingScreen.shooting) {
                    exitRequested = true;
                    ShootingScreen.shooting = false;
                }
                menuOpened = true;
                GameProgress.saveProgress();
                GameState.grid.setCellValue(GameState.playerLayer, GameState.playerSlot, (byte) 0);
                GameState.world.setValue(0, 0);
                dirty2 = true;
                GameCanvas.pool.reset();
                canAct = false;
                musicIndex = 3;
            }
        } else if (key == 10) {
            // Quick slot 0 restores a share of the maximum HP.
            if (ShootingScreen.locked) return;
            if (GameState.currentScene.getSceneId() != 53) {
                if (quickItems[0] != -1) {
                    if (ShootingScreen.hp != ShootingScreen.maxHp) {
                        ShootingScreen.hp += ShootingScreen.maxHp * ItemTable.getValue(quickItems[0], 7) / 100;
                        if (ShootingScreen.hp > ShootingScreen.maxHp) {
                            ShootingScreen.hp = ShootingScreen.maxHp;
                        }
                        if (soundPlayer.getCount(quickItems[0]) > 0) {
                            soundPlayer.decrease(quickItems[0], 1);
                            if (soundPlayer.getCount(quickItems[0]) <= 0) {
                                quickItems[0] = -1;
                            }
                        }
                    } else if (!codeSent) {
                        GameCanvas.pool.reset();
                        codeSent = true;
                        charState = 40;
                    }
                }
            } else if (!codeSent) {
                GameCanvas.pool.reset();
                codeSent = true;
                charState = 41;
            }
        } else if (key == 11) {
            // Quick slot 1 restores a share of the maximum MP.
            if (ShootingScreen.locked) return;
            if (GameState.currentScene.getSceneId() != 53) {
                if (quickItems[1] != -1) {
                    if (ShootingScreen.mp != ShootingScreen.maxMp) {
                        ShootingScreen.mp += ShootingScreen.maxMp * ItemTable.getValue(quickItems[1], 7) / 100;
                        if (ShootingScreen.mp > ShootingScreen.maxMp) {
                            ShootingScreen.mp = ShootingScreen.maxMp;
                        }
                        if (soundPlayer.getCount(quickItems[1]) > 0) {
                            soundPlayer.decrease(quickItems[1], 1);
                            if (soundPlayer.getCount(quickItems[1]) <= 0) {
                                quickItems[1] = -1;
                            }
                        }
                    } else if (!codeSent) {
                        GameCanvas.pool.reset();
                        codeSent = true;
                        charState = 39;
                    }
                }
            } else if (!codeSent) {
                GameCanvas.pool.reset();
                codeSent = true;
                charState = 41;
            }
        } else if (!overlayActive && !menuActive) {
            if (subScreenActive) {
                handleSubScreenKey(key);
            } else {
                game.loader.keyPressed(key);
                game.loader.keyReleased(key);
                game.loader.pointerPressed(key);
                game.loader.pointerReleased(key);
                game.loader.timerTick(key);
                if (!mapMode) {
                    mapController.handleKey(key);
                }
                game.loader.keyDown(key);
            }
        }
    }

    // Tabs 0..5 wrap around; the selected tab then gets the key.
    public void onNavigate(int key) {
        if (animating) {
            return;
        }
        if (!inputLocked && !equipMenuOpen) {
            if (key == 2 || key == 16) {
                if (difficulty2 != 0) {
                    difficulty2--;
                } else {
                    difficulty2 = 5;
                }
                GameCanvas.pool.reset();
                resetState();
            } else if (key == 3 || key == 17) {
                if (difficulty2 != 5) {
                    difficulty2++;
                } else {
                    difficulty2 = 0;
                }
                GameCanvas.pool.reset();
                resetState();
            } else if (key == 13) {
                if (exitRequested) {
                    exitRequested = false;
                    ShootingScreen.shooting = true;
                }
                dirty2 = false;
                menuOpened = false;
                GameState.grid.setFlag(2, (byte) 0);
                GameState.grid.setFlag(4, (byte) 0);
                GameState.grid.setFlag(1, (byte) 0);
                canAct = true;
                musicIndex = 0;
            }
        }
        if (difficulty2 == 1 && selectDepth == 0) {
            handlePartyTabKey(key);
        } else if (difficulty2 == 5 && selectDepth == 0) {
            handleSystemTabKey(key);
        } else if (difficulty2 == 3 && selectDepth == 0) {
            handleSkillTabKey(key);
        } else if (difficulty2 == 2 && selectDepth == 0) {
            handleItemTabKey(key);
        } else if (difficulty2 == 4) {
            handleEquipTabKey(key);
        }
    }

    public void resetState() {
        listCursor = 0;
        tabCursor = 0;
        itemCursor = 0;
        cursorRow2 = 0;
        cursorCol = 0;
        subCursor = 0;
        scrollRow = 0;
        scrollCol = 0;
        pageOffset = 0;
        listOffset = 0;
        if (difficulty2 == 2) {
            soundPlayer.play(1, 4, false);
            soundPlayer.stopChannel(7);
        } else {
            soundPlayer.stopChannel(1);
            soundPlayer.play(1, 5, false);
        }
        selectDepth = 0;
    }

    protected void dispatchKey(int key) {
        if (key != GameState.startY && key != GameState.startX) {
            mapController.handleKeyRelease(key);
        }
    }

    protected void dispatchKeyUp(int key) {
        if (key != GameState.startY && key != GameState.startX) {
            mapController.handleKeyPress(key);
        }
    }

    protected void paintMenu(Graphics2 g) {
        String[] labels;
        switch (lastState) {
            case 0:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"继续游戏", "设置", "帮助", "退出"};
                for (int idx = 0; idx < labels.length; idx++) {
                    if (idx == subState) {
                        g.setColor(255, 0, 0);
                    } else {
                        g.setColor(255, 255, 0);
                    }
                    g.drawString(labels[idx], GameState.halfWidth, 10 + (idx * 25), 17);
                }
                g.setColor(255, 255, 255);
                game.drawPair(g, (byte) 0, (byte) -1, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            case 1:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"是否开启音乐"};
                g.drawString(labels[0], GameState.halfWidth, 10, 17);
                game.drawPair(g, (byte) 6, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            case 2:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"帮助"};
                g.drawString(labels[0], GameState.halfWidth, 10, 17);
                game.drawPair(g, (byte) 0, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
            case 3:
                g.clearScreen(0, 0, 0);
                g.setColor(255, 255, 255);
                labels = new String[]{"是否退出"};
                g.drawString(labels[0], GameState.halfWidth, 10, 17);
                game.drawPair(g, (byte) 0, (byte) 1, 0, 0, GameState.screenWidth, GameState.screenHeight);
                break;
        }
    }

    protected void handleMenuInput(int key) {
        switch (lastState) {
            case 0:
                if (key == 0) {
                    subState = (byte) (subState - 1);
                    subState = subState < 0 ? (byte) 3 : subState;
                } else if (key == 1) {
                    subState = (byte) (subState + 1);
                    subState = subState > 3 ? (byte) 0 : subState;
                } else if ((key == 12 || key == 4) == false) {
                } else {
                    switch (subState) {
                        case 0:
                            musicIndex = 0;
                            break;
                        case 1:
                            lastState = 1;
                            break;
                        case 2:
                            lastState = 2;
                            break;
                        case 3:
                            lastState = 3;
                            break;
                    }
                }
                break;
            case 1:
                if (key == 12 || key == 4) {
                } else if (key == 13) {
                    lastState = 0;
                }
                break;
            case 2:
                if (key == 12 || key == 4) {
                } else if (key == 13) {
                    lastState = 0;
                }
                break;
            case 3:
                if (key == 12 || key == 4) {
                    game.onHide();
                } else if (key == 13) {
                    lastState = 0;
                }
                break;
        }
    }

    protected void onKeyNoop(int key) {
    }

    protected void onNoop(int key) {
    }

    public void initTables() {
        for (int i = 0; i < rankTable.length; i++) {
            for (int j = 0; j < rankTable[0].length; j++) {
                rankTable[i][j] = 0;
            }
        }
        for (int i = 0; i < GameState.grid.getCount(1); i++) {
            if (GameState.currentScene.getSceneId() != 54 && GameState.currentScene.getSceneId() != 55) {
                setupUnit(i);
            }
        }
        for (int row = 0; row < gridCells.length; row++) {
            for (int col = 0; col < gridCells[row].length; col++) {
                gridCells[row][col] = -1;
            }
        }
        for (int k = 0; k < bitmapCache.length; k++) {
            bitmapCache[k][0] = -1;
            bitmapCache[k][1] = 0;
            bitmapCache[k][2] = 0;
            bitmapCache[k][3] = -1;
        }
    }
}
