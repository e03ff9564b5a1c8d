/*
 * Creates and opens a workspace project, fills it by copying a template directory tree from the
 * plug-in's install location, and can then give it a Java nature with a src source folder, the JRE
 * container and a bin output folder. createNewProject performs the create, open and template steps
 * in that order and returns null on cancel or error. Callers add the Java nature with a separate
 * addJavaNature call. Errors are traced and shown in dialogs posted to the display thread through
 * asyncExec.
 */
package com.ibm.jgfw.plugin;

import com.ibm.games.internal.util.ProgressUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectUtil {
    /**
     * The trailing slash matters: it makes the next relative URL resolve inside this directory
     * instead of replacing its last segment.
     */
    private static final String TEMPLATES_URL = "templates/";

    public ProjectUtil() {
    }

    public static IProject createNewProject(final Shell shell, String name, IPath path, IProgressMonitor monitor) {
        IProject project = null;
        // The monitor is wrapped before use so that the 3000 units below can be split into
        // sub-monitors.
        monitor = ProgressUtil.getMonitorFor(monitor);
        // Create and open each get a 1000-unit sub-monitor; the template copy gets no monitor, so
        // the last third of the work is never reported.
        monitor.beginTask("", 3000);
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();

            project = root.getProject(name);

            // If the location for this project is the default location then
            // clear 'path' so that we don't explicitly set our location
            if (Platform.getLocation().equals(path))
                path = null;

            // Create and open the project in the file system
            IProjectDescription desc = workspace.newProjectDescription(name);
            // A null path here means the project uses the default workspace location.
            desc.setLocation(path);
            project.create(desc, ProgressUtil.getSubMonitorFor(monitor, 1000));
            // A cancel after create returns null, but the project already created stays in the
            // workspace.
            if (monitor.isCanceled())
                return null;

            project.open(ProgressUtil.getSubMonitorFor(monitor, 1000));
            if (monitor.isCanceled())
                return null;

            // Template copy errors are caught and traced inside applyTemplate, so a failed copy
            // still lets this method return the project.
            applyTemplate(project);

            if (monitor.isCanceled())
                return null;
        } catch (final CoreException ce) {
            Trace.trace("Could not create project named " + name, ce);
            // The Runnable runs later on the UI thread, and openError itself posts to the display
            // again before opening the dialog.
            Display.getDefault().asyncExec(new Thread() {
                public void run() {
                    ProjectUtil.openError(shell, LaunchPlugin.getResource("%errorCouldNotCreateProjectStatus"), ce.getStatus());
                }
            });
            return null;
        } catch (final Exception e) {
            Trace.trace("Could not create project (2) named " + name, e);
            Display.getDefault().asyncExec(new Thread() {
                public void run() {
                    ProjectUtil.openError(shell, LaunchPlugin.getResource("%errorCouldNotCreateProject", new String[] {e.getMessage()}));
                }
            });
            return null;
        } finally {
            // The finally block runs on every path, including the early null returns, so the
            // monitor is always closed.
            monitor.done();
        }
        return project;
    }

    /**
     * Adds the nature id to the project's description unless it is already there. For example,
     * natures ["a"] become ["a", nature]. Returns true if the nature is present afterwards, and
     * false for a null project or any exception.
     */
    private static boolean addNature(IProject project, String nature, IProgressMonitor monitor) {
        if (project == null) {
            return false;
        }

        try {
            if (!project.isOpen()) {
                project.open(monitor);
            }

            IProjectDescription desc = project.getDescription();
            String[] natureIds = desc.getNatureIds();
            // A null nature list is treated as empty, so the copy below produces a one-element
            // array.
            if (natureIds == null) {
                natureIds = new String[0];
            }

            int size = natureIds.length;
            for (int i = 0; i < size; i++) {
                if (nature.equals(natureIds[i]))
                    return true;
            }
            String[] newNatureIds  = new String[size + 1];
            System.arraycopy(natureIds, 0, newNatureIds, 0, size);
            newNatureIds[size] = nature;
            desc.setNatureIds(newNatureIds);
            // The nature list only takes effect once the changed description is written back to
            // the project.
            project.setDescription(desc, monitor);
            return true;
        } catch (Exception e) {
            Trace.trace("Could not add nature to " + project.getName(), e);
            return false;
        }
    }

    /**
     * The refresh makes the workspace see files that were written straight to disk before the
     * nature and classpath are set. The boolean result of addNature is ignored, and any exception
     * is only traced.
     */
    protected static void addJavaNature(IProject project, IProgressMonitor monitor) {
        try {
            // Refresh the project before creating the Java project
            project.refreshLocal(IResource.DEPTH_INFINITE, monitor);

            // Add the java nature
            addNature(project, JavaCore.NATURE_ID, monitor);

            IJavaProject javaProject = JavaCore.create(project);
            // Both folders are resolved relative to the project and are not created here; their
            // full workspace paths go into the classpath entries below.
            IFolder sourceFolder = project.getFolder(new Path("/src"));
            IFolder outputFolder = project.getFolder(new Path("/bin"));

            // Setup the classpaths
            IClasspathEntry[] classpath = new IClasspathEntry[] {
                JavaCore.newSourceEntry(sourceFolder.getFullPath()),
                JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"))
            };

            // Set the classpath and output folder
            javaProject.setRawClasspath(classpath, outputFolder.getFullPath(), monitor);
        } catch (Exception e) {
            Trace.trace("Error setting Java nature", e);
        }
    }

    protected static void applyTemplate(IProject project) {
        // Get the template directory from the plug-in install location
        try {
            // The bundle root entry is resolved to a real location URL so that its file path can
            // be taken from it.
            URL installURL = LaunchPlugin.getInstance().getBundle().getEntry("/");
            URL realURL = Platform.resolve(installURL);
            URL templateURL = new URL(realURL, TEMPLATES_URL);
            // For example, "file:/x/plugin/" becomes "file:/x/plugin/templates/CodeRally/", and
            // the substring below turns that into "/x/plugin/templates/CodeRally/".
            templateURL = new URL(templateURL, "CodeRally/");

            // strip the "file:" prefix
            File file = new File(templateURL.toString().substring(5));
            copyTemplate(project, file);
        } catch (IOException e) {
            Trace.trace("Error copying template", e);
        } catch (CoreException e) {
            Trace.trace("Error copying template", e);
        }
    }

    protected static void copyTemplate(IProject project, File file) throws IOException, CoreException {
        // If the template directory is missing or is not a directory, nothing is copied and no
        // error is raised.
        if (!file.isDirectory())
            return;
        File[] files = file.listFiles();
        int size = files.length;
        for (int i = 0; i < size; i++) {
            File f = files[i];
            // Subdirectories become workspace folders and are filled through the IFolder overload,
            // so the template tree is copied at the project root with the same shape.
            if (f.isDirectory()) {
                IFolder fold = project.getFolder(f.getName());
                fold.create(false, false, new NullProgressMonitor());
                copyTemplate(fold, f);
            } else {
                IFile ifile = project.getFile(new Path(f.getName()));
                copyFile(f, ifile);
            }
        }
    }

    /**
     * Mirrors the project overload one level down. A CoreException from a folder or file create
     * stops the whole copy and passes up to applyTemplate.
     */
    protected static void copyTemplate(IFolder folder, File file) throws IOException, CoreException {
        if (!file.isDirectory())
            return;
        File[] files = file.listFiles();
        int size = files.length;
        for (int i = 0; i < size; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                IFolder fold = folder.getFolder(f.getName());
                fold.create(false, false, new NullProgressMonitor());
                copyTemplate(fold, f);
            } else {
                IFile ifile = folder.getFile(new Path(f.getName()));
                copyFile(f, ifile);
            }
        }
    }

    /**
     * The file's contents are streamed into a new workspace file. With force set to false, the
     * create is not forced past conflicts.
     */
    protected static void copyFile(File file, IFile ifile) throws IOException, CoreException {
        InputStream in = new FileInputStream(file);
        ifile.create(in, false, new NullProgressMonitor());
    }

    /**
     * The Thread is used only as a Runnable: asyncExec calls run on the UI thread, so this can be
     * called from any thread.
     */
    public static void openError(final Shell shell, final String message) {
        Display.getDefault().asyncExec(new Thread() {
            public void run() {
                MessageDialog.openError(shell, LaunchPlugin.getResource("%dialog.title"), message);
            }
        });
    }

    /**
     * Works like the message-only variant, but uses ErrorDialog so that the details of the status
     * can also be shown.
     */
    public static void openError(final Shell shell, final String message, final IStatus status) {
        Display.getDefault().asyncExec(new Thread() {
            public void run() {
                ErrorDialog.openError(shell, LaunchPlugin.getResource("%dialog.title"), message, status);
            }
        });
    }
}
