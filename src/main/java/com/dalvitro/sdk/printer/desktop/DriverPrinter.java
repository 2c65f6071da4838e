/*
 * Exposes a Java Print Service printer as a PrinterSocket byte sink. The print service is resolved
 * lazily by printerId through PrintServiceUtils and then cached. Descriptive values come from a
 * PrinterAttributes cache, which setPrinterService clears. open builds a DriverOutputStream bound
 * to one DocPrintJob, and writeByte feeds bytes into it. Its writeTo passes byte arrays to
 * doPrint, which delivers them according to printProcessor: as a byte array, as a stream, or
 * through lpr with a temporary file. Reading is not supported.
 */
package com.dalvitro.sdk.printer.desktop;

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

public class DriverPrinter extends PrinterSocket {

    /**
     * Chooses how doPrint delivers the bytes it receives.
     */
    public enum PrintProcessor {
        // Standard raw printing
        PRINT_RAW,
        // Standard print direct
        PRINT_DIRECT,
        // Use CUPS utilities - lpr
        PRINT_ALT_CUPS
    }

    /**
     * This field is public and mutable, and it is read again on each doPrint call, so a change
     * affects the next delivery.
     */
    public PrintProcessor printProcessor = PrintProcessor.PRINT_RAW;

    public final String printerId;
    /**
     * Volatile so that the unlocked fast path in getPrinterService sees a service published by
     * another thread.
     */
    private volatile PrintService printService;
    private final Object initLock = new Object();
    private final PrinterAttributes attrs;
    protected DriverOutputStream out;

    public DriverPrinter(String printerId) {
        if (printerId == null) throw new IllegalArgumentException("printerId == null");
        this.printerId = printerId;
        this.attrs = new PrinterAttributes(printerId);
    }

    public DriverPrinter(PrintService printService) {
        if (printService == null) throw new IllegalArgumentException("printService == null");
        this.printerId = printService.getName();
        this.attrs = new PrinterAttributes(this.printerId);
        setPrinterService(printService);
    }

    /**
     * Uses double-checked lookup: a cached service is returned without locking, and otherwise the
     * printer is searched by printerId under initLock. A null result is not cached, so a printer
     * that appears later is found by a later call, and each miss repeats the search.
     */
    public PrintService getPrinterService() {
        PrintService local = this.printService;
        if (local != null) return local;
        synchronized (initLock) {
            local = this.printService;
            if (local == null) {
                local = PrintServiceUtils.findByName(printerId);
                if (local != null) {
                    this.printService = local;
                }
            }
            return local;
        }
    }

    public final void setPrinterService(PrintService printService) {
        synchronized (initLock) {
            this.printService = printService;
            // Clears the cached attributes so that later getters reread them from the new service.
            this.attrs.reset();
        }
    }

    /**
     * Wraps each matching service in a DriverPrinter, in the order PrintServiceUtils.lookup
     * returns them.
     */
    public static DriverPrinter[] lookup(PrintServiceUtils.Filter filter) {
        PrintService[] serviceList = PrintServiceUtils.lookup(filter);
        DriverPrinter[] printers = new DriverPrinter[serviceList.length];
        for (int i = 0; i < serviceList.length; i++)
            printers[i] = new DriverPrinter(serviceList[i]);
        return printers;
    }

    public static DriverPrinter[] lookup() {
        return lookup(PrintServiceUtils.Filter.acceptAll());
    }

    //
    // Accessors
    //
    public AttributeSet getAttributes() {
        // Each accessor resolves the service first, which may trigger a lookup, and lets
        // PrinterAttributes cache the result. Without a service, most of them return null; the
        // name falls back to printerId and media to an empty array.
        return attrs.getAttributes(getPrinterService());
    }

    public Attribute getAttribute(Class<?> category) {
        return attrs.getAttribute(getPrinterService(), category);
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return attrs.getDefaultAttributeValue(getPrinterService(), category);
    }

    public String getPrinterName() {
        return attrs.getName(getPrinterService());
    }

    public String getPrinterInfo() {
        return attrs.getInfo(getPrinterService());
    }

    public PrinterResolution getPrinterResolution() {
        return attrs.getResolution(getPrinterService());
    }

    public Media[] getSupportedMedia() {
        return attrs.getMedia(getPrinterService());
    }

    public String getPrinterDriver() {
        return attrs.getDriver(getPrinterService());
    }

    public String getPrinterConnection() {
        return attrs.getConnection(getPrinterService());
    }

    public String getPrinterManufacturer() {
        return attrs.getManufacturer(getPrinterService());
    }

    public String destination() {
        String name = getPrinterName();
        // Falls back to printerId when the resolved name is empty according to Utils.isEmpty.
        return !Utils.isEmpty(name) ? name : printerId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(192);
        sb.append("Id: ").append(printerId).append('\n');
        sb.append("Name: ").append(getPrinterName()).append('\n');
        sb.append("Driver: ").append(getPrinterDriver()).append('\n');
        PrinterResolution resolution = getPrinterResolution();
        if (resolution != null) {
            try {
                // The argument 100 is PrinterResolution.DPI, so the value is in dots per inch. Any
                // error here is swallowed so that toString still completes.
                sb.append("Density: ").append(resolution.getFeedResolution(100))
                        .append("dpi\n");
            } catch (Throwable ignored) {
            }
        }
        sb.append("Connection: ").append(getPrinterConnection()).append('\n');
        sb.append("Manufacturer: ").append(getPrinterManufacturer()).append('\n');
        return sb.toString();
    }

    @Override
    public void open(long delay) throws IOException {
        // Closing first means a repeated open replaces the previous stream.
        close();
        PrintService ps = getPrinterService();
        if (ps == null) {
            throw new IOException("Printer not found: " + printerId);
        }
        // Each open creates one DocPrintJob, and every writeTo call on this stream uses that same
        // job.
        out = new DriverOutputStream(ps);
    }

    @Override
    public boolean isConnected() {
        // Reports only that open ran and close has not run since; it does not contact the printer.
        return out != null;
    }

    @Override
    public void close(long timeout) {
        close();
        Utils.delay(timeout);
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(out);
        // With out null, isConnected reports false and writeByte throws until open runs again.
        out = null;
    }

    @Override
    public String getId() {
        return printerId;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException("Read not supported");
    }

    @Override
    public void writeByte(int i) throws IOException {
        if (out == null)
            throw new IOException("Printer output is not open");
        // Passes the byte to the DriverOutputStream; printing happens when that stream calls
        // writeTo with a byte array.
        out.write(i);
    }


    /**
     * As an inner class, it prints through the enclosing printer, so doPrint reads the printer's
     * current printProcessor.
     */
    public class DriverOutputStream extends FlushOutputStream {
        public final DocPrintJob docPrintJob;

        public DriverOutputStream(DocPrintJob docPrintJob) {
            this.docPrintJob = docPrintJob;
        }

        public DriverOutputStream(PrintService printService) {
            this(printService.createPrintJob());
        }

        @Override
        public void writeTo(byte[] toByteArray) throws IOException {
            doPrint(docPrintJob, toByteArray);
        }
    }


    public void doPrint(DocPrintJob docPrintJob, byte[] data) throws IOException {
        // Every mode other than PRINT_DIRECT and PRINT_ALT_CUPS, which means PRINT_RAW, goes to
        // printRaw.
        switch (printProcessor) {
            case PRINT_DIRECT -> printDirect(docPrintJob, new ByteArrayInputStream(data));
            // This path ignores docPrintJob and addresses the queue by name through destination().
            case PRINT_ALT_CUPS -> printAltCups(data);
            default -> printRaw(docPrintJob, data);
        }
    }

    public void printRaw(DocPrintJob docPrintJob, byte[] data) throws IOException {
        try {
            // AUTOSENSE leaves it to the print service to determine the format of the data.
            Doc doc = new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
            HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
            attrs.add(new JobName("Raw Print", Locale.getDefault()));
            waitForPrint(docPrintJob, doc, attrs);
        } catch (PrintException e) {
            // Wraps PrintException so that callers handle only IOException; the original is kept
            // as the cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    public void printDirect(DocPrintJob docPrintJob, InputStream data) throws IOException {
        try {
            Doc doc = new SimpleDoc(data, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
            attrs.add(new JobName("Direct Print", Locale.getDefault()));
            waitForPrint(docPrintJob, doc, attrs);
        } catch (PrintException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void printAltCups(byte[] data) throws IOException {
        // Alternative printing technique
        File tmp = File.createTempFile("Dalvitro_Sdk_Alt_Cups_", ".prn");
        try {
            IOUtils.writeByteArray(tmp, data);
            // "-o raw" asks CUPS to pass the bytes without filtering, and "-r" asks lpr to remove
            // the file once it is queued.
            String[] cmd = new String[]{"lpr", "-P", destination(), "-o", "raw", tmp.getAbsolutePath(), "-r",};
            // A non-zero exit status and a failure to start lpr both end in this IOException,
            // which lists the command.
            if (!ShellUtils.execute(cmd))
                throw new IOException("Printing failed: " + Arrays.toString(cmd));
        } finally {
            // If the file cannot be deleted now, it is scheduled for deletion when the JVM exits.
            if (!tmp.delete()) tmp.deleteOnExit();
        }
    }

    /**
     * Protected hook; this default only submits the job, and a subclass can override it to add
     * waiting or tracking around print.
     */
    protected void waitForPrint(DocPrintJob docPrintJob, Doc doc, PrintRequestAttributeSet attrs) throws PrintException {
        docPrintJob.print(doc, attrs);
    }


}
