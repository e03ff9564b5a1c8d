/*
 * Draws a small chart of recent server hits as bars, overlaid with download and upload totals, hit
 * and submission counts, and a started/stopped dot. A daemon thread asks the UI thread to redraw
 * every DELAY milliseconds until stop is set, either by dispose or by a failed redraw. Each paint
 * reads bar data from the ServerView given to setServerView, and draws no bars until one is set.
 * Drawing goes into an offscreen image that is then copied to the screen.
 */
package com.ibm.games.internal.server;

import com.ibm.games.internal.LaunchPlugin;
import com.ibm.games.internal.Trace;
import com.ibm.jgfw.internal.server.Server;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This widget displays how much the server is accessed.
 */
public class ServerUsageControl extends Canvas {
	/** How often to repaint */
	private static final int DELAY = 750;
	
	/** Number formatter */
	private static final NumberFormat nf = NumberFormat.getNumberInstance();
	static {
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
	}
	
	/** The server object */
	protected Server server = LaunchPlugin.getInstance().getServer();
	
	/** The data provider */
	protected ServerView view;
	
	/** Background thread to run repaints */
	protected Thread busyThread;
	
	/** True when the busy thread is supposed to stop */
	protected boolean stop;
	
	/**
	 * Constructor for ServerUsageControl.
	 *
	 * @param parent
	 * @param style
	 */
	public ServerUsageControl(Composite parent, int style) {
		super(parent, style);
		
		// Draw the control
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				onPaint(event);
			}
		});
		
		// Background thread to run repaints
		busyThread = new Thread() {
			public void run() {
				try {
				while (!stop) {
		
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// Stop is checked again inside the UI runnable because dispose may run
							// between the loop test and this call. A redraw that throws ends the
							// loop.
							if (!stop) {
								try {
									redraw();
								} catch (Exception e) {
									stop = true;
								}
							}
						}
					});
					
					try {
						sleep(DELAY);
					} catch (Exception e) { }
				}
				} catch (Exception e) {
					Trace.trace(Trace.WARNING, "Busy error", e);
				}
			}
		};
		// Low priority and daemon status keep the repaint loop from competing with real work or
		// holding the JVM open at exit.
		busyThread.setPriority(Thread.NORM_PRIORITY - 2);
		busyThread.setDaemon(true);
		busyThread.start();
	}
	
	/**
	 * Sets the data provider.
	 * 
	 * @param view
	 */
	public void setServerView(ServerView view) {
		this.view = view;
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Always prefers 25x25 whatever the hints; the enclosing layout can still stretch it.
		return new Point(25, 25);
	}

	/**
	 * Draws the control.  An offscreen buffer is used to lower the flickering.
	 * 
	 * @param event
	 */
	protected void onPaint(PaintEvent event) {
		Rectangle rect = getClientArea();
		// An SWT Image cannot be created with a zero width or height, so nothing is painted then.
		if (rect.width == 0 || rect.height == 0)
			return;
		GC paintGc = event.gc;
		Image image = new Image(event.display, rect.width, rect.height);
		GC gc = new GC(image);
		
		// Fill the background
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
		
		Color barColor = getDisplay().getSystemColor(SWT.COLOR_CYAN);
		Color barBorderColor = getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);
		
		int height = rect.height - 2;
		
		// Draw the data
		if (view != null) {
			int[] data = view.getData();
			int size = data.length;
			int max = 1;
			for (int i = 0; i < size; i++) {
				max = Math.max(data[i], max);
			}
			// The floor of 4 keeps a few hits from filling the whole height; with a highest count
			// of 1, each bar is height/4 - 2 pixels.
			max = Math.max(max, 4);
			for (int i = 0; i < size; i++) {
				if (data[i] > 0) {
					// Bars grow up from the bottom, 3 pixels wide and 5 apart, with the newest
					// interval at the left. For example, height 98, count 3 and max 6 give 98*3/6
					// - 2 = 47 pixels.
					int len = height * data[i] / max - 2;
					gc.setBackground(barColor);
					gc.fillRectangle(1 + 5 * i, rect.y + height - len + 1, 3, len);
					gc.setForeground(barBorderColor);
					gc.drawRectangle(1 + 5 * i, rect.y + height - len + 1, 3, len);
				}
			}
		}
		
		// Draw the boundary on top
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));

		FontData fd = getDisplay().getSystemFont().getFontData()[0];
		int tab = fd.getHeight();
		Font f = getDisplay().getSystemFont();
		gc.setFont(f);
		
		// Opacity
		gc.setAlpha(194);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A translucent white panel sits behind the text: 150 wide and four rows of the font
		// height plus 2-pixel gaps.
		gc.fillRectangle(rect.x+1, rect.y+1, 150, 4 * tab + 11);
		gc.setAlpha(255);
		
		// Write data
		float dl = server.getDownload() / 1024f;
		float ul = server.getUpload() / 1024f;
		gc.drawString("Download:", rect.x + 3, rect.y + 1, true);
		gc.drawString("Upload:", rect.x + 3, rect.y + tab + 3, true);
		gc.drawString(nf.format(dl) + "Kb", rect.x + 80, rect.y + 1, true);
		gc.drawString(nf.format(ul) + "Kb", rect.x + 80, rect.y + tab + 3, true);
		
		gc.drawString("Hits:", rect.x + 3, rect.y + tab * 2 + 5, true);
		gc.drawString("Submissions:", rect.x + 3, rect.y + tab * 3 + 7, true);
		// The Hits row shows getSubmissions and the Submissions row shows getSubmissions2.
		gc.drawString("" + server.getSubmissions(), rect.x + 80, rect.y + tab * 2 + 5, true);
		gc.drawString("" + server.getSubmissions2(), rect.x + 80, rect.y + tab * 3 + 7, true);
		
		// Write pause/play node
		if (server.isStarted()) {
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_GREEN));
		} else {
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_RED));
		}
		// The status dot is green while the server is started and red otherwise.
		gc.fillOval(rect.width - 12, 3, 8, 8);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawOval(rect.width - 12, 3, 8, 8);
		
		// The GC and the image hold OS resources created on every paint, so both are released
		// here.
		gc.dispose();
		paintGc.drawImage(image, 0, 0);
		image.dispose();
	}
	
	public void dispose() {
		// Setting stop makes the repaint thread exit at its next check; dispose does not wait for
		// it.
		stop = true;
		busyThread = null;
		super.dispose();
	}
}
