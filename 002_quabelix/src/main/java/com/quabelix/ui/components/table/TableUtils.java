/*
 * Sizes JTable columns to fit their rendered cell contents, and turns the selected rows into
 * tab-separated text for the clipboard or a drag.
 */
package com.quabelix.ui.components.table;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Helper to perform various useful operations on a table
 */
public final class TableUtils {

	private TableUtils() {
		// Utility class
	}

	public static int getColumnPreferredWidth(JTable table, int column) {
		TableColumn col = table.getColumnModel().getColumn(column);
		// Width starts at the column's minimum, so the result is never below it; for example, min
		// 15 with a widest cell of 180 plus spacing 1 gives 181.
		int max = col.getMinWidth();
		int colMax = col.getMaxWidth();
		for (int row = 0; row < table.getRowCount(); ++row) {
			TableCellRenderer renderer = table.getCellRenderer(row, column);
			Component comp = table.prepareRenderer(renderer, row, column);
			max = Math.max(max, comp.getPreferredSize().width + table.getIntercellSpacing().width);
			// Once the column's maximum is reached, no further rows are measured and the maximum
			// is returned.
			if (max >= colMax) {
				return colMax;
			}
		}
		return max;
	}

	public static void adjustColumnSizes(JTable table) {
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			model.getColumn(i).setPreferredWidth(getColumnPreferredWidth(table, i));
		}
	}

	/**
	 * Creates a text transferable from the table
	 * @param table The table
	 * @return The transferable
	 */
	public static Transferable createTextTransferable(JTable table) {
		StringBuilder builder = new StringBuilder();
		for (int rowidx : table.getSelectedRows()) {
			for (int colidx = 0; colidx < table.getColumnCount(); colidx++) {
				// The loop runs over view columns, which are converted to model indexes for
				// reading values; a column with no model index (-1) is skipped.
				int colMdlIdx = table.convertColumnIndexToModel(colidx);
				if (colMdlIdx == -1) {
					continue;
				}
				Object value = table.getModel().getValueAt(table.convertRowIndexToModel(rowidx), colMdlIdx);
				TableCellRenderer renderer = table.getCellRenderer(rowidx, colidx);
				// Rendering the cell as unselected and unfocused gives its plain display form.
				Component cellComp = renderer.getTableCellRendererComponent(table, value, false, false, rowidx, colidx);
				if (colidx > 0) {
					builder.append("\t");
				}
				// Simply save the value of the label if available, else the object value
				if (cellComp instanceof JLabel) {
					builder.append(((JLabel) cellComp).getText());
				} else {
					builder.append(String.valueOf(value));
				}
			}
			// Every row, the last one included, ends with a newline; an empty selection yields an
			// empty string.
			builder.append("\n");
		}
		return new StringSelection(builder.toString());
	}
}
