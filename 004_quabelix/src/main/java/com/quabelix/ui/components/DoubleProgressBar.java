/*
 * Paints a normal Swing progress bar, then overlays a strip for a second value near the bottom
 * edge in a darker shade of the look-and-feel "ProgressBar.foreground" color. The second value is
 * treated as a percentage of the inner width, separate from the bar's own minimum, maximum and
 * value.
 */
package com.quabelix.ui.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * A 2 values progress bar. It uses ProgressBar foreground color and darker it to
 * display second value
 */
public class DoubleProgressBar extends JProgressBar {

    private int secondValue;

    public void setSecondValue(int value) {
        this.secondValue = value;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Zero or negative values draw nothing. For example, a width of 200, zero insets and a
        // secondValue of 50 give a strip 100 pixels wide that starts at 90% of the height.
        if (secondValue > 0) {
            Graphics2D g2d = (Graphics2D) g;
            Color mainColor = UIManager.getColor("ProgressBar.foreground");
            Color previous = g2d.getColor();
            g2d.setColor(mainColor.darker());
            Insets insets = getInsets();
            g2d.fillRect(
                    insets.left,
                    (int) ((getHeight() * 0.9) - insets.bottom),
                    (getWidth() - insets.right - insets.left) * secondValue / 100,
                    getHeight() - insets.bottom
            );
            g2d.setColor(previous);
        }
    }
}
