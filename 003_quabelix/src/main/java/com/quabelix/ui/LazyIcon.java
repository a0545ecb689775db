/*
 * Defers loading an image until it is painted or its Image is asked for, and reports the
 * configured size until then. createIcon resolves iconName as a resource relative to the reference
 * object's class. If no resource is found, it uses a transparent image of the configured size.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon that lazy loads the image. good for menus and tool bars icon
 */
public class LazyIcon extends ImageIcon {

	private ImageIcon icon;
	private String iconName;
	private int iconWidth;
	private int iconHeight;
	private Object reference;

	public LazyIcon(String iconName, Object reference) {
		this(iconName, 16, 16, reference);
		// Names ending in 24.gif are treated as 24x24. All other names keep the 16x16 default set
		// by the delegating constructor.
		if (iconName.endsWith("24.gif")) {
			iconWidth = 24;
			iconHeight = 24;
		}
	}

	public LazyIcon(String iconName, int width, int height, Object reference) {
		this.iconName = iconName;
		this.iconWidth = width;
		this.iconHeight = height;
		this.reference = reference;
	}

	/**
	 * @see javax.swing.ImageIcon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component comp, Graphics g, int x, int y) {
		createIcon();
		icon.paintIcon(comp, g, x, y);
	}

	/**
	 * @see javax.swing.ImageIcon#getIconWidth()
	 */
	public int getIconWidth() {
		// Before the first paint the configured size is returned, so layout does not force a load.
		// After that, the loaded image's own size is used.
		if (icon == null) {
			return iconWidth;
		}
		return icon.getIconWidth();
	}

	/**
	 * @see javax.swing.ImageIcon#getIconHeight()
	 */
	public int getIconHeight() {
		if (icon == null) {
			return iconHeight;
		}
		return icon.getIconHeight();
	}

	/**
	 * @see javax.swing.ImageIcon#getImage()
	 */
	public Image getImage() {
		createIcon();
		return icon.getImage();
	}

	private void createIcon() {
		if (icon == null) {
			// A name without a leading slash is resolved relative to the package of the reference
			// object's class.
			URL iconURL = reference.getClass().getResource(iconName);
			if (iconURL == null) {
				// null image, return an empty image
				icon = new ImageIcon(new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB));
			} else {
				icon = new ImageIcon(iconURL);
			}
		}
	}
}
