/*
 * Opens a fixed URL through BrowserControl whenever the listener fires.
 */
package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenUrlActionListener implements ActionListener {
	private final String url;

	OpenUrlActionListener(String url) {
		this.url = url;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		// Each event reopens the same stored url.
		BrowserControl.openBrowser(url);
	}
}
