package com.quabelix.ui.components;

import com.quabelix.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;

/**
 * A list with tooltip and keyboard shortcuts. It is possible to edit the entries with a given function.
 *
 * @param <E> the type of the entries in the list
 */
public class AdvancedList<E> extends JList<E> {
    /**
     * Components ordered by how unclear they are; the first lines cover the places where the
     * reason is least visible.
     */
    public static final String POSSIBLE_VALUES_LIST = "PossibleValuesList";
    public static final String VALUE_TYPE = "ValueType";

    public AdvancedList() {
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // Support for multiple selection
        setVisibleRowCount(11);
        setCellRenderer(ComponentFactory.createBiColorListCellRenderer());
        setModel(new RefreshableListModel<>());
    }

    public void enableEditing(BiFunction<Boolean, E, E> editor, Consumer<JList> whenChanged) {
        UIUtils.addShortCut(this, KeyEvent.VK_DELETE, 0, "delete", e -> deleteSelectedValues(whenChanged));
        UIUtils.addShortCut(this, KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK, "add", e -> addValue(editor, whenChanged));
        UIUtils.addShortCut(this, KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK, "moveUp", e -> moveSelectedValues(-1, whenChanged));
        UIUtils.addShortCut(this, KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK, "moveDown", e -> moveSelectedValues(1, whenChanged));
        UIUtils.addShortCut(this, KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK, "edit", e -> editValue(getSelectedIndex(), editor, whenChanged));
        addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    // locationToIndex returns -1 on an empty list, which editValue turns into an
                    // add. Otherwise it returns the closest row, so a click below the last entry
                    // edits that entry.
                    int index = locationToIndex(evt.getPoint());
                    editValue(index, editor, whenChanged);
                }
            }
        });
        getSelectionModel().addListSelectionListener(e -> {
            // Actions are refreshed only once the selection settles, not on every step of a mouse
            // drag.
            if (!e.getValueIsAdjusting()) {
                updateActionStates((ListSelectionModel) e.getSource());
            }
        });
        updateActionStates(getSelectionModel());
    }

    private void updateActionStates(ListSelectionModel selectionModel) {
        boolean enableActions = !selectionModel.isSelectionEmpty();
        getActionMap().get("edit").setEnabled(enableActions);
        getActionMap().get("delete").setEnabled(enableActions);
        // moveUp is enabled only if the first selected row can go up, and moveDown only if the
        // last selected row is not the last row.
        getActionMap().get("moveUp").setEnabled(enableActions && selectionModel.getMinSelectionIndex() > 0);
        getActionMap().get("moveDown").setEnabled(enableActions && selectionModel.getMaxSelectionIndex() < getModel().getSize() - 1);
    }

    /**
     * Moves the selected entries by the given offset.
     *
     * @param offset the offset to add to all the selected items indexes (-1 means move up, +1 means move down)
     */
    private void moveSelectedValues(int offset, Consumer<JList> whenChanged) {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 0) {
            return; // Nothing to do
        }
        // Destination rows are collected so the selection follows the moved entries. The
        // LinkedHashSet drops a row that is reached twice.
        Set<Integer> rows = new LinkedHashSet<>(); // All destination rows
        for (int i = 0; i < selectedIndices.length; i++) {
            // Moving down, the lowest row goes first so that the rows still to move keep their index.
            int selectedRow = selectedIndices[offset > 0 ? selectedIndices.length - 1 - i : i];
            Object value = getModel().getElementAt(selectedRow);
            ((DefaultListModel) getModel()).removeElementAt(selectedRow);
            // The row is removed before the destination is computed, so getSize() is already one
            // smaller and the clamp keeps destRow within 0..size. With 5 rows, moving row 4 by +1
            // gives min(5, 4) = 4, so the row stays last. Moving row 0 by -1 gives 0.
            int destRow = Math.min(Math.max(0, selectedRow + offset), getModel().getSize());
            rows.add(destRow);
            ((DefaultListModel) getModel()).add(destRow, value);
        }
        getSelectionModel().clearSelection(); // Recreate the selected rows
        for (Integer row : rows) {
            getSelectionModel().addSelectionInterval(row, row);
        }
        whenChanged.accept(this);
    }

    /**
     * Called when an add is requested. Lets the user edit a new value based on the selected item and inserts it
     * at the selected index or at the end of the list.
     *
     * @param editor the function that supports editing the value
     */
    protected void addValue(BiFunction<Boolean, E, E> editor, Consumer<JList> whenChanged) {
        E value = getSelectedValue();
        E newValue;
        // true tells the editor this is an add. The selected value (null if none) is passed as a
        // starting point, and a null result cancels the add.
        if ((newValue = editor.apply(true, value)) != null) {
            // getSelectedIndex is the lowest selected row. The new value goes before it and pushes
            // it down, or goes at the end when nothing is selected.
            int index = getSelectedIndex() == -1 ? getModel().getSize() : getSelectedIndex();
            ((DefaultListModel) getModel()).add(index, newValue);
            whenChanged.accept(this);
        }
    }

    /**
     * Called when an edit of AdvancedList entry is requested. If the editor returns a value (not null),
     * it replaces the original value.
     *
     * @param i index of the entry to edit in the list, -1 to add a new entry
     */
    protected void editValue(int i, BiFunction<Boolean, E, E> editor, Consumer<JList> whenChanged) {
        if (i == -1) {
            addValue(editor, whenChanged);
            return;
        }
        E value = getModel().getElementAt(i);
        E newValue = editor.apply(false, value);
        if (newValue != null) {
            ((DefaultListModel) getModel()).set(i, newValue);
            whenChanged.accept(this);
        }
    }

    /**
     * Deletes the selected rows
     */
    protected void deleteSelectedValues(Consumer<JList> whenChanged) {
        int[] rows = getSelectedIndices();
        // Rows are removed from the highest index down so earlier removals don't shift the rows
        // still to be removed. For rows {1, 3}, removing 3 first keeps 1 valid.
        for (int i = rows.length - 1; i >= 0; i--) {
            ((DefaultListModel) getModel()).removeElementAt(rows[i]);
        }
        whenChanged.accept(this);
    }

    public JPanel createManagementButtons() {
        JButton addButton = IconFontSwing.buildButton(FontAwesomeSolid5.PLUS);
        // Actions are looked up by the names registered in enableEditing, so enableEditing has to
        // run first and the names must match.
        addButton.addActionListener(getActionMap().get("add"));
        JButton editButton = IconFontSwing.buildButton(FontAwesomeSolid5.PENCIL_ALT);
        editButton.addActionListener(getActionMap().get("edit"));
        JButton deleteButton = IconFontSwing.buildButton(FontAwesomeSolid5.MINUS);
        deleteButton.addActionListener(getActionMap().get("delete"));
        JButton moveUpButton = IconFontSwing.buildButton(FontAwesomeSolid5.ARROW_UP);
        moveUpButton.addActionListener(getActionMap().get("moveUp"));
        JButton moveDownButton = IconFontSwing.buildButton(FontAwesomeSolid5.ARROW_DOWN);
        moveDownButton.addActionListener(getActionMap().get("moveDown"));

        JPanel buttonsPanel = new JPanel(new GridLayout(1, 5));
        buttonsPanel.add(addButton);
        buttonsPanel.add(editButton);
        buttonsPanel.add(deleteButton);
        buttonsPanel.add(moveUpButton);
        buttonsPanel.add(moveDownButton);
        return buttonsPanel;
    }

    public JPanel createListPanel(String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ComponentFactory.createSeparator(title), BorderLayout.NORTH);
        panel.add(new JScrollPane(this), BorderLayout.CENTER);
        panel.add(createManagementButtons(), BorderLayout.SOUTH);
        return panel;
    }

    public List<E> getValues() {
        // Returns a new list each call, so later changes to the model don't affect it.
        List list = new ArrayList();
        for (int i = 0; i < getModel().getSize(); i++) {
            list.add(getModel().getElementAt(i));
        }
        return list;
    }

    public RefreshableListModel<E> getListModel() {
        // This cast and the DefaultListModel casts depend on the model set in the constructor. A
        // model of another type makes them throw ClassCastException.
        return (RefreshableListModel<E>) getModel();
    }

    /**
     * Add a value to the list just after the last selected item or at the end of the list.
     *
     * @param value the value to add to the list
     */
    public void addValue(E value) {
        if (value == null) {
            return; // Not usable
        }
        int[] indices = getSelectedIndices();
        if (indices.length == 0) {
            getListModel().addElement(value);
        } else {
            // Inserts after the last selected row and adds the new row to the existing selection.
            int index = getSelectionModel().getMaxSelectionIndex() + 1;
            getListModel().add(index, value);
            getSelectionModel().addSelectionInterval(index, index);
        }
    }

    /**
     * Wraps the list inside a {@link TextBackgroundViewport} with its associated {@link JScrollPane}. The given text
     * is shown in the background when the list is empty and used as tooltip once items are added.
     *
     * @param text the string to use as the background text when the list is empty.
     * @return the created scrollPanel
     */
    public JScrollPane wrapInTextScrollPane(String text) {
        TextBackgroundViewport tbv = new TextBackgroundViewport();
        tbv.setBackgroundText(text);
        // The listener is attached to the current model only. Only size changes matter, so
        // contentsChanged is left empty.
        getModel().addListDataListener(new ListDataListener() {
            @Override
            public final void intervalAdded(ListDataEvent lde) {
                if (getModel().getSize() > 0) {
                    setToolTipText(text); // Restore the tooltip
                }
            }

            @Override
            public final void intervalRemoved(ListDataEvent lde) {
                if (getModel().getSize() == 0) {
                    setToolTipText(null); // Remove the tooltip
                }
            }

            @Override
            public final void contentsChanged(ListDataEvent e) {
            }
        });
        return tbv.createScrollPane(this);
    }

}
