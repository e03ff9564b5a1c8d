package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.util.Trace;

import java.text.NumberFormat;

/**
 * Class to run games.
 * 
 */
public class GameEngine implements Runnable
{
  /**
   * Shared by every engine and fixed at three decimals, so 1572864 bytes prints as 1.500 Mb. The
   * decimal separator follows the default locale.
   */
  private static final NumberFormat nf = NumberFormat.getNumberInstance();
  static {
    nf.setMinimumFractionDigits(3);
    nf.setMaximumFractionDigits(3);
  }

  /** Current skin */
  protected ISkin skin;

  /** Current tournament */
  protected ITournament tournament;

  /**
   * Create a GameEngine object
   * 
   * @param skin        current skin
   * @param tournament  current tournament
   */
  public GameEngine(ISkin skin, ITournament tournament)
  {
    this.skin = skin;
    this.tournament = tournament;
  }

  /**
   * Run the current tournament.
   * Runs every round in turn and traces memory, time and
   * state statistics afterwards.
   */
  public void run()
  {
    // Track memory used
    System.gc();
    // Collecting garbage first keeps leftover garbage out of the starting free-memory figure.
    long mem = Runtime.getRuntime().freeMemory();

    // Track time elapsed
    long time = System.currentTimeMillis();

    Trace.trace((byte) 1, "Running tournament");

    IRound[] rounds = tournament.getRounds();
    int size = rounds.length;
    int states = 0;
    // Needs at least one round, since rounds[0] is read. Only the first round's match count is
    // logged.
    Trace.trace((byte) 1, new StringBuffer().append("Running ").append(
        size).append(" rounds and ").append(
        rounds[0].getMatches().length).append(" matches").toString());
    for (int i = 0; i < size; i++) {
      // Do a round
      states += runRound(rounds[i]);
    }

    Trace.trace((byte) 1, "Done tournament");
    // This is free memory before minus free memory after. It can be negative if a collection
    // during the tournament freed more than the tournament kept.
    mem -= Runtime.getRuntime().freeMemory();

    Trace.trace((byte) 1, new StringBuffer().append("Memory used: ").append(
        mem).append(" bytes (").append(nf.format(mem / 1024. / 1024.)).append(
        " Mb)").toString());
    time = System.currentTimeMillis() - time;
    Trace.trace((byte) 1, new StringBuffer().append("Total time:  ").append(
        time).append(" ms").toString());
    int players = tournament.getPlayers().length;
    Trace.trace((byte) 1, new StringBuffer().append("Players:     ").append(
        players).toString());
    Trace.trace((byte) 1, new StringBuffer().append("States:      ").append(
        states).toString());
    // This is double division. With zero states it gives Infinity or NaN, and no exception is
    // thrown.
    double cycles = time / (double) states;
    Trace.trace((byte) 1, new StringBuffer().append("Time/state:  ").append(
        nf.format(cycles)).append(" ms").toString());
    // With zero players this also yields Infinity or NaN.
    Trace.trace((byte) 1, new StringBuffer().append(" \" /player:  ").append(
        nf.format(cycles / players)).append(" ms").toString());
  }

  /**
   * Run a round.
   * 
   * @param round round to run
   * @return number of states in round
   */
  protected int runRound(IRound round)
  {
    Trace.trace((byte) 2, new StringBuffer("Running round: ").append(round).toString());

    int states = 0;
    IMatch[] matches = round.getMatches();
    int size = matches.length;
    for (int i = 0; i < size; i++) {
      // Run a match
      states += runMatch(round, matches[i]);
    }

    Trace.trace((byte) 2, new StringBuffer("Done round: ").append(round).toString());
    Trace.trace((byte) 2, new StringBuffer("Tournament: ").append(tournament).toString());
    return states;
  }

  /**
   * Run a match.
   * 
   * @param round  round the match is in
   * @param match  match to run
   * @return number of states in match
   */
  public int runMatch(IRound round, IMatch match)
  {
    // Make sure we haven't run this match already
    if (match == null || match.getStatus() != IMatch.STATUS_READY) {
      // A null match, or one already started or finished, adds zero states to the total.
      return 0;
    }

    Trace.trace((byte) 2, new StringBuffer("Running match: ").append(match).toString());
    IState state = skin.getInitialState(match);
    Trace.trace((byte) 2, new StringBuffer("Initial state: ").append(state).toString());
    // The first non-null state moves the match from status 0 to 1. A null initial state marks the
    // match finished, skips the loop, and still counts as one state.
    match.addState(state);
    int states = 1;

    while (state != null) {
      IState newState = state.move();
      Trace.trace((byte) 2, new StringBuffer("State: ").append(newState).toString());
      // Points come from the last non-null state, before the null is added below. Adding the null
      // finishes the match, and round listeners read the points at that moment. This requires the
      // match to be a Match.
      if (newState == null && state != null) {
        // No state returned. The current state indicates the
        // winners.
        int[] match_points = skin.getStatePoints(match, state);
        ((Match) match).setPoints(match_points);
      } else {
        states++;
      }
      // A null here ends both the match and the loop.
      match.addState(newState);
      state = newState;
    }
    Trace.trace((byte) 2, new StringBuffer("Done match: ").append(match).toString());
    return states;
  }
}
