package selmerio;

import java.io.InputStream;

/**
 * Pooled sprite linked into per-bucket doubly linked lists over gameplay.crates by slot index,
 * with -1 as the end marker. Positions are in tenths of a pixel.
 */
public class Sprite {

  byte shotCount;

  byte shotSpeed;

  short stage;

  short frame;

  byte bucket;

  short frameCount;

  byte direction;

  short step;

  boolean hit;

  short energy;

  byte slot;

  byte next;

  byte prev;

  short posX;

  short posY;

  short unitIndex;

  boolean active;

  boolean reachedTarget;

  boolean pinned;

  byte spare;

  /**
   * List bucket per entry.kind: kinds 0-1 share bucket 0, 2-3 bucket 2, 4 bucket 4, 5 bucket 6.
   * listHeads[bucket] is the head and listHeads[bucket + 1] the tail, so listHeads needs 8
   * entries.
   */
  static final byte[] stepOffsets = new byte[] { 0, 0, 2, 2, 4, 6 };

  static short[] stepDeltas;

  static short[] stepStarts;

  public Sprite(byte slot) {
    this.slot = slot;
  }

  /**
   * Unlinks the sprite from its bucket and pushes it onto the free list. For kinds below 4, the
   * counter raised in update is lowered here at most once; pinned keeps death and release from
   * both lowering it.
   */
  static void release(Gameplay gameplay, Sprite sprite) {
    if (gameplay.entries[sprite.unitIndex].kind < 4 && sprite.energy > 0) {
      sprite.energy = 0;
      if (!sprite.pinned) {
        if (gameplay.entries[sprite.unitIndex].kind < 2) gameplay.airOnScreen--;
        else gameplay.groundOnScreen--;
        sprite.pinned = true;
      }
    }
    if (sprite.prev == -1) {
      gameplay.listHeads[sprite.bucket] = sprite.next;
    } else {
      gameplay.crates[sprite.prev].next = sprite.next;
    }
    if (sprite.next != -1) {
      gameplay.crates[sprite.next].prev = sprite.prev;
    } else {
      gameplay.listHeads[sprite.bucket + 1] = sprite.prev;
    }
    // The free list is chained through next; prev is left stale until spawn overwrites it.
    sprite.next = gameplay.freeHead;
    gameplay.freeHead = sprite.slot;
  }

  /**
   * Returns true only when stage has reached entry.deathStages and entry.wreck is 0. The caller then
   * releases the sprite.
   */
  static boolean advance(Gameplay gameplay, Sprite sprite, SpawnEntry entry) {
    if (sprite.stage >= entry.deathStages && entry.wreck == 0) return true;
    if (sprite.energy <= 0) {
      // Stage 0 with no energy is the first dying tick, so the score and counter change happen
      // exactly once.
      if (sprite.stage == 0) {
        gameplay.score += entry.score;
        gameplay.tickMilestone();
        if (!sprite.pinned) {
          if (gameplay.entries[sprite.unitIndex].kind < 2) gameplay.airOnScreen--;
          else gameplay.groundOnScreen--;
          sprite.pinned = true;
        }
      }
      sprite.stage++;
      // Entries with wreck below 2 drift with the scroll and return before the movement table, so
      // they stop following their path.
      if (entry.wreck < 2) sprite.posY += gameplay.game.scrollSpeed;
      if (sprite.stage == 1) {
        SpriteNode.spawn(gameplay, entry.explosion, true, sprite.posX, sprite.posY);
        // entry.drop is the food kind plus one, so 0 means no drop.
        if (entry.drop > 0) Food.spawn(gameplay, (byte) (entry.drop - 1),
                sprite.posX, sprite.posY, (byte) (sprite.step % 36));
      }
      if (entry.wreck < 2) return false;
    } else {
      if (++sprite.frame >= sprite.frameCount) sprite.frame = 0;
      Motion.act(gameplay, sprite, sprite.shotCount, false);
    }
    // The first call only advances step; movement starts from step 1.
    if (sprite.step == 0) {
      sprite.step++;
      return false;
    }
    // movement table rows are 4 shorts: step threshold, dx, dy, direction (99 = keep)
    short idx;
    // Scans from stepStarts[path] to the first threshold not below step. A row with a large
    // enough threshold must exist. The three shorts just before the matched threshold supply dx,
    // dy and direction, so the matched index must be at least 3.
    for (idx = stepStarts[entry.path]; stepDeltas[idx] < sprite.step; idx += 4);
    sprite.posX += stepDeltas[idx - 3];
    sprite.posY += stepDeltas[idx - 2];
    if (stepDeltas[idx - 1] != 99) sprite.direction = (byte) stepDeltas[idx - 1];
    // Path 30 always faces the player. A 0..35 angle is folded into 12 facings: 35 gives 0, and 2
    // gives 1.
    if (entry.path == 30) sprite.direction = (byte) ((GameMath.directionOf(
            gameplay.worldX - sprite.posX, gameplay.worldY - sprite.posY) + 1) % 36 / 3);
    sprite.step++;
    return false;
  }

  static void draw(Gameplay gameplay, Sprite sprite) {
    int mode = 0;
    SpawnEntry entry = gameplay.entries[sprite.unitIndex];
    // Sprite-sheet row: 3 wreck, 1 hit, 2 blinking below half of full energy (entry.energy). The
    // blink period is max(2, energy / entry.blinkDivisor), so entry.blinkDivisor must be non-zero
    // when this is reached.
    if (sprite.stage >= entry.deathStages && entry.wreck > 0) mode = 3;
    else if (sprite.hit) mode = 1;
    else if (sprite.energy < entry.energy >> 1
            && sprite.step % GameMath.max(2, sprite.energy / entry.blinkDivisor) == 0) mode = 2;
    // Subtracting frameWidth*5 tenths centres the frame. With posX 1200 and frameWidth 40, the
    // frame is drawn at x 100.
    SpriteRenderer.drawImageClip(gameplay.game.graphics,
            gameplay.planeImages[entry.kind], sprite.direction * entry.frameWidth + entry.sheetX, mode
                    * entry.frameHeight + entry.sheetY, (sprite.posX - entry.frameWidth * 5) / 10,
            (sprite.posY - entry.frameHeight * 5) / 10, entry.frameWidth, entry.frameHeight);
  }

  static void drawShadow(Gameplay gameplay, Sprite sprite) {
    SpawnEntry entry = gameplay.entries[sprite.unitIndex];
    // The shadow is a 2/3-size clip taken just above entry.sheetY and drawn 26 pixels right and
    // down.
    SpriteRenderer.drawImageClip(gameplay.game.graphics,
            gameplay.planeImages[entry.kind], entry.sheetX, entry.sheetY - entry.frameHeight * 2 / 3,
            (sprite.posX - entry.frameWidth * 5) / 10 + 26, (sprite.posY - entry.frameHeight * 5) / 10 + 26,
            entry.frameWidth * 2 / 3, entry.frameHeight * 2 / 3);
  }

  static void loadTables(Gameplay gameplay) {
    try {
      byte[] buf = new byte[2];
      InputStream is = gameplay.getClass().getResourceAsStream("/move.out");
      // little-endian count, then that many start indices, then the movement rows
      is.read(buf, 0, 2);
      // Little-endian: the & 0xff keeps the low byte from sign-extending.
      short count = (short) (buf[0] & 0xff | buf[1] << 8 & 0xff00);
      stepStarts = new short[count];
      for (short i = 0; i < count; i++) {
        is.read(buf, 0, 2);
        short value = (short) (buf[0] & 0xff | buf[1] << 8 & 0xff00);
        stepStarts[i] = value;
      }
      short n = 0;
      stepDeltas = new short[2000];
      for (; is.read(buf, 0, 2) != -1;) {
        short value = (short) (buf[0] & 0xff | buf[1] << 8 & 0xff00);
        stepDeltas[n] = value;
        n++;
      }
      is.close();
    } catch (Exception e) {
      System.out.println("j-g error again: " + e.getMessage());
    }
  }

  static void spawn(Gameplay gameplay, short unitIndex, short posX, short posY, short frame,
          short frameCount, byte shotCount, byte shotSpeed) {
    // Does nothing when the pool is empty. unitIndex must be 0..59.
    if (gameplay.freeHead == -1) return;
    if (unitIndex < 0 || unitIndex >= 60) {
      System.out.println("new rid error: " + unitIndex);
      return;
    }
    SpawnEntry entry = gameplay.entries[unitIndex];
    byte bucket = stepOffsets[entry.kind];
    Sprite sprite = gameplay.crates[gameplay.freeHead];
    gameplay.freeHead = sprite.next;
    // Appends at the bucket tail, or becomes the head of an empty bucket.
    if (gameplay.listHeads[bucket + 1] != -1) {
      gameplay.crates[gameplay.listHeads[bucket + 1]].next = sprite.slot;
    } else {
      gameplay.listHeads[bucket] = sprite.slot;
    }
    sprite.prev = gameplay.listHeads[bucket + 1];
    sprite.next = -1;
    gameplay.listHeads[bucket + 1] = sprite.slot;
    // Starts pinned so no counter changes until update first sees it on screen.
    sprite.pinned = true;
    sprite.unitIndex = unitIndex;
    sprite.bucket = bucket;
    sprite.posX = posX;
    sprite.posY = posY;
    // Full energy is entry.energy, and draw relies on this for its half-energy test.
    sprite.energy = entry.energy;
    sprite.direction = 0;
    sprite.stage = 0;
    sprite.step = 0;
    sprite.frame = frame;
    sprite.frameCount = frameCount;
    sprite.reachedTarget = false;
    sprite.shotCount = shotCount;
    sprite.shotSpeed = shotSpeed;
  }

  static boolean isOutside(Sprite sprite, SpawnEntry entry) {
    // The playfield is 2400 x 3200 tenths, extended by half the sprite size on each side.
    return sprite.posX < -entry.frameWidth * 5 || sprite.posX > 2400 + entry.frameWidth * 5
            || sprite.posY < -entry.frameHeight * 5 || sprite.posY > 3200 + entry.frameHeight * 5;
  }

  static void update(Gameplay gameplay, Sprite sprite) {
    sprite.hit = false;
    sprite.active = false;
    if (advance(gameplay, sprite, gameplay.entries[sprite.unitIndex])
            && gameplay.entries[sprite.unitIndex].wreck == 0) {
      release(gameplay, sprite);
      return;
    }
    // Sprites spawned off screen are kept until they have been on screen once. After that, leaving
    // the screen releases them.
    if (isOutside(sprite, gameplay.entries[sprite.unitIndex])) {
      if (sprite.reachedTarget) release(gameplay, sprite);
      return;
    }
    // First tick on screen: raises the kind's counter once and unpins, so release or death lowers
    // it once.
    if (!sprite.reachedTarget && gameplay.entries[sprite.unitIndex].kind < 4) {
      if (gameplay.entries[sprite.unitIndex].kind < 2) gameplay.airOnScreen++;
      else gameplay.groundOnScreen++;
      sprite.pinned = false;
    }
    sprite.reachedTarget = true;
    sprite.active = true;
    // Only kinds below 2 hurt the player, and only in phase 0. A hit costs 100 energy and moves
    // the phase to 1.
    if (gameplay.entries[sprite.unitIndex].kind < 2
            && sprite.energy > 0
            && gameplay.phase == 0
            && GameMath.collides(gameplay.worldX, gameplay.worldY, 80, 130, sprite.posX,
                    sprite.posY, gameplay.entries[sprite.unitIndex].radiusX,
                    gameplay.entries[sprite.unitIndex].radiusY)) {
      sprite.energy -= 100;
      gameplay.phase = 1;
    }
  }
}
