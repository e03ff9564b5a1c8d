package com.ibm.games.example.sample;

import com.ibm.games.example.Runner;

/**
 * Sample runner. Always runs 1 and spends no energy.
 */
public class Walker extends Runner {

	public int step(int position, int energy, int[] positions) {
		return 1;
	}
}
