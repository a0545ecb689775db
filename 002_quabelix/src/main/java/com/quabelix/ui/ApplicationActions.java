package com.quabelix.ui;

import com.quabelix.actions.ActionFunction;
import com.quabelix.actions.MethodAction;
import com.quabelix.actions.NodeAction;
import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.ShowDialogAction;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.io.URLUtils;
import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.ui.components.AboutPanel;
import com.quabelix.ui.components.DesktopUtils;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TipOfTheDayPanel;
import com.quabelix.ui.settings.SettingsPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;

/**
 * Set of utility to create menus
 */
public class ApplicationActions {
    private final Model model;
    private final ActionMap actionMap;
    private Action lastAction;

    /**
     * The parent model's action map becomes the fallback for every lookup here, so any name the
     * parent already holds counts as present, and the first-wins getters below return the parent's
     * action instead of creating a local one.
     */
    public ApplicationActions(Model model) {
        this.model = model;
        actionMap = new ActionMap();
        if (model.getParent() != null) {
            ActionMap parentMap = model.getParent().getActionContext().getActionMap();
            actionMap.setParent(parentMap);
        }
    }

    /**
     * return the ActionMap for this set of actions map
     *
     * @return ActionMap
     */
    public ActionMap getActionMap() {
        return actionMap;
    }

    /**
     * Add actions to include in current application. This will only add actions not already included (based on the default key)
     *
     * @param actions action to add
     */
    public void addActions(Action... actions) {
        for (Action action : actions) {
            // Only actions with a DEFAULT value are added, and that value must be a String or the
            // cast fails. Actions without one are dropped silently.
            if (action != null && action.getValue(AbstractAction.DEFAULT) != null) {
                addAction((String) action.getValue(AbstractAction.DEFAULT), action);
            }
        }
    }

    /**
     * Adds an action to the set only if missing
     *
     * @param name   name
     * @param action action
     */
    public void addAction(String name, Action action) {
        // First registration wins; a later action under the same name is discarded.
        if (actionMap.get(name) == null) {
            actionMap.put(name, action);
        }
    }

    /**
     * Get an action based on the name
     *
     * @param name name
     * @return action
     */
    public Action getAction(String name) {
        return actionMap.get(name);
    }

    /**
     * Get an action based on a name. This is used to get or create a new action using a method to create it
     *
     * @param name   name
     * @param method method called when action is performed
     * @return the action
     */
    public Action getAction(String name, ActionFunction method) {
        Action action = actionMap.get(name);
        if (action == null) {
            action = new MethodAction(model, name, method);
            actionMap.put(name, action);
        }
        return action;
    }

    public void registerActions(Map<String, ActionFunction> actions) {
        actions.entrySet().forEach(e -> getAction(e.getKey(), e.getValue()));
    }

    /**
     * Register default application actions.<br>
     * It will register
     * <ul>
     * <li>Settings to show the SettingsPanel using default translation</li>
     * <li>Exit to quit the application</li>
     * <li>Help to show the help page using the translated URL</li>
     * <li>Homepage to show the application homepage using the translated URL</li>
     * </ul>
     */
    public void registerDefaultActions() {
        // This only registers the actions. The menu builders fetch these same instances by name
        // instead of creating new ones.
        getShowDialogAction("Settings", () -> new SettingsPanel(model), true);
        getAction("Exit", model.getApp()::exit);
        getBrowseAction("Help");
        getBrowseAction("Homepage");
        getShowDialogAction("About", () -> new AboutPanel(model), false);
        if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
            getShowDialogAction("ShowTipOfTheDay", () -> new TipOfTheDayPanel(model), false);
        }
        // The ProLink action is registered only for non-Pro apps whose Action.ProLink.url resource
        // is not empty.
        if (!model.getApp().isPro()) { // Use the Pro version link if free version
            String proUrl = model.getRscString("Action.ProLink.url");
            if (!proUrl.isEmpty()) {
                getBrowseAction("ProLink");
            }
        }
    }

    /**
     * Create actions using the reflection technique. The actions have to return a boolean value
     *
     * @param reference The class that includes the methods for all actions
     * @param names     list of method names
     */
    public void createReflectionAction(Object reference, String... names) {
        for (String name : names) {
            // "" and "<->" are the separator and glue markers that addToToolBar understands, so
            // they never become reflection actions.
            if (!name.isEmpty() && !name.equals("<->")) {
                getReflectionAction(reference, name);
            }
        }
    }

    /**
     * Get the action using reflection. It's using the action name and then get a method with same name from the reference
     *
     * @param reference the reference where to find the method
     * @param name      method name
     * @return action
     */
    public Action getReflectionAction(Object reference, String name) {
        Action action = actionMap.get(name);
        if (action == null) {
            action = getAction(name, () -> {
                try {
                    // getDeclaredMethod finds only a no-argument method declared on the
                    // reference's own runtime class, not one it inherits. A lookup or invoke
                    // failure is logged and the action returns false.
                    Method method = reference.getClass().getDeclaredMethod(name);
                    return (Boolean) method.invoke(reference);
                } catch (Exception e) {
                    LogManager.logError(e);
                }
                return false;
            });
        }
        return action;
    }

    /**
     * Create action showing a dialog panel
     *
     * @param name   action name
     * @param panel  panel to show
     * @param useRsc whether resources are used for the dialog
     * @return the action
     */
    public Action getShowDialogAction(String name, Supplier<JPanel> panel, boolean useRsc) {
        Action action = actionMap.get(name);
        if (action == null) {
            action = new ShowDialogAction(model, name, panel, useRsc);
            actionMap.put(name, action);
        }
        return action;
    }

    /**
     * Get browse action using text .url to browse a URL
     *
     * @param name internal name
     * @return action
     */
    public Action getBrowseAction(String name) {
        return getBrowseAction(name, model.getRscString("Action." + name + ".url"));
    }

    /**
     * Get browse action using text .url to browse a URL
     *
     * @param name internal name
     * @param url  URL (if not a full URL, it is prefixed by https:// and the application website)
     * @return action
     */
    public Action getBrowseAction(final String name, String url) {
        // The URL is resolved only when the action is first created. Later calls with a different
        // url return the stored action unchanged.
        Action action = actionMap.get(name);
        if (action == null) {
            if (!URLUtils.isFullUrl(url)) {
                url = "https://" + model.getRscString("Application.Website") + url;
            }
            // The lambda needs an effectively final copy, because url may have been reassigned
            // just above.
            final String browseUrl = url;
            ActionFunction function = () -> DesktopUtils.browse(browseUrl);
            action = new MethodAction(model, name, function);
            actionMap.put(name, action);
        }
        return action;
    }

    /**
     * Set an action to explore the location
     *
     * @param location File object
     * @return Action
     */
    public Action getExploreAction(final File location) {
        // A new action is created on every call and is never stored in the map.
        return new AbstractAction(location.getAbsolutePath()) {
            @Override
            public final void actionPerformed(ActionEvent ae) {
                DesktopUtils.explore(location);
            }
        };
    }

    /**
     * Create a menu with the title and including the given actions.<br>
     * The first argument should be the resource menu title and the second text the actions to include
     *
     * @param menuTitle   Menu title
     * @param actionNames List of actions to include
     * @return JMenu
     */
    public JMenu createMenu(String menuTitle, String... actionNames) {
        Action[] actions = new Action[actionNames.length];
        for (int i = 0; i < actionNames.length; i++) {
            String actionName = actionNames[i];
            Action action = getAction(actionName);
            // An unknown name still leaves a null, which becomes a separator. Empty names are the
            // intended way to ask for one, so they are not logged.
            if (action == null && !actionName.isEmpty()) {
                LogManager.logInfo("Missing action: " + actionName);
            }
            actions[i] = action;
        }
        return createMenu(menuTitle, actions);
    }

    /**
     * Create a menu with the title and including the given actions.<br>
     * The first argument should be the resource menu title and the second text the actions to include
     *
     * @param menuTitle Menu title
     * @param actions   List of actions to include
     * @return JMenu
     */
    public JMenu createMenu(String menuTitle, Action... actions) {
        JMenu menu = createNamedMenu(menuTitle);
        for (Action action : actions) {
            addMenuEntry(menu, action);
        }
        return menu;
    }

    /**
     * A null entry becomes a separator, a PropertyAction a checkbox or parameter item, and a
     * NodeAction a submenu.
     */
    private void addMenuEntry(JMenu menu, Action action) {
        if (action == null) {
            menu.addSeparator();
            return;
        }
        if (action instanceof PropertyAction) {
            menu.add(createMenuItem((PropertyAction) action));
            return;
        }
        if (action instanceof NodeAction) {
            menu.add(createMenu((NodeAction) action));
            return;
        }
        menu.add(action);
    }

    private JMenu createNamedMenu(String title) {
        String text = model.getRscString("Menu." + title + ".text");
        if (text.isEmpty()) {
            LogManager.logInfo("Missing menu text for " + title);
            text = title;
        }
        String mnemonicText = model.getRscString("Menu." + title + ".mnemonic");
        // The mnemonic defaults to the first letter of the displayed text when no mnemonic
        // resource exists.
        char mnemonic = mnemonicText.isEmpty() ? text.charAt(0) : mnemonicText.charAt(0);
        JMenu menu = new JMenu(text);
        menu.setMnemonic(mnemonic);
        return menu;
    }

    /**
     * Create File menu including given actions. Also add the settings and exit actions.<br>
     * The resource key is `Menu.File`
     *
     * @param extraActionNames actions to add to the file before the exit action
     * @return menu
     */
    public JMenu createFileMenu(String... extraActionNames) {
        Action[] actions = new Action[extraActionNames.length];
        for (int i = 0; i < extraActionNames.length; i++) {
            // Unknown names become null and therefore separators, without the logging
            // createMenu(String...) does.
            actions[i] = getAction(extraActionNames[i]);
        }
        return createFileMenu(actions);
    }

    public JMenu createFileMenu() {
        return createFileMenu(new Action[0]);
    }

    /**
     * Create File menu including given actions. Also add the settings and exit actions.<br>
     * The resource key is `Menu.File`
     *
     * @param extraActions actions to add to the file before the exit action
     * @return menu
     */
    public JMenu createFileMenu(Action... extraActions) {
        JMenu menu = createMenu("File", extraActions);
        Action settingsAction = getShowDialogAction("Settings", () -> new SettingsPanel(model), true);
        // When the platform preferences handler accepts the action, Settings is left out of the
        // menu.
        boolean macOS = DesktopUtils.setPreferencesHandler(model, settingsAction);
        if (!macOS) {
            // Adding the separator only when items exist keeps the menu from starting with a
            // separator.
            if (menu.getItemCount() > 0) {
                menu.addSeparator();
            }
            menu.add(settingsAction);
        }
        // Exit is skipped entirely for applets, and on platforms where the quit handler takes it.
        if (!model.getApp().isApplet()) { // Don't add exit for applet
            Action exitAction = getAction("Exit", model.getApp()::exit);
            boolean macOSQuit = DesktopUtils.setQuitHandler(exitAction);
            if (!macOSQuit) {
                if (menu.getItemCount() > 0) {
                    menu.addSeparator();
                }
                menu.add(exitAction);
            }
        }
        return menu;
    }

    /**
     * Load application preferences
     *
     * @return true in case a file was loaded (Ok button was clicked)
     * @throws java.io.IOException if unable to load settings
     */
    public boolean loadPreferences() throws IOException {
        JFileChooser chooser = JFileChooserUtils.showFileChooser(model, true, false, new String[]{"ini"}, "Preferences (*.ini)", new File(System.getProperty("user.dir")));
        // A null chooser means the dialog was cancelled, so nothing is loaded and false is
        // returned.
        if (chooser != null) {
            File file = chooser.getSelectedFile();
            model.loadSettings(file);
        }
        return chooser != null; // Return true in case something has been loaded
    }

    /**
     * Save application preferences
     *
     * @return true in case a file was saved (Ok button was clicked)
     * @throws java.io.IOException if unable to save settings
     */
    public boolean savePreferences() throws IOException {
        JFileChooser chooser = JFileChooserUtils.showFileChooser(model, false, false, new String[]{"ini"}, "Preferences (*.ini)", new File(System.getProperty("user.dir")));
        if (chooser != null) {
            File file = chooser.getSelectedFile();
            model.saveSettings(file);
        }
        return chooser != null; // Return true in case something has been saved
    }

    /**
     * Create help menu including given actions. Also add an about action and homepage link.<br>
     * The resource key is `Menu.Help`
     *
     * @param extraActionNames actions to add to the help menu before the about action
     * @return menu
     */
    public JMenu createHelpMenu(String... extraActionNames) {
        Action[] actions = new Action[extraActionNames.length];
        for (int i = 0; i < extraActionNames.length; i++) {
            actions[i] = getAction(extraActionNames[i]);
        }
        return createHelpMenu(actions);
    }

    public JMenu createHelpMenu() {
        return createHelpMenu(new Action[0]);
    }

    /**
     * Create Help menu including given actions. Also add an about action and application links.<br>
     * The resource key is `Menu.Help`
     *
     * @param extraActions actions to add to the Help menu before the about action
     * @return menu
     */
    public JMenu createHelpMenu(Action... extraActions) {
        // The entry order is Help, Homepage, then ProLink and the tip panel when available, then
        // the extras, and About last.
        JMenu menu = createMenu("Help", new String[0]);
        menu.add(getBrowseAction("Help"));
        menu.add(getBrowseAction("Homepage"));
        if (!model.getApp().isPro()) { // Use the Pro version link if free version
            String proUrl = model.getRscString("Action.ProLink.url");
            if (!proUrl.isEmpty()) {
                menu.add(getBrowseAction("ProLink"));
            }
        }
        if (TipOfTheDayPanel.hasTipOfTheDay(model)) {
            menu.add(getShowDialogAction("ShowTipOfTheDay", () -> new TipOfTheDayPanel(model), false));
        }
        for (Action action : extraActions) {
            // Extras are added as plain actions; a PropertyAction or a NodeAction gets no special
            // item here.
            if (action == null) {
                menu.addSeparator();
            } else {
                menu.add(action);
            }
        }
        Action aboutAction = getShowDialogAction("About", () -> new AboutPanel(model), false);
        boolean macOS = DesktopUtils.setAboutHandler(model, aboutAction);
        if (!macOS) {
            menu.add(aboutAction);
        }
        return menu;
    }

    /**
     * Get the action for a property
     *
     * @param key property key
     * @return property action
     */
    public Action getPropertyAction(String key) {
        Action action = actionMap.get(key);
        if (action == null) {
            action = new PropertyAction(model, key);
            actionMap.put(key, action);
        }
        return action;
    }


    /**
     * Get the menu item for a property action
     *
     * @param action property action
     * @return property menu item
     */
    public JMenuItem createMenuItem(PropertyAction action) {
        if (action.isYesNo()) {
            return new JCheckBoxMenuItem(action);
        } else {
            return ParamComponentFactory.createMenu(model, action);
        }
    }

    /**
     * Create the menu bar with a menu for each child node of the root node.<br>
     * Elements that are not nodes are logged and skipped.
     *
     * @param menuBarActions root node containing the menus
     * @return menu bar
     */
    public JMenuBar createMenuBar(Node<Action> menuBarActions) {
        JMenuBar menuBar = new JMenuBar();
        for (Object obj : menuBarActions.getElements()) {
            // The raw cast accepts any Node. Non-Node elements are logged and skipped.
            if (obj instanceof Node) {
                Node<Action> menuNode = (Node) obj;
                menuBar.add(createMenu(menuNode));
            } else {
                LogManager.logInfo("Invalid menu bar menu: " + obj);
            }
        }
        return menuBar;
    }

    /**
     * Create a menu from a NodeAction. The node's name is used as the menu text and the action contained in the node are added.
     *
     * @param nodeAction node action containing menu
     * @return menu
     */
    public JMenu createMenu(NodeAction nodeAction) {
        JMenu menu = new JMenu((String) nodeAction.getValue(Action.NAME));
        Icon icon = (Icon) nodeAction.getValue(Action.SMALL_ICON);
        if (icon != null) {
            menu.setIcon(icon);
        }
        // Elements that are neither null, a Node nor an Action are skipped without logging.
        for (Object obj : nodeAction.getActions().getElements()) {
            if (obj == null) {
                menu.addSeparator();
            } else if (obj instanceof Node) {
                Node<Action> menuNode = (Node) obj;
                menu.add(createMenu(menuNode));
            } else if (obj instanceof Action) {
                Action action = (Action) obj;
                // Added as a plain action even when it is a PropertyAction or a NodeAction; only
                // addMenuEntry converts those.
                menu.add(action);
            }
        }
        return menu;
    }

    /**
     * Create a menu from a node. The node's name is used as the menu text and the action contained in the node are added
     *
     * @param menuActions node containing the menu actions
     * @return menu
     */
    public JMenu createMenu(Node<Action> menuActions) {
        // The name is resolved through the Menu.<name>.text resource, unlike
        // createMenu(NodeAction), which uses the NAME value as it stands.
        JMenu menu = createNamedMenu(menuActions.getName());

        for (Object obj : menuActions.getElements()) {
            if (obj == null) {
                menu.addSeparator();
            } else if (obj instanceof Node) {
                Node<Action> menuNode = (Node) obj;
                menu.add(createMenu(menuNode));
            } else {
                // Elements must be null, a Node or an Action. Any other type fails this cast.
                Action action = (Action) obj;
                addMenuEntry(menu, action);
            }
        }
        return menu;
    }
    /**
     * Create a tool bar containing the given actions, without text besides the buttons
     *
     * @param actionNames the name of each action
     * @return tool bar
     */
    public JToolBar createToolBar(Object... actionNames) {
        return createToolBarWithText(false, actionNames);
    }

    /**
     * Create a tool bar containing all the actions specified
     *
     * @param showText  true for text besides button
     * @param actionIds the name of each action
     * @return tool bar
     */
    public JToolBar createToolBarWithText(boolean showText, Object... actionIds) {
        JToolBar bar = new JToolBar();
        bar.setOpaque(false);
        addToToolBar(bar, showText, actionIds);
        return bar;
    }

    /**
     * Add a section of action or components to use in a tool bar. Please initialize the tool bar before using this method.<br>
     * By default, tooltip text will be the action name. Setting `showText` displays the action text besides the icon and uses the short description as tooltip text.
     *
     * @param toolBar   tool bar to fill
     * @param showText  true to show action name besides icon
     * @param actionIds list of actions or name of the action retrieved in the action map (or components)
     */
    public void addToToolBar(JToolBar toolBar, boolean showText, Object... actionIds) {
        for (Object o : actionIds) {
            // A JPanel is checked first and is never added itself. Only its direct JButton
            // children are moved into the tool bar; Swing removes each one from the panel when it
            // is re-parented.
            if (o instanceof JPanel) { // Check if we have a JPanel that has buttons as first level components
                Component[] components = ((JPanel) o).getComponents();
                for (Component component : components) {
                    if (component instanceof JButton) { // Add tool bar buttons only
                        toolBar.add((JButton) component);
                    }
                }
            } else if (o == null || "".equals(o)) {
                toolBar.addSeparator();
            } else if ("<->".equals(o)) {
                // Glue takes the spare width, pushing every later item to the far end of the bar.
                toolBar.add(Box.createHorizontalGlue());
            } else if (o instanceof String || o instanceof Action) {
                Action action;
                if (o instanceof Action) {
                    action = (Action) o;
                } else {
                    // A String is resolved through the map, so parent actions are found too. Any
                    // other object type falls through all branches and is ignored.
                    action = actionMap.get(o);
                }
                if (action == null) {
                    LogManager.logInfo("Tool bar action not found: " + o);
                } else {
                    JButton button;
                    if (action instanceof NodeAction) { // Make a drop down button if it's a node action
                        button = createButtonWithDropdown((NodeAction) action);
                        toolBar.add(button);
                    } else {
                        // JToolBar.add(Action) creates a button that hides the action text, which
                        // is why showText has to switch it back on.
                        button = toolBar.add(action);
                    }
                    if (showText) {
                        button.setHideActionText(false); // Show the action text besides the icon
                        button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
                    } else {
                        button.setToolTipText((String) action.getValue(Action.NAME));
                    }
                    // Each button or component is followed by a 2-pixel gap.
                    toolBar.addSeparator(new Dimension(2, 0));
                }
            } else if (o instanceof JComponent) { // Add other components
                JComponent comp = (JComponent) o;
                comp.setAlignmentY(JComponent.CENTER_ALIGNMENT); // Center the component vertically
                toolBar.add(comp);
                toolBar.addSeparator(new Dimension(2, 0));
            }
        }
    }

    /**
     * Create a status bar containing all the actions specified
     *
     * @param actionNames list of actions to use on action name
     * @return tool bar
     */
    public JToolBar createStatusBar(String... actionNames) {
        JToolBar bar = new JToolBar();
        bar.setOpaque(false);
        // With the row count fixed at 1, GridLayout places all buttons in one row of equal-width
        // cells.
        bar.setLayout(new GridLayout(1, actionNames.length, 0, 0));
        for (String name : actionNames) {
            Action action = actionMap.get(name);
            if (action == null) {
                LogManager.logInfo("Status bar action not found: " + name);
            } else {
                JButton button = new JButton(action);
                button.setIcon(null); // Instead of icon, use tooltip
                KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                if (keyStroke != null) {
                    // KeyStroke.toString yields text like "ctrl pressed S", which this trims to
                    // "ctrl S".
                    button.setToolTipText(keyStroke.toString().replace("pressed ", ""));
                }
                bar.add(button);
            }
        }
        return bar;
    }

    /**
     * Create button with a drop down list of actions
     *
     * @param nodeAction node action containing the menu items
     * @return JButton created
     */
    public JButton createButtonWithDropdown(NodeAction nodeAction) {
        JButton button = new JButton(nodeAction);
        JPopupMenu popupMenu = new JPopupMenu();
        // Null elements are skipped here, so a dropdown shows no separators.
        for (Object obj : nodeAction.getActions().getElements()) {
            if (obj instanceof Node) {
                Node<Action> menuNode = (Node) obj;
                popupMenu.add(createMenu(menuNode));
            } else if (obj instanceof Action) {
                Action action = (Action) obj;
                popupMenu.add(action);
            }
        }

        // The popup opens directly under the button, at a y offset equal to the button's height.
        // The button also fires nodeAction itself, because it was built from that action.
        button.addActionListener(e -> popupMenu.show(button, 0, button.getHeight()));
        return button;
    }

    /**
     * Enable the actions only when something is selected in the tree
     *
     * @param tree    tree used for selection
     * @param actions actions to enable/disable
     */
    public void enableWhenTreeSelected(JTree tree, Action... actions) {
        // Enablement changes only on selection events, so the actions keep their current state
        // until the first change.
        Consumer<Action> consumer = a -> a.setEnabled(!tree.isSelectionEmpty());
        tree.addTreeSelectionListener(event -> Arrays.asList(actions).forEach(consumer));
    }

    /**
     * Enable the actions only when something is selected in the list
     *
     * @param list    list used for selection
     * @param actions actions to enable/disable
     */
    public void enableWhenListSelected(JList list, Action... actions) {
        Consumer<Action> consumer = a -> a.setEnabled(!list.isSelectionEmpty());
        list.addListSelectionListener(event -> Arrays.asList(actions).forEach(consumer));
    }

    /**
     * Enable the actions only when a row is selected in the table
     *
     * @param table   table used for selection
     * @param actions actions to enable/disable
     */
    public void enableWhenTableSelected(JTable table, Action... actions) {
        // A table counts as selected when at least one row is selected.
        Consumer<Action> consumer = a -> a.setEnabled(table.getSelectedRowCount() > 0);
        ListSelectionListener listener = event -> Arrays.asList(actions).forEach(consumer);
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * @return the action performed last, or null
     */
    public Action getLastAction() {
        return lastAction;
    }

    public void setLastAction(Action action) {
        lastAction = action;
    }

    /**
     * Builds again the icons of the popup's action items, for example after a look and feel
     * change.
     */
    public void repaintIcons(JPopupMenu popup) {
        for (Component item : popup.getComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getAction() != null) {
                Action action = ((JMenuItem) item).getAction();
                ImageIcon icon = model.getRscIcon("Action." + action.getValue(Action.DEFAULT) + ".icon", 16);
                if (icon != null) {
                    action.putValue(Action.SMALL_ICON, icon);
                }
            }
        }
    }
}
