package com.ibm.jgfw;

/**
 * Text shown during playback, tied to a state and carrying player and score arrays.
 */
public interface IMessage {

    /**
     * @return state associated with this message
     */
    IState getState();

    /**
     * @return message to display on screen
     */
    String getMessage();

    /**
     * @return array of explicity indexed players for match
     */
    IPlayer[] getPlayers();

    /**
     * @return array of explictly indexed scores for match
     */
    int[] getPoints();

}
