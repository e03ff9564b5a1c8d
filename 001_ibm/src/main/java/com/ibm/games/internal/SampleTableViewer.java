package com.ibm.games.internal;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Table viewer that greys the rows its ISampleLabelProvider reports as samples, so the sample
 * players stand apart from real ones.
 */
public class SampleTableViewer extends TableViewer {
	public SampleTableViewer(Table table) {
		super(table);
	}

	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		super.doUpdateItem(widget, element, fullMap);
		if (widget instanceof TableItem && getLabelProvider() instanceof ISampleLabelProvider) {
			TableItem item = (TableItem) widget;
			if (((ISampleLabelProvider) getLabelProvider()).isSample(element))
				item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			else
				item.setForeground(null);
		}
	}
}
