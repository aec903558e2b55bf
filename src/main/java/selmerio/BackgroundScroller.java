/*
 * Loads a level's tile map from a resource and keeps a 240x360 off-screen buffer that holds 15
 * rows of 24-pixel tiles, 10 tiles per row. loadLevel reads the map, resets row and pre-draws the
 * first 15 rows. After that, render adds at most one new row per call, once y/24 reaches row. Each
 * row goes into slot 14 - row % 15, so new rows overwrite the oldest slot and the buffer works as
 * a ring.
 */
package selmerio;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundScroller {
	Image buffer;
	Graphics bufferGraphics;
	GameScreen game;

	final short limit = 100; // maximum number of tile rows
	short[] tiles;
	short levelCount;

	short row;

	Image tileSheet;

	public BackgroundScroller(GameScreen game) {
		this.game = game;
		this.buffer = Image.createImage(240, 360);
		this.bufferGraphics = buffer.getGraphics();
		this.tiles = new short[10 * this.limit];
	    }
	
	void render(Graphics graphics, int y) {
		// Example: after loadLevel row is 15, so y = 360 draws map row 15 into slot 14 - 0 = 14,
		// over map row 0.
		if (y / 24 >= row) {
			drawRow();
		}
		// the buffer is a circular strip of 15 rows, drawn in two parts
		SpriteRenderer.drawImageClip(graphics, this.buffer, 0, 359 - y % 360, 0, 0, 240, 320);
		if (y % 360 <= 320) {
			SpriteRenderer.drawImageClip(graphics, this.buffer, 0, 0, 0, y % 360, 240, 320);
		}
	}

	void drawRow() {
		for (int i = 0; i < 10; i++) {
			// A value above 99 holds two two-digit codes. For each code, the tens digit picks the
			// sheet row and the units digit the column. Example: 1234 draws code 34 (x 96, y 72),
			// then 12 (x 48, y 24) on top, both at destination y (14 - row % 15) * 24.
			if (this.tiles[10 * row + i] > 99) {
				// two layered tiles: lower two digits first, then the upper ones
				SpriteRenderer.drawImageClip(this.bufferGraphics, this.tileSheet, 24 * (this.tiles[10 * row + i] % 100 % 10), 24 * (this.tiles[10 * row + i] % 100 / 10), (i * 24), ((14 - row % 15) * 24), 24, 24);
				SpriteRenderer.drawImageClip(this.bufferGraphics, this.tileSheet, 24 * (this.tiles[10 * row + i] / 100 % 10), 24 * ((this.tiles[10 * row + i] / 100) / 10), (i * 24), ((14 - row % 15) * 24), 24, 24);
			} else {
				SpriteRenderer.drawImageClip(this.bufferGraphics, this.tileSheet, 24 * (this.tiles[10 * row + i] % 10), 24 * (this.tiles[10 * row + i] / 10), (i * 24), ((14 - row % 15) * 24), 24, 24);	
			}
		}
		row++;
	}

	void loadLevel(byte index) {
		byte[] buffer = new byte[2];
		DataInputStream buf = null;
		try {
			buf = new DataInputStream(getClass().getResourceAsStream("/bg" + index + ".out"));
			buf.readFully(buffer, 0, 2);
			// The count is 16-bit little-endian, low byte first: bytes 0x28, 0x00 give 40 rows, so
			// 400 tile values follow.
			this.levelCount = (short) (buffer[0] & 0xff | buffer[1] << 8 & 0xff00);
			for (int i = 0; i < this.levelCount * 10; i++) {
				buf.readFully(buffer, 0, 2);
				this.tiles[i] = (short) (buffer[0] & 0xff | buffer[1] << 8 & 0xff00);
			}
		} catch (Exception e) {
			System.out.println("fxxx j-garbage at lev=" + index + " : " + e.getMessage());
		} finally {
			try {
				buf.close();
			} catch (Exception e) {
			}
		}
		// Row is set back to 0 so the 15 pre-drawn rows fill the whole buffer.
		row = 0;
		while (row < 15) {
			drawRow();
		}
	}
}
