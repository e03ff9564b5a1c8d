package com.ibm.jgfw;

import com.ibm.coderally.RallySkin;
import com.ibm.jgfw.internal.GameEngine;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.PlaybackThread;
import com.ibm.jgfw.internal.Tournament;
import com.ibm.jgfw.internal.ui.PlaybackWindow;
import com.ibm.jgfw.internal.ui.PlayerSelectionFrame;
import com.ibm.jgfw.internal.ui.ScoreboardWindow;
import com.ibm.jgfw.internal.ui.SplashWindow;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.internal.util.Server;
import com.ibm.jgfw.util.Trace;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

/**
 * Entry point for running the game.
 */
public class Launcher 
{
    public static final String copyright = "(c) Copyright IBM Corporation 2003.";
	
    private static final long serialVersionUID = 2003;

    /** The version of the engine */	
    public static final String VERSION = "1.1.1";
    
    protected static final byte MODE_TEST = 0;
    protected static final byte MODE_TEST_TOURNAMENT = 1;
    protected static final byte MODE_TOURNAMENT = 2;
    protected static final byte MODE_SCOREBOARD = 3;
    protected static final byte MODE_SERVER = 4;
    protected static final byte MODE_SPECTATE = 5;
    protected static final byte MODE_PLAYBACK = 6;
    
    private static final int SPLASH_TIME = 1000;
    
    protected static final String[] MODES = 
    {
        "-test", "-testtournament", "-tournament", "-scoreboard", "-server", "-spectate", "-playback"
    };
    
    /**
     * Each file name starts with the separator, so it is appended directly to a directory given
     * without a trailing one, e.g. "c:\ACM\work" plus "\trace.txt".
     */
    protected static final String SEP = File.separator;
    protected static final String TOURNAMENT_FILE = SEP + "tournament.dat";
    protected static final String TRACE_FILE = SEP + "trace.txt";
    protected static final String TRACE_SERVER_FILE = SEP + "serverTrace.txt";
    protected static final String TRACE_SCOREBOARD_FILE = SEP + "scoreboardTrace.txt";
    protected static final String TRACE_SPECTATE_FILE = SEP + "spectateTrace.txt";

    protected static String DIRECTORY = "c:\\ACM\\work";

    protected static int serverPort = 1234;

    /** The playback window */
    protected PlaybackWindow window;

    /** The playback engine */
    protected PlaybackEngine playbackEngine;

    /** The scoreboard window */
    protected ScoreboardWindow scoreboardWindow;

    protected Window splash;

    /** The working directory */
    protected String directory;
    
    /**
     * Run the game.  Prints the usage if no arguments or only "-?" are given.
     */
    public static void main(String[] args) 
    {
    	// Indicate the version
	    Trace.trace((byte) 0, "CodeRally v" + VERSION);
    	
    	// No arguments, or exactly "-?", prints usage; any other first argument must match an
    	// entry in MODES.
    	if ((args == null) || (args.length == 0) || ((args.length == 1) && ("-?".equals(args[0]))))
    	{
    	    // Report usage
    	    System.out.println("Usage:");
    	    System.out.println("  java -jar rally.jar [mode]");
    	    System.out.println("  where [mode] is one of:");
    	    System.out.println("    -test [path] [name] [rounds]");
    	    System.out.println("    -testtournament [path] [name] [rounds]");
    	    System.out.println("    -tournament [path] [name] [rounds]");
    	    System.out.println("    -playback [path]");
    	    System.out.println("    -spectate [path] [name]");
    	    System.out.println("    -server [port]");
    	    System.out.println("    -scoreboard");
    		return;
    	}
    	String dir = DIRECTORY;
    	String tournamentName = "CodeRally";
    	int numRounds = 1;
    	
    	// Run the application and/or servers
    	byte mode = -1;    	
    	if (args.length > 0)
    	{
    	    // The index of the matching flag becomes the mode, so the order of MODES must match
    	    // the MODE_ constants, from MODE_TEST at 0 to MODE_PLAYBACK at 6.
    	    for (byte i = 0; i < MODES.length; i++)
    	    {
    	    	if (MODES[i].equals(args[0]))
    	    	{
    	    	    mode = i;
    	    	}
    	    }
    	    
    	    if (args.length > 1)
    	    {
    	    	dir = args[1];
    	    
    	    	if (args.length > 2)
    	    	{
    	    	    tournamentName = args[2];
    	    	    
    	    	    if (args.length > 3)
    	    	    {
    	    	    	try
    	    	    	{
    	    	    	    // Any argument that is not an integer ends the run before any window
    	    	    	    // opens.
    	    	    	    numRounds = Integer.parseInt(args[3]);
    	    	    	}
    	    	    	catch (Exception ex)
    	    	    	{
    	    		        System.out.println("Rounds parameter invalid");
    	    		        return;
    	    	    	}
    	    	    }
    	    	}
    	    }
    	}
		// The directory must exist before Trace.setFileoutput writes the trace file into it, so it
		// is created even when the mode turns out invalid.
		File dirFile = new File(dir);
		if (!dirFile.exists())
		{
	  	    dirFile.mkdirs();
		}
    	
    	if (mode == -1)
    	{
    	    System.out.println("Incorrect mode parameter.");
    	    // Tournament mode also exits with this status after saving.
    	    System.exit(GameSecurityManager.SECURE_EXIT);
    	}
    	
    	if (mode == MODE_SERVER)
    	{
    	    Trace.setFileoutput(dir + TRACE_SERVER_FILE);

    	    // The port comes from the third argument, which the parsing above also stored as the
    	    // tournament name; the second argument is still the directory.
    	    if (args.length > 2)
    	    {
    	    	try
    	    	{
    	    	    serverPort = Integer.parseInt(args[2]);
    	    	}
    	    	catch (Exception ex)
    	    	{
    		        System.out.println("Port parameter invalid");
    		        return;
    	    	}
    	    }
    	    new Server(dir, serverPort);
    	    return;	
    	}
    	else
    	{
    	    if (mode == MODE_SCOREBOARD)    	        
    	    {
        	    Trace.setFileoutput(dir + TRACE_SCOREBOARD_FILE);
    	    }
    	    else if (mode == MODE_SPECTATE)    	        
    	    {
        	    Trace.setFileoutput(dir + TRACE_SPECTATE_FILE);
    	    }
    	    else
    	    {
        	    Trace.setFileoutput(dir + TRACE_FILE);
    	    }
	  	    
	  	    // Run game engine
            new Launcher().run(mode, dir, tournamentName, numRounds);
    	}
    	
    }
    
    /**
     * Run the tournament in the specified directory.
     * 
     * @param mode The mode to be run.
     * @param directory The working directory.
     * @param tournamentName The nameof the tournament.
     * @param numRounds The number of rounds to be played.
     */
    protected void run(int mode, String directory, String tournamentName, int numRounds)
    {
        this.directory = directory;
        
        ISkin skin = null;
           
        // Playback mode reads the file that tournament mode saves, shows controls, waits for a
        // click and passes no game engine.
        if (mode == MODE_PLAYBACK)
        {
		    // Read tournament from file
	      	ITournament tournament = null;          
		    try
		    {       
		        tournament = Tournament.read(directory + TOURNAMENT_FILE);
		        skin = tournament.getSkin();
		    }
		    catch (Exception ex)
		    {
		        Trace.trace((byte) 4, "Error saving tournament", ex);
		        return;
		    }

	        // Play the tournament
		    play(skin, tournament, null, true, true);
		    
		    return;
        }
	  	  
	  	//
	  	// Create the skin
	  	//
        skin = new RallySkin();
	  	
	  	// Tournament mode runs without a splash, and playback mode has already returned, so splash
	  	// may still be null later.
	  	if (mode != MODE_TOURNAMENT)
	  	{
			 splash = SplashWindow.createSplashWindow(skin);
			 splash.setVisible(true);
			 
		    //
		    // Show the splash screen
		    //
			try
			{
			    // Blocks the calling thread for SPLASH_TIME, one second, while the splash shows.
			    Thread.sleep(SPLASH_TIME);
			}
			catch (Exception ex)
			{
			    // The show will move on
			}
	  	}
	  	
    	//
    	// Scoreboard 
    	//
    	if (mode == MODE_SCOREBOARD)
    	{    	    
            splash.setVisible(false);
            splash.dispose();
          	
	    	ScoreboardWindow scoreboard = ScoreboardWindow.createScoreboardWindow(directory, skin, true);
	    	
	    	//
	    	// Initialize skin for scoreboard window
	    	//
	    	skin.init(scoreboard);
	    	scoreboard.setVisible(true);
	    	scoreboard.toFront();
	    	
	        closeSplash();
    	    return;
    	}
 	  	    

    	//
    	// Test and test tournament play
    	//
    	if ((mode == MODE_TEST) || (mode == MODE_TEST_TOURNAMENT))
    	{
    	    playSyncTournament(mode, skin, tournamentName, numRounds);
    	    return;
    	}
    	
    	//
    	// Spectator tournament
    	//
    	if (mode == MODE_SPECTATE)
    	{
    	    // Play one-round tournaments forever, one after the other
    	    while (true)
    	    {
	    	    // Each pass builds a fresh one-round tournament and joins its playback thread
	    	    // before the next, so this loop never ends and spectate mode never reaches the
	    	    // code below.
	    	    SecureThread thread = playSyncTournament(mode, skin, tournamentName, 1);
	    	    try
	    	    {
	    	    	thread.join();
	    	    }
	    	    catch (Exception ex)
	    	    {	    	        
	    	    }
           }    	    
    	}
    	
	    // Retrieve the players
    	IPlayer[] players = getPlayers(mode, skin);
	
    	ITournament tournament = new Tournament(skin, players, tournamentName, numRounds);
    	
    	//
	  	// Run the game engine to generate the tournament
    	//
    	GameEngine engine = new GameEngine(skin, tournament);
 	  	// Tournament and normal modes generate the whole tournament here before saving or playing;
 	  	// test and spectate modes pass the engine unrun to the playback thread.
 	  	engine.run();
    	
    	//
    	// If tournament mode, then save the tournament and get out of the way
    	//
    	if (mode == MODE_TOURNAMENT)
    	{
    		try
    		{
		        Tournament.save(directory + TOURNAMENT_FILE, tournament);
    		}
    		catch (Exception ex)
    		{
		        Trace.trace((byte) 4, "Error saving tournament", ex);
    		}
	    	// The process ends with this status whether or not the save succeeded, so the return
	    	// below is never reached.
	    	System.exit(GameSecurityManager.SECURE_EXIT);
    		return;
    	}
    	
    	//
	  	// Play the tournament
	  	//
	  	play(skin, tournament, engine, false, false);
		
    }

    /**
     * Play a synchronous tournament.
     *
     * @param mode The mode to be run.
     * @param skin The skin to use for the tournament.
     * @param tournamentName The nameof the tournament.
     * @param numRounds The number of rounds to be played.
     * @return The thread for the playback.
     */
    protected SecureThread playSyncTournament(int mode, ISkin skin, String tournamentName, int numRounds)
    {
        // Get the players
    	IPlayer[] players = getPlayers(mode, skin);
	
    	// Start the tournament
    	ITournament tournament = new Tournament(skin, players, tournamentName, numRounds);
    	
    	//
    	// Create the engine for the tournament
    	//
    	GameEngine engine = new GameEngine(skin, tournament);
    	
    	//
    	// Play the tournament
    	//
    	return play(skin, tournament, engine, false, false);
    }
    
    /**
     * Retrieve the players.
     *
     * @param mode The mode for the play mode.
     * @param skin The skin to user for the tournament.
     * @return The players for the tournament.
     */
    protected IPlayer[] getPlayers(int mode, ISkin skin)
    {
    	if (mode == MODE_TEST)
    	{
	    	//
	    	// Get the players from the UI.
	    	//
	    	return PlayerSelectionFrame.getPlayers(skin, ISkin.TOURNAMENT_TYPE_TEST, directory);
    	}
    	
    	if (mode == MODE_TEST_TOURNAMENT)
    	{
	    	//
	    	// Get the players from the UI.
	    	//
	    	return PlayerSelectionFrame.getPlayers(skin, ISkin.TOURNAMENT_TYPE_TEST_TOURNAMENT, directory);
    	}
    	
    	if (mode == MODE_SPECTATE)
    	{
	    	//
	    	// Get the players from the skin.
	    	//
	    	return skin.getPlayers(ISkin.TOURNAMENT_TYPE_SPECTATOR, directory);
    	}
    	
    	//
    	// Get the players from the skin.
    	//
    	return skin.getPlayers(ISkin.TOURNAMENT_TYPE_NORMAL, directory);
    }

    /**
     * Play the current tournament.
     *
     * @param skin The skin to use.
     * @param tournament The tournament to be played.
     * @param gameEngine The engine to run.
     * @param showControls Show the controls.
     * @param wait Wait for a click in the windows before proceeding with the game.
     * @return The thread for the playback.
     */
    protected SecureThread play(ISkin skin, ITournament tournament, GameEngine gameEngine, boolean showControls, boolean wait)
    {
		//
	  	// Create the playback window if needed
	  	//
	  	if (window == null)
	  	{
	  		// The window and playback engine are built only on the first call and reused on later
	  		// calls, so skin.init runs once per Launcher.
	  		playbackEngine = new PlaybackEngine(skin.getDelay());
	        window = PlaybackWindow.createPlaybackWindow(skin, tournament, playbackEngine, showControls);
	        
	        //
	        // Initialize skin for playback window
	        //
	        skin.init(window);
	  	}
	  	// A reused window is handed the new tournament, so it names this tournament's players.
	  	window.setTournament(tournament);

	  	//
	    // Run a security manager
	    //
	    System.setSecurityManager(new GameSecurityManager());
	    
	    //
	    // Show the playback window, ditch the splash Window
	    //
		window.clear();
		window.setVisible(true);
		window.toFront();
	    
        closeSplash();
        
        //
        // Create the scoreboard window if needed
        //
    	if (scoreboardWindow == null)
    	{
		    // The scoreboard window is likewise kept across calls; scoreboard mode builds its own
		    // with the last argument true.
		    scoreboardWindow = ScoreboardWindow.createScoreboardWindow(directory, skin, false);
    	}
        
        //
        // Wait for click
        //
        if (wait)
        {
		    // The flag sits in an object because the anonymous listener cannot assign a local
		    // variable, and both threads lock on that same object.
		    class Helper 
		    {
			    boolean done = false;
		    }
    			
		    final Helper helper = new Helper();
		    window.addMouseListener(new MouseAdapter() 
		    {
			
			    public void mousePressed(MouseEvent e) 
			    {
				    synchronized (helper) 
				    {
					    helper.done = true;
			            // The listener removes itself, so only the first press releases the wait.
			            window.removeMouseListener(this);
					    helper.notify();
				    }
			    }
			
		    });
		    synchronized (helper) 
		    {
			    // The loop covers a click that lands before wait() and spurious wakeups; an
			    // interrupt is swallowed and waiting continues until a press.
			    while (!helper.done) 
			    {
				    try 
				    {
					    helper.wait();
				    } 
				    catch (InterruptedException e1) 
				    {
				    }
			    }
		    }
        }
    		
	  	//
	  	// Run the playback thread
	  	//
	  	PlaybackThread thread = new PlaybackThread(directory, tournament, playbackEngine, gameEngine, window, scoreboardWindow);
	  	// The thread is returned so spectate mode can join it before starting the next tournament.
	  	thread.start();		
	  	
	  	return thread;
	  	
    }
    
    /**
     * Close the splash component.
     */
    protected void closeSplash()
    {
    	// The null check and reset make repeat calls harmless, including after scoreboard mode has
    	// already hidden the splash.
    	if (splash != null)
    	{
    	    splash.setVisible(false);
		    splash.dispose();
			splash = null;
    	}
    }
    
}
