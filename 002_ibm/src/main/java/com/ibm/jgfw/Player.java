package com.ibm.jgfw;

/**
 * A simple player.  Extend this to create more complex players, with additional properties.
 */
public class Player implements IPlayer 
{
	
  	/** The player's name */
  	protected String name;
  	
  	/** The name of the team to which the player belongs */
  	protected String teamName;
    
  	/** Indication of whether the player is eligable for blue ribbons */
    protected boolean isEligable;

	/**
     * Create a new player.
     * 
     * @param name The player's name.
     * @param teamName The name of the team to which the player belongs.
     * @param isEligable Indication of whether the player is eligable for blue ribbons.
     */
    public Player(String name, String teamName, boolean isEligable)
    {
        // Values are stored as given; teamName may be null for a player outside any team.
        this.name = name;
        this.teamName = teamName;
        this.isEligable = isEligable;
    }
    
    /**
     * Retrieve the player's name.
     * 
     * @return The player's name.
     */
    public String getName()
    {
    	return name;
    }
    
    /**
     * Retrieve the name of the team to which the player belongs.  This may be null.
     * 
     * @return The name of the team to which the player belongs.
     */
    public String getTeamName()
    {
    	return teamName;
    }

    /**
     * Retrieve indication of whether the player is eligable for blue ribbons.
     * 
     * @return Indication of whether the player is eligable for blue ribbons.
     */
    public boolean isEligable()
    {
    	// Returns the value fixed at construction; no setter changes it.
    	return isEligable;
    }

    /**
     * Retrieve a string representation of the player.
     *
     * @return The player, as a string
     */
    public String toString()
    {
		// A null team name appears as "null" through string concatenation, e.g. "Player
		// [Ann/null]".
		return "Player [" + getName() + "/" + getTeamName() + "]";
    }
}
