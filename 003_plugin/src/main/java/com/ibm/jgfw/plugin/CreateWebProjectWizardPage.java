/*
 * Creates the project the challenge launches rely on, using Eclipse's standard new-project page,
 * and gives it the Java nature. The constructor fills the title, description and initial project
 * name from plugin resources. performFinish runs project creation through the wizard container in
 * a forked, cancelable runnable, which hands the new project back through a local holder object.
 * It then adds the Java nature and returns true only if both steps complete.
 */
package com.ibm.jgfw.plugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard page that creates a new project and adds the
 * Java nature to it.
 */
public class CreateWebProjectWizardPage extends WizardNewProjectCreationPage {

	/**
	 * Create the project creation page
	 */
	public CreateWebProjectWizardPage() {
		super("create project");
		setTitle(LaunchPlugin.getResource("%wizNewProjectTitle"));
		setDescription(LaunchPlugin.getResource("%wizNewProjectDescription"));
		// Test, Submit and source lookup use the project of this name
		setInitialProjectName(LaunchPlugin.getResource("%projectName"));
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		Control control = getControl();
		GridData data = new GridData(GridData.FILL_BOTH);
		// 475 dialog units are converted with the dialog font's metrics, so the page's preferred
		// width grows with the font.
		data.widthHint = convertHorizontalDLUsToPixels(475);
		control.setLayoutData(data);

	}
	/**
	 * Get the project handle
	 */
	public IProject getProjectHandle() {
		// This is only a workspace handle for whatever name the page currently holds; the project
		// need not exist yet.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}
	/**
	 * Create the project and add the Java nature to it.
	 */
	public boolean performFinish() {
		final String name = getProjectName();
		final IPath path = getLocationPath();

		// An anonymous runnable can only capture final locals, so it writes the created project
		// into this holder's field, and performFinish reads it after run returns.
		class Helper {
			IProject project;
		}
		final Helper helper = new Helper();
		
		// An empty name returns false, which keeps the wizard open.
		if (name == null || name.length() == 0) {
			return false;
		}
	

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					helper.project = ProjectUtil.createNewProject(getShell(), name, path, monitor);
					// A null project is treated like a user cancel, and both end in the exception
					// below, so the container rethrows it and performFinish returns false.
					if (helper.project == null)
						monitor.setCanceled(true);
					if (monitor.isCanceled()) {
						throw new Exception("Creation canceled");
					}
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			}
		};
		
		try {
			// fork=true and cancelable=true; this call blocks until the runnable finishes, so
			// helper.project is set before the next line reads it.
			getWizard().getContainer().run(true, true, runnable);
			// The nature is added outside the progress dialog; if this throws, the method still
			// returns false even though the project now exists.
			ProjectUtil.addJavaNature(helper.project, new NullProgressMonitor());
			return true;
		} catch (Exception e) {
			Trace.trace("Could not create Web project", e);
		}

		return false;
	}

}
