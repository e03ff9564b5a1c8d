package com.ibm.games.internal.util;

import static org.junit.Assert.assertEquals;

import com.ibm.games.example.RacePlayer;
import com.ibm.games.example.RaceSkin;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.Launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The files of a new game project outside the IDE: the example game's template compiles on the JRE
 * alone (the classpath ProjectUtil gives a project), and with the games.xml the wizard writes the
 * project folder is a player that the playlist of Run names and the game loads.
 */
public class GameProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void newProjectIsAPlayerOfItsPlaylist() throws Exception {
		// the project as the wizard makes it: template/ copied, src compiled to bin, games.xml
		File project = tmp.newFolder("Ann");
		Path template = new File("target/classes/template").toPath();
		List sources = new ArrayList();
		try (Stream<Path> files = Files.walk(template)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = project.toPath().resolve(template.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					sources.add(to.toString());
				}
			}
		}
		File bin = new File(project, "bin");
		bin.mkdir();
		List args = new ArrayList();
		args.add("-classpath");
		args.add(bin.getPath());
		args.add("-d");
		args.add(bin.getPath());
		args.addAll(sources);
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));

		ProjectProperties props = new ProjectProperties();
		props.setGameId("com.ibm.games.example");
		props.setName("Ann");
		props.setOrganization("Team A");
		props.save(new FileOutputStream(new File(project, "games.xml")));

		// Run: the editor's playlist names the project's folder and a sample, the engine reads it back
		Playlist pl = new Playlist();
		pl.setIds(new String[] { "file:/" + project.getAbsolutePath(), "class:/com.ibm.games.example.sample.Walker" });
		File list = tmp.newFile("Ann.xml");
		pl.save(new FileOutputStream(list), null);
		Playlist read = new Playlist();
		read.load(list);

		IPlayer[] players = Launcher.loadPlayersFromPlaylist(new RaceSkin(), read);
		assertEquals("Ann", players[0].getName());
		assertEquals("Team A", players[0].getOrganization());
		assertEquals(2, ((RacePlayer) players[0]).getRunner().step(0, 10, new int[] { 0, 0 }));
		assertEquals("Walker", players[1].getName());
	}
}
