/*
 * Runs external programs directly, without a shell, and returns either their combined standard
 * output and error text or a success flag. CupsUtils uses it for lpoptions and lpstat, and
 * DriverPrinter uses it for lpr.
 */
package com.dalvitro.sdk.printer.desktop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringJoiner;

public final class ShellUtils {

    private ShellUtils() {
    }

    /**
     * Decodes with the platform default charset and joins the lines with the platform line
     * separator, without a trailing one. An empty stream gives "".
     */
    public static String readLines(InputStream input, boolean close) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        try {
            StringJoiner r = new StringJoiner(System.lineSeparator());
            String line;
            while ((line = reader.readLine()) != null) {
                r.add(line);
            }
            return r.toString();
        } finally {
            if (close) reader.close();
        }
    }

    /**
     * Returns "" when the command cannot be started. It reads until the output ends and does not
     * check the exit status.
     */
    public static String executeRaw(String... args) {
        try {
            Process process = new ProcessBuilder(args)
                    .redirectErrorStream(true)
                    .start();
            return readLines(process.getInputStream(), true);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean execute(String... args) {
        try {
            Process process = new ProcessBuilder(args)
                    .redirectErrorStream(true)
                    .start();
            // Reads all output before waitFor, so the child cannot block on a full pipe while this
            // thread waits for it to exit.
            readLines(process.getInputStream(), true);
            process.waitFor();
            return process.exitValue() == 0;
        } catch (Exception e) {
            return false;
        }
    }

}
