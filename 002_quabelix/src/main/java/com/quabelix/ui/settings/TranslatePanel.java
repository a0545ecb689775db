/*
 * Lets a translator edit every user-facing resource text in a two-column key and text table. Edits
 * are saved as a properties file in the data directory, named after the model and the language.
 * The language field starts at the default locale's language. Pressing Enter switches the default
 * locale and the Locale parameter, rebuilds the table from the resources and attaches a saver for
 * the new language.
 */
package com.quabelix.ui.settings;

import com.quabelix.io.IOUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.model.VectorProperties;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.table.RendererFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Translation panel to make it easier for translators
 */
public class TranslatePanel extends SettingPanel {

    private JTextField languageField;

    public TranslatePanel(Model model) {
        super(model, "UITranslate");
    }

    @Override
    protected void initUI() {
        setLayout(new MigLayout("fill"));
        JLabel languageLabel = new JLabel("Language (ISO): ");
        languageField = new JTextField(3);
        languageField.setText(Locale.getDefault().getLanguage());
        add(languageLabel, "growx 0, split 2");
        add(languageField, "growx 0, wrap");

        JTable table = new JTable();
        // Ends cell editing when focus leaves the table, so the edit is stored and saved without
        // pressing Enter.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setDefaultRenderer(String.class, RendererFactory.createBiColorTableCellRenderer());
        table.setModel(createTableModel());
        languageField.addActionListener(e -> {
            String lang = languageField.getText();
            // Only the language changes: with a default of en_US, entering fr gives fr_US.
            Locale.setDefault(new Locale(lang, Locale.getDefault().getCountry(), Locale.getDefault().getVariant()));
            model.setParam("Locale", lang);
            // The new model replaces the old one, so the old model's saver no longer receives
            // edits.
            table.setModel(createTableModel());
            table.getModel().addTableModelListener((t) -> saveTranslation(table, lang));
        });
        // This saver covers only the first model, under its language. Every cell change rewrites the
        // whole file.
        String firstLang = languageField.getText();
        table.getModel().addTableModelListener((e) -> saveTranslation(table, firstLang));
        JScrollPane scroll = new JScrollPane(table);
        add(scroll, "push, wrap, top");

        String message = "If you want to add or edit a language, you can send the file created in ";
        message += IOUtils.getDataDirectory(model) + " to info@vendor.example.";
        JLabel label = ComponentFactory.createMultilineLabel(message, true);
        add(label, "w 100%,h pref:pref:pref");
    }

    /**
     * The local model shadows the field, so this.model is used for the data directory and the file
     * name.
     */
    private void saveTranslation(JTable table, String lang) {
        VectorProperties props = new VectorProperties();
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            // String.valueOf turns a null cell into the text null.
            props.setProperty(String.valueOf(model.getValueAt(i, 0)), String.valueOf(model.getValueAt(i, 1)));
        }
        // For the language fr the file is the model's name followed by _fr.properties.
        File targetFile = new File(IOUtils.getDataDirectory(this.model), this.model.getName() + "_" + lang + ".properties");
        LogManager.logInfo("Saving text for lang " + lang + " to " + targetFile.getAbsolutePath());
        // A failed save is only logged, so an edit never fails in the table.
        try {
            props.save(targetFile);
        } catch (Exception e) {
            LogManager.logError(e);
        }
    }

    /**
     * Starts with zero rows and two columns. Only the Text column is editable, and every column is
     * typed as String so that the bi-colour renderer applies.
     */
    private final class TranslationTableModel extends DefaultTableModel {

        TranslationTableModel() {
            super(0, 2);
        }

        @Override
        public final String getColumnName(int c) {
            if (c == 0) {
                return "Key";
            } else if (c == 1) {
                return "Text";
            } else {
                return "";
            }
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            if (column == 1) {
                return true;
            }
            return false;
        }

        @Override
        public final Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }
    }

    private DefaultTableModel createTableModel() {
        TranslationTableModel model = new TranslationTableModel();
        // Sorted so rows appear alphabetically by key.
        List<String> props = new ArrayList(this.model.getRsc().keySet());
        Collections.sort(props);
        for (String prop : props) {
            // Leaves out keys for icons, accelerators, URLs, Application settings, parameter flags
            // and enabled flags, keeping only text for translation.
            if (!prop.endsWith(".icon") && !prop.endsWith(".accelerator")
                    && !prop.endsWith(".url") && !prop.startsWith("Application.")
                    && !prop.endsWith(".IsParam") && !prop.endsWith(".Enabled")) {
                model.addRow(new String[]{prop, this.model.getRscString(prop)});
            }
        }
        return model;
    }

}
