package text2barcode.license;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.storage.AppData;
import text2barcode.storage.AppTrial;
import text2barcode.utils.Crypto;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private final Crypto crypto = Crypto.get();
    private final AppData appData = AppData.get();

    private LicenseManager() {

    }

    public static LicenseManager get() {
        return INSTANCE;
    }

    private static int nversion(String version) {
        if (Strings.isEmpty(version)) {
            return -1;
        }

        final StringBuilder sb = new StringBuilder();
        for (char c : version.toCharArray()) {
            if (c == '.') {
                break;
            }
            sb.append(c);
        }
        return Convert.toInt(sb, -1);
    }

    public String errors() {
        int rversion = nversion(appData.versionAct);
        int tversion = nversion("5.2.6");
        if (rversion != tversion) {
            return "The '" + tversion
                    + "' version is not compatible with the '" + rversion + "'";
        }

        if (!appData.vigente()) {
            return "The software has expired";
        }

        if (!isMatchEncryptedKey(appData.encryptedKey)) {
            return Lang.get("validation.code.incorrect");
        }

        return null;
    }

    /**
     * Determina si el acceso por licencia es válido
     *
     * @return true si es activo la clave
     */
    public boolean isActiveKey() {
        return errors() == null;
    }

    /**
     * Determina si la prueba ya vencio
     *
     * @return verdadero si puede probar aplicativo
     */
    public boolean canTry() {
        if(isActiveKey()) {
            return true;
        }
        try {
            AppTrial demo = AppTrial.get();
            return demo.isTrialValid();
        } catch (Exception ex) {
            Log.e(ex);
            return false;
        }
    }

    private boolean isMatchEncryptedKey(String encryptedDeviceId) {
        if (encryptedDeviceId == null || encryptedDeviceId.isEmpty()) {
            return false;
        }

        String decryptedDeviceId = appData.deviceId;
        if (decryptedDeviceId == null || decryptedDeviceId.isEmpty()) {
            return false;
        }


        try {
            String decryptedKey = crypto.decrypt(encryptedDeviceId);
            return decryptedDeviceId.equals(decryptedKey);
        } catch (Exception ex) {
            Log.e(ex);
            return false;
        }
    }

    private String encryptedKey(String deviceId) throws Exception {
        return crypto.encrypt(deviceId);
    }

    /**
     * Guarda la licencia en el sistema y avisa cuando el código de activación
     * es incorrecto
     *
     * @param licenseKey licencia ingresada
     * @param email correo ingresado
     * @param expireAt fecha de expiracion de la suscripcion
     * @throws java.lang.Exception si el código no coincide o la activación no es válida
     */
    public void saveActivation(String licenseKey, String email, Date expireAt) throws Exception {
        Log.d("AppLicense.saveActivation");

        String encryptedKey = encryptedKey(appData.deviceId);
        if (isMatchEncryptedKey(encryptedKey)) {
            appData.versionAct = "5.2.6";
            appData.startDate = Calendar.getInstance().getTimeInMillis();
            appData.endDate = expireAt.getTime();
            appData.licenseKey = licenseKey.trim();
            appData.emailCli = email.trim();
            appData.encryptedKey = encryptedKey;

            String errors = errors();
            if (errors != null) {
                throw new Exception(errors);
            }

            appData.saveOrFail();
        } else {
            throw new Exception("The device id is incorrect");
        }

    }

    /**
     * Borra el código de activación del sistema
     *
     * @throws Exception si no se puede guardar
     */
    public void removeActivation() throws Exception {
        Log.d("AppLicense.removeActivation");
        appData.encryptedKey = "";
        appData.saveOrFail();
    }

    /**
     * Valida si la suscripción expira dentro de los 15 días siguientes
     * @return true si la fecha de fin está entre hoy y hoy más 15 días
     */
    public boolean isWithinNext15Days() {
        LocalDate dateToValidate = Instant.ofEpochMilli(appData.endDate).atZone(ZoneId.systemDefault()).toLocalDate(); // Fecha a validar
        LocalDate today = LocalDate.now();
        LocalDate todayPlus14Days = today.plusDays(15);

        return !dateToValidate.isBefore(today)
                && (dateToValidate.isBefore(todayPlus14Days) || dateToValidate.isEqual(todayPlus14Days));
    }


    public static boolean validarLongitudLicense(String input) {
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");
        return alphanumeric.length() == 20;
    }
    public static boolean validarLongitudSubscription(String input) {
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");
        return alphanumeric.length() == 25;
    }
}
