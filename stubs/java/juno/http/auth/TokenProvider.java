/*
 * Replacement of the juno library's TokenProvider, written for this project from its callers.
 */
package juno.http.auth;

public interface TokenProvider {

    String getAccessToken() throws Exception;

    void setAccessToken(String token);
}
