package com.ibm.jgfw;

import java.io.Serializable;

/**
 * One step of match playback. Each call to move returns the following state, forming the chain
 * PlaybackEngine walks.
 */
public interface IState extends Serializable {
    
    /**
     * Used by PlaybackEngine to determine next event
     * 
     * @return next event
     */
    IState move();

    /**
     *  Used by PlaybackEngine to track score
     *
     * @return a copy of the score as it currently stands
     */
    int[] getPoints();

    /**
     *  Used by PlaybackEngine to display scoreboard
     *
     * @return score to display for scoreboard
     */
    int[] getCurrentPoints();
}
