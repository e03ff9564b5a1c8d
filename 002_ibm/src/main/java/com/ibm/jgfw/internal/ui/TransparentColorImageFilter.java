/*
 * Makes pixels whose full ARGB value equals the given color fully transparent (0), and passes all
 * others unchanged.
 */
package com.ibm.jgfw.internal.ui;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class TransparentColorImageFilter extends RGBImageFilter {
	protected int color;

	public TransparentColorImageFilter(Color c) {
		color = c.getRGB();
	}

	public int filterRGB(int x, int y, int rgb) {
		if (rgb == color) return 0;
		else return rgb;
	}
}
