/*
 * Shows and edits a file's text in a monospaced, antialiased pane inside the ViewerEditor tab
 * framework, and can switch the pane to HTML, where it is read-only. readContent and newFile swap
 * the text with the document listener detached and then clear the undo history, so loading marks
 * nothing modified and cannot be undone. Afterwards each insert, remove or attribute change goes
 * through fireChanged and marks the tab modified. An UndoManager fed by the document serves Ctrl+Z
 * and Ctrl+Y, and the caret position is saved on hide, restored on show and reported in the status
 * bar.
 */
package com.pelvivan.kickelhahn.core.ui.text;

import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.printer.TextPrinter;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

public class TextEditor
        extends ViewerEditor
        implements DocumentListener, ManagedEditor
{
    protected AntialiasedTextPane textPane;
    protected String title = "Text Editor";
    private boolean htmlMode;
    /**
     * Appended after each line in readContent, so loaded text uses \n whatever line endings the
     * file had, since readLine strips them.
     */
    private String lineSeparator = "\n";
    private JScrollPane scrollPane;
    private UndoManager undoManager = new UndoManager();
    private UndoableEditListener undoListener;
    private Action undoAction;
    private Action redoAction;
    /**
     * Caret offset saved by onHide and restored by onShow; -1 means none and is set whenever new
     * content is loaded.
     */
    private int caretPosition = -1;

    public TextEditor( MainFrame application )
    {
        super( application );

        textPane = new AntialiasedTextPane();
        scrollPane = new JScrollPane();
        htmlMode = false;

        undoAction = new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                undo();
            }
        };

        redoAction = new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                redo();
            }
        };

        setHighlightModified( true );
        setShowFileName( true );

        setLayout( new GridLayout( 1, 1 ));

        scrollPane.setViewportView( textPane );
        // Read-only until readContent or newFile sets the editable state.
        textPane.setEditable( false );

        Font font = new Font( "Monospaced", Font.PLAIN, 13 );
        textPane.setFont( font );
        Document document = textPane.getDocument();

        // Every document edit is recorded; readContent clears the history once a file is loaded.
        document.addUndoableEditListener( undoListener =
                new UndoableEditListener()
                {
                    public void undoableEditHappened( UndoableEditEvent e )
                    {
                        undoManager.addEdit( e.getEdit());
                    }
                });

        // Ctrl+Z and Ctrl+Y are bound in the pane's focused input map to the undo and redo
        // actions.
        InputMap inputMap = textPane.getInputMap();
        inputMap.put( KeyStroke
                .getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_MASK ),
                      "undoAction" );

        ActionMap actionMap = textPane.getActionMap();
        actionMap.put( "undoAction", undoAction );

        inputMap.put( KeyStroke
                .getKeyStroke( KeyEvent.VK_Y, InputEvent.CTRL_MASK ),
                      "redoAction" );
        actionMap.put( "redoAction", redoAction );

        // Every caret move refreshes the status bar.
        textPane.addCaretListener(
                new CaretListener()
                {
                    public void caretUpdate( CaretEvent e )
                    {
                        updateCaretStatus();
                    }
                });

        add( scrollPane );
    }

    protected final void updateCaretStatus()
    {
        // In HTML mode the status bar is left as it is.
        if( isHtmlMode())
            return;
        // Shows the x and y of the point from TextUtils.getCaretLineColumn as "x : y".
        Point status = TextUtils.getCaretLineColumn( textPane );
        getApp().getFrameInstance().setStatusText( status.x + " : " + status.y );
    }

    public final void cut()
    {
        // Reuses whatever action the pane's key bindings give Ctrl+X, invoked with a null event;
        // copy and paste below do the same for Ctrl+C and Ctrl+V.
        ActionListener action = textPane
                .getActionForKeyStroke( KeyStroke.getKeyStroke( KeyEvent.VK_X,
                                                                InputEvent.CTRL_MASK ));
        action.actionPerformed( null );
    }

    public final void copy()
    {
        ActionListener action = textPane
                .getActionForKeyStroke( KeyStroke.getKeyStroke( KeyEvent.VK_C,
                                                                InputEvent.CTRL_MASK ));
        action.actionPerformed( null );
    }

    public final void paste()
    {
        ActionListener action = textPane
                .getActionForKeyStroke( KeyStroke.getKeyStroke( KeyEvent.VK_V,
                                                                InputEvent.CTRL_MASK ));
        action.actionPerformed( null );
    }

    @Override
    protected final void readContent( File file )
            throws Exception
    {
        if( file == null )
            return;

        try
        {
            URL url = null;
            url = file.toURL();
            // Only IOException is handled here; any other failure goes on to openFile, which
            // clears the file and shows the error.
            BufferedReader reader = new BufferedReader( new InputStreamReader( url.openStream()));
            String line;
            String text = "";
            while(( line = reader.readLine()) != null )
                text = text + line + lineSeparator;
            // Trimming drops the separator after the last line and any leading or trailing blank
            // space: lines "a" and "b" become "a\nb\n" and then "a\nb".
            text = text.trim();

            caretPosition = -1;
            // The listener is off while the text is replaced, so loading does not call fireChanged
            // and mark the tab modified.
            textPane.getDocument().removeDocumentListener( this );

            textPane.setEditable( !isHtmlMode());
            textPane.setText( text );
            // Discarded after setText so the load itself cannot be undone.
            undoManager.discardAllEdits();
            textPane.setCaretPosition( 0 );
            setModified( false );
            textPane.getDocument().addDocumentListener( this );
            reader.close();
        }
        catch( IOException exc )
        {
            getApp().getMainFrame().showError( exc );
        }
    }

    @Override
    public void onShow()
    {
        // The base onShow sets the empty text from getStatusText, which updateCaretStatus then
        // replaces.
        super.onShow();
        textPane.grabFocus();
        textPane.repaint();
        // Only a position saved by onHide is restored; after a load it stays -1 and the caret
        // stays at 0.
        if( caretPosition >= 0 )
            textPane.setCaretPosition( caretPosition );
        updateCaretStatus();
    }

    /**
     * All three DocumentListener callbacks call fireChanged, which marks the editor modified and
     * notifies its listeners.
     */
    public void changedUpdate( DocumentEvent e )
    {
        fireChanged();
    }

    @Override
    public void close()
    {
        // setText runs with the document listener attached and can mark the tab modified, so
        // setModified(false) comes last; openFile(null) clears the file, title and buttons.
        textPane.setText( "" );
        textPane.setEditable( false );
        openFile( null );
        setModified( false );
    }

    @Override
    public final void onHide()
    {
        // Saved so onShow can put the caret back where it was.
        caretPosition = textPane.getCaretPosition();
    }

    public final void deleteSelection()
    {
        // Rebuilds the whole text without the selected range and puts the caret at its start:
        // "hello" with 1 to 3 selected becomes "hlo" with the caret at 1.
        int cursorPosition = textPane.getSelectionStart();
        textPane.setText( textPane.getText().substring( 0, textPane.getSelectionStart())
                          + textPane.getText().substring( textPane.getSelectionEnd()));
        textPane.setCaretPosition( cursorPosition );
    }

    public final Printable createPrintable()
    {
        // Returns null when there is no text to print.
        if( textPane.getText().length() == 0 )
            return null;
        else
            return new TextPrinter( textPane.getText(), textPane.getFont());
    }

    @Override
    protected final String getStatusText()
    {
        // Empty because this editor reports the caret position in the status bar through
        // updateCaretStatus instead.
        return "";
    }

    @Override
    public String getTabTitle()
    {
        return title;
    }

    public void insertUpdate( DocumentEvent e )
    {
        fireChanged();
    }

    public final boolean canPrint()
    {
        return true;
    }

    public final boolean canSave()
    {
        return true;
    }

    public final boolean canUndo()
    {
        return true;
    }

    public final boolean canRedo()
    {
        return true;
    }

    public final boolean canDelete()
    {
        return true;
    }

    @Override
    public void newFile()
    {
        caretPosition = -1;
        // Same steps as readContent with empty text, except the pane is always made editable, even
        // in HTML mode.
        textPane.getDocument().removeDocumentListener( this );
        textPane.setEditable( true );
        textPane.setText( "" );
        undoManager.discardAllEdits();
        textPane.setCaretPosition( 0 );
        setModified( false );
        textPane.getDocument().addDocumentListener( this );
    }

    public void removeUpdate( DocumentEvent e )
    {
        fireChanged();
    }

    public final void selectAllText()
    {
        textPane.selectAll();
    }

    @Override
    protected final void writeContent( File file )
            throws IOException
    {
        // A failure is thrown on to saveAs, which shows it and keeps the file marked modified.
        FileWriter writer = new FileWriter( file );
        writer.write( textPane.getText());
        writer.close();
    }

    /**
     * Does nothing when there is nothing to undo; redo below does the same.
     */
    public final void undo()
    {
        if( undoManager.canUndo())
            undoManager.undo();
    }

    public final void redo()
    {
        if( undoManager.canRedo())
            undoManager.redo();
    }

    public final boolean canCopy()
    {
        return true;
    }

    public final boolean canPaste()
    {
        return true;
    }

    @Override
    public final ManagedEditor getTarget()
    {
        // Always non-null, so fireChanged in ViewerEditor always sends its event.
        return this;
    }

    @Override
    public String getName()
    {
        return "Text Editor";
    }

    @Override
    protected final boolean isRecentFileEnabled()
    {
        return true;
    }

    @Override
    public final void applyEditable( boolean editable )
    {
    }

    public final boolean hasUnsavedChanges()
    {
        return isModified();
    }

    public final boolean canSelectAll()
    {
        return true;
    }

    @Override
    public final char getMnemonic()
    {
        return 'X';
    }

    @Override
    public final String describeOpen( File file )
    {
        // Gives "Open 'a.txt' as Text", or "Open as Text" when file is null.
        return "Open " + ( file == null ? "" : "'" + file.getName() + "' " ) + "as Text";
    }

    @Override
    public String getIconPath()
    {
        // A relative path built with the platform separator, passed to app.loadIcon when the tab
        // is added.
        return "editors" + File.separator + "textVE16x16.png";
    }

    public final void setHtmlMode( boolean html )
    {
        htmlMode = html;
        // HTML content is shown read-only, plain text editable.
        textPane.setEditable( !html );
        textPane.setContentType( html ? "text/html" : "text/plain" );
        // A new document needs the undo listener too; it is taken off first so that a kept document
        // does not get it twice.
        textPane.getDocument().removeUndoableEditListener( undoListener );
        textPane.getDocument().addUndoableEditListener( undoListener );
    }

    public final boolean isHtmlMode()
    {
        return htmlMode;
    }
}
