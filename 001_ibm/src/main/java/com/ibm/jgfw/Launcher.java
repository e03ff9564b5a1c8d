/*
 * Starts the game framework from the command line and finds the players it runs. main reads a mode
 * and a path, sets where trace output goes, and hands both to run. run loads the game and its
 * skin, opens the main window with a splash, and then plays one tournament (playlist) or replays
 * tournaments forever (spectate). Each tournament gets its players from getPlayers, which reads
 * either a playlist file or a players directory topped up with sample players, and then play
 * starts a PlaybackThread. The directory field set by run is shared by getPlayers and play, so run
 * must come first.
 */
package com.ibm.jgfw;

import com.ibm.games.internal.util.Playlist;
import com.ibm.games.internal.util.ProjectProperties;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.PlaybackThread;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.ui.MainWindow;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class Launcher
{
    public static final String copyright = "(c) Copyright Example Corporation 2002, 2005."; //$NON-NLS-1$

    private static final long serialVersionUID = 2003L;

    public static final String VERSION =  "3.1.0"; //$NON-NLS-1$

    public static final String CODE_LOCATION = "code.location"; //$NON-NLS-1$

    public static final String DISABLE_SECURITY = "disable.security"; //$NON-NLS-1$

    /**
     * Mode values are indexes into MODES: main finds a mode by matching args[0] against MODES and
     * uses the matching index as the mode.
     */
    public static final byte MODE_SPECTATE = 0;

    public static final byte MODE_PLAYLIST = 1;

    protected static final String[] MODES =
    { "-spectate", //$NON-NLS-1$
    "-playlist" }; //$NON-NLS-1$ 

    protected static final String SEP = File.separator;
    
    /**
     * Each name starts with a separator, so they are appended directly to a directory path.
     */
    protected static final String TRACE_FILE = SEP + "trace.txt"; //$NON-NLS-1$
    protected static final String TRACE_SERVER_FILE = SEP + "serverTrace.txt"; //$NON-NLS-1$
    protected static final String TRACE_SPECTATE_FILE = SEP + "spectateTrace.txt"; //$NON-NLS-1$

    
    /**
     * Replaced by each call to play, so in spectate mode it holds the engine of the tournament now
     * playing.
     */
    protected PlaybackEngine playbackEngine;
    
    /**
     * Set by run to the command-line path and read later by getPlayers and play; in playlist mode
     * it may be a playlist file rather than a directory.
     */
    public String directory;
    
    
    protected MainWindow mainWindow;

    public static void main(String[] args)
    {
        Trace.trace((byte) 0, "Example Gaming v" + VERSION); //$NON-NLS-1$
        // Usage is printed for no arguments, a lone -? or a mode given without a path.
        if (args == null || args.length < 2) {
            System.out.println("Usage:"); //$NON-NLS-1$
            System.out.println("  java -jar games.jar [mode]"); //$NON-NLS-1$
            System.out.println("  where [mode] is one of:"); //$NON-NLS-1$
            System.out.println("    -spectate [path]"); //$NON-NLS-1$
            System.out.println("    -playlist [path]"); //$NON-NLS-1$
            return;
        }

        String dir = null;
        byte mode = -1;
        // If several MODES entries matched, the last would win; with the two distinct entries at
        // most one can match.
        if (args.length > 0) {
          for (byte i = 0; i < MODES.length; i++) {
          	if (MODES [i].equals(args[0])) {
          		mode = i;
          	}
          }
          if (args.length > 1) {
            dir = args[1];
          }
        }
        
        // The directory is created before the mode is checked, so it is made even when the mode
        // turns out to be invalid.
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
        	dirFile.mkdirs();
        }

        if (mode == -1) {
			System.out.println("Incorrect mode parameter."); //$NON-NLS-1$
        	System.exit(GameSecurityManager.SECURE_EXIT);
        }
        
        if (mode == MODE_SPECTATE) {
        	Trace.setFileoutput(dir + TRACE_SPECTATE_FILE);
        }
        else {
            // In playlist mode the path may name an XML file, so the trace goes into that file's
            // directory. Example: "/games/list.xml" becomes "/games/"; a bare "list.xml" becomes
            // "." plus a separator.
            String traceDir = dir;
        	if (traceDir.endsWith(File.separator)) {
        		traceDir = traceDir.substring(0, traceDir.length()-1);
        	}
        	if (traceDir.endsWith(".xml")) { //$NON-NLS-1$
        		int i = traceDir.lastIndexOf(File.separator);
        		traceDir = i < 0 ? "." : traceDir.substring(0,i); //$NON-NLS-1$
        	}
        	if (!traceDir.endsWith(File.separator)) {
        		traceDir = traceDir + File.separator;
        	}
        	Trace.setFileoutput(traceDir+TRACE_FILE);
        }
        
        new Launcher().run(mode, dir);
    }

	protected MainWindow getMainWindow() {
		return mainWindow;
	}
	
	public void setMainWindow(MainWindow mw) {
		this.mainWindow = mw;
	}

    protected void run(int mode, String dir) {
    	this.directory = dir;    	
        // get the game
        String gameJar = System.getProperty("game"); //$NON-NLS-1$
        IGame game = null;
        try {
        	game = new Game(gameJar);
        }
        catch (Exception e) {
        	System.out.println("Could not find game. Use -Dgame=\"c:/com.ibm.games.coderally.jar\""); //$NON-NLS-1$
        	System.exit(GameSecurityManager.SECURE_EXIT);
        	return;
        }
        // get the skin for the game
        Skin skin = game.getSkin();
        if (skin == null) {
        	System.out.println("Error in game. Could not load skin."); //$NON-NLS-1$
        	System.exit(GameSecurityManager.SECURE_EXIT);
        }
        
        // show splash screen
        mainWindow = MainWindow.createMainWindow(game);
        getMainWindow().showSplash();

        // get the players
        if (mode == MODE_PLAYLIST) {
        	playSyncTournament(mode, game);
        }
        else if (mode == MODE_SPECTATE) {
            // Each pass plays a full tournament and waits for its thread to end before starting
            // the next. Player directories are re-read every pass, so players added between
            // tournaments are picked up. Interruptions of join are ignored and the loop never
            // ends.
            while (true) {
            	SecureThread thread = playSyncTournament(mode, game);
            	try {
            		thread.join();
            	}
            	catch (Exception e) {
            		// ignore
            	}
            }
        }
    }

	/**
	 * Builds a tournament from the current players and plays it with no stepping, no controls and
	 * no waiting. Because wait is false, play installs the security manager unless it is disabled.
	 */
	protected SecureThread playSyncTournament(int mode, IGame game) {
		IPlayer[] players = getPlayers(mode, game);
		
		ITournament tournament = new Tournament(game, players,
		    "Match Results", 1); //$NON-NLS-1$
		return play(game, tournament, false, false, false);
	}

	public static IPlayer[] loadPlayersFromPlaylist(Skin skin, Playlist playlist) {
		int size = playlist.getIds().length;
		IPlayer[] players = new IPlayer[size];
		for (int i=0; i<size; i++) {
			String id = playlist.getIds()[i];
			if (id.startsWith("class:")) { //$NON-NLS-1$
				players[i] = skin.getPlayerByClass(id.substring("class:/".length())); //$NON-NLS-1$
			}
			else {
				// file:/
				players[i] = skin.getPlayerByDir(id.substring("file:/".length())); //$NON-NLS-1$
			}
		}
		
		return players;
	}		
	
	/**
	 * For a playlist, the directory field is the playlist path and a failed load exits. For any
	 * other mode, the players directory scan is used.
	 */
	protected IPlayer[] getPlayers(int mode, IGame game) {
		Skin skin = game.getSkin();
		if (mode == MODE_PLAYLIST) {
			Trace.trace((byte) 1, "Reading playlist"); //$NON-NLS-1$
	        Playlist pl = new Playlist();
	        try {
		        pl.load(new File(directory));
	        }
	        catch (Exception e) {
	        	Trace.trace((byte) 4, "Error reading playlist", e); //$NON-NLS-1$
	        	System.exit(GameSecurityManager.SECURE_EXIT);
	        }
			return loadPlayersFromPlaylist(skin, pl);
		}
		return getPlayers(skin, MODE_SPECTATE, directory);
	}		
	
    /**
     * A visualizer is created here only to read its delay for the engine. The main window must
     * already be set, by run or setMainWindow. When wait is true the method blocks in waitForUser
     * and no security manager is installed; otherwise the manager is installed before the thread
     * starts, unless the disable.security property is "true".
     */
    public SecureThread play(IGame game, ITournament tournament, boolean runStep, boolean showControls, boolean wait) {
        playbackEngine =
            new PlaybackEngine(
                game.createVisualizer().getDelay());
        getMainWindow().createPlaybackComponent(tournament, playbackEngine, showControls);
        getMainWindow().createScoreboardComponent();

        // wait for visualizers to finish loading
        if (wait) {
        	getMainWindow().waitForUser();
        }
        else if (!"true".equals(System.getProperty(DISABLE_SECURITY))) { //$NON-NLS-1$
            // now set security
            System.setSecurityManager(new GameSecurityManager());
        }

        // create playback thread
        PlaybackThread thread = new PlaybackThread(directory, tournament, playbackEngine, runStep, mainWindow);
        thread.start();
        	
        return thread;
    }

    /**
     * Collects the players found in the players sub-directory of the
     * given directory. When fewer than three are found, the sample
     * players are added.
     * 
     * @param skin skin used to create the players
     * @param tournamentType tournament type
     * @param directory base directory
     * @return players
     */
    public static IPlayer[] getPlayers(Skin skin, byte tournamentType, String directory) {
        List list = new ArrayList();

        // Only spectate collects players; any other type returns an empty array.
        if (tournamentType == MODE_SPECTATE) {
        	if (directory != null) {
        		File f = new File(directory);
        		File root = new File(f, ITournament.PLAYER_DIR);
        		// listFiles returns null when the players directory is missing. Every entry, file
        		// or directory, is offered to the skin, and the skin's nulls are dropped.
        		File[] files = root.listFiles();
        		if (files != null) {
        			int size = files.length;
        			for (int i = 0; i < size; i++) {
        				IPlayer props = skin.getPlayerByDir(files[i].toString());
        				if (props != null) {
        					list.add(props);
        				}
        			}
        		}
        	}
           
            // Samples are added to the players found, not put in their place. Example: two
            // directory players plus three sample classes give five players. A null directory
            // leads here with an empty list, so only samples are returned.
            if (list.size() < 3) {
            	// if we have less than three players, go with the samples
            	List samples = new ArrayList();
            	ClassLoader cl = skin.getClass().getClassLoader();
            	try {
            	  // Every samples.properties visible to the skin's class loader is read, and each
            	  // line is taken as one sample class name. A resource that fails to read is
            	  // logged and skipped, while the rest are still read.
            	  Enumeration en = cl.getResources("META-INF/samples.properties"); //$NON-NLS-1$
            	  while (en.hasMoreElements()) {
            	  	URL url = (URL)en.nextElement();
            	  	BufferedReader br = null;
            	  	try {
            	  		br = new BufferedReader(new InputStreamReader(url.openStream()));
            	  		String s = br.readLine();
            	  		while (s != null) {
            	  			samples.add(s);
            	  			s = br.readLine();
            	  		}
            	  		br.close();
            	  	}
            	  	catch (Exception e) {
            	  		Trace.trace((byte) 3, "Could not load samples", e); //$NON-NLS-1$
            	  	}
            	  	finally {
            	  		try {
							if (br != null) {
								br.close();
							}
            	  		}
            	  		catch (Exception e) {
            	  			// ignore
            	  		}
            	  	}
            	  }
            	}
            	catch (Exception e) {
            		Trace.trace((byte) 3, "Could not load samples", e); //$NON-NLS-1$
            	}
            	
                String[] samplePlayers = new String[samples.size()];
                samples.toArray(samplePlayers);
                int size = samplePlayers.length;
                for (int i = 0; i < size; i++) {
                    IPlayer props =
                        skin.getPlayerByClass(samplePlayers[i]);
                    if (props != null) {
                        list.add(props);
                    }
                }
            }
        }

        IPlayer[] players = new IPlayer[list.size()];
        list.toArray(players);
        return players;
    }
    
    /**
     * Reads sample class names the same way as the skin-based getPlayers, but through the bundle,
     * and builds ProjectProperties from each class's XML descriptor instead of creating players.
     */
    public static ProjectProperties[] getSamples(Bundle bundle) {
    	List list = new ArrayList();

    	
        List samples = new ArrayList();
        try {
          Enumeration en = bundle.getResources("META-INF/samples.properties"); //$NON-NLS-1$
          while (en.hasMoreElements()) {
            URL url = (URL)en.nextElement();
			url = Platform.resolve(url);
            Trace.trace((byte) 1, "sample props: " + url); //$NON-NLS-1$
            BufferedReader br = null;
            try {
              br = new BufferedReader(new InputStreamReader(url.openStream()));
              String s = br.readLine();
              while (s != null) {
            	Trace.trace((byte) 1, "sample: " + s); //$NON-NLS-1$
                samples.add(s);
                s = br.readLine();
              }
              br.close();
            }
            catch (Exception e) {
              Trace.trace((byte) 3, "Could not load samples", e); //$NON-NLS-1$
            }
            finally {
              try {
                if (br != null) {
                  br.close();
                }
              }
              catch (Exception e) {
                // ignore
              }
            }
          }
        }
        catch (Exception e) {
          Trace.trace((byte) 3, "Could not load samples", e); //$NON-NLS-1$
        }

        String[] samplePlayers = new String[samples.size()];
        samples.toArray(samplePlayers);
        int size = samplePlayers.length;
        for (int i = 0; i < size; i++) {
          try {
        	ProjectProperties pp = new ProjectProperties();
            InputStream in = null;
            try {
              // The descriptor lives beside the class. Example: "a.b.Racer" is looked up as
              // "a/b/Racer.xml". If the lookup or opening throws, the retry uses
              // "bin/a/b/Racer.xml".
              String loc = samplePlayers[i].replace('.', '/') + ".xml"; //$NON-NLS-1$
              URL url = bundle.getEntry(loc);
              url = Platform.resolve(url);
              in = url.openStream();
            }
            catch (Exception e) {
              String loc = "bin/" + samplePlayers[i].replace('.', '/') + ".xml"; //$NON-NLS-1$
              URL url = bundle.getEntry(loc);
              url = Platform.resolve(url);
              in = url.openStream();
            }
            pp.load(in);
            // The "class:/" prefix matches what loadPlayersFromPlaylist strips to find the class
            // again.
            pp.setId("class:/" + samplePlayers[i]); //$NON-NLS-1$
            if (pp != null) {
              list.add(pp);
            }
            in.close();
          }
          catch (Exception e) {
            Trace.trace((byte) 3, "Could not load sample", e); //$NON-NLS-1$
          }
        }
        
        
        ProjectProperties[] players = new ProjectProperties[list.size()];
        list.toArray(players);
        return players;
    }
    
    /**
     * Scans the players sub-directory of the specified directory for
     * sub-directories that represent players. The players are returned
     * as an array of ProjectProperties representing the properties on disk.
     * 
     * @param directory base directory
     * @return properties of the players found
     */
    public static ProjectProperties[] getPlayers(String directory) {
        List list = new ArrayList();

        // Only sub-directories of the players directory count, and each one must contain a
        // games.xml. Plain files are logged as not players, and a directory whose games.xml fails
        // to load is logged and skipped.
        File root = new File(new File(directory), ITournament.PLAYER_DIR);
        File[] files = root.listFiles();
        if (files != null) {
            int size = files.length;
            for (int i = 0; i < size; i++) {
                if (files[i].exists() && files[i].isDirectory()) {
                    Trace.trace((byte) 2, "Checking for player at: " + files[i].getAbsolutePath()); //$NON-NLS-1$
                    try {
                        ProjectProperties props = new ProjectProperties();
                        File f = new File(files[i], "games.xml"); //$NON-NLS-1$
                        props.load(f);
                        // The absolute path gives an id that loadPlayersFromPlaylist can turn back
                        // into the same directory by removing "file:/".
                        props.setId("file:/" + files[i].getAbsolutePath()); //$NON-NLS-1$
                        list.add(props);
                    }
                    catch (Exception e) {
                        Trace.trace((byte) 2, "Error loading player: " + files[i].getAbsolutePath(), e); //$NON-NLS-1$
                    }
                }
                else {
                    Trace.trace((byte) 2, "Not a player: " + files[i].getAbsolutePath()); //$NON-NLS-1$                    
                }
            }
        }
            
        ProjectProperties[] pr = new ProjectProperties[list.size()];
        list.toArray(pr);
        return pr;
    }
}
