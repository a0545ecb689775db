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
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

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
 * The base for all Swing application or applet.
 * This class loads and save the settings and resource bundle.
 * The settings file is looked for in:
 * - the path defined by the SettingFile applet parameter or argument
 * - the current directory with the name: [AppletName].ini
 * 
 */
public abstract class BaseApplet extends JApplet {

	/**
	 * False until start() runs. It selects the applet context and URLs over local files for
	 * settings, and the applet's own root pane over mainFrame's.
	 */
	private boolean hostedInApplet = false;
	/**
	 * Arguments or applet parameters. They win over settings in getSetting, and setSetting keeps
	 * writing a key here once it exists.
	 */
	private Properties parameters = new Properties();		
	private Properties settings = new Properties();
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	
	private ResourceBundle bundle;
	private ActionHandler actionHandler;
	private String appName;
	private String settingsFile;
	private DialogParent mainFrame;
	private JMenuBar menuBar;
	
	/**
	 * appName is the simple class name, e.g. com.quabelix.demo.Foo gives Foo and the bundle
	 * com.quabelix.demo.resources.Foo. Parameters and settings are still empty here, so only the
	 * bundle can supply Application.id, which also names the .ini file.
	 */
	public BaseApplet() {
    	String source = getClass().getName();
    	appName = source.substring(source.lastIndexOf(".") + 1);
    	String packageName = getClass().getPackage().getName();
    	bundle = BundleLoader.getBundle(packageName + ".resources." + appName, Locale.getDefault(), getClass().getClassLoader());
    	if (getSetting("Application.id") != null) {
    		appName = getSetting("Application.id");
    	}
    	setName(appName);
    	actionHandler = new ActionHandler(this);
	}
	
	/**
	 * Accepts -key=value, key=value, key:value and bare flags, e.g. -debug stores debug=true and
	 * -size:10 stores size=10. The first '=' wins over any ':'. Settings load afterwards so a
	 * SettingFile argument is used.
	 */
	public final void parseArguments(String[] args) {
		if (args == null) return;
		for (int i = 0; i < args.length; i++) {
			int equalsPos = -1;
			String parameter = args[i];
			if (parameter.startsWith("-")) {
				parameter = parameter.substring(1);
			}
			equalsPos = parameter.indexOf("=");
			if (equalsPos == -1) {
				equalsPos = parameter.indexOf(":");
			}
			if (equalsPos == -1) {
				parameters.setProperty(parameter, "true");	// for the boolean values
			} else {
				String key = parameter.substring(0, equalsPos);
				String value = parameter.substring(equalsPos + 1);
				parameters.setProperty(key, value);
			}
		}
		loadSettings();
	}

	/**
	 * Applet: a stream stored under appName wins over the SettingFile parameter. Application:
	 * SettingFile, then appName.ini, which may point to another SettingFile loaded into the same
	 * Properties so its values override. exit() writes to settingsFile, so each non-failing path
	 * leaves it set.
	 */
	private void loadSettings() {
		try {
			if (hostedInApplet) {
				InputStream in = getAppletContext().getStream(appName);
				settingsFile = getParameter("SettingFile");
				if (in != null) {
					settings.load(in);
					in.close();
				} else if (settingsFile != null) {
					InputStream urlIn = null;
					if (settingsFile.startsWith("http://")) {
						urlIn = new URL(settingsFile).openStream();
					} else {
						URL documentBase = getDocumentBase();
						urlIn = new URL(documentBase, settingsFile).openStream();
					}
					if (urlIn != null) {
						settings.load(urlIn);
						urlIn.close();
					}
				}
			} else {
				// Keeps a value chosen by an earlier pass, so the nested call loads the redirected
				// file.
				if (settingsFile == null) {
					settingsFile = parameters.getProperty("SettingFile");
				}
				if (settingsFile != null && new File(settingsFile).exists()) {
					FileInputStream in = new FileInputStream(new File(settingsFile));
					settings.load(in);
					in.close();
				} else if (new File(appName + ".ini").exists()) {
					FileInputStream in = new FileInputStream(new File(appName + ".ini"));
					settings.load(in);
					in.close();
					settingsFile = settings.getProperty("SettingFile");
					// Follow the redirect only to an existing file other than this .ini path. The
					// nested call then takes the first branch, so there is at most one extra
					// level.
					if (settingsFile != null && new File(settingsFile).exists()
							&& !new File(settingsFile).equals(new File(appName + ".ini"))) {
						loadSettings();
					} else {
						settingsFile = appName + ".ini";
					}
				} else {
					settingsFile = appName + ".ini";
				}
			}
		} catch (IOException ioe) {
			System.err.println("Error loading settings: " + ioe.getMessage());
		}
	}
	
	/**
	 * Overrides JApplet's version: the bar is only stored, then attached to whichever root pane
	 * setupInterface uses.
	 */
	public void setJMenuBar(JMenuBar menubar) {
		this.menuBar = menubar;
	}
	
	/**
	 * Parameters, settings and the interface are set up only when both the document base and code
	 * base match the accepted hosts; otherwise the two match results are printed and nothing is
	 * built.
	 */
	public void start() {
		hostedInApplet = true;
		BrowserControl.setApplet(this);
		
		String documentBase = getDocumentBase().toString();
		String codeBase = getCodeBase().toString();
		boolean docBaseMatch = documentBase.matches("^http://[a-z_\\-]+\\.vendor\\.example/.*$");
		boolean codeBaseMatch = codeBase.startsWith("http://www.tutor.example/")
				|| codeBase.startsWith("http://www.filetool.example/")
				|| codeBase.startsWith("http://www.widgets.example/")
				|| codeBase.matches("^http://[a-z_\\-]+\\.vendor\\.example/.*$");
		if (docBaseMatch && codeBaseMatch) {
			// Only names declared in getParameterInfo are copied, and the first is always
			// Application.lookAndFeel.
			String[][] parameterinfo = getParameterInfo();
			for (int i = 0; parameterinfo != null && i < parameterinfo.length; i++) {
		        String[] pinfo = parameterinfo[i];
		        String paramName = pinfo[0];
		        String parameter = getParameter(paramName);
		        if (parameter != null) {
		        	parameters.setProperty(paramName, parameter);
		        }
			}
			loadSettings();
		    try {
		    	setupInterface();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		} else {
			System.err.println("Document base: " + documentBase + " -> " + docBaseMatch);
			System.err.println("Code base: " + codeBase + " -> " + codeBaseMatch);
		}
	}
	
	protected abstract JPanel createContentPanel();
	
	/**
	 * Application.lookAndFeel: unset or "system" gives the system look and feel, "cross" the
	 * cross-platform one, "default" leaves it unchanged, and anything else is a class name. A
	 * failure is only printed.
	 */
	protected JRootPane setupInterface() {
		try {
			String lookAndFeel = getSetting("Application.lookAndFeel");
			if (lookAndFeel == null || lookAndFeel.equalsIgnoreCase("system")) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else if (lookAndFeel.equalsIgnoreCase("cross")) {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			} else if (!lookAndFeel.equalsIgnoreCase("default")) {
				UIManager.setLookAndFeel(lookAndFeel);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		try {
			JRootPane rootPane;
			if (hostedInApplet) {
				rootPane = getRootPane();
				// Looking for a stored settings in the applet context
				InputStream in = getAppletContext().getStream(appName); 
				if (in != null) {
					try {
						settings.load(in);
						in.close();
					} catch (IOException ioex) {
					}
				}
				mainFrame = new DialogParent(this);
			} else {
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				// System.setProperty throws on a null value, so a missing Application.name ends in
				// the error frame below.
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", getSetting("Application.name"));
				mainFrame = new DialogParent(this);
				rootPane = mainFrame.getRootPane();
				// Only the exact, case-sensitive "true" suppresses the splash, unlike getBoolean.
				if (!"true".equals(getSetting("NoSplashScreen"))) {
					// Display splash screen
					String splashImageName = getSetting("Application.splashScreen");
					if (splashImageName != null) {
						URL splashFileURL = getClass().getResource("resources/" + splashImageName);
						if (splashFileURL != null) {
							new SplashScreen(splashFileURL, mainFrame);
						}
					}
				}
			}
			
			JPanel contentPane = createContentPanel();
			
			if (menuBar != null) {
				rootPane.setJMenuBar(menuBar);
			}
			rootPane.getContentPane().add(contentPane);
			
			if (!hostedInApplet) {
				// Top level windows display must be done in the AWT Thread
				try {
					SwingUtilities.invokeAndWait(new FrameDisplayer(mainFrame));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rootPane;
		} catch (Exception e) {
			// Any failure shows a standalone error frame and renames appName.ini to
			// appName_error.ini, deleting it on exit if the rename fails, so the next run starts
			// without that file. The program ends when the user closes that frame.
			e.printStackTrace();
			System.err.println("Please report this problem to support@vendor.example");
			System.err.println("with a description of what you did when you got this error.");
			JRootPane rootPane = null;
			
			JPanel errorPanel = new JPanel(new BorderLayout(5, 5));
			errorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			JLabel errorMessage = new JLabel("An error has been detected, please report and restart.");
			errorPanel.add(errorMessage, BorderLayout.NORTH);
	        StringWriter text = new StringWriter();
	        e.printStackTrace(new PrintWriter(text));
	        String description = "Please report the error to support@vendor.example"
	        	+ "\n\n" + e.getClass().getName() + "\n" + e.getMessage() + "\n"
	        	+ text.toString() + "\n\n" + "Thank you.";
	        JTextArea exceptionText = new JTextArea(description);
	        JScrollPane scrollPane = new JScrollPane(exceptionText);
			errorPanel.add(scrollPane, BorderLayout.CENTER);
			JFrame errorFrame = new JFrame();
			errorFrame.setTitle("Error");
			errorFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			errorFrame.getContentPane().add(errorPanel);
			errorFrame.pack();
			errorFrame.setLocationRelativeTo(null);
			errorFrame.setVisible(true);
			File iniSettingFile = new File(appName + ".ini");
			if (iniSettingFile.exists() && !iniSettingFile.renameTo(new File(appName + "_error.ini"))) {
				iniSettingFile.deleteOnExit();
			}
			return rootPane;
		}
	}

	public final boolean isApplet() {
		return hostedInApplet;
	}
	
	public final DialogParent getMainFrame() {
		return mainFrame;
	}
	
	/**
	 * Get an icon from the resource folder.
	 * First the icon is looked by getting the value of the key given in parameter in the resource file.
	 * If not found the name is consider to be the file name.
	 * Therefore an icon can be called by his name or by a key:
	 * getIcon("home") or the key home = home.png in the resource file.
	 * 
	 * @param name The name of the icon or the key of the icon name in the resource file.
	 * @param width The icon width
	 * @param height The icon height
	 * @return A lazy loaded icon, null if the icon could not be found.
	 */
	public final ImageIcon getIcon(String name, int width, int height) {
		String iconFileName = null;
		try {
			iconFileName = bundle.getString(name);
		} catch (MissingResourceException e) {
			if (name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".png")) {
				iconFileName = name;
			} else {
				return null;
			}
		}
		// Only the existence of the resource is checked now; the image itself is read at first
		// paint.
		URL iconURL = getClass().getResource("resources/" + iconFileName);
		if (iconURL != null) {
			return new LazyImageIcon("resources/" + iconFileName, width, height, this);
		} else {
			return null;
		}
	}
	
	/**
	 * Get a setting value.
	 * The setting value is found in the following order:
	 * - from the parameters
	 * - from the settings file
	 * - from the resource bundle
	 * 
	 * @param key The key of the setting added to Application (ex: Application.version)
	 * @return The value iof the setting or null if not found
	 */
	public final String getSetting(String key) {
		String value = parameters.getProperty(key);
		if (value == null) {
			value = settings.getProperty(key);
		}
		if (value == null) {
			try {
				value = bundle.getString(key);
			} catch (MissingResourceException mre) {
			}
		}
		return value;
	}
	
	/**
	 * Only "true" or "yes", in any case, count as true; a missing key gives false.
	 */
	public final boolean getBoolean(String key) {
		String value = getSetting(key);
		if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)) {
			return true;
		}
		return false;
	}

	/**
	 * Save in memory the value of the setting.
	 * @param key The key of the setting
	 * @param value The new value of the setting
	 */
	public final void setSetting(String key, String value) {
		// The old value is the effective one from all three sources. A key already in parameters
		// stays there so it keeps overriding; only settings are saved by exit(). No event fires
		// when old and new are equal and non-null.
		String oldValue = getSetting(key);
		if (parameters.containsKey(key)) {
			parameters.setProperty(key, value);
		} else {
			settings.setProperty(key, value);
		}
		changeSupport.firePropertyChange(key, oldValue, value);
	}

	/**
	 * @return All the settings of the application.
	 */
	public final Properties getSettings() {
		return settings;
	}

	/**
	 * @return This can be used to send change notifications of a setting.
	 */
	public final PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}
	
	/**
	 * Exit the application.
	 * Fires the Signal.SaveSettings change so listeners can save their temporary values.
	 * Save the settings to a file.
	 */
	public void exit() {
		try {
			// Fired before storing, so values listeners put with setSetting are saved. Parameter
			// values are never written.
			changeSupport.firePropertyChange("Signal.SaveSettings", false, true);
			if (hostedInApplet) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				settings.store(baos, "");
				baos.close();
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				// Same key as the one used to read the settings back from the applet context
				getAppletContext().setStream(appName, bais);
				bais.close();
			} else {
				// This is the redirected SettingFile when one was followed, not the .ini.
				FileOutputStream bos = new FileOutputStream(new File(settingsFile));
				settings.store(bos, "");
				bos.close();
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		
		if (!hostedInApplet) {
			mainFrame.dispose();
		} else {
			try {
				getAppletContext().showDocument(new URL("http://www.vendor.example/"), "_self");
			} catch (MalformedURLException malex) {
				malex.printStackTrace(); 				
			}
		}
	}
	
	/**
	 * Get from the resouce bundle the text representing the String literal given in parameter.
	 * @param literal The String literal used to do the keys of the resource bundled.
	 * @return The String representing this literal.
	 */
	public final String getLabel(String literal) {
		// Fallback: each uppercase letter after index 0 becomes a space plus its lowercase. For
		// keys starting with '&', index 1 is kept, e.g. "&SaveAs" gives "&Save as".
		try {
			return bundle.getString(literal);
		} catch (MissingResourceException e) {
			// Convert keys in string value: fillTetra => fill tetra
			char[] keyChars = literal.toCharArray();  
			StringBuffer valueBuf = new StringBuffer();
			for (int i = 0; i < keyChars.length; i++) {
				if ((Character.isUpperCase(keyChars[i]) && i > 1)
						|| (Character.isUpperCase(keyChars[i]) && keyChars[0] != '&' && i > 0)) {
					valueBuf.append(" ");
					valueBuf.append(Character.toLowerCase(keyChars[i]));
				} else {
					valueBuf.append(keyChars[i]);
				}
			}
			return valueBuf.toString();
		}
	}
	
	public final ActionHandler getActionHandler() {
		return actionHandler;
	}
	
    /**
     * Returns information about the parameters that are understood by this applet.
     * 
     * @see java.applet.Applet#getParameterInfo()
     * @return An array describing the parameters this applet looks for.
     */
	public String[][] getParameterInfo() {
		// Row 0 is always Application.lookAndFeel, then one row per getParameterNames entry
		// shifted by one; e.g. two names give three rows.
		String[] parametersList = getParameterNames();
		String[][] info = new String[parametersList.length + 1][3];
		info[0] =  new String[] {"Application.lookAndFeel", "String", "default, system, cross or class name"};
		for (int i = 1; i < info.length; i++) {
			info[i] =  new String[] {parametersList[i - 1], "String", "The " + parametersList[i - 1] + " parameter."};
		}
		return info;
	}

	public String[] getParameterNames() {
		return new String[0];
	}
	
    /**
     * Returns a string describing the applet's author,
     * copyright date, or other information.
     * 
     * @see java.applet.Applet#getAppletInfo()
     * @return A string containing information about the applet.
     */
	public String getAppletInfo() {
		String name = getSetting("Application.name");
		String version = getSetting("Application.version");
		String description = getSetting("Application.description");
		String copyright = getSetting("Application.copyright");
		String author = getSetting("Application.author");
		String site = getSetting("Application.homepage");
		return name + " " + version + "\n" + description + "\n" + copyright + " " + author + "\n" + site;
	}
	
}
