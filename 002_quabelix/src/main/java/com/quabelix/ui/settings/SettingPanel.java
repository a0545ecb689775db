/*
 * Base for each settings page. The constructor stores the model, names the panel by its id and
 * publishes a Title and an optional Icon client property for SettingsPanel's section list, then
 * calls initUI. Subclass field initializers have not yet run at that point.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;

import jiconfont.swing.IconFactory;

/**
 * Base class for all settings panels
 */
public abstract class SettingPanel extends JPanel {

    protected Model model;

    public SettingPanel(Model model, String id) {
        this.model = model;
        setName(id);
        putClientProperty("Title", model.getRscString("Settings." + id + ".Title"));
        String iconName = model.getRscString("Settings." + id + ".Icon");
        if (!iconName.isEmpty()) {
            JList jList = new JList();
            // Sized at 1.4 times the default list font, the same factor SettingsPanel uses for
            // section titles.
            Icon icon = IconFactory.buildFontIcon(iconName, jList.getFont().getSize2D() * 1.4f);
            putClientProperty("Icon", icon);
        }
        initUI();
    }

    protected abstract void initUI();
    
    protected String getText(String id) {
         // For a page named License and the id GiveTrial, the key looked up is
         // Settings.License.GiveTrial.text.
         return model.getRscString("Settings." + getName() + "." + id + ".text");
    }

}
