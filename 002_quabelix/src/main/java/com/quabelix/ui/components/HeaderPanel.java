/*
 * Panel laid out top to bottom with a vertical BoxLayout. It shows a gradient title, an optional
 * message, a rule, then the caller's main panel padded by 5/10 pixels between glue, then a row of
 * buttons. initUI relies on createHeader to install the BoxLayout before its own add calls, so the
 * header must be built first. Spaces around the title and message inset the text from the
 * gradient's edge.
 */
package com.quabelix.ui.components;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * A header panel showing a title and description above a main panel and a row of buttons.
 */
@Deprecated
public class HeaderPanel extends JPanel {

    public void initUI(String title, String message, JPanel mainPanel, JButton[] buttons) {
        createHeader(title, message);
        add(Box.createVerticalStrut(5));
        add(Box.createVerticalGlue());
        mainPanel.setBorder(new EmptyBorder(5, 10, 5, 10)); // top, left, bottom, right
        add(mainPanel);
        add(Box.createVerticalGlue());
        add(Box.createVerticalStrut(5));
        JPanel buttonPanel = new JPanel();
        // With more than one button the row is right-aligned; with one button or none it is
        // centered. Buttons and edges are 5 pixels apart.
        if (buttons.length > 1) {
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5)); // space between buttons and borders
        } else {
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        }
        for (JButton button : buttons) {
            buttonPanel.add(button);
        }
        add(buttonPanel);
    }

    public void createHeader(String title, String message) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(ComponentFactory.createGradientLabel(" "+title+" ", 10));
        if (message != null) {
            add(ComponentFactory.createGradientLabel("     "+message+"    ", 4));
        }
        add(new JSeparator(JSeparator.HORIZONTAL));
    }

    protected void addLabel(String message) {
        addLabel(message, this);
    }

    /**
     * The label sits in a zero-gap, left-aligned flow panel so it hugs the left edge inside the
     * vertical BoxLayout instead of floating.
     */
    protected void addLabel(String message, JPanel panel) {
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        labelPanel.add(new JLabel(message));
        panel.add(labelPanel);
    }
}
