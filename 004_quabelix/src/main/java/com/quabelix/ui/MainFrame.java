package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.StringUtils;

import java.awt.Image;
import java.awt.Taskbar;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

/**
 * Main frame of the application, it can hold menu bar and content pane
 *
 */
public class MainFrame extends JFrame {

    private final Model model;

    public MainFrame(Model model) {
        this.model = model;
        initFrame();
    }

    /**
     * Initializes the frame: icons, accessibility, closing and decoration
     */
    protected void initFrame() {
        // Apply icons to WM
        List<? extends Image> icons;
        // getIcons always returns at least one image because it falls back to a generated glyph,
        // so the window manager always gets icons here.
        if (!(icons = getIcons(model)).isEmpty()) {
            setIconImages(icons);
        }

        // Try to apply icon to the taskbar
        Taskbar taskbar;
        // Taskbar.getTaskbar throws when the taskbar is unsupported, so isTaskbarSupported must be
        // checked first. With the standard file sizes, the first icon is the largest one found.
        if (Taskbar.isTaskbarSupported() && (taskbar = Taskbar.getTaskbar()).isSupported(Taskbar.Feature.ICON_IMAGE)
                && !icons.isEmpty()) {
            taskbar.setIconImage(icons.get(0));
        }

        // Set accessible name for screen reader
        getAccessibleContext().setAccessibleName(model.getRscString("Application.FullName"));
        getAccessibleContext().setAccessibleDescription("Main window of " + model.getRscString("Application.FullName")
                + " application.");

        // Set default closing
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // With HideAtTitleBar on macOS, the content extends under a transparent title bar whose
        // title text is hidden.
        if (UIUtils.IS_MAC_OS && model.getBoolParam("HideAtTitleBar")) {
            getRootPane().putClientProperty("apple.awt.fullWindowContent", Boolean.TRUE);
            getRootPane().putClientProperty("apple.awt.transparentTitleBar", Boolean.TRUE);
            getRootPane().putClientProperty("apple.awt.windowTitleVisible", Boolean.FALSE);
            setTitle(null);
        }

        // Hide native decoration on Linux with Flat LAF
        if (UIUtils.IS_LINUX && LookAndFeelManager.isFlatLnf()) {
            // setUndecorated only works before the frame becomes displayable, so it has to happen
            // here during init and not after showApplication.
            setUndecorated(true);
        }
    }

    /**
     * Title precedence is the content pane "Window.Title" property, then the Application.FullName
     * resource, then the app name. A settings file other than the default "<model name>.ini" is
     * appended, e.g. "Editor [work.ini]".
     */
    private String buildTitle() {
        String title;
        if (StringUtils.isNotBlank(title = (String) ((JComponent) getContentPane()).getClientProperty("Window.Title"))) {
            return title;
        }
        if ((title = model.getRscString("Application.FullName")).isEmpty()) {
            title = model.getApp().getName();
        }
        File settingFile;
        if ((settingFile = model.getDefaultSettingFile()) != null
                && model.getBoolParam("ShowSettingInTitle", true)
                && !settingFile.getName().equals(model.getName() + ".ini")) {
            title += " [" + settingFile.getName() + "]";
        }
        return title;
    }

    /**
     * Show the application
     */
    public void showApplication() {
        // Set client properties for apply window properties
        JComponent contentPane = ((JComponent) getContentPane());
        // These client properties go on the content pane before applyWindowProperties receives
        // that pane.
        contentPane.putClientProperty("Window.RememberPopupsPositionAndSize", Boolean.TRUE);
        // Set fullscreen if requested via argument or always for CheerpJ
        if ("true".equals(model.getArguments().getProperty("Fullscreen")) || UIUtils.IS_CHEERPJ) {
            // Only the exact argument value "true" turns fullscreen on. Under CheerpJ the window
            // is always undecorated and maximized.
            contentPane.putClientProperty("Window.Undecorated", Boolean.TRUE);
            contentPane.putClientProperty("Window.Maximized", "true");
        }

        // Apply properties to show window manager functions
        WindowUtils.applyWindowProperties(model, this, contentPane, null);

        // Closing did nothing while the frame was being set up. From here on, closing the window
        // exits the JVM.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // A title that is already set is kept. refreshTitle is the way to rebuild it later.
        if (getTitle() == null || getTitle().isEmpty()) {
            setTitle(buildTitle());
        }
        setVisible(true);
    }

    /**
     * Get icons of the application
     *
     * @param model
     * @return list of icon images
     */
    public static List<? extends Image> getIcons(Model model) {
        List<Image> icons = new ArrayList<>();
        String iconPaths;
        // Paths are comma-separated and resolved under "resources/" relative to the app class.
        // Entries are not trimmed, and missing files are skipped silently.
        if (StringUtils.isNotBlank(iconPaths = model.getRscString("Application.Icons"))) {
            // Build icons according to the list of files provided
            for (String iconPath : iconPaths.split(",")) {
                URL imageURL;
                if ((imageURL = model.getApp().getClass().getResource("resources/" + iconPath)) != null) {
                    icons.add(new ImageIcon(imageURL).getImage());
                }
            }
        } else {
            // Check standard icon file sizes
            String[] sizes = {"256", "64", "32"};
            // Sizes are tried largest first, so the list, and with it the taskbar icon, starts
            // with the biggest file found.
            String appName = model.getRscString("Application.Name");
            for (String size : sizes) {
                URL imageURL;
                if ((imageURL = model.getApp().getClass().getResource("resources/" + appName + size + ".png")) != null) {
                    icons.add(new ImageIcon(imageURL).getImage());
                }
            }
        }

        // This keeps the returned list from ever being empty.
        if (icons.isEmpty()) {
            // If no ico found add a default one
            icons.add(IconFontSwing.buildImage(GoogleMaterialDesignIcons.CROP_DIN, 32));
        }

        return icons;
    }

    /**
     * Get icon of the application for the given size
     *
     * @param model
     * @param size
     */
    public static ImageIcon getIcon(Model model, int size) {
        String appName = model.getRscString("Application.Name");
        URL imageURL;
        // Only the exact size is looked up. Callers must handle null when that file is absent.
        if ((imageURL = model.getApp().getClass().getResource("resources/" + appName + size + ".png")) == null) {
            LogManager.logInfo("No icon found for " + appName + " and size " + size);
            return null;
        } else {
            return new ImageIcon(imageURL);
        }
    }

    /**
     * Refresh title of the window.
     *
     */
    public void refreshTitle() {
        setTitle(buildTitle());
    }

    public Model getModel() {
        return model;
    }
}
