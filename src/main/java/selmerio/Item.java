package selmerio;

/**
 * Pooled missile of the plane in a doubly linked list: head headMissile, tail tailMissile, free list
 * freeMissile. missileCount counts the missiles in flight.
 */
public class Item {

  // tenths of a pixel per frame, energy taken per hit
  static final short SPEED = 80;
  static final short DAMAGE = 10;

  byte index;

  byte next;

  byte prev;

  byte kind;

  short posX;

  short posY;

  public Item(byte slot) {
    index = slot;
  }

  static void release(Gameplay gameplay, Item item) {
    if (item.prev == -1) {
      gameplay.headMissile = item.next;
    } else {
      gameplay.items[item.prev].next = item.next;
    }
    if (item.next != -1) {
      gameplay.items[item.next].prev = item.prev;
    } else {
      gameplay.tailMissile = item.prev;
    }
    item.next = gameplay.freeMissile;
    gameplay.freeMissile = item.index;
    gameplay.missileCount--;
  }

  static void spawn(Gameplay gameplay, byte kind, int x, int y) {
    // An empty pool drops the missile silently.
    if (gameplay.freeMissile == -1) return;
    Item item = gameplay.items[gameplay.freeMissile];
    gameplay.freeMissile = item.next;
    if (gameplay.tailMissile != -1) {
      gameplay.items[gameplay.tailMissile].next = item.index;
    } else {
      gameplay.headMissile = item.index;
    }
    item.prev = gameplay.tailMissile;
    item.next = -1;
    gameplay.tailMissile = item.index;
    item.kind = kind;
    // x and y are offsets from the plane, as in Bullet.spawn.
    item.posX = (short) (gameplay.worldX + x);
    item.posY = (short) (gameplay.worldY + y);
  }

  static void update(Gameplay gameplay, Item item) {
    // Homes on the first live sprite of lists 1 and 3, walked as Bullet.collide walks them.
    Sprite target = null;
    for (byte i = 1; i <= 3 && target == null; i += 2) {
      for (byte current = gameplay.listHeads[i]; current != -1 && target == null;
              current = gameplay.crates[current].prev) {
        if (gameplay.crates[current].energy > 0) target = gameplay.crates[current];
      }
    }
    if (target == null) {
      item.posY -= SPEED;
    } else {
      byte direction = GameMath.directionOf(target.posX - item.posX, target.posY - item.posY);
      item.posX += SPEED * GameMath.cos(direction) / 1000;
      item.posY -= SPEED * GameMath.sin(direction) / 1000;
      SpawnEntry entry = gameplay.entries[target.unitIndex];
      if (GameMath.collides(item.posX, item.posY, 25, 60, target.posX, target.posY,
              entry.radiusX, entry.radiusY)) {
        target.energy -= GameMath.min(target.energy, DAMAGE);
        target.hit = true;
        SpriteNode.spawn(gameplay, (byte) 2, false, item.posX, item.posY);
        release(gameplay, item);
        return;
      }
    }
    if (item.posX < -100 || item.posX > 2500 || item.posY < -100 || item.posY > 3300) {
      release(gameplay, item);
    }
  }

  static void draw(Gameplay gameplay, Item item) {
    // The missile strip sits right of the three bullet strips, at source x 15.
    SpriteRenderer.drawImageClip(gameplay.game.graphics, gameplay.myBulletImage, 15, 0,
            item.posX / 10 - 2, item.posY / 10 - 6, 5, 12);
  }
}
