package com.ibm.jgfw.plugin;

/*******************************************************************************
 * Code Rally plugin for running a tournament
 ******************************************************************************/
public class TournamentAction extends LaunchAction {
	protected int getChallengeType() {return 1;}
}
