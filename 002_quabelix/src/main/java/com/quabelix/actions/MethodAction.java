/*
 * Adapts an ActionFunction to DefaultAction: perform calls it, and its boolean becomes the success
 * flag passed to afterAction.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

public class MethodAction extends DefaultAction {

	private final ActionFunction function;

	public MethodAction(Model model, String rscKey, ActionFunction method) {
		super(model, rscKey);
		function = method;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		return function.perform();
	}
}
