/*
 * Holds the parameters and resources of an application, or of a child model under a parent. A
 * parameter is looked up in the arguments, then the settings, then the parent, giving "" when none
 * has it. setParam writes to whichever layer already holds the key and fires a property change,
 * which History.monitor and the locale listener react to. init must run first: it parses the
 * command line, loads settings from a file, a URL or a bundled .ini, then sets the log directory
 * and creates the action context. Resource strings come from a bundle built on first use and
 * rebuilt when LOCALE changes.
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import jiconfont.swing.IconFactory;

public class Model {

  public static final String SETTING_FILE = "SettingFile";
  public static final String PORTABLE = "Portable";
  public static final String LOCALE = "Locale";

  /**
   * Changes to these keys are not logged by setParam.
   */
  private static List<String> silentParams = List.of("Window.Location", "Window.Size", "AppVisibleTime", "AppActionCount", "ColumnsWidth");

  /**
   * Static and shared: set by the first model built from an Application; child models never set
   * it.
   */
  public static Model FIRST_MODEL;

  private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
  private final VectorProperties settings = new VectorProperties();
  private VectorProperties arguments = new VectorProperties();
  private Model parent;
  private Application app;
  private String name;
  /**
   * Dirty flag read by saveSettings(). setParam and setParamNode set it; loadSettings and
   * saveSettings() clear it.
   */
  private boolean settingsChanged;
  private ResourceBundle bundle;
  private ApplicationActions actionContext;

  public Model(Application app) {
    this.app = app;
    name = app.getName();
    if (FIRST_MODEL == null) {
      FIRST_MODEL = this;
    }
  }

  /**
   * A child model has no app of its own, so getApp climbs to the parent.
   */
  public Model(Model parent, String name) {
    this.parent = parent;
    this.name = name;
  }

  public void init(String[] args) {
    List<String> allowedParams = new ArrayList<String>();
    allowedParams.addAll(Arrays.asList(getApp().getParameterNames()));
    allowedParams.add("Application.LicenseAccepted");
    allowedParams.add("GenerateHelp");
    for (String arg : args) {
      // One leading dash is stripped, and a colon splits only when there is no '='. "-Locale=fr"
      // gives Locale=fr, "Portable" gives Portable=true, and "SettingFile:x.ini" gives
      // SettingFile=x.ini.
      if (arg.startsWith("-")) {
        arg = arg.substring(1);
      }
      int indexEq = arg.indexOf("=");
      if (indexEq == -1) {
        indexEq = arg.indexOf(":");
      }
      String key = indexEq == -1 ? arg : arg.substring(0, indexEq);
      // A top-level model keeps only allowed names; a child model accepts any key.
      if (parent != null || allowedParams.contains(key)) {
        if (indexEq == -1) {
          arguments.setProperty(key, "true");
        } else {
          String value = arg.substring(indexEq + 1);
          arguments.setProperty(key, value);
        }
      }
    }
    try {
      // Without a page SettingFile, an applet reads the file that it saves to, as the application does.
      if (getApp().isApplet() && !arguments.getParam(Model.SETTING_FILE).isEmpty()) {
        String param = arguments.getParam(Model.SETTING_FILE);
        if (!param.isEmpty()) {
          URL settingsUrl;
          if (URLUtils.isFullUrl(param)) {
            settingsUrl = new URL(param);
          } else {
            settingsUrl = new URL(getApp().getDocumentBase(), param);
          }
          settings.load(settingsUrl);
        }
      } else {
        // getDefaultSettingFile may set PORTABLE as a side effect, and it is called twice here.
        File file = getDefaultSettingFile();
        if (file.exists()) {
          settings.load(getDefaultSettingFile());
        }
      }
      // Default settings
      if (settings.isEmpty()) {
        URL resource = getApp().getClass().getResource(getName() + ".ini");
        if (resource != null) {
          settings.load(resource);
        }
      }
    } catch (IOException e) {
      // A load failure is logged and init goes on with whatever settings were read.
      LogManager.logError(e);
    }
    LogManager.setLogsDirectory(IOUtils.getDataDirectory(this));
    actionContext = new ApplicationActions(this);
    actionContext.registerDefaultActions();
  }

  /**
   * Resolution order: a ".portable" marker turns on PORTABLE; then an existing local SettingFile
   * argument is used; then the path stored in OS preferences (top-level, non-portable only); then
   * the data-directory default. If that default is missing outside an applet, a file in the
   * application directory is tried. The data-directory default is returned even when it does not
   * exist.
   */
  public File getDefaultSettingFile() {
    if (getParent() == null && new File(IOUtils.getAppDirectory(), ".portable").exists()) {
      // Hidden file to run an app only in portable mode
      setParam(PORTABLE, "true");
    }
    String settingFile = arguments.getParam(SETTING_FILE);
    // URLs are skipped here; only an existing local file is taken.
    if (!URLUtils.isFullUrl(settingFile) && new File(settingFile).exists()) {
      return new File(settingFile);
    }
    String defaultSettingFile = new File(IOUtils.getDataDirectory(this), getName() + ".ini").getAbsolutePath();
    if (!getBoolParam(PORTABLE) && parent == null) {
      // Only the top level model reads the setting file location from the OS preferences
      settingFile = Preferences.userNodeForPackage(getApp().getClass()).get(SETTING_FILE, defaultSettingFile);
      if (new File(settingFile).exists()) {
        return new File(settingFile);
      }
    }
    File result = new File(defaultSettingFile);
    if (!result.exists() && !getApp().isApplet()) {
      // Fall back to a setting file in the application directory
      File old = new File(IOUtils.getAppDirectory(), getName() + ".ini");
      if (old.exists()) {
        return old;
      }
    }
    return result;
  }

  public void loadSettings(File file) throws IOException {
    // The file's path is stored in OS preferences unless portable, so the next start finds it.
    getSettings().load(file);
    if (!getBoolParam(PORTABLE)) {
      Preferences.userNodeForPackage(getApp().getClass()).put(SETTING_FILE, file.getAbsolutePath());
    }
    // Command-line arguments are dropped so they no longer hide the loaded values.
    arguments = new VectorProperties();
    settingsChanged = false;
    getChangeListener().firePropertyChange("Signal.SettingsLoaded", false, true);
  }

  public void saveSettings() {
    // Does nothing when nothing changed. On an IO error the flag stays set, so a later call tries
    // again.
    if (!settingsChanged) {
      return;
    }
    try {
      File settingFile = getDefaultSettingFile();
      settings.save(settingFile);
      settingsChanged = false;
    } catch (IOException e) {
      LogManager.logError(e);
    }
  }

  public void saveSettings(File file) throws IOException {
    // Fired first so listeners can push their state into the settings before the write. Only the
    // SettingFile argument is copied into the settings, and the dirty flag is not cleared.
    getChangeListener().firePropertyChange("Signal.SavingSettings", false, true);
    arguments.keySet().stream().filter(key -> SETTING_FILE.equals(key))
          .forEach(key -> settings.put(key, arguments.getParam(key)));
    settings.save(file);
    if (!getBoolParam(PORTABLE)) {
      Preferences.userNodeForPackage(getApp().getClass()).put(SETTING_FILE, file.getAbsolutePath());
    }
  }

  public PropertyChangeSupport getChangeListener() {
    return changeListener;
  }

  public VectorProperties getArguments() {
    return arguments;
  }

  public VectorProperties getSettings() {
    return settings;
  }

  public boolean getBoolParam(String key) {
    return getBoolParam(key, false);
  }

  /**
   * An empty value gives the default; anything else goes to StringUtils.isTrue.
   */
  public boolean getBoolParam(String key, boolean defaultValue) {
    String param = getParam(key);
    if (param.isEmpty()) {
      return defaultValue;
    }
    return StringUtils.isTrue(getParam(key));
  }

  /**
   * A non-numeric value such as "abc" gives the default, as does an empty one.
   */
  public int getIntParam(String key, int defaultValue) {
    String param = getParam(key);
    if (param.isEmpty()) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(param);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public String getParam(String key) {
    // E.g. with no "Locale" argument and "fr" in the settings, the result is "fr", whatever the
    // parent holds.
    String param = arguments.getProperty(key);
    if (param == null) {
      param = settings.getProperty(key);
    }
    if (param == null && parent != null) {
      param = parent.getParam(key);
    }
    if (param == null) {
      param = "";
    }
    return param;
  }

  /**
   * Return the parameter value in the pro version, the default value otherwise.
   * 
   * @param key
   *          key of the parameter
   * @param standardDefaultValue
   *          default value if not pro or if the param is empty
   * @return the param if pro version and defined, standardDefaultValue otherwise
   */
  public String getProParamOrDefault(String key, String standardDefaultValue) {
    // A version that is not pro always gets the default, whatever is stored.
    if (!getApp().isPro()) {
      return standardDefaultValue;
    }
    String param = getParam(key);
    if (param.isEmpty()) {
      return standardDefaultValue;
    }
    return param;
  }

  public Node<String> getParamNode(String key, boolean repeatable) {
    // Same layering as getParam, but an empty node, not null, marks a miss.
    Node<String> paramNode = arguments.getParamNode(key, repeatable);
    if (paramNode.isEmpty()) {
      paramNode = settings.getParamNode(key, repeatable);
    }
    if (paramNode.isEmpty() && parent != null) {
      paramNode = parent.getParamNode(key, repeatable);
    }
    return paramNode;
  }

  public void setParam(String key, String value) {
    String oldValue = getParam(key);
    // Only an unchanged non-empty value returns early, so setting "" over "" still logs and marks
    // the settings changed.
    if (oldValue.equals(value) && !oldValue.isEmpty()) {
      return;
    }
    if (!silentParams.contains(key)) {
      // Alert of any other parameter change
      LogManager.logInfo("Parameter changed " + key);
    }
    // A key present in the arguments is changed there, and null removes it.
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
    // The flag is set on this model even when the value went to the parent.
    settingsChanged = true;
    getChangeListener().firePropertyChange(key, oldValue, value);
  }

  public void setParamNode(Node<String> pair, boolean repeatable) {
    Node<String> oldValue = getParamNode(pair.getName(), repeatable);
    // A repeatable node is looked up by name plus ">0".
    String keyName = repeatable ? pair.getName() + ">0" : pair.getName();
    if (arguments.containsKey(keyName)) {
      arguments.setParamNode(pair, repeatable);
    } else if (settings.containsKey(keyName) || parent == null || !parent.getSettings().containsKey(keyName)) {
      settings.setParamNode(pair, repeatable);
    } else {
      parent.setParamNode(pair, repeatable);
    }
    settingsChanged = true;
    getChangeListener().firePropertyChange(pair.getName(), oldValue, pair);
  }

  public ResourceBundle getRsc() {
    // Built on first use; the locale listener is registered once, together with the first bundle.
    if (bundle == null) {
      if (!getParam(LOCALE).isEmpty()) {
        // Locale.setDefault changes the default locale for the whole JVM.
        Locale.setDefault(new Locale(getParam(LOCALE)));
      }
      bundle = new ModelResourceBundle(this);
      getChangeListener().addPropertyChangeListener(LOCALE, evt -> {
        Locale.setDefault(new Locale(getParam(LOCALE)));
        bundle = new ModelResourceBundle(Model.this);
        // Only the top-level model refreshes the UI, and a refresh error is logged.
        if (parent == null) {
          try {
            getApp().refreshUI();
          } catch (Exception e) {
            LogManager.logError(e);
          }
        }
      });
    }
    return bundle;
  }

  public String getRscString(String key) {
    try {
      // A null result falls back to the parent, while a MissingResourceException gives "" without
      // asking the parent.
      String result = getRsc().getString(key);
      if (result != null) {
        return result;
      }
      if (parent == null) {
        return "";
      }
      return parent.getRscString(key);
    } catch (MissingResourceException e) {
      return "";
    }
  }

  /**
   * For component "save" and suffix "tooltip", the keys tried are "save.tooltip.text", then
   * "save.tooltip", then "tooltip"; an info line is logged if all are empty.
   */
  public String getRscString(JComponent component, String suffix) {
    String value = "";
    if (component.getName() != null && !component.getName().isEmpty()) {
      value = getRscString(component.getName() + "." + suffix + ".text");
      if (value.isEmpty()) {
        value = getRscString(component.getName() + "." + suffix);
      }
    }
    if (value.isEmpty()) {
      value = getRscString(suffix);
    }
    if (value.isEmpty()) {
      LogManager.logInfo("No value for component " + component.getName() + " and key " + suffix);
    }
    return value;
  }

  public boolean getRscBoolean(String key, boolean defaultValue) {
    String param = getRscString(key);
    if (param.isEmpty()) {
      return defaultValue;
    }
    return StringUtils.isTrue(param);
  }

  public int getRscInt(String key, int defaultValue) {
    String param = getRscString(key);
    if (param.isEmpty()) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(param);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public ImageIcon getRscIcon(String key, int size) {
    String value = getRscString(key);
    if (value.isEmpty()) {
      return null;
    }
    // A font icon is tried first, and a file from "resources/" is used only if none is built.
    ImageIcon icon = IconFactory.buildFontIcon(value, size);
    if (icon != null) {
      return icon;
    }
    // Sizes are matched as substrings: "a16.png,a32.png" at size 32 gives a32.png, and at size 24
    // falls back to a16.png.
    if (value.contains(",")) {
      // Pick the file matching the requested size, the first one otherwise
      value = Arrays.asList(value.split(",")).stream().filter(icn -> icn.contains("" + size)).findFirst()
                           .orElse(StringUtils.stringBefore(value, ","));
    }
    return new LazyIcon("resources/" + value, size, size, getApp().getClass());
  }

  public Application getApp() {
    // Climbs the parent chain and returns null if no model in it has an app.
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
