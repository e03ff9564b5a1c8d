package com.ibm.jgfw;

import java.io.Serializable;

/**
 * This class stores information about the current
 * state of the tournament.
 */
public interface ITournamentState extends Serializable {

    /**
     * @return visualziation title
     */
    String getTournamentTitle();
    
    /**
     * @return explicity indexed points
     * each index contains points value of the player
     */
    int[] getPoints();
    
    /**
     * @return indexes of all players for the next
     * match in the tournament
     */
    int[] getNextPlayers();
    
    /**
     * @return indexes of current players
     */
    int[] getCurrentPlayers();
    
    /**
     * Round and match counters for the current match, each paired with its total.
     */
    int getRound();
    
    int getTotalRounds();
    
    int getMatch();
    
    int getTotalMatches();

    /**
     * @return players
     */
    IPlayer[] getPlayers();

    int[] getStandings();
    
    /**
     * True when this state was taken at the start of a match, matching the isStart flag passed to
     * getTournamentState.
     */
    boolean isMatchStart();
}
