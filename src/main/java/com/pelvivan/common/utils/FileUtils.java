/*
 * Static helpers for files and directory trees: copying, recursive deletion and counting,
 * extension handling, newline-separated path lists and zip archiving. copyFile and copyRecursively
 * call each other until plain files are reached, and each file is read whole into memory before
 * writing. Failures inside copying and zipping are printed, not passed to the caller.
 */
package com.pelvivan.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

	/**
	 * A directory source goes to copyRecursively; a plain file is copied in one read and one
	 * write, replacing the target's contents.
	 */
	public static void copyFile(File fromFile, File toFile) throws IOException {
		if (fromFile.isDirectory()) {
			copyRecursively(fromFile, toFile);
			return;
		}
		try {
			RandomAccessFile from = new RandomAccessFile(fromFile, "r");
			RandomAccessFile to = new RandomAccessFile(toFile, "rw");
			byte[] store = new byte[(int) fromFile.length()];
			from.readFully(store);
			to.write(store);
			// An overwritten longer file is cut to the copied length.
			to.setLength(store.length);
			from.close();
			to.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strips from the last dot, so "a.tar.gz" gives "a.tar"; a name without a dot is returned
	 * whole.
	 */
	private static String getBaseName(File file) {
		if (file.getName().indexOf(".") == -1)
			return file.getName();
		return file.getName().substring(0,
				file.getName().lastIndexOf("."));
	}

	/**
	 * Children go first, then the directory itself; null or a plain file is ignored, and failed
	 * deletes go unreported.
	 */
	public static void deleteRecursively(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				deleteRecursively(file);
			else
				file.delete();
		}
		dir.delete();
	}

	public static String getExtension(File file) {
		if (file.getName().indexOf(".") == -1)
			return "";
		return file.getName().substring(
				file.getName().lastIndexOf(".") + 1);
	}

	/**
	 * The extension is given without a dot: "notes.txt" with "md" becomes "notes.md" in the same
	 * parent, while a matching extension returns the same File.
	 */
	public static File changeExtension(File file, String extension) {
		if (getExtension(file).equals(extension))
			return file;
		File newFile = new File(file.getParent(), getBaseName(file) + "." + extension);
		return newFile;
	}

	public static int countFiles(File dir) {
		return countFilesRecursive(dir, 0);
	}

	/**
	 * Threads the running total through the recursion, counting plain files at any depth.
	 */
	private static int countFilesRecursive(File dir, int number) {
		if (dir == null)
			return number;
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				number = countFilesRecursive(file, number);
			else
				number++;
		}
		return number;
	}

	public static int countDirectories(File dir) {
		return countDirectoriesRecursive(dir, 0);
	}

	/**
	 * Counts every subdirectory at any depth below dir, but not dir itself.
	 */
	private static int countDirectoriesRecursive(File dir, int number) {
		if (dir == null)
			return number;
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				number++;
				number = countDirectoriesRecursive(file, number);
			}
		}
		return number;
	}

	/**
	 * Paths are joined with the platform line separator and none after the last one, which
	 * parseFileList splits back apart.
	 */
	public static String joinPaths(File[] files) {
		String result = "";
		for (int i = 0; i < files.length; i++) {
			result = result
					+ (i == files.length - 1 ? files[i].getAbsolutePath()
							: (files[i].getAbsolutePath() + System
									.getProperty("line.separator")));
		}
		return result;
	}

	public static File[] parseFileList(String fileListText) {
		// An empty string yields one File with an empty path, since split returns a single empty
		// element.
		String[] paths = fileListText.split(System
				.getProperty("line.separator"));
		File[] files = new File[paths.length];
		for (int i = 0; i < files.length; i++)
			files[i] = new File(paths[i]);
		return files;
	}

	private static void copyRecursively(File fromFile, File toFile)
			throws IOException {
		if (fromFile.isDirectory()) {
			if (!toFile.exists())
				toFile.mkdir();
			for (String dir : fromFile.list()) {
				copyRecursively(new File(fromFile, dir),
						new File(toFile, dir));
			}
		} else {
			copyFile(fromFile, toFile);
		}
	}

	public static void zipFile(File fromFile, File toFile, int level) {
		ZipOutputStream zipOutputStream;
		try {
			zipOutputStream = new ZipOutputStream(new FileOutputStream(toFile));
			// level goes straight to the deflater: 0 to 9, or -1 for the default.
			zipOutputStream.setLevel(level);
			addToZip(fromFile, zipOutputStream, fromFile.getAbsolutePath());
			zipOutputStream.finish();
			zipOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void addToZip(File toAdd, ZipOutputStream zipOutStream,
			String filePath) {
		if (toAdd.isDirectory()) {
			File[] files = toAdd.listFiles();
			for (int i = 0; i < files.length; i++) {
				addToZip(files[i], zipOutStream, filePath);
			}
		} else {
			try {
				String path = toAdd.getAbsolutePath();
				// Entry names are relative to the zipped root, so under /d/proj the file
				// /d/proj/src/A.java becomes src/A.java; a lone file zipped as the root keeps just
				// its name.
				String zipPath = path.length() > filePath.length() ? path.substring(filePath.length() + 1, path
						.length()) : toAdd.getName();
				ZipEntry zipEntry = null;
				byte[] readBuffer = new byte[(int) toAdd.length()];
				FileInputStream inputStream = new FileInputStream(toAdd);
				try {
					inputStream.read(readBuffer, 0, (int) toAdd.length());
				} finally {
					inputStream.close();
				}
				zipEntry = new ZipEntry(zipPath);
				zipOutStream.putNextEntry(zipEntry);
				zipOutStream.write(readBuffer, 0, (int) toAdd.length());
				zipOutStream.closeEntry();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean existsInDirectory(File file, File directory) {
		// A non-directory argument stands for its parent folder, and only the file's name is
		// checked there.
		File home = directory.isDirectory() ? directory : directory.getParentFile();
		File toCheck = new File((home.getAbsolutePath() + System.getProperty("file.separator") + file.getName()));
		return toCheck.exists();
	}
}
