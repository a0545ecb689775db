package com.quabelix.ui.components;

import com.quabelix.ui.Application;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon that is loaded only when referenced. It allows to initialize an icon and extend it later.
 * It allows private constant and improve loading performances.
 *
 */
public class LazyIcon extends ImageIcon {
	/**
	 * Shared by all instances, with one transparent image per size, keyed as "width-height", e.g.
	 * "16-16".
	 */
	private static final Map imageCache = new HashMap();

	protected Icon icon;
	private String name;
	private int width, height;
	private Class referenceClass;
	private int transparencyPercentage;

	/**
	 * Creates an icon 16x16 or 24x24 (if icon name ends with 24.gif)
	 *
	 * @param name the icon name
	 * @param referenceClass the class that will be used to get the icon
	 */
	public LazyIcon(String name, Class<? extends Application> referenceClass) {
		this(name, 16, 16, referenceClass);
		// The size is reset to 24x24 after delegating to the constructor, which set 16x16.
		if (name.endsWith("24.gif")) {
			width = 24;
			height = 24;
		}
	}

	public LazyIcon(String resourceName, int width, int height, Class<? extends Application> referenceClass) {
		this.name = resourceName;
		this.width = width;
		this.height = height;
		this.referenceClass = referenceClass;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (icon == null) {
			icon = createIcon();
		}
		icon.paintIcon(c, g, x, y);
	}

	/**
	 * Until the resource is loaded, the declared size is reported, so layout does not force
	 * loading.
	 */
	@Override
	public int getIconWidth() {
		if (icon == null) {
			return width;
		} else {
			return icon.getIconWidth();
		}
	}

	@Override
	public int getIconHeight() {
		if (icon == null) {
			return height;
		} else {
			return icon.getIconHeight();
		}
	}

	@Override
	public Image getImage() {
		if (icon == null) {
			icon = createIcon();
		}
		return iconToImage(icon);
	}

	/**
	 * Converts an Icon into an Image
	 *
	 * @param icon the icon to convert as image
	 * @return the image version of the icon
	 */
	public static Image iconToImage(Icon icon) {
		if (icon instanceof ImageIcon) {
			return ((ImageIcon)icon).getImage();
		} else {
			// A non-ImageIcon is painted into an ARGB image of its size. A zero width or height
			// makes BufferedImage throw.
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			try {
				icon.paintIcon(null, g, 0, 0);
			} finally {
				g.dispose();
			}
			return image;
		}
	}

	protected Icon getIcon() {
		return icon;
	}

	protected Icon createIcon() {
		if (icon == null) {
			// The name is resolved relative to referenceClass, as Class.getResource does.
			URL url = referenceClass.getResource(name);
			if (url == null) {
				// Missing resource: use a shared transparent image of the same size
				String size = width + "-" + height;
				BufferedImage image = (BufferedImage) imageCache.get(size);
				if (image == null) {
					image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
					imageCache.put(size, image);
				}
				// createIcon does not store its result; paintIcon and getImage do.
				return new ImageIcon(image);
			}
			ImageIcon imageIcon = new ImageIcon(url);
			// Transparency is applied only at load time. After changing the percentage, call
			// invalidate() so it takes effect.
			if (transparencyPercentage > 0) {
				imageIcon.setImage(GraphicsUtils.withTransparency(imageIcon.getImage(), transparencyPercentage));
			}
			return imageIcon;
		}
		return icon;
	}

	/**
	 * The next paint or getImage reloads the resource.
	 */
	public void invalidate() {
		icon = null;
	}

	/**
	 * Sets the transparency percentage of the icon
	 *
	 * @param percentage the percentage for transparency (0 - 100)
	 */
	public void setTransparencyPercentage(int percentage) {
		transparencyPercentage = percentage;
	}

	/**
	 * Returns the transparency percentage of the icon
	 *
	 * @return the transparency percentage of the icon
	 */
	public int getTransparencyPercentage() {
		return transparencyPercentage;
	}
}
