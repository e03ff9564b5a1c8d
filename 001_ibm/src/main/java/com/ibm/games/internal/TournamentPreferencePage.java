package com.ibm.games.internal;

import com.ibm.games.internal.util.SWTUtil;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.ui.MainWindow;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

/**
 * Preference page for creating, playing back and deleting tournaments.
 */

public class TournamentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	protected Table table;
	protected List tournaments;

	/**
	 * Contributes controls to this preference page.
	 * <p>
	 * This is a framework hook method for sub-classes to
	 * contribute controls to this page. The <code>Control</code>
	 * returned is visible (using <code>setVisible(true)</code>.
	 * All other <code>Control</code> s created under the composite
	 * will be merged in to the <code>Control</code> that is returned.
	 * This method is called once when the page is created
	 * in a call that flows from the page's constructor to its
	 * <code>createControl</code> method.
	 * </p>
	 *
	 * @param parent the parent composite to contain the page's controls
	 * @return the top-level control for this class
	 */
	protected Control createContents(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
		composite.setLayoutData(data);
		
		// table listing the saved tournaments
		table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 150;
		data.verticalSpan = 3;
		table.setLayoutData(data);
		TableLayout tableLayout= new TableLayout();
		// A single column with no header, holding the tournament name.
		new TableColumn(table, SWT.RIGHT);
		ColumnWeightData colData = new ColumnWeightData(40, 40, true);
		tableLayout.addColumnData(colData);
		table.setLayout(tableLayout);
		
		tournaments = TournamentRef.load();
		fillTable();
		
		// create tournament button
		Button tour = SWTUtil.createButton(composite, "New...");
		tour.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				runTournament();	
			}
		});
		
		// play tournament button
		Button play = SWTUtil.createButton(composite, "Play");
		play.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int sel = table.getSelectionIndex();
				if (sel < 0)
					return;
				// Relies on fillTable having added the rows in the same order as the list.
				TournamentRef ref = (TournamentRef)tournaments.get(sel);
				playTournament(getShell(), ref);
			}
		});
		
		// delete tournament button
		Button delete = SWTUtil.createButton(composite, "Delete");
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int sel = table.getSelectionIndex();
				if (sel < 0)
					return;
				// The list is saved and the table rebuilt right away, so rows and list indexes
				// stay aligned.
				tournaments.remove(sel);
				TournamentRef.save(tournaments);
				
				fillTable();
			}
		});
		
		return composite;
	}
	
	protected void runTournament() {
		// pick game to run it on
		final Shell shell = getShell();
		// With no game types nothing happens. With exactly one, it is used without asking.
		GameType[] gt = LaunchPlugin.getGameTypes();
		if (gt.length == 0)
			return;
		String gameId = gt[0].getId();
		if (gt.length > 1) {
			GameSelectionDialog dialog = new GameSelectionDialog(shell, gt);
			if (dialog.open() == Dialog.CANCEL)
				return;
			gameId = dialog.getGame().getId();
		}
		final String gameId2 = gameId;
		
		Job job = new Job("Run Tournament") {
			public IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Run tournament", IProgressMonitor.UNKNOWN);
				try {
					TournamentUtil t = new TournamentUtil();
					// Runs off the UI thread, so the table refresh below is handed to the display
					// thread with asyncExec.
					t.runTournament(shell, gameId2, tournaments, monitor);
				} catch (Exception ex) {
					com.ibm.jgfw.util.Trace.trace((byte) 4, "Error running tournament", ex);
				}
				// Runs whether or not the tournament succeeded. Errors are only traced, and the
				// job still returns OK.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						fillTable();
					}
				});
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}
	
	protected void playTournament(Shell shell, TournamentRef ref) {
		final IPath path = ref.absoluteFolder;
		final String gameId = ref.gameId;
		
		try {
			// find game id to determine which skin to use
			GameType game = LaunchPlugin.getGameType(gameId);
			Bundle bundle = Platform.getBundle(game.getNamespace());
			
			// load the game from its bundle
			final Game g = new Game(bundle);
			com.ibm.jgfw.util.Trace.trace((byte) 2, new StringBuffer("game: ").append(g).toString());
			
			Job job = new Job("Playback Tournament") {
				public IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Playback tournament", IProgressMonitor.UNKNOWN);
					try {
						// play back the stored tournament
						ITournament tournament = Tournament.read(g.getSkin(), path.append("tournament.dat").toOSString());
						Launcher l = new Launcher();
						// Given with a trailing separator.
						l.directory = new StringBuffer(path.toOSString()).append(File.separator).toString();
						MainWindow mw = MainWindow.createMainWindow(g);
						mw.setStandalone(false);
						l.setMainWindow(mw);
						l.play(g, tournament, true, true, true);
						return Status.OK_STATUS;
					} catch (Exception e) {
						return new Status(IStatus.ERROR, "com.ibm.games", 0, "Error playing tournament", e);
					}	
				}
			};
			job.setUser(true);
			job.schedule();
		} catch (Exception e) {
			com.ibm.jgfw.util.Trace.trace((byte) 4, "Error loading tournament", e);
		}
	}

	protected void fillTable() {
		// show the names of the loaded tournaments
		table.removeAll();
		
		Iterator iterator = tournaments.iterator();
		while (iterator.hasNext()) {
			TournamentRef ref = (TournamentRef)iterator.next();
			TableItem item = new TableItem(table, 0);
			item.setText(0, ref.name);
		}
	}
	
	public void init(IWorkbench workbench) {
		// do nothing
	}

	protected void performDefaults() {
		super.performDefaults();
	}

	public boolean performOk() {
		return super.performOk();
	}

}
