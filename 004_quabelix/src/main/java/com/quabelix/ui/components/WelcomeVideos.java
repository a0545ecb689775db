/*
 * Builds the first-run welcome panel with a header, one button per tutorial video, a help note and
 * a Skip button. getVideoActions picks, for each video length, a pro link or a plain link, based
 * on which link resources are non-empty. shouldShowWelcomeVideos decides whether the panel is
 * worth opening at all. Every button, whether a video or Skip, ends with dismiss, which closes the
 * panel's window and then saves the settings.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A welcome panel
 */
public class WelcomeVideos extends JPanel {

    private Model model;

    public WelcomeVideos(Model model) {
        // The model must be set before initUI, because every label text is looked up through it.
        this.model = model;
        initUI();
    }

    public void initUI() {
        setName("WelcomeVideos");
        setLayout(new MigLayout());

        // The header joins the panel's own "Header" resource with the application's full name, and
        // uses the "SubHeader" resource beneath it.
        add(ComponentFactory.createHeader(model.getRscString(this, "Header") + " " + model.getRscString("Application.FullName"),
                model.getRscString(this, "SubHeader")), "width pref+50px, growx, pushx, wrap");
        // Add a video button for each video
        List<Action> actions = getVideoActions(model);
        for (Action action : actions) {
            // The button takes its text and behaviour from the browse action; the listener added
            // next closes the panel as well.
            JButton button = new JButton(action);
            // Close on click
            button.addActionListener(ae -> dismiss());
            add(button, "growx, align 50% 50%, gap 10% 10%, wrap");
        }

        // With zero or one video, the single-video wording of the help note is used.
        String helpKey = actions.size() <= 1 ? "HelpMenuSingle" : "HelpMenu";
        JLabel jlNote = new JLabel(model.getRscString(this, helpKey));
        FontUtils.makeItalic(jlNote);
        add(jlNote, "wrap");

        JButton close = new JButton(model.getRscString(this, "Skip"));
        close.addActionListener(ae -> dismiss());
        add(close, "tag cancel, wrap");
    }

    private void dismiss() {
        // The window is closed before the settings are saved, so a slow save does not keep the
        // panel on screen.
        WindowUtils.closeWindow(WelcomeVideos.this);
        model.saveSettings();
    }

    /**
     * For each length of 2, 5 and 15 minutes, a pro user gets the ".pro" link if its URL resource
     * is non-empty. Otherwise the plain link is used if its URL resource is non-empty, and the
     * length is skipped if neither exists. For example, a non-pro user with only the 2 and 15
     * minute URLs set gets two actions, in that order.
     */
    public static List<Action> getVideoActions(Model model) {
        List<Action> actions = new ArrayList<>();
        for (String min : List.of("2", "5", "15")) {
            Action action = null;
            if (model.getApp().isPro() && !model.getRscString("Action." + min + "MinutesVideo.pro.url").isEmpty()) {
                action = model.getActionContext().getBrowseAction(min + "MinutesVideo.pro");
            }
            if (action == null && !model.getRscString("Action." + min + "MinutesVideo.url").isEmpty()) {
                action = model.getActionContext().getBrowseAction(min + "MinutesVideo");
            }
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * True only on the first opening, when "Application.OpenedCount" is absent or 0, with at least
     * one video, outside an applet and while UIUtils.IS_CHEERPJ is false.
     */
    public static boolean shouldShowWelcomeVideos(Model model) {
        return model.getIntParam("Application.OpenedCount", 0) == 0
                && !getVideoActions(model).isEmpty()
                && !model.getApp().isApplet()
                && !UIUtils.IS_CHEERPJ;
    }
}
