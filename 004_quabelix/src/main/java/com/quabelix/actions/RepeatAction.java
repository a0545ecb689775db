/*
 * Replays the most recently performed action.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Repeat the last action performed
 */
@SuppressWarnings("serial")
public class RepeatAction extends DefaultAction {

	public RepeatAction(Model model) {
		super(model, "Repeat");
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Action lastAction = getModel().getActionContext().getLastAction();
		if (lastAction != null) {
			lastAction.actionPerformed(ae);
		}
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		return false;
	}

}
