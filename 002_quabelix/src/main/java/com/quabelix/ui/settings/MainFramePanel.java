/*
 * Builds the main-window settings page and applies each change straight to the application's main
 * frame. Always-on-top and transparency controls store their parameters and call
 * setFrameAlwaysOnTop and setTransparency, and Shift+F12 flips the always-on-top toggle. In Pro,
 * the location and size text fields push parsed values to the frame on Enter, and a listener on
 * the frame writes moves and resizes back into those fields. A reset button drops the stored
 * window location and size settings and re-centres the frame at its packed size.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

public class MainFramePanel extends SettingPanel {

    /**
     * Set at the start of initUI. The callbacks and listeners below rely on it, so it is null only
     * during construction before that point.
     */
    JFrame frame;


    public MainFramePanel(Model model) {
        super(model, "MainFrame");
    }

    @Override
    protected void initUI() {
        frame = model.getApp().getMainFrame();
        setLayout(new MigLayout());

        JLabel alwaysOnTopLabel = new JLabel(getText("AlwaysOnTop"));
        AbstractButton alwaysOnTopCheckbox = ParamComponentFactory.getYesNoToggleComponent(
                model, "Window.AlwaysOnTop", (v) -> setFrameAlwaysOnTop(v), false);
        // This binding works only while focus is inside this panel. It flips the toggle's
        // selection instead of changing the frame directly.
        UIUtils.addShortCut(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, KeyEvent.VK_F12,
                InputEvent.SHIFT_DOWN_MASK, "toggleAlwaysOnTop",
                (e) -> alwaysOnTopCheckbox.setSelected(!alwaysOnTopCheckbox.isSelected()));
        add(alwaysOnTopLabel);
        add(alwaysOnTopCheckbox, "wrap");

        JLabel transparencyLabel = new JLabel(getText("Transparency"));
        JComponent transparencySlider = ParamComponentFactory.getPercentComponent(model,
                "Window.Transparency", (i) -> setTransparency(i));
        JLabel transparencyDetailsLabel = new JLabel(getText("TransparencyDetails"));
        transparencyDetailsLabel.setFont(transparencyDetailsLabel.getFont().deriveFont(Font.ITALIC));
        // The zero bottom and top gaps keep the italic details line close under the slider.
        add(transparencyLabel, "bottom 0");
        add(transparencySlider, "bottom 0,wrap");
        add(transparencyDetailsLabel, "top 0, span 2, wrap");

        // Location and size only for Pro
        if (model.getApp().isPro()) {
            JLabel locationTitle = new JLabel(getText("Position"));
            AdvancedTextField locationField = new AdvancedTextField(model, "Window.Location");
            // Enter parses the field as comma-separated x,y and moves the frame there.
            locationField.addActionListener(e -> {
                Point point = StringUtils.toPoint(locationField.getText());
                frame.setLocation(point);
            });
            JLabel sizeTitle = new JLabel(getText("Size"));
            AdvancedTextField sizeField = new AdvancedTextField(model, "Window.Size");
            sizeField.addActionListener(e -> {
                Dimension dimension = StringUtils.toDimension(sizeField.getText());
                frame.setSize(dimension);
            });
            // Keeps the text fields in step with moves and resizes made by the user or by the
            // fields themselves.
            frame.addComponentListener(new ComponentListener() {
                @Override
                public void componentResized(ComponentEvent e) {
                    JFrame f = (JFrame) e.getComponent();
                    // Written comma-separated, so an 800 by 600 frame gives 800,600.
                    sizeField.setText(StringUtils.getString(f.getWidth()) + "," + StringUtils.getString(f.getHeight()));
                }

                @Override
                public void componentMoved(ComponentEvent e) {
                    JFrame f = (JFrame) e.getComponent();
                    // Moves reported while the frame is not showing are ignored, so the field
                    // keeps the last on-screen position.
                    if (f.isShowing()) {
                        locationField.setText(StringUtils.getString(f.getLocation().x) + ","
                                + StringUtils.getString(f.getLocation().y));
                    }
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                }

                @Override
                public void componentShown(ComponentEvent e) {
                }
            });
            add(locationTitle, "split 2");
            add(locationField, "wrap");
            add(sizeTitle, "split 2");
            add(sizeField, "wrap");
        }

        JButton resetPositionSizeButton = new JButton(getText("ResetPositionSize"));
        resetPositionSizeButton.setIcon(IconFontSwing.buildIcon(FontAwesome5.WINDOW_RESTORE));
        resetPositionSizeButton.addActionListener(e -> {
            // Matches by suffix, so prefixed keys for other windows are removed too. Keys are
            // collected first so the settings map is not changed while its key set is being
            // streamed.
            List<String> params = model.getSettings().keySet().stream().filter(m -> m.endsWith("Window.Location")
                    || m.endsWith("Window.Size")).collect(Collectors.toList());
            params.forEach(p -> model.getSettings().remove(p));
            // pack returns the frame to its preferred size, and a null reference centres it on the
            // screen.
            frame.pack();
            frame.setLocationRelativeTo(null);
        });
        JLabel rememberPopupsLabel = new JLabel(getText("RememberPopupsPositionAndSize"));
        AbstractButton rememberPopupsToggle = ParamComponentFactory.getYesNoToggleComponent(
                model, "Window.RememberPopupsPositionAndSize", (v) -> {}, true);
        add(resetPositionSizeButton, "wrap");
        add(rememberPopupsLabel, "span 2, split 2");
        add(rememberPopupsToggle, "growx 0,wrap");
    }

    void setFrameAlwaysOnTop(boolean onTop) {
        frame.setAlwaysOnTop(onTop);
    }

    /**
     * Some transparency levels change whether the frame is decorated. Decoration is compared
     * before and after so that a change can be caught.
     */
    void setTransparency(int percentage) {
        boolean wasDecorated = !frame.isUndecorated();
        WindowUtils.applyTransparency(frame, percentage);
        boolean isDecorated = !frame.isUndecorated();
        if (wasDecorated != isDecorated) {
            // Decoration changed: trigger the settings action again
            ActionEvent e = new ActionEvent(frame, 1, "showSettings");
            // Re-runs the model's Settings action with the showSettings command, using the frame
            // as source and event id 1.
            model.getActionContext().getAction("Settings").actionPerformed(e);
        }
    }

}
