package text2barcode.schedule;

import java.time.LocalDate;
import java.util.Date;
import java.util.TimerTask;

import juno.http.HttpRequest;
import juno.util.Dates;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.license.LicenseManager;
import text2barcode.storage.AppData;
import text2barcode.storage.AppTrial;
import text2barcode.storage.core.LocalStorage;
import text2barcode.utils.Log;

public class LicenseTask extends TimerTask {

    @Override
    public void run() {
        // Each step is isolated, so one failure does not skip the others.
        try {
            checkLicenseValidity();
        } catch (Exception ex) {
            Log.e(ex);
        }

        try {
            updateFreeVersionLimits();
        } catch (Exception ex) {
            Log.e(ex);
        }

        try {
            performDailyAverageCheck();
        } catch (Exception ex) {
            Log.e(ex);
        }

    }

    /**
     * Performs a daily average check if the last check date is not today.
     * @throws Exception if the average check fails.
     */
    void performDailyAverageCheck() throws Exception {
        if (shouldPerformDailyCheck()) {
            PortalApi api = PortalApi.get();
            JSONObject result = api.average().sync();
            Log.d("LicenseTask.performDailyAverageCheck:" + result.toString(1));

            // The date is recorded only after the request succeeds, so a failure is retried on the
            // next run.
            updateLastCheckDate();
        }
    }

    /**
     * Compares the last check date stored in the preferences with today's date.
     *
     * @return true if no check has been recorded for today.
     */
    public static boolean shouldPerformDailyCheck() {
        var prefs = LocalStorage.get(LicenseTask.class);
        String lastShownDate = prefs.getString("lastCheckDate", "");
        String todayDate = LocalDate.now().toString();
        // Plain ISO date string comparison in the local time zone, for example "2024-01-01". An
        // empty stored value always triggers a check.
        return !lastShownDate.equals(todayDate);
    }

    /**
     * Updates the last check date in the user's preferences.
     */
    public static void updateLastCheckDate() {
        var prefs = LocalStorage.get(LicenseTask.class);
        prefs.put("lastCheckDate", LocalDate.now().toString());
        prefs.apply();
    }

    private void checkLicenseValidity() throws Exception {
        Log.d("LicenseTask.checkLicenseValidity");
        syncLicenseWithServer();
    }

    private void syncLicenseWithServer() throws Exception {
        var appData = AppData.get();
        var license = LicenseManager.get();
        var portalApi = PortalApi.get();
        JSONObject verify = portalApi.verify(appData.licenseKey, appData.deviceId).sync();
        var message = verify.optJSONObject("message");
        var activate = verify.optBoolean("activate", false);
        // A missing "activate" counts as inactive and removes the local activation.
        if (activate) {
            Date expireAt;
            if (message != null && message.has("expireAt")) {
                expireAt = Dates.toDate(message.optString("expireAt"));
            } else {
                // Without an expiry from the server, the locally stored endDate, taken as epoch
                // milliseconds, is used.
                expireAt = new Date(appData.endDate);
            }
            license.saveActivation(appData.licenseKey, appData.emailCli, expireAt);
        } else {
            license.removeActivation();
            Log.d("LicenseTask.syncLicenseWithServer:" + verify.toString(1));
        }
        Events.notifyMainFrameUpdate();
    }

    private void updateFreeVersionLimits() throws Exception {
        if (LicenseManager.get().isActiveKey()) {
            return; // Do not perform any action if the licenseKey is valid
        }
        Log.d("LicenseTask.updateFreeVersionLimits");
        try {
            var request = new HttpRequest("GET", AppConfigs.freeLimitsUrl());
            var json = request.send(JSONObject.class);
            // Defaults apply when a key is missing. A failed request leaves the previous limits
            // unchanged and the trial check still runs.
            AppConfigs.setFreeVersionPrintLimit(json.optInt("printLimit", 5));
            AppConfigs.setFreeVersionTemplateLimit(json.optInt("templatesLimit", 3));
            AppConfigs.setWaitTimeToHideAds(json.optInt("secsWaitingHideAds", 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check and update limits of demo license key
        var appDemo = AppTrial.get();
        if (appDemo.isTrialValid()) {
            appDemo.requestTrial();
        }
    }

    /**
     * Repeatedly verifies a license against the portal and prints the failed verifications.
     *
     * @param args Command line arguments.
     * @throws Exception if a verification request fails.
     */
    public static void main(String[] args) throws Exception {
        var portalApi = PortalApi.get();
        // Manual diagnostic loop that sends one request every 5 seconds and runs practically
        // indefinitely.
        for (var i = 0; i < 1000000000; i++) {
            JSONObject verify = portalApi.verify("YOUR_LICENSE_KEY", "YOUR_DEVICE_ID").sync();
            if (!verify.optBoolean("activate", false)) {
                System.err.println(verify.toString(1));
                System.err.println("---");
            }
            Thread.sleep(5000);
        }
    }

}
