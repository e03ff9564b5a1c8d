package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.IGame;
import com.ibm.jgfw.IProgress;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.IVisualizer;
import com.ibm.jgfw.ScoreboardVisualizer;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.internal.util.SecureWindow;
import com.ibm.jgfw.ui.util.UIUtil;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;

/**
 * Main application window
 */
public class MainWindow extends SecureWindow implements ICloseable
{
  private static final long serialVersionUID = 310;

  /**
   * Start up in fullscreen mode
   */
  public static final int FULL_SCREEN = 0x01;

  /**
   * Second screen mode
   */
  public static final int SECOND_SCREEN = 0x02;

  // various modes of operation
  private static final byte SHOW_SPLASH = 0;
  /**
   * The mode selects what paintImmediately draws.
   */
  private static final byte SHOW_PLAYBACK = 1;
  private static final byte SHOW_SCOREBOARD = 2;

  // list of key codes that close the window
  protected static final int[] CLOSE_KEYS =
    { 8, 2 };

  // container of components
  protected IGame game;
  protected byte mode = SHOW_SPLASH;
  protected PlaybackComponent pc;
  protected ScoreboardComponent sc;

  // true if standalone
  protected boolean standalone = true;

  // rendering stuff
  protected int loadProgress = -1;
  protected Thread splashThread;
  protected float splashProgress;
  /**
   * Blocks re-entry, since both the splash thread and AWT painting call paintImmediately.
   */
  protected volatile boolean painting;

  // benchmarking
  protected long totalTime = 0;
  protected long totalFrames = 0;
  protected long frameRate = -1;

  /**
   * The frame rate is measured over 30-frame windows and stays -1 until the first window
   * completes.
   */
  protected long frameRateStart = -1;
  protected long frameRateCount = 0;

  /**
   * Creates the window
   */
  protected MainWindow(Frame f, IGame g, int style)
  {
    super(f);
    this.game = g;

    // create the default screen
    Point size = g.getDisplaySize();
    setSize(size.x, size.y);

    // other options
    setLayout(null);
    setBackground(Color.black);
    // The window must be displayable before createBufferStrategy is called below.
    setVisible(true);

    // show the owner frame
    f.setVisible(true);

    // add general closing keys
    addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent event)
        {
          exit();
        }
      });
    addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          int size = CLOSE_KEYS.length;
          for (int i = 0; i < size; i++)
          {
            if (e.getKeyCode() == CLOSE_KEYS[i])
              exit();
          }
        }
      });
    // Also listens on the owner frame, so close keys work while it has focus.
    f.addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          int size = CLOSE_KEYS.length;
          for (int i = 0; i < size; i++)
          {
            if (e.getKeyCode() == CLOSE_KEYS[i])
              exit();
          }
        }
      });

    // style options
    if ((style & FULL_SCREEN) != 0)
      setFullScreen(g, f);

    // create buffer strategy
    createBufferStrategy(2);
  }

  /**
   * Exits the current module
   * When the game is running standalone the VM exits
   */
  public void exit()
  {
    // Standalone ends the VM; otherwise only the owner frame is hidden, disposed and cleared
    // through UIUtil.
    if (standalone)
    {
      System.exit(GameSecurityManager.SECURE_EXIT);
    }
    else
    {
      Frame f = UIUtil.getFrame(game);
      f.setVisible(false);
      f.dispose();
      UIUtil.clearFrame();
    }
  }

  /**
   * Creates the main window
   */
  public static MainWindow createMainWindow(IGame game)
  {
    Trace.trace((byte) 1, "createMainWindow");
    return new MainWindow(UIUtil.getFrame(game), game, 0);
  }

  /**
   * Creates the main window
   */
  public static MainWindow createMainWindow(IGame game, int style)
  {
    Trace.trace((byte) 1, "createMainWindow");
    return new MainWindow(UIUtil.getFrame(game), game, style);
  }

  /**
   * Shows the splash screen
   */
  public void showSplash()
  {
    Trace.trace((byte) 1, "showSplash");

    // Other components are hidden and shrunk to 1x1 so only the splash is drawn.
    mode = SHOW_SPLASH;

    if (sc != null)
    {
      sc.setVisible(false);
      sc.setBounds(0, 0, 1, 1);
    }

    if (pc != null)
    {
      pc.setVisible(false);
      pc.setBounds(0, 0, 1, 1);
    }
  }

  /**
   * Starts the splash animation and preloads resources
   */
  public void load(int delay)
  {
    // showPlayback and showScoreboard both call this, so later calls do nothing.
    if (loadProgress != -1)
      return;
    loadProgress = 0;

    // start splash thread
    Thread t = new SecureThread("Splash Animator")
      {
        public void run()
        {
          // send initial paint
          paintImmediately();

          // 0.0125 per 30 ms step takes 80 steps, about 2.4 s, to reach 1.0, unless loading
          // finishes first.
          float splashDelta = 0.0125f;
          while (splashProgress < 1.0f)
          {
            try { Thread.sleep(30L); } catch (Exception e) { }
            splashProgress += splashDelta;
            if (splashProgress > 1.0f)
              splashProgress = 1.0f;

            // force drawing due to animation
            paintImmediately();
          }
        }
      };
    t.setDaemon(true);
    t.setPriority(Thread.MAX_PRIORITY - 1);
    t.start();

    // load
    IProgress progress = new IProgress()
    {
      public void worked(int worked)
      {
        // Once the total reaches 100 it is clamped, and the splash is set to complete, which ends
        // the animation loop.
        loadProgress += worked;
        if (loadProgress >= 100)
        {
          loadProgress = 100;
          splashProgress = 1.0f;
        }
      }
    };

    // preload
    if (pc != null)
      pc.skin.load(progress);
    if (sc != null)
      sc.vis.load(progress);
  }

  /**
   * Creates the playback component
   */
  public PlaybackComponent createPlaybackComponent(ITournament tournament, PlaybackEngine engine, boolean controlsActive)
  {
    Trace.trace((byte) 1, "createPlayback");

    // create only once, otherwise return existing one
    if (pc == null)
    {
      // create playback controls
      IVisualizer viz = game.createVisualizer();
      viz.init(this);
      pc = new PlaybackComponent(this, viz, tournament, engine, controlsActive);
      pc.setCloseable(this);
      add(pc);
      // Kept hidden at 1x1 until showPlayback sizes it.
      pc.setVisible(false);
      pc.setBounds(0, 0, 1, 1);
      // The component may hold focus, so it needs its own close keys.
      pc.addKeyListener(new KeyAdapter()
        {
          public void keyPressed(KeyEvent e)
          {
            int size = CLOSE_KEYS.length;
            for (int i = 0; i < size; i++)
            {
              if (e.getKeyCode() == CLOSE_KEYS[i])
                exit();
            }
          }
        });
    }
    else if (pc.engine != engine)
    {
      // a new tournament plays on a new engine, which the component must follow
      pc.setEngine(engine);
      pc.setTournament(tournament);
    }

    return pc;
  }

  /**
   * Shows the playback
   */
  public void showPlayback()
  {
    Trace.trace((byte) 1, "showPlayback");

    // make sure others are off
    if (sc != null)
    {
      sc.setVisible(false);
      sc.setBounds(0, 0, 1, 1);
    }

    // start loading, the splash screen will be disabled later
    load(0);

    // switch mode
    mode = SHOW_PLAYBACK;

    // resize it
    Dimension size = getSize();
    // Requires createPlaybackComponent to have been called first.
    pc.setBounds(0, 0, size.width, size.height);
    pc.setVisible(true);
    toFront();
  }

  /**
   * Creates the scoreboard component
   */
  public ScoreboardComponent createScoreboardComponent()
  {
    Trace.trace((byte) 1, "createScoreboard");

    // create only once, otherwise return existing one
    if (sc == null)
    {
      // create scoreboard
      ScoreboardVisualizer viz = game.createScoreboard(-1);
      viz.init(this);
      sc = new ScoreboardComponent(this, viz);
      sc.setCloseable(this);
      add(sc);
      sc.setVisible(false);
      sc.setBounds(0, 0, 1, 1);
    }

    return sc;
  }

  /**
   * Creates the scoreboard component
   */
  public ScoreboardComponent createScoreboardComponent(String host, int port, int variant)
  {
    Trace.trace((byte) 1, "createScoreboard");

    // create only once, otherwise return existing one
    if (sc == null)
    {
      // create scoreboard
      ScoreboardVisualizer viz = game.createScoreboard(variant);
      viz.init(this);
      sc = new ScoreboardComponent(this, viz, host, port);
      sc.setCloseable(this);
      add(sc);
      sc.setVisible(false);
      sc.setBounds(0, 0, 1, 1);
    }

    return sc;
  }

  /**
   * Brings scoreboard to front
   */
  public void showScoreboard()
  {
    Trace.trace((byte) 1, "showScoreboard");

    // make sure others are off
    if (pc != null)
    {
      pc.setVisible(false);
      pc.setBounds(0, 0, 1, 1);
    }

    // start loading, the splash screen will be disabled later
    load(0);

    // switch mode
    mode = SHOW_SCOREBOARD;

    // resize it
    Dimension size = getSize();
    // Requires a createScoreboardComponent call first.
    sc.setBounds(0, 0, size.width, size.height);
    sc.setVisible(true);
    toFront();
  }

  /**
   * Waits for the user to press a mouse button
   */
  public void waitForUser()
  {
    final WaitHelper helper = new WaitHelper(this);
    // The listener removes itself after the first press, so later clicks don't touch the helper.
    addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent event)
        {
          synchronized (helper)
          {
            helper.done = true;
            removeMouseListener(this);
            helper.notify();
          }
        }
      });

    synchronized (helper)
    {
      // Loops so that interrupts, which are swallowed, and spurious wakeups keep waiting. It must
      // not run on the AWT event thread, which delivers the press.
      while (!helper.done)
      {
        try
        {
          helper.wait();
        }
        catch (InterruptedException e)
        {
        }
      }
    }
  }

  /**
   * Displays results list
   */
  public void displayResultsOnce(ITournamentState results, boolean keepVisible)
  {
    showScoreboard();
    // Requires the scoreboard component to exist.
    sc.displayResultsOnce(results, keepVisible);
  }

  /**
   * Forces painting onto the screen
   */
  public void paintImmediately()
  {
    // other paint event is in progress
    synchronized (this)
    {
      if (painting)
        return;
      painting = true;
    }

    try
    {
      long time = System.nanoTime();

      // create new buffer
      BufferStrategy bs = getBufferStrategy();
      Graphics2D bg = (Graphics2D)bs.getDrawGraphics();

      // do the paint
      if (mode == SHOW_SPLASH)
        game.createSplash().paintSplash(bg, (int)(splashProgress * 1000));
      else if (mode == SHOW_PLAYBACK)
        pc.paint(bg);
      else if (mode == SHOW_SCOREBOARD)
        sc.paint(bg);
      else
        super.paint(bg);

      // Example: 30 frames in 500,000,000 ns gives 30 * 1e9 / 5e8 = 60 frames per second.
      if (frameRateCount == 0)
        frameRateStart = System.nanoTime();
      frameRateCount++;
      if (frameRateCount == 30L)
      {
        frameRateCount = 0L;
        long dt = System.nanoTime() - frameRateStart;
        frameRate = 30L * 1000000000L / dt;
      }

      // send to screen
      bg.dispose();
      // The back buffer becomes visible only after its graphics are disposed.
      bs.show();

      // sync the display
      Toolkit.getDefaultToolkit().sync();

      // all done, benchmarking stuff
      totalTime += (System.nanoTime() - time);
      totalFrames += 1;
      // Logged every 100 frames. Example: 1,600,000,000 ns total gives 16,000,000 ns per frame and
      // 62 frames per second, since integer division drops the fraction.
      if ((totalFrames != 0) && ((totalFrames % 100) == 0))
      {
        Trace.trace((byte) 1, "----- Frames: " + totalFrames);

        long timePerFrame = totalTime / totalFrames;
        Trace.trace((byte) 1, "----- Time/frame:   " + (Math.round(timePerFrame)) + " ns");

        long framesPerSecond = 1000000000L * totalFrames / totalTime;
        Trace.trace((byte) 1, "----- Frames/s:   " + framesPerSecond);
      }
    }
    finally
    {
      // painting done
      painting = false;
    }
  }

  /**
   * Paints directly through the buffer strategy
   */
  public void paint(Graphics g)
  {
    // All drawing goes through the buffer strategy rather than the supplied Graphics.
    paintImmediately();
  }

  /**
   * Delegates to paint
   */
  public void update(Graphics g)
  {
    // Skips the default update so the window is not cleared before each paint.
    paint(g);
  }

  /**
   * Indicates if this dialog is standalone
   */
  public void setStandalone(boolean st)
  {
    standalone = st;
  }

  /**
   * Enables full screen on the default device and switches to the deepest
   * display mode that matches the desired screen size
   */
  public static void setFullScreen(IGame game, Window window)
  {
    // Prints the device report on every call.
    test();
    GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gdev = genv.getDefaultScreenDevice();

    // preset device
    gdev.setFullScreenWindow(window);

    // get display modes
    DisplayMode mode = null;
    DisplayMode[] modes = gdev.getDisplayModes();

    int size = modes.length;
    for (int i = 0; i < size; i++)
    {
      DisplayMode dm = modes[i];
      if ((dm.getWidth() == game.getDisplaySize().x) &&
          (dm.getHeight() == game.getDisplaySize().y) &&
          (dm.getBitDepth() >= 16))
      {
        // Keeps the matching mode with the greatest bit depth, which must be at least 16.
        if ((mode == null) || (dm.getBitDepth() > mode.getBitDepth()))
          mode = dm;
      }
    }
    if ((mode != null) && gdev.isDisplayChangeSupported())
      gdev.setDisplayMode(mode);

    try { Thread.sleep(1000L); } catch (Exception e) { }
  }

  /**
   * Prints each screen device, with its display modes and graphics configurations, to standard
   * output.
   */
  public static void test()
  {
    GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] sdevs = genv.getScreenDevices();

    int size = sdevs.length;
    for (int i = 0; i < size; i++)
    {
      GraphicsDevice gd = sdevs[i];

      System.out.println("Screen Device: " + i);
      System.out.println("  Type: " + gd.getType());
      System.out.println("  Full screen: " + gd.isFullScreenSupported());

      System.out.println("  Display Modes");
      DisplayMode[] modes = gd.getDisplayModes();
      int modeCount = modes.length;
      for (int j = 0; j < modeCount; j++)
      {
        DisplayMode dm = modes[j];
        System.out.println("    " + dm.getWidth() + "x" + dm.getHeight() + ", " + dm.getRefreshRate() + " " + dm.getBitDepth());
      }

      System.out.println("  Graphics Configurations");
      GraphicsConfiguration[] gcs = gd.getConfigurations();
      int configCount = gcs.length;
      for (int j = 0; j < configCount; j++)
      {
        GraphicsConfiguration gc = gcs[j];
        System.out.println("    " + gc.getBounds() + " " + gc.getColorModel().getPixelSize());
      }
    }
  }
}
