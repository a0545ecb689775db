/*
 * Builds the license settings tab: a field for the stored key, a label describing that key's
 * state, license details from LicenseManager and a button that opens the pricing page. When the
 * stored key is both paying and valid, a second section lets the user generate a trial license for
 * a friend. The grant is stored in parameter "LicenseGivenTrial" as "millis;friend;license". While
 * fewer than 30 whole days have passed since that timestamp, the stored name and license are shown
 * and the give button stays disabled.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.LicenseManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import jiconfont.swing.IconFactory;

/**
 * Panel in settings dialog in order to manage the license key and trial licenses
 */
public final class LicensePanel extends SettingPanel {
    /**
     * Set at the start of initUI and used afterwards by updateKeyDetails and the listeners.
     */
    private LicenseManager licenseManager;

    private JTextField friendNameField;
    private JTextField trialLicenseField;
    private JButton giveTrialButton;
    private JLabel keyDetailsLabel;
    private JLabel licenseDetailsLabel;

    public LicensePanel(Model model) {
        super(model, "License");
    }

    @Override
    protected final void initUI() {
        // Must run before updateKeyDetails further down, which queries the manager.
        licenseManager = LicenseManager.getLicenseManager(model);
        // Existing license key
        String licenseKey = model.getParam("Application.LicenseKey");
        LicensePanel thisPanel = this;
        JLabel jlbKey = getLabel("LicenseKey");
        AdvancedTextField licenseKeyField = new AdvancedTextField(model, "Application.LicenseKey");
        // Pressing Enter in the key field re-evaluates the typed key and refreshes the license
        // details text.
        licenseKeyField.addActionListener(e -> {
            thisPanel.updateKeyDetails(licenseKeyField.getText().trim());
            thisPanel.licenseDetailsLabel.setText(licenseManager.getLicenseDetails());
        });
        // With no stored key the button reads "ApplyKey", otherwise "ApplyNewKey"; either way it
        // only opens the pricing page.
        String keyActionLabel = model.getParam("Application.LicenseKey").isEmpty() ? "ApplyKey" : "ApplyNewKey";
        JButton applyKeyButton = new JButton(getText(keyActionLabel));
        applyKeyButton.setIcon(IconFactory.buildFontIcon(model.getRscString("Settings.License.ApplyKey.icon")));
        applyKeyButton.addActionListener(e -> licenseManager.openPricingPage());
        // Created before updateKeyDetails, which writes into it.
        keyDetailsLabel = new JLabel();
        updateKeyDetails(licenseKey);
        licenseDetailsLabel = new JLabel(licenseManager.getLicenseDetails());
        add(jlbKey);
        add(licenseKeyField);
        add(applyKeyButton, "span, wrap");
        add(keyDetailsLabel, "span, wrap");
        add(licenseDetailsLabel, "span, wrap");

        // The friend trial section is only built for a paying key that also validates.
        if (licenseManager.isPayingKey(licenseKey) && licenseManager.isLicenseKeyValid(licenseKey)) {
            // Duplicate license to give to a friend
            String[] trialLicense = StringUtils.toStringArray(model.getParam("LicenseGivenTrial"), ";");
            // Whole days since the recorded grant; an empty parameter gives 100 so no trial counts
            // as running. Example: a grant 29.9 days ago truncates to 29, still under 30. A first
            // element that is not a number makes parseLong throw NumberFormatException.
            long delta = trialLicense.length == 0 ? 100 : (System.currentTimeMillis() - Long.parseLong(trialLicense[0])) / (24L * 60 * 60 * 1000);
            boolean trialInProgress = delta < 30;
            JLabel giveTrialLabel = getLabel("GiveTrial");
            friendNameField = new JTextField(15);
            if (trialInProgress) {
                // Indexes 1 and 2 are the friend name and license in the order written by the give
                // button's listener.
                friendNameField.setText(trialLicense[1]);
            }
            else {
                friendNameField.setToolTipText(getText("FriendName"));
            }
            trialLicenseField = new JTextField(20);
            // Read-only because its content only comes from a stored or newly created trial
            // license.
            trialLicenseField.setEditable(false);
            if (trialInProgress) {
                trialLicenseField.setText(trialLicense[2]);
            }
            JButton copyTrialLicenseButton = new JButton(getText("CopyTrialLicense"));
            copyTrialLicenseButton.setIcon(IconFactory.buildFontIcon(model.getRscString("Settings.License.CopyTrialLicense.icon")));
            copyTrialLicenseButton.setToolTipText(getText("CopyTrialLicenseTooltip"));
            // Starts disabled; the link below enables it whenever the trial field holds text.
            copyTrialLicenseButton.setEnabled(false);
            copyTrialLicenseButton.addActionListener(e -> TransferableUtils.copyToClipboard(trialLicenseField.getText().trim()));
            TextComponentUtils.link(trialLicenseField, text -> copyTrialLicenseButton.setEnabled(!text.isEmpty()));
            giveTrialButton = new JButton(getText("GiveTrialLicense"));
            Icon icon = IconFactory.buildFontIcon(model.getRscString("Settings.License.GiveTrialLicense.icon"));
            giveTrialButton.setIcon(icon);
            // While a trial is running, no listener is attached, so the button stays inert.
            if (trialInProgress) {
                giveTrialButton.setEnabled(false);
            }
            else {
                giveTrialButton.addActionListener(e -> {
                    // A blank friend name only beeps and creates nothing.
                    if (friendNameField.getText().isBlank()) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    String newTrialLicense = licenseManager.createTrialLicense(true);
                    // Timestamp first, then name and license, matching the indexes read when the
                    // panel is built.
                    model.setParam("LicenseGivenTrial", System.currentTimeMillis() + ";" + friendNameField.getText() + ";" + newTrialLicense);
                    trialLicenseField.setText(newTrialLicense);
                    // Locks the name and the button so no second trial can be created from this
                    // panel instance.
                    friendNameField.setEditable(false);
                    giveTrialButton.setEnabled(false);
                });
            }
            JLabel durationLicenseLabel = getLabel("DurationTrialLicense");
            JLabel nextTrialLabel = getLabel("NextTrialLicense");
            add(new JSeparator(), "span, wrap");
            add(giveTrialLabel, "span, wrap");
            add(friendNameField, "growx");
            add(trialLicenseField, "growx");
            add(copyTrialLicenseButton);
            add(giveTrialButton, "wrap");
            add(durationLicenseLabel, "span, wrap");
            add(nextTrialLabel, "span, wrap");
        }
    }

    private void updateKeyDetails(String licenseKey) {
        // Resets to the default label color, because an earlier invalid key may have turned it
        // red.
        keyDetailsLabel.setForeground(new JLabel().getForeground());
        // Three outcomes: blank shows generic help, valid inserts the licensee into the format
        // text, invalid shows red text and, if the license has expired, an explanatory tooltip.
        if (licenseKey.isBlank()) {
            keyDetailsLabel.setText(getText("LicenseKeyDetails"));
        }
        else {
            if (licenseManager.isLicenseKeyValid(licenseKey)) {
                keyDetailsLabel.setText(String.format(getText("LicenseKeyAttributed"), licenseManager.getLicensee(licenseKey)));
            }
            else {
                keyDetailsLabel.setText(getText("LicenseKeyInvalid"));
                keyDetailsLabel.setForeground(Color.RED);
                if (licenseManager.hasExpired()) {
                    keyDetailsLabel.setToolTipText(model.getRscString("License.Expired.text"));
                }
            }
        }
    }
}
