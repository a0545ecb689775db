/*
 * Closes the splash window when any mouse button is pressed on it, by hiding it and then disposing
 * it.
 */
package com.quabelix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashClickListener extends MouseAdapter {

	private final SplashWindow splash;

	SplashClickListener(SplashWindow splash) {
		this.splash = splash;
	}

	public final void mousePressed(MouseEvent event) {
		splash.setVisible(false);
		splash.dispose();
	}
}
