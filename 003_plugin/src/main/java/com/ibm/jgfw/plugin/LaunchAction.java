package com.ibm.jgfw.plugin;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action delegate to launch a challenge. Delegates to the
 * LaunchConfigurationDelegate to actually do the launch.
 * Subclasses may override the launch mode and challenge type.
 */
public class LaunchAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Create an empty launch action
	 */
	public LaunchAction() {
		super();
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// nothing to do
	}
	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		// nothing to do
	}

	/**
	 * Launch mode passed to the configuration; subclasses override this to debug instead of run.
	 */
	protected String getMode() {
		return ILaunchManager.RUN_MODE;
	}
	/**
	 * Challenge type used to find or create the configuration; subclasses override this for the
	 * tournament.
	 */
	protected int getChallengeType() {
		return LaunchConfigurationDelegate.CHALLENGE_TYPE_TEST;
	}
	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		try {
			// Reuses a stored configuration for this type, or creates and saves a new one.
			ILaunchConfiguration configuration = LaunchConfigurationDelegate.getLaunchConfiguration(getChallengeType());

			configuration.launch(getMode(),new NullProgressMonitor());
		} catch (Exception e) {
			// Failures are only traced; nothing is shown to the user.
			Trace.trace("Error launching", e);
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing to do
	}

}
