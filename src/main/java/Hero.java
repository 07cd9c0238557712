/*
 * Moves the player one grid cell at a time. handleInput advances any slide in progress, turns
 * pendingKey into a direction and asks tryMove whether the neighbouring cell can be entered, then
 * setDirection commits the new cell and pixel target. tryMove also applies the cell's effect: it
 * picks up a key, opens a matching door or finishes the level. update draws the current animation
 * or plays the death sequence that startDeath begins. All state is static and shared with Board,
 * Screen and Game.
 */
import javax.microedition.lcdui.Canvas;

public class Hero {

  /**
   * The direction codes also serve as indices into oppositeDir.
   */
  public static final int DIR_NONE = 0;
  public static final int DIR_LEFT = 1;
  public static final int DIR_RIGHT = 2;
  public static final int DIR_UP = 3;
  public static final int DIR_DOWN = 4;

  /**
   * This is the pixel coordinate where the current slide ends. It holds an x value for left and
   * right moves and a y value for up and down moves.
   */
  public static int targetX;
  public static int pixelX;
  public static int pixelY;
  public static int tileX;
  public static int tileY;
  /**
   * These offsets set where the sprite is drawn relative to its cell's corner, both in setTile and
   * in each slide target.
   */
  protected static int offsetX = 4;
  protected static int offsetY = -5;
  public static final int moveSpeed = 2;
  public static int moveState;
  public static Frames idleFrames;
  public static Frames currentFrames;
  public static Frames leftFrames;
  public static Frames rightFrames;
  public static Frames upFrames;
  public static Frames downFrames;
  public static int deathTicks;
  public static int keysUsed;
  public static int lastKey = 0;
  public static Frames deathFrames;
  /**
   * This maps each direction to its reverse: left with right, up with down, and none to none.
   */
  public static int oppositeDir[] = {
    0, 2, 1, 4, 3
  };
  /**
   * This is the colour 0 to 2 of the carried key, or -1 after a key has opened a door.
   */
  public static byte heldKey = 0;
  public static int turnCount;
  public static int moveKey;
  /**
   * Each handleInput call records the cell held before that tick's input.
   */
  static int lastTileX = 0;
  static int lastTileY = 1;


  Hero() {}


  public static void initAnimations() {
    String leftIds[] = {
      "37", "38", "39"
    };
    String rightIds[] = {
      "21", "22", "23"
    };
    String upIds[] = {
      "31", "32", "33"
    };
    String downIds[] = {
      "34", "35", "36"
    };
    String idleIds[] = {
      "35"
    };
    idleFrames = new Frames(idleIds);
    leftFrames = new Frames(leftIds);
    rightFrames = new Frames(rightIds);
    upFrames = new Frames(upIds);
    downFrames = new Frames(downIds);
    currentFrames = idleFrames;
    // The death frames reuse the middle frame of each walk animation, in the order left, up,
    // right, down.
    PixelImage deathImages[] = new PixelImage[4];
    deathImages[0] = leftFrames.frames[1];
    deathImages[1] = upFrames.frames[1];
    deathImages[2] = rightFrames.frames[1];
    deathImages[3] = downFrames.frames[1];
    deathFrames = new Frames(deathImages);
  }


  public static void handleInput() {
    if(deathTicks != 0) return;

    // Steps moveSpeed px a tick until reaching the target; 20 px cells take 10 ticks.
    if(moveState != DIR_NONE) {
      boolean arrived = false;
      
      if(moveState == DIR_LEFT) {
        pixelX -= moveSpeed;
        if(pixelX <= targetX) arrived = true;
      } else if(moveState == DIR_RIGHT) {
        pixelX += moveSpeed;
        if(pixelX >= targetX) arrived = true;
      } else if(moveState == DIR_UP) {
        pixelY -= moveSpeed;
        if(pixelY <= targetX) arrived = true;
      } else if(moveState == DIR_DOWN) {
        pixelY += moveSpeed;
        if(pixelY >= targetX) arrived = true;
      }

      if(arrived) {
        targetX = 0;
        moveState = DIR_NONE;
        currentFrames = idleFrames;
      }
    }

    // The hero's cell is recorded here, before this tick's key can move it.
    lastTileX = tileX;
    lastTileY = tileY;
    int dir = DIR_NONE;

    if(Game.pendingKey == Canvas.UP) dir = DIR_UP;
    if(Game.pendingKey == Canvas.DOWN) dir = DIR_DOWN;
    if(Game.pendingKey == Canvas.LEFT) dir = DIR_LEFT;
    if(Game.pendingKey == Canvas.RIGHT) dir = DIR_RIGHT;

    // A direction equal to the current move is ignored. tileX and tileY already hold the cell
    // being entered, so a reversal is checked from there.
    if(dir != DIR_NONE && dir != moveState && tryMove(dir)) {
      lastKey = dir;
      setDirection(dir);
    }
  }


  /**
   * With no death under way the frames just follow the hero; otherwise they count down 50 ticks
   * of animation, then reload the level.
   */
  public static void update() {
    if(deathTicks == 0) {
      currentFrames.drawX = pixelX - Screen.cameraX;
      currentFrames.drawY = pixelY - Screen.cameraY;
      currentFrames.drawOnScreen();
      return;
    }

    deathTicks--;
    if(deathTicks > 0) {
      if(currentFrames != deathFrames) {
        currentFrames = deathFrames;
        deathFrames.looping = true;
      }

      Game.graphics.setClip(pixelX - Screen.cameraX, pixelY - Screen.cameraY, 12, 18);
      // From tick 49 down to 21, the sprite sinks by (50 - deathTicks) / 2, which is 1 px at 48
      // and 14 px at 21, inside a 12 by 18 clip.
      if(deathTicks > 20) {
        currentFrames.drawX = pixelX - Screen.cameraX;
        currentFrames.drawY = pixelY - Screen.cameraY + (50 - deathTicks) / 2;
        currentFrames.drawOnScreen();
      } else {
        // At tick 20, the vibration stops and the death frames restart once without looping, fixed
        // 12 px down.
        if(deathTicks == 20) {
          Game.stopVibrate();
          deathFrames.frameIndex = 0;
          deathFrames.looping = false;
          currentFrames.drawX = pixelX - Screen.cameraX;
          currentFrames.drawY = pixelY - Screen.cameraY + 12;
        }
        currentFrames.drawOnScreen();
      }
      Game.graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    } else {
      Board.loadLevel(Board.currentLevel);
    }
  }


  public static void startDeath() {
    Game.pendingKey = -1;
    deathTicks = 50;
    Game.playSound(Game.deathSoundData);
    Game.vibrate();
  }


  /**
   * This places the hero on a cell without animation, pixel position included.
   */
  public static void setTile(int i, int j) {
    tileX = i;
    tileY = j;
    pixelX = tileX * Board.tilePixels + offsetX;
    pixelY = tileY * Board.tilePixels + offsetY;
  }


  /**
   * This returns true only for an empty cell, type 0. Any other in-bounds type blocks the step but
   * may act first. Door types 18 to 26 take colour (tile - 18) % 3, so 23 gives 2, and open only
   * for that key colour. Key types 30 to 32 give colour tile - 30.
   */
  public static boolean tryMove(int dir) {
     int nextX = tileX;
     int nextY = tileY;
     if(dir == DIR_LEFT) {
        nextX--;
     } else if(dir == DIR_RIGHT) {
        nextX++;
     } else if(dir == DIR_UP) {
        nextY--;
     } else if(dir == DIR_DOWN) {
        nextY++;
     } else {
        return false;
     }
 
     if(nextX < 0 || nextY < 0 || nextX >= Board.mapWidth || nextY >= Board.mapHeight) {
       return false;
     }
 
     byte tile = Board.tileTypes[nextX][nextY];

     if(tile == 0) {
       return true;
     }
     if(tile >= 18 && tile <= 26) {
       byte color = (byte)((tile - 18) % 3);
       if(heldKey == color) {
         keysUsed++;
         Board.doorFrame = 10;
         Board.doorColumn = nextX;
         Board.doorRow = nextY;
         heldKey = -1;
       }
       return false;
     }
     if(tile >= 30 && tile <= 32) {
       Game.playSound(Game.keySoundData);
       heldKey = (byte)(tile - 30);
       // Replacing both the type and the Tile makes the cell empty, so the next press walks into
       // it.
       Board.tileTypes[nextX][nextY] = 0;
       Board.tiles[nextX][nextY] = new Tile((byte)0, nextX, nextY);
     }
     if(tile == 28) {
       Board.finishLevel();
     }

     return false;
  }


  /**
   * A direction is accepted only when idle or reversing. Reversing mid-slide steps the cell back:
   * sliding right into tile 5 and then pressing left sets tileX to 4 and retargets it.
   */
  public static void setDirection(int dir) {
    if(moveState != DIR_NONE && dir != oppositeDir[moveState]) return;
    moveState = dir;

    if(dir != DIR_NONE) {
      if(dir == DIR_LEFT) {
        currentFrames = leftFrames;
        tileX--;
        targetX = tileX * Board.tilePixels + offsetX;
      } else if(dir == DIR_RIGHT) {
        currentFrames = rightFrames;
        tileX++;
        targetX = tileX * Board.tilePixels + offsetX;
      } else if(dir == DIR_UP) {
        currentFrames = upFrames;
        tileY--;
        targetX = tileY * Board.tilePixels + offsetY;
      } else if(dir == DIR_DOWN) {
        currentFrames = downFrames;
        tileY++;
        targetX = tileY * Board.tilePixels + offsetY;
      }
    }
  }
}
