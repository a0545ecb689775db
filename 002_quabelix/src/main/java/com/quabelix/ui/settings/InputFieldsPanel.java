/*
 * Lets the user inspect and clear the history and bookmark values stored for each input field. A
 * combo box lists field names, taken from existing history keys plus the known text field names.
 * Choosing a name loads that field's history and bookmarks into two editable lists. Each list
 * keeps its setting key as a client property, and each save writes the whole list back under that
 * key as one string joined by U+00A6, or removes the key when the list is empty. initUI must build
 * the combo box before the lists, because listFieldsUI reads it to load the first field.
 */
package com.quabelix.ui.settings;

import com.quabelix.actions.MethodAction;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;

import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Settings panel for input fields: history and bookmarks
 */
public class InputFieldsPanel extends SettingPanel {

    /**
     * Built in usageHistoryUI and read by listFieldsUI for the first load.
     */
    private JComboBox keyComboBox;
    /**
     * Assigned in listFieldsUI; the combo box listener reads both lists only after a user
     * selection, by which time both exist.
     */
    private AdvancedList historyList;
    private AdvancedList bookmarksList;

    public InputFieldsPanel(Model model) {
        super(model, "InputFields");
    }

    @Override
    protected void initUI() {
        setLayout(new MigLayout("fill"));
        JLabel explanation1 = new JLabel(getText("Explanation1"));
        JLabel explanation2 = new JLabel(getText("Explanation2"));
        // Both explanations dock to the top edge and stack above the button panel, which is also
        // docked north.
        add(explanation1, "growy, dock north");
        add(explanation2, "growy, dock north");
        JPanel jpButtons = new JPanel();
        jpButtons.setLayout(new MigLayout());
        clearAllInputFieldUI(jpButtons);
        // History and bookmark limits are offered only in the pro edition.
        if (model.getApp().isPro()) {
            clearAndLimitationUI(jpButtons);
        }
        usageHistoryUI(jpButtons);
        JPanel jpListFields = new JPanel();
        jpListFields.setLayout(new MigLayout("fill"));
        listFieldsUI(jpListFields);

        add(jpButtons, "north");
        add(jpListFields);
    }

    protected void clearAllInputFieldUI(JPanel jpButtons) {
        JButton clearAllHistory = new JButton(new MethodAction(model, "ClearAllHistory", this::clearHistory));
        jpButtons.add(clearAllHistory, "span 2, wrap");
    }

    /**
     * Removes every setting whose key starts with "TextField.History>". Bookmarks are kept.
     */
    boolean clearHistory() throws Exception {
        // getSettingKeys returns a new sorted set, so removing entries from the settings inside
        // the loop does not change the collection being iterated.
        Set<String> keys = getSettingKeys(AdvancedTextField.HISTORY_PREFIX);
        for (String key : keys) {
            model.getSettings().remove(key);
        }
        return true;
    }

    private void clearAndLimitationUI(final JPanel jpClearHistory) {
        jpClearHistory.add(new JLabel(getText("MaxHistory")));
        // Each limit field is bound to its parameter, with the class default passed as the
        // fallback text.
        AdvancedTextField jtfMaxHistory = ParamComponentFactory.getInputComponent(model, AdvancedTextField.MAX_HISTORY, String.valueOf(AdvancedTextField.DEFAULT_MAX_HISTORY));
        jpClearHistory.add(jtfMaxHistory, "wrap");
        jpClearHistory.add(new JLabel(getText("MaxBookmarks")));
        AdvancedTextField jtfMaxBookmark = ParamComponentFactory.getInputComponent(model, AdvancedTextField.MAX_BOOKMARKS, String.valueOf(AdvancedTextField.DEFAULT_MAX_BOOKMARKS));
        jpClearHistory.add(jtfMaxBookmark, "wrap");
    }

    private void usageHistoryUI(final JPanel jpClearHistory) {
        jpClearHistory.add(new JLabel(model.getRscString("Settings.InputFields.Title")));
        // Removes the prefix up to and including '>' to get the field name, so
        // "TextField.History>Search" gives "Search". The names are merged with the known text field
        // names, and the set drops duplicates.
        Set<String> historyKeys = getSettingKeys(AdvancedTextField.HISTORY_PREFIX).stream()
                .sorted()
                .map(k -> k.substring(k.indexOf(">") + 1))
                .collect(Collectors.toSet());
        // Known field names are added so that fields with no stored history can still be chosen.
        historyKeys.addAll(AdvancedTextField.getTextFieldNames());
        DefaultComboBoxModel fieldNamesModel = new DefaultComboBoxModel(historyKeys.toArray(new String[] {}));
        keyComboBox = new JComboBox(fieldNamesModel);
        // Reacts only to the newly selected item and reloads both lists for it; the first item,
        // selected when the combo box was built, was selected before this listener existed.
        keyComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                loadListItems("TextField.History>" + e.getItem(), historyList);
                loadListItems("TextField.Bookmarks>" + e.getItem(), bookmarksList);
            }
        });
        jpClearHistory.add(keyComboBox, "wrap");
    }

    private void listFieldsUI(JPanel jpanel) {
        jpanel.add(ComponentFactory.createSeparator(getText("History")), "w 50%");
        jpanel.add(ComponentFactory.createSeparator(getText("Bookmarks")), "w 50%, wrap");
        historyList = (AdvancedList) createListScrollPane().getViewport().getView();
        bookmarksList = (AdvancedList) createListScrollPane().getViewport().getView();
        jpanel.add(new JScrollPane(historyList), "grow,push,w 50%,h 100%");
        jpanel.add(new JScrollPane(bookmarksList), "grow,push,w 50%, wrap");
        // Each list's management buttons sit below it in the same half-width column.
        jpanel.add(historyList.createManagementButtons(), "w 50%");
        jpanel.add(bookmarksList.createManagementButtons(), "w 50%, wrap");
        // With no field names there is nothing to load, and neither list receives a SettingKey.
        if (keyComboBox.getItemCount() > 0) {
            loadListItems("TextField.History>" + keyComboBox.getSelectedItem(), historyList);
            loadListItems("TextField.Bookmarks>" + keyComboBox.getSelectedItem(), bookmarksList);
        }
    }

    /**
     * Collects settings keys that start with the given prefix followed by '>'; with the prefix
     * "P", "P>Search" matches but "PX>Search" does not. The TreeSet keeps the keys sorted and
     * holds each only once.
     */
    private Set<String> getSettingKeys(String columnField) {
        Set<String> keys = new TreeSet<>();
        for (Object o : model.getSettings().keySet()) {
            if (String.valueOf(o).startsWith(columnField + ">")) {
                keys.add(String.valueOf(o));
            }
        }
        return keys;
    }

    private void loadListItems(String key, JList list) {
        // The key is stored on the list first so that saveListItems writes later edits back to the
        // field now shown.
        list.putClientProperty("SettingKey", key);
        String param = model.getParam(key);
        DefaultListModel listModel = new DefaultListModel();
        // An empty value gives an empty list; otherwise a, then U+00A6, then b becomes the two
        // items a and b.
        if (!param.isEmpty()) {
            String[] items = param.split("\u00A6");
            listModel.addAll(Arrays.asList(items));
        }
        list.setModel(listModel);
    }

    private JScrollPane createListScrollPane() {
        AdvancedList list = new AdvancedList();
        list.enableEditing(
                // Function to show a popup for creation or edition of a value
                (BiFunction<Boolean, String, String>) (creation, selected) -> {
                    // The title and the message use the same text; a null selection prefills an
                    // empty string, and the dialog returns null when cancelled.
                    return (String) JOptionPane.showInputDialog(InputFieldsPanel.this, (creation) ? "New value" : "Edit value", (creation) ? "New value" : "Edit value", JOptionPane.INFORMATION_MESSAGE, null, null, selected == null ? "" : selected);
                },
                // Auto-save of the list if needed
                (Consumer<JList>) this::saveListItems);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        return scroll;
    }

    /**
     * Save the list to the parameter named by the client property SettingKey
     */
    void saveListItems(JList list) {
        String settingKey = (String) list.getClientProperty("SettingKey");
        // Joins the string form of every item with U+00A6, the separator loadListItems splits on,
        // so a saved list reloads as the same items.
        String newValue = (String) Collections.list(((DefaultListModel) list.getModel()).elements()).stream().map(o -> o.toString()).collect(Collectors.joining("\u00A6"));
        // An empty list removes the key instead of storing an empty string.
        if (newValue.isEmpty()) {
            model.getSettings().remove(settingKey);
        } else {
            model.setParam(settingKey, newValue);
        }
    }
}
