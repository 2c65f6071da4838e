/*
 * Each open appends to the file, and the charset is only stored for getCharset.
 */
package com.dalvitro.sdk.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Impresora que escribe cada trabajo en un archivo; no devuelve estado.
 */
public class FilePrinter extends StreamPrinter {

	public final File file;
	private final String charset;

	public FilePrinter(File file, String charset) {
		this.file = file;
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public void open(long timeout) throws IOException {
		// Closing first means reopening never leaves an earlier stream open.
		close();
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			// Missing parent folders are created here; if that fails, the FileOutputStream
			// constructor throws.
			parent.mkdirs();
		}
		out = new FileOutputStream(file, true);
	}

	@Override
	public void close() {
		com.dalvitro.sdk.util.IOUtils.closeQuietly(out);
		out = null;
	}

	/**
	 * The file's path.
	 */
	@Override
	public String getId() {
		return file.getPath();
	}
}
