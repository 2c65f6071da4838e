package com.dalvitro.sdk.printer;

import java.io.OutputStream;

/**
 * Impresora sobre un OutputStream ajeno (p. ej. System.out): se abre y cierra sin cerrar el
 * stream.
 */
public class OutputStreamPrinter extends StreamPrinter {

	private final OutputStream stream;

	public OutputStreamPrinter(OutputStream stream) {
		this.stream = stream;
	}

	@Override
	public void open(long timeout) {
		out = stream;
	}

	@Override
	public void close() {
		out = null;
	}

	@Override
	public String getId() {
		return stream.getClass().getSimpleName();
	}
}
