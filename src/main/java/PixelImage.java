/*
 * Draws progress, then loads a named frame through the shared Game.loader and keeps its 4444 ARGB
 * pixels and the loader's current size. The pixels are drawn to a given DirectGraphics or to
 * Game.directGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;

public class PixelImage
{
	public short[] pixels;
	public int width;
	public int height;
	public PixelImage(String filename)
	{
		Game.drawProgress();
		pixels = Game.loader.loadFrames(filename);
		System.gc();
		width = Game.loader.getFrameWidth();
		height = Game.loader.getFrameHeight();
	}
	public void drawTo(DirectGraphics directGraphics, int x, int y)
	{
		directGraphics.drawPixels(pixels, true, 0, width, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}
	public void draw(int x, int y)
	{
		Game.directGraphics.drawPixels(pixels, true, 0, width, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}
}
