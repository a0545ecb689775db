package com.quabelix.ui.components.table;

import java.util.Collections;
import java.util.List;

import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Row sorter whose header clicks go ascending, descending and, when the AllowColumnsUnsorted
 * setting that TableFactory passes is on, back to unsorted.
 */
public class AdvancedRowSorter<M extends TableModel> extends TableRowSorter<M> {

    private final boolean allowUnsorted;

    public AdvancedRowSorter(M model, boolean allowUnsorted) {
        super(model);
        this.allowUnsorted = allowUnsorted;
    }

    @Override
    public void toggleSortOrder(int column) {
        List<? extends SortKey> keys = getSortKeys();
        if (allowUnsorted && isSortable(column) && !keys.isEmpty() && keys.get(0).getColumn() == column
                && keys.get(0).getSortOrder() == SortOrder.DESCENDING) {
            setSortKeys(Collections.emptyList());
        } else {
            super.toggleSortOrder(column);
        }
    }
}
