package com.ibm.games.internal;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Wizard that creates a new game project.
 */
public class NewProjectWizard extends AbstractWizard implements INewWizard, IExecutableExtension {
	protected NewProjectWizardPage page;
	private IConfigurationElement configElement;
	
	public NewProjectWizard() {
		super();
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.wizNewProjectWizardTitle);
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// performFinish uses this page, so addPages must run before Finish.
		page = new NewProjectWizardPage();
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	public boolean performFinish() {
		// The perspective is switched only when the page reports success.
		boolean finish = page.performFinish();
		if (finish) {
			// If we were successful, switch to the configured perspective
			BasicNewProjectResourceWizard.updatePerspective(configElement);
		}
		return finish;
	}

	/**
	 * Remembers the configuration element used to update the perspective on finish.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// The platform calls this when the wizard comes from its extension. The element is kept
		// for updatePerspective in performFinish.
		configElement = config;
	}
}
