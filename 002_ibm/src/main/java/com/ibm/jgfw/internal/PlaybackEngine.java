package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object that represents playback state of a match.
 * 
 */
public class PlaybackEngine extends StatusObject
{
  /**
   * Pauses in milliseconds: 4 s before watching a match and 5 s after it ends.
   */
  private static final int START_DELAY = 4000;
  private static final int END_DELAY = 5000;

  /** Action listeners for state changes */
  protected List actionListeners;

  /** Current state to display */
  protected IState state;

  /** Current match being viewed */
  protected IMatch match;

  /** Delay between states, in milliseconds */
  protected int skinDelay;

  /** Current frame */
  protected int index;

  /** Total number of frames */
  protected int numFrames;

  /** Current SecureThread object or null if stopped */
  protected PlaybackThread thread;

  /** Playback speed */
  protected float speed;

  /** Playback mode */
  protected byte playback;
  /**
   * Only PLAY and FAST_FORWARD step forward. FAST_FORWARD and REWIND step at a quarter of the skin
   * delay.
   */
  protected static final byte STOP = 0;
  protected static final byte PLAY = 1;
  protected static final byte REV_PLAY = 2;
  protected static final byte FAST_FORWARD = 3;
  protected static final byte REWIND = 4;

  /**
   * Constructor.
   * 
   * @param delay  delay between states, in milliseconds
   */
  public PlaybackEngine(int delay)
  {
    skinDelay = delay;
  }

  // Playback commands

  public void stop()
  {
    playback = STOP;
    stopThread();
  }

  public void play()
  {
    playback = PLAY;
    // Only play() resets the status to running. The reverse and fast modes leave it unchanged.
    setStatus(STATUS_IN_PROGRESS);
    startThread();
  }

  public void playAndWait()
  {
    try {
      // Add start delay, then play
      Thread.sleep(START_DELAY);
    } catch (Exception e) { /* Ignore */
    }
    // Acts as both the monitor and the done flag for waiting until playback finishes.
    class Helper {
      boolean done = false;
    };
    final Helper helper = new Helper();
    // Registered before play(), so a finish that comes quickly is not missed. The listener runs on
    // the thread that sets status 3, which is the playback thread.
    addStatusListener(new IStatusListener()
    {
      public void statusChanged(Object match, byte status)
      {
        if (status == STATUS_FINISHED) {
          synchronized (helper) {
            helper.done = true;
            // Removes itself so a later playAndWait does not get a stale wake-up.
            removeStatusListener(this);
            helper.notify();
          }
        }
      }
    });
    play();
    synchronized (helper) {
      // The flag guards against spurious wake-ups and against a notify sent before the wait.
      // Interrupts are ignored, so only status 3 ends the wait.
      while (!helper.done) {
        try {
          helper.wait();
        } catch (InterruptedException e) { /* Ignore */
        }
      }
    }
    // Add stop delay, then return
    try {
      Thread.sleep(END_DELAY);
    } catch (Exception e) { /* Ignore */
    }
  }

  public void revPlay()
  {
    playback = REV_PLAY;
    startThread();
  }

  public void fastForward()
  {
    playback = FAST_FORWARD;
    startThread();
  }

  public void rewind()
  {
    playback = REWIND;
    startThread();
  }

  public void frameBackward()
  {
    playback = STOP;
    stopThread();
    frameBackwardImpl();
  }

  public void frameForward()
  {
    playback = STOP;
    stopThread();
    frameForwardImpl();
  }

  /**
   * Add an action listener.
   * The actionPerformed() method will be called every time there is a
   * state changed.
   * 
   * @param listener listener to add
   */
  public void addActionListener(ActionListener listener)
  {
    if (actionListeners == null)
      actionListeners = new ArrayList(4);
    actionListeners.add(listener);
  }

  /**
   * Remove an action listener.
   * 
   * @param listener listener to remove
   */
  public void removeActionListener(ActionListener listener)
  {
    if (actionListeners != null)
      actionListeners.remove(listener);
  }

  /**
   * Fires the action event.
   */
  protected void fireActionEvent()
  {
    if (actionListeners == null)
      return;

    // Create an action event
    ActionEvent event = new ActionEvent(this, 0, null);

    // Fire the event
    Iterator iterator = actionListeners.iterator();
    while (iterator.hasNext()) {
      ActionListener listener = (ActionListener) iterator.next();
      listener.actionPerformed(event);
    }
  }

  // Getters

  /**
   * @return current state
   */
  public IState getState()
  {
    return state;
  }

  /**
   * @return current state number
   */
  public int getFrame()
  {
    // Frames are reported 1-based.
    return index + 1;
  }

  /**
   * @return total number of states
   */
  public int getTotalFrames()
  {
    if (match == null)
      return 0;
    return match.getTotalStates();
  }

  /**
   * @return current match
   */
  public IMatch getMatch()
  {
    return match;
  }

  /**
   * Set the match you are watching.
   * 
   * @param match  match to watch
   */
  public void setMatch(IMatch match)
  {
    // Note the new match
    playback = STOP;
    stopThread();
    this.match = match;

    // Set state to point to first state
    index = 0;
    // The match must not be null.
    numFrames = match.getTotalStates();
    if (numFrames > 0) {
      state = (IState) match.getStates().get(index);
    } else {
      state = null;
    }

    // Update status and fire action
    setStatus(STATUS_READY);
    fireActionEvent();
  }

  /**
   * Set the match you are watching, but to appear to watch live.
   * Control is returned immediately to the calling thread.
   * The PlaybackEngine then advances itself, moving to the next
   * state whenever one is added to the match.
   * 
   * @param match  match to watch
   */
  public void matchWatch(final IMatch match)
  {
    // Create timer for yielding (even doesn't need to be started)
    final Timer timer = new Timer();
    // The listener steps the engine's match, so that must be this one.
    if (this.match != match)
      setMatch(match);

    // Runs on the thread that adds states to the match. Every pause here holds up the game itself,
    // which paces a live match to the viewer.
    IStatusListener listener = new IStatusListener()
    {
      public void statusChanged(Object o, byte status)
      {
        if (status == STATUS_IN_PROGRESS) {
          // If we are behind the match, advance
          int size = match.getStates().size();
          // If the engine is behind the match, it catches up one frame per added state.
          if (index < size) {
            frameForwardImpl();
            timer.sleep(skinDelay);
          }

          // The first state needs explicit display because frameForwardImpl never shows index 0.
          if (index == 0 && size == 1) {
            // Only the first state exists.
            // Set the state to index 0.
            state = (IState) match.getStates().get(index);
            fireActionEvent();

            try {
              // Extra delay to make it appear that we watch the
              // match from the very beginning.
              Thread.sleep(START_DELAY);
            } catch (Exception e) {
              /* Ignore */
            }
          }

        } else if (status == STATUS_FINISHED) {
          // Last state, add an extra bit of delay
          fireActionEvent();
          try {
            Thread.sleep(END_DELAY);
          } catch (Exception e) {
            /* Ignore */
          }
        }
      }
    };

    // After adding listener, wait for game to start
    match.addStatusListener(listener);
  }

  /**
   * Execute the frame forward command.
   */
  protected synchronized boolean frameForwardImpl()
  {
    if (match == null)
      return false;
    numFrames = match.getTotalStates();
    // At the last known frame, a match still in progress returns true so the playback thread keeps
    // polling. A finished match returns false, which stops the thread.
    if (index >= numFrames - 1) {
      if (match.getStatus() != STATUS_FINISHED) {
        // Still game going on, return
        return true;
      } else {
        // Otherwise stop
        setStatus(STATUS_FINISHED);
        return false;
      }
    }
    // Advance the frame
    index++;
    state = (IState) match.getStates().get(index);
    fireActionEvent();
    return true;
  }

  /**
   * Execute the frame backward command.
   */
  protected synchronized boolean frameBackwardImpl()
  {
    // At frame 0 this returns false, which ends reverse playback.
    if (match == null || index == 0)
      return false;
    index--;
    state = (IState) match.getStates().get(index);
    fireActionEvent();
    return true;
  }

  /**
   * Nested helper, separate from the top-level PlaybackThread class in this package.
   */
  static class PlaybackThread extends SecureThread
  {
    protected boolean kill;
    protected boolean forward;
    protected int delay;
    final PlaybackEngine engine;

    public PlaybackThread(PlaybackEngine engine, boolean forward, int delay)
    {
      this.engine = engine;
      this.forward = forward;
      this.delay = delay;
      // As a daemon, it does not keep the JVM alive.
      setDaemon(true);
      setPriority(NORM_PRIORITY + 1);
    }

    public void kill()
    {
      kill = true;
    }

    public void run()
    {
      Trace.trace((byte) 2, "Starting playback thread");
      Timer timer = new Timer();
      // Kill is checked once per step. A step or sleep already in progress completes first.
      while (!kill) {
        boolean advanced;
        if (forward) {
          advanced = engine.frameForwardImpl();
        } else {
          advanced = engine.frameBackwardImpl();
        }
        if (!advanced)
          kill = true;

        timer.sleep(delay);
      }
    }
  }

  /**
   * Stop the playback thread.
   */
  protected void stopThread()
  {
    if (thread == null)
      return;
    thread.kill();
    // kill() does not wait for the old thread to end.
    thread = null;
  }

  /**
   * Start the playback thread.
   */
  protected void startThread()
  {
    if (thread != null)
      stopThread();

    // Determine direction and speed
    boolean forward = false;
    // REV_PLAY and REWIND run backward.
    if (playback == PLAY || playback == FAST_FORWARD)
      forward = true;
    // This is integer division. For example, a delay of 200 ms becomes 50 ms when fast-forwarding
    // or rewinding.
    int delay = skinDelay;
    if (playback == FAST_FORWARD || playback == REWIND)
      delay /= 4;

    // Create a thread and run
    thread = new PlaybackThread(this, forward, delay);
    thread.start();
  }
}
