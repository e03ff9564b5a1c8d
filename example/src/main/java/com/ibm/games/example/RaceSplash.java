package com.ibm.games.example;

import com.ibm.jgfw.ISplash;
import com.ibm.jgfw.ui.util.UIUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Title and a bar that fills as the frame goes from 0 to 1000.
 */
public class RaceSplash implements ISplash {

	protected static final Font font = new Font("SansSerif", Font.BOLD, 48);

	/**
	 * No icon: the window keeps the system's.
	 */
	public Image getIconImage() {
		return null;
	}

	public void paintSplash(Graphics2D g2, int frame) {
		g2.setColor(Color.black);
		g2.fillRect(0, 0, 1024, 768);
		g2.setFont(font);
		UIUtil.drawOutlineString(g2, 512, 340, "Example Race", Color.darkGray, Color.white, UIUtil.ALIGN_CENTER);
		g2.setColor(Color.gray);
		g2.drawRect(312, 400, 400, 20);
		g2.setColor(Color.yellow);
		g2.fillRect(314, 402, 396 * frame / 1000, 16);
	}
}
