/*
 * Runs external commands and opens URLs or files on the desktop. exec is the common entry point:
 * it logs the command and starts a process from stringified arguments. run and runWithTimeout wait
 * for the process and turn a non-zero exit into an IOException carrying the captured output.
 * runAsAdmin quotes its arguments into one shell string, runs it through the platform's elevation
 * prompt, and reports the outcome in a CommandResult instead of throwing. platform and
 * getCharsetByOS map the current OS to fixed strings.
 */
package text2barcode.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import juno.util.Arrays;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

public final class SysUtils {

	private SysUtils() {
	}

	/**
	 * Runtime.exec with a String array starts the first element as the program with the rest as
	 * its arguments, without a shell. The space-joined form is built only for the debug log.
	 */
	public static Process exec(Object... args) throws IOException {
		String[] sargs = Arrays.convertArrayToString(args);
		if (Log.isDebug()) {
			StringJoiner joiner = new StringJoiner(" ");
			for (String arg : sargs) {
				joiner.add(arg);
			}
			Log.d("Sys.exec: %s", joiner.toString());
		}
		Runtime runtime = Runtime.getRuntime();
		Process process = runtime.exec(sargs);
		return process;
	}

	public static String run(Object... args) throws IOException {
		// All output is read before waitFor. captureCommandOutput reads stdout to its end and
		// falls back to stderr only when stdout is empty.
		Process process = exec(args);
		String output = captureCommandOutput(process);
		try {
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				// A non-zero exit becomes an IOException whose message is the captured output. An
				// interrupt while waiting is rethrown as an IOException too.
				throw new IOException(output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage(), e);
		}
		return output;
	}

	public static String runWithTimeout(int timeoutSeconds, Object... args) throws IOException {
		Process process = exec(args);

		// captura concurrente (evita bloqueos por llenado de buffers)
		String[] out = new String[] { "", "" };
		// Single-element slots per stream let the reader lambdas hand back text and errors from
		// their threads. Output slots start as "", so a reader still running after its 500 ms join
		// leaves its slot empty.
		IOException[] err = new IOException[] { null, null };

		Thread t1 = new Thread(() -> {
			try {
				out[0] = Utils.readLines(process.getInputStream(), true);
			} catch (IOException e) {
				err[0] = e;
			}
		}, "proc-stdout");

		Thread t2 = new Thread(() -> {
			try {
				out[1] = Utils.readLines(process.getErrorStream(), true);
			} catch (IOException e) {
				err[1] = e;
			}
		}, "proc-stderr");

		t1.start();
		t2.start();

		try {
			boolean finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
			if (!finished) {
				// On timeout the process is killed and the message names only args[0]. The finally
				// block still joins both readers first.
				process.destroyForcibly();
				throw new IOException("Process timed out after " + timeoutSeconds + "s: " + args[0]);
			}
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			try {
				t1.join(500);
			} catch (InterruptedException ignored) {
			}
			try {
				t2.join(500);
			} catch (InterruptedException ignored) {
			}
		}

		// Reader errors are rethrown stdout first, then stderr.
		if (err[0] != null) {
			throw err[0];
		}
		if (err[1] != null) {
			throw err[1];
		}

		// As in run, stdout wins and stderr is used only when stdout is empty.
		String output = !out[0].isEmpty() ? out[0] : out[1];
		// exitValue is valid here because waitFor returned true.
		int exitCode = process.exitValue();
		if (exitCode != 0) {
			throw new IOException(output);
		}

		return output;
	}

	/**
	 * Returns stdout if it is non-empty, otherwise stderr, otherwise "".
	 */
	public static String captureCommandOutput(Process process) throws IOException {
		String output = Utils.readLines(process.getInputStream(), true);
		if (Strings.isNotEmpty(output)) {
			return output;
		}

		String error = Utils.readLines(process.getErrorStream(), true);
		if (Strings.isNotEmpty(error)) {
			return error;
		}

		return "";
	}

	/**
	 * Defaults describe a failure: not successful, exit code -1, empty output. The error paths of
	 * runAsAdmin set exitCode to 1 and leave isSuccess false.
	 */
	public static final class CommandResult {

		public boolean	isSuccess	= false;
		public int		exitCode	= -1;
		public String	output		= "";

	}

	/**
	 * Exceptions are caught and returned as a failed CommandResult whose output is the exception
	 * message. The Linux branch also catches other Unix systems.
	 */
	public static CommandResult runAsAdmin(Object... args) {
		String joined = shellJoin(args);

		try {
			if (SystemUtils.IS_OS_MAC) {
				return runAsAdminMac(joined);
			} else if (SystemUtils.IS_OS_WINDOWS) {
				return runAsAdminWindows(joined);
			} else if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_UNIX) {
				return runAsAdminLinux(joined);
			} else {
				CommandResult r = new CommandResult();
				r.output = "Unsupported OS for elevation";
				r.exitCode = 1;
				return r;
			}
		} catch (Exception e) {
			CommandResult r = new CommandResult();
			r.output = e.getMessage();
			r.exitCode = 1;
			return r;
		}
	}

	/**
	 * Each argument is single-quoted for a POSIX shell, and an embedded ' becomes '"'"' (close the
	 * quote, add a double-quoted quote, reopen). For example, it's becomes 'it'"'"'s'. Arguments
	 * are joined by spaces and the trailing space is trimmed.
	 */
	private static String shellJoin(Object... args) {
		// Solución simple: asume args sin caracteres “raros”.
		StringBuilder sb = new StringBuilder();
		for (Object a : args) {
			String s = String.valueOf(a);
			// minimal escape
			s = s.replace("'", "'\"'\"'");
			sb.append('\'').append(s).append('\'').append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Backslashes are escaped before double quotes, so the backslashes added for quotes are not
	 * doubled again inside the AppleScript string.
	 */
	private static CommandResult runAsAdminMac(String joinedShellCmd) throws Exception {
		// osascript -> admin prompt
		String script = "do shell script \"/bin/sh -lc \\\"" + joinedShellCmd.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\\\"\" with administrator privileges";

		Process p = new ProcessBuilder("osascript", "-e", script).start();
		String out = SysUtils.captureCommandOutput(p);
		// The exit code is that of osascript, which runs the elevated shell command.
		int code = p.waitFor();
		Log.d("code exit: " + code);
		CommandResult r = new CommandResult();
		r.exitCode = code;
		r.isSuccess = (code == 0);
		r.output = out;
		return r;
	}

	/**
	 * PowerShell single-quoted strings double an embedded ', hence the replace.
	 */
	private static CommandResult runAsAdminWindows(String joinedShellCmd) throws Exception {
		// powershell Start-Process -Verb RunAs (UAC)
		// Nota: el comando se ejecuta dentro de cmd.exe
		String ps = "Start-Process -FilePath cmd.exe -ArgumentList '/c " + joinedShellCmd.replace("'", "''")
				+ "' -Verb RunAs -WindowStyle Hidden -Wait";

		Process p = new ProcessBuilder("powershell", "-NoProfile", "-ExecutionPolicy", "Bypass", "-Command", ps)
				.start();

		String out = SysUtils.captureCommandOutput(p);
		// The exit code is that of the powershell process; Start-Process is called without
		// -PassThru, so this is not cmd's exit code.
		int code = p.waitFor();

		CommandResult r = new CommandResult();
		r.exitCode = code;
		r.isSuccess = (code == 0);
		r.output = out;
		return r;
	}

	private static CommandResult runAsAdminLinux(String joinedShellCmd) throws Exception {
		// Preferir pkexec (polkit) y caer a sudo si falla
		try {
			Process p1 = new ProcessBuilder("pkexec", "/bin/sh", "-lc", joinedShellCmd).start();
			String out1 = SysUtils.captureCommandOutput(p1);
			int c1 = p1.waitFor();

			// The pkexec result is returned if it succeeded or its output does not mention pkexec.
			// Otherwise, or when pkexec cannot be started, the same command is retried with sudo.
			CommandResult r1 = new CommandResult();
			r1.exitCode = c1;
			r1.isSuccess = (c1 == 0);
			r1.output = out1;

			// un error propio de pkexec menciona "pkexec" en la salida
			if (r1.isSuccess || !out1.toLowerCase().contains("pkexec")) {
				return r1;
			}
		} catch (IOException ignored) {
			// fallback abajo
		}

		Process p2 = new ProcessBuilder("sudo", "/bin/sh", "-lc", joinedShellCmd).start();
		String out2 = SysUtils.captureCommandOutput(p2);
		int c2 = p2.waitFor();

		CommandResult r2 = new CommandResult();
		r2.exitCode = c2;
		r2.isSuccess = (c2 == 0);
		r2.output = out2;
		return r2;
	}

	/**
	 * Desktop.getDesktop is called outside the try, so its own exceptions propagate unchanged. URI
	 * and browse errors are rethrown wrapped in a RuntimeException.
	 */
	public static void openUrlException(String url) {
		Log.d("Sys.openUrlException: '%s'", url);
		Desktop enlace = Desktop.getDesktop();
		try {
			enlace.browse(new URI(url));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Errors are only printed to standard error; nothing is thrown.
	 */
	public static void openUrl(String url) {
		try {
			openUrlException(url);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Same pattern as openUrlException, opening the file with the desktop's associated
	 * application.
	 */
	public static void openFileException(File file) {
		Log.d("Sys.openFileException: '%s'", file);
		Desktop enlace = Desktop.getDesktop();
		try {
			enlace.open(file);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Errors are only printed to standard error; nothing is thrown.
	 */
	public static void openFile(File file) {
		try {
			openFileException(file);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Unix systems other than Linux fall through to "unknown".
	 */
	public static String platform() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "windows";

		} else if (SystemUtils.IS_OS_MAC) {
			return "macos";

		} else if (SystemUtils.IS_OS_LINUX) {
			return "linux";
		}
		return "unknown";
	}

	/**
	 * Windows maps to windows-1252; every other OS gets UTF-8.
	 */
	public static String getCharsetByOS() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return "windows-1252";
		} else if (SystemUtils.IS_OS_MAC_OSX) {
			return "UTF-8";
		}
		return "UTF-8";
	}

	public static void main(String[] args) throws IOException {
		// Runs ipconfig through run and prints what it returns.
		String		commandOutput	= run("ipconfig");
		System.out.println(commandOutput);
	}

}
