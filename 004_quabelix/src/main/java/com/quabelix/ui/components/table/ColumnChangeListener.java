package com.quabelix.ui.components.table;

import com.quabelix.model.Model;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Listener to manage re-arrange of columns.
 */
final class ColumnChangeListener implements TableColumnModelListener {

    /**
     * Every add, remove or move saves the full column arrangement at once through
     * TableFactory.saveColumns.
     */
    private Model model;
    private AdvancedTable table;

    /**
     * Create an adjuster of columns
     *
     * @param model the application model
     * @param table of which the columns are fitted
     */
    ColumnChangeListener(Model model, AdvancedTable table) {
        this.model = model;
        this.table = table;
    }

    @Override
    public final void columnAdded(TableColumnModelEvent tcme) {
        TableFactory.saveColumns(model, table);
    }

    @Override
    public final void columnRemoved(TableColumnModelEvent tcme) {
        TableFactory.saveColumns(model, table);
    }

    @Override
    public final void columnMoved(TableColumnModelEvent tcme) {
        TableFactory.saveColumns(model, table);
    }

    /**
     * Widths dragged by the user are saved on header mouse release in TableFactory, not here.
     */
    @Override
    public final void columnMarginChanged(ChangeEvent ce) {
        // No action
    }

    @Override
    public final void columnSelectionChanged(ListSelectionEvent lse) {
        // No action
    }
}
