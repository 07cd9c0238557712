import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that paints the splash once, then drives the game loop from paint on
 * later runs.
 */
public class SplashCanvas extends FullCanvas
{
	public static boolean splashDrawn = false;
	public static int barX;
	public static int barY;
	public static final int barWidth = 65;
	protected void paint(Graphics g) 
	{
		DeviceControl.setLights(0, 100);
		while (g == null);
		if (!Game.started)
		{
				if (!splashDrawn)
				{
					Image splash = null;
					try
					{
						splash = Image.createImage("/data/Splash.png");
					}
					catch (IOException e){}
					barX = (Screen.screenWidth - barWidth) >> 1;
					// The bar sits a fixed 52 pixels below the top of the centred image.
					barY = ((Screen.screenHeight - splash.getHeight()) >> 1) + 52;
					g.setColor(0x000000);
					g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
					g.drawImage(splash, Screen.screenWidth >> 1, Screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					// The game keeps this Graphics and its DirectGraphics wrapper for all later
					// drawing.
					Game.graphics = g;
					Game.directGraphics = DirectUtils.getDirectGraphics(g);
					g.setColor(0x000000);
					g.drawRect(barX - 1, barY - 2, barWidth + 3, 7 + 1);
					g.setColor(0xFFAA33);
					g.fillRect(barX, barY - 1, barWidth + 2, 7);
					// Setting ready and splashDrawn here makes the splash draw only once; later
					// paints do nothing until Game.started is set.
					Game.redraw = true;
					Game.ready = true;
					splashDrawn = true;
					splash = null;
					System.gc();
				}
		}
		else
		{
			if (!Game.ready)
			{
				Game.redraw = true;
				Game.ready = true;
			}
			Game.tick();
		}
	}
	protected void keyPressed(int keyCode) 
	{
		Game.pendingKey = getGameAction(keyCode);
		// Keys 7 and 9 mapped to GAME_A or GAME_B are cleared, so only 1 and 3 below give those
		// actions.
		if ((Game.pendingKey == GAME_A || Game.pendingKey == GAME_B) && (keyCode == KEY_NUM7 || keyCode == KEY_NUM9))
			Game.pendingKey = -1;
		
		if (keyCode == KEY_NUM1)
			Game.pendingKey = GAME_A;

		if (keyCode == KEY_NUM3)
			Game.pendingKey = GAME_B;

		// soft keys act as fire
		if (keyCode == -6 || keyCode == -7)
			Game.pendingKey = FIRE;
	}

	protected void keyReleased(int keyCode) 
	{
		// Any release clears the pending key, even if another key is still held.
		Game.pendingKey = -1;
	}
}
