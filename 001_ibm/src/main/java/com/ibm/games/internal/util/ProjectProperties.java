package com.ibm.games.internal.util;

import com.ibm.games.internal.Trace;
import com.ibm.jgfw.util.PlayerProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Project preferences. Extends PlayerProperties with support for loading and
 * saving.
 */
public class ProjectProperties extends PlayerProperties
{
    /**
     * Load preferences from file
     * 
     * @param file IFile to load from
     * @exception CoreException
     */
    public void load(IFile file) throws CoreException
    {
        Trace.trace(Trace.FINEST, "Loading project preferences: " + file);
        // A null or missing file loads nothing and leaves the current values.
        if (file != null && file.exists())
        {
            load(file.getContents());
        }
    }

    /**
     * Load preferences from project
     * 
     * @param project Project to load from
     */
    public void load(IProject project)
    {
        Trace.trace(Trace.FINEST, "Loading project preferences: " + project);
        // A missing or closed project is skipped silently; load failures below are only traced,
        // never thrown.
        if (!project.exists() || !project.isOpen())
            return;

        IFile file = project.getFile("games.xml");
        try
        {
            load(file);
        }
        catch (Exception e)
        {
            Trace.trace(Trace.SEVERE, "Could not load preferences: " + e.getMessage());
        }
    }

    /**
     * Save preferences to project
     * 
     * @param project Project
     * @param monitor ProgressMonitor
     * @exception Exception
     */
    public void save(IProject project, IProgressMonitor monitor) throws Exception
    {
        // Does nothing for a missing or closed project, and reports no error.
        if (!project.exists() || !project.isOpen())
            return;

        IFile file = project.getFile("games.xml");
        save(file, monitor);
    }

    /**
     * Save properties to file
     * 
     * @param file IFile to save on
     * @param monitor ProgressMonitor
     * @exception Exception
     */
    public void save(IFile file, IProgressMonitor monitor) throws CoreException, Exception
    {
        if (file.exists() && file.isReadOnly())
        {
            // Asks the workspace to make a read-only file writable; an ERROR status aborts before
            // anything is written.
            IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file }, null);
            if (status.getSeverity() == IStatus.ERROR)
                throw new CoreException(status);
        }
        // The content is fully built in memory before the workspace file is touched.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        save(out);
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        // force=true writes even if the file is out of sync with the file system; setContents also
        // keeps local history.
        if (file.exists())
            file.setContents(in, true, true, monitor);
        else
            file.create(in, true, monitor);
    }

    public String toString()
    {
        return new StringBuffer("ProjectProperties[").append(hostname).append(", ").append(port).append("]").toString();
    }
}
