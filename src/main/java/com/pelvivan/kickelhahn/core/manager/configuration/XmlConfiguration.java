/*
 * Keeps the application's settings in one XML document: it loads it from config.xml or a given
 * file, builds a default tree when needed, and writes it back to disk. init creates the single
 * shared instance and loads the file, and openStartUpProject later fills the recent-file list from
 * the document and opens a project. Each typed getter and setter first calls ensureAttribute so
 * that its element path and attribute exist, then reads through selectText or writes through
 * setNodeValue. Getters rewrite or replace values they cannot parse or that fall out of range.
 * shutdown copies the in-memory recent list back into the document before saving it.
 */
package com.pelvivan.kickelhahn.core.manager.configuration;

import com.sun.org.apache.xpath.internal.XPathAPI;
import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.ui.MainFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML configuration manager of the application
 */
public final class XmlConfiguration {
    /**
     * Shared instance set by init and cleared by shutdown; getInstance returns null before init
     * and after shutdown.
     */
    private static XmlConfiguration instance;

    //internal fields
    private String configPath;
    /**
     * The configuration file in use: the file passed to init, or configPath when none was passed.
     */
    private File file;
    /**
     * Parsed or generated configuration tree. It stays null when load finds no file or parsing
     * fails, until createDefault builds one. Every XPath helper reads this field.
     */
    private Document document;

    /**
     * Recent projects held as strings of the form "name (path)". saveRecentFiles and
     * openStartUpProject recover the path from these strings, so the format must not change.
     */
    private List recentFiles = new ArrayList();

    //application reference
    private MainFrame app;

    /*-------------------------------------------------
                    System logic
    -------------------------------------------------*/

    /**
     * Singleton initialization of configuration manager
     *
     * @param dir application root directory
     * @param app application
     */
    private XmlConfiguration(String dir, MainFrame app) {
        // Stores the application, whose main frame shows errors and whose window sizes and app
        // path feed the defaults.
        this.app = app;
        // Example: dir "/opt/app" gives "/opt/app" + separator + "config.xml", for instance
        // "/opt/app/config.xml" on a system that uses "/".
        configPath = dir + File.separator + "config.xml";
    }


    /**
     * Get instance of a configuration manager
     */
    public static XmlConfiguration getInstance() {
        return instance;
    }

    /**
     * Singleton initialization
     *
     * @param app application
     */
    public static File init(String dir, MainFrame app, File file) {
        // Replaces any previous instance, so state from an earlier init, including the recent
        // list, is dropped.
        instance = new XmlConfiguration(dir, app);
        instance.app = app;

        // The returned file may not exist yet. In that case no document is loaded.
        return instance.load(file);
    }

    /**
     * Shut down configuration manager, optionally storing recent files and the configuration
     */
    public static void shutdown(boolean saveFile) {
        // Calling shutdown before init, or twice, does nothing.
        if (instance == null)
            return;
        try {
            // saveRecentFiles must run before save, because it rewrites the recentlyUsedFiles
            // element in the document that save then serialises.
            if (saveFile){
                instance.saveRecentFiles();
                instance.save();
            }
            instance = null;
        } catch (Exception e) {
            instance.app.getMainFrame().showError("Unable to initialize configuration parser");
        }
    }

    /*-------------------------------------------------
                    General methods
    -------------------------------------------------*/

    /**
     * Save document into the file
     *
     * @param document currently editable document
     * @param filePath full path of it file
     */
    private static File saveDocument(Document document, String filePath) {
        // Returns null without touching the disk when there is no document to write.
        if (document == null)
            return null;

        File f = new File(filePath);
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(document);

            // Writes when the file is new or writable. An existing read-only file goes to the else
            // branch, which reports the IOException and returns null.
            if (!f.exists() || f.canWrite()) {
                if (!f.exists()) {
                    // A first run has no config folder yet; it is created before the file.
                    f.getParentFile().mkdirs();
                    // createNewFile returns false if the file already exists by the time it runs,
                    // and that case is treated as an error.
                    if (!f.createNewFile())
                        throw new IOException("Can't open configuration file for storing!");
                }

                // The transformer is created without output properties, so the tree is written
                // with the default identity transform.
                StreamResult result = new StreamResult(filePath);
                transformer.transform(source, result);
            } else {
                throw new IOException("Can't open configuration file for storing!");
            }
        } catch (TransformerException transformerException) {
        } catch (IOException e) {
            // I/O failures are shown through the main frame, and the method returns null instead
            // of the file.
            instance.app.getMainFrame().showError(e);
            return null;
        }

        // Returns the file object on success, whether it was newly created or overwritten.
        return f;
    }

    /**
     * Save document
     */
    public final void save() {
        // Always writes to configPath, even when load was given a different file.
        saveDocument(document, configPath);
    }

    /**
     * Loads the configuration file given, or the default one if none is given.
     * If this file does not exist or it's not valid, no document is loaded.
     *
     * @return Configuration file.
     */
    private File load(File file) {
        try {
            // Validation is off, so the XML structure is only checked by the /configuration test
            // after parsing.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both external entity features are turned off before parsing, so entity references to
            // outside resources are not loaded.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            this.file = file;

            // A null argument falls back to config.xml under the root directory given to init.
            if (this.file == null) {
                this.file = new File(configPath);
            }
            // A missing file is not an error. The method returns the file with the document left
            // as it was, and the caller can generate a default.
            if (!this.file.exists()) {
                return this.file;
            }

            document = dbf.newDocumentBuilder().parse(this.file);
            // A well-formed file whose root is not "configuration" is rejected here. The catch
            // below then shows the error.
            if (XPathAPI.selectSingleNode(document, "/configuration") == null) {
                throw new XPathException("Configuration node expected");
            }
            return file;
        } catch (Exception e) {
            // Any parse or XPath failure is reported, and the method still returns the chosen
            // file. The document may hold a parsed tree that failed the root check.
            app.getMainFrame().showError("Unable to initialize configuration manager");
            return this.file;
        }
    }

    /**
     * Generate default configuration
     *
     * @param file file pointer which has default configuration
     * @param app  application
     * @return File that has been generated
     */
    public final File createDefault(File file, MainFrame app) {
        // Builds the whole default tree in memory, replacing the current document, and then writes
        // it to the given file. It returns what saveDocument returns, so the result is null when
        // writing fails.
        DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = df.newDocumentBuilder();
            document = db.newDocument();

            Node conf = document.createElement("configuration");
            Attr atr = document.createAttribute("name");
            atr.setTextContent("defaultConfiguration");
            conf.getAttributes().setNamedItem(atr);

            Node framework = document.createElement("framework");
            atr = document.createAttribute("startUpType");
            // The startUpType "2" matches the fallback in getStartUpType.
            atr.setTextContent("2");
            framework.getAttributes().setNamedItem(atr);

            Attr atrWorkingDir = document.createAttribute("workingDir");
            atrWorkingDir.setTextContent(app.getAppPath() + "projects");
            framework.getAttributes().setNamedItem(atrWorkingDir);

            // This attribute is created here but attached only after splash, and no value is ever
            // set on it.
            Attr project = document.createAttribute("defaultProject");
            atr = document.createAttribute("lastUsedPath");
            atr.setTextContent(app.getAppPath() + "projects");
            framework.getAttributes().setNamedItem(atr);

            atr = document.createAttribute("splash");
            atr.setTextContent("true");
            framework.getAttributes().setNamedItem(atr);

            framework.getAttributes().setNamedItem(project);

            Node recentlyUsedFiles = document.createElement("recentlyUsedFiles");
            atr = document.createAttribute("size");
            // The recent list starts with a size limit of 3, the same value getRecentFilesSize
            // falls back to.
            atr.setTextContent("3");
            recentlyUsedFiles.getAttributes().setNamedItem(atr);

            framework.appendChild(recentlyUsedFiles);

            conf.appendChild(framework);

            Node projectExplorer = document.createElement("projectExplorer");
            atr = document.createAttribute("flat");
            atr.setTextContent("false");
            projectExplorer.getAttributes().setNamedItem(atr);
            //default elements
            Node newproject = document.createElement("newProjectDefaultFolders");
            // Adds one folder element per entry in ConfigDefaults.DEFAULT_PROJECT_FOLDERS, in
            // array order. ensureDefaultFolders rebuilds the same list when the element is
            // missing.
            for (int i = 0; i < ConfigDefaults.DEFAULT_PROJECT_FOLDERS.length; i++) {
                Node folder = document.createElement("folder");
                atr = document.createAttribute("name");
                atr.setTextContent(ConfigDefaults.DEFAULT_PROJECT_FOLDERS[i]);
                folder.getAttributes().setNamedItem(atr);
                newproject.appendChild(folder);
            }
            projectExplorer.appendChild(newproject);
            //common folders
            Node projectsLocation = document.createElement("projectsLocation");
            atr = document.createAttribute("path");
            atr.setTextContent(app.getAppPath() + "projects");
            projectsLocation.getAttributes().setNamedItem(atr);

            projectExplorer.appendChild(projectsLocation);
            Node library = document.createElement("library");
            atr = document.createAttribute("path");
            atr.setTextContent(app.getAppPath() + "library");
            library.getAttributes().setNamedItem(atr);
            atrWorkingDir = document.createAttribute("enabled");
            atrWorkingDir.setTextContent("true");
            library.getAttributes().setNamedItem(atrWorkingDir);
            projectExplorer.appendChild(library);
            conf.appendChild(projectExplorer);

            Node board = document.createElement("board");
            atr = document.createAttribute("animation");
            // An animation value of 100 lies inside the 0 to 1000 range that getBoardAnimation
            // accepts.
            atr.setTextContent("100");
            board.getAttributes().setNamedItem(atr);
            conf.appendChild(board);

            Node windowslocation = document.createElement("windowsLocation");
            Node outlook = document.createElement("outlook");
            atr = document.createAttribute("x");
            // The coordinates -1 fail the x < 0 check in the location getters, so on first run
            // each window is placed by getBottomRightLocation and not at a stored position.
            atr.setTextContent("-1");
            outlook.getAttributes().setNamedItem(atr);
            atr = document.createAttribute("y");
            atr.setTextContent("-1");
            outlook.getAttributes().setNamedItem(atr);
            windowslocation.appendChild(outlook);
            Node component = document.createElement("component");
            atr = document.createAttribute("x");
            atr.setTextContent("-1");
            component.getAttributes().setNamedItem(atr);
            atr = document.createAttribute("y");
            atr.setTextContent("-1");
            component.getAttributes().setNamedItem(atr);
            windowslocation.appendChild(component);
            Node tapstate = document.createElement("tapstate");
            atr = document.createAttribute("x");
            atr.setTextContent("-1");
            tapstate.getAttributes().setNamedItem(atr);
            atr = document.createAttribute("y");
            atr.setTextContent("-1");
            tapstate.getAttributes().setNamedItem(atr);
            windowslocation.appendChild(tapstate);
            conf.appendChild(windowslocation);
            //end of the default
            document.appendChild(conf);
        } catch (ParserConfigurationException ex) {
            instance.app.getMainFrame().showError(ex);
        }
        // Writes the document to the path given here, which may differ from configPath.
        return saveDocument(document, file.getAbsolutePath());
    }

    /**
     * Selects text from specified path, it should be an Element
     *
     * @param path XPath
     * @return String text node or null if not exists
     */
    private String selectText(String path) {
        // For an attribute path such as ".../@x", this returns the attribute's value. It returns
        // null when nothing matches or the XPath call throws. Failures are logged at FINER only.
        try {
            Node textNode = XPathAPI.selectSingleNode(document, path);
            if (textNode == null)
                return null;
            return textNode.getTextContent();
        } catch (Exception e) {
            Logger.getLogger("main").log(Level.FINER, "Unable to get configuration element", e);
            return null;
        }
    }

    /*-------------------------------------------------
                WINDOWS LOCATION IMPORT/EXPORT
    -------------------------------------------------*/
    /**
     * Get windows location (if the stored one is off screen, a default location is returned)
     */
    public final Point getOutlookLocation() {
        // These calls run before the read, so a missing attribute is created with the bottom-right
        // default, and the parse below normally finds a value.
        ensureAttribute("/configuration/windowsLocation/outlook/@x", new String[]{"windowsLocation", "outlook"}, "x", "" + app.getBottomRightLocation(app.getOutlookWindow().getSize()).x);
        ensureAttribute("/configuration/windowsLocation/outlook/@y", new String[]{"windowsLocation", "outlook"}, "y", "" + app.getBottomRightLocation(app.getOutlookWindow().getSize()).y);

        Point value = null;
        try {
            // Integer.parseInt throws NumberFormatException on null or non-numeric text, so a
            // missing or corrupt value leads to the catch branch.
            int x = Integer.parseInt(selectText("/configuration/windowsLocation/outlook/@x"));
            int y = Integer.parseInt(selectText("/configuration/windowsLocation/outlook/@y"));
            // The window must fit fully on the screen. Example: screen width 1920 and window width
            // 300 allow x from 0 to 1620, so a stored x of 1700 falls back to the bottom-right
            // location.
            if (x < 0 || x > Toolkit.getDefaultToolkit().getScreenSize().width-app.getOutlookWindow().getSize().width ||
                    y < 0 || y > Toolkit.getDefaultToolkit().getScreenSize().height-app.getOutlookWindow().getSize().height) {
                // An off-screen value is not written back, so the stored coordinates stay as they
                // were until the next set.
                value = app.getBottomRightLocation(app.getOutlookWindow().getSize());
            }
            else{
                value = new Point(x, y);
            }                            
        } catch (NumberFormatException e) {
            // Unparseable coordinates are overwritten in the document with the bottom-right
            // default, and that same point is returned.
            setOutlookLocation(app.getBottomRightLocation(app.getOutlookWindow().getSize()));
            value = new Point(app.getBottomRightLocation(app.getOutlookWindow().getSize()));
        }

        return value;
    }

    /**
     * Set windows location to configuration
     */
    public final void setOutlookLocation(Point value) {
        // ensureAttribute has to create the outlook element before setNodeValue can find the
        // attributes. The defaults written here are then overwritten at once.
        ensureAttribute("/configuration/windowsLocation/outlook/@x", new String[]{"windowsLocation", "outlook"}, "x", "" + app.getBottomRightLocation(app.getOutlookWindow().getSize()).x);
        ensureAttribute("/configuration/windowsLocation/outlook/@y", new String[]{"windowsLocation", "outlook"}, "y", "" + app.getBottomRightLocation(app.getOutlookWindow().getSize()).y);

        setNodeValue("/configuration/windowsLocation/outlook/@x", value.x + "");
        setNodeValue("/configuration/windowsLocation/outlook/@y", value.y + "");
    }

    /**
     * Get component location in the configuration
     */
    public final Point getComponentLocation() {
        // Follows the same steps as getOutlookLocation, but uses the component details window's
        // size for both the default and the on-screen check.
        ensureAttribute("/configuration/windowsLocation/component/@x", new String[]{"windowsLocation", "component"}, "x", "" + app.getBottomRightLocation(app.getComponentDetailsWindow().getSize()).x);
        ensureAttribute("/configuration/windowsLocation/component/@y", new String[]{"windowsLocation", "component"}, "y", "" + app.getBottomRightLocation(app.getComponentDetailsWindow().getSize()).y);

        Point value = null;
        try {
            int x = Integer.parseInt(selectText("/configuration/windowsLocation/component/@x"));
            int y = Integer.parseInt(selectText("/configuration/windowsLocation/component/@y"));
            // Example: screen height 1080 and window height 400 accept y from 0 to 680.
            if (x < 0 || x > Toolkit.getDefaultToolkit().getScreenSize().width-app.getComponentDetailsWindow().getSize().width ||
                    y < 0 || y > Toolkit.getDefaultToolkit().getScreenSize().height-app.getComponentDetailsWindow().getSize().height) {
                value = app.getBottomRightLocation(app.getComponentDetailsWindow().getSize());                
            }
            else{
                value = new Point(x, y);
            }
        } catch (NumberFormatException e) {
            setComponentLocation(app.getBottomRightLocation(app.getComponentDetailsWindow().getSize()));
            value = new Point(app.getBottomRightLocation(app.getComponentDetailsWindow().getSize()));
        }

        return value;
    }

    /**
     * Set component location to configuration
     */
    public final void setComponentLocation(Point value) {
        // Ensures the attributes exist so setNodeValue has nodes to change.
        ensureAttribute("/configuration/windowsLocation/component/@x", new String[]{"windowsLocation", "component"}, "x", "" + app.getBottomRightLocation(app.getComponentDetailsWindow().getSize()).x);
        ensureAttribute("/configuration/windowsLocation/component/@y", new String[]{"windowsLocation", "component"}, "y", "" + app.getBottomRightLocation(app.getComponentDetailsWindow().getSize()).y);

        setNodeValue("/configuration/windowsLocation/component/@x", value.x + "");
        setNodeValue("/configuration/windowsLocation/component/@y", value.y + "");
    }

    /**
     * Get tapstate location in the configuration
     */
    public final Point getTapstateLocation() {
        // Follows the same steps as getOutlookLocation, but uses the tap state window for the
        // default and the bounds.
        ensureAttribute("/configuration/windowsLocation/tapstate/@x", new String[]{"windowsLocation", "tapstate"}, "x", "" + app.getBottomRightLocation(app.getTapStateWindow().getSize()).x);
        ensureAttribute("/configuration/windowsLocation/tapstate/@y", new String[]{"windowsLocation", "tapstate"}, "y", "" + app.getBottomRightLocation(app.getTapStateWindow().getSize()).y);

        Point value = null;
        try {
            int x = Integer.parseInt(selectText("/configuration/windowsLocation/tapstate/@x"));
            int y = Integer.parseInt(selectText("/configuration/windowsLocation/tapstate/@y"));
            if (x < 0 || x > Toolkit.getDefaultToolkit().getScreenSize().width-app.getTapStateWindow().getSize().width ||
                    y < 0 || y > Toolkit.getDefaultToolkit().getScreenSize().height-app.getTapStateWindow().getSize().height) {
                value = app.getBottomRightLocation(app.getTapStateWindow().getSize());
            }
            else{
                value = new Point(x, y);
            }                
        } catch (NumberFormatException e) {
            setTapstateLocation(app.getBottomRightLocation(app.getTapStateWindow().getSize()));
            value = new Point(app.getBottomRightLocation(app.getTapStateWindow().getSize()));
        }

        return value;
    }

    /**
     * Set tapstate location to configuration
     */
    public final void setTapstateLocation(Point value) {
        // Ensures the attributes exist so setNodeValue has nodes to change.
        ensureAttribute("/configuration/windowsLocation/tapstate/@x", new String[]{"windowsLocation", "tapstate"}, "x", "" + app.getBottomRightLocation(app.getTapStateWindow().getSize()).x);
        ensureAttribute("/configuration/windowsLocation/tapstate/@y", new String[]{"windowsLocation", "tapstate"}, "y", "" + app.getBottomRightLocation(app.getTapStateWindow().getSize()).y);

        setNodeValue("/configuration/windowsLocation/tapstate/@x", value.x + "");
        setNodeValue("/configuration/windowsLocation/tapstate/@y", value.y + "");
    }

    /**
     * Get main window size in the configuration (if the stored one does not fit on the screen, the given default is returned)
     */
    public final Dimension getMainSize(Dimension defaultSize) {
        // A missing width or height is created from the given default size, not from the screen.
        ensureAttribute("/configuration/windowsLocation/main/@width", new String[]{"windowsLocation", "main"}, "width", "" + defaultSize.width);
        ensureAttribute("/configuration/windowsLocation/main/@height", new String[]{"windowsLocation", "main"}, "height", "" + defaultSize.height);

        try {
            int width = Integer.parseInt(selectText("/configuration/windowsLocation/main/@width"));
            int height = Integer.parseInt(selectText("/configuration/windowsLocation/main/@height"));
            // Accepts sizes from 1 up to the full screen size. Example: a stored width of 2560 on
            // a 1920-wide screen returns defaultSize, and the stored value is not changed.
            if (width <= 0 || width > Toolkit.getDefaultToolkit().getScreenSize().width ||
                    height <= 0 || height > Toolkit.getDefaultToolkit().getScreenSize().height) {
                return defaultSize;
            }
            return new Dimension(width, height);
        } catch (NumberFormatException e) {
            // Only unparseable values are replaced in the document. Out-of-range values are just
            // not used.
            setMainSize(defaultSize);
            return defaultSize;
        }
    }

    /**
     * Set main window size to configuration
     */
    public final void setMainSize(Dimension value) {
        // Creates the main element under windowsLocation on first use. It is not part of the tree
        // that createDefault builds.
        ensureAttribute("/configuration/windowsLocation/main/@width", new String[]{"windowsLocation", "main"}, "width", "" + value.width);
        ensureAttribute("/configuration/windowsLocation/main/@height", new String[]{"windowsLocation", "main"}, "height", "" + value.height);

        setNodeValue("/configuration/windowsLocation/main/@width", value.width + "");
        setNodeValue("/configuration/windowsLocation/main/@height", value.height + "");
    }

    public final void restoreLocations() {
        // Copies the current on-screen positions of the three windows and the size of the main
        // window into the configuration so they are saved with it.
        this.setOutlookLocation(app.getOutlookWindow().getLocation());
        this.setComponentLocation(app.getComponentDetailsWindow().getLocation());
        this.setTapstateLocation(app.getTapStateWindow().getLocation());
        this.setMainSize(app.getSize());
    }

    /*-------------------------------------------------
                    /BOARD RELATED/
    -------------------------------------------------*/
    /**
     * Returns integer which corresponds to animation slows down (default to 100)
     *
     * @return int
     */
    public final int getBoardAnimation() {
        // Creates board/@animation with "100" if it is missing, so the parse below has a value to
        // read.
        ensureAttribute("/configuration/board/@animation", new String[]{"board"}, "animation", "100");

        int value;
        try {
            value = Integer.parseInt(selectText("/configuration/board/@animation"));
            //1000 is the slowest allowed value
            if (value > 1000 || value < 0) {
                // Values outside 0 to 1000 go through the same path as unparseable text and fall
                // through to the reset below.
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException e) {

        }
        //reset to default if the value was invalid
        setBoardAnimation(100);
        return 100;
    }

    /**
     * Set board animation value
     */
    public final void setBoardAnimation(int value) {
        // Ensures the attribute exists. The value is then written without a range check, so the
        // getter corrects it later if needed.
        ensureAttribute("/configuration/board/@animation", new String[]{"board"}, "animation", "100");
        setNodeValue("/configuration/board/@animation", value + "");
    }

    /**
     * Ensures that attribute really exists, if not new attribute is created with default value.
     *
     * @param path      of attribute
     * @param nodes     path of nodes, that will be proceeded
     * @param attribute name that will be stored
     * @param value     of this attribute
     */
    private void ensureAttribute(String path, String[] nodes, String attribute, String value) {
        // Does nothing when the attribute path already matches. The document must hold a
        // /configuration root, because each new element is attached under a path that starts
        // there.
        if (selectText(path) == null) {
            try {
                //create missing elements along the path
                String currentPath = "/configuration";
                String currentAddPath = "/configuration";
                // Walks the path one element at a time and creates each missing element under its
                // parent. Example: nodes {"windowsLocation","main"} creates windowsLocation under
                // /configuration if needed, then main under it.
                for (int i = 0; i < nodes.length; i++) {
                    currentPath += "/" + nodes[i];
                    Node node = XPathAPI.selectSingleNode(document, currentPath);
                    Element newNode;
                    if (node == null) {
                        newNode = document.createElement(nodes[i]);
                        node = XPathAPI.selectSingleNode(document, currentAddPath);
                        node.appendChild(newNode);
                    }
                    currentAddPath += "/" + nodes[i];
                }
                // A null attribute name means only the elements are created. ensureDefaultFolders
                // uses this to create an empty folder list.
                if (attribute != null) {
                    Node node = XPathAPI.selectSingleNode(document, currentAddPath);
                    Attr temp = document.createAttribute(attribute);
                    temp.setTextContent(value);
                    // setNamedItem replaces any attribute of the same name on the last element of
                    // the path.
                    node.getAttributes().setNamedItem(temp);
                }
            } catch (TransformerException e) {
                instance.app.getMainFrame().showError("Unable to get configuration elements:" + path);
            }
        }
    }

    /*-------------------------------------------------
                    FRAMEWORK
    -------------------------------------------------*/
    /**
     * Do we have splash in this configuration
     *
     * @return true by default
     */
    public final boolean getSplash() {
        // Creates framework/@splash with "true" if it is missing, so selectText returns a value.
        ensureAttribute("/configuration/framework/@splash", new String[]{"framework"}, "splash", "true");

        String value = selectText("/configuration/framework/@splash");

        // The comparison ignores case, so "TRUE" or "False" are accepted. Any other text is
        // rewritten to "true" below.
        if (value.toLowerCase().equals("true")) {
            return true;
        } else if (value.toLowerCase().equals("false")) {
            return false;
        } else {
            //default
            setNodeValue("/configuration/framework/@splash", "true");
            return true;
        }
    }

    /**
     * Set splash value
     *
     * @param status true or false
     */
    public final void setSplash(boolean status) {
        ensureAttribute("/configuration/framework/@splash", new String[]{"framework"}, "splash", "true");

        // Stores the boolean as "true" or "false".
        setNodeValue("/configuration/framework/@splash", status + "");
    }

    /**
     * Get startUpType value
     * <p/>
     * 0 -- open no project
     * 1 -- open specific project
     * 2 -- open last open project
     *
     * @return int
     */
    public final int getStartUpType() {
        // Creates framework/@startUpType with "2" if it is missing.
        ensureAttribute("/configuration/framework/@startUpType", new String[]{"framework"}, "startUpType", "2");

        int value;
        try {
            value = Integer.parseInt(selectText("/configuration/framework/@startUpType"));
            // Only 0, 1 and 2 are valid. Anything else, and any text that does not parse, is reset
            // to 2 in the document.
            if (value > 2 || value < 0) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException e) {

        }
        setStartUpType(2);
        return 2;
    }

    /**
     * Set startUpType value
     *
     * @see #getStartUpType()
     */
    public final void setStartUpType(int value) {
        ensureAttribute("/configuration/framework/@startUpType", new String[]{"framework"}, "startUpType", "2");

        // Writes the value without a range check, so getStartUpType corrects values it does not
        // accept on the next read.
        setNodeValue("/configuration/framework/@startUpType", value + "");
    }

    /**
     * Get defaultProject full path value
     *
     * @return String
     */
    public final String getDefaultProject() {
        // A missing defaultProject attribute is created with an empty value, and that value is
        // returned as it stands.
        ensureAttribute("/configuration/framework/@defaultProject", new String[]{"framework"}, "defaultProject", "");

        return selectText("/configuration/framework/@defaultProject");
    }

    /**
     * Set defaultProject full path value
     */
    public final void setDefaultProject(String value) {
        ensureAttribute("/configuration/framework/@defaultProject", new String[]{"framework"}, "defaultProject", "");

        setNodeValue("/configuration/framework/@defaultProject", value);
    }

    /**
     * Sets path of last used project.
     */
    public final void setLastUsedPath(String value) {
        // If the attribute is missing, it is created with app.getAppPath() + "projects" and then
        // overwritten at once.
        ensureAttribute("/configuration/framework/@lastUsedPath", new String[]{"framework"}, "lastUsedPath", app.getAppPath() + "projects");

        setNodeValue("/configuration/framework/@lastUsedPath", value);
    }

    /**
     * Working dir of projects (app.getAppPath() + "projects" by default)
     *
     * @return String
     */
    public final String getWorkingDir() {
        // Default example: an app path of "/opt/app/" gives "/opt/app/projects". The two strings
        // are joined with no separator added.
        ensureAttribute("/configuration/framework/@workingDir", new String[]{"framework"}, "workingDir", app.getAppPath() + "projects");

        return selectText("/configuration/framework/@workingDir");
    }

    /**
     * Set new working dir in the configuration
     */
    public final void setWorkingDir(String value) {
        // Ensures the attribute exists so setNodeValue has a node to change.
        ensureAttribute("/configuration/framework/@workingDir", new String[]{"framework"}, "workingDir", app.getAppPath() + "projects");

        setNodeValue("/configuration/framework/@workingDir", value);
    }

    /*-------------------------------------------------
                    PROJECT EXPLORER
    -------------------------------------------------*/
    /**
     * Is project explorer in flat mode or in structure
     *
     * @return boolean
     */
    public final boolean getFlat() {
        // Creates projectExplorer/@flat with "false" if it is missing.
        ensureAttribute("/configuration/projectExplorer/@flat", new String[]{"projectExplorer"}, "flat", "false");

        String value = selectText("/configuration/projectExplorer/@flat");
        // Case-insensitive like getSplash, but unknown text resets to "false".
        if (value.toLowerCase().equals("true")) {
            return true;
        } else if (value.toLowerCase().equals("false")) {
            return false;
        } else {
            setNodeValue("/configuration/projectExplorer/@flat", "false");
            return false;
        }
    }

    /**
     * Set project explorer mode
     *
     * @param status true or false
     */
    public final void setFlat(boolean status) {
        // Ensures the attribute exists so setNodeValue has a node to change.
        ensureAttribute("/configuration/projectExplorer/@flat", new String[]{"projectExplorer"}, "flat", "false");

        setNodeValue("/configuration/projectExplorer/@flat", status + "");
    }

    /*-------------------------------------------------
                    FRAMEWORK : recentlyUsedFiles
    -------------------------------------------------*/
    /**
     * Get maximum recent files size
     *
     * @return int
     */
    public final int getRecentFilesSize() {
        // Creates recentlyUsedFiles/@size with "3" if it is missing.
        ensureAttribute("/configuration/framework/recentlyUsedFiles/@size", new String[]{"framework", "recentlyUsedFiles"}, "size", "3");

        int value;
        try {
            value = Integer.parseInt(selectText("/configuration/framework/recentlyUsedFiles/@size"));
            // Out-of-range sizes are clamped and stored, not reset. Example: 150 becomes 99 and -2
            // becomes 0, and each is written back before it is returned.
            if (value < 0) {
                value = 0;
                setRecentFilesSize(value);
            } else if (value > 99) {
                value = 99;
                setRecentFilesSize(value);
            }
            return value;
        } catch (NumberFormatException e) {

        }
        //reset to default if the value was invalid
        setRecentFilesSize(3);
        return 3;
    }

    /**
     * Set new recent files size
     */
    public final void setRecentFilesSize(int value) {
        // Ensures the attribute exists. The value is written without clamping, so
        // getRecentFilesSize clamps it on the next read.
        ensureAttribute("/configuration/framework/recentlyUsedFiles/@size", new String[]{"framework", "recentlyUsedFiles"}, "size", "3");

        setNodeValue("/configuration/framework/recentlyUsedFiles/@size", value + "");
    }

    /*-------------------------------------------------
                    Explorer special external folders
    -------------------------------------------------*/
    /**
     * Get external folder location of projectLocation
     */
    public final String getProjectsLocation() {
        // If projectsLocation/@path is missing, it is created from the app path plus "projects".
        ensureAttribute("/configuration/projectExplorer/projectsLocation/@path", new String[]{"projectExplorer", "projectsLocation"}, "path", app.getAppPath() + "projects");

        return selectText("/configuration/projectExplorer/projectsLocation/@path");
    }

    public final String getLibraryLocation() {
        ensureAttribute("/configuration/projectExplorer/library/@path", new String[]{"projectExplorer", "library"}, "path", app.getAppPath() + "library");

        return selectText("/configuration/projectExplorer/library/@path");
    }

    /**
     * Set library location
     */
    public final void setLibraryLocation(String value) {
        // Ensures the attribute exists so setNodeValue has a node to change.
        ensureAttribute("/configuration/projectExplorer/library/@path", new String[]{"projectExplorer", "library"}, "path", app.getAppPath() + "library");

        setNodeValue("/configuration/projectExplorer/library/@path", value);
    }

    /**
     * Is library Enabled in configuration file
     */
    public final boolean getLibraryEnabled() {
        // Unknown text is rewritten to "true" below, matching the default created here.
        ensureAttribute("/configuration/projectExplorer/library/@enabled", new String[]{"projectExplorer", "library"}, "enabled", "true");

        String value = selectText("/configuration/projectExplorer/library/@enabled");
        if (value.toLowerCase().equals("true")) {
            return true;
        } else if (value.toLowerCase().equals("false")) {
            return false;
        } else {
            setNodeValue("/configuration/projectExplorer/library/@enabled", "true");
            return true;
        }
    }

    /**
     * Set new status of library
     */
    public final void setLibraryEnabled(boolean value) {
        // Ensures the attribute exists so setNodeValue has a node to change.
        ensureAttribute("/configuration/projectExplorer/library/@enabled", new String[]{"projectExplorer", "library"}, "enabled", "true");

        setNodeValue("/configuration/projectExplorer/library/@enabled", value + "");
    }

    /*-------------------------------------------------
                    Default project content
    -------------------------------------------------*/
    /**
     * Get default folders of the project
     */
    public final String[] getNewProjectDefaultFolders() {
        // Fills the default folder list first if the element is missing, so the query below finds
        // folders.
        ensureDefaultFolders();
        // Runs selectTexts through the manager that app.getConfigManager() returns. The result is
        // one name per folder element, in document order.
        return app.getConfigManager().selectTexts("/configuration/projectExplorer/newProjectDefaultFolders/folder//@name");
    }

    /**
     * Set new folder structure to default project
     *
     * @param value holds names of directories
     */
    public final void setNewProjectDefaultFolders(DefaultListModel value) {
        // Makes sure the element exists, because replaceElement needs a node to replace.
        ensureDefaultFolders();

        // Removes all existing folder children but keeps the attributes of
        // newProjectDefaultFolders. The loop then appends one folder per list entry, in list
        // order.
        app.getConfigManager().replaceElement("/configuration/projectExplorer/newProjectDefaultFolders");
        HashMap attributes = new HashMap();
        for (int i = 0; i < value.getSize(); i++) {
            // The one map is reused for each entry, and its "name" key is overwritten each time.
            // appendElement copies the value into a new attribute, so earlier folders keep their
            // own names.
            attributes.put("name", ((String) value.getElementAt(i)));
            app.getConfigManager().appendElement("/configuration/projectExplorer/newProjectDefaultFolders", "folder", attributes);
        }
    }

    /**
     * If node does not exists it will be created
     */
    private void ensureDefaultFolders() {
        String newPrjFolders = "/configuration/projectExplorer/newProjectDefaultFolders";
        // The element's text content is non-null whenever the element exists, even if it has only
        // attribute-bearing children. So the defaults are added only when the element is missing.
        if (app.getConfigManager().selectText(newPrjFolders) == null) {
            // Passing a null attribute makes ensureAttribute create projectExplorer and
            // newProjectDefaultFolders without adding any attribute.
            ensureAttribute("/configuration/projectExplorer/newProjectDefaultFolders/folder//@name", new String[]{"projectExplorer", "newProjectDefaultFolders"}, null, null);
            try {
                Node kit = XPathAPI.selectSingleNode(document, newPrjFolders);
                // Refills the folder list from ConfigDefaults.DEFAULT_PROJECT_FOLDERS, in the same
                // way as createDefault.
                for (int i = 0; i < ConfigDefaults.DEFAULT_PROJECT_FOLDERS.length; i++) {
                    Node folder = document.createElement("folder");
                    Attr atr = document.createAttribute("name");
                    atr.setTextContent(ConfigDefaults.DEFAULT_PROJECT_FOLDERS[i]);
                    folder.getAttributes().setNamedItem(atr);
                    kit.appendChild(folder);
                }
            } catch (TransformerException e) {
                instance.app.getMainFrame().showError("Unable to get configuration elements:" + newPrjFolders);
            }
        }
    }

    /*-------------------------------------------------
                    Default methods for manipulation
    -------------------------------------------------*/
    /**
     * Get a list of elements, that corresponds to path. If nothing found, null is returned
     *
     * @param path XPath
     * @return String[] text nodes
     */
    private String[] selectTexts(String path) {
        try {
            // Each matched node adds one entry to the array, in document order. For attribute
            // paths, each entry is the attribute's value.
            NodeList nodeList = XPathAPI.selectNodeList(document, path);
            if (nodeList == null)
                return null;
            String[] values = new String[nodeList.getLength()];

            for (int i = 0; i < nodeList.getLength(); i++) {
                values[i] = nodeList.item(i).getTextContent();
            }
            return values;
        } catch (Exception e1) {
            // XPath failures are logged at FINER only, and the caller gets null.
            Logger.getLogger("main").log(Level.FINER, "Unable to get configuration element", e1);
            return null;
        }
    }

    /**
     * Sets node item value to specified path
     *
     * @param path  which has to be found
     * @param value which has to be changed
     */
    private void setNodeValue(String path, String value) {
        try {
            // For an attribute node, setNodeValue changes its value. If the path matches nothing,
            // the failure is reported through showError rather than thrown.
            Node node = XPathAPI.selectSingleNode(document, path);
            node.setNodeValue(value);
        } catch (Exception e1) {
            instance.app.getMainFrame().showError("Unable to get configuration elements:" + path);
        }
    }

    /**
     * Replaces element that is selected with an empty one that keeps all of its attributes
     *
     * @param path XPath of the element
     */
    private void replaceElement(String path) {
        try {
            // The new element copies the name and a shallow clone of each attribute, so all child
            // elements of the old one are dropped when it is swapped in.
            Node source = XPathAPI.selectSingleNode(document, path);
            Node item = document.createElement(source.getNodeName());
            for (int i = 0; i < source.getAttributes().getLength(); i++) {
                item.getAttributes().setNamedItem(source.getAttributes().item(i).cloneNode(false));
            }
            // The replacement keeps the old element's position under its parent.
            source.getParentNode().replaceChild(item, source);
        } catch (Exception e) {
            instance.app.getMainFrame().showError("Unable to get configuration elements:" + path);
        }
    }

    /**
     * Insert new element into the existings.
     *
     * @param parentName is xPath name of parent element
     * @param childName  is a name of new Child
     * @param values     are attributes of it
     */
    private void appendElement(String parentName, String childName, HashMap values) {
        try {
            // Adds one attribute per map entry. Attribute order follows the map's key order, and
            // the new child goes last under the parent.
            Node folders = XPathAPI.selectSingleNode(document, parentName);
            Node item = document.createElement(childName);
            Object[] keys = values.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                Attr atr = document.createAttribute((String) (keys[i]));
                atr.setTextContent((String) values.get(keys[i]));
                item.getAttributes().setNamedItem(atr);
            }
            folders.appendChild(item);
        } catch (Exception e) {
            instance.app.getMainFrame().showError("Unable to get configuration elements:" + parentName);
        }
    }

    /**
     * Reads recent files from the configuration, skipping projects whose project.properties does not exist.
     * Caches all available data and store all elements into a list
     *
     * @return boolean value
     */
    private boolean hasRecentFiles() {
        // Rebuilds the in-memory list from the document, dropping any entries added since the last
        // read.
        recentFiles.clear();
        // Names and paths are gathered as two separate lists and paired by index, so file entry i
        // gives both nameList[i] and pathList[i].
        String[] nameList = selectTexts("/configuration/framework/recentlyUsedFiles/file//@name");
        String[] pathList = selectTexts("/configuration/framework/recentlyUsedFiles/file//@path");

        try {
            if (selectText("/configuration/framework/recentlyUsedFiles/@size") == null)
                return false;
            // Stops at the size limit or at the shorter list. Example: size 3 and five stored
            // files means only the first three are checked.
            for (int i = 0; i < new Integer(selectText("/configuration/framework/recentlyUsedFiles/@size")).intValue() && i < nameList.length && i < pathList.length; i++) {
                // An entry is kept only if its directory still holds project.properties. The same
                // "name (path)" string is never added twice.
                if (new File(pathList[i] + File.separator + "project.properties").exists()) {
                    String string = nameList[i] + " (" + pathList[i] + ")";
                    if (!recentFiles.contains(string))
                        recentFiles.add(string);
                }
            }
        } catch (NumberFormatException e) {
            // A size attribute that does not parse leaves the list empty and returns false.
            return false;
        }
        return (recentFiles.size() > 0) ? true : false;
    }

    /**
     * Add file to recent files
     *     
     * @param name project name
     * @param path project path
     */
    public final void addRecentFile(String name, File path) {
        // The entry uses the File's own string form as the path, in the same "name (path)" format
        // that saveRecentFiles parses.
        String string = name + " (" + path + ")";
        // The newest project goes first. The loop below then removes older entries equal to it or
        // containing the same absolute path.
        recentFiles.add(0, string);
        for (int i = 1; i < recentFiles.size(); i++) {
            if (recentFiles.get(i).equals(string) || ((String) recentFiles.get(i)).indexOf(path.getAbsolutePath()) >= 0){
                recentFiles.remove(i);
            }
        }
        // Trims at most one entry, the one at the limit index. Example: a size of 3 and four
        // entries after the insert removes index 3, the oldest.
        if (recentFiles.size() > new Integer(selectText("/configuration/framework/recentlyUsedFiles/@size")).intValue()) {
            recentFiles.remove(new Integer(selectText("/configuration/framework/recentlyUsedFiles/@size")).intValue());
        }
    }

    /**
     * Stores recent files into the configuration, replacing the old list
     * and skipping paths that no longer exist
     */
    private void saveRecentFiles() {
        // Clears the stored file list before it is rewritten, so entries dropped from memory also
        // leave the document.
        replaceElement("/configuration/framework/recentlyUsedFiles");
        //paths already written, to avoid duplicates
        List writedPaths = new ArrayList();
        for (int i = 0; i < recentFiles.size(); i++) {
            // Recent entries are stored as "name (path)"; the path is the text between the first
            // "(" and the last ")", so a path containing parentheses is kept whole.
            String writePath = ((String) recentFiles.get(i)).substring(((String) recentFiles.get(i)).indexOf("(") + 1, ((String) recentFiles.get(i)).lastIndexOf(")"));
            if (new File(writePath).exists()) {
                // The stored name is the text before the first space. Example: "Demo
                // (/home/p/demo)" gives the name "Demo" and the path "/home/p/demo".
                String writeName = ((String) recentFiles.get(i)).substring(0, ((String) recentFiles.get(i)).indexOf(" "));
                HashMap projectAttribute = new HashMap();
                projectAttribute.put("name", writeName);
                projectAttribute.put("path", writePath);
                // If two in-memory entries point to the same path, only the first, newest one is
                // written.
                if (!writedPaths.contains(writePath)) {
                    appendElement("/configuration/framework/recentlyUsedFiles", "file", projectAttribute);
                    writedPaths.add(writePath);
                }
            }
        }
    }

    /**
     * Get recent files
     *
     * @return List
     */
    public final List getRecentFiles() {
        // Returns the live list, not a copy, so changes made by callers affect what
        // saveRecentFiles writes.
        return recentFiles;
    }

    /**
     * Opens the project given as parameter, or otherwise the start-up project
     * chosen by the startUpType attribute (see {@link #getStartUpType()}).
     *
     * @param file which has been told to open from parameters
     */
    public final void openStartUpProject(File file) {
        // The recent list must be loaded before the UI refresh and before case 2 below reads its
        // first entry.
        hasRecentFiles();
        app.updateRecentProjects();

        // A file passed in directly always wins over the start-up setting.
        if (file == null) {
            if (selectText("/configuration/framework/@startUpType") != null) {
                // The raw attribute is parsed here without getStartUpType's range check. A value
                // other than 0, 1 or 2 matches no case and opens nothing.
                switch (Integer.parseInt(selectText("/configuration/framework/@startUpType"))) {
                    case 0:
                        break;
                    case 1:
                        if (selectText("/configuration/framework/@defaultProject") != null) {
                            // The default project path is passed to openProject as it is stored.
                            app.getProjectManager().openProject(new File(selectText("/configuration/framework/@defaultProject")));
                        }
                        break;
                    case 2:
                        if (recentFiles.size() > 0 && recentFiles.get(0) != null) {
                            // Takes the path between the first "(" and the last ")" of the newest
                            // entry, then adds CoreConstants.PROJECT_PROPERTIES_PATH to it before
                            // opening.
                            String project = ((String) recentFiles.get(0)).substring(((String) recentFiles.get(0)).indexOf("(") + 1, ((String) recentFiles.get(0)).lastIndexOf(")"));
                            app.getProjectManager().openProject(new File(project + CoreConstants.PROJECT_PROPERTIES_PATH));
                        }
                        break;
                }
            }
        } else {
            app.getProjectManager().openProject(file);
        }
    }


    /**
     * Returns the file chosen by the last load, which may not exist on disk.
     */
    public final File getFile() {
        return file;
    }
}
