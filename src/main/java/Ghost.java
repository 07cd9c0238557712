/*
 * Moves one maze enemy a tile at a time and draws it, using directional animations that every
 * instance shares and loadFrames fills once. Each tick, update slides the ghost one pixel toward a
 * tile it has already claimed. When idle, it keeps its heading if canMove allows and otherwise
 * picks a random heading for the next tick. It then checks for contact with the hero and calls
 * Hero.startDeath when they touch.
 */
import java.util.Random;

public class Ghost
{
  public static final int dirDown = 0;
  public static final int dirRight = 1;
  public static final int dirUp = 2;
  public static final int dirLeft = 3;
  public static final int noDirection = -1;
  /**
   * Indexed by direction d, the x step is dirDeltas[d] and the y step dirDeltas[d + 1]; for
   * example d = 2 gives (0, -1), one tile up.
   */
  public static int dirDeltas[] = { 0, 1, 0, -1, 0 };
  public static PixelImage[] leftFrames;
  public static PixelImage[] rightFrames;
  public static PixelImage[] upFrames;
  public static PixelImage[] downFrames;
  public static PixelImage markerSprite;
  /**
   * Pixel margin beyond a screen edge within which an off-screen ghost still gets an edge marker.
   */
  public static int markerRange = 20;
  public static int[] oppositeDir = { 2, 3, 0, 1 };
  public static Random random = new Random();
  public int pixelX;
  public int pixelY;
  public int tileX;
  public int tileY;
  /**
   * -1 while idle; startMove sets it, and it is cleared when stepsLeft reaches zero.
   */
  public int currentDir = noDirection;
  public Frames currentAnim;
  /**
   * These initialisers read the static frame arrays, so loadFrames must run before the first Ghost
   * is built.
   */
  public Frames leftAnim = new Frames(leftFrames);
  public Frames rightAnim = new Frames(rightFrames);
  public Frames upAnim = new Frames(upFrames);
  public Frames downAnim = new Frames(downFrames);
  /**
   * Pixels left to travel toward the claimed tile; it starts at 20, one tile's width.
   */
  public int stepsLeft;
  /**
   * When true, moveThisTick flips every tick, so ghosts move one pixel every other tick.
   */
  public static boolean halfSpeed;
  public boolean moveThisTick;
  /**
   * Heading used for pixel steps and next-tile checks; it starts left to match the initial left
   * animation.
   */
  int direction = dirLeft;
  int prevTileX;
  int prevTileY;

  public Ghost()
  {
    currentAnim = leftAnim;
    moveThisTick = true;
  }

  public void update()
  {
    // No movement or contact checks happen while Hero.deathTicks is nonzero.
    if (Hero.deathTicks != 0)
      return;
    if (currentDir != noDirection)
    {
      if (halfSpeed)
        moveThisTick = !moveThisTick;
      if (moveThisTick)
      {
        stepsLeft -= 1;
        // Steps along direction, which equals currentDir during a move because direction only
        // changes while idle.
        pixelX += dirDeltas[direction];
        pixelY += dirDeltas[(direction + 1)];
        if (stepsLeft == 0)
          currentDir = noDirection;
      }
    }
    if (currentDir == noDirection)
    {
      // Remembers the tile being left, so a contact halfway between tiles can still be caught by
      // the overlap test below.
      prevTileX = tileX;
      prevTileY = tileY;
      if (canMove(direction))
      {
        startMove(direction);
      }
      else
      {
        // nextInt() % 4 lies in -3..3, so the absolute value is 0..3. A pick equal to
        // oppositeDir[direction] is redrawn once, and the second draw is kept whatever it is. The
        // ghost stays still this tick and tries the new heading next tick.
        int i = Math.abs(random.nextInt() % 4);
        if (i == oppositeDir[direction])
          i = Math.abs(random.nextInt() % 4);
        direction = i;
      }
    }
    // Contact means the claimed tile equals the hero's tile or the tile at
    // Hero.lastTileX/lastTileY, or the ghost is leaving the hero's tile and the sprites overlap.
    if ((Hero.deathTicks == 0) && (((tileX == Hero.tileX) && (tileY == Hero.tileY)) || ((tileX == Hero.lastTileX) && (tileY == Hero.lastTileY)) || ((prevTileX == Hero.tileX) && (prevTileY == Hero.tileY) && (collidesWithPlayer()))))
      Hero.startDeath();
  }

  public void startMove(int dir)
  {
    currentDir = dir;
    if (dir != noDirection)
    {
      // Tile coordinates jump to the target at once, so canMove and the contact tests see the
      // destination while the pixels still trail behind.
      tileX += dirDeltas[dir];
      tileY += dirDeltas[(dir + 1)];
      stepsLeft = Board.tilePixels;
      if (dir == dirLeft)
        currentAnim = leftAnim;
      else if (dir == dirRight)
        currentAnim = rightAnim;
      else if (dir == dirUp)
        currentAnim = upAnim;
      else if (dir == dirDown)
        currentAnim = downAnim;
    }
  }

  public boolean canMove(int dir)
  {
    // Targets outside the map are refused; inside it, only type 0 tiles are passable.
    int i = tileX + dirDeltas[dir];
    int j = tileY + dirDeltas[(dir + 1)];
    if ((i >= 0) && (j >= 0) && (i < Board.mapWidth) && (j < Board.mapHeight))
      return Board.tileTypes[i][j] == 0;
    return false;
  }

  public void draw()
  {
    // For this visibility test the sprite is treated as 20 by 17 pixels.
    if ((pixelX + 20 < Screen.cameraX) || (pixelY + 17 < Screen.cameraY) || (pixelX > Screen.cameraX + Screen.screenWidth) || (pixelY > Screen.cameraY + Screen.screenHeight))
    {
      // ghost just outside the view: draw a marker at the nearest screen edge
      int markerX = pixelX - Screen.cameraX;
      int markerY = pixelY - Screen.cameraY;
      boolean nearEdge = false;
      // Edges are tried left, top, right, then bottom. With cameraX 100 and pixelX 70, the
      // sprite's right edge at 90 lies within markerRange of 100, so a marker is drawn at x 0 and
      // the ghost's on-screen y.
      if ((pixelX + 20 < Screen.cameraX) && (pixelX + 20 > Screen.cameraX - markerRange))
      {
        markerX = 0;
        nearEdge = true;
      }
      else if ((pixelY + 17 < Screen.cameraY) && (pixelY + 17 > Screen.cameraY - markerRange))
      {
        markerY = 0;
        nearEdge = true;
      }
      else if ((pixelX > Screen.cameraX + Screen.screenWidth) && (pixelX < Screen.cameraX + Screen.screenWidth + markerRange))
      {
        markerX = Screen.screenWidth - 8;
        nearEdge = true;
      }
      else if ((pixelY > Screen.cameraY + Screen.screenHeight) && (pixelY < Screen.cameraY + Screen.screenHeight + markerRange))
      {
        markerY = Screen.screenHeight - 8;
        nearEdge = true;
      }
      if (nearEdge)
        markerSprite.draw(markerX, markerY);
      return;
    }
    // Stores screen coordinates in the animation; collidesWithPlayer compares these later.
    currentAnim.drawX = (pixelX + 1 - Screen.cameraX);
    currentAnim.drawY = (pixelY - Screen.cameraY - 4);
    currentAnim.drawOnScreen();
    // Frames.draw has just advanced frameTick; taking that back on ticks when the ghost did not
    // move keeps the walk cycle in step with movement.
    if (!moveThisTick)
      currentAnim.frameTick -= 1;
  }

  public void setPosition(int x, int y)
  {
    tileX = x;
    tileY = y;
    // Tiles are 20 pixels square, so tile (3, 2) maps to pixel (60, 40).
    pixelX = x * Board.tilePixels;
    pixelY = y * Board.tilePixels;
  }

  static void loadFrames()
  {
    leftFrames = new PixelImage[3];
    leftFrames[0] = new PixelImage("49");
    leftFrames[1] = new PixelImage("50");
    leftFrames[2] = new PixelImage("51");
    rightFrames = new PixelImage[3];
    rightFrames[0] = new PixelImage("40");
    rightFrames[1] = new PixelImage("41");
    rightFrames[2] = new PixelImage("48");
    upFrames = new PixelImage[3];
    upFrames[0] = new PixelImage("45");
    upFrames[1] = new PixelImage("46");
    upFrames[2] = new PixelImage("47");
    downFrames = new PixelImage[3];
    downFrames[0] = new PixelImage("43");
    downFrames[1] = new PixelImage("42");
    downFrames[2] = new PixelImage("44");
  }

  public boolean collidesWithPlayer()
  {
    Frames heroAnim = Hero.currentFrames;
    Frames ghostAnim = currentAnim;
    // Tests rectangle overlap at the last drawn positions, with the ghost shrunk by 2 pixels on
    // each side; frameWidth serves as both the horizontal and the vertical extent.
    return (heroAnim.drawX + heroAnim.frameWidth > ghostAnim.drawX + 2) && (ghostAnim.drawX + ghostAnim.frameWidth - 2 > heroAnim.drawX) && (heroAnim.drawY < ghostAnim.drawY + ghostAnim.frameWidth - 2) && (ghostAnim.drawY + 2 < heroAnim.drawY + heroAnim.frameWidth);
  }
}
