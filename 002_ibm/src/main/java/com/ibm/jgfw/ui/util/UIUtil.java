/*
 * Drawing helpers for AWT graphics: outlined text, a semi-transparent filled rectangle, and one
 * shared application frame that is created on first request.
 */
package com.ibm.jgfw.ui.util;

import com.ibm.jgfw.ISkin;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

public class UIUtil {

	public static final byte ALIGN_LEFT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_RIGHT = 2;

	public static final byte STYLE_NORMAL = 0;
	public static final byte STYLE_OUTLINE = 1;
	public static final byte STYLE_DOUBLE_OUTLINE = 2;

	/**
	 * Alignment shifts x left by the whole or half string width; for example, a 40-pixel string
	 * centered at x=100 starts at 80.
	 */
	public static void drawOutlineString(Graphics g, int x, int y, String string, Color outline, Color color, byte align) {
		FontMetrics metrics = g.getFontMetrics();
		if (align == ALIGN_CENTER) {
			x -= metrics.stringWidth(string) / 2;
		}
		else if (align == ALIGN_RIGHT) {
			x -= metrics.stringWidth(string);
		}

		g.setColor(outline);

		int STYLE = STYLE_OUTLINE;

		if (STYLE == STYLE_OUTLINE) {
			// Draws the text nine times in the outline color at offsets of -1 to 1 in each
			// direction, giving a one-pixel border, before the final draw in the fill color on
			// top.
			for (int i = -1; i < 2; i++) {
				for (int j = -1; j < 2; j++) {
					g.drawString(string, x + i, y + j);
				}
			}
		}
		else if (STYLE == STYLE_DOUBLE_OUTLINE) {
			for (int i = -2; i < 3; i++) {
				for (int j = -2; j < 3; j++) {
					g.drawString(string, x + i, y + j);
				}
			}
		}
		g.setColor(color);
		g.drawString(string, x, y);
	}

	public static void drawTransparentRectangle(Graphics g, int x, int y, int width, int height, Color fill, Color outline, int transparency) {
		// The cast requires a Graphics2D. The fill alpha is the transparency value, which Color
		// accepts from 0 (clear) to 255 (opaque).
		Graphics2D g2d = (Graphics2D) g;
		Paint p = g2d.getPaint();
		g2d.setPaint(new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), transparency));
		g2d.fillRect(x, y, width, height);
		// The caller's paint is restored after the fill, but drawing an outline leaves the outline
		// color as the current paint.
		g2d.setPaint(p);
		if (outline != null) {
			g2d.setColor(outline);
			g2d.drawRect(x, y, width, height);
		}
	}

	protected static Frame frame;

	public static Frame getFrame(ISkin skin) {
		// The skin is read only on the first call; later calls return the cached frame and ignore
		// their argument.
		if (frame != null) {
			return frame;
		}

		// shared frame, created once and reused
		frame = new Frame("CodeRally") {
			// Calls paint directly, skipping the default background clear that update would
			// otherwise perform.
			public void update(final Graphics g) {
				paint(g);
			}
		};
		frame.setIconImage(skin.getIconImage());
		return frame;
	}

}
