/*
 * Drives the main menu and its submenus by keys and commands, checking the splash, wrap-round
 * movement, soft keys, help, level codes and the options kept in record store "c". Emulator.start
 * runs the game only once per JVM, so every test begins by going back to the main menu's first
 * item, and the options test puts its settings back before it ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		Emulator.start();
	}

	@Before
	public void backToMainMenu() throws Exception
	{
		Emulator.mainMenu();
	}

	@Test
	public void startShowsSplashThenMainMenu() throws Exception
	{
		assertTrue(SplashCanvas.splashDrawn);
		assertEquals(65, Game.progress);
		assertArrayEquals(new String[] { "Start", "Enter code", "Help", "Options", "Exit" }, Game.currentMenu);
		assertFalse(Game.inGame);
	}

	@Test
	public void upAndDownWrapRound() throws Exception
	{
		Emulator.tap(Emulator.UP);
		// From the first of five items, UP wraps to index 4 (Exit) and DOWN wraps back to 0.
		assertEquals(4, Game.menuIndex);
		Emulator.tap(Emulator.DOWN);
		assertEquals(0, Game.menuIndex);
		Emulator.tap(Emulator.DOWN);
		assertEquals(1, Game.menuIndex);
	}

	@Test
	public void softKeysActAsFire() throws Exception
	{
		Emulator.tap(Emulator.UP);
		Emulator.tap(Emulator.UP);
		// Two UPs from index 0 land on index 3, Options, so key code -6 picking it proves it acts
		// as FIRE.
		Emulator.holdKey(-6, 150);
		assertSame(Game.optionsMenu, Game.currentMenu);
		Emulator.tap(Emulator.UP);
		// The item one UP away in the options menu has to be Back for key code -7 to return to the
		// main menu.
		Emulator.holdKey(-7, 150);
		assertSame(Game.mainMenu, Game.currentMenu);
	}

	@Test
	public void helpShowsHelpText() throws Exception
	{
		Emulator.select(2);
		Emulator.waitFor("alert", () -> Emulator.current() instanceof Alert);
		Alert alert = (Alert)Emulator.current();
		assertEquals("Help", alert.getTitle());
		assertTrue(alert.getString().startsWith("Find the key"));
		// The game is not ready while the alert is up, which is why Emulator.mainMenu waits for
		// ready after putting the canvas back.
		assertFalse(Game.ready);
	}

	@Test
	public void levelCodeStartsThatLevel() throws Exception
	{
		Emulator.select(1);
		Emulator.waitFor("code box", () -> Emulator.current() instanceof TextBox);
		TextBox box = (TextBox)Emulator.current();
		assertEquals(4, box.getMaxSize());
		box.setString("4149");
		((Game)Game.midlet).commandAction(Game.okCommand, box);
		// The level is loaded within commandAction, so currentLevel and inGame can be asserted
		// before waiting for play.
		assertEquals(4, Board.currentLevel);
		assertTrue(Game.inGame);
		Emulator.waitFor("play", () -> Board.state == 1 && Emulator.current() == Game.canvas);
	}

	@Test
	public void wrongCodeShowsError() throws Exception
	{
		Emulator.select(1);
		Emulator.waitFor("code box", () -> Emulator.current() instanceof TextBox);
		TextBox box = (TextBox)Emulator.current();
		box.setString("1234");
		((Game)Game.midlet).commandAction(Game.okCommand, box);
		Emulator.waitFor("alert", () -> Emulator.current() instanceof Alert);
		Alert alert = (Alert)Emulator.current();
		assertEquals("Error", alert.getTitle());
		assertEquals("Wrong code", alert.getString());
		// A code no level has leaves the game out of play.
		assertFalse(Game.inGame);
	}

	@Test
	public void optionsToggleAndAreKept() throws Exception
	{
		Emulator.select(3);
		// Labels show the current settings, and picking items 0 to 2 flips each one.
		assertArrayEquals(new String[] { "Sound on", "Vibra on", "Easy", "Back" }, Game.currentMenu);
		Emulator.select(0);
		Emulator.select(1);
		Emulator.select(2);
		assertArrayEquals(new String[] { "Sound off", "Vibra off", "Normal", "Back" }, Game.currentMenu);
		Emulator.select(3);
		assertArrayEquals(Game.mainMenu, Game.currentMenu);

		RecordStore store = RecordStore.openRecordStore("c", false);
		// Record 1 holds one byte per setting: sound off, vibra off, difficulty 2.
		assertArrayEquals(new byte[] { 0, 0, 2 }, store.getRecord(1));
		store.closeRecordStore();
		// Setting other values first proves loadSettings reads the record rather than leaving the
		// fields as they were.
		Game.soundOn = Game.vibraOn = true;
		Game.difficulty = 1;
		Game.loadSettings();
		assertFalse(Game.soundOn || Game.vibraOn);
		assertEquals(2, Game.difficulty);
		assertEquals("Normal", Game.optionsMenu[2]);

		// back to the defaults for the other tests
		Emulator.select(3);
		Emulator.select(0);
		Emulator.select(1);
		Emulator.select(2);
		// The difficulty item takes two more picks to come round to its starting label, while
		// sound and vibra each need one.
		Emulator.select(2);
		Emulator.select(3);
	}
}
