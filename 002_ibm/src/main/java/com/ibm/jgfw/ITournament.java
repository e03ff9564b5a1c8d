package com.ibm.jgfw;

/**
 * <p>
 * Represents a tournament.  Each tournament is associated with a particular skin.
 * It has a name and a series of rounds.  Each round is a series of matches.
 * </p>
 * 
 * @see ISkin
 * @see IRound
 * @see IMatch
 */
public interface ITournament extends IStatus
{
    /**
     * Retrieve the skin that controls the look and feel of the tournament.
     *
     * @return The skin that controls the look and feel of the tournament.
     */
    public ISkin getSkin();
    
    /**
     * Retrieve the name of the tournament.
     *
     * @return The name of the tournament.
     */
    public String getName();

    /**
     * Retrieve the players in the tournament.
     *
     * @return The players in the tournament.
     */
    public IPlayer[] getPlayers();
    
    /**
     * Retrieve the rounds in the tournament.
     *
     * @return The rounds in the tournament.
     */
    public IRound[] getRounds();

    /**
     * Retrieve the points scored by each player in the tournament.  This is cumulative
     * over all rounds.
     *
     * @return The points scored by each player in the tournament.
     */
    public int[] getPoints();

    /**
     * Retrieve the current state of the tournament, indicating where tournament play currently is.
     * 
     * @param match The match to use for waiting messages in the tournament state.
     * @param recalculate Indication of whether to recalculate data (true), or estimate using 
     *   currently available data.
     *   
     * @return The tournament state.
     */
    public ITournamentState getTournamentState(IMatch match, boolean recalculate);

    /**
     * Retrieve the players for the given indices.
     * 
     * @param indices The indices.
     * @return The players.
     */
    public IPlayer[] getPlayers(int[] indices);
	
}
