/*
 * Holds stateless helpers for the application's menus. registerShortcuts walks a menu tree
 * recursively and adds or removes each accelerator on a component through EventUtils.
 * showPopupMenu rebuilds the menu bar as a popup through toPopupMenu and deepCopy. It then opens
 * the popup at the mouse, or for keyboard events near the selected table cell or the text caret.
 * isShowMenuEvent tells which events should open that popup.
 */
package com.quabelix.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

/**
 * Utility methods for menus
 *
 */
public final class MenuUtils {

    private MenuUtils() {
        // Prevents instantiation
    }

    /**
     * Register short cuts of the menu
     *
     * @param contentPane the component using shortcuts
     * @param menuElement the menu or menu item to register
     * @param register true for registration/initialization or false for
     * unregistration
     */
    public static void registerShortcuts(JComponent contentPane, MenuElement menuElement,
            boolean register) {
        // JMenu is also a JMenuItem, so a menu is handled here too. Only items whose action
        // carries an accelerator take part, and removal is keyed by the action's Action.DEFAULT
        // value.
        if (menuElement instanceof JMenuItem) {
            JMenuItem jmi = (JMenuItem) menuElement;
            Action action;
            if ((action = jmi.getAction()) != null && action.getValue(Action.ACCELERATOR_KEY) != null) {
                if (register) {
                    EventUtils.addShortcut(contentPane, action);
                } else {
                    EventUtils.removeShortcuts(contentPane, (String) action.getValue(Action.DEFAULT));
                }
            }
        }
        // A JMenu returns its popup as a sub-element, so this recursion also reaches items nested
        // in submenus.
        for (MenuElement me : menuElement.getSubElements()) {
            registerShortcuts(contentPane, me, register);
        }
    }

    /**
     * Show pop up menu of the application, it will be displayed where the
     * pointer of the mouse is or where the cursor is in a table
     *
     * @param evt the event triggering the popup
     * @param app the current running app
     * @return the popup shown if needed
     */
    public static JPopupMenu showPopupMenu(AWTEvent evt, Application app) {
        ((InputEvent) evt).consume();
        // A Swing component can have only one parent, so the popup gets copies; adding the menu
        // bar's own menus would take them out of the bar.
        JPopupMenu jpm = toPopupMenu(app.getMenuBar());
        if (evt instanceof MouseEvent) {
            MouseEvent me = ((MouseEvent) evt);
            jpm.show(me.getComponent(), me.getX(), me.getY());
        } else {
            // Keyboard triggers have no mouse position, so the popup is anchored to the focus
            // owner, or to the content pane when nothing has focus. It opens 20 pixels below that
            // component's top-left corner unless a better spot is found.
            Component comp = app.getMainFrame().getFocusOwner();
            Point point = new Point(0, 20);
            if (comp == null) {
                comp = app.getMainFrame().getContentPane();
            }
            if (comp instanceof JTable) {
                JTable table = ((JTable) comp);
                int row = table.getSelectedRow();
                int col = table.getSelectedColumn();
                // The default offset is kept when no cell is selected. Otherwise the popup sits
                // one row height below the cell's top, so a cell at y=40 with rows 16 high gives
                // y=56, just under the cell.
                if (row != -1 && col != -1) {
                    Rectangle cellRect = table.getCellRect(row, col, true);
                    point = new Point(cellRect.x, cellRect.y + table.getRowHeight());
                }
            } else if (comp instanceof JTextComponent && ((JTextComponent) comp).getCaret() != null) {
                JTextComponent textComp = (JTextComponent) comp;
                // The magic caret position can be null, in which case the default offset stays;
                // otherwise the popup opens 20 pixels below the caret.
                Point caretPoint = textComp.getCaret().getMagicCaretPosition();
                if (caretPoint != null) {
                    point = new Point(caretPoint.x, caretPoint.y + 20);
                }
            }
            jpm.show(comp, point.x, point.y);
        }
        return jpm;
    }

    /**
     * Convert menubar into pop up menu
     */
    public static JPopupMenu toPopupMenu(JMenuBar menuBar) {
        JPopupMenu popup = new JPopupMenu("Menu");
        for (int i = 0; i < menuBar.getSubElements().length; i++) {
            JMenu menu = menuBar.getMenu(i);
            popup.add((JMenu) deepCopy(menu));
        }
        return popup;
    }

    /**
     * Subclasses are tested before the JMenuItem fallback, because JMenu, JCheckBoxMenuItem and
     * JRadioButtonMenuItem would all match a plain JMenuItem test.
     */
    public static MenuElement deepCopy(MenuElement source) {
        if (source instanceof JMenuItem) {
            JMenuItem target, sourceItem = (JMenuItem) source;
            if (source instanceof JMenu) {
                target = new JMenu();
            } else if (source instanceof JCheckBoxMenuItem) {
                target = new JCheckBoxMenuItem();
            } else if (source instanceof JRadioButtonMenuItem) {
                target = new JRadioButtonMenuItem();
            } else {
                target = new JMenuItem();
            }
            // Sharing the action lets the copy take its text, icon, accelerator and enabled state
            // from it and follow later changes. Items without an action get a one-time copy of
            // each property instead.
            if (sourceItem.getAction() != null) {
                target.setAction(sourceItem.getAction());
            } else {
                target.setText(sourceItem.getText());
                if (!(source instanceof JMenu)) { // No accelerator on sub-menus
                    target.setAccelerator(sourceItem.getAccelerator());
                }
                target.setMnemonic(sourceItem.getMnemonic());
                target.setIcon(sourceItem.getIcon());
                target.setEnabled(sourceItem.isEnabled());
                target.setArmed(sourceItem.isArmed());
            }
            MenuElement[] children = sourceItem.getSubElements();
            // A JMenu exposes its items through a single JPopupMenu child. Copying that child's
            // items straight into the new JMenu lets its own add place them in its own popup.
            if (children.length == 1 && children[0] instanceof JPopupMenu) {
                // Skip the popup and copy its children
                children = children[0].getSubElements();
            }
            for (MenuElement me : children) {
                target.add((Component) deepCopy(me));
            }
            return target;
        } else if (source instanceof JPopupMenu) {
            JPopupMenu sourceMenu = (JPopupMenu) source;
            JPopupMenu target = new JPopupMenu(sourceMenu.getLabel());
            for (MenuElement me : sourceMenu.getSubElements()) {
                target.add((Component) deepCopy(me));
            }
            return target;
        } else { // other elements are returned as is
            // Elements that are neither menu items nor popups are shared with the source, not
            // copied.
            return source;
        }
    }

    /**
     * Returns whether the action event corresponds to a show-menu shortcut
     */
    public static boolean isShowMenuEvent(AWTEvent evt) {
        // Both Shift and Alt must be held, whether the trigger is a mouse popup gesture or a press
        // of the context-menu key. Any other event type gives false.
        if (evt instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) evt;
            return me.isPopupTrigger() && me.isShiftDown() && me.isAltDown();
        } else if (evt instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) evt;
            return ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && ke.isShiftDown()
                    && ke.isAltDown();
        } else {
            return false;
        }
    }
}
