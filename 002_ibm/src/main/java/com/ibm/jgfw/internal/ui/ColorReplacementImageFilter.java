/*
 * Replaces every pixel whose packed ARGB value equals one given color with another color, and
 * leaves all other pixels unchanged.
 */
package com.ibm.jgfw.internal.ui;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class ColorReplacementImageFilter extends RGBImageFilter
{
    protected int rgbOld;
    protected int rgbNew;
    
    public ColorReplacementImageFilter(Color oldColor,
                                       Color newColor)
    {
        rgbOld = oldColor.getRGB();
        rgbNew = newColor.getRGB();
    }
    
    public int filterRGB(int x, int y, int rgb)
    {
        // The whole int is compared, alpha included, so a pixel that differs only in transparency
        // is not replaced.
        if (rgb == rgbOld) return rgbNew;
        return rgb;
    }
}
