/*
 * Describes one print job as seen by script hooks: content, printers, parameters and cancellation.
 */
package text2barcode.python;

import java.util.List;
import java.util.Map;

public interface PrintEvent {

    String content();

    public List<Map<String, Object>> printers();
    
    public Map<String, Object> parameters();

    public boolean isCancelled();

    public void cancel();   
    
}
