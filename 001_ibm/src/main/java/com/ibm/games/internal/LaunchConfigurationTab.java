/*
 * Launch configuration tab where the user picks the project to launch from a read-only combo.
 * createControl fills the combo from ProjectUtil's projects and keeps their names in a parallel
 * array, so a combo index maps directly to a project name. initializeFrom and performApply
 * translate between that index and the configuration's project-name attribute, and every edit to
 * the combo asks the dialog to refresh. createControl must run before initializeFrom or
 * performApply, because both read the combo and the array.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LaunchConfigurationTab extends AbstractLaunchConfigurationTab {
	protected Combo combo;
	/**
	 * Project names in the same order as the combo items, so combo index i names projectNames[i].
	 */
	protected String[] projectNames;
	/**
	 * Creates the controls for this tab
	 * 
	 * @param parent the parent composit to add this tab to
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.launchConfigurationChallenge);

		combo = new Combo(composite, SWT.READ_ONLY);
		IProject[] projects = ProjectUtil.getProjects();
		int size = projects.length;
		projectNames = new String[projects.length];
		for (int i = 0; i < size; i++) {
			projectNames[i] = projects[i].getName();
		}
		combo.setItems(projectNames);		
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.forceFocus();		
		// Any change in the combo makes the launch dialog update its state from this tab.
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		setControl(composite);
	}
	
	protected void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}
	/**
	 * @see ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Selects the first project only when the controls already exist; the configuration itself
		// is not changed here.
		if (combo != null)
			combo.select(0);
	}

	/**
	 * @see ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// Selects the combo entry whose name equals the stored attribute; with no match or no
			// stored name, the combo keeps its current selection, and failures such as a call
			// before createControl are traced.
			String projName = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String)null);
			for (int i = 0, size = projectNames.length; i < size; i++)
				if (projectNames[i].equals(projName))
					combo.select(i);
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Error initializing launch tab", e);
		}
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		try {
			// getSelectionIndex returns -1 when nothing is chosen, which makes the array lookup
			// throw; the exception is traced and the attribute stays unchanged.
			configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectNames[combo.getSelectionIndex()]);	
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Error applying launch tab", e);
		}
	}

	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return Messages.launchConfigurationTab;
	}
	/**
	 * @see ILaunchConfigurationTab#getImage()
	 */
	public Image getImage() {
		return LaunchPlugin.getImage("challenge");
	}
}
