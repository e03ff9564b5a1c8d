/*
 * Holds a player's connection and profile settings, reads them from and writes them to an XML
 * memento, and tracks unsaved changes. load(File) accepts either the settings file or its
 * directory and delegates to load(InputStream). It then records the file URL as the id that equals
 * and hashCode use. Setters mark the object dirty and save clears the flag; both transitions are
 * announced to listeners as a "dirty" property change with null old and new values. The password
 * is neither loaded nor saved, so it lives only in memory.
 */
package com.ibm.jgfw.util;

import com.ibm.jgfw.internal.util.IMemento;
import com.ibm.jgfw.internal.util.XMLMemento;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayerProperties {

	public static final String GAMES_FILE = "games.xml";

	// misc attributes
	protected String hostname;
	/**
	 * Defaults to 0 until loaded or set; save always writes it.
	 */
	protected int port;
    protected boolean isSample;
	protected boolean isServerLocked;
	protected String password;
	protected String id;

	// game specific attributes
	protected String gameId;

	// save-able attributes
	protected String name;
	protected String organization;
	protected String email;
	protected String country;
	protected String cookie;
	protected boolean authentication; // authentication required
	/**
	 * Becomes true on the first marking setter call after construction or after the last
	 * successful save.
	 */
	protected boolean isDirty;

	// property change listeners
	protected List propertyListeners;

	public PlayerProperties() {
		super();
	}

	/**
	 * A directory is resolved to GAMES_FILE inside it; a null or nonexistent file leaves every
	 * field unchanged and the id unset.
	 */
	public void load(File file) throws IOException {
		Trace.trace((byte) 2, "Loading project preferences: "+file);

		if(file != null && file.exists()) {
			if(file.isDirectory())
				file = new File(file, GAMES_FILE);
			load(new FileInputStream(file));

			// The id is set only after the stream has loaded, so a load that throws keeps the
			// previous id.
			this.id = file.toURL().toExternalForm();
		}
	}

	/**
	 * A null root returns without touching any field. Keys absent from the memento leave port and
	 * the three flags at their current values. The stream is closed even when parsing fails, so
	 * callers must not reuse it.
	 */
	public void load(InputStream in) {
		Trace.trace((byte) 2, "Loading project preferences");
		try {
			IMemento root = XMLMemento.loadMemento(in);
			if(root == null)
			  return;

			this.gameId = root.getString("gameId"); //$NON-NLS-1$
			this.hostname = root.getString("hostname"); //$NON-NLS-1$
			this.name = root.getString("name"); //$NON-NLS-1$
			this.organization = root.getString("organization"); //$NON-NLS-1$
			Integer i = root.getInteger("port"); //$NON-NLS-1$
			if(i != null)
				this.port = i.intValue();
			this.email = root.getString("email"); //$NON-NLS-1$
			this.country = root.getString("country"); //$NON-NLS-1$
			this.cookie = root.getString("cookie"); //$NON-NLS-1$

			Boolean b = root.getBoolean("authentication"); //$NON-NLS-1$
			if(b != null) {
				this.authentication = b.booleanValue();
			}

			b = root.getBoolean("sample"); //$NON-NLS-1$
			if(b != null) {
				this.isSample = b.booleanValue();
			}

			b = root.getBoolean("serverLocked"); //$NON-NLS-1$
			if(b != null) {
				this.isServerLocked = b.booleanValue();
			}

		} finally {
			try {
				in.close();
			} catch(Exception e) {
                // No op
            }
		}
	}

	/**
	 * Null strings are omitted, while port and the three flags are always written. The stream is
	 * closed afterwards even on failure, and dirty is cleared only when writing succeeded.
	 */
	public void save(OutputStream out) throws IOException {
		try {
			XMLMemento root = XMLMemento.createWriteRoot("game-settings");
            if(gameId != null)
			    root.putString("gameId", gameId); //$NON-NLS-1$
            if(name != null)
			    root.putString("name", name); //$NON-NLS-1$
            if(hostname != null)
			    root.putString("hostname", hostname); //$NON-NLS-1$
            if(organization != null)
			    root.putString("organization", organization); //$NON-NLS-1$
			root.putInteger("port", port); //$NON-NLS-1$
            if(email != null)
			    root.putString("email", email); //$NON-NLS-1$
            if(country != null)
			    root.putString("country", country); //$NON-NLS-1$
            if(cookie != null)
			    root.putString("cookie", cookie); //$NON-NLS-1$

			root.putBoolean("authentication", authentication); //$NON-NLS-1$
			root.putBoolean("sample", isSample); //$NON-NLS-1$
			root.putBoolean("serverLocked", isServerLocked); //$NON-NLS-1$

			root.save(out);
			isDirty = false;
			firePropertyChangeEvent("dirty", null, null); //$NON-NLS-1$
		} finally {
			try {
				out.close();
			} catch(Exception e) {
            }
		}
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public boolean isSample() {
		return isSample;
	}

	public boolean isServerLocked() {
		return isServerLocked;
	}

	public String getPassword() {
		return password;
	}

	public String getId() {
		return id;
	}

	public String getGameId() {
		return gameId;
	}

	public String getName() {
		return name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getEmail() {
		return email;
	}

	public String getCountry() {
		return country;
	}

	public String getCookie() {
		return cookie;
	}

	public boolean requiresAuthentication() {
		return authentication;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
		setDirty();
	}

	public void setPort(int port) {
		this.port = port;
		setDirty();
	}

	public void setGameId(String gameId) {
        this.gameId = gameId;
		setDirty();
	}

	/**
	 * Unlike the other setters this does not mark the object dirty, since save never writes the
	 * id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
		setDirty();
	}

	public void setOrganization(String organization) {
		this.organization = organization;
		setDirty();
	}

	public void setEmail(String email) {
		this.email = email;
		setDirty();
	}

	public void setPassword(String password) {
		this.password = password;
		setDirty();
	}

	public void setCountry(String country) {
		this.country = country;
		setDirty();
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
		setDirty();
	}

	public void setRequiresAuthentication(boolean auth) {
		this.authentication = auth;
		setDirty();
	}

	/**
	 * Fires only on the false-to-true transition, so a run of setter calls produces a single event
	 * until the next save clears the flag.
	 */
	protected void setDirty() {
		if(isDirty)
			return;
		isDirty = true;
		firePropertyChangeEvent("dirty", null, null); //$NON-NLS-1$
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if(propertyListeners == null) {
			propertyListeners = new ArrayList();
		}
		propertyListeners.add(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if(propertyListeners != null) {
			propertyListeners.remove(listener);
		}
	}

	/**
	 * Listeners are copied to an array first so one may add or remove listeners during dispatch;
	 * an exception from one listener is swallowed and does not stop the rest.
	 */
	protected void firePropertyChangeEvent(String propertyName, Object oldValue, Object newValue) {
		if(propertyListeners == null)
			return;

		final PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		try {
			int size = propertyListeners.size();
			PropertyChangeListener [] pcl = new PropertyChangeListener[size];
			propertyListeners.toArray(pcl);
			for(int i = 0; i < size; i++) {
				try {
					pcl[i].propertyChange(event);
				} catch(Exception e) {
                    // No op
                }
			}
		} catch(Exception e) {
        }
	}

	/**
	 * Consistent with equals: objects with an id hash by it, others by identity.
	 */
	public int hashCode() {
		if(id != null)
			return id.hashCode();
		return super.hashCode();
	}

	/**
	 * Equal when this object's id is non-null and equals the other's id; with a null id only the
	 * same instance is equal.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof PlayerProperties))
			return false;
		PlayerProperties pp = (PlayerProperties)obj;
		if(id != null ? id.equals(pp.id) : pp == this)
			return true;
		return false;
	}

	public String toString() {
		return "PlayerProperties["+hostname+", "+port+"]";
	}
}
