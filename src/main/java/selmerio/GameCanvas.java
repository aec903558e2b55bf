/*
 * A canvas that routes painting, input and the frame loop to titleScreen (screen 0) or game
 * (screen 1). While menu.needsLoad is set, input is ignored and paint shows the loading screen.
 * run serves two threads: the frame loop runs while the current thread is gameThread, and the
 * music loop runs while it is musicThread. stopGame ends the frame loop by clearing gameThread.
 * Music is driven by the musicPending and pendingStop flags, which the music thread polls and
 * carries out through musicControl actions 0 to 2; action 3 launches that thread.
 */
package selmerio;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class GameCanvas extends Canvas implements Runnable {

  GameScreen game;

  LoadingScreen menu;

  GameScreen2 titleScreen;

  String message;

  Player midiPlayer;

  /**
   * Set elsewhere; the music thread then closes the player and clears the flag.
   */
  volatile boolean pendingStop;

  /**
   * False while the music thread is inside musicControl.
   */
  boolean musicReady;

  volatile boolean musicPending;

  /**
   * Minimum milliseconds between frames in run.
   */
  final int frameMillis = 4;

  volatile Thread musicThread;

  boolean needsRefresh;

  public final TWMidlet midlet;

  public int screen;

  Thread gameThread;

  Display display;

  static Player bgmPlayer;

  static Player clickPlayer;

  Random random;
  
  boolean fontSet = false;

  int tick = 0;

  
  /**
   * Requesting stage 0 makes the first frames show the loading screen. musicPending makes the
   * music thread load and start the MIDI once launched.
   */
  GameCanvas(TWMidlet midlet) {
    musicReady = true;
    musicPending = false;
    pendingStop = false;
    random = new Random();
    this.midlet = midlet;
    display = Display.getDisplay(midlet);
    needsRefresh = false;
    menu = new LoadingScreen(this);
    titleScreen = new GameScreen2(this);
    game = new GameScreen(this);
    menu.requestStage((byte) 0);
    screen = 0;
    musicPending = true;
  }

  /**
   * Demo driver. It pins lives at 5 and sets vibrate to 0. On the title screen it taps (86,167);
   * in game it taps a random point every 20 ticks and fires every 120 ticks.
   */
  void autoPlay() {
    titleScreen.vibrate = 0;
    if (game.world.lives != 5) {
      game.world.lives = 5;
    }
    tick++;
    if (screen == 0)
      pointerPressed(86, 167);
    else if (screen == 1) {

      if (tick % 20 == 0)
        pointerPressed(Math.abs(random.nextInt()) % 240,
                Math.abs(random.nextInt()) % 270 + 40);

      if (tick >= 120) {
        keyPressed(getKeyCode(FIRE));
        tick = 0;
      }
    }

  }

  public void keyPressed(int keyCode) {
    if (menu.needsLoad) return;
    if (screen == 0) titleScreen.handleKey(keyCode);
    else if (screen == 1) game.onKeyPressed(keyCode);
  }

  public void keyReleased(int keyCode) {
    if (menu.needsLoad) return;
    if (screen == 1) game.onKeyReleased(keyCode);
  }

  void musicControl(int action) {
    // Action 0 loads /music.mid as MIDI and realizes it; failures are swallowed.
    if (action == 0) try {
      midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"),
              "audio/midi");
      midiPlayer.realize();
    } catch (Exception e) {}
    if (action == 1) try {
      midiPlayer.start();
    } catch (Exception e) {}
    // Clearing musicThread also ends the music loop in run and lets action 3 start a new thread.
    if (action == 2) {
      midiPlayer.close();
      midiPlayer = null;
      System.gc();
      musicThread = null;
    }
    if (action == 3) {
      // Keeps at most one music thread running through this method.
      if (musicThread != null) return;
      musicThread = new Thread(this);
      musicThread.start();
    }
  }

  public void paint(Graphics g) {
    if (!fontSet) {
      g.setFont(Font.getFont(0, 0, 0));
      fontSet = true;
    }
   
    if (menu.needsLoad) menu.drawLoading(g);
    else if (screen == 0) titleScreen.render(g);
    else if (screen == 1) game.render(g);
  }

  public void pointerDragged(int x, int y) {
    if (menu.needsLoad) return;
    if (screen == 1) game.setTarget(x, y);
  }

  public void pointerPressed(int x, int y) {
    if (menu.needsLoad) return;
    if (screen == 0) titleScreen.handlePointer(x, y);
    else if (screen == 1) game.onPointerPressed(x, y);
  }

  public void pointerReleased(int x, int y) {
    if (menu.needsLoad) return;
    if (screen == 1) game.onPointerReleased(x, y);
  }

  public void run() {
    Thread thread = Thread.currentThread();
    // Starting one past frameMillis in the past means the first frame does not sleep.
    long timestamp = System.currentTimeMillis() - frameMillis - 1;
    // the same Runnable serves both the game loop and the music thread
    while (thread == gameThread) {
      if (midlet.paused) continue;
      // The loading screen is painted before the blocking loadResources call. A pending
      // needsRefresh then reloads the level.
      if (menu.needsLoad) {
        repaint();
        serviceRepaints();
        menu.loadResources();
        if (needsRefresh) {
          game.loadLevel();
          needsRefresh = false;
        }
        continue;
      }
      if (screen == 0) titleScreen.tick();
      else if (screen == 1) {
        game.update();
      }
      long now = System.currentTimeMillis();
      // timestamp is taken after painting, so only update time is padded. With timestamp 1000 and
      // now 1001, the thread sleeps 3 ms.
      if (now - timestamp < frameMillis) try {
        Thread.sleep(frameMillis + timestamp - now);
      } catch (Exception e) {}
      repaint();
      serviceRepaints();
      timestamp = System.currentTimeMillis();
    }
    // Polls the flags without sleeping; any exception ends the music thread.
    while (thread == musicThread) try {
      if (musicPending) {
        musicReady = false;
        musicControl(0);
        musicControl(1);
        musicPending = false;
        musicReady = true;
      }
      if (pendingStop) {
        musicReady = false;
        musicControl(2);
        pendingStop = false;
        musicReady = true;
      }
      // Restarts a stopped but open player while vibrate is 1.
      if (midiPlayer != null && midiPlayer.getState() != Player.CLOSED
              && titleScreen.vibrate == 1 && midiPlayer.getState() != Player.STARTED) {
        musicReady = false;
        musicControl(1);
        musicReady = true;
      }
    } catch (Exception e) {
      break;
    }
  }

  /**
   * Id 0 starts clickPlayer and id 1 starts bgmPlayer, each only when it is not already playing,
   * so overlapping requests are dropped.
   */
  static void playSound(int id) {
    try {
      if (id == 0 && clickPlayer.getState() != Player.STARTED) clickPlayer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      if (id == 1 && bgmPlayer.getState() != Player.STARTED) bgmPlayer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When midlet.active is set, the frame thread is started once. Otherwise this resumes: it
   * unpauses and, on the title screen, relaunches music.
   */
  public void startOrResume() {
    if (midlet.active) {
      gameThread = new Thread(this);
      gameThread.start();
      midlet.active = false;
    } else {
      midlet.paused = false;
      if (screen == 0) {
        musicControl(3);
        musicPending = true;
      }
    }
  }

  public void stopGame() {
    gameThread = null;
  }

}
