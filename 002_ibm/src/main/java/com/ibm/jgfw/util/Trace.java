package com.ibm.jgfw.util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trace output for the engine and the games. Levels: 0 banner, 1 info, 2 detail, 3 warning,
 * 4 error. Until setFileoutput is called, trace goes to the console.
 */
public class Trace {

	private static final String[] LEVELS = { "  ", "I ", "D ", "W ", "E " };

	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

	private static PrintStream out = System.out;

	/**
	 * Send all later trace to the given file, replacing its content.
	 */
	public static synchronized void setFileoutput(String path) {
		try {
			out = new PrintStream(new FileOutputStream(path), true);
		} catch (Exception e) {
			trace((byte) 3, "Could not write trace to " + path, e);
		}
	}

	public static void trace(byte level, String s) {
		trace(level, s, null);
	}

	public static synchronized void trace(byte level, String s, Throwable t) {
		out.println(FORMAT.format(new Date()) + " " + LEVELS[Math.max(0, Math.min(level, 4))] + s);
		if (t != null) {
			t.printStackTrace(out);
		}
	}
}
