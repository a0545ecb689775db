/*
 * Builds the General settings page: the setting-file row with browse, save and clear buttons, a
 * look-and-feel chooser with an extra theme-file panel, a macOS menu-icon choice, and a
 * tip-of-the-day toggle. Loading or clearing a setting file reloads the model and calls the app's
 * refreshUI. Look-and-feel changes go through applyLookAndFeel, except for the two families
 * matched by name prefix in skinUI, which only show a restart notice. Applets skip the
 * look-and-feel section and the title option, and never have their title refreshed.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.IntelliJTheme;
import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.ui.MainFrame;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TipOfTheDayPanel;
import com.quabelix.util.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.icons.font_awesome.FontAwesomeSolid5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for general settings
 */
public class GeneralPanel extends SettingPanel {

    private AdvancedTextField settingFileField;
    /**
     * Holds the theme-file controls. It is shown only when the Flat IntelliJ look and feel is
     * selected, and the selection listener toggles it.
     */
    private JPanel skinPanel;

    public GeneralPanel(Model model) {
        super(model, "General");
    }

    @Override
    protected void initUI() {
        settingFileUI();
        // Applets get no look-and-feel section, since skinUI is called only outside applets.
        if (!model.getApp().isApplet()) {
            skinUI();
        }
        if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
            add(ParamComponentFactory.getYesNoComponent(model, "ShowTipOfTheDay", "ShowTipOfTheDay", e -> { }, true), "span 3, wrap");
        }
    }

    protected void settingFileUI() {
        JLabel settingFileLabel = getLabel("SettingFile");
        settingFileField = new AdvancedTextField(model, "SettingFile");
        settingFileField.enableBookmarkAndHistory();
        // The field starts with the default setting file's absolute path, and pressing Enter in it
        // loads whatever path it holds.
        settingFileField.setText(model.getDefaultSettingFile().getAbsolutePath());
        settingFileField.addActionListener(e -> reloadSettingFile());

        JButton browseButton = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        browseButton.setToolTipText(getText("BrowseTooltip"));
        browseButton.addActionListener(e -> {
            // The chooser opens in the folder of the current setting file when it names one that
            // exists, and in the data directory otherwise.
            File currentDirectory = IOUtils.getDataDirectory(model);
            if (StringUtils.isNotBlank(settingFileField.getText())) {
                File file = new File(settingFileField.getText()).getParentFile();
                if (file != null && file.exists()) {
                    currentDirectory = file;
                }
            }
            // The chooser is limited to ini files. A null result means nothing was chosen, and
            // then the field and settings stay as they are.
            JFileChooser fileChooser = JFileChooserUtils.showFileChooser(model, true, false, new String[]{"ini"}, "Setting File", currentDirectory);
            if (fileChooser != null) {
                File selectedFile = fileChooser.getSelectedFile();
                settingFileField.setText(selectedFile.getAbsolutePath());
                reloadSettingFile();
            }
        });

        JButton saveButton = IconFontSwing.buildButton(FontAwesome5.SAVE);
        saveButton.setToolTipText(getText("SaveTooltip"));
        saveButton.addActionListener(e -> {
            // The save chooser always starts in the data directory. The field is updated only
            // after saveSettings succeeds, so on an IOException it keeps the old path.
            JFileChooser fileChooser = JFileChooserUtils.showFileChooser(model, false, false, new String[]{"ini"}, "Setting File", IOUtils.getDataDirectory(model));
            if (fileChooser != null) {
                try {
                    model.saveSettings(fileChooser.getSelectedFile());
                    settingFileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                } catch (IOException ex) {
                    LogManager.logError(ex);
                }
            }
        });

        JButton clearButton = IconFontSwing.buildButton(FontAwesome5.TRASH_ALT);
        clearButton.setToolTipText(getText("ClearTooltip"));
        clearButton.addActionListener(e -> {
            // Portable mode skips the stored preference, so only non-portable runs forget the
            // chosen setting file there.
            if (!model.getBoolParam("Portable")) {
                Preferences.userNodeForPackage(model.getApp().getClass()).remove("SettingFile");
            }
            try {
                File settingFile = model.getDefaultSettingFile();
                String filename = settingFile.getAbsolutePath();
                // Any older backup is deleted first so the current file can be renamed to the
                // .backup name.
                if (settingFile.exists()) {
                    File backupFile = new File(settingFile.getAbsolutePath() + ".backup");
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    settingFile.renameTo(backupFile);
                }
                // The license key is read before the settings are cleared and written back after
                // the reload, so resetting settings keeps the license.
                String licenseKey = LicenseManager.getLicenseManager(model).getLicenseKey();
                model.getSettings().clear();
                model.loadSettings();
                if (StringUtils.isNotBlank(licenseKey)) {
                    // Put back license key
                    model.setParam("Application.LicenseKey", licenseKey);
                }
                // After the reload, SettingFile is set back to the default file's path captured
                // before the rename.
                model.setParam("SettingFile", filename);
                model.getApp().refreshUI();
            } catch (Exception ex) {
                LogManager.logError(ex);
            }
        });

        // Toggling this refreshes the main frame title. It is added only outside applets.
        AbstractButton showSettingInTitleButton = ParamComponentFactory.getYesNoComponent(model, "Settings.General.ShowSettingInTitle.text",
            "ShowSettingInTitle", e -> ((MainFrame) model.getApp().getMainFrame()).refreshTitle(), true);

        add(settingFileLabel);
        add(settingFileField, "span 3");
        add(browseButton, "growx 0");
        add(saveButton, "growx 0");
        add(clearButton, "growx 0,wrap");
        if (!model.getApp().isApplet()) {
            add(showSettingInTitleButton, "span, wrap");
        }
    }

    private void reloadSettingFile() {
        // The field text is used as the path as it stands. Any load or refresh failure is logged
        // and the UI stays as it was.
        File settingFile = new File(settingFileField.getText());
        try {
            model.loadSettings(settingFile);
            model.getApp().refreshUI();
            if (!model.getApp().isApplet()) {
                ((MainFrame) model.getApp().getMainFrame()).refreshTitle();
            }
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
    }

    protected void skinUI() {
        JLabel skinLabel = getLabel("LookAndFeel");
        JComboBox<String> skinComboBox = new JComboBox<>();
        List<String> installedLookAndFeels = LookAndFeelManager.getInstalledNames();
        skinComboBox.setModel(new DefaultComboBoxModel<>(installedLookAndFeels.toArray(new String[0])));
        String savedLookAndFeel = model.getParam("LookAndFeel");
        // A saved name that is not installed falls back to the look and feel currently in use.
        if (installedLookAndFeels.contains(savedLookAndFeel)) {
            skinComboBox.setSelectedItem(savedLookAndFeel);
        } else {
            skinComboBox.setSelectedItem(LookAndFeelManager.getLookAndFeelName());
        }
        EventUtils.onSelect(skinComboBox, newName -> {
            // The previous name comes from the parameter, or from the active look and feel when
            // none is stored. Picking the same name does nothing.
            String previousLaf = model.getParamOrDefault("LookAndFeel", UIManager.getLookAndFeel().getName());
            if (!previousLaf.equals(newName)) {
                model.setParam("LookAndFeel", newName);
                skinPanel.setVisible("Flat IntelliJ".equals(newName));

                // Leaving either prefix family only stores the new name and shows a restart
                // notice. It returns before applyLookAndFeel, so nothing is switched live.
                if ((previousLaf.startsWith("Synthetica ") && !newName.startsWith("Synthetica ")) ||
                    (previousLaf.startsWith("Radiance -") && !newName.startsWith("Radiance -"))) {

                    JOptionPane.showMessageDialog(GeneralPanel.this, getText("LookAndFeelRestart"), getText("LookAndFeelRestartTitle"),
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                applyLookAndFeel(newName);
            }
        });
        skinComboBox.setToolTipText(model.getRscString("Settings.General.LookAndFeel.tooltip"));

        add(skinLabel);
        add(skinComboBox, "wrap");

        skinPanel = new JPanel(new MigLayout());

        JLabel intelliJTheme = getLabel("LookAndFeelUnlockedIntelliJTheme");
        JPanel intellijPanel = new JPanel();
        intellijPanel.add(new JLabel(model.getRscString("FlatIntelliJ.Theme.json.label")));
        AdvancedTextField themeField = new AdvancedTextField(model, "FlatIntelliJ.Theme.json");
        intellijPanel.add(themeField);
        JButton browseButton = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        browseButton.setToolTipText(model.getRscString("FlatIntelliJ.Theme.browse.tooltip"));
        browseButton.addActionListener(l -> {
            String themeJsonPath = new IntelliJTheme(model).selectThemeJson();
            if (themeJsonPath != null) {
                themeField.setText(themeJsonPath);
            }
        });
        intellijPanel.add(browseButton);
        JButton downloadButton = IconFontSwing.buildButton(FontAwesomeSolid5.DOWNLOAD);
        downloadButton.setToolTipText(model.getRscString("FlatIntelliJ.Theme.download.tooltip"));
        downloadButton.addActionListener(l -> DesktopUtils.browse("https://plugins.jetbrains.com/search?tags=Theme&source=" + model.getName()));
        intellijPanel.add(downloadButton);
        // When the theme JSON parameter changes, its new value is copied into a system property
        // and the current look and feel is applied again. A null value becomes the text "null".
        model.getChangeListener().addPropertyChangeListener("FlatIntelliJ.Theme.json", e -> {
            System.setProperty("FlatIntelliJ.Theme.json", String.valueOf(e.getNewValue()));
            applyLookAndFeel(model.getParam("LookAndFeel"));
        });

        skinPanel.add(intelliJTheme, "wrap");
        skinPanel.add(intellijPanel, "wrap");
        // The initial visibility follows the saved name, not the combo's fallback selection.
        skinPanel.setVisible("Flat IntelliJ".equals(savedLookAndFeel));
        // With hidemode 2, the hidden panel takes no size and no gaps in the layout.
        add(skinPanel, "hidemode 2, wrap, span, gap 0");

        if (UIUtils.IS_MAC_OS) {
            JLabel menuIconsLabel = getLabel("MenuIconsLookAndFeel");
            // On macOS, the three MenuIcons radio buttons share one cell through split 3. Changing
            // the choice repaints the menu bar icons.
            List<? extends Component> menuIconsButtons = ParamComponentFactory.getRadioButtons(model, "MenuIcons", "Default", "Dark", "Light");
            add(menuIconsLabel);
            add(menuIconsButtons.get(0), "split 3");
            add(menuIconsButtons.get(1));
            add(menuIconsButtons.get(2), "wrap");

            model.getChangeListener().addPropertyChangeListener("MenuIcons",
                e -> model.getActionContext().repaintIcons(model.getApp().getMenuBar()));
        }
    }

    private void applyLookAndFeel(String lookAndFeel) {
        String previousLaf = LookAndFeelManager.getLookAndFeelName();
        // If the switch fails, nothing else changes: no event, icon override or refresh happens.
        boolean laSet = LookAndFeelManager.setLookAndFeel(lookAndFeel);
        if (!laSet) {
            return;
        }
        // The tree leaf icon is set to the folder icon each time a look and feel is applied.
        UIManager.put("Tree.leafIcon", UIManager.getIcon("FileView.directoryIcon"));
        model.getChangeListener().firePropertyChange("LookAndFeelChanged", false, true);
        Container cp = WindowUtils.getContentPane(this);
        // The component tree is updated later on the event thread, after the LookAndFeelChanged
        // listeners have run.
        SwingUtilities.invokeLater(() -> SwingUtilities.updateComponentTreeUI(cp));
        if (UIUtils.IS_LINUX) {
            // Restore window decorations when leaving a Flat look and feel
            if (previousLaf.startsWith("Flat ") && !lookAndFeel.startsWith("Flat ")) {
                WindowUtils.setUndecorated(SwingUtilities.windowForComponent(GeneralPanel.this), false);
            }
        }
        try {
            model.getApp().refreshUI();
        } catch (Exception ex) {
            LogManager.logError(ex);
            // If refreshUI throws, the error is logged and the main frame's root pane is updated
            // directly as a fallback.
            SwingUtilities.updateComponentTreeUI(model.getApp().getMainFrame().getRootPane()); // try again to fix the UI
        }
    }

}
