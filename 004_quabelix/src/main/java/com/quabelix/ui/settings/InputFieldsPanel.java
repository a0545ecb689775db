/*
 * Builds a settings panel for inspecting and clearing the saved history and bookmark entries of
 * named text fields. Setting keys of the form "TextField.History>name" and
 * "TextField.Bookmarks>name" are scanned for field names. These are merged with the names reported
 * by AdvancedTextField into one sorted combo box. Selecting a name binds the two lists to that
 * name's keys through defineListProperty, and the same binding runs once at build time for the
 * initial selection.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.ActionFunction;
import com.quabelix.actions.QuickAction;
import com.quabelix.model.Model;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.util.CollectionUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to manage history and bookmarks of text fields
 */
public class InputFieldsPanel extends SettingPanel {
    /**
     * Holds the sorted, de-duplicated field names; its selection decides which setting keys the
     * two lists edit.
     */
    private JComboBox<String> fieldNameCombo;
    /**
     * Assigned in initUI after the selection listener is registered; the listener reads this field
     * only when it runs, so it must be set before any selection event.
     */
    private AdvancedList historyList;
    private AdvancedList bookmarkList;

    public InputFieldsPanel(Model model) {
        super(model, "InputFields");
    }

    @Override
    protected void initUI() {
        String explanation = getText("Explanation1");
        JLabel jlbExplanation = new JLabel(explanation);
        String explanation2 = getText("Explanation2");
        JLabel jlbExplanation2 = new JLabel(explanation2);
        add(jlbExplanation, "growy, dock north");
        add(jlbExplanation2, "growy, dock north");

        JPanel settingsPanel = new JPanel(new MigLayout());
        // The clear-all button goes first, spanning both columns above the limit fields.
        clearAllInputFieldUI(settingsPanel);

        // Number of items
        if (model.getApp().isPro()) {
            settingsPanel.add(getLabel("MaxHistory"));
            settingsPanel.add(ParamComponentFactory.getInputComponent(model, "TextField.History.Max", "10"), "wrap");
            settingsPanel.add(getLabel("MaxBookmarks"));
            settingsPanel.add(ParamComponentFactory.getInputComponent(model, "TextField.Bookmarks.Max", "20"), "wrap");
        }

        JLabel fieldNameLabel = new JLabel(model.getRscString("Settings.InputFields.Title"));
        // The TreeSet sorts and removes duplicates, so keys "TextField.History>search" and
        // "TextField.Bookmarks>search" both yield "search", which is listed once.
        Collection<String> historyNames = collectHistoryValues("TextField.History");
        Set<String> fieldNames = new TreeSet<>(historyNames);
        Collection<String> bookmarkNames = collectHistoryValues("TextField.Bookmarks");
        fieldNames.addAll(bookmarkNames);
        fieldNames.addAll(AdvancedTextField.getTextFieldNames());
        DefaultComboBoxModel<String> fieldNameComboModel = new DefaultComboBoxModel<>(fieldNames.toArray(String[]::new));
        fieldNameCombo = new JComboBox<>(fieldNameComboModel);
        // Rebinds both lists to the keys of the newly chosen name, e.g. "search" gives
        // "TextField.History>search" and "TextField.Bookmarks>search".
        EventUtils.onSelect(fieldNameCombo, name -> {
            defineListProperty("TextField.History>" + name, historyList);
            defineListProperty("TextField.Bookmarks>" + name, bookmarkList);
        });
        settingsPanel.add(fieldNameLabel);
        settingsPanel.add(fieldNameCombo, "wrap");

        JPanel listsPanel = new JPanel(new MigLayout());
        // History
        JComponent historyTitle = ComponentFactory.createSeparator(getText("History"));
        JComponent bookmarkTitle = ComponentFactory.createSeparator(getText("Bookmarks"));
        listsPanel.add(historyTitle, "w 45%");
        listsPanel.add(bookmarkTitle, "w 45%, wrap");
        JScrollPane jspList = getListComponent();
        // getListComponent wraps the list in a scroll pane, so the list itself is taken back from
        // the viewport.
        historyList = (AdvancedList) jspList.getViewport().getView();
        JScrollPane jspListHookmark = getListComponent();
        bookmarkList = (AdvancedList) jspListHookmark.getViewport().getView();
        listsPanel.add(jspList, "w 45%,grow");
        listsPanel.add(jspListHookmark, "w 45%,grow, wrap");
        listsPanel.add(ComponentFactory.createManagementButtons(historyList), "w 45%,grow");
        listsPanel.add(ComponentFactory.createManagementButtons(bookmarkList), "w 45%,grow, wrap");

        // Fill first list
        if (fieldNameCombo.getItemCount() > 0) {
            // No selection event has fired yet, so the lists are filled here for the item
            // DefaultComboBoxModel selects by default, its first one; the count guard avoids
            // binding to a key ending in ">null" when no names exist.
            defineListProperty("TextField.History>" + fieldNameCombo.getSelectedItem(), historyList);
            defineListProperty("TextField.Bookmarks>" + fieldNameCombo.getSelectedItem(), bookmarkList);
        }

        add(settingsPanel, "north");
        add(listsPanel);
    }

    protected void clearAllInputFieldUI(JPanel jpButtons) {
        // The cast picks the ActionFunction interface for the method reference.
        QuickAction action = new QuickAction(model, "ClearAllHistory", (ActionFunction) this::clearHistory);
        jpButtons.add(new JButton(action), "span 2, wrap");
    }

    /**
     * Removes only history keys and leaves bookmarks, then persists. Keys are gathered into a
     * separate set first, so the settings map is not modified while its key set is iterated.
     */
    boolean clearHistory() throws Exception {
        var historyKeys = findSettingKeys("TextField.History");
        for (String key : historyKeys) {
            model.getSettings().remove(key);
        }
        model.saveSettings();
        return true;
    }

    private Collection<String> collectHistoryValues(String prefix) {
        // Keeps the text after the first ">", e.g. "TextField.History>search" becomes "search";
        // any later ">" stays part of the name.
        return CollectionUtils.convert(findSettingKeys(prefix), s -> s.substring(s.indexOf(">") + 1));
    }

    private Set<String> findSettingKeys(String prefix) {
        Set<String> names = new HashSet<>();
        for (var key : model.getSettings().keySet()) {
            // The ">" in the match keeps keys such as "TextField.History.Max" out, so clearing
            // history never removes the limit setting.
            if (String.valueOf(key).startsWith(prefix + ">")) {
                names.add(String.valueOf(key));
            }
        }
        return names;
    }
}
