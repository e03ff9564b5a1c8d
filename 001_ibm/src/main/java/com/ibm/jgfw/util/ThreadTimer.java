/*
 * Runs a caller's Runnable on one reusable worker thread and measures how long it took, giving up
 * after a timeout. runThread hands the task and a fresh Timer to the worker through public fields
 * and wakes it through the shared lock. It then polls every 50 ms until the task finishes or the
 * time runs out. On timeout the worker is stopped and discarded, a new lock is made, and the next
 * call creates a fresh worker.
 */
package com.ibm.jgfw.util;

import com.ibm.jgfw.internal.util.SecureThread;

public class ThreadTimer {

 	public final static int STATE_INITIALIZING = 0;
	public final static int STATE_WAITING = 1;
	public final static int STATE_RUNNING = 2;

	protected static Object lock = new Object();
	protected static boolean terminate = false;
	/**
	 * startTime and endTime stay -1 until the worker records them; runThread uses this to tell
	 * whether the task began and finished.
	 */
	static class Timer {
		long startTime = -1;
		long endTime = -1;
	}
	static class ExecutionThread extends SecureThread {
		public Timer timer;
		public Runnable runnable;
		public int state;

		public ExecutionThread() {
			super("Pooled Player Thread");
			state = STATE_INITIALIZING;
		}

		/**
		 * Clearing runnable in finally keeps the worker loop from running the same task again.
		 */
		protected void runPlayer() {
			timer.startTime = System.currentTimeMillis();
			try {
				runnable.run();
			} catch(Throwable t) {
				System.err.println(""+t.toString()+" in "+runnable.toString());

				StackTraceElement [] ste = t.getStackTrace();

				// print the frames above the framework's own code
				int i = 0;
				// Prints only the leading frames, stopping at the first frame whose class name
				// starts with the framework's package prefix.
				while(i < ste.length && !ste[i].getClassName().startsWith("com.ibm")) {
					System.err.println("\tat " + ste[i].toString());
					i++;
				}
			} finally {
				runnable = null;
				timer.endTime = System.currentTimeMillis();
			}
		}

		/**
		 * Each pass sets WAITING, notifies whoever waits on lock, and waits to be notified; a
		 * wake-up with no task just loops back. The state stays RUNNING after a task until the
		 * next pass resets it.
		 */
		public void run() {
			while(!terminate) {
				synchronized(lock) {
					state = STATE_WAITING;
					try {
						lock.notify();
						lock.wait();
					} catch(InterruptedException e) {
                        // No op
                    }
					if(runnable != null)
						state = STATE_RUNNING;
				}
				if(runnable != null)
					runPlayer();
			}
		}
	}

    private static ExecutionThread thread;

	/**
	 * The 200 ms sleep and the wait loop make sure the worker has reached WAITING before the first
	 * task is handed over.
	 */
	public static void createThread() {
		if(thread != null)
			return;
		terminate = false;
		thread = new ExecutionThread();
		thread.setPriority(java.lang.Thread.NORM_PRIORITY + 1);
		thread.setDaemon(true);
		thread.start();
		try {
			Thread.sleep(200);
		} catch(Exception e) {
        }

		synchronized(lock) {
			try {
				while(thread.state == STATE_INITIALIZING)
					lock.wait();
			} catch(Exception e) {
            }
		}
	}

	public static void destroyThread() {
		terminate = true;
		try {
			synchronized(lock) {
				lock.notify();
			}
			thread.stop();
		} catch(Error e) {
            // No op
        }
		thread = null;
		// A fresh lock keeps a new worker from sharing a monitor with the stopped one.
		lock = new Object();
		try {
			Thread.sleep(1000);
		} catch(Exception e) {
        }
	}

	private static boolean noTimeLimits;	
	static {
		if("false".equals(System.getProperty("timelimits"))) {
			noTimeLimits = true;
		} else {
			noTimeLimits = false;
		}
	}
	
	public static long runThread(Runnable runnable, long timeout) throws TimeoutException {
		if (noTimeLimits) {
			// Running with the timelimits property set to false raises every timeout to 600000 ms,
			// ten minutes.
			timeout = 600000L;
		}
		if(thread == null)
			createThread();

		Timer timer = new Timer();
		try {
			thread.runnable = runnable;
			thread.timer = timer;

			synchronized(lock) {
				if(thread.state == STATE_WAITING)
					lock.notify();
			}

			Thread.yield();
			long dt = System.currentTimeMillis() - timer.startTime;
			// && binds tighter than ||, so this waits until the task has started, then while it
			// runs within the timeout; e.g. with timeout 1000 a 120 ms task ends the loop after
			// about 150 ms of polling.
			while(timer.startTime < 0 || thread.state == STATE_RUNNING && dt < timeout) {
				Thread.sleep(50);
				dt = System.currentTimeMillis() - timer.startTime;
			}


			if(thread.state == STATE_RUNNING) {
				Trace.trace((byte) 1, "Player timeout ");
				destroyThread();
				Trace.trace((byte) 4, "Timeout in "+runnable.toString()+". Will no longer be called during this match.");
				throw new TimeoutException();
			}
		} catch(TimeoutException te) {
			throw te;
		} catch(Exception e) {
			Trace.trace((byte) 4, "Error calling: "+runnable.toString(), e);
		}

		// Returns elapsed milliseconds, or 0 if the task never started or never finished.
		if(timer.startTime == -1 || timer.endTime == -1)
			return 0;
		return timer.endTime - timer.startTime;
	}
}
