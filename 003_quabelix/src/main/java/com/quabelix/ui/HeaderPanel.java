package com.quabelix.ui;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Panel with a title, an optional subtitle and a row of buttons at the bottom,
 * to be used as a dialog box body.
 */
public abstract class HeaderPanel extends JPanel {

	/**
	 * @param title the title
	 * @param subtitle the subtitle, or null for none
	 * @param panel the body panel
	 * @param buttons the buttons shown at the bottom
	 */
	public void initUI(String title, String subtitle, JPanel panel, JButton[] buttons) {
		// Children stack top to bottom: title, optional subtitle, separator, the body between two
		// glues, then the buttons.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(UIUtils.createGradientLabel(" " + title + " ", 10));
		if (subtitle != null) {
			add(UIUtils.createGradientLabel("     " + subtitle + "    ", 4));
		}
		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(5));
		add(Box.createVerticalGlue());
		panel.setBorder(new EmptyBorder(5, 10, 5, 10));
		add(panel);
		add(Box.createVerticalGlue());
		add(Box.createVerticalStrut(5));
		JPanel jpButtons = new JPanel();
		// Several buttons align right and a single one is centered; an empty array gives an empty
		// centered row.
		if (buttons.length > 1) {
			jpButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		} else {
			jpButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		}
		for (int i = 0; i < buttons.length; i++) {
			jpButtons.add(buttons[i]);
		}
		add(jpButtons);
	}

	protected void addLabel(String text) {
		addLabel(text, this);
	}

	protected void addLabel(String text, JPanel panel) {
		// The label is wrapped in a gapless leading FlowLayout panel so it keeps its preferred
		// size and stays left aligned.
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		JLabel jl = new JLabel(text);
		labelPanel.add(jl);
		panel.add(labelPanel);
	}
}
