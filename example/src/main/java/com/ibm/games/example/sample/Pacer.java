package com.ibm.games.example.sample;

import com.ibm.games.example.Runner;

/**
 * Sample runner. Runs 2 while the energy lasts, then 1.
 */
public class Pacer extends Runner {

	public int step(int position, int energy, int[] positions) {
		return energy >= 1 ? 2 : 1;
	}
}
