/*
 * Runs the local print API on two ports, plain HTTP on 9100 and HTTPS on 9101, with one route
 * table shared by both servers. start tears down any running servers, brings up each port
 * independently, and reports which ports came up and which failed. It reports through the event
 * manager and through app notifications. Besides routed API calls, each server hands raw request
 * bytes to onRawRequest, which forwards them to every lanShare template. printRaw attaches an
 * optional Python print handler before the template's PrintContext prints the bytes.
 */
package text2barcode.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import juno.concurrent.EventManager;
import juno.util.Strings;

import text2barcode.events.Events;
import text2barcode.license.LicenseManager;
import text2barcode.models.T2bTemplate;
import text2barcode.network.CertificateIdentity;
import text2barcode.printing.strategy.PrintContext;
import text2barcode.python.PrintHandler;
import text2barcode.python.PythonPrintHandler;
import text2barcode.python.PythonScriptHandler;
import text2barcode.server.http.HttpResponseIO;
import text2barcode.server.http.HttpRoutes;
import text2barcode.server.http.HttpServer;
import text2barcode.utils.Log;

public class WebPrintServer {

    /**
     * start and stop publish onStart, onError and onStop here, and start also mirrors its messages
     * to app notifications.
     */
    final EventManager eventManager = EventManager.get(WebPrintServer.class);
    /**
     * Built once in the constructor and passed to both servers, so HTTP and HTTPS expose the same
     * API.
     */
    private final HttpRoutes routes = new HttpRoutes();
    private HttpServer http;
    private HttpServer https;

    public WebPrintServer() {
        // Rutas de la API
        routes.add("GET", "/", request ->
                new HttpResponseIO(200).json(request));
        routes.add("GET", "/available", WebPrintController.class, "available");
        routes.add("GET", "/config", WebPrintController.class, "config");
        routes.add("POST", "/convert", WebPrintController.class, "convert");
        routes.add("GET", "/default", WebPrintController.class, "defaultPrinter");
        routes.add("POST", "/read", WebPrintController.class, "read");
        routes.add("POST", "/write", WebPrintController.class, "write");
        routes.add("POST", "/writeBlob", WebPrintController.class, "writeBlob");
    }

    public void startHttpServer(int port) throws Exception {
        http = new HttpServer(routes);
        // Raw bytes received on this server go to onRawRequest, the same handler the HTTPS server
        // uses.
        http.onRawRequestListener = (client, data) -> {
            onRawRequest(client, data);
        };
        http.start(port);
    }


    public void startHttpsServer(int port) throws Exception {
        // The server identity comes from a PKCS#12 keystore bundled on the classpath. A missing
        // resource gives null here, and whatever then fails is reported by start as a 9101 error.
        InputStream p12 = getClass().getResourceAsStream("/text2barcode/ssl/domain.p12");
        final CertificateIdentity identity = CertificateIdentity.fromP12InputStream(p12, "<P12_PASSWORD>");
        https = new HttpServer(identity, routes);
        https.onRawRequestListener = (client, data) -> {
            onRawRequest(client, data);
        };
        https.start(port);
    }

    /**
     * Synchronized so overlapping starts cannot interleave. Because stop runs first, calling start
     * on a running server restarts both ports.
     */
    public synchronized void start() {
        Log.d("WebPrintServer.start");
        stop();

        List<String> errors = new ArrayList<>();
        List<String> activePorts = new ArrayList<>();
        // Each port has its own try block, so a failure on 9100 still lets 9101 start, and the
        // other way round.
        try {
            startHttpServer(9100);
            // A port counts as active only if its server is alive and its port is open after start
            // returns.
            if (isHttpAlive()) activePorts.add("9100");
        } catch (Exception e) {
            e.printStackTrace();
            errors.add("9100: " + e.getMessage());
        }
        try {
            startHttpsServer(9101);
            if (isHttpsAlive()) activePorts.add("9101");
        } catch (Exception e) {
            e.printStackTrace();
            errors.add("9101: " + e.getMessage());
        }

        // Both branches can run. If 9100 starts and 9101 fails, onStart reports Port 9100 running
        // and onError reports ERROR port 9101: followed by the exception text.
        if (!activePorts.isEmpty()) {
            String msg = "Port " + Strings.join(activePorts, ", ") + " running";
            eventManager.send("onStart", msg);
            Events.notifyAppMessage(msg);
        }

        if (!errors.isEmpty()) {
            String msg = "ERROR port " + Strings.join(errors, " | ");
            eventManager.send("onError", msg);
            Events.notifyAppMessageError(msg);
        }
    }

    /**
     * Records which ports were still alive before shutting each server down, so the onStop text
     * names only those. It is sent even when no server existed, with an empty port list.
     */
    public void stop() {
        Log.d("WebPrintServer.stop");
        final List<String> activePorts = new ArrayList<>();
        if (http != null) {
            if (isHttpAlive()) activePorts.add("9100");
            // Clearing the reference makes isHttpAlive report false until the next start.
            http.stop();
            http = null;
        }
        if (https != null) {
            if (isHttpsAlive()) activePorts.add("9101");
            https.stop();
            https = null;
        }
        eventManager.send("onStop", "Port " + Strings.join(activePorts, ", ") + " stopped");
    }

    /**
     * True only when the server exists, its isAlive check passes and its port is open. The HTTPS
     * check below follows the same rule.
     */
    public boolean isHttpAlive() {
        if (http == null || !http.isAlive())
            return false;
        return http.isPortOpen();
    }

    public boolean isHttpsAlive() {
        if (https == null || !https.isAlive())
            return false;
        return https.isPortOpen();
    }

    /**
     * The socket's local port shows which server, 9100 or 9101, received the data. The remote
     * address is passed on to the Python handler.
     */
    public void onRawRequest(Socket client, byte[] data) throws Exception {
        int port = client.getLocalPort();
        InetAddress remoteAddress = client.getInetAddress();
        String ipAddress = remoteAddress.getHostAddress();

        Log.d("WebPrintServer.onRawRequest port:%s", port);

        try {
            // Every template is reloaded for each request, and each lanShare template prints the
            // same bytes. Because the catch sits outside the loop, a failure on one template skips
            // the remaining ones and shows only as an app error message.
            List<T2bTemplate> list = T2bTemplate.dao.all();
            for (T2bTemplate template : list) {
                if (template.serviceType == T2bTemplate.ServiceType.lanShare) {
                    printRaw(template, ipAddress, port, data);
                }
            }
        } catch (Exception e) {
            Events.notifyAppMessageError(e.getMessage());
        }
    }

    /**
     * A Python handler is attached only when the template has a script and the license allows a
     * try. Otherwise PrintContext receives null and prints without one.
     */
    private void printRaw(T2bTemplate template, String ipAddress, int port, byte[] data) throws Exception {
        Events.notifyLog(port + " -> " + template.name);
        PythonScriptHandler pythonScript = PythonScriptManager.getInstance().getScript(template.uuid);
        PythonPrintHandler pythonPrintHandler = null;
        if (pythonScript != null && LicenseManager.get().canTry()) {
            // listener global para los print de lanShare
            pythonScript.setOutputListener((line, isError) -> {
                if (isError) {
                    Events.notifyError(new FileWatcherError("PrintHandler: " + line));
                } else {
                    Events.notifyLog("PrintHandler: " + line);
                }
            });
            PrintHandler eventHandler = pythonScript.getPrintHandler();
            pythonPrintHandler = PythonPrintHandler.createFromLanShare(eventHandler, ipAddress, port);
        }


        final PrintContext printContext = new PrintContext(template, pythonPrintHandler);
        printContext.printRaw(new ByteArrayInputStream(data));
    }
}
