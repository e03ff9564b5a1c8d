package com.ibm.jgfw;

import java.awt.Point;

/**
 * Describes one game type: its identity, skin, window size, and the visualizers and scoreboards it
 * creates. Launcher creates a main visualizer only to read its delay.
 */
public interface IGame {
    
    /**
     * @return games id
     */
    String getId();

    /**
     * @return games unique name
     */
    String getName();

    /**
     * @return the number of competitors in one game of this type
     */
    int getPlayersPerMatch();

    /**
     * @return games skin
     */
    Skin getSkin();

    /**
     * @return window size for this game
     */
    Point getDisplaySize();

    /**
     * Create the IVisualizer for this game
     * 
     * @return game's main visualizer
     */
    IVisualizer createVisualizer();

    /**
     * @return game's splash screen
     */
    ISplash createSplash();

    /**
     * @return the number of scoreboards to display with this
     *         game
     */
    int getNumScoreboards();

    /**
     * Create a scoreboard visualizer for the given index
     * 
     * @param index index of scoreboard
     * @return new scorboard visualizer
     */
    ScoreboardVisualizer createScoreboard(int index);
}
