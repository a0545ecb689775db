package com.quabelix.ui.components.table;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Changes a rendered table cell, after the renderer has set it up for the value.
 */
public interface TableCellDecorator {

    void applyToTableCellRendererComponent(JLabel cellRenderer, JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column);
}
