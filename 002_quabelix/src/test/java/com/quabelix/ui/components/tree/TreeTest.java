/*
 * Tests NodeTree and its CTree. menu builds a root "menu" holding a file node with open and save,
 * followed by the value about. With the root shown, expanding row 1 gives the rows menu, file,
 * open, save, about, and the row numbers in both tests rely on that order. Values are read back
 * from the tree, rendered through a callback, and copied by a simulated drop built in drop.
 */
package com.quabelix.ui.components.tree;

import static com.quabelix.template.TemplateHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Node;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Trees of nodes: built from a Node and read back, selection, rendering, background, and a dropped
 * node copied to its target.
 */
class TreeTest {

    static Node<String> menu() {
        Node<String> root = new Node<>("menu");
        Node<String> file = new Node<>("file");
        file.addElement("open");
        file.addElement("save");
        root.addNode(file);
        root.addElement("about");
        return root;
    }

    @Test
    void nodeTreeShowsTheNodeAndReadsItBack() throws Exception {
        Node<String> root = menu();
        root.addNode(new Node<>("recent"));
        NodeTree<String> tree = onEdt(() -> new NodeTree<>(root, false));
        // Sub-elements are gathered depth first: open and save from file, then about.
        assertEquals(List.of("open", "save", "about"), tree.getNode().getSubElements());
        // Before file is expanded, rows 0 and 2 are menu and about. After expansion, rows 2 and 4
        // are open and about, and only values come back from getSelectedValues.
        edt(() -> tree.getJTree().setSelectionRows(new int[] { 0, 2 }));
        edt(() -> tree.getJTree().expandRow(1));
        edt(() -> tree.getJTree().setSelectionRows(new int[] { 2, 4 }));
        assertEquals(List.of("open", "about"), tree.getSelectedValues());
        tree.setCellRenderer((value, label) -> {
            label.setText(value.toUpperCase());
            return label;
        });
        DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) tree.getJTree().getPathForRow(2).getLastPathComponent();
        assertEquals("OPEN", ((JLabel) tree.getJTree().getCellRenderer().getTreeCellRendererComponent(tree.getJTree(), leaf, false, false, true, 2, false)).getText());
        // An empty sub-node is a leaf too, but no value.
        DefaultMutableTreeNode empty = (DefaultMutableTreeNode) tree.getJTree().getPathForRow(5).getLastPathComponent();
        assertEquals("recent", ((JLabel) tree.getJTree().getCellRenderer().getTreeCellRendererComponent(tree.getJTree(), empty, false, false, true, 5, false)).getText());
    }

    /**
     * Builds a drop event 2 pixels inside the target row and overrides the transferable, accept
     * and complete hooks, so no real drag session is needed. It returns the success flag passed to
     * dropComplete.
     */
    static boolean drop(CTree tree, Transferable transferable, int row, int action) {
        java.awt.Rectangle target = tree.getPathBounds(tree.getPathForRow(row));
        boolean[] complete = new boolean[1];
        DropTargetDropEvent drop = new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(), new Point(target.x + 2, target.y + 2),
                action, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return transferable.isDataFlavorSupported(flavor);
            }

            @Override
            public Transferable getTransferable() {
                return transferable;
            }

            @Override
            public void acceptDrop(int action) {
            }

            @Override
            public void dropComplete(boolean success) {
                complete[0] = success;
            }
        };
        tree.getDropTarget().drop(drop);
        return complete[0];
    }

    @Test
    void droppedNodeIsCopiedAfterItsTarget() throws Exception {
        NodeTree<String> nodeTree = onEdt(() -> new NodeTree<>(menu(), true));
        CTree tree = (CTree) nodeTree.getJTree();
        edt(() -> {
            tree.setSize(300, 300);
            tree.expandRow(1);
            // A background image must leave the tree non-opaque.
            tree.setBackground(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
            tree.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB).getGraphics());
        });
        assertFalse(tree.isOpaque());
        // Row 4 is about once file is expanded.
        TreePath about = tree.getPathForRow(4);
        TreePathTransferable transferable = new TreePathTransferable(about);
        assertTrue(transferable.isDataFlavorSupported(TreePathTransferable.treePathFlavor));
        assertEquals(about, transferable.getTransferData(TreePathTransferable.treePathFlavor));

        // Waits until the tree has a drop target before simulating drops.
        await(() -> tree.getDropTarget());
        // Moved into its own subtree, a node is refused.
        assertFalse(onEdt(() -> drop(tree, new TreePathTransferable(tree.getPathForRow(1)), 2, DnDConstants.ACTION_MOVE)));
        // Copying about onto open inserts it right after open and keeps the original, giving open,
        // about, save, about.
        assertTrue(onEdt(() -> drop(tree, transferable, 2, DnDConstants.ACTION_COPY)));
        assertEquals(List.of("open", "about", "save", "about"), nodeTree.getNode().getSubElements());
    }
}
