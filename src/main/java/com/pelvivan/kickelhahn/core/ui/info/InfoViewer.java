/*
 * Shows a read-only HTML description of a file in a text pane whose body font comes from a CSS
 * rule; showInfo gets that description from the project's format registry. The toolbar holds a
 * Save button, whose action runs addButtonPanel to choose an .html target and write the pane's
 * HTML, and a Clear button that restores a grey placeholder. setInfoText and clearInfo share the
 * placeholder string: showing it disables the buttons, and any other text enables them. Cut, copy
 * and paste invoke the pane's own key-bound text actions.
 */
package com.pelvivan.kickelhahn.core.ui.info;

import com.pelvivan.common.ui.ExtendedFileChooser;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.manager.ManagedEditor;
import com.pelvivan.kickelhahn.core.printer.TextPrinter;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * INFO VIEWER<br>
 * implementation of the information pane
 */
@SuppressWarnings("serial")
public final class InfoViewer extends ViewerEditor implements ManagedEditor
{
    private JTextPane infoPane = new JTextPane();

    private JScrollPane scrollPane = new JScrollPane();

    private IconButton saveButton;

    /**
     * Runs addButtonPanel, which shows the save dialog and writes the file.
     */
    private AbstractAction saveAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            addButtonPanel();
        }
    };

    private IconButton clearButton;

    private AbstractAction clearAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent evt)
        {
            clearInfo();
        }
    };

    /**
     * setApp stores the main frame first, because getApp() is needed later by the save dialog and
     * for error reporting. The HTMLDocument is built around the StyleSheet, so its body rule sets
     * the default font of the shown HTML.
     */
    public InfoViewer(MainFrame app)
    {
        setApp(app);

        StyleSheet css = new StyleSheet();
        css.addRule("body {font-family: Arial; font-size: 12pt; font-style: normal; font-weight: normal;}");
        infoPane.setEditorKit(new HTMLEditorKit());
        infoPane.setDocument(new HTMLDocument(css));
        infoPane.setEditable(false);

        scrollPane.setViewportView(infoPane);

        // adding components
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(new GridLayout(1, 1, 5, 5));
        centralPanel.add(scrollPane);
        add(centralPanel, BorderLayout.CENTER);

        addButtonRow(1);

        saveButton = new IconButton(app.loadIcon("save.png"), saveAction);
        saveButton.setToolTipText("Save");
        clearButton = new IconButton(app.loadIcon("clear.png"), clearAction);
        clearButton.setToolTipText("Clear");

        addToolbarComponent(saveButton);
        addToolbarComponent(clearButton);
    }

    /**
     * Asks for a target until the user cancels, chooses a file that does not exist yet, or
     * confirms overwriting one. The file passes through FileUtils.changeExtension with "html"
     * before the exists check, so the check and the write use the same adjusted file. For example,
     * choosing an existing file and answering No reopens the dialog, and cancelling returns
     * without writing.
     */
    public void addButtonPanel()
    {
        ExtendedFileChooser fileChooser = new ExtendedFileChooser(
                getApp().getAppPath());
        String[] extensions =
        { "html" };
        fileChooser.addExtensionFilter(extensions, "HTML File");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle("Save");
        fileChooser.setApproveButtonText("Save");
        fileChooser.setApproveButtonToolTipText("Save selected file to...");

        int returnVal = 0;
        File file = null;
        do
        {
            returnVal = fileChooser.showSaveDialog(getApp().getOwnerFrame());
            file = null;
            if (returnVal != JFileChooser.APPROVE_OPTION)
                return;
            file = fileChooser.getSelectedFile();
            file = FileUtils.changeExtension(file, "html");
        } while (file.exists()
                && ExtendedFileChooser
                        .confirmOverwrite(getApp().getOwnerFrame()) != JOptionPane.YES_OPTION);

        writeFile(file);
    }

    /**
     * Writes getText(), the HTML serialization of the shown document, which need not match the
     * string given to setInfoText. An IOException is shown to the user instead of being
     * propagated.
     */
    private void writeFile(File f)
    {
        try
        {
            FileWriter fw = new FileWriter(f);
            fw.write(infoPane.getText());
            fw.close();
        } catch (IOException ioe)
        {
            getApp().getMainFrame().showError(ioe);
        }
    }

    /**
     * Uses the same placeholder markup that setInfoText compares against, so both paths leave the
     * buttons disabled.
     */
    public void clearInfo()
    {
        infoPane.setText("<html><b><font color='grey'>No Additional Information Available!</font></b></html>");
        setButtonsEnabled(false);
    }

    public void close()
    {
        clearInfo();
    }

    protected String getTabTitle()
    {
        return "Info";
    }

    public void newFile()
    {

    }

    protected void readContent(File file) throws Exception
    {

    }

    protected void writeContent(File file) throws IOException
    {

    }

    public boolean canSelectAll()
    {
        return true;
    }

    public boolean canCopy()
    {
        return false;
    }

    public boolean canPrint()
    {
        return true;
    }

    public boolean canRedo()
    {
        return false;
    }

    public boolean canUndo()
    {
        return false;
    }

    public boolean canCut()
    {
        return true;
    }

    /**
     * Returns null for an empty pane; otherwise the TextPrinter gets the pane's HTML source text
     * and its font.
     */
    public Printable createPrintable()
    {
        if (infoPane.getText().length() == 0)
            return null;
        return new TextPrinter(infoPane.getText(), infoPane.getFont());
    }

    public void revert()
    {

    }

    public void undo()
    {

    }

    public void saveDocument()
    {

    }

    public void selectAllText()
    {
        infoPane.selectAll();
    }

    /**
     * Looks up the action bound to Ctrl+X in the pane's keymap and invokes it with a null event;
     * copy and paste below do the same for Ctrl+C and Ctrl+V.
     */
    public void cut()
    {
        infoPane.getActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK))
                .actionPerformed(null);
    }

    public void copy()
    {
        infoPane.getActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK))
                .actionPerformed(null);
    }

    public void paste()
    {
        infoPane.getActionForKeyStroke(
                KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK))
                .actionPerformed(null);
    }

    public ManagedEditor getTarget()
    {
        return this;
    }

    public String getName()
    {
        return "Information Viewer";
    }

    /**
     * Null or empty text becomes the placeholder. The buttons are enabled only when the final text
     * differs exactly from the placeholder: "" gives disabled buttons, while "<html>x</html>"
     * enables them. If setText throws a RuntimeException, it is shown as a warning and the button
     * state stays as it was.
     */
    public void setInfoText(String text)
    {
        if (text == null || text.equals(""))
            text = "<html><b><font color='grey'>No Additional Information Available!</font></b></html>";

        try
        {
            infoPane.setText(text);
            setButtonsEnabled(!text.equals("<html><b><font color='grey'>No Additional Information Available!</font></b></html>"));
        } catch (RuntimeException e)
        {
            getApp().getMainFrame().showWarning(e);
        }
    }

    /**
     * Moves the caret to 0 after loading so the pane shows the start of the description.
     */
    public void showInfo(File file)
    {
        setInfoText(getApp().getProjectManager().getFormatRegistry().describe(file));
        infoPane.setCaretPosition(0);
    }

    protected boolean isRecentFileEnabled()
    {
        return false;
    }

    public void applyEditable(boolean canEdit)
    {
    }

    public boolean isReadOnly2()
    {
        return false;
    }

    public boolean canPaste()
    {
        return false;
    }

    public String getIconPath()
    {
        return "editors" + File.separator + "infoVE16x16.png";
    }
}
