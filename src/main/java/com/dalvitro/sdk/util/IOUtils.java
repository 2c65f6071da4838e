/*
 * Offers small file helpers: closeQuietly ignores null and swallows any IOException from close,
 * and writeByteArray replaces a file's contents with the given bytes.
 */
package com.dalvitro.sdk.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class IOUtils {

	private IOUtils() {
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}

	public static void writeByteArray(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}
}
