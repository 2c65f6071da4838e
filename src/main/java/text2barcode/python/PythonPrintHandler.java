/*
 * Bridges the print pipeline's listener callbacks to a script-side PrintHandler. Before and after
 * each print, it turns the event's sockets into printer maps and wraps them, with the Base64
 * content and this handler's parameters, in a new DefaultPrintEvent. It then passes a fresh
 * DefaultPrintService carrying the shared cancel listener. The factories preload parameters saying
 * whether the job came from a file scan or a LAN share.
 */
package text2barcode.python;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import text2barcode.printing.PrintListener;
import text2barcode.printing.strategy.PrinterSocketFactory;

// Adapter that connects the PrintHandler abstraction
// to the PrintListener used by the printing pipeline.
public class PythonPrintHandler implements PrintListener {

    // Injected parameters (returned in API)
    final Map<String, Object> parameters;

    // Python dispatch handler
    final PrintHandler handler;

    /**
     * Handed to every DefaultPrintService created here, so a pause answered NO reaches it instead
     * of throwing; it must be set before printing starts to apply.
     */
    DefaultPrintService.PrintCancelListener cancelListener;

    public PythonPrintHandler(PrintHandler handler, Map<String, Object> parameters) {
        this.handler = handler;
        this.parameters = parameters;
    }

    public PythonPrintHandler(PrintHandler handler) {
        this(handler, new LinkedHashMap<>());
    }

    /**
     * Factory: PythonPrintHandler bound to file-scan events
     */
    public static PythonPrintHandler createFromFileScan(
        PrintHandler eventHandler,
        String directoryScanned,
        File fileDetected,
        File currentFile,
        int currentIndex,
        int totalFiles) {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type_service", "file-scan");
        params.put("directory_scanned", directoryScanned);
        params.put("file_detected", fileDetected.getPath());
        params.put("current_file", currentFile.getPath());
        params.put("current_file_index", currentIndex);
        params.put("total_file_count", totalFiles);

        return new PythonPrintHandler(eventHandler, params);
    }

    /**
     * Factory: PythonPrintHandler bound to lan-share events
     */
    public static PythonPrintHandler createFromLanShare(
        PrintHandler eventHandler,
        String ipAddress,
        int port) {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type_service", "lan-share");
        params.put("lan_host", ipAddress);
        params.put("lan_port", port);

        return new PythonPrintHandler(eventHandler, params);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void setCancelListener(DefaultPrintService.PrintCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public boolean onBeforePrint(PrintListener.Event evt) throws Exception {
        // Convert sockets -> printer maps
        List<Map<String, Object>> printersMap = PrinterSocketFactory.createPrintersFromSockets(evt.sockets);

        // The parameters map is passed by reference, so entries a script adds here stay on this
        // handler and are seen by the afterPrint call and by later jobs.
        DefaultPrintEvent event = new DefaultPrintEvent(evt.contentBase64, printersMap, parameters);
        DefaultPrintService callback = new DefaultPrintService();
        callback.setCancelListener(cancelListener);
        handler.beforePrint(event, callback);
        // Returns false only when the script called cancel on the event during beforePrint.
        return !event.isCancelled();
    }

    @Override
    public boolean onAfterPrint(PrintListener.Event evt) throws Exception {
        List<Map<String, Object>> printersMap = PrinterSocketFactory.createPrintersFromSockets(evt.sockets);

        DefaultPrintEvent event = new DefaultPrintEvent(evt.contentBase64, printersMap, parameters);
        DefaultPrintService callback = new DefaultPrintService();
        callback.setCancelListener(cancelListener);
        handler.afterPrint(event, callback);
        // Same cancel check after printing; the event is new, so a cancel from beforePrint does
        // not carry over here.
        return !event.isCancelled();
    }

    @Override
    public void onError(PrintListener.ErrorEvent evt) { }   

}
