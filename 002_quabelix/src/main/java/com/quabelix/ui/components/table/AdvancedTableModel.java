package com.quabelix.ui.components.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Defines a generic table model backed by a list of beans
 *
 */
public abstract class AdvancedTableModel<T> extends AbstractTableModel implements Cloneable {

    /**
     * Must be set before use; getColumnCount and getColumnName throw NullPointerException while it
     * is null.
     */
    private List<String> columnNames;
    /**
     * Rows are these elements first, then each appended model's elements in the order added. Own
     * 3, models of 2 and 4: rows 0-2, 3-4, 5-8, count 9.
     */
    private List<T> elements;
    /**
     * Only each appended model's own element list counts toward the rows, not models appended to
     * it.
     */
    private List<AdvancedTableModel<T>> tableModels = new ArrayList<>();
    /**
     * Row to element for rows beyond own elements; cleared by setElements and by changes routed to
     * appended models.
     */
    private HashMap<Integer, T> elementCache = new HashMap<>();

    /**
     * Default constructor.
     */
    public AdvancedTableModel() {
        this(new ArrayList());
    }

    /**
     * Creates an TableModel object using a list of elements.
     *
     * @param elements the elements backing the table model
     */
    public AdvancedTableModel(List<T> elements) {
        // The list is kept as given, not copied, so outside changes show without events.
        this.elements = elements;
    }

    /**
     * Creates an TableModel object using an array of elements.
     *
     * @param elements the elements backing the table model
     */
    public AdvancedTableModel(T... elements) {
        // Copied into an ArrayList because Arrays.asList is fixed size and adding would fail.
        this.elements = new ArrayList<>(Arrays.asList(elements));
    }

    /**
     * Add a table model to the current table model
     * @param tableModel the table model
     */
    public void addTableModel(AdvancedTableModel<T> tableModel) {
        // Fires no event and leaves the cache as is.
        tableModels.add(tableModel);
    }

    /**
     * Return the element behind a given row
     *
     * @param row the row index
     * @return the element at the row
     */
    public T getElementAt(int row) {
        if (row < elements.size()) {
            return elements.get(row);
        }
        Object element = elementCache.get(row);
        if (element != null) {
            return (T) element;
        }
        // we need to check the table models in order to find the element
        int firstRow = getFirstRow(row);
        AdvancedTableModel<T> tm = getTableModel(row);
        element = tm.getElementAt(row - firstRow);
        elementCache.put(row, (T) element);
        return (T) element;
    }

    /**
     * Retrieves the number of columns in the model.
     *
     * @return the number of columns in the model
     */
    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    /**
     * Returns the name of the column at the specified index.
     *
     * @param column the index of the column
     *
     * @return the name of the column
     */
    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    /**
     * Returns the column names.
     *
     * @return the list of the column names
     */
    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Defines the names of the columns of the table.
     *
     * @param columnNames the collection of column names
     */
    public void setColumnNames(List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * Returns the number of rows in the model.
     *
     * @return the number of rows in the model
     */
    @Override
    public int getRowCount() {
        int count = elements.size();
        for (var tm : tableModels) {
            count += tm.getElements().size();
        }
        return count;
    }

    /**
     * Returns the value for the cell at columnIndex and rowIndex.
     *
     * @param rowIndex the row whose value is to be queried
     * @param columnIndex the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return getValue(getElementAt(rowIndex), columnIndex);
    }

    /**
     * Retrieves the value at a column for a given bean.
     *
     * @param element the bean as instance of T
     * @param column the column as integer
     * @return the value in the column as a Object
     */
    protected Object getValue(T element, int column) {
        // Defaults to the element itself for every column; subclasses return per-column values.
        return element;
    }

    /**
     * Sets the object value for the cell at column and row. aValue is the new
     * value. This method will generate a TableModelEvent and notify all
     * listeners that the value has been updated.
     *
     * @param aValue the new value of the cell
     * @param rowIndex the row of the cell to be changed
     * @param columnIndex the column of the cell to be changed
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        T element = getElementAt(rowIndex);
        // The value is stored as its string form; null becomes "null".
        setValue(String.valueOf(aValue), element, columnIndex);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Defines the value for a column of a bean.
     *
     * @param value the new value as string
     * @param element the bean as instance of T
     * @param column the column as integer
     */
    protected void setValue(String value, T element, int column) {
        // this is optional
    }

    /**
     * Returns the elements in the underlying model.
     *
     * @return the elements backing the table model
     */
    public List<T> getElements() {
        return elements;
    }

    /**
     * Defines the elements in the underlying model.
     *
     * @param elements the new elements backing the table model
     */
    public void setElements(T... elements) {
        setElements(new ArrayList<>(Arrays.asList(elements)));
    }

    /**
     * Defines the elements in the underlying model.
     *
     * @param elements the new elements backing the table model
     */
    public void setElements(List<T> elements) {
        // Replaces the list by reference and drops appended models and cached rows.
        this.elements = elements;
        this.tableModels.clear();
        this.elementCache.clear();
        this.fireTableDataChanged();
    }

    /**
     * Get all model elements
     * @return a list of all model elements
     */
    public List<T> getAllElements() {
        if (this.tableModels.isEmpty()) {
            // Without appended models this is the backing list itself; otherwise a new combined
            // list.
            return getElements();
        }
        List<T> allElements = new ArrayList<>(elements);
        for (var tm : tableModels) {
            allElements.addAll(tm.getElements());
        }
        return allElements;
    }

    /**
     * Adds an element to the table model.
     *
     * @param element the element to be added
     */
    public void addElement(T element) {
        elements.add(element);
        // The rows of appended models move down, so their cached rows are dropped.
        this.elementCache.clear();
        // The event row is the last own element, which comes before appended model rows.
        fireTableRowsInserted(elements.size() - 1, elements.size() - 1);
    }

    /**
     * Adds an element and store at a given row.
     *
     * @param element the element to be added
     * @param index the index where to store the element
     */
    public void addElement(T element, int index) {
        if (index <= elements.size()) {
            elements.add(index, element);
            this.elementCache.clear();
        } else {
            // append to table model? The model holding the row before goes on with the new row.
            int firstRow = getFirstRow(index - 1);
            AdvancedTableModel<T> tm = getTableModel(index - 1);
            tm.addElement(element, index - firstRow);
            this.elementCache.clear();
        }
        fireTableRowsInserted(index, index);
    }

    /**
     * Adds a list of elements to the table model.
     *
     * @param newElements the elements to be added
     */
    public void addElements(List<T> newElements) {
        elements.addAll(newElements);
        this.elementCache.clear();
        // Own size 5 after adding 2 reports rows 3 to 4.
        fireTableRowsInserted(elements.size() - newElements.size(), elements.size() - 1);
    }

    /**
     * Adds a list of elements and store at a given row.
     *
     * @param newElements the elements to be added
     * @param index the index where to store the elements
     */
    public void addElements(List<T> newElements, int index) {
        if (index == -1) {
            // -1 maps to the last existing index: with 5 elements the new ones go before the last
            // element, not after it. With no element they go first.
            index = Math.max(0, elements.size() - 1);
        }
        if (index <= elements.size()) {
            elements.addAll(index, newElements);
            this.elementCache.clear();
        } else {
            // append to table model? The model holding the row before goes on with the new rows.
            int firstRow = getFirstRow(index - 1);
            AdvancedTableModel<T> tm = getTableModel(index - 1);
            tm.addElements(newElements, index - firstRow);
            this.elementCache.clear();
        }
        // Reports the rows from index to index plus count minus one.
        fireTableRowsInserted(index, index + newElements.size() - 1);
    }

    /**
     * Removes an element to the table model.
     *
     * @param index the index where to delete the element
     */
    public void removeElement(int index) {
        if (index < elements.size()) {
            elements.remove(index);
            this.elementCache.clear();
        } else {
            // delete from table model?
            int firstRow = getFirstRow(index);
            AdvancedTableModel<T> tm = getTableModel(index);
            tm.removeElement(index - firstRow);
            this.elementCache.clear();
        }
        fireTableRowsDeleted(index, index);
    }

    /**
     * Removes a list of elements to the table model.
     *
     * @param oldElements the elements to be removed
     */
    public void removeElements(List<T> oldElements) {
        // Matches by equals against own elements only, one occurrence per entry; elements held
        // only in appended models are ignored.
        for (int i = oldElements.size() - 1; i >= 0; i--) {
            T element = oldElements.get(i);
            int index = this.elements.indexOf(element);
            if (index >= 0) {
                removeElement(index);
            }
        }
    }

    /**
     * Clones TableModel.
     *
     * @return a clone of this instance.
     * @exception java.lang.CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow: the clone shares the element list, appended models and cache with this
        // instance.
        return super.clone();
    }

    /**
     * Get the first row of the given row index
     *
     * @param index the index of the row
     * @return the first row from the table
     */
    public int getFirstRow(int index) {
        // Own rows and rows past the end both give 0.
        if (index < elements.size()) {
            return 0;
        }
        int firstRow = elements.size();
        for (var tm : tableModels) {
            int nextFirstRow = firstRow + tm.getElements().size();
            if (nextFirstRow > index) {
                // Own 3, models of 2 and 4, index 6: 5 is not above 6, then 9 is, giving 5.
                return firstRow;
            }
            firstRow = nextFirstRow;
        }
        return 0;
    }

    /**
     * Get the table model that contains the given row index
     *
     * @param index the index of the row
     * @return the internal table model containing the given row
     */
    public AdvancedTableModel<T> getTableModel(int index) {
        // Rows past the end resolve to this model.
        if (index < elements.size()) {
            return this;
        }
        int firstRow = elements.size();
        for (var tm : tableModels) {
            int nextFirstRow = firstRow + tm.getElements().size();
            if (nextFirstRow > index) {
                return tm;
            }
            firstRow = nextFirstRow;
        }
        return this;
    }
}
