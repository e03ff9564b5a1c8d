package com.ibm.games.internal;

/**
 * Trace for the plug-in and the servers it runs. Each level is the engine's trace level it is
 * written at (0 banner, 1 info, 2 detail, 3 warning, 4 error), so both go to the same output.
 */
public class Trace {
	public static final byte CONFIG = 1;
	public static final byte INFO = 1;
	public static final byte FINER = 2;
	public static final byte FINEST = 2;
	public static final byte WARNING = 3;
	public static final byte SEVERE = 4;

	public static void trace(byte level, String s) {
		com.ibm.jgfw.util.Trace.trace(level, s);
	}

	public static void trace(byte level, String s, Throwable t) {
		com.ibm.jgfw.util.Trace.trace(level, s, t);
	}
}
