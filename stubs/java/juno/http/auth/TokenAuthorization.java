/*
 * Replacement of the juno library's TokenAuthorization, written for this project from its
 * callers: "Authorization: <prefix><token>" on every request of a client.
 */
package juno.http.auth;

import juno.http.HttpRequest;

public class TokenAuthorization {

    private final String prefix;
    private final TokenProvider provider;

    public TokenAuthorization(String prefix, TokenProvider provider) {
        this.prefix = prefix;
        this.provider = provider;
    }

    public void authorize(HttpRequest request) throws Exception {
        request.addHeader("Authorization", prefix + provider.getAccessToken());
    }

    /** Forgets the token, so the next request asks for a new one. */
    public void invalidate() {
        provider.setAccessToken(null);
    }
}
