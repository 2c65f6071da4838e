package text2barcode.printing.printer;

import com.dalvitro.sdk.printer.FlushOutputStream;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.util.IOUtils;
import com.dalvitro.sdk.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.PrinterResolution;

/**
 * Prints through the operating system's driver/spooler (Java Print Service API) instead of opening a raw device socket.
 * <p>
 * This class is used to print to installed system printers when direct raw socket access is not available or not
 * desired.
 * </p>
 * <p>
 * The printer is resolved by its OS-visible name and printing is performed according to {@link #printProcessor}:
 * a {@link DocPrintJob} with a byte array or input stream {@link SimpleDoc}, or the CUPS {@code lpr} command.
 * </p>
 * <p>
 * Note: {@link #read(byte[], int, int)} always throws {@link UnsupportedOperationException} because driver-based
 * printers are treated as write-only execution targets.
 * </p>
 *
 * @see PrinterSocket
 * @see PrintServiceUtils
 * @see PrinterAttributes
 */
public class DriverPrinter extends PrinterSocket {

    /**
     * The OS-visible printer name/destination used by {@link PrintServiceUtils}.
     */
    public final String printerId;

    /**
     * Printer/spooler resolved lazily from {@link #printerId}.
     */
    private volatile PrintService printService;

    /**
     * Synchronization lock for lazy initialization.
     */
    private final Object initLock = new Object();

    /**
     * Lazy attribute provider/caching for driver/service metadata.
     */
    private final PrinterAttributes attrs;

    /**
     * Current output stream while open.
     */
    protected DriverOutputStream out;

    /**
     * Selects how doPrint hands bytes to the spooler: DocPrintJob with a byte array, DocPrintJob
     * with a stream, or the lpr command.
     */
    public enum PrintProcessor {
        PRINT_RAW,
        PRINT_DIRECT,
        PRINT_ALT_CUPS
    }

    /**
     * Defaults to a byte-array DocPrintJob; DriverPrinterUtils switches it to lpr on Unix.
     */
    public PrintProcessor printProcessor = PrintProcessor.PRINT_RAW;

    /**
     * Creates a driver printer by name.
     *
     * @param printerId OS printer name (must match {@link PrintService#getName()})
     */
    public DriverPrinter(String printerId) {
        if (printerId == null) {
            throw new IllegalArgumentException("printerId == null");
        }
        this.printerId = printerId;
        this.attrs = new PrinterAttributes(printerId);
    }

    /**
     * Creates a driver printer from an existing {@link PrintService}.
     * <p>
     * The {@link #printerId} becomes the service name and the given service is set as the printer service.
     * </p>
     *
     * @param printService resolved printer service
     */
    public DriverPrinter(PrintService printService) {
        if (printService == null) {
            throw new IllegalArgumentException("printService == null");
        }
        this.printerId = printService.getName();
        this.attrs = new PrinterAttributes(printerId);
        // Setting the service here makes later lookups skip the name search.
        setPrinterService(printService);
    }

    /**
     * Lazily resolves (or returns) the current {@link PrintService}.
     * <p>
     * If no service has been provided via {@link #setPrinterService(PrintService)} or resolved previously, this method
     * attempts to find it using {@link PrintServiceUtils#findByName(String)}.
     * </p>
     *
     * @return resolved printer service; may be {@code null} if not found
     */
    public PrintService getPrinterService() {
        // Double-checked locking: the volatile read avoids locking once resolved, and the second
        // read under the lock avoids a duplicate search.
        PrintService local = this.printService;
        if (local != null) {
            return local;
        }
        synchronized (initLock) {
            local = this.printService;
            if (local == null) {
                local = PrintServiceUtils.findByName(printerId);
                // A failed lookup is not cached, so each later call searches again.
                if (local != null) {
                    this.printService = local;
                }
            }
        }
        return local;
    }

    /**
     * Sets a printer service and resets internal attribute caching.
     *
     * @param printService service instance to use
     */
    public final void setPrinterService(PrintService printService) {
        synchronized (initLock) {
            this.printService = printService;
            // Attribute caches are reset under the same lock so they never describe a previous
            // service.
            this.attrs.reset();
        }
    }

    /**
     * Looks up system printers using the given filter.
     *
     * @param filter filter criteria
     * @return array of discovered printers
     */
    public static DriverPrinter[] lookup(PrintServiceUtils.Filter filter) {
        PrintService[] services = PrintServiceUtils.lookup(filter);
        DriverPrinter[] printers = new DriverPrinter[services.length];
        for (int i = 0; i < services.length; i++) {
            printers[i] = new DriverPrinter(services[i]);
        }
        return printers;
    }

    /**
     * Convenience overload using {@link PrintServiceUtils.Filter#acceptAll()}.
     *
     * @return array of discovered printers
     */
    public static DriverPrinter[] lookup() {
        return lookup(PrintServiceUtils.Filter.acceptAll());
    }

    /**
     * Returns spooler queue attributes for the resolved printer service.
     * <p>
     * Internally delegates to {@link PrinterAttributes#getAttributes(PrintService)}.
     * </p>
     *
     * @return attribute set
     */
    public AttributeSet getAttributes() {
        return attrs.getAttributes(getPrinterService());
    }

    /**
     * Returns a specific spooler attribute by category, if supported by the underlying {@link PrintService}.
     *
     * @param category attribute category class (e.g., {@code DocFlavor.class})
     * @return attribute instance if supported; otherwise {@code null}
     */
    public Attribute getAttribute(Class<?> category) {
        return attrs.getAttribute(getPrinterService(), category);
    }

    /**
     * Returns the default value for a spooler attribute category, if supported by the {@link PrintService}.
     *
     * @param category attribute category (e.g., {@code DocFlavor.class})
     * @return default value object if supported/available; otherwise {@code null}
     */
    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return attrs.getDefaultAttributeValue(getPrinterService(), category);
    }

    /**
     * Returns the printer's queue name as reported by the OS.
     * <p>
     * This can be used to display a friendly name.
     * </p>
     *
     * @return queue/service name, or {@code null} if not resolved
     */
    public String getPrinterName() {
        return attrs.getName(getPrinterService());
    }

    /**
     * Returns a human-readable description/info string if supported by the underlying service.
     *
     * @return printer info string, or {@code null}
     */
    public String getPrinterInfo() {
        return attrs.getInfo(getPrinterService());
    }

    /**
     * Returns printer resolution attribute if available.
     *
     * @return resolution attribute, or {@code null}
     */
    public PrinterResolution getPrinterResolution() {
        return attrs.getResolution(getPrinterService());
    }

    /**
     * Returns supported media attributes if available.
     *
     * @return supported media array, or {@code null}
     */
    public Media[] getSupportedMedia() {
        return attrs.getMedia(getPrinterService());
    }

    /**
     * Returns the driver/PPD resource identifier.
     *
     * @return driver name
     */
    public String getPrinterDriver() {
        return attrs.getDriver(getPrinterService());
    }

    /**
     * Returns the printer's connection URI.
     * <p>
     * Common formats:
     * <ul>
     * <li>USB: {@code usb://Zebra/ZD420-203dpi?serial=123456}</li>
     * <li>Network: {@code socket://192.168.1.100:9100}</li>
     * <li>Network (DNS-SD): {@code dnssd://.../_hostname.local:9100}</li>
     * </ul>
     * </p>
     *
     * @return connection URI string, or null if not available
     */
    public String getPrinterConnection() {
        return attrs.getConnection(getPrinterService());
    }

    /**
     * Returns the printer's manufacturer and model.
     *
     * @return manufacturer and model string, or null if not available
     */
    public String getPrinterManufacturer() {
        return attrs.getManufacturer(getPrinterService());
    }

    /**
     * Returns the destination name used when printing through {@code lpr}.
     * <p>
     * This prefers the resolved printer name when available and falls back to {@link #printerId}.
     * </p>
     *
     * @return destination identifier
     */
    public String destination() {
        String name = getPrinterName();
        // Uses printerId when the OS reports no name.
        return !Utils.isEmpty(name) ? name : printerId;
    }

    /**
     * Builds a concise multi-line representation of printer details.
     * <p>
     * Includes ID, name, driver, density, connection, manufacturer and print processor.
     * </p>
     *
     * @return multi-line printer description
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(192);
        sb.append("Id: ").append(printerId).append('\n');
        sb.append("Name: ").append(getPrinterName()).append('\n');
        sb.append("Driver: ").append(getPrinterDriver()).append('\n');
        PrinterResolution resolution = getPrinterResolution();
        if (resolution != null) {
            // Any failure reading the density just omits that line, so toString never throws for
            // it.
            try {
                sb.append("Density: ").append(resolution.getFeedResolution(100)).append("dpi\n");
            } catch (Throwable ignored) {
            }
        }
        sb.append("Connection: ").append(getPrinterConnection()).append('\n');
        sb.append("Manufacturer: ").append(getPrinterManufacturer()).append('\n');
        sb.append("PrintProcessor: ").append(printProcessor).append('\n');
        return sb.toString();
    }

    /**
     * Opens the driver-based output stream for this printer.
     * <p>
     * Any previously opened stream is closed first. If the printer cannot be resolved by name, an {@link IOException}
     * is thrown.
     * </p>
     *
     * @param timeout not used by this implementation
     * @throws IOException if the printer cannot be found or the job cannot be created
     */
    @Override
    public void open(long timeout) throws IOException {
        // Any earlier stream is closed first and its buffered data goes wherever its close sends
        // it.
        close();
        PrintService ps = getPrinterService();
        if (ps == null) {
            throw new IOException("Printer not found: " + printerId);
        }
        // Each open creates a new DocPrintJob.
        out = new DriverOutputStream(ps);
    }

    /**
     * Returns whether this instance currently has an opened output stream.
     *
     * @return {@code true} if {@link #open(long)} succeeded previously and {@link #close()} has not been called
     */
    @Override
    public boolean isConnected() {
        // Reflects only whether a stream is held, not whether the device is reachable.
        return out != null;
    }

    /**
     * Closes the output stream and waits for the given duration.
     *
     * @param timeout delay applied after closing
     */
    @Override
    public void close(long timeout) {
        close();
        // The delay runs even when nothing was open.
        Utils.delay(timeout);
    }

    /**
     * Closes the output stream (idempotent).
     */
    @Override
    public void close() {
        // out is cleared after closing so a second close or writeByte sees the closed state.
        IOUtils.closeQuietly(out);
        out = null;
    }

    /**
     * Returns the spooler printer identifier (OS printer name).
     *
     * @return printer id/name
     */
    @Override
    public String getId() {
        return printerId;
    }

    /**
     * Reading is not supported for driver/spooler printing.
     *
     * @param buffer destination buffer (unused)
     * @param offset start offset (unused)
     * @param length max bytes (unused)
     * @return never returns normally
     * @throws UnsupportedOperationException always
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException("Read not supported");
    }

    /**
     * Writes a single byte to the spooler output stream.
     * <p>
     * If the printer output is not open, this throws an {@link IOException} instead of a {@link NullPointerException}.
     * </p>
     *
     * @param i byte value in the range {@code 0..255}
     * @throws IOException if the output stream is not open or if the stream write fails
     */
    @Override
    public void writeByte(int i) throws IOException {
        if (out == null) {
            throw new IOException("Printer output is not open");
        }
        out.write(i);
    }

    /**
     * Buffered output stream that hands the accumulated data to {@link #doPrint(DocPrintJob, byte[])}.
     * <p>
     * Inherits buffering behavior from {@link FlushOutputStream}.
     * </p>
     */
    public class DriverOutputStream extends FlushOutputStream {
        /**
         * The spooler job used to submit data.
         */
        public final DocPrintJob docPrintJob;

        public DriverOutputStream(DocPrintJob docPrintJob) {
            this.docPrintJob = docPrintJob;
        }

        public DriverOutputStream(PrintService printService) {
            this(printService.createPrintJob());
        }

        /**
         * Submits the accumulated buffer using the configured {@link #printProcessor}.
         *
         * @param toByteArray raw data to print
         * @throws IOException if printing fails
         */
        @Override
        public void writeTo(byte[] toByteArray) throws IOException {
            // The whole accumulated buffer becomes one spooler document.
            doPrint(docPrintJob, toByteArray);
        }
    }

    /**
     * No case matches when printProcessor is null, which makes switch throw a
     * NullPointerException.
     */
    public void doPrint(DocPrintJob docPrintJob, byte[] toByteArray) throws IOException {
        switch (this.printProcessor) {
            case PRINT_RAW:
                printRaw(docPrintJob, toByteArray);
                break;
            case PRINT_DIRECT:
                // Streams the same bytes through the stream flavor.
                printDirect(docPrintJob, new ByteArrayInputStream(toByteArray));
                break;
            case PRINT_ALT_CUPS:
                // The DocPrintJob is not used in this mode; printing goes by destination name.
                printAltCups(toByteArray);
                break;
        }
    }

    /**
     * Sends data to the printer as a raw byte stream document.
     * <p>
     * This mode passes bytes "as-is" to the spooler using {@link DocFlavor.BYTE_ARRAY#AUTOSENSE}. It suits raw printer
     * command languages (ESC/POS, ZPL, PPLB, TSPL, PCL, etc.).
     * </p>
     * <p>
     * Internally it builds a {@link SimpleDoc} from the provided bytes and delegates to {@link #waitForPrint(DocPrintJob, Doc, javax.print.attribute.PrintRequestAttributeSet)}.
     * </p>
     *
     * @param docPrintJob spooler job
     * @param toByteArray raw bytes to send
     * @throws IOException if the spooler rejects/fails the document
     */
    public void printRaw(DocPrintJob docPrintJob, byte[] toByteArray) throws IOException {
        try {
            // AUTOSENSE leaves the content type for the service to determine, so bytes are not
            // converted by Java.
            Doc doc = new SimpleDoc(toByteArray, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
            HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
            attrs.add(new JobName("Raw Print", java.util.Locale.getDefault()));
            waitForPrint(docPrintJob, doc, attrs);
        } catch (PrintException ex) {
            // Wrapped so callers that only handle IOException see spooler failures.
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends data to the printer using a "direct" print request.
     * <p>
     * This mode uses {@link DocFlavor.INPUT_STREAM#AUTOSENSE} with a {@link SimpleDoc} built from an {@link InputStream}.
     * Behavior can vary across platforms and printer drivers.
     * </p>
     *
     * @param docPrintJob spooler job
     * @param in          input stream providing document data
     * @throws IOException if the spooler rejects/fails the document
     */
    public void printDirect(DocPrintJob docPrintJob, InputStream in) throws IOException {
        try {
            Doc doc = new SimpleDoc(in, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
            attrs.add(new JobName("Direct Print", java.util.Locale.getDefault()));
            waitForPrint(docPrintJob, doc, attrs);
        } catch (PrintException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Sends data to the printer using the CUPS lpr command directly, through a temporary file.
     *
     * @param toByteArray bytes to send
     * @throws IOException if CUPS printing fails
     */
    public void printAltCups(byte[] toByteArray) throws IOException {
        // The file name prefix is fixed; only the suffix and the generated middle vary.
        File file = File.createTempFile("Dalvitro_Sdk_Alt_Cups_", ".prn");
        try {
            IOUtils.writeByteArray(file, toByteArray);
            // "-o raw" asks CUPS to skip filtering, and "-r" asks lpr to remove the file after
            // printing.
            String[] cmd = {"lpr", "-P", destination(), "-o", "raw", file.getAbsolutePath(), "-r"};
            if (!ShellUtils.execute(cmd)) {
                throw new java.io.IOException("Printing failed: " + Arrays.toString(cmd));
            }
        } finally {
            // If the file is already gone or cannot be removed, deletion is retried at JVM exit.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    protected void waitForPrint(DocPrintJob docPrintJob, Doc doc, PrintRequestAttributeSet attrs) throws PrintException {
        // Returns when print returns; there is no extra wait for job completion here.
        docPrintJob.print(doc, attrs);
    }

    /**
     * Demo/manual test entry point.
     * <p>
     * Loads all available system printers and prints a summary of each discovered service.
     * </p>
     *
     * @param args unused
     */
    public static void main(String[] args) {
        DriverPrinter printers[] = DriverPrinter.lookup();
        for (DriverPrinter printer : printers) {
            System.out.println(printer);
        }
    }

}
