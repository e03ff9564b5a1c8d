package com.ibm.jgfw;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LauncherTest {

	@Test
	public void noArgumentsPrintsTheUsage() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			Launcher.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = bytes.toString();
		assertTrue(s, s.contains("Usage:"));
		assertTrue(s, s.contains("-spectate [path]"));
		assertTrue(s, s.contains("-playlist [path]"));
	}

	@Test
	public void aModeWithoutAPathPrintsTheUsage() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(bytes, true));
		try {
			Launcher.main(new String[] { "-spectate" });
		} finally {
			System.setOut(out);
		}
		String s = bytes.toString();
		assertTrue(s, s.contains("-spectate [path]"));
	}
}
