/*
 * Holds the content, target printers and parameters handed to a script's print hooks, plus a
 * one-way cancel flag the script can set.
 */
package text2barcode.python;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultPrintEvent implements PrintEvent{

    private String contentBase64;
    private List<Map<String, Object>> printers;
    private Map<String, Object> parameters;
    private boolean isCancelled;    
    
    /**
     * Stores the given list and map as they are, so addPrinter and addParameter change the
     * caller's collections. In PythonPrintHandler, this means values a script adds reach the
     * handler's own parameters map.
     */
    public DefaultPrintEvent(String contentBase64, List<Map<String, Object>> printers, Map<String, Object> parameters) {
        this.contentBase64 = contentBase64;
        this.printers = printers;
        this.parameters = parameters;
    }   
    
    /**
     * Starts with empty content and mutable empty collections, so the add methods work on a fresh
     * event.
     */
    public DefaultPrintEvent() {
        this("", new ArrayList<>(), new LinkedHashMap<>());
    }    

    @Override
    public String content() {
        return contentBase64;
    }

    @Override
    public List<Map<String, Object>> printers() {
        return printers;
    }

    public void setPrinters(List<Map<String, Object>> printers) {
        this.printers = printers;
    }

    public void addPrinter(Map<String, Object> printerInfo) {
        this.printers.add(printerInfo);
    }         

    @Override
    public Map<String, Object> parameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(String name, Object value) {
        this.parameters.put(name, value);
    }  

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * Nothing resets the flag; once set, isCancelled stays true for this event.
     */
    @Override
    public void cancel() {
        this.isCancelled = true;
    }

    @Override
    public String toString() {
        return "SimplePrintEvent{"
            + "contentBase64=" + contentBase64
            + ", parameters=" + parameters
            + ", printers=" + printers
            + '}';
    }
    
}
