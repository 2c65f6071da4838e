/*
 * Builds a parsed view of one HTTP request read from a socket stream. parseRequest reads the
 * request line, then header lines up to the first blank line. When Content-Length is positive, it
 * hands the body to a parser chosen by method and content type. Query and urlencoded pairs land in
 * params, text parts of a multipart body in params and its other parts in files, and any other
 * body in data; bodyType records which parser ran. The public fields are filled in place, so one
 * instance describes a single request.
 */
package text2barcode.server.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

public class HttpRequestIO {

    // Properties
    public final String                 id              = UUID.randomUUID().toString();
    public String                       remoteAddress;
    public int                          remotePort;
    public String                       localAddress;
    public int                          localPort;
    public String                       requestLine;
    public String                       method;         // "GET", "POST", etc.
    public String                       uri;            // "/index.html"
    public String                       version;        // "1.1"
    public final Headers                headers         = new Headers();

    // Params
    public Map<String, String>          params          = new LinkedHashMap<>(); // Could be (url params + content multipart/form-data or application/x-www-form-urlencoded)
    /**
     * Keyed by the part's form field name; a later part with the same name replaces the earlier
     * one.
     */
    public Map<String, Part>            files           = new LinkedHashMap<>(); // Content part (content multipart/form-data)
    public String                       data;            // Other contents

    // Body type
    public BodyType                     bodyType        = BodyType.NONE;

    /**
     * NONE remains when no body parser ran, for example on a GET or when the body has no
     * Content-Type.
     */
    public static enum BodyType {
        NONE, FORM_URLENCODED, MULTIPART, RAW
    }

    /**
     * Copies remote and local IP and port from the socket; a side whose address the socket does
     * not report stays unset.
     */
    public void extractSocketMetadata(final Socket socket) {
        InetSocketAddress iRemoteAddress = (InetSocketAddress)socket.getRemoteSocketAddress();
        if (iRemoteAddress != null) {
            InetAddress addr = iRemoteAddress.getAddress();
            remoteAddress = addr.getHostAddress();
            remotePort = iRemoteAddress.getPort();
        }
        InetSocketAddress iLocalAddress = (InetSocketAddress)socket.getLocalSocketAddress();
        if (iLocalAddress != null) {
            InetAddress addr = iLocalAddress.getAddress();
            localAddress = addr.getHostAddress();
            localPort = iLocalAddress.getPort();
        }
    }

    /**
     * Parse request
     */
    public boolean parseRequest(final InputStream in) throws IOException {

        DataInputStream dis = new DataInputStream(in);

        String firstLine = dis.readLine();
        if (firstLine == null) {
            return false;
        }
        // Any other first line, such as one ending in HTTP/1.0, returns false, and HttpServer then
        // treats the connection as raw input.
        if (!firstLine.endsWith("HTTP/1.1") && !firstLine.endsWith("HTTP/1.2")) {
            return false;
        }

        parseRequestLine(firstLine);
        parseHeaders(dis);

        long contentLength = headers.getContentLength();
        // A length of zero or below skips body parsing entirely, leaving bodyType at NONE.
        if (contentLength > 0) {
            parseRequestBody(new BoundedInputStream(in, contentLength));
        }

        return true;
    }

    /**
     * Add params
     */
    public HttpRequestIO addParams(final String input) {
        // Example: "a=1&b=x%20y&c" gives a=1, b="x y" and c="". A name already present is
        // overwritten, and the one-argument URLDecoder.decode uses the platform default charset.
        String[] nameAndValues = input.split("&");
            for (final String nameAndValue : nameAndValues) {
                String[] split = nameAndValue.split("=");
                params.put(URLDecoder.decode(split[0]), split.length > 1 ? URLDecoder.decode(split[1]) : "");
            }
        return this;
    }

    /**
     * Set params
     */
    public HttpRequestIO setParams(final String input) {
        // Clearing first means a query string replaces earlier params instead of merging with
        // them.
        params.clear();
        addParams(input);
        return this;
    }

    /**
     * Set method
     */
    public HttpRequestIO setMethod(final String line) {
        // Empty input keeps the previous method; the value is uppercased so hasBody can compare
        // against uppercase names.
        if (Strings.isEmpty(line)) {
            return this;
        }
        this.method = line.toUpperCase();
        return this;
    }

    /**
     * Set uri
     */
    public HttpRequestIO setUri(final String line) {
        if (Strings.isEmpty(line)) {
            return this;
        }
        int i = line.indexOf('?');
        // A '?' at index 0 is not split off, so "?x=1" becomes the whole uri. Example: "/a?x=1"
        // sets uri "/a" and params {x=1}.
        if (i > 0) {
            this.uri = line.substring(0, i);
            // Put params
            setParams(line.substring(i + 1, line.length()));
        } else {
            // Set uri
            this.uri = line;
        }
        return this;
    }

    /**
     * Parse request line
     */
    public HttpRequestIO parseRequestLine(String line) {

        if (Strings.isEmpty(line)) {
            return this;
        }

        this.requestLine = line;

        // Method
        int first = line.indexOf(" ");
        // With no space in the line, first is -1 and no method is set.
        if (first > 0) {
            setMethod(line.substring(0, first));
        }

        // URI: ?key=val&key=val ...
        int last  = line.lastIndexOf(" HTTP/");
        // Example: in "GET /a?x=1 HTTP/1.1", first is 3 and last is 10. That gives method GET, uri
        // "/a?x=1" from index 4 to 10, and version "1.1" from index 16, past the six characters of
        // " HTTP/".
        if (last > 0) {
            setUri(line.substring(first + 1, last));
            version = line.substring(last + 6, line.length());
        }

        return this;
    }

    /**
     * Parse headers
     */
    public HttpRequestIO parseHeaders(final DataInputStream dis) throws IOException {

        for (String line = dis.readLine() ; line != null && !line.isEmpty(); line = dis.readLine()) {

            // Only the first ": " separates name from value and the rest are rejoined, so "X: a:
            // b" stores X with "a: b". A line without ": ", or with an empty value, leaves one
            // element and throws.
            String[] items = line.split(": ");
            if (items.length == 1) {
                throw new IOException("No key value pair in \n\t" + line);
            }

            String    value = items[1];
            for (int i = 2; i < items.length; i++) {
                value += ": " + items[i];
            }

            headers.add(items[0], value);
        }

        return this;
    }

    public boolean hasBody() {
        if (Strings.isEmpty(this.method)) {
            return false;
        }
        // The check is case-sensitive and relies on setMethod having uppercased the method.
        return this.method.equals("POST") || this.method.equals("PUT") || this.method.equals("PATCH");
    }

    public void parseRequestBody(final InputStream content) throws IOException {

        // Check method
        if (!hasBody()) {
            return;
        }

        // Get content type
        String contentType = headers.getContentType();
        // Without a Content-Type the body is left unread and bodyType stays NONE.
        if (Strings.isEmpty(contentType)) {
            return;
        }

        // Check urlencoded
        if (contentType.startsWith("application/x-www-form-urlencoded")) {

            // startsWith lets parameters such as "; charset=UTF-8" follow the media type.
            parseFormUrlEncoded(content, contentType);

        } else if (contentType.startsWith("multipart/form-data")) {

            // Parse multiparts
            parseMultipart(content, contentType);

        } else {

            // Read data
            parseRawData(content, contentType);
        }
    }

    /**
     * Reads the whole body as text, using the Content-Type charset when one is named, and merges
     * its pairs into params next to any query params.
     */
    public void parseFormUrlEncoded(final InputStream content, final String contentType) throws IOException {

        // Get charset
        String charset = subStr(contentType, "charset=", ";");

        // Get string
        String input = charset != null ? IOUtils.readString(content, charset) : IOUtils.readString(content);
        addParams(input);
        // Set type
        bodyType = BodyType.FORM_URLENCODED;
    }

    /**
     * Keeps the whole body as one string in data for any type other than the two form encodings.
     */
    public void parseRawData(final InputStream content, final String contentType) throws IOException {

        // Get charset
        String charset = subStr(contentType, "charset=", ";");

        // Get string
        data = charset != null ? IOUtils.readString(content, charset) : IOUtils.readString(content);

        // set bodytype
        bodyType = BodyType.RAW;
    }

    /**
     * Parse multipart body
     */
    public void parseMultipart(final InputStream content, final String contentType) throws IOException {

        // extract boundary
        String boundary = subStr(contentType, "boundary=", ";");

        // Without a boundary parameter no parts are read, yet bodyType is still set to MULTIPART.
        if (boundary != null) {
            List<Part> list = Part.parseParts(content, boundary);
            for (Part part : list) {

                // Content disposition
                String  disposition = part.headers.getContentDisposition();
                // text/plain is passed as the default, so a part without its own Content-Type is
                // stored in params.
                String  type        = part.headers.getValue("Content-Type", "text/plain");
                // Example: the disposition form-data; name="file"; filename="a.png" gives the name
                // "file".
                String  name        = subStr(disposition, "name=\"", "\"");

                // Any type containing "text/" is decoded into params; any other type, such as
                // image/png, keeps its raw bytes in files.
                if (type.contains("text/")) {
                    // Charset
                    String charset   = subStr(type, "charset=", ";");
                    if (charset != null) {
                        params.put(name, part.contentAsString(charset));
                    } else {
                        params.put(name, part.contentAsString());
                    }
                } else {
                    files.put(name, part);
                }

            }
        }

        // set bodytype
        bodyType = BodyType.MULTIPART;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb    = new StringBuilder();
        sb.append(method).append(" ").append(uri).append("\n");
        sb.append("Params: ").append(params).append("\n");
        sb.append("Files: ").append(files).append("\n");
        sb.append("Data: ").append(data).append("\n");
        sb.append(headers);
        sb.append("");
        return sb.toString();
    }

    /**
     * Returns the text after the first start up to the next end, or to the end of text when end is
     * absent; null when start is absent. Example: ("multipart/form-data; boundary=xyz",
     * "boundary=", ";") gives "xyz". text must not be null.
     */
    public static String subStr(final String text, final String start, final String end) {
        int beginIndex = text.indexOf(start);
        if (beginIndex == -1) {
            return null;
        }
        beginIndex += start.length();
        int _endindex = text.indexOf(end, beginIndex);
        if (_endindex == -1) {
            _endindex = text.length();
        }
        return text.substring(beginIndex, _endindex);
    }
}
