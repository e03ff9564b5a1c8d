/*
 * Holds the flag and lock that displayResultsOnce waits on.
 */
package com.ibm.jgfw.internal.ui;

class Completion {
	boolean done;

	final ScoreboardWindow window;

	Completion(ScoreboardWindow window) {
		this.window = window;
		done = false;
	}
}
