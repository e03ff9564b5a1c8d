package com.ibm.jgfw.internal;

/**
 * Timer used to control a game loop.
 * Timer functionality:
 * <ul>
 * 	<li>Sleep - sleeps a period of time since last sleep
 * 	<li>Get time left - returns number of milliseconds before given amount
 * 		of time has passed since last sleep
 * </ul>
 */
public class Timer {
	
	private long time = -1;

	public void setTime() {
		time = System.currentTimeMillis();
	}
	
	
	/**
	 * Returns number of milliseconds before given amount
	 * of time has passed since last sleep.  Returns -1 if
	 * no time is set or the time has already passed.
	 */
	public long getTimeLeft(long delay) {
		if (time < 0) {
			return -1;
		}
		long timeLeft = time + delay - System.currentTimeMillis(); 
		if (timeLeft < 0) {
			return -1;
		}
		return timeLeft;
	}
	
	/**
	 * Sleeps a period of time since last sleep.
	 */
	public void sleep(long delay) {
		long timeLeft = delay;
		
		if (time < 0) {
			//  Sleep the full period
			timeLeft = delay;
		} else {
			timeLeft = time + delay - System.currentTimeMillis(); 
		}
		
		time = System.currentTimeMillis();
		
		//	If only sleeping 20 milliseconds or less then skip sleep
		if (timeLeft < 21) {
			return;
		}
		
		//  Do the sleep
		try {
			Thread.sleep(timeLeft - 10L);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Reset causes the next sleep to be the full time
	 */
	public void reset() {
		time = -1;
	}
}
