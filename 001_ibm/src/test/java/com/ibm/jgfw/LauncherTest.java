/*
 * Checks that Launcher.main prints its usage, listing the spectate and playlist modes, both with
 * no arguments and with a mode that lacks its path.
 */
package com.ibm.jgfw;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LauncherTest {

	@Test
	public void noArgumentsPrintsTheUsage() {
		String s = output(new String[0]);
		assertTrue(s, s.contains("Usage:"));
		assertTrue(s, s.contains("-spectate [path]"));
		assertTrue(s, s.contains("-playlist [path]"));
	}

	@Test
	public void aModeWithoutAPathPrintsTheUsage() {
		String s = output(new String[] { "-spectate" });
		assertTrue(s, s.contains("-spectate [path]"));
	}

	private static String output(String[] args) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			Launcher.main(args);
		} finally {
			// Restored in finally, so a throwing main still leaves System.out as it was for later
			// tests.
			System.setOut(out);
		}
		return bytes.toString();
	}
}
