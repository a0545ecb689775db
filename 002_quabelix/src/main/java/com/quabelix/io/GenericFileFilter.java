/*
 * Accepts files whose lowercased name ends in "." plus one of the given extensions, and every
 * directory. It serves both Swing file choosers and java.io listings.
 */
package com.quabelix.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** 
 * Simple generic implementation of FileFilter
 */
public class GenericFileFilter extends FileFilter implements java.io.FileFilter {

	private final String[] extensions;
	private final String description;

	public GenericFileFilter(String description, String... extensions) {
		this.extensions = extensions;
		// Example: ("Images", "png", "jpg") gives "Images (*.png,*.jpg)"; with no extensions it
		// gives "Images ()" and only directories pass.
		String newDescription = description + " (";
		for (int i = 0; i < extensions.length; i++) {
			if (i > 0) {
				newDescription += ",";
			}
			newDescription += "*." + extensions[i];
		}
		newDescription += ")";
		this.description = newDescription;
	}

	@Override
	public boolean accept(File f) {
		String filename = f.getName().toLowerCase();
		for (String ext : extensions) {
			// Only the file name is lowercased, so extensions must be given in lowercase to match.
			if (filename.toLowerCase().endsWith("." + ext)) {
				return true;
			}
		}
		// Return directory if this is a file selectionner
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		return description;
	}
}
