package selmerio;

public class SpawnEntry
{
  short radiusX, radiusY;
  short energy;
  short sheetX, sheetY;
  short score, frameWidth, frameHeight;
  byte path;
  byte kind;
  byte wreck;
  byte drop;
  byte deathStages;
  byte blinkDivisor;
  byte explosion;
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
    // 0x34,0x12 gives 0x1234, 0xFF,0xFF gives -1. frameWidth and frameHeight are
    // unsigned single bytes, 0 to 255.
    int i = sourceOffset;
    target.kind = source[i++];
    target.radiusX = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.radiusY = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.path = source[i++];
    target.energy = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.sheetX = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.sheetY = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.frameWidth = (short) (source[i++] & 255);
    target.frameHeight = (short) (source[i++] & 255);
    target.score = (short) ((source[i++] & 255 | source[i++] << 8) & 65535);
    target.deathStages = source[i++];
    target.blinkDivisor = source[i++];
    target.explosion = source[i++];
    target.wreck = source[i++];
    target.drop = source[i++];
  }
}
