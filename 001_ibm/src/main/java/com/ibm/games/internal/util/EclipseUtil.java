package com.ibm.games.internal.util;

import com.ibm.games.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Eclipse UI utility class.
 */
public class EclipseUtil
{
    /**
     * Open an error dialog in a safe manner.
     *
     * @param shell Eclipse shell to use
     * @param message Message to display
     */
    public static void showError(final Shell shell, final String message)
    {
        // Posts to the UI thread, so this can be called from any thread; it returns before the
        // dialog opens. The Thread is only used as a Runnable and is never started.
        Display.getDefault().asyncExec(new Thread()
        {
            public void run()
            {
                MessageDialog.openError(shell, Messages.dialogTitle, message);
            }
        });
    }

    /**
     * Open an informational dialog in a safe manner.
     *
     * @param shell Eclipse shell to use
     * @param message Message to display
     */
    public static void showMessage(final Shell shell, final String message)
    {
        Display.getDefault().asyncExec(new Thread()
        {
            public void run()
            {
                MessageDialog.openInformation(shell, Messages.dialogTitle, message);
            }
        });
    }
}
