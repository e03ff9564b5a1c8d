/*
 * Draws the tournament standings one page at a time from the state that PagingScoreboard holds.
 * init must be called before paint, because paint sizes everything from the display component. The
 * standings array gives player indices in rank order, and each row looks up that player's name,
 * organization and points.
 */
package com.ibm.games.example;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.PagingScoreboard;
import com.ibm.jgfw.ui.util.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Standings of the tournament, eight players a page.
 */
public class RaceScoreboard extends PagingScoreboard {

	protected static final Font titleFont = new Font("SansSerif", Font.BOLD, 32);
	protected static final Font font = new Font("SansSerif", Font.PLAIN, 22);

	protected Component display;

	public void init(Component display) {
		this.display = display;
	}

	public int getPlayersPerPage() {
		return 8;
	}

	public void paint(Graphics2D g, int page) {
		Dimension d = display.getSize();
		g.setColor(new Color(0, 0, 60));
		g.fillRect(0, 0, d.width, d.height);
		// Without a state, only the background is drawn.
		ITournamentState state = getTournamentState();
		if (state == null)
			return;
		g.setFont(titleFont);
		String title = state.getTournamentTitle() + " - round " + state.getRound() + "/" + state.getTotalRounds();
		UIUtil.drawOutlineString(g, d.width / 2, 80, title, Color.black, Color.yellow, UIUtil.ALIGN_CENTER);
		g.setFont(font);
		IPlayer[] players = state.getPlayers();
		int[] standings = state.getStandings();
		int[] points = state.getPoints();
		int perPage = getPlayersPerPage();
		// Shows ranks page*8 through page*8+7 and stops at the last standing; with 11 players,
		// page 1 shows ranks 9 to 11.
		for (int i = page * perPage; i < standings.length && i < (page + 1) * perPage; i++) {
			// Rows are 50 px apart from y 160, so the eighth row of a page sits at y 510.
			int y = 160 + (i - page * perPage) * 50;
			IPlayer player = players[standings[i]];
			UIUtil.drawOutlineString(g, 150, y, (i + 1) + ".", Color.black, Color.white, UIUtil.ALIGN_RIGHT);
			UIUtil.drawOutlineString(g, 180, y, player.getName(), Color.black, Color.white, UIUtil.ALIGN_LEFT);
			UIUtil.drawOutlineString(g, 480, y, player.getOrganization(), Color.black, Color.lightGray, UIUtil.ALIGN_LEFT);
			// Points are indexed by the player index, not by rank, which is why they go through
			// standings[i].
			UIUtil.drawOutlineString(g, d.width - 150, y, String.valueOf(points[standings[i]]), Color.black, Color.white, UIUtil.ALIGN_RIGHT);
		}
	}
}
