/*
 * Builds the main-window tab of the settings dialog, binding each control to a setting key and
 * applying changes straight to the application's main frame. Controls cover always-on-top,
 * transparency, optional menu, toolbar and title-bar switches, and pro-only position and size
 * fields kept in sync by a component listener. Further controls are a reset button, popup-position
 * memory and, when the UI is scalable, a scale field and font zoom buttons. The frame is read in
 * initUI and shared by the apply methods, so they work only after initUI has run. The UI scale
 * goes both into a system property for this run and into a file for the next start.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.ZoomFontsAction;
import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

/**
 * Panel in settings dialog in order to manage the main frame preferences
 */
public class MainFramePanel extends SettingPanel {
    /**
     * Read from the app in initUI; every apply method and listener acts on this frame.
     */
    JFrame mainFrame;
    /**
     * Kept so applyTransparency can check whether the slider is showing and read its value as a
     * JSlider.
     */
    private JComponent transparencySlider;

    public MainFramePanel(Model model) {
        super(model, "MainFrame");
    }

    @Override
    protected void initUI() {
        mainFrame = model.getApp().getMainFrame();

        // Keep the main frame always on top
        JLabel jlbAlwaysOnTop = getLabel("AlwaysOnTop");
        AbstractButton jckAlwaysOnTop = ParamComponentFactory.getYesNoSwitchComponent(model, "Window.AlwaysOnTop", this::applyAlwaysOnTop, false);
        // The shortcut flips the switch itself rather than calling applyAlwaysOnTop directly, so
        // the frame follows whatever the switch does on change.
        EventUtils.addShortcut(this, 1, 123, 64, "toggleAlwaysOnTop", e ->
            jckAlwaysOnTop.setSelected(!jckAlwaysOnTop.isSelected())
        );
        add(jlbAlwaysOnTop);
        add(jckAlwaysOnTop, "wrap");

        // Transparency
        JLabel jlbTransparency = getLabel("Transparency");
        transparencySlider = ParamComponentFactory.getPercentComponent(model, "Window.Transparency", this::applyTransparency);
        transparencySlider.setToolTipText(getText("TransparencyMouseTip"));
        JLabel jlbTransparencyDetails = getLabel("TransparencyDetails");
        FontUtils.makeItalic(jlbTransparencyDetails);
        add(jlbTransparency, "bottom 0"); // To keep the two components aligned on the basesline
        add(transparencySlider, "bottom 0, wrap");
        add(jlbTransparencyDetails, "top 0, span 2, wrap");

        // Transparent
        if (allowSetting("AllowTransparent")) {
            // Only offered when allowSetting permits it.
            JLabel jlbTransparent = getLabel("Transparent");
            AbstractButton jckTransparent = ParamComponentFactory.getYesNoSwitchComponent(model, "Window.Transparent", this::applyTransparent, false);
            add(jlbTransparent);
            add(jckTransparent, "wrap");
        }

        // Hide menu bar
        if (model.getApp().getMenuBar() != null && this.allowSetting("AllowHideMenu") && !UIUtils.IS_MAC_OS) {
            // Shown only when a menu bar exists, the setting is allowed and the system is not
            // macOS; the null callback means the value is only stored here.
            JLabel jlbHideMenuBar = getLabel("HideMenu");
            AbstractButton jckHideMenuBar = ParamComponentFactory.getYesNoSwitchComponent(model, "HideMenu", null, false);
            JLabel jlbHideMenuBarDetails = getLabel("HideMenuHelp");
            FontUtils.makeItalic(jlbHideMenuBarDetails);
            add(jlbHideMenuBar);
            add(jckHideMenuBar, "bottom 0, wrap");
            add(jlbHideMenuBarDetails, "top 0, span 2, wrap");
        }

        // Hide tool bar
        if (model.getApp().getToolBar() != null && this.allowSetting("AllowHideToolBar")) {
            JLabel jlbHideToolBar = getLabel("HideToolBar");
            AbstractButton jckHideToolBar = ParamComponentFactory.getYesNoSwitchComponent(model, "HideToolBar", null, false);
            add(jlbHideToolBar);
            add(jckHideToolBar, "wrap");
        }

        // on MacOs
        if (UIUtils.IS_MAC_OS) {
            // macOS-only switch, stored without an immediate callback.
            JLabel jlbIntegrate = getLabel("HideTitleBar");
            AbstractButton jckSwitch = ParamComponentFactory.getYesNoSwitchComponent(model, "HideAtTitleBar", null, false);
            add(jlbIntegrate);
            add(jckSwitch, "wrap");
        }

        // Position and size editing is limited to pro apps.
        if (model.getApp().isPro()) {
            // Position of the main frame
            JLabel jlbPosition = getLabel("Position");
            AdvancedTextField locationComponent = new AdvancedTextField(model, "Window.Location");
            locationComponent.addActionListener(e -> {
                // Pressing Enter parses the text into a Point and moves the frame.
                Point loc = StringUtils.toPoint(locationComponent.getText());
                mainFrame.setLocation(loc);
            });
            // Size of the main frame
            JLabel jlbSize = getLabel("Size");
            AdvancedTextField sizeComponent = new AdvancedTextField(model, "Window.Size");
            sizeComponent.addActionListener(e -> {
                Dimension size = StringUtils.toDimension(sizeComponent.getText());
                mainFrame.setSize(size);
            });
            // Keeps both fields in step with the frame using "x_y" and "width_height", e.g. an 800
            // by 600 frame shows "800_600".
            mainFrame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    sizeComponent.setText(String.valueOf(mainFrame.getWidth()) + "_" + mainFrame.getHeight());
                }

                @Override
                public void componentMoved(ComponentEvent e) {
                    locationComponent.setText(String.valueOf(mainFrame.getX()) + "_" + mainFrame.getY());
                }
            });

            add(jlbPosition, "split 2");
            add(locationComponent, "wrap");
            add(jlbSize, "split 2");
            add(sizeComponent, "wrap");
        }

        // Reset size and position to defaults
        JButton resetPosition = new JButton(getText("ResetPositionSize"));
        resetPosition.setIcon(IconFontSwing.buildIcon(FontAwesome5.WINDOW_RESTORE));
        // Removes every setting key ending in "Window.Location" or "Window.Size", prefixed ones
        // included, then packs the frame to its preferred size and centers it on screen through
        // the null argument.
        resetPosition.addActionListener(e -> {
            // Remove any position/size in settings
            List<String> settings = model.getSettings().keySet().stream()
                    .filter(k -> k.endsWith("Window.Location") || k.endsWith("Window.Size"))
                    .collect(Collectors.toList());
            // Keys are collected into a list first, so removal does not change the key set while
            // the stream walks it.
            settings.forEach((k) -> model.getSettings().remove(k));

            // Resize to default size and relocate in the middle of the screen
            mainFrame.pack();
            mainFrame.setLocationRelativeTo(null);
        });
        add(resetPosition, "wrap");
        // Remember position and size of popups
        JLabel jlbRememberPopupPositionSize = getLabel("RememberPopupsPositionAndSize");
        // The empty callback means this switch only stores its value.
        AbstractButton jswRememberPopupPositionSize = ParamComponentFactory.getYesNoSwitchComponent(model, "Window.RememberPopupsPositionAndSize", b -> { }, true);
        add(jlbRememberPopupPositionSize, "span 2, split 2");
        add(jswRememberPopupPositionSize, "growx 0, wrap");

        // The scale field and the zoom buttons only appear when the UI can be scaled.
        if (UIUtils.isScalable()) {
            // UI Scale saved for next app start
            if (!IOUtils.getAppDirectory().getAbsolutePath().contains("/snap/")) {
                // Skipped when the application directory path contains "/snap/".
                JLabel jlbScale = getLabel("UiScaling");
                // Prefilled with the scale property of this run; the field stays empty when the
                // property is unset.
                String value = System.getProperty("sun.java2d.uiScale");
                JTextField scalingField = new JTextField(4);
                if (value != null) {
                    scalingField.setText(value);
                }
                // Every text change calls applyUiScale, so each keystroke updates the property and
                // the file.
                TextComponentUtils.link(scalingField, this::applyUiScale);
                String scaleTooltip = model.getRscString("Settings." + this.getName() + ".UiScaling.tooltip");
                scalingField.setToolTipText(scaleTooltip);
                add(jlbScale, "split 2");
                add(scalingField, "wrap");
            }

            // Zoom fonts
            JLabel jlbFonts = getLabel("ZoomFonts");
            String zoomFontTooltip = model.getRscString("Settings." + this.getName() + ".ZoomFonts.tooltip");
            jlbFonts.setToolTipText(zoomFontTooltip);
            // The directions -1, 0 and 1 are passed to ZoomFontsAction for smaller, reset and
            // larger.
            JButton jbtZoomMinusFonts = createZoomButton("ZoomFontsMinus", -1);
            JButton jbtZoomDefaultFonts = createZoomButton("ZoomFontsReset", 0);
            JButton jbtZoomPlusFonts = createZoomButton("ZoomFontsPlus", 1);
            jbtZoomMinusFonts.setToolTipText(zoomFontTooltip);
            jbtZoomPlusFonts.setToolTipText(zoomFontTooltip);
            add(jlbFonts, "split 4");
            add(jbtZoomMinusFonts);
            add(jbtZoomDefaultFonts);
            add(jbtZoomPlusFonts, "wrap");
        }
    }

    void applyAlwaysOnTop(boolean newValue) {
        mainFrame.setAlwaysOnTop(newValue);
    }

    /**
     * While the slider is visible and displayable, the value is applied to the frame. Otherwise
     * only the slider's current value is stored under "Window.Transparency".
     */
    void applyTransparency(int nb) {
        if (transparencySlider.isVisible() && transparencySlider.isDisplayable()) {
            boolean oldUndecorated = mainFrame.isUndecorated();
            WindowUtils.applyTransparency(mainFrame, nb);
            // Applying transparency can toggle the frame decoration; when it does, the "Settings"
            // action is fired to show the settings again.
            if (mainFrame.isUndecorated() != oldUndecorated) {
                // Show the settings again after the frame decoration changed
                ActionEvent ae = new ActionEvent(mainFrame, 1, "showSettings");
                model.getActionContext().getAction("Settings").actionPerformed(ae);
            }
        }
        else {
            model.setParam("Window.Transparency", String.valueOf(((JSlider) transparencySlider).getValue()));
        }
    }

    private void applyTransparent(boolean transparent) {
        WindowUtils.makeTransparent(mainFrame, transparent);
    }

    private void applyUiScale(String scaleValue) {
        // Set sys property only for current execution
        System.setProperty("sun.java2d.uiScale", scaleValue);
        // Save the scale in a file for the next start
        File directory = model.getBoolParam("Portable") ? IOUtils.getAppDirectory() : IOUtils.getDataDirectory(model);
        File uiScaleFile = new File(directory, ".UiScale");
        // A blank value deletes an existing file, and a blank value with no file does nothing. A
        // non-blank value is written with commas turned into dots, e.g. "1,5" becomes "1.5", while
        // the property set above keeps the raw text.
        if (uiScaleFile.exists() && scaleValue.isBlank()) {
            uiScaleFile.delete();
        }
        else if (!scaleValue.isBlank()) {
            try {
                Files.writeString(uiScaleFile.toPath(), scaleValue.replace(",", "."));
            } catch (IOException e) { // NOSONAR No message
                // Write failures are only logged; the property for this run is already set.
                LogManager.logError(e);
            }
        }
    }

    private JButton createZoomButton(String actionKey, int direction) {
        ZoomFontsAction action = new ZoomFontsAction(model, actionKey, direction);
        JButton button = new JButton(action);
        // Only the action's icon is displayed, without its text.
        button.setHideActionText(true);
        button.setToolTipText(button.getText());
        return button;
    }
}
