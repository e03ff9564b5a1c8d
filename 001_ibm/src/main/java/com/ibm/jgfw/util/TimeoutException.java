/*
 * Signals that ThreadTimer.runThread gave up on a task after its timeout.
 */
package com.ibm.jgfw.util;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 310;
}
