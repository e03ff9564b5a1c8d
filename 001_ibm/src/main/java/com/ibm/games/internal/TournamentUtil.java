package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectProperties;
import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.Match;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.util.ResultsUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Implementation code for a tournament run.
 * -run all rounds
 * -run all matches and state hand-off
 * -logging and results saving
 *
 */
public class TournamentUtil {

	/** Formatting number */
	private static final NumberFormat nf = NumberFormat.getNumberInstance();
	static {
		// Three fixed decimals for memory and timing figures in the trace, e.g. 1.5 Mb prints as
		// "1.500".
		nf.setMinimumFractionDigits(3);
		nf.setMaximumFractionDigits(3);
	}
	
	public static final String TOURNAMENT_FILE = "tournament.dat";
	
	/** Player list used for choosing the teams to play upcoming tournament */
	protected List availablePlayers = new ArrayList();
	
	/** Points for each player in a previous tournament */
	protected int points[];
	
	/** Id of game to run */
	protected String gameId;
	
	/** Name of game to run */
	protected String gameName;
	
	/** Players per match of game */
	protected int playersPerMatch;
	
	/** Skin of game to run */
	protected Skin skin;
	
	/** The current tournament */
	protected ITournament tournament;
	
	/**
	 * Run the tournament now.
	 */
	public void runTournament(final Shell shell, String newGameId, final List tourRefList, final IProgressMonitor monitor) throws IOException {
		Trace.trace(Trace.INFO, "getting game");
		
		gameId = newGameId;
		// A null game id returns before any field but gameId is touched.
		if (gameId == null)
			return;
		
		GameType gt = LaunchPlugin.getGameType(gameId);
		gameName = gt.getName();
		
		// Get game, sample players and skin
		Game game = null;
		try {
			Bundle bundle = Platform.getBundle(gt.getNamespace());
		    game = new Game(bundle);
			Trace.trace(Trace.INFO, "game: " + game);
		    playersPerMatch = game.getPlayersPerMatch();
			Trace.trace(Trace.INFO, "ppm: " + playersPerMatch);
		    // Sample players come first, then saved players whose gameId matches this game.
		    ProjectProperties[] samples = Launcher.getSamples(bundle);
		    int size = samples.length;
		    for (int i = 0; i < size; i++)
		    	availablePlayers.add(samples[i]);
		    skin = game.getSkin();
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Error loading game", e);
		}
		// Without the game's skin no player can be made, so no tournament is run.
		if (skin == null)
			return;
		
		IPath path = LaunchPlugin.getInstance().getStateLocation();
		String dir = path.toOSString();
		ProjectProperties[] players = Launcher.getPlayers(dir);
		int size2 = players.length;
		for (int i = 0; i < size2; i++) {
			if (gameId.equals(players[i].getGameId()))
				availablePlayers.add(players[i]);
		}
		
		// One point slot per available player. All are zero before the first tournament, so the
		// dialog shows no ranking yet.
		points = new int[availablePlayers.size()];
		
		// Setup tournaments folder
		IPath folderPath = LaunchPlugin.getInstance().getStateLocation().append("tournaments");
		if (!folderPath.toFile().exists())
			folderPath.toFile().mkdirs();
		
		// Setup tracer file to log to
		com.ibm.jgfw.util.Trace.setFileoutput(folderPath.append("trace.txt").toOSString());
		
		// Continuously run tournaments
		while (true) {
			
			// Get settings for tournament
			final TournamentDialog td = new TournamentDialog(shell, availablePlayers, points);
			
			// The dialog must open on the UI thread. syncExec blocks this worker until it closes,
			// so the return code below is final.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					td.open();
				}
			});
			
			if (td.getReturnCode() == Dialog.CANCEL)
				return;
			
				int rounds = td.getRounds();
				List teams = td.getTeams();
				String tournamentName = td.getName();

				// Save teams for next round
				availablePlayers = teams;
				
				// Get player and game objects
				int size = teams.size();
				// Each team id picks a lookup by class or by directory, depending on its prefix.
				IPlayer[] pl = new IPlayer[size];
				for (int i = 0; i < size; i++) {
					ProjectProperties pp = ((ProjectProperties) teams.get(i));
					String id = pp.getId();
					if (id.startsWith("class:"))
						pl[i] = skin.getPlayerByClass(id.substring(7));
					else
						pl[i] = skin.getPlayerByDir(id.substring(6));
				}
		
				
				// Construct tournament
				tournament = new Tournament(game, pl, tournamentName, rounds);
				
				// Runs synchronously, so the saving below sees finished results.
				runTournamentImpl(monitor);
				
				// Save the tournament
				subTask(monitor, "Saving tournament");
				try {
					IPath folder =
						folderPath.append(tournamentName);
					if (!folder.toFile().exists())
						folder.toFile().mkdirs();
					Tournament.save(folder.append(TOURNAMENT_FILE).toOSString(), tournament);
					
					// Save the result xml file
					ResultsUtil.saveResults(folder.append("tournament").toOSString(), tournament);
					
					// Update the tournament list
					TournamentRef tr = new TournamentRef();
					tr.name = tournamentName;
					tr.gameId = gameId;
					tr.absoluteFolder = folder;
					tourRefList.add(tr);
					// save rewrites the whole file, so the new ref is appended to the full list
					// first.
					TournamentRef.save(tourRefList);
					
					// Update points, sorting players by descending points
					points = tournament.getPoints();
					// Exchange sort, descending by points. Points and players are swapped together
					// so index i of both keeps naming the same player. Example: [3,7,5] becomes
					// [7,3,5] and then [7,5,3]. This relies on getPoints following the team order.
					for (int i = 0; i < size - 1; i++) {
						for (int j = i + 1; j < size; j++) {
							if (points[i] < points[j]) {
								int temp = points[i];
								points[i] = points[j];
								points[j] = temp;
								Object o = availablePlayers.get(i);
								availablePlayers.set(i, availablePlayers.get(j));
								availablePlayers.set(j, o);
							}
						}
					}
				} catch (Exception e) {
					Trace.trace(Trace.SEVERE, "Error saving tournament", e);
				}
		}
	}

	/**
	 * Runs all matches in a tournament.
	 */
	public void runTournamentImpl(final IProgressMonitor monitor) {
		IRound[] rounds = tournament.getRounds();
		
		int size = rounds.length;
		
		// Do a gc to get stable memory metrics
		System.gc();
		
		// Note the current memory
		long startMemory = Runtime.getRuntime().freeMemory();
		long start = System.nanoTime();
		
		Trace.trace(Trace.FINER, "Running tournament");
		
		subTask(monitor, "Initializing");
		// One unit for initialization, then runRound adds one per match.
		worked(monitor, 1);
		
		int states = 0;
		// Reads rounds[0], so a tournament needs at least one round here.
		Trace.trace(Trace.FINER, "Running " + size + " rounds and " + rounds[0].getMatches().length + " matches");
		for (int i = 0; i < size; i++) {
			states += runRound(rounds[i], monitor);
		}
		Trace.trace(Trace.FINER, "Done tournament");
		
		// Print perf stats to trace
		long memoryUsed = startMemory - Runtime.getRuntime().freeMemory();
		Trace.trace(Trace.FINER, "Memory used: " + memoryUsed + " bytes (" + nf.format(memoryUsed / 1024.0 / 1024.0) + " Mb)");
		long totaltime = System.nanoTime() - start;
		Trace.trace(Trace.FINER, "Total time:  " + totaltime + " ns");
		int players = tournament.getPlayers().length;
		Trace.trace(Trace.FINER, "Players:     " + players);
		Trace.trace(Trace.FINER, "States:      " + states);
		// Double division, so zero states yields Infinity or NaN rather than an exception.
		double statetime = ((double) totaltime) / states;
		Trace.trace(Trace.FINER, "Time/state:  " + nf.format(statetime) + " ns");
		Trace.trace(Trace.FINER, " \" /player:  " + nf.format(statetime / players) + " ns");
	}
	
	/**
	 * Calls worked() on the monitor on the UI thread.
	 * 
	 * @param monitor
	 * @param worked
	 */
	protected static void worked(final IProgressMonitor monitor, final int worked) {
		// asyncExec lets the worker continue without waiting for the UI. Updates are applied
		// later, in posting order.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				monitor.worked(worked);
			}
		});
	}
	
	/**
	 * Calls subTask() on the monitor on the UI thread.
	 * 
	 * @param monitor
	 * @param subtask
	 */
	protected static void subTask(final IProgressMonitor monitor, final String subtask) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				monitor.subTask(subtask);
			}
		});
	}
	
	/**
	 * Run all matches in a round.
	 * 
	 * @param round
	 * @return Number of game states
	 */
	protected int runRound(final IRound round, final IProgressMonitor monitor) {
		Trace.trace(Trace.FINEST, "Running round: " + round);
		// Run the round, one match at a time
		int states = 0;
		IMatch[] matches = round.getMatches();
		int size = matches.length;
		for (int i = 0; i < size; i++) {
			subTask(monitor, round + "     Match " + (i + 1) + "/" + size);
			Match match = (Match) matches[i];
			states += match.run();
			worked(monitor, 1);
		}
		Trace.trace(Trace.FINEST, "Done round: " + round);
		Trace.trace(Trace.FINEST, "Tournament: " + tournament);
		
		return states;
	}
	
}
