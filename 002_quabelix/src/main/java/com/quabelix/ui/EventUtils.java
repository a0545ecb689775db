package com.quabelix.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.EventObject;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Short forms to listen to component events.
 */
public final class EventUtils {

    private EventUtils() {
    }

    public static void onSelect(JComboBox<?> comboBox, ActionListener listener) {
        comboBox.addActionListener(listener);
    }

    public static void onSelect(AbstractButton button, ActionListener listener) {
        button.addActionListener(listener);
    }

    /**
     * Calls the listener when a button is selected or unselected or a spinner value changes.
     */
    public static void onValueChanged(Consumer<EventObject> listener, JComponent... components) {
        for (JComponent component : components) {
            if (component instanceof JSpinner) {
                ((JSpinner) component).addChangeListener(listener::accept);
            } else if (component instanceof AbstractButton) {
                ((AbstractButton) component).addItemListener(listener::accept);
            }
        }
    }

    /**
     * Binds the action's accelerator in the component's window to the action, under the action's
     * Action.DEFAULT name.
     */
    public static void addShortcut(JComponent component, Action action) {
        Object name = action.getValue(Action.DEFAULT);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), name);
        component.getActionMap().put(name, action);
    }

    /**
     * Removes the key bindings of the action named name.
     */
    public static void removeShortcuts(JComponent component, String name) {
        InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        KeyStroke[] keys = inputMap.keys();
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (name.equals(inputMap.get(keys[i]))) {
                inputMap.remove(keys[i]);
            }
        }
        component.getActionMap().remove(name);
    }

    /**
     * Calls the listener once the window of the root pane has not been resized for delay ms.
     */
    public static void onResizeFinished(JRootPane rootPane, Consumer<ComponentEvent> listener, int delay) {
        onFinished(rootPane, listener, delay, false);
    }

    /**
     * Calls the listener once the window of the root pane has not been moved for delay ms.
     */
    public static void onMoveFinished(JRootPane rootPane, Consumer<ComponentEvent> listener, int delay) {
        onFinished(rootPane, listener, delay, true);
    }

    private static void onFinished(JRootPane rootPane, Consumer<ComponentEvent> listener, int delay, boolean moves) {
        Component window = SwingUtilities.getWindowAncestor(rootPane);
        Component watched = window == null ? rootPane : window;
        ComponentEvent[] last = new ComponentEvent[1];
        Timer timer = new Timer(delay, e -> listener.accept(last[0]));
        timer.setRepeats(false);
        watched.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent event) {
                if (moves) {
                    last[0] = event;
                    timer.restart();
                }
            }

            @Override
            public void componentResized(ComponentEvent event) {
                if (!moves) {
                    last[0] = event;
                    timer.restart();
                }
            }
        });
    }
}
