package com.ibm.games.internal;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wraps one scoreboard declaration from the extension registry.
 */
public class ScoreboardType {
	private IConfigurationElement element;

	public ScoreboardType(IConfigurationElement element) {
		super();
		
		this.element = element;
	}

	/**
	 * Id of the game this scoreboard shows.
	 */
	public String getGameId() {
		return element.getAttribute("gameId");
	}

	public String toString() {
		return "ScoreboardType[" + element.getAttribute("id") + "]";
	}
}
