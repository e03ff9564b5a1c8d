package com.ibm.games.internal.util;

import com.ibm.jgfw.internal.util.IMemento;
import com.ibm.jgfw.internal.util.XMLMemento;
import com.ibm.jgfw.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A playlist is a sequence of player IDs.
 */
public class Playlist
{
    /** Default playlist file name */
    public static final String PLAYLIST_FILE = "playlist.xml";

    /** Array of player IDs */
    protected String[] ids;

    /**
     * Load playlist from file
     * 
     * @param file File to load from
     * @exception IOException
     */
    public void load(File file) throws IOException
    {
        Trace.trace((byte) 2, "Loading playlist: " + file);
        // A null or missing file is not an error: nothing is read and the current IDs stay as they
        // are.
        if (file != null && file.exists())
        {
            load(new FileInputStream(file));
        }
    }

    /**
     * Load playlist from input stream
     * 
     * @param in InputStream to load from
     */
    protected void load(InputStream in)
    {
        Trace.trace((byte) 2, "Loading playlist");
        try
        {
            IMemento memento = XMLMemento.loadMemento(in);
            // An unreadable memento leaves the previous IDs in place instead of clearing them.
            if (memento == null)
                return;

            IMemento[] children = memento.getChildren("player");
            int size = children.length;
            // Replaces the IDs with one entry per player child, in document order.
            ids = new String[size];
            for (int i = 0; i < size; i++)
                ids[i] = children[i].getString("id");
        }
        finally
        {
            // The stream is always closed here, even when parsing fails; close errors are
            // swallowed.
            try
            {
                in.close();
            }
            catch (Exception e)
            { /* ignore */
            }
        }
    }

    /**
     * Save playlist to output stream
     * 
     * @param out OutputStream to save on
     * @param monitor ProgressMonitor
     * @exception IOException
     */
    public void save(OutputStream out, IProgressMonitor monitor) throws IOException
    {
        try
        {
            XMLMemento memento = XMLMemento.createWriteRoot("playlist");
            for (int i = 0, n = ids.length; i < n; i++)
            {
                IMemento child = memento.createChild("player");
                child.putString("id", ids[i]);
            }
            memento.save(out);
        }
        finally
        {
            try
            {
                // Closes the caller's stream whether or not writing succeeded, so it cannot be
                // reused afterwards.
                out.close();
            }
            catch (Exception e)
            { /* ignore */
            }
        }
    }

    /**
     * Get player IDs
     * 
     * @return Array of player IDs
     */
    public String[] getIds()
    {
        // Returns the held array itself, so changes made by the caller change this playlist.
        return ids;
    }

    /**
     * Set player IDs
     * 
     * @param array Array of player IDs
     */
    public void setIds(String[] array)
    {
        ids = array;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return new StringBuffer("Playlist[").append(ids).append("]").toString();
    }
}
