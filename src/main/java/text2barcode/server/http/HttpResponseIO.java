/*
 * Holds one HTTP response as a status code, a header list and a text body, and writes it to a
 * socket stream. The content helpers (text, html, json, stream, resourse) all funnel into
 * setContent, which stores the body and adds Content-Length and Content-Type headers. writeTo then
 * emits the status line, the headers, a blank line and the body. Builder methods return this so
 * calls chain, and the static helpers produce ready-made 404 and 500 HTML pages.
 */
package text2barcode.server.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseIO {

    /* Code
    200 OK
    201 Created
    204 No Content
    400 Bad Request
    401 Unauthorized
    403 Forbidden
    404 Not Found
    500 Internal Server Error
    503 Service Unavailable
    */

    public final int     code;      // HTTP response code
    /**
     * Derived from code by getStatusMessage, so an unlisted code reads Unknown Status.
     */
    public final String  status;    // HTTP response message
    public final Headers headers;
    /**
     * When this is null or empty, writeTo sends no body bytes.
     */
    public String        result;    // Content

    public HttpResponseIO(int code, final Headers headers) {
        this.code          = code;
        this.status        = getStatusMessage(code);
        this.headers       = headers;
    }

    public HttpResponseIO(int code) {
        this(code, new Headers());
    }

    public HttpResponseIO setContent(final String data)  {
        result = data;
        // Counts UTF-8 bytes, not chars, matching what writeTo sends: "é" has length 1 but adds
        // Content-Length 2.
        header("Content-Length", result.getBytes(StandardCharsets.UTF_8).length);
        return this;
    }

    public HttpResponseIO setContent(final String data, final String contentType)  {
        setContent(data);
        header("Content-Type", contentType);
        return this;
    }

    public HttpResponseIO json(final JSONObject json) throws JSONException {
        // toString(1) pretty-prints with one space of indent per nesting level.
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    public HttpResponseIO json(final Map map) throws JSONException {
        return json(new JSONObject(map));
    }

    public HttpResponseIO json(final JSONArray json) throws JSONException {
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    /**
     * Echoes the parsed request back as JSON: request line parts, headers, params, files, raw data
     * and both socket endpoints.
     */
    public HttpResponseIO json(final HttpRequestIO request) throws JSONException {

        JSONObject json = new JSONObject();

        // request
        json.put("id", request.id);
        json.put("requestLine", request.requestLine);
        json.put("method", request.method);
        json.put("uri", request.uri);
        json.put("version", request.version);

        // headers
        JSONObject h = new JSONObject();
        // Headers are copied by index, so a repeated header name keeps only its last value,
        // because JSONObject.put replaces.
        for (int i = 0; i < request.headers.size(); i++) {
            h.put(request.headers.getName(i), request.headers.getValue(i));
        }
        json.put("headers", h);

        // params
        json.put("params", request.params);
        json.put("files" , request.files);
        json.put("data" , request.data);

        // Socket
        JSONObject socket = new JSONObject();
        socket.put("remoteAddress", request.remoteAddress);
        socket.put("remotePort", request.remotePort);
        socket.put("localAddress", request.localAddress);
        socket.put("localPort", request.localPort);
        json.put("socket", socket);

        // Send json
        return json(json);
    }

    public HttpResponseIO text(final String text)  {
        return setContent(text, "text/plain; charset=UTF-8");
    }

    public HttpResponseIO html(final String html)  {
        return setContent(html, "text/html; charset=UTF-8");
    }

    /**
     * Reads the whole stream into one string before setting it as content.
     */
    public HttpResponseIO stream(final InputStream res, final String type) throws Exception {
        String data = IOUtils.readString(res);
        return setContent(data, type);
    }

    public HttpResponseIO stream(final InputStream res) throws Exception {
        return stream(res, "text/html; charset=UTF-8");
    }

    public HttpResponseIO resourse(final String res, final String type) throws Exception {
        // Resolves the name against the system class loader's classpath.
        URL src = ClassLoader.getSystemResource(res);
        return stream(src.openStream(), type);
    }

    public HttpResponseIO resourse(final String res) throws Exception {
        return resourse(res, "text/html; charset=UTF-8");
    }

    /**
     * Appends rather than replaces. value goes through toString, so numbers such as content
     * lengths can be passed directly.
     */
    public HttpResponseIO header(final String key, final Object value) {
        this.headers.add(key, value.toString());
        return this;
    }

    /**
     * Takes a whole header line, such as "Server: JavaServer", the form
     * HttpServer.applyResponseHeaders passes.
     */
    public HttpResponseIO header(final String header) {
        this.headers.add(header);
        return this;
    }

    /**
     * Write raw data
     */
    public static void write(final DataOutputStream out, final String text) throws IOException {
        // writeBytes keeps only the low eight bits of each char, so this path suits ASCII only;
        // body text goes through the UTF-8 write in writeTo instead.
        out.writeBytes(text);
    }

    /**
     * Write one line of text
     */
    public static void writeLine(final DataOutputStream out, final String text) throws IOException {
        out.writeBytes(text);
        out.writeBytes("\n");
    }

    /**
     * Write newline
     */
    public static void writeLine(final DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }

    public void writeTo(final OutputStream out) throws IOException {

        // Every line ends with a bare \n, the same separator toString uses; the status line reads,
        // for example, "HTTP/1.1 404 Not Found".
        DataOutputStream dos = new DataOutputStream(out);

        // Status line
        writeLine(dos, "HTTP/1.1" + " " + this.code + " " + this.status);

        // Headers
        for (int i = 0; i < this.headers.size(); i++) {
             write(dos, this.headers.getName(i));
             write(dos, ": ");
             write(dos, this.headers.getValue(i));
             writeLine(dos);
        }

        out.flush();

        // Trailing \n
        writeLine(dos);

        // Result, as the UTF-8 bytes that Content-Length counts
        if (Strings.isEmpty(this.result) == false) {
            dos.write(this.result.getBytes(StandardCharsets.UTF_8));
            writeLine(dos);
        }

        out.flush();
    }



    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Builds the same text writeTo sends, minus the newline after the body.
        StringBuilder sb = new StringBuilder();

        // Status line
        sb.append("HTTP/1.1").append(" ").append(this.code).append(" ").append(this.status).append("\n");

        // Headers
        for (int i = 0; i < this.headers.size(); i++) {
             sb.append(this.headers.getName(i));
             sb.append(": ");
             sb.append(this.headers.getValue(i));
             sb.append("\n");
        }

        // Trailing \n
        sb.append("\n");

        // Result
        if (Strings.isEmpty(this.result) == false) {
            sb.append(this.result);
        }

        return sb.toString();
    }

    ////////////////////////////////////////////////////////
    /* Static methods */
    ////////////////////////////////////////////////////////

    public static HttpResponseIO internalError(final String message) {
        return new HttpResponseIO(500).html("<html><p>Server Error: " + message + "</p></html>");
    }

    public static HttpResponseIO notFound(final String message) {
        return new HttpResponseIO(404).html("<html><p>Not Found: " + message + "</p></html>");
    }

    public static HttpResponseIO notFound() {
        // Uses "404" as the message, so the body reads Not Found: 404.
        return notFound("404");
    }

    private static String getStatusMessage(int code) {
        // Only the nine listed codes get a reason phrase; any other code, such as 302, gets
        // Unknown Status.
        switch (code) {
        case 200:
            return "OK";
        case 201:
            return "Created";
        case 204:
            return "No Content";
        case 400:
            return "Bad Request";
        case 401:
            return "Unauthorized";
        case 403:
            return "Forbidden";
        case 404:
            return "Not Found";
        case 500:
            return "Internal Server Error";
        case 503:
            return "Service Unavailable";
        default:
            return "Unknown Status";
        }
    }

}
