package zaldetra.schedule;

import java.util.TimerTask;

import juno.http.HttpRequest;

import org.json.JSONObject;

import zaldetra.config.AppConfigs;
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
            HttpRequest request = new HttpRequest("GET", "https://vendor.example/app/free.json");
            JSONObject json = request.send(JSONObject.class);
            AppConfigs.setPrintLimitForFreeVersion(json.optInt("printLimit", 5));
            AppConfigs.setTemplatesLimitForFreeVersion(json.optInt("templatesLimit", 3));
            AppConfigs.setSecsWaitingHideAds(json.optInt("secsWaitingHideAds", 10));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppDemo appDemo = AppDemo.get();
        if (appDemo.isTrialValid()) {
            appDemo.requestTrial();
        }
    }

}
