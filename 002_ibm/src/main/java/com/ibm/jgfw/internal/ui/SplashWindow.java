/*
 * Full-screen black window, 1024 by 768 and hidden at first, whose drawing is all delegated to the
 * skin's splash painting. createSplashWindow builds it on the skin's frame.
 */
package com.ibm.jgfw.internal.ui;

import com.ibm.jgfw.ISkin;
import com.ibm.jgfw.internal.util.SecureWindow;
import com.ibm.jgfw.ui.util.UIUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;

public class SplashWindow extends SecureWindow {
	protected ISkin skin;

	protected SplashWindow(Frame f, ISkin skin) {
		super(f);
		this.skin = skin;
		setSize(1024, 768);
		setLayout(null);
		setBackground(Color.black);
		setVisible(false);
	}

	public static SplashWindow createSplashWindow(ISkin skin) {
		return new SplashWindow(UIUtil.getFrame(skin), skin);
	}

	public void paint(Graphics g) {
		skin.paintSplash(g);
	}

	/**
	 * Calls paint directly, which skips the default background clear.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
