/*
 * Wraps the portal's HTTP endpoints around one shared client whose requests carry a "Bearer "
 * token from a JWT provider kept in a file under the user data directory. When the provider needs
 * a new token it calls onTokenRefresh, which logs in with a standalone request and stores the
 * returned token. The location-based calls first fetch the caller's location through ipLocation,
 * whose reply is cached on disk for a day. They then pass its ISO codes to a private request
 * builder, all inside an AsyncTask. Every public method returns a Task parsed as a JSONObject.
 */
package text2barcode.api;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.RequestBody;
import juno.http.auth.JwtTokenProvider;
import juno.http.auth.TokenAuthorization;
import juno.http.auth.TokenProvider;
import juno.http.cache.CacheInterceptor;

import org.json.JSONObject;

import juno.util.Dates;

import text2barcode.config.AppConfigs;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;

public class PortalApi {
    /**
     * Created eagerly when the class loads, so the token file and client exist before the first
     * get().
     */
    private static final PortalApi INSTANCE = new PortalApi();

    final HttpClient cli;

    private PortalApi(){
        File tokenStorage = FileManager.file(FileManager.userDataDir, "sessionStorage", "PortalApi.jwt");
        // onTokenRefresh is already assigned here because instance field initializers run before
        // the constructor body, even though the field is declared further down.
        TokenProvider tokenProvider = new JwtTokenProvider(tokenStorage, onTokenRefresh);
        cli = new HttpClient().setAuthorization(new TokenAuthorization("Bearer ", tokenProvider)).setDebug(false);
    }

    public static PortalApi get() {
        return INSTANCE;
    }

    /**
     * Joins with no separator, so the configured portal URL has to end in "/" for paths such as
     * "auth/login" to form a valid address.
     */
    public static String baseUrl(String path) {
        // The portal's address is a setting (AppConfigs.portalUrl)
        String server = AppConfigs.portalUrl();
        return server + path;
    }

    /**
     * The login is sent with the request's own send rather than through cli, so it does not go
     * through the token authorization it is renewing. optString turns a reply without "token" into
     * an empty token instead of an exception.
     */
    final JwtTokenProvider.OnTokenRefresh onTokenRefresh = provider->{
        FormBody body = new FormBody()
            .add("email", "no-reply@mail.example")
            .add("password", "PORTAL_PASSWORD_PLACEHOLDER");

        HttpRequest request = new HttpRequest("POST", baseUrl("auth/login"), body);

        JSONObject response = request.send(JSONObject.class);

        String access_token = response.optString("token");
        provider.setAccessToken(access_token);
    };

    /**
     * Posts both ISO codes as a JSON body; the public overload supplies them from ipLocation.
     */
    private Task<JSONObject> advertisedByLocation(String countryIso, String regionIso) {
        JSONObject data = new JSONObject();
        data.put("countryIso", countryIso);
        data.put("regionIso", regionIso);

        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("marketings/banners"), reqBody);
        return cli.newTask(request, JSONObject.class);
    }

    public Task<JSONObject> advertisedByLocation() {
        // Both inner tasks are run with sync inside this AsyncTask, so the banner request starts
        // only after the location reply. getString throws if "countryIso" or "regionIso" is
        // missing, which fails the task.
        return new AsyncTask<>(()->{
            JSONObject ipLocation = ipLocation().sync();
            String countryIso = ipLocation.getString("countryIso");
            String regionIso = ipLocation.getString("regionIso");
            return advertisedByLocation(countryIso, regionIso).sync();
        });
    }

    private Task<JSONObject> stores(String countryIso) {
        // The country code becomes the last path segment, for example "MX" gives "stores/get/MX".
        HttpRequest request = new HttpRequest("GET", baseUrl("stores/get/" + countryIso));
        return cli.newTask(request, JSONObject.class);
    }

    public Task<JSONObject> stores() {
        return new AsyncTask<>(()->{
            JSONObject ipLocation = ipLocation().sync();
            return stores(ipLocation.getString("countryIso")).sync();
        });
    }

    public Task<JSONObject> ipLocation() {
        HttpRequest request = new HttpRequest("GET", baseUrl("api/location"));
        File storage = FileManager.file(FileManager.userDataDir, "cache", "HttpCli", "HttpCacheInterceptor.xml");
        // The cache expiry is computed on each call as one calendar day after the call.
        Calendar nextExpireAt = Calendar.getInstance();
        nextExpireAt.add(Calendar.DAY_OF_MONTH, 1);

        return cli.newTask(request, JSONObject.class)
            .setInterceptor(new CacheInterceptor(storage, nextExpireAt));
    }

    /**
     * Asks the portal whether the licence key is active on this device; the reply carries
     * "activate" and, when active, "message.expireAt".
     */
    public Task<JSONObject> verify(String licenseKey, String deviceId) {
        FormBody body = new FormBody()
            .add("license", licenseKey)
            .add("deviceId", deviceId);
        HttpRequest request = new HttpRequest("POST", baseUrl("licenses/verify"), body);
        return cli.newTask(request, JSONObject.class);
    }

    /**
     * The daily usage ping of this device.
     */
    public Task<JSONObject> average() {
        // deviceId must already be set in AppData; App.start sets it before any window is shown.
        FormBody body = new FormBody()
            .add("deviceId", AppData.get().deviceId)
            .add("version", "5.2.6");
        HttpRequest request = new HttpRequest("POST", baseUrl("stats/average"), body);
        return cli.newTask(request, JSONObject.class);
    }

    /**
     * Requests the trial up to the proposed end date; the reply's "message.date" is the end the
     * portal grants, or "status":"error".
     */
    public Task<JSONObject> getDemo(Date proposedEnd) {
        FormBody body = new FormBody()
            .add("deviceId", AppData.get().deviceId)
            .add("date", Dates.format("yyyy-MM-dd", proposedEnd));
        HttpRequest request = new HttpRequest("POST", baseUrl("demos/request"), body);
        return cli.newTask(request, JSONObject.class);
    }

    static public void main(String... args) throws Exception {
        PortalApi api = PortalApi.get();

        // Calls the private stores overload directly with a fixed country and prints the reply
        // with an indent of 1.
        JSONObject resut = api.stores("MX").sync();
        System.out.println(resut.toString(1));
    }
}
