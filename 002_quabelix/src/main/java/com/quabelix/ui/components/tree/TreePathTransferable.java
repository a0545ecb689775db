/*
 * Lets CTree's drag and drop hand over the dragged TreePath object itself, not a copy, under a
 * single flavor that CTree checks for by treePathFlavor.
 */
package com.quabelix.ui.components.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;

import javax.swing.tree.TreePath;

// Transferable carrying a tree path within the same JVM
final class TreePathTransferable implements Transferable {
	public static final DataFlavor treePathFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "TreePath");
	private TreePath path;
	private DataFlavor[] flavors = { treePathFlavor };
	
	public TreePathTransferable(TreePath path) {
		this.path = path;
	}
	
	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}
	
	@Override
	public final boolean isDataFlavorSupported(DataFlavor df) {
		// DataFlavor equality compares MIME type and representation class.
		return Arrays.asList(flavors).contains(df);
	}
	
	@Override
	public final synchronized Object getTransferData(DataFlavor df) throws UnsupportedFlavorException {
		// Matching by MIME type alone means drop's JVM-local flavor check reaches this branch and
		// gets the path.
		if (df.isMimeTypeEqual(treePathFlavor.getMimeType())) {
			return path;
		} else {
			throw new UnsupportedFlavorException(df);
		}
	}
	
}
