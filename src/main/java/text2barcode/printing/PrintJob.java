/*
 * Sends the bytes of one print job to one or more printers and reports progress to Events and an
 * optional PrintListener. Builder collects printers and content chunks in order; execute joins
 * every chunk into one byte array and Base64-encodes it for the events. The before-print callback
 * may cancel. When LicenseManager reports canTry, the whole array goes to each printer. Otherwise
 * the demo path sends every ZPL label copy on its own and counts each against the trial limit,
 * which can open an advertisement dialog. Any failure is reported through notifyOnError and then
 * rethrown.
 */
package text2barcode.printing;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Base64;
import juno.util.Convert;
import juno.util.Strings;

import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.license.LicenseManager;
import text2barcode.service.FileWatcherError;
import text2barcode.storage.AppTrial;
import text2barcode.ui.MainFrame;
import text2barcode.ui.ads.AdvertisingDialog;
import text2barcode.utils.CharsetUtil;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

public class PrintJob 
{
	/**
	 * Group 1 is the copy count of a ^PQ command, for example 3 in ^PQ3,0,1,Y; the later groups
	 * are optional.
	 */
	public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    public final PrinterSocket[] printers;
    private final PrintListener printListener;

    private final PrintChunk[] chunks;

    /**
     * toArray builds new arrays, so adding to the Builder after build does not change this job.
     */
    public PrintJob(Builder b) 
    {
        this.printers = b.printers.toArray(new PrinterSocket[0]);
        this.printListener = b.printListener;
        this.chunks = b.chunks.toArray(new PrintChunk[0]);
    }

    /**
     * With no listener the job goes ahead; a listener returning false cancels it before anything
     * is sent.
     */
    private boolean notifyBeforePrint(PrintListener.Event evt) throws Exception 
    {
        Log.d("PrintJob.onBeforePrint:\n"
                + "\tcontent: %s\n"
                + "\tprinter: '%s'",
                evt.contentBase64,
                Strings.join(evt.sockets, printer -> printer.getId())
        );

        if (printListener != null) 
            return printListener.onBeforePrint(evt);

        return true;
    }

    private boolean notifyAfterPrint(PrintListener.Event evt) throws Exception 
    {
        // Reports success to Events before the listener runs, so it fires even if the listener
        // then throws.
        Events.notifySuccess(Lang.get("job.printed.successfully.in", Strings.join(evt.sockets, printer -> printer.getId())));
        Events.notifyLog(evt.contentBase64);

        if (printListener != null) 
            return printListener.onAfterPrint(evt);

        return true;
    }

    /**
     * Posts two error events, one for the exception and one carrying the Base64 content, before
     * the listener's onError.
     */
    private void notifyOnError(PrintListener.ErrorEvent evt) 
    {
        Events.notifyError(new FileWatcherError(evt.error));
        Events.notifyError(new FileWatcherError(evt.contentBase64));

        if (printListener != null) 
            printListener.onError(evt);
    }

    /**
     * A job with no chunks returns before any callback. Exceptions from the callbacks, the license
     * check or sending are reported through notifyOnError and then rethrown to the caller.
     */
    public void execute() throws Exception
    {
        if (chunks.length == 0) 
        {
            Log.d("PrintJob.execute: no chunks to print.");
            return;
        }

        // Chunks are joined in the order they were added, and the same bytes are used for the
        // event and the licensed send.
        byte[] all= concatAllBytes(chunks);
        String sBase64= Base64.getEncoder().encodeToString(all);

        // The event gets a fresh uuid here; the ErrorEvent built from it keeps that uuid, so
        // listeners can match an error to its job.
        PrintListener.Event evt = new PrintListener.Event(printers, sBase64);

        try
        {
            boolean isCancelled = !notifyBeforePrint(evt);
            if (isCancelled) 
            {
                Log.d("PrintJob.execute: Print canceled, skipping execution.");
                return;
            }

            LicenseManager license= LicenseManager.get();
            // Licensed sends pass the joined bytes once per printer; the demo path works per chunk
            // so it can split and count labels.
            if(license.canTry())
                sendToPrintersBatch(all, printers);
            else
                printDemoBatch(chunks, printers);
            
            notifyAfterPrint(evt);
        }
        catch (Exception err)
        {
            notifyOnError(new PrintListener.ErrorEvent(evt, err));
            throw err;
        }
    }

    /**
     * toBytes gives what is sent, toPreviewString gives text for splitting and display, and
     * isZplLike decides whether the demo path splits a chunk into labels.
     */
    private interface PrintChunk 
    {
        byte[] toBytes();
        String toPreviewString();
        boolean isZplLike();
    }

    private static final class StringChunk implements PrintChunk 
    {
        private final String content;
        private final Charset charset;

        StringChunk(String content, Charset charset) 
        {
            this.content = Objects.requireNonNull(content, "content");
            this.charset = charset;
        }
        
        @Override 
        public byte[] toBytes() 
        { 
            // Encodes with the charset given at construction, so the same text can become
            // different bytes per chunk.
            return CharsetUtil.toBytes(content, charset); 
        }
        
        @Override 
        public String toPreviewString() 
        { 
            return content; 
        }
        
        @Override 
        public boolean isZplLike() 
        {
            // Any one of these ZPL commands is enough for the demo path to split the chunk into
            // labels.
            return content.contains("^XA") 
                    || content.contains("^XZ") 
                    || content.contains("^PQ");
        }
        
        public Charset charset() 
        { 
            return charset; 
        }
    }

    /**
     * Raw bytes are never treated as ZPL, so in demo mode each one is sent whole and counted as a
     * single print.
     */
    private static final class BytesChunk implements PrintChunk 
    {
        private final byte[] content;
        
        BytesChunk(byte[] content) 
        { 
            // Keeps the caller's array itself, so changing that array before execute changes what
            // is printed.
            this.content = Objects.requireNonNull(content, "content"); 
        }
        
        @Override 
        public byte[] toBytes() 
        { 
            return content; 
        }
        
        @Override 
        public String toPreviewString() 
        { 
            // ISO-8859-1 maps each byte to one character, so the preview never fails to decode.
            return CharsetUtil.toString(content, "ISO-8859-1"); 
        }
        
        @Override 
        public boolean isZplLike() 
        { 
            return false; 
        }
    }

    private static byte[] concatAllBytes(PrintChunk[] chunks) throws IOException 
    {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) 
        {
            for (PrintChunk c : chunks) 
                baos.write(c.toBytes());
            
            return baos.toByteArray();
        }
    }

    /**
     * Runs once per printer, so two printers and three labels use six trial prints. ZPL-like text
     * chunks are split into label copies before each send; other chunks go out whole.
     */
    private static void printDemoBatch(PrintChunk[] chunks, PrinterSocket[] printers) throws Exception {
        Log.d("PrintJob.printDemoBatch [%s]", Strings.join(printers, it -> it.getId()));

        for (PrinterSocket printer : printers) 
        {
            for (PrintChunk chunk : chunks) 
            {
                if (chunk instanceof StringChunk sc && sc.isZplLike()) 
                {
                    String s = sc.toPreviewString();
                    List<String> segments = splitZplIntoSegments(s);

                    // The same random id is printed to standard output before and after the
                    // segments, marking where this chunk's labels start and end.
                    String uuid= UUID.randomUUID().toString();
                    System.out.println("-------- "+uuid+" --------");
                    
                    for (String segment : segments) 
                    {
                        // Re-encodes each segment with the chunk's own charset, so the bytes match
                        // what a licensed send of that chunk would use.
                        byte[] data = CharsetUtil.toBytes(segment, sc.charset());
                        printWithDemoLimitations(data, printer);
                    }
                    
                    System.out.println("-------- "+uuid+" --------");
                } 
                else 
                {
                    printWithDemoLimitations(chunk.toBytes(), printer);
                }
            }
        }
    }

    /**
     * Below the limit, the counter is raised and saved before sending. With a limit of 10 and
     * count 9, it becomes 10 and prints; the next call shows the advertisement.
     */
    private static void printWithDemoLimitations(byte[] content, PrinterSocket printer) throws Exception 
    {
        AppTrial trial= AppTrial.get();
        
        Log.d("PrintJob.printWithDemoLimitations"
                + " count='%s'"
                + " printer='%s'", 
                trial.count,
                printer.getId());
        
        if (trial.count < AppConfigs.getFreeVersionPrintLimit()) 
        {
            trial.count++;
            // Saved before sending, so a send that then fails still uses up one print.
            trial.saveOrFail();
            sendContent(content, printer);
        }
        else
        {
            if(displayAdvertisementDialog()) // intentamos mostrar el anuncio
            {
                // The print allowed after the advertisement counts as the first of the new cycle,
                // hence 1 rather than 0.
                trial.count = 1; // reset post-ad
                trial.saveOrFail();
                sendContent(content, printer);
            }
            else
            {
                throw new Exception("Limited free version");
            }
        }
    }

    private static boolean displayAdvertisementDialog()
    {
        Log.d("PrintJob.displayAdvertisementDialog");

        MainFrame mainFrame = MainFrame.getInstance();
        AdvertisingDialog dialog= new AdvertisingDialog(mainFrame, true);
        // Its boolean decides whether this print goes ahead; false makes the caller throw "Limited
        // free version".
        return dialog.showDialog(mainFrame);
    }

    
    /**
     * Splits ZPL at ^XZ and expands each ^PQ quantity into that many separate segments. For a
     * label ending ^PQ3,0,1,Y^XZ this returns three copies with the ^PQ removed, each printed and
     * counted on its own.
     */
    private static List<String> splitZplIntoSegments(String content) 
    {
        List<String> r= new ArrayList<>();

        List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", true);

        for (String zplSegment : zplSegments) 
        {
            if (Strings.isBlank(zplSegment)) continue;

            int copys = 1;

            Matcher matcher= PQ_PATTERN.matcher(zplSegment);

            if (matcher.find()) 
            {
                String cmd = matcher.group();
                String[] args = cmd.replace("^PQ", "").split(",");

                // The pattern gives only digits here; if conversion fails anyway, one copy is
                // used.
                copys = Convert.toInt(args[0], 1);

                // Removes every ^PQ in the segment, not just the first, so the printer makes no
                // extra copies itself.
                zplSegment = matcher.replaceAll("");
            }

            // A count of 0 makes this loop run zero times, so that label is dropped.
            for (int j = 0; j < copys; j++) 
                r.add(zplSegment + "\n");
        }

        return r;
    }

    /**
     * With one printer its exception passes through unchanged. With several, every printer is
     * tried even after a failure, and the collected errors are thrown afterwards as a single
     * IOException joined by "; ".
     */
    private static void sendToPrintersBatch(byte[] content, PrinterSocket[] printers) throws Exception 
    {
        if (printers.length == 1) 
            sendContent(content, printers[0]);
        else 
        {
            List<Throwable> errors = new ArrayList<>();

            for (PrinterSocket socket : printers) 
            {
                try 
                {
                    sendContent(content, socket);
                } 
                catch (Exception error) 
                {
                    errors.add(error);
                }
            }

            if (!errors.isEmpty()) 
                throw new IOException(Strings.join(errors, "; "));
        }
    }

    private static void sendContent(byte[] content, PrinterSocket printer) throws Exception 
    {
        try 
        {
            // A failed open is wrapped with the printer id and returns without close, because
            // close runs only in the next try's finally.
            printer.open(4000L);
        } 
        catch (Exception e) 
        {
            throw new IOException("Could not connect to the printer '" + printer.getId() + "': " + e.getMessage(), e);
        }

        try 
        {
            printer.write(content);
        } 
        catch (Exception e) 
        {
            throw new IOException("Error sending information to the printer '"+printer.getId()+"': " + e.getMessage(), e);
        } 
        finally 
        {
            // Runs after both a successful and a failed write, using the socket's own
            // disconnection timeout.
            printer.close(printer.disconnectionTimeout);
        }
    }
    
    /**
     * Collects printers, content and the listener in call order; build copies them into a
     * PrintJob.
     */
    public static final class Builder 
    {
        private final List<PrinterSocket> printers = new ArrayList<>();
        private final List<PrintChunk> chunks = new ArrayList<>();

        private PrintListener printListener;

        public Builder addPrinter(PrinterSocket printer) 
        {
            if(printer == null) 
                throw new IllegalArgumentException("printer is null");
            
            printers.add(printer);
            return this;
        }

        /**
         * A null collection is ignored. A null element throws, but the elements before it have
         * already been added.
         */
        public Builder addPrinters(Collection<? extends PrinterSocket> printers) 
        {
            if(printers == null) 
                return this;
            
            for (PrinterSocket p : printers) 
            {
                if (p == null) 
                    throw new IllegalArgumentException("printers contains null");
                
                this.printers.add(p);
            }
            return this;
        }

        public Builder addPrinters(PrinterSocket... printers) 
        {
            if(printers == null) 
                return this;
            
            for (PrinterSocket p : printers) 
            {
                if (p == null) 
                    throw new IllegalArgumentException("printers contains null");
                
                this.printers.add(p);
            }
            return this;
        }

        public Builder addContent(String content, String charset) 
        {
            if(content == null) 
                throw new IllegalArgumentException("content is null");
            
            // The charset name is resolved by CharsetUtil.tryResolve, and the result is stored
            // with the chunk for encoding.
            this.chunks.add(new StringChunk(content, CharsetUtil.tryResolve(charset)));
            
            return this;
        }

        public Builder addContent(String content, Charset charset) 
        {
            if(content == null) 
                throw new IllegalArgumentException("content is null");
            
            this.chunks.add(new StringChunk(content, charset));
            
            return this;
        }

        public Builder addContent(byte[] content) 
        {
            if(content == null) 
                throw new IllegalArgumentException("content is null");
            
            this.chunks.add(new BytesChunk(content));
            
            return this;
        }
        
        public Builder listener(PrintListener printListener) 
        {
            this.printListener = printListener;
            return this;
        }
        
        public PrintJob build() 
        {
            return new PrintJob(this);
        }
    }
}
