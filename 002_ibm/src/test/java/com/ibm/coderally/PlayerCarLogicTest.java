package com.ibm.coderally;

import static org.junit.Assert.assertEquals;

import com.ibm.coderally.sample.FastDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayerCarLogicTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A player folder without a RallyCar still races, as a car that sits out the race.
	 */
	@Test
	public void testFolderWithoutCarRaces() throws Exception {
		RallyPlayer own = new RallyPlayer(new PlayerCarLogic(tmp.newFolder("empty").getPath(), false));
		RallyState state = new RallyState(new RallyPlayer[] { own, new RallyPlayer(new FastDriver()) });
		for (int i = 0; i < 10; i++) {
			state = (RallyState) state.move();
		}
		assertEquals("N/A", own.getName());
	}
}
