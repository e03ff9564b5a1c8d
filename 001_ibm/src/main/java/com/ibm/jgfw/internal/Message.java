/*
 * Holds a message text together with its state, players and points; the constructor stores each
 * reference as given, and the getters return them unchanged.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMessage;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IState;

public class Message implements IMessage {

	protected String message;
	protected IPlayer[] players;
	protected int[] points;
	protected IState state;
	
	public Message(IState state, String message, IPlayer[] players, int[] points) {
		this.state = state;
		this.message = message;
		this.players = players;
		this.points = points;
	}

	/**
	 * @see com.ibm.jgfw.IMessage#getState()
	 */
	public IState getState() {
		return state;
	}

	/**
	 * @see com.ibm.jgfw.IMessage#getMessage()
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @see com.ibm.jgfw.IMessage#getPlayers()
	 */
	public IPlayer[] getPlayers() {
		return players;
	}

	/**
	 * @see com.ibm.jgfw.IMessage#getPoints()
	 */
	public int[] getPoints() {
		return points;
	}
}
