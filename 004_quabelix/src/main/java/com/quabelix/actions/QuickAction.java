/*
 * Wraps a lambda as a named action: perform calls the listener if one was given, and the
 * ActionFunction otherwise. Each constructor sets only one of the two. Listener-based actions
 * report success every time, while function-based ones report the function's result. Without a
 * model, DefaultAction skips the resource lookup and the registration.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action with an action listener provided in the constructor.
 */
@SuppressWarnings("serial")
public class QuickAction extends DefaultAction {

	private ActionFunction actionFunction;
	private ActionListener actionListener;

	public QuickAction(String name, ActionFunction actionFunction) {
		this(null, name, actionFunction);
	}

	public QuickAction(String name, ActionListener actionListener) {
		this(null, name, actionListener);
	}

	public QuickAction(Model model, String name, ActionListener actionListener) {
		super(model, name);
		this.actionListener = actionListener;
	}

	public QuickAction(Model model, String name, ActionFunction actionFunction) {
		super(model, name);
		this.actionFunction = actionFunction;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		if (actionListener != null) {
			actionListener.actionPerformed(ae);
		} else {
			return actionFunction.perform();
		}
		return true;
	}
}
