/*
 * Lets the user pick one fault to inject and the chip or nets it applies to, then exposes that
 * choice through getters. One ButtonGroup spans the infostructure, open and short radio buttons,
 * and itemStateChanged switches a CardLayout to the chip list, the one-net list or the two-net
 * pair that fits the selected button. confirm turns the selection into a numeric faultType,
 * resolves the random options, picks nets from the lists and hides the dialog, while cancel only
 * clears firstNet. The results are written only by confirm and cancel, so callers read
 * getFaultType, getFaultMode, getFirstNet and getSecondNet after one of them has run.
 */
package com.pelvivan.kickelhahn.edu.ui.diagnostic;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.kickelhahn.core.elements.net.edu.ResolvedNet;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public final class InjectFaultDialog extends OkCancelDialog implements ItemListener {
	 /**
	  * randomFault makes confirm draw the fault type and every net at random; each of the other
	  * four boxes makes only its own list be drawn at random instead of using its selection.
	  */
	 private JCheckBox randomFault,firstRandom, secondRandom,oneNetRandom,chipRandom;
	 /**
	  * Results of the last confirm: both are null before any confirm, firstNet is null again after
	  * cancel, and secondNet is null for open faults.
	  */
	 private ResolvedNet firstNet = null,secondNet = null;
	 /**
	  * Each net list holds the constructor's nets array, and picks are cast to ResolvedNet, so
	  * every net entry must be a ResolvedNet.
	  */
	 private JList oneNetList, firstNetList, secondNetList,chipList;
	 private ButtonGroup faultGroup;
	 private JRadioButton tdiBreak,multiplexor,bsChipOut,stuckAt1,stuckAt0,stuckRandom,wiredAnd,wiredOr,dominant,shortRandom;
	 private JPanel faultPanel,oneNetPanel, cardPanel,firstPanel,secondPanel,chipPanel;
	 private CardLayout cardLayout;
	 private JScrollPane firstScroll,secondScroll,oneNetScroll,chipScroll;
	 /**
	  * faultType codes as assigned in confirm: 0 stuck-at 1, 1 stuck-at 0, 2 wired AND, 3 wired
	  * OR, 4 dominant, and -1 for no fault. faultMode is set only on the random paths (10, 11,
	  * 12); otherwise it keeps its previous value, starting at -1.
	  */
	 private byte faultType = -1, faultMode = -1;


    public InjectFaultDialog(Object[] nets, Object[] chips, JFrame frame) {
        super(frame);
		faultPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		setSize(400, 520);
		setResizable(false);

		// Centres the fixed 400x520 window on screen; for example, a 1920x1080 screen gives
		// ((1920-400)/2, (1080-520)/2) = (760, 280).
		setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,
							(getToolkit().getScreenSize().height - getSize().height) / 2);
		setTitle("Inject Fault");

		randomFault = new JCheckBox("Random fault");
		randomFault.setSelected(false);
		// While Random fault is checked, confirm ignores the manual controls, so they are all
		// greyed out; unchecking it re-enables all of them.
		randomFault.addItemListener(new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				tdiBreak.setEnabled(!randomFault.isSelected());
				multiplexor.setEnabled(!randomFault.isSelected());
				bsChipOut.setEnabled(!randomFault.isSelected());
				chipList.setEnabled(!randomFault.isSelected());
				stuckAt1.setEnabled(!randomFault.isSelected());
				stuckAt0.setEnabled(!randomFault.isSelected());
				stuckRandom.setEnabled(!randomFault.isSelected());
				wiredAnd.setEnabled(!randomFault.isSelected());
				wiredOr.setEnabled(!randomFault.isSelected());
				dominant.setEnabled(!randomFault.isSelected());
				shortRandom.setEnabled(!randomFault.isSelected());
				firstRandom.setEnabled(!randomFault.isSelected());
				firstNetList.setEnabled(!randomFault.isSelected());
				secondRandom.setEnabled(!randomFault.isSelected());
				secondNetList.setEnabled(!randomFault.isSelected());
				oneNetRandom.setEnabled(!randomFault.isSelected());
				oneNetList.setEnabled(!randomFault.isSelected());
			}
		});
		contentPanel.add("North", randomFault);

  		okButton.setText("Inject fault");
  		okButton.setMnemonic('I');

  		cancelButton.setText("Close");

		faultPanel.setBorder(new TitledBorder("Select Fault:"));
		faultPanel.setLayout(new BorderLayout());
		faultPanel.add("East", new JPanel());
		faultPanel.add("West", new JPanel());
		JPanel selectorPanel = new JPanel();
		faultPanel.add("Center", selectorPanel);
		selectorPanel.setLayout(new GridLayout(1, 2));

		JPanel typePanel = new JPanel();
		typePanel.setLayout(new GridLayout(3, 1));
		JPanel openPanel = new JPanel();
		openPanel.setLayout(new BoxLayout(openPanel, BoxLayout.Y_AXIS));
		JPanel shortPanel = new JPanel();
		shortPanel.setLayout(new BoxLayout(shortPanel, BoxLayout.Y_AXIS));
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		infoPanel.setBorder(new TitledBorder("Infostructure Fault:"));
		openPanel.setBorder(new TitledBorder("Open Fault:"));
		shortPanel.setBorder(new TitledBorder("Short Fault:"));
		typePanel.add(openPanel);
		typePanel.add(shortPanel);

		// All ten fault buttons join this single group, so at most one fault is selected at a time
		// across the infostructure, open and short panels.
		faultGroup = new ButtonGroup();
		tdiBreak = new JRadioButton("TDI/TDO break",true);
		multiplexor = new JRadioButton("Multiplexor",false);
		bsChipOut = new JRadioButton("BSChip out of TDI/TDO",false);
		faultGroup.add(tdiBreak);
		faultGroup.add(multiplexor);
		faultGroup.add(bsChipOut);
		tdiBreak.addItemListener(this);
		multiplexor.addItemListener(this);
		bsChipOut.addItemListener(this);
		infoPanel.add(tdiBreak);
		infoPanel.add(multiplexor);
		infoPanel.add(bsChipOut);

		// stuckAt1 is created selected, but ButtonGroup.add deselects it because tdiBreak already
		// holds the group's selection; the constructor selects it again at the end.
		stuckAt1 = new JRadioButton("Stuck-at 1",true);
		stuckAt0 = new JRadioButton("Stuck-at 0",false);
		stuckRandom = new JRadioButton("Random",false);
		faultGroup.add(stuckAt1);
		faultGroup.add(stuckAt0);
		faultGroup.add(stuckRandom);
		stuckAt1.addItemListener(this);
		stuckAt0.addItemListener(this);
		stuckRandom.addItemListener(this);
		openPanel.add(stuckAt1);
		openPanel.add(stuckAt0);
		openPanel.add(stuckRandom);
		wiredAnd = new JRadioButton("Wired AND",false);
		wiredOr = new JRadioButton("Wired OR",false);
		dominant = new JRadioButton("Dominant",false);
		shortRandom = new JRadioButton("Random",false);
		faultGroup.add(wiredAnd);
		faultGroup.add(wiredOr);
		faultGroup.add(dominant);
		faultGroup.add(shortRandom);
		wiredAnd.addItemListener(this);
		wiredOr.addItemListener(this);
		dominant.addItemListener(this);
		shortRandom.addItemListener(this);
		shortPanel.add(wiredAnd);
		shortPanel.add(wiredOr);
		shortPanel.add(dominant);
		shortPanel.add(shortRandom);
		cardPanel = new JPanel();
		// The card names "Two nets", "BSChip" and "One net" are the keys that show() uses here and
		// in itemStateChanged, so they must match exactly.
		cardPanel.setLayout(cardLayout = new CardLayout());
		//cards
		JPanel twoNetsPanel = new JPanel();
		twoNetsPanel.setLayout(new GridLayout(2, 1));
		JPanel firstNetPanel = new JPanel();
		firstNetPanel.setLayout(new BorderLayout());
		firstPanel = new JPanel();
		firstPanel.setBorder(new TitledBorder("Select first net:"));
		firstNetPanel.add("Center", firstPanel);
		firstPanel.setLayout(new BorderLayout());
		firstRandom = new JCheckBox("Random",false);
		firstRandom.addItemListener(new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				firstNetList.setEnabled(!firstRandom.isSelected());
			}
		});
		firstPanel.add("South", firstRandom);


		// All three net lists share the same nets array and start with the first entry selected.
		firstNetList = new JList(nets);
		firstNetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		firstNetList.setSelectedIndex(0);
		firstScroll = new JScrollPane(firstNetList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		firstPanel.add("Center", firstScroll);

		JPanel secondNetPanel = new JPanel();
		secondNetPanel.setLayout(new BorderLayout());
		secondPanel = new JPanel();
		secondPanel.setBorder(new TitledBorder("Select second net:"));
		secondNetPanel.add("Center", secondPanel);
		secondPanel.setLayout(new BorderLayout());
		secondRandom = new JCheckBox("Random",false);
		secondRandom.addItemListener(new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				secondNetList.setEnabled(!secondRandom.isSelected());
			}
		});
		secondPanel.add("South", secondRandom);

		secondNetList = new JList(nets);
		secondNetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		secondNetList.setSelectedIndex(0);
		secondScroll = new JScrollPane(secondNetList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		secondPanel.add("Center", secondScroll);

		twoNetsPanel.add(firstNetPanel);
		twoNetsPanel.add(secondNetPanel);
		cardPanel.add(twoNetsPanel,"Two nets");

		JPanel chipCardPanel = new JPanel();
		chipCardPanel.setLayout(new BorderLayout());
		chipPanel = new JPanel();
		chipPanel.setBorder(new TitledBorder("Select chip:"));
		chipPanel.setLayout(new BorderLayout());
		chipRandom = new JCheckBox("Random",false);
		chipRandom.addItemListener(new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				chipList.setEnabled(!chipRandom.isSelected());
			}
		});
		chipPanel.add("South", chipRandom);
		chipList = new JList(chips);
		chipList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		chipList.setSelectedIndex(0);
		chipScroll = new JScrollPane(chipList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		chipPanel.add("Center", chipScroll);
		chipCardPanel.add(chipPanel);
		cardPanel.add(chipCardPanel,"BSChip");

		JPanel oneNetCardPanel = new JPanel();
		oneNetCardPanel.setLayout(new BorderLayout());
		oneNetPanel = new JPanel();
		oneNetPanel.setBorder(new TitledBorder("Select net:"));
		oneNetPanel.setLayout(new BorderLayout());
		oneNetRandom = new JCheckBox("Random",false);
		oneNetRandom.addItemListener(new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				oneNetList.setEnabled(!oneNetRandom.isSelected());
			}
		});
		oneNetPanel.add("South", oneNetRandom);
		oneNetList = new JList(nets);
		oneNetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		oneNetList.setSelectedIndex(0);
		oneNetScroll = new JScrollPane(oneNetList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		oneNetPanel.add("Center", oneNetScroll);

		oneNetCardPanel.add(oneNetPanel);
		cardPanel.add(oneNetCardPanel,"One net");

		selectorPanel.add(typePanel);
		selectorPanel.add(cardPanel);
		contentPanel.add("Center", faultPanel);

		// Closing the window only hides it and does not call cancel, so the fields keep whatever
		// the last confirm left.
		addWindowListener(new WindowListener () {
			public final void windowActivated(WindowEvent e) {}
			public final void windowClosed(WindowEvent e) {}
			public final void windowClosing(WindowEvent e) { setVisible(false); }
			public final void windowDeactivated(WindowEvent e) {}
			public final void windowDeiconified(WindowEvent e) {}
			public final void windowIconified(WindowEvent e) {}
			public final void windowOpened(WindowEvent e) {}
		});
  		// The infostructure faults are not on the dialog, so Stuck-at 1 starts selected, matching
  		// the "One net" card shown below.
  		tdiBreak.setEnabled(true);
  		// Selecting stuckAt1 here deselects tdiBreak through the group and fires itemStateChanged
  		// for both buttons; only the stuckAt1 event acts, because it is the one now selected.
  		stuckAt1.setSelected(true);
  		multiplexor.setEnabled(true);
  		bsChipOut.setEnabled(true);
  		stuckAt1.setEnabled(true);
  		stuckAt0.setEnabled(true);
  		stuckRandom.setEnabled(true);
  		wiredAnd.setEnabled(true);
  		wiredOr.setEnabled(true);
  		dominant.setEnabled(true);
  		shortRandom.setEnabled(true);
  		firstRandom.setEnabled(true);
  		firstNetList.setEnabled(true);
  		secondRandom.setEnabled(true);
  		secondNetList.setEnabled(true);
  		cardLayout.show(cardPanel,"One net");
	}


	/**
	 * A manual pick returns the list's selected value, or null when nothing is selected. A random
	 * pick takes a uniform index in [0, size); Random.nextInt throws IllegalArgumentException when
	 * the list is empty.
	 */
	private static ResolvedNet selectNet(JList list, boolean random) {
		if (!random) {
			return (ResolvedNet) list.getSelectedValue();
		}
		else {
			Random generator = new Random();
			return (ResolvedNet) list.getModel().getElementAt(generator.nextInt(list.getModel().getSize()));
		}
	}

	/**
	 * Registered only on the ten radio buttons, so the cast below holds. It switches the card to
	 * fit the fault kind and retitles the net panels.
	 */
	public final void itemStateChanged(ItemEvent e) {
		// Each group change fires one event for the button being deselected and one for the button
		// being selected; only the selected one is handled.
		if (((JRadioButton) e.getSource()).isSelected()) {
			JPanel panel;
			TitledBorder border;
			if (e.getSource() == stuckAt1 || e.getSource() == stuckAt0 || e.getSource() == stuckRandom) {
				cardLayout.show(cardPanel, "One net");
				panel = firstPanel;
				border = new TitledBorder("Select net:");
			}
			else if (e.getSource() == tdiBreak || e.getSource() == multiplexor || e.getSource() == bsChipOut) {
				// Infostructure faults use the chip card, and the net panel titles are left
				// unchanged.
				cardLayout.show(cardPanel, "BSChip");
				return;
			}
			else {
				cardLayout.show(cardPanel, "Two nets");
				// For a dominant short, the first net overrides the second, so the panels are
				// titled to show that order.
				if (e.getSource() == dominant) {
					firstPanel.setBorder(new TitledBorder("Select dominant net:"));
					panel = secondPanel;
					border = new TitledBorder("Select week net:");
				}
				else {
					// Restores the default titles in case a dominant short was selected earlier.
					firstPanel.setBorder(new TitledBorder("Select first net:"));
					panel = secondPanel;
					border = new TitledBorder("Select second net:");
				}
			}
			panel.setBorder(border);
		}
	}

	@Override
	protected final void confirm() {
		// Clears the last result first, so a rejected duplicate pair or an unmapped selection
		// leaves faultType at -1.
		faultType = -1;
		firstNet = null;
		secondNet = null;
		boolean oneNetRandomSel = oneNetRandom.isSelected();
		boolean firstRandomSel = firstRandom.isSelected();
		boolean secondRandomSel = secondRandom.isSelected();
		// Random fault overrides the buttons and forces random picks from every net list.
		if (randomFault.isSelected()) {
			faultMode = 12;
			// nextInt(5) yields 0 to 4, so only open and short types are drawn, never an
			// infostructure fault.
			int rand = new Random().nextInt(5);
			faultType = (byte)rand;
			oneNetRandomSel = true;
			firstRandomSel = true;
			secondRandomSel = true;
		}
		// Maps the selected button to its code; the checks are independent, but the group lets at
		// most one match.
		if (faultType == -1) {
			if (stuckAt1.isSelected()) {
				faultType = 0;
			}
			if (stuckAt0.isSelected()) {
				faultType = 1;
			}
			if (stuckRandom.isSelected()) {
				// Even split: a draw of 0.5 or more gives stuck-at 0 (1), anything lower gives
				// stuck-at 1 (0).
				if (Math.random() >= 0.5) {
					faultType = 1;
				}
				else {
					faultType = 0;
				}
				faultMode = 10;
			}
			if (wiredAnd.isSelected()) {
				faultType = 2;
			}
			if (wiredOr.isSelected()) {
				faultType = 3;
			}
			if (dominant.isSelected()) {
				faultType = 4;
			}
			if (shortRandom.isSelected()) {
				// Two independent draws give about equal odds: 1/3 for wired AND, then (2/3)(1/2)
				// = 1/3 for wired OR, leaving 1/3 for dominant.
				if (Math.random() < 1.0 / 3) {
					faultType = 2;
				}
				else if (Math.random() < 0.5) {
					faultType = 3;
				}
				else {
					faultType = 4;
				}
				faultMode = 11;
			}
		}
		// types 0 and 1 are open faults on a single net, the rest are shorts between two nets
		if (faultType == 0 || faultType == 1) {
			firstNet = selectNet(oneNetList, oneNetRandomSel);
			secondNet = null;
			setVisible(false);
			return;
		}
		firstNet = selectNet(firstNetList,firstRandomSel);
		secondNet = selectNet(secondNetList,secondRandomSel);
		// A short needs two distinct nets. If both were chosen by hand, or the list holds fewer
		// than two nets, the dialog stays open with an error.
		if (firstNet != null && firstNet.equals(secondNet)) {
			// The size check also stops the redraw loops below from running forever when the list
			// holds a single net.
			if ((!firstRandomSel & !secondRandomSel) || firstNetList.getModel().getSize() < 2) {
				JOptionPane.showMessageDialog(this, "Please select different nets for locking!", "Error", JOptionPane.ERROR_MESSAGE);
				// The dialog is not hidden, so it stays open for a new choice, and faultType of -1
				// marks that no fault was accepted.
				faultType = -1;
				return;
			}
			// Only one side is redrawn, the first if it is random; for example, with nets A, B, C,
			// a random first B and a manual second B, the first is redrawn until it is A or C.
			if (firstRandomSel) {
				do {
					firstNet = selectNet(firstNetList,firstRandomSel);
				} while (secondNet.equals(firstNet));
			}
			else {
				do {
					secondNet = selectNet(secondNetList,secondRandomSel);
				} while (secondNet.equals(firstNet));
			}
		}
		setVisible(false);
	 }

	 @Override
	 protected final void cancel() {
		// Only firstNet is cleared; faultType, faultMode and secondNet keep the values of the last
		// confirm.
		firstNet = null;
		setVisible(false);
	 }

	 public final ResolvedNet getFirstNet() {
		return firstNet;
	 }

	 public final ResolvedNet getSecondNet() {
		return secondNet;
	 }

	 public final byte getFaultMode() {
		 return faultMode;
	 }

	 public final byte getFaultType() {
		 return faultType;
	 }

}
