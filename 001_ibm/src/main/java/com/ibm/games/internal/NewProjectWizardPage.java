/*
 * Adds a game-type chooser to Eclipse's standard new-project page and creates the project from the
 * chosen game when the wizard finishes. A read-only combo is filled from
 * LaunchPlugin.getGameTypes(). Each selection updates selectedGame, an image label and a
 * description label. performFinish passes selectedGame, the project name and an optional location
 * to ProjectUtil.createGameProject in a forked, cancelable runnable run by the wizard container.
 * createControl must run before setVisible or performFinish, because it creates combo and sets
 * selectedGame.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * New project wizard page
 */
public class NewProjectWizardPage extends WizardNewProjectCreationPage {
	/**
	 * Combo item i is the name of games[i], because both are filled in the same order, so a
	 * selection index can be used directly on games.
	 */
	protected Combo combo;
	protected GameType[] games;
	/**
	 * Set to the first game when the controls are built and again on each combo selection;
	 * performFinish refuses to finish while this is null.
	 */
	protected GameType selectedGame = null;
	
	public NewProjectWizardPage() {
		super("create game project");
		setTitle(Messages.wizNewProjectTitle);
		setDescription(Messages.wizNewProjectDescription);
		setImageDescriptor(LaunchPlugin.getImageDescriptor("new_project"));
		setInitialProjectName("Game");
	}

	/**
	 * Creates the wizard's UI controls.
	 * 
	 * @param parent
	 *            - parent SWT composite
	 */
	public void createControl(Composite parent) {
		// super builds the name and location groups first, so the game group is created as a later
		// child and must be moved to the top afterwards.
		super.createControl(parent);
		Composite composite = (Composite)getControl();

		// create the game group; it is moved above the project
		// information group in the wizard
		createGameGroup(composite);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
		data.widthHint = convertHorizontalDLUsToPixels(475);
		composite.setLayoutData(data);
	}

	/**
	 * Creates the control for choosing which game interface to use.
	 *
	 * @param parent org.eclipse.swt.widgets.Composite
	 */
	protected void createGameGroup(Composite parent) {
		Composite gameComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns hold the label, the combo and the image; the image spans two rows, so the
		// description, spanning two columns, sits under the label and combo.
		layout.numColumns = 3;
		gameComposite.setLayout(layout);
		gameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label projectLabel = new Label(gameComposite, SWT.NONE);
		projectLabel.setText(Messages.preferencePageGame);
		projectLabel.setFont(parent.getFont());
		
		games = LaunchPlugin.getGameTypes();
		int size = games.length;
		
		String[] items = new String[size];
		int sel = -1;
		for (int i = 0; i < size; i++) {
			items[i] = games[i].getName();
		}

		combo = new Combo(gameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(items);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setFont(parent.getFont());

		final Label image = new Label(gameComposite, SWT.NONE);
		GridData data = new GridData();
		data.widthHint = 100;
		data.heightHint = 100;
		data.verticalSpan = 2;
		image.setLayoutData(data);
		
		final Label description = new Label(gameComposite, SWT.WRAP);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		data.horizontalIndent = 20;
		data.heightHint = 50;
		data.horizontalSpan = 2;
		description.setLayoutData(data);
		description.setText("x");
		
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection index maps straight into games because the combo items were built
				// from games in the same order.
				selectedGame = games[combo.getSelectionIndex()];
				
				image.setImage(selectedGame.getImage());
				description.setText(selectedGame.getDescription());
			}
		});
		if (sel >= 0)
			combo.select(sel);
		else
			combo.select(0);

		// Selecting programmatically with select() sends no selection event, so the listener's
		// work is repeated here to set the initial state.
		selectedGame = games[combo.getSelectionIndex()];
		image.setImage(selectedGame.getImage());
		description.setText(selectedGame.getDescription());
		
		// Child 0 is the first control super.createControl made, so this puts the game group above
		// everything else on the page.
		gameComposite.moveAbove(parent.getChildren()[0]);
	}

	/**
	 * Runs the wizard.
	 */
	public boolean performFinish() {
		// create project
		final String name = getProjectName();
		final IPath path;
		// When the default location is in use, path stays null; otherwise the location the user
		// entered is passed on.
		if (useDefaults())
			path = null;
		else
			path = getLocationPath();

		if (name == null || name.length() == 0 || selectedGame == null)
			return false;
		
		// Every exception, including a cancel, is wrapped in InvocationTargetException, so a
		// cancel is reported as a failure, and performFinish returns false.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					IStatus status = null;
					ProjectUtil.createGameProject(selectedGame, name, path, monitor);
					if (status != null && !status.isOK())
						monitor.setCanceled(true);
					
					if (monitor.isCanceled())
						throw new Exception("Creation canceled");
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// fork=true runs the operation off the UI thread and cancelable=true lets the user
			// cancel it through the monitor.
			getWizard().getContainer().run(true, true, op);
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Could not create server project", e);
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @see IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus goes to the game combo each time the page is shown.
		if (visible)
			combo.setFocus();
	}
}
