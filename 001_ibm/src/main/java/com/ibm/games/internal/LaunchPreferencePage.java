/*
 * Preference page for the shared game server, a scoreboard viewer and a spectator mode. The server
 * controls read and change the plug-in's single Server directly, and updateState keeps the start
 * and stop buttons, status label and port spinner in line with whether it runs. The submission
 * host and port used for spectating live in the plug-in's preference store, with defaults set in
 * init, reset by performDefaults and saved only by performOk. Spectating runs as a background job
 * that repeatedly syncs with the submission server through SubmitJob and then plays a tournament,
 * while showing a scoreboard opens a window connected to a chosen host and port.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectProperties;
import com.ibm.games.internal.util.SWTUtil;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.server.Server;
import com.ibm.jgfw.internal.ui.MainWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

/**
 * The preference page in the workbench.
 */
public class LaunchPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * The same Server the plug-in hands out, so starting, stopping or changing its port here
	 * affects every other caller of getServer.
	 */
	protected Server server;
	protected Label serverLabel;
	protected Button start, stop;
	protected Spinner serverPort;

	protected Spinner scorePort;

	/** The submission server that Spectate syncs with, kept in the plug-in's preferences */
	protected static final String PREF_SPECTATE_HOST = "spectateHost"; //$NON-NLS-1$
	protected static final String PREF_SPECTATE_PORT = "spectatePort"; //$NON-NLS-1$
	protected Text spectateHost;
	protected Spinner spectatePort;

	/** Spectate jobs run one at a time, since each sets and restores the security manager */
	protected static final ISchedulingRule SPECTATE_RULE = new ISchedulingRule() {
		// The rule contains and conflicts only with itself, so the job manager never runs two jobs
		// holding it at once, while jobs with other rules are not held back.
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};
	
	/**
	 * Create a new instance of the receiver.
	 */
	public LaunchPreferencePage() {
		super();
		
		server = LaunchPlugin.getInstance().getServer();
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// Required before the convert*DLUsToPixels calls below, which depend on the font metrics
		// it records.
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		composite.setLayoutData(data);
		
		createServerSection(composite);
		createScoreboardSection(composite);

		Composite spectateRow = new Composite(composite, SWT.NONE);
		// Five columns hold the host label, host field, port label, port spinner and Spectate
		// button in one row.
		spectateRow.setLayout(new GridLayout(5, false));
		new Label(spectateRow, SWT.NONE).setText("Submission server:");
		spectateHost = new Text(spectateRow, SWT.BORDER);
		data = new GridData();
		data.widthHint = 100;
		spectateHost.setLayoutData(data);
		spectateHost.setText(getPreferenceStore().getString(PREF_SPECTATE_HOST));
		new Label(spectateRow, SWT.NONE).setText("Port:");
		spectatePort = new Spinner(spectateRow, SWT.BORDER);
		spectatePort.setMinimum(1);
		spectatePort.setMaximum(65535);
		// Starts from the stored value, or the default of 1234 set in init when nothing has been
		// saved.
		spectatePort.setSelection(getPreferenceStore().getInt(PREF_SPECTATE_PORT));
		Button spectate = SWTUtil.createButton(spectateRow, "Spectate...");
		spectate.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        // Uses what is currently in the fields, not what is stored, so spectating does not
		        // need OK to be pressed first.
		        playSpectator(getShell(), spectateHost.getText(), spectatePort.getSelection());
		    }
		});

		// Called after createServerSection because it touches the label, buttons and spinner built
		// there.
		updateState();

		return composite;
	}
	
	protected void createServerSection(Composite parent) {
		Group serverGroup = new Group(parent, SWT.NONE);
		serverGroup.setText("Server");
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		// Three columns: the port label, spinner and Start button on the first row, then the
		// status label spanning two cells and the Stop button.
		layout.numColumns = 3;
		serverGroup.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		serverGroup.setLayoutData(data);
		
		Label portLabel = new Label(serverGroup, SWT.NONE);
		portLabel.setText("Port:");
		
		serverPort = new Spinner(serverGroup, SWT.BORDER);
		serverPort.setMinimum(1);
		serverPort.setMaximum(9999999);
		data = new GridData();
		data.widthHint = 50;
		serverPort.setLayoutData(data);
		serverPort.setSelection(server.getPort());
		serverPort.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each change is passed to the server at once rather than waiting for OK.
				server.setPort(serverPort.getSelection());
			}
		});
		
		start = SWTUtil.createButton(serverGroup, "Start");
		
		serverLabel = new Label(serverGroup, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		serverLabel.setLayoutData(data);
		
		stop = SWTUtil.createButton(serverGroup, "Stop");
		
		start.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					server.start();
					// Pauses one second on the UI thread before updateState reads isStarted; any
					// exception from start is ignored and leaves the controls unchanged.
					Thread.sleep(1000);
					updateState();
				} catch (Exception e2) {
				}
			}
		});
		stop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					server.stop();
					updateState();
				} catch (Exception e2) {
				}
			}
		});
	}

	protected void createScoreboardSection(Composite parent) {
		Group scoreGroup = new Group(parent, SWT.NONE);
		scoreGroup.setText("Scoreboard");
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.numColumns = 3;
		scoreGroup.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		scoreGroup.setLayoutData(data);
		
		Label hostLabel = new Label(scoreGroup, SWT.NONE);
		hostLabel.setText("Hostname:");

		final Text scoreHost = new Text(scoreGroup, SWT.BORDER);
		data = new GridData();
		data.widthHint = 50;
		scoreHost.setLayoutData(data);
		scoreHost.setText("localhost"); //$NON-NLS-1$
		
		Button scoreboard = SWTUtil.createButton(scoreGroup, "Connect");

		Label portLabel = new Label(scoreGroup, SWT.NONE);
		portLabel.setText("Port:");
		
		scorePort = new Spinner(scoreGroup, SWT.BORDER);
		scorePort.setMinimum(1);
		scorePort.setMaximum(9999999);
		data = new GridData();
		data.widthHint = 50;
		scorePort.setLayoutData(data);
		// The scoreboard port starts at the local server's port, so with the default host
		// "localhost" Connect reaches this workbench's own server.
		scorePort.setSelection(server.getPort());
		
		
		scoreboard.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String hostname = scoreHost.getText();
				int port = scorePort.getSelection();
				showScoreboard(getShell(), hostname, port);
			}
		});
	}

	
	/**
	 * Update the state of the server controls
	 */
	protected void updateState() {
		if (server.isStarted()) {
			serverLabel.setText("The server is running");
			start.setEnabled(false);
			stop.setEnabled(true);
			// The port can only be edited while the server is stopped.
			serverPort.setEnabled(false);
		}
		else {
			serverLabel.setText("The server is stopped");
			start.setEnabled(true);
			stop.setEnabled(false);
			serverPort.setEnabled(true);
		}
	}

	/**
	 * Auto synchronize with the server
	 */
	protected void autoSync(ProjectProperties props) {
		SubmitJob job = new SubmitJob(props);
		// join makes the caller wait for the SubmitJob to finish; exceptions from join are ignored
		// and nothing reports whether the sync worked, so the caller goes on either way.
		job.schedule();
		try {
			// block while the sync takes place
			job.join();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Play a spectator tournament
	 */
	protected void playSpectator(Shell shell, String host, int port) {
	    GameType[] gt = LaunchPlugin.getGameTypes();
	    // With no game types contributed nothing happens; with exactly one it is chosen without a
	    // dialog.
	    if (gt.length == 0) {
	    	return;
	    }
	    
	    String gameId = gt[0].getId();
	    if (gt.length > 1) {
	    	// need to ask for the game to spectate
	    	GameSelectionDialog dialog = new GameSelectionDialog(shell, gt);
	    	if (dialog.open() == GameSelectionDialog.CANCEL) {
	    		return;
	    	}
	    	gameId = dialog.getGame().getId();
	    }

		// Each pass syncs and then plays a new tournament, in a job off the UI thread. The job ends
		// when the user cancels it (once the tournament being played is over) or when a pass fails.
		final String spectateId = gameId;
		Job job = new Job("Spectate") {
			protected IStatus run(IProgressMonitor monitor) {
				// Cancellation is only checked between passes, after the current tournament thread
				// has been joined.
				while (!monitor.isCanceled()) {
					ProjectProperties spectatorProps = new ProjectProperties();
					spectatorProps.setHostname(host);
					spectatorProps.setPort(port);
					spectatorProps.setGameId(spectateId);
			
					// Runs on the job's thread, so waiting for the sync here does not block the
					// UI.
					autoSync(spectatorProps);
					try {
						GameType game = LaunchPlugin.getGameType(spectateId);
						Bundle bundle = Platform.getBundle(game.getNamespace());
	
						Game g = new Game(bundle);
			            Skin skin = g.getSkin();
			            int ppm = g.getPlayersPerMatch();
	
			            com.ibm.jgfw.util.Trace.trace((byte) 2, "game: " + g); //$NON-NLS-1$
	
						List availablePlayers = new ArrayList();
	
					    // reading players from workspace
					    IPath path = LaunchPlugin.getInstance().getStateLocation();
					    String directory = path.toOSString();
						// Players are read from the plug-in state location and then filtered to
						// the spectated game.
						ProjectProperties[] players = Launcher.getPlayers(directory);
				
						// add players for the selected game only
						for (int i = 0; i < players.length; i++) {
							if (spectateId.equals(players[i].getGameId())) {
								availablePlayers.add(players[i]);
							}
						}
				
			            // if we do not have enough players to actually play a match
			            // get some sample players
			            if (availablePlayers.size() < ppm) {
			            	// get the sample players
			            	ProjectProperties[] samples = Launcher.getSamples(bundle);
	                
			           		int size = samples.length;
			            	// Tops up from the game's samples until ppm is reached: with ppm of 4
			            	// and one local player, the first three samples are added; with too
			            	// few samples the list stays short.
			            	for (int i = 0; i < size && availablePlayers.size() < ppm; i++) {
			            		availablePlayers.add(samples[i]);
			            	}
			            }
			    
					    int size = availablePlayers.size();
						IPlayer[] pl = new IPlayer[size];
						for (int i = 0; i < size; i++) {
						    ProjectProperties pp = (ProjectProperties) availablePlayers.get(i);
							String id = pp.getId();
							if (id.startsWith("class:")) { //$NON-NLS-1$
							    pl[i] = skin.getPlayerByClass(id.substring(7));
							}
							else {
							    pl[i] = skin.getPlayerByDir(id.substring(6));
							}
						}
	
						// Saved so it can be set back once play returns or throws.
						SecurityManager sm = System.getSecurityManager();
						ITournament tournament = new Tournament(g, pl, "Spectator", 2); //$NON-NLS-1$
						Launcher launcher = new Launcher();
						// The directory is given with a trailing separator.
						launcher.directory = path.toOSString() + File.separator;
	
						MainWindow mw = MainWindow.createMainWindow(g); 
						mw.setStandalone(false);
						launcher.setMainWindow(mw);
			            Thread thread;
			            try {
			            	thread = launcher.play(g, tournament, false, true, false);
			            } finally {
			            	// The saved security manager is put back whether play returns or
			            	// throws.
			            	System.setSecurityManager(sm);
			            }
						// One tournament at a time: the next pass starts when this one has been played,
						// in a window of its own.
						thread.join();
						// Closes this pass's window before the loop checks for cancellation and
						// starts the next pass.
						mw.exit();
					}
					catch (Exception e) {
						// An error is logged and ends the job with it.
						com.ibm.jgfw.util.Trace.trace((byte) 4, "Error loading tournament", e); //$NON-NLS-1$
						// Returning an error status leaves the loop and ends the job.
						return new Status(IStatus.ERROR, "com.ibm.games", 0, "Error loading tournament", e); //$NON-NLS-1$
					}
				}
				// Reached only once the monitor has been canceled.
				return Status.CANCEL_STATUS;
			}
		};
		// Marks the job as user-initiated so the workbench may show its progress to the user.
		job.setUser(true);
		job.setRule(SPECTATE_RULE);
		job.schedule();
	}
	
	/**
	 * Show the scoreboard.
	 */
	protected void showScoreboard(Shell shell, String hostname, final int port) {
	    GameType[] gt = LaunchPlugin.getGameTypes();
	    if (gt.length == 0) {
	    	return;
	    }
	    
	    String gameId = gt[0].getId();
	    // Same selection as in playSpectator: a dialog appears only when more than one game type
	    // exists.
	    if (gt.length > 1) {
	    	// need to ask for the game to spectate
	    	GameSelectionDialog dialog = new GameSelectionDialog(shell, gt);
	    	if (dialog.open() == GameSelectionDialog.CANCEL) {
	    		return;
	    	}
	    	gameId = dialog.getGame().getId();
	    }

		try {
			GameType game = LaunchPlugin.getGameType(gameId);
			Bundle bundle = Platform.getBundle(game.getNamespace());

			Game g = new Game(bundle);
	        com.ibm.jgfw.util.Trace.trace((byte) 2, "game: " + g); //$NON-NLS-1$
        	
        	// pick out the scoreboard
        	int n = g.getNumScoreboards();
        	// Stays 0 when the game has one scoreboard or none, so scoreboard 1 is requested.
        	int scr = 0;
        	if (n > 1) {

	            // create a button for each scoreboard
	            String[] s = new String[n+1];
	        	for (int i = 0; i < n; i++) {
	        		// Labels the buttons with letters; with n of 3 the buttons are A, B, C and
	        		// Cancel, and Cancel returns index 3.
	        		s[i] = "ABCDEFGHIJKL".substring(i, i+1); //$NON-NLS-1$
	        	}
	        	s[n] = IDialogConstants.CANCEL_LABEL;

	            MessageDialog scoreboardDialog = new MessageDialog(getShell(),
																			game.getName(), 
																			null, 
																			"Pick a scoreboard:",
																			MessageDialog.QUESTION, 
																			s,
																			0);
	            
				// open the dialog
				scr = scoreboardDialog.open();
				// Cancel is the last button, whose index equals n.
				if (scr == n) {
					return;
				}
        	}
        	
			// open the scoreboard
			MainWindow mw = MainWindow.createMainWindow(g);
			mw.setStandalone(false);
			// The dialog index is zero-based while the scoreboard number passed here starts at 1,
			// so picking B gives scr 1 and scoreboard 2.
			mw.createScoreboardComponent(hostname, port, scr+1);
			mw.showScoreboard();
		}
		catch (Exception e) {
			// Errors are only traced, so the user sees no message.
			com.ibm.jgfw.util.Trace.trace((byte) 4, "Error loading tournament", e); //$NON-NLS-1$
		}
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(LaunchPlugin.getInstance().getPreferenceStore());
		// Defaults apply whenever the store has no saved value for the key.
		getPreferenceStore().setDefault(PREF_SPECTATE_HOST, "localhost"); //$NON-NLS-1$
		getPreferenceStore().setDefault(PREF_SPECTATE_PORT, 1234);
	}

	/**
	 * @see IPreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		spectateHost.setText(getPreferenceStore().getDefaultString(PREF_SPECTATE_HOST));
		// Only the spectate fields are reset, and nothing reaches the store until performOk.
		spectatePort.setSelection(getPreferenceStore().getDefaultInt(PREF_SPECTATE_PORT));
		super.performDefaults();
	}

	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		getPreferenceStore().setValue(PREF_SPECTATE_HOST, spectateHost.getText());
		// Both values are saved as they stand, even when the host field is empty.
		getPreferenceStore().setValue(PREF_SPECTATE_PORT, spectatePort.getSelection());
		return super.performOk();
	}


}
