/*
 * Replacement of the juno library's HttpResponse, written for this project from its callers: the
 * status, headers and the whole body, read once.
 */
package juno.http;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;

public class HttpResponse implements Closeable {

    public final int code;
    public final Headers headers;
    private final byte[] body;

    public HttpResponse(int code, Headers headers, byte[] body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public byte[] readBytes() {
        return body;
    }

    public String readString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
    }
}
