package text2barcode.printing;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.GrayScale;
import com.dalvitro.sdk.image.MonochromeFilter;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import juno.util.Strings;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.strategy.PrinterSocketFactory;
import text2barcode.utils.CharsetUtil;

/**
 * Utility helpers for printing contents through the {@link PrintJob} support.
 * <p>
 * These methods centralize common workflows used across the application:
 * <ul>
 *   <li>Resolving a list of target printers from a selected {@link T2bTemplate} and optional extra printers.</li>
 *   <li>Parsing and compiling print content (optional template prefix/suffix) into final bytes and sending it through
 *       {@link PrintJob}.</li>
 *   <li>Preparing images and compiling print content for bitmap rendering.</li>
 * </ul>
 * </p>
 * <p>
 * The general printing workflow is usually:
 * <ol>
 *   <li>Compile text/script to device commands using {@link PrintScript#compileOutput()}.</li>
 *   <li>Convert commands to a byte stream, either through ESC/POS XML compilation (see {@link EscPosXmlParse})
 *       or by encoding the text with a charset.</li>
 *   <li>Resolve which printers should receive the job (see createJobPrinters()).</li>
 *   <li>Send bytes to each printer socket (see {@link PrintJob}).</li>
 * </ol>
 * </p>
 */
public final class PrintUtils {

    private PrintUtils() {
    }

    /**
     * Creates the list of printers that should be used for a {@link PrintJob}.
     * <p>
     * This method combines:
     * <ol>
     *   <li>An optional printer created from the given {@link T2bTemplate#printername}.</li>
     *   <li>An optional list of already-created printer sockets.</li>
     * </ol>
     * The order of the returned list is:
     * <ul>
     *   <li>First the template printer (if provided).</li>
     *   <li>Then the extra sockets (if provided).</li>
     * </ul>
     * </p>
     *
     * @param printers extra printer sockets (nullable)
     * @param template DTO with printer information (nullable)
     * @return a list that contains the printers that should be used to print
     * @throws Exception if the template printer cannot be created
     */
    public static List<PrinterSocket> createJobPrinters(List<PrinterSocket> printers, T2bTemplate template) throws Exception {
        // The template printer is always first, so a job built from this list reaches it before
        // any extra socket.
        ArrayList<PrinterSocket> r = new ArrayList<>();
        // A blank printer name means the template names no printer; nothing is added for it rather
        // than failing.
        if (template != null && !Strings.isBlank(template.printername())) {
            r.add(PrinterSocketFactory.createFromTemplate(template));
        }
        // Extra sockets are appended in their given order; duplicates are kept as given.
        if (printers != null && !printers.isEmpty()) {
            r.addAll(printers);
        }
        return r;
    }

    /**
     * Prints textual content and prepends/appends optional template fragments.
     * <p>
     * This method performs these steps:
     * <ol>
     *   <li>Builds the final content by prefixing {@link T2bTemplate#prefix}, appending {@code data}, then appending {@link T2bTemplate#suffix}.</li>
     *   <li>Compiles a {@link PrintScript} script using {@link PrintScript#compileOutput()}.</li>
     *   <li>If {@code tryXml} is set and the compiled String parses as ESC/POS XML documents, those bytes are used directly.</li>
     *   <li>Otherwise the compiled String is encoded using the resolved charset and printed as text.</li>
     * </ol>
     * </p>
     * <p>
     * Printer resolution:
     * <ul>
     *   <li>The provided {@code printers} list is always used.</li>
     *   <li>If the compiled script produces printer names, they are added to the job as well.</li>
     * </ul>
     * </p>
     *
     * @param printers    target printer sockets (must not be null).
     * @param data        textual payload (must not be null).
     * @param template    template/settings used to resolve {@link T2bTemplate#codepage} and prefix/suffix fragments.
     * @param job_listener   optional listener passed to the print job.
     * @param tryXml      whether the compiled content is first tried as ESC/POS XML.
     * @throws Exception if parsing, compilation, or device printing fails
     */
    public static void printStringContent(List<PrinterSocket> printers, String data, T2bTemplate template,
                                          PrintListener job_listener, boolean tryXml) throws Exception {
        // Fail fast before any script is compiled, so a null argument never reaches the print job
        // half built.
        Objects.requireNonNull(printers, "printers");
        Objects.requireNonNull(data, "data");
        Objects.requireNonNull(template, "template");
        // Prefix and suffix join the data before compiling, so script directives in either
        // fragment apply to the whole content.
        String content = joinPrefixDataSuffix(template, data);
        // The charset is resolved once and used only when the compiled output is not ESC/POS XML.
        Charset cs = CharsetUtil.tryResolve(template.codepage);
        // The job listener may be null; it is passed through unchanged.
        PrintJob.Builder b = new PrintJob.Builder().addPrinters(printers).listener(job_listener);
        addCompiledContentToBuilder(b, content, cs, tryXml);
        // Nothing is sent until execute, so a compile failure above leaves every printer
        // untouched.
        b.build().execute();
    }

    /**
     * Prints binary graphics (pre-encoded image commands) and prepends/appends optional template fragments.
     * <p>
     * Typical usage is when the bitmap was already converted to device image bytes.
     * </p>
     * <p>
     * This method:
     * <ol>
     *   <li>Builds a byte stream by appending (in order): compiled prefix bytes, data bytes, compiled suffix bytes.</li>
     *   <li>Sends the merged byte array through {@link PrintJob}.</li>
     * </ol>
     * </p>
     * <p>
     * The prefix/suffix are compiled as scripts; if they parse as ESC/POS XML documents those bytes are appended,
     * otherwise the compiled text is encoded with the template charset and appended.
     * </p>
     *
     * @param printers   printer sockets (must not be null).
     * @param data       pre-encoded bitmap command bytes (nullable/empty).
     * @param template   template/settings used to resolve {@link T2bTemplate#codepage} and prefix/suffix fragments.
     * @param listener   optional listener passed to the print job.
     * @throws Exception if compilation or device printing fails
     */
    public static void printBinaryGraphics(List<PrinterSocket> printers, byte[] data, T2bTemplate template,
                                           PrintListener listener) throws Exception {
        Objects.requireNonNull(printers, "printers");
        Objects.requireNonNull(template, "template");
        // Resolved up front because both fragments may fall back to text encoding.
        Charset cs = CharsetUtil.tryResolve(template.codepage);
        PrintJob.Builder b = new PrintJob.Builder()
                .addPrinters(printers)
                .listener(listener);
        // Order is fixed: prefix bytes, then data, then suffix bytes. Swapping them changes what
        // the device receives before the image.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Printer names found in the prefix or suffix script are added to the builder here,
            // not only their bytes.
            appendCompiledFragmentAsBytes(baos, template.prefix, cs, b);
            // Null or empty data is allowed and yields a job of only the compiled fragments.
            if (data != null && data.length > 0) {
                baos.write(data);
            }
            appendCompiledFragmentAsBytes(baos, template.suffix, cs, b);
            // The stream is copied into one array so the job gets a single contiguous payload.
            b.addContent(baos.toByteArray());
            b.build().execute();
        }
    }

    /**
     * Applies a dithering / color filter to a {@link PixelImage}.
     * <p>
     * This method is used before converting the image to device bytes so the bitmap looks good on the thermal
     * device. The filter is selected by the template.
     * </p>
     * <p>
     * Modes: {@code 0} grayscale, {@code 1} Floyd-Steinberg dithering, {@code 2} monochrome threshold.
     * Any other value leaves the image unchanged.
     * </p>
     *
     * @param image    image to transform (null safe).
     * @param template settings containing {@link T2bTemplate#imageFilterType} and {@link T2bTemplate#imageThreshold}.
     */
    public static void applyImageFilter(PixelImage image, T2bTemplate template) {
        if (image == null || template == null) {
            return;
        }
        // Values other than 0, 1 and 2 match no case and leave the image as it was.
        switch (template.imageFilterType) {
            case 0:
                image.apply(GrayScale.DEFAULT);
                break;
            case 1:
                // Dithering goes through transform while the other two use apply; the filter
                // objects are not interchangeable between the two calls.
                FloydSteinbergDithering fd = new FloydSteinbergDithering();
                image.transform(fd);
                break;
            case 2:
                // Out-of-range thresholds fall back to a value computed from the image itself, so
                // 0 means automatic.
                int threshold = resolveThreshold(image, template.imageThreshold);
                image.apply(new MonochromeFilter(threshold));
                break;
        }
    }

    /**
     * Low-level convenience method to compile a textual script/command stream and send it to the given sockets.
     * <p>
     * This method behaves like {@link #printStringContent(List, String, T2bTemplate, PrintListener, boolean)} but
     * <b>does not</b> use {@link T2bTemplate} prefix/suffix fragments; it simply parses and prints the given {@code content}.
     * </p>
     * <ul>
     *   <li>If the output of {@link PrintScript#compileOutput()} parses as ESC/POS XML documents, those bytes are printed.</li>
     *   <li>Otherwise, the compiled output is treated as plain text and encoded using {@code charset}.</li>
     * </ul>
     * <p>
     * Printers named by the script are added to the job as well.
     * </p>
     *
     * @param content  script text (must not be null)
     * @param charset  charset name used for plain-text content
     * @param sockets  printer sockets (must not be null)
     * @throws Exception if script compilation or device printing fails
     */
    public static void printCompiled(String content, String charset, Collection<PrinterSocket> sockets) throws Exception {
        Objects.requireNonNull(content, "content");
        Objects.requireNonNull(sockets, "sockets");
        Charset cs = CharsetUtil.tryResolve(charset);
        PrintJob.Builder b = new PrintJob.Builder().addPrinters(sockets);
        // XML is always tried here; plain text is only the fallback when the output yields no XML
        // documents.
        addCompiledContentToBuilder(b, content, cs, true);
        b.build().execute();
    }

    /**
     * Varargs overload; the array is copied into a list before delegating.
     */
    public static void printCompiled(String content, String charset, PrinterSocket... sockets) throws Exception {
        printCompiled(content, charset, toList(sockets));
    }

    /**
     * Sends a raw byte stream to one or multiple target printers using {@link PrintJob}.
     * <p>
     * Use this method when your content is already encoded as device-specific binary commands.
     * </p>
     *
     * @param content  bytes to output.
     * @param sockets  list of printer sockets.
     * @throws Exception if printing fails.
     */
    public static void printByteArray(byte[] content, Collection<PrinterSocket> sockets) throws Exception {
        Objects.requireNonNull(content, "content");
        Objects.requireNonNull(sockets, "sockets");
        new PrintJob.Builder()
                .addPrinters(sockets)
                .addContent(content)
                .build()
                .execute();
    }

    /**
     * Varargs overload; a null array is rejected by toList.
     */
    public static void printByteArray(byte[] content, PrinterSocket... sockets) throws Exception {
        printByteArray(content, toList(sockets));
    }

    /**
     * Joins {@link T2bTemplate#prefix}, {@code data} and {@link T2bTemplate#suffix} into a single String.
     * <p>
     * Notes:
     * <ul>
     *   <li>{@code data} may be {@code null} and is treated as an empty string.</li>
     *   <li>{@code prefix}/{@code suffix} are appended only when they are not blank.</li>
     * </ul>
     * </p>
     */
    private static String joinPrefixDataSuffix(T2bTemplate template, String data) {
        StringBuilder sb = new StringBuilder();
        // Whitespace-only fragments are dropped entirely, so a prefix of just a newline is never
        // printed.
        if (!Strings.isBlank(template.prefix)) {
            sb.append(template.prefix);
        }
        // Null data counts as empty, though the public callers reject null before reaching here.
        if (data != null) {
            sb.append(data);
        }
        if (!Strings.isBlank(template.suffix)) {
            sb.append(template.suffix);
        }
        return sb.toString();
    }

    /**
     * Compiles script content and adds the resulting content to a {@link PrintJob.Builder}.
     * <p>
     * Behavior:
     * <ul>
     *   <li>If {@code tryXml} is set and the output of {@link PrintScript#compileOutput()} parses as ESC/POS XML
     *       documents, those bytes are used as content (binary content).</li>
     *   <li>Otherwise, the compiled String is used as textual content encoded with {@code charset}.</li>
     * </ul>
     * <p>
     * Printer names referenced by the script are added to the builder so callers can omit explicit sockets
     * when the script contains printer directives.
     * </p>
     */
    private static void addCompiledContentToBuilder(PrintJob.Builder b, String content, Charset cs, boolean tryXml) throws Exception {
        // Parsing happens before compiling so printer directives are known even when the output is
        // later treated as text.
        PrintScript script = PrintScript.parse(content);
        String compiled = script.compileOutput();
        // Script-named printers are added after any explicit sockets already in the builder.
        if (script.printerNames != null && !script.printerNames.isEmpty()) {
            b.addPrinters(script.printerNames);
        }
        if (tryXml) {
            byte[] xmlBytes = compileToBytesIfXmlElseNull(compiled);
            if (xmlBytes != null) {
                b.addContent(xmlBytes);
                // Return so the same output is not also added a second time as text.
                return;
            }
        }
        // Fallback: the compiled string is sent as text encoded with the resolved charset.
        b.addContent(compiled, cs);
    }

    /**
     * Appends a compiled template fragment (prefix or suffix) as bytes to {@code out}.
     * <p>
     * This uses the same compilation rules as {@link #addCompiledContentToBuilder} but works directly in byte-land,
     * which is especially useful for binary printing scenarios where the final content is a byte array.
     * </p>
     * <p>
     * If the compiled fragment parses as ESC/POS XML its bytes are appended; otherwise the fragment is encoded as text.
     * </p>
     */
    private static void appendCompiledFragmentAsBytes(ByteArrayOutputStream out, String fragment, Charset cs, PrintJob.Builder b) throws Exception {
        // Blank fragments add neither bytes nor printers.
        if (Strings.isBlank(fragment)) {
            return;
        }
        PrintScript script = PrintScript.parse(fragment);
        String compiled = script.compileOutput();
        if (script.printerNames != null && !script.printerNames.isEmpty()) {
            b.addPrinters(script.printerNames);
        }
        // Unlike the builder path, XML is always tried for fragments.
        byte[] xmlBytes = compileToBytesIfXmlElseNull(compiled);
        if (xmlBytes != null) {
            out.write(xmlBytes);
        } else {
            String t = compiled;
            out.write(CharsetUtil.toBytes(t, cs));
        }
    }

    /**
     * Compiles the text to ESC/POS bytes if it parses as ESC/POS XML documents; otherwise returns {@code null}.
     */
    private static byte[] compileToBytesIfXmlElseNull(String compiled) throws Exception {
        // The second argument is false; output with no ESC/POS documents yields null rather than
        // an empty array.
        EscPosXmlParse xml = EscPosXmlParse.parseXml(compiled, false);
        // Only a non-empty document list counts as XML, so plain text yields null.
        if (xml.documents != null && !xml.documents.isEmpty()) {
            try (ByteArrayOutputStream tmp = new ByteArrayOutputStream()) {
                xml.writeTo(tmp);
                return tmp.toByteArray();
            }
        }
        return null;
    }

    // Uses the template threshold when it is in 1..255, otherwise Otsu's threshold of the image.
    private static int resolveThreshold(PixelImage image, int templateThreshold) {
        // Example: 128 is used as given, while 0 or 256 triggers the image-computed threshold.
        if (templateThreshold >= 1 && templateThreshold <= 255) {
            return templateThreshold;
        }
        return PixelImage.calculateOtsuThreshold(image);
    }

    private static List<PrinterSocket> toList(PrinterSocket... sockets) {
        // A null varargs array fails here with the name "sockets".
        Objects.requireNonNull(sockets, "sockets");
        ArrayList<PrinterSocket> r = new ArrayList<>(sockets.length);
        for (PrinterSocket s : sockets) {
            r.add(s);
        }
        return r;
    }

    /**
     * Small manual test harness to validate {@link PrintJob} usage with a {@link PrintScript}.
     * <p>
     * This program:
     * <ol>
     *   <li>Builds a printer that writes to {@link System#out}.</li>
     *   <li>Parses a sample label script.</li>
     *   <li>Creates a {@link PrintJob.Builder}, adds the default printer plus printers referenced by the script,
     *       and sends the compiled label as UTF-8 text.</li>
     * </ol>
     * </p>
     *
     * @param args unused
     * @throws Exception if printing fails
     */
    public static void main(String[] args) throws Exception {
        // Output goes to standard output so the compiled label can be inspected without a device.
        PrinterSocket defaultPrinter = new OutputStreamPrinter(System.out);

        String script = "";
        script += "^XA\n";
        script += "^MNN\n";
        script += "^PW609\n";
        script += "^LL403\n";
        script += "^PON\n";
        script += "^CI28\n";
        script += "^FO38,30^GB545,349,5^FS\n";
        // The @INPUT directive is resolved by PrintScript when compiling.
        script += "^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n";
        // Non-ASCII characters exercise the UTF-8 encoding set below.
        script += "^FO170,100^A0N,33,33^FH^FD$ Dollar - \u20AC Euro^FS\n";
        script += "^FO170,130^A0N,33,33^FH^FDL Lambda - \u00A5 Yen^FS\n";
        script += "^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n";
        script += "^FO150,210^A0N,33,33^FH^FD\u00F1 \u00E1 \u00E9 \u00ED \u00F3 \u00FA characters^FS\n";
        script += "^BY2,2,44^FO90,280^BCN,,Y,N\n";
        script += "^FD123456789012^FS\n";
        script += "^FO465,20^BQN,2,4\n";
        script += "^FH\\^FDLA,123456789012^FS\n";
        script += "^PQ1,0,1,Y\n";
        script += "^XZ\n";

        PrintScript printScript = PrintScript.parse(script);

        PrintJob.Builder b = new PrintJob.Builder();

        // Add default printer
        b.addPrinter(defaultPrinter);

        // Also add printers based on what's in the template script (if any)
        b.addPrinters(printScript.printerNames);

        // Set the content
        b.addContent(printScript.compileOutput(), "UTF-8");

        b.build().execute();
    }

}
