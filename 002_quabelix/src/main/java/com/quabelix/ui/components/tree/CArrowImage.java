/*
 * Draws a filled triangle in a new image whose other pixels stay transparent, pointing left for
 * direction 2 and right for any other value, in the control shadow colour made partly transparent.
 */
package com.quabelix.ui.components.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

/**
 * Transparent image of an arrow that fills it, pointing left (2) or right (any other direction).
 */
public class CArrowImage extends BufferedImage {

	public CArrowImage(int width, int height, int direction) {
		super(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Corners use width-1 and height-1 so the triangle stays inside the pixels; for 9 by 9, w
		// and h are 8 and the tip sits at y 4.
		int w = width - 1;
		int h = height - 1;
		Polygon arrow;
		if (direction == 2) {
			arrow = new Polygon(new int[] { w, w, 0 }, new int[] { 0, h, h / 2 }, 3);
		} else {
			arrow = new Polygon(new int[] { 0, w, 0 }, new int[] { 0, h / 2, h }, 3);
		}
		Color shadow = SystemColor.controlShadow;
		// Alpha 160 of 255 lets the background show through the arrow.
		g.setColor(new Color(shadow.getRed(), shadow.getGreen(), shadow.getBlue(), 160));
		g.fill(arrow);
		g.dispose();
	}
}
