/*
 * Forwards the event to a wrapped ActionListener and always reports success.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Simple action that wraps an ActionListener
 */
public class QuickAction extends DefaultAction {

	private final ActionListener listener;

	public QuickAction(String rscKey, ActionListener listener) {
		// Without a model the name is the raw rscKey. The action is not registered, and
		// afterAction neither counts it nor records it as the last action.
		this(null, rscKey, listener);
	}

	public QuickAction(Model model, String rscKey, ActionListener listener) {
		super(model, rscKey);
		this.listener = listener;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		listener.actionPerformed(ae);
		return true;
	}

}
