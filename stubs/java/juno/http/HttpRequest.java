/*
 * Replacement of the juno library's HttpRequest, written for this project from its callers.
 */
package juno.http;

import java.io.IOException;

public class HttpRequest {

    public final String method;
    public final String url;
    public final RequestBody body;
    public Headers headers = new Headers();

    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    public HttpRequest(String method, String url, RequestBody body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public HttpRequest setHeaders(Headers headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    /** Sends it as it is, through a plain transport; any status comes back. */
    public HttpResponse send() throws Exception {
        return new URLConnectionTransport().send(this);
    }

    /** Sends it and converts a 2xx body to JSONObject, JSONArray, String or byte[]. */
    public <T> T send(Class<T> type) throws Exception {
        return send(ResponseBodyConverter.of(type));
    }

    public <T> T send(ResponseBodyConverter<T> converter) throws Exception {
        try (HttpResponse response = send()) {
            return converter.convert(this, checkStatus(response));
        }
    }

    static HttpResponse checkStatus(HttpResponse response) throws IOException {
        if (response.code < 200 || response.code > 299) {
            throw new IOException("HTTP " + response.code + " " + response.readString());
        }
        return response;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
