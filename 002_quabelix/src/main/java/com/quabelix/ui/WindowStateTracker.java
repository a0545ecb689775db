package com.quabelix.ui;

import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

/**
 * Track the position and size of the window/dialog and store them in the model parameters.
 * For the main window, also track the time the application was visible.
 */
final class WindowStateTracker implements ComponentListener, WindowListener {

	private final Model model;
	private final String prefix;
	private final Window window;
	private boolean restored;
	private long activatedAt = System.currentTimeMillis();
	private int visibleTime;

	WindowStateTracker(Model model, String prefix, Window window) {
		this.model = model;
		// An empty prefix marks the main window, and every main-window check below tests for it. A
		// non-empty prefix gets a dot, so "Find" gives keys like "Find.Window.Location".
		this.prefix = prefix.isEmpty() ? "" : prefix + ".";
		this.window = window;
		// Seeded from the stored total so that each save adds this session's time to it instead of
		// replacing it.
		visibleTime = model.getIntParam("AppVisibleTime", 0);
	}

	private boolean shouldRememberBounds() {
		if (!prefix.isEmpty()) {
			// Sub-window (dialog)
			return model.getBoolParam(prefix + "Window.RememberPopupsPositionAndSize", model.getBoolParam("Window.RememberPopupsPositionAndSize", true));
		}
		return true;
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
		if (!shouldRememberBounds()) {
			return;
		}
		Point p = window.getLocation();
		// An off-screen location is never stored, so the last saved one stays usable for
		// restoring. A maximized window skips this branch and its location is stored even when
		// off-screen.
		if (WindowUtils.isOutOfScreen(window, p) && !WindowUtils.isMaximized(window)) {
			if (model.getApp().isApplet()) {
				if (!prefix.isEmpty())
					window.setLocation(model.getApp().getLocationOnScreen());
			} else if (restored) {
				// Already restored once, center it on the owner instead
				window.setLocationRelativeTo(window.getOwner());
			} else {
				// Deferred until the current move event is done. The flag is set first, so moves
				// caused by restoring take the centring branch rather than restoring again.
				SwingUtilities.invokeLater(() -> {
					// Restore the last saved bounds
					restored = true;
					Point loc = StringUtils.toPoint(model.getParam(prefix + "Window.Location"));
					Dimension size = StringUtils.toDimension(model.getParam(prefix + "Window.Size"));
					window.setSize(size);
					window.setLocation(loc);
				});
			}
		} else {
			model.setParam(prefix + "Window.Location", StringUtils.toString(p));
		}
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		if (prefix.isEmpty() && model.getApp().isApplet()) {
			window.setSize(model.getApp().getSize());
			return;
		}
		if (!shouldRememberBounds()) {
			return;
		}
		Point p = window.getLocation();
		if (!WindowUtils.isOutOfScreen(window, p)) {
			Dimension size = window.getSize();
			model.setParam(prefix + "Window.Size", StringUtils.toString(size));
			model.setParam(prefix + "Window.Maximized", "-1");
		} else if (WindowUtils.isMaximized(window)) {
			model.setParam(prefix + "Window.Maximized", "0");
		}
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void windowActivated(WindowEvent e) {
		activatedAt = System.currentTimeMillis();
	}

	@Override
	public final void windowDeactivated(WindowEvent e) {
		saveVisibleTime();
	}

	@Override
	public final void windowIconified(WindowEvent e) {
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {
	}

	@Override
	public final void windowOpened(WindowEvent e) {
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		// Only closing the main window saves the visible time and exits the application; dialogs
		// just close.
		if (prefix.isEmpty()) {
			saveVisibleTime();
			model.getApp().exit();
		}
	}

	@Override
	public final void windowClosed(WindowEvent e) {
		// Clean up listeners
		window.removeComponentListener(this);
		window.removeWindowListener(this);
	}

	private void saveVisibleTime() {
		if (prefix.isEmpty()) { // Only save for the main window
			// Counts whole seconds and drops the remainder on each save, e.g. 2500 ms adds 2. The time
			// is counted once, until the window is activated again.
			int activeTime = activatedAt > 0 ? (int) ((System.currentTimeMillis() - activatedAt) / 1000) : 0;
			visibleTime += activeTime;
			activatedAt = 0;
			model.setParam("AppVisibleTime", "" + visibleTime);
		}
	}

}
