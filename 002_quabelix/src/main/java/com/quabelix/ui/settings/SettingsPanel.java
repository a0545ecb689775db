/*
 * Assembles the settings view: section titles in a list on the left, and on the right a CardLayout
 * with one card per page, both keyed by each page's Title client property. Selecting a title
 * stores it in the SelectedSettingPanel parameter and shows the matching card, so the view reopens
 * on the same section. Page icons are kept in a map by title and drawn by the list renderer.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.components.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Build the UI for settings: the list of sections on the left and the
 * selected section panel on the right.
 */
public class SettingsPanel extends JPanel {

    public static final String SELECTED_SETTING_PANEL = "SelectedSettingPanel";

    private JList list;
    protected float sectionsFontSize;
    /**
     * Maps each title to its icon. Pages without an icon map to null, so the renderer clears the
     * icon for them.
     */
    Map<String, Icon> icons = new HashMap();
    protected final Model model;

    public SettingsPanel(Model model) {
        this(model, model.getParam(SELECTED_SETTING_PANEL));
    }

    public SettingsPanel(Model model, String key) {
        this.model = model;
        buildUI();
        // An empty key selects the first section. A key that matches no title leaves the list with
        // no selection.
        if (key.isEmpty()) {
            // Selecting fires the list listener, which records the parameter and shows the card.
            list.setSelectedIndex(0);
        } else {
            list.setSelectedValue(key, true);
        }
    }

    private void buildUI() {
        list = new JList();
        sectionsFontSize = list.getFont().getSize2D() * 1.4f;
        list.setFont(list.getFont().deriveFont(sectionsFontSize));
        // The renderer draws the bi-colour cell, then adds the icon looked up by the item's title.
        list.setCellRenderer(new DefaultListCellRenderer() {
            // Add the section icon to the rendered item
            private ListCellRenderer renderer = ComponentFactory.createBiColorListCellRenderer();
            @Override
            public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (c instanceof JLabel && value instanceof String) {
                    ((JLabel) c).setIcon(icons.get(value));
                }
                return c;
            }
        });
        DefaultListModel listModel = new DefaultListModel();
        CardLayout card = new CardLayout();
        JPanel mainPanel = new JPanel(card);

        for (JPanel panel : getSettingPanels()) {
            String itemText = (String) panel.getClientProperty("Title");
            Icon icon = (Icon) panel.getClientProperty("Icon");
            // Two pages with the same title would share one icon entry and one card name.
            icons.put(itemText, icon);
            listModel.addElement(itemText);
            mainPanel.add(panel, itemText);
        }
        list.setModel(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The selected title is used both as the stored parameter and as the card name, so they
        // must stay the same string.
        list.addListSelectionListener(e -> {
            String value = (String) list.getSelectedValue();
            model.setParam(SELECTED_SETTING_PANEL, value);
            card.show(mainPanel, value);
        });
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        JScrollPane scrollPane = new JScrollPane(list);
        splitPane.setLeftComponent(scrollPane);
        splitPane.setRightComponent(mainPanel);
        // Set once now, then again after pending events run, with 10 pixels of slack once layout
        // has settled.
        splitPane.setDividerLocation(list.getPreferredSize().width);
        splitPane.setContinuousLayout(true);
        SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(list.getPreferredSize().width + 10));

        setLayout(new BorderLayout());
        add(splitPane);
    }

    /**
     * List order sets section order. The main-window page is left out for applets and the license
     * page is added only for Pro. Every page is built here, so each initUI runs when this panel is
     * constructed.
     */
    protected List<JPanel> getSettingPanels() {
        List panels = new ArrayList();
        panels.add(new GeneralPanel(model));
        if (!model.getApp().isApplet()) {
            panels.add(new MainFramePanel(model));
        }
        panels.add(new InputFieldsPanel(model));
        panels.add(new TranslatePanel(model));
        panels.add(new ConnectionPanel(model));
        panels.add(new FeedbackPanel(model));
        if (model.getApp().isPro()) {
            panels.add(new LicensePanel(model));
        }
        return panels;
    }

    public Map<String, Icon> getIcons() {
        return this.icons;
    }

}
