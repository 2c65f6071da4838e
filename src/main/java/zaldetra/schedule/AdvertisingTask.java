package zaldetra.schedule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.Files;
import juno.io.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.config.AppConfigs;
import text2barcode.models.Advertising;
import zaldetra.utils.FileManager;
import zaldetra.utils.LicenseManager;
import text2barcode.utils.Log;

public class AdvertisingTask extends TimerTask {

    private static final String ADS_DIR = AppConfigs.ADVERTISING_DIRECTORY_PATH;

    private static final String BANNER_DIR = Paths.join(ADS_DIR, "banners");

    private static final String CURRENT_ADS = Paths.join(ADS_DIR, "current-ads.json");

    private static final String CACHE_ADS = Paths.join(ADS_DIR, "cache-ads.json");

    @Override
    public void run() {
        if (LicenseManager.get().isActiveKey()) {
            // ya tiene llave no necesita publicidad
            return;
        }
        try {
            validAdvertisingCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Actualiza los archivos de configuración de la publicidad
     * obteniendo esta información del servidor
     */
    private void validAdvertisingCache() throws Exception {
        Log.d("AdvertisingService.validAdvertisingCache");

        File cacheFile = FileManager.file(CACHE_ADS);

        JSONObject currentAds = advertisedByLocation();
        // obtiene los valores desde el servidor
        File currentAdsFile = FileManager.file(CURRENT_ADS);
        Files.write(currentAdsFile, currentAds.toString(1), false, "UTF-8");

        if (!cacheFile.exists()) {
            updateAdvertisingCache(currentAds, currentAdsFile);
            return;
        }
        long diff = FileManager.compareByByte(currentAdsFile, cacheFile);
        if (diff != -1) {
            updateAdvertisingCache(currentAds, currentAdsFile);
        }
    }

    /**
     * @return la respuesta del servidor con 'status', 'url' (base de los
     * banners) y 'message' (lista de publicidad por ambiente)
     */
    public JSONObject advertisedByLocation() throws Exception {
        Log.d("AdvertisingService.advertisedByLocation");
        PortalApi portalApi = PortalApi.get();
        JSONObject result = (JSONObject) portalApi.advertisedByLocation().sync();
        String message = result.optString("status");
        if ("error".equals(message)) {
            throw new Exception(result.optString("message"));
        }
        return result;
    }

    /**
     * Actualiza la configuración de la publicidad y descarga los banners
     *
     * @param currentAds Es la ultima configuración descargada de la publicidad
     * de la cual vamos actualizar el cache
     * @param currentAdsFile El arhivo que se desea copiar el cache (cache
     * file=current file)
     */
    private void updateAdvertisingCache(JSONObject currentAds, File currentAdsFile)
            throws Exception {
        Log.d("AdvertisingService.updateAdvertisingCache");

        List<Advertising> oldRecords = Advertising.dao.all();

        // eliminamos todos los registros actuales y descargamos los nuevos
        Advertising.dao.deleteAll();
        // borramos todos los banners actuales
        clearBanners();

        List<Advertising> newRecords = new ArrayList<>();

        JSONArray message = currentAds.optJSONArray("message");
        String baseUrl = currentAds.optString("url");
        for (int i = 0; i < message.length(); i++) {
            // itera sobre cada ambiente: markpayment,freemium, etc
            JSONObject ads = message.optJSONObject(i);
            if (ads == null) {
                continue;
            }
            JSONObject markpayment = ads.optJSONObject("Markpayment");
            if (markpayment == null) {
                continue;
            }
            JSONObject freemium = markpayment.optJSONObject("Freemium");
            if (freemium == null) {
                continue;
            }
            JSONArray links = freemium.getJSONArray("link");
            JSONArray banners = freemium.getJSONArray("banners");
            for (int j = 0; j < banners.length(); j++) {
                Advertising advertising = new Advertising();
                advertising.pageUrl = links.getString(j);
                advertising.email = freemium.optString("email");
                advertising.phone = freemium.optString("phone");
                advertising.whatsapp = freemium.optString("whatsapp");
                advertising.bannerName = banners.optString(j);
                advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldRecords);

                File banner = dowloadBanner(baseUrl, advertising.bannerName);
                if (banner != null) {
                    advertising.bannerPath = banner.toString();
                }

                newRecords.add(advertising);
            }
        }

        Advertising.dao.save(newRecords);

        // copia el current como cache
        File cacheFile = FileManager.file(CACHE_ADS);
        Files.copy(currentAdsFile, cacheFile);
    }

    static void clearBanners() {
        File dir = FileManager.dir(BANNER_DIR);
        FileManager.delete(dir.listFiles());
    }

    /**
     * Descarga el banner y establece la ruta del banner
     *
     * @param baseUrl Url donde se encuentra los banners
     * @param name nombre el banner a descargar
     * @return RUTA del banner descargado en local pc
     */
    static File dowloadBanner(String baseUrl, String name) throws Exception {
        Log.d("AdvertisingService.dowloadBanner url:%s name:%s", baseUrl, name);
        if (!isInsideDir(new File(BANNER_DIR), name)) {
            Log.d("AdvertisingService.dowloadBanner invalid name:%s", name);
            return null;
        }
        HttpRequest request = new HttpRequest("GET", baseUrl + name);
        FileResponseBodyConverter convert = new FileResponseBodyConverter()
                .setDir(BANNER_DIR)
                .setName(name);
        return request.send(convert);
    }

    private static boolean isInsideDir(File dir, String name) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static void main(String[] args) throws Exception {
        PortalApi portalApi = PortalApi.get();
        JSONObject result = (JSONObject) portalApi.advertisedByLocation().sync();
        System.out.println(result.toString(1));
    }

}
