/*
 * Replacement of the juno library's IOUtils, written for this project from its callers:
 * only the members the sources call.
 */
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, "UTF-8");
    }

    public static String readString(InputStream in, String charsetName) throws IOException {
        return new String(readByteArray(in), charsetName);
    }

    /** Reads to the end; the stream stays open. */
    public static byte[] readByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    public static ByteArrayOutputStream arrayOutputStream() {
        return new ByteArrayOutputStream();
    }
}
