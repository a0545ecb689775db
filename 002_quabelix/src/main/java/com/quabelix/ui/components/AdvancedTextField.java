package com.quabelix.ui.components;

import com.quabelix.model.Model;
import com.quabelix.ui.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * An enhanced JTextField that has:
 * - A place holder text when field has no value and has not the focus
 * - An history of previously used values
 * - Bookmarks to specific values on demand
 *
 */
public class AdvancedTextField extends JTextField {
    /**
     * Shared by all instances. The set keeps creation order and holds each name once, and the live
     * set is returned.
     */
    private static final Set<String> textFieldNames = new LinkedHashSet<>();
    public static final String HISTORY_PREFIX = "TextField.History";
    public static final String BOOKMARKS_PREFIX = "TextField.Bookmarks";
    public static final String MAX_HISTORY = HISTORY_PREFIX + ".Max";
    public static final String MAX_BOOKMARKS = BOOKMARKS_PREFIX + ".Max";
    public static final int DEFAULT_MAX_HISTORY = 10;
    public static final int DEFAULT_MAX_BOOKMARKS = 20;

    private String placeHolder;
    private boolean useLastValue;
    private boolean resizable = true;
    private boolean bookmarkAndHistoryEnabled = false;
    protected Model model;

    public AdvancedTextField(Model model, String name) {
        this.model = model;
        setName(name);
        textFieldNames.add(name);

        // Clear all when ESC is pressed
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getInputMap(WHEN_FOCUSED).put(escapeStroke, "clearAll");
        UIUtils.addShortCut(this, KeyEvent.VK_ESCAPE, 0, "clearAll", e -> setText(""));

        // applyProperties calls setText before bookmarks and history are enabled, so these initial
        // values are never recorded as history.
        applyProperties();
    }

    protected void applyProperties() {
        String name = getName();
        setColumns(model.getRscInt("TextField." + name + ".Columns", 20));
        placeHolder = model.getRscString("TextField." + name + ".Placeholder");
        String tooltip = model.getRscString("TextField." + name + ".Tooltip");
        if (!tooltip.isEmpty()) {
            setToolTipText(tooltip);
        }
        setEnabled(model.getRscBoolean("TextField." + name + ".Enabled", true));
        resizable = model.getRscBoolean("TextField." + name + ".Resizable", true);
        String defaultValue = model.getRscString("TextField." + name + ".DefaultValue");
        if (!defaultValue.isEmpty()) {
            setText(defaultValue);
        }
        if (model.getRscBoolean("TextField." + name + ".IsParam", false)) {
            // This runs after DefaultValue, so a stored parameter overrides it. UseLastValue,
            // applied next, overrides both when history exists.
            setText(model.getParam(name));
            TextComponentUtils.link(this, value -> {
                if (value.isEmpty()) {
                    // An empty value removes the setting instead of storing an empty string.
                    model.getSettings().remove(name); // Reset setting
                } else {
                    model.setParam(name, value);
                }
            });
        }
        setUseLastValue(model.getRscBoolean("TextField." + name + ".UseLastValue", false));
        if (model.getRscBoolean("TextField." + name + ".History", false) || model.getRscBoolean("TextField." + name + ".BookmarkAndHistory", false)) {
            enableBookmarkAndHistory();
        }
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public boolean isUseLastValue() {
        return useLastValue;
    }

    public void setUseLastValue(boolean useLastValue) {
        this.useLastValue = useLastValue;
        if (useLastValue) {
            String history = model.getParam(HISTORY_PREFIX + ">" + getName());
            String[] historyParts = history.split("¦");
            // Splitting an empty history gives [""], so this check is what leaves the text
            // unchanged when there is no history.
            if (!historyParts[0].isEmpty()) {
                setText(historyParts[0]);
                selectAll();
            }
        }
    }

    /**
     * Enable the bookmark and history on the text field.
     */
    public void enableBookmarkAndHistory() {
        bookmarkAndHistoryEnabled = true;
        // Repainting on focus change shows or hides the placeholder. Losing focus also records the
        // text.
        addFocusListener(new FocusAdapter() {
            @Override
            public final void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public final void focusLost(FocusEvent e) {
                addTextToHistory();
                repaint();
            }
        });
        // Support popup menus
        UIUtils.onPopupTrigger(this, e -> showPopupMenu(e.getPoint(), false));
        // Show bookmark popup menu on CTRL-B unless the field only has history
        if (!model.getRscBoolean("TextField." + getName() + ".History", false)) {
            UIUtils.addShortCut(this, KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK, "showBookmarks", e -> {
                Point point = getCaretPoint(); // Get text cursor position
                JPopupMenu bookmarkPopupMenu = buildBookmarksMenu();
                bookmarkPopupMenu.show(this, point.x, point.y);
            });
        }
        // Show filtered bookmark and history menu on CTRL-H
        if (model.getApp().isPro()) {
            UIUtils.addShortCut(this, KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK, "showFilteredHistoryAndBookmarks", e -> {
                // Show only items having the text
                showPopupMenu(getCaretPoint(), true);
            });
        } else { // Only show history
            UIUtils.addShortCut(this, KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK, "showHistory", e -> {
                Point point = getCaretPoint(); // Get text cursor position
                JPopupMenu historyPopupMenu = buildEntryMenu(HISTORY_PREFIX);
                historyPopupMenu.show(this, point.x, point.y);
            });
        }
        // Show bookmark and history global menu on the context menu key
        UIUtils.addShortCut(this, KeyEvent.VK_CONTEXT_MENU, 0, "showHistoryAndBookmarks", e -> {
            Point point = getCaretPoint();
            showPopupMenu(point, false);
        });
        addActionListener(e -> addTextToHistory());
    }

    /**
     * The caret's place for the shortcuts' popups: the magic caret position is null until the caret
     * first moves, and the popup then opens below the field.
     */
    private Point getCaretPoint() {
        Point point = getCaret().getMagicCaretPosition();
        return point != null ? point : new Point(0, getHeight());
    }

    @Override
    public void setText(String s) {
        super.setText(s);
        // Every programmatic change is recorded, including picking a history or bookmark entry,
        // once history is enabled.
        addTextToHistory(); // Add entry in the history
    }

    public void addTextToHistory() {
        if (!bookmarkAndHistoryEnabled) {
            return; // bookmark & History not enabled
        }
        int maxHistoryElement = model.getIntParam(MAX_HISTORY, DEFAULT_MAX_HISTORY); // Max number of elements
        if (maxHistoryElement == 0) {
            return; // nothing to do
        }
        // Texts under 3 characters are not recorded. A maximum of 0 disables history, and
        // repeating the newest entry is ignored.
        if (getText().length() < 3) {
            return; // Nothing useful
        }
        String history = model.getParam(HISTORY_PREFIX + ">" + getName()); // Get the original history
        String previousEntry = history.split("¦")[0];
        if (previousEntry.equals(getText())) {
            return; // nothing to do
        }
        saveEntry(HISTORY_PREFIX, maxHistoryElement, false);
    }

    /**
     * Entries are stored newest first as one "¦"-separated string under "<prefix>><field name>".
     */
    private void saveEntry(String historyPrefix, int maxHistoryElement, boolean isBookmark) {
            String text = getText();
            Model targetModel = model;
        // Bookmarks are saved in the root model so every model shares them, while history stays in
        // this model.
        while (isBookmark && targetModel.getParent() != null) {
                // Bookmarks are saved in the root model
                targetModel = targetModel.getParent();
            }
            String history = targetModel.getParam(historyPrefix + ">" + getName()); // Get the original history (or bookmarks)
            String newHistory = text; // New history value starts with the current text
            if (history.length() > 0) {
                // Parse existing history and bookmarks and keep the max values
                String[] values = history.split("¦");
                // Keeps at most max - 1 older entries and drops any copy of the new text. For
                // example, history "b¦c¦d", text "c" and max 3 give "c¦b". The limit counts
                // positions read, not entries kept.
                for (int i = 0; i < maxHistoryElement - 1 && i < values.length; i++) {
                    String value = values[i];
                    if (!value.equals(text)) {
                            newHistory += '¦' + value;
                    }
                }
            }
        targetModel.setParam(historyPrefix + ">" + getName(), newHistory); // Save the bookmarks or history (per AdvancedTextField)
    }

    /**
     * Show the right click menu if text field has bookmark or history. The bookmark and history are shown with
     * tooltips to see more values and bookmarks are displayed separately.
     */
    private void showPopupMenu(Point point, boolean onlyItemsHavingText) {
        JPopupMenu popupMenu = new JPopupMenu();
        JPopupMenu historyPopupMenu = buildEntryMenu(HISTORY_PREFIX); // Compute before checking the bookmarks
        JPopupMenu bookmarkPopupMenu = buildBookmarksMenu();
        // Parse all bookmarks to look for search
        String textToLookFor = onlyItemsHavingText ? getText() : "";
        List<String> items = new ArrayList();

        // Show bookmarks if not "autocomplete" history
        if (!model.getRscBoolean("TextField." + getName() + ".History", false)) {
            popupMenu.add(ComponentFactory.createSeparator("Bookmarks"));
            // getComponents returns an array, so moving items into popupMenu, which takes them
            // from their old menu, does not disturb the loop. Non-item components are always kept.
            // The match is case-sensitive.
            for (Component component : bookmarkPopupMenu.getComponents()) { // Same as history parsing
                if (!textToLookFor.isEmpty() && component instanceof JMenuItem) {
                    String item = ((JMenuItem) component).getActionCommand();
                    if (item.contains(textToLookFor)) {
                        if (!item.equals("Add Text To Bookmarks")) { // No need to add bookmark item itself => not part of bookmarks
                            items.add(item);
                        }
                        popupMenu.add(component);
                    }
                } else {
                    popupMenu.add(component);
                }
            }
            // Only the "Bookmarks" title was added, so it is dropped.
            if (popupMenu.getComponentCount() == 1) {
                popupMenu.remove(0); // Remove useless title line
            }
            popupMenu.add(ComponentFactory.createSeparator("History"));
        }
        // Parse all history items to look for search
        for (Component component : historyPopupMenu.getComponents()) {
            if (!textToLookFor.isEmpty() && component instanceof JMenuItem) {
                String item = ((JMenuItem) component).getActionCommand();
                if (item.contains(textToLookFor)) {
                    // Found, keep it
                    items.add(item);
                    popupMenu.add(component);
                }
            } else {
                popupMenu.add(component);
            }
        }
        if (onlyItemsHavingText && items.isEmpty()) {
            return;
        }
        // With empty text and at most a title line there is nothing worth showing.
        if (getText().isEmpty() && popupMenu.getComponentCount() <= 1) {
            return;
        }
        // Select the item if only one is found
        if (onlyItemsHavingText && items.size() == 1) {
            setText(items.get(0));
            return; // Nothing else to do
        }
        popupMenu.show(this, point.x, point.y);
    }

    private JPopupMenu buildBookmarksMenu() {
        JPopupMenu popupMenu = buildEntryMenu(BOOKMARKS_PREFIX);
        // Separate the existing bookmarks from the add bookmark item
        if (popupMenu.getComponentCount() > 0) {
            popupMenu.add(new JSeparator());
        }
        String textToLookFor = getText();
        // Saving uses MAX_BOOKMARKS from the model, not the history maximum.
        if (!textToLookFor.isEmpty()) { // Bookmark only interesting if text has a value
            JMenuItem bookmarkMenuItem = new JMenuItem("Add Text To Bookmarks");
            bookmarkMenuItem.addActionListener(e -> saveEntry(BOOKMARKS_PREFIX, model.getIntParam(MAX_BOOKMARKS, DEFAULT_MAX_BOOKMARKS), true));
            popupMenu.add(bookmarkMenuItem);
        }
        return popupMenu;
    }

    private JPopupMenu buildEntryMenu(String prefix) {
        JPopupMenu menu = new JPopupMenu();
        String history = model.getParam(prefix + ">" + getName());
        if (!history.isEmpty()) {
            for (String entry : history.split("¦")) {
                String text = abbreviate(entry, 70); // Limit size of text in menu (avoid too long menu text)
                JMenuItem entryMenuItem = new JMenuItem(text);
                if (!text.equals(entry)) {   // Add tooltip if text has been abbreviated
                    entryMenuItem.setToolTipText(entry);
                }
                entryMenuItem.setIcon(null); // Remove the space reserved for an icon
                // The action command keeps the full entry, so filtering and selection use it
                // rather than the shortened label.
                entryMenuItem.setActionCommand(entry);
                entryMenuItem.addActionListener(e -> setText(e.getActionCommand()));
                if (getText().equals(entry)) {
                    // An entry equal to the current text is skipped when it would come first.
                    // Otherwise it is shown in bold.
                    if (menu.getComponentCount() == 0) {
                        continue;
                    }
                    entryMenuItem.setFont(entryMenuItem.getFont().deriveFont(Font.BOLD));
                }
                menu.add(entryMenuItem);
            }
        }
        return menu;
    }

    private static String abbreviate(String text, int size) {
        if (text.length() < size) {
            return text;
        }
        // A text of 100 chars becomes its first 30 chars, " ... " and its last 35 chars, 70 chars
        // in all.
        return text.substring(0, 30) + " ... " + text.substring(text.length() - 35);
    }

    public static Set<String> getTextFieldNames() {
        return textFieldNames;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!placeHolder.isEmpty() && getText().isEmpty() && !isFocusOwner()) {
            Graphics2D g2 = (Graphics2D) g;
            Map<RenderingHints.Key, Object> map = (Map<RenderingHints.Key, Object>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
            if (map != null) {
                g2.addRenderingHints(map); // To have anti-aliasing
            }
            g2.setColor(getDisabledTextColor());
            // The placeholder's baseline is the top inset plus the font's max ascent, so it lines
            // up with typed text.
            g2.drawString(placeHolder, getInsets().left, g2.getFontMetrics().getMaxAscent() + getInsets().top);
        }
    }

    @Override
    public Dimension getMaximumSize() {
        if (resizable) {
            return super.getMaximumSize();
        }
        // When not resizable, layouts that respect the maximum size can't stretch the field past
        // its preferred size.
        return getPreferredSize();
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }
}
