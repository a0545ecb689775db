/*
 * Builds a demo window in which a text field filters a two-column table of points, with a menu bar
 * and a tool bar that the base class asks for while laying out. createUserInterface connects the
 * field to the table, so each change of text filters the rows again. getMenuBar and getToolBar
 * each build their bar once and keep it in the inherited fields. getToolBar calls getMenuBar
 * itself, so the order of the two calls does not matter, and it copies the Help menu's actions
 * into a dropdown button. main sets a macOS menu property and then runs init and showInterface in
 * that order.
 */
package com.quabelix.template;

import com.quabelix.ui.Application;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.AdvancedTableModel;
import com.quabelix.ui.components.table.TableFactory;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public final class Template extends Application {

    @Override
    protected final JPanel createUserInterface() {
        AdvancedTextField textField = new AdvancedTextField(getModel(), "Test");
        textField.enableBookmarkAndHistory();
        TextComponentUtils.addUndoRedoCapability(textField);
        textField.setPlaceHolder("Hello");
        
        String[] names = { "X", "Y" };
        // Rows are Point objects: column 0 shows x and column 1 shows y, so Point(5,6) displays 5
        // and 6; any other column index yields null.
        AdvancedTableModel model = new AdvancedTableModel() {
            @Override
            protected final Object getValue(Object element, int column) {
                Point p = (Point) element;
                if (column == 0) {
                    return p.x;
                } else if (column == 1) {
                    return p.y;
                }
                return null;
            }
        };
        // The two names give the two columns that getValue answers for.
        model.setColumnNames(Arrays.asList(names));
        AdvancedTable table = TableFactory.createAdvancedTable(model, getModel());
        
        model.addElement(new Point(1,2));
        model.addElement(new Point(5,6));
        model.addElement(new Point(4,5));
        model.addElement(new Point(2,3));
        
        // A row is kept when Point.toString(), such as "java.awt.Point[x=5,y=6]", contains the
        // typed text; typing "5" keeps (5,6) and (4,5), while "x=2" keeps only (2,3).
        table.setFilter((BiFunction<Point, String, Boolean>) (p, s) -> p.toString().contains(s));
        
        // Each text change goes to the table's filter, which applies the predicate set above.
        TextComponentUtils.link(textField, s -> table.filter(s, true));
        textField.setUseLastValue(true);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(textField, "North");
        panel.add(new JScrollPane(table), "Center");
        return panel;
    }

    @Override
    protected final JMenuBar getMenuBar() {
        // Built on the first call only; layoutContent and getToolBar both call this method and get
        // the same bar.
        if (menuBar == null) {
            menuBar = new JMenuBar();
            // Applets get no File menu, which moves Help to index 0.
            if (!isApplet()) {
                JMenu fileMenu = getModel().getActionContext().createFileMenu();
                menuBar.add(fileMenu);
            }
            JMenu helpMenu = getModel().getActionContext().createHelpMenu();
            menuBar.add(helpMenu);
        }
        return menuBar;
    }

    @Override
    protected final JToolBar getToolBar() {
        if (toolBar == null) {
            AdvancedTextField textField = new AdvancedTextField(getModel(), "Test");
            textField.setColumns(15);
            textField.setResizable(false);
            List<Action> actions = new ArrayList<>();
            // The Help menu comes after the File menu, which applets do not get.
            JMenu menu = getMenuBar().getMenu(isApplet() ? 0 : 1);
            // JMenu.getItem returns null for entries that are not menu items, such as separators,
            // and items without an Action are skipped too, so the dropdown lists only the Help
            // menu's actions.
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && item.getAction() != null)
                    actions.add(item.getAction());
            }
            JComponent button = ComponentFactory.createButtonWithDropdown(actions);
            button.setAlignmentY(JComponent.CENTER_ALIGNMENT);
            // The action opens a dialog whose content comes from createInputPanel.
            Action actionInput = getModel().getActionContext().getShowDialogAction("ShowInput", this::createInputPanel, true);
            toolBar = getModel().getActionContext().createToolBarWithText(false, "Settings", textField, button, actionInput);
        }
        return toolBar;
    }

    public static void main(String[] args) {
        // Asks macOS to show the menu bar at the top of the screen; createInterface sets it again
        // for standalone runs.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        final Template main = new Template();
        main.init(args);
        main.showInterface();
    }

    /**
     * The dialog gets an empty panel named "Input", wrapped with OK and Cancel buttons.
     */
    private JPanel createInputPanel() {
        JPanel panel = new JPanel();
        panel.setName("Input");
        return WindowUtils.wrapOkCancel(panel);
    }
}
