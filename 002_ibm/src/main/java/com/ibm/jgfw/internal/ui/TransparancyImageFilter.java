/*
 * Caps each pixel's alpha at the given level: more opaque pixels take that alpha, and fainter ones
 * pass unchanged.
 */
package com.ibm.jgfw.internal.ui;

import java.awt.image.RGBImageFilter;

public class TransparancyImageFilter extends RGBImageFilter {
	protected int alpha;

	public TransparancyImageFilter(int alpha) {
		this.alpha = alpha;
	}

	public int filterRGB(int x, int y, int rgb) {
		int alph = (rgb >> 24) & 0xff;
		if (alph > alpha) return (rgb & 0xffffff) | ((alpha & 0xff) << 24);
		else return rgb;
	}
}
