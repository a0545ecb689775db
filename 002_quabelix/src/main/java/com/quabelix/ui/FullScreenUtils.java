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
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Utility class for showing application in full screen
 */
public class FullScreenUtils {

    /**
     * Create a JFrame on the default screen in full screen mode.
     * Pressing ESCAPE key closes the full screen frame.
     * @return the JFrame to display in full screen
     */
    public static JFrame createFullScreenFrame() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = ge.getDefaultScreenDevice();
        return createFullScreenFrame(device);
    }

    /**
     * Create a JFrame for a device in full screen mode.
     * Pressing ESCAPE key closes the full screen frame and pressing F2 switch to other monitor.
     * @param defaultDevice the device to use as default
     * @return the JFrame to display in full screen
     */
    public static JFrame createFullScreenFrame(GraphicsDevice defaultDevice) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] screens = ge.getScreenDevices();
        // The frame is built on the target device's configuration and sized to that screen's
        // bounds.
        GraphicsConfiguration configuration = defaultDevice.getDefaultConfiguration();
        JFrame frame = new JFrame(configuration);
        frame.setSize(configuration.getBounds().width, configuration.getBounds().height);
        frame.setUndecorated(true);
        frame.setLocationRelativeTo(null);
        AbstractAction exitAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Only this frame is disposed; the application is not exited.
                frame.dispose();
            }
        };
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        JRootPane rootPane = frame.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "closeWindow");
        rootPane.getActionMap().put("closeWindow", exitAction);
        // F2 is bound only when there is more than one screen to switch to.
        if (screens.length > 1) {
            AbstractAction switchScreenAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Deferred so the move runs after the current key event has been handled.
                    SwingUtilities.invokeLater(() -> moveToNextScreen(frame, screens));
                }
            };
            key = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "switchScreen");
            rootPane.getActionMap().put("switchScreen", switchScreenAction);
        }
        frame.addWindowListener(new WindowAdapter(){
            @Override
            public void windowOpened(WindowEvent we) {
                // The index must be stored before any move, because moveToNextScreen unboxes it
                // and fails when it is absent.
                WindowUtils.setProperty(we.getWindow(), "FrameScreenIndex", getDefaultScreen(screens, defaultDevice));
                // Move to next screen to force back at default screen
                for (int i = 0; i < screens.length * 2; i++) {
                    SwingUtilities.invokeLater(() -> moveToNextScreen(we.getWindow(), screens));
                }
            }
        });
        return frame;
    }

    /**
     * Move the window to the next screen
     * @param window to move
     * @param screens
     */
    private static void moveToNextScreen(Window window, GraphicsDevice[] screens) {
        int screenIndex = (Integer) WindowUtils.getProperty(window, "FrameScreenIndex");
        // Wraps around, so the last screen is followed by screen 0.
        screenIndex = (screenIndex + 1) % screens.length;
        WindowUtils.setProperty(window, "FrameScreenIndex", screenIndex);
        GraphicsDevice screen = screens[screenIndex];
        int fsWidth = screen.getDefaultConfiguration().getBounds().width;
        int fsHeight = screen.getDefaultConfiguration().getBounds().height;
        Rectangle bounds = screen.getDefaultConfiguration().getBounds();
        if (window.getGraphicsConfiguration().getDefaultTransform().getScaleX() != screen.getDefaultConfiguration().getDefaultTransform().getScaleX()) {
            // Scale is different, change size then position
            window.setSize(fsWidth, fsHeight);
            window.setLocation(bounds.x, bounds.y);
        } else {
            // Scale is equal, change position
            window.setSize(fsWidth, fsHeight);
            window.setBounds(bounds.x, bounds.y, fsWidth, fsHeight);
        }
    }

    /**
     * Get index of default screen
     * @param screens
     * @param defaultScreen
     * @return the index of the device corresponding to the default device
     */
    public static int getDefaultScreen(GraphicsDevice[] screens, GraphicsDevice defaultScreen) {
        // Devices are matched by ID string, not identity. If none matches, screen 0 is used.
        for (int i = 0; i < screens.length; i++) {
            GraphicsDevice device = screens[i];
            if (device.getIDstring().equals(defaultScreen.getIDstring())) {
                return i;
            }
        }
        return 0;
    }

}
