package com.ibm.games.example.sample;

import com.ibm.games.example.Runner;

/**
 * Sample runner. Runs 3 while the energy lasts, then 2, then 1.
 */
public class Sprinter extends Runner {

	public int step(int position, int energy, int[] positions) {
		return energy >= 3 ? 3 : energy >= 1 ? 2 : 1;
	}
}
