package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.internal.ui.PlaybackWindow;
import com.ibm.jgfw.internal.ui.ScoreboardWindow;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

/**
 * Thread to run during playback.
 * 
 */
public class PlaybackThread extends SecureThread
{
  protected String directory;
  protected ITournament tournament;
  protected PlaybackEngine playbackEngine;
  protected GameEngine gameEngine;
  protected PlaybackWindow playbackWindow;
  protected ScoreboardWindow window;

  /**
   * Constructor.
   * 
   * @param directory       output directory for scoreboard
   * @param tournament      tournament object
   * @param playbackEngine  PlaybackEngine to control playback
   * @param gameEngine      GameEngine for local games
   *                        or null if playback of past results
   * @param playbackWindow  PlaybackWindow
   * @param window          ScoreboardWindow to display scores
   */
  public PlaybackThread(String directory, ITournament tournament, PlaybackEngine playbackEngine, GameEngine gameEngine, PlaybackWindow playbackWindow, ScoreboardWindow window)
  {
    super("Playback thread");
    this.directory = directory;
    this.tournament = tournament;
    this.playbackEngine = playbackEngine;
    this.gameEngine = gameEngine;
    this.playbackWindow = playbackWindow;
    this.window = window;
    // As a daemon, it does not keep the JVM alive after the main threads end.
    setDaemon(true);
  }

  /** {@inheritDoc} */
  public void run()
  {
    // The scoreboard file is written before and after each match. A failed write is only traced.
    Scoreboard scoreboard = new Scoreboard(directory);
    IRound[] rounds = tournament.getRounds();
    int size = rounds.length;
    for (int i = 0; i < size; i++) {
      // Run a round
      IMatch[] matches = rounds[i].getMatches();
      int size2 = matches.length;
      for (int j = 0; j < size2; j++) {
        // Run a match
        IMatch match = matches[j];

        // Update scoreboard
        scoreboard.update(tournament, match, true);

        // Watch match
        Trace.trace((byte) 1, new StringBuffer().append("Playback of match ").append(match).toString());

        // Resets the view to frame 0. A live match has no states yet, so the view starts out
        // empty.
        playbackEngine.setMatch(match);
        if (gameEngine != null) {
          // If this is a local game,
          // run it in the foreground
          playbackEngine.matchWatch(match);
          gameEngine.runMatch(rounds[i], match);
        } else {
          // Otherwise this is from past results,
          // process in background
          playbackEngine.playAndWait();
        }

        // Update scoreboard again
        scoreboard.update(tournament, match, false);
      }
      // Display scoreboard
      displayScoreboard(i == size - 1);
    }
  }

  /**
   * Display scoreboard at the end of a round
   * or at the end of the tournament.
   * 
   * @param isLast  true if end of tournament
   */
  protected void displayScoreboard(boolean isLast)
  {
    // Display scoreboard then pause
    window.displayResultsOnce(playbackWindow, isLast);
    try {
      // A one-second pause so the scoreboard stays visible before the next round.
      Thread.sleep(1000);
    } catch (Exception e) { /* Ignore */
    }
  }
}
