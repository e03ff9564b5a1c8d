package com.ibm.jgfw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;
import com.ibm.coderally.objects.Car;
import com.ibm.jgfw.internal.Match;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.internal.util.SecureClassLoader;
import com.ibm.jgfw.util.Trace;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Launcher's modes: -test, where a contestant's compiled RallyCar races two chosen samples in
 * the playback window and the scoreboard shows the round; -server and a test tournament against
 * what it hands back; -tournament and the -playback of what it saved; -spectate. Needs a display.
 */
public class LauncherTest {

	private static final String CAR = "public class RallyCar extends com.ibm.rally.Car {\n"
		+ "  public String getName() { return \"%s\"; }\n"
		+ "  public String getSchoolName() { return \"%<s school\"; }\n"
		+ "  public byte getColor() { return CAR_BLUE; }\n"
		+ "  public void initialize() { setThrottle(100); }\n"
		+ "  public void move(int t, boolean w, com.ibm.rally.ICar c, com.ibm.rally.ICar s) {\n"
		+ "    setThrottle(60);\n"
		+ "    setSteering(getHeadingTo(getCheckpoints()[0]) > getHeading() ? 3 : -3);\n"
		+ "  }\n"
		+ "}\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		// The game's security manager would refuse the test JVM its exit.
		System.setSecurityManager(null);
	}

	@Test
	public void testRace() throws Exception {
		File code = tmp.newFolder("car");
		compileCar(code, "Test driver");
		System.setProperty("code.location", code.getPath());
		String dir = tmp.newFolder("work").getPath();
		Trace.setFileoutput(dir + Launcher.TRACE_FILE);

		chooseOpponents("Right hand turn - Sample", "Left hand reverser - Sample");
		Launcher launcher = new Launcher();
		launcher.run(Launcher.MODE_TEST, dir, "Test race", 1);

		long end = System.currentTimeMillis() + 120000;
		while (!launcher.scoreboardWindow.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertTrue(launcher.scoreboardWindow.isShowing());

		IMatch match = launcher.playbackEngine.getMatch();
		assertEquals(IStatus.STATUS_FINISHED, match.getStatus());
		IPlayer[] players = match.getTournament().getPlayers(match.getPlayers());
		assertEquals("Test driver", players[0].getName());
		assertEquals(3, players.length);
		RallyState first = (RallyState) match.getStates().get(0);
		RallyState last = (RallyState) match.getStates().get(match.getTotalStates() - 1);
		// The car drove as its move() told it, and each player got its own car's points.
		Car start = getCar(first, "Test driver");
		Car car = getCar(last, "Test driver");
		assertEquals(60, car.getThrottle());
		assertEquals(3, Math.abs(car.getSteering()));
		assertTrue(car.getDistanceTo(start) > 10);
		for (int i = 0; i < players.length; i++) {
			Car c = getCar(last, players[i].getName());
			assertEquals(c.getPoints() + c.getFuel() / 10, match.getPoints()[i]);
		}
		String scoreboard = new String(Files.readAllBytes(new File(dir, "scoreboard.txt").toPath()));
		assertTrue(scoreboard, scoreboard.contains("Test race"));
		assertTrue(scoreboard, scoreboard.contains(match.getPoints()[0] + "\tTest driver\tTest driver school"));
	}

	/**
	 * -server stores each upload and answers with the other teams' classes, scrambled; the test
	 * tournament offers those teams, stored as the plug-in's Submit stores them, and leaves out a
	 * team whose car does not load.
	 */
	@Test
	public void testServerAndTestTournament() throws Exception {
		String dir = tmp.newFolder("server").getPath();
		int port = startServer(dir);

		File state = tmp.newFolder("state");
		File alpha = submit(port, "alpha", tmp.newFolder("alphaState"));
		submit(port, "beta", tmp.newFolder("betaState"));
		File own = submit(port, "gamma", state);

		byte[] code = Files.readAllBytes(new File(alpha, "bin/RallyCar.class").toPath());
		assertArrayEquals(code, Files.readAllBytes(new File(dir, "tournament/alpha/bin/RallyCar.class").toPath()));
		File[] backups = new File(dir, "backup/alpha").listFiles();
		assertArrayEquals(code, Files.readAllBytes(new File(backups[0], "bin/RallyCar.class").toPath()));
		byte[] sent = Files.readAllBytes(new File(state, "submitted/alpha/bin/RallyCar.class").toPath());
		assertEquals(SecureClassLoader.SECURE_INFO.length + code.length, sent.length);
		assertEquals((byte) -1 - code[0], sent[SecureClassLoader.SECURE_INFO.length]);
		String[] teams = new File(state, "submitted").list();
		Arrays.sort(teams);
		assertEquals("[alpha, beta]", Arrays.toString(teams));

		// A class file that did not come through the server lacks the scrambling.
		File broken = new File(state, "submitted/broken/bin");
		broken.mkdirs();
		Files.write(new File(broken, "RallyCar.class").toPath(), code);
		System.setProperty("code.location", new File(own, "bin").getPath());
		chooseOpponents("beta - beta school", "alpha - alpha school");
		Launcher launcher = new Launcher();
		launcher.directory = state.getPath();
		IPlayer[] players = launcher.getPlayers(Launcher.MODE_TEST_TOURNAMENT, new RallySkin());
		assertEquals("[gamma, beta, alpha]", Arrays.toString(names(players)));
		assertEquals(3, new RallySkin().getPlayers(ISkin.TOURNAMENT_TYPE_TEST_TOURNAMENT, state.getPath()).length);
	}

	/**
	 * -server hands back a stored file of 64 KB or more whole.
	 */
	@Test(timeout = 60000)
	public void testServerHandsBackLargeFile() throws Exception {
		String dir = tmp.newFolder("large").getPath();
		byte[] data = new byte[70000];
		data[data.length - 1] = 7;
		File stored = new File(dir, "tournament/alpha/bin/Big.class");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), data);
		File state = tmp.newFolder("largeState");
		submit(startServer(dir), "beta", state);
		byte[] sent = Files.readAllBytes(new File(state, "submitted/alpha/bin/Big.class").toPath());
		assertEquals(SecureClassLoader.SECURE_INFO.length + data.length, sent.length);
		assertEquals((byte) -1 - 7, sent[sent.length - 1]);
	}

	/**
	 * A contestant's car class of more than 16 KB loads.
	 */
	@Test(timeout = 60000)
	public void testLargeCarLoads() throws Exception {
		File code = tmp.newFolder("large");
		char[] name = new char[20000];
		Arrays.fill(name, 'a');
		compileCar(code, new String(name));
		assertTrue(new File(code, "RallyCar.class").length() > 16384);
		assertEquals("RallyCar", new SecureClassLoader(getClass().getClassLoader(), code.getPath(), false).loadClass("RallyCar").getName());
	}

	/**
	 * A tournament is in progress once its first match has a state.
	 */
	@Test
	public void testTournamentInProgress() throws Exception {
		Tournament tournament = new Tournament(new RallySkin(), new IPlayer[] { new Player("Ann", "School", true) }, "Cup", 2);
		((Match) tournament.getRounds()[0].getMatches()[0]).addState(new State());
		assertEquals(IStatus.STATUS_IN_PROGRESS, tournament.getStatus());
	}

	/**
	 * The playback engine follows a live match it was not set to before; a new match stops the
	 * playback of the last one, at the new match's first frame.
	 */
	@Test
	public void testPlaybackEngineFollowsItsMatch() throws Exception {
		PlaybackEngine engine = new PlaybackEngine(200);
		Match live = match(0);
		engine.matchWatch(live);
		live.addState(new State());
		IState second = new State();
		live.addState(second);
		assertSame(second, engine.getState());

		engine.setMatch(match(1));
		engine.play();
		engine.setMatch(match(3));
		Thread.sleep(1000);
		assertEquals(1, engine.getFrame());
	}

	/**
	 * -playback without a saved tournament ends without a window.
	 */
	@Test
	public void testPlaybackWithoutTournament() throws Exception {
		Launcher launcher = new Launcher();
		launcher.run(Launcher.MODE_PLAYBACK, tmp.newFolder("none").getPath(), null, 0);
		assertNull(launcher.window);
	}

	/**
	 * -tournament plays the teams the server stored and saves the tournament, which -playback
	 * replays after a click, fast forward pressed, with the scoreboard after the round.
	 */
	@Test
	public void testTournamentAndPlayback() throws Exception {
		final String dir = tmp.newFolder("work").getPath();
		compileCar(new File(dir, "tournament/alpha/bin"), "alpha");
		compileCar(new File(dir, "tournament/beta/bin"), "beta");
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", getClasses(),
			Launcher.class.getName(), "-tournament", dir, "Saved cup").inheritIO().start();
		assertEquals(GameSecurityManager.SECURE_EXIT & 0xff, process.waitFor());
		ITournament saved = Tournament.read(dir + Launcher.TOURNAMENT_FILE);
		IMatch match = saved.getRounds()[0].getMatches()[0];
		assertEquals(IStatus.STATUS_FINISHED, match.getStatus());

		final Launcher launcher = new Launcher();
		new Thread() {
			public void run() {
				launcher.run(Launcher.MODE_PLAYBACK, dir, null, 0);
			}
		}.start();
		long end = System.currentTimeMillis() + 120000;
		while ((launcher.window == null || !launcher.window.isShowing() || launcher.window.getMouseListeners().length < 2) && before(end)) {
		}
		click(launcher, 500, 400);
		while (launcher.playbackEngine.getStatus() != IStatus.STATUS_IN_PROGRESS && before(end)) {
		}
		// The fast forward button
		click(launcher, 954, 738);
		while ((launcher.scoreboardWindow == null || !launcher.scoreboardWindow.isShowing()) && before(end)) {
		}

		IMatch played = launcher.playbackEngine.getMatch();
		assertArrayEquals(names(saved.getPlayers()), names(played.getTournament().getPlayers()));
		assertEquals(match.getTotalStates(), launcher.playbackEngine.getFrame());
		String scoreboard = new String(Files.readAllBytes(new File(dir, "scoreboard.txt").toPath()));
		assertTrue(scoreboard, scoreboard.contains("Saved cup") && scoreboard.contains("\talpha\talpha school"));
	}

	/**
	 * Spectating plays one tournament after another in the same window; a team the server stored
	 * meanwhile plays in the next one, and the window names that tournament's players.
	 */
	@Test
	public void testSpectateNamesEachTournament() throws Exception {
		String dir = tmp.newFolder("spectate").getPath();
		compileCar(new File(dir, "tournament/alpha/bin"), "alpha");
		compileCar(new File(dir, "tournament/beta/bin"), "beta");
		File gamma = tmp.newFolder("gamma");
		compileCar(new File(gamma, "bin"), "gamma");
		final Set<String> nextUp = new TreeSet<String>();
		RallySkin skin = new RallySkin() {
			public int getDelay() {
				return 0;
			}

			public void paintMessage(Graphics g, IMessage message) {
				IPlayer[] players = message.getPlayers();
				synchronized (nextUp) {
					for (int i = 0; "NEXT UP".equals(message.getMessage()) && i < players.length; i++) {
						nextUp.add(players[i].getName());
					}
				}
				super.paintMessage(g, message);
			}
		};
		Launcher launcher = new Launcher();
		launcher.directory = dir;
		launcher.playSyncTournament(Launcher.MODE_SPECTATE, skin, "First", 1).join();
		assertEquals("[alpha, beta]", nextUp.toString());

		assertTrue(gamma.renameTo(new File(dir, "tournament/gamma")));
		nextUp.clear();
		launcher.playSyncTournament(Launcher.MODE_SPECTATE, skin, "Second", 1).join();
		assertEquals("[alpha, beta, gamma]", nextUp.toString());
	}

	/**
	 * A running match of the given number of states.
	 */
	private static Match match(int states) {
		Match match = new Match(null, null, new int[0], 1, 1);
		for (int i = 0; i < states; i++) {
			match.addState(new State());
		}
		return match;
	}

	static class State implements IState {
		public IState move() {
			return null;
		}
	}

	/**
	 * Starts -server on a free port and returns the port.
	 */
	protected static int startServer(final String dir) throws IOException {
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		Thread server = new Thread() {
			public void run() {
				Launcher.main(new String[] { "-server", dir, "" + port });
			}
		};
		server.setDaemon(true);
		server.start();
		return port;
	}

	/**
	 * Compiles into the folder a RallyCar of the given name that drives toward the first checkpoint.
	 */
	protected static void compileCar(File folder, String name) throws Exception {
		folder.mkdirs();
		File source = new File(folder, "RallyCar.java");
		FileWriter writer = new FileWriter(source);
		writer.write(String.format(CAR, name));
		writer.close();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", getClasses(), "-d", folder.getPath(), source.getPath()));
	}

	/**
	 * The folder of the game's classes.
	 */
	protected static String getClasses() throws Exception {
		return new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	protected static Car getCar(RallyState state, String name) {
		Iterator it = state.getOtherCars(null).iterator();
		while (it.hasNext()) {
			Car car = (Car) it.next();
			if (name.equals(car.getName())) {
				return car;
			}
		}
		throw new AssertionError("No car " + name);
	}

	/**
	 * Starts a thread that waits for the opponent window, moves the given players to the chosen
	 * list and presses OK.
	 */
	protected static void chooseOpponents(final String... names) {
		new Thread() {
			public void run() {
				try {
					choose(names);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void choose(final String... names) throws Exception {
		Dialog dialog = null;
		while (dialog == null) {
			Thread.sleep(200);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof Dialog && windows[i].isShowing()) {
					dialog = (Dialog) windows[i];
				}
			}
		}
		final Dialog selection = dialog;
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				List available = (List) find(selection, List.class, null);
				for (int i = 0; i < names.length; i++) {
					String[] items = available.getItems();
					for (int j = 0; j < items.length; j++) {
						if (items[j].equals(names[i])) {
							available.select(j);
						}
					}
					press((Button) find(selection, Button.class, "Add >>"));
				}
				press((Button) find(selection, Button.class, "OK"));
			}
		});
	}

	protected static void press(Button button) {
		ActionListener[] listeners = button.getActionListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
		}
	}

	protected static Component find(Container container, Class type, String label) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && (label == null || label.equals(((Button) children[i]).getLabel()))) {
				return children[i];
			}
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String[] names(IPlayer[] players) {
		String[] names = new String[players.length];
		for (int i = 0; i < players.length; i++) {
			names[i] = players[i].getName();
		}
		return names;
	}

	/**
	 * Pauses a little; false once the time is up.
	 */
	protected static boolean before(long end) throws InterruptedException {
		Thread.sleep(100);
		return System.currentTimeMillis() < end;
	}

	protected static void click(Launcher launcher, int x, int y) {
		launcher.window.dispatchEvent(new MouseEvent(launcher.window, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false));
	}

	/**
	 * Uploads a RallyCar as TEAM in the plug-in's Submit format: five header packets, then the
	 * files after the server's OK. The other teams' files in the answer are stored under
	 * state/submitted/TEAM/.
	 */
	protected File submit(int port, String team, File state) throws Exception {
		File project = tmp.newFolder(team);
		compileCar(new File(project, "bin"), team);
		Socket socket = null;
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("localhost", port);
			} catch (IOException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		OutputStream out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		String[] header = { "Host: " + team, "Version: 1.1.0", "Game: CodeRally", "Locale: en", "READY" };
		for (int i = 0; i < header.length; i++) {
			writePacket(out, header[i].getBytes("UTF8"));
		}
		assertEquals("OK", new String(readPacket(in), "UTF8"));
		out.write(1);
		writePacket(out, "bin/RallyCar.class".getBytes("UTF8"));
		writePacket(out, Files.readAllBytes(new File(project, "bin/RallyCar.class").toPath()));
		for (int teams = in.read(); teams > 0; teams--) {
			File folder = new File(state, "submitted/" + new String(readPacket(in), "UTF8"));
			for (int files = in.read(); files > 0; files--) {
				File file = new File(folder, new String(readPacket(in), "UTF8"));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), readPacket(in));
			}
		}
		socket.close();
		return project;
	}

	private static void writePacket(OutputStream out, byte[] data) throws IOException {
		out.write(data.length % 256);
		out.write(data.length / 256 % 256);
		out.write(data.length / 65536);
		out.write(data);
	}

	private static byte[] readPacket(InputStream in) throws IOException {
		byte[] data = new byte[in.read() + in.read() * 256 + in.read() * 65536];
		for (int n = 0; n < data.length; ) {
			n += in.read(data, n, data.length - n);
		}
		return data;
	}
}
