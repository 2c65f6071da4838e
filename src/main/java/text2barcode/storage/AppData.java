/*
 * Holds the persisted application preferences and license data, kept by a BoundStore in
 * app_pref.json, with JSON names set through Jackson annotations. load throws on storage errors
 * while get falls back to defaults. saveOrFail writes this instance back as the store's state and
 * notifies its listeners.
 */
package text2barcode.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import text2barcode.storage.core.BoundStore;
import text2barcode.utils.SysUtils;

public final class AppData {

    @JsonIgnore
    public static final BoundStore<AppData> appDataStore = new BoundStore<>("app_pref.json", AppData.class);

    @JsonProperty("date_a")
    public long startDate = 0; // Milisegundos desde 1970

    @JsonProperty("date_b")
    public long endDate = 0;

    @JsonProperty
    public String versionAct;

    @JsonProperty("license")
    public String licenseKey = "";

    @JsonProperty
    public String emailCli = "";  //correo del cliente

    @JsonProperty("key")
    public String encryptedKey = "";  //clave de activacion encriptada

    @JsonProperty
    public String deviceId = null;

    /**
     * Stays valid until the current time passes endDate, and equal milliseconds still count as
     * valid. The default endDate of 0 makes a fresh instance invalid.
     */
    public boolean vigente() {
        final Calendar today = Calendar.getInstance();
        final long todayMillis = today.getTimeInMillis();
        if (todayMillis > endDate) {
            return false;
        }
        return true;
    }

    // --- Configuracion para  PrintWeb
    @JsonProperty
    public boolean webAutoRun = true;

    @JsonProperty
    public boolean webEnabledTemplates = true;

    @JsonProperty
    public boolean webIsHardwareAcceleration = true;

    @JsonProperty
    public String webFilterPrinter = "";

    /**
     * Computed when an instance is constructed; a value present in the file replaces it on load.
     */
    @JsonProperty
    public String webCodePage = SysUtils.getCharsetByOS();

    public static AppData load() throws Exception {
        return appDataStore.getOrLoadStrict();
    }

    public static AppData get() {
        return appDataStore.getOrLoad();
    }

    public void saveOrFail() throws Exception {
        appDataStore.setStateStrict(this);
    }
}
