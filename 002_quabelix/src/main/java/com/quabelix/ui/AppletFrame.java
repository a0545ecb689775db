/*
 * Lets the base class treat an applet like a main window. It is a JFrame that never shows itself
 * and hands its menu bar, root, content, glass and layered panes, graphics, transfer handler,
 * location and size over to the wrapped applet, so components added to its content pane appear
 * inside the applet's page.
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
 * A fake frame for applet
 */
public class AppletFrame extends JFrame {
    
    private final JApplet applet;

    public AppletFrame(JApplet applet) {
        this.applet = applet;
    }

    /**
     * The applet is already shown by its page, so no separate window is ever made visible.
     */
    @Override
    public void setVisible(boolean b) {
        // Do nothing
    }

    @Override
    public void setJMenuBar(JMenuBar menubar) {
        applet.setJMenuBar(menubar);
    }

    @Override
    public JRootPane getRootPane() {
        return applet.getRootPane();
    }

    @Override
    public Container getContentPane() {
        return applet.getContentPane();
    }

    @Override
    public Component getGlassPane() {
        return applet.getGlassPane();
    }

    @Override
    public JLayeredPane getLayeredPane() {
        return applet.getLayeredPane();
    }

    @Override
    public Graphics getGraphics() {
        return applet.getGraphics();
    }

    @Override
    public TransferHandler getTransferHandler() {
        return applet.getTransferHandler();
    }

    /**
     * Returns the screen position rather than a position relative to a parent, so both location
     * getters agree.
     */
    @Override
    public Point getLocation() {
        return applet.getLocationOnScreen();
    }

    @Override
    public Point getLocationOnScreen() {
        return applet.getLocationOnScreen();
    }

    @Override
    public Dimension getSize() {
        return applet.getSize();
    }
    
}
