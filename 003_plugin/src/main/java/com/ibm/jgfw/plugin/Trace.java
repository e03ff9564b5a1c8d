package com.ibm.jgfw.plugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/*******************************************************************************
 * Simple debug routing for writing to the plug-in error log
 ******************************************************************************/
public class Trace {
	/**
	 * Creates a new trace message.
	 * @param message Trace message
	 */
	public static void trace(String message) {
		trace(message, null);
	}
	/**
	 * Creates a new trace message.
	 * @param message Trace message
	 * @param error Detailed error
	 */
	public static void trace(String message, Throwable error) {
		IStatus status = new Status(IStatus.INFO, "com.ibm.coderally", IStatus.OK, message, error);
		LaunchPlugin.getInstance().getLog().log(status);
	}
}
