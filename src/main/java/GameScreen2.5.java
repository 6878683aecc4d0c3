import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Sprite;
import app.core.assets.data.ItemTable;
import app.mapdata.SoundPlayer;
import app.mapdata.SoundUtil;

public class GameScreen2 {

    static GameFlow  flow;
    static byte          musicIndex = 0;
    static SoundPlayer eventFlags;
    ItemTable       itemTable;

    short achievementText[][], achievementNames[][],
                       comText[][];
    static short counterIcons[][];
    short bannerSprites[][];
    static byte          healthValue   = 0;

    int[][] frameCoords;
    int originX;
    int originY;


    static boolean soundOn = false;
    static int          dialogChoice = 0;
    int          dialogX;
    int          dialogY;

    boolean              defensePending;
    boolean              notEnoughMoney;
    boolean              blocked;
    boolean              failed;
    boolean              hintVisible;

    byte           achievementVisibleRows;
    static byte[]         achievementMarks =  { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    static byte[]         achievementUnlocked =  { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    int[][]         upgrades;
    int             baseX;
    int             baseY;


    static int     purchaseCount       = 0;

    byte        rowCount;
    byte          scrollThreshold;
    byte           itemVisibleRows;
    byte           scrollOffset;
    byte           selectedRow;
    boolean              confirming;
    static int                itemPurchaseCount = 0;
    static byte        difficulty2 = 0;
    byte        menuIndex;
    Sprite[]     digits;

    public void drawHint(Graphics2 g) {
        if (!hintVisible) {
            return;
        }
        flow.uiData.drawFrame(g, 29, null, originX, originY);
    }

// Unlocks achievements once their condition is met and pays out the reward
public void checkAchievements(){
if (achievementUnlocked[0]==-1&&GameProgress.progressCount>=100) {
achievementUnlocked[0]=1;
achievementMarks[0]=1;
ShootingScreen.ammoCost+=5;
}
if (achievementUnlocked[1]==-1&&GameProgress.progressCount>=1000) {
achievementUnlocked[1]=1;
achievementMarks[1]=1;
ShootingScreen.ammoCost+=20;
}
if (achievementUnlocked[2]==-1&&GameProgress.progressCount>=10000) {
achievementUnlocked[2]=1;
achievementMarks[2]=1;
ShootingScreen.ammoCost+=50;
}
if (achievementUnlocked[3]==-1) {

}
if (achievementUnlocked[4]==-1) {

}
if (achievementUnlocked[5]==-1&&ScriptScreen.eventCode==1) {
achievementUnlocked[5]=1;
achievementMarks[5]=1;
ShootingScreen.selectedIndex+=2000;
}
if (achievementUnlocked[6]==-1&&ScriptScreen.eventCode==2) {
achievementUnlocked[6]=1;
achievementMarks[6]=1;
ShootingScreen.selectedIndex+=3000;
}
if (achievementUnlocked[7]==-1&&ScriptScreen.eventCode==3) {
achievementUnlocked[7]=1;
achievementMarks[7]=1;
ShootingScreen.selectedIndex+=4000;
}
if (achievementUnlocked[8]==-1&&ScriptScreen.eventCode==4) {
achievementUnlocked[8]=1;
achievementMarks[8]=1;
ShootingScreen.selectedIndex+=5000;
}
if (achievementUnlocked[9]==-1) {
}
if (achievementUnlocked[10]==-1) {
}
if (achievementUnlocked[10]==-1) {
}
}

    public void drawCharacterSelect(Graphics2 g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        int panelX = originX + 150;
        int achievementTextY  = originY + 43;

        int COL_X = originX + 27;
        int ROW_Y  = originY + 45;
        int                  achievementLineH = 17;
        int                  rowY             = 0;
        int maxVisible   = 136 / achievementLineH - 1;
        rowCount   = 12;
        scrollThreshold = 7;
        achievementVisibleRows  = (byte)maxVisible;

        for (int row = scrollOffset; row < achievementText.length; row++) {
            rowY = ROW_Y + (row * achievementLineH) - (scrollOffset * achievementLineH);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(255, 255, 255);
            ImageDrawer.drawText(g, achievementText[row], COL_X, rowY, 0);

            if (achievementMarks[row] != -1) {
                ImageDrawer.drawText(g, achievementNames[14],
                           COL_X + 75, rowY, 0);
            }

            if (selectedRow == row) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawImage(flow.uiData.getCursorImage(), 0x10,
                                panelX - 4, achievementTextY + MidiPlayer.scale(row, achievementText.length, 132), 0);
                drawBlinkIcon(g, originX + 10,  rowY);
            }

            if (rowY >= ROW_Y + (achievementLineH * maxVisible)) {
               break;
            }
        }

        if (soundOn) {
            int previewX = (GameState.screenWidth / 2) - 49;
            int portraitY = (GameState.screenHeight / 2) - 47;

            flow.uiData.drawFrame(g, frameCoords[difficulty2][1], null, (GameState.screenWidth / 2) - 62, (GameState.screenHeight / 2) - 60);

            g.setColor(0, 255, 255);

            ImageDrawer.drawText(g, achievementText[selectedRow],
                       previewX, portraitY, 0);

             if (achievementMarks[selectedRow] != -1) {
            ImageDrawer.drawText(g, achievementNames[14],
                       previewX +62, portraitY, 0);
            }
            if (selectedRow != 11 && achievementMarks[selectedRow] == -1) {

                ImageDrawer.drawText(g, achievementNames[13],
                           previewX, portraitY + 60, 0);

            }
            if (selectedRow != 11 || achievementMarks[selectedRow] == -1) {

            ImageDrawer.drawText(g, achievementNames[12], previewX, portraitY + 15, 0);

            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

            g.setColor(255, 255, 255);

                if (GameCanvas.AudioPlayer.isEmpty()) {
                    GameCanvas.AudioPlayer.clear();
                    GameCanvas.AudioPlayer.setText(achievementNames[selectedRow], 105, 30, false, 0);
                }

                if (!GameCanvas.AudioPlayer.isEmpty()) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    GameCanvas.AudioPlayer.draw(g, previewX, portraitY + 30);
                }

            if (selectedRow == 8){
                ImageDrawer.drawText(g, achievementNames[selectedRow + 15],
                           previewX, portraitY + 75, 0);
                ImageDrawer.drawText(g, achievementNames[28],
                           previewX, portraitY + 90, 0);
            }else if (selectedRow == 9 || selectedRow == 10){
                ImageDrawer.drawText(g, achievementNames[24],
                           previewX, portraitY + 75, 0);
                ImageDrawer.drawText(g, achievementNames[25],
                           previewX, portraitY + 90, 0);
                ImageDrawer.drawText(g, achievementNames[26],
                           previewX, portraitY + 105, 0);
            } else {
                ImageDrawer.drawText(g, achievementNames[selectedRow + 15],
                           previewX, portraitY + 75, 0);
            }
            }
        }
    }

    public void moveCursor(int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (soundOn) return;
            if (menuIndex == 0) {
                GameCanvas.AudioPlayer.clear();
                selectedRow = --selectedRow < 0 ? (byte)(rowCount - 1) : selectedRow;
                if (selectedRow < rowCount - scrollThreshold - 1) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                } else if (selectedRow == rowCount - 1 && achievementVisibleRows <= rowCount - 1) {
                    scrollOffset = (byte)(rowCount - achievementVisibleRows - 1);
                }
            }
        } else if (keyCode == 15 || keyCode == 1) {
            if (soundOn) return;
            if (menuIndex == 0) {
                GameCanvas.AudioPlayer.clear();
                selectedRow = ++selectedRow > rowCount - 1 ? 0 : selectedRow;
                if (selectedRow > scrollThreshold && rowCount - scrollOffset - 1 > achievementVisibleRows) {
                    scrollOffset++;
                } else if (selectedRow == 0) {
                    scrollOffset = 0;
                }
            }
        } else if (keyCode == 18 || keyCode == 4 || keyCode == 12) {
            if (!soundOn) {
                GameCanvas.AudioPlayer.clear();
                soundOn = true;
            }
        } else if (keyCode == 13) {
            if (soundOn) soundOn = false;
        }
    }

    public void drawUpgrades(Graphics2 g) {
        g.setColor(80, 228, 205);
        ImageDrawer.drawText(g, bannerSprites[9], originX + 14, originY + 43, 0);

        for (int i = 1; i < 3; i++) {
            ImageDrawer.drawText(g, bannerSprites[i + 9],
                       originX + 14, originY + 60 + 13 * i, 0);
            ImageDrawer.drawText(g, bannerSprites[i + 9],
                       originX + 14, originY + 104 + 13 * i, 0);
            ImageDrawer.drawText(g, bannerSprites[i + 9],
                       originX + 14, originY + 146 + 13 * i, 0);
        }

        ImageDrawer.drawText(g, bannerSprites[6], originX + 14, originY + 60, 0);
        ImageDrawer.drawText(g, bannerSprites[7], originX + 14, originY + 104, 0);
        ImageDrawer.drawText(g, bannerSprites[8], originX + 14, originY + 146, 0);

        int panelRightX = originX + 122;
        int panelBottomY    = originY + 60;

        upgrades[2][1] = ShootingScreen.ammoCost;
        upgrades[2][2] = ShootingScreen.ammoCost + 5;

        drawNumber(g, digits, ShootingScreen.selectedIndex,
                           panelRightX - 20, panelBottomY - 17,
                           8, 7, 20, false);

        for (int i = 0; i < upgrades.length; i++) {
            if (i < 2) {
                drawNumber(g, digits, upgrades[i][1],
                                   panelRightX, panelBottomY + i * 43,
                                   4, 7, 20, false);
                drawNumber(g, digits, upgrades[i][2],
                                   panelRightX, panelBottomY + 13 + i * 43,
                                   4, 7, 20, false);
            } else {
                drawNumber(g, digits, upgrades[i][1],
                                   panelRightX - 20, panelBottomY + 43 * i,
                                   3, 7, 20, false);
                if (upgrades[i][1] >= 100) {
                    drawDigit(g, digits, 7, 20, 11,
                                       panelRightX + 5, panelBottomY + 43 * i);
                } else {
                    drawDigit(g, digits, 7, 20, 11,
                                       panelRightX + 9, panelBottomY + 43 * i);
                }
                drawNumber(g, digits, upgrades[i][1] + 5,
                                   panelRightX + 15, panelBottomY + 43 * i,
                                   3, 7, 20, false);

                drawNumber(g, digits, upgrades[i][2],
                                   panelRightX - 20, panelBottomY + 13 + 43 * i,
                                   3, 7, 20, false);
                if (upgrades[i][2] >= 100) {
                    drawDigit(g, digits, 7, 20, 11,
                                       panelRightX + 5, panelBottomY + 13 + 43 * i);
                } else {
                    drawDigit(g, digits, 7, 20, 11,
                                       panelRightX + 9, panelBottomY + 13 + 43 * i);
                }
                drawNumber(g, digits, upgrades[i][2] + 5,
                                   panelRightX + 15, panelBottomY + 13 + 43 * i,
                                   3, 7, 20, false);
            }

            drawNumber(g, digits, upgrades[i][3],
                               panelRightX, panelBottomY + 26 + i * 43,
                               5, 7, 20, false);
        }

        drawFadeDialog(g);

        if (soundOn) {
            int confirm_X     = GameState.screenWidth / 2 - 75;
            int dlgY     = GameState.screenHeight / 2 - 45;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            flow.uiData.drawFrame(g, frameCoords[difficulty2][3], null, confirm_X, dlgY);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, bannerSprites[12], confirm_X + 45, dlgY + 13, 0);

            int             halfDlgW    = GameState.screenWidth / 2 - 60;
            int             halfDlgH    = GameState.halfHeight / 2 + 50 + 20;
            dialogX   = halfDlgW;
            dialogY   = halfDlgH;

            drawButtonRow(g, halfDlgW + 16,  dlgY + 34);
            drawHudLabels(g,      halfDlgW + 25,  halfDlgH);
            drawBrackets(g, halfDlgW + dialogChoice * 70, halfDlgH, 50, 1);
        }
    }

    public void handleUpgradeKey(int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (!soundOn && !defensePending && !notEnoughMoney) {
                menuIndex = (menuIndex == 0)
                        ? 2
                        : (byte)(menuIndex - 1);
            }
        } else if (keyCode == 15 || keyCode == 1) {
            if (!soundOn && !defensePending && !notEnoughMoney) {
                menuIndex = (menuIndex == 2)
                        ? 0
                        : (byte)(menuIndex + 1);
            }
        } else if (keyCode == 16 || keyCode == 2) {
            if (soundOn && !defensePending && !notEnoughMoney && dialogChoice == 1) dialogChoice = 0;
        } else if (keyCode == 17 || keyCode == 3) {
            if (soundOn && !defensePending && !notEnoughMoney && dialogChoice == 0) dialogChoice = 1;
        } else if (keyCode == 18 || keyCode == 4 || keyCode == 12) {

            if (!soundOn) {
                soundOn = true;

            } else if (dialogChoice == 0) {
                    // level 20 is the last upgrade level
                    if (upgrades[menuIndex][4] != 20) {

                    if (ShootingScreen.selectedIndex >= upgrades[menuIndex][3]) {
                        ShootingScreen.selectedIndex -= upgrades[menuIndex][3];
                        defensePending = true;

                        if (menuIndex == 0) {
                            if (upgrades[menuIndex][4] != 20) {
                                purchaseCount++;
                                upgrades[menuIndex][4]++;
                                upgrades[menuIndex][1] = baseX + upgrades[menuIndex][4] * 40;
                                        ShootingScreen.energyCap = upgrades[menuIndex][1];
                                upgrades[menuIndex][2] = upgrades[menuIndex][1] + 40;
                                upgrades[menuIndex][3] = upgrades[menuIndex][3] + upgrades[menuIndex][4] * 400;
                            }

                        } else if (menuIndex == 1) {
                            if (upgrades[menuIndex][4] != 20) {
                                purchaseCount++;
                                upgrades[menuIndex][4]++;
                                ShootingScreen.flagX++;
                                upgrades[menuIndex][1] = baseY + upgrades[menuIndex][4] * 20;
                                        ShootingScreen.ammoCap = upgrades[menuIndex][1];
                                upgrades[menuIndex][2] = upgrades[menuIndex][1] + 20;
                                upgrades[menuIndex][3] = upgrades[menuIndex][3] + upgrades[menuIndex][4] * 200;
                            }


                        } else if (menuIndex == 2) {
                            if (upgrades[menuIndex][4] != 20) {
                                purchaseCount++;
                                upgrades[menuIndex][4]++;
                                        ShootingScreen.ammoCost += 5;
                                upgrades[menuIndex][3] = upgrades[menuIndex][3] + upgrades[menuIndex][4] * 2000;
                            }
                        }

                    } else {
                        notEnoughMoney = true;
                    }
                    }

                soundOn = false;
                dialogChoice = 0;

            } else {
                soundOn = false;
                dialogChoice = 0;
            }
        } else if (keyCode == 13) {
            if (soundOn) soundOn = false;
        }
    }

    public void drawItemList(Graphics2 g) {
        g.setColor(80, 228, 205);
        ImageDrawer.drawText(g, bannerSprites[9],
                   originX + 14, originY + 42, 0);
        int                  panelRightX    = originX + 157;
        int                  panelBottomY        = originY + 63;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        int                  contentPrice      = originX + 17;
        int                  contentY       = originY + 150;
        int                  int_OriginX    = originX + 123;
        int                  int_OriginY        = originY + 42;
        int                  COL_HOTKEY_X   = originX + 15;
        int                  COL_HOTKEY_Y_START        = originY + 63;
        int                  COL_RIGHT_X    = originX + 13;
        int                  COL_RIGHT_Y_START        = originY + 65;
        int                  hotkey       = 0;
        int                  ROW_STEP        = 21;
        int                  maxVisible   = 100 / ROW_STEP - 1;
        rowCount   = (byte)itemTable.size();
        scrollThreshold = 3;
        itemVisibleRows  = (byte)maxVisible;

        if (!soundOn) {
            for (int i = scrollOffset; i < itemTable.size(); i++) {
                int itemId = COL_RIGHT_Y_START + i * ROW_STEP - scrollOffset * ROW_STEP;
                int type = itemTable.getValue(i, 1);
                for (int j = 0; j < itemTable.getValue(i, 5); j++) {
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.setColor(255, 255, 255);
                    ImageDrawer.drawText(g, comText[i],
                               COL_RIGHT_X, itemId, 0);
                }

                if (selectedRow == i) {
                    if (GameCanvas.AudioPlayer.isEmpty()) {
                        GameCanvas.AudioPlayer.clear();
                       GameCanvas.AudioPlayer.setText(SoundUtil.getText(type, 2), 135, 30, true,30);
                    }

                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

                    GameCanvas.AudioPlayer.drawScrolling(g, contentPrice, contentY, -1, 0, true);
                    drawBlinkIcon(g, originX + 3,  itemId);

                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.drawImage(flow.uiData.getCursorImage(), 0x10,
                    panelRightX - 4, panelBottomY + MidiPlayer.scale(i, itemTable.size(), 74), 0);
                }

                if (itemId >= COL_RIGHT_Y_START + ROW_STEP * maxVisible) {
                    break;
                }
            }
        } else {
            flow.uiData.drawFrame(
                            g, frameCoords[difficulty2][1], null,
                            originX, originY);
            g.setColor(157, 228, 71);
            ImageDrawer.drawText(g, bannerSprites[difficulty2],

                       originX + 20, originY + 18, 0);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, bannerSprites[9],
                       originX + 14, originY + 42, 0);
            ImageDrawer.drawText(g, bannerSprites[11],
                       originX + 13, originY + 131, 0);
            drawNumber(g, digits, ShootingScreen.selectedIndex,
                               int_OriginX - 22, int_OriginY,
                               8, 7, 20, false);

            for (int i = 0; i < itemTable.getValue(selectedRow, 5); i++) {
                int livesX = COL_HOTKEY_X + 0;
               int livesY = COL_HOTKEY_Y_START + 23;

                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(255, 255, 255);

               ImageDrawer.drawText(g, SoundUtil.getText(itemTable.getEntry(selectedRow, i),1),
                          livesX, livesY -3 + i * 14, 0);

               ImageDrawer.drawText(g, counterIcons[4],
                          livesX + 100, livesY -4 + i * 14, 0);

                g.setColor(255, 255, 255);
               if (itemTable.getAmount(selectedRow, i) < 0xa) {
               drawNumber(g, digits, itemTable.getAmount(selectedRow, i),
                          livesX + 100 + 4, livesY -4 + 5 + i * 14,
                          2,4, 10, false);
              } else {
               drawNumber(g, digits, itemTable.getAmount(selectedRow, i),
                          livesX + 100 + 10, livesY -4 + 5 + i * 14,
                          2,4, 10, false);
              }
               g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
               ImageDrawer.drawText(g, comText[selectedRow],
                          COL_HOTKEY_X, COL_HOTKEY_Y_START, 0);

               drawNumber(g, digits, eventFlags.getCount(itemTable.getEntry(selectedRow, i)),
                          int_OriginX + 15 + 4, livesY -4 + i * 14,
                          2,7, 20, false);

               drawNumber(g, digits, itemTable.getValue(selectedRow, 2)* 2,
                          int_OriginX - 22, int_OriginY + 88,
                          8, 7, 20, false);
              }

                if (GameCanvas.AudioPlayer.isEmpty()) {
                    GameCanvas.AudioPlayer.clear();
                   GameCanvas.AudioPlayer.setText(SoundUtil.getText(hotkey, 2), 135, 30, true,30);
                }

                if (!GameCanvas.AudioPlayer.isEmpty()) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameCanvas.AudioPlayer.drawScrolling(g, contentPrice, contentY, -1, 0, true);
                }

            if (confirming) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

                int             confirm_X     = GameState.screenWidth / 2 - 75;
                int             dlgY     = GameState.halfHeight / 2 + 50;
                flow.uiData.drawFrame(g, 15, null,
                                GameState.screenWidth / 2 - 75, GameState.halfHeight / 2 + 50);
                g.setColor(80, 228, 205);
                ImageDrawer.drawText(g, bannerSprites[12],
                           confirm_X + 45, dlgY + 13, 0);
                int             halfDlgW    = GameState.screenWidth / 2 - 60;
                int             halfDlgH    = GameState.halfHeight / 2 + 50 + 30;
                dialogX   = halfDlgW;
                dialogY   = halfDlgH;
                drawButtonRow(g, halfDlgW + 16, dlgY + 30);
                drawHudLabels(g,     halfDlgW + 25, halfDlgH);
                drawBrackets(g, halfDlgW + dialogChoice * 70, halfDlgH, 50, 1);
            }
        }

        drawFadeDialog(g);
    }

    public void handleItemKey(int keyCode) {
        if (keyCode == 14 || keyCode == 0) {
            if (menuIndex == 0 && !soundOn) {
            GameCanvas.AudioPlayer.clear();
                selectedRow = --selectedRow < 0 ? (byte)(rowCount - 1) : selectedRow;
                if (selectedRow < rowCount - scrollThreshold - 1) {
                    scrollOffset--;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                } else if (selectedRow == rowCount - 1 && itemVisibleRows <= rowCount - 1) {
                    scrollOffset = (byte)(rowCount - itemVisibleRows - 1);
                }
            }

        } else if (keyCode == 15 || keyCode == 1) {
            if (menuIndex == 0 && !soundOn) {
            GameCanvas.AudioPlayer.clear();
                selectedRow = ++selectedRow > rowCount - 1 ? 0 : selectedRow;
                if (selectedRow > scrollThreshold && rowCount - scrollOffset - 1 > itemVisibleRows) {
                    scrollOffset++;
                } else if (selectedRow == 0) {
                    scrollOffset = 0;
                }
            }

        } else if (keyCode == 16 || keyCode == 2) {
            if (confirming && dialogChoice == 1) dialogChoice = 0;

        } else if (keyCode == 17 || keyCode == 3) {
            if (confirming && dialogChoice == 0) dialogChoice = 1;

        } else if (keyCode == 18 || keyCode == 4 || keyCode == 12) {

            if (!soundOn) {
                soundOn = true;
            } else if (!confirming) {
                confirming = true;
            } else {
            if (dialogChoice == 0) {

                if (ShootingScreen.selectedIndex >= itemTable.getValue(selectedRow, 2) * 2) {
                    if (itemTable.checkRequirements(eventFlags,selectedRow, 1)) {

                       if (itemTable.hasSpace(eventFlags,selectedRow, 1)) {

                    ShootingScreen.selectedIndex -= itemTable.getValue(selectedRow, 2) * 2;
                    itemPurchaseCount++;

                    eventFlags.addItem(itemTable.getValue(selectedRow, 1),1);

                    itemTable.applyPurchase(eventFlags,selectedRow,1);

                    } else {
                    failed = true;
                    }
                    } else {
                    blocked = true;
                    }
                } else {
                    notEnoughMoney = true;
                }

                soundOn = false;
                confirming = false;


            } else {
                soundOn = false;
                confirming = false;
            }
            dialogChoice = 0;
            }

        } else if (keyCode == 13) {
            if (!confirming && soundOn) {
            soundOn = false;
            dialogChoice = 0;
            if (confirming) confirming = false;
            }
        }
    }

    public void processPendingEvents() {
        if (GameProgress.closeMenuPending) {
            ScriptScreen.menuOpen = false;
            GameProgress.closeMenuPending = false;
        }
        if (GameProgress.addMonPending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "addmon", "add");
            GameProgress.addMonPending = false;
        }
        if (GameProgress.gut7Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Gut_7", "Gut_7");
            GameProgress.gut7Pending = false;
        }
        if (GameProgress.screenLockPending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "ScreenLock", "ScreenLock");
            GameProgress.screenLockPending = false;
        }
        if (GameProgress.boss0Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Boss0", "Boss0");
            GameProgress.boss0Pending = false;
        }
        if (GameProgress.boss1Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Boss0", "Boss1");
            GameProgress.boss1Pending = false;
        }
        if (GameProgress.gut13Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            GameState.grid.setCell( GameState.playerLayer,
                    GameState.playerSlot, (byte) 0 );
            flow.loader.loadScript(0, "Gut_13", "Gut_13_0");
            GameProgress.gut13Pending = false;
        }
        if (GameProgress.customScriptPending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, GameProgress.customScriptName, GameProgress.customScriptEntry);
            GameProgress.customScriptPending = false;
        }
        if (GameProgress.boss2Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Boss2", "Boss2");
            GameProgress.boss2Pending = false;
        }
        if (GameProgress.boss3Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Boss3", "Boss3");
            GameProgress.boss3Pending = false;
        }
        if (GameProgress.gut4Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Gut_4", "Gut_4");
            GameProgress.gut4Pending = false;
        }
        if (GameProgress.mechanismPending) {
            flow.loader.loadScript(0, "touchmechanism", "mechanism");
            GameProgress.mechanismPending = false;
        }
        if (GameProgress.gut14Pending) {
            ScriptScreen.menuOpen = false;
            ScriptScreen.menuConfirmed = false;
            flow.loader.loadScript(0, "Gut_14", "Gut_14_1");
            GameProgress.gut14Pending = false;
        }
        if (flow.loader.scriptDone) {
            resetAll();
            MidiPlayer.midiResource = "xh/xh5.mid";
            healthValue       = 0;
            musicIndex   = 0;
            GameState.grid.setRow(2, (byte)0);
            GameState.grid.setRow(4, (byte)0);
            GameState.grid.setRow(1, (byte)0);
            flow.setState((byte)2);
            flow.loader.scriptDone = false;
        }
    }

}
