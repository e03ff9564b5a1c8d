package com.ibm.jgfw;

import java.io.Serializable;

/**
 * A game player.
 */
public interface IPlayer extends Serializable 
{
    /**
     * Retrieve the player's name.  This should be unique within the tournament.
     * 
     * @return The player's name.
     */
    public String getName();
    
    /**
     * Retrieve the player's team membership, if any.  If a player is not part of 
     * a team, null should be returned.
     * 
     * @return The player's team membership, or null.
     */
    public String getTeamName();
	
    /**
     * Retrieve indication of whether the player is eligable for a blue ribbon.
     *
     * @return Indication of whether the player is eligable for a blue ribbon.
     */
    public boolean isEligable();
    
}
