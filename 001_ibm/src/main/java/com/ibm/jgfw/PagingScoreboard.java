package com.ibm.jgfw;

import java.awt.Graphics2D;

/**
 * Convenience class  for developers
 * who want to implement a scoreboard
 * that pages through state
 */
public abstract class PagingScoreboard extends ScoreboardVisualizer {

    /**
     * Milliseconds between page turns, here four seconds.
     */
    private static final int PAGE_DELAY = 4 * 1000;

    private int page = 0;
    private int totalPages = 0;
    
    /**
     * @return how many players to display
     * per page
     */
    public abstract int getPlayersPerPage();

    /**
     *  @return the delay between paging through
     * the scoreboard
     */
    public int getUpdateDelay() {
        return PAGE_DELAY;
    }

    /**
     * Paints a single page of the scoreboard
     * 
     * @param g graphics buffer to paint scoreboard
     * @param page page number being drawn
     */
    public abstract void paint(Graphics2D g, int page);

    /**
     * This is the core implementation of this class,
     * paginating through the scoreboard once the number 
     * of players per page is known.
     */
    public final void paint(Graphics2D g) {
        paint(g, page);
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
        page = 0;
        ITournamentState state = getTournamentState();
        if (state != null) {
            int numPlayers = state.getPlayers().length;
            int playersPerPage = getPlayersPerPage();
            // Ceiling division: 10 players at 4 per page gives 3 pages. totalPages is left
            // unchanged while no tournament state is set.
            totalPages = (numPlayers + playersPerPage - 1) / playersPerPage;
        }
    }

    /**
     * Goes to next page in the scoreboard
     */
    public byte update() {
        // DONE is returned while still on the last page, without advancing, and only reset brings
        // the page back to 0. With zero pages this never returns DONE.
        if (page == totalPages - 1) {  // last page
            return DONE;
        }
        page++;
        if (page >= totalPages) {
            page = 0;
        }
        return REPAINT;
    }

}
