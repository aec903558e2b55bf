/*
 * Checks the host's lifecycle calls. The MIDlet started in Harness shows the title with music
 * playing. pauseApp stops the music and the title's ticking, and startApp starts both again. The
 * exit item stores settings that a fresh TWMidlet reads back.
 */
package selmerio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host's calls: start, pause and resume, and the menu's exit. */
public class MidletTest extends Harness {

  @Test
  public void startShowsLoadingThenTitleWithMusic() {
    assertSame(startedCanvas, Display.getDisplay(started).getCurrent());
    assertNotNull(startedCanvas.menu.loadingImage);
    assertEquals(0, startedCanvas.menu.stage);
    assertFalse(startedCanvas.menu.needsLoad);
    assertEquals(0, startedCanvas.screen);
    assertEquals(0, startedCanvas.titleScreen.screenState);
    assertEquals(1, startedCanvas.titleScreen.vibrate);
    // startedMusicState was read in Harness's static block, before halt closed the player.
    assertEquals(Player.STARTED, startedMusicState);
    // loading image while a stage loads, title after
    canvas.menu.requestStage((byte) 50);
    assertEquals(colourOf("/loading.png"), pixel(213, 293));
    load();
    assertEquals(colourOf("/opbg.png"), pixel(5, 5));
  }

  @Test
  public void hostPauseStopsLoopAndMusicAndResumeRestartsThem() throws Exception {
    waitForMusic(canvas);
    MIDletBridge.getMIDletAccess(midlet).startApp();
    sleep(200);
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    assertTrue(midlet.paused);
    assertNull(canvas.musicThread);
    assertNull(canvas.midiPlayer);
    // The first sleep lets any frame in progress finish before tick is read, so an equal reading
    // 200 ms later shows the loop has stopped.
    sleep(100);
    int tick = canvas.titleScreen.tick;
    sleep(200);
    assertEquals(tick, canvas.titleScreen.tick);
    MIDletBridge.getMIDletAccess(midlet).startApp();
    assertFalse(midlet.paused);
    waitForMusic(canvas);
    assertEquals(Player.STARTED, canvas.midiPlayer.getState());
    assertTrue(canvas.titleScreen.tick > tick);
  }

  @Test
  public void exitItemSavesSettingsAndEndsMidlet() throws Exception {
    waitForMusic(canvas);
    canvas.titleScreen.mode = 2;
    canvas.titleScreen.speed = 0;
    canvas.titleScreen.vibrate = 0;
    // Exit is menu item 5, one LEFT from the start item at 0.
    key(-3); // LEFT from start is exit
    assertEquals(5, canvas.titleScreen.menuIndex);
    key(-5);
    assertNull(canvas.gameThread);
    GameScreen2 next = canvasOf(new TWMidlet()).titleScreen;
    assertEquals(2, next.mode);
    assertEquals(0, next.speed);
    assertEquals(0, next.vibrate);
  }
}
