/*
 * Until Game.ready is set, paints a splash screen with a loading bar frame. After that it hands
 * the paint Graphics to Game.graphics and calls Game.tick once per paint. A blinking label is
 * drawn on top whenever Game.soundLoaded is set. keyPressed stores a game action in
 * Game.pendingKey and keyReleased clears it to -1, so the field holds the action of the key being
 * held.
 */
import com.siemens.mp.color_game.Sprite;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

	public static int blinkCounter;

	public static boolean splashDrawn = false;
	
	public static int splashX;
	public static int splashY;

	public static final int barWidth = 65;
	
	Sprite sprite;
	
	Graphics cachedGraphics;


	static {
		blinkCounter = 0;
	}
	
	protected void paint(Graphics g) {
		while (g == null);
		
		if (!Game.ready) {
			// splashDrawn limits the splash to one paint, and later paints before Game.ready leave
			// it in place.
			if (!splashDrawn) {
				/* Create the image. */
				Image splash = null;
				try {
					splash = Image.createImage("/data/Splash.png");
				}
				catch (IOException ioex) {
				}
				
				splashX = (Camera.screenWidth - barWidth) >> 1;
				splashY = ((Camera.screenHeight - splash.getHeight()) >> 1) + 52;
				
				g.setColor(0x000000);
				g.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
				g.drawImage(splash, Camera.screenWidth >> 1, Camera.screenHeight >> 1, 
					Graphics.HCENTER | Graphics.VCENTER);
				Game.graphics = g;
				g.setColor(0xffaa33);
				g.fillRect(splashX, splashY-1, barWidth + 2, 7);
				g.setColor(0x000000);
				g.drawRect(splashX - 1, splashY-2, barWidth + 3, 8);
				
				Game.redraw = true;
				Game.ready = true;	
				splashDrawn = true;
				
				splash = null;
				System.gc();
			}
		} else {
			// Makes each paint produce a full redraw through Game.tick.
			if (!Game.ready) {
				Game.redraw = true;
				Game.ready = true;
			}
			Game.graphics = g;
			Game.tick();
		}
		
		if (Game.soundLoaded) {
			// The label is light for 9 paints and dark for the next 12, and then the counter
			// resets.
			blinkCounter++;
			if (blinkCounter < 10)
				g.setColor(0xfafafa);
			else {
				g.setColor(0x646464);
				if (blinkCounter > 20)
					blinkCounter = 0;
			}
			g.drawString(Game.demoLabel, getWidth() >> 1, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	
	
	
	/*============================================*/
	protected void keyPressed(int keyCode) {
		Game.pendingKey = getGameAction(keyCode);
		/* Only the 1 and 3 keys trigger GAME_A and GAME_B; 7 and 9 are ignored. */

		if (Game.pendingKey == Canvas.GAME_A || Game.pendingKey == Canvas.GAME_B) {
			if (keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9) {
				Game.pendingKey = -1;
			}
		}
		// Applied after the filter, so keys 1 and 3 always give GAME_A and GAME_B.
		if (keyCode == Canvas.KEY_NUM1)
			Game.pendingKey = Canvas.GAME_A;
		if (keyCode == Canvas.KEY_NUM3)
			Game.pendingKey = Canvas.GAME_B;
	
	}
		
	/*============================================*/
	protected void keyReleased(int keyCode) {
		Game.pendingKey = -1;
		
	}
	
	
}
