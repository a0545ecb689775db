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
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * This main Swing application template handle the application properties and can be used as a JApplet or a Swing application.
 * It can support multi languages.
 * You can use ApplicationActions to use the actions.
 * You can subclass this class in order to create your own Swing application.
 */
@SuppressWarnings("serial")
public abstract class Application extends JApplet
{
  private boolean applet = false;
  // Arguments passed in command line
  private Properties arguments = new Properties();
  private Properties settings;
  private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
  // Translation, application information: can't be changed
  private ResourceBundle appProperties;
  private ApplicationActions actions;
  private String appName;
  private String settingFileName;
  private MainFrame mainFrame;
  private JMenuBar menuBar;
  private JToolBar toolBar;
  
  /**
   * The application name is the simple class name, and the bundle is looked up under the package's
   * resources folder. For com.x.MyApp that gives com.x.resources.MyApp. An Application.id property
   * replaces the name, which also names the settings file.
   */
  public Application()
  {
    settings = new Properties();
    String className = this.getClass().getName();
    int packageEnd = className.lastIndexOf(".");
    appName = className.substring(packageEnd + 1);
    String packageName = this.getClass().getPackage().getName();
    appProperties = JarResourceBundle.getBundle(packageName + ".resources." + appName, Locale.getDefault(), getClass()
        .getClassLoader());
    if (getProperty("Application.id") != null)
    {
      appName = getProperty("Application.id");
    }
    setName(appName);
    actions = new ApplicationActions(this);
  }
  
  /**
   * Allow to pass some arguments or override some settings.
   * Syntax -key=value or -key:value as argument for a parameter key.
   * Every arguments override settings parameters of the "ini" file.
   * @param args the command line arguments
   */
  public void setArguments(String[] args)
  {
    if (args == null)
      return;
    for (int i = 0; i < args.length; i++)
    {
      String argument = args[i];
      if (argument.startsWith("-"))
        argument = argument.substring(1);
      int keyValueSeparator = argument.indexOf("=");
      if (keyValueSeparator == -1)
        keyValueSeparator = argument.indexOf(":");
      if (keyValueSeparator == -1)
      {
        arguments.setProperty(argument, "true");
      }
      else
      {
        String parameter = argument.substring(0, keyValueSeparator);
        String value = argument.substring(keyValueSeparator + 1);
        arguments.setProperty(parameter, value);
      }
    }
    // Settings are loaded after the arguments so a SettingFile argument can choose the file.
    loadSettings();
  }

  private void loadSettings()
  {
    try
    {
      // As an applet, the stream named after the application comes first. Otherwise SettingFile is
      // read as an absolute http address or relative to the document base.
      if (applet)
      {
        InputStream docStream = getAppletContext().getStream(appName);
        settingFileName = getParameter("SettingFile");
        if (docStream != null)
        {
          settings.load(docStream);
          docStream.close();
        }
        else if (settingFileName != null)
        {
          docStream = null;
          if (settingFileName.startsWith("http://"))
          {
            docStream = new URL(settingFileName).openStream();
          }
          else
          {
            docStream = new URL(getDocumentBase(), settingFileName).openStream();
          }
          if (docStream != null)
          {
            settings.load(docStream);
            docStream.close();
          }
        }
      }
      else
      {
        // A file name already chosen, for example by the recursive call below, is kept.
        if (settingFileName == null)
          settingFileName = arguments.getProperty("SettingFile");
        if (settingFileName != null && new File(settingFileName).exists())
        {
          FileInputStream docStream = new FileInputStream(new File(settingFileName));
          settings.load(docStream);
          docStream.close();
        }
        else if (new File(appName + ".ini").exists())
        {
          FileInputStream docStream = new FileInputStream(new File(appName + ".ini"));
          settings.load(docStream);
          docStream.close();
          // An ini file can point to another settings file through SettingFile. That file is
          // loaded on top of the values already read, and the check against the ini itself stops
          // it from loading itself again.
          settingFileName = settings.getProperty("SettingFile");
          if (settingFileName != null && new File(settingFileName).exists() && !new File(settingFileName).equals(new File(appName + ".ini")))
            loadSettings();
          else
            settingFileName = appName + ".ini";
        }
        else
          settingFileName = appName + ".ini";
      }
    }
    catch (IOException ioe)
    {
      System.err.println("Error loading settings: " + ioe.getMessage());
    }
  }

  private void saveSettings()
  {
    try
    {
      // Listeners are told first so they can put their state in the settings before they are
      // stored.
      propertySupport.firePropertyChange("Signal.SaveSettings", false, true);
      if (applet)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        settings.store(out, "");
        out.close();
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        getAppletContext().setStream(appName, in);
        in.close();
      }
      else
      {
        // The file that SettingFile names, given or chosen by Save preferences, takes the settings.
        String settingFile = getProperty("SettingFile");
        FileOutputStream outStream = new FileOutputStream(new File(settingFile != null ? settingFile : settingFileName));
        settings.store(outStream, "");
        outStream.close();
      }
    }
    catch (IOException te)
    {
      te.printStackTrace();
    }
  }

  public Properties getArguments()
  {
    return arguments;
  }
  
  public void setJMenuBar(JMenuBar menuBar)
  {
    this.menuBar = menuBar;
  }

  public void setToolBar(JToolBar toolBar)
  {
    this.toolBar = toolBar;
  }
  
  @Override
  public void start()
  {
    applet = true;
    BrowserControl.setApplet(this);
    String documentBase = getDocumentBase().toString();
    String codeBase = getCodeBase().toString();
    // The interface is only shown when both the page and the code come from the accepted hosts;
    // otherwise the two checks are only logged.
    boolean rightDocumentBase = documentBase.matches("^http://[a-z_\\-]+\\.vendor\\.example/.*$") ;
    boolean rightCodeBase = codeBase.startsWith("http://www.siteone.example/")
      || codeBase.startsWith("http://www.sitetwo.example/") || codeBase.startsWith("http://www.sitethree.example/")
      || codeBase.matches("^http://[a-z_\\-]+\\.vendor\\.example/.*$") ;
    if ( rightDocumentBase && rightCodeBase )
    {
      String[][] parametersInfo = getParameterInfo();
      // Declared applet parameters become arguments, so they override settings like command-line
      // values do.
      for (int parameterNumber = 0; parametersInfo != null && parameterNumber < parametersInfo.length; parameterNumber++)
      {
        String parameterName = parametersInfo[parameterNumber][0];
        String parameterValue = getParameter(parameterName);
        if (parameterValue != null)
          arguments.setProperty(parameterName, parameterValue);
      }
      loadSettings();
      try
      {
        showInterface();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      System.err.println("Document base: " + documentBase + " -> " + rightDocumentBase) ;
      System.err.println("Code base: " + codeBase + " -> " + rightCodeBase) ;
    }
  }
  
  protected abstract JPanel getUserInterface();

  protected JRootPane showInterface()
  {
    try
    {
      String lookAndFeel = getProperty("Application.lookAndFeel");
      // Missing or "system" uses the platform look, "cross" the cross-platform one, "default"
      // keeps the current one, and anything else is taken as a class name; a failure is only
      // logged.
      if (lookAndFeel == null || lookAndFeel.equalsIgnoreCase("system"))
      {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      else if (lookAndFeel.equalsIgnoreCase("cross"))
      {
        lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
        UIManager.setLookAndFeel(lookAndFeel);
      }
      else if (!lookAndFeel.equalsIgnoreCase("default"))
      {
        UIManager.setLookAndFeel(lookAndFeel);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      JPanel userInterface = null;
      JRootPane rootPane = null;
      if (applet)
      {
        rootPane = this.getRootPane();
        InputStream docStream = getAppletContext().getStream(appName);
        if (docStream != null)
          try
          {
            settings.load(docStream);
            docStream.close();
          }
          catch (IOException ioe)
          { // Don't really care
          }
        mainFrame = new MainFrame(this);
      }
      else
      {
        // Set before the frame is created so they apply to its menu bar.
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", getProperty("Application.name"));
        mainFrame = new MainFrame(this);
        rootPane = mainFrame.getRootPane();
        // Only the exact value "true" turns the splash screen off.
        if (!"true".equals(getProperty("NoSplashScreen")))
        {
          String splash = getProperty("Application.splashScreen");
          if (splash != null)
          {
            URL splashURL = getClass().getResource("resources/" + splash);
            if (splashURL != null)
            {
              new SplashScreen(splashURL, mainFrame);
            }
          }
        }
      }
      userInterface = getUserInterface();
      if (menuBar != null)
        rootPane.setJMenuBar(menuBar);
      
      // Without a toolbar the user interface goes into the content pane with its existing layout.
      if (toolBar == null)
      {
        rootPane.getContentPane().add(userInterface);
      }
      else
      {
        rootPane.getContentPane().setLayout(new BorderLayout());
        rootPane.getContentPane().add(toolBar, BorderLayout.NORTH);
        rootPane.getContentPane().add(userInterface, BorderLayout.CENTER);
      }
      if (!applet)
        mainFrame.showApplication();
      return rootPane;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println("Please report this problem to support@app.example");
      System.err.println("with a description of what you did when you got this error.");
      UIUtils.showGeneralError(e);
      // Put the settings file aside so that it isn't loaded at the next start
      File settingFile = new File(appName + ".ini");
      // If the file cannot be renamed it is deleted on exit, so the next start uses the defaults.
      if (settingFile.exists() && !settingFile.renameTo(new File(appName + "_error.ini")))
        settingFile.deleteOnExit();
      return null;
    }
  }
  
  public boolean isApplet()
  {
    return applet;
  }
  
  public MainFrame getMainFrame()
  {
    return mainFrame;
  }
  
  /**
   * Get the specified icon.
   * @param nameOrPath the key of the icon in the application properties or the path of the image relative to the resources directory
   * @param width the wanted width
   * @param height the wanted height
   * @return the Icon object or null if not found
   */
  public ImageIcon getIcon(String nameOrPath, int width, int height)
  {
    String iconPath = null;
    try
    {
      iconPath = appProperties.getString(nameOrPath);
    }
    catch (MissingResourceException mre)
    {
      if (nameOrPath.endsWith(".gif") || nameOrPath.endsWith(".jpg") || nameOrPath.endsWith(".png"))
      {
        iconPath = nameOrPath;
      }
      else
      {
        return null;
      }
    }
    // Resources are looked up relative to the subclass's package; null when the image is not
    // there.
    if (getClass().getResource("resources/" + iconPath) != null)
      return new LazyIcon("resources/" + iconPath, width, height, this);
    return null;
  }
  
  public String getProperty(String key)
  {
    // Lookup order is command line or applet arguments, then saved settings, then the resource
    // bundle; null when none has the key.
    String value = arguments.getProperty(key);
    if (value == null)
      value = settings.getProperty(key);
    if (value == null)
    {
      try
      {
        value = appProperties.getString(key);
      }
      catch (MissingResourceException mre)
      { // OK no value
      }
    }
    return value;
  }

  public boolean getBoolProperty(String key)
  {
    String value = getProperty(key);
    // Only "true" or "yes", in any case, count as true; a missing key is false.
    return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
  }
  
  public void setProperty(String key, String value)
  {
    String oldValue = getProperty(key);
    // The value is written where it currently comes from: keys given as arguments stay arguments,
    // anything else goes to the settings, and the bundle is never changed.
    if (arguments.containsKey(key))
      arguments.setProperty(key, value);
    else
      settings.setProperty(key, value);
    propertySupport.firePropertyChange(key, oldValue, value);
  }
  
  /**
   * Returns the setting properties.
   * @return the settings
   */
  public Properties getSettings()
  {
    return settings;
  }
  
  /**
   * Returns the settings properties change support.
   * @return the property support
   */
  public PropertyChangeSupport getPropertiesSupport()
  {
    return propertySupport;
  }
  
  /**
   * Close the application, save the settings and dispose the main frame or load another page if it's an applet.
   */
  public void exit()
  {
    // Settings are saved before the frame is disposed or the browser leaves the page.
    saveSettings();
    if (!applet)
    {
      mainFrame.dispose();
    }
    else
    {
      try
      {
        getAppletContext().showDocument(new URL("http://www.vendor.example/"), "_self");
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Get the translated string in the language of the current user. You can
   * then have the same code for all the supported languages.
   * If the value cannot be found in the properties then formats the text:
   * "MyValue" -> "My value"
   * "&MyValue" -> "&My value".
   * @param key the key of the translation
   * @return the translated text or the text if no translation found
   */
  public String getTranslation(String key)
  {
    String translation;
    try
    {
      translation = appProperties.getString(key);
    }
    catch (MissingResourceException mre)
    {
      char[] chars = key.toCharArray();
      StringBuffer formatedKey = new StringBuffer();
      for (int i = 0; i < chars.length; i++)
      {
        // Uppercase letters after the first character become a space and a lower case letter. A
        // leading '&' is skipped over, so "&MyValue" gives "&My value" and "MyValue" gives "My
        // value".
        if ( (Character.isUpperCase(chars[i]) && i > 1) || (Character.isUpperCase(chars[i]) && chars[0] != '&' && i > 0))
        {
          formatedKey.append(" ");
          formatedKey.append(Character.toLowerCase(chars[i]));
        }
        else
        {
          formatedKey.append(chars[i]);
        }
      }
      translation = formatedKey.toString();
    }
    return translation;
  }

  public ApplicationActions getActionContext()
  {
    return actions;
  }
  
  /**
   * Returns the information about the applet parameters.
   * @return the parameters information
   */
  public String[][] getParameterInfo()
  {
    String[] parameterNames = getParameterNames();
    // Row 0 describes the look and feel, followed by one row per subclass parameter: two names
    // give three rows.
    String[][] parametersInfos = new String[parameterNames.length+1][3];
    parametersInfos[0] = new String[] { "Application.lookAndFeel", "String", "default, system, cross or class name" };
    for (int i = 1; i < parametersInfos.length; i++)
    {
      parametersInfos[i] = new String[] { parameterNames[i - 1], "String", "The " + parameterNames[i - 1] + " parameter." };
    }
    return parametersInfos;
  }
  
  /**
   * Returns the name of the specific parameters to this applet.
   * You should override this method.
   * @return the parameters
   */
  public String[] getParameterNames()
  {
    return new String[] { };
  }
  
  /**
   * Returns any relevant information about this applet: name, version, homepage, description, copyright and authors.
   * @return the information about this applet
   */
  public String getAppletInfo()
  {
    String name = getProperty("Application.name");
    String version = getProperty("Application.version");
    String description = getProperty("Application.description");
    String copyright = getProperty("Application.copyright");
    String author = getProperty("Application.author");
    String homepage = getProperty("Application.homepage");
    return name + " " + version + "\n" + description + "\n" + copyright + " " + author + "\n" + homepage;
  }
}
