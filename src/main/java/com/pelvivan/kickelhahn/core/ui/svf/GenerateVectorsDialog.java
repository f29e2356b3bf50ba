/*
 * Collects a choice of test-vector generation algorithm and optional reset, initial-state and
 * run-test settings, and turns them into an SvfSequenceBuilder. The constructor lays out seven
 * radio buttons in one group and a four-row options grid, then registers the dialog as item
 * listener on the three checkboxes and as action listener on the three buttons. Checkbox changes
 * go to updateEnabledStates, which enables each option's control only while its box is ticked.
 * Button presses open the shared CommandEditor or the parameters dialog. buildGenerator reads the
 * widget state at the moment it is called.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.common.ui.SpringGridUtils;
import com.pelvivan.kickelhahn.core.formats.svf.RunTestCommand;
import com.pelvivan.kickelhahn.core.formats.svf.StateCommand;
import com.pelvivan.kickelhahn.core.formats.svf.SvfSequenceBuilder;
import com.pelvivan.kickelhahn.core.formats.svf.TrstMode;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

final class GenerateVectorsDialog extends OkCancelDialog implements ItemListener {

    private JRadioButton countingRadio;
    private JRadioButton modifiedCountingRadio;
    private JRadioButton trueComplementRadio;
    private JRadioButton interleavedRadio;
    private JRadioButton lamaRadio;
    private JRadioButton walkingZeroRadio;
    private JRadioButton walkingOneRadio;

    private JCheckBox resetSignalBox;
    private JComboBox resetSignalCombo;
    private JCheckBox initialStateBox;
    private JButton initialStateButton;
    private JCheckBox runTestBox;
    private JButton runTestButton;
    private JButton parametersButton;

    /**
     * Shared by the initial-state and run-test buttons; buildGenerator asks this one editor for
     * both the run-test and the state command.
     */
    private CommandEditor signalConfig;
    private CommandParamsDialog parametersDialog;

    public GenerateVectorsDialog() {
        signalConfig = new CommandEditor();
        parametersDialog = new CommandParamsDialog();

        setTitle("Generate test vectors");
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        {
            JPanel algorithmPanel = new JPanel();
            // Seven rows by one column, one row per radio button, so adding an algorithm means
            // raising the row count.
            algorithmPanel.setLayout(new GridLayout(7, 1));
            algorithmPanel.setBorder(BorderFactory.createTitledBorder("Select generation algorithm"));
            // The group allows only one algorithm to be selected; counting starts selected, so a
            // choice exists from the start.
            ButtonGroup group = new ButtonGroup();

            countingRadio = new JRadioButton("Counting Sequence", true);
            modifiedCountingRadio = new JRadioButton("Modified Counting Sequence");
            trueComplementRadio = new JRadioButton("True/Complement Algorithm");
            interleavedRadio = new JRadioButton("Interleaved True/Complement Algorithm");
            lamaRadio = new JRadioButton("LaMa Algorithm");
            walkingZeroRadio = new JRadioButton("Walking Zero Algorithm");
            walkingOneRadio = new JRadioButton("Walking One Algorithm");

            group.add(countingRadio);
            group.add(modifiedCountingRadio);
            group.add(trueComplementRadio);
            group.add(interleavedRadio);
            group.add(lamaRadio);
            group.add(walkingZeroRadio);
            group.add(walkingOneRadio);

            algorithmPanel.add(countingRadio);
            algorithmPanel.add(modifiedCountingRadio);
            algorithmPanel.add(trueComplementRadio);
            algorithmPanel.add(interleavedRadio);
            algorithmPanel.add(lamaRadio);
            algorithmPanel.add(walkingZeroRadio);
            algorithmPanel.add(walkingOneRadio);

            contentPanel.add(algorithmPanel);
        }

        {
            JPanel optionsPanel = new JPanel();
            optionsPanel.setLayout(new SpringLayout());
            optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));

            resetSignalBox = new JCheckBox("Specify test reset signal", true);
            resetSignalCombo = new JComboBox(TrstMode.values);
            // The reset mode starts at OFF, and the combo is enabled because the reset box starts
            // ticked.
            resetSignalCombo.setSelectedItem(TrstMode.OFF);

            initialStateBox = new JCheckBox("Specify initial state");
            initialStateButton = new JButton("Configure...");

            runTestBox = new JCheckBox("Specify run test command");
            runTestButton = new JButton("Configure...");

            parametersButton = new JButton("Parameters...");

            optionsPanel.add(resetSignalBox);
            optionsPanel.add(resetSignalCombo);

            optionsPanel.add(initialStateBox);
            optionsPanel.add(initialStateButton);

            optionsPanel.add(runTestBox);
            optionsPanel.add(runTestButton);

            optionsPanel.add(parametersButton);
            // The empty label fills the eighth cell, so the eight components make exactly four
            // rows of two: a checkbox or button on the left, its control on the right.
            optionsPanel.add(new JLabel());

            SpringGridUtils.makeCompactGrid(optionsPanel, 4, 2, 5, 5, 5, 3);

            contentPanel.add(optionsPanel);
        }

        // Listeners are attached only after every widget exists; updateEnabledStates then gives
        // the starting state: reset combo enabled, both Configure buttons disabled.
        initialStateBox.addItemListener(this);
        resetSignalBox.addItemListener(this);
        runTestBox.addItemListener(this);

        runTestButton.addActionListener(this);
        initialStateButton.addActionListener(this);
        parametersButton.addActionListener(this);

        updateEnabledStates();

        pack();
    }

    /**
     * Adds no behaviour of its own and only delegates to OkCancelDialog.
     */
    @Override
    public final void showDialog() {
        super.showDialog();
    }

    /**
     * Only the counting algorithm creates vectors; any other selection builds an empty generator,
     * so the sequence holds only the chosen options.
     */
    public final SvfSequenceBuilder buildGenerator() {
        // Starts from the empty generator and replaces it only when counting is selected.
        SvfSequenceBuilder result = new com.pelvivan.kickelhahn.core.formats.svf.generators.EmptySvfGenerator();
        if (countingRadio.isSelected()) {
            result = new com.pelvivan.kickelhahn.core.formats.svf.generators.CountingSequenceGenerator();
        }

        // An unticked option passes null to the builder, for example a cleared reset box gives
        // setResetType(null) whatever the combo shows.
        result.setResetType(resetSignalBox.isSelected() ? (TrstMode) resetSignalCombo.getSelectedItem() : null);
        // Both commands are taken from signalConfig at build time, so they reflect whatever the
        // Configure buttons last set up there.
        RunTestCommand runTest = runTestBox.isSelected() ? signalConfig.createRunTestCommand() : null;
        result.setRunTest(runTest);
        StateCommand stateChange = initialStateBox.isSelected() ? signalConfig.createStateCommand() : null;
        result.setStateChange(stateChange);

        return result;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The super call runs first so the OK and Cancel presses keep their handling; a source
        // that matches none of the three buttons below does nothing more here.
        super.actionPerformed(event);

        Object source = event.getSource();
        if (source == initialStateButton) {
            signalConfig.newStateTest();
        } else if (source == runTestButton) {
            signalConfig.newRunTest();
        } else if (source == parametersButton) {
            parametersDialog.showDialog();
        }
    }

    /**
     * Any change on any of the three checkboxes recomputes all enabled states, not only the
     * changed one.
     */
    public final void itemStateChanged(ItemEvent event) {
        updateEnabledStates();
    }

    /**
     * Each control follows its own checkbox, so a control is usable only while its option is
     * ticked.
     */
    private void updateEnabledStates() {
        resetSignalCombo.setEnabled(resetSignalBox.isSelected());
        initialStateButton.setEnabled(initialStateBox.isSelected());
        runTestButton.setEnabled(runTestBox.isSelected());
    }
}
