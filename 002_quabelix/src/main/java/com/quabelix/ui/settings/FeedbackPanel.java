/*
 * Shows a feedback form and, once it is sent, swaps it for a thank-you message, using two named
 * cards in a CardLayout. The send action joins a timestamp, the model name, the operating system,
 * two usage parameters and the five form fields into one delimited string. It passes that string
 * to a new ConnectionManager. The form card is the one shown first.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.ConnectionManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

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
 * Panel to allow user to send feedback about the application
 */
public class FeedbackPanel extends SettingPanel {

    /**
     * Read from resources in the constructor and used in two of the form's labels.
     */
    private String appName;
    /**
     * Package-visible so the send action can switch cards; the card names it shows must match the
     * names passed to add in initUI.
     */
    CardLayout cardLayout;

    private JLabel introLabel;
    private JLabel optionalLabel;

    private JLabel nameLabel;
    private JLabel functionLabel;
    private JLabel emailLabel;
    private JLabel mainValueLabel;
    private JLabel featureLabel;

    AdvancedTextField userNameField;
    AdvancedTextField userFunctionField;
    AdvancedTextField userEmailField;
    JTextArea mainValueArea;
    JTextArea featureArea;
    private JButton sendButton;

    public FeedbackPanel(Model model) {
        super(model, "Feedback");
        appName = model.getRscString("Application.FullName");
    }

    @Override
    protected void initUI() {
        cardLayout = new CardLayout();
        setLayout(cardLayout);

        JPanel feedbackForm = createFeedbackForm();
        JPanel thankYouLayout = createThankYouLayout();
        add(feedbackForm, "feedbackForm");
        add(thankYouLayout, "feedbackThankYou");

        // Starts on the form card, which was the first one added.
        cardLayout.first(this);
    }

    private JPanel createFeedbackForm() {
        introLabel = new JLabel("Help us make " + appName + " even better.");
        optionalLabel = new JLabel("All fields are optional ");
        optionalLabel.setFont(optionalLabel.getFont().deriveFont(Font.ITALIC));
        nameLabel = new JLabel("Name:");
        userNameField = new AdvancedTextField(model, "UserName");
        userNameField.setUseLastValue(true);
        functionLabel = new JLabel("Function:");
        userFunctionField = new AdvancedTextField(model, "UserFunction");
        userFunctionField.setUseLastValue(true);
        emailLabel = new JLabel("E-mail:");
        userEmailField = new AdvancedTextField(model, "UserEmail");
        userEmailField.setUseLastValue(true);
        mainValueLabel = new JLabel("What is the main value of " + appName + " for you ?");
        // Three rows by forty columns, wrapping at word boundaries so long answers fit the scroll
        // pane width.
        mainValueArea = new JTextArea(3, 40);
        mainValueArea.setLineWrap(true);
        mainValueArea.setWrapStyleWord(true);
        featureLabel = new JLabel("Which feature would you like to be added or improved ?");
        featureArea = new JTextArea(3, 40);
        featureArea.setLineWrap(true);
        featureArea.setWrapStyleWord(true);
        sendButton = new JButton(new DefaultAction(model, "SendFeedback") {
            @Override
            protected final boolean perform(ActionEvent ae) throws Exception {
                // Payload layout: milliseconds since the epoch, then ';' before the model name and
                // the literal feedback, then ';' before the OS name, AppOpenedTime and
                // AppVisibleTime joined by commas, then each form field in turn after a '|'.
                String data = System.currentTimeMillis()
                        + ";" + model.getName()
                        + ";feedback"
                        + ";" + System.getProperty("os.name")
                        + "," + model.getParam("AppOpenedTime")
                        + "," + model.getParam("AppVisibleTime")
                        + "|" + userNameField.getText()
                        + "|" + userFunctionField.getText()
                        + "|" + userEmailField.getText()
                        + "|" + mainValueArea.getText()
                        + "|" + featureArea.getText();
                // The thank-you card is shown before sendData runs, so it appears even if sending
                // fails; returning true reports the action as performed.
                cardLayout.show(FeedbackPanel.this, "feedbackThankYou");
                ConnectionManager sender = new ConnectionManager(model);
                sender.sendData(data);
                return true;
            }
        });
        sendButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.SEND));

        JPanel formPanel = new JPanel();
        // Two columns: labels at their fixed preferred size and a growing, filling column for the
        // inputs; rows with span 2 use both columns.
        formPanel.setLayout(new MigLayout("", "[pref!][grow,fill]", "[][]"));
        formPanel.add(introLabel, "span 2,wrap");
        formPanel.add(optionalLabel, "span 2,wrap");
        formPanel.add(nameLabel);
        formPanel.add(userNameField, "growx 0,wrap");
        formPanel.add(functionLabel, "growx 0");
        formPanel.add(userFunctionField, "growx 0, wrap");
        formPanel.add(emailLabel, "growx 0");
        formPanel.add(userEmailField, "growx 0, wrap");
        formPanel.add(mainValueLabel, "span 2,wrap");
        // Each text area sits in its own scroll pane, and push with growy lets the two areas share
        // any extra height.
        formPanel.add(new JScrollPane(mainValueArea), "span 2, push, growy, wrap");
        formPanel.add(featureLabel, "span 2, wrap");
        formPanel.add(new JScrollPane(featureArea), "span 2, push, growy, wrap");
        formPanel.add(sendButton, "span 2, growx 0, wrap");

        return formPanel;
    }

    private JPanel createThankYouLayout() {
        JPanel thankYouPanel = new JPanel(new BorderLayout());
        // The thank-you text is a multi-line label inside a scroll pane that fills the card, so
        // long text scrolls instead of being cut.
        JComponent thankYouText = ComponentFactory.createMultilineLabel(getText("ThankYou"));
        JScrollPane scroll = new JScrollPane(thankYouText);
        thankYouPanel.add(scroll, BorderLayout.CENTER);
        return thankYouPanel;
    }
}
