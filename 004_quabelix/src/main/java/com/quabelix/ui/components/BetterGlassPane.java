/*
 * A transparent panel that installs itself as a root pane's glass pane and receives every mouse,
 * mouse motion, wheel and key event in the application through the AWT toolkit. eventDispatched
 * keeps only mouse events whose source lies in the same root pane, converts them to this panel's
 * coordinates and hands them to listeners held in a private list rather than Swing's own. If a
 * listener consumes the converted copy, the original is consumed too. contains decides which
 * points the panel claims, leaving points over components with a non-default cursor to the content
 * beneath. paintComponent draws a resize grip on request.
 */
package com.quabelix.ui.components;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Glass pane to react on event under a component.
 */
public class BetterGlassPane extends JPanel implements AWTEventListener {
    private static final long serialVersionUID = 1L;

    /**
     * Root pane whose events are forwarded. While it is null, eventDispatched ignores everything.
     * contains reads its content pane, so it must be set before the panel is hit-tested.
     */
    private JRootPane glassRootPane;
    /**
     * The mouse listener add, remove and get overrides use this list, so those listeners are
     * reached only through eventDispatched and not through Swing's normal dispatch to this panel.
     */
    private EventListenerList listeners = new EventListenerList();

    public BetterGlassPane() {
        this(null);
    }
    public BetterGlassPane(final JRootPane rootPane) {
        // The listener is registered for the whole application, so events from any window arrive
        // here and are filtered by root pane afterwards.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        this.glassRootPane = rootPane;
        if (rootPane != null) {
            rootPane.setGlassPane(this);
        }
        // Not opaque so the content below shows through. It is made visible so it can take part in
        // event handling once installed.
        setOpaque(false);
        setVisible(true);
    }

    /**
     * Only changes which root pane events are filtered for. Unlike the constructor, it does not
     * install this panel as that pane's glass pane.
     */
    public void setRootPane(JRootPane rootPane) {
        this.glassRootPane = rootPane;
    }

    @Override
    public synchronized MouseListener[] getMouseListeners() {
        return listeners.getListeners(MouseListener.class);
    }

    @Override
    public synchronized void addMouseListener(MouseListener listener) {
        listeners.add(MouseListener.class, listener);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener listener) {
        listeners.remove(MouseListener.class, listener);
    }

    @Override
    public synchronized MouseMotionListener[] getMouseMotionListeners() {
        return listeners.getListeners(MouseMotionListener.class);
    }

    @Override
    public synchronized void addMouseMotionListener(MouseMotionListener listener) {
        listeners.add(MouseMotionListener.class, listener);
    }

    @Override
    public synchronized void removeMouseMotionListener(MouseMotionListener listener) {
        listeners.remove(MouseMotionListener.class, listener);
    }

    @Override
    public synchronized MouseWheelListener[] getMouseWheelListeners() {
        return listeners.getListeners(MouseWheelListener.class);
    }

    @Override
    public synchronized void addMouseWheelListener(MouseWheelListener listener) {
        listeners.add(MouseWheelListener.class, listener);
    }

    @Override
    public synchronized void removeMouseWheelListener(MouseWheelListener listener) {
        listeners.remove(MouseWheelListener.class, listener);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (glassRootPane != null && (event instanceof MouseEvent)) {
            final MouseEvent mouseEvent = (MouseEvent) event;

            final MouseEvent convertedEvent;
            Object source = event.getSource();
            if (source instanceof Component) {
                Component component = (Component) source;
                // Drops events from components in other root panes, such as other windows.
                if (SwingUtilities.getRootPane(component) != glassRootPane) {
                    return;
                }
                // Translates to this panel's coordinates. For example, a click at (5,5) inside a
                // button whose origin is at (100,40) in this panel reaches listeners as (105,45).
                convertedEvent = SwingUtilities.convertMouseEvent(component, mouseEvent, BetterGlassPane.this);
            }
            else {
                convertedEvent = SwingUtilities.convertMouseEvent(null, mouseEvent, BetterGlassPane.this);
            }

            switch (event.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    for (final MouseListener listener : listeners.getListeners(MouseListener.class)) {
                        listener.mouseClicked(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    for (final MouseListener listener : listeners.getListeners(MouseListener.class)) {
                        listener.mousePressed(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    for (final MouseListener listener : listeners.getListeners(MouseListener.class)) {
                        listener.mouseReleased(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    for (final MouseListener listener : listeners.getListeners(MouseListener.class)) {
                        listener.mouseEntered(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_EXITED:
                    for (final MouseListener listener : listeners.getListeners(MouseListener.class)) {
                        listener.mouseExited(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_MOVED:
                    for (final MouseMotionListener listener : listeners.getListeners(MouseMotionListener.class)) {
                        listener.mouseMoved(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    for (final MouseMotionListener listener : listeners.getListeners(MouseMotionListener.class)) {
                        listener.mouseDragged(convertedEvent);
                    }
                    break;
                case MouseEvent.MOUSE_WHEEL:
                    for (final MouseWheelListener listener : listeners.getListeners(MouseWheelListener.class)) {
                        // The cast holds because convertMouseEvent returns a MouseWheelEvent when
                        // given one.
                        listener.mouseWheelMoved((MouseWheelEvent) convertedEvent);
                    }
                    break;
            }

            // Copying the consumed flag back lets a listener here stop the original event.
            if (convertedEvent.isConsumed()) {
                mouseEvent.consume();
            }
        }
        else
        if (glassRootPane != null && (event instanceof KeyEvent)) {
            // Only key releases are forwarded. They are passed unconverted and are not filtered by
            // root pane, and they go to the component's standard key listeners rather than the
            // private list.
            switch (event.getID()) {
                case KeyEvent.KEY_RELEASED:
                    for (final KeyListener listener : getKeyListeners()) {
                        listener.keyReleased((KeyEvent) event);
                    }
                    break;
            }
        }
    }

    /**
     * Claims points at or above the content pane's top edge, where the menu bar or toolbar sits.
     * For a point below that edge, it claims the point unless the deepest component there has a
     * non-default cursor. For example, over a text field showing a text cursor, it returns false
     * so that cursor stays visible.
     */
    @Override
    public boolean contains(int x, int y) {
        Container contentPane = glassRootPane.getContentPane();
        Point glassPoint = SwingUtilities.convertPoint(this, x, y, contentPane);

        // A converted y of 0 or less lies above the content pane, for example y = -3 over the menu
        // bar.
        if (glassPoint.y > 0) {
            Component component = SwingUtilities.getDeepestComponentAt(contentPane, glassPoint.x, glassPoint.y);
            if (component == null || component.getCursor() == Cursor.getDefaultCursor()) {
                return true;
            }
            else {
                return false; // Let the cursor be displayed if there is one
            }
        }
        else {
            // Only let events happen correctly in the main toolbar/menu bar
            return true;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The property must be the String "true"; a Boolean value does not match.
        if ("true".equals(getClientProperty("DrawResize"))) {
            // Fills a translucent 10×10 square in the bottom-right corner, then draws three
            // diagonals at offsets 10, 6 and 2. With a 200×100 panel, the square starts at
            // (190,90) and the first line runs from (190,100) to (200,90).
            g.setColor(new Color(128, 128, 128, 24));
            g.fillRect(getWidth()-10, getHeight()-10, 10, 10);
            g.setColor(new Color(128, 128, 128, 215));
            g.drawLine(getWidth()-10, getHeight(), getWidth(), getHeight()-10);
            g.drawLine(getWidth()-6, getHeight(), getWidth(), getHeight()-6);
            g.drawLine(getWidth()-2, getHeight(), getWidth(), getHeight()-2);
            g.dispose();
        }
    }
}
