package com.ibm.jgfw;

/**
 * Receives loading progress, counted in ticks, while visualizers and scoreboards load.
 */
public interface IProgress {
    
    /**
     * Notification of progress.
     * 
     * @param work progress work in ticks
     */
    void worked(int work);

}
