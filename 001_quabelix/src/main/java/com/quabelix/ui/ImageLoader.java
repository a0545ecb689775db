/*
 * Thread that loads the splash image from its URL into the splash window, then shows the splash.
 */
package com.quabelix.ui;

import java.net.URL;

import javax.swing.ImageIcon;

final class ImageLoader extends Thread {

	private final URL url;
	private final SplashWindow splash;

	ImageLoader(SplashWindow splash, URL url) {
		this.splash = splash;
		this.url = url;
	}

	public final void run() {
		SplashWindow.setImage(splash, new ImageIcon(url));
		splash.showSplash();
	}
}
