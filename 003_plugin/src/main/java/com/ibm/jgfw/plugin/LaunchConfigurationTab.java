/*
 * Shows a read-only combo in the launch configuration dialog that picks the challenge for a
 * configuration. The combo's item index doubles as the challenge type stored under
 * CHALLENGE_TYPE_KEY: initializeFrom selects the index read from the configuration, and
 * performApply writes the selected index back. setDefaults stores the test challenge for new
 * configurations.
 */
package com.ibm.jgfw.plugin;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 *  Launch configuration tab. Provides the UI for the user to
 * specify launch parameters on the dialog page.
 */
public class LaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * Created in createControl; initializeFrom and performApply use it, so the dialog must create
	 * the control before calling them.
	 */
	protected Combo combo;
	
	/**
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		// Two columns place the label and the combo side by side, with 10-pixel margins.
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
	
		Label label = new Label(composite, SWT.NONE);
		label.setText(LaunchPlugin.getResource("%launchConfigurationChallenge"));
		
		combo = new Combo(composite, SWT.READ_ONLY);
		String test = LaunchPlugin.getResource("%launchConfigurationTest");
		String testTournament = LaunchPlugin.getResource("%launchConfigurationTestTournament");
		// Item order sets the mapping: index 0 is CHALLENGE_TYPE_TEST and index 1 is
		// CHALLENGE_TYPE_TEST_TOURNAMENT.
		combo.setItems(new String[]{test, testTournament});
		// Tells the dialog, so that Apply and Run take the new challenge
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		combo.forceFocus();
			
		setControl(composite);
	}
	/**
	 * Set default values
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(LaunchConfigurationDelegate.CHALLENGE_TYPE_KEY, LaunchConfigurationDelegate.CHALLENGE_TYPE_TEST);
	}
	/**
	 * Initialize controls from the input configuration
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			int challengeType = configuration.getAttribute(LaunchConfigurationDelegate.CHALLENGE_TYPE_KEY, -1);
			// A missing attribute (-1) leaves the current selection as it is; SWT's select ignores
			// indices beyond the two items.
			if (challengeType >= 0) 
				combo.select(challengeType);
		} catch (Exception e) {
			Trace.trace("Error initializing launch tab", e);
		}
	}
	/**
	 * Writes the selected challenge type into the configuration
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		try {
			// With nothing selected, getSelectionIndex gives -1, which the delegate's launch
			// treats as no challenge and returns without starting anything.
			configuration.setAttribute(LaunchConfigurationDelegate.CHALLENGE_TYPE_KEY, combo.getSelectionIndex());
		} catch (Exception e) {
			Trace.trace("Error applying launch tab", e);
		}
	}
	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return LaunchPlugin.getResource("%launchConfigurationTab");
	}
	public Image getImage() {
		// The image comes from the plugin's registry under the challenge key, so it is created on
		// first use.
		return LaunchPlugin.getImage(LaunchPlugin.IMG_OBJ_CHALLENGE);
	}
}
