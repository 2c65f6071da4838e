/*
 * Extracts printer details from the text output of the CUPS command-line tools lpoptions and
 * lpstat, which it runs through ShellUtils. readAttributes ties the steps together: it reads
 * device-uri and printer-make-and-model from the lpoptions output, reads the Interface line from
 * that printer's lpstat block, and packs the three values into a PrinterAttributes.
 */
package com.dalvitro.sdk.printer.desktop;

import java.util.HashMap;
import java.util.Map;

public class CupsUtils {

    public static String findAttribute(String raw, String search, String firstSep, String endSep) {
        String sQuery = search + firstSep;
        int i;
        if ((i = raw.indexOf(sQuery)) != -1) {
            String result = raw.substring(i);
            int iEnd;
            // When no endSep follows the key, the value runs to the end of raw.
            if ((iEnd = result.indexOf(endSep)) > 0)
                return result.substring(result.indexOf(firstSep) + firstSep.length(), iEnd);
            else
                return result.substring(result.indexOf(firstSep) + firstSep.length());
        }
        return null;
    }

    public static String findAttribute(String raw, String search) {
        return findAttribute(raw, search, "=", " ");
    }

    // lpstat -l -p
    public static Map<String, StringBuilder> lpstat() {
        Map<String, StringBuilder> r = new HashMap<>();
        // The leading line break lets the first "printer " block match the same separator as every
        // later one.
        String lpstat = "\r\n" + ShellUtils.executeRaw("lpstat", "-l", "-p");
        // Splitting on a line break followed by "printer " gives one chunk per printer, and the
        // printer name is the first word of each chunk.
        String[] split = lpstat.split("[\\r\\n]printer ");
        for (int i = 0; i < split.length; i++) {
            String data = split[i];
            if (data.trim().isEmpty()) continue;
            String key = null;
            StringBuilder value = null;
            String[] lines = data.split("\\r?\\n");
            for (int j = 0; j < lines.length; j++) {
                String line = lines[j].trim();
                if (key == null) {
                    // The first line supplies the key. Each later line is trimmed and appended
                    // with a trailing ";", so the chunk "P1 is idle\n\tInterface: /x.ppd" becomes
                    // P1 -> "Interface: /x.ppd;".
                    key = line.split("\\s+")[0];
                    value = new StringBuilder();
                    r.put(key, value);
                } else {
                    value.append(line).append(";");
                }
            }
        }
        return r;
    }

    /**
     * Returns "" for a printer that is not listed, and findAttribute then yields null.
     */
    public static String lpstat(String printerName) {
        Map<String, StringBuilder> r = lpstat();
        for (Map.Entry<String, StringBuilder> e : r.entrySet()) {
            if (e.getKey().equals(printerName)) {
                return e.getValue().toString();
            }
        }
        return "";
    }

    public static PrinterAttributes readAttributes(String printerName) {
        String lpoptions = ShellUtils.executeRaw("lpoptions", "-p", printerName);
        //device-uri=usb://EPSON/TM-T88VI
        String connection = findAttribute(lpoptions, "device-uri");
//      printer-make-and-model='Epson TM-T88V'
        String manufacturer = findAttribute(lpoptions, "printer-make-and-model");
        String lpstat = lpstat(printerName);
        //   Interface: /etc/cups/ppd/xyz.ppd
        String driver = findAttribute(lpstat, "Interface", ": ", ";");
        if (driver == null || driver.isEmpty()) driver = "TEXTONLY.ppd";

        return new PrinterAttributes(driver, connection, manufacturer);

    }
}
