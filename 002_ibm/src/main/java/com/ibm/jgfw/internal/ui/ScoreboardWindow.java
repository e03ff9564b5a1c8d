/*
 * Full-screen scoreboard window that draws the skin's scoreboard one page at a time and exits the
 * program when its close control is clicked. A Scoreboard loads the data and notifies this window
 * when it changes. When the players need more than one page, a PagerThread advances the shared
 * page field every PAGE_DELAY milliseconds and fires an action event each time it wraps back to
 * page 0. displayResultsOnce waits for that wrap event through a Completion lock, which blocks its
 * caller until every page has been shown once.
 */
package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.internal.Scoreboard;
import com.ibm.jgfw.internal.ScoreboardInfo;
import com.ibm.jgfw.internal.util.GameSecurityManager;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.internal.util.SecureWindow;
import com.ibm.jgfw.ui.util.Images;
import com.ibm.jgfw.ui.util.UIUtil;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreboardWindow extends SecureWindow {
	protected static final int PAGE_DELAY = 4000;

	static class PagerThread extends SecureThread {
		public boolean done;

		protected int totalPages = 0;
		protected List actionListeners;
		final ScoreboardWindow window;

		public PagerThread(ScoreboardWindow window, int totalPages) {
			super("Scoreboard pager");
			this.window = window;
			done = false;
			setDaemon(true);
			setPriority(3);
			this.totalPages = totalPages;
		}

		public void addActionListener(ActionListener listener) {
			if (actionListeners == null) actionListeners = new ArrayList(2);
			actionListeners.add(listener);
		}

		public void removeActionListener(ActionListener listener) {
			if (actionListeners != null) actionListeners.remove(listener);
		}

		protected void fireActionEvent() {
			if (actionListeners == null) return;
			ActionEvent event = new ActionEvent(this, 0, null);
			int size = actionListeners.size();
			// Listeners are copied to an array first, so a listener can remove itself during
			// delivery, as the one in displayResultsOnce does.
			ActionListener[] listener = new ActionListener[size];
			actionListeners.toArray(listener);
			for (int i = 0; i < size; i++) {
				listener[i].actionPerformed(event);
			}
		}

		public void run() {
			while (!done) {
				try { Thread.sleep(PAGE_DELAY); } catch (Exception e) { }
				// Checks done again after sleeping, so a pager that was stopped and woken by
				// interrupt does not move the page.
				if (done) continue;
				window.page++;
				// With 3 pages, the page goes 1, then 2, then 3, which fires the event and resets
				// to 0, so each event marks a full cycle.
				if (window.page >= totalPages) {
					fireActionEvent();
					window.page = 0;
				}
				window.repaint();
			}
		}
	}

	protected int page = 0;
	private ISkin skin;
	protected Image screen;
	protected Scoreboard scoreboard;
	protected PagerThread pager;
	protected Image imageOn;
	protected Image imageOff;
	protected Rectangle control;
	protected boolean isMouseOver;

	protected ScoreboardWindow(String directory, Frame frame, ISkin skin, boolean startPager) {
		super(frame);
		this.skin = skin;
		setSize(1024, 768);
		setBackground(Color.black);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent event) {
				System.exit(GameSecurityManager.SECURE_EXIT);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				Point p = event.getPoint();
				if (control.contains(p)) System.exit(GameSecurityManager.SECURE_EXIT);
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent event) {
				// Repaints only when the pointer crosses the control's edge, not on every move.
				boolean newMouse = false;
				if (control.contains(event.getPoint())) newMouse = true;
				if (newMouse != isMouseOver) {
					isMouseOver = newMouse;
					repaint();
				}
			}
		});
		setLayout(null);
		setVisible(false);
		String ROOT = "/images/control/";
		imageOn = Images.getImage(ROOT + "close.gif");
		imageOff = Images.createTransparentImage(imageOn, 168);
		// The close control is a 30-pixel square near the bottom-right of the 1024x768 area, and
		// imageOff is drawn while the pointer is outside it.
		control = new Rectangle(974, 723, 30, 30);
		scoreboard = new Scoreboard(directory);
		if (startPager) {
			// When the scoreboard data changes, restart from page 0 with a fresh page count. The
			// first load comes before the window is shown, so it starts the pager too. Whoever
			// waits for the wrap (displayResultsOnce) listens to the new pager, or hears at once
			// when the data needs no pager.
			scoreboard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					PagerThread old = pager;
					stopUpdateThread();
					page = 0;
					repaint();
					startUpdateThread();
					if (old != null && pager != null) pager.actionListeners = old.actionListeners;
					else if (old != null) old.fireActionEvent();
				}
			});
			startUpdateThread();
		}
		scoreboard.startUpdateThread();
	}

	public static ScoreboardWindow createScoreboardWindow(String directory, ISkin skin, boolean listen) {
		return new ScoreboardWindow(directory, UIUtil.getFrame(skin), skin, listen);
	}

	/**
	 * Draws everything into a 1024x768 offscreen image made once, then copies it to the screen in
	 * one step. Child components are painted by hand, translated and clipped to their bounds,
	 * because the window has no layout manager.
	 */
	public void paint(Graphics g) {
		if (screen == null)  screen = createImage(1024, 768);
		Graphics2D bg = (Graphics2D)screen.getGraphics();
		Map map = new HashMap();
		map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		bg.addRenderingHints(map);
		bg.setColor(Color.black);
		skin.paintScoreboardBackground(bg);
		skin.paintScoreboard(bg, scoreboard.getScoreboardInfo(), page);
		int count = getComponentCount();
		Component[] comps = getComponents();
		for (int i = 0; i < count; i++) {
			Component comp = comps[i];
			Rectangle r = comp.getBounds();
			bg.translate(r.x, r.y);
			bg.setClip(0, 0, r.width, r.height);
			comp.paint(bg);
			bg.translate(-r.x, -r.y);
		}
		if (isMouseOver) bg.drawImage(imageOn, control.x, control.y, null);
		else bg.drawImage(imageOff, control.x, control.y, null);
		bg.dispose();
		g.drawImage(screen, 0, 0, null);
	}

	/**
	 * Calls paint directly, which skips the default background clear.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * The interrupt wakes the pager from its sleep, and done stops it from advancing again.
	 */
	protected synchronized void stopUpdateThread() {
		if (pager == null) return;
		try {
			pager.done = true;
			pager.interrupt();
		} catch (Exception e) {
			Trace.trace((byte) 4, "Error stopping pager thread", e);
		}
		pager = null;
	}

	protected synchronized void startUpdateThread() {
		if (!setupUpdateThread()) return;
		pager.start();
	}

	protected synchronized boolean setupUpdateThread() {
		ScoreboardInfo info = scoreboard.getScoreboardInfo();
		if (info == null) return false;
		int numPlayers = info.getPlayers().length;
		int playersPerPage = skin.getPlayersPerScoreboardPage();
		// Rounds up: 25 players at 10 per page give (25+9)/10 = 3 pages. A single page needs no
		// pager, so false is returned, and missing data returns false too.
		int totalPages = (numPlayers + playersPerPage - 1) / playersPerPage;
		if (totalPages == 1) return false;
		pager = new PagerThread(this, totalPages);
		return true;
	}

	/**
	 * Blocks the calling thread until the results have been shown once. Without a pager it waits
	 * one PAGE_DELAY; otherwise it waits until the pager wraps. It then hides the window unless
	 * keepVisible is set.
	 */
	public void displayResultsOnce(PlaybackWindow window, boolean keepVisible) {
		stopUpdateThread();
		scoreboard.reload();
		page = 0;
		setVisible(true);
		toFront();
		window.clear();
		repaint();

		final Completion helper = new Completion(this);
		if (!setupUpdateThread()) {
			try {
				Thread.sleep(PAGE_DELAY);
			} catch (Exception e) {
			}
			if (!keepVisible) {
				toBack();
				setVisible(false);
			}
			return;
		}
		// Sets done under the helper's lock, unregisters itself so later cycles leave this helper
		// alone, and wakes the waiting caller.
		pager.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				synchronized (helper) {
					helper.done = true;
					((PagerThread) event.getSource()).removeActionListener(this);
					helper.notify();
				}
			}
		});
		pager.start();
		synchronized (helper) {
			// Because done is checked under the same lock, the loop copes both with spurious
			// wakeups and with a wrap that arrives before wait starts.
			while (!helper.done) {
				try { helper.wait(); } catch (InterruptedException e) {
				}
			}
		}
		if (!keepVisible) {
			toBack();
			setVisible(false);
		}
	}
}
