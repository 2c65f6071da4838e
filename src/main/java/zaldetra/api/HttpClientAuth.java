/*
 * Transport that puts an Authorization header on each request and turns any reply other than 200
 * into an IOException carrying the status and body. The header value comes from the OnAuth
 * callback the first time it is needed and is then reused until setToken replaces it. Both token
 * accessors are synchronized, so concurrent first requests trigger only one login.
 */
package zaldetra.api;

import java.io.IOException;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.http.URLConnectionTransport;

public class HttpClientAuth extends URLConnectionTransport {
    public String token;
    public final OnAuth onAuth;

    public HttpClientAuth(OnAuth onAuth) {
        this.onAuth = onAuth;
    }

    @Override
    public HttpResponse send(HttpRequest request) throws Exception {
        preExecute(request);

        HttpResponse respBody = super.send(request);

        // Any status other than exactly 200 is an error, for example a 201 or a 204.
        if (respBody.code != 200) {
            throw new IOException("Server error " + respBody.code + "\n" + respBody.readString());
        }

        return respBody;
    }

    public void preExecute(HttpRequest request) throws IOException {
        try {
            String authorization = getToken();
            request.addHeader("Authorization", authorization);
        } catch (IOException e) {
            throw e;

        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public synchronized String getToken() throws Exception{
        // Passing null to setToken forces the next request to log in again.
        if (token == null) {
            token = onAuth.auth();
        }
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public static interface OnAuth {
        public String auth() throws Exception;
    }
}
