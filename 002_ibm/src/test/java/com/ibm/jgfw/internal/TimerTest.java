package com.ibm.jgfw.internal;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {

	/**
	 * Playback waits the skin's delay between states: back-to-back sleeps add up.
	 */
	@Test
	public void testSleepKeepsPace() {
		Timer timer = new Timer();
		long start = System.currentTimeMillis();
		for (int i = 0; i < 4; i++) {
			timer.sleep(50);
		}
		assertTrue(System.currentTimeMillis() - start >= 190);
	}
}
