/*
 * Serves HTTP over sockets: handleRequest, the SocketManager hook, parses one connection into an
 * HttpRequestIO, answers it and closes the socket. processHttpRequest tries the registered routes
 * first and answers OPTIONS preflights for known URIs. Otherwise it serves files or directory
 * listings from publicHtml. Input whose first line is not an accepted request line goes to
 * onRawRequestListener as raw bytes. Each routed or file response gets common headers before
 * writeTo sends it.
 */
package text2barcode.server.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import juno.io.IOUtils;
import juno.util.Dates;
import juno.util.Strings;

import text2barcode.network.CertificateIdentity;
import text2barcode.network.SocketManager;

public class HttpServer extends SocketManager {

    /**
     * Receives every byte of a connection whose first line is not an accepted HTTP request line,
     * including the bytes already read while trying to parse it.
     */
    public interface OnRawRequestListener {
        public void onRawRequest(Socket socket, final byte[] bytes) throws Exception;
    }

    public final HttpRoutes         routes;
    /**
     * When null, the decoded request path is used as the file path itself, and isWithinPublicHtml
     * accepts it.
     */
    public File                     publicHtml;
    public OnRawRequestListener     onRawRequestListener;

    /**
     * Create a server with identity, routes and executor service
     */
    public HttpServer(final CertificateIdentity identity, HttpRoutes httpRoutes, ExecutorService executorService) {
        super(identity, executorService);
        this.routes = httpRoutes;
    }

    /**
     * Create a server with identity and executor service
     */
    public HttpServer(final CertificateIdentity identity, ExecutorService executorService) {
        super(identity, executorService);
        this.routes = new HttpRoutes();
    }

    /**
     * Create a server with identity and routes
     */
    public HttpServer(final CertificateIdentity identity, HttpRoutes httpRoutes) {
        super(identity, EXECUTOR_SERVICE_POOL);
        this.routes = httpRoutes;
    }

    /**
     * Create a server with routes
     */
    public HttpServer(HttpRoutes httpRoutes) {
        this.routes = httpRoutes;
    }

    public HttpServer() {
        this.routes = new HttpRoutes();
    }

    /*
     * (non-Javadoc)
     *
     * @see text2barcode.network.SocketManager#handleRequest(java.net.Socket)
     */
    @Override
    public void handleRequest(Socket socket) {
        // try-with-resources closes both streams when handling ends; the socket is closed
        // afterwards in every case.
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            HttpRequestIO request = new HttpRequestIO();
            request.extractSocketMetadata(socket);
            // The wrapper records every byte read during parsing, so a failed parse can still pass
            // on the complete input.
            InputStreamWithCapture capture = new InputStreamWithCapture(in);
            if (request.parseRequest(capture)) {
                System.out.println(request.requestLine);
                HttpResponseIO response = processHttpRequest(request);
                // Nothing is written when the handler returned null or already closed the socket.
                if (response != null && !socket.isClosed()) {
                    applyResponseHeaders(request, response);
                    response.writeTo(out);
                }
            } else {
                // consume appends the rest of the stream to the bytes already captured.
                ByteArrayOutputStream content = capture.consume();
                if (onRawRequestListener != null) {
                    onRawRequestListener.onRawRequest(socket, content.toByteArray());
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        IOUtils.closeQuietly(socket);
    }

    public HttpResponseIO processHttpRequest(final HttpRequestIO request) throws Exception {
        // A request line that yielded no method or uri gets a 404 without touching routes or
        // files.
        if (request.method == null || request.uri == null) {
            return HttpResponseIO.notFound();
        }
        try {
            HttpRoutes.Resource resource = routes.getResource(request.uri);
            if (resource != null) {
                HttpMethod method = resource.getMethod(request.method);
                // When no handler matches the method, an OPTIONS request is answered as a CORS
                // preflight; any other method falls through to file serving.
                if (method != null) {
                    return method.handle.call(request);
                } else if ("OPTIONS".equalsIgnoreCase(request.method)) {
                    return handleCorsPreflightRequest(request, resource);
                }
            }

            // Example: uri "/docs/a%20b.txt" becomes publicHtml/docs/a b.txt once separators are
            // swapped, percent escapes are decoded and source adds the root.
            String path = request.uri.replace('/', File.separatorChar);
            final File src  = source(new File(URLDecoder.decode(path)));
            if (!isWithinPublicHtml(src)) {
                return HttpResponseIO.notFound();
            }
            return renderFile(src, request.uri);
        } catch (final Exception e) {
            // Controller invokes handlers by reflection, which wraps what they throw, so the cause
            // carries the handler's own message.
            Throwable cause = e.getCause();
            if (cause != null) {
                cause.printStackTrace();
                return HttpResponseIO.internalError(cause.getMessage());
            }
            e.printStackTrace();
            return HttpResponseIO.internalError(e.getMessage());
        }
    }

    public HttpResponseIO handleCorsPreflightRequest(final HttpRequestIO request, HttpRoutes.Resource resource) {
        HttpResponseIO response = new HttpResponseIO(HttpURLConnection.HTTP_OK);
        // HttpMethod.toString returns the method name, so a resource with GET and POST handlers
        // yields "GET, POST".
        response.header("Access-Control-Allow-Methods", Strings.join(resource.methods, ", "));
        response.header("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return response;
    }

    /**
     * Implement common headers for all responses
     */
    public void applyResponseHeaders(final HttpRequestIO request, final HttpResponseIO response) {

        // Runs after the handler, so these lines are appended to whatever headers it already set.
        response.header("Server: JavaServer");
        // Formats the current local time with milliseconds and zone offset in ISO-8601 style.
        response.header("Date: " + Dates.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", new Date()));
        response.header("Access-Control-Allow-Origin: *");
        response.header("Access-Control-Allow-Credentials: true");
        response.header("Connection: keep-alive");
    }

    /**
     * new File(parent, child) treats a child with a leading separator as relative to parent, so
     * "/a" lands at publicHtml/a.
     */
    public File source(final File file) {
        final File ph = publicHtml;
        if (ph != null) {
            return new File(ph, file.toString());
        }
        return file;
    }

    private boolean isWithinPublicHtml(final File src) throws IOException {
        if (publicHtml == null) {
            return true;
        }
        String base = source(new File("")).getCanonicalPath();
        String path = src.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public HttpResponseIO renderFile(final File src, final String url) throws Exception {
        // A missing file gets a 404 with the resolved path as the message.
        if (!src.exists()) {
            return HttpResponseIO.notFound(src.toString());
        }

        if (src.isDirectory()) {
            return renderDirectory(src, url);
        }

        // The type is guessed from the file name first, then from the stream's leading bytes, and
        // defaults to text/html.
        String type = URLConnection.guessContentTypeFromName(src.getName());

        try (FileInputStream in = new FileInputStream(src)) {
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(in);
                if (type == null) {
                    type = "text/html";
                }
            }
            return new HttpResponseIO(HttpURLConnection.HTTP_OK).stream(in, type);
        }
    }

    public HttpResponseIO renderDirectory(final File src, final String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        // listFiles gives no defined order, so when several index.* files exist, any one of them
        // may be served; the first one found replaces the listing entirely.
        for (File it : src.listFiles()) {
            if (it.isFile() && it.getName().startsWith("index.")) {
                return renderFile(it, url);
            }
            String name = it.getName() + (it.isDirectory() ? "/" : "");
            // Example: url "/docs" and entry a.txt give href /docs/a.txt; at url "/" the href is
            // /a.txt, without a double slash.
            String href = url.equals("/") ? ("/" + it.getName()) : (url + "/" + it.getName());
            sb.append("<p><a href='").append(href).append("'>");
            sb.append(name);
            sb.append("</a></p>");
        }
        sb.append("</html>");
        return new HttpResponseIO(HttpURLConnection.HTTP_OK).html(sb.toString());
    }
}
