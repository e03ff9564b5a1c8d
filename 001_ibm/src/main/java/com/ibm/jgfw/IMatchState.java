package com.ibm.jgfw;

import java.io.Serializable;

/**
 * This class stores the state of the match
 * at any give moment.
 */
public interface IMatchState extends Serializable {
    /**
     * @return the players in this match
     */
    IPlayer[] getPlayers();

    /**
     * @return the scores of this match
     */
    int[] getPoints();
}
