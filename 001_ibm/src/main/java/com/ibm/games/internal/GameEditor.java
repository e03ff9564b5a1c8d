/*
 * Implements a workbench editor for a game player project's properties file, letting the user set
 * the player's identity and server, pick a match line-up, and then run, debug or submit it. init
 * must run before createPartControl: it loads the ProjectProperties from the opened file and fills
 * availablePlayers with that project, the game bundle's sample players and the players registered
 * for the same game id. The UI builds three form sections; the two tables read availablePlayers
 * and matchPlayers live through their content providers, and every add, remove or selection change
 * ends in setEnablement. run writes the match players' ids to a playlist file and launches the
 * project's launch configuration. submit schedules a SubmitJob, and submitSuccess merges newly
 * registered players into the opponent table.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.Playlist;
import com.ibm.games.internal.util.ProjectProperties;
import com.ibm.jgfw.Launcher;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.util.PlayerProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Bundle;

public class GameEditor extends EditorPart {

	/**
	 * Editor id that open() uses both to find an already open editor and to open a new one.
	 */
	protected static final String EDITOR_ID = "com.ibm.games.editor";
	/**
	 * Character limit applied to the name and organization text fields.
	 */
	protected static final int MAX_STRING_LENGTH = 20;
	
	
	/**
	 * Returns the current contents of availablePlayers on every viewer request; the viewer input
	 * itself is ignored.
	 */
	class OpponentContentProvider extends ContentProvider {
		public Object[] getElements(Object inputElement) {
			return availablePlayers.toArray();
		}
	}
	
	/**
	 * Returns the current contents of matchPlayers in list order; the viewer input is ignored.
	 */
	class MatchContentProvider extends ContentProvider {
		public Object[] getElements(Object inputElement) {
			return matchPlayers.toArray();
		}
	}
	
	/**
	 * Column 0 shows a player's name and any other column its organization; isSample is true only
	 * for a ProjectProperties whose own isSample is true.
	 */
	class PlayerLabelProvider extends LabelProvider implements ISampleLabelProvider{
		
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ProjectProperties) {
				ProjectProperties player = (ProjectProperties) element;
				
				if (columnIndex == 0)
					return notNull(player.getName());
				else
					return notNull(player.getOrganization());
			}
			return notNull("test");
		}
		
		public boolean isSample(Object element){
			if(element instanceof ProjectProperties){
				ProjectProperties player = (ProjectProperties) element;
				if (player.isSample())
					return true;
			}
			return false;
		}
	}

	/**
	 * Orders rows with the inherited collator by name or by organization, with a null value
	 * compared as the empty string, so a player with no organization sorts before "Acme". Every
	 * element is cast to ProjectProperties.
	 */
	class PlayerViewerSorter extends ViewerSorter {
		boolean sortByTeamName;

		public PlayerViewerSorter(boolean sortByTeamName) {
			super();
			this.sortByTeamName = sortByTeamName;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			ProjectProperties t1 = (ProjectProperties) e1;
			ProjectProperties t2 = (ProjectProperties) e2;

			// True sorts on the name column, false on the organization column.
			if (sortByTeamName)
				return collator.compare(notNull(t1.getName()), notNull(t2.getName()));
			else
				return collator.compare(notNull(t1.getOrganization()), notNull(t2.getOrganization()));
		}
		
		protected String notNull(String s) {
			if (s == null)
				return "";
			else
				return s;
		}
	}
	
	/** ID of the game */
	protected String gameId;
	
	/** number of players per match */
	protected int playersPerMatch = -1;
	
	/** file that is being opened */
	protected IFile file;
	/** properties in this editor */
	protected ProjectProperties props;
	
	/**
	 * Candidates for the match: this project's own props first, then sample and registered
	 * players. Adding a player to the match does not take it out of this list.
	 */
	protected List availablePlayers = new ArrayList();
	/**
	 * Line-up in the order the players were added; run writes their ids in this order. add does
	 * not check for duplicates, so one player can appear more than once.
	 */
	protected List matchPlayers = new ArrayList();
	
	protected Button add;
	protected Button addMe;
	protected Button remove;
	protected Button removeAll;
	protected Button random;
	protected Button submit;
	protected Button run;
	protected Button debug;
	
	protected Text serverHost;
	protected Text serverPort;
	protected Text name;
	protected Text organization;

	private FormToolkit toolkit;

	protected String gameName;
	
	protected TableViewer opponentTableViewer;
	protected TableViewer playersTableViewer;

	/**
	 * Null while name and organization are both filled in; doSave refuses to save and
	 * setEnablement disables Submit while it is non-null.
	 */
	protected String validationMsg;

	/**
	 * Needs props from init, since the section builders read it. validate must come before
	 * setEnablement because Submit's state reads validationMsg, and all buttons must exist by
	 * then.
	 */
	public void createPartControl(Composite parent) {
		// Called for its side effect of setting the toolkit field, which every create method below
		// uses.
		getFormToolkit(parent.getDisplay());
		final ScrolledForm form = toolkit.createScrolledForm(parent);
		if (gameName != null)
			form.setText(gameName);
		else
			form.setText(Messages.editorTitle);
		form.getBody().setLayout(new GridLayout());
		
 		// create the page composite
		Composite pageComposite = toolkit.createComposite(form.getBody());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		pageComposite.setLayout(layout);
		pageComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL));
		pageComposite.setFont(parent.getFont());

		createIdentificationSection(pageComposite);
		createConnectionSection(pageComposite);
		createMatchSection(pageComposite);
		
		Dialog.applyDialogFont(pageComposite);
		// Recomputes the scrolled form's size once all sections have been added.
		form.reflow(true);
		
		validate();
		setEnablement();
	}
	
	protected void createIdentificationSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED | Section.DESCRIPTION);
		section.setText(Messages.identificationSectionTitle);
		section.setDescription(Messages.identificationSectionDescription);
		section.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));

		Composite composite = toolkit.createComposite(section);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 15;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL));
		
		toolkit.paintBordersFor(composite);
		section.setClient(composite);
		
		// add controls to composite		    	
		createLabel(composite, Messages.preferencePageName);

		// Writes each keystroke into props, redraws the props row in the opponent table, refreshes
		// the players table in case props was added there with Add Me, then revalidates so Submit
		// follows the new value.
		name = createText(composite, props.getName(), new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				props.setName(name.getText());
				opponentTableViewer.update(props, null);
				playersTableViewer.refresh();
				validate();
				setEnablement();
			}
		});
		name.setTextLimit(MAX_STRING_LENGTH);
		
		// Spans two grid rows so the button sits beside both the name and organization fields in
		// the three-column grid.
		submit = createButton(composite, Messages.submit);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		data.verticalSpan = 2;
		submit.setLayoutData(data);
		submit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				submit();
			}
		});
		
		createLabel(composite, Messages.preferencePageOrganization);
		
		// Same flow as the name field: update props, redraw both tables, revalidate and reset
		// buttons.
		organization = createText(composite, props.getOrganization(), new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				props.setOrganization(organization.getText());
				opponentTableViewer.update(props, null);
				playersTableViewer.refresh();
				validate();
				setEnablement();
			}
		});
		organization.setTextLimit(MAX_STRING_LENGTH);
	}
	
	/**
	 * Created without the EXPANDED flag, so the connection section starts collapsed behind its
	 * twistie.
	 */
	protected void createConnectionSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.FOCUS_TITLE | Section.DESCRIPTION);
		section.setText(Messages.connectionSectionTitle);
		section.setDescription(Messages.connectionSectionDescription);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		section.setLayoutData(data);

		Composite composite = toolkit.createComposite(section);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 15;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		
		toolkit.paintBordersFor(composite);
		section.setClient(composite);
		
		// add controls to composite		    	
		createLabel(composite, Messages.preferencePageServerHost);

		serverHost = createText(composite, props.getHostname(), new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				props.setHostname(serverHost.getText());
			}
		});
		
		createLabel(composite, Messages.preferencePageServerPort);
		
		// The port is parsed on every keystroke; text that is not an integer leaves the last good
		// value in props, so typing 8, 80, then 80a leaves the port at 80.
		serverPort = createText(composite, new StringBuffer(String.valueOf(props.getPort())).toString(), new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					props.setPort(Integer.parseInt(serverPort.getText()));
				} catch (Exception e2) {
					// ignore invalid port numbers
				}
			}
		});
		
		// With a locked server both fields are read-only, so the user cannot change host or port
		// here.
		if (props.isServerLocked()) {
			serverHost.setEditable(false);
			serverPort.setEditable(false);
		}
	}
	
	/**
	 * The section spans both columns of the page grid; its own three columns hold the opponent
	 * table, the button column and the players area.
	 */
	protected void createMatchSection(Composite parent) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.FOCUS_TITLE | Section.EXPANDED | Section.DESCRIPTION);
		section.setText(Messages.matchSectionTitle);
		section.setDescription(Messages.matchSectionDescription);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		section.setLayoutData(data);
		
		Composite composite = toolkit.createComposite(section);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 15;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL));
		
		toolkit.paintBordersFor(composite);
		section.setClient(composite);
		
		// Header row of the three columns; the empty label fills the middle column above the
		// buttons.
		toolkit.createLabel(composite, Messages.opponentTable);
		toolkit.createLabel(composite, "");
		toolkit.createLabel(composite, Messages.playerTable);
		
		// Opponent table
		Table opponentTable = new Table(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		data = new GridData(GridData.FILL_VERTICAL | GridData.FILL_BOTH);
		data.widthHint = 250;
		data.heightHint = 170;
		opponentTable.setLayoutData(data);
		
		opponentTableViewer = new SampleTableViewer(opponentTable);
		opponentTableViewer.setContentProvider(new OpponentContentProvider());
		opponentTableViewer.setLabelProvider(new PlayerLabelProvider());
		// The opponent table starts sorted by organization; clicking a column header installs a
		// new sorter for that column.
		opponentTableViewer.setSorter(new PlayerViewerSorter(false));
		TableLayout tableLayout = new TableLayout();
		TableColumn column = new TableColumn(opponentTable, SWT.LEFT);
		column.setText(Messages.name);
		// Weight 45 against 55 for the organization column splits the width 45 to 55; 45 is also
		// the minimum width and the column can be resized.
		ColumnWeightData colData = new ColumnWeightData(45, 45, true);
		tableLayout.addColumnData(colData);
		column.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				opponentTableViewer.setSorter(new PlayerViewerSorter(true));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		column = new TableColumn(opponentTable, SWT.LEFT);
		column.setText(Messages.organization);
		colData = new ColumnWeightData(55, 55, true);
		tableLayout.addColumnData(colData);
		column.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				opponentTableViewer.setSorter(new PlayerViewerSorter(false));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		opponentTable.setLayout(tableLayout);
		opponentTable.setHeaderVisible(true);
		
		// A fixed input object; the content provider ignores it and returns availablePlayers.
		opponentTableViewer.setInput("root");

		opponentTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// add this player
				if(playersPerMatch > 0 && matchPlayers.size() == playersPerMatch){
					return;
				}
				add(getSelectedPlayer());
			}
		});

		// Buttons
		Composite middle = toolkit.createComposite(composite);

		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 5;
		layout.verticalSpacing = 10;
		layout.numColumns = 1;
		middle.setLayout(layout);
		middle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		
		// The five buttons are stacked in a single column between the two tables.
		addMe = createButton(middle, Messages.addMe);
		add = createButton(middle, Messages.add);
		random = createButton(middle, Messages.addRandom);
		remove = createButton(middle, Messages.remove);
		removeAll = createButton(middle, Messages.removeAll);
		
		// Players table
		Composite composite2 = toolkit.createComposite(composite);

		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		layout.numColumns = 2;
		composite2.setLayout(layout);
		composite2.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_BOTH));
		
		// Spans both columns of composite2 so that Run and Debug sit side by side below it.
		Table playersTable = new Table(composite2, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		data = new GridData(GridData.FILL_VERTICAL | GridData.FILL_BOTH);
		data.widthHint = 250;
		data.horizontalSpan = 2;
		playersTable.setLayoutData(data);
		
		playersTableViewer = new SampleTableViewer(playersTable);
		// No sorter is set, so rows keep the order in which they were added until a column header
		// is clicked.
		playersTableViewer.setContentProvider(new MatchContentProvider());
		playersTableViewer.setLabelProvider(new PlayerLabelProvider());
		tableLayout = new TableLayout();
		column = new TableColumn(playersTable, SWT.LEFT);
		column.setText(Messages.name);
		colData = new ColumnWeightData(45, 45, true);
		tableLayout.addColumnData(colData);
		column.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				playersTableViewer.setSorter(new PlayerViewerSorter(true));
			}
	
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		column = new TableColumn(playersTable, SWT.LEFT);
		column.setText(Messages.organization);
		colData = new ColumnWeightData(55, 55, true);
		tableLayout.addColumnData(colData);
		column.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				playersTableViewer.setSorter(new PlayerViewerSorter(false));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		playersTable.setLayout(tableLayout);
		playersTable.setHeaderVisible(true);
		
		playersTableViewer.setInput("root");

		// A double-click with nothing selected passes null, which remove ignores.
		playersTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// remove this player
				remove(getSelectedMatchPlayer());
			}
		});

		// playersTableViewer button listeners
		add.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				add(getSelectedPlayer());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		addMe.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Adds this project's own properties to the match, whether or not they are already
				// in it.
				add(props);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
		random.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Counts the players to add: the free slots when there is a limit, otherwise one,
				// capped at the number available. With 4 per match, 1 chosen and 10 available, num
				// is 3.
				int size = availablePlayers.size();
				int num = 1;
				if (playersPerMatch > 0) {
					num = playersPerMatch - matchPlayers.size();
				}
				if(num > size){
					num = size;
				}
				if (num <= 0) {
					return;
				}
				// A copy of availablePlayers, so that picked entries can be cleared without
				// touching the list itself.
				PlayerProperties[] pp = new PlayerProperties[size];
				availablePlayers.toArray(pp);
				Random r = new Random();
				int count = 0;
				int rand = 0;
				// A drawn slot is set to null and skipped if drawn again, so num distinct entries
				// are added. The loop ends because num is never more than size. Entries already in
				// the match can still be drawn.
				while(count < num){
					rand = r.nextInt(size);
					if(pp[rand] == null){
						continue;					 
					}
					add(pp[rand]);
					pp[rand] = null;
					count++;
				}
				setEnablement();
				}
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});

		remove.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				remove(getSelectedMatchPlayer());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		removeAll.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Copies the line-up first because remove changes matchPlayers while the loop
				// runs.
				int size = matchPlayers.size();
				PlayerProperties[] pp = new PlayerProperties[size];
				matchPlayers.toArray(pp);				
				for(int i = 0; i < size; i++){
					remove(pp[i]);
				}
				setEnablement();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		run = createButton(composite2, Messages.run);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		run.setLayoutData(data);
		run.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The mode string is passed directly to the launch configuration's launch call.
				run("run");
			}
		});
		debug = createButton(composite2, Messages.debug);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		debug.setLayoutData(data);
		debug.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				run("debug");
			}
		});
		
		// update button enablement when the selection changes
		opponentTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setEnablement();
			}
		});
		
		playersTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setEnablement();
			}
		});
	}
	
	/**
	 * Returns the first selected opponent cast to ProjectProperties, or null when nothing is
	 * selected.
	 */
	protected PlayerProperties getSelectedPlayer() {
		IStructuredSelection sel = (IStructuredSelection) opponentTableViewer.getSelection();
		if (sel == null)
			return null;
		return (ProjectProperties) sel.getFirstElement();
	}
	
	/**
	 * Same as getSelectedPlayer, but reads the players table.
	 */
	protected PlayerProperties getSelectedMatchPlayer() {
		IStructuredSelection sel = (IStructuredSelection) playersTableViewer.getSelection();
		if (sel == null)
			return null;
		return (ProjectProperties) sel.getFirstElement();
	}
	
	/**
	 * Add a player to match
	 * @param player
	 */
	protected void add(PlayerProperties player) {
		if (player == null)
			return;
		
		matchPlayers.add(player);
		playersTableViewer.add(player);
		setEnablement();
		
		getEditorSite().setSelectionProvider(new ISelectionProvider() {
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				// ignore
			}
			public ISelection getSelection() {
				return new ISelection() {
					public boolean isEmpty() {
						return false;
					}
				};
			}
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				// ignore
			}
			public void setSelection(ISelection selection) {
				// ignore
			}
		});
	}

	/**
	 * Remove a player from a match
	 * @param player
	 */
	protected void remove(PlayerProperties player) {
		if (player == null)
			return;
		
		int i = matchPlayers.indexOf(player);
		
		matchPlayers.remove(player);
		playersTableViewer.remove(player);
		
		if (matchPlayers.size() > 0) {
			if (i > 0)
				i--;
			Object pl = matchPlayers.get(i);
			playersTableViewer.setSelection(new StructuredSelection(pl));
		}
		
		// The player goes back to the opponent list only when it is missing there.
		if (!availablePlayers.contains(player)) {
			availablePlayers.add(player);
			opponentTableViewer.add(player);
		}
		
		setEnablement();
	}
	
	/**
	 * Fails when props is loaded and either name or organization is null or empty; the message is
	 * shown on the status line, and a null message clears it.
	 */
	protected void validate() {
		validationMsg = null;
		if (props != null) {
			if (props.getName() == null || props.getName().length() < 1 || props.getOrganization() == null || props.getOrganization().length() < 1)
				validationMsg = "Name and Organization cannot be empty";
		}
		
		getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(validationMsg);
	}
	
	/**
	 * Remove needs a selected match player. The Add buttons are off when there are no candidates
	 * or the match is full, e.g. 2 of 2 players per match. Run and Debug need at least one match
	 * player, and Submit needs validation to pass.
	 */
	protected void setEnablement() {
		if (matchPlayers.isEmpty()) {
			remove.setEnabled(false);
			removeAll.setEnabled(false);
		} else {
			remove.setEnabled(!playersTableViewer.getSelection().isEmpty());
			removeAll.setEnabled(true);
		}
		if (availablePlayers.isEmpty() || (playersPerMatch > 0 && matchPlayers.size() == playersPerMatch)) {
			add.setEnabled(false);
			addMe.setEnabled(false);
			random.setEnabled(false);
		} else {
			add.setEnabled(!opponentTableViewer.getSelection().isEmpty());
			addMe.setEnabled(true);
			random.setEnabled(true);
		}
		run.setEnabled(!matchPlayers.isEmpty());
		debug.setEnabled(!matchPlayers.isEmpty());
		submit.setEnabled(validationMsg == null);
	}
	
	public void setupPlayers(Skin skin, byte tournamentType, String directory) {
	}
	
	// create a button
	protected Button createButton(Composite parent, String text) {
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		button.setLayoutData(data);
		return button;
	}
	
	/**
	 * Builds a text control with no modify listener.
	 */
	protected Text createText(Composite parent, String value) {
		return createText(parent, value, null);
	}
	
	// create a text control
	protected Text createText(Composite parent, String value, ModifyListener listener) {
		if (value == null)
			value = "";
		Text text = toolkit.createText(parent, value);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = 125;
		text.setLayoutData(data);
		if (listener != null)
			text.addModifyListener(listener);
		return text;
	}

	/**
	 * Label drawn in the form toolkit's title colour.
	 */
	protected Label createLabel(Composite parent, String text) {
		Label label = toolkit.createLabel(parent, text);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		return label;
	}

	public void doSave(IProgressMonitor monitor) {
		// Saving is refused while validation fails. An error from the save itself is shown, and the
		// monitor is cancelled so that callers know the file was not saved.
		if (validationMsg != null) {
			MessageDialog.openError(getEditorSite().getShell(), "Save", validationMsg);
			return;
		}
		
		try {
			props.save(file, monitor);
		} catch (Exception e) {
			MessageDialog.openError(getEditorSite().getShell(), "Save", e.getMessage());
			monitor.setCanceled(true);
		}
	}

	/**
	 * Save As is never offered, because isSaveAsAllowed returns false.
	 */
	public void doSaveAs() {
	}
	
	/**
	 * Site and input are set first for any input. Only a FileEditorInput loads properties; any
	 * other input leaves file and props unchanged.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setInput(input);
		setSite(site);
		if(input instanceof FileEditorInput) {
			FileEditorInput fei = (FileEditorInput) input;
			file = fei.getFile();
			try {
				// refresh the project
				IProject proj = file.getProject();
				// Refreshes the whole project from disk before reading the file; any failure here
				// is ignored and loading goes on.
				proj.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (Exception e) {
				// ignore
			}
			
			props = new ProjectProperties();
			try {
				props.load(file);
				// The id is "file:/" followed by the OS path of the folder holding the file; for
				// C:\ws\proj it becomes "file:/C:\ws\proj". run writes these ids into the
				// playlist.
				props.setId("file" + ":/" + file.getParent().getLocation().toOSString());
			} catch (CoreException ce) {
				throw new PartInitException(ce.getStatus()); 
			}
			// Every property change on props fires the editor's dirty notification.
			props.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					setDirty();
				}
			});
			availablePlayers.add(props);
			// add demo players for this game
			Trace.trace(Trace.FINER, "getting game");
			gameId = props.getGameId();
			// Without a game id, no sample or registered players are loaded and the part name and
			// image are left unchanged.
			if (gameId == null)
				return;
			GameType game = LaunchPlugin.getGameType(gameId);
			gameName = game.getName();
			try {
				Bundle bundle = Platform.getBundle(game.getNamespace());
				Game g = new Game(bundle);
				Trace.trace(Trace.FINER, "game: " + g);
				playersPerMatch = g.getPlayersPerMatch();
				Trace.trace(Trace.FINER, "ppm: " + playersPerMatch);
				ProjectProperties[] player = Launcher.getSamples(bundle);
				int size = player.length;
				for (int i = 0; i < size; i++) {
					availablePlayers.add(player[i]);
				}
			} catch (Exception e) {
				Trace.trace(Trace.SEVERE, "Error loading game", e);
			}
			
			//Add all existing players that are registered for this game
			IPath path = LaunchPlugin.getInstance().getStateLocation();
			String directory = path.toOSString();
			ProjectProperties[] players =  Launcher.getPlayers(directory);
			for(int i = 0; i < players.length; i++){
				if(gameId.equals(players[i].getGameId())){
					availablePlayers.add(players[i]);
				}
			}
			
			setPartName(file.getProject().getName());
			if (game.getIcon() != null)
				setTitleImage(game.getIcon());
			return;
		}
	}	
	
	/**
	 * Only tells the workbench to ask again; the actual dirty state comes from props through
	 * isDirty.
	 */
	protected void setDirty() {
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isDirty() {
		return props.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Re-initializes an already open editor with a new input and returns; otherwise it opens a new
	 * editor. Because the input is not a FileEditorInput, init sets only the site and input.
	 * Errors are logged.
	 */
	public static void open() {
		IWorkbenchWindow workbenchWindow = LaunchPlugin.getInstance().getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = workbenchWindow.getActivePage();
		
		IEditorInput input = new IEditorInput() {
			public boolean exists() {
				return false;
			}
			public ImageDescriptor getImageDescriptor() {
				return null;
			}
			public String getName() {
				return "name";
			}
			public IPersistableElement getPersistable() {
				return null;
			}
			public String getToolTipText() {
				return "hi";
			}
			public Object getAdapter(Class adapter) {
				return null;
			}
		};
		try {
			// see if editor is already open
			IEditorReference[] editors = page.getEditorReferences();
			int size = editors.length;
			for (int i = 0; i < size; i++) {
				if (EDITOR_ID.equals(editors[i].getId())) {
					IEditorPart editor = editors[i].getEditor(true);
					if (editor != null && editor instanceof GameEditor) {
						editor.init(editor.getEditorSite(), input);
						return;
					}
				}
			}
			
			page.openEditor(input, EDITOR_ID);
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Error opening ICPC", e);
		}
	}
	
	/**
	 * The confirmation step is described below. The playlist file is named after the project, e.g.
	 * Bot.xml, under the plugin state location. If writing it fails, the failure is logged and the
	 * launch still proceeds.
	 */
	protected void run(String mode) {		
		if(this.props.isDirty()){
			int c = openConfirmation();
			// openConfirmation returns the index of the pressed button: 0 saves first (a failed save
			// cancels the launch), 2 cancels the launch, and any other value continues without saving.
			if(c == 2){
				return;
			}
			else if(c == 0){
				IProgressMonitor monitor = new NullProgressMonitor();
				this.doSave(monitor);
				if (monitor.isCanceled())
					return;
			}
		}
		try{
			Playlist pl = new Playlist();
			int size = matchPlayers.size();
			String[] s = new String[size];
			for(int i = 0; i < size; i++){
				ProjectProperties prop = (ProjectProperties)matchPlayers.get(i);
				s[i] = prop.getId();
			}
			pl.setIds(s);
			IPath path = LaunchPlugin.getInstance().getStateLocation();
			try {
				FileOutputStream out = new FileOutputStream(path.append(file.getProject().getName() + ".xml").toFile());
				pl.save(out, null);
				out.close();
			} catch (Exception e) {
				Trace.trace(Trace.WARNING, "Playlist not created", e);
			}									
			// Stores the project name in the project's launch configuration and saves it. The
			// configuration returned by doSave is the one launched; a CoreException is reported in
			// an error dialog.
			ILaunchConfiguration launchConfig = LaunchConfigurationDelegate.getLaunchConfiguration(this.file.getProject());
			ILaunchConfigurationWorkingCopy wc = launchConfig.getWorkingCopy();
			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, file.getProject().getName());
			launchConfig = wc.doSave();	
			launchConfig.launch(mode, null);
		}
		catch(CoreException ce){
			MessageDialog.openError(this.getSite().getShell(), "Launching", ce.getStatus().getMessage());
		}
		
	}
	/**
	 * Returns true when the user confirms the message.
	 */
	public boolean openWarning(String message){	
		return MessageDialog.openConfirm(this.getSite().getShell(), Messages.dialogTitle, message);
	}

	/**
	 * Buttons are Yes, No and Cancel at indices 0, 1 and 2, with Yes as the default; run and
	 * submit act on the returned index.
	 */
	public int openConfirmation(){

		String message = "You have unsaved changes. Do you want to save before continuing?";
		MessageDialog dialog = new MessageDialog(this.getSite().getShell(), 
				gameName, 
				null,
				message,
				MessageDialog.QUESTION,
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,IDialogConstants.CANCEL_LABEL}, 
				0);
		return dialog.open();
	}
	
	protected void submit() {
		if (props.isDirty()) {
			int c = openConfirmation();
			// Same button meaning as in run(): 0 saves first, 2 aborts the submit, as does a failed save.
			if (c == 2) {
				return;
			} else if (c == 0) {
				IProgressMonitor monitor = new NullProgressMonitor();
				this.doSave(monitor);
				if (monitor.isCanceled())
					return;
			}
		}
		// Submit stays disabled while the job runs, so a second submit cannot be started.
		submit.setEnabled(false);
		SubmitJob job = new SubmitJob(file.getProject());
		job.setEditor(this);
		// Marks the job as user-initiated, so the workbench shows its progress to the user.
		job.setUser(true);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// enable the button again
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						submit.setEnabled(true);
					}
				});
			}
		});
		job.schedule();
	}

	public void setFocus() {
	}

	/**
	 * Creates the toolkit once and reuses it on later calls.
	 */
	protected FormToolkit getFormToolkit(Display display) {
		if (toolkit == null) {
			toolkit = new FormToolkit(display);
		}
		return toolkit;
	}
	
	/**
	 * Safe to call from any thread, since the work is queued on the UI thread. It rereads the
	 * registered players and adds each one with this game id that is not already a candidate, as
	 * decided by indexOf, to both the list and the opponent table.
	 */
	public void submitSuccess(){
		// add any new players who are part of this game
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				IPath path = LaunchPlugin.getInstance().getStateLocation();
				String directory = path.toOSString();
				ProjectProperties[] players =  Launcher.getPlayers(directory);
				for(int i = 0; i < players.length; i++){
					if(gameId.equals(players[i].getGameId()) && availablePlayers.indexOf(players[i]) < 0){
						availablePlayers.add(players[i]);
						opponentTableViewer.add(players[i]);
					}		
				}				
			}
		});
	}
}
