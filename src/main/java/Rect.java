/**
 * Holds a rectangle's position and size, with y passed before x.
 */
public class Rect {
  public int y;
  public int x;
  public int width;
  public int height;

  public Rect(int y, int x, int width, int height) {
    this.x = x;
    this.height = height;
    this.y = y;
    this.width = width;
  }
}
