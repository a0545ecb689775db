/*
 * Builds an AdvancedTable whose sort order, visible columns and column widths are restored from,
 * and saved back to, string parameters of a Model. createAdvancedTable restores state in a fixed
 * order (row sorter, sort key, column layout) and only then registers listeners that write changes
 * back. Sorting is stored as one signed integer, while column lists and widths are stored as
 * underscore-separated numbers. A model replacement or a header mouse release reapplies the stored
 * widths.
 */
package com.quabelix.ui.components.table;

import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

public class TableFactory {

	/**
	 * Boolean parameter, read with a default of true, that is passed to initRowSorter.
	 */
	public static final String ALLOW_COLUMNS_SORTED = "AllowColumnsUnsorted";
	public static final String SHOW_COLUMNS = "ShowColumns";
	/**
	 * Stores 0 for unsorted, column + 1 for ascending and -(column + 1) for descending.
	 */
	public static final String SORTED_COLUMN = "SortedColumn";
	/**
	 * Widths are stored as per-mille shares of the total column width, not as pixels.
	 */
	public static final String COLUMNS_WIDTH = "ColumnsWidth";

	private TableFactory() {
	}

	public static <T> AdvancedTable<T> createAdvancedTable(AdvancedTableModel<T> tableModel, Model model) {
		AdvancedTable<T> table = new AdvancedTable<>(tableModel);
		// Prevents the table from rebuilding its columns from the model, which would discard the
		// restored arrangement.
		table.setAutoCreateColumnsFromModel(false);
		table.initRowSorter(model.getBoolParam(ALLOW_COLUMNS_SORTED, true));
		// The saved state is restored before any listener is registered, so restoring does not
		// immediately write itself back to the model.
		applySortedColumn(model, table);
		arrangeColumns(model, table);

		// Save model changes
		table.getRowSorter().addRowSorterListener(event -> {
			// Save the sorted column and its direction
			List<? extends SortKey> sortKeys = event.getSource().getSortKeys();
			// Clearing the sort stores 0 and removes the header's sort icon; the cast requires the
			// header's default renderer to be a SortHeader.
			if (sortKeys.isEmpty()) {
				model.setParam(SORTED_COLUMN, "0");
				((SortHeader) table.getTableHeader().getDefaultRenderer()).setSortedColumn(0);
			} else {
				SortKey sortKey = sortKeys.get(0);
				int column = sortKey.getColumn();
				SortOrder sortOrder = sortKey.getSortOrder();
				int sortDirection = 0;
				if (sortOrder == SortOrder.ASCENDING) {
					// Example: model column 2 ascending is stored as 3 and descending as -3;
					// SortHeader recovers column 2 via Math.abs(value) - 1. Any other order stores
					// 0.
					sortDirection = column + 1;
				} else if (sortOrder == SortOrder.DESCENDING) {
					sortDirection = -1 - column;
				}
				model.setParam(SORTED_COLUMN, String.valueOf(sortDirection));
				((SortHeader) table.getTableHeader().getDefaultRenderer()).setSortedColumn(sortDirection);
			}
		});
		// Every add, remove, move or width change saves the full column list and widths again;
		// selection changes are ignored.
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			// Save model changes
			@Override
			public void columnAdded(TableColumnModelEvent e) {
				saveColumns(model, table);
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				saveColumns(model, table);
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent tcme) {
				saveColumns(model, table);
			}

			@Override
			public void columnMoved(TableColumnModelEvent tcme) {
				saveColumns(model, table);
			}
		});
		// Re-fits the columns to the table's new size on every resize.
		table.addComponentListener(new ComponentAdapter() {
			// Resize the columns if the table is resized
			@Override
			public void componentResized(ComponentEvent evt) {
				table.sizeColumnsToFit(-2);
			}
		});
		// A replaced table model gets the stored widths and sort key applied again.
		table.addPropertyChangeListener("model", evt -> {
			applyColumnsWidth(model, table);
			applySortedColumn(model, table);
		});
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent me) {
				applyColumnsWidth(model, table);
			}
		});
		return table;
	}

	private static <T> void applySortedColumn(Model model, AdvancedTable<T> table) {
		// Example: -3 sets a descending key on column 2; 0 leaves the sorter's keys untouched.
		int sorted = StringUtils.toNumber(model.getParam(SORTED_COLUMN));
		if (sorted > 0) {
			SortKey sortKey = new RowSorter.SortKey(sorted - 1, SortOrder.ASCENDING);
			table.getRowSorter().setSortKeys(Collections.singletonList(sortKey));
		} else if (sorted < 0) {
			SortKey sortKey = new SortKey(Math.abs(sorted) - 1, SortOrder.DESCENDING);
			table.getRowSorter().setSortKeys(Collections.singletonList(sortKey));
		}
	}

	public static <T> void arrangeColumns(Model model, AdvancedTable<T> table) {
		// Arrange columns from preferences
		int[] shown = StringUtils.toArray(model.getParam(TableFactory.SHOW_COLUMNS), "_");
		if (shown.length > 0) {
			table.removeAllColumns();
			table.addColumns(shown);
		}

		// Widths are applied after the columns are arranged, so the width array lines up with the
		// new column order.
		applyColumnsWidth(model, table);
	}

	private static <T> void applyColumnsWidth(Model model, AdvancedTable<T> table) {
		table.setColumnsWidth(StringUtils.toArray(model.getParam(TableFactory.COLUMNS_WIDTH), "_"));
	}

	/**
	 * Save visible columns and their widths
	 * 
	 * @param model the model
	 * @param table the table
	 */
	static <T> void saveColumns(Model model, AdvancedTable<T> table) {
		// Nothing is saved until the table has been laid out, so widths from before the first
		// layout are not stored.
		if (!table.isValid()) {
			return;
		}
		String arrayAsString = "";
		String widths = "";
		int totalColumnWidth = table.getColumnModel().getTotalColumnWidth();
		for (int c = 0; c < table.getColumnCount(); c++) {
			// Recording model indices in view order lets arrangeColumns rebuild the same order
			// later.
			int col = table.convertColumnIndexToModel(c);
			if (!arrayAsString.isEmpty()) {
				arrayAsString += "_";
			}
			if (!widths.isEmpty()) {
				widths += "_";
			}
			arrayAsString += col;
			TableColumn tableColumn = table.getColumnModel().getColumn(c);
			int width = tableColumn.getWidth();
			// Example: widths 100 and 300 out of 400 give "250_750"; integer division truncates,
			// so the shares can sum to less than 1000.
			widths += width * 1000 / totalColumnWidth;
		}

		model.setParam(TableFactory.SHOW_COLUMNS, arrayAsString);
		model.setParam(TableFactory.COLUMNS_WIDTH, widths);
	}
}
