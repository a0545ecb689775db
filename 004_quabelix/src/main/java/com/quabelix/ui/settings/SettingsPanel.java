/*
 * Builds the settings dialog body: a split pane with a list of section titles on the left and a
 * CardLayout of the setting pages on the right. Each page's "Title" client property serves at once
 * as the list entry, the card name and the key into the icon map the list renderer reads, so
 * titles should be distinct. Selecting a title shows its card and stores the title in the
 * SelectedSettingPanel parameter. The one-argument constructor reads that parameter back to reopen
 * the same page next time.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.LicenseManager;
import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SettingsPanel extends JPanel {

    public static final String SELECTED_SETTING_PANEL = "SelectedSettingPanel";
    /**
     * Insertion-ordered map from page title to icon, filled while pages are added and read by the
     * list renderer.
     */
    Map<String, Icon> icons = new LinkedHashMap();
    private JList list;
    protected final Model model;
    protected float sectionsFontSize;

    public SettingsPanel(Model model) {
        this(model, model.getParam(SettingsPanel.SELECTED_SETTING_PANEL));
    }

    /**
     * The selection listener is already installed by buildUI, so either branch also shows the
     * chosen card and saves its title. An empty or unknown title, for example one from a page not
     * added in this run, falls back to the first page.
     */
    public SettingsPanel(Model model, String selectedPanelTitle) {
        this.model = model;
        setName("Settings");
        buildUI();
        if (!selectedPanelTitle.isEmpty() && ((DefaultListModel) list.getModel()).contains(selectedPanelTitle)) {
            list.setSelectedValue(selectedPanelTitle, true);
        } else {
            list.setSelectedIndex(0);
        }
    }

    private void buildUI() {
        list = new JList();
        FontUtils.resizeFont(list, 1.4f);
        list.setCellRenderer(new DefaultListCellRenderer() {
            private ListCellRenderer renderer = ComponentFactory.createBiColorListCellRenderer();

            @Override
            public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The bicolor renderer draws the cell, and only the icon is added here, looked up
                // by the title string.
                Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (c instanceof JLabel && value instanceof String) {
                    ((JLabel) c).setIcon(icons.get(value));
                }
                return c;
            }
        });
        DefaultListModel listModel = new DefaultListModel();

        CardLayout cardLayout = new CardLayout();
        JPanel cards = new JPanel(cardLayout);

        for (JPanel cp : getSettingPanels()) {
            String name = (String) cp.getClientProperty("Title");
            Icon icon = (Icon) cp.getClientProperty("Icon");
            this.icons.put(name, icon);
            listModel.addElement(name);
            // Reporting the page's own preferred size makes the card area size to its pages as if
            // they were unwrapped, while the scroll bar still appears when the space is smaller.
            JScrollPane scrollPanel = new JScrollPane(cp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
                @Override
                public Dimension getPreferredSize() {
                    return cp.getPreferredSize();
                }
            };
            cards.add(scrollPanel, name);
        }

        list.setModel(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With single selection, the selected value is the one title whose card is shown.
        list.addListSelectionListener(ev -> {
            String value = (String) list.getSelectedValue();
            model.setParam(SELECTED_SETTING_PANEL, value);
            cardLayout.show(cards, value);
        });

        // Panel with list of sections and section components
        JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        splitPanel.setLeftComponent(new JScrollPane(list));
        splitPanel.setRightComponent(cards);
        splitPanel.setDividerLocation(list.getPreferredSize().width);
        splitPanel.setContinuousLayout(true);
        // The divider is set to the list width now and set again after pending events run, with 10
        // extra pixels: a 150-pixel list ends with the divider at 160.
        SwingUtilities.invokeLater(() -> splitPanel.setDividerLocation(list.getPreferredSize().width + 10));

        setLayout(new BorderLayout());
        add(splitPanel);
        putClientProperty("Window.OKCancelButtons", Boolean.FALSE);
    }

    /**
     * Order here is the order of the list, and the first entry is the default page. The license
     * page is never added for a store build. Otherwise it is added when the application is pro, a
     * positive free processing limit is set, or a license key is present.
     */
    protected List<JPanel> getSettingPanels() {
        List<JPanel> cps = new ArrayList();
        cps.add(new GeneralPanel(model));
        // The main frame page is left out when running as an applet or when IS_CHEERPJ is set.
        if (!model.getApp().isApplet() && !UIUtils.IS_CHEERPJ) {
            cps.add(new MainFramePanel(model));
        }
        cps.add(new InputFieldsPanel(model));
        cps.add(new TranslatePanel(model));
        cps.add(new ConnectionPanel(model));
        boolean displayLicenseSettings = !model.getApp().isFromStore() && (model.getApp().isPro()
                || (LicenseManager.getFreeProcessedLimit() > 0) || StringUtils.isNotBlank(model.getParam("Application.LicenseKey")));
        if (displayLicenseSettings) {
            cps.add(new LicensePanel(model));
        }
        return cps;

    }

    /**
     * Returns the live map, so changes made through it reach the list renderer.
     */
    public Map<String, Icon> getIcons() {
        return this.icons;
    }

}
