/*
 * Runs on a timer to refresh the free-version print, template and ad-wait limits from a remote
 * URL, and then renews a trial that is still valid. Nothing happens once LicenseManager reports an
 * active key.
 */
package zaldetra.schedule;

import java.util.TimerTask;

import juno.http.HttpRequest;

import org.json.JSONObject;

import text2barcode.config.AppConfigs;
import zaldetra.storage.AppDemo;
import zaldetra.utils.LicenseManager;

public class LicenseTask extends TimerTask {

    @Override
    public void run() {
        try {
            updateFreeVersionLimits();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifica si tiene llave activa, si no la tiene obtiene los nuevos valor
     * de los limites de la versión gratuita.
     */
    private void updateFreeVersionLimits() throws Exception {
        if (LicenseManager.get().isActiveKey()) {
            // no requiere estos limites
            return;
        }
        try {
            HttpRequest request = new HttpRequest("GET", AppConfigs.freeLimitsUrl());
            JSONObject json = request.send(JSONObject.class);
            // The defaults 5, 3 and 10 apply only when the response lacks the key. A failed
            // request skips all three setters.
            AppConfigs.setFreeVersionPrintLimit(json.optInt("printLimit", 5));
            AppConfigs.setFreeVersionTemplateLimit(json.optInt("templatesLimit", 3));
            AppConfigs.setWaitTimeToHideAds(json.optInt("secsWaitingHideAds", 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppDemo appDemo = AppDemo.get();
        // Only a trial that is already valid is renewed. Any exception from requestTrial
        // propagates to run, which prints it.
        if (appDemo.isTrialValid()) {
            appDemo.requestTrial();
        }
    }

}
