package com.quabelix.ui;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * This class allows to create Swing Actions.
 */
public class ApplicationActions {

	/**
	 * Reading user.home throws SecurityException under a restrictive security manager, so a failed
	 * read marks the application as sandboxed; the value itself is not used.
	 */
	private Application app;
	private ActionMap actions;
	private boolean sandbox;

	public ApplicationActions(Application app) {
		this.app = app;
		actions = new ActionMap();
		try {
			System.getProperty("user.home");
			sandbox = false;
		} catch (SecurityException e) {
			sandbox = true;
		}
	}

	/**
	 * Method to get an action defined in the properties file. Actions that are
	 * created are saved in order to be reused by other menu and tool items.
	 */
	public Action getAction(final String name, final Object reference) {
		return getAction(name, reference, true);
	}

	/**
	 * Method to get an action defined in the properties file. Actions that are
	 * created are saved in order to be reused by other menu and tool items
	 * when force is true.
	 */
	public Action getAction(final String name, final Object reference, boolean force) {
		// A cached action is returned as it is, and reference and force are then ignored, so the
		// first caller's target stays bound to the name.
		Action action = actions.get(name);
		if (action == null) {

			if (reference != null) {
				action = new AbstractAction() {
					public void actionPerformed(ActionEvent event) {
						if ((reference instanceof String)
								&& (((String) reference).startsWith("http://") || ((String) reference).startsWith("https://"))) {
							BrowserControl.displayURL((String) reference);
						} else {
							// default actions
							String methodName = getLabel(name);
							// The method name is the action key with its first & removed and its
							// first letter lowercased, e.g. "Save&As" gives "saveAs"; the method
							// must be public and take no arguments.
							if (Character.isUpperCase(methodName.charAt(0))) {
								methodName = Character.toLowerCase(methodName.charAt(0)) + methodName.substring(1);
							}
							try {
								Class<?> clazz = reference.getClass();
								Method method = clazz.getMethod(methodName,
										(Class<?>[]) null);
								method.invoke(reference,
										(Object[]) null);
							} catch (NoSuchMethodException e) {
								// A missing method is only logged to standard output, and the
								// click then does nothing.
								System.out.println("Method " + methodName + " not found in "
										+ reference.getClass().getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
			}
			action.putValue("Default", name);

			// Default value
			String actionName = app.getProperty(name + ".Action.text");
			// Without a .Action.text property the text is the translation of the key with its
			// first letter capitalized, e.g. "exit" looks up "Exit".
			if (actionName == null) {
				actionName = app.getTranslation(Character.toUpperCase(name.charAt(0))
						+ name.substring(1));
			}
			// The mnemonic is read before the & is stripped, e.g. "Save &As" gives mnemonic 'A'
			// and the label "Save As".
			int mnemonic = getMnemonic(actionName);
			action.putValue("Name", getLabel(actionName));

			String iconName = app.getProperty(name + ".Action.icon");
			if (iconName != null && !iconName.equals("")) {
				ImageIcon icon;
				// Icons whose file name ends in 24.gif are requested at 24x24, and all others at
				// 16x16.
				if (iconName.endsWith("24.gif")) {
					icon = app.getIcon(name + ".Action.icon", 24, 24);
				} else {
					icon = app.getIcon(name + ".Action.icon", 16, 16);
				}
				action.putValue("SmallIcon", icon);
			}

			if (mnemonic != -1) {
				action.putValue("MnemonicKey", Integer.valueOf(mnemonic));
			}

			String accelerator = app.getProperty(name + ".Action.accelerator");
			if (accelerator != null && !"".equals(accelerator)) {
				action.putValue("AcceleratorKey", KeyStroke.getKeyStroke(accelerator));
			}

			String shortDescription = app.getProperty(name + ".Action.shortDescription");
			if (shortDescription != null && !"".equals(shortDescription)) {
				action.putValue("ShortDescription", shortDescription);
			}

			// Only the exact text "false" disables the action; a missing or different value leaves
			// it enabled.
			if ("false".equals(app.getProperty(name + ".Action.enabled"))) {
				action.setEnabled(false);
			}

			// With force false the action is not cached, so every such call builds a new one and
			// the menu and toolbar lookups do not see it.
			if (force) {
				actions.put(name, action);
			}
		}
		return action;
	}

	/**
	 * Only the first & is removed; text without one is returned unchanged.
	 */
	private String getLabel(String actionName) {
		int index = actionName.indexOf("&");
		if (index != -1) {
			return actionName.substring(0, index) + actionName.substring(index + 1);
		} else {
			return actionName;
		}
	}

	/**
	 * Returns the character after the first & as its code, or -1 when there is no &.
	 */
	private int getMnemonic(String actionName) {
		int index = actionName.indexOf("&");
		if (index != -1) {
			return actionName.charAt(index + 1);
		} else {
			return -1;
		}
	}

	/**
	 * Create actions in the list for the application.
	 * 
	 * @param actionNames the names of the actions to create
	 * @param defaultInstance the default instance for calling methods
	 */
	public void createActions(String[] actionNames, Object defaultInstance) {
		// Empty names are skipped so the same array can also carry the separators used by menus
		// and toolbars.
		for (int i = 0; i < actionNames.length; i++) {
			String actionName = actionNames[i];
			if (!actionName.equals("")) {
				getAction(actionName, defaultInstance);
			}
		}
	}

	/**
	 * Disables the given actions when running in sandbox mode.
	 * 
	 * @param actionNames the actions that need a trusted environment
	 */
	public void setTrustedActions(String[] actionNames) {
		// Outside the sandbox nothing is disabled. The named actions must already be cached
		// through createActions.
		if (!sandbox) {
			return;
		}

		for (int i = 0; i < actionNames.length; i++) {
			if (!actionNames[i].equals("")) {
				actions.get(actionNames[i]).setEnabled(false);
			}
		}
	}

	/**
	 * Creates a JMenu with the application actions.
	 * 
	 * @param labelKey the menu key in properties message to be used for the title
	 *            (If the string contains a &, the character following the &
	 *            will be used for the mnemonic)
	 * @param actionNames the list of actions for the menu
	 * @return the menu
	 */
	public JMenu createMenu(String labelKey, String[] actionNames) {
		String menuText = app.getTranslation(labelKey);
		int mnemonic = getMnemonic(menuText);
		menuText = getLabel(menuText);
		JMenu menu = new JMenu(menuText);
		if (mnemonic != -1) {
			menu.setMnemonic(mnemonic);
		}

		for (int i = 0; i < actionNames.length; i++) {
			String actionName = actionNames[i];
			if (actionName.equals("")) { // separator
				menu.addSeparator();
			} else {
				// Actions are only looked up in the cache here, so each name must have been
				// created with force true beforehand.
				menu.add(actions.get(actionName));
			}
		}
		return menu;
	}

	/**
	 * Creates a File menu with the loadPreferences, savePreferences and exit
	 * actions.
	 * 
	 * @return The File menu
	 */
	public JMenu createFileMenu() {
		String menuText = app.getTranslation("File");
		int mnemonic = getMnemonic(menuText);
		menuText = getLabel(menuText);
		JMenu menu = new JMenu(menuText);
		if (mnemonic != -1) {
			menu.setMnemonic(mnemonic);
		} else {
			// Falls back to F when the translated title has no &.
			menu.setMnemonic('F');
		}
		// Both preference actions run on this object, while exit runs on the application.
		menu.add(getAction("loadPreferences", this));
		menu.add(getAction("savePreferences", this));
		menu.addSeparator();
		menu.add(getAction("exit", app));
		return menu;
	}

	/**
	 * Load preferences file
	 */
	public void loadPreferences() {
		// Select file
		JFileChooser fileChooser = app.getActionContext().showFileChooser(true,
				false, "ini", "Preferences (*.ini)", new File(System.getProperty("user.dir")));
		// A null chooser means the dialog was cancelled.
		if (fileChooser != null) {
			File file = fileChooser.getSelectedFile();
			try {
				// Every entry in the file overwrites the application property with the same key;
				// keys absent from the file keep their current values.
				Properties preferences = new Properties();
				FileInputStream fls = new FileInputStream(file);
				preferences.load(fls);
				fls.close();
				Iterator<?> it = preferences.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					app.setProperty(key, value);
				}
				// The path is remembered only after a successful load, and listeners are then told
				// through Signal.SettingsLoaded.
				savePreferenceFileName(file.getPath());
				app.getPropertiesSupport().firePropertyChange("Signal.SettingsLoaded", null, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save preferences to a file
	 */
	public void savePreferences() {
		// Select file
		JFileChooser fileChooser = app.getActionContext().showFileChooser(false,
				false, "ini", "Preferences (*.ini)", new File(System.getProperty("user.dir")));
		if (fileChooser != null) {
			File file = fileChooser.getSelectedFile();
			try {
				// Listeners get Signal.SaveSettings before the settings are written, so they can
				// push their state into the settings first.
				app.getPropertiesSupport().firePropertyChange("Signal.SaveSettings", false, true);
				FileOutputStream pfos = new FileOutputStream(file);
				app.getSettings().store(pfos, "");
				pfos.close();
				savePreferenceFileName(file.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the preference file name to the application's ini file
	 */
	private void savePreferenceFileName(String fileName) throws IOException {
		// Add file name to ini file
		app.setProperty("SettingFile", fileName);
		// The ini file in the working directory is read first so that its other entries survive
		// the rewrite; only SettingFile changes.
		Properties iniSettings = new Properties();
		if (new File(app.getName() + ".ini").exists()) {
			FileInputStream iniIn = new FileInputStream(new File(app.getName() + ".ini"));
			iniSettings.load(iniIn);
			iniIn.close();
		}
		iniSettings.setProperty("SettingFile", fileName);
		FileOutputStream iniOut = new FileOutputStream(new File(app.getName() + ".ini"));
		iniSettings.store(iniOut, "");
		iniOut.close();
	}

	/**
	 * Method to create a pre-defined Help menu
	 * 
	 * @return JMenu the Help menu
	 */
	public JMenu createHelpMenu() {
		String menuText = app.getTranslation("Help");
		int mnemonic = getMnemonic(menuText);
		menuText = getLabel(menuText);
		JMenu menu = new JMenu(menuText);
		if (mnemonic != -1) {
			menu.setMnemonic(mnemonic);
		} else {
			menu.setMnemonic('H');
		}
		String homepage = app.getProperty("Application.homepage");
		String runonline = app.getProperty("Application.runonline");
		// Missing links default to pages under the homepage, which is concatenated directly, so it
		// has to end with a slash.
		if (runonline == null || runonline.equals("")) {
			runonline = homepage + "runonline.html";
		}
		String help = app.getProperty("Application.help");
		if (help == null || help.equals("")) {
			menu.add(getAction("help", homepage + "help.html"));
		} else {
			menu.add(getAction("help", help));
		}
		// Without a homepage there is no page to open.
		if (homepage != null) {
			menu.add(getAction("homePage", homepage));
		}
		// Run online is left out when running as an applet.
		if (!app.isApplet()) {
			menu.add(getAction("runOnline", runonline));
		}
		menu.add(getAction("about", this));
		return menu;
	}

	/**
	 * Shows the About dialog box
	 */
	public void about() {
		AboutPanel panel = new AboutPanel(app);
		JDialog dialog = app.getMainFrame().createDialog("About", panel);
		panel.getCloseButton().requestFocusInWindow();
		dialog.setVisible(true);
	}

	/**
	 * Method to create a toolbar
	 */
	public JToolBar createToolBar(String[] actionNames) {
		JToolBar toolBar = new JToolBar();
		for (int index = 0; index < actionNames.length; index++) {
			String toolName = actionNames[index];
			if (toolName.equals("")) {
				toolBar.addSeparator();
			} else {
				toolBar.add(actions.get(toolName));
			}
		}
		return toolBar;
	}

	/**
	 * Shows a FileChooser with the last remembered directory if possible.
	 * 
	 * @param open true if must show an open dialog, else a save dialog is shown
	 * @param multiselection true if can select multiple files
	 * @param extension the extension
	 * @param desc the description for the file extension
	 * @param dir the default directory
	 */
	public JFileChooser showFileChooser(boolean open, boolean multiselection, final String extension,
			final String desc, File dir) {
		JFileChooser fileChooser = new JFileChooser();
		String lastDir;
		// The last directory is remembered per extension, so each file type reopens where it was
		// last used.
		if (extension == null) {
			lastDir = app.getProperty("LastDirectory");
		} else {
			lastDir = app.getProperty("LastDirectory." + extension);
		}
		// A remembered directory that no longer exists falls back to dir.
		if (lastDir != null && new File(lastDir).exists()) {
			fileChooser.setCurrentDirectory(new File(lastDir));
		} else if (dir != null) {
			fileChooser.setCurrentDirectory(dir);
		}
		fileChooser.setMultiSelectionEnabled(multiselection);
		// Null or "*" accepts all files and an empty extension selects directories only. Any other
		// value filters on the lowercased file name, so the extension has to be given in lower
		// case.
		if (extension == null || extension.equals("*")) {
			fileChooser.setAcceptAllFileFilterUsed(true);
		} else if (extension.equals("")) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			fileChooser.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					return f.isDirectory()
							|| (f.getName().toLowerCase().endsWith("." + extension));
				}

				public String getDescription() {
					return desc;
				}
			});
		}
		int res;
		if (open) {
			res = fileChooser.showOpenDialog(app.getMainFrame());
		} else {
			res = fileChooser.showSaveDialog(app.getMainFrame());
		}
		if (res == JFileChooser.APPROVE_OPTION) {
			File choosenFile = fileChooser.getSelectedFile();
			// Remember choosen directory
			if (extension == null || extension.equals("*")) {
				app.setProperty("LastDirectory", choosenFile.getParent());
			} else {
				// On save, a missing extension is appended, e.g. "prefs" becomes "prefs.ini";
				// callers must read the selected file from the returned chooser to get it.
				app.setProperty("LastDirectory." + extension, choosenFile.getParent());

				// Add file extension
				if (!open
						&& !choosenFile.getName().toLowerCase().endsWith("." + extension)) {
					fileChooser.setSelectedFile(new File(choosenFile.getPath() + "." + extension));
				}
			}
		} else {
			return null;
		}
		return fileChooser;
	}

	/**
	 * Returns the contents of a URL as a String.
	 * 
	 * @param url the URL to read
	 * @return String the contents
	 * @throws IOException
	 */
	public static String readUrl(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		int contentLength = conn.getContentLength();
		// the content length is -1 when the server does not send it
		ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength >= 0 ? contentLength : 2048);
		InputStream in = conn.getInputStream();
		byte buffer[] = new byte[2048];
		// read returns -1 at the end of the stream, and only the b bytes actually read are copied.
		for (int b = in.read(buffer); b != -1; b = in.read(buffer)) {
			baos.write(buffer, 0, b);
		}
		in.close();
		baos.close();
		// The bytes are decoded with the platform default charset.
		return baos.toString();
	}
}
