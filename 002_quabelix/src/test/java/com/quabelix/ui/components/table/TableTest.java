/*
 * Tests table helpers: plain-text copy of the selected rows in view order, renderers that run
 * decorators, column order and widths saved in the settings, an AdvancedTableModel that spans
 * appended models, and drag and drop through table callbacks. points builds a three-row N/S table
 * with an automatic row sorter, so the view order can differ from the model order. Only the
 * settings test starts the harness, and it resets the harness itself both before and after,
 * because this class has no per-test clean step.
 */
package com.quabelix.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.ui.components.ComponentFactory;

import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.Test;

/**
 * Decorated renderers, text copy of the selection, and column drag and drop.
 */
class TableTest {

    static JTable points() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { 1, "b" }, { 2, "a" }, { 3, "c" } }, new Object[] { "N", "S" });
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        return table;
    }

    @Test
    void textCopyFollowsTheViewOrderOfRowsAndColumns() throws Exception {
        JTable table = points();
        // Trace: sorting column S ascending gives a(2), b(1), c(3); moving S first and selecting
        // view rows 0 and 1 yields "a\t2\nb\t1\n", with a tab between cells and a newline after
        // each row.
        table.getRowSorter().toggleSortOrder(1);
        table.moveColumn(1, 0);
        table.setRowSelectionInterval(0, 1);
        Transferable text = TableUtils.createTextTransferable(table);
        assertEquals("a\t2\nb\t1\n", text.getTransferData(DataFlavor.stringFlavor));
        JTable blank = new JTable(new DefaultTableModel(new Object[][] { { "", "x" } }, new Object[] { "A", "B" }));
        blank.selectAll();
        // An empty cell still contributes its tab separator, so the row reads "\tx\n".
        assertEquals("\tx\n", TableUtils.createTextTransferable(blank).getTransferData(DataFlavor.stringFlavor));
        TableUtils.adjustColumnSizes(table);
        assertTrue(TableUtils.getColumnPreferredWidth(table, 0) >= table.getColumnModel().getColumn(0).getMinWidth());
    }

    @Test
    void renderersApplyTheirDecoratorsInOrder() {
        JTable table = points();
        // The decorator returns null but still sets the text; the label it edits is the one the
        // renderer returns, so "<x>" is shown.
        TableCellRenderer renderer = RendererFactory.createBiColorTableCellRenderer((label, value) -> {
            label.setText("<" + value + ">");
            return null;
        });
        JLabel odd = (JLabel) renderer.getTableCellRendererComponent(table, "x", false, false, 1, 0);
        assertEquals("<x>", odd.getText());
        // Odd rows take the alternate background and even rows the look-and-feel table background.
        assertEquals(ComponentFactory.getAlternateBackground(), odd.getBackground());
        JLabel even = (JLabel) renderer.getTableCellRendererComponent(table, "y", false, false, 2, 0);
        assertEquals(UIManager.getColor("Table.background"), even.getBackground());
        TableCellDecorator bold = (label, t, value, selected, focus, row, column) -> label.setFont(label.getFont().deriveFont(Font.BOLD));
        assertTrue(((JLabel) RendererFactory.createTableCellRenderer(bold).getTableCellRendererComponent(table, "z", false, false, 0, 0))
                .getFont().isBold());
    }

    @Test
    void columnChangesAreKeptInTheSettings() throws Exception {
        com.quabelix.template.TemplateHarness.reset();
        com.quabelix.template.TemplateHarness.seed();
        com.quabelix.model.Model model = com.quabelix.template.TemplateHarness.start();
        AdvancedTableModel<String> tableModel = new AdvancedTableModel<>("a", "b") {
        };
        // Three column names give three model columns X, Y and Z.
        tableModel.setColumnNames(List.of("X", "Y", "Z"));
        AdvancedTable<String> table = new AdvancedTable<>(tableModel);
        com.quabelix.template.TemplateHarness.edt(() -> {
            javax.swing.JFrame frame = new javax.swing.JFrame();
            frame.add(new javax.swing.JScrollPane(table));
            frame.pack();
            frame.setVisible(true);
            table.getColumnModel().addColumnModelListener(new ColumnChangeListener(model, table));
            // Moving view column 2 to the front gives the view order 2, 0, 1, which the listener
            // stores as "2_0_1".
            table.moveColumn(2, 0);
        });
        assertEquals("2_0_1", model.getParam(TableFactory.SHOW_COLUMNS));
        // Removing view column 1, model column 0, leaves the view order 2, 1, stored as "2_1".
        com.quabelix.template.TemplateHarness.edt(() -> table.removeColumn(table.getColumnModel().getColumn(1)));
        assertEquals("2_1", model.getParam(TableFactory.SHOW_COLUMNS));
        // Two columns laid out by per-mil widths: the first keeps its share.
        int[] width = new int[1];
        com.quabelix.template.TemplateHarness.edt(() -> {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Widths are given in per-mil of the table width; for a table 500 wide, 300 would
            // become a preferred width of 500 * 300 / 1000 = 150.
            table.setColumnsWidth(new int[] { 300, 700 });
            width[0] = table.getWidth();
            table.sizeColumnsToFit(-2);
        });
        assertEquals(width[0] * 300 / 1000, table.getColumnModel().getColumn(0).getPreferredWidth());
        com.quabelix.template.TemplateHarness.reset();
    }

    @Test
    void modelRowsFollowInsertsAndRemovalsAcrossAppendedModels() {
        AdvancedTableModel<String> model = new AdvancedTableModel<>("a", "b") {
        };
        // Trace: a, b plus c at index 2 gives a, b, c; the appended model then adds x, y at rows 3
        // and 4.
        model.addElement("c", 2);
        AdvancedTableModel<String> appended = new AdvancedTableModel<>("x", "y") {
        };
        model.addTableModel(appended);
        assertEquals(List.of("x", "y"), List.of(model.getElementAt(3), model.getElementAt(4)));
        // "d" goes into the first model, pushing x to row 4; removing row 0 then brings y to row
        // 4.
        model.addElement("d");
        assertEquals("x", model.getElementAt(4));
        model.removeElement(0);
        assertEquals("y", model.getElementAt(4));
        model.addElements(List.of("z"), 5);
        assertEquals(List.of("b", "c", "d", "x", "y", "z"), model.getAllElements());
        appended.addTableModel(new AdvancedTableModel<>("n") {
        });
        // Row 4 (y) lies in the appended model, whose first row is 3, even after a further model
        // is appended to it.
        assertEquals(3, model.getFirstRow(4));
        AdvancedTableModel<String> empty = new AdvancedTableModel<>() {
        };
        // An index of -1 still adds the element, so the empty model ends up holding q.
        empty.addElements(List.of("q"), -1);
        assertEquals(List.of("q"), empty.getAllElements());
    }

    @Test
    void transferHandlerCopiesAndDropsThroughTheTableCallbacks() throws Exception {
        AdvancedTableModel<String> model = new AdvancedTableModel<>("a", "b") {
        };
        model.setColumnNames(List.of("Name"));
        AdvancedTable<String> table = new AdvancedTable<>(model);
        List<Object> dropped = new ArrayList<>();
        // The first callback supplies the transferable for copies and drags; the second receives
        // the table and a copy flag on each drop.
        table.enableDragAndDrop(() -> new StringSelection("dragged"), (t, copy) -> dropped.add(copy));
        AdvancedTableTransferHandler<String> handler = new AdvancedTableTransferHandler<>();
        Clipboard clip = new Clipboard("test");
        handler.exportToClipboard(table, clip, TransferHandler.COPY);
        assertEquals("dragged", clip.getData(DataFlavor.stringFlavor));
        assertTrue(handler.importData(table, new StringSelection("x")));
        assertTrue(handler.importData(new TransferHandler.TransferSupport(table, new StringSelection("pasted"))));
        // Both importData forms must reach the drop callback with the copy flag TRUE.
        assertEquals(List.of(Boolean.TRUE, Boolean.TRUE), dropped);
        assertEquals(TransferHandler.COPY_OR_MOVE, handler.getSourceActions(table));
    }
}
