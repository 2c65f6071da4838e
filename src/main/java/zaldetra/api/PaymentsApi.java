/*
 * Client for the payments service's licence endpoints: activation, deactivation and trial
 * validation. It acts as the OnAuth callback of its own HttpClientAuth transport, so the first
 * request logs in and the returned "type token" string is sent as the Authorization header of
 * later requests. Each endpoint posts a form with JSON Accept and XMLHttpRequest headers and
 * returns a Task parsed as a JSONObject.
 */
package zaldetra.api;

import java.util.Date;

import juno.concurrent.Task;
import juno.http.FormBody;
import juno.http.Headers;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.storage.AppData;

public class PaymentsApi implements HttpClientAuth.OnAuth {
    private static final PaymentsApi INSTANCE = new PaymentsApi();

    /**
     * Passing this during field initialization works because auth is only called later, when a
     * request is first sent.
     */
    final HttpClient cli = new HttpClient(new HttpClientAuth(this)).setDebug(false);

    private PaymentsApi(){}

    public static PaymentsApi get() {
        return INSTANCE;
    }

    public static String url(String path) {
        String server = "https://payments.example/";
        return server + path;
    }

    public String auth() throws Exception {
        FormBody body = new FormBody()
            .add("email", "no-reply@mail.example")
            .add("password", "PAYMENTS_PASSWORD_PLACEHOLDER");

        // Sent with the request's own send, not through cli's HttpClientAuth transport, so
        // getToken is not re-entered during login.
        HttpRequest request = new HttpRequest("POST", url("api/auth/login"), body);
        JSONObject json = request.send(JSONObject.class);
        String token_type = json.optString("token_type");
        String access_token = json.optString("access_token");

        // For example, token_type "Bearer" and access_token "abc" give "Bearer abc".
        return token_type + " " + access_token;
    }

    public Task<JSONObject> activar(String licencia, String correo, boolean promociones) {
        // licencia and correo must be non-null, because both are trimmed before sending.
        FormBody body = new FormBody()
            .add("mac", AppData.get().deviceId)
            .add("version", "2.2.7")
            .add("licencia", licencia.trim())
            .add("software_id", 2)
            .add("correo", correo.trim())
            .add("promociones", (promociones? 1: 0));
        HttpRequest request = new HttpRequest("POST", url("api/activar"), body);
        // Replacing the headers here does not drop authorization, because HttpClientAuth adds that
        // header at send time.
        request.setHeaders(Headers.of(
            "Accept", "application/json",
            "X-Requested-With", "XMLHttpRequest"
        ));

        return cli.newTask(request, JSONObject.class);
    }

    public Task<JSONObject> desactivar(String licencia) {
        FormBody body = new FormBody()
                .add("licencia", licencia.trim());
        HttpRequest request = new HttpRequest("POST", url("api/desactivar"), body);
        request.setHeaders(Headers.of(
            "Accept", "application/json",
            "X-Requested-With", "XMLHttpRequest"
        ));

        return cli.newTask(request, JSONObject.class);
    }

    public Task<JSONObject> prueba(Date fechaVigencia) {
        FormBody body = new FormBody()
            .add("mac_address", AppData.get().deviceId)
            .add("software_id", 2)
            .add("version", "2.2.7")
            .add("fecha", Dates.format("yyyy-MM-dd", fechaVigencia));
        HttpRequest request = new HttpRequest("POST", url("api/validar-demo"), body);
        request.setHeaders(Headers.of(
            "Accept", "application/json",
            "X-Requested-With", "XMLHttpRequest"
        ));

        return cli.newTask(request, JSONObject.class);
    }
}
