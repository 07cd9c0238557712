/**
 * Holds the camera's map-pixel origin and the canvas size, which initScreen reads from Game.canvas
 * while resetting the camera to zero.
 */
public class Screen
{
  public static int cameraX;
  public static int cameraY;
  public static short screenWidth;
  public static short screenHeight;

  public static void initScreen()
  {
    cameraX = 0;
    cameraY = 0;
    screenWidth = (short)Game.canvas.getWidth();
    screenHeight = (short)Game.canvas.getHeight();
  }
}
