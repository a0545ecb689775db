/*
 * Adds row wrapping to FlowLayout's sizing, so a container reports a preferred size that fits its
 * components over as many rows as its current width needs. Both preferred and minimum sizes come
 * from one pass that fills rows left to right, using each visible component's preferred or minimum
 * size. The pass starts a new row when the next component would pass the usable width, then sums
 * the row heights with vertical gaps.
 */
package com.quabelix.ui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Flow layout that wraps components onto new rows and reports a matching size.
 */
public class WrapLayout extends FlowLayout {

    public WrapLayout() {
    }

    public WrapLayout(int align) {
        super(align);
    }

    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        Dimension minimum = layoutSize(target, false);
        // The minimum width is reported hgap + 1 smaller than the computed one.
        minimum.width -= (getHgap() + 1);
        return minimum;
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        // The tree lock keeps the component list and the sizes steady while they are read.
        synchronized (target.getTreeLock()) {
            int targetWidth = target.getSize().width;
            // A container that has not been sized yet has width 0; treating that as unlimited puts
            // every component on one row.
            if (targetWidth == 0) {
                targetWidth = Integer.MAX_VALUE;
            }
            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
            // Usable width is the container width minus the left and right insets and one hgap on
            // each side.
            int maxWidth = targetWidth - horizontalInsetsAndGap;

            Dimension dim = new Dimension(0, 0);
            int rowWidth = 0;
            int rowHeight = 0;

            int nmembers = target.getComponentCount();

            for (int i = 0; i < nmembers; i++) {
                Component m = target.getComponent(i);
                if (m.isVisible()) {
                    Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                    // For example, with maxWidth 200, a 120 wide component followed by a 90 wide
                    // one gives 120 + 90 = 210 > 200, so the second one starts a new row.
                    if (rowWidth + d.width > maxWidth) {
                        addRow(dim, rowWidth, rowHeight);
                        rowWidth = 0;
                        rowHeight = 0;
                    }
                    // The gap goes only between components in a row, never before the first.
                    if (rowWidth != 0) {
                        rowWidth += hgap;
                    }
                    rowWidth += d.width;
                    rowHeight = Math.max(rowHeight, d.height);
                }
            }
            // The last row is still open after the loop and has to be added here; with no visible
            // components this adds an empty row.
            addRow(dim, rowWidth, rowHeight);
            dim.width += horizontalInsetsAndGap;
            dim.height += insets.top + insets.bottom + vgap * 2;
            Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
            // When the container sits anywhere inside a JScrollPane, the reported width is reduced
            // by hgap + 1.
            if (container != null) {
                dim.width -= (hgap + 1);
            }
            return dim;
        }
    }

    private void addRow(Dimension dim, int rowWidth, int rowHeight) {
        dim.width = Math.max(dim.width, rowWidth);
        // The vertical gap is placed only between rows, so it is skipped while no row has height
        // yet.
        if (dim.height > 0) {
            dim.height += getVgap();
        }
        dim.height += rowHeight;
    }
}
