/*
 * Plays level index 0 on the first difficulty, restarting it before each test, and checks walking,
 * keys and doors, the exit and results screen, best times in record store "scores", the overview
 * map on key '1', the key screen while key '3' is held, and the in-game menu. Expected positions
 * and tile types come from the layout in the class comment, and finish is shared with WinTest.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 1 of the shipped data: the hero starts at (2,2) with no key, the key of colour 0 lies at
 * (3,2), door A at (6,2) has colour 0 and holds key 1, door C at (4,4) has colour 1, and the exit
 * is at (2,6). The map's edge is open at (0,2).
 */
public class PlayTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Emulator.start();
		// the first difficulty: no ghosts in the way
		Game.difficulty = 0;
	}

	@Before
	public void levelOne() throws Exception
	{
		Emulator.play(0);
	}

	@Test
	public void startLoadsLevelOne() throws Exception
	{
		// Stepping away first means Start must put the hero back at (2,2).
		Emulator.step(Emulator.LEFT);
		Emulator.mainMenu();
		Emulator.select(0);
		Emulator.waitFor("play", () -> Game.inGame && Board.state == 1);
		assertEquals(0, Board.currentLevel);
		assertEquals(2, Hero.tileX);
		assertEquals(2, Hero.tileY);
		assertEquals(-1, Hero.heldKey);
		assertEquals(30, Board.mapWidth);
	}

	@Test
	public void heroWalksATileAtATimeUntilWallOrEdge() throws Exception
	{
		Emulator.step(Emulator.LEFT);
		assertEquals(1, Hero.tileX);
		// Pixel x is the tile times 20 plus 4, so 24 at column 1.
		assertEquals(1 * 20 + 4, Hero.pixelX);
		Emulator.step(Emulator.LEFT);
		Emulator.step(Emulator.LEFT);
		// Two more LEFTs from column 1 reach column 0 and then stop there at the map's edge.
		assertEquals(0, Hero.tileX);
		Emulator.step(Emulator.UP);
		// UP from (0,2) is blocked, so the row stays 2.
		assertEquals(2, Hero.tileY);
		Emulator.step(Emulator.RIGHT);
		assertEquals(1, Hero.tileX);
	}

	@Test
	public void keyOpensOnlyADoorOfItsColour() throws Exception
	{
		Emulator.step(Emulator.RIGHT);
		assertEquals(0, Hero.heldKey);
		// Walking onto (3,2) takes key 0 and leaves that tile as type 0.
		assertEquals(0, Board.tileTypes[3][2]);
		Emulator.step(Emulator.DOWN);
		Emulator.step(Emulator.RIGHT);
		Emulator.step(Emulator.DOWN);
		// From (4,3), DOWN into door C of colour 1 is refused: the row stays 3, the door tile
		// keeps type 19 and the key is not used.
		assertEquals(3, Hero.tileY);
		assertEquals(19, Board.tileTypes[4][4]);
		assertEquals(0, Hero.heldKey);
		assertEquals(0, Hero.keysUsed);

		Emulator.step(Emulator.UP);
		Emulator.step(Emulator.RIGHT);
		Emulator.step(Emulator.RIGHT);
		assertEquals(5, Hero.tileX);
		// Walking into door A of colour 0 spends the key while the hero stays at column 5.
		assertEquals(1, Hero.keysUsed);
		assertEquals(-1, Hero.heldKey);
		// The door opens over several ticks, ending as type 31 with doorColumn reset to -1.
		Emulator.waitFor("door open", () -> Board.tileTypes[6][2] == 31 && Board.doorColumn == -1);
		Emulator.step(Emulator.RIGHT);
		assertEquals(1, Hero.heldKey);
		// Entering the opened door's tile takes key 1 that the door held.
		assertEquals(6, Hero.tileX);
	}

	/** Puts the hero beside the exit and walks into it. */
	static void finish() throws Exception
	{
		// (3,6) is just right of the exit at (2,6), so one LEFT walks into it.
		Hero.setTile(3, 6);
		Emulator.step(Emulator.LEFT);
		// The results screen is state 7, and a start time of 0 shows the level clock has stopped.
		Emulator.waitFor("results", () -> Board.state == 7 && Board.levelStartTime == 0);
	}

	@Test
	public void exitShowsResultsThenNextLevel() throws Exception
	{
		finish();
		assertTrue(Game.inGame);
		// results blink until any key
		Emulator.hold(Emulator.FIRE, 400);
		// The next level, index 1, starts with the hero back at column 2.
		Emulator.waitFor("level 2", () -> Board.currentLevel == 1 && Board.state == 1);
		assertEquals(2, Hero.tileX);
		assertFalse(Game.inMenu);
	}

	@Test
	public void bestTimeIsKeptUntilBeaten() throws Exception
	{
		// A best of 0 is replaced by the first finish, which must then be above 0.
		Preferences.scores[0] = 0;
		finish();
		int best = Preferences.scores[0];
		assertTrue(best > 0);
		RecordStore store = RecordStore.openRecordStore("scores", false);
		// Record 1 starts with the best time as a big-endian int, as DataInputStream reads it.
		assertEquals(best, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
		store.closeRecordStore();
		// Clearing and reloading proves the best time comes back from the record store.
		Preferences.clearScores();
		Preferences.load();
		assertEquals(best, Preferences.scores[0]);

		Emulator.hold(Emulator.FIRE, 400);
		// With the best set to 1, the next finish is slower and must not replace it.
		Preferences.scores[0] = 1;
		Emulator.play(0);
		finish();
		assertEquals(1, Preferences.scores[0]);
		Emulator.hold(Emulator.FIRE, 400);
	}

	@Test
	public void overviewMapScrollsWithinTheMap() throws Exception
	{
		// The key code is the character '1' itself; state 3 is the overview map.
		Emulator.holdKey('1', 150);
		Emulator.waitFor("map", () -> Board.state == 3);
		assertEquals(0, Board.viewOffsetX);
		Emulator.hold(Emulator.RIGHT, 600);
		// Holding RIGHT scrolls until the view stops at the map width 30 minus the mini tiles
		// shown.
		assertEquals(30 - Board.miniTilesX, Board.viewOffsetX);
		Emulator.hold(Emulator.LEFT, 600);
		assertEquals(0, Board.viewOffsetX);
		// Scrolling the map never moves the hero.
		assertEquals(2, Hero.tileX);
		Emulator.holdKey('1', 150);
		Emulator.waitFor("play", () -> Board.state == 1);
	}

	@Test
	public void keyScreenShowsWhileKey3IsHeld() throws Exception
	{
		// Pressed without a release, so the key screen must stay up for as long as the key is
		// down.
		Game.canvas.keyPressed('3');
		Emulator.waitFor("key screen", () -> Board.state == 4);
		Thread.sleep(200);
		assertEquals(4, Board.state);
		Game.canvas.keyReleased('3');
		Emulator.waitFor("play", () -> Board.state == 1);
	}

	@Test
	public void resumeLeavesTimeInMenuOut() throws Exception
	{
		long start = Board.levelStartTime;
		// FIRE opens the in-game menu and takes the game out of play.
		Emulator.tap(Emulator.FIRE);
		assertArrayEquals(Game.gameMenu, Game.currentMenu);
		assertFalse(Game.inGame);
		Thread.sleep(500);
		Emulator.select(0);
		assertTrue(Game.inGame);
		// Resuming moves the start time on by at least the 500 ms spent in the menu, so that time
		// is not counted.
		assertTrue(Board.levelStartTime - start >= 500);
	}

	@Test
	public void inGameMenuRestartsShowsCodeAndLeaves() throws Exception
	{
		// A step away first means the restart must put the hero back at column 2.
		Emulator.step(Emulator.LEFT);
		Emulator.tap(Emulator.FIRE);
		Emulator.select(1);
		Emulator.waitFor("restart", () -> Game.inGame && Board.state == 1);
		assertEquals(2, Hero.tileX);

		Emulator.tap(Emulator.FIRE);
		Emulator.select(2);
		Emulator.waitFor("alert", () -> Emulator.current() instanceof Alert);
		Alert alert = (Alert)Emulator.current();
		assertEquals("Level 1", alert.getTitle());
		// Level index 0 is shown as "Level 1" with its four-digit code.
		assertEquals("\nLevel code 6265", alert.getString());

		// Leaving from the alert goes through the in-game menu's last item back to the main menu.
		Emulator.mainMenu();
		assertArrayEquals(Game.mainMenu, Game.currentMenu);
		assertFalse(Game.inGame || Game.inMenu);
	}

	@Test
	public void difficultyStaysDuringALevel() throws Exception
	{
		Emulator.tap(Emulator.FIRE);
		Emulator.select(3);
		Emulator.select(2);
		// Picking the difficulty item from the in-game options must not change Game.difficulty
		// while a level runs.
		assertEquals(0, Game.difficulty);
		Emulator.select(3);
		assertArrayEquals(Game.gameMenu, Game.currentMenu);
	}
}
