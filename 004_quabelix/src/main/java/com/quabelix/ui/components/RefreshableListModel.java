/*
 * List model that supports bulk reloads, an optional filter and a recorded selection that
 * renderers can query. While suppressEvents is set, all three fire methods are swallowed, so a
 * reload sends one summary event instead of one per element. While a filter is active,
 * unfilteredElements keeps every element, so changing the filter can rebuild the visible list.
 */
package com.quabelix.ui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;

public class RefreshableListModel<E> extends DefaultListModel<E> implements Iterable<E> {

    private boolean suppressEvents;
    /**
     * Null means no selection was ever set, and isSelected then treats every row as selected.
     */
    private int[] selectedRows;
    /**
     * All elements, including those filtered out; null while no filter is set.
     */
    private List<E> unfilteredElements;
    private Predicate<E> filterPredicate;

    /**
     * Replaces the contents without per-element events, then reports one change that covers both
     * the old and new sizes: going from 5 rows to 3 reports 0..4. The unfiltered copy is recreated
     * only when a filter is set.
     */
    public void loadElements(List<E> elements) {
        suppressEvents = true;
        int oldSize = size();
        clear();
        unfilteredElements = filterPredicate == null ? null : new ArrayList<>();
        for (E element : elements) {
            addElement(element);
        }
        suppressEvents = false;
        fireContentsChanged(this, 0, Math.max(oldSize - 1, size() - 1));
    }

    /**
     * Stores the array as given and repaints the rows so renderers can query isSelected again.
     */
    public void setSelectedRows(int... selectedRows) {
        this.selectedRows = selectedRows;
        fireContentsChanged(this, 0, size());
    }

    public int getFirstSelectedRow() {
        if (selectedRows == null || selectedRows.length == 0) {
            return -1;
        }
        return selectedRows[0];
    }

    public boolean isSelected(int i) {
        if (selectedRows == null) {
            return true;
        }
        for (int selectedRow : selectedRows) {
            if (i == selectedRow) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void add(int index, E element) {
        // Elements rejected by the filter are kept only in the unfiltered copy.
        if (filterPredicate == null || filterPredicate.test(element)) {
            super.add(index, element);
        }
        if (unfilteredElements != null) {
            unfilteredElements.add(index, element);
        }
    }

    @Override
    public void addElement(E element) {
        if (filterPredicate == null || filterPredicate.test(element)) {
            super.addElement(element);
        }
        if (unfilteredElements != null) {
            unfilteredElements.add(element);
        }
    }

    /**
     * Indices refer to visible rows and are removed from the last array entry to the first. With
     * ascending indices, earlier removals therefore don't shift later ones: [1,3] deletes row 3,
     * then row 1. The unfiltered copy drops the first element equal to each removed one.
     */
    public void removeElementsAt(int... indices) {
        if (indices == null || indices.length == 0) {
            return;
        }
        suppressEvents = true;
        for (int i = indices.length - 1; i >= 0; i--) {
            E e = super.remove(indices[i]);
            if (unfilteredElements != null) {
                unfilteredElements.remove(e);
            }
        }
        suppressEvents = false;
        // One event for each removed index, so that rows that were kept are not reported
        for (int i = indices.length - 1; i >= 0; i--) {
            fireIntervalRemoved(this, indices[i], indices[i]);
        }
    }

    public void fireRowChanged(int row) {
        fireContentsChanged(this, row, row);
    }

    public void fireListChanged() {
        fireContentsChanged(this, 0, getSize() - 1);
    }

    @Override
    protected void fireContentsChanged(Object source, int index0, int index1) {
        if (!suppressEvents) {
            super.fireContentsChanged(source, index0, index1);
        }
    }

    @Override
    protected void fireIntervalAdded(Object source, int index0, int index1) {
        if (!suppressEvents) {
            super.fireIntervalAdded(source, index0, index1);
        }
    }

    @Override
    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        if (!suppressEvents) {
            super.fireIntervalRemoved(source, index0, index1);
        }
    }

    /**
     * The first filter treats the currently visible rows as the full set; later calls rebuild from
     * the saved unfiltered list. A null filter shows all elements again, and loadElements then
     * drops the unfiltered copy.
     */
    public void filter(Predicate<E> filter) {
        filterPredicate = filter;
        loadElements(unfilteredElements == null ? toList() : unfilteredElements);
    }

    @Override
    public Iterator<E> iterator() {
        // Iterates only the visible rows.
        return elements().asIterator();
    }

    public Stream<E> stream() {
        return Collections.list(elements()).stream();
    }

    public List<E> toList() {
        return Collections.list(elements());
    }
}
