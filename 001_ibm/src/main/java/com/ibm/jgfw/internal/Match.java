/*
 * Runs one tournament match by asking the game's skin for an initial state and then calling move
 * on each state until one returns null, recording every state produced. Recording goes through
 * addState, which moves the status from ready to in progress to finished and notifies status
 * listeners for each stored state. The last state's points become the match result, and
 * getMatchState wraps any recorded frame's current points in a MatchState for display.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IMatchState;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.util.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Match extends StatusObject implements IMatch {

	private static final long serialVersionUID = 310L;

	private static final transient Random rand = new Random();

	protected int num, total;
	protected ITournament tournament;
	protected Round round;
	protected List states = new ArrayList();
	protected int[] points;
	protected int[] map;
	
	/**
	 * The index array is shuffled in place with 20 random swaps, so the caller's array is
	 * reordered too; points starts as one zero per player.
	 */
	public Match(ITournament tournament, Round round, int[] map, int num, int total) {
		this.tournament = tournament;
		this.round = round;
		this.num = num;
		this.total = total;
		int size = map.length;
		points = new int[size];
		this.map = map;

		// shuffle the player order
		for (int i = 0; i < 20; i++) {
			int first = rand.nextInt(size);
			int second = rand.nextInt(size);
			int temp = map[first];
			map[first] = map[second];
			map[second] = temp;
		}
	}

	/**
	 * @see com.ibm.jgfw.IMatch#getStates()
	 */
	public List getStates() {
		return states;
	}
	
	public int getTotalStates() {
		return states.size();
	}

	public void addState(IState state) {
		// Once the match is finished, further states are ignored; null is the end marker and
		// finishes the match without being stored.
		if (status == STATUS_FINISHED) return;

		if (state == null) {
			setStatus(STATUS_FINISHED);
			return;
		}

		if (status == STATUS_READY)
			setStatus(STATUS_IN_PROGRESS);

		states.add(state);
		fireStatusChangedEvent();
	}
	
	public IPlayer[] getPlayers() {
		return getTournament().getPlayers(getPlayerIndexes());
	}
	
	public int[] getPlayerIndexes() {
		return map;
	}
	
	public int[] getPoints() {
		return points;
	}
	
	protected void setPoints(int[] pts) {
		points = pts;
	}
	
	protected int[] getMap() {
		return map;
	}

	public ITournament getTournament() {
		return tournament;
	}

	public IRound getRound() {
		return round;
	}

	public int run() {
		// Only a ready match runs; any other status returns 0 at once.
		if (getStatus() != STATUS_READY) return 0;
		Trace.trace((byte) 2, new StringBuffer("Running match: ").append(this).toString());
		Skin skin = getTournament().getGame().getSkin();
		
		// count includes the initial state: an initial state, two moves and then null give 3, and
		// the final addState(null) marks the match finished.
		int count = 1;
		IState state = skin.getInitialState(this);
		Trace.trace((byte) 2, new StringBuffer("Initial state: ").append(state).toString());
		addState(state);
		while (state != null) {
			IState newState = state.move();
			Trace.trace((byte) 2, new StringBuffer("State: ").append(newState).toString());
			if (newState == null && state != null) {
				int[] statePoints = state.getPoints();
				setPoints(statePoints);
			}
			else
				count++;
			state = newState;
			addState(state);
		}
		Trace.trace((byte) 2, new StringBuffer("Done match: ").append(this).toString());
		return count;
	}
	
	public IMatchState getMatchState(int frame) {
		// Falls back to six zero points when the frame is out of range or the state fails, because
		// any exception is swallowed.
		int[] currentPoints = new int[6];
		try {
			IState state = (IState)states.get(frame);
			currentPoints = state.getCurrentPoints();
		} catch (Exception e) { }
		return new MatchState(this, currentPoints);
	}

	public String toString() { return "Match " + num + " of " + total; }
}
