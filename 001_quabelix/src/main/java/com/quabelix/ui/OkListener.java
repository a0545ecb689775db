package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JPanel;

final class OkListener implements ActionListener {

	private final JPanel panel;
	private final JDialog dialog;

	OkListener(MainFrame owner, JPanel panel, JDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	/**
	 * Calls a no-argument ok() declared on the panel's own class, since inherited methods are not
	 * found. Any failure, including an exception thrown by ok(), is swallowed. The dialog is
	 * always disposed.
	 */
	public final void actionPerformed(ActionEvent event) {
		try {
			Method okMethod = panel.getClass().getDeclaredMethod("ok", null);
			okMethod.invoke(panel, null);
		} catch (Exception ex) {
			// Warning: no ok();
		}
		dialog.dispose();
	}
}
