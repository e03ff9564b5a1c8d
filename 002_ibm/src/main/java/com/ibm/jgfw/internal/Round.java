package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.util.Trace;

/**
 * Implementation of {@link com.ibm.jgfw.IRound} interface.
 * 
 */
public class Round extends StatusObject implements IRound
{
  /** Matches in this round */
  protected IMatch[] matches;

  /** Tournament this round is in */
  protected Tournament tournament;

  /** Bracket map */
  protected int[] bracketMap;

  /** Number of this round */
  protected int num;

  /** Total number of rounds */
  protected int total;

  /** Listener for match status changes */
  protected IStatusListener listener = new IStatusListener()
  {
    // One listener instance is shared by all matches in this round.
    public void statusChanged(Object match, byte status)
    {
      matchStatusChanged((IMatch) match, status);
    }
  };

  public Round(Tournament tournament, int num, int total)
  {
    super();
    this.tournament = tournament;
    this.num = num;
    this.total = total;

    IPlayer[] players = tournament.getPlayers();
    int numPlayers = players.length;
    if (numPlayers == 0) {
      Trace.trace((byte) 4, "No players found");
      // With no players, the whole JVM exits with this code.
      System.exit(GameSecurityManager.SECURE_EXIT);
    }

    // Make bracket map
    bracket(numPlayers);

    // Track for debugging
    Trace.trace((byte) 2, "Bracketing:");
    // Points are indexed by tournament player number, not by bracket position.
    int[] points = tournament.getPoints();
    for (int i = 0; i < numPlayers; i++) {
      Trace.trace((byte) 2, new StringBuffer().append("  ").append(
          points[bracketMap[i]]).append(" ").append(players[bracketMap[i]]).toString());
    }

    // Now figure out how many players in each match
    int playersPerMatch = tournament.getSkin().getPlayersPerMatch();
    // Ceiling division: 10 players at 4 per match gives 3 matches. Zero players per match would
    // throw ArithmeticException.
    int numMatches = (numPlayers + playersPerMatch - 1) / playersPerMatch;
    matches = new IMatch[numMatches];
    // For 10 players at 4 per match this gives [3, 3, 4].
    int[] playersInMatch = getPlayersInMatch(numMatches, playersPerMatch, numPlayers);

    int count = 0;
    for (int i = 0; i < numMatches; i++) {
      // Make the map
      int[] map = new int[playersInMatch[i]];
      for (int j = 0; j < playersInMatch[i]; j++) {
        // Matches take consecutive slices of the bracket, so players with similar points meet. The
        // lowest scores go in the first match.
        map[j] = bracketMap[count++];
      }
      // Now create the match
      matches[i] = new Match(tournament, this, map, i + 1, numMatches);
      matches[i].addStatusListener(listener);
      // The tournament is told about every match when the round is built, with 1-based match
      // numbers.
      tournament.matchStart(matches[i], num, i + 1, numMatches);
    }
  }

  /**
   * Sort players into bracket array.
   * 
   * @param numPlayers number of players being ordered
   */
  protected void bracket(int numPlayers)
  {
    // An exchange sort into ascending points, taking O(n^2) time. Players with equal points can
    // end up out of index order.
    bracketMap = new int[numPlayers];
    int[] points = tournament.getPoints();

    // Start by initializing array to order tournament returned
    int i;
    for (i = 0; i < numPlayers; i++) {
      bracketMap[i] = i;
    }
    // Now sort them by points in case returned out of order
    for (i = 0; i < numPlayers - 1; i++) {
      for (int j = i + 1; j < numPlayers; j++) {
        int pA = points[bracketMap[i]];
        int pB = points[bracketMap[j]];
        if (pB < pA) {
          int temp = bracketMap[i];
          bracketMap[i] = bracketMap[j];
          bracketMap[j] = temp;
        }
      }
    }
  }

  /**
   * Calculate number of players in each match.
   * 
   * @param numMatches      number of matches
   * @param playersPerMatch recommended number of players per match
   * @param numPlayers      number of players
   */
  protected int[] getPlayersInMatch(int numMatches, int playersPerMatch, int numPlayers)
  {
    int[] players = new int[numMatches];
    int count = 0;
    int i;
    // Start by setting each match to place maximum number per match
    for (i = 0; i < numMatches; i++) {
      players[i] = playersPerMatch;
      count += playersPerMatch;
    }

    // Then start whacking away at the ones at the front till we
    // hit the right number
    i = 0;
    // Removes one player per match in turn from the front, wrapping as needed, so sizes differ by
    // at most one and smaller matches come first. For example, 5 players at 4 per match gives [2,
    // 3].
    while (count > numPlayers) {
      players[i]--;
      count--;
      if (++i >= numMatches)
        i = 0;
    }

    // All set!
    return players;
  }

  /**
   * @return round status
   */
  public byte getStatus()
  {
    return status;
  }

  /**
   * @return array of matches in this round
   */
  public IMatch[] getMatches()
  {
    return matches;
  }

  /**
   * @return Tournament object
   */
  public ITournament getTournament()
  {
    return tournament;
  }

  /**
   * Reacts to match status changed event.
   * 
   * @param match       match
   * @param matchStatus match status
   */
  protected void matchStatusChanged(IMatch match, byte matchStatus)
  {
    // Sent again for every added state, and any running match marks the round as running.
    if (matchStatus == STATUS_IN_PROGRESS) {
      setStatus(STATUS_IN_PROGRESS);
      return;
    }
    // If we are done, add up the scores
    if (matchStatus == STATUS_FINISHED) {
      // Loops over the points length, so the map must be at least that long.
      int[] pts = match.getPoints();
      int[] map = ((Match) match).getMap();
      int size = pts.length;
      for (int i = 0; i < size; i++) {
        tournament.givePoints(map[i], pts[i]);
      }

      // Match points awarded, let the tournament know
      tournament.matchDone(match);
    }

    // See if this match finishes the round
    if (match == matches[matches.length - 1] && matchStatus == STATUS_FINISHED) {
      // The round counts as done only when its last match in the array finishes, whatever the
      // state of the others.
      setStatus(STATUS_FINISHED);
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(new StringBuffer("Round ").append(num).append(" of ").append(
        total).toString());
    sb.append(new StringBuffer(" (").append(getStatus()).append(")").toString());
    return sb.toString();
  }
}
