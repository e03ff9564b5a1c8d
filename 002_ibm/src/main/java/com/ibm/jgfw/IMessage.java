package com.ibm.jgfw;

/**
 * An message to be displayed in a message window.
 */
public interface IMessage {

    /**
     * Retrieve the message.
     *
     * @return The message to be displayed.
     */
    public String getMessage();

    /**
     * Retrieve the current players to be displayed.
     *
     * @return The current players to be displayed, or an empty array if none.
     */
    public IPlayer[] getPlayers();

    /**
     * Retrieve the current points to be displayed.
     *
     * @return The current points to be displayed, or an empty array if none.
     */
    public int[] getPoints();
}
