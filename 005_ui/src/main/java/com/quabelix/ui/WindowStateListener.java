/*
 * Tracks a window's moves, resizes and activation so its location, size and maximized state can be
 * stored as model parameters, along with the active time for the main frame. The constructor
 * registers move-finished and resize-finished callbacks on the root pane. A move first records the
 * size and screen in componentMoved; the finished callback puts that size back if the screen
 * changed. Then, when repositioning is on, it either saves the state or pulls an off-screen window
 * back. Keys carry the given name plus a dot, or no prefix for the main frame. Closing saves the
 * state, and the closed event detaches this listener from the window.
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A class to track resize and move actions and allow saving the window information on close.
 *
 */
final class WindowStateListener implements ComponentListener, WindowListener {

    private final Model model;
    private final String prefix;
    private final Window window;
    /**
     * Set while the stored bounds are being applied, so the next off-screen check clamps or
     * centers the window instead of applying them again.
     */
    private boolean restorePending;
    private boolean saveOnClose;
    /**
     * Start of the current active stretch in milliseconds, or 0 while minimized or once the
     * stretch has been counted.
     */
    private long activeSince = System.currentTimeMillis();
    /**
     * Accumulated active seconds, seeded from the stored Application.VisibleTime.
     */
    private int visibleSeconds;
    /**
     * Size and screen captured at the first move event, and cleared when the move finishes.
     */
    private Dimension savedSize;
    private GraphicsDevice savedDevice;

    WindowStateListener(Model model, String prefix, Window window, boolean repositionWhenDisplaced) {
        this.model = model;
        // A prefix "MyDialog" becomes "MyDialog.", so keys read as "MyDialog.Window.Size"; a null
        // or empty prefix gives unprefixed keys.
        this.prefix = (prefix != null && !prefix.isEmpty()) ? prefix + "." : "";
        this.window = window;
        // The main frame (no prefix) always saves its state; prefixed windows save only when
        // repositioning is on.
        saveOnClose = ((prefix == null) || prefix.isEmpty()) || repositionWhenDisplaced;
        visibleSeconds = model.getIntParam("Application.VisibleTime", 0);
        if (this.prefix.isEmpty() && (!(window instanceof MainFrame))) {
            LogManager.logError(new IllegalStateException("Showing a dialog without property that is not a MainFrame."));
        }
        JRootPane rootPane = WindowUtils.getRootPane(window);
        // Both callbacks are registered with a delay argument of 300. With repositioning on, a
        // finished resize goes through the same off-screen check or save as a finished move.
        EventUtils.onResizeFinished(rootPane, (event) -> {
            if (repositionWhenDisplaced) {
                restoreLocation();
            }
        }, 300);
        EventUtils.onMoveFinished(rootPane, (event) -> {
            // Devices are compared by reference. If the window ended on a different screen than at
            // the start of the move, the size it had then is put back. Clearing both fields lets
            // the next move capture fresh values.
            if (savedSize != null && window.getGraphicsConfiguration().getDevice() != savedDevice) {
                // Restore the size when the window moved to another screen
                window.setSize(savedSize);
            }
            savedSize = null;
            savedDevice = null;
            if (repositionWhenDisplaced) {
                restoreLocation();
            }
        }, 300);
    }

    @Override
    public final void componentHidden(ComponentEvent ce) {
    }

    @Override
    public final void componentMoved(ComponentEvent ce) {
        // Remember the size and screen before the move
        if (window.isActive() && savedSize == null) { // Do not track not active windows
            // Only the first move event of a drag is kept, since savedSize stays set until the
            // finished callback clears it.
            savedSize = window.getSize();
            savedDevice = window.getGraphicsConfiguration().getDevice();
        }
    }

    private void restoreLocation() {
        // A window that is on a screen, or that is maximized, has its state saved instead of being
        // moved.
        if (isOffScreen(window) && !WindowUtils.isMaximized(window)) {
            if (model.getApp().isApplet()) {
                if (!prefix.isEmpty()) {
                    // In an applet, a prefixed window is placed at the applet's screen location,
                    // and the main frame is left where it is.
                    window.setLocation(model.getApp().getLocationOnScreen());
                }
            } else {
                if (restorePending) {
                    Point location = window.getLocation();
                    // Second pass: negative coordinates are clamped, so (-50, 120) becomes (0,
                    // 120).
                    if (location.x < 0 || location.y < 0) {
                        window.setLocation(Math.max(location.x, 0), Math.max(location.y, 0));
                    } else {
                        // Saved bounds already tried, center on the owner instead
                        Window owner = window.getOwner();
                        // Ownerless dialogs fall back to the main frame. For the main frame the
                        // owner stays null, and setLocationRelativeTo(null) centers it on the
                        // screen.
                        if (owner == null && (!(window instanceof MainFrame))) {
                            owner = model.getApp().getMainFrame();
                        }
                        window.setLocationRelativeTo(owner);
                    }
                    restorePending = false;
                } else {
                    // First pass: the stored Window.Location and Window.Size are applied later on
                    // the event thread. That moves the window and leads back here with
                    // restorePending set.
                    SwingUtilities.invokeLater(() -> {
                        restorePending = true;
                        Point location = StringUtils.toPoint(model.getParam(prefix + "Window.Location"));
                        Dimension size = StringUtils.toDimension(model.getParam(prefix + "Window.Size"));
                        window.setSize(size);
                        window.setLocation(location);
                    });
                }
            }
        } else {
            saveState();
        }
    }

    @Override
    public final void componentResized(ComponentEvent ce) {
        if (prefix.isEmpty() && model.getApp().isApplet()) {
            // Workaround for resizing on the MainFrame for JApplet
            window.setSize(model.getApp().getSize());
        }
    }

    private void saveState() {
        if (saveOnClose) {
            // A maximized window stores only the flag, leaving the last normal location and size
            // in place.
            if (WindowUtils.isMaximized(window)) {
                model.setParam(prefix + "Window.Maximized", "true");
            } else if (isOffScreen(window) || !hasSize(window)) {
                // Do not save position
            } else {
                Point location = window.getLocation();
                model.setParam(prefix + "Window.Location", StringUtils.toString(location));
                Dimension size = window.getSize();
                model.setParam(prefix + "Window.Size", StringUtils.toString(size));
                model.setParam(prefix + "Window.Maximized", null);
            }
        }
    }

    @Override
    public final void componentShown(ComponentEvent ce) {
    }

    @Override
    public final void windowActivated(WindowEvent we) {
        activeSince = System.currentTimeMillis();
    }

    @Override
    public final void windowDeactivated(WindowEvent we) {
        // Losing focus ends an active stretch, so the main frame's total is written on each
        // deactivation.
        saveVisibleTime();
    }

    @Override
    public final void windowIconified(WindowEvent we) {
        // Milliseconds are truncated to whole seconds, so 2999 ms adds 2. An inactive window has
        // nothing left to add.
        if (activeSince > 0) {
            visibleSeconds += (int) ((System.currentTimeMillis() - activeSince) / 1000L);
        }
        activeSince = 0; // Minimized, no visible time counted until restored
    }

    @Override
    public final void windowDeiconified(WindowEvent we) {
        activeSince = System.currentTimeMillis();
    }

    @Override
    public final void windowOpened(WindowEvent we) {
    }

    @Override
    public final void windowClosing(WindowEvent we) {
        saveState();
        // Closing the main frame saves its state first, then exits the application.
        if (we.getWindow() instanceof MainFrame) {
            model.getApp().exit();
        }
    }

    @Override
    public final void windowClosed(WindowEvent we) {
        if (we.getWindow() instanceof MainFrame) {
            saveVisibleTime();
        }
        // Removing both listener roles means the window no longer reports its events to this
        // instance.
        window.removeComponentListener(this);
        window.removeWindowListener(this);
    }

    private void saveVisibleTime() {
        // Visible time is tracked only for the main frame. The total builds on the value stored in
        // "Application.VisibleTime". The time is counted once, until the window is active again.
        if (prefix.isEmpty()) {
            if (activeSince > 0) {
                visibleSeconds += (int) ((System.currentTimeMillis() - activeSince) / 1000L);
                activeSince = 0;
            }
            model.setParam("Application.VisibleTime", "" + visibleSeconds);
        }
    }

    private static boolean isOffScreen(Window window) {
        // Sometimes the window is outside of the screen
        Point location = window.getLocation();
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        // A window is a candidate in four cases. It lies more than 4 pixels to the left with its
        // right edge at or left of x=30 (x=-500 with width 400 gives -100). It lies more than 10
        // pixels above while decorated, or with its bottom edge at or above y=20. Or it starts at
        // or beyond the primary screen's width or height. It counts as off screen only when
        // WindowUtils.getScreenBounds finds no screen for that location.
        if (   (location.x < -4 && (location.x >= -4 || location.x + window.getWidth() <= 30))
            || (location.y < -10 && (location.y >= 10 || location.y + window.getHeight() <= 20 || !WindowUtils.isUndecorated(window)))
            || location.x >= dimension.width
            || location.y >= dimension.height
           )  {
            // Check other screens
            return WindowUtils.getScreenBounds(location) == null;
        }
        return false;
    }

    private static boolean hasSize(Window window) {
        // A width or height of 0 or 1 is treated as not laid out, so such bounds are never saved.
        return window.getWidth() > 1 && window.getHeight() > 1;
    }

}
