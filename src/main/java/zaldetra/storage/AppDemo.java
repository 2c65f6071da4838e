/*
 * Keeps trial state in a JSON-backed DAO and exposes it as one lazily loaded instance. The first
 * load stores a record stamped with today's start date. requestTrial takes the authoritative end
 * date from the payments API and saves the result. isTrialValid then checks the active flag, a
 * nonzero end, a span of no more than 14 days and that today is before the end.
 */
package zaldetra.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Task;
import juno.io.Paths;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.api.PaymentsApi;
import text2barcode.json.JsonDB;
import text2barcode.json.JsonDao;
import text2barcode.json.JsonModel;
import zaldetra.utils.FileManager;
import text2barcode.utils.Log;

@JsonTypeName("app_demo")
public class AppDemo extends JsonModel {

	public static final String FILE_DB = Paths.join(FileManager.appDataDir, "data",
			JsonDB.getFileName(AppDemo.class));

	public static final JsonDao<AppDemo> dao = JsonDB.createDao(AppDemo.class, FILE_DB);

	public static final int DIAS_PRUEBA = 14;

	private static AppDemo instance;

	@JsonProperty(value = "date_a")
	public long startDate;

	@JsonProperty(value = "date_b")
	public long endDate;

	@JsonProperty(value = "active_demo")
	public boolean isDemoActive;

	@JsonProperty(value = "count")
	public int count;

	@Override
	public String toString() {
		return "AppDemo{" +
				"startDate=" + Dates.dateTimeFormat(startDate) +
				", endDate=" + Dates.dateTimeFormat(endDate) +
				", isDemoActive=" + isDemoActive +
				", count=" + count +
				'}';
	}

	/**
	 * Synchronized so that callers racing on first use share one loaded record.
	 */
	public synchronized static AppDemo get() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}

	private static AppDemo load() {
		try {
			AppDemo opt = dao.first();
			if (opt == null) {
				Calendar today = Calendar.getInstance();
				opt = new AppDemo();
				opt.startDate = today.getTimeInMillis();
				dao.save(opt);
			}
			return opt;
		} catch (Exception e) {
			// A failed read or save returns an unsaved object with zeroed fields, so isTrialValid
			// reports false for it.
			return new AppDemo();
		}
	}

	/**
	 * Solicita la prueba a la api remota y actualiza esta instancia
	 */
	public void requestTrial() throws Exception {
		// The date sent to the server is now plus 14 days. The date the server answers with is
		// what gets stored.
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DATE, DIAS_PRUEBA);
		long f = today.getTimeInMillis();

		PaymentsApi rest = PaymentsApi.get();

		Task<JSONObject> async = rest.prueba(new Date(f));

		JSONObject result = async.sync();
		// getJSONObject and getString throw when a key is missing. Because the fields are assigned
		// only after parsing succeeds, a bad response leaves this instance unchanged.
		JSONObject message = result.getJSONObject("message");
		Date fecha = Dates.parseDate(message.getString("fecha"), "yyyy-MM-dd");

		Calendar fecha_f = Calendar.getInstance();
		fecha_f.setTime(fecha);
		// The start date is recomputed from the server's date, so the span is exactly 14 days and
		// passes the check at 642.
		fecha_f.add(Calendar.DATE, -DIAS_PRUEBA);

		endDate = fecha.getTime();
		startDate = fecha_f.getTimeInMillis();
		isDemoActive = true;

		dao.save(this);
	}

	public boolean isTrialValid() {
		if (!isDemoActive) {
			// no hay registros de prueba
			return false;
		}

		if (endDate == 0) {
			Log.d("Demo.puedeProbar: No se ha activado la prueba");
			// no hay registros de prubea
			return false;
		}

		Calendar today = Calendar.getInstance();
		long today_millis = today.getTimeInMillis();
		long diff = endDate - startDate;

		// The conversion truncates, so a span of 14 days and 23 hours counts as 14 and passes,
		// while 15 days fails.
		if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > DIAS_PRUEBA) {
			Log.d("Demo.puedeProbar: El usuario cambio fecha incio fecha fin");
			// significa que los datos han sido manipulados
			return false;
		}

		// An end date equal to the current millisecond already counts as expired.
		if (today_millis >= endDate) {
			Log.d("Demo.puedeProbar: Los dias de prueba caducaron");
			// significa que la fecha de hoy es mayor a la fecha permitida
			return false;
		}

		return true;
	}

}
