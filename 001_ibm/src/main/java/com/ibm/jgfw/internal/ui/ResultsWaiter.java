package com.ibm.jgfw.internal.ui;

/**
 * Signals when a one-time results display is done.
 *
 * @see ScoreboardComponent#displayResultsOnce
 */
class ResultsWaiter {
    /**
     * Written and read only while holding this object's monitor.
     */
    boolean done;
    final ScoreboardComponent owner;
    
    ResultsWaiter(ScoreboardComponent owner) {
        this.owner = owner;
        done = false;
    }
}
