/*
 * Implements javax.net.ServerSocketFactory by constructing ordinary ServerSocket instances,
 * passing port, backlog and bind address straight to the matching constructor.
 */
package text2barcode.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Plain (non-TLS) server sockets.
 */
public class DefaultServerSocketFactory extends ServerSocketFactory {

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return new ServerSocket(port, backlog);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress iface) throws IOException {
        // A null iface binds to all local addresses, as ServerSocket itself does.
        return new ServerSocket(port, backlog, iface);
    }
}
