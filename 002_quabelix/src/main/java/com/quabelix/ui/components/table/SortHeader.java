package com.quabelix.ui.components.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;
import jiconfont.swing.Theme;

/**
 * Button used as a sort header renderer to display an icon and a title
 */
public class SortHeader extends JButton implements TableCellRenderer {

	private Icon ascendingIcon;
	private Icon descendingIcon;
	/**
	 * 0 means unsorted, +n means model column n-1 ascending and -n means it descending, e.g. 3 is
	 * column 2 ascending and -1 is column 0 descending.
	 */
	private int sortedColumn;

	/**
	 * Instantiates a new sort header.
	 */
	public SortHeader() {
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The sorted column is stored as a model index
		int modelColumn = table.convertColumnIndexToModel(column);
		setText(String.valueOf(value));
		// With sortedColumn 0 this compares against -1, so no column gets an icon.
		if (modelColumn == (Math.abs(sortedColumn) - 1)) {
			// The icons are built once, from the font size and header colour at first use; later
			// font or colour changes do not rebuild them.
			if (ascendingIcon == null) {
				Color color = UIManager.getColor("TableHeader.foreground");
				if (color == null) {
					color = getForeground();
				}
				Theme theme = Theme.buildTheme(getFont().getSize2D(), color);
				ascendingIcon = IconFontSwing.buildIcon(FontAwesomeSolid5.CHEVRON_UP, theme);
				descendingIcon = IconFontSwing.buildIcon(FontAwesomeSolid5.CHEVRON_DOWN, theme);
			}
			if (sortedColumn > 0) {
				setIcon(ascendingIcon);
			} else {
				setIcon(descendingIcon);
			}
		} else {
			setIcon(null);
		}
		// One button paints every header cell, so unsorted columns must clear the icon.
		return this;
	}

	/**
	 * Sets the sorted column (positive number for ascending, negative for
	 * descending)
	 * 
	 * @param column the sorted column
	 */
	public void setSortedColumn(int column) {
		sortedColumn = column;
	}

}
