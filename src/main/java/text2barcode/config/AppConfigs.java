package text2barcode.config;

import juno.io.Paths;

import text2barcode.utils.FileManager;

/**
 * Carpetas del programa y límites de la versión gratuita (actualizados por LicenseTask).
 * Its static initialiser must not call Log: Log's own initialiser reads this class.
 */
public final class AppConfigs {

    public static final String LOG_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "logs");
    public static final String APP_HOME_DIRECTORY = FileManager.userDataDir;
    public static final String ADVERTISING_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "advertising");

    // Defaults are the ones schedule/LicenseTask falls back to.
    private static volatile int freeVersionPrintLimit = 5;
    private static volatile int freeVersionTemplateLimit = 3;
    private static volatile int waitTimeToHideAds = 10;

    private AppConfigs() {
    }

    /**
     * A system property, else an environment variable, else the default.
     */
    static String setting(String property, String variable, String def) {
        String value = System.getProperty(property, System.getenv(variable));
        return value == null || value.isBlank() ? def : value;
    }

    /**
     * Base address of the portal (licence, trial, advertising, stores), ending in "/".
     */
    public static String portalUrl() {
        return setting("t2b.portal.url", "T2B_PORTAL_URL", "https://portal-back.example/");
    }

    public static String freeLimitsUrl() {
        return setting("t2b.free.url", "T2B_FREE_URL", "https://updates.example/text2barcode/free.json");
    }

    public static String updateUrl() {
        return setting("t2b.update.url", "T2B_UPDATE_URL", "https://updates.example/text2barcode/update.json");
    }

    /**
     * Base address of the ZPL label render service, ending in "/".
     */
    public static String labelRenderUrl() {
        return setting("t2b.render.url", "T2B_RENDER_URL", "http://api.labelary.com/");
    }

    public static int getFreeVersionPrintLimit() {
        return freeVersionPrintLimit;
    }

    public static void setFreeVersionPrintLimit(int limit) {
        freeVersionPrintLimit = limit;
    }

    public static int getFreeVersionTemplateLimit() {
        return freeVersionTemplateLimit;
    }

    public static void setFreeVersionTemplateLimit(int limit) {
        freeVersionTemplateLimit = limit;
    }

    /**
     * Seconds before the advertising dialog lets the print continue.
     */
    public static int getWaitTimeToHideAds() {
        return waitTimeToHideAds;
    }

    public static void setWaitTimeToHideAds(int seconds) {
        waitTimeToHideAds = seconds;
    }
}
