/*
 * Pairs an HTTP method name with its handler; toString yields just the name.
 */
package text2barcode.server.http;

public class HttpMethod {

    public final String type;
    public final Handle handle;

    public HttpMethod(String type, Handle handle) {
        this.type = type;
        this.handle = handle;
    }

    @Override
    public String toString() {
        return type;
    }
}
