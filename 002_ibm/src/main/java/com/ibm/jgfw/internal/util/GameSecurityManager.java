package com.ibm.jgfw.internal.util;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

public class GameSecurityManager extends SecurityManager {
	public final static int SECURE_EXIT=28419;
	public GameSecurityManager() {
	}
	public void checkExit(int status) {
		if (status==SECURE_EXIT) return;
		throw new SecurityException("Calling System.exit() is not allowed");
	}
	public void checkAccess(Thread t) {
		if (t instanceof SecureThread) return;
		if (isForeignCode()) throw new SecurityException("Modifying threads is not allowed");
	}
	public void checkAccess(ThreadGroup g) {
	}
	public void checkExec(String cmd) {
		throw new SecurityException("Spawning processes is not allowed");
	}
	/**
	 * The engine's own servers (the live scoreboard) may listen; code loaded by any other class
	 * loader than the engine's and the JDK's (players, games) may not.
	 */
	public void checkListen(int port) {
		if (isForeignCode()) throw new SecurityException("Listening on ports is not allowed");
	}
	public void checkAccept(String host,int port) {
		if (isForeignCode()) throw new SecurityException("Listening on ports is not allowed");
	}
	protected boolean isForeignCode() {
		Class[] c=getClassContext();
		for (int i=0;i<c.length;i++) {
			ClassLoader cl=c[i].getClassLoader();
			if (cl!=null && cl!=GameSecurityManager.class.getClassLoader() && cl!=ClassLoader.getPlatformClassLoader()) return true;
		}
		return false;
	}
	/**
	 * The code that calls in, i.e. the first class on the stack that is neither this manager nor
	 * the JDK's, was loaded by another class loader than the engine's.
	 */
	protected boolean isForeignCaller() {
		Class[] c=getClassContext();
		for (int i=0;i<c.length;i++) {
			ClassLoader cl=c[i].getClassLoader();
			if (c[i]!=GameSecurityManager.class && cl!=null && cl!=ClassLoader.getPlatformClassLoader()) return cl!=GameSecurityManager.class.getClassLoader();
		}
		return false;
	}
	public void checkConnect(String host,int port,Object ctx) {
		throw new SecurityException("Connecting to ports is not allowed");
	}
	public void checkConnect(String host,int port) {
		throw new SecurityException("Connecting to ports is not allowed");
	}
	public void checkCreateClassLoader() {
	}
	public void checkMulticast(InetAddress maddr,byte ttl) {
		throw new SecurityException("Multicasting is not allowed");
	}
	public void checkMulticast(InetAddress maddr) {
		throw new SecurityException("Multicasting is not allowed");
	}
	public void checkPrintJobAccess() {
		throw new SecurityException("Printing is not allowed");
	}
	public void checkRead(FileDescriptor fd) {
		
	}
	public void checkRead(String file,Object ctx) {
		
	}
	public void checkRead(String file) {
	}
	public void checkWrite(FileDescriptor fd) {
	}
	public void checkWrite(String file) {
	}
	public void checkDelete(String file) {
		throw new SecurityException("Deleting files is not allowed");
	}
	public void checkLink(String lib) {
	}
	public boolean checkTopLevelWindow(Object window) {
		if (window instanceof SecureWindow) return true;
		else return false;
	}
	
	public void checkPermission(Permission perm,Object ctx) {	
	}
	
	/**
	 * Only the engine may replace or remove this manager (the game's launchers and the IDE's
	 * Spectate, which puts its own back); the team code it loads may not.
	 */
	public void checkPermission(Permission perm) {
		if ("setSecurityManager".equals(perm.getName()) && isForeignCaller()) throw new SecurityException("Replacing the security manager is not allowed");
	}
}
