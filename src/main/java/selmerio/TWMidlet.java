/*
 * The constructor builds a full-screen GameCanvas, startApp shows it and starts or resumes the
 * game, and exit saves settings before stopping the game and telling the platform it is done.
 */
package selmerio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TWMidlet extends MIDlet  
{
	boolean 				active;
	volatile boolean 		paused = false;
	private final GameCanvas 		gameCanvas;
	
	public TWMidlet() 
	{	
		active = true;
		gameCanvas = new GameCanvas(this);
		gameCanvas.setFullScreenMode(true);
	}

	public void destroyApp(boolean unconditional) 
	{
		gameCanvas.stopGame();
	}

	void exit()
	{
		System.out.println("free before exit: " + Runtime.getRuntime().freeMemory());

		gameCanvas.titleScreen.settings.save(gameCanvas.titleScreen);
		
		destroyApp(false);
		notifyDestroyed();	
	}
	
	public void pauseApp() 
	{
		paused = true;
		// Music control 2 is sent only when the game is inactive and on screen 0.
		if(!active && gameCanvas.screen == 0)
			gameCanvas.musicControl(2);
	}

	public void startApp() 
	{
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.startOrResume();	
	}
}
