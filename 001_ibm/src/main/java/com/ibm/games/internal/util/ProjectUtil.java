/*
 * Creates game projects in the Eclipse workspace and finds existing ones. createGameProject
 * creates and opens the project, copies the game's template files out of its plug-in bundle
 * through the recursive applyTemplate, adds the Java nature and classpath, then writes games.xml
 * through ProjectProperties. getProjects treats any open project holding games.xml as a game
 * project, so that file acts as the marker. Template and nature failures are traced rather than
 * thrown, so project creation carries on past them.
 */
package com.ibm.games.internal.util;

import com.ibm.games.internal.GameType;
import com.ibm.games.internal.Messages;
import com.ibm.games.internal.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Eclipse project utility
 */
public class ProjectUtil
{
    /**
     * Create a game project
     * 
     * @param game Game to create project from
     * @param projectName Project name
     * @param location Project location
     * @param monitor ProgressMonitor
     * @return IProject object, or null if cancelled
     * @exception Exception
     */
    public static IProject createGameProject(GameType game, String projectName, IPath location, IProgressMonitor monitor) throws Exception
    {
        monitor = ProgressUtil.getMonitorFor(monitor);
        // Creating and opening the project each take a 1000-unit sub-monitor; the remaining steps
        // report no work of their own.
        monitor.beginTask("", 3000);
        try
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProject project = workspace.getRoot().getProject(projectName);
            // The check runs before anything is created, so an existing project is never touched.
            if (project.exists())
                throw new Exception(NLS.bind(Messages.errorProjectExists, projectName));

            IProjectDescription description = workspace.newProjectDescription(projectName);
            description.setLocation(location);
            project.create(description, ProgressUtil.getSubMonitorFor(monitor, 1000));
            // A cancel returns null but leaves the project as created so far; the finally block
            // still calls done.
            if (monitor.isCanceled())
                return null;

            project.open(ProgressUtil.getSubMonitorFor(monitor, 1000));
            if (monitor.isCanceled())
                return null;

            // apply template...
            applyTemplate(project, game);
            if (monitor.isCanceled())
                return null;

            // add java nature...
            addJavaNature(project, new NullProgressMonitor());

            // assign game...
            ProjectProperties props = new ProjectProperties();
            props.setGameId(game.getId());
            props.setName("No name");
            props.setOrganization("No organization");
            props.setHostname("localhost");
            props.setPort(1234);
            props.setCountry(Locale.getDefault().getCountry());
            // The properties are saved last. The resulting games.xml is what makes getProjects
            // list the project.
            props.save(project, null);

            return project;
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Add nature to project
     * 
     * @param project Project
     * @param nature Nature to add
     * @param monitor IProgressMonitor
     * @return true if the project has the nature afterwards
     */
    private static boolean addNature(IProject project, String nature, IProgressMonitor monitor)
    {
        if (project == null)
            return false;

        try
        {
            // The project must be open before its description can be read and changed.
            if (!project.isOpen())
                project.open(monitor);

            IProjectDescription desc = project.getDescription();
            String[] natureIds = desc.getNatureIds();
            // A null nature list is treated as empty, so the copy below still works.
            if (natureIds == null)
                natureIds = new String[0];

            int size = natureIds.length;
            // If the nature is already present, the method returns true without rewriting the
            // description, so no duplicate id is added.
            for (int i = 0; i < size; i++)
            {
                if (nature.equals(natureIds[i]))
                    return true;
            }

            // The array grows by one and the new id goes last. For example, two existing natures
            // give a three-element array with the new nature at index 2.
            String[] newNatureIds = new String[size + 1];
            System.arraycopy(natureIds, 0, newNatureIds, 0, size);
            newNatureIds[size] = nature;

            desc.setNatureIds(newNatureIds);
            project.setDescription(desc, monitor);

            return true;
        }
        catch (Exception e)
        {
            // Any failure is reported as false instead of being thrown.
            Trace.trace(Trace.SEVERE, "Could not add nature to " + project.getName(), e);
            return false;
        }
    }

    /**
     * Add Java nature to project
     * 
     * @param project Project
     * @param monitor IProgressMonitor
     */
    protected static void addJavaNature(IProject project, IProgressMonitor monitor)
    {
        try
        {
            project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
            // The result of addNature is ignored, so the classpath is set even if the nature could
            // not be added.
            addNature(project, "org.eclipse.jdt.core.javanature", monitor);
            IJavaProject javaProject = JavaCore.create(project);
            IFolder sourceFolder = project.getFolder(new Path("/src"));
            IFolder outputFolder = project.getFolder(new Path("/bin"));
            // The raw classpath is replaced outright with two entries: the /src source folder and
            // the JRE container. Compiled output goes to /bin.
            IClasspathEntry[] classpath = new IClasspathEntry[2];
            classpath[0] = JavaCore.newSourceEntry(sourceFolder.getFullPath());
            classpath[1] = JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
            javaProject.setRawClasspath(classpath, outputFolder.getFullPath(), monitor);
        }
        catch (Exception e)
        {
            Trace.trace(Trace.SEVERE, "Error setting Java nature", e);
        }
    }

    /**
     * Apply project template
     * 
     * @param project Project
     * @param game Game to get template for
     */
    protected static void applyTemplate(IProject project, GameType game)
    {
        try
        {
            Bundle bundle = Platform.getBundle(game.getNamespace());
            // The template path length is passed as baseLength, so every entry is later cut down
            // to a path relative to the template root.
            applyTemplate(project, bundle, game.getTemplate(), game.getTemplate().length());
        }
        catch (Exception e)
        {
            Trace.trace(Trace.SEVERE, "Error copying template", e);
        }
    }

    /**
     * Apply project template
     * 
     * @param project Project
     * @param bundle Bundle
     * @param path Template path
     * @param baseLength Base path length
     */
    protected static void applyTemplate(IProject project, Bundle bundle, String path, int baseLength) throws Exception
    {
        // A file has no child entries, so a null or empty enumeration means the path is copied as
        // a single file.
        Enumeration entries = bundle.getEntryPaths(path);
        if (entries == null || !entries.hasMoreElements())
        {
            try
            {
                URL installURL = bundle.getEntry(path);
                URL realURL = Platform.resolve(installURL);
                InputStream in = realURL.openStream();
                // substring(baseLength + 1) also drops the separator. For example, with template
                // "template", "template/src/Game.java" becomes "src/Game.java" in the project.
                copyFile(in, project.getFile(new Path(path.substring(baseLength + 1))));
                in.close();
            }
            catch (Exception e)
            {
                Trace.trace(Trace.WARNING, "Template failure", e);
            }
            return;
        }
        // A folder is created only when the path has more than two characters beyond the base and
        // contains no dot anywhere. For example, "template/src/" (13 characters, base 8) creates
        // "src/".
        if (baseLength < path.length() - 2 && path.indexOf(".") == -1)
        {
            IFolder folder = project.getFolder(new Path(path.substring(baseLength + 1)));
            folder.create(true, true, null);
        }
        while (entries != null && entries.hasMoreElements())
        {
            String entry = (String)entries.nextElement();
            // An entry equal to the path itself is copied as a file, and the loop then stops.
            if (path.equals(entry))
            {
                try
                {
                    URL installURL = bundle.getEntry(path);
                    URL realURL = Platform.resolve(installURL);
                    InputStream in = realURL.openStream();
                    copyFile(in, project.getFile(new Path(path.substring(baseLength + 1))));
                    in.close();
                }
                catch (Exception e)
                {
                    Trace.trace(Trace.WARNING, "Template failure", e);
                }
                break;
            }
            // Recursion keeps the same baseLength, so nested entries stay relative to the template
            // root.
            applyTemplate(project, bundle, entry, baseLength);
        }
    }

    /**
     * Copy file from input stream
     * 
     * @param in InputStream
     * @param file IFile
     * @exception IOException
     * @exception CoreException
     */
    protected static void copyFile(InputStream in, IFile file) throws IOException, CoreException
    {
        Trace.trace(Trace.FINER, "copyFile: " + file + " " + in);

        // Because force is false, create throws a CoreException if the file already exists. The
        // callers catch this and trace it as a template warning.
        file.create(in, false, null);
    }

    /**
     * Get projects marked as game projects.
     * 
     * @return IProject array
     */
    public static IProject[] getProjects()
    {
        List list = new ArrayList();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // A null project list yields an empty array rather than null.
        if (projects == null)
            return new IProject[0];

        for (int i = 0, n = projects.length; i < n; i++)
        {
            // Closed projects are skipped even if they contain games.xml.
            if (projects[i].isOpen() && projects[i].getFile("games.xml").exists())
                list.add(projects[i]);
        }
        projects = new IProject[list.size()];
        list.toArray(projects);
        return projects;
    }
}
