package com.ibm.jgfw.internal;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;

public class TournamentState implements ITournamentState {

	protected int[] points;
	protected int[] next;
	protected int[] current;
	
	protected int match;
	protected int totalMatches;
	
	protected int round;
	protected int totalRounds;
	
	protected String tournamentTitle;
	
	protected int[] standings;
	
	protected IPlayer[] players;
	
	public TournamentState() {
	}
	
	public TournamentState(ITournament tournament, int[] points, int[] current, int[] next, int round, int totalRounds, int match, int totalMatches) {
		tournamentTitle = tournament.getName();
		
		players = tournament.getPlayers();
		
		this.points = points;
		this.next = next;
		this.current = current;
		
		this.round = round;
		this.totalRounds = totalRounds;
		
		this.match = match;
		this.totalMatches = totalMatches;
	}


	/**
	 * Get the name of the tournament.
	 */
	public String getTournamentTitle() {
		return tournamentTitle;
	}


	/**
	 * Gets the current points of each player in the tournament.
	 */
	public int[] getPoints() {
		return points;
	}


	/**
	 * Gets the view indicies of the players that are still waiting to engage in a match.
	 */
	public int[] getNextPlayers() {
		return next;
	}


	/**
	 * Gets the view indicies of the players that are currently involved in a match.
	 */
	public int[] getCurrentPlayers() {
		return current;
	}


	/**
	 * Gets the number of the current round.
	 * Note: Rounds are numbered from 1.
	 */
	public int getRound() {
		return round;
	}


	/**
	 * Get's the total number of rounds in the tournament.
	 */
	public int getTotalRounds() {
		return totalRounds;
	}

	/**
	 * Get's the number of the current match.
	 * Note: Matches are numbered from 1.
	 */
	public int getMatch() {
		return match;
	}

	/**
	 * Get's the total number of matches in the tournament.
	 */
	public int getTotalMatches() {
		return totalMatches;
	}

	/**
	 * Gets the array of players that are competing in the tournament.
	 */
	public IPlayer[] getPlayers() {
		return players;
	}

	
	/**
	 * Gets the view indicies of the players in order based on standings.
	 * (i.e. standings[0] is the player at the top of the tournament standings)
	 */
	public int[] getStandings() {
		
		if(standings == null) {
			initStandings();
		}
		
		return standings;
	}


	/*
	 * Initialize the list of standings based on current points.
	 */
	protected void initStandings() {
		
		int numPlayers = getPlayers().length;
		
		standings = new int[numPlayers];
		for(int i=0; i < numPlayers; ++i) {
			standings[i] = i;
		}

		// sort the standings
		for(int i=0; i < numPlayers - 1; ++i) {
			for(int j=i+1; j < numPlayers; ++j) {
				int pA = points[standings[i]];
				int pB = points[standings[j]];
								
				if(pB > pA) {
					int temp = standings[i];
					standings[i] = standings[j];
					standings[j] = temp;
				}
			}
		}
		
	}

}
