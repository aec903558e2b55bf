/*
 * Pins down the rules the game code rests on by calling GameMath, HighScoreStore, Gameplay,
 * Motion, Item, Food and Bullet directly on a freshly started game. Directions count 36 steps to a
 * turn, 10 degrees each, with y growing downward. Sine and cosine are scaled by 1000.
 */
package selmerio;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest extends Harness {

  @Test
  public void directionOfQuadrantsAndTrigWrap() {
    // Right is 0, up 9, left 18 and down 27; the diagonals come out as 5, 13, 23 and 31.
    assertEquals(0, GameMath.directionOf(10, 0));
    assertEquals(9, GameMath.directionOf(0, -10));
    assertEquals(27, GameMath.directionOf(0, 10));
    assertEquals(18, GameMath.directionOf(-10, 0));
    assertEquals(5, GameMath.directionOf(10, -10));
    assertEquals(13, GameMath.directionOf(-10, -10));
    assertEquals(23, GameMath.directionOf(-10, 10));
    assertEquals(31, GameMath.directionOf(10, 10));
    // Arguments wrap modulo 36: sin(39) is sin(3), 30 degrees, giving 500, and cos(26) is cos(260
    // degrees), -0.174 scaled to -174.
    assertEquals(1000, GameMath.sin((byte) 9));
    assertEquals(-1000, GameMath.sin((byte) -9));
    assertEquals(500, GameMath.sin((byte) 39));
    assertEquals(-1000, GameMath.cos((byte) 18));
    assertEquals(0, GameMath.cos((byte) 27));
    assertEquals(-174, GameMath.cos((byte) 26));
  }

  @Test
  public void collidesCountsTouchingEdgesAndRandomStaysInRange() {
    // Boxes of half-size 10 whose centres are 20 apart on each axis touch at their edges and count
    // as colliding; 21 apart on one axis, they do not.
    assertTrue(GameMath.collides(0, 0, 10, 10, 20, 20, 10, 10));
    assertFalse(GameMath.collides(0, 0, 10, 10, 21, 0, 10, 10));
    assertFalse(GameMath.collides(0, 0, 10, 10, 0, -21, 10, 10));
    int seed = GameMath.seed;
    // A range of 0 returns 0 without advancing the seed; other calls stay between 0 and range
    // minus 1.
    assertEquals(0, GameMath.nextRandom(5, 0));
    assertEquals(seed, GameMath.seed);
    for (int i = 0; i < 1000; i++) {
      int r = GameMath.nextRandom(i * 7919, 7);
      assertTrue(r >= 0 && r < 7);
    }
  }

  @Test
  public void highScoresRankStrictlyAndDropTheLastRow() {
    // The table holds ten rows. Scores 1000 down to 910 fill ranks 0 to 9, and 900, below every
    // row, returns 10, meaning no place.
    HighScoreStore table = new HighScoreStore("/rules", 6, canvas.titleScreen);
    byte[] name = {1, 2, 3, 4, 5, 6};
    for (int i = 0; i < 10; i++)
      assertEquals(i, table.insertScore(1000 - i * 10, name));
    assertEquals(10, table.insertScore(900, name));
    // A second 1000 ranks below the first, at 1, and pushes 910 off so row 9 holds 920. Another
    // 920 likewise returns 10, and a new store on the same name reads the same rows back.
    assertEquals(1, table.insertScore(1000, name)); // equal ranks below
    assertEquals(920, table.getScore(9)); // 910 dropped
    assertEquals(10, table.insertScore(920, name));
    HighScoreStore reread = new HighScoreStore("/rules", 6, canvas.titleScreen);
    assertEquals(1000, reread.getScore(1));
    assertEquals(920, reread.getScore(9));
  }

  @Test
  public void recordsDefaultAndAreResetWhenOfWrongSize() throws Exception {
    GameScreen2 title = canvas.titleScreen;
    // Fresh settings read 1, and the payment record defaults to bytes 0, 0, 0, 1, 1; under that
    // record, unlock of 0 gives 0 and unlock of 3 gives 1.
    assertEquals(1, title.mode);
    assertEquals(1, title.speed);
    assertEquals(1, title.vibrate);
    byte[] pay = new byte[5];
    canvas.game.payment.copyTo(pay);
    assertArrayEquals(new byte[] {0, 0, 0, 1, 1}, pay);
    assertEquals(0, canvas.game.payment.unlock((byte) 0)); // unpaid
    assertEquals(1, canvas.game.payment.unlock((byte) 3));
    // Records rewritten with data of the wrong length make a new TWMidlet fall back to the
    // defaults and an empty score table, with the score record rewritten at 100 bytes.
    RecordStore.openRecordStore("/twshit", false).setRecord(1, new byte[] {2, 2}, 0, 2);
    RecordStore.openRecordStore("/twpay", false).setRecord(1, new byte[] {1}, 0, 1);
    RecordStore.openRecordStore("/selmerio", false).setRecord(1, new byte[] {9, 9, 9}, 0, 3);
    GameCanvas next = canvasOf(new TWMidlet());
    assertFalse(next.titleScreen.storageFull);
    assertEquals(1, next.titleScreen.mode);
    assertEquals(1, next.titleScreen.speed);
    assertEquals(1, next.titleScreen.vibrate);
    next.game.payment.copyTo(pay);
    assertArrayEquals(new byte[] {0, 0, 0, 1, 1}, pay);
    assertEquals(0, next.titleScreen.highScore.getScore(0));
    assertEquals(100, RecordStore.openRecordStore("/selmerio", false).getRecordSize(1));
  }

  @Test
  public void requestingTheLoadedStageAgainIsIgnored() {
    // Stage 0 is already loaded after setUp, so only a different stage such as 50 sets needsLoad;
    // once 50 is loaded, asking for it again does nothing.
    canvas.menu.requestStage((byte) 0);
    assertFalse(canvas.menu.needsLoad);
    canvas.menu.requestStage((byte) 50);
    assertTrue(canvas.menu.needsLoad);
    load();
    canvas.menu.requestStage((byte) 50);
    assertFalse(canvas.menu.needsLoad);
  }

  @Test
  public void lifeOncePerThirtyThousandAndNoneAfterGameOver() {
    Gameplay world = startGame();
    world.lives = 2;
    // Going from 29950 to 30010 crosses 30000 and gives one life. Going from 30010 to 95000
    // crosses both 60000 and 90000 yet gives only one more. With gameOverTimer set, crossing
    // 120000 gives none.
    world.lastScore = world.score = 29950;
    world.score = 30010;
    world.tickMilestone();
    assertEquals(3, world.lives);
    world.score = 95000;
    world.tickMilestone();
    assertEquals(4, world.lives);
    world.gameOverTimer = 1;
    world.score = 125000;
    world.tickMilestone();
    assertEquals(4, world.lives);
  }

  @Test
  public void firepowerPicksTheShotPattern() {
    Gameplay world = startGame();
    canvas.game.levelNo = 2; // keeps lives and firepower on reset
    // With fireTick 4, one updateLogic call lays down the listed bullet types, one string per
    // firepower from 0 to 6; firepower 6 fires nothing.
    String[] expected = {"1", "0", "11", "022", "011", "000", ""};
    for (int power = 0; power <= 6; power++) {
      world.resetGame();
      world.firepower = (short) power;
      world.phase = 0;
      world.fireTick = 4;
      world.updateLogic();
      String types = "";
      for (byte b = world.headBullet; b != -1; b = world.bullets[b].next)
        types += world.bullets[b].type;
      assertEquals(expected[power], types);
    }
  }

  @Test
  public void bombOnlyWithBombsLeftAndOutsideDeath() {
    Gameplay world = startGame();
    // With no bombs, or in phase 5, nothing changes; in phase 30 a bomb is spent and phase becomes
    // 70.
    world.bombs = 0;
    world.phase = 0;
    world.dropBomb();
    assertEquals(0, world.phase);
    world.bombs = 2;
    world.phase = 5;
    world.dropBomb();
    assertEquals(2, world.bombs);
    assertEquals(5, world.phase);
    world.phase = 30;
    world.dropBomb();
    assertEquals(1, world.bombs);
    assertEquals(70, world.phase);
  }

  @Test
  public void fullPoolsDropSpawnsAndReleasePutsSlotsBack() {
    Gameplay world = startGame();
    // Sixty spawns empty the bullet free list. Releasing slot 5 makes it the free head, and the
    // next spawn takes it and becomes the tail.
    for (int i = 0; i < 60; i++)
      Bullet.spawn(world, (byte) 0, (short) 0, (short) 0, (byte) 0);
    assertEquals(-1, world.freeBullet);
    Bullet.release(world, world.bullets[5]);
    assertEquals(5, world.freeBullet);
    Bullet.spawn(world, (byte) 1, (short) 0, (short) 0, (byte) 0);
    assertEquals(5, world.tailBullet);
    // Twenty-five sprites empty the sprite free list, and a pattern of 120 empties the shell pool;
    // clearShells puts all 100 shells back and empties the live list.
    for (int i = 0; i < 25; i++)
      world.spawnSprite(0, 1200, 1000, 10, 10, 0, 0);
    assertEquals(-1, world.freeHead);
    Sprite sprite = world.crates[world.listHeads[0]];
    sprite.frame = 0;
    sprite.shotSpeed = 10;
    Motion.act(world, sprite, (byte) 120, false);
    assertEquals(-1, world.freeShell);
    world.clearShells();
    assertEquals(-1, world.headShell);
    assertEquals(-1, world.tailShell);
    int free = 0;
    for (byte b = world.freeShell; b != -1; b = world.shells[b].next)
      free++;
    assertEquals(100, free);
    Sprite.release(world, sprite);
    assertEquals(sprite.slot, world.freeHead);
  }

  @Test
  public void shellsFanFromFacingAndEndOnlyPhaseZero() {
    Gameplay world = startGame();
    world.spawnSprite(0, 1200, 1000, 10, 10, 0, 0);
    Sprite sprite = world.crates[world.listHeads[0]];
    sprite.direction = 9;
    sprite.shotSpeed = 50;
    // With frame 1, or with pattern 0, act spawns nothing.
    sprite.frame = 1;
    Motion.act(world, sprite, (byte) 3, false);
    Motion.act(world, sprite, (byte) 0, false);
    assertEquals(-1, world.headShell);
    sprite.frame = 0;
    // Facing 9 gives centre 27, and pattern 3 gives directions 26, 27 and 28. At speed 50 the
    // middle shell gets velX 0 and velY -50 × -1000 / 1000 = 50, while cosines of -174 and 174
    // give 50 × 174 / 1000 = 8.7, truncated to -8 and 8.
    Motion.act(world, sprite, (byte) 3, false);
    Motion first = world.shells[world.headShell];
    Motion middle = world.shells[first.next];
    Motion last = world.shells[middle.next];
    assertEquals(-1, last.next);
    assertEquals(0, middle.velX);
    assertEquals(50, middle.velY);
    assertEquals(-8, first.velX);
    assertEquals(8, last.velX);
    // A shell over the plane in phase 5 changes nothing. In phase 0 it sets phase 1 and is
    // released, so first now links to last.
    world.phase = 5;
    world.worldY = 2000;
    middle.posX = world.worldX;
    middle.posY = world.worldY;
    Motion.update(world, middle);
    assertEquals(5, world.phase);
    world.phase = 0;
    Motion.update(world, middle);
    assertEquals(1, world.phase);
    assertEquals(last.index, first.next);
    // Moving from y 10 by -20 reaches -10, past the top edge, so first is released and last heads
    // the list.
    first.posY = 10;
    first.velY = -20;
    Motion.update(world, first);
    assertEquals(last.index, world.headShell);
  }

  @Test
  public void missilesAreCappedHomeAndAreCountedBack() {
    Gameplay world = startGame();
    world.phase = 0;
    // With missileCap 2, thirty logic steps leave exactly two missiles, linked head to tail.
    world.missileCap = 2;
    for (int i = 0; i < 30; i++)
      world.updateLogic();
    assertEquals(2, world.missileCount);
    Item item = world.items[world.headMissile];
    assertEquals(world.tailMissile, item.next);
    world.spawnSprite(0, item.posX + 300, item.posY - 400, 10, 10, 0, 0);
    Sprite target = world.crates[world.listHeads[0]];
    // A hit takes 10 of the target's 15 energy, marks it hit, starts an explosion and frees the
    // missile's slot, leaving one missile. At 5 energy a hit takes only the 5 left, so energy
    // stops at 0.
    target.energy = 15;
    for (int i = 0; i < 20 && world.headMissile == item.index; i++)
      Item.update(world, item);
    assertEquals(5, target.energy);
    assertTrue(target.hit);
    assertTrue(world.headExplosion != -1);
    assertEquals(1, world.missileCount);
    assertEquals(item.index, world.freeMissile);
    target.energy = 5;
    Item.spawn(world, (byte) 0, 300, -400);
    Item missile = world.items[world.tailMissile];
    missile.posX = target.posX;
    missile.posY = target.posY;
    Item.update(world, missile);
    assertEquals(0, target.energy);
  }

  @Test
  public void pickupsScoreByKindAndNotDuringDeath() {
    Gameplay world = startGame();
    world.phase = 0;
    // Each kind 2 pickup must add exactly the points entry at the popupFrame it leaves, with the
    // game frame moved by 7 between rounds. At firepower 5, a kind 0 pickup pays 4000 instead.
    int[] points = {0, 0, 200, 500, 1000, 2000};
    for (int i = 0; i < 30; i++) {
      int before = world.score;
      Food.spawn(world, (byte) 2, world.worldX, world.worldY, (byte) 0);
      Food.update(world, world.effects[world.tailPickup]);
      assertEquals(points[world.popupFrame], world.score - before);
      canvas.game.frame += 7;
    }
    world.firepower = 5;
    int before = world.score;
    Food.spawn(world, (byte) 0, world.worldX, world.worldY, (byte) 0);
    Food.update(world, world.effects[world.tailPickup]);
    assertEquals(before + 4000, world.score);
    // In phase 10, a kind 1 pickup on the plane is not taken: bombs stay the same and the pickup
    // remains listed.
    world.phase = 10;
    Food.spawn(world, (byte) 1, world.worldX, world.worldY, (byte) 0);
    int bombs = world.bombs;
    Food.update(world, world.effects[world.tailPickup]);
    assertEquals(bombs, world.bombs);
    assertTrue(world.headPickup != -1);
  }

  @Test
  public void bulletPiercesWhatItOutdamages() {
    Gameplay world = startGame();
    world.spawnSprite(0, 1200, 1000, 10, 10, 0, 0);
    world.spawnSprite(0, 1200, 1000, 10, 10, 0, 0);
    Sprite near = world.crates[world.listHeads[1]];
    Sprite far = world.crates[world.listHeads[0]];
    // The bullet is placed at world (1200, 1000) by giving its offsets from the plane. The near
    // sprite, with 4 energy, is killed, and the bullet goes on to the far one, which ends at 14;
    // then the bullet's slot is freed.
    near.energy = 4;
    Bullet.spawn(world, (byte) 0, (short) (1200 - world.worldX), (short) (1000 - world.worldY),
        (byte) 0);
    Bullet bullet = world.bullets[world.tailBullet];
    assertTrue(Bullet.collide(world, bullet));
    assertEquals(0, near.energy);
    assertEquals(14, far.energy);
    assertEquals(bullet.index, world.freeBullet);
  }
}
