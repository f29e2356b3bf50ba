/*
 * Edits netlist text in a monospaced text area, reading and writing whole files for the base
 * ViewerEditor. Each document insert, remove or change is passed on through fireChanged. newFile
 * and readContent detach that listener while they replace the text, so they can end with
 * setModified(false). An UndoManager collects the document's undoable edits for undo and redo on
 * Ctrl+Z and Ctrl+Y, and each caret move writes the caret's coordinates to the status bar. The
 * caret is saved on hide and restored on show, and an event from a BoardViewer makes this viewer
 * open the board's file.
 */
package com.pelvivan.kickelhahn.core.ui.netlist;

import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.printer.TextPrinter;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.event.UiEvent;
import com.pelvivan.kickelhahn.core.ui.event.UiEventListener;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * TEXT VIEWER<br>
 * implementation of the text viewer tab
 * 
 */
@SuppressWarnings("serial")
public final class NetlistViewer extends ViewerEditor implements DocumentListener,
        ManagedEditor, UiEventListener
{

    /* caret position saved by last onHide */
    private int caretPosition = -1;

    /**
     * Bound to Ctrl+Y. It calls redo(), which steps forward through the edit history.
     */
    private Action redoAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            redo();
        }
    };

    /* internal Unix newline. */
    private String newline = "\n";

    private JTextArea textArea = new JTextArea();

    private JScrollPane scrollPane = new JScrollPane();

    private JPanel editorPanel = new JPanel();

    private JPanel buttonPanel2 = new JPanel();

    /**
     * Serves as both the tab title and the name returned by getName.
     */
    protected String title = "Board Wizard";

    /**
     * Bound to Ctrl+Z. It calls undo(), which steps back through the edit history.
     */
    private Action undoAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            undo();
        }
    };

    /**
     * Fed with every undoable edit of the document by the listener added in the constructor.
     */
    private UndoManager undoManager = new UndoManager();

    /**
     * The key strokes go into the text area's focused input map, so Ctrl+Z and Ctrl+Y work only
     * while the text area has focus.
     */
    public NetlistViewer(MainFrame app)
    {
        super(app);

        setHighlightModified(true);
        setShowFileName(true);

        add(editorPanel, BorderLayout.CENTER);
        editorPanel.setLayout(new BorderLayout());
        editorPanel.add(BorderLayout.CENTER, scrollPane);
        scrollPane.setViewportView(textArea);
        editorPanel.add(BorderLayout.SOUTH, buttonPanel2);
        buttonPanel2.setLayout(new GridLayout(1, 2));

        textArea.setEditable(true);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
        textArea.getDocument().addUndoableEditListener(new UndoableEditListener()
        {
            public void undoableEditHappened(UndoableEditEvent e)
            {
                undoManager.addEdit(e.getEdit());
            }
        });

        KeyStroke undoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                ActionEvent.CTRL_MASK);
        textArea.getInputMap().put(undoKeyStroke, "undoAction");
        textArea.getActionMap().put("undoAction", undoAction);

        KeyStroke redoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                ActionEvent.CTRL_MASK);
        textArea.getInputMap().put(redoKeyStroke, "redoAction");
        textArea.getActionMap().put("redoAction", redoAction);

        textArea.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent evt)
            {
                addButtonPanel();
            }
        });

        textArea.getDocument().addDocumentListener(this);
    }

    /**
     * Restores the caret saved by onHide only when it lies between 0 and the document length. Both
     * -1, set by newFile and readContent, and a stale 120 in an 80-character text are skipped.
     */
    public void onShow()
    {
        super.onShow();
        textArea.grabFocus();
        textArea.repaint();
        boolean b0 = caretPosition >= 0;
        boolean b1 = caretPosition <= textArea.getDocument().getLength();
        if (b0 & b1)
            textArea.setCaretPosition(caretPosition);

        addButtonPanel();
    }

    public void changedUpdate(javax.swing.event.DocumentEvent e)
    {
        onDocumentChanged();
    }

    public void insertUpdate(javax.swing.event.DocumentEvent e)
    {
        onDocumentChanged();
    }

    public void removeUpdate(javax.swing.event.DocumentEvent e)
    {
        onDocumentChanged();
    }

    private void onDocumentChanged()
    {
        fireChanged();
    }

    /**
     * setText("") still fires document events through this listener; setModified(false) runs after
     * it.
     */
    public void close()
    {
        textArea.setText("");
        textArea.setEditable(false);
        setModified(false);
        openFile(null);
    }

    public void onHide()
    {
        super.onHide();
        caretPosition = textArea.getCaretPosition();
    }

    /**
     * Rebuilds the whole text without the selected range and puts the caret at the old start, so
     * "abcdef" with 2..4 selected becomes "abef" with the caret at 2.
     */
    public void deleteSelection()
    {
        /* removes the selected text */
        int pos = textArea.getSelectionStart();

        textArea.setText(textArea.getText().substring(0, textArea.getSelectionStart())
                + textArea.getText().substring(textArea.getSelectionEnd()));

        textArea.setCaretPosition(pos);
    }

    /**
     * Null for an empty area; otherwise the TextPrinter gets the raw text and the area's font.
     */
    public Printable createPrintable()
    {
        if (textArea.getText().length() == 0)
            return null;
        return new TextPrinter(textArea.getText(), textArea.getFont());
    }

    protected String getStatusText()
    {
        return "";
    }

    public String getTabTitle()
    {
        return title;
    }

    /**
     * Returns true whatever the history; undo() and redo() check the UndoManager first, so they do
     * nothing when there is nothing to step through.
     */
    public boolean canUndo()
    {
        return true;
    }

    public boolean canSelectAll()
    {
        return true;
    }

    public boolean canDelete()
    {
        return true;
    }

    public boolean canCopy()
    {
        return true;
    }

    /**
     * Text that is empty after trimming is replaced without asking, and any answer but Yes aborts.
     * The listener is detached while the template is set, so no change is fired, and
     * setModified(false) runs before it is reattached. The template has the #BS, #NON-BS,
     * #CLUSTERS and #NETS sections, each followed by a "!" placeholder line.
     */
    public void newFile()
    {
        if ((textArea.getText().trim()).equals(""))
        {
            ;// empty
        } else
        {
            int result = JOptionPane.showConfirmDialog(getTabbedPane(),
                    "Do you really want to create a new design?",
                    "New design confirmation", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                return;
        }
        caretPosition = -1;
        textArea.getDocument().removeDocumentListener(this);
        textArea.setEditable(true);
        textArea.setText("#BS" + newline + "!your chips here" + newline + "#NON-BS"
                + newline + "!your transistors,capacities,resistors here" + newline
                + "#CLUSTERS" + newline + "!your clusters here" + newline + "#NETS"
                + newline + "!your connections here");
        textArea.setCaretPosition(0);
        setModified(false);
        textArea.getDocument().addDocumentListener(this);
    }

    /**
     * Lines are read with the platform default charset and joined with "\n", and then the whole
     * text is trimmed, so "a\r\nb\r\n\r\n" becomes "a\nb". Text that is empty after this reaches
     * newFile, which then inserts the template without asking. An IOException is shown rather than
     * thrown.
     */
    protected void readContent(File file) throws Exception
    {
        if (file == null)
        {
            textArea.setText("");
            return;
        }

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(file
                    .toURL().openStream()));
            String str = "";
            String line = null;
            while ((line = reader.readLine()) != null)
                str += line + newline;
            str = str.trim();
            caretPosition = -1;
            textArea.getDocument().removeDocumentListener(this);
            textArea.setEditable(true);
            textArea.setText(str);
            textArea.setCaretPosition(0);
            setModified(false);
            textArea.getDocument().addDocumentListener(this);
            reader.close();
            // A new, empty netlist file (File > New > Netlist File) starts from the template.
            if (str.equals(""))
                newFile();
        } catch (IOException ioe)
        {
            getApp().getMainFrame().showError(ioe);
        }
    }

    public void redo()
    {
        if (undoManager.canRedo())
            undoManager.redo();
    }

    public void selectAllText()
    {
        textArea.selectAll();
    }

    protected void writeContent(File file) throws IOException
    {
        // A failure is thrown on to saveAs, which shows it and keeps the file marked modified.
        FileWriter writer = new FileWriter(file);
        // FileWriter uses the platform default charset, and line breaks are written as "\n".
        writer.write(textArea.getText());
        writer.close();
    }

    protected void onSaved()
    {
        setEditableGuarded(false);
    }

    public void undo()
    {
        if (undoManager.canUndo())
            undoManager.undo();
    }

    /**
     * Shows the two values from TextUtils.getCaretLineColumn as "x : y", such as "3 : 14". It runs
     * on each caret move and in onShow.
     */
    protected void addButtonPanel()
    {
        Point p = TextUtils.getCaretLineColumn(textArea);
        getApp().getFrameInstance().setStatusText(p.x + " : " + p.y);
    }

    /**
     * Invokes the text area's own Ctrl+X action with a null event; copy and paste below do the
     * same with Ctrl+C and Ctrl+V.
     */
    public void cut()
    {
        textArea.getActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK))
                .actionPerformed(null);
    }

    public void copy()
    {
        textArea.getActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK))
                .actionPerformed(null);
    }

    public void paste()
    {
        textArea.getActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK))
                .actionPerformed(null);
    }

    public boolean canSave()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }

    public ManagedEditor getTarget()
    {
        return this;
    }

    public String getName()
    {
        return title;
    }

    protected boolean isRecentFileEnabled()
    {
        return true;
    }

    public JTextArea getTextArea()
    {
        return textArea;
    }

    /**
     * Replaces the text with the listeners attached, so the change is fired and recorded as
     * undoable, and the saved caret position stays as it was.
     */
    public void setNetlistText(String text)
    {
        textArea.setText(text);
    }

    public boolean canPrint()
    {
        return true;
    }

    public boolean canPaste()
    {
        return true;
    }

    public String getIconPath()
    {
        return "netlistVE16x16.png";
    }

    protected void applyEditable(boolean canEdit)
    {

    }

    /**
     * Ignores events from editors that are not a BoardViewer; otherwise it opens the board's
     * current file in this viewer.
     */
    @Override
    public void onViewerEvent(UiEvent uiEvent)
    {
        if (!(uiEvent.getEditor() instanceof BoardViewer))
            return;

        openFile(((BoardViewer) uiEvent.getEditor()).getFile());
    }
}
