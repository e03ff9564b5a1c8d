package com.ibm.jgfw;

import java.io.Serializable;

/**
 * One player's final rank and points, as returned by ITournament.getResults.
 */
public interface IResult extends Serializable {

    /**
     * @return player associated with this result
     */
    IPlayer getPlayer();

    /**
     * @return rank obtained by player at time of result
     */
    int getRank();

    /**
     * @return score obtained by player at time of result
     */
    int getPoints();
}
