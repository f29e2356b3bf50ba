/*
 * Lets the user view and edit the comment text attached to one row of a CommandList in a single
 * scrollable text area. showComment loads that row's text, shows the dialog and writes the area
 * back to the sequence only when the dialog was confirmed and editing is allowed.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import com.pelvivan.common.ui.OkCancelDialog;
import com.pelvivan.kickelhahn.core.formats.svf.CommandList;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class CommentDialog extends OkCancelDialog {

    private JTextArea commentArea;

    public CommentDialog() {
        setTitle("Edit comments");

        contentPanel.setLayout(new GridLayout(1, 1));
        {
            commentArea = new JTextArea(5, 40);
            JScrollPane scroll = new JScrollPane();
            scroll.setViewportView(commentArea);
            scroll.setBorder(BorderFactory.createTitledBorder("Associate comments with this command"));
            contentPanel.add(scroll);
        }

        pack();
    }

    
    /**
     * The confirmed flag is read once setVisible returns; a cancelled or non-editable showing
     * leaves the sequence untouched, though getComment still returns whatever was typed.
     */
    public final void showComment(CommandList sequence, int currentRow, boolean editable) {
        commentArea.setText(sequence.getText(currentRow));
        
        toFront();
        setVisible(true);

        if (!confirmed) {
            return;
        }

        if (!editable) {
            return;
        }

        sequence.setText(currentRow, commentArea.getText());
    }

    public final String getComment() {
        return commentArea.getText();
    }

}
