/*
 * Offers mutually exclusive radio buttons and reports the integer paired with the chosen one. Each
 * button stores its value as its component name. The item listener parses that name back into
 * selectedValue whenever a button's state changes.
 */
package com.pelvivan.common.ui;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class RadioChoiceDialog extends OkCancelDialog implements ItemListener {

    JLabel label;
    int selectedValue = -1;

    public RadioChoiceDialog(JFrame parent, String title, String prompt, String[] variants, int[] values) {
        super(parent, title);
        label = new JLabel(prompt);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JRadioButton[] buttons = new JRadioButton[variants.length];

        //Group the radio buttons.
        final ButtonGroup group = new ButtonGroup();

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(label);
        for (int i = 0; i < variants.length; i++) {
            buttons[i] = new JRadioButton(variants[i]);
            group.add(buttons[i]);
            panel.add(buttons[i]);
            buttons[i].addItemListener(this);
            // values must have at least as many entries as variants; each number is kept as text
            // in the button name.
            buttons[i].setName(values[i] + "");
        }
        // The listener is already attached, so this selection sets selectedValue to values[0]
        // during construction; variants must not be empty.
        buttons[0].setSelected(true);

        contentPanel.setLayout(new GridLayout(1, 1));
        contentPanel.add(panel);
        pack();
    }

    public final int getSelectedValue() {
        return selectedValue;
    }

    public final void itemStateChanged(ItemEvent e) {
        // Runs for both selection and deselection events, setting selectedValue from whichever
        // button fired.
        selectedValue = new Integer(((JRadioButton) e.getSource()).getName()).intValue();
    }
}
