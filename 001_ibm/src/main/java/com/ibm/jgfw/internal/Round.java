/*
 * Builds one round of matches. It orders the tournament's player indexes by ascending points and
 * splits them into consecutive groups sized by the game's players per match. It then creates a
 * Match for each group and registers each with the tournament through matchStart, in creation
 * order. Every match reports back through one shared listener: a match in progress marks the round
 * in progress, and each finished match credits its points to the tournament and records its finish
 * state. The round finishes when the last match in the array finishes, which lets the tournament
 * build its next round.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.util.Trace;

/*
 * A round of a tournament.
 * The player score carries over from round to round, but each
 * match between players within the round is a fresh match.
 * 
 * A round has one or more matches between players.
 */
public class Round extends StatusObject implements IRound {
    
    private static final long serialVersionUID = 310L;

    /**
     * Round number, 1-based; it is used in matchStart calls and in toString.
     */
    protected int num;
    
    protected int total;
    
    protected Tournament tournament;
    
    protected IMatch[] matches;
    
    /**
     * Player indexes into the tournament's players and points arrays, in ascending point order;
     * consecutive runs of it form the matches.
     */
    protected int[] bracketMap;

    /**
     * One instance is shared by every match of this round, so a status change from any match lands
     * in matchStatusChanged.
     */
    protected IStatusListener listener = new IStatusListener() {
    	
        private static final long serialVersionUID = 310L;

        public void statusChanged(Object source, byte status) {
            matchStatusChanged((IMatch)source, status);
        }
    };

    public Round(Tournament tournament, int num, int total) {
       
        this.tournament = tournament;
        this.num = num;
        this.total = total;
        
        IPlayer[] players = tournament.getPlayers();
        int numPlayers = players.length;
        
        if (numPlayers == 0) {
        	Trace.trace((byte)4, "No players found");
            throw new RuntimeException("No players found in match");
        }
        
        
        // Bracketing must run before the trace loop below, because that loop reads bracketMap.
        bracket(numPlayers);
        
        Trace.trace((byte)2, "Bracketing:");
        int[] points = tournament.getPoints();
        for (int i = 0; i < numPlayers; i++) {
	        Trace.trace((byte)2, "  " + points[bracketMap[i]] + " " + players[bracketMap[i]]); 
        }
        
        int playersPerMatch = tournament.getGame().getPlayersPerMatch();
    	// Ceiling division: 7 players with 3 per match gives (7 + 2) / 3 = 3 matches.
    	int numMatches = (numPlayers + playersPerMatch - 1) / playersPerMatch;
    	matches = new IMatch[numMatches]; 
    	
    	int[] playersInMatch = getPlayersInMatch(numMatches, playersPerMatch, numPlayers);
    	
        int count = 0;
    	for (int i = 0; i < numMatches; i++) {
    		// Takes the next players from bracketMap in order, so the first match gets the
    		// lowest-point players; the group sizes sum to numPlayers, so count never runs past
    		// the array.
    		int[] map = new int[playersInMatch[i]];
    		for (int j = 0; j < playersInMatch[i]; j++) {
    			map[j] = bracketMap[count++];
    		}
            
    		matches[i] = new Match(tournament, this, map, i+1, numMatches);
            matches[i].addStatusListener(listener);
            tournament.matchStart(matches[i], num, i+1, numMatches);
    	}
    }
    
    /**
     * Swaps index pairs until points ascend, and equal points do not keep index order: points {3,
     * 3, 1} end as {2, 1, 0}.
     */
    protected void bracket(int numPlayers) {
    	bracketMap = new int[numPlayers];
    	int[] points = tournament.getPoints();
    	int i,j;
    	
    	for (i = 0; i < numPlayers; i++) {
    		bracketMap[i] = i;
    	}
     
    	for (i = 0; i < numPlayers - 1; i++) {
    		for (j = i + 1; j < numPlayers; j++) {
    			int pA = points[bracketMap[i]]; 
    			int pB = points[bracketMap[j]];
    			if (pB < pA) {
    				int temp = bracketMap[i];
    				bracketMap[i] = bracketMap[j];
    				bracketMap[j] = temp;
    			}
    		}
    	}
    }
    
    /**
     * Starts every match at full size, then removes one slot at a time from the front, wrapping
     * around, until the sizes sum to numPlayers; for 3 matches of 3 and 7 players this gives {2,
     * 2, 3}.
     */
    protected int[] getPlayersInMatch(int numMatches, int playersPerMatch, int numPlayers) {
    	int i, count;
    	int[] players = new int[numMatches];
    	
    	count = 0;
    	for (i = 0; i < numMatches; i++) {
    		players[i] = playersPerMatch;
    		count += playersPerMatch;
    	}
    	
    	
    	i = 0;
    	while (count > numPlayers) {
    		players[i]--;
    		count--;
    		i++;
    		if (i >= numMatches) {
    			i = 0;
    		}
    	}
    	
    	return players;
    }
    
    public byte getStatus() {
        return status;
    }

    public IMatch[] getMatches() {
        return matches;
    }

    public ITournament getTournament() {
        return tournament;
    }
    
    /**
     * An in-progress report from any match sets the round in progress, and setStatus ignores the
     * repeats from later matches.
     */
    protected void matchStatusChanged(IMatch match, byte _status) {
        if (_status == STATUS_IN_PROGRESS) {
        	//  First match initializing sets status
            setStatus(STATUS_IN_PROGRESS);
        }
          
        if (_status == STATUS_FINISHED) {
            int[] pts = match.getPoints();
            
            // Point slot i of the match belongs to tournament player map[i]; these accumulated
            // totals are what the next round's bracketing sorts on.
            int[] map = ((Match)match).getMap();
            
            int size = pts.length;
            for (int i = 0; i < size; i++) {
                tournament.givePoints(map[i], pts[i]);
            }
            tournament.matchDone(match);
        }
        
        // Only the last match in the array decides when the round finishes; its finished event
        // reaches the tournament, which then builds the next round or finishes.
        if (match == matches[matches.length - 1] && _status == STATUS_FINISHED) {
        	//  Last match finished sets rounds to finished
            setStatus(STATUS_FINISHED);
        }
    }

    public String toString() {
    	StringBuffer sb = new StringBuffer();
        sb.append("Round " + num + " of " + total);
        sb.append(" (" + getStatus() + ")");
        
    	return sb.toString();
    }
}
