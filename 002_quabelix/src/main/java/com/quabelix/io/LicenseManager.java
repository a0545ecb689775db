package com.quabelix.io;

import com.quabelix.model.Model;
import com.quabelix.ui.components.DesktopUtils;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import javax.swing.JOptionPane;

/**
 * Manages the license for a Model or Application
 */
public final class LicenseManager {

    private final Model model;

    /**
     * Create a new LicenseManager for a Model.
     * @param model The model to manage the license
     */
    public LicenseManager(Model model) {
        this.model = model;
    }

    /**
     * Creates a trial licence useful to just try the software for a limited time
     * Can only be used with a paying key
     * @return The trial license
     */
    public final String createTrialLicense() {
        String appCode = model.getApp().getName().substring(0, 5).toUpperCase();
        String licenseKey = model.getParam("LicenseKey"); // Need a valid paying key
        if (!isPayingKey(licenseKey)) {
            return "";
        }
        LocalDate date = LocalDate.now();
        int year = date.getYear();
        Month month = date.getMonth();
        // Expires at month + 1 (if today >= 7th day)
        if (date.getDayOfMonth() >= 7) {
            if (date.getMonth() == Month.DECEMBER) {
                month = Month.JANUARY;
                year = year + 1;
            } else {
                month = month.plus(1);
            }
        }
        date = LocalDate.of(year, month, 7);
        // Status character: one of 'F', 'G' or 'H'
        int random = 70 + new Random().nextInt(3);
        String trialKey = date.format(DateTimeFormatter.ofPattern("YYMMdd"));
        trialKey += (char) random;
        trialKey += appCode;
        trialKey += getLicensee(licenseKey);
        trialKey = encodeLicenseKey(trialKey);
        return trialKey;
    }

    /**
     * Check the license if it is valid and all required parameters are defined. Check on the
     * server to validate the licence if needed (every 7 days)
     * @return true if a new valid key was entered, false otherwise
     */
    public final boolean checkLicense() {
        while (true) {
            String licenseKey = model.getParam("LicenseKey");
            boolean validLicense = false;
            if (!licenseKey.isEmpty()) {
                validLicense = checkLicense(licenseKey);
                if (validLicense) {
                    return false;
                }
            }
            // Will show a dialog to get the key if not passed already
            String key = JOptionPane.showInputDialog(model.getApp().getMainFrame(), "Enter your License Key:", "License", JOptionPane.PLAIN_MESSAGE);
            if (key != null) {
                validLicense = checkLicense(key);
                if (validLicense) {
                    model.setParam("LicenseKey", key);
                    return true;
                }
            }
            // Invalid status, then show who to contact
            JOptionPane.showMessageDialog(model.getApp().getMainFrame(), "Please contact support@examplevendor.example as your license is not valid",
                    "License failed", JOptionPane.WARNING_MESSAGE);
            DesktopUtils.browse("https://" + model.getRscString("Application.Website"));
            if (key == null) { // Stop when the dialog was cancelled
                return false;
            }
        }
    }

    /**
     * Validates a license key (check its structure) and validate it online
     * @param licenseKey The active license key to validate
     * @return Whether the license is valid or not
     */
    public final boolean checkLicense(String licenseKey) {
        if (licenseKey == null || licenseKey.isBlank() || licenseKey.length() < 14) {
            return false;
        }
        // Decode the license
        String plainKey = decodeLicenseKey(licenseKey);
        
        // Expiration date
        LocalDate dateInfo = LocalDate.parse(plainKey.substring(0, 6), DateTimeFormatter.ofPattern("YYMMdd"));
        boolean validDate = !LocalDate.now().isAfter(dateInfo);
        
        // App info
        boolean validApp = false;
        if (validDate) {
            String appInfo = plainKey.substring(7, 12);
            validApp = model.getApp().getName().substring(0, 5).toUpperCase().equals(appInfo);
        }

        // Status
        boolean validStatus = true;
        char status = plainKey.charAt(6);
        if (status < 'F' || status > 'H') {
            validStatus = false;
        }
        // A valid status only passes up to the 7th day of the month
        if (validStatus && LocalDate.now().getDayOfMonth() > 7) {
            validStatus = false;
        }
        boolean valid = validDate && validApp && validStatus;

        if (valid) {
            // The online check result does not change the outcome
            verifyLicenseOnline(licenseKey);
        }
        return valid;
    }

    /**
     * Verify if the license key is still active with the server (every 7 days).
     * Shows a message if the server cannot be reached.
     * @param key The key to check on the server
     * @return Whether or not the check on server passed
     */
    private boolean verifyLicenseOnline(String key) {
        // Check only if not checked in the last few days
        String lastCheck = model.getParam("LastLicenseCheck");
        try {
            if (lastCheck.isEmpty()) {
                return queryServer(key, false);
            } else {
                LocalDate lastCheckDate = LocalDate.parse(lastCheck, DateTimeFormatter.ISO_DATE);
                if (lastCheckDate.plusDays(7).isBefore(LocalDate.now())) {
                    return queryServer(key, false);
                }
            }
        } catch (Exception e) {
            LogManager.logError(e);
            // Don't block if cannot access to server
            JOptionPane.showMessageDialog(model.getApp().getMainFrame(),
                    "Unable to contact server to check the license.");
        }
        return true;
    }

    /**
     * Connects to the online server to check if the key is valid.
     * @param key The active key to check
     * @param errorMessage Whether to show an error message if any
     * @return Whether the server accepted the key
     * @throws Exception If the server request fails
     */
    private boolean queryServer(String key, boolean errorMessage) throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String URI = "https://www.examplevendor.example/license.php?action=" + "check" + "&key="
                + URLEncoder.encode(key, StandardCharsets.UTF_8)
                + "&start=" + model.getApp().getStartUpTime();
        HttpRequest request = HttpRequest.newBuilder(new URI(URI)).GET().build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        String result = response.body();
        boolean valid = decodeLicenseKey(result).endsWith("VALID") && result.charAt(0) == key.charAt(0);
        if (valid) {
            model.setParam("LastLicenseCheck", LocalDate.now().format(DateTimeFormatter.ISO_DATE));
        }
        return valid;
    }

    /**
     * Encodes a license key by adding extra characters and shifting the others.
     * This makes it harder to hack.
     * @param plainKey The clear key without any space
     * @return The encoded key ready to be sent to the customer
     */
    private String encodeLicenseKey(String plainKey) {
        StringBuilder licenseKey = new StringBuilder();
        // First add some random stuff to the key
        // Random shift character
        char startChar = (char) (66 + new Random().nextInt(25));
        licenseKey.append(startChar);
        // Random marker character
        char check = (char) (75 + new Random().nextInt(3));
        licenseKey.append(check);
        // Then shift each digit and letter
        for (char c : plainKey.toCharArray()) {
            if (c >= '0' && c <= '9') { //Number
                licenseKey.append(shiftChar(startChar, c, '0'));
            } else if (c >= 'A' && c <= 'Z') {
                licenseKey.append(shiftChar(startChar, c, 'A'));
            }
        }
        // Finally, add a final checksum
        check = (char) ((licenseKey.chars().sum() % 26) + 65);
        licenseKey.append(check);
        return groupWithDashes(licenseKey.toString(), 4);
    }

    /**
     * Change letter by the letter at same distance from c + s
     * @param s The first character
     * @param c The char to move forward
     * @param pos 0 = Use only numbers, A = Use only letters
     * @return The moved character
     */
    private static char shiftChar(char s, char c, char pos) {
        if (c == '-') {
            return '-';
        }
        int n = s + c - pos;
        if (n > 'Z') {
            n = n + 65 - 90 + 1;
        }
        return (char) n;
    }

    /**
     * Get the clear license key without any space
     * @param licenseKey The encoded key
     * @return The clear key
     */
    private String decodeLicenseKey(String licenseKey) {
        licenseKey = licenseKey.replace("-", "");
        // Check checksum
        char checksum = licenseKey.charAt(licenseKey.length() - 1);
        char check = (char) (((licenseKey.chars().sum() - checksum) % 26) + 65);
        if (check != checksum) {
            return "";
        }
        // Decrypt
        StringBuilder plainKey = new StringBuilder();
        char startChar = licenseKey.charAt(0);
        for (int index = 2; index < 7; index++) { // use only numbers
            plainKey.append(unshiftChar(startChar, licenseKey.charAt(index), '0'));
        }
        for (int index = 7; index < licenseKey.length(); index++) { // use only letters
            plainKey.append(unshiftChar(startChar, licenseKey.charAt(index), (char) 65));
        }
        return plainKey.toString();
    }

    /**
     * Change letter by the letter at given distance from c
     * @param s The first character
     * @param c The char to move back
     * @param pos 0 = Use only numbers, A = Use only letters
     * @return The moved character
     */
    private static char unshiftChar(char s, char c, char pos) {
        if (c == '-') {
            return '-';
        }
        if (c < s) {
            c = (char) (pos + 90 - s + 1 + c - 65);
        } else {
            c = (char) (pos + c - s);
        }
        return c;
    }

    /**
     * Adds a dash every 4 characters starting after 4 characters
     * @param key The key to format
     * @param groupLength The length of a group (not used, groups are of 4 characters)
     * @return The formatted key
     */
    private static String groupWithDashes(String key, int groupLength) {
        StringBuilder formattedKey = new StringBuilder(key.substring(0, 4));
        for (int i = 4; i < (key.length() - 1); i = i + 4) {
            formattedKey.append("-").append(key, i, Math.min(i + 4, key.length()));
        }
        return formattedKey.toString();
    }
    
    /**
     * Get the name of the licensee stored in the key
     * @param licenseKey The encoded key
     * @return The name of the user corresponding to this license
     */
    public final String getLicensee(String licenseKey) {
        licenseKey = decodeLicenseKey(licenseKey);
        return licenseKey.substring(14);
    }
    
    /**
     * Checks if a key is a paying key and not a trial key
     * @param key The key to check
     * @return Whether or not this is a paying key
     */
    public final boolean isPayingKey(String key) {
        if (key.length() <= 14) { // Short keys are treated as paying keys
            return true;
        }
        int status = decodeLicenseKey(key).charAt(8);
        if (status != 'I' && status != 'J' && status != 'K') {
            return false;
        }
        return true;
    }
}
