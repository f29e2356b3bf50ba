/*
 * Extends a Swing tree of project files so that it is both the drag source and the drop target for
 * copying or moving files. A drag gesture captures the selection, builds a half-transparent image
 * of the first row, and starts a drag whose payload is the selected files' paths joined into one
 * string. While a drag hovers, dragOver draws that image by hand if the platform cannot, marks a
 * drop line under the nearest row, and arms a timer that expands a row hovered for one second. A
 * drop parses the string back into files and hands them to the project manager to copy or move
 * into the hovered folder. selectedPaths links the two sides: the drag start sets it, and the
 * accept checks use it to refuse moving files into the folder they already sit in.
 */
package com.pelvivan.kickelhahn.core.ui.project.tree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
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
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

public final class FileTree extends JTree implements DragSourceListener,
		DragGestureListener, Autoscroll, DropTargetListener {

	/**
	 * Selection captured when a drag starts in this tree. It is cleared only after a successful
	 * drop, and the accept checks read it to refuse a move within the same folder.
	 */
	private TreePath[] selectedPaths;

	/**
	 * Row image built in dragGestureRecognized; dragOver paints it itself when the platform has no
	 * drag image support.
	 */
	private BufferedImage dragImage;
	/**
	 * Cursor position relative to the top-left corner of the first selected row at the gesture, so
	 * the hand-drawn image stays under the cursor where it was grabbed.
	 */
	private Point dragOffset = new Point();
	private ViewerEditor viewer;
	/**
	 * Two-pixel line under the hovered row, kept so that the next dragOver can repaint over the
	 * old line.
	 */
	private Rectangle2D dropIndicatorBounds = new Rectangle2D.Float();
	private Color dropIndicatorColor;
	/**
	 * Area painted by hand during the last dragOver (image plus indicator); it is repainted on the
	 * next move and on exit to erase it.
	 */
	private Rectangle2D dirtyRegion = new Rectangle2D.Float();

	/**
	 * The path on which the drag last hovered.
	 * @see #dragOver
	 */
	private TreePath hoverPath = null;

	/**
	 * The last drag location that was recorded.
	 * @see #dragOver
	 */
	private Point lastDragLocation = new Point();

	/**
	 * Horizontal distance the drag has moved in one direction; reset when
	 * the direction changes or another path is hovered.
	 * @see #dragOver
	 */
	private int hoverOffset = 0;

	/**
	 * The drag auto-expand timer.
	 * @see #dragOver
	 */
	private Timer expandTimer;

	public FileTree(ViewerEditor viewer) {
		this.viewer = viewer;

		putClientProperty("JTree.lineStyle", "Angled");

		// Drag gestures on this tree call back dragGestureRecognized. The tree also registers
		// itself as its own drop target, so drags from elsewhere reach the drop methods too.
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY_OR_MOVE, this);

		new DropTarget(this, this).setDefaultActions(DnDConstants.ACTION_COPY_OR_MOVE);

		// Control shadow at alpha 64 of 255, so the drop line shows at about a quarter opacity
		// over the rows.
		dropIndicatorColor = new Color(
				SystemColor.controlShadow.getRed(),
				SystemColor.controlShadow.getGreen(),
				SystemColor.controlShadow.getBlue(), 64);

		// Fires once, 1000 ms after a restart. dragOver restarts it whenever another row is
		// hovered, so only a row hovered for a full second expands; the root row is never expanded
		// by it.
		expandTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hoverOffset = 0;
				if (!isRootRow(hoverPath)) {
					if (!isExpanded(hoverPath))
						expandPath(hoverPath);
				}
			}
		});
		expandTimer.setRepeats(false);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent evt) {
		Point location = evt.getDragOrigin();
		// No selection means there is nothing to drag, and a selected root row also cancels the
		// gesture.
		TreePath[] paths = getSelectionPaths();
		if (paths == null)
			return;

		for (int i = 0; i < paths.length; i++) {
			if (isRootRow(paths[i])) {
				return;
			}
		}

		// The image and the grab offset come from the first selected path only.
		Rectangle pathBounds = getPathBounds(paths[0]);

		dragOffset.setLocation(location.x - pathBounds.x, location.y
				- pathBounds.y);

		dragImage = new BufferedImage((int) pathBounds.getWidth(), (int) pathBounds.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D dg = dragImage.createGraphics();
		// SRC at 0.5 renders the label at half opacity into the empty image.
		dg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
		// With more than one path selected the image is left blank, fully transparent.
		if (paths.length == 1) {
			JLabel l = (JLabel) getCellRenderer().getTreeCellRendererComponent(this, paths[0].getLastPathComponent(), false, isExpanded(paths[0]), getModel().isLeaf(paths[0].getLastPathComponent()), 0, false);
			l.setSize((int) pathBounds.getWidth(), (int) pathBounds.getHeight());
			l.paint(dg);

			Icon icon = l.getIcon();
			// nodeX is where the text starts: after the icon and its gap, or 0 when there is no
			// icon.
			int nodeX = (icon == null) ? 0 : icon.getIconWidth() + l.getIconTextGap();

			// DST_OVER paints the gradient behind the label, from the shadow color at the text
			// start fading to transparent at the tree's width.
			dg.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
			dg.setPaint(new GradientPaint(nodeX, 0, SystemColor.controlShadow, getWidth(), 0, new Color(255, 255, 255, 0)));
			dg.fillRect(nodeX, 0, getWidth(), dragImage.getHeight());
			dg.dispose();
		}

		selectedPaths = paths;

		/** Checking that no selected node is the project, the project file or the library location */
		File[] dragNodeFiles = new File[this.getSelectionPaths().length];
		// A node that is the project, or that matches the project file or the library location
		// path, ends the gesture without starting a drag; so does a missing project file.
		for (int i = 0; i < this.getSelectionPaths().length; i++){
			ProjectTreeNode node = (ProjectTreeNode) this.getSelectionPaths()[i].getLastPathComponent();
			if (node.isProject() | viewer.getApp().getProjectManager().getProjectFile() == null) return;
			if (((File) node.getUserObject()).getAbsolutePath().equals(viewer.getApp().getProjectManager().getProjectFile().getAbsolutePath())) return;
			if (((File) node.getUserObject()).getAbsolutePath().equals(viewer.getApp().getConfigManager().getLibraryLocation())) return;
			dragNodeFiles[i] = (File) node.getUserObject();
		}
		// A null cursor leaves the cursor choice to the drag source. The payload is a plain string
		// from FileUtils.joinPaths, which drop turns back into files with FileUtils.parseFileList.
		evt.startDrag(null, dragImage, new Point(5, 5), new StringSelection(
				FileUtils.joinPaths(dragNodeFiles)), this);
	}

	public void dragEnter(DragSourceDragEvent evt) {
	}

	public void dragOver(DragSourceDragEvent evt) {
	}

	public void dragExit(DragSourceEvent evt) {
	}

	public void dropActionChanged(DragSourceDragEvent evt) {
	}

	/**
	 * selectedPaths survives a failed or cancelled drop; the viewer is set non-editable in either
	 * case.
	 */
	public void dragDropEnd(DragSourceDropEvent evt) {
		if (evt.getDropSuccess() == true)
			selectedPaths = null;
		viewer.setEditableGuarded(false);
	}

	@Override
	public void autoscroll(Point cursorLocation) {
		// Row under the cursor; outside any row nothing scrolls.
		int row = getRowForLocation(cursorLocation.x, cursorLocation.y);
		if (row < 0) {
			return;
		}

		Rectangle bounds = getBounds();
		int rowReferenceY;
		// bounds.y is the tree's offset in its parent and is negative when scrolled, so
		// cursorLocation.y + bounds.y is the distance from the visible top. E.g. bounds.y = -200
		// and cursor y = 230 give 30, which is within 40 pixels, so the previous row is made
		// visible; otherwise the next row is, clamped to the last row.
		if (cursorLocation.y + bounds.y <= 40) {
			rowReferenceY = row <= 0 ? 0 : row - 1;
		} else {
			rowReferenceY = row < getRowCount() - 1 ? row + 1 : row;
		}

		scrollRowToVisible(rowReferenceY);
	}

	@Override
	public Insets getAutoscrollInsets() {
		Rectangle outer = getBounds();
		Rectangle inner = getParent().getBounds();
		// Each inset is the hidden part of the tree on that side plus 40 pixels. E.g. a tree at y
		// = -200 in a parent at y = 0 gives a top inset of 0 + 200 + 40 = 240, so the scroll zone
		// is the top 40 visible pixels.
		return new Insets(inner.y - outer.y + 40, inner.x - outer.x + 40, outer.height - inner.height - inner.y + outer.y
				+ 40, outer.width - inner.width - inner.x + outer.x + 40);
	}

	/**
	 * True only when the root is shown and the path sits at row 0; with a hidden root, no row
	 * counts as the root.
	 */
	boolean isRootRow(TreePath path) {
		boolean flag = false;
		if (isRootVisible() && getRowForPath(path) == 0)
			flag = true;
		return flag;
	}

	@Override
	public void dragEnter(DropTargetDragEvent evt) {
		// Entering reuses the accept-or-reject check in dropActionChanged.
		dropActionChanged(evt);
	}

	@Override
	public void dragExit(DropTargetEvent evt) {
		// Only needed when the image and the indicator were painted by hand; repainting the dirty
		// region wipes them.
		if (!DragSource.isDragImageSupported()) {
			repaint(dirtyRegion.getBounds());
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent evt) {
		Point location = evt.getLocation();
		// Unchanged positions are ignored, so hover state and painting change only on movement.
		if (location.equals(lastDragLocation))
			return;
		int xMoved = location.x - lastDragLocation.x;
		// hoverOffset sums horizontal motion in one direction: moves of +3 and +4 give 7, and a
		// following -2 resets it and leaves -2.
		if ((hoverOffset > 0 && xMoved < 0) || (hoverOffset < 0 && xMoved > 0)) {
			hoverOffset = 0;
		}
		hoverOffset += xMoved;
		lastDragLocation = location;

		Graphics2D g2d = (Graphics2D) getGraphics();

		if (!DragSource.isDragImageSupported()) {
			// The previous region is repainted first to erase the old image and line, then the
			// image is drawn at the cursor minus the grab offset.
			paintImmediately(dirtyRegion.getBounds());
			dirtyRegion.setRect(
					location.x - dragOffset.x,
					location.y - dragOffset.y,
					dragImage.getWidth(),
					dragImage.getHeight());
			g2d.drawImage(dragImage,
					AffineTransform.getTranslateInstance(
							dirtyRegion.getX(), dirtyRegion.getY()), null);
		} else {
			// With native drag images, only the old drop line needs erasing.
			paintImmediately(dropIndicatorBounds.getBounds());
		}

		TreePath closest = getClosestPathForLocation(location.x, location.y);
		// Moving onto another row restarts the one-second expand countdown for that row.
		if (closest != hoverPath) {
			hoverOffset = 0;
			hoverPath = closest;
			expandTimer.restart();
		}
		Rectangle b = getPathBounds(closest);
		// The line spans the full width, is 2 pixels high and sits just below the bottom of the
		// nearest row.
		dropIndicatorBounds.setRect(0, b.y + (int) b.getHeight(),
				getWidth(), 2d);
		g2d.setColor(dropIndicatorColor);
		g2d.fill(dropIndicatorBounds);

		// The union makes the next erase also clear the line, even when the image is native.
		dirtyRegion = dirtyRegion.createUnion(dropIndicatorBounds);
		// Acceptance is checked again on every move, because the hovered row decides it.
		dropActionChanged(evt);
	}

	@Override
	public void drop(DropTargetDropEvent evt) {
		// Stopping the timer keeps a pending expand from firing after the drop.
		expandTimer.stop();
		boolean dropSuccess = false;
		if (!canAcceptDrop(evt)) {
			evt.rejectDrop();
			return;
		}

		// The drop is accepted with the user's action; MOVE becomes the move flag passed to the
		// project manager.
		evt.acceptDrop(evt.getDropAction());
		Transferable trans = evt.getTransferable();
		DataFlavor[] flavors = trans.getTransferDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			DataFlavor df = flavors[i];
			// Each text flavor is tried in turn; a failure reading or casting one leaves
			// dropSuccess unchanged for that flavor.
			if (df.isFlavorTextType()) {
				try {
					String transString = ((String) (trans.getTransferData(df)));
					ProjectTreeNode dropNode = (ProjectTreeNode) getClosestPathForLocation(evt.getLocation().x, evt.getLocation().y).getLastPathComponent();
					File dropFile = (File) dropNode.getUserObject();
					// Dropping on the project node targets the project file, and a file target is
					// replaced by its parent folder.
					if (dropNode.isProject()) {
						dropFile = viewer.getApp().getProjectManager().getProjectFile();
					}
					File[] fileList = FileUtils.parseFileList(transString);
					if (!dropFile.isDirectory()) dropFile = dropFile.getParentFile();
					viewer.getApp().getProjectManager().copyFilesWithPrompt(fileList, dropFile, evt.getDropAction() == DnDConstants.ACTION_MOVE);
					dropSuccess = true;
				}
				catch (ClassCastException cce) {
					// Not usable as a text transfer; try the next flavor.
				}
				catch (UnsupportedFlavorException ufe) {
					// Likewise.
				}
				catch (IOException ioe) {
					// Likewise.
				}
			}
		}
		// Reports failure unless some text flavor was processed without an exception.
		evt.dropComplete(dropSuccess);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent evt) {
		// Drag feedback follows canAcceptDrag on entry, on each move and on each action change.
		if (canAcceptDrag(evt)) {
			evt.acceptDrag(evt.getDropAction());
		} else {
			evt.rejectDrag();
		}
	}

	private boolean canAcceptDrag(DropTargetDragEvent evt) {
		boolean accept = false;
		// & binds tighter than ||, so this rejects when the data is not a string or when the
		// action is neither MOVE nor COPY.
		if (!evt.isDataFlavorSupported(DataFlavor.stringFlavor)
				|| evt.getDropAction() != DnDConstants.ACTION_MOVE
				& evt.getDropAction() != DnDConstants.ACTION_COPY) {
			return accept;
		}

		// A move of rows dragged from this tree is refused when the hovered row has the same
		// parent as any selected row, because the files would stay in the same folder.
		if (evt.getDropAction() == DnDConstants.ACTION_MOVE && selectedPaths != null) {
			TreePath[] testPaths = selectedPaths;
			for (int i = 0; i < testPaths.length; i++) {
				if (testPaths[i].getParentPath().equals(
						getClosestPathForLocation(evt.getLocation().x,
						evt.getLocation().y).getParentPath())) {
					return accept;
				}
			}
		}
		ProjectTreeNode dropNode = (ProjectTreeNode) getClosestPathForLocation(evt.getLocation().x, evt.getLocation().y).getLastPathComponent();
		// The project node always accepts; any other node accepts only if its file exists on disk.
		if (dropNode.isProject()) return true;
		if (((File) dropNode.getUserObject()).exists() == false) return accept;
		return true;
	}

	/**
	 * Same checks as canAcceptDrag, without the test that the target file exists.
	 */
	private boolean canAcceptDrop(DropTargetDropEvent evt) {
		boolean accept = false;

		if (!evt.isDataFlavorSupported(DataFlavor.stringFlavor)
				|| evt.getDropAction() != DnDConstants.ACTION_MOVE
				& evt.getDropAction() != DnDConstants.ACTION_COPY) {
			return accept;
		}

		if (evt.getDropAction() == DnDConstants.ACTION_MOVE && selectedPaths != null) {
			TreePath[] testPaths = selectedPaths;
			for (int i = 0; i < testPaths.length; i++) {
				if (testPaths[i].getParentPath().equals(
						getClosestPathForLocation(evt.getLocation().x,
						evt.getLocation().y).getParentPath())) {
					return accept;
				}
			}
		}
		return true;
	}

}
