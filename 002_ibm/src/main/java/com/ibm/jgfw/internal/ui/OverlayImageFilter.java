/*
 * Darkens each pixel by an intensity read from a per-pixel int grid that must be at least as large
 * as the image.
 */
package com.ibm.jgfw.internal.ui;

import java.awt.image.RGBImageFilter;

public class OverlayImageFilter extends RGBImageFilter
{
    protected int[][] bytes;
    
    public OverlayImageFilter(int[][] bytes)
    {
        this.bytes = bytes;
    }
    
    public int filterRGB(int x, int y, int rgb)
    {
        int overlayRgb = bytes[x][y];
        
        // Intensity is bits 8 to 15 of the grid value. For example, a channel of 200 with
        // intensity 128 becomes 200*128/255 = 100.
        int overlayAlpha = ((overlayRgb >> 8) & 0x000000ff);
        
        int r = rgb & 0x000000ff;
        int g = (rgb >> 8) & 0x000000ff;
        int b = (rgb >> 16) & 0x000000ff;
        
        // The top byte is carried over unscaled, while the three lower bytes are scaled.
        int a = (rgb >> 24) & 0x000000ff;
        
        r = (r*overlayAlpha/255);
        g = (g*overlayAlpha/255);
        b = (b*overlayAlpha/255);
        
        rgb = r+(g << 8)+(b << 16)+(a << 24);
        
        return rgb;
    }
}
