/*
 * Closes a dialog when it is cancelled, first letting its panel respond through a no-argument
 * cancel() method found by reflection.
 */
package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JPanel;

final class CancelActionListener implements ActionListener {
	private final JPanel panel;
	private final JDialog dialog;

	CancelActionListener(MainFrame parent, JPanel panel, JDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {

		// Call the panel's own cancel() method, if it declares one
		try {
			// Only the panel's runtime class is searched, so an inherited cancel() is never found.
			Method method = panel.getClass().getDeclaredMethod("cancel", (Class[]) null);
			method.invoke(panel, (Object[]) null);
		}
		catch (Exception e) {
		}

		// Still runs when the lookup or the call throws an Exception, so the dialog closes.
		dialog.dispose();
	}
}
