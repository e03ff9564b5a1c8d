package com.ibm.games.internal.server;

import com.ibm.games.internal.LaunchPlugin;
import com.ibm.jgfw.internal.server.IServerListener;
import com.ibm.jgfw.internal.server.IServerListener.ConnectionEvent;
import com.ibm.jgfw.internal.server.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Contains the submission server view.
 * Also stores the server activity data used in the server state chart.
 */
public class ServerView extends ViewPart {

	/** The access number sampling interval */
	private static final int STEP = 2 * 1000; // in ms

	/** The server object */
	protected Server server;
	
	/** The busy chart control */
	protected ServerUsageControl busy;
	
	/** Listener to server events */
	protected IServerListener listener;

	/** Server events as they happen; adds and removes hold the list's lock */
	protected List events = Collections.synchronizedList(new ArrayList());
	
	public ServerView() {
		server = LaunchPlugin.getInstance().getServer();

		// Listen for server events to display in the chart
		listener = new IServerListener() {
			public void serverStateChanged() {
				// Listener calls may arrive off the UI thread, so the redraw is marshalled with
				// syncExec.
				getSite().getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						busy.redraw();
					}
				});
			}
			
			public void connectionCompleted(ConnectionEvent ce) {
				// Events accumulate here. getData copies them under the list's lock and prunes old
				// ones.
				events.add(ce);
			}
		};
		server.addListener(listener);

	}
	
	public void createPartControl(Composite parent) {

		// Create main composite
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		// Make it so borders don't impact the size calc
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 2;
		comp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);
		
		// Add the busy control
		busy = new ServerUsageControl(comp, SWT.NO_BACKGROUND);
		gd = new GridData(GridData.FILL_BOTH);
		busy.setLayoutData(gd);
		busy.setServerView(this);
	}
	
	/**
	 * Returns the recent server activity data as an array of ints representing
	 * the # of hits per STEP milliseconds in the past.  At the 0 index
	 * will be the hits for the last STEP millis, at index 1 the hits for the
	 * STEP millis before that, etc.  The array will be size 150.
	 */
	public int[] getData() {
		// 150 buckets of STEP (2 s) cover the last 300 s.
		final int LEN = 150;
		int[] data = new int[LEN];
		ConnectionEvent[] list;
		synchronized (events) {
			list = new ConnectionEvent[events.size()];
			events.toArray(list);
		}

		Date date = new Date();
		long time = date.getTime();

		// Normalize the current time
		time = time - (time % STEP);
		time += STEP;
		
		// Parse through events and append to appropriate array index
		// (most recent is index 0)
		int size = list.length;
		for (int i = 0; i < size; i++) {
			ConnectionEvent ce = list[i];
			long diff = (time - ce.time.getTime()) / STEP;
			// Events past the range are removed so the list stays bounded. A negative diff (a
			// timestamp after the slot end) is ignored.
			if (diff >= LEN) {
				// Out of our reporting time range
				events.remove(ce);
			} else if (diff >= 0) {
				data[(int) diff]++;
			}
		}
		
		return data;
	}

	public void setFocus() { }
	
	/**
	 * Remove the listener.
	 */
	public void dispose() {
		// Detaches the listener so the server stops calling into this disposed view.
		server.removeListener(listener);
		super.dispose();
	}

}
