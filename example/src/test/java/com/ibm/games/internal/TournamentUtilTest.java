/*
 * A two-round tournament of the three sample runners is played through TournamentUtil. It is saved
 * to and read from tournament.dat, and the test checks that the points and a later round's match
 * come back with its recorded states. Its results file is then written and read as XML, to check
 * each player's name, organization, rank and total points.
 */
package com.ibm.games.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.util.IMemento;
import com.ibm.jgfw.internal.util.ResultsUtil;
import com.ibm.jgfw.internal.util.XMLMemento;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tournament of the Tournaments page: TournamentUtil plays every round, its tournament.dat
 * gives Play the finished matches back, and its results file ranks the players by the points of
 * all rounds.
 */
public class TournamentUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void tournamentRunsAndIsReadBackForPlay() throws Exception {
		// The Game is built from the compiled classes folder, with a trailing slash on the path.
		Game game = new Game(new File("target/classes").getAbsolutePath() + "/");
		Skin skin = game.getSkin();
		String sample = "com.ibm.games.example.sample.";
		IPlayer[] players = { skin.getPlayerByClass(sample + "Walker"), skin.getPlayerByClass(sample + "Pacer"),
			skin.getPlayerByClass(sample + "Sprinter") };
		TournamentUtil util = new TournamentUtil();
		util.tournament = new Tournament(game, players, "Cup", 2);
		// Plays every round synchronously on the calling thread, so the status can be checked
		// right after.
		util.runTournamentImpl(new NullProgressMonitor());
		assertEquals(3, util.tournament.getStatus());

		String file = new File(tmp.getRoot(), TournamentUtil.TOURNAMENT_FILE).getPath();
		Tournament.save(file, util.tournament);
		ITournament read = Tournament.read(skin, file);
		assertArrayEquals(util.tournament.getPoints(), read.getPoints());
		IMatch match = read.getRounds()[1].getMatches()[0];
		assertEquals(3, match.getStatus());
		// More than one state means the match's turns were stored, not only its start.
		assertTrue(match.getTotalStates() > 1);

		String base = new File(tmp.getRoot(), "tournament").getPath();
		ResultsUtil.saveResults(base, util.tournament);
		FileInputStream in = new FileInputStream(base + ".xml");
		IMemento root = XMLMemento.loadMemento(in);
		in.close();
		assertEquals("Cup", root.getString("name"));
		IMemento[] results = root.getChildren("player");
		assertEquals(3, results.length);
		// Results come back in the order the players were given.
		String[] names = { "Walker", "Pacer", "Sprinter" };
		int[] ranks = { 3, 1, 2 };
		// In a race of all three, Pacer finishes on turn 20 with ten 2-steps and ten 1-steps.
		// Sprinter finishes on turn 23 with three 3-steps, one 2-step and nineteen 1-steps, and
		// Walker on turn 30. One point per runner behind gives 2, 1 and 0 a race, which doubles to
		// 4, 2 and 0 over two rounds.
		int[] points = { 0, 4, 2 };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], results[i].getString("name"));
			assertEquals("Samples", results[i].getString("organization"));
			assertEquals(ranks[i], results[i].getInteger("rank").intValue());
			assertEquals(points[i], results[i].getInteger("points").intValue());
		}
	}
}
