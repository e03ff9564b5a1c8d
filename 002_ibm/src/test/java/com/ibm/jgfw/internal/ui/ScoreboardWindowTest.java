package com.ibm.jgfw.internal.ui;

import static org.junit.Assert.assertEquals;

import com.ibm.coderally.RallySkin;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.Player;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.ScoreboardInfo;
import com.ibm.jgfw.internal.Tournament;

import java.awt.Window;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScoreboardWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * -scoreboard shows the scoreboard file that is there, turns to the second page of its 16
	 * players, and follows the file when a playing mode writes it again.
	 */
	@Test
	public void testFollowsFileAndTurnsPages() throws Exception {
		String dir = tmp.newFolder("board").getPath();
		File file = new File(dir, "scoreboard.txt");
		write(file, "First cup", 16);
		Launcher.main(new String[] { "-scoreboard", dir });
		ScoreboardWindow window = null;
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof ScoreboardWindow && windows[i].isShowing()) {
				window = (ScoreboardWindow) windows[i];
			}
		}
		long end = System.currentTimeMillis() + 10000;
		while (window.page == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, window.page);
		assertEquals("First cup", window.scoreboard.getScoreboardInfo().getTournamentTitle());

		write(file, "Second cup", 3);
		while (window.scoreboard.getScoreboardInfo().getPlayers().length != 3 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("Second cup", window.scoreboard.getScoreboardInfo().getTournamentTitle());
		assertEquals(0, window.page);
		window.setVisible(false);
	}

	/**
	 * The scoreboard that turns its pages shows the results once and lets the caller go on, also
	 * when the file changes meanwhile.
	 */
	@Test(timeout = 60000)
	public void testResultsOnceWhileFileChanges() throws Exception {
		String dir = tmp.newFolder("once").getPath();
		final File file = new File(dir, "scoreboard.txt");
		write(file, "First cup", 16);
		RallySkin skin = new RallySkin();
		ScoreboardWindow window = ScoreboardWindow.createScoreboardWindow(dir, skin, true);
		skin.init(window);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					write(file, "Second cup", 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		window.displayResultsOnce(PlaybackWindow.createPlaybackWindow(skin, null, new PlaybackEngine(0), false), false);
		assertEquals("Second cup", window.scoreboard.getScoreboardInfo().getTournamentTitle());
	}

	/**
	 * A player with an empty team name is read back from the scoreboard file.
	 */
	@Test
	public void testEmptyTeamName() throws Exception {
		File file = tmp.newFile("scoreboard.txt");
		Tournament tournament = new Tournament(new RallySkin(), new IPlayer[] { new Player("Driver", "", true) }, "Cup", 1);
		ScoreboardInfo.write(file.getPath(), tournament, tournament.getRounds()[0].getMatches()[0], true);
		IPlayer[] players = new ScoreboardInfo(file.getPath()).getPlayers();
		assertEquals(1, players.length);
		assertEquals("", players[0].getTeamName());
	}

	/**
	 * Writes the scoreboard file as the playing modes do at the start of a tournament's first
	 * match.
	 */
	private static void write(File file, String name, int size) throws Exception {
		IPlayer[] players = new IPlayer[size];
		for (int i = 0; i < size; i++) {
			players[i] = new Player("Driver " + i, "School " + i, true);
		}
		Tournament tournament = new Tournament(new RallySkin(), players, name, 1);
		ScoreboardInfo.write(file.getPath(), tournament, tournament.getRounds()[0].getMatches()[0], true);
	}
}
