/*
 * Builds a minimal application on the framework: a panel with one label showing
 * Application.description, and a menu bar holding the framework's File and Help menus. launch sets
 * the arguments before it builds the menus and shows the interface.
 */
package com.quabelix.example;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import com.quabelix.ui.Application;

/**
 * The shortest application on this framework: its texts come from resources/Example.properties.
 */
public class Example extends Application {

	protected JPanel getUserInterface() {
		JPanel panel = new JPanel();
		panel.add(new JLabel(getProperty("Application.description")));
		return panel;
	}

	void launch(String[] args) {
		setArguments(args);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(getActionContext().createFileMenu());
		menuBar.add(getActionContext().createHelpMenu());
		setJMenuBar(menuBar);
		showInterface();
	}

	public static void main(String[] args) {
		new Example().launch(args);
	}
}
