/*
 * Supplies the launch dialog for challenge configurations with two tabs: the challenge selection
 * tab first and Eclipse's standard CommonTab second.
 */
package com.ibm.jgfw.plugin;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tab group for the challenge launch configuration.
 */
public class LaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	/**
	 * @see ILaunchConfigurationTabGroup#createTabs(ILaunchConfigurationDialog, String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Each tab receives the dialog before setTabs so it can call back into it, as
		// LaunchConfigurationTab does when its combo changes.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[2];
		tabs[0] = new LaunchConfigurationTab();
		tabs[0].setLaunchConfigurationDialog(dialog);
		tabs[1] = new CommonTab();
		tabs[1].setLaunchConfigurationDialog(dialog);
		setTabs(tabs);
	}
}
