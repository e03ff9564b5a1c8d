package com.ibm.jgfw;

import java.awt.Graphics2D;

/**
 * Scrolls the shown state one offset per update, then transitions out, swaps in the pending state
 * and transitions in. The shown state (currentState, currentMatchState) can lag behind the latest
 * one passed in until that swap.
 */
public abstract class ScrollingScoreboard extends ScoreboardVisualizer{

    /**
     * Short delay because each update moves by only one offset.
     */
    private static final int PAGE_DELAY = 25;

    private static final int TRANSITION_NONE = 0;
    private static final int TRANSITION_OUT = 1;
    private static final int TRANSITION_IN = 2;

    private int offset = 0;
    private int transition = TRANSITION_NONE;
    private int transitionType = TRANSITION_NONE;
    private int totalOffset = 0;
    private int totalTransition = 0;
    private boolean isStateTransition = false;
    private ITournamentState currentState;
    private IMatchState currentMatchState;
    
    /**
     * @return offset to wait until transitioning
     * to another state for visualization.
     * The number of pixels the scorebard is offset.
     * One offset starts at the first parition, and
     * the next offset ends at the last partition
     */
    public abstract int getTotalOffset();
    
    /**
     * @return this number of offsets is used to transition
     * into a new state
     */
    public abstract int getTotalTransition();
    
    /**
     *  @return the delay between paging through
     * the scoreboard
     */
    public int getUpdateDelay() {
        return PAGE_DELAY;
    }

    /**
     * Paints a single page of the scoreboard.
     * 
     * @param g graphics buffer to paint scoreboard
     * @param pageOffset offset for current state
     * @param transitionOffset offset for transition
     * typically between 0 and getTotalTransition()
     * @param isStateTransition true if relevant state transition
     * offset is valid, false otherwise
     */
    public abstract void paint(Graphics2D g, int pageOffset, int transitionOffset, boolean isStateTransition);

    /**
     * This is the core implementation of this class.
     */
    public final void paint(Graphics2D g) {
        // Without offsets the page is always painted at offset 0.
        if (totalOffset <= 0) {
            paint(g, 0, transition, isStateTransition);
        } else {
            paint(g, offset, transition, isStateTransition);
        }
    }

    /**
     * The scoreboard will automatically be repainted
     * for each page
     */
    public void repaint() {
        // game does not implement repainting
    }

    /**
     * Resets the scoreboard so it starts again at
     * the first page
     */
    public void reset() {
        offset = 0;
        totalOffset = getTotalOffset();
        totalTransition = getTotalTransition();
    }

    /**
     * Goes to next page in the scoreboard
     */
    public byte update() {
        // The out phase counts transition up to totalTransition, and only then does the pending
        // state become current. The in phase counts back to 0. With totalTransition 10, each phase
        // lasts 10 updates.
        if (transitionType == TRANSITION_OUT) {
            transition++;
            if (transition >= totalTransition) {
                transitionType = TRANSITION_IN;
                currentState = state;
                currentMatchState = matchState;
                offset = 0;
            }
            return REPAINT;
        }
        else if (transitionType == TRANSITION_IN) {
            transition--;
            if (transition <= 0) {
                transitionType = TRANSITION_NONE;
                transition = 0;
                offset = 0;
                isStateTransition = false;
            }
            return REPAINT;
        }
        else {
            // REPAINT | DONE (3) tells the caller this state is fully shown. Without offsets this
            // is returned on every update until a new state arrives.
            if (totalOffset <= 0) {
                // no offsets
                return REPAINT | DONE;
            }
            
            offset++;
            // Reaching the end starts the out phase even with no new state, so the same state
            // scrolls out and back in.
            if (offset >= totalOffset) {
                transitionType = TRANSITION_OUT;
                isStateTransition = false;
                return REPAINT | DONE;
            }
            return REPAINT;
        }
    }

    /**
     * Returns the state being displayed, not the latest one passed in.
     */
    public ITournamentState getTournamentState() {
        return currentState;
    }

    /**
     * A new tournament state drops any match state. The first one becomes current at once and
     * enters with a full in transition, and reset runs first because it loads totalTransition.
     * Later states wait in state until the out phase ends.
     */
    public void setTournamentState(ITournamentState tstate) {
        if (tstate != null) {
            matchState = null;
            currentMatchState = null;
        }
        if (currentState == null) {
            transitionType = TRANSITION_IN;
            isStateTransition = true;
            currentState = tstate;
            state = tstate;
            reset();
            transition = totalTransition;
        }
        else {
            transitionType = TRANSITION_OUT;
            isStateTransition = true;
            state = tstate;
        }
    }
    
    public IMatchState getMatchState() {
        return this.currentMatchState;
    }
    
    /**
     * Both branches store the same value, so a match state is shown at once, with no transition.
     */
    public void setMatchState(IMatchState state) {
        if (this.currentMatchState == null) {
            this.currentMatchState = state;
            this.matchState = state;
        } else {
            this.matchState = state;
            this.currentMatchState = state;
        }
    }
}
