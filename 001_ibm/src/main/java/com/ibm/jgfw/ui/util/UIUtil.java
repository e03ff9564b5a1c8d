package com.ibm.jgfw.ui.util;

import com.ibm.jgfw.IGame;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * A utility class for common UI operations
 *
 */
public class UIUtil {

	/**
	 * The alignment values for the <code>align</code> parameter of
	 * <code>drawOutlineString</code>
	 */
	public static final byte ALIGN_LEFT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_RIGHT = 2;
	
	/**
	 * Normal String formatting
	 */
	public static final byte STYLE_NORMAL = 0;
	
	/**
	 * 1 pixel outline
	 */
	public static final byte STYLE_OUTLINE = 1;
	
	/**
	 * 2 pixel outline
	 */
	public static final byte STYLE_DOUBLE_OUTLINE = 2;
	
	/**
	 * The parent <code>Frame</code> of the game loading screen
	 * retrievable via {@link #getFrame(IGame)}
	 */
	protected static Frame frame;

	/**
	 * Draws a string with a 1 pixel outline
	 * 
	 * @param g the <code>Graphics</code> context to draw onto
	 * @param x the x coord to draw at
	 * @param y the y coord to draw at
	 * @param string the displayed text
	 * @param outlineColor the color of the outline
	 * @param foreground the color of the text
	 * @param align one of the ALIGN_ constants
	 */
	public static void drawOutlineString(Graphics g, int x, int y, String string, Color outlineColor, Color foreground, byte align) {
		FontMetrics metrics = g.getFontMetrics();
		
		// allign the string
		if (align == ALIGN_CENTER) {
			// For example, a 60-pixel wide string centred at x=100 starts at 70.
			x -= metrics.stringWidth(string)/2;
		} else if (align == ALIGN_RIGHT) {
			x -= metrics.stringWidth(string); 
		}
		
		// shift and draw the outline		
		g.setColor(outlineColor);
		// style is fixed here, so the 3x3 outline is always drawn.
		int style = STYLE_OUTLINE;
		switch (style) {
			case(STYLE_DOUBLE_OUTLINE):
				for(int i=-2; i<3; i++) {
					for(int j=-2; j<3; j++) {
						g.drawString(string, x+i, y+j);
					}
				}
				break;
			case(STYLE_OUTLINE):
				for(int i=-1; i<2; i++) {
					for(int j=-1; j<2; j++) {
						// The string is drawn at all nine offsets within one pixel, including the
						// centre, before the foreground covers it.
						g.drawString(string, x+i, y+j);
					}
				}
				break;
		}		
		g.setColor(foreground);
		g.drawString(string, x, y);
	}
	
	/**
	 * Creates an anti-aliased drop shadow using the specified matrix
	 * 
	 * @param g the <code>Graphics</code> context to draw onto
	 * @param x The x coord to draw at
	 * @param y The y coord to draw at
	 * @param string The displayed text
	 */
	public static void drawDropShadow(Graphics g, int x, int y, String string) {
		Color shadowColor = new Color(0,0,0,12);
		g.setColor(shadowColor);
		byte[] mask = {
				  0,0,0,1,0,0,0,
				  0,0,1,1,1,0,0,
				  0,1,1,1,1,1,0,
				  1,1,1,1,1,1,1,
				  0,1,1,1,1,1,0,
				  0,0,1,1,1,0,0,
				  0,0,0,1,0,0,0};
		// The mask has 25 set cells. Overlapping draws at alpha 12 build up darkness where they
		// overlap.
		
		for(int i=0; i<7; i++) {
			for(int j=0; j<7; j++) {
				if(mask[i+(j*7)] > 0) {
					// i is the column and j the row. The offsets run from -1 to +5, so the shadow
					// spreads down and to the right. Only the shadow is drawn, and g is left in
					// the shadow color.
					g.drawString(string, x+i-1, y+j-1);
				}
			}
		}
	}	
	
	/**
	 * Helper routine that creates the top level frame for all the games
	 * 
	 * @param game the game being loaded
	 * @return the shared frame
	 */
	public static Frame getFrame(IGame game) {
		// Later calls return the cached frame and ignore their game argument until clearFrame is
		// called.
		if (frame != null) {
			return frame;
		}
		
		frame = new Frame(game.getName()) {
			private static final long serialVersionUID = 310;
			// Calling paint directly skips the background clear of the default update for this
			// heavyweight frame.
			public void update(Graphics g) {
				paint(g);
			}
		};
		frame.setIconImage(game.createSplash().getIconImage());
		return frame;
	}
	
	/**
	 * Clears the reference to the frame, allowing a different frame/title
	 */
	public static void clearFrame() {
		frame = null;
	}
}
