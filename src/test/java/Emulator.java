import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet Game in MicroEmulator without a window, once per test JVM, and presses its keys
 * the way the phone does: through SplashCanvas.keyPressed and keyReleased.
 */
public class Emulator
{
	public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

	private static boolean started;

	/** Starts the game, if not yet started, and waits for the main menu. */
	public static void start() throws Exception
	{
		if (!started)
			Headless.main(new String[] { "--quiet", "--propertiesjad", "src/main/resources/Game.jad", "--appclassloader", "system", "Game" });
		started = true;
		waitFor("main menu", () -> Game.started && Game.ready && Game.currentMenu != null);
	}

	/** Presses and releases the key of a game action, held long enough for some game ticks. */
	public static void tap(int action) throws Exception
	{
		hold(action, 150);
	}

	public static void hold(int action, long millis) throws Exception
	{
		holdKey(Game.canvas.getKeyCode(action), millis);
	}

	public static void holdKey(int keyCode, long millis) throws Exception
	{
		Game.canvas.keyPressed(keyCode);
		Thread.sleep(millis);
		Game.canvas.keyReleased(keyCode);
		Thread.sleep(60);
	}

	/** Moves the menu to an item and picks it. */
	public static void select(int index) throws Exception
	{
		for (int i = 0; i < 5 && Game.menuIndex != index; i++)
			tap(DOWN);
		tap(FIRE);
	}

	/** Goes back to the main menu's first item, from an alert, play or the in-game menu. */
	public static void mainMenu() throws Exception
	{
		Display.getDisplay(Game.midlet).setCurrent(Game.canvas);
		waitFor("canvas", () -> Game.ready && current() == Game.canvas);
		if (Game.inGame)
			tap(FIRE);
		if (Game.inMenu)
			select(4);
		for (int i = 0; i < 5 && Game.menuIndex != 0; i++)
			tap(UP);
	}

	/** Starts a level the way the code box does, from the main menu, and waits for play. */
	public static void play(int level) throws Exception
	{
		mainMenu();
		TextBox box = new TextBox("", Game.codeStrings[level].toString(), 4, TextField.NUMERIC);
		((Game)Game.midlet).commandAction(Game.okCommand, box);
		waitFor("play", () -> Board.state == 1);
	}

	/** Holds an arrow until the hero sets off, or for 150 ms, and waits for him to stand still. */
	public static void step(int action) throws Exception
	{
		int keyCode = Game.canvas.getKeyCode(action);
		Game.canvas.keyPressed(keyCode);
		for (int i = 0; i < 10 && Hero.moveState == 0; i++)
			Thread.sleep(15);
		Game.canvas.keyReleased(keyCode);
		waitFor("step", () -> Hero.moveState == 0);
	}

	public static Displayable current()
	{
		return Display.getDisplay(Game.midlet).getCurrent();
	}

	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
