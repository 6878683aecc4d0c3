import app.battle.GameState;
import app.mapdata.SoundUtil;
import app.battle.gfx.Graphics2;
import app.battle.gfx.ImageDrawer;
import app.battle.gfx.Sprite;

public class GameScreen2 {

    static VarItemData uiData;

    static MidiPlayer mapData;

    static short[][] counterIcons;
    short[][] bannerSprites;
    static byte menuPage = 0;
    int[][] frameCoords;
    int originX;
    int originY;
    boolean animating;
    static boolean soundOn = false;
    static int choice = 0;
    int cursorX;
    int cursorY;
    boolean energyFull;
    boolean attackPending;
    boolean defensePending;
    boolean noticePending;
    boolean blocked;
    boolean failed;
    boolean wrongSlot;
    byte animFrame;
    byte iconIndex;
    static byte shortcutFrame = 0;
    static boolean shortcutDialog = false;
    static int[] shortcuts = {-1, -1};
    static byte pointerRow = 0;
    int[] itemIds;
    int scrollIndex;
    byte[] archiveBytes;
    byte equipSlot;
    boolean equipMenuOpen;
    boolean canEquip;
    byte maxEquipIndex;
    int[][] grid;
    int baseX;
    int baseY;
    int baseZ;
    static byte difficulty2 = 0;
    byte inputLock;
    static boolean overlayFlag = false;
    byte offsetX;
    byte offsetY;
    byte[] digitBytes;
    static byte charState = 0;
    static boolean codeSent = false;
    Sprite[] itemIcons;
    Sprite[] digits;


    public void paint(Graphics2 g) {

        int rightX = originX + 148;
        int topY = originY + 43;
        int leftX = originX + 21;
        int bottomY = originY + 150;

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        // draw the item list
        g.setColor(255, 255, 255);
        for (int i = 0; i < GameScreen2.mapData.rows; ++i) {
            for (int j = 0; j < GameScreen2.mapData.columns; ++j) {
                int itemT = GameScreen2.mapData.itemAt(j, i);
                int actualX = originX + 22;
                int actualY = originY + 46 + i * 19;
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                //if selected draw pointer
                if (GameScreen2.mapData.cursorColumn() == j && GameScreen2.mapData.cursorRow() == i) {
                    drawBlinkIcon(g, actualX - 15, actualY + GameScreen2.pointerRow * 19);
                }
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(255, 255, 255);
                if (itemT >= 0) {
                    ImageDrawer.drawText(g, SoundUtil.getText(itemT, 1), actualX, actualY, 0);
                    drawNumber(g, digits, GameScreen2.mapData.quantityOf(itemT), actualX + 91, actualY + 1,
                            3, 7, 20, false);

                    if (GameScreen2.mapData.itemCount() > 0) {
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.drawTile(GameScreen2.uiData.skin.getSheet(), 16,
                                rightX - 4,
                                topY + ScrollMath.scale(scrollIndex, GameScreen2.mapData.listLength() - 1, 82), 0);
                    }
                }
            }
        }

        // load the description of the selected item
        if (TextBox.pool.isEmpty() && GameScreen2.mapData.itemCount() > 0) {
            TextBox.pool.clear();
            TextBox.pool.setText(SoundUtil.getText(GameScreen2.mapData.selectedItem(), 2), 135, 50, true, 0);
        }

        // draw the description box
        if (!TextBox.pool.isEmpty() && GameScreen2.mapData.itemCount() != 0) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            TextBox.pool.draw(g, leftX - 3, bottomY);
        }

        if (GameScreen2.soundOn) {
            int rectX = GameState.screenWidth / 2 - 45;
            int rectY = GameState.canvasHeight / 2 + 50;
            GameScreen2.uiData.skin.drawPanel(g, frameCoords[0][1], null, rectX, rectY);

            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, bannerSprites[15], rectX + 32, rectY + 16, 0);
            ImageDrawer.drawText(g, bannerSprites[16], rectX + 32, rectY + 40, 0);

            cursorX = GameState.screenWidth / 2 - 45 + 20;
            cursorY = GameState.canvasHeight / 2 + 50 + 16 + choice * 24;
            drawBrackets(g, cursorX, cursorY, 50, 0);
        }

        drawFadeDialog(g);

        if (GameScreen2.shortcutDialog) {
            int rectX = GameState.screenWidth / 2 - 75;
            int rectY = GameState.screenHeight / 2 - 45;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameScreen2.uiData.skin.drawPanel(g, frameCoords[GameScreen2.difficulty2][2], null, rectX, rectY);
            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, bannerSprites[17], rectX + 45, rectY + 51, 0);
            drawButtonRow(g, rectX + 29, rectY + 68);

            int frameX = GameState.screenWidth / 2 - 10;
            int frameY = GameState.screenHeight / 2 - 32;

            drawFrame(g, frameX, frameY);
            if (GameScreen2.mapData.selectedItem() < 3) {
                GameState.drawSpriteFrame(g, 86, GameScreen2.shortcutFrame,
                        frameX + 13, frameY + 25, false);
                drawGlyph(g, digits, 7, 20, 18, frameX + offsetX, frameY + offsetY);
            } else {
                GameState.drawSpriteFrame(g, 86, GameScreen2.shortcutFrame,
                        frameX + 13, frameY + 25, false);
                drawGlyph(g, digits, 7, 20, 19, frameX + offsetX, frameY + offsetY);
            }
        }
    }

    public void drawFadeDialog(Graphics2 g) {
        if (energyFull || attackPending || defensePending || noticePending || failed || blocked || wrongSlot) {
            if (animFrame < 20) {
                if (!animating) {
                    animating = true;
                }

                if (energyFull) {
                    iconIndex = 0;
                } else if (attackPending) {
                    iconIndex = 1;
                } else if (defensePending) {
                    iconIndex = 6;
                } else if (noticePending) {
                    iconIndex = 5;
                } else if (failed) {
                    iconIndex = 8;
                } else if (blocked) {
                    iconIndex = 7;
                } else if (wrongSlot) {
                    iconIndex = 9;
                }

                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameScreen2.uiData.skin.drawPanel(g, 25, null,
                        GameState.screenWidth / 2 - 75,
                        GameState.screenHeight / 2 - 25);
                g.setColor(255, 255, 255);
                if (iconIndex == 5) {
                    ImageDrawer.drawText(g, counterIcons[iconIndex],
                            GameState.screenWidth / 2 - 37,
                            GameState.screenHeight / 2 - 10, 0);
                } else if (iconIndex == 9) {
                    ImageDrawer.drawText(g, counterIcons[iconIndex],
                            GameState.screenWidth / 2 - 60,
                            GameState.screenHeight / 2 - 10, 0);
                } else {
                    ImageDrawer.drawText(g, counterIcons[iconIndex],
                            GameState.screenWidth / 2 - 30,
                            GameState.screenHeight / 2 - 10, 0);
                }
                ++animFrame;
            } else {
                animating = false;
                animFrame = 0;
                energyFull = false;
                attackPending = false;
                noticePending = false;
                defensePending = false;
                failed = false;
                blocked = false;
                wrongSlot = false;
            }
        }
    }

    public void drawButtonRow(Graphics2 g, int x, int y) {
        g.setColor(80, 228, 205);
        ImageDrawer.drawText(g, bannerSprites[18], x, y, 0);
        ImageDrawer.drawText(g, bannerSprites[19], x + 70, y, 0);
    }

    public void handleNavigation(int keyCode) {
        if (GameScreen2.mapData.itemCount() > 0 && GameScreen2.mapData.selectedItem() <= 12) {
            switch (keyCode) {
                // previous entry
                case 14:
                case 0:
                    if (inputLock == 0) {
                        if (!GameScreen2.soundOn) {
                            TextBox.pool.clear();
                            if (scrollIndex != 0) {
                                --scrollIndex;
                            }
                            GameScreen2.mapData.moveUp(GameScreen2.mapData.columns);
                        } else if (GameScreen2.choice == 1) {
                            GameScreen2.choice = 0;
                        }
                    }
                    break;
                // next entry
                case 15:
                case 1:
                    if (inputLock == 0) {
                        if (!GameScreen2.soundOn) {
                            TextBox.pool.clear();
                            if (scrollIndex != GameScreen2.mapData.listLength() - 1) {
                                ++scrollIndex;
                            }
                            GameScreen2.mapData.moveDown(GameScreen2.mapData.columns);
                        } else if (GameScreen2.choice == 0) {
                            GameScreen2.choice = 1;
                        }
                    }
                    break;
                // confirm
                case 18:
                case 4:
                case 12:
                    if (!GameScreen2.soundOn) {
                        if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 4 ||
                                SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 5 ||
                                SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 6) {
                            if (GameState.currentScene.getId() != 53) {
                                GameScreen2.soundOn = true;
                                break;
                            }
                            if (!GameScreen2.codeSent) {
                                GameScreen2.codeSent = true;
                                GameScreen2.charState = 41;
                                break;
                            }
                        }
                    } else if (GameScreen2.choice == 0) {
                        if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 4) {
                            if (ShootingScreen.energy != ShootingScreen.energyCap) {
                                ShootingScreen.energy += ShootingScreen.energyCap *
                                        SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 7) / 100;

                                if (ShootingScreen.energy > ShootingScreen.energyCap) {
                                    ShootingScreen.energy = ShootingScreen.energyCap;
                                }

                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                if (GameScreen2.mapData.quantityOf(shortcuts[0]) <= 0) {
                                    GameScreen2.mapData.removeItem(shortcuts[0]);
                                    shortcuts[0] = -1;
                                }

                                GameScreen2.mapData.markDirty(1);
                                scrollIndex = 0;
                                GameScreen2.mapData.selectCategory(1, 5, false);
                            } else {
                                // energy is already full
                                energyFull = true;
                            }
                            //close menu
                            GameScreen2.soundOn = false;
                            GameScreen2.choice = 0;
                        } else if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 5) {
                            if (ShootingScreen.ammo != ShootingScreen.ammoCap) {
                                ShootingScreen.ammo += ShootingScreen.ammoCap *
                                        SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 7) / 100;

                                if (ShootingScreen.ammo > ShootingScreen.ammoCap) {
                                    ShootingScreen.ammo = ShootingScreen.ammoCap;
                                }

                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                if (GameScreen2.mapData.quantityOf(shortcuts[1]) <= 0) {
                                    GameScreen2.mapData.removeItem(shortcuts[1]);
                                    shortcuts[1] = -1;
                                }

                                GameScreen2.mapData.markDirty(1);
                                scrollIndex = 0;
                                GameScreen2.mapData.selectCategory(1, 5, false);
                            } else {
                                //max ammo full
                                attackPending = true;
                            }
                            //close menu
                            GameScreen2.soundOn = false;
                            GameScreen2.choice = 0;
                        } else if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 6) {
                            GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                            ShootingScreen.selectedIndex += SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 7);
                            GameScreen2.soundOn = false;
                            GameScreen2.choice = 0;
                        }
                    } else if (!GameScreen2.shortcutDialog) {
                        if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 4 ||
                                SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 5) {
                            GameScreen2.shortcutDialog = true;
                            GameScreen2.shortcutFrame = (byte) itemIds[GameScreen2.mapData.selectedItem()];
                        }
                    } else {
                        if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 4) {
                            GameScreen2.shortcuts[0] = GameScreen2.mapData.selectedItem();
                            GameScreen2.shortcutDialog = false;
                            GameScreen2.soundOn = false;
                            GameScreen2.choice = 0;
                        } else if (SoundUtil.getValue(GameScreen2.mapData.selectedItem(), 3) == 5) {
                            GameScreen2.shortcuts[1] = GameScreen2.mapData.selectedItem();
                            GameScreen2.shortcutDialog = false;
                            GameScreen2.soundOn = false;
                            GameScreen2.choice = 0;
                        }
                    }
                    break;
                // back
                case 13:
                    if (GameScreen2.shortcutDialog) {
                        GameScreen2.shortcutDialog = false;
                        GameScreen2.choice = 0;
                    } else if (GameScreen2.soundOn) {
                        GameScreen2.soundOn = false;
                    }
                    break;
            }
        }
    }

    public void applyPreset(int level, int flag) {

        if (level == 1) {
            ShootingScreen.tryCount += 50;
            ShootingScreen.extraLevel = 4;
            ShootingScreen.difficulty = 4;
            ShootingScreen.costE += 10;
            ShootingScreen.costF += 20;
            ShootingScreen.level = 4;
            ShootingScreen.variant = 4;
            ShootingScreen.comboMax = 4;
            GameProgress.weaponTier = 5;
        } else if (level == 2) {
            ShootingScreen.costG = 100;
            ShootingScreen.flagY = 0;
            ShootingScreen.flagB = 0;
            ShootingScreen.tryCount = 0;
            ShootingScreen.extraLevel = 0;
            ShootingScreen.difficulty = 0;
            ShootingScreen.costE = 10;
            ShootingScreen.costF = 20;
            ShootingScreen.level = 0;
            ShootingScreen.variant = 0;
            ShootingScreen.comboMax = 0;
            GameProgress.weaponTier = 1;
        }

        if (flag == 1) {
            grid[0][4] = 10;
            grid[0][1] = baseX + grid[0][4] * 40;
            ShootingScreen.energyCap = grid[0][1];
            ShootingScreen.energy = ShootingScreen.energyCap;
            grid[0][2] = grid[0][1] + 40;
            grid[0][3] = grid[0][3] + grid[0][4] * 400;

            grid[1][4] = 10;
            grid[1][1] = baseY + grid[1][4] * 20;
            ShootingScreen.ammoCap = grid[1][1];
            ShootingScreen.ammo = ShootingScreen.ammoCap;
            grid[1][2] = grid[1][1] + 20;
            grid[1][3] = grid[1][3] + grid[1][4] * 200;

            grid[2][4] = 10;
            grid[2][1] = baseZ + grid[2][4] * 5;
            ShootingScreen.ammoCost = grid[2][1];
            grid[2][2] = grid[2][1] + 5;
            grid[2][3] = grid[2][3] + grid[2][4] * 1000;
        } else if (flag == 2) {
            grid[0][1] = 300;
            grid[0][2] = 300 + 40;
            grid[0][3] = 2000;
            grid[0][4] = 0;

            grid[1][1] = 200;
            grid[1][2] = 200 + 20;
            grid[1][3] = 1000;
            grid[1][4] = 0;

            grid[2][1] = 25;
            grid[2][2] = 25 + 5;
            grid[2][3] = 5000;
            grid[2][4] = 0;

            ShootingScreen.energy = 300;
            ShootingScreen.energyCap = 300;
            ShootingScreen.ammo = 200;
            ShootingScreen.ammoCap = 200;
            ShootingScreen.ammoCost = 25;
        }
    }

    public void paintInventory(Graphics2 g) {
        int rightX = originX + 156;
        int topY = originY + 65;
        int leftX = originX + 17;
        int listY = originY + 40;
        int pickX = originX + 21;
        int bottomY = originY + 150;

        // items in the bag
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(255, 255, 255);
        for (int i = 0; i < GameScreen2.mapData.rows; ++i) {
            for (int j = 0; j < GameScreen2.mapData.columns; ++j) {
                int itemT = GameScreen2.mapData.itemAt(j, i);
                int actualX = originX + 13;
                int actualY = originY + 67 + i * 19;

                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                // indicator mark
                if (GameScreen2.mapData.cursorColumn() == j && GameScreen2.mapData.cursorRow() == i) {
                    drawBlinkIcon(g, actualX - 15, actualY);
                }
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(255, 255, 255);
                if (itemT >= 0){
                    if (TextBox.pool.isEmpty() && GameScreen2.mapData.itemCount() > 0) {
                        TextBox.pool.setText(SoundUtil.getText(GameScreen2.mapData.selectedItem(), 2),
                                135, 30, true, 30);
                    }

                    if (GameScreen2.mapData.itemCount() > 0 && SoundUtil.getValue(itemT, 0) == 7)
                        canEquip = true;
                    else
                        canEquip = false;

                    g.drawSprite(itemIcons[SoundUtil.getValue(itemT, 4)], actualX, actualY - 2, 0);
                    // item name
                    ImageDrawer.drawText(g, SoundUtil.getText(itemT, 1), actualX + 17, actualY, 0);
                    if (SoundUtil.getValue(itemT, 3) != 5)
                        drawNumber(g, digits, SoundUtil.getValue(itemT, 3),
                                actualX + 5, actualY + 7,
                                2, 13, 5, false);
                }
            }
        }

        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // scroll bar
        g.drawTile(GameScreen2.uiData.skin.getSheet(), 16,
                rightX - 4,
                topY + ScrollMath.scale(scrollIndex, GameScreen2.mapData.listLength() - 1, 66), 0);

        if (!TextBox.pool.isEmpty() && GameScreen2.mapData.itemCount() != 0) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            TextBox.pool.drawScrolled(g, pickX, bottomY, -1, 0, true);
        }

        // equipped items
        for (int i = 0; i < archiveBytes.length; ++i) {
            if (archiveBytes[i] != -1) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.drawSprite(itemIcons[SoundUtil.getValue(archiveBytes[i], 4)], leftX + i * 20, listY + 1, 0);
                if (SoundUtil.getValue(archiveBytes[i], 3) != 5)
                    drawNumber(g, digits, SoundUtil.getValue(archiveBytes[i], 3), leftX + 5 + i * 20,
                            listY + 10, 2, 13, 5, false);
            }
        }

        if (equipMenuOpen) {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setColor(255, 255, 255);
            // highlight the chosen equipment slot
            g.drawRect(leftX - 1 + equipSlot * 20, listY, 17, 17);
        }

        if (GameScreen2.soundOn) {
            int rectX = GameState.screenWidth / 2 - 75;
            int rectY = GameState.canvasHeight / 2 + 50;
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameScreen2.uiData.skin.drawPanel(g, frameCoords[2][1], null, rectX, rectY);

            g.setColor(80, 228, 205);
            ImageDrawer.drawText(g, bannerSprites[12], rectX + 45, rectY + 13, 0);

            cursorX = GameState.screenWidth / 2 - 60;
            cursorY = GameState.canvasHeight / 2 + 50 + 35;

            drawButtonRow(g, cursorX + 16, rectY + 34);
            drawHudLabels(g, cursorX + 25, cursorY);

            drawBrackets(g, cursorX + choice * 70, cursorY, 50,1);
        }

        drawFadeDialog(g);
    }

    public void handleInventoryKey(int keyCode) {
        switch (keyCode) {
            // previous entry
            case 14:
            case 0:
                if (inputLock == 0 && !soundOn && !equipMenuOpen) {
                    TextBox.pool.clear();
                    if (scrollIndex != 0) {
                        --scrollIndex;
                    }
                    GameScreen2.mapData.moveUp(GameScreen2.mapData.columns);
                }
                break;
            // next entry
            case 15:
            case 1:
                if (inputLock == 0 && !soundOn && !equipMenuOpen) {
                    TextBox.pool.clear();
                    if (scrollIndex != GameScreen2.mapData.listLength() - 1 &&
                            GameScreen2.mapData.listLength() - 1 != -1)
                        ++scrollIndex;
                    GameScreen2.mapData.moveDown(GameScreen2.mapData.columns);
                }
                break;
            case 16:
            case 2:
                if (soundOn && !equipMenuOpen) {
                    if (GameScreen2.choice == 1) {
                        GameScreen2.choice = 0;
                    }
                }
                if (equipMenuOpen) {
                    if (equipSlot != 0)
                        --equipSlot;
                }
                break;
            case 17:
            case 3:
                if (soundOn && !equipMenuOpen) {
                    if (GameScreen2.choice == 0) {
                        GameScreen2.choice = 1;
                    }
                }
                if (equipMenuOpen) {
                    if (equipSlot != maxEquipIndex)
                        ++equipSlot;
                }
                break;
            // confirm
            case 18:
            case 4:
            case 12:
                if (equipMenuOpen) {
                    if (archiveBytes[equipSlot] != -1) {
                        if (equipSlot == 0) {
                            if (GameScreen2.mapData.selectedItem() >= 12 &&
                                    GameScreen2.mapData.selectedItem() < 18) {
                                if (GameScreen2.mapData.selectedItem() == 12)
                                    GameProgress.weaponTier = 1;
                                else
                                    GameProgress.weaponTier = (byte) (GameScreen2.mapData.selectedItem() - 12 + 1);
                                TextBox.pool.clear();
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                scrollIndex = 0;
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 1) {
                            if (GameScreen2.mapData.selectedItem() >= 18 &&
                                    GameScreen2.mapData.selectedItem() < 24) {
                                TextBox.pool.clear();
                                ShootingScreen.comboMax = (byte)(GameScreen2.mapData.selectedItem() - 18);
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                scrollIndex = 0;
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 2) {
                            if (GameScreen2.mapData.selectedItem() >= 24 &&
                                    GameScreen2.mapData.selectedItem() < 30) {
                                TextBox.pool.clear();
                                ShootingScreen.variant = (byte)(GameScreen2.mapData.selectedItem() - 24);
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 3) {
                            if (GameScreen2.mapData.selectedItem() >= 30 &&
                                    GameScreen2.mapData.selectedItem() < 36) {
                                TextBox.pool.clear();
                                ShootingScreen.level = (byte)(GameScreen2.mapData.selectedItem() - 30);
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 4) {
                            if (GameScreen2.mapData.selectedItem() >= 36 &&
                                    GameScreen2.mapData.selectedItem() < 42) {
                                TextBox.pool.clear();
                                ShootingScreen.costE += 2;
                                ShootingScreen.costF += 2;
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 5) {
                            if (GameScreen2.mapData.selectedItem() >= 42 &&
                                    GameScreen2.mapData.selectedItem() < 48) {
                                TextBox.pool.clear();
                                ShootingScreen.ammoRegenOn = true;
                                ShootingScreen.difficulty = (byte)(GameScreen2.mapData.selectedItem() - 42);
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        } else if (equipSlot == 6) {
                            if (GameScreen2.mapData.selectedItem() >= 48 &&
                                    GameScreen2.mapData.selectedItem() < 54) {
                                TextBox.pool.clear();
                                ShootingScreen.tryCount += 50;
                                ShootingScreen.extraLevel = (byte)(GameScreen2.mapData.selectedItem() - 48);
                                archiveBytes[equipSlot] = (byte)GameScreen2.mapData.selectedItem();
                                GameScreen2.mapData.consume(GameScreen2.mapData.selectedItem(), 1);
                                GameScreen2.mapData.selectCategory(1, 4, false);
                                GameScreen2.mapData.markDirty(7);
                                scrollIndex = 0;
                            } else {
                                wrongSlot = true;
                            }
                        }
                    }
                    choice = 0;
                    equipMenuOpen = false;
                    soundOn = false;
                } else if (!soundOn) {

                    if (GameScreen2.mapData.listLength() > 0) {
                        if (canEquip) {
                            soundOn = true;
                            choice = 0;
                        }
                    }

                } else {
                    if (GameScreen2.choice == 0) {
                        equipSlot = 0;
                        equipMenuOpen = true;
                        soundOn = false;
                    } else if (GameScreen2.choice == 1) {
                        soundOn = false;
                        choice = 0;
                    }
                }
                break;
            // back
            case 13:
                if (equipMenuOpen) {
                    equipMenuOpen = false;
                    choice = 0;
                    soundOn = true;
                } else if (shortcutDialog) {
                    if (choice == 1) {
                        shortcutDialog = false;
                        choice = 0;
                    }
                } else {
                    if (soundOn) {
                        soundOn = false;
                    }
                    choice = 0;
                }
                break;
        }
    }

    public void drawHudLabels(Graphics2 g, int x, int y) {
        g.drawTile(GameScreen2.uiData.skin.getSheet(), 47, x - 11, y, 0);
        g.drawTile(GameScreen2.uiData.skin.getSheet(), 48, x - 11 + 70, y, 0);
        g.drawTile(GameScreen2.uiData.skin.getSheet(), 43, x - 11 + 70 + 14, y, 0);
    }

    public void drawCorners(Graphics2 g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // soft key labels; the option swaps their sides
        if (GameState.optionBit1) {
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 21, 0, GameState.screenHeight - 14, 0);
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 22, 14, GameState.screenHeight - 14, 0);
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 23, GameState.screenWidth - 25, GameState.screenHeight - 14, 0);
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 24, GameState.screenWidth - 14, GameState.screenHeight - 14, 0);
        }
        else {
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 23, 0, GameState.screenHeight - 14, 0);
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 24, 14, GameState.screenHeight - 14, 0);
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 21, GameState.screenWidth - 25, GameState.screenHeight - 14, 0);
            g.drawTile(GameScreen2.uiData.skin.getSheet(), 22, GameState.screenWidth - 14, GameState.screenHeight - 14, 0);
        }
    }
}
