package com.dalvitro.sdk.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Acumula los bytes escritos y los entrega juntos a {@link #writeTo(byte[])} en flush o close.
 */
public abstract class FlushOutputStream extends OutputStream {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public abstract void writeTo(byte[] data) throws IOException;

	@Override
	public void write(int b) {
		buffer.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	/**
	 * Hands the buffered bytes on, if any; the buffer is emptied first.
	 */
	@Override
	public void flush() throws IOException {
		if (buffer.size() > 0) {
			byte[] data = buffer.toByteArray();
			buffer.reset();
			writeTo(data);
		}
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
