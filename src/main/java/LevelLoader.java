/*
 * Reads a binary level resource into Board and Hero. The resource holds width and height bytes,
 * then one type byte per tile in column-major order. After one further byte comes a ghost count
 * with an x,y byte pair per ghost, and a final byte that sets Hero.heldKey. Any exception
 * stops reading silently and keeps whatever was filled so far.
 */
import java.io.IOException;
import java.io.InputStream;

public class LevelLoader
{
  public void loadLevel(String path)
  {
    try
    {
      InputStream in = getClass().getResourceAsStream(path);
      Board.mapWidth = (short)in.read();
      Board.mapHeight = (short)in.read();
      Board.tileTypes = new byte[Board.mapWidth][Board.mapHeight];
      Board.tiles = new Tile[Board.mapWidth][Board.mapHeight];
      for (int i = 0; i < Board.mapWidth; i++)
        for (int j = 0; j < Board.mapHeight; j++)
        {
          byte b = (byte)in.read();
          Board.tileTypes[i][j] = b;
          // tile 27 marks the hero's start position
          if (b == 27)
          {
            // Tile 27 places the hero and then becomes floor, type 0, in both tile arrays.
            Hero.setTile(i, j);
            Board.tileTypes[i][j] = 0;
            b = 0;
          }
          // Types 18 to 26 get a CellSprite; every other type gets a plain Tile.
          if ((b <= 17) || (b > 26))
            Board.tiles[i][j] = new Tile(b, i, j);
          else
            Board.tiles[i][j] = new CellSprite(b, i, j);
        }
      in.read(); // the unused byte
      short ghostCount = (short)in.read();
      if (ghostCount > 0)
      {
        Board.ghosts = new Ghost[ghostCount];
        for (int n = 0; n < ghostCount; n++)
          Board.ghosts[n] = readGhost(in);
      }
      // Difficulty 0 removes all ghosts, 1 runs them at half speed, and any other value runs them
      // at full speed.
      if (Game.difficulty == 0)
        Board.ghosts = null;
      else if (Game.difficulty == 1)
        Ghost.halfSpeed = true;
      else
        Ghost.halfSpeed = false;
      byte b = (byte)in.read();
      // Integer division: a stored 7 gives 2.
      Hero.heldKey = (byte)(b / 3);
      in.close();
    }
    catch (Exception e)
    {
    }
    System.gc();
  }

  public Ghost readGhost(InputStream in)
  {
    Ghost ghost = new Ghost();
    try
    {
      short x = (short)in.read();
      short y = (short)in.read();
      // Each coordinate is a byte read as 0..255, or -1 at the end of the stream.
      ghost.setPosition(x, y);
      return ghost;
    }
    catch (IOException e)
    {
    }
    return ghost;
  }
}
