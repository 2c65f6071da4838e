/*
 * Small helpers: an IPv4 pattern with an address check, and line reading passed on to ShellUtils.
 */
package text2barcode.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import text2barcode.printing.printer.ShellUtils;

public final class Utils {

	/**
	 * An IPv4 address anywhere in the text (not anchored).
	 */
	public static final Pattern IP_PATTERN = Pattern.compile("\\b((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");

	private Utils() {
	}

	public static boolean isIP(String text) {
		return text != null && IP_PATTERN.matcher(text.trim()).matches();
	}

	public static String readLines(InputStream input, boolean close) throws IOException {
		return ShellUtils.readLines(input, close);
	}
}
