/*
 * Draws each entry of the color list as a blank swatch filled with its color, and reuses the
 * default list renderer for selection and focus styling.
 */
package com.quabelix.discotheek;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Color renderer for the colors list.
 */
final class ColorCellRenderer extends DefaultListCellRenderer {
	ColorCellRenderer(ControlPanel panel) {
    }

    public final Component getListCellRendererComponent (JList list, Object value, int index, boolean selected, boolean focused) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focused);
            label.setText(" ");
            // Selected rows keep the default selection background so the selection stays visible,
            // and only unselected rows show their color, which requires every list value to be a
            // Color.
            if (!selected) {
                label.setOpaque(true);
                label.setBackground((Color) value);
            }
       return label;
    }
}
