/*
 * Builds the License settings page, with a key field bound to the LicenseKey parameter and a
 * status line that says whether the stored key is blank, valid or invalid. When LicenseManager
 * reports a paying key, it adds a section for handing out a trial license. That section stays
 * locked for 30 days after the last recorded trial.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.LicenseManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.util.StringUtils;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public final class LicensePanel extends SettingPanel {

    /**
     * Assigned in initUI, which runs inside the superclass constructor. Giving this field an
     * initializer would overwrite the value after initUI returns.
     */
    private LicenseManager licenseManager;

    private JTextField licenseeField;
    private JTextField trialLicenseField;
    private JButton giveLicenseButton;

    public LicensePanel(Model model) {
        super(model, "License");
    }

    @Override
    protected final void initUI() {
        // Init
        licenseManager = new LicenseManager(model);

        // Build UI
        setLayout(new MigLayout("nogrid"));
        // The text must be non-null, since isBlank is called on it. A blank key only shows a
        // prompt and skips both the validity check and the trial section.
        String text = model.getParam("LicenseKey");
        JLabel keyLabel = new JLabel(getText("LicenseKey"));
        AdvancedTextField keyTextfield = new AdvancedTextField(model, "LicenseKey");
        JLabel licenseInfo = new JLabel();
        if (text.isBlank()) {
            licenseInfo.setText("Enter a key and press enter");
        } else if (licenseManager.checkLicense(text)) {
            licenseInfo.setText("Attributed to " + licenseManager.getLicensee(text));
        } else {
            licenseInfo.setText("Invalid key. Please contact info@vendor.example");
            licenseInfo.setForeground(Color.RED);
        }
        add(keyLabel);
        add(keyTextfield, "wrap");
        add(licenseInfo, "span, wrap");

        // Generate trial license if paying key
        boolean validPayingKey = licenseManager.isPayingKey(text);
        if (validPayingKey) {
            // The record is read as the time in milliseconds of the last trial, then the licensee,
            // then the trial key. Fields 1 and 2 are read only when the record is recent, so a
            // record with a timestamp alone is not enough then.
            String[] split = StringUtils.toStringArray(model.getParam("LicenceLastGivenTrials"), ";");
            // With no record the default of 100 days is at least 30, so the button stays enabled.
            long lastVersionUsedDiff = 100;
            if (split.length != 0) {
                long lastVersionUsedLong = Long.parseLong(split[0]);
                // Elapsed time in days
                lastVersionUsedDiff = (System.currentTimeMillis() - lastVersionUsedLong) / (24 * 60 * 60 * 1000L);
            }
            // True when under 30 days have passed, for example 29. The stored licensee and key are
            // then shown and the button is disabled.
            boolean paeriodTrialReached = lastVersionUsedDiff < 30;
            JLabel trialsLabel = new JLabel(getText("GiveTrial"));

            licenseeField = new JTextField(10);
            if (paeriodTrialReached) {
                licenseeField.setText(split[1]);
            }
            trialLicenseField = new JTextField(25);
            trialLicenseField.setEditable(false);
            if (paeriodTrialReached) {
                trialLicenseField.setText(split[2]);
            }
            giveLicenseButton = new JButton(getText("GiveLicense"));
            if (paeriodTrialReached) {
                giveLicenseButton.setEnabled(false);
            } else {
                giveLicenseButton.addActionListener(e -> {
                    // A blank licensee is ignored, and the button stays usable. After one trial is
                    // created, the licensee field and the button lock for the rest of this panel's
                    // life.
                    if (!licenseeField.getText().isBlank()) {
                        String trialLicense = licenseManager.createTrialLicense();
                        trialLicenseField.setText(trialLicense);
                        licenseeField.setEditable(false);
                        giveLicenseButton.setEnabled(false);
                    }
                });
            }

            JLabel canBuyLabel = new JLabel(getText("NextTrialLicense"));

            add(new JSeparator(), "span, wrap");
            add(trialsLabel, "span, wrap");
            add(licenseeField, "growx");
            add(trialLicenseField, "growx");
            add(giveLicenseButton, "wrap");
            add(canBuyLabel, "span, wrap");
        }
    }
}
