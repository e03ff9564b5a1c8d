package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.IVisualizer;
import com.ibm.jgfw.internal.Message;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.ui.util.Images;
import com.ibm.jgfw.ui.util.UIUtil;
import com.ibm.jgfw.util.Settings;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

/**
 * An AWT Component that draws PlaybackEngine instances.
 */
public class PlaybackComponent extends Component {
    private static final long serialVersionUID = 310L;

    /** Font used to display current frame #. */
    private static final Font frameFont = Settings.getFont("frameFont");
    
    /** Control related constants. */
    private static final int NUM_BUTTONS   = 8;
    /**
     * Each index selects both the button image and the button's slot: slot i is drawn 35 pixels
     * right of slot i-1, so index order is the left-to-right order on screen.
     */
    private static final int BUTTON_REWIND          = 0;
    private static final int BUTTON_REV_PLAY        = 1;
    private static final int BUTTON_FRAME_BACK      = 2;
    private static final int BUTTON_STOP            = 3;
    private static final int BUTTON_FRAME_FORWARD   = 4;
    private static final int BUTTON_PLAY            = 5;
    private static final int BUTTON_FAST_FORWARD    = 6;
    private static final int BUTTON_CLOSE           = 7;

    /**
     * Tournament associated with this component.
     */
    protected ITournament tournament;
    
    /** State of the tournament simulation/game. */
    protected IState state;

    /** Current match being played. */
    protected IMatch match;
    
    /** Monitors if the mouse is hovering over any of the control buttons. */
    protected int mouseOver = -1;
    
    /** Allows the game window to be closed directly. */
    protected ICloseable closeable;
    
    /** Reference to the MainWindow used to setup and display all this data. */
    protected MainWindow main;
    
    /** Skin used to visualize */
    protected IVisualizer skin;
    
    /** Playback engine used to step through the matches step-by-step. */
    protected PlaybackEngine engine;
    
    /** Images for the control buttons. */
    protected BufferedImage[] imagesOn, imagesOff;
    
    /** Positions for the control buttons. */
    protected Rectangle[] controls;
    protected Rectangle controlPad;

    /** Are the control buttons interactive? */
    protected boolean controlsActive;
    
    /** Debugging */
    protected long totalTime = 0, totalSubTime = 0, totalFrames = 0;

    /**
     * imagesOff is not built here. createOffImages needs a GraphicsConfiguration, and paint
     * retries it until the component has one.
     */
    protected PlaybackComponent(MainWindow main, IVisualizer skin, 
        ITournament tournament, PlaybackEngine engine, boolean controlsActive) {
    
        this.main = main;
        this.skin = skin;
        this.tournament = tournament;
        this.engine = engine;
        this.controlsActive = controlsActive;

        // Images for the control buttons
        String ROOT = "images/";
        imagesOn = new BufferedImage[NUM_BUTTONS];
        imagesOn[BUTTON_REWIND] = Images.getImage2(ROOT + "rewind.gif");
        imagesOn[BUTTON_REV_PLAY] = Images.getImage2(ROOT + "revPlay.gif");
        imagesOn[BUTTON_FRAME_BACK] = Images.getImage2(ROOT + "frameBack.gif");
        imagesOn[BUTTON_STOP] = Images.getImage2(ROOT + "stop.gif");
        imagesOn[BUTTON_FRAME_FORWARD] = Images.getImage2(ROOT + "frameForward.gif");
        imagesOn[BUTTON_PLAY] = Images.getImage2(ROOT + "play.gif");
        imagesOn[BUTTON_FAST_FORWARD] = Images.getImage2(ROOT + "fastForward.gif");
        imagesOn[BUTTON_CLOSE] = Images.getImage2(ROOT + "close.gif");
        setBackground(Color.black);

        // Use this engine to update the state
        setEngine(engine);

        // Set a mouse-motion listener for the control buttons...
        final MainWindow window = main;
        addMouseMotionListener(
            new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent me) {
                    // controlPad and controls are only laid out on the first paint. Mouse moves
                    // before that are ignored.
                    if (controlPad == null) return;
                    int newMouse = -1;
                    if (controlPad.contains(me.getPoint())) {
                        // NUM_BUTTONS means the pointer is on the pad, in a gap between buttons.
                        // The whole pad is then drawn, with no button highlighted.
                        newMouse = NUM_BUTTONS;
                        for (int i = 0; i < NUM_BUTTONS; i++)
                            if (controls[i].contains(me.getPoint()))
                                newMouse = i;
                    }
                    
                    // Allow only the "close" button if buttons are inactive...
                    if (!PlaybackComponent.this.controlsActive && newMouse != BUTTON_CLOSE)
                        newMouse = -1;

                    // Repaints only when the hovered button changes, not on every mouse move.
                    if (newMouse != mouseOver) {
                        mouseOver = newMouse;
                        window.paintImmediately();
                    }
                }
            }
        );

        // Use a listener to react when a control button is clicked...
        addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    if (controlPad == null) return;
                    Point p = me.getPoint();
                    if (!PlaybackComponent.this.controlsActive) {
                        if (controls[BUTTON_CLOSE].contains(p)) 
                            buttonPressed(BUTTON_CLOSE);
                    }
                    else {
                        // Buttons are 30 wide and spaced 35 apart, so they never overlap and one
                        // press triggers at most one button.
                        for (int i = 0; i < NUM_BUTTONS; i++)
                            if (controls[i].contains(p)) 
                                buttonPressed(i);
                    }
                }
            }
        );
    }    
    
    /**
     * Safe to call on every paint. It returns at once after the first success, and builds nothing
     * while getGraphicsConfiguration returns null.
     */
    public void createOffImages() {
        if (imagesOff != null) return;
        GraphicsConfiguration gc = getGraphicsConfiguration();
        if (gc == null) return;

        imagesOff = new BufferedImage[NUM_BUTTONS];
        for (int i = 0; i < NUM_BUTTONS; i++)
            imagesOff[i] = Images.createTransparentImage(gc, imagesOn[i], 127);
    }

    /**
     * With state and match both null, the next paint shows the splash screen instead of a match.
     */
    public void clear() {
        state = null;
        match = null;
        main.paintImmediately();    
    }

    /**
     * Event fired by the playback engine when it updates.  Update the display.
     */
    protected void engineUpdate() {
        // Caches the engine's state and match for paint. Paint checks the cached match against the
        // engine's and takes the engine's on a mismatch.
        state = engine.getState();
        match = engine.getMatch();
        main.paintImmediately();
    }

    /**
     * Sets the playback engine whose updates this component shows.
     */
    public void setEngine(PlaybackEngine engine) {
        this.engine = engine;
        engine.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PlaybackComponent.this.engineUpdate();
                }
            }
        );
    }

    /**
     * Sets the tournament for this component.
     */
    public void setTournament(ITournament tournament) {
        this.tournament = tournament;
    }
    
    /**
     * Called when a button is pressed.  i is the index of the pressed button.
     */
    protected void buttonPressed(int i) {
        switch (i) {
            case BUTTON_REWIND:
                engine.rewind();
                break;
            case BUTTON_REV_PLAY:
                engine.revPlay();
                break;
            case BUTTON_FRAME_BACK:
                engine.frameBackward();
                break;
            case BUTTON_STOP:
                engine.stop();
                break;
            case BUTTON_FRAME_FORWARD:
                engine.frameForward();
                break;
            case BUTTON_PLAY:
                engine.play();
                break;
            case BUTTON_FAST_FORWARD:
                engine.fastForward();
                break;
            case BUTTON_CLOSE:
                if (closeable != null)
                    closeable.exit();
                break;
            default:
        }
    }

    /**
     * Create an end-of-match message to be displayed.
     * The scores will be based on the current point standings.
     */
    protected Message getEndOfMatchMessage(IPlayer[] players, int[] points) {
        // Create a reference copy of the players array
        int size = players.length;
        IPlayer[] players2 = new IPlayer[size];
        int[] points2 = new int[size];
        for (int i = 0; i < size; i++) {
            players2[i] = players[i];
            points2[i] = points[i];
        }
        return new Message(state, "Match Results", players2, points2);
    }
    
    /**
     * Draw the component, as well as its subcomponents.
     */
    public void paint(Graphics g) {
        createOffImages();
        Graphics2D bg = (Graphics2D) g;
        // splashProgress is scaled by 1000 and truncated, e.g. 0.25 becomes 250.
        if (match == null || state == null) {
            // Display the splash screen with the current progress.
            main.game.createSplash().paintSplash(bg, (int) (main.splashProgress * 1000));
            return;
        }
        
            // The timing covers only background and state painting, not messages or the control
            // pad.
            long time = System.nanoTime();
            // Update background
            skin.paintMatchBackground(bg, engine.getMatch());
            if (!match.equals(engine.getMatch())) {
                Trace.trace((byte) 3, "Incorrect match?");
                match = engine.getMatch();
            }
            
            // Update foreground
            if (state != null)
                skin.paintState(bg, state);
            
            totalTime += System.nanoTime() - time;
            totalFrames++;

            // Handle opening of new match here...
            if (engine.getFrame() == 1 && match != null) {
                IPlayer[] players = match.getPlayers();
                // Display the players of the new match...
                Message m = new Message(state, "Next up...", players, null);
                skin.paintMessage(bg, m);
            }

            // Handle the end of match message here (status 3 = finished).
            if (match != null && match.getStatus() == IMatch.STATUS_FINISHED && engine.getFrame() == engine.getTotalFrames()) {
                IPlayer[] players = match.getPlayers();
                skin.paintMessage(bg, getEndOfMatchMessage(players, match.getPoints()));
            }

        // Laid out once from the size at first paint, so later resizes do not move the buttons.
        // For width 1024: x = 1024 - 7*35 - 30 - 5 = 744. The last button then spans 989 to 1019,
        // leaving a 5-pixel margin on the right.
        if (controlPad == null) {
            Dimension d = getSize();
            controls = new Rectangle[NUM_BUTTONS];
            int x = d.width - ((NUM_BUTTONS - 1) * 35) - 30 - 5;
            for (int i = 0; i < NUM_BUTTONS; i++)
                controls[i] = new Rectangle(x + i * 35, 5, 30, 30);
            controlPad = new Rectangle(controls[0].x, controls[0].y, controls[NUM_BUTTONS - 1].x + 30, 30);
        }
        // The pad is drawn only while the pointer is over it. With inactive controls, only the
        // close button is drawn: full image when hovered, dimmed otherwise.
        if (mouseOver >= 0) {
            if (controlsActive) {
                for (int i = 0; i < NUM_BUTTONS; i++)
                    if (mouseOver == i)
                        bg.drawImage(imagesOn[i], controls[i].x, controls[i].y, null);
                    else
                        bg.drawImage(imagesOff[i], controls[i].x, controls[i].y, null);
            }
            else {  // Controls are NOT active - only the close button is shown
                int i = BUTTON_CLOSE;
                if (mouseOver == i)
                    bg.drawImage(imagesOn[i], controls[i].x, controls[i].y, null);
            }

            // The frame counter is drawn at a fixed position that does not follow the component
            // width.
            if (controlsActive) {
                String s = "Frame " + engine.getFrame() + "/" + engine.getTotalFrames();
                if (match != null && match.getStatus() != IMatch.STATUS_FINISHED) {
                    s += " (in progress)";
                }
                bg.setFont(frameFont);
                UIUtil.drawOutlineString(bg, 1009, 40, s, Color.darkGray, Color.white, UIUtil.ALIGN_RIGHT);
            }
        }
        else if (!controlsActive) {
            int i = BUTTON_CLOSE;
            bg.drawImage(imagesOff[i], controls[i].x, controls[i].y, null);
        }
        
        // Logs every 100 painted frames. Frames/s counts painting time only. For example, 100
        // frames in 500,000,000 ns gives 200.
        if (totalFrames != 0 && (totalFrames % 100) == 0) {
            Trace.trace((byte) 1, "Total frames: " + totalFrames);
            long perTime = totalTime / totalFrames;
            Trace.trace((byte) 1, "Time/frame:   " + Math.round(perTime) + " ns");
            long framesPerSecond = 1000000000 * totalFrames / totalTime;
            Trace.trace((byte) 1, "Frames/s:   " + framesPerSecond);
        }
    }

    public void update(Graphics g) {
        paint(g);
    }
    
    /**
     * Draws the tournament name on the first line. Each non-null round follows, indented 15, with
     * each of its matches on its own line indented 30. Null rounds take no line.
     */
    protected void paintTournamentTree(Graphics g, ITournament tournament) {
        if (tournament == null) return;
    
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        int y = fm.getAscent();

        g.drawString(tournament.getName(), 0, y);

        IRound[] rounds = tournament.getRounds();
        int size = rounds.length;
        for (int i = 0; i < size; i++) {
            if (rounds[i] == null) continue;
            // Draw the current round in the correct position
            y += h;
            g.drawString(rounds[i].toString(), 15, y);
            
            // Show its matches in a brief form
            IMatch[] matches = rounds[i].getMatches();
            int matchCount = matches.length;
            for (int j = 0; j < matchCount; j++) {
                y += h;
                g.drawString(matches[j].toString(), 30, y);
            }
        }
    }
    
    /**
     * With no closeable set, the close button does nothing.
     */
    public void setCloseable(ICloseable closeable) {
        this.closeable = closeable;
    }
}
