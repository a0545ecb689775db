/*
 * Swing file-chooser filter that accepts directories, so the user can still browse, plus files
 * whose lower-cased name ends with a dot and the stored extension.
 */
package com.quabelix.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter the file by their extension.
 */
final class ExtensionFileFilter extends FileFilter {

  private final String extension;
  private final String description;

  ExtensionFileFilter(MenuFactory actionManager, String extension, String description) {
    this.extension = extension;
    this.description = description;
  }

  // Javadoc inherited.
  public final boolean accept(File f) {
    // Only the file name is lower-cased, so an extension stored as "PNG" never matches.
    if (f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension)) {
        return true;
    }
    return false;
  }


  // Javadoc inherited.
  public final String getDescription() {
    return description;
  }

}
