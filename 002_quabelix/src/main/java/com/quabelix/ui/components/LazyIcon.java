/*
 * ImageIcon that loads its resource only when first painted or when its image is requested. Until
 * then it reports a configured size, so layout can run without loading. The file name is resolved
 * against the reference class. A missing resource falls back to a transparent image of the
 * configured size, held in a static cache keyed by size and shared by all instances.
 */
package com.quabelix.ui.components;

import com.quabelix.ui.Application;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A smart icon that only loads the real image when displayed
 */
public class LazyIcon extends ImageIcon {

    /**
     * Raw, unlocked HashMap shared by every LazyIcon, keyed by "width-height" such as "16-16".
     */
    private static final Map imageCache = new HashMap();

    private ImageIcon icon;
    private String name;
    private int width;
    private int height;
    private Class reference;

    /**
     * The default size is 16x16. Names ending in "24.gif" are raised to 24x24 after the delegating
     * constructor runs.
     */
    public LazyIcon(String filename, Class<? extends Application> reference) {
        this(filename, 16, 16, reference);
        if (name.endsWith("24.gif")) {
            width = 24;
            height = 24;
        }
    }

    public LazyIcon(String filename, int width, int height, Class<? extends Application> reference) {
        name = filename;
        this.width = width;
        this.height = height;
        this.reference = reference;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon == null) {
            icon = createIcon();
        }
        icon.paintIcon(c, g, x, y);
    }

    /**
     * Until loaded, this reports the configured size. After loading it reports the real image
     * size, which can differ.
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
        return icon.getImage();
    }

    protected ImageIcon getIcon() {
        return icon;
    }

    /**
     * Builds a new icon without storing it; paintIcon and getImage assign the result to the field.
     * A relative name resolves against the reference class's package.
     */
    protected ImageIcon createIcon() {
        if (icon == null) {
            URL url = reference.getResource(name);
            if (url == null) {
                // missing resource: fall back to a shared transparent image of the same size
                String key = width+"-"+height;
                BufferedImage image = (BufferedImage)imageCache.get(key);
                if (image == null) {
                    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    imageCache.put(key, image);
                }
                return new ImageIcon(image);
            } else {
                return new ImageIcon(url);
            }
        } else {
            return icon;
        }
    }
}
