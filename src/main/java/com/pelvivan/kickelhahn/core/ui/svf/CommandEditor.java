/*
 * Edits one SVF command of a CommandList in a dialog: a combo box picks the command type and a
 * CardLayout shows one form for it (run test, scan vector, state path or test reset), with SDR and
 * SIR sharing the scan form. edit() loads the command at an index into its form through a show
 * method and shows the dialog. If the dialog was confirmed, it builds a new command from the form
 * chosen in the combo box and writes it back, then applies text and parameters from the comments
 * and parameters sub-dialogs. The state form keeps one combo box per path state in stateBoxes and
 * rebuilds its panel whenever that list changes. Checkbox listeners keep the run-test fields
 * enabled in a consistent pattern.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.common.ui.SpringGridUtils;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.RunTestCommand;
import com.pelvivan.kickelhahn.core.formats.svf.ScanCommand;
import com.pelvivan.kickelhahn.core.formats.svf.StateCommand;
import com.pelvivan.kickelhahn.core.formats.svf.TapCommand;
import com.pelvivan.kickelhahn.core.formats.svf.TrstCommand;
import com.pelvivan.kickelhahn.core.formats.svf.TrstMode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

/**
 * This class defines dialog for editing SVF commands.
 */
final class CommandEditor extends OkCancelDialog implements ItemListener {
    /**
     * Builds the dialog with panels for all supported commands.
     */
    public CommandEditor() {
        super();
        setTitle("Edit command");
        contentPanel.setLayout(new BorderLayout(10, 10));
        // The four build methods create scanPanel, gotoPanel, resetPanel and runPanel, which must
        // exist before they are added as cards further down.
        buildScanPanel();
        buildGotoPanel();
        buildResetPanel();
        buildRunPanel();

        final JPanel commandPanel = new JPanel();
        commandPanel.setLayout(new BoxLayout(commandPanel, BoxLayout.X_AXIS));
        commandPanel.add(new JLabel("Select command:"));
        commandPanel.add(Box.createHorizontalStrut(10));
        contentPanel.add(commandPanel, BorderLayout.NORTH);
        // Items follow COMMAND_NAMES, so RUNTEST is selected first, matching the RUNTEST card
        // shown below.
        commandCombo = new JComboBox(COMMAND_NAMES);
        commandCombo.setEditable(false);
        commandPanel.add(commandCombo);
        commandPanel.add(Box.createHorizontalGlue());

        cardPanel = new JPanel();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        cardPanel.add(runPanel, "RUNTEST");
        // SDR has no card of its own; itemStateChanged maps it to this "SIR" card.
        cardPanel.add(scanPanel, "SIR");
        cardPanel.add(gotoPanel, "STATE");
        cardPanel.add(resetPanel, "TRST");
        cardLayout.show(cardPanel, "RUNTEST");
        contentPanel.add(cardPanel);

        paramsButton = new JButton("Parameters...");
        commentsButton = new JButton("Comments...");
        paramsButton.addActionListener(this);
        commentsButton.addActionListener(this);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(paramsButton);
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(commentsButton);
        buttonPanel.add(Box.createHorizontalGlue());
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Registered once the cards exist, because itemStateChanged shows the card named by the
        // selected item.
        commandCombo.addItemListener(this);
        pack();
    }

    /**
     * Shows the dialog with a default RUNTEST command.
     */
    public final void newRunTest() {
        // Default is a run count of 100 on TCK, with no minimum or maximum time (-1.0) and null
        // run and end states.
        showRunTest(new RunTestCommand(100, false, -1.0D, -1.0D, null, null));
        commandCombo.setSelectedItem("RUNTEST");
        // The type combo and the parameters and comments buttons are disabled here because those
        // buttons use svfFile, commandIndex and the sub-dialogs, which only edit() sets.
        setButtonsEnabled(false);
        toFront();
        setVisible(true);
    }

    /**
     * Shows the dialog with a default STATE command.
     */
    public final void newStateTest() {
        // Starts with an empty state path and IDLE as the stable state.
        showState(new StateCommand(new TapState[0], TapState.IDLE));
        commandCombo.setSelectedItem("STATE");
        setButtonsEnabled(false);
        stateBoxes.removeAllElements();
        toFront();
        setVisible(true);
    }

    /**
     * Shows dialog for SVF command.
     */
    public final void edit(final CommandList svfFile, final int commandIndex) {
        // Kept in fields so actionPerformed can pass the list and index to the sub-dialogs.
        this.svfFile = svfFile;
        this.commandIndex = commandIndex;
        // Any command in the list that is not a TapCommand fails this cast with a
        // ClassCastException.
        final TapCommand command = (TapCommand) svfFile
                .getCommand(this.commandIndex);
        // Clears boxes left over from an earlier edit; showState refills them when the command is
        // a STATE.
        stateBoxes.removeAllElements();
        setButtonsEnabled(true);
        // Must come after svfFile is set, because it reads TRST flags from the list. It preselects
        // OFF or ABSENT, and showTrst may then override that choice.
        updateResetOptions();
        if (command instanceof RunTestCommand) {
            showRunTest((RunTestCommand) command);
        } else if (command instanceof StateCommand) {
            showState((StateCommand) command);
        } else if (command instanceof TrstCommand) {
            showTrst((TrstCommand) command);
        } else if (command instanceof ScanCommand) {
            showScan((ScanCommand) command);
        } else {
            throw new IllegalStateException();
        }
        // Created anew for each edit, so the confirmed flags read below come only from dialogs
        // opened while editing this command.
        commentsDialog = new CommentDialog();
        paramsDialog = new CommandParamsDialog();
        setVisible(true);
        toFront();
        // A cancelled dialog leaves the command list untouched.
        if (!confirmed) {
            return;
        }
        // The command is rebuilt from whichever card is selected, so changing the combo box
        // changes the command type. The rebuilt command keeps the comment of the one it replaces.
        final String text = svfFile.getText(this.commandIndex);
        svfFile.setCommand(this.commandIndex, buildCommand());
        svfFile.setText(this.commandIndex, text);
        // A confirmed comments dialog replaces the text restored on the line above.
        if (commentsDialog.isConfirmed()) {
            svfFile.setText(this.commandIndex, commentsDialog.getComment());
        }
        if (paramsDialog.isConfirmed()) {
            // Confirmed parameters replace the commands that follow this index in the list.
            svfFile.replaceCommandsAfter(this.commandIndex, paramsDialog.getParams());
        }
    }

    /**
     * Overrides standard method to respond on buttons.
     */
    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Superclass handling runs first for every event source; the checks below then act only on
        // this dialog's own buttons.
        super.actionPerformed(event);
        Object source;
        source = event.getSource();
        if (source == paramsButton) {
            paramsDialog.edit(svfFile, commandIndex, false);
            return;
        }
        if (source == commentsButton) {
            commentsDialog.showComment(svfFile, commandIndex, false);
            return;
        }
        if (source == addStateButton) {
            // The check allows growth up to nine boxes: at size 8 one more is added, making 9, and
            // at size 9 the method returns without rebuilding.
            if (stateBoxes.size() <= 8) {
                stateBoxes.addElement(new JComboBox(TapState.ALL_STATES));
                ((JComboBox) stateBoxes.get(stateBoxes.size() - 1))
                        .setSelectedItem(TapState.IDLE);
            } else {
                return;
            }
        } else if (source == removeStateButton) {
            if (stateBoxes.size() > 0) {
                stateBoxes.remove(stateBoxes.size() - 1);
            }
        } else {
            // Any other source, such as the superclass buttons, returns before the state panel is
            // rebuilt.
            return;
        }
        // Reached only after a box was added or removed, so the visible rows match stateBoxes.
        rebuildStatePanel();
    }

    /**
     * Switches the command panel and keeps run test options consistent.
     */
    public final void itemStateChanged(final ItemEvent event) {
        Object source;
        source = event.getSource();
        // A combo selection change fires both a deselect and a select event, so this can run
        // twice; each run shows the card for the current selection.
        if (source == commandCombo) {
            String card;
            card = (String) commandCombo.getSelectedItem();
            // SDR and SIR share the scan card registered as "SIR".
            if (card.equalsIgnoreCase("SDR")) {
                card = "SIR";
            }
            cardLayout.show(cardPanel, card);
        } else if (source == runCountCheck || source == minTimeCheck
                || source == maxTimeCheck || source == runStateCheck
                || source == endStateCheck) {
            // Any of the five run-test checkboxes triggers a recompute of which run fields are
            // enabled.
            updateRunOptions();
        }
    }

    /**
     * The combo selection decides the command type, so the rebuilt command can be of a different
     * type than the one originally loaded.
     */
    private TapCommand buildCommand() {
        String commandName;
        TapCommand command;
        commandName = (String) commandCombo.getSelectedItem();
        if (commandName.equals("RUNTEST")) {
            command = createRunTestCommand();
        } else if (commandName.equals("STATE")) {
            command = createStateCommand();
        } else if (commandName.equals("TRST")) {
            command = createTrstCommand();
        } else if (commandName.equals("SDR")) {
            command = createScanCommand(false);
        } else if (commandName.equals("SIR")) {
            command = createScanCommand(true);
        } else {
            // Reached only if the combo holds a name outside COMMAND_NAMES.
            throw new IllegalStateException();
        }
        return command;
    }

    /**
     * A cleared checkbox is stored as -1 for the count and times and as null for the states.
     * showRunTest reads these values back as unset, because it checks count > 0 and time > 0.0.
     * For example, a spinner at 50 with its checkbox cleared gives runCount -1.
     */
    protected final RunTestCommand createRunTestCommand() {
        int runCount;
        boolean sckFlag;
        double minSeconds;
        double maxSeconds;
        TapState runState;
        TapState endState;
        runCount = ((Integer) runCountSpinner.getValue()).intValue();
        // SCK selects the scan clock flag; TCK gives false.
        sckFlag = ((String) clockCombo.getSelectedItem())
                .equalsIgnoreCase("SCK");
        if (!runCountCheck.isSelected()) {
            runCount = -1;
        }
        minSeconds = ((Double) minTimeSpinner.getValue()).doubleValue();
        maxSeconds = ((Double) maxTimeSpinner.getValue()).doubleValue();
        if (!minTimeCheck.isSelected()) {
            minSeconds = -1.0D;
        }
        if (!maxTimeCheck.isSelected()) {
            maxSeconds = -1.0D;
        }
        runState = (TapState) runStateCombo.getSelectedItem();
        endState = (TapState) endStateCombo.getSelectedItem();
        if (!runStateCheck.isSelected()) {
            runState = null;
        }
        if (!endStateCheck.isSelected()) {
            endState = null;
        }
        return new RunTestCommand(runCount, sckFlag, minSeconds, maxSeconds,
                runState, endState);
    }

    /**
     * Path states are taken from the boxes in their order from top to bottom; an empty list gives
     * an empty array.
     */
    protected final StateCommand createStateCommand() {
        TapState[] states;

        states = new TapState[stateBoxes.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = ((TapState) ((JComboBox) stateBoxes.elementAt(i))
                    .getSelectedItem());
        }
        return new StateCommand(states, ((TapState) stableStateCombo
                .getSelectedItem()));
    }

    /**
     * The mode comes from the first selected radio in the order ON, OFF, Z, ABSENT. If none of
     * them is selected, the command gets a null mode.
     */
    private TrstCommand createTrstCommand() {
        TrstMode mode;
        mode = null;
        if (onRadio.isSelected()) {
            mode = TrstMode.ON;
        } else if (offRadio.isSelected()) {
            mode = TrstMode.OFF;
        } else if (zRadio.isSelected()) {
            mode = TrstMode.Z;
        } else if (absentRadio.isSelected()) {
            mode = TrstMode.ABSENT;
        }
        return new TrstCommand(mode);
    }

    /**
     * ir is true for SIR and false for SDR.
     */
    private ScanCommand createScanCommand(final boolean ir) {
        return new ScanCommand(vectorEditor.buildParams(), ir);
    }

    private void showRunTest(final RunTestCommand command) {
        commandCombo.setSelectedItem("RUNTEST");
        int run;
        run = command.getRunCount();
        // setSelected on these checkboxes fires itemStateChanged, so updateRunOptions reruns after
        // each change. A count of 0 or less, such as -1, leaves the box cleared and keeps the
        // spinner's earlier value.
        runCountCheck.setSelected(run > 0);
        if (run > 0) {
            runCountSpinner.setValue(new Integer(run));
        }
        clockCombo.setSelectedItem(command.isScanClock() ? "SCK" : "TCK");
        double min;
        min = command.getMinSeconds();
        // Only positive times are shown; -1.0 leaves the checkbox cleared.
        minTimeCheck.setSelected(min > 0.0D);
        if (min > 0.0D) {
            minTimeSpinner.setValue(new Double(min));
        }
        double max;
        max = command.getMaxSeconds();
        maxTimeCheck.setSelected(max > 0.0D);
        if (max > 0.0D) {
            maxTimeSpinner.setValue(new Double(max));
        }
        runStateCombo.setSelectedItem(command.getRunState());
        // An IDLE run state, or an end state equal to the run state, leaves its checkbox cleared,
        // so building the command again yields the same default.
        runStateCheck.setSelected(command.getRunState() != TapState.IDLE);
        endStateCombo.setSelectedItem(command.getEndState());
        endStateCheck.setSelected(command.getEndState() != command.getRunState());
    }

    private void showScan(final ScanCommand command) {
        // Selecting SIR or SDR also switches to the shared scan card through itemStateChanged.
        if (command.isInstruction()) {
            commandCombo.setSelectedItem("SIR");
        } else {
            commandCombo.setSelectedItem("SDR");
        }
        vectorEditor.setShownParams(command.getVector());
    }

    private void showState(final StateCommand command) {
        commandCombo.setSelectedItem("STATE");
        // Each box offers every TAP state and starts at the state stored at that path position.
        stateBoxes.removeAllElements();
        for (int i = 0; i < command.getStateCount(); i++) {
            final JComboBox box = new JComboBox(TapState.ALL_STATES);
            box.setSelectedItem(command.getState(i));
            stateBoxes.addElement(box);
        }
        rebuildStatePanel();
        // Must follow rebuildStatePanel, which replaces stableStateCombo with a new box set to
        // IDLE.
        stableStateCombo.setSelectedItem(command.getStableState());
    }

    private void showTrst(final TrstCommand command) {
        commandCombo.setSelectedItem("TRST");
        final TrstMode mode = command.getMode();
        // If the mode matches none of the four, the radio chosen earlier by updateResetOptions
        // stays selected.
        if (mode == TrstMode.ON) {
            onRadio.setSelected(true);
        } else if (mode == TrstMode.OFF) {
            offRadio.setSelected(true);
        } else if (mode == TrstMode.Z) {
            zRadio.setSelected(true);
        } else if (mode == TrstMode.ABSENT) {
            absentRadio.setSelected(true);
        }
    }

    private void buildScanPanel() {
        scanPanel = new JPanel();
        scanPanel.setLayout(new BoxLayout(scanPanel, BoxLayout.Y_AXIS));
        scanPanel.setBorder(BorderFactory.createTitledBorder("Scan vector"));
        vectorEditor = new HeaderTrailerPanel();
        scanPanel.add(vectorEditor);
    }

    private void buildGotoPanel() {
        gotoPanel = new JPanel();
        gotoPanel.setBorder(BorderFactory.createTitledBorder("Go to state"));
        gotoPanel.setLayout(new BorderLayout(5, 5));
        // On this first call statesPanel is still null, so the panel holds only the stable-state
        // row. The method also places statesPanel in gotoPanel's center.
        rebuildStatePanel();
        final JPanel addRemPanel = new JPanel();
        addRemPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        addStateButton = new JButton(" + ");
        removeStateButton = new JButton(" - ");
        addStateButton.addActionListener(this);
        removeStateButton.addActionListener(this);
        addRemPanel.add(addStateButton, BorderLayout.WEST);
        addRemPanel.add(removeStateButton, BorderLayout.EAST);
        gotoPanel.add(addRemPanel, BorderLayout.SOUTH);
        gotoPanel.add(new JPanel(), BorderLayout.NORTH);
        gotoPanel.add(statesPanel, BorderLayout.CENTER);
    }

    private void rebuildStatePanel() {
        // Removes the previous panel so only the freshly built one sits in the center.
        if (statesPanel != null) {
            gotoPanel.remove(statesPanel);
        }
        statesPanel = new JPanel();
        statesPanel.setLayout(new BoxLayout(statesPanel, BoxLayout.Y_AXIS));
        final JPanel leftSide = new JPanel();
        leftSide.setAlignmentX(0.1F);
        // One row per path state plus one for the stable state; three boxes, for example, give
        // four rows of label and combo.
        leftSide.setLayout(new GridLayout(stateBoxes.size() + 1, 2, 10, 3));
        for (int i = 0; i < stateBoxes.size(); i++) {
            leftSide.add(new JLabel("State " + (i + 1) + ": "));
            leftSide.add((JComboBox) stateBoxes.elementAt(i));
        }
        leftSide.add(new JLabel("Stable state:"));
        // A new combo is made on every rebuild and set to IDLE, so any earlier stable-state choice
        // is replaced.
        stableStateCombo = new JComboBox(TapState.STABLE_STATES);
        stableStateCombo.setSelectedItem(TapState.IDLE);
        leftSide.add(stableStateCombo);
        // Caps the size so the vertical BoxLayout does not stretch the grid; the glue below takes
        // the spare height.
        leftSide.setMaximumSize(leftSide.getMinimumSize());
        statesPanel.add(leftSide);
        statesPanel.add(Box.createVerticalGlue());
        gotoPanel.add(statesPanel, BorderLayout.CENTER);
        // Resizes the dialog to fit the new number of rows.
        pack();
    }

    private void buildResetPanel() {
        resetPanel = new JPanel();
        resetPanel.setBorder(BorderFactory.createTitledBorder("Test reset"));
        resetPanel.setLayout(new BoxLayout(resetPanel, BoxLayout.Y_AXIS));
        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridLayout(2, 2, 30, 10));
        buttonsPanel.setAlignmentX(0.2F);
        onRadio = new JRadioButton("ON");
        // OFF starts selected; the ButtonGroup keeps at most one of the four selected.
        offRadio = new JRadioButton("OFF", true);
        zRadio = new JRadioButton("Z");
        absentRadio = new JRadioButton("ABSENT");
        final ButtonGroup group = new ButtonGroup();
        group.add(onRadio);
        group.add(offRadio);
        group.add(zRadio);
        group.add(absentRadio);
        buttonsPanel.add(onRadio);
        buttonsPanel.add(offRadio);
        buttonsPanel.add(zRadio);
        buttonsPanel.add(absentRadio);
        // Caps the grid at its minimum size so the glue below takes the extra height.
        buttonsPanel.setMaximumSize(buttonsPanel.getMinimumSize());
        resetPanel.add(buttonsPanel);
        resetPanel.add(Box.createVerticalGlue());
    }

    private void buildRunPanel() {
        runPanel = new JPanel();
        runPanel.setLayout(new BoxLayout(runPanel, BoxLayout.Y_AXIS));
        runPanel.setBorder(BorderFactory.createTitledBorder("Run test"));
        final JPanel panel = new JPanel();
        // The five blocks below each add three components, filling the five-row by three-column
        // grid laid out at the end.
        panel.setLayout(new SpringLayout());
        panel.setAlignmentX(0.0F);

        //run count
        {
            // Run count starts checked, while both time spinners and the state combos start
            // disabled, so the initial form means a run count only.
            runCountCheck = new JCheckBox("Run count:", true);
            // Counts range from 1 to Integer.MAX_VALUE in steps of 1.
            runCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1,
                    Integer.MAX_VALUE, 1));
            clockCombo = new JComboBox(new String[] { "TCK", "SCK" });
            panel.add(runCountCheck);
            panel.add(runCountSpinner);
            panel.add(clockCombo);
        }

        //min time
        {
            minTimeCheck = new JCheckBox("Minimum time:");
            minTimeSpinner = new JSpinner(new SpinnerNumberModel(1.0D, 0.0D, 2147483647.0D,
                    0.1F));
            minTimeSpinner.setEnabled(false);
            panel.add(minTimeCheck);
            panel.add(minTimeSpinner);
            panel.add(new JLabel("SEC"));
        }

        //max time
        {
            maxTimeCheck = new JCheckBox("Maximum time:");
            // Maximum time can only be ticked once minimum time is ticked; updateRunOptions
            // enables it.
            maxTimeCheck.setEnabled(false);
            maxTimeSpinner = new JSpinner(new SpinnerNumberModel(1.0D, 0.0D, 2147483647.0D,
                    0.1F));
            maxTimeSpinner.setEnabled(false);
            panel.add(maxTimeCheck);
            panel.add(maxTimeSpinner);
            panel.add(new JLabel("SEC"));
        }

        //run state
        {
            runStateCheck = new JCheckBox("Run state:");
            runStateCombo = new JComboBox(TapState.STABLE_STATES);
            runStateCombo.setEnabled(false);
            panel.add(runStateCheck);
            panel.add(runStateCombo);
            panel.add(Box.createHorizontalGlue());
        }

        //end state
        {
            endStateCheck = new JCheckBox("End state:");
            endStateCombo = new JComboBox(TapState.STABLE_STATES);
            endStateCombo.setEnabled(false);
            panel.add(endStateCheck);
            panel.add(endStateCombo);
            panel.add(Box.createHorizontalGlue());
        }
        // The 5 and 3 must match the number of rows and columns added above; adding a field means
        // changing them.
        SpringGridUtils.makeCompactGrid(panel, 5, 3, 5, 5, 5, 3);
        panel.setMaximumSize(panel.getMinimumSize());

        runPanel.add(panel);
        runPanel.add(Box.createVerticalGlue());

        // sizes
        ((DefaultEditor) runCountSpinner.getEditor()).getTextField()
                .setColumns(5);
        ((DefaultEditor) minTimeSpinner.getEditor()).getTextField()
                .setColumns(5);
        ((DefaultEditor) maxTimeSpinner.getEditor()).getTextField()
                .setColumns(5);
        // listeners
        runCountCheck.addItemListener(this);
        // Registered last, so setting up the initial values above does not run updateRunOptions.
        minTimeCheck.addItemListener(this);
        maxTimeCheck.addItemListener(this);
        runStateCheck.addItemListener(this);
        endStateCheck.addItemListener(this);
    }

    /**
     * Used to lock the type combo and both sub-dialog buttons for new commands, and to unlock them
     * in edit().
     */
    private void setButtonsEnabled(final boolean ena) {
        commandCombo.setEnabled(ena);
        paramsButton.setEnabled(ena);
        commentsButton.setEnabled(ena);
    }

    /**
     * ABSENT is enabled when isTrstAbsent is true or isTrstPresent is false; ON, OFF and Z are
     * enabled only when isTrstAbsent is false. OFF is preselected when it is enabled, and ABSENT
     * otherwise.
     */
    private void updateResetOptions() {
        absentRadio.setEnabled(svfFile.isTrstAbsent()
                || !svfFile.isTrstPresent());
        onRadio.setEnabled(!svfFile.isTrstAbsent());
        offRadio.setEnabled(!svfFile.isTrstAbsent());
        zRadio.setEnabled(!svfFile.isTrstAbsent());
        if (offRadio.isEnabled()) {
            offRadio.setSelected(true);
        } else {
            absentRadio.setSelected(true);
        }
    }

    private void updateRunOptions() {
        // Clearing the run count forces minimum time on, so a RUNTEST without a count still has a
        // duration.
        if (!runCountCheck.isSelected()) {
            minTimeCheck.setSelected(true);
        }
        // With the count cleared, the min-time box stays checked and locked. Unchecking the count,
        // for example, checks and disables min time, enables max time, and enables the min
        // spinner.
        minTimeCheck.setEnabled(runCountCheck.isSelected());
        maxTimeCheck.setEnabled(minTimeCheck.isSelected());
        // Maximum time cannot remain selected without a minimum time.
        if (!minTimeCheck.isSelected()) {
            maxTimeCheck.setSelected(false);
        }
        runCountSpinner.setEnabled(runCountCheck.isSelected());
        clockCombo.setEnabled(runCountCheck.isSelected());
        minTimeSpinner.setEnabled(minTimeCheck.isSelected());
        maxTimeSpinner.setEnabled(maxTimeCheck.isSelected());
        runStateCombo.setEnabled(runStateCheck.isSelected());
        endStateCombo.setEnabled(endStateCheck.isSelected());
    }

    // names of known commands
    private static final String[] COMMAND_NAMES = { "RUNTEST", "SDR", "SIR",
            "STATE", "TRST" };

    // layout
    private CardLayout cardLayout;

    private JComboBox commandCombo;

    private JPanel cardPanel;

    // scan panel
    private JPanel scanPanel;

    // go panel
    private JPanel gotoPanel;

    // reset panel
    private JPanel resetPanel;

    // run panel
    private JPanel runPanel;

    // go
    private JComboBox stableStateCombo;

    private JPanel statesPanel;

    /**
     * JComboBox per state in the path, in order; actionPerformed caps it at nine entries.
     */
    private Vector stateBoxes = new Vector();

    private JButton addStateButton;

    private JButton removeStateButton;

    // reset
    private JRadioButton onRadio;

    private JRadioButton offRadio;

    private JRadioButton zRadio;

    private JRadioButton absentRadio;

    // scan
    private HeaderTrailerPanel vectorEditor;

    // run
    private JCheckBox runCountCheck;

    private JCheckBox minTimeCheck;

    private JCheckBox maxTimeCheck;

    private JCheckBox runStateCheck;

    private JCheckBox endStateCheck;

    private JSpinner runCountSpinner;

    private JSpinner minTimeSpinner;

    private JSpinner maxTimeSpinner;

    private JComboBox clockCombo;

    private JComboBox runStateCombo;

    private JComboBox endStateCombo;

    private JButton paramsButton;

    private JButton commentsButton;

    private CommentDialog commentsDialog;

    private CommandParamsDialog paramsDialog;

    /**
     * Set only by edit(); the parameters and comments buttons use it together with commandIndex.
     */
    private CommandList svfFile;

    private int commandIndex;
}
