/*
 * Base for a Swing program that runs either as an applet inside a browser page or as a standalone
 * window, and whose subclasses supply the content panel. Configuration values come from one lookup
 * chain: command-line or applet parameters first, then settings loaded from an "<appName>.ini"
 * store, then the resource bundle named after the subclass. In applet mode, start() copies applet
 * parameters, checks the page and code origins against a host list, and only then builds the UI.
 * initRootPane() sets the look and feel, loads settings, creates the MainFrame and installs the
 * subclass panel and menu bar. exit() asks the subclass to update the settings and writes them
 * back to the same store.
 */
package com.quabelix.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Base class for an Applet/Application.  Subclasses override the function
 * createContentPanel() to define the content of the Applet/Application.
 */
public abstract class Application extends JApplet {

  /**
   * Set only by start(), so true means applet mode and false means standalone; initRootPane, exit
   * and MainFrame all branch on it.
   */
  private boolean started = false;
  /**
   * Command-line or applet parameter values; they take precedence over every other source in
   * getValue.
   */
  private Properties parameters = new Properties();
  /**
   * Values loaded from "<appName>.ini" in initRootPane and written back by exit; setValue stores
   * here unless the key is already a parameter.
   */
  private Properties settings;
  /**
   * Fired by setValue with the value that getValue returned before the change.
   */
  private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
  private ResourceBundle resourceBundle;
  /**
   * Host names that start() matches against the document base and the code base.
   */
  private Vector allowedHosts;

  private MenuFactory actionManager;
  private String appName;
  private MainFrame frame;
  /**
   * Kept until initRootPane, which installs it on whichever root pane is actually used.
   */
  private JMenuBar menuBar;

  public Application() {
    this(null);
  }


  /**
   * Creates settings before the first getValue call, so the settings lookup in getValue does not
   * fail on a null field.
   */
  private Application(String[] args) {
    parseArguments(null);
    settings = new Properties();

      // The application name is the simple class name
      String className = getClass().getName();
      // For example "com.quabelix.demo.Editor" gives "Editor"; with no package, lastIndexOf
      // returns -1 and the whole name is kept.
      appName = className.substring(className.lastIndexOf(".") + 1);

      // Get the properties bundle where all the application messages are stored
      String fullPackageName = this.getClass().getPackage().getName();
      // The bundle is found through the class name, e.g. "com.quabelix.demo.resources.Editor",
      // before Application.id can rename appName.
      resourceBundle = PropertiesBundle.getBundle(fullPackageName + ".resources." + appName, Locale.getDefault(), this.getClass().getClassLoader());
      // An Application.id value replaces the name used for the frame, the .ini file and the last
      // allowed host, but not the bundle.
      if (getValue("Application.id") != null) {
          appName = getValue("Application.id");
      }
      setName(appName);

      actionManager = new MenuFactory(this);
      allowedHosts = new Vector();

      allowedHosts.add("www.product-one.example");
      allowedHosts.add("www.product-two.example");
      allowedHosts.add("www.vendor.example");
      // Derived from appName after any Application.id override, lower-cased.
      allowedHosts.add(appName.toLowerCase() + ".vendor.example");
  }


    /**
     * Strips one leading '-', then splits at the first '=', or at the first ':' if there is no
     * '='. "-size=10:20" gives size="10:20", "host:8080" gives host="8080", and "-debug" gives
     * debug="true". A repeated key keeps its last value.
     */
    public final void parseArguments(String[] args) {
    if (args == null) {
      return;
    }
    for (int i = 0; i < args.length; i++) {
      String parameter = args[i];
      if (parameter.startsWith("-")) {
        parameter = parameter.substring(1);
      }
      int separation = parameter.indexOf("=");
      if (separation == -1) {
        separation = parameter.indexOf(":");
      }
      if (separation == -1) { // no value, used as a flag
        parameters.setProperty(parameter, "true");
      } else {
        parameters.setProperty(parameter.substring(0, separation), parameter.substring(separation + 1));
      }
    }
  }


  /**
   * Overrides JApplet to only store the bar; initRootPane installs it later on the applet's or the
   * frame's root pane.
   */
  public void setJMenuBar(JMenuBar menuBar) {
    this.menuBar = menuBar;
  }

    public void start() {
    started = true;
    BrowserControl.setApplet(this);
    String documentBase = getDocumentBase().toString();
    String codeBase = getCodeBase().toString();
    boolean allowedDoc = false;
    boolean allowedCode = false;
    // The two matches may come from different hosts; the loop stops as soon as both are found.
    for (Iterator it = allowedHosts.iterator(); it.hasNext();) {
      String allowedHost = (String) it.next();
      if (documentBase.startsWith("http://" + allowedHost + "/")) {
        allowedDoc = true;
      }
      if (codeBase.startsWith("http://" + allowedHost + "/")) {
        allowedCode = true;
      }
      if (allowedDoc && allowedCode) {
        break;
      }
    }

    // Copies each declared parameter that the page supplies into parameters before initRootPane
    // runs, so getValue sees it; a null info array copies nothing.
    String[][] paramInfos = getParameterInfo();
    for (int i = 0; paramInfos != null && i < paramInfos.length; i++) {
      String[] paramInfo = paramInfos[i];
      String param = paramInfo[0];
      String paramValue = getParameter(param);
      if (paramValue != null) {
          parameters.setProperty(param, paramValue);
      }
    }

    if (allowedDoc && allowedCode) {
        try {
            initRootPane();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  }


    public abstract JPanel createContentPanel();


    public JRootPane initRootPane() {
    try {
        // Set the selected java look and feel
        try {
          // A null value or "system" selects the system look and feel, "cross" the cross-platform
          // one, and "default" keeps the current one; any other value is taken as a class name.
          // Failures are printed and building continues.
          String lookAndFeelString = getValue("Application.lookAndFeel");
          if (lookAndFeelString == null || lookAndFeelString.equalsIgnoreCase("system")) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
          } else if (lookAndFeelString.equalsIgnoreCase("cross")) {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
          } else if (lookAndFeelString.equalsIgnoreCase("default")) {
            // nothing to do
          } else {
            UIManager.setLookAndFeel(lookAndFeelString);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      JRootPane usedPane;
      // Applet mode: settings come from the applet context stream, and the frame is created, but
      // the content goes onto the applet's own root pane.
      if (started) {
        usedPane = getRootPane();
        InputStream is;
        // A missing stream leaves settings empty; read errors are ignored.
        if ((is = getAppletContext().getStream(appName + ".ini")) != null) {
          try {
            settings.load(is);
            is.close();
          } catch (IOException ioe) {
          }
        }
        frame = new MainFrame(this);
      } else {
        System.setProperty("apple.laf.useScreenMenuBar", "true"); //  for Macintosh
        // Application.name must resolve here, because a null value makes setProperty throw and the
        // error window below is shown instead.
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", getValue("Application.name"));
        try {
          // Read from the working directory before MainFrame is built, so saved Window.Location
          // and Window.Size values are applied to the frame.
          File iniFile = new File(appName + ".ini");
          if (iniFile.exists()) {
            FileInputStream fis = new FileInputStream(iniFile);
            settings.load(fis);
            fis.close();

          }
        } catch (IOException ioe) {
        }

        frame = new MainFrame(this);
        usedPane = frame.getRootPane();

        String splashScreen;
        // The splash screen is skipped when NoSplashScreen is "true", when no image is named, or
        // when the image is not found under the subclass's "resources/" folder.
        if (!"true".equals(getValue("NoSplashScreen")) && (splashScreen = getValue("Application.splashScreen")) != null) {
          URL splashScreenURL = getClass().getResource("resources/" + splashScreen);
          if (splashScreenURL != null) {
            new SplashWindow(splashScreenURL, frame);
          }
        }
      }
      // Called after settings are loaded and the frame exists, so the subclass can use getValue
      // and getFrame while building its panel.
      JPanel contentPanel = createContentPanel();

      // A menu bar passed to setJMenuBar before this point, including from createContentPanel, is
      // installed; a later one is only stored.
      if (menuBar != null) {
        usedPane.setJMenuBar(menuBar);
      }
      usedPane.getContentPane().add(contentPanel);
      if (!started) {
          try {
              // Standalone only: runs FrameInitializer on the event dispatch thread and blocks
              // until it finishes.
              SwingUtilities.invokeAndWait(new FrameInitializer(frame));
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
      return usedPane;

    } catch (Exception e) {
      // Any failure while building the UI shows an error window; closing it ends the program.
      e.printStackTrace();
      System.err.println("Please report this problem to support@vendor.example");
      System.err.println("with a description of what you did when you got this error.");

      // Error window showing the exception class, message and stack trace.
      JPanel errorPanel = new JPanel(new BorderLayout(5, 5));
      errorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      errorPanel.add(new JLabel("An error has been detected, please report and restart."), BorderLayout.NORTH);
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);

      String errorMessage = "Please report the error to support@vendor.example\n\n"
          + e.getClass().getName() + "\n"+ e.getMessage() + "\n" + sw.toString() + "\n\n"
          + "Thank you.";
      errorPanel.add(new JScrollPane(new JTextArea(errorMessage)), BorderLayout.CENTER);

      JFrame f = new JFrame();
      f.setTitle("Error");
      // Closing this window ends the JVM.
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      f.getContentPane().add(errorPanel);
      f.pack();
      f.setLocationRelativeTo(null);
      f.setVisible(true);

      // The settings file is renamed to "<appName>_error.ini", so the next launch starts without
      // it; if the rename fails, it is deleted at exit instead.
      File iniFile = new File(appName + ".ini");
      if (iniFile.exists() && !iniFile.renameTo(new File(appName + "_error.ini"))) {
        iniFile.deleteOnExit();
      }
    }
    // Reached only after the error window has been shown.
    return null;
  }


  public final boolean isStarted() {
    return started;
  }

  public final MainFrame getFrame() {
      return frame;
  }

    /**
     * The key is looked up in the bundle, e.g. "Application.icon" mapped to "app.png". An unknown
     * key is used as the file name only if it ends in ".gif", ".jpg" or ".png" (case-sensitive).
     * Existence is checked now, but loading is left to LazyImageIcon.
     */
    public final ImageIcon getIcon(String iconKey, int width, int height) {
      String icon;
      try {
          icon = resourceBundle.getString(iconKey);
      } catch (MissingResourceException e) {
          if (!iconKey.endsWith(".gif") && !iconKey.endsWith(".jpg") && !iconKey.endsWith(".png")) {
              return null;
          }
          icon = iconKey;
      }
      URL iconURL = getClass().getResource("resources/" + icon);
      if (iconURL != null) {
          return new LazyImageIcon("resources/" + icon, width, height, this);
      }
      return null;
  }


    /**
     * Parameters win over settings, and settings win over the bundle. A key found nowhere returns
     * null.
     */
    public final String getValue(String key) {
        String value = parameters.getProperty(key);
        if (value == null) {
            value = settings.getProperty(key);
        }
        if (value == null) {
            try {
                value = resourceBundle.getString(key);
            } catch (MissingResourceException e) {
            }
        }
        return value;
    }


    /**
     * Writes into parameters only when the key is already there, so such a change is not saved by
     * exit; any other key goes into settings.
     */
    public final void setValue(String key, String value) {
        String oldValue = getValue(key);
        if (parameters.containsKey(key)) {
            parameters.setProperty(key, value);
        } else {
            settings.setProperty(key, value);
        }
        propertyChangeSupport.firePropertyChange(key, oldValue, value);
    }


    public final Properties getSettings() {
      return settings;
    }


    /**
     * Called before the settings are saved, so that the program can put its state into them first.
     */
    protected void updateSettings() {
    }


    /**
     * updateSettings runs first, so the subclass's state is included when the settings are stored.
     * The applet writes them through the context stream, and the standalone program writes
     * "<appName>.ini" in the working directory. Afterwards, a standalone program disposes its
     * frame, while an applet replaces the current page with a fixed web page.
     */
    public void exit() {
        updateSettings();
        try {
            if (started) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                settings.store(baos, "");
                baos.close();
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                getAppletContext().setStream(appName + ".ini", bais);
                bais.close();
            } else {
                FileOutputStream fos = new FileOutputStream(new File(appName + ".ini"));
                settings.store(fos, "");
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!started) {
            frame.dispose();
        } else {
            try {
                getAppletContext().showDocument(new URL("http://www.vendor.example/"), "_self");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When the bundle lacks the key, words are derived from it. Each capital after the second
     * character gets a space and is lower-cased, and so does a capital in second position unless
     * the key starts with '&'. "SaveAs" gives "Save as", and "&OpenFile" gives "&Open file".
     */
    public final String getText(String message) {
      String text;
      try {
          text = resourceBundle.getString(message);
      } catch (MissingResourceException e) {
          char[] chars = message.toCharArray();
          StringBuffer buffer = new StringBuffer();
          for (int i = 0; i < chars.length; i++) {
              if (Character.isUpperCase(chars[i]) && i > 1 || (Character.isUpperCase(chars[i]) && chars[0] != '&' && i > 0)) {
          buffer.append(" ");
              buffer.append(Character.toLowerCase(chars[i]));
              } else {
              buffer.append(chars[i]);
              }
          }
          text = buffer.toString();
      }
      return text;
  }


    public final MenuFactory getActionManager() {
        return actionManager;
    }


    /**
     * Missing values appear as the text "null" through string concatenation.
     */
    public String getAppletInfo() {
        String appName = getValue("Application.name");
        String appVersion = getValue("Application.version");
        String appDescription = getValue("Application.description");
        String appCopyright = getValue("Application.copyright");
        String appAuthor = getValue("Application.author");
        String appHomepage = getValue("Application.homepage");
        return appName + " " + appVersion + "\n"
                + appDescription + "\n"
                + appCopyright + " " + appAuthor + "\n"
                + appHomepage;
    }


}
