/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): wraps a Graphics so that 4444 ARGB
 * pixels are drawn through an RGB image, which clips at the screen's edges.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
					int x, int y, int width, int height, int manipulation, int format)
			{
				int[] argb = new int[width * height];
				for (int row = 0; row < height; row++)
					for (int col = 0; col < width; col++)
					{
						int p = pixels[offset + row * scanlength + col];
						// each 4-bit channel n becomes the 8-bit n * 17
						int c = ((p >> 12 & 15) << 24) | ((p >> 8 & 15) << 16) | ((p >> 4 & 15) << 8) | (p & 15);
						if (!transparency)
							c |= 0xF000000;
						argb[row * width + col] = c * 17;
					}
				g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
