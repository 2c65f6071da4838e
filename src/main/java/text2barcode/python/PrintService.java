/*
 * Operations a script can call back into during a print hook: sending content, pausing for
 * confirmation and converting images to ZPL.
 */
package text2barcode.python;

import java.util.List;
import java.util.Map;

public interface PrintService {

    void send(String content, String charset, List<Map<String, Object>> printers) throws Exception;

    void sendBase64(String contentBase64, List<Map<String, Object>> printers) throws Exception;

    void pause(String message) throws InterruptedException;

    String convert_img_zpl(Map<String, Object> props) throws Exception;
}
