package text2barcode.service;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageSwing;
import com.dalvitro.sdk.printer.PrinterSocket;
import text2barcode.printing.printer.DriverPrinter;
import text2barcode.printing.printer.NamePrefixPrintServiceFilter;
import text2barcode.printing.printer.PrintServiceUtils;
import com.dalvitro.sdk.tspl.TsplLabel;
import com.dalvitro.sdk.zpl.ZplLabel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import javax.print.PrintService;

import juno.io.IOUtils;
import juno.util.Base64;
import juno.util.Strings;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.events.Events;
import text2barcode.imaging.PdfImage;
import text2barcode.license.LicenseManager;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintUtils;
import text2barcode.printing.strategy.PrintContext;
import text2barcode.printing.strategy.PrinterSocketFactory;
import text2barcode.server.http.HttpRequestIO;
import text2barcode.server.http.HttpResponseIO;
import text2barcode.server.http.Part;
import text2barcode.storage.AppData;
import text2barcode.utils.Lang;
import text2barcode.utils.SysUtils;

public class WebPrintController {

    /**
     * Lists the available driver printers and, if enabled, the templates.
     *
     * @param request Request IO.
     * @return response IO.
     * @throws Exception Exception
     */
    public HttpResponseIO available(HttpRequestIO request) throws Exception {
        JSONArray array = new JSONArray();
        DriverPrinter[] printers = DriverPrinter.lookup(namePrefixPrintServiceFilter());
        for (DriverPrinter printer : printers) {
            array.put(PrinterSocketFactory.toJsonFromSocket(printer));
        }
        AppData regedit = AppData.get();
        if (regedit.webEnabledTemplates) {
            List<T2bTemplate> templates = T2bTemplate.dao.all();

            for (T2bTemplate template : templates) {
                array.put(PrinterSocketFactory.toJsonFromTemplate(template));
            }
        }

        JSONObject result = new JSONObject();
        result.put("printer", array);
        return new HttpResponseIO(200).json(result);
    }

    public static PrintServiceUtils.Filter namePrefixPrintServiceFilter() {
        String raw = AppData.get().webFilterPrinter;
        if (Strings.isEmpty(raw)) {
            return PrintServiceUtils.Filter.acceptAll();
        }
        String[] filters = raw.split(Pattern.quote(","));
        return new NamePrefixPrintServiceFilter(filters);
    }

    /**
     * Returns the default system printer, or else the first template.
     *
     * @param request Request IO.
     * @return response IO.
     * @throws Exception Exception
     */
    public HttpResponseIO defaultPrinter(HttpRequestIO request) throws Exception {
        PrintService service = PrintServiceUtils.lookupDefault();
        if (service != null) {
            DriverPrinter dp = new DriverPrinter(service);
            JSONObject result = PrinterSocketFactory.toJsonFromSocket(dp);
            return new HttpResponseIO(200).json(result);
        }
        T2bTemplate t = T2bTemplate.dao.first();
        if (t != null) {
            JSONObject result = PrinterSocketFactory.toJsonFromTemplate(t);
            return new HttpResponseIO(200).json(result);
        }

        return new HttpResponseIO(200).json(new JSONObject());
    }


    private HttpResponseIO ok(String message) {
        return new HttpResponseIO(200).json(new JSONObject()
                .put("result", true)
                .put("message", message));
    }


    private HttpResponseIO fail(Exception e) {
        return new HttpResponseIO(200).json(new JSONObject()
                .put("result", false)
                .put("message", e.getMessage())
                .put("error", e.getMessage()));
    }


    /**
     * Sends data to a printer, either as plain text or as a multipart blob.
     *
     * @param request Request IO.
     * @return response IO.
     * @throws Exception Exception
     */
    public HttpResponseIO write(HttpRequestIO request) throws Exception {
        return request.bodyType == HttpRequestIO.BodyType.MULTIPART ? writeMultipart(request) : writeTextPlain(request);
    }

    private HttpResponseIO writeTextPlain(HttpRequestIO request) throws Exception {
        try {
            JSONObject payload = new JSONObject(request.data);
            JSONObject device = payload.getJSONObject("device");
            String data = payload.getString("data");
            String origin = request.headers.getValue("Origin", "data");
            return writeImpl(device, origin, null, data);
        } catch (Exception e) {
            return fail(e);
        }
    }

    private HttpResponseIO writeMultipart(HttpRequestIO request) throws Exception {
        try {
            JSONObject payload = new JSONObject(request.params.get("json"));
            JSONObject device = payload.getJSONObject("device");
            byte[] data = request.files.get("blob").contentAsBytes();
            String origin = request.headers.getValue("Origin", "data");
            return writeImpl(device, origin, data, null);
        } catch (Exception e) {
            return fail(e);
        }
    }

    public HttpResponseIO writeBlob(HttpRequestIO request) throws Exception {
        try {
            JSONObject device = new JSONObject(request.params.get("device"));
            byte[] data = request.files.get("data").contentAsBytes();
            String origin = request.headers.getValue("Origin", "data");

            return writeImpl(device, origin, data, null);
        } catch (Exception e) {
            return fail(e);
        }
    }

    private HttpResponseIO writeImpl(JSONObject device, String origin, byte[] bytes, String text) throws Exception {
        String uid = device.getString("uid");
        String connection = device.getString("connection");
        Events.notifyLog(origin + " -> " + uid);
        if (origin.startsWith("https://www.mercadolibre.com.mx") && (text != null && text.startsWith("~HQES"))) {
            return ok("successful test print");
        }
        String msg = print(uid, connection, bytes, text);
        return ok(msg);
    }

    private String print(String uid, String connection, byte[] bytes, String text) throws Exception {
        if ("ttb".equals(connection)) {
            T2bTemplate template = T2bTemplate.dao.find(uid);
            if (template == null) {
                throw new Exception("The specified printer template could not be found.");
            }
            PrintContext ctx = new PrintContext(template);
            if (bytes != null) {
                ctx.printRaw(new ByteArrayInputStream(bytes));
            } else {
                ctx.printRaw(String.valueOf(text));
            }
            return Lang.get("job.printed.successfully.in", template.name);
        }

        PrinterSocket printer = PrinterSocketFactory.createByUid(uid, connection);
        if (bytes != null) {
            PrintUtils.printByteArray(bytes, printer);
        } else {
            AppData appData = AppData.get();
            PrintUtils.printCompiled(String.valueOf(text), appData.webCodePage, printer);
        }
        return Lang.get("job.printed.successfully.in", printer.getId());
    }

    /**
     * Returns a fixed printer status with no errors or warnings.
     *
     * @param request Request IO.
     * @return response IO.
     * @throws Exception Exception
     */
    public HttpResponseIO read(HttpRequestIO request) throws Exception {
        String result = "\u0002\n" +
                "\n" +
                "  PRINTER STATUS                            \n" +
                "   ERRORS:         0 00000000 00000000      \n" +
                "   WARNINGS:       0 00000000 00000000      \n" +
                "\u0003";
        return new HttpResponseIO(200).text(result);
    }


    /**
     * Returns the application info and the supported image conversions.
     *
     * @param request Request IO.
     * @return response IO.
     */
    public HttpResponseIO config(HttpRequestIO request) {
        JSONArray types = new JSONArray();
        types.put("zpl");
        types.put("esc-pos");
        types.put("tspl");

        JSONObject supportedConversions = new JSONObject();
        supportedConversions.put("jpg", types);
        supportedConversions.put("tif", types);
        supportedConversions.put("pdf", types);
        supportedConversions.put("bmp", types);
        supportedConversions.put("pcx", types);
        supportedConversions.put("gif", types);
        supportedConversions.put("png", types);
        supportedConversions.put("jpeg", types);

        JSONObject application = new JSONObject();
        application.put("supportedConversions", supportedConversions);
        application.put("version", "5.2.6");
        application.put("apiLevel", 4);
        application.put("buildNumber", 445);
        application.put("platform", SysUtils.platform());


        JSONObject result = new JSONObject();
        result.put("application", application);
        return new HttpResponseIO(200).json(result);
    }

    /**
     * Converts an uploaded image or PDF into printer commands.
     * <p>
     * Options read:
     * fromFormat "pdf"
     * storageName
     * resize:
     * width
     * height
     * dithering:"FloydSteinbergDithering"
     * toFormat "zpl|esc-pos|tspl"
     * action "print|store|return(Returns the converted image as a blob.)"
     *
     * @param request Request IO.
     * @return response IO.
     * @throws Exception Exception
     */
    public HttpResponseIO convert(HttpRequestIO request) throws Exception {
        JSONObject jsonPayload = new JSONObject(request.params.get("json"));
        JSONObject options = jsonPayload.has("options") ? jsonPayload.getJSONObject("options") : new JSONObject();
        JSONObject device = jsonPayload.optJSONObject("device");
        String fromFormat = options.optString("fromFormat", "png");
        String action = options.optString("action", "return");
        String storageName = options.optString("storageName", null);
        Part blob = request.files.get("blob");
        int finalWidth = 0;
        int finalHeight = 0;
        byte[] finalData;

        try (
                InputStream blobContent = blob.contentAsInpuStream();
                ByteArrayOutputStream output = IOUtils.arrayOutputStream()){
            if ("pdf".equalsIgnoreCase(fromFormat)) {
                try (PdfImage pdf = PdfImage.from(blobContent)) {
                    while (pdf.hasMoreElements()) {
                        PixelImage image = new PixelImageSwing(pdf.nextElement());
                        byte[] converted = convert(image, options);
                        output.write(converted);
                        finalWidth = image.getWidth();
                        finalHeight = image.getHeight();
                    }
                }
            } else {
                PixelImage image = new PixelImageSwing(blobContent);
                byte[] converted = convert(image, options);
                output.write(converted);
                finalWidth = image.getWidth();
                finalHeight = image.getHeight();
            }
            finalData = output.toByteArray();
        }

        switch (action) {
            case "print":
                String uid = device.getString("uid");
                String connection = device.getString("connection");
                print(uid, connection, finalData, null);
                break;
            case "store":
                if (! LicenseManager.get().canTry()) {
                    throw new Exception("'store' is only available in the pro version");
                }
                FileUtils.writeByteArrayToFile(new File(storageName), finalData);
                break;
            case "return":
                if (! LicenseManager.get().canTry()) {
                    throw new Exception("'return' is only available in the pro version");
                }
                break;
        }


        JSONObject result = new JSONObject();
        result.put("width", finalWidth);
        result.put("height", finalHeight);
        result.put("data", Base64.getEncoder().encodeToString(finalData));
        result.put("filename", storageName);
        return new HttpResponseIO(200).json(result);
    }

    private byte[] convert(PixelImage image, JSONObject options) throws Exception {
        if (options.has("dithering")) {
            String dithering = options.getString("dithering");
            if ("FloydSteinbergDithering".equals(dithering)) {
                image.transform(new FloydSteinbergDithering());
            } else {
                throw new Exception(dithering + " dithering not support");
            }
        }

        if (options.has("resize")) {
            JSONObject resize = options.getJSONObject("resize");
            int maxWidth = resize.optInt("width", image.getWidth());
            int maxHeight = resize.optInt("height", image.getHeight());
            image = image.createScaled(maxWidth, maxHeight);
        }

        int threshold = PixelImage.calculateOtsuThreshold(image);
        String toFormat = options.optString("toFormat", "zpl");
        switch (toFormat) {
            case "zpl": {
                ZplLabel zpl = new ZplLabel();
                zpl.addImage(0, 0, image, threshold);
                return zpl.toBytes("UTF-8");
            }
            case "esc-pos": {
                try (ByteArrayOutputStream out = IOUtils.arrayOutputStream()){
                    EscPos escPos = new EscPos(out);
                    escPos.init();
                    escPos.write(image, new BitImageConfig(threshold).setJustification(EscPos.Justification.Center));
                    return out.toByteArray();
                }
            }
            case "tspl": {
                TsplLabel tspl = new TsplLabel();
                tspl.addCommand("CLS");
                tspl.addCommand("CODEPAGE 1252");
                tspl.addImage(0, 0, image, threshold);
                tspl.setCopies(1);
                return tspl.toBytes();
            }
            default:
                throw new Exception(toFormat + " format not support");
        }
    }





}
