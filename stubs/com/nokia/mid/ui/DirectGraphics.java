/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): the pixel drawing that the game
 * calls, got through DirectUtils.getDirectGraphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
	/** 16-bit pixels, 4 bits each of alpha, red, green and blue. */
	int TYPE_USHORT_4444_ARGB = 4444;

	void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
			int width, int height, int manipulation, int format);
}
