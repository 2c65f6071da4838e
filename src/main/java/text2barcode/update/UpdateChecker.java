/*
 * Asks the update URL for a JSON description of the latest release and compares its version with
 * CURRENT_VERSION. check runs the request in an AsyncTask and yields the details only when the
 * remote version is newer.
 */
package text2barcode.update;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;
import juno.http.HttpRequest;

import org.json.JSONObject;

import text2barcode.config.AppConfigs;

/**
 * Consulta si hay una versión más nueva que esta (AppConfigs.updateUrl).
 */
public final class UpdateChecker {

    /**
     * The local version that the remote latestVersion is compared against.
     */
    public static final String CURRENT_VERSION = "5.2.6";

    public static class UpdateInfo {

        public String latestVersion;
        public boolean forceUpdate;
        public String downloadUrl;
        public String notes;
    }

    private UpdateChecker() {
    }

    /**
     * The update info, or null when this version is the latest.
     */
    public static Task<UpdateInfo> check() {
        return new AsyncTask<>(() -> {
            JSONObject json = new HttpRequest("GET", AppConfigs.updateUrl()).send(JSONObject.class);
            UpdateInfo info = new UpdateInfo();
            // A missing latestVersion falls back to the current version, so compare returns 0 and
            // the task yields null.
            info.latestVersion = json.optString("latestVersion", CURRENT_VERSION);
            info.forceUpdate = json.optBoolean("forceUpdate", false);
            info.downloadUrl = json.optString("downloadUrl", null);
            info.notes = json.optString("notes", "");
            return compare(info.latestVersion, CURRENT_VERSION) > 0 ? info : null;
        });
    }

    /**
     * Compares dotted versions number by number ("5.10" is newer than "5.9").
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Non-digits become 0 and missing parts count as 0, so "5.2" equals "5.2.0", and
            // "5.10" against "5.9" compares 10 with 9.
            int n = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int m = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (n != m) {
                return Integer.compare(n, m);
            }
        }
        return 0;
    }
}
