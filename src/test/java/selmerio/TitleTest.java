package selmerio;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The title screen: its menu, settings, help, table, credits and name entry. */
public class TitleTest extends Harness {

  @Test
  public void keysAndArrowTapsCycleSixItemsAndStripTapChooses() {
    GameScreen2 title = canvas.titleScreen;
    key(-3);
    assertEquals(5, title.menuIndex);
    key(-4);
    key(-4);
    assertEquals(1, title.menuIndex);
    tap(75, 265); // left arrow
    tap(75, 265);
    assertEquals(5, title.menuIndex);
    tap(195, 265); // right arrow
    assertEquals(0, title.menuIndex);
    assertEquals(colourOf("/opsel.png"), pixel(100, 260));
    tap(195, 265);
    tap(130, 270); // the item strip chooses settings
    assertEquals(2, title.screenState);
  }

  @Test
  public void settingsRowsChangeSoundAndLastAcrossStarts() {
    waitForMusic(canvas);
    GameScreen2 title = canvas.titleScreen;
    title.menuIndex = 1;
    key(-5);
    assertEquals(2, title.screenState);
    assertEquals(colourOf("/option.png"), pixel(5, 5));
    key(-1); // UP: difficulty 1 -> 2
    assertEquals(2, title.mode);
    assertEquals(2, title.cursorIndex);
    tap(110, 240); // firepower row
    assertEquals(1, title.selectedRow);
    tap(190, 298); // small down arrow: firepower 1 -> 0
    assertEquals(0, title.speed);
    key(-4); // RIGHT steps back to row 0
    key(-4); // and on to row 2, sound
    assertEquals(2, title.selectedRow);
    key(-2); // sound off stops the music thread
    assertEquals(0, title.vibrate);
    assertNull(canvas.musicThread);
    assertNull(canvas.midiPlayer);
    key(-1); // sound on starts it again
    assertEquals(1, title.vibrate);
    assertNotNull(canvas.musicThread);
    tap(20, 300); // back
    assertEquals(0, title.screenState);
    title.settings.save(title);
    GameScreen2 next = canvasOf(new TWMidlet()).titleScreen;
    assertEquals(2, next.mode);
    assertEquals(0, next.speed);
    assertEquals(1, next.vibrate);
  }

  @Test
  public void helpTableAndCreditsLoadTheirImageAndReturn() {
    GameScreen2 title = canvas.titleScreen;
    String[] images = {"/help.png", "/score.png", "/credit.png"};
    canvas.titleScreen.highScore.insertScore(1234, new byte[] {1, 2, 3, 4, 5, 6});
    for (int item = 2; item <= 4; item++) {
      title.menuIndex = item;
      key(-5);
      assertEquals(item + 1, title.screenState);
      assertEquals(48 + item, canvas.menu.stage);
      load();
      assertNotNull(title.scoreImage);
      assertEquals(colourOf(images[item - 2]), pixel(200, 10));
      if (item == 2) { // version text: some pixel of its band, whatever font draws it
        Image shot = Image.createImage(240, 320);
        canvas.paint(shot.getGraphics());
        int[] band = new int[55 * 16];
        shot.getRGB(band, 0, 55, 5, 302, 55, 16);
        boolean lit = false;
        for (int rgb : band) lit = lit || (rgb & 0xffffff) != colourOf(images[0]);
        assertTrue(lit);
      }
      if (item == 3) assertEquals(colourOf("/char.png"), pixel(151, 83)); // name of row 0
      if (item == 3) assertEquals(colourOf("/char.png"), pixel(121, 83)); // its score
      if (item == 3) assertEquals(colourOf("/score.png"), pixel(121, 96));
      if (item == 4) tap(100, 100);
      else key(-5);
      assertEquals(0, title.screenState);
    }
  }

  @Test
  public void placingScoreOpensNameEntryThatIsStoredAndKept() {
    GameScreen2 title = canvas.titleScreen;
    title.submitScore(5000);
    assertEquals(1, title.screenState);
    assertEquals(0, title.selectedRow);
    key(-2); // DOWN: 10 -> 11
    key(-4); // RIGHT
    key(-1); // UP: 10 -> 9
    key(-3);
    key(-3); // LEFT wraps to the last character
    key(-1);
    assertEquals(5, title.cursorIndex);
    key(-5);
    assertEquals(4, title.screenState);
    HighScoreStore kept = canvasOf(new TWMidlet()).titleScreen.highScore;
    byte[] name = new byte[6];
    kept.readRow(0, name);
    assertEquals(5000, kept.getScore(0));
    assertArrayEquals(new byte[] {11, 9, 10, 10, 10, 9}, name);
    title.submitScore(0); // places nowhere: straight to the table
    assertEquals(4, title.screenState);
  }
}
