/*
 * Plays the level at index 1 under each difficulty and checks that a ghost on the hero's tile
 * kills him and restarts the level, that wandering ghosts only stand on tiles of type 0, and that
 * difficulty sets whether there are ghosts, how many and whether they go at half speed. Each test
 * sets Game.difficulty before Emulator.play, as the ghosts are set up when the level starts.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Levels 2 on of the shipped data have ghosts at (18,4) and (26,6). */
public class GhostTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void touchingAGhostKillsAndRestartsTheLevel() throws Exception
	{
		Game.difficulty = 1;
		Emulator.play(1);
		Emulator.step(Emulator.RIGHT);
		// The hero must now hold key 0, so that the restart below can be seen to take it away.
		assertEquals(0, Hero.heldKey);
		long start = Board.levelStartTime;
		Board.ghosts[0].setPosition(Hero.tileX, Hero.tileY);
		Emulator.waitFor("death", () -> Hero.deathTicks > 0);
		// The start time is captured before the death, so a new value shows the level was
		// reloaded.
		Emulator.waitFor("restart", () -> Board.levelStartTime != start);
		assertEquals(2, Hero.tileX);
		assertEquals(-1, Hero.heldKey);
		assertEquals(30, Board.tileTypes[3][2]);
	}

	@Test
	public void ghostsWanderFreeTiles() throws Exception
	{
		Game.difficulty = 2;
		Emulator.play(1);
		Ghost ghost = Board.ghosts[0];
		int x = ghost.tileX, y = ghost.tileY;
		boolean moved = false;
		// Samples every 30 ms for at least 4.5 s; moved becomes true once the first ghost leaves
		// its starting tile.
		for (int i = 0; i < 150; i++)
		{
			Thread.sleep(30);
			for (Ghost each : Board.ghosts)
				assertEquals(0, Board.tileTypes[each.tileX][each.tileY]);
			moved |= ghost.tileX != x || ghost.tileY != y;
		}
		assertTrue(moved);
	}

	@Test
	public void levelFileAndDifficultyGiveGhosts() throws Exception
	{
		Game.difficulty = 0;
		Emulator.play(1);
		assertNull(Board.ghosts);
		assertEquals(0, Board.tileTypes[2][2]);
		assertTrue(Board.tiles[6][2] instanceof CellSprite);
		assertEquals(9, Board.mapHeight);

		Game.difficulty = 1;
		Emulator.play(1);
		assertEquals(2, Board.ghosts.length);
		// The same level gives two ghosts at half speed on difficulty 1 and full speed on
		// difficulty 2.
		assertTrue(Ghost.halfSpeed);

		Game.difficulty = 2;
		Emulator.play(1);
		assertFalse(Ghost.halfSpeed);
		Emulator.play(0);
		assertEquals(1, Board.ghosts.length);
	}
}
