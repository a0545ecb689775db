/*
 * Lets code written against a JFrame run inside a JApplet. Pane, graphics, size and location
 * queries are answered by the wrapped applet, menu bars are installed on it, and showing or hiding
 * the frame does nothing. Each delegating getter falls back to the normal JFrame behaviour while
 * no applet is set.
 */
package com.quabelix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.TransferHandler;

/**
 * A JFrame which delegates to a JApplet, so that the applet is used in place
 * of the JFrame.
 */
public class AppletFrame extends JFrame {

    /**
     * Target of all delegation; it is null while the JFrame superclass constructor runs and stays
     * null if null is passed in, in which case the getters use the frame's own components.
     */
    private final JApplet applet;

    public AppletFrame(final JApplet applet) {
        this.applet = applet;
    }

    /**
     * Visibility changes are ignored, so this call never turns the frame into a window of its own.
     */
    @Override
    public void setVisible(final boolean b) {
        // nothing to do
    }

    @Override
    public void setJMenuBar(final JMenuBar menubar) {
        applet.setJMenuBar(menubar);
    }

    @Override
    public JRootPane getRootPane() {
        // Falls back to the frame's own root pane while applet is null, as it is before the
        // constructor body has assigned the field.
        if (applet == null) {
            return super.getRootPane();
        }
        return applet.getRootPane();
    }

    @Override
    public Container getContentPane() {
        if (applet == null) {
            return super.getContentPane();
        }
        return applet.getContentPane();
    }

    @Override
    public Component getGlassPane() {
        if (applet == null) {
            return super.getGlassPane();
        }
        return applet.getGlassPane();
    }

    @Override
    public JLayeredPane getLayeredPane() {
        if (applet == null) {
            return super.getLayeredPane();
        }
        return applet.getLayeredPane();
    }

    @Override
    public Graphics getGraphics() {
        if (applet == null) {
            return super.getGraphics();
        }
        return applet.getGraphics();
    }

    @Override
    public TransferHandler getTransferHandler() {
        // Goes through getRootPane, so once the applet is set the handler is read from and stored
        // on the applet's root pane.
        return getRootPane().getTransferHandler();
    }

    @Override
    public void setTransferHandler(final TransferHandler newHandler) {
        getRootPane().setTransferHandler(newHandler);
    }

    @Override
    public Point getLocation() {
        if (applet == null) {
            return super.getLocation();
        }
        // Reports the applet's position on screen rather than a position within a parent
        // container, so getLocation and getLocationOnScreen give the same point.
        return applet.getLocationOnScreen();
    }

    @Override
    public Point getLocationOnScreen() {
        if (applet == null) {
            return super.getLocationOnScreen();
        }
        return applet.getLocationOnScreen();
    }

    @Override
    public Dimension getSize() {
        if (applet == null) {
            return super.getSize();
        }
        return applet.getSize();
    }

}
