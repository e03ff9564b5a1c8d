package com.ibm.games.example;

import com.ibm.jgfw.Player;

/**
 * A player of the race and the runner code that steers it. The runner is not saved with a
 * tournament, and a player read back runs 1 each turn.
 */
public class RacePlayer extends Player {

	private static final long serialVersionUID = 310L;

	protected transient Runner runner;

	public RacePlayer(String name, String organization, boolean isEligable, Runner runner) {
		super(name, organization, isEligable);
		this.runner = runner;
	}

	public Runner getRunner() {
		return runner;
	}
}
