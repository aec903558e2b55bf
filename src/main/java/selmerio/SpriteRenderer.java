/*
 * Draws parts of sprite sheets by clipping to a target rectangle and drawing the image offset,
 * then resetting the clip to the full 240 x 320 screen. Digit strings and numbers use a strip of
 * equal-width glyphs. drawWrappedText lays out text from packed mark codes.
 */
package selmerio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteRenderer {

	/**
	 * Glyph value v is taken from source x v * width, and each glyph is placed width + gap further
	 * right.
	 */
	static void drawDigits(Graphics g, Image img, int width, int height, int gap,
			byte[] digits, int x, int y) {
		for (int n = 0; n < digits.length; n++) {
			drawImageClip(g, img, digits[n] * width, 0, x + (width + gap) * n, y,
					width, height);
		}
	}

	static void drawImageClip(Graphics g, Image img, int ox, int oy, int x, int y,
			int w, int h) {
		if (img != null) {
			g.setClip(x, y, w, h);
			g.drawImage(img, x - ox, y - oy, 20);
			g.setClip(0, 0, 240, 320);
		} else {
			System.out.println("drawimage may meet null");
		}
	}

	/**
	 * Draws right to left by recursion: 305 at x 120 with width 10 and gap 0 draws 5 at 120, 0 at
	 * 110 and 3 at 100. A lone 0 is drawn only when forceDraw is true.
	 */
	static void drawNumber(Graphics g, Image img, int width, int height, int gap,
			int score, int x, int y, boolean forceDraw) {
		if (score < 10) {
			if (score == 0 && forceDraw == false)
				return;
			drawImageClip(g, img, score * width, 0, x, y, width, height);
		} else {
			drawImageClip(g, img, (score % 10) * width, 0, x, y, width, height);
			drawNumber(g, img, width, height, gap, score / 10, x - gap - width, y,
					false);
		}
	}

	static void drawWrappedText(Graphics g, String text, short[] marks, int width) {
		int baseIndex = 0;
		int cursor = 0;
		int x = 40;
		int y = 100;
		if (width > text.length()) {
			width = text.length();
		}
		for (int n = 0; n < marks.length; n++) {
			if ((marks[n] % 1000) > width) {
				g.drawString(text.substring(baseIndex, width), x, y, 20);
				break;
			} else {
				g.drawString(text.substring(baseIndex, (marks[n] % 1000)), x, y, 20);
				x += ((marks[n] % 1000) - baseIndex) * 16;
				baseIndex = marks[n] % 1000;
			}
			if ((marks[n] / 1000) == 0) {
				x = 40;
				y += 20;
			} else if ((marks[n] / 1000) == 1) {
				g.setColor(0xffffff);
			} else if ((marks[n] / 1000) == 2) {
				g.setColor(0xe06050);
			} else if ((marks[n] / 1000) == 3) {
				g.setColor(0x7070f0);
			} else if ((marks[n] / 1000) == 4) {
				g.setColor(0x30f0f0);
			}
		}
	}
}
