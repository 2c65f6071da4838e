package text2barcode.python;

/**
 * Listener for Python scripting integration.
 * Provides lifecycle hooks used by Python scripts.
 */
public interface PrintHandler {

    /**
     * Runs before sending; calling event.cancel() stops the print.
     */
    void beforePrint(PrintEvent event, PrintService callback);

    void afterPrint(PrintEvent event, PrintService callback);

}
