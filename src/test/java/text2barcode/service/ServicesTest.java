/*
 * Runs the background services against local files and sockets. These are the folder watcher that
 * prints dropped files, the free-version label count, and the web print API and LAN share on ports
 * 9100 and 9101. Also covered are the helpers they rely on: HTTP request parsing, file name
 * filters, zip handling and encrypted storage of database credentials. The services read templates
 * saved through T2bTemplate.dao, so setUp and tearDown empty that store. tearDown also stops the
 * watcher singleton and clears its template list, so one test's folders stay out of the next.
 * Messages logged through T2bLog are gathered in log for the assertions.
 */
package text2barcode.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestSupport;
import text2barcode.json.JsonMapper;
import text2barcode.models.DatabaseConfig;
import text2barcode.models.T2bLog;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintUtils;
import text2barcode.server.http.HttpRequestIO;
import text2barcode.storage.AppTrial;
import text2barcode.utils.SearchCriteria;
import text2barcode.utils.ZipUtil;

class ServicesTest {

    @TempDir
    Path dir;

    /**
     * Collects the message of every T2bLog event raised while the test runs.
     */
    private final List<String> log = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.resetFreePrints();
        T2bTemplate.dao.deleteAll();
        T2bLog.addListener(e -> log.add(((T2bLog) e.getValue()).message));
    }

    @AfterEach
    void tearDown() throws Exception {
        // FileWatcherService is a single shared instance, so it has to be stopped and emptied
        // after each test.
        FileWatcherService.getInstance().stop();
        FileWatcherService.getInstance().templates.clear();
        T2bTemplate.dao.deleteAll();
    }

    /**
     * Makes a template that watches folder for files with extension ext and prints them into out
     * with no printer mode, named after the folder.
     */
    private T2bTemplate watching(File folder, File out, String ext) {
        T2bTemplate t = TestSupport.fileTemplate(out, T2bTemplate.PrinterMode.NONE);
        t.name = folder.getName();
        t.path = folder.getPath();
        t.lookFileExt = ext;
        return t;
    }

    @Test
    void aWatchedFolderPrintsItsFilesThenRenamesOrDeletesThem() throws Exception {
        File in = Files.createDirectories(dir.resolve("in")).toFile();
        File zipped = Files.createDirectories(dir.resolve("zipped")).toFile();
        File filtered = Files.createDirectories(dir.resolve("filtered")).toFile();
        File broken = Files.createDirectories(dir.resolve("broken")).toFile();
        File out = Files.createDirectories(dir.resolve("out")).toFile();
        // This template keeps the default post-file action, and the assertions below show that it
        // renames a printed file to .dat.
        T2bTemplate plain = watching(in, new File(out, "in.prn"), "zpl");
        T2bTemplate zip = watching(zipped, new File(out, "zip.prn"), "zpl");
        // This template deletes each processed file and unpacks zips somewhere other than the
        // watched folder.
        zip.postFileAction = T2bTemplate.PostFileAction.DELETE;
        zip.isUnzipToSameFolder = false;
        T2bTemplate filter = watching(filtered, new File(out, "filter.prn"), "zpl");
        // Only names matching order* are printed from this folder.
        filter.isLookFileName = true;
        filter.lookFileName = "order*";
        // Receipt mode reads .xml files. The file written below has a non-numeric lines value, and
        // its print is expected to fail.
        T2bTemplate failing = watching(broken, new File(out, "broken.prn"), "xml");
        failing.printerMode = T2bTemplate.PrinterMode.RECEIPT_MODE;

        FileWatcherService service = FileWatcherService.getInstance();
        service.templates.addAll(List.of(plain, zip, filter, failing));
        // start begins watching every folder listed in templates.
        service.start();
        assertTrue(service.isRunning());

        Files.writeString(in.toPath().resolve("a.zpl"), "^XA^FDa^FS^XZ");
        // Only b.zpl matches the zpl extension; readme.txt is not printed, as the single label in
        // zip.prn shows.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(zipped, "labels.zip")))) {
            z.putNextEntry(new ZipEntry("b.zpl"));
            z.write("^XA^FDb^FS^XZ".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("not a label".getBytes(StandardCharsets.UTF_8));
        }
        Files.writeString(filtered.toPath().resolve("other.zpl"), "^XA^FDother^FS^XZ");
        Files.writeString(filtered.toPath().resolve("order1.zpl"), "^XA^FDorder^FS^XZ");
        Files.writeString(broken.toPath().resolve("c.xml"), "<EscPos><Feed lines=\"many\"/></EscPos>");

        // Watching runs in the background, so each outcome is polled for up to ten seconds. a.zpl
        // turning into a.dat means it was printed and then renamed.
        assertTrue(TestSupport.waitFor(() -> new File(in, "a.dat").exists(), 10000), "a.zpl renamed");
        assertEquals("^XA^FDa^FS^XZ\n", new String(TestSupport.printed(out, "in"), StandardCharsets.UTF_8));
        // The zip is unpacked, its label printed, and the zip deleted (no trash here)
        assertTrue(TestSupport.waitFor(() -> !new File(zipped, "labels.zip").exists(), 10000), "zip deleted");
        assertEquals("^XA^FDb^FS^XZ\n", new String(TestSupport.printed(out, "zip"), StandardCharsets.UTF_8));
        assertTrue(TestSupport.waitFor(() -> new File(filtered, "order1.dat").exists(), 10000));
        assertEquals("^XA^FDorder^FS^XZ\n", new String(TestSupport.printed(out, "filter"), StandardCharsets.UTF_8));
        // other.zpl did not match the filter, so it is left untouched.
        assertTrue(new File(filtered, "other.zpl").exists());
        // A file whose print failed is renamed with a .failed extension.
        assertTrue(TestSupport.waitFor(() -> new File(broken, "c.failed").exists(), 10000), "c.xml failed");
        // The log entry for the rename names both the old and the new file name.
        assertTrue(TestSupport.waitFor(() -> log.stream().anyMatch(m -> m.contains("a.zpl") && m.contains("a.dat")), 3000), String.valueOf(log));

        service.stop();
        assertFalse(service.isRunning());
    }

    @Test
    void theFreeVersionCountsEveryLabel() throws Exception {
        File out = dir.resolve("free.prn").toFile();
        T2bTemplate t = TestSupport.fileTemplate(out, T2bTemplate.PrinterMode.NONE);
        // With no extra printers, the template's file output is used. ^PQ2 asks for two copies of
        // the second label.
        PrintUtils.printStringContent(PrintUtils.createJobPrinters(List.of(), t), "^XA^FD1^XZ^XA^FD2^PQ2^XZ", t, null, false);
        // Three labels: one, then two copies of the second
        assertEquals(3, AppTrial.get().count);
        // The copies are written out as separate labels, and ^PQ2 is gone from them.
        assertEquals("^XA^FD1^XZ\n^XA^FD2^XZ\n^XA^FD2^XZ\n", new String(TestSupport.printed(dir.toFile(), "free"), StandardCharsets.UTF_8));
    }

    // --- The web print API and the LAN share on port 9100 (HTTPS on 9101)

    private static String call(String method, String url, String contentType, byte[] body) throws Exception {
        // Sends one request and returns the body with trailing whitespace removed. An HTTP error
        // status makes getInputStream throw IOException, which the 500 check below relies on.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (http instanceof HttpsURLConnection) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            // For the HTTPS port, the connection accepts any certificate and any host name, so the
            // call reaches the local server on 9101.
            ssl.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) {
                }

                public void checkServerTrusted(X509Certificate[] c, String a) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) http).setSSLSocketFactory(ssl.getSocketFactory());
            ((HttpsURLConnection) http).setHostnameVerifier((h, s) -> true);
        }
        http.setRequestMethod(method);
        // Only requests with a body write one; GET calls pass null.
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).stripTrailing();
        // The reported Content-Length must equal the body's UTF-8 byte count. For text such as
        // Niño, where ñ takes two bytes, a count of characters would fail here.
        assertEquals(http.getContentLengthLong(), reply.getBytes(StandardCharsets.UTF_8).length, "Content-Length counts the bytes of the body");
        return reply;
    }

    /**
     * fields holds name and value pairs at even and odd indexes. Each pair becomes a text part,
     * then comes the file part with filename f, and the closing boundary ends with --.
     */
    private static byte[] multipart(String boundary, String[] fields, String fileField, byte[] file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"f\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(file);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    @Test
    void theWebPrintApiAndTheLanShareAnswerAndPrint() throws Exception {
        File out = Files.createDirectories(dir.resolve("web")).toFile();
        T2bTemplate ttb = TestSupport.fileTemplate(new File(out, "ttb.prn"), T2bTemplate.PrinterMode.LABEL_MODE_ZPL);
        ttb.name = "Etiquetas Niño";
        T2bTemplate lan = TestSupport.fileTemplate(new File(out, "lan.prn"), T2bTemplate.PrinterMode.NONE);
        lan.name = "LAN";
        lan.serviceType = T2bTemplate.ServiceType.lanShare;
        // Both templates must be saved before the server starts, since the API answers from the
        // stored templates.
        T2bTemplate.dao.save(List.of(ttb, lan));

        WebPrintServer server = new WebPrintServer();
        // start opens HTTP on 9100 and HTTPS on 9101. stop in finally frees these fixed ports for
        // later tests.
        server.start();
        try {
            assertTrue(server.isHttpAlive() && server.isHttpsAlive());
            String base = "http://127.0.0.1:9100";

            // The ZPL template is the first printer listed, with connection ttb, and /default
            // returns its uuid.
            JSONArray printers = new JSONObject(call("GET", base + "/available", null, null)).getJSONArray("printer");
            assertEquals("Etiquetas Niño", printers.getJSONObject(0).getString("name"));
            assertEquals("ttb", printers.getJSONObject(0).getString("connection"));
            assertEquals(ttb.uuid, new JSONObject(call("GET", base + "/default", null, null)).getString("uid"));
            assertEquals("5.2.6", new JSONObject(call("GET", "https://127.0.0.1:9101/config", null, null)).getJSONObject("application").getString("version"));
            // /read with an empty body answers with a status text.
            assertTrue(call("POST", base + "/read", "text/plain", new byte[0]).contains("PRINTER STATUS"));

            // To a template
            JSONObject device = new JSONObject().put("uid", ttb.uuid).put("connection", "ttb");
            // A device with connection ttb is matched to a template by uid, and the reply names
            // that template.
            JSONObject answer = new JSONObject(call("POST", base + "/write", "text/plain", new JSONObject().put("device", device).put("data", "^XA^FDweb^FS^XZ").toString().getBytes(StandardCharsets.UTF_8)));
            assertTrue(answer.getBoolean("result"), answer.toString());
            assertEquals("Printed on Etiquetas Niño", answer.getString("message"));
            // To a network printer: 127.0.0.1 port 9100 is this same server, whose raw jobs go to the LAN share service
            JSONObject net = new JSONObject().put("uid", "127.0.0.1").put("connection", "network");
            assertTrue(new JSONObject(call("POST", base + "/write", "text/plain", new JSONObject().put("device", net).put("data", "^XA^FDlan^FS^XZ").toString().getBytes(StandardCharsets.UTF_8))).getBoolean("result"));
            // The LAN share prints in the background, so the output file is polled. A read that
            // fails before the file exists counts as not printed yet.
            assertTrue(TestSupport.waitFor(() -> {
                try {
                    return new String(TestSupport.printed(out, "lan"), StandardCharsets.UTF_8).contains("^XA^FDlan^FS^XZ");
                } catch (Exception e) {
                    return false;
                }
            }, 5000));
            // writeBlob, multipart
            String boundary = "XyZ123";
            // writeBlob takes the device as a form field and the label as a file part.
            answer = new JSONObject(call("POST", base + "/writeBlob", "multipart/form-data; boundary=" + boundary,
                    multipart(boundary, new String[]{"device", device.toString()}, "data", "^XA^FDblob^FS^XZ".getBytes(StandardCharsets.UTF_8))));
            assertTrue(answer.getBoolean("result"), answer.toString());
            // convert a picture and print it
            BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
            // A black 40 x 20 picture. /convert with action print turns it into a ^GFA graphic
            // field, sends it to the template and reports the picture's width.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            JSONObject convert = new JSONObject().put("device", device).put("options", new JSONObject().put("toFormat", "zpl").put("action", "print"));
            answer = new JSONObject(call("POST", base + "/convert", "multipart/form-data; boundary=" + boundary,
                    multipart(boundary, new String[]{"json", convert.toString()}, "blob", png.toByteArray())));
            assertEquals(40, answer.getInt("width"));
            String ttbPrinted = new String(TestSupport.printed(out, "ttb"), StandardCharsets.UTF_8);
            // The template's file holds all three jobs, from /write, /writeBlob and /convert.
            assertTrue(ttbPrinted.contains("^FDweb^FS") && ttbPrinted.contains("^FDblob^FS") && ttbPrinted.contains("^GFA,"), ttbPrinted);
            // Returning the converted picture is a Pro feature
            convert.getJSONObject("options").put("action", "return");
            String refused = "";
            // The server refuses with status 500, which HttpURLConnection raises as an IOException
            // with the code in its message.
            try {
                call("POST", base + "/convert", "multipart/form-data; boundary=" + boundary, multipart(boundary, new String[]{"json", convert.toString()}, "blob", png.toByteArray()));
            } catch (java.io.IOException e) {
                refused = e.getMessage();
            }
            assertTrue(refused.contains("500"), refused);
        } finally {
            server.stop();
        }
        // After stop, the HTTP port no longer answers.
        assertFalse(server.isHttpAlive());
    }

    @Test
    void tspConversionPrintsTheBitmapBeforePrint() throws Exception {
        // /convert to TSPL: nothing clears the label between the bitmap and PRINT
        File out = Files.createDirectories(dir.resolve("tspl")).toFile();
        T2bTemplate ttb = TestSupport.fileTemplate(new File(out, "t.prn"), T2bTemplate.PrinterMode.NONE);
        T2bTemplate.dao.save(ttb);
        // Builds the raw HTTP request by hand and parses it with HttpRequestIO, so
        // WebPrintController.convert runs without a server.
        HttpRequestIO request = new HttpRequestIO();
        // At one bit per pixel, 16 pixels make two bytes per row, and 8 rows give BITMAP 0,0,2,8,0
        // below.
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JSONObject convert = new JSONObject().put("device", new JSONObject().put("uid", ttb.uuid).put("connection", "ttb"))
                .put("options", new JSONObject().put("toFormat", "tspl").put("action", "print"));
        String boundary = "b0";
        byte[] body = multipart(boundary, new String[]{"json", convert.toString()}, "blob", png.toByteArray());
        String head = "POST /convert HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=" + boundary + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(head.getBytes(StandardCharsets.UTF_8));
        raw.write(body);
        assertTrue(request.parseRequest(new ByteArrayInputStream(raw.toByteArray())));
        new WebPrintController().convert(request);
        // Read as ISO-8859-1 so that each byte of the binary bitmap maps to one char and the
        // indexes line up.
        String tspl = new String(TestSupport.printed(out, "t"), StandardCharsets.ISO_8859_1);
        int bitmap = tspl.indexOf("BITMAP 0,0,2,8,0,");
        assertTrue(bitmap > 0, tspl);
        // A CLS after the bitmap would clear the buffer before PRINT and drop the picture.
        assertEquals(-1, tspl.indexOf("CLS", bitmap));
        assertTrue(tspl.indexOf("PRINT 1", bitmap) > bitmap);
    }

    @Test
    void aRequestBodyIsReadNoFurtherThanItsContentLength() throws Exception {
        // Content-Length 7 covers exactly "ñandú" in UTF-8 (ñ and ú take two bytes each, plus
        // three more), so the following "NEXT REQUEST" must stay out of the body.
        byte[] raw = ("POST /write?x=1 HTTP/1.1\r\nContent-Type: text/plain; charset=UTF-8\r\nDate: 2024-01-01T10:00:00.000+01:00\r\nContent-Length: 7\r\n\r\nñandúNEXT REQUEST")
                .getBytes(StandardCharsets.UTF_8);
        HttpRequestIO request = new HttpRequestIO();
        assertTrue(request.parseRequest(new ByteArrayInputStream(raw)));
        assertEquals("POST", request.method);
        // The query string is split off the URI into params.
        assertEquals("/write", request.uri);
        assertEquals("1", request.params.get("x"));
        // The header name is looked up in lower case, and the value keeps the colons that follow
        // the first one.
        assertEquals("2024-01-01T10:00:00.000+01:00", request.headers.getValue("date", null));
        assertEquals("ñandú", request.data);
        // Raw data (a printer job) is no HTTP request
        assertFalse(new HttpRequestIO().parseRequest(new ByteArrayInputStream("^XA^XZ\n".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void nameFiltersMatchWildcardsOrParts() {
        // Criteria are separated by commas. An entry with wildcards must match the whole name,
        // ignoring case, while a plain word matches any name that contains it.
        SearchCriteria criteria = SearchCriteria.get("order*.zpl, invoice");
        assertTrue(criteria.matches("order-15.zpl"));
        assertTrue(criteria.matches("ORDER1.ZPL"));
        assertTrue(criteria.matches("my invoice 3.zpl"));
        // reorder.zpl contains order but does not start with it, so order*.zpl fails and no entry
        // matches.
        assertFalse(criteria.matches("reorder.zpl"));
        // An empty filter matches every name, and ? stands for exactly one character.
        assertTrue(SearchCriteria.get("").matches("anything"));
        assertTrue(SearchCriteria.get("lab?l.zpl").matches("label.zpl"));
    }

    @Test
    void zipsAreListedAndUnpacked() throws Exception {
        File zip = dir.resolve("z.zip").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry, then a file inside that directory and a file at the top level.
            z.putNextEntry(new ZipEntry("sub/"));
            z.putNextEntry(new ZipEntry("sub/one.zpl"));
            z.write("1".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("two.txt"));
            z.write("2".getBytes(StandardCharsets.UTF_8));
        }
        // Directory entries are left out of the names.
        assertEquals(List.of("sub/one.zpl", "two.txt"), ZipUtil.getZipEntryNames(zip));
        List<File> files = ZipUtil.extractZip(zip, dir.resolve("x").toFile());
        // extractZip returns one File per entry, the sub directory included, which makes three.
        assertEquals(3, files.size());
        assertEquals("1", Files.readString(dir.resolve("x/sub/one.zpl")));
        // The first .txt entry is extracted on its own and its File is returned.
        assertEquals("2", Files.readString(ZipUtil.extractAndRetrieveFirstTxtFile(zip).toPath()));
    }

    @Test
    void databaseCredentialsAreStoredEncrypted() throws Exception {
        DatabaseConfig config = new DatabaseConfig();
        config.user = "sa";
        config.password = "s3cr3t-clave";
        config.query = "SELECT * FROM items";
        // The JSON holds neither the password nor the query as plain text, and the user name is
        // changed as well; reading the JSON back restores all of them.
        String json = JsonMapper.getInstance().stringify(config);
        assertFalse(json.contains("s3cr3t-clave"), json);
        assertFalse(json.contains("SELECT"));
        DatabaseConfig back = JsonMapper.getInstance().readObject(json, DatabaseConfig.class);
        assertEquals("s3cr3t-clave", back.password);
        assertEquals("SELECT * FROM items", back.query);
        assertNotEquals(new JSONObject(json).getString("user"), "sa");
    }
}
