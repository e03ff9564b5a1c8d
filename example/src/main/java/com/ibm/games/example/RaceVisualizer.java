/*
 * Draws a race match on the display component given to init. paintMatchBackground lays down one
 * brown lane per player and a white finish line. paintState then draws the turn number and, per
 * runner, its name, its energy and a coloured disc whose x comes from getX. paintMessage lays a
 * dark box below the last lane. Every layout value comes from the display's current size and the
 * fixed LEFT, TOP and LANE constants.
 */
package com.ibm.games.example;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IMessage;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IProgress;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.IVisualizer;
import com.ibm.jgfw.ui.util.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Draws the race: one lane per runner, the finish line, and each runner as a disc with its name
 * and energy.
 */
public class RaceVisualizer implements IVisualizer {

	/**
	 * Colours repeat by lane index, so a seventh runner is red again.
	 */
	protected static final Color[] COLORS = { Color.red, Color.yellow, Color.cyan, Color.magenta, Color.orange, Color.white };
	protected static final int LEFT = 200;
	protected static final int TOP = 120;
	protected static final int LANE = 90;

	protected static final Font font = new Font("SansSerif", Font.BOLD, 16);

	protected Component display;

	public void init(Component display) {
		this.display = display;
	}

	/**
	 * Nothing to load: all is drawn.
	 */
	public void load(IProgress progress) {
		// Reports all 100 units of work at once.
		progress.worked(100);
	}

	public int getDelay() {
		return 100;
	}

	protected int getX(int position) {
		// Maps 0 to TRACK_LENGTH onto LEFT up to 60 px short of the right edge. At a width of
		// 1024, position 15 gives 200 + 764 * 15 / 30 = 582. Multiplying before dividing keeps
		// integer precision.
		int width = display.getSize().width - LEFT - 60;
		return LEFT + width * position / RaceState.TRACK_LENGTH;
	}

	public void paintMatchBackground(Graphics2D g2, IMatch currMatch) {
		Dimension d = display.getSize();
		g2.setColor(new Color(0, 80, 0));
		g2.fillRect(0, 0, d.width, d.height);
		int size = currMatch.getPlayers().length;
		for (int i = 0; i < size; i++) {
			g2.setColor(new Color(150, 90, 50));
			// Each lane extends 20 px past both ends of the track and is 10 px shorter than LANE,
			// which leaves a gap between lanes.
			g2.fillRect(LEFT - 20, TOP + i * LANE, getX(RaceState.TRACK_LENGTH) - LEFT + 40, LANE - 10);
		}
		g2.setColor(Color.white);
		// The 4 px finish line starts 10 px above the first lane and runs down over every lane.
		g2.fillRect(getX(RaceState.TRACK_LENGTH), TOP - 10, 4, size * LANE + 10);
	}

	public void paintState(Graphics2D g2, IState state) {
		RaceState race = (RaceState) state;
		IPlayer[] players = race.getPlayers();
		g2.setFont(font);
		UIUtil.drawOutlineString(g2, 20, 60, "Turn " + race.getTurn(), Color.black, Color.white, UIUtil.ALIGN_LEFT);
		int size = players.length;
		for (int i = 0; i < size; i++) {
			int y = TOP + i * LANE;
			UIUtil.drawOutlineString(g2, 10, y + 35, players[i].getName(), Color.black, Color.white, UIUtil.ALIGN_LEFT);
			UIUtil.drawOutlineString(g2, 10, y + 60, "Energy " + race.getEnergy()[i], Color.black, Color.lightGray, UIUtil.ALIGN_LEFT);
			g2.setColor(COLORS[i % COLORS.length]);
			// The 40 px disc is centred on the runner's x and sits 15 px into its lane.
			g2.fillOval(getX(race.getPositions()[i]) - 20, y + 15, 40, 40);
		}
	}

	/**
	 * Shows the message in a box under the lanes, with the players below it and their points when
	 * there are any.
	 */
	public void paintMessage(Graphics2D g2, IMessage message) {
		Dimension d = display.getSize();
		IPlayer[] players = message.getPlayers();
		int[] points = message.getPoints();
		// A message without players gets only its text line and an 80 px box.
		int size = players == null ? 0 : players.length;
		// The box goes 60 px below the last lane of the message's players, and it grows by 30 px
		// for each player line.
		int y = TOP + size * LANE + 60;
		g2.setColor(new Color(0, 0, 0, 180));
		g2.fillRect(d.width / 2 - 220, y - 40, 440, 80 + size * 30);
		g2.setFont(font);
		UIUtil.drawOutlineString(g2, d.width / 2, y, message.getMessage(), Color.black, Color.yellow, UIUtil.ALIGN_CENTER);
		for (int i = 0; i < size; i++) {
			String s = players[i].getName() + " (" + players[i].getOrganization() + ")";
			// Points are optional and pair with players by index.
			if (points != null)
				s += "  " + points[i];
			UIUtil.drawOutlineString(g2, d.width / 2, y + 40 + i * 30, s, Color.black, Color.white, UIUtil.ALIGN_CENTER);
		}
	}
}
