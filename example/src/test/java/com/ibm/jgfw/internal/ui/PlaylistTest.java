/*
 * Runs the launcher with -playlist and polls trace.txt in the temporary folder until a "Status
 * (3): Tournament" line lists the players. The first test compiles a Runner subclass into a player
 * folder, gives it a games.xml, names it by file path next to a sample, and calls Launcher.main in
 * this JVM. The second test starts a child JVM whose working directory is the temporary folder and
 * names the playlist by a relative path.
 */
package com.ibm.jgfw.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jgfw.Launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -playlist with the example game: a sample named by class and a player's folder named by path.
 */
public class PlaylistTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void playlistPlaysOneTournament() throws Exception {
		// Creates the nested folders players/dora.
		File player = tmp.newFolder("players", "dora");
		write(new File(player, "MyRunner.java"), "public class MyRunner extends com.ibm.games.example.Runner {"
			+ " public int step(int p, int e, int[] all) { return 2; } }");
		// The compiler returns 0 on success; target/classes on the classpath lets Runner resolve,
		// and the class file lands next to its source.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes",
			new File(player, "MyRunner.java").getPath()));
		// The name and organization here appear in the trace as Dora/Team D.
		write(new File(player, "games.xml"), "<game-settings name=\"Dora\" organization=\"Team D\"/>");
		File list = new File(tmp.getRoot(), "list.xml");
		write(list, "<playlist><player id=\"class:/com.ibm.games.example.sample.Walker\"/>"
			+ "<player id=\"file:/" + player.getAbsolutePath() + "\"/></playlist>");

		// The game folder is set as a system property before main runs.
		System.setProperty("game", new File("target/classes").getAbsolutePath() + "/");
		Launcher.main(new String[] { "-playlist", list.getPath() });

		File trace = new File(tmp.getRoot(), "trace.txt");
		String s = "";
		while (s.indexOf("Status (3): Tournament") < 0) {
			Thread.sleep(200);
			s = new String(Files.readAllBytes(trace.toPath()));
		}
		// Only the text from the status line onward is checked, so player names earlier in the
		// trace do not count.
		String players = s.substring(s.indexOf("Status (3): Tournament"));
		assertTrue(players, players.contains("Player [Walker/Samples]"));
		assertTrue(players, players.contains("Player [Dora/Team D]"));
	}

	@Test(timeout = 120000)
	public void aPlaylistNamedInTheWorkingDirectoryPlays() throws Exception {
		write(new File(tmp.getRoot(), "list.xml"), "<playlist><player id=\"class:/com.ibm.games.example.sample.Walker\"/>"
			+ "<player id=\"class:/com.ibm.games.example.sample.Pacer\"/></playlist>");
		// Running in the temporary folder makes "list.xml" resolve there; stderr is merged into
		// stdout and both are discarded.
		Process engine = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "-Ddisable.security=true",
			"-Dgame=" + new File("target/classes").getAbsolutePath() + "/",
			Launcher.class.getName(), "-playlist", "list.xml").directory(tmp.getRoot())
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			File trace = new File(tmp.getRoot(), "trace.txt");
			String s = "";
			// Polling also stops if the engine exits, so the assertion reports the trace read so
			// far instead of waiting for the timeout.
			while (engine.isAlive() && s.indexOf("Status (3): Tournament") < 0) {
				Thread.sleep(200);
				if (trace.exists())
					s = new String(Files.readAllBytes(trace.toPath()));
			}
			assertTrue(s, s.contains("Player [Walker/Samples]"));
		}
		finally {
			engine.destroyForcibly();
		}
	}

	private static void write(File file, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}
}
