/*
 * Builds the source lookup path for a game launch. It takes the configuration's unresolved source
 * lookup entries and appends project entries for the launched Java project and for three fixed
 * workspace projects that are open Java projects. It then resolves the combined entries and turns
 * them into source containers for the debugger.
 */
package com.ibm.games.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;

public class GamesSourcePathComputerDelegate implements ISourcePathComputerDelegate {
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException {
		// The starting entries come from the configuration itself; the projects found below are
		// appended after them.
		IRuntimeClasspathEntry[] entries = JavaRuntime.computeUnresolvedSourceLookupPath(configuration);
		
		// Any exception in this block is ignored; one raised while the projects are being gathered
		// leaves only the configuration's own entries to resolve.
		try {
			// add default java project entries
			List list = new ArrayList();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			
			LaunchConfigurationDelegate lcd = new LaunchConfigurationDelegate();
			// Reuses the launch delegate's lookup of the Java project named in the configuration;
			// a null or nonexistent project is skipped.
			IJavaProject javaProject = lcd.getJavaProject(configuration);
			if (javaProject != null && javaProject.exists())
				list.add(javaProject);
			
			// Each game project is added only if it exists, is open and has the Java nature, so
			// getNature returns an IJavaProject.
			IProject project = root.getProject("com.ibm.games");
			if (project.isAccessible() && project.hasNature(JavaCore.NATURE_ID)) {
				javaProject = (IJavaProject) project.getNature(JavaCore.NATURE_ID);
				list.add(javaProject);
			}
			
			project = root.getProject("com.ibm.games.coderally");
			if (project.isAccessible() && project.hasNature(JavaCore.NATURE_ID)) {
				javaProject = (IJavaProject) project.getNature(JavaCore.NATURE_ID);
				list.add(javaProject);
			}
			
			project = root.getProject("com.ibm.games.coderuler");
			if (project.isAccessible() && project.hasNature(JavaCore.NATURE_ID)) {
				javaProject = (IJavaProject) project.getNature(JavaCore.NATURE_ID);
				list.add(javaProject);
			}
			
			IJavaProject[] projects = new IJavaProject[list.size()];
			list.toArray(projects);
			
			// Grows the array by copying the originals first; for example, 4 original entries and
			// 2 projects give 6 entries, with the project entries at indexes 4 and 5.
			IRuntimeClasspathEntry[] entries2 = entries;
			int size = entries.length;
			entries = new IRuntimeClasspathEntry[projects.length + size];
			System.arraycopy(entries2, 0, entries, 0, size);
			for (int i = 0; i < projects.length; i++) {
				IRuntimeClasspathEntry entry = JavaRuntime.newProjectRuntimeClasspathEntry(projects[i]);
				entries[size + i] = entry;
			}
		} catch (Exception e) {
			// ignore
		}
		// resolve variables
		entries = JavaRuntime.resolveSourceLookupPath(entries, configuration);
		// translate to source containers
		return JavaRuntime.getSourceContainers(entries);
	}
}
