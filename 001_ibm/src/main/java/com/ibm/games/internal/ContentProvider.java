/*
 * Gives structured content providers empty dispose and input-change handlers, so subclasses need
 * only supply getElements.
 */
package com.ibm.games.internal;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

abstract class ContentProvider implements IStructuredContentProvider {
	public void dispose() {
		// do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}
}
