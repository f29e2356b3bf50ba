package com.pelvivan.kickelhahn.core.ui;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.HtmlMessageDialog;
import com.pelvivan.common.update.RemoteVersion;
import com.pelvivan.common.update.VersionManager;
import com.pelvivan.common.utils.TextUtils;
import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.formats.common.FormatHandler;
import com.pelvivan.kickelhahn.core.manager.configuration.ConfigDefaults;
import com.pelvivan.kickelhahn.core.manager.configuration.XmlConfiguration;
import com.pelvivan.kickelhahn.core.manager.project.ProjectManager;
import com.pelvivan.kickelhahn.core.manager.tap.TapManager;
import com.pelvivan.kickelhahn.core.manager.zoom.ZoomManager;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.board.settings.BoardSettingsPage;
import com.pelvivan.kickelhahn.core.ui.common.AboutDialog;
import com.pelvivan.kickelhahn.core.ui.common.IconButton;
import com.pelvivan.kickelhahn.core.ui.common.IconToggleButton;
import com.pelvivan.kickelhahn.core.ui.common.LoadingDialog;
import com.pelvivan.kickelhahn.core.ui.common.WindowClosingListener;
import com.pelvivan.kickelhahn.core.ui.comment.CommentViewer;
import com.pelvivan.kickelhahn.core.ui.device.ConnectionController;
import com.pelvivan.kickelhahn.core.ui.diagnostic.DiagnosticInformationEditor;
import com.pelvivan.kickelhahn.core.ui.diagnostic.TestConstructorPanel;
import com.pelvivan.kickelhahn.core.ui.errorlog.ErrorLogPanel;
import com.pelvivan.kickelhahn.core.ui.event.UiEvent;
import com.pelvivan.kickelhahn.core.ui.event.UiEventListener;
import com.pelvivan.kickelhahn.core.ui.image.ImageViewer;
import com.pelvivan.kickelhahn.core.ui.info.InfoViewer;
import com.pelvivan.kickelhahn.core.ui.netlist.NetlistViewer;
import com.pelvivan.kickelhahn.core.ui.project.ProjectViewer;
import com.pelvivan.kickelhahn.core.ui.project.settings.ProjectFoldersPanel;
import com.pelvivan.kickelhahn.core.ui.settings.ExportSettingsPanel;
import com.pelvivan.kickelhahn.core.ui.settings.GeneralSettingsPanel;
import com.pelvivan.kickelhahn.core.ui.signal.SignalWatcherEditor;
import com.pelvivan.kickelhahn.core.ui.svf.SvfEditor;
import com.pelvivan.kickelhahn.core.ui.text.TextEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerTabManager;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardChipGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.BoardEditGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ProjectViewerGroup;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;
import com.pelvivan.kickelhahn.core.ui.window.ComponentDetailsDialog;
import com.pelvivan.kickelhahn.core.ui.window.OutlookWindow;
import com.pelvivan.kickelhahn.core.ui.window.TapStateDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Main application window.
 * 
 * The main layout consists of a main menu bar at the top, a tool bar under the
 * menu bar, a status bar at the bottom and a variety of editors, viewers and
 * panels in the center. The central window area is split into several panes.
 * Subclasses complete the user interface in {@link #initComponents()}.
 */
public abstract class MainFrame extends javax.swing.JFrame implements ClipboardOwner, UiEventListener {

    /**
     * Textual label at the lower part of the visual interface which describes
     * current activity of the application.
     */
    protected JLabel statusLabel = new JLabel();
    /**
     * Textual label at the lower part of the visual interface which displays the
     * details of the communication with the targeted hardware device.
     */
    protected JLabel deviceStatusLabel = new JLabel();

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new project. Invoked by the
     * "newProjectItem" and "popupNewProjectItem".
     */
    private Action newProjectAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().addFilesDialog();
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new BSDL File. Invoked by the
     * "newBsdlItem" and "popupNewBsdlItem".
     */
    private Action importBsdlAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().newFile(projectViewer.getDirectory(), "BSDL", "bsd");
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new Netlist File. Invoked by the
     * "newNetlistItem" and "popupNewNetlistItem".
     */
    private Action importNetlistAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().newFile(projectViewer.getDirectory(), "Netlist", "nl");
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new SVF File. Invoked by the
     * "newSvfItem" and "popupNewSvfItem".
     */
    private Action importSvfAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().newFile(projectViewer.getDirectory(), "SVF", "svf");
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new Logic Model. Invoked by the
     * "newLogicModelItem" and "popupNewLogicModelItem".
     */
    private Action importLogicModelAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().newFile(projectViewer.getDirectory(), "Decision Diagram", "agm");
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new folder. Invoked by the
     * "newFolderItem" and "popupNewFolderItem".
     */
    private Action newFolderAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().newFolder(projectViewer.getDirectory());
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new file. Invoked by the
     * "newPlainFileItem" and "popupNewPlainFileItem".
     */
    private Action newPlainFileAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().newFile(projectViewer.getDirectory(), "", "");
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the creation of a new object of the type, which is
     * edited by the current view of the document window. If the current view is
     * not designated for creation of new objects, the "popupNewMenu"
     * displaying all possible new object creation commands is activated. Action
     * of "newButton".
     */
    private Action showNewPopupAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            // When the active viewer can create its own kind of file, that runs directly;
            // otherwise the New popup opens at the button's center.
            if (viewerManager.getActiveViewer().getTarget() != null
                    && viewerManager.getActiveViewer().getTarget().canCreateNew()) {
                viewerManager.getActiveViewer().tryNewFile();
            } else {
                newPopupMenu.show(newButton, newButton.getX() + newButton.getWidth() / 2,
                        newButton.getY() + newButton.getHeight() / 2);
            }
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for opening a project. Invoked by the "openItem".
     * Action of "openButton".
     */
    protected Action openAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            getProjectManager().openProjectDialog();
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for saving the currently edited file. Invoked by the
     * "saveItem". Action of "saveButton".
     */
    protected Action saveAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            // A failed save, such as one with no file yet, falls through to Save As.
            if (viewerManager.getActiveViewer().save()) {
                setSaveEnabled(false);
            } else {
                saveAsAction.actionPerformed(e);
            }
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for saving the currently edited file as a new file. The
     * action invocation is followed by appearing of Save As Dialog, through
     * which the user can save the file. Invoked by the "saveAsItem".
     */
    protected Action saveAsAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            File file;
            if ((file = getProjectManager().showSaveAsDialog(viewerManager.getActiveViewer().getFile(), null, null)) != null) {
                viewerManager.getActiveViewer().saveAs(file);
            }
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for printing of the currently edited file. The action
     * invocation is followed by appearing of a Print dialog, through which the
     * user can print the file. Invoked by the "printItem". Action of
     * "printButton".
     */
    protected Action printAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            if (viewerManager.getActiveViewer() == null) {
                return;
            }
            HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            aset.add(MediaSizeName.ISO_A4);
            printerJob = PrinterJob.getPrinterJob();
            // The printable area keeps a 36-point margin on each side (half an inch); on A4, 595
            // points wide, that leaves 523 points.
            printerJob.setJobName("Trainer 1149 is printing");
            if (printerJob.printDialog(aset)) {
                try {
                    // A null printable means there is nothing to print.
                    if (viewerManager.getActiveViewer().getTarget() != null
                            && viewerManager.getActiveViewer().getTarget().createPrintable() != null) {
                        PageFormat pf = printerJob.defaultPage();
                        Paper p = pf.getPaper();
                        // Margins are applied to the default page after the dialog; the A4 size in
                        // the attribute set only affects the dialog.
                        p.setImageableArea(36, 36, p.getWidth() - 72, p.getHeight() - 72);
                        pf.setPaper(p);
                        PageFormat pg = printerJob.validatePage(pf);
                        printerJob.setPrintable(viewerManager.getActiveViewer().getTarget().createPrintable(), pg);
                        printerJob.print();
                    }
                } catch (PrinterException pe) {
                    // Print failures are logged and shown in an error dialog.
                    showError(pe);
                }
            }
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for the undoing the last editing operation. Invoked by
     * the "undoItem". Action of "undoButton".
     */
    protected Action undoAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent e) {
            viewerManager.getActiveViewer().getTarget().undo();
        }
    };

    /**
     * This Action specifies the recipe for handling the menu, tool bar item and
     * keyboard command for reapplying of the last undone editing operation.
     * Invoked by the "redoItem". Action of "redoButton".
     */
    protected Action redoAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent e) {
            viewerManager.getActiveViewer().getTarget().redo();
        }
    };

    /** Main menu bar of the application window. */
    protected JMenuBar menuBar = new JMenuBar();

    /** Tool bar of the application window. */
    protected JToolBar toolBar = new JToolBar("Common toolbar");

    /** Contains commands for working with files and project items. */
    protected JMenu fileMenu;

    /**
     * Contains commands for creating of BSDL, Netlist, SVF Files and Logic
     * Model, commands for creation of a new project, folder or plain file.
     */
    protected JMenu newMenu;
    protected IconButton newButton;

    /**
     * Contains items for creating a new Project, BSDL File, Netlist File, SVF
     * File, Logic Model, Folder or Plain File.
     */
    protected JMenuItem newProjectItem, newBsdlItem, newNetlistItem, newSvfItem, newLogicModelItem, newFolderItem, newPlainFileItem;

    /**
     * Contains items for creating a new Project, BSDL File, Netlist File, SVF
     * File, Logic Model, Folder or Plain File.
     */
    protected JPopupMenu newPopupMenu;

    /**
     * "newPopupMenu"'s items for creation a new project, BSDL File, Netlist
     * File, Logic Model, SVF File, folder or plain file.
     */
    protected JMenuItem popupNewProjectItem, popupNewBsdlItem, popupNewNetlistItem, popupNewLogicModelItem, popupNewSvfItem, popupNewFolderItem, popupNewPlainFileItem;

    /** Opens a project. */
    protected JMenuItem openItem;
    protected IconButton openButton;

    /** Closes the editor, which is currently active. */
    protected JMenuItem closeItem;

    /** Closes the currently active project. */
    protected JMenuItem closeProjectItem;

    /** Saves data from the currently active editor into the currently open file. */
    protected JMenuItem saveItem;
    protected IconButton saveButton;

    /** Saves data from the currently active editor into a new file. */
    protected JMenuItem saveAsItem;

    /**
     * Menu that contains items for loading files in different formats into
     * Trainer.
     */
    protected JMenu importMenu;

    /** Imports of files in a different formats into Trainer. */
    protected JMenuItem importBsdlMenuItem;
    protected JMenuItem importNetlistMenuItem;
    protected JMenuItem importVectorsItem;
    protected JMenuItem importLogicModelMenuItem;
    protected JMenuItem importOtherItem;

    /** Exports file from Trainer. */
    protected JMenuItem exportItem;

    /** Prints data from the currently active editor. */
    protected JMenuItem printItem;
    protected IconButton printButton;

    /** Exits application. */
    protected JMenuItem exitItem;

    /**
     * Menu that contains commands for editing texts and various objects in
     * working with documents within the current editor.
     */
    protected JMenu editMenu;

    /** Undoes the last editing operation. */
    protected JMenuItem undoItem;
    protected IconButton undoButton;

    /** Reapplies last undone editing operation. */
    protected JMenuItem redoItem;
    protected IconButton redoButton;

    /** Cuts current selection. */
    protected JMenuItem cutItem;

    /** Copies current selection. */
    protected JMenuItem copyItem;

    /** Pastes clipboard contents. */
    protected JMenuItem pasteItem;

    /** Deletes current selection. */
    protected JMenuItem deleteItem;

    /** Selects all in the currently active editor. */
    protected JMenuItem selectAllItem;

    /**
     * Menu that contains commands for changing the board display modes.
     */
    protected JMenu viewMenu;

    /** Button Group used for updating the visual state of viewMenu's items. */
    protected ButtonGroup viewButtonGroup;

    /** Turns on the System Overview display mode of the board viewer. */
    protected JRadioButtonMenuItem systemOverviewItem;

    /** Turns on the TAP Chain display mode of the board viewer. */
    protected JRadioButtonMenuItem tapChainItem;

    /** Menu for choosing application work mode. */
    protected JMenu modeMenu;

    /** Button Group used for updating the visual state of modeMenu's items. */
    protected ButtonGroup modeButtonGroup;

    /** Choose Project mode of the application. */
    protected JRadioButtonMenuItem projectModeItem;
    protected IconToggleButton projectModeButton;

    /** Choose Debug mode of the application. */
    protected JRadioButtonMenuItem debugModeItem;
    protected IconToggleButton debugModeButton;

    /** Choose Board Edit mode of the application. */
    protected JRadioButtonMenuItem boardEditModeItem;
    protected IconToggleButton boardEditModeButton;

    /** Contains commands for establishing connection with hardware. */
    protected JMenu deviceMenu;

    /** Connects to the hardware. */
    protected JMenuItem connectItem;

    /** Disconnects from the hardware. */
    protected JMenuItem disconnectItem;

    /**
     * Menu that contains commands for showing/hiding the component, tap state
     * diagram and board outlook windows as well as settings dialog.
     */
    protected JMenu windowMenu;

    /**
     * Displays/hides the board outlook window.
     * 
     * @see com.pelvivan.kickelhahn.core.ui.window.OutlookWindow
     */
    protected JCheckBoxMenuItem outlookItem;

    /**
     * Displays/hides the component details window.
     * 
     * @see com.pelvivan.kickelhahn.core.ui.window.ComponentDetailsDialog
     */
    protected JCheckBoxMenuItem componentDetailsItem;

    /**
     * Displays/hides the tap state diagram window.
     * 
     * @see com.pelvivan.kickelhahn.core.ui.window.TapStateDialog
     */
    protected JCheckBoxMenuItem tapStateDiagramItem;
    protected IconToggleButton tapStateDiagramButton;

    /** Displays a set of dialogs for configuring various data. */
    protected JMenuItem settingsItem;

    /**
     * Menu that contains commands for showing information about the program.
     */
    protected JMenu helpMenu;

    /** Displays About Dialog window. */
    protected JMenuItem aboutItem;

    /** Contains progress bar, status label and device status label. */
    protected JPanel bottomPanel;

    /** Reflects progress of ongoing hardware communications. */
    protected JProgressBar progressBar;
    protected JTabbedPane lowerTabs;
    protected JTabbedPane leftTabs;
    protected JTabbedPane rightTabs;
    protected OutlookWindow outlookWindow;
    protected ComponentDetailsDialog componentDetailsWindow;
    protected TapStateDialog tapStateWindow;

    /**
     * Manages interaction between viewers/editors, tab panes in which they are
     * accommodated and the organizing application actions.
     */
    public ViewerTabManager viewerManager = new ViewerTabManager(this);

    /** Board editor providing graphical representation of a board. */
    public BoardViewer boardViewer;

    /** Project viewer providing a file tree of a user-defined project. */
    protected ProjectViewer projectViewer;

    /** SVF editor. */
    protected SvfEditor svfViewer;

    /** Error log panel; receives the output of the "main" logger. */
    protected ErrorLogPanel errorLogViewer;

    /** Comment viewer. */
    protected CommentViewer commentViewer;

    /** Signal watcher editor. */
    protected SignalWatcherEditor signalViewer;

    /** Info viewer. */
    protected InfoViewer infoViewer;

    /** Text editor. */
    protected TextEditor textViewer;

    /** Image viewer. */
    protected ImageViewer imageViewer;

    /** Diagnostic Information Editor. */
    protected DiagnosticInformationEditor diagnosticViewer;

    /** Netlist editor. */
    protected NetlistViewer netlistViewer;

    /** Stores user preferences. */
    protected XmlConfiguration configManager;

    /** Manages project files. */
    protected ProjectManager projectManager;

    /** Provides common services related to communication with hardware. */
    protected ConnectionController deviceManager;

    /**
     * Contains file installation path obtained from {@link #getApplicationPath}
     * method.
     */
    public String appPath;

    /**
     * Number of recent-project entries (including the trailing separator)
     * currently inserted into the File menu.
     */
    public int recentProjectCount = 0;

    /**
     * Hash map of the registered viewers (editors), keyed by their IDs.
     */
    protected HashMap viewersById = new HashMap();

    /** Provides printing jobs used for printing. */
    public PrinterJob printerJob;

    /**
     * Vertical split pane holding the left/right tab panes on top and the
     * lower tab pane at the bottom.
     */
    protected JSplitPane mainSplitPane;

    /** LoadingDialog instance. */
    private LoadingDialog loadingDialog;

    /**
     * The "main" logger, held here: the log manager keeps loggers only weakly, and a collected
     * logger would take the error log panel's handler with it.
     */
    private static final Logger mainLogger = Logger.getLogger("main");

    /** Test constructor panel. */
    protected TestConstructorPanel diagnosticManager;

    /**
     * Constructor.
     * 
     * @param args
     *            Command line arguments; not used here, see
     *            {@link #openStartupProject(String[])}.
     */
    public MainFrame(String[] args) {
        /*
         * Sets the application title. Starts creating the visual layout of the
         * application window.
         */
        super("Trainer 1149 by Example Works");
        /*
         * Perform the initialization of some variables.
         */
        initialize();
        // The frame is 50 pixels smaller than the screen in each direction; with the 20-pixel
        // offset below, a 1920x1080 screen gives a 1870x1030 window at (20,20).
        setSize(getToolkit().getScreenSize().width - 50, getToolkit().getScreenSize().height - 50);
        // A size kept in the configuration from the last run replaces that default.
        setSize(configManager.getMainSize(getSize()));
        setLocation(20, 20);
        setResizable(true);
        setIconImage(loadIcon("kick16x16.png").getImage());

        /*
         * Loading dialog with the splash screen that appears at the application
         * startup.
         */
        if (configManager.getSplash()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.display();
        }

        // <editor-fold defaultstate="collapsed"
        // desc=" Constructing of UI items ">
        fileMenu = new JMenu("File");
        newMenu = new JMenu("New");
        newButton = new IconButton(loadIcon("new.png"), showNewPopupAction);
        newProjectItem = new JMenuItem("Project...", loadIcon("files" + File.separator + "folderProject16x16.png"));
        newBsdlItem = new JMenuItem("BSDL File...",  loadIcon("files" + File.separator + "fileBSDL16x16.png"));
        newNetlistItem = new JMenuItem("Netlist File...",  loadIcon("files" + File.separator + "fileNL16x16.png"));
        newSvfItem = new JMenuItem("SVF File...",  loadIcon("files" + File.separator + "fileSVF16x16.png"));
        newLogicModelItem = new JMenuItem("Logic Model...",  loadIcon("files" + File.separator + "fileAGM16x16.png"));
        newFolderItem = new JMenuItem("Folder...",  loadIcon("files" + File.separator + "folderClosed16x16.png"));
        newPlainFileItem = new JMenuItem("Plain File...",  loadIcon("files" + File.separator + "filePlain16x16.png"));
        newPopupMenu = new JPopupMenu("New");
        popupNewProjectItem = new JMenuItem("Project...",  loadIcon("files" + File.separator + "folderProject16x16.png"));
        popupNewBsdlItem = new JMenuItem("BSDL File...",  loadIcon("files" + File.separator + "fileBSDL16x16.png"));
        popupNewNetlistItem = new JMenuItem("Netlist File...", loadIcon("files" + File.separator + "fileNL16x16.png"));
        popupNewLogicModelItem = new JMenuItem("Logic Model...",  loadIcon("files" + File.separator + "fileAGM16x16.png"));
        popupNewSvfItem = new JMenuItem("SVF File...", loadIcon("files" + File.separator + "fileSVF16x16.png"));
        popupNewFolderItem = new JMenuItem("Folder...",  loadIcon("files" + File.separator + "folderClosed16x16.png"));
        popupNewPlainFileItem = new JMenuItem("Plain File...", loadIcon("files" + File.separator + "filePlain16x16.png"));
        openItem = new JMenuItem("Open...",  loadIcon("open.png"));
        openButton = new IconButton(loadIcon("open.png"), openAction);
        closeItem = new JMenuItem("Close",  loadIcon("none16x16.png"));
        closeProjectItem = new JMenuItem("Close Project",  loadIcon("none16x16.png"));
        saveItem = new JMenuItem("Save", loadIcon("save.png"));
        saveButton = new IconButton(loadIcon("save.png"), saveAction);
        saveAsItem = new JMenuItem("Save As...", loadIcon("saveAs.png"));
        importMenu = new JMenu("Import");
        importBsdlMenuItem = new JMenuItem("Boundary Scan Description...");
        importNetlistMenuItem = new JMenuItem("Netlist...");
        importVectorsItem = new JMenuItem("Vectors...");
        importLogicModelMenuItem = new JMenuItem("Logic Model...");
        importOtherItem = new JMenuItem("Other...");
        exportItem = new JMenuItem("Export...",  loadIcon("export16x16.png"));
        printItem = new JMenuItem("Print...", loadIcon("print.png"));
        printButton = new IconButton(loadIcon("print.png"), printAction);
        exitItem = new JMenuItem("Exit",  loadIcon("none16x16.png"));
        editMenu = new JMenu("Edit");
        undoItem = new JMenuItem("Undo", loadIcon("undo.png"));
        undoButton = new IconButton(loadIcon("undo.png"), undoAction);
        redoItem = new JMenuItem("Redo", loadIcon("redo.png"));
        redoButton = new IconButton(loadIcon("redo.png"), redoAction);
        cutItem = new JMenuItem("Cut", loadIcon("cut16x16.png"));
        copyItem = new JMenuItem("Copy", loadIcon("copy16x16.png"));
        pasteItem = new JMenuItem("Paste", loadIcon("paste16x16.png"));
        deleteItem = new JMenuItem("Delete", loadIcon("delete16x16.png"));
        selectAllItem = new JMenuItem("Select All", loadIcon("selectAll16x16.png"));
        viewMenu = new JMenu("View");
        viewButtonGroup = new ButtonGroup();
        systemOverviewItem = new JRadioButtonMenuItem("System Overview", true);
        tapChainItem = new JRadioButtonMenuItem("TAP Chain", true);
        modeMenu = new JMenu("Mode");
        modeButtonGroup = new ButtonGroup();
        projectModeItem = new JRadioButtonMenuItem("Project", true);
        debugModeItem = new JRadioButtonMenuItem("Debug");
        boardEditModeItem = new JRadioButtonMenuItem("Board Edit");
        deviceMenu = new JMenu("Device");
        connectItem = new JMenuItem("Connect Hardware...");
        disconnectItem = new JMenuItem("Disconnect");
        windowMenu = new JMenu("Window");
        outlookItem = new JCheckBoxMenuItem("Outlook", loadIcon("windowOutlook16x16.png"));
        componentDetailsItem = new JCheckBoxMenuItem("Component Details", loadIcon("windowComponentDetails16x16.png"));
        tapStateDiagramItem = new JCheckBoxMenuItem("TAP State Diagram", loadIcon("editors" + File.separator + "tapVE16x16.png"));
        settingsItem = new JMenuItem("Settings...", loadIcon("settings.png"));
        helpMenu = new JMenu("Help");
        aboutItem = new JMenuItem("About...", loadIcon("about16x16.png"));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Adding keyboard
        // shortcuts and action listeners to UI items ">
        openItem.setMnemonic('O');
        openItem.addActionListener(openAction);
        closeItem.setMnemonic('C');
        closeItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // The Project Explorer's file is the project, so closing it closes the project.
                if (viewerManager.getActiveViewer() == projectViewer) {
                    closeProjectItem.doClick(0);
                } else {
                    viewerManager.getActiveViewer().tryClose();
                }
            }
        });
        closeProjectItem.setMnemonic('R');
        closeProjectItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                getProjectManager().closeEditors();
                // Without a project the window returns to its startup title and actions.
                setTitle("Trainer 1149 by Example Works");
                setProjectActionsEnabled(false);
                updateClipboardActions();
            }
        });
        importBsdlMenuItem.setMnemonic('B');
        importBsdlMenuItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                FormatHandler handler = getProjectManager().getFormatRegistry().getBsdlFormat();
                ProjectManager manager = getProjectManager();
                projectViewer.getDirectory();
                manager.importFiles(handler.getExtensions(), handler.getDescription());
            }
        });
        importNetlistMenuItem.setMnemonic('N');
        importNetlistMenuItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                FormatHandler handler = getProjectManager().getFormatRegistry().getNetlistFormat();
                ProjectManager manager = getProjectManager();
                projectViewer.getDirectory();
                manager.importFiles(handler.getExtensions(), handler.getDescription());
            }
        });
        importVectorsItem.setMnemonic('V');
        importVectorsItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                FormatHandler handler = getProjectManager().getFormatRegistry().getSvfFormat();
                ProjectManager manager = getProjectManager();
                projectViewer.getDirectory();
                manager.importFiles(handler.getExtensions(), handler.getDescription());
            }
        });
        importLogicModelMenuItem.setMnemonic('L');
        importLogicModelMenuItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                FormatHandler handler = getProjectManager().getFormatRegistry().getAgmFormat();
                ProjectManager manager = getProjectManager();
                projectViewer.getDirectory();
                manager.importFiles(handler.getExtensions(), handler.getDescription());
            }
        });
        importOtherItem.setMnemonic('O');
        importOtherItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                ProjectManager manager = getProjectManager();
                projectViewer.getDirectory();
                manager.importFiles(new String[] {}, "");
            }
        });
        newProjectItem.setMnemonic('P');
        newProjectItem.addActionListener(newProjectAction);
        popupNewProjectItem.setMnemonic('P');
        popupNewProjectItem.addActionListener(newProjectAction);
        newBsdlItem.setMnemonic('B');
        newBsdlItem.addActionListener(importBsdlAction);
        popupNewBsdlItem.setMnemonic('B');
        popupNewBsdlItem.addActionListener(importBsdlAction);
        newNetlistItem.setMnemonic('N');
        newNetlistItem.addActionListener(importNetlistAction);
        popupNewNetlistItem.setMnemonic('N');
        popupNewNetlistItem.addActionListener(importNetlistAction);
        newSvfItem.setMnemonic('S');
        newSvfItem.addActionListener(importSvfAction);
        popupNewSvfItem.setMnemonic('S');
        popupNewSvfItem.addActionListener(importSvfAction);
        newLogicModelItem.setMnemonic('L');
        newLogicModelItem.addActionListener(importLogicModelAction);
        popupNewLogicModelItem.setMnemonic('L');
        popupNewLogicModelItem.addActionListener(importLogicModelAction);
        newFolderItem.setMnemonic('F');
        newFolderItem.addActionListener(newFolderAction);
        popupNewFolderItem.setMnemonic('F');
        popupNewFolderItem.addActionListener(newFolderAction);
        newPlainFileItem.setMnemonic('A');
        newPlainFileItem.addActionListener(newPlainFileAction);
        popupNewPlainFileItem.setMnemonic('A');
        popupNewPlainFileItem.addActionListener(newPlainFileAction);
        saveItem.setMnemonic('S');
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
        saveItem.setEnabled(false);
        saveItem.addActionListener(saveAction);
        saveAsItem.setMnemonic('A');
        saveAsItem.addActionListener(saveAsAction);
        importMenu.setIcon(loadIcon("import16x16.png"));
        importMenu.setMnemonic('I');
        exportItem.setMnemonic('E');
        exportItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                File file = getProjectManager().exportDialog(projectViewer.getSelectedFolder(), (String[]) null, (String) null);
                if (file != null) {
                    getProjectManager().copyFile(projectViewer.getSelectedFolder(), file);
                }
            }
        });
        printItem.setMnemonic('P');
        printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
        printItem.addActionListener(printAction);
        exitItem.setMnemonic('X');
        exitItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // Window locations are handled before exiting; closing the window takes the same
                // step through the listener below.
                configManager.restoreLocations();
                exit();
            }
        });
        addWindowListener(new WindowClosingListener() {

            @Override
            public final void windowClosing(WindowEvent e) {
                configManager.restoreLocations();
            }
        });
        undoItem.setMnemonic('U');
        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
        undoItem.addActionListener(undoAction);
        redoItem.setMnemonic('R');
        redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK));
        redoItem.addActionListener(redoAction);
        cutItem.setMnemonic('T');
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
        cutItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                viewerManager.getActiveViewer().getTarget().cut();
            }
        });
        copyItem.setMnemonic('C');
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
        copyItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                viewerManager.getActiveViewer().getTarget().copy();
            }
        });
        pasteItem.setMnemonic('P');
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
        pasteItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                viewerManager.getActiveViewer().getTarget().paste();
            }
        });
        deleteItem.setMnemonic('D');
        deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                viewerManager.getActiveViewer().getTarget().deleteSelection();
            }
        });
        selectAllItem.setMnemonic('A');
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
        selectAllItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                viewerManager.getActiveViewer().getTarget().selectAllText();
            }
        });
        systemOverviewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.SHIFT_MASK | Event.ALT_MASK));
        tapChainItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.SHIFT_MASK | Event.ALT_MASK));
        viewButtonGroup.add(systemOverviewItem);
        viewButtonGroup.add(tapChainItem);
        systemOverviewItem.setMnemonic('S');
        systemOverviewItem.addItemListener(new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                // Choosing System Overview uses board display mode 1 in debug mode and 0
                // otherwise; TAP Chain always uses 3.
                boardViewer.setDisplayMode(viewerManager.getActiveGroup() == ViewerGroup.getDebugGroup() ? 1 : 0);
            }
        });
        tapChainItem.setMnemonic('T');
        tapChainItem.addItemListener(new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                boardViewer.setDisplayMode(3);
            }
        });
        modeButtonGroup.add(projectModeItem);
        modeButtonGroup.add(debugModeItem);
        modeButtonGroup.add(boardEditModeItem);
        projectModeItem.setMnemonic('P');
        projectModeItem.setIcon(loadIcon("projectMode16x16.png"));
        projectModeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.SHIFT_MASK | Event.ALT_MASK));
        projectModeItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                setViewerGroup(ViewerGroup.getProjectGroup());
            }
        });
        debugModeItem.setMnemonic('D');
        debugModeItem.setIcon(loadIcon("debugMode16x16.png"));
        debugModeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Event.SHIFT_MASK | Event.ALT_MASK));
        debugModeItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                setViewerGroup(ViewerGroup.getDebugGroup());
            }
        });
        boardEditModeItem.setMnemonic('B');
        boardEditModeItem.setIcon(loadIcon("boardEditMode16x16.png"));
        boardEditModeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.SHIFT_MASK | Event.ALT_MASK));
        boardEditModeItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                setViewerGroup(ViewerGroup.getBoardEditGroup());
            }
        });
        modeMenu.setMnemonic('M');
        connectItem.setMnemonic('C');
        connectItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                deviceManager.connect();
            }
        });
        disconnectItem.setMnemonic('D');
        disconnectItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                deviceManager.disconnect();
            }
        });
        outlookItem.setMnemonic('O');
        outlookItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.SHIFT_MASK | Event.ALT_MASK));
        outlookItem.addItemListener(new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                if (outlookItem.isSelected()) {
                    // Showing a window restores its stored location; hiding it stores the current
                    // one.
                    outlookWindow.setLocation(configManager.getOutlookLocation());
                } else {
                    configManager.setOutlookLocation(outlookWindow.getLocation());
                }
                outlookWindow.setVisible(outlookItem.isSelected());
            }
        });
        componentDetailsItem.setMnemonic('C');
        componentDetailsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.SHIFT_MASK | Event.ALT_MASK));
        componentDetailsItem.addItemListener(new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                if (componentDetailsItem.isSelected()) {
                    componentDetailsWindow.setLocation(configManager.getComponentLocation());
                } else {
                    configManager.setComponentLocation(componentDetailsWindow.getLocation());
                }
                componentDetailsWindow.setVisible(componentDetailsItem.isSelected());
            }
        });
        tapStateDiagramItem.setMnemonic('T');
        tapStateDiagramItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.SHIFT_MASK | Event.ALT_MASK));
        tapStateDiagramItem.addItemListener(new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                if (tapStateDiagramItem.isSelected()) {
                    tapStateWindow.setLocation(configManager.getTapstateLocation());
                } else {
                    configManager.setTapstateLocation(tapStateWindow.getLocation());
                }
                tapStateWindow.setVisible(tapStateDiagramItem.isSelected());
                // The toolbar button mirrors the menu item; its own listener sets the item again,
                // which only fires when the state changes.
                tapStateDiagramButton.setSelected(tapStateDiagramItem.isSelected());
            }
        });
        settingsItem.setMnemonic('S');
        settingsItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                showSettings();
            }
        });
        aboutItem.setMnemonic('A');
        aboutItem.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                AboutDialog dialog = new AboutDialog(MainFrame.this);
                dialog.setLocationRelativeTo(getOwnerFrame());
                dialog.setVisible(true);
            }
        });
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" init UI components ">
        fileMenu.setMnemonic('F');
        editMenu.setMnemonic('E');
        viewMenu.setMnemonic('V');
        deviceMenu.setMnemonic('D');
        windowMenu.setMnemonic('W');
        helpMenu.setMnemonic('H');
        // The viewers must exist before initComponents, because subclasses place them, and before
        // the outlook window, which reads the board from boardViewer.
        initViewers();
        initComponents();
        // This depends on boardViewer having been created in initViewers; constructing it earlier
        // throws a NullPointerException.
        outlookWindow = new OutlookWindow(this, boardViewer.getBoard());
        outlookWindow.addWindowListener(new WindowClosingListener() {

            @Override
            public final void windowClosing(WindowEvent e) {
                // Closing a side window by its frame unchecks the matching item, and that item's
                // listener stores the location.
                outlookItem.setSelected(false);
            }
        });
        componentDetailsWindow = new ComponentDetailsDialog(this);
        componentDetailsWindow.addWindowListener(new WindowClosingListener() {

            @Override
            public final void windowClosing(WindowEvent e) {
                componentDetailsItem.setSelected(false);
            }
        });
        tapStateWindow = new TapStateDialog(this);
        tapStateWindow.addWindowListener(new WindowClosingListener() {

            @Override
            public final void windowClosing(WindowEvent e) {
                tapStateDiagramItem.setSelected(false);
            }
        });
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" init MainFrame layout ">
        if (configManager.getSplash()) {
            // loadingDialog is only created when the splash setting was true at startup; the same
            // getSplash check guards every later use.
            loadingDialog.setMessage("Initializing...");
        }
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

        // status label
        statusLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

        // progress bar
        progressBar = new JProgressBar();
        progressBar.setString("");
        progressBar.setStringPainted(true);

        // status label panel
        JPanel labelPanel = new JPanel();
        labelPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        labelPanel.setLayout(new GridLayout(1, 1));
        JPanel labelInner = new JPanel();
        labelInner.setBorder(new EmptyBorder(2, 2, 2, 2));
        labelInner.setLayout(new BoxLayout(labelInner, BoxLayout.X_AXIS));
        labelInner.add(statusLabel);
        labelPanel.add(labelInner);
        labelPanel.setMinimumSize(new Dimension(360, 30));
        labelPanel.setMaximumSize(new Dimension(360, 30));
        labelPanel.setPreferredSize(new Dimension(360, 30));

        JPanel progressPanel = new JPanel();
        progressPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        progressPanel.setLayout(new GridLayout(1, 1));
        JPanel progressInner = new JPanel();
        progressInner.setBorder(new EmptyBorder(2, 2, 2, 2));
        progressInner.setLayout(new BoxLayout(progressInner, BoxLayout.X_AXIS));
        progressInner.add(progressBar);
        progressPanel.add(progressInner);
        progressPanel.setMinimumSize(new Dimension(250, 30));
        progressPanel.setMaximumSize(new Dimension(250, 30));
        progressPanel.setPreferredSize(new Dimension(250, 30));

        // device status panel
        JPanel devicePanel = new JPanel();
        devicePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        devicePanel.setLayout(new GridLayout(1, 1));
        JPanel deviceInner = new JPanel();
        deviceInner.setBorder(new EmptyBorder(2, 2, 2, 2));
        deviceInner.setLayout(new BoxLayout(deviceInner, BoxLayout.X_AXIS));
        deviceInner.add(deviceStatusLabel);
        devicePanel.add(deviceInner);
        devicePanel.setMinimumSize(new Dimension(150, 30));
        devicePanel.setMaximumSize(new Dimension(150, 30));
        devicePanel.setPreferredSize(new Dimension(150, 30));

        // main panels
        addToBottomPanel(progressPanel);
        addToBottomPanel(labelPanel);
        addToBottomPanel(devicePanel);

        JSplitPane topSplit = new JSplitPane();
        topSplit.setLeftComponent(leftTabs);
        topSplit.setRightComponent(rightTabs);
        topSplit.setDividerSize(10);
        topSplit.setDividerLocation(300);
        topSplit.setOneTouchExpandable(true);

        mainSplitPane = new JSplitPane();
        mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainSplitPane.setLeftComponent(topSplit);
        mainSplitPane.setRightComponent(lowerTabs);
        mainSplitPane.setDividerSize(10);
        // The divider position is derived from the frame height set earlier; on a 1080-pixel
        // screen the frame is 1030 high and the divider sits at 770, leaving about 260 pixels for
        // the lower tabs.
        mainSplitPane.setDividerLocation(getHeight() - 260);
        mainSplitPane.setOneTouchExpandable(true);

        // setting up
        toolBar.setFloatable(false);
        setJMenuBar(menuBar);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(mainSplitPane, BorderLayout.CENTER);
        getContentPane().add(toolBar, BorderLayout.NORTH);

        // Actions start disabled until a project is opened and a viewer becomes active;
        // setViewModesEnabled needs boardViewer to exist, so this must run after initViewers.
        setProjectActionsEnabled(false);
        setSaveAsEnabled(false);
        setSaveEnabled(false);
        setPrintEnabled(false);
        setViewModesEnabled(false);
        setUndoRedoEnabled(false);
        setEditActionsEnabled(false);
        setPasteEnabled(false);
        setDeleteEnabled(false);
        setSelectAllEnabled(false);
        // </editor-fold>

        /*
         * Closes the splash dialog.
         */
        if (configManager.getSplash()) {
            loadingDialog.close();
        }
        /*
         * Activates the Project Viewer.
         */
        viewerManager.activateViewer(projectViewer);
    }

    /**
     * Each bottom panel component is followed by a 5-pixel gap.
     */
    protected final void addToBottomPanel(Component comp) {
        bottomPanel.add(comp);
        bottomPanel.add(Box.createHorizontalStrut(5));
    }

    /**
     * Gets the available version number from the Internet. Displays a
     * notification dialog if a different program version is available.
     */
    protected final void checkForNewVersion() {
        statusLabel.setText("Checking for new version...");
        VersionManager vm = new VersionManager("http://updates.example/1149/files/version.txt");
        RemoteVersion version = vm.fetchVersion();
        // A null result means the version could not be fetched; the status text is cleared and no
        // dialog is shown.
        if (version == null) {
            statusLabel.setText("");
            return;
        }

        String stringVersion = version.getVersion();
        // Any remote version string that differs from this literal triggers the dialog, including
        // an older version; no ordering comparison is made.
        if (!stringVersion.equals("1.0RC2")) {
            String title = "Update";
            String url = escapeHtml(version.getDownloadUrl());
            String message = "<html><body>Trainer 1149 v" + escapeHtml(stringVersion) + " is available!<br>"
                    + "Please follow the link to download a new version:<br>"
                    + "<font class=\"link\">" + "<a href=\"" + url + "\">" + url + "</a>"
                    + "</font></body></html>";
            HtmlMessageDialog dlg = new HtmlMessageDialog(title, message, this);
            dlg.setLocationRelativeTo(this);
            dlg.setModal(true);
            dlg.setVisible(true);
        }
        statusLabel.setText("");
    }

    /**
     * Escapes text for inclusion in HTML markup.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Returns an icon loaded from the /images/ resource folder on the
     * classpath.
     * 
     * @param path
     *            Path of the image relative to the /images/ folder.
     * @return ImageIcon, or null if the path is empty or the image is missing
     */
    public final ImageIcon loadIcon(String path) {
        // Null or empty paths return null; callers such as the JMenuItem constructors accept a
        // null icon and show no image.
        if (path == null || path.length() == 0) {
            return null;
        }
        String filePath = "/images/" + path;
        // Icon paths are built with File.separator, which is a backslash on Windows; classpath
        // resource names need forward slashes.
        filePath = filePath.replace('\\', '/');
        URL iconUrl = MainFrame.class.getResource(filePath);
        if (iconUrl == null) {
            // A missing image is reported on stderr and yields a null icon instead of an
            // exception, so the UI still builds.
            System.err.println("Image not found: " + filePath);
            return null;
        }

        return new ImageIcon(iconUrl);
    }

    /**
     * Initializes viewers and the Viewer Tab Manager. Sets the docking area for
     * viewers and registers the viewer groups.
     */
    protected void initViewers() {
        
        /*
         * Sets the docking area for viewers.
         */
        leftTabs = new JTabbedPane();
        viewerManager.addTabbedPane(leftTabs);
        rightTabs = new JTabbedPane();
        viewerManager.addTabbedPane(rightTabs);
        lowerTabs = new JTabbedPane();
        viewerManager.addTabbedPane(lowerTabs);

        /*
         * Initializes viewers.
         */
        boardViewer = new BoardViewer(this);
        // Only viewers registered here report UiEvents to onViewerEvent; the others do not update
        // the save and print state.
        boardViewer.addEventListener(this);
        textViewer = new TextEditor(this);
        textViewer.addEventListener(this);
        imageViewer = new ImageViewer(this);
        diagnosticViewer = new DiagnosticInformationEditor(this);
        errorLogViewer = new ErrorLogPanel(this);
        // The error log starts hidden and without a tab; logMessage adds its tab on the first
        // logged message.
        errorLogViewer.setVisible(false);
        commentViewer = new CommentViewer(this);
        signalViewer = new SignalWatcherEditor(this);
        infoViewer = new InfoViewer(this);
        projectViewer = new ProjectViewer(this);
        projectViewer.addEventListener(this);
        svfViewer = new SvfEditor(this);
        svfViewer.addEventListener(this);
        diagnosticManager = new TestConstructorPanel(this);
        netlistViewer = new NetlistViewer(this);
        netlistViewer.addEventListener(this);

        /*
         * Adds viewers to the viewer groups.
         */
        ViewerGroup.register(new ProjectViewerGroup(leftTabs, lowerTabs, rightTabs, projectViewer,
                boardViewer, textViewer, imageViewer, infoViewer, errorLogViewer, commentViewer, svfViewer,
                signalViewer));
        ViewerGroup.register(new BoardChipGroup(leftTabs, lowerTabs, rightTabs,
                diagnosticManager, diagnosticViewer, boardViewer, textViewer,
                infoViewer, errorLogViewer, commentViewer, svfViewer, signalViewer));
        ViewerGroup.register(new BoardEditGroup(leftTabs, lowerTabs, rightTabs, netlistViewer, boardViewer,
                textViewer, infoViewer, errorLogViewer, commentViewer));
    }

    /**
     * Called from the constructor after the viewers are created; implemented
     * by subclasses.
     */
    protected abstract void initComponents();

    /**
     * Sets the progress bar text.
     */
    public final void setProgressText(String text) {
        progressBar.setString(text);
    }

    /**
     * Sets the status bar text.
     */
    public final void setStatusText(String text) {
        statusLabel.setText(text);
    }

    /**
     * Enables menu actions of cutItem and copyItem.
     */
    protected final void setEditActionsEnabled(boolean enabled) {
        cutItem.setEnabled(enabled);
        copyItem.setEnabled(enabled);
    }

    /**
     * Enables menu actions of pasteItem.
     */
    protected final void setPasteEnabled(boolean enabled) {
        pasteItem.setEnabled(enabled);
    }

    /**
     * Enables menu actions of deleteItem.
     */
    protected final void setDeleteEnabled(boolean enabled) {
        deleteItem.setEnabled(enabled);
    }

    /**
     * Enables menu actions of selectAllItem.
     */
    protected final void setSelectAllEnabled(boolean enabled) {
        selectAllItem.setEnabled(enabled);
    }

    /**
     * Enables menu actions of undoItem and redoItem, edit actions of
     * undoButton and redoButton.
     */
    protected final void setUndoRedoEnabled(boolean enabled) {
        undoItem.setEnabled(enabled);
        redoItem.setEnabled(enabled);
        undoButton.setEnabled(enabled);
        redoButton.setEnabled(enabled);
    }

    /**
     * Enables the menu action of redoItem and the edit action of redoButton.
     */
    protected final void setRedoEnabled(boolean enabled) {
        redoItem.setEnabled(enabled);
        redoButton.setEnabled(enabled);
    }

    /**
     * Enables menu actions of saveItem, edit actions of saveButton.
     */
    public final void setSaveEnabled(boolean enabled) {
        saveItem.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Enables menu actions of saveAsItem, exportItem.
     */
    public final void setSaveAsEnabled(boolean enabled) {
        saveAsItem.setEnabled(enabled);
        exportItem.setEnabled(enabled);
    }

    /**
     * Enables print menu item and print button.
     */
    public final void setPrintEnabled(boolean enabled) {
        printItem.setEnabled(enabled);
        printButton.setEnabled(enabled);
    }

    /**
     * Enables menu commands for new project files and folders creation,
     * import and closing the project.
     */
    protected void setProjectActionsEnabled(boolean enabled) {

        newBsdlItem.setEnabled(enabled);
        newNetlistItem.setEnabled(enabled);
        newSvfItem.setEnabled(enabled);
        newLogicModelItem.setEnabled(enabled);
        newFolderItem.setEnabled(enabled);
        newPlainFileItem.setEnabled(enabled);
        popupNewBsdlItem.setEnabled(enabled);
        popupNewNetlistItem.setEnabled(enabled);
        popupNewSvfItem.setEnabled(enabled);
        popupNewLogicModelItem.setEnabled(enabled);
        popupNewFolderItem.setEnabled(enabled);
        popupNewPlainFileItem.setEnabled(enabled);
        importMenu.setEnabled(enabled);
        closeProjectItem.setEnabled(enabled);
    }

    /**
     * Enables menu actions of printItem.
     */
    protected final void setPrintItemEnabled(boolean enabled) {
        printItem.setEnabled(enabled);
    }

    /**
     * Activates commands toggling the board display modes in the BoardViewer.
     * Toggles the checked state of the corresponding command according to the
     * current display mode (3 is the TAP chain mode).
     */
    protected final void setViewModesEnabled(boolean enabled) {
        systemOverviewItem.setEnabled(enabled);
        tapChainItem.setEnabled(enabled);
        // The check mark is only synced when a board is loaded; display mode 3 selects the TAP
        // chain item, any other mode selects the system overview item.
        if (boardViewer.getBoard() != null) {
            (boardViewer.getBoard().getViewMode() == 3 ? tapChainItem
                    : systemOverviewItem).setSelected(true);
        }
    }

    /**
     * Clears the text on the progress bar.
     */
    public final void clearProgressText() {
        progressBar.setString("");
    }

    public final OutlookWindow getOutlookWindow() {
        return outlookWindow;
    }

    /**
     * @return instance of ViewerTabManager
     */
    public final ViewerTabManager getViewerManager() {
        return viewerManager;
    }

    /**
     * Clears the text from the status label.
     */
    public final void clearStatusText() {
        statusLabel.setText("");
    }

    @Override
    public void dispose() {
        // Configuration shutdown runs before the superclass dispose; it runs again on each dispose
        // call, including the window-close path through DISPOSE_ON_CLOSE.
        XmlConfiguration.shutdown(true);
        commentViewer.releaseResources();
        super.dispose();
    }

    /**
     * Shuts down the application.
     */
    public final void exit() {
        // dispose comes first so that configuration and comment viewer resources are released
        // before the JVM stops.
        dispose();
        System.exit(0);
    }

    /**
     * Logs a warning without showing a dialog.
     */
    public final void showWarning(final Exception ex) {
        logMessage(Level.INFO, "WARNING", ex, false);
    }

    /**
     * Logs warning message.
     */
    public final void logWarningMessage(String message) {
        showWarning(new Exception(message));
    }

    /**
     * Logs an error and shows an error dialog.
     */
    public final void showError(final Exception ex) {
        logMessage(Level.WARNING, "ERROR", ex, true);
    }

    /**
     * Logs an error message and shows an error dialog.
     */
    public final void showError(String message) {
        showError(new Exception(message));
    }

    /**
     * Makes the error log visible, logs the exception and optionally shows
     * an error dialog.
     */
    private void logMessage(Level level, String caption, final Exception ex, boolean showDialog) {
        // Checking visibility makes sure the error log tab is added only once, however many
        // messages follow. An error while the configuration loads comes before the error log
        // exists; it is logged and shown all the same.
        if (errorLogViewer != null && !errorLogViewer.isVisible()) {
            errorLogViewer.setVisible(true);
            lowerTabs.addTab(errorLogViewer.getTabTitle(), loadIcon(errorLogViewer.getIconPath()), errorLogViewer);
        }
        String text = ex.getMessage();
        Throwable cause = ex.getCause();
        // An exception without a message falls back to toString so the log line is never empty.
        if (text == null || text.length() == 0) {
            text = ex.toString();
        }
        if (cause != null) {
            text += "\n[Cause: " + cause.toString() + "]";
        }
        mainLogger.log(level, caption + ":\n" + text);
        // The stack trace goes to stderr in addition to the "main" logger entry.
        ex.printStackTrace();
        if (showDialog) {
            JOptionPane.showMessageDialog(this, text, caption, JOptionPane.ERROR_MESSAGE);
        }
    }

    public final MainFrame getMainFrame() {
        return this;
    }

    public final MainFrame getFrameInstance() {
        return this;
    }

    public final String getAppPath() {
        return appPath;
    }

    /**
     * Updates the enabled state of the edit, save and print actions according
     * to the active ViewerEditor and the clipboard contents.
     */
    public final void updateClipboardActions() {
        ViewerEditor ve = viewerManager.getActiveViewer();
        if (ve == null) {
            return;
        }
        boolean canPaste = false;
        try {
            // The system clipboard may be unavailable or hold non-text data; any of the caught
            // failures just disables Paste.
            Transferable content = getToolkit().getSystemClipboard().getContents(null);
            if (content != null) {
                Object result = content.getTransferData(DataFlavor.stringFlavor);
                canPaste = result != null;
            }
        } catch (IOException | HeadlessException | UnsupportedFlavorException | IllegalStateException th) {
            canPaste = false;
        }

        if (ve.getTarget() != null) {
            setPrintItemEnabled(ve.getTarget().canPrint());
            setSaveAsEnabled(ve.getFile() != null);
            setPrintEnabled(viewerManager.getActiveViewer().getTarget().canPrint());
            setSaveEnabled(viewerManager.getActiveViewer().getTarget().canSave());
            // The view mode items follow whether the board viewer has a file, not whether the
            // active viewer is the board viewer.
            setViewModesEnabled(boardViewer.getFile() != null);
            setUndoRedoEnabled(ve.getTarget().canUndo());
            // Redo has an answer of its own.
            setRedoEnabled(ve.getTarget().canRedo());
            setEditActionsEnabled(ve.getTarget().canCopy());
            // Paste needs both a text flavor on the clipboard and a target that accepts pastes.
            setPasteEnabled(canPaste & ve.getTarget().canPaste());
            setDeleteEnabled(ve.getTarget().canDelete());
            setSelectAllEnabled(ve.getTarget().canSelectAll());
        } else {
            setPrintItemEnabled(false);
            setSaveAsEnabled(false);
            // Export copies the Project Explorer's selection, so it stays usable there.
            exportItem.setEnabled(ve == projectViewer && ve.getFile() != null);
            setSaveEnabled(false);
            setPrintEnabled(false);
            setUndoRedoEnabled(false);
            setEditActionsEnabled(false);
            setPasteEnabled(false);
            setDeleteEnabled(false);
            setSelectAllEnabled(false);
        }
    }

    /**
     * Updates the list of recently opened projects. Appends this list to the
     * File menu.
     */
    public final void updateRecentProjects() {
        List rf = configManager.getRecentFiles();
        // An empty or missing list returns early without clearing the old entries, so previously
        // inserted items stay in the menu.
        if (rf == null || rf.size() == 0) {
            return;
        }
        JMenuItem[] projectItems = new JMenuItem[rf.size()];
        /*
         * Removes the previously inserted recent-project entries.
         */
        for (int i = 0; i < recentProjectCount; i++) {
            // Entries are removed at a fixed index; each removal shifts the next entry down, so
            // removing index 13 recentProjectCount times clears the whole block. This relies on
            // the File menu holding exactly 13 fixed entries before the recent list, which
            // buildFileMenu produces (New, Open, Close, Close Project, separator, Save, Save As,
            // separator, Import, Export, separator, Print, separator gives 13), so Exit sits at
            // index 13 until recent entries are inserted ahead of it.
            fileMenu.remove(13);
        }
        /*
         * Inserts new items in the list of the recently opened projects.
         */
        for (int i = 0; i < rf.size(); i++) {
            final String path = (String) rf.get(i);
            projectItems[i] = new JMenuItem((i + 1) + " " + path, loadIcon("none16x16.png"));
            // Only the first digit becomes the mnemonic, so entries 1 and 10 both use '1'.
            projectItems[i].setMnemonic(((i + 1) + "").charAt(0));
            projectItems[i].addActionListener(new ActionListener() {

                public final void actionPerformed(ActionEvent e) {
                    // The recent entry text is expected to hold the absolute project path between
                    // the first "(" and the last ")"; without them indexOf returns -1 and
                    // substring throws.
                    String absPath = path.substring(path.indexOf("(") + 1, path.lastIndexOf(")"));
                    getProjectManager().openProject(new File(absPath + CoreConstants.PROJECT_PROPERTIES_PATH));
                }
            });
            fileMenu.add(projectItems[i], 13 + i);
        }
        fileMenu.add(new JSeparator(), 13 + rf.size());
        // The count includes the trailing separator, so three recent projects give a count of 4
        // and the next update removes four entries from index 13.
        recentProjectCount = rf.size() + 1;
    }

    /**
     * @return the JFrame instance of the application main window.
     */
    public final JFrame getOwnerFrame() {
        return this;
    }

    /**
     * @return ViewerEditor object corresponding to the editor ID.
     */
    public final ViewerEditor getViewer(final int id) {
        return (ViewerEditor) viewersById.get(new Integer(id));
    }

    public final HashMap getViewers() {
        return this.viewersById;
    }

    public final InfoViewer getInfoViewer() {
        return infoViewer;
    }

    public final XmlConfiguration getConfigManager() {
        return configManager;
    }

    public final ProjectManager getProjectManager() {
        return projectManager;
    }

    /**
     * Updates the online/offline status of the targeted hardware device.
     */
    public final void updateDeviceStatus() {
        boolean online = deviceManager.isConnected();
        connectItem.setEnabled(!online);
        disconnectItem.setEnabled(online);
        if (online) {
            deviceStatusLabel.setForeground(SystemColor.blue);
            deviceStatusLabel.setText("ONLINE: " + deviceManager.describeConnection());
        } else {
            deviceStatusLabel.setForeground(SystemColor.controlText);
            deviceStatusLabel.setText("Offline");
        }
    }

    /**
     * Opens a project. Provides the user with access to the file structure of
     * the project.
     * 
     * @param name
     *            Project name.
     * @param projectDir
     *            Project directory.
     * @param properties
     *            Project properties.
     * @throws java.io.IOException
     */
    public final void openProject(String name, File projectDir, Properties properties)
            throws IOException {
        // Editors of an already open project are closed before the project directory is replaced.
        if (getProjectManager().getProjectDir() != null) {
            getProjectManager().closeEditors();
        }
        getProjectManager().setProjectDir(projectDir);
        getProjectManager().setProjectName(name);
        getProjectManager().setProjectProperties(properties);
        projectViewer.tryOpen(projectDir);
        setTitle("Trainer 1149 by Example Works - [" + name + "]");
        // Creation, import and Close Project items are only enabled once a project is open.
        setProjectActionsEnabled(true);
    }

    /**
     * @return ClipboardOwner instance for the system clipboard.
     */
    public final ClipboardOwner getClipboardOwner() {
        return this;
    }

    /**
     * Called when this object is no longer the owner of the clipboard contents.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Sets in a disabled state all editors excepting the specified one.
     */
    public final void deactivateOtherViewers(ViewerEditor current) {
        // Each viewer except the given one is switched through setEditableGuarded(true); passing
        // null affects all six listed viewers.
        if (current != textViewer) {
            textViewer.setEditableGuarded(true);
        }
        if (current != imageViewer) {
            imageViewer.setEditableGuarded(true);
        }
        if (current != boardViewer) {
            boardViewer.setEditableGuarded(true);
        }
        if (current != svfViewer) {
            svfViewer.setEditableGuarded(true);
        }
        if (current != projectViewer) {
            projectViewer.setEditableGuarded(true);
        }
        if (current != diagnosticManager) {
            diagnosticManager.setEditableGuarded(true);
        }
        repaint();
    }

    /**
     * Determines path to application runtime environment.
     */
    private static String getApplicationPath() {
        URL location = MainFrame.class.getResource("");
        // When running from a jar, the resource URL looks like jar:file:/dir/app.jar!/pkg/; the
        // part before '!' is cut off, the text up to the first '/' (the "file:" scheme) is
        // dropped, and the jar's parent folder is used.
        if (location != null && location.getProtocol().equalsIgnoreCase("jar")) {
            String path = location.getPath();
            int idx = path.lastIndexOf('!');
            if (idx >= 0 && idx < path.length()) {
                path = path.substring(0, idx);
            }
            idx = path.indexOf('/');
            if (idx > 0 && idx < path.length()) {
                path = path.substring(idx);
            }
            String appPath = new File(path).getAbsoluteFile().getParent();
            if (appPath != null) {
                return appPath + File.separator;
            }
        }
        // Outside a jar, the classpath root folder is used as the application path.
        location = MainFrame.class.getResource("/");
        if (location != null && !location.getProtocol().equalsIgnoreCase("jar")) {
            return new File(location.getPath()).getAbsolutePath() + File.separator;
        }

        // The last fallback is the parent of the working directory, not the working directory
        // itself.
        return new File(".").getAbsoluteFile().getParent() + File.separator;
    }

    /**
     * Initializes variables.
     */
    protected final void initialize() {
        // URL paths encode characters such as spaces as %20, so the path is decoded before it is
        // used as a file name.
        appPath = TextUtils.urlDecode(getApplicationPath());
        System.out.println("Detected path: " + appPath);
        // The configuration must be loaded before the constructor reads getSplash and before the
        // project manager is created.
        loadConfiguration();
        getToolkit().getSystemClipboard().addFlavorListener(new FlavorListener() {

            public final void flavorsChanged(FlavorEvent fe) {
                updateClipboardActions();
            }
        });
        initProjectManager();
        ZoomManager.init();
        TapManager.init();
        JFrame.setDefaultLookAndFeelDecorated(true);
        // Closing the window disposes the frame rather than exiting, so the overridden dispose
        // does the cleanup.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Loads configuration information.
     */
    private void loadConfiguration() {
        // A non-null result means a default configuration has to be written to that file.
        File configFile = XmlConfiguration.init(appPath + File.separator + ConfigDefaults.CONFIG_DIR, this, null);
        if (configFile != null) {
            XmlConfiguration.getInstance().createDefault(configFile, this);
        }
        configManager = XmlConfiguration.getInstance();
    }

    /**
     * Creates an instance of {@link ProjectManager}.
     */
    protected final void initProjectManager() {
        projectManager = new ProjectManager(this, null);
    }

    /**
     * Creates an instance of device manager.
     */
    protected final void initDeviceManager() {
        deviceManager = new ConnectionController(this);
        TapManager.getInstance().setDevice(deviceManager);
    }

    /**
     * Updates the save and print actions from the current ViewerEditor.
     */
    public final void onViewerEvent(final UiEvent e) {
        // Events can arrive while no viewer or target is active; in that case the save and print
        // state stays unchanged.
        if (viewerManager == null || viewerManager.getActiveViewer() == null
                || viewerManager.getActiveViewer().getTarget() == null) {
            return;
        }
        setSaveEnabled(viewerManager.getActiveViewer().getTarget().canSave());
        setPrintEnabled(viewerManager.getActiveViewer().getTarget().canPrint());
    }

    /**
     * Opens the project, the name of which was passed as a command line
     * argument.
     * 
     * @param args
     *            Command line arguments.
     */
    protected void openStartupProject(String[] args) {
        // This must run after the constructor, because it needs boardViewer, outlookWindow and
        // errorLogViewer, and it is where the device manager is created.
        ZoomManager.getInstance().addListener(boardViewer);
        ZoomManager.getInstance().addListener(outlookWindow);
        registerViewers();
        // The error log panel only receives "main" logger output from this point on.
        mainLogger.addHandler(errorLogViewer.getLogHandler());
        initDeviceManager();
        updateDeviceStatus();
        File project = null;
        if (args != null && args.length > 0 && !args[0].equals("")) {
            // A relative argument that does not exist is tried again relative to the application
            // path.
            project = new File(args[0]);
            if (!project.exists()) {
                project = new File(appPath + args[0]);
            }
            // A file argument is replaced by project.properties in its folder; a folder argument
            // by project.properties inside it.
            if (project.exists() && !project.getName().equals("project.properties")) {
                if (!project.isDirectory()) {
                    project = project.getParentFile();
                }
                project = new File(project.getAbsolutePath() + File.separator + "project.properties");
            }
        }
        // A path that does not end in an existing project file is dropped, and the configuration
        // gets null.
        if (project != null && !project.exists()) {
            project = null;
        }
        if (project != null) {
            System.out.println("Project to open: " + project);
        }
        configManager.openStartUpProject(project);
    }

    /**
     * Associates each viewer with its ID so that the editor can be
     * opened on the basis of the specified ID.
     */
    protected void registerViewers() {
        viewersById.put(new Integer(3), textViewer);
        viewersById.put(new Integer(5), imageViewer);
        // IDs 1 and 2 both map to the board viewer.
        viewersById.put(new Integer(1), boardViewer);
        viewersById.put(new Integer(2), boardViewer);
        viewersById.put(new Integer(10), svfViewer);
        viewersById.put(new Integer(11), signalViewer);
        viewersById.put(new Integer(20), projectViewer);
        viewersById.put(new Integer(30), diagnosticManager);
        viewersById.put(new Integer(6), infoViewer);
        viewersById.put(new Integer(7), errorLogViewer);
        viewersById.put(new Integer(8), commentViewer);
        viewersById.put(new Integer(31), diagnosticViewer);
        viewersById.put(new Integer(40), netlistViewer);
    }

    /**
     * Builds the tool bar.
     */
    protected final void addViewerItems() {
        JPanel fileToolbar = new JPanel();
        fileToolbar.setBorder(new EmptyBorder(2, 2, 2, 2));
        fileToolbar.setLayout(new BoxLayout(fileToolbar, BoxLayout.X_AXIS));
        newButton.setToolTipText("New");
        fileToolbar.add(newButton);
        fileToolbar.add(Box.createHorizontalStrut(2));
        openButton.setToolTipText("Open");
        fileToolbar.add(openButton);
        fileToolbar.add(Box.createHorizontalStrut(2));
        saveButton.setToolTipText("Save");
        fileToolbar.add(saveButton);
        fileToolbar.add(Box.createHorizontalStrut(2));
        printButton.setToolTipText("Print");
        fileToolbar.add(printButton);

        JPanel editToolbar = new JPanel();
        editToolbar.setBorder(new EmptyBorder(2, 2, 2, 2));
        editToolbar.setLayout(new BoxLayout(editToolbar, BoxLayout.X_AXIS));
        undoButton.setToolTipText("Undo");
        editToolbar.add(undoButton);
        editToolbar.add(Box.createHorizontalStrut(2));
        redoButton.setToolTipText("Redo");
        editToolbar.add(redoButton);
        editToolbar.add(Box.createHorizontalStrut(2));

        JPanel modeToolbar = new JPanel();
        modeToolbar.setBorder(new EtchedBorder(EtchedBorder.RAISED, Color.green, Color.green));
        modeToolbar.setBackground(Color.green);
        modeToolbar.setLayout(new BoxLayout(modeToolbar, BoxLayout.X_AXIS));
        projectModeButton = new IconToggleButton(loadIcon("projectMode16x16.png"), new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                setViewerGroup(ViewerGroup.getProjectGroup());
            }
        });
        projectModeButton.setToolTipText("Project Mode");
        projectModeButton.setSelected(true);
        debugModeButton = new IconToggleButton(loadIcon("debugMode16x16.png"), new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                setViewerGroup(ViewerGroup.getDebugGroup());
            }
        });
        debugModeButton.setToolTipText("Debug Mode");
        boardEditModeButton = new IconToggleButton(loadIcon("boardEditMode16x16.png"), new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                setViewerGroup(ViewerGroup.getBoardEditGroup());
            }
        });
        boardEditModeButton.setToolTipText("Board Edit Mode");
        tapStateDiagramButton = new IconToggleButton(loadIcon("editors" + File.separator + "tapVE16x16.png"), new ItemListener() {

            public final void itemStateChanged(ItemEvent e) {
                if (tapStateDiagramButton.isSelected()) {
                    tapStateWindow.setLocation(configManager.getTapstateLocation());
                } else {
                    configManager.setTapstateLocation(tapStateWindow.getLocation());
                }
                // Visibility follows the menu item, which at this point still has its old state;
                // the item is updated on the next line and its own listener then sets visibility
                // again.
                tapStateWindow.setVisible(tapStateDiagramItem.isSelected());
                tapStateDiagramItem.setSelected(tapStateDiagramButton.isSelected());
            }
        });
        tapStateDiagramButton.setToolTipText("TAP State Diagram");
        // This local group shadows the field; it only links the toolbar mode buttons, while the
        // field links the menu items.
        ButtonGroup modeButtonGroup = new ButtonGroup();
        modeButtonGroup.add(projectModeButton);
        modeButtonGroup.add(debugModeButton);
        modeButtonGroup.add(boardEditModeButton);
        modeToolbar.add(projectModeButton);
        modeToolbar.add(Box.createHorizontalStrut(2));
        modeToolbar.add(debugModeButton);
        modeToolbar.add(Box.createHorizontalStrut(2));
        modeToolbar.add(boardEditModeButton);

        toolBar.add(fileToolbar);
        toolBar.addSeparator(new Dimension(5, 5));
        toolBar.add(editToolbar);
        toolBar.addSeparator(new Dimension(5, 5));
        toolBar.add(tapStateDiagramButton);
        toolBar.addSeparator(new Dimension(5, 5));
        toolBar.add(modeToolbar);
    }

    /**
     * Adds {@link #aboutItem} to the {@link #helpMenu}.
     */
    protected final void addHelpItems() {
        helpMenu.add(aboutItem);
    }

    /**
     * Adds {@link #outlookItem}, {@link #componentDetailsItem},
     * {@link #tapStateDiagramItem} and {@link #settingsItem} to the
     * {@link #windowMenu}.
     */
    protected final void addWindowItems() {
        windowMenu.add(outlookItem);
        windowMenu.add(componentDetailsItem);
        windowMenu.add(tapStateDiagramItem);
        windowMenu.addSeparator();
        windowMenu.add(settingsItem);
    }

    /**
     * Adds {@link #projectModeItem}, {@link #debugModeItem} and
     * {@link #boardEditModeItem} to the {@link #modeMenu}.
     */
    protected final void addModeItems() {
        modeMenu.add(projectModeItem);
        modeMenu.add(debugModeItem);
        modeMenu.add(boardEditModeItem);
    }

    /**
     * Adds {@link #connectItem} and {@link #disconnectItem} to the
     * {@link #deviceMenu}.
     */
    protected final void addDeviceItems() {
        deviceMenu.add(connectItem);
        deviceMenu.add(disconnectItem);
        disconnectItem.setEnabled(false);
    }

    /**
     * Adds {@link #systemOverviewItem} and {@link #tapChainItem} to the
     * {@link #viewMenu}.
     */
    protected final void addViewItems() {
        viewMenu.add(systemOverviewItem);
        viewMenu.add(tapChainItem);
    }

    /**
     * Adds {@link #undoItem}, {@link #redoItem}, {@link #cutItem},
     * {@link #copyItem}, etc. to the {@link #editMenu}.
     */
    protected final void addEditItems() {
        editMenu.add(undoItem);
        editMenu.add(redoItem);
        editMenu.addSeparator();
        editMenu.add(cutItem);
        editMenu.add(copyItem);
        editMenu.add(pasteItem);
        editMenu.addSeparator();
        editMenu.add(deleteItem);
        editMenu.add(selectAllItem);
    }

    /**
     * Populates the {@link #fileMenu}.
     */
    protected final void buildFileMenu() {
        // Populate the submenus and the popup menu first.
        buildImportMenu();
        buildNewMenu();
        buildPopupMenu();
        fileMenu.add(newMenu);
        fileMenu.add(openItem);
        fileMenu.add(closeItem);
        fileMenu.add(closeProjectItem);
        fileMenu.addSeparator();
        fileMenu.add(saveItem);
        fileMenu.add(saveAsItem);
        fileMenu.addSeparator();
        fileMenu.add(importMenu);
        fileMenu.add(exportItem);
        fileMenu.addSeparator();
        fileMenu.add(printItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);
    }

    /**
     * Populates the {@link #newPopupMenu}.
     */
    protected final void buildPopupMenu() {
        // Add the commands to the popup "New" menu.
        newPopupMenu.add(popupNewProjectItem);
        newPopupMenu.addSeparator();
        newPopupMenu.add(popupNewBsdlItem);
        newPopupMenu.add(popupNewNetlistItem);
        newPopupMenu.add(popupNewSvfItem);
        newPopupMenu.add(popupNewLogicModelItem);
        newPopupMenu.addSeparator();
        newPopupMenu.add(popupNewFolderItem);
        newPopupMenu.add(popupNewPlainFileItem);
    }

    /**
     * Populates the {@link #newMenu}.
     */
    protected final void buildNewMenu() {
        // Add the commands to the "New" menu.
        newMenu.setMnemonic('N');
        newMenu.setIcon(loadIcon("none16x16.png"));
        newMenu.add(newProjectItem);
        newMenu.addSeparator();
        newMenu.add(newBsdlItem);
        newMenu.add(newNetlistItem);
        newMenu.add(newSvfItem);
        newMenu.add(newLogicModelItem);
        newMenu.addSeparator();
        newMenu.add(newFolderItem);
        newMenu.add(newPlainFileItem);
    }

    /**
     * Populates the {@link #importMenu}.
     */
    protected final void buildImportMenu() {
        // Add the commands to the "Import" menu.
        importMenu.add(importBsdlMenuItem);
        importMenu.add(importNetlistMenuItem);
        importMenu.add(importVectorsItem);
        importMenu.add(importLogicModelMenuItem);
        importMenu.addSeparator();
        importMenu.add(importOtherItem);
    }

    /**
     * Displays Settings Dialog.
     */
    private void showSettings() {
        showSettingsDialog("");
    }

    /**
     * Shows settings dialog; a non-empty argument is used as the dialog title.
     */
    protected final void showSettingsDialog(String selectPage) {
        ExportSettingsPanel dlg = new ExportSettingsPanel(this);
        // A non-empty value only sets the dialog title; no page is selected by it.
        if (!selectPage.equals("")) {
            dlg.setTitle(selectPage);
        }
        // The pages are created again each time the dialog opens.
        dlg.setPages(new SettingsPage[] { new GeneralSettingsPanel(this), new ProjectFoldersPanel(this), new BoardSettingsPage(this) });
        dlg.setVisible(true);
        // Configuration is saved only when the dialog is accepted; a cancelled dialog leaves the
        // stored settings untouched.
        if (dlg.isConfirmed()) {
            XmlConfiguration.getInstance().save();
            projectViewer.setEditableGuarded(false);
        }
    }

    public final ComponentDetailsDialog getComponentDetailsWindow() {
        return componentDetailsWindow;
    }

    public final TapStateDialog getTapStateWindow() {
        return tapStateWindow;
    }

    /**
     * Calculates location for the new window which is placed in the bottom right
     * corner.
     */
    public final Point getBottomRightLocation(Dimension frameSize) {
        // The result is clamped at 0 only, so a window wider than the screen space to its left
        // starts at x = 0 and can still extend past the right edge.
        int x = rightTabs.getLocationOnScreen().x + rightTabs.getWidth() - frameSize.width;
        if (x < 0) {
            x = 0;
        }
        int y = rightTabs.getLocationOnScreen().y + rightTabs.getHeight() - frameSize.height;
        if (y < 0) {
            y = 0;
        }

        return new Point(x, y);
    }

    /**
     * Switches between application modes.
     * 
     * @param mode
     *            Mode, which should be entered.
     */
    public final void setViewerGroup(ViewerGroup mode) {
        // Returning when the group is already active stops the loop in which setSelected below
        // fires the button and item listeners, which call back into this method.
        if (viewerManager.getActiveGroup() == mode) {
            return;
        }
        viewerManager.setActiveGroup(mode);
        // The toolbar button and the menu item are both synced, because either one can start a
        // mode change.
        if (mode instanceof ProjectViewerGroup) {
            if (!projectModeButton.isSelected()) {
                projectModeButton.setSelected(true);
            }
            if (!projectModeItem.isSelected()) {
                projectModeItem.setSelected(true);
            }
        }
        if (mode instanceof BoardChipGroup) {
            if (!debugModeButton.isSelected()) {
                debugModeButton.setSelected(true);
            }
            if (!debugModeItem.isSelected()) {
                debugModeItem.setSelected(true);
            }
        }
        if (mode instanceof BoardEditGroup) {
            if (!boardEditModeButton.isSelected()) {
                boardEditModeButton.setSelected(true);
            }
            if (!boardEditModeItem.isSelected()) {
                boardEditModeItem.setSelected(true);
            }
        }
    }

}
