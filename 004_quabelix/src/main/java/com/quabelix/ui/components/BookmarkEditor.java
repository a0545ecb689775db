package com.quabelix.ui.components;

import com.quabelix.model.Bookmark;
import com.quabelix.model.Model;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Editor for bookmarks, can be used in a dialog.
 */
public class BookmarkEditor extends JPanel {

    private Model model;
    private Bookmark bookmark;
    private JTextField nameField;
    private JTextField valueField;

    public BookmarkEditor(Model model, Bookmark bookmark) {
        this.model = model;
        this.bookmark = bookmark;
        setName("BookmarkEditor");
        setLayout(new MigLayout());
        JPanel introPanel = ComponentFactory.createHeader(this.model.getRscString(this, "HeaderTitle"), this.model.getRscString(this, "HeaderDescription"));
        JLabel nameLabel = new JLabel(this.model.getRscString(this, "Name"));
        nameField = new JTextField(10);
        JLabel valueLabel = new JLabel(this.model.getRscString(this, "Value"));
        valueField = new JTextField(10);
        add(introPanel, "span 2, growx, pushx, wrap");
        add(nameLabel);
        add(nameField, "growx, pushx, wrap");
        add(valueLabel);
        add(valueField, "growx, pushx, wrap");

        // A blank name falls back to the raw value, so a named-by-value bookmark starts with a
        // filled name field.
        if (StringUtils.isBlank(bookmark.getName())) {
            nameField.setText(this.bookmark.getRawValue());
        }
        else {
            nameField.setText(this.bookmark.getName());
        }
        valueField.setText(this.bookmark.getRawValue());

        // Validate now and again whenever a field changes
        refreshValidity();
        TextComponentUtils.link(
                nameField,
                text -> refreshValidity());
        TextComponentUtils.link(
                valueField,
                text -> refreshValidity());
    }

    /**
     * Runs at construction and on every edit. The validity is kept as a client property, which
     * tells its listeners when it changes.
     */
    private void refreshValidity() {
        List<String> formErrors = findFormErrors();
        boolean valid = formErrors.isEmpty();

        // Null when valid, which removes the error list.
        putClientProperty(
                "Window.FormErrors",
                valid ? null : formErrors);

        // Notifies listeners, such as the dialog, of the form validity
        putClientProperty("Window.ValidForm", valid);
    }

    /**
     * Empty list means valid. Errors are listed name first, then value.
     */
    private List<String> findFormErrors() {
        List<String> formErrors = new ArrayList<>();
        if (StringUtils.isBlank(nameField.getText())) {
            formErrors.add(model.getRscString(this, "NoName"));
        }
        if (StringUtils.isBlank(valueField.getText())) {
            formErrors.add(model.getRscString(this, "NoValue"));
        }
        return formErrors;
    }

    public String getBookmarkName() {
        return nameField.getText();
    }

    public String getBookmarkValue() {
        return valueField.getText();
    }

    /**
     * Shows an editor in a dialog to edit a bookmark.
     * @param model the core model class of the application
     * @param owner a parent component or null
     * @param bookmark the bookmark to edit
     * @return true if the dialog was confirmed and the bookmark updated
     */
    public static boolean editBookmark(Model model, JComponent owner, Bookmark bookmark) {
        // The bookmark is changed only when the dialog is confirmed. Otherwise it is left as
        // passed in.
        BookmarkEditor editor = new BookmarkEditor(model, bookmark);
        editor.putClientProperty("Window.RelativeComponent", owner);
        WindowUtils.showDialog(model, WindowUtils.wrapOkCancel(editor));
        boolean updated = WindowUtils.isApproved(editor);
        if (updated) {
            // Stores the field text as typed, including a name that was filled in from the raw
            // value.
            bookmark.setName(editor.getBookmarkName());
            bookmark.setValue(editor.getBookmarkValue());
        }
        return updated;
    }

}
