package com.ibm.jgfw.plugin;

import org.eclipse.core.runtime.Preferences;

/**
 * Preferences for the launch plug-in.
 */
public class LaunchPreferences {
    /**
     * Keys in the plug-in's preference store; renaming them loses values already saved under the
     * old names.
     */
    private static final String PREF_SERVER_HOST = "server-host";
    private static final String PREF_SERVER_PORT = "server-port";

    // plug-in preferences
    private Preferences preferences;

    /**
     * Create a new preferences object for the given plugin.
     */
    public LaunchPreferences(LaunchPlugin plugin) {
        // All values live in the plug-in's own preference store.
        preferences = plugin.getPluginPreferences();

        // initialize default values
        preferences.setDefault(PREF_SERVER_HOST, "localhost");
        // Defaults are set in memory on every construction; the getters fall back to them when
        // nothing is stored.
        preferences.setDefault(PREF_SERVER_PORT, 1234);
    }

/*
     * Return the default server host.
     */
    public String getServerHostDefault() {
        return preferences.getDefaultString(PREF_SERVER_HOST);
    }

    /**
     * Return the server host.
     */
    public String getServerHost() {
        return preferences.getString(PREF_SERVER_HOST);
    }

    /**
     * Set the server host.
     *
     * @param name java.lang.String
     */
    public void setServerHost(String name) {
        preferences.setValue(PREF_SERVER_HOST, name);
    }

    /*
     * Return the default server port.
     */
    public int getServerPortDefault() {
        return preferences.getDefaultInt(PREF_SERVER_PORT);
    }

    /**
     * Return the server port.
     */
    public int getServerPort() {
        return preferences.getInt(PREF_SERVER_PORT);
    }

    /**
     * Set the server port.
     *
     * @param port int
     */
    public void setServerPort(int port) {
        preferences.setValue(PREF_SERVER_PORT, port);
    }
}
