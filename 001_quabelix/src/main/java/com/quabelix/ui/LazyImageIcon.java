/*
 * Icon that defers loading its image until it is painted or its image is requested, reporting the
 * constructor's width and height until then. Loading happens once, and afterwards every call goes
 * to the loaded icon.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Load only when required the icon.
 */
final public class LazyImageIcon extends ImageIcon {

  private ImageIcon delegate;
  private String path;
  private int width, height;
  private Object component;

  
  public LazyImageIcon(String imageFilePath, int width, int height, Object component) {
    this.path = imageFilePath;
    this.width = width;
    this.height = height;
    this.component = component;
  }


  public final void paintIcon(Component c, Graphics g, int x, int y) {
    loadImage();
    delegate.paintIcon(c, g, x, y);
  }


  /**
   * Before loading, this reports the requested size; afterwards, the real image's width, which may
   * differ.
   */
  public final int getIconWidth() {
    if (delegate == null) {
      return width;
    }
    return delegate.getIconWidth();
  }


  public final int getIconHeight() {
    if (delegate == null) {
      return height;
    }
    return delegate.getIconHeight();
  }


  public final Image getImage() {
    loadImage();
    return delegate.getImage();
  }


  private void loadImage() {
    if (delegate == null) {
      // The path is resolved relative to the package of the object's class, so Application's
      // "resources/..." paths resolve against the subclass. A missing resource gives a transparent
      // blank image of the requested size.
      URL iconURL = component.getClass().getResource(path);
      if (iconURL == null) {
        delegate = new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
      } else {
        delegate = new ImageIcon(iconURL);
      }
    }
  }


}
