/*
 * Matches lowercased file names against a wildcard pattern turned into a regular expression, and
 * also accepts every directory.
 */
package com.quabelix.io;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/** 
 * Simple generic implementation of FileFilter
 */
public class GlobFileFilter extends FileFilter implements java.io.FileFilter {

	private final String glob;
	private final Pattern pattern;
	private final String description;

	public GlobFileFilter(String description, String glob) {
		this.glob = glob;
		// '.' is escaped before '*' becomes ".*", so the dots added for wildcards are not escaped;
		// other regex characters pass through unchanged. Example: "*.txt" becomes ".*\.txt", which
		// matches "notes.txt".
		pattern = Pattern.compile(glob.replace(".", "\\.").replace("*", ".*").replace("?", "."));
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		String filename = f.getName().toLowerCase();
		// matches needs the whole lowercased name to fit the pattern, so uppercase letters in the
		// glob never match.
		if (pattern.matcher(filename).matches()) {
				return true;
		}
		// Return directory if this is a file selectionner
		return f.isDirectory();
	}

	@Override
	public String getDescription() {
		return description + " (" + glob + ")";
	}
}
