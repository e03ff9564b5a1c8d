package com.ibm.jgfw;

import java.io.Serializable;

/**
 * Represents the state of a tournament, indicating what has been played and where the tournament is.
 */
public interface ITournamentState extends Serializable
{
	
	/**
	 * Retrieve the title of the tournament.
	 * 
	 * @return The title of the tournament.
	 */
	public String getTournamentTitle();
	
	/**
	 * Retrieve the points for all players.
	 *
	 * @return The points for all players, or an empty array if there are none.
	 */
	public int[] getPoints();
	
	/**
	 * The players that where scheduled for one or more upcoming matches.
	 * 
	 * @return The players that where scheduled for one or more upcoming matches.
	 */
	public int[] getNextPlayers();
	
	/**
	 * The players currently scheduled to be in the current match.
	 * 
	 * @return The players currently scheduled to be in the current match.
	 */
	public int[] getCurrentPlayers();
	
	/**
	 * Retrieve the current round, zero based index.
	 * 
	 * @return The current round, zero based index.
	 */
	public int getRound();
	
	/**
	 * Retrieve the total number of rounds.
	 * 
	 * @return The total number of rounds.
	 */
	public int getTotalRounds();
	
	/**
	 * Retreive the current match, zero based index.
	 * 
	 * @return The current match, zero based index.
	 */
	public int getMatch();
	
	/**
	 * Retrieve the total number of matches.
	 * 
	 * @return The total number of matches.
	 */
	public int getTotalMatches();
	
    /**
     * Retrieve the players in the tournament.
     *
     * @return The players in the tournament.
     */
    public IPlayer[] getPlayers();
    
    /**
     * Retrieve players for the standings.  These indices correspond to entries in the 
     * {@link #getPlayers} method.
     * 
     * @return Players for the standings.
     */
    public int[] getStandings();
    
}
