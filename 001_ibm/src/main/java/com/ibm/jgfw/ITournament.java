package com.ibm.jgfw;

/**
 * A tournament of rounds for one game, with player scores, results and the states used for
 * visualization.
 */
public interface ITournament extends IStatus {

    /**
     * Sub-directory under the base directory that Launcher scans, one entry per player.
     */
    public static final String PLAYER_DIR = "players";

    /**
     * @return game which this tournament is for
     */
    IGame getGame();

    /**
     * @return name of the tournament
     */
    String getName();

    /**
     * @return all players in this tournament
     */
    IPlayer[] getPlayers();

    /**
     * @return rounds that this tournamen is
     * composed of
     */
    IRound[] getRounds();

    /**
     * @return current scores of players
     */
    int[] getPoints();

    /**
     * @param match match being played
     * @param isStart whether the match is starting
     * @return current tournament state used
     * for visualization
     */
    ITournamentState getTournamentState(IMatch match, boolean isStart);

    /**
     * @param indexes indexes of participating players
     * @return players
     */
    IPlayer[] getPlayers(int[] indexes);

    /**
     * @return final standings of players
     */
    IResult[] getResults();
}
