/**
 * Draws a cell-sized sprite at a grid position as its base tile plus a body and a head sprite.
 * While this cell is GameState's active cell, each draw advances the shared growCounter and slides
 * the two sprites apart inside a clip. Once growCounter passes 30, it writes a tile code, clears
 * the active cell and afterwards draws only a finished marker.
 */
public class Sprout extends Key {
	int gridX;
	int gridY;
	int bodySprite;
	int headSprite;
	boolean done;

	public Sprout(byte index, int gridX, int gridY) {
		super(index, gridX, gridY);
		this.gridX = gridX;
		this.gridY = gridY;
		// Maps index 18 upward to body 21..23 and head 18 upward. For index 23: body 21+5%3=23,
		// head 18+5/3=19.
		bodySprite = (byte) (21 + (index - 18) % 3);
		headSprite = (byte) (18 + (index - 18) / 3);
		// The 2-pixel offset is removed again when drawing the base sprite.
		posX = 20 * this.gridX + 2;
		posY = 20 * this.gridY;
		done = false;
	}

	@Override
	public void draw() {
		Key.sprites[0].draw(posX - 2 - Camera.offsetX, posY - Camera.offsetY);
		if (done) {
			Key.sprites[27].draw(posX + 5 - Camera.offsetX, posY + 4 - Camera.offsetY);
			return;
		}
		if (GameState.activeX == gridX && GameState.activeY == gridY) {
			int x = posX - Camera.offsetX;
			int y = posY - Camera.offsetY;
			// Clips to 20x17 so the rising body and sinking head are cut off at the cell. The
			// full-screen clip is restored afterwards.
			Game.graphics.setClip(x, y, 20, 17);
			// The shift moves the sprites one pixel every four frames.
			Key.sprites[bodySprite].draw(x, y - (GameState.growCounter >> 2));
			Key.sprites[headSprite].draw(x, y + 8 + (GameState.growCounter >> 2));
			Game.graphics.setClip(0, 0, Camera.screenWidth, Camera.screenHeight);
			GameState.growCounter++;
			if (GameState.growCounter > 30) {
				// Tile code 30 plus the head's offset from 18, so head 19 gives 31.
				GameState.tiles[gridX][gridY] = (byte) (30 + headSprite - 18);
				GameState.activeX = -1;
				GameState.activeY = -1;
				done = true;
			}
		} else {
			Key.sprites[bodySprite].draw(posX - Camera.offsetX, posY - Camera.offsetY);
			Key.sprites[headSprite].draw(posX - Camera.offsetX, posY - Camera.offsetY + 8);
		}
	}
}
