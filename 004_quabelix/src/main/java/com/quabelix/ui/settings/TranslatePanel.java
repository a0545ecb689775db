/*
 * Shows a table of the model's resource keys and texts in which only the text can be edited. After
 * each change it writes the whole table to a per-language properties file in the data directory.
 * The language field starts with the default locale's language. Pressing Enter in it makes that
 * language the default locale and the Locale parameter, rebuilds the table from the resources and
 * attaches a save listener bound to the new language. createTranslationModel decides which keys
 * appear, and saveTranslation turns the current model into the file.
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

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class TranslatePanel extends SettingPanel {

    private JTextField languageField;

    public TranslatePanel(Model model) {
        super(model, "UITranslate");
    }

    @Override
    protected void initUI() {
        setLayout(new MigLayout("fill"));

        // Three columns fit a two- or three-letter language code.
        languageField = new JTextField(3);
        languageField.setText(Locale.getDefault().getLanguage());

        add(new JLabel("Language (ISO): "), "growx 0, split 2");
        add(languageField, "growx 0, wrap");

        JTable translationTable = new JTable();
        // Commits a pending edit when focus leaves the table, so the change reaches the model and
        // is saved.
        translationTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        translationTable.setDefaultRenderer(String.class, RendererFactory.createBiColorTableCellRenderer());
        translationTable.setModel(createTranslationModel());
        languageField.addActionListener(ev -> {
            String lang = languageField.getText();
            // Only the language changes; the country and variant of the current default locale are
            // kept.
            Locale newLocale = new Locale(lang, Locale.getDefault().getCountry(), Locale.getDefault().getVariant());
            Locale.setDefault(newLocale);
            model.setParam("Locale", lang);
            // The new model replaces the old one, so the old model's listener no longer sees
            // edits. Each rebuilt model gets its own listener fixed to lang.
            translationTable.setModel(createTranslationModel());
            translationTable.getModel().addTableModelListener(ev1 -> {
                // Save translation file for lang each cell change
                saveTranslation(translationTable, lang);
            });
        });
        // Saves under the language whose texts the first model holds, whatever the field holds then.
        String firstLang = languageField.getText();
        translationTable.getModel().addTableModelListener(ev -> {
            // Save translation file for lang each cell change
            saveTranslation(translationTable, firstLang);
        });
        // The sorter only reorders the view, while saveTranslation reads rows in model order.
        translationTable.setAutoCreateRowSorter(true);
        add(new JScrollPane(translationTable), "push, growy, wrap, top");
        JComponent infoLabel = ComponentFactory.createMultilineLabel("You can send your translation file located in "
                + IOUtils.getDataDirectory(model) + " to info@vendor.example.", true);
        add(infoLabel, "wrap");
    }

    /**
     * Every call rewrites the full file from all rows, not just the edited cell, so a model named
     * App with lang fr writes App_fr.properties. String.valueOf turns a null cell into the text
     * "null". Failures are logged and not rethrown, so editing can go on.
     */
    private void saveTranslation(JTable translationTable, String lang) {
        VectorProperties props = new VectorProperties();
        DefaultTableModel tableModel = (DefaultTableModel) translationTable.getModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            props.setProperty(String.valueOf(tableModel.getValueAt(i, 0)),
                    String.valueOf(tableModel.getValueAt(i, 1)));
        }
        File propFile = new File(IOUtils.getDataDirectory(model), model.getName() + "_" + lang + ".properties");
        LogManager.logInfo("# Saving text for lang " + lang + " to " + propFile.getAbsolutePath());
        try {
            props.save(propFile);
        } catch (Exception ex) {
            LogManager.logError(ex);
        }
    }

    /**
     * Keys are sorted first, so rows come out in key order. Keys for icons, accelerators, URLs,
     * flags and application entries are skipped, as are values that are true, false or digits
     * only: "42" is hidden while "4.2" stays.
     */
    private DefaultTableModel createTranslationModel() {
        DefaultTableModel tableModel = new TranslationTableModel();
        List<String> keys = new ArrayList(model.getRsc().keySet());
        Collections.sort(keys); // Sort here instead of using sorter as I remove some lines
        for (String key : keys) {
            String value = model.getRscString(key);
            // Do not display some keys
            if (key.endsWith(".icon") || key.endsWith(".accelerator") || key.endsWith(".url")
                    || key.startsWith("Application.") || key.endsWith(".IsParam") || key.endsWith(".Enabled")
                    || key.endsWith(".Icon") || value.equals("true") || value.equals("false") || value.matches("\\d+")) {
                continue;
            }
            tableModel.addRow(new String[]{key, model.getRscString(key)});
        }
        return tableModel;
    }

    private final class TranslationTableModel extends DefaultTableModel {

        TranslationTableModel() {
            // Starts empty with two columns: key and text.
            super(0, 2);
        }

        @Override
        public final String getColumnName(int column) {
            if (column == 0) {
                return "Key";
            } else if (column == 1) {
                return "Text";
            } else {
                return "";
            }
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            // Only the text column is editable, so keys stay fixed and saved files keep the
            // original keys.
            if (column == 1) {
                return true;
            }
            return false;
        }

        @Override
        public final Class<?> getColumnClass(int columnIndex) {
            // Every column reports String, so the bicolor renderer registered for String draws all
            // cells.
            return String.class;
        }
    }

}
