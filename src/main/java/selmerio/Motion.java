package selmerio;

/**
 * Pooled enemy shell in a doubly linked list: head headShell, tail tailShell, free list
 * freeShell.
 */
public class Motion {

  // half width and height of a shell, in tenths of a pixel
  static final short SIZE = 30;

  byte index;

  byte next;

  byte prev;

  short posX;

  short posY;

  short velX;

  short velY;

  public Motion(byte slot) {
    index = slot;
  }

  static void release(Gameplay gameplay, Motion shell) {
    if (shell.prev == -1) {
      gameplay.headShell = shell.next;
    } else {
      gameplay.shells[shell.prev].next = shell.next;
    }
    if (shell.next != -1) {
      gameplay.shells[shell.next].prev = shell.prev;
    } else {
      gameplay.tailShell = shell.prev;
    }
    shell.next = gameplay.freeShell;
    gameplay.freeShell = shell.index;
  }

  static void spawn(Gameplay gameplay, short x, short y, byte direction, byte speed) {
    // An empty pool drops the shell silently.
    if (gameplay.freeShell == -1) return;
    Motion shell = gameplay.shells[gameplay.freeShell];
    gameplay.freeShell = shell.next;
    if (gameplay.tailShell != -1) {
      gameplay.shells[gameplay.tailShell].next = shell.index;
    } else {
      gameplay.headShell = shell.index;
    }
    shell.prev = gameplay.tailShell;
    shell.next = -1;
    gameplay.tailShell = shell.index;
    shell.posX = x;
    shell.posY = y;
    shell.velX = (short) (speed * GameMath.cos(direction) / 1000);
    shell.velY = (short) (-speed * GameMath.sin(direction) / 1000);
  }

  /**
   * Fires when the sprite's frame timer comes to 0: pattern shells, one direction step apart and
   * fanned about the sprite's facing (or the player, when aimed), each moving shotSpeed tenths a
   * frame. Pattern 0 fires nothing.
   */
  static void act(Gameplay gameplay, Sprite sprite, byte pattern, boolean aimed) {
    if (pattern <= 0 || sprite.frame != 0) return;
    int centre = aimed ? GameMath.directionOf(gameplay.worldX - sprite.posX,
            gameplay.worldY - sprite.posY) : sprite.direction * 3;
    for (int i = 0; i < pattern; i++) {
      spawn(gameplay, sprite.posX, sprite.posY, (byte) (centre + i - pattern / 2), sprite.shotSpeed);
    }
  }

  static void update(Gameplay gameplay, Motion shell) {
    shell.posX += shell.velX;
    shell.posY += shell.velY;
    if (shell.posX < 0 || shell.posX > 2400 || shell.posY < 0 || shell.posY > 3200) {
      release(gameplay, shell);
      return;
    }
    // A shell that meets the plane in phase 0 starts the death sequence.
    if (gameplay.phase == 0 && GameMath.collides(shell.posX, shell.posY, SIZE, SIZE,
            gameplay.worldX, gameplay.worldY, 80, 130)) {
      gameplay.phase = 1;
      release(gameplay, shell);
      return;
    }
    SpriteRenderer.drawImageClip(gameplay.game.graphics, gameplay.bulletImage, 0, 0,
            (shell.posX - SIZE) / 10, (shell.posY - SIZE) / 10, SIZE / 5, SIZE / 5);
  }
}
