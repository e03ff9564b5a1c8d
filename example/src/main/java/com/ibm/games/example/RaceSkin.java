package com.ibm.games.example;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.util.PlayerProperties;
import com.ibm.jgfw.util.SecureClassLoader;
import com.ibm.jgfw.util.Trace;

import java.io.File;
import java.io.ObjectInputStream;

/**
 * Creates the race's players and first state. A player's folder holds its games.xml and its
 * compiled MyRunner class (in the folder, in bin/ or in the output folder its .classpath names).
 * A sample is a Runner class of this game with its games.xml beside it as ClassName.xml.
 */
public class RaceSkin extends Skin {

	public static final String PLAYER_CLASS = "MyRunner";

	public IState getInitialState(IMatch match) {
		return new RaceState(match.getPlayers());
	}

	/**
	 * Returns null for a folder without games.xml or a runner class.
	 */
	public IPlayer getPlayerByDir(String dir) {
		try {
			PlayerProperties props = new PlayerProperties();
			props.load(new File(dir));
			if (props.getId() == null)
				return null;
			ClassLoader loader = new SecureClassLoader(getClass().getClassLoader(), dir);
			Runner runner = (Runner) loader.loadClass(PLAYER_CLASS).newInstance();
			return new RacePlayer(props.getName(), props.getOrganization(), !props.isSample(), runner);
		} catch (Exception e) {
			Trace.trace((byte) 3, "No player in " + dir, e);
			return null;
		}
	}

	public IPlayer getPlayerByClass(String classname) {
		try {
			ClassLoader loader = getClass().getClassLoader();
			Runner runner = (Runner) loader.loadClass(classname).newInstance();
			PlayerProperties props = new PlayerProperties();
			props.load(loader.getResourceAsStream(classname.replace('.', '/') + ".xml"));
			return new RacePlayer(props.getName(), props.getOrganization(), !props.isSample(), runner);
		} catch (Exception e) {
			Trace.trace((byte) 3, "No player class " + classname, e);
			return null;
		}
	}

	public ITournament readTournament(ObjectInputStream os) throws Exception {
		return (ITournament) os.readObject();
	}

	public ITournamentState readTournamentState(ObjectInputStream os) throws Exception {
		return (ITournamentState) os.readObject();
	}
}
