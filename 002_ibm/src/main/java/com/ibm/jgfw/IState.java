package com.ibm.jgfw;

import java.io.Serializable;

/**
 * A state in the game, indicating the intermediate point of a match and/or round.
 */
public interface IState extends Serializable
{
    /**
     * Move to the next state.
     *
     * @return The state that follows the current state, or null if none.
     */
    public IState move();
}
