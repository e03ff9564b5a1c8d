/*
 * Supplies the three tabs of the game launch dialog in display order: project choice, source
 * lookup and the common tab, each bound to the dialog before setTabs registers them.
 */
package com.ibm.games.internal;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class LaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[3];
		tabs[0] = new LaunchConfigurationTab();
		tabs[0].setLaunchConfigurationDialog(dialog);
        tabs[1] = new SourceLookupTab();
        tabs[1].setLaunchConfigurationDialog(dialog);
		tabs[2] = new CommonTab();
		tabs[2].setLaunchConfigurationDialog(dialog);
		setTabs(tabs);
	}
}
