package com.ibm.jgfw;

import java.awt.Component;
import java.awt.Graphics2D;

/**
 * Draws a game. The match background is painted apart from each state so it can be drawn once for
 * many updates. getDelay is read once by Launcher to build the PlaybackEngine.
 */
public interface IVisualizer  {
    
    /**
    * To initialize and fully launch (enable) visualizer
    * 
    * @param display component to be used to enable visualizer
    */
   void init(Component display);
    
   /**
    *  Loads visuals such as images prior to the game starting
    * 
    * @param progress displays progress on loading splash screen
    */
   void load(IProgress progress);

    /**
     * @return number of milleseconds of delay desired between
     * updates
     */
    int getDelay();

    /**
     * Paints background shared across all states
     * 
     * Allows background to be drawn once for multiple updates.
     * 
     * @param g2 composite graphics buffer
     * @param currMatch current match being played
     */
    void paintMatchBackground(Graphics2D g2,IMatch currMatch);

    /**
     * Paints a game state
     * 
     * @param g2 graphics buffer on which the 
     * content of the state is to be painted
     * @param state state to display
     */
    void paintState(Graphics2D g2,IState state);

    /**
     * Paints a message
     * 
     * @param g2 graphics buffer on which the 
     * content of the state is to be painted
     * @param message message to display
     */
    void paintMessage(Graphics2D g2,IMessage message);
}
