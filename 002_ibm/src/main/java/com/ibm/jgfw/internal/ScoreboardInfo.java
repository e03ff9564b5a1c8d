/*
 * Writes and reads a tab-separated scoreboard text file for one tournament snapshot, and serves a
 * loaded file through the inherited TournamentState getters. The static write method takes the
 * start or finish snapshot of a match from the tournament. It emits a header line, the title, the
 * round and match counters, one line per player, and two index lists. The constructor reads the
 * same layout back into the protected fields. Any failure while loading leaves the empty state set
 * by clear, so the getters still return non-null arrays.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.Player;
import com.ibm.jgfw.util.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class ScoreboardInfo extends TournamentState {

	private static final String SEPARATOR = "\t";
	private static final String NEW_LINE = "\r\n";

	/**
	 * Any exception from load, such as a short file or a bad number, is caught here, traced, and
	 * replaced by the cleared state.
	 */
	public ScoreboardInfo(String filename) throws IOException {

		try {
			load(filename);
		} catch (Exception e) {
			Trace.trace((byte) 1, "Could not load scoreboard", e);
			clear();
		}
	}

	/**
	 * Write a scoreboard file for the given match of the tournament.
	 */
	public static void write(String filename, ITournament tournament, IMatch match, boolean during) throws IOException { 		 
		
		// FileWriter replaces any existing file at this path rather than appending to it.
		BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
		// Write the scoreboard header
		bw.write("--- CodeRally Scoreboard ---" + NEW_LINE);
		
		// If this returns null for the match, the next write throws; with Tournament that means
		// matchStart (during) or matchDone (after) must already have run for this match.
		ITournamentState state = tournament.getTournamentState(match, during);
		
		//		1. Tournament Name 
		bw.write(tournament.getName() + NEW_LINE);
		
		//		2. Round Number, Total Rounds 
		bw.write(state.getRound() + SEPARATOR + state.getTotalRounds() + NEW_LINE);
		
		//		3. Match Number, Total Matches 
		bw.write(state.getMatch() + SEPARATOR + state.getTotalMatches() + NEW_LINE);

		IPlayer[] players = state.getPlayers();
		// points is read by the same index as players below, so it needs at least as many entries.
		int[] points = state.getPoints();
		
		int size = players.length;
		
		//        4. Players in tournament (N) <return>
		bw.write(size + NEW_LINE);
			
		//		N lines following of:
		//        <cumulative points> <player name> <team name> <eligible> <return>

		for(int i = 0; i < size; ++i) {
			bw.write(points[i] + SEPARATOR);
			bw.write(players[i].getName() + SEPARATOR);
			bw.write(players[i].getTeamName() + SEPARATOR);
			
			// Written as the literal words true or false, which load turns back into the flag with
			// "true".equals.
			if(players[i].isEligable()) {
				bw.write("true" + NEW_LINE);
			} else {
				bw.write("false" + NEW_LINE);
			}
		}

		int[] current = state.getCurrentPlayers();
		// A null index list is written as a count of 0 with no index values. For example, current
		// {2, 0, 5} gives a line "3" and then "2<tab>0<tab>5".
		if(current != null) {
			bw.write(current.length + NEW_LINE);
			
//			Indicies for which player is currently involved in a match. Indicies are given as numbers
//			tab separated in a single line
			for(int i = 0; i < current.length; ++i) {
				if(i != 0) {
					bw.write(SEPARATOR);					
				}
				bw.write(current[i] + "");
			}
			bw.write(NEW_LINE);
		} else {
			bw.write("0" + NEW_LINE);
		}
		
		int[] next = state.getNextPlayers();
		if(next != null) {
			bw.write(next.length + NEW_LINE);
			
			for(int i = 0; i < next.length; ++i) {
				if(i != 0) {
					bw.write(SEPARATOR);					
				}
				bw.write(next[i] + "");
			}
			bw.write(NEW_LINE);
		} else {
			bw.write("0" + NEW_LINE);
		}
		
		bw.close();
	}
	
	
	/**
	 * Resets to round 1 of 1 and match 1 of 1 with an empty title and zero-length arrays.
	 */
	protected void clear() {
		tournamentTitle = "";
		round = 1;
		totalRounds = 1;
		match = 1;
		totalMatches = 1;
		players = new IPlayer[0];
		points = new int[0];
		current = new int[0];
		next = new int[0];
	}

	
	/**
	 * Lines must come in the order write produces them. readLine drops the CR LF terminators, and
	 * a missing file clears the state instead of throwing.
	 */
	protected void load(String filename) throws IOException {
		File file = new File(filename);
		
		if(!file.exists()) {
			Trace.trace((byte) 1, "Scoreboard file not found at " + filename);
			clear();
			return;
		}
		
		BufferedReader br = new BufferedReader(new FileReader(file));
		
		// The first line is the header and its text is not checked.
		String s = br.readLine();

		tournamentTitle = br.readLine();		
		
		s = br.readLine();
		StringTokenizer st = new StringTokenizer(s, SEPARATOR);
		
		// nextToken throws if the line has fewer than two tab-separated values; the constructor
		// catches it.
		round = Integer.parseInt(st.nextToken());
		totalRounds = Integer.parseInt(st.nextToken());

		s = br.readLine();
		st = new StringTokenizer(s, SEPARATOR);
		
		match = Integer.parseInt(st.nextToken());
		totalMatches = Integer.parseInt(st.nextToken());
		
		s = br.readLine();
		int size = Integer.parseInt(s);
		
		players = new Player[size];
		points = new int[size];
		
		for(int i = 0; i < size; ++i) {
			s = br.readLine();

			// Split, unlike the tokenizer, keeps an empty name or team name between two tabs.
			String[] fields = s.split(SEPARATOR);
			points[i] = Integer.parseInt(fields[0]);
			// Only the exact text true makes the player eligible; any other value, including a
			// different case, gives false.
			players[i] = new Player(fields[1], fields[2], "true".equals(fields[3]));
		}
		
		s = br.readLine();
		size = Integer.parseInt(s);
		
		current = new int[size];
		
		// The index line is read only when the count is above zero, so after a count of 0 the next
		// line read is the following count.
		if(size > 0) {
			s = br.readLine();
			st = new StringTokenizer(s, SEPARATOR);
			
			for(int i = 0; i < size; ++i) {
				current[i] = Integer.parseInt(st.nextToken());
			}
		}
		
		s = br.readLine();
		size = Integer.parseInt(s);
		
		next = new int[size];
		
		if(size > 0) {
			s = br.readLine();
			st = new StringTokenizer(s, SEPARATOR);
			
			for(int i = 0; i < size; ++i) {
				next[i] = Integer.parseInt(st.nextToken());
			}
		}
		
		
		
		br.close();

	}
}
