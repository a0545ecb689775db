package com.quabelix.ui.components.table;

import com.quabelix.ui.EventUtils;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Utility APIs for all kinds of {@link JTable} UI components
 */
public final class TableUtils {

    private TableUtils() {
    }

    /**
     * Get the preferred column width
     *
     * @param table the table
     * @param column the column number
     * @return the preferred width
     */
    public static int getColumnPreferredWidth(JTable table, int column) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        // Starting from the minimum width keeps the result within the column's minimum and
        // maximum, given that minimum ≤ maximum.
        int preferredWidth = tableColumn.getMinWidth();
        int maxWidth = tableColumn.getMaxWidth();

        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
            Component cellComponent = table.prepareRenderer(cellRenderer, row, column);
            // Intercell spacing is added so the content is not clipped by the grid gap.
            int width = cellComponent.getPreferredSize().width + table.getIntercellSpacing().width;
            preferredWidth = Math.max(preferredWidth, width);

            // We've exceeded the maximum width, no need to check other rows
            if (preferredWidth >= maxWidth) {
                // Stopping at the maximum avoids preparing a renderer for every remaining row.
                return maxWidth;
            }
        }

        return preferredWidth;
    }

    /**
     * Increase column widths to take all table width available
     *
     * @param table the table
     */
    public static void adjustColumnSizes(JTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            int width = TableUtils.getColumnPreferredWidth(table, column);
            columnModel.getColumn(column).setPreferredWidth(width);
        }
    }

    /**
     * Create selection of the content of a table to store in the clipboard. Selected rows and all columns will
     * be copied, a cell consists in its text value or object string value. Rows will have new line separator.
     * Columns will have tab separator.
     *
     * @param table the table to get data
     * @return the selected data from the table
     */
    public static Transferable createTextTransferable(JTable table) {
        StringBuilder textBuilder = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            boolean firstCell = true;
            // For every column in the selected line
            for (int modelColumn = 0; modelColumn < table.getModel().getColumnCount(); modelColumn++) {
                // Remember to the convert column to the model index and not the table one
                int viewColumn = table.convertColumnIndexToView(modelColumn);
                // Columns with no view position return -1 and are left out of the copied text.
                if (viewColumn != -1) {
                    Object value = table.getModel().getValueAt(table.convertRowIndexToModel(row), modelColumn);
                    TableCellRenderer renderer = table.getCellRenderer(row, viewColumn);
                    Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, viewColumn);
                    // A tab goes only between cells of the same row, never at the start or after a
                    // newline. Example: "a\tb\nc\td\n". An empty selection gives an empty string.
                    if (!firstCell) {
                        textBuilder.append("\t"); // Tab
                    }
                    firstCell = false;
                    // The label text is used so the copied text matches the displayed formatting.
                    if (component instanceof JLabel label) {
                        textBuilder.append(label.getText());
                    } else {
                        textBuilder.append(String.valueOf(value));
                    }
                }
            }
            textBuilder.append("\n"); // New line
        }
        return new StringSelection(textBuilder.toString());
    }

    /**
     * Listen to key pressed in the table to allow for delete, add, move or edit an element
     *
     * @param <T> the type of rows
     * @param table the table to listen to
     * @param editor the editor to add or edit an element. The editor receives true as first param for an add.
     * It also receives in second param the selected element
     */
    public static <T> void enableEditing(AdvancedTable<T> table, BiFunction<Boolean, T, T> editor) {
        // Remove selected elements
        EventUtils.addShortcut(table, KeyEvent.VK_DELETE, 0, "delete", (e) -> {
            table.getTableModel().removeElements(table.getSelectedElements());
        });

        // Add element
        EventUtils.addShortcut(table, KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK, "add", (e) -> {
            addOrEditElement(true, table, editor);
        });

        // Move selected rows up
        EventUtils.addShortcut(table, KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK, "moveUp", (e) -> {
            moveSelectedRows(table, -1);
        });

        // Move selected rows down
        EventUtils.addShortcut(table, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK, "moveDown", (e) -> {
            moveSelectedRows(table, 1);
        });

        // Edit element
        EventUtils.addShortcut(table, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK, "edit", (e) -> {
            addOrEditElement(false, table, editor);
        });
    }

    private static <T> void addOrEditElement(boolean add, AdvancedTable<T> table, BiFunction<Boolean, T, T> editor) {
        int selectedRow = table.getSelectedRow();
        // Editing needs a selected row; adding does not.
        if (!add && selectedRow == -1) {
            return;
        }

        T newElem;
        // A null result from the editor cancels the add or edit.
        if ((newElem = editor.apply(add, table.getSelectedElement())) != null) {
            if (selectedRow == -1) {
                // Example: with 5 rows and no selection, the new element is inserted at index 5,
                // the end. With row 2 selected, it goes to index 3.
                selectedRow = table.getTableModel().getRowCount() - 1;
            }
            if (add) {
                table.getTableModel().addElement(newElem, selectedRow + 1);
            } else {
                table.getTableModel().setElement(newElem, selectedRow);
            }
        }
    }

    /**
     * Move all the selected rows up or down in the table
     *
     * @param table the table containing the rows to move
     * @param shift an integer indicating the lines to move the selected ones, can be up or down
     */
    private static <T> void moveSelectedRows(AdvancedTable<T> table, int shift) {
        int[] selectedRows;
        if ((selectedRows = table.getSelectedRows()).length == 0) {
            return;
        }
        // A LinkedHashSet drops duplicate target rows when several rows are clamped to the same
        // edge.
        Set<Integer> rowsToSelect = new LinkedHashSet<>();
        int rowToDrop;
        for (int i = 0; i < selectedRows.length; i++) {
            // When moving down, start with the last row so already moved rows are not moved again
            int row = selectedRows[shift > 0 ? selectedRows.length - 1 - i : i];
            T removedRow = table.getTableModel().getElementAt(row);
            table.getTableModel().removeElement(row);
            // The clamp uses the row count after removal, less the rows already moved to that edge.
            // Example: moving the last of 5 rows down drops it at index 4, where it already was.
            rowToDrop = Math.min(Math.max(i, row + shift), table.getTableModel().getRowCount() - i);
            rowsToSelect.add(rowToDrop);
            table.getTableModel().addElement(removedRow, rowToDrop);
        }
        // The selection is rebuilt on the rows' new positions.
        table.clearSelection();
        for (Integer intervalBound : rowsToSelect) {
            table.getSelectionModel().addSelectionInterval(intervalBound, intervalBound);
        }
    }
}
