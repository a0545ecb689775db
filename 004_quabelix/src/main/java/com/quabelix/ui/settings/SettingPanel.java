/*
 * Base for one page of the settings dialog: the constructor reads the page's title and its
 * optional font icon from resource strings keyed by the panel name. It stores them as the "Title"
 * and "Icon" client properties, installs a MigLayout and then calls the subclass's initUI. Helpers
 * build labels, texts and feature switches from keys of the form Settings.<name>.<key>. They also
 * bind an editable list to a single parameter whose items are joined with ¦.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.RefreshableListModel;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import jiconfont.swing.IconFactory;

import net.miginfocom.swing.MigLayout;

public abstract class SettingPanel extends JPanel {

    protected Model model;

    /**
     * initUI runs inside this constructor, before the subclass's own field initializers and
     * constructor body, so a subclass must build its state within initUI.
     */
    public SettingPanel(Model model, String name) {
        this.model = model;
        setName(name);
        putClientProperty("Title", model.getRscString("Settings." + name + ".Title"));
        String icon = model.getRscString("Settings." + name + ".Icon");
        if (!icon.isEmpty()) {
            // Icon size follows the default list font scaled by 1.4, so a 12-point font gives a
            // 16.8-point icon.
            float size = new JList().getFont().getSize2D() * 1.4f;
            String lookAndFeel = UIManager.getLookAndFeel().getName();
            if (lookAndFeel.equals("Synthetica BlackStar Look and Feel")) {
                Color color = UIManager.getColor("List.foreground");
                // For this one look and feel, the icon spec gets the list foreground color
                // appended after a | separator.
                icon += "|" + ColorUtils.colorToString(color);
            }
            putClientProperty("Icon", IconFactory.buildFontIcon(icon, size));
        }
        setLayout(new MigLayout());
        initUI();
    }

    protected abstract void initUI();

    protected JLabel getLabel(String keyText) {
        JLabel label = new JLabel(getText(keyText));
        String tooltipKey = "Settings." + getName() + "." + keyText + ".tooltip";
        String tooltip = model.getRscString(tooltipKey);
        if (StringUtils.isNotBlank(tooltip)) {
            label.setToolTipText(tooltip);
        }
        return label;
    }

    protected String getText(String keyText) {
        String textKey = "Settings." + getName() + "." + keyText + ".text";
        return model.getRscString(textKey);
    }

    /**
     * Returns true when the resource value is exactly "true", or is "pro" in any letter case while
     * the application runs as pro. Any other value, including an empty one, returns false.
     */
    protected boolean allowSetting(String setting) {
        String key = "Settings." + getName() + "." + setting;
        String read = model.getRscString(key);
        if ("true".equals(read) || ("pro".equalsIgnoreCase(read) && model.getApp().isPro())) {
            return true;
        }
        return false;
    }

    protected JScrollPane getListComponent() {
        AdvancedList jlProperty = new AdvancedList();
        // refreshListProperty is passed to enableEditing as its callback, and the cast selects the
        // Consumer form of the method reference.
        jlProperty.enableEditing(TextComponentUtils.createTextEditor(this), (Consumer<AdvancedList>) this::refreshListProperty);
        JScrollPane scrollPane = new JScrollPane(jlProperty);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        return scrollPane;
    }

    /**
     * Lists never bound through defineListProperty have no SettingKey and are left alone. Items
     * are joined in list order, so [a, b] is stored as "a¦b". An empty list removes the key from
     * the settings instead of storing an empty string.
     */
    protected void refreshListProperty(JList jlProperty) {
        String settingKey = (String) jlProperty.getClientProperty("SettingKey");
        if (settingKey == null) {
            return;
        }
        DefaultListModel<?> listModel = (DefaultListModel<?>) jlProperty.getModel();
        String values = Collections.list(listModel.elements()).stream().map(o -> o.toString()).collect(Collectors.joining("¦"));
        if (values.isEmpty()) {
            this.model.getSettings().remove(settingKey);
        } else {
            this.model.setParam(settingKey, values);
        }
    }

    /**
     * The SettingKey client property is what refreshListProperty later reads to know where to
     * write. The empty check matters because splitting "" would yield one blank item, while "a¦b"
     * yields the two items a and b.
     */
    protected void defineListProperty(String settingKey, JList jlProperty) {
        jlProperty.putClientProperty("SettingKey", settingKey);
        String property = model.getParam(settingKey);
        RefreshableListModel listModel = new RefreshableListModel();
        if (!property.isEmpty()) {
            listModel.addAll(List.of(property.split("¦")));
        }
        jlProperty.setModel(listModel);
    }
}
