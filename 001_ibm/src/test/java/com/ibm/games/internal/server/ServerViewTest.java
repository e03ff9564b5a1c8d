/*
 * Checks that ServerView's chart data keeps every connection that the listener reports on another
 * thread while getData prunes old events. The view starts with 20000 hour-old events, and 20000
 * current ones arrive during the first getData.
 */
package com.ibm.games.internal.server;

import static org.junit.Assert.assertEquals;

import com.ibm.games.internal.LaunchPlugin;
import com.ibm.jgfw.internal.server.IServerListener.ConnectionEvent;
import com.ibm.jgfw.internal.server.Server;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Submission server view's chart data: connections that the server reports on its thread
 * while the chart prunes old ones are all kept.
 */
public class ServerViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void connectionsReportedWhileOldOnesArePrunedAreKept() throws Exception {
		final Server submissions = new Server(tmp.getRoot().getPath());
		// The initializer hands the test's server to LaunchPlugin's server field before the view
		// is built; the instance itself is not kept.
		new LaunchPlugin() {
			{
				server = submissions;
			}
		};
		final ServerView view = new ServerView();
		final int size = 20000;
		for (int i = 0; i < size; i++) {
			ConnectionEvent old = new ConnectionEvent();
			old.time = new Date(System.currentTimeMillis() - 3600 * 1000);
			view.events.add(old);
		}
		Thread connections = new Thread() {
			public void run() {
				for (int i = 0; i < size; i++) {
					ConnectionEvent ce = new ConnectionEvent();
					ce.time = new Date();
					view.listener.connectionCompleted(ce);
				}
			}
		};
		connections.start();
		view.getData();
		connections.join();
		int[] data = view.getData();
		// Every old event is pruned and all 20000 new ones are kept, each counted once in the
		// chart.
		assertEquals(size, view.events.size());
		int hits = 0;
		for (int i = 0; i < data.length; i++)
			hits += data[i];
		assertEquals(size, hits);
	}
}
