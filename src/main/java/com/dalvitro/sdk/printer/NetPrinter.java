/*
 * Connects by raw TCP on each open and hands the socket's streams to the stream printer base
 * class; close drops the socket and both streams.
 */
package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Impresora de red: conexión TCP en bruto (puerto 9100 por defecto).
 */
public class NetPrinter extends StreamPrinter {

	public static final int DEFAULT_PORT = 9100;

	public final InetSocketAddress socketAddress;
	private Socket socket;

	public NetPrinter(String host) {
		this(host, DEFAULT_PORT);
	}

	public NetPrinter(String host, int port) {
		// The address stays unresolved here, so the host is looked up on each open rather than at
		// construction.
		this.socketAddress = InetSocketAddress.createUnresolved(host, port);
	}

	@Override
	public void open(long timeout) throws IOException {
		close();
		Socket s = new Socket();
		try {
			// The same timeout in milliseconds bounds the connection and each blocking read; 0
			// means wait forever.
			s.connect(new InetSocketAddress(socketAddress.getHostString(), socketAddress.getPort()), (int) timeout);
			s.setSoTimeout((int) timeout);
			in = s.getInputStream();
			out = s.getOutputStream();
			socket = s;
		} catch (IOException e) {
			// On failure the half-made socket is closed, and the fields stay null from the earlier
			// close.
			s.close();
			throw e;
		}
	}

	@Override
	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		socket = null;
		in = null;
		out = null;
	}

	/**
	 * The host alone; the port is kept in socketAddress.
	 */
	@Override
	public String getId() {
		return socketAddress.getHostString();
	}

	@Override
	public String toString() {
		return "NetPrinter " + socketAddress.getHostString() + ":" + socketAddress.getPort();
	}
}
