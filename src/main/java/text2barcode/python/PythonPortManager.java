/*
 * Hands out local TCP ports from 25000 to 26000 for Python script connections through one shared
 * instance. A port is given out only if this manager has not already handed it out and a
 * ServerSocket can bind it at that moment. create takes two such ports for a PythonScript and
 * releases both when the script is closed.
 */
package text2barcode.python;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

// Gestor de puertos para comunicación con Python
public class PythonPortManager {
    private static final PythonPortManager instance = new PythonPortManager();
    private static final int MIN_PORT = 25000;
    private static final int MAX_PORT = 26000;
    /**
     * Holds only the ports handed out and not yet released; it is guarded by the synchronized
     * methods.
     */
    private final Set<Integer> usedPorts = new HashSet<>();

    private PythonPortManager() {}

    public static PythonPortManager getInstance() {
        return instance;
    }

    public synchronized int getAvailablePort() {
        for (int port = MIN_PORT; port <= MAX_PORT; port++) {
            if (!usedPorts.contains(port) && isPortAvailable(port)) {
                usedPorts.add(port);
                return port;
            }
        }
        throw new RuntimeException("No hay puertos disponibles en el rango especificado.");
    }

    public synchronized void releasePort(int port) {
        usedPorts.remove(port);
    }

    private boolean isPortAvailable(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public PythonScript create() {
        return new PythonScript(getAvailablePort(), getAvailablePort()) {
            @Override
            public void close() {
                super.close();
                PythonPortManager.this.releasePort(callbackPort);
                PythonPortManager.this.releasePort(gatewayPort);
            }
        };
    }
}
