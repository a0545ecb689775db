package com.quabelix.ui.components.table;

import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Utility APIs for the Table UI component
 */
public final class TableFactory {

    /**
     * Boolean parameter, true when absent; it is passed to enableSortAndFilter when a table is
     * created.
     */
    public static final String ALLOW_COLUMNS_UNSORTED = "AllowColumnsUnsorted";

    /**
     * Boolean parameter, true when absent; it is passed to setAllowEditColumns when a table is
     * created.
     */
    public static final String ALLOW_EDIT_COLUMNS = "AllowEditColumns";

    /**
     * Key containing the list of columns when the table is displayed.
     */
    public static final String SHOW_COLUMNS = "ShowColumns";

    /**
     * Key containing the last column index sorted. Used to restore the sort at restart.
     */
    public static final String SORTED_COLUMN = "SortedColumn";

    /**
     * Key containing the list of columns width when the table is displayed.
     * If the size of a column is finished by a <code>!</code>, it means the size is fixed, otherwise it
     * is per thousand.
     */
    public static final String COLUMNS_WIDTH = "ColumnsWidth";

    private TableFactory() {
    }

    /**
     * Create an advanced table model where you don't need to extend any classes and
     * can use the values mapper with a lambda
     * 
     * @param <T> type of rows
     * @param valuesMapper a function to get the value for a cell
     * @return a new instance of a table model
     */
    public static <T> AdvancedTableModel<T> createAdvancedTableModel(BiFunction<T, Integer, Object> valuesMapper) {
        // Every cell lookup calls the lambda with the row element and the column index, so the
        // lambda must handle each column of the model.
        return new AdvancedTableModel<>() {
            @Override
            protected final Object getValue(T elem, int column) {
                return valuesMapper.apply(elem, column);
            }
        };
    }

    /**
     * Create an advanced table for the given model
     * 
     * @param <T> type of rows
     * @param tableModel the table model to use
     * @param model the application model
     * @return the new instance of a table
     */
    public static <T> AdvancedTable<T> createAdvancedTable(AdvancedTableModel<T> tableModel, Model model) {
        return createAdvancedTable(tableModel, model, null);
    }

    /**
     * Create an advanced table for the given model
     * 
     * @param <T> type of rows
     * @param tableModel the table model to use
     * @param model the application model
     * @param tableName table name used to store the arrangement of the columns
     * @return the new instance of a table
     */
    public static <T> AdvancedTable<T> createAdvancedTable(AdvancedTableModel<T> tableModel, Model model, String tableName) {
        AdvancedTable<T> table = new AdvancedTable<>(tableModel);
        if (tableName != null) {
            table.setName(tableName);
        }

        // Columns are not rebuilt from the model on structure changes, so the arrangement restored
        // below stays in place.
        table.setAutoCreateColumnsFromModel(false);
        table.selectRowOnInsert();
        table.enableSortAndFilter(model.getBoolParam(ALLOW_COLUMNS_UNSORTED, true));
        table.setAllowEditColumns(model.getBoolParam(ALLOW_EDIT_COLUMNS, true));
        // Restores run before the listeners below are registered. Otherwise removing and adding
        // columns would call recordColumns and overwrite the stored settings midway through the
        // restore.
        restoreSortedColumn(model, table);
        arrangeColumns(model, table);

        // The stored value is 0 when unsorted. restoreSortedColumn reads any other value as a
        // one-based column, negative for descending.
        table.getRowSorter().addRowSorterListener(evt -> {
            // Memorize the sort
            List sortKeys = evt.getSource().getSortKeys();
            if (sortKeys.isEmpty()) {
                setTableSetting(model, table, TableFactory.SORTED_COLUMN, "0");
            } else {
                // The header's default renderer must be a SortHeader here, or this cast throws.
                int sortedColumn = ((SortHeader) table.getTableHeader().getDefaultRenderer()).getSortedColumn();
                setTableSetting(model, table, TableFactory.SORTED_COLUMN, sortedColumn);
            }
        });

        // Adjust columns or display them as stored on columns movements
        table.getColumnModel().addColumnModelListener(new ColumnChangeListener(model, table));

        // Adjust columns on window resize or show, redisplay the last settings
        EventUtils.onResizeWidthFinished(table, evt -> {
            table.sizeColumnsToFit(-2);
        }, 250);

        // Restore columns when model change
        table.addPropertyChangeListener("model", event -> {
            // Only widths and sort are restored on a model change; the column set stays as
            // arranged, since columns are not recreated from the model.
            restoreColumnWidths(model, table);
            restoreSortedColumn(model, table);
        });

        // When the mouse is released, the table columns may have been moved
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseReleased(MouseEvent me) {
                // Width changes by dragging reach ColumnChangeListener only as margin changes,
                // which it ignores, so they are saved here on release.
                TableFactory.recordColumns(model, table);
            }
        });

        int zoomFonts;
        // The row height grows by 2 pixels per zoom step, e.g. 16 + 3 * 2 = 22; negative steps
        // shrink it.
        if ((zoomFonts = model.getIntParam("ZoomFonts", 0)) != 0) {
            table.setRowHeight(table.getRowHeight() + (zoomFonts * 2));
        }

        return table;
    }

    /**
     * Restore the column sorted by the user
     * 
     * @param model the application model
     * @param table the table
     */
    private static void restoreSortedColumn(Model model, AdvancedTable table) {
        String sortedColumnString;
        if ((sortedColumnString = getTableSetting(model, table, SORTED_COLUMN)) == null) {
            return;
        }

        int sortedColumn = StringUtils.toNumber(sortedColumnString);
        // Example with 4 columns: 3 sorts index 2 ascending, -3 sorts index 2 descending, and 5 or
        // -5 is ignored. 0 matches no branch and leaves the sort unchanged.
        if (Math.abs(sortedColumn) - 1 >= table.getColumnCount()) {
            return;
        } else if (sortedColumn > 0) {
            RowSorter.SortKey sortKey = new RowSorter.SortKey(sortedColumn - 1, SortOrder.ASCENDING);
            table.getRowSorter().setSortKeys(Collections.singletonList(sortKey));
        } else if (sortedColumn < 0) {
            RowSorter.SortKey sortKey = new RowSorter.SortKey(Math.abs(sortedColumn) - 1, SortOrder.DESCENDING);
            table.getRowSorter().setSortKeys(Collections.singletonList(sortKey));
        }
    }

    /**
     * Arrange columns. This method can be used on column movement.
     * 
     * @param model the application model
     * @param table the table
     */
    public static void arrangeColumns(Model model, AdvancedTable table) {
        String showColumnsString;
        if ((showColumnsString = getTableSetting(model, table, SHOW_COLUMNS)) == null) {
            return;
        }

        // Model column indices in view order, e.g. "2_0_1". An empty list keeps the current
        // columns but still restores widths.
        int[] modelColumns = StringUtils.toArray(showColumnsString, "_");
        if (modelColumns.length > 0) {
            table.removeAllColumns();
            table.addColumns(modelColumns);
        }

        restoreColumnWidths(model, table);
    }

    /**
     * Adjust column widths depending on model settings
     * 
     * @param model the application model
     * @param table the table
     */
    private static void restoreColumnWidths(Model model, AdvancedTable table) {
        String columnWidthString;
        if ((columnWidthString = getTableSetting(model, table, COLUMNS_WIDTH)) == null) {
            return;
        }

        // Example: "250_80!_750" means 250 per thousand, 80 fixed pixels, then 750 per thousand.
        String[] columnsWidth = StringUtils.toStringArray(columnWidthString, "_");
        table.setColumnsWidth(columnsWidth);
    }
    
    /**
     * Record columns settings for the next time the user views this table.
     *
     * @param model the application model
     * @param table the table
     */
    public static void recordColumns(Model model, AdvancedTable table) {
        // Nothing is recorded until the table has been validated by layout.
        if (!table.isValid()) {
            return;
        }

        // The current width strings decide which view positions keep a fixed width.
        String[] columnsWidth = table.getColumnsWidth();
        StringBuilder modelColumnsBuilder = new StringBuilder();
        StringBuilder columnWidthBuilder = new StringBuilder();

        // Set the columns to store before restoring the width from the stored setting as the perentage may then be
        // different from the actual table
        // Pixels widths are used to adjust the stored widths so the percentage take the full width of the table
        int totalPixels = table.getColumnModel().getTotalColumnWidth();
        // Fixed-width pixels are removed so per-thousand values share only the remaining width.
        // Example: 600 total with "100!" leaves 500, so a 250 pixel column becomes 500. A fixed
        // entry whose prefix is not an integer makes parseInt throw.
        totalPixels -= Stream.of(columnsWidth).filter(s -> s.endsWith("!")).map(s -> s.substring(0, s.length() - 1)).mapToInt(Integer::parseInt).sum();

        // The floor of 10 keeps the division below non-zero when fixed columns fill the whole
        // table.
        totalPixels = Math.max(10, totalPixels);
        for (int c = 0; c < table.getColumnCount(); c++) {
            int modelColumnIndex = table.convertColumnIndexToModel(c);
            if (!modelColumnsBuilder.isEmpty()) {
                modelColumnsBuilder.append("_");
            }
            if (!columnWidthBuilder.isEmpty()) {
                columnWidthBuilder.append("_");
            }

            modelColumnsBuilder.append(modelColumnIndex);
            int columnWidth = table.getColumnModel().getColumn(c).getWidth();
            // A column stays fixed only if the entry at the same view position ends with "!".
            if (columnsWidth.length > c && columnsWidth[c].endsWith("!")) {
                columnWidthBuilder.append(columnWidth).append("!"); // Fixed width
            } else {
                // Capped at 1000, since a column can be wider than the width left over after fixed
                // columns.
                columnWidthBuilder.append(Math.min(1000, (columnWidth * 1000) / totalPixels));
            }
        }

        // Ensure to have the table.getColumnCount() cols information to not have problem with removed column index
        setTableSetting(model, table, SHOW_COLUMNS, modelColumnsBuilder.toString());
        // Both settings always get one entry per view column, in the same order.
        setTableSetting(model, table, COLUMNS_WIDTH, columnWidthBuilder.toString());

        // Resize the columns with the provided settings or default, the side width at one pixel leads to
        // a resize after resize and so on
        table.setColumnsWidth(columnWidthBuilder.toString().split("_"));
    }

    /**
     * Get table setting in the application model. Will look for <code>TABLE_NAME.KEY</code> then <code>KEY</code>.
     * Can also look for it the localized properties of the application.
     *
     * @param model the application model
     * @param table the table on which this setting applies
     * @param key the key of the setting
     * @return the setting or <code>null</code>
     */
    private static String getTableSetting(Model model, AdvancedTable table, String key) {
        // Lookup order: table-scoped parameter, shared parameter, table-scoped resource, shared
        // resource. A blank value counts as missing at each step.
        String setting = "";
        if (table.getName() != null) {
            setting = model.getParam(table.getName() + '.' + key);
        }
        if (StringUtils.isBlank(setting)) {
            setting = model.getParam(key);
        }
        if (StringUtils.isBlank(setting)) {
            setting = model.getRscString(table.getName() + '.' + key);
        }
        if (StringUtils.isBlank(setting)) {
            setting = model.getRscString(key);
        }
        if (StringUtils.isBlank(setting)) {
            return null;
        } else {
            return setting;
        }
    }

    /**
     * Store a table setting in the application model. Link the setting with the table name if defined.
     *
     * @param model the application model
     * @param table the table on which this setting applies
     * @param key the key or name of the setting
     * @param value the value of the setting
     */
    private static void setTableSetting(Model model, AdvancedTable table, String key, Object value) {
        // A named table writes only its scoped key, so the shared key is left for tables without a
        // name.
        if (table.getName() != null) {
            model.setParam(table.getName() + '.' + key, String.valueOf(value));
        } else {
            model.setParam(key, String.valueOf(value));
        }
    }

}
