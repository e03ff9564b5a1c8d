package com.ibm.jgfw.plugin;

import org.eclipse.debug.core.ILaunchManager;

/*******************************************************************************
 * Code Rally plugin for running a test under the debugger
 ******************************************************************************/
public class TestDebugAction extends LaunchAction {
	protected String getMode() {return ILaunchManager.DEBUG_MODE;}
}
