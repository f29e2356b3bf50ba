/*
 * Shows log records as rows of an HTML table in a read-only text pane and keeps a plain-text copy
 * for saving. The anonymous Handler returned by getLogHandler is the entry point. Each published
 * record adds a coloured row with a level icon and timestamp, appends a line to logText, and
 * re-renders the whole table on the event thread. Save writes logText through a file chooser, and
 * clear empties both the rows and logText. Most of the remaining ManagedEditor and ViewerEditor
 * methods report fixed capabilities or do nothing.
 */
package com.pelvivan.kickelhahn.core.ui.errorlog;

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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public final class ErrorLogPanel extends ViewerEditor implements ManagedEditor {

    /**
     * Created in the constructor; it shows records only after a caller registers it with a Logger.
     */
    private Handler logHandler;
    /**
     * Holds the HTML rendering; printing, select-all and the clipboard actions all act on this
     * pane.
     */
    private JTextPane editorPane = new JTextPane();
    private JScrollPane scrollPane = new JScrollPane();
    private IconButton saveButton;
    private IconButton clearButton;
    /**
     * Plain-text mirror of the log. The handler appends to it and clearLog empties it, and it is
     * what saveLog and writeContent write to disk.
     */
    private String logText = "";

    public ErrorLogPanel(MainFrame app) {
        setApp(app);
        logHandler = new Handler() {

            // The rows collected so far; the whole document is rebuilt from them on every record.
            // Records from several threads are taken one at a time.
            String rows = "";

            @Override
            public final synchronized void publish(LogRecord record) {
                SimpleDateFormat sdf;
                // The timestamp is day.month.year with a 24-hour clock and no leading zero on the
                // hour.
                String time = (sdf = new SimpleDateFormat("dd.MM.yyyy H:mm:ss")).format(new Date(record.getMillis()));
                String color = "blue";
                String file = "information16x16.png";

                // Levels are matched by identity against these two constants; INFO, FINE, CONFIG
                // and any other level keep the blue information style.
                if (record.getLevel() == Level.WARNING) {
                    color = "#F18B11";
                    file = "warning16x16.png";
                }
                if (record.getLevel() == Level.SEVERE) {
                    color = "red";
                    file = "error16x16.png";
                }

                // The icons are the application's images on the classpath, as loadIcon reads them.
                String ref = ErrorLogPanel.class.getResource("/images/" + file).toString();
                rows = rows + "<tr><font color='" + color + "'><td><img src='"
                        + ref + "'></td><td>" + time + "</td><td>&nbsp;" + record.getMessage()
                        + "</td></font></tr>";
                // One entry per line in the saved log.
                logText += time + " " + record.getMessage() + System.getProperty("line.separator");
                // html is final so the Runnable can capture it. Each record re-renders every row
                // collected so far, so the cost grows with the number of records.
                final String html = "<html><table>" + rows + "</table></html>";
                // The pane is changed on the event thread; a record from another thread is shown
                // from there later.
                Runnable show = new Runnable() {
                    public void run() {
                        editorPane.setText(html);
                        setButtonsEnabled(true);
                        // Moving the caret to the end scrolls the pane to the newest row.
                        editorPane.setCaretPosition(editorPane.getDocument().getLength());
                    }
                };
                // On the event thread the record is shown at once instead of being queued.
                if (SwingUtilities.isEventDispatchThread()) {
                    show.run();
                } else {
                    SwingUtilities.invokeLater(show);
                }
            }

            @Override
            public final synchronized void flush() {
                // Clears only the HTML rows; clearLog also empties the text a save writes.
                rows = "";
            }

            @Override
            public final void close()
                    throws SecurityException {
            }

        };

        StyleSheet styleSheet;
        (styleSheet = new StyleSheet()).addRule("body {font-family: Arial; font-size: 12pt; font-style: normal; font-weight: normal;}");
        editorPane.setEditorKit(new HTMLEditorKit());
        editorPane.setDocument(new HTMLDocument(styleSheet));
        editorPane.setEditable(false);
        scrollPane.setViewportView(editorPane);
        JPanel panel;
        (panel = new JPanel()).setLayout(new GridLayout(1, 1, 5, 5));
        panel.add(scrollPane);
        add(panel, BorderLayout.CENTER);

        addButtonRow(1);
        // saveAction and clearAction are field initialisers, which run before this constructor
        // body, so they are already set when the buttons are built.
        saveButton = new IconButton(app.loadIcon("save.png"), saveAction);
        saveButton.setToolTipText("Save");
        clearButton = new IconButton(app.loadIcon("clear.png"), clearAction);
        clearButton.setToolTipText("Clear");
        addToolbarComponent(saveButton);
        addToolbarComponent(clearButton);
    }

    private AbstractAction saveAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent e) {
            saveLog();
        }

    };

    private AbstractAction clearAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent e) {
            clearLog();
        }

    };

    /**
     * Returns the log handler that should be registered with a Logger.
     */
    public final Handler getLogHandler() {
        return logHandler;
    }

    /**
     * Loops until the user cancels or a file is written. Any extension other than log is changed
     * to txt through FileUtils.changeExtension, and declining the overwrite prompt reopens the
     * chooser.
     */
    public final void saveLog() {
        ExtendedFileChooser chooser;
        (chooser = new ExtendedFileChooser(getApp().getAppPath())).addExtensionFilter(new String[]{
            "txt", "log"}, "Log File");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle("Save");
        chooser.setApproveButtonText("Save");
        chooser.setApproveButtonToolTipText("Save selected file to...");

        File file = null;
        while (chooser.showSaveDialog(getApp().getOwnerFrame()) == JFileChooser.APPROVE_OPTION) {
            if (!FileUtils.getExtension(file = chooser.getSelectedFile()).equals("log")) {
                file = FileUtils.changeExtension(file, "txt");
            }
            if (file.exists() && ExtendedFileChooser.confirmOverwrite(getApp().getOwnerFrame()) != JOptionPane.YES_OPTION) {
                continue;
            }
            writeFile(file);
            // Ends the loop after one write; a failed write is reported inside writeFile and does
            // not reopen the chooser.
            break;
        }
    }

    /**
     * Uses FileWriter, so the platform's default encoding applies. An IOException goes to the main
     * frame's showError instead of to the caller.
     */
    private void writeFile(File f) {
        try {
            FileWriter writer;
            (writer = new FileWriter(f)).write(logText);
            writer.close();
        } catch (IOException e) {
            getApp().getMainFrame().showError(e);
        }
    }

    /**
     * flush empties the handler's HTML rows, so the next record starts a fresh table. The text
     * copy, the pane and the buttons are reset here.
     */
    public final void clearLog() {
        logHandler.flush();
        logText = "";
        editorPane.setText("");
        setButtonsEnabled(false);
    }

    @Override
    public final void close() {
        // Closing the editor discards every entry collected so far.
        clearLog();
    }

    @Override
    public final String getTabTitle() {
        return "Errors";
    }

    @Override
    public final void newFile() {
    }

    @Override
    protected final void readContent(File file) throws Exception {
    }

    @Override
    protected final void writeContent(File file) throws IOException {
        // The editor framework's save path writes the same plain text as saveLog.
        writeFile(file);
    }

    public final boolean canSave() {
        return true;
    }

    public final boolean canOpen() {
        return false;
    }

    public final boolean canPrint() {
        return true;
    }

    public final boolean canCut() {
        return false;
    }

    public final boolean canCopy() {
        return false;
    }

    public final boolean canPaste() {
        return true;
    }

    /**
     * On an HTML pane getText returns the serialized markup, and that is what TextPrinter receives
     * along with the pane's font. null comes back only when that text has length zero.
     */
    public final Printable createPrintable() {
        if (editorPane.getText().length() == 0) {
            return null;
        }
        return new TextPrinter(editorPane.getText(), editorPane.getFont());
    }

    public final void onOpen() {
    }

    public final void onSave() {
    }

    public final void onNew() {
    }

    @Override
    public final void applyEditable(boolean value) {
    }

    public final void selectAllText() {
        editorPane.selectAll();
    }

    public final void cut() {
        // Reuses the pane's own Ctrl+X binding, so cut runs whatever action the installed key map
        // assigns to it.
        editorPane.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                InputEvent.CTRL_MASK)).actionPerformed(null);
    }

    public final void copy() {
        editorPane.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK)).actionPerformed(null);
    }

    public final void paste() {
        editorPane.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                InputEvent.CTRL_MASK)).actionPerformed(null);
    }

    @Override
    public final ManagedEditor getTarget() {
        return this;
    }

    @Override
    public final String getName() {
        return "Errors";
    }

    @Override
    public final String getIconPath() {
        // The path is joined with File.separator, so it uses the platform's separator.
        return "editors" + File.separator + "errorLogVE16x16.png";
    }

    @Override
    protected final boolean isRecentFileEnabled() {
        return false;
    }

    public final boolean isModified2() {
        return false;
    }

    public final boolean isReadOnly3() {
        return false;
    }
}
