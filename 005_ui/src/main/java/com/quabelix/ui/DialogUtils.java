package com.quabelix.ui;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.components.TextComponentUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Utilities method to help creating dialogs with ease.
 *
 */
public final class DialogUtils {

    /** The dialog type (question, warning, etc.) suffix for properties (e.g. MyDialog.Window.Type) */
    public static final String TYPE = "Window.Type";
    /** The dialog message suffix for properties (e.g. MyDialog.Window.Message) */
    public static final String MESSAGE = "Window.Message";

    private DialogUtils() {
        // Only static methods
    }

    /**
     * Show a message dialog using the message type and message of the dialog named.
     *
     * @param model The model
     * @param name The resource name of the dialog
     * @param args The message arguments
     * @return The option pane to get access to the dialog if needed.
     */
    public static JOptionPane showMessage(Model model, String name, String... args) {
        Component parentComponent = defaultParent(model);
        return showMessage(model, parentComponent, name, args);
    }

    /**
     * Show a message dialog using the message type and message of the dialog named.
     *
     * @param model The model
     * @param parentComponent The parent component of the dialog
     * @param name The resource name of the dialog
     * @param args The message arguments
     * @return The option pane to get access to the dialog if needed.
     */
    public static JOptionPane showMessage(Model model, Component parentComponent, String name, String... args) {
        // The type key picks both the icon (through messageTypeOf) and the buttons:
        // "YesNoQuestion" and "YesNoAlwaysNeverQuestion" get their own buttons, and any other type
        // keeps the default OK button.
        String type = model.getRscString(name + "." + TYPE);
        String messageKey = name + "." + MESSAGE;
        // The cast to Object[] spreads args as separate format arguments rather than passing the
        // array as one argument. A message with more %s than args throws
        // MissingFormatArgumentException.
        String message = String.format(model.getRscString(messageKey), (Object[]) args);
        JOptionPane optionPane;
        // A plain string is shown on one line, so a message containing "\n" goes in a multiline
        // label instead.
        if (message.contains("\n")) { // Multiline
            JComponent label = ComponentFactory.createMultilineLabel(message);
            optionPane = new JOptionPane(label, messageTypeOf(type));
        } else {
            optionPane = new JOptionPane(message, messageTypeOf(type));
        }
        optionPane.setName(name);
        optionPane.putClientProperty("Window.RememberPopupsPositionAndSize", Boolean.FALSE); // Dialog position
        String title = model.getRscString(name + ".Window.Title");
        // With no ".Window.Title" resource, the message text doubles as the title.
        if (title.isEmpty()) {
            title = message;
        }
        if (type.equals("YesNoQuestion")) {
            optionPane.setOptionType(JOptionPane.YES_NO_OPTION);
        } else if (type.equals("YesNoAlwaysNeverQuestion")) {
            // Custom options replace the standard buttons, so getValue() on the returned pane
            // yields one of these translated strings, not a JOptionPane option constant.
            String[] options = { model.getRscString("Dialog.Yes.text"), model.getRscString("Dialog.No.text"),
                    model.getRscString("Dialog.Always.text"), model.getRscString("Dialog.Never.text") };
            optionPane.setOptions(options);
            optionPane.setValue(options [0]);
        }
        JDialog dialog = optionPane.createDialog(parentComponent, title);
        if (dialog == null) {
            LogManager.logInfo("Warning: Missing dialog type for " + name);
        } else {
            WindowUtils.applyWindowProperties(model, dialog, optionPane, parentComponent);
            dialog.setVisible(true);
        }
        return optionPane;
    }

    /**
     * Get a message type based on the text. If the text ends with "Question", the JOptionPane.QUESTION_MESSAGE will be used.
     * If the type ends with "Error", the JOptionPane.ERROR_MESSAGE will be used.
     *
     * @param type The type as a text string
     * @return The JOptionPane message type
     */
    private static int messageTypeOf(String type) {
        // "Message" is matched exactly, and the others by suffix in this order. For example,
        // "YesNoQuestion" gives QUESTION_MESSAGE. Any unmatched type falls back to
        // INFORMATION_MESSAGE.
        return type.equals("Message")
                ? JOptionPane.INFORMATION_MESSAGE
                : type.endsWith("Question")
                        ? JOptionPane.QUESTION_MESSAGE
                        : type.endsWith("Warning")
                                ? JOptionPane.WARNING_MESSAGE
                                : type.endsWith("Error")
                                        ? JOptionPane.ERROR_MESSAGE
                                        : JOptionPane.INFORMATION_MESSAGE;
    }

    /**
     * Show an OK/Cancel dialog to enter information
     *
     * @param parentComponent The parent component of the dialog
     * @param title The title of the dialog
     * @param components The list of components. String will be translated to labels, Action to buttons, etc.
     * @return True if the dialog was accepted
     */
    public static boolean showOkCancelDialog(Component parentComponent, String title, Object... components) {
        JPanel panel = new JPanel(new MigLayout());
        // Each item takes a row of its own. Objects that are not a JComponent, String or Action
        // are ignored without notice.
        for (Object component : components) {
            if (component instanceof JComponent) {
                panel.add((JComponent) component, "wrap");
            } else if (component instanceof String) {
                panel.add(new JLabel((String) component), "wrap");
            } else if (component instanceof Action) {
                panel.add(new JButton((Action) component), "wrap");
            }
        }
        int option = JOptionPane.showConfirmDialog(parentComponent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel, closing the window and any other result all give false.
        return (option == JOptionPane.OK_OPTION);
    }

    /**
     * Show an input dialog with a header label (name + Header.text = "Please enter your name.") and an entry box.
     *
     * @param model The model to interact with the application
     * @param name The name of the input dialog
     * @param validation A function to validate the entry
     * @param extraActions The extra actions
     * @return The entry typed by the user
     */
    public static String showInputDialog(Model model, String name, Function<String,String> validation, Action... extraActions) {
        Component parentComponent = defaultParent(model);
        return showInputDialog(model, parentComponent, name, validation, extraActions);
    }

    /**
     * Show an input dialog with a header label (name + Header.text = "Please enter your name.") and an entry box.
     *
     * @param model The model to interact with the application
     * @param parentComponent The parent component of the dialog
     * @param name The name of the input dialog
     * @param validation A function to validate the entry
     * @param extraActions The extra actions
     * @return The entry typed by the user
     */
    public static String showInputDialog(Model model, Component parentComponent, String name, Function<String,String> validation, Action... extraActions) {
        return showInputDialog(model, parentComponent, name, validation, extraActions, new String[0]);
    }

    /**
     * Show an input dialog with a header label (name + Header.text = "Please enter your name {0}.") and an entry box.
     *
     * @param model The model to interact with the application
     * @param parentComponent The parent component of the dialog
     * @param name The name of the input dialog
     * @param validation A function to validate the entry
     * @param extraActions The extra actions
     * @param headerArgs The optional header arguments. For example name + Header.text = "Please enter your name {0}{1}."
     * @return The entry typed by the user
     */
    public static String showInputDialog(Model model, Component parentComponent, String name, Function<String,String> validation,
            Action[] extraActions, String[] headerArgs) {
        // The header goes through String.format, so a header with more format specifiers than
        // headerArgs throws. The two shorter overloads pass no args at all.
        String header = String.format(model.getRscString(name + ".Header.text"), (Object[]) headerArgs);
        JLabel labelComponent = new JLabel(header);
        AdvancedTextField field = new AdvancedTextField(model, name);
        // The foreground and tooltip are kept so that the error styling can be undone once the
        // text becomes valid again.
        Color correctColor = field.getForeground();
        String correctTooltip = field.getToolTipText();
        JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
        panel.setName(name);
        panel.add(labelComponent, "wrap");
        panel.add(field, "gapbottom 0, pushx, growx, wrap");
        panel.putClientProperty("Window.DefaultFocus", field);
        TextComponentUtils.link(field, (text) -> {
            // The validation returns "" when the text is valid, or else a resource key for the
            // error text. It must not return null, because isEmpty() is called on the result.
            String validationErrorMessage = validation == null ? "" : validation.apply(text);
            if (validationErrorMessage.isEmpty()) {
                field.setForeground(correctColor);
                boolean hasContent = !text.isEmpty();
                // A valid but empty entry still records one blank error, while valid content
                // clears the errors with null.
                panel.putClientProperty("Window.FormErrors", hasContent ? null : List.of(""));
                // Kept current, for the OK button and Enter, and told to its listeners.
                panel.putClientProperty("Window.ValidForm", hasContent);
                field.setToolTipText(correctTooltip);
            } else {
                field.setForeground(Color.RED);
                String msg = model.getRscString(validationErrorMessage);
                field.setToolTipText(msg);
                // The error list holds the translated message, which is the same text the
                // tooltip shows.
                panel.putClientProperty("Window.FormErrors", List.of(msg));
                panel.putClientProperty("Window.ValidForm", false);
            }
        });
        TextComponentUtils.acceptOnEnter(field, panel);
        // Empty text counts as invalid even when there is no validation function. This initial
        // state covers the time before the first edit fires the link callback.
        panel.putClientProperty("Window.ValidForm", !field.getText().isEmpty() &&
                (validation == null || validation.apply(field.getText()).isEmpty()));
        // List.of rejects null elements, so extraActions must not contain null.
        panel.putClientProperty("Window.ExtraActions", List.of(extraActions));
        panel.putClientProperty("Window.RelativeComponent", parentComponent);
        WindowUtils.showDialog(model, WindowUtils.wrapOkCancel(panel, extraActions));
        // Gives null when the dialog is not approved, which is different from an approved empty
        // string.
        return WindowUtils.isApproved(panel) ? field.getText() : null;
    }

    /**
     * Show an input text area with a header label (name + Header.text = "Please enter your name.") and an entry box.
     *
     * @param model The model to interact with the application
     * @param name The name of the input dialog
     * @param validation A function to validate the entry
     * @param extraActions The extra actions
     * @return The entry typed by the user as a list of lines. An empty list is returned if the user cancelled the dialog.
     */
    public static List<String> showTextAreaDialog(Model model, String name, Function<String,String> validation, Action... extraActions) {
        Component parentComponent = defaultParent(model);
        return showTextAreaDialog(model, parentComponent, name, validation, extraActions);
    }

    /**
     * Show an input text area with a header label (name + Header.text = "Please enter your name.") and an entry box.
     *
     * @param model The model to interact with the application
     * @param parentComponent The parent component of the dialog
     * @param name The name of the input dialog
     * @param validation A function to validate the entry
     * @param extraActions The extra actions
     * @return The entry typed by the user as a list of lines. An empty list is returned if the user cancelled the dialog.
     */
    public static List<String> showTextAreaDialog(Model model, Component parentComponent, String name, Function<String,String> validation, Action... extraActions) {
        return showTextAreaDialog(model, parentComponent, name, validation, extraActions, new String[0]);
    }

    /**
     * Show an input text area with a header label (name + Header.text = "Please enter your name {0}.") and an entry box.
     *
     * @param model The model to interact with the application
     * @param parentComponent The parent component of the dialog
     * @param name The name of the input dialog
     * @param validation A function to validate the entry
     * @param extraActions The extra actions
     * @param headerArgs The optional header arguments. For example name + Header.text = "Please enter your name {0}{1}."
     * @return The entry typed by the user as a list of lines. An empty list is returned if the user cancelled the dialog.
     */
    public static List<String> showTextAreaDialog(Model model, Component parentComponent, String name, Function<String,String> validation,
            Action[] extraActions, String[] headerArgs) {
        String header = String.format(model.getRscString(name + ".Header.text"), (Object[]) headerArgs);
        JLabel labelComponent = new JLabel(header);
        JTextArea area = new JTextArea(5, 20);
        // The tooltip and the prefilled text come from parameters, not resources, and an empty
        // parameter leaves the defaults unchanged.
        if (!model.getParam("TextArea." + name + ".Tooltip").isEmpty()) {
            area.setToolTipText(model.getParam("TextArea." + name + ".Tooltip"));
        }
        if (!model.getParam("TextArea." + name + ".DefaultValue").isEmpty()) {
            area.setText(model.getParam("TextArea." + name + ".DefaultValue"));
        }
        Color correctColor = area.getForeground();
        String correctTooltip = area.getToolTipText();
        JPanel panel = new JPanel(new MigLayout());
        panel.setName(name);
        panel.add(labelComponent, "wrap");
        panel.add(new JScrollPane(area), "push, grow, wrap");
        panel.putClientProperty("Window.DefaultFocus", area);
        TextComponentUtils.link(area, (text) -> {
            // As in showInputDialog, this link is always installed, so an empty area is flagged
            // even without validation.
            String validationErrorMessage = validation == null ? "" : validation.apply(text);
            if (validationErrorMessage.isEmpty()) {
                area.setForeground(correctColor);
                boolean hasContent = !text.isEmpty();
                panel.putClientProperty("Window.FormErrors", hasContent ? null : List.of(""));
                panel.putClientProperty("Window.ValidForm", hasContent);
                area.setToolTipText(correctTooltip);
            } else {
                area.setForeground(Color.RED);
                String msg = model.getRscString(validationErrorMessage);
                area.setToolTipText(msg);
                panel.putClientProperty("Window.FormErrors", List.of(msg));
                panel.putClientProperty("Window.ValidForm", false);
            }
        });
        TextComponentUtils.acceptOnEnter(area, panel);
        // The text area can start prefilled, so its initial validity is worked out from the
        // default value.
        boolean initialState = !area.getText().isEmpty() && (validation == null || validation.apply(area.getText()).isEmpty());
        if (!initialState) {
            String errorMessage = validation == null ? "" : validation.apply(area.getText());
            // A blank entry stands for "empty but not wrong". Otherwise the error key is
            // translated just as in the live validation.
            panel.putClientProperty("Window.FormErrors", List.of(errorMessage.isEmpty() ? "" : model.getRscString(errorMessage)));
        }
        panel.putClientProperty("Window.ValidForm", initialState);
        panel.putClientProperty("Window.ExtraActions", List.of(extraActions));
        panel.putClientProperty("Window.RelativeComponent", parentComponent);
        WindowUtils.showDialog(model, WindowUtils.wrapOkCancel(panel, extraActions));
        // The lines are split on '\n' only. Cancelling gives an empty list, never null.
        return WindowUtils.isApproved(panel) ? StringUtils.split(area.getText(), '\n') : Collections.emptyList();
    }

    /**
     * Show a checkbox (Yes/No) dialog with a header label (name + Header.text = "Do you want to save?") and the checkbox area.
     *
     * @param model The model to interact with the application
     * @param name The name of the input dialog
     * @return true if checked, false if unchecked and null if cancelled.
     */
    public static Boolean showCheckboxDialog(Model model, String name) {
        return showCheckboxDialog(model, model.getApp().getMainFrame(), name);
    }

    /**
     * Show a checkbox (Yes/No) dialog with a header label (name + Header.text = "Do you want to save?") and the checkbox area.
     *
     * @param model The model to interact with the application
     * @param parentComponent The parent component of the dialog
     * @param name The name of the input dialog
     * @return true if checked, false if unchecked and null if cancelled.
     */
    public static Boolean showCheckboxDialog(Model model, Component parentComponent, String name) {
        JLabel labelComponent = new JLabel(model.getRscString(name + ".Header.text"));
        AbstractButton checkbox = ParamComponentFactory.getYesNoComponent(model, name);
        JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
        panel.setName(name);
        panel.add(labelComponent, "wrap");
        panel.add(checkbox, "gapbottom 0, pushx, growx, wrap");
        panel.putClientProperty("Window.DefaultFocus", checkbox);
        panel.putClientProperty("Window.RelativeComponent", parentComponent);
        WindowUtils.showDialog(model, WindowUtils.wrapOkCancel(panel));
        // Gives null on cancel, so callers must not unbox the result without checking.
        return WindowUtils.isApproved(panel) ? Boolean.valueOf(checkbox.isSelected()) : null;
    }

    /**
     * Show a combo box dialog with a header label (name + Header.text = "Choose an item") and the combo box area.
     *
     * @param model The model to interact with the application
     * @param name The name of the input dialog
     * @param values The values to select. The values can be translated using a ".text" key.
     * @return The selected item or null if nothing has been selected
     */
    public static String showComboBoxDialog(Model model, String name, List<String> values) {
        Component parentComponent = defaultParent(model);
        return showComboBoxDialog(model, parentComponent, name, values);
    }

    /**
     * Show a combo box dialog with a header label (name + Header.text = "Choose an item") and the combo box area.
     *
     * @param model The model to interact with the application
     * @param parentComponent The parent component of the dialog
     * @param name The name of the input dialog
     * @param values The values to select. The values can be translated using a ".text" key.
     * @return The selected item or null if nothing has been selected
     */
    public static String showComboBoxDialog(Model model, Component parentComponent, String name, List<String> values) {
        JLabel labelComponent = new JLabel(model.getRscString(name + ".Header.text"));
        List<String> translatedValues = CollectionUtils.convert(values, (value) -> {
            // Each value is shown through its "<value>.text" resource and falls back to the raw
            // value when that resource is blank.
            String valueName = model.getRscString(value + ".text");
            return StringUtils.isBlank(valueName) ? value : valueName;
        });
        JComboBox<String> combobox = new JComboBox<>(translatedValues.toArray(new String [0]));
        JPanel panel = new JPanel(new MigLayout("insets n n 0 n"));
        panel.setName(name);
        panel.add(labelComponent, "wrap");
        panel.add(combobox, "gapbottom 0, pushx, growx, wrap");
        panel.putClientProperty("Window.DefaultFocus", combobox);
        panel.putClientProperty("Window.RelativeComponent", parentComponent);
        WindowUtils.showDialog(model, WindowUtils.wrapOkCancel(panel));
        // The result is the untranslated value, so translatedValues must keep the order of values
        // for the selected index to map back to it.
        return WindowUtils.isApproved(panel) ? values.get(combobox.getSelectedIndex()) : null;
    }

    /**
     * Get the default parent component for the window.
     *
     * @param model The model
     * @return Get the root pane of the main frame. Null if MainFrame is not available
     */
    private static Component defaultParent(Model model) {
        JFrame mainFrame = model.getApp().getMainFrame();
        // A null parent makes JOptionPane fall back to its shared default frame.
        return mainFrame == null ? null : mainFrame.getRootPane();
    }

}
