/*
 * Runs the screens shown outside gameplay: the title menu, name entry after a score, settings,
 * help, the high-score table, credits and an idle state. The active screen is picked by
 * screenState. Key presses enter through handleKey and touches through handlePointer, and render
 * hands drawing to the matching draw method; each handler edits menu, cursor or settings fields
 * and may switch screenState. Every draw method first calls releaseImages and then reloads only
 * the images its screen needs. High scores go through a HighScoreStore, and submitScore must run
 * before name entry so that selectedRow and digits are set; settings are read and written through
 * canvas.titleScreen.
 */
package selmerio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//0: title 1: name entry 2: options 3: help 4: score screen 5: credit 6: idle
public class GameScreen2 {

	/**
	 * Host canvas, which supplies key-to-action mapping, the midlet, the game and menu objects,
	 * the display and music control.
	 */
	GameCanvas canvas;
	/**
	 * Counts calls to tick(). drawScore reads bit 4 of it to blink the cursor: shown for ticks
	 * 16-31, hidden for 0-15, and so on.
	 */
	int tick = 0;
	int menuIndex = 0;// 0 start game, 1 settings, 2 help, 3 high scores,
						// 4 credits, 5 exit
	Image titleBackground;
	/**
	 * These images are loaded again on every draw and nulled by releaseImages, so each screen
	 * holds only its own images.
	 */
	Image backImage, titleImage, arrowImage, selectImage, titleImage2;
	Image option1Image, option2Image, option3Image, optionArrow,
			optionDetailImage;
	Image optionBackground;
	Image charImage, scoreImage;

	/**
	 * Set by left and right navigation. drawTitle then draws the selection strip once from source
	 * y 120 and clears all three flags; later frames use menuIndex * 20.
	 */
	boolean selectionChanged = false;
	boolean navDirty = false;
	boolean moveRight = false;

	HighScoreStore highScore;

	byte stage = 0;
	/**
	 * mode and speed cycle through 0-2 and vibrate through 0-1; the settings screen edits them
	 * through canvas.titleScreen.
	 */
	byte mode = 0;
	byte speed = 0;
	byte vibrate = 0;
	byte startLives;

	/**
	 * storageFull is cleared before the stores are built because the HighScoreStore constructor
	 * receives this screen and sets storageFull to true if opening fails; clearing it afterwards
	 * would hide that failure.
	 */
	public GameScreen2(GameCanvas reCanvas) {
		canvas = reCanvas;
		storageFull = false;
		inputReady = 0;

		// Six name digits per row, matching the length of the digits array.
		highScore = new HighScoreStore("/selmerio", 6, this);
		settings = new SaveData("/twshit", this);
	}

	/**
	 * Dropping every reference before System.gc lets the previous screen's images be reclaimed
	 * before the next draw loads its own.
	 */
	void releaseImages() {
		titleBackground = backImage = titleImage = arrowImage = selectImage = titleImage2 = null;
		option1Image = option2Image = option3Image = optionArrow = optionDetailImage = optionBackground = null;
		charImage = scoreImage = null;
		System.gc();

	}

	void handleTitleKey(int k) {
		k = canvas.getGameAction(k);
		if (k == Canvas.LEFT) {
			// Adding 5 mod 6 steps backward with wraparound: index 0 becomes 5, index 3 becomes 2.
			menuIndex = (menuIndex + 5) % 6;
			selectionChanged = true;
			navDirty = true;
			inputReady = tick;
		} else if (k == Canvas.RIGHT) {
			menuIndex = (menuIndex + 1) % 6;
			selectionChanged = true;
			moveRight = true;
			inputReady = tick;
		} else if (k == Canvas.FIRE) {
			if (menuIndex == 5) {
				canvas.midlet.exit();
			} else if (menuIndex == 0) {
				// Starting a game resets level, score and lives on the game objects. Level 1
				// requests stage 1 * 2 - 1 = 1.
				canvas.pendingStop = true;
				canvas.game.levelNo = 1;
				canvas.menu.requestStage((byte) (canvas.game.levelNo * 2 - 1));
				canvas.titleScreen.startLives = 3;
				canvas.game.world.lastScore = 0;
				canvas.game.world.score = 0;
				canvas.game.world.lives = canvas.titleScreen.startLives;
				canvas.needsRefresh = true;
				canvas.screen = 1;
				if (canvas.titleScreen.vibrate == 1) {
					canvas.display.vibrate(200);

				}
			} else if (menuIndex == 1) {
				// The settings screen opens on row 0, with cursorIndex mirroring the current mode.
				screenState = 2;
				selectedRow = 0;
				cursorIndex = canvas.titleScreen.mode;
			} else if (menuIndex == 2) {
				// Help, high scores and credits each request their own stage number before
				// switching screenState.
				canvas.menu.requestStage((byte) 50);
				screenState = 3;
			} else if (menuIndex == 3) {
				canvas.menu.requestStage((byte) 51);
				screenState = 4;
			} else if (menuIndex == 4) {
				canvas.menu.requestStage((byte) 52);
				screenState = 5;
			}
		}
	}

	/**
	 * Clears to black, then layers the background, the title art, the selection strip and both
	 * arrows. Load failures are swallowed, and drawImageClip skips a null image with a printed
	 * message.
	 */
	void drawTitle(Graphics g) {
		releaseImages();
		try {
			titleBackground = Image.createImage("/opbg.png");
			titleImage = Image.createImage("/title.png");
			titleImage2 = Image.createImage("/title2.png");
			arrowImage = Image.createImage("/arrow.png");
			selectImage = Image.createImage("/opsel.png");
		} catch (Exception ex) {
		}
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		SpriteRenderer.drawImageClip(g, titleBackground, 0, 0, 0, 0, 240, 320);
		SpriteRenderer.drawImageClip(g, titleImage, 0, 0, 104, 10, 133, 117);
		SpriteRenderer.drawImageClip(g, titleImage2, 0, 0, 193, 129, 32, 79);
		if (selectionChanged) {
			SpriteRenderer.drawImageClip(g, selectImage, 0, 120, 94, 255, 84,
					20);
			selectionChanged = false;
			navDirty = false;
			moveRight = false;
		} else {
			SpriteRenderer.drawImageClip(g, selectImage, 0, menuIndex * 20, 94, 255,
					84, 20);
		}

		SpriteRenderer.drawImageClip(g, arrowImage, 0, 0, 70, 259, 12, 13);
		SpriteRenderer.drawImageClip(g, arrowImage, 24, 0, 190, 259, 12, 13);

		// The storage notice is drawn last so it sits over the menu.
		if (storageFull) {
			g.setColor(0x717071);
			g.fillRect(27, 99, 186, 62);
			g.setColor(0xfff961);
			g.drawString("存储空间不足，游戏退出", 32, 104, 20);
			g.drawString("时无法保存用户数据。请", 32, 122, 20);
			g.drawString("删除不必要的应用程序。", 32, 140, 20);
		}

	}

	/**
	 * Name being entered. Each value 0-38 picks a glyph column in char.png at source x value * 10,
	 * and entry starts with 10 in every slot.
	 */
	byte[] digits = new byte[6];
	/**
	 * During name entry this is the edited digit position. On the settings screen it holds the
	 * current value of the selected row.
	 */
	int cursorIndex;
	/**
	 * selectedSlot keeps the submitted score. selectedRow is the table rank during name entry and
	 * the settings row (0-2) on the options screen.
	 */
	int selectedSlot, selectedRow;
	int screenState;
	int inputReady;

	/**
	 * The score is inserted at once with placeholder digits, so its row exists while the name is
	 * typed. insertScore returns 10 (rowCount) when no row is beaten; 10 > 9 then skips entry and
	 * shows the table.
	 */
	void submitScore(int nScore) {
		if (storageFull) {
			screenState = 0;
			return;
		}
		screenState = 1;

		for (byte n = 0; n < highScore.digitCount; n++) {
			digits[n] = 10;
		}

		selectedSlot = nScore;
		selectedRow = highScore.insertScore(selectedSlot, digits);
		cursorIndex = 0;
		if (selectedRow > (int) 9) {
			screenState = 4;
		}
	}

	/**
	 * UP adds 38 mod 39, which steps back (0 becomes 38), and DOWN steps forward (38 becomes 0).
	 * LEFT and RIGHT wrap the cursor over the digitCount positions, so 0 moves left to 5. FIRE
	 * saves the name into the ranked row and shows the table.
	 */
	void handleDigitKey(int k) {
		k = canvas.getGameAction(k);
		if (k == Canvas.FIRE) {
			highScore.writeRow(selectedRow, digits);
			screenState = 4;
		} else if (k == Canvas.UP) {
			digits[cursorIndex] = (byte) ((digits[cursorIndex] + 38) % 39);
		} else if (k == Canvas.DOWN) {
			digits[cursorIndex] = (byte) ((digits[cursorIndex] + 1) % 39);
		} else if (k == Canvas.LEFT) {
			cursorIndex = (cursorIndex + (highScore.digitCount - 1))
					% highScore.digitCount;

		} else if (k == Canvas.RIGHT) {
			cursorIndex = (cursorIndex + 1) % highScore.digitCount;
		}
	}

	/**
	 * Draws all ten rows, but for selectedRow it puts the in-progress digits in place of the
	 * stored ones, so edits show before FIRE saves them.
	 */
	void drawScore(Graphics g) {
		releaseImages();
		try {
			scoreImage = Image.createImage("/score.png");
			charImage = Image.createImage("/char.png");
		} catch (Exception ex) {
		}

		byte[] buffer = new byte[6];
		g.drawImage(scoreImage, 0, 0, 20);
		for (byte n = 0; n < 10; n++) {
			int score = highScore.getScore(n);
			highScore.readRow(n, buffer);
			if (n == selectedRow) {
				for (byte m = 0; m < 6; m++)
					buffer[m] = digits[m];
			}
			// Scores are drawn right-aligned ending at x 120, names from x 150. Rows are 19 px
			// apart from y 82, so row 3 sits at y 139.
			SpriteRenderer.drawNumber(g, charImage, 10, 10, 0, score, 120, 82 + n
					* 19, true);
			SpriteRenderer.drawDigits(g, charImage, 10, 10, 0, buffer, 150, 82 + n
					* 19);
		}
		byte[] dot = new byte[1];
		dot[0] = 38;
		// The blinking marker is glyph 38 placed over the cursor's column: cursor 2 gives x 150 +
		// 20 = 170.
		if ((tick & 16) == 16)
			SpriteRenderer.drawDigits(g, charImage, 10, 10, 1, dot, 150 + cursorIndex
					* 10, 82 + selectedRow * 19);
	}

	SaveData settings;
	/**
	 * Set by HighScoreStore when the store cannot be opened. It makes submitScore return straight
	 * to the title and shows the notice there.
	 */
	boolean storageFull;

	void handleSettingsKey(int k) {
		k = canvas.getGameAction(k);

		if (k == Canvas.FIRE) {
			screenState = 0;
		} else if (k == Canvas.RIGHT) {
			// RIGHT adds 2 mod 3 and LEFT adds 1 mod 3, so from row 0 RIGHT goes to 2 and LEFT to
			// 1. cursorIndex is synced to the new row's value after each move.
			selectedRow = (selectedRow + 2) % 3;
			cursorIndex = (selectedRow == 0) ? canvas.titleScreen.mode
					: (selectedRow == 1) ? canvas.titleScreen.speed
							: canvas.titleScreen.vibrate;
		} else if (k == Canvas.LEFT) {
			selectedRow = (selectedRow + 1) % 3;
			cursorIndex = (selectedRow == 0) ? canvas.titleScreen.mode
					: (selectedRow == 1) ? canvas.titleScreen.speed
							: canvas.titleScreen.vibrate;
		} else if (k == Canvas.DOWN) {
			// DOWN changes nothing unless canvas.musicReady is true. It steps mode or speed back
			// by adding 2 mod 3, or toggles vibrate.
			if (canvas.musicReady == true) {
				if (selectedRow == 0)
					canvas.titleScreen.mode = (byte) ((canvas.titleScreen.mode + 2) % 3);
				else if (selectedRow == 1)
					canvas.titleScreen.speed = (byte) ((canvas.titleScreen.speed + 2) % 3);
				else if (selectedRow == 2 && canvas.musicReady == true){
					canvas.titleScreen.vibrate = (byte) (1-canvas.titleScreen.vibrate);
					// Turning vibrate on calls musicControl(3) and sets musicPending; turning it
					// off calls musicControl(2).
					if(canvas.titleScreen.vibrate==1){
						canvas.musicControl(3);
						canvas.musicPending = true;
					}
					else
						canvas.musicControl(2);
						}
				cursorIndex = (selectedRow == 0) ? canvas.titleScreen.mode
						: (selectedRow == 1) ? canvas.titleScreen.speed
								: canvas.titleScreen.vibrate;
			}
		} else if (k == Canvas.UP) {
			// UP steps mode and speed forward by 1 mod 3 whatever musicReady holds; only the
			// vibrate toggle on row 2 needs musicReady.
			if (selectedRow == 0)
				canvas.titleScreen.mode = (byte) ((canvas.titleScreen.mode + 1) % 3);
			else if (selectedRow == 1)
				canvas.titleScreen.speed = (byte) ((canvas.titleScreen.speed + 1) % 3);
			else if (selectedRow == 2 && canvas.musicReady == true){
				canvas.titleScreen.vibrate = (byte) (1-canvas.titleScreen.vibrate);
				if(canvas.titleScreen.vibrate==1){
					canvas.musicControl(3);
					canvas.musicPending = true;
				}
				else
					canvas.musicControl(2);}
			cursorIndex = (selectedRow == 0) ? canvas.titleScreen.mode
					: (selectedRow == 1) ? canvas.titleScreen.speed
							: canvas.titleScreen.vibrate;
		}
	}

	void drawOptions(Graphics g) {
		releaseImages();
		try {
			optionBackground = Image.createImage("/option.png");
			option1Image = Image.createImage("/option1.png");
			option2Image = Image.createImage("/option2.png");
			option3Image = Image.createImage("/option3.png");
			optionArrow = Image.createImage("/oparrow.png");
			optionDetailImage = Image.createImage("/optionDetail.png");
			backImage = Image.createImage("/back.png");
		} catch (Exception ex) {
		}

		SpriteRenderer.drawImageClip(g, optionBackground, 0, 0, 0, 0, 240, 320);
		// Each option image holds two 32 px frames side by side, and source x 32 picks the
		// highlighted frame for the selected row.
		SpriteRenderer.drawImageClip(g, option3Image, (selectedRow == 2) ? 32 : 0, 0,
				58, 195, 32, 54);
		SpriteRenderer.drawImageClip(g, option2Image, (selectedRow == 1) ? 32 : 0, 0,
				103, 205, 32, 74);
		SpriteRenderer.drawImageClip(g, option1Image, (selectedRow == 0) ? 32 : 0, 0,
				150, 193, 32, 61);
		// oparrow.png stacks the up arrow at source y 0 and the down arrow at y 10. They are drawn
		// where handlePointer hit-tests them.
		SpriteRenderer.drawImageClip(g, optionArrow, 0, 0, 186, 256, 13, 10);
		SpriteRenderer.drawImageClip(g, optionArrow, 0, 10, 186, 294, 13, 10);
		// The detail strip stacks 25 px rows: three for option one, three for option two, then two
		// for row 2. For example, mode 0 gives source y 50, speed 2 gives 75, and vibrate
		// 1 gives 150.
		if (selectedRow == 0) {
			SpriteRenderer.drawImageClip(g, optionDetailImage, 0,
					(canvas.titleScreen.mode + 2) % 3 * 25, 162, 267, 59, 25);
		} else if (selectedRow == 1) {
			SpriteRenderer.drawImageClip(g, optionDetailImage, 0, 3 * 25
					+ (canvas.titleScreen.speed + 1) % 3 * 25, 162, 267, 59, 25);
		} else if (selectedRow == 2) {
			SpriteRenderer.drawImageClip(g, optionDetailImage, 0, 3 * 25 * 2
					+ (canvas.titleScreen.vibrate + 1) % 2 * 25, 162, 267, 59, 25);
		}
		// The back button comes from source y 27 of back.png. Its 54 x 27 spot matches the back
		// rectangle tested in handlePointer.
		SpriteRenderer.drawImageClip(g, backImage, 0, 27, 0, 294, 54, 27);
	}

	void handleHelpKey(int k) {
		k = canvas.getGameAction(k);

		// FIRE is the only key handled here and returns to the title; the score, credit and idle
		// handlers work the same way.
		if (k == Canvas.FIRE) {
			screenState = 0;
		}
	}

	void drawHelp(Graphics g) {
		releaseImages();
		try {
			// The help page is loaded into the scoreImage field, and a version label is drawn in
			// white at the bottom left.
			scoreImage = Image.createImage("/help.png");
		} catch (Exception ex) {
		}
		g.drawImage(scoreImage, 0, 0, 20);
		g.setColor(255,255,255);
		g.drawString("版本1.00", 5, 302, 20);
	}

	void handleScoreKey(int k) {
		k = canvas.getGameAction(k);

		if (k == Canvas.FIRE) {
			screenState = 0;
		}
	}

	/**
	 * Read-only table of all rowCount rows, with no substituted row and no cursor.
	 */
	void drawScoreScreen(Graphics g) {
		releaseImages();
		try {
			scoreImage = Image.createImage("/score.png");
			charImage = Image.createImage("/char.png");
		} catch (Exception ex) {
		}

		byte[] buffer = new byte[6];
		g.drawImage(scoreImage, 0, 0, 20);

		for (byte n = 0; n < highScore.rowCount; n++) {
			int score = highScore.getScore(n);
			highScore.readRow(n, buffer);
			SpriteRenderer.drawNumber(g, charImage, 10, 10, 0, score, 120, 82 + n
					* 19, true);
			SpriteRenderer.drawDigits(g, charImage, 10, 10, 0, buffer, 150, 82 + n
					* 19);

		}
	}

	void handleCreditKey(int k) {
		k = canvas.getGameAction(k);

		if (k == Canvas.FIRE) {
			screenState = 0;
		}
	}

	void drawCredit(Graphics g) {
		releaseImages();
		try {
			scoreImage = Image.createImage("/credit.png");
		} catch (Exception ex) {
		}
		g.drawImage(scoreImage, 0, 0, 20);
	}

	void handleIdleKey(int k) {
		k = canvas.getGameAction(k);

		if (k == Canvas.FIRE) {
			screenState = 0;
		}
	}

	void drawIdle(Graphics g) {
	}

	/**
	 * Any screenState outside 0-6 ignores the key; render below uses the same mapping for drawing.
	 */
	public void handleKey(int k) {
		if (screenState == 0) {
			this.handleTitleKey(k);
		} else if (screenState == 1) {
			this.handleDigitKey(k);
		} else if (screenState == 2) {
			this.handleSettingsKey(k);
		} else if (screenState == 3) {
			this.handleHelpKey(k);
		} else if (screenState == 4) {
			this.handleScoreKey(k);

		} else if (screenState == 5) {
			this.handleCreditKey(k);
		} else if (screenState == 6) {
			this.handleIdleKey(k);
		}
	}

	public void render(Graphics g) {
		if (screenState == 0) {
			this.drawTitle(g);
		} else if (screenState == 1) {
			this.drawScore(g);
		} else if (screenState == 2) {
			this.drawOptions(g);
		} else if (screenState == 3) {
			this.drawHelp(g);
		} else if (screenState == 4) {
			this.drawScoreScreen(g);
		} else if (screenState == 5) {
			this.drawCredit(g);
		} else if (screenState == 6) {
			this.drawIdle(g);
		}
	}

	/**
	 * The rectangles are given as left, top, right, bottom, matching where the images are drawn.
	 * On the settings screen the back button sends -5 through handleKey and the arrows call
	 * handleSettingsKey with -1 and -2. On other non-title screens any tap sends -5.
	 */
	void handlePointer(int x, int y) {
		if (screenState > 0) {
			if (screenState == 2) {
				if (GameMath.inRect(x, y, 0, 294, 54, 321)) {
					handleKey(-5);
				} else if (GameMath.inRect(x, y, 150, 193, 150 + 32, 193 + 61)) {
					selectedRow = 0;
					cursorIndex = canvas.titleScreen.mode;
				} else if (GameMath.inRect(x, y, 103, 205, 103 + 32, 205 + 74)) {
					selectedRow = 1;
					cursorIndex = canvas.titleScreen.speed;
				} else if (GameMath.inRect(x, y, 58, 195, 58 + 32, 195 + 54)) {
					selectedRow = 2;
					cursorIndex = canvas.titleScreen.vibrate;
				} else if (GameMath.inRect(x, y, 186, 256, 186 + 13, 256 + 10)) {
					handleSettingsKey(-1);
				} else if (GameMath.inRect(x, y, 186, 294, 186 + 13, 294 + 10)) {
					handleSettingsKey(-2);
				}
			} else {
				handleKey(-5);
			}
		} else {
			// Taps on the title arrows repeat the keyboard LEFT and RIGHT navigation inline; a tap
			// on the selection strip acts as a key press.
			if (GameMath.inRect(x, y, 70, 259, 82, 272)) {
				menuIndex = (menuIndex + 5) % 6;
				selectionChanged = true;
				navDirty = true;
				inputReady = tick;
			} else if (GameMath.inRect(x, y, 190, 259, 202, 272)) {
				menuIndex = (menuIndex + 1) % 6;
				selectionChanged = true;
				moveRight = true;
				inputReady = tick;
			} else if (GameMath.inRect(x, y, 94, 259, 178, 279)) {
				handleTitleKey(-5);
			}
		}
	}

	/**
	 * The per-screen branches are empty, so only the counter advances; drawScore's blink reads it.
	 */
	public void tick() {
		tick++;
		if (screenState == 0) {
		} else if (screenState == 1) {
		} else if (screenState == 2) {
		} else if (screenState == 3) {
		} else if (screenState == 4) {
		} else if (screenState == 5) {
		} else if (screenState == 6) {
		}
	}

}
