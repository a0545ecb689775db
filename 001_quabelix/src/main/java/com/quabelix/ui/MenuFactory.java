/*
 * Builds Swing actions and the File and Help menus from application values and localized texts,
 * and holds the methods those menus call. createAction reads keys derived from an action name and
 * can cache the result so later calls reuse it. The File menu loads preferences from an ini file
 * into the application values or saves them to one. The Help menu opens pages derived from the
 * homepage value and shows the About dialog. chooseFile remembers the last directory used per
 * extension.
 */
package com.quabelix.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public final class MenuFactory {

	private Application application;
	/**
	 * Holds only actions created with cache set to true; an uncached name gets a fresh action on
	 * every call.
	 */
	private ActionMap actionMap;

	public MenuFactory(Application app) {
		application = app;
		actionMap = new ActionMap();
	}

	/**
	 * Returns the cached action for name if present; otherwise builds one and configures it from
	 * the name.Action.* values.
	 */
	public final Action createAction(String name, Object target, boolean cache) {
		Action action = actionMap.get(name);
		if (action == null) {
			if (target != null) {
				action = new MethodAction(this, target, name);
			}

			// DEFAULT keeps the bare action name, separate from the label shown to the user.
			action.putValue(Action.DEFAULT, name);

			String actionText = application.getValue(name + ".Action.text");
			if (actionText == null) {
				// Falls back to a text keyed by the name with its first letter upper-cased, e.g.
				// "loadPreferences" looks up "LoadPreferences".
				actionText = application.getText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
			}
			// The mnemonic is read before the '&' marker is stripped, e.g. "&Open" gives 'O' and
			// the label "Open".
			int mnemonic = mnemonicOf(actionText);
			action.putValue(Action.NAME, stripMnemonic(actionText));

			String iconUrl = application.getValue(name + ".Action.icon");
			if ((iconUrl != null) && !iconUrl.equals("")) {
				ImageIcon icon;
				// Icon size follows the file name: "save24.gif" loads at 24x24, and any other name
				// loads at 16x16.
				if (iconUrl.endsWith("24.gif")) {
					icon = application.getIcon(name + ".Action.icon", 24, 24);
				} else {
					icon = application.getIcon(name + ".Action.icon", 16, 16);
				}
				action.putValue(Action.SMALL_ICON, icon);
			}
			if (mnemonic != -1) {
				action.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
			}

			String accelerator = application.getValue(name + ".Action.accelerator");
			if ((accelerator != null) && !"".equals(accelerator)) {
				// KeyStroke.getKeyStroke parses strings such as "control S" and returns null for
				// text it cannot parse.
				action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
			}

			String description = application.getValue(name + ".Action.shortDescription");
			if ((description != null) && !"".equals(description)) {
				action.putValue(Action.SHORT_DESCRIPTION, description);
			}

			String enabled = application.getValue(name + ".Action.enabled");
			// Only the exact value "false" disables the action; a missing or different value
			// leaves it enabled.
			if ("false".equals(enabled)) {
				action.setEnabled(false);
			}

			if (cache) {
				actionMap.put(name, action);
			}
		}
		return action;
	}

	/**
	 * Removes only the first '&', e.g. "Save &As" becomes "Save As".
	 */
	private static String stripMnemonic(String s) {
		int pos = s.indexOf("&");
		if (pos == -1) {
			return s;
		} else {
			return s.substring(0, pos) + s.substring(pos + 1);
		}
	}

	/**
	 * Returns the character after the first '&' as an int, unchanged in case, e.g. "E&xit" gives
	 * 'x' (120); -1 means no marker.
	 */
	private static int mnemonicOf(String s) {
		int pos = s.indexOf("&");
		if (pos != -1) {
			return s.charAt(pos + 1);
		} else {
			return -1;
		}
	}

	public final JMenu createFileMenu() {
		String menuText = application.getText("File");
		int mnemonic = mnemonicOf(menuText);
		String name = stripMnemonic(menuText);

		JMenu menu = new JMenu(name);
		if (mnemonic != -1) {
			menu.setMnemonic(mnemonic);
		} else {
			// 'F' is the fallback when the File text has no '&' marker.
			menu.setMnemonic('F');
		}

		// Both preference actions target this factory, while exit targets the application.
		menu.add(createAction("loadPreferences", this, true));
		menu.add(createAction("savePreferences", this, true));
		menu.addSeparator();
		menu.add(createAction("exit", application, true));
		return menu;
	}

	public final void loadPreferences() {
		JFileChooser fileChooser = application.getActionManager().chooseFile(true, false, "ini", "Preferences (*.ini)", new File(System.getProperty("user.dir")));
		// A null chooser means no file was approved, and nothing is loaded.
		if (fileChooser != null) {
			File selectedFile = fileChooser.getSelectedFile();
			try {
				Properties properties = new Properties();
				FileInputStream fileIn = new FileInputStream(selectedFile);
				properties.load(fileIn);
				fileIn.close();
				// Each loaded entry is written into the application values, replacing any value
				// with the same key.
				for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					application.setValue((String) entry.getKey(), (String) entry.getValue());
				}
				JRootPane rootPane;
				// The root pane comes from the application when isStarted is true, otherwise from
				// the frame; its content is rebuilt from the new values.
				if (application.isStarted()) {
					rootPane = application.getRootPane();
				} else {
					rootPane = application.getFrame().getRootPane();
				}
				rootPane.setContentPane(application.createContentPanel());
				rootPane.revalidate();
			} catch (IOException ex) {
				// Read errors are only printed; the current content is left as it was.
				ex.printStackTrace();
			}
		}
	}

	public final void savePreferences() {
		JFileChooser fileChooser = application.getActionManager().chooseFile(false, false, "ini", "Preferences (*.ini)", new File(System.getProperty("user.dir")));
		if (fileChooser != null) {
			File selectedFile = fileChooser.getSelectedFile();
			// Settings are refreshed before being written as a Properties file with an empty
			// comment header.
			application.updateSettings();
			try {
				FileOutputStream fileOut = new FileOutputStream(selectedFile);
				application.getSettings().store(fileOut, "");
				fileOut.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final JMenu createHelpMenu() {
		String menuText = application.getText("Help");
		int mnemonic = mnemonicOf(menuText);
		String name = stripMnemonic(menuText);

		JMenu menu = new JMenu(name);
		if (mnemonic != -1) {
			menu.setMnemonic(mnemonic);
		} else {
			menu.setMnemonic('H');
		}

		String homePageUrl = application.getValue("Application.homepage");
		String runOnlineUrl = application.getValue("Application.runonline");
		// An unset or empty runonline value falls back to runonline.html under the homepage.
		if ((runOnlineUrl == null) || runOnlineUrl.equals("")) {
			runOnlineUrl = homePageUrl + "runonline.html";
		}
		String helpUrl = homePageUrl + "help.html";

		// Help entries pass a URL string as the action target instead of an object.
		menu.add(createAction("help", helpUrl, true));
		// Without a homepage there is no page to open.
		if (homePageUrl != null) {
			menu.add(createAction("homePage", homePageUrl, true));
		}
		// Run Online is offered only while the application is not started.
		if (!application.isStarted()) {
			menu.add(createAction("runOnline", runOnlineUrl, true));
		}
		menu.add(createAction("about", this, true));
		return menu;
	}

	public final void about() {
		final AboutPanel panel = new AboutPanel(application);
		final JDialog dialog = application.getFrame().createDialog("About", panel);
		// Focus is requested before setVisible, which may not return until the dialog closes if
		// the dialog is modal.
		panel.getCloseButton().requestFocusInWindow();
		dialog.setVisible(true);
	}

	/**
	 * Returns the approved chooser, or null on cancel. "*" accepts all files under key
	 * LastDirectory, "" picks directories only, and any other extension is filtered under
	 * LastDirectory.<ext>.
	 */
	private JFileChooser chooseFile(boolean open, boolean multiSelection, String extension, String description, File defaultDir) {
		JFileChooser fileChooser = new JFileChooser();

		String lastDir;
		// A stored directory is used only if it still exists; otherwise defaultDir is used.
		if (((lastDir = application.getValue(extension.equals("*") ? "LastDirectory" : "LastDirectory." + extension)) != null) && new File(lastDir).exists()) {
			fileChooser.setCurrentDirectory(new File(lastDir));
		} else {
			fileChooser.setCurrentDirectory(defaultDir);
		}

		fileChooser.setMultiSelectionEnabled(false);
		if (extension.equals("*")) {
			fileChooser.setAcceptAllFileFilterUsed(true);
		} else if (extension.equals("")) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			fileChooser.setFileFilter(new ExtensionFileFilter(this, extension, description));
		}

		int result;
		if (open) {
			result = fileChooser.showOpenDialog(application.getFrame());
		} else {
			result = fileChooser.showSaveDialog(application.getFrame());
		}

		if (result == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();

			// Save directory
			if (extension.equals("*")) {
				application.setValue("LastDirectory", selectedFile.getParent());
			} else {
				application.setValue("LastDirectory." + extension, selectedFile.getParent());
				// Save dialogs get the extension appended when missing, checked
				// case-insensitively, e.g. "prefs" becomes "prefs.ini" while "PREFS.INI" is kept.
				if (!open && !selectedFile.getName().toLowerCase().endsWith("." + extension)) {
					fileChooser.setSelectedFile(new File(selectedFile.getPath() + "." + extension));
				}
			}

			return fileChooser;
		} else {
			return null;
		}
	}

	/**
	 * Gives other classes in the package access to the private stripMnemonic.
	 */
	static String stripMnemonic(MenuFactory factory, String s) {
		return stripMnemonic(s);
	}
}
