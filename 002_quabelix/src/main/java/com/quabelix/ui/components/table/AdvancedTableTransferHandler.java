/*
 * Connects Swing drag, drop, copy and paste on an AdvancedTable to two hooks: the table's onDrag
 * supplier builds the outgoing Transferable, and its onDrop function receives incoming data with a
 * copy flag and returns whether it was accepted. createTransferable records the source table and
 * exportDone clears it, so during a drag the handler can refuse drops back onto the same table.
 */
package com.quabelix.ui.components.table;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Table transfer handler with drag and drop support
 */
public class AdvancedTableTransferHandler<T> extends TransferHandler {

	/**
	 * Source table of the drag in progress; it is null outside a drag.
	 */
	private AdvancedTable<T> table;

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		return true;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return true;
	}

	@Override
	public boolean importData(JComponent comp, Transferable transferable) {
		if (canImport(comp, transferable.getTransferDataFlavors())) {
			AdvancedTable<?> table = (AdvancedTable<?>) comp;
			// On the clipboard paste path the copy flag passed to onDrop is always TRUE.
			return (Boolean) table.getOnDrop().apply(transferable, Boolean.TRUE);
		}
		return false;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if(canImport(support)) {
			AdvancedTable<?> tableTarget;
			// Drops onto the table the drag started from are rejected.
			if ((tableTarget = (AdvancedTable<?>) support.getComponent()) != table) {
				// The onDrop flag is true for a COPY drop action, and for a paste as in importData above.
				boolean isDrop = !support.isDrop() || support.getDropAction() == COPY;
				return (Boolean) tableTarget.getOnDrop().apply(support.getTransferable(), isDrop);
			}
		}
		return false;
	}

	@Override
	public int getSourceActions(JComponent component) {
		return COPY_OR_MOVE;
	}

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		AdvancedTable<?> table = (AdvancedTable<?>) comp;
		clip.setContents(table.getOnDrag().get(), null);
	}

	@Override
	protected Transferable createTransferable(JComponent component) {
		table = (AdvancedTable<T>) component;
		return table.getOnDrag().get();
	}

	@Override
	protected void exportDone(JComponent component, Transferable data, int action) {
		table = null;
	}
}
