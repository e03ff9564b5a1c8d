/*
 * Eclipse UI plug-in that keeps a static shared instance, set when the platform constructs it,
 * through which the rest of the code reaches plug-in services. Game types and scoreboards are read
 * lazily from this plug-in's gameTypes and scoreboards extension points into static lists that are
 * built once and afterwards only read. Icons are registered when the image registry is first used,
 * with their descriptors also kept in a map, and a single Server rooted at the plug-in's state
 * location is created on first request. On stop each game type is disposed before the platform
 * stops the plug-in.
 */
package com.ibm.games.internal;

import com.ibm.jgfw.internal.server.Server;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class LaunchPlugin extends AbstractUIPlugin {
	public static final String copyright = "(c) Copyright Example Vendor 2002, 2005."; //$NON-NLS-1$
	
	public static final String PLUGIN_ID = "com.ibm.games"; //$NON-NLS-1$
	
	public static final String VERSION = "3.1"; //$NON-NLS-1$

	//The shared instance
	private static LaunchPlugin plugin;
	
	protected Map imageDescriptors = new HashMap();
	
	protected static List gameTypes;
	
	protected static List scoreboards;
	
	//The server
	protected Server server;
	
	/**
	 * The constructor
	 */
	public LaunchPlugin() {
		super();
		// Every static accessor goes through this field, so none of them work before the platform
		// has created the plug-in.
		plugin = this;
	}
	
	public static LaunchPlugin getInstance() {
		return plugin;
	}
	
	/**
	 * Returns the plugin folder
	 */
	protected static String getPluginFolder() {
		try {
			URL installURL = getInstance().getBundle().getEntry("/"); //$NON-NLS-1$
			// Platform.resolve turns the bundle entry URL into a local file URL; cutting the five
			// characters of "file:" from it leaves the path itself, and any failure yields null.
			URL realURL = Platform.resolve(installURL);
			// url is in the form file:/c:/Program Files/...
			return realURL.toString().substring(5);
		}
		catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Could not get plugin folder", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Resolved once from the bundle's icons/ entry and reused by every later registration.
	 */
	private static URL ICON_BASE_URL;
	private static final String URL_OBJ = "obj16/"; //$NON-NLS-1$
	private static final String URL_WIZ = "wizban/"; //$NON-NLS-1$

    public static final String IMG_OBJ_CHALLENGE = "challenge"; //$NON-NLS-1$
    public static final String IMG_WIZ_NEW = "new_project"; //$NON-NLS-1$
    
    private void registerImage(ImageRegistry registry, String key, String partialURL) {
        
        if (ICON_BASE_URL == null) {
            String pathSuffix = "icons/"; //$NON-NLS-1$

			ICON_BASE_URL = plugin.getBundle().getEntry(pathSuffix);
        }

        try {
            // The partial path is resolved against the base, so "obj16/games.gif" becomes
            // icons/obj16/games.gif inside the bundle.
            URL url = new URL(ICON_BASE_URL, partialURL);

            ImageDescriptor id = ImageDescriptor.createFromURL(url);
            registry.put(key, id);
            // Kept in the map as well so getImageDescriptor can hand out the descriptor; a failed
            // registration leaves the key absent from both.
            imageDescriptors.put(key, id);
        } catch (Exception e) {
            Trace.trace(Trace.SEVERE, "Error registering image", e); //$NON-NLS-1$
        }
    }

	protected ImageRegistry createImageRegistry() {
	    ImageRegistry registry = new ImageRegistry();
	     
	    registerImage(registry, IMG_OBJ_CHALLENGE, URL_OBJ + "games.gif"); //$NON-NLS-1$
	    registerImage(registry, IMG_WIZ_NEW, URL_WIZ + "new_game_wiz.gif"); //$NON-NLS-1$

	    return registry;
	}
	
	public static Image getImage(String key) {
	    return getInstance().getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
        try {
            // AbstractUIPlugin builds the registry through createImageRegistry on first access,
            // which is what fills imageDescriptors; an unknown key gives null.
            getInstance().getImageRegistry();  // make sure images have been loaded

            return (ImageDescriptor) getInstance().imageDescriptors.get(key);
        } 
        catch(Exception e) {
            return null;
        }
	}

	public static GameType[] getGameTypes() {
		if (gameTypes == null) {
			loadGameTypes();
		}
		// Each call copies the cached list into a new array, so callers cannot change the shared
		// list.
		GameType[] gt = new GameType[gameTypes.size()];
		gameTypes.toArray(gt);
		return gt;
	}
	
	public static GameType getGameType(String id) {
		if (gameTypes == null) {
			loadGameTypes();
		}

		Iterator iterator = gameTypes.iterator();
		GameType game;
		while (iterator.hasNext()) {
			game = (GameType) iterator.next();
			// Linear search by id; id must not be null, and null is returned when nothing matches.
			if (id.equals(game.getId())) {
				return game;
			}
		}
		return null;
	}
	
	private static synchronized void loadGameTypes() {
		// The second null check inside the synchronized method means concurrent first callers load
		// the extension point only once.
		if (gameTypes != null) {
			return;
		}
		Trace.trace(Trace.INFO, "->- Loading .gameTypes extension point ->-"); //$NON-NLS-1$
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] cf = registry.getConfigurationElementsFor(PLUGIN_ID, "gameTypes"); //$NON-NLS-1$
		
		int size = cf.length;
		gameTypes = new ArrayList(size);
		
		for (int i = 0; i < size; i++) {
			try {
				// A contribution whose GameType construction throws is logged and skipped, so the
				// list can hold fewer entries than there are configuration elements.
				GameType gameType = new GameType(cf[i]);
				gameTypes.add(gameType);
				Trace.trace(Trace.INFO, "  Loaded gameType: " + cf[i].getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (Throwable t) {
				Trace.trace(Trace.SEVERE, "  Could not load gameType: " + cf[i].getAttribute("id"), t); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
			
		Trace.trace(Trace.INFO, "-<- Done loading .gameTypes extension point -<-"); //$NON-NLS-1$
	}

	public static ScoreboardType[] getScoreboards(String gameId) {
		if (scoreboards == null) {
			loadScoreboards();
		}
		List list = new ArrayList();
		Iterator iterator = scoreboards.iterator();
		while (iterator.hasNext()) {
			ScoreboardType sc = (ScoreboardType) iterator.next();
			// Only scoreboards contributed for the given game id are kept; none gives an empty
			// array, and a null gameId throws.
			if (gameId.equals(sc.getGameId())) {
				list.add(sc);
			}
		}
		
		ScoreboardType[] sc = new ScoreboardType[list.size()];
		list.toArray(sc);
		return sc;
	}
	
	private static synchronized void loadScoreboards() {
		if (scoreboards != null) {
			return;
		}
		Trace.trace(Trace.INFO, "->- Loading .scoreboards extension point ->-"); //$NON-NLS-1$
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] cf = registry.getConfigurationElementsFor(PLUGIN_ID, "scoreboards"); //$NON-NLS-1$
		
		int size = cf.length;
		// Same one-time load as for game types, with failing contributions logged and left out.
		scoreboards = new ArrayList(size);
		
		for (int i = 0; i < size; i++) {
			try {
				ScoreboardType sc = new ScoreboardType(cf[i]);
				scoreboards.add(sc);
				Trace.trace(Trace.INFO, "  Loaded scoreboard: " + cf[i].getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (Throwable t) {
				Trace.trace(Trace.SEVERE, "  Could not load scoreboard: " + cf[i].getAttribute("id"), t); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
			
		Trace.trace(Trace.INFO, "-<- Done loading .scoreboards extension point -<-"); //$NON-NLS-1$
	}

	public Server getServer() {
		if (server == null) {
			// Created on first request with the plug-in's state location directory; later calls
			// return this same instance.
			server = new Server(getInstance().getStateLocation().toOSString());
		}
		return server;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// getGameTypes loads the extension point here if nothing has asked for it yet, and every
		// game type is disposed before super.stop runs.
		GameType[] allGameTypes = getGameTypes();
		int size = allGameTypes.length;
		for (int i = 0; i < size; i++) {
			allGameTypes[i].dispose();
		}
		
		super.stop(context);
	}
}
