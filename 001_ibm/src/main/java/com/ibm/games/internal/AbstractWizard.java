/*
 * Base wizard that stores the workbench and selection passed to init in protected fields for
 * subclasses; getWorkbench returns null until init runs.
 */
package com.ibm.games.internal;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractWizard extends Wizard {
	protected IWorkbench workbench;
	protected IStructuredSelection selection;
	
	public IWorkbench getWorkbench() {
		return workbench;
	}
	
	public void init(IWorkbench newWorkbench, IStructuredSelection newSelection) {
		this.workbench = newWorkbench;
		this.selection = newSelection;
	}	
}
