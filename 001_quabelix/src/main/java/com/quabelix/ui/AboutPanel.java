package com.quabelix.ui;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AboutPanel extends FormPanel {

	private Application application;
	private JButton closeButton;

	public AboutPanel(Application app) {
		application = app;
		// build the content panel
		final String title = application.getValue("Application.name") + " " + application.getValue("Application.version");
		final String subtitle = application.getValue("Application.description");

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// The link target is the homepage value with license.html appended directly, with no
		// separator added between them.
		JComponent copyrightButton = BrowserControl.createLinkButton(application.getValue("Application.homepage") + "license.html",
				application.getValue("Application.copyright"), null);
		JPanel copyrightPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		copyrightPanel.add(copyrightButton);
		// The FlowLayout rows use zero gaps, so this one-space label is what keeps the link and
		// vendor text apart.
		copyrightPanel.add(new JLabel(" "));
		copyrightPanel.add(new JLabel(application.getValue("Application.vendor")));
		panel.add(copyrightPanel);

		JLabel homePageLabel = new JLabel(application.getText("HomePage") + ": ");
		JComponent homePageButton = BrowserControl.createLinkButton(application.getValue("Application.homepage"), null, null);
		JPanel homePagePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		homePagePanel.add(homePageLabel);
		homePagePanel.add(homePageButton);
		panel.add(homePagePanel);

		// OS name and Java version are read from system properties once, when the panel is built.
		String infoSystem = application.getText("InfoSystem") + ": " + System.getProperty("os.name") + "; Java " + System.getProperty("java.version");
		JPanel systemPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		systemPanel.add(new JLabel(infoSystem));
		panel.add(systemPanel);

		// create the close button
		Action closeAction = application.getActionManager().createAction("Close", this, false);
		// Kept in a field so callers can reach it through getCloseButton, as MenuFactory.about
		// does to focus it.
		closeButton = new JButton(closeAction);

		// build the form panel
		buildForm(title, subtitle, panel, new JButton[] { closeButton });
	}

	public final JButton getCloseButton() {
		return closeButton;
	}

	public final void close() {
		// Disposes the whole top-level window rather than only this panel, so the panel must
		// already sit inside a Window.
		Window parent = (Window) getTopLevelAncestor();
		parent.dispose();
	}

}
