/*
 * Dialog that lets the user pick one game from a fixed array. The array is both the table's
 * content, through the inner content provider, and the source of the default choice, which is the
 * first game. A selection listener keeps the chosen game current, and getGame reads it after the
 * dialog closes.
 */
package com.ibm.games.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class GameSelectionDialog extends Dialog {
	protected GameType[] games;	
	protected GameType game;		
	protected TableViewer tableViewer;	

	/**
	 * Shows the game name and icon in column 0 only; any other column index gets placeholder text
	 * and no image, though only one column is created below.
	 */
	class TeamLabelProvider extends LabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			GameType gameType = (GameType) element;
			if (columnIndex == 0) {
				return gameType.getName();
			} else
				return "n/a";
		}
		public Image getColumnImage(Object element, int columnIndex) {
			GameType gameType = (GameType)element;
			if (columnIndex == 0)
				return gameType.getIcon();
			else
				return null;
		}
	}

	class TeamContentProvider extends ContentProvider {
		/**
		 * Ignores the viewer input and always returns the dialog's game array.
		 */
		public Object[] getElements(Object inputElement) {
			return games;
		}
	}

	protected GameSelectionDialog(Shell parentShell, GameType[] games) {
		super(parentShell);
		this.games = games;		
		// The first game is the default, so the array must hold at least one element; an empty
		// array throws here.
		this.game = games[0];	
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Game Selection");
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);		

		Label label = new Label(composite, SWT.NULL);
		label.setText("Select a game:");
		
		Table teamTable = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.widthHint = 200;
		data.heightHint = 100;
		teamTable.setLayoutData(data);
		tableViewer = new TableViewer(teamTable);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					// Only the first selected element is kept, even though the table allows
					// multiple selection; an empty selection sets game to null.
					IStructuredSelection sel = (IStructuredSelection) tableViewer.getSelection();
					game = (GameType) sel.getFirstElement();
				} catch (Exception e) {
					// ignore
				}
			}
		});
		// One right-aligned column gets weight 40, a minimum width of 40 and is resizable, so as
		// the only column it takes the whole table width.
		TableLayout tableLayout = new TableLayout();
		new TableColumn(teamTable, SWT.RIGHT);
		ColumnWeightData colData = new ColumnWeightData(40, 40, true);
		tableLayout.addColumnData(colData);

		tableViewer.setContentProvider(new TeamContentProvider());
		tableViewer.setLabelProvider(new TeamLabelProvider());
		// The content provider never reads this input value.
		tableViewer.setInput("games");
		teamTable.setLayout(tableLayout);

		try {
			// Highlighting row 0 matches the default chosen in the constructor; SWT sends no
			// selection event for this call, so game is left unchanged.
			teamTable.select(0);
			teamTable.showSelection();
		} catch (Exception e) {
			// ignore
		}
		return composite;
	}

	public GameType getGame() {
		return game;
	}
}
