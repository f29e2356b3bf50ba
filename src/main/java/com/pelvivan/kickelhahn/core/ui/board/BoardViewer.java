/*
 * Shows a circuit board in a viewer tab, built either from a netlist file or, in mode 1, from a
 * single boundary-scan chip model. It supplies toolbar controls for zoom, net highlighting and
 * animation. When the viewer belongs to a board edit group, it adds controls for adding components
 * and nets and for rebuilding the board from the edited text. setBoard stores the board, builds
 * the toolbar and places the board in a scroll pane, so it must come before the methods that use
 * either. Both readContent and the refresh action mark the board as loading while it is reset or
 * loaded and relaid out.
 */
package com.pelvivan.kickelhahn.core.ui.board;

import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.board.BoardException;
import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.formats.nl.Design;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomEvent;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomListener;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomManager;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardEditGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;
import com.pelvivan.kickelhahn.core.ui.zoom.ZoomComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class BoardViewer extends ViewerEditor implements ManagedEditor, ZoomListener {

	// 0 loads a netlist file, 1 loads a single chip model
	private int viewMode = 0;
	/**
	 * Set only by setBoard; several methods, such as close, onZoomChanged and readContent,
	 * dereference it without a null check.
	 */
	private BoardPanel board;

	protected String title = "Board";

	private ZoomComboBox zoomBox;
	private IconToggleButton highlightButton;
	private IconToggleButton animationButton;

	/**
	 * Holds add-net and remove-net together so that at most one of the two is selected.
	 */
	private ButtonGroup netButtonGroup = new ButtonGroup();
	private IconButton addComponentButton;
	private IconToggleButton addNetButton;
	private IconToggleButton removeNetButton;
	private IconButton refreshButton;

	/**
	 * Toggles the board's net selection with the highlight button, and does nothing while no board
	 * is set.
	 */
	private ItemListener highlightListener = new ItemListener() {
		public final void itemStateChanged(ItemEvent event) {
			if (board != null) {
				board.setNetSelection(highlightButton.isSelected());
			}
		}
	};

	public BoardViewer(MainFrame app) {
		super(app);
		setShowFileName(true);
	}

	/**
	 * Runs from setBoard after the board field is assigned, so the zoom box receives the board;
	 * the zoom box also listens to the shared ZoomManager.
	 */
	public final void initToolbar() {
		super.initToolbar();

		this.zoomBox = new ZoomComboBox(ZoomManager.zoomLabels, getBoard());
		ZoomManager.getInstance().addListener(this.zoomBox);

		JPanel zoomLabel = new JPanel();
		// Axis 0 is BoxLayout.X_AXIS, so the label, strut and combo box sit side by side.
		zoomLabel.setLayout(new BoxLayout(zoomLabel, 0));
		zoomLabel.add(new JLabel("Zoom:"));
		zoomLabel.add(Box.createHorizontalStrut(3));
		zoomLabel.add(this.zoomBox);
		addToolbarComponent(zoomLabel);
		addSpacer();

		this.highlightButton = new IconToggleButton(getApp().loadIcon("highlight.png"), this.highlightListener);
		this.highlightButton.setToolTipText("Highlight signal");
		addToolbarComponent(this.highlightButton);
		addSpacer();

		this.animationButton = new IconToggleButton(getApp().loadIcon("enableAnimation16x16.png"));
		this.animationButton.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				BoardViewer.this.animationButton.setToolTipText(BoardViewer.this.animationButton.isSelected() ? "Disable Animation"
						: "Enable Animation");
			}
		});
		this.animationButton.setToolTipText("Enable Animation");
		this.animationButton.setSelectedIcon(getApp().loadIcon("disableAnimation16x16.png"));
		addToolbarComponent(this.animationButton);
		addSpacer();

		// The cast assumes a BoardEditGroup, which matches setGroup showing this button only for
		// that group; the modal dialog blocks in setVisible until it closes.
		this.addComponentButton = new IconButton(getApp().loadIcon("addComponent.png"), new AbstractAction() {
			public final void actionPerformed(ActionEvent event) {
				AddComponentDialog dialog = new AddComponentDialog(
						((BoardEditGroup) BoardViewer.this.getGroup()).getEditor().getTextArea(), BoardViewer.this.getApp());
				dialog.setLocationRelativeTo(BoardViewer.this.getTabbedPane());
				dialog.setModal(true);
				dialog.setVisible(true);
				if (dialog.isConfirmed()) {
					((BoardEditGroup) BoardViewer.this.getGroup()).getEditor().setEditableGuarded(false);
					// The board is rebuilt from the text with the new line, as Refresh does.
					BoardViewer.this.refreshAction.actionPerformed(event);
				}
			}
		});
		this.addComponentButton.setToolTipText("Add component");

		// Selecting add-net turns board highlighting on, and deselecting it turns highlighting
		// off; setGroup preselects it for an edit group.
		this.addNetButton = new IconToggleButton(getApp().loadIcon("addNet.png"), new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				if (BoardViewer.this.board != null) {
					BoardViewer.this.board
							.setHighlighted(BoardViewer.this.addNetButton.isSelected());
				}
			}
		});
		this.addNetButton.setToolTipText("Add net");
		this.removeNetButton = new IconToggleButton(getApp().loadIcon("removeNet.png"));
		this.removeNetButton.setToolTipText("Remove net");

		this.netButtonGroup.add(this.addNetButton);
		this.netButtonGroup.add(this.removeNetButton);

		this.refreshButton = new IconButton(getApp().loadIcon("refresh16x16.png"), this.refreshAction);
		this.refreshButton.setToolTipText("Refresh");
		addToolbarComponent(this.addComponentButton);
		addToolbarComponent(this.addNetButton);
		addToolbarComponent(this.removeNetButton);
		addToolbarComponent(this.refreshButton);
	}

	/**
	 * With non-empty text in the group's editor, parses it through the project's netlist into a
	 * Design, loads that onto the board and relays it out, reporting each failure as a warning
	 * instead of throwing; empty text just resets the board.
	 */
	private Action refreshAction = new AbstractAction() {
		public final void actionPerformed(ActionEvent event) {
			Design design = null;
			if (!((BoardEditGroup) BoardViewer.this.getGroup()).getEditor().getTextArea().getText().equals("")) {
				try {
					design = BoardViewer.this.getApp().getProjectManager().getNetlist()
							.parse(((BoardEditGroup) BoardViewer.this.getGroup()).getEditor().getTextArea().getText());
				} catch (NetlistException | IOException ex) {
					BoardViewer.this.getApp().getMainFrame().showWarning(ex);
				} catch (NullPointerException | VariableException ex) {
					BoardViewer.this.getApp().getMainFrame().showWarning(ex);
				}
				if (BoardViewer.this.board.isBusy()) {
					try {
						throw new IOException("Board Viewer is busy now.");
					} catch (IOException ex) {
						BoardViewer.this.getApp().getMainFrame().showWarning(ex);
					}
				}
				// Loading is turned off again even when loadDesign or relayout throws
				// BoardException.
				BoardViewer.this.board.setLoading(true);
				try {
					// The board's owner is reassigned only when this viewer has a file that
					// differs from the owner's.
					if ((BoardViewer.this.getFile() != null
							&& (!BoardViewer.this.getFile().equals(BoardViewer.this.board.getOwner().getFile())))) {
						BoardViewer.this.board.getOwner().assignFile(BoardViewer.this.getFile());
					}
					BoardViewer.this.board.loadDesign(design);
					BoardViewer.this.board.relayout();
				} catch (BoardException ex) {
					BoardViewer.this.getApp().getMainFrame().showWarning(ex);
				}
				BoardViewer.this.board.setLoading(false);
				BoardViewer.this.doLayout();
				return;
			}
			BoardViewer.this.board.reset();
		}
	};

	/**
	 * initToolbar must run after the field is set, because the zoom box is built from getBoard().
	 */
	public final void setBoard(BoardPanel boardPanel) {
		this.board = boardPanel;
		initToolbar();
		boardPanel.setName("mainBoard");
		add(new BoardScrollPane(boardPanel), "Center");
		setBackground(boardPanel.getBackground());
		boardPanel.setVisible(true);
	}

	public final BoardPanel getBoard() {
		return this.board;
	}

	public final Printable createPrintable() {
		return new BoardPrintable(this);
	}

	protected final String getStatusText() {
		return "Net(s): none";
	}

	public final String getTabTitle() {
		return this.title;
	}

	/**
	 * A null file closes the viewer if a file was open and otherwise does nothing. A busy board
	 * makes this throw before any change, and the finally block clears the loading flag even when
	 * loading fails. doLayout runs only after a successful load.
	 */
	protected final void readContent(File file) throws Exception {
		if (file == null) {
			if (getFile() != null) {
				close();
			}
			return;
		}
		if (this.board.isBusy()) {
			throw new IOException("Board Viewer is busy now.");
		}
		this.board.setLoading(true);
		try {
			this.board.reset();
			this.board.setHighlighted(this.addNetButton.isSelected());
			if (this.viewMode == 0) {
				this.board.loadDesign(file);
			} else if (this.viewMode == 1) {
				// The BSDL file is loaded a second time below to read the revision that becomes
				// the chip's status text.
				BoundaryScanChip chip = new BoundaryScanChip(
						getApp().getProjectManager().loadBsdl(file), null);
				chip.setName("chip");
				chip.setStatusText(getApp().getProjectManager().loadBsdl(file).getRevision());
				this.board.addChip(chip);
			}
			this.board.relayout();
			// Drives the TAP through the TMS path from its current state to RESET once the new
			// board is laid out.
			TapManager.getInstance().scanTms(TapState.pathFromCurrent(TapState.RESET));
			fireChanged();
		} finally {
			this.board.setLoading(false);
		}
		doLayout();
	}

	public final void onZoomChanged(ZoomEvent event) {
		this.board.setZoom(event.getZoom(), true);
	}

	/**
	 * Writes only the board's netlist name; an IOException is shown to the user as an error and is
	 * not rethrown.
	 */
	public final void writeContent(File file) throws IOException {
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(this.board.getNetlistName());
			writer.close();
		} catch (IOException ex) {
			getApp().getMainFrame().showError(ex);
		}
	}

	public final void newFile() {
	}

	/**
	 * Restores the 100% zoom selection, clears and relays out the board, drops the file and
	 * notifies listeners.
	 */
	public final void close() {
		this.zoomBox.setSelectedItem("100%");
		this.board.reset();
		this.board.relayout();
		assignFile(null);
		fireChanged();
		setBackground(this.board.getBackground());
		this.board.setVisible(true);
		getApp().updateClipboardActions();
	}

	public final boolean hasFile() {
		if (getFile() != null) {
			return true;
		}
		return false;
	}

	public final boolean canSave() {
		return false;
	}

	public final boolean canCopy() {
		return false;
	}

	public final boolean canPaste() {
		return false;
	}

	public final void onOpen() {
	}

	public final void onClose() {
	}

	public final void onDeselect() {
	}

	public final void onSelect() {
	}

	public final void onEdit() {
	}

	public final void onUndo() {
	}

	public final void onRedo() {
	}

	public final boolean canPrint() {
		return false;
	}

	public final boolean isBusy() {
		return false;
	}

	public final void setDisplayMode(int mode) {
		this.board.setViewMode(mode);
	}

	public final void setMode(int mode) {
		this.viewMode = mode;
	}

	/**
	 * Ignores the flag and reopens the current file if it still exists on disk, passing null
	 * otherwise.
	 */
	public final void applyEditable(boolean editable) {
		File file = null;
		if (getFile() != null && getFile().exists()) {
			file = getFile();
		}
		openFile(file);
	}

	public final ManagedEditor getTarget() {
		return this;
	}

	public final String getName() {
		return "Graphic Viewer";
	}

	protected final boolean isRecentFileEnabled() {
		return false;
	}

	public final boolean canZoom() {
		return false;
	}

	public final boolean canRotate() {
		return false;
	}

	public final boolean isAddNetActive() {
		if (this.addNetButton.isEnabled() && this.addNetButton.isSelected()) {
			return true;
		}
		return false;
	}

	public final boolean isRemoveNetActive() {
		if (this.removeNetButton.isEnabled() && this.removeNetButton.isSelected()) {
			return true;
		}
		return false;
	}

	public final String getIconPath() {
		return "editors" + File.separator + "boardVE16x16.png";
	}

	/**
	 * The four edit buttons are visible, and add-net is preselected, only for a BoardEditGroup,
	 * and board highlighting follows the same test; the buttons must already exist from
	 * initToolbar.
	 */
	public final void setGroup(ViewerGroup group) {
		super.setGroup(group);
		this.addComponentButton.setVisible(group instanceof BoardEditGroup);
		this.addNetButton.setVisible(group instanceof BoardEditGroup);
		this.removeNetButton.setVisible(group instanceof BoardEditGroup);
		this.refreshButton.setVisible(group instanceof BoardEditGroup);
		this.addNetButton.setSelected(group instanceof BoardEditGroup);
		if (this.board != null) {
			this.board.setHighlighted(group instanceof BoardEditGroup);
		}
	}

	/**
	 * Returns false only when the animation toggle is selected and the configured board animation
	 * is non-zero; with the toggle off, the result is true whatever the configuration says.
	 */
	public final boolean canAnimate() {
		if ((this.animationButton.isSelected())
				&& (getApp().getConfigManager().getBoardAnimation() != 0)) {
			return false;
		}
		return true;
	}

	/**
	 * The zoom box is enabled only while a file is open.
	 */
	protected final void updateButtons(File file) {
		super.updateButtons(file);
		this.zoomBox.setEnabled(file != null);
	}

	/**
	 * A chip group puts the board in view mode 1 and any other group in mode 0; any group other
	 * than an edit group clears the board selection.
	 */
	protected final void onGroupChanged() {
		this.board.setViewMode(getGroup() instanceof BoardChipGroup ? 1 : 0);
		getApp().updateClipboardActions();
		if (!(getGroup() instanceof BoardEditGroup)) {
			this.board.clearSelection();
		}
	}
}
