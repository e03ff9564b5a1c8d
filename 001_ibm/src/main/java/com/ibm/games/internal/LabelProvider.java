package com.ibm.games.internal;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table label provider with no column images. Subclasses supply getColumnText.
 */
abstract class LabelProvider extends BaseLabelProvider implements ITableLabelProvider {
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Returns s, or the empty string for null, since a table cell cannot show null.
	 */
	protected String notNull(String s) {
		if (s == null)
			return "";
		return s;
	}
}
