package com.ibm.jgfw;

/**
 * A match inside a round of a tournament. Its states are indexed by time, and getPoints holds the
 * scores once the match is complete.
 */
public interface IMatch extends IStatus {
    /**
     * @return number of states in the game
     */
    int getTotalStates();

    /**
     * @return players in the game
     */
    IPlayer[] getPlayers();

    /**
     * @return game scores when complete
     */
    int[] getPoints();

    /**
     * @return parent tournament
     */
    ITournament getTournament();

    /**
     * @return parent round
     */
    IRound getRound();

    /**
     * Full state of the match, used for visualization
     * 
     * @param n time of match
     * @return full state of game to display
     */
    IMatchState getMatchState(int n);

}
