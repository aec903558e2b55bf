/*
 * Loads and frees images and sounds in numbered stages for the canvas. requestStage records a
 * stage and sets needsLoad, and loadResources then does that stage's work and clears the flag.
 * Before creating images, it nulls the ones they replace and calls System.gc, so the old memory
 * can be reclaimed first. Stage 0 releases the game images and sound players. Stages up to 12 drop
 * the title images and load a level or a boss, while 50 to 52, 100 and 101 each swap a single
 * image.
 */
package selmerio;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public class LoadingScreen {
    GameCanvas host;
    Image loadingImage;
    byte stage;
    boolean needsLoad;

    /**
     * stage starts at -1, so the first request for any other stage marks a load.
     */
    public LoadingScreen(GameCanvas host){
        this.host = host;
        try {
            // On failure loadingImage stays null, and drawLoading then draws nothing.
            loadingImage = Image.createImage("/loading.png");
        } catch(Exception e) {
            System.out.println("tmd");
        }
        stage = -1;
    }
    /**
     * Clears needsLoad at the end whether or not the stage's loads succeeded.
     */
    void loadResources() {
        if (stage == 0) {
                // Only slots 0 to 3 are cleared; slots 4 and 5 keep their images.
                for (byte j = 0; j < 4; j++)
                  host.game.world.planeImages[j] = null;
                host.game.background.tileSheet = host.game.world.numberImage = host.game.world.bulletImage = host.game.world.playerImage
                = host.game.world.myBulletImage = host.game.world.insuranceImage =  host.game.world.foodImage = host.game.world.backgroundImage =  host.game.world.pauseImage =  host.game.world.seImage = null;
                System.gc();

                try {
                  // If a player was never created, the first failing call throws and skips the
                  // rest of this block, so any player not yet reached stays set.
                  try {
                    GameCanvas.clickPlayer.close();
                    GameCanvas.bgmPlayer.close();
                    GameCanvas.clickPlayer.deallocate();
                    GameCanvas.bgmPlayer.deallocate();
                    GameCanvas.clickPlayer = null;
                    GameCanvas.bgmPlayer = null;
                    System.gc();
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }

                  if (host.titleScreen.vibrate == 1){
                  host.musicControl(3);
                  host.pendingStop = false;
                  host.musicPending = true;
                  }
                } catch (Exception ex) {
                  System.out.println("load 0 shit");
                }
            } else if (stage <= 12) {
                  host.titleScreen.titleBackground = host.titleScreen.selectImage = host.titleScreen.optionBackground = host.titleScreen.scoreImage = host.titleScreen.charImage = host.titleScreen.titleImage
                  = host.titleScreen.titleImage2 = host.titleScreen.arrowImage = host.titleScreen.option1Image = host.titleScreen.option2Image = host.titleScreen.option3Image =
                  host.titleScreen.optionArrow = host.titleScreen.optionDetailImage = host.titleScreen.backImage = null;
                  System.gc();

                  try {
                  /*
                   * nacita zvuky z resources
                   */
                  if (stage == 1) {
                    // Stage 1 also loads the two sound players and the shared game images. Sound
                    // failures are ignored, so the images still load.
                    try {
                       InputStream input_stream = getClass().getResourceAsStream("/bonus.wav");
                       GameCanvas.clickPlayer = Manager.createPlayer(input_stream, "audio/x-wav");
                       GameCanvas.clickPlayer.realize();


                      InputStream main_input_stream = getClass().getResourceAsStream("/explosion.wav");
                        GameCanvas.bgmPlayer = Manager.createPlayer(main_input_stream, "audio/x-wav");
                        GameCanvas.bgmPlayer.realize();

                      ((VolumeControl)((Controllable) GameCanvas.clickPlayer).getControl("VolumeControl")).setLevel(100);
                    } catch (IOException ex) {

                    } catch (MediaException ex) {

                    }

                    host.game.world.planeImages[0] = Image.createImage("/cplane.png");
                    host.game.world.planeImages[2] = Image.createImage("/cland.png");

                    host.game.world.numberImage = Image.createImage("/num.png");
                    host.game.world.bulletImage = Image.createImage("/bullets.png");
                    host.game.world.myBulletImage = Image.createImage("/myb.png");
                    host.game.world.insuranceImage= Image.createImage("/baoxian.png");
                    host.game.world.foodImage = Image.createImage("/food.png");
                    host.game.world.seImage = Image.createImage("/se.png");
                    host.game.world.backgroundImage = Image.createImage("/info.png");
                    host.game.world.pauseImage = Image.createImage("/pause.png");
                  }

                  // Odd stages load level stage/2+1, so stage 1 gives bg1, plane1 and land1, and
                  // stage 5 gives bg3. Even stages load boss stage/2 into planeImages[1] and leave
                  // planeImages[3] null, so stage 4 loads boss2.png.
                  if ((stage & 1) == 1) {
                    host.game.background.tileSheet = host.game.world.planeImages[1] = host.game.world.planeImages[3]
                    = host.game.world.playerImage = null;
                    System.gc();
                    host.game.background.tileSheet = Image.createImage("/bg" + (stage / 2 + 1) + ".png");
                    host.game.world.planeImages[1] = Image.createImage("/plane" + (stage / 2 + 1) + ".png");
                    host.game.world.planeImages[3] = Image.createImage("/land" + (stage / 2 + 1) + ".png");
                    host.game.world.playerImage = Image.createImage("/myp.png");
                  } else {
                    host.game.world.planeImages[3] = host.game.world.planeImages[1] = null;
                    System.gc();
                    host.game.world.planeImages[1] = Image.createImage("/boss" + (stage / 2) + ".png");
                  }
                } catch (Exception ex) {
                  // The first image that fails stops the rest of the stage, and later images stay
                  // null.
                  System.out.println("load shit, id=" + stage);
                }
            } else if (stage == 100) {
                    // Stages 100 and 101 replace playerImage, and Gameplay draws its game-over
                    // banner from playerImage.
                    host.game.world.playerImage = null;
                    try {
                      host.game.world.playerImage = Image.createImage("/gameover.png");
                    } catch (Exception ex) {
                      System.out.println("load 100 fuck");
                    }
                  } else if (stage == 101) {
              host.game.world.playerImage = null;
              try {
                host.game.world.playerImage = Image.createImage("/cut.png");
              } catch (Exception ex) {
                System.out.println("load 101 fuck");
              }
            } else if (stage == 50) {
              // Stages 50, 51 and 52 each load a different picture into the same scoreImage slot.
              host.titleScreen.scoreImage = null;
              System.gc();
                try {
                    host.titleScreen.scoreImage = Image.createImage("/help.png");
                } catch (Exception ex) {
                    System.out.println("asdf0");
                }
            } else if (stage == 51) {
              host.titleScreen.scoreImage = null;
              System.gc();
              try {
                  host.titleScreen.scoreImage = Image.createImage("/score.png");
                } catch (Exception ex) {
                  System.out.println("asdf1");
                }
            } else if (stage == 52) {
              host.titleScreen.scoreImage = null;
              System.gc();
              try {
                  host.titleScreen.scoreImage = Image.createImage("/credit.png");
                } catch (Exception ex) {
                  System.out.println("asdf2");
                }
            }
                  System.gc();
                  needsLoad = false;
    }

    void requestStage(byte stage) {
        // A repeat request for the current stage is ignored. To reload the same stage, another
        // stage must be requested in between.
        if (this.stage == stage) {
            return;
        } else {
            needsLoad = true;
            this.stage = stage;
        }
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, so 213,293 is the image's top-left corner.
     */
    void drawLoading(Graphics g) {
      if (loadingImage != null)
        g.drawImage(loadingImage, 213, 293, 20);
    }
}
