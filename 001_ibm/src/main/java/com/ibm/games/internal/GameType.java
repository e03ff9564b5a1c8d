/*
 * Wraps one extension configuration element that describes a game, reading its text attributes on
 * each call. The icon and the image are loaded lazily: a descriptor is resolved from the declaring
 * extension's namespace and the attribute path, then an SWT Image is created from it and cached.
 * dispose releases whichever images were created.
 */
package com.ibm.games.internal;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GameType {
	private IConfigurationElement element;
	private Image image;
	private ImageDescriptor imageDesc;
	private Image icon;
	private ImageDescriptor iconDesc;
	
	public GameType(IConfigurationElement element) {
		super();
		
		this.element = element;
	}

	protected IConfigurationElement getElement() {
		return element;
	}
	
	public String getId() {
		return element.getAttribute("id");
	}
	
	public String getName() {
		return element.getAttribute("name");
	}
	
	public String getDescription() {
		return element.getAttribute("description");
	}

	public String getTemplate() {
		return element.getAttribute("template");
	}

	public String getImageAttr() {
		return element.getAttribute("image");
	}
	
	public String getIconAttr() {
		return element.getAttribute("icon");
	}
	
	/**
	 * Returns the cached descriptor or resolves it within the declaring plug-in; a failure is
	 * traced and leaves the field null, so a later call tries again.
	 */
	public ImageDescriptor getIconDescriptor() {
		if (iconDesc != null)
			return iconDesc;
		
		try {
			String pluginId = element.getDeclaringExtension().getNamespace();
			String iconPath = getIconAttr();
			iconDesc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconPath);
			Trace.trace(Trace.CONFIG, "  Loaded icon: " + element.getAttribute("id"));
		} catch (Throwable t) {
			Trace.trace(Trace.SEVERE, "  Could not load icon: " + element.getAttribute("id"), t);
		}
		return iconDesc;
	}
	
	/**
	 * Creates the SWT image at most once per GameType and hands out the same instance; it is owned
	 * here and released by dispose.
	 */
	public Image getIcon() {
		// get the descriptor
		if (icon != null) {
			return icon;
		}
		getIconDescriptor();
		if (iconDesc == null)
			return null;
		icon = iconDesc.createImage();
		return icon;
	}
	
	public ImageDescriptor getImageDescriptor() {
		if (imageDesc != null)
			return imageDesc;
		
		try {
			String pluginId = element.getDeclaringExtension().getNamespace();
			String iconPath = getImageAttr();
			imageDesc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconPath);
			Trace.trace(Trace.CONFIG, "  Loaded image: " + element.getAttribute("id"));
		} catch (Throwable t) {
			Trace.trace(Trace.SEVERE, "  Could not load image: " + element.getAttribute("id"), t);
		}
		return imageDesc;
	}
	
	/**
	 * Same caching as getIcon, driven by the image attribute instead of the icon attribute.
	 */
	public Image getImage() {
		// get the descriptor
		if (image != null) {
			return image;
		}
		getImageDescriptor();
		if (imageDesc == null)
			return null;
		image = imageDesc.createImage();
		return image;
	}
	
	/**
	 * Releases only images that were actually created; descriptors hold no operating system
	 * resources and need no disposal.
	 */
	public void dispose() {
		if (icon != null)
			icon.dispose();
		if (image != null)
			image.dispose();
	}
	
	public String getNamespace() {
		return element.getNamespace();
	}
	
	public String toString() {
		return "GameType[" + getId() + "]";
	}
}
