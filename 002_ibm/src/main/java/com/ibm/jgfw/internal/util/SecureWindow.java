/*
 * Window type for which GameSecurityManager.checkTopLevelWindow returns true.
 */
package com.ibm.jgfw.internal.util;

import java.awt.Frame;
import java.awt.Window;

public class SecureWindow extends Window {
	public SecureWindow(Frame f) {
		super(f);
	}
}
