package text2barcode.config;

import juno.io.Paths;

import text2barcode.utils.FileManager;

/**
 * Carpetas del programa y límites de la versión gratuita (actualizados por LicenseTask).
 * Its static initialiser must not call Log: Log's own initialiser reads this class.
 */
public final class AppConfigs {

    public static final String LOG_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "logs");
    public static final String ADVERTISING_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "advertising");

    // Defaults are the ones schedule/LicenseTask falls back to.
    private static volatile int freeVersionPrintLimit = 5;
    private static volatile int freeVersionTemplateLimit = 3;
    private static volatile int waitTimeToHideAds = 10;

    private AppConfigs() {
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
