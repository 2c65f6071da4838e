/*
 * Stand-in for the outside servers the program calls, written for this project: the portal
 * (login, location, advertising banners, stores, licence verification, trial, daily ping), the
 * free-limits file, the update check and the ZPL label render service. It answers plainly from
 * stubs/portal/data.json; images are blank. The licence verification always answers "not active"
 * and the trial request always answers an error.
 *
 * Start: java -cp <classpath> standin.PortalStandIn [port] [data.json]   (default 8585)
 * Point the program at it with the settings named in the README (t2b.portal.url, ...).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PortalStandIn {

    private static final Pattern RENDER = Pattern.compile("/render/v1/printers/(\\d+)dpmm/labels/([\\d.]+)x([\\d.]+)/\\d+/?");

    private final HttpServer server;
    private final JSONObject data;

    private PortalStandIn(int port, Path dataFile) throws IOException {
        data = new JSONObject(Files.readString(dataFile));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on the loopback port (0 = any free port). */
    public static PortalStandIn start(int port, Path dataFile) throws IOException {
        PortalStandIn standIn = new PortalStandIn(port, dataFile);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/free.json")) {
                json(ex, 200, data.getJSONObject("freeLimits"));
            } else if (path.equals("/update.json")) {
                json(ex, 200, data.getJSONObject("update"));
            } else if (path.startsWith("/banners/")) {
                send(ex, 200, "image/png", blankPng(600, 300));
            } else if (path.startsWith("/render/")) {
                Matcher m = RENDER.matcher(path);
                if (!m.matches()) {
                    json(ex, 404, new JSONObject().put("error", "unknown label size"));
                    return;
                }
                // The ZPL posted as the body was already read and dropped at the top of handle, so
                // the reply is a blank white PNG sized from the path, not a drawn label as a
                // render service returns; the size in dots is inches times 25.4 times dots per mm,
                // so 8dpmm and 4x6 give round(812.8) = 813 by round(1219.2) = 1219.
                int dpmm = Integer.parseInt(m.group(1));
                int w = Math.round(Float.parseFloat(m.group(2)) * 25.4f * dpmm);
                int h = Math.round(Float.parseFloat(m.group(3)) * 25.4f * dpmm);
                send(ex, 200, "image/png", blankPng(w, h));
            } else if (path.equals("/portal/auth/login")) {
                // Any request to this path gets a token, whatever credentials it carries, where a
                // real login refuses wrong ones.
                json(ex, 200, new JSONObject().put("token", token()));
            } else if (path.startsWith("/portal/")) {
                // Any header starting with "Bearer " passes; the token is neither decoded nor
                // checked against its exp claim here.
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ")) {
                    json(ex, 401, new JSONObject().put("status", "error").put("message", "Unauthorized"));
                    return;
                }
                portal(ex, path.substring("/portal/".length()));
            } else {
                json(ex, 404, new JSONObject().put("status", "error").put("message", "Not found"));
            }
        } catch (RuntimeException e) {
            json(ex, 500, new JSONObject().put("status", "error").put("message", String.valueOf(e)));
        }
    }

    private void portal(HttpExchange ex, String path) throws IOException {
        if (path.equals("api/location")) {
            json(ex, 200, data.getJSONObject("location"));
        } else if (path.equals("marketings/banners")) {
            JSONObject ads = new JSONObject().put("Markpayment", new JSONObject().put("Freemium", data.getJSONObject("freemium")));
            json(ex, 200, new JSONObject().put("status", "ok").put("url", baseUrl() + "banners/").put("message", new JSONArray().put(ads)));
        } else if (path.startsWith("stores/get/")) {
            json(ex, 200, new JSONObject().put("status", "ok").put("url", baseUrl() + "banners/").put("message", data.getJSONArray("stores")));
        } else if (path.equals("licenses/verify")) {
            json(ex, 200, new JSONObject().put("activate", false).put("message", new JSONObject().put("detail", "The licence is not active")));
        } else if (path.equals("demos/request")) {
            json(ex, 200, new JSONObject().put("status", "error").put("message", "The trial is not available"));
        } else if (path.equals("stats/average")) {
            json(ex, 200, new JSONObject().put("status", "ok"));
        } else {
            json(ex, 404, new JSONObject().put("status", "error").put("message", "Not found"));
        }
    }

    /** An unsigned JWT valid for an hour. */
    private static String token() {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(new JSONObject().put("exp", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + ".";
    }

    private static byte[] blankPng(int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8585;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/portal/data.json");
        PortalStandIn standIn = start(port, dataFile);
        System.out.println("Portal stand-in on " + standIn.baseUrl());
    }
}
