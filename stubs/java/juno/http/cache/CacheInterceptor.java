/*
 * Replacement of the juno library's CacheInterceptor, written for this project from its callers:
 * successful GET bodies kept in a Properties XML file, by URL, until the given time.
 */
package juno.http.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.Properties;

import juno.http.HttpRequest;

public class CacheInterceptor {

    private final File storage;
    private final Calendar expireAt;

    public CacheInterceptor(File storage, Calendar expireAt) {
        this.storage = storage;
        this.expireAt = expireAt;
    }

    private Properties load() {
        Properties properties = new Properties();
        if (storage.isFile()) {
            try (InputStream in = new FileInputStream(storage)) {
                properties.loadFromXML(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    /** The stored body of a GET that has not expired, or null. */
    public synchronized byte[] get(HttpRequest request) {
        if (!"GET".equals(request.method)) {
            return null;
        }
        Properties properties = load();
        String body = properties.getProperty(request.url);
        long until = Long.parseLong(properties.getProperty(request.url + "#expireAt", "0"));
        return body != null && System.currentTimeMillis() < until ? Base64.getDecoder().decode(body) : null;
    }

    public synchronized void put(HttpRequest request, byte[] body) {
        if (!"GET".equals(request.method)) {
            return;
        }
        Properties properties = load();
        properties.setProperty(request.url, Base64.getEncoder().encodeToString(body));
        properties.setProperty(request.url + "#expireAt", String.valueOf(expireAt.getTimeInMillis()));
        storage.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(storage)) {
            properties.storeToXML(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
