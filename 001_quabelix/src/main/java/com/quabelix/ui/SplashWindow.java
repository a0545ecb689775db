/*
 * A borderless splash window used only when java.awt.SplashScreen is absent at runtime. An
 * ImageLoader thread stores the image through setImage and then calls showSplash. The splash
 * closes when clicked or when the owner frame reports it has opened.
 */
package com.quabelix.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;

public final class SplashWindow extends JWindow {

	private JFrame owner;
	private ImageIcon icon;

	public SplashWindow(URL imageUrl, JFrame owner) {
		super(owner);
		this.owner = owner;
		try {
			// Use SplashScreen if possible
			Class.forName("java.awt.SplashScreen");
			// With SplashScreen available the constructor stops here, so no listener is added, no
			// image loads and this window is never shown.
			return;
		} catch (ClassNotFoundException ex) {
		}

		owner.addWindowListener(new SplashWindowListener(this));

		ImageLoader loader = new ImageLoader(this, imageUrl);
		loader.start();
	}

	public final void showSplash() {
		JLabel label = new JLabel(icon);
		getContentPane().add(label, BorderLayout.CENTER);
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers over the owner once it has a size, else over the screen, still offset by the
		// owner location; e.g. owner at (100,50), 800x600, label 400x300 gives (300,200).
		if ((owner.getSize().width > 0) && (owner.getSize().height > 0)) {
			screenSize = new Dimension(owner.getWidth(), owner.getHeight());
		}
		int x = owner.getLocation().x;
		int y = owner.getLocation().y;
		Dimension labelSize = label.getPreferredSize();
		setLocation(x + screenSize.width / 2 - labelSize.width / 2, y + screenSize.height / 2 - labelSize.height / 2);
		addMouseListener(new SplashClickListener(this));
		setVisible(true);
	}

	/**
	 * Static setter the loader thread uses to store the image before calling showSplash.
	 */
	static ImageIcon setImage(SplashWindow splash, ImageIcon image) {
		splash.icon = image;
		return image;
	}
}
