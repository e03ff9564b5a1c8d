package com.ibm.games.internal;

import com.ibm.jgfw.internal.util.IMemento;
import com.ibm.jgfw.internal.util.XMLMemento;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Information on a saved tournament.
 * Does not contain the information inside of the tournament.
 */
public class TournamentRef {
	/** Name of the tournament */
	protected String name;
	/** Path to the folder where the tournament is saved */
	protected IPath absoluteFolder;
	/** Id of the game of the tournament */
	protected String gameId;
	
	/**
	 * Saves a list of tournament ref object to the plugin storage.
	 * Note that this will clear the old tournament info. Therefore,
	 * the refs list should contain the previous info plus the new/updated info.
	 */
	public static void save(List refs) {
		FileOutputStream o = null;
		try {
			// The list file lives under the plugin state location in a "tournaments" folder, the
			// same path that load reads.
			IPath path = LaunchPlugin.getInstance().getStateLocation().append("tournaments").append("list.xml");
			
			o = new FileOutputStream(path.toFile());
			XMLMemento memento = XMLMemento.createWriteRoot("tournaments");
			Iterator i = refs.iterator();
			while (i.hasNext()) {
				TournamentRef ref = (TournamentRef) i.next();
	        	IMemento child = memento.createChild("tournament");
	        	// Only name and gameId are written. absoluteFolder is not stored, and load
	        	// rebuilds it from the name.
	        	child.putString("name", ref.name);
	        	child.putString("gameId", ref.gameId);
			}
			memento.save(o);
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				o.close();
			} catch (Exception e2) {
				// ignore
			}
		}
	}
	
	/**
	 * Returns an empty list when the file is absent or cannot be parsed. If reading fails partway,
	 * the refs read so far are kept.
	 */
	protected static List load() {
		com.ibm.jgfw.util.Trace.trace((byte) 2, "Loading tournaments");

		IPath path;
		FileInputStream in = null;
		List list = new ArrayList();

		try {
			path = LaunchPlugin.getInstance().getStateLocation().append("tournaments").append("list.xml");
			
			if (!path.toFile().exists()) {
				com.ibm.jgfw.util.Trace.trace((byte) 1, "No existing tournament info");
				return list;
			}

			in = new FileInputStream(path.toFile());
	
			IMemento memento = XMLMemento.loadMemento(in);
			if (memento == null)
				return list;
			
			IMemento[] children = memento.getChildren("tournament");
			int size = children.length;
	        for (int i = 0; i < size; i++) {
	        	TournamentRef ref = new TournamentRef();
	        	ref.name = children[i].getString("name");
	        	ref.gameId = children[i].getString("gameId");
	        	// The folder is rebuilt as <state>/tournaments/<name>, matching where
	        	// runTournament saves each tournament.
	        	ref.absoluteFolder = LaunchPlugin.getInstance().getStateLocation().append("tournaments").append(ref.name);
	        	list.add(ref);
	        }
		} catch (Exception e) {
			com.ibm.jgfw.util.Trace.trace((byte) 3, "Could not load tournaments: " + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (Exception e2) {
				// ignore
			}
		}
		
		return list;
	}

}
