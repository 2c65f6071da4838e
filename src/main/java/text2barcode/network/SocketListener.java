/*
 * Accepts connections on a server socket in a low-priority thread and hands each accepted socket
 * to the OnAccept callback until interrupt is called.
 */
package text2barcode.network;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketListener extends Thread {
	public final ServerSocket serverSocket;
	public final OnAccept onAccept;
	
	private volatile boolean quit = false;
	
	public SocketListener(ServerSocket serverSocket, OnAccept onAccept) {
		this.serverSocket = serverSocket;
		this.onAccept = onAccept;
		this.setPriority(MIN_PRIORITY);
	}
	
	public int getLocalPort() {
		return serverSocket.getLocalPort();
	}
	
	/**
	 * Closing the socket makes a blocked accept throw; the loop ignores that exception, then sees
	 * quit and exits.
	 */
	@Override
	public void interrupt() {
		quit = true;
		
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
	}
	
	@Override
	public void run() {
		while (!quit) {
			Socket clientSocket;
			
			try {
				clientSocket = serverSocket.accept();
				onAccept.onAccept(clientSocket);
			} catch (IOException ignored) {
			}
		}
	}
	
	public interface OnAccept {
		void onAccept(Socket clientSocket);
	}
}
