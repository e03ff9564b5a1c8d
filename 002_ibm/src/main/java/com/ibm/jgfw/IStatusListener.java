package com.ibm.jgfw;

import java.io.Serializable;

/**
 * A listener for status changes.
 */
public interface IStatusListener extends Serializable
{
    /**
     * Indicate that the status has changed.
     * 
     * @param status The object who's status has changed.
     * @param newStatus The new status.
     */
    public void statusChanged(Object status, byte newStatus);
}
