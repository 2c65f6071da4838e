package zaldetra.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.Calendar;

import text2barcode.json.JsonMapper;
import zaldetra.utils.FileManager;
import text2barcode.utils.SwingUtil;

/**
 * Datos persistentes de la aplicación guardados en un archivo JSON
 */
public final class AppData {

	private static final File FILE = FileManager.file(FileManager.appDataDir, "data", "app_data.json");

	private static AppData INSTANCE;

	@JsonProperty
	public String rutaArchivo = FileManager.USER_HOME;

	@JsonProperty
	public int layoutIndex = -1;

	// indica la acción realizada acción exportar true acción imprimir false
	@JsonProperty
	public boolean accionExportar = true;

	@JsonProperty
	public boolean accionImprimir = false;

	@JsonProperty
	public boolean recordarAyuda = true;

	@JsonProperty(value = "date_a")
	public long fecha_inicio = 0;

	@JsonProperty(value = "date_b")
	public long fecha_fin = 0;

	// ultima fecha de uso, no puede ser mayor a la de hoy y fecha valida
	@JsonProperty(value = "date_c")
	public long fecha_uso = 0;

	@JsonProperty
	public String versionAct;

	@JsonProperty
	public String codAct = "";

	@JsonProperty
	public String emailCli = "";

	@JsonProperty
	public String key = "";

	@JsonProperty
	public String deviceId = null;

	/**
	 * Indica el numero de veces que se ha activado
	 */
	@JsonProperty
	public int activaciones = -1;

	private AppData() {
	}

	public synchronized static AppData get() {
		if (INSTANCE == null) {
			INSTANCE = find();
		}
		return INSTANCE;
	}

	public void guardarOrFail() throws Exception {
		try {
			JsonMapper.getInstance().writeObject(FILE, this);
		} catch (Exception e) {
			throw new Exception("The data could not be saved to the registry " + FILE + ". You do not have the necessary permissions");
		}
	}

	public void guardar() {
		try {
			guardarOrFail();
		} catch (Exception e) {
			SwingUtil.showError(null, e);
		}
	}

	private static AppData find() {
		try {
			AppData regedit = JsonMapper.getInstance().readObject(FILE, AppData.class);
			return regedit == null ? new AppData() : regedit;
		} catch (Exception e) {
			return new AppData();
		}
	}

	/**
	 * Verifica si la fecha actual es mayor a la ultima fecha de uso y actualiza
	 * automaticamente. Si no es vigente va devolver un false
	 */
	public boolean vigente() {
		Calendar today = Calendar.getInstance();
		long todayTime = today.getTimeInMillis();

		if (fecha_uso > todayTime) {
			return false;
		}

		// si la fecha de hoy es mayor a la fecha fin
		if (todayTime > fecha_fin) {
			return false;
		}

		if (fecha_uso != todayTime) {
			fecha_uso = todayTime;
			guardar();
		}
		return true;
	}

}
