/*
 * Binds each public static String field to the message of the same name in the
 * com.ibm.games.internal.Messages resource bundle through the Eclipse NLS mechanism, once, when
 * the class is initialized. Code elsewhere reads these fields directly as localized text.
 */
package com.ibm.games.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
	public static String errorNoGame;
	
	public static String launchConfigurationName;
	public static String launchConfigurationChallenge;
	public static String launchConfigurationTestTournament;
	public static String launchConfigurationTest;
	public static String launchConfigurationTab;
	public static String errorProjectExists;

	public static String submitDialogFail;
	public static String submitDialogTitle;
	public static String submitDialogOk;
	
	public static String dialogTitle;
	
	public static String preferencePageServerHost;
	public static String preferencePageServerPort;
	public static String preferencePageGame;

	public static String preferencePageCreateProject;
	public static String preferencePageName;
	public static String preferencePagePassword;
	public static String preferencePageCountry;
	public static String preferencePageEmail;
	public static String preferencePageOrganization;

	public static String infoProjectCreated;
	
	public static String add, addMe, addRandom, remove, removeAll, run, debug;

	public static String editorTitle;
	public static String connectionSectionTitle, connectionSectionDescription;
	public static String opponentTable, playerTable;
	public static String name, organization;
	public static String submit;
	public static String submitSectionTitle, submitSectionDescription;
	public static String matchSectionTitle, matchSectionDescription;
	public static String identificationSectionTitle, identificationSectionDescription;
	public static String connectionAuthentication;

	public static String wizNewProjectTitle;
	public static String wizNewProjectDescription;
	public static String wizNewProjectWizardTitle;

	/**
	 * Caches the Class object used for binding; it is null until the static initializer sets it.
	 */
	static Class messagesClass = null;
	static {
		Class c = messagesClass;
		if (c == null) {
			try {
				// Looked up by name; if the lookup fails the ClassNotFoundException becomes a
				// NoClassDefFoundError, so class initialization fails.
				c = Class.forName("com.ibm.games.internal.Messages"); //$NON-NLS-1$
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass = c;
		}
		// NLS.initializeMessages fills the fields above by reflection from the properties bundle
		// named by the first argument.
		NLS.initializeMessages("com.ibm.games.internal.Messages", c); //$NON-NLS-1$
	}
}
