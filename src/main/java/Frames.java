/*
 * Cycles through a fixed list of PixelImages drawn at one position, advancing one frame every
 * frameDelay draws when looping. Frame size comes from the first image, so both constructors need
 * at least one. Callers set drawX and drawY, and for non-looping use frameIndex, before each draw.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Frames
{
  public int drawX;
  public int drawY;
  public int frameWidth;
  public int frameHeight;
  /**
   * Draws per frame; with the default 2 and three frames, a full cycle takes six draws.
   */
  public int frameDelay = 2;
  public int frameTick;
  public int frameIndex;
  public int frameCount;
  public boolean looping = true;

  public PixelImage[] frames;

  public Frames(PixelImage[] images)
  {
    frames = images;
    frameCount = images.length;
    frameWidth = images[0].width;
    frameHeight = images[0].height;
  }

  public Frames(String[] names)
  {
    frameCount = names.length;
    frames = new PixelImage[frameCount];
    for (int i = 0; i < frameCount; i++)
      frames[i] = new PixelImage(names[i]);
    frameWidth = frames[0].width;
    frameHeight = frames[0].height;
  }

  public void draw(DirectGraphics g)
  {
    frames[frameIndex].drawTo(g, drawX, drawY);
    if (!looping)
      return;
    // The pre-increment reaches frameDelay on every frameDelay-th draw and then resets; frameIndex
    // wraps from frameCount back to 0.
    if (++frameTick == frameDelay)
    {
      frameIndex += 1;
      if (frameIndex == frameCount)
        frameIndex = 0;
      frameTick = 0;
    }
  }

  /**
   * Draws through the shared Game.directGraphics.
   */
  public void drawOnScreen()
  {
    draw(Game.directGraphics);
  }
}
