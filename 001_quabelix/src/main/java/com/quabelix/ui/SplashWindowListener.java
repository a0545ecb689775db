/*
 * Hides and disposes the splash when the owner frame fires its window-opened event.
 */
package com.quabelix.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SplashWindowListener extends WindowAdapter {

	private final SplashWindow splash;

	SplashWindowListener(SplashWindow splash) {
		this.splash = splash;
	}

	public final void windowOpened(WindowEvent event) {
		splash.setVisible(false);
		splash.dispose();
	}
}
