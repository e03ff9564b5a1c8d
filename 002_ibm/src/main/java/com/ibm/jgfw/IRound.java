package com.ibm.jgfw;

/**
 * A round of game play.
 */
public interface IRound extends IStatus
{
    /**
     * Retrieve the matches in this round.
     *
     * @return The matches in this round.
     */
    public IMatch[] getMatches();

    /**
     * Retrieve the tournament this round belongs to.
     *
     * @return The tournament this round belongs to.
     */
    public ITournament getTournament();

}
