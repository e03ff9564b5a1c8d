/*
 * Submit's client side is exercised here without the workbench. Each call reaches SubmitAction's
 * private packet and path helpers by reflection on one shared instance. A real Server runs on a
 * free port in a daemon thread, one team submits first, and a second submission then checks that
 * the server stores the second car unchanged and sends the first team's file back marked. The last
 * test checks which paths count as lying inside the submitted folder.
 */
package com.ibm.jgfw.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jgfw.internal.util.Server;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Submit's exchange with the game's own server, through SubmitAction's packets. The rest of
 * SubmitAction.run needs the workbench (preferences, workspace, dialogs).
 */
public class SubmitActionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final SubmitAction action = new SubmitAction();

	/**
	 * Looks the method up by its exact parameter types, so a changed signature fails here; an
	 * exception thrown inside the method arrives wrapped in an InvocationTargetException.
	 */
	private Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = SubmitAction.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(action, args);
	}

	private void write(OutputStream out, String s) throws Exception {
		call("writePacket", new Class[] { OutputStream.class, byte[].class }, new Object[] { out, s.getBytes("UTF8") });
	}

	private byte[] read(InputStream in) throws Exception {
		return (byte[]) call("readPacket", new Class[] { InputStream.class }, new Object[] { in });
	}

	/**
	 * Submits one class file as the given team, the way SubmitAction.run does; returns the server's
	 * answer: "OK", then per other team its name, then per file its name and its bytes.
	 */
	private Object[] submit(int port, String team, byte[] car) throws Exception {
		Socket socket = new Socket("localhost", port);
		// A five-second read timeout makes a silent server fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		try {
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			write(out, "Host: " + team);
			write(out, "Version: 1.1.0");
			write(out, "Game: Rally");
			write(out, "Locale: en");
			write(out, "READY");
			// Files may only follow once the header lines, ending with READY, have been answered
			// with OK.
			assertEquals("OK", new String(read(in), "UTF8"));
			// One byte gives the number of files that follow; here a single name-and-content pair.
			out.write(1);
			write(out, "bin/RallyCar.class");
			call("writePacket", new Class[] { OutputStream.class, byte[].class }, new Object[] { out, car });
			// The team count is a single byte, so the answer keeps three slots per team: team
			// name, file name and file bytes.
			int teams = in.read();
			Object[] answer = new Object[teams * 3];
			for (int i = 0; i < teams; i++) {
				answer[i * 3] = new String(read(in), "UTF8");
				// Each other team must come back with exactly one file.
				assertEquals(1, in.read());
				answer[i * 3 + 1] = new String(read(in), "UTF8");
				answer[i * 3 + 2] = read(in);
			}
			return answer;
		} finally {
			socket.close();
		}
	}

	@Test
	public void submitStoresOwnCarAndBringsTheOthers() throws Exception {
		final File dir = tmp.newFolder();
		// Binding port 0 makes the system pick a free port; it is closed again so the server can
		// bind the same number.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		Thread server = new Thread() {
			public void run() {
				new Server(dir.getPath(), port);
			}
		};
		server.setDaemon(true);
		server.start();
		Object[] first = null;
		// Connections are refused until the server listens: up to 101 tries 50 ms apart, about
		// five seconds, then the last ConnectException is rethrown.
		for (int i = 0; first == null; i++) {
			try {
				first = submit(port, "Other", new byte[] { 1, 2 });
			} catch (ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
		// The first team to submit has no other teams, so its answer has no slots.
		assertEquals(0, first.length);
		// a file of 64 KB or more goes whole
		byte[] car = new byte[70000];
		// A non-zero last byte makes a file cut short, or padded with zeros, fail the comparison.
		car[car.length - 1] = 7;
		Object[] answer = submit(port, "Mine", car);
		// After the first submission exactly one other team exists, which makes three slots.
		assertEquals(3, answer.length);
		assertEquals("Other", answer[0]);
		assertEquals("bin/RallyCar.class", answer[1]);
		// the server scrambles the others' class files behind its mark
		assertArrayEquals(new byte[] { 'I', 'B', 'M', -2, -3 }, (byte[]) answer[2]);
		assertArrayEquals(car, Files.readAllBytes(new File(dir, "tournament/Mine/bin/RallyCar.class").toPath()));
	}

	@Test
	public void filesFromTheServerStayInsideSubmitted() throws Exception {
		File submitted = tmp.newFolder("submitted");
		Class[] types = new Class[] { File.class, File.class };
		// A file below the folder counts as inside it.
		assertTrue((Boolean) call("isInsideFolder", types, new Object[] { submitted, new File(submitted, "Other/bin/RallyCar.class") }));
		// The two ".." steps climb above the folder, so the path must be judged after they are
		// resolved, not by its text.
		assertFalse((Boolean) call("isInsideFolder", types, new Object[] { submitted, new File(submitted, "Other/../../x.class") }));
		// A sibling whose name only starts with the folder's name is outside it, which a plain
		// prefix comparison of the strings would miss.
		assertFalse((Boolean) call("isInsideFolder", types, new Object[] { submitted, new File(tmp.getRoot(), "submittedX/a") }));
	}
}
