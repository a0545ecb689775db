/*
 * Builds the Connection settings page: a three-way proxy choice, the proxy detail fields, and,
 * unless the app comes from a store, an update-frequency chooser and anonymous-data controls. The
 * proxy buttons and the detail fields all report changes to one ConnectionManager made when the UI
 * is built. The proxy choice is saved in the model's ProxyType parameter. The detail fields are
 * enabled only while the define-proxy button is selected.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.ConnectionManager;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.event.ItemEvent;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel to manage all connection settings
 */
public class ConnectionPanel extends SettingPanel {

    /**
     * Made in initUI and used by every field link and proxy button listener, so proxy changes go
     * through this one manager.
     */
    private ConnectionManager connectionManager;
    /**
     * Kept as a field because the enable-state code near the end of initUI reads its selection and
     * listens to it.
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
        // Must exist before the links and listeners below, which capture its method references.
        connectionManager = new ConnectionManager(model);

        JComponent proxySeparator = ComponentFactory.createSeparator(getText("Proxy"));
        JRadioButton noProxyButton = new JRadioButton(getText("NoProxy"));
        JRadioButton systemProxyButton = new JRadioButton(getText("SystemProxy"));
        defineProxyButton = new JRadioButton(getText("DefineProxy"));
        ButtonGroup proxyBg = ComponentFactory.createButtonGroup(noProxyButton, systemProxyButton, defineProxyButton);
        // Maps the stored type onto a button. Only the exact lowercase "none" selects no proxy. An
        // empty value or any case of "system" selects the system proxy. Any other value, such as
        // "server", selects the defined proxy.
        String proxyType = model.getParam("ProxyType");
        if (proxyType.equals("none")) {
            proxyBg.setSelected(noProxyButton.getModel(), true);
        } else if (proxyType.isEmpty() || proxyType.equalsIgnoreCase("system")) {
            proxyBg.setSelected(systemProxyButton.getModel(), true);
        } else {
            proxyBg.setSelected(defineProxyButton.getModel(), true);
        }
        // These listeners fire only on user clicks, so setting the initial selection above does
        // not write ProxyType back.
        noProxyButton.addActionListener(e -> applyProxyType("none"));
        systemProxyButton.addActionListener(e -> applyProxyType("system"));
        defineProxyButton.addActionListener(e -> applyProxyType("server"));

        add(proxySeparator, "growx,span");
        add(noProxyButton, "span 2,wrap");
        add(systemProxyButton, "span 2,wrap");
        add(defineProxyButton, "span 2,wrap");

        JLabel proxyHostLabel = getLabel("ProxyHost");
        proxyHostField = new AdvancedTextField(model, "ProxyHost");
        TextComponentUtils.link(proxyHostField, connectionManager::initProxySettings);
        JLabel proxyPortLabel = getLabel("ProxyPort");
        proxyPortField = new AdvancedTextField(model, "ProxyPort");
        // An empty stored port is shown as 80 before the field is linked.
        if (proxyPortField.getText().isEmpty()) {
            proxyPortField.setText("80");
        }
        TextComponentUtils.link(proxyPortField, connectionManager::initProxySettings);
        JLabel nonProxyHostsLabel = getLabel("NonProxyHosts");
        nonProxyHostsField = new AdvancedTextField(model, "NonProxyHosts");
        // An empty stored value is replaced by a default pipe-separated list of local and private
        // address patterns.
        if (nonProxyHostsField.getText().isEmpty()) {
            nonProxyHostsField.setText("localhost|127.0.0.1|10.*.*.*|192.168.*.*");
        }
        TextComponentUtils.link(nonProxyHostsField, connectionManager::initProxySettings);
        JLabel proxyUserLabel = getLabel("ProxyUser");
        proxyUserField = new AdvancedTextField(model, "ProxyUser");
        TextComponentUtils.link(proxyUserField, connectionManager::initProxySettings);
        JLabel proxyPasswordLabel = getLabel("ProxyPassword");
        // The password uses the shared password component from ParamComponentFactory rather than a
        // plain AdvancedTextField, but it is linked like the other fields.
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
        // The initial enabled state copies the define button's selection. The item listener then
        // keeps it in step: SELECTED enables the five fields, and DESELECTED, sent when another
        // radio button is chosen, disables them.
        JComponent[] components = { proxyHostField, proxyPortField, nonProxyHostsField, proxyUserField, proxyPasswordField };
        Stream.of(components).forEach(c -> c.setEnabled(defineProxyButton.isSelected()));
        defineProxyButton.addItemListener(e ->
            Stream.of(components).forEach(c -> c.setEnabled(e.getStateChange() == ItemEvent.SELECTED))
        );
        // Store builds get no Other section. Applets and runs with the IS_CHEERPJ flag set also
        // skip the update-frequency box, but they still get the anonymous-data controls.
        if (!model.getApp().isFromStore()) {
            JComponent sepOther = ComponentFactory.createSeparator(getText("Other"));
            add(sepOther, "growx,span");
            if (!model.getApp().isApplet() && !UIUtils.IS_CHEERPJ) {
                addUpdateFrequencyBox();
            }
            // The yes/no box has a no-op listener, so it only stores SendAnonymousData. Its
            // default comes from the connection manager.
            AbstractButton sendBox = ParamComponentFactory.getYesNoComponent(model, "Settings.Connection.SendAnonymousData.text",
                "SendAnonymousData", e -> { }, connectionManager.getDefaultSendStats());
            JButton sendInfoButton = new JButton(getText("SendAnonymousDataButton"));
            // The button sends the anonymous data on demand, passing true to sendAnonymousData.
            sendInfoButton.addActionListener(e -> connectionManager.sendAnonymousData(true));
            JLabel infoLabel = getLabel("SendAnonymousDataDetails");
            add(sendBox, "span 2,wrap");
            add(sendInfoButton, "span 2,wrap");
            add(infoLabel, "gaptop 0, span 2,wrap");
        }
    }

    /**
     * Writes the new type to the model before calling initProxySettings, so the manager runs with
     * the new ProxyType already stored.
     */
    private void applyProxyType(String type) {
        model.setParam("ProxyType", type);
        connectionManager.initProxySettings();
    }

    private void addUpdateFrequencyBox() {
        JLabel updateFreqLabel = getLabel("CheckUpdateFrequency");
        // Pro apps read a separate option list. For example, the key becomes
        // "Settings.Connection.CheckUpdateFrequencyPro.options" instead of
        // "Settings.Connection.CheckUpdateFrequency.options".
        String optionsKey = "Settings.Connection.CheckUpdateFrequency" + (model.getApp().isPro() ? "Pro" : "") + ".options";
        String[] options = model.getRscString(optionsKey).split(",");
        JComboBox<String> freqComboBox = new JComboBox<>();
        for (String freq : options) {
            freqComboBox.addItem(freq);
        }
        String currentParam = model.getParam("CheckUpdateFrequency");
        // With no stored value, the second option (index 1) is preselected.
        if (currentParam.isEmpty()) { // default value
            freqComboBox.setSelectedIndex(1);
        } else {
            // If the stored text converts to zero or more, it is used as a list index. Otherwise
            // the text itself is matched against the items.
            int index = StringUtils.toNumber(currentParam);
            if (index >= 0) {
                freqComboBox.setSelectedIndex(index);
            } else {
                freqComboBox.setSelectedItem(currentParam);
            }
        }
        // The selected item text, not its index, is what gets stored.
        EventUtils.onSelect(freqComboBox, selected -> model.setParam("CheckUpdateFrequency", selected));
        add(updateFreqLabel);
        add(freqComboBox, "wrap");
    }

}
