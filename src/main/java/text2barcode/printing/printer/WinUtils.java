/*
 * Reads a Windows printer's driver, port and manufacturer from the registry and packages them as
 * PrinterAttributes. Each value is read through WinRegJna first. If that yields nothing or throws,
 * the reg query command is run and its matching output line is split into name, type and data.
 * Printers with no driver under the local printers key are looked up under the client-side
 * rendering provider keys, using the connection's GuidPrinter value.
 */
package text2barcode.printing.printer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public final class WinUtils {

	private static final String REG_PRINTERS = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\";

	private static final String REG_CONNECTIONS = "Printers\\Connections\\";

	private static final String REG_CSR_PROVIDER = "Software\\Microsoft\\Windows NT\\CurrentVersion\\Print\\Providers\\Client Side Rendering Print Provider\\Servers\\";

	private WinUtils() {
	}

	public static boolean isWindows() {
		// Matches any os.name containing "win" after lower-casing it with the English locale.
		return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");
	}

	public static String readRegString(int hkey, String key, String valueName) {

		try {
			String value = WinRegJna.readString(hkey, key, valueName);
			if (value != null) {
				return value;
			}
		} catch (Throwable ignored) {
			// seguir con fallback
		}

		try {
			// Maps the int root to the short form reg accepts; anything other than local machine
			// queries HKCU.
			String root = (hkey == WinRegJna.HKEY_LOCAL_MACHINE) ? "HKLM" : "HKCU";
			Process p = new ProcessBuilder(
					"reg", "query", root + "\\" + key, "/v", valueName
			)
					.redirectErrorStream(true)
					.start();

			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();

					// The value name is compared case-insensitively at the start of each trimmed
					// output line.
					if (line.toLowerCase(Locale.ROOT).startsWith(valueName.toLowerCase(Locale.ROOT))) {
						// Columns are separated by two or more spaces, so single spaces inside the
						// data survive; for example "Port    REG_SZ    LPT1:" splits into Port,
						// REG_SZ and LPT1:, and parts[2] is returned.
						String[] parts = line.split("\\s{2,}");
						if (parts.length >= 3) {
							return parts[2];
						}
					}
				}
			}

			// Reached only when no line matched, since a match returns from inside the reader
			// loop.
			p.waitFor();

		} catch (Throwable ignored) {
		}

		return null;
	}

	public static PrinterAttributes readAttributes(String printerName) {

		String key = REG_PRINTERS + printerName;

		String driver = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Printer Driver");
		String port = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Port");
		// The manufacturer comes from the PnPData subkey and is not read again on the client-side
		// rendering path.
		String manufacturer = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key + "\\PnPData", "Manufacturer");

		// CSR (Client Side Rendering)
		if (driver == null) {

			String connKey = REG_CONNECTIONS + printerName;
			String guid = readRegString(WinRegJna.HKEY_CURRENT_USER, connKey, "GuidPrinter");

			if (guid != null) {

				// Takes the text between the leading double comma and the last comma; for example
				// ",,srv,label" gives "srv", and a name that does not match the pattern stays
				// unchanged.
				String server = printerName.replaceAll(",,(.+),.+", "$1");
				String serverKey = REG_CSR_PROVIDER + server + "\\Printers\\" + guid;

				driver = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, serverKey, "Printer Driver");
				port = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, serverKey + "\\DsSpooler", "portName");
			}
		}

		// The constructor trims values and turns blank ones to null, so unreadable entries end up
		// as null fields.
		return new PrinterAttributes(driver, port, manufacturer);
	}
}
