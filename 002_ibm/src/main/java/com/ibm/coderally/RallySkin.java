package com.ibm.coderally;

import com.ibm.coderally.objects.Car;
import com.ibm.coderally.objects.IRallyObject;
import com.ibm.coderally.objects.SpareTire;
import com.ibm.coderally.sample.CheckpointDriver;
import com.ibm.coderally.sample.CrazyDriver;
import com.ibm.coderally.sample.FastDriver;
import com.ibm.coderally.sample.Figure8Driver;
import com.ibm.coderally.sample.FuelHogDriver;
import com.ibm.coderally.sample.HitWallDriver;
import com.ibm.coderally.sample.LeftReverseDriver;
import com.ibm.coderally.sample.ReverseDriver;
import com.ibm.coderally.sample.RightDriver;
import com.ibm.coderally.sample.SpareTireDriver;
import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IMessage;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.ui.util.Images;
import com.ibm.jgfw.ui.util.UIUtil;
import com.ibm.jgfw.util.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The look of the racing game. A tournament is saved with its skin, so everything the skin holds
 * is static.
 */
public class RallySkin implements ISkin, Serializable
{
	private static final long serialVersionUID = 2003L;

	private static final int WIDTH = 1024;
	private static final int HEIGHT = 768;

	/** RallyState places at most 22 cars. */
	private static final int PLAYERS_PER_MATCH = 22;
	private static final int PLAYERS_PER_PAGE = 15;
	private static final int DELAY = 50;

	private static final int MESSAGE_WIDTH = 500;
	private static final int LINE = 24;

	private static final Font messageFont = Settings.getFont("messageFont");
	private static final Font scoreboardFont = Settings.getFont("scoreboardFont");

	/** Indexes of the skin's own images, after those the game objects draw. */
	private static final int IMAGE_ARENA = 58;
	private static final int IMAGE_SPLASH = 59;
	private static final int IMAGE_SCOREBOARD = 60;
	private static final int IMAGE_ICON = 61;

	private static final String ROOT = "/images/";

	/**
	 * Image paths by the index the objects draw them with; empty slots are unused. Loaded once,
	 * when the class is first used, since the icon and splash are needed before init().
	 */
	private static final String[] IMAGES = new String[IMAGE_ICON + 1];
	static
	{
		// 0-5: car bodies by ICarLogic colour, 53x73
		setImages(0, "car", 6);
		IMAGES[19] = ROOT + "headlights.gif";
		IMAGES[20] = ROOT + "hit.gif";
		IMAGES[21] = ROOT + "protect.gif";
		setImages(22, "protectMarker", 2);
		setImages(26, "fuelDepot", 2);
		setImages(28, "spareTire", 2);
		setImages(30, "oil", 4);
		setImages(34, "smoke", 5);
		setImages(39, "checkpoint", 4);
		setImages(54, "tireDepot", 4);
		IMAGES[IMAGE_ARENA] = ROOT + "arena.gif";
		IMAGES[IMAGE_SPLASH] = ROOT + "splash.gif";
		IMAGES[IMAGE_SCOREBOARD] = ROOT + "scoreboard.gif";
		IMAGES[IMAGE_ICON] = ROOT + "icon.gif";
		Images.loadImages(IMAGES);
	}

	private static void setImages(int first, String name, int count)
	{
		for (int i = 0; i < count; i++)
		{
			IMAGES[first + i] = ROOT + name + i + ".gif";
		}
	}

	public static Image getImage(int index)
	{
		return Images.getImage(index);
	}

	public String getName()
	{
		return "CodeRally";
	}

	/**
	 * A test: the player's own car, loaded from the folder in the system property code.location,
	 * then the sample drivers. A test tournament: the own car, then the teams that the plug-in's
	 * Submit stored under directory/submitted/TEAM/, whose class files the server scrambled. A
	 * tournament or spectator: every team that the server stored under directory/tournament/TEAM/.
	 * A team whose RallyCar does not load is left out.
	 */
	public IPlayer[] getPlayers(byte tournamentType, String directory)
	{
		List players = new ArrayList();
		if (tournamentType == TOURNAMENT_TYPE_TEST || tournamentType == TOURNAMENT_TYPE_TEST_TOURNAMENT)
		{
			players.add(new RallyPlayer(new PlayerCarLogic(System.getProperty("code.location"), false)));
		}
		if (tournamentType == TOURNAMENT_TYPE_TEST)
		{
			players.addAll(Arrays.asList(new IPlayer[]
			{
				new RallyPlayer(new FastDriver()),
				new RallyPlayer(new ReverseDriver()),
				new RallyPlayer(new RightDriver()),
				new RallyPlayer(new LeftReverseDriver()),
				new RallyPlayer(new CrazyDriver()),
				new RallyPlayer(new Figure8Driver()),
				new RallyPlayer(new HitWallDriver()),
				new RallyPlayer(new FuelHogDriver()),
				new RallyPlayer(new CheckpointDriver()),
				new RallyPlayer(new SpareTireDriver())
			}));
		}
		else if (tournamentType == TOURNAMENT_TYPE_TEST_TOURNAMENT)
		{
			addTeams(players, new File(directory, "submitted"), true);
		}
		else
		{
			addTeams(players, new File(directory, "tournament"), false);
		}
		return (IPlayer[]) players.toArray(new IPlayer[players.size()]);
	}

	private static void addTeams(List players, File folder, boolean secure)
	{
		File[] teams = folder.listFiles();
		for (int i = 0; teams != null && i < teams.length; i++)
		{
			if (teams[i].isDirectory())
			{
				PlayerCarLogic logic = new PlayerCarLogic(teams[i].getPath(), secure);
				if (logic.car != null)
				{
					players.add(new RallyPlayer(logic));
				}
			}
		}
	}

	public int getPlayersPerMatch()
	{
		return PLAYERS_PER_MATCH;
	}

	public IState getInitialState(IMatch match)
	{
		IPlayer[] players = match.getTournament().getPlayers(match.getPlayers());
		RallyPlayer[] rallyPlayers = new RallyPlayer[players.length];
		System.arraycopy(players, 0, rallyPlayers, 0, players.length);
		return new RallyState(rallyPlayers);
	}

	/**
	 * The cars sit in the state in the order of the match's players.
	 */
	public int[] getStatePoints(IMatch match, IState state)
	{
		return ((RallyState) state).getPoints();
	}

	public int getDelay()
	{
		return DELAY;
	}

	public void init(Component component)
	{
		RallyPlayer.setComponent(component);
	}

	public Image getIconImage()
	{
		return getImage(IMAGE_ICON);
	}

	public void paintSplash(Graphics g)
	{
		g.drawImage(getImage(IMAGE_SPLASH), 0, 0, null);
	}

	public void paintMatchBackground(Graphics g, IMatch match)
	{
		g.drawImage(getImage(IMAGE_ARENA), 0, 0, null);
	}

	/**
	 * Paints in layers from the ground up: checkpoints, depots and oil; headlights; car bodies;
	 * smoke, which blows the state's way; spare tires in flight; names. Each object is drawn around
	 * its position, and a car's lights and body are turned to its heading.
	 */
	public void paintState(Graphics g, IState state)
	{
		Graphics2D g2 = (Graphics2D) g;
		RallyState rally = (RallyState) state;
		AffineTransform transform = g2.getTransform();
		for (int layer = 0; layer < 6; layer++)
		{
			for (int i = 0; i < rally.objects.length; i++)
			{
				IRallyObject obj = rally.objects[i];
				if (obj == null)
				{
					continue;
				}
				g2.translate(obj.getX(), obj.getY());
				if (obj instanceof Car)
				{
					Car car = (Car) obj;
					if (layer == 1 || layer == 2)
					{
						g2.rotate(Math.toRadians(car.getHeading()));
						car.paint((byte) (layer - 1), g2);
					}
					else if (layer == 3)
					{
						g2.rotate(Math.toRadians(rally.smokeHeading));
						car.paintSmoke(g2);
					}
					else if (layer == 5)
					{
						car.paintName(g2);
					}
				}
				else if (layer == ((obj instanceof SpareTire) ? 4 : 0))
				{
					obj.paint(g2);
				}
				g2.setTransform(transform);
			}
		}
	}

	/**
	 * A box in the middle of the window with the message and a line per player, with the points
	 * when there are any.
	 */
	public void paintMessage(Graphics g, IMessage message)
	{
		IPlayer[] players = message.getPlayers();
		int[] points = message.getPoints();
		int size = (players == null) ? 0 : players.length;
		int height = (size + 2) * LINE;
		int x = (WIDTH - MESSAGE_WIDTH) / 2;
		int y = Math.max(0, (HEIGHT - height) / 2);
		UIUtil.drawTransparentRectangle(g, x, y, MESSAGE_WIDTH, height, Color.black, Color.white, 0xa8);
		g.setFont(messageFont);
		UIUtil.drawOutlineString(g, WIDTH / 2, y + LINE, message.getMessage(), Color.black, Color.white, UIUtil.ALIGN_CENTER);
		for (int i = 0; i < size; i++)
		{
			int yy = y + (i + 2) * LINE;
			UIUtil.drawOutlineString(g, x + 20, yy, players[i].getName(), Color.black, Color.white, UIUtil.ALIGN_LEFT);
			if (points != null)
			{
				UIUtil.drawOutlineString(g, x + MESSAGE_WIDTH - 20, yy, "" + points[i], Color.black, Color.white, UIUtil.ALIGN_RIGHT);
			}
		}
	}

	public int getPlayersPerScoreboardPage()
	{
		return PLAYERS_PER_PAGE;
	}

	public void paintScoreboardBackground(Graphics g)
	{
		g.drawImage(getImage(IMAGE_SCOREBOARD), 0, 0, null);
	}

	/**
	 * The title, the round and match, then one page of the standings: place, name, team and
	 * points. The state is null until the scoreboard file has been read.
	 */
	public void paintScoreboard(Graphics g, ITournamentState state, int page)
	{
		if (state == null)
		{
			return;
		}
		g.setFont(scoreboardFont);
		UIUtil.drawOutlineString(g, WIDTH / 2, 60, state.getTournamentTitle(), Color.black, Color.white, UIUtil.ALIGN_CENTER);
		UIUtil.drawOutlineString(g, WIDTH / 2, 100, "Round " + state.getRound() + " of " + state.getTotalRounds()
			+ ", match " + state.getMatch() + " of " + state.getTotalMatches(), Color.black, Color.white, UIUtil.ALIGN_CENTER);
		IPlayer[] players = state.getPlayers();
		int[] points = state.getPoints();
		int[] standings = state.getStandings();
		int first = page * PLAYERS_PER_PAGE;
		for (int i = first; i < standings.length && i < first + PLAYERS_PER_PAGE; i++)
		{
			int y = 160 + (i - first) * 36;
			IPlayer player = players[standings[i]];
			UIUtil.drawOutlineString(g, 110, y, (i + 1) + ".", Color.black, Color.white, UIUtil.ALIGN_RIGHT);
			UIUtil.drawOutlineString(g, 140, y, player.getName(), Color.black, Color.white, UIUtil.ALIGN_LEFT);
			if (player.getTeamName() != null)
			{
				UIUtil.drawOutlineString(g, 560, y, player.getTeamName(), Color.black, Color.white, UIUtil.ALIGN_LEFT);
			}
			UIUtil.drawOutlineString(g, 920, y, "" + points[standings[i]], Color.black, Color.white, UIUtil.ALIGN_RIGHT);
		}
	}
}
