/*
 * Builds a demonstration window on top of the Application base class: a filter text field above a
 * two-column table of points, a status bar, a menu bar and a toolbar. Text typed in the field
 * reaches the table's filter, which keeps rows whose x or y contains that text. The toolbar
 * depends on the menu bar, because it copies the actions of the last menu in the bar into a
 * dropdown button. Both bars offer the same ShowInput dialog action, whose panel factory reports
 * an exception and then hands back an empty panel.
 */
package com.quabelix.template;

import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.MessagingSystem;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.AdvancedTableModel;
import com.quabelix.ui.components.table.TableFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public final class Template extends Application {

    public Template() {
        isPro = false;
    }

    @Override
    protected final JPanel createUserInterface() {
        AdvancedTextField textField = new AdvancedTextField(getModel(), "TestFilter");
        TextComponentUtils.addUndoRedoCapability(textField);
        // Rows are Point objects; column 0 shows x, column 1 shows y, and any other column index
        // gives null.
        AdvancedTableModel model = new AdvancedTableModel() {

            @Override
            protected final Object getValue(final Object elem, final int column) {
                final Point point = (Point) elem;
                if (column == 0) {
                    return point.x;
                } else if (column == 1) {
                    return point.y;
                } else {
                    return null;
                }
            }

        };
        model.setColumnNames(List.of("X", "Y"));
        final AdvancedTable table = TableFactory.createAdvancedTable(model, getModel());
        model.addElement(new Point(1, 2));
        model.addElement(new Point(5, 6));
        model.addElement(new Point(4, 5));
        model.addElement(new Point(2, 3));
        // A row passes when the text occurs in the decimal form of x or y: typing 5 keeps (5,6)
        // and (4,5), typing 2 keeps (1,2) and (2,3), and empty text keeps every row, since every
        // string contains the empty string.
        table.setFilter((BiFunction<Point, String, Boolean>) (p, txt) -> String.valueOf(p.x).contains(txt) || String.valueOf(p.y).contains(txt));
        table.setShowVerticalLines(true);
        // Each text the link delivers is applied through table.filter, so the lambda set above
        // decides which rows stay visible.
        TextComponentUtils.link(textField, s -> table.filter(s, true));
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(textField, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        // The panel is tagged with the message id only when the messaging system reports that
        // message as not recently shown.
        if (MessagingSystem.isNotRecentlyShown(getModel(), "TestMessage")) {
            panel.putClientProperty("StartUpMessageId", "TestMessage");
        }
        final JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEADING));
        UIUtils.setRaisedLoweredBorder(statusBar);
        statusBar.add(new JLabel("Test text"));
        statusBar.add(new JLabel("Test text2"));
        panel.add(statusBar, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    public final synchronized JMenuBar getMenuBar() {
        // A non-null inherited menuBar is returned as is; otherwise a new bar is assembled from
        // the action context.
        if (menuBar != null) {
            return menuBar;
        }
        final ApplicationActions context = getModel().getActionContext();
        final JMenuBar menu = new JMenuBar();
        final JMenu fileMenu = context.createFileMenu();
        // The file menu is added only when the action context gives it at least one item, which
        // shifts the index of every menu after it.
        if (fileMenu.getItemCount() > 0) {
            menu.add(fileMenu);
        }
        final JMenu testMenu = new JMenu("Test");
        testMenu.add(getModel().getActionContext().getShowDialogAction("ShowInput", this::createInputPanel));
        // Bound to Ctrl+R, it opens a confirm dialog placed relative to the toolbar, and
        // getToolBar builds that toolbar first if it does not exist yet.
        final Action repeatAction = new AbstractAction("again") {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                JOptionPane.showConfirmDialog(getToolBar(), "Repeat");
            }
        };
        repeatAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control R"));
        testMenu.add(repeatAction);
        menu.add(testMenu);
        menu.add(context.createHelpMenu());
        return menu;
    }

    @Override
    public final JToolBar getToolBar() {
        if (toolBar == null) {
            final AdvancedTextField textField = new AdvancedTextField(getModel(), "TestToolbar");
            final List<Action> actions = new ArrayList<>();
            // Picks the last menu in the bar, which is the help menu added last in getMenuBar:
            // with an empty file menu the bar holds Test and Help, so index 1; with a file menu it
            // holds three menus, so index 2.
            final JMenu menu = getMenuBar().getMenu(getMenuBar().getSubElements().length - 1);
            for (int i = 0; i < menu.getItemCount(); i++) {
                final JMenuItem item = menu.getItem(i);
                // JMenu.getItem gives null for separators, and plain items may carry no action, so
                // both are left out of the dropdown.
                if (item != null && item.getAction() != null) {
                    actions.add(item.getAction());
                }
            }
            final JComponent helpButton = ComponentFactory.createButtonWithDropdown(actions);
            final Action showInputAction = getModel().getActionContext().getShowDialogAction("ShowInput", this::createInputPanel);
            toolBar = getModel().getActionContext().createToolBarWithText(false, "Settings", textField, helpButton, showInputAction);
        }
        return toolBar;
    }

    /**
     * Always throws and catches an IOException, reports it through LogManager.showError, then
     * returns an empty panel named Input to the ShowInput action that asked for it.
     */
    private JPanel createInputPanel() {
        try {
            throw new IOException("test exception dialog");
        } catch (final Exception ex) {
            LogManager.showError(getModel(), ex);
            final JPanel panel = new JPanel();
            panel.setName("Input");
            return panel;
        }
    }

    /** Main method used to start up the application.
    * @param args The command line arguments
    */
    public static void main(final String[] args) {
        startUpApplication(args);
    }

}
