/*
 * Manages the open project on disk and connects it to dialogs, viewers and parsed models. The
 * constructor builds a FormatRegistry and a netlist parser around the MainFrame, then maps file
 * extensions to viewer type numbers; openFileWithType uses that map to pick the viewer for a file.
 * projectDir is the shared state. Lookups start there, and some also search the configured library
 * location or fall back to it when no project is open. Parsed BSDL, AGM and SVF models are cached
 * per File, and the rename, delete and purge methods keep those caches in step with the disk.
 */
package com.pelvivan.kickelhahn.core.manager.project;

import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.ChangeFileNameDialog;
import com.pelvivan.common.ui.ExtendedFileChooser;
import com.pelvivan.common.ui.OverwriteConfirmDialog;
import com.pelvivan.common.utils.FileUtils;
import com.pelvivan.kickelhahn.core.CoreConstants;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlException;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlModel;
import com.pelvivan.kickelhahn.core.formats.bsdl.BsdlParser;
import com.pelvivan.kickelhahn.core.formats.common.FormatRegistry;
import com.pelvivan.kickelhahn.core.formats.nl.Design;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistException;
import com.pelvivan.kickelhahn.core.formats.nl.NetlistParser;
import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFormatException;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;
import com.pelvivan.kickelhahn.core.formats.svf.CommandList;
import com.pelvivan.kickelhahn.core.formats.svf.SvfParser;
import com.pelvivan.kickelhahn.core.ui.MainFrame;
import com.pelvivan.kickelhahn.core.ui.board.BoardViewer;
import com.pelvivan.kickelhahn.core.ui.project.FilePropertiesDialog;
import com.pelvivan.kickelhahn.core.ui.project.NameEntryDialog;
import com.pelvivan.kickelhahn.core.ui.project.NewProjectDialog;
import com.pelvivan.kickelhahn.core.ui.project.ProjectViewer;
import com.pelvivan.kickelhahn.core.ui.project.RenameDialog;
import com.pelvivan.kickelhahn.core.ui.text.TextEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;
import com.pelvivan.kickelhahn.core.ui.viewereditor.group.ViewerGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class ProjectManager {

	/**
	 * Created in attachApp; registerFormats and the search methods read extensions and
	 * descriptions from it.
	 */
	protected FormatRegistry formatRegistry;

	/**
	 * Caching variables
	 */
	private HashMap bsdlCache = new HashMap();
	/**
	 * Maps each File to the AgmFile parsed from it. Entries are added only by loadSsbdd, and only
	 * after a successful parse.
	 */
	private HashMap ssbddCache = new HashMap();
	/**
	 * Maps each File to the CommandList parsed from it. A failed parse leaves no entry, so the
	 * next loadSvf call reads the file again.
	 */
	private HashMap svfCache = new HashMap();

	/**
	 * Filled from the configuration each time a non-empty project is created.
	 */
	private String[] folderNames = new String[0];
	/**
	 * Null when no project is open; closeEditors sets it to null. findFiles then returns null,
	 * which sends getBsdl and getSsbdd to the library location.
	 */
	private File projectDir;
	private String projectName = "";
	/**
	 * Replaced on every loadProperties call. It is null only after a file was read that has no
	 * "name" key.
	 */
	private Properties projectProperties;

	/**
	 * Link to application
	 */
	protected MainFrame app;

	/**
	 * Extension-to-viewer-type table filled by registerFormats. openFileWithType reads the first
	 * value listed for an extension.
	 */
	protected FormatTypes formatTypes = new FormatTypes();

	/**
	 * Parser used by loadNetlist. It can be swapped through setNetlist.
	 */
	private NetlistParser netlist;

	/**
	 * Set while closeEditors runs, so a nested call made by a viewer while it closes returns at
	 * once instead of looping over the viewers again.
	 */
	private boolean refreshing = false;

	public ProjectManager(MainFrame app, File projectDir) {
		// Stored before attachApp so that nothing created there sees a stale directory.
		this.projectDir = projectDir;
		// Must run before registerFormats, because registerFormats reads the FormatRegistry that
		// attachApp creates.
		attachApp(app);
		registerFormats();
	}

	/**
	 * Maps file extensions to the viewer types that can open them.
	 */
	private void registerFormats() {
		// Some extensions have several type numbers. Only the first is used when a file is opened
		// without an explicit type, so "bsd" opens as type 3.
		formatTypes.addValues("bsd", new int[] { 3, 2 }, "BSDL File");
		formatTypes.addValues("bsdl", new int[] { 3, 2 }, "BSDL File");
		formatTypes.addValues("bsm", new int[] { 3, 2 }, "BSDL File");
		formatTypes.addFormat(getFormatRegistry().getBsdlFormat());
		formatTypes.addValues("svf", new int[] { 10, 3 }, "Serial Vector Format File");
		formatTypes.addFormat(getFormatRegistry().getSvfFormat());
		formatTypes.addValues("nl", new int[] { 1, 3, 40 },
				"Netlist File");
		formatTypes.addFormat(getFormatRegistry().getNetlistFormat());
		formatTypes.addValue("txt", 3);
		formatTypes.addValue("html", 4);
		formatTypes.addValue("htm", 4);
		formatTypes.addFormat(getFormatRegistry().getTextFormat());
		formatTypes.addValue("agm", 3);
		formatTypes.addFormat(getFormatRegistry().getAgmFormat());
		formatTypes.addValue("gif", 5);
		formatTypes.addValue("jpg", 5);
		formatTypes.addValue("jpeg", 5);
		formatTypes.addValue("bmp", 5);
		formatTypes.addValue("png", 5);
		formatTypes.addValue("tiff", 5);
		formatTypes.addFormat(getFormatRegistry().getImageFormat());
		formatTypes.addFormat(getFormatRegistry().getProjectFormat());
	}

	public final File getProjectDir() {
		return this.projectDir;
	}

	/**
	 * The project.properties file of the open project, or null when no project is open.
	 */
	public final File getProjectFile() {
		if (this.projectDir == null) {
			return null;
		}
		// PROJECT_PROPERTIES_PATH is joined to the directory by plain string concatenation, so it
		// must supply its own leading separator.
		return new File(this.projectDir + CoreConstants.PROJECT_PROPERTIES_PATH);
	}

	public final String getProjectName() {
		return this.projectName;
	}

	public final File findFile(String fileName) throws ProjectException {
		File file;

		// The project is searched depth-first, then the library location. The first leaf whose
		// name contains fileName, ignoring case, wins: "cpu" would match "CPU_rev2.bsd". The
		// search returns that match and does not look for an exact name.
		if ((file = findFirst(getProjectDir(), fileName, null)) == null) {
			if ((file = findFirst(new File(app.getConfigManager().getLibraryLocation()), fileName, null)) == null) {
				throw new ProjectException("File doesn't exist in the project:'" + fileName + "'");
			}
		}

		return file;
	}

	/**
	 * Returns null only when startDir is null, because collectFiles returns null only for a null
	 * start. For any existing directory the result is an array, possibly empty. Callers therefore
	 * treat null as "no project open".
	 */
	private File[] findFiles(String[] extensions, File startDir) {
		List files = collectFiles(startDir, extensions, new ArrayList());
		if (files == null) {
			return null;
		}

		File[] result = new File[files.size()];
		files.toArray(result);
		return result;
	}

	/**
	 * Walks the tree recursively and adds the same list at every level. A leaf is a plain file or
	 * an empty directory. It is kept when its name contains any extension as a substring, so
	 * "a.bsdl" matches both "bsd" and "bsdl" but is added only once, because the loop returns
	 * after the first hit.
	 */
	private List collectFiles(File startFile, String[] extensions, List files) {
		File[] dirFiles = null;
		try {
			// A null startFile throws here. The catch leaves dirFiles null, and the check below
			// returns null.
			dirFiles = startFile.listFiles();
		} catch (Exception e) {
		}

		if ((dirFiles == null) || (dirFiles.length <= 0)) {
			if (startFile == null) {
				return null;
			}
			for (int i = 0; i < extensions.length; i++) {
				if (startFile.getName().indexOf(extensions[i]) > -1) {
					files.add(startFile);
					return files;
				}
			}
		} else {
			for (int i = 0; i < dirFiles.length; i++) {
				files = collectFiles(dirFiles[i], extensions, files);
			}
		}

		return files;
	}

	private File findFirst(File dir, String fileName, File result) {
		if (dir == null) {
			return result;
		}

		File[] files = dir.listFiles();
		if ((files == null) || (files.length <= 0)) {
			// Only leaves (files, or directories with no entries) are compared. A matching
			// directory that has children is never returned itself.
			if (dir.getName().toLowerCase().indexOf(fileName.toLowerCase()) > -1) {
				return dir;
			}
		} else {
			for (int i = 0; i < files.length; i++) {
				// result is passed down and stays null until a match, so the first non-null return
				// ends the walk over all sibling levels.
				if ((result = findFirst(files[i], fileName, result)) != null) {
					return result;
				}
			}
		}

		return result;
	}

	private File createFile(File dir, String fileName) {
		File file = null;

		// A null directory means the project root. newFile passes null when it has no folder
		// selected.
		if (dir == null) {
			dir = this.projectDir;
		}

		try {
			file = new File(dir + File.separator + fileName);
			file.createNewFile();

			// Opening and closing a FileWriter leaves the file at zero length, whether
			// createNewFile made it or it already existed.
			FileWriter out = new FileWriter(file);
			out.close();
		} catch (IOException e) {
			// The error is shown but the File is still returned, so newFile still tries to open
			// it.
			app.getMainFrame().showError(e);
		}

		return file;
	}

	private static void createDirectory(String path, File dir) {
		File subDir = new File(dir + File.separator + path);
		// mkdir creates one level only; the parent dir must already exist.
		subDir.mkdir();
	}

	public final void copyToProject(File srcDir) {
		FileUtils.zipFile(this.projectDir, srcDir, 9);
	}

	private void attachApp(MainFrame app) {
		this.app = app;
		formatRegistry = new FormatRegistry(app);
		// The plain netlist parser; a variant may replace it through setNetlist.
		netlist = new NetlistParser(app);
	}

	public final SettingsPage[] getFormatSettings(File file) {
		// The first page always holds the general file info. A second, format-specific page is
		// added only when the registry has one for this file.
		if (formatRegistry.getSettingsPage(file) != null) {
			return new SettingsPage[] { formatRegistry.getGeneralSettings().createInfoPanel(file),
					formatRegistry.getSettingsPage(file) };
		}

		return new SettingsPage[] { formatRegistry.getGeneralSettings().createInfoPanel(file) };
	}

	/*****************************************************************************
	 ******                 P R O J E C T  M E T H O D S                    ******
	 ****************************************************************************/

	public final void setProjectName(String name) {
		this.projectName = name;
	}
	
	public final void setProjectProperties(Properties props) {
		projectProperties = props;
	}

	public final void importFiles(String[] formats, String details) {
		ExtendedFileChooser fileDialog = new ExtendedFileChooser(formats, details,
				app.getConfigManager().getWorkingDir());

		fileDialog.setDialogTitle("Import");
		fileDialog.setApproveButtonText("Import");
		fileDialog.setApproveButtonToolTipText("Import selected file");

		// All selected files go to the project viewer's import. The working directory is then set
		// to the folder of the primary selected file, so the next chooser starts there.
		if (fileDialog.showOpenDialog(app.getOwnerFrame()) == JFileChooser.APPROVE_OPTION) {
			((ProjectViewer) app.getViewer(20)).importFiles(fileDialog.getSelectedFiles());
			app.getConfigManager().setWorkingDir(fileDialog.getSelectedFile().getParent());
		}
	}

	public final void newFile(File dir, String ext, String desc) {
		// With no folder, the dialog gets an empty path and createFile puts the file in the
		// project root.
		String fileDir = "";
		if (dir != null) {
			fileDir = dir.getAbsolutePath();
		}
		NameEntryDialog nameEntry = new NameEntryDialog(fileDir, ext, desc, app.getOwnerFrame());
		nameEntry.setLocationRelativeTo(app.getOwnerFrame());
		nameEntry.setVisible(true);
		if (nameEntry.isConfirmed()) {
			openFile(createFile(dir, nameEntry.getFullName()));
			refreshViews();
			// Clearing the viewer group after opening keeps a new file from staying inside a group
			// set up for an earlier netlist.
			app.setViewerGroup(null);
		}
	}

	public final void newFolder(File dir) {
		// dir must not be null, because its absolute path is read here without a check.
		NameEntryDialog nameEntry = new NameEntryDialog(dir.getAbsolutePath(), "", "", "New", "Folder", "",
				app.getOwnerFrame());
		nameEntry.setLocationRelativeTo(app.getOwnerFrame());
		nameEntry.setVisible(true);
		if (nameEntry.isConfirmed()) {
			createDirectory(nameEntry.getFullName(), dir);
			refreshViews();
			app.setViewerGroup(null);
		}
	}

	public final void addFilesDialog() {
		// Runs the new-project dialog with the configured projects location as the default parent,
		// and creates the project only when the user confirms.
		NewProjectDialog newProjectDialog = new NewProjectDialog(
				new File(app.getConfigManager().getProjectsLocation()).getAbsolutePath() + File.separator,
				app.getOwnerFrame());
		newProjectDialog.setLocationRelativeTo(app.getOwnerFrame());
		newProjectDialog.setVisible(true);

		if (newProjectDialog.isConfirmed()) {
			createProject(newProjectDialog.getProjectName(), new File(newProjectDialog.getProjectLocation()),
					newProjectDialog.isEmptyProject());
		}
	}

	public final void openProjectDialog() {
		File file;
		// A working directory from the configuration that no longer exists falls back to the
		// process's current directory.
		if (!(file = new File(app.getConfigManager().getWorkingDir())).exists()) {
			file = new File(".");
		}
		ExtendedFileChooser fileDialog = new ExtendedFileChooser(file.getAbsolutePath());

		fileDialog.addExtensionFilter(getFormatRegistry().getBsdlFormat().getExtensions(),
				getFormatRegistry().getBsdlFormat().getDescription());
		fileDialog.addExtensionFilter(getFormatRegistry().getNetlistFormat().getExtensions(),
				getFormatRegistry().getNetlistFormat().getDescription());
		fileDialog.addExtensionFilter(getFormatRegistry().getSvfFormat().getExtensions(),
				getFormatRegistry().getSvfFormat().getDescription());
		fileDialog.addExtensionFilter(getFormatRegistry().getProjectFormat().getExtensions(),
				getFormatRegistry().getProjectFormat().getDescription());

		if (fileDialog.showOpenDialog(app.getOwnerFrame()) == JFileChooser.APPROVE_OPTION) {
			if (fileDialog.getSelectedFile().exists()) {
				// Only a file named exactly "project.properties" opens a project. Any other file
				// is opened in a viewer chosen by its extension.
				if (fileDialog.getSelectedFile().getName().equals("project.properties")) {
					openProject(fileDialog.getSelectedFile());
				}
				else {
					openFile(fileDialog.getSelectedFile());
				}
			}
		}
	}

	public final void showRenameDialog(File selectedFile) {
		NameEntryDialog nameEntry = new NameEntryDialog(selectedFile.getParent(), "", "", "Rename",
				(selectedFile.isDirectory() ? "Folder" : "File"), selectedFile.getName(),
				app.getOwnerFrame());
		nameEntry.setLocationRelativeTo(app.getOwnerFrame());
		nameEntry.setVisible(true);
		if (nameEntry.isConfirmed()) {
			// renameFile returns the target path whether or not the rename worked. The cache
			// entries are then moved to that path, so later loads find the parsed model under the
			// new name.
			File temp = renameFile(selectedFile, nameEntry.getFullName());
			moveCacheEntries(selectedFile, temp);
			refreshViews();
		}
	}

	public final void renameProject(File file) {
		RenameDialog renameProjectDialog = new RenameDialog(file.getParent(), "", "", "Rename", "Project",
				this.getProjectName(), app.getOwnerFrame());
		renameProjectDialog.setLocationRelativeTo(app.getOwnerFrame());
		renameProjectDialog.setVisible(true);
		if (renameProjectDialog.isConfirmed()) {
			// The new name is written into the properties file before the folder is renamed, while
			// its path is still valid. The project is then reopened from the folder path that
			// results.
			updateProjectName(new File(file.getAbsolutePath() + CoreConstants.PROJECT_PROPERTIES_PATH),
					renameProjectDialog.getFullName());
			if (renameProjectDialog.isRenameFolder()) {
				file = renameFile(file, renameProjectDialog.getFullName());
			}
			openProject(new File(file.getAbsolutePath() + CoreConstants.PROJECT_PROPERTIES_PATH));
			refreshViews();
		}
	}

	private void createProject(String name, File projDir, boolean emptyFolder) {
		try {
			// project exists
			BufferedReader bfReader = new BufferedReader(new InputStreamReader(projDir.toURL().openStream()));
			bfReader.close();
		} catch (IOException e) {
			projDir.mkdirs();
		}

		if (!emptyFolder) {
			// create folders if 'empty project' is not selected
			createProjectFolders(projDir);
		}

		File file = new File(projDir + CoreConstants.PROJECT_PROPERTIES_PATH);

		try {
			FileWriter writer = new FileWriter(file);

			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy H:mm");
			String date = formatter.format(new Date());
			// The file is written by hand: a comment line with the creation time, then the name
			// entry with no line break after it. loadProperties reads the name from it just below.
			writer.write("#Project '" + name + "' was created on " + date + System.getProperty("line.separator"));
			writer.write("name=" + name);
			writer.close();

			app.getConfigManager().addRecentFile(name, projDir);
			app.updateRecentProjects();
			
			loadProperties(file);
			// Goes straight to app.openProject, so unlike openProject it does not activate the
			// project viewer, change the working directory or open comments.txt.
			app.openProject(name, projDir, projectProperties);
		} catch (IOException e) {
			app.getMainFrame().showError(e);
		}
	}

	private void createProjectFolders(File projectDir) {
		loadFolderNames();
		File subdir;
		// Each configured folder name becomes a subdirectory; mkdirs also creates any intermediate
		// levels a name contains.
		for (int i = 0; i < folderNames.length; i++) {
			subdir = new File(projectDir + File.separator + folderNames[i]);
			subdir.mkdirs();
		}
	}

	private static File renameFile(File origFile, String newName) {
		// The return value of renameTo is not checked, so the caller gets the new path even when
		// the file stayed where it was.
		origFile.renameTo(new File(origFile.getParent() + File.separator + newName));
		return new File(origFile.getParent() + File.separator + newName);
	}

	private void updateProjectName(File projPropFile, String newName) {
		// Reloads from disk first, so other keys in the file are kept when the name is changed.
		loadProperties(projPropFile);
		projectProperties.setProperty("name", newName);
		saveProperties(projPropFile, projectProperties);
	}

	private void loadProperties(File projPropFile) {
		projectProperties = new Properties();
		try {
			FileInputStream in = new FileInputStream(projPropFile);
			this.projectProperties.load(in);
			in.close();
		} catch (IOException e) {
			// On a read error the method returns with the new empty Properties still set. The null
			// check below is skipped, so projectProperties is not null in this case.
			return;
		}

		if (this.projectProperties.getProperty("name") == null) {
			projectProperties = null;
		}
	}

	private static void saveProperties(File projPropFile, Properties props) {
		try {
			FileOutputStream out = new FileOutputStream(projPropFile);
			// Properties.store writes the current timestamp on the line after this comment, which
			// completes the "last modified on" sentence in the file.
			props.store(out, "Project '" + props.getProperty("name") + "' was last modified on");
			out.close();
		} catch (IOException e) {
		}
	}

	private void refreshViews() {
		((ProjectViewer) app.getViewer(20)).refresh(false);
	}

	private void loadFolderNames() {
		folderNames = app.getConfigManager().getNewProjectDefaultFolders();
	}

	public final void openProject(File projPropFile) {

		// A missing file is reported as an IOException in the error view, and nothing else
		// changes.
		if (!projPropFile.exists()) {
			app.getMainFrame().showError(
					new IOException("Project '" + projPropFile.getAbsolutePath() + "' doesn't exist!"));
			return;
		}

		loadProperties(projPropFile);
		if (projectProperties != null) {
			try {
				app.openProject(this.projectProperties.getProperty("name"), projPropFile.getParentFile(),
						this.projectProperties);
				app.getConfigManager().addRecentFile(this.projectProperties.getProperty("name"),
						projPropFile.getParentFile());
				app.updateRecentProjects();
				// After the project opens, its viewer is activated and it becomes the recent entry
				// and the working directory. Viewer 8 then shows comments.txt from the project
				// folder.
				app.getViewerManager().activateViewer(app.getViewer(20));
				app.getConfigManager().setWorkingDir(projPropFile.getParent());
				File commentsFile = new File(projPropFile.getParentFile().getAbsolutePath()
						+ File.separator + "comments.txt");
				if (commentsFile.exists()) {
					app.getViewer(8).tryOpen(commentsFile);
				}
				else {
					// When comments.txt is missing, the viewer is first asked for a new file and
					// then pointed at the path, so the project ends up with a comments file.
					app.getViewer(8).tryNewFile();
					app.getViewer(8).tryOpen(commentsFile);
				}

			} catch (IOException e) {
				app.getMainFrame().showError(e);
			}
		}
	}

	public final void showFileInfo(File selectedFile) {
		FilePropertiesDialog projectPropertiesDialog = new FilePropertiesDialog(app, selectedFile);
		projectPropertiesDialog.setVisible(true);
	}

	public final File exportDialog(File fileToExport, String[] formats, String description) {
		String[] array = {};
		ExtendedFileChooser exportFileDialog = new ExtendedFileChooser(array, "",
				app.getConfigManager().getWorkingDir());
		exportFileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
		exportFileDialog.setDialogTitle("Export");
		exportFileDialog.setApproveButtonText("Export");
		exportFileDialog.setApproveButtonToolTipText("Export selected file(s) to...");
		// A null format list turns the chooser into a folder picker, which suits exporting several
		// files at once.
		if (formats != null) {
			exportFileDialog.addExtensionFilter(formats, description);
		}
		else {
			exportFileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		exportFileDialog.setSelectedFile(fileToExport);
		if (exportFileDialog.showSaveDialog(app.getOwnerFrame()) == JFileChooser.APPROVE_OPTION) {
			app.getConfigManager().setWorkingDir(exportFileDialog.getSelectedFile().getParent());
			// Null is returned when the user cancels. Otherwise the chosen file is returned, and
			// its folder becomes the working directory.
			return exportFileDialog.getSelectedFile();
		}
		else {
			return null;
		}
	}

	public final void deleteFiles(File[] files, boolean showDialog) {
		// With showDialog false there is no confirmation; copyFilesWithPrompt uses this to remove
		// moved sources.
		if (!showDialog
				|| JOptionPane.showConfirmDialog(app.getOwnerFrame(),
						"Do you really want to delete selected file(s)?", "Confirm delete",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					// The cache entries go first, so no parsed model is kept for a path that is
					// about to vanish. Cache entries for files inside a deleted directory stay
					// until purgeCaches drops those whose files are gone.
					removeCacheEntries(files[i]);
					if (!files[i].delete()) {
						app.getMainFrame().showError(new IOException("Can't delete file '" + files[i] + "'"));
					}
				} else {
					FileUtils.deleteRecursively(files[i]);
				}
			}
			refreshViews();
		}
	}

	private void moveCacheEntries(File source, File destination) {
		// Keys are File objects, so an entry moves only when source equals the cached path
		// exactly.
		if (bsdlCache.containsKey(source)) {
			bsdlCache.put(destination, bsdlCache.get(source));
			bsdlCache.remove(source);
		}
		if (ssbddCache.containsKey(source)) {
			ssbddCache.put(destination, ssbddCache.get(source));
			ssbddCache.remove(source);
		}
		if (svfCache.containsKey(source)) {
			svfCache.put(destination, svfCache.get(source));
			svfCache.remove(source);
		}
	}

	private void removeCacheEntries(File file) {
		bsdlCache.remove(file);
		ssbddCache.remove(file);
		svfCache.remove(file);
	}

	public final void copyFile(File source, File destination) {
		// Copying into a folder keeps the source name: a.svf copied to /out becomes /out/a.svf.
		if (destination.isDirectory()) {
			destination = new File(destination.getAbsolutePath() + File.separator + source.getName());
		}

		try {
			FileUtils.copyFile(source, destination);
		} catch (IOException e) {
			app.getMainFrame().showError(e);
		}
	}

	public final void copyFiles(File[] files, File destDir) {
		// Each failure is shown by copyFile and the loop goes on with the next file.
		for (int i = 0; i < files.length; i++) {
			copyFile(files[i], destDir);
		}
	}

	public final FormatRegistry getFormatRegistry() {
		return this.formatRegistry;
	}

	public final void setProjectDir(File file) {
		this.projectDir = file;
	}

	/*****************************************************************************
	 ******                      I M P O R T  M E T H O D S                 ******
	 ****************************************************************************/

	private BsdlModel findBsdl(String revision, File dir) {
		// Revisions match without regard to case, so "abc" finds a model whose revision is "ABC".
		// Models in the cache are checked before any directory walk.
		String currentRevision = revision.toUpperCase();
		Object[] entries = bsdlCache.values().toArray();
		BsdlModel model;
		for (int i = 0; i < entries.length; i++) {
			if (((BsdlModel) entries[i]).getRevision().toUpperCase().equals(currentRevision)) {
				if (((BsdlModel) entries[i]).getFile().exists()) {
					return (BsdlModel) entries[i];
				} else {
					bsdlCache.remove(entries[i]);
				}
			}
		}
		// With a directory given, findFiles returns an array, possibly empty, so the library
		// branch below runs only when dir is null, that is when no project is open. Each file is
		// parsed through loadBsdl and cached, even those whose revision does not match.
		File[] files = findFiles(this.getFormatRegistry().getBsdlFormat().getExtensions(), dir);

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if ((model = loadBsdl(files[i])) != null) {
					if (model.getRevision().toUpperCase().equals(currentRevision)) {
						return model;
					}
				}
			}

		} else {
			BsdlModel[] allModels = listBsdlFiles();

			if (allModels == null) {
				return null;
			}

			for (int i = 0; i < allModels.length; i++) {
				if ((model = allModels[i]) != null) {
					if (model.getRevision().toUpperCase().equals(currentRevision)) {
						return model;
					}
				}
			}
		}
		return null;
	}

	public final BsdlModel loadBsdl(File file) {

		if (!file.exists()) {
			bsdlCache.remove(file);
			return null;
		}

		BsdlModel model;
		// A cached model is reused without reparsing. On a parse error a warning is logged, and
		// the bare BsdlModel(file) built above is returned and cached in place of a parsed one.
		if ((model = (BsdlModel) bsdlCache.get(file)) == null) {
			model = new BsdlModel(file);
			try {
				model = BsdlParser.parse(file);
			} catch (BsdlException e) {
				app.getMainFrame().logWarningMessage(file.getName() + ": " + e.getMessage());
			}
		}

		if (model != null) {
			bsdlCache.put(file, model);
		}
		return model;
	}

	public final Design loadNetlist(File file) {
		Design netlistmodel = null;
		try {
			// Any failure is shown as a warning and null is returned, so callers must handle a
			// missing Design.
			netlistmodel = netlist.readFile(file.getAbsolutePath());
		} catch (MalformedURLException | NetlistException | ProjectException e) {
			app.getMainFrame().showWarning(e);
		} catch (IOException | VariableException e) {
			app.getMainFrame().showWarning(e);
		}

		return netlistmodel;
	}

	private AgmFile getSsbdd(String fileName, File dir) throws VariableException {
		// Cached files are checked by name first. Entries whose files are gone are removed during
		// this scan.
		String currentFileName = fileName.toUpperCase();
		Object[] files = ssbddCache.keySet().toArray();
		for (int i = 0; i < files.length; i++) {
			if (((File) files[i]).getName().equals(currentFileName)) {
				if (((File) files[i]).exists()) {
					return (AgmFile) ssbddCache.get(files[i]);
				}
				else {
					ssbddCache.remove(files[i]);
				}
			}
		}

		File[] filesArray;
		AgmFile model;

		// The project tree is searched when a project is open; with no project, findFiles returns
		// null and the library is searched instead.
		if ((filesArray = findFiles(new String[] { "agm" }, dir)) == null) {
			filesArray = listAgmFiles();
		}

		if (filesArray == null) {
			return null;
		}

		for (int i = 0; i < filesArray.length; i++) {
			// Both sides are upper-cased, so "adder.agm" matches a file named "ADDER.agm". The
			// first such file that parses is returned.
			if (filesArray[i].getName().toUpperCase().equals(currentFileName)) {
				if ((model = loadSsbdd(filesArray[i])) != null) {
					return model;
				}
			}
		}

		return null;
	}

	public final AgmFile loadSsbdd(File file) throws VariableException {

		if (!file.exists()) {
			ssbddCache.remove(file);
			return null;
		}

		AgmFile model;
		if ((model = (AgmFile) ssbddCache.get(file)) != null) {
			return model;
		}
		// The whole file is read into one string, with the platform line separator after each
		// line, before AgmFile parses it from a StringReader.
		try (BufferedReader bfReader = new BufferedReader(new InputStreamReader(file.toURL().openStream()))) {
			String ln, fileContents = "";

			while ((ln = bfReader.readLine()) != null) {
				fileContents += ln + System.getProperty("line.separator");
			}
			model = new AgmFile(new StringReader(fileContents));
		} catch (AgmFormatException e) {
			// Each failure is rethrown as a VariableException prefixed with the file name, and
			// nothing is cached, so the next call tries again.
			throw new VariableException(file.getName() + ": " + e.getMessage());
		} catch (MalformedURLException e) {
			throw new VariableException(file.getName() + ": " + e.getMessage());
		} catch (IOException e) {
			throw new VariableException(file.getName() + ": " + e.getMessage());
		}

		ssbddCache.put(file, model);

		return model;
	}

	public final CommandList loadSvf(File file) {

		if (!file.exists()) {
			svfCache.remove(file);
			return null;
		}

		CommandList svf;
		if ((svf = (CommandList) svfCache.get(file)) != null) {
			return svf;
		}
		SvfParser parser;
		try {
			parser = new SvfParser(file);
			svf = parser.parseCommands();
			// The parser is closed only after a successful parse. On an IOException a warning is
			// shown and null is returned uncached.
			parser.close();
		} catch (IOException e) {
			app.getMainFrame().showWarning(e);
		}

		if (svf != null) {
			svfCache.put(file, svf);
		}
		return svf;
	}

	public final String[] getBsdlNames() {
		File[] files = findFiles(getFormatRegistry().getBsdlFormat().getExtensions(), this.projectDir);
		if (files == null) {
			return new String[0];
		}

		String[] names = new String[files.length];
		BsdlModel model;

		// The array has one slot per file found. A slot stays null when loading throws, for
		// example when loadBsdl returns null for a file deleted in the meantime.
		for (int i = 0; i < files.length; i++) {
			try {
				model = loadBsdl(files[i]);
				names[i] = model.getRevision();
			} catch (Exception e) {
			}
		}

		return names;
	}

	public final void purgeCaches() {
		// The keys are copied to an array first, so entries can be removed while the loop runs
		// without disturbing the map it reads.
		Object[] files = bsdlCache.keySet().toArray();
		for (int i = 0; i < files.length; i++) {
			if (!((File) files[i]).exists()) {
				bsdlCache.remove(files[i]);
			}
		}

		files = ssbddCache.keySet().toArray();
		for (int i = 0; i < files.length; i++) {
			if (!((File) files[i]).exists()) {
				ssbddCache.remove(files[i]);
			}
		}

		files = svfCache.keySet().toArray();
		for (int i = 0; i < files.length; i++) {
			if (!((File) files[i]).exists()) {
				svfCache.remove(files[i]);
			}
		}
	}

	public final String[] getAgmFileNames() {
		// Only names are returned, taken from the project tree; with no project this is an empty
		// array.
		File[] files = findFiles(new String[] { "agm" }, this.projectDir);

		if (files == null) {
			return new String[0];
		}

		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			fileNames[i] = files[i].getName();
		}

		return fileNames;
	}

	public final void closeEditors() {
		if (refreshing) {
			return;
		}

		refreshing = true;
		ViewerEditor ve;
		ArrayList viewers = new ArrayList(app.getViewers().values());

		// The project directory is cleared before the viewers close, so anything they trigger sees
		// no open project.
		this.setProjectDir(null);
		for (int i = 0; i < viewers.size(); i++) {
			ve = (ViewerEditor) viewers.get(i);
			// Each viewer is detached from its file before save, then made writable and asked to
			// close.
			ve.assignFile(null);
			ve.save();
			ve.setReadOnly(false);
			ve.tryClose();
		}
		app.setViewerGroup(null);
		refreshing = false;
	}

	private void openFile(File file) {
		openFileWithType(file, 0);
	}

	public final void openFileWithType(File file, int fileType) {

		if (file == null) {
			return;
		}

		String ext = null;
		// A name without a dot always opens as type 3, whatever type was asked for.
		if (file.getName().lastIndexOf(".") == -1) {
			fileType = 3;
		}
		else {
			ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
		}

		int type;
		if (fileType == 0) {
			// Type 0 means "choose by extension". For "board.bsdl" the first registered value is
			// 3. An unknown extension gives 0 and falls back to 3 below.
			type = formatTypes.getFirstValue(ext);
		}
		else {
			type = fileType;
		}

		if (type == 0) {
			type = 3;
		}

		if (type == 1) {
			((BoardViewer) app.getViewer(1)).setMode(0);
		}

		if (type == 3) {
			((TextEditor) app.getViewer(3)).setHtmlMode(false);
		}

		// Type 4 sets HTML mode on the text editor held as viewer 3 and is then opened as type 3.
		// So "page.htm" ends up in viewer 3 with HTML mode on.
		if (type == 4) {
			((TextEditor) app.getViewer(3)).setHtmlMode(true);
			type = 3;
		}

		if (type == 2) {
			((BoardViewer) app.getViewer(1)).setMode(1);
		}

		// Type 40 installs the shared viewer group before the viewer opens the file.
		if (type == 40) {
			app.setViewerGroup(ViewerGroup.getInstance());
		}

		ViewerEditor ve;
		// An unknown type number yields no viewer and the call does nothing. The viewer is
		// activated only when it accepts the file.
		if ((ve = app.getViewer(type)) != null) {
			if (ve.tryOpen(file)) {
				app.getViewerManager().activateViewer(ve);
			}
		}
	}

	public final FormatTypes getFormatTypes() {
		return formatTypes;
	}

	public final void copyFilesTo(File[] files, File destinationDir) throws IOException {
		// A plain copy: existing targets still prompt, and sources are kept.
		copyFilesWithPrompt(files, destinationDir, false);
	}

	public final void copyFilesWithPrompt(File[] files, File destinationDir, boolean removeSource)
			throws IOException {
		// becomes 1 once the user chose to overwrite all existing files, 3 once he chose to skip them
		int result = -2;

		for (int i = 0; i < files.length; i++) {
			File originalFile = files[i];
			File newFile = new File(destinationDir.getAbsolutePath() + File.separator
					+ originalFile.getName());
			// A file dropped on its own folder is already there; copying it over itself and then
			// removing the source would lose it.
			if (newFile.getAbsoluteFile().equals(originalFile.getAbsoluteFile())) {
				continue;
			}

			if (FileUtils.existsInDirectory(originalFile, destinationDir) & result != 1) {
				if (result == 3) {
					continue;
				}
				OverwriteConfirmDialog fileOverwriteDialog = new OverwriteConfirmDialog(app.getOwnerFrame(),
						originalFile.getName(), true);
				fileOverwriteDialog.setLocationRelativeTo(app.getOwnerFrame());
				fileOverwriteDialog.setVisible(true);

				// Dialog results: -1 aborts the whole batch and leaves later files untouched, 0
				// overwrites this file, 1 overwrites this and all later files, 2 skips this file,
				// 3 skips this and all later existing files, and 4 copies under a name chosen by the
				// user. A skipped source is never deleted.
				switch (fileOverwriteDialog.getResult()) {
				case -1:
					return;

				case 0:
					FileUtils.copyFile(originalFile, newFile);
					break;

				case 1:
					FileUtils.copyFile(originalFile, newFile);
					result = 1;
					break;

				case 2:
					continue;

				case 3:
					result = 3;
					continue;

				case 4:
					ChangeFileNameDialog renameDialog = new ChangeFileNameDialog(originalFile.getName(),
							destinationDir.getAbsolutePath());
					renameDialog.setLocationRelativeTo(app.getOwnerFrame());
					renameDialog.setVisible(true);
					if (renameDialog.isConfirmed()) {
						FileUtils.copyFile(originalFile,
								new File(destinationDir.getAbsolutePath() + File.separator
										+ renameDialog.getNewName()));
					} else {
						continue;
					}
					break;

				default:
					break;
				}
			}
			else {
				FileUtils.copyFile(originalFile, newFile);
			}

			if (removeSource) {
				// Each source is deleted right after its own copy, without a second confirmation,
				// so an abort at a later file keeps the moves already done.
				deleteFiles(new File[] { originalFile }, false);
			}
		}
	}

	public final File showSaveAsDialog(File selectedFile, String[] extension, String description) {
		ProjectFileSystemView fileSystemModel = new ProjectFileSystemView(this.getProjectDir(), new File(
				app.getConfigManager().getWorkingDir()));
		ExtendedFileChooser saveAsFileDialog = new ExtendedFileChooser(fileSystemModel, new String[] {}, "",
				app.getConfigManager().getWorkingDir());
		if ((extension != null) && (extension.length > 0)) {
			saveAsFileDialog.addExtensionFilter(extension, description);
		}
		saveAsFileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
		saveAsFileDialog.setDialogTitle("Save As");
		saveAsFileDialog.setApproveButtonText("Save As");
		saveAsFileDialog.setApproveButtonToolTipText("Save selected file as...");
		if (selectedFile != null) {
			saveAsFileDialog.setSelectedFile(selectedFile);
		}
		File file = null;
		// When the user declines to overwrite an existing file, the loop shows the dialog again. A
		// cancel returns null.
		do {
			if (saveAsFileDialog.showSaveDialog(app.getOwnerFrame()) == JFileChooser.APPROVE_OPTION) {
				file = saveAsFileDialog.getSelectedFile();
				if ((extension != null) && (extension.length > 0)) {
					// The first extension in the list is applied to whatever name the user typed,
					// and the overwrite check then uses the resulting path.
					file = FileUtils.changeExtension(file, extension[0]);
				}
				if (file.exists()
						&& ExtendedFileChooser.confirmOverwrite(app.getOwnerFrame()) != JOptionPane.YES_OPTION) {
					continue;
				}
				app.getConfigManager().setWorkingDir(saveAsFileDialog.getSelectedFile().getParent());
				return file;
			}
			return null;
		} while (true);
	}

	public final File[] listAgmFiles() {
		// Searches only the library location, whether or not a project is open.
		File dir = new File(app.getConfigManager().getLibraryLocation());
		File[] files = findFiles(new String[] { "agm" }, dir);
		if (files == null) {
			return new File[0];
		}
		return files;
	}

	public final BsdlModel[] listBsdlFiles() {
		File dir = new File(app.getConfigManager().getLibraryLocation());
		File[] files = findFiles(this.getFormatRegistry().getBsdlFormat().getExtensions(), dir);

		if (files == null) {
			return new BsdlModel[0];
		}

		BsdlModel[] boundaryModels = new BsdlModel[files.length];

		for (int i = 0; i < files.length; i++) {
			try {
				// Every file is loaded through loadBsdl and cached. A slot stays null when loading
				// throws or returns null.
				boundaryModels[i] = loadBsdl(files[i]);
			} catch (Exception e) {
			}
		}

		return boundaryModels;
	}

	public final BsdlModel getBsdl(String revision) {
		// Searches the open project, or only the library when no project is open.
		return findBsdl(revision, this.projectDir);
	}

	public final AgmFile getSsbdd(String fileName) throws VariableException {
		// Same search rule as getBsdl. It throws VariableException when a matching file fails to
		// parse.
		return getSsbdd(fileName, this.projectDir);
	}

	/**
	 * @param netlist the netlist to set
	 */
	public final void setNetlist(NetlistParser netlist) {
		this.netlist = netlist;
	}

	/**
	 * @return the netlist
	 */
	public final NetlistParser getNetlist() {
		return netlist;
	}
}
