package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.JPanel;

/**
 * Action that show a dialog with the panel provided. This action is also used
 * in the settings page.
 */
@SuppressWarnings("serial")
public class ShowDialogAction extends DefaultAction {

	/**
	 * A new panel is taken for each dialog.
	 */
	private Supplier<JPanel> panelSupplier;

	public ShowDialogAction(Model model, String defaultName, Supplier<JPanel> panel) {
		super(model, defaultName);
		this.panelSupplier = panel;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		boolean success = WindowUtils.showDialog(this, panelSupplier.get());
		// The action named "Settings" saves settings once the dialog returns, whatever its result.
		if ("Settings".equals(getValue("Default"))) {
			getModel().saveSettings();
		}
		return success;
	}

}
