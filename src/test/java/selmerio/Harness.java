package selmerio;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TWMidlet once in MicroEmulator's windowless start. Each test then gets a MIDlet of its own,
 * built as the host builds it, with stage 0 loaded and no game thread: the test drives frames and
 * input itself.
 */
public abstract class Harness {

  static final TWMidlet started;

  static final GameCanvas startedCanvas;

  static final int startedMusicState;

  TWMidlet midlet;

  GameCanvas canvas;

  static {
    Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
        "--appclassloader", "system", "--rms", "memory", "selmerio.TWMidlet"});
    started = (TWMidlet) MIDletBridge.getCurrentMIDlet();
    startedCanvas = canvasOf(started);
    waitForMusic(startedCanvas);
    startedMusicState = startedCanvas.midiPlayer == null ? -1 : startedCanvas.midiPlayer.getState();
    halt(startedCanvas);
  }

  @Before
  public void setUp() throws Exception {
    String[] names = RecordStore.listRecordStores();
    for (int i = 0; names != null && i < names.length; i++) {
      RecordStore.openRecordStore(names[i], false).closeRecordStore();
      RecordStore.deleteRecordStore(names[i]);
    }
    Progress.state = 1;
    midlet = new TWMidlet();
    canvas = canvasOf(midlet);
    load();
  }

  @After
  public void tearDown() {
    if (canvas != null) halt(canvas);
  }

  static GameCanvas canvasOf(TWMidlet midlet) {
    try {
      Field field = TWMidlet.class.getDeclaredField("gameCanvas");
      field.setAccessible(true);
      return (GameCanvas) field.get(midlet);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void waitForMusic(GameCanvas c) {
    for (int i = 0; i < 200 && (c.menu.needsLoad || c.midiPlayer == null
        || c.midiPlayer.getState() != Player.STARTED); i++)
      sleep(50);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Stops the game and music threads and closes the music. */
  static void halt(GameCanvas c) {
    Thread game = c.gameThread;
    Thread music = c.musicThread;
    c.stopGame();
    c.musicThread = null;
    try {
      if (game != null) game.join(5000);
      if (music != null) music.join(5000);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    if (c.midiPlayer != null) c.midiPlayer.close();
  }

  /** The game loop's loading step. */
  void load() {
    canvas.menu.loadResources();
    if (canvas.needsRefresh) {
      canvas.game.loadLevel();
      canvas.needsRefresh = false;
    }
  }

  /** Runs frames as the game loop does, loading where a stage was requested. */
  void frames(int count) {
    for (int i = 0; i < count; i++) {
      if (canvas.menu.needsLoad) load();
      else if (canvas.screen == 0) canvas.titleScreen.tick();
      else if (canvas.screen == 1) canvas.game.update();
    }
  }

  /** Runs frames until done holds, at most max of them. */
  void framesUntil(java.util.function.BooleanSupplier done, int max) {
    for (int i = 0; !done.getAsBoolean(); i++) {
      org.junit.Assert.assertTrue("not reached in " + max + " frames", i < max);
      frames(1);
    }
  }

  void key(int code) {
    canvas.keyPressed(code);
    canvas.keyReleased(code);
  }

  void tap(int x, int y) {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
  }

  /** FIRE on the title's first item, then the load it asks for. */
  Gameplay startGame() {
    canvas.titleScreen.menuIndex = 0;
    key(-5);
    load();
    return canvas.game.world;
  }

  /** The colour the canvas paints at x, y. */
  int pixel(int x, int y) {
    Image image = Image.createImage(240, 320);
    canvas.paint(image.getGraphics());
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  static int colourOf(String name) {
    try {
      int[] rgb = new int[1];
      Image.createImage(name).getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0] & 0xffffff;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
