package com.ibm.jgfw.plugin;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class - contains static methods
 * for dealing with resources and images.
 */
public class LaunchPlugin extends AbstractUIPlugin {
	public static final String copyright = "(c) Copyright Example Corp 2002, 2003.";
	
	public static final String PLUGIN_ID = "com.ibm.coderally";
	
	public static final String VERSION = "1.1.0";
	
	protected Map imageDescriptors = new HashMap();
	private static URL ICON_BASE_URL; 
	/**
	 * String fragment used to find the base of the icons.
	 */
	private static String BASE_URL;
	/**
	 * <p>Part of path of base directory where icons are located.
	 */
	private static final String URL_OBJ = "obj16/";
	/**
	 * Different types of images available.
	 */
	public static final String IMG_OBJ_CHALLENGE = "challenge";

	//The shared instance.
	private static LaunchPlugin plugin;
	private static LaunchPreferences prefs;
	
	/**
	 * The constructor.
	 */
	public LaunchPlugin() {
		super();
		// Set only here, so getInstance returns null until the platform constructs the plugin.
		plugin = this;
	}

	/**
	 * The bundle is known from here on.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// create a preference store
		prefs = new LaunchPreferences(this);

		// Set URL for icons
		ICON_BASE_URL = getBundle().getEntry("/");
	}

	/**
	 * Returns the shared instance.
	 */
	public static LaunchPlugin getInstance() {
		return plugin;
	}

	/**
	 * Returns the resourcestring associated with the given key 
	 * in the resource bundle. If there isn't any value under
	 * the given key, the key is returned.
	 */
	public static String getResource(String key) {
		try {
			return Platform.getResourceString(getInstance().getBundle(), key);
		} catch (Exception exception) {
			// On any failure the key itself, including its leading '%', is returned; callers that
			// parse the result see that text.
			return key;
		}
	}
	/**
	 * Returns the resourcestring associated with the given key 
	 * in the resource bundle. If there isn't any value under
	 * the given key, the key is returned.
	 *
	 * @param arg Argument to substitute in the resource
	 */
	public static String getResource(String key, String arg) {
		return getResource(key, new String[]{arg});
	}
	/**
	 * Returns the resourcestring associated with the given key 
	 * in the resource bundle. If there isn't any value under
	 * the given key, the key is returned. 
	 * <p>
	 * If the string contains formatting elements like {0}, {1}, 
	 * these will be substituted with parameters
	 * using the java.text.MessageFormat class.
	 *
	 * @param args Arguments to substitute in the resources
	 */
	public static String getResource(String key, Object[] args) {
		try {
			String resourceString = getResource(key);
			// MessageFormat treats single quotes as escapes, so an apostrophe in the resource text
			// must be doubled. Example: "{0}" with "localhost:5002" gives "localhost:5002".
			return MessageFormat.format(resourceString, args);
		} catch (Exception exception) {
			return key;
		}
	}
	
	/**
	 * Register an image with the global image registry
	 */
	private void registerImage(ImageRegistry registry, String key, String subURL) {
		try {
			ImageDescriptor imageDescriptor =
				ImageDescriptor.createFromURL(new URL(ICON_BASE_URL, BASE_URL + subURL));
			registry.put(key, imageDescriptor);
			// A separate copy, so getImageDescriptor can return the descriptor and not just the
			// image.
			imageDescriptors.put(key, imageDescriptor);
		} catch (Exception exception) {
			Trace.trace("Error registering image", exception);
		}
	}
	/**
	 * Locate the images for this plugin (called the first time an image
	 * is needed).
	 */
	protected ImageRegistry createImageRegistry() {
		// Picks either basic or full directory depending on the icon depth.
		ImageRegistry registry = new ImageRegistry();
		// Icon depth above 4 bits picks the full-colour set; otherwise the basic set.
		if (Display.getCurrent().getIconDepth() > 4)
			BASE_URL = "icons/full/";
		else
			BASE_URL = "icons/basic/";

		// Set up the images we might need
		registerImage(registry, IMG_OBJ_CHALLENGE, URL_OBJ + "challenge.gif");
		return registry;
	}
	public static Image getImage(String symbolicName) {
		return getInstance().getImageRegistry().get(symbolicName);
	}
	/**
	 * Get the image descriptor for a symbolic name.
	 */
	public static ImageDescriptor getImageDescriptor(String symbolicName) {
		try {
			// Forces the registry to be created, which fills imageDescriptors on first use.
			getInstance().getImageRegistry();
			return (ImageDescriptor) getInstance().imageDescriptors.get(symbolicName);
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Get the preferences store for this plugin
	 */
	public static LaunchPreferences getPreferences() {
		// Null until the plugin has been constructed.
		return prefs;
	}

}
