package com.quabelix.ui.components;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * List model, complex data model .
 *
 * @param <E>  Element of type E
 */
public class RefreshableListModel<E> extends DefaultListModel<E> implements Iterable<E> {

	/**
	 * While true, the fire* overrides drop events, so bulk operations notify listeners only once.
	 */
	private boolean suppressEvents = false;
	private int[] selectedRows = null;

	/**
	 * Load all data from a list and notify at the end
	 *
	 * @param elements
	 */
	public void loadElements(List<E> elements) {
		suppressEvents = true;
		int oldSize = size();
		clear();
		for (E messageInfo : elements) {
			addElement(messageInfo);
		}
		suppressEvents = false;
		// The range covers the larger of the old and new contents. Old size 10 and new size 3 give
		// rows 0..9.
		fireContentsChanged(this, 0, Math.max(oldSize - 1, elements.size() - 1));
	}

	/**
	 * Set the selection status with selected rows index.
	 * @param rows selected row indexes
	 */
	public void setSelectedRow(int[] rows) {
		selectedRows = rows;
		fireContentsChanged(this, 0, size());
	}

	public boolean isSelected(int row) {
		// A null selection means that every row counts as selected.
		if (selectedRows == null) return true;
		for (int i = 0; i < selectedRows.length; i++) {
			if (row == selectedRows[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove elements in reverse order without firing an event.
	 * The event is fired once at the end to avoid a one by one row removal.
	 * @param rowIndexes indexes to remove
	 */
	public void removeElementsAt(int[] rowIndexes) {
		if (rowIndexes == null || rowIndexes.length == 0) return;
		suppressEvents = true;
		// Removing from the end keeps the remaining indexes valid, which requires rowIndexes to be
		// in ascending order. Removing [1, 3] front to back would delete rows 1 and 4.
		for (int i = rowIndexes.length - 1; i >= 0; i--) {
			super.remove(rowIndexes[i]);
		}
		suppressEvents = false;
		// One event for each removed index, from the end, so that rows that were kept are not
		// reported.
		for (int i = rowIndexes.length - 1; i >= 0; i--) {
			fireIntervalRemoved(this, rowIndexes[i], rowIndexes[i]);
		}
	}

	/**
	 * Call the event to refresh one row.
	 * @param row row index to refresh
	 */
	public void fireRowChanged(int row) {
		fireContentsChanged(this, row, row);
	}

	@Override
	protected void fireContentsChanged(Object source, int index0, int index1) {
		if (!suppressEvents) super.fireContentsChanged(source, index0, index1);
	}

	@Override
	protected void fireIntervalAdded(Object source, int index0, int index1) {
		if (!suppressEvents) super.fireIntervalAdded(source, index0, index1);
	}

	@Override
	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		if (!suppressEvents) super.fireIntervalRemoved(source, index0, index1);
	}

	@Override
	public Iterator<E> iterator() {
		return this.elements().asIterator();
	}

}
