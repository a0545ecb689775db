/*
 * Builds a menu for a node action and shows its items as a pop-up below the component that fired
 * the event.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Action to show a PopUpNode
 */
public class ShowPopUpNodeAction extends DefaultAction {

	private final NodeAction nodeAction;

	public ShowPopUpNodeAction(Model model, String rscKey, NodeAction nodeAction) {
		super(model, rscKey);
		this.nodeAction = nodeAction;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		// The event source must be a JComponent.
		JComponent component = (JComponent)ae.getSource();
		JMenu menu = getModel().getActionContext().createMenu(nodeAction);
		JPopupMenu popUp = menu.getPopupMenu();
		// An empty menu shows nothing and counts as not performed.
		if (popUp.getComponentCount() == 0) {
			return false;
		}
		// Example: a source at y 5 with height 20 puts the pop-up at (0, 25) in the source's
		// coordinates.
		popUp.show(component, 0, component.getLocation().y + component.getHeight());
		return true;
	}

}
