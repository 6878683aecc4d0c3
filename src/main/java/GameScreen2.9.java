import app.battle.GameState;
import app.battle.gfx.Graphics2;
import app.battle.gfx.Sprite;

// Battle screen: unit statistics, screen transitions, number and blink drawing helpers,
// and the spawn queues.
public class GameScreen2 {

    static GameFlow game;
    static int[][] cachedScoresA;
    static int[][] cachedScoresB;
    static int frameCount;
    private byte frameTimer;
    static int[][] cachedScoresC;
    static int missileIndex;
    static int particleIndex;
    Sprite[] digits;
    static Sprite[] frameSprites;
    static int[][] rankTable = new int[62][60];
    static Sprite arrowImage;
    static short unit54Range;
    static int unit120Attack;
    byte difficulty;
    byte[][] levelTable;
    static byte unit54Level;
    static byte attackLevel;
    static byte unit52Level;
    static byte unit102Level;
    static byte unit95Level;
    static byte unit120Level;
    static byte costLevel;
    byte chapter;
    static boolean fadingOut;
    static boolean currentMusic;
    static int fadeStep;
    boolean introDone;
    boolean introLeaving;
    int introScroll;
    byte introPause;
    byte bracketPhase;
    byte blinkPhase;
    static int missileRange;
    static int particleRange;

    public void setUnitStats(int number) {
        if (GameState.currentScene.getSceneNumber() < 12) {
            this.chapter = 1;
        } else if (GameState.currentScene.getSceneNumber() > 11 && GameState.currentScene.getSceneNumber() < 23) {
            this.chapter = 2;
        } else if (GameState.currentScene.getSceneNumber() > 22 && GameState.currentScene.getSceneNumber() < 30) {
            this.chapter = 3;
        } else if (GameState.currentScene.getSceneNumber() > 29 && GameState.currentScene.getSceneNumber() < 58) {
            this.chapter = 4;
        }
        if (GameState.currentScene.getSceneNumber() == 48) {
            if (this.difficulty == 0) {
                unit54Level = 3;
                attackLevel = 3;
                unit52Level = 3;
                unit102Level = 3;
                unit95Level = 3;
                unit120Level = 3;
                costLevel = 3;
            } else if (this.difficulty == 1) {
                unit54Level = 9;
                attackLevel = 9;
                unit52Level = 9;
                unit102Level = 9;
                unit95Level = 9;
                unit120Level = 9;
                costLevel = 9;
            } else if (this.difficulty == 2) {
                unit54Level = 13;
                attackLevel = 13;
                unit52Level = 13;
                unit102Level = 13;
                unit95Level = 13;
                unit120Level = 13;
                costLevel = 13;
            }
        } else if (GameState.currentScene.getSceneNumber() == 50) {
            if (this.difficulty == 0) {
                unit54Level = 3;
                attackLevel = 5;
                unit52Level = 5;
                unit102Level = 5;
                unit95Level = 5;
                unit120Level = 5;
                costLevel = 5;
            } else if (this.difficulty == 1) {
                unit54Level = 10;
                attackLevel = 10;
                unit52Level = 10;
                unit102Level = 10;
                unit95Level = 10;
                unit120Level = 10;
                costLevel = 10;
            } else if (this.difficulty == 2) {
                unit54Level = 14;
                attackLevel = 14;
                unit52Level = 14;
                unit102Level = 14;
                unit95Level = 14;
                unit120Level = 14;
                costLevel = 14;
            }
        } else if (GameState.currentScene.getSceneNumber() == 51) {
            if (this.difficulty == 0) {
                unit54Level = 4;
                attackLevel = 7;
                unit52Level = 7;
                unit102Level = 7;
                unit95Level = 7;
                unit120Level = 7;
                costLevel = 7;
            } else if (this.difficulty == 1) {
                unit54Level = 11;
                attackLevel = 11;
                unit52Level = 11;
                unit102Level = 11;
                unit95Level = 11;
                unit120Level = 11;
                costLevel = 11;
            } else if (this.difficulty == 2) {
                unit54Level = 15;
                attackLevel = 15;
                unit52Level = 15;
                unit102Level = 15;
                unit95Level = 15;
                unit120Level = 15;
                costLevel = 15;
            }
        } else if (GameState.currentScene.getSceneNumber() == 53) {
            if (this.difficulty == 0) {
                unit54Level = 5;
                attackLevel = 9;
                unit52Level = 9;
                unit102Level = 9;
                unit95Level = 9;
                unit120Level = 9;
                costLevel = 9;
            } else if (this.difficulty == 1) {
                unit54Level = 12;
                attackLevel = 12;
                unit52Level = 12;
                unit102Level = 12;
                unit95Level = 12;
                unit120Level = 12;
                costLevel = 12;
            } else if (this.difficulty == 2) {
                unit54Level = 16;
                attackLevel = 16;
                unit52Level = 16;
                unit102Level = 16;
                unit95Level = 16;
                unit120Level = 16;
                costLevel = 16;
            }
        }
        unit54Level = this.levelTable[GameState.currentScene.getSceneNumber()][1];
        attackLevel = this.levelTable[GameState.currentScene.getSceneNumber()][2];
        unit52Level = this.levelTable[GameState.currentScene.getSceneNumber()][3];
        unit102Level = this.levelTable[GameState.currentScene.getSceneNumber()][4];
        unit95Level = this.levelTable[GameState.currentScene.getSceneNumber()][5];
        costLevel = this.levelTable[GameState.currentScene.getSceneNumber()][6];
        if (GameState.currentScene.getSceneNumber() == 1 && GameState.grid.getCell(1, number) == 49 && GameState.grid.hasFlag(1, number)) {
            GameState.grid.setFlag(1, number, false);
            GameState.grid.setOffset(1, number, -132, 128);
        }
        rankTable[number][0] = 0;
        if (GameState.grid.getCell(1, number) == 53) {
            rankTable[number][1] = 500;
            rankTable[number][2] = 0;
            rankTable[number][3] = 0;
            rankTable[number][5] = 500;
            rankTable[number][54] = 400;
        } else if (GameState.grid.getCell(1, number) == 54) {
            rankTable[number][1] = 1200 + unit54Level * 200;
            rankTable[number][2] = 30 + unit54Level * 2;
            rankTable[number][3] = 0;
            rankTable[number][5] = 1200 + unit54Level * 200;
            rankTable[number][54] = 300 + unit54Level * 10;
            unit54Range = (short) rankTable[number][54];
        } else if (GameState.grid.getCell(1, number) == 27) {
            rankTable[number][1] = 100;
            rankTable[number][2] = 0;
            rankTable[number][3] = 0;
            rankTable[number][5] = 100;
            rankTable[number][6] = GameState.grid.getCellValue(1, number);
            rankTable[number][7] = GameState.grid.getCellAux(1, number);
        } else if (GameState.grid.getCell(1, number) == 61) {
            rankTable[number][1] = 500;
            rankTable[number][2] = 0;
            rankTable[number][3] = 0;
            rankTable[number][5] = 500;
        } else if (GameState.grid.getCell(1, number) == 84 || GameState.grid.getCell(1, number) == 87) {
            rankTable[number][1] = 1;
            rankTable[number][2] = 0;
            rankTable[number][3] = 0;
            rankTable[number][5] = 1;
        } else if (GameState.grid.getCell(1, number) == 82) {
            rankTable[number][1] = 1000;
            rankTable[number][2] = 1500;
            rankTable[number][3] = 50;
            rankTable[number][5] = 1000;
            rankTable[number][11] = 1500;
            if (GameState.currentScene.getSceneNumber() != 9) {
            	BattleState.redrawNeeded = true;
            }
        } else if (GameState.grid.getCell(1, number) == 119) {
        	BattleState.redrawNeeded = true;
        } else if (GameState.grid.getCell(1, number) == 115) {
            rankTable[number][1] = 1000;
            rankTable[number][2] = 1500;
            rankTable[number][3] = 50;
            rankTable[number][5] = 1000;
            rankTable[number][11] = 1500;
            BattleState.redrawNeeded = true;
        } else if (GameState.grid.getCell(1, number) == 126) {
            rankTable[number][1] = 100;
            rankTable[number][2] = 150;
            rankTable[number][3] = 50;
            rankTable[number][5] = 100;
            rankTable[number][11] = 1500;
            BattleState.redrawNeeded = true;
        } else if (GameState.grid.getCell(1, number) == 92) {
            rankTable[number][2] = 0;
        } else if (GameState.grid.getCell(1, number) == 97) {
            rankTable[number][1] = 1;
            rankTable[number][5] = 1;
        } else if (GameState.grid.getCell(1, number) == 18) {
            if (GameState.currentScene.getSceneNumber() == 0) {
                rankTable[number][1] = 133;
                rankTable[number][2] = 0;
                rankTable[number][3] = 0;
                rankTable[number][5] = 133;
            } else {
                rankTable[number][1] = 1000 + attackLevel * 100;
                rankTable[number][2] = 10 + attackLevel * 2;
                rankTable[number][3] = 0;
                rankTable[number][5] = 1000 + attackLevel * 100;
                rankTable[number][54] = 100 + attackLevel * 5;
            }
        } else if (GameState.grid.getCell(1, number) == 52) {
            if (GameState.currentScene.getSceneNumber() == 0) {
                rankTable[number][1] = 100;
                rankTable[number][2] = 0;
                rankTable[number][3] = 0;
                rankTable[number][5] = 100;
            } else {
                rankTable[number][1] = 800 + unit52Level * 100;
                rankTable[number][2] = 10 + unit52Level * 2;
                rankTable[number][3] = 0;
                rankTable[number][5] = 800 + unit52Level * 100;
                rankTable[number][54] = 125 + unit52Level * 5;
            }
        } else if (GameState.grid.getCell(1, number) == 102) {
            rankTable[number][54] = 250 + unit102Level * 5;
        } else if (GameState.grid.getCell(1, number) == 95) {
            rankTable[number][1] = 650 + unit95Level * 100;
            rankTable[number][2] = 20 + unit95Level * 2;
            rankTable[number][3] = 0;
            rankTable[number][5] = 650 + unit95Level * 100;
            rankTable[number][54] = 160 + unit95Level * 5;
        } else if (GameState.grid.getCell(1, number) == 120) {
            rankTable[number][1] = 600 + unit120Level * 100;
            rankTable[number][2] = 15 + unit120Level * 2;
            unit120Attack = 15 + unit120Level * 2;
            rankTable[number][3] = 0;
            rankTable[number][5] = 600 + unit120Level * 100;
            rankTable[number][54] = 175 + unit120Level * 5;
        } else if (GameState.grid.getCell(1, number) == 64) {
            rankTable[number][21] = 0;
            rankTable[number][20] = 0;
        }
        rankTable[number][30] = 0;
        rankTable[number][31] = 0;
        rankTable[number][32] = 0;
        rankTable[number][26] = -1;
        rankTable[number][6] = GameState.grid.getCellValue(1, number);
        rankTable[number][7] = GameState.grid.getCellAux(1, number);
        if (GameState.grid.getCell(1, number) == 126) {
            BattleState.pieceGroup = (byte) (rankTable[number][6] / 16);
        }
        rankTable[number][21] = 0;
        rankTable[number][10] = 0;
        rankTable[number][15] = 0;
        rankTable[number][16] = 0;
        rankTable[number][4] = 0;
        rankTable[number][50] = 0;
        rankTable[number][58] = 0;
        rankTable[number][59] = 0;
        if (ScriptScreen.exitRequested) {
            ScriptScreen.exitRequested = false;
        }
    }

    public void drawFadeIn(Graphics2 g) {
        if (!GameScreen2.currentMusic || ScriptScreen.bannerOpen) {
            return;
        }
        int fadeBarHeight = 20;
        int fadeBarCount = GameState.screenHeight / fadeBarHeight + 2;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setAlpha(0);
        for (int i = 0; i < fadeBarCount; ++i) {
            g.fillStripe(0, i * fadeBarHeight, GameState.screenWidth, fadeBarHeight - (GameScreen2.fadeStep - i) * 2);
        }
        if (GameScreen2.fadeStep < fadeBarHeight) {
            ++GameScreen2.fadeStep;
        } else {
            GameScreen2.fadeStep = 0;
            GameScreen2.currentMusic = false;
        }
    }

    public void drawFadeOut(Graphics2 g) {
        if (!GameScreen2.fadingOut) {
            return;
        }
        int fadeBarHeight = 20;
        int fadeBarCount = GameState.screenHeight / fadeBarHeight + 2;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setAlpha(0);
        for (int i = 0; i < fadeBarCount; ++i) {
            g.fillStripe(0, i * fadeBarHeight - (GameScreen2.fadeStep - i) * 2, GameState.screenWidth, (GameScreen2.fadeStep - i) * 2);
        }
        if (GameScreen2.fadeStep < fadeBarHeight) {
            ++GameScreen2.fadeStep;
        } else {
            game.onShow();
            GameScreen2.fadeStep = 0;
            GameScreen2.fadingOut = false;
        }
    }

    public void init() {
    }

    public boolean updateIntro(Graphics2 g) {
        if (this.introDone) {
            return true;
        }
        final int sceneBarHeight = 40;
        final int sceneBarY = 50 + sceneBarHeight;
        final int scrollStartX = GameState.screenWidth + 7;
        byte imageIndex = 0;
        byte sceneNumber = 0;
        final int scrollSpeed = 10;
        int scrollOffset = 0;
        final int scrollEndX = sceneBarHeight + 230;
        if (GameState.currentScene.getSceneNumber() < 12) {
            imageIndex = 1;
            sceneNumber = GameState.currentScene.getSceneNumber();
        } else if (GameState.currentScene.getSceneNumber() > 11 && GameState.currentScene.getSceneNumber() < 23) {
            imageIndex = 2;
            sceneNumber = (byte) (GameState.currentScene.getSceneNumber() - 11);
        } else if (GameState.currentScene.getSceneNumber() > 22 && GameState.currentScene.getSceneNumber() < 30) {
            imageIndex = 3;
            sceneNumber = (byte) (GameState.currentScene.getSceneNumber() - 22);
        } else if (GameState.currentScene.getSceneNumber() > 29 && GameState.currentScene.getSceneNumber() < 45) {
            imageIndex = 4;
            sceneNumber = (byte) (GameState.currentScene.getSceneNumber() - 29);
        }
        scrollOffset = (byte) (this.digits[7].getWidth() / 20 + 10);
        
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        
        g.setColor(107, 107, 107);
        
        MidiPlayer.drawRegion(g, 0, sceneBarY, GameState.screenWidth, sceneBarHeight, 150);
        
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        
        this.drawSpriteOffset(g, scrollStartX - this.introScroll, sceneBarY + 20, imageIndex);
        this.drawSpriteOffset(g, scrollStartX + scrollOffset - this.introScroll, sceneBarY + 20, (byte) 11);
        drawNumber(g, this.digits, sceneNumber, scrollStartX + 15 + scrollOffset - this.introScroll, sceneBarY + 20, 2, 7, 20, false);
        if (this.introLeaving) {
            if (this.introScroll >= scrollEndX) {
                this.introDone = true;
                this.introLeaving = false;
                this.introScroll = 0;
                return true;
            }
            this.introScroll += scrollSpeed;
        } else if (this.introScroll < GameState.screenWidth / 2 + 23) {
            this.introScroll += scrollSpeed;
        } else if (this.introPause++ > 30) {
            this.introPause = 0;
            this.introLeaving = true;
        }
        return false;
    }

    public void drawSpriteOffset(Graphics2 g, int x, int y, byte frame) {
        g.setClip(x, y, this.digits[7].getWidth() / 20, this.digits[7].getHeight());
        g.drawSprite(this.digits[7], x - this.digits[7].getWidth() / 20 * frame, y, 0);
    }

    public static void drawNumber(Graphics2 g, Sprite[] digits, int number, int x, int y, int maxDigits, int idx, int space, boolean fromRight) {
        int multiplier = 1;
        byte digit = 0;
        for (int i = 0; i < maxDigits; ++i) {
            if (number >= multiplier) {
                digit = (byte) (number / multiplier % 10);
            }
            if (fromRight) {
                g.setClip(x + (maxDigits - 1 - i) * digits[idx].getWidth() / space, y, digits[idx].getWidth() / space, digits[idx].getHeight());
                g.drawSprite(digits[idx], x + (maxDigits - 1 - i) * digits[idx].getWidth() / space - digits[idx].getWidth() / space * digit, y, 0);
            } else if (multiplier <= number || number == 0 && i == 0) {
                if (space == 11) {
                    g.setClip(x + (maxDigits - 1 - i) * digits[idx].getWidth() / space - i, y, digits[idx].getWidth() / space, digits[idx].getHeight());
                    g.drawSprite(digits[idx], x + (maxDigits - 1 - i) * digits[idx].getWidth() / space - digits[idx].getWidth() / space * digit - i, y, 0);
                } else {
                    g.setClip(x + (maxDigits - 1 - i) * digits[idx].getWidth() / space, y, digits[idx].getWidth() / space, digits[idx].getHeight());
                    g.drawSprite(digits[idx], x + (maxDigits - 1 - i) * digits[idx].getWidth() / space - digits[idx].getWidth() / space * digit, y, 0);
                }
            }
            multiplier *= 10;
            digit = 0;
        }
    }

    public void drawBlinkIcon(Graphics2 g, int x, int y) {
        if (this.blinkPhase < 2) {
            ++this.blinkPhase;
        } else {
            this.blinkPhase = 0;
        }
        g.drawSprite(arrowImage, x - this.blinkPhase, y, 0);
        g.drawSpriteLayer(arrowImage, x - this.blinkPhase, y + arrowImage.getHeight(), 0, 1);
    }

    public void drawBrackets(Graphics2 g, int y, int x2, int parm, int dir) {
        if (this.bracketPhase < 2) {
            ++this.bracketPhase;
        } else {
            this.bracketPhase = 0;
        }
        if (dir == 0) {
            g.drawSprite(game.uiData.getSpriteId(), 10, y + this.bracketPhase, x2, 0, 2);
            g.drawSprite(game.uiData.getSpriteId(), 10, y - 4 + parm - this.bracketPhase, x2, 0);
        } else {
            g.drawSprite(game.uiData.getSpriteId(), 10, y + this.bracketPhase, x2, 0);
            g.drawSprite(game.uiData.getSpriteId(), 10, y + parm - this.bracketPhase, x2, 0, 2);
        }
    }

    public void drawFrame(Graphics2 g, int x, int y) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawSprite(frameSprites[2], x, y, 0);
        g.drawSpriteLayer(frameSprites[2], x, y + frameSprites[2].getHeight(), 0, 1);
        g.drawSpriteLayer(frameSprites[2], x + frameSprites[2].getWidth(), y, 0, 2);
        g.drawSpriteLayer(frameSprites[2], x + frameSprites[2].getWidth(), y + frameSprites[2].getHeight(), 0, 3);
    }

    public static void queueMissile(int startX, int startY, int type, int unitId, int range) {
        cachedScoresA[GameScreen2.missileIndex][0] = startX;
        cachedScoresA[GameScreen2.missileIndex][1] = startY;
        cachedScoresA[GameScreen2.missileIndex][2] = type;
        cachedScoresA[GameScreen2.missileIndex][3] = 0;
        cachedScoresA[GameScreen2.missileIndex][4] = 0;
        cachedScoresA[GameScreen2.missileIndex][5] = 0;
        cachedScoresA[GameScreen2.missileIndex][6] = unitId;
        GameScreen2.missileRange = range;
        GameScreen2.missileIndex = ++GameScreen2.missileIndex > cachedScoresA.length - 1 ? 0 : GameScreen2.missileIndex;
    }

    public static void queueExplosion(int x, int y, int spriteId) {
        cachedScoresB[GameScreen2.frameCount][0] = x;
        cachedScoresB[GameScreen2.frameCount][1] = y;
        cachedScoresB[GameScreen2.frameCount][2] = spriteId;
        cachedScoresB[GameScreen2.frameCount][3] = 1;
        cachedScoresB[GameScreen2.frameCount][4] = 0;
        cachedScoresB[GameScreen2.frameCount][5] = 0;
        cachedScoresB[GameScreen2.frameCount][6] = 0;
        cachedScoresB[GameScreen2.frameCount][7] = 0;
        cachedScoresB[GameScreen2.frameCount][8] = 0;
        cachedScoresB[GameScreen2.frameCount][9] = 0;
        GameScreen2.frameCount = ++GameScreen2.frameCount > cachedScoresB.length - 1 ? 0 : GameScreen2.frameCount;
    }

    public void paint2(Graphics2 g) {
    }

    public static void queueParticle(int startX, int startY, int type, int unitId, int range) {
        cachedScoresC[GameScreen2.particleIndex][0] = startX;
        cachedScoresC[GameScreen2.particleIndex][1] = startY;
        cachedScoresC[GameScreen2.particleIndex][2] = type;
        cachedScoresC[GameScreen2.particleIndex][3] = 0;
        cachedScoresC[GameScreen2.particleIndex][4] = 0;
        cachedScoresC[GameScreen2.particleIndex][5] = 0;
        cachedScoresC[GameScreen2.particleIndex][6] = unitId;
        GameScreen2.particleRange = range;
        GameScreen2.particleIndex = ++GameScreen2.particleIndex > cachedScoresC.length - 1 ? 0 : GameScreen2.particleIndex;
    }
    static {
        GameScreen2.missileIndex = 0;
        GameScreen2.particleIndex = 0;
        GameScreen2.unit54Range = 0;
        GameScreen2.unit120Attack = 0;
        GameScreen2.unit54Level = 10;
        GameScreen2.attackLevel = 10;
        GameScreen2.unit52Level = 10;
        GameScreen2.unit102Level = 0;
        GameScreen2.unit95Level = 0;
        GameScreen2.unit120Level = 0;
        GameScreen2.costLevel = 0;
        GameScreen2.missileRange = 0;
        GameScreen2.particleRange = 0;
    }
}
