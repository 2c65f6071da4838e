/*
 * Static file-system helpers. At class load it resolves per-OS shared and per-user data folders
 * and a temp folder, each with the application's own subfolder. The dir/file overloads join path
 * pieces, make sure the needed directory exists and return the File, with mkdirs as the single
 * place that creates folders. Other helpers search, list, sort, delete, trash and compare files,
 * remap home-relative paths between machines, and open Swing or AWT choosers. No state is kept
 * beyond the constants set at class load.
 */
package text2barcode.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

public class FileManager {

	/**
	 * Read once from the JVM system properties and used for every later home-relative path.
	 */
	public static final String USER_HOME;
	public static final String TMPDIR;

	public static final String appDataDir; // Data global files
	public static final String userDataDir; // Data user files
	public static final String userTmpDir; // Resources temporals files (not need save)

	static {
		USER_HOME = System.getProperty("user.home");
		TMPDIR = System.getProperty("java.io.tmpdir");

		// These paths are only built here, not created. appData() throws on an OS other than
		// Windows, Linux or macOS, which fails class initialization, so every later use of
		// FileManager also fails.
		appDataDir = Paths.join(FileManager.appData(), "Text2 Barcode LD");
		userDataDir = Paths.join(FileManager.userData(), "Text2 Barcode LD");
		userTmpDir = Paths.join(TMPDIR, "Text2 Barcode LD");
	}

	/**
	 * Fixed system-wide roots per OS; nothing checks that they exist or are writable.
	 */
	static public String appData() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "C:\\ProgramData";
		} else if (SystemUtils.IS_OS_LINUX) {
			return "/var/lib";
		} else if (SystemUtils.IS_OS_MAC) {
			return "/Library/Application Support";
		} else {
			throw new RuntimeException("Unsupported operating system");
		}
	}

	/**
	 * Appends the per-OS user data subpath to the given home, for example the home's .config
	 * folder on Linux.
	 */
	static public String userData(String userHome) {
		if (SystemUtils.IS_OS_WINDOWS) {
			return Paths.join(userHome, "AppData", "Local");
		} else if (SystemUtils.IS_OS_LINUX) {
			return Paths.join(userHome, ".config");
		} else if (SystemUtils.IS_OS_MAC) {
			return Paths.join(userHome, "Library", "Application Support");
		} else {
			throw new RuntimeException("Unsupported operating system");
		}
	}

	static public String userData() {
		return userData(USER_HOME);
	}

	/**
	 * Returns the same path whether or not creation succeeded, so callers cannot tell a failure
	 * from this call.
	 */
	static public File dir(File path) {
		FileManager.mkdirs(path);
		return path;
	}

	static public File dir(String path) {
		return dir(new File(path));
	}

	/**
	 * A single String or File argument binds to the overloads above; only several pieces reach
	 * this join.
	 */
	static public File dir(Object... paths) {
		return dir(Paths.join(paths));
	}

	/**
	 * Creates only the parent directory, never the file itself. For a bare name with no parent,
	 * mkdirs gets null and does nothing.
	 */
	static public File file(File file) {
		dir(file.getParentFile());
		return file;
	}

	static public File file(String filename) {
		return file(new File(filename));
	}

	static public File file(Object... args) {
		return file(Paths.join(args));
	}

	/**
	 * Returns true only when it created the directory. A null path or an existing one gives false,
	 * so false does not mean the folder is missing. If plain mkdirs fails, Unix-like systems
	 * (Linux and macOS) retry with an elevated mkdir -p, then make the tree readable and writable
	 * by all; that chmod result is ignored. Windows retries through cmd mkdir. Other systems
	 * return false.
	 */
	static public boolean mkdirs(File path) {

		if (path != null && !path.exists()) {
			if (path.mkdirs()) {
				Log.d("FileManager.mkdirs: '%s'", path);
				return true;
			} else if (SystemUtils.IS_OS_UNIX) {
				SysUtils.CommandResult r = SysUtils.runAsAdmin("mkdir", "-p", path);
				if (r.isSuccess) {
					SysUtils.runAsAdmin("chmod", "-R", "a+rw", path.toString());
				}
				return r.isSuccess;
			} else if (SystemUtils.IS_OS_WINDOWS) {
				SysUtils.CommandResult r = SysUtils.runAsAdmin("cmd", "/c", "mkdir", path);
				return r.isSuccess;
			}
		}
		return false;
	}

	/**
	 * Plain substring match on entry names in one directory, not recursive, covering both files
	 * and folders; ".log" also matches "a.log.bak". A missing path or a non-directory gives an
	 * empty list.
	 */
	static public List<File> findByNameContaining(File path, String substring) {
		List<File> result = new ArrayList<>();

		// Verificar si el path es un directorio válido
		if (path.exists() && path.isDirectory()) {
			// Iterar sobre todos los archivos en el directorio
			String[] files = path.list();
			for (String fileName : files) {
				// Si el nombre del archivo contiene el substring, agregar el archivo a la
				// lista
				if (fileName.contains(substring)) {
					result.add(new File(path, fileName));
				}
			}
		}

		return result;
	}

	static public String ext(File file) {
		return ext(file.toString());
	}

	/**
	 * Extension without the dot, or empty if there is none; "a.tar.gz" gives "gz".
	 */
	static public String ext(String file) {
		return FilenameUtils.getExtension(file);
	}

	static public String basename(File file) {
		return basename(file.toString());
	}

	/**
	 * Drops the folders and the last extension: "/x/report.pdf" gives "report".
	 */
	static public String basename(String file) {
		return FilenameUtils.getBaseName(file);
	}

	/**
	 * Splits at the last dot and counts up until a name is free. If "label.pdf" and "label
	 * (1).pdf" both exist, it returns "label (2).pdf". A name without a dot gets "name (1)". It
	 * returns a name only; nothing is created or reserved.
	 */
	public static String generateUniqueFileName(String directory, String baseName) {
		File file = new File(directory, baseName);
		if (!file.exists()) {
			return baseName;
		}

		String fileName = baseName;
		String extension = "";

		int dotIndex = baseName.lastIndexOf('.');
		if (dotIndex != -1) {
			fileName = baseName.substring(0, dotIndex);
			extension = baseName.substring(dotIndex);
		}

		int counter = 1;
		String newFileName = fileName + " (" + counter + ")" + extension;
		file = new File(directory, newFileName);

		while (file.exists()) {
			counter++;
			newFileName = fileName + " (" + counter + ")" + extension;
			file = new File(directory, newFileName);
		}

		return newFileName;
	}

	public static File generateUniqueFile(String directory, String baseName) {
		String uniqueFileName = generateUniqueFileName(directory, baseName);
		return new File(directory, uniqueFileName);
	}

	/**
	 * commons-io copyFile replaces an existing destination. The destination is returned so calls
	 * can chain.
	 */
	static public File copy(File srcFile, File destFile) throws IOException {
		FileUtils.copyFile(srcFile, destFile);
		return destFile;
	}

	/**
	 * Children go first because File.delete cannot remove a non-empty directory. The boolean from
	 * delete is discarded, so failures stay silent.
	 */
	static public void delete(File file) {
		if (file.isDirectory()) {
			delete(file.listFiles());
		}
		if (Log.isDebug()) {
			Log.d("FileManager.delete:\n\t'%s'", file);
		}
		file.delete();
	}

	static public void delete(File... files) {
		// listFiles gives null for a non-directory or on an I/O error, so null is treated as
		// nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			delete(file);
		}
	}

	static public void delete(List<File> files) {
		delete(files.toArray(new File[0]));
	}

	/**
	 * Throws if the file is missing and returns true once it is moved. It returns false and leaves
	 * the file in place when the platform reports no trash. JNA failures are printed and rethrown
	 * with the original message.
	 */
	public static boolean moveToTrash(File file) throws IOException {

		Log.d("FileManager.moveToTrash:\n\t'%s'", file);
		if (!file.exists()) {
			throw new IOException("The file '" + file + "' does not exist");
		}

		com.sun.jna.platform.FileUtils fileUtils = com.sun.jna.platform.FileUtils.getInstance();
		if (fileUtils.hasTrash()) {
			try {
				fileUtils.moveToTrash(file);
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw new IOException("Could not delete '" + file + "' file: " + ioe.getMessage());
			}
		}
		return false;
	}

	/**
	 * Sorts the list in place by modification time: asc puts the oldest first, otherwise the
	 * newest first. Missing files report 0, so they sort as oldest.
	 */
	static public void orderByDate(List<File> files, boolean asc) {

		if (asc) {
			Collections.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
		} else {
			Collections.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
		}
	}

	/**
	 * Collects regular files depth-first; directories themselves are not added. A non-directory
	 * argument yields an empty list.
	 */
	static public List<File> listFilesRecursively(File directory) {
		List<File> fileList = new ArrayList<>();

		// Verificar si el archivo es un directorio
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						// Llamada recursiva para obtener archivos de subdirectorios
						fileList.addAll(listFilesRecursively(file));
					} else {
						// Agregar archivo a la lista
						fileList.add(file);
					}
				}
			}
		}

		return fileList;
	}

	static public List<File> listFilesRecursively(String path) {
		return listFilesRecursively(new File(path));
	}

	/**
	 * Maps a path under another user's home onto this user's home when the given path does not
	 * exist. On '/' systems, a Windows "C:\Users\" prefix first becomes "/Users/". Example: the
	 * home is "/Users/ana" and the user is "ana", so path_users is "/Users/". For
	 * "/Users/bob/docs/a.txt", the next separator after index 7 is at 10, which gives
	 * "/Users/ana/docs/a.txt". With mkdir set, the result itself is created as a directory.
	 */
	static public File refactorUserPath(File path, boolean mkdir) {

		Log.d("FileManager.refactorUserPath:\n\tpath:'%s' mkdir:%s)", path, mkdir);

		if (path.exists()) {
			return path;
		}

		String path_str = path.toString();

		if (File.separator.equals("/")) {
			path_str = path_str.replace("C:\\Users\\", "/Users/").replace("\\", "/");
		}

		String path_user_home = USER_HOME;

		String user_name = System.getProperty("user.name");
		String path_users = path_user_home.replace(user_name, "");

		// Skips the other user's name by searching from the end of the users root; if no separator
		// follows, the path is returned unchanged.
		int n = path_str.indexOf(File.separator, path_users.length());
		if (n == -1) {
			return path;
		}

		String path_child = path_str.substring(n);
		File r = new File(path_user_home, path_child);
		return mkdir ? FileManager.dir(r) : r;
	}

	static public File refactorUserPath(String path, boolean mkdir) {
		return refactorUserPath(new File(path), mkdir);
	}

	// Returns the 1-based position of the first differing byte, or -1 if the files are equal
	static public long compareByByte(File f1, File f2) throws IOException {

		// If f1 is a prefix of f2, the result is f1's length plus one ("ab" against "abc" gives
		// 3). A shorter f2 returns -1 from read, which differs from the byte, so it gives f2's
		// length plus one.
		try (BufferedInputStream fis1 = new BufferedInputStream(new FileInputStream(f1))) {
			// Opened outside the resources clause, so it is closed explicitly in the finally
			// below.
			BufferedInputStream fis2 = new BufferedInputStream(new FileInputStream(f2));
			try {
				int ch = 0;
				long pos = 1;
				while ((ch = fis1.read()) != -1) {
					if (ch != fis2.read()) {
						return pos;
					}
					pos++;
				}
				if (fis2.read() == -1) {
					return -1;
				} else {
					return pos;
				}
			} finally {
				fis2.close();
			}
		}
	}

	public static JFileChooser newSysChooser(String currentDirectoryPath) {
		JFileChooser chooser = new JFileChooser(currentDirectoryPath) {

			@Override
			public void updateUI() {
				LookAndFeel old = UIManager.getLookAndFeel();
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Throwable ex) {
					old = null;
				}

				super.updateUI();

				if (old != null) {
					// Read before the old look and feel is restored, so the color comes from the
					// system theme.
					Color background = UIManager.getColor("Label.background");
					setBackground(background);
					setOpaque(true);

					try {
						UIManager.setLookAndFeel(old);
					} catch (Exception ignored) {
					}
				}
			}
		};
		Dimension size = new Dimension(800, 600);
		chooser.setPreferredSize(size);

		return chooser;
	}

	public static JFileChooser newChooser(String currentDirectoryPath) {
		JFileChooser chooser = new JFileChooser(currentDirectoryPath);
		chooser.setPreferredSize(new Dimension(800, 600));
		return chooser;
	}

	/**
	 * Returns the chosen folder or null on cancel. On macOS an AWT FileDialog is used, and the
	 * parent is only passed on when it is a Dialog. Elsewhere a directories-only JFileChooser is
	 * used, which also returns null for a blank path.
	 */
	public static File chooserDirectory(Component parent, String path) {

		if (SystemUtils.IS_OS_MAC) {

			Dialog parentDialog = null;
			if (parent instanceof Dialog) {
				parentDialog = (Dialog) parent;
			}

			// Makes the macOS native dialog pick folders. The property is set globally and never
			// reset.
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			FileDialog dialog = new FileDialog(parentDialog, "Select directory", FileDialog.LOAD);
			dialog.setFile(path);
			dialog.setVisible(true);
			String name = dialog.getFile();
			String dir = dialog.getDirectory();
			if (name == null || dir == null) {

				return null;
			} else {

				return new File(dialog.getDirectory(), dialog.getFile());
			}
		} else {

			JFileChooser chooser = FileManager.newChooser(path);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogTitle("Select directory");

			if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {

				File dir = chooser.getSelectedFile();
				if (dir == null) {
					return null;
				}

				if (dir.getAbsolutePath().trim().length() == 0) {
					return null;
				}
				return dir;
			} else {
				return null;
			}
		}
	}

	public static File chooserFile(Component parent, String path) {

		JFileChooser chooser = FileManager.newChooser(path);
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {

			return chooser.getSelectedFile();
		} else {

			return null;
		}
	}

	/**
	 * If the active filter is an extension filter and the name ends with none of its extensions
	 * (compared without case), the first extension is appended. With the filter {png, jpg},
	 * "Label" becomes "Label.png" and "x.PNG" is kept.
	 */
	public static File getSelectedFileWithExtension(JFileChooser c) {
		File file = c.getSelectedFile();
		if (c.getFileFilter() instanceof FileNameExtensionFilter) {
			String[] exts = ((FileNameExtensionFilter) c.getFileFilter()).getExtensions();
			String nameLower = file.getName().toLowerCase();
			for (String ext : exts) {
				if (nameLower.endsWith('.' + ext.toLowerCase())) {
					return file;
				}
			}
			// no file has one of the matching extensions
			// return first extension
			file = new File(file.toString() + '.' + exts[0]);
		}
		return file;
	}


}
