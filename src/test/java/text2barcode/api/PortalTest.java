/*
 * Runs the program's clients for remote services against a local HTTP server started once for the
 * class on a free port, pointing every client at it through system properties. The server's
 * answers come from its data file, so expected values such as the limits 8, 4 and 6 or the two ads
 * follow from that data. System properties, the static server and the AppConfigs limits are shared
 * by all tests, so any test that repoints a URL restores it in a finally block, and the limits are
 * reset after the class.
 */
package text2barcode.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.PortalStandIn;
import text2barcode.config.AppConfigs;
import text2barcode.license.LicenseManager;
import text2barcode.models.Advertising;
import text2barcode.schedule.AdvertisingTask;
import text2barcode.schedule.LicenseTask;
import text2barcode.storage.AppData;
import text2barcode.storage.AppTrial;
import text2barcode.storage.core.LocalStorage;
import text2barcode.update.UpdateChecker;
import text2barcode.utils.FileManager;

/**
 * The outside services' clients against the stand-in server on a loopback port.
 */
class PortalTest {

    static PortalStandIn standIn;

    /**
     * The base is concatenated as is, so it must end with its own path separator; each property
     * names one service the clients read their address from.
     */
    static void pointAt(String base) {
        System.setProperty("t2b.portal.url", base + "portal/");
        System.setProperty("t2b.free.url", base + "free.json");
        System.setProperty("t2b.update.url", base + "update.json");
        System.setProperty("t2b.render.url", base + "render/");
    }

    @BeforeAll
    static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, which baseUrl then reports.
        standIn = PortalStandIn.start(0, Path.of("stubs/portal/data.json"));
        pointAt(standIn.baseUrl());
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
        // These limits live in process-wide settings that the licence task changes, so they are
        // set back to fixed values for test classes run afterwards.
        AppConfigs.setFreeVersionPrintLimit(5);
        AppConfigs.setFreeVersionTemplateLimit(3);
        AppConfigs.setWaitTimeToHideAds(10);
    }

    @Test
    void theLicenceTaskKeepsTheFreeVersionAndReadsItsLimits() throws Exception {
        AppData appData = AppData.get();
        appData.deviceId = "02FC00000001";
        appData.licenseKey = "ABCDE-FGHIJ-KLMNO-PQRST";
        appData.encryptedKey = "stored-activation";
        appData.saveOrFail();

        // One run verifies the key, fetches the free-version limits and sends the daily ping; the
        // assertions below check each effect.
        new LicenseTask().run();

        // Refused verification: the stored activation is removed, the program stays free
        assertEquals("", AppData.get().encryptedKey);
        assertFalse(LicenseManager.get().isActiveKey());
        assertFalse(LicenseManager.get().canTry());
        assertEquals(8, AppConfigs.getFreeVersionPrintLimit());
        assertEquals(4, AppConfigs.getFreeVersionTemplateLimit());
        assertEquals(6, AppConfigs.getWaitTimeToHideAds());
        // The daily ping was answered, so today is recorded
        assertEquals(LocalDate.now().toString(), LocalStorage.get(LicenseTask.class).getString("lastCheckDate", ""));
    }

    @Test
    void theTrialRequestIsRefusedAndNothingChanges() throws Exception {
        AppTrial trial = AppTrial.get();
        long end = trial.endDate;
        Exception e = assertThrows(Exception.class, trial::requestTrial);
        assertEquals("The trial is not available", e.getMessage());
        assertFalse(AppTrial.get().isDemoActive);
        assertEquals(end, AppTrial.get().endDate);
    }

    @Test
    void aFailedLimitsRequestKeepsThePreviousLimits() throws Exception {
        // A known limit is set first, so an unchanged value shows the failed request did not
        // overwrite it; port 1 is used on the expectation that nothing answers there.
        AppConfigs.setFreeVersionPrintLimit(5);
        System.setProperty("t2b.free.url", "http://127.0.0.1:1/free.json");
        try {
            new LicenseTask().run();
            assertEquals(5, AppConfigs.getFreeVersionPrintLimit());
        } finally {
            pointAt(standIn.baseUrl());
        }
    }

    @Test
    void theAdvertisingTaskCachesTheAdsAndTheirBanners() throws Exception {
        // The task stores each ad through the dao, saves its banner image under the advertising
        // folder and writes the ads cache file there.
        new AdvertisingTask().run();
        List<Advertising> ads = Advertising.dao.all();
        assertEquals(2, ads.size());
        assertEquals("http://127.0.0.1/ads/labels", ads.get(0).pageUrl);
        assertEquals("ads@stand-in.invalid", ads.get(0).email);
        for (Advertising ad : ads) {
            File banner = new File(ad.bannerPath);
            assertTrue(banner.isFile(), ad.bannerPath);
            assertTrue(banner.getPath().startsWith(AppConfigs.ADVERTISING_DIRECTORY_PATH));
            assertEquals(600, ImageIO.read(banner).getWidth());
        }
        assertTrue(new File(AppConfigs.ADVERTISING_DIRECTORY_PATH, "cache-ads.json").isFile());
    }

    @Test
    void theLabelPreviewIsAPictureOfTheLabelSize() throws Exception {
        Labelary.Request request = new Labelary.Request("^XA^FO50,50^FDHola^FS^XZ");
        request.widthInches = 2;
        request.heightInches = 1;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Labelary.renderLabel(request).data));
        // 2 x 1 inches at 8 dots per millimetre
        assertEquals(406, image.getWidth());
        assertEquals(203, image.getHeight());
    }

    @Test
    void theSameVersionHasNoUpdate() throws Exception {
        // A null result means no newer version than the running one was reported.
        assertNull(UpdateChecker.check().sync());
    }

    @Test
    void theLocationIsCachedUntilItExpires() throws Exception {
        // A second server is used so that stopping it mid-test leaves the class server running for
        // the other tests.
        PortalStandIn second = PortalStandIn.start(0, Path.of("stubs/portal/data.json"));
        pointAt(second.baseUrl());
        try {
            JSONObject first = PortalApi.get().ipLocation().sync();
            second.stop();
            // The server is gone: the day-long cache answers
            assertEquals(first.toString(), PortalApi.get().ipLocation().sync().toString());
            // The HTTP cache keeps its entries as an XML properties file; each entry's expiry is a
            // key ending in "#expireAt" holding epoch milliseconds.
            File cache = FileManager.file(FileManager.userDataDir, "cache", "HttpCli", "HttpCacheInterceptor.xml");
            Properties entries = new Properties();
            try (FileInputStream in = new FileInputStream(cache)) {
                entries.loadFromXML(in);
            }
            for (String key : entries.stringPropertyNames()) {
                if (key.endsWith("#expireAt")) {
                    // Setting every expiry one second in the past makes all cached answers stale
                    // without waiting a day.
                    entries.setProperty(key, String.valueOf(System.currentTimeMillis() - 1000));
                }
            }
            try (FileOutputStream out = new FileOutputStream(cache)) {
                entries.storeToXML(out, null);
            }
            // Expired: the request goes out again, and fails
            assertThrows(Exception.class, () -> PortalApi.get().ipLocation().sync());
        } finally {
            // The second server is stopped again here so it is shut down even when an assertion
            // fails before the stop in the try block.
            second.stop();
            pointAt(standIn.baseUrl());
        }
    }
}
