package text2barcode.printing.printer;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for querying and parsing CUPS (Common Unix Printing System) printer information.
 * <p>
 * This class provides static helper methods to parse CUPS printer attributes,
 * query printer status using {@code lpstat} and {@code lpoptions} commands.
 */
public class CupsUtils {

    /**
     * Finds and extracts a specific attribute value from CUPS output.
     * <p>
     * Searches for patterns in the format: {@code search + first + value + end}
     * For example: {@code device-uri=usb://...} where search="device-uri", first="=", end=" "
     *
     * @param raw the raw CUPS output to search in
     * @param search the attribute name to search for
     * @param first the separator between attribute name and value (e.g., "=" or ": ")
     * @param end the delimiter marking the end of the value (e.g., " " or ";")
     * @return the extracted attribute value, or {@code null} if not found
     */
    public static String findAttribute(String raw, String search, String first, String end) {
        // The separator is part of the key, so "device-uri" does not match "device-uri-x=".
        String sQuery = search + first;
        int i;
        // Only the first occurrence is used.
        if ((i = raw.indexOf(sQuery)) != -1) {
            String result = raw.substring(i);
            int iEnd;
            // A greater-than-zero test rather than not-minus-one: an end delimiter at index 0 is
            // treated as absent and the value runs to the end of the text.
            if ((iEnd = result.indexOf(end)) > 0) {
                // The first is searched from the match start, so it lands on the separator right
                // after the name. Example: "a=b c" with search "a" gives "b".
                return result.substring(result.indexOf(first) + first.length(), iEnd);
            }
            // With no end delimiter, the value runs to the end of the raw text.
            return result.substring(result.indexOf(first) + first.length());
        }
        return null;
    }

    /**
     * Finds an attribute using default separators ("=" and " ").
     * <p>
     * This is a convenience method for common CUPS attribute patterns.
     *
     * @param raw the raw CUPS output to search in
     * @param search the attribute name to search for
     * @return the extracted attribute value, or {@code null} if not found
     */
    public static String findAttribute(String raw, String search) {
        // Defaults suit lpoptions output of space-separated key=value pairs.
        return findAttribute(raw, search, "=", " ");
    }

    /**
     * Queries all CUPS printers and their properties using {@code lpstat -l -p}.
     * <p>
     * This method parses the output of the CUPS lpstat command and builds a map
     * of printer names to their detailed properties.
     *
     * @return a map where keys are printer names and values are property strings separated by ";"
     */
    public static Map<String, StringBuilder> lpstat() {
        Map<String, StringBuilder> r = new HashMap<>();
        // A leading line break lets the first printer block split like the rest, since the pattern
        // needs a preceding CR or LF.
        String lpstat = "\r\n" + ShellUtils.executeRaw("lpstat", "-l", "-p");
        // Each chunk after splitting starts with a printer name; the "printer " keyword is
        // consumed by the split.
        String[] split = lpstat.split("[\\r\\n]printer ");
        for (int i = 0; i < split.length; i++) {
            String data = split[i];
            // Skips the empty chunk produced before the first match.
            if (data.trim().isEmpty()) {
                continue;
            }
            String key = null;
            StringBuilder value = null;
            String[] lines = data.split("\\r?\\n");
            for (int j = 0; j < lines.length; j++) {
                String line = lines[j].trim();
                //first line holds the printer name
                if (key == null) {
                    // The name is the first token of the block's first line.
                    key = line.split("\\s+")[0];
                    value = new StringBuilder();
                    // A repeated name replaces the earlier entry in the map.
                    r.put(key, value);
                } else {
                    // Later lines are trimmed and joined with ";" so findAttribute can use ";" as
                    // an end delimiter.
                    value.append(line);
                    value.append(";");
                }
            }
        }
        return r;
    }

    /**
     * Gets the CUPS attributes for a specific printer.
     *
     * @param printerName the name of the printer to query
     * @return a semicolon-separated string of printer attributes, or empty string if not found
     */
    public static String lpstat(String printerName) {
        // Runs lpstat for every printer and then picks the one by exact, case-sensitive name.
        Map<String, StringBuilder> r = lpstat();
        for (Map.Entry<String, StringBuilder> entry : r.entrySet()) {
            if (entry.getKey().equals(printerName)) {
                return entry.getValue().toString();
            }
        }
        // An empty string, not null, so findAttribute can search it without a null check.
        return "";
    }

    /**
     * Reads comprehensive printer attributes from CUPS including connection, driver, and manufacturer.
     * <p>
     * Uses {@code lpoptions -p} to get connection and manufacturer info, and {@code lpstat -l -p}
     * to get driver information.
     *
     * @param printerName the name of the printer
     * @return a PrinterAttributes object containing driver, connection, and manufacturer
     */
    public static PrinterAttributes readAttributes(String printerName) {
        String lpoptions = ShellUtils.executeRaw("lpoptions", "-p", printerName);
        String connection = findAttribute(lpoptions, "device-uri");
        String manufacturer = findAttribute(lpoptions, "printer-make-and-model");
        String lpstat = lpstat(printerName);
        // Parses lines such as "Interface: ...;" built by lpstat() above.
        String driver = findAttribute(lpstat, "Interface", ": ", ";");
        if (driver == null || driver.isEmpty()) {
            // When lpstat reports no interface, the text-only driver name is used.
            driver = "TEXTONLY.ppd";
        }
        return new PrinterAttributes(driver, connection, manufacturer);
    }

}
