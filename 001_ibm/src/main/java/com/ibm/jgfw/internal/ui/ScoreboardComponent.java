/*
 * Shows a ScoreboardVisualizer in an AWT component, with one close button at the top right and a
 * small red dot while a remote client is not connected. When built with a host, a ScoreboardClient
 * feeds tournament or match state into the visualizer. A background PagerThread sleeps, calls
 * vis.update() and turns the result bits into repaints or action events. The pager is stopped and
 * a new one created around every state change. displayResultsOnce uses that pager to block its
 * caller until the visualizer reports it is done, and hiding the main window stops the pager and
 * disconnects the client.
 */
package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.ScoreboardVisualizer;
import com.ibm.jgfw.internal.server.ScoreboardClient;
import com.ibm.jgfw.internal.server.StateServer;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.ui.util.Images;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreboardComponent extends Component {
    private static final long serialVersionUID = 310L;

    /**
     * Milliseconds displayResultsOnce pauses when there is no tournament state, so no pager can
     * signal completion.
     */
    private static final int DEFAULT_DELAY = 4000;
    
    /** Visualizer used to display the tournament's current results. */
    protected ScoreboardVisualizer vis;
    
    /** Allows the game window to be closed directly. */
    protected ICloseable closeable;
    
    /** Periodically updates the visualizer - also sends events when it asks for them. */
    class PagerThread extends SecureThread {
        public boolean done = false;
        public int delay;

        /**
         * Daemon, so a sleeping pager does not keep the JVM alive. The delay is read once here, so
         * a changed update delay only takes effect in the next pager.
         */
        public PagerThread() {
            super("Scoreboard pager");
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
            delay = vis.getUpdateDelay();
        }

        /**
         * The list lives in the outer class and is created on the first add, with room for two
         * listeners.
         */
        public void addActionListener(ActionListener listener) {
            if (actionListeners == null) 
                actionListeners = new ArrayList(2);
            actionListeners.add(listener);
        }
         
        public void removeActionListener(ActionListener listener) {
            if (actionListeners != null)
                actionListeners.remove(listener);
        }
        
        protected void fireActionEvent() {
            if (actionListeners == null) return;
            
            ActionEvent e = new ActionEvent(this, 0, null);
            
            // Dispatches over an array copy, so a listener may remove itself during the call
            // without breaking the loop, as the one in displayResultsOnce does.
            int size = actionListeners.size();
            ActionListener[] listener = new ActionListener[size];
            actionListeners.toArray(listener);
            for (int i = 0; i < size; i++)
                listener[i].actionPerformed(e);
        }

        public void run() {
            while (!done) {
                try {
                    Thread.sleep(delay);
                }
                catch (Exception e) {
                    // Interrupted when the pager is stopped
                }
                // Rechecked after waking because stopUpdateThread interrupts the sleep. Without
                // this, a stopped pager would run one more update and could fire or repaint.
                if (done) continue;
                
                int s = vis.update();
                // Bit 2 fires the action event, bit 1 requests a repaint
                if ((s & ScoreboardVisualizer.DONE) != 0)
                    fireActionEvent();
                if ((s & ScoreboardVisualizer.REPAINT) != 0)
                    main.paintImmediately();
            }
        }
    }
    protected ScoreboardClient client;
    protected PagerThread pager;
    /** Listeners of the pager, kept when a new pager replaces a stopped one. */
    protected List actionListeners;
    protected MainWindow main;
    
    /** Images for the control buttons. */
    protected BufferedImage imageOn, imageOff;
    
    /** Positions for the control buttons. */
    protected Rectangle control;

    /** Monitors if the mouse is hovering over the control buttons. */
    protected boolean isMouseOver;
    
    protected ScoreboardComponent(MainWindow main, ScoreboardVisualizer vis) {
        this(main, vis, null, 0);
    }

    /**
     * A null host leaves client null, so the component only displays whatever state it is given.
     * The port is used only together with a host.
     */
    protected ScoreboardComponent(MainWindow main, ScoreboardVisualizer vis, String host, int port) {
        this.vis = vis;
        this.main = main;
        boolean connect = false;
        if (!(host == null)) {
            connect = true;
        }
    
        setBackground(Color.black);
        addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    Point p = me.getPoint();
                    // control stays null until the first paint, so presses before that are
                    // ignored.
                    if (control != null && control.contains(p)) {
                        if (closeable != null)
                            closeable.exit();
                    }
                }
            }
        );

        // Set a mouse-motion listener for the scoreboard display...
        final MainWindow window = main;
        addMouseMotionListener(
            new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent me) {
                    boolean newMouse = false;
                    if (control != null && control.contains(me.getPoint()))
                        newMouse = true;

                    if (newMouse != isMouseOver) {
                        isMouseOver = newMouse;
                        window.paintImmediately();
                    }
                }
            }
        );
        
        // Dispose when the main window's showing state changes...
         addHierarchyListener(
            new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    // Fires on both hiding and showing of the MainWindow. Hiding stops the pager
                    // and disconnects the client, and nothing here restarts them.
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
                        e.getChanged() instanceof MainWindow && !e.getChanged().isShowing()) {
                        ScoreboardComponent.this.dispose();
                    }
                }
            }
        );        
        
        // Image for close button
        String ROOT = "images/";
        imageOn = Images.getImage2(ROOT + "close.gif");
        final ScoreboardVisualizer visualizer = vis;
        if (connect) {
            // Type bit 1 listens to tournaments, bit 2 to matches
            int key = StateServer.TOURNAMENT_STATE_KEY;
            if ((vis.getType() & ScoreboardVisualizer.MATCH_STATE) != 0)
                key += StateServer.MATCH_STATE_KEY;
            client = new ScoreboardClient(host, port, key);
            client.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Each matching event stops the pager and swaps in the new state. A fresh
                        // pager is started only while the component is visible; when hidden,
                        // paging stays stopped.
                        if (e.getID() == StateServer.TOURNAMENT_STATE_KEY && (visualizer.getType() & ScoreboardVisualizer.TOURNAMENT_STATE) != 0) {
                            stopUpdateThread();
                            visualizer.setTournamentState(client.getTournamentState());
                            if (isVisible()) {
                                window.paintImmediately();
                                startUpdateThread();
                            }
                        }
                        else if (e.getID() == StateServer.MATCH_STATE_KEY && (visualizer.getType() & ScoreboardVisualizer.MATCH_STATE) != 0) {
                            stopUpdateThread();
                            visualizer.setMatchState(client.getMatchState());
                            if (isVisible()) {
                                window.paintImmediately();
                                startUpdateThread();
                            }
                        }
                    }
                }
            );
            // This starts a pager only if vis already holds a tournament state, because
            // setupUpdateThread returns false otherwise.
            startUpdateThread();
            try {
                client.connect();
            }
            catch (Exception e) {
                Trace.trace((byte) 4, "Cound not stop server", e);
            }
            // The client reads its first state later, on its own thread; until then the
            // visualizer keeps the state it has.
            if (client.getTournamentState() != null) {
                // The pager is replaced around the state change, as in the listener, so the next
                // pager is created against the new state.
                stopUpdateThread();
                vis.setTournamentState(client.getTournamentState());
                startUpdateThread();
            }
        }
    }

    /**
     * Runs when the MainWindow is hidden. It stops the pager first and then disconnects the
     * client, if there is one.
     */
    public void dispose() {
        stopUpdateThread();
        if (client != null)
            client.disconnect();        
    }

    /**
     * Draw the component, as well as its subcomponents.
     */
    public void paint(Graphics g) {
        // Draw to the screen
        Graphics2D bg = (Graphics2D) g;
        // Antialiasing is added, not set, so other hints already on the Graphics are kept.
        Map map = new HashMap();
        map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        bg.addRenderingHints(map);
        
        bg.setColor(Color.black);
        vis.paint(bg);

        if (control == null) {
            Dimension d = getSize();
            // The expression reduces to width minus 35. For a 1024-pixel-wide component, this puts
            // the 30-pixel button at x = 989, leaving 5 pixels at the right edge. It is computed
            // once, so a later resize does not move it.
            int x = d.width - ((1 - 1) * 35) - 30 - 5;
            control = new Rectangle(x, 5, 30, 30);
        }
        
        if (imageOff == null) {
            // A translucent copy for the idle state. It is built lazily during paint, when the
            // component has a graphics configuration.
            imageOff = Images.createTransparentImage(getGraphicsConfiguration(), imageOn, 168);
        }
        
        if (isMouseOver) {
                bg.drawImage(imageOn, control.x, control.y, null);
        }
        else {
            bg.drawImage(imageOff, control.x, control.y, null);
        }
        // The dot appears only for networked scoreboards whose client reports no connection.
        if (client != null && !client.isConnected()){
            bg.setColor(Color.RED);
            bg.fillOval(1, 1, 4, 4);
        }
    }

    public void update(Graphics g) {
        paint(g);
    }
    
    /**
     * Synchronized with setup and start, so the pager field is never swapped mid-call. done is set
     * before the interrupt, so the woken thread sees it and leaves its loop. This only signals the
     * thread and does not wait for it to end.
     */
    protected synchronized void stopUpdateThread() {
        if (pager == null) return;
        try {
            pager.done = true;
            pager.interrupt();
        }
        catch (Exception e) {
            Trace.trace((byte) 4, "Error stopping pager thread", e);
        }
        pager = null;
    }
    
    protected synchronized void startUpdateThread() {
        if (!setupUpdateThread()) return;

        // Start the thread
        pager.start();
    }
    
    /**
     * Creates the pager without starting it and overwrites the field. For that reason each caller
     * stops any earlier pager first. It returns false when vis has no tournament state.
     */
    protected synchronized boolean setupUpdateThread() {
        ITournamentState state = vis.getTournamentState();
        if (state == null) return false;

        // Create the thread...
        pager = new PagerThread();
        return true;
    }

    /**
     * Blocks the calling thread until the pager reports DONE. The listener below runs on the pager
     * thread and wakes this one through the waiter's monitor.
     */
    public void displayResultsOnce(ITournamentState state, boolean keepVisible) {
        stopUpdateThread();
        vis.setTournamentState(state);
        main.showScoreboard();

        final ResultsWaiter waiter = new ResultsWaiter(this);

        // With no state there is no pager to signal completion, so the method pauses for
        // DEFAULT_DELAY and returns.
        if (!setupUpdateThread()) {
            try {
                Thread.sleep(DEFAULT_DELAY);
            }
            catch (Exception e) {
            }
            return;
        }

        pager.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    synchronized (waiter) {
                        waiter.done = true;
                        // Removed from the shared list so later pagers, which fire the same
                        // actionListeners, do not signal this waiter again.
                        actionListeners.remove(this);
                        stopUpdateThread();
                        waiter.notify();
                    }
                }
            }
        );
        pager.start();
        
        // Now wait for this to be done...
        synchronized (waiter) {
            // Loop while not done...
            while (!waiter.done) {
                // The loop on the done flag guards against spurious wakeups and interrupts, and
                // also handles a notify that arrives before this wait begins.
                try {
                    waiter.wait();
                }
                catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * A null closeable makes presses on the close button do nothing.
     */
    public void setCloseable(ICloseable closeable) {
        this.closeable = closeable;
    }
}
