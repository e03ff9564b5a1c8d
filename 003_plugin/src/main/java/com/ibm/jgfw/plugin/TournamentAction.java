/*
 * Reuses LaunchAction and overrides only the challenge type, so a launch from this action runs as
 * a test tournament.
 */
package com.ibm.jgfw.plugin;

/*******************************************************************************
 * Code Rally plugin for running a tournament
 ******************************************************************************/
public class TournamentAction extends LaunchAction {
	protected int getChallengeType() {return LaunchConfigurationDelegate.CHALLENGE_TYPE_TEST_TOURNAMENT;}
}
