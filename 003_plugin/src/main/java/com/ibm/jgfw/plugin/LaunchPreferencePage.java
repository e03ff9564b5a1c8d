/*
 * Provides a preference page for editing the launch server host and port stored in
 * LaunchPreferences, and a button that creates a Java project. createContents builds the two text
 * fields and fills them from the current preferences. performDefaults and performOk later read or
 * overwrite those same fields, so they depend on createContents having run first. performOk writes
 * the field values back to the preferences. The button hands project creation to ProjectUtil and
 * then adds the Java nature only when a project comes back.
 */
package com.ibm.jgfw.plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LaunchPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    protected LaunchPreferences prefs;
    protected Text serverHost;
    protected Text serverPort;

    public LaunchPreferencePage() {
        // The shared preferences object is fetched once here; the text fields read from it and
        // write to it for the life of the page.
        prefs = LaunchPlugin.getPreferences();
    }

/*
     * @see PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        // Lay out the controls in a two-column grid inside a new composite
        // that fills the area horizontally.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        // Spacing and margins are given in dialog units and converted to pixels, which needs the
        // initializeDialogUnits call above to have run first.
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        layout.verticalSpacing = convertVerticalDLUsToPixels(4);
        layout.marginWidth = convertHorizontalDLUsToPixels(5);
        layout.marginHeight = convertVerticalDLUsToPixels(5);
        layout.numColumns = 2;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
        composite.setLayoutData(data);

        Label label = new Label(composite, SWT.NULL);
        label.setText(LaunchPlugin.getResource("%preferencePageServerHost"));
        serverHost = new Text(composite, SWT.BORDER);
        serverHost.setText(prefs.getServerHost());
        serverHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        label = new Label(composite, SWT.NULL);
        label.setText(LaunchPlugin.getResource("%preferencePageServerPort"));
        serverPort = new Text(composite, SWT.BORDER);
        // Concatenating with an empty string turns the int port into text, so 1234 is shown as
        // "1234".
        serverPort.setText(prefs.getServerPort() + "");
        serverPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create the project
        new Label(composite, SWT.NULL);
        // These two empty labels fill one whole row of the two-column grid, so the button starts
        // on a new row in the first column.
        new Label(composite, SWT.NULL);
        final Button createProject = new Button(composite, SWT.NULL);
        createProject.setText(LaunchPlugin.getResource("%button.create.project"));
        createProject.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A null location makes ProjectUtil use the default workspace location, and the
                // null-progress monitor means no progress is shown.
                IProject project = ProjectUtil.createNewProject(getShell(), LaunchPlugin.getResource("%projectName"),
                        null, new NullProgressMonitor());
                // createNewProject returns null on failure or cancel, and it has already posted
                // its own error dialog in that case.
                if (project != null) {
                    ProjectUtil.addJavaNature(project, new NullProgressMonitor());
                }
            }
        });

        return composite;
    }

    /*
     * @see IWorkbenchPreferencePage#init
     */
    public void init(IWorkbench workbench) {
    }

    /*
     * Restore the default values.
     */
    protected void performDefaults() {
        serverHost.setText(prefs.getServerHostDefault());
        serverPort.setText(prefs.getServerPortDefault() + "");
        // The superclass call comes after the fields have been reset to the stored default host
        // and port.
        super.performDefaults();
    }

    /*
     * Save the values to the model.
     *
     * @see IPreferencePage#performOk
     */
    public boolean performOk() {
        // The host is stored before the port is parsed, so a port like "abc" still leaves the new
        // host saved.
        prefs.setServerHost(serverHost.getText());
        try {
            // Integer.parseInt throws for empty or non-numeric text, and the catch below turns
            // that into a false return.
            prefs.setServerPort(Integer.parseInt(serverPort.getText()));
            return true;
        } catch (Exception e) {
            Trace.trace("Could not set server port", e);
            // Returning false tells the preference dialog that the values were not accepted.
            return false;
        }
    }
}
