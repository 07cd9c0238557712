/**
 * Draws a cell's base sprite with body and head frames chosen by its type. While Board's door
 * position is this cell, the frames slide apart inside a 20 by 17 clip, one pixel per four
 * Board.doorFrame ticks. Past 30 ticks it rewrites the cell's type, clears the door position and
 * then draws only frame 27.
 */
public class CellSprite extends Tile
{
	int column;
	int row;
	int bodyFrame;
	int headFrame;
	boolean finished;
	public CellSprite(byte type, int column, int row)
	{
		super(type, column, row);
		this.column = column;
		this.row = row;
		// Type 22 gives body 21 + 4 % 3 = 22 and head 18 + 4 / 3 = 19.
		bodyFrame = (byte)(21 + ((type - 18) % 3));
		headFrame = (byte)(18 + ((type - 18) / 3));
		pixelX = column * Board.tilePixels + 2;
		pixelY = row * Board.tilePixels;
		finished = false;
	}
	public void draw()
	{
		sprites[0].draw(pixelX - 2 - Screen.cameraX, pixelY - Screen.cameraY);
		if (!finished)
		{
			if (Board.doorColumn == column && Board.doorRow == row) 
			{
				int dx = pixelX - Screen.cameraX;
				int dy = pixelY - Screen.cameraY;
				Game.graphics.setClip(dx, dy, 20, 17);
				sprites[bodyFrame].draw(dx, dy - (Board.doorFrame >> 2));
				sprites[headFrame].draw(dx, dy + 8 + (Board.doorFrame >> 2));
				Game.graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
				Board.doorFrame++;
				if (Board.doorFrame > 30)
				{
					Board.tileTypes[column][row] = (byte)(30 + headFrame - 18);
					Board.doorColumn = -1;
					Board.doorRow = -1;
					finished = true;
				}
			}
			else
			{
				sprites[bodyFrame].draw(pixelX - Screen.cameraX, pixelY - Screen.cameraY);
				sprites[headFrame].draw(pixelX - Screen.cameraX, pixelY - Screen.cameraY + 8);
			}
		}
		else
			sprites[27].draw(pixelX + 5 - Screen.cameraX, pixelY + 4 - Screen.cameraY);
	}
}
