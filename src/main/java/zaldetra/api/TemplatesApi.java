/*
 * Client for the templates back end. It authenticates the same way as PaymentsApi, through an
 * HttpClientAuth transport whose token comes from auth on the first request. downloadzip fetches
 * the template archive and saves the response body as a file in the user temp directory.
 */
package zaldetra.api;

import java.io.File;

import juno.concurrent.Task;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;

import org.json.JSONObject;

import zaldetra.utils.FileManager;

public class TemplatesApi implements HttpClientAuth.OnAuth {
    private static final TemplatesApi INSTANCE = new TemplatesApi();

    final HttpClient cli = new HttpClient(new HttpClientAuth(this)).setDebug(false);

    private TemplatesApi(){}

    public static TemplatesApi get() {
        return INSTANCE;
    }

    public static String url(String path) {
        String server = "https://templates-back.example/";
        return server + path;
    }

    public String auth() throws Exception {
        FormBody body = new FormBody()
                .add("email", "templates@mail.example")
                .add("password", "TEMPLATES_PASSWORD_PLACEHOLDER");

        // Sent directly rather than through cli, so the login does not re-enter the transport's
        // token lookup.
        HttpRequest request = new HttpRequest("POST", url("users/login"), body);
        JSONObject json = request.send(JSONObject.class);
        String token = json.optString("token");

        // The "Bearer " prefix is added here because HttpClientAuth sends the returned string
        // unchanged.
        return "Bearer " + token;
    }

    public Task<File> downloadzip() {
        // %20 is an encoded space inside the path segment.
        HttpRequest request = new HttpRequest("GET",  url("templates/download/PDF%20Label%20Cut"));
        // The task result is the File that the converter writes in userTmpDir.
        FileResponseBodyConverter convert = new FileResponseBodyConverter().setDir(FileManager.userTmpDir);
        return cli.newTask(request, convert);
    }
}
