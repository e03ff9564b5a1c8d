/*
 * Tests MainWindow with the example game loaded from target/classes. TestWindow overrides exit()
 * to count calls, so close keys can be tested without ending the VM. state() builds a one-player
 * tournament state around the sample Walker. The tests cover key handling, the scoreboard pager
 * surviving a show after its thread starts, and displayResultsOnce returning once the live client
 * fires an event, which is simulated by reflection.
 */
package com.ibm.jgfw.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.TournamentState;
import com.ibm.jgfw.internal.server.ScoreboardClient;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The engine's window with the example game: its close keys and its scoreboard.
 */
public class MainWindowTest {

	/** Counts the exits instead of ending the VM. */
	static class TestWindow extends MainWindow {
		/**
		 * Incremented by each exit() call; the tests read it directly.
		 */
		int exits;

		TestWindow(Game game) {
			super(new Frame(), game, 0);
		}

		public void exit() {
			exits++;
		}
	}

	static Game game() throws Exception {
		return new Game(new File("target/classes").getAbsolutePath() + "/");
	}

	static ITournamentState state(Game game) {
		IPlayer[] players = { game.getSkin().getPlayerByClass("com.ibm.games.example.sample.Walker") };
		// The int array has one slot to match the single player.
		return new TournamentState(new Tournament(game, players, "T", 1), new int[1], null, null, 1, 1, 1, 1, false);
	}

	/**
	 * Feeds the press, typed and release events of one key straight to the listener, so no focus
	 * or screen is needed.
	 */
	static void type(KeyListener listener, TestWindow window, int code, char c) {
		listener.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, code, c));
		listener.keyTyped(new KeyEvent(window, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		listener.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, code, c));
	}

	@Test
	public void anOrdinaryKeyDoesNotCloseTheWindow() throws Exception {
		TestWindow window = new TestWindow(game());
		// The window's own key handler is taken to be the first registered listener.
		KeyListener listener = window.getKeyListeners()[0];
		type(listener, window, KeyEvent.VK_A, 'a');
		assertEquals(0, window.exits);
		// Backspace is a close key, so the count goes from 0 to 1.
		type(listener, window, KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals(1, window.exits);
	}

	@Test
	public void theScoreboardKeepsPagingWhenTheWindowShows() throws Exception {
		Game game = game();
		TestWindow window = new TestWindow(game);
		ScoreboardComponent sc = window.createScoreboardComponent();
		// The window is hidden before the update thread starts and shown afterwards, so it is the
		// show after startUpdateThread that must not stop the paging.
		window.setVisible(false);
		sc.vis.setTournamentState(state(game));
		sc.startUpdateThread();
		window.setVisible(true);
		// The empty task returns only after events queued earlier, such as those from setVisible,
		// have been handled.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertNotNull(sc.pager);
	}

	@Test(timeout = 60000)
	public void resultsShownOnceEndWhenTheLiveScoreboardSendsAState() throws Exception {
		Game game = game();
		final TestWindow window = new TestWindow(game);
		// The port of a closed socket leaves the client nothing to connect to, so no state arrives
		// except the injected one.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ScoreboardComponent sc = window.createScoreboardComponent("localhost", closed.getLocalPort(), 1);
		final ITournamentState state = state(game);
		// displayResultsOnce blocks, so it runs on its own thread; the one-second sleep gives it
		// time to start waiting.
		Thread results = new Thread() {
			public void run() {
				window.displayResultsOnce(state, false);
			}
		};
		results.start();
		Thread.sleep(1000);
		// the client reads a tournament state from the engine it follows
		Field last = ScoreboardClient.class.getDeclaredField("lastState");
		last.setAccessible(true);
		last.set(sc.client, state(game));
		Method fire = ScoreboardClient.class.getDeclaredMethod("fireActionEvent", int.class);
		fire.setAccessible(true);
		fire.invoke(sc.client, 1);

		// Waits at most 20 seconds, after which the thread must have returned.
		results.join(20000);
		assertFalse(results.isAlive());
	}
}
