package selmerio;

public class SpawnEntry
{
  short originX, originY;
  short width;
  short maxX, maxY;
  short score, hits, ammo;
  byte level;
  byte kind;
  byte rate;
  byte speed;
  byte group;
  byte sound;
  byte next;
  Gameplay owner;

  public SpawnEntry(Gameplay owner)
  {
    this.owner = owner;
  }

  /**
   * Nacte jeden 21bajtovy zaznam z pole od zadaneho offsetu.
   */
  static void readRecord(SpawnEntry target, byte[] source, int sourceOffset)
  {
    // Fields are read in fixed order, 21 bytes in all. 16-bit values are little-endian and signed:
    // 0x34,0x12 gives 0x1234, 0xFF,0xFF gives -1. hits and ammo are unsigned single bytes, 0 to
    // 255.
    int i = sourceOffset;
    target.kind = source[i++];
    target.originX = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.originY = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.level = source[i++];
    target.width = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.maxX = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.maxY = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.hits = (short) (source[i++] & 255);
    target.ammo = (short) (source[i++] & 255);
    target.score = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.group = source[i++];
    target.sound = source[i++];
    target.next = source[i++];
    target.rate = source[i++];
    target.speed = source[i++];
  }
}
