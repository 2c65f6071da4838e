package text2barcode.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;

public class SocketManager implements SocketListener.OnAccept {
    /**
     * This pool is shared by every SocketManager built without an explicit executor and holds 4
     * threads, so at most 4 connections are handled at once across those managers.
     */
    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newFixedThreadPool(4);

    /**
     * Certificate identity for HTTPS. Null if plain HTTP
     */
    public final CertificateIdentity identity;
    /**
     * Pool for concurrent request handling
     */
    public final ExecutorService executorService;

    public String name = "SocketServerManager";

    private ServerSocketFactory serverSocketFactory;
    private SocketListener serverSocketListener;

    public SocketManager(CertificateIdentity identity, ExecutorService executorService) {
        this.identity = identity;
        this.executorService = executorService;
    }

    public SocketManager(CertificateIdentity identity) {
        this(identity, EXECUTOR_SERVICE_POOL);
    }

    public SocketManager() {
        this(null);
    }

    public ServerSocketFactory newServerSocketFactory() throws IOException {
        if (identity != null) {
            return identity.newSSLSocketFactory();
        } else {
            return new DefaultServerSocketFactory();
        }
    }

    public ServerSocketFactory getServerSocketFactory() throws IOException {
        // The factory is created lazily once and reused. A failed creation leaves it null, so the
        // next call tries again.
        if (serverSocketFactory == null) {
            serverSocketFactory = newServerSocketFactory();
        }
        return serverSocketFactory;
    }

    /**
     * Returns the currently active listener
     */
    public SocketListener getServerSocketListener() {
        return serverSocketListener;
    }

    public void start(ServerSocket serverSocket) {
        // Stop any previous listener
        stop();

        // Start a new listening thread
        serverSocketListener = new SocketListener(serverSocket, this);
        // Thread name for debugging (e.g. in thread dumps or profilers)
        serverSocketListener.setName(name + "_" + serverSocket.toString());
        serverSocketListener.start();
    }

    /**
     * Starts listening on the given port on all interfaces
     */
    public void start(int port) throws IOException {
        try {
            start(getServerSocketFactory().createServerSocket(port, 50));
        } catch (final IOException e) {
            // Unlike the interface overload, this drops the original exception as the cause and
            // keeps only its message.
            throw new IOException("Could not open port " + port + ": " + e.getMessage());
        }
    }

    public void start(int port, InetAddress iface) throws IOException {
        try {
            // backlog=50: the OS will queue up to 50 pending connections before rejecting new ones.
            // port=0:     the OS assigns a random available port — useful for testing.
            start(getServerSocketFactory().createServerSocket(port, 50, iface));
        } catch (final IOException e) {
            throw new IOException("Could not open port " + port, e);
        }
    }

    public void start(int port, String iface) throws IOException {
        start(port, InetAddress.getByName(iface));
    }

    public void stop() {
        if (serverSocketListener != null) {
            serverSocketListener.interrupt();
            serverSocketListener = null;
        }
    }

    public boolean isAlive() {
        if (serverSocketListener != null) {
            return serverSocketListener.isAlive();
        }
        return false;
    }

    public boolean isPortOpen() {
        if (serverSocketListener == null) {
            return false;
        }
        // isBound()  → true if successfully bound to an address:port
        // isClosed() → true if close() has already been invoked
        // A port can be bound but already closed, so both checks are needed.
        ServerSocket ss = serverSocketListener.serverSocket;
        return ss.isBound() && !ss.isClosed();
    }

    /**
     * This method can handle multiple clients
     * thanks to executorService.submit(). Override it
     * to implement the detailed handling.
     */
    public void handleRequest(Socket socket) {
        // implementar manejo específico si es necesario
    }

    /**
     * Submits each incoming connection to the executor. The listener
     * thread blocks only for the time required to accept the connection.
     */
    @Override
    public void onAccept(final Socket client) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // Ownership of the socket passes to handleRequest. The default implementation does
                // nothing and never closes it.
                handleRequest(client);
            }
        });
    }
}
