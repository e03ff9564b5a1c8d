package com.ibm.games.example;

/**
 * The code a player writes: a class named MyRunner, in the default package, that extends Runner.
 * Each turn the race asks every runner still on the track how far to go.
 */
public abstract class Runner {

	/**
	 * @param position squares run so far; the finish is at RaceState.TRACK_LENGTH
	 * @param energy energy left; a step of 2 costs 1 and a step of 3 costs 3
	 * @param positions positions of every runner in the match, this one included
	 * @return 1, 2 or 3; any other value, or a step the energy does not cover, runs 1
	 */
	public abstract int step(int position, int energy, int[] positions);
}
