package com.ibm.jgfw.internal.util;

import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IResult;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.util.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the results of a finished tournament.
 */
public class ResultsUtil {

	/**
	 * Saves the tournament's results to basePath with ".xml" added: a results element named after
	 * the tournament, holding one player element per result with the player's name, organization,
	 * rank and points, in the order of ITournament.getResults.
	 */
	public static void saveResults(String basePath, ITournament tournament) throws IOException {
		Trace.trace((byte) 1, "Saving results to: " + basePath + ".xml");
		XMLMemento memento = XMLMemento.createWriteRoot("results");
		memento.putString("name", tournament.getName());
		IResult[] results = tournament.getResults();
		int size = results.length;
		for (int i = 0; i < size; i++) {
			IPlayer player = results[i].getPlayer();
			IMemento child = memento.createChild("player");
			child.putString("name", player.getName());
			child.putString("organization", player.getOrganization());
			child.putInteger("rank", results[i].getRank());
			child.putInteger("points", results[i].getPoints());
		}
		OutputStream out = new FileOutputStream(basePath + ".xml");
		try {
			memento.save(out);
		} finally {
			out.close();
		}
	}
}
