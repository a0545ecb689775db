/*
 * Shows a feedback form and, after sending, a thank-you message, as two cards in a CardLayout that
 * replaces the panel's layout. The form's text fields and areas are package-private.
 * FeedbackSendAction reads them directly and switches this panel to the thank-you card. The card
 * names used here must match the one the action shows.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to send feedback
 */
public class FeedbackPanel extends SettingPanel {

    private String appName;
    /**
     * Package-private so FeedbackSendAction can flip cards on this panel.
     */
    CardLayout cardLayout;
    private JLabel introLabel;
    private JLabel optionalFieldsLabel;
    private JLabel nameLabel;
    private JLabel functionLabel;
    private JLabel emailLabel;
    private JLabel mainValueLabel;
    private JLabel featureLabel;
    /**
     * These five inputs are package-private because FeedbackSendAction reads their text when it
     * builds the message.
     */
    AdvancedTextField nameField;
    AdvancedTextField functionField;
    AdvancedTextField emailField;
    JTextArea mainValueArea;
    JTextArea featureArea;
    private JButton sendButton;

    public FeedbackPanel(Model model) {
        super(model, "Feedback");
    }

    @Override
    protected void initUI() {
        // Read once here, before the form is built, because the intro and main-value labels embed
        // it.
        appName = model.getRscString("Application.FullName");
        cardLayout = new CardLayout();
        // Replaces the layout set up by the parent class, so each added child becomes a card.
        setLayout(cardLayout);
        JPanel feedbackPanel = buildFeedbackFormPanel();
        JPanel thankYouPanel = buildThankYouPanel();
        add(feedbackPanel, "feedbackForm");
        add(thankYouPanel, "feedbackThankYou");
        // Starts on the form card, the first one added.
        cardLayout.first(this);
    }

    private JPanel buildFeedbackFormPanel() {
        introLabel = new JLabel("Help us make " + appName + " even better.");
        optionalFieldsLabel = new JLabel("All fields are optional ");
        FontUtils.makeItalic(optionalFieldsLabel);

        nameLabel = new JLabel("Name:");
        nameField = new AdvancedTextField(model, "UserName");
        nameField.setUseLastValue(true);
        functionLabel = new JLabel("Function:");
        functionField = new AdvancedTextField(model, "UserFunction");
        functionField.setUseLastValue(true);
        emailLabel = new JLabel("E-mail:");
        emailField = new AdvancedTextField(model, "UserEmail");
        emailField.setUseLastValue(true);

        mainValueLabel = new JLabel("What is the main value of " + appName + " for you ?");
        // Three rows by forty columns, wrapping at word boundaries instead of scrolling sideways.
        mainValueArea = new JTextArea(3, 40);
        mainValueArea.setLineWrap(true);
        mainValueArea.setWrapStyleWord(true);

        featureLabel = new JLabel("Which feature would you like to be added or improved ?");
        featureArea = new JTextArea(3, 40);
        featureArea.setLineWrap(true);
        featureArea.setWrapStyleWord(true);

        // The action receives this panel so it can read the fields and switch cards.
        sendButton = new JButton(new FeedbackSendAction(this, model, "SendFeedback"));
        sendButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.SEND));

        JPanel formPanel = new JPanel();
        // The first column stays at its preferred width for the labels, and the second grows and
        // fills the rest.
        formPanel.setLayout(new MigLayout("", "[pref!][grow,fill]", "[][]"));

        formPanel.add(introLabel, "span 2,wrap");
        formPanel.add(optionalFieldsLabel, "span 2,wrap");

        formPanel.add(nameLabel);
        formPanel.add(nameField, "growx 0,wrap");
        formPanel.add(functionLabel, "growx 0");
        formPanel.add(functionField, "growx 0, wrap");
        formPanel.add(emailLabel, "growx 0");
        formPanel.add(emailField, "growx 0, wrap");

        formPanel.add(mainValueLabel, "span 2,wrap");
        // Both scroll panes use push and growy, so any extra height goes to the two text areas.
        formPanel.add(new JScrollPane(mainValueArea), "span 2, push, growy, wrap");

        formPanel.add(featureLabel, "span 2, wrap");
        formPanel.add(new JScrollPane(featureArea), "span 2, push, growy, wrap");

        formPanel.add(sendButton, "span 2, growx 0, wrap");
        return formPanel;
    }

    private JPanel buildThankYouPanel() {
        // The ThankYou resource text is shown in a multiline label inside a scroll pane, so long
        // text can scroll.
        String thankYouHtml = getText("ThankYou");
        JComponent thankYouLabel = ComponentFactory.createMultilineLabel(thankYouHtml);
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(thankYouLabel), BorderLayout.CENTER);
        return center;
    }

}
