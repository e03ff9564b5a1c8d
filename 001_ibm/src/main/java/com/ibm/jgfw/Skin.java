package com.ibm.jgfw;

import java.io.ObjectInputStream;

/**
 * Game-specific source of initial states and players, and reader of serialized tournaments.
 * Launcher drops players this returns as null when scanning directories and samples.
 */
public abstract class Skin {

	public abstract IState getInitialState(IMatch match);

    /**
     * @param dir directory in which player information
     * exists
     * @return game players based on input directory
     */
    public abstract IPlayer getPlayerByDir(String dir);

    /**
     * @param classname fully qualified class name
     * that IPlayer object should be created from
     * @return player matching classname
     */
    public abstract IPlayer getPlayerByClass(String classname);

    /**
     * Reads a tournament for this game.
     * 
     * @param os stream to read from
     * @return tournament for game
     */
    public abstract ITournament readTournament(ObjectInputStream os) throws Exception;

    /**
     * Reads a tournament state for this game.
     * 
     * @param os stream to read from
     * @return tournament state for game
     */
    public abstract ITournamentState readTournamentState(ObjectInputStream os) throws Exception;

}
