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
		Runnable player = load("Listener", "try { new java.net.ServerSocket(0).close(); } catch (java.io.IOException e) { }");

		System.setSecurityManager(new GameSecurityManager());
		try {
			new ServerSocket(0).close();
			refused(player);
		}
		finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * A player's code may neither remove the security manager nor change a thread that is not a
	 * secure thread; the engine removes the manager.
	 */
	@Test
	public void playersLeaveTheManagerAndThreadsAlone() throws Exception {
		Runnable remover = load("Remover", "System.setSecurityManager(null);");
		Runnable renamer = load("Renamer", "Thread.currentThread().setName(\"player\");");

		System.setSecurityManager(new GameSecurityManager());
		try {
			refused(remover);
			refused(renamer);
		}
		finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * Compiles a Runnable whose run() has the given body and loads it as the game loads a player.
	 */
	private Runnable load(String name, String body) throws Exception {
		File dir = tmp.newFolder();
		File source = new File(dir, name + ".java");
		Files.write(source.toPath(), ("public class " + name + " implements Runnable { public void run() { " + body + " } }").getBytes("UTF-8"));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		return (Runnable) new SecureClassLoader(getClass().getClassLoader(), dir.getPath(), false).loadClass(name).newInstance();
	}

	private static void refused(Runnable player) {
		try {
			player.run();
			fail("a player was let through");
		}
		catch (SecurityException e) {
			// refused
		}
	}
}
