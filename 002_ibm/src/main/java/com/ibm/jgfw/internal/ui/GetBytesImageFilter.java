/*
 * Records each pixel's packed value into a grid indexed [x][y] and passes the image through
 * unchanged.
 */
package com.ibm.jgfw.internal.ui;

import java.awt.image.RGBImageFilter;

public class GetBytesImageFilter extends RGBImageFilter
{
    protected int[][] bytes;
    
    public GetBytesImageFilter(int sx, int sy)
    {
        // sx and sy must cover the image width and height, or filterRGB indexes out of bounds.
        bytes = new int[sx][sy];
    }
    
    public int filterRGB(int x, int y, int rgb)
    {
        bytes[x][y] = rgb;
        return rgb;
    }
    
    public int[][] getBytes()
    {
        return bytes;
    }
}
