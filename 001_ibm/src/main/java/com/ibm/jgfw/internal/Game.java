/*
 * Loads one game's settings from a META-INF/com.ibm.games.properties resource, reached either
 * through a new URLClassLoader over a file path or through an OSGi bundle. It then creates the
 * skin, splash, visualizer and scoreboard classes named in those settings on demand. Each created
 * object is cached in a transient field, and the scoreboard cache holds only the index last asked
 * for. File-based loads also set the static cl, and bundle construction sets the static bcl. The
 * static getResource methods read these, so resource lookups follow the last file loader used by
 * any instance, or else the last bundle.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IGame;
import com.ibm.jgfw.ISplash;
import com.ibm.jgfw.IVisualizer;
import com.ibm.jgfw.ScoreboardVisualizer;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.util.Trace;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Describes one game, loaded from META-INF/com.ibm.games.properties found either under a file path
 * (through a new URLClassLoader) or in an OSGi bundle. The skin, splash, visualizer and scoreboard
 * classes named there are created on first request and cached (the scoreboard for the index last
 * asked for); a failed load is only traced and returns null.
 */
public class Game implements IGame, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Only p and path survive serialization; the loaders and cached objects are transient and come
	 * back null.
	 */
	protected Properties p;
	protected transient ClassLoader classLoader;
	protected transient Skin skin;
	protected transient ISplash splash;
	protected transient IVisualizer visualizer;
	protected transient ScoreboardVisualizer scoreboard;
	protected transient int scoreboardIndex;
	protected transient Bundle bundle;
	protected String path;
	
	/**
	 * Shared by every instance: set by the last file-based game to load a class, and checked first
	 * by getResource.
	 */
	protected static ClassLoader cl;
	/**
	 * Bundle of the most recently constructed bundle-based game; getResource uses it when cl is
	 * null.
	 */
	protected static Bundle bcl;

	public Game(String path) throws Exception {
		// Backslashes become slashes, and a bare path gains "/" and then "file:", so "C:\games\x"
		// becomes "file:/C:/games/x"; the field keeps the slash-normalized form without the added
		// prefix.
		path = path.replace('\\', '/');
		this.path = path;
		if (!path.startsWith("file:")) {
			if (!path.startsWith("/")) {
				path = new StringBuffer("/").append(path).toString();
			}
			path = new StringBuffer("file:").append(path).toString();
		}
		Trace.trace((byte) 1, new StringBuffer("Game location: ").append(path).toString());
		URL url = new URL(path);
		
		URL[] urls = null;
		// Dropping the five-character "file:" prefix gives the local path to test.
		File file = new File(url.toString().substring(5));
		// For a directory, bin/ is also searched; "bin/" is appended to the raw path string, and
		// URLClassLoader treats only URLs ending in "/" as directories, so a directory path should
		// end in "/".
		if (file.isDirectory())
			urls = new URL[]{url, new URL(new StringBuffer(path).append("bin/").toString())};
		else
			urls = new URL[]{url};
		classLoader = URLClassLoader.newInstance(urls);
		InputStream in = classLoader.getResourceAsStream("META-INF/com.ibm.games.properties");
		p = new Properties();
		// If the settings cannot be read, the new class loader is closed before the exception
		// propagates; the stream is closed in either case.
		try {
			p.load(in);
		} catch (Exception e) {
			((URLClassLoader) classLoader).close();
			throw e;
		} finally {
			in.close();
		}
	}
	
	public Game(Bundle bundle) throws Exception {
		this.bundle = bundle;
		URL installURL = bundle.getEntry("META-INF/com.ibm.games.properties");
		// Platform.resolve turns the bundle entry URL into one that can be opened as a stream.
		URL realURL = Platform.resolve(installURL);
		bcl = bundle;
		InputStream in = realURL.openStream();
		p = new Properties();
		try {
			p.load(in);
		} finally {
			in.close();
		}
		// The skin is created eagerly here, unlike the file-based constructor; a failure is only
		// traced, and getSkin later tries again through the bundle.
		try {
			Trace.trace((byte) 1, new StringBuffer("Loading ").append(getName()).append(" from ").append(path).toString());
			Class c = bundle.loadClass(p.getProperty("skin"));
			skin = (Skin)c.newInstance();
		} catch (Exception e) {
			Trace.trace((byte) 4, "Could not load skin", e);
		}
	}

	public String getId() { return p.getProperty("id"); }
	public String getName() { return p.getProperty("name"); }
	/**
	 * Each numeric getter parses its property on every call, so a missing or non-numeric value
	 * throws NumberFormatException.
	 */
	public int getPlayersPerMatch() { return Integer.parseInt(p.getProperty("playersPerMatch")); }
	public int getDelay() { return Integer.parseInt(p.getProperty("delay")); }
	public Point getDisplaySize() { return new Point(Integer.parseInt(p.getProperty("x")), Integer.parseInt(p.getProperty("y"))); }
	
	public Skin getSkin() {
		if (skin != null)
			return skin;
		try {
			Trace.trace((byte) 1, new StringBuffer("Loading ").append(getName()).append(" from ").append(path).toString());
			Class c = null;
			// The game's loader is published to the static cl and to the thread's context class
			// loader before loading, so later getResource calls and context-loader lookups on this
			// thread see the game's classes; bundle-based games skip this step.
			if (classLoader != null) {
				cl = classLoader;
				Thread.currentThread().setContextClassLoader(classLoader);
				c = classLoader.loadClass(p.getProperty("skin"));
			} else {
				c = bundle.loadClass(p.getProperty("skin"));
			}
			// Any failure in lookup, cast or instantiation is traced and returns null, leaving the
			// cache empty so the next call retries.
			skin = (Skin)c.newInstance();
			return skin;
		} catch (Exception e) {
			Trace.trace((byte) 4, "Could not load skin", e);
			return null;
		}
	}

	public ISplash createSplash() {
		if (splash != null)
			return splash;
		try {
			Trace.trace((byte) 1, new StringBuffer("Loading ").append(getName()).append(" from ").append(path).toString());			
			Class c = null;
			if (classLoader != null) {
				cl = classLoader;
				Thread.currentThread().setContextClassLoader(classLoader);
				c = classLoader.loadClass(p.getProperty("splash"));
			} else {
				c = bundle.loadClass(p.getProperty("splash"));
			}
			splash = (ISplash)c.newInstance();
			return splash;
		} catch (Exception e) {
			Trace.trace((byte) 4, "Could not load splash", e);
			return null;
		}
	}

	public IVisualizer createVisualizer() {
		if (visualizer != null)
			return visualizer;
		try {
			Trace.trace((byte) 1, new StringBuffer("Loading ").append(getName()).append(" from ").append(path).toString());
			Class c = null;
			if (classLoader != null) {
				cl = classLoader;
				Thread.currentThread().setContextClassLoader(classLoader);
				c = classLoader.loadClass(p.getProperty("visualizer"));
			} else {
				c = bundle.loadClass(p.getProperty("visualizer"));
			}
			visualizer = (IVisualizer)c.newInstance();
			return visualizer;
		} catch (Exception e) {
			Trace.trace((byte) 4, "Could not load visualizer", e);
			return null;
		}
	}
	
	/**
	 * Counts the keys "scoreboard", "scoreboard2" and so on up to "scoreboard9", stopping at the
	 * first gap; indices 0 and 1 both read "scoreboard". With "scoreboard" and "scoreboard2"
	 * present it returns 2, with only "scoreboard" it returns 1, and with none it returns 0;
	 * adding 20 to i ends the loop.
	 */
	public int getNumScoreboards() {
		if (p == null) return 1;
		int x = 0;
		for (int i=0; i<10; i++) {
			String st = "scoreboard";
			if (i > 1)
				st = new StringBuffer(st).append(i).toString();
			if (p.getProperty(st) != null)
				x = i;
			else
				i += 20;
		}
		
		return x;
	}
	
	public ScoreboardVisualizer createScoreboard(int n) {
		// Only one scoreboard is cached, so asking for another index creates a fresh instance that
		// replaces it; 0 and 1 share the "scoreboard" key but count as different indices.
		if (scoreboard != null && scoreboardIndex == n)
			return scoreboard;
		try {
			Trace.trace((byte) 1, new StringBuffer("Loading ").append(getName()).append(" from ").append(path).toString());
			String st = "scoreboard";
			if (n > 1)
				st = new StringBuffer(st).append(n).toString();
			Class c = null;
			if (classLoader != null) {
				cl = classLoader;
				Thread.currentThread().setContextClassLoader(classLoader);
				c = classLoader.loadClass(p.getProperty(st));
			} else {
				c = bundle.loadClass(p.getProperty(st));
			}
			scoreboard = (ScoreboardVisualizer)c.newInstance();
			scoreboardIndex = n;
			return scoreboard;
		} catch (Exception e) {
			Trace.trace((byte) 4, "Could not load scoreboard", e);
			return null;
		}
	}

    public static InputStream getResourceAsStream(String name) throws IOException {
        URL url = getResource(name);
        return url.openStream();
    }
    
    /**
     * Uses cl once any file-based game has set it; otherwise it asks bcl and resolves that URL
     * with Platform.resolve, falling back to the thread's context class loader when the bundle has
     * no such resource.
     */
    public static URL getResource(String name) throws IOException {
        if (cl != null)
        	return cl.getResource(name);
        URL url = bcl.getResource(name);
        if (url == null)
        	return Thread.currentThread().getContextClassLoader().getResource(name);
        return Platform.resolve(url);
    }
	
	public String toString() {
		return new StringBuffer("Game [").append(getId()).append("/").append(getName()).append("]").toString();
	}
}
