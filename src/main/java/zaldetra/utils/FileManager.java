/*
 * Static helpers for the desktop app's files: OS-dependent base folders, folders and files created
 * on demand, collision-free names, recursive deletion, trash, byte comparison and Swing/AWT
 * pickers. The dir and file helpers both route through mkdirs, which tries a plain mkdirs and then
 * an elevated command through SysUtils.runAsAdmin. The three folder constants are computed once at
 * class load from appData, userData and the temp dir, so loading the class fails on an OS other
 * than Windows, Linux or macOS. The pickers build choosers with newChooser or newSysChooser and
 * return null when the user cancels.
 */
package zaldetra.utils;

import com.sun.jna.platform.FileUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Files;
import juno.io.Paths;
import juno.util.Strings;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

import text2barcode.utils.Log;
import text2barcode.utils.SysUtils;

public class FileManager
{
	public static final String USER_HOME = System.getProperty("user.home");
	public static final String TMPDIR = System.getProperty("java.io.tmpdir");
	
	public final static String appDataDir = Paths.join(appData(), "PDF Label CUT");
	public final static String userDataDir = Paths.join(userData(), "PDF Label CUT");
	/**
	 * Only a path under java.io.tmpdir; nothing here creates it.
	 */
	public final static String userTmpDir = Paths.join(TMPDIR, "PDF Label CUT");
	
	/** @que Datos como propios del software que estara en instalado en todos los usuarios. */
	public static String appData()
	{
		// Machine-wide roots shared by all users; the checks run in the order Windows, Linux,
		// macOS, and any other OS ends in the exception.
		if(SystemUtils.IS_OS_WINDOWS) return "C:\\ProgramData";
		else if(SystemUtils.IS_OS_LINUX) return "/var/lib";
		else if(SystemUtils.IS_OS_MAC) return "/Library/Application Support";
		throw new RuntimeException("Unsupported operating system");
	}
	/** @que Datos como propios del usuario que usan el software. */
	public static String userData(String userHome)
	{
		// Per-user roots built under the given home, e.g. home /home/u gives /home/u/.config on
		// Linux.
		if(SystemUtils.IS_OS_WINDOWS) return Paths.join(userHome, "AppData", "Local");
		else if(SystemUtils.IS_OS_LINUX) return Paths.join(userHome, ".config");
		else if(SystemUtils.IS_OS_MAC) return Paths.join(userHome, "Library", "Application Support");
		throw new RuntimeException("Unsupported operating system");
	}
	/** @que Datos como propios del usuario que usan el software. */
	public static String userData() { return userData(userHome()); }
	public static String userHome() { return System.getProperty("user.home"); }
	
	/**
	 * Creates the folder if it is missing and returns it either way; a failed creation is not
	 * reported.
	 */
	public static File dir(File path) { mkdirs(path); return path; }
	public static File dir(String path) { return dir(new File(path)); }
	public static File dir(Object... paths) { return dir(Paths.join(paths)); }
	
	/* ARCHIVOS
	 * ============================================================================================================ */
	
	public static File file(File file) { dir(file.getParentFile()); return file; }
	/**
	 * These overloads ensure only that the parent folder exists; the file itself is not created.
	 */
	public static File file(String filename) { return file(new File(filename)); }
	public static File file(Object... childs) { return file(Paths.join(childs)); }
	
	
	
	/**
	 * Returns true only when this call created the folder: false for null, for an already existing
	 * path, and when every attempt fails.
	 */
	public static boolean mkdirs(File path)
	{
		if(path == null || path.exists()) return false;
		
		if(path.mkdirs()) { Log.d("FileManager.mkdirs: '%s'", path); return true; }
		// The plain mkdirs failed, so Unix retries with an elevated mkdir -p and, on success,
		// opens the whole tree to read/write for all users.
		if(SystemUtils.IS_OS_UNIX)
		{
			SysUtils.CommandResult r = SysUtils.runAsAdmin("mkdir", "-p", path);
			if(r.isSuccess) { SysUtils.runAsAdmin("chmod", "-R", "a+rw", path.toString()); }
			return r.isSuccess;
		}
		else if(SystemUtils.IS_OS_WINDOWS)
		{
			// Windows retries with an elevated cmd mkdir; any other OS gives false.
			SysUtils.CommandResult r = SysUtils.runAsAdmin("cmd", "/c", "mkdir", path);
			return r.isSuccess;
		}
		return false;
	}
	
	/**
	 * Reports failure as false after logging instead of throwing.
	 */
	public static boolean copy(File src, File dest) { try { Files.copy(src, dest); return true; } catch(Exception e) { Log.e(e); return false; } }
	
	
	
	/**
	 * Matches only names directly inside path, not in subfolders, and the match is case-sensitive;
	 * a missing path or a plain file gives an empty list.
	 */
	public static List<File> findByNameContaining(File path, String substring)
	{
		List<File> result = new ArrayList<File>();
		
		if(path.exists() && path.isDirectory())
		{
			String[] files = path.list();
			for(String fileName: files)
			{
				if(fileName.contains(substring)) { result.add(new File(path, fileName)); }
			}
		}
		return result;
	}
	
	
	
	/* ARCHIVOS
	 * ============================================================================================================ */
	public static String ext(File file) { return FilenameUtils.getExtension(file.toString()); }
	public static String ext(String file) { return FilenameUtils.getExtension(file); }
	
	public static String basename(File file) { return FilenameUtils.getBaseName(file.toString()); }
	public static String basename(String file) { return FilenameUtils.getBaseName(file); }
	
	/** Devuelve un archivo que aun no existe, para evitar colisiones. */ 
	public static File createUniqueFileWithName(String dir, String basename, String ext)
	{
		// Tries 'basename.ext' first, then 'basename 2.ext', 'basename 3.ext' and so on, e.g. with
		// label.pdf and label 2.pdf present the result is label 3.pdf. Existence is only checked,
		// so the file is not created.
		File ret = new File(dir, String.format("%s.%s", basename, ext));
		if(!ret.exists()) return ret;
		
		for(int i = 2; i < Integer.MAX_VALUE; i++)
		{
			ret = new File(dir, String.format("%s %d.%s", basename, i, ext));
			if(!ret.exists()) return ret;
		}
		throw new IllegalStateException("What the...");
	}
	
	/** Devuelve un archivo que aun no existe, para evitar colisiones. */

	public static File createUniqueFile(String dir, String name)
	{
		// The name is tried as given first; only on a collision is it split, and a name with an
		// extension goes to createUniqueFileWithName, so data.csv becomes data 2.csv while notes
		// becomes notes 2.
		File ret = new File(dir, name);
		if(!ret.exists()) return ret;
		
		// getBaseName also drops any folder part of name, so the suffixed candidates land directly
		// in dir.
		String basename = basename(name);
		String ext = ext(name);
		if(Strings.isNotEmpty(ext)) { return createUniqueFileWithName(dir, basename, ext); }
		
		for(int i = 2; i < Integer.MAX_VALUE; i++)
		{
			ret = new File(dir, String.format("%s %d", basename, i));
			if(!ret.exists()) return ret;
		}
		throw new IllegalStateException("What the...");
	}
	
	
	
	
	/**
	 * Deletes depth-first: a folder's children go first because File.delete does not remove a
	 * non-empty folder. Failures are ignored and nothing is returned.
	 */
	public static void delete(File f)
	{
		if(f.isDirectory()) { delete(f.listFiles()); }
		
		if(Log.isDebug()) { Log.d("Archivo.borrar: %s", f); }
		f.delete();
	}
	
	public static void delete(File... f)
	{
		// listFiles gives null for an unreadable folder, which the recursive call passes here.
		if(f == null) return;
		for(File fl : f) delete(fl);
	}
	
	public static void delete(List<File> f)
	{
		delete(f.toArray(new File[0]));
	}
	
	
	
	/**
	 * Throws when the file is missing or the move fails, returns false when the platform has no
	 * trash, and true once moved; JNA's FileUtils selects the platform trash.
	 */
	public static boolean moveToTrash(File file) throws IOException
	{
		Log.d("FileManager.moveToTrash:\n\t'%s'", file);
		if(!file.exists()) throw new IOException("The file '" + file + "' does not exist");
		FileUtils fileUtils = FileUtils.getInstance();
		if(fileUtils.hasTrash())
		{
			try { fileUtils.moveToTrash(file); return true; }
			catch(IOException ioe) { ioe.printStackTrace(); throw new IOException("Could not delete '" + file + "' file: " + ioe.getMessage()); }
		}
		return false;
	}
	
	
	
	
	/**
	 * The renameTo result is passed on; a rename can fail, for example across file systems, and
	 * then nothing is moved.
	 */
	public static boolean move(File src, File dest) { return src.renameTo(dest); }
	
	
	
	/**
	 * Sorts in place by last-modified time: 'asc' in any case puts oldest first, 'desc' newest
	 * first, and any other value falls back to ascending; asc must not be null. Missing files
	 * report 0 and sort as oldest.
	 */
	public static void orderByDate(List<File> files, String asc)
	{
		final boolean isAsc = asc.toUpperCase().equals("ASC");
		final boolean isDesc = asc.toUpperCase().equals("DESC");
		Collections.sort(files, new Comparator<File>()
		{
			@Override public int compare(File o1, File o2)
			{
				if(isAsc) return Long.compare(o1.lastModified(), o2.lastModified());
				else if(isDesc) return Long.compare(o2.lastModified(), o1.lastModified());
				else return Long.compare(o1.lastModified(), o2.lastModified());
			}
		});
	}
	
	
	
	
	
	public static void close(Closeable closeable)
	{
		// Null is ignored and any exception from close is swallowed.
		if(closeable == null) return;
		try { closeable.close(); } catch(Exception e) {}
	}
	
	
	

	/**
	 * Returns -1 when both files hold the same bytes, otherwise the 1-based position of the first
	 * difference. E.g. abc vs abd gives 3; abc vs abcd gives 4, because f1 ends while f2 still has
	 * a byte; abcd vs abc also gives 4, since f2's read returns -1 there.
	 */
	public static long compareByByte(File f1, File f2) throws IOException
	{
		try(BufferedInputStream fis1 = new BufferedInputStream(new FileInputStream(f1)))
		{
			try(BufferedInputStream fis2 = new BufferedInputStream(new FileInputStream(f2)))
			{
				int ch = 0;
				long pos = 1;
				
				while((ch = fis1.read()) != -1)
				{
					if(ch != fis2.read()) return pos;
					pos++;
				}
				return fis2.read() == -1 ? -1 : pos;
			}
		}
	}
	
	
	
	
	
	/* SELECCIONAR ARCHIVOS
	 * ============================================================================================================ */
	
	public static JFileChooser newSysChooser(String currentDirectoryPath)
	{
		// updateUI runs whenever Swing installs the chooser's UI, including from the JFileChooser
		// constructor, so the system look and feel is swapped in only around super.updateUI and
		// the app's previous one is restored afterwards.
		JFileChooser chooser = new JFileChooser(currentDirectoryPath)
		{
			@Override public void updateUI()
			{
				LookAndFeel old = UIManager.getLookAndFeel();
				try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } 
				catch (Throwable ex) { old = null; }
				super.updateUI();
				if (old != null)
				{
					// The colour is read while the system look and feel is still active, so the
					// chooser takes that theme's label background.
					Color background = UIManager.getColor("Label.background");
					setBackground(background);
					setOpaque(true);
					try { UIManager.setLookAndFeel(old); } catch (Exception ex2) {}
				}
			}
		};
		
		chooser.setPreferredSize(new Dimension(650, 450));
		
		return chooser;
	}
	
	
	public static JFileChooser newChooser(String currentDirectoryPath)
	{
		JFileChooser chooser = new JFileChooser(currentDirectoryPath);
		chooser.setPreferredSize(new Dimension(650, 450));
		
		return chooser;
	}
	
	
	
	public static File chooserDirectory(Component parent, String path)
	{
		// On macOS a native AWT FileDialog is used, and the apple.awt.fileDialogForDirectories
		// property makes it pick folders. Only a Dialog parent is passed on; any other component
		// gives an unowned dialog.
		if(SystemUtils.IS_OS_MAC)
		{
			Dialog parentDialog = null;
			if(parent instanceof Dialog) parentDialog = (Dialog)parent;
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			FileDialog dialog = new FileDialog(parentDialog, "Choose destination", FileDialog.LOAD);
			dialog.setFile(path);
			dialog.setVisible(true);
			String name = dialog.getFile();
			String dir = dialog.getDirectory();
			// Both parts are null when the user cancels; the result joins the chosen folder's
			// parent directory with its name.
			if(name != null && dir != null) return new File(dialog.getDirectory(), dialog.getFile());
			else return null;
		}
		
		JFileChooser chooser = newChooser(path);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("Choose destination");
		
		int r = chooser.showOpenDialog(parent);
		if(r == JFileChooser.APPROVE_OPTION)
		{
			File dir = chooser.getSelectedFile();
			// A null or blank selection counts as cancelled.
			if(dir == null) return null;
			else if(dir.getAbsolutePath().trim().length() == 0) return null;
			else return dir;
		}
		return null;
	}
	
	
	public static File chooserFile(Component parent, String path)
	{
		JFileChooser chooser = newChooser(path);
		
		int r = chooser.showOpenDialog(parent);
		if(r == JFileChooser.APPROVE_OPTION)
		{
			// No selection mode is set, so JFileChooser's default files-only mode applies.
			return chooser.getSelectedFile();
		}
		return null;
	}
	
	
	/** Si sale de un JFileChooser, agrega la extension en caso de faltar. */
	public static File getSelectedFileWithExtension(JFileChooser c)
	{
		File file = c.getSelectedFile();
		
		// Only a FileNameExtensionFilter carries extensions; with any other filter the selection
		// is returned as is. A file must be selected. The name check is case-insensitive and the
		// first extension is appended when none matches, e.g. filter extension pdf with name
		// 'label' gives 'label.pdf' while 'Label.Pdf' is kept.
		if(c.getFileFilter() instanceof FileNameExtensionFilter)
		{
			String[] exts = ((FileNameExtensionFilter)c.getFileFilter()).getExtensions();
			String nameLower = file.getName().toLowerCase();
			for(String ext: exts)
			{
				if(nameLower.endsWith('.' + ext.toLowerCase())) { return file; }
			}
			file = new File(file.toString() + '.' + exts[0]);
		}
		return file;
	}
}
