/*
 * Builds the connection settings page: a choice of no proxy, the system proxy or a user-defined
 * proxy, then the proxy host, port, bypass list and credentials, then an update-check frequency
 * and an anonymous-data switch. Each proxy control writes its value to the model and then calls
 * the panel's ConnectionManager to re-apply proxy settings, so changes take effect while the user
 * edits. The detail fields are enabled only while the user-defined proxy button is selected.
 * initUI creates the manager before attaching any listener that uses it.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.ConnectionManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.ItemEvent;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Proxy and connection settings
 */
public class ConnectionPanel extends SettingPanel {

    /**
     * Created in initUI and shared by every proxy listener; it stays null until initUI runs.
     */
    private ConnectionManager connectionManager;

    /**
     * Kept as a field because its selection state decides whether the detail fields are enabled.
     */
    private JRadioButton defineProxyButton;
    private JTextField proxyHostField;
    private JTextField proxyPortField;
    private JTextField nonProxyHostsField;
    private JTextField proxyUserField;
    private JTextField proxyPasswordField;

    public ConnectionPanel(Model model) {
        super(model, "Connection");
    }

    @Override
    protected void initUI() {
        connectionManager = new ConnectionManager(model);

        setLayout(new MigLayout());

        // Proxy section
        JComponent proxyLabel = ComponentFactory.createSeparator(getText("Proxy"));
        JRadioButton noProxyButton = new JRadioButton(getText("NoProxy"));
        JRadioButton systemProxyButton = new JRadioButton(getText("SystemProxy"));
        defineProxyButton = new JRadioButton(getText("DefineProxy"));
        ButtonGroup proxyGroup = new ButtonGroup();
        proxyGroup.add(noProxyButton);
        proxyGroup.add(systemProxyButton);
        proxyGroup.add(defineProxyButton);
        // Maps the stored type onto one button: exactly "none" selects no proxy, an empty value or
        // "system" in any letter case selects the system proxy, and any other value, such as
        // "server", selects the user-defined proxy.
        String proxyType = model.getParam("ProxyType");
        if (proxyType.equals("none")) {
            proxyGroup.setSelected(noProxyButton.getModel(), true);
        } else if (proxyType.isEmpty() || proxyType.equalsIgnoreCase("system")) {
            proxyGroup.setSelected(systemProxyButton.getModel(), true);
        } else {
            proxyGroup.setSelected(defineProxyButton.getModel(), true);
        }
        // Action listeners fire only on clicks, not on the programmatic selection above, so
        // loading the saved type neither rewrites the parameter nor re-applies settings.
        noProxyButton.addActionListener(e -> setProxyType("none"));
        systemProxyButton.addActionListener(e -> setProxyType("system"));
        defineProxyButton.addActionListener(e -> setProxyType("server"));
        add(proxyLabel, "growx,span");
        add(noProxyButton, "span 2,wrap");
        add(systemProxyButton, "span 2,wrap");
        add(defineProxyButton, "span 2,wrap");

        JLabel proxyHostLabel = new JLabel(getText("ProxyHost"));
        proxyHostField = new AdvancedTextField(model, "ProxyHost");
        // Each edit to a proxy field re-applies proxy settings through the shared manager.
        TextComponentUtils.link(proxyHostField, connectionManager::initProxySettings);
        JLabel proxyPortLabel = new JLabel(getText("ProxyPort"));
        proxyPortField = new AdvancedTextField(model, "ProxyPort");
        // An empty saved port is shown as 80.
        if (proxyPortField.getText().isEmpty()) {
            proxyPortField.setText("80");
        }
        TextComponentUtils.link(proxyPortField, connectionManager::initProxySettings);
        JLabel nonProxyHostsLabel = new JLabel(getText("NonProxyHosts"));
        nonProxyHostsField = new AdvancedTextField(model, "NonProxyHosts");
        // An empty bypass list is filled with local and private-network host patterns separated by
        // '|'.
        if (nonProxyHostsField.getText().isEmpty()) {
            nonProxyHostsField.setText("localhost|127.0.0.1|10.*.*.*|192.168.*.*");
        }
        TextComponentUtils.link(nonProxyHostsField, connectionManager::initProxySettings);
        JLabel proxyUserLabel = new JLabel(getText("ProxyUser"));
        proxyUserField = new AdvancedTextField(model, "ProxyUser");
        TextComponentUtils.link(proxyUserField, connectionManager::initProxySettings);
        JLabel proxyPasswordLabel = new JLabel(getText("ProxyPassword"));
        proxyPasswordField = ParamComponentFactory.getPasswordComponent(model, "ProxyPassword");
        TextComponentUtils.link(proxyPasswordField, connectionManager::initProxySettings);
        add(proxyHostLabel);
        add(proxyHostField, "wrap");
        add(proxyPortLabel);
        add(proxyPortField, "wrap");
        add(nonProxyHostsLabel);
        add(nonProxyHostsField, "wrap");
        add(proxyUserLabel);
        add(proxyUserField, "wrap");
        add(proxyPasswordLabel);
        add(proxyPasswordField, "wrap");
        // Gathered into one array so a single expression can toggle all five detail fields.
        JComponent[] proxyFields = {proxyHostField, proxyPortField, nonProxyHostsField, proxyUserField, proxyPasswordField};
        // Sets the starting enabled state from the current selection; the item listener then keeps
        // it in step, and it disables the fields when another button in the group takes the
        // selection and this one gets a DESELECTED event.
        Stream.of(proxyFields).forEach(f -> f.setEnabled(defineProxyButton.isSelected()));
        defineProxyButton.addItemListener(e -> Stream.of(proxyFields).forEach(c -> c.setEnabled(e.getStateChange() == ItemEvent.SELECTED)));

        // Other
        add(ComponentFactory.createSeparator(getText("Other")), "growx,span");
        // The update-check row is added only when the application is not running as an applet.
        if (!model.getApp().isApplet()) {
            addUpdateFrequencyUI();
        }
        AbstractButton anonymousData = ParamComponentFactory.getYesNoComponent(model, "Settings.Connection.SendAnonymousData.text", "SendAnonymousData", o -> {}, !model.getApp().isPro());
        JLabel anonymousDataHelp = new JLabel(getText("SendAnonymousDataDetails"));
        add(anonymousData, "span 2,wrap");
        add(anonymousDataHelp, "gaptop 0, span 2,wrap");
    }

    /**
     * Stores the chosen type and then re-applies proxy settings; only the three radio-button
     * listeners call it.
     */
    private void setProxyType(String type) {
        model.setParam("ProxyType", type);
        connectionManager.initProxySettings();
    }

    /**
     * Fills a combo box from a comma-separated resource list and keeps it in step with the
     * CheckUpdateFrequency parameter.
     */
    private void addUpdateFrequencyUI() {
        JLabel label = new JLabel(getText("CheckUpdateFrequency"));
        JComboBox comboBox = new JComboBox();
        String[] items = model.getRscString("Settings.Connection.CheckUpdateFrequency.options").split(",");
        for (String item : items) {
            comboBox.addItem(item);
        }
        String param = model.getParam("CheckUpdateFrequency");
        // With no saved value the second option is chosen; a value that parses to a non-negative
        // number is used as an index, so "2" selects the third option; a negative result from
        // toNumber falls back to matching the item text.
        if (param.isEmpty()) {
            comboBox.setSelectedIndex(1);
        } else {
            int option = StringUtils.toNumber(param);
            if (option >= 0) {
                comboBox.setSelectedIndex(option);
            } else {
                comboBox.setSelectedItem(param);
            }
        }
        // Only the newly selected item is stored, and it is stored as item text rather than as an
        // index, so the next load takes the index branch or the text branch depending on whether
        // that text parses as a number.
        comboBox.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                model.setParam("CheckUpdateFrequency", (String) e.getItem());
            }
        });

        add(label);
        add(comboBox, "wrap");
    }
}
