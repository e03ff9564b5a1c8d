package com.ibm.jgfw.ui.util;

import com.ibm.jgfw.IProgress;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.ui.ColorReplacementImageFilter;
import com.ibm.jgfw.internal.ui.GetBytesImageFilter;
import com.ibm.jgfw.internal.ui.MultiColorReplacementImageFilter;
import com.ibm.jgfw.internal.ui.OverlayImageFilter;
import com.ibm.jgfw.internal.ui.TransparancyImageFilter;
import com.ibm.jgfw.internal.ui.TransparentColorImageFilter;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.Kernel;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A convenience class for common image manipulation
 * methods used throughout games.
 * 
 * <p>
 * Most of the methods in here block until the image
 * has been loaded or a short timeout has passed.
 * 
 */
public class Images {

	/**
	 * Singleton instance of the toolkit for image creation and manipulation
	 */
	protected static Toolkit toolkit = Toolkit.getDefaultToolkit();
	
	/**
	 * Static method to determine if an image has loaded completely
	 * 
	 * @param infoflags the info flags describing the state of loading
	 * @param generated whether the image was generated (ie. via a filter) or read from disk
	 * @return true if the image is done, false otherwise
	 */
	protected static boolean doneWaiting(int infoflags, boolean generated) {
		// ERROR and ABORT count as done so a failed load stops the wait instead of blocking.
		// FRAMEBITS ends it after the first full frame of an animated image, where ALLBITS would
		// never come.
		if((infoflags & ImageObserver.ERROR) != 0 || (infoflags & ImageObserver.ABORT) != 0 || (infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
			return true;
		}
		
		// Only the exact set ends a generated image's wait. Any further bit such as SOMEBITS makes
		// the value differ from 7, so the wait goes on.
		if(generated && infoflags == 7) {
			// WIDTH | HEIGHT | PROPERTIES (7)
			return true;
		}
		
		return false;
	}
	
	/**
	 * Loads an image and blocks for it
	 * 
	 * @param image the image to load
	 */
	protected static void waitForImage(Image image) {
		waitForImage(image, false);
	}
	
	/**
	 * Loads an image and blocks for it
	 * 
	 * @param image the image to load
	 * @param generated whether the given image is generated
	 */
	protected static void waitForImage(Image image, final boolean generated) {
		// The observer is notified on the image-producing thread while this thread waits on the
		// same monitor.
		final Object monitor = new Object();
		class Observer implements ImageObserver {
			protected void releaseLock() {
				synchronized(monitor) {
					monitor.notify();
				}
			}						
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {	
				if(doneWaiting(infoflags, generated)) {
					releaseLock();
					// Returning false tells the toolkit to stop sending updates to this observer.
					return false;
				} 
				return true;
			}
		}
		
		Observer observer = new Observer();
		
		// prepareImage returns true when the image is already fully prepared, so no wait is
		// needed.
		if(toolkit.prepareImage(image, -1, -1, observer)) { 
			return;
		}
		
		try {
			int count = 0;
			synchronized(monitor) {
				// The state is checked again under the monitor on each pass. A notify sent before
				// this thread took the lock is therefore never missed, and at worst costs one 100
				// ms wait. The wait is capped at 20 × 100 ms, about 2 seconds, and then the method
				// returns whether or not the image is complete.
				while(!doneWaiting(toolkit.checkImage(image, -1, -1, null), generated)) {
					if(count <20) {
						count++;
						monitor.wait(100);
					} else {
						break;
					}
				}	
			}			
		} catch(Exception e) {
			// An interrupted wait also lands here. It is only traced, and the image is returned in
			// whatever state it reached.
			Trace.trace((byte) 3, "Error waiting for image", e);
		}		
	}	
	
	/**
	 * Returns the <code>Image</code> at the given location
	 * 
	 * @param url the URL reference to the image to load
	 * @return the loaded <code>Image</code>
	 * @throws IOException if the URL cannot resolve an image
	 */
	protected static Image getImage(URL url) throws IOException {
		if(url == null) {
			return null;
		}
		Image image = toolkit.getImage(url);
		if(image == null) {
			Trace.trace((byte) 4, "Invalid image location");
			return null;
		}	
		waitForImage(image);
		return image;
	}	
	
	/**
	 * Returns the <code>BufferedImage</code> at the given location
	 * 
	 * @param url the URL reference to the image to load
	 * @return the loaded <code>Image</code>
	 * @throws IOException if the URL cannot resolve an image
	 */
	protected static BufferedImage getImage2(URL url) throws IOException {
		if(url == null) {
			return null;
		}
		// ImageIO.read decodes the whole image before returning, so the wait that follows usually
		// returns at once.
		BufferedImage image = ImageIO.read(url);
		if(image == null) {
			Trace.trace((byte) 4, "Invalid image location");
			return null;
		}	
		waitForImage(image);
		return image;
	}

	/**
	 * Returns an <code>Image</code> form the specified path. This path is relative to a .jar
	 * or archive file. If the archive file is placed in the classpath of the project.
	 * 
	 * @param path the relative path to the image to load
	 * @return the loaded <code>Image</code> or <code>null</code>
	 */
	public static Image getImage(String path) {
		try {
			// An IOException is swallowed without a trace and gives null, unlike
			// getImage2(String).
			return getImage(Game.getResource(path)); 
		} 
		catch (IOException e) {}
		
		return null;
	}	

	/**
	 * Returns an <code>BufferedImage</code> form the specified path. This path is relative to a .jar
	 * or archive file. If the archive file is placed in the classpath of the project.
	 * 
	 * @param path the relative path to the image to load
	 * @return the loaded <code>Image</code> or <code>null</code>
	 */
	public static BufferedImage getImage2(String path) {
		try {
			return getImage2(Game.getResource(path)); 
		} 
		catch (IOException e) {
			Trace.trace((byte) 3, "Image " + path + " could not be loaded", e);
		}		
		return null;
	}	
	
	/**
	 * Helper to load an image array - used for the loading screen
	 * 
	 * @param resID the array of string ID's for the resources
	 * @return the corresponding array of <code>Image</code>'s
	 */
	public static Image[] loadImages(String[] resID) { 
		if (resID == null) {
			return null;
		}
		
		Trace.trace((byte) 1, "Loading images"); 
		
		Image[] img = null;
		
		try {
			int length = resID.length; 
			img = new Image[length];
			for (int i = 0; i < length; i++) {
				// Null or empty ids leave a null slot, so the result always has the same length as
				// resID.
				if (resID[i] != null && resID[i].length() > 0) {
					img[i] = getImage(resID[i]);
				}
			}

		} catch (Exception e) {		
			// On an exception the partly filled array is still returned, with later slots null.
			Trace.trace((byte) 4, "Error loading images", e); 
		}

		return img;
	}	
	
	/**
	 * Loads the array of <code>BufferedImage</code>s based on the resoucre ids passed in
	 * 
	 * @param gc the GraphicsConfiguration to use
	 * @param resID the array of resource ids
	 * @param progress the progress monitor
	 * @return the loaded images
	 */
	public static BufferedImage[] loadImages2(GraphicsConfiguration gc, String[] resID, IProgress progress) { 
		if (resID == null) {
			return null;
		}
		
		Trace.trace((byte) 1, "Loading images"); 
		
		BufferedImage[] img = null;
		
		try {
			int length = resID.length; 
			img = new BufferedImage[length];
			for (int i = 0; i < length; i++) {
				if (resID[i] != null && resID[i].length() > 0) {
					// Each image is redrawn into a copy made by gc. This gives it the device's
					// pixel layout while keeping its transparency type.
					img[i] = getImage2(resID[i]);					
					if (img[i] != null) {
						int transparency = img[i].getTransparency();
						
						BufferedImage temp = gc.createCompatibleImage(img[i].getWidth(), img[i].getHeight(), transparency);
						Graphics g = temp.createGraphics();
						g.drawImage(img[i], 0, 0, null);
						g.dispose();
						
						img[i] = temp;
					}
					// Progress counts every non-empty id, even when its image failed to load and
					// its slot stays null.
					progress.worked(1);
				}
			}

		} catch (Exception e) {		
			// A null gc or progress only fails once a non-empty id is reached. The exception is
			// caught here and a partly filled array is returned.
			Trace.trace((byte) 4, "Error loading images", e); 
		}

		return img;
	}	
	
	/**
	 * Returns a transparent copy of the image provided based on the specified 
	 * color.
	 * 
	 * @param image the image to base the transparent image from
	 * @param trans the transparent color
	 * @return the transparent image
	 */
	public static Image createTransparentImage(Image image, Color trans) {
		ImageFilter filter = new TransparentColorImageFilter(trans);

		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		// generated=true lets the wait end as soon as width, height and properties are known.
		waitForImage(newImage, true);

		return newImage;
	}
	
	/**
	 * Returns a copy of the image with a specified alpha color
	 * 
	 * @param image the <code>Image</code> to replace the alpha color of
	 * @param alpha the alpha
	 * @return the <code>Image</code> with an applied transparency
	 */
	public static Image createTransparentImage(Image image, int alpha) {
		ImageFilter filter = new TransparancyImageFilter(alpha);
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);

		Image newImage = toolkit.createImage(source);
		waitForImage(newImage);

		return newImage;
	}	
	
	/**
	 * Returns a copy of a <code>BufferedImage</code> with an applied alpha filter
	 * 
	 * @param gc the configuration to use
	 * @param image the image to apply the filter to
	 * @param alpha the alpha to apply
	 * @return a copy of the given image with the alpha applied
	 */
	public static BufferedImage createTransparentImage(GraphicsConfiguration gc, BufferedImage image, int alpha) {
		int w = image.getWidth();
		int h = image.getHeight();
		
		// create a new image first to be sure to have a graphics object
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		
		// draw the original image on to the new image to have the graphics pen access to the image
		Graphics g = newImage.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
	
		// now apply the new alpha
		int rgb=0;
		for(int i=0; i<w; i++) {
			for(int j=0; j<h; j++) {
				// Alpha is read from the source image, not from the copy.
				rgb = image.getRGB(i, j);
				int a = (rgb >> 24) & 0xff;
				// This only lowers alpha, capping it. With alpha 128, a pixel at 255 becomes 128
				// and a pixel at 40 stays 40. An alpha of 255 or more leaves every pixel as it
				// was.
				if(a > alpha) {
					int color = ((alpha & 0xff)<<24) | (rgb & 0xffffff);
					newImage.setRGB(i, j, color);
				}
			}
		}
		return newImage;
	}
	
	/**
	 * Returns a copy of the specified image with the old color replaced with the new color
	 * 
	 * @param image the <code>Image</code> to replace the old color in
	 * @param oldColor the <code>Color</code> to replace - this paramter is <b>NOT</b> optional
	 * @param newColor the new <code>Color</code> to replace with - this parameter is <b>NOT</b> optional
     * @return the new replace color <code>Image</code>
     */ 
    public static Image replaceColorImage(Image image, Color oldColor, Color newColor) {
    	ImageFilter filter = new ColorReplacementImageFilter(oldColor, newColor);		    
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		waitForImage(newImage);
		
		return newImage;
    }	    

	/**
	 * Returns a copy of a <code>BufferedImage</code>, where all the appearances of the 
	 * old <code>Color</code> are replaced with a new color.
	 * 
	 * @param gc the configuration used to create the copy
	 * @param image the <code>BufferedImage</code> to replace the color in
	 * @param oldColor the color to be replaced
	 * @param newColor the color to replace with
	 * @return a new <code>BufferedImage</code> with the replaced colors
	 */
	public static BufferedImage replaceColorImage(GraphicsConfiguration gc, BufferedImage image, Color oldColor, Color newColor) {
		int w = image.getWidth();
		int h = image.getHeight();
		
		// create a new image first to be sure to have a graphics object
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		
		// draw the original image on to the new image to have the graphics pen access to the image
		Graphics g = newImage.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		
		// change the colors where need be
		int oldRGB = oldColor.getRGB();
		for(int i=0; i<w; i++) {
			for(int j=0; j<h; j++) {
				int pixel = image.getRGB(i, j);
				// The match is on the full ARGB value, so a pixel with the same RGB but a
				// different alpha is not replaced. newColor's own alpha is written as is.
				if(pixel == oldRGB) {
					newImage.setRGB(i, j, newColor.getRGB());
				}
			}
		}
		return newImage;
	}
	
	/**
	 * Returns a copy of the <code>BufferedImage</code> where every pixel takes the
	 * new color and its alpha is scaled by the given percentage. The old color is not used.
	 * 
	 * @param gc the associated graphics configuration
	 * @param image the <code>BufferedImage</code> to modify
	 * @param oldColor unused
	 * @param newColor the new <code>Color</code> for all pixels
	 * @param alpha the percentage to scale the alpha channel by
	 * @return a new <code>BufferedImage</code> with the new color and alpha value
	 */
	public static BufferedImage replaceColorImage3(GraphicsConfiguration gc, BufferedImage image, Color oldColor, Color newColor, int alpha) {
		int w = image.getWidth();
		int h = image.getHeight();
		
		// read all the pixels at once
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		
		// strip off any alpha
		int newRGB = newColor.getRGB()&0x00ffffff;
		
		for(int i=0; i<w; i++) {
			for(int j=0; j<h; j++) {
				// pixels is row-major with a scan size of w, so (i, j) sits at i + j*w.
				int pixel = pixels[i + j*w];
				int a = (pixel >> 24) & 0xff;
				
				// chage the alpha value
				if(a > 0) {
					// alpha is a percentage: a=200 with alpha=50 gives 100. Results above 255 wrap
					// under the 0xff mask, so 200 at 150 percent gives 300, which is stored as 44.
					// Fully transparent pixels stay at 0.
					a = ((a*alpha)/100);
				}
				
				// Every pixel takes newRGB, so only the source alpha survives.
				pixels[i + j*w] = ((a & 0xff)<<24) | newRGB;
			}
		}
		
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		newImage.setRGB(0, 0, w, h, pixels, 0, w);
		
		return newImage;
	}
	
	/**
	 * Returns a copy of the <code>BufferedImage</code> where the old color has been
	 * replaced by the new color and the alpha channel has been scaled by the given percentage
	 * 
	 * @param gc the associated graphics configuration
	 * @param image the <code>BufferedImage</code> to replace the old color in
	 * @param oldColor the <code>Color</code> to replace - this paramter is <b>NOT</b> optional
	 * @param newColor the new <code>Color</code> to replace with - this parameter is <b>NOT</b> optional
	 * @param alpha the percentage to scale the alpha channel by
	 * @return a new <code>BufferedImage</code> with the new color and alpha value
	 */
	public static BufferedImage replaceColorImage(GraphicsConfiguration gc, BufferedImage image, Color oldColor, Color newColor, int alpha) {
		int w = image.getWidth();
		int h = image.getHeight();

		// create a new image first to be sure to have a graphics object
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);

		// draw the original image on the new image to have graphics access
		Graphics g = newImage.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		
		// strip off alpha
		int oldRGB = oldColor.getRGB()&0x00ffffff;
		int newRGB = newColor.getRGB()&0x00ffffff;
		for(int i=0; i<w; i++) {
			for(int j=0; j<h; j++) {
				int pixel = image.getRGB(i, j);
				int a = (pixel >> 24) & 0xff;
				int c = pixel&0xffffff;
				// chage the alpha value
				if(a > 0) {
					// The scaling applies to every pixel, matched or not. Only the RGB depends on
					// the match.
					a = ((a*alpha)/100);
				}
				// check the color
				if(c == oldRGB) {
					c = newRGB;
				}
				
				c = ((a & 0xff)<<24) | (c & 0xffffff);

				// apply
				newImage.setRGB(i, j, c);
			}
		}

		return newImage;
	}	
	
	/**
	 * Returns a copy of the <code>BufferedImage</code> where every pixel takes the
	 * new color and its alpha is scaled by the given percentage.
	 * 
	 * @param gc the <code>GraphicsConfiguration</code> used to create the copy
	 * @param image the <code>BufferedImage</code> to modify
	 * @param newColor the color for all pixels
	 * @param alpha the percentage to scale the alpha channel by
	 * @return the new <code>BufferedImage</code>
	 */
	public static BufferedImage replaceColorImage2(GraphicsConfiguration gc, BufferedImage image, Color newColor, int alpha) {
		int w = image.getWidth();
		int h = image.getHeight();

		// create a new image first to be sure to have a graphics object
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);

		// draw the original image on to the new image to have the graphics pen access to the image
		Graphics g = newImage.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		// strip off any alpha
		int newRGB = newColor.getRGB()&0x00ffffff;

		for(int i=0; i<w; i++) {
			for(int j=0; j<h; j++) {
				int pixel = image.getRGB(i, j);
				int a = (pixel >> 24) & 0xff;
				
				// chage the alpha value
				if(a > 0) {
					a = ((a*alpha)/100);
				}
		
				int newPixel = ((a & 0xff)<<24) | newRGB;

				// apply
				newImage.setRGB(i, j, newPixel);
			}
		}

		return newImage;
	}

	/**
	 * Rotates the 36 frames (48x64 each) of a vertical image strip,
	 * each one 10 degrees further than the previous one.
	 * 
	 * @param gc the configuration to use
	 * @param image the image to rotate
	 * @return a copy of the newly rotated image
	 * 
	 */
	public static BufferedImage rotateImageSlide(GraphicsConfiguration gc, BufferedImage image) {
		// create a new image first to be sure to have a graphics object
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		Graphics2D g = newImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
	
		// The frames are 48 wide and 64 tall, stacked top to bottom. This moves the origin to the
		// horizontal centre, 24.
		g.translate(24, 0);
		for(int i=0; i<36; i++) {
			// This converts i*10 degrees to radians with an approximate pi. For example, i=9 gives
			// about 1.5708, a quarter turn.
			double theta =(i*10) * 3.14159 * 2d / 360d; 
			int x = i*64;
			
			g.translate(0, x+32); // move to the centre of the frame
			g.rotate(theta);
			// now draw the image with the clips specified
			g.drawImage(image, -24, -32, 24, 32, 0, x, 48, x+64, null);
			// The rotate and translate are undone in reverse order, so each frame starts again
			// from (24, 0).
			g.rotate(-theta); // back to normal
			g.translate(0, -x-32); // back to normal
		}
		g.dispose();
	
		return newImage;
	}
	
	/**
	 * Resize a BufferedImage to half its size
	 * 
	 * @param gc the configuration to use
	 * @param image the image to resize
	 * @return the resized image
	 */
	public static BufferedImage resizeImage(GraphicsConfiguration gc, BufferedImage image) {
		// create a new image first to be sure to have a graphics object
		int w = image.getWidth();
		int h = image.getHeight();
		// Integer halving drops odd pixels: 49x65 becomes 24x32. A side of 1 gives 0, which
		// createCompatibleImage rejects.
		int nw = w/2;
		int nh = h/2;
		
		BufferedImage newImage = gc.createCompatibleImage(nw, nh, Transparency.TRANSLUCENT);
		Graphics2D g = newImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
			
		g.drawImage(image, 0, 0, nw, nh, 0, 0, w, h, null);
		
		g.dispose();
	
		return newImage;
	}	
	
	/**
	 * Resize a BufferedImage to half its size
	 * 
	 * @param gc the configuration to use
	 * @param image the image to resize
	 * @return the resized image
	 */	
	public static BufferedImage resizeImage2(GraphicsConfiguration gc, BufferedImage image) {
		// create a new image first to be sure to have a graphics object
		int w = image.getWidth();
		int h = image.getHeight();
		int nw = w/2;
		int nh = h/2;
		
		BufferedImage newImage = gc.createCompatibleImage(nw, nh, Transparency.TRANSLUCENT);
		Graphics2D g = newImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
	
		g.drawImage(image, 0, 0, nw, nh, 0, 0, w, h, null);

		g.dispose();
	
		return newImage;
	}	
	
	/**
	 * Replaces all of the instances of the old colors with the new colors. This method should
	 * be used with parsimony as it creates a new copy of the passed in image.
	 * 
	 * @param image the image to modify
	 * @param oldColor the old colors to replace
	 * @param newColor the new colors to replace with
	 * @return a copy of the <code>Image</code> with the replaced colors
	 */
	public static Image replaceColorImage(Image image, Color[] oldColor, Color[] newColor) {
		ImageFilter filter = new MultiColorReplacementImageFilter(oldColor, newColor);		    
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		waitForImage(newImage);
		
		return newImage;
    }	    
	
	/**
	 * Overlays one image onto another.
	 * 
	 * @param baseImage the image to draw over
	 * @param overlayImage the image drawn over the baseImage
	 * @return the new image of the combination of the two passed in
	 */
	public static Image createOverlayImage(Image baseImage, Image overlayImage) {
		// getWidth(null) and getHeight(null) return -1 until the size is known, so baseImage must
		// already be loaded.
		int sx = baseImage.getWidth(null);
		int sy = baseImage.getHeight(null);
	    
	    GetBytesImageFilter filter = new GetBytesImageFilter(sx, sy);
		FilteredImageSource source = new FilteredImageSource(overlayImage.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		// The first filter only collects the overlay's pixels, sized to the base, while the image
		// is produced. getBytes must be called after this wait, and the image is flushed once its
		// data is taken.
		waitForImage(newImage, true);
		int[][] alpha = filter.getBytes();
		newImage.flush();
		
	    ImageFilter secondFilter = new OverlayImageFilter(alpha);
		source = new FilteredImageSource(baseImage.getSource(), secondFilter);
		Image temp = toolkit.createImage(source);
		waitForImage(temp, true);
		
		return temp;		
	}	
	
	/**
	 * Creates a semi-realistic drop shadow based on the passed in
	 * string
	 * 
	 * @param bg the graphics whose font is used
	 * @param gc the configuration to use
	 * @param string the text to draw
	 * @param forground the color of the text
	 * @return the image of the text with its drop shadow
	 */
	public static BufferedImage dropShadow(Graphics bg, GraphicsConfiguration gc, String string, Color forground) {
		FontMetrics metrics = bg.getFontMetrics();
		
		// do the draw to get the base string
		int w = metrics.stringWidth(string) + 10;
		int h = metrics.getHeight() + 10;
		
		BufferedImage newImage = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		Graphics2D g = newImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(bg.getFont());
		g.setColor(new Color(0,0,0));
		g.drawString(string, 5, metrics.getAscent()+(metrics.getLeading()/2) + 5);
		g.dispose();
		
		// The weights add up to 8.24, not 1. The blurred text is therefore much denser than a
		// plain average and reaches full black inside the strokes.
		float[] matrix = {
				0.0f,0.0f,0.0f,0.0f,0.09f,0.0f,0.0f,0.0f,0.0f,
				0.0f,0.0f,0.0f,0.09f,0.19f,0.09f,0.0f,0.0f,0.0f,
				0.0f,0.0f,0.09f,0.19f,0.31f,0.19f,0.09f,0.0f,0.0f,
				0.0f,0.09f,0.19f,0.31f,0.4f,0.31f,0.19f,0.09f,0.0f,
				0.09f,0.19f,0.31f,0.4f,0.44f,0.4f,0.31f,0.19f,0.09f,
				0.0f,0.09f,0.19f,0.31f,0.4f,0.31f,0.19f,0.09f,0.0f,
				0.0f,0.0f,0.09f,0.19f,0.31f,0.19f,0.09f,0.0f,0.0f,
				0.0f,0.0f,0.0f,0.09f,0.19f,0.09f,0.0f,0.0f,0.0f,
				0.0f,0.0f,0.0f,0.0f,0.09f,0.0f,0.0f,0.0f,0.0f};
	    
		Kernel kernel = new Kernel(9, 9, matrix);
		ConvolveOp cop = new ConvolveOp(kernel);
		
		BufferedImage newImage2 = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
		newImage2 = cop.filter(newImage, newImage2);
		
		// now gussy it up
		g = newImage2.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(bg.getFont());
		g.setColor(forground);
		// The foreground is drawn without the 5-pixel offset, so the shadow sits 5 pixels below
		// and to the right of the text.
		g.drawString(string, 0, metrics.getAscent()+(metrics.getLeading()/2));
		g.dispose();
    
		return newImage2;
	}
}
