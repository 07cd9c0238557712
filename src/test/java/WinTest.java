/*
 * Plays the last level, index 24, through its results and the win screen back to the main menu,
 * then picks Exit and waits until MicroEmulator's current MIDlet is no longer the game. Name order
 * makes the exit test run last, since it ends the MIDlet the other test needs.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** In name order: the win screen leads back to the main menu, where Exit is picked. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Emulator.start();
		Game.difficulty = 0;
	}

	@Test
	public void lastLevelLeadsToWinScreenThenMainMenu() throws Exception
	{
		Emulator.play(24);
		PlayTest.finish();
		Emulator.hold(Emulator.FIRE, 400);
		// State 6 is the win screen, and the check also waits for its images to finish loading.
		Emulator.waitFor("win screen", () -> Board.state == 6 && !Board.winImagesPending);
		assertTrue(Game.inGame);
		Emulator.hold(Emulator.FIRE, 400);
		Emulator.waitFor("main menu", () -> !Game.inGame);
		assertArrayEquals(Game.mainMenu, Game.currentMenu);
		assertEquals(0, Game.menuIndex);
	}

	@Test
	public void menuExitEndsTheMidlet() throws Exception
	{
		Emulator.mainMenu();
		Emulator.select(4);
		// After Exit, MicroEmulator's current MIDlet moves away from the game.
		Emulator.waitFor("launcher", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
