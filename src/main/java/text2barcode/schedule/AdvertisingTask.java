/*
 * Refreshes locally stored advertising on a timer, but only while no license key is active. It
 * fetches the location-based ad list from the portal and writes it to current-ads.json. The stored
 * records and banners are rebuilt when cache-ads.json is absent or when comparing the two files
 * does not return -1. A rebuild replaces every Advertising record, empties the banner directory,
 * downloads each banner by name, and finally copies the current file over the cache file.
 */
package text2barcode.schedule;

import java.io.File;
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
import text2barcode.license.LicenseManager;
import text2barcode.models.Advertising;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

public class AdvertisingTask extends TimerTask {

    private static final String ADS_DIR = Paths.join(AppConfigs.ADVERTISING_DIRECTORY_PATH);
    private static final String BANNER_DIR = Paths.join(ADS_DIR, "banners");
    private static final String CURRENT_ADS = Paths.join(ADS_DIR, "current-ads.json");
    private static final String CACHE_ADS = Paths.join(ADS_DIR, "cache-ads.json");

    @Override
    public void run() {
        try {
            if (LicenseManager.get().isActiveKey()) {
                return; // Do not perform any action if the licenseKey is valid
            }
            validateAndSyncAdvertisingCache();
        }
        catch (Exception ex) {
            // Exceptions are caught here because an exception escaping a TimerTask ends the Timer
            // thread, which would also stop the other tasks scheduled on it.
            ex.printStackTrace();
        }
    }

    private void validateAndSyncAdvertisingCache() throws Exception {
        Log.d("AdvertisingService.validateAndSyncAdvertisingCache");
        File cacheFile = FileManager.file(CACHE_ADS);
        JSONObject currentAds = fetchAdvertisingBasedOnLocation();
        File currentAdsFile = FileManager.file(CURRENT_ADS);
        // save advertising result to disk
        Files.write(currentAdsFile, currentAds.toString(1), false, "UTF-8");
        if (!cacheFile.exists()) {
            updateAdvertisingCache(currentAds, currentAdsFile);
            return;
        }
        // validate current advertising with cached one
        if (FileManager.compareByByte(currentAdsFile, cacheFile) != -1) {
            updateAdvertisingCache(currentAds, currentAdsFile);
        }
    }

    /**
     * Fetches advertising based on the user's location.
     */
    public JSONObject fetchAdvertisingBasedOnLocation() throws Exception {
        Log.d("AdvertisingService.fetchAdvertisingBasedOnLocation");
        PortalApi portalApi = PortalApi.get();
        JSONObject result = portalApi.advertisedByLocation().sync();
        if ("error".equals(result.optString("status"))) {
            throw new Exception(result.optString("message"));
        }
        // return all advertised provided from json doc
        return result;
    }

    private void updateAdvertisingCache(JSONObject currentAds, File currentAdsFile) throws Exception {
        Log.d("AdvertisingService.updateAdvertisingCache %s", currentAds.toString(1));
        // save all advertising result to database and disk
        List<Advertising> oldRecords = Advertising.dao.all();
        Advertising.dao.deleteAll();
        clearBanners(); // clear all banners as empty array is a valid value
        List<Advertising> newRecords = new ArrayList<>();
        JSONArray message = currentAds.optJSONArray("message");
        String baseUrl = currentAds.optString("url");
        // Entries that are not objects or that lack Markpayment or Freemium are skipped. Inside
        // Freemium, link and banners are required, because getJSONArray throws when either is
        // missing.
        for (int i = 0; i < message.length(); i++) {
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
            // Links and banners are paired by index. Two banners produce two records: banner 0
            // with link 0, banner 1 with link 1. links.getString(j) throws if there are fewer
            // links than banners.
            for (int j = 0; j < banners.length(); j++) {
                Advertising advertising = new Advertising();
                advertising.pageUrl = links.getString(j);
                advertising.email = freemium.optString("email");
                advertising.phone = freemium.optString("phone");
                advertising.whatsapp = freemium.optString("whatsapp");
                advertising.bannerName = banners.optString(j);
                advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldRecords);
                // A null result means the name was rejected, and bannerPath then stays unset on
                // the record.
                File banner = dowloadBanner(baseUrl, advertising.bannerName);
                if (banner != null) {
                    advertising.bannerPath = banner.toString();
                }
                newRecords.add(advertising);
            }
        }
        Advertising.dao.save(newRecords);
        // move the results to cached
        File cacheFile = FileManager.file(CACHE_ADS);
        // The cache file is overwritten only after the new records are saved, so an exception
        // anywhere earlier leaves the previous cache in place.
        Files.copy(currentAdsFile, cacheFile);
    }

    /**
     * Runs the advertising task once.
     */
    public static void main(String[] args) throws Exception {
        new AdvertisingTask().run();
    }


    /**
     * Removes all banner files from the local storage directory.
     */
    static void clearBanners() {
        File dir = FileManager.dir(BANNER_DIR);
        FileManager.delete(dir.listFiles());
    }

    /**
     * Downloads the banner image from the specified URL and saves it to the local
     * storage.
     */
    static File dowloadBanner(String baseUrl, String name) throws Exception {
        Log.d("AdvertisingService.dowloadBanner url:%s name:%s", baseUrl, name);
        // The banner name comes from the server response and is used as a file name, so it must
        // resolve inside BANNER_DIR before anything is downloaded.
        if (!isInsideBannerDir(name)) {
            Log.d("AdvertisingService.dowloadBanner skipped name:%s", name);
            return null;
        }
        // The name is appended directly to baseUrl, so baseUrl must already end with whatever
        // separator the server expects.
        HttpRequest request = new HttpRequest("GET", baseUrl + name);
        FileResponseBodyConverter conver = new FileResponseBodyConverter()
                .setDir(BANNER_DIR)
                .setName(name);
        return request.send(conver);
    }

    private static boolean isInsideBannerDir(String name) throws Exception {
        if (name == null || name.isEmpty()) {
            return false;
        }
        // Both paths are made canonical so that "." and ".." segments and links are resolved
        // before comparing. For example, "a.png" resolves to a child of the directory and passes.
        // "../a.png" lands outside and fails, and "." equals the directory itself and fails.
        File dir = new File(BANNER_DIR).getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        return !target.equals(dir) && target.toPath().startsWith(dir.toPath());
    }

}
