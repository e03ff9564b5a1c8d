/*
 * Runs a multi-round tournament over a fixed player array and keeps each player's accumulated
 * points by index. Round 1 is built in the constructor, and each later round is built when the
 * previous one reports finished, until every slot in rounds is filled and the tournament finishes.
 * As matches are created and finished, rounds call matchStart and matchDone. These record a before
 * and an after TournamentState snapshot for each match and link all matches into one chain in
 * creation order, so each snapshot can name the players of the next match. The whole tournament
 * can be written to and read from a file through Java serialization.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IGame;
import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IResult;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.util.Trace;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/*
 * A tournament is a group of matches or multiple rounds amongst
 * the same group of players.
 * 
 * When a tournament is created:
 * <li/>  tournament state maps are set up
 * <li/>  first round is created
 */
public class Tournament extends StatusObject implements ITournament {

    private static final long serialVersionUID = 2003L;
    
    protected String name;
    
    /**
     * One slot per round; slots stay null until createNewRound fills them in order.
     */
    protected IRound rounds[];
    
    /**
     * Accumulated points per player index; Round reads this array for bracketing and adds to it
     * through givePoints.
     */
    protected int[] points;

    /**
     * Snapshots keyed by match: stateMapStart holds those taken when a match is created, and
     * stateMapFinish those taken when it finishes.
     */
    protected Map stateMapStart;
    
    protected Map stateMapFinish;
    
    /**
     * The most recently started match; with lastMatchMap and nextMatchMap it forms a chain linked
     * both ways across all rounds.
     */
    protected IMatch lastMatch;
    
    protected Map lastMatchMap;
    
    protected Map nextMatchMap;
    
    protected IGame game;
    
    protected IPlayer[] players;

    /**
     * Registered on every round, which reports in-progress and finished status here.
     */
    protected IStatusListener listener = new IStatusListener() {
    	
        private static final long serialVersionUID = 310L;

        public void statusChanged(Object source, byte status) {
            roundStatusChanged((IRound)source, status);
        }
    };

    /**
     * Result entry pairing a player with a 1-based rank and final points, as built by getResults.
     */
    public class PlayerResult implements IResult {

        private static final long serialVersionUID = 310L;

        private IPlayer player;
        
        private int rank;
        
        private int points;
        
        public PlayerResult(IPlayer player, int rank, int points) {
            this.player = player;
            this.rank = rank;
            this.points = points;
        }
        
        public IPlayer getPlayer() {
            return player;
        }
        
        public int getRank() {
            return rank;
        }
        
        public int getPoints() {
            return points;
        }
    }
    
    /**
     * Constructs a tournament
     * 
     * @param game game the tournament is for
     * @param players players in the tournament
     * @param name name of the tournament
     * @param numRounds number of rounds in tournament, can be 1 to create a match
     */
    public Tournament(IGame game, IPlayer[] players, String name, int numRounds) {

        // These fields must be set before the first Round is built, since its constructor reads
        // players, points, game and rounds.length and calls matchStart, which uses the maps;
        // numRounds must be at least 1 so that rounds[0] exists.
        this.game = game;
        this.name = name;
        this.players = players;
        this.points = new int[players.length];
        this.stateMapStart = new HashMap();
        this.stateMapFinish = new HashMap();
        this.lastMatchMap = new HashMap();
        this.nextMatchMap = new HashMap();
        this.rounds = new IRound[numRounds];
        this.rounds[0] = new Round(this, 1, numRounds);
        // The listener is added after the round's matches are built; the round's status changes
        // only later, when its matches report.
        this.rounds[0].addStatusListener(this.listener);
    }
    
    public IGame getGame() {
    	return game;
    }
    
    public IPlayer[] getPlayers() {
    	return players;
    }
    
    public int[] getPoints() {
        return points;
    }
    
    public ITournamentState getTournamentState(IMatch match, boolean beforeMatch) {
        if (beforeMatch) {
            return (ITournamentState)stateMapStart.get(match);
        } else {
            return (ITournamentState)stateMapFinish.get(match);
        }
    }
    
    public String getName() {
        return name;
    }
    
    public byte getStatus() {
        return this.status;
    }
    
    public IRound[] getRounds() {
        return rounds;
    }

    protected void roundStatusChanged(IRound round, byte _status) {
    	
    	Trace.trace((byte)2, "roundStatusChanged " + round + " " + _status);
    	
        // Start state is set when the first round is set
        if (_status == STATUS_IN_PROGRESS) {
            setStatus(STATUS_IN_PROGRESS);
        }
        
        // A finished round either starts the next round, bracketed on the points gathered so far,
        // or finishes the tournament when no empty slot is left.
        if (_status == STATUS_FINISHED) {
        	//  Generate next round or finish tournament
        	if (!createNewRound()) {
        		setStatus(STATUS_FINISHED);
        	}
        }
    }

    /**
     * Fills the first null slot and returns true, or returns false once all rounds exist; with 3
     * rounds, the third round finishing finds no null slot.
     */
    protected boolean createNewRound() {

    	int numRounds = rounds.length;
    	
    	for (int i = 0; i < numRounds; i++) {
    		if (rounds[i] == null) {
		        //  Generate next round 
		        rounds[i] = new Round(this, i + 1, numRounds);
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
    	int i;
    	
    	int size = players.length;
    	// Copied so that later givePoints calls do not change this snapshot.
    	int[] pnts = new int[size];
    	
    	for (i = 0; i < size; i++) {
    		pnts[i] = points[i];
    	}
    	
        TournamentState state = new TournamentState(this, pnts, ((Match)match).getPlayerIndexes(), null, round, rounds.length, matchNum, totalMatches, true);
        
        // Links the previous match, which may belong to an earlier round, to this one in both
        // directions; the very first match has no predecessor.
        if (lastMatch != null) {
        	lastMatchMap.put(match, lastMatch);
        	nextMatchMap.put(lastMatch, match);
        }
        lastMatch = match;

        try {
	        // The previous match's start snapshot gets this match's player indexes as its next
	        // players; any exception is only traced, and the new snapshot is still stored.
	        IMatch last = (IMatch)lastMatchMap.get(match);
	        if (last != null) {
                TournamentState lastStart = (TournamentState)stateMapStart.get(last);
	            lastStart.next = ((Match)match).getPlayerIndexes();
	        }
        } catch (Exception e) {
        	Trace.trace((byte)4, "Error getting last match", e);
        }
        stateMapStart.put(match, state);
    }
    
    protected void matchDone(IMatch match) {
    	int i;
    	int size = players.length;
    	
        try {
	        // A round starts all its matches when it is built, so the next match's start snapshot
	        // holds the points from that moment. Those points are overwritten in place with the
	        // current totals, which already include this match's points.
	        IMatch next = (IMatch)nextMatchMap.get(match);
	        if (next != null) {
                TournamentState nextStart = (TournamentState)stateMapStart.get(next);
                if (nextStart != null) {
	            	for (i = 0; i < size; i++) {
	            		nextStart.points[i] = points[i];
	            	}
	            }
	        }
        } catch (Exception e) {
        	Trace.trace((byte)4, "Error updating scores", e);
        }
    	
        int[] pnts = new int[size];
        for (i = 0; i < size; i++) {
            pnts[i] = points[i];
        }
        
        // Round and match numbers come from the start snapshot, which matchStart stored when the
        // match was built.
        ITournamentState start = getTournamentState(match, true);
        
        TournamentState state = new TournamentState(this, pnts, null, null, start.getRound(), rounds.length, start.getMatch(), start.getTotalMatches(), false);

        try {
	        // The previous match's finish snapshot gets this match's players as its next players;
	        // if that match has no finish snapshot yet, the lookup yields null, and the resulting
	        // exception is only traced.
	        IMatch last = (IMatch)lastMatchMap.get(match);
	        if (last != null) {
                TournamentState lastFinish = (TournamentState)stateMapFinish.get(last);
	            lastFinish.next = ((Match)match).getPlayerIndexes();
	        }
        } catch (Exception e) {
        	Trace.trace((byte)4, "Error getting last match", e);
        }

    	stateMapFinish.put(match, state);
    }
    
   
    /**
     * Turns player indexes, as stored in the snapshots, into player objects; null input returns
     * null.
     */
    public IPlayer[] getPlayers(int[] indexes) {
    	
    	if (indexes == null) {
    		return null;
    	}
    	
    	int size = indexes.length;
    	IPlayer[] player = new IPlayer[size];
    	
    	for (int i = 0; i < size; i++) {
    		player[i] = this.players[indexes[i]];
    	}
    	
    	return player;
    }
    
    /**
     * Serializes the whole tournament object graph, and the file stream is closed even if writing
     * fails; StatusObject listener lists are transient and are not written.
     */
    public static void save(String filename, ITournament tournament) throws IOException {
    	
    	Trace.trace((byte)1, "Saving tournament to: " + filename);

    	FileOutputStream fout = new FileOutputStream(filename);

    	try {
    		ObjectOutputStream out = new ObjectOutputStream(fout);

    		out.writeObject(tournament);

    		out.close();
    	} finally {
    		fout.close();
    	}
    }
    
    /**
     * Deserialization is left to skin.readTournament on an object stream over the file; the file
     * stream is closed in every case.
     */
    public static ITournament read(Skin skin, String filename) throws Exception {
    	
    	Trace.trace((byte)1, "Reading tournament from: " + filename);

    	FileInputStream fin = new FileInputStream(filename);

    	try {
    		ObjectInputStream in = new ObjectInputStream(fin);

    		ITournament tournament = skin.readTournament(in);

    		in.close();

    		Trace.trace((byte)1, "Tournament: " + tournament);

    		return tournament;
    	} finally {
    		fin.close();
    	}
    }
    
    /**
     * Sorts player indexes by descending points, then gives each player its position as a 1-based
     * rank, so ties get distinct ranks in sort order. Points {5, 9, 5} sort to {1, 0, 2}, giving
     * ranks 2, 1, 3; the returned array is in player order, not rank order.
     */
    public IResult[] getResults() {
    	
    	int i;
    	int size = players.length;
    	int[] results = new int[size];
    	int[] rank = new int[size];
    	
    	for (i = 0; i < size; i++) {
    		results[i] = i;
    	}
    	
    	
    	for (i = 0; i < size - 1; i++) {
    		for (int j = i + 1; j < size; j++) {
    			int pA = points[results[i]]; 
    			int pB = points[results[j]];
    			if (pB > pA) {
    				int temp = results[i];
    				results[i] = results[j];
    				results[j] = temp;
    			}
    		}
    	}
    	
    	//  Store the rank of each player
    	for (i = 0; i < size; i++) {
    		rank[results[i]] = i + 1;
    	}

        PlayerResult[] pr = new PlayerResult[size];
 
        for (i = 0; i < size; i++) {
            pr[i] = new PlayerResult(players[i], rank[i], points[i]);
        }
        
        return pr;
    }
    
    /**
     * Lists players by index with their points, then again in descending point order, then each
     * round, where a round not yet built shows as null.
     */
    public String toString() {
    	
    	int i;
       	int size = players.length;
    	int[] results = new int[size];
    	
    	for (i = 0; i < size; i++) {
    		results[i] = i;
    	}
    	
    	for (i = 0; i < size - 1; i++) {
    		for (int j = i + 1; j < size; j++) {
    			int pA = points[results[i]]; 
    			int pB = points[results[j]];
    			if (pB > pA) {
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
        for (i = 0; i < size; i++) {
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
    	for (i = 0; i < size; i++) {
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
    	for (i = 0; i < size; i++) {
            sb.append("  ");
    		sb.append(rounds[i]);
        	sb.append("\n");
    	}
       	
      	return sb.toString();
    }
}
