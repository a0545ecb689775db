/*
 * Attaches a context menu of actions to a component as its mouse listener. The menu tree is either
 * given directly or, on first use, loaded from the param node named mapName, keeping only action
 * names the action context can resolve. A new popup is built on each trigger. Press, release and
 * click are all checked, because platforms differ in which of them reports isPopupTrigger. The
 * map-name constructor also opens the menu from the context-menu key.
 */
package com.quabelix.ui.components;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class PopupMenu implements MouseListener {

    protected Model model;
    protected String mapName;
    protected Node<Action> popupMap;
    protected JComponent component;
    protected JPopupMenu jpmActions;
    protected Point mouseLocation;

    public PopupMenu(Model model, JComponent component, String mapName) {
        this.model = model;
        this.component = component;
        this.mapName = mapName;
        component.addMouseListener(this);
        component.addKeyListener(new KeyAdapter() { // Allow the menu to be opened with a key

            @Override
            public final void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_CONTEXT_MENU && ke.getModifiersEx() == 0) {
                    // A synthetic mouse event at (10,10) with popupTrigger set to true lets
                    // maybePopup treat the key press like a right-click.
                    final MouseEvent me = new MouseEvent(ke.getComponent(),
                            ke.getID(), ke.getWhen(),
                            ke.getModifiersEx(), 10, 10, 1, true);
                    maybePopup(me);
                }
            }
        });
    }

    /**
     * With a ready map, no map name is kept and no key listener is added.
     */
    public PopupMenu(Model model, JComponent component, Node<Action> map) {
        this.model = model;
        this.component = component;
        this.popupMap = map;
        component.addMouseListener(this);
    }

    /**
     * The filtered map is cached in popupMap after the first call, but a fresh JPopupMenu is built
     * on every call.
     */
    public JPopupMenu createMenu() {
        if (popupMap == null) {
            popupMap = model.getParamNode(mapName, false)
                    .filterElements(this::isKnownAction)
                    .transform(actionName -> model.getActionContext().getAction(actionName));
        }
        jpmActions = model.getActionContext().createMenu(popupMap).getPopupMenu();
        model.getActionContext().repaintIcons(jpmActions);
        return jpmActions;
    }

    /**
     * Empty names pass the filter. Any other name is kept only if the action context resolves it,
     * and each missing name is logged.
     */
    private boolean isKnownAction(String actionName) {
        if (actionName.isEmpty()) {
            return true;
        }
        // Ignore unavailable actions
        Action action = model.getActionContext().getAction(actionName);
        if (action == null) {
            LogManager.logInfo("Action " + actionName + " not found for popup menu");
            return false;
        }
        return true;
    }

    public JPopupMenu getPopupMenu() {
        return jpmActions;
    }

    /**
     * Uses the location of the last trigger; mouseLocation and jpmActions are null until
     * maybePopup has run.
     */
    public void show() {
        jpmActions.show(component, mouseLocation.x, mouseLocation.y);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        maybePopup(me);
    }

    /**
     * A menu with no entries is built but not shown.
     */
    protected void maybePopup(MouseEvent me) {
        if (!me.isPopupTrigger()) {
            return;
        }
        createMenu();
        mouseLocation = me.getPoint();
        if (jpmActions.getSubElements().length > 0) {
            jpmActions.show(component, me.getX(), me.getY());
        }
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // A new press hides any menu still open before checking for a trigger.
        if (jpmActions != null) {
            jpmActions.setVisible(false);
            jpmActions = null;
        }
        maybePopup(me);
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        maybePopup(me);
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    /**
     * Removes only the mouse listener; the key listener added by the map-name constructor stays
     * registered.
     */
    public void close() {
        if (jpmActions != null) {
            jpmActions.setVisible(false);
            jpmActions = null;
        }
        component.removeMouseListener(this);
    }
}
