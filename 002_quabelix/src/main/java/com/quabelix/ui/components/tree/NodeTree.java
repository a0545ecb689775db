/*
 * Shows a Node hierarchy as a scrollable Swing tree: the constructor turns Nodes into
 * DefaultMutableTreeNodes, and getNode turns the current tree back into Nodes. Each conversion,
 * along with selection reading and rendering, tells values from sub-nodes by a single rule, the
 * allowsChildren flag, true for sub-nodes and false for values. With drag and drop on, the tree is
 * an editable CTree, so users can rearrange and rename entries before getNode reads the result.
 */
package com.quabelix.ui.components.tree;

import com.quabelix.model.Node;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree component using the <code>Node</code> data structure.
 * @param <T> the type of the leaf values
 */
public class NodeTree<T> extends JPanel {
	/**
	 * A CTree when drag and drop is on, otherwise a plain JTree; both share one model built from
	 * the root.
	 */
	private final JTree tree;

	public NodeTree(Node<T> root, boolean dragAndDrop) {
		setLayout(new BorderLayout());
		DefaultMutableTreeNode mutableTreeNode = buildTreeNode(root);
		DefaultTreeModel treeModel = new DefaultTreeModel(mutableTreeNode);
		if (dragAndDrop) {
			tree = new CTree(treeModel);
			tree.setEditable(true);
			tree.setCellEditor(new DefaultCellEditor(new JTextField()));
		} else {
			tree = new JTree(treeModel);
		}
		// Starts with row 0, the root, selected; the mode allows several unrelated rows, which
		// getSelectedValues reads.
		tree.addSelectionRow(0);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(300, 370));
		add(scrollPane, BorderLayout.CENTER);
	}

	private DefaultMutableTreeNode buildTreeNode(Node<T> root) {
		// The name becomes the user object, which getNode casts back to String, so an edit must
		// leave a String there.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root.getName(), true /* sub nodes allow children */);
		for (Object value : root.getElements()) {
			// Elements may mix sub-Nodes and plain values; only Nodes are expanded recursively.
			if (value instanceof Node) {
				rootNode.add(buildTreeNode((Node<T>)value));
			} else {
				rootNode.add(new DefaultMutableTreeNode(value, false /* values are leaves */));
			}
		}
		return rootNode;
	}

	public Node<T> getNode() {
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tree.getModel().getRoot();
		return getNode(rootNode);
	}

	/**
	 * Works on any subtree, so the result reflects drags and edits; value user objects are cast to
	 * T unchecked, so a wrong type shows up only when the value is used.
	 */
	public Node<T> getNode(DefaultMutableTreeNode treeNode) {
		Node<T> node = new Node<>((String)treeNode.getUserObject());
		Enumeration children = treeNode.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
			if (child.getAllowsChildren()) {
				node.addNode(getNode(child));
			} else {
				node.addElement((T)child.getUserObject());
			}
		}
		return node;
	}

	/**
	 * Returns values only: selected sub-nodes map to null and are dropped, and with nothing
	 * selected the list is empty.
	 */
	public List<T> getSelectedValues() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) {
			return new ArrayList<>();
		}
		List<T> list = Stream.of(paths).map(this::valueOfPath).filter(Objects::nonNull).collect(Collectors.toList());
		return list;
	}

	public T getSelectedValue() {
		// Uses the first selected path; null when nothing or a sub-node is selected.
		return valueOfPath(tree.getSelectionPath());
	}

	private T valueOfPath(TreePath path) {
		if (path == null) {
			return null;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (!node.getAllowsChildren()) {
			return (T)node.getUserObject();
		}
		return null;
	}

	public JTree getJTree() {
		return tree;
	}

	public void reload(TreeNode node) {
		((DefaultTreeModel)tree.getModel()).reload(node);
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	public void setCellRenderer(BiFunction<T, JLabel, JLabel> renderer) {
		// Replaces the current renderer; CTree also builds its drag snapshot with it, so the
		// callback's styling shows in the snapshot.
		DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer() {
			@Override
			public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				// The callback runs only for values, after the default styling has been applied; an
				// empty sub-node is a leaf too, but it allows children.
				if (!node.getAllowsChildren() && component instanceof JLabel) {
					renderer.apply((T)node.getUserObject(), (JLabel)component);
				}
				return component;
			}
		};
		tree.setCellRenderer(cellRenderer);
	}
}
