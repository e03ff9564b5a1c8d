package com.ibm.jgfw.plugin;

import com.ibm.games.internal.AbstractWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Wizard to create a new web project.
 */
public class NewWebProjectWizard extends AbstractWizard implements INewWizard, IExecutableExtension {
    protected CreateWebProjectWizardPage page;
    /**
     * Set by the platform through setInitializationData; used to pick the perspective after
     * finishing.
     */
    private IConfigurationElement configElement;

    /**
     * Create a new web project wizard.
     */
    public NewWebProjectWizard() {
        super();
        setHelpAvailable(false);
        setNeedsProgressMonitor(true);
        setWindowTitle(LaunchPlugin.getResource("%wizNewWebProjectWizardTitle"));
    }

    /*
     * @see IWizard#addPages
     */
    public void addPages() {
        // Kept in a field because performFinish delegates to it.
        page = new CreateWebProjectWizardPage();
        addPage(page);
    }

    public boolean performFinish() {
        // Creation is done by the single page; its result decides whether the wizard closes.
        boolean retValue = page.performFinish();
        if (retValue) // Only switch perspective if the project was successfully created
            BasicNewProjectResourceWizard.updatePerspective(configElement);
        return retValue;
    }

    /**
     * Sets the initialization data for the wizard.
     * 
     * @see IExecutableExtension
     */
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
            throws CoreException {
        configElement = config;
    }
}
