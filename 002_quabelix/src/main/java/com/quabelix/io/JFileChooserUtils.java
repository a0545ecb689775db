package com.quabelix.io;

import com.quabelix.model.Model;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class provides convenience dialogs for client applications
 */
public class JFileChooserUtils {

    private JFileChooserUtils() {
    }

    /**
     * Shows a dialog to save a file for a given extension
     * @param model The data model which contains other important global variables
     * @param extensions The extensions of the data, this also helps select the data type
     * @param dataTypeName The text description to identify the data type of the data to be saved
     * @param defaultLocation  The directory or file to use as default
     * @return The file where to be saved or null if no file was selected
     */
    public static File showSaveDialog(Model model, String[] extensions, String dataTypeName, File defaultLocation) {
        JFileChooser chooser = showFileChooser(model, false, false, extensions, dataTypeName, defaultLocation);
        if (chooser != null) {
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Method to show a dialog to open or save a file for a given extension
     * @param model The data model which contains other important global variables
     * @param open Whether the file or files will be opened (false to save)
     * @param multiple Whether multiple files must be selected or a single one
     * @param extensions The extensions of the data, this also helps select the data type
     * @param dataTypeName The text description to identify the data type of the data to be saved
     * @param defaultLocation The directory or file to use as default
     * @return The selected file chooser
     */
    public static JFileChooser showFileChooser(Model model, boolean open, boolean multiple, String[] extensions,
            String dataTypeName, File defaultLocation) {
        return showFileChooser(model, open, multiple, extensions, dataTypeName, defaultLocation, null);
    }
    
    /**
     * Shows a file chooser dialog to open or save a file for a given extension
     * @param model The data model which contains other important global variables
     * @param open Whether the file or files will be opened (false to save)
     * @param multiple Whether multiple files must be selected or a single one
     * @param extensions The extensions of the data, this also helps select the data type
     * @param dataTypeName The text description to identify the data type of the data to be saved
     * @param defaultLocation The directory or file to use as default
     * @param accessory A component on the side of the chooser to show data about the selected file
     * @return The selected file chooser
     */
    public static JFileChooser showFileChooser(Model model, boolean open, boolean multiple, String[] extensions,
            String dataTypeName, File defaultLocation, JComponent accessory) {
        JFileChooser chooser = createOverwriteChooser(model.getRscString("Save.Overwrite.Title"), model.getRscString("Save.Overwrite.Message"), extensions);
        // Get last used directory
        String dir;
        if (extensions == null || extensions.length == 0) {
            dir = model.getParam("LastDirectory");
        } else {
            dir = model.getParam("LastDirectory." + extensions[0]);
        }
        if (dir != null && new File(dir).exists()) {
            chooser.setCurrentDirectory(new File(dir));
        } else if (defaultLocation != null) {
            if (defaultLocation.isDirectory()) {
                chooser.setCurrentDirectory(defaultLocation);
            } else {
                chooser.setSelectedFile(defaultLocation);
            }
        } else if (model.getBoolParam("Portable")) {
            chooser.setCurrentDirectory(IOUtils.getAppDirectory());
        }
        chooser.setMultiSelectionEnabled(multiple);
        // Specifies if we want a file or a directory
        if (extensions == null || (extensions.length == 1 && extensions[0].equals("*"))) {
            chooser.setAcceptAllFileFilterUsed(true);
        } else if (extensions.length == 0) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        } else { // Means we wanna filter some files
            GenericFileFilter filter = new GenericFileFilter(dataTypeName, extensions);
            chooser.setFileFilter(filter);
        }
        // Add the accessory as a listerner if any
        if (accessory != null) {
            chooser.setAccessory(accessory);
            chooser.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                String prop = evt.getPropertyName();
                if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) || prop.equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
                    // Propagate event to accesory component
                    for (PropertyChangeListener listener : accessory.getPropertyChangeListeners()) {
                        listener.propertyChange(evt);
                    }
                }
            });
        }
        // Display the file or directory chooser
        int returnVal;
        if (open) {
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            returnVal = chooser.showOpenDialog(model.getApp().getMainFrame());
        } else {
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            returnVal = chooser.showSaveDialog(model.getApp().getMainFrame());
        }
        // Retrieve the file the user selected
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file == null && multiple) {
                file = chooser.getSelectedFiles()[0];
            }
            // Save the last used directory
            if (extensions == null || extensions.length == 0) {
                model.setParam("LastDirectory", file.getParent());
            } else {
                model.setParam("LastDirectory." + extensions[0], file.getParent());
                if (!open && !file.getName().toLowerCase().endsWith("." + extensions[0])) {
                    chooser.setSelectedFile(new File(file.getPath() + "." + extensions[0]));
                }
            }
            return chooser;
        } else {
            return null;
        }
    }

    /**
     * Creates a JFileChooser which will check the file name before accepting it.
     * Used to adjust the file name used if the user does not specifies the right extension
     * and to display a dialog if the file already exists.
     * @param title The title of the dialog
     * @param message The message to display in the dialog if the file exists
     * @param extensions The possible extensions for this file chooser
     * @return The new JFileChooser
     */
    private static JFileChooser createOverwriteChooser(String title, String message, String[] extensions) {
        return new JFileChooser() {
            @Override
            public final void approveSelection() {
                File selectedFile = getSelectedFile();
                if (extensions != null && extensions.length > 0 && selectedFile.getName().indexOf('.') == -1 && getDialogType() == JFileChooser.SAVE_DIALOG) {
                    // Add extension to the file
                    selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + '.' + extensions[0]);
                    setSelectedFile(selectedFile);
                }
                if (selectedFile.exists() && getDialogType() == JFileChooser.SAVE_DIALOG) {
                    int response = JOptionPane.showConfirmDialog(getTopLevelAncestor(), message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    switch (response) {
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            return;
                        default: // Closed without an answer: the file is not overwritten
                        case JOptionPane.NO_OPTION:
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                    }
                }
                super.approveSelection();
            }
        };
    }

    /**
     * Shows a dialog to save a file for a given extension
     * @param parent The component over which the dialog will show
     * @param extensions The extensions of the data, this also helps select the data type
     * @param contentType The text description to identify the data type of the data to be saved
     * @param defaultLocation  The directory or file to use as default
     * @return The file where to be saved or null if no file was selected
     * @deprecated Preferable to use version with Model
     */
    @Deprecated
    public static File showSaveDialog(Component parent, String[] extensions, String contentType, File defaultLocation) {
        String language = Locale.getDefault().getLanguage();
        // Default message in English if not in French
        String message = "The selected file already exists. Do you want to overwrite it?";
        String title = "The file already exists";
        if (language.equals("fr")) {
            message = "Le fichier existe déjà. Voulez-vous le remplacer?";
            title = "Fichier existant";
        }
        JFileChooser fc = createOverwriteChooser(title, message, extensions);
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        GenericFileFilter filter = new GenericFileFilter(contentType, extensions);
        fc.setFileFilter(filter);
        if (defaultLocation != null) {
            fc.setCurrentDirectory(defaultLocation);
        }
        int returnVal = fc.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            return file;
        } else {
            return null;
        }
    }
}
