/*
 * Holds one saved print template: printer choice, label size, image filtering, text handling,
 * file-scan or network-listen options and CSV settings. Each public field is mapped to JSON
 * through Jackson and stored through the shared dao. Callers read the fields directly, and helpers
 * derive values from them: printername picks the field that matches printerType, path caches a
 * File for the scan folder, and fileExtensionScanAsArray splits lookFileExt. printTest prints a
 * bundled image through a PrintContext built from this template.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.io.Paths;
import juno.util.Strings;

import text2barcode.json.JsonDB;
import text2barcode.json.JsonDao;
import text2barcode.json.JsonModel;
import text2barcode.printing.strategy.PrintContext;
import text2barcode.utils.FileManager;
import text2barcode.utils.ImageUtils;
import text2barcode.utils.SysUtils;

@JsonTypeName("template")
public class T2bTemplate extends JsonModel implements Comparable<T2bTemplate> {
    public static final JsonDao<T2bTemplate> dao = JsonDB.getDao(T2bTemplate.class);

    @JsonProperty public String name;
    @JsonProperty public ServiceType serviceType = ServiceType.fileScan;
    @JsonProperty public FilePrintMode filePrintMode = FilePrintMode.RAW;

    // Printer
    @JsonProperty("printeropt")
    public int printerType = 0;
    /**
     * Saved under the JSON key printerip and returned by printername for NETWORK printers;
     * renaming any key here means values saved under the old key no longer map onto the field.
     */
    @JsonProperty("printerip") public String printerUid;
    @JsonProperty("printername") public String printerName;
    @JsonProperty("printerpath") public String printerPath;
    @JsonProperty("printerpdf") public String printerPdf;
    @JsonProperty public boolean isHardwareAcceleration = true;
    @JsonProperty("dpi") public int printerDpi = 203;
    @JsonProperty public int printerMode = PrinterMode.NONE;

    // Label
    @JsonProperty public float w;
    @JsonProperty public float h;
    @JsonProperty public int mediaType = MediaType.GAP;
    @JsonProperty public float gap = 3.0f;

    // Image
    @JsonProperty("ditheringOpt")
    public int imageFilterType = ImageFilterType.DITHERED;

    @JsonProperty("imageRotate")
    public int imageRotate = 0;

    @JsonProperty public int imageThreshold = 127;

    // Text printing
    @JsonProperty public String codepage = SysUtils.getCharsetByOS();
    @JsonProperty public String prefix;
    @JsonProperty public String suffix;

    /**
     * Read with T2bReplacement's own list deserializer, and starts as an empty list so a template
     * without this key still has a list to iterate.
     */
    @JsonProperty
    @JsonDeserialize(using = T2bReplacement.DeserializerList.class)
    public List<T2bReplacement> replacements = new ArrayList<>();
    @JsonProperty public String textInyection = "";

    // ServiceType.fileScan
    @JsonProperty public String path;
    /**
     * Comma-separated extensions to watch; fileExtensionScanAsArray turns txt,prn into the two
     * entries txt and prn.
     */
    @JsonProperty public String lookFileExt = "txt,prn";
    @JsonProperty public boolean isLookFileName;
    @JsonProperty public String lookFileName = "";
    @JsonProperty public boolean isUnzip = true;
    @JsonProperty public boolean removeResiduesTheZip = true;
    @JsonProperty public boolean isUnzipToSameFolder = true;
    @JsonProperty public String postChangeExt = "dat";
    @JsonProperty public int postFileAction = PostFileAction.CHANGE_EXT;

    // ServiceType.lanShare
    @JsonProperty public int listenPort = 9100;
    // CSV options
    @JsonProperty public String formatUid;
    @JsonProperty public String fileConfigurator;
    @JsonProperty public boolean firstRecordAsHeader = true;
    @JsonProperty public String fileDelimiter = ",";
    @JsonProperty public Charset fileCharset = StandardCharsets.ISO_8859_1;

    // Pdf
    @JsonProperty public boolean shouldCropPdf = false;

    // Scripts
    @JsonProperty public boolean isPythonScriptEnabled = false;
    @JsonProperty public String pythonScript;

    @JsonProperty public boolean printMargin = false;

    public enum ServiceType {
        fileScan,
        lanShare
    }

    /**
     * Each mode lists the file extensions it accepts; txt appears under both RAW and CSV, so an
     * extension alone does not pick one mode.
     */
    public enum FilePrintMode {
        RAW("txt", "zpl", "prn"),
        PDF("pdf"),
        IMAGE("bmp", "gif", "jpeg", "jpg", "png"),
        CSV("csv", "txt");

        public String[] extensions;

        FilePrintMode(String... extensions) {
            this.extensions = extensions;
        }

        /**
         * Joins with commas, so IMAGE yields bmp,gif,jpeg,jpg,png, the same layout lookFileExt
         * uses.
         */
        public String joinExtensions() {
            return Strings.join(extensions, ",");
        }
    }

    /**
     * printerType stores these ints in saved JSON, so changing a value changes the meaning of
     * stored templates.
     */
    public interface PrinterType {
        int DRIVER = 0;
        int NETWORK = 1;
        int USB = 2;
        int FILE = 3;
    }

    /**
     * The numbers do not follow declaration order: RECEIPT_MODE is 2 and LABEL_MODE_TSPL is 3, and
     * saved templates depend on them.
     */
    public interface PrinterMode {
        int NONE = 0;
        int LABEL_MODE_ZPL = 1;
        int LABEL_MODE_TSPL = 3;
        int RECEIPT_MODE = 2;
    }

    public interface MediaType {
        int CONTINUOUS = 0;
        int GAP = 1;
        int BLACK_MARK = 2;
    }

    public interface ImageFilterType {
        int GRAY_SCALE = 0;
        int DITHERED = 1;
        int BINARY = 2;
    }

    public interface PostFileAction {
        int DELETE = 0;
        int CHANGE_EXT = 1;
    }

    /**
     * Returns the printer name according to the
     * selected type. If, for example, it is Ethernet
     * it will return the IP.
     */
    public String printername() {
        if (printerType == PrinterType.DRIVER) return printerName;
        if (printerType == PrinterType.NETWORK) return printerUid;
        if (printerType == PrinterType.FILE) return printerPath;
        // USB and any unlisted printerType value fall through to an empty string rather than null.
        return "";
    }

    /**
     * Empty pieces are dropped before trimming, so txt,,prn gives two entries.
     */
    public String[] fileExtensionScanAsArray() {
        return Pattern.compile(",")
                .splitAsStream(lookFileExt)
                .filter(it -> !it.isEmpty())
                .map(String::trim)
                .toArray(String[]::new);
    }

    private File _p; // path file

    /**
     * Returns null when no path is set; otherwise reuses the cached File while its getPath still
     * equals path, and builds a new one once path is reassigned.
     */
    public File path() {
        if (path == null) return null;

        if (_p == null
                || (!_p.getPath().equals(path))
        ) _p = new File(path);

        return _p;
    }

    /**
     * Templates with isLookFileName set come first, ordered by lookFileName; when this template
     * has no name filter the result is 1 whatever the other holds.
     */
    @Override
    public int compareTo(T2bTemplate o) {
        if (this.isLookFileName) {
            if (o.isLookFileName)
                return this.lookFileName.compareTo(o.lookFileName);
            else
                return -1;
        } else return 1;
    }

    public static File getOldDataBaseFile() {
        return new File(Paths.join(FileManager.userData(),
                "Text2 Barcode", "data", "template.json"));
    }

    /**
     * Copies the store from the user data folder into a fresh temp file with a .ttb suffix and
     * returns that copy; if the store is missing its path goes to stderr and an exception is
     * thrown.
     */
    public static File copyOldDataBaseToTtb() throws Exception {
        File oldDataBase = getOldDataBaseFile();

        if (!oldDataBase.exists()) {
            System.err.println(oldDataBase);
            throw new Exception("There is no data from an old version");
        }

        return FileManager.copy(oldDataBase, File.createTempFile("template", ".ttb"));
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Uses logo.png for wider-than-tall labels and icon.png otherwise, so w=4, h=2 prints the
     * logo.
     */
    public void printTest() throws Exception {
        String resource = w > h ? "text2barcode/img/logo.png" :
                "text2barcode/img/icon.png";
        BufferedImage image = ImageUtils.readBufferedImageFromClasspath(resource);

        if (image == null) {
            throw new IOException("Test image resource not found in classpath: " + resource);
        }

        // Sets the flag on this template itself, so it stays true after the test and is written
        // out if the template is saved later.
        printMargin = true;

        PrintContext printContext = new PrintContext(this);

        printContext.printImage(image);
    }
}
