/*
 * Holds the host name and upload and download counts of one exchange on the server, and copies
 * them to and from a memento under fixed keys; the time field is neither loaded nor saved.
 */
package com.ibm.games.internal.server;

import com.ibm.jgfw.internal.util.IMemento;

import java.util.Date;

/**
 * Represents an input/output exchange on the submission server.
 */
public class ServerEvent {

	private static final String PROP_HOSTNAME = "hostname";
	private static final String PROP_DOWNLOAD = "download";
	private static final String PROP_UPLOAD = "upload";

	public Date time;
	public int download, upload;
	
	public String hostname;

	public void load(IMemento m) {
		hostname = m.getString(PROP_HOSTNAME);
		upload = m.getInteger(PROP_UPLOAD).intValue();
		download = m.getInteger(PROP_DOWNLOAD).intValue();
	}
	
	public void save(IMemento m) {
		m.putString(PROP_HOSTNAME, hostname);
		m.putInteger(PROP_UPLOAD, upload);
		m.putInteger(PROP_DOWNLOAD, download);
	}
}
