/*
 * Runs external commands and gathers their text output, with standard error merged into standard
 * output.
 */
package text2barcode.printing.printer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringJoiner;

public final class ShellUtils {

	private ShellUtils() {
	}

	/**
	 * Joins lines with the platform line separator and no trailing one; for example, input
	 * "a\nb\n" gives "a" + separator + "b".
	 */
	public static String readLines(InputStream input, boolean close) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		try {
			StringJoiner result = new StringJoiner(System.lineSeparator());
			String line;
			while ((line = reader.readLine()) != null) {
				result.add(line);
			}
			return result.toString();
		} finally {
			// The stream is closed only on request; otherwise the caller still owns it.
			if (close) {
				reader.close();
			}
		}
	}

	/**
	 * Returns the output without waiting for the exit code; a failure to start or read gives an
	 * empty string.
	 */
	public static String executeRaw(String... args) {
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
			return ShellUtils.readLines(process.getInputStream(), true);
		} catch (IOException e) {
			return "";
		}
	}

	public static boolean execute(String... args) {
		try {
			var process = new ProcessBuilder(args).redirectErrorStream(true).start();
			// Output is drained before waitFor so the child cannot block on a full pipe; any
			// exception, including interruption, yields false.
			ShellUtils.readLines(process.getInputStream(), true);
			process.waitFor();
			return process.exitValue() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
