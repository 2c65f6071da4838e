/*
 * Replacement of the juno library's URLConnectionTransport, written for this project from its
 * callers: sends a request through java.net.URLConnection and reads the whole reply, whatever its
 * status. A URL that is not HTTP (jar:, file:) is read as a 200 reply.
 */
package juno.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class URLConnectionTransport {

    public HttpResponse send(HttpRequest request) throws Exception {
        URLConnection connection = new URL(request.url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            try (InputStream in = connection.getInputStream()) {
                return new HttpResponse(200, new Headers(), in.readAllBytes());
            }
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        try {
            http.setConnectTimeout(15000);
            http.setReadTimeout(30000);
            http.setRequestMethod(request.method);
            for (int i = 0; i < request.headers.size(); i++) {
                http.addRequestProperty(request.headers.getName(i), request.headers.getValue(i));
            }
            if (request.body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", request.body.contentType);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(request.body.getBytes());
                }
            }
            int code = http.getResponseCode();
            Headers headers = new Headers();
            for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        headers.add(header.getKey(), value);
                    }
                }
            }
            InputStream stream = code >= 400 ? http.getErrorStream() : http.getInputStream();
            byte[] body = new byte[0];
            if (stream != null) {
                try (InputStream in = stream) {
                    body = in.readAllBytes();
                }
            }
            return new HttpResponse(code, headers, body);
        } finally {
            http.disconnect();
        }
    }
}
