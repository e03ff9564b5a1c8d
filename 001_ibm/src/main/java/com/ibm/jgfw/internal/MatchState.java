/*
 * Pairs a match's players, read when it is built, with one frame's points; the getters return
 * empty arrays instead of null, which the no-argument constructor leaves.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IMatchState;
import com.ibm.jgfw.IPlayer;

public class MatchState implements IMatchState {

	private static final long serialVersionUID = 310L;

	private static final int[] EMPTY_ARRAY = new int[0];
	
	protected IPlayer[] players;
	protected int[] points;
	
	public MatchState() {
	}

	public MatchState(IMatch match, int[] points) {
    	players = match.getPlayers();
    	this.points = points;
	}
	
	/**
	 * @see com.ibm.jgfw.IMatchState#getPoints()
	 */
	public int[] getPoints() {
		if (points == null) return EMPTY_ARRAY;
		return points;
	}

	/**
	 * @see com.ibm.jgfw.IMatchState#getPlayers()
	 */
	public IPlayer[] getPlayers() {
		if (players == null) return new IPlayer[0];
		return players;
	}
}
