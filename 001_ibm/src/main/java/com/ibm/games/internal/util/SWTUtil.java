package com.ibm.games.internal.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * SWT utility
 */
public class SWTUtil
{
    /**
     * Create a push button that fills its grid cell horizontally
     * 
     * @param parent Composite in a GridLayout
     * @param text Button text
     * @return Button
     */
    public static Button createButton(Composite parent, String text)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return button;
    }
}
