/*
 * Sends the feedback form's contents through a new ConnectionManager and switches the panel to its
 * thank-you card. It builds one string from a semicolon-separated header, the app info, and the
 * five form values joined by pipes. The panel shows the thank-you card before the data is sent.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.ConnectionManager;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

final class FeedbackSendAction extends DefaultAction {

    private FeedbackPanel feedbackPanel;

    FeedbackSendAction(FeedbackPanel feedbackPanel, Model model, String name) {
        super(model, name);
        this.feedbackPanel = feedbackPanel;
    }

    @Override
    protected final boolean perform(ActionEvent e) throws Exception {
        // The header is the current time in milliseconds, the model name and the literal feedback,
        // each followed by a semicolon. The app info is appended right after the last one.
        String id = System.currentTimeMillis() + ";" + feedbackPanel.model.getName() + ";feedback;";
        // The order name, function, e-mail, main value, feature is what places each answer in the
        // pipe-separated record.
        String data = id + LogManager.getAppInfos(feedbackPanel.model) + "|" + feedbackPanel.nameField.getText() + "|"
            + feedbackPanel.functionField.getText() + "|" + feedbackPanel.emailField.getText() + "|"
            + feedbackPanel.mainValueArea.getText() + "|" + feedbackPanel.featureArea.getText();

        // The card switches before sendData runs, so the thank-you card is already set to show
        // even if sending throws.
        feedbackPanel.cardLayout.show(feedbackPanel, "feedbackThankYou");

        ConnectionManager conMgr = new ConnectionManager(feedbackPanel.model);
        conMgr.sendData(data);

        return true;
    }

}
