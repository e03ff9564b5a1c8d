/*
 * Steps through the recorded states of one Match for display, either one frame at a time or on a
 * background thread that moves forward or backward at the game's delay. Action listeners are told
 * each time the shown state changes. Frames index the match's state list from zero, with one extra
 * frame past the last state once the match has finished, at which point the engine's own status
 * becomes finished. matchWatch follows a match that is still running, and playAndWait blocks until
 * forward playback completes.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaybackEngine extends StatusObject {

	private static final long serialVersionUID = 310L;

	/**
	 * Pauses in milliseconds: before playback, before the final frame of a watched match, and
	 * after the end.
	 */
	private static final int START_DELAY = 4000;
	private static final int LAST_FRAME_DELAY = 1000;
	private static final int END_DELAY = 4000;

	/**
	 * Stops itself when a step returns false, which happens at frame zero going backward or after
	 * the extra final frame going forward.
	 */
	class PlaybackThread extends SecureThread {

		/**
		 * Volatile so a kill from another thread is seen; the thread exits only after finishing
		 * its current step and wait.
		 */
		protected volatile boolean kill;
		protected boolean forward;
		protected int delay;
		
		public PlaybackThread(boolean forward, int delay) {
			this.forward = forward;
			this.delay = delay;
			setDaemon(true);
			setPriority(Thread.NORM_PRIORITY+1);
		}
		
		public void kill() { kill = true; }

		public void run() {
			Trace.trace((byte) 2, "Starting playback thread");
			Timer timer = new Timer();
			while (!kill) {
				boolean stepped;
				if (forward)
					stepped = frameForwardImpl();
				else
					stepped = frameBackwardImpl();
				if (!stepped)
					kill = true;
				timer.sleep(delay);
			}
		}
	}

	protected List actionListeners;
	protected IState state;
	protected Match match;
	protected int skinDelay, index, numFrames;
	protected PlaybackThread thread;
	protected float speed;
	protected byte playback;

	protected static final byte STOP = 0;
	protected static final byte PLAY = 1;
	protected static final byte REV_PLAY = 2;
	protected static final byte FAST_FORWARD = 3;
	protected static final byte REWIND = 4;
	
	public PlaybackEngine(int delay) {
		skinDelay = delay;
		Trace.trace((byte) 1, new StringBuffer("Delay: ").append(delay).toString());
	}

	public void stop() {
		playback = STOP;
		stopThread();
	}

	public void play() {
		playback = PLAY;
		setStatus(STATUS_IN_PROGRESS);
		startThread();
	}
	/**
	 * The finish listener is added before play starts so an early finish is not missed; the wait
	 * loops on the done flag under the same lock, which covers spurious wakeups and a notify that
	 * comes before waiting.
	 */
	public void playAndWait() {
		try { Thread.sleep(START_DELAY); } catch (Exception e) { }
		class Helper { boolean done = false; };
		final Helper helper = new Helper();
		addStatusListener(new IStatusListener() {
			private static final long serialVersionUID = 310L;

			public void statusChanged(Object source, byte s) {
				if (s == STATUS_FINISHED) {
					synchronized(helper) {
						helper.done = true;
						removeStatusListener(this);
						helper.notify();
					}
				}
			}
		});
		play();
		synchronized(helper) {
			while (!helper.done) {
				try {
					helper.wait();
				} catch (InterruptedException e) { }
			}
		}
		try { Thread.sleep(END_DELAY); } catch (Exception e) { }
	}
	public void revPlay() {
		playback = REV_PLAY;
		startThread();
	}
	public void fastForward() {
		playback = FAST_FORWARD;
		startThread();
	}
	public void rewind() {
		playback = REWIND;
		startThread();
	}
	public void frameBackward() {
		playback = STOP;
		stopThread();
		frameBackwardImpl();
	}
	public void frameForward() {
		playback = STOP;
		stopThread();
		frameForwardImpl();
	}
	
	/**
	 * Adds an action listener.
	 */
	public void addActionListener(ActionListener l) {
		if (actionListeners == null)
			actionListeners = new ArrayList(4);
		actionListeners.add(l);
	}

	/**
	 * Removes an action listener.
	 */
	public void removeActionListener(ActionListener l) {
		if (actionListeners == null)
			return;
		actionListeners.remove(l);
	}

	/**
	 * Fires an action event (when the displayed state changes).
	 */
	protected void fireActionEvent() {
		if (actionListeners == null)
			return;
		ActionEvent e = new ActionEvent(this, 0, null);
		Iterator iter = actionListeners.iterator();
		while (iter.hasNext()) {
			ActionListener ael = (ActionListener)iter.next();
			ael.actionPerformed(e);
		}
	}

	public IState getState() {
		return state;
	}

	/**
	 * Frames are reported from 1, and the total is one more than the stored states because of the
	 * extra final frame.
	 */
	public int getFrame() {
		return index + 1;
	}

	public int getTotalFrames() {
		if (match == null) return 0;
		return match.getTotalStates() + 1;
	}

	public IMatch getMatch() {
		return match;
	}
	
	public void setMatch(Match m) {
		playback = STOP;

		match = m;
		index = 0;
		numFrames = match.getTotalStates();
		if (numFrames > 0)
			state = (IState)match.getStates().get(index);
		else
			state = null;
		setStatus(STATUS_READY);
		fireActionEvent();
	}
	
	/**
	 * The listener reads the engine's match field rather than watched, so setMatch must be given
	 * the same match first. On each in-progress notice it steps forward if it can and waits
	 * skinDelay. With only the initial state stored and index 0, the step cannot move, so that
	 * state is shown and held for START_DELAY. On finish it steps to the extra final frame between
	 * two pauses.
	 */
	public void matchWatch(IMatch watched) {
		final Timer timer = new Timer();
		IStatusListener listener = new IStatusListener() {
			private static final long serialVersionUID = 310L;

			public void statusChanged(Object source, byte newStatus) {
				if (newStatus == STATUS_IN_PROGRESS) {
					int size = match.getStates().size();
					if (index < size) {
						frameForwardImpl();
						timer.sleep(skinDelay);
					}
					if (index == 0 && size == 1) {
						state = (IState)match.getStates().get(0);
						fireActionEvent();
						try { Thread.sleep(START_DELAY); } catch (Exception e) { }
					}
				} else if (newStatus == STATUS_FINISHED) {
					try { Thread.sleep(LAST_FRAME_DELAY); } catch (Exception e) { }
					frameForwardImpl();
					try { Thread.sleep(END_DELAY); } catch (Exception e) { }
				}
			}
		};
		watched.addStatusListener(listener);
	}

	/**
	 * With three stored states, calls move index from 0 to 1 to 2; at index 2 a finished match
	 * advances to 3 and reshows state 2, and the next call finishes the engine and returns false.
	 * While the match is unfinished, the last stored state returns true without moving.
	 * Synchronized with frameBackwardImpl so an old thread, a new one or a manual step cannot
	 * interleave index updates.
	 */
	protected synchronized boolean frameForwardImpl() {
		if (match == null) return false;
		numFrames = match.getTotalStates();
		if (index >= (numFrames-1)) {
			if (match.getStatus() != STATUS_FINISHED) return true;
			if (index == (numFrames-1)) {
				index++;
				state = (IState)match.getStates().get(index-1);
				fireActionEvent();
				return true;
			}
			else {
				setStatus(STATUS_FINISHED);
				return false;
			}
		}
		index++;
		state = (IState)match.getStates().get(index);
		fireActionEvent();
		return true;
	}
	
	protected synchronized boolean frameBackwardImpl() {
		if (match == null) return false;
		if (index == 0) return false;
		index--;
		state = (IState)match.getStates().get(index);
		fireActionEvent();
		return true;
	}
	
	protected void stopThread() {
		PlaybackThread t = thread;
		if (t == null) return;
		t.kill();
		thread = null;
	}
	
	/**
	 * Play and fast forward go forward, while fast forward and rewind use a quarter of the delay,
	 * so 200 ms becomes 50.
	 */
	protected void startThread() {
		PlaybackThread t = thread;
		if (t != null)
			stopThread();
		boolean forward = false;
		if (playback == PLAY || playback == FAST_FORWARD)
			forward = true;
		int delay = skinDelay;
		if (playback == FAST_FORWARD || playback == REWIND)
			delay /= 4;
		thread = new PlaybackThread(forward, delay);
		thread.start();
	}
}
