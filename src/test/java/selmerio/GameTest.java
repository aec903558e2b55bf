/*
 * Plays whole games through Harness one frame at a time. Each test starts from the title's first
 * item, advances with frames or framesUntil, and feeds keys and taps through the canvas. It then
 * checks Gameplay, GameCanvas and menu fields directly, or compares painted pixels with the
 * top-left pixel of a resource image. World coordinates are in tenths of a pixel, so a tap at
 * pixel x sends the plane to 10x. One test defines the game's classes a second time in a loader
 * whose resource streams return one byte per read, and compares that copy's level with the normal
 * one through the reflective helpers access and field.
 */
package selmerio;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A game from the title's start item: levels, combat, bombs, deaths, menus and payment. */
public class GameTest extends Harness {

  @Test
  public void startLoadsLevelOneThatScrollsSpawnsFiresAndSteers() {
    Gameplay world = startGame();
    assertEquals(1, canvas.screen);
    assertEquals(1, canvas.menu.stage);
    // Polls at most 100 times, 50 ms apart, for the title music thread to end before checking that
    // the MIDI player was let go.
    for (int i = 0; i < 100 && canvas.musicThread != null; i++)
      sleep(50); // the title music stops
    assertNull(canvas.midiPlayer);
    assertNotNull(world.planeImages[3]);
    assertEquals(2, world.lives);
    // After ten frames, a 200 by 20 strip at (40, 100) of the painted canvas must differ from the
    // same strip of the off-screen buffer, so something is drawn over the buffer there.
    frames(10);
    Image painted = Image.createImage(240, 320);
    canvas.paint(painted.getGraphics());
    int[] shown = new int[200 * 20];
    int[] under = new int[200 * 20];
    painted.getRGB(shown, 0, 200, 40, 100, 200, 20);
    canvas.game.buffer.getRGB(under, 0, 200, 40, 100, 200, 20);
    assertFalse("intro text", java.util.Arrays.equals(shown, under));
    assertEquals(colourOf("/bg1.png"), pixel(5, 200));
    frames(141); // the first wave of lv1.out comes at frame 150
    assertEquals(3220 + 2 * 141, canvas.game.tickCounter);
    // The first wave's sprite heads list 0 as unit 0, and its posY grows 200 in ten frames, 20 a
    // frame.
    Sprite first = world.crates[world.listHeads[0]];
    assertEquals(0, first.unitIndex);
    int y = first.posY;
    frames(10);
    assertEquals(y + 200, first.posY); // path 0: 20 down a frame
    assertTrue(world.headBullet != -1);
    assertTrue(world.headMissile != -1);
    // Holding key -4 for ten frames moves worldX 300, 30 a frame; pressing '1' sets both drift
    // components to -30.
    int x = world.worldX;
    canvas.keyPressed(-4);
    frames(10);
    canvas.keyReleased(-4);
    assertEquals(x + 300, world.worldX);
    canvas.keyPressed('1');
    assertEquals(-30, world.driftX);
    assertEquals(-30, world.driftY);
    canvas.keyReleased('1');
    // A tap steers the plane to ten times the tapped pixel, (60, 200) giving (600, 2000), and a
    // drag retargets it the same way to (1800, 2500), each within 100 frames.
    tap(60, 200);
    framesUntil(() -> world.worldX == 600 && world.worldY == 2000, 100);
    canvas.pointerDragged(180, 250);
    framesUntil(() -> world.worldX == 1800 && world.worldY == 2500, 100);
  }

  /** A phone's resource stream may hand out fewer bytes a read than asked for: here one. */
  @Test
  public void levelSpawnAndTileDataLoadWholeFromOneByteReads() throws Exception {
    // The game's classes are defined again from TWMidlet's code location, with the test's loader
    // as parent for everything else, so the copies read resources through the stream override
    // below.
    ClassLoader oneByte = new URLClassLoader(new URL[] {
        TWMidlet.class.getProtectionDomain().getCodeSource().getLocation()}, getClass().getClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The lock and findLoadedClass keep each name defined once per loader, because defining
        // the same class twice in one loader throws LinkageError.
        synchronized (getClassLoadingLock(name)) {
          Class<?> loaded = findLoadedClass(name);
          if (loaded != null) return loaded;
          // Only selmerio names skip parent delegation; delegating them would hand back the test's
          // own classes and bypass the one-byte streams.
          return name.startsWith("selmerio.") ? findClass(name) : super.loadClass(name, resolve);
        }
      }

      public InputStream getResourceAsStream(String name) {
        return new FilterInputStream(super.getResourceAsStream(name)) {
          public int read(byte[] b, int off, int len) throws IOException {
            // Every bulk read returns at most one byte, so the level and tile data match the
            // normal load only if the loading code keeps reading until its buffers are full.
            return super.read(b, off, Math.min(len, 1));
          }
        };
      }
    };
    // The normal game starts first, so canvas.game holds level one's data for the comparisons.
    Gameplay world = startGame();
    // The copied classes are types distinct from the test's own, so the copied game is reached
    // only by reflection: a fresh TWMidlet, its gameCanvas, then its game.
    Object game = field(field(oneByte.loadClass("selmerio.TWMidlet").getConstructor().newInstance(),
        "gameCanvas"), "game");
    Object background = field(game, "background");
    // The copy's background gets the running game's tile sheet, and its levelNo is set to 1 before
    // loadLevel runs.
    access(background, "tileSheet").set(background, canvas.game.background.tileSheet);
    access(game, "levelNo").set(game, (byte) 1);
    Method loadLevel = game.getClass().getDeclaredMethod("loadLevel");
    loadLevel.setAccessible(true);
    loadLevel.invoke(game);
    assertArrayEquals(canvas.game.levelData, (byte[]) field(game, "levelData"));
    assertArrayEquals(canvas.game.background.tiles, (short[]) field(background, "tiles"));
    // Compares each primitive field of every spawn entry by name, reading the test's entries
    // through SpawnEntry's own fields and the copies through field.
    Object[] entries = (Object[]) field(field(game, "world"), "entries");
    for (int i = 0; i < entries.length; i++)
      for (Field f : SpawnEntry.class.getDeclaredFields())
        if (f.getType().isPrimitive())
          assertEquals(f.getName() + " of " + i, f.get(world.entries[i]), field(entries[i], f.getName()));
  }

  /**
   * getDeclaredField looks only at the object's own class, not its superclasses; setAccessible
   * opens private fields for both reading and writing.
   */
  static Field access(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  static Object field(Object owner, String name) throws Exception {
    return access(owner, name).get(owner);
  }

  @Test
  public void shotsKillForScoreExplosionWreckAndDropAndPickupsPay() {
    Gameplay world = startGame();
    frames(120);
    // With the score at 29800, killing the tank spawned 1000 above the plane must bring it to
    // 30100, and crossing 30000 also adds one life.
    world.score = 29800;
    int lives = world.lives;
    world.spawnSprite(4, world.worldX, world.worldY - 1000, 1000, 1000, 0, 0);
    Sprite tank = world.crates[world.listHeads[2]];
    framesUntil(() -> tank.energy <= 0, 60);
    frames(2);
    assertEquals(30100, world.score);
    assertEquals(lives + 1, world.lives);
    assertTrue(world.headExplosion != -1);
    // The destroyed tank stays active with a stage above 0. Its drop is a kind 2 pickup, collected
    // by pressing at its pixel position.
    assertTrue(tank.stage > 0 && tank.active); // the wreck stays
    Food drop = world.effects[world.headPickup];
    assertEquals(2, drop.kind);
    canvas.pointerPressed(drop.posX / 10, drop.posY / 10);
    framesUntil(() -> world.headPickup == -1, 100);
    assertTrue(world.score >= 30300);
    // A kind 0 and a kind 1 pickup spawned on the plane are both taken in one frame: firepower
    // becomes 2, missileCap 4, and bombs grow by one.
    Food.spawn(world, (byte) 0, world.worldX, world.worldY, (byte) 0);
    Food.spawn(world, (byte) 1, world.worldX, world.worldY, (byte) 0);
    int bombs = world.bombs;
    frames(1);
    assertEquals(2, world.firepower);
    assertEquals(4, world.missileCap);
    assertEquals(bombs + 1, world.bombs);
    assertEquals(colourOf("/info.png"), pixel(20, 20)); // a life icon
    assertEquals(colourOf("/num.png"), pixel(81, 5)); // the score's last digit
    // an enemy plane's shells and its body end the plane's phase 0
    world.worldY = 3000;
    world.spawnSprite(0, world.worldX, 300, 3, 1000, 1, 60);
    framesUntil(() -> world.headShell != -1, 5);
    framesUntil(() -> world.phase != 0, 60);
    assertEquals(-1, world.headShell);
    framesUntil(() -> world.phase == 0, 200);
    world.spawnSprite(0, world.worldX, world.worldY, 1000, 1000, 0, 0);
    frames(1);
    assertEquals(1, world.phase);
  }

  @Test
  public void fireDropsBombThatClearsShellsAndSweepsEnemies() {
    Gameplay world = startGame();
    frames(120);
    world.spawnSprite(3, 1200, 1500, 1, 1000, 5, 10);
    Sprite enemy = world.crates[world.listHeads[0]];
    frames(1);
    assertTrue(world.headShell != -1);
    int bombs = world.bombs;
    // dropBomb sets phase 70, so one frame later it reads 69. A bullet of type 10 or more in the
    // bullet list marks the sweep.
    key(-5);
    frames(1);
    assertEquals(bombs - 1, world.bombs);
    assertEquals(-1, world.headShell);
    assertEquals(69, world.phase);
    boolean sweep = false;
    for (byte b = world.headBullet; b != -1; b = world.bullets[b].next)
      sweep |= world.bullets[b].type >= 10;
    assertTrue(sweep);
    framesUntil(() -> enemy.energy <= 0, 30);
    framesUntil(() -> world.phase == 0, 60);
    // With no bombs left, the same key changes neither bombs nor phase.
    world.bombs = 0;
    key(-5);
    frames(1);
    assertEquals(0, world.bombs);
    assertEquals(0, world.phase);
  }

  @Test
  public void hitStartsDeathThatDropsExtrasThenNewPlaneThenGameOver() {
    Gameplay world = startGame();
    frames(120);
    world.firepower = 3;
    world.bombs = 5;
    world.spawnSprite(0, world.worldX, world.worldY, 1000, 1000, 0, 0);
    frames(1);
    assertEquals(1, world.phase);
    // Phase rises by one a frame from 1. At 8 the bombs are gone, and the pickup list holds a kind
    // 0 at its head and a kind 1 at its tail.
    frames(7);
    assertEquals(8, world.phase);
    assertEquals(0, world.bombs);
    assertEquals(0, world.effects[world.headPickup].kind);
    assertEquals(1, world.effects[world.tailPickup].kind);
    // Sixteen more frames take the lives from 2 to 1 and leave phase at 100.
    frames(16);
    assertEquals(1, world.lives);
    assertEquals(100, world.phase);
    // Restarting death with no lives left reaches gameOverTimer 1 and menu stage 100 after 24
    // frames.
    world.lives = 0;
    world.phase = 1;
    frames(24);
    assertEquals(1, world.gameOverTimer);
    assertEquals(100, canvas.menu.stage);
    frames(2);
    assertEquals(colourOf("/gameover.png"), pixel(100, 135));
    // setUp empties the record stores, so 700 takes rank 0 and the title opens name entry.
    world.score = 700;
    framesUntil(() -> canvas.screen == 0, 200);
    assertEquals(1, canvas.titleScreen.screenState); // 700 places: name entry
    assertEquals(700, canvas.titleScreen.highScore.getScore(0));
    assertEquals(0, canvas.menu.stage);
  }

  @Test
  public void pauseMenuTogglesSoundAddsLifeEndsLevelResumesAndQuits() {
    Gameplay world = startGame();
    frames(50);
    // The tap at (220, 20) opens the pause menu, and the game frame counter stands still while the
    // menu is open.
    tap(220, 20);
    assertTrue(canvas.game.menuOpen);
    int frame = canvas.game.frame;
    frames(5);
    assertEquals(frame, canvas.game.frame);
    assertEquals(colourOf("/pause.png"), pixel(82, 142));
    // In the menu, (98, 166) sets vibrate to 0, (10, 10) adds a life, (10, 250) sets
    // exitRequested, and (140, 166) closes the menu so frames count again.
    tap(98, 166);
    assertEquals(0, canvas.titleScreen.vibrate);
    int lives = world.lives;
    tap(10, 10);
    assertEquals(lives + 1, world.lives);
    tap(10, 250);
    assertTrue(canvas.game.exitRequested);
    tap(140, 166);
    assertFalse(canvas.game.menuOpen);
    frames(5);
    assertEquals(frame + 5, canvas.game.frame);
    tap(220, 20);
    tap(120, 166);
    assertEquals(0, canvas.screen);
    assertEquals(0, canvas.menu.stage);
  }

  @Test
  public void bossComesInFiresTakesHitsDiesAndPlaneFliesOutToClear() {
    Gameplay world = startGame();
    world.lives = 9;
    frames(120);
    // Setting the game frame to 5755 brings the level's boss within two frames: stage 2 is loaded
    // and the script's unit is unit 16.
    canvas.game.frame = 5755;
    frames(2);
    assertEquals(2, canvas.menu.stage);
    Sprite boss = world.stageScript.unit;
    assertEquals(16, boss.unitIndex);
    frames(98);
    assertEquals(colourOf("/boss1.png"), pixel(74, 58));
    // By 98 frames later the boss has lost energy; lowering it to 30 lets the next hits finish it
    // and move the script to phase 2.
    assertTrue(boss.energy < 3000);
    framesUntil(() -> world.headShell != -1, 150);
    boss.energy = 30;
    framesUntil(() -> world.stageScript.phase == 2, 300);
    assertTrue(world.headExplosion != -1);
    framesUntil(() -> canvas.game.exitRequested, 100);
    // The plane must pass worldY -1300 with no load pending, and stage 101 follows.
    framesUntil(() -> world.worldY < -1300 && !canvas.menu.needsLoad, 200);
    assertEquals(colourOf("/gameover.png"), pixel(85, 133)); // the clear banner
    framesUntil(() -> canvas.menu.stage == 101, 200);
    // Level 2's boss, not destroyed in its whole sweep, stays on the playfield; the game goes on.
    frames(2);
    Progress.state = 0; // paid, by test code only
    tap(150, 185);
    frames(2);
    // Frame 6100 brings level two's boss, unit 46.
    canvas.game.frame = 6100;
    frames(2);
    Sprite boss2 = world.stageScript.unit;
    assertEquals(46, boss2.unitIndex);
    // The plane is pinned at (120, 3040) each frame for up to 1000 frames. The boss must still
    // have energy and be inside the playfield, and frames must keep advancing.
    for (int i = 0; i < 1000 && boss2.energy > 0; i++) {
      world.worldX = 120; // parked at the bottom left
      world.worldY = 3040;
      frames(1);
    }
    assertTrue(boss2.energy > 0 && !Sprite.isOutside(boss2, world.entries[46]));
    int frame = canvas.game.frame;
    frames(5);
    assertEquals(frame + 5, canvas.game.frame);
  }

  /** From any point of a level: fly out as a cleared level does. */
  void endLevel() {
    // Stops once worldY reaches -6000 or the title shows; the two extra frames carry out the stage
    // load the exit requested.
    canvas.game.exitRequested = true;
    framesUntil(() -> canvas.game.world.worldY <= -6000 || canvas.screen == 0, 300);
    frames(2);
  }

  @Test
  public void unpaidGateShowsDialogRetryAndCancelReturnsToTitle() {
    startGame();
    endLevel();
    assertEquals(101, canvas.menu.stage);
    // The gate opens at stage 101 with unpaidCount 3. Sending while unpaid sets sendState 2, keeps
    // the count, shows the retry prompt, and holds both the game frame and the level number.
    assertEquals(3, canvas.game.unpaidCount);
    assertEquals(colourOf("/cut.png"), pixel(20, 100));
    int frame = canvas.game.frame;
    tap(150, 185); // send
    assertEquals(2, canvas.game.sendState);
    assertEquals(3, canvas.game.unpaidCount);
    assertEquals(0x717071, pixel(32, 123)); // the retry prompt
    frames(5);
    assertEquals(frame, canvas.game.frame);
    assertEquals(1, canvas.game.levelNo);
    tap(150, 210); // cancel
    assertEquals(0, canvas.screen);
    assertEquals(0, canvas.menu.stage);
  }

  @Test
  public void paidGateStartsLevelTwoThenThreeThenTitle() {
    startGame();
    endLevel();
    // With payment marked, the send tap clears unpaidCount. Each later level end moves on: level 2
    // at stage 3, then level 3 at stage 5, then the title with 900 as the top score.
    Progress.state = 0; // paid, by test code only
    tap(150, 185);
    assertEquals(0, canvas.game.unpaidCount);
    frames(2);
    assertEquals(2, canvas.game.levelNo);
    assertEquals(3, canvas.menu.stage);
    assertFalse(canvas.game.exitRequested);
    endLevel();
    assertEquals(3, canvas.game.levelNo);
    assertEquals(5, canvas.menu.stage);
    canvas.game.world.score = 900;
    endLevel();
    assertEquals(0, canvas.screen);
    assertEquals(900, canvas.titleScreen.highScore.getScore(0));
  }

  @Test
  public void autoPlayHoldsLivesTapsTitleAndPlays() {
    // At the title, autoPlay sets vibrate to 0 and gives five lives. In play, 99 calls keep five
    // lives and aim a touch with touchY at least 400, and 20 more calls request a bomb.
    canvas.autoPlay();
    assertEquals(0, canvas.titleScreen.vibrate);
    assertEquals(5, canvas.game.world.lives);
    startGame();
    frames(120);
    for (int i = 0; i < 99; i++)
      canvas.autoPlay();
    assertEquals(5, canvas.game.world.lives);
    assertTrue(canvas.game.touchX >= 0 && canvas.game.touchY >= 400);
    for (int i = 0; i < 20; i++)
      canvas.autoPlay();
    assertTrue(canvas.game.world.bombRequested);
    assertEquals(0, canvas.tick);
  }
}
