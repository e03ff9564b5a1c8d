package com.ibm.jgfw.internal;

public class Timer {

	private long time = -1;


	/**
	 * Set the time to current system time.
	 */
	public void setTime() {
		time = System.currentTimeMillis();
	}


	/**
	 * Get the time left (in millliseconds).
	 */
	public long getTimeLeft(long delay) {

		if(time < 0) {
			return -1;
		}

		long timeLeft = time + delay - System.currentTimeMillis();
		
		if(timeLeft < 0) {
			return -1;
		} 

		return timeLeft;
	}

	
	public void sleep(long delay) {
		
		// try to estimate how much sleep time is left
		// this should give a more predictable sleep cycle
		long timeLeft = delay;

		if(time < 0) {
			timeLeft = delay;
		} else {
			timeLeft = time + delay - System.currentTimeMillis();
		}

		time = System.currentTimeMillis();
		
		if(timeLeft < 5) {
			return;
		}
		// The next call counts from the end of this sleep.
		time += timeLeft;
		
		try { Thread.sleep(timeLeft); } catch (Exception e) {}

	}
	
	public void reset() {
		time = -1;
	}
}
