/*
 * Runs a real Server over a temporary folder on a free local port and talks to it in ServerUtil's
 * packets. One test syncs and decodes the files the server sends back. Another asks for the team
 * list and checks that nothing follows the counted entries. A third reads a packet cut short.
 * start() blocks until the server reports it has started.
 */
package com.ibm.jgfw.internal.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Spectate's sync (SubmitJob's sync-only request) with the submission server: a team stored before
 * the server started comes back, its games.xml plain and its classes scrambled.
 */
public class ServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void syncSendsTheTeamsStoredBeforeTheStart() throws Exception {
		File team = tmp.newFolder("players", "ann");
		byte[] xml = "<game-settings name=\"Ann\"/>".getBytes("UTF-8");
		byte[] code = { (byte) 0xCA, (byte) 0xFE, 0, 1 };
		Files.write(new File(team, "games.xml").toPath(), xml);
		new File(team, "bin").mkdir();
		Files.write(new File(team, "bin/MyRunner.class").toPath(), code);

		Server server = start();
		Map files = new HashMap();
		try {
			Socket s = new Socket("localhost", server.getPort());
			OutputStream out = s.getOutputStream();
			// Announces a version and READY, as a submitting client does, before the server
			// answers OK.
			ServerUtil.writePropertyPacket(out, ServerUtil.VERSION, "3.1");
			ServerUtil.writeStringPacket(out, ServerUtil.READY);
			InputStream in = s.getInputStream();
			assertEquals(ServerUtil.OK, ServerUtil.readStringPacket(in));
			// sync only: the end of the stream in place of a file count
			s.shutdownOutput();
			// The reply is a one-byte team count, then for each team its name, a one-byte file
			// count and each file as a name packet and a data packet, kept here as team/file.
			int num = in.read();
			for (int i = 0; i < num; i++) {
				String name = ServerUtil.readStringPacket(in);
				int count = in.read();
				for (int j = 0; j < count; j++)
					files.put(name + "/" + ServerUtil.readStringPacket(in), ServerUtil.readPacket(in));
			}
			s.close();
		} finally {
			server.stop();
		}
		assertArrayEquals(xml, (byte[]) files.get("ann/games.xml"));
		byte[] scrambled = (byte[]) files.get("ann/bin/MyRunner.class");
		// The class file comes back with a three-byte prefix, and each later byte b encodes the
		// stored byte as -(b+1); for a stored 1 the test expects -2.
		assertEquals("IBM", new String(scrambled, 0, 3, "UTF-8"));
		for (int i = 0; i < code.length; i++)
			assertEquals(code[i], (byte) -(scrambled[3 + i] + 1));
	}

	@Test(timeout = 30000)
	public void listCountsEveryTeamItSends() throws Exception {
		File team = tmp.newFolder("players", "bob");
		Files.write(new File(team, "games.xml").toPath(), "<game-settings name=\"Bob\"/>".getBytes("UTF-8"));
		Server server = start();
		List teams = new ArrayList();
		try {
			// a host that never submitted asks for the list
			Socket s = new Socket("localhost", server.getPort());
			s.setSoTimeout(10000);
			ServerUtil.writeStringPacket(s.getOutputStream(), ServerUtil.LIST);
			InputStream in = s.getInputStream();
			assertEquals(ServerUtil.OK, ServerUtil.readStringPacket(in));
			int num = in.read();
			for (int i = 0; i < num; i++) {
				teams.add(ServerUtil.readStringPacket(in));
				// Each team is sent as a name packet and a second string, which the test discards.
				ServerUtil.readStringPacket(in);
			}
			// End of stream right after the counted entries shows that the count matched the teams
			// sent.
			assertEquals(-1, in.read());
			s.close();
		} finally {
			server.stop();
		}
		assertTrue(teams.contains("bob"));
	}

	/**
	 * The read must throw EOFException rather than return a short packet.
	 */
	@Test(timeout = 30000, expected = EOFException.class)
	public void packetCutShortEndsTheRead() throws Exception {
		// a peer that goes after 2 of the 10 bytes its packet announces
		ServerUtil.readPacket(new ByteArrayInputStream(new byte[] { 10, 0, 0, 'V', 'e' }));
	}

	private Server start() throws Exception {
		Server server = new Server(tmp.getRoot().getPath());
		// Port 0 lets the system pick a free port, which is released just before the server binds
		// it.
		ServerSocket free = new ServerSocket(0);
		server.setPort(free.getLocalPort());
		free.close();
		server.start();
		while (!server.isStarted())
			Thread.sleep(50);
		return server;
	}
}
