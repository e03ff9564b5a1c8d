package com.ibm.games.internal.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Progress monitor utility
 */
public class ProgressUtil
{
    /**
     * Return a valid progress monitor
     * 
     * @param monitor IProgressMonitor, may be null
     * @return the monitor, or a NullProgressMonitor for null
     */
    public static IProgressMonitor getMonitorFor(IProgressMonitor monitor)
    {
        if (monitor == null)
            return new NullProgressMonitor();
        return monitor;
    }

    /**
     * Return a sub progress monitor that uses the given number of the parent's ticks
     * 
     * @param monitor Parent IProgressMonitor, may be null
     * @param ticks Ticks of the parent's work
     * @return IProgressMonitor
     */
    public static IProgressMonitor getSubMonitorFor(IProgressMonitor monitor, int ticks)
    {
        if (monitor == null)
            return new NullProgressMonitor();
        return new SubProgressMonitor(monitor, ticks);
    }
}
