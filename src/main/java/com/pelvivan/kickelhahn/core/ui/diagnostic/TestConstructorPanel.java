/*
 * Builds an interactive JTAG test panel for the board picked in a BoardViewer, with one row per
 * boundary-scan chip holding an instruction combo box and a bit field for register data.
 * onViewerEvent sets the board, and applyEditable rebuilds the rows from it. The toolbar buttons
 * drive TapManager through captureScan, which walks the TAP to IR or DR shift, shifts the
 * concatenated chain bits and returns what was captured. scanDataRegisters passes each capture to
 * the group's results viewer, and while tracking is on, applyScan appends every scan as an SVF
 * command to the group's SVF editor. A TAP reset seen on a falling edge puts the default
 * instruction selections back.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;
import com.pelvivan.kickelhahn.core.elements.bschip.RegisterBox;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.formats.bsdl.Instruction;
import com.pelvivan.kickelhahn.core.formats.svf.BitVector;
import com.pelvivan.kickelhahn.core.formats.svf.ScanCommand;
import com.pelvivan.kickelhahn.core.formats.svf.ScanData;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.manager.tap.TapEvent;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.tap.TapResult;
import com.pelvivan.kickelhahn.core.manager.tap.TapStateListener;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.common.BitField;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.core.ui.event.UiEvent;
import com.pelvivan.kickelhahn.core.ui.event.UiEventListener;
import com.pelvivan.kickelhahn.core.ui.svf.SvfEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The panel registers itself as a TAP listener in the constructor and as the track button's action
 * listener. Its own itemStateChanged is empty, because the per-chip combo boxes get anonymous
 * listeners instead.
 */
public final class TestConstructorPanel extends ViewerEditor implements
		TapStateListener, ActionListener, ItemListener, UiEventListener {

	/**
	 * boxes, inputFields and rowPanels are parallel lists indexed by chip position in
	 * board.getChips(). applyEditable clears and refills all three together, and the scan methods
	 * rely on that alignment of indexes.
	 */
	private List boxes = new ArrayList();

	private List inputFields = new ArrayList();
	private JPanel contentPanel;

	private List rowPanels = new ArrayList();

	private JScrollPane scrollPane;

	/**
	 * Stays null until a BoardViewer event arrives. While it is null, applyEditable returns early
	 * and addButtonPanel disables the toolbar buttons.
	 */
	private BoardPanel board;
	
	private IconButton runButton, logicResetButton, scanIrButton,
			scanDrButton;

	private IconToggleButton trackButton;

	/**
	 * Holds the chain data sent by the last data-register scan and is empty before the first one.
	 * It is used as the input shown beside the next result.
	 */
	private String lastInput = "";

	public TestConstructorPanel(MainFrame app) {
		super(app);
		TapManager.getInstance().addEventListener(this);

		scrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// contentPanel places its rows by absolute bounds, so laying out again on every resize is
		// what makes the rows follow the scroll pane's width.
		scrollPane.addComponentListener(new ComponentListener() {

			public void componentHidden(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentResized(ComponentEvent e) {
				doLayout();
			}
		});

		contentPanel = new JPanel();
		scrollPane.setViewportView(contentPanel);
		add(scrollPane, BorderLayout.CENTER);

		initToolbar();

		// Run first loads the selected instructions through the IR with irScan false, then scans
		// the data registers with the bit fields' contents.
		runButton = new IconButton(
				getApp().loadIcon("runCommand24x24.png"),
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						scanInstructions(false);
						scanDataRegisters();
					}
				}, new Dimension(64, 32));
		runButton.setToolTipText("Run Commands");

		logicResetButton = new IconButton(
				getApp().loadIcon("testLogicReset24x24.png"),
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						TapManager.getInstance().scanTms(TapState.pathFromCurrent(TapState.RESET));
					}
				}, new Dimension(32, 32));
		logicResetButton.setToolTipText("Test Logic Reset");

		scanIrButton = new IconButton(
				getApp().loadIcon("scanIR24x24.png"),
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						scanInstructions(true);
					}
				}, new Dimension(32, 32));
		scanIrButton.setToolTipText("Scan Instruction Register");

		scanDrButton = new IconButton(
				getApp().loadIcon("scanDR24x24.png"),
				new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						scanDataRegisters();
					}
				}, new Dimension(32, 32));
		scanDrButton.setToolTipText("Scan Data Register");

		trackButton = new IconToggleButton(getApp().loadIcon(
				"notTrackSVF24x24.png"), this, new Dimension(32, 32));
		trackButton.setSelectedIcon(getApp().loadIcon("trackSVF24x24.png"));
		trackButton.addActionListener(this);
		// Starts unselected, so tracking stays off until the user turns it on and the SVF editor
		// accepts.
		setTrackingSelected(false);

		addToolbarComponent(runButton);
		addToolbarComponent(logicResetButton);
		addToolbarComponent(scanIrButton);
		addToolbarComponent(scanDrButton);
		addSpacer();
		addToolbarComponent(trackButton);

		addButtonPanel();
	}

	/**
	 * Does nothing unless the panel belongs to a BoardChipGroup and tracking is selected. pins
	 * becomes the TDI vector and ins the expected TDO. For an IR scan (ir true), TDO is set only
	 * when irScan is true, so Run's instruction load records TDI alone while the Scan IR button
	 * records both. The command text is the instruction label, for example IDCODE-BYPASS for two
	 * chips, and the editor is reset after the append.
	 */
	private void applyScan(String pins, String ins, boolean ir, String instruction, boolean irScan) {
		if(!(getGroup() instanceof BoardChipGroup) || !trackButton.isSelected()) {
			return;
		}
		
		// Record the scan as a command in the tracked SVF file
		boolean[] bits = null;
		boolean[] insBits = null;
		// Both arrays take the length of pins, so ins must be at least that long. A '1' maps to
		// true and any other character maps to false.
		bits = new boolean[pins.length()];
		insBits = new boolean[pins.length()];
		for (int i = 0; i < bits.length; i++) {
			bits[i] = pins.charAt(i) == '1';
			insBits[i] = ins.charAt(i) == '1';
		}
		ScanData sd = new ScanData();
		sd.setLength(bits.length);
		sd.setTdi(new BitVector(bits));

		if(!ir || irScan) {
			sd.setTdo(new BitVector(insBits));
		}

		int index = ((BoardChipGroup) getGroup()).getSvfEditor().getPattern().addCommand(new ScanCommand(sd, ir));				
		(((BoardChipGroup) getGroup()).getSvfEditor().getPattern()).setText(index, instruction);
		((BoardChipGroup) getGroup()).getSvfEditor().reset();
	}
	
	/**
	 * The field is assigned before setEditableGuarded is called, so applyEditable, which builds
	 * the rows from this field, finds the new board if it runs.
	 */
	private void setBoard(BoardPanel board) {
		this.board = board;
		setEditableGuarded(false);
	}
	
	
	@Override
	public final void close() {
		setEditableGuarded(false);
	}

	@Override
	public final String getTabTitle() {
		return "Test Constructor";
	}

	/**
	 * The panel has no file of its own: new, read and write do nothing, and getTarget returns
	 * null.
	 */
	@Override
	public final void newFile() {
	}

	@Override
	protected final void readContent(File file) throws Exception {
	}

	@Override
	protected final void writeContent(File file) throws IOException {
	}

	/**
	 * The editable flag is not consulted, and the whole content is rebuilt from the board. The
	 * method clears the parallel lists and gives contentPanel a null layout so that layoutRows can
	 * place the rows. It also limits keyboard focus traversal to bit fields and combo boxes. After
	 * building the rows, it selects default instructions, refreshes the button states, lays out
	 * and clears the results viewer.
	 */
	@Override
	public final void applyEditable(boolean editable) {
		if (board == null) {
			return;
		}
		contentPanel.removeAll();
		rowPanels.clear();
		boxes.clear();
		inputFields.clear();
		contentPanel.setLayout(null);
		contentPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

		ContainerOrderFocusTraversalPolicy policy = new ContainerOrderFocusTraversalPolicy() {
			@Override
			protected boolean accept(Component aComponent) {
				return (aComponent instanceof BitField
						|| aComponent instanceof JComboBox ? true : false);
			}
		};
		contentPanel.setFocusCycleRoot(true);
		contentPanel.setFocusTraversalPolicy(policy);

		for (int i = 0; i < board.getChips().size(); i++) {
			BoundaryScanChip chip = (BoundaryScanChip) board.getChips().get(i);
			List instructions = chip.getBsdlFile().getGroups();
			JComboBox box = new JComboBox();
			BitField inputField = new BitField();
			final BitField fieldF = inputField;
			final BoundaryScanChip chipF = chip;

			// Each listener keeps its own chip and field through final copies. When the selection
			// changes, it resets the field's bits and labels to fit the chosen instruction's
			// register, then tells the chip which opcode pattern is selected.
			box.addItemListener(new ItemListener() {
				private BitField field;
				private BoundaryScanChip chip;

				{
					field = fieldF;
					chip = chipF;
				}

				public void itemStateChanged(ItemEvent e) {
					if (!(e.getSource() instanceof JComboBox)) {
						return;
					}
					// The default is a single bit of value 0 labelled 0 bit. IDCODE and USERCODE
					// give 32 zero bits labelled 31 bit down to 0 bit.
					String[] itemList = new String[] { "0 bit" };
					String bitList = "0";
					JComboBox box = (JComboBox) e.getSource();

					if (box.getSelectedItem().equals("IDCODE")
							| box.getSelectedItem().equals("USERCODE")) {
						itemList = new String[] { "31 bit", "30 bit", "29 bit",
								"28 bit", "27 bit", "26 bit", "25 bit",
								"24 bit", "23 bit", "22 bit", "21 bit",
								"20 bit", "19 bit", "18 bit", "17 bit",
								"16 bit", "15 bit", "14 bit", "13 bit",
								"12 bit", "11 bit", "10 bit", "9 bit",
								"8 bit", "7 bit", "6 bit", "5 bit", "4 bit",
								"3 bit", "2 bit", "1 bit", "0 bit" };
						bitList = "00000000000000000000000000000000";
					}

					if (box.getSelectedItem().equals("INTEST")
							|| box.getSelectedItem().equals("EXTEST")
							|| box.getSelectedItem().equals("SAMPLE")
							|| box.getSelectedItem().equals("SAMPLE/PRELOAD")
							|| box.getSelectedItem().equals("PRELOAD")) {
						// These instructions get one bit per pin. Labels are stored in reverse and
						// values are prepended, so pin 0 becomes the rightmost bit. For pins A, B
						// and C with initial values 1, 0 and 0, the labels read C, B, A and the
						// bits read 001.
						itemList = new String[chip.getPins().length];
						bitList = "";
						for (int i = 0; i < chip.getPins().length; i++) {
							itemList[itemList.length - i - 1] = chip.getPins()[i]
									.getLabel();
							bitList = chip.getPins()[i].getInitialValue() + bitList;
						}
					}

					// BYPASS keeps the single 0 bit label but takes its bit value from the chip's
					// Bypass register box.
					if (box.getSelectedItem().equals("BYPASS")) {
						bitList = ((RegisterBox) chip.getRegisterNamed("Bypass")).getValue();
					}

					field.setBits(bitList);
					field.setLabels(itemList);
					chip
							.setSelectedInstruction(chip.getBsdlFile()
									.findFirstPattern(
											(String) box
													.getSelectedItem()));
				}
			});

			for (int j = 0; j < instructions.size(); j++) {
				Instruction ins = (Instruction) instructions.get(j);
				// Only standard instructions are offered, under the effective name the chip reports
				// as its register label, so a name picked here always comes from this chip's BSDL
				// file.
				if(!ins.isStandard()) {
					continue;
				}
				((DefaultComboBoxModel) box.getModel()).addElement(ins
						.getEffectiveName());
			}

			// When the field loses focus, its edited bits are pushed to the chip.
			inputField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					chip.applyInstructionData(inputField.getBits());
				}

				public void focusGained(FocusEvent e) {
				}
			});

			inputField.doLayout();

			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(new TitledBorder(chip.getName()));
			
			box.setMinimumSize(new Dimension(100, 25));
			box.setPreferredSize(new Dimension(100, 25));
			
			
			panel.add(box, new GridBagConstraints(0, 0, 1, 1, 0.5, 1,
					GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
					new Insets(2, 0, 0, 2), 0, 0));
			panel.add(inputField, new GridBagConstraints(1, 0, 1, 1, 4, 1,
					GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
					new Insets(2, 0, 0, 2), 0, 0));
			// Only the height is meaningful here. layoutRows later sets each row's width and its y
			// position from this height times the row index.
			panel.setSize(panel.getWidth(), (int) inputField.getHeight() + 20);

			rowPanels.add(panel);
			contentPanel.add(panel);
			boxes.add(box);
			inputFields.add(inputField);
		}
		
		// Choosing IDCODE, or BYPASS where a chip doesn't offer IDCODE, goes through each box's
		// item listener, which sizes each bit field for the chosen instruction.
		resetSelections();
		addButtonPanel();

		doLayout();

		scrollPane.setViewportView(contentPanel);
		
		if(getGroup() instanceof BoardChipGroup) {
			((BoardChipGroup) getGroup()).getResultsViewer().clearResults();	
		}
	}

	/**
	 * Enables the five toolbar buttons only when a board with at least one chip is set, and
	 * disables them otherwise.
	 */
	private void addButtonPanel() {
		runButton.setEnabled(board != null && board.getChips().size() > 0);
		logicResetButton.setEnabled(board != null && board.getChips().size() > 0);
		scanIrButton.setEnabled(board != null && board.getChips().size() > 0);
		scanDrButton.setEnabled(board != null && board.getChips().size() > 0);
		trackButton.setEnabled(board != null && board.getChips().size() > 0);
	}

	@Override
	public final ManagedEditor getTarget() {
		return null;
	}

	@Override
	public final String getName() {
		return "Test Constructor";
	}

	@Override
	protected final boolean isRecentFileEnabled() {
		return false;
	}

	@Override
	public final String getIconPath() {
		return "testConstructorVE16x16.png";
	}

	@Override
	public final void doLayout() {
		super.doLayout();
		layoutRows();
	}

	private void layoutRows() {
		// The row width leaves 20 pixels when the vertical scroll bar shows and 5 otherwise. Each
		// row gets y equal to its current height times its index and a fixed height of 100.
		// contentPanel's size is 100 per row so the scroll pane can scroll. For example, a
		// 420-pixel pane with a scroll bar and 3 rows gives a 400×300 content panel.
		int w = scrollPane.getWidth() - (scrollPane.getVerticalScrollBar().isVisible() ? 20 : 5);
		for (int i = 0; i < rowPanels.size(); i++) {
			((JPanel) rowPanels.get(i)).setBounds(0,
					((JPanel) rowPanels.get(i)).getHeight() * i, w, 100);
		}
		contentPanel.setMinimumSize(new Dimension(w, 100 * rowPanels.size()));
		contentPanel
				.setPreferredSize(new Dimension(w, 100 * rowPanels.size()));
		scrollPane.setViewportView(contentPanel);
	}

	/**
	 * IDCODE is tried first. A non-editable combo box ignores an item it doesn't contain, so the
	 * check falls back to BYPASS.
	 */
	private void resetSelections() {
		for(int i=0; i<boxes.size(); i++) {
			JComboBox box = (JComboBox) boxes.get(i);
			box.setSelectedItem("IDCODE");
			if (box.getSelectedItem() == null
					|| !box.getSelectedItem().equals("IDCODE")) {
				box.setSelectedItem("BYPASS");
			}
		}
	}

	/**
	 * Chip indexes at or beyond the number of rows are ignored.
	 */
	public final void setSelectedInstruction(int ch, String select) {
		if (boxes.size() == 0 || ch >= boxes.size()) {
			return;
		}
		if (!select.equals(((JComboBox) boxes.get(ch)).getSelectedItem())) {
			((JComboBox) boxes.get(ch)).setSelectedItem(select);
		}
	}

	/**
	 * bit counts from the right end of the field, so with 8 bits, bit 0 sets index 7. Bits past
	 * the field's length are ignored, and any logic other than "1" clears the bit.
	 */
	public final void setInputBit(int chip, int bit, String logic) {
		if (bit >= ((BitField) inputFields.get(chip)).getBits().length()) {
			return;
		}
		int index = ((BitField) inputFields.get(chip)).getBits().length() - bit - 1;
		((BitField) inputFields.get(chip)).setBit(index, logic.equals("1"));
	}

	public final void onEvent(TapEvent e) {
		// The manager notifies before it moves the state, so the new state shows on the falling
		// edge that follows a state change.
		if (!e.isFalling()) {
			return;
		}

		// Test-Logic-Reset returns every chip to its reset instruction, so the combo boxes are set
		// to match.
		if (TapManager.getInstance().getState() == TapState.RESET) {
			resetSelections();
		}
	}

	/**
	 * Returns the captured chain bits in the same order as response, or an empty string for null
	 * or empty input. The rightmost character of response is shifted first: the n-1 rightmost bits
	 * go while TMS stays low in the shift state, and charAt(0) goes out on the step that leaves
	 * it. For response 101, TDI carries 1 and 0, then 1 on the exit step.
	 */
	private String captureScan(String response, boolean captureDR) {
		if (response == null || response.length() == 0) {
			return "";
		}

		// Repaints are suppressed during the scan when the board's owner animates. They are
		// re-enabled at the end, followed by a single repaint.
		if(board.getOwner().canAnimate()) {
			board.setIgnoreRepaint(true);
		}

		// Move to the shift state
		boolean tms[] = TapState.pathFromCurrent(captureDR ? TapState.DRSHIFT : TapState.IRSHIFT);
		// TDI stays all zeros while the TAP moves to the shift state.
		boolean tdi[] = new boolean[tms.length];
		TapManager.getInstance().scan(tms, tdi);
		
		String out = "";
		
		// Shift all bits but the last one while staying in the shift state
		boolean shiftTdi[] = new boolean[response.length() - 1];
		boolean shiftTms[] = new boolean[response.length() - 1];
		for (int i = 0; i < shiftTdi.length; i++) {
			shiftTdi[i] = (response.charAt(response.length() - i - 1) == '1' ? true
					: false);
			shiftTms[i] = false;
		}
		TapResult result = TapManager.getInstance().scan(shiftTms, shiftTdi);
		for (int i = 0; i < result.size(); i++) {
			// Each captured bit is prepended, so the first bit shifted out ends up rightmost.
			out = (result.valueAt(i) ? '1' : '0') + out;
		}
		
		// The last bit is shifted while leaving for the update state
		boolean updateTms[] = TapState.pathFromCurrent(captureDR ? TapState.DRUPDATE : TapState.IRUPDATE);
		boolean updateTdi[] = new boolean[updateTms.length];
		// Only the first step of the exit path carries data, because that is the step that leaves
		// the shift state with TMS high.
		updateTdi[0] = (response.charAt(0) == '1');
		TapResult lastResult = TapManager.getInstance().scan(updateTms, updateTdi);
		String captured = (lastResult.valueAt(0) ? '1' : '0') + out;
		
		board.setIgnoreRepaint(false);
		board.repaint();
		return captured;
	}

	public final void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Handles only the track button. The SVF editor decides whether tracking may switch, and if it
	 * refuses, the button is unselected. When tracking turns on, an empty editor simply starts a
	 * new file. Otherwise the user chooses: Yes appends to the open file, No saves it and starts a
	 * new one, and Cancel turns tracking off again. Closing the dialog leaves tracking on and
	 * appends.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() != trackButton) {
			return;
		}

		// Assumes the panel's group is a BoardChipGroup.
		SvfEditor svfEditor = ((BoardChipGroup) getGroup()).getSvfEditor();
		boolean enabled = svfEditor.setTracking(trackButton.isSelected());
		if (!enabled) {
			setTrackingSelected(false);
			return;
		}

		if (!trackButton.isSelected()) {
			setTrackingSelected(false);
			return;
		}

		setTrackingSelected(true);

		if (svfEditor.isEmpty()) {
			svfEditor.newFile();
			return;
		}
		int n = JOptionPane
				.showConfirmDialog(
						getApp().getOwnerFrame(),
						"Do you want to append currently opened SVF file or\nstart a new one? Click 'Yes' to append or 'No' to create a new file.\nIn a case of 'No' opened SVF file will be stored automatically.",
						"Append confirmation",
						JOptionPane.YES_NO_CANCEL_OPTION);

		if (n == JOptionPane.NO_OPTION) {
			svfEditor.save();
			svfEditor.newFile();
		} else if (n == JOptionPane.CANCEL_OPTION) {
			svfEditor.setTracking(false);
			setTrackingSelected(false);
		}
	}

	private void setTrackingSelected(boolean selected) {
		trackButton.setSelected(selected);
		trackButton
				.setToolTipText(selected ? "Don't track records to SVF"
						: "Track records to SVF");
	}

	/**
	 * Concatenates each chip's opcode pattern for its selected instruction in board order and
	 * joins the instruction names with dashes, as in IDCODE-BYPASS, to form the command label.
	 */
	private void scanInstructions(boolean ir) {
		String s = "";
		String instruction = "";
		for (int i = 0; i < board.getChips().size(); i++) {
			s += ((BoundaryScanChip) board.getChips().get(i)).getBsdlFile()
					.findFirstPattern((String) ((JComboBox) boxes.get(i)).getSelectedItem());
			if (i > 0) {
				instruction += ("-");
			}
			instruction += (String) ((JComboBox) boxes.get(i)).getSelectedItem();
		}

		// Apply the value to the chain and capture the outputs
		String scanIn = captureScan(s, false);
		applyScan(s, scanIn, true, instruction, ir);
	}
	
	/**
	 * Concatenates every chip's bit field into one DR string, with chip 0 leftmost, after two
	 * checks per chip. First, the field must hold exactly its declared bit count. Second, the
	 * register category of the selected instruction must equal the register the chip currently
	 * reports, meaning the instructions were loaded first. Either failure shows an error and scans
	 * nothing.
	 */
	private void scanDataRegisters() {
		String s = "";
		for (int i = 0; i < inputFields.size(); i++) {
			String inputBits = ((BitField) inputFields.get(i)).getBits();
			int inputLength = ((BitField) inputFields.get(i)).getBitCount();
			if (inputBits.length() != inputLength) {
				getApp().getMainFrame().showError(
						new Exception("Illegal length of input for "
								+ ((BoundaryScanChip) board.getChips()
										.get(i)).getName() + ". Should be "
								+ inputLength + " instead of "
								+ inputBits.length()));
				return;
			} else if (!((BoundaryScanChip) board.getChips().get(i)).getBsdlFile().findCategory(
					((BoundaryScanChip) board.getChips().get(i)).getBsdlFile().findFirstPattern(
							(String) ((JComboBox) boxes.get(i)).getSelectedItem())).equals(
					((BoundaryScanChip) board.getChips().get(i)).getRegisterLabel())) {
				getApp()
						.getMainFrame()
						.showError(
								new Exception(
										"Please load selected instructions to the chips first."));
				return;
			}
			s += (inputBits);
		}

		String res = captureScan(s, true);
		String in;
		
		// The previous input is shown beside the response it caused only when it matches the
		// captured length; otherwise the board's current chip bits are used.
		if(!lastInput.equals("") && lastInput.length() == res.length()) {
			in = lastInput;
		} else {
			in = board.getChipBits();
		}
		
		((BoardChipGroup) getGroup()).getResultsViewer().addBoardResult(
				board, in, res, null);
		
		// The DR scan is recorded with the inputs as TDI and the capture as expected TDO. The
		// inputs are then kept as lastInput for the next result, and the results viewer is brought
		// to the front.
		applyScan(s, res, false, "", true);
		lastInput = s;
		
		getApp().getViewerManager().activateViewer(((BoardChipGroup) getGroup()).getResultsViewer());
	}

	/**
	 * Only events from a BoardViewer are handled, and each one swaps in that viewer's board.
	 */
	public final void onViewerEvent(UiEvent uiEvent) {
		if(!(uiEvent.getEditor() instanceof BoardViewer)) {
			return;
		}
		setBoard(((BoardViewer) uiEvent.getEditor()).getBoard());
	}
}
