package com.quabelix.ui.components.tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

/**
 * Transparent image of an arrow that fills it, pointing up (0), down (1), left (2) or right (3).
 */
public class CArrowImage extends BufferedImage {

    public CArrowImage(int width, int height, int direction) {
        super(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = width - 1;
        int h = height - 1;
        Polygon arrow;
        switch (direction) {
        case 0:
            arrow = new Polygon(new int[] { w / 2, w, 0 }, new int[] { 0, h, h }, 3);
            break;
        case 1:
            arrow = new Polygon(new int[] { 0, w, w / 2 }, new int[] { 0, 0, h }, 3);
            break;
        case 2:
            arrow = new Polygon(new int[] { w, w, 0 }, new int[] { 0, h, h / 2 }, 3);
            break;
        default:
            arrow = new Polygon(new int[] { 0, w, 0 }, new int[] { 0, h / 2, h }, 3);
            break;
        }
        Color shadow = SystemColor.controlShadow;
        g.setColor(new Color(shadow.getRed(), shadow.getGreen(), shadow.getBlue(), 160));
        g.fill(arrow);
        g.dispose();
    }
}
