/*
 * Runs the level screen as a small state machine. update reads Game.pendingKey and picks state 1
 * (play), 3 (overview map) or 4 (the drawKeyScreen view), and draw paints whichever state is
 * current. loadLevel and finishLevel set states 5, 6 and 7 themselves and block in repaint loops.
 * Level data lives in shared static arrays that LevelLoader fills, and the hero's update runs
 * inside draw after tiles and ghosts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board
{
  public static final int tilePixels = 20;
  public static final int tileSpan = 20;

  public static Frames tileDrawer;
  public static short mapWidth;
  public static short mapHeight;
  /**
   * Whole 20-pixel tiles that fit on the screen; set in init.
   */
  static int viewTilesX;
  static int viewTilesY;
  static int screenCenterX;
  static int screenCenterY;
  public static byte[][] tileTypes;
  public static Tile[][] tiles;
  public static short currentLevel = 1;

  public static Ghost[] ghosts;
  /**
   * drawMap repaints only while this is set.
   */
  static boolean needsRedraw = true;
  /**
   * True while the overview map is shown instead of play.
   */
  static boolean mapShown = false;
  /**
   * Set while GAME_B is pending, so state 4 is entered only on the first tick of a press.
   */
  static boolean pauseLatched = false;
  static boolean running;
  /**
   * The door that a matching key opens (-1 for none) and the frame of its opening.
   */
  static int doorFrame;
  static int doorColumn;
  static int doorRow;
  /**
   * Nonzero from loadLevel until the first results paint, which times the level from it and then
   * zeroes it.
   */
  public static long levelStartTime;
  public static long menuOpenedTime;
  public static PixelImage timeIcon;
  public static PixelImage statsIcon;
  public static boolean blinkOn;
  public static PixelImage levelIcon;

  public static PixelImage keyIcon;
  /**
   * Top-left map tile of the overview; as bytes these hold -128..127.
   */
  static byte viewOffsetX = 0;
  static byte viewOffsetY = 0;
  static int spareX = 0;
  static int spareY = 0;
  /**
   * Tiles that fit on the screen in the 7-pixel overview.
   */
  static int miniTilesX;
  static int miniTilesY;
  static Image winImageB = null;
  static Image winImageW = null;
  /**
   * Reset to true after each win, so the next win screen reloads its images.
   */
  static boolean winImagesPending = true;
  static boolean winBlink = true;
  /**
   * 1 play, 3 overview map, 4 key screen, 5 loading, 6 win, 7 results; draw ignores any other
   * value.
   */
  static byte state = 0;

  public static void init()
  {
    // Tile sprites load first because statsIcon reuses Tile.sprites[27]; Ghost frames must exist
    // before LevelLoader builds any Ghost.
    Tile.loadSprites();
    Ghost.loadFrames();
    keyIcon = new PixelImage("keyp");
    levelIcon = new PixelImage("53");

    Ghost.markerSprite = new PixelImage("c");
    String[] names = { "l1", "l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "l10", "l11", "l12", "l13" };
    tileDrawer = new Frames(names);
    // Non-looping, so drawMap picks each frame by setting frameIndex directly.
    tileDrawer.looping = false;
    Hero.initAnimations();

    timeIcon = new PixelImage("clock1");
    statsIcon = Tile.sprites[27];
    // Derived from Screen, which must already be sized. A 128 by 128 screen gives 6 tiles each way
    // in play, 18 in the overview, and centre (64, 64).
    viewTilesX = (Screen.screenWidth / tilePixels);
    viewTilesY = (Screen.screenHeight / tilePixels);
    miniTilesX = (Screen.screenWidth / 7);
    miniTilesY = (Screen.screenHeight / 7);
    screenCenterX = (Screen.screenWidth / 2);
    screenCenterY = (Screen.screenHeight / 2);
    System.gc();
  }

  public static void update()
  {
    // GAME_B shows the key screen on its first tick and freezes ghosts and hero for as long as the
    // key stays pending.
    if (Game.pendingKey == Canvas.GAME_B)
    {
      if (!pauseLatched)
        state = 4;
      pauseLatched = true;
      return;
    }
    // On the first tick after GAME_B clears, the overview map, if open, is forced to repaint over
    // the key screen.
    if (pauseLatched)
    {
      needsRedraw = true;
      pauseLatched = false;
    }
    // toggle the overview map
    if (Game.pendingKey == Canvas.GAME_A)
    {
      // Consumed so that the toggle fires once per press.
      Game.pendingKey = -1;
      if (mapShown)
      {
        mapShown = false;
      }
      else
      {
        // Opens the overview with the hero 4 tiles from its top-left corner. A hero at (2, 10)
        // gives (-2, 6), clamped to (0, 6). The upper clamp runs before the lower, so a map
        // smaller than the view ends at 0.
        viewOffsetX = (byte)(Hero.tileX - 4);
        viewOffsetY = (byte)(Hero.tileY - 4);
        if (viewOffsetY > mapHeight - miniTilesY)
          viewOffsetY = ((byte)(mapHeight - miniTilesY));
        if (viewOffsetY < 0)
          viewOffsetY = 0;
        if (viewOffsetX > mapWidth - miniTilesX)
          viewOffsetX = ((byte)(mapWidth - miniTilesX));
        if (viewOffsetX < 0)
          viewOffsetX = 0;
        mapShown = true;
        needsRedraw = true;
      }
    }
    if (mapShown)
    {
      // The arrows scroll by one tile within the same limits; this method does not clear
      // pendingKey.
      if ((Game.pendingKey == Canvas.UP) && (viewOffsetY > 0))
      {
        viewOffsetY = ((byte)(viewOffsetY - 1));
        needsRedraw = true;
      }
      else if ((Game.pendingKey == Canvas.DOWN) && (viewOffsetY < mapHeight - miniTilesY))
      {
        viewOffsetY = ((byte)(viewOffsetY + 1));
        needsRedraw = true;
      }
      else if ((Game.pendingKey == Canvas.LEFT) && (viewOffsetX > 0))
      {
        viewOffsetX = ((byte)(viewOffsetX - 1));
        needsRedraw = true;
      }
      else if ((Game.pendingKey == Canvas.RIGHT) && (viewOffsetX < mapWidth - miniTilesX))
      {
        viewOffsetX = ((byte)(viewOffsetX + 1));
        needsRedraw = true;
      }
      // When nothing changed, state is left as it was, and drawMap would skip the repaint anyway.
      if (needsRedraw)
        state = 3;
    }
    else
    {
      // Ghosts move before the hero reads input; ghost contact is checked inside Ghost.update.
      if (ghosts != null)
        for (int i = 0; i < ghosts.length; i++)
          ghosts[i].update();
      Hero.handleInput();
      state = 1;
    }
  }

  public static void draw()
  {
    if (state == 1)
    {
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      // Centres the camera on a point 7 right and 11 down from the hero's pixel origin, then
      // clamps it to the map. The lower clamps run last, so a map smaller than the screen pins the
      // camera at 0.
      Screen.cameraX = (Hero.pixelX + 7 - screenCenterX);
      Screen.cameraY = (Hero.pixelY + 11 - screenCenterY);
      if (Screen.cameraY + Screen.screenHeight > mapHeight * tilePixels)
        Screen.cameraY = (mapHeight * tilePixels - Screen.screenHeight);
      if (Screen.cameraX + Screen.screenWidth > mapWidth * tilePixels)
        Screen.cameraX = (mapWidth * tilePixels - Screen.screenWidth);
      if (Screen.cameraY < 0)
        Screen.cameraY = 0;
      if (Screen.cameraX < 0)
        Screen.cameraX = 0;
      // Visible tiles plus one extra column and row for partial tiles. cameraX 45 with viewTilesX
      // 6 draws columns 2 through 9, capped at the last map column.
      int firstColumn = Screen.cameraX / tilePixels;
      int firstRow = Screen.cameraY / tilePixels;
      if (firstColumn < 0)
        firstColumn = 0;
      if (firstRow < 0)
        firstRow = 0;
      int lastColumn = firstColumn + viewTilesX + 1;
      int lastRow = firstRow + viewTilesY + 1;
      if (lastColumn >= mapWidth)
        lastColumn = mapWidth - 1;
      if (lastRow >= mapHeight)
        lastRow = mapHeight - 1;
      // Tiles paint before ghosts, and Hero.update runs afterwards with the camera set above.
      for (int row = firstRow; row <= lastRow; row++)
        for (int column = firstColumn; column <= lastColumn; column++)
          if (tiles[column][row] != null)
            tiles[column][row].draw();
      if (ghosts != null)
        for (int i = 0; i < ghosts.length; i++)
          ghosts[i].draw();
      Hero.update();
      keyIcon.draw(0, 0);
      // Without a held key only the key icon is shown; otherwise the level icon and sprite 18
      // + heldKey are drawn under it.
      if (Hero.heldKey == -1)
        return;
      levelIcon.draw(3, 2);
      Tile.sprites[(18 + Hero.heldKey)].draw(2, 14);
    }
    else if (state == 3)
    {
      drawMap();
    }
    else if (state == 4)
    {
      drawKeyScreen();
    }
    else if (state == 5)
    {
      drawLoading();
    }
    else if (state == 6)
    {
      drawWin();
    }
    else if (state == 7)
    {
      drawResults();
    }
  }

  public static void drawKeyScreen()
  {
    Game.graphics.setColor(0);
    Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    Game.graphics.setColor(254, 254, 254);
    // With a held key, the level icon and its sprite appear near the screen centre.
    if (Hero.heldKey != -1)
    {
      Game.graphics.drawString(Game.yourKeyLabel, 10, 10, Graphics.TOP | Graphics.LEFT);
      short x = (short)(Screen.screenWidth / 2 - 5);
      short y = (short)(Screen.screenHeight / 2 - 5);
      levelIcon.draw(x + 1, y);
      Tile.sprites[(18 + Hero.heldKey)].draw(x, y + 12);
      return;
    }
    Game.graphics.drawString(Game.noKeyLabel, 10, 10, Graphics.TOP | Graphics.LEFT);
  }

  public static void drawMap()
  {
    if (!needsRedraw)
      return;
    needsRedraw = false;
    Game.graphics.setColor(0);
    Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    // Each tile becomes a 7-pixel cell shifted by the view offset; type 0 is left black.
    for (int i = 0; i < mapHeight; i++)
      for (int j = 0; j < mapWidth; j++)
      {
        int k = (j - viewOffsetX) * 7;
        int m = (i - viewOffsetY) * 7;
        byte n = tileTypes[j][i];
        if (n == 0)
          continue;
        tileDrawer.drawX = k;
        tileDrawer.drawY = m;
        // Types 1-17 and 29 use frame 0, types 18-26 use frames 3-11 (type 20 gives 5), and type
        // 28 uses frame 1; any other nonzero type reuses the frame set last.
        if (((n > 0) && (n < 18)) || (n == 29))
          tileDrawer.frameIndex = 0;
        if ((n >= 18) && (n <= 26))
          tileDrawer.frameIndex = (n - 15);
        if (n == 28)
          tileDrawer.frameIndex = 1;
        tileDrawer.drawOnScreen();
      }
    // The hero is drawn as frame 2 and ghosts as frame 12, on top of the tiles.
    tileDrawer.drawX = ((Hero.tileX - viewOffsetX) * 7);
    tileDrawer.drawY = ((Hero.tileY - viewOffsetY) * 7);
    tileDrawer.frameIndex = 2;
    tileDrawer.drawOnScreen();
    tileDrawer.frameIndex = 12;
    if (ghosts != null)
      for (int i = 0; i < ghosts.length; i++)
      {
        tileDrawer.drawX = ((ghosts[i].tileX - viewOffsetX) * 7);
        tileDrawer.drawY = ((ghosts[i].tileY - viewOffsetY) * 7);
        tileDrawer.drawOnScreen();
      }
  }

  public static void drawLoading()
  {
    Game.graphics.setColor(0);
    Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    Game.graphics.setColor(254, 254, 254);
    Game.graphics.drawString(Game.loadingLabel, Screen.screenWidth >> 1, Screen.screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
  }

  public static void drawResults()
  {
    // The full results are painted only on the first call after a level; later calls from
    // finishLevel's loop only blink the prompt.
    if (levelStartTime != 0L)
    {
      Game.graphics.setColor(0xFFFFFF);
      Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      int centerX = Screen.screenWidth >> 1;
      // Elapsed milliseconds are split into minutes and seconds; 75300 gives 1 min 15 s.
      long elapsed = System.currentTimeMillis() - levelStartTime;
      long minutes = elapsed / 60000;
      long seconds = elapsed % 60000 / 1000;
      boolean newBest = false;
      int best = Preferences.scores[currentLevel];
      // A stored 0 means no best yet, so the first finish always records; a new best is saved at
      // once.
      if ((best == 0) || (elapsed < best))
      {
        best = (int)elapsed;
        Preferences.scores[currentLevel] = best;
        Preferences.save();
        newBest = true;
      }
      // The best time is shown as minutes.seconds without padding, so 125000 ms prints 2.5.
      int bestMinutes = best / 60000;
      int bestSeconds = best % 60000 / 1000;
      Game.graphics.setColor(0);
      Game.graphics.drawString(Game.levelLabel + " " + (currentLevel + 1) + " " + Game.completedLabel, centerX, 5, Graphics.TOP | Graphics.HCENTER);
      if (minutes > 0)
        Game.graphics.drawString(minutes + " " + Game.minLabel + " " + seconds + " " + Game.secLabel, 36, 33, Graphics.TOP | Graphics.LEFT);
      else
        Game.graphics.drawString(seconds + " " + Game.secLabel, 36, 33, Graphics.TOP | Graphics.LEFT);
      Game.graphics.drawString(Hero.keysUsed + " " + Game.keysUsedLabel, 36, 53, Graphics.TOP | Graphics.LEFT);
      if (newBest)
      {
        Game.graphics.setColor(0xFF0000);
        Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        Game.graphics.drawString(Game.newBestTimeLabel, centerX, 73, Graphics.TOP | Graphics.HCENTER);
        Game.graphics.setColor(0);
        Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      }
      else if (bestMinutes > 0)
      {
        Game.graphics.drawString(Game.bestTimeLabel + " " + bestMinutes + "." + bestSeconds, centerX, 73, Graphics.TOP | Graphics.HCENTER);
      }
      else
      {
        Game.graphics.drawString(Game.bestTimeLabel + " " + bestSeconds + " " + Game.secLabel, centerX, 73, Graphics.TOP | Graphics.HCENTER);
      }
      // After level 25 (currentLevel 24) there is no next code, so the end text replaces it.
      if (currentLevel + 1 != 25)
      {
        Game.graphics.drawString(Game.levelCodeLabel + " ", centerX - 14, 100, Graphics.TOP | Graphics.HCENTER);
        Game.graphics.setColor(0xFF0000);
        Game.graphics.drawString(Game.codeStrings[(currentLevel + 1)].toString(), centerX + 34, 100, Graphics.TOP | Graphics.HCENTER);
      }
      else
      {
        Game.graphics.drawString(Game.theEndText, centerX, 100, Graphics.TOP | Graphics.HCENTER);
      }
      // Cleared so that the block above runs once per finish.
      levelStartTime = 0L;
      timeIcon.draw(18, 28);
      statsIcon.draw(22, 50);
    }
    // Flips on each paint; in the off phase an 82 by 15 white box covers the prompt.
    blinkOn = !blinkOn;
    if (blinkOn)
    {
      Game.graphics.setColor(0);
      Game.graphics.drawString(Game.pressAnyKeyText, Screen.screenWidth >> 1, 115, Graphics.TOP | Graphics.HCENTER);
    }
    else
    {
      Game.graphics.setColor(0xFFFFFF);
      Game.graphics.fillRect((Screen.screenWidth >> 1) - 41, 115, 82, 15);
    }
  }

  public static void drawWin()
  {
    // The first paint loads the three images with a garbage collection between loads, paints the
    // large one centred once and drops it. Later paints only alternate the two banners at the top.
    if (winImagesPending)
    {
      winImagesPending = false;
      Image winImage = null;
      try
      {
        Game.pendingKey = -1;
        System.gc();
        winImage = Image.createImage("/data/win.png");
        System.gc();
        winImageB = Image.createImage("/data/congB.png");
        System.gc();
        winImageW = Image.createImage("/data/congW.png");
        System.gc();
      }
      catch (Exception e)
      {
      }
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      Game.graphics.drawImage(winImage, Screen.screenWidth >> 1, Screen.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      winImage = null;
      System.gc();
    }
    if (winBlink)
      Game.graphics.drawImage(winImageB, Screen.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
    else
      Game.graphics.drawImage(winImageW, Screen.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
    winBlink = !winBlink;
  }

  static void finishLevel()
  {
    // Blocks the calling thread, forcing a synchronous results repaint every 300 ms until some
    // other code sets pendingKey.
    Game.pendingKey = -1;
    // show the results until a key is pressed
    while (Game.pendingKey == -1)
    {
      state = 7;
      Game.canvas.repaint();
      Game.canvas.serviceRepaints();
      Thread.yield();
      try
      {
        Thread.sleep(300L);
      }
      catch (Exception e)
      {
      }
    }
    // Loads the next level; 25 leads to the win screen instead.
    loadLevel(currentLevel + 1);
    Game.pendingKey = -1;
  }

  static void loadLevel(int level)
  {
    // The old level arrays are dropped and collected before the new level is read.
    ghosts = null;
    tileTypes = null;
    tiles = null;
    System.gc();
    // Level 25 is past the last level: the win screen blinks until a key is pressed, then control
    // returns to the main menu.
    if (level == 25)
    {
      Game.pendingKey = -1;
      while (Game.pendingKey == -1)
      {
        state = 6;
        Game.canvas.repaint();
        Game.canvas.serviceRepaints();
        Thread.yield();
        try
        {
          Thread.sleep(300L);
        }
        catch (InterruptedException e)
        {
        }
      }
      winImagesPending = true;
      Game.menuIndex = 0;
      Game.redraw = true;
      Game.ready = true;
      Game.inGame = false;
      Game.inMenu = false;
      Game.currentMenu = Game.mainMenu;
      Game.pendingKey = -1;
      return;
    }
    // The loading screen is painted synchronously before the resource is read.
    state = 5;
    Game.canvas.repaint();
    Game.canvas.serviceRepaints();
    Game.playSound(Game.levelSoundData);
    new LevelLoader().loadLevel("/data/" + level);
    currentLevel = ((short)level);
    System.gc();
    // The hero's per-level state and the board's flags are reset; no door is selected.
    Hero.moveState = Hero.DIR_NONE;
    Hero.currentFrames = Hero.idleFrames;
    Hero.deathTicks = 0;
    Hero.keysUsed = 0;
    doorColumn = -1;
    doorRow = -1;
    needsRedraw = true;
    mapShown = false;
    pauseLatched = false;
    // A provisional camera; draw recomputes it every frame from the hero's position.
    Screen.cameraX = ((short)(Hero.pixelX + 10 - screenCenterX));
    Screen.cameraY = ((short)(Hero.pixelY + 10 - screenCenterY));
    Game.pendingKey = -1;
    // Starts the timer that drawResults reads.
    levelStartTime = System.currentTimeMillis();
  }
}
