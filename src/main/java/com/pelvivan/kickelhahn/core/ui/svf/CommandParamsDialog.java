/*
 * Edits the SVF parameters that apply to the scan commands after one position in a command list:
 * end DR and IR states, a maximum test clock frequency, and DR/IR header and trailer scan data.
 * edit loads the state at the index as base values, then the state after the index as the shown
 * values and check box states, shows the dialog, and on confirmation writes getParams back into
 * the list. Each check box turns its combo or spinner on and off through itemStateChanged. edit
 * reads confirmed right after setVisible, so it depends on the dialog staying open until the user
 * closes it.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.kickelhahn.core.elements.tap.TapState;
import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.ScanData;
import com.pelvivan.kickelhahn.core.formats.svf.SvfState;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

final class CommandParamsDialog extends OkCancelDialog implements ItemListener {

    private HeaderTrailerPanel irHeaderPanel;
    private HeaderTrailerPanel drHeaderPanel;

    private HeaderTrailerPanel irTrailerPanel;
    private HeaderTrailerPanel drTrailerPanel;

    private JSpinner maxClockSpinner;
    private JCheckBox maxClockCheck;

    private JCheckBox irEndCheck;
    private JCheckBox drEndCheck;
    private JComboBox irEndCombo;
    private JComboBox drEndCombo;

    public CommandParamsDialog() {
        super();
        setTitle("Edit command parameters");

        contentPanel.setLayout(new BorderLayout(10, 10));

        // Enclose "End States" panel into new one, to stretch it
        JPanel panel1 = new JPanel();
        // panel1 holds the clock frequency row at NORTH, the end states at CENTER and the
        // header/trailer grid at SOUTH.
        panel1.setLayout(new BorderLayout());
        contentPanel.add(panel1, BorderLayout.NORTH);

        JPanel endPanel = new JPanel();
        endPanel.setBorder(BorderFactory.createTitledBorder("End state for scan operations"));
        endPanel.setLayout(new BoxLayout(endPanel, BoxLayout.X_AXIS));
        panel1.add(endPanel, BorderLayout.CENTER);

        JPanel localPanel1 = new JPanel();
        localPanel1.setLayout(new BoxLayout(localPanel1, BoxLayout.X_AXIS));
        drEndCheck = new JCheckBox("End DR state:");
        drEndCheck.addItemListener(this);
        drEndCombo = createTapCombo();
        localPanel1.add(drEndCheck);
        localPanel1.add(drEndCombo);
        endPanel.add(localPanel1);
        // The glue between the two groups pushes the IR group to the right edge of the titled
        // panel.
        endPanel.add(Box.createHorizontalGlue());

        localPanel1 = new JPanel();
        localPanel1.setLayout(new BoxLayout(localPanel1, BoxLayout.X_AXIS));
        irEndCheck = new JCheckBox("End IR state:  ");
        irEndCheck.addItemListener(this);
        irEndCombo = createTapCombo();
        localPanel1.add(irEndCheck);
        localPanel1.add(irEndCombo);
        endPanel.add(localPanel1);

        JPanel panel2 = new JPanel();
        panel1.add(panel2, BorderLayout.NORTH);
        panel2.setBorder(BorderFactory.createTitledBorder("Test Clock Frequency"));
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));

        maxClockCheck = new JCheckBox("Specify maximum test clock frequency:");
        maxClockCheck.addItemListener(this);
        panel2.add(maxClockCheck);
        panel2.add(Box.createHorizontalStrut(10));

        // The range runs from 0 to Double.MAX_VALUE in steps of 1. The loaders below treat 0 as
        // "not given" because they accept only a value greater than 0.
        maxClockSpinner = new JSpinner(new SpinnerNumberModel(
                0D, 0D, Double.MAX_VALUE, 1D));
        ((JSpinner.DefaultEditor )maxClockSpinner.getEditor()).getTextField().setColumns(10);
        maxClockSpinner.setEnabled(false);
        panel2.add(maxClockSpinner);
        panel2.add(Box.createHorizontalStrut(10));
        panel2.add(new JLabel("Hz"));
        panel2.add(Box.createHorizontalGlue());

        JPanel panel3 = new JPanel();
        // The 2x2 grid fills row by row: DR and IR headers on top, DR and IR trailers below.
        panel3.setLayout(new GridLayout(2, 2));

        drHeaderPanel = new HeaderTrailerPanel();
        drHeaderPanel.setBorder(BorderFactory.createTitledBorder("DR Header"));
        panel3.add(drHeaderPanel);

        irHeaderPanel = new HeaderTrailerPanel();
        irHeaderPanel.setBorder(BorderFactory.createTitledBorder("IR Header"));
        panel3.add(irHeaderPanel);

        drTrailerPanel = new HeaderTrailerPanel();
        drTrailerPanel.setBorder(BorderFactory.createTitledBorder("DR Trailer"));
        panel3.add(drTrailerPanel);

        irTrailerPanel = new HeaderTrailerPanel();
        irTrailerPanel.setBorder(BorderFactory.createTitledBorder("IR Trailer"));
        panel3.add(irTrailerPanel);

        panel1.add(panel3, BorderLayout.SOUTH);

        this.pack();
    }

    /**
     * If applicable is false, the dialog is still shown, but a confirmed edit writes nothing back.
     */
    public final void edit(CommandList commandList, int index, boolean applicable) {
        SvfState baseState = commandList.getData(index);
        // Base values go in first so the combos, spinner and header fallbacks start from the
        // inherited state. The shown state then overrides them and sets the check boxes. A combo
        // whose check box ends up off keeps the base selection.
        setValues(baseState);
        SvfState state = commandList.getCommandsAfter(index);
        setValuesAndStates(state);
        this.setVisible(true);
        this.toFront();
        if (!confirmed)
            return;

        if (applicable)
            commandList.replaceCommandsAfter(index, getParams());
    }

    /**
     * Each check box only enables or disables its own editor. The values stay as they are, and
     * getParams ignores them while the box is unchecked.
     */
    public final void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == drEndCheck) {
            drEndCombo.setEnabled(drEndCheck.isSelected());
        } else if (source == irEndCheck) {
            irEndCombo.setEnabled(irEndCheck.isSelected());
        } else if (source == maxClockCheck) {
            maxClockSpinner.setEnabled(maxClockCheck.isSelected());
        }
    }

    /**
     * Builds a new SvfState holding only what the user turned on. For example, a DR header with
     * base length 8, length left at 8 and all four fields in placeholder state is default and is
     * not set. A header with length 0 is never set.
     */
    public final SvfState getParams() {
        SvfState params = new SvfState();

        if (maxClockCheck.isSelected())
            params.setFrequency(((Double )maxClockSpinner.getValue()).doubleValue());

        if (drEndCheck.isSelected())
            params.setEndDr((TapState )drEndCombo.getSelectedItem());

        if (irEndCheck.isSelected())
            params.setEndIr((TapState )irEndCombo.getSelectedItem());

        ScanData header = null;
        ScanData trailer = null;

        header = drHeaderPanel.buildParams();
        if (!drHeaderPanel.isDefault() && header.getLength() > 0)
            params.setHdr(header);

        header = irHeaderPanel.buildParams();
        if (!irHeaderPanel.isDefault() && header.getLength() > 0)
            params.setHir(header);

        trailer = drTrailerPanel.buildParams();
        if (!drTrailerPanel.isDefault() && trailer.getLength() > 0)
            params.setTdr(trailer);

        trailer = irTrailerPanel.buildParams();
        if (!irTrailerPanel.isDefault() && trailer.getLength() > 0)
            params.setTir(trailer);

        return params;
    }

    private void setValues(SvfState state) {
        // A null state leaves the values from the previous edit in place.
        if (state == null) {
            return;
        }
        TapState tapState = state.getEndDr();
        if (tapState != null)
            drEndCombo.setSelectedItem(tapState);

        tapState = state.getEndIr();
        if (tapState != null)
            irEndCombo.setSelectedItem(tapState);

        double value = state.getFrequency();
        if (value > 0)
            maxClockSpinner.setValue((Number )new Double(value));

        // Each panel takes its base ScanData, which may be null, and rebuilds its fallbacks from
        // it.
        drHeaderPanel.setBaseParams(state.getHdr());
        irHeaderPanel.setBaseParams(state.getHir());
        drTrailerPanel.setBaseParams(state.getTdr());
        irTrailerPanel.setBaseParams(state.getTir());
    }

    private void setValuesAndStates(SvfState state) {
        if (state == null) {
            return;
        }

        TapState tapState = state.getEndDr();
        // A missing end state unchecks the box. The item event then disables the combo.
        if (tapState == null) {
            drEndCheck.setSelected(false);
        } else {
            drEndCheck.setSelected(true);
            drEndCombo.setSelectedItem(tapState);
        }

        tapState = state.getEndIr();
        if (tapState == null) {
            irEndCheck.setSelected(false);
        } else {
            irEndCheck.setSelected(true);
            irEndCombo.setSelectedItem(tapState);
        }

        double value = state.getFrequency();
        // The spinner is enabled here directly, because setSelected fires no item event when the
        // box already has that state.
        maxClockCheck.setSelected(value > 0);
        maxClockSpinner.setEnabled(value > 0);
        if (value > 0)
            maxClockSpinner.setValue(new Double(value));

        // These are the header and trailer values the following commands explicitly carry. The
        // panels show them over the base fallbacks.
        drHeaderPanel.setShownParams(state.getHdr());
        irHeaderPanel.setShownParams(state.getHir());
        drTrailerPanel.setShownParams(state.getTdr());
        irTrailerPanel.setShownParams(state.getTir());
    }

    /**
     * Offers only TapState.STABLE_STATES and starts disabled until its check box is ticked.
     */
    private static JComboBox createTapCombo() {
        JComboBox combo = new JComboBox(TapState.STABLE_STATES);
        combo.setEditable(false);
        combo.setEnabled(false);
        return combo;
    }
}
