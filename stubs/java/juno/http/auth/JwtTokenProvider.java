/*
 * Replacement of the juno library's JwtTokenProvider, written for this project from its callers:
 * a JWT kept in a file, refreshed through the callback when missing or past its "exp".
 */
package juno.http.auth;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import juno.io.Files;

import org.json.JSONObject;

public class JwtTokenProvider implements TokenProvider {

    public interface OnTokenRefresh {
        void onTokenRefresh(JwtTokenProvider provider) throws Exception;
    }

    private final File storage;
    private final OnTokenRefresh onTokenRefresh;
    private String token;

    public JwtTokenProvider(File storage, OnTokenRefresh onTokenRefresh) {
        this.storage = storage;
        this.onTokenRefresh = onTokenRefresh;
    }

    @Override
    public synchronized String getAccessToken() throws Exception {
        if (token == null && storage.isFile()) {
            token = Files.readString(storage).trim();
        }
        if (token == null || token.isEmpty() || isExpired(token)) {
            token = null;
            onTokenRefresh.onTokenRefresh(this);
        }
        return token;
    }

    @Override
    public synchronized void setAccessToken(String token) {
        this.token = token;
        try {
            if (token == null) {
                storage.delete();
            } else {
                Files.write(storage, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True when the payload's exp (seconds) has passed, or the token cannot be read. */
    static boolean isExpired(String jwt) {
        try {
            String payload = jwt.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
            return claims.has("exp") && claims.getLong("exp") * 1000 <= System.currentTimeMillis();
        } catch (RuntimeException e) {
            return true;
        }
    }
}
