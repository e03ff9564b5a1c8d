package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scoreboard file update generator.
 * 
 */
public class Scoreboard
{
  /** Scoreboard file name to write */
  private static final String SCOREBOARD_FILE = "scoreboard.txt";

  /**
   * The update thread polls the file every 800 ms.
   */
  protected static final int UPDATE_DELAY = 100 * 8;

  /** Output directory */
  protected String directory;

  /** Scoreboard object */
  protected ScoreboardInfo info;

  /** Listeners for update actions */
  protected List actionListeners;

  /** Thread reading for updates */
  protected SecureThread updateThread;

  /**
   * Constructor.
   * 
   * @param directory directory to write scoreboard.txt to
   */
  public Scoreboard(String directory)
  {
    // The trailing separator lets the file name be appended directly. The directory must not be
    // null.
    if (!directory.endsWith(File.separator)) {
      directory = new StringBuffer(directory).append(File.separator)
                                             .toString();
    }
    this.directory = directory;
  }

  /**
   * @return ScoreboardInfo object
   */
  public ScoreboardInfo getScoreboardInfo()
  {
    return info;
  }

  /**
   * Add an action listener.
   * The actionPerformed() method will be called every time there is an
   * update.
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
    Iterator i = actionListeners.iterator();
    while (i.hasNext()) {
      ActionListener listener = (ActionListener) i.next();
      listener.actionPerformed(event);
    }
  }

  /**
   * Update the scoreboard.
   * Writes the results of the given match to the scoreboard file.
   * 
   * @param tournament current tournament
   * @param match      current match
   * @param during     indicates whether the match is still running
   */
  public void update(ITournament tournament, IMatch match, boolean during)
  {
    // Write failures are only traced, and playback goes on.
    try {
      ScoreboardInfo.write(new StringBuffer(directory).append(SCOREBOARD_FILE)
                                                      .toString(),
          tournament, match, during);
    } catch (Exception e) {
      Trace.trace((byte) 4, "Could not update scoreboard", e);
    }
  }

  /**
   * Reloads scoreboard data.
   * Reads the scoreboard file again and notifies the listeners.
   */
  public synchronized void reload()
  {
    // On failure, the previous info is kept and no event is fired.
    try {
      info = new ScoreboardInfo(new StringBuffer(directory).append(
          SCOREBOARD_FILE).toString());
      fireActionEvent();
    } catch (Exception e) {
      Trace.trace((byte) 4, "Could not update tournament info", e);
    }
  }

  /**
   * Start update thread.
   * The thread reloads the scoreboard whenever the scoreboard file
   * changes. Will start one time only.
   */
  public void startUpdateThread()
  {
    // One thread per Scoreboard. It loops forever and is never stopped.
    if (updateThread != null)
      return;

    final File file = new File(new StringBuffer(directory).append(
        SCOREBOARD_FILE).toString());
    Trace.trace((byte) 1, new StringBuffer().append("Scoreboard location: ").append(
        file.getAbsolutePath()).toString());
    updateThread = new SecureThread()
    {
      public void run()
      {
        // -1 stands for a missing file, so a file that never appears triggers no reload.
        long lastStamp = -1;
        while (true) {
          long stamp = -1;
          if (file.exists()) {
            stamp = file.lastModified();
          }

          // Any change triggers a reload, including deletion or an older timestamp. Writes within
          // the file system's timestamp resolution can go unseen.
          if (stamp != lastStamp) {
            lastStamp = stamp;
            reload();
          }

          // Chill out a bit
          try {
            Thread.sleep(UPDATE_DELAY);
          } catch (Exception e) { /* Ignore */
          }
        }
      }
    };
    updateThread.setDaemon(true);
    // As a daemon at below-normal priority, polling never blocks exit or competes with playback.
    updateThread.setPriority(Thread.NORM_PRIORITY - 1);
    updateThread.start();
  }
}
