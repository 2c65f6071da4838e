/*
 * Looks up a printer's driver, port and manufacturer in the Windows registry. readRegString tries
 * JNA first; if that returns null or throws, it runs "reg query" and parses its text output.
 * readAttributes reads the local printer key. If no driver is found there, it treats the name as a
 * network connection and follows the connection's GuidPrinter value into the client-side rendering
 * provider's key.
 */
package com.dalvitro.sdk.printer.desktop;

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
        // Lowercasing with a fixed locale keeps the match independent of the default locale's
        // casing rules.
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");
    }

    // ---------- Registry helpers ----------

    public  static String readRegString(int baseKey, String path, String value) {
        try {
            String s = WinRegJna.readString(baseKey, path, value);
            if (s != null) return s;
        } catch (Throwable ignored) {
            // fallback to reg.exe below
        }
        try {
            // Any base key other than local machine is queried under HKCU, matching how WinRegJna
            // maps keys.
            String basePrefix = (baseKey == WinRegJna.HKEY_LOCAL_MACHINE) ? "HKLM" : "HKCU";
            Process p = new ProcessBuilder("reg", "query", basePrefix + "\\" + path, "/v", value)
                    .redirectErrorStream(true)
                    .start();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    // Matching is case-insensitive on the trimmed line's prefix, so header lines
                    // such as the key path are skipped.
                    if (line.toLowerCase(Locale.ROOT).startsWith(value.toLowerCase(Locale.ROOT))) {
                        // format: NAME    REG_XXX    VALUE
                        String[] parts = line.split("\\s{2,}");
                        if (parts.length >= 3) return parts[2];
                    }
                }
            }
            // Reached only when no output line matched, because a match returns early.
            p.waitFor();
        } catch (Throwable ignored) {
            // ignore and fall through
        }
        return null;
    }

    public static PrinterAttributes readAttributes(String printerName) {
        String devicePath = REG_PRINTERS + printerName;
        String driver = readRegString(
                WinRegJna.HKEY_LOCAL_MACHINE,
                devicePath,
                "Printer Driver"
        );
        String portName = readRegString(
                WinRegJna.HKEY_LOCAL_MACHINE,
                devicePath,
                "Port"
        );
        String manufacturer = readRegString(
                WinRegJna.HKEY_LOCAL_MACHINE,
                devicePath + "\\PnPData",
                "Manufacturer"
        );

        // A null driver means the local printer key gave nothing, so the name is tried as a
        // per-user printer connection.
        if (driver == null) {
            String pathConn = REG_CONNECTIONS + printerName;
            // find client-side rendering print provider via the connection's GuidPrinter value
            String guid = readRegString(WinRegJna.HKEY_CURRENT_USER, pathConn, "GuidPrinter");
            if (guid != null) {
                // connection names look like ,,server,share => extract the server
                String pathPrinterName = printerName;
                // For example, ",,srv01,Labels" becomes "srv01". A name that does not fit the
                // pattern is left unchanged.
                String server = pathPrinterName.replaceAll(",,(.+),.+", "$1");
                String pathCsr = REG_CSR_PROVIDER + server + "\\Printers\\" + guid;
                driver = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, pathCsr, "Printer Driver");
                // The port found under DsSpooler replaces the local one, while the manufacturer
                // from the local PnPData read is kept.
                portName = readRegString(WinRegJna.HKEY_LOCAL_MACHINE, pathCsr + "\\DsSpooler", "portName");
            }
        }
        return new PrinterAttributes(driver, portName, manufacturer);
    }

}
