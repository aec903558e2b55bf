/*
 * Runs one level. loadLevel reads the level's byte stream and resets state, then each update
 * scrolls the background, spawns the sprites scheduled for the current frame, plays the exit
 * sequence and steers the player toward a touch target, and render copies the offscreen buffer to
 * the screen with overlays. Key and pointer handlers only set shared fields (drift, touch target,
 * menu and dialog flags) that update reads on the next frame, and an open pause menu or payment
 * dialog freezes update.
 */
package selmerio;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
{
	Graphics 		graphics;
	Image 			buffer;	
	GameCanvas 		canvas;
	SaveData2 		payment;
	BackgroundScroller 	background;
	Gameplay 		world;
	boolean 		menuOpen;
	boolean 		exitRequested;
	byte[] 			levelData;
	final short 		maxBytes = 20000;
	/**
	 * Read cursor into levelData, set to 0 by loadLevel and advanced by update as events are
	 * consumed.
	 */
	short 			dataPos;
	short 			scrollSpeed;
	/**
	 * Frame number at which update reads the next group of sprites from levelData.
	 */
	short 			nextEventTime;
	/**
	 * Pointer target in world units, which are pixels times 10; -1 means no target.
	 */
	int 			touchX, touchY;
	/**
	 * Background scroll position times 10; update divides by 10 to get the row passed to the
	 * background.
	 */
	int 			tickCounter;
	int 			frame;
	/**
	 * Highlighted dialog option: 0 and 1 are the two buttons, -1 is none.
	 */
	byte 			selectedOption;
	byte 			levelNo;
	/**
	 * Count of payment entries not yet positive; while above 0 the dialog owns the screen and the
	 * pointer.
	 */
	byte 			unpaidCount;
	/**
	 * 0 shows no banner, 1 the sending banner, 2 the failure and retry banner.
	 */
	byte 			sendState;
	
	public GameScreen(GameCanvas gc)
	{
		levelData = new byte[maxBytes];	
		canvas = gc;
		background = new BackgroundScroller(this);
		try
		{
			buffer = Image.createImage(240, 320);
		}
		catch(Exception e)
		{
			System.out.println("garbage 2");
		}
		graphics = buffer.getGraphics();
		world = new Gameplay(this);
		payment = new SaveData2("/twpay", canvas.titleScreen);
	}
	
	String[] introTexts = 
	{
		"敌入侵战机已侵入我国领空，为确保战区其它战机顺利集结，发布任务：摧毁敌空中指挥战舰。",
		"海上入侵的敌机已被击退，总部下达命令：攻击敌机后勤基地，摧毁敌沙漠战机。",
		"敌基地被毁，总部下令进攻敌方重要港口达班港，反攻开始！"
	};

	short[][] introMarks =
		{
			{1000,10,20,2027,30,3031,40,999},
			{1000,10,2016,3018,20,30,999},
			{1000,10,20,2023,999}
		};
			
	void loadLevel()
	{
		touchX = touchY = -1;
		unpaidCount = 0;
		sendState = 0;
		menuOpen = false;
		selectedOption = 1;
		// A fixed seed makes GameMath.nextRandom repeat the same sequence each time a level
		// starts.
		GameMath.seed = 19811219;
		frame = 0;
		
		try
		{
			InputStream is = getClass().getResourceAsStream("/lv" + levelNo + ".out");
			// A read may return fewer bytes than asked for: read on until the file or levelData ends.
			int got = 0, n;
			while((n = is.read(levelData, got, maxBytes - got)) > 0)
				got += n;
			is.close();
		}
		catch(Exception e)
		{
			System.out.println("j-garbage shit produced at level=" + levelNo + " : " + e.getMessage());
		}
		background.loadLevel(levelNo);

		tickCounter = 32 * 100;
		scrollSpeed = 2;
				
		dataPos = 0;
		// The stream starts with the first event frame as a little-endian 16-bit value; example:
		// bytes 0x2C, 0x01 give 300.
		nextEventTime = (short)((levelData[dataPos++]&0xff) | ((levelData[dataPos++]&0xff)<<8));
		
		exitRequested = false;
		world.resetGame();
	}

	public void onKeyPressed(int keyCode)
	{
		if(menuOpen)
			return;

		int gameAction = canvas.getGameAction(keyCode);
		
		// Keys 1, 3, 7 and 9 are diagonals: 1 sets both up and left, 9 both down and right.
		if(keyCode == Canvas.KEY_NUM1 || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM3)
			world.driftY = -30;
		if(keyCode == Canvas.KEY_NUM7 || gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM9)
			world.driftY = 30;
		if(keyCode == Canvas.KEY_NUM1 || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM7)
			world.driftX = -30;
		if(keyCode == Canvas.KEY_NUM3 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM9)
			world.driftX = 30;	
		if(gameAction == Canvas.FIRE && world.bombCooldown < 6)	
			world.bombRequested = true;
		
		// Any key press drops the touch target so update stops steering toward it.
		touchX = touchY = -1;
	}

	public void onKeyReleased(int keyCode)
	{
		int gameAction = canvas.getGameAction(keyCode);

		if(keyCode == Canvas.KEY_NUM1 || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM7)
			world.driftY = 0;
		if(keyCode == Canvas.KEY_NUM7 || gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM9)
			world.driftY = 0;	
		if(keyCode == Canvas.KEY_NUM1 || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM3)
			world.driftX = 0;
		if(keyCode == Canvas.KEY_NUM3 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM9)
			world.driftX = 0;
			
		touchX = touchY = -1;
	}
	
	public void render(Graphics g)
	{
		g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		// The intro text shows for the first 200 frames; the indexes need levelNo between 1 and 3.
		if(frame < 200)
			SpriteRenderer.drawWrappedText(g, introTexts[levelNo-1], introMarks[levelNo-1], frame);
		// While unpaidCount is positive, the payment dialog is drawn, and update and pointer input
		// serve only the dialog.
		if(unpaidCount > 0)
		{
			SpriteRenderer.drawImageClip(g, world.playerImage, 0, 0, 15, 93, 209, 134);
			SpriteRenderer.drawImageClip(g, world.playerImage, 117 + 10*(unpaidCount-1), 134, 83 - 15, 152, 10, 8);
			if(selectedOption >= 0)
				SpriteRenderer.drawImageClip(g, world.playerImage, 0, 134 + 19 * selectedOption, 93, 177+23*selectedOption, 117, 19);
			if(sendState > 0)
			{
				if(sendState == 2)
				{
					g.setColor(0x717071);
					g.fillRect(30, 121, 179, 40);
					g.setColor(0xFFF961);
					g.drawString("发送缴费信息失败，", 48, 125, Graphics.TOP | Graphics.LEFT);	
					g.drawString("是否重试？", 48, 143, Graphics.TOP | Graphics.LEFT);	
				}
				else if(sendState == 1)
				{
					g.setColor(0x717071);
					g.fillRect(30, 121, 179, 40);
					g.setColor(0xFFF961);
					g.drawString("正在发送", 88, 134, Graphics.TOP | Graphics.LEFT);	
				}
			}
		}
		else if(menuOpen)
		{
			SpriteRenderer.drawImageClip(g, world.pauseImage, 0, 0, 79, 140, 162-79, 179-140);
			if(canvas.titleScreen.vibrate == 0)
			SpriteRenderer.drawImageClip(g, world.pauseImage, 83, 0, 92, 160, 106-92, 174-160);
		}
	}

	void setTarget(int x, int y)
	{
		if(menuOpen || unpaidCount > 0)
			return;
			
		// Screen pixels scale by 10 to match world coordinates.
		touchX = x * 10;
		touchY = y * 10;
	}

	void onPointerPressed(int x, int y)
	{
		if(unpaidCount > 0)
		{
			// Pressing only highlights an option; onPointerReleased acts when the release lands on
			// the same one.
			if(GameMath.inRect(x,y,93,177,210,196))
				selectedOption = 0;
			else if(GameMath.inRect(x,y,93,200,210,219))
				selectedOption = 1;
			else
				selectedOption = -1;
		}
		else if(!menuOpen)
		{
			if(GameMath.inRect(x,y,211,12,229,29))
				menuOpen = true;
			else 
				setTarget(x, y);
		}
		else
		{
			// With the menu open the hot areas toggle vibration between 0 and 1, return to stage
			// 0, resume, add a life from the top-left corner, or start the exit sequence from the
			// left strip.
			if(GameMath.inRect(x,y,92,160,105,173))
				canvas.titleScreen.vibrate = (byte)(1-canvas.titleScreen.vibrate);
			else if(GameMath.inRect(x,y,114,160,127,173))
			{
				canvas.screen = 0;
				canvas.needsRefresh = false;
				canvas.menu.requestStage((byte)0);
			}
			else if(GameMath.inRect(x,y,135,160,148,173))
				menuOpen = false;
			else if(GameMath.inRect(x,y,0,0,20,20))
				world.lives++;
			else if(GameMath.inRect(x,y,0,200,20,320))
				exitRequested = true;
		}
	}

	void onPointerReleased(int x, int y)
	{
		if(unpaidCount > 0)
		{		
			int opt;
			
			if(GameMath.inRect(x,y,93,177,210,196))
				opt = 0;
			else if(GameMath.inRect(x,y,93,200,210,219))
				opt = 1;
			else
			{
				opt = -1;
				selectedOption = -1;
			}
			
			if(opt < 0 || opt != selectedOption)
				return;
			
			if(selectedOption == 0) 
			{
				// serviceRepaints forces the sending banner onto the screen before the unlock
				// calls run on this thread.
				sendState = 1;
				canvas.repaint();
				canvas.serviceRepaints();
				
				byte i = 0;
				// Calls unlock for entries 0 to 4 in order and stops at the first call that
				// returns 0.
				for(i = 0; i < 5; i++)
					if(payment.unlock(i) == 0)
						break;
					
				// unpaidCount becomes the number of entries not yet positive. Example: 3 of 5 positive
				// leaves 2, and the retry prompt is shown.
				unpaidCount = 5;
				byte[] data = new byte[5];
				payment.copyTo(data);
				for(i = 0; i < 5; i++)
					if(data[i] > 0)
						unpaidCount--;
				
				selectedOption = -1;

				if(unpaidCount > 0)
				{
					sendState = 2;
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
			else
			{
				canvas.titleScreen.submitScore(world.score);
				canvas.screen = 0;
				canvas.needsRefresh = false;
				canvas.menu.requestStage((byte)0);
			}	
		}
	}
	
	public void update()
	{
		if(unpaidCount > 0)
			return;
	
		if(menuOpen)
			return;
		
		if(tickCounter / 10 >= background.levelCount * 24)
			scrollSpeed = 0;
		else
			tickCounter += scrollSpeed;

		background.render(graphics, tickCounter / 10);
		
		// spawn the sprites scheduled for this frame
		if(frame == nextEventTime)
		{
			// Each event is a count byte, then per sprite five 16-bit little-endian values and two
			// single bytes, then the frame of the next event.
			byte n = levelData[dataPos++];
			
			for(byte i = 0; i < n; i++)
			{
				// The high byte is not masked, so each value comes out as a signed 16-bit number;
				// the frame field below masks both bytes.
				world.spawnSprite(((int)(levelData[dataPos++]&0xff | levelData[dataPos++]<<8)),
						(int)(levelData[dataPos++]&0xff | levelData[dataPos++]<<8), 
						(int)(levelData[dataPos++]&0xff | levelData[dataPos++]<<8), 
						(int)(levelData[dataPos++]&0xff | levelData[dataPos++]<<8), 
						(int)(levelData[dataPos++]&0xff | levelData[dataPos++]<<8), 
						levelData[dataPos++], 
						levelData[dataPos++]);
			}

			nextEventTime = (short)(levelData[dataPos++]&0xff | (levelData[dataPos++]&0xff)<<8);
		}
		
		if(exitRequested)
		{
			world.driftY = world.driftX = 0;
			// The player rises 40 units per frame, so the 41-unit window below is hit at least
			// once.
			world.worldY -= 40;

			if(world.worldY <= -960 && world.worldY >= -1000)
			{
				canvas.menu.requestStage((byte)100);
			}
			if(world.worldY <= -6000)
			{
				// After level 1 the payment entries are counted; if any is not positive, stage 101
				// is requested and the dialog then freezes update.
				if(levelNo == 1)
				{
					if(canvas.titleScreen.storageFull)
					{
						canvas.titleScreen.submitScore(world.score);
						canvas.screen = 0;
						canvas.needsRefresh = false;
						canvas.menu.requestStage((byte)0);
						return;
					}

					byte i;
					unpaidCount = 5;
					byte[] data = new byte[5];
					payment.copyTo(data);
					for(i = 0; i < 5; i++)
						if(data[i] > 0)
							unpaidCount --;
					if(unpaidCount > 0)
					{
						menuOpen = false;
						canvas.menu.requestStage((byte)101);
						return;
					}
				}
			
				levelNo++;
							
				// levelNo 4 means the third level is done, so the score is submitted and play
				// returns to stage 0.
				if(levelNo == 4)
				{
					canvas.titleScreen.submitScore(world.score);
					canvas.screen = 0;
					canvas.needsRefresh = false;
					canvas.menu.requestStage((byte)0);
					return;					
				}
				canvas.needsRefresh = true;
				// Level 2 requests stage 3 and level 3 requests stage 5.
				canvas.menu.requestStage((byte)(levelNo * 2 - 1));
				return;
			}
		}
		
		if(!exitRequested && (touchX != -1 && touchY != -1))
		{
			// Within 30 units (3 pixels) the player snaps to the target and steering stops.
			if(((touchX - world.worldX) * (touchX - world.worldX) + (touchY - world.worldY) * (touchY - world.worldY)) <= 900)
			{
				world.worldX = (short)touchX;
				world.worldY = (short)touchY;
				world.driftX = world.driftY = 0;
				touchX = touchY = -1;
			}
			else
			{
				// The y difference is flipped because screen y grows downward; example: a target
				// straight above gives direction 27, sin -1000, so driftY is -30.
				byte direction = GameMath.directionOf(touchX - world.worldX, world.worldY - touchY);
				world.driftX = (byte)(30 * GameMath.cos(direction) / 1000);
				world.driftY = (byte)(30 * GameMath.sin(direction) / 1000);
			}
		}
		
		world.updateFrame();	
		frame++;
	}
}
