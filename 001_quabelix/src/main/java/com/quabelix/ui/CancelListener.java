/*
 * Handles a dialog's cancel button by invoking a no-argument cancel method declared directly on
 * the panel's own class, found by reflection.
 */
package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JPanel;

final class CancelListener implements ActionListener {

	private final JPanel panel;
	private final JDialog dialog;

	CancelListener(MainFrame owner, JPanel panel, JDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		try {
			// getDeclaredMethod ignores inherited methods; any lookup or invoke failure is
			// swallowed, so the dialog below is disposed either way.
			Method cancelMethod = panel.getClass().getDeclaredMethod("cancel", null);
			cancelMethod.invoke(panel, null);
		} catch (Exception ex) {
			// Warning method 'void cancel()' not found
		}
		dialog.dispose();
	}
}
