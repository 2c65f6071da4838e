/*
 * Replacement of the juno library's Files, written for this project from its callers:
 * only the members the sources call.
 */
package juno.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.FileUtils;

public final class Files {

    private Files() {
    }

    public static String readString(File file) throws IOException {
        return readString(file, StandardCharsets.UTF_8);
    }

    public static String readString(File file, Charset charset) throws IOException {
        return FileUtils.readFileToString(file, charset);
    }

    public static void write(File file, CharSequence content) throws IOException {
        write(file, content, false, "UTF-8");
    }

    public static void write(File file, CharSequence content, boolean append, String charsetName) throws IOException {
        FileUtils.write(file, content, charsetName, append);
    }

    /** Copies src over dest, replacing it. */
    public static void copy(File src, File dest) throws IOException {
        FileUtils.copyFile(src, dest);
    }
}
