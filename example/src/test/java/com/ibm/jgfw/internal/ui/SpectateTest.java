/*
 * Runs the launcher in spectate mode on a daemon thread and checks that the window's playback
 * component follows the second tournament. SpectateLauncher counts the calls to playSyncTournament
 * and exposes the playback engine and the window. The test waits for two tournaments, then for the
 * engine to reach frame 3. It then checks that the component holds the same engine and match, and
 * that the window is in mode 1 and visible.
 */
package com.ibm.jgfw.internal.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.jgfw.IGame;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -spectate with the example game and its samples: the window follows tournament after tournament.
 */
public class SpectateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Counts the tournaments the spectate loop starts. */
	static class SpectateLauncher extends Launcher {
		/**
		 * Volatile because the launcher thread increments it while the test thread polls it.
		 */
		volatile int tournaments;

		protected SecureThread playSyncTournament(int mode, IGame game) {
			// The count goes up only after the superclass has returned the new thread.
			SecureThread thread = super.playSyncTournament(mode, game);
			tournaments++;
			return thread;
		}

		void start(final String dir) {
			Thread thread = new Thread() {
				public void run() {
					SpectateLauncher.this.run(MODE_SPECTATE, dir);
				}
			};
			// A daemon thread does not keep the JVM alive after the test ends.
			thread.setDaemon(true);
			thread.start();
		}

		PlaybackEngine engine() {
			return playbackEngine;
		}

		MainWindow window() {
			return getMainWindow();
		}
	}

	@Test(timeout = 120000)
	public void secondTournamentPlaysInTheWindow() throws Exception {
		File dir = tmp.newFolder();
		// Sends the trace to the temporary folder.
		Trace.setFileoutput(new File(dir, "trace.txt").getPath());
		System.setProperty("game", new File("target/classes").getAbsolutePath() + "/");
		SpectateLauncher launcher = new SpectateLauncher();
		launcher.start(dir.getPath());

		while (launcher.tournaments < 2)
			Thread.sleep(100);
		PlaybackEngine engine = launcher.engine();
		PlaybackComponent pc = launcher.window().pc;
		assertSame(engine, pc.engine);
		// the component shows the states of the second tournament's match as they come
		while (engine.getFrame() < 3)
			Thread.sleep(100);
		// The extra half second lets the component take up the new match before it is compared
		// with the engine's.
		Thread.sleep(500);
		assertSame(engine.getMatch(), pc.match);
		assertTrue(launcher.window().mode == 1 && pc.isVisible());
	}
}
