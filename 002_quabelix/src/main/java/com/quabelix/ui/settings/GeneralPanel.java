/*
 * Builds the general settings page: the settings file path with browse and export buttons, a
 * switch for showing the settings file in the window title, a look-and-feel selector, and a
 * tip-of-the-day switch when tips exist. Browsing only updates the path field, while exporting
 * also writes the current settings to the chosen file. The title switch and the look-and-feel
 * selector appear only outside applet mode. A chosen look and feel is saved to the model and is
 * usually applied at once to this panel and to the main frame.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.IOUtils;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.LookAndFeelManager;
import com.quabelix.ui.MainFrame;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TipOfTheDayPanel;

import java.awt.event.ItemEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * General settings panel
 */
public class GeneralPanel extends SettingPanel {

    /**
     * Shared by the path row and both buttons, which write the chosen path into it.
     */
    private AdvancedTextField settingFileField;

    public GeneralPanel(Model model) {
        super(model, "General");
    }

    @Override
    protected void initUI() {
        setLayout(new MigLayout());

        settingFileUI();
        if (!model.getApp().isApplet()) {
            skinUI();
        }

        // The switch is added only when tips are available.
        if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
            AbstractButton showTip = ParamComponentFactory.getYesNoComponent(model, "ShowTipOfTheDay", "ShowTipOfTheDay", o -> {}, true);
            add(showTip, "span 3, wrap");
        }
    }

    protected void settingFileUI() {
        JLabel label = new JLabel(getText("SettingFile"));
        settingFileField = new AdvancedTextField(model, "SettingFile");
        settingFileField.enableBookmarkAndHistory();
        // An empty field falls back to the model's default settings file, shown as an absolute
        // path.
        if (settingFileField.getText().isEmpty()) {
            settingFileField.setText(model.getDefaultSettingFile().getAbsolutePath());
        }
        JButton fileButton = IconFontSwing.buildButton(FontAwesome5.FOLDER_OPEN);
        fileButton.addActionListener(e -> {
            // Opens a chooser limited to .ini files, starting in the data directory; a null result
            // leaves the field unchanged.
            JFileChooser fc = JFileChooserUtils.showFileChooser(model, true, false, new String[] {"ini"}, "Setting File", IOUtils.getDataDirectory(model));
            if (fc != null) {
                settingFileField.setText(fc.getSelectedFile().getAbsolutePath());
            }
        });
        JButton exportButton = IconFontSwing.buildButton(FontAwesome5.SAVE);
        exportButton.addActionListener(e -> {
            JFileChooser fc = JFileChooserUtils.showFileChooser(model, false, false, new String[] {"ini"}, "Setting File", IOUtils.getDataDirectory(model));
            if (fc != null) {
                try {
                    // The path goes into the field before saving, so the field shows the new file
                    // even if saveSettings fails; an IOException is only logged.
                    settingFileField.setText(fc.getSelectedFile().getAbsolutePath());
                    model.saveSettings(fc.getSelectedFile());
                } catch (IOException ex) {
                    LogManager.logError(ex);
                }
            }
        });
        // Toggling refreshes the main frame title at once, which needs the application's main
        // frame to be a MainFrame for the cast.
        AbstractButton showSettings = ParamComponentFactory.getYesNoComponent(model, "Settings.General.ShowSettingInTitle.text", "Application.ShowSettingInTitle", o -> ((MainFrame) model.getApp().getMainFrame()).refreshTitle(), true);
        this.add(label);
        this.add(settingFileField, "span 3");
        this.add(fileButton, "growx 0");
        this.add(exportButton, "growx 0,wrap");
        // The switch is built in every mode but added only outside applet mode.
        if (!model.getApp().isApplet()) {
            this.add(showSettings, "span, wrap");
        }
    }

    protected void skinUI() {
        JLabel lnfLabel = new JLabel(getText("LookAndFeel"));
        JComboBox lnfCombo = new JComboBox();
        // Offers the installed look-and-feel names; a saved name that is not installed falls back
        // to the active look and feel.
        List installedLafs = LookAndFeelManager.getInstalledNames();
        lnfCombo.setModel(new DefaultComboBoxModel(installedLafs.toArray(new String[]{})));
        if (installedLafs.contains(model.getParam("LookAndFeel"))) {
            lnfCombo.setSelectedItem(model.getParam("LookAndFeel"));
        } else {
            lnfCombo.setSelectedItem(UIManager.getLookAndFeel().getName());
        }
        // A selection change fires both a deselect and a select event, and either one passes this
        // check when its item differs from the active look and feel's name.
        lnfCombo.addItemListener((ItemEvent e) -> {
            String lnf = (String) e.getItem();
            if (!UIManager.getLookAndFeel().getName().equals(lnf)) {
                model.setParam("LookAndFeel", lnf);
                // Show a dialog about restarting and not changing just because previous L&F is Synthetica
                if (!lnf.startsWith("Synthetica") && UIManager.getLookAndFeel().getClass().getName().startsWith("de.javasoft.synthetica")) {
                    JOptionPane.showMessageDialog(GeneralPanel.this, model.getRscString("LookAndFeel.SyntheticaRestart.text"), model.getRscString("LookAndFeel.SyntheticaRestart.title"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // After the switch, tree leaves use the directory icon, and both this panel and
                // the main frame's root pane are redrawn with the new UI delegates.
                LookAndFeelManager.setLookAndFeel(lnf);
                UIManager.put("Tree.leafIcon", UIManager.getIcon("FileView.directoryIcon"));
                SwingUtilities.updateComponentTreeUI(GeneralPanel.this);
                SwingUtilities.updateComponentTreeUI(model.getApp().getMainFrame().getRootPane());
            }
        });
        lnfCombo.setToolTipText(model.getRscString("Settings.General.LookAndFeel.tooltip"));
        add(lnfLabel);
        add(lnfCombo, "wrap");
    }
}
