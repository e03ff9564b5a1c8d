/*
 * Maps pixels through a table of color pairs: a pixel equal to oldColor[i] becomes newColor[i],
 * and any other pixel passes unchanged.
 */
package com.ibm.jgfw.internal.ui;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class MultiColorReplacementImageFilter extends RGBImageFilter
{
    protected int   size;
    protected int[] rgbOld;
    protected int[] rgbNew;
    
    /**
     * newColor needs at least as many entries as oldColor; any extra entries are ignored.
     */
    public MultiColorReplacementImageFilter(Color[] oldColor, Color[] newColor)
    {
        size = oldColor.length;
        rgbOld = new int[size];
        rgbNew = new int[size];
        
        for (int i = 0; i < size; i++) {
            rgbOld[i] = oldColor[i].getRGB();
            rgbNew[i] = newColor[i].getRGB();
        }
    }
    
    public int filterRGB(int x, int y, int rgb)
    {
        // The first match wins, so if a color repeats in oldColor only its earliest pairing
        // applies.
        for (int i = 0; i < size; i++) {
            if (rgb == rgbOld[i]) return rgbNew[i];
        }
        return rgb;
    }
}
