/*
 * Closes a dialog when it is confirmed, first letting its panel respond through a no-argument ok()
 * method found by reflection.
 */
package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JPanel;

final class OkActionListener implements ActionListener {
	private final JPanel panel;
	private final JDialog dialog;

	OkActionListener(MainFrame parent, JPanel panel, JDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {

		// Call the panel's own ok() method, if it declares one
		try {
			// getDeclaredMethod skips inherited methods, and a missing ok() or one that throws is
			// silently ignored.
			Method method = panel.getClass().getDeclaredMethod("ok", (Class[]) null);

			method.invoke(panel, (Object[]) null);
		} catch (Exception e) {
		}

		// Reached after any Exception from the lookup or call.
		dialog.dispose();
	}
}
