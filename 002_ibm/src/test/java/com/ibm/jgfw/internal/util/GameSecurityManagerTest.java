package com.ibm.jgfw.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With the game's security manager on, the engine's own code may listen (its live scoreboard
 * server) and a player's code, loaded from the player's folder, may not.
 */
public class GameSecurityManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onlyTheEngineListens() throws Exception {
		File dir = tmp.newFolder();
		File source = new File(dir, "Listener.java");
		Files.write(source.toPath(), ("public class Listener implements Runnable { public void run() {"
			+ " try { new java.net.ServerSocket(0).close(); } catch (java.io.IOException e) { } } }").getBytes("UTF-8"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		Runnable player = (Runnable) new SecureClassLoader(getClass().getClassLoader(), dir.getPath(), false)
			.loadClass("Listener").newInstance();

		System.setSecurityManager(new GameSecurityManager());
		try {
			new ServerSocket(0).close();
			try {
				player.run();
				fail("a player listened");
			}
			catch (SecurityException e) {
				// refused
			}
		}
		finally {
			System.setSecurityManager(null);
		}
	}
}
