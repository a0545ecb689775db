/*
 * Builds a title component: a gradient label at the default font size plus sizeIncrease points,
 * wrapped in a one-cell grid so the label fills the panel.
 */
package com.quabelix.ui;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TitleLabels {

	public static JComponent createTitleLabel(String text, int sizeIncrease) {
		JPanel panel = new JPanel(new GridLayout(1, 1));
		GradientLabel label = new GradientLabel(text);
		label.setFont(label.getFont().deriveFont(((float) label.getFont().getSize()) + sizeIncrease));
		panel.add(label);
		return panel;
	}

}
