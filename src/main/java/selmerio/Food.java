/*
 * Manages pooled pickups in gameplay.effects. spawn takes the slot at freePickup and appends it to
 * the live list running from headPickup to tailPickup. update moves the pickup, bounces kinds 0
 * and 1 off the edges while ttl lasts, handles collection by the player and then unlinks it. Links
 * are byte slot indices with -1 as the end marker, and unlink pushes the slot back as the new
 * freePickup. Positions are in tenths of a pixel, which draw divides by 10.
 */
package selmerio;

/**
 * Pooled pickup in a doubly linked list: head headPickup, tail tailPickup, free list freePickup.
 */
public class Food {

  /**
   * Edge bounces left for kinds 0 and 1; spawn sets it to 10, and kind 2 never uses it.
   */
  byte ttl;

  byte index;

  byte next;

  byte prev;

  short posX;

  short posY;

  short velX;

  short velY;

  byte kind;

  public Food(byte slot) {
    index = slot;
  }

  /**
   * Joins the neighbours, or moves headPickup or tailPickup, then reuses next as the free-list
   * link; prev is left stale until the next spawn.
   */
  static void unlink(Gameplay gameplay, Food food) {
    if (food.prev == -1) {
      gameplay.headPickup = food.next;
    } else {
      gameplay.effects[food.prev].next = food.next;
    }
    if (food.next != -1) {
      gameplay.effects[food.next].prev = food.prev;
    } else {
      gameplay.tailPickup = food.prev;
    }
    food.next = gameplay.freePickup;
    gameplay.freePickup = food.index;
  }

  static void draw(Gameplay gameplay, Food food) {
    // Each kind has a 5-byte row in kindTable, and the frame advances every 4 game frames. For
    // kind 0 at game.frame 24, (24>>2)%5 = 1, so the source x is 1*20+0 = 20. The destination
    // subtracts half the width and height to centre the clip.
    SpriteRenderer.drawImageClip(gameplay.game.graphics,
            gameplay.foodImage, (gameplay.game.frame >> 2)
                    % kindTable[food.kind * 5 + 4] * kindTable[food.kind * 5 + 2]
                    + kindTable[food.kind * 5], kindTable[food.kind * 5 + 1], food.posX / 10
                    - kindTable[food.kind * 5 + 2] / 2, food.posY / 10
                    - kindTable[food.kind * 5 + 3] / 2, kindTable[food.kind * 5 + 2],
            kindTable[food.kind * 5 + 3]);
  }

  static void spawn(Gameplay gameplay, byte kind, short x, short y, byte direction) {
    // A full pool drops the pickup silently.
    if (gameplay.freePickup == -1) return;
    if (kind < 0 || kind > 2) {
      System.out.println("Food kind error: " + kind);
      return;
    }
    Food food = gameplay.effects[gameplay.freePickup];
    gameplay.freePickup = food.next;
    // New pickups go at the tail, so the list stays in spawn order.
    if (gameplay.tailPickup != -1) {
      gameplay.effects[gameplay.tailPickup].next = food.index;
    } else {
      gameplay.headPickup = food.index;
    }
    food.prev = gameplay.tailPickup;
    food.next = -1;
    gameplay.tailPickup = food.index;
    food.kind = kind;
    food.posX = x;
    food.posY = y;
    // Kind 2 keeps whatever velX, velY and ttl the slot held before; update ignores them because
    // that kind only scrolls.
    if (kind < 2) {
      food.velX = (short) (-15 * GameMath.cos(direction) / 1000);
      food.velY = (short) (15 * GameMath.sin(direction) / 1000);
      food.ttl = 10;
    }
  }

  static boolean isOffScreen(Food food) {
    // Ten pixels past the 240 by 320 area. Any such position also falls in an edgeZone, so
    // update's check inside the zone branch catches it.
    return food.posX < -100 || food.posX > 2500 || food.posY < -100 || food.posY > 3300;
  }

  static int edgeZone(Food food) {
    // Top and bottom are tested first, so a pickup in a corner flips only velY.
    if (food.posY < 100) return 1;
    if (food.posY > 3100) return 2;
    if (food.posX < 100) return 3;
    if (food.posX > 2300) return 4;
    return 0;
  }

  static void update(Gameplay gameplay, Food food) {
    if (food.kind < 2) {
      food.posX += food.velX;
      food.posY += food.velY;
    } else {
      food.posY += gameplay.game.scrollSpeed;
    }
    int zone = edgeZone(food);
    if (zone > 0) {
      // bounce off the edges a limited number of times
      if (food.kind < 2 && food.ttl > 0) {
        // abs points the velocity away from the edge, so staying in the zone for several frames
        // cannot flip it back. ttl is still spent on every frame spent in the zone.
        if (zone == 1) food.velY = (short) GameMath.abs(food.velY);
        else if (zone == 2) food.velY = (short) (-GameMath.abs(food.velY));
        else if (zone == 3) food.velX = (short) GameMath.abs(food.velX);
        else if (zone == 4) food.velX = (short) (-GameMath.abs(food.velX));
        food.ttl--;
      }
      if (isOffScreen(food)) {
        unlink(gameplay, food);
        return;
      }
    }
    // Collection is blocked while phase is between 1 and 23. The pickup box is kindTable width and
    // height times 5, meaning half-size in tenths.
    if ((gameplay.phase <= 0 || gameplay.phase >= 24)
            && GameMath.collides(food.posX, food.posY,
                    kindTable[food.kind * 5 + 2] * 5, kindTable[food.kind * 5 + 3] * 5,
                    gameplay.worldX, gameplay.worldY, 95, 150)) {
      if (gameplay.game.canvas.titleScreen.vibrate == 1) {
        GameCanvas.playSound(0);
      }
      // A kind 1 pickup only adds a bomb and shows no popup.
      if (food.kind == 1) gameplay.bombs++;
      else if (food.kind == 0) {
        gameplay.popupTimer = 30;
        gameplay.popupX = (short) (food.posX / 10);
        gameplay.popupY = (short) (food.posY / 10);
        // Below firepower 5, each collection adds one firepower, 2 missileCap and 200 points. After
        // that, each gives 4000.
        if (gameplay.firepower < 5) {
          gameplay.popupFrame = 1;
          gameplay.firepower++;
          gameplay.missileCap += 2;
          gameplay.score += 200;
          gameplay.tickMilestone();
        } else {
          gameplay.popupFrame = 0;
          gameplay.score += 4000;
          gameplay.tickMilestone();
        }
      } else {
        gameplay.popupFrame = (byte) (GameMath
                .nextRandom(gameplay.game.frame, 4) + 2);
        gameplay.popupTimer = 30;
        gameplay.popupX = (short) (food.posX / 10);
        gameplay.popupY = (short) (food.posY / 10);
        // popupFrame 2, 3 and 4 score 200, 500 and 1000; any other value scores 2000.
        gameplay.score += gameplay.popupFrame == 2 ? 200
                : gameplay.popupFrame == 3 ? 500 : gameplay.popupFrame == 4 ? 1000 : 2000;
        gameplay.tickMilestone();
      }
      unlink(gameplay, food);
    }
    // update always ends with a draw.
    draw(gameplay, food);
  }

  // per kind: x, y, width, height, animation frame count in the sprite sheet
  static final byte[] kindTable = { 0, 8, 20, 13, 5, 0, 21, 23, 12, 5, 0, 0, 14, 8,
      8 };

  
}
