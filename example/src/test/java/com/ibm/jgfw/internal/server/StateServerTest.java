/*
 * Checks the state server in two ways: through the port of a separate engine process, and through
 * an in-process StateServer on a free port. The first test runs the launcher with a two-player
 * playlist. It sends the scoreboard handshake, reads the game id, then reads key-tagged states
 * until one is not null, and finally drains the stream until the server closes it. The other tests
 * share start() and connect(). start() starts a server and waits until it is up, and connect()
 * sends a handshake asking for both kinds of state and applies the client's input filter.
 */
package com.ibm.jgfw.internal.server;

import static org.junit.Assert.assertEquals;

import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.internal.MatchState;
import com.ibm.jgfw.internal.TournamentState;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The live scoreboard of a game that plays with security on: the engine's StateServer answers the
 * scoreboard client's handshake with the game id and the tournament states, and hangs up when the
 * tournament is over.
 */
public class StateServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void scoreboardClientGetsTheStateOfThePlayingGame() throws Exception {
		// The playlist names two sample players by class, which the later check of
		// getPlayers().length relies on.
		File list = new File(tmp.getRoot(), "list.xml");
		FileOutputStream fout = new FileOutputStream(list);
		fout.write(("<playlist><player id=\"class:/com.ibm.games.example.sample.Walker\"/>"
			+ "<player id=\"class:/com.ibm.games.example.sample.Pacer\"/></playlist>").getBytes("UTF-8"));
		fout.close();
		// The engine runs in its own JVM on the test classpath, with its standard output
		// discarded; unlike the playlist test, no disable.security property is passed.
		Process engine = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"),
			"-Dgame=" + new File("target/classes").getAbsolutePath() + "/",
			Launcher.class.getName(), "-playlist", list.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			Socket socket = null;
			// Retries every 200 ms until the engine's server accepts on port 1234; only the test
			// timeout bounds this loop.
			while (socket == null) {
				try {
					socket = new Socket("localhost", 1234);
				}
				catch (Exception e) {
					Thread.sleep(200);
				}
			}
			// A stalled server then fails a read after 30 seconds instead of holding the test
			// until its 60-second timeout.
			socket.setSoTimeout(30000);
			// ScoreboardClient's handshake: four bytes, then the key (1: tournament states)
			OutputStream out = socket.getOutputStream();
			out.write("SCR\n".getBytes());
			out.write(StateServer.TOURNAMENT_STATE_KEY);
			// The constructor blocks until the serialization stream header is read, which is why
			// it comes after the handshake is written.
			ObjectInputStream oin = new ObjectInputStream(socket.getInputStream());
			oin.setObjectInputFilter(ScoreboardClient.FILTER);
			assertEquals("com.ibm.games.example", oin.readObject());
			ITournamentState state = null;
			// Only the tournament key was requested, so each int must equal it; null states are
			// skipped until a real one arrives.
			while (state == null) {
				assertEquals(StateServer.TOURNAMENT_STATE_KEY, oin.readInt());
				state = (ITournamentState) oin.readObject();
			}
			assertEquals(2, state.getPlayers().length);
			// the connection ends with the tournament, so that the client connects to the next one
			try {
				// Reads key/object pairs until the server closes the stream; reaching the
				// EOFException is what passes this part, otherwise the test times out.
				while (true) {
					oin.readInt();
					oin.readObject();
				}
			}
			catch (EOFException e) {
				socket.close();
			}
		}
		finally {
			// Kills the child JVM even when an assertion fails, so it does not outlive the test.
			engine.destroyForcibly();
		}
	}

	@Test(timeout = 60000)
	public void serverGoesOnAfterAClientLostInTheHandshake() throws Exception {
		StateServer server = start();
		try {
			// this client resets its connection before its handshake is read
			Socket lost = new Socket("localhost", server.getPort());
			// A linger time of zero makes close() reset the connection instead of shutting it down
			// normally.
			lost.setSoLinger(true, 0);
			lost.close();
			// A later client still receiving the id given to the constructor shows the server kept
			// accepting after the reset.
			ObjectInputStream oin = connect(server);
			assertEquals("id", oin.readObject());
		}
		finally {
			server.stop();
		}
	}

	@Test(timeout = 60000)
	public void clientsJoiningDuringBroadcastsReadWholeStreams() throws Exception {
		final StateServer server = start();
		// the playback thread sends tournament states while match updates go out on another thread
		Thread[] senders = new Thread[2];
		// Thread 0 sends tournament states and thread 1 sends match states, each about every
		// millisecond until interrupted.
		for (int i = 0; i < 2; i++) {
			final boolean tournament = i == 0;
			senders[i] = new Thread() {
				public void run() {
					try {
						while (true) {
							if (tournament)
								server.sendTournamentState(new TournamentState());
							else
								server.sendMatchState(new MatchState());
							Thread.sleep(1);
						}
					}
					catch (InterruptedException e) {
					}
				}
			};
			senders[i].start();
		}
		try {
			// Ten clients join while both senders run; each must read the id and twenty whole
			// key/object pairs whose class matches the key, so interleaved writes would show up as
			// a stream error or a wrong class.
			for (int i = 0; i < 10; i++) {
				ObjectInputStream oin = connect(server);
				assertEquals("id", oin.readObject());
				for (int j = 0; j < 20; j++) {
					int key = oin.readInt();
					Object state = oin.readObject();
					// A null state has no class to compare with its key.
					if (state != null)
						assertEquals(key == StateServer.TOURNAMENT_STATE_KEY ? TournamentState.class : MatchState.class, state.getClass());
				}
				oin.close();
			}
		}
		finally {
			// The interrupt ends the sleep and thus the loop; joining before stop() means no send
			// runs against a stopped server.
			for (int i = 0; i < 2; i++) {
				senders[i].interrupt();
				senders[i].join();
			}
			server.stop();
		}
	}

	private StateServer start() throws Exception {
		StateServer server = new StateServer("id");
		// Binding port 0 lets the system pick a free port, and the socket is closed again so the
		// server can bind that port.
		ServerSocket free = new ServerSocket(0);
		server.setPort(free.getLocalPort());
		free.close();
		server.start();
		// Polls every 50 ms so that connections made by the tests are not refused.
		while (!server.isStarted())
			Thread.sleep(50);
		return server;
	}

	/** ScoreboardClient's handshake, asking for both states */
	private ObjectInputStream connect(StateServer server) throws Exception {
		Socket socket = new Socket("localhost", server.getPort());
		socket.setSoTimeout(10000);
		OutputStream out = socket.getOutputStream();
		out.write("SCR\n".getBytes());
		// The keys are combined with OR into a single byte asking for both kinds of state;
		// write(int) sends only the low eight bits.
		out.write(StateServer.TOURNAMENT_STATE_KEY | StateServer.MATCH_STATE_KEY);
		ObjectInputStream oin = new ObjectInputStream(socket.getInputStream());
		oin.setObjectInputFilter(ScoreboardClient.FILTER);
		return oin;
	}
}
