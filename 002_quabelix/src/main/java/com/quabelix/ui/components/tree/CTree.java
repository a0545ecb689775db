/*
 * A JTree subclass that lets users rearrange nodes by dragging them inside the same tree, and can
 * tile an image behind its rows. Once the constructor has run, the tree is a drag source:
 * dragGestureRecognized starts a drag with a translucent snapshot of the pressed row. It is also a
 * drop target: the inner TreeDropTarget draws a drop line and arrows, toggles a row's expansion
 * after a steady hover, and inserts a deep copy of the dragged subtree on drop. For a move,
 * dragDropEnd then detaches the original, so a move is a copy followed by a delete, with
 * draggedPath linking the two.
 */
package com.quabelix.ui.components.tree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The TreeModelListener methods only run if the tree is added to a model as a listener, and the
 * constructor does not add it.
 */
public class CTree extends JTree implements Autoscroll, DragGestureListener, DragSourceListener, TreeModelListener {
	/**
	 * Path of the node being dragged; set when a drag starts and read, then cleared, by
	 * dragDropEnd after a successful move.
	 */
	private TreePath draggedPath;
	/**
	 * Snapshot of the dragged row; the drop target also paints it by hand when the platform cannot
	 * show drag images.
	 */
	private BufferedImage dragImage;
	/**
	 * Offset of the press point from the dragged row's top-left corner, so a hand-drawn snapshot
	 * keeps the same spot under the pointer.
	 */
	private Point dragOffset = new Point();
	/**
	 * Null means paint draws no tiles.
	 */
	private Image background;

	public CTree(DefaultTreeModel defaultTreeModel) {
		super(defaultTreeModel);
		// Deferred to the event dispatch thread, so the drag and drop setup runs after the
		// constructor returns; inside the lambda, this is the CTree, which becomes the gesture
		// listener for copy or move drags.
		SwingUtilities.invokeLater(() -> {
			DragSource dragSource = DragSource.getDefaultDragSource();
			dragSource.createDefaultDragGestureRecognizer(CTree.this,
			  DnDConstants.ACTION_COPY_OR_MOVE, this);
			DropTarget dropTarget = new DropTarget(CTree.this, new CTree.TreeDropTarget());
			dropTarget.setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);
		});
	}

	/**
	 * An overload taking an Image next to Component's Color version; turning off opacity stops
	 * Swing filling the background over the tiles drawn in paint.
	 */
	public void setBackground(Image background) {
		this.background = background;
		setOpaque(false);
		// This replaces any renderer set earlier, and any renderer set later replaces it.
		setCellRenderer(new NotOpaqueCellRenderer());
	}
	
	@Override
	public void paint(Graphics g) {
		// Tiles from the top-left corner before the tree paints over them; a 40x30 image on a
		// 100x50 tree lands at x 0, 40, 80 and y 0, 30.
		if (background != null) {
			Dimension s = getSize();
			for (int x=0; x < s.width; x+=background.getWidth(null)) {
				for (int y=0; y < s.height; y+=background.getHeight(null)) {
					g.drawImage(background,x,y,null,null);
				}
			}
		}
		super.paint(g);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		Point ptDragOrigin = dge.getDragOrigin();

		TreePath path = getPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
		// A press on empty space below or beside the rows starts no drag.
		if (path == null) {
			return;
		}

		// The root row, when shown, cannot be dragged.
		if (isTopRow(path)) {
			return;
		}

		// Work out the offset of the drag point from the TreePath bounds
		Rectangle raPath = getPathBounds(path);
		dragOffset.setLocation(ptDragOrigin.x - raPath.x, ptDragOrigin.y - raPath.y);

		// Uses the tree's own renderer with the row drawn as unselected, so the snapshot matches
		// its normal look; the cast needs a renderer that returns a JLabel.
		JLabel lbl = (JLabel) getCellRenderer().getTreeCellRendererComponent(this, path.getLastPathComponent(), false, isExpanded(path), getModel().isLeaf(path.getLastPathComponent()), 0, false);

		lbl.setSize((int) raPath.getWidth(), (int) raPath.getHeight());
		dragImage = new BufferedImage((int) raPath.getWidth(), (int) raPath.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D dg2 = dragImage.createGraphics();
		// SRC at half alpha writes the label at 50% opacity, replacing the transparent pixels
		// instead of blending with them.
		dg2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
		
		lbl.paint(dg2);
		int nIconWidth = 0;
		Icon icon = lbl.getIcon();
		if (icon != null) {
			nIconWidth = icon.getIconWidth() + lbl.getIconTextGap();
		}
		// DST_OVER puts the gradient behind the label's pixels, starting after the icon and its
		// gap, and fading from shadow colour to fully transparent across the tree's width.
		dg2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
		dg2.setPaint(new GradientPaint(nIconWidth, 0, SystemColor.controlShadow, getWidth(), 0, new Color(255, 255, 255, 0)));
		dg2.fillRect(nIconWidth, 0, getWidth(), dragImage.getHeight());
		dg2.dispose();

		// Selecting the dragged row keeps it highlighted while the drag runs.
		setSelectionPath(path);

		// Wrap the TreePath in a TreePathTransferable
		Transferable transferable = new TreePathTransferable(path);
		draggedPath = path;
		// A null cursor uses the default drag cursor; where drag images are supported, the
		// snapshot's corner sits 5 pixels right of and below the pointer.
		dge.startDrag(null, dragImage, new Point(5,5), transferable, this);
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}
	public void dragOver(DragSourceDragEvent dsde) {
	}
	public void dragExit(DragSourceEvent dse) {}
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// A failed or rejected drop changes nothing; a copy keeps the original, and only a move
		// detaches it, because the drop side has already inserted the copy.
		if (dsde.getDropSuccess()) {
			if (dsde.getDropAction() == DnDConstants.ACTION_MOVE) {
				MutableTreeNode removed = (MutableTreeNode)draggedPath.getLastPathComponent();
				((DefaultTreeModel)getModel()).removeNodeFromParent(removed);
				((DefaultTreeModel)getModel()).nodeChanged(removed);
				draggedPath = null;
			}
		}
	}

	/**
	 * Drop listener for the owning tree; dragOver keeps the hovered row and the horizontal
	 * movement up to date, and drop reads arrowDirection to choose where the copy goes.
	 */
	final class TreeDropTarget implements DropTargetListener {
		private CTree tree;
		/**
		 * Row last under the pointer; the expand timer acts on it.
		 */
		private TreePath hoverPath;
		/**
		 * Two-pixel strip under the hovered row, drawn straight to the screen.
		 */
		private Rectangle2D dropLine;
		/**
		 * Screen area painted by hand last time, repainted to erase it.
		 */
		private Rectangle2D dirtyBounds;
		private Color lineColor;
		private Point lastPoint;
		private Timer expandTimer;
		/**
		 * Sum of x movement in one direction over the current row.
		 */
		private int horizontalDelta;
		private BufferedImage rightArrow;
		private BufferedImage leftArrow;
		// 1 = dragged right, -1 = dragged left, 0 = no horizontal drag
		private int arrowDirection;

		public TreeDropTarget() {
			tree = CTree.this;
			hoverPath = null;
			dropLine = new Rectangle2D.Float();
			dirtyBounds = new Rectangle2D.Float();
			lastPoint = new Point();
			horizontalDelta = 0;
			rightArrow = new CArrowImage(15, 15, 3);
			leftArrow = new CArrowImage(15, 15, 2);
			arrowDirection = 0;
			lineColor = new Color(SystemColor.controlShadow.getRed(),
			  SystemColor.controlShadow.getGreen(),
			  SystemColor.controlShadow.getBlue(), 64);
			// One second after the pointer reaches a new row, that row toggles between expanded
			// and collapsed; dragOver restarts the timer on each row change, so only a steady
			// hover fires it, and the shown root is never toggled.
			expandTimer = new Timer(1000, (ActionEvent ae) -> {
				horizontalDelta = 0;
				if (tree.isTopRow(hoverPath)) {
					return;
				}
				if ((tree.isExpanded(hoverPath))) {
					tree.collapsePath(hoverPath);
				} else {
					tree.expandPath(hoverPath);
				}
			});
			expandTimer.setRepeats(false);
		}
		public final void dragEnter(DropTargetDragEvent e) {
			if (!canAcceptDrop(e)) {
				e.rejectDrag();
			} else {
				e.acceptDrag(e.getDropAction());
			}
		}
		public final void dragExit(DropTargetEvent e) {
			// If the platform draws the drag image, nothing is erased here; otherwise the last
			// snapshot and drop line, both inside dirtyBounds, are repainted away.
			if (!DragSource.isDragImageSupported()) {
				tree.repaint(dirtyBounds.getBounds());
			}
		}
		public final void dragOver(DropTargetDragEvent e) {
			Point ptDragOrigin = e.getLocation();
			// A pointer that has not moved causes no redraw and no state change.
			if (ptDragOrigin.equals(lastPoint)) {
				return;
			}
			int nHDelta = ptDragOrigin.x - lastPoint.x;
			// Turning back resets the sum, so only steady movement one way counts: +15 followed by
			// -4 gives -4, not 11.
			if ((horizontalDelta > 0 && nHDelta < 0) || (horizontalDelta < 0 && nHDelta > 0)) {
				horizontalDelta = 0;
			}
			horizontalDelta += nHDelta;
			lastPoint = ptDragOrigin;
			// Drawing on the screen graphics, not through paint, means each mark lasts only until
			// that area is next repainted.
			Graphics2D g2 = (Graphics2D) tree.getGraphics();
			if (!DragSource.isDragImageSupported()) {
				tree.paintImmediately(dirtyBounds.getBounds());
				// The snapshot goes at the pointer minus dragOffset, after the old area was
				// repainted to erase the last one.
				dirtyBounds.setRect(ptDragOrigin.x - tree.dragOffset.x, ptDragOrigin.y - tree.dragOffset.y, tree.dragImage.getWidth(), tree.dragImage.getHeight());
				g2.drawImage(tree.dragImage, AffineTransform.getTranslateInstance(dirtyBounds.getX(), dirtyBounds.getY()), null);
			} else {
				tree.paintImmediately(dropLine.getBounds());
			}
			// The closest row, so a pointer below the last row still targets the last row.
			TreePath overPath = tree.getClosestPathForLocation(ptDragOrigin.x, ptDragOrigin.y);
			// Paths are compared by identity; a new row resets the horizontal sum and restarts the
			// expand timer.
			if (overPath != hoverPath) {
				horizontalDelta = 0;
				hoverPath = overPath;
				expandTimer.restart();
			}

			Rectangle raOver = tree.getPathBounds(overPath);

			// The drop line sits on the hovered row's bottom edge and spans the full tree width.
			int nMouseNY = raOver.y + (int) raOver.getHeight();
			dropLine.setRect(0, nMouseNY, tree.getWidth(), 2);
			g2.setColor(lineColor);
			g2.fill(dropLine);
			// Past 20 pixels of one-way movement an arrow is drawn and arrowDirection set; drop
			// treats any nonzero direction as inserting into the target.
			if (horizontalDelta > 20) {
				g2.drawImage(rightArrow, AffineTransform.getTranslateInstance(ptDragOrigin.x - tree.dragOffset.x, ptDragOrigin.y - tree.dragOffset.y), null);
				arrowDirection = 1;
			} else if (horizontalDelta < -20) {
				g2.drawImage(leftArrow, AffineTransform.getTranslateInstance(ptDragOrigin.x - tree.dragOffset.x, ptDragOrigin.y - tree.dragOffset.y), null);
				arrowDirection = -1;
			} else {
				arrowDirection = 0;
			}

			// The union makes the next erase cover the drop line too.
			dirtyBounds = dirtyBounds.createUnion(dropLine);
		}
		public final void dropActionChanged(DropTargetDragEvent e) {
			if (!canAcceptDrop(e)) {
				e.rejectDrag();
			} else {
				e.acceptDrag(e.getDropAction());
			}
		}
		public final void drop(DropTargetDropEvent e) {
			// Stopping the timer keeps the hovered row from toggling after the drop.
			expandTimer.stop();
			boolean bAccepted = false;
			if ((e.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
				if (e.isDataFlavorSupported(TreePathTransferable.treePathFlavor)) {
					bAccepted = true;
				}
			}
			if (!bAccepted) {
				e.rejectDrop();
				return;
			}
			e.acceptDrop(e.getDropAction());
			Transferable transferable = e.getTransferable();
			DataFlavor[] afDataFlavor = transferable.getTransferDataFlavors();
			int nfDataFlavorCount = afDataFlavor.length;
			// Only the first JVM-local flavor is used; break ends the loop after it.
			for (int i = 0; i < nfDataFlavorCount; ++i) {
				DataFlavor dataFlavor = afDataFlavor[i];
				if (dataFlavor.isMimeTypeEqual(DataFlavor.javaJVMLocalObjectMimeType)) {
					try {
						Point ptMousePos = e.getLocation();
						TreePath targetPath = tree.getClosestPathForLocation(ptMousePos.x, ptMousePos.y);
						// The path's nodes belong to the source tree, so this relies on source and
						// target sharing node objects in one JVM.
						TreePath sourcePath = (TreePath) transferable.getTransferData(dataFlavor);
						DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
						DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) sourcePath.getLastPathComponent();
						// The copy is detached from any tree until insertNodeInto adds it.
						DefaultMutableTreeNode copy = tree.copyNode(sourceNode);
						DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode)targetPath.getLastPathComponent();
						// A node moved onto itself or into its own subtree would go with the original.
						if (e.getDropAction() == DnDConstants.ACTION_MOVE && sourceNode.isNodeDescendant(targetNode)) {
							e.dropComplete(false);
							return;
						}
						
						// With no arrow and a collapsed target, the copy becomes the next sibling,
						// so a target at index 2 puts it at 3; otherwise it becomes the target's
						// first child.
						if (arrowDirection == 0 && !tree.isExpanded(targetPath)) {
							DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)targetNode.getParent();
							int nIndex = parentNode.getIndex(targetNode);
							treeModel.insertNodeInto(copy, parentNode, nIndex + 1);
						} else {
							treeModel.insertNodeInto(copy, targetNode, 0);
						}
						
						TreePath newPath = new TreePath(copy.getPath());
						tree.setSelectionPath(newPath);
					} catch (UnsupportedFlavorException ufe) {
						// An incomplete drop tells the source not to delete, so a failed move
						// leaves the original in place.
						System.out.println(ufe);
						e.dropComplete(false);
						return;
					} catch (IOException ioe) {
						System.out.println(ioe);
						e.dropComplete(false);
						return;
					}
					break;
				}
			}
			// Reporting success makes dragDropEnd remove the original for a move.
			e.dropComplete(true);
		}
		/**
		 * Determine if the drag and drop is valid
		 * @return true if the drop is valid
		 */
		private static boolean canAcceptDrop(DropTargetDragEvent event) {
			if ((event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
				return false;
			}
			if (!event.isDataFlavorSupported(TreePathTransferable.treePathFlavor)) {
				return false;
			}
		
			return true;
		}
	}
	
	/**
	 * Recursive copy of the subtree, with each user object reused, not cloned, and leaves kept
	 * leaves.
	 */
	public DefaultMutableTreeNode copyNode(DefaultMutableTreeNode source) {
		DefaultMutableTreeNode copy = new DefaultMutableTreeNode(source.getUserObject(), source.getAllowsChildren());
		// Children are copied depth-first in order, so sibling order carries over.
		Enumeration<TreeNode> children = source.children();
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
			copy.add(copyNode(child));
		}
		return copy;
	}
	
	@Override
	public void autoscroll(Point p) {
		// Runs while the pointer is inside the autoscroll insets; a pointer outside any row
		// scrolls nothing.
		int nRow = getRowForLocation(p.x, p.y);
		if (nRow < 0) {
			return;
		}
		Rectangle raOuter = getBounds();
		// Within 12 pixels of the visible top the previous row is shown, otherwise the next,
		// clamped to the first and last rows; with the pointer on row 5 near the top, row 4 is
		// scrolled into view.
		nRow = (p.y + raOuter.y <= 12) ? ((nRow <= 0) ? 0 : nRow - 1) : ((nRow < getRowCount() - 1) ? nRow + 1 : nRow);
		scrollRowToVisible(nRow);
	}
	@Override
	public Insets getAutoscrollInsets() {
		Rectangle raOuter = getBounds();
		Rectangle raInner = getParent().getBounds();
		// Each inset reaches from a tree edge to 12 pixels inside the parent's area; a tree
		// scrolled 100 pixels up inside a parent at y 0 gets a top inset of 112.
		return new Insets(raInner.y - raOuter.y + 12, raInner.x - raOuter.x + 12, raOuter.height - raInner.height - raInner.y + raOuter.y + 12, raOuter.width - raInner.width - raInner.x + raOuter.x + 12);
	}

	@Override
	public void treeNodesChanged(TreeModelEvent e) {
	}
	@Override
	public void treeNodesInserted(TreeModelEvent tme) {
		// Selects the first inserted child; other inserted indices are ignored.
		int nIndex = tme.getChildIndices()[0];
		TreePath path = tme.getTreePath();
		TreePath newPath = path.pathByAddingChild(getModel().getChild(path.getLastPathComponent(), nIndex));
		setSelectionPath(newPath);
	}
	@Override
	public void treeNodesRemoved(TreeModelEvent e) {
	}
	@Override
	public void treeStructureChanged(TreeModelEvent e) {
	}

	private boolean isTopRow(TreePath path) {
		// With a hidden root, row 0 is an ordinary node and may be dragged and toggled.
		if (isRootVisible() && getRowForPath(path) == 0) {
			return true;
		}
		return false;
	}

}
