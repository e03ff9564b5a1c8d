/*
 * Shows a list of opponents in a four-column table and collects the user's team choice, a
 * tournament name and a round count. Each opponent is a ProjectProperties. The columns show its
 * position, name, organization and score, with the score read from a points array indexed in
 * parallel with the opponents list. Selection events copy the selected elements into test, which
 * getTeams returns. Modify listeners keep name and rounds in step with their text fields. Callers
 * read the getters after the dialog closes.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class TournamentDialog extends Dialog {
	/**
	 * Replaced by the constructor's list; its order gives both the "#" column and the index into
	 * points.
	 */
	protected List opponents = new ArrayList();
	/**
	 * Filled only by the viewer's selection events, the first of which comes from selecting the
	 * first row below.
	 */
	protected List test = new ArrayList();
	protected String name;
	protected int rounds;
	/**
	 * points[i] is the score of opponents.get(i), so it must hold at least as many entries as
	 * opponents.
	 */
	protected int[] points;
	
	protected TableViewer tableViewer;

	class TeamLabelProvider extends LabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			ProjectProperties team = (ProjectProperties) element;
			// indexOf compares with equals; an element not found shows "-" in the number and score
			// columns. For example, the third opponent has index 2, so it shows "3" and points[2].
			int index = opponents.indexOf(team);
			if (columnIndex == 0) {
				if (index < 0)
					return "-";
				return new StringBuffer(String.valueOf(index + 1)).toString();
			} else if (columnIndex == 1) {
				return team.getName();
			} else if (columnIndex == 2) {
				return team.getOrganization();
			} else {
				if (index < 0)
					return "-";
				return new StringBuffer(String.valueOf(points[index])).toString();
			}
		}
	}

	class TeamContentProvider extends ContentProvider {
		public Object[] getElements(Object inputElement) {
			// The viewer's input value is ignored; the rows are always the current opponents list.
			return opponents.toArray();
		}
	}


	/**
	 * Tournament constructor.
	 * 
	 * @param parentShell org.eclipse.swt.widgets.Shell
	 */
	protected TournamentDialog(Shell parentShell, List opponents, int[] points) {
		super(parentShell);
		// Both references are stored as given, not copied.
		this.opponents = opponents;
		this.points = points;
	}
	
	/**
	 * Sets the title of the dialog.
	 * @param newShell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Tournament");
	}

	/**
	 * Create the controls for this dialog.
	 * 
	 * @param parent
	 *            - parent composite
	 * @return org.eclipse.swt.widgets.Control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;
		
		// SWT.MULTI lets several teams be selected at once.
		Table teamTable= new Table(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.widthHint = 400;
		data.heightHint = 250;
		teamTable.setLayoutData(data);
		
		tableViewer = new TableViewer(teamTable);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection)tableViewer.getSelection();
				// A fresh list on each event replaces the previous selection instead of adding to
				// it.
				test = new ArrayList(sel.size());
				Iterator iterator = sel.iterator();
				while (iterator.hasNext())
					test.add(iterator.next());
			}
		});

		TableLayout tableLayout = new TableLayout();
		TableColumn column = new TableColumn(teamTable, SWT.RIGHT);
		column.setText("#");
		// Each column gets a weight, a minimum pixel width and is resizable; the weights 40, 140,
		// 140 and 50 share out the spare width.
		ColumnWeightData colData = new ColumnWeightData(40, 40, true);
		tableLayout.addColumnData(colData);
		column= new TableColumn(teamTable, SWT.LEFT);
		column.setText("Name");
		colData = new ColumnWeightData(140, 140, true);
		tableLayout.addColumnData(colData);
		column= new TableColumn(teamTable, SWT.LEFT);
		column.setText("Organization");
		colData = new ColumnWeightData(140, 140, true);
		tableLayout.addColumnData(colData);
		column= new TableColumn(teamTable, SWT.RIGHT);
		column.setText("Score");
		colData = new ColumnWeightData(50, 50, true);
		tableLayout.addColumnData(colData);

		tableViewer.setContentProvider(new TeamContentProvider());
		tableViewer.setLabelProvider(new TeamLabelProvider());
		
		// Any non-null input makes the viewer ask the content provider for rows.
		tableViewer.setInput("teams");
		teamTable.setLayout(tableLayout);
		teamTable.setHeaderVisible(true);
		
		// On an empty opponents list get(0) throws; the exception is swallowed, so nothing is
		// selected and getTeams stays empty.
		try {
			tableViewer.setSelection(new StructuredSelection(opponents.get(0)));
			teamTable.showSelection();
		} catch (Exception e) {
			// ignore
		}
		
		final Label label = new Label(composite, SWT.NONE);
		label.setText("Tournament name:");
		final Text ntext = new Text(composite, SWT.BORDER);
		name = "Tournament";
		ntext.setText(name);
		data = new GridData(GridData.FILL_HORIZONTAL);
		ntext.setLayoutData(data);
		ntext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// name follows every edit, so getName returns the last text typed even after the
				// dialog closes.
				name = ntext.getText();
			}
		});
		
		final Label label2 = new Label(composite, SWT.NONE);
		label2.setText("Rounds:");
		final Text rtext = new Text(composite, SWT.BORDER);
		rtext.setText("3");
		rounds = 3;
		data = new GridData(GridData.FILL_HORIZONTAL);
		rtext.setLayoutData(data);
		rtext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Text that does not parse is skipped, so rounds keeps the last valid value;
					// typing "1", "12", then "12a" leaves 12.
					rounds = Integer.parseInt(rtext.getText());
				} catch (Exception e2) {
					// ignore
				}
			}
		});
		
		return composite;
	}
	
	/**
	 * Return the selected name.
	 * @return java.lang.String
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Return the selected teams.
	 * @return java.util.List
	 */
	public List getTeams() {
		// Returns the elements from the most recent selection event, in selection order.
		return test;
	}
	
	/**
	 * Return the number of rounds.
	 * @return int
	 */
	public int getRounds() {
		return rounds;
	}


}
