package com.quabelix.ui.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Header clicks cycle through the sort orders, back to unsorted only when allowed.
 */
class AdvancedRowSorterTest {

    @Test
    void clicksCycleAscendingDescendingAndUnsortedWhenAllowed() {
        AdvancedRowSorter<DefaultTableModel> sorter = new AdvancedRowSorter<>(new DefaultTableModel(3, 2), true);
        sorter.toggleSortOrder(1);
        assertEquals(List.of(new SortKey(1, SortOrder.ASCENDING)), sorter.getSortKeys());
        sorter.toggleSortOrder(1);
        assertEquals(List.of(new SortKey(1, SortOrder.DESCENDING)), sorter.getSortKeys());
        sorter.toggleSortOrder(1);
        assertEquals(List.of(), sorter.getSortKeys());

        AdvancedRowSorter<DefaultTableModel> alwaysSorted = new AdvancedRowSorter<>(new DefaultTableModel(3, 2), false);
        alwaysSorted.toggleSortOrder(0);
        alwaysSorted.toggleSortOrder(0);
        alwaysSorted.toggleSortOrder(0);
        assertEquals(List.of(new SortKey(0, SortOrder.ASCENDING)), alwaysSorted.getSortKeys());
    }
}
