package com.ibm.jgfw;

import java.awt.Graphics2D;
import java.awt.Image;

/**
 * Splash screen painted one animation frame at a time, with the frame number supplied by the
 * caller.
 */
public interface ISplash {

    /**
     * @return splash window icon image
     */
    Image getIconImage();

    /**
     * Paint the splash screen given the current animation frame
     * 
     * @param g2 graphics buffer
     * @param frame animation frame
     */
    void paintSplash(Graphics2D g2, int frame);

}
