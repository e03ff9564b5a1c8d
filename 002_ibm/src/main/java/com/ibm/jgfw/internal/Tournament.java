/*
 * Runs a tournament of a fixed number of rounds over a fixed player array, keeps each player's
 * points, and records points snapshots at the start and end of every match. Rounds are created one
 * at a time: the constructor makes round 1, and each time a round reports FINISHED through the
 * shared listener, the next empty slot is filled. When no slot is left, the tournament itself
 * becomes FINISHED. matchStart and matchDone, called once per match in that order, build
 * TournamentState snapshots keyed by the match and link each match to the one before it. The whole
 * object is saved and read with Java serialization.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.util.Trace;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Tournament extends StatusObject implements ITournament {

	private static final long serialVersionUID = 2003;
	
	protected String name;
	
	protected IRound[] rounds;
	
	protected int[] points;
	
	protected Map stateMapStart;
	protected Map stateMapFinish;
	
	protected IMatch lastMatch;
	
	/**
	 * Maps each match to the match started just before it; the first match has no entry.
	 */
	protected Map lastMatchMap;
	
	protected ISkin skin;
	
	protected IPlayer[] players;
	
	/**
	 * One listener is shared by every round, so each round's status change reaches
	 * roundStatusChanged with that round as the source.
	 */
	protected IStatusListener listener = new IStatusListener() {
			public void statusChanged(Object source, byte status) {
				roundStatusChanged((IRound)source, status);
			}
		};

	public Tournament(ISkin skin, IPlayer[] players, String name, int numRounds) {

		this.skin = skin;
		this.name = name;
		this.players = players;

		points = new int[players.length];

		stateMapStart = new HashMap();
		stateMapFinish = new HashMap();
		
		lastMatchMap = new HashMap();
		
		rounds = new IRound[numRounds];
		// Only the first round exists at this point; numRounds must be at least 1 or this index
		// throws.
		rounds[0] = new Round(this, 1, numRounds);
		rounds[0].addStatusListener(listener);
	}
	
	public ISkin getSkin() {
		return skin;
	}
	
	public IPlayer[] getPlayers() {
		return players;
	}
	
	public int[] getPoints() {
		return points;
	}
	
	public ITournamentState getTournamentState(IMatch match, boolean during) {
		if(during) {
			return (ITournamentState)stateMapStart.get(match);
		} else {
			return (ITournamentState)stateMapFinish.get(match);
		}
	}
	
	public String getName() {
		return name;
	}
	
	public byte getStatus() {
		return status;
	}
	
	public IRound[] getRounds() {
		return rounds;
	}
	
	protected void roundStatusChanged(IRound round, byte roundStatus) {

		Trace.trace((byte) 2, "roundStatusChanged " + round + " " + roundStatus);

		// The first event from any round moves a READY tournament to IN_PROGRESS.
		if(status == STATUS_READY) {
			setStatus(STATUS_IN_PROGRESS);
		}
		
		if(roundStatus == STATUS_FINISHED) {
			if(!createNewRound()) {
				setStatus(STATUS_FINISHED);
			}
		}		
	}
	
	/**
	 * This method checks for an empty round slot.  If one is found the
	 * round is created and true is returned.
	 * If all round slots are full, nothing is done and false is returned.
	 */
	protected boolean createNewRound() {
		
		int numRounds = rounds.length;
		
		for(int i=0; i < numRounds; ++i) {
			// Slots fill in order, so rounds are numbered from 1 in creation order.
			if(rounds[i] == null) {
				rounds[i] = new Round(this, i+1, numRounds);
				rounds[i].addStatusListener(listener);
				return true;
			}
		}
		
		return false;
	}
	
	
	protected void givePoints(int playerNum, int pts) {
		points[playerNum] += pts;
	}

	
	protected void matchStart(IMatch match, int round, int matchNum, int totalMatches) {
		
		int size = players.length;
		int[] pnts = new int[size];
		// The copy keeps this snapshot fixed when givePoints changes the live array later.
		for(int i=0; i < size; ++i) {
			pnts[i] = points[i];
		}
		
		TournamentState state = new TournamentState(this, pnts, match.getPlayers(), null, round, rounds.length, matchNum, totalMatches);
		
		// For matches A then B, starting B stores B to A here, and the block below sets A's start
		// snapshot next to B's players.
		if(lastMatch != null) {
			lastMatchMap.put(match, lastMatch);
		}
		
		lastMatch = match;
		
		// A failure here, such as no start snapshot for the previous match, is traced and the new
		// snapshot is still stored.
		try {
			IMatch last = (IMatch)lastMatchMap.get(match);
			if(last != null) {
				TournamentState lastState = (TournamentState)stateMapStart.get(last);
				lastState.next = match.getPlayers();
			}
		} catch (Exception e) {
			Trace.trace((byte) 4, "Error getting last match", e);
		}
		
		stateMapStart.put(match, state);

	}
	
	
	protected void matchDone(IMatch match) {
		
		int size = players.length;
		int[] pnts = new int[size];
		for(int i=0; i < size; ++i) {
			pnts[i] = points[i];
		}

		// matchStart must have run for this match, or start is null and the next line throws.
		ITournamentState start = getTournamentState(match, true);
		
		// The finish snapshot reuses the start's round and match numbers but has no current
		// players. Its next players are set only when the following match's matchDone runs.
		TournamentState state = new TournamentState(this, pnts, null, null, start.getRound(), rounds.length, start.getMatch(), start.getTotalMatches());
				
		try {
			IMatch last = (IMatch)lastMatchMap.get(match);
			if(last != null) {
				TournamentState lastState = (TournamentState)stateMapFinish.get(last);
				lastState.next = match.getPlayers();
			}
		} catch (Exception e) {
			Trace.trace((byte) 4, "Error getting last match", e);
		}
		
		stateMapFinish.put(match, state);		
	}

	/**
	 * Returns null for null input; each index must lie within players or this throws.
	 */
	public IPlayer[] getPlayers(int[] playerIndices) {
		
		if(playerIndices == null) {
			return null;
		}
		
		int size = playerIndices.length;
		IPlayer[] player = new IPlayer[size];
		
		for(int i = 0; i < size; ++i) {
			player[i] = players[playerIndices[i]];
		}
		
		return player;
	}
	
	public static void save(String filename, ITournament tournament) throws IOException {
		Trace.trace((byte) 1, "Saving tournament to: " + filename);

		FileOutputStream fout = new FileOutputStream(filename);
		// The finally block closes the file stream even if serialization fails.
		try {
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(tournament);
			out.close();
		} finally {
			fout.close();
		}
	}
	
	public static ITournament read(String filename) throws IOException, ClassNotFoundException {
		Trace.trace((byte) 1, "Reading tournament from: " + filename);

		FileInputStream fin = new FileInputStream(filename);
		ITournament tournament;
		try {
			ObjectInputStream in = new ObjectInputStream(fin);
			// Throws ClassCastException if the stored object is not an ITournament.
			tournament = (ITournament)in.readObject();
			in.close();
		} finally {
			fin.close();
		}

		Trace.trace((byte) 1, "Tournament: " + tournament);

		return tournament;
	}
	
	public String toString() {

		int size = players.length;
		
		int[] results = new int[size];
		for(int i=0; i < size; ++i) {
			results[i] = i;
		}

		// sort the player indices by points, highest first
		for(int i=0; i < size - 1; ++i) {
			for(int j=i+1; j < size; ++j) {
				int pA = points[results[i]];
				int pB = points[results[j]];
								
				if(pB > pA) {
					int temp = results[i];
					results[i] = results[j];
					results[j] = temp;
				}
			}
		}

		StringBuffer sb = new StringBuffer();
		
		sb.append("Tournament (");
		sb.append(getStatus());
		sb.append(")\n");
		
		sb.append("Players order:\n");
		// Each row shows i, the player index ranked i-th, then player i's own points and player,
		// so the columns do not describe the same player.
		for(int i=0; i < size; ++i) {
			sb.append("  ");
			sb.append(i);
			sb.append("\t");
			sb.append(results[i]);
			sb.append("\t");
			sb.append(points[i]);
			sb.append("\t");
			sb.append(players[i]);
			sb.append("\n");
		}
		
		sb.append("Results order:\n");
		for(int i=0; i < size; ++i) {
			int j = results[i];
			sb.append("  ");
			sb.append(i);
			sb.append("\t");
			sb.append(points[j]);
			sb.append("\t");
			sb.append(players[j]);
			sb.append("\n");
		}

		sb.append("  Rounds:\n");
		
		size = rounds.length;
		for(int i=0; i < size; ++i) {
			sb.append("  ");
			sb.append(rounds[i]);
			sb.append("\n");
		}

		return sb.toString();
	}
	
}
