package com.ibm.jgfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.coderally.RallyState;
import com.ibm.coderally.objects.Car;
import com.ibm.jgfw.util.Trace;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Iterator;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The -test job: a contestant's compiled RallyCar races two chosen samples in the playback window,
 * and the scoreboard shows the round. Needs a display.
 */
public class LauncherTest {

	private static final String CAR = "public class RallyCar extends com.ibm.rally.Car {\n"
		+ "  public String getName() { return \"Test driver\"; }\n"
		+ "  public String getSchoolName() { return \"Test school\"; }\n"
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
		File source = new File(code, "RallyCar.java");
		FileWriter writer = new FileWriter(source);
		writer.write(CAR);
		writer.close();
		String classes = new File(com.ibm.rally.Car.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", code.getPath(), source.getPath()));
		System.setProperty("code.location", code.getPath());
		String dir = tmp.newFolder("work").getPath();
		Trace.setFileoutput(dir + Launcher.TRACE_FILE);

		Thread chooser = new Thread() {
			public void run() {
				try {
					chooseOpponents("Right hand turn - Sample", "Left hand reverser - Sample");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		chooser.start();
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
		assertTrue(scoreboard, scoreboard.contains(match.getPoints()[0] + "\tTest driver\tTest school"));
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
	 * Waits for the opponent window, moves the given players to the chosen list and presses OK.
	 */
	protected static void chooseOpponents(final String... names) throws Exception {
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
}
