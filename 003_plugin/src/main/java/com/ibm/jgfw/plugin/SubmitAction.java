/*
 * Uploads every file of the configured workspace project to a game server and stores the files the
 * server sends back. In run, the socket exchange starts with length-prefixed UTF-8 header packets
 * ending in READY, then waits for an OK packet. Next it sends the file count followed by a path
 * packet and a content packet for each file. Finally it reads one block per team (a name, a file
 * count, then filename and content pairs) and writes them under the plugin's "submitted" state
 * folder. The outcome is reported in a dialog.
 */
package com.ibm.jgfw.plugin;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/*******************************************************************************
 * Code Rally plugin for submitting code to the server
 ******************************************************************************/
public class SubmitAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by init and used as the parent shell of every dialog that run opens.
	 */
	protected IWorkbenchWindow window;
	protected String projectName;

	/**
	 * Creates a new SubmitAction.
	 */
	public SubmitAction() {
		super();
		try {
			// If lookup fails, the failure is only logged and projectName stays null until run
			// uses it.
			projectName = LaunchPlugin.getResource("%projectName");
		} catch (Exception e) {
			Trace.trace("Could not initialize submit action", e);
		}
	}
	public void dispose() {
	}
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	private void writePacket(OutputStream out, byte[] data) throws IOException {
		writePacket(out, data, data.length);
	}
	/**
	 * The header is a 3-byte little-endian length. For example, 70000 is written as 112, 17, 1,
	 * because 112 + 17*256 + 1*65536 = 70000.
	 */
	private void writePacket(OutputStream out, byte[] data, int length) throws IOException {
		out.write(length % 256);
		out.write((length / 256) % 256);
		out.write(length / 65536);
		out.write(data, 0, length);
	}
	/**
	 * This reverses writePacket. Because a single read may return fewer bytes than asked, the loop
	 * keeps reading until the whole length has arrived, and it fails if the stream ends first.
	 */
	private byte[] readPacket(InputStream in) throws IOException {
		int b1, b2, b3;
		b1 = in.read();
		b2 = in.read();
		b3 = in.read();
		int length = b1 + b2 * 256 + b3 * 256 * 256;
		
		byte[] data = new byte[length];
		for (int n = 0; n < length; ) {
			int r = in.read(data, n, length - n);
			if (r < 0)
				throw new EOFException("The server closed the connection");
			n += r;
		}
		return data;
	}
	/**
	 * The file is read into a buffer sized from its length on disk until no more bytes are
	 * available. Only the n bytes actually read are sent as one packet.
	 */
	private void writeFile(OutputStream out, IResource resource) throws IOException {
		BufferedInputStream	fin = null;
		try {
			File f = resource.getLocation().toFile();
			fin = new BufferedInputStream(new FileInputStream(f));
			int length = (int) f.length();
			byte[] data = new byte[length];
			int n = 0;
			while (fin.available() > 0) {
				n += fin.read(data, n, length - n);
			}
			writePacket(out, data, n);
		} catch (Exception e) {
			Trace.trace("Error writing file", e);
			// The exception is logged here and then rethrown, so run still reports the failure.
			throw e;
		} finally {
			try {if (fin != null) fin.close();} catch (Exception e) {}
		}
	}
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as "submittedX" from matching the prefix
		// "submitted". Canonical paths also resolve any ".." segments in names received from the
		// server.
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}
	protected String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "unknown";
		}
	}
	/**
	 * This walks the tree depth-first. Only non-container resources are added, so folders
	 * themselves are never sent.
	 */
	protected void getFiles(List list, IContainer container) throws CoreException {
		IResource[] resources = container.members();
		if (resources == null) return;
		int n = resources.length;
		for (int i = 0; i < n; i++) {
			if (resources[i] instanceof IContainer) {
				getFiles(list, (IContainer) resources[i]);
			} else {
				list.add(resources[i]);
			}
		}
	}
	public void run(IAction action) {
		String host = LaunchPlugin.getPreferences().getServerHost();
		int port = LaunchPlugin.getPreferences().getServerPort();
		Socket socket = null;
		try {
			IPath submittedPath = LaunchPlugin.getInstance().getStateLocation().append("submitted");
			File submittedFolder = submittedPath.toFile();
			if (!submittedFolder.exists()) {
				// The folder is created before connecting, so later containment checks have a real
				// path to resolve against.
				submittedFolder.mkdirs();
			}
			socket = new Socket(host, port);
			OutputStream out = socket.getOutputStream();
			String string = "Host: " + getHostname();
			byte[] data = string.getBytes("UTF8");
			writePacket(out, data);
			data = "Version: 1.1.0".getBytes("UTF8");
			writePacket(out, data);
			data = "Game: CodeRally".getBytes("UTF8");
			writePacket(out, data);
			string = "Locale: " + Locale.getDefault().toString();
			data = string.getBytes("UTF8");
			writePacket(out, data);
			data = "READY".getBytes("UTF8");
			writePacket(out, data);
			InputStream in = socket.getInputStream();
			data = readPacket(in);
			string = new String(data, "UTF8");
			if ("OK".equals(string)) {
				IWorkspace ws = ResourcesPlugin.getWorkspace();
				IProject project = ws.getRoot().getProject(projectName);
				List list = new ArrayList();
				getFiles(list, project);
				int nFiles = list.size();
				// The count goes out as one byte, so only its low eight bits reach the server.
				out.write(nFiles);
				for (int i = 0; i < nFiles; i++) {
					IResource resource = (IResource) list.get(i);
					string = resource.getProjectRelativePath().toString();
					data = string.getBytes("UTF8");
					writePacket(out, data);
					writeFile(out, resource);
				}
				// The team count arrives as a single raw byte rather than a packet.
				int nTeams = in.read();
				if (nTeams < 0)
					throw new EOFException("The server closed the connection");
				for (int i = 0; i < nTeams; i++) {
					data = readPacket(in);
					string = new String(data, "UTF8");
					// If the stream has ended, read returns -1, and the inner loop then runs zero
					// times.
					int nTeamFiles = in.read();
					for (int j = 0; j < nTeamFiles; j++) {
						data = readPacket(in);
						String filename = new String(data, "UTF8");
						data = readPacket(in);
						// Received files land at submitted/<team name>/<filename>.
						IPath path = submittedPath.append(string).append(new Path(filename));
						File file = path.toFile();
						// Any file that resolves outside the submitted folder is logged and
						// skipped, and its content has already been consumed.
						if (!isInsideFolder(submittedFolder, file)) {
							Trace.trace("Skipping file outside of submitted folder: " + string + "/" + filename);
							continue;
						}
						File parent = file.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs();
						}
						FileOutputStream fout = new FileOutputStream(file);
						fout.write(data);
						fout.close();
					}
				}
				Trace.trace("Code submitted");

				MessageDialog.openInformation(
					window.getShell(),
					LaunchPlugin.getResource("%submit.dialog.title"),
					LaunchPlugin.getResource("%submit.dialog.ok"));
			} else {
				// Any reply other than OK is shown to the user together with host:port.
				MessageDialog.openError(
					window.getShell(),
					LaunchPlugin.getResource("%submit.dialog.title"),
					LaunchPlugin.getResource(
						"%submit.dialog.fail",
						new String[] { host + ":" + port, string }));
			}
		} catch (Exception e) {
			Trace.trace("Error submitting code", e);
			// Every failure, including a refused connection, is shown with the exception's message
			// and class name.
			MessageDialog.openError(
				window.getShell(),
				LaunchPlugin.getResource("%submit.dialog.title"),
				LaunchPlugin.getResource(
					"%submit.dialog.fail",
					new String[] { host + ":" + port, e.getMessage() + " (" + e.getClass().getName() + ")" }));
		} finally {
			try {
				// Closing the socket also closes its input and output streams.
				if (socket != null) socket.close();
			} catch (Exception e) {
			}
		}
	}
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
