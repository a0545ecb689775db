/*
 * Resolves application parameters from layers in a fixed order: command-line arguments first, then
 * the loaded settings file, then a parent model, so child models inherit values and can write
 * through to their parent. init must run first: it parses the arguments, then loads settings
 * through the file-resolution rules in getDefaultSettingFile. Every change through setParam or
 * setParamNode marks the settings dirty, which saveSettings checks, and fires a property-change
 * event named after the key. Resource strings, flags, numbers and icons come from a lazily built
 * ModelResourceBundle that is rebuilt whenever the Locale parameter changes.
 */
package com.quabelix.model;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.components.LazyIcon;
import com.quabelix.util.StringUtils;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import jiconfont.swing.IconFactory;

/**
 * Model loaded with arguments and properties containing parameters settings
 */
public class Model {

	public static final String SETTING_FILE = "SettingFile";
	public static final String PORTABLE = "Portable";
	public static final String LOCALE = "Locale";

	/**
	 * Changes to these keys are not logged by setParam, nor are window size, window location and
	 * text-field history keys.
	 */
	private static List<String> untrackedParams = List.of("Application.VisibleTime", "Application.OpenedTime", "Application.OpenedCount",
			"Application.ActionCount", "ColumnsWidth", PORTABLE);
	/**
	 * Set by the first model built with an Application; child models never set it.
	 */
	public static Model FIRST_MODEL;
	/**
	 * This value counts as true in getBoolParam and getRscBoolean only when the application is in
	 * pro mode.
	 */
	private static String proValue = "pro";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final VectorProperties settings = new VectorProperties();
	private VectorProperties arguments = new VectorProperties();
	private Model parent;
	private Application app;
	private String name;
	private boolean settingsChanged;
	private String lastChangedKey;
	private ResourceBundle resourceBundle;
	private ApplicationActions actionContext;
	/**
	 * Computed once, on the first call to getDefaultSettingFile, from whether a ".portable" file
	 * exists in the application directory.
	 */
	private Boolean portable;

	public Model(Application app) {
		this.app = app;
		this.name = app.getName();
		if (FIRST_MODEL == null) {
			FIRST_MODEL = this;
		}
	}

	/**
	 * A child model has no Application of its own, so getApp walks up to the parent.
	 */
	public Model(Model parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	/**
	 * Put arguments in the model and load settings as well. Logs are put in the
	 * data directory.
	 */
	public void init(String[] args) {
		// The root model keeps only these keys from the command line and silently drops all
		// others.
		List<String> appParams = new ArrayList<>(List.of(getApp().getParameterNames()));
		appParams.add("Application.LicenseAccepted");
		appParams.add("GenerateHelp");
		for (String arg : args) {
			// Strip leading -
			if (arg.startsWith("-")) {
				arg = arg.substring(1);
			}
			// Key and value are separated by = or :
			int separatorIndex = arg.indexOf("=");
			if (separatorIndex == -1) {
				separatorIndex = arg.indexOf(":");
			}
			String key = separatorIndex == -1 ? arg : arg.substring(0, separatorIndex);
			if (parent == null && !appParams.contains(key)) { // Only known parameters for the root model
				continue;
			}
			if (separatorIndex == -1) {
				// A bare flag such as "-Portable" is stored as "true".
				arguments.setProperty(key, "true");
			} else {
				String value = arg.substring(separatorIndex + 1);
				arguments.setProperty(key, value);
			}
		}
		// Loading needs the SettingFile argument, so the arguments must be parsed before this
		// call.
		loadSettings();
		LogManager.setLogsDirectory(IOUtils.getDataDirectory(this));
		actionContext = new ApplicationActions(this);
	}

	/**
	 * Load the settings file. First look at given CLI parameter, then at the user
	 * preferences and if not file available, try the application one.
	 */
	public void loadSettings() {
		try {
			boolean loadedSettings = false;
			String settingFileName = arguments.getParam(SETTING_FILE);
			// Applets read settings from a URL, either absolute or relative to the document base.
			if (getApp().isApplet() && !settingFileName.isEmpty()) {
				URL settingsUrl = URLUtils.isFullUrl(settingFileName) ? new URL(settingFileName) : new URL(getApp().getDocumentBase(), settingFileName);
				settings.load(settingsUrl);
				loadedSettings = true;
			} else {
				File settingFile = getDefaultSettingFile();
				if (settingFile.exists()) {
					settings.load(settingFile);
					loadedSettings = true;
				}
			}
			// Falls back to a "<name>.ini" resource beside the application class when nothing was
			// loaded or the loaded file was empty.
			if (!loadedSettings || settings.isEmpty()) {
				// Try from properties file in the same package as main class
				URL settingsUrl = getApp().getClass().getResource(getName() + ".ini");
				if (settingsUrl != null) {
					settings.load(settingsUrl);
				}
			}
		} catch (IOException ex) {
			// I/O failures are only logged, and the model goes on with whatever settings were
			// loaded.
			LogManager.logError(ex);
		}
	}

	/**
	 * Order of choice: a local SettingFile argument; for a root model that is not portable, the
	 * path stored in user preferences if that file exists; the data-directory "<name>.ini"; the
	 * application-directory "<name>.ini". When none of these exists, the data-directory path is
	 * returned anyway, so a save creates the file there.
	 */
	public File getDefaultSettingFile() {
		if (portable == null) {
			portable = new File(IOUtils.getAppDirectory(), ".portable").exists();
		}
		if (getParent() == null && portable) {
			// Copies the portable flag into the parameters so the getBoolParam check below sees
			// it; later calls return early in setParam because the value is already "true".
			setParam(PORTABLE, "true");
		}
		String settingFileName = arguments.getParam(SETTING_FILE);
		// A SettingFile given as a full URL is only used for applets in loadSettings, so it is not
		// treated as a file here.
		if (StringUtils.isNotBlank(settingFileName) && !URLUtils.isFullUrl(settingFileName)) {
			return new File(settingFileName);
		}
		String defaultFileName = new File(IOUtils.getDataDirectory(this), getName() + ".ini").getAbsolutePath();
		if (!getBoolParam(PORTABLE) && parent == null) {
			// Use the setting file stored in the user preferences if not portable
			String preferencesValue = Preferences.userNodeForPackage(getApp().getClass()).get(SETTING_FILE, defaultFileName);
			if (new File(preferencesValue).exists()) {
				return new File(preferencesValue);
			}
		}
		File dataFile = new File(defaultFileName);
		if (!dataFile.exists() && !getApp().isApplet()) {
			File appFile = new File(IOUtils.getAppDirectory(), getName() + ".ini");
			if (appFile.exists()) {
				return appFile;
			}
		}
		return dataFile;
	}
	
	/*
	 * Load now settings file and do not consider the arguments
	 */
	public void loadSettings(File settingFile) throws IOException {
		// First clear settings then load the file
		getSettings().clear();
		// Settings are cleared first so that keys missing from the new file do not linger.
		getSettings().load(settingFile);
		if (!getBoolParam(PORTABLE)) {
			Preferences.userNodeForPackage(getApp().getClass()).put(SETTING_FILE, settingFile.getAbsolutePath());
		}
		// Arguments take priority in getParam, so they are dropped to keep them from hiding values
		// from the loaded file.
		arguments = new VectorProperties(); // Reset arguments as we have now loaded all from settings file
		// A freshly loaded file has nothing to save; listeners on "Signal.SettingsLoaded" react to
		// the new values.
		settingsChanged = false;
		getChangeListener().firePropertyChange("Signal.SettingsLoaded", false, true);
	}
	
	public void saveSettings() {
		// Skips writing when neither setParam nor setParamNode has run since the last load or
		// save.
		if (!settingsChanged) {
			return;
		}
		try {
			File settingFile = getDefaultSettingFile();
			settings.save(settingFile);
			settingsChanged = false;
		} catch (IOException ex) {
			LogManager.logError(ex);
		}
	}
	
	public void saveSettings(File settingFile) throws IOException {
		getChangeListener().firePropertyChange("Signal.SavingSettings", false, true);
		// Of all the arguments, only SettingFile is copied into the settings before writing; the
		// others are not persisted.
		arguments.keySet().stream().filter(SETTING_FILE::equals).forEach(s -> settings.put(s, arguments.getParam(s)));
		settings.save(settingFile);
		// The preference is updated only when the model is not portable and no SettingFile
		// argument overrides it.
		if (!getBoolParam(PORTABLE) && !arguments.containsKey(SETTING_FILE)) {
			// Store in the user preferences only if not portable
			Preferences.userNodeForPackage(getApp().getClass()).put(SETTING_FILE, settingFile.getAbsolutePath());
		}
	}

	public PropertyChangeSupport getChangeListener() {
		return changeSupport;
	}

	public VectorProperties getArguments() {
		return arguments;
	}

	public VectorProperties getSettings() {
		return settings;
	}

	/**
	 * Return false (also when no param) except if value is the string "true" or
	 * "pro" and the application is in pro mode
	 */
	public boolean getBoolParam(String key) {
		return getBoolParam(key, false);
	}

	/**
	 * Return the default value when no param, otherwise true only if value is the
	 * string "true" or "pro" for Pro mode
	 */
	public boolean getBoolParam(String key, boolean defaultValue) {
		// getParam never returns null, so trimming is always possible; " true " is trimmed before
		// it is tested.
		String value = getParam(key).trim();
		if (value.isEmpty()) {
			return defaultValue;
		}
		// && binds tighter than ||, so "pro" needs pro mode, and any value accepted by
		// StringUtils.isTrue is enough on its own.
		if (proValue.equals(value) && getApp().isPro() || StringUtils.isTrue(value)) {
			return true;
		}
		return false;
	}

	public int getIntParam(String key, int defaultValue) {
		String value = getParam(key);
		if (value.isEmpty()) {
			return defaultValue;
		}
		try {
			// A non-numeric value such as "12px" gives the default.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Never returns null, and a key missing from every layer gives "", so missing and empty values
	 * look the same to callers.
	 */
	public String getParam(String key) {
		String value = arguments.getProperty(key);
		if (value == null) {
			value = settings.getProperty(key);
		}
		if (value == null && parent != null) {
			value = parent.getParam(key);
		}
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	/**
	 * @return the value for key or default value if new key or empty value
	 */
	public String getParamOrDefault(String key, String defaultValue) {
		String value = getParam(key);
		if (value.isEmpty()) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * @return the value for key or default value if new key, empty value or version is not pro
	 */
	public String getProParamOrDefault(String key, String defaultValue) {
		if (!getApp().isPro()) {
			return defaultValue;
		}
		String value = getParam(key);
		if (value.isEmpty()) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Works like getParam but on whole nodes: the first non-empty node from the arguments, the
	 * settings or the parent wins.
	 */
	public Node<String> getParamNode(String key, boolean withNumbers) {
		Node<String> node = arguments.getParamNode(key, withNumbers);
		if (node.isEmpty()) {
			node = settings.getParamNode(key, withNumbers);
		}
		if (node.isEmpty() && parent != null) {
			node = parent.getParamNode(key, withNumbers);
		}
		return node;
	}

	public void setParam(String key, String value) {
		String oldValue = getParam(key);
		// An equal non-empty value returns without an event or the dirty flag, but an empty old
		// value always goes on, even when the new value is also "".
		if (oldValue.equals(value) && !oldValue.isEmpty()) {
			return;
		}
		if (!untrackedParams.contains(key) && !key.endsWith("Window.Size") && !key.endsWith("Window.Location") && !key.startsWith("TextField.History")
				&& (!oldValue.isEmpty() || value != null) && !key.equals(lastChangedKey)) {
			lastChangedKey = key;
			LogManager.logInfo("Parameter changed " + key);
		}
		// Writes go where the value lives: arguments when present (null removes the key);
		// otherwise the settings when they hold the key, when this is the root, or when the parent
		// has no value (an empty string is passed as null); otherwise the parent, which fires its
		// own event too.
		if (arguments.containsKey(key)) {
			if (value == null) {
				arguments.remove(key);
			} else {
				arguments.put(key, value);
			}
		} else if (settings.containsKey(key) || parent == null || parent.getParam(key).isEmpty()) {
			settings.setProperty(key, "".equals(value) ? null : value);
		} else {
			parent.setParam(key, value);
		}
		// The dirty flag and the event apply to this model even when the write was passed to the
		// parent.
		settingsChanged = true;
		getChangeListener().firePropertyChange(key, oldValue, value);
	}

	public void setParamNode(Node<String> node, boolean withNumbers) {
		Node<String> oldValue = getParamNode(node.getName(), withNumbers);
		// With numbers, a node is detected by its first indexed key, so "Bookmarks" is looked up
		// as "Bookmarks>0".
		String multipleKey = withNumbers ? node.getName() + ">0" : node.getName();
		if (arguments.containsKey(multipleKey)) {
			arguments.setParamNode(node, withNumbers);
		} else if (settings.containsKey(multipleKey) || parent == null || !parent.getSettings().containsKey(multipleKey)) {
			settings.setParamNode(node, withNumbers);
		} else {
			parent.setParamNode(node, withNumbers);
		}
		settingsChanged = true;
		getChangeListener().firePropertyChange(node.getName(), oldValue, node);
	}

	public ResourceBundle getRsc() {
		// The bundle is null only on the first call, so the Locale listener is registered once;
		// later Locale changes replace the bundle but keep it non-null.
		if (resourceBundle == null) {
			String locale = getParam(LOCALE);
			if (!locale.isEmpty()) {
				// Sets the JVM-wide default locale, which the bundle built next depends on.
				Locale.setDefault(new Locale(locale));
			}
			resourceBundle = new ModelResourceBundle(this);
			getChangeListener().addPropertyChangeListener(LOCALE, e -> {
				Locale.setDefault(new Locale(getParam(LOCALE)));
				resourceBundle = new ModelResourceBundle(this);
				// Only the root model refreshes the UI, and failures during the refresh are only
				// logged.
				if (parent == null) {
					try {
						getApp().refreshUI();
					} catch (Exception ex) {
						LogManager.logError(ex);
					}
				}
			});
		}
		return resourceBundle;
	}

	/**
	 * Return the resource value for key or an empty string if missing.
	 */
	public String getRscString(String key) {
		try {

			String value;
			// In pro mode, the full name and the website first use a non-blank "<key>.pro"
			// resource.
			if (getApp().isPro() && ("Application.FullName".equals(key) || "Application.Website".equals(key)) && !key.endsWith(".pro")
					&& StringUtils.isNotBlank(value = getRscString(key + ".pro"))) {
				return StringUtils.forMac(value);
			}
			value = getRsc().getString(key);
			if (StringUtils.isNotBlank(value)) {
				return StringUtils.forMac(value);
			}
			// The bundle gives "" for missing keys, so a blank value falls through to the parent
			// model's resources.
			if (parent == null) {
				return "";
			}
			return parent.getRscString(key);
		} catch (MissingResourceException e) {
			return "";
		}
	}

	/**
	 * Tries "<name>.<key>.text", then "<name>.<key>", then "<key>"; a component named "Save" with
	 * key "tooltip" tries "Save.tooltip.text", "Save.tooltip" and "tooltip". Without a component
	 * name, the simple class name is used.
	 */
	public String getRscString(JComponent comp, String key) {
		String value = "";
		String name = comp.getName();
		if (name == null || name.isEmpty()) {
			name = comp.getClass().getSimpleName();
		}
		if (!name.isEmpty()) {
			value = getRscString(name + "." + key + ".text");
			if (value.isEmpty()) {
				value = getRscString(name + "." + key);
			}
		}
		if (value.isEmpty()) {
			value = getRscString(key);
		}
		if (value.isEmpty()) {
			LogManager.logInfo("No value for component " + name + " and key " + key);
		}
		return value;
	}

	public boolean getRscBoolean(String key, boolean defaultValue) {
		String value = getRscString(key);
		if (value.isEmpty()) {
			return defaultValue;
		}
		if (proValue.equals(value) && getApp().isPro() || StringUtils.isTrue(value)) {
			return true;
		}
		return false;
	}

	public int getRscInt(String key, int defaultValue) {
		String value = getRscString(key);
		if (value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public ImageIcon getRscIcon(String key, int size) {
		String iconName = getRscString(key).trim();
		if (iconName.isEmpty()) {
			return null;
		}
		// Image names load from "resources/"; in a comma list, the first entry containing the size
		// digits wins, so "a16.png,a32.png" at size 32 gives "a32.png", and with no match the
		// first entry is used.
		if (StringUtils.endsWithAny(iconName, ".gif", ".jpg", ".png")) {
			int iconSize = size;
			if (iconName.contains(",")) {
				List<String> iconNames = List.of(iconName.split(","));
				iconName = iconNames.stream().filter(s -> s.contains("" + iconSize)).findFirst().orElse(StringUtils.stringBefore(iconName, ","));
			}
			return new LazyIcon("resources/" + iconName, iconSize, iconSize, getApp().getClass());
		}
		// Any other value is a font icon name, and only font icons grow by the ZoomFonts
		// parameter.
		size += getIntParam("ZoomFonts", 0);
		return IconFactory.buildLazyFontIcon(iconName, size);
	}

	/**
	 * Walks up the parent chain, and gives null when no ancestor holds an Application.
	 */
	public Application getApp() {
		if (app != null) {
			return app;
		}
		if (parent != null) {
			return parent.getApp();
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public Model getParent() {
		return parent;
	}

	public ApplicationActions getActionContext() {
		return actionContext;
	}

}
