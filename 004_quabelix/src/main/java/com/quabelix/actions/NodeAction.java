/*
 * Holds a supplier of an action tree, which menus read through getActions each time it is needed.
 * Triggering the action does nothing, and perform returns false, so afterAction logs it as not
 * performed. The constructor that takes a node names the action after that node.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.model.Node;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.Action;

/**
 * Menu action to display a sub menu.
 */
@SuppressWarnings("serial")
public class NodeAction extends DefaultAction {

	private Supplier<Node<Action>> actionsSupplier;

	public NodeAction(Model model, Node<Action> actions) {
		this(model, actions.getName(), () -> actions);
	}

	public NodeAction(Model model, String name, Supplier<Node<Action>> actionsSupplier) {
		super(model, name);
		this.actionsSupplier = actionsSupplier;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		return false;
	}

	public Node<Action> getActions() {
		return actionsSupplier.get();
	}
}
