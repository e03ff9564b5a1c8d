package com.ibm.jgfw;

import java.util.List;

/**
 * A match played between a number of players.
 */
public interface IMatch extends IStatus {

    /**
     * Retrieve the states of this match.
     *
     * @return The states of this match.
     */
    public List getStates();

    /**
     * Retrieve the total number of states in this match.
     *
     * @return The total number of states.
     */
    public int getTotalStates();
    
    /**
     * Add a state to this match.
     *
     * @param state The state
     */
    public void addState(IState  state);

    /**
     * Retrieve the indices of the players in this match.
     *
     * @return The indices of the players.
     */
    public int[] getPlayers();

    /**
     * Retrieve the points scored in this match.
     *
     * @return The points scored in this match.
     */
    public int[] getPoints();

    /**
     * Retrieve the tournament this match belongs to.
     *
     * @return The tournament this match belongs to.
     */
    public ITournament getTournament();

    /**
     * Retrieve the round this match belongs to.
     *
     * @return The round this match belongs to.
     */
    public IRound getRound();
}
