/*
 * Loads AWT images from class-path resources and derives filtered copies of them (color
 * transparency, alpha, color replacement, overlay), blocking each time until the new image has
 * been produced. Every producing path ends in waitForImage, which registers an observer through
 * the shared default Toolkit and then polls checkImage every 200 ms under a private monitor until
 * doneWaiting reports completion. loadImages fills the static array once, and getImage(int) then
 * reads from it by index. createOverlayImage chains two filter passes: it first captures the
 * overlay's pixels at the base image's size, then filters the base image with them.
 */
package com.ibm.jgfw.ui.util;

import com.ibm.jgfw.internal.ui.ColorReplacementImageFilter;
import com.ibm.jgfw.internal.ui.GetBytesImageFilter;
import com.ibm.jgfw.internal.ui.MultiColorReplacementImageFilter;
import com.ibm.jgfw.internal.ui.OverlayImageFilter;
import com.ibm.jgfw.internal.ui.TransparancyImageFilter;
import com.ibm.jgfw.internal.ui.TransparentColorImageFilter;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.net.URL;

public class Images {

	protected static Toolkit toolkit = Toolkit.getDefaultToolkit();
	protected static Image[] images;

	/**
	 * Any of error, abort, a complete frame or all bits ends the wait; for generated images, flags
	 * equal to exactly height, width and properties also end it, so the wait can finish before any
	 * pixels are delivered.
	 */
	protected static boolean doneWaiting(int infoflags, boolean generated) {
		if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT | ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
			return true;
		}
		if (generated && (infoflags == (ImageObserver.HEIGHT | ImageObserver.WIDTH | ImageObserver.PROPERTIES))) {
			return true;
		}
		return false;
	}

	protected static void waitForImage(final Image image) {
		waitForImage(image, false);
	}

	// blocks until the image is loaded, failed or (when generated) has its size and properties
	protected static void waitForImage(final Image image, final boolean generated) {
		final Object monitor = new Object();

		// The observer only wakes the waiting thread; returning false from imageUpdate tells AWT
		// that no further updates are wanted.
		ImageObserver observer = new ImageObserver() {
			protected void releaseLock() {
				synchronized (monitor) {
					monitor.notify();
				}
			}

			public boolean imageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height) {
				if (doneWaiting(infoflags, generated)) {
					releaseLock();
					return false;
				}
				return true;
			}
		};

		// prepareImage returns true when the image is already fully prepared, so there is nothing
		// to wait for.
		if (toolkit.prepareImage(image, -1, -1, observer)) {
			return;
		}

		try {
			synchronized (monitor) {
				// The 200 ms timeout re-checks the status, so a notify sent before the wait begins
				// only delays the loop instead of blocking it forever.
				while (!(doneWaiting(toolkit.checkImage(image, -1, -1, null), generated))) {
					monitor.wait(200);
				}
			}
		}
		catch (Exception e) {
			// Interruption or any other exception ends the wait and is only traced; the caller
			// still gets the image back.
			Trace.trace((byte) 3, "Error waiting for image", e);
		}
	}

	protected static Image getImage(URL url) {
		if (url == null) {
			return null;
		}
		Image image = toolkit.getImage(url);
		if (image == null) {
			Trace.trace((byte) 4, "Invalid image location");
			return null;
		}
		// Returns once loading has finished or failed, so a failed load still yields a non-null
		// image.
		waitForImage(image);
		return image;
	}

	public static Image getImage(String path) {
		// The lookup goes through this class, so a relative path resolves against its package and an
		// absolute one against the class path.
		URL url = Images.class.getResource(path);
		return getImage(url);
	}
	
	
	public static Image getImage(int index) {
		// Returns null for an out-of-range index or before loadImages has run.
		return (images != null && index >= 0 && index < images.length) ? images[index] : null;
	}

	
	public static Image[] loadImages(String imagePaths[]) {
		// Loads only once: once the array exists, or for a null path array, the call returns null
		// rather than the existing array.
		if (images != null || imagePaths == null)
			return null;
		Trace.trace((byte) 1, "Loading images");
		try {
			int lenImages = imagePaths.length;
			images = new Image[lenImages];
			for (int f = 0; f < lenImages; f++) {
				// Null or empty paths leave their slot null, as do paths that resolve to no
				// resource.
				if (imagePaths[f] != null && imagePaths[f].length() > 0) {
					images[f] = getImage(imagePaths[f]);
				}
			}
		}
		catch (Exception e) {
			// If an exception escapes, the partly filled array is kept and returned.
			Trace.trace((byte) 4, "Error loading images", e);
		}
		return images;
	}

	public static Image createTransparentImage(Image image, Color color) {
		ImageFilter filter = new TransparentColorImageFilter(color);
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		// Waits in generated mode, so size and properties are enough for it to return.
		waitForImage(newImage, true);
		return newImage;
	}

	public static Image createTransparentImage(Image image, int transparency) {
		ImageFilter filter = new TransparancyImageFilter(transparency);
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		waitForImage(newImage);
		return newImage;
	}
	
	public static Image replaceColorImage(Image image, Color oldColor, Color newColor) {
		ImageFilter filter = new ColorReplacementImageFilter(oldColor, newColor);
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		waitForImage(newImage);
		return newImage;
	}
	
	public static Image replaceColorImage(Image image, Color oldColor[], Color newColor[]) {
		ImageFilter filter = new MultiColorReplacementImageFilter(oldColor, newColor);
		FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		waitForImage(newImage);
		return newImage;
	}

	public static Image createOverlayImage(Image image, Image overlay) {
		// read the overlay's pixels at the image's size, then filter the image with them
		int sx = image.getWidth(null);
		int sy = image.getHeight(null);
		GetBytesImageFilter filter = new GetBytesImageFilter(sx, sy);
		FilteredImageSource source = new FilteredImageSource(overlay.getSource(), filter);
		Image newImage = toolkit.createImage(source);
		waitForImage(newImage, true);
		// Reads the captured pixels only after the wait; the intermediate image is then flushed,
		// since only its pixel data is kept.
		int pixels[][] = filter.getBytes();
		newImage.flush();
		ImageFilter overlayFilter = new OverlayImageFilter(pixels);
		source = new FilteredImageSource(image.getSource(), overlayFilter);
		Image temp = toolkit.createImage(source);
		waitForImage(temp, true);
		return temp;
	}

}
