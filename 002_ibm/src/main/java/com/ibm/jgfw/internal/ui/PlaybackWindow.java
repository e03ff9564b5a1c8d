/*
 * Shows a fixed 1024x768 window that replays a match driven by a PlaybackEngine, repainting
 * whenever the engine fires an action event. engineUpdate copies the engine's state and match into
 * fields that paint reads. paint composes the skin's background, the state, the start and end
 * messages and the control strip in an off-screen image, then copies that image to the screen.
 * Mouse motion tracks which of eight controls is under the pointer, and each press goes to
 * buttonPressed, which calls the matching engine method. When the controls are inactive, only the
 * close button reacts.
 */
package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.IMatch;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.IRound;
import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.IState;
import com.ibm.jgfw.ITournament;
import com.ibm.jgfw.internal.Message;
import com.ibm.jgfw.internal.PlaybackEngine;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.internal.util.SecureWindow;
import com.ibm.jgfw.ui.util.Images;
import com.ibm.jgfw.ui.util.UIUtil;
import com.ibm.jgfw.util.Settings;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.NumberFormat;

public class PlaybackWindow extends SecureWindow
{
    /**
     * Font for the frame counter label, read from Settings under the key "frameFont".
     */
    private final static Font frameFont = Settings.getFont("frameFont");

    /**
     * Formats the ratio and the per-frame time in the trace output; the static block fixes it at
     * exactly three decimals, so 12.5 prints as 12.500.
     */
    private final static NumberFormat nf = NumberFormat.getNumberInstance();
    static {
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
    }
    
    /**
     * The button indexes select entries in the parallel arrays imagesOn, imagesOff and controls,
     * and the on-screen order follows them, because controls[i] is placed at 729 + i*35.
     */
    private final static int NUM_BUTTONS = 8;
    private final static int BUTTON_REWIND = 0;
    private final static int BUTTON_REV_PLAY = 1;
    private final static int BUTTON_FRAME_BACK = 2;
    private final static int BUTTON_STOP = 3;
    private final static int BUTTON_FRAME_FORWARD = 4;
    private final static int BUTTON_PLAY = 5;
    private final static int BUTTON_FAST_FORWARD = 6;
    private final static int BUTTON_CLOSE = 7;
    
    /**
     * Off-screen buffer, created on the first paint at the full window size; each frame is built
     * here and then copied in one drawImage call.
     */
    protected Image        screen;

    protected ITournament tournament;
//    The currently displayed state
    protected IState state;
    protected IMatch match;

    /**
     * Hover index: -1 for none, 0 to 7 for a button, or NUM_BUTTONS when the pointer is inside
     * controlPad but in a gap between buttons.
     */
    protected int  mouseOver = -1;

    protected ISkin       skin;
    protected PlaybackEngine engine;

    /**
     * imagesOn is the hovered look; imagesOff holds copies made from it by
     * Images.createTransparentImage.
     */
    protected Image[] imagesOn;
    protected Image[] imagesOff;

    protected Rectangle[] controls;
    protected Rectangle controlPad;
    /**
     * When false, only the close button responds to the mouse and is drawn.
     */
    protected boolean  controlsActive;

    /**
     * Paint timing counters in milliseconds, accumulated over the window's lifetime and reported
     * by paint.
     */
    protected int totalFrames = 0;
    protected long totalTime = 0;
    protected long totalSubTime = 0;

    protected PlaybackWindow(Frame frame, ISkin skin, ITournament tournament, PlaybackEngine engine, boolean active)
    {
        super(frame);

        this.skin = skin;
        this.tournament = tournament;
        this.engine = engine;

        this.controlsActive = active;

        String ROOT = "/images/control/";
        
        imagesOn = new Image[NUM_BUTTONS];
        imagesOn[BUTTON_REWIND] = Images.getImage(ROOT + "rewind.gif");
        imagesOn[BUTTON_REV_PLAY] = Images.getImage(ROOT + "revPlay.gif");
        imagesOn[BUTTON_FRAME_BACK] = Images.getImage(ROOT + "frameBack.gif");
        imagesOn[BUTTON_STOP] = Images.getImage(ROOT + "stop.gif");
        imagesOn[BUTTON_FRAME_FORWARD] = Images.getImage(ROOT + "frameForward.gif");
        imagesOn[BUTTON_PLAY] = Images.getImage(ROOT + "play.gif");
        imagesOn[BUTTON_FAST_FORWARD] = Images.getImage(ROOT + "fastForward.gif");
        imagesOn[BUTTON_CLOSE] = Images.getImage(ROOT + "close.gif");
        
        imagesOff = new Image[NUM_BUTTONS];
        for (int i = 0; i < NUM_BUTTONS; i++)
        {
            imagesOff[i] = Images.createTransparentImage(imagesOn[i], 0xa8);
        }
        
        // Eight 30x30 squares spaced 35 pixels apart, leaving 5-pixel gaps: the first starts at x
        // 729 and the last at x 974, so the strip ends at 1004, inside the 1024-wide window.
        controls = new Rectangle[NUM_BUTTONS];
        for (int i = 0; i < NUM_BUTTONS; i++) {
            controls[i] = new Rectangle(729 + i*35, 723, 30, 30);
        }
        
        // The width works out to 974 + 30 - 729 = 275, so the pad covers the buttons and the gaps
        // between them.
        controlPad = new Rectangle(controls[0].x, controls[0].y, 
                                        controls[NUM_BUTTONS-1].x + 30 - controls[0].x, 30);
        
        setSize(1024, 768);
        setBackground(Color.black);

        // With no layout manager, nothing is laid out; all content comes from paint.
        setLayout(null);
        
        //--- Listeners

        engine.addActionListener(new ActionListener()
                                 {
                                   public void actionPerformed(ActionEvent e)
                                   {
                                       engineUpdate();
                                   }
                                 });
        
        addMouseMotionListener(new MouseMotionAdapter()
                               {
                                   public void mouseMoved(MouseEvent e)
                                   {
                                       // Example: the pointer at (762, 735) is inside the pad but
                                       // outside controls[0] (x 729 to 758) and controls[1] (x
                                       // from 764), so newMouse stays NUM_BUTTONS.
                                       int newMouse = -1;
                                        if (controlPad.contains(e.getPoint())) {
                                            newMouse = NUM_BUTTONS;
                                            for (int i = 0; i < NUM_BUTTONS; i++) {
                                                if (controls[i].contains(e.getPoint()))
                                                    newMouse = i;
                                            }
                                        }
                                        // While inactive, any hover other than the close button
                                        // collapses to -1, so paint shows no highlight.
                                        if (!controlsActive && newMouse != BUTTON_CLOSE)
                                            newMouse = -1;
                                        
                                       // Repaints only when the hovered index changes, not on
                                       // every mouse move.
                                       if (newMouse != mouseOver)
                                       {
                                           mouseOver = newMouse;
                                           repaint();
                                       }
                                   }
                               });
        
        addMouseListener(new MouseAdapter()
                         {
                             public void mousePressed(MouseEvent e)
                             {
                                 Point p = e.getPoint();
                                 // While inactive, a press anywhere except on the close button is
                                 // ignored.
                                 if(!controlsActive) {
                                     if(controls[BUTTON_CLOSE].contains(p))
                                         buttonPressed(BUTTON_CLOSE);
                                     return;
                                 }
                                 
                                 // The rectangles do not overlap, so a press fires at most one
                                 // button.
                                 for(int i = 0; i < NUM_BUTTONS; i++) {
                                     if(controls[i].contains(p)) {
                                         buttonPressed(i);
                                     }
                                 }
                             }
                         });

        // The window starts hidden, and the caller must show it.
        setVisible(false);
    }
    
    /**
     * With both fields null, the next paint draws the skin's splash instead of a match.
     */
    public void clear()
    {
        state = null;
        match = null;
        
        repaint();
    }
    
    /**
     * Runs from the engine's action listener; repaint asks AWT to call paint later, which then
     * reads these fields.
     */
    protected void engineUpdate()
    {
        state = engine.getState();
        match = engine.getMatch();
        
        repaint();
    }
    
    public void setTournament(ITournament tournament)
    {
        this.tournament = tournament;
    }
    
    /**
     * An index that matches no case does nothing. Close ends the whole JVM with the
     * GameSecurityManager.SECURE_EXIT status code.
     */
    protected void buttonPressed(int i)
    {
        switch(i) {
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
            System.exit(GameSecurityManager.SECURE_EXIT);
        }
    }

    
    /**
     * Builds the window with the frame returned by UIUtil.getFrame(skin) as its owner; the window
     * is still hidden when returned.
     */
    public static PlaybackWindow createPlaybackWindow(ISkin skin,
        ITournament tournament, PlaybackEngine engine, boolean controlsActive)
    {
        return new PlaybackWindow(UIUtil.getFrame(skin), skin, tournament, engine, controlsActive);
    }
    
    /**
     * Copies both arrays and sorts the copies by points, highest first, swapping players in step
     * so each pair stays aligned. points needs at least players.length entries. An empty array
     * gives an empty message.
     */
    protected Message getEndOfMatchMessage(IPlayer[] players, int[] points)
    {
        int size = players.length;
        IPlayer[] sortedPlayers = new IPlayer[size];
        int[]  sortedPoints = new int[size];
        for(int i = 0; i < size; i++)
        {
            sortedPlayers[i] = players[i];
            sortedPoints[i] = points[i];
        }

        // Exchange sort with a strict less-than test. For example, points [3,7,5] become [7,3,5]
        // after i=0, then [7,5,3] after i=1.
        for(int i = 0; i < size-1; i++)
        {
            for(int j = i+1; j < size; j++)
            {
                if(sortedPoints[i] < sortedPoints[j])
                {
                    int temp = sortedPoints[i];
                    sortedPoints[i] = sortedPoints[j];
                    sortedPoints[j] = temp;
                    IPlayer tempPlayer = sortedPlayers[i];
                    sortedPlayers[i] = sortedPlayers[j];
                    sortedPlayers[j] = tempPlayer;
                }
            }
        }
        
        return new Message("MATCH RESULTS", sortedPlayers, sortedPoints);
    }
    
    public void paint(Graphics g)
    {
        // Created on the first paint, then reused for every later frame.
        if(screen == null) screen = createImage(1024,768);

        long time = System.currentTimeMillis();

        // Before any engine update, or after clear, the splash is painted straight onto g, which
        // skips the buffer and the timing counters.
        if (match == null || state == null)
        {
            skin.paintSplash(g);
            return;
        }
        
        Graphics bg = screen.getGraphics();
        
        // The background uses engine.getMatch() directly, while the overlays below use the match
        // field.
        skin.paintMatchBackground(bg, engine.getMatch()); 
        
        if (state != null)
        {
            long subTime = System.currentTimeMillis();
            skin.paintState(bg, state);
            totalSubTime += (System.currentTimeMillis() - subTime);
        }

        // On frame 1 the player list is shown as "NEXT UP", with null points.
        if(engine.getFrame() == 1 && match != null) {
            IPlayer[] players = tournament.getPlayers(match.getPlayers());
            Message message = new Message("NEXT UP", players, null);
            skin.paintMessage(bg, message);
        }
        
        // status 3: match is complete
        if(match != null && 
            match.getStatus() == IMatch.STATUS_FINISHED &&
            engine.getFrame() == engine.getTotalFrames()) {
            // Results appear only on the last frame of a finished match, with the players ranked
            // by getEndOfMatchMessage.
            IPlayer[] players = tournament.getPlayers(match.getPlayers());
            skin.paintMessage(bg, getEndOfMatchMessage(players, match.getPoints()));
        }
        
        // While active and hovered, every button is drawn: the hovered one from imagesOn and the
        // rest from imagesOff. In a gap (mouseOver == NUM_BUTTONS), all of them use imagesOff.
        if(mouseOver >= 0)
        {
            if(controlsActive) {
                for (int i = 0; i < NUM_BUTTONS; i++) {
                    if(mouseOver == i) bg.drawImage(imagesOn[i], controls[i].x, controls[i].y, null);
                    else bg.drawImage(imagesOff[i], controls[i].x, controls[i].y, null);
                }
            } else {
            // While inactive, mouseMoved leaves only BUTTON_CLOSE or -1, so reaching here means
            // the close button is hovered.
            int i = BUTTON_CLOSE;
                if(mouseOver == i) bg.drawImage(imagesOn[i], controls[i].x, controls[i].y, null);
            }
            
            if(controlsActive) {
                // Produces text such as "Frame 12/40 (in progress)", right-aligned to end at x
                // 1009 with its baseline at 712, just above the strip's top at 723.
                String s = "Frame " + engine.getFrame() + "/" +
                    engine.getTotalFrames();
                if(match != null && match.getStatus() != IMatch.STATUS_FINISHED)
                    s += " (in progress)";
    
                bg.setFont(frameFont);
                UIUtil.drawOutlineString(bg, 1009, 712, s, Color.darkGray, Color.white,
                                         UIUtil.ALIGN_RIGHT);
            }
        }
        else if (!controlsActive)
        {
            // With no hover while inactive, the close button is still drawn in its imagesOff look,
            // so the exit stays visible.
            int i = BUTTON_CLOSE;
            bg.drawImage(imagesOff[i], controls[i].x, controls[i].y, null);
        }

        // Only this frame's Graphics is released; the screen image itself is kept for the next
        // frame.
        bg.dispose();

        g.drawImage(screen, 0, 0, null);
        
        totalTime += (System.currentTimeMillis() - time);
        totalFrames++;
        
        // Reports every 100th painted frame; for example, 200 frames totalling 3000 ms print a
        // time per frame of 15.000.
        if(totalFrames != 0 && totalFrames % 100 == 0) {
            Trace.trace((byte) 1, "Total frames: " + totalFrames);
            Trace.trace((byte) 1, "Total time:   " + totalTime + " ms");
            Trace.trace((byte) 1, "Total sub-time:   " + totalSubTime + " ms (" + nf.format((double)totalSubTime/(double)totalTime) + ")");
            double perTime = (double)totalTime/(double)totalFrames;
            Trace.trace((byte) 1, "Time/frame:   " + nf.format(perTime) + " ms");
        }
    }
    
    /**
     * Routes repaints straight to paint, which covers the whole window from the off-screen image.
     */
    public void update(Graphics g) {
        paint(g);
    }
    
    /**
     * Lists the tournament as text: its name, then each round indented 15 pixels and that round's
     * matches indented 30, one font line height apart.
     */
    protected void paintTournamentTree(Graphics g, ITournament tournament)
    {
        if (tournament == null) return;
        
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        
        int y = fm.getAscent();
        g.drawString(tournament.getName(), 0, y);
        IRound[] rounds = tournament.getRounds();
        for (int i = 0, size = rounds.length; i < size; i++)
        {
            // Null rounds are skipped without advancing y, so they leave no blank line.
            if (rounds[i] == null) continue;
            
            y+=h;
            g.drawString(rounds[i].toString(), 15, y);
            IMatch[] matches = rounds[i].getMatches();
            for (int j = 0, matchCount = matches.length; j < matchCount; j++)
            {
                y+=h;
                g.drawString(matches[j].toString(), 30, y);
            }
        }
    }
}
