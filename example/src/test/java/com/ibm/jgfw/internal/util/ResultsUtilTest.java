package com.ibm.jgfw.internal.util;

import static org.junit.Assert.assertEquals;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.Match;
import com.ibm.jgfw.internal.Tournament;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tournament of the example game run as the plug-in runs one, then its results file.
 */
public class ResultsUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resultsRankThePlayersByThePointsOfAllRounds() throws Exception {
		Game game = new Game(new File("target/classes").getAbsolutePath() + "/");
		Skin skin = game.getSkin();
		String sample = "com.ibm.games.example.sample.";
		IPlayer[] players = { skin.getPlayerByClass(sample + "Walker"), skin.getPlayerByClass(sample + "Pacer"),
			skin.getPlayerByClass(sample + "Sprinter") };
		ITournament tournament = new Tournament(game, players, "Two rounds", 2);
		IRound[] rounds = tournament.getRounds();
		for (int i = 0; i < rounds.length; i++) {
			IMatch[] matches = rounds[i].getMatches();
			for (int j = 0; j < matches.length; j++)
				((Match) matches[j]).run();
		}
		assertEquals(3, tournament.getStatus());

		String base = new File(tmp.getRoot(), "tournament").getPath();
		ResultsUtil.saveResults(base, tournament);
		FileInputStream in = new FileInputStream(base + ".xml");
		IMemento root = XMLMemento.loadMemento(in);
		in.close();
		assertEquals("Two rounds", root.getString("name"));
		IMemento[] results = root.getChildren("player");
		assertEquals(3, results.length);
		String[] names = { "Walker", "Pacer", "Sprinter" };
		int[] ranks = { 3, 1, 2 };
		int[] points = { 0, 4, 2 };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], results[i].getString("name"));
			assertEquals("Samples", results[i].getString("organization"));
			assertEquals(ranks[i], results[i].getInteger("rank").intValue());
			assertEquals(points[i], results[i].getInteger("points").intValue());
		}
	}
}
