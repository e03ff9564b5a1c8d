/*
 * Sends a project's files to a game server over a socket and stores the files the server returns,
 * as a background Eclipse job. The job sends property packets (host, version, game id, locale) and
 * a READY string, and requires an "OK" reply. It then either uploads every file under the project
 * or shuts down its output for a sync-only exchange. It reads back groups of files and writes them
 * under the plugin state location's "players" folder, rejecting any path that resolves outside it.
 * Failures become an ERROR status with the host:port in the message; on success the optional
 * editor is notified.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectProperties;
import com.ibm.jgfw.internal.server.ServerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class SubmitJob extends Job {
	protected IProject project;
	/**
	 * Loaded from the project by the first constructor, or passed in directly by the sync-only
	 * constructor; supplies host, port and game id.
	 */
	protected ProjectProperties props;
	protected GameEditor editor;
	
	public SubmitJob(IProject project) {
		super("Submitting Code");
		this.project = project;
		if (project != null) {
			props = new ProjectProperties();
			props.load(project);
		}
	}
	
	/**
	 * Sync-only form: project stays null, so no files are sent and the server reads the end of the
	 * stream (-1) in place of a file count.
	 */
	public SubmitJob(ProjectProperties props) {
		super("Syncing code");
		this.props = props;
	}
	
	public void setEditor(GameEditor editor) {
		this.editor =editor;
	}
	
	/**
	 * @see Job#run(IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (project != null)
				monitor.beginTask(new StringBuffer("Submitting ").append(project.getName()).append(" to server").toString(), 100);
			else
				monitor.beginTask("Syncing with server", 100);
			// Of the 100 units begun above, submitCode reports 1, then 3, then 6.
			submitCode(monitor);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, "com.ibm.games", 0, e.getMessage(), e);
		} finally {
			monitor.done();
		}
		// Only reached when submitCode returned normally; on an exception the ERROR status has
		// already been returned.
		if (editor != null)
			editor.submitSuccess();
		
		return new Status(IStatus.OK, "com.ibm.games", 0, "", null);
	}

	private static void writeFile(OutputStream out, IResource resource) throws IOException, FileNotFoundException {
		BufferedInputStream fin = null;
		try {
			File file = resource.getLocation().toFile();
			fin = new BufferedInputStream(new FileInputStream(file));
			// The buffer is sized to the file length, and index counts the bytes actually read;
			// only those index bytes are sent in the packet.
			int length = (int) file.length();
			byte[] b = new byte[length];
			int index = 0;
			while (fin.available() > 0)
				index += fin.read(b, index, length - index);
			ServerUtil.writePacket(out, b, index);
		} catch (FileNotFoundException e) {
			Trace.trace(Trace.SEVERE, "Could not find file", e);
			throw e;
		} catch (IOException e) {
			Trace.trace(Trace.SEVERE, "Error writing file", e);
			throw e;
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
	 * such as /s/players2/x from passing as inside /s/players, because "/s/players2/x" does not
	 * start with "/s/players/".
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return filePath.startsWith(basePath);
	}

	/**
	 * Walks containers depth-first and adds only non-container resources, in the order members()
	 * returns them; folders themselves are never listed.
	 */
	protected static void getFiles(List list, IContainer container) throws CoreException {
		IResource[] resources = container.members();
		if (resources == null)
			return;
		int size = resources.length;
		for (int i = 0; i < size; i++) {
			if (resources[i] instanceof IContainer)
				getFiles(list, (IContainer) resources[i]);
			else {
				list.add(resources[i]);
			}
		}
	}

	protected void submitCode(IProgressMonitor monitor) throws Exception {
		Socket s = null;
		String host = props.getHostname();
		int port = props.getPort();
		// A game id is required before any connection is opened.
		if (props.getGameId() == null)
			throw new Exception(NLS.bind(Messages.submitDialogFail, new String[]{host + ":" + port, Messages.errorNoGame}));
		
		try {
			IPath path = LaunchPlugin.getInstance().getStateLocation().append("players");
			File playersDir = path.toFile();
			// The folder is created first so that downloaded files have a place to go and isWithin
			// compares against an existing base.
			if (!playersDir.exists())
				playersDir.mkdirs();
			
			s = new Socket(host, port);
			OutputStream out = s.getOutputStream();

			ServerUtil.writePropertyPacket(out, "HostName", ServerUtil.getHostName());
			ServerUtil.writePropertyPacket(out, "HostAddress", ServerUtil.getHostAddress());
			ServerUtil.writePropertyPacket(out, "Version", "3.1");
			ServerUtil.writePropertyPacket(out, "Game", props.getGameId());
			ServerUtil.writePropertyPacket(out, "Locale", Locale.getDefault().toString());
			ServerUtil.writeStringPacket(out, "READY");
			
			monitor.worked(1);
			InputStream in = s.getInputStream();
			String result = ServerUtil.readStringPacket(in);
			if (!"OK".equals(result))
				throw new Exception(NLS.bind(Messages.submitDialogFail, new String[]{host + ":" + port, result}));
			
			// send the project files if there is a project; otherwise signal a sync-only operation
			if (project != null) {
				// Refreshing syncs the workspace with the file system, so members() lists files as
				// they are on disk.
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				
				// get list of files
				List list = new ArrayList();
				getFiles(list, project);
				
				int count = list.size();
				// write(int) sends only the low 8 bits, so the file count goes as one byte.
				out.write(count);
	
				for (int i = 0; i < count; i++) {
					IResource resource = (IResource) list.get(i);
					// Each file is named by its project-relative path, so its folder layout goes
					// with it.
					String nm = resource.getProjectRelativePath().toString();
					ServerUtil.writeStringPacket(out, nm);
					SubmitJob.writeFile(out, resource);
				}
			} else {
				// Shutting down output sends end-of-stream while keeping the input side open for
				// the server's reply.
				s.shutdownOutput();
			}
			monitor.worked(3);
			
			// read and download any class or other files from the server
			int num = in.read();
			for (int i = 0; i < num; i++) {
				String name = ServerUtil.readStringPacket(in);
				int count = in.read();
				for (int j = 0; j < count; j++) {
					String nm = ServerUtil.readStringPacket(in);
					byte[] b = ServerUtil.readPacket(in);
					
					File f = path.append(name).append(new Path(nm)).toFile();
					if (!isWithin(playersDir, f))
						throw new IOException("Invalid file name: " + name + "/" + nm);
					File pf = f.getParentFile();
					if (!pf.exists())
						pf.mkdirs();
					
					// An existing file at that path is overwritten.
					FileOutputStream fout = new FileOutputStream(f);
					fout.write(b);
					fout.close();
				}
			}
			monitor.worked(6);
			
			Trace.trace(Trace.FINER, "Code submitted");
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Error submitting code", e);
			// Every failure, including a non-OK reply whose message is already bound with
			// host:port, is rebound here with the exception's message and class name.
			throw new Exception(NLS.bind(Messages.submitDialogFail, new String[]{host + ":" + port, e.getMessage() + " - " + e.getClass().getName()}));
		} finally {
			try {
				// The socket is closed on both the success and the failure path; close errors are
				// dropped.
				if (s != null)
					s.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

}
