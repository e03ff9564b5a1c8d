/*
 * Checks that Game reads a game folder's META-INF/com.ibm.games.properties and creates scoreboard
 * 1 from the scoreboard key and scoreboard 2 from scoreboard2.
 */
package com.ibm.jgfw.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jgfw.PagingScoreboard;

import java.awt.Component;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A game whose META-INF/com.ibm.games.properties names more than one scoreboard.
 */
public class GameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Public static nested classes, so getName gives a binary name such as
	 * GameTest$FirstScoreboard that can be written into the properties file.
	 */
	public static class FirstScoreboard extends PagingScoreboard {
		public void init(Component display) {
		}

		public int getPlayersPerPage() {
			return 8;
		}

		public void paint(Graphics2D g, int page) {
		}
	}

	public static class SecondScoreboard extends FirstScoreboard {
	}

	@Test
	public void eachScoreboardIndexGetsItsOwnClass() throws Exception {
		File dir = tmp.newFolder("game", "META-INF");
		FileOutputStream out = new FileOutputStream(new File(dir, "com.ibm.games.properties"));
		out.write(("scoreboard=" + FirstScoreboard.class.getName() + "\nscoreboard2=" + SecondScoreboard.class.getName() + "\n").getBytes("UTF-8"));
		out.close();
		// Game is given the game folder, the parent of META-INF, with a trailing separator.
		Game game = new Game(dir.getParentFile().getAbsolutePath() + "/");

		// SecondScoreboard extends FirstScoreboard, so index 1 is checked as not being the second
		// class.
		assertFalse(game.createScoreboard(1) instanceof SecondScoreboard);
		assertTrue(game.createScoreboard(2) instanceof SecondScoreboard);
	}
}
