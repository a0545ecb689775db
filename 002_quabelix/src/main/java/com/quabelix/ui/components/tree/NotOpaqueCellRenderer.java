package com.quabelix.ui.components.tree;

import java.awt.Color;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that paints no background behind unselected rows, so that the tree's own
 * background shows through.
 */
public class NotOpaqueCellRenderer extends DefaultTreeCellRenderer {

	public NotOpaqueCellRenderer() {
		setOpaque(false);
		setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
	}
}
