/*
 * Builds a welcome panel with one button per available video browse action, followed by a help
 * line and a skip button. getVideoActions checks the keys 2, 5 and 15 in that order. For each key
 * it takes the pro variant when the app is pro and that URL string is non-empty, and otherwise the
 * plain variant when its URL is non-empty. shouldShowWelcomeVideos uses the same list to decide
 * whether the panel is worth showing. Every button also closes the enclosing window.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class WelcomeVideos extends JPanel {

    private Model model;

    public WelcomeVideos(Model model) {
        this.model = model;
        initUI();
    }

    public void initUI() {
        setName("WelcomeVideos");
        setLayout(new MigLayout());

        String appName = model.getRscString("Application.FullName");
        add(ComponentFactory.createHeader(model.getRscString(this, "Header") + " " + appName,
                model.getRscString(this, "SubHeader")), "width pref+50px, growx, pushx, wrap");

        var videoActions = getVideoActions(model);
        for (var videoAction : videoActions) {
            var videoButton = new JButton(videoAction);
            // This listener is added alongside the action's own, so picking a video also dismisses
            // the welcome window.
            videoButton.addActionListener(e -> WindowUtils.closeWindow(WelcomeVideos.this));
            add(videoButton, "growx, align 50% 50%, gap 10% 10%, wrap");
        }

        var helpLabel = new JLabel(model.getRscString(this,
                videoActions.size() <= 1? "HelpMenuSingle" : "HelpMenu"));
        FontUtils.makeItalic(helpLabel);
        add(helpLabel, "wrap");

        var skipButton = new JButton(model.getRscString(this, "Skip"));
        skipButton.addActionListener(e -> WindowUtils.closeWindow(WelcomeVideos.this));
        add(skipButton, "tag cancel, wrap");
    }

    public static List<Action> getVideoActions(Model model) {
        List<Action> videoActions = new ArrayList<>();
        // Get video
        for (String videoName : List.of("2", "5", "15")) {
            Action videoAction = null;
            // On a pro build the pro video is chosen; the plain one is taken otherwise.
            if (model.getApp().isPro() && !model.getRscString("Action." + videoName + "MinutesVideo.pro.url").isEmpty()) {
                videoAction = model.getActionContext().getBrowseAction(videoName + "MinutesVideo.pro");
            }

            // Reached when not pro, when the pro URL is empty, or when getBrowseAction returned
            // null for the pro key.
            if (videoAction == null && !model.getRscString("Action." + videoName + "MinutesVideo.url").isEmpty()) {
                videoAction = model.getActionContext().getBrowseAction(videoName + "MinutesVideo");
            }
            // A key with neither URL set is skipped, so the list holds zero to three actions.
            if (videoAction != null) {
                videoActions.add(videoAction);
            }
        }
        return videoActions;
    }

    public static boolean shouldShowWelcomeVideos(Model model) {
        // OpenedCount defaults to 0 when absent. The video list is built before the applet check
        // is made.
        return model.getIntParam("Application.OpenedCount", 0) == 0 && !getVideoActions(model).isEmpty()
                && !model.getApp().isApplet();
    }

}
