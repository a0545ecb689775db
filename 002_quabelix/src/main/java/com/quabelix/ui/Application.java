/*
 * Base class for a Swing program that starts either standalone, through init(args) followed by
 * showInterface(), or as an applet through start(), which checks the page address first.
 * showInterface builds the window on the event thread. createInterface picks the look and feel,
 * creates the main frame (MainFrame, or an AppletFrame that wraps this applet) and asks the
 * subclass for its panel, menu bar and tool bar. layoutContent places these three, and refreshUI
 * runs the same steps again on the existing frame. exit adds the session's length to a stored
 * total, records the version and saves the settings.
 */
package com.quabelix.ui;

import com.quabelix.io.ConnectionManager;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.TipOfTheDayPanel;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jiconfont.icons.dialog.DialogIcons;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

/**
 * <P>Application Main class.<br>
 */
public abstract class Application extends JApplet {

    /**
     * Keys read through model.getRscString; HideMenu, HideToolBar, LookAndFeel and
     * ShowSettingInTitle also serve as parameter names in getParameterNames.
     */
    public static final String APPLICATION_NAME = "Application.Name";
    public static final String APPLICATION_FULL_NAME = "Application.FullName";
    public static final String APPLICATION_ICON = "Application.Icons";
    public static final String APPLICATION_TITLE = "Application.Title";
    public static final String APPLICATION_VERSION = "Application.Version";
    public static final String APPLICATION_YEARS = "Application.Years";
    public static final String APPLICATION_WEBSITE = "Application.Website";
    public static final String APPLICATION_DESCRIPTION = "Application.Description";
    public static final String APPLICATION_ALLOWED_DOCUMENT_BASE = "Application.AllowedDocumentBases";
    public static final String APPLICATION_LOOK_AND_FEEL = "Application.LookAndFeel";
    public static final String APPLICATION_HIDE_MENU = "Application.HideMenu";
    public static final String APPLICATION_HIDE_TOOLBAR = "Application.HideToolBar";
    public static final String APPLICATION_SHOW_SETTING_IN_TITLE = "Application.ShowSettingInTitle";
    public static final String APPLICATION_LICENSE_ACCEPTED = "Application.LicenseAccepted";
    /**
     * Setting that holds the total number of seconds the program has been open, summed over
     * sessions by exit.
     */
    public static final String APP_OPENED_TIME = "AppOpenedTime";
    /**
     * Set to true only in start(), so a run through main stays a standalone application.
     */
    private boolean applet = false;
    private boolean inSandbox = false; 
    protected boolean isPro = false; 
    private final Model model;
    /**
     * Set when showInterface begins; exit subtracts it to measure how long the session lasted.
     */
    private long startUpTime;

    /**
     * Stays null until createInterface runs; stop and refreshUI depend on it having been created.
     */
    private JFrame mainFrame;
    private JPanel userInterface;
    /**
     * Protected so that subclass getters can build the bars once and keep them here.
     */
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    
    static {
        // The icon fonts are registered before any icon is built.
        IconFontSwing.register(FontAwesome.getIconFont());
        IconFontSwing.register(FontAwesome5.getIconFont());
        IconFontSwing.register(FontAwesomeSolid5.getIconFont());
        IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
        IconFontSwing.register(DialogIcons.getIconFont());
    }

    /**
     * An override of createModel is called from this constructor, so it runs before the subclass's
     * own field initializers.
     */
    public Application() {
        String className = getClass().getName();
        // Simple class name, so "com.quabelix.template.Template" becomes "Template"; it also names
        // the .ini settings file.
        setName(className.substring(className.lastIndexOf(".") + 1));
        model = createModel();
        // Only applications of the expected package are allowed
        if (!getClass().getName().startsWith("com.quabelix.")) {
            // Logs the error, then ends the program with status 0.
            LogManager.logError(new IllegalArgumentException("Invalid application"));
            System.exit(0);
        }
    }
    
    /**
     * This method create a model. 
     */
    protected Model createModel() {
        return new Model(this);
    }
    
    /**
     * Init application.
     */
    public void init(String[] args) {
        String[] help = {"-help", "-h", "--help", "/help", "/?"};
        // Help is printed only when the sole argument is one of the five flags; "-h" alone prints
        // it, while "-h x" goes on to model.init.
        if (args.length == 1 && Arrays.asList(help).stream().anyMatch((e) -> args[0].equals(e))) {
            // Show help
            String[][] params = getParameterInfo();
            System.out.println("Possible parameters (-<param name>:<value>) :");
            System.out.println("");
            for (String[] param : params) {
                System.out.println("-" + param[0] + " \t" + param[2]);
            }
            System.exit(0);
        }
        // Init the model
        model.init(args);
        // Log output
        LogManager.logInfo(getName()
                + (isPro() ? " (Pro)" : "")
                + " started" + (isApplet() ? " as Applet" : "")
                + " on " + System.getProperty("os.name") + ".");
    }
    
    /**
     * Return the menu bar.
     */
    protected JMenuBar getMenuBar() {
        return menuBar;
    }
    
    /**
     * Return the tool bar.
     */
    protected JToolBar getToolBar() {
        return toolBar;
    }
    
    @Override
    public void start() {
        applet = true;
        try {
            // Try to access the home directory, it is not allowed in sandbox
            System.getProperty("user.home");
        } catch (Exception e) {
            // Means we are in a sandbox
            inSandbox = true;
        }
        // Allowed prefixes are the semicolon-separated resource value plus the website resource
        // and one fixed host.
        String namespaceStr = model.getRscString(APPLICATION_ALLOWED_DOCUMENT_BASE);
        List<String> namespace = new ArrayList<>();
        namespace.addAll(StringUtils.toList(namespaceStr, ";", false));
        namespace.add(model.getRscString(APPLICATION_WEBSITE)); // Default permitted namespace
        namespace.add("www.vendor.example"); // Default permitted namespace
        
        String documentBase = getDocumentBase().toString();
        String codeBase = getCodeBase().toString();
        
        boolean show = namespace.stream().anyMatch(ns -> documentBase.startsWith(ns)
                || documentBase.startsWith("https://" + ns + "/"));
        // A "siteonly" entry turns off the exception below for local files.
        boolean show2 = !namespace.contains("siteonly");
        // When both the page and the code come from file: URLs, the applet is shown even if no
        // namespace matched.
        if (documentBase.startsWith("file:/") && codeBase.startsWith("file:/") && show2)
            show = true; // Developer machine

        if (!show) {
            System.err.println("Document base: " + documentBase);
            System.err.println("Code base: " + codeBase);
            // Show a message
            String message = "Please contact Vendor at info@vendor.example to receive a license to deploy the applet on your website.";
            System.err.println(message);
            // A refused page shows only this label; the method returns before the model or
            // interface is built, so mainFrame stays null.
            getContentPane().add(new JLabel(message));
        }
        if (!show)
            return;

        // Applet parameters are turned into "-name:value" strings, the same form model.init
        // receives from the command line.
        String[] args = buildParameterArgs();
        model.init(args);
        showInterface();
    }
    
    @Override
    public void stop() {
        // Stopping the applet saves settings through exit(), unless a refused page never showed it.
        if (mainFrame != null)
            exit();
    }

    /**
     * Create the user interface.
     */
    protected abstract JPanel createUserInterface();
    
    /**
     * Initialize data.
     */
    protected void initData() throws Exception {
        
    }
    
    /**
     * This method is called to show the user interface.
     */
    protected void showInterface() {
        try {
            startUpTime = System.currentTimeMillis();
            // invokeAndWait blocks until the interface is built, so the time logged below includes
            // construction.
            if (SwingUtilities.isEventDispatchThread())
                createAndShowInterface();
            else
                SwingUtilities.invokeAndWait(this::createAndShowInterface);
            // Start the application check
            ConnectionManager.initApplicationCheck(model);
            // Show the time to start the application
            long timeToStart = System.currentTimeMillis() - startUpTime;
            LogManager.logInfo("Time to start: " + timeToStart + " ms");
        } catch (Exception e) {
            LogManager.logError(e);
            // An applet keeps the browser's JVM running; a standalone run exits with status -1.
            if (!applet)
                System.exit(-1);
        }
    }
    
    /**
     * Start by creating the mainframe and show the interface.
     */
    private void createAndShowInterface() {
        try {
            createInterface();
            // Disclaimer
            UIUtils.showLicense(model);
        } catch (Exception e) {
            LogManager.logError(e);
            System.err.println("Please report this problem to info@vendor.example");
            System.err.println("with a description of what you did when you got this error.");
            LogManager.showStartUpError(e, "An error has been detected, please report and restart.");
            File ini = model.getDefaultSettingFile();
            if (!applet && ini.exists()) {
                boolean result = ini.renameTo(new File(ini.getParentFile(), getName() + "_error.ini"));
                if (!result) {
                    ini.deleteOnExit();
                }
            }
        }
    }
    
    /**
     * Create all UI components.
     */
    protected void createInterface() throws Exception {
        // Look and feel
        String lf = model.getParam("LookAndFeel");
        // The LookAndFeel parameter takes priority; if it is empty the resource value is used, and
        // an empty value or "default" leaves the current look and feel in place.
        if (lf.isEmpty())
            lf = model.getRscString(APPLICATION_LOOK_AND_FEEL);
        // Applets never change the look and feel or the macOS properties.
        if (!applet) {
            if (!lf.isEmpty() && !lf.equalsIgnoreCase("default"))
                LookAndFeelManager.setLookAndFeel(lf);
            // Create frame
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", model.getRscString(APPLICATION_NAME));
        }
        if (model.getBoolParam("NoDoubleBuffer"))
            RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
        if (model.getBoolParam("AntiAliasing"))
            System.setProperty("swing.aatext", "true");
        if (model.getBoolParam("ForceDynamicLayout"))
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
        // For an applet, the frame wraps this object, so the content pane and menu bar used below
        // are the applet's own.
        mainFrame = applet ? new AppletFrame(this) : new MainFrame(model);

        // Create user interface
        userInterface = createUserInterface();
        
        layoutContent();

        // The frame's content pane takes the name of the subclass panel.
        mainFrame.getContentPane().setName(userInterface.getName());
        // Init datas in the UI
        initData();

        // Show the mainframe
        if (!applet)
            ((MainFrame)mainFrame).showApplication();
        
        // Show tip of the day
        if (TipOfTheDayPanel.shouldShowTipOfTheDay(model))
            WindowUtils.showDialog(userInterface, new TipOfTheDayPanel(model));
    }

    // Layout the content
    private void layoutContent() {
        // Add menuBar
        menuBar = getMenuBar();
        if (menuBar != null && !model.getBoolParam(APPLICATION_HIDE_MENU, false))
            mainFrame.setJMenuBar(menuBar);
        toolBar = getToolBar();
        Container contentPane = mainFrame.getContentPane();
        if (toolBar != null && !model.getBoolParam(APPLICATION_HIDE_TOOLBAR, false)) {
            contentPane.setLayout(new BorderLayout());
            contentPane.add(toolBar, BorderLayout.NORTH);
            contentPane.add(userInterface, BorderLayout.CENTER);
        } else
            contentPane.add(userInterface);
    }
    
    /**
     * Refresh the user interface by recreating it.
     */
    public void refreshUI() throws Exception {
        // Works only after createInterface has set mainFrame. Everything is removed before the new
        // panel and bars are added, so nothing is added twice.
        Container contentPane = mainFrame.getContentPane();
        contentPane.removeAll();
        userInterface = createUserInterface();
        layoutContent();
        contentPane.setName(userInterface.getName());
        // Init datas in the UI
        initData();

        // Revalidating lays out the replaced components, which have been added since the last
        // layout.
        contentPane.revalidate();
    }
    
    public boolean isApplet() {
        return applet;
    }
    
    public boolean isInSandbox() {
        return inSandbox;
    }
    
    public JFrame getMainFrame() {
        return mainFrame;
    }

    public JPanel getUserInterface() {
        return userInterface;
    }
    
    /**
     * If the program is registered or not after checking.
     */
    public final boolean isPro() {
        // The license is checked only while the flag is already true; a failed check clears it,
        // and after that this returns false without checking again.
        if (isPro)
            isPro = new LicenseManager(model).checkLicense();
        return isPro;
    }

    public final long getStartUpTime() {
        return startUpTime;
    }
    
    /**
     * Stop the program and save data.
     */
    public boolean exit() {
        LogManager.logInfo(getName() + " exited.");
        LogManager.flushToFile();
        // Time the application was open, in seconds
        long timeOpened = (System.currentTimeMillis() - startUpTime) / 1000l;
        // Save settings file
        long opened = model.getIntParam(APP_OPENED_TIME, 0);
        // The earlier total, 0 when unset, is added to this session: 300 + 125 is stored as "425".
        opened = opened + timeOpened;
        model.setParam(APP_OPENED_TIME, opened + "");
        model.setParam("AppVersion", model.getRscString(APPLICATION_VERSION));
        model.saveSettings();
        if (applet) {
            try {
                // The applet sends its page to the website in the same browser frame; any failure
                // to do so is ignored.
                getAppletContext().showDocument(new URL("https://" + model.getRscString(APPLICATION_WEBSITE)), "_self");
            } catch (Exception e) {
                // Ignored
            }
        } else
            mainFrame.dispose();
        // Both branches report success.
        return true;
    }

    /**
     * @return the model
     */
    public Model getModel() {
        return model;
    }

    private String[] buildParameterArgs() {
        // Build arguments from the applet parameters
        List<String> parameterList = new ArrayList<>();
        String[][] params = getParameterInfo();
        // Only parameters the page actually sets are added; a page with Application.HideMenu set
        // to true gives "-Application.HideMenu:true".
        for (int i = 0; params != null && i < params.length; i++) {
            String param = params[i][0];
            String value = getParameter(param);
            if (value != null) {
                parameterList.add("-" + param + ":" + value);
            }
        }
        return parameterList.toArray(new String[0]);
    }

    @Override
    public String[][] getParameterInfo() {
        String[] param = getParameterNames();
        // Each row follows the applet parameter-info format {name, type, description}, with type
        // "text" for each row.
        String[][] info = new String[param.length][3];

        for (int i = 0; i < info.length; i++) {
            info[i] = new String[]{param[i], "text", "The " + param[i] + " parameter."};
        }
        return info;
    }

    public String[] getParameterNames() {
        // A standalone program that is not Pro gets no parameters; an applet always gets the four
        // names below.
        if (!isPro() && !isApplet())
            return new String[]{};
        return new String[]{APPLICATION_LOOK_AND_FEEL, APPLICATION_HIDE_MENU, APPLICATION_HIDE_TOOLBAR,
            APPLICATION_SHOW_SETTING_IN_TITLE};
    }
    
    @Override
    public String getAppletInfo() {
        String name = model.getRscString(APPLICATION_FULL_NAME);
        String version = model.getRscString(APPLICATION_VERSION);
        String description = model.getRscString(APPLICATION_DESCRIPTION);
        String copyright = "Copyright © " + model.getRscString(APPLICATION_YEARS);
        String company = "Vendor";
        String contact = "info@vendor.example";
        String websiteOwner = "https://" + model.getRscString(APPLICATION_WEBSITE);
        return name + " " + version + "\n" + description + "\n" + copyright + " " + company
                + "\n" + contact + " \n" + websiteOwner;
    }
    
}
