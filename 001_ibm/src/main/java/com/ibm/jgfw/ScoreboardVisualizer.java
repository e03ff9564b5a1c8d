package com.ibm.jgfw;

import java.awt.Component;
import java.awt.Graphics2D;

/**
 * Scoreboard visualizers can display either tournament or
 * match score.
 */
public abstract class ScoreboardVisualizer {
    
    /**
     * Set by setTournamentState and setMatchState, and read directly by subclasses.
     */
    protected ITournamentState state;
    protected IMatchState matchState;
    
    /**
     * REPAINT and DONE are separate bits, so REPAINT | DONE (3) is a valid update result, as
     * ScrollingScoreboard returns it.
     */
    public static final byte REPAINT = 1;
    /**
     * Stops the scoreboard visualizer from repainting
     * itself. This should be used when the display
     * can accept no more scores
     */
    public static final byte DONE = 2;

    /**
     * returned by getType() to indicate
     * this visualizer is interested in 
     * tournament state
     */
    public static final byte TOURNAMENT_STATE = 1;

    /**
     * returned by getType() to indicate
     * this visualizer is interested in 
     * match state
     */
    public static final byte MATCH_STATE = 2;
    
    /**
     * To initialize and enable scoreboard
     * 
     * @param display component to be used by scoreboard
     */
    public abstract void init(Component display);
    
    /**
     * Application specific loading to streamline
     * operations during execution
     * 
     * @param progress monitor
     */
    public void load(IProgress progress){
        
    }

    /**
     * @return if this scoreboard is interested in
     * tournament or match scores. Visualizers must
     * return a combinaton of TOURNAMENT_STATE and
     * MATCH_STATE.
     */
    public byte getType() {
        // By default only tournament state changes trigger reset. Returning TOURNAMENT_STATE |
        // MATCH_STATE (3) makes both do so.
        return TOURNAMENT_STATE;
    }

    /**
     * @return how long to wait between repaints
     */
    public abstract int getUpdateDelay();

    /**
    * Paints scores
    * 
    * @param g graphics buffer to paint on
    */
    public abstract void paint(Graphics2D g);

    /**
    * @return current state of the tournament
    * regardless of what this scoreboard listens to
    */
    public ITournamentState getTournamentState() {
        return state;
    }
    
    /**
     * @return current state of the match,
     * regardless of what this scoreboard listens to
     */
    public IMatchState getMatchState() {
        return matchState;
    }
    
    /**
     * This method is called every time the 
     * tournament state changes
     * 
     * @param s current state of the tournament
     */
    public void setTournamentState(ITournamentState s) {
        // The state is stored whatever the type, and it is stored before reset so that reset reads
        // the new state, as PagingScoreboard.reset does.
        state = s;
        if ((getType() & TOURNAMENT_STATE) != 0) {
            reset();
        }
    }
    
    /**
     * This method is called every time a match
     * changes
     * 
     * @param s current state of the match
     */
    public void setMatchState(IMatchState s) {
        // The match state is likewise stored before reset, and reset runs only when the type
        // includes MATCH_STATE.
        matchState = s;
        if ((getType()&MATCH_STATE) != 0) {
            reset();
        }
    }

    /**
     * Called each time the timeline resets
     * to 0 (the beginning)
     */
    public abstract void reset();

    /**
     * Called when this visualizer is safe
     * to move to the next tick of the timeline
     * 
     * @return DONE
     * when no more updates are required for this
     * state, REPAINT otherwise
     */
    public abstract byte update();
    
}
