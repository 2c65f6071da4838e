package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.util.Utils;

import java.io.IOException;

/**
 * Base de toda impresora: una conexión que se abre, recibe bytes (y a veces devuelve estado) y se
 * cierra.
 */
public abstract class PrinterSocket {

	/**
	 * Espera en milisegundos tras cerrar, para que la impresora termine de recibir antes de la
	 * siguiente conexión.
	 */
	public long disconnectionTimeout = 500;

	public abstract void open(long timeout) throws IOException;

	public abstract boolean isConnected() throws IOException;

	public abstract void close();

	/**
	 * Closes, then waits the given time.
	 */
	public void close(long timeout) {
		close();
		Utils.delay(timeout);
	}

	public abstract String getId();

	public abstract int read(byte[] buffer, int offset, int length) throws IOException;

	public abstract void writeByte(int b) throws IOException;

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			writeByte(b[i]);
		}
	}
}
