/*
 * Gives subclasses one shared pair of streams that open sets and close clears; being connected
 * means only that an output stream is set.
 */
package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Impresora que escribe en un OutputStream y lee de un InputStream mientras está abierta.
 */
abstract class StreamPrinter extends PrinterSocket {

	protected OutputStream out;
	protected InputStream in;

	@Override
	public boolean isConnected() {
		return out != null;
	}

	private OutputStream output() throws IOException {
		if (out == null) {
			throw new IOException("Printer output is not open: " + getId());
		}
		return out;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (in == null) {
			throw new IOException("Printer input is not open: " + getId());
		}
		// Returns whatever the input stream returns, which is -1 at end of stream.
		return in.read(buffer, offset, length);
	}

	@Override
	public void writeByte(int b) throws IOException {
		output().write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		output().write(b, off, len);
		// Each array write is flushed at once, so the bytes reach the file or socket without
		// waiting for close; single bytes from writeByte are not flushed.
		out.flush();
	}
}
