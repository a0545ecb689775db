/*
 * Listens to a window's move, resize and close events. Before the application is started, it
 * records the window's location as "x_y" and size as "w_h" under prefixed Window.Location and
 * Window.Size keys. Once started, it copies the application's own location and size onto the owner
 * frame instead. Closing with an empty prefix exits the application.
 */
package com.quabelix.ui;

import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

final class WindowTracker implements ComponentListener, WindowListener {

	private String prefix;
	private Window window;
	private final MainFrame owner;

	WindowTracker(MainFrame owner, String prefix, Window window) {
		this.owner = owner;
		// Any other prefix gains a dot, e.g. "dialog" gives keys such as "dialog.Window.Size"; a
		// null or empty prefix gives the plain keys.
		if ((prefix == null) || prefix.equals("")) {
			this.prefix = "";
		} else {
			this.prefix = prefix + ".";
		}
		this.window = window;
		window.addComponentListener(this);
		window.addWindowListener(this);
	}

	public final void componentHidden(ComponentEvent event) {
	}

	public final void componentMoved(ComponentEvent event) {
		if (MainFrame.getApplication(owner).isStarted()) {
			// While started, the position comes from the application rather than from the tracked
			// window.
			owner.setLocation(MainFrame.getApplication(owner).getLocationOnScreen());
		} else {
			MainFrame.getApplication(owner).setValue(prefix + "Window.Location", window.getX() + "_" + window.getY());
		}
	}

	public final void componentResized(ComponentEvent event) {
		if (MainFrame.getApplication(owner).isStarted()) {
			owner.setSize(MainFrame.getApplication(owner).getSize());
		} else {
			MainFrame.getApplication(owner).setValue(prefix + "Window.Size", window.getWidth() + "_" + window.getHeight());
		}
	}

	public final void componentShown(ComponentEvent event) {
	}

	public final void windowActivated(WindowEvent event) {
	}

	/**
	 * Detaching here stops a closed window from writing any more values.
	 */
	public final void windowClosed(WindowEvent event) {
		window.removeComponentListener(this);
		window.removeWindowListener(this);
	}

	public final void windowClosing(WindowEvent event) {
		// Only a tracker created with an empty prefix ends the application when its window closes.
		if (prefix.equals("")) {
			MainFrame.getApplication(owner).exit();
		}
	}

	public final void windowDeactivated(WindowEvent event) {
	}

	public final void windowDeiconified(WindowEvent event) {
	}

	public final void windowIconified(WindowEvent event) {
	}

	public final void windowOpened(WindowEvent event) {
	}
}
