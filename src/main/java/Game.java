/*
 * Runs the shell of a MIDlet puzzle game. The constructor builds the splash canvas and resource
 * archive, then starts a thread whose run method waits for a Graphics. startGame then loads
 * strings, settings, the menu image and the board. After that the thread loops forever: update
 * hands input to Board during play or to the menu handlers otherwise, and the canvas is repainted
 * while ready is set. Keys arrive as one pendingKey, and each handler clears it once it acts.
 * Menus are string arrays swapped into currentMenu, and inMenu and optionsOpen decide which select
 * method fire reaches.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Game extends MIDlet implements Runnable, CommandListener {

  public static MIDlet midlet;
  /**
   * The spin loops in startApp and run wait until this is non-null, and volatile makes its
   * assignment visible to those threads.
   */
  public static volatile Graphics graphics;
  public static DirectGraphics directGraphics;
  public static SplashCanvas canvas;
  public static Thread gameThread;
  public static FrameArchive loader;

  /**
   * Game action waiting to be consumed, or -1 when none; handlers reset it to -1 once they act on a
   * key.
   */
  public static int pendingKey = -1;
  public static long frameDelay;
  public static long lastFrameTime;
  public static Command okCommand = new Command("OK", Command.OK, 1);
  /**
   * This is the pixel count of the loading bar, and drawProgress stops drawing at 65.
   */
  public static int progress;

  /**
   * Entry i is the code for level i: commandAction searches these for typed input, and the in-game
   * menu shows the current level's entry.
   */
  public static StringBuffer[] codeStrings = {
    new StringBuffer("6265"),
    new StringBuffer("5397"),
    new StringBuffer("7325"),
    new StringBuffer("9546"),
    new StringBuffer("4149"),
    new StringBuffer("8221"),
    new StringBuffer("0073"),
    new StringBuffer("4133"),
    new StringBuffer("8865"),
    new StringBuffer("7640"),
    new StringBuffer("3438"),
    new StringBuffer("2494"),
    new StringBuffer("4518"),
    new StringBuffer("3435"),
    new StringBuffer("2417"),
    new StringBuffer("8899"),
    new StringBuffer("7107"),
    new StringBuffer("8266"),
    new StringBuffer("4310"),
    new StringBuffer("8063"),
    new StringBuffer("3126"),
    new StringBuffer("8194"),
    new StringBuffer("8773"),
    new StringBuffer("0772"),
    new StringBuffer("0629"),
    new StringBuffer("7689"),
    new StringBuffer("6722"),
    new StringBuffer("1753"),
    new StringBuffer("5022"),
    new StringBuffer("2189")
  };

  public static String levelLabel;
  public static String helpTitle;
  public static String enterCodeTitle;
  public static String noKeyLabel;
  public static String errorTitle;
  public static String wrongCodeText;
  public static String pressAnyKeyText;
  public static String theEndText;
  public static String bestTimeLabel;
  public static String newBestTimeLabel;
  public static String secLabel;
  public static String minLabel;
  public static String turnsLabel;
  public static String completedLabel;
  public static String loadingLabel;
  public static String keysUsedLabel;
  public static String yourKeyLabel;
  public static String levelCodeLabel;

  /**
   * While this is false, the run loop skips repainting. It is cleared whenever a TextBox or Alert
   * is put on the display.
   */
  public static boolean ready;
  public static boolean started = false;
  public static boolean inGame;
  public static String[] currentMenu;
  public static String[] mainMenu;
  public static String[] gameMenu;
  public static String[] optionsMenu;
  public static String[] difficultyNames;
  public static String soundOnLabel;
  public static String soundOffLabel;
  public static String vibraOnLabel;
  public static String vibraOffLabel;
  /**
   * This indexes difficultyNames, is cycled 1, 2, 0 by toggleOption and is stored as the third
   * settings byte.
   */
  public static int difficulty = 1;
  public static int menuIndex;
  public static boolean optionsOpen;
  /**
   * This marks the in-game menu, opened by fire during play, as distinct from the main menu.
   */
  public static boolean inMenu = false;
  public static boolean redraw;
  public static Image menuImage;
  public static boolean vibraOn = true;
  public static boolean soundLoaded;
  public static String demoLabel;
  public static boolean soundOn = true;

  /**
   * Hero.startDeath passes this to playSound.
   */
  public static final byte[] deathSoundData = {
    2, 74, 58, 64, 4, 0, 25, 32, 89, -123, 88, 81, -123, 
    88, 81, -124, -40, 81, -124, -40, 69, -118, 52, -64, 0
  };

  /**
   * startGame plays this once through playSound.
   */
  public static final byte[] introSoundData = {
    2, 74, 58, 64, 4, 0, 65, 40, 97, 5, -112, 85, 4, -112, 
    68, -123, 80, 69, 4, -120, 89, 4, -112, 108, -123, -120, 97, 5, -112, 
    85, 4, -112, 69, 5, 80, 69, 5, -112, 73, 6, 80, 73, 5, 
    -112, 68, -124, -112, 89, 4, 72, 73, 5, -112, 68, -128, 0
  };

  /**
   * Hero.tryMove plays this when a key is picked up.
   */
  public static final byte[] keySoundData = {
    2, 74, 58, 64, 4, 0, 9, 40, 69, -122, 24, 85, -128, 0
  };

  public static final byte[] levelSoundData = {
    2, 74, 58, 64, 4, 0, 29, 32, 69, 4, -112, 69, 4, -112, 
    85, 5, -112, 85, 4, -112, 69, 4, -112, 69, 6, -48, 68, -128, 0
  };


  /**
   * This runs on the system thread and does only what needs no Graphics. The archive gets a
   * 16000-byte buffer, and the remaining setup waits in run until startApp has shown the canvas.
   */
  public Game() {
    midlet = this;
    canvas = new SplashCanvas();

    Screen.initScreen();
    loader = new FrameArchive("/data/res");
    loader.allocateBuffer(16000);
    System.gc();

    gameThread = new Thread(this);
    gameThread.start();
  }


  public static void startGame() {
    // loadStrings must come first, because loadSettings writes labels into optionsMenu and indexes
    // difficultyNames. A failure to load the menu image is ignored, which leaves menuImage null.
    loadStrings();
    loadSettings();
    Preferences.load();

    playSound(introSoundData);

    try
    {
      menuImage = Image.createImage("/data/menu.png");
    } catch(Exception ex) {};

    System.gc();
    Board.init();

    // Dropping the loader after Board.init lets its buffer be collected; nothing after this point
    // may use it.
    loader = null;
    System.gc();

    // Setup ends on the main menu with nothing in play and no key queued.
    menuIndex = 0;
    inMenu = false;
    currentMenu = mainMenu;
    redraw = true;
    ready = true;
    inGame = false;
    pendingKey = -1;

    started = true;
  }


  /**
   * Each call repaints the splash, then draws one more 5-pixel-tall column of the bar at barX +
   * progress. The first call draws at barX + 1, and calls after the 65th do nothing.
   */
  public static void drawProgress() {
    if(progress >= 65) return;

    canvas.repaint();
    canvas.serviceRepaints();
    progress++;

    graphics.setColor(0x00000000);
    graphics.drawLine(SplashCanvas.barX + progress, SplashCanvas.barY, 
                      SplashCanvas.barX + progress, SplashCanvas.barY + 4);
  }


  protected void destroyApp(boolean flag) {
    gameThread = null;
  }

  protected void pauseApp() {}

  /**
   * This blocks until the canvas is current and a Graphics has been stored, which is what run is
   * waiting for.
   */
  protected void startApp() {
    Display.getDisplay(midlet).setCurrent(canvas);
    while(Display.getDisplay(midlet).getCurrent() == null);
    canvas.repaint();
    canvas.serviceRepaints();
    while(graphics == null);
  }


  /**
   * Looks up the typed code; a match loads that level, anything else shows an alert that stays
   * until dismissed.
   */
  public void commandAction(Command command, Displayable displayable) {
    if(command != okCommand) return;

    String s = ((TextBox)displayable).getString();
    // The index of the matching entry is the level number, so typing the third code loads level 2.
    for(int i = 0; i < codeStrings.length; i++) {
      if(codeStrings[i].toString().equals(s)) {
        Board.loadLevel(i);
        inGame = true;
        Display.getDisplay(this).setCurrent(canvas);
        ready = true;
        return;
      }
    }

    Alert alert = new Alert(errorTitle);
    alert.setTimeout(Alert.FOREVER);
    alert.setString(wrongCodeText);
    
    // Passing canvas makes the display return there after dismissal, and ready stays false.
    Display.getDisplay(midlet).setCurrent(alert, canvas);
    ready = false;
  }


  /**
   * This holds the MIDlet's monitor for the life of the loop. Each pass runs the logic, then
   * forces a synchronous repaint unless a native screen has cleared ready.
   */
  public void run() {
    while(graphics == null);

    startGame();
 
    synchronized(this) {
      while(true) {
        Thread.yield();
        update();
        if(ready)
        {
          canvas.repaint();
          canvas.serviceRepaints();
        }
      }
    }
  }


  public static void update() {
    if(inGame) {
      // Board.update runs before the fire check, so the tick's play logic has already seen the
      // key.
      Board.update();
      // Fire in play opens the in-game menu; the time is stamped so that resuming can leave the
      // paused span out of the level's time.
      if(pendingKey == Canvas.FIRE) {
        inGame = false;
        pendingKey = -1;
        inMenu = true;
        currentMenu = gameMenu;
        menuIndex = 0;
        redraw = true;
        Board.menuOpenedTime = System.currentTimeMillis();
      }
    } else {
      handleInput();
    }
  }


  /**
   * This draws the board or menu, then paces frames to 25 ms. If 10 ms passed since the last
   * stamp, it sleeps 15 ms, and if 30 ms passed, it does not sleep. Because lastFrameTime starts
   * at 0, the first frame never sleeps.
   */
  public static void tick() {
    if(inGame) {
      Board.draw();
    } else {
      paintMenu();
    }

    Thread.yield();
    frameDelay = 25 - (System.currentTimeMillis() - lastFrameTime);
    if(frameDelay > 0) {
      try {
        Thread.sleep(frameDelay);
      }
      catch(Exception exception) {}
    }

    lastFrameTime = System.currentTimeMillis();
  }


  /**
   * Up and down move with wrap-around; fire acts on the item in whichever menu is showing
   * (options first, then in-game, then main).
   */
  public static void handleInput() {
    // With five items, up from 0 gives 4 and down from 4 gives 0. Each branch clears pendingKey,
    // so at most one key acts per call.
    if(pendingKey == Canvas.UP) {
      if(--menuIndex < 0) menuIndex = currentMenu.length - 1;
      redraw = true;
      pendingKey = -1;
    }

    if(pendingKey == Canvas.DOWN) {
      if(++menuIndex == currentMenu.length) menuIndex = 0;
      redraw = true;
      pendingKey = -1;
    }

    if(pendingKey == Canvas.FIRE) {
      pendingKey = -1;
      if(optionsOpen)
      {
        toggleOption();
      } else if(inMenu) {
        selectGameItem();
      } else {
        selectMenuItem();
      }
    }
  }


  /**
   * The indices follow mainMenu order: start, enter code, help, options, exit. Start loads level
   * 0, and enter code hands input to a TextBox whose OK reaches commandAction.
   */
  public static void selectMenuItem() {
    if(menuIndex == 0) {
      inGame = true;
      Board.loadLevel(0);
    } else if(menuIndex == 1) {
      // Four digits, matching the codes.
      TextBox text = new TextBox(enterCodeTitle, null, 4, TextField.NUMERIC);
      text.addCommand(okCommand);
      text.setCommandListener((CommandListener)midlet);
      Display.getDisplay(midlet).setCurrent(text);
      ready = false;
      pendingKey = -1;
    } else if(menuIndex == 2) {
      Alert alert = new Alert(helpTitle);
      alert.setTimeout(Alert.FOREVER);
      alert.setString(readHelpText());
      Display.getDisplay(midlet).setCurrent(alert, canvas);
      ready = false;
    } else if(menuIndex == 3) {
      menuIndex = 0;
      redraw = true;
      optionsOpen = true;
      currentMenu = optionsMenu;
    } else if(menuIndex == 4) {
      midlet.notifyDestroyed();
    }
  }


  /**
   * The indices follow gameMenu order: resume, restart, show code, options, main menu. Resume sets
   * Board.state to 1 and Board.running to true.
   */
  public static void selectGameItem() 
  {
    if(menuIndex == 0) {
      // Moves the level's start on by the time spent in the menu, stamped when it opened.
      Board.levelStartTime += System.currentTimeMillis() - Board.menuOpenedTime;
      Board.state = 1;
      inGame = true;
      Board.running = true;
    } else if(menuIndex == 1) {
      Board.loadLevel(Board.currentLevel);
      inGame = true;
    } else if(menuIndex == 2) {
      // Levels are shown counting from 1, while currentLevel counts from 0.
      Alert alert = new Alert(levelLabel + " " + (Board.currentLevel + 1));

      alert.setTimeout(Alert.FOREVER);
      alert.setString("\n" + levelCodeLabel + " " + codeStrings[Board.currentLevel]);
      
      Display.getDisplay(midlet).setCurrent(alert, canvas);
      ready = false;
    } else if(menuIndex == 3) {
      optionsOpen = true;
      currentMenu = optionsMenu;
      menuIndex = 0;
      redraw = true;
    } else if(menuIndex == 4) {
      // Leaving for the main menu only swaps arrays, and inGame stays false.
      inMenu = false;
      currentMenu = mainMenu;
      menuIndex = 0;
      redraw = true;
    }
  }


  /**
   * The indices follow optionsMenu: sound, vibration, difficulty, back. Each toggle rewrites its
   * own label slot, and settings are saved only on back.
   */
  public static void toggleOption()
  {
    if(menuIndex == 0) {
      soundOn = !soundOn;
      if(soundOn)
      {
        optionsMenu[0] = soundOnLabel;
      } else {
        optionsMenu[0] = soundOffLabel;
      }
      redraw = true;
    } else if(menuIndex == 1) {
      vibraOn = !vibraOn;
      if(vibraOn)
      {
        optionsMenu[1] = vibraOnLabel;
      } else {
        optionsMenu[1] = vibraOffLabel;
      }
      redraw = true;
    } else if(menuIndex == 2) {
      // Difficulty can be changed only when options were opened from the main menu.
      if(!inMenu) {
        difficulty++;
        if(difficulty == 3) difficulty = 0;
        optionsMenu[2] = difficultyNames[difficulty];
        redraw = true;
      }
    } else if(menuIndex == 3) {
      saveSettings();
      if(inMenu)
      {
        currentMenu = gameMenu;
      } else {
        currentMenu = mainMenu;
      }
      menuIndex = 0;
      optionsOpen = false;
      redraw = true;
    }
  }


  /**
   * This draws the selected item in black 10 px below centre over the menu image, with its
   * neighbours in grey 10 px above and below. Neighbours do not wrap, so the first item has
   * nothing drawn above it.
   */
  public static void paintMenu() {
    if(!redraw) return;
    redraw = false;

    Graphics graphics = Game.graphics;
    int x = Screen.screenWidth / 2;
    int y = Screen.screenHeight / 2;
    graphics.setColor(0);
    graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
    graphics.drawImage(menuImage, x, y, Graphics.HCENTER | Graphics.VCENTER);

    y += 10;
    graphics.setColor(0);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.drawString(currentMenu[menuIndex], x, y, Graphics.HCENTER | Graphics.BASELINE);
    graphics.setColor(0x444444);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

    if(menuIndex > 0) graphics.drawString(currentMenu[menuIndex - 1], x, y - 10, Graphics.HCENTER | Graphics.BASELINE);
    if(menuIndex + 1 < currentMenu.length) graphics.drawString(currentMenu[menuIndex + 1], x, y + 10, Graphics.HCENTER | Graphics.BASELINE);
  }


  public static void loadSettings() {
    try
    {
      // The store holds one 3-byte record: the sound flag, the vibration flag and the difficulty.
      // On first run, record 1 is written as 1, 1, 1, and any failure keeps the field defaults.
      // The labels below are set in either case.
      RecordStore recordstore = RecordStore.openRecordStore("c", true);

      byte data[];
      if(recordstore.getNumRecords() == 0) {
        data = new byte[3];
        data[0] = 1;
        data[1] = 1;
        data[2] = 1;
        recordstore.addRecord(data, 0, data.length);
      } else {
        data = recordstore.getRecord(1);
      }

      soundOn = data[0] == 1;
      vibraOn = data[1] == 1;
      difficulty = data[2];
      recordstore.closeRecordStore();
      System.gc();
    } catch(Exception exception) {}

    if(soundOn)
    {
      optionsMenu[0] = soundOnLabel;
    } else {
      optionsMenu[0] = soundOffLabel;
    }

    if(vibraOn)
    {
      optionsMenu[1] = vibraOnLabel;
    } else {
      optionsMenu[1] = vibraOffLabel;
    }

    optionsMenu[2] = difficultyNames[difficulty];
  }


  public static void saveSettings() {
    try
    {
      // This overwrites record 1, which loadSettings creates on first run. Any error is discarded.
      RecordStore recordstore = RecordStore.openRecordStore("c", true);
      byte data[] = new byte[3];

      if(soundOn) {
        data[0] = 1;
      } else {
        data[0] = 0;
      }

      if(vibraOn) {
        data[1] = 1;
      } else {
        data[1] = 0;
      }

      data[2] = (byte)difficulty;
      recordstore.setRecord(1, data, 0, data.length);
      recordstore.closeRecordStore();
    } catch(Exception exception) {}
  }


  public static void vibrate() {
    if(vibraOn) {
      try
      {
        // This vibrates at intensity 90 for 1000 ms, and Hero.update stops it early during a
        // death.
        DeviceControl.startVibra(90, 1000L);
      } catch(Exception exception) {}
    }
  }


  public static void stopVibrate() {
    try
    {
      DeviceControl.stopVibra();
    } catch(Exception exception) {}
  }


  public static void playSound(byte soundData[]) {
    if(soundOn) {
      try
      {
        // The data is treated as type 1 and played once.
        Sound sound = new Sound(soundData, 1);
        sound.play(1);
      } catch(Exception exception) {}
    }
  }


  public static void loadStrings() {
    mainMenu = new String[] {
      localize("Start"), localize("Entercode"), localize("Help"), localize("Options"), localize("Exit")
    };
    gameMenu = new String[] {
      localize("Resume"), localize("Restart"), localize("Showcode"), localize("Options"), localize("Mainmenu")
    };
    // Slots 0 to 2 are left empty here, and loadSettings fills them with the sound, vibration and
    // difficulty labels.
    optionsMenu = new String[] {
      "", "", "", localize("Back")
    };
    difficultyNames = new String[] {
      localize("LAME"), localize("EASY"), localize("NORMAL")
    };

    soundOnLabel = localize("SoundON");
    soundOffLabel = localize("SoundOFF");
    vibraOnLabel = localize("VibraON");
    vibraOffLabel = localize("VibraOFF");
    loadingLabel = localize("Loadinglevel");
    completedLabel = localize("completed");
    turnsLabel = localize("turns");
    minLabel = localize("min");
    secLabel = localize("sec");
    newBestTimeLabel = localize("NewBestTime");
    bestTimeLabel = localize("Besttime");
    theEndText = localize("TheEnd");
    pressAnyKeyText = localize("PressAnyKey");
    wrongCodeText = localize("Wrongcode");
    errorTitle = localize("Error");
    enterCodeTitle = localize("Entercode");
    helpTitle = localize("Help");
    levelCodeLabel = localize("Levelcode");
    levelLabel = localize("Level");
    keysUsedLabel = localize("keysused");
    noKeyLabel = localize("Nokey");
    yourKeyLabel = localize("Yourkeyis");
  }


  public static final String localize(String key) {
    // This reads the MIDlet's application properties, so a missing entry shows the key itself, for
    // example "Help".
    String value = midlet.getAppProperty(key);
    if(value != null) return value;
    return key;
  }


  /**
   * At most 1500 bytes are read, so longer text is cut to 750 chars, and the i >> 1 shift drops an
   * odd trailing byte. The method returns null if the resource cannot be read.
   */
  public static String readHelpText() {
    String s = null;
    try
    {
      InputStream inputstream = midlet.getClass().getResourceAsStream("/data/help");
      byte data[] = new byte[1500];

      // the help file is little-endian UTF-16; its first char is skipped below
      int i = 0, n;
      while(i < data.length && (n = inputstream.read(data, i, data.length - i)) > 0)
        i += n;
      short chars[] = new short[i >> 1];

      for(int j = 0; j < i >> 1; j++) {
        // The low byte comes first, so the bytes 0x41, 0x00 give 'A'.
        chars[j] = (short)((data[j << 1] & 0xff) | (data[(j << 1) + 1] << 8));
      }

      data = null;
      inputstream.close();
      inputstream = null;
      s = new String();

      for(int k = 1; k < chars.length; k++) {
        s += (char)chars[k];
      }

      chars = null;
    }
    catch(Exception exception)
    {
      System.out.println(exception);
    }
    return s;
  }
}
