package com.quabelix.ui.components.table;

import com.quabelix.io.LogManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.util.StringUtils;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Table display component with many built-in functions
 *
 */
public class AdvancedTable<T> extends JTable {

    /**
     * Shared by all tables; collation follows the default locale at class load.
     */
    private final static Collator collator = Collator.getInstance();

    /**
     * Per-mil widths by view column position; empty means no custom layout, so sizeColumnsToFit
     * falls back to the superclass.
     */
    private int[] columnsWidths = new int[0];
    /**
     * Kept so setFilter can apply the last text again with a new predicate.
     */
    private String filterText = "";
    private Comparator comparator;
    private TableCellRenderer cellRenderer = RendererFactory.createBiColorTableCellRenderer();
    private Supplier<Transferable> onDrag;
    private BiFunction<Transferable, Boolean, Boolean> onDrop;
    /**
     * Base predicate for one term of the filter text; compound texts call it once per term with
     * that term.
     */
    BiFunction<T, String, Boolean> filter;

    public AdvancedTable() {
        super();
    }

    public AdvancedTable(AdvancedTableModel<T> tableModel) {
        super(tableModel);
    }

    /**
     * Must run before filter(), which uses the row sorter this installs.
     */
    final void initRowSorter(boolean noFiltering) {
        TableRowSorter<AdvancedTableModel<T>> sorter = new AdvancedRowSorter<>(getTableModel(), noFiltering);
        comparator = StringUtils.smartComparator();
        // Only columns in the model at this point get the comparator; setTableModel repeats this
        // for a new model.
        for (int i = 0; i < getModel().getColumnCount(); i++) {
            sorter.setComparator(i, comparator);
        }
        // Single sort key, so sort() and removeColumn() only ever inspect key 0.
        sorter.setMaxSortKeys(1);
        setRowSorter(sorter);
        SortHeader headerRenderer = new SortHeader();
        getTableHeader().setDefaultRenderer(headerRenderer);
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public final void mousePressed(MouseEvent me) {
                // The popup trigger is the press on Linux and macOS, the release on Windows.
                if (me.isPopupTrigger()) {
                    headerMouseClicked(me);
                }
            }

            @Override
            public final void mouseReleased(MouseEvent me) {
                headerMouseClicked(me);
            }
        });
    }

    /**
     * Handles the click on the header, currently show the menu to hide or show
     * columns
     *
     * @param me the mouse event
     */
    protected void headerMouseClicked(final MouseEvent me) {
        // The popup lists every model column, checked when it is currently in the view.
        if (me.isPopupTrigger()) {
            JPopupMenu popupMenu = new JPopupMenu();
            List<String> columnNames = getTableModel().getColumnNames();
            for (int i = 0; i < columnNames.size(); i++) {
                JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(columnNames.get(i));
                menuItem.setSelected(convertColumnIndexToView(i) != -1);
                final int column = i;
                menuItem.addItemListener(e -> {
                    boolean columnAdded = convertColumnIndexToView(column) != -1;
                    // The last visible column is never removed, so the header cannot become empty.
                    if (columnAdded && getColumnCount() > 1) {
                        // hide the column
                        removeColumn(column);
                    } else if (!columnAdded) {
                        // show the column again
                        addColumn(column);
                    }
                });
                popupMenu.add(menuItem);
            }
            popupMenu.show(getTableHeader(), me.getX(), me.getY());
        } else if (me.getClickCount() == 2) {
            showColumnsEditor();
        }
    }

    /**
     * Remove an existing column from the view
     *
     * @param columnIndex the column model index (not the view index)
     */
    public void removeColumn(int columnIndex) {
        // The view index is taken now, before the deferred removal, and the sort is dropped if it
        // uses this model column.
        final int idx = convertColumnIndexToView(columnIndex);
        List<? extends RowSorter.SortKey> keys = getRowSorter().getSortKeys();
        if (!keys.isEmpty() && keys.get(0).getColumn() == columnIndex) {
            getRowSorter().setSortKeys(Collections.emptyList());
        }
        // Removal runs later on the event thread, so the column is still in the view when this
        // method returns.
        SwingUtilities.invokeLater(() -> {
            TableColumn column = getColumnModel().getColumn(idx);
            getColumnModel().removeColumn(column);
        });
    }

    /**
     * Show the columns editor
     */
    private void showColumnsEditor() {
        AdvancedList<String> list = new AdvancedList<>();
        DefaultListModel<String> model = new DefaultListModel<>();
        // Lists view columns in view order, so the editor starts with the current layout.
        for (int i = 0; i < getColumnCount(); i++) {
            model.addElement(getColumnName(i));
        }
        list.setModel(model);
        String[] choices = getTableModel().getColumnNames().toArray(new String[0]);
        list.enableEditing((isNew, value) -> (String) JOptionPane.showInputDialog(this, isNew ? "New column" : "Edit column",
                isNew ? "Add" : "Edit", JOptionPane.INFORMATION_MESSAGE, null, choices, value), e -> {
                    // Update table
                    
                    int[] columnIndices = new int[list.getModel().getSize()];
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        String columnName = list.getModel().getElementAt(i);
                        // Names are mapped back to model indices; a duplicate name maps to its
                        // first match.
                        columnIndices[i] = getTableModel().getColumnNames().indexOf(columnName);
                    }
                    // The view is cleared and rebuilt, so the column order follows the edited
                    // list.
                    removeAllColumns();
                    addColumns(columnIndices);
                });
        JPanel panel = list.createListPanel("Columns");
        WindowUtils.showDialog(getTableHeader(), panel, "Edit");
    }

    /**
     * Remove all columns from the view
     */
    public void removeAllColumns() {
        Enumeration<TableColumn> columns = getColumnModel().getColumns();
        List<TableColumn> list = Collections.list(columns);
        // Resolves to JTable.removeColumn(TableColumn), which removes at once, unlike
        // removeColumn(int). The copy avoids changing the column model while enumerating it.
        list.forEach(column -> removeColumn(column));
    }

    /**
     * Add a set of columns using the index in the data model. Column will be
     * appear in the chosen order, regardless of their position of the model
     *
     * @param columnsIndices an array of index for columns to add
     * @return a list of the created TableColumn
     */
    public List<TableColumn> addColumns(int[] columnsIndices) {
        List<TableColumn> list = new ArrayList<>();
        for (int i = 0; i < columnsIndices.length; i++) {
            // Indices at or above the model column count are logged and skipped; the returned list
            // holds only created columns.
            if (columnsIndices[i] < getModel().getColumnCount()) {
                TableColumn column = addColumn(columnsIndices[i]);
                list.add(column);
            } else {
                LogManager.logInfo("Column outside table at " + i + ": " + columnsIndices[i]);
            }
        }
        return list;
    }

    /**
     * Add a column using the index in the data model. Column will be appear in
     * the given order, regardless of their position of the model
     *
     * @param columnIndex the index of the column to add
     * @return the created TableColumn
     */
    public TableColumn addColumn(int columnIndex) {
        TableColumn column = new TableColumn(columnIndex);
        addColumn(column);
        // New columns take the renderer last passed to setCellRenderer.
        column.setCellRenderer(cellRenderer);
        return column;
    }

    /**
     * Define a column to sort the list, return 0 if not sorted anymore, if
     * sorting again, the direction will change from asc to desc to asc
     *
     * @param column the column index
     * @return the new column index, '0' if no sorting, '+' or '-' to indicate
     * the direction
     */
    public int sort(int column) {
        // Cycle is none, ascending, descending, none; another column restarts at ascending. The
        // result adds 1 so column 0 differs from 0 meaning unsorted: column 2 gives 3 ascending
        // and -3 descending.
        if (getRowSorter().getSortKeys().isEmpty()) {
            getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, SortOrder.ASCENDING)));
            return column + 1;
        }
        RowSorter.SortKey key = getRowSorter().getSortKeys().get(0);
        if (key.getColumn() == column) {
            // Any other order on the same column falls through to ascending.
            switch (key.getSortOrder()) {
                case ASCENDING:
                    getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, SortOrder.DESCENDING)));
                    return -column - 1;
                case DESCENDING:
                    getRowSorter().setSortKeys(Collections.emptyList());
                    return 0;
            }
        }
        getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, SortOrder.ASCENDING)));
        return column + 1;
    }

    /**
     * Returns the table model This method is just for improving the coding
     *
     * @return the table model as AdvanceTableModel
     */
    public AdvancedTableModel<T> getTableModel() {
        // Throws ClassCastException if the model is not an AdvancedTableModel.
        return (AdvancedTableModel) getModel();
    }

    /**
     * Set the table model This method is just for improving the coding
     *
     * @param tableModel the AdvanceTableModel to set
     */
    public void setTableModel(final AdvancedTableModel<T> tableModel) {
        TableRowSorter<AdvancedTableModel<T>> rowSorter = (TableRowSorter<AdvancedTableModel<T>>) getRowSorter();
        // Keys are read before the model switch so they can be restored afterwards.
        List<? extends RowSorter.SortKey> keys = rowSorter == null ? null : rowSorter.getSortKeys();
        setModel(tableModel);
        if (rowSorter != null) {
            // JTable.setModel does not hand the new model to a sorter set by initRowSorter, so it
            // is done here.
            rowSorter.setModel(tableModel);
            if (comparator != null) {
                for (int i = 0; i < getModel().getColumnCount(); i++) {
                    rowSorter.setComparator(i, comparator);
                }
            }
            if (keys != null && !keys.isEmpty()) {
                // test if model supports the sorter
                if (keys.get(0).getColumn() < tableModel.getColumnCount()) {
                    rowSorter.setSortKeys(keys);
                }
            }
        }
    }

    /**
     * Sets a custom cell renderer.
     *
     * @param cellRenderer the new table cell renderer
     */
    public void setCellRenderer(TableCellRenderer cellRenderer) {
        // Stored for columns added later; existing columns are updated below.
        this.cellRenderer = cellRenderer;
        Enumeration<TableColumn> columns = getColumnModel().getColumns();
        columns.asIterator().forEachRemaining(c -> c.setCellRenderer(cellRenderer));
    }

    /**
     * Creates a user configurable default comparator.
     *
     * @return the created comparator
     */
    public Comparator createDefaultComparator() {
        // Not installed by initRowSorter, which uses StringUtils.smartComparator(); pass it to
        // setComparator and then call setTableModel to use it.
        return (o1, o2) -> compareObjects(o1, o2);
    }

    /**
     * Compares two generic objects
     *
     * @param o1 the first object
     * @param o2 the second object
     * @return an integer indicating the result of the comparison
     */
    protected int compareObjects(Object o1, Object o2) {
        // Strings compare by locale collation, other Comparables by natural order, anything else
        // by string form ignoring case, with null as "null".
        if ((o1 instanceof String) && (o2 instanceof String)) {
            return compareStrings((String) o1, (String) o2);
        } else if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) {
            return ((Comparable) o1).compareTo(o2);
        } else {
            return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
        }
    }

    private static int compareStrings(String o1, String o2) {
        try {
            // Any failure in collation falls back to plain character comparison.
            return collator.getCollationKey(o1).compareTo(collator.getCollationKey(o2));
        } catch (Exception e) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Defines a comparator for sorting.
     *
     * @param comparator the Comparator object to define
     */
    public void setComparator(Comparator comparator) {
        // Only stored; it reaches the sorter on the next setTableModel.
        this.comparator = comparator;
    }

    /**
     * Creates a bi function that would filter the row depending on a filter
     * text and some special character: & for and, | for or and ! for "not".
     * xxx&!yyyy|zzz.
     *
     * @param textFilter the text to filter
     * @return the filter as BiFunction
     */
    private BiFunction<T, String, Boolean> createFilterPredicate(String textFilter) {
        // check for &
        List<String> andList = StringUtils.toList(textFilter, "&", false);
        // Splits on & first, then | inside each part, then a leading !, so & binds loosest:
        // "a|b&!c" means (a or b) and not c.
        if (andList.size() > 1) {
            // Each part is parsed again every time a row is tested; the filter argument passed in
            // is ignored by compound nodes.
            return (T t, String filter) -> andList.stream().allMatch(f -> createFilterPredicate(f).apply(t, f));
        }
        if (!andList.isEmpty()) {
            // When splitting yields nothing, the text is used unchanged.
            textFilter = andList.get(0);
        }
        // check for |
        List<String> orList = StringUtils.toList(textFilter, "|", false);
        if (orList.size() > 1) {
            return (T t, String filter) -> orList.stream().anyMatch(f -> createFilterPredicate(f).apply(t, f));
        }
        if (!orList.isEmpty()) {
            textFilter = orList.get(0);
        }

        // check for !
        if (textFilter.startsWith("!") && textFilter.length() > 1) {
            String subFilter = textFilter.substring(1);
            return (T t, String filter) -> !createFilterPredicate(subFilter).apply(t, subFilter);
        }
        final String complexFilter = textFilter;
        return (T t, String filter) -> {
            // Reads the current predicate when a row is tested, not when the filter is built.
            return this.filter.apply(t, complexFilter);
        };
    }

    /**
     * Defines the filter predicate.
     *
     * @param filter a predicate which returns true for objects to be retained
     */
    public void setFilter(BiFunction<T, String, Boolean> filter) {
        this.filter = filter;
        // Applies the stored filter text again with the new predicate.
        filter(filterText, false);
    }

    /**
     * Defines a filter to display only matching texts using text optionally
     * separated by a & (= and) or a | (= or). This method should only be called
     * after setting the filter predicate, which is the main filter function used
     * here
     *
     * @param text the filter text
     */
    public void filter(String text, boolean andOrNot) {
        filterText = text;
        // Without a predicate the row filter is removed and all rows show. The compound predicate
        // is built once per call.
        RowFilter<AdvancedTableModel<T>, Integer> rowFilter = filter == null ? null : new RowFilter<AdvancedTableModel<T>, Integer>() {

            // create the filter as a predicate
            BiFunction<T, String, Boolean> complexFilter = createFilterPredicate(text);

            // return rows that matches the filter
            @Override
            public boolean include(RowFilter.Entry<? extends AdvancedTableModel<T>, ? extends Integer> entry) {
                // The entry identifier is the model row index, so the element comes from the
                // model, not the view.
                return complexFilter.apply(getTableModel().getElementAt(entry.getIdentifier()), text);
            }

        };
        // Needs the row sorter installed by initRowSorter.
        getTableRowSorter().setRowFilter(rowFilter);
    }

    /**
     * Return the object behind a given row, this method has to take in account
     * the sorted and filter rows to update the correct row
     *
     * @param row the row in the view
     * @return the object
     */
    public T getElementAt(int row) {
        TableRowSorter rowSorter = getTableRowSorter();
        // View rows map to model rows through the sorter, so sorting and filtering are honoured.
        int index = rowSorter == null ? row : rowSorter.convertRowIndexToModel(row);
        return getTableModel().getElementAt(index);
    }

    /**
     * @return a list of the selected elements of the table
     */
    public List<T> getSelectedElements() {
        List<T> selectedElements = new ArrayList<>();
        int[] selectedRows = getSelectedRows();
        for (int row : selectedRows) {
            selectedElements.add(getElementAt(row));
        }
        return selectedElements;
    }

    /**
     * @return the unique selected elements of the table
     */
    public T getSelectedElement() {
        int selectedRow = getSelectedRow();
        // -1 means nothing is selected.
        if (selectedRow == -1) {
            return null;
        }
        return getElementAt(selectedRow);
    }

    /**
     * @return a list of visible elements of the table
     */
    public List<T> getVisibleElements() {
        // Without a sorter every model element is returned, including those of appended models;
        // otherwise the visible rows in view order.
        if (getRowSorter() == null) {
            return getTableModel().getAllElements();
        }
        List<T> visibleElements = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++) {
            visibleElements.add(getElementAt(i));
        }
        return visibleElements;
    }

    /**
     * Defines the width of each column.
     *
     * @param perMilWidth The per mil of the width for each column: '800'
     * means 80%. The size of the last column is adjusted to fill the space.
     */
    public void setColumnsWidth(int[] perMilWidth) {
        // More widths than model columns clears the layout; fewer is accepted.
        if (getModel() != null && perMilWidth.length > getModel().getColumnCount()) {
            LogManager.logInfo("Invalid number of columns " + perMilWidth.length);
            this.columnsWidths = new int[0];
            return;
        }
        this.columnsWidths = perMilWidth;
    }

    /**
     * Returns the row sorter of this table.
     *
     * @return the row sorter with retained type
     */
    public TableRowSorter<AdvancedTableModel<T>> getTableRowSorter() {
        return (TableRowSorter<AdvancedTableModel<T>>) getRowSorter();
    }

    /**
     * Sizes the columns to fit the available visible space.
     */
    @Override
    public void sizeColumnsToFit(int resizingColumn) {
        // column widths
        if (resizingColumn == -2 && columnsWidths.length > 0) {
            int width = getWidth();
            int remainingWidth = 0;
            try {
                for (int i = 0; i < columnsWidths.length - 1; i++) {
                    TableColumn column = getColumnModel().getColumn(i);
                    // With width 1000 and widths {300, 200, 500}: columns of 300 and 200, and the
                    // last gets the viewport width minus 500 minus 4; its own per-mil value is not
                    // used. Division truncates: 333 × 300 / 1000 = 99.
                    int columnWidth = width * columnsWidths[i] / 1000;
                    column.setWidth(columnWidth);
                    column.setPreferredWidth(columnWidth);
                    remainingWidth = remainingWidth + columnWidth;
                }
                // adapt last column to the last size of window
                JViewport viewport = (JViewport) getParent();
                TableColumn column = getColumnModel().getColumn(columnsWidths.length - 1);
                // how much space do we have left?
                int lastColumnWidth = viewport.getExtentSize().width - remainingWidth - 4;
                // this will accept negative values
                column.setWidth(lastColumnWidth);
                column.setPreferredWidth(lastColumnWidth);
            } catch (Exception e) {
            }
        } else {
            if (resizingColumn == -2) {
                resizingColumn = -1;
            }
            super.sizeColumnsToFit(resizingColumn);
        }
    }

    /**
     * Enables default drag and drop feature
     */
    public void enableDragAndDrop() {
        // A JVM-local flavor carries the selected elements as live objects; the default drop
        // appends them and ignores copy versus move.
        DataFlavor flavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Table Selection");
        enableDragAndDrop(() -> TransferableUtils.createTransferable(getSelectedElements(), flavor), (Transferable t, Boolean move) -> importTransferable(t));
    }

    private boolean importTransferable(Transferable t) {
        try {
            // Only the first flavor is read; any failure is logged and reported as no import.
            List<T> elements = (List<T>) t.getTransferData(t.getTransferDataFlavors()[0]);
            AdvancedTableModel<T> tableModel = (AdvancedTableModel<T>) getModel();
            // Appends to this model's own elements, after which come any rows of appended models.
            tableModel.addElements(elements);
            return true;
        } catch (Exception e) {
            LogManager.logInfo("importData: unsupported data flavor: " + t);
            return false;
        }
    }

    /**
     * Enables the drag and drop for component.
     *
     * @param onDrag the action called when a drag is initialized
     * @param onDrop the action called when a drop is ending
     */
    public void enableDragAndDrop(Supplier<Transferable> onDrag, BiFunction<Transferable, Boolean, Boolean> onDrop) {
        this.onDrag = onDrag;
        this.onDrop = onDrop;
        // The handler reads the callbacks from the table at transfer time, so a later call
        // replaces them.
        setTransferHandler(new AdvancedTableTransferHandler());
        setDragEnabled(true);
    }

    public Supplier<Transferable> getOnDrag() {
        return onDrag;
    }

    public BiFunction<Transferable, Boolean, Boolean> getOnDrop() {
        return onDrop;
    }

    final class AdvancedTableTransferHandler extends TransferHandler {

        @Override
        public final boolean canImport(TransferHandler.TransferSupport info) {
            // Every drop is accepted; the outcome is decided by onDrop.
            return true;
        }

        @Override
        public final boolean importData(TransferHandler.TransferSupport info) {
            if (!canImport(info)) {
                return false;
            }

            final AdvancedTable table = (AdvancedTable) info.getComponent();
            final BiFunction<Transferable, Boolean, Boolean> onDrop = table.getOnDrop();

            // The flag is true only for a copy, false for a move.
            return onDrop.apply(info.getTransferable(), info.getDropAction() == COPY);
        }

        @Override
        public final int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        public final void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            final AdvancedTable<?> table = (AdvancedTable<?>) comp;
            // Clipboard copy uses the same onDrag payload as a drag, so enableDragAndDrop must
            // have been called.
            clip.setContents(table.getOnDrag().get(), null);
        }

        @Override
        protected final Transferable createTransferable(JComponent c) {
            final AdvancedTable<?> table = (AdvancedTable<?>) c;
            return table.getOnDrag().get();
        }

        @Override
        protected final void exportDone(JComponent c, Transferable data, int action) {
        }
    }
}
