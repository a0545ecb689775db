/*
 * Builds a menu from either a NodeAction or an action node, depending on the constructor used, and
 * shows its popup below the component that fired the event. Only one of the two fields is set.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Action to display a popup menu from a node of actions.
 */
@SuppressWarnings("serial")
public class ShowPopUpNodeAction extends DefaultAction {
    
    private NodeAction nodeAction;
    private Node<Action> nodeActions;

    public ShowPopUpNodeAction(Model model, String name, NodeAction nodeAction) {
        super(model, name);
        this.nodeAction = nodeAction;
    }

    public ShowPopUpNodeAction(Model model, String name, Node<Action> nodeActions) {
        super(model, name);
        this.nodeActions = nodeActions;
    }
    
    @Override
    protected boolean perform(ActionEvent ae) throws Exception {
        // The event source must be a JComponent, because the popup is anchored to it.
        JComponent source = (JComponent) ae.getSource();
        JMenu nodeMenu = nodeAction != null ? getModel().getActionContext().createMenu(nodeAction) : getModel().getActionContext().createMenu(nodeActions);
        JPopupMenu popup = nodeMenu.getPopupMenu();
        getModel().getActionContext().repaintIcons(popup);
        // An empty menu shows nothing, and returning false makes afterAction log the action as not
        // performed.
        if (popup.getComponentCount() == 0) {
            // Display nothing
            return false;
        }
        popup.show(source, 0, source.getLocation().y + source.getHeight());
        return true;
    }
}
