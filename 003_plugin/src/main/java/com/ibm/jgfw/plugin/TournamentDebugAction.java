package com.ibm.jgfw.plugin;

import org.eclipse.debug.core.ILaunchManager;

/*******************************************************************************
 * Code Rally plugin for running a tournament under the debugger
 ******************************************************************************/
public class TournamentDebugAction extends LaunchAction {
	protected int getChallengeType() {return LaunchConfigurationDelegate.CHALLENGE_TYPE_TEST_TOURNAMENT;}
	protected String getMode() {return ILaunchManager.DEBUG_MODE;}
}
