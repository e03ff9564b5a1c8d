package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournament;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link com.ibm.jgfw.IMatch} interface.
 * 
 */
public class Match extends StatusObject implements IMatch
{
  /** Round this match is in */
  protected Round round;

  /** Number of this match */
  protected int num;

  /** Total number of matches */
  protected int total;

  /** Tournament object */
  protected ITournament tournament;

  /** List of states making up game */
  protected List states;

  /** Map of match players to tournament players */
  protected int[] map;

  /** Points awarded for this match */
  protected int[] points;

  /**
   * Constructor.
   * 
   * @param tournament  tournament object
   * @param round       round match is in
   * @param map         bracket map
   * @param num         number of this match
   * @param total       total number of matches
   */
  public Match(ITournament tournament, Round round, int[] map, int num, int total)
  {
    super();
    states = new ArrayList();
    this.tournament = tournament;
    this.round = round;
    this.num = num;
    this.total = total;

    // Holds one zero per player until setPoints replaces the array. Round sums points by this
    // array's length.
    points = new int[map.length];
    this.map = map;
  }

  /**
   * @return List object with states, empty if match not started
   */
  public List getStates()
  {
    return states;
  }

  /**
   * @return total number of states, 0 if match not started
   */
  public int getTotalStates()
  {
    return states.size();
  }

  /**
   * Add a state.
   * This method is used internally by the GameEngine to step through
   * a match.
   * 
   * @param state  state to add
   */
  public void addState(IState state)
  {
    // Once finished, further states, including repeated nulls, are ignored.
    if (status == STATUS_FINISHED) {
      return;
    }
    if (state == null) {
      setStatus(STATUS_FINISHED);
      return;
    }
    // The first real state marks the match as running.
    if (status == STATUS_READY) {
      setStatus(STATUS_IN_PROGRESS);
    }
    states.add(state);
    // Listeners hear about every added state, not only status changes. PlaybackEngine.matchWatch
    // steps forward on each of these status 1 events.
    fireStatusChangedEvent();
  }

  /**
   * @return players for the match, in terms of
   *         overall tournament ranking
   */
  public int[] getPlayers()
  {
    // Returns the internal array itself, so changes by callers show in the match.
    return map;
  }

  /**
   * @return points scored by each player, in order
   */
  public int[] getPoints()
  {
    return points;
  }

  /**
   * Set match points.
   * 
   * @param match_points points for each player in match
   */
  protected void setPoints(int[] match_points)
  {
    // Keeps the caller's array as is. Its length should match the player map.
    points = match_points;
  }

  protected int[] getMap()
  {
    return map;
  }

  /**
   * @return Tournament
   */
  public ITournament getTournament()
  {
    return tournament;
  }

  /**
   * @return Round
   */
  public IRound getRound()
  {
    return round;
  }

  public String toString()
  {
    return new StringBuffer("Match ")
      .append(num)
      .append(" of ")
      .append(total)
      .toString();
  }
}
