/*
 * Shows a supplied panel in a dialog and copies the action's name and icon to the panel as window
 * client properties. The dialog's Window.Accepted flag then becomes perform's result.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Action to show a JDialog.
 * The action won't be done if the OK button return false.
 */
public class ShowDialogAction extends DefaultAction {

	private Supplier<JPanel> panelSupplier;
	private boolean useRsc;

	public ShowDialogAction(Model model, String rscKey, Supplier<JPanel> panel, boolean useRsc) {
		super(model, rscKey);
		this.panelSupplier = panel;
		this.useRsc = useRsc;
	}

	@Override
	protected boolean perform(ActionEvent ae) throws Exception {
		// The supplier is called on every perform, so each showing can get a new panel.
		JPanel panel = panelSupplier.get();
		if (panel.getClientProperty("Window.Title") == null) {
			// A title the panel has already set is kept.
			panel.putClientProperty("Window.Title", getValue(Action.NAME));
		}
		if (getValue(Action.SMALL_ICON) != null) {
			panel.putClientProperty("Window.Icon", ((ImageIcon)getValue(Action.SMALL_ICON)).getImage());
		}
		JDialog dialog;
		if (useRsc) {
			// With useRsc, the model and the action's key are passed to WindowUtils; otherwise the
			// dialog is shown over the main frame.
			dialog = WindowUtils.showDialog(getModel(), (String)getValue(Action.DEFAULT), panel);
		} else {
			dialog = WindowUtils.showDialog(getModel().getApp().getMainFrame(), panel);
		}
		JComponent content = (JComponent) dialog.getContentPane();
		// Boolean.FALSE here makes afterAction log the action as not performed.
		Boolean result = (Boolean)content.getClientProperty("Window.Accepted");
		// Result can be null for regular frames
		if (result != null) {
			return result;
		}
		return true;
	}

}
