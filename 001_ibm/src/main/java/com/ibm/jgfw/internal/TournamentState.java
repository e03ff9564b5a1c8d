/*
 * Snapshot of a tournament at the start or end of one match. It holds player points, the player
 * indexes of this match and the next, round and match numbers with their totals, and the
 * tournament title and players. Tournament builds it and sets next after construction. The array
 * getters return an empty array instead of null, and standings are sorted from points on first
 * request.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;

public class TournamentState implements ITournamentState {

	private static final long serialVersionUID = 310L;

	private static final int[] EMPTY_ARRAY = new int[0];
	
	/**
	 * Indexed like players; Tournament may overwrite these values in place after the snapshot is
	 * made.
	 */
	protected int[] points;
    
    /**
     * Player indexes of the following match; null until Tournament sets it, and read as an empty
     * array until then.
     */
    protected int[] next;
    
    protected int[] current;
    
    protected int match;
   
    protected int totalMatches;
    
    protected int round;
    
    protected int totalRounds;

    protected String tournamentTitle;
    
    protected int[] standings;
    
    protected IPlayer[] players;
    
    protected boolean matchStart;
    
    /**
     * Leaves every field null or zero, so the getters return empty arrays and zeros.
     */
    public TournamentState() {
    	
    }
    
    public TournamentState(ITournament tournament, int[] points, int[] current, int[] next, int round, int totalRounds, int match, int totalMatches, boolean matchStart) {
    	
    	this.tournamentTitle = tournament.getName();
    	this.players = tournament.getPlayers();
    	this.points = points;
    	this.next = next;
    	this.current = current;
    	this.round = round;
    	this.totalRounds = totalRounds;
    	this.match  = match;
    	this.totalMatches = totalMatches;
    	this.matchStart = matchStart;
    }

    public String getTournamentTitle() {
    	return tournamentTitle;
    }
    
    public int[] getPoints() {
    	if (points == null) {
    		return EMPTY_ARRAY;
    	}
    	return points;
    }
    
    public int[] getNextPlayers() {
    	if (next == null) {
    		return EMPTY_ARRAY;
    	}
    	return next;
    }
    
    public int[] getCurrentPlayers() {
    	if (current == null) {
    		return EMPTY_ARRAY;
    	}
    	return current;
    }
    
    public int getRound() {
    	return round;
    }

    public int getTotalRounds() {
    	return totalRounds;
    }
    
    public int getMatch() {
    	return match;
    }
    
    public int getTotalMatches() {
    	return totalMatches;
    }
    
    public IPlayer[] getPlayers() {
    	if (this.players == null) {
    		return new IPlayer[0];
    	}
    	return players;
    }
    
    /**
     * Computed once and cached, so later in-place changes to points do not re-sort it.
     */
    public int[] getStandings() {
    	if (standings == null) {
    		initStandings();
    	}
        return standings;
    }
    
    /**
     * Player indexes by descending points, using the same swap sort as Tournament.getResults;
     * points {5, 9, 5} give {1, 0, 2}.
     */
    protected void initStandings() {

    	int i,j;
    	int numPlayers = getPlayers().length;
    	standings = new int[numPlayers];
    	
    	for (i = 0; i < numPlayers; i++) {
    		standings[i] = i;
    	}

    	for (i = 0; i < numPlayers - 1; i++) {
    		for (j = i + 1; j < numPlayers; j++) {
    			int pA = points[standings[i]]; 
    			int pB = points[standings[j]];
    			if (pB > pA) {
    				int temp = standings[i];
    				standings[i] = standings[j];
    				standings[j] = temp;
    			}
    		}
    	}
    }
    
    public boolean isMatchStart() {
    	return matchStart;
    }
}
