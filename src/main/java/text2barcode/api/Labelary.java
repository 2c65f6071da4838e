package text2barcode.api;

import juno.http.HttpRequest;
import juno.http.RequestBody;

import text2barcode.config.AppConfigs;

/**
 * Cliente del servicio que dibuja etiquetas ZPL (vista previa): envía el ZPL y recibe la imagen.
 * Its address is a setting (AppConfigs.labelRenderUrl).
 */
public class Labelary {

    public enum PrintDensity {
        DPI_152(6),
        DPI_203(8),
        DPI_300(12),
        DPI_600(24);

        /** Dots per millimetre, as the service names densities. */
        public final int dpmm;

        PrintDensity(int dpmm) {
            this.dpmm = dpmm;
        }
    }

    public static class Request {

        public final String zpl;
        public PrintDensity density = PrintDensity.DPI_203;
        public float widthInches = 4;
        public float heightInches = 6;
        public int index = 0;
        public String returnType = "image/png";

        public Request(String zpl) {
            this.zpl = zpl;
        }
    }

    public static class Response {

        public final byte[] data;

        public Response(byte[] data) {
            this.data = data;
        }
    }

    private Labelary() {
    }

    /**
     * POST {base}v1/printers/{dpmm}dpmm/labels/{w}x{h}/{index}/ with the ZPL as the body.
     */
    public static Response renderLabel(Request request) throws Exception {
        String url = AppConfigs.labelRenderUrl() + "v1/printers/" + request.density.dpmm + "dpmm/labels/"
                + request.widthInches + "x" + request.heightInches + "/" + request.index + "/";
        HttpRequest http = new HttpRequest("POST", url, RequestBody.create("application/x-www-form-urlencoded", request.zpl));
        http.addHeader("Accept", request.returnType);
        return new Response(http.send(byte[].class));
    }
}
