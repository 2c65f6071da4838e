/*
 * Callback contract that turns one parsed request into a response.
 */
package text2barcode.server.http;

public interface Handle {

    /**
     * Call handle
     */
    public HttpResponseIO call(final HttpRequestIO request) throws Exception;

}
