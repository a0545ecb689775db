/*
 * Builds an undecorated frame sized to one screen's bounds. Escape disposes the frame, and when
 * more than one screen exists, F2 steps the frame to the next screen. The index of the current
 * screen is kept in the root pane's "FrameScreenIndex" client property. It is set when the window
 * opens and advanced, wrapping around, by moveToNextScreen. getDefaultScreen finds where the
 * starting device sits in the device array.
 */
package com.quabelix.ui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class FullScreenUtils {

    private FullScreenUtils() {
    }

    public static JFrame createFullScreenFrame() {
        return createFullScreenFrame(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice());
    }

    public static JFrame createFullScreenFrame(GraphicsDevice defaultScreen) {
        final GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        GraphicsConfiguration gc = defaultScreen.getDefaultConfiguration();
        final JFrame frame = new JFrame(gc);
        frame.setSize(gc.getBounds().width, gc.getBounds().height);
        frame.setUndecorated(true);
        frame.setLocationRelativeTo(null);
        Action closeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                frame.dispose();
            }
        };
        KeyStroke closeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        JRootPane rootPane = frame.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes the key work wherever focus is inside the frame, not only
        // when the root pane itself has focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(closeKey, "closeWindow");
        rootPane.getActionMap().put("closeWindow", closeAction);
        // Disable shadow window
        rootPane.putClientProperty("Window.shadow", false);

        // With a single screen no F2 binding is added, since moving would always land on the same
        // screen.
        if (screenDevices.length > 1) {
            Action switchAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    SwingUtilities.invokeLater(() -> {
                        moveToNextScreen(frame, screenDevices);
                    });
                }
            };
            KeyStroke switchKey = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(switchKey, "switchScreen");
            rootPane.getActionMap().put("switchScreen", switchAction);
        }

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent we) {
                // The index must be stored before any queued move runs, because moveToNextScreen
                // unboxes this property and would fail on null.
                SwingUtilities.getRootPane(we.getWindow()).putClientProperty("FrameScreenIndex", getDefaultScreen(screenDevices, defaultScreen));
                // Queues twice as many moves as there are screens, and each move advances one
                // screen, so the frame ends on the screen it opened on. For example, with two
                // screens starting at index 0, the moves go 1, 0, 1, 0.
                for (int i=0; i<screenDevices.length*2; i++) {
                    SwingUtilities.invokeLater(() -> {
                        moveToNextScreen(we.getWindow(), screenDevices);
                    });
                }
            }
        });
        return frame;
    }

    private static void moveToNextScreen(Window window, GraphicsDevice[] screen) {
        // Wraps with modulo. With three screens and a stored index of 2, (2 + 1) % 3 gives 0, the
        // first screen.
        int index = ((int) SwingUtilities.getRootPane(window).getClientProperty("FrameScreenIndex") + 1) % screen.length;
        SwingUtilities.getRootPane(window).putClientProperty("FrameScreenIndex", index);
        GraphicsDevice graphicsDevice = screen[index];
        Rectangle bounds = graphicsDevice.getDefaultConfiguration().getBounds();
        GraphicsConfiguration windowGc = window.getGraphicsConfiguration();
        // If the target screen's X scale differs from the window's current scale, the size is set
        // before the location. Either way the bounds, in logical units, give the size.
        if (windowGc.getDefaultTransform().getScaleX() != graphicsDevice.getDefaultConfiguration().getDefaultTransform().getScaleX()) {
            window.setSize(bounds.width, bounds.height);
            window.setLocation(bounds.x, bounds.y);
        } else {
	    window.setSize(bounds.width, bounds.height);
            window.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public static int getDefaultScreen(GraphicsDevice[] screenDevices, GraphicsDevice defaultScreen) {
        for (int i=0; i<screenDevices.length; i++) {
            GraphicsDevice gd = screenDevices[i];
            // Devices are matched by ID string rather than by reference. The first match wins, and
            // 0 is returned if none matches.
            if (gd.getIDstring().equals(defaultScreen.getIDstring())) {
                return i;
            }
        }
        return 0;
    }

}
