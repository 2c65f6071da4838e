/*
 * Appends formatted lines to one log file per day. At class load it creates the log folder, prunes
 * older logs and fixes today's file. Each line reads "[letter] [HH:mm:ss.SSS]  message". isDebug
 * is always false, so d() writes nothing and nothing is echoed to the console. Write failures are
 * silently dropped.
 */
package text2barcode.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import juno.io.Files;
import juno.util.Dates;

import text2barcode.config.AppConfigs;

public final class Log {

	static enum Type {

		INFO("I"),
		DEBUG("D"),
		WARNING("W"),
		ERROR("E");

		public final String letra;

		private Type(String letra) {
			this.letra = letra;
		}

		@Override
		public String toString() {
			return letra;
		}

	};

	private final static File path;
	private final static File file;

	static {
		path = FileManager.dir(AppConfigs.LOG_DIRECTORY_PATH);

		// Pruning runs before today's file is first written, so once it is, up to six files can
		// exist.
		deleteOldestLogs(path, 5);

		// The date is fixed at class load, so a process running past midnight keeps using the same
		// file.
		file = FileManager.file(path, Dates.format("yyyy-MM-dd") + ".log");

		Log.d("Log.init file:'" + Log.file() + "' debug:" + isDebug());
	}

	private Log() {
	}

	public static boolean isDebug() {
		return false;
	}

	public static File path() {
		return path;
	}

	public static File file() {

		return file;
	}

	public static String currentTime() {
		return Dates.format("HH:mm:ss.SSS");
	}

	private static StringBuilder formatMessage(Type type, CharSequence message) {

		return new StringBuilder()//
				.append("[").append(type).append("]").append(" ")//
				.append("[").append(currentTime()).append("]").append("  ")//
				.append(message);
	}

	/**
	 * Newest first, then everything past retainCount is deleted: with 8 logs and a retainCount of
	 * 5, the 3 oldest go. The subList is copied so deletion does not work on a view of the list.
	 */
	public static void deleteOldestLogs(File directory, int retainCount) {

		List<File> files = FileManager.findByNameContaining(directory, ".log");
		FileManager.orderByDate(files, false);

		if (files.size() <= retainCount) {
			return;
		}

		List<File> toDelete = new ArrayList<>(files.subList(retainCount, files.size()));
		FileManager.delete(toDelete);
	}

	public static void write(CharSequence str) {

		try {
			// Appends in UTF-8; any exception is swallowed so logging never disturbs the caller.
			Files.write(file(), str, true, "UTF-8");
		} catch (Exception e) {
		}
	}

	public static void write(Type type, CharSequence message) {

		StringBuilder cs = formatMessage(type, message);
		if (isDebug()) {
			System.out.println(cs);
		}
		write(cs.append("\n"));
	}

	public static void write(Type type, Throwable message) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stack trace is captured as text and logged as one multi-line entry.
		message.printStackTrace(new PrintStream(bytes));

		StringBuilder cs = formatMessage(type, bytes.toString());
		if (isDebug()) {
			System.err.println(cs);
		}
		write(cs.append("\n"));
	}

	public static void d(String format, Object... vars) {
		// Formatting happens only in debug, so arguments cost nothing otherwise.
		if (isDebug()) {
			d(String.format(format, vars));
		}
	}

	public static void d(String message) {
		if (isDebug()) {
			write(Type.DEBUG, message);
		}
	}

	public static void i(String format, Object... vars) {

		i(String.format(format, vars));
	}

	public static void i(String message) {

		write(Type.INFO, message);
	}

	public static void w(String format, Object... vars) {

		w(String.format(format, vars));
	}

	public static void w(String message) {

		write(Type.WARNING, message);
	}

	public static void e(String message) {

		write(Type.ERROR, message);
	}

	public static void e(Exception message) {

		write(Type.ERROR, message);
	}

	public static void e(String format, Object... vars) {

		e(String.format(format, vars));
	}
}
