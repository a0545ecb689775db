/*
 * Builds the content of a tabbed about dialog with tabs for product details, a change log,
 * licenses, optional contributions and system information, plus a close button underneath. The
 * constructor calls initUI, which asks getPanels for the tabs; each builder fills the fields that
 * later callbacks rely on, so the update check, the what's-new loader and the license toggle only
 * work once their panel has been built. Tab order matters because loadWhatsNew switches to the tab
 * at index 1, which is where getPanels always puts the changes panel. Closing disposes whatever
 * window holds the panel.
 */
package com.quabelix.ui.components;

import com.quabelix.actions.MethodAction;
import com.quabelix.io.ConnectionManager;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BaseMultiResolutionImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Information and system panel.
 */
public class AboutPanel extends JPanel {

	/**
	 * Source of resource strings, icons, actions and the application object for every tab.
	 */
	private final Model model;
	/**
	 * These fields are set while getPanels builds the tabs and are read later by button actions
	 * and background callbacks.
	 */
	private JTabbedPane tabbedPane;
	private JLabel updateLabel;
	private JButton downloadButton;
	private JButton showChangesButton;
	private JButton licenseButton;
	private JButton closeButton;
	private JTextArea licenseArea;
	private JTextArea changesArea;
	private JTextArea systemInfoArea;

	/**
	 * Create an about panel for the specified runtime.
	 *
	 * @param model the runtime to access the settings
	 */
	public AboutPanel(Model model) {
		this.model = model;
		// Because this runs inside the constructor, a subclass override of getPanels or a panel
		// builder runs before the subclass's own fields are assigned.
		initUI();
	}

	protected void initUI() {
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());
		tabbedPane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// Null entries are skipped, so an overriding getPanels can leave out a tab by returning
		// null in its place.
		for (JPanel panel : getPanels()) {
			if (panel != null) {
				// Each builder stores its localized title under the "Title" client property; a
				// panel without one falls back to its component name.
				String title = (String) panel.getClientProperty("Title");
				if (title == null) {
					title = panel.getName();
				}
				tabbedPane.addTab(title, panel);
			}
		}
		add(tabbedPane, BorderLayout.CENTER);
		JPanel mainPanel = new JPanel(new MigLayout("nogrid, fillx, aligny 100%, gapy unrel"));
		closeButton = new JButton(model.getRscString("Action.Close.text"));
		closeButton.addActionListener(e -> close());
		// The MigLayout "tag OK" constraint marks the button as the OK button, so the layout
		// places it according to the platform's button order.
		mainPanel.add(closeButton, "tag OK");
		add(mainPanel, BorderLayout.SOUTH);
		// Records a 650x420 size under the "Window.Size" client property; this class itself never
		// reads it back.
		putClientProperty("Window.Size", new Dimension(650, 420));
	}

	/**
	 * Return the different panels to be displayed in about panel.
	 *
	 * @return the list of panels
	 */
	protected List<JPanel> getPanels() {
		// An empty contributions text gives four tabs; otherwise the contributions tab goes before
		// system info. Either way the changes tab stays at index 1.
		String contributions = model.getRscString("Contributions.text");
		if (contributions.isEmpty()) {
			return List.of(getAboutPanel(), getChangesPanel(), getLicensePanel(), getSystemInfoPanel());
		}
		return List.of(getAboutPanel(), getChangesPanel(), getLicensePanel(), getContributionsPanel(), getSystemInfoPanel());
	}

	protected JPanel getAboutPanel() {
		final JComponent header = ComponentFactory.createHeader(model.getRscString("Application.FullName") + " "
				+ model.getRscString("Application.Version"), model.getRscString("Application.Description"));
		ImageIcon icon = model.getRscIcon("Application.Icons", 64);
		if (UIUtils.hasHiDpi()) {
			// Keeps only frame icons at least 64 pixels wide; with one or none, the 64 pixel
			// resource icon loaded above is used.
			List<Image> iconImages = model.getApp().getMainFrame().getIconImages().stream()
					.filter(i -> i.getWidth(null) >= 64).collect(Collectors.toList());
			if (iconImages.size() > 1) {
				// Start with greatest resolution
				Collections.reverse(iconImages);
				// BaseMultiResolutionImage treats the first array element as its base image, which
				// is why the list is reversed first.
				BaseMultiResolutionImage hiDpiImage = new BaseMultiResolutionImage(iconImages.toArray(new Image[0]));
				icon = new ImageIcon(hiDpiImage);
			}
		}
		final JLabel iconLabel = new JLabel(icon);
		String copyrightMessage = "Copyright \u00a9 " + model.getRscString("Application.Years")
				+ " ExampleSoft. All rights reserved.";
		final JLabel copyrightLabel = new JLabel(copyrightMessage);
		final JLabel websiteLabel = new JLabel(model.getRscString("About.About.Website.text"));
		final Action websiteAction = model.getActionContext().getBrowseAction("Homepage");
		final LinkButton websiteButton = new LinkButton(model.getRscString("Application.Website"), websiteAction);
		final JLabel authorLabel = new JLabel(model.getRscString("About.About.Author.text"));
		final LinkButton authorButton = new LinkButton(model.getActionContext().getBrowseAction("ExampleSoft", "https://www.examplesoft.example"));
		final JLabel feedbackLabel = new JLabel(model.getRscString("About.About.Feedback.text"));
		final JComponent feedbackComponent = ComponentFactory.createSelectableLabel("info@examplesoft.example");

		updateLabel = new JLabel(model.getRscString("About.About.CheckUpdate.text"));
		showChangesButton = new JButton();
		// The button stays hidden until showUpdateResult reports a newer version; clicking it runs
		// loadWhatsNew.
		Action showChangesAction = new MethodAction(model, "ShowChanges", this::loadWhatsNew);
		showChangesButton.setAction(showChangesAction);
		showChangesButton.setVisible(false);
		downloadButton = new JButton(model.getRscString("About.About.Download.text"));
		downloadButton.setIcon(IconFontSwing.buildIcon(FontAwesomeSolid5.DOWNLOAD));
		// Download reuses the homepage browse action, so it opens the website rather than fetching
		// a file.
		downloadButton.addActionListener(websiteAction);
		downloadButton.setVisible(false);

		// Column 1: label, attribute
		JPanel aboutPanel = new JPanel(new MigLayout("wrap", "[left][grow,fill,left][64!]", "[]unrel[]"));
		aboutPanel.setName("About");
		aboutPanel.putClientProperty("Title", model.getRscString("About.About.text"));
		// The header spans two columns and three rows, leaving the fixed 64 pixel third column to
		// the icon.
		aboutPanel.add(header, "growx, span 2 3");
		aboutPanel.add(iconLabel, "top,span 1 3");
		aboutPanel.add(copyrightLabel, "span 2, wrap");
		aboutPanel.add(authorLabel);
		aboutPanel.add(authorButton, "growx 0, wrap");
		aboutPanel.add(websiteLabel);
		aboutPanel.add(websiteButton, "growx 0, wrap");
		aboutPanel.add(feedbackLabel);
		aboutPanel.add(feedbackComponent, "growx 0, wrap");
		// In an applet the update row is never added and no check is started, so updateLabel and
		// both buttons exist but stay out of the layout.
		if (!model.getApp().isApplet()) {
			aboutPanel.add(updateLabel, "span 3,split 3");
			aboutPanel.add(showChangesButton);
			aboutPanel.add(downloadButton);
			ConnectionManager conMgr = new ConnectionManager(model);
			// The result comes back through showUpdateResult, which overwrites the placeholder
			// text set above.
			conMgr.checkForUpdate(100L, this::showUpdateResult);
		}
		return aboutPanel;
	}

	/**
	 * A null version shows the no-update text, an empty string shows the latest-version text, and
	 * anything else, such as "2.1", is appended to the new-version text and also reveals the
	 * download and show-changes buttons.
	 */
	private void showUpdateResult(String version) {
		if (version == null) {
			String text = model.getRscString("About.About.NoUpdate.text");
			updateLabel.setText(text);
		} else if (version.isEmpty()) {
			String text = model.getRscString("About.About.LastVersion.text");
			updateLabel.setText(text);
		} else {
			String text = model.getRscString("About.About.NewVersion.text") + version;
			updateLabel.setText(text);
			downloadButton.setVisible(true);
			showChangesButton.setVisible(true);
		}
	}

	protected JPanel getChangesPanel() {
		final JPanel changesPanel = new JPanel(new BorderLayout());
		changesPanel.setName("Changes");
		changesPanel.putClientProperty("Title", model.getRscString("About.Changes.text"));
		changesArea = new JTextArea(10, 15);
		changesArea.setEditable(false);
		// The file is looked up next to the application class; if it is missing the tab stays
		// empty instead of failing.
		InputStream changeIn = IOUtils.getInputStream("changes.txt", model.getApp().getClass());
		String changes = changeIn == null ? "" : IOUtils.readFully(changeIn);
		changesArea.setText(changes);
		// Putting the caret at 0 scrolls the area back to the top after setText.
		changesArea.setCaretPosition(0);
		changesPanel.add(new JScrollPane(changesArea));
		return changesPanel;
	}

	/**
	 * The first local line is taken as the marker for the installed release. For example, if it is
	 * "1.2" and the remote lines are "1.3", "- fix", "1.2", only "1.3" and "- fix" are shown; if
	 * the marker never appears, the whole remote file is shown. Returns true as the MethodAction
	 * callback result.
	 */
	private boolean loadWhatsNew() {
		String firstLine = StringUtils.stringBefore(changesArea.getText(), "\n", true).trim();
		// The placeholder text is shown immediately, and the marker is read before it replaces the
		// local change log.
		changesArea.setText(model.getRscString("About.About.CheckWhatsNew.text"));
		// Index 1 is the changes tab, so the user sees the loading text while the download runs
		// off the event thread.
		tabbedPane.setSelectedIndex(1);
		SwingWorker<String, Void> worker = new SwingWorker<>() {
			@Override
			protected final String doInBackground() throws Exception {
				// The website resource has no trailing "/", as for version.txt.
				URL url = new URL("https://" + model.getRscString("Application.Website") + "/changes.txt");
				return URLUtils.readUrl(url);
			}

			@Override
			protected final void done() {
				// Runs on the event thread; any failure from get leaves the text empty, which then
				// shows the not-found message.
				String text = "";
				try {
					text = get();
				} catch (Exception e) {
					// Ignore, text is empty
				}
				if (text.isEmpty()) {
					changesArea.setText(model.getRscString("About.About.NotFound.text"));
					return;
				}
				String[] changes = text.split("\n");
				changesArea.setText("");
				changesArea.append(model.getRscString("About.About.WhatsNew.text") + "\n");
				changesArea.append("=================================\n");
				changesArea.append("\n");
				for (String change : changes) {
					if (change.equals(firstLine)) {
						break; // Ignore all related to previous installed version
					}
					changesArea.append(change + "\n");
				}
				changesArea.setCaretPosition(0);
			}
		};
		worker.execute();
		return true;
	}

	protected JPanel getLicensePanel() {
		JPanel licensePanel = new JPanel(new BorderLayout());
		licensePanel.setName("Licenses");
		licensePanel.putClientProperty("Title", model.getRscString("About.License.text"));
		licenseArea = new JTextArea(10, 20);
		licenseArea.setEditable(false);
		// On first display the tab shows the application license; the button then offers the
		// third-party view.
		InputStream licIn = IOUtils.getInputStream("license.txt", getClass());
		String license = licIn == null ? "" : IOUtils.readFully(licIn);
		licenseArea.setText(license);
		licenseArea.setCaretPosition(0);
		licensePanel.add(new JScrollPane(licenseArea));
		// The action command holds the toggle state: "Third-Party libraries" means the next click
		// shows third-party licenses, and "Application" means it shows the application license
		// again.
		licenseButton = new JButton(new MethodAction(model, "License", this::toggleLicenses));
		licenseButton.setActionCommand("Third-Party libraries");
		licensePanel.add(licenseButton, BorderLayout.NORTH);
		return licensePanel;
	}

	private boolean toggleLicenses() {
		boolean showThirdParty = licenseButton.getActionCommand().equals("Third-Party libraries");
		if (showThirdParty) {
			// The button is disabled while the area is rebuilt and enabled again once the label
			// and command have been swapped.
			licenseButton.setEnabled(false);
			licenseArea.setText("");
			licenseArea.append("Third-Party libraries licenses:\n");
			licenseArea.append("===============================\n");
			InputStream licIn = IOUtils.getInputStream("third-party-licenses.txt", getClass());
			String license = licIn == null ? "" : IOUtils.readFully(licIn);
			licenseArea.append(license);
			licenseArea.append(getLicenseText(MemoryMonitor.class));
			licenseArea.append(getLicenseText(BetterGlassPane.class));
			// A "runtime" folder in the application directory signals a bundled Java, so a pointer
			// to its legal folder is added.
			File javaDir = new File(IOUtils.getAppDirectory(), "runtime");
			if (javaDir.exists()) {
				licenseArea.append("\n");
				licenseArea.append("Java:\n");
				licenseArea.append("=====\n");
				licenseArea.append("Java is licensed under the GPL v2 with classpath exception.\n");
				licenseArea.append("For more details go to " + new File(javaDir, "legal").getAbsolutePath());
			}
			licenseButton.setActionCommand("Application");
			// The $fullAppName placeholder in the resource text is replaced with the application's
			// full name.
			String text = model.getRscString("Action.License.Application.text")
					.replace("$fullAppName", model.getRscString("Application.FullName"));
			licenseButton.setText(text);
			licenseButton.setEnabled(true);
		} else {
			licenseButton.setEnabled(false);
			licenseArea.setText("");
			licenseArea.append(model.getName() + ":\n");
			// The underline has one "=" per character of the name, so a name of 8 letters gets 8
			// of them.
			licenseArea.append("=".repeat(model.getName().length()) + "\n");
			InputStream licIn = IOUtils.getInputStream("license.txt", model.getApp().getClass());
			String license = licIn == null ? "" : IOUtils.readFully(licIn);
			licenseArea.append(license);
			licenseButton.setActionCommand("Third-Party libraries");
			licenseButton.setText(model.getRscString("Action.License.text"));
			licenseButton.setEnabled(true);
		}
		licenseArea.setCaretPosition(0);
		return true;
	}

	/**
	 * Reads a resource named after the class's simple name next to that class; for MemoryMonitor
	 * it reads "MemoryMonitor.license" under a heading underlined with 13 dashes.
	 */
	protected String getLicenseText(Class<?> utilClass) {
		String utilName = utilClass.getSimpleName();
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(utilName).append(":\n");
		sb.append("-".repeat(utilName.length())).append("\n");
		sb.append(IOUtils.readFully(IOUtils.getInputStream(utilName + ".license", utilClass)));
		return sb.toString();
	}

	protected JPanel getSystemInfoPanel() {
		final JLabel osLabel = new JLabel("OS:");
		final JLabel osValueLabel = new JLabel(System.getProperty("os.name"));
		final JLabel javaLabel = new JLabel("Java:");
		final JLabel javaValueLabel = new JLabel(System.getProperty("java.specification.version") + " ("
				+ System.getProperty("java.version") + ")");
		final JLabel localeLabel = new JLabel("Locale:");
		final JLabel localeValueLabel = new JLabel(Locale.getDefault().toString());
		final JLabel softwareDirLabel;
		final LinkButton softwareDirButton;
		// The software folder row exists only outside an applet; the null values are safe because
		// the same check guards adding them below.
		if (!model.getApp().isApplet()) {
			softwareDirLabel = new JLabel(model.getRscString("About.SystemInfo.SoftwareDir.text"));
			File folder = IOUtils.getAppDirectory();
			Action browseAction = model.getActionContext().getExploreAction(folder);
			softwareDirButton = new LinkButton(browseAction);
		} else {
			softwareDirLabel = null;
			softwareDirButton = null;
		}
		final JLabel dataDirLabel = new JLabel(model.getRscString("About.SystemInfo.DataDir.text"));
		File folder = IOUtils.getDataDirectory(model);
		Action browseAction = model.getActionContext().getExploreAction(folder);
		final LinkButton dataDirButton = new LinkButton(browseAction);
		final JComponent logsSeparator = ComponentFactory.createSeparator(model.getRscString("About.SystemInfo.Logs.text"));
		systemInfoArea = new JTextArea();
		((DefaultCaret)systemInfoArea.getCaret()).setUpdatePolicy(8);
		systemInfoArea.setEditable(false);
		// One text row per log entry; each entry loses its prefix, and literal backslash-n
		// sequences become real line breaks.
		List<String> logs = LogManager.getLogs();
		systemInfoArea.setRows(logs.size());
		String text = logs.stream().map(this::stripLogPrefix)
				.map(s -> s.replace("\\n", "\n"))
				.collect(Collectors.joining("\n"));
		systemInfoArea.setText(text);

		// col 1: Label, col 2: Value, col3: memory panel, space between col 2 and 3 is stretchable
		JPanel systemInfoPanel = new JPanel(new MigLayout("wrap", "[left][grow,fill,left][right]", "[]unrel[]"));
		systemInfoPanel.setName("System Info");
		systemInfoPanel.putClientProperty("Title", model.getRscString("About.SystemInfo.text"));
		systemInfoPanel.add(osLabel);
		systemInfoPanel.add(osValueLabel);
		// The memory monitor fills the third column across four rows, next to the OS, Java, locale
		// and folder rows.
		systemInfoPanel.add(new MemoryMonitor(), "span 1 4");
		systemInfoPanel.add(javaLabel);
		systemInfoPanel.add(javaValueLabel, "wrap");
		systemInfoPanel.add(localeLabel);
		systemInfoPanel.add(localeValueLabel, "wrap");
		if (!model.getApp().isApplet()) {
			systemInfoPanel.add(softwareDirLabel);
			systemInfoPanel.add(softwareDirButton, "wrap");
		}
		systemInfoPanel.add(dataDirLabel);
		systemInfoPanel.add(dataDirButton, "span 2");
		systemInfoPanel.add(logsSeparator, "span 3, growx");
		systemInfoPanel.add(new JScrollPane(systemInfoArea), "grow, span 3");
		return systemInfoPanel;
	}

	/**
	 * Returns the text after the second ';', so "a;b;msg" becomes "msg". Input with fewer than two
	 * separators, or whose second ';' is the last character such as "a;b;", comes back unchanged.
	 */
	private String stripLogPrefix(String log) {
		int firstIndex = log.indexOf(";");
		if (firstIndex == -1) {
			return log;
		}
		int lastIndex = log.indexOf(";", firstIndex + 1);
		if (lastIndex == -1 || lastIndex >= log.length() - 1) {
			return log;
		}
		return log.substring(lastIndex + 1);
	}

	/**
	 * Shows the Contributions.text resource; the contribute button is added only when a browse
	 * action exists for that key.
	 */
	public JPanel getContributionsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName("Contributions");
		panel.putClientProperty("Title", model.getRscString("About.Contributions.text"));
		JTextArea contributionsArea = new JTextArea();
		contributionsArea.setEditable(false);
		contributionsArea.setText(model.getRscString("Contributions.text"));
		panel.add(new JScrollPane(contributionsArea));
		Action contributeAction = model.getActionContext().getBrowseAction("Contribute");
		if (contributeAction != null) {
			panel.add(new JButton(contributeAction), BorderLayout.SOUTH);
		}
		return panel;
	}

	/**
	 * Disposes the window that currently contains this panel and returns true so it can also serve
	 * as an action callback.
	 */
	public boolean close() {
		Window win = SwingUtilities.getWindowAncestor(this);
		win.dispose();
		return true;
	}

}
