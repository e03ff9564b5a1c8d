/*
 * Plays a whole tournament on a daemon thread, showing each match of each round in turn and then
 * that round's results. A match is either run live while the engine follows its new states, or its
 * states are played back. A StateServer started for the game's id receives the tournament state
 * before and after each match, plus periodic match states as the engine advances. Server failures
 * are only traced, and playback carries on.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.internal.server.StateServer;
import com.ibm.jgfw.internal.ui.MainWindow;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PlaybackThread extends SecureThread {

	protected String directory;
	protected ITournament tournament;
	protected PlaybackEngine playbackEngine;
	protected boolean runStep;
	protected MainWindow window;
	protected StateServer server;

	public PlaybackThread(String directory, ITournament tournament, PlaybackEngine playbackEngine, boolean runStep, MainWindow window) {
		super("Playback thread");
		this.directory = directory;
		this.tournament = tournament;
		this.playbackEngine = playbackEngine;
		this.runStep = runStep;
		this.window = window;
		setDaemon(true);
		playbackEngine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				engineUpdate();
			}
		});
	}

	public void run() {

		server = new StateServer(tournament.getGame().getId());
		try {
			server.start();
		} catch (Exception e) {
			Trace.trace((byte) 4, "Cound not start server", e);
		}

		Match match;
		IRound[] r = tournament.getRounds();
		IMatch[] m;

		int roundCount = r.length;
		for (int roundNum=0; roundNum<roundCount; roundNum++) {
			m = r[roundNum].getMatches();
			int matchCount = m.length;
			for (int matchNum=0; matchNum<matchCount; matchNum++) {
				match = (Match)m[matchNum];
				update(match, true);
				Trace.trace((byte) 1, new StringBuffer("Playback of match ").append(match).toString());
				playbackEngine.setMatch(match);
				window.showPlayback();
				// Without runStep the match runs here on this thread while matchWatch follows each
				// new state; with runStep its states are played back, and this call blocks until
				// playback ends.
				if (!runStep) {
					playbackEngine.matchWatch(match);
					//----------------------------------------------------
					// Call match.run
					//----------------------------------------------------
					match.run();
				}
				else
					playbackEngine.playAndWait();
				update(match, false);
			}

			// Results come from the round's last match, so each round needs at least one match;
			// the final round is flagged as last.
			displayScoreboard(tournament.getTournamentState(m[matchCount-1], false), (roundNum == roundCount-1));
		}
	
		try {
			server.stop();
		} catch (Exception e) {
			Trace.trace((byte) 3, "Cound not stop server", e);
		}
	}

	protected void update(IMatch match, boolean during) {
		try {
			ITournamentState state = tournament.getTournamentState(match, during);
			server.sendTournamentState(state);
		} catch (Exception e) {
			Trace.trace((byte) 4, "Could not update scoreboard", e);
		}
	}
	
	protected void displayScoreboard(ITournamentState state, boolean last) {
		window.displayResultsOnce(state, last);
		try { Thread.sleep(1000); } catch (Exception e) { }
	}
	
	protected void engineUpdate() {
		// Sending happens on its own daemon thread so the engine is not held up; only frames 90,
		// 190, 290 and so on are sent, with frame-1 passed because getFrame counts from 1.
		Thread t = new SecureThread("Match Update") {
			public void run() {
				try {
					int frame = playbackEngine.getFrame();
					if (frame%100 == 90) {
						server.sendMatchState(playbackEngine.getMatch().getMatchState(frame-1));
					}
				} catch (Exception e) {
					Trace.trace((byte) 4, "Could not send match update", e);
				}
			}
		};
		t.setDaemon(true);
		t.setPriority(9); // Higher priority
		t.start();
	}
}
