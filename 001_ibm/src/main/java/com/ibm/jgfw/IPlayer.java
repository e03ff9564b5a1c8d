package com.ibm.jgfw;

import java.io.Serializable;

/**
 * A competitor. It is Serializable because serializable match and tournament states hold player
 * arrays.
 */
public interface IPlayer extends Serializable {
    /**
     * @return name of the player
     */
    String getName();

    /**
     * @return organization to display this player
     * at (e.g. university)
     */
    String getOrganization();

    /**
     * @return if this is considered an eligable player or not
     */
    boolean isEligable();
}
