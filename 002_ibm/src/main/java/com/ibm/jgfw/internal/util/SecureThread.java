/*
 * Thread type that GameSecurityManager.checkAccess lets through without its foreign-code check.
 */
package com.ibm.jgfw.internal.util;

public class SecureThread extends Thread {
	public SecureThread(String name) {
		super(name);
	}
	public SecureThread() {
	}
}
