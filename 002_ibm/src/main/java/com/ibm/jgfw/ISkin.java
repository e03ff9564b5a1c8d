package com.ibm.jgfw;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A skin linked to a specific game, controlling the look and feel
 * of the game window.
 */
public interface ISkin 
{
    /**
     * the Tournament used by normal users.
     */
    public static final byte TOURNAMENT_TYPE_NORMAL = 0;
        
    /**
     * the Tournament used as a "test tournament".
     */
    public static final byte TOURNAMENT_TYPE_TEST = 1;
	
    /**
     * the Tournament used as initial tournament to seed matches for test tournament.
     */
    public static final byte TOURNAMENT_TYPE_TEST_TOURNAMENT = 2;

    /**
     * The tournament used for spectators.
     */
    public static final byte TOURNAMENT_TYPE_SPECTATOR = 3;
	
    /**
     * Retrieve the name of the game.
     * 
     * @return The name of the game.
     */
    public String getName();

    /**
     * Retrieve the players of one of the specified type.
     *
     * @param tournamentType The tournament type.
     * @param directory The working directory.
     * @return The IPlayer[] to be used with the specified tournament type.
     */
    public IPlayer[] getPlayers(byte tournamentType, String directory);

    /**
     * Retrieve the number of players per match.
     * 
     * @return The number of players per match.
     */
    public int getPlayersPerMatch();
	
    /**
     * Retrieve the first state for the specified match.
     * 
     * @param match The match.
     * @return The first state for the match.
     */
    public IState getInitialState(IMatch match);

    /**
     * Given a state and a match, retrieve the points for each player.
     * 
     * @param match The match.
     * @param state The state.
     * @return The points for each player.
     */
    public int[] getStatePoints(IMatch match, IState state);
	
    /**
     * Retrieve the delay in between playbacks.
     * 
     * @return The delay in between playbacks.
     */
    public int getDelay();

    /**
     * Initialize the skin for the specified component, if needed.
     * 
     * @param component The component which this skin is attached to.
     */
    public void init(Component component);

    /**
     * Retrieve the icon for the application.
     * 
     * @return The icon for the application.
     */
    public Image getIconImage();
    
    /**
     * Paint the splash image
     *
     * @param g The graphics to paint to.
     */
    public void paintSplash(Graphics g);
    
    /**
     * Paint the background for the match window..
     *
     * @param g The graphics to paint to.
     * @param match The current match, if available.
     */
    public void paintMatchBackground(Graphics g, IMatch match);

    /**
     * Paint the state.
     * @param g The graphics to paint to.
     * @param state The state to paint.
     */
    public void paintState(Graphics g, IState state);

    /**
     * Paint a message.
     *
     * @param g The graphics to paint to.
     * @param message The message to display.
     */
    public void paintMessage(Graphics g, IMessage message);

    /**
     * Return the number of players per page on the scoreboard.
     *
     * @return The number of players per page on the scoreboard.
     */
    public int getPlayersPerScoreboardPage();
    
    /**
     * Paint the scoreboard background.
     *
     * @param g The graphics to paint to.
     */
    public void paintScoreboardBackground(Graphics g);
	
    /**
     * Paint the scoreboard.
     * @param g The graphics to paint to.
     * @param tournamentState The tournament state to report on.
     * @param page The index of the page to paint.
     */
    public void paintScoreboard(Graphics g, ITournamentState tournamentState, int page);
}
