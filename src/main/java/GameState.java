/*
 * Holds the shared level state and drives each frame. handleInput reads Game.pendingKey, updates
 * ghosts and the player, and sets state. update then draws according to state: 1 is play, 3 the
 * scroll map, 4 the held-key screen, 5 the loading message, 6 the splash image and 7 the score
 * screen. startLevel frees the previous level, loads the next one through LevelLoader and resets
 * the player and view, while finishLevel keeps the score screen up until a key is pressed. init
 * must run after Camera.initScreen, because it caches values derived from the screen size.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {

	
	public static final int tileSize = 20;
	
	public static final int viewTiles = 20;

	
	public static short mapWidth;
	
	public static short mapHeight;
	
	static int halfViewTilesX;
	
	static int halfViewTilesY;
	
	static int halfScreenWidth;
	
	static int halfScreenHeight;

	
	public static byte[][] tileTypes;
	
	public static Key[][] tileObjects;
	
	public static short currentLevel;
	
	public static Ghost[] ghosts;
	
	/**
	 * Set when the scroll map must be redrawn; drawMap clears it and draws nothing while it is
	 * false.
	 */
	static boolean dirty;
	
	static boolean scrollMode;
	
	static boolean keyHeld;

	
	static int spare;
	
	static int savedX;
	
	static int savedY;

	
	public static long startTime;
	
	public static long lastTime;

	
	public static SpriteImage clockSprite;
	
	public static SpriteImage markerSprite;
	
	public static boolean blinkOn;
	
	public static SpriteImage hudSprite;

	
	public static SpriteImage keypadIcon;
	
	public static MoveSet spriteDrawer;
	
	static byte viewOffsetX;
	
	static byte viewOffsetY;

	
	static int scratchA;
	
	static int scratchB;
	
	static int visibleCellsX;
	
	static int visibleCellsY;

	
	static boolean showDemo;
	
	static boolean ready;
	
	static byte state;

	
	static {
		GameState.currentLevel = 1;
		GameState.dirty = true;
		GameState.scrollMode = false;
		GameState.keyHeld = false;
		GameState.viewOffsetX = 0;
		GameState.viewOffsetY = 0;
		GameState.scratchA = 0;
		GameState.scratchB = 0;
		GameState.showDemo = true;
		GameState.ready = true;
		GameState.state = 0;
	}
	
	/*============================================*/
	public static void init() {
		
		/* Load the images. */
		Key.loadImages();
		// Ghost frames must exist before LevelLoader builds ghosts, and markerSprite below relies
		// on Key.loadImages having filled Key.images.
		Ghost.loadFrames();
		
		GameState.keypadIcon = new SpriteImage("keyp");
		GameState.hudSprite = new SpriteImage("53");
		
		Ghost.cursorSprite = new SpriteImage("c");
		
		/* Load the map frames. */
		final String[] an = { "l1", "l2", "l3", "l4", "l5", "l6", "l7",
				"l8", "l9", "l10", "l11", "l12", "l13" };
		GameState.spriteDrawer = new MoveSet(an);
		// Non-looping, so drawing never advances the frame and drawMap picks each frame by setting
		// frameIndex.
		GameState.spriteDrawer.looping = false;
		
		Player.initSets();
		
		GameState.clockSprite = new SpriteImage("clock1");
		GameState.markerSprite = Key.images[27];
		
		/* Cache these values. */
		GameState.halfViewTilesX = Camera.screenWidth / GameState.tileSize;
		GameState.halfViewTilesY = Camera.screenHeight / GameState.tileSize;
		
		GameState.visibleCellsX = Camera.screenWidth / 7;
		GameState.visibleCellsY = Camera.screenHeight / 7;
		
		GameState.halfScreenWidth = Camera.screenWidth / 2;
		GameState.halfScreenHeight = Camera.screenHeight / 2;
	
		System.gc();
	}
	
	/*============================================*/
	
	public static void handleInput() {
		// The value 10 equals Canvas.GAME_B, which keyPressed assigns to key 3. While it is held,
		// the held-key screen is selected once and the method returns early, so ghosts and player
		// pause. On release, dirty is set so the scroll map redraws if it is shown next.
		if (Game.pendingKey == 10) {
			if (!keyHeld) {
				state = 4;
			} 
			keyHeld = true;
			return;
		} else {
			if (keyHeld) {
				dirty = true;
				keyHeld = false;
			}
		}
		
		// Canvas.GAME_A, from key 1, toggles the scroll map. The key is consumed so that holding
		// it does not toggle again, and leaving scroll mode falls through to the play branch in
		// the same call.
		if (Game.pendingKey == 9) {
			Game.pendingKey = -1;
			
			if (scrollMode) {
				scrollMode = false;
			} else {
				// The view starts four cells up and left of the player and is clamped to the map,
				// with the upper bound applied before the lower one, so a map smaller than the
				// screen ends at offset 0. Example: mapHeight 30 with 18 visible rows and the
				// player in row 20 gives 16, clamped to 12.
				viewOffsetX = (byte) (Player.gridX - 4);
				viewOffsetY = (byte) (Player.gridY - 4);
				
				if (viewOffsetY > mapHeight - visibleCellsY)
					viewOffsetY = (byte) (mapHeight - visibleCellsY);
				if (viewOffsetY < 0)
					viewOffsetY = 0;
				if (viewOffsetX > mapWidth - visibleCellsX)
					viewOffsetX = (byte) (mapWidth - visibleCellsX);
				if (viewOffsetX < 0)
					viewOffsetX = 0;
				scrollMode = true;
				dirty = true;
			}
		}
		
		if (scrollMode) {
			// An arrow key stays pending until it is released, so holding it scrolls one cell per
			// call; state switches to 3 only when something changed.
			if (Game.pendingKey == Canvas.UP) {
				if (viewOffsetY > 0) {
					-- viewOffsetY;
					dirty = true;
				}
			} else if (Game.pendingKey == Canvas.DOWN) {
				 if (viewOffsetY < mapHeight - visibleCellsY) {
					 ++ viewOffsetY;
					 dirty = true;
				 }
			} else if (Game.pendingKey == Canvas.LEFT) {
				 if (viewOffsetX > 0) {
					 -- viewOffsetX;
					 dirty = true;
				 }
			} else if (Game.pendingKey == Canvas.RIGHT) {
				 if (viewOffsetX < mapWidth - visibleCellsX) {
					 ++ viewOffsetX;
					 dirty = true;
				 }
			}
			if (dirty)
				state = 3;
		} else {
			// Ghosts are updated before Player.updateInput, so their collision test uses the
			// player's state from before this call's input.
			if (ghosts != null) {
				for (int i = 0; i < ghosts.length; ++ i) {
					ghosts[i].update();
				}
			}
			Player.updateInput();
			state = 1;
		}
	}
	
	/*============================================*/
	public static void update() {
		// Turns on the blinking label drawn by GameCanvas.paint; the score and splash screens turn
		// it off.
		Game.soundLoaded = true;
		if (state == 1) {
			/* Update the view. */
			Camera.viewX = Player.posX + 7 - halfScreenWidth;
			Camera.viewY = Player.posY + 11 - halfScreenHeight;
			
			if (Camera.viewY + Camera.screenHeight > GameState.mapHeight * GameState.tileSize) {
				Camera.viewY = GameState.mapHeight * GameState.tileSize - Camera.screenHeight;
			}
			if (Camera.viewX + Camera.screenWidth > GameState.mapWidth * GameState.tileSize) {
				Camera.viewX = GameState.mapWidth * GameState.tileSize - Camera.screenWidth;
			}
			if (Camera.viewY < 0) {
				Camera.viewY = 0;	
			}
			if (Camera.viewX < 0) {
				Camera.viewX = 0;
			}
			
			// Example: viewX 130 gives first column 6 and, with 6 whole tiles on screen, last
			// column 13, which covers the partial tiles at both edges; the last column is capped
			// at the map edge.
			int firstX = Camera.viewX / GameState.tileSize;
			int firstY = Camera.viewY / GameState.tileSize;
			
			if (firstX < 0)
				firstX = 0;
			if (firstY < 0)
				firstY = 0;
			
			int lastX = firstX + halfViewTilesX + 1;
			int lastY = firstY + halfViewTilesY + 1;
			
			/* Fix the last row/column. */
			if (lastX >= GameState.mapWidth)
				lastX = GameState.mapWidth - 1;
			if (lastY >= GameState.mapHeight)
				lastY = GameState.mapHeight - 1;
			
			/* Draw the visible part of the map. */
			for (int dy = firstY; dy <= lastY; ++dy) {
				
				for (int dx = firstX; dx <= lastX; ++dx) {
					if (GameState.tileObjects[dx][dy] != null)
						GameState.tileObjects[dx][dy].draw();
				}
			}
			// The drawing order sets the layering: tiles, then ghosts, then the player, then the
			// HUD icon and held key on top.
			if (ghosts != null) {
				for (int i = 0; i < ghosts.length; ++i) {
					ghosts[i].draw();
				}
			}
			Player.draw();
			
			GameState.keypadIcon.draw(0, 0);

			// heldKey -1 means no key; otherwise its image is Key.images[18 + heldKey].
			if (Player.heldKey != -1) {
				GameState.hudSprite.draw(3, 2);
				Key.images[18 + Player.heldKey].draw(2, 14);
			}

		} else if (state == 3) {
			drawMap();
		} else if (state == 4){
			drawHud();
		} else if (state == 5) {
			drawMessage();
		} else if (state == 6){
			drawSplash();
		} else if (state == 7){
			drawScoreScreen();
		}
	}
	
	/*============================================*/
	/* Shows the screen with current state info. */
	public static void drawHud() {
		
		/* Clear the screen */
		Game.graphics.setColor(0x000000);
		Game.graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
		Game.graphics.setColor(0xfefefe);
			
		if (Player.heldKey != -1) {
			/* Draw the held-key label. */
			final String label = Game.yourKeyIsLabel + ":";
			Game.graphics.drawString(label, 10, 10, 20);
			
			/* Draw the key they're carrying. */
			short keyX = (short) (Camera.screenWidth / 2 - 5);
			short keyY = (short) (Camera.screenHeight / 2 - 5);
			GameState.hudSprite.draw(keyX + 1, keyY);
			Key.images[18 + Player.heldKey].draw(keyX, keyY + 12);
		} else {
			Game.graphics.drawString(Game.noKeyLabel, 10, 10, 20);
			
		}		
	}
	
	/*============================================*/
	public static void drawMap() {
		// Redraws only after something changed, so the scroll map stays on screen without being
		// repainted on each call.
		if (!dirty)
			return;
		
		dirty = false;
		
		
		/* Draw the grid. */
		/* Clear the screen */
		Game.graphics.setColor(0x000000);
		Game.graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
		
		
		for (int gridY = 0; gridY < GameState.mapHeight; ++gridY) {
			for (int gridX = 0; gridX < GameState.mapWidth; ++gridX) {
				// Each cell is 7 by 7 pixels, shifted by the scroll offset; cells before the
				// offset get negative positions and fall off screen.
				final int x = (gridX - viewOffsetX) * 7;
				final int y = (gridY - viewOffsetY) * 7;
				
				
				final byte tile = GameState.tileTypes[gridX][gridY];
				
				if (tile == 0)
					continue;
				GameState.spriteDrawer.posX = x;
				GameState.spriteDrawer.posY =  y;
				
				// Tiles 1 to 17 and 29 use frame 0, tile 28 uses frame 1, and tiles 18 to 26 map
				// to frames 3 to 11, so tile 20 gives frame 5. Any other value reuses the previous
				// frame.
				if ((tile > 0 && tile < 18) || tile == 29)
					GameState.spriteDrawer.frameIndex = 0;
				if (tile >= 18 && tile <= 26)
					spriteDrawer.frameIndex = tile - 15;
				if (tile == 28)
					spriteDrawer.frameIndex = 1;
				
				spriteDrawer.drawToCanvas();
			}
		}
			
		/* Draw the player. */
		GameState.spriteDrawer.posX = (Player.gridX - viewOffsetX) * 7;
		GameState.spriteDrawer.posY = (Player.gridY - viewOffsetY) * 7;
		GameState.spriteDrawer.frameIndex = 2;
		spriteDrawer.drawToCanvas();
		
		/* Frame used for the ghosts. */
		GameState.spriteDrawer.frameIndex = 12;
		
		/* Draw any ghosts. */
		if (ghosts != null) {
			for (int i = 0; i < ghosts.length; ++ i) {
				// Ghosts are plotted at their target tile, not at their pixel position.
				spriteDrawer.posX = (ghosts[i].tileX - viewOffsetX) * 7;
				spriteDrawer.posY = (ghosts[i].tileY - viewOffsetY) * 7;
				spriteDrawer.drawToCanvas();
			}
		}
	}
	
	/*============================================*/
	
	public static void drawMessage() {
		
		/* Clear the screen */
		Game.graphics.setColor(0x000000);
		Game.graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
		
		
		Game.graphics.setColor(0xfefefe);
		Game.graphics.drawString(Game.missingLabel, Camera.screenWidth >> 1, Camera.screenHeight >> 1,
			Graphics.HCENTER | Graphics.BASELINE);
	}
	/*============================================*/
	public static void drawScoreScreen() {
		Game.soundLoaded = false;
		// startTime doubles as a flag: the full screen is built once per level, and after that
		// only the prompt blinks.
		if (startTime != 0) {
			
			/* Clear the screen */
			Game.graphics.setColor(0xffffff);
			Game.graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
			
			final int centerX = Camera.screenWidth >> 1;
			final int centerY = Camera.screenHeight >> 1;
			// Example: 125400 ms elapsed gives 2 minutes and 5 seconds.
			final long elapsed = System.currentTimeMillis() - startTime;
			final long minutesLastTime = elapsed / 60000;
			final long secondsLastTime = elapsed % 60000 / 1000;
			final int bestTime = ScoreTable.scores[currentLevel];
			
			int minutesBestTime;
			int secondsBestTime;
			boolean gotBestTime = false;
			
			/* See if they achieved a new time. */
			if (bestTime == 0 || elapsed < bestTime) {
				ScoreTable.scores[currentLevel] = (int) elapsed;
				minutesBestTime = (int) (elapsed / 60000);
				secondsBestTime = (int)(elapsed % 60000) / 1000;
				ScoreTable.saveScores();
				gotBestTime = true;
			} else {
				/* What is the best time for this level? */
				minutesBestTime = bestTime / 60000;
				secondsBestTime = (bestTime % 60000) / 1000;
			}
			
			Game.graphics.setColor(0x000000);
					
			/* Level completed line. */
			Game.graphics.drawString(Game.levelLabel + " " + (currentLevel + 1) + " "
				+ Game.completedLabel, centerX, 5, Graphics.TOP | Graphics.HCENTER);
			
			/* Time spent on the level. */
			if (minutesLastTime > 0)
				Game.graphics.drawString(minutesLastTime + " " +  Game.minLabel + " " + secondsLastTime
					+ " " + Game.secLabel, 36, 23, Graphics.TOP | Graphics.LEFT);
			else
				Game.graphics.drawString(secondsLastTime + " " + Game.secLabel, 36, 23, Graphics.TOP | Graphics.LEFT);
			
			/* Number of keys used. */
			Game.graphics.drawString(Player.keyCount + " " + Game.keysUsedLabel,
				Camera.screenWidth >> 1, 43, Graphics.TOP | Graphics.HCENTER);
			
			/* Best time. */
			if (gotBestTime) {
				Game.graphics.setColor(0xff0000);
				if (!Game.useSoftKeyLabels)
					Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				
				Game.graphics.drawString(Game.newBestTimeLabel, centerX, 63,
					Graphics.TOP | Graphics.HCENTER);
				Game.graphics.setColor(0x000000);
				if (!Game.useSoftKeyLabels)
					Game.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			} else {
				if (minutesBestTime > 0) {
					// Minutes and seconds are joined with a dot and no padding, so 2 minutes 5
					// seconds shows as 2.5.
					Game.graphics.drawString(Game.bestTimeLabel +" " + minutesBestTime + "." + secondsBestTime,
							centerX, 63, Graphics.TOP | Graphics.HCENTER);
				} else {
					Game.graphics.drawString(Game.bestTimeLabel +" " + secondsBestTime + " " + Game.secLabel,
							centerX, 63, Graphics.TOP | Graphics.HCENTER);
				}
			}
			
			/* Get the new level code. */
			if ((currentLevel + 1) != 25) {
				
				/* Level code label. */
				Game.graphics.drawString(Game.levelCodeLabel + " ",
						centerX - 14, 100, Graphics.TOP | Graphics.HCENTER);
				
			
				Game.graphics.setColor(0xff0000);
				
				/* The code to the next level. */
				Game.graphics.drawString(Game.levelCodes[currentLevel + 1].toString(),
						centerX + 34, 100, Graphics.TOP | Graphics.HCENTER);

			} else {
				Game.graphics.drawString(Game.theEndLabel, centerX, 100, Graphics.TOP | Graphics.HCENTER);
			}
			
			/* Flag the time as finished. */
			startTime = 0;
			GameState.clockSprite.draw(18, 18);
		}
		
		/* Blink the prompt. */
		blinkOn = !blinkOn;
		if (blinkOn) {
			Game.graphics.setColor(0x000000);
			Game.graphics.drawString(Game.pressAnyKeyLabel, Camera.screenWidth >> 1, 115,
				Graphics.TOP | Graphics.HCENTER);
		} else {
			Game.graphics.setColor(0xffffff);
			Game.graphics.fillRect((Camera.screenWidth >> 1) - 41, 115, 82, 15);
		}
	}
	
	/*============================================*/
	public static void drawSplash() {
		Game.soundLoaded = false;
		// showDemo limits this to one drawing until startLevel sets it again, and the image is
		// held only for that drawing.
		if (showDemo) {
			showDemo = false;
			Image demoImage = null;
			try {
				Game.pendingKey = -1;
				System.gc();
				demoImage = Image.createImage("/data/demo.png");
				System.gc();
			}
			catch (Exception ex) {
			}
			Game.graphics.setColor(0x000000);
			Game.graphics.fillRect(0, 0, Camera.screenWidth, Camera.screenHeight);
			Game.graphics.drawImage(demoImage, Camera.screenWidth >> 1, Camera.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
			demoImage = null;
			System.gc();
		}
	}

	/*============================================*/
	static void finishLevel() {
		Game.pendingKey = -1;
		// Keeps state at 7 and forces a repaint every 300 ms until a key is pressed. The pending
		// key is cleared afterwards so the same press does not reach the next level.
		while (Game.pendingKey == -1) {
			state = 7;
			Game.gameCanvas.repaint();
			Game.gameCanvas.serviceRepaints();
			Thread.yield();
			try {
				Thread.sleep(300);
			} catch (Exception ex) {
			}
		}
		
		/* Load the new level. */
		startLevel(currentLevel + 1);
		Game.pendingKey = -1;
	}
	/*============================================*/
	static void startLevel(int level) {
		// Drops the old level's references before loading, so their memory can be reclaimed first.
		ghosts = null;
		tileTypes = null;
		tileObjects = null;
		System.gc();
		// Level 4 is not loaded: the splash image stays up until a key is pressed, and control
		// then returns to the main menu.
		if (level == 4) {
			Game.pendingKey = -1;
			while (Game.pendingKey == -1) {
				state = 6;
				Game.gameCanvas.repaint();
				Game.gameCanvas.serviceRepaints();
				Thread.yield();
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
				}
			}
            Game.soundLoaded = true;
			GameState.showDemo = true;

			Game.menuIndex = 0;
			Game.needsRedraw = true;
			Game.needsRepaint = true;
			Game.playing = false;
			Game.inGameMenu = false;
			Game.currentItems = Game.mainMenuItems;
			Game.pendingKey = -1;
			return;
		}
		// State 5 shows the loading message while the level is read.
		GameState.state = 5;
		Game.gameCanvas.repaint();
		Game.gameCanvas.serviceRepaints();
		Game.playMidi(Game.newMidi);
		LevelLoader ll = new LevelLoader();
		// Example: level 3 reads the resource "/data/3".
		ll.loadLevel("/data/".concat(String.valueOf(String.valueOf(level))));
		GameState.currentLevel = (short) level;
		System.gc();
		Player.moveDir = 0;
		Player.currentSet = Player.idleSet;
		Player.delay = 0;
		Player.keyCount = 0;
		
		GameState.savedX = -1;
		GameState.savedY = -1;
		
		GameState.dirty = true;
		GameState.scrollMode = false;
		GameState.keyHeld = false;
		
		// This unclamped view is replaced by update on the first play frame.
		Camera.viewX = (short) (Player.posX + 10 - GameState.halfScreenWidth);
		Camera.viewY = (short) (Player.posY + 10 - GameState.halfScreenHeight);
		
		Game.pendingKey = -1;
		
		// Set last, so loading time does not count toward the level time.
		GameState.startTime = System.currentTimeMillis();
	}
}
