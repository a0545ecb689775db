package com.quabelix.ui;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * This Panel is used for a modal dialog and generate the entire content
 * of the dialog.
 * The content panel is not composed of a title, subtitle and buttons.
 * 
 * The {@code buildDialog} method is called by the subclass to build the
 * modal dialog.
 * 
 */
public abstract class DialogPanel extends JPanel {

	/**
	 * The glue on both sides of the content keeps it centred in a taller dialog. The content
	 * panel's own border is replaced. One button is centred and several are right-aligned; buttons
	 * must not be null.
	 */
	public final void buildDialog(String title, String subTitle, JPanel contentPanel, JButton[] buttons) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(TitleLabels.createTitleLabel(" " + title + " ", 10));
		if (subTitle != null) {
			add(TitleLabels.createTitleLabel( "     " + subTitle + "    ", 4));
		}
		add(new JSeparator(JSeparator.HORIZONTAL));
		add(Box.createVerticalStrut(5));
		add(Box.createVerticalGlue());
		contentPanel.setBorder(new EmptyBorder(5, 10, 5, 10));
		add(contentPanel);
		add(Box.createVerticalGlue());
		add(Box.createVerticalStrut(5));
		JPanel buttonPanel = new JPanel();
		if (buttons.length > 1) {
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		} else {
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		}
		for (int i = 0; i < buttons.length; i++) {
			buttonPanel.add(buttons[i]);
		}
		add(buttonPanel);
	}

}
