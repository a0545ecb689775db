/*
 * Drives the application's own Settings dialog from a background thread to produce help files. It
 * first captures the settings icons and writes an index of them to settings.html and settings.md.
 * It then opens the dialog once per setting panel, takes a screenshot and appends one section per
 * panel. Timing relies on fixed sleeps: helper threads wait 2 seconds and then act on the last
 * opened window, while this thread blocks in invokeAndWait until the Settings action returns.
 * Files are opened in append mode and never truncated, so repeated runs add to them. The process
 * exits at the end, even after an error.
 */
package com.quabelix.actions;

import com.quabelix.io.IOImage;
import com.quabelix.model.Model;
import com.quabelix.ui.MainFrame;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.settings.SettingsPanel;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.awt.image.MultiResolutionImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Generate help documentation from the application.
 */
public class HelpGeneratorAction extends DefaultAction {

    /** Parameter to pass to the application to generate the help. */
    public static final String GENERATE_HELP = "GenerateHelp";
    /**
     * Filled by the icon reader thread; if it is still null after the Settings action returns, no
     * files are written.
     */
    private Map<String, Icon> icons;

    public HelpGeneratorAction(Model model) {
        super(model, "HelpGenerator");
    }

    @Override
    protected boolean perform(ActionEvent ae) throws Exception {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(5000);
                // Get all icons from settings
                Action action = getModel().getActionContext().getAction("Settings");
                if (action != null) {
                    // The reader has to start before invokeAndWait, because invokeAndWait blocks
                    // this thread until the Settings action returns.
                    Thread iconsReader = new Thread(() -> {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                        // Expects the last window's first component to be a JRootPane whose
                        // content pane holds the SettingsPanel first.
                        SettingsPanel panel = (SettingsPanel) ((JRootPane) WindowUtils
                                .getLastWindowOpened().getComponent(0)).getContentPane().getComponent(0);
                        // this refers to the enclosing HelpGeneratorAction, because lambdas do not
                        // introduce their own this.
                        this.icons = panel.getIcons();
                        WindowUtils.getLastWindowOpened().dispose();
                    });
                    iconsReader.start();
                    SwingUtilities.invokeAndWait(() -> action.actionPerformed(ae));
                    if (icons != null) {
                        // Create icon files
                        icons.forEach((name, icon) -> {
                            // Example: "Look And Feel" gives the id "lookandfeel-setting" and the
                            // file images/lookandfeel-setting-icon.png.
                            String id = toHtmlId(name) + "-setting";
                            ImageIcon rscIcon = (ImageIcon) icon;
                            File file = new File("images/" + id + "-icon.png");
                            Image image = rscIcon.getImage();
                            if (image instanceof BaseMultiResolutionImage) {
                                // Picks the 16x16 variant of a multi-resolution icon; the cast to
                                // BufferedImage below assumes that the variant, or the plain
                                // image, is one.
                                image = ((MultiResolutionImage) image).getResolutionVariant(16, 16);
                            }
                            // Existing icon files are kept, so a rerun does not overwrite them.
                            if (!file.exists()) {
                                IOImage.saveImage(getModel(), (BufferedImage) image, file);
                            }
                        });
                        
                        // Write the list of icons
                        String settingsHTML = """
                                <h1>Settings</h1>\n<ul class="menu">""";
                        String settingsMD = """
                                # Settings
                                """;
                        // Iterates the same map as the icon loop, so each link points to the same
                        // id used for the icon and section files.
                        for (String name : icons.keySet()) {
                            String id = toHtmlId(name);
                            settingsHTML += "<li><img src=\"images/" + id + "-setting-icon.png\"/> <a href=\"#" + id
                                    + "\">" + name + "</a></li>\n";
                            settingsMD += "* ![" + name + " icon](images/" + id + "-setting-icon.png) [" + name
                                    + "](#" + id + ")\n";
                        }
                        // The HTML list is closed here; the per-setting sections are appended
                        // after it.
                        writeFile("settings.html", settingsHTML + "</ul>\n");
                        writeFile("settings.md", settingsMD);

                        for (String name : icons.keySet()) {
                            String id = toHtmlId(name);
                            // Selects the panel that the Settings dialog opens on, so this must
                            // happen before the Settings action runs below.
                            getModel().setParam("SelectedSettingPanel", name);
                            // A new capture thread for each setting, started before the dialog
                            // opens: it waits 2 seconds, saves the last opened window as
                            // images/<id>-setting-screenshot and disposes it.
                            Thread screenshotTaker = new Thread(() -> {
                                String settingId = id + "-setting";
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    // continue
                                }
                                Window window = WindowUtils.getLastWindowOpened();
                                // If no dialog is open, or only the main frame is, there is
                                // nothing to capture, and this thread disposes nothing.
                                if (window == null || window instanceof MainFrame) {
                                    return;
                                }
                                System.out.println("> Capturing " + settingId);
                                try {
                                    IOImage.saveWindow(window, new File("images"), settingId + "-screenshot");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                window.dispose();
                            });
                            screenshotTaker.start();

                            Action settingsAction = getModel().getActionContext().getAction("Settings");
                            SwingUtilities.invokeAndWait(() -> settingsAction.actionPerformed(ae));
                            String sectionHTML = """

                                    """;
                            String sectionMD = "";
                            sectionHTML += "<div id=\"" + id + "\">\n";
                            sectionHTML += "<h3><img class=\"icon-left-header\" src=\"images/" + id
                                    + "-setting-icon.png\" /> " + name + "</h3>";
                            // The named anchor gives the index links of the form (#id) a target in
                            // the Markdown file.
                            sectionMD += "\n<a name=\"#" + id + "\"></a>\n\n## ![" + name + " icon](images/" + id
                                    + "-setting-icon.png) " + name + "\n\n";

                            sectionHTML += "<img class=\"screenshot\" src=\"images/" + id
                                    + "-setting-screenshot.png\" />\n";
                            sectionMD += "![Screenshot of " + name + " settings](images/" + id
                                    + "-setting-screenshot.png)\n\n";
                            sectionHTML += "</div>\n";

                            // Appended after the index, producing one section per setting in the
                            // map's iteration order.
                            writeFile("settings.html", sectionHTML);
                            writeFile("settings.md", sectionMD);

                        }

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached after both success and failure, so the application always ends after a
            // generation run.
            System.exit(0);

        });
        thread.start();
        return true;
    }

    private static String toHtmlId(String name) {
        // Removes only spaces and lowercases the rest; "Look And Feel" becomes "lookandfeel".
        // Names that differ only in case or spacing get the same id and share files.
        return name.replace(" ", "").toLowerCase();
    }

    public static boolean shouldGenerateHelp(Model model) {
        // Only the exact string "true" for GenerateHelp turns generation on.
        if (!model.getArguments().isEmpty() && "true".equals(model.getArguments().getParam(GENERATE_HELP))) {
            return true;
        }
        return false;
    }

    /**
     * Generate the help files from the application features.
     * 
     * @param model
     *            the root model
     */
    public static void generateHelp(Model model) {
        // Goes through actionPerformed so that beforeAction and afterAction still run; this event,
        // with the app as its source, is also passed on to each Settings action call.
        new HelpGeneratorAction(model).actionPerformed(new ActionEvent(model.getApp(), 1, "action"));
    }

    private static void writeFile(String filename, String text) {
        File file = new File(filename);
        // The second argument opens the file in append mode; IO errors are printed and not
        // rethrown.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
