package text2barcode.service;

import text2barcode.storage.AppData;

/**
 * Servicio centralizado para gestionar el ciclo de vida del WebPrintServer.
 */
public final class WebPrintService {

    public final WebPrintServer webPrintServer = new WebPrintServer();

    /**
     * Lazily created in getInstance, which is not synchronized; the first call should come from
     * one thread.
     */
    private static WebPrintService instance;

    private WebPrintService() {
    }

    /**
     * Inicia el servidor de impresion web.
     */
    public synchronized void start() {
        webPrintServer.start();
    }

    /**
     * Detiene el servidor de impresion web.
     */
    public void stop() {
        webPrintServer.stop();
    }

    /**
     * Reinicia el servidor de impresion web.
     */
    public void restart() {
        stop();
        start();
    }

    /**
     * Inicia el servidor de impresión si la configuración "Auto Run" está habilitada; si no, lo detiene.
     */
    public void startIfNecessary() {
        final AppData appData = AppData.get();
        if (appData.webAutoRun) {
            start();
        } else {
            stop();
        }
    }


    public static WebPrintService getInstance() {
        if (instance == null) {
            instance = new WebPrintService();
        }
        return instance;
    }

    /**
     * True if either port is serving; one failing port does not make the service look down.
     */
    public boolean isAlive() {
        return webPrintServer.isHttpAlive() || webPrintServer.isHttpsAlive();
    }
}
