/*
 * Gives each chart key a lasting colour from a fixed palette and paints chart shapes with it. Bars
 * get a vertical gradient and pie slices get a radial one, while other shapes, zero-height bars
 * and tiny arcs are filled flat. Each shape is then outlined in the axis paint.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.ui.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

public class Theme {

    public static final Color[] CHART_COLORS = ColorUtils.stringToColors("#5592AD", "#51CDA0", "#AE7D99", "#4C9CA0", "#DF7970", "#C9D45C", "#6D78AD", "#DF874D", "#8E7AA3", "#8E7AA3").toArray(Color[]::new);
    /**
     * Key-to-colour assignments, kept for the life of this Theme.
     */
    private Map<String, Color> colors;
    private Paint axisColor;

    public Theme() {
        colors = new HashMap<>();
        axisColor = Color.LIGHT_GRAY;
    }

    public Color getColor(String key) {
        return colors.computeIfAbsent(key, k -> {
            // The size is read before the new key is stored, so the first key gets index 0. The
            // eleventh key gets 10 % 10 = 0 and reuses the first colour.
            int i = colors.size();
            Color color = CHART_COLORS[(i) % CHART_COLORS.length];
            return color;
        });
    }

    public Paint getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(Paint axisColor) {
        this.axisColor = axisColor;
    }

    public void paintShape(Graphics2D g2d, String key, Shape shape) {
        Color color = getColor(key);
        if (shape instanceof Rectangle) { // Vertical or horizontal bar
            Point start = shape.getBounds().getLocation();
            Point end = new Point(start.x, start.y + shape.getBounds().height);
            // A zero-height bar gives equal start and end points, which LinearGradientPaint
            // rejects, so it is filled flat.
            if (end.equals(start)) {
                g2d.setPaint(color);// No need to compute gradient, height is zero
            } else {
                // The gradient runs from the bar's bottom, darker, to the colour at its middle and
                // top.
                g2d.setPaint(new LinearGradientPaint(end, start, new float[]{0f, 0.5f, 1}, new Color[]{color.darker(), color, color}));
            }
        } else if (shape instanceof Arc2D) { // Pie chart (disk)
            Point2D center = new Point2D.Double(((Arc2D) shape).getCenterX(), ((Arc2D) shape).getCenterY());
            float radius = (float) (((Arc2D) shape).getWidth() / 2);
            // Arcs with a radius of 3 or less are filled flat.
            if (radius > 3) {
                // The slice darkens toward the centre and reaches the full colour at 90% of the
                // radius.
                g2d.setPaint(new RadialGradientPaint(center, radius, new float[]{0f, 0.9f, 1f}, new Color[]{color.darker(), color, color}));
            } else {
                g2d.setPaint(color);// No gradient for very small arcs
            }
        } else {
            g2d.setPaint(color);// No gradient
        }
        g2d.fill(shape);
        // The caller's stroke is saved and put back after the outline, but the paint stays set to
        // axisColor.
        Stroke stroke = g2d.getStroke();
        g2d.setPaint(axisColor);
        g2d.setStroke(new BasicStroke(0.5f));
        g2d.draw(shape);
        g2d.setStroke(stroke);
    }
}
