/*
 * Exercises XMLMemento through its two users. PlayerProperties reads and writes games.xml, from a
 * stream or from a player folder. Playlist keeps an ordered list of ids in a file. Each test saves
 * XML or writes it by hand, then reads it back into a fresh object.
 */
package com.ibm.jgfw.internal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.games.internal.util.Playlist;
import com.ibm.jgfw.util.PlayerProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The memento as the player properties (games.xml) and the playlist read and write it.
 */
public class XMLMementoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playerPropertiesRoundTrip() throws Exception {
		PlayerProperties props = new PlayerProperties();
		props.setGameId("game");
		// The ampersand, quotes and angle brackets check that the name is escaped in the attribute
		// and restored on load.
		props.setName("Ann & \"Bo\" <team>");
		props.setOrganization("Org");
		props.setHostname("localhost");
		props.setPort(1234);
		props.setRequiresAuthentication(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		props.save(out);
		assertFalse(props.isDirty());

		PlayerProperties read = new PlayerProperties();
		read.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("game", read.getGameId());
		assertEquals("Ann & \"Bo\" <team>", read.getName());
		assertEquals("Org", read.getOrganization());
		assertEquals("localhost", read.getHostname());
		assertEquals(1234, read.getPort());
		assertTrue(read.requiresAuthentication());
		// Values never set come back as defaults: a null email and no sample flag.
		assertNull(read.getEmail());
		assertFalse(read.isSample());
	}

	@Test
	public void playerPropertiesFromAFolderReadTheSampleFlagAndKeepValuesTheyLack() throws Exception {
		File dir = tmp.newFolder();
		// The port attribute is not an integer, so getInteger yields null and the port set before
		// load, 7, survives.
		write(new File(dir, PlayerProperties.GAMES_FILE), "<game-settings name=\"S\" port=\"x\" sample=\"true\"/>");
		PlayerProperties props = new PlayerProperties();
		props.setPort(7);
		props.load(dir);
		assertEquals("S", props.getName());
		assertEquals(7, props.getPort());
		assertTrue(props.isSample());
		// Loading from a folder gives the properties an id that ends with the games file's name.
		assertTrue(props.getId().endsWith(PlayerProperties.GAMES_FILE));

		// not XML: the memento is null and nothing is read
		props.load(new ByteArrayInputStream("not xml".getBytes()));
		assertEquals("S", props.getName());
	}

	@Test
	public void savingKeepsTheSampleAndServerLockedFlags() throws Exception {
		PlayerProperties props = new PlayerProperties();
		props.load(new ByteArrayInputStream("<game-settings name=\"S\" sample=\"true\" serverLocked=\"true\"/>".getBytes()));
		props.setName("T");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		props.save(out);
		PlayerProperties read = new PlayerProperties();
		read.load(new ByteArrayInputStream(out.toByteArray()));
		// Flags that were only read, never set, must still be written by save.
		assertTrue(read.isSample());
		assertTrue(read.isServerLocked());
	}

	@Test
	public void playerPropertiesWithoutAnIdAreFoundInAList() {
		PlayerProperties props = new PlayerProperties();
		// indexOf uses equals, so index 0 shows that properties with no id still equal themselves.
		assertEquals(0, Arrays.asList(new Object[] { props }).indexOf(props));
	}

	@Test
	public void playlistRoundTripKeepsTheOrder() throws Exception {
		String[] ids = { "class:/a.B", "file://tmp/p", "class:/a.C" };
		Playlist playlist = new Playlist();
		playlist.setIds(ids);
		File file = tmp.newFile("list.xml");
		playlist.save(new FileOutputStream(file), null);

		Playlist read = new Playlist();
		read.load(file);
		assertArrayEquals(ids, read.getIds());

		// An empty playlist loaded into the same object leaves no ids, so load replaces the
		// earlier list rather than adding to it.
		write(file, "<playlist/>");
		read.load(file);
		assertEquals(0, read.getIds().length);
	}

	private static void write(File file, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}
}
