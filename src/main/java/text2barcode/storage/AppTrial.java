/*
 * Tracks the trial period, persisted through a BoundStore in app_trial.json. requestTrial asks the
 * portal for the authorised expiry, derives the start date from it, marks the demo active and
 * saves. isTrialValid checks only the stored dates and the clock, without contacting the portal.
 */
package text2barcode.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Task;
import juno.util.Dates;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.storage.core.BoundStore;
import text2barcode.utils.Log;

public class AppTrial {

    @JsonIgnore
    public static final BoundStore<AppTrial> appTrialStore = new BoundStore<>("app_trial.json", AppTrial.class);

    public static final int TRIAL_DAYS = 14;

    /**
     * Defaults to construction time; requestTrial overwrites it with the expiry minus TRIAL_DAYS.
     */
    @JsonProperty("date_a")
    public long startDate = System.currentTimeMillis();

    /**
     * Stays zero until requestTrial succeeds, and isTrialValid treats zero as not activated.
     */
    @JsonProperty("date_b")
    public long endDate;

    @JsonProperty("active_demo")
    public boolean isDemoActive = false;

    @JsonProperty("count")
    public int count = 0;

    @Override
    public String toString() {
        return "AppTrial{" + "startDate=" + Dates.dateTimeFormat(startDate) + ", endDate=" + Dates.dateTimeFormat(endDate) + ", isDemoActive=" + isDemoActive + ", count=" + count + '}';
    }

    public synchronized static AppTrial get() {
        return appTrialStore.getOrLoad();
    }

    public synchronized void saveOrFail() throws Exception {
        appTrialStore.setStateStrict(this);
    }

    /**
     * The locally proposed date is only a request, and the stored range comes from the portal's
     * answer. For example, a returned expiry on the 20th gives a start on the 6th.
     */
    public synchronized void requestTrial() throws Exception {
        // Calcular la fecha límite local: hoy + TRIAL_DAYS días
        final Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, TRIAL_DAYS);
        final long localProposedEndMillis = today.getTimeInMillis();
        // Obtener la fecha autorizada desde el portal (puede ser otra fecha)
        final PortalApi api = PortalApi.get();
        final Task<JSONObject> async = api.getDemo(new Date(localProposedEndMillis));
        final JSONObject result = async.sync();
        // An error status aborts before any field changes, with the portal's message as the
        // exception text. A missing message object or date makes the JSON getters throw instead.
        if ("error".equals(result.optString("status"))) {
            throw new Exception(result.optString("message"));
        }
        final JSONObject message = result.getJSONObject("message");
        final Date expireAt = Dates.parseDate(message.getString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        final Calendar startCal = Calendar.getInstance();
        startCal.setTime(expireAt);
        startCal.add(Calendar.DAY_OF_MONTH, -TRIAL_DAYS);
        startDate = startCal.getTimeInMillis();
        endDate = expireAt.getTime();
        isDemoActive = true;
        // Only IOException is logged and swallowed, which leaves the in-memory trial active though
        // the file was not written. Other save failures reach the caller.
        try {
            saveOrFail();
        } catch (IOException e) {
            Log.e("AppTrial: Failed to save trial data: " + e.getMessage());
        }
    }

    public boolean isTrialValid() {
        if (!isDemoActive) return false;
        // 1. Protección contra manipulación: la fecha fin no puede ser 0
        if (endDate == 0) {
            Log.d("AppTrial.isTrialValid: La demo no ha sido activada correctamente (sin endDate).");
            return false;
        }
        final long nowMillis = Calendar.getInstance().getTimeInMillis();
        // 2. Protección: duración máxima verificada (evitar cambios manuales)
        final long diffTime = endDate - startDate;
        // The conversion truncates, so a range of 14 days and 23 hours yields 14 and passes, while
        // 15 full days yields 15 and fails.
        long diffDays = TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS);
        // Si intentaron cambiar la fecha, la diferencia no coincidirá con lo autorizado
        if (diffDays > TRIAL_DAYS) {
            Log.d("AppTrial.isTrialValid: Rango de fechas inválido. Posible manipulación.");
            return false;
        }
        // --- 3. Comprobación de fecha actual ---
        if (nowMillis >= endDate) {
            Log.d("AppTrial.isTrialValid: Los días de prueba ya caducaron.");
            return false;
        }
        return true;
    }

}
