/*
 * Action listener that opens its fixed URL through BrowserControl each time it fires.
 */
package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UrlOpener implements ActionListener {

	private final String url;

	UrlOpener(String url) {
		this.url = url;
	}

	public final void actionPerformed(ActionEvent event) {
		BrowserControl.openBrowser(url);
	}
}
