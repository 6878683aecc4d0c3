/*
 * Runs the startup logo sequence and the exit dialogs. paint dispatches on state: state 0 shows
 * the game logo with an optional star rating, state 1 a splash screen, state 2 a frame animation
 * driven by spriteTable, and tick counts paint calls and is reset on each state change. When
 * canSkip is set, state 0 waits for handleKey, whose choice starts or stops the MIDI player
 * through setMusicPlaying and moves on to state 1. The static dialog methods and their key
 * handlers share the static screen size, softKeysSwapped, backImage and exitPhase, which the
 * constructor and release also touch. release drops all images and closes the player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class ShowLogo {

    /**
     * Holds /logo/0.png to /logo/11.png; index 0 is the centred backdrop for states 1 and 2, and
     * the other indices are the stars, labels and soft-key images.
     */
    Image[] logoImages;
    Image gameLogo;
    Image cpLogo;
    Image spLogo;
    static int screenWidth;
    static int screenHeight;
    /**
     * Number of filled stars out of five; -1 hides the star row and centres image 3 alone.
     */
    byte starCount;
    /**
     * 0 intro, 1 splash, 2 animation, as dispatched by paint.
     */
    byte state = 0;
    int tick = 0;
    byte frameIndex = 0;
    /**
     * Counts drawAnimation calls so the frame advances on every second paint only.
     */
    int drawCounter = 0;
    static boolean softKeysSwapped = true;
    /**
     * Set once the skip prompt has been drawn; handleKey ignores keys until then.
     */
    boolean ready = false;
    boolean animDone = false;
    boolean canSkip = false;
    Player player = null;
    static Image backImage;
    /**
     * One row per animation frame, each entry {image id, x, y} with x and y relative to the
     * backdrop's top-left corner; frame 0 matches what drawSplash draws.
     */
    int[][][] spriteTable = new int[][][]{
        {{3, 14, 81}, {4, 66, 87}}, 
        {{3, 14, 91}, {4, 66, 97}}, 
        {{-1}}, 
        {{5, 64, 68}}, 
        {{-1}}, 
        {{5, 64, 68}, {6, 114, 73}}, 
        {{6, 10, 73}, {7, 114, 73}}, 
        {{7, 10, 73}, {6, 114, 73}, {5, 64, 68}}, 
        {{6, 10, 73}, {7, 114, 73}}, 
        {{3, 64, 95}, {5, 115, 70}}, 
        {{3, 64, 81}, {5, 12, 70}}, 
        {{3, 64, 81}, {5, 115, 70}}, 
        {{3, 64, 81}, {30, 12, 90}}, 
        {{3, 64, 81}, {30, 12, 81}, {5, 115, 70}}, 
        {{3, 64, 81}, {30, 12, 81}, {31, 115, 90}}, 
        {{3, 64, 81}, {30, 12, 81}, {31, 115, 81}}
    };
    /**
     * Shared by drawExitDialog and handleExitKey: 0 shows the quit question, 1 the portal prompt.
     */
    static int exitPhase = 0;

    /**
     * The screen size and key layout are stored statically, so the static dialog methods use the
     * values of the latest instance.
     */
    public ShowLogo(int width, int height, int star, boolean swapped, boolean skippable) {
        screenWidth = width;
        screenHeight = height;
        starCount = (byte) star;
        softKeysSwapped = swapped;
        canSkip = skippable;
        logoImages = new Image[12];
        try {
            // All loads share one catch, so a failing image leaves it and every later image null.
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = Image.createImage(new StringBuffer().append("/logo/").append(i).append(".png").toString());
            }
            gameLogo = Image.createImage("/logo/GameLogo.png");

            spLogo = Image.createImage("/logo/SPLogo.png");
            cpLogo = Image.createImage("/logo/CPLogo.png");
            backImage = Image.createImage("/logo/back.png");

        } catch (Exception ex) {
            System.out.println("ShowLogo Load Image Error");
        }
        try {
            // The player is realized and set to half volume here but only starts in
            // setMusicPlaying.
            player = Manager.createPlayer("".getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            player.realize();
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(50);


        } catch (Exception ex) {
            System.out.println("ShowLogo Load mid Error");
        }
    }

    public void release() {
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = null;
            }
            logoImages = null;
        }
        gameLogo = null;
        cpLogo = null;
        spLogo = null;
        spriteTable = null;


        // backImage is static, so the dialogs reload it lazily after release.
        backImage = null;
        if (player != null) {
            try {
                // stop may throw MediaException; it is caught so close still runs.
                player.stop();
            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            }
            player.close();
            player = null;
        }
        System.out.println("Destory");
    }

    public void paint(Graphics g) {
        switch (state) {
            case 0:
                drawIntro(g);
                break;

            case 1:
                drawSplash(g);
                break;

            case 2:
                drawAnimation(g);
                break;
        }
        // tick grows on every paint, and each state change resets it to 0, so the 15-tick waits
        // count from the switch.
        tick++;
    }

    private void drawIntro(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The block is the logo plus a 10-pixel gap plus image 3; subtracting half the logo again
        // shifts it upward. With a 320-high screen, a 100-high logo and image 3 20 high, y = (320
        // - 130 - 50) / 2 = 70.
        int height = gameLogo.getHeight() + 10 + logoImages[3].getHeight();
        int y = (screenHeight - height - gameLogo.getHeight() / 2) / 2;
        g.drawImage(gameLogo, screenWidth / 2, y, 17);
        // Row width is image 3, a 3-pixel gap and five star images with 1-pixel gaps, so the row
        // can be centred as one unit.
        int w = logoImages[3].getWidth() + 3 + logoImages[1].getWidth() * 5 + 5;
        int x = (screenWidth - w) / 2;
        if (starCount != -1) {
            for (int j = 0; j < 5; j++) {
                // Stars below starCount use image 2, the rest image 1; with starCount 3 that gives
                // three of image 2 then two of image 1.
                if (j < starCount) {
                    g.drawImage(logoImages[2], x + logoImages[3].getWidth() + 3 + j * logoImages[1].getWidth() + j, y + gameLogo.getHeight() + 20, 0);
                } else {
                    g.drawImage(logoImages[1], x + logoImages[3].getWidth() + 3 + j * logoImages[1].getWidth() + j, y + gameLogo.getHeight() + 20, 0);
                }
            }
            g.drawImage(logoImages[3], x, y + gameLogo.getHeight() + 10, 0);
        } else {
            g.drawImage(logoImages[3], screenWidth / 2, y + gameLogo.getHeight() + 10, 17);
        }
        // After 15 ticks a skippable intro shows the prompt and waits for a key; otherwise it
        // moves to the splash by itself.
        if (tick > 15) {
            if (canSkip) {


                ready = true;
                g.drawImage(logoImages[8], screenWidth / 2, (screenHeight - logoImages[10].getHeight() - 5 - logoImages[9].getHeight()) - logoImages[8].getHeight(), 17);
                // width / tile + 1 tiles cover the whole width even when it is not a multiple of
                // the tile width.
                for (int i = 0; i < screenWidth / logoImages[9].getWidth() + 1; i++) {
                    g.drawImage(logoImages[9], i * logoImages[9].getWidth(), (screenHeight - logoImages[10].getHeight() - 4) - logoImages[9].getHeight(), 0);
                }
                // Images 10 and 11 trade corners with the soft-key layout so each label sits over
                // the key that triggers it in handleKey.
                if (softKeysSwapped) {
                    g.drawImage(logoImages[10], 2, screenHeight - logoImages[10].getHeight() - 2, 0);
                    g.drawImage(logoImages[11], screenWidth - logoImages[11].getWidth() - 2, screenHeight - logoImages[11].getHeight() - 2, 0);
                } else {
                    g.drawImage(logoImages[11], 2, screenHeight - logoImages[11].getHeight() - 2, 0);
                    g.drawImage(logoImages[10], screenWidth - logoImages[10].getWidth() - 2, screenHeight - logoImages[10].getHeight() - 2, 0);
                }
            } else {
                state = 1;
                tick = 0;
            }
        }
    }

    private void drawSplash(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int x = (screenWidth - logoImages[0].getWidth()) / 2;
        int y = (screenHeight - logoImages[0].getHeight()) / 2;
        g.drawImage(logoImages[0], x, y, 0);
        g.drawImage(logoImages[3], x + 14, y + 81, 0);
        g.drawImage(logoImages[4], x + logoImages[3].getWidth() + 14 + 4, y + 87, 0);
        // After 15 ticks the splash gives way to the animation.
        if (tick > 15) {
            state = 2;
            tick = 0;
        }
    }

    private void drawAnimation(Graphics g) {

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int x = (screenWidth - logoImages[0].getWidth()) / 2;
        int y = (screenHeight - logoImages[0].getHeight()) / 2;
        g.drawImage(logoImages[0], x, y, 0);
        // sprite ids 30 and 31 stand for the CP and SP logos, -1 for an empty frame
        for (int k = 0; k < spriteTable[frameIndex].length; k++) {
            if (spriteTable[frameIndex][k][0] == -1) {
                continue;
            }
            if (spriteTable[frameIndex][k][0] == 30) {
                g.drawImage(cpLogo, x + spriteTable[frameIndex][k][1], y + spriteTable[frameIndex][k][2], 0);
                continue;
            }
            if (spriteTable[frameIndex][k][0] == 31) {
                g.drawImage(spLogo, x + spriteTable[frameIndex][k][1], y + spriteTable[frameIndex][k][2], 0);
            } else {
                g.drawImage(logoImages[spriteTable[frameIndex][k][0]], x + spriteTable[frameIndex][k][1], y + spriteTable[frameIndex][k][2], 0);
            }
        }
        drawCounter++;
        if (drawCounter % 2 == 0) {
            // The index is clamped at the last row (15), so the final frame keeps being drawn
            // after the animation ends.
            frameIndex = ++frameIndex > spriteTable.length - 1 ? (byte) (spriteTable.length - 1) : frameIndex;
            // Since the index has passed the sprite count of the current row well before the end,
            // animDone in practice waits for tick to exceed 60.
            if (frameIndex > spriteTable[frameIndex].length - 1 && tick > 60) {
                animDone = true;
            }
        }
    }

    public void setMusicPlaying(boolean play) {
        // Acts only during the intro, so repeated keys cannot restart or stop the music once the
        // sequence has moved on; either choice leaves state 0.
        if (state == 0) {
            state = 1;
            tick = 0;
            try {
                if (play) {
                    player.start();
                } else {
                    player.stop();
                }

            } catch (MediaException mediaexception) {
                mediaexception.printStackTrace();
            }
        }
    }

    /**
     * Anchor 3 centres backImage on both axes; the three prompt lines sit 25 pixels apart around
     * the centre, and the two soft-key labels follow softKeysSwapped.
     */
    public static void drawVisitExit(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

            // Loaded lazily because release and the key handlers set backImage to null.
            if (backImage == null) {
                try {
                    backImage = Image.createImage("/logo/back.png");


                } catch (Exception ex) {
                    System.out.println("DrawExit Load Image Error");
                }
            }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(backImage, screenWidth / 2, screenHeight / 2, 3);
        g.setColor(16777215);
        g.drawString("你确定要访问", screenWidth / 2, screenHeight / 2 - 25, Graphics.HCENTER | Graphics.TOP);
        g.drawString("游戏频道并退", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("出游戏吗？", screenWidth / 2, screenHeight / 2 + 25, Graphics.HCENTER | Graphics.TOP);
        if (softKeysSwapped) {
            g.drawString("确认", 2, screenHeight - 25, 0);
            g.drawString("返回", (screenWidth - 2) - g.getFont().stringWidth("退出"), screenHeight - 25, 0);
        } else {
            g.drawString("返回", 2, screenHeight - 25, 0);
            g.drawString("确认", (screenWidth - 2) - g.getFont().stringWidth("确认"), screenHeight - 25, 0);
        }
    }

    public static void drawExitDialog(Graphics g) {
        // Phase 0 draws the quit question with the highlighted choice in red; phase 1 draws the
        // portal prompt over backImage.
        if (exitPhase == 0) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(16777215);
            g.drawString("确认退出", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            if (!softKeysSwapped) {
                g.setColor(16711680);
                g.drawString("是", 2, screenHeight - 25, 0);
                g.setColor(16777215);
                g.drawString("否", (screenWidth - 2) - g.getFont().stringWidth("否"), screenHeight - 25, 0);
            } else {
                g.setColor(16777215);
                g.drawString("否", 2, screenHeight - 25, 0);
                g.setColor(16711680);
                g.drawString("是", (screenWidth - 2) - g.getFont().stringWidth("否"), screenHeight - 25, 0);
            }
        } else {


                if (backImage == null) {
                    try {
                        backImage = Image.createImage("/logo/back.png");


                    } catch (Exception ex) {
                        System.out.println("DrawExit Load Image Error");
                    }
                }

            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.drawImage(backImage, screenWidth / 2, screenHeight / 2, 3);
            g.setColor(16777215);
            g.drawString("更多精彩游戏", screenWidth / 2, screenHeight / 2 - 25, Graphics.HCENTER | Graphics.TOP);
            g.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("wap.gameportal.example", screenWidth / 2, screenHeight / 2 + 25, Graphics.HCENTER | Graphics.TOP);
            if (softKeysSwapped) {
                g.setColor(16711680);
                g.drawString("确认", 2, screenHeight - 25, 0);
                g.setColor(16777215);
                g.drawString("退出", (screenWidth - 2) - g.getFont().stringWidth("退出"), screenHeight - 25, 0);
            } else {
                g.setColor(16777215);
                g.drawString("退出", 2, screenHeight - 25, 0);
                g.setColor(16711680);
                g.drawString("确认", (screenWidth - 2) - g.getFont().stringWidth("确认"), screenHeight - 25, 0);
            }
        }
    }

    /**
     * Returns 0 to close the dialog, 1 when the game is ending, and -1 when the key is unused or
     * only advances the phase.
     */
    public static int handleExitKey(int keyCode, int leftSoftKeyCode, int rightSoftKeyCode, int fiveKey, int okKey, MainMid mainMidlet) {
        int left = leftSoftKeyCode;
        // The two soft-key codes are exchanged when the keys are not swapped, so leftSoftKeyCode
        // always names the confirming key below.
        if (!softKeysSwapped) {
            leftSoftKeyCode = rightSoftKeyCode;
            rightSoftKeyCode = left;
        }

        if (exitPhase == 0) {
            if (keyCode == fiveKey || keyCode == leftSoftKeyCode || keyCode == okKey) {
                backImage = null;
                return 0;
            }
            if (keyCode == rightSoftKeyCode) {
                // Returns -1 so the caller keeps the dialog open and the next draw shows phase 1.
                exitPhase = 1;
            }
        } else {
            if (keyCode == fiveKey || keyCode == leftSoftKeyCode || keyCode == okKey) {
                // GameCanvas.running is cleared whether or not platformRequest succeeds, so the
                // game ends either way.
                try {
                    mainMidlet.platformRequest("http://wap.gameportal.example/?from=game");
                    GameCanvas.running = false;
                } catch (Exception ex) {
                    GameCanvas.running = false;
                    ex.printStackTrace();
                }

                return 1;
            }
            if (keyCode == rightSoftKeyCode) {
                GameCanvas.running = false;
                return 1;
            }
        }
        return -1;
    }

    /**
     * Same return codes as handleExitKey, but with a single step: confirm opens the portal and
     * ends the game, back returns 0 and drops backImage.
     */
    public static int handleVisitExitKey(int keyCode, int leftSoftKeyCode, int rightSoftKeyCode, int fiveKey, int okKey, MainMid mainMidlet) {
        int left = leftSoftKeyCode;
        if (!softKeysSwapped) {
            leftSoftKeyCode = rightSoftKeyCode;
            rightSoftKeyCode = left;
        }

        if (keyCode == leftSoftKeyCode || keyCode == fiveKey || keyCode == okKey) {
            try {
                mainMidlet.platformRequest("http://wap.gameportal.example/?from=game");
                GameCanvas.running = false;
            } catch (Exception ex) {
                GameCanvas.running = false;
                ex.printStackTrace();
            }

            return 1;
        }
        if (keyCode == rightSoftKeyCode) {
            backImage = null;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns true only when the confirming key is pressed while the prompt is shown, which starts
     * the music; the other soft key stops it and returns false.
     */
    public boolean handleKey(int keyCode, int leftSoftKeyCode, int rightSoftKeyCode, int fiveKey, int okKey) {
        int left = leftSoftKeyCode;
        if (!softKeysSwapped) {
            leftSoftKeyCode = rightSoftKeyCode;
            rightSoftKeyCode = left;
        }

        if (ready) {
            if (keyCode == leftSoftKeyCode || keyCode == fiveKey || keyCode == okKey) {
                setMusicPlaying(true);
                return true;
            }
            if (keyCode == rightSoftKeyCode) {
                setMusicPlaying(false);
            }
        }
        return false;
    }
}
