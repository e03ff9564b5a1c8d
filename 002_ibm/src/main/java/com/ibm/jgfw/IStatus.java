package com.ibm.jgfw;

/**
 * An object with some playback status. 
 */
public interface IStatus
{
    /**
     * The status of the round or match (ready).
     */
    public byte STATUS_READY = 0;
    
    /**
     * The status of the round or match (in progress).
     */
    public byte STATUS_IN_PROGRESS = 1;
    
    /**
     * The status of the round or match (finished).
     */
    public byte STATUS_FINISHED = 3;
    
    /**
     * Retrieve the status of the round or match.
     *
     * @return The status of the round or match.
     */
    public byte getStatus();
    
    /**
     * Add a listener for status changes.
     *
     * @param listener The listener to be added.
     */
    public void addStatusListener(IStatusListener listener);

    /**
     * Remove a listener for status changes.
     *
     * @param listener The listener to be removed.
     */
    public void removeStatusListener(IStatusListener listener);

}
