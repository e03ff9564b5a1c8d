package com.ibm.games.example;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.util.Trace;

/**
 * One turn of a race. Every runner still on the track moves 1, 2 or 3 squares a turn, paid for
 * with energy, and the race ends when all have crossed the finish. A runner gets a point for
 * each runner that crossed after it.
 */
public class RaceState implements IState {

	private static final long serialVersionUID = 310L;

	public static final int TRACK_LENGTH = 30;
	public static final int ENERGY = 10;

	/** Energy cost of a step of 0 to 3 squares */
	protected static final int[] COST = { 0, 0, 1, 3 };

	protected IPlayer[] players;
	protected int[] positions;
	protected int[] energy;
	/** Turn at which each runner crossed the finish, 0 while it runs */
	protected int[] finish;
	protected int turn;

	public RaceState(IPlayer[] players) {
		this.players = players;
		int size = players.length;
		positions = new int[size];
		energy = new int[size];
		finish = new int[size];
		for (int i = 0; i < size; i++)
			energy[i] = ENERGY;
	}

	/**
	 * Returns the next turn, or null once every runner has finished.
	 */
	public IState move() {
		int size = players.length;
		boolean over = true;
		for (int i = 0; i < size; i++) {
			if (finish[i] == 0)
				over = false;
		}
		if (over)
			return null;

		RaceState next = new RaceState(players);
		next.positions = (int[]) positions.clone();
		next.energy = (int[]) energy.clone();
		next.finish = (int[]) finish.clone();
		next.turn = turn + 1;
		for (int i = 0; i < size; i++) {
			if (finish[i] != 0)
				continue;
			int step = 1;
			Runner runner = ((RacePlayer) players[i]).getRunner();
			try {
				if (runner != null)
					step = runner.step(positions[i], energy[i], (int[]) positions.clone());
			} catch (Throwable t) {
				Trace.trace((byte) 3, "Error in runner " + players[i], t);
			}
			if (step < 1 || step > 3 || COST[step] > energy[i])
				step = 1;
			next.energy[i] -= COST[step];
			next.positions[i] = Math.min(TRACK_LENGTH, positions[i] + step);
			if (next.positions[i] == TRACK_LENGTH)
				next.finish[i] = next.turn;
		}
		return next;
	}

	public int[] getPoints() {
		int size = players.length;
		int[] points = new int[size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (finish[i] != 0 && (finish[j] == 0 || finish[j] > finish[i]))
					points[i]++;
			}
		}
		return points;
	}

	public int[] getCurrentPoints() {
		return getPoints();
	}

	public IPlayer[] getPlayers() {
		return players;
	}

	public int[] getPositions() {
		return positions;
	}

	public int[] getEnergy() {
		return energy;
	}

	public int getTurn() {
		return turn;
	}

	public String toString() {
		return "RaceState [turn " + turn + "]";
	}
}
